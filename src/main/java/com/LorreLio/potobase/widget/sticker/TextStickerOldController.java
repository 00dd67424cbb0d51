package com.LorreLio.potobase.widget.sticker;

import com.LorreLio.potobase.widget.gesture.TextStickerTouchHandler;
import com.LorreLio.potobase.widget.stickertext.TextSticker_old;

/**
 * Applies the gestures of TextStickerOldTouchHandler to a TextSticker_old: moves go to its
 * translation, turns to its rotation, scales to its text scale (with the width following the
 * scale) and widths to its width ratio.
 */
public class TextStickerOldController implements TextStickerTouchHandler.Target {
    private final TextSticker_old sticker;
    private float startRotation;
    private float startScale;
    private float startWidth;

    public TextStickerOldController(TextSticker_old sticker) {
        this.sticker = sticker;
    }

    @Override
    public float[] getCenter() {
        return new float[]{sticker.getLeft() + sticker.getWidth() / 2f + sticker.getTranslationX(),
                sticker.getTop() + sticker.getHeight() / 2f + sticker.getTranslationY()};
    }

    @Override
    public float getAngle() {
        return sticker.getRotation();
    }

    @Override
    public void beginTransform() {
        startRotation = sticker.getRotation();
        if (sticker.getComponentView() != null && sticker.getSize() > 0) {
            startScale = sticker.getComponentView().getScale();
            startWidth = sticker.getComponentView().getWidth();
            sticker.recalcWidthRatio();
        }
    }

    @Override
    public void moveBy(float dx, float dy) {
        sticker.setTranslationX(sticker.getTranslationX() + dx);
        sticker.setTranslationY(sticker.getTranslationY() + dy);
    }

    /**
     * The text scale is kept between 0.05 and 5, like the width scale.
     */
    @Override
    public void rotateScale(float degrees, float factor) {
        sticker.setRotation(startRotation + degrees);
        if (sticker.getComponentView() != null && sticker.getSize() > 0 && startScale > 0) {
            float scale = Math.max(0.05f, Math.min(5f, startScale * factor));
            sticker.getComponentView().setScale(scale);
            sticker.setWidthScale(scale / startScale);
        }
    }

    @Override
    public void resizeWidth(float delta) {
        if (sticker.getSize() > 0) {
            sticker.setManualWidthRatio((startWidth + delta) / sticker.getSize());
        }
    }
}
