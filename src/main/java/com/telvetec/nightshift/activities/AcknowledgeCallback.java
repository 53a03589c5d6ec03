/*
 * Receives the billing library's answer to a purchase acknowledgement started by
 * SupportActivity.handlePurchases. On the main thread it either switches the screen to its
 * supporter state or just removes the busy overlay. It works directly on the activity's
 * package-visible views, so it relies on onCreate having looked them up.
 */
package com.telvetec.nightshift.activities;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.telvetec.nightshift.ObservationState;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    final SupportActivity activity;

    AcknowledgeCallback(SupportActivity activity) {
        this.activity = activity;
    }

    /**
     * Persists the supporter flag and sets the shared night mode flag as well as changing the
     * views, so an acknowledged purchase ends in the same state as handlePurchases'
     * already-acknowledged path.
     */
    private void grantSupporterStatus() {
        activity.showThanksView();
        activity.saveSupporterFlag(true);
        activity.thanksButton.setVisibility(View.VISIBLE);
        activity.buttonsLayout.setVisibility(View.GONE);
        activity.collapseButton.setVisibility(View.GONE);
        activity.scrim.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        ObservationState.getInstance().nightMode = true;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Posting to the main looper keeps every view change on the UI thread, whatever thread
        // delivers this callback.
        activity.mainHandler().post(() -> {
            if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                grantSupporterStatus();
            } else {
                activity.scrim.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
            }
        });
    }
}
