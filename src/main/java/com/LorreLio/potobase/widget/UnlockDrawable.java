/*
 * A Drawable that draws six chevrons and a centred label, both painted with one horizontal white
 * gradient whose position follows the drawable's level, giving a shine that sweeps across as the
 * level rises. The constructor sets up the paints and the text position, then builds the shader
 * and the path. onLevelChange moves the gradient offset and rebuilds the shader, which draw then
 * uses. Callback calls from child drawables are passed on to this drawable's own callback.
 */
package com.LorreLio.potobase.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;

public class UnlockDrawable extends Drawable implements Drawable.Callback {

    /**
     * These sizes and the label are read from resources when the drawable is constructed.
     */
    private final int HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.unlock_progress_height);
    private final int WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.unlock_progress_width);
    private final String TEXT = ResourceUtils.getString2(R.string.slide_to_unlock);

    /**
     * Dim, bright, dim: the bright band is in the middle of the gradient.
     */
    private final int[] COLORS = new int[]{0x44FFFFFF, 0xEEFFFFFF, 0x44FFFFFF};

    /**
     * Drawable levels reach 10000; a level at this value or higher parks the shine instead of
     * moving it.
     */
    private static final int MAX_LEVEL = 10000;

    private static final int RANGE = 10000;

    /**
     * Left edge of the gradient in pixels; at -WIDTH the whole band sits left of the drawable, and
     * CLAMP then shows only the dim end colour.
     */
    private float offset = 0;

    private Paint mPathPaint;

    private Paint mTextPaint;

    final float textLeft;
    final float textTop;

    private Path mPath;

    public UnlockDrawable() {

        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(DensityUtils.dpToPx(2.0f));
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint = pathPaint;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dpToPx(13.5f));
        mTextPaint = textPaint;

        float textWidth = mTextPaint.measureText(TEXT);

        // Centres the label horizontally within WIDTH.
        textLeft = (WIDTH / 2 - textWidth / 2);

        // Places the baseline so that the text's vertical centre is at 31dp; with ascent -12 and
        // descent 3 the baseline goes 4.5 px below that centre.
        textTop = (DensityUtils.dpToPx(31.0f) - (mTextPaint.descent() + mTextPaint.ascent()) / 2);

        updateShader();

        initPath();
    }

    public void updateShader() {
        // Path and text share one shader spanning offset to offset + WIDTH, and CLAMP repeats the
        // end colours beyond it.
        Shader shader = new LinearGradient(offset, 0, offset + WIDTH, 0, COLORS, null, Shader.TileMode.CLAMP);
        mPathPaint.setShader(shader);
        mTextPaint.setShader(shader);
    }

    // Builds a row of chevron arrows spread across the width.
    private void initPath() {

        // One chevron, 7dp wide and 14dp tall, starting 2dp in from the top left.
        Path key = new Path();

        key.moveTo(DensityUtils.dpToPx(2.0f), DensityUtils.dpToPx(2.0f));


        key.lineTo(DensityUtils.dpToPx(9.0f), DensityUtils.dpToPx(9.0f));


        key.lineTo(DensityUtils.dpToPx(2.0f), DensityUtils.dpToPx(16.0f));


        Path path = mPath = new Path();

        int count = 6;

        // Example: with WIDTH 300 px at one pixel per dp, the chevrons are (300 - 2 + 11) / 6 =
        // 51.5 px apart.
        float itemWidth = (WIDTH - DensityUtils.dpToPx(2.0f) + DensityUtils.dpToPx(11.0f)) / count;

        for (int i = 0; i < count; i++) {
            Path p = new Path(key);

            // Each copy is taken from key before it is offset, so key itself is never moved.
            p.offset(i * itemWidth, 0);

            path.addPath(p);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(mPath, mPathPaint);
        canvas.drawText(TEXT, textLeft, textTop, mTextPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 0xFF) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (level < MAX_LEVEL) {
            // Level 0 gives -WIDTH, 5000 gives 0 and 9999 gives about +WIDTH, so the band's centre
            // at offset + WIDTH/2 sweeps from -WIDTH/2 to about 3·WIDTH/2.
            offset = (-(WIDTH) + (float) level / RANGE * (WIDTH * 2));
            updateShader();
        } else {
            // Returning false when already parked tells setLevel that nothing changed, so no
            // redraw is requested.
            if (offset == -WIDTH) {
                return false;
            }

            offset = -WIDTH;
            updateShader();
        }

        return true;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Passes the request on with this drawable as the source, so its own host redraws it.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

}
