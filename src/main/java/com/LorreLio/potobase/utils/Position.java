package com.LorreLio.potobase.utils;

import android.view.View;

import java.io.Serializable;

/**
 * Where a view stands on the screen: (x1, y1) is its top left corner in screen pixels, x2 and y2
 * its width and height. It goes into an intent as a Serializable extra.
 */
public class Position implements Serializable {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public Position(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public static Position fromView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Position(location[0], location[1], view.getWidth(), view.getHeight());
    }
}
