/*
 * Shows the dashboard's forecast page. onCreate reads the global data, weather collection and
 * highlights from the fragment arguments. onCreateView inflates the layout and, only when global
 * data is present, passes the views to DetailViews binders for the EULA, conditions, opportunities
 * and weather cards, may bind a feedback survey, and creates one ad banner. That banner is
 * refreshed on every resume and destroyed with the fragment, and its wrapper is hidden while the
 * activity's drawer is open. The host activity must implement DashboardListener, or attaching
 * fails.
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

import androidx.fragment.app.Fragment;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import com.google.android.material.card.MaterialCardView;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.DashboardActivity;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.DetailViews;
import app.nightshift.listener.DashboardListener;
import calculation.AdBanner;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;

import java.util.ArrayList;

public class DashboardForecastFragment extends Fragment implements DashboardActivity.DrawerStateListener {

    /**
     * Set only from the fragment arguments in onCreate. When it is null, onCreateView returns the
     * bare layout with no cards bound and no banner created.
     */
    private GlobalParcel globalData = null;
    private WeatherCollection weatherCollection = null;
    private ArrayList highlights;

    private View rootView;
    private Context context;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private DashboardListener listener;

    /**
     * Created in onCreateView only when global data is present, so onResume and onDestroy must
     * check it for null first.
     */
    private AdBanner adHelper;
    /**
     * Kept so setDrawerOpened can hide the ad without touching the rest of the card. It stays null
     * until a banner has been set up.
     */
    private FrameLayout adWrapper = null;

    /**
     * Result of binding the feedback survey. It stays false unless the stored dashboard tab is 5,
     * and it is passed to every ad refresh.
     */
    private boolean summaryTabSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightshiftUtils.logMessage("FragmentDashboardForecast::onCreate");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            globalData = arguments.getParcelable("com.telvetec.nightshift.global");
            weatherCollection = arguments.getParcelable("com.telvetec.nightshift.weathercollection");
            highlights = arguments.getParcelableArrayList("com.telvetec.nightshift.highlights");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NightshiftUtils.logMessage("FragmentDashboardForecast::onCreateView");
        rootView = inflater.inflate(R.layout.fragment_dashboard_forecast, container, false);
        if (globalData != null) {
            context = getActivity().getApplicationContext();
            // Prints a period as two-digit hours and two-digit minutes joined by a colon, zeros
            // included. For example, 5 h 7 min prints "05:07" and 45 min prints "00:45".
            PeriodFormatter coordinateFormat = new PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendHours()
                    .appendSeparator(":")
                    .printZeroAlways()
                    .minimumPrintedDigits(2)
                    .appendMinutes()
                    .toFormatter();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            DetailViews.bindEulaCard(getActivity(), rootView, preferences);
            DetailViews.bindForecastConditionsCard(getActivity(), rootView, null, globalData, weatherCollection);
            DetailViews.bindForecastOpportunitiesCard(getActivity(), rootView, null, coordinateFormat, globalData, getResources().getConfiguration().locale);
            DetailViews.bindForecastWeatherCard(getActivity(), rootView, null, globalData, weatherCollection);

            // The tab preference is stored as a string and defaults to "1". A stored value that is
            // not an integer makes parseInt throw NumberFormatException.
            int selectedTab = Integer.parseInt(preferences.getString("display_dashboardtab", "1"));
            if (selectedTab == 5) {
                summaryTabSelected = DetailViews.bindFeedbackSurvey(getActivity(), rootView, preferences);
            }

            // Show ad.
            MaterialCardView adCard = rootView.findViewById(R.id.card_forecast_conditions_ad_2);
            adWrapper = adCard.findViewById(R.id.card_ad_view_wrapper);
            // onCreateView can run again for the same fragment instance when its view is
            // recreated. Any banner left from the previous view is therefore destroyed before the
            // new one replaces it.
            if (adHelper != null) {
                adHelper.destroy();
            }
            adHelper = new AdBanner(getActivity(), adCard, getString(R.string.ad_dashboard_forecast_conditions), false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        NightshiftUtils.logMessage("FragmentDashboardForecast::onDestroy");
        if (adHelper != null) {
            adHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        NightshiftUtils.logMessage("FragmentDashboardForecast::onResume");
        super.onResume();
        if (adHelper != null) {
            // Passes null as the remote config. The summary page, by contrast, refreshes its
            // banners only after a config fetch.
            adHelper.refresh(summaryTabSelected, null);
        }
    }

    @Override
    public void setDrawerOpened(boolean opened) {
        if (opened) {
            if (adWrapper != null) {
                // INVISIBLE rather than GONE keeps the ad's space in the layout, so the cards
                // below do not shift while the drawer covers them.
                adWrapper.setVisibility(View.INVISIBLE);
            }
        } else {
            if (adWrapper != null) {
                adWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate. A host that is not a DashboardListener fails here with a
        // RuntimeException.
        if (context instanceof DashboardListener) {
            listener = (DashboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
