// Generated-style accessor interface of the model PayItem (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of PayItem that its generated proxy overrides. */
public interface PayItemRealmProxyInterface {
    /**
     * Each getter here has a setter with the same field name further down, and both lists follow
     * the same field order. RealmList is used raw, so the element type of IAPjson is not checked
     * at compile time.
     */
    RealmList realmGet$IAPjson();
    String realmGet$backgroundColor();
    String realmGet$desc();
    String realmGet$icon();
    String realmGet$iconColor();
    String realmGet$iconValue();
    int realmGet$id();
    int realmGet$index();
    String realmGet$name();
    String realmGet$pic();
    int realmGet$picH();
    String realmGet$picValue();
    int realmGet$picW();
    String realmGet$type();
    /**
     * Takes the same raw RealmList type that realmGet$IAPjson returns, so a list read from one
     * PayItem can be passed straight to another.
     */
    void realmSet$IAPjson(RealmList iapJson);
    void realmSet$backgroundColor(String backgroundColor);
    void realmSet$desc(String desc);
    void realmSet$icon(String icon);
    void realmSet$iconColor(String iconColor);
    void realmSet$iconValue(String iconValue);
    void realmSet$id(int id);
    void realmSet$index(int index);
    void realmSet$name(String name);
    void realmSet$pic(String pic);
    void realmSet$picH(int picH);
    void realmSet$picValue(String picValue);
    void realmSet$picW(int picW);
    void realmSet$type(String type);
}
