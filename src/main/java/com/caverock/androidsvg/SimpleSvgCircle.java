/*
 * Snapshot of an SvgCircle's center and radii that draws the ellipse as an Android Path;
 * newInstance copies the values, while the no-argument constructor leaves them all zero.
 */
package com.caverock.androidsvg;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;

public class SimpleSvgCircle implements ISimpleSvgPath, Serializable {
    float x;
    float y;
    float rx;
    float ry;

    private SimpleSvgCircle(SvgCircle svgCircle) {
        this.x = svgCircle.getX();
        this.y = svgCircle.getY();
        this.rx = svgCircle.getRx();
        this.ry = svgCircle.getRy();
    }

    @SuppressWarnings("unused")
    public SimpleSvgCircle() {
    }

    public static SimpleSvgCircle newInstance(SvgCircle svgCircle) {
        return new SimpleSvgCircle(svgCircle);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        RectF rect = new RectF();
        rect.left = x - rx;
        rect.top = y - ry;
        rect.right = x + rx;
        rect.bottom = y + ry;
        // The 359-degree arc starting at the top (-90) and the 1-degree arc from 269 to 270
        // together cover the full 360 degrees.
        path.arcTo(rect, -90, 359);
        path.arcTo(rect, 269, 1);
        path.close();
        return path;
    }
}
