package cn.beltevo.serialization.entity;

import com.caverock.androidsvg.SimpleSVG;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A collage layout as stored in the layout realm (assets/backup.realm): its id, the size of its
 * canvas and the SVG shapes of its cells. Built from a LayoutConfigProxy by LayoutConfigParser.
 */
public class LayoutConfig extends RealmObject {
    @PrimaryKey
    String id;
    int type;
    float width;
    float height;
    boolean supportSpace;
    boolean keepRatio;
    SimpleSVG svg;

    public LayoutConfig() {
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Width and height of the canvas the shapes are drawn on, as a new array on every call.
     */
    public float[] getSize() {
        return new float[]{width, height};
    }

    public boolean isSupportSpace() {
        return supportSpace;
    }

    public boolean isKeepRatio() {
        return keepRatio;
    }

    public SimpleSVG getSvg() {
        return svg;
    }

    /**
     * How many photos the layout holds: one per shape.
     */
    public int getCount() {
        if (svg == null) return 0;
        return svg.getSvgRects().size() + svg.getSvgCircles().size() + svg.getSvgPaths().size();
    }

    @Override
    public String toString() {
        return "LayoutConfig{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", width=" + width +
                ", height=" + height +
                ", supportSpace=" + supportSpace +
                ", keepRatio=" + keepRatio +
                ", svg=" + svg +
                '}';
    }
}
