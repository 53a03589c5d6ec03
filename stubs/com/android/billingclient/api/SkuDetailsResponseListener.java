/*
 * Stand-in for the Play Billing Library's SkuDetailsResponseListener
 * (com.android.billingclient:billing, not served here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails);
}
