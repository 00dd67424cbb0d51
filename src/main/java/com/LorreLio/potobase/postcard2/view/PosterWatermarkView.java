/*
 * A poster component that draws a chosen watermark image, paired with a shadow image, and keeps
 * the choice in a PosterWatermarkState. setState must run first: it stores the state and a design
 * rectangle built from the state's design size, then applies the stored index and color. A
 * non-zero index loads the matching watermark and shadow drawables, sizes the view to 80% of the
 * bitmap through PosterLayoutController, and writes the resulting width and height percentages
 * back into the state.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.WatermarkResources;
import com.LorreLio.potobase.poster.layout.PosterLayoutController;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterWatermarkState;

public class PosterWatermarkView extends FrameLayout implements PosterComponent {

    private ImageView watermarkImage, shadowImage;

    private PosterWatermarkState watermarkState;

    private Rect designRect;

    private Context context;
    /**
     * Chooses, in applyLayoutPosition, between storing left and top percentages in the state and
     * pinning the view to the bottom-right; false by default.
     */
    private boolean isLeftAligned = false;

    public PosterWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PosterWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public PosterWatermarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Inflates the layout into this FrameLayout itself, so both image views are children that can
     * be found by id right afterwards.
     */
    protected void initViews(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_poster_watermark, this);

        watermarkImage = (ImageView) findViewById(R.id.water_mark);
        shadowImage = (ImageView) findViewById(R.id.water_mark_shadow);

    }

    /**
     * Index 0 hides the view; any other index must lie between 1 and the resource array length, or
     * the array access throws. watermarkState must already be set.
     */
    public void setWatermark(Integer index) {
        watermarkState.index = index;
        if (index == 0) {
            setVisibility(GONE);
        } else {
            // index 0 means no watermark, so resource arrays start at index 1
            index -= 1;
            setVisibility(VISIBLE);
            watermarkImage.setImageResource(WatermarkResources.getWatermarkResIds()[index]);
            shadowImage.setImageResource(WatermarkResources.getShadowResIds()[index]);

            applyLayoutPosition();
        }
    }

    public void setWatermarkColor(int filterColor) {
        watermarkState.filterColor = filterColor;
        // Tints only the main image; the shadow keeps its own colors.
        watermarkImage.setColorFilter(filterColor);
    }

    @Override
    public void reset() {
    }

    @Override
    public void setState(PosterComponentBaseState state) {
        watermarkState = (PosterWatermarkState) state;
        assert state instanceof PosterWatermarkState;
        // The origin is at 0,0, so the rect's width and height equal the state's design size.
        designRect = new Rect(0, 0, state.designWidth, state.designHeight);
        setWatermark(((PosterWatermarkState) state).index);
        setWatermarkColor(((PosterWatermarkState) state).filterColor);
    }

    @Override
    public PosterComponentBaseState getState() {
        return watermarkState;
    }

    private void applyLayoutPosition() {
        int designWidth = designRect.width();
        int designHeight = designRect.height();
        // Expects a BitmapDrawable; a 200 by 100 pixel bitmap gives a width of 160 and a height of
        // 80.
        int width = (int) (((BitmapDrawable) watermarkImage.getDrawable()).getBitmap().getWidth() * 0.8);
        int height = (int) (((BitmapDrawable) watermarkImage.getDrawable()).getBitmap().getHeight() * 0.8);
        String size = "{" + width + "," + height + "}";
        // The point is the design size less half the mark's size, written as "{x,y}"; in a 1000 by
        // 1500 design with a 160 by 80 mark it is {920,1460}.
        String topLeftPoint = "{" + (designWidth - width / 2) + "," + (designHeight - height / 2) + "}";
        PercentRelativeLayout.LayoutParams layoutParams = PosterLayoutController.computeLayoutParams(topLeftPoint, size, designRect, 1);
        watermarkState.widthPercent = layoutParams.getPercentLayoutInfo().widthPercent;
        watermarkState.heightPercent = layoutParams.getPercentLayoutInfo().heightPercent;
        if (isLeftAligned) {
            watermarkState.leftPercent = layoutParams.getPercentLayoutInfo().leftMarginPercent;
            watermarkState.topPercent = layoutParams.getPercentLayoutInfo().topMarginPercent;
        } else {
            // In this branch the state keeps its previous leftPercent and topPercent, and the view
            // is aligned to the parent's bottom and right edges.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        setLayoutParams(layoutParams);
    }

}
