package com.LorreLio.potobase.entity.poster;

/**
 * A colour lookup filter of a template: the id a mask names it by and the lookup image inside the
 * template folder.
 */
public class Filter {

    private String filterId;
    private String lut_image;

    public String getFilterId() {
        return filterId;
    }

    public String getLut_image() {
        return lut_image;
    }
}
