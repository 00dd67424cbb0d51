/*
 * Turns the rectangles of an SVG layout into shared edge lines, or staffs, with positions given as
 * fractions of the layout size. Each StaffRelation holds a StaffEntity and the rects whose sides
 * lie on it. Four fixed relations stand for the outer edges. Every other side either widens a
 * staff already built or starts a new one. The constructor binds all rects twice, then empties the
 * merge list, so later obtainStaff calls match only the outer edges and staffs they create
 * themselves.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.newsvg.LayoutShape;
import com.LorreLio.potobase.utils.newsvg.RectPowerPath;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;
import com.caverock.androidsvg.SvgRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffLayout {
    /**
     * Fixed outer staffs: obtainStaff returns one of these whenever a side lies within tolerance
     * of its origin, and isEdgeStaff tests for them by identity.
     */
    public final StaffRelation left = new StaffRelation(StaffEntity.LEFT);
    public final StaffRelation right = new StaffRelation(StaffEntity.RIGHT);
    public final StaffRelation top = new StaffRelation(StaffEntity.TOP);
    public final StaffRelation bottom = new StaffRelation(StaffEntity.BOTTOM);

    /**
     * Lookup for getStaff; a staff fused into another keeps its key but maps to null.
     */
    private Map<StaffEntity, StaffRelation> staffByEntity = new HashMap<>();
    private final List<StaffRelation> staffList = new ArrayList<>();

    private SvgLayout svg;

    public StaffLayout(SvgLayout svg) {
        this.svg = svg;
        staffByEntity.put(StaffEntity.LEFT, left);
        staffByEntity.put(StaffEntity.RIGHT, right);
        staffByEntity.put(StaffEntity.TOP, top);
        staffByEntity.put(StaffEntity.BOTTOM, bottom);

        // The first pass links sides with merging on, so staffs whose spans grew to overlap are
        // fused. The second pass repeats the same sides with merging off, which re-links each rect
        // to the surviving staffs and rewrites its entity array.
        for (LayoutShape shape : this.svg.getShapes()) {
            if (shape instanceof RectPowerPath) {
                bindRect(true, ((RectPowerPath) shape));
            }
        }

        for (LayoutShape shape : this.svg.getShapes()) {
            if (shape instanceof RectPowerPath) {
                bindRect(false, ((RectPowerPath) shape));
            }
        }

        staffList.clear();
    }

    /**
     * Tolerance of 0.005 in normalized units: 0.300 and 0.304 count as equal, while 0.300 and
     * 0.306 do not.
     */
    private static boolean approxEquals(double a, double b) {
        return Math.abs(a - b) <= 0.005f;
    }

    private static boolean isGreater(double a, double b) {
        return a - b > 0.005f;
    }

    /**
     * Divides by size[0], so 150 in a layout of size 600 gives 0.25; a zero size yields infinity
     * or NaN.
     */
    public float normalizeX(float x) {
        return x / svg.getSize()[0];
    }

    public float normalizeY(float y) {
        return y / svg.getSize()[1];
    }

    /**
     * Stores the four side entities on the rect in the order left, top, right, bottom. Each side
     * is passed as its position plus the span it covers on the other axis. A null rect throws in
     * debug builds and is otherwise ignored.
     */
    public void bindRect(boolean merge, RectPowerPath rectPowerPath) {
        if (rectPowerPath == null) {
            if (PotoApplication.isDebugMode()) {
                throw new RuntimeException("666666");
            }
            return;
        }
        SvgRect rect = rectPowerPath.getSvgElement();
        float l = normalizeX(rect.getLeft());
        float t = normalizeY(rect.getTop());
        float r = normalizeX(rect.getRight());
        float b = normalizeY(rect.getBottom());
        rectPowerPath.setEntities(new StaffEntity[]{
                obtainStaff(merge, 0, l, t, b)
                        .addLinked(rectPowerPath).getEntity(),
                obtainStaff(merge, 1, t, l, r)
                        .addLinked(rectPowerPath).getEntity(),
                obtainStaff(merge, 0, r, t, b)
                        .addLinked(rectPowerPath).getEntity(),
                obtainStaff(merge, 1, b, l, r)
                        .addLinked(rectPowerPath).getEntity()
        });
    }

    public StaffRelation getStaff(StaffEntity staff) {
        return staffByEntity.get(staff);
    }

    // orientation 0: staff at an x position (left/right), 1: staff at a y position (top/bottom)
    public StaffRelation obtainStaff(boolean merge, int orientation, float originPer, float spanStart, float spanEnd) {
        if (orientation == 0) {
            if (approxEquals(originPer, left.getEntity().getOriginPer())) {
                return left;
            }
            if (approxEquals(originPer, right.getEntity().getOriginPer())) {
                return right;
            }
        } else {
            if (approxEquals(originPer, top.getEntity().getOriginPer())) {
                return top;
            }
            if (approxEquals(originPer, bottom.getEntity().getOriginPer())) {
                return bottom;
            }
        }
        // The new entity is kept only when nothing can merge. Every mergeable staff has its span
        // widened, even one that is not returned. For example, a staff spanning 0.2–0.5 meeting a
        // side spanning 0.4–0.8 ends up spanning 0.2–0.8.
        StaffEntity staff = new StaffEntity(orientation, originPer, spanStart, spanEnd);
        List<StaffRelation> candidates = new ArrayList<>();
        for (StaffRelation candidate : staffList) {
            StaffEntity entity = candidate.getEntity();
            if (canMerge(entity, staff)) {
                entity.setSpanStartPer(Math.min(entity.getSpanStartPer(), spanStart));
                entity.setSpanEndPer(Math.max(entity.getSpanEndPer(), spanEnd));
                candidates.add(candidate);
            }
        }
        StaffRelation rs;
        // The first candidate is returned. With merge set, each later candidate that still merges
        // with it hands over its linked rects and span, then leaves the list and the lookup.
        if (candidates.size() > 0) {
            rs = candidates.get(0);
            if (merge && candidates.size() > 1) {
                for (int i = 1; i < candidates.size(); i++) {
                    StaffRelation candidate = candidates.get(i);
                    if (canMerge(candidate.getEntity(), rs.getEntity())) {
                        rs.getLinked().addAll(candidate.getLinked());
                        rs.getEntity().setSpanStartPer(Math.min(candidate.getEntity().getSpanStartPer(), rs.getEntity().getSpanStartPer()));
                        rs.getEntity().setSpanEndPer(Math.max(candidate.getEntity().getSpanEndPer(), rs.getEntity().getSpanEndPer()));
                        staffList.remove(candidate);
                        staffByEntity.put(candidate.getEntity(), null);
                    }
                }
            }
        } else {
            rs = new StaffRelation(staff);
            staffByEntity.put(staff, rs);
            staffList.add(rs);
        }
        return rs;
    }

    public boolean isEdgeStaff(StaffRelation relation) {
        return relation == left || relation == right || relation == top || relation == bottom;
    }

    /**
     * Staffs merge when they share orientation and current position and their spans overlap or
     * touch within tolerance. Spans that meet end to start, such as 0.0–0.5 and 0.5–1.0, also need
     * equal origins, while 0.0–0.5 and 0.6–1.0 never merge.
     */
    private static boolean canMerge(StaffEntity a, StaffEntity b) {
        return a.getOrientation() == b.getOrientation()
                && !isGreater(a.getSpanStartPer(), b.getSpanEndPer())
                && !isGreater(b.getSpanStartPer(), a.getSpanEndPer())
                && ((!approxEquals(a.getSpanStartPer(), b.getSpanEndPer())
                && !approxEquals(a.getSpanEndPer(), b.getSpanStartPer()))
                || approxEquals(a.getOriginPer(), b.getOriginPer()))
                && approxEquals(a.getCurrentPer(), b.getCurrentPer());
    }
}
