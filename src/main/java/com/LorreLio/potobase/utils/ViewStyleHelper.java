/*
 * View styling helpers reached through a lazily created shared instance: recoloring a
 * GradientDrawable background, sizing a black text shadow from the text size, and giving half the
 * text size rounded up.
 */
package com.LorreLio.potobase.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

/**
 * View background and text shadow utility
 */
public class ViewStyleHelper {
    private ViewStyleHelper() {
    }
    private final String tag = "ViewAssistantUtils";

    /**
     * The view's background must already be a GradientDrawable. Any other drawable throws
     * ClassCastException, and a null background throws NullPointerException.
     */
    public void setBackgroundColor(View view, @ColorInt int colorInt) {
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(colorInt);
    }

    /**
     * Offset and blur both scale with the text size: 40 px text at percent 1 gets an offset of
     * about 4.17 px and a blur of 2.5 px. Percent 0 gives radius 0, which removes the shadow.
     */
    public synchronized void setShadow(TextView textView, float percent) {
        if (textView != null) {
            float percent2 = 0.104166664f;
            float percent3 = 0.0625f;
            float fLen = textView.getTextSize() * percent * percent2;
            float blurRadius = percent == 0 ? 0 : textView.getTextSize() * percent3;
            textView.setShadowLayer(blurRadius, fLen, fLen, Color.BLACK);
        }
    }

    public static int getHalfTextSize(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // Rounds up, so a 25 px text size gives 13; a null view gives 0.
        float size = textView.getTextSize() / 2.f;
        return (int) Math.ceil(size);
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so a single instance is created even under concurrent calls.
     */
    private static class InstanceHolder {
        private static ViewStyleHelper INSTANCE = new ViewStyleHelper();
    }

    public static ViewStyleHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
