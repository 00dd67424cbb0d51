// Generated-style accessor interface of the model PostCardInfoEntity (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of PostCardInfoEntity that its generated proxy overrides. */
public interface PostCardInfoEntityRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$binaryData();
    void realmSet$binaryData(String value);
    int realmGet$height();
    void realmSet$height(int value);
    int realmGet$width();
    void realmSet$width(int value);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String value);
    int realmGet$isNew();
    void realmSet$isNew(int value);
    String realmGet$mainCoverValue();
    void realmSet$mainCoverValue(String value);
    String realmGet$name();
    void realmSet$name(String value);
    int realmGet$ver();
    void realmSet$ver(int value);
    String realmGet$absolutePath();
    void realmSet$absolutePath(String value);
    int realmGet$hasDownload();
    void realmSet$hasDownload(int value);
    int realmGet$isVip();
    void realmSet$isVip(int value);
}
