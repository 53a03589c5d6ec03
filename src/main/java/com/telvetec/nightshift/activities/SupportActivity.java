/*
 * Support screen that offers subscriptions through the Play Billing library and switches to a
 * thank-you state for existing or new supporters. onCreate looks up the views, builds the billing
 * client with this activity as purchase listener and starts the connection. onBillingSetupFinished
 * then queries owned subscriptions, and loadSubscriptionOptions either lists them or asks
 * SkuQueryCallback to build purchase buttons. Taps go through SkuClickListener into the billing
 * flow, whose result returns via onPurchasesUpdated to handlePurchases, which acknowledges new
 * purchases through AcknowledgeCallback. The helper classes read the package-visible fields here,
 * so those views must be set before any callback runs.
 */
package com.telvetec.nightshift.activities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.R;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.PurchasesUpdatedListener;

public class SupportActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Google Play in-app billing client
     */
    BillingClient billingClient;
    /**
     * Result of the subscriptions feature check
     */
    private BillingResult subscriptionsAvailable;

    /**
     * UI elements
     */
    private TextView supportTitle;
    private TextView supportSubtitle;
    private ImageView supportImage1;
    private ImageView supportImage2;
    private TableLayout summaryTable;
    private TextView supportText1;
    private TextView supportText2;
    private TextView supportText3;
    /**
     * Package-visible, like buttonsLayout, thanksButton, scrim and progressBar, because the
     * listener and callback classes in this package toggle them directly.
     */
    ImageView collapseButton;
    ConstraintLayout buttonsLayout;
    private TextView thanksTitle;
    private TextView thanksSubtitle;
    private ImageView thanksIcon;
    MaterialButton thanksButton;
    /**
     * Overlay shown together with progressBar while a purchase flow is in progress.
     */
    View scrim;
    ProgressBar progressBar;

    /**
     * Returns a new Handler on each call; it serves only to post work from billing callbacks onto
     * the UI thread.
     */
    final Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Lists one management row per owned subscription, each opening ManageSubscriptionListener
     * with the whole list, which uses the first purchase's first SKU. Rows are chained below the
     * hidden placeholder by id, as in SkuQueryCallback.
     */
    private void addSupporterItems(View progress_container, List<Purchase> purchase) {
        showThanksView();
        int lastItem = progress_container.getId();
        progress_container.setVisibility(View.GONE);
        for (Purchase check : purchase) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            ConstraintLayout row = (ConstraintLayout) inflater.inflate(R.layout.template_iconlist_item_constraints, buttonsLayout, false);
            ImageView icon = row.findViewById(R.id.iconlist_item_image);
            TextView title = row.findViewById(R.id.iconlist_item_title);
            TextView subtitle = row.findViewById(R.id.iconlist_item_subtitle);
            TypedValue outValue = new TypedValue();
            // Resolving selectableItemBackground from the theme gives each row the standard touch
            // feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            row.setBackgroundResource(outValue.resourceId);
            icon.setImageResource(R.drawable.ic_action_support);
            title.setText((int) R.string.support_supporter_title);
            subtitle.setText((int) R.string.support_supporter_subtitle);
            row.setOnClickListener(new ManageSubscriptionListener(this, purchase));
            lastItem = DetailViews.addCardBelow(row, buttonsLayout, lastItem);
        }
    }

    private void loadSubscriptionOptions(View content, BillingResult result, List purchase) {
        // hasSupporterAccess decides from the query result and purchases whether the user already
        // subscribes; otherwise the donation SKUs are queried so they can be offered.
        if (NightshiftUtils.hasSupporterAccess(this, result, purchase)) {
            // Posted because this runs from the queryPurchasesAsync callback, and
            // addSupporterItems inflates and changes views.
            mainHandler().post(() -> {
                addSupporterItems(content, purchase);
            });
        } else {
            // Only these five quarterly subscription SKUs are requested; SkuQueryCallback makes
            // one button for each SKU that Play returns.
            List<String> skuList = new ArrayList<>();
            skuList.add("nightshift.donation.sub.quarter.1");
            skuList.add("nightshift.donation.sub.quarter.2");
            skuList.add("nightshift.donation.sub.quarter.3");
            skuList.add("nightshift.donation.sub.quarter.4");
            skuList.add("nightshift.donation.sub.quarter.5");
            SkuDetailsParams.Builder skun_params = SkuDetailsParams.newBuilder();
            skun_params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            NightshiftUtils.logMessage("BAM!");
            // SkuQueryCallback posts its own UI work, so no posting is needed here.
            billingClient.querySkuDetailsAsync(skun_params.build(), new SkuQueryCallback(this, content));
        }
    }

    /**
     * Applies a billing flow result. Each purchased item hides the purchase controls and wires the
     * thanks button to close the screen, then is either acknowledged or, if Play already records
     * an acknowledgement, shown as supporter at once. Purchases in other states, such as pending,
     * change nothing here.
     */
    private void handlePurchases(BillingResult result, List purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase check : (List<Purchase>) purchases) {
                if (check.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    collapseButton.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                    thanksButton.setOnClickListener(new CloseListener(this));
                    // Play refunds purchases left unacknowledged, so new ones are acknowledged
                    // first; the supporter state is granted only when AcknowledgeCallback sees an
                    // OK response.
                    if (!check.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(check.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgeCallback(this));
                    } else {
                        // Repeats the steps of AcknowledgeCallback's grant path, so both ways of
                        // becoming a supporter end with the same screen and stored state.
                        showThanksView();
                        saveSupporterFlag(true);
                        thanksButton.setVisibility(View.VISIBLE);
                        buttonsLayout.setVisibility(View.GONE);
                        collapseButton.setVisibility(View.GONE);
                        scrim.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        ObservationState.getInstance().nightMode = true;
                    }
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow only removes the busy overlay; any other error also shows a dialog.
            scrim.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            scrim.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.support_error_title)
                    .setMessage(R.string.support_error_message)
                    .setPositiveButton(R.string.action_gotit,new ErrorDismissListener(this))
                    .show();
        }
    }

    /**
     * Swaps the pitch content for the thank-you header; the buttons layout and thanks button are
     * left to the caller.
     */
    final void showThanksView() {
        thanksTitle.setVisibility(View.VISIBLE);
        thanksSubtitle.setVisibility(View.VISIBLE);
        thanksIcon.setVisibility(View.VISIBLE);
        supportTitle.setVisibility(View.GONE);
        supportSubtitle.setVisibility(View.GONE);
        summaryTable.setVisibility(View.GONE);
        supportText1.setVisibility(View.GONE);
        supportText2.setVisibility(View.GONE);
        supportText3.setVisibility(View.GONE);
        supportImage1.setVisibility(View.GONE);
        supportImage2.setVisibility(View.GONE);
    }

    /**
     * Stored in the default shared preferences under preferences_supporter_flag; apply commits in
     * memory at once and writes to disk asynchronously.
     */
    final void saveSupporterFlag(boolean supporterFlag) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("preferences_supporter_flag", supporterFlag);
        edit.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.chart_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        supportTitle = findViewById(R.id.text_support_title);
        supportSubtitle = findViewById(R.id.text_support_subtitle);
        supportImage1 = findViewById(R.id.image_support_1);
        supportImage2 = findViewById(R.id.image_support_2);
        summaryTable = findViewById(R.id.text_support_summary);
        supportText1 = findViewById(R.id.text_support_1);
        supportText2 = findViewById(R.id.text_support_2);
        supportText3 = findViewById(R.id.text_support_3);
        collapseButton = findViewById(R.id.support_collapse);
        buttonsLayout = findViewById(R.id.support_buttons);
        thanksTitle = findViewById(R.id.text_support_thanks_title);
        thanksSubtitle = findViewById(R.id.text_support_thanks_subtitle);
        thanksIcon = findViewById(R.id.image_support_thanks_icon);
        thanksButton = findViewById(R.id.button_support_thanks_button);
        scrim = findViewById(R.id.scrim);
        progressBar = findViewById(R.id.body_list_progress);
        // Toggles the purchase button list; the icon shows expand_more while the list is open and
        // expand_less while it is collapsed.
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsLayout.getVisibility() == View.GONE) {
                    buttonsLayout.setVisibility(View.VISIBLE);
                    collapseButton.setImageResource(R.drawable.ic_expand_more);
                } else  {
                    buttonsLayout.setVisibility(View.GONE);
                    collapseButton.setImageResource(R.drawable.ic_expand_less);
                }
            }
        });
        // In dark mode the text, table and thanks views take colorOnPrimary as background and
        // colorPrimary as text colour, resolved through NightshiftUtils, and the images are tinted
        // with colorPrimary500.
        if (NightshiftUtils.isDarkMode(this)) {
            int bg = NightshiftUtils.resolveColorAttr(this, R.attr.colorOnPrimary, R.color.white);
            int txt = NightshiftUtils.resolveColorAttr(this, R.attr.colorPrimary, R.color.colorPrimary500);
            supportImage1.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            supportImage2.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            supportText1.setTextColor(txt);
            supportText2.setTextColor(txt);
            supportText1.setBackgroundColor(bg);
            supportText2.setBackgroundColor(bg);
            summaryTable.setBackgroundColor(bg);
            thanksTitle.setBackgroundColor(bg);
            thanksSubtitle.setBackgroundColor(bg);
            thanksIcon.setBackgroundColor(bg);
            thanksTitle.setTextColor(txt);
            thanksSubtitle.setTextColor(txt);
            thanksIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500));
            collapseButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500));
        }
        NightshiftUtils.logMessage("Connect to billing client ");
        // The library requires enablePendingPurchases before build; registering this activity as
        // listener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        subscriptionsAvailable = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // startConnection is asynchronous; querying starts only in onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        NightshiftUtils.logMessage("Billing setup finished with code " + result.getResponseCode());
        // On a failed setup nothing is queried, so the placeholder stays visible.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // support_progress is the placeholder that later rows are anchored below and that is
            // hidden once options load.
            View support_list = findViewById(R.id.support_progress);
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (queryResult, list) -> {
                loadSubscriptionOptions(support_list, queryResult, list);
            });
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Posted to the main thread because handlePurchases updates views and may show a dialog.
        mainHandler().post(() -> {
            handlePurchases(billingResult, purchases);
        });
    }
}
