/*
 * Turns the Play answer to SupportActivity's SKU details query into one purchase button per
 * subscription, stacked in the buttons layout below the loading placeholder. The work is posted to
 * the main thread, and the placeholder is hidden whatever the response code.
 */
package com.telvetec.nightshift.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.R;

import java.util.List;

import com.android.billingclient.api.SkuDetailsResponseListener;

class SkuQueryCallback implements SkuDetailsResponseListener {
    final SupportActivity activity;
    final View placeholder;

    SkuQueryCallback(SupportActivity activity, View placeholder) {
        this.activity = activity;
        this.placeholder = placeholder;
    }

    private void addSkuButtons(List<SkuDetails> details, BillingResult result, View progress_container) {
        NightshiftUtils.logMessage("BAM! " + (details == null ? 0 : details.size()));
        // On a non-OK response no buttons are added; only the placeholder is hidden below.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            NightshiftUtils.logMessage("BAM! Binnen de loop");
            // Rows are chained: the first is anchored below the placeholder's id, and the value
            // addCardBelow returns becomes the anchor for the next row.
            int lastItem = progress_container.getId();
            for (SkuDetails det : details) {
                NightshiftUtils.logMessage("BAM! Sku: " + det.getSku());
                final LayoutInflater inflater = LayoutInflater.from(this.activity);
                ConstraintLayout row = (ConstraintLayout) inflater.inflate(R.layout.template_button_support, this.activity.buttonsLayout, false);
                TextView title = row.findViewById(R.id.iconlist_item_title);
                TextView subtitle = row.findViewById(R.id.iconlist_item_subtitle);
                // Play titles end with the app name in parentheses; cutting one character before
                // the last '(' drops it and the preceding space, e.g. "Quarterly (App)" has '(' at
                // 10, so substring(0, 9) gives "Quarterly". A title without '(' makes lastIndexOf
                // return -1 and substring(0, -2) throws.
                title.setText(det.getTitle().substring(0, det.getTitle().lastIndexOf("(") - 1));
                subtitle.setText(det.getPrice());
                row.setOnClickListener(new SkuClickListener(this, det));
                lastItem = DetailViews.addCardBelow(row, this.activity.buttonsLayout, lastItem);
            }
        }
        progress_container.setVisibility(View.GONE);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List details) {
            // Posted so inflation and layout changes happen on the main thread regardless of which
            // thread delivers the response.
            this.activity.mainHandler().post(() -> {
                addSkuButtons(details, result, this.placeholder);
            });
    }
}
