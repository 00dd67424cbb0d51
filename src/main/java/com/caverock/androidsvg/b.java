package com.caverock.androidsvg;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * One coordinate of an SvgPath. A Realm list holds objects, not floats, so SvgPath keeps its
 * coordinates as a list of these.
 */
public class b extends RealmObject implements Serializable {
    @SerializedName("v")
    private float value;

    public b() {
    }

    public b(float value) {
        this.value = value;
    }

    public float a() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
