/*
 * Fills the current-conditions dashboard. onCreate unpacks the global and weather parcels from the
 * arguments. onCreateView inflates the layout, creates the ad banner, fills the twilight, sun,
 * moon and phase views from the global parcel, and then requests the remote config. When that
 * config arrives, onConfigFetched refreshes the ad with the survey result stored by onCreateView,
 * and then either starts loadSatelliteImage or hides the satellite card. setDrawerOpened hides the
 * ad wrapper while the drawer is open, and onAttach requires the host to implement
 * DashboardListener.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.zenrevio.SkyBrightness;
import calculation.AdBanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.DashboardActivity;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.DateTime;
import app.nightshift.listener.DashboardListener;

import java.util.Locale;

public class DashboardCurrentFragment extends Fragment implements NightshiftUtils.ConfigFetchListener, DashboardActivity.DrawerStateListener {
    private DashboardListener listener;

    // Globals
    private boolean nightMode;
    /**
     * Stays null when the fragment has no arguments. The view filling in onCreateView and the
     * satellite load in onConfigFetched both check it before use.
     */
    private GlobalParcel conditions;
    private WeatherCollection weatherData = null;
    /**
     * Set in onCreate from NightshiftUtils.hasForecastData on the weather parcel. It stays false
     * when there are no arguments.
     */
    private boolean hasWeatherData = false;
    /**
     * Kept as a field because onConfigFetched runs after onCreateView and has to look up the
     * satellite views in the same layout.
     */
    private View rootView;
    private SharedPreferences prefs;

    // Ad
    private AdBanner adView;
    /**
     * Holds the result of binding the feedback survey. It stays false unless the
     * display_dashboardtab preference parses to 0, and it is handed to adView.refresh once the
     * remote config arrives.
     */
    private boolean adSettings = false;
    /**
     * Assigned in onCreateView and toggled by setDrawerOpened. It is null until the view exists,
     * which is why that method checks it.
     */
    private FrameLayout adWrapper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightshiftUtils.logMessage("FragmentDashboardCurrent::onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both parcels are read under fixed keys. Whoever builds the arguments has to use the
            // same key strings, or these reads return null.
            conditions = getArguments().getParcelable("com.telvetec.nightshift.global");
            weatherData = getArguments().getParcelable("com.telvetec.nightshift.weathercollection");
            hasWeatherData = NightshiftUtils.hasForecastData(weatherData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        NightshiftUtils.logMessage("FragmentDashboardCurrent::onCreateView");
        rootView = inflater.inflate(R.layout.fragment_dashboard_current, container, false);

        // The application context is used for string lookups. The fragment context is still used
        // for colors and the theme check.
        Context applicationContext = getContext().getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        // Cached in a field so that onConfigFetched and the satellite retry click can reuse the
        // theme decision without asking again.
        nightMode = NightshiftUtils.isDarkMode(getContext());

        // Show ad if needed
        MaterialCardView adCard = rootView.findViewById(R.id.card_current_conditions_ad_2);
        adWrapper = adCard.findViewById(R.id.card_ad_view_wrapper);
        // onCreateView can run more than once on the same fragment instance when its view is
        // rebuilt. The earlier banner is therefore destroyed before a new one replaces it.
        if (adView != null)
            adView.destroy();
        adView = new AdBanner(getContext(), adCard, getString(R.string.ad_dashboard_current_conditions), false);

        // Check whether we must show the feedback survey card
        boolean show_ad = Integer.parseInt(prefs.getString("display_dashboardtab", "1")) == 0;

        // Show EULA information
        DetailViews.bindEulaCard(getContext(), rootView, prefs);

        // Conditions is set
        if (conditions != null) {
            String twilightState;
            // Get twilight state and set text value
            switch (conditions.getUnitSystem()) {
                case TWILIGHT:
                    twilightState = applicationContext.getString(R.string.twilightstate_twilight);
                    break;
                case MOONLIGHT:
                    twilightState = applicationContext.getString(R.string.twilightstate_moonlight);
                    break;
                case DARKNESS:
                    twilightState = applicationContext.getString(R.string.twilightstate_darkness);
                    break;
                default:
                    twilightState = applicationContext.getString(R.string.twilightstate_daylight);
                    break;
            }
            TextView twilightStateText = rootView.findViewById(R.id.current_light_value);
            twilightStateText.setText(twilightState);

            // Set correct background color state
            if (!nightMode) {
                // In night mode the layout's own background is kept. Otherwise
                // NightshiftUtils.skyColorResource chooses the background color for the current
                // state.
                View textViewBackground = rootView.findViewById(R.id.current_light_background);
                textViewBackground.setBackgroundColor(ContextCompat.getColor(getContext(), NightshiftUtils.skyColorResource(conditions.getUnitSystem())));
            }

            // Set text color based on twilight state (if clear bg)
            if (!nightMode && conditions.getUnitSystem() != SkyBrightness.DAYLIGHT)
                twilightStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            // Add cloud coverage state if necessary
            TextView textViewCloudCoverage = rootView.findViewById(R.id.current_light_weather);
            // Copies the twilight label's color state list, so the cloud line matches whichever
            // color was chosen above.
            textViewCloudCoverage.setTextColor(twilightStateText.getTextColors());
            // The cloud line is shown only when the conditions_useweather preference (default
            // true) is on and sun times exist. In that case the kind field is formatted into
            // current_cloud_cover as an int. Otherwise GONE removes the view from the layout.
            if (prefs.getBoolean("conditions_useweather", true) && conditions.getSunTimes() != null) {
                int totalCover = conditions.getSunTimes().kind;
                textViewCloudCoverage.setText(getContext().getString(R.string.current_cloud_cover, totalCover));
            } else {
                textViewCloudCoverage.setVisibility(View.GONE);
            }

            // Show maximum altitude of sun
            if (conditions.getSunAltitudeCurrent() != null) {
                TextView maxHeightSun = rootView.findViewById(R.id.current_sun_altitude_value);
                // value_maxaltitude formats the altitude, and the degree unit string is appended
                // after it. The sublabel and the icon below are only updated while this altitude
                // is non-null.
                maxHeightSun.setText(applicationContext.getString(R.string.value_maxaltitude, conditions.getSunAltitudeCurrent())+applicationContext.getString(R.string.unit_deg));
                // Passes -18.0 and -12.0 to DetailViews.getAltitudeColor as the two thresholds for
                // choosing the color of this value.
                maxHeightSun.setTextColor(DetailViews.getAltitudeColor(conditions.getSunAltitudeCurrent(), -18.0, -12.0, getContext()));

                // Subtitle update
                if (conditions.getCurrentSun() != null && conditions.getCurrentSun().getTimestamp() != null) {
                    // getFlag is a nullable Boolean. True picks now_rises and false picks
                    // now_sets, each filled with the timestamp in the device locale's short time
                    // style. Null leaves the sublabel as the layout has it.
                    if (conditions.getCurrentSun().getFlag() != null) {
                        TextView maxHeightSunSubLabel = (TextView) rootView.findViewById(R.id.current_sun_altitude_sublabel);
                        maxHeightSunSubLabel.setText(applicationContext.getString(conditions.getCurrentSun().getFlag() ? R.string.now_rises : R.string.now_sets, DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(conditions.getCurrentSun().getTimestamp())));
                    }
                }
                if (conditions.getSunAltitudeIncreasing() != null) {
                    ImageView maxHeightSunIcon = (ImageView) rootView.findViewById(R.id.current_sun_altitude_icon);
                    // Rising altitude shows ic_rise tinted traffic_red, and falling altitude shows
                    // ic_set tinted traffic_green.
                    maxHeightSunIcon.setImageResource(conditions.getSunAltitudeIncreasing() ? R.drawable.ic_rise : R.drawable.ic_set);
                    maxHeightSunIcon.setColorFilter(ContextCompat.getColor(getContext(), conditions.getSunAltitudeIncreasing() ? R.color.traffic_red : R.color.traffic_green));
                }
            }

            // Show maximum altitude of moon
            if (conditions.getMoonAltitudeCurrent() != null) {
                TextView moonAltitude = rootView.findViewById(R.id.current_moon_altitude_value);
                moonAltitude.setText(applicationContext.getString(R.string.value_maxaltitude, conditions.getMoonAltitudeCurrent()) + applicationContext.getString(R.string.unit_deg));

                Resources r = getContext().getResources();
                // Strict comparison: 0.2 gives traffic_orange, while 0.125 or anything lower gives
                // traffic_green.
                int colorResource = conditions.getMoonAltitudeCurrent() > 0.125 ? R.color.traffic_orange : R.color.traffic_green;
                moonAltitude.setTextColor(ResourcesCompat.getColor(r, colorResource, null));

                // Subtitle update
                if (conditions.getCurrentMoon() != null && conditions.getCurrentMoon().getTimestamp() != null) {
                    if (conditions.getCurrentMoon().getFlag() != null) {
                        TextView currentMoonSubLabel = (TextView) rootView.findViewById(R.id.current_moon_altitude_sublabel);
                        // Same rule as the sun sublabel: the nullable flag chooses between the
                        // rises and sets text, and null leaves the label untouched.
                        currentMoonSubLabel.setText(applicationContext.getString(conditions.getCurrentMoon().getFlag() ? R.string.now_rises : R.string.now_sets, DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(conditions.getCurrentMoon().getTimestamp())));
                    }
                }
                if (conditions.getMoonAltitudeIncreasing() != null) {
                    ImageView maxHeightMoonIcon = (ImageView) rootView.findViewById(R.id.current_moon_altitude_icon);
                    maxHeightMoonIcon.setImageResource(conditions.getMoonAltitudeIncreasing() ? R.drawable.ic_rise : R.drawable.ic_set);
                    maxHeightMoonIcon.setColorFilter(ContextCompat.getColor(getContext(), conditions.getMoonAltitudeIncreasing() ? R.color.traffic_red : R.color.traffic_green));
                }
            }

            // Show moon phase percentage
            if(conditions.getSunAzimuth() != null) {
                TextView textView = rootView.findViewById(R.id.current_moon_phase_value);
                // The value is multiplied by 100 before formatting, so 0.42 becomes 42.0 before
                // value_percentage formats it and the percent unit is appended. Locale.US keeps a
                // dot as the decimal separator whatever the device language.
                textView.setText(String.format(Locale.US, getString(R.string.value_percentage), (conditions.getSunAzimuth() * 100)) + getString(R.string.unit_percent));
            }

            // Show moon phase icon
            if(conditions.getMoonAzimuth() != null) {
                ImageView imageView = rootView.findViewById(R.id.current_moon_phase_icon);

                // Below 180 the icon is switched to ic_set. At 180 or above, the image from the
                // layout stays.
                if (conditions.getMoonAzimuth() < 180)
                    imageView.setImageResource(R.drawable.ic_set);
            }
        }

        // Add help button
        ImageButton helpButton = rootView.findViewById(R.id.card_current_conditions_help);
        DetailViews.bindHelpButton(getContext(), helpButton, applicationContext.getString(R.string.help_current_conditions));

        // Display if needed
        if(show_ad)
            this.adSettings = DetailViews.bindFeedbackSurvey(getContext(), rootView, prefs);

        // This automatically triggers the initialization of the Ad
        NightshiftUtils.fetchRemoteConfig(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        NightshiftUtils.logMessage("FragmentDashboardCurrent::onDestroy");
        // The banner is released together with the fragment. onCreateView separately destroys any
        // earlier banner when the view is rebuilt.
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference taken in onAttach, so the fragment holds no reference to the
        // host once detached.
        listener = null;
    }

    @Override
    public void onResume() {
        NightshiftUtils.logMessage("FragmentDashboardCurrent::onResume");
        super.onResume();
    }

    // Load the satellite image from Realearth
    public void loadSatelliteImage(final Observatory observatory, DateTime date,
                                   final ImageView image, final ProgressBar loader, final ImageView error, final ImageView pin,
                                   SharedPreferences prefs, boolean nightMode) {
        // Puts the card into its loading state. The Glide listener below later swaps the spinner
        // for either the location pin or the error icon.
        pin.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        // Some URL settings
        String lat = Double.toString(observatory.getLocation().getLatitude()).replace(",", ".");
        String lon = Double.toString(observatory.getLocation().getLongitude()).replace(",", ".");
        // The base comes from the url_base_realearth preference, with the public RealEarth host as
        // the default. %1$s and %2$s insert latitude, then longitude.
        String url = String.format(prefs.getString("url_base_realearth", "https://realearth.ssec.wisc.edu") + "/api/image?products=globalir.100&width=600&height=600&client=RealEarth&background=blank&labels=line&center=%1$s,%2$s&zoom=6&timeproduct=globalir&timespan=-4t&animate=true&animationspeed=50", lat, lon);
        // Used as Glide's cache key. A cached image is reused for the same observatory within the
        // same hour and fetched again after that; for example, id 7 on day 45 at hour 21 gives
        // sig_7_45_21.
        String signature = "sig_" + observatory.getId() +"_"+ date.getDayOfYear() +"_"+ date.getHourOfDay();

        RequestOptions requestOptions = new RequestOptions();
        // 10000 milliseconds, after which Glide treats the request as failed and onLoadFailed
        // runs.
        requestOptions = requestOptions.timeout(10000);

        // Glide.with(this) needs the fragment to be attached, so the request is built only while a
        // context exists.
        if(getContext() != null) {

            RequestBuilder<Drawable> imageReq = Glide.with(this)
                    .load(url).signature(new ObjectKey(signature));

            imageReq.apply(requestOptions).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            loader.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);

                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Log to crashalytics on download success
                            boolean isRemote = (dataSource == DataSource.REMOTE);
                            boolean hasContext = (getContext() != null);
                            if(isRemote & hasContext) {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());

                                // Set crashlog / firebase params
                                Bundle params = new Bundle();
                                String type = "satellite_clouds";
                                String provider = "RealEarth";

                                // Set the two basic params
                                params.putString("ns_download_type", type);
                                params.putString("ns_download_provider", provider);

                                // Log the event to Firebase
                                mFirebaseAnalytics.logEvent("ns_download", params);

                                // Adds a breadcrumb to the Crashlytics log; it is attached to
                                // later crash reports, not sent as an event.
                                FirebaseCrashlytics.getInstance().log("B|Download succeeded|Type = " + type + "|Provider = " + provider);
                            }

                            loader.setVisibility(View.GONE);
                            pin.setVisibility(View.VISIBLE);
                            // Returning false lets Glide put the drawable into the image view
                            // itself.
                            return false;
                        }
                    })
                    .into(image);
        }
    }

    // Listen on drawer state changes
    @Override
    public void setDrawerOpened(boolean isOpen) {
        // INVISIBLE rather than GONE keeps the ad's space in the layout, so the cards do not shift
        // when the drawer opens or closes.
        if(isOpen) {
            if(adWrapper != null)
                adWrapper.setVisibility(View.INVISIBLE);
        } else {
            if(adWrapper != null)
                adWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigFetched(FirebaseRemoteConfig config, boolean downloadSucceeded) {
        // The config arrives asynchronously and the fragment may be detached by then. Without a
        // context the callback does nothing.
        if (getContext() == null)
            return;

        // Initialize the ad widget (hide if needed)
        if(adView != null)
            adView.refresh(adSettings, config);

        // Determine whether to show the satellite card or not
        if (config.getBoolean("ns_download_satellite_enabled")) {
            // Without a selected observatory that has a location, no image is requested, but the
            // card stays visible and its help button is still bound.
            if (conditions != null && conditions.getSelectedObservatory() != null && conditions.getSelectedObservatory().getLocation() != null) {
                final ProgressBar loader = rootView.findViewById(R.id.satellite_progress_bar);
                final ImageView pin = rootView.findViewById(R.id.satellite_location_pin);
                final ImageView error = rootView.findViewById(R.id.satellite_error);
                final ImageView image = rootView.findViewById(R.id.image_satellite);

                // Color filter clouds image if necessary
                if (nightMode) {
                    // Darkens the cloud image in night mode in the same way as the About page
                    // logos.
                    image.setColorFilter(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                }

                // Reload satellite image on click
                error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reload the image
                        loadSatelliteImage(conditions.getSelectedObservatory(), conditions.getNow(), image, loader, error, pin, prefs, nightMode);
                    }
                });

                // Initialize the loader for this location
                this.loadSatelliteImage(conditions.getSelectedObservatory(), conditions.getNow(), image, loader, error, pin, prefs, nightMode);
            }

            // Initialize the help button & modal
            ImageButton button = rootView.findViewById(R.id.card_current_satellite_help);
            DetailViews.bindHelpButton(getContext(), button, getContext().getApplicationContext().getString(R.string.help_current_satellite));
        } else {
            // Disable the card
            MaterialCardView cardSatellite = rootView.findViewById(R.id.card_satellite);
            cardSatellite.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement DashboardListener. Any other context makes attachment fail
        // with a RuntimeException.
        if (context instanceof DashboardListener) {
            listener = (DashboardListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
