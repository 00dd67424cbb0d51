package com.LorreLio.potobase.editor.event;

/**
 * Posted by the crop panel's flip buttons: 1 flips horizontally, 2 vertically.
 */
public class FlipEvent {
    private final int direction;

    public FlipEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
