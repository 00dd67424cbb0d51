// Generated-style accessor interface of the model ImageItem (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of ImageItem that its generated proxy overrides. */
public interface ImageItemRealmProxyInterface {
    int realmGet$height();
    void realmSet$height(int value);
    int realmGet$width();
    void realmSet$width(int value);
    String realmGet$url();
    void realmSet$url(String value);
}
