package com.LorreLio.potobase.widget.sticker;

import com.LorreLio.potobase.widget.gesture.TextStickerTouchHandler;

/**
 * The touch handling of TextSticker_old: the same gestures as TextStickerTouchHandler, applied
 * through a TextStickerOldController.
 */
public class TextStickerOldTouchHandler extends TextStickerTouchHandler {

    public TextStickerOldTouchHandler(TextStickerOldController controller) {
        super(controller);
    }
}
