/*
 * Stores a collage draft as a Realm object keyed by draftId, holding the draft content as a JSON
 * string, a creation time and a file path. The two factories stamp the current time and take the
 * file's absolute path. One factory serializes a collage entity with Gson; the other stores
 * content already in string form. The CollageDraft accessors return the same fields as the plain
 * getters: getCollageJson returns data and getPreviewPath returns filePath.
 */
package com.LorreLio.potobase.entity;

import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class DraftEntityRealm extends RealmObject implements CollageDraft {
    @PrimaryKey
    private String draftId;
    private String data;
    private int type;
    private long createTime;
    private String filePath;

    /**
     * No-argument constructor that Realm needs to instantiate stored objects.
     */
    public DraftEntityRealm() {
    }

    private DraftEntityRealm(String id, BraveCollageActivity.CollageEntity collage, long createTime, String filePath) {
        this.draftId = id;
        this.data = new Gson().toJson(collage);
        this.createTime = createTime;
        this.filePath = filePath;
        // Both constructors set type to 1, and no shown code changes it.
        this.type = 1;
    }

    private DraftEntityRealm(String id, String content, long createTime, String filePath) {
        this.draftId = id;
        this.data = content;
        this.createTime = createTime;
        this.filePath = filePath;
        this.type = 1;
    }

    public static DraftEntityRealm createFromCollage(String id, BraveCollageActivity.CollageEntity collage, File file) {
        return new DraftEntityRealm(id, collage, System.currentTimeMillis(), file.getAbsolutePath());
    }

    /**
     * Stores content unparsed, so it must already be in the form getCollageJson callers expect.
     */
    public static DraftEntityRealm createFromFile(String id, String content, File file) {
        return new DraftEntityRealm(id, content, System.currentTimeMillis(), file.getAbsolutePath());
    }

    public String getIdentity() {
        return draftId;
    }

    @Override
    public String getDraftId() {
        return draftId;
    }

    public long getTimestamp() {
        return createTime;
    }

    public String getContent() {
        return data;
    }

    @Override
    public String getCollageJson() {
        return data;
    }

    public String getPath() {
        return filePath;
    }

    @Override
    public String getPreviewPath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "DraftEntityRealm{" +
                "data='" + data + '\'' +
                ", type=" + type +
                ", createTime=" + createTime +
                ", filePath='" + filePath + '\'' +
                ", draftId='" + draftId + '\'' +
                '}';
    }
}
