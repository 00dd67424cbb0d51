/*
 * Draws a static row of dots centred in the view. The dot at selectedIndex is larger and opaque
 * black, and the others are small and faint. onDraw lays the dots out symmetrically from the
 * centre: with an even count each dot sits a half-spacing step away from the centre gap, and with
 * an odd count the middle dot sits on the centre. setSelectedNum checks the index against the
 * current count, so the count must be set first.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.utils.density.DensityUtils;

public class IndicatorView extends View {
    
    /**
     * Zero-based index of the dot to highlight. setSelectedNum resets values past the last dot to
     * 0.
     */
    private int selectedIndex;
    private int count;
    
    private int width;
    private int height;
    private float dotSpacing = DensityUtils.dpToPx(13);
    private Paint selectedPaint;
    private Paint normalPaint;

    private float selectedRadius = DensityUtils.dpToPx(3.5f);
    private float normalRadius = DensityUtils.dpToPx(3);
    
    
    public IndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(21)
    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }
    
    private void initPaints(){
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.parseColor("#ff000000"));
        selectedPaint.setStyle(Paint.Style.FILL);
        
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(Color.parseColor("#1fcccccc"));
        normalPaint.setStyle(Paint.Style.FILL);
        
    }
    
    public void setSelectedNum(int selectedNum){
       
       this.selectedIndex = selectedNum;
       // An index beyond the last dot wraps to 0; with count 0, any positive index becomes 0.
       if(selectedNum > count - 1){
           this.selectedIndex = 0;
       }
       
       invalidate();
    }

    /**
     * Returns the count widened to a float.
     */
    public float getIndicatorCount() {
        return count;
    }

    public void setIndicatorCount(int indicatorCount) {
        this.count = indicatorCount;
        
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.width = this.getWidth();
        this.height = this.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        // Nothing is drawn for zero or negative counts.
        if(this.count < 1){
            return;
        }

        int xc = this.getWidth()/2;
        
        int yc = this.getHeight()/2;

        // Half the count, rounded down. For odd counts it is the index of the middle dot.
        int halfC = this.count/2;

        if(this.count % 2 == 0){

            //从中间向两侧
            for (int i = 0; i < halfC; i++) {
                // Even count: pass i places dot halfC-1-i on the left and dot halfC+i on the
                // right, each (i + 0.5) spacings from the centre. For example, count 4 puts dots 1
                // and 2 at ±6.5dp and dots 0 and 3 at ±19.5dp.
                int reverseIndex = halfC-1-i;
                boolean selected = false;
                if(reverseIndex == this.selectedIndex){
                    selected = true;
                }
                float xOffset = xc - dotSpacing*(i + 0.5f);
                
                canvas.drawCircle(xOffset,yc,selected? selectedRadius:normalRadius,selected? selectedPaint : normalPaint);

                int la = halfC+i;
                selected = false;
                if(la == this.selectedIndex){
                    selected = true;
                }

                xOffset = xc + dotSpacing*(i +0.5f);

                canvas.drawCircle(xOffset,yc,selected? selectedRadius:normalRadius,selected? selectedPaint : normalPaint);
            }

        }else{

            // A lone dot is always drawn selected, whatever selectedIndex holds.
            if(halfC == 0){
                //如果只有一个，则直接绘制在中间
                canvas.drawCircle(xc,yc,selectedRadius,selectedPaint);
            }else{
                //从中间向两侧
                for (int i = 0; i < halfC+1; i++) {
                    // Odd count: the left side walks indices from halfC down to 0 and the right
                    // side from halfC up to count - 1, each i spacings from the centre. At i = 0
                    // both sides name the middle dot, so it is painted twice at the centre with
                    // the same style.
                    int reverseIndex = halfC-i;

                    boolean selected = false;
                    if(reverseIndex == this.selectedIndex){
                        selected = true;
                    }
                    float xOffset = xc - dotSpacing * i;

                    canvas.drawCircle(xOffset,yc,selected? selectedRadius:normalRadius,selected? selectedPaint : normalPaint);

                    int la = halfC+i;
                    selected = false;
                    if(la == this.selectedIndex){
                        selected = true;
                    }

                    xOffset = xc + dotSpacing * i;

                    canvas.drawCircle(xOffset,yc,selected? selectedRadius:normalRadius,selected? selectedPaint : normalPaint);
                }
            }
        }
    }
}
