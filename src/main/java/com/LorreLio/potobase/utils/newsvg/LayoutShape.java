/*
 * Abstract base for one cell of an SVG collage layout, bound to a single SVG element. Subclasses
 * build basePoints, bounds and path in buildShape, which the constructor calls, and answer hit
 * tests in base coordinates via containsPoint. PathBuilder records drawing calls both as one full
 * Path and as one sub-path per segment, then samples 120 points spread by length, computes their
 * bounding box, and reorders them to start near the top centre. transformPath maps the base path
 * and points through a matrix and keeps its inverse, so contains can take screen coordinates.
 * Static helpers fit a bitmap into a rect and blend two shapes for animation, either as rounded
 * rects or point by point.
 */
package com.LorreLio.potobase.utils.newsvg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.LorreLio.potobase.newcollage.MatrixUtils;
import com.LorreLio.potobase.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * See{@link SvgLayout#create(LayoutConfig, List)}
 */
public abstract class LayoutShape<T extends com.caverock.androidsvg.a>{
    /**
     * every LayoutShape has a name
     */
    String name;
    /**
     * Reused output of transformPath. getPath returns null until transformPath has run.
     */
    Path cachedPath;
    /**
     * Resets and reuses the same Path object, so a Path returned by an earlier transformPath is
     * overwritten by the next call.
     */
    private Path obtainPath() {
        if(cachedPath == null){
            cachedPath = new Path();
        } else {
            cachedPath.reset();
        }
        return cachedPath;
    }

    /**
     * Overrides must call super, or the cached path, inverseMatrix and transformedPoints stop
     * tracking the matrix.
     */
    @CallSuper
    public Path transformPath(Matrix matrix){
        // With no base path, it returns before anything is updated, so inverseMatrix and
        // transformedPoints keep their previous values.
        if(path == null) return null;
        path.transform(matrix, obtainPath());
        // Stored so contains can map points back into base coordinates. Android's invert leaves
        // inverseMatrix unchanged when matrix is singular.
        matrix.invert(inverseMatrix);

        // Update transformedPoints
        transformedPoints = new float[basePoints.length];
        matrix.mapPoints(transformedPoints, basePoints);
        return cachedPath;
    }

    public Path getPath(){
        return cachedPath;
    }

    /**
     * Base-coordinate outline that transformPath maps. Subclasses are expected to set it in
     * buildShape.
     */
    public Path path;
    /**
     * Unique bindings to a svg shape
     */
    T svgElement;

    /**
     * Identity until the first transformPath, so before that contains works in base coordinates.
     */
    Matrix inverseMatrix = new Matrix();
    /**
     * The bound, x1, y1, x2, y2
     */
    public final float[] bounds = new float[4];

    /**
     * Typically 120 points, x1, y1, x2, y2 ...
     */
    public float[] basePoints;

    /**
     * basePoints mapped by the last matrix of transformPath, x1, y1, x2, y2 ......
     */
    public float[] transformedPoints;

    /**
     * hit to test whether {@code x, y} is in this shape
     * @param x
     * @param y
     * @return
     */
    public boolean contains(float x, float y){
        // Maps a screen point back through the inverse of the last matrix. For example, after a
        // uniform scale of 2, (100, 60) is tested as (50, 30).
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        inverseMatrix.mapPoints(pts);
        return containsPoint(pts[0], pts[1]);
    }

    /**
     * Test whether the base point lies within this shape. point[0], point[1] corresponds with x, y.
     * @param x
     * @param y
     * @return
     */
    abstract boolean containsPoint(float x, float y);

    /**
     * create passes the same layout size array to every shape of a layout.
     */
    float[] size;

    /**
     * buildShape runs at the end of this constructor, before any subclass field initializers, so
     * buildShape must not rely on subclass fields set at declaration.
     */
    public LayoutShape(String name, T svgElement, float[] size) {
        this.name = name;
        this.svgElement = svgElement;
        this.size = size;
        buildShape();
    }

    public T getSvgElement() {
        return svgElement;
    }

    public void onReset() {
    }

    public float[] getBounds() {
        return bounds;
    }

    public float[] getPathList() {
        return basePoints;
    }

    abstract public void buildShape();

    /**
     * Inner class: samplePoints writes the enclosing shape's bounds.
     */
    protected class PathBuilder {
        Path fullPath = new Path();
        /**
         * The segment in progress. It is null after each break and is recreated lazily from
         * lastPoint.
         */
        Path currentPath;
        float[] lastPoint = new float[2];
        float[] startPoint = new float[2];

        public PathBuilder(){

        }

        /**
         * Starts a new contour. A currentPath that only held a moveTo is replaced and never added
         * to subPaths.
         */
        public void moveTo(float x, float y){
            fullPath.moveTo(x, y);
            currentPath = new Path();
            currentPath.moveTo(x, y);
            startPoint[0] = x;
            startPoint[1] = y;
        }

        /**
         * Terminate the previous path. And start a new path.
         * @param x
         * @param y
         */
        public void breakPath(float x, float y){
            // Every drawing call ends here, so subPaths ends up with one Path per segment, each
            // starting where the previous one ended.
            subPaths.add(currentPath);
            currentPath = null;
            lastPoint[0] = x;
            lastPoint[1] = y;
        }

        /**
         * Creating the path at lastPoint makes the next segment continue from the previous
         * segment's end point.
         */
        public Path getCurrentPath(){
            if(currentPath == null){
                currentPath = new Path();
                currentPath.moveTo(lastPoint[0], lastPoint[1]);
            }
            return currentPath;
        }

        List<Path> subPaths = new ArrayList<Path>();

        public void lineTo2(float x, float y){
            fullPath.lineTo(x, y);
            getCurrentPath().lineTo(x, y);
            breakPath(x, y);
        }

        public void quadTo2(float x1, float y1, float x2, float y2){
            fullPath.quadTo(x1, y1, x2, y2);
            getCurrentPath().quadTo(x1, y1, x2, y2);
            breakPath(x2, y2);
        }

        public void cubicTo2(float x1, float y1, float x2, float y2, float x3, float y3){
            fullPath.cubicTo(x1, y1, x2, y2, x3, y3);
            getCurrentPath().cubicTo(x1, y1, x2, y2, x3, y3);
            breakPath(x3, y3);
        }

        public void arcTo2(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo){
            fullPath.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
            getCurrentPath().arcTo(oval, startAngle, sweepAngle, forceMoveTo);
            // End point of the arc on the oval. For example, oval (0,0,100,50) with start 0 and
            // sweep 90 gives an angle of 90°, centre (50,25), and an end point of (50, 50).
            double angle = (startAngle + sweepAngle) * Math.PI / 180;
            float cx = (oval.right + oval.left) / 2;
            float cy = (oval.top + oval.bottom) / 2;
            float px = cx + oval.width() / 2 * (float)Math.cos(angle);
            float py = cy + oval.height() / 2 * (float)Math.sin(angle);
            breakPath(px, py);
        }

        public void close(){
            fullPath.close();
            // The closing edge is added as an explicit line, so the closing side is also measured
            // and sampled.
            getCurrentPath().lineTo(startPoint[0], startPoint[1]);
            breakPath(startPoint[0], startPoint[1]);
        }

        /**
         * Samples 120 points along the sub paths, returned as x1, y1, x2, y2 ...
         */
        public float[] samplePoints(){
            // Needs at least one recorded segment with a non-zero total length, since the last
            // segment is read with measures.get(size - 1).
            int sample = 120;
            float[] rpts = new float[sample * 2];
            List<PathMeasure> measures = new ArrayList<>();
            List<Float> lengths = new ArrayList<>();
            float total = 0;
            for(Path path : subPaths){
                PathMeasure pathMeasure = new PathMeasure(path, false);
                float length = pathMeasure.getLength();
                measures.add(pathMeasure);
                lengths.add(length);
                total += length;
            }
            int offset = 0;
            int remains = sample;
            float remainder = 0;
            // Each segment except the last gets round(its share of 120 plus the carried rounding
            // error), and the last gets whatever is left, so exactly 120 points are written. For
            // example, lengths 1, 1 and 5 give raw shares of 17.14 and 17.29, rounded to 17 and
            // 17, and 86 for the last.
            for(int i = 0; i < measures.size() - 1; ++i){
                PathMeasure pathMeasure = measures.get(i);
                float rawSample = lengths.get(i) * sample / total + remainder;
                int count = Math.round(rawSample);
                // offset is the number of points already written.
                offset = sample - remains;
                remains -= count;
                samplePath(rpts, offset, pathMeasure, lengths.get(i), count);
                remainder = rawSample - count;
            }
            offset = sample - remains;
            samplePath(rpts, offset, measures.get(measures.size() - 1), lengths.get(lengths.size() - 1), remains);
            // The sentinels assume every coordinate lies within ±1,000,000.
            bounds[0] = 1000000;
            bounds[1] = 1000000;
            bounds[2] = -1000000;
            bounds[3] = -1000000;

            /**
             * Find the box of sampled points
             */
            for(int i = 0; i < rpts.length / 2; i ++){
                float x = rpts[i * 2];
                float y = rpts[i * 2 + 1];
                if(bounds[0] > x){
                    bounds[0] = x;
                }
                if(bounds[2] < x){
                    bounds[2] = x;
                }
                if(bounds[1] > y){
                    bounds[1] = y;
                }

                if(bounds[3] < y){
                    bounds[3] = y;
                }
            }

            /**
             * Choose a start point and let points in the clock wise.
             */
            float[] rpts_sorted = new float[sample * 2];

            /**
             * new start which is most center top
             */
            int starti = 0;

            /**
             * minimum error to origin point
             */
            float minError = Float.MAX_VALUE;

            // Lower y and closeness to the horizontal centre both lower the score. With a centre x
            // of 50, point (50,10) scores 10 and (40,5) scores 15, so (50,10) is chosen.
            for(int i = 0; i < rpts.length / 2; ++i){
                float x = rpts[i * 2];
                float y = rpts[i * 2 + 1];
                // The score is y plus the horizontal distance from (bounds[0] + bounds[2]) / 2.
                // The lowest score wins, and the first one wins on ties.
                float error = y + Math.abs(x - (bounds[0] + bounds[2]) / 2);
                if(minError > error){
                    minError = error;
                    starti = i;
                }
            }

            // Compares the x of the next point (wrapping at the end) with the start point. If it
            // lies to the right, the original order is kept from starti. Otherwise, including when
            // the x values are equal, the order is reversed, so the result always leaves the start
            // point towards larger x.
            float diff = rpts[(starti * 2 + 2) % rpts.length] - rpts[starti * 2];
            if(diff > 0){
                int i = 0;
                for(int j = starti; j < rpts.length / 2; ++j){
                    rpts_sorted[i * 2] = rpts[j * 2];
                    rpts_sorted[i * 2 + 1] = rpts[j * 2 + 1];
                    i++;
                }

                for(int j = 0; j < starti; ++j){
                    rpts_sorted[i * 2] = rpts[j * 2];
                    rpts_sorted[i * 2 + 1] = rpts[j * 2 + 1];
                    i++;
                }
            } else {
                // Reversed order: starti down to 0, then from the last point down to starti + 1.
                int i = 0;
                for(int j = starti; j >= 0; --j){
                    rpts_sorted[i * 2] = rpts[j * 2];
                    rpts_sorted[i * 2 + 1] = rpts[j * 2 + 1];
                    i++;
                }

                for(int j = rpts.length / 2 - 1; j > starti; --j){
                    rpts_sorted[i * 2] = rpts[j * 2];
                    rpts_sorted[i * 2 + 1] = rpts[j * 2 + 1];
                    i++;
                }
            }
            return rpts_sorted;
        }

        void samplePath(float[] rpts, int offset, PathMeasure pathMeasure, float length, int count){
            // Evenly spaced distances from 0 up to, but not including, length, so a segment's end
            // point comes from the next segment's start. For example, length 10 with count 4
            // samples 0, 2.5, 5 and 7.5. A count of 0 writes nothing.
            float step = length / count;
            for(int i = 0; i < count; ++i){
                float[] pos = new float[2];
                float[] tan = new float[2];
                pathMeasure.getPosTan(i * step, pos, tan);
                rpts[i * 2 + offset * 2] = pos[0];
                rpts[i * 2 + 1 + offset * 2] = pos[1];
            }
        }
    }

    /**
     * Builds into {@code mMatrix} the transform that maps {@code bitmap}, without a border of
     * 1.5 * {@code mPadding} on each side, centered onto {@code bitBound}.
     * @param bitBound target rect
     * @param bitmap Base bitmap
     * @param mPadding padding of the bitmap
     * @param mMatrix output
     * @param bigger inverts the choice of the scaled side
     */
    public static void fitBitmap(RectF bitBound, @NonNull Bitmap bitmap, float mPadding, Matrix mMatrix, boolean bigger){
        float padding = mPadding * 1.5f;
        float scale;
        float[] translate = new float[2];
        int h = bitmap.getHeight() - (int)(padding * 2);
        int w = bitmap.getWidth() -  (int)(padding * 2);
        // Cross-multiplying compares the two aspect ratios without dividing. For example, a target
        // of 200x100 and a 100x100 image without padding: 20000 > 10000, so with bigger false the
        // scale is 2, the image is 200 high and the y offset is -50, which crops it centred.
        // Setting bigger true fits the other side instead.
        if(bigger ^ bitBound.width() * h > bitBound.height() * w){
            scale = bitBound.width() / w;
            translate[1] = -(scale * h - bitBound.height()) / 2;
        } else {
            scale = bitBound.height() / h;
            translate[0] = -(scale * w - bitBound.width()) / 2;
        }
        mMatrix.reset();

        // Skip the padding
        mMatrix.setTranslate(-padding, -padding);
        // Order matters: the padding is removed in bitmap pixels first, then the result is scaled,
        // then it is shifted into bitBound.
        mMatrix.postScale(scale, scale, 0, 0);
        translate[0] += bitBound.left;
        translate[1] += bitBound.top;
        mMatrix.postTranslate(translate[0], translate[1]);
    }

    public static void fitBitmapDefault(RectF bitBound, @NonNull Bitmap bitmap, float mPadding, Matrix mMatrix){
        fitBitmap(bitBound, bitmap, mPadding, mMatrix, false);
    }

    /**
     * Only the translation of transform is applied to from (scale and rotation are ignored), while
     * to is used in its own base coordinates. The outline is rebuilt at each progress value from 0
     * to 1.
     */
    public static void interpolatePath(@NonNull Path path, RectF outputBound, LayoutShape from, Matrix transform, LayoutShape to, float progress){
        path.reset();
        float[] translate = null;
        float tx = 0;
        float ty = 0;
        if(transform != null) {
            translate = MatrixUtils.getTranslation(transform);
            tx = translate[0];
            ty = translate[1];
        }
        float x1 = GeometryUtils.lerp(from.bounds[0] + tx, to.bounds[0], progress);
        float y1 = GeometryUtils.lerp(from.bounds[1] + ty, to.bounds[1], progress);
        float x2 = GeometryUtils.lerp(from.bounds[2] + tx, to.bounds[2], progress);
        float y2 = GeometryUtils.lerp(from.bounds[3] + ty, to.bounds[3], progress);

        // Both ends are RectPowerPath: a rounded rect is drawn over the blended bounds instead of
        // blending sample points.
        boolean isRectPower = false;
        if(from instanceof RectPowerPath && to instanceof RectPowerPath
                ){
            isRectPower = true;
        }
        if(isRectPower){
            float factorA = ((RectPowerPath)from).obtainPath();
            float factorB = ((RectPowerPath)to).obtainPath();
            float alpha = GeometryUtils.lerp(factorA, factorB, progress);
            // The blended factor scales half the shorter side. For example, a factor of 1 on a
            // 100x60 box gives a radius of 30, fully rounded ends. A factor of 0 gives square
            // corners.
            float radius = alpha * Math.min(x2 - x1, y2 - y1) / 2;
            path.moveTo(x1 + radius, y1);
            path.lineTo(x2 - radius, y1);
            // Corners are drawn clockwise from the top edge: top-right -90..0, bottom-right 0..90,
            // bottom-left 90..180, top-left 180..270.
            boolean arcIsValid = radius > 0 && radius > 0;
            RectF arcRect = new RectF();
            if(arcIsValid){
                arcRect.left = x2 - radius * 2;
                arcRect.top = y1;
                arcRect.right = x2;
                arcRect.bottom = y1 + radius * 2;
                path.arcTo(arcRect, -90, 90, false);
            }
            path.lineTo(x2, y1 + radius);
            path.lineTo(x2, y2 - radius);
            if(arcIsValid){
                arcRect.left = x2 - radius * 2;
                arcRect.top = y2 - radius * 2;
                arcRect.right = x2;
                arcRect.bottom = y2;
                path.arcTo(arcRect, 0, 90, false);
            }
            path.lineTo(x2 - radius, y2);
            path.lineTo(x1 + radius, y2);
            if(arcIsValid){
                arcRect.left = x1;
                arcRect.top = y2 - radius * 2;
                arcRect.right = x1 + radius * 2;
                arcRect.bottom = y2;
                path.arcTo(arcRect, 90, 90, false);
            }
            path.lineTo(x1, y2 - radius);
            path.lineTo(x1, y1 + radius);
            if(arcIsValid){
                arcRect.left = x1;
                arcRect.top = y1;
                arcRect.right = x1 + radius * 2;
                arcRect.bottom = y1 + radius * 2;
                path.arcTo(arcRect, 180, 90, false);
            }
            path.close();
        } else {
            float[] p1 = from.basePoints;
            float[] p2 = to.basePoints;
            path.moveTo(
                    GeometryUtils.lerp(p1[0] + tx, p2[0] - 0, progress),
                    GeometryUtils.lerp(p1[1] + ty, p2[1] - 0, progress));
            // Pairs point i of one shape with point i of the other, which relies on both having
            // 120 points ordered by samplePoints from a comparable start and direction.
            for(int i = 1; i < 120; ++i){
                float x21 = p1[i * 2] + tx;
                float y21 = p1[i * 2 + 1] + ty;
                float x22 = p2[i * 2] - 0;
                float y22 = p2[i * 2 + 1] - 0;
                path.lineTo(
                        GeometryUtils.lerp(x21, x22, progress),
                        GeometryUtils.lerp(y21, y22, progress));
            }
            path.close();
        }
        // Receives the blended bounding box, in both branches.
        if(outputBound != null) {
            outputBound.left = x1;
            outputBound.top = y1;
            outputBound.right = x2;
            outputBound.bottom = y2;
        }
    }

    public String getName() {
        return name;
    }
}
