/*
 * Adapts a stored postcard entity to ShopItem by reading its realm accessor fields. Integer flags
 * count as true only when greater than zero. It has no market url and always reports the type
 * "Poster".
 */
package com.LorreLio.potobase.shop.view;

import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;

public class PostCardShopItem implements ShopItem {

    private PostCardInfoEntity postCardInfo;


    public PostCardShopItem(PostCardInfoEntity postCardInfo) {
        this.postCardInfo = postCardInfo;
    }


    @Override
    public int getId() {
        return postCardInfo.realmGet$id();
    }

    @Override
    public boolean isVip() {
        // A stored value of 0 or below means not VIP; any positive value means VIP.
        return postCardInfo.realmGet$isVip() > 0;
    }

    @Override
    public String getMarketUrl() {
        // Returning null makes the holder's tagged-source check skip this item, since an empty url
        // never qualifies.
        return null;
    }

    @Override
    public String getAbsolutePath() {
        return postCardInfo.realmGet$absolutePath();
    }

    @Override
    public String getName() {
        return postCardInfo.realmGet$name();
    }

    @Override
    public boolean isNew() {
        return postCardInfo.realmGet$isNew() > 0;
    }

    @Override
    public String getImageUrl() {
        return postCardInfo.realmGet$imageUrl();
    }

    @Override
    public String getType() {
        return "Poster";
    }

    @Override
    public boolean isValid() {
        return postCardInfo.isValid();
    }
}
