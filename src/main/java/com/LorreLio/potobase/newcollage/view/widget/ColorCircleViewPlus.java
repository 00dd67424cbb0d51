/*
 * Draws a round colour swatch inside the view's padding: a filled circle in a solid colour or a
 * diagonal two-colour gradient, with a ring around it. When selected, the ring is a thick border
 * in the selection colour with a thin white ring inside; otherwise it is a single thin white ring.
 * Setters store the colours and rebuild the gradient, and onSizeChanged recomputes the radius and
 * gradient because both depend on the content size. Paints are created lazily and shared across
 * draws.
 */
package com.LorreLio.potobase.newcollage.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;

public class ColorCircleViewPlus extends View {
    private Paint boardPaint;
    private Paint fillPaint;
    private Paint tempPaint;
    private Paint edgePaint;
    private int startColor, endColor;
    private float viewWidth, viewHeight;
    private float radius;
    private LinearGradient gradient;

    /**
     * Gap in pixels between the content edge and the filled circle and the unselected ring.
     */
    private final int inset = 4;

    /**
     * Makes drawFill add a grey outline so a white swatch stays visible on a light background.
     */
    private boolean isWhite = false;

    public ColorCircleViewPlus(Context context) {
        super(context);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Paint getPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
        }
        return fillPaint;
    }

    private Paint getBoardPaint() {

        if (boardPaint == null) {
            boardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setStrokeWidth(DensityUtils.dpToPx(3.0F));
            boardPaint.setColor(ResourceUtils.getAppResources().getColor(R.color.maincollage_text_selected));
        }
        return boardPaint;
    }

    private Paint getTempPaint() {
        if (tempPaint == null) {
            tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setColor(ResourceUtils.getColor2(R.color.poto_text_selected_blue));
        }
        return tempPaint;
    }

    private Paint getEdgePaint() {
        if (edgePaint == null) {
            edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint.setStyle(Paint.Style.STROKE);

            edgePaint.setStrokeWidth(1);
            edgePaint.setColor(0xFFAEAEAE);
        }
        return edgePaint;
    }

    public void setColor(int color) {
        // A single colour is stored as equal start and end colours, which makes updateGradient
        // drop any gradient.
        startColor = endColor = color;
        // -1 代表白色
        if (color == -1) {
            isWhite = true;
        } else {
            isWhite = false;
        }
        getPaint().setColor(color);
        getPaint().setShader(null);
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        // Equal colours are handled as a solid colour and clear the shader; different colours
        // build and install a gradient.
        if (startColor == endColor) {
            setColor(startColor);
        } else {
            this.startColor = startColor;
            this.endColor = endColor;
            updateGradient();
            getPaint().setShader(gradient);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is subtracted so the circle fits the content box, and the radius is half of the
        // smaller side.
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        radius = Math.min(viewWidth, viewHeight) / 2;
        // The width is radius × 15/40; for example, a radius of 40 gives 15.
        getPaint().setStrokeWidth(radius * 15f / 40f);
        getTempPaint().setStrokeWidth(radius * 15f / 40f);

        // A gradient built before layout used zero sizes, so it is rebuilt here with the real
        // dimensions.
        updateGradient();
        if (gradient != null) {
            getPaint().setShader(gradient);
            invalidate();
        }

    }

    private void updateGradient() {
        if (startColor == endColor) {
            gradient = null;
        } else {
            // The endpoints lie on the top-left to bottom-right diagonal at centre × (1 ∓ 1/√2).
            // For an 80×80 content box, the centre is 40 and the gradient runs from about 11.7 to
            // 68.3, which is where that diagonal meets a circle of radius 40. Colour beyond the
            // endpoints is clamped.
            float centerX = viewWidth / 2.0f;
            float centerY = viewHeight / 2.0f;
            float x0 = (float) (centerX * (1 - 1 / Math.sqrt(2)));
            float y0 = (float) (centerY * (1 - 1 / Math.sqrt(2)));
            float x1 = (float) (centerX * (1 + 1 / Math.sqrt(2)));
            float y1 = (float) (centerY * (1 + 1 / Math.sqrt(2)));
            gradient = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // The clip and translate let all later drawing use content coordinates that start at the
        // padding corner.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        drawFill(canvas);
        drawBoard(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void drawFill(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The grey edge is drawn first, and the same-radius fill then covers its inner half.
        if (isWhite) {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - inset, getEdgePaint());
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - inset, getPaint());
        } else {
            getPaint().setStyle(Paint.Style.FILL);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - inset, getPaint());
        }
    }

    private void drawBoard(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // The board paint is shared, so its colour and width are set again before every ring.
        if (isSelected()) {
            getBoardPaint().setColor(ResourceUtils.getAppResources().getColor(R.color.maincollage_text_selected));
            getBoardPaint().setStrokeWidth(DensityUtils.dpToPx(3.0F));
            // The 3dp stroke is centred at radius − 1.5dp, so its outer edge lands exactly on the
            // radius.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - DensityUtils.dpToPx(1.5f), getBoardPaint());

            getBoardPaint().setColor(ResourceUtils.getAppResources().getColor(R.color.white));
            getBoardPaint().setStrokeWidth(DensityUtils.dpToPx(1.5f));
            // The thin white ring sits just inside the coloured border.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - DensityUtils.dpToPx(3.5f), getBoardPaint());
        } else {
            getBoardPaint().setColor(ResourceUtils.getAppResources().getColor(R.color.white));
            getBoardPaint().setStrokeWidth(DensityUtils.dpToPx(1.5f));
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - inset, getBoardPaint());
        }
    }
}
