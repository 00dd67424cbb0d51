/*
 * Holds one text sticker's saved state as a plain bean that other code fills through its setters
 * and reads back through its getters. Every field carries Gson's @Expose, so a Gson set to write
 * only exposed fields writes all of them, together with the id inherited from StickerParentEntity.
 * No setter checks or converts its value.
 */
package com.LorreLio.potobase.entity;

import com.google.gson.annotations.Expose;

import de.morrox.fontinator.utilities.TypefaceLoader;

import java.io.Serializable;

/**
 * A text sticker as saved and exported: the text and its style (font, colour with alpha, opacity,
 * bold, gravity, shadow, spacings, case transform), its scale and rotation, its width as a share
 * of the content width, and its position as a share of the content size.
 */
public class TextStickerEntity extends StickerParentEntity implements Serializable {
    /**
     * fontDir and transform are object references that stay null until their setters are called;
     * this class never turns them into a typeface itself.
     */
    @Expose
    private FontDir fontDir;
    @Expose
    private int color;
    /**
     * Starts at 1.0f, so an entity whose alpha was never set is fully opaque; setAlpha stores any
     * value given, with no clamping to 0..1.
     */
    @Expose
    private float alpha = 1.0f;
    /**
     * Java defaults apply to the fields without an initialiser: bold false, gravity, spacings,
     * rotate, widthRatio and positions 0.
     */
    @Expose
    private boolean bold;
    @Expose
    private int gravity;
    @Expose
    private float shadow_distance_scale;
    @Expose
    private float verticalSpacing;
    @Expose
    private float letterSpacing;
    /**
     * getText returns null until setText is called, so code that measures or draws the text has to
     * allow for null.
     */
    @Expose
    private String text;
    @Expose
    private float rotate;
    /**
     * Starts at 1.0f, meaning unscaled; a fresh entity that is never scaled keeps this value
     * rather than the 0 a bare float would get.
     */
    @Expose
    private float scale = 1.0f;
    @Expose
    private float widthRatio;
    /**
     * positionX and positionY stay 0f until set; like every field here they are stored exactly as
     * given.
     */
    @Expose
    private float positionX;
    @Expose
    private float positionY;
    /**
     * An enum field, which Gson writes by its constant name, so renaming a TRANSFORM constant
     * changes what is written.
     */
    @Expose
    private TypefaceLoader.TRANSFORM transform;

    public FontDir getFontDir() {
        return fontDir;
    }

    public void setFontDir(FontDir fontDir) {
        this.fontDir = fontDir;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getShadow_distance_scale() {
        return shadow_distance_scale;
    }

    public void setShadow_distance_scale(float shadow_distance_scale) {
        this.shadow_distance_scale = shadow_distance_scale;
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public TypefaceLoader.TRANSFORM getTransform() {
        return transform;
    }

    public void setTransform(TypefaceLoader.TRANSFORM transform) {
        this.transform = transform;
    }
}
