/*
 * Immutable holder of a media bucket's name, id and directory, set once by the constructor.
 * toString prints all three fields.
 */
package com.LorreLio.potobase.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The folder (media bucket) an image belongs to: its display name, its id and its directory.
 */
public class BucketEntity implements Serializable {
    @Expose
    private String bucketName;
    /**
     * The id is boxed, so it can be null.
     */
    @Expose
    private Integer bucketId;
    @Expose
    private String path;

    public BucketEntity(String bucketName, Integer bucketId, String path) {
        this.bucketName = bucketName;
        this.bucketId = bucketId;
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public Integer getBucketId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "BucketEntity{" +
                "bucketName='" + bucketName + '\'' +
                ", bucketId=" + bucketId +
                ", path='" + path + '\'' +
                '}';
    }
}
