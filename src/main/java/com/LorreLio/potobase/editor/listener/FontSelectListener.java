/*
 * Callback that delivers a selected Typeface along with its FontDir entry.
 */
package com.LorreLio.potobase.editor.listener;

import android.graphics.Typeface;

import com.LorreLio.potobase.entity.FontDir;

/**
 * 字体选择回调
 */

public interface FontSelectListener {
    void onFontSelected(Typeface typeface, FontDir fontDir);
}
