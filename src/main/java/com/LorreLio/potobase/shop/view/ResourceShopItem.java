/*
 * Adapts a stored resource item to ShopItem by reading its realm fields, with flags counting as
 * true only above zero. The display name stands in as the name, and the cover url comes from its
 * main cover. A null type is reported as an empty string.
 */
package com.LorreLio.potobase.shop.view;

import com.LorreLio.potobase.shop.model.ResourceItem;

public class ResourceShopItem implements ShopItem {

    protected ResourceItem resourceItem;

    public ResourceItem getResourceItem() {
        return resourceItem;
    }

    public ResourceShopItem(ResourceItem resourceItem) {
        this.resourceItem = resourceItem;
    }

    @Override
    public int getId() {
        return getResourceItem().realmGet$id();
    }

    @Override
    public boolean isVip() {
        return getResourceItem().getIsVip() > 0;
    }


    @Override
    public String getMarketUrl() {
        return getResourceItem().realmGet$marketUrl();
    }

    @Override
    public String getAbsolutePath() {
        return getResourceItem().realmGet$absolutePath();
    }

    @Override
    public String getName() {
        return getResourceItem().realmGet$displayName();
    }

    @Override
    public boolean isNew() {
        return getResourceItem().realmGet$isNew() > 0;
    }

    @Override
    public String getImageUrl() {
        // The resource must have a main cover, because its url is read without a null check.
        return getResourceItem().realmGet$mainCover().realmGet$url();
    }

    @Override
    public String getType() {
        // A null stored type becomes "", so callers never get null from this item.
        return getResourceItem().realmGet$type() == null ? "" : getResourceItem().realmGet$type();
    }

    @Override
    public boolean isValid() {
        return resourceItem.isValid();
    }
}
