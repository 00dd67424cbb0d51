package com.LorreLio.potobase.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A bundle of background textures, read from the config.json of an assets/background folder: its
 * identity and its textures. The loader adds where the folder is, as a URI base (path) and as an
 * assets path.
 */
public class NewBgBundle implements Serializable {
    private String identity;
    private List<TextureEntity> textures;
    private String path;
    private String assetsPath;

    public String getIdentity() {
        return identity;
    }

    public List<TextureEntity> getTextures() {
        return textures;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }
}
