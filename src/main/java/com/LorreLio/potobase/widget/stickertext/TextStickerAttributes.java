/*
 * Contract for reading and changing a text sticker's styling, which the sticker views implement:
 * alignment code, colour, line and letter spacing, shadow and opacity progress, font directory and
 * all-caps.
 */
package com.LorreLio.potobase.widget.stickertext;

import com.LorreLio.potobase.entity.FontDir;

public interface TextStickerAttributes
{
    void setAlign(int align);

    int getTextColor();

    float getLineSpacing();

    void setLineSpacing(float lineSpacing);

    float getWordSpacing();

    void setWordSpacing(float wordSpacing);

    float getShadowProgress();

    void setShadowProgress(float shadowProgress);

    void setTextOpacity(float textOpacity);

    FontDir getFontDir();

    void setFontDir(FontDir fontDir);

    float getTextOpacity();

    boolean isAllCap();

    void setAllCap(boolean allCap);

    int getAlignType();
}
