package com.LorreLio.potobase.editor.event;

/**
 * Posted by the focus panel when the focus shape changes: 1 circle (centre focus), 2 line.
 */
public class SelectionEvent {
    private final int type;

    public SelectionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
