/*
 * Runs the splash screen: it shows the app version, recolours itself in dark mode, seeds default
 * preferences, advances a survey counter and connects to Play Billing. When setup finishes, one
 * subscription query runs, and its result is stored as the supporter flag in shared preferences.
 * Only then is ExpiryCheckTask started; it waits 500 ms in the background, then on the UI thread
 * shows an expiry dialog or opens DashboardActivity and closes the splash. The next screen is
 * reached only through onBillingSetupFinished.
 */
package com.telvetec.nightshift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import org.joda.time.DateTime;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.telvetec.nightshift.activities.DashboardActivity;

import java.util.List;

public class ActivitySplash extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    BillingClient billingClient;
    /**
     * Set before connecting and cleared on first setup, so the subscription query runs at most
     * once even if setup reports more than once.
     */
    boolean queryPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // check night mode for this screen
        boolean _isNightMode = NightshiftUtils.isDarkMode(this);
        NightshiftUtils.logMessage("NM in splash: " + _isNightMode);

        // With readAgain false, defaults from pref_conditions are written only if they were never
        // set before, so user choices are kept.
        androidx.preference.PreferenceManager.setDefaultValues(ActivitySplash.this, R.xml.pref_conditions, false);

        // show app version information
        String _version = "";
        // If the package lookup fails, the version label is left blank.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            _version = pInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // ignored
        }

        TextView _versionDisplay = (TextView) findViewById(R.id.txtVersion);
        _versionDisplay.setText(_version);

        // In dark mode the splash uses a white background with the icon and version text in the
        // primary colour.
        if (_isNightMode) {
            FrameLayout splashLayout = (FrameLayout) findViewById(R.id.splash_layout);
            ImageView icon = (ImageView) findViewById(R.id.splash_icon);

            splashLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            _versionDisplay.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary500));
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The counter for survey "a" moves only while getSurveyActive reports it active.
        if (NightshiftUtils.getSurveyActive(sharedPreferences, "a", true)) {
            NightshiftUtils.incrementSurveyCounter(sharedPreferences, "a", 2);
        }

        queryPending = true;
        // The listener passed here receives purchase updates, which this screen ignores;
        // startConnection reports back through onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(this);

        NightshiftUtils.logMessage("------- NEW LAUNCH -------");
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List list) {
        // not used
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (queryPending && null != billingClient) {
            queryPending = false;
            // Runs whatever code the setup result carries; "subs" asks for subscriptions, and the
            // answer arrives in onSubscriptionsLoaded.
            billingClient.queryPurchasesAsync("subs", this::onSubscriptionsLoaded);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // ignored
    }

    private void onSubscriptionsLoaded(BillingResult result, List list) {
        // determine supporter status
        boolean isSupporter = NightshiftUtils.hasSupporterAccess(this, result, list);
        NightshiftUtils.logMessage("Is user supporter: " + isSupporter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is written before the task starts, so the dashboard can read it; apply saves to
        // disk later but updates the in-memory values at once.
        editor.putBoolean(
            "preferences_supporter_flag", isSupporter);
        editor.apply();

        // call the AsyncTask to perform as a background task
        new ExpiryCheckTask().execute("");
    }

    private class ExpiryCheckTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Called from doInBackground on a worker thread; the 500 ms sleep keeps the splash
         * visible, an interrupt is ignored, and it always returns true.
         */
        protected Boolean delayBeforeCheck(String... params) {
            try {
                // short delay for the splash screen
                Thread.sleep(500);
            } catch (Exception ignored) {
                // ignored
            }
            return true;
        }

        /**
         * Runs on the UI thread from onPostExecute; the Boolean argument is not used.
         */
        protected void openNextScreen(Boolean bool) {
            // check for expiry
            DateTime now = new DateTime();
            // If this constant is null, the expiry branch is skipped and the dashboard opens.
            DateTime expiryTime = SkyConstants.NO_TIME;

            if (null != expiryTime && now.isAfter(expiryTime)) {
                // display a dialog and prevent access to the app
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySplash.this);
                builder
                    .setTitle("Verlopen")
                    .setMessage("Verlopen")
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // OK closes the splash without opening the dashboard, so the user goes
                            // no further.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close the app
                                ActivitySplash.this.finish();
                            }
                        })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            } else {

                // start the new activity and terminate the splash screen
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                ActivitySplash.this.startActivity(intent);
                ActivitySplash.this.finish();
                // Placed right after startActivity and finish so the fade animations apply to this
                // switch.
                ActivitySplash.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        // called by the system to perform the background work
        @Override
        protected Boolean doInBackground(String... params) {
            return delayBeforeCheck(params);
        }

        // called by the system when the background work is completed
        @Override
        protected void onPostExecute(Boolean bool) {
            openNextScreen(bool);
        }
    }
}
