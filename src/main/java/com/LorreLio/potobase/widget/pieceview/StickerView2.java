/*
 * Shows one image sticker that can be dragged, pinched, rotated and removed inside a zoomable
 * parent layout, drawing a rotated square frame with two corner handles while it has focus. The
 * sticker's state is kept as three matrices: a base fit matrix, an accumulated gesture matrix, and
 * their product, which is pushed to the ImageView. onTouchEvent finds which handle or region was
 * hit, then feeds pointer positions to the drag and two-finger methods, all of which end in
 * applyMatrix. applyMatrix recomputes the frame corners, the rotation and the centre offset.
 * resetLayout can later rebuild the same placement from those stored values after a resize, a
 * drawable change or loading from a StickerEntity.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.ValueHolder;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.ZoomChild;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;

@SuppressWarnings("unused")
public class StickerView2 extends ImageView implements ZoomChild, StickerHandler {

    /**
     * Static, so one call to setLOCK affects every sticker at once; while true, applyMatrix still
     * moves the image but leaves the rotation angles and percent offsets as they were.
     */
    private static boolean lockFlag = false;

    /**
     * Index of the pointer that grabbed the dragger handle; lifting that pointer while another
     * stays down ends the event stream with false.
     */
    private int rotatePointerIndex;
    /**
     * Angle of the unsnapped frame in degrees, in the range of atan2 (-180 to 180]; it is also
     * restored from a StickerEntity and reapplied by resetLayout.
     */
    private float imageRotate;
    /**
     * Angle of the frame as drawn after the right-angle snap; onDraw and the handle hit test use
     * it so the focus square matches the displayed image.
     */
    private float fixedRotate;
    public int id;
    public String path;
    public String pathPackageName;
    private boolean needBlack;

    /**
     * Plays a 0.5 to 1.0 grow-in about the frame centre when resetLayout is asked to animate; it
     * only changes the displayed matrix, never transformMatrix.
     */
    private ValueAnimator scaleAnimator;
    private Matrix animMatrix;
    /**
     * Stays -1 until a caller assigns a position with setPos.
     */
    private int pos;

    /**
     * Five points in drawable coordinates: top-left (0,1), top-right (2,3), bottom-left (4,5),
     * bottom-right (6,7) and centre (8,9).
     */
    private float[] srcPoints;
    /**
     * srcPoints after the base fit matrix only; resetLayout takes the centre from here as the
     * pivot for the stored scale and rotation.
     */
    private float[] mappedPoints;
    /**
     * Base fit that scales the drawable to cover a square one third of the view's larger side and
     * centres it in the view.
     */
    private final Matrix drawableMatrix;
    /**
     * Product of every pinch or handle scale step since the last resetLayout, so the size survives
     * a rebuild.
     */
    private float scale;
    /**
     * srcPoints mapped into view coordinates by the matrix actually shown, including any snap; the
     * handles, the rotation and the percent offsets are all read from it.
     */
    private float[] framePoints;
    /**
     * Every drag, rotate and scale step is post-concatenated here; resetLayout clears it and
     * refills it from scale, imageRotate and the percent offsets.
     */
    private final Matrix transformMatrix;
    /**
     * Holds only the latest drag step, so each move adds the distance since the previous event
     * rather than since touch-down.
     */
    private final Matrix translateMatrix;

    /**
     * Touch-down position in local coordinates, used to tell a tap from a drag by measuring how
     * far the pointer has moved since.
     */
    private float[] downOffset;

    private Matrix inverseMatrix;

    /**
     * Base handle size in pixels; drawing and hit tests divide it by the parent zoom so the
     * handles keep the same size on screen at any zoom.
     */
    private final int handleSize;
    private final float strokeSize;
    private Paint strokePaint;

    // parent canvas size
    private int canvasWidth;
    private int canvasHeight;
    private int maxSize;
    private final String TAG = "StickerView2";

    public int filterColor = 0;
    public float stickerAlpha = 1.0f;
    private int preColor = 0;
    private float preAlpha = 1.0f;
    /**
     * Horizontal offset of the frame centre from the canvas centre, divided by the larger canvas
     * side; percentY is the vertical counterpart.
     */
    private float percentX;
    private float percentY;
    private boolean attached = false;

    /**
     * Pointer indices and last positions of the two-finger gesture; lastAngle is the angle from
     * the first point to the second, in degrees, at the previous event.
     */
    private int secondPointerIndex;
    private PointF lastFirstPoint;
    private PointF lastSecondPoint;
    /**
     * Fixed point for rotation and scaling, set when a gesture starts and kept until it ends.
     */
    private PointF pivotPoint;
    private float lastAngle;
    private final Matrix rotateScaleMatrix;
    private StickerFocusHelper focusHelper;
    private Drawable removerDrawable;

    /**
     * While animating, touches go straight to ImageView handling so the grow-in is not disturbed.
     */
    private boolean animating;
    private boolean moving;
    private boolean removeFlag;
    private boolean rotating;

    private int firstPointerIndex;
    private Drawable draggerDrawable;
    private Matrix helperMatrix;
    private Matrix helperInverseMatrix;

    /**
     * Subtracted from every touch position before it is compared with frame coordinates.
     */
    private int[] windowLocation;
    private boolean sizeChanged;
    private RectF tempRect;
    private final float minScale = 1.0f;
    /**
     * drawableMatrix followed by transformMatrix, without the snap; touch hit tests invert this
     * matrix.
     */
    private final Matrix displayMatrix;
    /**
     * displayMatrix plus the small snap rotation; it is shown only when the angle is within 2
     * degrees of a multiple of 90.
     */
    private final Matrix rotateMatrix;

    /**
     * All four constructors run the same setup and then initView, so any new field must be
     * initialised in each of them.
     */
    public StickerView2(Context context) {
        super(context);
        pos = -1;
        animMatrix = new Matrix();
        displayMatrix = new Matrix();
        rotateMatrix = new Matrix();
        drawableMatrix = new Matrix();
        srcPoints = new float[10];
        mappedPoints = new float[10];
        transformMatrix = new Matrix();
        framePoints = new float[10];
        translateMatrix = new Matrix();
        downOffset = new float[2];

        inverseMatrix = new Matrix();

        tempRect = new RectF();
        rotateScaleMatrix = new Matrix();

        animating = false;
        moving = false;
        removeFlag = false;
        rotating = false;
        // Converts 10 dp and 4 dp to pixels once, so the handles follow screen density.
        handleSize = DensityUtils.dpToPx(10f);
        strokeSize = DensityUtils.dpToPx(4f);
        sizeChanged = false;

        scale = 1.0f;

        helperMatrix = new Matrix();
        helperInverseMatrix = new Matrix();
        windowLocation = new int[2];
        initView();
    }

    public StickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        pos = -1;
        animMatrix = new Matrix();
        displayMatrix = new Matrix();
        rotateMatrix = new Matrix();
        drawableMatrix = new Matrix();
        srcPoints = new float[10];
        mappedPoints = new float[10];
        transformMatrix = new Matrix();
        framePoints = new float[10];
        translateMatrix = new Matrix();
        downOffset = new float[2];

        inverseMatrix = new Matrix();

        tempRect = new RectF();
        rotateScaleMatrix = new Matrix();

        animating = false;
        moving = false;
        removeFlag = false;
        rotating = false;
        handleSize = DensityUtils.dpToPx(10f);
        strokeSize = DensityUtils.dpToPx(4f);
        sizeChanged = false;

        scale = 1.0f;

        helperMatrix = new Matrix();
        helperInverseMatrix = new Matrix();
        windowLocation = new int[2];
        initView();
    }

    public StickerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pos = -1;
        animMatrix = new Matrix();
        displayMatrix = new Matrix();
        rotateMatrix = new Matrix();
        drawableMatrix = new Matrix();
        srcPoints = new float[10];
        mappedPoints = new float[10];
        transformMatrix = new Matrix();
        framePoints = new float[10];
        translateMatrix = new Matrix();
        downOffset = new float[2];

        inverseMatrix = new Matrix();

        tempRect = new RectF();
        rotateScaleMatrix = new Matrix();

        animating = false;
        moving = false;
        removeFlag = false;
        rotating = false;
        handleSize = DensityUtils.dpToPx(10f);
        strokeSize = DensityUtils.dpToPx(4f);
        sizeChanged = false;

        scale = 1.0f;

        helperMatrix = new Matrix();
        helperInverseMatrix = new Matrix();
        windowLocation = new int[2];
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        pos = -1;
        animMatrix = new Matrix();
        displayMatrix = new Matrix();
        rotateMatrix = new Matrix();
        drawableMatrix = new Matrix();
        srcPoints = new float[10];
        mappedPoints = new float[10];
        transformMatrix = new Matrix();
        framePoints = new float[10];
        translateMatrix = new Matrix();
        downOffset = new float[2];

        inverseMatrix = new Matrix();

        tempRect = new RectF();
        rotateScaleMatrix = new Matrix();

        animating = false;
        moving = false;
        removeFlag = false;
        rotating = false;
        handleSize = DensityUtils.dpToPx(10f);
        strokeSize = DensityUtils.dpToPx(4f);
        sizeChanged = false;

        scale = 1.0f;

        helperMatrix = new Matrix();
        helperInverseMatrix = new Matrix();
        windowLocation = new int[2];
        initView();
    }

    @Override
    public void invalidateSticker() {
        invalidate();
    }

    /**
     * Set when focus is requested before the view is attached; onAttachedToWindow then focuses it
     * and clears the flag.
     */
    private boolean needAct = true;

    public void setNeedAct(boolean need) {
        needAct = need;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(focusHelper);
        attached = true;
        if (needAct) {
            focusHelper.focus();
            needAct = false;
        }
    }

    /**
     * Focuses at once when attached; otherwise the request waits for onAttachedToWindow.
     */
    public void reactivate() {
        if (attached) {
            focusHelper.focus();
            needAct = false;
        } else {
            needAct = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        EventBus.getInstance().unregister(focusHelper);
        super.onDetachedFromWindow();
    }

    /**
     * Loads the two handle drawables, sets up the focus helper and the grow-in animation, and
     * switches to MATRIX scale type so setImageMatrix controls placement.
     */
    private void initView() {
        removerDrawable = getContext().getResources().getDrawable(R.drawable.ic_textsticker_remover);
        if (removerDrawable != null)
            removerDrawable.setBounds(-2 * handleSize, -2 * handleSize, 2 * handleSize, 2 * handleSize);
        draggerDrawable = getContext().getResources().getDrawable(R.drawable.ic_textsticker_dragger);
        if (draggerDrawable != null)
            draggerDrawable.setBounds(0, 0, 4 * handleSize, 4 * handleSize);
        focusHelper = new StickerFocusHelper(this);
        setScaleType(ImageView.ScaleType.MATRIX);
        scale = 1.0f;
        maxSize = 0;
        canvasHeight = canvasWidth = 0;
        framePoints = new float[10];
        // Each frame scales a copy of displayMatrix about the frame centre (framePoints 8,9); the
        // listener below keeps animating true for the animation's whole run.
        scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        scaleAnimator.setDuration(1000);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleSize = (Float) animation.getAnimatedValue();
                animMatrix.set(displayMatrix);
                animMatrix.postScale(scaleSize, scaleSize, framePoints[8], framePoints[9]);
                setImageMatrix(animMatrix);
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Being clickable and long-clickable lets ImageView's own touch handling call performClick
        // and performLongClick, which act only on a tap that did not move.
        setClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //need return true
                return true;
            }
        });
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    private void startScaleAnimation() {
        if (!animating) {
            scaleAnimator.start();
        }
    }

    public static void setLOCK(boolean flag) {
        lockFlag = flag;
    }

    /**
     * Appends an optional step to transformMatrix, rebuilds displayMatrix and the frame points,
     * and snaps the shown angle to a right angle when it is within 2 degrees. Example: imageRotate
     * -89 gives % 90 = -89 (Java keeps the sign), so ipositive is false and mod is 89; mod becomes
     * 90 - 89 = 1, negated to -1, and the image is drawn at -90. transformMatrix keeps the real
     * angle, so later gestures continue from -89.
     */
    private void applyMatrix(Matrix deltaMatrix) {
        if (deltaMatrix != null)
            transformMatrix.postConcat(deltaMatrix);
        displayMatrix.set(drawableMatrix);
        displayMatrix.postConcat(transformMatrix);
        framePoints = srcPoints.clone();
        // Canvas size and maxSize are read fresh here because the percent offsets below divide by
        // them.
        canvasWidth = getCanvasWidth();
        canvasHeight = getCanvasHeight();
        maxSize = Math.max(canvasWidth, canvasHeight);
        displayMatrix.mapPoints(framePoints);
        if (!lockFlag) {
            // The angle is read from the unsnapped frame before the snap, so imageRotate keeps the
            // true rotation.
            updateImageRotate();
        }
        boolean ipositive = (getImageRotate() % 90) > 0 ? true : false;
        float mod = Math.abs(getImageRotate() % 90);
        rotateMatrix.set(displayMatrix);
        // snap to the nearest right angle when within 2 degrees of it
        if (mod < 2 || mod > 88) {
            if (mod < 2) {
                mod = 0.0f - (ipositive ? mod : 0.0f - mod);
            } else if (mod > 88) {
                mod = 90f - mod;
                if (!ipositive)
                    mod = 0.0f - mod;
            }
            rotateMatrix.postRotate(mod, framePoints[8], framePoints[9]);
            // The frame is mapped again through the snapped matrix so the handles and fixedRotate
            // follow the image as drawn.
            framePoints = srcPoints.clone();
            rotateMatrix.mapPoints(framePoints);
            setImageMatrix(rotateMatrix);
        } else {
            setImageMatrix(displayMatrix);
        }
        invalidate();
        // These run after the snap, so fixedRotate and the percent offsets describe the displayed
        // frame.
        if (!lockFlag) {
            updateFixedRotate();
            updatePercentX();
            updatePercentY();
        }

    }

    /**
     * 判断触摸区域
     *
     * @param x the x coordinate of the touch point
     * @param y the y coordinate of the touch point
     */
    @Override
    public boolean containsPoint(float x, float y) {
        return getTouchHandle(x, y) != -1;
    }

    /**
     * Returns 0 for the remover handle, 1 for the dragger handle, 2 for a point inside the sticker
     * and -1 for a miss; handles are tested first and only while focused. The focus square has a
     * side of the top edge length plus 2 * handleSize / parentScale, centred on the frame centre
     * and turned by fixedRotate. helperMatrix maps view points into the square's own frame, whose
     * origin is its top-left corner, and its inverse returns the corners (0,0) and (side,side) to
     * view coordinates. A touch within 3 * handleSize / parentScale of a corner hits that handle.
     */
    private int getTouchHandle(float x, float y) {
        PointF point = toParentCoords(x, y);        // get parent(ZoomLayout) x and y
        float parentScale = getParentScale();   //scale parent
        focusHelper.isFocused();
        if (focusHelper.isFocused()) {
            double diagonal = Math.hypot(framePoints[2] - framePoints[0], framePoints[3] - framePoints[1]) + 2 * handleSize / parentScale;
            int distance = (int) Math.round(diagonal / 2.0);
            float[] mLeftTop = {0, 0};
            float[] mRightBottom = {(float) diagonal, (float) diagonal};
            helperMatrix.setTranslate(-framePoints[8], -framePoints[9]);
            helperMatrix.postRotate(-getFixedRotate());
            helperMatrix.postTranslate(distance, distance);
            helperMatrix.invert(helperInverseMatrix);
            helperInverseMatrix.mapPoints(mLeftTop);
            helperInverseMatrix.mapPoints(mRightBottom);
            if (Math.hypot(point.x - windowLocation[0] - mLeftTop[0], point.y - windowLocation[1] - mLeftTop[1]) <= 3 * handleSize / parentScale) {
                return 0;
            }
            if (Math.hypot(point.x - windowLocation[0] - mRightBottom[0], point.y - windowLocation[1] - mRightBottom[1]) <= 3 * handleSize / parentScale) {
                return 1;
            }
        }
        // The inside test maps the touch back through displayMatrix into drawable coordinates, so
        // it works at any rotation; the strict comparisons leave the exact edges outside.
        float[] mappedPoint = {point.x - windowLocation[0], point.y - windowLocation[1]};
        inverseMatrix.set(null);
        displayMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(mappedPoint);
        if (srcPoints[0] < mappedPoint[0] && srcPoints[6] > mappedPoint[0] && srcPoints[1] < mappedPoint[1] && srcPoints[7] > mappedPoint[1]) {
            return 2;
        } else
            return -1;
    }

    private boolean selected = false;

    /**
     * 触摸控制
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ImageView handling runs first on every event so that its tap and long-press detection
        // can call performClick and performLongClick.
        if (animating) {
            return super.onTouchEvent(event);
        }
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean result = super.onTouchEvent(event);
        final int action = event.getActionMasked();
        final boolean singlePointer = event.getPointerCount() == 1;
        final boolean twoPointers = event.getPointerCount() == 2;
        // A new touch-down resets the mode flags, then picks a mode from what was hit: remover
        // (wait for a tap), dragger (rotate and scale about the centre) or body (drag).
        if (action == MotionEvent.ACTION_DOWN && singlePointer) {
            removeFlag = false;
            rotating = false;
            selected = false;
            int handle = getTouchHandle(event.getX(), event.getY());
            switch (handle) {
                case 0: {
                    removeFlag = true;
                    selected = true;
                    downOffset[0] = toLocalX(event.getX()) - windowLocation[0];
                    downOffset[1] = toLocalY(event.getY()) - windowLocation[1];
                    break;
                }
                case 1: {
                    rotating = true;
                    downOffset[0] = toLocalX(event.getX()) - windowLocation[0];
                    downOffset[1] = toLocalY(event.getY()) - windowLocation[1];
                    // With lastFirstPoint on the centre, later transformBy(null, touch) calls
                    // measure angle and distance from the centre; moving the finger from 100 px to
                    // 150 px away scales by 1.5.
                    pivotPoint = new PointF(framePoints[8], framePoints[9]);
                    lastFirstPoint = pivotPoint;
                    lastSecondPoint = new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]);
                    rotatePointerIndex = event.getActionIndex();
                    rotateScaleMatrix.set(null);
                    lastAngle = (float) (Math.atan2(lastSecondPoint.y - pivotPoint.y, lastSecondPoint.x - pivotPoint.x) * 180 / Math.PI);
                    break;
                }
                case 2: {
                    selected = true;
                    downOffset[0] = toLocalX(event.getX()) - windowLocation[0];
                    downOffset[1] = toLocalY(event.getY()) - windowLocation[1];
                    setPrimaryPointer(event.getActionIndex(), new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
                    moving = true;
                    break;
                }
                default: {
                    // touch is outside the sticker
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && twoPointers) {
            // A second finger ends the one-finger drag at the primary pointer's position and
            // starts a pinch with the pointer that drag was tracking plus the new one.
            if (!rotating && !removeFlag) {
                int idx = endDrag(new PointF(toLocalX(event.getX(firstPointerIndex)), toLocalY(event.getY(firstPointerIndex))));
                startTwoFingerGesture(idx, event.getActionIndex(), new PointF(toLocalX(event.getX(idx)), toLocalY(event.getY(idx))), new PointF(toLocalX(event.getX(event.getActionIndex())), toLocalY(event.getY(event.getActionIndex()))));
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && twoPointers) {
            if (!rotating && !removeFlag) {
                // The pointer that stays down becomes the drag pointer, so the sticker keeps
                // following it without a jump.
                int idx = (event.getActionIndex() == firstPointerIndex) ? secondPointerIndex : firstPointerIndex;
                endTwoFingerGesture(new PointF(toLocalX(event.getX(firstPointerIndex)), toLocalY(event.getY(firstPointerIndex))), new PointF(toLocalX(event.getX(secondPointerIndex)), toLocalY(event.getY(secondPointerIndex))));
                setPrimaryPointer(idx, new PointF(toLocalX(event.getX(idx)), toLocalY(event.getY(idx))));
            } else if (rotating) {
                if (event.getActionIndex() == rotatePointerIndex) {
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_UP && singlePointer) {
            // A tap stays selected only if the pointer lifted within 15 px of touch-down on each
            // axis; otherwise performClick ignores it.
            if (selected && (Math.abs(toLocalX(event.getX()) - windowLocation[0] - downOffset[0]) > 15 || Math.abs(toLocalY(event.getY()) - windowLocation[1] - downOffset[1]) > 15)) {
                selected = false;
            }
            if (!rotating && !removeFlag) {
                endDrag(new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
            } else if (rotating) {
                // A last dragger step at the lift position, then the angle and step matrix are
                // cleared so the next gesture starts fresh.
                transformBy(null, new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
                lastAngle = 0;
                rotateScaleMatrix.set(null);
            }
            moving = false;
            return result;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (singlePointer) {
                // During a move the tap tolerance is 5 px per axis.
                if (selected && (Math.abs(toLocalX(event.getX()) - windowLocation[0] - downOffset[0]) > 5 || Math.abs(toLocalY(event.getY()) - windowLocation[1] - downOffset[1]) > 5)) {
                    selected = false;
                }
                if (!rotating && !removeFlag) {
                    dragTo(new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
                } else if (rotating) {
                    transformBy(null, new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
                }
            } else {
                selected = false;
                if (!rotating && !removeFlag)
                    onTwoFingerMove(new PointF(toLocalX(event.getX(firstPointerIndex)), toLocalY(event.getY(firstPointerIndex))), new PointF(toLocalX(event.getX(secondPointerIndex)), toLocalY(event.getY(secondPointerIndex))));
                else if (rotating)
                    onTwoFingerMove(null, new PointF(toLocalX(event.getX()) - windowLocation[0], toLocalY(event.getY()) - windowLocation[1]));
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (selected || getDrawable() == null) {
            if (removeFlag) {
                ((ViewGroup) getParent()).removeView(this);
                StickerFocusHelper.focusedSticker = null;
                EventBus.getInstance().post(new ValueHolder(2));
                return true;
            } else {
                if (focusHelper.isFocused()) {
                    StickerFocusHelper.clearFocus();
                } else {
                    focusHelper.focus();
                }
                return super.performClick();
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean performLongClick() {
        if (selected) {
            return super.performLongClick();
        } else
            return false;
    }


    /**
     * Clearing translateMatrix makes the next move measure from this point, not from an older one.
     */
    public void setPrimaryPointer(int pointerIndex, PointF pt) {
        firstPointerIndex = pointerIndex;
        lastFirstPoint = pt;
        translateMatrix.set(null);
    }

    /**
     * Moves by the distance from the previous point, then makes pt the new previous point; with no
     * previous point, for example right after endDrag, nothing moves.
     */
    private void moveBy(PointF pt) {
        if (pt == null || lastFirstPoint == null)
            return;
        float dx = pt.x - lastFirstPoint.x;
        float dy = pt.y - lastFirstPoint.y;
        translateMatrix.setTranslate(dx, dy);
        applyMatrix(translateMatrix);
        lastFirstPoint = pt;
    }

    public void dragTo(PointF pt) {
        moveBy(pt);
    }

    /**
     * Applies a final move, forgets the drag pointer and returns its index so the caller can keep
     * using that pointer in a two-finger gesture.
     */
    public int endDrag(PointF pt) {
        int priPointIndex = firstPointerIndex;
        moveBy(pt);
        firstPointerIndex = -1;
        lastFirstPoint = null;
        translateMatrix.set(null);
        return priPointIndex;
    }

    public void startTwoFingerGesture(int pointerIndexOne, int pointerIndexTwo, PointF pointerOne, PointF pointerTwo) {
        secondPointerIndex = pointerIndexTwo;
        firstPointerIndex = pointerIndexOne;
        lastFirstPoint = pointerOne;
        lastSecondPoint = pointerTwo;
        // The pivot is the midpoint of the two fingers, shifted by the top and left padding, and
        // stays fixed until the gesture ends.
        pivotPoint = new PointF((pointerOne.x + pointerTwo.x) / 2 - getPaddingLeft(), (pointerOne.y + pointerTwo.y) / 2 - getPaddingTop());
        rotateScaleMatrix.set(null);
        lastAngle = (float) (Math.atan2(pointerTwo.y - pointerOne.y, pointerTwo.x - pointerOne.x) * 180 / Math.PI);
    }

    /**
     * Rotates by the change in finger angle and scales by the change in finger distance, both
     * about the fixed pivot. Example: fingers 100 px apart at 0 degrees moving to 200 px apart at
     * 30 degrees rotate by 30 and scale by 2. Moving both fingers together changes neither angle
     * nor distance, so it has no effect. A jump of atan2 from 179 to -179 gives -358, which is the
     * same orientation as +2.
     */
    private void transformBy(PointF pointerOne, PointF pointerTwo) {
        if (pointerOne == null)
            pointerOne = pivotPoint;
        float currentAngle = (float) (Math.atan2(pointerTwo.y - pointerOne.y, pointerTwo.x - pointerOne.x) * 180 / Math.PI);
        float deltaAngle = currentAngle - lastAngle;
        rotateScaleMatrix.setRotate(deltaAngle, pivotPoint.x, pivotPoint.y);
        lastAngle = currentAngle;
        float dist = (float) Math.hypot(pointerTwo.y - pointerOne.y, pointerTwo.x - pointerOne.x);
        float lastDist = (float) Math.hypot(lastSecondPoint.y - lastFirstPoint.y, lastSecondPoint.x - lastFirstPoint.x);
        float deltaScale = dist / lastDist;
        rotateScaleMatrix.postScale(deltaScale, deltaScale, pivotPoint.x, pivotPoint.y);
        // Kept separately from the matrix so resetLayout can rebuild the size.
        scale *= deltaScale;
        applyMatrix(rotateScaleMatrix);
        lastFirstPoint = pointerOne;
        lastSecondPoint = pointerTwo;
    }

    public void onTwoFingerMove(PointF pointerOne, PointF pointerTwo) {
        transformBy(pointerOne, pointerTwo);
    }

    /**
     * Applies the last pinch step, then clears the second pointer and the angle so a new gesture
     * starts from zero.
     */
    public void endTwoFingerGesture(PointF pointerOne, PointF pointerTwo) {
        transformBy(pointerOne, pointerTwo);
        secondPointerIndex = -1;
        lastSecondPoint = null;
        lastAngle = 0;
        rotateScaleMatrix.set(null);
    }

    /**
     * 布局导致大小改变后重新计算图片的矩阵
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        sizeChanged = super.setFrame(left, top, right, bottom);
        refreshIfSizeChanged();
        return sizeChanged;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Placement is rebuilt only once the view has a size; before that, setFrame rebuilds it.
        // The alpha is set again because the new drawable has its own alpha.
        super.setImageDrawable(drawable);
        if (getWidth() * getHeight() != 0) {
            resetLayout(false);
        }
        setStickerAlpha(stickerAlpha);
        invalidate();
    }

    /**
     * Undoes the parent zoom's translate and scale entries to turn a touch into content
     * coordinates; any rotation or skew in that matrix is not taken into account.
     */
    private PointF toParentCoords(float x, float y) {
        PointF pt = new PointF(x, y);
        if (getParent() instanceof ZoomRelativeLayout2) {
            final float[] mats = new float[10];
            ((ZoomRelativeLayout2) getParent()).getCurerntMatrix().getValues(mats);
            pt.x = (x - mats[Matrix.MTRANS_X]) / mats[Matrix.MSCALE_X];
            pt.y = (y - mats[Matrix.MTRANS_Y]) / mats[Matrix.MSCALE_Y];
        }
        return pt;
    }

    private float toLocalX(float x) {
        if (getParent() instanceof ZoomRelativeLayout2) {
            final float[] mats = new float[10];
            ((ZoomRelativeLayout2) getParent()).getCurerntMatrix().getValues(mats);
            return (x - mats[Matrix.MTRANS_X]) / mats[Matrix.MSCALE_X];
        }
        return x;
    }

    private float toLocalY(float y) {
        if (getParent() instanceof ZoomRelativeLayout2) {
            final float[] mats = new float[10];
            ((ZoomRelativeLayout2) getParent()).getCurerntMatrix().getValues(mats);
            return (y - mats[Matrix.MTRANS_Y]) / mats[Matrix.MSCALE_Y];
        }
        return y;
    }

    @SuppressWarnings("unused")
    private float[] getCurrentParentMatrixValus() {
        if (getParent() instanceof ZoomRelativeLayout2) {
            final float[] mats = new float[10];
            ((ZoomRelativeLayout2) getParent()).getCurerntMatrix().getValues(mats);
            return mats;
        }
        return null;
    }

    /**
     * Inner height without padding, never negative; getCanvasWidth does the same for width.
     */
    private int getCanvasHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (h <= 0)
            return 0;
        return h;
    }

    private int getCanvasWidth() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w <= 0)
            return 0;
        return w;
    }

    /**
     * Target side for the base fit: one third of the view's larger side, padding included.
     */
    private float getLocalSize() {
        return Math.max(getWidth(), getHeight()) / 3.0f;
    }

    private void refreshIfSizeChanged() {
        if (sizeChanged)
            resetLayout(false);
    }

    /**
     * Rebuilds the whole placement from the drawable's intrinsic size and the stored scale,
     * imageRotate and percent offsets, returning early with no drawable, a zero-size drawable or
     * an unsized view. Example: a 200x100 drawable in a 900x600 view gives a 300 px target; since
     * 200*300 > 100*300 the base scale is 300/100 = 3, giving 600x300 centred at tx = ty = 150.
     */
    private void resetLayout(boolean needAnim) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableHeight * drawableWidth == 0) {
            return;
        }
        final float expectedWidth = getLocalSize();
        final float expectedHeight = getLocalSize();
        int maxSide = Math.max(getWidth(), getHeight());
        if (maxSide == 0) {
            return;
        }
        // maxSize is taken from the view the first time only; applyMatrix later replaces it with
        // the larger padded canvas side.
        if (maxSize == 0)
            maxSize = maxSide;
        // True only when both intrinsic sides already equal the target size, in which case no base
        // scaling is needed.
        final boolean updateBaseScale = (drawableWidth < 0 || expectedWidth == drawableWidth) && (drawableHeight < 0 || expectedHeight == drawableHeight);
        if (drawableWidth > 0 && drawableHeight > 0) {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            if (updateBaseScale) {
                drawableMatrix.set(null);
            } else {
                final float baseScale;
                // The side that is smaller relative to the square target is fitted to it, so the
                // drawable covers the square and may extend past it on the other axis.
                if (drawableWidth * expectedHeight > drawableHeight * expectedWidth) {
                    baseScale = expectedHeight / drawableHeight;
                } else {
                    baseScale = expectedWidth / drawableWidth;
                }
                float tx = (getWidth() - drawableWidth * baseScale) * 0.5f;
                float ty = (getHeight() - drawableHeight * baseScale) * 0.5f;
                drawableMatrix.setScale(baseScale, baseScale);
                drawableMatrix.postTranslate(tx, ty);
            }
        } else {
            drawable.setBounds(0, 0, Math.round(expectedWidth), Math.round(expectedHeight));
            drawableMatrix.set(null);
            drawableWidth = drawableHeight = 0;
        }
        drawable.getBounds();
        transformMatrix.set(null);
        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = srcPoints[0] + drawableWidth;
        srcPoints[3] = srcPoints[1];
        srcPoints[4] = srcPoints[0];
        srcPoints[5] = srcPoints[1] + drawableHeight;
        srcPoints[6] = srcPoints[0] + drawableWidth;
        srcPoints[7] = srcPoints[1] + drawableHeight;
        srcPoints[8] = srcPoints[0] + drawableWidth / 2.0f;
        srcPoints[9] = srcPoints[1] + drawableHeight / 2.0f;
        mappedPoints = srcPoints.clone();
        drawableMatrix.mapPoints(mappedPoints);
        // Scale, then rotation, both about the centre after the base fit, then the stored centre
        // offset multiplied by the view's larger side.
        transformMatrix.postScale(scale, scale, mappedPoints[8], mappedPoints[9]);
        transformMatrix.postRotate(getImageRotate(), mappedPoints[8], mappedPoints[9]);
        transformMatrix.postTranslate(getPercentX()*maxSide,getPercentY()*maxSide);
        applyMatrix(null);
        if (needAnim)
            startScaleAnimation();
    }


    private float getPercentX() {
        return percentX;
    }

    private float getPercentY() {
        return percentY;
    }

    /**
     * (centreX - canvasWidth / 2) / maxSize; with a 1000x800 canvas and a centre at x = 700 this
     * is 0.7 - 0.5 = 0.2. With maxSize 0 it returns 0 and keeps the old value.
     */
    private float updatePercentX() {
        float centerX = framePoints[8];
        if (maxSize == 0)
            return 0;
        else
            percentX = centerX / maxSize -  canvasWidth / (2 * (float) maxSize);//计算的时候减去一个半个canvas的宽度
        //    percentX 扩展到只能在同一个方向(水平或垂直),依赖于最大的尺寸
        return percentX;
    }

    private float updatePercentY() {
        float centerY = framePoints[9];
        if (maxSize == 0)
            return 0;
        else
            percentY = centerY / maxSize - canvasHeight / (2 * (float) maxSize);
        return percentY;
    }


    @Override
    public StickerFocusHelper getStickeFocusHelper() {
        return focusHelper;
    }

    @Override
    public View getStickerView() {
        return this;
    }

    /**
     * 获取画笔的属性
     */
    private Paint getStrokePaint(float scale) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(0xffffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setStrokeWidth(1.0f / scale);
        return strokePaint;
    }

    /**
     * 绘制激活状态
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        if (focusHelper.isFocused() || moving) {
            float parentScale = getParentScale();
            double diagonal = Math.hypot(framePoints[2] - framePoints[0], framePoints[3] - framePoints[1]) + 2 * handleSize / parentScale;
            int distance = (int) Math.round(diagonal / 2.0);
            int state = canvas.save();
            canvas.translate(framePoints[8], framePoints[9]);
            canvas.rotate(getFixedRotate());
            canvas.translate(-distance, -distance);
            canvas.drawRoundRect(new RectF(0, 0, (float) diagonal, (float) diagonal), 8, 8, getStrokePaint(parentScale));
            if (focusHelper.isFocused()) {
                removerDrawable.setBounds((int) (-2 * handleSize / parentScale), (int) (-2 * handleSize / parentScale), (int) (2 * handleSize / parentScale), (int) (2 * handleSize / parentScale));
                removerDrawable.draw(canvas);
                draggerDrawable.setBounds((int) (diagonal - 2 * handleSize / parentScale), (int) (diagonal - 2 * handleSize / parentScale), (int) (2 * handleSize / parentScale + diagonal), (int) (diagonal + 2 * handleSize / parentScale));
                draggerDrawable.draw(canvas);
            }
            canvas.restoreToCount(state);
        }
    }

    /**
     * 更新图片旋转的角度
     */
    private float updateImageRotate() {
        PointF mLeftBottom = new PointF(((framePoints[2] + framePoints[6]) / 2), ((framePoints[3] + framePoints[7]) / 2));
        PointF mCenter = new PointF(framePoints[8], framePoints[9]);
        imageRotate = (float) ((Math.atan2(mLeftBottom.y - mCenter.y, mLeftBottom.x - mCenter.x) * 180) / Math.PI);
        return imageRotate;
    }

    /**
     * 获取图片的旋转角度
     */
    private float getImageRotate() {
        return imageRotate;
    }

    /**
     * 更新图片旋转角度后的固定角度
     */
    private float updateFixedRotate() {
        PointF mLeftBottom = new PointF(((framePoints[2] + framePoints[6]) / 2), ((framePoints[3] + framePoints[7]) / 2));
        PointF mCenter = new PointF(framePoints[8], framePoints[9]);
        fixedRotate = (float) ((Math.atan2(mLeftBottom.y - mCenter.y, mLeftBottom.x - mCenter.x) * 180) / Math.PI);
        return fixedRotate;
    }

    /**
     * 获取图片旋转角度后的固定角度
     */
    private float getFixedRotate() {
        return fixedRotate;
    }

    /**
     * 获取父容器view的与内容自适应后的的放缩比例
     */
    private float getParentScale() {
        if (getParent() instanceof ZoomRelativeLayout2) {
            return ((ZoomRelativeLayout2) getParent()).getCurrentScale();
        } else {
            return 1;
        }
    }

    /**
     * 获取翻转后的Bitmap
     */
    private Bitmap getFlipBitmap() {
        if (getDrawable() == null) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix_img = new Matrix();
        matrix_img.postScale(-1, 1, width / 2, height / 2);
        Bitmap bitmap_bak = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix_img, true);
        return bitmap_bak;
    }


    /**
     * Stores the saved offsets, rotation and scale, then rebuilds; if the view is not sized yet,
     * resetLayout returns early and setFrame applies these values later.
     */
    public void loadFromEntity(StickerEntity stickerEntity) {
        percentX = stickerEntity.getPosX();
        percentY = stickerEntity.getPosY();
        imageRotate = stickerEntity.getRotate();
        scale = stickerEntity.getScale();
        resetLayout(false);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getPathPackageName() {
        return pathPackageName;
    }

    public void setPathPackageName(String pathPackageName) {
        this.pathPackageName = pathPackageName;
    }

    /**
     * setImageDrawable rebuilds the placement from the stored fields, so the mirrored image keeps
     * its position, size and angle.
     */
    public void applyFlipBitmap() {
        Bitmap bitmap = getFlipBitmap();
        if (bitmap != null) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        setStickerAlpha(stickerAlpha);
    }

    /**
     * Returns the corners in the order top-left, bottom-left, top-right, bottom-right, each as a
     * fraction of the parent's content frame with y measured up from the bottom. Example: a frame
     * at left 0, top 0, 1000x500 and a top-left corner at (250,100) gives (0.25, 0.8). Outside a
     * ZoomRelativeLayout2 the corners are divided by the drawable size with no flip.
     */
    public float[] getStickerRatioFrame() {
        float[] frame = new float[8];
        if (getParent() instanceof ZoomRelativeLayout2) {
            RectF frame1 = ((ZoomRelativeLayout2) getParent()).getContentFrame();
            frame[0] = (framePoints[0] - frame1.left) / frame1.width();
            frame[1] = 1 - (framePoints[1] - frame1.top) / frame1.height();
            frame[2] = (framePoints[4] - frame1.left) / frame1.width();
            frame[3] = 1 - (framePoints[5] - frame1.top) / frame1.height();
            frame[4] = (framePoints[2] - frame1.left) / frame1.width();
            frame[5] = 1 - (framePoints[3] - frame1.top) / frame1.height();
            frame[6] = (framePoints[6] - frame1.left) / frame1.width();
            frame[7] = 1 - (framePoints[7] - frame1.top) / frame1.height();
        } else {
            frame[0] = framePoints[0] / (srcPoints[6] - srcPoints[0]);
            frame[1] = framePoints[1] / (srcPoints[7] - srcPoints[1]);
            frame[2] = framePoints[2] / (srcPoints[6] - srcPoints[0]);
            frame[3] = framePoints[3] / (srcPoints[7] - srcPoints[1]);
            frame[4] = framePoints[4] / (srcPoints[6] - srcPoints[0]);
            frame[5] = framePoints[5] / (srcPoints[7] - srcPoints[1]);
            frame[6] = framePoints[6] / (srcPoints[6] - srcPoints[0]);
            frame[7] = framePoints[7] / (srcPoints[7] - srcPoints[1]);
        }
        return frame;
    }

    public Bitmap getImageBitmap() {
        if (getDrawable() == null)
            return null;
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }

    public int getFilterColor() {
        return filterColor;
    }

    /**
     * The colour is always stored, but is applied as a colour filter only when needBlack is set.
     */
    public void setStickerColor(@ColorInt int color) {
        filterColor = color;
        if (needBlack()) {
            setColorFilter(filterColor);
        }
        setStickerAlpha(stickerAlpha);
    }

    public float getStickerAlpha() {
        return stickerAlpha;
    }

    /**
     * Maps 0..1 onto the drawable's 0..255 alpha, truncating: 0.5 becomes 127.
     */
    public void setStickerAlpha(@FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        stickerAlpha = alpha;
        if (getDrawable() != null)
            getDrawable().setAlpha((int) (255f * alpha));
    }

    public void setNeedBlack(boolean NeedBlack) {
        this.needBlack = NeedBlack;
    }

    public boolean needBlack() {
        return this.needBlack;
    }

    /**
     * Snapshots the current colour so it can be read back later with getPreColor; savePreAlpha
     * does the same for alpha.
     */
    public void savePreColor() {
        preColor = filterColor;
    }

    public int getPreColor() {
        return preColor;
    }

    public void savePreAlpha() {
        preAlpha = stickerAlpha;
    }

    public Float getPreAlpha() {
        return preAlpha;
    }
}
