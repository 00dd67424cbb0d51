package com.LorreLio.potobase.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.LorreLio.potobase.utils.StackBlur;

/**
 * Blurs for saved images, done in plain Java by {@link StackBlur} so that they give the same
 * result on every device.
 */
public class BlurUtils {
    /**
     * Focus shapes, as the focus panel numbers them.
     */
    private static final int SHAPE_CIRCLE = 1;
    private static final int SHAPE_LINE = 2;

    /**
     * A blurred copy of source; the radius is rounded to whole pixels. Source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        return StackBlur.stackBlur(source, Math.round(radius));
    }

    /**
     * Keeps the focus sharp and blurs the rest, with a soft edge between. points holds x, y pairs
     * as fractions of the width and height. A circle (shape 1) is sharp within size times the
     * shorter side of the first point; a line (shape 2) is sharp within that distance of the line
     * through the first two points, or of the level line through the first point when there is
     * only one. Any other shape, or no point, leaves the image as it is.
     */
    public static Bitmap applyFocus(Context context, Bitmap source, float[] points, float size, int shape) {
        if (points == null || points.length < 2 || (shape != SHAPE_CIRCLE && shape != SHAPE_LINE)) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        float reach = size * Math.min(w, h);
        float x1 = points[0] * w;
        float y1 = points[1] * h;

        // The sharp image is drawn over the blurred one through a mask that is opaque in focus
        // and fades to clear over one more reach.
        Bitmap sharp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas sharpCanvas = new Canvas(sharp);
        sharpCanvas.drawBitmap(source, 0, 0, null);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        int[] colors = {0xff000000, 0xff000000, 0x00000000};
        if (shape == SHAPE_CIRCLE) {
            float outer = Math.max(1f, reach * 2);
            mask.setShader(new RadialGradient(x1, y1, outer, colors, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        } else {
            float dx = 1f;
            float dy = 0f;
            if (points.length >= 4) {
                float lx = points[2] * w - x1;
                float ly = points[3] * h - y1;
                float len = (float) Math.hypot(lx, ly);
                if (len > 0) {
                    dx = lx / len;
                    dy = ly / len;
                }
            }
            // The gradient runs across the line, from one side of the band to the other.
            float nx = -dy * reach * 2;
            float ny = dx * reach * 2;
            mask.setShader(new LinearGradient(x1 - nx, y1 - ny, x1 + nx, y1 + ny,
                    new int[]{0x00000000, 0xff000000, 0xff000000, 0xff000000, 0x00000000},
                    new float[]{0f, 0.25f, 0.5f, 0.75f, 1f}, Shader.TileMode.CLAMP));
        }
        sharpCanvas.drawRect(0, 0, w, h, mask);

        Bitmap result = blur(context, source, Math.max(1f, Math.min(w, h) / 100f));
        new Canvas(result).drawBitmap(sharp, 0, 0, null);
        sharp.recycle();
        return result;
    }

    /**
     * As above, with the points' x and y in two arrays; pairs are taken up to the shorter one.
     */
    public static Bitmap applyFocus(Context context, Bitmap source, float[] pointsX, float[] pointsY, float size, int shape) {
        if (pointsX == null || pointsY == null) {
            return source;
        }
        int count = Math.min(pointsX.length, pointsY.length);
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i * 2] = pointsX[i];
            points[i * 2 + 1] = pointsY[i];
        }
        return applyFocus(context, source, points, size, shape);
    }
}
