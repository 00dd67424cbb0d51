package com.LorreLio.potobase.newcollage.thumb;

/**
 * Posted when one step of a collage request is done; the type tells which step.
 */
public class CollageDoneEvent {
    private final int type;

    public CollageDoneEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
