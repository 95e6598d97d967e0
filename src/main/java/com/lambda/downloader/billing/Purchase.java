package com.lambda.downloader.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it; the SKU is the JSON's productId.
 */
public class Purchase {
    private final String itemType;
    private final String sku;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        sku = new JSONObject(json).optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
