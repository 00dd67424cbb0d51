package com.LorreLio.potobase.event;

/**
 * Posted when a sticker was selected or lost focus; handlers read it from StickerFocusHelper.
 */
public class StickerSelectEvent {
}
