package com.LorreLio.potobase.entity.poster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One font entry of a template sticker: the font file inside the template folder, the family
 * name and the size in design pixels, all kept as the strings config.json holds.
 */
public class Sticker_font implements Parcelable {

    private String fontfile;
    private String fontname;
    private String fontsize;

    public String getFontfile() {
        return fontfile;
    }

    public String getFontname() {
        return fontname;
    }

    public String getFontsize() {
        return fontsize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fontfile);
        dest.writeString(this.fontname);
        dest.writeString(this.fontsize);
    }

    public Sticker_font() {
    }

    protected Sticker_font(Parcel in) {
        this.fontfile = in.readString();
        this.fontname = in.readString();
        this.fontsize = in.readString();
    }

    public static final Creator<Sticker_font> CREATOR = new Creator<Sticker_font>() {
        @Override
        public Sticker_font createFromParcel(Parcel source) {
            return new Sticker_font(source);
        }

        @Override
        public Sticker_font[] newArray(int size) {
            return new Sticker_font[size];
        }
    };
}
