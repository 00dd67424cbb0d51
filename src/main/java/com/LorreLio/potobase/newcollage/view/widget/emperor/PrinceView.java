/*
 * Paints a bitmap clipped to a layout shape inside a parent EmperorLayout, and lets the user pan,
 * pinch-scale and rotate the image, drag the whole cell, flip it and turn it by 90 degrees. Images
 * arrive through the Picasso Target callbacks into setBitmap, which pads them by one pixel and
 * hands them to updateContent. updateContent rebuilds viewRect, contentMatrix (page rect to view),
 * baseMatrix (bitmap fitted into the shape's bounds) and displayMatrix (base, optional mirror,
 * then userMatrix), and uses displayMatrix as the shader's local matrix. onTouchEvent routes a
 * gesture either to handleImageTouch, which edits userMatrix, or to the parent's dragger through
 * onDragEvent, which edits dragMatrix. Both routes end in applyMatrices, which rebuilds
 * displayMatrix and redraws. Three ValueAnimators (shape change, rotate, flip) swap in temporary
 * paths and paints that drawContent uses while they run.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.newcollage.MatrixUtils;
import com.LorreLio.potobase.newcollage.TouchUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.LayoutShape;
import com.LorreLio.potobase.utils.newsvg.RectPowerPath;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.utils.GeometryUtils;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;
import com.caverock.androidsvg.ISimpleSvgPath;
import com.caverock.androidsvg.SimpleSvgCircle;
import com.caverock.androidsvg.SimpleSvgPath;
import com.caverock.androidsvg.SvgCircle;
import com.caverock.androidsvg.SvgPath;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Arrays;

/**
 * Implementing Target lets Picasso deliver a loaded image straight into setBitmap, or clear it on
 * failure.
 */
public class PrinceView extends View implements Target {


    /**
     * Two dp in pixels; refreshShaders adds it to the parent's padding to get the selection
     * border's stroke width.
     */
    public static final int BORDER_WIDTH = DensityUtils.dpToPx(2.0F);

    private ImageEntity imageEntity;

    /**
     * Set by setFilter and copied out by toEntity; nothing drawn here reads these two fields.
     */
    private Filter2Proxy filter;
    private float filterProgress;

    /**
     * A private copy made with MotionEvent.obtain and recycled before each replacement; a
     * confirmed single tap outside the shape forwards it to the parent.
     */
    private MotionEvent lastEvent;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint outlinePaint;
    /**
     * When false, onTouchEvent returns false at once, so this view takes no gestures.
     */
    private boolean touchEnabled = true;
    /**
     * True below API 18; onDraw then draws the parent's union bitmap instead of drawContent, and
     * setBitmap fills the padding with opaque gray.
     */
    private boolean softwareCanvas = false;

//----------------------------------

    private int primaryPointer;
    private int secondaryPointer;

    // 位图实际大小与中点坐标
    private Bitmap bitmap;
    /**
     * Ten floats for the padded bitmap: four corners then the centre, inset by one pixel to skip
     * the padding. For a 102x52 padded bitmap: (1,1), (101,1), (1,51), (101,51) and centre
     * (51,26).
     */
    private float[] bitmapCorners;
    // 容器宽高
    private float lastWidth, lastHeight;
    // 容器
    private final RectF viewRect = new RectF();
    /**
     * previousPath is only the start shape of the transition animation; currentPath is what is
     * hit-tested, drawn and saved.
     */
    private LayoutShape previousPath;
    private LayoutShape currentPath;
    private GestureDetector gestureDetector;

    /**
     * Receives events only from onTouchEvent while this view is on duty, so taps here belong to a
     * gesture this view owns.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A tap counts only while dragged is still true, meaning one finger that never moved
            // more than 30 px from its down point.
            if (!dragged || getGloryKing() == null) {
                return false;
            }

            // A tap outside the shape is forwarded to the parent using the stored event copy, and
            // is not consumed.
            if (!touchedInside){
                getGloryKing().dispatchTouch(lastEvent);
                return false;
            }

            // Tapping the crowned view clears the crown; tapping any other view makes it the
            // crown, with or without a bitmap.
            if ((getGloryKing().hasCrown() && getGloryKing().isCrown(PrinceView.this)) ){
                getGloryKing().clearCrown();
            }else {
                if (bitmap != null){
                    getGloryKing().setCrown(PrinceView.this);
                }else {
                    getGloryKing().setCrown(PrinceView.this);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap drops the user's pan, zoom and rotation, but only when it was tap-like.
            if (!dragged) {
                return false;
            }
            resetTransform();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    };
    /**
     * Chooses Matrix.ScaleToFit.CENTER (aspect kept) or FILL (stretched) when the page rect is
     * mapped onto viewRect; set by setContentSize.
     */
    private boolean centerFit = false;

    /**
     * Every constructor ends in initPaints, so paints, the layout listener and the gesture
     * detector exist before any draw or touch.
     */
    public PrinceView(Context context) {
        super(context);
        initPaints();
    }

    public PrinceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PrinceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrinceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public void setToucnEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Expects nine values in Matrix.setValues order; null means identity. It does not redraw; the
     * values take effect at the next updateContent or applyMatrices.
     */
    public void setUserMatrixValues(float[] uias) {
        if (uias != null) {
            userMatrix.setValues(uias);
        } else {
            userMatrix.reset();
        }
    }


    @Override
    public void buildDrawingCache(boolean autoScale) {
        // Below API 18 the request is swallowed, so no drawing cache is built there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.buildDrawingCache(autoScale);
        }
    }

    /**
     * Requires both visibility up the view tree and a loaded bitmap.
     */
    public boolean isBitmapShown() {
        return isShown() && bitmap != null;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        setDrawingCacheEnabled(false);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // This gray shows whenever the shader is null, because the shape is always filled with
        // this paint.
        fillPaint.setColor(0xFFaaaaaa);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            softwareCanvas = true;
        }
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is set later in refreshShaders, once the parent's padding is known.
        borderPaint.setColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));


        // Width and shader come from the parent in updateOutline; a zero width skips the outline
        // in drawContent.
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.BUTT);
        outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
        // A move of the view's origin makes the cached screen offset stale, so it is dropped and
        // hitTest passes null to TouchUtils.toLocalPoint.
        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || top != oldTop) {
                    screenLocation = null;
                }
            }
        });

        // Field initialisers run before the constructor body, so gestureListener is already set
        // when the detector is built.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }


    /**
     * Returns the one-pixel padded copy made by setBitmap, not the image that was passed in.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change or a non-positive size forces a relayout; setContent with two nulls
        // keeps bitmap and shape and lets updateContent see the new size.
        if (w <= 0 || h <= 0 || w != oldw || h != oldh) {
            setContent(null, null);
        }
    }

// ---------------------- begin bitmap

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Picasso delivers on the main thread, and setBitmap then runs a full relayout.
        setBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load clears the image, so the shape falls back to the gray fill.
        setBitmap(null);
    }

    /**
     * Nothing happens on prepare; any previous bitmap stays shown until the load ends.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    // end bitmap ----------------------


    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public void setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
    }

    /**
     * In debug mode the cast runs unguarded, so a wrong parent type throws; otherwise the
     * exception is caught and null is returned.
     */
    public EmperorLayout getGloryKing() {
        if (PotoApplication.isDebugMode()) {
            return (EmperorLayout) getParent();
        }
        EmperorLayout collageLayout = null;
        try {
            collageLayout = (EmperorLayout) getParent();
        } catch (Exception e) {
            if (PotoApplication.isDebugMode()) {
                e.printStackTrace();
            }
        }
        return collageLayout;
    }

    /**
     * Maps the bitmap centre through displayMatrix, optionally without the cell drag, then back
     * through inverse baseMatrix, giving the centre in bitmap pixels apart from the fit. It then
     * normalises to 0..1 over the inset range. With points[2]=101 and points[5]=51, a centre at
     * (51,26) gives ((51-1)/100, (26-1)/50) = (0.5, 0.5). Null input also gives (0.5, 0.5).
     */
    private float[] toNormalizedPoint(boolean beforeDraggingOnly, float[] points) {
        float[] result;
        if (points == null) {
            result = new float[]{.5f, .5f};
        } else {
            // Copying keeps the caller's array unchanged; mapPoints needs all five x,y pairs.
            float[] corners = Arrays.copyOf(points, 10); // 点
            tempMatrix.reset();
            baseMatrix.invert(tempMatrix);
            workMatrix.set(displayMatrix);

            // When asked, the trailing dragMatrix is cancelled by post-concatenating its inverse,
            // so an unfinished cell drag is not baked into the position. Otherwise dragMatrix is
            // reset and the one-shot skipInvert flag is cleared.
            if (!skipInvert && beforeDraggingOnly) {
                dragMatrix.invert(invertMatrix); //将一个变换的逆矩阵赋给另一个变换
                workMatrix.postConcat(invertMatrix);
            } else {
                dragMatrix.reset();
                skipInvert = false;
            }

            workMatrix.mapPoints(corners);
            // invert
            tempMatrix.mapPoints(corners);
            // tempMatrix is shared scratch for several methods, so it is left at identity.
            tempMatrix.reset();
            result = new float[]{(corners[8] - 1f) / (points[2] - 1f), (corners[9] - 1f) / (points[5] - 1f)}; // (centerX, centerY)
        }
        return result;
    }

    /***
     * 返回像素点
     */
    private float[] toPixelPoint(boolean beforeDraggingOnly, float[] points) {
        float[] result;
        result = toNormalizedPoint(beforeDraggingOnly, points);
        result[0] = 1 + result[0] * (points[2] - 1);
        result[1] = 1 + result[1] * (points[5] - 1);
        return result;
    }

    /**
     * Created lazily, used only while animating is true, and dropped when the shape transition
     * ends.
     */
    private Path animPath;
    private RectF animBound;

    private Paint animPaint;
    /**
     * Read and replaced under shaderLock, because animator updates and getAnimPaint both touch it.
     */
    private BitmapShader animShader;

    private Path getAnimPath() {
        if (animPath == null) {
            animPath = new Path();
        }
        return animPath;
    }

    private RectF getAnimBound() {
        if (animBound == null) {
            animBound = new RectF();
        }
        return animBound;
    }

    /**
     * Builds the paint once and, if animShader is missing, a CLAMP shader from the current bitmap;
     * with no bitmap the paint keeps the plain gray fill. Animator updates call it only for this
     * side effect.
     */
    private Paint getAnimPaint() {
        if (animPaint == null) {
            animPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            animPaint.setStyle(Paint.Style.FILL);
            animPaint.setColor(0xFFaaaaaa);
        }
        synchronized (shaderLock) {
            if (animShader == null) {
                if (bitmap != null) {
                    animShader = new BitmapShader(bitmap,
                            Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                } else {
                    animShader = null;
                }
                animPaint.setShader(animShader);
            }
        }

        return animPaint;
    }

    /**
     * Without a parent EmperorLayout the bitmap is fitted in the non-fit mode.
     */
    private boolean shouldFit() {
        if (getGloryKing() == null) {
            return false;
        }
        return getGloryKing().isFitMode();
    }

    private ValueAnimator pathTransAnimator;

    /**
     * One lazy 300 ms animator from 0 to 1 that morphs the shape from previousPath to currentPath
     * and keeps the image fitted to the moving bounds.
     */
    private ValueAnimator getPathTransAnimator() {
        if (pathTransAnimator == null) {
            pathTransAnimator = ValueAnimator.ofFloat(1);
            pathTransAnimator.setDuration(300);
            pathTransAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The page rect is interpolated too. With percent 0.5, a previous right edge
                    // of 100 and a current one of 200 give 150, so the view mapping changes
                    // together with the shape.
                    float percent = (float) animation.getAnimatedValue();
                    RectF srcBound = new RectF();
                    srcBound.left = GeometryUtils.lerp(previousContentRect.left, contentRect.left, percent);
                    srcBound.top = GeometryUtils.lerp(previousContentRect.top, contentRect.top, percent);
                    srcBound.right = GeometryUtils.lerp(previousContentRect.right, contentRect.right, percent);
                    srcBound.bottom = GeometryUtils.lerp(previousContentRect.bottom, contentRect.bottom, percent);

                    // Writes the in-between shape into animPath and its bounds into animBound in
                    // page coordinates, and takes dragMatrix into account.
                    LayoutShape.interpolatePath(getAnimPath(), getAnimBound(), previousPath, dragMatrix, currentPath, percent);

                    tempMatrix.reset();
                    // Same CENTER/FILL choice as contentMatrix, but applied to the interpolated
                    // page rect.
                    tempMatrix.setRectToRect(srcBound, viewRect, centerFit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);

                    // 图形框
                    getAnimPath().transform(tempMatrix);

                    // The bitmap is refitted into the interpolated bounds each frame, and
                    // userMatrix is applied last, so the user's pan and zoom survive the change of
                    // shape.
                    if (bitmap != null) {
                        RectF target = new RectF();
                        // targetRect is updated each frame, so rotate() turns about the newest
                        // fitted centre.
                        targetRect = target;

                        tempMatrix.mapRect(target, animBound);
                        // If the parent is missing or throws, the padding falls back to zero and
                        // the image fills the full bounds.
                        float padding = 0;
                        try {
                            padding = getGloryKing().getPadding();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Half the padding comes off each side. A padding of 8 insets every edge
                        // by 4, matching the layout in updateContent.
                        target.left = target.left + padding / 2.0f;
                        target.right = target.right - padding / 2.0f;
                        target.top = target.top + padding / 2.0f;
                        target.bottom = target.bottom - padding / 2.0f;
                        LayoutShape.fitBitmap(
                                target,
                                bitmap,
                                1.0f,
                                tempMatrix,
                                shouldFit());
                        tempMatrix.postConcat(userMatrix);

                        // Called first so that animShader exists, built from the current bitmap,
                        // before its local matrix is set.
                        getAnimPaint();
                        synchronized (shaderLock) {
                            if (animShader != null) {
                                animShader.setLocalMatrix(tempMatrix);
                            }
                        }
                    }

                    invalidate();
                }
            });

            pathTransAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Setting animating makes drawContent switch to animPath and the anim paint
                    // from the next frame.
                    animating = true;
                    animPath = new Path();
                    animBound = new RectF();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the transition the temporary objects and the drag offset are
                    // discarded, and setContent lays the new shape out normally through
                    // contentMatrix.
                    if (previousPath != null) {
                        previousPath.onReset();
                    }
                    animating = false;
                    animPath = null;
                    animBound = null;
                    animShader = null;
                    animPaint = null;
                    dragMatrix.reset();
                    setContent(null, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return pathTransAnimator;
    }

    /**
     * Radius last pushed into a RectPowerPath; a different parent radius forces a relayout.
     */
    private float lastRadius = 0;
    /**
     * True during the shape and rotate animations; drawContent then uses the anim path and paint,
     * and rotate() refuses to start.
     */
    private boolean animating = false;

    /**
     * The first shape ever set has no predecessor and appears at once; later shapes start the
     * transition animator and return true.
     */
    private boolean swapPath(LayoutShape path) {
        previousPath = currentPath;
        currentPath = path;

        if (previousPath != null) {
            getPathTransAnimator().start();
            return true;
        }
        return false;
    }

    /**
     * A null bitmap or shape means keep the current one.
     */
    public void setContent(final Bitmap newBitmap, final LayoutShape path) {
        updateContent(newBitmap, path, false);
    }

    /**
     * Synchronised with setBitmap on this view's monitor. Does nothing without a parent
     * EmperorLayout. A relayout captures where the image centre is on screen, refits the bitmap
     * into the shape's bounds, then rebuilds userMatrix so that centre, rotation and scale carry
     * over to the new geometry.
     */
    public synchronized void updateContent(Bitmap newBitmap,
                                           LayoutShape pathProvider,
                                           boolean forceLayout) {

        boolean shouldUpdateBitmap = newBitmap != null;
        boolean shouldUpdatePathProvider = pathProvider != null;
        // detect changes that require re-layout
        if (bitmap == null) {
            // With no bitmap the last size is zeroed, so no old position is restored and the size
            // always counts as changed.
            lastWidth = lastHeight = 0f;
        }

        if (getGloryKing() != null) {
            float edge = getGloryKing().getEdge();
            float radii = getGloryKing().getRadiusAttr();
            // The parent's edge is taken from both sides: a 300x200 view with edge 10 gives
            // 280x180 and viewRect (10,10,290,190).
            float width = getWidth() - 2f * edge;
            float height = getHeight() - 2f * edge;

            boolean radiiChanged = radii != lastRadius;
            boolean shouldUpdate = true;
            // shouldUpdate is false only when a bitmap exists and no new one is passed, so a view
            // without a bitmap relayouts on every call.
            shouldUpdate = bitmap == null || newBitmap != null ? shouldUpdate : false;

            // 父容器大小是否有改变
            boolean sizeChanged = (width != lastWidth || height != lastHeight);

            // 是否需要
            boolean sizeRequired = currentPath instanceof RectPowerPath &&
                    ((RectPowerPath) currentPath).isDirty();

            if (radiiChanged || shouldUpdate || pathProvider != null || sizeChanged
                    || sizeRequired || forceLayout) {

                // 更新容器
                viewRect.set(edge, edge, getWidth() - edge, getHeight() - edge);
                screenLocation = null;

                float[] lastLocalCorners = null;
                // Captures the image centre in bitmap pixels. The drag offset is stripped when a
                // new shape arrives. With a new bitmap the point is mapped through the old
                // baseMatrix right away into old view coordinates; otherwise it is mapped later
                // through the new baseMatrix.
                if (lastWidth > 0 && lastHeight > 0 && bitmapCorners != null) {
                    lastLocalCorners = toPixelPoint(pathProvider != null, bitmapCorners);
                    if (shouldUpdateBitmap) {
                        baseMatrix.mapPoints(lastLocalCorners);
                    }
                }
                lastWidth = width;
                lastHeight = height;

                // 更新位图
                if (shouldUpdateBitmap) {
                    // Corners are measured on the padded bitmap and inset by one pixel; see the
                    // example at bitmapCorners.
                    float[] corners = new float[10];
                    float right = newBitmap.getWidth() - 1;
                    float bottom = newBitmap.getHeight() - 1;
                    corners[0] = 1;
                    corners[1] = 1;
                    corners[2] = right;
                    corners[3] = 1;
                    corners[4] = 1;
                    corners[5] = bottom;
                    corners[6] = right;
                    corners[7] = bottom;
                    corners[8] = (1 + right) / 2;
                    corners[9] = (1 + bottom) / 2;

                    bitmapCorners = corners;
                    bitmap = newBitmap;

                    // Forces the next animation frame to build its shader from the new bitmap.
                    animShader = null;
                }

                contentMatrix.reset();
                // Maps the page rect onto viewRect. With FILL, a page of 100x50 onto
                // (10,10,290,190) scales by 2.8 in x and 3.6 in y, then shifts by 10.
                contentMatrix.setRectToRect(contentRect, viewRect, centerFit ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
                // set new path
                if (shouldUpdatePathProvider) {
                    // May start the transition animator; the layout below still runs for the final
                    // shape.
                    swapPath(pathProvider);
                }

                // Needs a measured view and a shape; otherwise only the sizes and bitmap above are
                // recorded.
                if (getWidth() > 0 && getHeight() > 0 && currentPath != null) {
                    if (currentPath instanceof RectPowerPath) {
                        ((RectPowerPath) currentPath).setRadius(radii);
                    }
                    // 刷新图形框
                    currentPath.transformPath(contentMatrix);
                    lastRadius = radii;

                    // With no bitmap, refreshShaders sets a null shader, so the shape draws gray.
                    if (bitmap == null) {
                        refreshShaders();
                    } else {
                        // 根据填充模式，通过矩阵变换来调整 displayMatrix

                        //获取显示区域
                        RectF target = new RectF();
                        targetRect = target;
                        // The fit target is the shape's bounds in view coordinates, inset by half
                        // the padding on each side.
                        contentMatrix.mapRect(target, arrayToRect(currentPath.getBounds()));
                        target.left = target.left + getGloryKing().getPadding() / 2.0f;
                        target.right = target.right - getGloryKing().getPadding() / 2.0f;
                        target.top = target.top + getGloryKing().getPadding() / 2.0f;
                        target.bottom = target.bottom - getGloryKing().getPadding() / 2.0f;
                        // fill bitmap to target rect
                        if (getGloryKing() == null) {
                            LayoutShape.fitBitmapDefault(target, bitmap, 1f, baseMatrix);
                        } else {
                            // Writes the bitmap-to-view fit into baseMatrix, cropping or scaling
                            // as the parent's fit mode says.
                            LayoutShape.fitBitmap(target, bitmap, 1f, baseMatrix, getGloryKing().isFitMode());
                        }

                        // 大小发生改变
                        if ((sizeChanged || shouldUpdatePathProvider || sizeRequired)) {
                            // Geometry moved, so if this view holds the crown the parent refreshes
                            // its handles.
                            if (getGloryKing().isCrown(this)) {
                                getGloryKing().refreshHandles();
                            }
                        }

                        /**
                         *  画布大小发生改变，需要还原原有的图像位置和大小
                         */
                        if (lastLocalCorners != null) {
                            // The padded bitmap's centre, e.g. (51,26) for 102x52, mapped through
                            // the new baseMatrix into new view coordinates.
                            float[] corners = new float[]{1f + 0.5f * (bitmapCorners[2] - 1), 1f + 0.5f * (bitmapCorners[5] - 1)};

                            baseMatrix.mapPoints(corners);

                            if (!shouldUpdateBitmap) {
                                baseMatrix.mapPoints(lastLocalCorners);
                            }
                            // restore user matrix
                            float[] values = new float[9];
                            userMatrix.getValues(values);
                            // For a pure rotation r with scale s, MSCALE_X is s·cos r and MSKEW_X
                            // is -s·sin r, so this yields r in degrees; at 90 degrees MSCALE_X is
                            // 0 and MSKEW_X is -s, so atan2 gives -90 and the angle becomes 90.
                            float angle = -(float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
                            // Recovers uniform scale: scale 2 at 30 degrees has MSCALE_X 1.732 and
                            // MSKEW_Y 1, so the root of 3+1 is 2.
                            float scale = (float) Math.sqrt(values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y] + values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]);
                            userMatrix.reset();
                            // Old translation is discarded and replaced by the shift that puts the
                            // bitmap centre back where it was, then rotation and clamped scale are
                            // reapplied about that point.
                            userMatrix.postTranslate(lastLocalCorners[0] - corners[0], lastLocalCorners[1] - corners[1]);
                            userMatrix.postRotate(angle, lastLocalCorners[0], lastLocalCorners[1]);
                            if (scale > 10) {
                                scale = 10;
                            }else if (scale < 0.05f){
                                scale = 0.05f;
                            }
                            userMatrix.postScale(scale, scale, lastLocalCorners[0], lastLocalCorners[1]);
                        }

                        // The mirror is pre-applied about the bitmap's middle, in bitmap space, so
                        // userMatrix pans the flipped image like the normal one.
                        displayMatrix.set(baseMatrix);

                        if (flipped) {
                            displayMatrix.preScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        }


                        displayMatrix.postConcat(userMatrix);

                        applyPendingTransform();
                        // A new shader is built from the final displayMatrix.
                        refreshShaders();
                    }
                }
            }
        }

    }


    private BoundTween tween = null;

    /**
     * Scale, shift and pivot for the bound animator; the stored matrix is the inverse of the one
     * passed in.
     */
    private class BoundTween {
        private float scale;
        private float translateX;
        private float translateY;
        private float pivotX;
        private float pivotY;
        public Matrix matrix;

        private BoundTween(float scale, float translateX, float translateY, float pivotX, float pivotY, Matrix matrix) {
            this.scale = scale;
            this.translateX = translateX;
            this.translateY = translateY;
            this.pivotX = pivotX;
            this.pivotY = pivotY;

            this.matrix = new Matrix();
            matrix.invert(this.matrix);
        }
    }

    private Matrix boundMatrix = new Matrix();

    private ValueAnimator boundAnimator;

    /**
     * Lazy 300 ms animator with a decelerating curve. Each frame scales from 1 toward the tween's
     * scale about its pivot (scale 2 at fraction 0.5 gives 1.5), adds the same fraction of the
     * shift, and then calls applyMatrices.
     */
    private ValueAnimator getBoundAnimator() {
        if (boundAnimator == null) {
            boundAnimator = ValueAnimator.ofFloat(1);
            boundAnimator.setDuration(300);
            boundAnimator.setInterpolator(new DecelerateInterpolator(2));
            boundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float percent = valueAnimator.getAnimatedFraction();
                    BoundTween t = tween;
                    if (t != null) {
                        boundMatrix.reset();
                        boundMatrix.setScale(t.scale * percent + (1 - percent), t.scale * percent + (1 - percent), t.pivotX, t.pivotY);
                        boundMatrix.postTranslate(t.translateX * percent, t.translateY * percent);
                        boundMatrix.postConcat(tween.matrix);

                        applyMatrices();
                    }
                }
            });

            boundAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator valueAnimator) {

                }

                @Override
                public void onAnimationEnd(Animator valueAnimator) {
                    // Clearing tween makes applyMatrices use restoreMatrix, which has just been
                    // reset, instead of boundMatrix.
                    tween = null;
                    restoreMatrix.reset();
                    snapshotMatrix.reset();
                    pendingMatrix.reset();
                    boundMatrix.reset();
                    applyMatrices();
                }

                @Override
                public void onAnimationCancel(Animator valueAnimator) {

                }

                @Override
                public void onAnimationRepeat(Animator valueAnimator) {

                }
            });
        }
        return boundAnimator;
    }

    private Matrix pendingMatrix = new Matrix();
    private Matrix snapshotMatrix = new Matrix();

    private void applyPendingTransform() {
        applyBoundTransform(false);
    }

    private Matrix restoreMatrix = new Matrix();

    @Deprecated
    private void applyBoundTransform(boolean animate) {
        float[] values = getPendingValues();

        if (values == null) {
            return;
        }

        if (!animate) {
            userMatrix.preConcat(pendingMatrix);

            restoreMatrix.reset();
            snapshotMatrix.reset();
            applyMatrices();
        } else {
            float scaled = values[0];
            float deltaX = values[1];
            float deltaY = values[2];

            if (scaled == 1 && deltaX == 0 && deltaY == 0) {
                return;
            }

            if (bitmapCorners == null) {
                return;
            }

            float[] corners = new float[bitmapCorners.length];
            baseMatrix.mapPoints(corners, bitmapCorners);

            userMatrix.preConcat(pendingMatrix);

            tween = new BoundTween(scaled, deltaX, deltaY, corners[8], corners[9], snapshotMatrix);
            getBoundAnimator().start();
        }
    }

    private float[] getPendingValues() {
        return null;
    }

    /**
     * Rebuilds displayMatrix in this order: base fit, optional mirror, bound or restore matrix,
     * userMatrix, snap rotation, cell drag. Post-concatenation means each later step acts in view
     * space after the earlier ones. The result becomes the shader's local matrix.
     */
    private void applyMatrices() {
        displayMatrix.reset();
        displayMatrix.set(baseMatrix);

        if (flipped) {
            displayMatrix.preScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }

        if (tween != null) {
            displayMatrix.postConcat(boundMatrix);
        } else {
            displayMatrix.postConcat(restoreMatrix);
        }

        // While this view is the parent's dragger, the shape also follows dragMatrix, so outline
        // and image move together.
        if (getGloryKing() != null && equals(getGloryKing().getDragger())) {
            tempMatrix.reset();
            tempMatrix.set(contentMatrix);
            tempMatrix.postConcat(dragMatrix);

            if (currentPath != null) {
                currentPath.transformPath(tempMatrix);
            }
        }
        displayMatrix.postConcat(userMatrix);

        // Snap is measured before the drag offset is added, about the last two-finger midpoint.
        applyAutoAlign(pivot[0], pivot[1]);

        // The snap is only previewed here; onTouchEvent folds it into userMatrix when the gesture
        // ends.
        if (autoAligned) {
            displayMatrix.postConcat(autoAlignMatrix);
        }
        if (getGloryKing() != null && equals(getGloryKing().getDragger())) {
            displayMatrix.postConcat(dragMatrix);
        }

        // There is no shader when no bitmap is loaded, so only a BitmapShader gets the matrix.
        if (shader instanceof BitmapShader) {
            shader.setLocalMatrix(displayMatrix);
        }

        fillPaint.setShader(shader);

        invalidate();
    }

    /**
     * Builds a fresh shader from the bitmap and current displayMatrix. The selection border is the
     * padding plus BORDER_WIDTH, and the shape clip in drawContent leaves half of it visible.
     */
    private void refreshShaders() {
        shader = createShader(bitmap);

        fillPaint.setShader(shader);
        float appearDimen = getGloryKing().getPadding();
        updateOutline(appearDimen);
        // border
        borderPaint.setStrokeWidth(appearDimen + BORDER_WIDTH);

        invalidate();
    }

    /**
     * 边框初始化
     */
    public void updateOutline(float appearDimen) {

        // Outline width equals the parent's padding and is painted with the parent's shader.
        float strokeWidth = getGloryKing().getPadding();
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setShader(getGloryKing().getQueenShader());
        invalidate();
    }

    private BitmapShader createShader(Bitmap image) {
        BitmapShader image1;
        // Null or recycled bitmaps give no shader, so fillPaint shows the gray fill.
        if (image == null || image.isRecycled()) {
            image1 = null;
        } else {
            // CLAMP repeats edge pixels outside the image. Those are the one-pixel border
            // setBitmap adds, so the space beyond the image shows that border colour and not
            // stretched photo edges.
            image1 = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            image1.setLocalMatrix(displayMatrix);
        }

        return image1;
    }

    private Shader shader = null;

    public void setPath(LayoutShape path, SvgLayout interPlation) {
        // Size and center-fit mode come from the SvgLayout.
        setContentSize(path, interPlation.getSize(), interPlation.isCenterFit());
    }

    // ------------------------------ TRANSFORM

    private final RectF contentRect = new RectF(); // page coordinate
    /**
     * Start rect for the page-size interpolation in the shape transition.
     */
    private final RectF previousContentRect = new RectF();
    /**
     * Page-to-view mapping set in updateContent; the shape goes back to it when a cell drag ends.
     */
    private final Matrix contentMatrix = new Matrix();
    /**
     * Translation gathered while the cell is dragged; reset by resetDrag, at the end of a shape
     * transition, and by toNormalizedPoint's non-drag branch.
     */
    private final Matrix dragMatrix = new Matrix();
    /**
     * One-shot: the next toNormalizedPoint call takes the reset branch, which clears dragMatrix
     * and this flag.
     */
    private boolean skipInvert = false;


    public void resetAndSetPath(LayoutShape path, SvgLayout interPlation) {
        skipInvert = true;
        // resetTransform relayouts first, with the old shape; setContentSize then swaps in the new
        // one.
        resetTransform();
        setContentSize(path, interPlation.getSize(), interPlation.isCenterFit());
    }

    public LayoutShape getPath() {
        return currentPath;
    }

    public void setContentSize(LayoutShape path, float[] size, boolean centerFit) {
        this.centerFit = centerFit;
        previousContentRect.set(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        // size needs at least two entries: width then height, in page units.
        contentRect.set(0, 0, (size[0]), size[1]);


        setContent(null, path);
    }

    public StaffEntity[] getStaff() {
        // Entities exist only for RectPowerPath shapes; every other shape gives null.
        if (currentPath instanceof RectPowerPath) {
            return ((RectPowerPath) currentPath).getEntities();
        }
        return null;
    }

    public Filter2Proxy getFilter() {
        return filter;
    }

    public float getFilterProgress() {
        return filterProgress;
    }

    public void setFilter(Filter2Proxy filter, float filterProgress) {
        this.filter = filter;
        this.filterProgress = filterProgress;
    }

    /**
     * Null clears bitmap, corners and anim shader and relayouts. Otherwise the image is copied
     * onto a canvas two pixels larger at offset (1,1): 100x50 becomes 102x52. The border is
     * transparent, or opaque light gray on software canvases.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.bitmap = null;
            animShader = null;
            bitmapCorners = null;
            setContent(null, null);
        } else {
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth() + 2, bitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap1);
            if (softwareCanvas) {
                canvas.drawColor(0xffe3e3e3);
            } else {
                canvas.drawColor(0x00ffffff);
            }
            canvas.drawBitmap(bitmap, 1, 1, paint);
            setContent(bitmap1, null);
        }
    }


    /**
     * Snapshot for saving. Calling toNormalizedPoint with false also resets dragMatrix. The user
     * matrix is left out if any value is NaN, and the shape is stored as a simple SVG path or
     * circle when possible, else as its path list.
     */
    public PrinceEntity toEntity() {
        PrinceEntity result = new PrinceEntity();
        result.setImage(imageEntity);
        result.setFilter(filter);
        result.setFilterProgress(filterProgress);
        result.setFlip(flipped);
        result.setOldCenter(toNormalizedPoint(false, bitmapCorners));
        result.setLayoutbound(rectToArray(contentRect));
        float[] matrixValues = new float[9];
        userMatrix.getValues(matrixValues);
        boolean f = true;
        for (float i : matrixValues) {
            if (Float.isNaN(i)) {
                f = false;
                break;
            }
        }
        if (f) {
            result.setMotionmatrix(matrixValues);
        }
        if (getGloryKing() != null) {
            result.setNeedFit(getGloryKing().isFitMode()); //裁剪还是放缩
        }
        if (currentPath != null) {
            ISimpleSvgPath iSimpleSvgPath = null;
            if (currentPath.getSvgElement() instanceof SvgPath) {
                iSimpleSvgPath = SimpleSvgPath.newInstance((SvgPath) currentPath.getSvgElement());
            } else if (currentPath.getSvgElement() instanceof SvgCircle) {
                iSimpleSvgPath = SimpleSvgCircle.newInstance((SvgCircle) currentPath.getSvgElement());
            }
            if (iSimpleSvgPath != null) {
                result.setSimpleSvgPath(iSimpleSvgPath);
            } else {
                result.setPathList(currentPath.getPathList());
            }

            result.setPathId(currentPath.getName());
            result.setRect(currentPath.getBounds());
        }
        return result;
    }

    /**
     * Order is left, top, right, bottom; arrayToRect expects the same order and at least four
     * entries.
     */
    public static float[] rectToArray(RectF rect) {
        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public static RectF arrayToRect(float[] array) {
        return new RectF(array[0], array[1], array[2], array[3]);
    }


    /**
     * Converts the event into local coordinates using the cached screen offset and tests the
     * shape; with no shape nothing is hit.
     */
    boolean hitTest(MotionEvent ev) {
        float[] p = TouchUtils.toLocalPoint(ev, this, screenLocation);
        if (currentPath != null) {
            return currentPath.contains(p[0], p[1]);
        }
        return false;
    }

// -------------------------------- 动作判定

    private boolean onDuty = false;

    /**
     * Acts only on a change; going off duty also runs the animated bound step, then redraws for
     * border state.
     */
    public void setOnDuty(boolean duty) {
        if (onDuty != duty) {
            onDuty = duty;
            if (!duty) {
                applyBoundTransform(true);
            }
            invalidate();
        }
    }

    /**
     * Starts as (0,0) and is nulled whenever layout moves the view.
     */
    private int[] screenLocation = new int[2];

    /**
     * During a flip, the pre-flip image is drawn over the new one at alpha 255·(1−progress): 0.25
     * gives 191, fading out.
     */
    private boolean flipping = false;
    private float flipProgress = 0;

    /**
     * Clips to the view, fills the shape with the image shader, or with the anim path and paint
     * while animating. While this view is the parent's dragger it draws on a layer at alpha 200 of
     * 255, filling the whole viewRect if the parent reports a moving dragger.
     */
    @SuppressLint("WrongCall")
    void drawContent(Canvas canvas) {
        if (currentPath != null) {
            canvas.clipRect(0, 0, getWidth(), getHeight());
            Path path = currentPath.getPath();
            Paint paint = fillPaint;
            if (path != null) {
                if (animating) {
                    path = getAnimPath();
                    paint = getAnimPaint();
                }

                if (equals(getGloryKing().getDragger())) {
                    canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 200, Canvas.ALL_SAVE_FLAG);
                    if (getGloryKing().getIsMoveDrager()) {
                        try {
                            canvas.drawRect(viewRect, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            canvas.drawPath(path, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // This save, or the saveLayerAlpha in the dragger branch, is balanced by the
                    // restore after the flip overlay.
                    canvas.save();
                    try {
                        canvas.drawPath(path, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (flipping) {
                    canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (255 * (1 - flipProgress)), Canvas.ALL_SAVE_FLAG);
                    // mergePaint holds the bitmap mirrored back to its pre-flip orientation; see
                    // the flip animator.
                    canvas.drawPath(path, getMergePaint());
                    canvas.restore();
                }
                canvas.restore();
                // Border and outline are skipped while dragging. The border shows for the
                // last-focused view, the view on duty, or the crowned view, and only with a
                // bitmap.
                if (!equals(getGloryKing().getDragger())) {
                    if (equals(getGloryKing().getLastFocus()) || onDuty || (getGloryKing().hasCrown() && getGloryKing().isCrown(this))) {
                        if (bitmap != null) {
                            canvas.save();
                            // Clipping to the shape keeps only the inner half of the stroke:
                            // padding 8 plus 2 dp shows 4 px plus 1 dp inside.
                            canvas.clipPath(path);
                            canvas.drawPath(path, borderPaint);
                            canvas.restore();
                        }
                    }

                    if (outlinePaint.getStrokeWidth() > 0) {
                        canvas.drawPath(path, outlinePaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (softwareCanvas) {
            // Software canvases draw the parent's composed union bitmap after asking the parent to
            // draw its children into it.
            getGloryKing().drawChildrenToUnion(this);
            canvas.drawBitmap(getGloryKing().getUnion(), 0, 0, fillPaint);
        } else {
            drawContent(canvas);
        }
    }

    // ---------------------------- 触摸事件

    private boolean inputLocked = false;
    /**
     * Once a one-finger move leaves the shape, the parent is told to start a drag and all later
     * events of the gesture go to its dragger.
     */
    private boolean dragStarted = false;
    /**
     * Angle and distance between the two fingers at the last step; scaleRotateBy applies only the
     * change since then.
     */
    private float startAngle = 0;
    private float startDistance = 0;

    /**
     * Any change to userMatrix or dragMatrix goes through here, so displayMatrix and the shader
     * stay in step.
     */
    private void handleNoop() {
        applyMatrices();
    }

    /**
     * True if any coordinate differs by more than 30 px: (10,10) to (45,12) moves 35 in x and
     * counts as far.
     */
    private boolean hasMovedFar(float[] a, float[] b) {
        boolean result = false;

        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i] - b[i]) > 30) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Set only by a down inside the shape, so leaving the shape starts a cell drag only for
     * gestures that began inside.
     */
    private boolean firstMove = true;

    /**
     * 处理底图的拖动、缩放与旋转
     */
    public boolean handleImageTouch(MotionEvent event) {
        // Events are consumed but ignored while locked or before an image exists.
        if (inputLocked || bitmap == null) {
            return true;
        }

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        currentPoint[0] = event.getX(actionIndex);
        currentPoint[1] = event.getY(actionIndex);

        boolean oneFinger = event.getPointerCount() == 1; // bitmap single moved
        boolean twoFinger = event.getPointerCount() == 2; // scale rotate

        // A second finger makes the gesture no longer tap-like.
        if (twoFinger) {
            dragged = false;
        }

        // =============== 手指按下
        if (action == MotionEvent.ACTION_DOWN && oneFinger) {
            beginDrag(event.getActionIndex(), currentPoint);
        }
        // =============== 第二根手指按下
        else if (action == MotionEvent.ACTION_POINTER_DOWN && twoFinger) {
            // Finishes the pending pan step with the first finger, then anchors rotation and scale
            // between it and the new finger.
            int indexA = primaryPointer;
            primaryPoint[0] = event.getX(indexA);
            primaryPoint[1] = event.getY(indexA);

            int primary = dragTo(primaryPoint);

            firstMove = false;

            beginTwoFingerGesture(primary, actionIndex,
                    primaryPoint, // drag
                    currentPoint); // rotate
        }

        // =============== 两根手指其中一根抬起
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && twoFinger) {
            firstMove = false;
            // 从二个手指变到一个手指
            int primary = primaryPointer; // only target when redo gestures
            // xy points at one of the point arrays, which are refilled just below, so beginDrag
            // gets the remaining finger's position from this event.
            float[] xy = primaryPoint;
            // 先找到最后一个手指的索引index
            if (actionIndex == primaryPointer) {
                primary = secondaryPointer;
                xy = secondaryPoint;
            }

            primaryPoint[0] = event.getX(primaryPointer);
            primaryPoint[1] = event.getY(primaryPointer);
            secondaryPoint[0] = event.getX(secondaryPointer);
            secondaryPoint[1] = event.getY(secondaryPointer);

            // One last scale and rotate step with both fingers before dropping to a one-finger
            // pan.
            twoFingerMove(primaryPoint, secondaryPoint); // move

            // 最后一根手指按压下去重新开始滑动
            beginDrag(primary, xy);
        }

        // =============== 单根手指抬起
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && oneFinger) {
            // The last pan step runs on lift; dragged stays true only if the finger ended within
            // 30 px of its down point.
            dragged = dragged && !hasMovedFar(downPoint, currentPoint);
            dragTo(currentPoint);
        }

        // =============== 手指移动
        else if (action == MotionEvent.ACTION_MOVE) {
            if (oneFinger) {
                dragged = dragged && !hasMovedFar(downPoint, currentPoint);

                // Inside the shape the finger pans the image; leaving it on the first move hands
                // the cell to the parent as a drag.
                if (hitTest(event)) {
                    translateBy(currentPoint);
                } else {
                    dragTo(currentPoint);

                    if (bitmap == null) {
                        return false;
                    }
                    if (firstMove) {
                        getGloryKing().startDrag(this);
                        dragStarted = true;
                    }
                    firstMove = false;
                }
            } else {
                // Two or more fingers: incremental scale, rotate and shift from the two tracked
                // pointers.
                primaryPoint[0] = event.getX(primaryPointer);
                primaryPoint[1] = event.getY(primaryPointer);
                secondaryPoint[0] = event.getX(secondaryPointer);
                secondaryPoint[1] = event.getY(secondaryPointer);
                scaleRotateBy(primaryPoint, secondaryPoint);
            }

            getPendingValues();
        }

        invalidate();

        return true;
    }

    /**
     * Reused buffers, so touch handling allocates nothing per event.
     */
    private final float[] primaryPoint = new float[2];
    private final float[] secondaryPoint = new float[2];
    private final float[] currentPoint = new float[2];
    private final float[] startPoint = new float[2];
    private final float[] startPoint2 = new float[2];
    /**
     * Midpoint of the two fingers; the centre of rotation and scale and of the snap rotation.
     */
    private final float[] pivot = new float[2];


    public void beginDrag(int cursorIndex, float[] xy) {
        primaryPointer = cursorIndex;
        startPoint[0] = xy[0];
        startPoint[1] = xy[1];
    }

    /**
     * Applies only the movement since the last call: start (100,100) and finger (110,95) add a
     * shift of (10,−5), and the finger becomes the new start.
     */
    public void translateBy(float[] xy) {
        float dx = xy[0] - startPoint[0];
        float dy = xy[1] - startPoint[1];
        userMatrix.postTranslate(dx, dy);
        handleNoop();

        startPoint[0] = xy[0];
        startPoint[1] = xy[1];
    }

    /**
     * Returns the primary pointer index as it was before the step.
     */
    public int dragTo(float[] xy) {
        int ret = primaryPointer;
        translateBy(xy);
        return ret;
    }

    /**
     * Fingers at (0,0) and (100,0) give pivot (50,0), distance 100, and the angle GeometryUtils
     * reports for that pair.
     */
    public void beginTwoFingerGesture(int id1, int id2, float[] p1, float[] p2) {
        primaryPointer = id1;
        secondaryPointer = id2;

        startPoint[0] = p1[0];
        startPoint[1] = p1[1];
        startPoint2[0] = p2[0];
        startPoint2[1] = p2[1];

        pivot[0] = (startPoint[0] + startPoint2[0]) / 2;
        pivot[1] = (startPoint[1] + startPoint2[1]) / 2;

        startAngle = GeometryUtils.angleDegrees(startPoint, startPoint2);
        startDistance = GeometryUtils.distance(startPoint, startPoint2);
    }

    private boolean autoAligned = false;
    private final Matrix autoAlignMatrix = new Matrix();

    /**
     * Java's % keeps the sign, so the snap checks how far the display rotation is from the nearest
     * multiple of 90. Within 2 degrees it prepares a counter-rotation about the pivot: 89 gives
     * theta 1, which becomes −1 when not mirrored; −1.5 gives 1.5, then −1.5. Further away, the
     * snap is cleared.
     */
    private void applyAutoAlign(float pivotX, float pivotY) {
        float angle = MatrixUtils.getRotation(displayMatrix);
        angle = angle % 90;
        boolean positive = angle > 0;
        angle = Math.abs(angle);
        if (angle < 2 || angle > 88) {
            autoAligned = true;
        } else {
            autoAlignMatrix.reset();
            autoAligned = false;
            return;
        }
        // delta Matrix
        float theta = angle;
        if (angle < 2) {
            float delta = angle;
            if (!positive) {
                delta = 0 - delta;
            }

            theta = 0 - delta;
        } else if (angle > 88) {
            float delta = 90 - angle;
            if (!positive) {
                delta = 0 - delta;
            }

            theta = delta;
        }
        // Mirroring reverses the sign of the measured rotation, so the correction direction flips
        // too.
        if (!flipped) {
            theta = theta * -1;
        }

        autoAlignMatrix.setRotate(theta, pivotX, pivotY);
    }

    /**
     * Applies, in order, the change in finger angle about the old pivot, the ratio of finger
     * distances, and the shift of the midpoint, then moves the pivot. Going from 100 to 120 px
     * apart scales by 1.2 for that step.
     */
    public void scaleRotateBy(float[] p1, float[] p2) {
        // first ,apply rotate
        float rotation = GeometryUtils.angleDegrees(p1, p2);
        float theta = rotation - startAngle;
        startAngle = rotation;
        userMatrix.postRotate(theta, pivot[0], pivot[1]);
        // scale
        float distance = GeometryUtils.distance(p1, p2);
        float scale = distance / startDistance;
        // A zero start distance gives infinity and tiny ratios give under 0.05; both become 1,
        // which skips the step. The −1 case only arises from negative values, and the clamp below
        // turns it into 0.05.
        if (Float.isNaN(scale)
                || scale == Float.NEGATIVE_INFINITY
                || scale == Float.POSITIVE_INFINITY
                || Math.abs(scale) < 0.05) {
            scale = Float.isNaN(scale) || scale > 0 ? 1 : -1;
        }
        startDistance = distance;
        // The clamp applies to each step's ratio, not to the total scale in userMatrix.
        if (scale > 10) {
            scale = 10;
        }else if(scale < 0.05f){
            scale = 0.05f;
        }
        userMatrix.postScale(
                scale,
                scale,
                pivot[0],
                pivot[1]);

        // drag
        startPoint[0] = p1[0];
        startPoint[1] = p1[1];
        startPoint2[0] = p2[0];
        startPoint2[1] = p2[1];

        float px = (startPoint[0] + startPoint2[0]) / 2;
        float py = (startPoint[1] + startPoint2[1]) / 2;
        userMatrix.postTranslate(px - pivot[0], py - pivot[1]);

        pivot[0] = px;
        pivot[1] = py;

        handleNoop();
    }

    public void twoFingerMove(float[] p1, float[] p2) {
        scaleRotateBy(p1, p2);
    }

    /**
     * True from a one-finger down until a second finger, a move beyond 30 px, or a down off duty;
     * tap, double tap and long click all require it.
     */
    public boolean dragged = false; // isClicked

    public float[] downPoint = new float[2];

    /**
     * 触摸拖动的判定
     */
    private boolean touchedInside = false;

    /**
     * Anchor of the cell drag; the id field actually holds an action index read with getX(index).
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * 重置拖动的视图
     */
    public void resetDrag() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        lastTouchX = 0;
        lastTouchY = 0;
        dragMatrix.reset();
    }


    /**
     * 拖动外部View
     */
    public boolean onDragEvent(MotionEvent event) {

        boolean ret = true;
        int action = event.getActionMasked();

        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
            activePointerId = event.getActionIndex();
            lastTouchX = event.getX(activePointerId);
            lastTouchY = event.getY(activePointerId);
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ret = false;
                if (currentPath instanceof RectPowerPath) {
                    ((RectPowerPath) currentPath).setRadius(getGloryKing().getRadiusAttr());
                }
                if (currentPath != null) {
                    // Only contentMatrix is applied, so the shape drops its drag offset.
                    currentPath.transformPath(contentMatrix);
                }
                getGloryKing().reorderChildren(this);
                handleNoop();
                break;

            default:

                try {
                    float x2 = event.getX(activePointerId) - lastTouchX;
                    float y2 = event.getY(activePointerId) - lastTouchY;

                    if (x2 != 0 || y2 != 0) {
                        dragMatrix.postTranslate(x2, y2);

                        lastTouchX = event.getX(activePointerId);
                        lastTouchY = event.getY(activePointerId);

                        getGloryKing().updateLastFocus(this, event);
                        handleNoop();
                    }
                } catch (Exception e) {
                    // A bad pointer index resets the anchor so the next event starts afresh.
                    e.printStackTrace();
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    lastTouchX = lastTouchY = 0;
                }

        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        boolean ret = false;
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        boolean oneFinger = event.getPointerCount() == 1; // bitmap single moved

        // The previous copy is recycled before replacement, so only one copy is held at a time.
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        touchedInside = hitTest(event);

        // On down, the crowned view takes the gesture if there is one, else the hovered view;
        // otherwise a touch inside the shape makes this view the hover and puts it on duty.
        if (action == MotionEvent.ACTION_DOWN) {
            if (oneFinger) {
                if (touchedInside) {
                    firstMove = true;
                }else {
                    firstMove = false;
                }
                dragged = true;
                downPoint[0] = event.getX(actionIndex);
                downPoint[1] = event.getY(actionIndex);
            }

            if (getGloryKing().hasCrown()) {
                setOnDuty(getGloryKing().isCrown(this));
            } else if (getGloryKing().hasHover()) {
                setOnDuty(getGloryKing().isHover(this));
            } else {
                if (touchedInside) {
                    getGloryKing().setHoverPrince(this);
                }
                setOnDuty(touchedInside);
            }
        }

        // During a cell drag every event goes to the dragger until it returns false; then this
        // view leaves duty.
        if (dragStarted) {
            dragStarted = getGloryKing().getDragger() != null && getGloryKing().getDragger().onDragEvent(event);
            if (!dragStarted) {
                setOnDuty(false);
            }
            ret = dragStarted;
        } else {
            if (onDuty) {
                // 手势停止
                if (((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && event.getPointerCount() == 1)
                        || action == MotionEvent.ACTION_CANCEL) {
                    handleImageTouch(event);

                    setOnDuty(false);
                    getGloryKing().clearHover();
                    if (autoAligned) {
                        userMatrix.postConcat(autoAlignMatrix);
                        autoAlignMatrix.reset();
                        autoAligned = false;
                    }

                    ret = gestureDetector.onTouchEvent(event);
                } else {
                    gestureDetector.onTouchEvent(event);
                    super.onTouchEvent(event);
                    ret = handleImageTouch(event);
                }
            } else {
                // Not on duty: this gesture can neither tap nor start a drag.
                dragged = false;
                firstMove = false;
            }
        }
        return ret;
    }

    /**
     * Drops the user transform and forces a relayout; updateContent then rebuilds displayMatrix
     * from the fit.
     */
    public void resetTransform() {
        userMatrix.reset();
        displayMatrix.reset();
        displayMatrix.set(baseMatrix);
        updateContent(null, null, true);
    }

    @Override
    public boolean performLongClick() {
        // Long press only fires with an image and while the gesture is still tap-like.
        return getBitmap() != null && dragged && super.performLongClick();
    }

    /**
     * Scratch matrices for several methods; each use resets or overwrites them first.
     */
    private final Matrix tempMatrix = new Matrix();
    private final Matrix workMatrix = new Matrix();
    private final Matrix invertMatrix = new Matrix();
    /**
     * Fit of the padded bitmap into the shape's inset bounds, in view coordinates.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Final bitmap-to-view matrix used as the shader's local matrix.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * The user's pan, zoom and rotation, post-applied in view coordinates.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * Last fit target in view coordinates; null until the first fit with a bitmap, which rotate()
     * requires.
     */
    RectF targetRect;


    // 旋转
    private ValueAnimator rotateAnimator;

    /**
     * Lazy 300 ms animator that turns the image 0 to 90 degrees about the fit centre. It previews
     * the turn only through animShader, with the shape copied into animPath so it stays still.
     */
    private ValueAnimator getRotateAnimator() {
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(1);
            rotateAnimator.setDuration(300);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float percent = (float) animator.getAnimatedValue();
                    rotateAngle = 90f * percent;
                    rotateMatrix.reset();
                    float x = targetRect.centerX();
                    float y = targetRect.centerY();
                    rotateMatrix.setRotate(rotateAngle, x, y);

                    getAnimPaint();
                    // Pre-concatenation applies displayMatrix first, then the preview rotation in
                    // view space.
                    rotateMatrix.preConcat(displayMatrix);
                    synchronized (shaderLock) {
                        if (animShader != null) {
                            animShader.setLocalMatrix(rotateMatrix);
                        }
                    }

                    invalidate();
                }
            });

            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                    if (currentPath != null) {
                        getAnimPath().reset();
                        getAnimPath().addPath(currentPath.getPath());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The full 90 degrees is folded into userMatrix and displayMatrix, then a
                    // forced relayout rebuilds everything from it.
                    rotateMatrix.reset();
                    float x = targetRect.centerX();
                    float y = targetRect.centerY();
                    rotateMatrix.setRotate(rotateAngle, x, y);
                    rotateAngle = 0;
                    userMatrix.postConcat(rotateMatrix);

                    displayMatrix.postConcat(rotateMatrix);

                    rotateMatrix.reset();

                    animating = false;
                    updateContent(null, null, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        return rotateAnimator;
    }


    /**
     * Ignored while another animation runs or before any fit has set targetRect.
     */
    public void rotate() {
        if (!animating && targetRect != null) {
            getRotateAnimator().start();
        }
    }

    private Matrix rotateMatrix = new Matrix();
    private float rotateAngle = 0;

    /**
     * Guards animShader between getAnimPaint and animator updates.
     */
    private final Object shaderLock = new Object();
    private BitmapShader mergeShader;
    private Paint mergePaint;

    /**
     * Lazily created plain fill paint that holds the flip overlay shader; dropped when the flip
     * ends.
     */
    private Paint getMergePaint() {
        if (mergePaint == null) {
            mergePaint = new Paint();
            mergePaint.setStyle(Paint.Style.FILL);
        }

        return mergePaint;
    }


    private ValueAnimator flipAnimator;

    /**
     * Lazy 300 ms flip overlay. On start it relayouts with the new flip state, then builds a
     * shader that mirrors first and then applies the new displayMatrix, which shows the pre-flip
     * image for drawContent to fade out.
     */
    private ValueAnimator getFlipAnimator() {
        if (flipAnimator == null) {
            flipAnimator = ValueAnimator.ofFloat(1);
            flipAnimator.setDuration(300);
            flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    flipProgress = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            flipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator valueAnimator) {
                    flipping = true;

                    updateContent(null, null, true);
                    mergeShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    tempMatrix.reset();
                    tempMatrix.setScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    tempMatrix.postConcat(displayMatrix);
                    mergeShader.setLocalMatrix(tempMatrix);
                    tempMatrix.reset();
                    getMergePaint().setShader(mergeShader);
                }

                @Override
                public void onAnimationEnd(Animator valueAnimator) {
                    flipping = false;
                    mergeShader = null;
                    mergePaint = null;
                }

                @Override
                public void onAnimationCancel(Animator valueAnimator) {

                }

                @Override
                public void onAnimationRepeat(Animator valueAnimator) {

                }
            });
        }
        return flipAnimator;
    }


    public RectF getRectTarget() {
        return targetRect;
    }

    private boolean flipped = false;

    /**
     * Toggles the mirror, cancelling a running flip first; without a bitmap only the flag changes.
     */
    public void flip() {
        if (getFlipAnimator().isRunning()) {
            getFlipAnimator().cancel();
        }
        flipped = !flipped;
        if (bitmap != null) {
            getFlipAnimator().start();
        }
    }

    public void setFlip(boolean flip) {
        // Only stores the flag; it shows at the next updateContent or applyMatrices.
        flipped = flip;
    }


    /**
     * Bounds of the shape in view coordinates, truncated to whole pixels by the int casts; an
     * empty Rect when no shape is set.
     */
    public Rect getCurrentPathRect() {
        RectF rectF = new RectF();
        Rect rect;
        if (currentPath == null) {
            rect = new Rect();
        } else {
            currentPath.getPath().computeBounds(rectF, true);
            rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        }
        return rect;
    }
}
