/*
 * Holds one stroke as a list of points plus a width point, with serialization written by hand.
 * Both fields are transient, so defaultWriteObject stores neither of them. writeObject then
 * appends a point count, each point's x and y, and finally the width point's x and y. readObject
 * reads back in exactly that order.
 */
package com.LorreLio.potobase.widget.mosaic;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 组成马赛克或模糊或橡皮擦的path
 */


@SuppressWarnings("ALL")
public class MosaicPath2 implements Serializable {


    private transient ArrayList<PointF> mPathPointFs;//组成路径的点的集合
    private transient PointF mPathWidthPoint;//与起点在x方向上相距一个笔刷宽度的点

    public MosaicPath2(@NonNull ArrayList<PointF> path, @NonNull PointF pathWidth) {

        // Only null is rejected; an empty point list is accepted and serializes as a count of
        // zero.
        if (path==null||pathWidth==null) {
            throw new RuntimeException("the path or  the pathWidth is invalid!");
        }

        mPathPointFs = path;
        mPathWidthPoint = pathWidth;
    }

    public ArrayList<PointF> getPathPointFs() {
        return mPathPointFs;
    }

    public PointF getPathWidth() {
        return mPathWidthPoint;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The count comes first so readObject knows how many float pairs follow; two points write
        // 2, four floats, then the width point's two floats.
        out.writeInt(mPathPointFs.size());
        for (PointF p : mPathPointFs) {
            out.writeFloat(p.x);
            out.writeFloat(p.y);
        }
        out.writeFloat(mPathWidthPoint.x);
        out.writeFloat(mPathWidthPoint.y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int size = in.readInt();
        mPathPointFs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the first float read becomes x, matching
            // the write order.
            mPathPointFs.add(new PointF(in.readFloat(), in.readFloat()));
        }
        mPathWidthPoint = new PointF(in.readFloat(), in.readFloat());
    }

    @Override
    public String toString() {
        return "MosaicPath2{" +
                "mPathPointFs=" + mPathPointFs +
                ", mPathWidthPoint=" + mPathWidthPoint +
                '}';
    }
}
