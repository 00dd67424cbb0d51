package com.LorreLio.potobase.widget.gesture;

import com.LorreLio.potobase.widget.stickertext.TextSticker_new;

/**
 * Applies the gestures of TextStickerTouchHandler to a TextSticker_new: moves go to its
 * translation (which keeps its position as a share of the content size), turns to its rotation,
 * scales to its text scale and widths to its width ratio.
 */
public class TextStickerController implements TextStickerTouchHandler.Target {
    private final TextSticker_new sticker;
    private float startRotation;
    private float startWidth;

    public TextStickerController(TextSticker_new sticker) {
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
        if (sticker.getComponentView() != null) {
            startWidth = sticker.getComponentView().getWidth();
            sticker.measureWidthRatio();
        }
    }

    @Override
    public void moveBy(float dx, float dy) {
        sticker.setTranslationX(sticker.getTranslationX() + dx);
        sticker.setTranslationY(sticker.getTranslationY() + dy);
    }

    @Override
    public void rotateScale(float degrees, float factor) {
        sticker.setRotation(startRotation + degrees);
        if (sticker.getComponentView() != null && sticker.getSize() > 0) {
            sticker.applyScale(factor);
        }
    }

    @Override
    public void resizeWidth(float delta) {
        if (sticker.getSize() > 0) {
            sticker.setManualWidthRatio((startWidth + delta) / sticker.getSize());
        }
    }
}
