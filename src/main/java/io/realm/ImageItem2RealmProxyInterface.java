// Generated-style accessor interface of the model ImageItem2 (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of ImageItem2 that its generated proxy overrides. */
public interface ImageItem2RealmProxyInterface {
    int realmGet$width();
    int realmGet$height();
    String realmGet$url();
    void realmSet$width(int width);
    void realmSet$height(int height);
    void realmSet$url(String url);
}
