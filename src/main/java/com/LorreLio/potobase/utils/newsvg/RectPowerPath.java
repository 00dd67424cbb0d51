/*
 * Builds a closed rectangle path, optionally with elliptical corners, and tests whether a point
 * lies inside it. buildShape takes the edges either from the SVG rect element or, once setEntities
 * supplies four entries, from their current values scaled by size, then traces the outline and
 * stores path, basePoints and bounds. setEntities and setRadius only mark the shape dirty, and
 * transformPath and containsPoint rebuild it before use. containsPoint reads the edge and radius
 * fields written by the last build, so it depends on that rebuild having run.
 */
package com.LorreLio.potobase.utils.newsvg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.LorreLio.potobase.widget.pieceview.StaffEntity;
import com.caverock.androidsvg.SvgRect;

import java.util.Arrays;

public class RectPowerPath extends LayoutShape<SvgRect> {
    /**
     * Edge sources read by index: 0 is left and 2 is right (scaled by size[0]), 1 is top and 3 is
     * bottom (scaled by size[1]). When non-null, it needs at least four entries.
     */
    private StaffEntity[] entities;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float radiusX;
    private float radiusY;
    /**
     * Corner radius as a fraction of half the shorter side. It is only used when entities are set,
     * and 0 keeps the corners square.
     */
    private float radiusRatio = (float) 0d;
    private float[] extraFloats = null;

    /**
     * Set by both setters and cleared at the end of buildShape; readers rebuild lazily while it is
     * true.
     */
    private boolean dirty = false;

    public RectPowerPath(String name, SvgRect svgElement, float[] viewbox) {
        super(name, svgElement, viewbox);
    }


    /**
     * Returns the corner ratio last passed to setRadius, not a path.
     */
    public float obtainPath() {
        return radiusRatio;
    }

    public void setRadius(float radiusRatio) {
        this.radiusRatio = radiusRatio;
        this.markDirty();
    }

    public StaffEntity[] getEntities() {
        return entities;
    }

    /**
     * Marks the shape dirty instead of rebuilding, so several setter calls cost one rebuild on the
     * next transformPath or containsPoint.
     */
    public void setEntities(StaffEntity[] entities) {
        this.entities = entities;
        this.markDirty();
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Synchronized so that two rebuilds never interleave their writes to the shared edge and
     * radius fields.
     */
    @Override
    public synchronized void buildShape() {
        PathBuilder pathBuilder = new PathBuilder();
        // Without entities, the SVG rect's own geometry is used, including separate rx and ry.
        if (entities == null) {
            left = svgElement.getLeft();
            right = svgElement.getRight();
            top = svgElement.getTop();
            bottom = svgElement.getBottom();
            radiusX = svgElement.getRx();
            radiusY = svgElement.getRy();
        } else {
            // Entity values are fractions of the size. For example, 0.1 and 0.6 with size[0] = 500
            // give left 50 and right 300.
            left = (float) entities[0].getCurrentPer() * size[0];
            right = (float) entities[2].getCurrentPer() * size[0];

            top = (float) entities[1].getCurrentPer() * size[1];
            bottom = (float) entities[3].getCurrentPer() * size[1];

            // Example: a 250 by 100 box with ratio 0.5 gives 100 * 0.5 / 2 = 25. Ratio 1 makes the
            // short sides full semicircles, and radiusY copies radiusX so the corners are
            // circular.
            radiusX = Math.min(right - left, bottom - top) * radiusRatio / 2;
            radiusY = radiusX;
        }
        // The outline runs clockwise from the end of the top-left corner: top edge, top-right arc,
        // right edge, bottom-right arc, bottom edge, bottom-left arc, left edge, then top-left
        // arc.
        pathBuilder.moveTo(left + radiusX, top);
        pathBuilder.lineTo2(right - radiusX, top);
        // With a zero radius the arcs are skipped, and each pair of lineTo2 calls lands on the
        // same corner point, which gives square corners.
        final boolean rounded = radiusX > 0 && radiusY > 0;
        RectF ar = new RectF();
        if (rounded) {
            ar.left = right - 2 * radiusX;
            ar.top = top;
            ar.right = right;
            ar.bottom = top + 2 * radiusY;
            // Each arc box is 2rx by 2ry, tucked into its corner. The start angles -90, 0, 90 and
            // 180, each with a 90 degree sweep, follow the clockwise order.
            pathBuilder.arcTo2(ar, -90f, 90f, false);
        }
        pathBuilder.lineTo2(right, top + radiusY);
        pathBuilder.lineTo2(right, bottom - radiusY);
        if (rounded) {
            ar.left = right - 2 * radiusX;
            ar.top = bottom - 2 * radiusY;
            ar.right = right;
            ar.bottom = bottom;
            pathBuilder.arcTo2(ar, 0f, 90f, false);
        }
        pathBuilder.lineTo2(right - radiusX, bottom);
        pathBuilder.lineTo2(left + radiusX, bottom);
        if (rounded) {
            ar.left = left;
            ar.top = bottom - 2 * radiusY;
            ar.right = left + 2 * radiusX;
            ar.bottom = bottom;
            pathBuilder.arcTo2(ar, 90f, 90f, false);
        }
        pathBuilder.lineTo2(left, bottom - radiusY);
        pathBuilder.lineTo2(left, top + radiusY);
        if (rounded) {
            ar.left = left;
            ar.top = top;
            ar.right = left + 2 * radiusX;
            ar.bottom = top + 2 * radiusY;
            pathBuilder.arcTo2(ar, 180f, 90f, false);
        }
        pathBuilder.close();
        // The finished path and its sampled points replace the results of the previous build.
        this.path = pathBuilder.fullPath;
        this.basePoints = pathBuilder.samplePoints();

        // bounds is ordered left, top, right, bottom.
        this.bounds[0] = left;
        this.bounds[1] = top;
        this.bounds[2] = right;
        this.bounds[3] = bottom;
        // Cleared only after all geometry is written, so a rebuild that throws midway leaves the
        // shape dirty.
        dirty = false;

    }

    @Override
    public Path transformPath(Matrix matrix) {
        // Rebuild first so changes from setEntities or setRadius reach the transformed path.
        if (dirty) {
            buildShape();
        }

        return super.transformPath(matrix);

    }

    /**
     * Rebuilds first so the edge and radius fields tested below match the latest setters.
     */
    @Override
    boolean containsPoint(float x, float y) {
        if (dirty){
            buildShape();
        }
        // Anything outside the bounding box is rejected before the corner tests run.
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        } else {
            // Each corner's 2rx by 2ry box is checked with an ellipse equation. A hit returns
            // true, but a miss falls through, because the inner halves of the box are covered by
            // the two bands below. RectF.contains is false for an empty box, so zero radii skip
            // these tests without dividing by zero.
            RectF rectF = new RectF();
            rectF.left = right - 2 * radiusX;
            rectF.top = top;
            rectF.right = right;
            rectF.bottom = top + 2 * radiusY;
            if (rectF.contains(x, y)) {
                // Example for the top-right box with right 100, top 0 and radius 25: the centre is
                // (75, 25). The point (95, 5) gives (400 + 400) / 625 = 1.28, which is not below
                // 1, so it is outside the arc.
                if (Math.pow(x - rectF.centerX(), 2) / Math.pow(rectF.width() / 2, 2) + Math.pow(y - rectF.centerY(), 2) / Math.pow(rectF.height() / 2, 2) < 1) {
                    return true;
                }
            }
            rectF.left = right - 2 * radiusX;
            rectF.top = bottom - 2 * radiusY;
            rectF.right = right;
            rectF.bottom = bottom;
            if (rectF.contains(x, y)) {
                if (Math.pow(x - rectF.centerX(), 2) / Math.pow(rectF.width() / 2, 2) + Math.pow(y - rectF.centerY(), 2) / Math.pow(rectF.height() / 2, 2) < 1) {
                    return true;
                }
            }
            rectF.left = left;
            rectF.top = bottom - 2 * radiusY;
            rectF.right = left + 2 * radiusX;
            rectF.bottom = bottom;
            if (rectF.contains(x, y)) {
                if (Math.pow(x - rectF.centerX(), 2) / Math.pow(rectF.width() / 2, 2) + Math.pow(y - rectF.centerY(), 2) / Math.pow(rectF.height() / 2, 2) < 1) {
                    return true;
                }
            }
            rectF.left = left;
            rectF.top = top;
            rectF.right = left + 2 * radiusX;
            rectF.bottom = top + 2 * radiusY;
            if (rectF.contains(x, y)) {
                if (Math.pow(x - rectF.centerX(), 2) / Math.pow(rectF.width() / 2, 2) + Math.pow(y - rectF.centerY(), 2) / Math.pow(rectF.height() / 2, 2) < 1) {
                    return true;
                }
            }
            // Horizontal band covering the full width between the heights of the corner arcs.
            // Strict comparisons leave points lying exactly on an edge outside.
            if (x > left && x < right && y > top + radiusY && y < bottom - radiusY) {
                return true;
            }
            // Vertical band covering the full height between the widths of the corner arcs. The
            // point (95, 5) from the example above misses both bands (y is not above 25 and x is
            // not below 75), so it ends as false.
            if (x > left + radiusX && x < right - radiusX && y > top && y < bottom) {
                return true;
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return "RectPowerPath{" +
                "mEntitys=" + Arrays.toString(entities) +
                ", mTleft=" + left +
                ", mTright=" + right +
                ", mTtop=" + top +
                ", mTbottom=" + bottom +
                '}';
    }

}
