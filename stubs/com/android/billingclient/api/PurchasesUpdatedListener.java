/*
 * Stand-in for the Play Billing Library's PurchasesUpdatedListener
 * (com.android.billingclient:billing, not served here). The list is null when nothing was bought.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
