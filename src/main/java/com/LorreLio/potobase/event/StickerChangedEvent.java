package com.LorreLio.potobase.event;

/**
 * Posted when the focused sticker changed; handlers read it from StickerFocusHelper.
 */
public class StickerChangedEvent {
}
