package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * One image of a sticker pack: its file name in the pack, the full path (a file or asset URI)
 * that the loader sets, the owning package, its size, and the pack's id, identity and material
 * type. needBlack marks an image of a colourful pack.
 */
public class StickerImageInfoBundle implements Serializable {
    private int id;
    private String name;
    private String path;
    private String packageName;
    private int width;
    private int height;
    private boolean needBlack;
    private int materialType;
    private String identity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isNeedBlack() {
        return needBlack;
    }

    public void setNeedBlack(boolean needBlack) {
        this.needBlack = needBlack;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
