/*
 * Cross-fades four loading frames according to the drawable level. Each 2500 level units advance
 * one frame, and within that span the next frame fades in over the current one along an
 * accelerate-decelerate curve. onLevelChange computes frameIndex and alpha, and draw reads them,
 * so the drawable only animates when a caller keeps changing its level. Bounds, alpha and color
 * filter are pushed into all four frames, and child invalidate and schedule requests are forwarded
 * to this drawable's own callback, when one is set, with this drawable as the source.
 */
package com.LorreLio.potobase.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;

public class PotoProgressDrawable extends Drawable implements Drawable.Callback {

    /**
     * Shared by all instances; it maps the linear position inside a 2500-unit span to the fade-in
     * amount of the next frame.
     */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Index of the frame drawn fully opaque, kept in 0..3 by the modulo in onLevelChange.
     */
    private int frameIndex;
    /**
     * Opacity, 0..255, of the frame that follows frameIndex, as set by the last level change.
     */
    private int alpha;
    private Drawable[] frames = new Drawable[4];

    public PotoProgressDrawable() {
        frames[0] = ResourceUtils.getDrawable2(R.drawable.common_loading_1);
        frames[1] = ResourceUtils.getDrawable2(R.drawable.common_loading_2);
        frames[2] = ResourceUtils.getDrawable2(R.drawable.common_loading_3);
        frames[3] = ResourceUtils.getDrawable2(R.drawable.common_loading_4);
    }

    @Override
    public void setBounds(Rect bounds) {
        for (Drawable f : frames) {
            // The frames get the rectangle directly, and the super call then updates this
            // drawable's own bounds, which draw later reads for the layer rectangle.
            f.setBounds(bounds);
        }
        super.setBounds(bounds);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable f : frames) {
            f.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level1) {
        // Level 7600 gives 7600 / 2500 = 3, so frame 3; level 10000 gives 4 % 4 = 0 and wraps back
        // to frame 0.
        frameIndex = level1 / 2500 % 4;
        // Remainder within the current span: for level 7600 this is 7600 - 7500 = 100, so fraction
        // = 0.04.
        int level = level1 - level1 / 2500 * 2500;
        float fraction = level / 2500f;
        // The curve runs from 0 to 1, so the next frame's alpha goes from 0 at the start of a span
        // to nearly 255 just before the next span begins.
        alpha = Math.round(interpolator.getInterpolation(fraction) * 255f);
        Log.d("aaee", frameIndex + "@" + alpha);
        // Returning true tells the framework the appearance changed, so it redraws.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable dra = frames[frameIndex];
        // After frame 3 the next frame wraps to frame 0, so the fade-in stays continuous.
        Drawable dra2 = frames[(frameIndex + 1) % 4];
        dra.draw(canvas);
        // The next frame is drawn into a layer over the current bounds and blended at the computed
        // alpha. restore then composites the layer and must follow so the canvas save stack stays
        // balanced.
        canvas.saveLayerAlpha(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, alpha, Canvas.ALL_SAVE_FLAG);
        dra2.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int paramInt) {
        for (Drawable fr : frames) {
            fr.setAlpha(paramInt);
        }
    }

    @Override
    public void setColorFilter(ColorFilter paramColorFilter) {
        for (Drawable fr : frames) {
            fr.setColorFilter(paramColorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the blend of the two frames can leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Repaint requests from any frame become repaint requests for this drawable, so whatever
        // hosts it redraws the whole cross-fade.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable d, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
}
