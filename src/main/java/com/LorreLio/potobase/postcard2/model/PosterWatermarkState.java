package com.LorreLio.potobase.postcard2.model;

/**
 * State of the poster watermark: index 0 shows none, n shows the n-th watermark of
 * WatermarkResources, tinted with filterColor.
 */
public class PosterWatermarkState extends PosterComponentBaseState {

    public Integer index = 0;
    public int filterColor;
}
