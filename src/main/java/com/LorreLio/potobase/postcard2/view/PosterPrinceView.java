/*
 * Poster variant of PrinceView that can blink while it has no bitmap, reporting the start and end
 * of each blink to a single BlinkListener. Keeping the animator lets cancelBlink, and detaching
 * from the window, stop a running blink; the PosterComponent state methods hold no state.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.squareup.picasso.Picasso;

public class PosterPrinceView extends PrinceView implements PosterComponent {

    /**
     * Set while a blink runs, and cleared when it ends or is cancelled.
     */
    private ValueAnimator blinkAnimator;
    private BlinkListener blinkListener;

    public PosterPrinceView(Context context) {
        super(context);
    }

    public PosterPrinceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterPrinceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PosterPrinceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBlinkAnimationListener(BlinkListener listener) {
        blinkListener = listener;
    }

    @Override
    public void startBlink() {
        // Blinks only while the prince shows no bitmap. Alpha runs from 255 to 0 in 500 ms and,
        // with one repeat in the default restart mode, runs once more, about 1000 ms in all; e.g.
        // a value of 128 gives alpha about 0.5.
        if (getBitmap() == null) {
            ValueAnimator animator = ValueAnimator.ofInt(255, 0);
            animator.setDuration(500);
            animator.setRepeatCount(1);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int factor = (int) animation.getAnimatedValue();
                    setAlpha(factor / 255f);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also reached on cancel, because cancelling an animator ends it; the view
                    // returns to full opacity and the listener is told the blink ended.
                    if (blinkListener != null) {
                        blinkListener.onBlinkEnd(PosterPrinceView.this);
                    }
                    PosterPrinceView.this.setAlpha(1.0f);
                    blinkAnimator = null;
                }
            });
            animator.start();
            blinkAnimator = animator;

            if (blinkListener != null) {
                // The start is reported only after the animator has begun.
                blinkListener.onBlinkStart(PosterPrinceView.this);
            }

        }
    }

    public void cancelBlink() {
        // Cancelling fires the end listener, which restores alpha and calls onBlinkEnd before the
        // reference is cleared.
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

    /**
     * Prince views keep no poster state: setState ignores its argument, and getState always
     * returns null.
     */
    @Override
    public void setState(PosterComponentBaseState s) {

    }

    @Override
    public PosterComponentBaseState getState() {
        return null;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Clears the current bitmap before the superclass handles the new one.
        setBitmap(null);
        super.onBitmapLoaded(bitmap, from);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running blink so it does not keep changing alpha after the view leaves the
        // window.
        cancelBlink();
    }

    public interface BlinkListener {
        void onBlinkStart(PrinceView prince);

        void onBlinkEnd(PrinceView prince);
    }
}
