package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * One font of a font pack, read from the config.json of its folder: the file name shown for it
 * and the font file with its preview size. The loader adds the pack id, origin, folder and
 * package.
 */
public class FontDir implements Serializable {
    private int id = -1;
    private String fileName;
    private FontFile font;
    private MaterialOriginType.OriginType originType;
    private String path;
    private String assetsPath;
    private String packageName;

    /**
     * The "font" object of the config: the font file inside the folder and its preview text size.
     */
    public static class FontFile implements Serializable {
        private String file;
        private int size = 25;

        public String getFile() {
            return file;
        }

        public int getSize() {
            return size;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public FontFile getFont() {
        return font;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }

    public void setOriginType(MaterialOriginType.OriginType originType) {
        this.originType = originType;
    }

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
