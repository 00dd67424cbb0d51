/*
 * Persistable circle or ellipse holding a center, two radii and a weight, which parseSvg sets to
 * the element's index in the layout list. A circle gets equal radii through setRadius, while an
 * ellipse sets rx and ry separately. @SerializedName maps each field to a one-letter JSON key.
 */
package com.caverock.androidsvg;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Class that represents a Svg circle or ellipse.
 */
public class SvgCircle extends RealmObject implements a, Serializable {
    @SerializedName("w")
    private int weight;
    @SerializedName("x")
    float x;
    @SerializedName("y")
    float y;
    @SerializedName("a")
    float rx;
    @SerializedName("b")
    float ry;

    @SuppressWarnings("unused")
    public SvgCircle() {
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    /**
     * Sets both radii to r; parseSvg uses this for SVG circles.
     */
    public void setRadius(float r) {
        this.rx = r;
        this.ry = r;
    }

    @Override
    public String toString() {
        return "SvgCircle{" +
                "x=" + x +
                ", y=" + y +
                ", rx=" + rx +
                ", ry=" + ry +
                '}';
    }
}
