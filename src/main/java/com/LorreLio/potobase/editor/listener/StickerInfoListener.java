/*
 * Callback that delivers one StickerImageInfoBundle to its implementer.
 */
package com.LorreLio.potobase.editor.listener;

import com.LorreLio.potobase.entity.StickerImageInfoBundle;

/**
 * 喵贴信息回调
 */

public interface StickerInfoListener {
    void onStickerInfo(StickerImageInfoBundle infoBundle);
}
