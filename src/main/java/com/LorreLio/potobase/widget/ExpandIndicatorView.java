/*
 * Draws a centred row of page-indicator dots in which the current dot is stretched into a line
 * that hands over to the next dot as scrolling proceeds. The fractional position comes from a
 * ViewPager through onPageScrolled or from a DiscreteScrollView through onScroll, and setPosition
 * stores it and invalidates. onDraw takes the dot count from the attached adapter and draws plain
 * dots for the other pages. For the current page it draws two round-capped segments whose lengths
 * and blended colors follow the fractional part of the position.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.GeometryUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class ExpandIndicatorView extends View implements ViewPager.OnPageChangeListener, DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder> {
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    /**
     * The spacing, sizes and radius are set in init from dp values multiplied by the display
     * density.
     */
    private float dotSpacing;
    private float dotRadius;
    private float activeDotSize;
    /**
     * Page index plus scroll fraction. For example, 2.3 means 30% of the way from page 2 to page
     * 3.
     */
    private float position;
    private Paint circlePaint;
    private Paint linePaint;

    /**
     * Opaque light grey used for plain dots and as one end of the color blends.
     */
    private int inactiveColor = 0xffd8d8d8;
    private int activeColor;


    public ExpandIndicatorView(Context context) {
        super(context);
        init(null);
    }

    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Sizes: 10dp spacing, an 8dp active segment and a 2dp dot radius.
        activeColor = getResources().getColor(R.color.poto_text_selected_blue);
        dotSpacing = 10 * getResources().getDisplayMetrics().density;
        activeDotSize = 8 * getResources().getDisplayMetrics().density;
        dotRadius = 2 * getResources().getDisplayMetrics().density;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(inactiveColor);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is as wide as a dot and has round caps, so a segment's ends look like dot
        // halves and a very short segment reads as a dot.
        linePaint.setStrokeWidth(dotRadius * 2);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        setMinimumHeight((int) dotRadius);
    }

    /**
     * Switches the source to a RecyclerView. It unregisters from any ViewPager, registers for
     * scroll callbacks only when the view is a DiscreteScrollView, and clears the pager so
     * getCount reads the RecyclerView's adapter.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (viewPager != null) {
            try {
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (recyclerView instanceof DiscreteScrollView) {
            ((DiscreteScrollView) recyclerView).addScrollListener(this);
        }
        viewPager = null;
        invalidate();
    }

    /**
     * Sets position manually. Should be called in {@link ViewPager.OnPageChangeListener#onPageScrolled}
     */
    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the left page and the fraction toward the next one, and their sum fits
        // the same position scale.
        setPosition(position + positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(float positionOffset, @NonNull RecyclerView.ViewHolder nextView, @NonNull RecyclerView.ViewHolder currentView) {
        // The position is the current item plus the reported offset.
        DiscreteScrollView discreteScrollView = (DiscreteScrollView) recyclerView;
        setPosition(discreteScrollView.getCurrentItem() + positionOffset);
    }

    private Paint getCirclePaint() {
        return circlePaint;
    }

    private Paint getLinePaint() {
        return linePaint;
    }

    private int getCount() {
        // Edit mode shows 8 dots so layout previews have something to draw.
        if (isInEditMode()) {
            return 8;
        }
        if (viewPager != null) {
            // A missing adapter counts as zero pages, which makes onDraw draw nothing.
            return viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        } else if (recyclerView != null) {
            return recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        }
        return 0;
    }

    /**
     * Returns two blends between inactiveColor and activeColor. Entry [0] is for the current page
     * and is weighted by 1 - offset; entry [1] is for the next page and is weighted by offset. At
     * offset 0.25 they use weights 0.75 and 0.25.
     */
    private int[] interpolateColors(float positionOffset) {
        int[] result = new int[2];
        int baseR = Color.red(inactiveColor);
        int baseG = Color.green(inactiveColor);
        int baseB = Color.blue(inactiveColor);

        int activeR = Color.red(activeColor);
        int activeG = Color.green(activeColor);
        int activeB = Color.blue(activeColor);

        result[0] = Color.rgb(
                Math.round(GeometryUtils.lerp(baseR, activeR, 1f - positionOffset)),
                Math.round(GeometryUtils.lerp(baseG, activeG, 1f - positionOffset)),
                Math.round(GeometryUtils.lerp(baseB, activeB, 1f - positionOffset))
        );

        result[1] = Color.rgb(
                Math.round(GeometryUtils.lerp(baseR, activeR, positionOffset)),
                Math.round(GeometryUtils.lerp(baseG, activeG, positionOffset)),
                Math.round(GeometryUtils.lerp(baseB, activeB, positionOffset))
        );

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Shifts left by half the span of count - 1 gaps plus one active segment, so the row sits
        // centred.
        float totalLength = (count - 1) * dotSpacing;
        float activeDotOffset = activeDotSize + totalLength;
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.translate(-activeDotOffset / 2, 0);
        // Splits the position into page index and fraction; for example, 2.3 gives 2 and 0.3.
        int integralPosition = (int) position;
        float positionOffset = position - integralPosition;
        // Runs count + 1 times. Indices integralPosition + 1 and + 2 draw nothing, while
        // integralPosition draws both the current and the next page, so count pages are drawn in
        // all.
        for (int i = 0; i < count + 1; i++) {
            // Draws a plain dot for every page outside the current pair, then steps one spacing.
            if (i < integralPosition || i > integralPosition + 2) {
                canvas.drawCircle(0, 0, dotRadius, getCirclePaint());
                canvas.translate(dotSpacing, 0);
            } else {
                if (i == integralPosition) {
                    Paint paint = getLinePaint();
                    int[] colors = interpolateColors(positionOffset);
                    getLinePaint().setColor(colors[0]);
                    // The pair occupies one active segment plus one spacing. At density 1 that is
                    // 18 px, and driftingRange is 12.6.
                    float expandedLineWidth = (activeDotSize + dotSpacing);
                    float driftingRange = expandedLineWidth * 0.7f;
                    // The weight 0.5 - |offset - 0.5| is 0 at offsets 0 and 1 and peaks at 0.5 at
                    // offset 0.5. The segment therefore moves from activeDotSize toward
                    // driftingRange mid-scroll and back again.
                    float lineWidth = GeometryUtils.lerp(activeDotSize, driftingRange, 0.5f - Math.abs(positionOffset - 0.5f));
                    // The current segment shrinks from its right end as the offset grows, and a
                    // zero length is drawn as a plain dot instead.
                    int endX = Math.round(lineWidth * (1f - positionOffset));
                    if (endX == 0) {
                        canvas.drawCircle(0, 0, dotRadius, getCirclePaint());
                    } else {
                        canvas.drawLine(0, 0, endX, 0, paint);
                    }
                    // When the current page is the last one (integralPosition >= count - 1) there
                    // is no next page, so drawing stops here.
                    if (integralPosition >= count + 1 - 2) {
                        return;
                    }
                    getLinePaint().setColor(colors[1]);
                    // The next page's segment grows leftward from the pair's right end. When it
                    // has no length, it is drawn as a plain dot at that end.
                    int startX = Math.round(expandedLineWidth - lineWidth * positionOffset);
                    if (startX == expandedLineWidth && integralPosition < count + 1 - 1) {
                        canvas.drawCircle(expandedLineWidth, 0, dotRadius, getCirclePaint());
                    } else {
                        canvas.drawLine(startX, 0, expandedLineWidth, 0, paint);
                    }
                    // Moves past the whole pair: one spacing plus the expanded width.
                    canvas.translate(dotSpacing + expandedLineWidth, 0);
                }
            }
        }
    }
}
