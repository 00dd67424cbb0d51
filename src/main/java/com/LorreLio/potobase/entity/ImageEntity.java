/*
 * Describes one picture: its media-store id, its url (a plain path or a file URI), names, dates,
 * size, bucket, and an optional Filter2Proxy with the time it was set. The source is inferred from
 * the id. An empty id means a camera picture, and a "potoShare" prefix means a shared picture.
 * getUri builds a media-store content Uri for other ids and a file Uri for the rest. getFile turns
 * url into a File on first use and caches it in a transient field, so it is rebuilt after
 * deserialisation.
 */
package com.LorreLio.potobase.entity;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;

public class ImageEntity implements Serializable {
    /**
     * Shared by all instances and incremented only by the no-arg constructor. The other
     * constructors leave constructId null.
     */
    private static int count = 0;
    private String constructId;
    @Expose
    private String id;
    @Expose
    private String url;
    @Expose
    String display_name;
    @Expose
    long date_added;
    @Expose
    long date_modified;
    @Expose
    private BucketEntity bucket;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private Filter2Proxy filterProxy;
    private long mFilterTimeStamp;
    /**
     * Transient, so it is not serialised; getFile fills it in again on the first call after a
     * restore.
     */
    transient File mFile;

    public ImageEntity() {
        constructId = "ImageEntity" + (count++);
    }

    public ImageEntity(String _id, String path, String _display_name, long _date_added, long _date_modified, String bucket_id, Integer bucket_number, int width, int height, String bucket_display_name) {
        this.id = _id;
        this.url = path;
        this.display_name = _display_name;
        this.date_added = _date_added;
        this.date_modified = _date_modified;
        this.bucket = new BucketEntity(bucket_id, bucket_number, bucket_display_name);
        this.width = width;
        this.height = height;
    }
    public ImageEntity(String _id, String path, String _display_name, long _date_added, long _date_modified, String bucket_id, Integer bucket_number, int width, int height) {
        this.id = _id;
        this.url = path;
        this.display_name = _display_name;
        this.date_added = _date_added;
        this.date_modified = _date_modified;
        // getFile reads url, so this line relies on url having been assigned above it. The
        // bucket's display name is then the parent directory of the file.
        this.bucket = new BucketEntity(bucket_id, bucket_number, getFile().getParent());
        this.width = width;
        this.height = height;
    }

    public boolean isFromCamera() {
        return TextUtils.isEmpty(id);
    }
    public boolean isFromShare() {
        return id != null && id.startsWith("potoShare");
    }

    public static String getIdForNative(ImageEntity imageEntity) {
        // The same url gives the same id across instances. getFullId derives a second, distinct
        // key from the same hash by appending "full".
        return imageEntity == null ? null : String.valueOf(imageEntity.getUrl().hashCode());
    }

    public static String getFullId(ImageEntity imageEntity) {
        return imageEntity == null ? null : new StringBuffer().append(String.valueOf(imageEntity.getUrl().hashCode())).append("full").toString();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BucketEntity getBucket() {
        return bucket;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getId() {
        return id;
    }


    public Filter2Proxy getFilterProxy() {
        return filterProxy;
    }

    public void setFilterProxy(Filter2Proxy filterProxy) {
        this.filterProxy = filterProxy;
    }

    /**
     * Records the time in milliseconds. setFilterProxy leaves the earlier timestamp untouched.
     */
    public void setFilterProxyWithStamp(Filter2Proxy filterProxy) {
        this.filterProxy = filterProxy;
        mFilterTimeStamp = System.currentTimeMillis();
    }

    public long getTheFilterTimeStamp(){
      return mFilterTimeStamp;
    }

    public File getFile() {

        if (url == null) return null;
        if (mFile == null) {
            if (url.startsWith("file")) {
                Uri uri = Uri.parse(url);
                mFile = new File(uri.getPath());
            } else {
                mFile = new File(url);
            }
        }
        return mFile;
    }

    public Uri getUri() {

        Uri uri;
        if (TextUtils.isEmpty(id) || id.startsWith("potoShare")) {
            uri = Uri.parse(url);
            if (uri.isRelative() || url.startsWith("/")) {
                File file = getFile();
                if (file != null)
                    uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }
        return uri;
    }

    @Override
    public String toString() {
        return "ImageEntity{" +
                "constructId='" + constructId + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", display_name='" + display_name + '\'' +
                ", date_added=" + date_added +
                ", date_modified=" + date_modified +
                ", bucket=" + bucket +
                ", width=" + width +
                ", height=" + height +
                ", filterProxy=" + filterProxy +
                ", mFilterTimeStamp=" + mFilterTimeStamp +
                ", mFile=" + mFile +
                '}';
    }
}
