package com.LorreLio.potobase.utils.in_app_billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reported as owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
