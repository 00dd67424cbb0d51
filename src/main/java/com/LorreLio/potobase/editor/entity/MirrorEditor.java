/*
 * Carries a mirror edit across an Android Parcel, made of a MirrorImageView.MirrorType and a float
 * array of axis points, and reports the fixed editor code 1.
 */
package com.LorreLio.potobase.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

/**
 * 镜像数据
 */

public class MirrorEditor extends Editor {
    @Override
    public int getEditorType() {
        return 1;
    }

    private MirrorImageView.MirrorType mirrorType;
    private float[] axisPoints;

    public MirrorImageView.MirrorType getMirrorType() {
        return mirrorType;
    }

    public float[] getAxisPoints() {
        return axisPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The enum travels as its ordinal, with -1 standing for null. The constructor maps the
        // number back through values(), so reordering MirrorType's constants would change which
        // type a stored parcel restores.
        parcel.writeInt(mirrorType == null ? -1 : mirrorType.ordinal());
        parcel.writeFloatArray(axisPoints);
    }

    protected MirrorEditor(Parcel in) {
        int temp = in.readInt();
        // Any value other than -1 is used directly as an index into values().
        mirrorType = temp == -1 ? null : MirrorImageView.MirrorType.values()[temp];
        axisPoints = in.createFloatArray();
    }

    public static final Parcelable.Creator<MirrorEditor> CREATOR = new Parcelable.Creator<MirrorEditor>() {
        @Override
        public MirrorEditor createFromParcel(Parcel parcel) {
            return new MirrorEditor(parcel);
        }

        @Override
        public MirrorEditor[] newArray(int i) {
            return new MirrorEditor[i];
        }
    };
}
