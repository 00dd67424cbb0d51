package com.LorreLio.potobase.editor.entity;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * One recorded edit of a photo. getEditorType tells the kinds apart: 1 mirror, 2 filter, 3
 * adjust, 4 crop, 5 focus, 6 brush. Editors travel in intents, as parcels or inside a
 * serialized list.
 */
public abstract class Editor implements Parcelable, Serializable {

    public abstract int getEditorType();
}
