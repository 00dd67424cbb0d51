/*
 * Holds four side flags as strings and moves them through a Parcel, where CREATOR rebuilds an
 * instance with the protected constructor.
 */
package com.LorreLio.potobase.entity.poster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which sides of a template sticker get a border line: each side is "true" or "false".
 */
public class BoardTLBR implements Parcelable {

    public String top;
    public String left;
    public String bottom;
    public String right;

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sides go out in the order top, left, bottom, right, and the Parcel constructor reads
        // them back in that order; changing one without the other swaps sides.
        dest.writeString(this.top);
        dest.writeString(this.left);
        dest.writeString(this.bottom);
        dest.writeString(this.right);
    }

    public BoardTLBR() {
    }

    protected BoardTLBR(Parcel in) {
        this.top = in.readString();
        this.left = in.readString();
        this.bottom = in.readString();
        this.right = in.readString();
    }

    public static final Creator<BoardTLBR> CREATOR = new Creator<BoardTLBR>() {
        @Override
        public BoardTLBR createFromParcel(Parcel source) {
            return new BoardTLBR(source);
        }

        @Override
        public BoardTLBR[] newArray(int size) {
            return new BoardTLBR[size];
        }
    };
}
