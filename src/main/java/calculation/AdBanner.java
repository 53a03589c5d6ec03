package calculation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;

/**
 * A banner ad in a container (a card, or the browser's ad view). The banner goes into the
 * container's card_ad_view_wrapper, or into the container itself when it has none; the container
 * shows once an ad has loaded and is hidden when none comes. Supporters see no ads.
 */
public class AdBanner {

    private final Context context;
    private final FrameLayout card;
    private final FrameLayout wrapper;
    private final String adUnitId;
    private final boolean showWhileLoading;
    private AdView adView;

    /**
     * With showWhileLoading the container is shown while the ad loads; otherwise only once it has
     * loaded.
     */
    public AdBanner(Context context, FrameLayout card, String adUnitId, boolean showWhileLoading) {
        this.context = context;
        this.card = card;
        FrameLayout wrapper = card.findViewById(R.id.card_ad_view_wrapper);
        this.wrapper = wrapper != null ? wrapper : card;
        this.adUnitId = adUnitId;
        this.showWhileLoading = showWhileLoading;
    }

    /**
     * Loads an ad, unless another card takes the ad's place (hidden), the user is a supporter, or the
     * remote config (when given) switches ads off; then the container is hidden.
     */
    public void refresh(boolean hidden, FirebaseRemoteConfig config) {
        boolean supporter = NightshiftUtils.hasSupporterFlag(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
        if (hidden || supporter || (config != null && !config.getBoolean("ns_ads_enabled"))) {
            card.setVisibility(View.GONE);
            return;
        }

        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    card.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    NightshiftUtils.logMessage("Ad " + adUnitId + " not loaded: " + error);
                    card.setVisibility(View.GONE);
                }
            });
            wrapper.removeAllViews();
            wrapper.addView(adView);
        }

        if (showWhileLoading) {
            card.setVisibility(View.VISIBLE);
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
