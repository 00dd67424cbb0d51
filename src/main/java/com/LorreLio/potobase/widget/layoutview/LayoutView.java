/*
 * Previews a collage layout: each shape of an SvgLayout is filled with a bitmap from an
 * ImageLayoutSource, or flat grey when none is found, and outlined in white. SizeCalculator fixes
 * the view to the layout's aspect ratio or a custom one. When geometry is updated, the stroke and
 * margin are recomputed from the shorter side and the layout is fitted into the shared matrix.
 * Per-shape BitmapShaders are built lazily while drawing and cached by shape index. The cache is
 * cleared when geometry, provider or layout changes, and a single entry is dropped when the
 * provider reports an item change.
 */
package com.LorreLio.potobase.widget.layoutview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.LayoutShape;
import com.LorreLio.potobase.utils.newsvg.PowerPath;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.SizeCalculator;

import java.util.HashMap;
import java.util.Map;

public class LayoutView extends View implements ImageLayoutSource.LayoutChangeListener {

    private Paint strokePaint;
    private Paint fillPaint;

    // 绘制文本的画笔
    private Paint textPaint;

    // 背景框
    private Paint selectionPaint;
    private Paint edgePaint;

    // Wrap_Content时所按照的长宽比例
    private double defaultRatio = 2d;

    /**
     * When set, a thin grey frame is drawn around the whole view.
     */
    private boolean hasEdge = false;

    /**
     * Margin and stroke are fractions of the shorter canvas side; on a 300 px side each comes to
     * about 10 px.
     */
    private float marginRatio = 0.033333335f;

    private float strokeRatio = 0.033333335f;

    /**
     * Pixel value derived from strokeRatio in updateLayoutGeometry; zero until the first geometry
     * update.
     */
    private float strokeWidth;

    private float margin;

    /**
     * When set, customRatio replaces the layout's own aspect ratio for measuring.
     */
    private boolean useCustomRatio = false;
    private double customRatio = 1.0d;

    /**
     * Scratch rect reused by getShader so drawing doesn't allocate a new one for each shader.
     */
    private RectF tempRect = new RectF();
    /**
     * Maps layout coordinates into the inset drawing area. It is refitted by updateLayoutGeometry
     * and shared by every shape path and shader.
     */
    private Matrix matrix;

    // 缓存的Shader
    private Map<Integer, BitmapShader> shaderCache = new HashMap<>();
    private ImageLayoutSource previewProvider;
    private SvgLayout layoutInfo;
    /**
     * Turns the aspect ratio and the measure specs into the exact size applied in onMeasure.
     */
    private SizeCalculator sizer;
    private Matrix scratchMatrix = new Matrix();

    /**
     * Tracks window attachment so that onItemChanged ignores updates while the view is detached.
     */
    private boolean attached;

    public LayoutView(Context context) {
        super(context);
        initPaints();
    }

    public LayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(21)
    public LayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public void setHasEdge(boolean hasEdge) {
        this.hasEdge = hasEdge;
    }

    private void initPaints() {
        // Below API 18 the view draws into a software layer instead of a hardware one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeJoin(Join.MITER);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffe3e3e3);

        textPaint = new Paint();
        textPaint.setTextSize(20f);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Align.LEFT);


        selectionPaint = new Paint();
        selectionPaint.setStyle(Style.STROKE);
        selectionPaint.setColor(0xff007dfe);
        selectionPaint.setStrokeWidth(DensityUtils.dpToPx(8));

        edgePaint = new Paint();
        edgePaint.setStyle(Style.STROKE);
        edgePaint.setColor(0xffc4c4c4);
        edgePaint.setStrokeWidth(2F);

        matrix = new Matrix();

        // Created with the default ratio of 2; setLayoutInfo and setCustomRatio push later ratios
        // into it.
        sizer = new SizeCalculator(getRatio());
    }


    /**
     * Every constructor creates the sizer, so both specs are replaced with EXACTLY and the sizer's
     * result; parent constraints reach the view only through the sizer.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizer != null) {
            sizer.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = sizer.getCalculatedWidth();
            int measuredHeight = sizer.getCalculatedHeight();

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateLayoutGeometry();
    }

    /**
     * For a 600x300 canvas: stroke and margin are both 10 and the fit rect is 590x290. onDraw
     * shifts it by margin minus half the stroke, 5 px, so the layout is centred and the outer half
     * of the border stroke reaches the canvas edge. Cached shaders are dropped because their
     * matrices came from the old fit.
     */
    private void updateLayoutGeometry() {
        float w = Math.min(getCanvasWidth(), getCanvasHeight());
        strokeWidth = strokeRatio * w;
        strokePaint.setStrokeWidth(strokeWidth);
        margin = marginRatio * w;
        RectF peekRect = new RectF();
        peekRect.left = 0;
        peekRect.top = 0;
        peekRect.right = getCanvasWidth() - (margin - strokeWidth / 2) * 2;
        peekRect.bottom = getCanvasHeight() - (margin - strokeWidth / 2) * 2;

        // Without a layout there is nothing to fit.
        if (layoutInfo != null)
            layoutInfo.fitToRect(peekRect, matrix);
        shaderCache.clear();
    }

    public ImageLayoutSource getPreviewProvider() {
        return previewProvider;
    }

    public void setPreviewProvider(ImageLayoutSource previewProvider) {
        // 不处理相同的provider
        if (this.previewProvider != previewProvider) {
            this.previewProvider = previewProvider;
            shaderCache.clear();
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Drops only this slot's shader, so the next draw rebuilds it from the updated bitmap.
     */
    @Override
    public void onItemChanged(int index, int currentOrientation) {
        if (attached) {
            shaderCache.put(index, null);
            invalidate();
        }
    }

    public void setLayoutInfo(LayoutConfig layoutInfo) {
        setLayoutInfo(SvgLayout.createFromConfig(layoutInfo));
    }

    /**
     * Takes effect through the sizer on the next measure pass.
     */
    public void setCustomRatio(boolean useCustomRatio, double customRatio) {
        this.customRatio = customRatio;
        this.useCustomRatio = useCustomRatio;
        this.sizer.setRatio(getRatio());
        requestLayout();
    }

    private double getRatio() {
        double _ratio;
        if (useCustomRatio)
            _ratio = customRatio;
        else
            _ratio = defaultRatio;
        return _ratio;
    }

    /**
     * A null layout keeps the previous aspect ratio and leaves onDraw painting only the
     * background. Geometry is refitted here at once because onSizeChanged won't fire if the new
     * measure gives the same size.
     */
    public void setLayoutInfo(SvgLayout layoutInfo) {
        if (this.layoutInfo != null)
            this.layoutInfo.prepareShapes();
        this.layoutInfo = layoutInfo;
        if (this.layoutInfo != null) {
            this.defaultRatio = this.layoutInfo.getAspectRatio();
        }
        this.shaderCache.clear();
        this.sizer.setRatio(getRatio());
        requestLayout();
        updateLayoutGeometry();
        invalidate();
    }

    /**
     * Returns the cached shader for a shape or builds one. When the provider has no bitmaps or the
     * chosen bitmap is null, it returns null and caches nothing, so that shape is tried again on
     * every draw.
     */
    private Shader getShader(int index) {
        BitmapShader shader = shaderCache.get(index);
        if (shader == null) {
            LayoutShape theShape = layoutInfo.getShapes().get(index);

            if (previewProvider.getBitmaps() != null && previewProvider.getBitmaps().length > 0) {
                Bitmap itemBitmap = null;
                // An index past the end of the array falls back to the first non-null bitmap, so
                // layouts with more shapes than images still show pictures. A null slot inside the
                // array gets no fallback.
                if (previewProvider.getBitmaps().length > index)
                    itemBitmap = previewProvider.getBitmaps()[index];
                else {
                    for (Bitmap bitmap : previewProvider.getBitmaps()) {
                        if (bitmap != null) {
                            itemBitmap = bitmap;
                            break;
                        }
                    }
                }

                if (itemBitmap != null) {
                    final boolean typeTwo = layoutInfo.isTypeTwo();

                    // Scales the bitmap by the shape's share of the layout, taking the larger of
                    // the width and height fractions. For example, a shape 50 of 100 units wide
                    // and 100 of 100 high gives 1.0, so a 400x300 bitmap becomes 402x302 once the
                    // border below is added.
                    float scale = Math.max(
                            (theShape.getBounds()[2] - theShape.getBounds()[0]) / layoutInfo.getSize()[0],
                            (theShape.getBounds()[3] - theShape.getBounds()[1]) / layoutInfo.getSize()[1]);

                    Bitmap shaderBitmap = Bitmap.createBitmap(2 + (int) (itemBitmap.getWidth() * scale),
                            2 + (int) (itemBitmap.getHeight() * scale), Config.ARGB_8888);

                    Paint bitmapPaint = new Paint();
                    Canvas scratchCanvas = new Canvas(shaderBitmap);
                    scratchCanvas.drawColor(0x00ffffff);
                    // The bitmap is drawn 1 px in from each edge, leaving a transparent border.
                    // With CLAMP tiling, the area outside the image repeats that border and stays
                    // transparent instead of smearing the edge pixels.
                    scratchCanvas.drawBitmap(itemBitmap, null, new Rect(1, 1, shaderBitmap.getWidth() - 1, shaderBitmap.getHeight() - 1), bitmapPaint);

                    shader = new BitmapShader(shaderBitmap, TileMode.CLAMP, TileMode.CLAMP);
                    Matrix localMx = new Matrix();
                    localMx.set(matrix);
                    // Maps the shape bounds through a copy of the layout matrix into view space,
                    // so the shared matrix is left unchanged.
                    RectF r = tempRect;
                    localMx.mapRect(r, PrinceView.arrayToRect(theShape.getBounds()));

                    // Shrinks the target by half the stroke on each side, so the image is fitted
                    // to the part of the shape the stroke doesn't cover.
                    r.left += strokeWidth / 2;
                    r.right -= strokeWidth / 2;
                    r.top += strokeWidth / 2;
                    r.bottom -= strokeWidth / 2;

                    PowerPath.fitBitmapToRect(r, shaderBitmap, localMx, typeTwo);
                    shader.setLocalMatrix(localMx);

                    shaderCache.put(index, shader);
                }
            }
        }
        return shader;
    }


    /**
     * Drawing area without padding; it sizes the margin, the stroke and the fit rect.
     */
    private float getCanvasWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float getCanvasHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);
        if (layoutInfo == null)
            return;

        canvas.save();
        // Shifts drawing by the same inset used when fitting the layout, which centres it in the
        // view.
        canvas.translate(margin - strokeWidth / 2, margin - strokeWidth / 2);
        for (int i = 0; i < layoutInfo.getShapes().size(); i++) {
            LayoutShape theShape = layoutInfo.getShapes().get(i);

            Path thePath = theShape.transformPath(matrix);
            Shader shader = getShader(i);
            // fillPaint is shared by all shapes, so the shader must be cleared here; otherwise the
            // previous shape's image would fill this one.
            if (!(shader instanceof BitmapShader)) {
                fillPaint.setShader(null);
            } else
                fillPaint.setShader(shader);
            canvas.drawPath(thePath, fillPaint);
            // The stroke comes after the fill, so the white outline covers the image edges along
            // each shape's boundary.
            canvas.drawPath(thePath, strokePaint);
        }
        canvas.restore();

        // Edge and selection frames are drawn after restore, in untranslated view coordinates that
        // cover the full view.
        if (hasEdge)
            canvas.drawRect(0, 0, getWidth(), getHeight(), edgePaint);
        if (isSelected())
            canvas.drawRect(0, 0, getWidth(), getHeight(), selectionPaint);
    }

}
