/*
 * Realm-stored, Serializable purchase entry: an id, a type, a name, an icon and an iconColor, plus
 * a list of IAPItem purchase options. Its fields are package-private, so code outside this package
 * reaches them only through the realmGet$/realmSet$ methods. On an unmanaged instance those
 * methods touch the fields, and on a managed proxy they are overridden to use the database.
 */
package com.LorreLio.potobase.postcard2.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.PayInfoItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Purchase Infomation class
 */
public class PayInfoItem  extends RealmObject implements PayInfoItemRealmProxyInterface, Serializable{
    int payitemId;
    String type;
    String name;
    /**
     * Relation to IAPItem rows; on an unmanaged instance it stays null until realmSet$IAPjson is
     * called, while a managed proxy returns the stored list.
     */
    RealmList<IAPItem> IAPjson;
    String icon;
    String iconColor;


    public PayInfoItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$payitemId() {
        return payitemId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList<IAPItem> realmGet$IAPjson() {
        return IAPjson;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$iconColor() {
        return iconColor;
    }

    @Override
    public void realmSet$payitemId(int payitemId) {
        this.payitemId = payitemId;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$IAPjson(RealmList<IAPItem> IAPjson) {
        this.IAPjson = IAPjson;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$iconColor(String iconColor) {
        this.iconColor = iconColor;
    }
}
