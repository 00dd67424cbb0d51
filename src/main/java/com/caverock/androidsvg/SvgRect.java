/*
 * Persistable axis-aligned rectangle with edges, corner radii and a weight, which parseSvg sets to
 * the element's index in the layout list. parseSvg fills it from an SVG rect, deriving right and
 * bottom from width and height. It also fills one from checkRect when a path outline has two
 * distinct x and two distinct y values, and then rx and ry stay zero.
 */
package com.caverock.androidsvg;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Class that represents a Svg rect.
 */
public class SvgRect extends RealmObject implements a, Serializable {
    @SerializedName("w")
    private int weight;
    /**
     * The corner radii use JSON keys x and y, while the edges use l, r, t and b.
     */
    @SerializedName("x")
    private float rx;
    @SerializedName("y")
    private float ry;
    @SerializedName("l")
    private float left;
    @SerializedName("r")
    private float right;
    @SerializedName("t")
    private float top;
    @SerializedName("b")
    private float bottom;

    @SuppressWarnings("unused")
    public SvgRect() {
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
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

    @Override
    public String toString() {
        return "SvgRect{" +
                "rx=" + rx +
                ", ry=" + ry +
                ", left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';
    }
}
