package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One quad of a mesh: four corner points and their four texture points, both in triangle-strip
 * order (0-1 one edge, 2-3 the opposite edge), in unit space with y up. It is drawn as four
 * triangles that meet at the quad's centre, 12 vertices: getCoordsX holds their clip-space
 * positions and getCoordsY their texture coordinates, 24 floats each. A pair built for an
 * OffscreenArrayPair also writes both arrays into the mesh's arrays and buffers at its offset.
 */
public class MiArrayPair implements Parcelable {
    private static final int FLOATS = 24;

    private final List<BasePoint> points;
    private final List<BasePoint> uvs;
    private final float[] coords = new float[FLOATS];
    private final float[] texCoords = new float[FLOATS];
    private transient OffscreenArrayPair parent;
    private transient int offset;

    public MiArrayPair(List<? extends BasePoint> points, List<? extends BasePoint> uvs) {
        this.points = new ArrayList<BasePoint>(points);
        this.uvs = new ArrayList<BasePoint>(uvs);
        refresh();
    }

    /**
     * Corner points are kept by reference, so a corner shared with neighbouring cells moves them
     * all; OffscreenArrayPair.markDirty then refreshes each of them.
     */
    public MiArrayPair(OffscreenArrayPair parent, List<? extends BasePoint> points, List<? extends BasePoint> uvs) {
        this(points, uvs);
        this.parent = parent;
        parent.addPair(this);
        refresh();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<BasePoint> getPoints() {
        return points;
    }

    /**
     * The texture points ordered so that swapping entries 0 with 1 and 2 with 3 mirrors the
     * texture left to right.
     */
    public List<BasePoint> getFlipPoints() {
        List<BasePoint> list = new ArrayList<>();
        list.add(uvs.get(0));
        list.add(uvs.get(2));
        list.add(uvs.get(1));
        list.add(uvs.get(3));
        return list;
    }

    public float[] getCoordsX() {
        return coords;
    }

    public float[] getCoordsY() {
        return texCoords;
    }

    /**
     * Scales the corners about their centre, e.g. 2 doubles the quad's size.
     */
    public synchronized void scale(float amount) {
        PointF center = center(points);
        for (BasePoint p : points) {
            PointF point = p.getPoint();
            point.set(center.x + (point.x - center.x) * amount, center.y + (point.y - center.y) * amount);
        }
        refresh();
    }

    public void updateCoords() {
        refresh();
    }

    public void updateCoordsAfterFlip() {
        refresh();
    }

    /**
     * Rebuilds both arrays from the current points.
     */
    public synchronized void refresh() {
        fill(coords, points, true);
        fill(texCoords, uvs, false);
        if (parent != null) {
            System.arraycopy(coords, 0, parent.getCoords(), offset, FLOATS);
            System.arraycopy(texCoords, 0, parent.getTexCoords(), offset, FLOATS);
            put(parent.getCoordBuffer(), coords);
            put(parent.getTexBuffer(), texCoords);
        }
    }

    private void put(FloatBuffer target, float[] values) {
        FloatBuffer view = target.duplicate();
        view.position(offset);
        view.put(values);
    }

    private static PointF center(List<BasePoint> list) {
        float x = 0, y = 0;
        for (BasePoint p : list) {
            x += p.getPoint().x;
            y += p.getPoint().y;
        }
        return new PointF(x / list.size(), y / list.size());
    }

    /**
     * Triangles (0,1,c), (1,3,c), (3,2,c), (2,0,c) with c the centre. Positions go from unit
     * space to clip space.
     */
    private static void fill(float[] out, List<BasePoint> list, boolean clip) {
        PointF c = center(list);
        PointF[] p = new PointF[]{list.get(0).getPoint(), list.get(1).getPoint(), list.get(2).getPoint(), list.get(3).getPoint()};
        int[] order = {0, 1, 3, 2};
        int i = 0;
        for (int k = 0; k < 4; k++) {
            PointF a = p[order[k]];
            PointF b = p[order[(k + 1) % 4]];
            i = write(out, i, a, clip);
            i = write(out, i, b, clip);
            i = write(out, i, c, clip);
        }
    }

    private static int write(float[] out, int i, PointF p, boolean clip) {
        out[i] = clip ? p.x * 2.0f - 1.0f : p.x;
        out[i + 1] = clip ? p.y * 2.0f - 1.0f : p.y;
        return i + 2;
    }

    private static float[] toArray(List<BasePoint> list) {
        float[] out = new float[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            out[i * 2] = list.get(i).getPoint().x;
            out[i * 2 + 1] = list.get(i).getPoint().y;
        }
        return out;
    }

    private static List<BasePoint> fromArray(float[] values) {
        List<BasePoint> list = new ArrayList<>();
        for (int i = 0; i + 1 < values.length; i += 2) {
            list.add(new BasePoint(new PointF(values[i], values[i + 1])));
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the points are written; an unparcelled pair belongs to no mesh.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(toArray(points));
        dest.writeFloatArray(toArray(uvs));
    }

    protected MiArrayPair(Parcel in) {
        this(fromArray(in.createFloatArray()), fromArray(in.createFloatArray()));
    }

    public static final Parcelable.Creator<MiArrayPair> CREATOR = new Parcelable.Creator<MiArrayPair>() {
        @Override
        public MiArrayPair createFromParcel(Parcel source) {
            return new MiArrayPair(source);
        }

        @Override
        public MiArrayPair[] newArray(int size) {
            return new MiArrayPair[size];
        }
    };
}
