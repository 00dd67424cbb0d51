package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background of a collage: a diagonal two-colour gradient, optionally with a repeating texture
 * over it, or a blurred picture stretched over the whole view. It is drawn the way the exporter
 * draws it, and its shader is shared with the cells, whose gaps are stroked with it.
 */
public class QueenView extends View {

    private static final int MODE_GRADIENT = 0;
    private static final int MODE_TEXTURE = 1;
    private static final int MODE_BLUR = 2;

    private int mode = MODE_GRADIENT;
    private int startColor = 0xFFFFFFFF;
    private int endColor = 0xFFFFFFFF;
    private Bitmap texture;
    private Bitmap blur;
    private Shader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QueenView(Context context) {
        super(context);
    }

    public QueenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGradientBackground(int startColor, int endColor) {
        this.mode = MODE_GRADIENT;
        this.startColor = startColor;
        this.endColor = endColor;
        this.texture = null;
        refresh();
    }

    /**
     * The gradient alone, as used when a texture could not be loaded.
     */
    public void setPlainBackground(int startColor, int endColor) {
        setGradientBackground(startColor, endColor);
    }

    public void setTextureBackground(Bitmap texture, int startColor, int endColor) {
        this.mode = MODE_TEXTURE;
        this.startColor = startColor;
        this.endColor = endColor;
        this.texture = texture;
        refresh();
    }

    /**
     * A null picture keeps the current background.
     */
    public void setBlur(Bitmap blur) {
        if (blur == null) {
            return;
        }
        this.mode = MODE_BLUR;
        this.blur = blur;
        refresh();
    }

    public Shader getShader() {
        return shader;
    }

    /**
     * Rebuilds the shader for the current size and redraws.
     */
    public void refresh() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            shader = null;
            invalidate();
            return;
        }
        LinearGradient gradient = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.CLAMP);
        if (mode == MODE_BLUR && blur != null && !blur.isRecycled()) {
            BitmapShader blurShader = new BitmapShader(blur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, blur.getWidth(), blur.getHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
            blurShader.setLocalMatrix(matrix);
            shader = blurShader;
        } else if (mode == MODE_TEXTURE && texture != null && !texture.isRecycled()) {
            BitmapShader textureShader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Same texture density as the saved picture, which scales by its long side / 1500.
            float scale = Math.max(width, height) / 1500f;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            textureShader.setLocalMatrix(matrix);
            shader = new ComposeShader(gradient, textureShader, PorterDuff.Mode.SRC_OVER);
        } else {
            shader = gradient;
        }
        paint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shader != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
