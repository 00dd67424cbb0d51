/*
 * Package-private callback contract with float value updates, confirm and dismiss signals, filter
 * adjustments taking an action, a filter and a value, and a layout-manager getter.
 */
package com.LorreLio.potobase.editor.fragment;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

interface FilterCallback {
    void onValueChanged2(float value);
    void onConfirm();
    void onFilterAdjusted(Object action, Filter2Proxy filter, float value);
    void onDismiss2();
    WrapContentLinearLayoutManager getLayoutManager2();
}
