package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import com.LorreLio.potobase.event.EventCenter;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.zoomlayout.AngleUtil;

public class SlamStickerView extends View implements ZoomChild, StickerHandler {
	public enum Mode {
		SIZE, SHAPE, ERASER, REERASER
	} // 大小 形状 擦除 还原
	public static Mode mode = Mode.SIZE;
	public interface StickerCallback{
	
		void onPointsChanged(float[] points);
	}
	/** Frame of the content; reported points are relative to its top-left
	 * corner. */
	private RectF contentFrame;
	/** Whether the next layout pass is the first one. */
	private boolean firstLayout = true;
	/** Whether the corner points have been laid out. */
	private boolean contentSet = false;
	private StickerCallback stickerCallback;
	private StickerEvent stickerEvent;
	private float frameWidth;
	private float frameHeight;

	private float[] primaryPoint;
	private float[] secondaryPoint;
	public int stickerColor = Color.TRANSPARENT;
	public float stickerAlpha = 1;
	private int preColor = Color.TRANSPARENT;
	private float preAlpha = 1;
	/** Whether the view is attached to the window. */
	private boolean attached = false;
	/** Whether the view should receive focus when attached to the window. */
	private boolean needAct = true;
	private StickerFocusHelper focusHelper;

	/** Whether a tap was performed. */
	private boolean tapped = false;
	/** The index of the main pointer being used (first touch). */
	private int primaryPointer = -1;
	/** The index of the secondary pointer being used (second touch). */
	private int secondaryPointer = -1;
	private PointF center = new PointF();
	private boolean needBlack;

	/** Matrix used to map the points into content coordinates. */
	private Matrix transformMatrix = new Matrix();
	private OnPieceFocusListener focusListener;

	/** Handle currently being dragged. A value between 0 and 3 indicates a
	 * corner, a value between 4 and 7 indicates the midpoint of a border.
	 * Otherwise, there is no active handle being dragged and a value of -1
	 * is held. */
	private int activeHandle = -1;
	/** The starting point perceived when a move drag is started. */
	private PointF downPoint = new PointF();

	private String tag = "stickerView";

	float[] tempPoints = new float[2 * 4];

	@Override
	public StickerFocusHelper getStickeFocusHelper() {
		return focusHelper;
	}

	@Override
	public View getStickerView() {
		return this;
	}

	@Override
	public void invalidateSticker() {
		invalidate();
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Hit radius of 40 px on screen, scaled down by the parent zoom. Only handles count here,
		// not the interior of the quad.
		float sm = 40 / getParentScale();
		float dmx = mapX(x);
		float dmy = mapY(y);
		if (Math.hypot(midpoint(points[0], points[4]) - dmx,
				midpoint(points[1], points[5]) - dmy) < sm) {
			return true;
		} else if (Math.hypot(midpoint(points[2], points[6]) - dmx,
				midpoint(points[3], points[7]) - dmy) < sm) {
			return true;
		} else if (Math.hypot(midpoint(points[0], points[2]) - dmx,
				midpoint(points[1], points[3]) - dmy) < sm) {
			return true;
		} else if (Math.hypot(midpoint(points[4], points[6]) - dmx,
				midpoint(points[5], points[7]) - dmy) < sm) {
			return true;
		} else {
			for (int i = 0; i < 4; i++) {
				if (Math.hypot(points[i * 2] - dmx, points[i * 2 + 1] - dmy) < sm) {
					return true;
				}
			}
			return false;
		}
	}

	public SlamStickerView(Context context) {
		super(context);
		initView();
	}

	public SlamStickerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlamStickerView(Context context, @Nullable AttributeSet attrs,
						   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SlamStickerView(Context context, @Nullable AttributeSet attrs,
						   int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		contentFrame = new RectF();
		focusHelper = new StickerFocusHelper(this);
		setClickable(true);
	}

	public void setStickerCallback(StickerCallback stickerCallback) {
		this.stickerCallback = stickerCallback;
		notifyCallback();
	}

	public StickerEvent getStickerEvent() {
		return stickerEvent;
	}

	public void setStickerEvent(StickerEvent stickerEvent) {
		this.stickerEvent = stickerEvent;
	}

	/** @return x,y coordinates for each of the 4 corners of the view in the
	 * following order: (x1,y1),(x2,y2),(x3,y3),(x4,y4). The coordinates
	 * are relative to the top-left corner of the content frame. */
	public float[] getPointArray() {
		return transformPoints(points);
	}

	public float getContentWidth() {
		// Falls back to the view's own size while no content frame has been set.
		return (contentFrame.width() != 0 ? contentFrame.width() : getWidth());
	}

	public float getContentHeight() {
		return (contentFrame.height() != 0 ? contentFrame.height() : getHeight());
	}

	public void setContentFrame(RectF frame) {
		contentFrame.set(frame);
	}

	public void layoutPoints(float width, float height, float contentWidth,
							 float contentHeight) {
		// Drawing is suppressed until this has run at least once.
		contentSet = true;
		this.frameWidth = contentWidth;
		this.frameHeight = contentHeight;

		// Shrinks only when both sides exceed half the content. The width becomes half the content
		// width and the aspect ratio is kept. For example, 600x500 in 1000x800 becomes 500x416.7,
		// while 600x300 stays as it is.
		if (width > contentWidth / 2 && height > contentHeight / 2) {
			float targetWidth = contentWidth / 2;
			float srcScale = width / height;
			width = targetWidth;
			height = width / srcScale;
		}
		// The quad is centered on the content in the order top-left, bottom-left, top-right,
		// bottom-right.
		float x = contentWidth / 2;
		float y = contentHeight / 2;
		points[0] = x - width / 2;
		points[1] = y - height / 2;
		points[2] = x - width / 2;
		points[3] = y + height / 2;
		points[4] = x + width / 2;
		points[5] = y - height / 2;
		points[6] = x + width / 2;
		points[7] = y + height / 2;
		notifyCallback();
	}

	public void setNeedAct(boolean needAct) {
		this.needAct = needAct;
	}

	/** A newly added sticker fades in. */
	public void playEnterAnimation() {
		setAlpha(0f);
		animate().alpha(1f).setDuration(200).start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Must be matched by the unregister in onDetachedFromWindow.
		EventCenter.getInstance().register(focusHelper);
		attached = true;
		if (needAct) {
			focusHelper.focus();
			needAct = false;
		}
	}

	/**
	 * A focus request made while detached is held in needAct and carried out on the next attach.
	 */
	public void requestStickerFocus() {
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
		EventCenter.getInstance().unregister(focusHelper);
		super.onDetachedFromWindow();
	}

	/** Notifies the event listener that the view was tapped. */
	@Override
	public boolean performClick() {
		if (!tapped) {
			return false;
		}
		// 如果触摸的是贴纸 则触发
		if (!focusHelper.isFocused()) {
			focusHelper.focus();
			if (null != focusListener) {
				focusListener.onPieceFocus(stickerEvent);
			}
		}

		return super.performClick();
	}

	/** Notifies the event listener that the view was long-pressed. */
	@Override
	public boolean performLongClick() {
		if (!tapped) {
			return false;
		}
		return super.performLongClick();
	}

	private void notifyCallback() {
		if (null != stickerCallback) {
			stickerCallback.onPointsChanged(transformPoints(points));
		}
	}

	/** Transforms the given point array according to the transformer matrix.
	 * @param src A float array containing the points to be transformed.
	 * @return The transformed version of src */
	private float[] transformPoints(float[] src) {
		// The result is written into the shared mappedPoints array and returned. Every call
		// overwrites what earlier callers received, so keep a copy if it must last.
		mappedPoints[0] = src[0];
		mappedPoints[1] = src[1];
		mappedPoints[2] = src[2];
		mappedPoints[3] = src[3];
		mappedPoints[4] = src[4];
		mappedPoints[5] = src[5];
		mappedPoints[6] = src[6];
		mappedPoints[7] = src[7];
		transformMatrix.reset();
		transformMatrix.postScale(1, 1, points[0] + (points[6] - points[0]) / 2,
				points[1] + (points[7] - points[1]) / 2);
		// Shifts into content-frame coordinates. With the frame at left 20 and top 30, a corner at
		// (100,100) is reported as (80,70).
		transformMatrix.postTranslate(-contentFrame.left, -contentFrame.top);
		transformMatrix.mapPoints(mappedPoints);
		return mappedPoints;
	}

	/** Manages the dragging of the corner and border handles. */
	private void handleDrag(MotionEvent event) {
		if (primaryPointer == -1 || activeHandle < 0
				|| event.getActionIndex() != primaryPointer
				|| primaryPoint == null) {
			return;
		}

		float x = mapX(event.getX());
		float y = mapY(event.getY());
		float dx = x - primaryPoint[0];
		float dy = y - primaryPoint[1];
		if (activeHandle < 4) { // Dragging a point handle (corner)
			if (mode == Mode.SIZE)// 缩放
			{
				// Maps the previous touch to the new touch, and its mirror through the center to
				// the new touch's mirror. This scales and rotates the quad about the center fixed
				// on ACTION_DOWN, and the center does not move.
				computeSimilarityMatrix(gestureMatrix, primaryPoint[0],
						primaryPoint[1], center.x * 2 - primaryPoint[0], center.y
								* 2 - primaryPoint[1], x, y, center.x * 2 - x,
						center.y * 2 - y);
				applyGestureMatrix();
			} else if (mode == Mode.SHAPE)// 形变
			{
				points[activeHandle * 2] += dx;
				points[activeHandle * 2 + 1] += dy;
			}
		} else { // Dragging a line handle (border)
			int startA, endA, startB, endB;
			// Each case moves only the B edge, along the normal from the opposite A edge's
			// midpoint to its own, so the opposite edge stays fixed. For example, with the bottom
			// midpoint at (50,100) and the top at (50,0), the normal is (0,-100) and np is 10000.
			// A drag of (10,-20) gives m = 0.2 and moves the top edge by (0,-20); the sideways
			// part is dropped.
			if (activeHandle == 4) { // Top line
				startA = 1;
				startB = 0;
				endA = 3;
				endB = 2;
			} else if (activeHandle == 5) { // Bottom line
				startA = 0;
				startB = 1;
				endA = 2;
				endB = 3;
			} else if (activeHandle == 6) { // Left line
				startA = 2;
				startB = 0;
				endA = 3;
				endB = 1;
			} else { // Right line
				startA = 0;
				startB = 2;
				endA = 1;
				endB = 3;
			}
			// Compute the line's normal and mid-points
			float mp1x = midpoint(points[startA * 2], points[endA * 2]);
			float mp1y = midpoint(points[startA * 2 + 1], points[endA * 2 + 1]);
			float mp2x = midpoint(points[startB * 2], points[endB * 2]);
			float mp2y = midpoint(points[startB * 2 + 1], points[endB * 2 + 1]);
			float nx = mp2x - mp1x;
			float ny = mp2y - mp1y;
			float np = (float) Math.pow(Math.hypot(nx, ny), 2);
			// Guards against dividing by zero when both edge midpoints coincide.
			if (np == 0) {
				// The midpoints of the opposite lines are the same (so just give
				// up)
				return;
			}
			// Compute the projection of the drag vector onto the normal
			float m = (dx * nx + ny * dy) / np;
			// Compute the (x,y) coordinates of the projection from the
			// midpoint start (this is our dragging vector)
			float dpx = nx * m;
			float dpy = ny * m;
			// Apply the dragging vector to each of the related points
			points[startB * 2] += dpx;
			points[startB * 2 + 1] += dpy;
			points[endB * 2] += dpx;
			points[endB * 2 + 1] += dpy;
		}
		notifyCallback();
		invalidate();
	}

	/** Manages the dragging of the view for sliding it. */
	private void handleMove(MotionEvent event) {
		if (primaryPointer == -1 || event.getActionIndex() != primaryPointer
				|| primaryPoint == null) {
			return;
		} else { // Absolute translation
			// Translates by the distance moved since the previous event, not since ACTION_DOWN.
			gestureMatrix.postTranslate(mapX(event.getX()) - primaryPoint[0],
					mapY(event.getY()) - primaryPoint[1]);
			applyGestureMatrix();
		}
	}

	private float getParentScale() {
		// Any other parent counts as unzoomed.
		if (getParent() instanceof ZoomRelativeLayout2) {
			return ((ZoomRelativeLayout2) getParent()).getCurrentScale();
		}
		return 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// mode is static, so all instances share it. In the eraser modes every touch is declined,
		// and onDraw shows no frame.
		if (mode == Mode.ERASER || mode == Mode.REERASER) {
			return false;
		}
		boolean r = super.onTouchEvent(event);
		float sm;
		try {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: // First pointer touched
				sm = getParentScale();
				if (event.getPointerCount() == 1) {
					float newpx = mapX(event.getX());
					float newpy = mapY(event.getY());
					downPoint.set(newpx, newpy);
					primaryPoint = null;
					secondaryPoint = null;
					primaryPointer = event.getActionIndex();
					secondaryPointer = -1;
					// Check to see if a handle is being touched
					activeHandle = -1;
					computeCenter();
					// Edge handles (4 top, 5 bottom, 6 left, 7 right) can only be grabbed in SIZE
					// mode. In SHAPE mode only corners can be dragged.
					if (mode == Mode.SIZE) {
						if (Math.hypot(
								midpoint(points[0], points[4]) - newpx,
								midpoint(points[1], points[5]) - newpy) < 40 / sm) {
							activeHandle = 4;
						}
						if (Math.hypot(
								midpoint(points[2], points[6]) - newpx,
								midpoint(points[3], points[7]) - newpy) < 40 / sm) {
							activeHandle = 5;
						}
						if (Math.hypot(
								midpoint(points[0], points[2]) - newpx,
								midpoint(points[1], points[3]) - newpy) < 40 / sm) {
							activeHandle = 6;
						}
						if (Math.hypot(
								midpoint(points[4], points[6]) - newpx,
								midpoint(points[5], points[7]) - newpy) < 40 / sm) {
							activeHandle = 7;
						}
					}
					// Corners are checked after edges and overwrite activeHandle, so a corner wins
					// when both are within reach. The radius of 40 is divided by the zoom so the
					// reach stays the same on screen.
					for (int i = 0; i < 4; i++) {
						if (Math.hypot(points[i * 2] - newpx, points[i * 2 + 1]
								- newpy) < 40 / sm) {
							activeHandle = i;
						}
					}
					// Handles only work once the sticker is focused. A touch on an unfocused
					// sticker can only move it or tap it.
					if (!focusHelper.isFocused()) {// 如果没有聚焦也不能drag
						activeHandle = -1;
					}
					// Returning false on DOWN makes the view miss the rest of this gesture, so
					// touches outside the quad and away from every handle reach views underneath.
					if (activeHandle == -1 && !isTouchInside(event)) {
						return false;
					}
					tapped = true;

				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // Additional pointer touched，第一个手指down紧接着第二个手指
				// Only the first extra pointer is tracked; third and later pointers are ignored.
				if (secondaryPointer == -1) {
					secondaryPoint = null;
					secondaryPointer = event.getActionIndex();
				}
				break;
			case MotionEvent.ACTION_MOVE: // Pointer changed
				if (primaryPointer == -1) {
					return false;
				} else {
					// Once the touch strays more than 5 px from the down point it no longer counts
					// as a tap, and performClick and performLongClick then do nothing.
					if (tapped
							&& (Math.abs(mapX(event.getX()) - downPoint.x) > 5 || Math
									.abs(mapY(event.getY()) - downPoint.y) > 5)) {
						tapped = false;
					}

					if (activeHandle != -1) { // Dragging a handle，当触摸点在线条上面的时候activeHandle为线条编号
						handleDrag(event);
					} else if (secondaryPointer == -1) { // Dragging the view，当一只手指点到贴纸上然后move的时候
						handleMove(event);
					} else { // Dragging the view，当两只手指点到贴纸上然后move的时候
						handleTwoPointer(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP: // Last pointer lifted
			case MotionEvent.ACTION_POINTER_UP: // A non-last pointer lifted
				// When the primary pointer lifts, any handle drag ends. A remaining secondary
				// pointer does not take over the drag.
				if (primaryPointer == event.getActionIndex()) {// 代表非第二只手指抬起
					primaryPointer = -1;
					primaryPoint = null;
					activeHandle = -1;

				}
				if (secondaryPointer == event.getActionIndex()) {
					secondaryPointer = -1;
					secondaryPoint = null;
				}
				event.getActionIndex();
				return r;
			default:
				break;
			}
			return true;
		} finally {
			// Remember the current positions of the tracked pointers
			if (primaryPointer != -1) {
				if (primaryPointer < event.getPointerCount()) {
					primaryPoint = new float[] { mapX(event.getX(primaryPointer)),
							mapY(event.getY(primaryPointer)) };
				} else {
					primaryPointer = -1;
					primaryPoint = null;
				}
			}
			if (secondaryPointer != -1) {
				if (secondaryPointer < event.getPointerCount()) {
					secondaryPoint = new float[] { mapX(event.getX(secondaryPointer)),
							mapY(event.getY(secondaryPointer)) };
				} else {
					secondaryPointer = -1;
					secondaryPoint = null;
				}
			}
		}

	}

	private boolean isTouchInside(MotionEvent event) {
		tempPoints[0] = points[0];
		tempPoints[1] = points[1];
		tempPoints[2] = points[2];
		tempPoints[3] = points[3];
		tempPoints[4] = points[6];
		// The corners are stored top-left, bottom-left, top-right, bottom-right, which is not a
		// walk around the edge. Swapping the last two gives top-left, bottom-left, bottom-right,
		// top-right, so the inside test sees a proper quadrilateral.
		tempPoints[5] = points[7];
		tempPoints[6] = points[4];
		tempPoints[7] = points[5];
		return AngleUtil.isInside(tempPoints, mapX(event.getX()),
				mapY(event.getY()));
	}

	private float mapX(float x) {
		return x;
	}

	private float mapY(float y) {
		return y;
	}

	/**
	 * Intersects the line joining the left and right edge midpoints with the line joining the top
	 * and bottom edge midpoints. For a rectangle this is its middle. It is computed once per
	 * ACTION_DOWN and used as the fixed point for corner resizing.
	 */
	private void computeCenter() {
		float pnt1 = points[0] + (points[2] - points[0]) / 2;
		float pnt2 = points[1] + (points[3] - points[1]) / 2;
		float pnt3 = points[4] + (points[6] - points[4]) / 2;
		float pnt4 = points[5] + (points[7] - points[5]) / 2;
		float pnt5 = points[0] + (points[4] - points[0]) / 2;
		float pnt6 = points[1] + (points[5] - points[1]) / 2;
		float pnt7 = points[2] + (points[6] - points[2]) / 2;
		float pnt8 = points[3] + (points[7] - points[3]) / 2;
		center.x = ((pnt1 - pnt3) * (pnt5 * pnt8 - pnt7 * pnt6) - (pnt5 - pnt7)
				* (pnt1 * pnt4 - pnt3 * pnt2))
				/ ((pnt5 - pnt7) * (pnt2 - pnt4) - (pnt1 - pnt3) * (pnt6 - pnt8));
		center.y = ((pnt2 - pnt4) * (pnt5 * pnt8 - pnt7 * pnt6) - (pnt1 * pnt4 - pnt3
				* pnt2)
				* (pnt6 - pnt8))
				/ ((pnt2 - pnt4) * (pnt5 - pnt7) - (pnt1 - pnt3) * (pnt6 - pnt8));
	}

	private void applyGestureMatrix() {
		// The gesture matrix is reset right after use, so each move applies a small incremental
		// transform to the stored corners rather than a total one.
		gestureMatrix.mapPoints(points);
		gestureMatrix.reset();
		notifyCallback();
		invalidate();
	}

	private void handleTwoPointer(MotionEvent event) {
		if (primaryPointer == -1 || secondaryPointer == -1
				|| primaryPoint == null || secondaryPoint == null) {
			return;
		}

		// Maps the previous two pointer positions to their current ones, so one update handles
		// pinch, rotate and pan together.
		computeSimilarityMatrix(gestureMatrix, primaryPoint[0], primaryPoint[1],
				secondaryPoint[0], secondaryPoint[1],
				mapX(event.getX(primaryPointer)),
				mapY(event.getY(primaryPointer)),
				mapX(event.getX(secondaryPointer)),
				mapY(event.getY(secondaryPointer)));
		applyGestureMatrix();
	}

	/** Computes the similarity transform (rotation, uniform scale and
	 * translation) that maps (p0x,p0y) onto (p1x,p1y) and (q0x,q0y) onto
	 * (q1x,q1y). The matrix is left reset if both source points coincide.
	 *
	 * @return The given matrix, set to the calculated value. */
	private static Matrix computeSimilarityMatrix(Matrix m, float p0x, float p0y,
			float q0x, float q0y, float p1x, float p1y, float q1x, float q1y) {
		m.reset();
		if (!(p0x == q0x && p0y == q0y)) {
			// difference of the source points
			float pdx = p0x - q0x, pdy = p0y - q0y;
			// difference of the target points
			float qdx = p1x - q1x;
			float qdy = p1y - q1y;

			float a = pdy * pdy + pdx * pdx;
			float b = pdy * qdy + pdx * qdx;
			float c = pdy * qdx - pdx * qdy;
			float tx = -(p0y * q0x - p0x * q0y) * (p1y - q1y)
					- (p0x * q0x + p0y * q0y) * (p1x + q1x)
					+ (q0y * q0y + q0x * q0x) * p1x
					+ (p0y * p0y + p0x * p0x) * q1x;
			float ty = -(p0x * q0x + p0y * q0y) * (p1y + q1y)
					+ (p0y * q0x - p0x * q0y) * (p1x - q1x)
					+ (q0y * q0y + q0x * q0x) * p1y
					+ (p0y * p0y + p0x * p0x) * q1y;
			// The matrix is a rotation plus uniform scale with a translation. For example, source
			// (0,0) and (1,0) with targets (0,0) and (2,0) give a = 1, b = 2, c = 0 and tx = ty =
			// 0, which is a plain 2x scale.
			m.setValues(new float[] { b / a, c / a, tx / a, -c / a, b / a, ty / a,
					0, 0, 1 });

		}
		return m;
	}

	private Paint paint = null;

	/** Obtains a reference to a paint object, either by creating or returning
	 * an already created object.
	 * @param color The color to initialize the paint object
	 * @return The paint object to use for the next draw operation */
	private Paint obtainPaint(int color) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
		}
		paint.setStrokeWidth(2 / getParentScale());
		paint.setColor(color);
		return paint;
	}

	private void drawHandle(Canvas canvas, float startx, float starty,
			float offsetx, float offsety, int color, int handleHalfSize) {
		// Rotate (if necessary) to draw the handle

		canvas.save();
		// Rotates around the edge midpoint by the edge's angle so the square handle lines up with
		// its edge.
		canvas.rotate((float) (180 * Math.atan2(offsety - starty, offsetx
				- startx) / Math.PI), midpoint(startx, offsetx), midpoint(
				starty, offsety));
		// Draw the handle
		canvas.drawRect(midpoint(startx, offsetx) - handleHalfSize,
				midpoint(starty, offsety) - handleHalfSize,

				midpoint(startx, offsetx) + handleHalfSize,
				midpoint(starty, offsety) + handleHalfSize,
				obtainPaint(color));
		canvas.restore();
	}

	private float midpoint(float startx, float offsetx) {
		return (startx + offsetx) / 2;
	}

	private float[] mappedPoints = new float[8];
	/** Matrices used by the various gestures. */
	private final Matrix gestureMatrix = new Matrix();
	/** Absolute X-Y points of the corners of the view relative to the
	 * containing image in the following order:
	 * (x1,y1),(x2,y2),(x3,y3),(x4,y4). */
	private final float[] points = new float[8];
	private final int whiteColor = Color.WHITE, blueColor = 0xFF007DFE;
	private final float handleHalfSize = DensityUtils.dpToPx(4.0F);
	private final float handleRadius = DensityUtils.dpToPx(5.0F);
	private final float innerRadius = DensityUtils.dpToPx(6.0F);
	private final float outerRadius = DensityUtils.dpToPx(7.0F);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only the first layout size is kept here; later layouts leave it alone, and layoutPoints
		// overwrites it.
		if (firstLayout) { // Store the initial size as frame size.
			firstLayout = false;
			frameWidth = r - l;
			frameHeight = b - t;

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame and handles are visible only while focused and after layoutPoints has run.
		if (!focusHelper.isFocused() || !contentSet) {
			return;
		}
		switch (mode) {
		case SIZE:

			drawBorders(canvas);
			drawSizeHandles(canvas);
			break;
		case SHAPE:

			drawBorders(canvas);
			drawShapeHandles(canvas);
			break;
		default:
			break;
		}
	}

	private void drawBorders(Canvas canvas) {
		drawLine(canvas, points[0], points[1], points[2], points[3], whiteColor);
		drawLine(canvas, points[0], points[1], points[4], points[5], whiteColor);
		drawLine(canvas, points[6], points[7], points[2], points[3], whiteColor);
		drawLine(canvas, points[6], points[7], points[4], points[5], whiteColor);

	}

	private void drawSizeHandles(Canvas canvas) {
		float fcr = getParentScale();
		int ftr = (int) (handleRadius / fcr);
		int ftleSR = (int) (handleHalfSize / fcr);

		canvas.drawCircle(points[0], points[1], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[2], points[3], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[4], points[5], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[6], points[7], ftr, obtainPaint(whiteColor));

		drawHandle(canvas, points[0], points[1], points[2], points[3], whiteColor,
				ftr);
		drawHandle(canvas, points[0], points[1], points[4], points[5], whiteColor,
				ftr);
		drawHandle(canvas, points[6], points[7], points[2], points[3], whiteColor,
				ftr);
		drawHandle(canvas, points[6], points[7], points[4], points[5], whiteColor,
				ftr);
		// The smaller blue squares are drawn after the white ones so they sit on top, leaving a
		// white rim.
		drawHandle(canvas, points[0], points[1], points[2], points[3], blueColor,
				ftleSR);
		drawHandle(canvas, points[0], points[1], points[4], points[5], blueColor,
				ftleSR);
		drawHandle(canvas, points[6], points[7], points[2], points[3], blueColor,
				ftleSR);
		drawHandle(canvas, points[6], points[7], points[4], points[5], blueColor,
				ftleSR);

	}

	private void drawShapeHandles(Canvas canvas) {
		float fcr = getParentScale();
		float ftr = (int) (outerRadius / fcr);
		float ftleSR = (int) (innerRadius / fcr);

		canvas.drawCircle(points[0], points[1], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[2], points[3], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[4], points[5], ftr, obtainPaint(whiteColor));
		canvas.drawCircle(points[6], points[7], ftr, obtainPaint(whiteColor));

		canvas.drawCircle(points[0], points[1], ftleSR, obtainPaint(blueColor));
		canvas.drawCircle(points[2], points[3], ftleSR, obtainPaint(blueColor));
		canvas.drawCircle(points[4], points[5], ftleSR, obtainPaint(blueColor));
		canvas.drawCircle(points[6], points[7], ftleSR, obtainPaint(blueColor));

	}

	private void drawLine(Canvas canvas, float startx, float starty, float offsetx,
			float offsety, int color) {

		canvas.drawLine(startx, starty, offsetx, offsety, obtainPaint(color));
	}

	public void setNeedBlack(boolean needBlack) {
		this.needBlack = needBlack;
	}

	public boolean getNeedBlack() {
		return needBlack;
	}

	public int getFilterColor() {
		return stickerColor;
	}

	public void setStickerColor(@ColorInt int stickerColor) {
		this.stickerColor = stickerColor;
	}

	public float getStickerAlpha() {
		return stickerAlpha;
	}

	public void setStickerAlpha(@FloatRange(from = 0.0, to = 1.0) float stickerAlpha) {
		this.stickerAlpha = stickerAlpha;
	}

	public void savePreColor() {
		preColor = stickerColor;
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

	public interface OnPieceFocusListener {
		void onPieceFocus(StickerEvent event);
	}

	public void setOnPieceFocuseListener(OnPieceFocusListener focusListener) {
		this.focusListener = focusListener;
	}

}
