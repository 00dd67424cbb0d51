/*
 * Shows a bitmap as a sticker that the user can drag, pinch-scale and rotate inside this view,
 * drawn through a BitmapShader and clipped to a four-corner zone given as fractions of the bitmap.
 * Placement is kept two ways: the normalized centerX, centerY, scale and rotation fields, and
 * drawMatrix (bitmap pixels to view pixels). updateMatrices rebuilds drawMatrix from the fields,
 * and updateCenterAndScale reads the fields back from it, so each size, bitmap or zone change
 * first reads and then rebuilds. Touch moves drawMatrix directly, applyClipPath refreshes the
 * shader and path, and keepImageVisible pulls the image back on release. Taps move focus through
 * StickerFocusHelper.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.AppEventBus;
import com.LorreLio.potobase.newcollage.MatrixUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.zoomlayout.AngleUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * StickerHandler lets sibling views hit-test this sticker and reach its focus helper. Target lets
 * Picasso hand a loaded bitmap to onBitmapLoaded.
 */
public class ImagePinView extends View implements StickerHandler, Target {
    private boolean initialized = false;
    private boolean attached = false;
    /**
     * Reused for every rebuild: it is filled in bitmap pixels by buildClipPath, moved into view
     * pixels by applyClipPath, then filled and stroked in onDraw.
     */
    private final Path clipPath = new Path();
    private int pinId = -1;
    private File file;
    /**
     * Fractions of the view width and height at which the bitmap centre sits, so 0.5 means the
     * middle.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * Normalized size asked for by setNormalizedPosition. It stays here until updateMatrices can
     * run with a size and a bitmap, turns it into scale, and resets it to -1.
     */
    private float pendingWidth = -1;
    private float pendingHeight = -1;
    /**
     * Degrees, applied with postRotate about the bitmap centre.
     */
    private float rotation = 0;
    private float scale = 1;

    /**
     * Set once updateMatrices has built drawMatrix. Before that, drawMatrix is still identity, so
     * updateCenterAndScale must not read the fields back from it.
     */
    private boolean hasLayout = false;
    private boolean longPressPending = false;
    private long touchDownTime = 0;
    /**
     * Where the current possible tap went down; resetTouchState parks it at -20000.
     */
    private final float[] downPoint = new float[2];

    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * imageMatrix mirrors the bitmap when the clip zone is reversed. drawMatrix places the bitmap
     * in the view. finalMatrix is imageMatrix followed by drawMatrix and becomes the shader's
     * local matrix.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix finalMatrix = new Matrix();
    /**
     * Only worked out below KitKat. When true, onDraw fills the whole view rectangle instead of
     * the clip path.
     */
    private boolean useSoftwareClip = false;

    /**
     * Pointer indices (not ids) of the first and second tracked fingers, with -1 meaning none. The
     * touch points hold their coordinates from the previous event, stored in the finally block of
     * onTouchEvent.
     */
    private int pointer1Index = -1;
    private int pointer2Index = -1;
    private float[] touchPoint1;
    private float[] touchPoint2;
    private StickerFocusHelper focusHelper;

    /**
     * Reused by scaleAndRotate so a pinch does not allocate a Matrix on each move.
     */
    private final Matrix tmpMatrix = new Matrix();
    /**
     * Four corners as x,y pairs in bitmap fractions: top-left, bottom-left, top-right,
     * bottom-right for the default. buildClipPath visits them in the order 0, 1, 3, 2 so the path
     * runs round the rim.
     */
    private float[] clipZone = new float[]{
            0, 0,
            0, 1,
            1, 0,
            1, 1,
    };//绘制区域
    /**
     * Only stored here and handed on by toEntity; drawing in this class does not use them.
     */
    private Filter2Proxy filterProxy;
    private float filterProgress;
    /**
     * View bounds grown by half the stroke width; on KitKat and later the clip path is intersected
     * with it.
     */
    private Path viewPath;
    private ImageEntity imageEntity;

    public ImagePinView(Context context) {
        super(context);
        init(context);
    }

    public ImagePinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImagePinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public ImagePinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * All four constructors end here.
     */
    private void init(Context context) {
        if (initialized) {
            return;
        } else {
            setDrawingCacheEnabled(false);
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The int 0xFF000000 plus up to 0xFFFFFF keeps alpha at FF and picks random RGB. Once a
        // shader is set, the colours come from the bitmap.
        fillPaint.setColor((int) Math.round(0xFF000000 + Math.random() * 0xFFFFFF));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xFF0089FF);
        // 4dp line for the focus outline; getViewPath pads by half of it.
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(4.0f));
        strokePaint.setStyle(Paint.Style.STROKE);
        focusHelper = new StickerFocusHelper(this);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public StickerFocusHelper getStickeFocusHelper() {
        return focusHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        // The focus helper is on the event bus only while attached; detach unregisters it before
        // super runs.
        super.onAttachedToWindow();
        attached = true;
        AppEventBus.getInstance().register(focusHelper);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        AppEventBus.getInstance().unregister(focusHelper);
        super.onDetachedFromWindow();
    }

    @Override
    public View getStickerView() {
        return this;
    }

    @Override
    public void invalidateSticker() {
        invalidate();
    }

    /**
     * Reads the fields back from drawMatrix first, so drags made since the last layout are in the
     * snapshot. Returns null when no bitmap has been set.
     */
    public PinEntity toEntity() {
        updateCenterAndScale(getWidth(), getHeight());
        return bitmap == null ?
                null :
                new PinEntity(pinId, file,
                        filterProxy, filterProgress,
                        isClipZoneReversed(),
                        centerX, centerY, scale, rotation,
                        clipZone, getWidth(), bitmap.getWidth()
                );
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    /**
     * The pin id is the hash of the entity id. Without one, the current milliseconds are cast to
     * int, which wraps.
     */
    public void setImageEntity(ImageEntity entity) {
        this.imageEntity = entity;
        int id = (int) System.currentTimeMillis();
        setPinSource((entity != null && entity.getId() != null) ? entity.getId().hashCode() : id, entity == null ? null : entity.getFile());
    }

    public void setPinSource(int pinId, File file) {
        this.pinId = pinId;
        this.file = file;
    }

    public Filter2Proxy getFilterProxy() {
        return filterProxy;
    }

    public float getFilterProgress() {
        return filterProgress;
    }

    public void setFilter(Filter2Proxy filter, float progress) {
        this.filterProxy = filter;
        this.filterProgress = progress;
    }

    /**
     * On KitKat and later, or when fullScaled, the bitmap is used as given. Older devices get a
     * copy shrunk to fit the view, never enlarged, plus a 1px border on each side. For example, a
     * 500x400 view and a 1000x1000 bitmap give min(0.5, 0.4) = 0.4, so the copy is 402x402 and the
     * image is drawn into (1,1)-(401,401). With no view size yet, the scale stays 1.
     */
    public void setBitmapScaled(boolean fullScaled, Bitmap unScaledBitmap) {
        if (unScaledBitmap == null) {
            setBitmap(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || fullScaled) {
            setBitmap(unScaledBitmap);
        } else {
            //缩小到小于View大小
            float scale = 1;
            if (getWidth() > 0 && getHeight() > 0) {
                scale = Math.min((float) getWidth() / unScaledBitmap.getWidth(), (float) getHeight() / unScaledBitmap.getHeight());
                scale = Math.min(1, scale);
            }
            int scaledWidth = (int) (unScaledBitmap.getWidth() * scale + 2);
            int scaledHeight = (int) (unScaledBitmap.getHeight() * scale + 2);
            Bitmap scaledImage = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(scaledImage);
            // 0xFFFFFF has alpha 0, so the border stays transparent. With the CLAMP shader, the
            // area beyond the copy repeats this transparent edge rather than the image's edge
            // pixels.
            canvas.drawColor(0xFFFFFF);
            canvas.drawBitmap(unScaledBitmap, null, new RectF(1, 1, scaledWidth - 1, scaledHeight - 1), paint);
            setBitmap(scaledImage);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * In debug builds, a null bitmap or one with a side over 2000px throws.
     */
    private void setBitmap(Bitmap bitmap) {
        if (PotoApplication.isDebugMode() && (bitmap == null || bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000)) {
            throw new RuntimeException("invalid bmp please check null or size");
        }

        //先更新中心点、缩放和旋转
        updateCenterAndScale(getWidth(), getHeight());

        // Keeps the on-screen width when swapping bitmaps. For example, an 800px-wide bitmap at
        // scale 0.5 shows 400px; a 400px-wide replacement gets 0.5*800/400 = 1.0 and still shows
        // 400px.
        if (this.bitmap != null) {
            //保持相同大小
            scale = scale * this.bitmap.getWidth() / bitmap.getWidth();
        }
        this.bitmap = bitmap;
        buildClipPath(bitmap);//更新裁剪区域
        shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);

        updateMatrices();
        invalidate();
    }

    /**
     * The width and height are only queued as pending values. If the view has no size or no bitmap
     * yet, they are applied at a later updateMatrices, such as the one in onSizeChanged.
     */
    public void setNormalizedPosition(
            @FloatRange(from = 0, to = 1) float centerX,
            @FloatRange(from = 0, to = 1) float centerY,
            @FloatRange(from = 0, to = 1) float width,
            @FloatRange(from = 0, to = 1) float height,
            float rotation) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.pendingWidth = width;
        this.pendingHeight = height;
        this.rotation = rotation;
        updateMatrices();
    }

    /**
     * Maps the bitmap centre through drawMatrix and divides by the given size. For example, a
     * centre landing at (300,200) in a 600x400 layout gives 0.5, 0.5. Callers pass the size that
     * drawMatrix was built for, which in onSizeChanged is the old size. Nothing changes without a
     * size, a bitmap or a built drawMatrix.
     */
    public void updateCenterAndScale(float oldWidth, float oldHeight) {
        if (oldWidth > 0 && oldHeight > 0 && bitmap != null && hasLayout) {
            //恢复新布局下的中心点，旋转角和缩放
            float[] point = new float[]{bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f};
            drawMatrix.mapPoints(point);
            centerX = point[0] / oldWidth;
            centerY = point[1] / oldHeight;
            scale = MatrixUtils.getScale(drawMatrix);
            rotation = -MatrixUtils.getRotation(drawMatrix);
        }
    }

    /**
     * The rectangle reaches half a stroke width past each view edge; with 4dp strokes that is 2dp.
     */
    public Path getViewPath() {
        Path path = new Path();
        float paddingForLine = strokePaint.getStrokeWidth() / 2f;
        path.moveTo(-paddingForLine, -paddingForLine);
        path.lineTo(-paddingForLine, getHeight() + paddingForLine);
        path.lineTo(getWidth() + paddingForLine, getHeight() + paddingForLine);
        path.lineTo(getWidth() + paddingForLine, -paddingForLine);
        path.close();
        return path;
    }

    /**
     * Rewinds and refills the shared clipPath in bitmap pixels and returns that same object. A
     * null bitmap leaves it empty. With the default zone the path is (0,0), (0,h), (w,h), (w,0).
     */
    public Path buildClipPath(Bitmap bitmap) {
        Path path = clipPath;
        path.rewind();
        if (bitmap == null) {

        } else {
            path.moveTo(clipZone[0] * bitmap.getWidth(), clipZone[1] * bitmap.getHeight());
            path.lineTo(clipZone[2] * bitmap.getWidth(), clipZone[3] * bitmap.getHeight());
            path.lineTo(clipZone[6] * bitmap.getWidth(), clipZone[7] * bitmap.getHeight());
            path.lineTo(clipZone[4] * bitmap.getWidth(), clipZone[5] * bitmap.getHeight());
            path.close();
        }
        return path;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setBitmapScaled(false, bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    private void resetTouchState() {
        longPressPending = false;
        touchDownTime = 0;
        downPoint[0] = -20000;
        downPoint[1] = -20000;
    }

    /**
     * True only for the ACTION_UP of a one-finger touch that stayed within a threshold of its down
     * point and lasted under 300 ms. It also needs no other sticker to hold focus, or this one to
     * hold it. Any second finger resets the state, so a pinch never ends as a tap.
     */
    private boolean isTapGesture(MotionEvent event) {
        boolean tapGesture = false;
        if (StickerFocusHelper.focusedSticker != null && !focusHelper.isFocused()) {
            //有其它聚焦的对象且自己没有获得焦点，忽略以下动作
            resetTouchState();
        } else if (event.getPointerCount() > 1) {
            //忽略多点触屏
            resetTouchState();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            //单指按下
            longPressPending = true;
            downPoint[0] = event.getX();
            downPoint[1] = event.getY();
            touchDownTime = SystemClock.elapsedRealtime();
            //处理抬起
        } else {
            if (longPressPending) {
                // The threshold is the smaller of the touch's minor axis and 15dp. For example, a
                // minor axis of 20px against 45px for 15dp gives 20px, so a 25px drift cancels the
                // tap.
                final float threshold = Math.min(event.getTouchMinor(), DensityUtils.dpToPx(15.0f));
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(event.getX() - downPoint[0]) > threshold || Math.abs(event.getY() - downPoint[1]) > threshold) {
                        //不是点击事件
                        resetTouchState();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && longPressPending) {
                    if (SystemClock.elapsedRealtime() - touchDownTime < 300) {
                        //300毫秒内抬起，认定是敲击给焦点
                        tapGesture = true;
                        resetTouchState();
                    } else {
                        //其它情况
                        resetTouchState();
                    }
                } else {
                    //其它事件全部忽略
                    resetTouchState();
                }
            }
        }
        return tapGesture;
    }

    @Override
    public boolean containsPoint(float rawEventX, float rawEventY) {
        if (bitmap != null) {
            float[] point = new float[2];
            point[0] = rawEventX;
            point[1] = rawEventY;
            Matrix inverted = new Matrix();
            drawMatrix.invert(inverted);
            inverted.mapPoints(point);
            return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
        } else {
            return false;
        }
    }

    /**
     * How much of the image, in view pixels, keepImageVisible keeps inside the view.
     */
    private float getMinVisibleEdge() {
        return DensityUtils.dpToPx(30.0f);
    }

    /**
     * Shifts drawMatrix only; the normalized fields catch up at the next updateCenterAndScale.
     */
    public void keepImageVisible() {
        if (bitmap == null) {
            return;
        }
        float offsetValue[] = computeClampOffset();
        drawMatrix.postTranslate(offsetValue[0], offsetValue[1]);
        applyClipPath();
    }

    /**
     * 计算让图像保持部分可见所需的平移量
     */
    public float[] computeClampOffset() {
        // The four bitmap corners in view pixels.
        float[] edgePoint = new float[]{
                0, 0,
                0, bitmap.getHeight(),
                bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight()
        };
        drawMatrix.mapPoints(edgePoint);
        //找到四个点坐标的外接矩形，计算：
        //中心点坐标xy
        //在右和下，最近边的向量
        float lx = 10000, rx = -10000, uy = 10000, dy = -10000;
        float px = 0, py = 0;
        for (int i = 0; i < edgePoint.length; i += 2) {
            if (edgePoint[i] < lx) {
                lx = edgePoint[i];
                py = edgePoint[i + 1];
            }
            if (edgePoint[i] > rx) {
                rx = edgePoint[i];
            }
            if (edgePoint[i + 1] < uy) {
                uy = edgePoint[i + 1];
                px = edgePoint[i];
            }
            if (edgePoint[i + 1] > dy) {
                dy = edgePoint[i + 1];
            }
        }
        float width = rx - lx, height = dy - uy;
        // leftx and upy are the legs of the corner triangle, between the box and the image, at the
        // box's top-left; rightx and downy are the other parts of the box sides. For a rotated
        // rectangle, the top-right and bottom-left triangles have legs rightx and downy.
        float leftx = px - lx, rightx = width - leftx, upy = py - uy, downy = height - upy;
        float cx = (lx + rx) / 2, cy = (uy + dy) / 2;
        float safeX = 0, safeY = 0;
        // First pass clamps the box so at least the minimum edge of it overlaps the view on each
        // axis. For example, with view width 1000, box width 200 and edge 90, cx must stay in
        // [-10, 1010]; cx = -50 gives safeX = 40.
        if (cx < getMinVisibleEdge() - width / 2) {
            safeX = getMinVisibleEdge() - width / 2 - cx;
        } else if (cx > getWidth() + width / 2 - getMinVisibleEdge()) {
            safeX = getWidth() + width / 2 - getMinVisibleEdge() - cx;
        }
        if (cy < getMinVisibleEdge() - height / 2) {
            safeY = getMinVisibleEdge() - height / 2 - cy;
        } else if (cy > getHeight() + height / 2 - getMinVisibleEdge()) {
            safeY = getHeight() + height / 2 - getMinVisibleEdge() - cy;
        }

        float[] offsetValue = null;
        // A zero leg means an image corner sits on a box corner, as when the image is not rotated,
        // so the box clamp alone is used.
        if (leftx == 0 || rightx == 0 || upy == 0 || downy == 0) {
            offsetValue = new float[]{safeX, safeY};
        } else {
            //使用3个点确定平行四边形的逻辑
            //图像必需保留部分的左上角
            float pcx = cx + safeX, pcy = cy + safeY;
            // Each second argument pair below is the distance between a box edge and the line
            // lying one minimum edge inside the facing view edge. The four calls test the four
            // corner triangles in turn, the dx and dy flags set the signs, and the first non-null
            // result is added to the box shift.
            float ax = pcx - getMinVisibleEdge() + width / 2, ay = pcy - getMinVisibleEdge() + height / 2;//中间两项是可见矩形的对角
            float[] dstPoint;
            if ((dstPoint = computeIntersection(leftx, upy, ax, ay, true, true)) != null) {
                offsetValue = new float[]{safeX + dstPoint[0], safeY + dstPoint[1]};
            } else if ((dstPoint = computeIntersection(rightx, downy, getWidth() + width / 2 - getMinVisibleEdge() - pcx, ay, false, true)) != null) {
                offsetValue = new float[]{safeX + dstPoint[0], safeY + dstPoint[1]};
            } else if ((dstPoint = computeIntersection(rightx, downy, ax, getHeight() + height / 2 - getMinVisibleEdge() - pcy, true, false)) != null) {
                offsetValue = new float[]{safeX + dstPoint[0], safeY + dstPoint[1]};
            } else if ((dstPoint = computeIntersection(leftx, upy, getWidth() + width / 2 - getMinVisibleEdge() - pcx, getHeight() + height / 2 - getMinVisibleEdge() - pcy, false, false)) != null) {
                offsetValue = new float[]{safeX + dstPoint[0], safeY + dstPoint[1]};
            } else {
                offsetValue = new float[]{safeX, safeY};
            }
        }
        return offsetValue;
    }

    private boolean isTouchInside(MotionEvent event) {
        // While any sticker holds focus, only this sticker's focus counts, wherever the finger
        // lands.
        return StickerFocusHelper.focusedSticker != null ? focusHelper.isFocused() : containsPoint(event.getX(), event.getY());
    }

    /**
     * Swaps the left-hand corner pairs with the right-hand ones, which mirrors the zone and turns
     * its winding over. For example, the default zone becomes 1,0,1,1,0,0,0,1, and
     * isClipZoneReversed goes from false to true, so updateMatrices now adds the mirror.
     */
    public void flipClipZone() {
        clipZone = new float[]{
                clipZone[4], clipZone[5],
                clipZone[6], clipZone[7],
                clipZone[0], clipZone[1],
                clipZone[2], clipZone[3],
        };
        updateCenterAndScale(getWidth(), getHeight());
        updateMatrices();
    }

    /**
     * Takes the cross product of corner 3 minus corner 0 and corner 1 minus corner 0. For the
     * default zone it is 1*1 - 1*0 = 1, so not reversed. A zero, degenerate zone counts as
     * reversed.
     */
    private boolean isClipZoneReversed() {
        float ax = clipZone[6] - clipZone[0];
        float ay = clipZone[7] - clipZone[1];

        float bx = clipZone[2] - clipZone[0];
        float by = clipZone[3] - clipZone[1];
        return !(ax * by - ay * bx > 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // drawMatrix is still in old-size pixels, so it is read back with the old size. scale then
        // follows the width ratio: going from 500 to 1000px wide turns 0.4 into 0.8. At the first
        // sizing hasLayout is false, so only updateMatrices runs, and it can use any pending size.
        if (w != oldw || h != oldh) {
            //重新构建路径
            viewPath = getViewPath();
            //重建矩阵
            if (hasLayout) {
                updateCenterAndScale(oldw, oldh);
                //把其它参数按比例调变
                if (oldw > 0) {
                    scale *= w / (float) oldw;
                }
            }
            updateMatrices();
        }
    }

    /**
     * Without a view size nothing is built, not even viewPath; without a bitmap only viewPath is
     * built.
     */
    private void updateMatrices() {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return; //此时view尚未构建好
        }

        if (viewPath == null) {
            viewPath = getViewPath();
        }

        if (bitmap == null) {
            return;
        }
        imageMatrix.reset();
        // Mirrors the bitmap about an axis through the midpoint of corners 0 and 3. The angle
        // comes from AngleUtil.getRadians on corners 0 and 2, converted to degrees: rotate by
        // minus that angle, flip x, rotate back.
        if (isClipZoneReversed()) {
            //翻转
            float bmpWidth = bitmap.getWidth();
            float bmpHeight = bitmap.getHeight();
            float defaultTopAngle = (float) (AngleUtil.getRadians(
                    clipZone[0] * bmpWidth, clipZone[1] * bmpHeight,
                    clipZone[4] * bmpWidth, clipZone[5] * bmpHeight
            ) * 180 / Math.PI);
            float px = bmpWidth * (clipZone[0] + clipZone[6]) / 2;
            float py = bmpHeight * (clipZone[1] + clipZone[7]) / 2;
            imageMatrix.setRotate(-defaultTopAngle, px, py);
            imageMatrix.postScale(-1, 1, px, py);
            imageMatrix.postRotate(defaultTopAngle, px, py);
        }

        drawMatrix.reset();
        //先按原大小放上去
        drawMatrix.setTranslate(
                centerX * width - bitmap.getWidth() / 2,
                centerY * height - bitmap.getHeight() / 2);
        if (pendingWidth > 0) {
            // Makes the shown area equal pendingWidth*pendingHeight times the width squared. For
            // example, width 1000, 0.5 by 0.3, and a 400x300 bitmap give sqrt(150000/120000),
            // about 1.118. The pending values are then used up.
            scale = (float) Math.sqrt(width * width * pendingWidth * pendingHeight / (bitmap.getWidth() * bitmap.getHeight()));
            pendingWidth = -1;
            pendingHeight = -1;
        }
        // Scale and rotation pivot on the bitmap centre placed by the translate above.
        drawMatrix.postScale(scale, scale, centerX * width, centerY * height);
        drawMatrix.postRotate(rotation, width * centerX, height * centerY);
        hasLayout = true;
        applyClipPath();
        invalidate();
    }

    /**
     * 更新着色器矩阵和裁剪路径
     */
    private void applyClipPath() {
        // The shader applies the mirror in bitmap space first, then the placement.
        finalMatrix.reset();
        finalMatrix.set(imageMatrix);
        finalMatrix.postConcat(drawMatrix);
        shader.setLocalMatrix(finalMatrix);
        //更新矩形路径
        buildClipPath(bitmap);
        // The clip path goes through drawMatrix only, so the zone outline stays in place while a
        // mirrored image flips under it.
        clipPath.transform(drawMatrix);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Path.op needs API 19 (KitKat), hence the version checks here.
            clipPath.op(viewPath, Path.Op.INTERSECT);
        }

        //检测如果面积过大，不应用裁剪
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat, the lengths of the placed left and top bitmap edges are multiplied. If
            // that area beats the view's, the whole view is filled instead. For example, a
            // 1200x900 image in a 1000x800 view gives 1,080,000 > 800,000.
            float[] matPoint = new float[6];
            matPoint[0] = 0;
            matPoint[1] = 0;
            matPoint[2] = 0;
            matPoint[3] = bitmap.getHeight();
            matPoint[4] = bitmap.getWidth();
            matPoint[5] = 0;
            drawMatrix.mapPoints(matPoint);
            double scalXX = Math.hypot(
                    matPoint[0] - matPoint[2],
                    matPoint[1] - matPoint[3]
            );
            double scalYY = Math.hypot(
                    matPoint[0] - matPoint[4],
                    matPoint[1] - matPoint[5]
            );
            double cntArea = scalXX * scalYY;
            if (cntArea > getWidth() * getHeight()) {
                useSoftwareClip = true;
            } else {
                useSoftwareClip = false;
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn outside the view rectangle.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && useSoftwareClip) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
            } else {
                canvas.drawPath(clipPath, fillPaint);
            }
            // The blue outline follows the clip path and is drawn only while focused.
            if (focusHelper.isFocused()) {
                canvas.drawPath(clipPath, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap handling runs before gesture tracking. A tap on the image focuses it. A tap
        // elsewhere searches the siblings from the topmost child down, focuses the first sticker
        // containing the point, and then clears focus if this view still reports it.
        if (isTapGesture(event)) {
            if (containsPoint(event.getX(), event.getY())) {
                if (!focusHelper.isFocused()) {
                    focusHelper.focus();
                }
            } else if (getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) getParent();
                for (int ric = parentViewGroup.getChildCount() - 1; ric >= 0; ric--) {
                    View view = parentViewGroup.getChildAt(ric);
                    if (view instanceof StickerHandler) {
                        if (((StickerHandler) view).containsPoint(event.getX(), event.getY())) {
                            ((StickerHandler) view).getStickeFocusHelper().focus();
                            parentViewGroup.invalidate();
                            break;
                        }
                    }
                }
                if (focusHelper.isFocused()) {
                    StickerFocusHelper.clearFocus();
                }
            } else {
                StickerFocusHelper.clearFocus();
            }
            invalidate();
        }

        try {
            switch (event.getActionMasked()) {
                // A new gesture forgets old pointers. Returning false for a down outside the
                // sticker stops the rest of this gesture reaching the view, and the image is
                // clamped first.
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 1) {
                        touchPoint1 = null;
                        touchPoint2 = null;
                        pointer1Index = event.getActionIndex();
                        pointer2Index = -1;
                        if (!isTouchInside(event)) {
                            keepImageVisible();
                            return false;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the first extra finger is tracked; a third finger changes nothing.
                    if (pointer2Index == -1) {
                        touchPoint2 = null;
                        pointer2Index = event.getActionIndex();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // One finger drags and two fingers pinch or rotate. With the first finger
                    // gone, moves only clamp.
                    if (pointer1Index == -1) {
                        keepImageVisible();
                        return false;
                    } else if (pointer2Index == -1) {
                        translateWithPointer(event);
                    } else {
                        scaleAndRotate(event);
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Lifting the first finger ends the gesture's tracking; lifting the second
                    // falls back to one-finger dragging. A lifted pointer at index 1 clamps the
                    // image and reaches the final return false.
                    if (pointer1Index == event.getActionIndex()) {
                        pointer1Index = -1;
                        touchPoint1 = null;
                        keepImageVisible();
                        return false;
                    } else if (pointer2Index == event.getActionIndex()) {
                        pointer2Index = -1;
                        touchPoint2 = null;
                    }
                    if (event.getActionIndex() != 1) {
                        return true;
                    }
                    //并非重置触控点，否则会有跳动
                    keepImageVisible();
                    break;
                default:
                    return true;
            }
        } finally {
            //统一存储坐标点
            if (pointer1Index != -1) {
                if (pointer1Index < event.getPointerCount()) {
                    touchPoint1 = new float[]{event.getX(pointer1Index), event.getY(pointer1Index)};
                } else {
                    pointer1Index = -1;
                    touchPoint1 = null;
                }
            }
            if (pointer2Index != -1) {
                if (pointer2Index < event.getPointerCount()) {
                    touchPoint2 = new float[]{event.getX(pointer2Index), event.getY(pointer2Index)};
                } else {
                    pointer2Index = -1;
                    touchPoint2 = null;
                }
            }
        }

        return false;
    }

    /**
     * For ACTION_MOVE getActionIndex() is 0, so dragging goes on only while the first tracked
     * pointer is at index 0. For example, a previous point of (100,200) and a current one of
     * (110,195) post a (10,-5) translation.
     */
    private void translateWithPointer(MotionEvent event) {
        if (pointer1Index == -1) {
            return;
        }
        if (event.getActionIndex() != pointer1Index) {
            return;
        }

        if (touchPoint1 == null) {
            return;
        }

        float dx = event.getX() - touchPoint1[0];
        float dy = event.getY() - touchPoint1[1];
        drawMatrix.postTranslate(dx, dy);
        applyClipPath();
    }

    /**
     * Post-concatenates the change from the previous finger pair to the current one, so the
     * transform builds up one event at a time.
     */
    private void scaleAndRotate(MotionEvent event) {
        if (pointer1Index == -1 || pointer2Index == -1 || touchPoint1 == null || touchPoint2 == null) {
            return;
        }

        buildSimilarityMatrix(tmpMatrix, touchPoint1[0], touchPoint1[1], touchPoint2[0], touchPoint2[1],
                event.getX(pointer1Index), event.getY(pointer1Index),
                event.getX(pointer2Index), event.getY(pointer2Index));
        drawMatrix.postConcat(tmpMatrix);
        applyClipPath();
    }

    public float[] getClipZone() {
        // Returns the field itself; changes made through it take effect only at the next
        // buildClipPath.
        return clipZone;
    }

    /**
     * A null argument restores the full-bitmap zone without rebuilding matrices or path. A
     * non-null one is copied, then read back and rebuilt like flipClipZone.
     */
    public void setClipZone(@FloatRange(from = 0, to = 1) float[] clipZone) {
        if (clipZone == null) {
            this.clipZone = new float[]{
                    0, 0,
                    0, 1,
                    1, 0,
                    1, 1,
            };
        } else if (clipZone.length != 8) {
            throw new RuntimeException("must be eight");
        } else {
            this.clipZone = clipZone.clone();
            updateCenterAndScale(getWidth(), getHeight());
            updateMatrices();
        }
    }

    /**
     * Returns the perpendicular offset from (px, py) to the line through (nx, 0) and (0, ny), with
     * signs flipped where dx or dy is false. It returns null when px or py is negative or when
     * nx*px + ny*py reaches nx*ny. For example, nx = 3, ny = 4 and p = (0,0) pass the test (0 <
     * 12) and give (48/25, 36/25) = (1.92, 1.44), which lies on 4x + 3y = 12.
     */
    private static float[] computeIntersection(float nx, float ny, float px, float py, boolean dx, boolean dy
    ) {
        float nparaX = nx * px + ny * py;//n向量与p向量的数量积
        if (nparaX >= nx * ny) {
            return null;
        } else if (px < 0 || py < 0) {
            //无交点
            return null;
        } else {
            float nlength2 = nx * nx + ny * ny;
            float intersectionX = ((dx ? 1f : -1f) * (nx * ny * ny - nx * ny * py - ny * ny * px) / nlength2);
            float intersectionY = ((dy ? 1f : -1f) * (nx * nx * ny - nx * ny * px - nx * nx * py) / nlength2);
            return new float[]{intersectionX, intersectionY};
        }
    }


    /**
     * 由两对触控点的前后位置求出平移、旋转和缩放矩阵
     */
    private static Matrix buildSimilarityMatrix(
            Matrix mat, float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2
    ) {
        // Solves for the matrix [a b tx; -b a ty] that maps (x1,y1) to (u1,v1) and (x2,y2) to
        // (u2,v2): a uniform scale, a rotation and a translation. For example, old points
        // (0,0),(1,0) and new points (0,0),(2,0) give n00 = 2, n01 = 0 and zero translation, so
        // the result is a 2x scale about the origin. Identical old points would make dd zero, so
        // identity is returned.
        mat.reset();
        if (x1 == x2 && y1 == y2) {
            return mat;
        }
        float dx = x1 - x2;
        float dy = y1 - y2;
        float dx2 = u1 - u2;
        float dy2 = v1 - v2;
        float dd = dy * dy + dx * dx;
        float n00 = dy * dy2 + dx * dx2;
        float n01 = dy * dx2 - dx * dy2;
        float m02 = -(y1 * x2 - x1 * y2) * (v1 - v2) - (x1 * x2 + y1 * y2) * (u1 + u2) + (y2 * y2 + x2 * x2) * (u1) + (y1 * y1 + x1 * x1) * (u2);
        float m12 = -(x1 * x2 + y1 * y2) * (v1 + v2) + (y1 * x2 - x1 * y2) * (u1 - u2) + (y2 * y2 + x2 * x2) * (v1) + (y1 * y1 + x1 * x1) * (v2);
        mat.setValues(new float[]{
                n00 / dd, n01 / dd, m02 / dd,
                -n01 / dd, n00 / dd, m12 / dd,
                0, 0, 1
        });
        return mat;
    }
}
