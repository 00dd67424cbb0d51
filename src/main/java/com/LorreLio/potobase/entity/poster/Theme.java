package com.LorreLio.potobase.entity.poster;

import java.util.List;

/**
 * An alternative look of a template: replacements for its background, for stickers (matched by
 * stickerId) and for its mask.
 */
public class Theme {

    private String themeId;
    private Background bgReplacement;
    private List<Sticker> stickerReplacement;
    private Mask maskReplacement;

    public String getThemeId() {
        return themeId;
    }

    public Background getBgReplacement() {
        return bgReplacement;
    }

    public List<Sticker> getStickerReplacement() {
        return stickerReplacement;
    }

    public Mask getMaskReplacement() {
        return maskReplacement;
    }
}
