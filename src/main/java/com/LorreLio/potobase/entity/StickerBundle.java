/*
 * Describes a sticker pack: its name, its cover, its image file names with optional per-image
 * info, the asset and file directories it comes from, and its market and material type values.
 * getReadPaths joins filePath with each image name and caches the result; getCoverUri builds a Uri
 * from filePath and cover. Id, identity, origin type and icon come from ParentBundle and appear in
 * toString.
 */
package com.LorreLio.potobase.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerBundle extends ParentBundle implements Serializable {
    private String name;
    private List<String> images;
    private List<StickerImageInfoBundle> images2;
    private String cover;
    private String assetsPath;
    private String filePath;
    private List<String> fullImagePaths;

    public boolean colorful;

    public boolean getColorful() {
        return colorful;
    }

    /**
     * Takes an int flag: any non-zero value, such as 1 or -1, gives true, and only 0 gives false.
     */
    public void setColorful(int colorful) {
        this.colorful = colorful != 0;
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

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<StickerImageInfoBundle> getImageInfoList() {
        return images2;
    }

    public void setImagesInfoList(List<StickerImageInfoBundle> imagesList) {
        this.images2 = imagesList;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reuses the cached paths only when their count matches the current image list. Replacing the
     * images with a list of a different length rebuilds the cache, but a new list of the same
     * length returns the old paths. Example: filePath "/data/s" with images ["a.png", "b.png"]
     * gives "/data/s/a.png" and "/data/s/b.png". images must be non-null.
     */
    public List<String> getReadPaths() {
        if (fullImagePaths != null && fullImagePaths.size() == images.size()) {
            return fullImagePaths;
        }

        fullImagePaths = new ArrayList<>();
        for (String name : images) {
            fullImagePaths.add(filePath + File.separatorChar + name);
        }
        return fullImagePaths;
    }

    public Uri getCoverUri() {
        // Joins with "/" rather than the platform separator and parses the result as is, so the
        // Uri carries a scheme only if filePath starts with one.
        return Uri.parse(filePath + "/" + cover);
    }

    private int marketType;
    private String marketUrl;

    public int getMarketType() {
        return marketType;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    @Override
    public String toString() {
        return "StickerBundle{" +
                ", id=" + super.getId() +
                ", identity='" + super.getIdentity() + "\'" +
                ", name='" + name + "'," +
                "\n+ cover='" + cover + '\'' +
                ", filePath='" + filePath + "\'" +
                ", assetsPath='" + assetsPath + "\', marketType='" + marketType + '\'' +
                ", marketUrl='" + marketUrl + '\'' +
                "originType=" + super.getOriginType() +
                ", icon='" + super.getIcon() + "\'" +
                '}' + "\n";
    }

    private int materialType;


    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
}
