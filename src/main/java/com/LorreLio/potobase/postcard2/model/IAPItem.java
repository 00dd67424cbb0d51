/*
 * Realm-stored purchase option holding a price, a discount, an iapId and an int duration;
 * PayInfoItem keeps a RealmList of these. The constructor injects the object context only when the
 * instance is a Realm proxy. Each realmGet$/realmSet$ pair reads or writes its public field, which
 * is what an unmanaged instance uses, while a managed proxy overrides them to read and write the
 * database.
 */
package com.LorreLio.potobase.postcard2.model;

import io.realm.RealmObject;
import io.realm.IAPItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class IAPItem  extends RealmObject implements IAPItemRealmProxyInterface{
    public float price;
    public float discount;
    public String iapId;
    public int duration;

    public IAPItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public float realmGet$price() {
        return price;
    }

    @Override
    public float realmGet$discount() {
        return discount;
    }

    @Override
    public String realmGet$iapId() {
        return iapId;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$price(float price) {
        this.price = price;
    }

    @Override
    public void realmSet$discount(float discount) {
        this.discount = discount;
    }

    @Override
    public void realmSet$iapId(String iapId) {
        this.iapId = iapId;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }
}
