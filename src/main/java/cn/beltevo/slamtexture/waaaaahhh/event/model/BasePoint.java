/*
 * Pairs a live position, held as the caller's own PointF, with a copy of its starting coordinates
 * taken at construction, so later moves leave the snapshot unchanged.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;

public class BasePoint {
    //最新位置
    private PointF point;
    //原始位置快照
    private PointF snapshot;

    public BasePoint(PointF point) {
        this.point = point;
        this.snapshot = new PointF(point.x, point.y);
    }

    public PointF getPoint() {
        return point;
    }

    public PointF getSnapshot() {
        return snapshot;
    }
}
