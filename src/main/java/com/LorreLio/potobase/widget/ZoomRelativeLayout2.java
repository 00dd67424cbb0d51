/*
 * Zooms and pans its content with one transform matrix, which onDraw applies to the canvas and
 * dispatchTouchEvent inverts so incoming touch coordinates are in content space. Pinch gestures
 * scale about the finger midpoint, clamped to 1–3x, and one-finger drags pan by raw screen deltas.
 * On finger release, a short animation slides the content back to fill or center in the view. The
 * content frame is a rectangle of a chosen aspect ratio fitted inside the padded view, and it is
 * kept mapped through every transform step. In the sticker eraser modes, a second finger placed
 * before the first has moved past the slop turns the gesture into a zoom that is taken away from
 * the children.
 */
package com.LorreLio.potobase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout2;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;
import com.LorreLio.potobase.widget.zoomlayout.AngleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 展示图片的尺寸与比例,图片可缩放
 */
public class ZoomRelativeLayout2 extends RelativeLayout {
	
	private final String TAG = ZoomRelativeLayout2.class.getSimpleName();

	/**
	 * Movement radius, in pixels converted from 5dp, under which a gesture still counts as a tap.
	 */
	private final float touchSlop = DensityUtils.dpToPx(5f);

	private boolean canZoom = true;
	private boolean cropMode = false;
	/**
	 * Set when a crop-mode ACTION_DOWN lands in the edge band; later moves are clamped only while
	 * it is set.
	 */
	boolean edgeTouch;
	/**
	 * True once the first finger has moved more than touchSlop from its raw down point in the
	 * current gesture.
	 */
	private boolean movedBeyondSlop;
	/**
	 * Set only in eraser modes, when a second finger arrives before the slop is exceeded; it makes
	 * this layout intercept and zoom.
	 */
	private boolean multiTouch;
	/**
	 * Set by setContentFrameRatio so that the next onLayout recomputes the frame for the new
	 * ratio.
	 */
	private boolean needsRatioLayout;

	/**
	 * Translation saved when a fit animation ends; updateViewSize reapplies it after a resize.
	 */
	private float baseTransX;
	private float baseTransY;
	/**
	 * Target width/height ratio of the content frame, always positive.
	 */
	private float contentFrameRatio;
	/**
	 * currentScale is the clamped pinch scale, and previousScale is the value already applied to
	 * the matrix; their ratio is the next scale step.
	 */
	private float currentScale = 1f;
	private float downRawX;
	private float downRawY;
	/**
	 * Width of the crop edge band in which touches are pushed inward, 20dp by default.
	 */
	private float extraCropBound = DensityUtils.dpToPx(20f);
	private float fitOffsetX;
	private float fitOffsetY;
	private float lastPinchDistance;
	private float lastRawX;
	private float lastRawY;
	/**
	 * Scratch array for reading the matrix in updateViewSize.
	 */
	private float matrixValues[] = new float[9];
	private float previousScale = 1f;
	private final float maxScale = 3f;
	private final float minScale = 1f;
	/**
	 * Separate scratch arrays, so that mapping X and mapping Y never overwrite each other's matrix
	 * values.
	 */
	private float valuesForX[] = new float[9];
	private float valuesForY[] = new float[9];

	/**
	 * Content frame widened on the right and bottom by two band widths; it is captured on
	 * crop-mode down and reused for moves.
	 */
	RectF edgeRect = new RectF();

	private Matrix tempMatrix;
	private Matrix transformMatrix;
	private OnVerticalClickListener verticalClickListener;
	/**
	 * Pointer indexes, not pointer ids, currently counted toward the gesture; midpoint and
	 * pointerSpan read the first two.
	 */
	private List<Integer> pointerIds;
	/**
	 * Content-space down location; within the slop, move events are pinned here so children see no
	 * jitter.
	 */
	private PointF downPoint = new PointF();
	private PointF pinchCenter = new PointF();
	/**
	 * Where the content rectangle currently sits in view coordinates, updated by every scale and
	 * translate.
	 */
	private RectF contentFrame;
	/**
	 * The content rectangle as fractions of the view size (0–1), without zoom.
	 */
	private RectF contentRatioFrame;
	/**
	 * The full view rectangle mapped through the current transform.
	 */
	private RectF scaledViewRect;
	/**
	 * Untransformed padded view bounds used as the fit target.
	 */
	private RectF viewRect;
	private ValueAnimator animator;
	/**
	 * Offset already applied by the running fit animation, so each update translates only the
	 * remaining delta.
	 */
	private float animatedX;
	private float animatedY;
	

	public ZoomRelativeLayout2(Context context) {
		super(context);
		init();
	}
	public ZoomRelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ZoomRelativeLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Applies the zoom matrix to the canvas before this layout's own drawing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.concat(transformMatrix);
		super.onDraw(canvas);
	}

	/**
	 * A ratio change only takes effect here, on the layout pass after requestLayout, using the
	 * size inside the padding.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (ZoomRelativeLayout2.this.needsRatioLayout) {
			ZoomRelativeLayout2.this.needsRatioLayout = false;
			updateViewSize(r - l - getPaddingLeft() - getPaddingRight(), b - t - getPaddingBottom() - getPaddingTop());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateViewSize(w - getPaddingLeft() - getPaddingRight(), h - getPaddingBottom() - getPaddingTop());
	}
	
	private void init() {
		// Without this, a ViewGroup skips onDraw and the matrix would never reach the canvas.
		setWillNotDraw(false);

		transformMatrix = new Matrix();
		tempMatrix = new Matrix();

		contentFrameRatio = 1f;
		contentRatioFrame = new RectF(0f, 0f, 1f, 1f);
		scaledViewRect = new RectF();
		contentFrame = new RectF();
		viewRect = new RectF();
		pointerIds = new ArrayList<>();
		animator = new ValueAnimator();
		animator.setDuration(200l);

		// Converts the animated absolute offset into incremental translations: going from (0,0)
		// toward (100,0), frames at 30 and 70 translate by 30, then 40.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(ValueAnimator animation) {
				AnimPoint pointFTo = (AnimPoint) animation.getAnimatedValue();
				float fitOffsetXAnimated = pointFTo.offsetX;
				float fitOffsetYAnimated = pointFTo.offsetY;
				translateBy(fitOffsetXAnimated - animatedX, fitOffsetYAnimated - animatedY);
				animatedX = fitOffsetXAnimated;
				animatedY = fitOffsetYAnimated;
			}
		});

		// Also runs when the animation is cancelled, so an interrupted fit still records the
		// current top-left as the base translation.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				baseTransX = scaledViewRect.left;
				baseTransY = scaledViewRect.top;
			}
		});
	}

	/**
	 * Resets both view rects and the content frame to the new unzoomed size, then rebuilds the
	 * matrix from its kept scale plus the saved base translation and maps the rects through it.
	 */
	private void updateViewSize(int width, int height) {
		viewRect.set(0f, 0f, width, height);
		scaledViewRect.set(0f, 0f, width, height);

		updateContentFrame(width, height);

		// When no base translation is saved, the matrix is left as is while the rects stay
		// unzoomed.
		if ((baseTransX != 0f) || (baseTransY != 0f)) {
			transformMatrix.getValues(matrixValues);
			transformMatrix.reset();
			transformMatrix.postScale(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]);
			transformMatrix.postTranslate(baseTransX, baseTransY);
			transformMatrix.mapRect(contentFrame);
			transformMatrix.mapRect(scaledViewRect);
		}
	}

	/**
	 * Fits the largest rectangle of contentFrameRatio centered in w×h; for example, a 1000×500
	 * view (aspect 2) with ratio 1 gives fractions 0.25–0.75 across and a frame from 250 to 750 by
	 * 0 to 500. A zero or negative size leaves both rects unchanged.
	 */
	private void updateContentFrame(float w, float h) {
		if ((w > 0f) && (h > 0f)) {
			float viewAspectRatio = w / h;
			if (this.contentFrameRatio <= viewAspectRatio) {
				contentRatioFrame.set(0.5f - this.contentFrameRatio / viewAspectRatio / 2f, 0f, this.contentFrameRatio
						/ viewAspectRatio / 2f + 0.5f, 1f);
				contentFrame.set((0.5f - this.contentFrameRatio / viewAspectRatio / 2f) * w, 0f,
						(this.contentFrameRatio / viewAspectRatio / 2f + 0.5f) * w, h);
			} else {
				contentRatioFrame.set(0f, 0.5f - viewAspectRatio / this.contentFrameRatio / 2f, 1f,
						viewAspectRatio / this.contentFrameRatio / 2f + 0.5f);
				contentFrame.set(0f, (0.5f - viewAspectRatio / this.contentFrameRatio / 2f) * h, w,
						(viewAspectRatio / this.contentFrameRatio / 2f + 0.5f) * h);
			}
		}
	}

	/**
	 * In crop mode, moves a touch that starts inside the band next to a frame edge to one pixel
	 * inside the band, so it acts on the crop interior; with left 0 and a band of 20, a down at
	 * x=10 becomes x=21. Later moves stay clamped to that inner range until up.
	 */
	private void handleEdgeTouch(MotionEvent motionEvent) {
		float motionEventX = motionEvent.getX();
		float motionEventY = motionEvent.getY();
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			edgeRect.left = this.contentFrame.left;
			edgeRect.top = this.contentFrame.top;
			edgeRect.right = this.contentFrame.right + extraCropBound * 2;
			edgeRect.bottom = this.contentFrame.bottom + extraCropBound * 2;

			if (motionEventX > edgeRect.left && motionEventX < edgeRect.left + extraCropBound) {
				motionEventX = edgeRect.left + extraCropBound + 1f;
				edgeTouch = true;

			} else if (motionEventX > edgeRect.right - extraCropBound && motionEventX < edgeRect.right) {
				motionEventX = edgeRect.right - extraCropBound - 1f;
				edgeTouch = true;
			}

			if (motionEventY > edgeRect.top && motionEventY < edgeRect.top + extraCropBound) {
				motionEventY = edgeRect.top + extraCropBound + 1f;
				edgeTouch = true;

			} else if (motionEventY > edgeRect.bottom - extraCropBound && motionEventY < edgeRect.bottom) {
				motionEventY = edgeRect.bottom - extraCropBound - 1f;
				edgeTouch = true;
			}
			// Rewrites the event itself, so children and later handling see the adjusted point.
			motionEvent.setLocation(motionEventX, motionEventY);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (edgeTouch) {

				if (motionEventX < edgeRect.left + extraCropBound) {
					motionEventX = edgeRect.left + extraCropBound + 1;
				} else if (motionEventX > edgeRect.right - extraCropBound) {
					motionEventX = edgeRect.right - extraCropBound - 1;
				}

				if (motionEventY < edgeRect.top + extraCropBound) {
					motionEventY = edgeRect.top + extraCropBound + 1;
				} else if (motionEventY > edgeRect.bottom - extraCropBound) {
					motionEventY = edgeRect.bottom - extraCropBound - 1;
				}

				motionEvent.setLocation(motionEventX, motionEventY);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			edgeTouch = false;
			break;
		}
		}
	}

	/**
	 * Runs before the children see the event; in eraser modes it tracks the gesture here, because
	 * a child may consume the event before onTouchEvent is reached.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Inverts scale and translation, so children get coordinates in unzoomed content space.
		motionEvent.setLocation(toContentX(motionEvent.getX()), toContentY(motionEvent.getY()));
		if (cropMode) {
			handleEdgeTouch(motionEvent);
		}
		if (!canZoom)
			return super.dispatchTouchEvent(motionEvent);
		// In eraser modes a single finger belongs to the child, and zooming starts only if a
		// second finger comes before the first has moved past the slop.
		if (SlamStickerView.mode == SlamStickerView.Mode.ERASER || SlamStickerView.mode == SlamStickerView.Mode.REERASER) {
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (!movedBeyondSlop) {
					multiTouch = true;
				}
				if (multiTouch) {
					onPointerDown(motionEvent);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				if (multiTouch) {
					onPointerUp(motionEvent);
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				movedBeyondSlop = false;
				multiTouch = false;
				downPoint.set(motionEvent.getX(), motionEvent.getY());
				beginTouch(motionEvent);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!movedBeyondSlop) {
					if (AngleUtil.getDistance(motionEvent.getRawX(), motionEvent.getRawY(), downRawX,
							downRawY) > touchSlop) {
						movedBeyondSlop = true;
					} else {
						// Pins the small initial jitter to the down point until the slop is
						// crossed.
						motionEvent.setLocation(downPoint.x, downPoint.y);
					}
				}
				if (multiTouch) {
					onTouchMove(motionEvent);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (multiTouch) {
					endTouch(motionEvent);
				}
				break;
			}
			}
			return super.dispatchTouchEvent(motionEvent);
		}

		return super.dispatchTouchEvent(motionEvent);
	}
	
	/**
	 * Once a multi-touch zoom has started, the rest of the gesture is taken from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (multiTouch) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canZoom)
			return super.onTouchEvent(event);
		
		// Handles every gesture outside eraser modes; in eraser modes it handles only one-finger
		// gestures that reached here after moving past the slop, which therefore pan.
		if ((SlamStickerView.mode != SlamStickerView.Mode.ERASER&&SlamStickerView.mode != SlamStickerView.Mode.REERASER)||
				(movedBeyondSlop&&!multiTouch)){
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				beginTouch(event);
				break;
			}
			case MotionEvent.ACTION_UP: {
				endTouch(event);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				onPointerDown(event);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				onPointerUp(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				onTouchMove(event);
				break;
			}
			}
		}
		// Consumes every event, so this view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * Starts a gesture, recording the raw down and last positions and stopping any fit animation,
	 * whose cancel saves the base translation.
	 */
	private void beginTouch(MotionEvent motionEvent) {
		fillPointerIds(motionEvent.getPointerCount());
		downRawX = motionEvent.getRawX();
		downRawY = motionEvent.getRawY();
		lastRawX = motionEvent.getRawX();
		lastRawY = motionEvent.getRawY();
		animator.cancel();
	}

	/**
	 * Drops the lifted pointer, animates the content back into bounds, and reports a tap when the
	 * raw distance from down is below touchSlop.
	 */
	private void endTouch(MotionEvent motionEvent) {
		removePointer(motionEvent.getActionIndex());
		fitContentToBounds();
		double distance = Math.sqrt(Math.pow(motionEvent.getRawX() - downRawX, 2)
				+ Math.pow(motionEvent.getRawY() - downRawY, 2));
		if (distance < touchSlop && verticalClickListener != null)
			verticalClickListener.onVerticalClick();
	}

	/**
	 * A second finger starts a pinch, measuring its initial span and center.
	 */
	private void onPointerDown(MotionEvent motionEvent) {
		fillPointerIds(motionEvent.getPointerCount());
		if (motionEvent.getPointerCount() == 2) {
			startPinch(motionEvent);
		}
	}

	/**
	 * Called before the pointer actually leaves, so a count of 3 means two fingers remain and the
	 * pinch restarts from them.
	 */
	private void onPointerUp(MotionEvent motionEvent) {
		removePointer(motionEvent.getActionIndex());
		if (motionEvent.getPointerCount() == 3) {
			startPinch(motionEvent);
		}
		// When pointer 0 or 1 lifts, the pan reference is reset so the remaining finger does not
		// cause a jump; if pointer 0 leaves, the local offset to pointer 1 is added to the raw
		// position.
		if (motionEvent.getActionIndex() <= 1) {
			lastRawX = motionEvent.getRawX();
			lastRawY = motionEvent.getRawY();
			float xDif = (motionEvent.getX(1) - motionEvent.getX(0));
			float yDif = (motionEvent.getY(1) - motionEvent.getY(0));
			if (motionEvent.getActionIndex() == 0) {
				lastRawX += xDif;
				lastRawY += yDif;
			}
		}
		// Renumbers to the count that remains after this pointer leaves.
		fillPointerIds(motionEvent.getPointerCount() - 1);
	}

	private void onTouchMove(MotionEvent motionEvent) {
		if (motionEvent.getPointerCount() == 1) {
			onPan(motionEvent);
		} else if (motionEvent.getPointerCount() == 2) {
			onPinchScale(motionEvent);
		}
	}

	/**
	 * Multiplies the scale by the span ratio, clamps it, and applies only the change; with
	 * previousScale 2 and a span going from 100 to 200, the scale goes to 4, is clamped to 3, and
	 * the step is 1.5.
	 */
	private void onPinchScale(MotionEvent motionEvent) {
		float distance = pointerSpan(motionEvent);
		pinchCenter.set(midpoint(motionEvent));
		currentScale *= distance / lastPinchDistance;
		if (currentScale > maxScale) {
			currentScale = maxScale;
		} else if (currentScale < minScale) {
			currentScale = minScale;
		}
		float scaleFactor = currentScale / previousScale;
		scaleAbout(scaleFactor, pinchCenter);
		lastPinchDistance = distance;
		previousScale = currentScale;
	}

	/**
	 * Pans by raw screen deltas, which the zoom matrix does not change.
	 */
	private void onPan(MotionEvent motionEvent) {
		float x = motionEvent.getRawX();
		float y = motionEvent.getRawY();
		translateBy(x - lastRawX, y - lastRawY);
		lastRawX = x;
		lastRawY = y;
	}

	private void startPinch(MotionEvent motionEvent) {
		pinchCenter.set(midpoint(motionEvent));
		lastPinchDistance = pointerSpan(motionEvent);
	}

	/**
	 * Returns (0,0) unless exactly two pointers are tracked.
	 */
	private PointF midpoint(MotionEvent motionEvent) {
		PointF pointF = new PointF();
		float x;
		float y;
		if (pointerIds.size() == 2) {
			x = motionEvent.getX(pointerIds.get(0));
			y = motionEvent.getY(pointerIds.get(0));
			float x2 = motionEvent.getX(pointerIds.get(1));
			float y2 = motionEvent.getY(pointerIds.get(1));

			pointF.x = (x + x2) / 2f;
			pointF.y = (y2 + y) / 2f;

		}
		return pointF;
	}

	/**
	 * Distance between the first two tracked pointers, or 0 unless exactly two are tracked.
	 */
	private float pointerSpan(MotionEvent motionEvent) {
		float distance = 0;
		float x;
		float y;
		if (pointerIds.size() == 2) {
			x = motionEvent.getX(pointerIds.get(0)) - motionEvent.getX(pointerIds.get(1));
			y = motionEvent.getY(pointerIds.get(0)) - motionEvent.getY(pointerIds.get(1));

			distance = (float) Math.sqrt(x * x + y * y);
		}
		return distance;
	}

	/**
	 * Assumes pointers occupy indexes 0 to n−1 in the event.
	 */
	private void fillPointerIds(int numPointers) {
		pointerIds.clear();
		for (int i = 0; i < numPointers; i++) {
			pointerIds.add(i);
		}
	}

	/**
	 * Removes only the first entry equal to the lifted index, if any.
	 */
	private void removePointer(int actionIndex) {
		Iterator<Integer> iter = pointerIds.listIterator();
		while (iter.hasNext()) {
			if (actionIndex == iter.next()) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Computes the translation that recenters content narrower or shorter than the view, or
	 * otherwise pulls an exposed edge back to the view edge, and animates it over 200 ms. For
	 * example, a 1000-wide view with 600-wide content at left 100 gets (400/2) − 100 = 100, moving
	 * the content to 200–800.
	 */
	private void fitContentToBounds() {
		if (animator.isRunning())
			animator.cancel();
		this.fitOffsetX = 0f;
		this.fitOffsetY = 0f;
		// Resets the offset already applied, which the update listener subtracts from each frame.
		this.animatedX = 0f;
		this.animatedY = 0f;
		if (contentFrame.width() < viewRect.width()) {
			fitOffsetX = ((viewRect.width() - contentFrame.width()) / 2) - contentFrame.left;
		} else if (contentFrame.left > viewRect.left) {
			fitOffsetX = -contentFrame.left + viewRect.left;
		} else if (contentFrame.right < viewRect.right) {
			fitOffsetX = viewRect.right - contentFrame.right;
		}
		if (contentFrame.height() < viewRect.height()) {
			fitOffsetY = ((viewRect.height() - contentFrame.height()) / 2) - contentFrame.top;
		} else if (contentFrame.top > viewRect.top) {
			fitOffsetY = -contentFrame.top + viewRect.top;
		} else if (contentFrame.bottom < viewRect.bottom) {
			fitOffsetY = viewRect.bottom - contentFrame.bottom;
		}
		// Animates from zero to the full offset, and the evaluator interpolates both axes
		// linearly.
		animator.setObjectValues(new AnimPoint(0, 0), new AnimPoint(fitOffsetX, fitOffsetY));
		animator.setEvaluator(new TypeEvaluator() {

			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				AnimPoint pointFFrom = (AnimPoint) startValue;
				AnimPoint pointFTo = (AnimPoint) endValue;
				float x = pointFFrom.offsetX + (pointFTo.offsetX - pointFFrom.offsetX) * fraction;
				float y = pointFFrom.offsetY + (pointFTo.offsetY - pointFFrom.offsetY) * fraction;
				return new AnimPoint(x, y);
			}
		});
		animator.start();
	}

	/**
	 * Scales the view about the pivot, or about the origin when the pivot is null, keeping the
	 * tracked rects in step with the matrix.
	 */
	private void scaleAbout(float scale, PointF pivot) {
		if (pivot == null)
			tempMatrix.setScale(scale, scale);
		else
			tempMatrix.setScale(scale, scale, pivot.x, pivot.y);
		tempMatrix.mapRect(contentFrame);
		tempMatrix.mapRect(scaledViewRect);
		transformMatrix.postConcat(tempMatrix);
		invalidate();
		// ZoomChild children are redrawn, and any TextSticker_new directly inside a
		// StickerParentLayout2 is told to updateControlScale after each scale step.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ZoomChild)
				getChildAt(i).invalidate();
			else if (getChildAt(i) instanceof StickerParentLayout2) {
				StickerParentLayout2 stickerChild = (StickerParentLayout2) getChildAt(i);
				for (int j = 0; j < stickerChild.getChildCount(); j++) {
					if (stickerChild.getChildAt(j) instanceof TextSticker_new){
						((TextSticker_new)stickerChild.getChildAt(j)).updateControlScale();	
					}
					
				}
			}
		}
	}

	/**
	 * Applies a translation on top of the current transform and moves the tracked rects by the
	 * same amount.
	 */
	private void translateBy(float fitOffsetX, float fitOffsetY) {
		tempMatrix.setTranslate(fitOffsetX, fitOffsetY);
		tempMatrix.mapRect(contentFrame);
		tempMatrix.mapRect(scaledViewRect);
		transformMatrix.postConcat(tempMatrix);
		invalidate();
	}

	public float getZoomTransX() {
		if (transformMatrix != null) {
			float[] values = new float[9];
			transformMatrix.getValues(values);
			return values[Matrix.MTRANS_X];
		} else {
			return 0;
		}

	}

	/**
	 * Sets an absolute X translation by applying the difference from the current value.
	 */
	public void setZoomTransX(float value) {
		translateBy(value - getZoomTransX(), 0);
	}

	public float getZoomTransY() {
		if (transformMatrix != null) {
			float[] values = new float[9];
			transformMatrix.getValues(values);
			return values[Matrix.MTRANS_Y];
		} else {
			return 0;
		}
	}

	public void setZoomTransY(float value) {
		translateBy(0, value - getZoomTransY());
	}

	public float getZoomScale() {
		if (transformMatrix != null) {
			float[] values = new float[9];
			transformMatrix.getValues(values);
			return values[Matrix.MSCALE_X];
		} else {
			return 0;
		}
	}

	/**
	 * Scales by the ratio of new to current matrix scale about the origin, so going from 2 to 3
	 * applies 1.5, then syncs the pinch state so the next pinch continues from the new value.
	 */
	public void setZoomScale(float value) {
		scaleAbout(value / getZoomScale(), null);
		currentScale = value;
		previousScale = value;
	}

	/**
	 * Non-positive ratios are ignored; the frame is recomputed on the next layout pass.
	 */
	public void setContentFrameRatio(float ratio) {
		if (ratio > 0) {
			this.contentFrameRatio = ratio;
			this.needsRatioLayout = true;
			requestLayout();
		}

	}

	public float getContentFrameRatio() {
		return contentFrameRatio;
	}

	/**
	 * Recomputes from the current padded size before returning the live internal rect.
	 */
	public RectF getContentRatioFrame() {
		updateContentFrame(getActualWidth(), getActualHeight());
		return this.contentRatioFrame;
	}

	/**
	 * Recomputing here resets contentFrame to its unzoomed fit, replacing the zoom-mapped
	 * position.
	 */
	public RectF getContentFrame() {
		updateContentFrame(getActualWidth(), getActualHeight());
		return contentFrame;
	}

	public int getActualWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getActualHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	public void setCanZoom(boolean canZoom) {
		this.canZoom = canZoom;
	}

	public void setIsCropMode(boolean isCropMode) {
		this.cropMode = isCropMode;
	}

	public void setExtraCropBound(float extraCropBound) {
		this.extraCropBound = extraCropBound;
	}

	public float getCurrentScale() {
		return currentScale;
	}

	public Matrix getCurerntMatrix() {
		return transformMatrix;
	}

	/**
	 * Inverts a scale-plus-translate matrix on X; with scale 2 and translation 100, a screen x of
	 * 300 maps to 100.
	 */
	public float toContentX(float screenX) {
		getCurerntMatrix().getValues(valuesForX);
		return (screenX - valuesForX[2]) / valuesForX[0];
	}

	public float toContentY(float screenY) {
		getCurerntMatrix().getValues(valuesForY);
		return (screenY - valuesForY[5]) / valuesForY[4];
	}

	/**
	 * Notified when a handled gesture ends within touchSlop of where it started.
	 */
	public interface OnVerticalClickListener {
		void onVerticalClick();
	}

	/**
	 * Returns to the identity transform, with an unzoomed frame, no saved translation and a scale
	 * of 1.
	 */
	public void resetZoom() {
		transformMatrix.reset();
		updateContentFrame(viewRect.width(), viewRect.height());
		scaledViewRect.set(viewRect);
		baseTransY = 0f;
		baseTransX = 0f;
		previousScale = 1f;
		currentScale = 1f;
		invalidate();
	}
	public void setOnVerticalClickListener(OnVerticalClickListener listener){
		verticalClickListener = listener;
	}

	/**
	 * Offset pair that the fit animation interpolates from (0,0) to the target.
	 */
	private class AnimPoint {
		public float offsetX;
		public float offsetY;

		public AnimPoint(float fitOffsetX, float fitOffsetY) {
			this.offsetX = fitOffsetX;
			this.offsetY = fitOffsetY;
		}
	}
}
