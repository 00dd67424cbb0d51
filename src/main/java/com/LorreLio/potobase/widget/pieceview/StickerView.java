/*
 * Shows one sticker bitmap in an ImageView whose image matrix is rebuilt from a fit-to-view
 * content matrix followed by the user's accumulated drag, pinch and rotate transform. Placement is
 * also kept as scale, rotation and center offset, so layout changes and saved entities can rebuild
 * it. Touches are sorted by hitTestHandle into the remover handle, the scale-rotate handle or the
 * sticker body and routed to drag, pinch or click handling; every drag and pinch step ends in
 * applyMatrix, which maps the corner-and-center array and snaps the shown angle to a right angle
 * within two degrees. Focus is delegated to a StickerFocusHelper that is registered on the
 * EventBus only while the view is attached, and onDraw paints the frame while focused or touched
 * and the handles only while focused.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;

/**
 * 贴纸控件
 */

@SuppressLint("AppCompatCustomView")
public class StickerView extends ImageView implements StickerHandler {

    // static
    private static boolean locked = false;

    // animation
    private ValueAnimator alphaAnimator;
    // 辅助显示
    private boolean attached;
    /**
     * True while a focus request waits for the view to be attached; the constructors start it as
     * true, so a new sticker takes focus on its first attach unless setNeedAct(false) runs first.
     */
    private boolean pendingAct;
    private Paint borderPaint;
    /**
     * Base handle size in pixels (10dp); the drawn handles are four times this wide and the touch
     * radius around each handle corner is three times it.
     */
    private final int handleSize;
    private final float borderWidth;
    private Drawable removerDrawable;
    private Drawable draggerDrawable;
    public int stickerId;

    // sticker
    private Bitmap bitmap;
    /**
     * contentMatrix followed by transformMatrix; the unsnapped matrix used for hit testing and as
     * the source of the shown matrix.
     */
    private final Matrix baseMatrix;
    /**
     * Fits the drawable into the view; only updateBounds sets it.
     */
    private final Matrix contentMatrix;
    /**
     * Running product of every pinch ratio; updateBounds reapplies it around the sticker center
     * and toEntity saves it.
     */
    private float scale;
    /**
     * Accumulates each incremental drag and pinch step passed to applyMatrix; updateBounds resets
     * it and rebuilds it from scale, rotation and offset.
     */
    private final Matrix transformMatrix;
    private final Matrix translateMatrix;
    /**
     * Holds one incremental rotate-and-scale step of a pinch; it is reset at each pinch start and
     * end.
     */
    private final Matrix scaleRotateMatrix;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Larger of the padded canvas width and height, the unit in which percentX and percentY are
     * stored; when it is zero those updates return early.
     */
    private int maxSize;
    public float stickerAlpha;
    public int filterColor;

    // animation
    private Matrix animMatrix;
    /**
     * True while the entry scale animation runs; onTouchEvent hands every event to ImageView
     * during that time.
     */
    private boolean animating;

    // touch
    private Matrix inverseMatrix;
    /**
     * Position of the pointer at ACTION_DOWN, compared with later positions to decide whether the
     * gesture is still a tap.
     */
    private float[] touchOffset;
    /**
     * Set on touches of the remover or the body and cleared once the pointer strays past the tap
     * tolerance or a second pointer moves; performClick and performLongClick act only while it is
     * true.
     */
    private boolean tapCandidate;
    private int[] location;
    /**
     * Raw coordinates of the last accepted tap, tested by focusStickerAt against every sticker in
     * the parent.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Angle in degrees of the previous pinch vector, so each move rotates by the difference only.
     */
    private float rotationAngle;
    /**
     * Pointer indices of the body drag and of the second pinch finger; -1 marks no pointer.
     */
    private int firstPointer;
    private int secondPointer;
    /**
     * Set when the gesture began on the remover handle; performClick reads it as a request to
     * remove this view, and moves ignore it.
     */
    private boolean dragging;
    /**
     * Set when the gesture began on the scale-rotate handle; moves then pinch around the sticker
     * center with one finger.
     */
    private boolean scaling;
    private int pointerIndex;
    /**
     * anchorPoint and currentPoint are the previous positions of the two pinch points, and
     * centerPoint is the fixed pivot for rotation and scaling.
     */
    private PointF anchorPoint;
    private PointF centerPoint;
    private PointF currentPoint;
    // mapped points
    private final Matrix rotateMatrix;
    /**
     * Ten floats in drawable coordinates: top-left, top-right, bottom-left and bottom-right
     * corners as x,y pairs, then the center.
     */
    private float[] boundsPoints;
    private float[] mappedPoints;
    /**
     * boundsPoints mapped through the shown matrix, the snapped one when a snap applies; indices 8
     * and 9 hold the center in view coordinates, used as pivot for the animation, the handles and
     * the offsets.
     */
    private float[] mappedCorners;
    private RectF contentRect;
    /**
     * imageRotate is measured before the snap and reapplied by updateBounds; fixedRotate is
     * measured after it and used for the frame, the handles and the saved entity.
     */
    private float imageRotate;
    private float fixedRotate;
    /**
     * Offset of the sticker center from the canvas center divided by maxSize, so it survives view
     * size changes.
     */
    private float percentX;
    private float percentY;

    /**
     * Shows the frame while a finger is on the body even if the sticker is not focused.
     */
    private boolean touchFocus;
    // 附属于视图
    private boolean frameChanged;
    private int pos;
    private Matrix handleMatrix;
    private Matrix handleInverseMatrix;
    private int preColor;
    private float preAlpha;
    private final float initialScale = 1;
    public String path;
    public String pathPackageName;
    private boolean needBlack;
    private boolean flipped;
    private StickerFocusHelper focusHelper;
    private final String tag = "StickerView";

    public StickerView(Context context) {
        super(context);
        baseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        boundsPoints = new float[10];
        mappedPoints = new float[10];
        contentMatrix = new Matrix();
        mappedCorners = new float[10];
        transformMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleRotateMatrix = new Matrix();
        animMatrix = new Matrix();
        touchOffset = new float[2];
        inverseMatrix = new Matrix();
        handleMatrix = new Matrix();
        handleInverseMatrix = new Matrix();
        location = new int[2];
        contentRect = new RectF();
        pendingAct = true;
        pos = -1;
        preAlpha = 1;
        handleSize = DensityUtils.dpToPx(10.0F);
        borderWidth = DensityUtils.dpToPx(4.0F);
        initView();
    }

    /**
     * Lets StickerHandler callers request a redraw through the interface.
     */
    @Override
    public void invalidateSticker() {
        invalidate();
    }

    public void setNeedAct(boolean needAct) {
        pendingAct = needAct;
    }

    /**
     * Registers the focus helper for bus events and carries out any focus request deferred by
     * requestAct or by construction.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(focusHelper);
        attached = true;
        if (pendingAct) {
            focusHelper.focus();
            pendingAct = false;
        }
    }

    /**
     * Focuses now if attached; otherwise stores the request for onAttachedToWindow, so calling it
     * before the view is added still works.
     */
    public void requestAct() {
        if (attached) {
            focusHelper.focus();
            pendingAct = false;
        } else {
            pendingAct = true;
        }
    }

    /**
     * Unregisters before the view leaves the window, balancing the registration in
     * onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        EventBus.getInstance().unregister(focusHelper);
        super.onDetachedFromWindow();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        boundsPoints = new float[10];
        mappedPoints = new float[10];
        contentMatrix = new Matrix();
        mappedCorners = new float[10];
        transformMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleRotateMatrix = new Matrix();
        animMatrix = new Matrix();
        touchOffset = new float[2];
        inverseMatrix = new Matrix();
        handleMatrix = new Matrix();
        handleInverseMatrix = new Matrix();
        location = new int[2];
        contentRect = new RectF();
        pendingAct = true;
        pos = -1;
        preAlpha = 1;
        handleSize = DensityUtils.dpToPx(10.0F);
        borderWidth = DensityUtils.dpToPx(4.0F);
        initView();
    }

    public StickerView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        boundsPoints = new float[10];
        mappedPoints = new float[10];
        contentMatrix = new Matrix();
        mappedCorners = new float[10];
        transformMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleRotateMatrix = new Matrix();
        animMatrix = new Matrix();
        touchOffset = new float[2];
        inverseMatrix = new Matrix();
        handleMatrix = new Matrix();
        handleInverseMatrix = new Matrix();
        location = new int[2];
        contentRect = new RectF();
        pendingAct = true;
        pos = -1;
        preAlpha = 1;
        handleSize = DensityUtils.dpToPx(10.0F);
        borderWidth = DensityUtils.dpToPx(4.0F);
        initView();
    }

    /**
     * Same setup as the other constructors, for the four-argument ImageView constructor that needs
     * API 21.
     */
    @TargetApi(21)
    public StickerView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        baseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        boundsPoints = new float[10];
        mappedPoints = new float[10];
        contentMatrix = new Matrix();
        mappedCorners = new float[10];
        transformMatrix = new Matrix();
        translateMatrix = new Matrix();
        scaleRotateMatrix = new Matrix();
        animMatrix = new Matrix();
        touchOffset = new float[2];
        inverseMatrix = new Matrix();
        handleMatrix = new Matrix();
        handleInverseMatrix = new Matrix();
        location = new int[2];
        contentRect = new RectF();
        pendingAct = true;
        pos = -1;
        preAlpha = 1;
        handleSize = DensityUtils.dpToPx(10.0F);
        borderWidth = DensityUtils.dpToPx(4.0F);
        initView();
    }

    private void initView() {
        removerDrawable = getContext().getResources().getDrawable(R.drawable.ic_textsticker_remover);
        // These initial bounds put the remover centered on its origin and the dragger extending
        // from it; onDraw replaces both with zoom-corrected bounds before drawing.
        if (removerDrawable != null) {
            removerDrawable.setBounds(-handleSize * 2, -handleSize * 2,
                    handleSize * 2, handleSize * 2);
        }
        draggerDrawable = getContext().getResources().getDrawable(R.drawable.ic_textsticker_dragger);
        if (draggerDrawable != null) {
            draggerDrawable.setBounds(0, 0, handleSize * 4, handleSize * 4);
        }
        focusHelper = new StickerFocusHelper(this);
        // MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix, which
        // every placement path here depends on.
        setScaleType(ScaleType.MATRIX);
        scale = 1;
        canvasHeight = 0;
        canvasWidth = 0;
        maxSize = 0;
        mappedCorners = new float[10];
        // Despite its name this animator drives scale: it runs 0.5 to 1 over a second with
        // deceleration, and each frame shows rotateMatrix scaled about the current center, ending
        // on the real placement at 1.
        alphaAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleValue = (float) animation.getAnimatedValue();
                // rotateMatrix always holds the matrix last shown by applyMatrix, snapped or not,
                // so the animation works from the current placement.
                animMatrix.set(rotateMatrix);
                animMatrix.postScale(scaleValue, scaleValue, mappedCorners[8], mappedCorners[9]);
                setImageMatrix(animMatrix);
            }
        });
        // Keeps the animating flag in step, so touches go straight to ImageView during the
        // animation and startAnimation refuses to restart it.
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animating = false;
        touchFocus = false;
        dragging = false;
        scaling = false;
        frameChanged = false;
        needBlack = false;
        flipped = false;
        borderPaint = null;
        filterColor = 0;
        stickerAlpha = 1;
        // Clickable so ImageView's touch handling raises performClick on a tap.
        setClickable(true);
        // Consumes long presses so they trigger nothing further; performLongClick still gates them
        // on the tap state.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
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

    private void startAnimation() {
        // Does nothing while an animation is running, so repeated reloads do not restart it.
        if (!animating)
            alphaAnimator.start();
    }

    /**
     * Sets the class-wide lock: while true, applyMatrix on any sticker still moves the image but
     * leaves imageRotate, fixedRotate, percentX and percentY unchanged.
     */
    public static void setLOCK(boolean isLocked) {
        StickerView.locked = isLocked;
    }

    private void applyMatrix(Matrix matrix) {
        // Post-concatenates an optional incremental step, then rebuilds the shown matrix from
        // contentMatrix and transformMatrix; every drag, pinch and bounds update passes through
        // here.
        if (matrix != null) {
            transformMatrix.postConcat(matrix);
        }
        // 结合内容矩阵
        baseMatrix.set(contentMatrix);
        baseMatrix.postConcat(transformMatrix);
        // Cloning boundsPoints each time maps from the untransformed corners, so rounding errors
        // do not build up.
        mappedCorners = boundsPoints.clone();
        canvasHeight = this.getCanvasHeight();
        canvasWidth = this.getCanvasWidth();
        maxSize = Math.max(canvasWidth, canvasHeight);
        baseMatrix.mapPoints(mappedCorners);
        // imageRotate comes from the unsnapped corners, so a snap never feeds back into the stored
        // angle.
        if (!locked)
            updateImageRotate();
        float rotation = getImageRotate();
        // Java's remainder keeps the sign, so diff lies in (-90, 90) and its sign tells the
        // direction of rotation.
        float diff = rotation % 90;
        boolean countClock = diff > 0;
        diff = Math.abs(diff);
        rotateMatrix.set(baseMatrix);
        // Snap only within two degrees of a multiple of 90. Example: 1.5 gives diff -1.5 and the
        // shown angle becomes 0; 89 gives diff 1 and it becomes 90; -89 gives diff -1 and it
        // becomes -90. The snap turns about the mapped center and changes only the shown matrix,
        // not baseMatrix.
        if (diff < 2 || diff > 88) {
            if (diff < 2) {
                diff = countClock ? diff : 0 - diff;
                diff = 0 - diff;
            } else if (diff > 88) {
                diff = 90 - diff;
                diff = countClock ? diff : 0 - diff;
            }
            rotateMatrix.postRotate(diff, mappedCorners[8], mappedCorners[9]);
            // Corners are remapped through the snapped matrix so the frame, handles and offsets
            // follow what is shown.
            mappedCorners = boundsPoints.clone();
            rotateMatrix.mapPoints(mappedCorners);
            setImageMatrix(rotateMatrix);
        } else
            setImageMatrix(baseMatrix);
        invalidate();

        // fixedRotate and the percentages are read from the snapped corners, so they run after the
        // snap and the remap.
        if (!locked) {
            updateFixedRotate();
            updatePercentX();
            updatePercentY();
        }
    }
    // touch methods

    @Override
    public boolean containsPoint(float x, float y) {
        return containsPoint2(x, y);
    }

    /**
     * 找到触摸的控制杆
     *
     * @param x 触摸点x坐标
     * @param y 触摸点y坐标
     * @return 触控对象
     */
    public int hitTestHandle(float x, float y) {
        // Returns 0 for the remover handle, 1 for the scale-rotate handle, 2 for the body, or -1
        // for a miss; a focused sticker returns 2 even for a miss, so it keeps every touch.
        int handler = -1;
        boolean drawHelper = false;
        if (focusHelper.isFocused()) {
            drawHelper = true;
        }
        if (focusHelper.isFocused()) {
            // The frame is a square whose side is the mapped top edge length plus twice
            // handleSize, drawn around the center; onDraw uses the same geometry, so hit areas
            // match the drawn handles.
            double size = Math.hypot(mappedCorners[2] - mappedCorners[0],
                    mappedCorners[3] - mappedCorners[1]) + 2 * handleSize;
            int http = (int) Math.round(size / 2);
            float[] p1 = {0, 0};
            float[] p2 = {(float) size, (float) size};
            // 删除与旋转的点映射
            handleMatrix.setTranslate(-mappedCorners[8], -mappedCorners[9]);
            handleMatrix.postRotate(-getFixedRotate());
            handleMatrix.postTranslate(http, http);
            handleMatrix.invert(handleInverseMatrix);
            handleInverseMatrix.mapPoints(p1);
            handleInverseMatrix.mapPoints(p2);
            // Each handle accepts touches within three times handleSize of its corner; the remover
            // is tested first, so it wins where both areas overlap.
            double p1Distance = Math.hypot(x - location[0] - p1[0], y - location[1] - p1[1]);
            if (p1Distance <= handleSize * 3) {
                handler = 0;
                return handler;
            }
            double p2Distance = Math.hypot(x - location[0] - p2[0], y - location[1] - p2[1]);
            if (p2Distance <= handleSize * 3) {
                handler = 1;
                return handler;
            }
        }
        // Body test: the touch is mapped back into drawable coordinates through the inverse of the
        // unsnapped baseMatrix and checked against the drawable rectangle, edges excluded.
        float[] point = {x - location[0], y - location[1]};
        // 设置逆矩阵
        inverseMatrix.set(null);
        baseMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        if (boundsPoints[0] < point[0] && boundsPoints[6] > point[0]
                && boundsPoints[1] < point[1] && boundsPoints[7] > point[1]) {
            handler = 2;
            return handler;
        }
        if (drawHelper)
            return 2;
        return handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        // Events go straight to ImageView while the entry animation runs or when no drawable is
        // set, so no transform happens then.
        if (animating || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // ImageView's handling runs first on every event so its click and long-press detection
        // still fires.
        handle = super.onTouchEvent(event);
        int actionCode = event.getActionMasked();
        boolean singleTouch = event.getPointerCount() == 1;
        boolean doubleTouch = event.getPointerCount() == 2;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                if (!singleTouch)
                    break;
                dragging = false;
                scaling = false;
                // 0 is the remover, 1 the scale-rotate handle and 2 the body; each case records
                // the down point for the tap test.
                switch (hitTestHandle(event.getX(), event.getY())) {
                    case 0:
                        dragging = true;
                        tapCandidate = true;
                        touchOffset[0] = event.getX() - location[0];
                        touchOffset[1] = event.getY() - location[1];
                        break;
                    case 1:
                        scaling = true;
                        tapCandidate = false;
                        touchOffset[0] = event.getX() - location[0];
                        touchOffset[1] = event.getY() - location[1];
                        // One-finger pinch: the sticker center serves as the fixed first point,
                        // and the starting angle is that of the vector from the center to the
                        // finger.
                        centerPoint = new PointF(mappedCorners[8],
                                mappedCorners[9]);
                        anchorPoint = centerPoint;
                        currentPoint = new PointF(event.getX() - location[0], event.getY() - location[1]);
                        pointerIndex = event.getActionIndex();
                        scaleRotateMatrix.set(null);
                        rotationAngle = (float) (180 * Math.atan2(currentPoint.y - centerPoint.y, currentPoint.x - centerPoint.x) / Math.PI);
                        break;
                    case 2:
                        tapCandidate = true;
                        touchOffset[0] = event.getX() - location[0];
                        touchOffset[1] = event.getY() - location[1];
                        // touchFocus draws the frame during the drag even on an unfocused sticker.
                        startDrag(event.getActionIndex(), new PointF(event.getX() - location[0], event.getY() - location[1]));
                        touchFocus = true;
                        break;
                    default:
                        // A miss returns false from ACTION_DOWN, so this view receives no further
                        // events of the gesture and the touch can reach views below.
                        return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (singleTouch) {
                    if (tapCandidate) {
                        // Moving more than 5 pixels on either axis from the down point ends the
                        // tap; the up check allows 15.
                        if (Math.abs(event.getX() - location[0] - touchOffset[0]) > 5
                                || Math.abs(event.getY() - location[1] - touchOffset[1]) > 5)
                            tapCandidate = false;
                    }
                    // On the remover handle moves do nothing; on the scale-rotate handle they
                    // pinch around the center; otherwise the body follows the finger.
                    if (scaling || dragging) {
                        if (scaling) {
                            pinch(null, new PointF(event.getX() - location[0], event.getY() - location[1]));
                        }
                    } else {
                        drag(new PointF(event.getX() - location[0], event.getY() - location[1]));
                    }
                } else {
                    // A second moving pointer always cancels the tap and, for a body gesture,
                    // pinches with the two indices stored by startPinch.
                    tapCandidate = false;
                    if (scaling || dragging) {
                        if (scaling) {
                            pinch(null, new PointF(event.getX() - location[0], event.getY() - location[1]));
                        }
                    } else {
                        pinch(new PointF(event.getX(firstPointer), event.getY(firstPointer)),
                                new PointF(event.getX(secondPointer), event.getY(secondPointer)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (singleTouch) {
                    if (tapCandidate) {
                        if (Math.abs(event.getX() - location[0] - touchOffset[0]) > 15
                                || Math.abs(event.getY() - location[1] - touchOffset[1]) > 15)
                            tapCandidate = false;
                        else {
                            // Raw coordinates are kept for focusStickerAt, which performClick
                            // calls after this up.
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                        }
                    }
                    if (scaling || dragging) {
                        if (scaling) {
                            pinch(null, new PointF(event.getX() - location[0], event.getY() - location[1]));
                            rotationAngle = 0;
                            scaleRotateMatrix.set(null);
                        }
                    } else {
                        // endDrag applies the last move and clears the anchor so the next drag
                        // starts fresh.
                        endDrag(new PointF(event.getX() - location[0], event.getY() - location[1]));
                    }
                    touchFocus = false;
                    // Returns ImageView's result for the final up instead of true.
                    return handle;
                }
                // an up with two pointers is handled like a pointer up
            case MotionEvent.ACTION_POINTER_UP:
                if (doubleTouch) {
                    if (scaling || dragging) {
                        // Lifting the pointer that started on the scale-rotate handle returns
                        // false; lifting either finger of a body pinch ends the pinch and
                        // continues dragging with the remaining pointer.
                        if (scaling && event.getActionIndex() == pointerIndex) {
                            return false;
                        }
                    } else {
                        int newindex = (event.getActionIndex() == firstPointer ? secondPointer : firstPointer);
                        endPinch(new PointF(event.getX(firstPointer), event.getY(firstPointer)),
                                new PointF(event.getX(secondPointer), event.getY(secondPointer)));
                        startDrag(newindex, new PointF(event.getX(newindex), event.getY(newindex)));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (doubleTouch) {
                    if (!scaling && !dragging) {
                        // A second finger on a body drag ends the drag and starts a two-finger
                        // pinch from the dragging pointer and the new one.
                        int orginal = endDrag(new PointF(event.getX(firstPointer), event.getY(firstPointer)));
                        startPinch(orginal, event.getActionIndex(),
                                new PointF(event.getX(orginal), event.getY(orginal)),
                                new PointF(event.getX(event.getActionIndex()),
                                        event.getY(event.getActionIndex())));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean focusStickerAt() {
        // Searches the parent's children from the last, which is drawn on top, to the first, and
        // focuses the first StickerHandler whose containsPoint accepts the last tap; this view is
        // included in the search. Returns false when none matches or the parent is not a
        // ViewGroup.
        if (getParent() == null || !(getParent() instanceof ViewGroup)) {
            return false;
        }
        for (int i = ((ViewGroup) getParent()).getChildCount() - 1; i >= 0; i--) {
            if (((ViewGroup) getParent()).getChildAt(i) instanceof StickerHandler) {
                StickerHandler handler = (StickerHandler) (((ViewGroup) getParent()).getChildAt(i));
                if (handler.containsPoint(lastTouchX, lastTouchY)) {
                    handler.getStickeFocusHelper().focus();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        boolean handler = false;
        // Acts only on a tap or when no drawable is set. A tap begun on the remover removes this
        // view, clears the shared focused sticker and posts ValueHolder(2); a tap on a focused
        // sticker moves focus to a sticker under the tap or else clears focus; a tap on an
        // unfocused sticker focuses it.
        if (tapCandidate || getDrawable() == null) {
            if (dragging) {
                ((ViewGroup) getParent()).removeView(this);
                StickerFocusHelper.focusedSticker = null;
                EventBus.getInstance().post(new ValueHolder(2));
                handler = true;
            } else if (focusHelper.isFocused()) {
                if (!focusStickerAt()) {
                    StickerFocusHelper.clearFocus();
                    handler = super.performClick();
                }
            } else {
                focusHelper.focus();
                handler = super.performClick();
            }

        }
        return handler;
    }

    @Override
    public boolean performLongClick() {
        // Long presses count only while the pointer has stayed within the tap tolerance.
        if (!tapCandidate)
            return false;
        return super.performLongClick();
    }

    public void startDrag(int index, PointF anchor) {
        // Records the pointer and the point the next move is measured from, and clears the
        // translation step.
        firstPointer = index;
        anchorPoint = anchor;
        translateMatrix.set(null);
    }

    /***
     * 设置滑动的位置
     */
    private void dragTo(PointF position) {
        if (position != null && anchorPoint != null) {
            // Only the change since the last position is applied, because transformMatrix
            // accumulates. Example: anchor (100, 100) and position (110, 95) translate by (10,
            // -5), and (110, 95) becomes the new anchor.
            float dx = position.x - anchorPoint.x;
            float dy = position.y - anchorPoint.y;
            translateMatrix.setTranslate(dx, dy);
            applyMatrix(translateMatrix);
            anchorPoint = position;
        }
    }

    /**
     * 传递移动的参数到 dragTo 方法
     */
    public void drag(PointF position) {
        dragTo(position);
    }

    /**
     * 结束滑动动作
     */
    public int endDrag(PointF position) {
        // Returns the pointer index that was dragging, which ACTION_POINTER_DOWN passes to
        // startPinch as the first finger.
        int index = firstPointer;
        dragTo(position);
        firstPointer = -1;
        anchorPoint = null;
        translateMatrix.set(null);
        return index;
    }

    /***
     * 开始缩放
     */
    public void startPinch(int first, int second, PointF firHandler, PointF secHandler) {
        secondPointer = second;
        firstPointer = first;
        anchorPoint = firHandler;
        currentPoint = secHandler;
        // The pivot is the midpoint of the two fingers less the left and top padding and stays
        // fixed for the whole pinch; the starting angle is that of the vector from the first
        // finger to the second.
        centerPoint = new PointF((firHandler.x + secHandler.x) / 2 - getPaddingLeft(),
                (firHandler.y + secHandler.y) / 2 - getPaddingTop());
        scaleRotateMatrix.set(null);
        rotationAngle = (float) (180 * Math.atan2(secHandler.y - firHandler.y, secHandler.x - firHandler.x) / Math.PI);
    }

    /***
     * 缩放到
     */
    private void pinchTo(PointF firPointer, PointF secPointer) {
        // A null first point means the one-finger pinch from the scale-rotate handle, which pivots
        // on the center.
        if (firPointer == null)
            firPointer = centerPoint;
        float nextRotate = (float) (180 * Math.atan2(secPointer.y - firPointer.y,
                secPointer.x - firPointer.x) / Math.PI);
        // Rotation and scale are applied as deltas from the previous pair of points. Example:
        // fingers 100 pixels apart that turn from 0 to 30 degrees and spread to 150 apart rotate
        // by 30 and scale by 1.5 about the pivot, and scale grows from 1 to 1.5.
        float angle = nextRotate - rotationAngle;
        scaleRotateMatrix.setRotate(angle, centerPoint.x, centerPoint.y);
        rotationAngle = nextRotate;
        float ratio = (float) Math.hypot(secPointer.y - firPointer.y, secPointer.x - firPointer.x)
                / (float) Math.hypot(currentPoint.y - anchorPoint.y, currentPoint.x - anchorPoint.x);
        scaleRotateMatrix.postScale(ratio, ratio, centerPoint.x, centerPoint.y);
        scale = ratio * scale;
        applyMatrix(scaleRotateMatrix);
        // The current pair becomes the reference for the next move.
        anchorPoint = firPointer;
        currentPoint = secPointer;

    }

    public void pinch(PointF firPointer, PointF secPointer) {
        pinchTo(firPointer, secPointer);
    }

    public void endPinch(PointF firPointer, PointF secPointer) {
        // Applies the final pair, then clears the second pointer and the angle so the next pinch
        // starts from its own first pair.
        pinchTo(firPointer, secPointer);
        secondPointer = -1;
        currentPoint = null;
        rotationAngle = 0;
        scaleRotateMatrix.set(null);
    }

    // lifecycle

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Any change of the layout frame recomputes bounds, rebuilding placement from the saved
        // scale, rotation and offsets.
        frameChanged = super.setFrame(l, t, r, b);
        refreshIfChanged();
        return frameChanged;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // The drawable must be a BitmapDrawable, since it is cast. Bounds are recomputed only once
        // the view has a non-zero size; before that, setFrame does it.
        if (drawable != null)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (getWidth() * getHeight() != 0)
            updateBounds(false);
        invalidate();
    }

    // bounds computation

    private int getCanvasHeight() {
        // Size inside the padding, clamped at 0 so a view smaller than its padding yields no
        // negative size.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            height = 0;
        }
        return height;
    }

    private int getCanvasWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = 0;
        }
        return width;
    }

    private float getLocalSize() {
        // The target box for fitting the sticker: a square with one third of the view's larger
        // side.
        return Math.max(this.getWidth(), this.getHeight()) / 3f;
    }

    private void refreshIfChanged() {
        if (!frameChanged) {
            return;
        }
        updateBounds(false);
    }

    public void reload() {
        // Rebuilds placement from the saved state and plays the entry scale animation.
        updateBounds(true);
    }

    private void updateBounds(boolean anim) {
        // Needs a drawable, non-zero intrinsic width and height and a non-zero view size;
        // otherwise it returns with nothing changed.
        Drawable mDrawable = getDrawable();
        if (mDrawable == null)
            return;

        int contentWidth = mDrawable.getIntrinsicWidth();
        int contentHeight = mDrawable.getIntrinsicHeight();
        if (contentWidth * contentHeight == 0) {
            return;
        }
        float boundsWidth = getLocalSize();
        float boundsHeight = getLocalSize();
        int maxLength = Math.max(getWidth(), getHeight());
        if (maxLength == 0) {
            return;
        }
        // Before the first applyMatrix, maxSize falls back to the view's larger side; applyMatrix
        // later replaces it with the padded canvas measure.
        if (maxSize == 0) {
            maxSize = maxLength;
        }
        // noContent is true only when the drawable's intrinsic size already equals the target box,
        // in which case it is drawn unscaled.
        boolean noContent = !((contentWidth >= 0 && boundsWidth != contentWidth)
                || (contentHeight >= 0 && boundsHeight != contentHeight));
        if (contentWidth > 0 && contentHeight > 0) {
            mDrawable.setBounds(0, 0, contentWidth, contentHeight);

            if (noContent) {
                contentMatrix.set(null);
            } else {
                float scaling = 1F;
                // The shorter side of the drawable is scaled to the box side and the image
                // centered in the view, so the longer side may exceed the box. Example: a 900 by
                // 600 view gives a 300 box; a 600 by 200 drawable scales by 1.5 to 900 by 300 and
                // is offset by (0, 150).
                if (contentWidth * boundsHeight > contentHeight * boundsWidth) {
                    scaling = boundsHeight / contentHeight;
                } else {
                    scaling = boundsWidth / contentWidth;
                }
                float offsetX = (getWidth() - contentWidth * scaling) * 0.5F;
                float offsetY = (getHeight() - contentHeight * scaling) * 0.5F;
                contentMatrix.setScale(scaling, scaling);
                contentMatrix.postTranslate(offsetX, offsetY);
            }
        } else {
            // Reached when the intrinsic width and height are both negative: the drawable gets the
            // box size and the corner array collapses to zeros.
            mDrawable.setBounds(0, 0, Math.round(boundsWidth), Math.round(boundsHeight));
            contentMatrix.set(null);
            contentHeight = 0;
            contentWidth = 0;
        }
        mDrawable.getBounds();
        // transformMatrix is rebuilt from scratch: saved scale, then saved rotation about the
        // fitted center, then the saved offsets times the view's larger side.
        transformMatrix.set(null);

        boundsPoints[0] = boundsPoints[1] = 0;
        boundsPoints[2] = boundsPoints[0] + contentWidth;
        boundsPoints[3] = boundsPoints[1];
        boundsPoints[4] = boundsPoints[0];
        boundsPoints[5] = boundsPoints[1] + contentHeight;
        boundsPoints[6] = boundsPoints[0] + contentWidth;
        boundsPoints[7] = boundsPoints[1] + contentHeight;
        boundsPoints[8] = contentWidth / 2f + boundsPoints[0];
        boundsPoints[9] = contentHeight / 2f + boundsPoints[1];
        mappedPoints = boundsPoints.clone();
        contentMatrix.mapPoints(mappedPoints);
        transformMatrix.postScale(scale, scale, mappedPoints[8], mappedPoints[9]);

        transformMatrix.postRotate(getImageRotate(), mappedPoints[8], mappedPoints[9]);
        // Since the fitted content is centered in the view, this translation places the center at
        // the saved offset from the middle, scaled by the view's larger side.
        transformMatrix.postTranslate(getPercentX() * maxLength, getPercentY() * maxLength);
        applyMatrix(null);

        // Only reload asks for the animation.
        if (anim) {
            startAnimation();
        }
    }

    private float getPercentX() {
        return percentX;
    }

    private float getPercentY() {
        return percentY;
    }

    private float updatePercentX() {
        // Offset of the mapped center from the canvas middle in units of maxSize. Example: canvas
        // width 1000, maxSize 1000 and center x 700 give (700 - 500) / 1000 = 0.2; a zero maxSize
        // leaves percentX unchanged.
        float center = mappedCorners[8];
        if (maxSize == 0)
            return 0f;
        percentX = (center / maxSize - canvasWidth / (2f * maxSize));
        return percentX;
    }

    private float updatePercentY() {
        // Same measure on the vertical axis, using canvasHeight and the center y.
        float center = mappedCorners[9];
        if (maxSize == 0)
            return 0f;
        percentY = (center / maxSize - canvasHeight / (2f * maxSize));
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

    // draw methods

    private Paint getBorderPaint(float scale) {
        // The paint is created once; its stroke width is reset on each call to 1 divided by the
        // parent's zoom, so the border keeps its on-screen width, for example 0.5 at a zoom of 2.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setStrokeWidth(1 / scale);
        return borderPaint;
    }

    public void setFlip(boolean isFlip) {
        // Reloads placement and records the flag only; the bitmap itself is mirrored by flip, not
        // here.
        reload();
        this.flipped = isFlip;
        requestLayout();
        invalidate();
    }

    public void setTouchFocus(boolean foucs) {
        touchFocus = foucs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame appears when focused or touched; the two handles only when focused.
        if (getDrawable() == null || !(focusHelper.isFocused() || touchFocus))
            return;

        float handleScalar = getParentScale();

        Paint paint = getBorderPaint(handleScalar);
        double size = Math.hypot(mappedCorners[2] - mappedCorners[0],
                mappedCorners[3] - mappedCorners[1]) + 2 * handleSize;
        int http = (int) Math.round(size / 2);
        int count = canvas.save();
        // The canvas is moved to the mapped center, turned by the snapped angle and shifted back
        // by half the frame side, so the frame is drawn from (0,0) to (size,size), matching
        // hitTestHandle.
        canvas.translate(mappedCorners[8], mappedCorners[9]);
        canvas.rotate(getFixedRotate());
        canvas.translate(-http, -http);
        canvas.drawRoundRect(new RectF(0, 0, (float) size, (float) size), 8f, 8f, paint);
        if (focusHelper.isFocused()) {
            // Handle bounds are divided by the parent's zoom so they keep the same on-screen size;
            // the remover is centered on the frame's top-left corner and the dragger on the
            // bottom-right.
            removerDrawable.setBounds((int) (-handleSize * 2 / handleScalar),
                    (int) (-handleSize * 2 / handleScalar),
                    (int) (handleSize * 2 / handleScalar),
                    (int) (handleSize * 2 / handleScalar));
            removerDrawable.draw(canvas);
            draggerDrawable.setBounds((int) (size - handleSize * 2 / handleScalar),
                    (int) (size - handleSize * 2 / handleScalar),
                    (int) (handleSize * 2 / handleScalar + size),
                    (int) (size + handleSize * 2 / handleScalar));
            draggerDrawable.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    private float updateImageRotate() {
        // Angle in degrees, in (-180, 180], of the vector from the mapped center to the midpoint
        // of the right edge, taken from the top-right and bottom-right corners; 0 means unrotated
        // and positive turns clockwise on screen.
        PointF p1 = new PointF((mappedCorners[2] + mappedCorners[6]) / 2,
                (mappedCorners[3] + mappedCorners[7]) / 2);
        PointF p2 = new PointF(mappedCorners[8], mappedCorners[9]);
        this.imageRotate = (float) (Math.atan2(p1.y - p2.y, p1.x - p2.x) * 180 / Math.PI);
        return imageRotate;
    }

    private float getImageRotate() {
        return imageRotate;
    }

    private float updateFixedRotate() {
        // Same measure as updateImageRotate; applyMatrix calls it after the snap, so it gives the
        // shown angle.
        PointF p1 = new PointF((mappedCorners[2] + mappedCorners[6]) / 2,
                (mappedCorners[3] + mappedCorners[7]) / 2);
        PointF p2 = new PointF(mappedCorners[8], mappedCorners[9]);
        this.fixedRotate = (float) (Math.atan2(p1.y - p2.y, p1.x - p2.x) * 180 / Math.PI);
        return fixedRotate;
    }

    private float getFixedRotate() {
        return fixedRotate;
    }

    private float getParentScale() {
        // Zoom of a ZoomRelativeLayout2 parent, or 1 for any other parent; onDraw divides line
        // widths and handle sizes by it.
        if (getParent() instanceof ZoomRelativeLayout2) {
            ZoomRelativeLayout2 zpv = (ZoomRelativeLayout2) getParent();
            return zpv.getCurrentScale();
        }
        return 1f;
    }

    public StickerEntity toEntity() {
        // Saves the snapped angle, the accumulated scale and the center offsets; fromEntity reads
        // the angle back as imageRotate.
        return new StickerEntity(stickerId, path, pathPackageName, getFixedRotate(),
                scale, getPercentX(), getPercentY(), getFilterColor(), getStickerAlpha(), isFlipped(), isNeedBlack());
    }

    /***
     * 重新设置View的数值
     * @param entity
     */
    public void fromEntity(StickerEntity entity) {
        // Restores the placement fields and rebuilds the matrix; without a drawable or a view size
        // updateBounds returns early, and setFrame applies the fields once layout happens.
        percentX = entity.getPosX();
        percentY = entity.getPosY();
        imageRotate = entity.getRotate();
        scale = entity.getScale();
        updateBounds(false);
    }

    @Override
    public int getId() {
        // The View id accessors are redirected to stickerId; setId stores only stickerId and does
        // not call the View implementation.
        return stickerId;
    }

    @Override
    public void setId(int mStickerId) {
        stickerId = mStickerId;
    }

    public void setPath(String mPath) {
        path = mPath;
    }

    public String getPath() {
        return path;
    }

    public String getmPathPackageName() {
        return pathPackageName;
    }

    public void setPathPackageName(String mPieceName) {
        pathPackageName = mPieceName;
    }

    public float[] getStickerRatioFrame() {
        // Returns the four mapped corners as fractions: of the parent's content frame when the
        // parent is a ZoomRelativeLayout2, otherwise of the drawable's intrinsic width and height.
        // Order is top-left, top-right, bottom-left, bottom-right, x then y.
        float[] ratioCoords = new float[8];
        if (getParent() instanceof ZoomRelativeLayout2) {
            ZoomRelativeLayout2 zpv = (ZoomRelativeLayout2) getParent();
            RectF mFrame = zpv.getContentFrame();
            ratioCoords[0] = (mappedCorners[0] - mFrame.left) / mFrame.width();
            ratioCoords[1] = (mappedCorners[1] - mFrame.top) / mFrame.height();
            ratioCoords[2] = (mappedCorners[2] - mFrame.left) / mFrame.width();
            ratioCoords[3] = (mappedCorners[3] - mFrame.top) / mFrame.height();
            ratioCoords[4] = (mappedCorners[4] - mFrame.left) / mFrame.width();
            ratioCoords[5] = (mappedCorners[5] - mFrame.top) / mFrame.height();
            ratioCoords[6] = (mappedCorners[6] - mFrame.left) / mFrame.width();
            ratioCoords[7] = (mappedCorners[7] - mFrame.top) / mFrame.height();
        } else {
            ratioCoords[0] = mappedCorners[0] / (boundsPoints[6] - boundsPoints[0]);
            ratioCoords[1] = mappedCorners[1] / (boundsPoints[7] - boundsPoints[1]);
            ratioCoords[2] = mappedCorners[2] / (boundsPoints[6] - boundsPoints[0]);
            ratioCoords[3] = mappedCorners[3] / (boundsPoints[7] - boundsPoints[1]);
            ratioCoords[4] = mappedCorners[4] / (boundsPoints[6] - boundsPoints[0]);
            ratioCoords[5] = mappedCorners[5] / (boundsPoints[7] - boundsPoints[1]);
            ratioCoords[6] = mappedCorners[6] / (boundsPoints[6] - boundsPoints[0]);
            ratioCoords[7] = mappedCorners[7] / (boundsPoints[7] - boundsPoints[1]);
        }

        return ratioCoords;
    }

    public void setNeedBlack(boolean nb) {
        needBlack = nb;
    }

    public boolean isNeedBlack() {
        return needBlack;
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setStickerColor(@ColorInt int color) {
        // filterColor is stored either way, the color filter is applied only when needBlack is
        // set, and the alpha is reapplied to the drawable.
        filterColor = color;
        if (isNeedBlack())
            setColorFilter(color);
        setStickerAlpha(stickerAlpha);
    }

    public float getStickerAlpha() {
        return stickerAlpha;
    }

    public void setStickerAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        // Applied to the drawable as 0 to 255; a replacement drawable does not inherit it, so flip
        // and setStickerColor call this again.
        stickerAlpha = alpha;
        if (getDrawable() != null)
            getDrawable().setAlpha((int) (alpha * 255f));
    }

    public void savePreColor() {
        // savePreColor and savePreAlpha keep the current values so callers can read them back
        // through getPreColor and getPreAlpha.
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

    public void flip() {
        // Toggles the flag and replaces the drawable with a horizontally mirrored copy, which
        // recomputes bounds through setImageDrawable; alpha is reapplied because the new drawable
        // starts opaque.
        flipped = !flipped;
        Bitmap flipped = getFlipBitmap();
        if (flipped != null)
            setImageDrawable(new BitmapDrawable(this.getResources(), flipped));
        setStickerAlpha(stickerAlpha);
    }

    private Bitmap getFlipBitmap() {
        Bitmap bt;
        // Returns null when there is no drawable or the bitmap has no width or height; the
        // drawable must be a BitmapDrawable.
        if (getDrawable() == null)
            return null;
        bt = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bt == null || bt.getWidth() == 0 || bt.getHeight() == 0) {
            return null;
        }
        int w = bt.getWidth();
        int h = bt.getHeight();
        Matrix matrix = new Matrix();
        // 图片水平翻转
        matrix.postScale(-1, 1, w / 2, h / 2);
        Bitmap bt2 = Bitmap.createBitmap(bt, 0, 0, w, h, matrix, true);
        return bt2;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean containsPoint2(float x, float y) {
        // Body-only hit test shared with containsPoint: the point is mapped back through the
        // inverse of the unsnapped baseMatrix and must lie strictly inside the drawable rectangle,
        // so the handles do not count.
        float[] point = {x - location[0], y - location[1]};
        // 设置逆矩阵
        inverseMatrix.set(null);
        baseMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        if (boundsPoints[0] < point[0] && boundsPoints[6] > point[0]
                && boundsPoints[1] < point[1] && boundsPoints[7] > point[1]) {
            return true;
        }
        return false;
    }
}
