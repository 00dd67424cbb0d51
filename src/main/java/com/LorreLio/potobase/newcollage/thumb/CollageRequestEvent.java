package com.LorreLio.potobase.newcollage.thumb;

import com.LorreLio.potobase.entity.ImageEntity;

import cn.beltevo.serialization.entity.LayoutConfig;

import java.util.List;

/**
 * Asks the collage screen to take these images, picked for the given layout.
 */
public class CollageRequestEvent {
    private final List<ImageEntity> images;
    public final LayoutConfig config;

    public CollageRequestEvent(List<ImageEntity> images, LayoutConfig config) {
        this.images = images;
        this.config = config;
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
