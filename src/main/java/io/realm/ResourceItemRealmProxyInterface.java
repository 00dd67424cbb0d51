// Generated-style accessor interface of the model ResourceItem (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of ResourceItem that its generated proxy overrides. */
public interface ResourceItemRealmProxyInterface {
    /**
     * Accessors come in getter and setter pairs, one pair per model field, with the getter always
     * first.
     */
    int realmGet$id();
    void realmSet$id(int value);
    String realmGet$binaryData();
    void realmSet$binaryData(String value);
    String realmGet$detailDescription();
    void realmSet$detailDescription(String value);
    /**
     * The field name detailmages is used exactly as spelled, because the implementing proxy
     * overrides these accessors by name.
     */
    RealmList<com.LorreLio.potobase.postcard2.model.ImageItem> realmGet$detailmages();
    void realmSet$detailmages(RealmList<com.LorreLio.potobase.postcard2.model.ImageItem> value);
    String realmGet$displayName();
    void realmSet$displayName(String value);
    String realmGet$icon();
    void realmSet$icon(String value);
    int realmGet$isNew();
    void realmSet$isNew(int value);
    int realmGet$isVip();
    void realmSet$isVip(int value);
    /**
     * mainCover and longMainCover hold two different model types, ImageItem and ImageItem2, so
     * values of one cannot be assigned to the other.
     */
    com.LorreLio.potobase.postcard2.model.ImageItem realmGet$mainCover();
    void realmSet$mainCover(com.LorreLio.potobase.postcard2.model.ImageItem value);
    com.LorreLio.potobase.postcard2.model.ImageItem2 realmGet$longMainCover();
    void realmSet$longMainCover(com.LorreLio.potobase.postcard2.model.ImageItem2 value);
    int realmGet$colorful();
    void realmSet$colorful(int value);
    String realmGet$type();
    void realmSet$type(String value);
    String realmGet$IAPItemId();
    void realmSet$IAPItemId(String value);
    float realmGet$IAPPriceFloat();
    void realmSet$IAPPriceFloat(float value);
    String realmGet$bundleId();
    void realmSet$bundleId(String value);
    String realmGet$iconValue();
    void realmSet$iconValue(String value);
    /**
     * payInfo is a list of PayInfoItem objects, whose own accessors are in
     * PayInfoItemRealmProxyInterface. The payitems accessor below is a separate String field, not
     * this list.
     */
    RealmList<com.LorreLio.potobase.postcard2.model.PayInfoItem> realmGet$payInfo();
    void realmSet$payInfo(RealmList<com.LorreLio.potobase.postcard2.model.PayInfoItem> value);
    String realmGet$payitems();
    void realmSet$payitems(String value);
    String realmGet$previewBackgroundColor();
    void realmSet$previewBackgroundColor(String value);
    int realmGet$ver();
    void realmSet$ver(int value);
    /**
     * locIsFree is a primitive boolean, so it has no null state, unlike the String fields beside
     * it.
     */
    boolean realmGet$locIsFree();
    void realmSet$locIsFree(boolean value);
    String realmGet$locUnlockSku();
    void realmSet$locUnlockSku(String value);
    int realmGet$marketType();
    void realmSet$marketType(int value);
    String realmGet$marketUrl();
    void realmSet$marketUrl(String value);
    int realmGet$unlockType();
    void realmSet$unlockType(int value);
    String realmGet$absolutePath();
    void realmSet$absolutePath(String value);
}
