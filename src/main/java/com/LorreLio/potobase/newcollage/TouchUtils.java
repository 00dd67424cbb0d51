package com.LorreLio.potobase.newcollage;

import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {
    /**
     *
     * @param event the touch event
     * @param touchTarget the view the touch point is made relative to
     * @param viewLoc screen coordinates of touchTarget. opt.
     * @return the touch point relative to touchTarget
     */
    public static float[] toLocalPoint(MotionEvent event, View touchTarget, int[] viewLoc) {
        // Pass a cached screen location to skip the lookup on each event. Example: raw (300,500)
        // with the view at (100,200) gives (200,300).
        if (viewLoc == null) {
            viewLoc = new int[2];
            touchTarget.getLocationOnScreen(viewLoc);
        }
        return new float[]{
                event.getRawX() - viewLoc[0],
                event.getRawY() - viewLoc[1]
        };
    }
}
