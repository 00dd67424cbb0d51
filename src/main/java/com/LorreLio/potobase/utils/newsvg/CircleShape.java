/*
 * Outlines an SVG ellipse for drawing and sampling, but tests points with the ellipse equation
 * instead of the sampled outline.
 */
package com.LorreLio.potobase.utils.newsvg;

import android.graphics.RectF;

import com.caverock.androidsvg.SvgCircle;

/**
 * A layout cell shaped as a circle or an ellipse.
 */
public class CircleShape extends LayoutShape<SvgCircle> {

    public CircleShape(String name, SvgCircle svgElement, float[] size) {
        super(name, svgElement, size);
    }

    /**
     * Four quarter arcs clockwise from the top.
     */
    @Override
    public void buildShape() {
        float cx = svgElement.getX();
        float cy = svgElement.getY();
        float rx = svgElement.getRx();
        float ry = svgElement.getRy();
        RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
        PathBuilder pathBuilder = new PathBuilder();
        // The first arc starts at angle -90, the oval's top: cx=50, cy=50, ry=20 starts at
        // (50,30).
        pathBuilder.moveTo(cx, cy - ry);
        pathBuilder.arcTo2(oval, -90f, 90f, false);
        pathBuilder.arcTo2(oval, 0f, 90f, false);
        pathBuilder.arcTo2(oval, 90f, 90f, false);
        pathBuilder.arcTo2(oval, 180f, 90f, false);
        pathBuilder.close();
        this.path = pathBuilder.fullPath;
        this.basePoints = pathBuilder.samplePoints();
    }

    @Override
    boolean containsPoint(float x, float y) {
        float rx = svgElement.getRx();
        float ry = svgElement.getRy();
        // A zero or negative radius would divide by zero below, so such a shape contains no point.
        if (rx <= 0 || ry <= 0) return false;
        float dx = (x - svgElement.getX()) / rx;
        float dy = (y - svgElement.getY()) / ry;
        // Scaled to the unit circle: centre (0,0), rx=10, ry=5 and point (6,3) give
        // 0.36+0.36=0.72, inside.
        return dx * dx + dy * dy <= 1;
    }
}
