package com.LorreLio.potobase.entity;

import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;

import io.realm.RealmModel;

import java.io.File;

/**
 * A saved collage draft as CollageManager sees it: its id, the collage's JSON and its preview
 * picture. Drafts are stored as DraftEntityRealm rows.
 */
public interface CollageDraft extends RealmModel {

    String getDraftId();

    String getCollageJson();

    String getPreviewPath();

    /**
     * False once the draft has been deleted.
     */
    boolean isValid();

    static CollageDraft createFromCollage(String id, BraveCollageActivity.CollageEntity collage, File file) {
        return DraftEntityRealm.createFromCollage(id, collage, file);
    }

    static CollageDraft createFromFile(String id, String content, File file) {
        return DraftEntityRealm.createFromFile(id, content, file);
    }
}
