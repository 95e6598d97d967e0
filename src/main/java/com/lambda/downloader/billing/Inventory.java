/*
 * Holds the purchases and SKU details from a billing query, keyed by SKU or product ID, so a later
 * entry with the same key replaces the earlier one. hasPurchase checks ownership and getSkusOfType
 * lists owned SKUs of one item type.
 */
package com.lambda.downloader.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> purchaseMap = new HashMap();
    Map<String, SkuDetails> skuDetailsMap = new HashMap();

    /**
     * Result order follows HashMap iteration, so it is unspecified.
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList();
        for (Purchase p : this.purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    Inventory() {
    }

    void addSkuDetails(SkuDetails d) {
        this.skuDetailsMap.put(d.getProductId(), d);
    }

    void addPurchase(Purchase p) {
        this.purchaseMap.put(p.getSku(), p);
    }

    public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
    }
}
