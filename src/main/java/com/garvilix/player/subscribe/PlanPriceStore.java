package com.garvilix.player.subscribe;

import com.garvilix.player.billing.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/** The store prices of the plans last shown, by product id. */
final class PlanPriceStore {
    private static final Map<String, String> prices = new HashMap<>();

    private PlanPriceStore() {
    }

    /** A plan the store did not list (null) leaves its price as it was. */
    static void setPrice(SkuDetails details) {
        if (details != null) {
            prices.put(details.getSku(), details.getPrice());
        }
    }
}
