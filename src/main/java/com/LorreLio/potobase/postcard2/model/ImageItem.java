/*
 * Realm-stored, Serializable image reference of width, height and url. The constructor injects the
 * object context only for a Realm proxy instance. On an unmanaged instance the realmGet$/realmSet$
 * methods just read and write the public fields, while a managed proxy overrides them, so code
 * holding a managed object should use them rather than the fields.
 */
package com.LorreLio.potobase.postcard2.model;

import io.realm.RealmObject;
import io.realm.ImageItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ImageItem extends RealmObject implements ImageItemRealmProxyInterface,Serializable{
    public int width;
    public int height;
    public String url;

    public ImageItem() {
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
