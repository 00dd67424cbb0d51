/*
 * Persistable path holding a command byte array, its coordinates and a weight, which parseSvg sets
 * to the element's index in the layout list. The coordinates are kept in a RealmList, and
 * getCoords and setCoords convert them to and from float arrays.
 */
package com.caverock.androidsvg;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class that represents a Svg path.
 */
public class SvgPath extends RealmObject implements a, Serializable {
    @SerializedName("w")
    private int weight;
    @SerializedName("a")
    private byte[] commands;
    @SerializedName("b")
    private RealmList<b> coords;

    /**
     * The commands stay null until setCommands is called, and the coordinate list starts empty.
     */
    public SvgPath() {
        this.commands = null;
        this.coords = new RealmList<>();
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public byte[] getCommands() {
        return commands;
    }

    public void setCommands(byte[] commands) {
        this.commands = commands;
    }

    public float[] getCoords() {
        // Builds a new array on every call, so changing the result never alters the stored
        // coordinates.
        float[] result = new float[coords.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = coords.get(i).a();
        return result;
    }

    public void setCoords(float[] coords) {
        // Clears the list first, so a second call replaces the coordinates instead of appending to
        // them.
        this.coords.clear();
        for (float coord : coords)
            this.coords.add(new b(coord));
    }

    @Override
    public String toString() {
        return "SvgPath{" +
                "weight=" + weight +
                ", commands=" + Arrays.toString(commands) +
                ", coords=" + coords +
                '}';
    }
}
