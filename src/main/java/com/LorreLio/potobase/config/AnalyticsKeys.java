/*
 * Holds the analytics event names as string constants in one place, so every caller that logs the
 * same event uses the same spelling. The private constructor means no instance is ever made; the
 * class only groups constants.
 */
package com.LorreLio.potobase.config;

/**
 * Names of the analytics events logged through EventTracker.
 */
public final class AnalyticsKeys {
    public static final String CLICK_EVENT = "click_item";
    public static final String DOWNLOAD = "poster_download";
    public static final String DOWNLOAD_EVENT = "resource_download";
    public static final String DOWNLOAD_SOURCE = "poster_download_source";
    public static final String EDIT_SAVE = "editor_save";
    public static final String EVENT_DOWNLOAD = "material_download";
    /**
     * The logged name is the string value, which differs from the constant's own name.
     */
    public static final String FULLSCREEN_AD_SHOWN = "event_name_fullscreenad_page_showed";
    public static final String HOME_AD_EVENT = "home_ad_showed";
    public static final String POSTER_DONE = "poster_done";
    public static final String SAVE_CLICK = "save_click";
    public static final String SCREEN_NAME = "screen_view";

    private AnalyticsKeys() {
    }
}
