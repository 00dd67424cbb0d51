/*
 * Pairs an integer kind, fixed at construction, with a Rect of bounds that setBounds replaces.
 */
package com.LorreLio.potobase.editor.fragment;

import android.graphics.Rect;

public class BoundsHolder {
    private final int kind;
    private Rect bounds;

    public BoundsHolder(int kind) {
        this.kind = kind;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
