/*
 * Describes one filter inside a package, serialisable through both Gson (the @Expose fields) and
 * Java serialisation. The type field decides how FilterBitmapUtils renders it. The avc and curve
 * types use avc_file, the lut type uses lut_image, and both are resolved against the parent
 * bundle's paths. The parent is a SimpleFilter2Bundle set through setFullParent when
 * Filter2Bundle.registChildren runs. Equality and hashing consider only avc_file, filterId and
 * type.
 */
package com.LorreLio.potobase.entity;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Filter2Proxy implements Serializable{

    public static final String TYPE_AVC = "avc";
    public static final String TYPE_LUT = "lut";
    public static final String TYPE_CURVE = "curve";
    /**
     * FilterBitmapUtils has no branch for this type, so its dispatch methods return null for it.
     */
    public static final String TYPE_BEAUTY = "beauty";

    @Expose
    String filterId;
    @Expose
    String type;
    @Expose
    String avc_file;
    @Expose
    String lut_image;
    @Expose
    boolean avc_encrypted;
    @Expose
    SimpleFilter2Bundle parent;

    /**
     * Stays -1 until registChildren copies the bundle id into it.
     */
    @Expose
    int id = -1;



    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvc_file() {
        return avc_file;
    }

    public void setAvc_file(String avc_file) {
        this.avc_file = avc_file;
    }

    public String getLut_image() {
        return lut_image;
    }

    public void setLut_image(String lut_image) {
        this.lut_image = lut_image;
    }

    public boolean isAvc_encrypted() {
        return avc_encrypted;
    }

    public void setAvc_encrypted(boolean avc_encrypted) {
        this.avc_encrypted = avc_encrypted;
    }

    public SimpleFilter2Bundle getParent() {
        return parent;
    }

    public void setParent(SimpleFilter2Bundle simpleParent) {
        this.parent = simpleParent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setFullParent(Filter2Bundle fullParent) {
        this.setParent(new SimpleFilter2Bundle(fullParent));
    }


    public static Uri getLut_imageUri(@NonNull Filter2Proxy filter2Proxy, @NonNull SimpleFilter2Bundle simpleFilter2Bundle) {
        Uri uri = null;
        if(filter2Proxy != null && simpleFilter2Bundle != null) {
            uri = Filter2Bundle.getUriByFilename(simpleFilter2Bundle.getFilePath(), filter2Proxy.getLut_image());
        }

        return uri;
    }

    /**
     * avc_file takes priority over lut_image. The split limit of 2 keeps the text before the first
     * dot only. For example, filterId "F1" with avc_file "warm.acv" gives "F1warm", and "a.b.acv"
     * gives "F1a". Returns "" when neither file is set.
     */
    public String getName() {
        if (avc_file != null && avc_file.length() > 0) {
            String[] strArray = avc_file.split("\\.", 2);
            return filterId + strArray[0];
        } else if (lut_image != null && lut_image.length() > 0) {
            String[] strArray = lut_image.split("\\.", 2);
            return filterId + strArray[0];
        }
        return "";
    }

    /**
     * lut_image, parent, id and avc_encrypted are ignored, so two proxies with the same filterId,
     * type and avc_file are equal even if their lookup images differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter2Proxy that = (Filter2Proxy) o;

        if (avc_file != null ? !avc_file.equals(that.avc_file) : that.avc_file != null) return false;
        if (filterId != null ? !filterId.equals(that.filterId) : that.filterId != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    /**
     * Built from the same three fields as equals, combined with the multiplier 31, so equal
     * objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = avc_file != null ? avc_file.hashCode() : 0;
        result = 31 * result + (filterId != null ? filterId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Filter2Proxy{" +
                "id='" + id + "'" +
                "filterId='" + filterId + '\'' +
                ", type='" + type + '\'' +
                ", avc_file='" + avc_file + '\'' +
                ", lut_image='" + lut_image + '\'' +
                ", avc_encrypted=" + avc_encrypted +
                ", parent=" + parent +
                '}';
    }

}
