/*
 * Arranges a photo collage inside a percent layout: each shape of an SvgLayout gets a PrinceView
 * child, and surplus PrinceViews are hidden. The layout tracks one selected ("crown") cell, a
 * hover cell and a dragged cell, and places four EdgeHandle views on the selected cell's edges.
 * Dragging a handle shifts a shared StaffEntity percent and clears the content of the linked cells
 * so they redraw. Padding and radius setters all go through updateBitmap, which recomputes the
 * paddings, clears every cell's content, refreshes the QueenView child found at inflate time and
 * invalidates. The princeViews list is kept in step with the child list by the add and remove
 * overrides.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.LayoutShape;
import com.LorreLio.potobase.utils.newsvg.RectPowerPath;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;

import java.util.ArrayList;
import java.util.List;

public class EmperorLayout extends PercentRelativeLayout {

	private SvgLayout layoutInfo;

	private RectF tempRect = new RectF();

	/**
	 * Tracks PrinceView children in add order, kept by the addView and remove overrides;
	 * reorderChildren rebuilds it with shown cells first and hidden cells after.
	 */
	protected final List<PrinceView> princeViews = new ArrayList<PrinceView>();

	/**
	 * Four handles indexed by side, as placed in layoutHandles: 0 left, 1 top, 2 right, 3 bottom.
	 */
	private EdgeHandle[] edgeHandles;
	/**
	 * Default width and height of a handle, and the base of its corner radius.
	 */
	public static final int handleSize = DensityUtils.dpToPx(40f);

	/**
	 * Created lazily by getUnion; it is the view size minus getEdge on each side, clamped to at
	 * least 1x1.
	 */
	private Bitmap unionBitmap;
	private QueenView queenView;
	/**
	 * Set below API 18; only then does updateBitmap replace the union bitmap when the size
	 * changes.
	 */
	private boolean useSoftwareCanvas = false;
	private Canvas supportCanvas;
	/**
	 * Set by setRadiusPercent; a larger value shortens the handles in layoutHandles.
	 */
	private float radius;

	public QueenView getQueenView() {
		return queenView;
	}
	public EmperorLayout(Context context) {
		super(context);
		init();
	}

	public EmperorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmperorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void refreshHandles() {
		layoutHandles(null);
	}

	/**
	 * A non-null argument is used as the rectangle for all four handles; a null one is replaced by
	 * a copy of the crown cell's targetRect. Handle i is bound to the StaffRelation of the crown's
	 * staff entry i, and setSlot decides its visibility. When there is no shown crown or it has no
	 * staff, every handle is hidden.
	 */
	public synchronized void layoutHandles(RectF unuse) {
		if (hasCrown() && crownPrince.getStaff() != null) {
			RectF crownHandleRect = unuse;
			for (int i = 0; i < 4; i++) {
				if (crownHandleRect == null) {
					crownHandleRect = new RectF(crownPrince.targetRect);
				}

				StaffRelation slot = layoutInfo.getEmperor().getStaff(crownPrince.getStaff()[i]);
				edgeHandles[i].setSlot(slot);

				ViewGroup.LayoutParams lp = edgeHandles[i].getLayoutParams();
				lp.width = handleSize;
				lp.height = handleSize;

				// Handle length as a fraction of the edge, capped at 0.6. For radius 0 this gives
				// min(0.6, 1) = 0.6; for 0.5 it gives 0.5 + 0.1/5 = 0.52; for 1 it gives 0 + 0.6/5
				// = 0.12.
				float percent = Math.min(0.6f, 1 - radius + Math.max(0, radius - 1 + 0.6f) * 1f / 5);
				// Even handles (left, right) run along a vertical edge, so their height grows; odd
				// handles get a longer width. The 3dp is added after scaling.
				if (i % 2 == 0) {
					lp.height = (int) (percent * crownHandleRect.height()) + DensityUtils.dpToPx(3f);
				} else {
					lp.width = (int) (percent * crownHandleRect.width()) + DensityUtils.dpToPx(3f);
				}
				edgeHandles[i].setLayoutParams(lp);

				// Centres each handle along its edge; the switch then centres it across the edge
				// line, nudged inward by a quarter of the border width.
				if (i % 2 == 0) {
					edgeHandles[i].setY(crownHandleRect.top + crownHandleRect.height() / 2 - (lp.height / 2));
				} else {
					edgeHandles[i].setX(crownHandleRect.left + crownHandleRect.width() / 2 - (lp.width / 2));
				}
				switch (i) {
					case 0:
						edgeHandles[i].setX(crownHandleRect.left - (lp.width / 2) + PrinceView.BORDER_WIDTH / 4);
						break;
					case 1:
						edgeHandles[i].setY(crownHandleRect.top - (lp.height / 2) + PrinceView.BORDER_WIDTH / 4);
						break;
					case 2:
						edgeHandles[i].setX(crownHandleRect.right - (lp.width / 2) - PrinceView.BORDER_WIDTH / 4);
						break;
					case 3:
						edgeHandles[i].setY(crownHandleRect.bottom - (lp.height / 2) - PrinceView.BORDER_WIDTH / 4);
						break;
				}
			}
		} else {
			for (EdgeHandle handle : edgeHandles) {
				handle.setVisibility(GONE);
			}
		}
	}

	/**
	 * Works on a copy of the linked shapes so that matches can be removed without touching the
	 * relation. Each shown cell whose path equals a linked shape has its content dropped, and a
	 * RectPowerPath shape is marked dirty so it is rebuilt. The loop stops once every linked shape
	 * has been matched.
	 */
	public void clearSlot(StaffRelation slot) {
		List<LayoutShape> linked = new ArrayList<>();
		linked.addAll(slot.getLinked());
		for (PrinceView princeView : princeViews) {
			if (linked.size() == 0)
				break;
			if (princeView.isShown()) {
				for (LayoutShape layoutShape : linked) {
					// The break after the removal leaves the inner loop at once, so removing from
					// the list being iterated ends no iteration early.
					if (princeView.getPath().equals(layoutShape)) {
						linked.remove(layoutShape);
						if (layoutShape instanceof RectPowerPath) {
							((RectPowerPath) layoutShape).markDirty();
						}
						princeView.setContent((Bitmap) null, (LayoutShape) null);
						break;
					}
				}
			}
		}

		// The moved edge changes the crown rectangle, so the handles are placed again.
		refreshHandles();
	}

	/**
	 * Returns width/height of the layout size when it is wider than tall, otherwise 1; with no
	 * layout or no size it returns 1. For size [300, 200] this gives 1.5, and getXOffset gives 1.
	 */
	private float getYOffset() {
		if (layoutInfo == null || layoutInfo.getSize() == null) {
			return 1;
		}
		if (layoutInfo.getSize()[0] > layoutInfo.getSize()[1]) {
			return layoutInfo.getSize()[0] / layoutInfo.getSize()[1];
		} else {
			return 1;
		}
	}

	/**
	 * Mirror of getYOffset: returns height/width for a taller-than-wide layout, so [200, 300]
	 * gives 1.5.
	 */
	private float getXOffset() {
		if (layoutInfo == null || layoutInfo.getSize() == null) {
			return 1;
		}
		if (layoutInfo.getSize()[0] < layoutInfo.getSize()[1]) {
			return layoutInfo.getSize()[1] / layoutInfo.getSize()[0];
		} else {
			return 1;
		}
	}

	/**
	 * Draggable bar bound to one StaffRelation; moving it changes the percent of that staff's
	 * entity.
	 */
	private class EdgeHandle extends View {

		private StaffRelation staffSlot;

		public EdgeHandle(Context context) {
			super(context);
		}

		/**
		 * Edge staffs get no handle; other handles are shown and raised above the cells. The draw
		 * rectangle is recomputed because the bar's axis depends on the slot's orientation.
		 */
		@MainThread
		public void setSlot(StaffRelation slot) {
			this.staffSlot = slot;
			if (layoutInfo.getEmperor().isEdgeStaff(this.staffSlot)) {
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
				bringToFront();
			}

			updateRect();
		}

		/**
		 * Raw screen coordinates of the last consumed touch position, used as the base of the next
		 * move delta.
		 */
		private double[] lastTouch = new double[]{0, 0};

		/**
		 * A handle with no slot falls back to default handling. While a slot is bound, DOWN
		 * records the raw point, UP and CANCEL return false, and every other action is consumed.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (staffSlot == null) {
				return super.onTouchEvent(event);
			}
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastTouch[0] = event.getRawX();
					lastTouch[1] = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					return false;
				case MotionEvent.ACTION_MOVE:
					// The pixel delta is divided by this base to get a fraction of the drawable
					// width; both orientations use the width.
					double base = getCanvasWidth() - (getEdge()) * 2;
					// orientation 1 is dragged vertically, everything else horizontally
					if (staffSlot.getEntity().getOrientation() != 1) {
						double offset = event.getRawX() - lastTouch[0];
						offset = offset / base;

						// computeOffset gets the layout aspect factor and returns the part of the
						// move to apply; 0 means nothing changes.
						offset = staffSlot.computeOffset(offset, getXOffset());


						if (offset != 0) {
							staffSlot.getEntity().setCurrentPer(staffSlot.getEntity().getCurrentPer() + offset);
							clearSlot(staffSlot);
							// Only the applied part is added back in pixels, so any rejected
							// movement stays in the next delta. With base 1000 and an applied
							// offset of 0.02, lastTouch moves by 20px.
							lastTouch[0] += offset * base;
						}
					} else {
						double offset = event.getRawY() - lastTouch[1];
						offset = offset / base;

						offset = staffSlot.computeOffset(offset, getYOffset());

						if (offset != 0) {
							staffSlot.getEntity().setCurrentPer(staffSlot.getEntity().getCurrentPer() + offset);
							clearSlot(staffSlot);
							lastTouch[1] += offset * base;
						}
					}
					break;
			}
			return true;
		}

		private Paint fillPaint;

		private Paint getFillPaint() {
			if (fillPaint == null) {
				fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));
			}
			return fillPaint;
		}

		private final RectF drawRect = new RectF();

		/**
		 * With the 40dp handle size this is 17.5dp.
		 */
		private float getCornerRadius() {
			return handleSize * 3.5f / 8;
		}

		/**
		 * Insets the rectangle by the corner radius on every side, then restores the full extent
		 * along the bar's axis. Orientation 0 keeps the full height and everything else the full
		 * width, so a 40dp-wide vertical handle draws a bar 5dp wide.
		 */
		private void updateRect() {
			drawRect.left = getCornerRadius();
			drawRect.right = getWidth() - getCornerRadius();
			drawRect.top = getCornerRadius();
			drawRect.bottom = getHeight() - getCornerRadius();

			if (staffSlot != null) {
				if (staffSlot.getEntity().getOrientation() == 0) {
					drawRect.top = 0;
					drawRect.bottom = getHeight();
				} else {
					drawRect.left = 0;
					drawRect.right = getWidth();
				}
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			updateRect();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRoundRect(drawRect, getCornerRadius(), getCornerRadius(), getFillPaint());

		}
	}

	/**
	 * Handles are added as children but are not PrinceViews, so they never enter princeViews.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT < 18) {
			useSoftwareCanvas = true;
		}
		edgeHandles = new EdgeHandle[4];
		for (int i = 0; i < 4; i++) {
			edgeHandles[i] = new EdgeHandle(getContext());
			edgeHandles[i].setVisibility(GONE);
			addView(edgeHandles[i]);
		}
	}

	/**
	 * Clears the union bitmap and draws the content of every PrinceView child into it.
	 */
	public void drawChildrenToUnion(PrinceView me) {
		// getUnion runs first because getSupportCanvas creates its canvas only once the bitmap
		// exists. The child order sets the drawing order.
		getUnion().eraseColor(Color.TRANSPARENT);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PrinceView) {
				((PrinceView) child).drawContent(getSupportCanvas());
			}
		}
	}

	/**
	 * Returns null until a union bitmap exists; updateBitmap nulls it so that it is rebound to a
	 * new bitmap.
	 */
	private Canvas getSupportCanvas() {
		if (supportCanvas == null && unionBitmap != null) {
			supportCanvas = new Canvas(unionBitmap);
		}
		return supportCanvas;
	}

	public Bitmap getUnion() {
		if (unionBitmap == null) {
			float width = getWidth() - getEdge() * 2;
			float height = getHeight() - getEdge() * 2;
			// createBitmap rejects sizes below 1, so a zero size before layout yields a 1x1
			// bitmap.
			unionBitmap = Bitmap.createBitmap(
					(int) (width > 1 ? width : 1), (int) (height > 1 ? height : 1),
					Bitmap.Config.ARGB_8888);
		}
		return unionBitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBitmap();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof QueenView) {
				queenView = (QueenView) view;
			}
		}
	}

	private float getCanvasWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float getCanvasHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Called on size change and by every padding or radius setter.
	 */
	private void updateBitmap() {
		if (useSoftwareCanvas) {
			float width = getWidth();
			float height = getHeight();
			// Compares against the full view size, not the size minus edges used in getUnion.
			if (getUnion().getWidth() != width || getUnion().getHeight() != height) {
				Bitmap oldBitmap = unionBitmap;
				unionBitmap = null;
				supportCanvas = null;
				getUnion();
				getSupportCanvas();

				try {
					// The old bitmap is recycled only after the new bitmap and canvas exist, and a
					// failure is only logged.
					oldBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		updatePaddings();
		queenView.refresh();
		invalidate();
	}

	private transient float outerPadding;
	private transient float innerPadding;

	private void updatePaddings() {
		float bitmapWidth = getCanvasWidth();
		float bitmapHeight = getCanvasHeight();

		// Paddings scale with the shorter side: 1000x800 at 0.025 gives an outer padding of 20.
		float min = Math.min(bitmapWidth, bitmapHeight);
		outerPadding = outerPaddingPercent * min;
		innerPadding = min * innerPaddingPercent;

		// Cell content depends on the paddings, so every cell's content is dropped.
		for (PrinceView princeView : princeViews) {
			princeView.setContent((Bitmap) null, (LayoutShape) null);
		}
	}

	/**
	 * Handles are placed first, so they match the crown before the cells redraw.
	 */
	public void invalidatePrinces() {
		refreshHandles();
		for (PrinceView princeView : princeViews) {
			princeView.invalidate();
		}
	}

	public void applyPadding() {
		for (PrinceView princeView : princeViews) {
			princeView.updateOutline(getPadding());
		}
	}


	/**
	 * Returns the first shape whose name equals pathId, or null. For a RectPowerPath it also sets
	 * its four staff percents from the saved rectangle.
	 */
	private LayoutShape findPathAndScale(String pathId, float[] rect) {
		LayoutShape shape = null;
		for (LayoutShape path : layoutInfo.getShapes()) {
			if (path.getName().equals(pathId)) {
				shape = path;
				if (path instanceof RectPowerPath) {
					StaffEntity[] entities = ((RectPowerPath) path).getEntities();
					if (entities != null) {
						// Indices 0 and 2 divide by the layout width, 1 and 3 by the height. Size
						// [300, 200] and rect [30, 20, 150, 200] give 0.1, 0.1, 0.5 and 1.0.
						entities[0].setCurrentPer(rect[0] / layoutInfo.getSize()[0]);
						entities[1].setCurrentPer(rect[1] / layoutInfo.getSize()[1]);
						entities[2].setCurrentPer(rect[2] / layoutInfo.getSize()[0]);
						entities[3].setCurrentPer(rect[3] / layoutInfo.getSize()[1]);
					}
				}
				break;
			}
		}
		return shape;
	}

	/**
	 * Restores a saved collage by matching entity i to cell i. A cell with no matching entity
	 * keeps its current state and visibility.
	 */
	private synchronized void applyCollageEntity(BraveCollageActivity.CollageEntity collageEntity) {
		int count = layoutInfo.getShapeCount();

		// addView appends each new cell to princeViews, so indices up to count become valid.
		if (princeViews.size() < count) {
			for (int i = princeViews.size(); i < count; i++) {
				PrinceView princeView = createPrinceView();
				addView(princeView);
			}
		}

		for (int i = 0; i < count; i++) {
			PrinceView princeView = princeViews.get(i);
			if (collageEntity.getPrinceEntities() != null && i >= 0 && i < collageEntity.getPrinceEntities().size()) {
				PrinceEntity entity = collageEntity.getPrinceEntities().get(i);

				princeView.setFlip(entity.isFlip());
				princeView.setUserMatrixValues(entity.getMotionmatrix());
				princeView.setPath(findPathAndScale(entity.getPathId(), entity.getRect()),
						layoutInfo);
				princeView.setVisibility(VISIBLE);
			}

		}
		// Cells beyond the shape count stay as children but are hidden.
		for (int i = count; i < princeViews.size(); i++) {
			PrinceView princeView = princeViews.get(i);
			princeView.setVisibility(INVISIBLE);
		}
		invalidatePrinces();
		invalidate();
	}

	public boolean isLayoutReady() {
		return layoutInfo != null && layoutInfo.isTypeTwo();
	}

	/**
	 * Assigns shape i to cell i for a fresh layout and hides the surplus cells.
	 */
	private void applyLayoutInfo() {
		int count = layoutInfo.getShapeCount();

		if (princeViews.size() < count) {
			for (int i = princeViews.size(); i < count; i++) {
				PrinceView princeView = createPrinceView();
				addView(princeView);
			}
		}

		for (int i = 0; i < count; i++) {
			PrinceView princeView = princeViews.get(i);
			princeView.setPath(layoutInfo.getShapes().get(i),
					layoutInfo);
			princeView.setVisibility(VISIBLE);
		}
		for (int i = count; i < princeViews.size(); i++) {
			PrinceView princeView = princeViews.get(i);
			princeView.setVisibility(INVISIBLE);
		}
		invalidatePrinces();
		invalidate();
	}

	/**
	 * The other addView overloads of ViewGroup route through this one, so each added PrinceView
	 * enters the list once.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof PrinceView) {
			princeViews.add((PrinceView) child);
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if (view instanceof PrinceView) {
			removeFromLists((PrinceView) view);
		}
	}

	@Override
	public void removeViewAt(int index) {
		// The child is read before removal; afterwards the index no longer refers to it.
		View view = getChildAt(index);
		super.removeViewAt(index);
		if (view instanceof PrinceView) {
			removeFromLists((PrinceView) view);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		clearAll();
	}

	protected void clearAll() {
		princeViews.clear();
		clearCrown();
		clearHover();
	}

	private void removeFromLists(PrinceView princeView) {
		princeViews.remove(princeView);
		if (hasCrown() && isCrown(princeView)) {
			clearCrown();
		}
		if (hasHover() && isHover(princeView)) {
			clearHover();
		}
	}

	/**
	 * -1 is MATCH_PARENT, so each cell covers the whole layout and its shape clips it.
	 */
	protected PrinceView createPrinceView() {
		PrinceView principalView = new PrinceView(getContext());
		PercentRelativeLayout.LayoutParams params = new LayoutParams(-1, -1);
		principalView.setLayoutParams(params);
		return principalView;
	}

	/**
	 * Inset of the cell area from the canvas: outer padding minus half the inner gap. Outer 20 and
	 * inner 10 give 15.
	 */
	public float getEdge() {
		return outerPadding - innerPadding / 2;
	}

	public float getPadding() {
		return innerPadding;
	}

	private float outerPaddingPercent = 0.025f;
	private float innerPaddingPercent = 0f;

	public float getOuterPaddingPercent() {
		return outerPaddingPercent;
	}

	public float getInnerPaddingPercent() {
		return innerPaddingPercent;
	}

	/**
	 * In software mode the union is cleared first, so no drawing at the old padding remains.
	 */
	public void setOuterPaddingPercent(float outerPaddingPercent) {
		this.outerPaddingPercent = outerPaddingPercent;
		if (useSoftwareCanvas) {
			if (unionBitmap != null) {
				unionBitmap.eraseColor(Color.TRANSPARENT);
			}
		}

		updateBitmap();
	}

	public void setInnerPaddingPercent(float innerPaddingPercent) {
		this.innerPaddingPercent = innerPaddingPercent;
		updateBitmap();
	}

	public void setRadiusPercent(float percent) {
		radius = percent;
		updateBitmap();
	}

	public float getRadiusAttr() {
		return radius;
	}

	/**
	 * Photos fill their cells and are cropped to them; they are never fitted whole inside.
	 */
	public boolean isFitMode() {
		return false;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// padding is ignored; spacing comes from the padding percentages
	}

	/**
	 * releaseLayout resets the shapes of the outgoing layout before the new one is applied.
	 */
	public void setLayoutInfo(SvgLayout layout) {
		releaseLayout();
		layoutInfo = layout;
		applyLayoutInfo();
	}

	public void setLayoutInfo(SvgLayout layout, BraveCollageActivity.CollageEntity entity) {
		releaseLayout();
		layoutInfo = layout;
		if (entity != null) {
			applyCollageEntity(entity);
		} else {
			applyLayoutInfo();
		}
	}

	public Shader getQueenShader() {
		return queenView != null ? queenView.getShader() : null;
	}

	/**
	 * Collected in list order from cells that are currently shown.
	 */
	public ArrayList<PrinceEntity> getVisiblePrinceEntities() {
		ArrayList<PrinceEntity> entities = new ArrayList<>();
		for (int i = 0; i < princeViews.size(); i++) {
			PrinceView princeView = princeViews.get(i);
			if (princeView.isShown()) {
				entities.add(princeView.toEntity());
			}
		}
		return entities;
	}

	public List<PrinceView> getPrinceList() {
		return princeViews;
	}

	/**
	 * A selected cell counts only while its bitmap is shown.
	 */
	public boolean hasCrown() {
		return crownPrince != null && crownPrince.isBitmapShown();
	}

	public boolean isCrown(PrinceView princeView) {
		return crownPrince == princeView;
	}

	public PrinceView getCrownPrince() {
		return crownPrince;
	}

	private PrinceView hoverPrince;

	public void setHoverPrince(PrinceView princeView) {
		hoverPrince = princeView;
	}

	public void clearHover() {
		hoverPrince = null;
		invalidatePrinces();
	}

	protected PrinceView crownPrince;

	public interface CrownListener {
		void onCrownChanged(PrinceView princeView);

		void onCrownCleared();
	}

	private CrownListener crownListener;

	public void setCrownListener(CrownListener crownListener) {
		this.crownListener = crownListener;
	}

	private boolean clickFocused = true;

	public void setClickFocused(boolean clickable) {
		this.clickFocused = clickable;
	}

	/**
	 * When click focus is off, the crown is left as it is and the listener is only told that it
	 * was cleared.
	 */
	public void setCrown(PrinceView princeView) {
		if (clickFocused) {
			this.crownPrince = princeView;
			invalidatePrinces();
			if (crownListener != null) {
				crownListener.onCrownChanged(princeView);
			}
		} else if (crownListener != null) {
			crownListener.onCrownCleared();
		}
	}

	/**
	 * Unlike clearCrown, this hides the handles directly instead of going through refreshHandles.
	 * It notifies only if a crown existed.
	 */
	public void clearCrownAndHandles() {
		boolean needNotify = crownPrince != null;
		crownPrince = null;
		for (PrinceView princeView : princeViews) {
			princeView.invalidate();
		}
		EdgeHandle[] handles = edgeHandles;
		for (EdgeHandle handle :
				handles) {
			handle.setVisibility(GONE);
		}
		if (needNotify && crownListener != null) {
			crownListener.onCrownCleared();
		}
	}

	public void clearCrown() {
		boolean needNotify = crownPrince != null;
		crownPrince = null;
		if (needNotify) {
			invalidatePrinces();
			if (crownListener != null) {
				crownListener.onCrownCleared();
			}
		}
	}

	/**
	 * removeView already clears the crown through removeFromLists when its bitmap is shown; the
	 * assignment covers the other case.
	 */
	public void removeCrownIfMultiple() {
		int count = layoutInfo.getShapeCount();
		if (crownPrince != null && count > 1) {
			removeView(crownPrince);
			crownPrince = null;
		}
	}

	/**
	 * Scans from the end of the list, so later cells win overlapping hits; a miss clears the
	 * selection.
	 */
	public void dispatchTouch(MotionEvent event) {
		for (int i = princeViews.size() - 1; i >= 0; i--) {
			PrinceView princeView = princeViews.get(i);
			if (princeView.isShown() && princeView.hitTest(event)) {
				setCrown(princeView);
				return;
			}
		}
		clearCrown();
	}

	/**
	 * Searches from the end and ignores visibility; findShownPrince also requires the cell to be
	 * shown.
	 */
	public PrinceView findPrince(ImageEntity entity) {
		for (int i = princeViews.size() - 1; i >= 0; i--) {
			PrinceView princeView = princeViews.get(i);
			if (princeView.getImageEntity() != null && princeView.getImageEntity().equals(entity)) {
				return princeView;
			}
		}
		return null;
	}

	public PrinceView findShownPrince(ImageEntity entity) {
		for (int i = princeViews.size() - 1; i >= 0; i--) {
			PrinceView princeView = princeViews.get(i);
			if (princeView.isShown() && princeView.getImageEntity() != null && princeView.getImageEntity().equals(entity)) {
				return princeView;
			}
		}
		return null;
	}

	public PrinceView getLastFocus() {
		return lastFocus;
	}

	private int dragStartIndex;

	/**
	 * Ends a drag started by startDrag, which moved the dragger to the top. With a drop target,
	 * the child order is rotated so the dragger and target swap slots, then they swap paths. For
	 * children [A,B,C,D] alone, dragging B onto D goes [A,C,D,B] to [A,D,C,B]. Without a target,
	 * the dragger's content is cleared and it is moved back to its start index.
	 */
	public void reorderChildren(PrinceView princeView) {
		int oldIndex = dragStartIndex;
		PrinceView ropView = princeView;
		dragger = null;
		if (lastFocus != null) {
			int newIndex = indexOfChild(lastFocus);
			if (oldIndex <= newIndex) { // move down
				getChildAt(newIndex).bringToFront(); // lastFocus
				for (int i = oldIndex; i < newIndex; i++) {
					getChildAt(oldIndex).bringToFront(); // move the rest down
				}
				getChildAt(indexOfChild(princeView)).bringToFront(); // dragger
				for (int i = newIndex + 1; i < getChildCount() - 1; i++) {
					getChildAt(oldIndex).bringToFront();
				}
			} else { // moveUp
				for (int i = newIndex; i < oldIndex; i++) {
					getChildAt(newIndex).bringToFront();
				}
				getChildAt(indexOfChild(lastFocus)).bringToFront();
				for (int i = oldIndex; i < getChildCount() - 1; i++) {
					getChildAt(newIndex).bringToFront(); // move the rest behind forward
				}
			}
			// The target gets the dragger's path with its transform reset; the dragger's transform
			// is reset only when moveDragging was set.
			PrinceView swap1 = lastFocus;
			LayoutShape swap2 = lastFocus.getPath();
			LayoutShape swap3 = ropView.getPath();
			lastFocus = null;
			swap1.resetAndSetPath(swap3, layoutInfo);
			if (moveDragging) {
				moveDragging = false;
				ropView.resetAndSetPath(swap2, layoutInfo);
			} else {
				ropView.setPath(swap2, layoutInfo);
			}
			swap1.invalidate();
			ropView.invalidate();
		}
		else {
			if (moveDragging) {
				moveDragging = false;
				ropView.resetTransform();
			}
			//move through princes, not swap
			ropView.resetDrag();
			ropView.setContent((Bitmap) null, (LayoutShape) null);
			// Brings each child after the start slot to the front once, which leaves the dragger
			// back at its start index: [A,C,D,B] returns to [A,B,C,D].
			for (int i = oldIndex; i < getChildCount() - 1; i++) {
				getChildAt(oldIndex).bringToFront();
			}
		}
		clearHover();

		// Rebuilt from the new child order with shown cells first, so the list matches the drawing
		// order.
		List<PrinceView> hidden = new ArrayList<PrinceView>();
		List<PrinceView> visible = new ArrayList<PrinceView>();
		for (int i = 0; i < getChildCount(); i ++) {
			if (getChildAt(i) instanceof PrinceView) {
				if (getChildAt(i).isShown()) {
					visible.add((PrinceView) getChildAt(i));
				} else {
					hidden.add((PrinceView) getChildAt(i));
				}
			}
		}
		princeViews.clear();
		princeViews.addAll(visible);
		princeViews.addAll(hidden);
	}

	private PrinceView lastFocus = null;

	/**
	 * Finds the topmost shown cell under the event other than the dragger. The old and new targets
	 * are both invalidated so their highlight updates.
	 */
	public void updateLastFocus(PrinceView dragger, MotionEvent event) {
		PrinceView lastFocusOld = lastFocus;
		lastFocus = null;
		for (int i = princeViews.size() - 1; i >= 0; i--) {
			PrinceView princeView = princeViews.get(i);
			if (princeView.isShown() && !princeView.equals(dragger)) {
				if (princeView.hitTest(event)) {
					lastFocus = princeView;
					break;
				}
			}
		}
		if (lastFocusOld != null) {
			lastFocusOld.invalidate();
		}
		if (lastFocus != null) {
			lastFocus.invalidate();
		}
	}

	private boolean moveDragging;
	private PrinceView dragger;

	public void startDrag(PrinceView princeView) {
		if (princeView.isShown()) {
			dragger = princeView;
			// The index is taken before the dragger is moved to the front; reorderChildren uses it
			// to put the children back in order.
			dragStartIndex = indexOfChild(dragger);
			moveDragging = true;
			bringChildToFront(princeView);
		}
	}

	public boolean getIsMoveDrager() {
		return moveDragging;
	}

	public PrinceView getDragger() {
		return dragger;
	}

	/**
	 * Resets the current layout's shapes through prepareShapes; setLayoutInfo calls it before
	 * switching layouts.
	 */
	public void releaseLayout() {
		if (layoutInfo != null) {
			layoutInfo.prepareShapes();
		}
	}

	private static final int minPadding = DensityUtils.dpToPx(20f);
	private int pendingIndex = 0;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public boolean isHover(PrinceView princeView) {
		return hoverPrince == princeView;
	}

	public boolean hasHover() {
		return hoverPrince != null;
	}
}
