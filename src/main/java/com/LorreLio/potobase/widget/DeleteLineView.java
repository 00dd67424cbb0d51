/*
 * Draws one anti-aliased line diagonally across the view, from the top-left padding corner to the
 * bottom-right padding corner. The color defaults to red and can be set through the first
 * DeleteLineView styleable attribute, while the 2dp stroke is fixed. Every constructor funnels
 * into initPaint, which builds the single Paint that draw reuses.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.density.DensityUtils;

public class DeleteLineView extends View {

    private Paint paint;
    private int color = Color.RED;
    /**
     * Converted to pixels once, when the field is initialised.
     */
    private int strokeWidth = DensityUtils.dpToPx(2f);

    public DeleteLineView(Context context) {
        super(context);
        this.initPaint(context,null);
    }

    public DeleteLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initPaint(context,attrs);
    }

    public DeleteLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint(context,attrs);
    }

    @TargetApi(21)
    public DeleteLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initPaint(context,attrs);
    }

    private void initPaint(Context context,AttributeSet set){
        if(set != null){
            // Only read when the view is inflated from XML; views created in code keep red.
            TypedArray ta = context.obtainStyledAttributes(set, R.styleable.DeleteLineView);
            // Index 0 is the first entry of the DeleteLineView styleable, and an unset attribute
            // falls back to red.
            this.color = ta.getColor(0,Color.RED);
            ta.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    /**
     * Replaces the whole draw pass without calling super, so this line is the only thing painted.
     */
    @Override
    public void draw(Canvas canvas) {

        // Each end is inset by the padding on its side, measured against the canvas size.
        canvas.drawLine(getPaddingLeft(),getPaddingTop(),canvas.getWidth()-getPaddingRight(),canvas.getHeight()-getPaddingBottom(),paint);
    }
}
