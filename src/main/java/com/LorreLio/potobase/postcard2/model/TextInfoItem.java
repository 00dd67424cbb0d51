/*
 * Serializable holder for a text part's width, height, name and url; not a RealmObject.
 */
package com.LorreLio.potobase.postcard2.model;

import java.io.Serializable;

/**
 * 文字部分信息 class
 */
public class TextInfoItem implements Serializable{
    public int width;
    public int height;
    public String name;
    public String url;

    public TextInfoItem() {
    }
}
