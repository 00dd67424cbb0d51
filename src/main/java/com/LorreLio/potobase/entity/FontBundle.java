package com.LorreLio.potobase.entity;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

/**
 * A font (label) pack: read from its config.json or listed by the server. items holds one FontDir
 * per font folder of the pack; it stays null for a pack not downloaded yet.
 */
public class FontBundle extends ParentBundle implements Serializable {
    private String name;
    private String fullname;
    private String cover;
    private String path;
    private String assetsPath;
    private boolean colorful;
    private List<FontDir> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * The pack folder as a URI string: "file://..." for a downloaded pack,
     * "file:///android_asset/..." for one in the assets.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    /**
     * Any nonzero flag means true.
     */
    public void setColorful(int colorful) {
        this.colorful = colorful != 0;
    }

    public boolean getColorful() {
        return colorful;
    }

    public List<FontDir> getItems() {
        return items;
    }

    public void setItems(List<FontDir> items) {
        this.items = items;
    }

    /**
     * The cover file inside the pack folder, e.g. "file:///a/b" and "cover.png" give
     * "file:///a/b/cover.png".
     */
    public Uri getCoverUri() {
        return Uri.parse(path + "/" + cover);
    }
}
