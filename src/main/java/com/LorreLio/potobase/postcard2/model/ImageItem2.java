/*
 * Realm-stored, Serializable image reference with the same width, height and url fields and
 * accessors as ImageItem. Because it is a separate RealmObject subclass, Realm stores it in its
 * own table.
 */
package com.LorreLio.potobase.postcard2.model;

import io.realm.RealmObject;
import io.realm.ImageItem2RealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ImageItem2 extends RealmObject implements ImageItem2RealmProxyInterface,Serializable{
    public int width;
    public int height;
    public String url;



    /**
     * Injects the Realm object context only when this instance is a Realm proxy; a plain new
     * ImageItem2 skips the call.
     */
    public ImageItem2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
