/*
 * Wraps one product entry given as JSON text. It keeps the raw text for toString and extracts
 * productId. The constructor throws JSONException when the text is not valid JSON; a missing
 * productId becomes an empty string through optString.
 */
package com.lambda.downloader.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails  {
    private final String productId;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails)
            throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");

    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
