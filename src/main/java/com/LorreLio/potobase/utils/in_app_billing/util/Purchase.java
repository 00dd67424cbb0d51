/*
 * Holds one purchase as passed in and reads the SKU and token from its JSON in the constructor, so
 * the getters work right after construction; JSON that can't be parsed makes the constructor throw
 * JSONException.
 */
package com.LorreLio.potobase.utils.in_app_billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase data JSON and its signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private String sku;
    private String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        parseJson();
    }

    public void parseJson() throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        // Takes "token" when present, else "purchaseToken"; optString gives an empty string, not
        // null, when both (or "productId" above) are missing.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
