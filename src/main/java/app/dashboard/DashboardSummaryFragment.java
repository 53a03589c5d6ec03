/*
 * Builds the dashboard summary page from fragment arguments: global data, weather, highlights, a
 * promo id and a promo switch. onCreateView takes the activity-scoped DashboardViewModel and, when
 * promos are enabled, observes the PromoViewModel's list and binds it to the promo card as it
 * arrives; otherwise that card is hidden. When global data is present, it binds the EULA,
 * forecast, highlights, promo and quick-link cards and creates two ad banners. Each resume starts
 * a remote config fetch, and the fetch callback refreshes both banners. The drawer callback hides
 * both ad wrappers while the drawer is open.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.joda.time.format.PeriodFormatterBuilder;

import com.google.android.material.card.MaterialCardView;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.DashboardActivity;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.DetailViews;
import app.nightshift.listener.DashboardListener;
import app.dashboard.DashboardViewModel;
import app.nightshift.viewmodel.PromoViewModel;
import calculation.AdBanner;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;

import java.util.ArrayList;
import java.util.List;

public class DashboardSummaryFragment extends Fragment implements NightshiftUtils.ConfigFetchListener, DashboardActivity.DrawerStateListener {

    private GlobalParcel globalData = null;
    private WeatherCollection weatherCollection = null;
    private ArrayList highlights;
    /**
     * These two fields are static, so every instance of this class shares them. The most recently
     * created fragment that has arguments sets them for all instances.
     */
    private static int promoId;
    private static boolean promosEnabled;

    private View rootView;
    private Context context;

    private DashboardListener listener;

    private PromoViewModel promoViewModel;

    /**
     * Set from the feedback survey binding only when the stored dashboard tab is 1. Both banners
     * receive this flag on every refresh.
     */
    private boolean forecastTabSelected = false;
    /**
     * Both banners exist only if global data was present when the view was created. Until then
     * they stay null, and every later use checks for that.
     */
    private AdBanner forecastAdHelper = null;
    private AdBanner promoAdHelper = null;
    private FrameLayout forecastAdWrapper = null;
    private FrameLayout promoAdWrapper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightshiftUtils.logError("FragmentDashboardSummary::onCreate");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            globalData = arguments.getParcelable("com.telvetec.nightshift.global");
            weatherCollection = arguments.getParcelable("com.telvetec.nightshift.weathercollection");
            highlights = arguments.getParcelableArrayList("com.telvetec.nightshift.highlights");
            promoId = arguments.getInt("com.telvetec.nightshift.promo.id");
            promosEnabled = arguments.getBoolean("com.telvetec.nightshift.promosenabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NightshiftUtils.logError("FragmentDashboardSummary::onCreateView");
        rootView = inflater.inflate(R.layout.fragment_dashboard_summary, container, false);

        // Scoped to the activity, so this fragment and others in the same activity get the same
        // ViewModel instance and share its state.
        DashboardViewModel dashboardViewModel = new ViewModelProvider(requireActivity()).get(DashboardViewModel.class);
        if (promosEnabled) {
            promoViewModel = new ViewModelProvider(requireActivity()).get(PromoViewModel.class);
            Observer<List> promosObserver = promos -> showHighlights(promos);
            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed, so a recreated view does not collect a second callback. loadPromos then
            // starts the load whose results reach showHighlights.
            promoViewModel.getPromos().observe(getViewLifecycleOwner(), promosObserver);
            promoViewModel.loadPromos();
        } else {
            // With promos disabled, the promo card is hidden and nothing is loaded or observed.
            CardView cardPromo = rootView.findViewById(R.id.card_summary_promo2);
            cardPromo.setVisibility(View.GONE);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Unlike the forecast page, the survey is bound here before, and regardless of, the
        // global-data check. A stored tab value that is not an integer makes parseInt throw.
        int selectedTab = Integer.parseInt(preferences.getString("display_dashboardtab", "1"));
        if (selectedTab == 1) {
            forecastTabSelected = DetailViews.bindFeedbackSurvey(getActivity(), rootView, preferences);
        }

        if (globalData != null) {
            context = getActivity().getApplicationContext();
            new PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendHours()
                    .appendSeparator(":")
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendMinutes()
                    .toFormatter();

            DetailViews.bindEulaCard(getActivity(), rootView, preferences);
            // listener is already set at this point because onAttach runs before onCreateView.
            DetailViews.bindSummaryForecast(getActivity(), dashboardViewModel, rootView, null, globalData, weatherCollection, getResources().getConfiguration().locale, preferences, listener);
            DetailViews.bindSummaryHighlights(getActivity(), dashboardViewModel, rootView, globalData, highlights, preferences, listener);
            DetailViews.bindSummaryPromo(getActivity(), rootView, promoId);
            DetailViews.bindQuickLinks(getActivity(), rootView, globalData, weatherCollection, preferences);

            // Show forecast ad.
            MaterialCardView forecastAdCard = rootView.findViewById(R.id.card_summary_forecast_ad_2);
            forecastAdWrapper = forecastAdCard.findViewById(R.id.card_ad_view_wrapper);
            // The view can be recreated while the fragment instance survives, so a banner left
            // from the previous view is destroyed before its replacement is created. The promo
            // banner below follows the same order.
            if (forecastAdHelper != null) {
                forecastAdHelper.destroy();
            }
            forecastAdHelper = new AdBanner(getActivity(), forecastAdCard, getString(R.string.ad_dashboard_summary_forecast), false);

            // Show promo ad.
            MaterialCardView promoAdCard = rootView.findViewById(R.id.card_summary_promo_ad_2);
            promoAdWrapper = promoAdCard.findViewById(R.id.card_ad_view_wrapper);
            if (promoAdHelper != null) {
                promoAdHelper.destroy();
            }
            promoAdHelper = new AdBanner(getActivity(), promoAdCard, getString(R.string.ad_dashboard_summary_promo), false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        NightshiftUtils.logError("FragmentDashboardSummary::onDestroy");
        if (forecastAdHelper != null) {
            forecastAdHelper.destroy();
        }
        if (promoAdHelper != null) {
            promoAdHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        NightshiftUtils.logError("FragmentDashboardSummary::onDetach");
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        NightshiftUtils.logError("FragmentDashboardSummary::onResume");
        super.onResume();
        // This fragment is the fetch callback. Ad refresh therefore happens in onConfigFetched
        // rather than directly on resume.
        NightshiftUtils.fetchRemoteConfig(this);
    }

    @Override
    public void setDrawerOpened(boolean opened) {
        if (opened) {
            if (forecastAdWrapper != null) {
                // INVISIBLE keeps the ads' layout space, so the cards do not move while the drawer
                // covers them.
                forecastAdWrapper.setVisibility(View.INVISIBLE);
            }
            if (promoAdWrapper != null) {
                promoAdWrapper.setVisibility(View.INVISIBLE);
            }
        } else {
            if (forecastAdWrapper != null) {
                forecastAdWrapper.setVisibility(View.VISIBLE);
            }
            if (promoAdWrapper != null) {
                promoAdWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigFetched(com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, boolean isSuccessful) {
        if (forecastAdHelper != null) {
            // Both banners receive the same tab flag and the same config. A banner that was never
            // created, because there was no global data, is skipped.
            forecastAdHelper.refresh(forecastTabSelected, remoteConfig);
        }
        if (promoAdHelper != null) {
            promoAdHelper.refresh(forecastTabSelected, remoteConfig);
        }
    }

    @Override
    public void onAttach(Context context) {
        NightshiftUtils.logError("FragmentDashboardSummary::onAttach");
        super.onAttach(context);
        if (context instanceof DashboardListener) {
            // Runs before onCreate. A host that is not a DashboardListener fails here with a
            // RuntimeException.
            listener = (DashboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void showHighlights(List promos) {
        // Called by the promo observer with each new list. rootView is the current view here
        // because the observer is tied to the view lifecycle.
        DetailViews.bindPromoCard(getActivity(), rootView, promos);
    }
}
