/*
 * Positive-button handler for the billing error dialog shown by SupportActivity; pressing it
 * simply cancels the dialog.
 */
package com.telvetec.nightshift.activities;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;

    ErrorDismissListener(SupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
