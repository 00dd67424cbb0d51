package com.LorreLio.potobase.postcard2.view;

import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;

/**
 * A view of a poster (background, photo slot, mask, text or calendar sticker, watermark) driven by
 * a state object. The editor passes the states to the exporter, which rebuilds the views from
 * them.
 */
public interface PosterComponent {

    void setState(PosterComponentBaseState state);

    PosterComponentBaseState getState();

    /**
     * Draws attention to an empty photo slot.
     */
    default void startBlink() {
    }

    /**
     * Briefly flashes the background of an editable sticker.
     */
    default void flashBackground() {
    }

    /**
     * Called on every component after the template is shown or switched: empty slots blink and
     * editable stickers flash, so the user sees what can be filled in.
     */
    default void refresh() {
        startBlink();
        flashBackground();
    }

    default void reset() {
    }

    default void release() {
    }
}
