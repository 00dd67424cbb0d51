package com.LorreLio.potobase.widget.pieceview;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.StickerChangedEvent;
import com.squareup.otto.Subscribe;

/**
 * Keeps which sticker has the focus. There is one focused sticker in the whole app, held in the
 * static focusedSticker. Each sticker view owns a helper and registers it on the event bus while
 * attached: every focus change posts a StickerChangedEvent, each registered helper then asks its
 * sticker to redraw itself, and the screens read the new focus from focusedSticker.
 */
public class StickerFocusHelper {

    public static StickerHandler focusedSticker;

    private final StickerHandler sticker;

    public StickerFocusHelper(StickerHandler sticker) {
        this.sticker = sticker;
    }

    /**
     * Gives the focus to this helper's sticker and tells everyone.
     */
    public void focus() {
        focusedSticker = sticker;
        EventBus.getInstance().post(new StickerChangedEvent());
    }

    public boolean isFocused() {
        return focusedSticker != null && focusedSticker == sticker;
    }

    /**
     * Takes the focus from whichever sticker has it and tells everyone.
     */
    public static void clearFocus() {
        focusedSticker = null;
        EventBus.getInstance().post(new StickerChangedEvent());
    }

    @Subscribe
    public void onFocusChanged(StickerChangedEvent event) {
        sticker.invalidateSticker();
    }
}
