/*
 * Holds one filter choice in four final fields, set by one of the two constructors and only read
 * after that. The image-only constructor leaves the cell null, so any caller of getView must
 * handle null.
 */
package com.LorreLio.potobase.newcollage.view;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;

/**
 * A filter request: which image (and, in the collage and poster editors, which cell shows it), the
 * filter and its strength.
 */
public class FilterBinding {
    private final ImageEntity image;
    private final PrinceView view;
    private final Filter2Proxy filter;
    private final float strength;

    /**
     * Used where no cell is involved; getView returns null for bindings made here.
     */
    public FilterBinding(ImageEntity image, Filter2Proxy filter, float strength) {
        this.image = image;
        this.view = null;
        this.filter = filter;
        this.strength = strength;
    }

    /**
     * The image is read from the cell once, here, so a later change of the cell's image does not
     * show in getImage. A null view throws NullPointerException.
     */
    public FilterBinding(PrinceView view, Filter2Proxy filter, float strength) {
        this.image = view.getImageEntity();
        this.view = view;
        this.filter = filter;
        this.strength = strength;
    }

    public ImageEntity getImage() {
        return image;
    }

    public PrinceView getView() {
        return view;
    }

    public Filter2Proxy getFilter() {
        return filter;
    }

    public float getStrength() {
        return strength;
    }
}
