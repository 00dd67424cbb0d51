package com.LorreLio.potobase.activity.setting;

/**
 * Posted when a setting shown on the settings screen has changed; the screen redraws its rows.
 */
public class SettingEvent {
}
