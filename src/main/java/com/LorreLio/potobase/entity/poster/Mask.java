package com.LorreLio.potobase.entity.poster;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;

import com.LorreLio.potobase.postcard2.model.PosterBundlePaserUtil;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;

/**
 * The overlay image of a template, drawn above the photos: a png (or svg) inside the template
 * folder, optionally passed through one of the template's filters (by filter id). center and
 * contrainSize place it in design pixels; without them it covers the whole poster.
 */
public class Mask implements PosterEntity {

    private String pngcover;
    private String svgcover;
    private String filter;
    private String center;
    private String contrainSize;

    /**
     * Sets only the geometry, and only when bgRect is given; the file paths are resolved against
     * the template folder by the caller.
     */
    @Override
    public void transToState(@NonNull PosterComponentBaseState vs, @Nullable Rect bgRect) {
        if (bgRect == null) {
            return;
        }
        vs.designWidth = bgRect.width();
        vs.designHeight = bgRect.height();
        PercentRelativeLayout.LayoutParams params =
                PosterBundlePaserUtil.calLayoutParams(center, contrainSize, bgRect, 1);
        if (params != null) {
            vs.leftPercent = params.getPercentLayoutInfo().leftMarginPercent;
            vs.topPercent = params.getPercentLayoutInfo().topMarginPercent;
            vs.widthPercent = params.getPercentLayoutInfo().widthPercent;
            vs.heightPercent = params.getPercentLayoutInfo().heightPercent;
        } else {
            vs.leftPercent = 0f;
            vs.topPercent = 0f;
            vs.widthPercent = 1f;
            vs.heightPercent = 1f;
        }
    }

    public String getPngcover() {
        return pngcover;
    }

    public String getSvgcover() {
        return svgcover;
    }

    public String getFilter() {
        return filter;
    }
}
