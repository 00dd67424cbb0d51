/*
 * Realm model for one shop resource, keyed by id; it is also Serializable and a HomeAction.
 * StoreRepository fills instances with Gson from the store index, compares ver against the stored
 * row to decide whether absolutePath carries over, and upserts them by id. Plain getters such as
 * getIsVip and isLocIsFree go through realmGet$ and realmSet$. On a managed instance they
 * therefore reach the stored values, and on an unmanaged one they read the fields below.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.home.viewmodel.HomeAction;
import com.LorreLio.potobase.postcard2.model.ImageItem;
import com.LorreLio.potobase.postcard2.model.ImageItem2;
import com.LorreLio.potobase.postcard2.model.PayInfoItem;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ResourceItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * 材料实体类
 */
public class ResourceItem extends RealmObject implements HomeAction, ResourceItemRealmProxyInterface, Serializable {
    /**
     * Values for unlockType, matching the note on that field: -1 market purchase, 0 no ad, 1 video
     * ad.
     */
    public static final int UNLOCKTYPE_MARKET = -1;
    public static final int UNLOCKTYPE_NOAD = 0;
    public static final int UNLOCKTYPE_VIDEOAD = 1;
    private static final String FREE = "FREE_TYPE";
    /**
     * Local file path of the resource. StoreRepository sorts items with a blank path ahead of
     * those that have one, and copies the path onto a refreshed item only when ver is unchanged.
     */
    public String absolutePath;
    public String binaryData;
    public String type;
    public String displayName;
    public int isNew;
    public String bundleId;

    public ImageItem2 longMainCover;
    public String detailDescription;
    /**
     * Compared by StoreRepository with the stored row's ver; on a mismatch absolutePath is left as
     * parsed.
     */
    public int ver;
    public RealmList<ImageItem> detailmages;
    /**
     * Primary key: copyToRealmOrUpdate overwrites the row with the same id, including
     * absolutePath, which is why the version check runs before saving.
     */
    @PrimaryKey
    public int id;
    public int isVip;
    public RealmList<PayInfoItem> payInfo;
    public String IAPItemId;
    public float IAPPriceFloat;
    /**
     * Any nonzero value makes needBlackFilter return true.
     */
    public int colorful;
    public String marketUrl;
    public String payitems;
    public int marketType;
    public String iconValue;
    public String icon;
    public ImageItem mainCover;

    public String previewBackgroundColor;

    public String locUnlockSku;
    public boolean locIsFree;
    public int unlockType; // -1:market_purchase 0:no_ad; 1:video_ad;

    /**
     * Only a RealmObjectProxy subclass gets its object context injected here. An instance built by
     * Gson or with new stays unmanaged and uses the plain fields.
     */
    public ResourceItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$isVip, so managed and unmanaged instances both return the right
     * value.
     */
    public int getIsVip() {
        return realmGet$isVip();
    }

    public boolean isLocIsFree() {
        return realmGet$locIsFree();
    }

    public void setLocIsFree(boolean locIsFree) {
        realmSet$locIsFree(locIsFree);
    }

    public String getLocUnlockSku() {
        return realmGet$locUnlockSku();
    }

    public void setLocUnlockSku(String locUnlockSku) {
        realmSet$locUnlockSku(locUnlockSku);
    }

    /**
     * Example: colorful 1 or 2 gives true, and 0 gives false.
     */
    public boolean needBlackFilter() {
        return realmGet$colorful() != 0;
    }

    /**
     * Getters return the field directly; on a managed instance, Realm's proxy subclass overrides
     * them to read the database.
     */
    @Override
    public String realmGet$IAPItemId() {
        return this.IAPItemId;
    }

    @Override
    public float realmGet$IAPPriceFloat() {
        return this.IAPPriceFloat;
    }

    @Override
    public String realmGet$absolutePath() {
        return this.absolutePath;
    }

    @Override
    public String realmGet$binaryData() {
        return this.binaryData;
    }

    @Override
    public String realmGet$bundleId() {
        return this.bundleId;
    }

    @Override
    public int realmGet$colorful() {
        return this.colorful;
    }

    @Override
    public String realmGet$detailDescription() {
        return this.detailDescription;
    }

    /**
     * Typed as a RealmList of ImageItem, unlike realmGet$payInfo, which returns a raw RealmList.
     */
    @Override
    public RealmList<ImageItem> realmGet$detailmages() {
        return this.detailmages;
    }

    @Override
    public String realmGet$displayName() {
        return this.displayName;
    }

    @Override
    public String realmGet$icon() {
        return this.icon;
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
    public int realmGet$isNew() {
        return this.isNew;
    }

    @Override
    public int realmGet$isVip() {
        return this.isVip;
    }

    @Override
    public boolean realmGet$locIsFree() {
        return this.locIsFree;
    }

    @Override
    public String realmGet$locUnlockSku() {
        return this.locUnlockSku;
    }

    @Override
    public ImageItem2 realmGet$longMainCover() {
        return this.longMainCover;
    }

    @Override
    public ImageItem realmGet$mainCover() {
        return this.mainCover;
    }

    @Override
    public int realmGet$marketType() {
        return this.marketType;
    }

    @Override
    public String realmGet$marketUrl() {
        return this.marketUrl;
    }

    @Override
    public RealmList realmGet$payInfo() {
        return this.payInfo;
    }

    @Override
    public String realmGet$payitems() {
        return this.payitems;
    }

    @Override
    public String realmGet$previewBackgroundColor() {
        return this.previewBackgroundColor;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$unlockType() {
        return this.unlockType;
    }

    @Override
    public int realmGet$ver() {
        return this.ver;
    }

    /**
     * Setters assign without checks; on an unmanaged instance they change only this object until
     * it is copied into Realm.
     */
    @Override
    public void realmSet$IAPItemId(String iapItemId) {
        this.IAPItemId = iapItemId;
    }

    @Override
    public void realmSet$IAPPriceFloat(float iapPriceFloat) {
        this.IAPPriceFloat = iapPriceFloat;
    }

    /**
     * StoreRepository uses this to carry a stored path onto a newly parsed item with the same ver.
     */
    @Override
    public void realmSet$absolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    @Override
    public void realmSet$binaryData(String binaryData) {
        this.binaryData = binaryData;
    }

    @Override
    public void realmSet$bundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public void realmSet$colorful(int colorful) {
        this.colorful = colorful;
    }

    @Override
    public void realmSet$detailDescription(String detailDescription) {
        this.detailDescription = detailDescription;
    }

    @Override
    public void realmSet$detailmages(RealmList detailmages) {
        this.detailmages = detailmages;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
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
    public void realmSet$isNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public void realmSet$isVip(int isVip) {
        this.isVip = isVip;
    }

    @Override
    public void realmSet$locIsFree(boolean locIsFree) {
        this.locIsFree = locIsFree;
    }

    @Override
    public void realmSet$locUnlockSku(String locUnlockSku) {
        this.locUnlockSku = locUnlockSku;
    }

    @Override
    public void realmSet$longMainCover(ImageItem2 longMainCover) {
        this.longMainCover = longMainCover;
    }

    @Override
    public void realmSet$mainCover(ImageItem mainCover) {
        this.mainCover = mainCover;
    }

    @Override
    public void realmSet$marketType(int marketType) {
        this.marketType = marketType;
    }

    @Override
    public void realmSet$marketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    @Override
    public void realmSet$payInfo(RealmList payInfo) {
        this.payInfo = payInfo;
    }

    @Override
    public void realmSet$payitems(String payitems) {
        this.payitems = payitems;
    }

    @Override
    public void realmSet$previewBackgroundColor(String previewBackgroundColor) {
        this.previewBackgroundColor = previewBackgroundColor;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$unlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * Plain assignment; changing ver here does not touch absolutePath.
     */
    @Override
    public void realmSet$ver(int ver) {
        this.ver = ver;
    }
}
