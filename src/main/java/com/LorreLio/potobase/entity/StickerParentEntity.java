package com.LorreLio.potobase.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * What image stickers (StickerEntity) and text stickers (TextStickerEntity) share when they are
 * saved or handed to an exporter: the id of the material they come from.
 */
public class StickerParentEntity implements Serializable {
    @Expose
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
