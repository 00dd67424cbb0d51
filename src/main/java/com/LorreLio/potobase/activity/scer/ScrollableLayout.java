package com.LorreLio.potobase.activity.scer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The content pane of an ImageScerActivity: the subclass adds its page to it, and the transition
 * slides the pane in and out. The page scrolls when it is taller than the screen.
 */
public class ScrollableLayout extends ScrollView {
    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
