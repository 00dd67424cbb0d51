/*
 * Describes a filter package: its name, cover and sample images, its storage location (filePath
 * for files, assetsPath for assets) and its list of Filter2Proxy children. registChildren must run
 * once filters are set. It gives each child a SimpleFilter2Bundle parent and the bundle's id,
 * which FilterBitmapUtils later reads to locate curve and LUT files. Cover and sample Uris are
 * derived by joining filePath with the stored file names.
 */
package com.LorreLio.potobase.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Filter2Bundle extends ParentBundle implements Serializable {

    String type;//类型FullName

    String name;//滤镜包名字

    String cover;//图片封面

    String sample;//样图

    List<Filter2Proxy> filters;//滤镜列表

    String filePath;

    String assetsPath;

    String fullname;

    /**
     * A null filter list is skipped. Each child's own id is overwritten with the bundle id, and it
     * gets a SimpleFilter2Bundle built from this bundle.
     */
    public void registChildren() {
        if (filters != null) {
            for (Filter2Proxy filter2Proxy : filters) {
                filter2Proxy.setFullParent(this);
                filter2Proxy.setId(this.getId());
            }
        }
    }



    /**
     * Only filePath is used, so a bundle with only an assetsPath gets a null cover Uri.
     */
    public Uri getCoverUri() {
        Uri uri = getUriByFilename(filePath, cover);
        return uri;
    }

    public Uri getSampleUri() {
        Uri uri = getUriByFilename(filePath, sample);
        return uri;
    }

    public static Uri getUriByFilename(String filePath, String fileName) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            Uri uri = Uri.parse(filePath + "/" + fileName);
            return uri;
        }
        return null;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public List<Filter2Proxy> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter2Proxy> filters) {
        this.filters = filters;
    }




    @Override
    public String toString() {
        // fullname is not included in this output.
        StringBuffer sb = new StringBuffer();
        sb.append("Filter2Bundle");
        sb.append("{originType=").append(getOriginType());
        sb.append(", id=").append(getId());
        sb.append(", icon='").append(getIcon()).append('\'');
        sb.append(", identity='").append(getIdentity()).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", cover='").append(cover).append('\'');
        sb.append(", sample='").append(sample).append('\'');
        sb.append(", filters=").append(filters);
        sb.append(", filePath='").append(filePath).append('\'');
        sb.append(", assetsPath='").append(assetsPath).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
