// Stand-in for overscroll-decor's OverScrollDecoratorHelper, for the support RecyclerView (the
// served 1.1.1 takes only the AndroidX one): a drag past the start or end of the list moves the
// view by a third of the finger's travel, and on release it bounces back.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        if (orientation != ORIENTATION_VERTICAL && orientation != ORIENTATION_HORIZONTAL) {
            throw new IllegalArgumentException("orientation");
        }
        BounceDecor decor = new BounceDecor(recyclerView, orientation == ORIENTATION_VERTICAL);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(decor);
        return decor;
    }

    private static class BounceDecor implements IOverScrollDecor, View.OnTouchListener {
        private static final float DRAG_RATIO = 3f;

        private final RecyclerView view;
        private final boolean vertical;
        private IOverScrollUpdateListener listener;
        private int state = IOverScrollState.STATE_IDLE;
        private float lastTouch;
        private boolean hasLastTouch;

        BounceDecor(RecyclerView view, boolean vertical) {
            this.view = view;
            this.vertical = vertical;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Screen coordinates: the view's own ones shift as it is translated.
            float touch = vertical ? event.getRawY() : event.getRawX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (!hasLastTouch) {
                        lastTouch = touch;
                        hasLastTouch = true;
                        return false;
                    }
                    float delta = touch - lastTouch;
                    lastTouch = touch;
                    return onDrag(delta);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hasLastTouch = false;
                    if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                        bounceBack();
                        return true;
                    }
                    return false;
                default:
                    lastTouch = touch;
                    hasLastTouch = true;
                    return false;
            }
        }

        private boolean onDrag(float delta) {
            if (state == IOverScrollState.STATE_IDLE) {
                if (delta > 0 && !canScroll(-1)) {
                    state = IOverScrollState.STATE_DRAG_START_SIDE;
                } else if (delta < 0 && !canScroll(1)) {
                    state = IOverScrollState.STATE_DRAG_END_SIDE;
                } else {
                    return false;
                }
            } else if (state == IOverScrollState.STATE_BOUNCE_BACK) {
                return true;
            }
            float offset = translation() + delta / DRAG_RATIO;
            // Dragging back past the resting place ends the over-scroll; the list scrolls again.
            if ((state == IOverScrollState.STATE_DRAG_START_SIDE && offset <= 0)
                    || (state == IOverScrollState.STATE_DRAG_END_SIDE && offset >= 0)) {
                setTranslation(0);
                state = IOverScrollState.STATE_IDLE;
                notifyUpdate(0);
                return false;
            }
            setTranslation(offset);
            notifyUpdate(offset);
            return true;
        }

        private void bounceBack() {
            state = IOverScrollState.STATE_BOUNCE_BACK;
            float from = translation();
            ValueAnimator bounceBack = ValueAnimator.ofFloat(from, 0f);
            int size = vertical ? view.getHeight() : view.getWidth();
            long duration = size > 0 ? (long) Math.max(200, Math.min(800, 800 * Math.abs(from) / size)) : 200;
            bounceBack.setDuration(duration);
            bounceBack.setInterpolator(new DecelerateInterpolator());
            bounceBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setTranslation(value);
                    notifyUpdate(value);
                }
            });
            bounceBack.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setTranslation(0);
                    state = IOverScrollState.STATE_IDLE;
                    notifyUpdate(0);
                }
            });
            bounceBack.start();
        }

        private boolean canScroll(int direction) {
            return vertical ? view.canScrollVertically(direction) : view.canScrollHorizontally(direction);
        }

        private float translation() {
            return vertical ? view.getTranslationY() : view.getTranslationX();
        }

        private void setTranslation(float value) {
            if (vertical) view.setTranslationY(value);
            else view.setTranslationX(value);
        }

        private void notifyUpdate(float offset) {
            if (listener != null) listener.onOverScrollUpdate(this, state, offset);
        }
    }
}
