package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.entity.Filter2Proxy;

/**
 * State of the poster background: an image file (scaled by imagemode), or a plain colour. With
 * bBlur the image is shown blurred by blurRadius and, when set, through filter.
 */
public class PosterBackgroundState extends PosterComponentBaseState {

    public String imagePath;
    /** "scale" (the default) or "padding". */
    public String imagemode;
    public int color = 0xFFFFFFFF;
    public boolean bBlur;
    public int blurRadius = 1;
    public Filter2Proxy filter;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
