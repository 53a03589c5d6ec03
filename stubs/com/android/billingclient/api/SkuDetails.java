/*
 * Stand-in for the Play Billing Library's SkuDetails (com.android.billingclient:billing, not
 * served here): a product the stand-in BillingClient was asked about. It has no price.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;

    SkuDetails(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** No store, no price: always empty. */
    public String getPrice() {
        return "";
    }
}
