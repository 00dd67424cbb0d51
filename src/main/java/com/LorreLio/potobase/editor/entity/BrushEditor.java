/*
 * Carries a brush edit across an Android Parcel: two ParcelablePaint objects, a Rect area and a
 * list of MosaicPath strokes. writeToParcel and the protected Parcel constructor, reached through
 * CREATOR, must handle the four fields in the same order, because Parcel data is positional.
 * getEditorType reports the fixed code 6.
 */
package com.LorreLio.potobase.editor.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.LorreLio.potobase.widget.mosaic.MosaicPath;

import java.util.ArrayList;
import java.util.List;

public class BrushEditor extends Editor {
    @Override
    public int getEditorType() {
        return 6;
    }

    private ParcelablePaint paint;
    private ParcelablePaint secondaryPaint;
    private Rect area;
    private List<MosaicPath> paths;

    public ParcelablePaint getPaint() {
        return paint;
    }

    public ParcelablePaint getSecondaryPaint() {
        return secondaryPaint;
    }

    public Rect getArea() {
        return area;
    }

    public List<MosaicPath> getPaths() {
        return paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null paint, secondary paint or area is written as a null marker by writeParcelable and
        // comes back as null from readParcelable.
        parcel.writeParcelable(paint, i);
        parcel.writeParcelable(secondaryPaint, i);
        parcel.writeParcelable(area, i);
        parcel.writeList(paths);
    }

    protected BrushEditor(Parcel in) {
        paint = in.readParcelable(ParcelablePaint.class.getClassLoader());
        secondaryPaint = in.readParcelable(ParcelablePaint.class.getClassLoader());
        area = in.readParcelable(Rect.class.getClassLoader());
        // readList fills a list it is given rather than returning one, so an empty ArrayList is
        // created first and paths is never null after reading; the MosaicPath class loader lets
        // the Parcel resolve the element class.
        paths = new ArrayList<>();
        in.readList(paths, MosaicPath.class.getClassLoader());
    }

    public static final Parcelable.Creator<BrushEditor> CREATOR = new Parcelable.Creator<BrushEditor>() {
        @Override
        public BrushEditor createFromParcel(Parcel parcel) {
            return new BrushEditor(parcel);
        }

        @Override
        public BrushEditor[] newArray(int i) {
            return new BrushEditor[i];
        }
    };
}
