package com.LorreLio.potobase.utils.click;

import android.view.View;

/**
 * One click per 800 ms, so a second tap can't start an action that is still under way.
 */
public abstract class SafeClickListener extends DebouncedClickListener {

    public SafeClickListener() {
        super(800);
    }

    @Override
    public final void onDebouncedClick(View v) {
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
