/*
 * Starts the Play purchase flow for one subscription SKU when its button, created by
 * SkuQueryCallback, is tapped.
 */
package com.telvetec.nightshift.activities;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

class SkuClickListener implements View.OnClickListener {
    final SkuQueryCallback callback;
    final SkuDetails details;

    SkuClickListener(SkuQueryCallback callback, SkuDetails details) {
        this.callback = callback;
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        // The scrim and progress bar stay up until the purchase result reaches handlePurchases,
        // which hides them, directly or through AcknowledgeCallback, for completed, cancelled and
        // failed outcomes.
        this.callback.activity.scrim.setVisibility(View.VISIBLE);
        this.callback.activity.progressBar.setVisibility(View.VISIBLE);
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(this.details)
                .build();
        this.callback.activity.billingClient.launchBillingFlow(this.callback.activity, flowParams);
    }
}
