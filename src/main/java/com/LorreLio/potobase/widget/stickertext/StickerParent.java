package com.LorreLio.potobase.widget.stickertext;

/**
 * What holds text stickers: getSize is the width, in pixels, that text sizes and widths are
 * measured against (0 when unknown).
 */
public interface StickerParent {
    int getSize();
}
