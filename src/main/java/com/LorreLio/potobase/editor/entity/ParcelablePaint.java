package com.LorreLio.potobase.editor.entity;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The settings of a Paint that a brush edit keeps: style, anti-alias, stroke join, cap and width,
 * the corner radius of its path effect, colour and transfer mode. A Paint itself can't be
 * parcelled; toPaint builds one from these values.
 */
public class ParcelablePaint implements Parcelable, Serializable {
    private Paint.Style style = Paint.Style.FILL;
    private boolean antiAlias;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private Paint.Cap strokeCap = Paint.Cap.BUTT;
    private float strokeWidth;
    private float cornerRadius;
    private int color;
    private PorterDuff.Mode xferMode = PorterDuff.Mode.SRC_OVER;

    public Paint.Style getStyle() {
        return style;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getColor() {
        return color;
    }

    public PorterDuff.Mode getXferMode() {
        return xferMode;
    }

    /**
     * A new Paint with the style, anti-alias, join, cap, width and colour set; the corner radius
     * and transfer mode are left to the caller.
     */
    public Paint toPaint() {
        Paint paint = new Paint();
        paint.setStyle(style);
        paint.setAntiAlias(antiAlias);
        paint.setStrokeJoin(strokeJoin);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        return paint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enums go out as ordinals; the constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(style.ordinal());
        dest.writeByte((byte) (antiAlias ? 1 : 0));
        dest.writeInt(strokeJoin.ordinal());
        dest.writeInt(strokeCap.ordinal());
        dest.writeFloat(strokeWidth);
        dest.writeFloat(cornerRadius);
        dest.writeInt(color);
        dest.writeInt(xferMode.ordinal());
    }

    protected ParcelablePaint(Parcel in) {
        style = Paint.Style.values()[in.readInt()];
        antiAlias = in.readByte() != 0;
        strokeJoin = Paint.Join.values()[in.readInt()];
        strokeCap = Paint.Cap.values()[in.readInt()];
        strokeWidth = in.readFloat();
        cornerRadius = in.readFloat();
        color = in.readInt();
        xferMode = PorterDuff.Mode.values()[in.readInt()];
    }

    public static final Parcelable.Creator<ParcelablePaint> CREATOR = new Parcelable.Creator<ParcelablePaint>() {
        @Override
        public ParcelablePaint createFromParcel(Parcel parcel) {
            return new ParcelablePaint(parcel);
        }

        @Override
        public ParcelablePaint[] newArray(int i) {
            return new ParcelablePaint[i];
        }
    };
}
