/*
 * Ties one staff entity to the rects whose sides lie on it, and limits how far the staff may move
 * so that each linked rect keeps a minimum size across it.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import com.LorreLio.potobase.utils.newsvg.RectPowerPath;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class StaffRelation {
    private static int instanceCount = 0;
    private final Set<RectPowerPath> linked = new HashSet<>(); // 绑定的 Rect
    private StaffEntity entity;

    public StaffRelation(StaffEntity entity) {
        this.entity = entity;
    }

    public StaffEntity getEntity() {
        return entity;
    }

    public Set<RectPowerPath> getLinked() {
        return linked;
    }

    public StaffRelation addLinked(RectPowerPath rect) {
        linked.add(rect);
        return this;
    }

    /**
     * Clamps a requested move against the parallel sides of each linked rect: a smaller origin
     * acts as a floor and a larger one as a ceiling, each kept gapPer away. For example, current
     * 0.40, offset +0.30 and perReference 0.5 give a gap of 0.05, and a side at 0.60 lowers 0.70
     * to 0.55, returning 0.15. Clamps apply in set order, so with conflicting limits the last one
     * wins.
     */
    public double computeOffset(double targetPerOffset, float perReference) {
        double gapPer = 0.1 * perReference;
        double optimizePer = entity.getCurrentPer() + targetPerOffset;
        Iterator<RectPowerPath> iterator = linked.iterator();
        while (iterator.hasNext()) {
            for (StaffEntity staff : iterator.next().getEntities()) {
                if (staff == entity || staff.getOrientation() != entity.getOrientation()) {
                    continue;
                }
                if (staff.getOriginPer() < entity.getOriginPer()) {
                    if (optimizePer - staff.getCurrentPer() < gapPer) {
                        optimizePer = staff.getCurrentPer() + gapPer;
                    }
                } else {
                    if (staff.getCurrentPer() - optimizePer < gapPer) {
                        optimizePer = staff.getCurrentPer() - gapPer;
                    }
                }
            }
        }
        return optimizePer - entity.getCurrentPer();
    }

    @Override
    public String toString() {
        return "\nStaffRelationShip{" +
                "\nmEntity=" + entity +
                ",\n mLinked=" + linked + '}';
    }
}
