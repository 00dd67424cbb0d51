/*
 * Holds four float adjustments (hue, saturation, brightness, contrast) and moves them across an
 * Android Parcel. writeToParcel writes the four values in a fixed order, and CREATOR rebuilds an
 * instance through the protected Parcel constructor, which reads them back in that same order.
 * getEditorType reports the fixed code 3 for this kind of edit.
 */
package com.LorreLio.potobase.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 调节数据
 */

public class AdjustEditor extends Editor {
    @Override
    public int getEditorType() {
        return 3;
    }

    private float hue;
    private float saturation;
    private float brightness;
    private float contrast;

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel stores values by position with no names, so this order must match the reads in
        // the Parcel constructor; swapping two lines here would silently swap the two values on
        // read.
        parcel.writeFloat(hue);
        parcel.writeFloat(saturation);
        parcel.writeFloat(brightness);
        parcel.writeFloat(contrast);
    }

    protected AdjustEditor(Parcel in) {
        this.hue = in.readFloat();
        this.saturation = in.readFloat();
        this.brightness = in.readFloat();
        this.contrast = in.readFloat();
    }

    public static final Parcelable.Creator<AdjustEditor> CREATOR = new Parcelable.Creator<AdjustEditor>() {
        @Override
        public AdjustEditor createFromParcel(Parcel parcel) {
            return new AdjustEditor(parcel);
        }

        @Override
        public AdjustEditor[] newArray(int i) {
            return new AdjustEditor[i];
        }
    };
}
