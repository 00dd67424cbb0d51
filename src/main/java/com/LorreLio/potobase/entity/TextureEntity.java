package com.LorreLio.potobase.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * One background texture of a background bundle: the texture and thumbnail file names from the
 * config, its base colour, and the id and URIs the loader sets. The URIs are kept as strings so
 * the entity can be serialized into an intent.
 */
public class TextureEntity implements Serializable {
    private String texture;
    private String thumb;
    private int color;
    private String textureId;
    private String picassoTextureUri;
    private String picassoThumbUri;

    public String getTexture() {
        return texture;
    }

    public String getThumb() {
        return thumb;
    }

    public int getColor() {
        return color;
    }

    public String getTextureId() {
        return textureId;
    }

    public void setTextureId(String textureId) {
        this.textureId = textureId;
    }

    public Uri getPicassoTextureUri() {
        return picassoTextureUri == null ? null : Uri.parse(picassoTextureUri);
    }

    public void setPicassoTextureUri(Uri uri) {
        picassoTextureUri = uri == null ? null : uri.toString();
    }

    public Uri getPicassoThumbUri() {
        return picassoThumbUri == null ? null : Uri.parse(picassoThumbUri);
    }

    public void setPicassoThumbUri(Uri uri) {
        picassoThumbUri = uri == null ? null : uri.toString();
    }
}
