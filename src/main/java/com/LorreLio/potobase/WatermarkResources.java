package com.LorreLio.potobase;

/**
 * The poster watermarks the user can pick: for each, the image drawn on the poster, its shadow
 * and the picture shown in the picker. Lists run in the same order; index 0 of the picker (no
 * watermark) is not in them.
 */
public class WatermarkResources {

    private static final int[] WATERMARKS = {R.drawable.edit_watermark};
    private static final int[] SHADOWS = {R.drawable.edit_watermark};
    private static final int[] TEMPLATES = {R.drawable.edit_watermark};

    public static int[] getWatermarkResIds() {
        return WATERMARKS;
    }

    public static int[] getShadowResIds() {
        return SHADOWS;
    }

    public static int[] getTemplateResIds() {
        return TEMPLATES;
    }
}
