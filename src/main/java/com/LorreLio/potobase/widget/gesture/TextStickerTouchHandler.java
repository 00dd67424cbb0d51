package com.LorreLio.potobase.widget.gesture;

import android.view.MotionEvent;

/**
 * Turns the touches on a text sticker (in its parent's coordinates) into moves, turns and
 * resizes for its controller. A touch that starts on the turn handle (armTwoFinger) turns and
 * scales the sticker around its centre with one finger; one that starts on the width handle
 * (armDrag) changes the text width; two fingers on the sticker turn and scale it; any other
 * touch moves it. isActive stays true while the current touch is still a tap, that is until it
 * has moved further than a few pixels.
 */
public class TextStickerTouchHandler {

    /**
     * What a sticker's controller does for the handler.
     */
    public interface Target {
        /** The sticker's centre in its parent's coordinates. */
        float[] getCenter();

        /** The sticker's rotation in degrees. */
        float getAngle();

        /** Called when a turn/scale or width gesture starts, to record the starting state. */
        void beginTransform();

        void moveBy(float dx, float dy);

        /** Turns to startAngle + degrees and scales by factor, both relative to beginTransform. */
        void rotateScale(float degrees, float factor);

        /** Widens the text by delta pixels relative to beginTransform. */
        void resizeWidth(float delta);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_HANDLE_TURN = 2;
    private static final int MODE_WIDTH = 3;
    private static final int MODE_PINCH = 4;

    private static final float TAP_SLOP = 12f;

    private final Target target;
    private int armedMode = MODE_NONE;
    private int mode = MODE_NONE;
    private boolean tap = true;
    private float downX, downY;
    private float lastX, lastY;
    private float startAngle, startDistance;
    private float startCos, startSin;

    public TextStickerTouchHandler(Target target) {
        this.target = target;
    }

    /** The next touch turns and scales the sticker around its centre. */
    public void armTwoFinger() {
        armedMode = MODE_HANDLE_TURN;
    }

    /** The next touch changes the text width. */
    public void armDrag() {
        armedMode = MODE_WIDTH;
    }

    public boolean isActive() {
        return tap;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                tap = true;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                mode = armedMode == MODE_NONE ? MODE_MOVE : armedMode;
                armedMode = MODE_NONE;
                if (mode == MODE_HANDLE_TURN) {
                    float[] c = target.getCenter();
                    startAngle = angle(c[0], c[1], downX, downY);
                    startDistance = distance(c[0], c[1], downX, downY);
                    target.beginTransform();
                } else if (mode == MODE_WIDTH) {
                    double r = Math.toRadians(target.getAngle());
                    startCos = (float) Math.cos(r);
                    startSin = (float) Math.sin(r);
                    target.beginTransform();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() >= 2 && mode == MODE_MOVE) {
                    mode = MODE_PINCH;
                    tap = false;
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    target.beginTransform();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                if (tap && distance(downX, downY, x, y) > TAP_SLOP) {
                    tap = false;
                }
                if (!tap) {
                    if (mode == MODE_MOVE) {
                        target.moveBy(x - lastX, y - lastY);
                    } else if (mode == MODE_HANDLE_TURN) {
                        float[] c = target.getCenter();
                        float d = distance(c[0], c[1], x, y);
                        if (startDistance > 0) {
                            target.rotateScale(angle(c[0], c[1], x, y) - startAngle, d / startDistance);
                        }
                    } else if (mode == MODE_WIDTH) {
                        target.resizeWidth((x - downX) * startCos + (y - downY) * startSin);
                    } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                        float d = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        if (startDistance > 0) {
                            target.rotateScale(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle,
                                    d / startDistance);
                        }
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (mode == MODE_PINCH) {
                    // The finger left keeps moving the sticker from where it is now.
                    mode = MODE_MOVE;
                    int left = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(left);
                    lastY = event.getY(left);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return false;
        }
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }
}
