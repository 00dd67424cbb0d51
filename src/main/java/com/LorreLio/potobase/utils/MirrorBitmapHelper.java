/*
 * Builds a mirrored copy of a bitmap. One half, picked by the mirror type, is drawn through the
 * given matrix. The same half is then drawn again under a flip about the bitmap's centre line, so
 * it fills the other side. Both passes draw into a new ARGB_8888 bitmap the size of the source.
 * drawMirrorFlipped calls drawMirrorHalf inside its own save and restore, so the flip and the clip
 * stay scoped to that pass.
 */
package com.LorreLio.potobase.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

public class MirrorBitmapHelper {

    public static MirrorBitmapHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static MirrorBitmapHelper INSTANCE = new MirrorBitmapHelper();

    }

    /**
     * 镜像bitmap
     */
    public Bitmap mirrorBitmap(Bitmap src, MirrorImageView.MirrorType type, Matrix matrix) {
        // matrix must be non-null, since only src and type are checked.
        if (src == null || type == null) return null;


        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = null;
        float[] values = new float[9];
        matrix.getValues(values);

        Matrix matrix1 = new Matrix(matrix);
        // Removes the translation, then adds it back scaled by the bitmap size, so the translate
        // values act as fractions: with width 400 and a translate x of 0.25, the image shifts by
        // 100 pixels.
        matrix1.postTranslate(-values[Matrix.MTRANS_X],  -values[Matrix.MTRANS_Y]);
        matrix1.postTranslate(width*values[Matrix.MTRANS_X], height* values[Matrix.MTRANS_Y]);



        // The result always has the source's size, whatever the matrix does.
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        drawMirrorHalf(src, canvas, type, matrix1);
        drawMirrorFlipped(src, canvas, type, matrix1);

        return result;
    }

    /**
     * The clip keeps only the half named by type, using integer halves that both include the
     * middle column or row of an odd size. For example, a width of 501 keeps 0 to 251 for LEFT.
     */
    private void drawMirrorHalf(Bitmap mBitmap, Canvas canvas, MirrorImageView.MirrorType type, Matrix matrix1) {

        canvas.save();
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        switch (type) {
            case LEFT:
                canvas.clipRect(0, 0, (width + 1) / 2, height);
                break;
            case TOP:
                canvas.clipRect(0, 0, width, (height + 1) / 2);
                break;
            case RIGHT:
                canvas.clipRect(width / 2, 0, width, height);
                break;
            case BOTTOM:
                canvas.clipRect(0, height / 2, width, height);
                break;
        }

        // Both passes use the same matrix, so the image sits in the same place before each clip.
        canvas.drawBitmap(mBitmap, matrix1, null);
        canvas.restore();
    }

    private void drawMirrorFlipped(Bitmap mBitmap, Canvas canvas, MirrorImageView.MirrorType type, Matrix matrix1) {

        canvas.save();
        switch (type) {
            case LEFT:
            case RIGHT:
                // Flipping about the centre line moves the clipped half to the opposite side; for
                // LEFT with width 400, x 100 lands at 300.
                canvas.scale(-1, 1, mBitmap.getWidth() / 2f, 0);
                break;
            case TOP:
            case BOTTOM:
                canvas.scale(1, -1, 0, mBitmap.getHeight() / 2f);
                break;
        }

        // The clip is set after the scale, so it is in flipped coordinates, and the restore below
        // undoes both.
        drawMirrorHalf(mBitmap, canvas, type, matrix1);
        canvas.restore();

    }
}
