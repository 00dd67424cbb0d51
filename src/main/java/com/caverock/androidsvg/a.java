package com.caverock.androidsvg;

/**
 * A layout element of a SimpleSVG (rect, circle or path) with its weight: the index of the source
 * element in the SVG, by which SvgLayout orders the shapes.
 */
public interface a {
    int getWeight();

    void setWeight(int weight);
}
