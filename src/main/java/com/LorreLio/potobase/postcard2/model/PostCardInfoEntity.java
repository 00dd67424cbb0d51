/*
 * Realm-stored postcard keyed by id, with a display size, a version and flag ints, a remote
 * imageUrl and a local absolutePath. getCoverUri turns these into the cover location to load,
 * preferring files already on disk over the remote URL. It goes through the realmGet$ accessors,
 * so the same code works on unmanaged instances and on managed Realm proxies.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import io.realm.RealmObject;
import io.realm.PostCardInfoEntityRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.io.Serializable;

public class PostCardInfoEntity extends RealmObject implements PostCardInfoEntityRealmProxyInterface,Serializable {

    public int    isVip;
    public int    ver;
    public int    isNew;
    /**
     * Realm keeps id unique: inserting a second postcard with an existing id fails unless an
     * update-style copy is used, and that copy overwrites the stored one.
     */
    @PrimaryKey
    public int    id;
    public String name;
    public String mainCoverValue;
    public int    hasDownload;
    public String imageUrl;
    public String binaryData;
    public String absolutePath;
    public int width;
    public int height;

    public PostCardInfoEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCoverUri() {

        // The accessor is read here, not the field, because a managed proxy serves its values from
        // the database through the overridden getter.
        String cover = realmGet$absolutePath();

        if (StringUtils.isBlank(cover) == false) {

            // With absolutePath '/cards/7' the first candidate is '/cards/7/cover.jpg'; if that
            // file is missing, the method falls through to the cache lookup.
            cover = cover + "/cover.jpg";

            File file = new File(cover);

            if (file.exists()) {
                return cover;
            }
        }

        // A blank imageUrl has nothing to look up, so it is returned unchanged.
        if (StringUtils.isBlank(realmGet$imageUrl()))
            return realmGet$imageUrl();

        int lastIndex = realmGet$imageUrl().lastIndexOf("/");

        // Only a slash after the first character leads to the cache check; imageUrl 'b.jpg' (index
        // -1) or '/b.jpg' (index 0) goes straight to the final return.
        if (lastIndex > 0) {

            cover = PhotoFileManager.getInstance().getImgCacheDir();

            File file = new File(cover);
            if (file.exists() == false) {

                // Creates the cache directory when it is missing; the mkdirs result is not
                // checked, so if it fails the exists test below simply finds no file.
                file.mkdirs();
            }

            String fileNameString = realmGet$imageUrl().substring(lastIndex);

            cover =  cover + File.separator + fileNameString;

            file = new File(cover);
            if (file.exists() == true) {
                return cover;
            }
        }
        // Neither local file exists, so the remote URL is the cover to load.
        return realmGet$imageUrl();


    }

    @Override
    public int realmGet$isVip() {
        return isVip;
    }

    @Override
    public int realmGet$ver() {
        return ver;
    }

    @Override
    public int realmGet$isNew() {
        return isNew;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$mainCoverValue() {
        return mainCoverValue;
    }

    @Override
    public int realmGet$hasDownload() {
        return hasDownload;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$binaryData() {
        return binaryData;
    }

    @Override
    public String realmGet$absolutePath() {
        return absolutePath;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$isVip(int isVip) {
        this.isVip = isVip;
    }

    @Override
    public void realmSet$ver(int ver) {
        this.ver = ver;
    }

    @Override
    public void realmSet$isNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$mainCoverValue(String mainCoverValue) {
        this.mainCoverValue = mainCoverValue;
    }

    @Override
    public void realmSet$hasDownload(int hasDownload) {
        this.hasDownload = hasDownload;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$binaryData(String binaryData) {
        this.binaryData = binaryData;
    }

    @Override
    public void realmSet$absolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }
}
