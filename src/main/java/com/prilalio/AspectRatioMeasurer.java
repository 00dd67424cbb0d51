/*
 * Computes a width and height from a pair of Android measure specs so that width divided by height
 * follows the stored ratio while staying inside the limits the specs allow. measureWithRatio
 * writes the result into two fields, and the getters read those fields. measure2 does the same
 * using the ratio from the constructor or setAspectRatio.
 */
package com.prilalio;

import android.view.View;

/**
 * Makes sure the view can't overflow the parent area.
 */
public class AspectRatioMeasurer {
    private double aspectRatio;
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAspectRatio(double ratio) {
        this.aspectRatio = ratio;
    }

    public void measure2(int widthMeasureSpec, int heightMeasureSpec) {
        measureWithRatio(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    public void measureWithRatio(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED spec carries no limit, so the bound becomes Integer.MAX_VALUE and any
        // ratio-derived size fits under it.
        int maxWidth = widthMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = heightMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightMeasureSpec);

        // When both sides are exact, the ratio is ignored and the spec sizes are used unchanged.
        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            measuredHeight = maxHeight;
            measuredWidth = maxWidth;
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            // With a fixed height, width follows from the ratio but is capped, and height may then
            // shrink to match. For example, height 400, ratio 1.5 and max width 500 give width
            // min(500, 600) = 500 and height min(400, ceil(333.3)) = 334.
            measuredWidth = (int) Math.ceil(Math.min(maxWidth, maxHeight * aspectRatio));
            measuredHeight = (int) Math.min(maxHeight, Math.ceil(measuredWidth / aspectRatio));
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            // This is the mirror case: width 300 and ratio 0.5 give height min(maxHeight, 600),
            // and then width is recomputed from that height.
            measuredHeight = (int) Math.ceil(Math.min(maxHeight, maxWidth / aspectRatio));
            measuredWidth = (int) Math.min(maxWidth, Math.ceil(measuredHeight * aspectRatio));
        } else if (maxWidth > maxHeight * aspectRatio) {
            // Max width is too big, base on height
            measuredHeight = maxHeight;
            measuredWidth = (int) Math.ceil(measuredHeight * aspectRatio);
        } else {
            // Max height is too big, base on width
            measuredWidth = maxWidth;
            measuredHeight = (int) Math.ceil(measuredWidth / aspectRatio);
        }
    }

    public int getMeasuredWidth() {
        // The field stays null until a measure call has run, so both getters throw an
        // IllegalStateException before the first measurement.
        if (measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredHeight;
    }


}
