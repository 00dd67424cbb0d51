package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose drop-down shows under its anchor on every version. Android 7.0 (API 24)
 * places a drop-down that reaches the bottom of the screen at the top instead, so there it is
 * shown at the anchor's bottom-left corner on the screen.
 */
public class CompatiblePopupWindow extends PopupWindow {

    public CompatiblePopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            showAtLocation(anchor, Gravity.NO_GRAVITY, visible.left, visible.bottom);
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
