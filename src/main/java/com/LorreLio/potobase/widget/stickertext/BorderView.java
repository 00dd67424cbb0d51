/*
 * Draws a dashed blue rectangle just inside the view's bounds. The width is kept as a multiplier
 * of one dp and turned into a pixel stroke; the dash pattern is derived from that stroke.
 * setBorderWidth rebuilds the paint and then asks for a redraw, and onDraw only reads the paint.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.utils.density.DensityUtils;

/**
 * The dashed frame drawn around a focused text sticker. The stroke width is in dp;
 * TextSticker_new scales it against the zoom so the frame keeps its size on screen.
 */
public class BorderView extends View {
    public static final float BASE_BORDER_WIDTH = 1.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth = BASE_BORDER_WIDTH;

    public BorderView(Context context) {
        super(context);
        init();
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#0089ff"));
        applyWidth();
    }

    /**
     * The paint is rebuilt before invalidate, so the redraw that follows already uses the new
     * stroke and dash lengths.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        applyWidth();
        invalidate();
    }

    private void applyWidth() {
        // Stroke and dashes scale together: at 1.5 on a screen where 1 dp is 2 px, the stroke is 3
        // px, with dashes 12 px long and gaps 9 px long.
        float px = DensityUtils.dpToPx(1f) * borderWidth;
        paint.setStrokeWidth(px);
        paint.setPathEffect(new DashPathEffect(new float[]{4 * px, 3 * px}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the rectangle's edge, so the rectangle is inset by half the
        // stroke; otherwise half the line would fall outside the view and be clipped.
        float half = paint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
