package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning ProgressBar that sizes itself to the room it is given: it takes the shorter side
 * offered and stays square, so it grows and shrinks with its box.
 */
public class AutoSizeProgressBar extends ProgressBar {

    public AutoSizeProgressBar(Context context) {
        super(context);
    }

    public AutoSizeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }
}
