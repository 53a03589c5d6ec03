/*
 * Shows the planner lists for an observing night and opens the chosen one in
 * GenericBodyListActivity. The first list is always open; the others need supporter status, remote
 * config mode 2, or a watched rewarded ad. Data arrives as parcelables in the launching intent.
 * When that data is present, each onResume reads the supporter flag and fetches remote config, and
 * only the fetch callback binds the cards and clears the progress overlay. A card tap stores
 * plannerType and goes through showRewardDialog; on the ad path, onUserEarnedReward sets
 * launchPending and the ad's dismissal callback then calls openBodyList.
 */
package com.telvetec.nightshift.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;

import androidx.cardview.widget.CardView;

/**
 * Lets the user pick one of the observation planner lists; locked lists
 * are opened after becoming a supporter or watching a rewarded ad.
 */
public class PlannerInputActivity extends AppCompatActivity implements OnUserEarnedRewardListener, NightshiftUtils.ConfigFetchListener {
    /**
     * Parcelable read from the launching intent in onCreate; onResume finishes the activity when
     * it is still null, so later methods can use it without a null check.
     */
    private GlobalParcel observationData = null;
    /**
     * Passed on to the body list unchanged; it may stay null if the intent lacks the extra.
     */
    private WeatherCollection weatherCollection = null;
    /**
     * Set by the card taps: 1 best of tonight, 2 light pollution gems, 3 Messier marathon, 4 wide
     * field wonders, 5 southern secrets; forwarded as the body list extra.
     */
    private int plannerType;
    /**
     * Gate for openBodyList, set either on the free path or when the ad grants a reward.
     */
    private boolean launchPending = false;
    private RewardedInterstitialAd interstitialAd;
    private ProgressBar progressBar;
    private View scrim;
    /**
     * Refreshed from preferences on every onResume, so returning from SupportActivity picks up a
     * new supporter status.
     */
    private boolean supporter = false;
    /**
     * Read from remote config; the value 2 unlocks every list and shows the second alert card.
     */
    private int supporterPlannerMode = 0;
    /**
     * Filled in bindPlannerOptions so the reward dialog for type 5 shows the same title as the
     * card.
     */
    private String southernSecretsTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_input);

        // Extras may be absent; then observationData stays null and onResume shows an error and
        // finishes.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
                observationData = b.getParcelable("com.telvetec.nightshift.global");
            }
            if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
                weatherCollection = b.getParcelable("com.telvetec.nightshift.weathercollection");
            }

            MaterialToolbar myToolbar = findViewById(R.id.chart_toolbar);
            setSupportActionBar(myToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);

                getSupportActionBar().setTitle(getString(R.string.title_activity_observation_planner));
            }
        }

        progressBar = findViewById(R.id.body_list_progress);
        scrim = findViewById(R.id.scrim);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (observationData != null) {
            progressBar.setVisibility(View.VISIBLE);
            scrim.setVisibility(View.VISIBLE);

            // The overlay shown here stays visible until onConfigFetched runs bindPlannerOptions.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            supporter = NightshiftUtils.hasSupporterFlag(prefs);

            // Passes this activity as the listener, so the result comes back through
            // onConfigFetched.
            NightshiftUtils.fetchRemoteConfig(this);
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.general_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onConfigFetched(FirebaseRemoteConfig configFetched, boolean activated) {
        NightshiftUtils.logError("PlannerInputActivity::onRemoteConfigFetched");

        // The config long is narrowed to int; only the value 2 changes behaviour below.
        supporterPlannerMode = (int) configFetched.getLong("ns_supporter_planner_mode");

        bindPlannerOptions();
    }

    private void bindPlannerOptions() {
        // The no-opportunities alert appears only when color ranges exist and their first rating
        // is Quality.NONE.
        if (observationData.getColorRanges() != null && observationData.getColorRanges().getFirstRating() != null && observationData.getColorRanges().getFirstRating() == SkyConstants.Quality.NONE) {
            CardView alert = this.findViewById(R.id.planner_alert);
            alert.setVisibility(View.VISIBLE);
            // Falls back to an empty site name when there is no selected observatory or it has no
            // name.
            String site = observationData.getSelectedObservatory() != null && observationData.getSelectedObservatory().getName() != null ? observationData.getSelectedObservatory().getName() : "";
            String when = SkyLabels.formatObservingNight(this, observationData);
            TextView tv = this.findViewById(R.id.planner_alert_description);
            // Fills the alert template with the site name and the formatted observing night, in
            // that order.
            tv.setText(String.format(getString(R.string.planner_alert_noopportunities), site, when));
        }

        if (supporterPlannerMode == 2) {
            CardView alert = this.findViewById(R.id.planner_alert2);
            alert.setVisibility(View.VISIBLE);
        }


        // Every card listener only records its type and calls showRewardDialog, which decides
        // whether the list opens at once.
        CardView bestofTonight = this.findViewById(R.id.planner_bestoftonight);
        bestofTonight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plannerType = 1;
                showRewardDialog();
            }
        });

        CardView lightPollution = this.findViewById(R.id.planner_lightpollutiongems);
        ImageView lightPollutionLock = this.findViewById(R.id.planner_lightpollutiongems_locked);
        lightPollution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plannerType = 2;
                showRewardDialog();
            }
        });

        CardView messier = this.findViewById(R.id.planner_messiermarathon);
        ImageView messierLock = this.findViewById(R.id.planner_messiermarathon_locked);
        messier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plannerType = 3;
                showRewardDialog();
            }
        });

        CardView widefield = this.findViewById(R.id.planner_widefieldwonders);
        ImageView widefieldLock = this.findViewById(R.id.planner_widefieldwonders_locked);
        widefield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plannerType = 4;
                showRewardDialog();
            }
        });

        CardView southern = this.findViewById(R.id.planner_southernsecrets);
        ImageView southernLock = this.findViewById(R.id.planner_southernsecrets_locked);
        TextView southernTitle = this.findViewById(R.id.planner_southernsecrets_title);

        // Observers south of the equator get the alternative title.
        if (observationData.getSelectedObservatory() != null && observationData.getSelectedObservatory().getCoordinates().getLatitude() < 0) {
            southernTitle.setText((southernSecretsTitle = getString(R.string.planner_type_southernsecrets_alt)));
        }else {
            // Both branches store the title so that the reward dialog for type 5 names the list
            // the way the card shows it.
            southernSecretsTitle = getString(R.string.planner_type_southernsecrets);
        }

        southern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plannerType = 5;
                showRewardDialog();
            }
        });

        // Removes the lock icons for the same conditions under which showRewardDialog skips the
        // dialog.
        if (supporter ||
                supporterPlannerMode == 2) {
            lightPollutionLock.setVisibility(View.GONE);
            messierLock.setVisibility(View.GONE);
            widefieldLock.setVisibility(View.GONE);
            southernLock.setVisibility(View.GONE);
        }

        // In dark mode, images and lock icons are multiplied by colorPrimary500, and all titles
        // and descriptions take the color resolved for the colorPrimary attribute.
        if (NightshiftUtils.isDarkMode(this)) {
            ImageView bestofTonightImage = this.findViewById(R.id.planner_bestoftonight_image);
            ImageView lightPollutionImage = this.findViewById(R.id.planner_lightpollutiongems_image);
            ImageView messierImage = this.findViewById(R.id.planner_messiermarathon_image);
            ImageView widefieldImage = this.findViewById(R.id.planner_widefieldwonders_image);
            ImageView southernSecretsImage = this.findViewById(R.id.planner_southernsecrets_image);

            TextView bestOfTonightTitle = this.findViewById(R.id.planner_bestoftonight_title);
            TextView lightPollutionGemsTitle = this.findViewById(R.id.planner_lightpollutiongems_title);
            TextView messierMarathonTitle = this.findViewById(R.id.planner_messiermarathon_title);
            TextView wideFieldWondersTitle = this.findViewById(R.id.planner_widefieldwonders_title);

            TextView bestOfTonightDescription = this.findViewById(R.id.planner_bestoftonight_description);
            TextView lightPollutionGemsDescription = this.findViewById(R.id.planner_lightpollutiongems_description);
            TextView messierMarathonDescription = this.findViewById(R.id.planner_messiermarathon_description);
            TextView wideFieldWondersDescription = this.findViewById(R.id.planner_widefieldwonders_description);
            TextView southernSecretsDescription = this.findViewById(R.id.planner_southernsecrets_description);

            int color = NightshiftUtils.resolveColorAttr(this, R.attr.colorPrimary, R.color.colorPrimary500);

            bestofTonightImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            lightPollutionImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            messierImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            widefieldImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            southernSecretsImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);

            lightPollutionLock.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            messierLock.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            widefieldLock.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            southernLock.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);

            bestOfTonightTitle.setTextColor(color);
            lightPollutionGemsTitle.setTextColor(color);
            messierMarathonTitle.setTextColor(color);
            wideFieldWondersTitle.setTextColor(color);
            southernTitle.setTextColor(color);

            bestOfTonightDescription.setTextColor(color);
            lightPollutionGemsDescription.setTextColor(color);
            messierMarathonDescription.setTextColor(color);
            wideFieldWondersDescription.setTextColor(color);
            southernSecretsDescription.setTextColor(color);
        }

        // Clears the overlay that onResume showed while remote config was loading.
        progressBar.setVisibility(View.GONE);
        scrim.setVisibility(View.GONE);
    }

    private void showRewardDialog() {
        // Cleared on every tap, so a reward earned for an earlier choice does not open a list that
        // has not been paid for.
        launchPending = false;

        // The first list, supporters and config mode 2 bypass the dialog and launch straight away
        // with the flag set.
        if (plannerType == 1 ||
                supporter ||
                supporterPlannerMode == 2) {
            launchPending = true;
            openBodyList();
            return;
        }

        // Stays empty if plannerType is outside 1 to 5.
        String title = "";

        switch (plannerType) {
            case 1:
                title = getString(R.string.planner_type_bestoftonight);
                break;

            case 2:
                title = getString(R.string.planner_type_lightpollutiongems);
                break;

            case 3:
                title = getString(R.string.planner_type_messiermarathon);
                break;

            case 4:
                title = getString(R.string.planner_type_widefieldwonders);
                break;

            case 5:
                title = southernSecretsTitle;
                break;
        }

        // Touches that no view in the dialog handles dismiss it.
        final AppCompatDialog dialog = new AppCompatDialog(PlannerInputActivity.this, R.style.DialogFlex) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                this.dismiss();
                return true;
            }
        };

        dialog.setContentView(R.layout.dialog_planner_reward);
        dialog.setTitle(getString(R.string.planner_reward_title));

        TextView tv = dialog.findViewById(R.id.dialogTitle);
        tv.setText(getString(R.string.planner_reward_title));

        tv = dialog.findViewById(R.id.dialog_message_1);
        // Both message templates take the list title as their only format argument.
        tv.setText(String.format(getString(R.string.planner_reward_supporter), title));

        tv = dialog.findViewById(R.id.dialog_message_2);
        tv.setText(String.format(getString(R.string.planner_reward_ad), title));

        MaterialButton go = dialog.findViewById(R.id.button_supporter);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Opening the support screen launches no list; on return, onResume rereads the
                // supporter flag and rebinds the cards.
                Intent intent = new Intent(PlannerInputActivity.this.getApplicationContext(), SupportActivity.class);
                startActivity(intent);
            }
        });

        MaterialButton ad = dialog.findViewById(R.id.button_view_ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading starts before the dialog closes. The progress overlay stays up until the
                // ad loads or fails to load.
                loadInterstitialAd();
                dialog.dismiss();
            }
        });

        MaterialButton dismiss = dialog.findViewById(R.id.button_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Without launchPending this does nothing, so ad callbacks can call it freely and only a
     * granted reward or the free path leads to a launch.
     */
    private void openBodyList() {
        if (launchPending) {
            Intent intent = new Intent(getApplicationContext(), GenericBodyListActivity.class);

            intent.putExtra("com.telvetec.nightshift.global", observationData);
            intent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);
            // The receiver gets the list mode as an ordinal plus plannerType, for example PLANNER
            // with extra 3 for the Messier marathon.
            intent.putExtra("com.telvetec.nightshift.bodylist.type", SkyConstants.ListMode.PLANNER.ordinal());
            intent.putExtra("com.telvetec.nightshift.bodylist.extra", plannerType);

            startActivity(intent);
        }
    }

    /**
     * Returns true without inflating items, so the toolbar shows only the home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows the overlay during loading, so the user cannot tap another card while the ad is
     * fetched.
     */
    public void loadInterstitialAd() {
        progressBar.setVisibility(View.VISIBLE);
        scrim.setVisibility(View.VISIBLE);

        String adUnit;

        adUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; one of the two callbacks below ends the overlay.
        RewardedInterstitialAd.load(this, adUnit, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                NightshiftUtils.logMessage("ADS ADS ADS: Error");
                // On failure the overlay is removed and no list opens, because launchPending stays
                // false.
                progressBar.setVisibility(View.GONE);
                scrim.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                progressBar.setVisibility(View.GONE);
                scrim.setVisibility(View.GONE);

                // Kept in a field so the full screen callbacks and show act on the loaded ad.
                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Runs after the user closes the ad; if onUserEarnedReward fired while it
                    // played, launchPending is true and the chosen list opens.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        openBodyList();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        NightshiftUtils.logMessage("ADS ADS ADS: Error");
                    }

                    // Unless a reward has already arrived, launchPending is still false here and
                    // this call launches nothing.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        openBodyList();
                    }
                });

                // The activity is passed as the reward listener, so a completed ad reaches
                // onUserEarnedReward.
                interstitialAd.show(PlannerInputActivity.this, PlannerInputActivity.this);
            }
        });
    }

    /**
     * Only sets the flag; the launch itself waits for the ad's full screen callbacks to call
     * openBodyList.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        launchPending = true;
    }
}
