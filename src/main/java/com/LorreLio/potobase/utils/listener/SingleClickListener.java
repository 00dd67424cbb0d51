/*
 * Hands each click that reaches onDebouncedClick to onSingleClick; onDebouncedClick is final, so
 * subclasses implement onSingleClick only.
 */
package com.LorreLio.potobase.utils.listener;

import android.view.View;

import com.LorreLio.potobase.utils.click.DebouncedClickListener;

/**
 * One click per 500 ms.
 */
public abstract class SingleClickListener extends DebouncedClickListener {

    @Override
    public final void onDebouncedClick(View v) {
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
