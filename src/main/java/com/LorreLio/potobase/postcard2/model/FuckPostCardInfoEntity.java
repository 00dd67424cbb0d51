/*
 * Plain postcard record whose getCoverUri picks the image to show: cover.jpg inside absolutePath
 * if that file exists, else a file named after imageUrl's last segment in the image cache
 * directory if it exists, else imageUrl itself. It has the same fields and lookup as
 * PostCardInfoEntity, but reads the fields directly and has no Realm storage.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import java.io.File;

public class FuckPostCardInfoEntity {



    public int    isVip;
    public int    ver;
    public int    isNew;
    public int    id;
    public String name;
    public String mainCoverValue;
    public int    hasDownload;
    public String imageUrl;

    public String binaryData;
    public String absolutePath;
    public int width;
    public int height;


    public String getCoverUri() {

        String cover = absolutePath;

        if (StringUtils.isBlank(cover) == false) {

            cover = cover + "/cover.jpg";

            File file = new File(cover);

            if (file.exists()) {
                return cover;
            }
        }

        if (StringUtils.isBlank(imageUrl))
            return imageUrl;

        int lastIndex = imageUrl.lastIndexOf("/");

        if (lastIndex > 0) {

            cover = PhotoFileManager.getInstance().getImgCacheDir();

            File file = new File(cover);
            if (file.exists() == false) {

                file.mkdirs();
            }

            // The substring keeps the slash, so imageUrl 'x/y/b.jpg' gives cacheDir + separator +
            // '/b.jpg'.
            String fileNameString = imageUrl.substring(lastIndex);

            cover =  cover + File.separator + fileNameString;

            file = new File(cover);
            if (file.exists() == true) {
                return cover;
            }
        }
        return imageUrl;


    }
}
