package com.LorreLio.potobase.newcollage.view;

/**
 * Bus event from the collage editor naming the layout it shows (its id as title) and whether that
 * layout takes round corners (visible).
 */
public class NamedFlag {
    private final String title;
    public final boolean visible;

    public NamedFlag(String title, boolean visible) {
        this.title = title;
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }
}
