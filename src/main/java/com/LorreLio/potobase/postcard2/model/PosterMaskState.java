package com.LorreLio.potobase.postcard2.model;

/**
 * State of the overlay drawn above the photos: its png or svg file and, optionally, the lookup
 * image of the filter it goes through. All paths are absolute.
 */
public class PosterMaskState extends PosterComponentBaseState {

    public String pngFilePath;
    public String svgFilePath;
    public String filterFilePath;
}
