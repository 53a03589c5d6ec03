/*
 * Stand-in for the Play Billing Library's BillingResult (com.android.billingclient:billing, not
 * served here): the response code of a call to the stand-in BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
