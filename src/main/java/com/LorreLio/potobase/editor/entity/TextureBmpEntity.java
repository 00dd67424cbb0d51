package com.LorreLio.potobase.editor.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * A sticker bitmap that the editor baked into its GL render, kept so that the save service can
 * load it again: its texture id, the sticker's path and package, and the URI of the temp file the
 * bitmap was written to (kept as a string, so the entity can be serialized into an intent).
 */
public class TextureBmpEntity implements Serializable {
    private int id;
    private String packageName;
    private String path;
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }
}
