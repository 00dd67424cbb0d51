/*
 * Carries a focus edit across an Android Parcel: integer mode and shape, a float size and three
 * float arrays of points. writeToParcel and the Parcel constructor, reached through CREATOR, keep
 * one shared field order. The public no-argument constructor builds an instance whose numbers are
 * zero and whose arrays are null. getEditorType reports the fixed code 5.
 */
package com.LorreLio.potobase.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FocusEditor extends Editor {
    @Override
    public int getEditorType() {
        return 5;
    }

    private int focusMode;

    private int focusShape;
    private float focusSize;

    private float[] focusPoints;

    private float[] pointsX;
    private float[] pointsY;

    public int getFocusMode() {
        return focusMode;
    }

    public int getFocusShape() {
        return focusShape;
    }

    public float getFocusSize() {
        return focusSize;
    }

    public float[] getFocusPoints() {
        return focusPoints;
    }

    public float[] getPointsX() {
        return pointsX;
    }

    public float[] getPointsY() {
        return pointsY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(focusMode);
        parcel.writeInt(focusShape);
        parcel.writeFloat(focusSize);
        // writeFloatArray records a length before the elements and marks a null array specially,
        // so on read createFloatArray allocates a fresh array of the written length, or returns
        // null for a null array.
        parcel.writeFloatArray(focusPoints);
        parcel.writeFloatArray(pointsX);
        parcel.writeFloatArray(pointsY);
    }

    public FocusEditor() {
    }

    protected FocusEditor(Parcel in) {
        focusMode = in.readInt();
        focusShape = in.readInt();
        focusSize = in.readFloat();
        focusPoints = in.createFloatArray();
        pointsX = in.createFloatArray();
        pointsY = in.createFloatArray();
    }

    public static final Parcelable.Creator<FocusEditor> CREATOR = new Parcelable.Creator<FocusEditor>() {
        @Override
        public FocusEditor createFromParcel(Parcel parcel) {
            return new FocusEditor(parcel);
        }

        @Override
        public FocusEditor[] newArray(int i) {
            return new FocusEditor[i];
        }
    };
}
