package com.LorreLio.potobase.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * What a filter needs to know of its pack: names, where its files are and where they come from.
 * It is a copy taken when the pack registers its children, without the pack's filter list, so a
 * filter and its parent don't refer to each other.
 */
public class SimpleFilter2Bundle implements Serializable {
    private String name;
    private String fullName;
    private MaterialOriginType.OriginType originType;
    private String filePath;
    private String assetsPath;
    private String packageName;
    private String sample;

    public SimpleFilter2Bundle(Filter2Bundle bundle) {
        name = bundle.getName();
        fullName = bundle.getFullname();
        originType = bundle.getOriginType();
        filePath = bundle.getFilePath();
        assetsPath = bundle.getAssetsPath();
        packageName = bundle.getPackageName();
        sample = bundle.getSample();
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The pack's sample image, resolved against its file path as the pack does it.
     */
    public Uri getSampleUri() {
        return Filter2Bundle.getUriByFilename(filePath, sample);
    }
}
