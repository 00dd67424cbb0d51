/*
 * Turns a stored LayoutConfig into a runtime layout: one LayoutShape per SVG element, ordered by
 * weight, plus the size, packed ratio code and flags copied from the config. A ratio is packed
 * into one int, with the width term in bits 12 to 23 and the height term in bits 0 to 11, and
 * sizes are reduced by their gcd before packing. Static helpers count a config's elements and
 * parse a template name from an id. fitToRect builds the matrix that places the layout's bounds
 * inside a target rect, preserving the aspect ratio or stretching, depending on keepRatio.
 */
package com.LorreLio.potobase.utils.newsvg;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.newcollage.view.widget.emperor.StaffLayout;
import com.LorreLio.potobase.utils.GeometryUtils;
import com.caverock.androidsvg.SvgCircle;
import com.caverock.androidsvg.SvgPath;
import com.caverock.androidsvg.SvgRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SvgLayout{

    /**
     * For example, RATIO_16_9 = (16 << 12) + 9 = 65545.
     */
    public static final int RATIO_1_1 = encodeRatio(1, 1);
    public static final int RATIO_2_1 = encodeRatio(2, 1);
    public static final int RATIO_2_3 = encodeRatio(2, 3);
    public static final int RATIO_3_4 = encodeRatio(3, 4);
    public static final int RATIO_4_3 = encodeRatio(4, 3);
    public static final int RATIO_4_5 = encodeRatio(4, 5);
    public static final int RATIO_16_9 = encodeRatio(16, 9);
    public static final int RATIO_9_16 = encodeRatio(9, 16);
    public static final int RATIO_851_315 = encodeRatio(851, 315);

    /**
     * Each term is masked to 12 bits (0 to 4095), so larger values wrap; for example, 4096 encodes
     * as 0.
     */
    private static int encodeRatio(int wr, int hr){
        return ((wr & 0xFFF) << 12) + (hr & 0xFFF);
    }

    /**
     * Undoes encodeRatio: 65545 gives a width of 16 and a height of 9.
     */
    public static int ratioWidth(int rc){
        return (rc & 0xFFF000) >> 12;
    }

    public static int ratioHeight(int rc){
        return rc & 0xFFF;
    }

    /**
     * get total count of all elements.
     * @param layoutConfig
     * @return
     */
    public static int countSvgElements(LayoutConfig layoutConfig){
        // Null config, null svg and null lists all count as 0.
        int count = 0;
        if(layoutConfig == null || layoutConfig.getSvg() == null)
            return count;
        if(layoutConfig.getSvg().getSvgRects() != null)
            count += layoutConfig.getSvg().getSvgRects().size();
        if(layoutConfig.getSvg().getSvgCircles() != null)
            count += layoutConfig.getSvg().getSvgCircles().size();
        if(layoutConfig.getSvg().getSvgPaths() != null)
            count += layoutConfig.getSvg().getSvgPaths().size();
        return count;
    }

    private String id;
    private LayoutConfig config;
    private int ratioCode;

    /**
     * is all elements of this layout are rectangle
     */
    private boolean rectsOnly = false;

    /**
     * Does this layout support space?
     */
    private boolean supportSpace = true;

    private boolean keepRatio = false;
    private float[] size;
    private List<LayoutShape> shapes;
    /**
     * Empty until create sets it to 0,0 by the rounded-up config size. fitToRect maps from it.
     */
    private transient RectF bounds = new RectF();

    private boolean typeTwo = false;

    /**
     * Only created for layouts made only of rects.
     */
    private transient StaffLayout emperor;

    /**
     * Obtain template name from id: the part after the first underscore.
     * @return templateName, or null if id has no underscore
     */
    public String getTemplateName(){
        return parseName(id);
    }

    /**
     * Obtain template name from id: the part after the first underscore.
     * @param id
     * @return templateName, or null if id has no underscore
     */
    public static String parseName(String id){
        // The limit of 2 splits only at the first underscore. For example, "grid_3_a" gives "3_a",
        // and "plain" gives null.
        String[] strings = id.split("_", 2);
        if(strings.length < 2) {
            return null;
        } else if(strings.length == 3){
            return strings[0] + "_" + strings[1];
        } else {
            return strings[1];
        }
    }

    /**
     * return a code to represent ratio of size
     * @param size
     * @return
     */
    public static int sizeToRatio(int[] size){
        // Reduces both sides by their gcd. For example, {1080, 1920} has gcd 120, giving 9:16,
        // equal to RATIO_9_16.
        int divisor = GeometryUtils.gcd(size[0], size[1]);
        return encodeRatio(size[0] / divisor, size[1] / divisor);
    }

    /**
     * see sizeToRatio
     * @param size
     * @return
     */
    public static int floatSizeToRatio(float[] size){
        // This truncates, while create rounds up: {1079.5, 1920} gives 1079:1920 here but
        // 1080:1920 (9:16) in create.
        int[] s = {(int)size[0], (int)size[1]};
        return sizeToRatio(s);
    }

    /**
     * create an layout from LayoutConfig and some addition info.
     * @param layoutConfig
     * @param layoutItems additional info, not used
     * @return
     */
    public static SvgLayout create(@NonNull LayoutConfig layoutConfig, List<Object> layoutItems){
        // Despite @NonNull, null is handled: debug builds throw and release builds return null.
        if(layoutConfig == null){
            if(PotoApplication.isDebugMode()){
                throw new RuntimeException("no config at layoutinfo.newinstance");
            } else {
                return null;
            }
        }
        SvgLayout layout = new SvgLayout();
        layout.config = layoutConfig;
        layout.id = layoutConfig.getId();
        // Sizes are rounded up, so a fractional size gets an integer bounds rect and ratio code.
        int[] isize = {(int)Math.ceil(layoutConfig.getSize()[0]),
                (int)Math.ceil(layoutConfig.getSize()[1])};
        layout.ratioCode = sizeToRatio(isize);
        layout.typeTwo = layoutConfig.getType() == 2;

        layout.supportSpace = layoutConfig.isSupportSpace();
        layout.keepRatio = layoutConfig.isKeepRatio();


        layout.size = layoutConfig.getSize();
        layout.bounds = new RectF(0, 0, isize[0], isize[1]);

        List<LayoutShape> elements = new ArrayList<>();

        List<com.caverock.androidsvg.a> svgElements = new LinkedList<>();
        // Stays true only when no circle or path is present. Empty lists leave it true.
        boolean rectsOnly = true;
        if(layoutConfig.getSvg().getSvgCircles() != null && !layoutConfig.getSvg().getSvgCircles().isEmpty()){
            svgElements.addAll(layoutConfig.getSvg().getSvgCircles());
            rectsOnly = false;
        }

        if(layoutConfig.getSvg().getSvgPaths() != null && !layoutConfig.getSvg().getSvgPaths().isEmpty()){
            svgElements.addAll(layoutConfig.getSvg().getSvgPaths());
            rectsOnly = false;
        }

        if(layoutConfig.getSvg().getSvgRects() != null)
        svgElements.addAll(layoutConfig.getSvg().getSvgRects());

        // Ascending weight. Collections.sort is stable, so equal weights keep the circles, paths,
        // rects insertion order.
        Collections.sort(svgElements, new Comparator<com.caverock.androidsvg.a>() {
            @Override
            public int compare(com.caverock.androidsvg.a o1, com.caverock.androidsvg.a o2) {
                return compareWeights(o1, o2);
            }

            public int compareWeights(com.caverock.androidsvg.a o1, com.caverock.androidsvg.a o2){
                return o1.getWeight() - o2.getWeight();
            }
        });
        // Each shape is named by the id plus its sorted index; for example, "abc" at index 2
        // becomes "abc2". Elements of other types are skipped, but the index still advances. All
        // shapes share layout.size.
        for(int i = 0; i < svgElements.size(); i++){
            com.caverock.androidsvg.a svgElement = svgElements.get(i);
            LayoutShape shape = null;
            if(svgElement instanceof SvgPath) {
                SvgPath rect = (SvgPath) svgElement;
                shape = new PathShape(layoutConfig.getId() + i, rect, layout.size);
            } else if(svgElement instanceof SvgRect){
                SvgRect rect = (SvgRect)svgElement;
                shape = new RectPowerPath(layoutConfig.getId() + i, rect, layout.size);
            } else if(svgElement instanceof SvgCircle){
                SvgCircle rect = (SvgCircle)svgElement;
                shape = new CircleShape(layoutConfig.getId() + i, rect, layout.size);
            }
            if(shape != null) {
                elements.add(shape);
            }
        }
        layout.shapes = elements;
        layout.rectsOnly = rectsOnly;
        // StaffLayout is built only for rects-only layouts. For any other layout, getEmperor
        // returns null.
        if(rectsOnly)
            layout.emperor = new StaffLayout(layout);
        return layout;
    }

    public static SvgLayout createFromConfig(@NonNull LayoutConfig layoutConfig){
        return create(layoutConfig, null);
    }

    public boolean isTypeTwo() {
        return typeTwo;
    }

    public StaffLayout getEmperor() {
        return emperor;
    }

    /**
     * Transform this layout the fit a specific rect
     * @param targetRect
     * @param matrix output, the transform applied
     */
    public void fitToRect(RectF targetRect, @NonNull Matrix matrix){
        // CENTER keeps the aspect ratio and centres the layout; FILL stretches it. For example,
        // 100x100 bounds into 200x100 gives CENTER scale 1 with a 50 x-offset, and FILL scales x
        // by 2 and y by 1.
        matrix.reset();
        matrix.setRectToRect(bounds, targetRect, keepRatio ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
    }

    public String getId() {
        return id;
    }

    public int getRatioCode() {
        return ratioCode;
    }

    public boolean isRectsOnly() {
        return rectsOnly;
    }

    public boolean isCenterFit() {
        return keepRatio;
    }

    public float[] getSize() {
        return size;
    }

    public float getAspectRatio(){
        // Falls back to 1 when the size is missing or either side is not positive.
        if(size == null || size[1] <= 0 || size[0] <= 0) return 1;
        return size[0] / size[1];
    }

    public List<LayoutShape> getShapes() {
        return shapes;
    }

    public int getShapeCount(){
        return shapes == null ? 0 : shapes.size();
    }

    public void prepareShapes(){
        if(shapes == null) return;
        for(LayoutShape shape : shapes){

        }
    }
}
