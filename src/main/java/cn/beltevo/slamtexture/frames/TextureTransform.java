/*
 * Maps points between unit space and source pixels for a texture that may be rotated, mirrored
 * horizontally and cropped to a content rectangle. The setters for source size, rotation and
 * content rect each rebuild four matrices. They map source pixels to the unit square; a
 * display-sized box centred on the source to the unit square; a flip, rotate and scale about the
 * source centre; and the content rect to the unit square. transformPoints undoes the last three in
 * reverse order and then applies the first. Static helpers convert between PointF and arrays, fit
 * an aspect ratio into a target and rescale unit coordinates.
 */
package cn.beltevo.slamtexture.frames;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class TextureTransform {

    /**
     * viewRect keeps the edges exactly as given, so left can exceed right. contentRect holds the
     * same edges with left no greater than right.
     */
    private final RectF viewRect = new RectF(0f, 0f, 1f, 1f);
    private final RectF contentRect = new RectF(0f, 0f, 1f, 1f);
    private float sourceWidth;
    private float sourceHeight;
    private float rotation;

    /**
     * Set when the given left edge is greater than the right one; it mirrors x inside
     * rotationMatrix.
     */
    private boolean flipped = false;

    private Matrix contentToViewMatrix = new Matrix();
    private Matrix viewToContentMatrix = new Matrix();
    private Matrix rotationMatrix = new Matrix();
    private Matrix normalizeMatrix = new Matrix();

    Matrix baseMatrix = new Matrix();

    public RectF getViewRect() {
        return viewRect;
    }

    public float getRotation() {
        return rotation;
    }

    public void setSourceSize(float[] sourceSize) {
        // Rebuilds only when width or height actually changes. The array needs at least two
        // entries.
        if (sourceWidth != sourceSize[0] || sourceHeight != sourceSize[1]) {
            this.sourceWidth = sourceSize[0];
            this.sourceHeight = sourceSize[1];

            updateMatrices();
        }
    }

    public void setRotation(float rotation) {
        // Degrees. The matrices are always rebuilt.
        this.rotation = rotation;
        updateMatrices();
    }

    private boolean isRotatedOdd() {
        // Odd when floor((rotation + 405) / 90) is odd. Example: 0 gives 4.5 → 4, not odd; 90
        // gives 5.5 → 5, odd; 45 gives 5, odd; 44 gives 4, not odd. So the quarter-turn case
        // covers angles from 45 up to 135, and so on. The +405 offset keeps the argument
        // non-negative for rotations down to -405.
        return ((int) Math.floor((rotation + 405) / 90)) % 2 == 1;
    }

    public float getDisplayWidth() {
        // A quarter-turn rotation swaps width and height.
        return isRotatedOdd() ? sourceHeight : sourceWidth;
    }

    public float getDisplayHeight() {
        return isRotatedOdd() ? sourceWidth : sourceHeight;
    }

    public float getSourceWidth() {
        return sourceWidth;
    }

    public float getSourceHeight() {
        return sourceHeight;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setContentRect(float[] contentRect) {
        // The array is {left, top, right, bottom} in unit coordinates. top greater than bottom
        // throws, while left greater than right is accepted and marks the content as flipped. null
        // resets both rects to the unit square.
        if (contentRect != null && contentRect[1] > contentRect[3]) {
            throw new RuntimeException("error xyhelper");
        }
        if (contentRect == null) {
            this.contentRect.left = 0f;
            this.contentRect.right = 1f;
            this.contentRect.top = 0f;
            this.contentRect.bottom = 1f;

            this.viewRect.left = 0;
            this.viewRect.right = 1;
            this.viewRect.top = 0;
            this.viewRect.bottom = 1;
        } else {
            this.viewRect.left = contentRect[0];
            this.viewRect.right = contentRect[2];
            this.viewRect.top = contentRect[1];
            this.viewRect.bottom = contentRect[3];

            if (contentRect[0] > contentRect[2]) {
                flipped = true;

                this.contentRect.left = contentRect[2];
                this.contentRect.right = contentRect[0];
            } else {
                flipped = false;

                this.contentRect.left = contentRect[0];
                this.contentRect.right = contentRect[2];
            }

            this.contentRect.top = contentRect[1];
            this.contentRect.bottom = contentRect[3];
        }

        updateMatrices();
    }

    public float getAspectRatio() {
        // Aspect ratio of the crop in unit space times the display aspect ratio. Example: a
        // 1920x1080 source with no rotation and a crop 0.5 wide and 1 tall gives 0.5 × 1.777… ≈
        // 0.889.
        return (contentRect == null)
                ? getScale()
                : ((Math.abs(contentRect.width()) / Math.abs(contentRect.height())) * getScale());
    }

    public float getScale() {
        // Only sourceHeight is checked, though after a quarter turn the divisor is sourceWidth.
        // Example: 1920x1080 at 90° gives 1080 / 1920 = 0.5625.
        return (sourceHeight != 0) ? getDisplayWidth() / getDisplayHeight() : 0;
    }

    private void updateMatrices() {
        RectF sourceRect = new RectF(0f, 0f, sourceWidth, sourceHeight);
        RectF unitRect = new RectF(0f, 0f, 1f, 1f);

        contentToViewMatrix.reset();
        // Example: for 1920x1080, the pixel (960, 540) maps to (0.5, 0.5).
        contentToViewMatrix.setRectToRect(sourceRect, unitRect, Matrix.ScaleToFit.FILL);

        viewToContentMatrix.reset();
        // Display-sized box centred on the source centre. At 90° on 1920x1080 it is 1080 wide and
        // 1920 tall, with left = 960 − 540 = 420 and top = 540 − 960 = −420.
        viewToContentMatrix.setRectToRect(new RectF(
                        sourceWidth / 2f - getDisplayWidth() / 2f,
                        sourceHeight / 2f - getDisplayHeight() / 2f,
                        sourceWidth / 2f + getDisplayWidth() / 2f,
                        sourceHeight / 2f + getDisplayHeight() / 2f),
                unitRect, Matrix.ScaleToFit.FILL);

        rotationMatrix.reset();
        // Turning the source rect by −rotation and taking its bounding box gives sRot, the larger
        // of the two size ratios to the display box. With 0° or 90° the bounds match the display
        // size exactly, so sRot is 1.
        rotationMatrix.setRotate(-rotation, sourceWidth / 2f, sourceHeight / 2f);
        RectF rRect = new RectF();
        rotationMatrix.mapRect(rRect, sourceRect);
        float sRot = Math.max(rRect.width() / getDisplayWidth(), rRect.height() / getDisplayHeight());

        // The matrix is reused for the final transform. The post-operations apply after the
        // existing ones, so the order is flip, then rotate, then scale by sRot, all about the
        // source centre.
        rotationMatrix.reset();

        rotationMatrix.setScale(flipped ? -1 : 1, 1f, sourceWidth / 2f, sourceHeight / 2f);
        rotationMatrix.postRotate(rotation, sourceWidth / 2f, sourceHeight / 2f);
        rotationMatrix.postScale(sRot, sRot, sourceWidth / 2f, sourceHeight / 2f);

        normalizeMatrix.reset();
        if (contentRect != null) {
            if (contentRect.left > contentRect.right) {
                throw new RuntimeException("error xyhelper");
            }
            if (contentRect.top > contentRect.bottom) {
                throw new RuntimeException("error xyhelper");
            }
            // Maps the crop to the unit square. Example: a crop from 0.25 to 0.75 in x sends 0.25
            // to 0 and 0.75 to 1.
            normalizeMatrix.setRectToRect(contentRect, unitRect, Matrix.ScaleToFit.FILL);
        }
    }

    public static float[] toFloatArray(PointF p) {
        return new float[]{p.x, p.y};
    }

    public static PointF toPointF(float[] values) {
        PointF p = new PointF();
        p.x = values[0];
        p.y = values[1];
        return p;
    }

    /**
     * Returns {left, top, right, bottom} of the largest box with the given aspect ratio, centred
     * in the target. Example: ratio 1.0 in a 200x100 target: 200 > 100, so fillWidth is 100 and
     * left is 50, giving {50, 0, 150, 100}.
     */
    public static float[] computeFitRect(float sourceAspectRatio, float targetWidth, float targetHeight) {
        boolean fillVertically = targetWidth > targetHeight * sourceAspectRatio;

        if (fillVertically) {
            float fillWidth = targetHeight * sourceAspectRatio;

            float fillLeft = (targetWidth - fillWidth) / 2.0f;
            float fillRight = fillLeft + fillWidth;

            return new float[]{
                    fillLeft,
                    0.f,
                    fillRight,
                    targetHeight
            };
        } else {
            float fillHeight = targetWidth / sourceAspectRatio;

            float fillTop = (targetHeight - fillHeight) / 2.0f;
            float fillBottom = fillTop + fillHeight;

            return new float[]{
                    0.f,
                    fillTop,
                    targetWidth,
                    fillBottom
            };
        }
    }

    /**
     * Maps unit coordinates to −1..1 by x → 2x − 1, so 0.25 becomes −0.5. The input is cloned, so
     * the caller's array is not changed.
     */
    public static float[] normalizeCoords(float[] in) {
        in = in.clone();
        Matrix m = new Matrix();
        m.postScale(2, 2, 0.5f, 0.5f);
        m.postTranslate(-0.5f, -0.5f);
        m.mapPoints(in);
        return in;
    }

    /**
     * Input is flat x, y pairs and is cloned first. Starting in content-rect unit space, points go
     * back through the crop, the centred display box and the flip/rotate/scale into source pixels,
     * then are mapped to the source unit square.
     */
    public float[] transformPoints(float[] in) {
        in = in.clone();

        Matrix m = new Matrix();

        // Cases fall through: each step also applies all following steps.
        switch (0) {
            case 0: {
                normalizeMatrix.invert(m);
                m.mapPoints(in);
            }
            case 1: {
                viewToContentMatrix.invert(m);
                m.mapPoints(in);
            }
            case 2: {
                rotationMatrix.invert(m);
                m.mapPoints(in);
            }
            case 3: {
                contentToViewMatrix.mapPoints(in);
            }
            default: {
                // No transformation.
            }
        }

        return in;
    }
}
