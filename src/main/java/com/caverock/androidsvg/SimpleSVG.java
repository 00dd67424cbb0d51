/*
 * Converts a parsed SVG into a persistable summary made of a bounding box and three lists:
 * rectangles, circles or ellipses, and generic paths. parseSvg walks the layout elements from
 * SvgLayoutReader in order and turns each supported element into an SvgRect, SvgCircle or SvgPath.
 * Each shape's weight is set to its index in that element list. Paths, polygons and polylines
 * first pass through checkRect, which swaps an axis-aligned box outline for an SvgRect. The three
 * RealmList fields are created once in the constructor, and the setters refill them.
 */
package com.caverock.androidsvg;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class SimpleSVG extends RealmObject implements Serializable {
    /**
     * Bounds of the whole drawing, copied from SvgLayoutReader.getBound in parseSvg; Gson maps
     * each field to a one-letter key.
     */
    @SerializedName("l")
    private float left;
    @SerializedName("r")
    private float right;
    @SerializedName("t")
    private float top;
    @SerializedName("b")
    private float bottom;
    /**
     * These lists are assigned only in the constructor; the getters hand out the live lists and
     * the setters copy new items into them.
     */
    @SerializedName("x")
    private RealmList<SvgRect> mSvgRects;
    @SerializedName("y")
    private RealmList<SvgCircle> mSvgCircles;
    @SerializedName("z")
    private RealmList<SvgPath> mSvgPaths;

    @SuppressWarnings("SpellCheckingInspection")
    public SimpleSVG() {
        this.mSvgRects = new RealmList<>();
        this.mSvgCircles = new RealmList<>();
        this.mSvgPaths = new RealmList<>();
    }

    /**
     * Returns a new SvgRect when all of these hold: the path uses only move, line and close
     * commands, has at least four points, each step between consecutive points changes only x or
     * only y, and exactly two distinct x and two distinct y values occur. Otherwise it returns the
     * given path itself. For coords [0,0, 10,0, 10,5, 0,5], every step is horizontal or vertical
     * and the values are x {0,10} and y {0,5}, giving left 0, right 10, top 0 and bottom 5.
     */
    private static a checkRect(SvgPath mSvgPath) {
        float[] previs = null;
        HashSet<Float> uniqueX = new HashSet<>();
        HashSet<Float> uniqueY = new HashSet<>();
        // The first point replaces these starting values if it lies within plus or minus 1000000,
        // so the loop ends holding the minimum and maximum x and y.
        float lCur = 1000000;
        float tCur = 1000000;
        float rCur = -1000000;
        float bCur = -1000000;
        // Only move (0), line (1) and close (8) commands can form a rectangle
        for (int i = 0; i < mSvgPath.getCommands().length; i++)
            switch (mSvgPath.getCommands()[i]) {
                case 0:
                case 1:
                case 8:
                    break;
                default:
                    return mSvgPath;
            }
        // Eight floats are four points, the fewest a box outline can have; shorter paths stay
        // paths.
        if (mSvgPath.getCoords().length >= 8) {
            for (int i = 0; i < mSvgPath.getCoords().length; i += 2) {
                float x = mSvgPath.getCoords()[i];
                float y = mSvgPath.getCoords()[i + 1];
                if (previs == null) {
                    previs = new float[]{x, y};
                } else {
                    // A diagonal step means the shape is not an axis-aligned rectangle
                    if (previs[0] != x && previs[1] != y) return mSvgPath;
                    previs[0] = x;
                    previs[1] = y;
                }
                if (!uniqueX.contains(x)) uniqueX.add(x);
                if (!uniqueY.contains(y)) uniqueY.add(y);
                if (lCur > x) lCur = x;
                if (rCur < x) rCur = x;
                if (tCur > y) tCur = y;
                if (bCur < y) bCur = y;
            }
            // With two distinct x and two distinct y values, every point is a corner of one box
            // whose edges are the tracked extremes.
            if (uniqueX.size() == 2 && uniqueY.size() == 2) {
                SvgRect svgRect = new SvgRect();
                svgRect.setLeft(lCur);
                svgRect.setRight(rCur);
                svgRect.setTop(tCur);
                svgRect.setBottom(bCur);
                return svgRect;
            }
            return mSvgPath;
        } else {
            return mSvgPath;
        }
    }

    /**
     * Builds the summary in a single pass. The loop index i becomes each shape's weight, so the
     * element order survives even though shapes end up in separate lists. Elements of any other
     * type are skipped and their index goes unused.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static SimpleSVG parseSvg(SVG svg) {
        SimpleSVG in = new SimpleSVG();
        RectF bound = SvgLayoutReader.getBound(svg);
        in.setLeft(bound.left);
        in.setRight(bound.right);
        in.setTop(bound.top);
        in.setBottom(bound.bottom);

        List<SvgPath> paths = new ArrayList<>();
        List<SvgCircle> circles = new ArrayList<>();
        List<SvgRect> rects = new ArrayList<>();

        //noinspection unchecked
        for (int i = 0; i < SvgLayoutReader.getLayoutElements(svg).size(); i++) {
            //noinspection unchecked
            SVG.GraphicsElement curElem = SvgLayoutReader.getLayoutElements(svg).get(i);
            if (curElem instanceof SVG.Path) {
                SVG.Path curPath = (SVG.Path) curElem;
                com.caverock.androidsvg.SvgPath mSvgPath = new com.caverock.androidsvg.SvgPath();
                // A path with no commands, or with fewer than two points (four floats), is
                // dropped, which leaves a gap in the weight sequence.
                byte[] cmds = SvgLayoutReader.commands(curPath.d);
                if (cmds.length == 0) continue;
                mSvgPath.setCommands(cmds);
                float[] coords = SvgLayoutReader.coords(curPath.d);
                if (coords.length < 4) continue;
                mSvgPath.setCoords(coords);
                // checkRect returns either a new SvgRect or this same mSvgPath, so setting the
                // weight on its result also weights the path added in the else branch.
                a weightedItem = checkRect(mSvgPath);
                weightedItem.setWeight(i);
                if (weightedItem instanceof SvgRect) {
                    rects.add((SvgRect) weightedItem);
                } else {
                    paths.add(mSvgPath);
                }
            } else if (curElem instanceof SVG.Polygon) {
                SVG.Polygon curPolygon = (SVG.Polygon) curElem;
                if (curPolygon.points.length < 4) continue;
                com.caverock.androidsvg.SvgPath mSvgPath = new com.caverock.androidsvg.SvgPath();
                // There is one command per point plus a trailing close, so 8 floats (4 points)
                // give move, line, line, line, close.
                byte[] cmds = new byte[curPolygon.points.length / 2 + 1];
                if (cmds.length == 0) continue;
                // move to the first point, line to the others, then close
                cmds[0] = 0;
                cmds[cmds.length - 1] = 8;
                for (int j = 1; j < cmds.length - 1; j++)
                    cmds[j] = 1;
                mSvgPath.setCommands(cmds);
                mSvgPath.setCoords(curPolygon.points);
                a weightedItem = checkRect(mSvgPath);
                weightedItem.setWeight(i);
                if (weightedItem instanceof SvgRect) {
                    rects.add((SvgRect) weightedItem);
                } else {
                    paths.add(mSvgPath);
                }
            } else if (curElem instanceof SVG.PolyLine) {
                // Polylines get the same command layout as polygons, including the close, but with
                // no minimum point count.
                SVG.PolyLine curPolygon = (SVG.PolyLine) curElem;
                com.caverock.androidsvg.SvgPath mSvgPath = new com.caverock.androidsvg.SvgPath();
                byte[] cmds = new byte[curPolygon.points.length / 2 + 1];
                cmds[0] = 0;
                cmds[cmds.length - 1] = 8;
                for (int j = 1; j < cmds.length - 1; j++)
                    cmds[j] = 1;
                mSvgPath.setCommands(cmds);
                mSvgPath.setCoords(curPolygon.points);
                a weightedItem = checkRect(mSvgPath);
                weightedItem.setWeight(i);
                if (weightedItem instanceof SvgRect) {
                    rects.add((SvgRect) weightedItem);
                } else {
                    paths.add(mSvgPath);
                }
            } else if (curElem instanceof SVG.Circle) {
                SVG.Circle curCircle = (SVG.Circle) curElem;
                SvgCircle svgCircle = new SvgCircle();
                // A circle stores its single radius in both rx and ry.
                svgCircle.setRadius(SvgLayoutReader.floatValue(curCircle.r));
                svgCircle.setX(SvgLayoutReader.floatValue(curCircle.cx));
                svgCircle.setY(SvgLayoutReader.floatValue(curCircle.cy));
                svgCircle.setWeight(i);
                circles.add(svgCircle);
            } else if (curElem instanceof SVG.Ellipse) {
                SVG.Ellipse curEllipse = (SVG.Ellipse) curElem;
                SvgCircle svgCircle = new SvgCircle();
                svgCircle.setRx(SvgLayoutReader.floatValue(curEllipse.rx));
                svgCircle.setRy(SvgLayoutReader.floatValue(curEllipse.ry));
                svgCircle.setX(SvgLayoutReader.floatValue(curEllipse.cx));
                svgCircle.setY(SvgLayoutReader.floatValue(curEllipse.cy));
                svgCircle.setWeight(i);
                circles.add(svgCircle);
            } else if (curElem instanceof SVG.Rect) {
                SVG.Rect curRect = (SVG.Rect) curElem;
                SvgRect svgRect = new SvgRect();
                svgRect.setRx(SvgLayoutReader.floatValue(curRect.rx));
                svgRect.setRy(SvgLayoutReader.floatValue(curRect.ry));
                svgRect.setLeft(SvgLayoutReader.floatValue(curRect.x));
                svgRect.setTop(SvgLayoutReader.floatValue(curRect.y));
                // An SVG rect gives an origin plus a size, so right and bottom are derived from
                // them: x 2 and width 3 give right 5.
                svgRect.setRight(svgRect.getLeft() + SvgLayoutReader.floatValue(curRect.width));
                svgRect.setBottom(svgRect.getTop() + SvgLayoutReader.floatValue(curRect.height));
                svgRect.setWeight(i);
                rects.add(svgRect);
            }
        }
        in.setSvgCircles(circles);
        in.setSvgPaths(paths);
        in.setSvgRects(rects);
        return in;
    }

    public List<SvgRect> getSvgRects() {
        return mSvgRects;
    }

    /**
     * Replaces the contents of the existing RealmList, not the list itself, so a list already
     * returned by getSvgRects shows the new items.
     */
    public void setSvgRects(List<SvgRect> svgRects) {
        this.mSvgRects.clear();
        this.mSvgRects.addAll(svgRects);
    }

    public List<SvgCircle> getSvgCircles() {
        return mSvgCircles;
    }

    public void setSvgCircles(List<SvgCircle> svgCircles) {
        this.mSvgCircles.clear();
        this.mSvgCircles.addAll(svgCircles);
    }

    public List<SvgPath> getSvgPaths() {
        return mSvgPaths;
    }

    public void setSvgPaths(List<SvgPath> mSvgPaths) {
        this.mSvgPaths.clear();
        this.mSvgPaths.addAll(mSvgPaths);
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "SimpleSVG{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                ", mSvgRects=" + mSvgRects +
                ", mSvgCircles=" + mSvgCircles +
                ", mSvgPaths=" + mSvgPaths +
                '}';
    }
}
