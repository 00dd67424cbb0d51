/*
 * Draws a rounded-rectangle tile with a 3dp corner radius, filled with a texture bitmap or with a
 * plain placeholder, and an edge that shows whether it is selected. It acts as a Picasso Target,
 * so a loaded bitmap becomes the texture and a failed load clears it. The texture is drawn through
 * a BitmapShader whose matrix fits the bitmap, centred, into the view bounds; the matrix is
 * rebuilt both when the texture is set and when the size changes. An optional solid background
 * colour is painted underneath.
 */
package com.LorreLio.potobase.newcollage.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TextureItemView extends View implements Target {

    private final float cornerRadius = DensityUtils.dpToPx(3.0F);

    /**
     * bounds covers the whole view. innerBounds is inset by half the stroke width, so strokes
     * centred on it stay inside the view.
     */
    private final RectF bounds = new RectF();
    private final RectF innerBounds = new RectF();

    private Bitmap texture;
    private BitmapShader textureShader;

    private int color;
    private Paint texturePaint;
    private Paint colorPaint;
    private Paint edgePaint, innerEdgePaint, fakeEdgePaint;
    private Paint tempPaint;
    private float strokeWidth = DensityUtils.dpToPx(2.0F);
    /**
     * When true, the colour set through setColor is painted under the texture or placeholder.
     */
    private boolean needBg = true;

    public TextureItemView(Context context) {
        super(context);
    }

    public TextureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextureItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Picasso delivers the loaded bitmap here, and it replaces any earlier texture.
        setTexture(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load clears the texture, so the placeholder is drawn instead.
        setTexture(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.left = 0;
        bounds.right = getWidth();
        bounds.top = 0;
        bounds.bottom = getHeight();

        // With the 2dp stroke, the inner rectangle is inset by 1dp on each side.
        innerBounds.left = strokeWidth / 2f;
        innerBounds.right = getWidth() - strokeWidth / 2f;
        innerBounds.top = strokeWidth / 2f;
        innerBounds.bottom = getHeight() - strokeWidth / 2f;

        // The matrix is rebuilt only when a texture exists and the view has a positive size.
        if (texture != null) {
            if (bounds.width() > 0 && bounds.height() > 0) {
                Matrix matrix = new Matrix();
                // CENTER scales the bitmap uniformly to fit inside the bounds and centres it;
                // CLAMP fills any leftover area with the bitmap's edge pixels.
                matrix.setRectToRect(new RectF(0, 0, texture.getWidth(), texture.getHeight()), bounds, Matrix.ScaleToFit.CENTER);
                textureShader.setLocalMatrix(matrix);
                getTexturePaint().setShader(textureShader);
            }
        }
    }

    public void setNeedBg(boolean needBg) {
        this.needBg = needBg;
    }

    /**
     * Set before layout, the bounds are zero-sized, and onSizeChanged rebuilds the matrix once the
     * real size is known. A null texture leaves the old shader on the paint, but onDraw checks the
     * texture field and skips that shader.
     */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
        if (this.texture != null) {
            textureShader = new BitmapShader(this.texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            bounds.left = 0;
            bounds.right = getWidth();
            bounds.top = 0;
            bounds.bottom = getHeight();
            matrix.setRectToRect(new RectF(0, 0, this.texture.getWidth(), this.texture.getHeight()), bounds, Matrix.ScaleToFit.CENTER);
            textureShader.setLocalMatrix(matrix);
            getTexturePaint().setShader(textureShader);
        }
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        getColorPaint().setColor(color);
        invalidate();
    }

    private Paint getEdgePaint() {
        if (edgePaint == null) {
            edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStrokeWidth(strokeWidth);
            edgePaint.setColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));
            edgePaint.setStrokeCap(Paint.Cap.ROUND);
            edgePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        return edgePaint;
    }

    /**
     * A 1dp stroke in translucent black gives unselected tiles a faint outline.
     */
    private Paint getFakeEdgePaint() {
        if (fakeEdgePaint == null) {
            fakeEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fakeEdgePaint.setStyle(Paint.Style.STROKE);
            fakeEdgePaint.setStrokeWidth(strokeWidth / 2f);
            fakeEdgePaint.setColor(0x18000000);
            fakeEdgePaint.setStrokeCap(Paint.Cap.ROUND);
            fakeEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        return fakeEdgePaint;
    }

    /**
     * The white stroke is 4dp, twice the selection edge, so a white band shows inside the coloured
     * edge.
     */
    private Paint getInnerEdgePaint() {
        if (innerEdgePaint == null) {
            innerEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerEdgePaint.setStyle(Paint.Style.STROKE);
            innerEdgePaint.setStrokeWidth(strokeWidth * 2);
            innerEdgePaint.setColor(ResourceUtils.getColor2(R.color.white));
            innerEdgePaint.setStrokeCap(Paint.Cap.ROUND);
            innerEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        return innerEdgePaint;
    }

    private Paint getTexturePaint() {
        if (texturePaint == null) {
            texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            texturePaint.setStyle(Paint.Style.FILL);
        }
        return texturePaint;
    }

    private Paint getColorPaint() {
        if (colorPaint == null) {
            colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorPaint.setStyle(Paint.Style.FILL);
        }
        return colorPaint;
    }

    private Paint getTempPaint() {
        if (tempPaint == null) {
            tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempPaint.setStrokeWidth(2);
        }
        return tempPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first, so the texture or placeholder is drawn over it.
        if (needBg) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, getColorPaint());
        }
        if (texture != null) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, getTexturePaint());
        } else {
            // The placeholder is a white fill with a 2px light-grey outline; the shared temp paint
            // has its colour and style reset for each pass.
            getTempPaint().setColor(Color.WHITE);
            getTempPaint().setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, getTempPaint());
            getTempPaint().setColor(0xFFC4C4C4);
            getTempPaint().setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, getTempPaint());
        }
        // The corner radii shrink with the stroke and never go below 0. With a 3dp corner and a
        // 2dp stroke, the white band uses 1dp and the coloured edge uses 2dp.
        if (isSelected()) {
            canvas.drawRoundRect(innerBounds, Math.max(0, cornerRadius - strokeWidth), Math.max(0, cornerRadius - strokeWidth), getInnerEdgePaint());
            canvas.drawRoundRect(innerBounds, Math.max(0, cornerRadius - strokeWidth / 2f), Math.max(0, cornerRadius - strokeWidth / 2f), getEdgePaint());
        } else {
            // The unselected outline uses a 2.5dp corner radius, which is 3dp minus a quarter of
            // the 2dp stroke.
            canvas.drawRoundRect(innerBounds, Math.max(0, cornerRadius - strokeWidth / 4f), Math.max(0, cornerRadius - strokeWidth / 4f), getFakeEdgePaint());
        }
    }
}
