/*
 * Carries a filter edit, a Filter2Proxy plus a float intensity, across an Android Parcel, and
 * reports the fixed editor code 2.
 */
package com.LorreLio.potobase.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.LorreLio.potobase.entity.Filter2Proxy;

/**
 * 滤镜数据
 */

public class FilterEditor extends Editor {
    @Override
    public int getEditorType() {
        return 2;
    }

    private Filter2Proxy filter;
    private float intensity;

    public Filter2Proxy getFilter() {
        return filter;
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The filter goes through Java serialization rather than Parcelable, so Filter2Proxy must
        // be Serializable; the constructor reads it first and casts it back, so the filter must
        // stay ahead of the intensity in both methods.
        dest.writeSerializable(filter);
        dest.writeFloat(intensity);
    }

    protected FilterEditor(Parcel in) {
        filter = (Filter2Proxy) in.readSerializable();
        intensity = in.readFloat();
    }

    public static final Parcelable.Creator<FilterEditor> CREATOR = new Parcelable.Creator<FilterEditor>() {
        @Override
        public FilterEditor createFromParcel(Parcel parcel) {
            return new FilterEditor(parcel);
        }

        @Override
        public FilterEditor[] newArray(int i) {
            return new FilterEditor[i];
        }
    };
}
