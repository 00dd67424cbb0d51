/*
 * Splits a four-corner quad into a grid of cells for drawing and tracks which cells need
 * rebuilding when mesh vertices move. The grid constructors interpolate the corners with
 * GlUtils.mix into GridPoint vertices shared between neighbouring cells, build one MiArrayPair per
 * cell with its own texture coordinates, and record each cell on its four vertices. markDirty
 * walks that link back from moved vertices and refreshes each affected cell once. Only the flat
 * coords and texCoords arrays survive a Parcel round trip.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.TimestampedLabel;

import java.lang.reflect.Array;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OffscreenArrayPair implements Parcelable {

    /**
     * Goes through the Parcel constructor, so rebuilt instances have the two arrays but no grid,
     * rows or cols.
     */
    public static final Parcelable.Creator<OffscreenArrayPair> CREATOR = new Parcelable.Creator<OffscreenArrayPair>() {
        @Override
        public OffscreenArrayPair createFromParcel(Parcel source) {
            return new OffscreenArrayPair(source);
        }

        @Override
        public OffscreenArrayPair[] newArray(int size) {
            return new OffscreenArrayPair[size];
        }
    };
    /**
     * Flat per-cell data, 24 floats per cell; the grid constructors allocate them zero-filled and
     * write nothing into them.
     */
    private final float[] texCoords;
    private final float[] coords;
    private final FloatBuffer coordBuffer;
    private final FloatBuffer texBuffer;
    /**
     * Within this class, pairs grows only through addPair, whose call order sets each cell's
     * offset.
     */
    private transient List<MiArrayPair> pairs = new ArrayList<>();
    private transient TimestampedLabel logger = new TimestampedLabel("oa");
    /**
     * Reused by every markDirty call; a set, so a cell shared by several moved vertices is
     * refreshed once.
     */
    private transient HashSet<MiArrayPair> dirtyPairs = new HashSet<>();

    /**
     * rows is rx, the inner-loop cell count, and cols is ry, the outer one; grid is indexed
     * [outer][inner] with one extra slot each way for the closing vertices, so rx=2, ry=3 gives a
     * 4 by 3 grid.
     */
    private transient int rows;
    private transient int cols;
    private transient GridPoint[][] grid;

    public static final float[] QUAD_UVS = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };


    /**
     * coords holds four x,y corners at indices 0-1, 2-3, 4-5 and 6-7. Texture coordinates come
     * from the cell position alone, spanning 0 to 1. With rx=2, ry=3: bw=1/3, bh=1/2 and each flat
     * array has 2*3*24=144 floats.
     */
    public OffscreenArrayPair(int rx, int ry, float[] coords) {
        rows = rx;
        cols = ry;
        pairs = new ArrayList<>();

        grid = (GridPoint[][]) Array.newInstance(GridPoint.class, ry + 1, rx + 1);
        float bw = 1.0f / (float) ry;
        float bh = 1.0f / (float) rx;
        texCoords = new float[rx * ry * 6 * 4];

        this.coords = new float[rx * ry * 6 * 4];
        coordBuffer = GlUtils.toFloatBuffer(this.coords);
        texBuffer = GlUtils.toFloatBuffer(this.texCoords);
        for (int i = 0; i < ry; i++) {
            //     determine coords index bw & bw+1
            float bw1 = bw * (float) i;
            float bw2 = bw * (float) (i + 1);
            // Positions at fraction bw1 along the edge from corner 0 to corner 1 and along the
            // edge from corner 2 to corner 3; the lines below repeat this at bw2, and the inner
            // loop blends between the two edges by bh.
            float x1_y = GlUtils.mix(coords[0], coords[2], bw1);
            float y1_y = GlUtils.mix(coords[1], coords[3], bw1);
            float x1_h = GlUtils.mix(coords[4], coords[6], bw1);
            float y1_h = GlUtils.mix(coords[5], coords[7], bw1);

            float x2_y = GlUtils.mix(coords[0], coords[2], bw2);
            float y2_y = GlUtils.mix(coords[1], coords[3], bw2);
            float x2_h = GlUtils.mix(coords[4], coords[6], bw2);
            float y2_h = GlUtils.mix(coords[5], coords[7], bw2);

            for (int j = 0; j < rx; j++) {
                float bh1 = bh * (float) j;
                float bh2 = bh * (float) (j + 1);

                float ax = GlUtils.mix(x1_y, x1_h, bh1);
                float ay = GlUtils.mix(y1_y, y1_h, bh1);
                float bx = GlUtils.mix(x2_y, x2_h, bh1);
                float by = GlUtils.mix(y2_y, y2_h, bh1);
                float cx = GlUtils.mix(x1_y, x1_h, bh2);
                float cy = GlUtils.mix(y1_y, y1_h, bh2);
                float dx = GlUtils.mix(x2_y, x2_h, bh2);
                float dy = GlUtils.mix(y2_y, y2_h, bh2);

                // Neighbouring cells request the same indices and get the same GridPoint object,
                // which is how one moved vertex reaches every cell around it.
                GridPoint a = getOrCreateVertex(i, j, ax, ay);
                GridPoint b = getOrCreateVertex(i + 1, j, bx, by);
                GridPoint c = getOrCreateVertex(i, j + 1, cx, cy);
                GridPoint d = getOrCreateVertex(i + 1, j + 1, dx, dy);

                // Order is (i,j), (i+1,j), (i,j+1), (i+1,j+1); the uv list keeps the same order.
                List<GridPoint> points = new ArrayList<>();
                points.add(a);
                points.add(b);
                points.add(c);
                points.add(d);

                // Texture vertices are new per cell, not taken from grid, so they are never
                // shared. u is the inner fraction and v is one minus the outer: for i=1, j=0 with
                // ry=3, the first uv is (0, 2/3).
                List<GridPoint> uvs = new ArrayList<>();
                uvs.add(new GridPoint(i, j, new PointF(bh1, 1.0f - bw1)));
                uvs.add(new GridPoint(i + 1, j, new PointF(bh1, 1.0f - bw2)));
                uvs.add(new GridPoint(i, j + 1, new PointF(bh2, 1.0f - bw1)));
                uvs.add(new GridPoint(i + 1, j + 1, new PointF(bh2, 1.0f - bw2)));
                MiArrayPair pair = new MiArrayPair(this, points, uvs);

                // An interior vertex ends up linked to four cells, an edge vertex to two, an outer
                // corner to one.
                linkPair(a, pair);
                linkPair(b, pair);
                linkPair(c, pair);
                linkPair(d, pair);
            }
        }
    }

    /**
     * Same grid, but texture coordinates are interpolated from a second quad, texCoordes, read in
     * the same corner order as coords, instead of spanning 0 to 1.
     */
    public OffscreenArrayPair(int rx, int ry, float[] coords, float[] texCoordes) {
        rows = rx;
        cols = ry;
        pairs = new ArrayList<>();


        grid = (GridPoint[][]) Array.newInstance(GridPoint.class, ry + 1, rx + 1);
        float bw = 1.0f / (float) ry;
        float bh = 1.0f / (float) rx;

        this.coords = new float[rx * ry * 6 * 4];
        texCoords = new float[rx * ry * 6 * 4];
        coordBuffer = GlUtils.toFloatBuffer(this.coords);
        texBuffer = GlUtils.toFloatBuffer(this.texCoords);
        for (int i = 0; i < ry; i++) {
            //     determine coords index bw & bw+1
            float bw1 = bw * (float) i;
            float bw2 = bw * (float) (i + 1);
            float x1_y = GlUtils.mix(coords[0], coords[2], bw1);
            float y1_y = GlUtils.mix(coords[1], coords[3], bw1);
            float x1_h = GlUtils.mix(coords[4], coords[6], bw1);
            float y1_h = GlUtils.mix(coords[5], coords[7], bw1);

            float x2_y = GlUtils.mix(coords[0], coords[2], bw2);
            float y2_y = GlUtils.mix(coords[1], coords[3], bw2);
            float x2_h = GlUtils.mix(coords[4], coords[6], bw2);
            float y2_h = GlUtils.mix(coords[5], coords[7], bw2);


            float t_x1_y = GlUtils.mix(texCoordes[0], texCoordes[2], bw1);
            float t_y1_y = GlUtils.mix(texCoordes[1], texCoordes[3], bw1);
            float t_x1_h = GlUtils.mix(texCoordes[4], texCoordes[6], bw1);
            float t_y1_h = GlUtils.mix(texCoordes[5], texCoordes[7], bw1);

            float t_x2_y = GlUtils.mix(texCoordes[0], texCoordes[2], bw2);
            float t_y2_y = GlUtils.mix(texCoordes[1], texCoordes[3], bw2);
            float t_x2_h = GlUtils.mix(texCoordes[4], texCoordes[6], bw2);
            float t_y2_h = GlUtils.mix(texCoordes[5], texCoordes[7], bw2);
            for (int j = 0; j < rx; j++) {
                float bh1 = bh * (float) j;
                float bh2 = bh * (float) (j + 1);

                float ax = GlUtils.mix(x1_y, x1_h, bh1);
                float ay = GlUtils.mix(y1_y, y1_h, bh1);
                float bx = GlUtils.mix(x2_y, x2_h, bh1);
                float by = GlUtils.mix(y2_y, y2_h, bh1);
                float cx = GlUtils.mix(x1_y, x1_h, bh2);
                float cy = GlUtils.mix(y1_y, y1_h, bh2);
                float dx = GlUtils.mix(x2_y, x2_h, bh2);
                float dy = GlUtils.mix(y2_y, y2_h, bh2);

                GridPoint a = getOrCreateVertex(i, j, ax, ay);
                GridPoint b = getOrCreateVertex(i + 1, j, bx, by);
                GridPoint c = getOrCreateVertex(i, j + 1, cx, cy);
                GridPoint d = getOrCreateVertex(i + 1, j + 1, dx, dy);

                List<GridPoint> points = new ArrayList<>();
                points.add(a);
                points.add(b);
                points.add(c);
                points.add(d);

                List<GridPoint> uvs = new ArrayList<>();

                float t_ax = GlUtils.mix(t_x1_y, t_x1_h, bh1);
                float t_ay = GlUtils.mix(t_y1_y, t_y1_h, bh1);
                float t_bx = GlUtils.mix(t_x2_y, t_x2_h, bh1);
                float t_by = GlUtils.mix(t_y2_y, t_y2_h, bh1);
                float t_cx = GlUtils.mix(t_x1_y, t_x1_h, bh2);
                float t_cy = GlUtils.mix(t_y1_y, t_y1_h, bh2);
                float t_dx = GlUtils.mix(t_x2_y, t_x2_h, bh2);
                float t_dy = GlUtils.mix(t_y2_y, t_y2_h, bh2);
                uvs.add(new GridPoint(i, j, new PointF(t_ax, t_ay)));
                uvs.add(new GridPoint(i + 1, j, new PointF(t_bx, t_by)));
                uvs.add(new GridPoint(i, j + 1, new PointF(t_cx, t_cy)));
                uvs.add(new GridPoint(i + 1, j + 1, new PointF(t_dx, t_dy)));

                MiArrayPair pair = new MiArrayPair(this, points, uvs);

                linkPair(a, pair);
                linkPair(b, pair);
                linkPair(c, pair);
                linkPair(d, pair);
            }
        }

    }

    /**
     * Reads the arrays in writeToParcel's order; rows and cols stay 0 and grid stays null, so
     * getVertex throws on these instances.
     */
    protected OffscreenArrayPair(Parcel in) {
        this.coords = in.createFloatArray();
        this.texCoords = in.createFloatArray();
        coordBuffer = GlUtils.toFloatBuffer(this.coords);
        texBuffer = GlUtils.toFloatBuffer(this.texCoords);
    }

    /**
     * Keeps the given arrays themselves, uncopied, and builds no grid.
     */
    public OffscreenArrayPair(float[] coords, float[] texcoord) {
        this.coords = coords;
        this.texCoords = texcoord;

        coordBuffer = GlUtils.toFloatBuffer(this.coords);
        texBuffer = GlUtils.toFloatBuffer(this.texCoords);
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public float[] getCoords() {
        return coords;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public FloatBuffer getCoordBuffer() {
        return coordBuffer;
    }

    public FloatBuffer getTexBuffer() {
        return texBuffer;
    }

    /**
     * For each GridPoint, looks up the grid vertex at its indices rather than using the passed
     * object, and gathers that vertex's cells; other BasePoint types are skipped. synchronized, so
     * concurrent calls do not clear or fill the shared dirtyPairs under each other.
     */
    public synchronized void markDirty(Collection<BasePoint> points) {
        dirtyPairs.clear();
        //找到脏数据
        BasePoint point;
        GridPoint selected;
        for (Iterator<BasePoint> iterator = points.iterator(); iterator.hasNext(); ) {
            point = iterator.next();
            if (point instanceof GridPoint) {
                selected = (GridPoint) point;
                List<MiArrayPair> pairs = grid[selected.getGridX()][selected.getGridY()].getPairs();
                if (pairs != null) dirtyPairs.addAll(pairs);
            }
        }
        for (Iterator<MiArrayPair> iterator = dirtyPairs.iterator(); iterator.hasNext(); ) {
            MiArrayPair pair = iterator.next();
            pair.refresh();
        }
    }

    public List<MiArrayPair> getPairs() {
        return pairs;
    }

    /**
     * Returns the vertex already stored at (x, y) or creates one at (dpx, dpy); later requests for
     * the same index ignore their coordinates, so the first cell to reach a vertex fixes its
     * position.
     */
    @NonNull
    private GridPoint getOrCreateVertex(int x, int y, float dpx, float dpy) {
        if (grid == null) {
            throw new RuntimeException("do not call here");
        }

        GridPoint gridPoint = getVertex(x, y);
        if (gridPoint == null) {
            gridPoint = new GridPoint(x, y, new PointF(dpx, dpy));
            grid[x][y] = gridPoint;
        }
        return gridPoint;
    }

    /**
     * Throws when no grid was built, as after the Parcel and two-array constructors; x runs 0 to
     * cols and y 0 to rows, anything else is an array bounds error.
     */
    public GridPoint getVertex(int x, int y) {
        if (grid == null) {
            throw new RuntimeException("do not call here");
        }
        return grid[x][y];
    }

    private void linkPair(@NonNull GridPoint vertex, @NonNull MiArrayPair pair) {
        vertex.getPairs().add(pair);
    }

    /**
     * Gives the cell the next 24-float slot before appending: the first pair gets offset 0, the
     * third 2*24=48.
     */
    public void addPair(@NonNull MiArrayPair pair) {
        pair.setOffset(pairs.size() * 6 * 4);
        pairs.add(pair);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes coords then texCoords; the Parcel constructor reads in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(this.coords);
        dest.writeFloatArray(this.texCoords);
    }
}
