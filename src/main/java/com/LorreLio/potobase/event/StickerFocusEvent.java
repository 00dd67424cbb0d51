package com.LorreLio.potobase.event;

/**
 * Moves the sticker focus: to the given sticker, or away from every sticker when it is null.
 */
public class StickerFocusEvent {
    public final Object sticker;

    public StickerFocusEvent(Object sticker) {
        this.sticker = sticker;
    }
}
