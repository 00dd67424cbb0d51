/*
 * Wraps a Theme that is read through a single getter.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.entity.poster.Theme;

/**
 * 轻量级模板Holder
 */
public class ThemeHolder {
    private Theme theme;

    public Theme getTheme() {
        return theme;
    }
}
