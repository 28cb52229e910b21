package day.cloudy.apps.mru.billing;

/**
 * An owned product. Purchase state 0 is purchased, 1 cancelled, 2 refunded.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
