/*
 * Holds a placed sticker's state: source image path and package name, rotation, scale, position,
 * size and color, plus filter color, alpha, flip and has-color values, an identity and a material
 * type. Fields marked @Expose are the ones Gson includes when its serializer honors that
 * annotation; the filter, alpha, flip, has-color, identity and material fields are not marked. The
 * constructors and setScale keep scale from becoming zero, treating zero as 1.0 or ignoring it.
 */
package com.LorreLio.potobase.entity;

import android.graphics.Color;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StickerEntity extends StickerParentEntity implements Serializable {
    /**
     * Defaults kept by the no-argument constructor: size 25, white color, no rotation, scale 1,
     * position at the origin.
     */
    @Expose
    float size = 25;
    @Expose
    int color = Color.WHITE;
    @Expose
    String imgPath;
    @Expose
    String imgPathPackageName;
    @Expose
    float rotate = 0; // 角度
    @Expose
    float scale = 1.0f;
    @Expose
    float posX = 0.0f;
    @Expose
    float posY = 0.0f;

    public int filterColor;
    public float stickerAlpha;
    public boolean isFlip;
    public boolean hasColor;
    private String identity;
    private int materialType;

    public StickerEntity() {
    }

    /**
     * Sets the id through StickerParentEntity plus the transform fields; a scale of 0 is read as
     * 1.0 (unscaled). size and color keep their defaults.
     */
    public StickerEntity(int id, String imgPath, String imgPathPackageName, float rotate, float scale, float posX, float posY) {
        super.setId(id);
        this.imgPath = imgPath;
        this.imgPathPackageName = imgPathPackageName;
        this.rotate = rotate;
        this.scale = scale;
        this.posX = posX;
        this.posY = posY;
        if (this.scale == 0) {
            this.scale = 1.0f;
        }
    }

    /**
     * Same as the shorter constructor, plus filter color, alpha, flip and has-color; stickerAlpha
     * is stored as given, so 0 stays 0.
     */
    public StickerEntity(int id, String imgPath, String imgPathPackageName, float rotate, float scale, float posX, float posY, int filterColor, float stickerAlpha, boolean isFlip, boolean hasColor) {
        super.setId(id);
        this.imgPath = imgPath;
        this.imgPathPackageName = imgPathPackageName;
        this.rotate = rotate;
        this.scale = scale;
        this.posX = posX;
        this.posY = posY;
        if (this.scale == 0) {
            this.scale = 1.0f;
        }
        this.filterColor = filterColor;
        this.stickerAlpha = stickerAlpha;
        this.isFlip = isFlip;
        this.hasColor = hasColor;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
    }


    public float getStickerAlpha() {
        return stickerAlpha;
    }

    public void setStickerAlpha(float stickerAlpha) {
        this.stickerAlpha = stickerAlpha;
    }

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    /**
     * hasColor has no setter here; it is set through the long constructor or by writing the public
     * field.
     */
    public boolean isHasColor() {
        return hasColor;
    }


    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPathPackageName() {
        return imgPathPackageName;
    }

    public void setImgPathPackageName(String imgPathPackageName) {
        this.imgPathPackageName = imgPathPackageName;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getScale() {
        return scale;
    }

    /**
     * A zero scale is ignored and the previous value kept, e.g. setScale(0) after setScale(2)
     * leaves the scale at 2.
     */
    public void setScale(float scale) {
        if (scale != 0) {
            this.scale = scale;
        }
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    /**
     * Prints only the id and the exposed fields; filter color, alpha, flip, identity and material
     * type are left out.
     */
    @Override
    public String toString() {
        return "StickerEntity{" +
                "id='" + super.getId() + '\'' +
                ", size=" + size +
                ", color=" + color +
                ", imgPath='" + imgPath + '\'' +
                ", imgPathPackageName='" + imgPathPackageName + '\'' +
                ", rotate=" + rotate +
                ", scale=" + scale +
                ", posX=" + posX +
                ", posY=" + posY +
                '}';
    }
}
