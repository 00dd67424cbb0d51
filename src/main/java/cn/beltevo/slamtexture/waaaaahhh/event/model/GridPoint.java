/*
 * Extends the tracked point with its column and row index in a mesh and the list of cells that use
 * it as a corner, so a moved vertex can find each cell to rebuild.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class GridPoint extends BasePoint {

    private List<MiArrayPair> pairs = new ArrayList<>();

    private int gridX;
    private int gridY;

    public GridPoint(int gridX, int gridY, PointF point) {
        super(point);
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public List<MiArrayPair> getPairs() {
        return pairs;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }
}
