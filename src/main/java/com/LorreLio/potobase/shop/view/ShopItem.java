/*
 * Read-only view of one store entry, which ShopGoodsViewHolder binds to its cells.
 */
package com.LorreLio.potobase.shop.view;

public interface ShopItem {

    int getId();

    boolean isVip();

    String getMarketUrl();

    String getAbsolutePath();

    String getName();

    boolean isNew();

    String getImageUrl();

    String getType();

    boolean isValid();
}
