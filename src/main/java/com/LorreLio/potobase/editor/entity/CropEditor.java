/*
 * Carries a crop edit across an Android Parcel: a RectF crop area, an integer ratio mode and
 * horizontal and vertical flip flags. writeToParcel and the protected Parcel constructor, reached
 * through CREATOR, handle the fields in one shared order. getEditorType reports the fixed code 4.
 */
package com.LorreLio.potobase.editor.entity;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 裁剪数据
 */

public class CropEditor extends Editor {
    @Override
    public int getEditorType() {
        return 4;
    }

    private RectF cropRect;
    private int ratioMode;
    private boolean horizontalFlip;
    private boolean verticalFlip;

    public RectF getCropRect() {
        return cropRect;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(cropRect, i);
        parcel.writeInt(ratioMode);
        // Each boolean is written as a byte, 1 for true and 0 for false, and the constructor
        // treats any nonzero byte as true; a set horizontal flip writes 1 and reads back true.
        parcel.writeByte((byte) (horizontalFlip ? 1 : 0));
        parcel.writeByte((byte) (verticalFlip ? 1 : 0));
    }

    protected CropEditor(Parcel in) {
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        ratioMode = in.readInt();
        horizontalFlip = in.readByte() != 0;
        verticalFlip = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CropEditor> CREATOR = new Parcelable.Creator<CropEditor>() {
        @Override
        public CropEditor createFromParcel(Parcel parcel) {
            return new CropEditor(parcel);
        }

        @Override
        public CropEditor[] newArray(int i) {
            return new CropEditor[i];
        }
    };
}
