/*
 * Records touch strokes as points relative to a content frame, with y running upward, and stores
 * them as MosaicPath2 entries in a list walked by an undo/redo cursor, currentIndex. onSizeChanged
 * sets the frame, from a ZoomRelativeLayout2 parent when there is one, and touches are ignored
 * until the frame has non-zero size. ACTION_DOWN opens a new stroke, drops entries past the cursor
 * and reports redo/undo status. ACTION_MOVE appends points and, if a PathChangeListener is set,
 * reports the stroke's start once and then each new segment.
 */
package com.LorreLio.potobase.widget.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克效果的View，记录触摸产生的路径
 */
@SuppressWarnings("ALL")
public class MosaicView2 extends View {

    private PathChangeListener pathChangeListener;
    private RedoUndoListener redoUndoListener;
    private RectF contentFrame;
    /**
     * Entries after currentIndex are undone strokes kept for redo until the next stroke or
     * getmMosaicPaths drops them.
     */
    private List<MosaicPath2> mosaicPaths;
    private int viewWidth, viewHeight;
    private String outPath;
    private Mode mode;
    private Effect effect;
    private float blurRadius;
    private float gridWidth;
    /**
     * Brush width in whole pixels, turned into a frame-relative offset when each stroke starts.
     */
    private float pathWidthPx;
    /**
     * Index of the newest active stroke; -1 means no stroke is active.
     */
    private int currentIndex = -1;
    private Path currentPath;
    private ArrayList<PointF> currentPoints;
    private PointF currentWidthPoint;
    private AsyncLoader helper = new AsyncLoader();

    public enum Mode {
        GRID, PATH
    }

    public enum Effect {
        INVALID, GRID, COLOR, BLUR, ERASER
    }

    public MosaicView2(Context context) {
        this(context, null);
    }

    public MosaicView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Inside a ZoomRelativeLayout2, touches are mapped against the parent's content frame
        // instead of this view's bounds.
        if (getParent() instanceof ZoomRelativeLayout2) {
            contentFrame = ((ZoomRelativeLayout2) getParent()).getContentFrame();
        } else {
            if (contentFrame == null) {
                contentFrame = new RectF();
            }
            contentFrame.set(0, 0, w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true keeps this view receiving the MOVE events of the gesture after DOWN.
        super.dispatchTouchEvent(event);
        handleTouch(event.getAction(), (int) event.getX(), (int) event.getY());
        return true;
    }

    private void initialize() {
        setDefaults();
    }

    private void setDefaults() {
        mosaicPaths = new ArrayList<>();
        pathWidthPx = dpToPx(18);
        setGridWidth(dpToPx(0.45f));
        blurRadius = 0.5f;
        mode = Mode.PATH;
        effect = Effect.GRID;
    }


    private void handleTouch(int action, int xInt, int yInt) {

        // Guards the divisions below against a frame that has not been sized yet.
        if (contentFrame == null || contentFrame.width() == 0 || contentFrame.height() == 0) return;
        // 坐标换算为相对内容区域的比例，y轴向上
        int xPx = (int) (xInt - contentFrame.left);
        int yPx = (int) (yInt - contentFrame.top);
        // Example: frame left 100, top 50, size 400 by 200; a touch at (300, 100) gives xRate
        // 200/400 = 0.5 and yRate 1 - 50/200 = 0.75.
        float xRate = xPx / contentFrame.width();
        float yRate = 1 - yPx / contentFrame.height();

        if (action == MotionEvent.ACTION_DOWN) {
            currentPath = new Path();
            currentPath.moveTo(xRate, yRate);
            currentPoints = new ArrayList<>();
            currentPoints.add(new PointF(xRate, yRate));
            // Starting a stroke after undo drops the undone paths, so redo is no longer possible.
            // With currentIndex -1 on an empty list nothing is dropped.
            if (currentIndex < mosaicPaths.size() - 1) {
                mosaicPaths = new ArrayList<>(mosaicPaths.subList(0, currentIndex + 1));
            }
            // The width point sits one brush width right of the start in frame units, so 54 px on
            // a 540-px-wide frame adds 0.1.
            currentWidthPoint = new PointF(xRate + pathWidthPx / contentFrame.width(), yRate);
            // currentPoints is shared with the stored MosaicPath2, so points added on MOVE land in
            // the stored stroke as well.
            mosaicPaths.add(new MosaicPath2(currentPoints, currentWidthPoint));
            currentIndex = mosaicPaths.size() - 1;
            notifyRedoUndoStatus();

        } else if (action == MotionEvent.ACTION_MOVE) {
            currentPath.lineTo(xRate, yRate);
            currentPoints.add(new PointF(xRate, yRate));

            if (pathChangeListener != null) {
                // After the first MOVE the list holds two points, so the start is reported once
                // with both of them; later moves report only the newest segment.
                if (currentPoints.size() == 2) {
                    float effectValue = 0.5f;
                    // Type codes are 0 for blur, 1 for grid and 2 for eraser; COLOR and INVALID
                    // keep type 0 and value 0.5.
                    int type = 0;
                    switch (effect) {
                        case BLUR:
                            effectValue = blurRadius;
                            type = 0;
                            break;
                        case GRID:
                            effectValue = gridWidth;
                            type = 1;
                            break;
                        case ERASER:
                            type = 2;
                            break;
                    }
                    pathChangeListener.onPathStarted(type, effectValue, currentWidthPoint, currentPoints);
                } else if (currentPoints.size() > 2) {
                    pathChangeListener.onPathExtended(currentPoints.get(currentPoints.size() - 2), currentPoints.get(currentPoints.size() - 1));
                }
            }
        }
    }

    private float dpToPx(float dp) {
        // Rounds to whole pixels, so dpToPx(0.45f) gives 0 at density 1 and 1 at density 3.
        return (float) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public void setGridWidth(float width) {
        // Clamped to the range 0.1 to 1, which turns the 0 px that the default can give at density
        // 1 into 0.1.
        if (width > 1.f) {
            width = 1.f;
        } else if (width < 0.1f) {
            width = 0.1f;
        }
        this.gridWidth = width;
    }

    public float getGridWidth(){
        return gridWidth;
    }

    public void setPathWidth(float pathWidth) {
        // The argument is in dp and clamped to 4–40 before conversion, so 50 becomes 40 dp, or 120
        // px at density 3.
        if (pathWidth > 40f) {
            pathWidth = 40.f;
        } else if (pathWidth < 4.f) {
            pathWidth = 4.f;
        }
        pathWidthPx = dpToPx(pathWidth);
    }

    public float getPathWidth() {
        return pathWidthPx;
    }

    /**
     * Truncating here throws away the redo entries for good, and no redo/undo status is sent
     * afterwards.
     */
    public List<MosaicPath2> getmMosaicPaths() {
        //如果回退了，则截断
        if (currentIndex < mosaicPaths.size() - 1) {
            mosaicPaths = new ArrayList<>(mosaicPaths.subList(0, currentIndex + 1));
        }
        return mosaicPaths;
    }

    private void notifyRedoUndoStatus() {
        if (redoUndoListener != null) {
            // Example: with three strokes and currentIndex 1, both undo and redo are possible;
            // after a new stroke the cursor is on the last entry, so redo is not.
            boolean undoable = currentIndex >= 0;
            boolean redoable = currentIndex >= mosaicPaths.size() - 1 ? false : true;
            redoUndoListener.onRedoUndoStatusChanged(redoable, undoable);
        }
    }

    public Bitmap getBitmap() {
        // Bitmap.createBitmap throws on zero width or height, so this needs the view to be laid
        // out first.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public void setBlurRadius(float blurRadius) {
        // Negative values are ignored and the previous radius stays.
        if (blurRadius >= 0) {
            this.blurRadius = blurRadius;
        }
    }

    public void setEffect(Effect effect) {
        // Setting the same effect again only logs it; the state does not change.
        if (this.effect == effect) {
            Log.d("MosaicView2", "duplicated effect " + effect);
        } else {
            this.effect = effect;
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setMode(Mode mode) {
        if (this.mode == mode) {
            Log.d("MosaicView2", "duplicated mode " + mode);
        } else {
            this.mode = mode;
        }
    }

    public void setOnRedoAndUndoStatusChangeListener(RedoUndoListener redoUndoListener) {
        this.redoUndoListener = redoUndoListener;
    }

    public void setOnPathChangeListener(PathChangeListener pathChangeListener) {
        this.pathChangeListener = pathChangeListener;
    }

    public interface RedoUndoListener {
        void onRedoUndoStatusChanged(boolean redoable, boolean undoable);
    }

    public interface PathChangeListener {
        void onPathStarted(int type, float effectValue, PointF widthPoint, List<PointF> points);

        void onPathExtended(PointF p1, PointF p2);
    }

}
