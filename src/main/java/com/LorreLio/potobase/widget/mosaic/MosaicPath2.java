package com.LorreLio.potobase.widget.mosaic;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 组成马赛克或模糊或橡皮擦的path
 */


@SuppressWarnings("ALL")
public class MosaicPath2 implements Serializable {


    private ArrayList<PointF> mPathPointFs;//组成路径的点的集合
    /**
     * The brush width is stored as a point in the same ratio coordinates as the path, so it scales
     * with the content frame instead of being fixed in pixels.
     */
    private PointF mPathWidthPoint;//与起点在x方向上相距一个笔刷宽度的点

    /**
     * Null path or width point throws. Both are kept by reference.
     */
    public MosaicPath2(@NonNull ArrayList<PointF> path, @NonNull PointF pathWidth) {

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

    @Override
    public String toString() {
        return "MosaicPath2{" +
                "mPathPointFs=" + mPathPointFs +
                ", mPathWidthPoint=" + mPathWidthPoint +
                '}';
    }
}
