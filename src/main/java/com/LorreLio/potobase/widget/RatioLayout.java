package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio: it takes the largest size of that shape the
 * parent allows (see {@link SizeCalculator}) and lays its children out in it. Until a ratio above 0
 * is set it measures like a plain FrameLayout.
 */
public class RatioLayout extends FrameLayout {
    private final SizeCalculator sizer = new SizeCalculator(0);

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Width over height, for example 4 / 3.0 for a 4:3 landscape frame.
     */
    public void setRatio(double ratio) {
        if (ratio != sizer.getRatio()) {
            sizer.setRatio(ratio);
            requestLayout();
        }
    }

    public double getRatio() {
        return sizer.getRatio();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizer.getRatio() > 0) {
            sizer.measure(widthMeasureSpec, heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizer.getCalculatedWidth(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizer.getCalculatedHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
