package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangle mesh of a beard image. The beard array lists triangle corners as x,y pixel pairs of
 * the image, three corners a triangle; each corner becomes one point. Texture coordinates come
 * from the array (y up, as in the frame textures); the points start at the same place in unit
 * space and are moved by the caller. getVertices holds the points in clip space, two floats a
 * point, in the order of the array.
 */
public class BeardArrayPair implements Parcelable {
    private final List<BasePoint> points = new ArrayList<>();
    private float[] vertices;
    private float[] texCoords;

    public BeardArrayPair(float[] beardArray, int imageWidth, int imageHeight) {
        reset(beardArray, imageWidth, imageHeight);
    }

    /**
     * Replaces mesh and points with those of the new array; earlier moves are dropped.
     */
    public synchronized void reset(float[] beardArray, int imageWidth, int imageHeight) {
        int count = beardArray.length / 2;
        points.clear();
        texCoords = new float[count * 2];
        vertices = new float[count * 2];
        for (int i = 0; i < count; i++) {
            float u = beardArray[i * 2] / imageWidth;
            float v = 1.0f - beardArray[i * 2 + 1] / imageHeight;
            texCoords[i * 2] = u;
            texCoords[i * 2 + 1] = v;
            points.add(new BasePoint(new PointF(u, v)));
        }
        apply();
    }

    public List<BasePoint> getPoints() {
        return points;
    }

    public float[] getVertices() {
        return vertices;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    /**
     * Rebuilds the vertices of the given point indices; with none given, of all points.
     */
    public synchronized void updatePoints(int... indices) {
        if (indices == null || indices.length == 0) {
            apply();
            return;
        }
        for (int index : indices) {
            writeVertex(index);
        }
    }

    public synchronized void apply() {
        for (int i = 0; i < points.size(); i++) {
            writeVertex(i);
        }
    }

    /**
     * Mirrors the image left to right within the mesh.
     */
    public synchronized void flip() {
        for (int i = 0; i < texCoords.length; i += 2) {
            texCoords[i] = 1.0f - texCoords[i];
        }
    }

    private void writeVertex(int index) {
        PointF p = points.get(index).getPoint();
        vertices[index * 2] = p.x * 2.0f - 1.0f;
        vertices[index * 2 + 1] = p.y * 2.0f - 1.0f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] pts = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            pts[i * 2] = points.get(i).getPoint().x;
            pts[i * 2 + 1] = points.get(i).getPoint().y;
        }
        dest.writeFloatArray(texCoords);
        dest.writeFloatArray(pts);
    }

    protected BeardArrayPair(Parcel in) {
        texCoords = in.createFloatArray();
        float[] pts = in.createFloatArray();
        vertices = new float[pts.length];
        for (int i = 0; i + 1 < pts.length; i += 2) {
            points.add(new BasePoint(new PointF(pts[i], pts[i + 1])));
        }
        apply();
    }

    public static final Parcelable.Creator<BeardArrayPair> CREATOR = new Parcelable.Creator<BeardArrayPair>() {
        @Override
        public BeardArrayPair createFromParcel(Parcel source) {
            return new BeardArrayPair(source);
        }

        @Override
        public BeardArrayPair[] newArray(int size) {
            return new BeardArrayPair[size];
        }
    };
}
