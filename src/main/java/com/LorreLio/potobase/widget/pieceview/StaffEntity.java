/*
 * Describes one straight divider as an orientation, PORTRAIT or LANDSCAPE, plus positions given as
 * fractions. originPer is the starting position and currentPer the present one; both constructors
 * set currentPer equal to originPer. The span fields bound a stretch along the divider. The four
 * shared constants sit at 0 and 1 in each orientation, and because they are mutable through the
 * setters, changing one changes it for every user.
 */
package com.LorreLio.potobase.widget.pieceview;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StaffEntity implements Serializable {
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    public static final StaffEntity LEFT = new StaffEntity(StaffEntity.PORTRAIT, 0d);
    public static final StaffEntity RIGHT = new StaffEntity(StaffEntity.PORTRAIT, 1d);
    public static final StaffEntity TOP = new StaffEntity(StaffEntity.LANDSCAPE, 0d);
    public static final StaffEntity BOTTOM = new StaffEntity(StaffEntity.LANDSCAPE, 1d);


    @Expose
    int orientation;
    double spanStartPer = 0;
    double spanEndPer = 0;
    @Expose
    double currentPer;
    double originPer;

    /**
     * The no-argument form leaves orientation at 0, which equals PORTRAIT, and every position at
     * 0.
     */
    public StaffEntity() {
    }

    public StaffEntity(int orientation, double originPer) {
        this.orientation = orientation;
        this.originPer = originPer;
        // The current position starts at the origin, so a fresh divider reports no movement until
        // setCurrentPer is called.
        this.currentPer = originPer;
    }

    public StaffEntity(int orientation, double originPer, double spanStartPer, double spanEndPer) {
        // Delegates first so that orientation, originPer and currentPer get the same setup as the
        // two-argument form.
        this(orientation, originPer);
        this.spanStartPer = spanStartPer;
        this.spanEndPer = spanEndPer;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public double getCurrentPer() {
        return currentPer;
    }

    public void setCurrentPer(double currentPer) {
        this.currentPer = currentPer;
    }

    public double getSpanStartPer() {
        return spanStartPer;
    }

    public void setSpanStartPer(double spanStartPer) {
        this.spanStartPer = spanStartPer;
    }

    public double getSpanEndPer() {
        return spanEndPer;
    }

    public void setSpanEndPer(double spanEndPer) {
        this.spanEndPer = spanEndPer;
    }

    public double getOriginPer() {
        return originPer;
    }

    public void setOriginPer(double originPer) {
        this.originPer = originPer;
    }


    @Override
    public String toString() {
        return "StaffEntity{\n" +
                "orientation=" + orientation + "\n" +
                ", spanStartPer=" + spanStartPer + "\n" +
                ", spanEndPer=" + spanEndPer + "\n" +
                ", originPer=" + originPer + "\n" +
                ", currentPer=" + currentPer +
                '}' + "\n";
    }


}
