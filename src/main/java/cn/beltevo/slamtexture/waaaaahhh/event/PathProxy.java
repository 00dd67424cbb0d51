/*
 * Turns a stroke into a list of quads, one for each segment between consecutive touch points, with
 * each quad widened by a half-width on all sides. Points are first mapped through a
 * TextureTransform. They are then scaled by an aspect window so that x and y distances use the
 * same units before the geometry is built. The half-width is the distance from the center to the
 * first point, and it is kept in length so addRect can extend the path later with the same width.
 * Strength is remapped according to mode, and the object moves between components as a Parcelable.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;

import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.program.ToneFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathProxy implements Parcelable {
    @FloatRange(from = 0, to = 1)
    float strength = 0.05f;

    /**
     * One segment's quad: four corner points as x,y pairs in the space of the transformed input
     * points, plus scale, the ratio of the quad's height to its length.
     */
    public static class PathRect implements Parcelable, Serializable {

        private float[] vertex;
        private float scale;

        public float[] getVertex() {
            return vertex;
        }

        public float getScale() {
            return scale;
        }

        public PathRect(PointF startPoint, PointF endPoint, float lineWidth, float[] viewport) {
            // Scaling by the viewport puts both axes in the same units, so the angle and rotation
            // below are not distorted by the aspect ratio.
            float[] start = new float[]{startPoint.x * viewport[0], startPoint.y * viewport[1]};
            float[] end = new float[]{endPoint.x * viewport[0], endPoint.y * viewport[1]};

            // Angle of the segment in degrees. Rotating by its negative lays the segment along the
            // positive x axis, so end x is not less than start x and both points share one y.
            float angle = (float) (180 * Math.atan2(end[1] - start[1], end[0] - start[0]) / Math.PI);
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(-angle);

            rotateMatrix.mapPoints(start);
            rotateMatrix.mapPoints(end);


            // Axis-aligned box around the now-horizontal segment, reaching lineWidth past each end
            // and to each side; corners come in the order start-low, end-low, start-high,
            // end-high.
            float[] vertex = new float[]{
                    start[0] - lineWidth, start[1] - lineWidth,
                    end[0] + lineWidth, end[1] - lineWidth,
                    start[0] - lineWidth, start[1] + lineWidth,
                    end[0] + lineWidth, end[1] + lineWidth};
            float width = 2 * lineWidth + Math.abs(start[0] - end[0]);
            // Height over length of the box. Example: lineWidth 0.1 and a segment of length 0.3
            // give width 0.5 and scale 0.4. Two equal points with lineWidth 0 give 0/0, which is
            // NaN.
            scale = (2 * lineWidth) / width;
            Matrix invertMatrix = new Matrix();
            // Rotating the corners back by the inverse places the box around the original slanted
            // segment.
            rotateMatrix.invert(invertMatrix);
            invertMatrix.mapPoints(vertex);
            // Dividing by the viewport undoes the scaling done at the start, returning the corners
            // to the transformed-point space.
            for (int i = 0; i < vertex.length; i += 2) {
                vertex[i] = vertex[i] / viewport[0];
                vertex[i + 1] = vertex[i + 1] / viewport[1];
            }
            this.vertex = vertex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the order the Parcel constructor reads them.
            dest.writeFloatArray(this.vertex);
            dest.writeFloat(this.scale);
        }

        protected PathRect(Parcel parcel) {
            this.vertex = parcel.createFloatArray();
            this.scale = parcel.readFloat();
        }

        public static final Parcelable.Creator<PathRect> CREATOR = new Parcelable.Creator<PathRect>() {
            @Override
            public PathRect createFromParcel(Parcel source) {
                return new PathRect(source);
            }

            @Override
            public PathRect[] newArray(int size) {
                return new PathRect[size];
            }
        };
    }

    /**
     * Final list: copy and the Parcel constructor fill it rather than replace it, and getRects
     * hands out this same live list.
     */
    private final ArrayList<PathRect> rects = new ArrayList<>();
    private int mode;
    /**
     * Half-width set by the full constructor and reused by addRect; although transient, it is
     * written to and read from the Parcel.
     */
    private transient float length = 0;

    /**
     * Used only by copy, which sets every field itself.
     */
    private PathProxy() {
    }

    public PathProxy(int mode, PointF center, List<PointF> points, @FloatRange(from = 0, to = 1) float strength, TextureTransform transform) {
        PointF firstPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(center)));
        // points must hold at least one entry; get(0) throws on an empty list.
        PointF endPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(points.get(0))));

        float width = transform.getSourceWidth();
        float height = transform.getSourceHeight();
        // Aspect window that scales the longer side to 1: a 1000x500 source gives {1, 0.5}, and a
        // 500x1000 source gives {0.5, 1}.
        float[] window = width > height ? new float[]{1, height / width} : new float[]{width / height, 1};


        float[] start = new float[]{firstPOINT.x * window[0], firstPOINT.y * window[1]};
        float[] end = new float[]{endPOINT.x * window[0], endPOINT.y * window[1]};

        // The half-width is measured in window space, the same space PathRect works in after
        // multiplying by this window.
        float lineWidth = this.length = (float) Math.hypot(start[0] - end[0], start[1] - end[1]);
        // n points give n−1 rects; a single point gives none.
        for (int i = 1; i < points.size(); i++) {

            firstPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(points.get(i - 1))));
            endPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(points.get(i))));

            rects.add(new PathRect(firstPOINT, endPOINT, lineWidth, window));
        }
        // mode must be set before setStrength, because the strength mapping depends on it.
        this.mode = mode;
        setStrength(strength);
    }


    public List<PathRect> getRects() {
        return rects;
    }

    /**
     * Appends one more segment using the stored half-width; the window comes from this transform,
     * not from the one used at construction.
     */
    public PathRect addRect(PointF startPOINT, PointF endPOINT, TextureTransform transform) {
        float width = transform.getSourceWidth();
        float height = transform.getSourceHeight();
        float[] window = width > height ? new float[]{1, height / width} : new float[]{width / height, 1};


        PointF firstPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(startPOINT)));
        endPOINT = TextureTransform.toPointF(transform.transformPoints(TextureTransform.toFloatArray(endPOINT)));

        PathRect rect = new PathRect(firstPOINT, endPOINT, this.length, window);
        rects.add(rect);

        return rect;
    }

    public float getStrength() {
        return strength;
    }


    /**
     * Mode 0 maps s through ToneFilter.lerp between 0.01 and 0.4, mode 1 between 0.001 and 0.1;
     * any other mode stores s unchanged.
     */
    public void setStrength(float s) {
        if (this.mode == 0) {
            this.strength = ToneFilter.lerp(0.01f, 0.4f, s);
        } else if (this.mode == 1) {
            this.strength = ToneFilter.lerp(0.001f, 0.1f, s);
        } else {
            this.strength = s;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Shallow copy: the new list holds the same PathRect instances, though adding to one list
     * leaves the other unchanged.
     */
    public PathProxy copy() {
        PathProxy proxy = new PathProxy();
        proxy.rects.addAll(rects);
        proxy.mode = this.mode;
        proxy.strength = this.strength;
        proxy.length = this.length;
        return proxy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: strength, rects, mode, length.
        dest.writeFloat(this.strength);
        dest.writeTypedList(this.rects);
        dest.writeInt(this.mode);
        dest.writeFloat(this.length);
    }

    protected PathProxy(Parcel parcel) {
        this.strength = parcel.readFloat();
        this.rects.clear();
        this.rects.addAll(parcel.createTypedArrayList(PathRect.CREATOR));
        this.mode = parcel.readInt();
        this.length = parcel.readFloat();
    }

    public static final Parcelable.Creator<PathProxy> CREATOR = new Parcelable.Creator<PathProxy>() {
        @Override
        public PathProxy createFromParcel(Parcel source) {
            return new PathProxy(source);
        }

        @Override
        public PathProxy[] newArray(int size) {
            return new PathProxy[size];
        }
    };
}
