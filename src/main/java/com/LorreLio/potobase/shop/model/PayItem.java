/*
 * Realm model for a pay item, keyed by id. Its realmGet$ and realmSet$ methods implement
 * PayItemRealmProxyInterface by reading and writing the plain fields. An unmanaged instance, such
 * as one built from a getPayItem response, uses these fields directly.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.postcard2.model.IAPItem;

import io.realm.PayItemRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class PayItem extends RealmObject implements PayItemRealmProxyInterface {
    /**
     * List of IAPItem objects, stored as a Realm relation.
     */
    public RealmList<IAPItem> IAPjson;
    public String backgroundColor;
    public String desc;
    public String icon;
    public String iconColor;
    public String iconValue;
    /**
     * Realm keeps one PayItem per id, so an update-style copy with an existing id replaces that
     * row.
     */
    @PrimaryKey
    public int id;
    public int index;
    public String name;
    public String pic;
    public int picH;
    public String picValue;
    public String type;
    /**
     * Package-private, unlike the other fields; code outside this package reaches it through
     * realmGet$picW.
     */
    int picW;

    /**
     * When the instance is a RealmObjectProxy subclass, its object context is injected here. A
     * plain new PayItem skips this step and stays unmanaged.
     */
    public PayItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the raw RealmList type, as the interface declares, so callers get an unchecked list
     * of IAPItem.
     */
    @Override
    public RealmList realmGet$IAPjson() {
        return this.IAPjson;
    }

    @Override
    public String realmGet$backgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public String realmGet$desc() {
        return this.desc;
    }

    @Override
    public String realmGet$icon() {
        return this.icon;
    }

    @Override
    public String realmGet$iconColor() {
        return this.iconColor;
    }

    @Override
    public String realmGet$iconValue() {
        return this.iconValue;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$index() {
        return this.index;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$pic() {
        return this.pic;
    }

    @Override
    public int realmGet$picH() {
        return this.picH;
    }

    @Override
    public String realmGet$picValue() {
        return this.picValue;
    }

    @Override
    public int realmGet$picW() {
        return this.picW;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    /**
     * Setters assign the field without checks, so null values are stored as given.
     */
    @Override
    public void realmSet$IAPjson(RealmList iapJson) {
        this.IAPjson = iapJson;
    }

    @Override
    public void realmSet$backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void realmSet$desc(String desc) {
        this.desc = desc;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$iconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    @Override
    public void realmSet$iconValue(String iconValue) {
        this.iconValue = iconValue;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$pic(String pic) {
        this.pic = pic;
    }

    @Override
    public void realmSet$picH(int picH) {
        this.picH = picH;
    }

    @Override
    public void realmSet$picValue(String picValue) {
        this.picValue = picValue;
    }

    @Override
    public void realmSet$picW(int picW) {
        this.picW = picW;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
