package com.LorreLio.potobase.activity.setting;

import android.view.View;

/**
 * One row of the settings screen: icon, title, an optional value text on the right, an optional
 * red dot and an optional arrow. A row is either tapped (clickListener) or holds a switch whose
 * state is kept in the "setting" preferences under switchKey.
 */
public class SettingItem {
    public final int iconRes;
    public final String title;
    public final boolean showDot;
    public final boolean showArrow;
    public final String value;
    public final View.OnClickListener clickListener;
    public final String switchKey;
    public final boolean switchDefault;

    public SettingItem(int iconRes, String title, boolean showDot, boolean showArrow, String value,
                       View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.title = title;
        this.showDot = showDot;
        this.showArrow = showArrow;
        this.value = value;
        this.clickListener = clickListener;
        this.switchKey = null;
        this.switchDefault = false;
    }

    public SettingItem(int iconRes, String title, boolean showDot, boolean showArrow, String value,
                       String switchKey, boolean switchDefault) {
        this.iconRes = iconRes;
        this.title = title;
        this.showDot = showDot;
        this.showArrow = showArrow;
        this.value = value;
        this.clickListener = null;
        this.switchKey = switchKey;
        this.switchDefault = switchDefault;
    }
}
