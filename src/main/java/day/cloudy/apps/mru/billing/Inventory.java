/*
 * Holds owned purchases keyed by product id, with at most one purchase per id.
 */
package day.cloudy.apps.mru.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases owned by the user, by product id.
 */
public class Inventory {
    /**
     * A LinkedHashMap keeps ids in the order they were first added, and getAllOwnedSkus reports
     * them in that order.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a copy, so changing the list does not change the inventory.
        return new ArrayList<>(purchases.keySet());
    }

    public void addPurchase(Purchase purchase) {
        // A second purchase with the same id replaces the first but keeps the first one's place in
        // the order.
        purchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
