package com.LorreLio.potobase.postcard2.model;

import java.io.Serializable;

/**
 * What every poster component shares: its place in the poster as fractions of the poster's width
 * and height, and the design size (template pixels) its relative values were computed against.
 * Serializable, since the editor hands the states to the exporter in a Bundle.
 */
public class PosterComponentBaseState implements Serializable {

    public float leftPercent;
    public float topPercent;
    public float widthPercent;
    public float heightPercent;

    public int designWidth;
    public int designHeight;
}
