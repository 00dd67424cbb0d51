/*
 * Declares what a sticker host provides: redrawing, its view, point hit-testing and a focus
 * helper.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.view.View;

public interface StickerHandler {

    void invalidateSticker();

    View getStickerView();

    boolean containsPoint(float x, float y);

    StickerFocusHelper getStickeFocusHelper();
}
