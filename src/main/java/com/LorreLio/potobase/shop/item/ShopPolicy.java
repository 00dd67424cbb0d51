package com.LorreLio.potobase.shop.item;

import com.LorreLio.potobase.utils.billing.BillingManager;

/**
 * What the user's purchases allow in the shop. Both answers come from BillingManager's premium
 * check.
 */
public class ShopPolicy {
    private ShopPolicy() {
    }

    public static boolean isPlusMember() {
        return BillingManager.getInstance().updatePremiumState();
    }

    public static boolean isWatermarkRemoved() {
        return isPlusMember();
    }
}
