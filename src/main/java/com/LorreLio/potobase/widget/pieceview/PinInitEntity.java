/*
 * Supplies preset slot layouts for templates that hold one to nine images. Each static list is
 * filled once, in its own static block, by createEntry from coordinates measured on a 360 by 488
 * model. createEntry turns those coordinates into fractions. getInitEntity picks the list for an
 * image count. The lists handed out are the shared static instances, so changing them or their
 * entries changes the presets for every later caller.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.support.annotation.FloatRange;

import com.LorreLio.potobase.base.PotoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 初始化模版中图片所在数据
 */
public class PinInitEntity implements Serializable {

    public static final List<PinInitEntity> ONE = new ArrayList<>();

    /**
     * These are compile-time constants, so they already hold their values when the static block
     * filling ONE runs, even though ONE is declared first.
     */
    private static final float MODEL_WIDTH = 360.0F;
    private static final float MODEL_HEIGHT = 488.0F;


    static {
        // Static blocks run in text order, so each list's declaration must stay above the block
        // that fills it, or the block would hit a null list.
        ONE.add(createEntry(180, 300, 220, 220, 5f));
    }

    public static final List<PinInitEntity> TWO = new ArrayList<>();

    static {
        TWO.add(createEntry(146, 204, 160, 160, -5f));
        TWO.add(createEntry(200, 390, 148, 148, -3f));
    }


    public static final List<PinInitEntity> THREE = new ArrayList<>();

    static {
        THREE.add(createEntry(173, 210, 148, 148, 5f));
        THREE.add(createEntry(100, 350, 100, 100, -5f));
        THREE.add(createEntry(240, 386, 120, 120, -3f));
    }

    public static final List<PinInitEntity> FOUR = new ArrayList<>();

    static {
        FOUR.add(createEntry(116, 230, 140, 140, -3f));
        FOUR.add(createEntry(260, 232, 100, 100, 5f));
        FOUR.add(createEntry(110, 370, 100, 100, 3f));
        FOUR.add(createEntry(242, 377, 120, 120, -3f));
    }

    public static final List<PinInitEntity> FIVE = new ArrayList<>();

    static {
        FIVE.add(createEntry(106, 230, 120, 120, 5f));
        FIVE.add(createEntry(251, 240, 120, 120, -5f));
        FIVE.add(createEntry(82, 375, 100, 100, 3f));
        FIVE.add(createEntry(188, 353, 88, 88, -5f));
        FIVE.add(createEntry(287, 390, 88, 88, 5f));
    }

    public static final List<PinInitEntity> SIX = new ArrayList<>();

    static {
        SIX.add(createEntry(82, 246, 100, 100, 4f));
        SIX.add(createEntry(190, 224, 88, 88, -3f));
        SIX.add(createEntry(287, 257, 88, 88, 6f));
        SIX.add(createEntry(83, 362, 88, 88, -3f));
        SIX.add(createEntry(185, 355, 88, 88, 4f));
        SIX.add(createEntry(285, 376, 88, 88, -4f));
    }

    public static final List<PinInitEntity> SEVEN = new ArrayList<>();

    static {
        SEVEN.add(createEntry(74, 245, 88, 88, 4f));
        SEVEN.add(createEntry(171, 202, 88, 88, -5f));
        SEVEN.add(createEntry(289, 251, 88, 88, -4f));
        SEVEN.add(createEntry(67, 360, 88, 88, -3f));
        SEVEN.add(createEntry(183, 312, 100, 100, 4f));
        SEVEN.add(createEntry(292, 358, 88, 88, 6f));
        SEVEN.add(createEntry(179, 422, 88, 88, 6f));
    }

    public static final List<PinInitEntity> EIGHT = new ArrayList<>();

    static {
        EIGHT.add(createEntry(79, 212, 88, 88, 4f));
        EIGHT.add(createEntry(179, 182, 88, 88, -3f));
        EIGHT.add(createEntry(280, 205, 72, 72, -6f));
        EIGHT.add(createEntry(64, 298, 88, 88, -3f));
        EIGHT.add(createEntry(183, 302, 88, 88, 6f));
        EIGHT.add(createEntry(289, 312, 88, 88, 2f));
        EIGHT.add(createEntry(111, 418, 88, 88, 4f));
        EIGHT.add(createEntry(239, 414, 88, 88, -5f));
    }

    public static final List<PinInitEntity> NIGHT = new ArrayList<>();

    static {
        NIGHT.add(createEntry(76, 214, 88, 88, 4f));
        NIGHT.add(createEntry(180, 188, 88, 88, -4f));
        NIGHT.add(createEntry(280, 210, 88, 88, -3f));
        NIGHT.add(createEntry(76, 313, 72, 72, -3f));
        NIGHT.add(createEntry(179, 308, 88, 88, 6f));
        NIGHT.add(createEntry(275, 316, 72, 72, 2f));
        NIGHT.add(createEntry(82, 410, 80, 80, -3f));
        NIGHT.add(createEntry(180, 410, 72, 72, 8f));
        NIGHT.add(createEntry(280, 418, 80, 80, -5f));
    }


    /**
     * @param index 取值 1~9
     */
    public static List<PinInitEntity> getInitEntity(int index) {
        // The range check throws only in debug mode; in a release build an index outside 1 to 9
        // falls through to the default branch below.
        if ((index > 9 || index < 1) && PotoApplication.isDebugMode()) throw new RuntimeException("invalid index, must be 1~9");
        List<PinInitEntity> pieceInitEntities = null;
        switch (index) {
            case 1:
                pieceInitEntities = PinInitEntity.ONE;
                break;
            case 2:
                pieceInitEntities = PinInitEntity.TWO;
                break;
            case 3:
                pieceInitEntities = PinInitEntity.THREE;
                break;
            case 4:
                pieceInitEntities = PinInitEntity.FOUR;
                break;
            case 5:
                pieceInitEntities = PinInitEntity.FIVE;
                break;
            case 6:
                pieceInitEntities = PinInitEntity.SIX;
                break;
            case 7:
                pieceInitEntities = PinInitEntity.SEVEN;
                break;
            case 8:
                pieceInitEntities = PinInitEntity.EIGHT;
                break;
            case 9:
                pieceInitEntities = PinInitEntity.NIGHT;
                break;
            default:
                // Unknown counts get a fresh empty list rather than null, so callers can iterate
                // without a null check.
                pieceInitEntities = new ArrayList<>();
        }

        // Except in the default case this is the shared static list, not a copy.
        return pieceInitEntities;
    }


    /**
     * The range is only annotated; neither the constructor nor the setters check it.
     */
    @FloatRange(from = 0, to = 1)
    private float centerX = 0.5f;
    @FloatRange(from = 0, to = 1)
    private float centerY = 0.5f;
    @FloatRange(from = 0, to = 1)
    private float pwidth = 0.5f;
    @FloatRange(from = 0, to = 1)
    private float pheight = 0.5f;
    /**
     * Stored as given; createEntry passes in the negated model angle.
     */
    private float rotate = 0.0f;

    public PinInitEntity(float centerX, float centerY, float pwidth, float pheight, float rotate) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.pwidth = pwidth;
        this.pheight = pheight;
        this.rotate = rotate;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getPwidth() {
        return pwidth;
    }

    public void setPwidth(float pwidth) {
        this.pwidth = pwidth;
    }

    public float getPheight() {
        return pheight;
    }

    public void setPheight(float pheight) {
        this.pheight = pheight;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public static PinInitEntity createEntry(float centerX, float centerY, float width, float height, float rotate) {
        // Subtracts 56 from the model y before dividing by MODEL_HEIGHT, divides x and width by
        // MODEL_WIDTH, and also divides height by MODEL_WIDTH, so equal model width and height
        // give equal pwidth and pheight. Example: (180, 300, 220, 220, 5) gives centerX 180/360 =
        // 0.5, centerY 244/488 = 0.5, pwidth and pheight 220/360 ≈ 0.611, and rotate -5.
        return new PinInitEntity(centerX / MODEL_WIDTH, (centerY - 56) / MODEL_HEIGHT, width / MODEL_WIDTH, height / MODEL_WIDTH, -rotate);
    }

}
