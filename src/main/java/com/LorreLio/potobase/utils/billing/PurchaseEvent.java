package com.LorreLio.potobase.utils.billing;

import com.LorreLio.potobase.utils.in_app_billing.util.Purchase;

/**
 * Posted after a purchase result whose signature was verified.
 */
public class PurchaseEvent {
    private final Purchase purchase;

    public PurchaseEvent(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
