// Generated-style accessor interface of the model PayInfoItem (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of PayInfoItem that its generated proxy overrides. */
public interface PayInfoItemRealmProxyInterface {
    RealmList<com.LorreLio.potobase.postcard2.model.IAPItem> realmGet$IAPjson();
    void realmSet$IAPjson(RealmList<com.LorreLio.potobase.postcard2.model.IAPItem> value);
    String realmGet$icon();
    void realmSet$icon(String value);
    String realmGet$iconColor();
    void realmSet$iconColor(String value);
    String realmGet$name();
    void realmSet$name(String value);
    int realmGet$payitemId();
    void realmSet$payitemId(int value);
    String realmGet$type();
    void realmSet$type(String value);
}
