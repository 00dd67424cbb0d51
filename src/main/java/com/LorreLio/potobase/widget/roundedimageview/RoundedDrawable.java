/*
 * Paints the whole bounds with a rounded rectangle whose paint samples the bitmap through a
 * clamped BitmapShader. Each draw recomputes the shader matrix from the current bounds, so a size
 * change needs no extra call. Alpha and colour filter act on that same paint.
 */
package com.LorreLio.potobase.widget.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn stretched over the drawable's bounds with its corners rounded to a radius in
 * pixels.
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float cornerRadius;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Maps the bitmap onto the bounds, e.g. a 200×100 bitmap in bounds (10, 10, 110, 60) is
        // scaled by 0.5 × 0.5 and then moved to (10, 10).
        shaderMatrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        shaderMatrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(shaderMatrix);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The cut-off corners stay transparent, so the drawable is never opaque whatever the
        // bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}
