package com.LorreLio.potobase.activity.setting;

import java.util.List;

/**
 * A titled group of rows on the settings screen, shown in list order.
 */
public class SettingSection {
    public final String title;
    public final List<SettingItem> items;

    public SettingSection(String title, List<SettingItem> items) {
        this.title = title;
        this.items = items;
    }
}
