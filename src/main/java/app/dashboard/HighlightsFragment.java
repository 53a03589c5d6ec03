/*
 * Builds the dashboard highlights screen from parcels passed in the fragment arguments: sun and
 * moon rise/set times with azimuths, the darkness interval and its length, moon illumination and
 * image, one row per rated planet, and meteor-shower rows. onCreate unpacks the global, weather
 * and highlights parcels, and onCreateView binds everything only when the global parcel is
 * present, reading planet and meteor data from the shared ObservationState instance. An ad banner
 * is created with each view, destroyed before it is replaced and again in onDestroy; onResume
 * refreshes it with the feedback-survey flag, and setDrawerOpened hides or shows its wrapper.
 * Tapping a planet row opens the body detail activity for the id stored in the row's tag. The
 * hosting context must implement DashboardListener or attaching throws.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.route.Segment;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import calculation.AdBanner;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.AstroMath;
import com.telvetec.nightshift.DiagramView;
import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObjectImageView;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;
import com.telvetec.nightshift.VisibilityTimes;
import com.telvetec.nightshift.activities.DashboardActivity;

import java.util.ArrayList;
import java.util.Locale;

import celestial.CelestialBody;
import app.nightshift.listener.DashboardListener;

import com.google.common.collect.Range;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;

/**
 * Dashboard: Highlights
 */
public class HighlightsFragment extends Fragment implements DashboardActivity.DrawerStateListener
{
    /**
     * Host callback set in onAttach and cleared in onDetach; because onAttach throws for any other
     * context, it is non-null between those two calls.
     */
    private DashboardListener listener;
    /**
     * Global parcel read from the arguments; while it is null onCreateView returns the bare
     * inflated layout with nothing bound, and a planet tap forwards it as an intent extra.
     */
    private GlobalParcel globalParcel = null;
    /**
     * Weather parcel read in onCreate; the code here only forwards it to the detail activity when
     * a planet is tapped.
     */
    private WeatherCollection weatherCollection = null;
    /**
     * Highlights list from the arguments, handed unchanged to both highlight binders at the end of
     * onCreateView.
     */
    private ArrayList highlights;

    /**
     * Application context captured in onCreateView before the sun loop; every later string, color
     * and label lookup in that pass goes through it, so it stays null until a view has been built
     * with a global parcel.
     */
    private Context context;

    /**
     * Banner owned by this fragment: created in onCreateView, refreshed in onResume, destroyed in
     * onDestroy and before any replacement.
     */
    private AdBanner adManager;
    /**
     * Ad container inside the ad card; it stays null until onCreateView runs with a global parcel,
     * which is why setDrawerOpened checks it before use.
     */
    private FrameLayout adWrapper = null;

    /**
     * Result of binding the feedback survey, set only when the dashboard tab preference is 2 and
     * false until then; onResume passes it to the banner refresh.
     */
    private boolean secondTabShown = false;

    /**
     * Unpacks the three parcels once per fragment instance; with no arguments all three fields
     * stay null and onCreateView skips its binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightshiftUtils.logMessage("FragmentDashboardHighlights::onCreate");
        super.onCreate(savedInstanceState);

        // Retrieve global data
        if (getArguments() != null) {
            // The same key string is used as the extra name when PlanetClickListener forwards this
            // parcel.
            globalParcel = getArguments().getParcelable("com.telvetec.nightshift.global");
            weatherCollection = getArguments().getParcelable("com.telvetec.nightshift.weathercollection");
            highlights = getArguments().getParcelableArrayList("com.telvetec.nightshift.highlights");
        }
    }

    /**
     * Inflates the layout and, if a global parcel exists, fills the cards in a fixed order: ad and
     * EULA card, sun events, moon events, darkness, moon phase, night-mode tints, planets, meteor
     * showers, card headings, help, feedback survey and highlight events.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NightshiftUtils.logMessage("FragmentDashboardHighlights::onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dashboard_highlights, container, false);

        // Everything below reads the parcel; without one the layout is returned exactly as
        // inflated.
        if (globalParcel != null) {
            // Load preferences and ad
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            MaterialCardView ad_card = rootView.findViewById(R.id.card_highlights_ataglance_ad_2);
            adWrapper = ad_card.findViewById(R.id.card_ad_view_wrapper);
            // A new view can be built while the fragment instance lives on, so the previous banner
            // is destroyed before a new one takes its place.
            if (adManager != null) {
                adManager.destroy();
            }
            adManager = new AdBanner(getActivity(), ad_card, getString(R.string.ad_dashboard_highlights_ataglance), false);

            // Binds the EULA card from the default shared preferences loaded just above; the same
            // preferences object is read again for the feedback survey.
            DetailViews.bindEulaCard(getActivity(), rootView, preferences);

            context = getActivity().getApplicationContext();

            // Global data
            ObservationState observationState = ObservationState.getInstance();

            // Time formatter
            PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2).appendHours()
                .appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes()
                .toFormatter();

            // Picks one interval from the parcel's darkness range set for the parcel date; the
            // result may be null or lack a bound, and both cases are filtered by the darkness
            // check further down.
            Range<DateTime> activeInterval = NightshiftUtils.findActiveInterval(globalParcel.getDarknessRangeSet(), globalParcel.getDate());
            // Filled only when that darkness check passes and used only inside that branch.
            DateTime startWholeNightDateTime = null;
            DateTime endWholeNightDateTime = null;

            TextView txtDarknessValue1 = rootView.findViewById(R.id.txtDarknessValue1);
            TextView txtDarknessValue2 = rootView.findViewById(R.id.txtDarknessValue2);
            TextView txtDarknessValue3 = rootView.findViewById(R.id.txtDarknessValue3);

            // Get the correct views
            LinearLayout planetList = rootView.findViewById(R.id.planet_list);

            // The two moon row icons, switched to the set and rise drawables when the moonset
            // comes first.
            ImageView imgMoonIcon = rootView.findViewById(R.id.imgMoonIcon1);
            ImageView imgMoonIcon2 = rootView.findViewById(R.id.imgMoonIcon2);

            // Night mode
            boolean nightMode = NightshiftUtils.isDarkMode(getActivity());

            // Retrieve sunrise and sunset information
            for (VisibilityTimes rts : globalParcel.getSunEvents()) {
                // Stays null when the event has no rise time, so the daylight step below needs
                // both offsets non-null as well as zero.
                Integer riseDayOffset = null;

                // Only show events of the current day
                if ((rts.getRise() != null) && (rts.getRise().getTime() != null)) {
                    // Whole days from the parcel day start to the midnight of the rise; with a day
                    // start at midnight of the 10th, a rise at 06:12 on the 10th gives 0 and is
                    // shown, while one at 00:20 on the 11th gives 1 and leaves the row untouched.
                    riseDayOffset = Days.daysBetween(globalParcel.getDayStart(), rts.getRise().getTime().withTimeAtStartOfDay()).getDays();

                    // Times follow the configuration locale, while the azimuth uses Locale.US so
                    // its number keeps a decimal point on every device; if several events match,
                    // the last one written wins.
                    if (riseDayOffset == 0) {
                        ((TextView) rootView.findViewById(R.id.txtSunValue1)).setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(rts.getRise().getTime()));

                        ((TextView) rootView.findViewById(R.id.txtSunAzimuth1)).setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(rts.getAzimuthRise())),
                            rts.getAzimuthRise()));
                    }
                }

                // Daylight length is written only when rise and set of the same event both fall on
                // the parcel day: a rise at 06:12 and set at 20:47 give a Period of 14 h 35 min,
                // which the hours:minutes formatter, zero-padded to two digits, prints as 14:35.
                Integer setDayOffset = null;

                if ((rts.getSet() != null) && (rts.getSet().getTime() != null)) {
                    // Same whole-day test as for the rise, applied to the set time.
                    setDayOffset = Days.daysBetween(globalParcel.getDayStart(), rts.getSet().getTime().withTimeAtStartOfDay()).getDays();

                    if (setDayOffset == 0) {
                        ((TextView) rootView.findViewById(R.id.txtSunValue2)).setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(rts.getSet().getTime()));

                        ((TextView) rootView.findViewById(R.id.txtSunAzimuth2)).setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(rts.getAzimuthSet())),
                            rts.getAzimuthSet()));
                    }
                }

                // Calculate day light
                if ((riseDayOffset != null) && (setDayOffset != null) && (riseDayOffset == 0) && (setDayOffset == 0)) {
                    // Calculate daylight
                    Period djRange = new Period(rts.getRise().getTime(), rts.getSet().getTime());
                    ((TextView) rootView.findViewById(R.id.txtSunValue3)).setText(formatter.print(djRange));
                }
            }

            // Keep the last moonrise and last moonset that fall on the parcel day across all moon
            // events; later matches overwrite earlier ones, and an azimuth stays 0 when its time
            // stays null.
            DateTime riseTime = null;
            DateTime setTime = null;

            double riseAzimuth = 0;
            double setAzimuth = 0;

            // Find the last moonrise and moonset
            for (VisibilityTimes rts : globalParcel.getMoonEvents()) {
                // A match needs a non-null rise with a non-null time and a zero whole-day offset
                // from the day start, the same test used for the sun.
                if ((rts.getRise() != null) && (rts.getRise().getTime() != null) && (Days.daysBetween(globalParcel.getDayStart(), rts.getRise().getTime().withTimeAtStartOfDay()).getDays() == 0)) {
                    riseTime = rts.getRise().getTime();
                    riseAzimuth = rts.getAzimuthRise();
                }

                if ((rts.getSet() != null)  && (rts.getSet().getTime() != null) && (Days.daysBetween(globalParcel.getDayStart(), rts.getSet().getTime().withTimeAtStartOfDay()).getDays() == 0)) {
                    setTime = rts.getSet().getTime();
                    setAzimuth = rts.getAzimuthSet();
                }
            }

            TextView txtMoonValue1 = rootView.findViewById(R.id.txtMoonValue1);
            TextView txtMoonValue2 = rootView.findViewById(R.id.txtMoonValue2);

            TextView txtDirection1 = rootView.findViewById(R.id.txtMoonAzimuth1);
            TextView txtDirection2 = rootView.findViewById(R.id.txtMoonAzimuth2);

            // Four cases: with both times both rows and both directions are filled; rise only
            // fills the first row's time; set only fills the second row's time; with neither, the
            // moon rows keep their layout text.
            if (riseTime != null) {
                if (setTime != null) {
                    // When the moon sets before it rises on this day, the set goes in the first
                    // row and the rise in the second, with the icons switched: a set at 03:15 and
                    // a rise at 14:40 show 03:15 with the set icon, then 14:40 with the rise icon.
                    if (setTime.isBefore(riseTime)) {
                        txtMoonValue2.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(riseTime));
                        txtMoonValue1.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(setTime));

                        txtDirection1.setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(setAzimuth)),
                            setAzimuth));

                        txtDirection2.setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(riseAzimuth)),
                            riseAzimuth));

                        imgMoonIcon.setImageResource(R.drawable.ic_set);
                        imgMoonIcon2.setImageResource(R.drawable.ic_rise);
                    } else {
                        // Rise before (or at) set: rise in the first row, set in the second, and
                        // the row icons are left as the layout defines them.
                        txtMoonValue1.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(riseTime));
                        txtMoonValue2.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(setTime));

                        txtDirection1.setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(riseAzimuth)),
                            riseAzimuth));

                        txtDirection2.setText(String.format(
                            Locale.US,
                            context.getResources().getString(R.string.value_azimuth),
                            SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(setAzimuth)),
                            setAzimuth));
                    }
                } else {
                    // Only a rise was found; the second row and both direction texts keep their
                    // layout content.
                    txtMoonValue1.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(riseTime));
                }
            } else {
                if (setTime != null) {
                    // Only a set was found; it goes in the second row, and the first row stays as
                    // inflated.
                    txtMoonValue2.setText(DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(setTime));
                }
            }

            // Darkness time range
            if ((activeInterval != null) && activeInterval.hasLowerBound() && activeInterval.hasUpperBound() && activeInterval.lowerEndpoint().isBefore(globalParcel.getSwitchDate().plusDays(1))) {
                // Reached only for an interval with both bounds whose start lies before the day
                // after the switch date; an interval from 21:30 to 05:45 shows both times and
                // 08:15 as its length.
                startWholeNightDateTime = activeInterval.lowerEndpoint();
                endWholeNightDateTime = activeInterval.upperEndpoint();

                String start = DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(startWholeNightDateTime);
                String end = DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print(endWholeNightDateTime);

                txtDarknessValue1.setText(start);
                txtDarknessValue2.setText(end);

                // The formatter prints only the hours and minutes fields, in the same HH:mm form
                // as the daylight length.
                Period djRange = new Period(startWholeNightDateTime, endWholeNightDateTime);
                ((TextView) rootView.findViewById(R.id.txtDarknessValue3)).setText(formatter.print(djRange));

                SkyLabels.formatTimePeriod(
                    context,
                    startWholeNightDateTime,
                    endWholeNightDateTime,
                    globalParcel.getNow(),
                    getResources().getConfiguration().locale,
                    SkyConstants.TimeUnit.MINUTE,
                    false,
                    SkyLabels.PeriodMode.ALL
                );
            }

            // Moon phase
            ((TextView) rootView.findViewById(R.id.txtMoonValue3)).setText(String.format(Locale.US, getString(R.string.value_percentage), globalParcel.getSwitchTimeSunrise() * 100d) + getString(R.string.unit_percent));

            // Use the correct moon icon
            ImageView imgMoonIcon3 = rootView.findViewById(R.id.imgMoonValue3Icon);

            // The percentage above is getSwitchTimeSunrise scaled by 100, so 0.42 becomes 42.0
            // before the percentage pattern and unit; a getSwitchTimeSunset below 180.0 switches
            // this icon to the set drawable, otherwise the layout icon stays.
            if (globalParcel.getSwitchTimeSunset() < 180.0) {
                imgMoonIcon3.setImageResource(R.drawable.ic_set);
            }

            // Moon image
            ObjectImageView imageView = rootView.findViewById(R.id.image_moon);
            // The same two parcel values that drive the percentage and its icon also set the phase
            // drawn in the moon image.
            imageView.setPhase(globalParcel.getSwitchTimeSunrise(), globalParcel.getSwitchTimeSunset());

            if (globalParcel.getSelectedObservatory() != null) {
                // For a site with negative latitude the moon image is turned 180 degrees; with no
                // selected observatory it keeps its default orientation.
                if (globalParcel.getSelectedObservatory().getCoordinates().getLatitude() < 0) {
                    imageView.setRotation(180f);
                }
            }

            // Sun and Moon card layout
            LinearLayout sunmoon_title_layout = rootView.findViewById(R.id.card_sunmoon_title_layout);
            LinearLayout sunmoon_content_layout = rootView.findViewById(R.id.card_sunmoon_content_layout);

            // Sun and Moon card icon
            ImageView sunmoon_title_icon = rootView.findViewById(R.id.card_sunmoon_title_icon);

            // Modify red eye style
            if (nightMode) {
                // Icons
                ImageView image_sun = rootView.findViewById(R.id.image_sun);
                ImageView imageSunIcon1 = rootView.findViewById(R.id.imgSunIcon1);
                ImageView imaSunIcon2 = rootView.findViewById(R.id.imgSunIcon2);
                ImageView image_darkness = rootView.findViewById(R.id.image_darkness);

                // In night mode each sun, darkness and moon icon is multiplied by the primary 500
                // color, which tints the light pixels and keeps dark ones dark.
                image_sun.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                image_darkness.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);

                imageSunIcon1.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                imaSunIcon2.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                imgMoonIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                imgMoonIcon2.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                imgMoonIcon3.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
            }

            // Sun+Moon card title
            LinearLayout sunmoon_switcher = rootView.findViewById(R.id.sunmoon_switcher);
            TextView sunmoon_title = rootView.findViewById(R.id.sunmoon_title);
            TextView sunmoon_subtitle = rootView.findViewById(R.id.sunmoon_subtitle);

            // The sun and moon subtitle is always hidden, and the title row is wired to expand and
            // collapse the card content through the action icon.
            sunmoon_subtitle.setVisibility(View.GONE);

            ImageView sunmoon_action = rootView.findViewById(R.id.sunmoon_action_1);
            DetailViews.bindExpandableCard(sunmoon_switcher, sunmoon_content_layout, sunmoon_action, true);

            // Visible planets
            int planetCount = 0;

            // Planet rows come from the shared ObservationState body list, not from the parcel; a
            // null or empty list leaves planetCount at 0, which hides the list below.
            if ((observationState.bodyList != null) && (observationState.bodyList.size() != 0)) {
                for (CelestialBody body : observationState.bodyList) {
                    // Bodies whose first rating is NONE are skipped and not counted; a null rating
                    // passes this test and is shown with the no-rating text in red and no
                    // subtitle.
                    if (body.getObservingWindow().getFirstRating() != SkyConstants.Quality.NONE) {
                        planetCount++;

                        int planetid = body.getPhaseSample().getId();

                        View planetView = DetailViews.createObjectView(inflater, planetList, body, planetid);

                        // Make the item clickable
                        planetView.setClickable(true);
                        // The planet id is stored as the row tag so the single click listener
                        // class can tell which planet was tapped.
                        planetView.setTag(planetid);
                        planetView.setOnClickListener(new PlanetClickListener());

                        String rating = null;
                        String planetsubtitle = null;
                        // Default color before the rating check; every branch below overwrites it.
                        int ratingcolor = R.color.traffic_green;

                        // Use an actual rating
                        if (body.getObservingWindow().getFirstRating() != null) {
                            // Ratings map to text and traffic colors: EXCELLENT green, GOOD
                            // orange-green, FAIR orange, POOR red-orange, and any other value very
                            // poor in red.
                            switch (body.getObservingWindow().getFirstRating()) {
                                case EXCELLENT:
                                    rating = getActivity().getString(R.string.rating_excellent);
                                    ratingcolor = R.color.traffic_green;
                                    break;

                                case GOOD:
                                    rating = getActivity().getString(R.string.rating_good);
                                    ratingcolor = R.color.traffic_orangegreen;
                                    break;

                                case FAIR:
                                    rating = getActivity().getString(R.string.rating_fair);
                                    ratingcolor = R.color.traffic_orange;
                                    break;

                                case POOR:
                                    rating = getActivity().getString(R.string.rating_poor);
                                    ratingcolor = R.color.traffic_redorange;
                                    break;

                                default:
                                    rating = getActivity().getString(R.string.rating_verypoor);
                                    ratingcolor = R.color.traffic_red;
                                    break;
                            }

                            // Rise/set info (only add when actual rating show)
                            if (body.getRiseSet().getMoment() != null) {
                                // With visibility NOW the subtitle prints the end of the moment
                                // window, otherwise its start: for a window from 22:10 to 01:30 it
                                // shows 01:30 in the now text or 22:10 in the later text; with no
                                // moment there is no subtitle.
                                if (body.getRiseSet().getVisibility() == SkyConstants.ReminderState.NOW) {
                                    planetsubtitle = getActivity().getString(
                                        R.string.now_opportunity_now_title,
                                        DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print((DateTime) body.getRiseSet().getMoment().upperEndpoint())
                                    );
                                } else {
                                    planetsubtitle = getActivity().getString(
                                        R.string.now_opportunity_later_title,
                                        DateTimeFormat.shortTime().withLocale(getResources().getConfiguration().locale).print((DateTime) body.getRiseSet().getMoment().lowerEndpoint())
                                    );
                                }
                            }
                        } else {
                            // Show a not visible text
                            rating = getActivity().getString(R.string.rating_none);
                            ratingcolor = R.color.traffic_red;
                        }

                        // Text (some may require string resource lookup)
                        TextView txtPlanetName = planetView.findViewById(R.id.object_title);
                        TextView txtPlanetRating = planetView.findViewById(R.id.object_secondary);
                        TextView txtPlanetInfoRating = planetView.findViewById(R.id.object_subtitle);

                        // Planet image
                        ObjectImageView imvPlanetIcon = planetView.findViewById(R.id.object_image);

                        // Name is optional and can require a localized name
                        if (body.getPhaseSample().getIndex() != null) {
                            // The name is set only when the phase sample has a string index;
                            // otherwise the title keeps whatever createObjectView put there.
                            txtPlanetName.setText(getActivity().getResources().getString(body.getPhaseSample().getIndex()));
                        }

                        // Rating
                        txtPlanetRating.setText(rating);
                        // Color resources are resolved with a null theme, so the plain resource
                        // value is used.
                        txtPlanetRating.setTextColor(ResourcesCompat.getColor(getActivity().getResources(), ratingcolor, null));

                        if (planetsubtitle != null) {
                            txtPlanetInfoRating.setText(planetsubtitle);
                        }

                        // Icon
                        imvPlanetIcon.setImageResource(NightshiftUtils.planetDrawable(planetid));
                        // The icon phase comes from the body's minimum altitude and position
                        // angle, and the icon gets the same southern-hemisphere flip and night
                        // tint as the moon image.
                        imvPlanetIcon.setPhase(body.getCelestialFrame().getMinAltitude(), body.getCelestialFrame().getPositionAngle());

                        // Flip icon for southern hemisphere
                        if (globalParcel.getSelectedObservatory() != null) {
                            if (globalParcel.getSelectedObservatory().getCoordinates().getLatitude() < 0) {
                                imvPlanetIcon.setRotation(180f);
                            }
                        }

                        // Night mode
                        if (nightMode) {
                            imvPlanetIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                        }

                        // The diagram receives the global parcel before the body's rating data,
                        // and its twilight part is switched off for these rows.
                        DiagramView imageObjectRatingView = planetView.findViewById(R.id.object_diagram);

                        // Add global data
                        imageObjectRatingView.setGlobalParcel(globalParcel);

                        // Add post-processed rating data
                        imageObjectRatingView.setData(
                            body.getEvents(),
                            body.getObservingWindow(),
                            body.getEventList(),
                            body.getDuration(),
                            body.getPhaseAngle()
                        );

                        // Hide the twilight diagram
                        imageObjectRatingView.setShowTwilightDiagram(false);

                        // Add to view
                        planetList.addView(planetView);
                    }
                }
            }

            // Hide if empty
            if (planetCount == 0) {
                // With no counted planet the list is hidden, and the planets heading below keeps
                // its layout text.
                planetList.setVisibility(View.GONE);
            }

            // Meteor showers
            int msCount = 0;

            LinearLayout mshowerList = rootView.findViewById(R.id.meteorshower_list);

            // A non-empty site list gives one row per active shower, each counted in msCount; only
            // when it is null or empty are the next-event rows built, and those do not raise
            // msCount, so the heading keeps its layout text and its subtitle stays visible.
            if ((observationState.siteList != null) && (observationState.siteList.size() != 0)) {
                for (Segment segment: observationState.siteList) {
                    msCount++;

                    View msView = inflater.inflate(R.layout.template_iconlist_item_separator, mshowerList, false);

                    // Prevent panel from going active when it is clicked
                    msView.setClickable(false);
                    // Removing the background means the row has no pressed highlight, matching its
                    // non-clickable state.
                    msView.setBackgroundResource(0);

                    String name = SkyLabels.getMeteorShowerName(context, segment.getName());
                    String peak;

                    // With a range the peak is formatted relative to now in hours; without one it
                    // is the max point date in the "d MMMM" pattern, such as 12 August in an
                    // English locale.
                    if (segment.getRange() != null) {
                        peak = SkyLabels.formatTimePeriod(
                            context,
                            segment.getRange(),
                            null,
                            globalParcel.getNow(),
                            getResources().getConfiguration().locale,
                            SkyConstants.TimeUnit.HOUR,
                            false,
                            SkyLabels.PeriodMode.ALL);
                    } else {
                        peak = DateTimeFormat.forPattern("d MMMM").withLocale(getResources().getConfiguration().locale).print(segment.getMaxPoint());
                    }

                    // Icon only represents meteor
                    ((ImageView) msView.findViewById(R.id.iconlist_item_image)).setImageResource(R.drawable.ic_meteorshower);

                    // Text
                    ((TextView) msView.findViewById(R.id.iconlist_item_title)).setText(name);
                    ((TextView) (msView.findViewById(R.id.iconlist_item_subtitle)))
                        .setText(String.format(
                            Locale.US,
                            context.getString(R.string.meteorshower_period),
                            DateTimeFormat.forPattern("d MMMM").withLocale(getResources().getConfiguration().locale).print(segment.getMidPoint()),
                            peak,
                            segment.getCount() != null ? segment.getCount() + "" : context.getString(R.string.meteorshower_zhr_variable)
                        ));

                    // The subtitle fills the period pattern with the mid-point date, the peak text
                    // and the count, or with the variable-rate text when the count is null.
                    mshowerList.addView(msView);
                }
            }

            // Next meteor showers
            else if ((observationState.eventList != null) && (observationState.eventList.size() != 0)) {

                // Each upcoming event gets a row with the next-up icon, the shared next-up title,
                // and the shower name with its min point date.
                for (Segment event: observationState.eventList) {

                    View graphView = inflater.inflate(R.layout.template_iconlist_item_separator, mshowerList, false);

                    // Icon
                    ((ImageView) graphView.findViewById(R.id.iconlist_item_image)).setImageResource(R.drawable.ic_next_up);

                    // Text
                    ((TextView) graphView.findViewById(R.id.iconlist_item_title)).setText(context.getString(R.string.general_nextup));
                    ((TextView) graphView.findViewById(R.id.iconlist_item_subtitle)).setText(
                        String.format(Locale.US, context.getString(R.string.meteorshower_nextup), SkyLabels.getMeteorShowerName(context, event.getName()), DateTimeFormat.forPattern("d MMMM").withLocale(getResources().getConfiguration().locale).print(event.getMinPoint())));

                    mshowerList.addView(graphView);
                }
            }

            // --
            // Control visibility
            // --

            LinearLayout visibleplanets_switcher = rootView.findViewById(R.id.visibleplanets_switcher);
            LinearLayout activemeteorshowers_switcher = rootView.findViewById(R.id.activemeteorshowers_switcher);

            // Planets
            if (planetCount != 0) {
                TextView visibleplanets_title = rootView.findViewById(R.id.visibleplanets_title);
                TextView visibleplanets_subtitle = rootView.findViewById(R.id.visibleplanets_subtitle);
                // Only reached with at least one planet; the subtitle is hidden and the heading
                // carries the count instead.
                visibleplanets_subtitle.setVisibility(View.GONE);

                // The heading is singular for exactly one planet and otherwise the plural form
                // with the count, for example 3.
                ImageView visibleplanets_action = rootView.findViewById(R.id.visibleplanets_action_1);

                // Heading
                visibleplanets_title.setText((planetCount == 1) ? getString(R.string.highlights_visible_planet) : getString(R.string.highlights_visible_planets, planetCount));

                // Icon
                visibleplanets_action.setVisibility(View.VISIBLE);
                DetailViews.bindExpandableCard(visibleplanets_switcher, planetList, visibleplanets_action, true);
            }

            // Meteor showers
            TextView activemeteorshowers_subtitle = rootView.findViewById(R.id.activemeteorshowers_subtitle);
            ImageView activemeteorshowers_action = rootView.findViewById(R.id.activemeteorshowers_action_1);

            // Icon
            activemeteorshowers_action.setVisibility(View.VISIBLE);
            // The meteor card is made expandable whether or not any rows were added.
            DetailViews.bindExpandableCard(activemeteorshowers_switcher, mshowerList, activemeteorshowers_action, true);

            // Only active showers change the heading; with next-event rows alone msCount is 0 and
            // the subtitle stays shown.
            if (msCount != 0) {
                TextView activemeteorshowers_title = rootView.findViewById(R.id.activemeteorshowers_title);
                activemeteorshowers_subtitle.setVisibility(View.GONE);

                // Heading
                activemeteorshowers_title.setText((msCount == 1) ? getString(R.string.highlights_active_meteorshower) : getString(R.string.highlights_active_meteorshowers, msCount));
            }

            // --
            // help icons
            // --

            DetailViews.bindHelpButton(getActivity(), rootView.findViewById(R.id.card_highlights_ataglance_help), context.getString(R.string.help_highlights_ataglance));

            // Feedback card may show
            if ((Integer.parseInt(preferences.getString("display_dashboardtab", "1")) == 2)) {
                // The preference is stored as a string with default "1"; a value that is not an
                // integer makes parseInt throw NumberFormatException, and only the value 2 binds
                // the survey and updates secondTabShown.
                secondTabShown = DetailViews.bindFeedbackSurvey(getActivity(), rootView, preferences);
            }

            // --
            // Upcoming and current events
            // --

            DetailViews.bindHighlightEvents(getActivity(), rootView, null, globalParcel, highlights);
            // Both binders receive the same parcel and highlights list, with null as their third
            // argument.
            DetailViews.bindUpcomingHighlights(getActivity(), rootView, null, globalParcel, highlights);
        }
        return rootView;
    }

    /**
     * Destroys the banner before the fragment's own teardown; a view that was never built with a
     * global parcel leaves it null, which the check handles.
     */
    @Override
    public void onDestroy() {
        NightshiftUtils.logMessage("FragmentDashboardHighlights::onDestroy");

        // Destroy ads
        if (adManager != null) {
            adManager.destroy();
        }

        super.onDestroy();
    }

    /**
     * Drops the host reference so a detached fragment keeps no link to its former activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Refreshes the banner on every resume, passing whether the feedback survey was bound; nothing
     * happens before a banner exists.
     */
    @Override
    public void onResume() {
        NightshiftUtils.logMessage("FragmentDashboardHighlights::onResume");
        super.onResume();

        // Pass in if feedback card has allowed to show
        if (adManager != null) {
            adManager.refresh(secondTabShown, null);
        }
    }

    /**
     * INVISIBLE hides the ad while the drawer is open but keeps its space so the layout does not
     * shift; before a view is built there is no wrapper and the call has no effect.
     */
    @Override
    public void setDrawerOpened(boolean opened) {
        // Hide ad space
        if (opened) {
            if (adWrapper != null) {
                adWrapper.setVisibility(View.INVISIBLE);
            }
        } else {
            if (adWrapper != null) {
                adWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    // General communication interface (to home activity)
    @Override
    public void onAttach(Context context) {
        // Requires the host to implement DashboardListener; any other context throws a
        // RuntimeException and the fragment cannot attach.
        super.onAttach(context);
        if (context instanceof DashboardListener) {
            listener = (DashboardListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    // Planet selected
    private class PlanetClickListener implements View.OnClickListener
    {
        /**
         * Opens the detail activity for the tapped row, reading the planet id from the Integer tag
         * set when the row was built.
         */
        @Override
        public void onClick(View v) {
            Intent showDetailActivity = new Intent(getActivity(), ActivityBodyDetails.class);

            showDetailActivity.putExtra("com.telvetec.nightshift.bodytype", 2); // planet
            showDetailActivity.putExtra("com.telvetec.nightshift.bodyid", ((Integer) v.getTag()).intValue());
            // Forwards both parcels this fragment received, so the detail screen works from the
            // same data as the dashboard.
            showDetailActivity.putExtra("com.telvetec.nightshift.global", globalParcel);
            showDetailActivity.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);

            // The activity is started only while the fragment is attached; the log line below runs
            // either way.
            if (getActivity() != null) {
                getActivity().startActivityForResult(showDetailActivity, DashboardActivity.REQUEST_BODY_DETAILS);
            }

            FirebaseCrashlytics.getInstance().log("U|Planet selected|ID = " + v.getTag());
        }
    }
}
