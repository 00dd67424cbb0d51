/*
 * Holds one stroke as its list of points, an integer width and an image Uri, and lets it travel
 * through a Parcel. The public constructor checks its inputs; the Parcel constructor, reached only
 * through CREATOR, reads the fields back in the order writeToParcel writes them: the point list,
 * then the width, then the Uri.
 */
package com.LorreLio.potobase.widget.mosaic;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * 组成马赛克或模糊或橡皮擦的path
 */


@SuppressWarnings("ALL")
public class MosaicPath implements Parcelable {


    private ArrayList<PointF> mPathPointFs;//组成路径的点的集合
    private int mPathWidth;//路径的宽度
    private Uri mUri;//图片的Uri

    public MosaicPath(@NonNull ArrayList<PointF> path, @NonNull int pathWidth, @NonNull Uri uri) {

        // Only a width of exactly zero is rejected, so a negative width passes.
        if (path==null || uri==null||pathWidth==0) {
            throw new RuntimeException("the path or the uri or the pathWidth is invalid!");
        }

        // The caller's list is stored by reference, so later changes to it show through
        // getPathPointFs.
        mPathPointFs = path;
        mPathWidth = pathWidth;
        mUri = uri;
    }

    public ArrayList<PointF> getPathPointFs() {
        return mPathPointFs;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getPathWidth() {
        return mPathWidth;
    }

    public static final Parcelable.Creator<MosaicPath> CREATOR = new Parcelable.Creator<MosaicPath>() {
        @Override
        public MosaicPath createFromParcel(Parcel in) {
            return new MosaicPath(in);
        }

        @Override
        public MosaicPath[] newArray(int size) {
            return new MosaicPath[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in MosaicPath(Parcel); swapping any two lines here or
        // there misreads every field after them.
        dest.writeTypedList(this.mPathPointFs);
        dest.writeInt(this.mPathWidth);
        dest.writeParcelable(this.mUri, flags);
    }

    protected MosaicPath(Parcel in) {
        // createTypedArrayList reads back the list written by writeTypedList, building each point
        // with PointF.CREATOR.
        this.mPathPointFs = in.createTypedArrayList(PointF.CREATOR);
        this.mPathWidth = in.readInt();
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "MosaicPath{" +
                "mPathPointFs=" + mPathPointFs +
                ", mPathWidth=" + mPathWidth +
                ", mUri=" + mUri +
                '}';
    }
}
