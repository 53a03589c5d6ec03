/*
 * Click listener that finishes the SupportActivity it was given; handlePurchases attaches it to
 * the thanks button.
 */
package com.telvetec.nightshift.activities;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final SupportActivity activity;

    CloseListener(SupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
