package com.LorreLio.potobase.poster.layout;

import com.LorreLio.potobase.entity.poster.Theme;

/**
 * Remembers the theme last applied to the poster being edited.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private Theme currentTheme;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private ThemeManager() {
    }

    public void applyTheme(Theme theme) {
        currentTheme = theme;
    }
}
