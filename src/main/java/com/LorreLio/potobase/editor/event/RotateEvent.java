package com.LorreLio.potobase.editor.event;

/**
 * Posted by the crop panel's rotate buttons: 1 turns a quarter left, 2 a quarter right.
 */
public class RotateEvent {
    private final int direction;

    public RotateEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
