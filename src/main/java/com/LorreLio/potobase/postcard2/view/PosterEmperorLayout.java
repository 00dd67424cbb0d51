/*
 * Poster variant of EmperorLayout: each PrinceView it creates is a PosterPrinceView that fills the
 * parent, and a switch lets the layout take all touch events away from its children.
 */
package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;

public class PosterEmperorLayout extends EmperorLayout {

    private boolean interceptTouches = false;

    public PosterEmperorLayout(Context context) {
        super(context);
    }

    public PosterEmperorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterEmperorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected PrinceView createPrinceView() {
        PrinceView created = new PosterPrinceView(getContext());
        // Full-size percent layout params make each prince cover the whole layout.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT);
        created.setLayoutParams(params);
        return created;
    }

    @Override
    protected void clearAll() {
        // Empties the prince list and the crown prince reference, then redraws and clears the
        // hover state.
        princeViews.clear();
        crownPrince = null;
        invalidatePrinces();
        clearHover();
    }

    public void setTouchIntercept(boolean intercept) {
        interceptTouches = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, every touch gesture stops at this layout and the child views receive none;
        // otherwise the superclass decides.
        if (interceptTouches) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
