/*
 * Stand-in for the Play Billing Library's Purchase (com.android.billingclient:billing, not served
 * here). The stand-in BillingClient makes one only for a test that called
 * BillingClient.setTestPurchases(...).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.UUID;

public final class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String skuType;
    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken = UUID.randomUUID().toString();
    volatile boolean acknowledged;

    Purchase(String skuType, String sku) {
        this.skuType = skuType;
        skus.add(sku);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
