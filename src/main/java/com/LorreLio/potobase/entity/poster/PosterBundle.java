package com.LorreLio.potobase.entity.poster;

import java.util.List;

/**
 * A poster template as its config.json describes it. Sizes are design pixels kept as strings; file
 * names are relative to the template folder, whose absolute path is set after reading.
 */
public class PosterBundle {

    private String identity;
    private String width;
    private String height;
    /** The svg whose shapes are the photo slots. */
    private String layoutsvg;
    private Background background;
    private Mask mask;
    private List<Sticker> sticker;
    private List<Filter> filter;
    private List<Theme> theme;

    private transient String path;

    public String getIdentity() {
        return identity;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getLayoutsvg() {
        return layoutsvg;
    }

    public Background getBackground() {
        return background;
    }

    public Mask getMask() {
        return mask;
    }

    public List<Sticker> getSticker() {
        return sticker;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public List<Theme> getTheme() {
        return theme;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
