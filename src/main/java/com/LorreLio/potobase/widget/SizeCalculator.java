package com.LorreLio.potobase.widget;

import android.view.View;

/**
 * Works out the largest size of a given width-to-height ratio that fits the room a measure pass
 * offers. A side whose spec is UNSPECIFIED follows from the other; with neither side bounded, or a
 * ratio of 0 or less, the offered sizes are taken as they are.
 */
public class SizeCalculator {
    private double ratio;
    private int calculatedWidth;
    private int calculatedHeight;

    public SizeCalculator(double ratio) {
        this.ratio = ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean widthBounded = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        boolean heightBounded = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        if (ratio > 0) {
            if (widthBounded && (!heightBounded || width / ratio <= height)) {
                height = (int) Math.round(width / ratio);
            } else if (heightBounded) {
                width = (int) Math.round(height * ratio);
            }
        }
        calculatedWidth = width;
        calculatedHeight = height;
    }

    public int getCalculatedWidth() {
        return calculatedWidth;
    }

    public int getCalculatedHeight() {
        return calculatedHeight;
    }
}
