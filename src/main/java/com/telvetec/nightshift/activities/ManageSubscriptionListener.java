/*
 * Opens the Play Store subscription management page for a supporter row built by
 * SupportActivity.addSupporterItems, then closes that activity.
 */
package com.telvetec.nightshift.activities;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.telvetec.nightshift.NightshiftUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

class ManageSubscriptionListener implements View.OnClickListener {
    final SupportActivity activity;
    final List purchases;

    ManageSubscriptionListener(SupportActivity activity, List purchases) {
        this.activity = activity;
        this.purchases = purchases;
    }

    @Override
    public void onClick(View view) {
        try {
            // Builds a deep link for the first SKU of the first purchase, URL-encoded as UTF-8; an
            // empty list, a purchase without SKUs or an encoding failure throws and falls through
            // to the generic page below.
            NightshiftUtils.openUrlWithAnalytics(this.activity, String.format(Locale.US, "https://play.google.com/store/account/subscriptions?sku=%1$s&package=com.telvetec.nightshift", URLEncoder.encode((String) ((Purchase) purchases.get(0)).getSkus().get(0), "utf-8")), "subscription_specific_manager", "Google Play");
        } catch (Exception exception) {
            NightshiftUtils.openUrlWithAnalytics(this.activity, "https://play.google.com/store/account/subscriptions", "subscription_generic_manager", "Google Play");
        }
        // Runs after either branch, so the support screen closes once a store page has been
        // requested.
        this.activity.finish();
    }
}
