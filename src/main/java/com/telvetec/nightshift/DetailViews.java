/*
 * Builds and binds the dashboard and detail cards of the night-sky screens. Static helpers fill
 * layouts that are already inflated with a conditions rating, observing-opportunity time ranges,
 * weather tiles, ephemeris times, highlight events, promos, a feedback survey and quick links.
 * They also attach click handlers that start activities, open dialogs, share text or request
 * permissions. The rating-driven cards take a Quality either from a single CelestialBody, some of
 * them reading per-object ranges from ObservationState's selected body, or from the area-wide
 * color ranges in GlobalParcel; they map it to a label and a traffic color and tint the card only
 * outside dark mode. Rows created at runtime are stacked in ConstraintLayouts through
 * addCardBelow, whose returned id anchors the next row, and three static fields carry state
 * between calls: the active conditions tab, the outside-weather-window flag and the last share
 * text.
 */
package com.telvetec.nightshift;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.SkyConstants.Quality;
import com.telvetec.nightshift.a.activities.MainActivity;
import com.telvetec.nightshift.activities.AboutActivity;
import com.telvetec.nightshift.activities.BrowserActivity;
import com.telvetec.nightshift.activities.ChartActivity;
import com.telvetec.nightshift.activities.GenericBodyListActivity;
import com.telvetec.nightshift.activities.SupportActivity;

import celestial.CelestialBody;
import app.nightshift.listener.DashboardListener;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import permissions.PermissionRequester;
import app.route.ItemSpec;
import route.PromoItem;
import app.route.Segment;
import app.zenrevio.ButtonClickListener;
import zenrevio.ConditionsClickListener;
import app.zenrevio.LayoutClickListener;
import app.dashboard.DashboardViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.google.common.collect.Range;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * All members are static, and being abstract the class is never built as an object; apart from its
 * three static fields it keeps no state. Every method that touches views must run on the main
 * thread, which Android requires for any view change.
 */
public abstract class DetailViews {

    /**
     * The tabs of the conditions card. selectConditionsTab has its own branches only for NOW and
     * WEATHER, so OPPORTUNITIES and MESSAGES both take its default branch and use the opportunity
     * icon, indicator and container.
     */
    enum ConditionsTab {
        NOW, OPPORTUNITIES, WEATHER, MESSAGES
    }

    /**
     * The tab whose container selectConditionsTab made visible last, or null when there is none.
     * It is static, so every conditions card bound in the process shares it. bindConditionsCard
     * sets it to null before choosing the first tab, so that first selection hides nothing left
     * over from an earlier card.
     */
    private static ConditionsTab activeTab;

    /**
     * Inflates a body row with attachToRoot false, so the caller must add the returned view to
     * parent. The title comes from NightshiftUtils.describeBody, using the body's phase sample and
     * index. The subtitle is set to an empty string so that no text from the template layout shows
     * through.
     */
    public static View createObjectView(LayoutInflater inflater, LinearLayout parent, CelestialBody body, int listSort) {

        View objectRow = inflater.inflate(R.layout.template_object, parent, false);
        TextView objectTitle = objectRow.findViewById(R.id.object_title);
        TextView objectSubtitle = objectRow.findViewById(R.id.object_subtitle);

        objectTitle.setText(NightshiftUtils.describeBody(inflater.getContext(), body.getPhaseSample(), body.getIndex()));
        objectSubtitle.setText("");

        return objectRow;
    }

    /**
     * Maps a rating to a resolved ARGB color, not a resource id. EXCELLENT gives green, GOOD
     * orange-green, FAIR orange and POOR red-orange. VERYPOOR, NONE and a null rating all keep the
     * starting value and come out red. The color is read with a null theme, so theme overlays have
     * no effect on it.
     */
    public static int getRatingColor(Context context, Quality quality) {

        int ratingColor = R.color.traffic_red;

        if (quality != null) {
            switch (quality) {
                case EXCELLENT: {
                    ratingColor = R.color.traffic_green;
                    break;
                }
                case GOOD: {
                    ratingColor = R.color.traffic_orangegreen;
                    break;
                }
                case FAIR: {
                    ratingColor = R.color.traffic_orange;
                    break;
                }
                case POOR: {
                    ratingColor = R.color.traffic_redorange;
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return ResourcesCompat.getColor(context.getResources(), ratingColor, null);
    }

    /**
     * Picks a traffic color for an altitude from two thresholds, and their order sets the
     * direction. When altLowNumber is above altHighNumber, higher is better: called with 20 and
     * 10, an altitude of 25 gives green, 15 orange and 5 red. Otherwise lower is better: called
     * with -18 and -12, an altitude of -20 gives green, -15 orange and -5 red. A value exactly on
     * a threshold gets the better color, so exactly 20 or exactly -18 is green.
     */
    public static int getAltitudeColor(double altitude, double altLowNumber, double altHighNumber, Context context) {

        int altitudeColor = R.color.traffic_red;

        if (altLowNumber > altHighNumber) {
            if (altitude >= altLowNumber) {
                altitudeColor = R.color.traffic_green;
            } else if (altitude >= altHighNumber) {
                altitudeColor = R.color.traffic_orange;
            }
        } else {
            if (altitude <= altLowNumber) {
                altitudeColor = R.color.traffic_green;
            } else if (altitude <= altHighNumber) {
                altitudeColor = R.color.traffic_orange;
            }
        }

        return ResourcesCompat.getColor(context.getResources(), altitudeColor, null);
    }

    // Support functions

    private static String shareText = "";

    /**
     * Starts the activity named by the drawer item and passes the GlobalParcel and the weather
     * collection under fixed extra keys. The body type extra is added only when the item has one.
     * The intent is built on the application context, but the calling activity starts it, so
     * startActivityForResult returns any result to that activity. After the launch it logs the
     * item title to Crashlytics and closes every open drawer.
     */
    private static void openDrawerItem(Activity activity, ItemSpec item, GlobalParcel global, WeatherCollection collection, DrawerLayout drawer, View v) {

        Intent mainIntent = new Intent(activity.getApplicationContext(), item.getHandlerClass());
        if (item.getBodyType() != null) {
            mainIntent.putExtra("com.telvetec.nightshift.bodytype", item.getBodyType());
        }
        mainIntent.putExtra("com.telvetec.nightshift.global", global);
        mainIntent.putExtra("com.telvetec.nightshift.weathercollection", collection);

        // A non-null request code means the item expects a result back in the calling activity.
        // Items without one are started without waiting for a result.
        if (item.getRequestCode() != null) {
            activity.startActivityForResult(mainIntent, item.getRequestCode());
        } else {
            activity.startActivity(mainIntent);
        }
        // Crashlytics breadcrumbs in this class follow the pattern "U|action|detail", like the
        // EULA and date-change logs further down.
        FirebaseCrashlytics.getInstance().log("U|Menu item selected|Item = " + item.getTitle());
        drawer.closeDrawers();
    }

    /**
     * Shows a modal dialog with the help title and the given message. The close button passes a
     * null listener, so a tap on it only dismisses the dialog, which is the default for dialog
     * buttons.
     */
    private static void showHelpDialog(Context context, String message, View v) {
        new MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.action_help))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.action_close), null)
                .show();
    }

    /**
     * Asks the dashboard listener to go to destination 5; what that number means is defined in the
     * listener. This is the click action of the summary forecast card.
     */
    private static void navigateForecast(DashboardListener listener, View v) {
        listener.navigateTo(5);
    }

    /**
     * Asks the dashboard listener to go to destination 2. This is the click action of the summary
     * highlights card.
     */
    private static void navigateHighlights(DashboardListener listener, View v) {
        listener.navigateTo(2);
    }

    /**
     * Applies the outcome of the notification request started from the summary forecast prompt.
     * The prompt counts as answered whether or not notifications were granted. The prompt is
     * hidden and the header bell takes its place, then the bell icon and the selected
     * observatory's flag follow the result before the listener is told.
     */
    private static void onNotificationsResult(SharedPreferences prefs, ConstraintLayout layPrompt, ImageButton buNotifications,
                                              GlobalParcel global, Context appContext, DashboardListener listener, boolean enabled) {

        // Marks the prompt as answered. bindSummaryForecast reads this same key and stops showing
        // the prompt once it is true, even when notifications ended up disabled.
        NightshiftUtils.savePreferenceBoolean(prefs, "notifications_conditions_message", true);
        layPrompt.setVisibility(View.GONE);
        buNotifications.setVisibility(View.VISIBLE);
        // Updates the observatory held inside GlobalParcel, so a later bind from the same parcel
        // shows the new state without reloading it.
        global.getSelectedObservatory().setNotificationsEnabled(enabled);

        if (enabled) {
            buNotifications.setImageDrawable(ContextCompat.getDrawable(appContext,
                    R.drawable.ic_notifications_enabled));
        } else {
            buNotifications.setImageDrawable(ContextCompat.getDrawable(appContext,
                    R.drawable.ic_notifications_disabled));
        }

        listener.onNotificationsSet(enabled);
    }

    /**
     * Starts the notification permission flow for the selected observatory from the summary
     * forecast prompt. The result goes to onNotificationsResult, which also removes the prompt
     * layout.
     */
    private static void requestNotificationsForecast(Context context, DashboardViewModel model,
                                                     SharedPreferences prefs, GlobalParcel global, ConstraintLayout layPrompt, ImageButton buNotifications,
                                                     Context appContext, DashboardListener listener, View v) {

        PermissionRequester.requestNotifications(context, model, prefs, global.getObservatoryId(),
                (boolean enabled) -> onNotificationsResult(prefs, layPrompt, buNotifications, global, appContext, listener, enabled));
    }

    /**
     * Runs the same permission flow, started from the header bell instead of the prompt, so there
     * is no prompt layout to hide. The result goes to an ObsAlarmCallback built with the parcel,
     * the button, the application context and the listener.
     */
    private static void toggleNotificationsForecast(Context context, DashboardViewModel model,
                                                    SharedPreferences prefs, GlobalParcel global, ImageButton buNotifications,
                                                    Context appContext, DashboardListener listener, View v) {

        PermissionRequester.requestNotifications(context, model, prefs, global.getObservatoryId(),
                new ObsAlarmCallback(global, buNotifications, appContext, listener));
    }

    /**
     * Disables the bell before asking for location permission, so a second tap cannot start
     * another request while one is pending. Nothing in this method enables it again.
     */
    private static void requestLocationPermission(ImageButton buNotifications, Context context, DashboardViewModel model, SharedPreferences prefs, DashboardListener listener, View v) {
        buNotifications.setEnabled(false);
        PermissionRequester.requestLocation(context, model, prefs, new AlarmReadyCallback(buNotifications, context, listener));
    }

    /**
     * Makes the same location request as requestLocationPermission. Here the callback also
     * receives the prompt layout and the enclosing card layout along with the button.
     */
    private static void requestLocationPermissionWithLayout(ImageButton buNotifications,
                                                            Context context, DashboardViewModel model, SharedPreferences prefs,
                                                            ConstraintLayout layPrompt, View includedCardLayout, DashboardListener listener, View v) {

        buNotifications.setEnabled(false);
        PermissionRequester.requestLocation(context, model, prefs, new NotificationPromptCallback(
                prefs, layPrompt, buNotifications, includedCardLayout, context, listener));
    }

    /**
     * Opens a promo's URL through NightshiftUtils.openUrlWithAnalytics, tagging it with the
     * category "promo" and a label holding the id. For id 7 the label is "Promo ID 7".
     */
    private static void openPromoLink(Context context, PromoItem promo, View v) {
        NightshiftUtils.openUrlWithAnalytics(context, promo.getUrl(), "promo", "Promo ID " + promo.getId());
    }

    /**
     * Opens the second promo in the list (index 1) in the in-app browser, titled with the promo
     * card title. The url_utm string is appended to its URL, filled with "promo_" followed by the
     * app_language string. bindPromoCard binds this only when the list holds more than one promo,
     * which keeps the index in range.
     */
    private static void openPromoUrlFirst(Context appContext, List<PromoItem> promos, Context context, View v) {
        Intent infoAboutIntent = new Intent(appContext, BrowserActivity.class);
        infoAboutIntent.putExtra("com.telvetec.nightshift.url", promos.get(1).getUrl() +
                context.getString(R.string.url_utm, "promo_" + context.getString(R.string.app_language)));
        infoAboutIntent.putExtra("com.telvetec.nightshift.title", context.getString(R.string.card_summary_promo_title));
        context.startActivity(infoAboutIntent);
    }

    /**
     * Does the same as openPromoUrlFirst for the third promo (index 2). bindPromoCard binds it
     * only when the list holds more than two promos.
     */
    private static void openPromoUrlSecond(Context appContext, List<PromoItem> promos, Context context, View v) {
        Intent infoAboutIntent2 = new Intent(appContext, BrowserActivity.class);
        infoAboutIntent2.putExtra("com.telvetec.nightshift.url", promos.get(2).getUrl() +
                context.getString(R.string.url_utm, "promo_" + context.getString(R.string.app_language)));
        infoAboutIntent2.putExtra("com.telvetec.nightshift.title", context.getString(R.string.card_summary_promo_title));
        context.startActivity(infoAboutIntent2);
    }

    // Template helper functions

    public static void bindExpandableSection(View triggerSection, View sectionBody, TextView triggerLabel, ImageView triggerIcon,
                                             String labelCollapsed, String labelExpanded, SharedPreferences prefs, String sectionId) {

        // Makes triggerSection toggle sectionBody and stores the choice in prefs under sectionId.
        // A stored 1 means collapsed; any other value, including the default 0 for a key never
        // written, means expanded. triggerLabel may be null, as bindEphemeridesCard passes it;
        // then the label texts are ignored and only the body and icon change. For example, with
        // "card_conditions_state" stored as 1, the conditions card opens collapsed and shows the
        // rating label as its title.
        final boolean hasTrigger = triggerLabel != null;
        final int sectionState = prefs.getInt(sectionId, 0);

        // The body is made clickable so it takes the taps that land on it. The icon is made
        // non-clickable so that, when it sits inside the trigger section, its taps reach the
        // trigger instead of stopping at the icon.
        sectionBody.setClickable(true);
        triggerIcon.setClickable(false);

        if (sectionState == 1) {
            sectionBody.setVisibility(View.GONE);
            triggerIcon.setImageResource(R.drawable.ic_expand_more);

            if (hasTrigger) {
                triggerLabel.setText(labelCollapsed);
            }
        } else {
            sectionBody.setVisibility(View.VISIBLE);
            triggerIcon.setImageResource(R.drawable.ic_expand_less);

            if (hasTrigger) {
                triggerLabel.setText(labelExpanded);
            }
        }

        triggerSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice uses isShown(), which requires every ancestor to be visible as well
                // as the body's own flag. The new state is stored on each tap, so the next bind
                // reopens the section as the user left it.
                if (sectionBody.isShown()) {
                    sectionBody.setVisibility(View.GONE);
                    triggerIcon.setImageResource(R.drawable.ic_expand_more);
                    if (hasTrigger) {
                        triggerLabel.setText(labelCollapsed);
                    }
                    NightshiftUtils.savePreferenceInt(prefs, sectionId, 1);

                } else {
                    sectionBody.setVisibility(View.VISIBLE);
                    triggerIcon.setImageResource(R.drawable.ic_expand_less);
                    if (hasTrigger) {
                        triggerLabel.setText(labelExpanded);
                    }
                    NightshiftUtils.savePreferenceInt(prefs, sectionId, 0);
                }
            }
        });
    }

    /**
     * A variant of bindExpandableSection that stores nothing. The starting state comes from hide
     * and each tap flips it, so every bind starts from hide again. The trigger's and icon's
     * focusability is set to match their clickability, and the icon's background is made
     * transparent.
     */
    public static void bindExpandableCard(View triggerSection, View sectionBody, ImageView triggerIcon, boolean hide) {

        triggerSection.setClickable(true);
        triggerSection.setFocusable(true);
        triggerIcon.setClickable(false);
        triggerIcon.setFocusable(false);
        triggerIcon.setBackgroundColor(0);

        if (hide) {
            sectionBody.setVisibility(View.GONE);
            triggerIcon.setImageResource(R.drawable.ic_expand_more);
        } else {
            sectionBody.setVisibility(View.VISIBLE);
            triggerIcon.setImageResource(R.drawable.ic_expand_less);
        }

        triggerSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sectionBody.isShown()) {
                    sectionBody.setVisibility(View.GONE);
                    triggerIcon.setImageResource(R.drawable.ic_expand_more);
                } else {
                    sectionBody.setVisibility(View.VISIBLE);
                    triggerIcon.setImageResource(R.drawable.ic_expand_less);
                }
            }
        });
    }

    /**
     * Toggles a highlight row between two states. Collapsed, the body, description, advice title,
     * advice, every action chip and their scroll row are hidden. Expanding always shows the body
     * and description; the advice parts and the action row appear only when highlight.getAdvice()
     * is non-null, and each chip appears only when its has-flag is true. For example, with advice
     * present, hasChart true and hasShare false, expanding shows the chart chip while the share
     * chip stays hidden after a collapse.
     */
    public static void bindExpandableHighlight(View triggerSection, View sectionBody, ImageView triggerIcon, TextView itemDescription,
                                               TextView itemDetailTitle, TextView itemDetail, Chip actionChart, Chip actionShare, Chip actionCalendar,
                                               HorizontalScrollView layActionButtons, boolean hasChart, boolean hasShare, boolean hasCalendar,
                                               ObservingHighlight highlight, boolean hide) {

        triggerSection.setClickable(true);
        triggerIcon.setClickable(false);
        triggerIcon.setBackgroundColor(0);

        // The starting state copies the expand and collapse branches of the click handler below.
        // When a child view is added, all three places need the same change, or the first tap will
        // leave it in the wrong state.
        if (hide) {
            sectionBody.setVisibility(View.GONE);
            itemDescription.setVisibility(View.GONE);
            itemDetailTitle.setVisibility(View.GONE);
            itemDetail.setVisibility(View.GONE);

            actionChart.setVisibility(View.GONE);
            actionShare.setVisibility(View.GONE);
            actionCalendar.setVisibility(View.GONE);
            layActionButtons.setVisibility(View.GONE);

            triggerIcon.setImageResource(R.drawable.ic_expand_more);
        } else {
            sectionBody.setVisibility(View.VISIBLE);
            triggerIcon.setImageResource(R.drawable.ic_expand_less);

            itemDescription.setVisibility(View.VISIBLE);

            if (highlight.getAdvice() != null) {
                itemDetailTitle.setVisibility(View.VISIBLE);
                itemDetail.setVisibility(View.VISIBLE);
                layActionButtons.setVisibility(View.VISIBLE);

                if (hasChart) {
                    actionChart.setVisibility(View.VISIBLE);
                }
                if (hasShare) {
                    actionShare.setVisibility(View.VISIBLE);
                }
                if (hasCalendar) {
                    actionCalendar.setVisibility(View.VISIBLE);
                }
            }
        }

        triggerSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collapsing hides the action row and every chip whatever the flags say. Expanding
                // therefore applies hasChart, hasShare and hasCalendar again each time.
                if (sectionBody.isShown()) {
                    sectionBody.setVisibility(View.GONE);
                    itemDescription.setVisibility(View.GONE);
                    itemDetailTitle.setVisibility(View.GONE);
                    layActionButtons.setVisibility(View.GONE);
                    itemDetail.setVisibility(View.GONE);

                    actionChart.setVisibility(View.GONE);
                    actionShare.setVisibility(View.GONE);
                    actionCalendar.setVisibility(View.GONE);

                    triggerIcon.setImageResource(R.drawable.ic_expand_more);
                } else {
                    sectionBody.setVisibility(View.VISIBLE);
                    triggerIcon.setImageResource(R.drawable.ic_expand_less);

                    itemDescription.setVisibility(View.VISIBLE);

                    if (highlight.getAdvice() != null) {
                        itemDetailTitle.setVisibility(View.VISIBLE);
                        itemDetail.setVisibility(View.VISIBLE);
                        layActionButtons.setVisibility(View.VISIBLE);

                        if (hasChart) {
                            actionChart.setVisibility(View.VISIBLE);
                        }
                        if (hasShare) {
                            actionShare.setVisibility(View.VISIBLE);
                        }
                        if (hasCalendar) {
                            actionCalendar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    // Individual templates: Conditions

    private static void selectConditionsTab(ConditionsTab newTab, View root, Context context) {

        // Shows the container of newTab and hides the one recorded in activeTab. The switch picks
        // one tab's icon, indicator and container, and any tab other than NOW or WEATHER takes the
        // default opportunity views. Nothing happens when newTab's container is already visible,
        // so taps on the current tab are ignored and activeTab stays as it was.
        ImageView newTabIcon;
        View newTabIndicator;
        LinearLayout newTabLayout;

        switch (newTab) {
            case NOW: {
                newTabIcon = root.findViewById(R.id.observation_conditions_tab_now_icon);
                newTabIndicator = root.findViewById(R.id.observation_conditions_tab_now_indicator);
                newTabLayout = root.findViewById(R.id.observation_conditions_now_container);
                break;
            }
            case WEATHER: {
                newTabIcon = root.findViewById(R.id.observation_conditions_tab_weather_icon);
                newTabIndicator = root.findViewById(R.id.observation_conditions_tab_weather_indicator);
                newTabLayout = root.findViewById(R.id.observation_conditions_weather_container);
                break;
            }
            default: {
                newTabIcon = root.findViewById(R.id.observation_conditions_tab_opportunity_icon);
                newTabIndicator = root.findViewById(R.id.observation_conditions_tab_opportunity_indicator);
                newTabLayout = root.findViewById(R.id.observation_conditions_opportunities_container);
                break;
            }
        }

        // The GONE check is the only guard, so the starting visibility of each container in the
        // layout matters. A container that starts visible is treated as already selected, even
        // when activeTab does not name it.
        if (newTabLayout.getVisibility() == View.GONE) {

            // A selected tab gets full alpha and a visible indicator. A deselected tab drops to
            // 0.7 alpha and an INVISIBLE indicator, which keeps the indicator's space so the tab
            // row does not change size.
            newTabIcon.setAlpha(1f);
            newTabIndicator.setVisibility(View.VISIBLE);
            newTabLayout.setVisibility(View.VISIBLE);

            // When activeTab is null, as it is right after bindConditionsCard clears it, the new
            // tab is shown and nothing is hidden.
            if (activeTab != null) {

                ImageView oldTabIcon;
                View oldTabIndicator;
                LinearLayout oldTabLayout;

                switch (activeTab) {
                    case NOW: {
                        oldTabIcon = root.findViewById(R.id.observation_conditions_tab_now_icon);
                        oldTabIndicator = root.findViewById(R.id.observation_conditions_tab_now_indicator);
                        oldTabLayout = root.findViewById(R.id.observation_conditions_now_container);
                        break;
                    }
                    case WEATHER: {
                        oldTabIcon = root.findViewById(R.id.observation_conditions_tab_weather_icon);
                        oldTabIndicator = root.findViewById(R.id.observation_conditions_tab_weather_indicator);
                        oldTabLayout = root.findViewById(R.id.observation_conditions_weather_container);
                        break;
                    }
                    default: {
                        oldTabIcon = root.findViewById(R.id.observation_conditions_tab_opportunity_icon);
                        oldTabIndicator = root.findViewById(R.id.observation_conditions_tab_opportunity_indicator);
                        oldTabLayout = root.findViewById(R.id.observation_conditions_opportunities_container);
                        break;
                    }
                }

                oldTabIcon.setAlpha(0.7f);
                oldTabIndicator.setVisibility(View.INVISIBLE);
                oldTabLayout.setVisibility(View.GONE);
            }

            activeTab = newTab;
        }
    }

    /**
     * Set while bindConditionsCard walks the opportunity ranges, whenever a bounded range reaches
     * outside the weather collection's window. It is read later in the same call to hide the
     * weather data and add a notice. It is static, but it is cleared at the start of the
     * opportunities step, so a value from an earlier card does not carry over.
     */
    private static boolean weatherOutsideWindow;

    /**
     * Binds the expandable conditions card: a rating header, up to three tabs (now, opportunities,
     * weather), message lists, weather tools, and share and settings buttons. The rating comes
     * from singleBody's observing window in single mode, or from global's color ranges otherwise.
     * The now and opportunities details read ObservationState's selected body, so in single mode
     * that body must be set. The steps run in a fixed order: the opportunities loop sets
     * weatherOutsideWindow before the weather step reads it, and the first tab is picked only
     * after hasCurrentOpportunity is known.
     */
    public static void bindConditionsCard(LayoutInflater inflater, Context context, View root, CelestialBody singleBody,
                                          PeriodFormatter periodFormatter, GlobalParcel global, Locale locale, WeatherCollection weatherCollection) {

        ObservationState state = ObservationState.getInstance();

        boolean singleMode = singleBody != null;

        // Initialize objects

        ArrayList<LabelValue> messageList = new ArrayList<LabelValue>();
        ArrayList<LabelValue> alertList = new ArrayList<LabelValue>();
        ArrayList<LabelValue> infoList = new ArrayList<LabelValue>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String objectName;
        Quality focusQuality;
        // In single mode the rating is used as returned and may be null. The area rating falls
        // back to NONE when the color ranges or their first rating are missing. objectName stays
        // empty in area mode, because only the single-mode texts use it.
        if (singleMode) {
            focusQuality = singleBody.getObservingWindow().getFirstRating();
            objectName = NightshiftUtils.describeBody(context, singleBody.getPhaseSample(), singleBody.getIndex());
        } else {
            if (global.getColorRanges() != null && global.getColorRanges().getFirstRating() != null) {
                focusQuality = global.getColorRanges().getFirstRating();
            } else {
                focusQuality = Quality.NONE;
            }
            objectName = "";
        }

        // Card color

        LinearLayout card = root.findViewById(R.id.card_conditions_background);
        LinearLayout cardInner = root.findViewById(R.id.card_conditions_title_layout);
        TextView cardTitle = root.findViewById(R.id.card_conditions);
        TextView title = root.findViewById(R.id.observation_conditions_title);
        TextView label = root.findViewById(R.id.observation_conditions_subtitle);

        String conditionLabel;
        int cardColor;

        // NONE and any unlisted value take the default label with red. A null rating, which can
        // only occur in single mode, gets the same result through the else branch.
        if (focusQuality != null) {
            switch (focusQuality) {
                case EXCELLENT: {
                    conditionLabel = context.getString(R.string.rating_excellent);
                    cardColor = R.color.traffic_green;
                    break;
                }
                case GOOD: {
                    conditionLabel = context.getString(R.string.rating_good);
                    cardColor = R.color.traffic_orangegreen;
                    break;
                }
                case FAIR: {
                    conditionLabel = context.getString(R.string.rating_fair);
                    cardColor = R.color.traffic_orange;
                    break;
                }
                case POOR: {
                    conditionLabel = context.getString(R.string.rating_poor);
                    cardColor = R.color.traffic_redorange;
                    break;
                }
                case VERYPOOR: {
                    conditionLabel = context.getString(R.string.rating_verypoor);
                    cardColor = R.color.traffic_red;
                    break;
                }
                default: {
                    conditionLabel = context.getString(R.string.rating_none);
                    cardColor = R.color.traffic_red;
                }
            }
        } else {
            conditionLabel = context.getString(R.string.rating_none);
            cardColor = R.color.traffic_red;
        }

        boolean darkMode = NightshiftUtils.isDarkMode(context);

        // In light mode the card is painted in the rating color, and the inner title row in the
        // same color scaled to 0.8 brightness. Text and tab icons switch to colorOnPrimary,
        // falling back to white, so they stay readable on that background. Dark mode keeps the
        // layout's own colors.
        if (!darkMode) {
            ImageView iconTabNow = root.findViewById(R.id.observation_conditions_tab_now_icon);
            ImageView iconTabWeather = root.findViewById(R.id.observation_conditions_tab_weather_icon);
            ImageView iconTabOpportunity = root.findViewById(R.id.observation_conditions_tab_opportunity_icon);

            card.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), cardColor, null));
            cardInner.setBackgroundColor(NightshiftUtils.scaleColorBrightness(
                    ResourcesCompat.getColor(context.getResources(), cardColor, null), 0.8f));

            int color = NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white);
            cardTitle.setTextColor(color);
            title.setTextColor(color);
            label.setTextColor(color);
            iconTabNow.setColorFilter(color);
            iconTabWeather.setColorFilter(color);
            iconTabOpportunity.setColorFilter(color);
        }

        title.setText(conditionLabel);
        // The same observing-night text is reused as the date part of the share message built
        // further down.
        String dayTime = SkyLabels.formatObservingNight(context, global);
        label.setText(dayTime);

        // Weather data

        ArrayList<WeatherItem> weatherItems = new ArrayList<WeatherItem>();
        // The weather items are built only when the "conditions_useweather" preference is on, and
        // it counts as true when never set. With it off, weatherItems stays empty and the weather
        // data container is hidden further down.
        boolean useWeather = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("conditions_useweather", true);

        if (useWeather) {
            // Each rating starts at VERYPOOR and keeps that value when its source is null. Here
            // getMaxSunHour() of 60 or more is VERYPOOR, 30 up to 60 is FAIR, and below 30 is
            // EXCELLENT; for example 45 gives FAIR.
            Quality cloudQuality = Quality.VERYPOOR;
            if (global.getMaxSunHour() != null) {
                if (global.getMaxSunHour() >= 60) {
                    cloudQuality = Quality.VERYPOOR;
                } else if (global.getMaxSunHour() >= 30) {
                    cloudQuality = Quality.FAIR;
                } else {
                    cloudQuality = Quality.EXCELLENT;
                }
            }

            // getSunAltitudeMax() of 90 or more is VERYPOOR, 80 up to 90 is FAIR, and anything
            // lower is EXCELLENT. So 85 gives FAIR and 72 gives EXCELLENT.
            Quality humidityQuality = Quality.VERYPOOR;
            if (global.getSunAltitudeMax() != null) {
                if (global.getSunAltitudeMax() >= 90) {
                    humidityQuality = Quality.VERYPOOR;
                } else if (global.getSunAltitudeMax() >= 80) {
                    humidityQuality = Quality.FAIR;
                } else {
                    humidityQuality = Quality.EXCELLENT;
                }
            }

            // getMoonAltitudeNow() of 2 or more is VERYPOOR, 1 up to 2 is FAIR, and anything lower
            // is EXCELLENT. So 1.5 gives FAIR and 0.4 gives EXCELLENT.
            Quality precipQuality = Quality.VERYPOOR;
            if (global.getMoonAltitudeNow() != null) {
                if (global.getMoonAltitudeNow() >= 2) {
                    precipQuality = Quality.VERYPOOR;
                } else if (global.getMoonAltitudeNow() >= 1) {
                    precipQuality = Quality.FAIR;
                } else {
                    precipQuality = Quality.EXCELLENT;
                }
            }

            // This scale runs the other way, with low values worst. getMinSunAltitude() below -10
            // is VERYPOOR, -10 up to 0 is FAIR, and 0 or more is EXCELLENT; -12 gives VERYPOOR, -5
            // FAIR and 3 EXCELLENT.
            Quality tempQuality = Quality.VERYPOOR;
            if (global.getMinSunAltitude() != null) {
                if (global.getMinSunAltitude() < -10) {
                    tempQuality = Quality.VERYPOOR;
                } else if (global.getMinSunAltitude() < 0) {
                    tempQuality = Quality.FAIR;
                } else {
                    tempQuality = Quality.EXCELLENT;
                }
            }

            // formatQuantity turns the raw values into a display value and unit, using the unit
            // preferences in prefs. When its result has a null value, the item shows "-" instead
            // of a number.
            SkyLabels.ValueWithUnit temperatureValue = SkyLabels.formatQuantity(
                    global.getMinSunAltitude(), global.getMaxSunAltitude(),
                    SkyConstants.ScaleType.TEMPERATURE, prefs);

            SkyLabels.ValueWithUnit precipValue = SkyLabels.formatQuantity(
                    global.getMoonAltitudeNow(), null,
                    SkyConstants.ScaleType.DISTANCE_TINY, prefs);

            // Items are added as temperature, precipitation, humidity and cloud cover. Each is
            // later inserted at index 0 of the weather container, so they display in reverse:
            // cloud cover at the top and temperature at the bottom. Values are joined as "value
            // unit" using Locale.US.
            weatherItems.add(new WeatherItem(SkyConstants.WeatherMetric.TEMPERATURE,
                    context.getString(R.string.card_conditions_weather_temperature),
                    R.drawable.ic_weather_temperature, temperatureValue.value != null ?
                    String.format(Locale.US, "%1$s %2$s", temperatureValue.value, temperatureValue.unit) : "-",
                    tempQuality));

            weatherItems.add(new WeatherItem(SkyConstants.WeatherMetric.PRECIPITATION,
                    context.getString(R.string.card_conditions_weather_precepitation),
                    R.drawable.ic_weather_rain, precipValue.value != null ?
                    String.format(Locale.US, "%1$s %2$s", precipValue.value, precipValue.unit) : "-",
                    precipQuality));

            // Shown as a whole percent using Locale.US, so 84.6 becomes "85%".
            weatherItems.add(new WeatherItem(SkyConstants.WeatherMetric.HUMIDITY,
                    context.getString(R.string.card_conditions_weather_humidity),
                    R.drawable.ic_weather_humidity,
                    global.getSunAltitudeMax() != null ? String.format(Locale.US, "%.0f%%", global.getSunAltitudeMax()) : "-",
                    humidityQuality));

            // Both values are needed: 20 and 45 give "20-45%". If either is null the item shows
            // "-", while its rating still depends only on getMaxSunHour().
            weatherItems.add(new WeatherItem(SkyConstants.WeatherMetric.CLOUD_COVER,
                    context.getString(R.string.card_conditions_weather_clouds),
                    R.drawable.ic_weather_clouds,
                    (global.getMinSunHour() != null && global.getMaxSunHour() != null) ?
                            String.format(Locale.US, "%1$d-%2$d%%", global.getMinSunHour(), global.getMaxSunHour()) : "-",
                    cloudQuality));
        }

        // Moon data

        Quality moonQuality = Quality.NONE;
        if (global.getSunAzimuth() != null && global.getMoonAltitudeCurrent() != null &&
                global.getMoonAltitudeCurrent() > 0.0) {

            if (global.getSunAzimuth() > 0.25) {
                moonQuality = Quality.NONE;
            }
        }

        // Tab: Now

        LinearLayout tabNow = root.findViewById(R.id.observation_conditions_tab_now);
        LinearLayout tabNowContainer = root.findViewById(R.id.observation_conditions_now_container);

        // The now tab is shown only for a single object and only when the parcel describes today.
        // In every other case the tab and its container are set to GONE and their content is left
        // unbound.
        if (global.isToday() && singleMode) {

            tabNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectConditionsTab(ConditionsTab.NOW, root, context);
                }
            });

            // The sun altitude uses getAltitudeColor with -18 and -12, so lower is better: -20
            // gives green, -15 orange and -5 red. The rise or set sublabel and the direction icon
            // are filled only when every value they need is present; otherwise the layout defaults
            // stay.
            if (global.getSunAltitudeCurrent() != null) {

                TextView sunAltitude = root.findViewById(R.id.observation_conditions_now_sunaltitude_value);
                sunAltitude.setText(context.getString(R.string.value_maxaltitude, global.getSunAltitudeCurrent()) + context.getString(R.string.unit_deg));
                sunAltitude.setTextColor(getAltitudeColor(global.getSunAltitudeCurrent(), -18, -12, context));

                if (global.getCurrentSun() != null && global.getCurrentSun().getTimestamp() != null &&
                        global.getCurrentSun().getFlag() != null) {

                    TextView sunTime = root.findViewById(R.id.observation_conditions_now_sunaltitude_sublabel);
                    // A true flag selects the "rises" text and false the "sets" text, each with
                    // the event time in the locale's short time style.
                    sunTime.setText(context.getString(global.getCurrentSun().getFlag() ?
                                    R.string.now_rises : R.string.now_sets,
                            DateTimeFormat.shortTime().withLocale(locale).print(global.getCurrentSun().getTimestamp())));
                }

                if (global.getSunAltitudeIncreasing() != null) {
                    ImageView sunIcon = root.findViewById(R.id.observation_conditions_now_sunaltitude_icon);
                    sunIcon.setImageResource(global.getSunAltitudeIncreasing() ? R.drawable.ic_rise : R.drawable.ic_set);
                    // In dark mode the rise or set icon is multiplied by the primary 500 color
                    // instead of keeping its own colors.
                    if (darkMode) {
                        sunIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }

            if (global.getMoonAltitudeCurrent() != null) {

                TextView moonAltitude = root.findViewById(R.id.observation_conditions_now_moonaltitude_value);
                // The moon altitude has a single cut at 0.125: above it the color is orange, at or
                // below it green, with no red step.
                moonAltitude.setText(context.getString(R.string.value_maxaltitude, global.getMoonAltitudeCurrent()) + context.getString(R.string.unit_deg));
                moonAltitude.setTextColor(ResourcesCompat.getColor(context.getResources(), global.getMoonAltitudeCurrent() > 0.125 ? R.color.traffic_orange : R.color.traffic_green, null));

                if (global.getCurrentMoon() != null && global.getCurrentMoon().getTimestamp() != null &&
                        global.getCurrentMoon().getFlag() != null) {

                    TextView moonTime = root.findViewById(R.id.observation_conditions_now_moonaltitude_sublabel);
                    moonTime.setText(context.getString(global.getCurrentMoon().getFlag() ?
                                    R.string.now_rises : R.string.now_sets,
                            DateTimeFormat.shortTime().withLocale(locale).print(global.getCurrentMoon().getTimestamp())));
                }

                if (global.getMoonAltitudeIncreasing() != null) {
                    ImageView moonIcon = root.findViewById(R.id.observation_conditions_now_moonaltitude_icon);
                    moonIcon.setImageResource(global.getMoonAltitudeIncreasing() ? R.drawable.ic_rise : R.drawable.ic_set);
                    if (darkMode) {
                        moonIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }

            // Per-object values come from state.selectedBody, not singleBody. Its ephemeris offset
            // supplies altitude and azimuth, so it must be non-null once selectedBody is set.
            // Altitude uses getAltitudeColor with 20 and 10, so 25 gives green, 15 orange and 5
            // red.
            if (singleMode && state.selectedBody != null) {

                TextView objectAltitude = root.findViewById(R.id.observation_conditions_now_alt_value);
                objectAltitude.setText(context.getString(R.string.value_maxaltitude, state.selectedBody.getEphemeris().getOffset().getAltitude()) + context.getString(R.string.unit_deg));
                objectAltitude.setTextColor(getAltitudeColor(state.selectedBody.getEphemeris().getOffset().getAltitude(), 20, 10, context));

                // A true getVisible() shows the rise icon and false shows the set icon; null
                // leaves the layout's icon.
                if (state.selectedBody.getVisible() != null) {
                    ImageView objectIcon = root.findViewById(R.id.observation_conditions_now_alt_icon);
                    objectIcon.setImageResource(state.selectedBody.getVisible() ? R.drawable.ic_rise : R.drawable.ic_set);
                    if (darkMode) {
                        objectIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
                    }
                }

                // The azimuth text joins a cardinal name derived from the body's coordinates with
                // the numeric azimuth from the ephemeris offset. It is skipped when there are no
                // coordinates.
                if (state.selectedBody.getCoordinates() != null) {
                    TextView objectAzimuth = root.findViewById(R.id.observation_conditions_now_azimuth_value);
                    objectAzimuth.setText(context.getString(R.string.value_azimuth,
                            SkyLabels.getCardinalName(context, state.selectedBody.getCoordinates()),
                            state.selectedBody.getEphemeris().getOffset().getAzimuth()));
                }

                // Shows a headline for the object's current or next chance. When the rise-set
                // visibility is NOW it names the end of the moment range, otherwise its start.
                // Guava's endpoint getters throw when that side is unbounded, so the side used
                // must be bounded.
                if (focusQuality != null && focusQuality != Quality.NONE &&
                        state.selectedBody.getRiseSet().getMoment() != null) {

                    RiseSetInfo nowRiseSetInfo = state.selectedBody.getRiseSet();
                    TextView title2 = root.findViewById(R.id.observation_conditions_now_opportunity_title);
                    title2.setVisibility(View.VISIBLE);
                    if (nowRiseSetInfo.getVisibility() == SkyConstants.ReminderState.NOW) {
                        title2.setText(context.getString(R.string.now_opportunity_now_title,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) nowRiseSetInfo.getMoment().upperEndpoint())));
                    } else {
                        title2.setText(context.getString(R.string.now_opportunity_later_title,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) nowRiseSetInfo.getMoment().lowerEndpoint())));
                    }
                }
            }

        } else {
            tabNow.setVisibility(View.GONE);
            tabNowContainer.setVisibility(View.GONE);
        }

        // Tab: Opportunities

        boolean hasCurrentOpportunity = false;
        // Cleared on every bind because the field is static. A true value left over from an
        // earlier card would otherwise hide this card's weather data.
        weatherOutsideWindow = false;

        LinearLayout tabOpportunities = root.findViewById(R.id.observation_conditions_tab_opportunity);
        LinearLayout tabOpportunitiesContainer = root.findViewById(R.id.observation_conditions_opportunities_container);

        // The opportunities tab exists only for a real rating. With null or NONE, the tab and its
        // container are set to GONE and the weather tab is selected at the end instead.
        if (focusQuality != null && focusQuality != Quality.NONE) {

            tabOpportunities.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectConditionsTab(ConditionsTab.OPPORTUNITIES, root, context);
                }
            });

            Iterator conditionsIterator;
            int colorId;

            // State 0 selects the orange intervals and orange text; any other state selects the
            // green ones. In single mode these come from state.selectedBody, and in area mode from
            // global.getColorRanges(), which must not be null here.
            if (singleMode) {
                if (state.selectedBody.getObservingWindow().getFirstReachableCount() == 0) {
                    conditionsIterator = state.selectedBody.getObservingWindow().getFirstArrivals().asRanges().iterator();
                    colorId = R.color.traffic_orange;
                } else {
                    conditionsIterator = state.selectedBody.getObservingWindow().getFirstReachable().asRanges().iterator();
                    colorId = R.color.traffic_green;
                }
            } else {
                if (global.getColorRanges().getFirstReachableCount() == 0) {
                    conditionsIterator = global.getColorRanges().getFirstArrivals().asRanges().iterator();
                    colorId = R.color.traffic_orange;
                } else {
                    conditionsIterator = global.getColorRanges().getFirstReachable().asRanges().iterator();
                    colorId = R.color.traffic_green;
                }
            }

            // Ranges without both bounds are skipped. Each bounded range is compared with
            // global.getNow(): if it ended before now it is past, if it started before now it is
            // current, and otherwise it is future. With now at 22:00, 20:00–21:30 is past,
            // 21:00–23:00 current and 23:30–01:00 future.
            while (conditionsIterator.hasNext()) {

                Range focusRegion = (Range) conditionsIterator.next();

                if (focusRegion.hasLowerBound() && focusRegion.hasUpperBound()) {

                    boolean isPast = false;
                    boolean isCurrent = false;

                    if (((DateTime) focusRegion.upperEndpoint()).isBefore(global.getNow())) {
                        isPast = true;
                    } else if (((DateTime) focusRegion.lowerEndpoint()).isBefore(global.getNow())) {
                        isCurrent = true;
                        // Records that some range contains now. The tab step at the end uses this
                        // to open the now tab for a single object.
                        hasCurrentOpportunity = true;
                    }

                    // Each row is inflated against the container to get its layout params, but it
                    // is attached only after it is filled, and in iteration order. Rows therefore
                    // appear in the order asRanges() returns the ranges.
                    View infoView = LayoutInflater.from(context).inflate(R.layout.template_iconlist_item,
                            tabOpportunitiesContainer, false);

                    ImageView infoIcon = infoView.findViewById(R.id.iconlist_item_image);
                    TextView infoMessage = infoView.findViewById(R.id.iconlist_item_title);
                    // The time text takes the orange or green chosen above, so every row of one
                    // card has the same color.
                    infoMessage.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, null));
                    TextView infoSubtitle = infoView.findViewById(R.id.iconlist_item_subtitle);

                    if (isPast) {
                        infoIcon.setImageResource(R.drawable.ic_opportunity_past);
                    } else if (isCurrent) {
                        infoIcon.setImageResource(R.drawable.ic_opportunity_current);
                    } else {
                        infoIcon.setImageResource(R.drawable.ic_opportunity);
                    }

                    String highlightLabel;

                    // A current range shows only its end time, because its start has passed; other
                    // ranges show start and end. Html.fromHtml resolves the resource text, and
                    // toString keeps the plain text without styling.
                    if (isCurrent) {
                        highlightLabel = Html.fromHtml(context.getString(R.string.observing_to_time,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.upperEndpoint()))).toString();
                    } else {
                        highlightLabel = Html.fromHtml(context.getString(R.string.observing_from_to_time,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.lowerEndpoint()),
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.upperEndpoint()))).toString();
                    }

                    infoMessage.setText(highlightLabel);

                    // Past rows get a fixed message. Future rows get their length from lower to
                    // upper endpoint, so 23:30–01:00 is printed by periodFormatter as a 1 h 30 min
                    // Period, plus a calendar button. Current rows get the time left from now to
                    // the end and no calendar button.
                    if (isPast) {
                        infoSubtitle.setText(context.getString(R.string.observing_message_past));
                    } else if (!isCurrent) {
                        infoSubtitle.setText(context.getString(R.string.conditions_opportunity_length,
                                periodFormatter.print(new Period((ReadableInstant) focusRegion.lowerEndpoint(), (ReadableInstant) focusRegion.upperEndpoint()))));

                        ImageView calendarButton = infoView.findViewById(R.id.iconlist_item_action_1);
                        calendarButton.setImageResource(R.drawable.ic_calendar_add);
                        calendarButton.setVisibility(View.VISIBLE);

                        calendarButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // In single mode the event title names the object; in area mode it
                                // uses a generic opportunity title. The observatory name is read
                                // from global when the button is tapped, while the range comes
                                // from the row that was bound.
                                String title;
                                if (singleMode) {
                                    title = String.format(Locale.US, context.getString(R.string.observing_calendar_object_title), objectName);
                                } else {
                                    title = context.getString(R.string.observing_calendar_opportunity_title);
                                }

                                NightshiftUtils.addCalendarEvent(context, title,
                                        (DateTime) focusRegion.lowerEndpoint(), (DateTime) focusRegion.upperEndpoint(), global.getSelectedObservatory().getName());
                            }
                        });
                    } else {
                        infoSubtitle.setText(context.getString(R.string.conditions_opportunity_remaining,
                                periodFormatter.print(new Period(global.getNow(), (ReadableInstant) focusRegion.upperEndpoint()))));
                    }

                    tabOpportunitiesContainer.addView(infoView);

                    // When NightshiftUtils.isPartiallyOutside reports that any row's range reaches
                    // outside the forecast window, the shared flag is set. The check runs only
                    // when a weather collection exists, and the flag is acted on after the loop.
                    if (weatherCollection != null && NightshiftUtils.isPartiallyOutside(
                            weatherCollection.getWindow(), focusRegion)) {

                        weatherOutsideWindow = true;
                    }
                }
            }
        } else {
            tabOpportunities.setVisibility(View.GONE);
            tabOpportunitiesContainer.setVisibility(View.GONE);
        }

        // Tab: Weather

        LinearLayout tabWeather = root.findViewById(R.id.observation_conditions_weather);
        LinearLayout tabWeatherLayout = root.findViewById(R.id.observation_conditions_weather_messages);

        LinearLayout tabWeatherTab = root.findViewById(R.id.observation_conditions_tab_weather);

        LinearLayout weatherToolsSwitcher = root.findViewById(R.id.weather_tools_switcher);
        LinearLayout weatherTools = root.findViewById(R.id.weather_tools);
        ImageView imgWeatherToolsAction = root.findViewById(R.id.weather_tools_action_1);

        LinearLayout buMeteoBlue = root.findViewById(R.id.weather_link1);
        TextView buMeteoBlueLabel = root.findViewById(R.id.weather_link1_title);

        // The weather tab is always clickable. It is also the tab chosen at the end when there is
        // no rating.
        tabWeatherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectConditionsTab(ConditionsTab.WEATHER, root, context);
            }
        });

        // When an opportunity reaches past the forecast window, the weather data container is
        // hidden and a code 2 message is queued, which createMessageView shows with the no-weather
        // icon.
        if (weatherOutsideWindow) {
            tabWeather.setVisibility(View.GONE);
            infoList.add(new LabelValue(2,
                    context.getString(R.string.observing_message_no_weather_data_period), null));
        }

        // Weather messages

        if (weatherCollection == null || weatherCollection.isFailed()) {
            // A missing or failed weather collection queues a second code 2 message, with the app
            // name filling its placeholder.
            infoList.add(new LabelValue(2,
                    context.getString(R.string.observing_message_weather_error,
                            context.getString(R.string.app_name)), null));
        }

        // Each message is inserted at index 0, so the last one queued appears first. With both
        // queued, the weather error sits above the outside-window notice.
        if (infoList.size() != 0) {
            tabWeatherLayout.setVisibility(View.VISIBLE);

            for (LabelValue infoMessage : infoList) {
                tabWeatherLayout.addView(createMessageView(inflater, tabWeatherLayout, infoMessage), 0);
            }
        }

        DateTime timestamp;

        // Observatory id 0 reads its download time from preferences, where a missing entry yields
        // 0, which is treated as null. Other observatories may also return null. In either case
        // the line keeps its layout text.
        if (global.getObservatoryId() == 0) {
            long millis = PreferenceManager.getDefaultSharedPreferences(context).
                    getLong("dateWeatherLastDownloaded", 0);
            timestamp = millis != 0 ? new DateTime(millis) : null;
        } else {
            timestamp = global.getSelectedObservatory().getLastDownloaded();
        }

        if (timestamp != null) {

            TextView weatherTitleText = (TextView) root.findViewById(R.id.observation_conditions_weather_date);

            // Counts whole minutes from the download time to global.getNow(). A count of 1 or
            // less, including a timestamp later than now, shows the moment text. Otherwise the
            // count fills the placeholder: a download 45 minutes 20 seconds ago shows 45.
            int updateTimePassed = Minutes.minutesBetween(timestamp, global.getNow()).getMinutes();

            if (updateTimePassed <= 1) {
                weatherTitleText.setText(context.getString(R.string.weather_last_updated_moment));
            } else {
                weatherTitleText.setText(context.getString(R.string.weather_last_updated, updateTimePassed));
            }
        }

        // MeteoBlue message

        if (!prefs.getBoolean("weather_warning", false)) {

            // The notice stays until the user dismisses it. Its button stores "weather_warning" as
            // true, the same key bindForecastWeatherCard checks, so dismissing it on either card
            // hides it on both from then on. The separator is inflated without a parent and
            // inserted at the top of the messages container.
            LinearLayout weatherMessages = root.findViewById(R.id.weather_messages);
            weatherMessages.setVisibility(View.VISIBLE);

            View separatorView = inflater.inflate(R.layout.template_message_separator, null, false);
            ((TextView) separatorView.findViewById(R.id.message_content_text)).setText(R.string.weather_warning);

            ((MaterialButton) separatorView.findViewById(R.id.message_content_button)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // apply writes to disk in the background but updates the in-memory
                            // preferences at once, so a bind right after already reads true.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("weather_warning", true);
                            editor.apply();

                            weatherMessages.setVisibility(View.GONE);
                        }
                    });
            weatherMessages.addView(separatorView, 0);
        }

        // The weather tools start collapsed on every bind, and their state is not kept between
        // binds.
        bindExpandableCard(weatherToolsSwitcher, weatherTools, imgWeatherToolsAction, true);

        // Without a link title the layout's own label text stays.
        if (global.getSelectedObservatory().getLinkTitle() != null) {
            buMeteoBlueLabel.setText(String.format(Locale.US, context.getString(R.string.weather_link_title),
                    global.getSelectedObservatory().getLinkTitle()));
        }

        buMeteoBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a meteoblue multimodel forecast address from the observatory's
                // coordinates. Each coordinate is printed with three decimals and followed by N or
                // E, so a southern latitude keeps its minus sign: -33.8688 becomes "-33.869N". The
                // visit is logged under the category "weather_multimodel".
                NightshiftUtils.openUrlWithAnalytics(context, String.format(Locale.US,
                        "https://www.meteoblue.com/en/weather/forecast/multimodel/%1$.3fN%2$.3fE",
                        global.getSelectedObservatory().getLocation().getLatitude(),
                        global.getSelectedObservatory().getLocation().getLongitude()).replace(",", "."),
                        "weather_multimodel", "MeteoBlue");
            }
        });

        // Alert messages

        LinearLayout alertLayout = (LinearLayout) root.findViewById(R.id.observation_conditions_alerts);
        LinearLayout messageLayout = (LinearLayout) root.findViewById(R.id.observation_conditions_messages);

        // An empty list hides its container so it takes no space. Otherwise each message is
        // inserted at the top, which shows the list in reverse order; the information messages
        // below follow the same rule.
        if (alertList.size() != 0) {
            for (LabelValue alertMessage : alertList) {
                alertLayout.addView(createMessageView(inflater, alertLayout, alertMessage), 0);
            }
        } else {
            alertLayout.setVisibility(View.GONE);
        }

        // Information messages

        if (messageList.size() != 0) {
            for (LabelValue messageText : messageList) {
                messageLayout.addView(createMessageView(inflater, messageLayout, messageText), 0);
            }
        } else {
            messageLayout.setVisibility(View.GONE);
        }

        // Weather data

        LinearLayout weatherData = (LinearLayout) root.findViewById(R.id.observation_conditions_weather);

        // The weather container is hidden when weather is turned off. Otherwise the reversed
        // inserts give cloud cover, humidity, precipitation and temperature from top to bottom.
        if (weatherItems.size() != 0) {
            for (WeatherItem infoItem : weatherItems) {
                weatherData.addView(createConditionView(inflater, weatherData, infoItem, context), 0);
            }
        } else {
            weatherData.setVisibility(View.GONE);
        }

        // Share button

        ImageButton shareButton = root.findViewById(R.id.observation_conditions_button_share);

        // Sharing works for any non-null rating. NONE included, which uses the "none" share texts,
        // and only a null rating (single mode only) removes the button. The rating is copied to a
        // final local so the listener can capture it.
        if (focusQuality != null) {
            Quality finalQuality = focusQuality;
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ObservationState.getInstance();

                    // The single-object share text fills the chosen template with the object name,
                    // the observatory name, the night label and a promotion line. That line holds
                    // the object name, a store-listing address with share tracking parameters and
                    // the hashtags string. The result is stored in the static shareText and then
                    // shared.
                    if (singleMode) {
                        int objectCondition;

                        switch (finalQuality) {
                            case EXCELLENT: {
                                objectCondition = R.string.share_object_excellent_conditions_rating;
                                break;
                            }
                            case GOOD: {
                                objectCondition = R.string.share_object_good_conditions_rating;
                                break;
                            }
                            case FAIR: {
                                objectCondition = R.string.share_object_fair_conditions_rating;
                                break;
                            }
                            case POOR: {
                                objectCondition = R.string.share_object_poor_conditions_rating;
                                break;
                            }
                            case VERYPOOR: {
                                objectCondition = R.string.share_object_verypoor_conditions_rating;
                                break;
                            }
                            default: {
                                objectCondition = R.string.share_object_none_conditions_rating;
                                break;
                            }
                        }

                        String shareMessage = context.getResources().getString(R.string.share_promotion_conditions_object,
                                objectName,
                                "https://play.google.com/store/apps/details?id=com.telvetec.nightshift&referrer=utm_source%3Dnightshift%26utm_medium%3Dshare%26utm_campaign%3Dconditions_object",
                                context.getResources().getString(R.string.share_hashtags));
                        shareText = context.getString(objectCondition,
                                objectName, global.getSelectedObservatory().getName(), dayTime, shareMessage);
                    } else {
                        // The area share text has no object name. Its template gets the
                        // observatory name, the night label and a promotion line with its own
                        // tracking campaign.
                        int areaCondition;

                        switch (finalQuality) {
                            case EXCELLENT: {
                                areaCondition = R.string.share_excellent_conditions_rating;
                                break;
                            }
                            case GOOD: {
                                areaCondition = R.string.share_good_conditions_rating;
                                break;
                            }
                            case FAIR: {
                                areaCondition = R.string.share_fair_conditions_rating;
                                break;
                            }
                            case POOR: {
                                areaCondition = R.string.share_poor_conditions_rating;
                                break;
                            }
                            case VERYPOOR: {
                                areaCondition = R.string.share_verypoor_conditions_rating;
                                break;
                            }
                            default: {
                                areaCondition = R.string.share_none_conditions_rating;
                                break;
                            }
                        }

                        String shareMessage = context.getResources().getString(R.string.share_promotion_conditions,
                                "https://play.google.com/store/apps/details?id=com.telvetec.nightshift&referrer=utm_source%3Dnightshift%26utm_medium%3Dshare%26utm_campaign%3Dconditions",
                                context.getResources().getString(R.string.share_hashtags));
                        shareText = context.getString(areaCondition,
                                global.getSelectedObservatory().getName(), dayTime, shareMessage);
                    }

                    NightshiftUtils.shareText(context, shareText);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Settings button

        ImageButton buSettings = root.findViewById(R.id.observation_conditions_button_settings);
        buSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open in ActivitySettingsNew, started from the card's context.
                Intent myIntent = new Intent(context, ActivitySettingsNew.class);
                context.startActivity(myIntent);
            }
        });

        // Tabs

        activeTab = null;
        // The first tab is chosen here. A single object with a range containing now opens the now
        // tab; otherwise any rating opens the opportunities tab; otherwise the weather tab opens.
        // activeTab was cleared just before, so this selection hides nothing. Area mode with a
        // GOOD rating opens opportunities even when a range is current.
        if (focusQuality != null && focusQuality != Quality.NONE) {
            if (singleMode && hasCurrentOpportunity) {
                selectConditionsTab(ConditionsTab.NOW, root, context);
            } else {
                selectConditionsTab(ConditionsTab.OPPORTUNITIES, root, context);
            }
        } else {
            selectConditionsTab(ConditionsTab.WEATHER, root, context);
        }

        ImageView buExpand = root.findViewById(R.id.card_conditions_title_icon);
        LinearLayout progressDetails = root.findViewById(R.id.card_conditions_content_layout);

        // The title row is the trigger, and its state is stored under "card_conditions_state".
        // When collapsed, the title shows the rating label, for example the excellent text; when
        // expanded, it shows the card's own title.
        bindExpandableSection(cardInner, progressDetails, cardTitle, buExpand,
                conditionLabel, context.getResources().getString(R.string.card_title_conditions),
                prefs, "card_conditions_state");
    }

    // Individual templates: Condition

    static View createConditionView(LayoutInflater inflater, LinearLayout parent, WeatherItem weatherItem, Context context) {

        // Inflates one weather row, unattached, and colors its title, icon and value text by the
        // item's rating: EXCELLENT green through VERYPOOR red, and white for NONE or any other
        // value. getOrder() is passed to setImageResource, so it must hold a drawable resource id.
        // The caller adds the returned view to parent.
        View itemView = inflater.inflate(R.layout.template_condition, parent, false);

        int colorId;

        switch (weatherItem.getQuality()) {
            case EXCELLENT: {
                colorId = R.color.traffic_green;
                break;
            }
            case GOOD: {
                colorId = R.color.traffic_orangegreen;
                break;
            }
            case FAIR: {
                colorId = R.color.traffic_orange;
                break;
            }
            case POOR: {
                colorId = R.color.traffic_redorange;
                break;
            }
            case VERYPOOR: {
                colorId = R.color.traffic_red;
                break;
            }
            default: {
                colorId = R.color.white;
            }
        }

        TextView conditionType = itemView.findViewById(R.id.card_condition_title);
        conditionType.setText(weatherItem.getLabel());
        conditionType.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, null));
        ImageView conditionIcon = itemView.findViewById(R.id.card_condition_icon);
        conditionIcon.setImageResource(weatherItem.getOrder());
        conditionIcon.setColorFilter(ResourcesCompat.getColor(context.getResources(), colorId, null));
        TextView conditionLabel = itemView.findViewById(R.id.card_condition_text);
        conditionLabel.setText(weatherItem.getDescription());
        conditionLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, null));

        return itemView;
    }

    // Individual templates: Ephemerides

    static void bindEphemeridesCard(Context context, View root, DateTime targetDate, Locale activeLocale, ArrayList<VisibilityTimes> visibilities) {

        // Fills a four-day grid. The headers show the short weekday names of targetDate and the
        // next three days in upper case. Each visibility's rise, transit and set times go into
        // rows 1, 3 and 2 of the column for their day, printed in the locale's short time style.
        TextView dayText1 = root.findViewById(R.id.txtEphemDay1);
        TextView dayText2 = root.findViewById(R.id.txtEphemDay2);
        TextView dayText3 = root.findViewById(R.id.txtEphemDay3);
        TextView dayText4 = root.findViewById(R.id.txtEphemDay4);

        // "EE" is Joda's short day-of-week pattern. toUpperCase uses the same locale, so
        // language-specific case rules match the language of the names.
        dayText1.setText(targetDate.toString("EE", activeLocale).toUpperCase(activeLocale));
        dayText2.setText(targetDate.plusDays(1).toString("EE", activeLocale).toUpperCase(activeLocale));
        dayText3.setText(targetDate.plusDays(2).toString("EE", activeLocale).toUpperCase(activeLocale));
        dayText4.setText(targetDate.plusDays(3).toString("EE", activeLocale).toUpperCase(activeLocale));

        // Update objects grid

        if (visibilities != null) {
            for (VisibilityTimes objectVisibility : visibilities) {

                if (objectVisibility.getRise().getTime() != null) {

                    TextView targetLabel = null;
                    // The column is the number of whole days from targetDate to the start of the
                    // event's day, so targetDate is expected at midnight. With targetDate at
                    // Monday 00:00, a rise on Wednesday at 05:10 gives 2 and lands in the third
                    // column. Offsets outside 0 to 3, including events before targetDate, leave
                    // targetLabel null and are skipped. A later visibility on the same day
                    // overwrites an earlier one.
                    switch (Days.daysBetween(targetDate, objectVisibility.getRise().getTime().withTimeAtStartOfDay()).getDays()) {
                        case 0: {
                            targetLabel = root.findViewById(R.id.txtEphemValue11);
                            break;
                        }
                        case 1: {
                            targetLabel = root.findViewById(R.id.txtEphemValue12);
                            break;
                        }
                        case 2: {
                            targetLabel = root.findViewById(R.id.txtEphemValue13);
                            break;
                        }
                        case 3: {
                            targetLabel = root.findViewById(R.id.txtEphemValue14);
                            break;
                        }
                    }
                    if (targetLabel != null) {
                        targetLabel.setText(DateTimeFormat.shortTime().withLocale(activeLocale).print(objectVisibility.getRise().getTime()));
                    }
                }

                if (objectVisibility.getTransit().getTime() != null) {

                    TextView targetLabel = null;
                    switch (Days.daysBetween(targetDate, objectVisibility.getTransit().getTime().withTimeAtStartOfDay()).getDays()) {
                        case 0: {
                            targetLabel = root.findViewById(R.id.txtEphemValue31);
                            break;
                        }
                        case 1: {
                            targetLabel = root.findViewById(R.id.txtEphemValue32);
                            break;
                        }
                        case 2: {
                            targetLabel = root.findViewById(R.id.txtEphemValue33);
                            break;
                        }
                        case 3: {
                            targetLabel = root.findViewById(R.id.txtEphemValue34);
                            break;
                        }
                    }
                    if (targetLabel != null) {
                        targetLabel.setText(DateTimeFormat.shortTime().withLocale(activeLocale).print(objectVisibility.getTransit().getTime()));
                    }
                }

                if (objectVisibility.getSet().getTime() != null) {

                    TextView targetLabel = null;
                    switch (Days.daysBetween(targetDate, objectVisibility.getSet().getTime().withTimeAtStartOfDay()).getDays()) {
                        case 0: {
                            targetLabel = root.findViewById(R.id.txtEphemValue21);
                            break;
                        }
                        case 1: {
                            targetLabel = root.findViewById(R.id.txtEphemValue22);
                            break;
                        }
                        case 2: {
                            targetLabel = root.findViewById(R.id.txtEphemValue23);
                            break;
                        }
                        case 3: {
                            targetLabel = root.findViewById(R.id.txtEphemValue24);
                            break;
                        }
                    }
                    if (targetLabel != null) {
                        targetLabel.setText(DateTimeFormat.shortTime().withLocale(activeLocale).print(objectVisibility.getSet().getTime()));
                    }
                }
            }
        }

        LinearLayout ephemeridesInner = root.findViewById(R.id.card_ephemerides_title_layout);
        LinearLayout ephemeridesDetails = root.findViewById(R.id.card_ephemerides_content_layout);
        ImageView buExpand = root.findViewById(R.id.card_ephemerides_title_icon);

        // No label texts are passed, so only the body and icon toggle. The state is stored under
        // "card_ephemerides_state" in the application's default preferences.
        bindExpandableSection(ephemeridesInner, ephemeridesDetails, null, buExpand,
                null, null,
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()),
                "card_ephemerides_state");
    }

    // Individual templates: EULA card

    public static void bindEulaCard(Context appContext, View rootView, SharedPreferences prefs) {

        // Only shown while the accepted EULA version is not the current one (2)

        if (SkyConstants.DISCLAIMER_MODE == SkyConstants.AdWrapMode.BROWSEWRAP && 2 != prefs.getInt("eula_accepted_version", 0)) {

            // The card shows only while the condition above holds; once the terms are accepted,
            // the next bind leaves it hidden. In dark mode both buttons use colorOnPrimary.
            ConstraintLayout eulaLayout = (ConstraintLayout) rootView.findViewById(R.id.card_eula);
            eulaLayout.setVisibility(View.VISIBLE);

            MaterialButton acceptButton = (MaterialButton) rootView.findViewById(R.id.card_eula_action_gotit);
            MaterialButton openButton = (MaterialButton) rootView.findViewById(R.id.card_eula_action_read);

            if (NightshiftUtils.isDarkMode(appContext)) {
                int color = NightshiftUtils.resolveColorAttr(appContext, R.attr.colorOnPrimary, R.color.white);
                acceptButton.setTextColor(color);
                openButton.setTextColor(color);
            }

            // Accept terms

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Acceptance stores the version, the current time in epoch milliseconds and
                    // the ordinal of the disclaimer mode, then logs to Crashlytics and Analytics
                    // and hides the card. The stored version must match the 2 checked above, or
                    // the card returns on the next bind.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("eula_accepted_version", 2);
                    editor.putLong("eula_accepted_date", new DateTime().getMillis());
                    editor.putInt("eula_accepted_method", SkyConstants.DISCLAIMER_MODE.ordinal());
                    editor.apply();

                    FirebaseCrashlytics.getInstance().log("U|EULA accepted|Version = 2");
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
                    Bundle newParams = new Bundle();
                    newParams.putInt("ns_eula_version", 2);
                    newParams.putString("ns_eula_action_type", "accept");
                    analytics.logEvent("ns_eula_action", newParams);

                    eulaLayout.setVisibility(View.GONE);
                }
            });

            // Read more

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
                    Bundle newParams = new Bundle();
                    newParams.putInt("ns_eula_version", 2);
                    newParams.putString("ns_eula_action_type", "read");
                    analytics.logEvent("ns_eula_action", newParams);

                    // Opens the about screen at tab index 3. Reading only logs and navigates, so
                    // the card stays until the terms are accepted.
                    Intent infoAboutIntent = new Intent(appContext.getApplicationContext(), AboutActivity.class);
                    infoAboutIntent.putExtra("com.telvetec.nightshift.about.tab", 3);
                    appContext.startActivity(infoAboutIntent);
                }
            });
        }
    }

    // Individual templates: Feedback survey card

    public static boolean bindFeedbackSurvey(Context appContext, View rootView, SharedPreferences prefs) {

        // Shows a three-step survey for survey "a" when NightshiftUtils reports it active and its
        // counter check passes, and returns whether it was shown. Step one asks whether the user
        // likes the app: yes leads to a rating step, no to a feedback step. In both later steps
        // the yes and never answers call deactivateSurvey and the later answers call
        // resetSurveyCounter. Every later-step answer hides the card and logs the choice to
        // Analytics.
        if (NightshiftUtils.getSurveyActive(prefs, "a", true) && NightshiftUtils.isSurveyCounterReached(prefs, "a", 2, 5)) {

            CardView cardSurvey = (CardView) rootView.findViewById(R.id.card_feedback_request);
            cardSurvey.setVisibility(View.VISIBLE);

            LinearLayout surveyLayout = (LinearLayout) rootView.findViewById(R.id.card_feedback_request_layout);

            // The three steps are separate message views, inflated against the survey layout for
            // their layout params and added near the end. Steps two and three start GONE, and the
            // step-one buttons swap visibility, so only one step shows at a time.
            View separatorView1 = LayoutInflater.from(appContext).inflate(R.layout.template_message_separator, surveyLayout, false);
            View separatorView2 = LayoutInflater.from(appContext).inflate(R.layout.template_message_separator, surveyLayout, false);
            View separatorView3 = LayoutInflater.from(appContext).inflate(R.layout.template_message_separator, surveyLayout, false);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);

            ((TextView) separatorView1.findViewById(R.id.message_content_text)).setText(R.string.survey_a_like_description);
            ((ImageView) separatorView1.findViewById(R.id.card_message_icon)).setImageResource(R.drawable.ic_like);
            ((LinearLayout) separatorView1.findViewById(R.id.message_content_button_container)).setOrientation(
                    LinearLayout.HORIZONTAL);

            // Step one uses button 2 for yes and the main button for no. Switching the button
            // container to horizontal puts them side by side.
            MaterialButton buPositive = (MaterialButton) separatorView1.findViewById(R.id.message_content_button_2);
            buPositive.setText(R.string.survey_a_like_yes);
            buPositive.setVisibility(View.VISIBLE);

            buPositive.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            separatorView1.setVisibility(View.GONE);
                            separatorView2.setVisibility(View.VISIBLE);
                        }
                    });

            MaterialButton buNegative = (MaterialButton) separatorView1.findViewById(R.id.message_content_button);
            buNegative.setText(R.string.survey_a_like_no);

            buNegative.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            separatorView1.setVisibility(View.GONE);
                            separatorView3.setVisibility(View.VISIBLE);
                        }
                    });

            separatorView2.setVisibility(View.GONE);

            ((TextView) separatorView2.findViewById(R.id.message_content_text)).setText(R.string.survey_a_rating_description);
            ((ImageView) separatorView2.findViewById(R.id.card_message_icon)).setImageResource(R.drawable.ic_rate);

            MaterialButton buYes = (MaterialButton) separatorView2.findViewById(R.id.message_content_button);
            buYes.setText(R.string.survey_a_rating_yes);

            buYes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);

                            // setPackage restricts the view intent to the Play Store app. The card
                            // is hidden before the store opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.telvetec.nightshift"));
                            intent.setPackage("com.android.vending");
                            appContext.startActivity(intent);

                            NightshiftUtils.deactivateSurvey(prefs, "a");

                            // Two events are logged: the survey choice, and a general rating
                            // action whose source is this survey.
                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "rating_yes");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);

                            Bundle actionLog = new Bundle();
                            actionLog.putString("ns_action_source", "survey_a");
                            firebaseAnalytics.logEvent("ns_action_rating", actionLog);
                        }
                    });

            MaterialButton buLater = (MaterialButton) separatorView2.findViewById(R.id.message_content_button_3);
            buLater.setVisibility(View.VISIBLE);
            buLater.setText(R.string.survey_a_rating_later);

            buLater.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);
                            NightshiftUtils.resetSurveyCounter(prefs, "a");

                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "rating_later");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);
                        }
                    });

            MaterialButton buNever = (MaterialButton) separatorView2.findViewById(R.id.message_content_button_2);
            buNever.setText(R.string.survey_a_rating_no);
            buNever.setVisibility(View.VISIBLE);

            buNever.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);

                            NightshiftUtils.deactivateSurvey(prefs, "a");

                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "rating_no");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);
                        }
                    });

            separatorView3.setVisibility(View.GONE);

            ((TextView) separatorView3.findViewById(R.id.message_content_text)).setText(R.string.survey_a_feedback_description);
            ((ImageView) separatorView3.findViewById(R.id.card_message_icon)).setImageResource(R.drawable.ic_feedback);

            MaterialButton buFeedbackYes = (MaterialButton) separatorView3.findViewById(R.id.message_content_button);
            buFeedbackYes.setText(R.string.survey_a_feedback_yes);
            buFeedbackYes.setVisibility(View.VISIBLE);

            buFeedbackYes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);

                            // The feedback yes answer opens the feedback web page through
                            // openUrlWithAnalytics with the category "feedback", then deactivates
                            // the survey.
                            NightshiftUtils.openUrlWithAnalytics(appContext,
                                    "https://www.stargazer-studio.example/en/nightshift-for-android/feedback/",
                                    "feedback", "Stargazer Studio");

                            NightshiftUtils.deactivateSurvey(prefs, "a");

                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "feedback_yes");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);

                            Bundle actionLog = new Bundle();
                            actionLog.putString("ns_action_source", "survey_a");
                            firebaseAnalytics.logEvent("ns_action_feedback", actionLog);
                        }
                    });

            MaterialButton buFeedbackLater = (MaterialButton) separatorView3.findViewById(R.id.message_content_button_3);
            buFeedbackLater.setVisibility(View.VISIBLE);
            buFeedbackLater.setText(R.string.survey_a_feedback_later);

            buFeedbackLater.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);
                            NightshiftUtils.resetSurveyCounter(prefs, "a");

                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "feedback_later");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);
                        }
                    });

            MaterialButton buFeedbackNever = (MaterialButton) separatorView3.findViewById(R.id.message_content_button_2);
            buFeedbackNever.setText(R.string.survey_a_feedback_no);
            buFeedbackNever.setVisibility(View.VISIBLE);

            buFeedbackNever.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            cardSurvey.setVisibility(View.GONE);

                            NightshiftUtils.deactivateSurvey(prefs, "a");

                            Bundle newParams = new Bundle();
                            newParams.putString("ns_survey_choice", "feedback_no");
                            firebaseAnalytics.logEvent("ns_survey_a", newParams);
                        }
                    });

            // Fixed indices place the steps after the layout's first two children, which must
            // already exist. The order 2, 3, 4 matters because each index is only valid after the
            // insert before it.
            surveyLayout.addView(separatorView1, 2);
            surveyLayout.addView(separatorView2, 3);
            surveyLayout.addView(separatorView3, 4);

            return true;
        }

        return false;
    }

    /**
     * Inflates one card message row, unattached, picks its icon from the code (see the comment
     * below) and sets its text. When getCount() is non-null, its int value is applied directly as
     * an ARGB text color, not as a resource id.
     */
    static View createMessageView(LayoutInflater inflater, LinearLayout parent, LabelValue messageItem) {

        View messageView = inflater.inflate(R.layout.template_card_message, parent, false);
        ImageView messageIcon = messageView.findViewById(R.id.card_message_icon);
        messageView.findViewById(R.id.card_message_indicator);

        // 1 = warning, 2 = no weather, anything else = information

        switch (messageItem.getCode()) {
            case 1: {
                messageIcon.setImageResource(R.drawable.ic_message_warning);
                break;
            }
            case 2: {
                messageIcon.setImageResource(R.drawable.ic_message_noweather);
                break;
            }
            default: {
                messageIcon.setImageResource(R.drawable.ic_message_info);
                break;
            }
        }
        TextView messageLabel = messageView.findViewById(R.id.card_message_text);
        messageLabel.setText(messageItem.getText());

        if (messageItem.getCount() != null) {
            messageLabel.setTextColor(messageItem.getCount().intValue());
        }

        return messageView;
    }

    // Individual templates: Quick links

    public static void bindQuickLinks(Context context, View rootView, GlobalParcel global, WeatherCollection weatherCollection,
                                      SharedPreferences prefs) {

        // Chart

        ConstraintLayout buChart = (ConstraintLayout) rootView.findViewById(R.id.quicklink_chart);
        // Fills quick-link tiles that share one template: chart, best objects tonight, supporter
        // hub, one randomly chosen outside link and, on matching debug builds, two debug tiles.
        // componentIcon and componentText are reassigned for each tile, so each lookup must use
        // that tile's own view.
        ImageView componentIcon = (ImageView) buChart.findViewById(R.id.card_link_icon);
        TextView componentText = (TextView) buChart.findViewById(R.id.card_link_title);

        componentIcon.setImageResource(R.drawable.ic_chart);
        componentText.setText(R.string.quicklinks_chart);
        buChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(context.getApplicationContext(), ChartActivity.class);
                mainIntent.putExtra("com.telvetec.nightshift.global", global);
                mainIntent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);
                // Both the chart and the planner start at the switch date plus 12 hours, passed as
                // epoch milliseconds. A switch date at 12:00 gives midnight of the night shown.
                mainIntent.putExtra("com.telvetec.nightshift.date", global.getSwitchDate().plusHours(12).getMillis());
                context.startActivity(mainIntent);
            }
        });

        // Best objects tonight

        ConstraintLayout buBot = (ConstraintLayout) rootView.findViewById(R.id.quicklink_bot);
        // The best-objects tile needs a real area rating. With no color ranges, or a NONE rating,
        // it is set to GONE.
        if (global.getColorRanges() != null && global.getColorRanges().getFirstRating() != null &&
                global.getColorRanges().getFirstRating() != Quality.NONE) {

            componentIcon = (ImageView) buBot.findViewById(R.id.card_link_icon);
            componentText = (TextView) buBot.findViewById(R.id.card_link_title);

            componentIcon.setImageResource(R.drawable.ic_planner_best);
            componentText.setText(R.string.quicklinks_bot);

            buBot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mainIntent = new Intent(context.getApplicationContext(), GenericBodyListActivity.class);
                    mainIntent.putExtra("com.telvetec.nightshift.global", global);
                    mainIntent.putExtra("com.telvetec.nightshift.date", global.getSwitchDate().plusHours(12).getMillis());
                    // The list screen receives the PLANNER list mode as its ordinal, plus the
                    // extra value 1. The receiver must map the ordinal back using the same enum
                    // order.
                    mainIntent.putExtra("com.telvetec.nightshift.bodylist.type", SkyConstants.ListMode.PLANNER.ordinal());
                    mainIntent.putExtra("com.telvetec.nightshift.bodylist.extra", 1);
                    context.startActivity(mainIntent);
                }
            });
        } else {
            buBot.setVisibility(View.GONE);
        }

        // Supporter Hub

        ConstraintLayout buSupporterHub = (ConstraintLayout) rootView.findViewById(R.id.quicklink_support);
        componentIcon = (ImageView) buSupporterHub.findViewById(R.id.card_link_icon);
        componentText = (TextView) buSupporterHub.findViewById(R.id.card_link_title);

        componentIcon.setImageResource(R.drawable.ic_action_support);
        componentText.setText(R.string.quicklinks_support);
        buSupporterHub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(context.getApplicationContext(), SupportActivity.class);
                context.startActivity(mainIntent);
            }
        });

        // Auxiliary link

        String url;
        int icon;
        int text;
        String urlMarketing;
        String utmCampaign;

        // NightshiftUtils.randomInRange(1, 4) picks the outside link on each bind: 1 is Instagram,
        // 2 Twitter, 3 the Reddit community, and any other value the beta testing page. The values
        // are copied to final locals so the click listener can capture them.
        switch (NightshiftUtils.randomInRange(1, 4)) {
            case 1: {
                url = context.getString(R.string.contact_instagram_url);
                icon = R.drawable.ic_social_instagram;
                text = R.string.contact_instagram_title;
                urlMarketing = "social_profile";
                utmCampaign = "Instagram";
                break;
            }
            case 2: {
                url = context.getString(R.string.contact_twitter_url);
                icon = R.drawable.ic_social_twitter;
                text = R.string.contact_twitter_title;
                urlMarketing = "social_profile";
                utmCampaign = "Twitter";
                break;
            }
            case 3: {
                url = "https://www.reddit.com/r/NightshiftApp/";
                icon = R.drawable.ic_social_reddit;
                text = R.string.contact_reddit_title;
                urlMarketing = "community";
                utmCampaign = "Reddit";
                break;
            }
            default: {
                url = "https://play.google.com/apps/testing/com.telvetec.nightshift";
                icon = R.drawable.ic_beta;
                text = R.string.quicklinks_beta;
                urlMarketing = "beta";
                utmCampaign = "Google Play";
                break;
            }
        }

        String finalUrlMarketing = urlMarketing;
        String finalUtmCampaign = utmCampaign;
        String finalUrl = url;

        ConstraintLayout buAuxiliaryLink = (ConstraintLayout) rootView.findViewById(R.id.quicklink_auxiliary);
        componentIcon = (ImageView) buAuxiliaryLink.findViewById(R.id.card_link_icon);
        componentText = (TextView) buAuxiliaryLink.findViewById(R.id.card_link_title);

        componentIcon.setImageResource(icon);
        componentText.setText(text);
        buAuxiliaryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NightshiftUtils.openUrlWithAnalytics(context, finalUrl, finalUrlMarketing, finalUtmCampaign);
            }
        });

        // Debug modes

        try {
            // The debug tiles appear only on builds whose versionName ends in "D". The device's
            // ANDROID_ID, hashed by NightshiftUtils.md5Hex, must also equal one of three fixed hex
            // strings.
            String versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
            String hashedId = NightshiftUtils.md5Hex(Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

            if ((hashedId.equals("b6ef1cb354c791f14f350fd85289b7bf") || hashedId.equals("8876915efc0f87ae58b5086c30cc133b") ||
                    hashedId.equals("a8aa7bc4847b3043dd11064030e13a04")) && versionName.endsWith("D")) {

                // The flag is read once here. The click writes its opposite and finishes the
                // activity, so the next screen reads the new value instead of this captured one.
                // The context must be an AppCompatActivity for the cast in the listener to work.
                final boolean debugSupporter = prefs.getBoolean("preferences_supporter_debug_mode", false);

                ConstraintLayout buDebugSupporter = (ConstraintLayout) rootView.findViewById(R.id.quicklink_debug_supporter);
                buDebugSupporter.setVisibility(View.VISIBLE);

                ImageView componentIconDebug0 = (ImageView) buDebugSupporter.findViewById(R.id.card_link_icon);
                TextView componentTextDebug0 = (TextView) buDebugSupporter.findViewById(R.id.card_link_title);

                componentIconDebug0.setImageResource(R.drawable.ic_debug);
                componentTextDebug0.setText(debugSupporter ? context.getString(R.string.quicklinks_debug_supporter_disable) :
                        context.getString(R.string.quicklinks_debug_supporter_enable));
                buDebugSupporter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("preferences_supporter_debug_mode", !debugSupporter);
                        editor.apply();

                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                        Bundle params = new Bundle();
                        if (debugSupporter) {
                            analytics.logEvent("ns_debug_supportermode_disabled", params);
                        } else {
                            analytics.logEvent("ns_debug_supportermode_enabled", params);
                        }

                        ((AppCompatActivity) context).finish();
                    }
                });

                ConstraintLayout buDebug = (ConstraintLayout) rootView.findViewById(R.id.quicklink_debug_nova);
                buDebug.setVisibility(View.VISIBLE);

                ImageView componentIconDebug1 = (ImageView) buDebug.findViewById(R.id.card_link_icon);
                TextView componentTextDebug1 = (TextView) buDebug.findViewById(R.id.card_link_title);

                componentIconDebug1.setImageResource(R.drawable.ic_debug);
                componentTextDebug1.setText("DEBUG New Nightshift");
                buDebug.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Starts MainActivity from the a.activities package, which this class
                        // reaches only through this debug tile.
                        Intent clockIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                        context.startActivity(clockIntent);
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Debug links stay hidden
        }

        // In dark mode the quick-links card uses the colorSurface background.
        if (NightshiftUtils.isDarkMode(context.getApplicationContext())) {
            MaterialCardView cardQuicklinks = (MaterialCardView) rootView.findViewById(R.id.card_summary_quicklinks);
            cardQuicklinks.setCardBackgroundColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorSurface, R.color.white));
        }
    }

    // Individual templates: Forecast conditions card

    public static void bindForecastConditionsCard(Context context, View summaryCard, CelestialBody singleBody,
                                                  GlobalParcel global, WeatherCollection weatherCollection) {

        // Binds the forecast tab's conditions card: rating label and color, night label, a weather
        // alert line, and share and help buttons. The rating is chosen as in bindConditionsCard,
        // except that NONE and other unlisted ratings use the rating_none_stargazing label, while
        // a null rating uses rating_none. In light mode the whole card takes the rating color and
        // its text and icons turn colorOnPrimary.
        Context appContext = context.getApplicationContext();

        boolean singleMode = singleBody != null;
        PreferenceManager.getDefaultSharedPreferences(appContext);

        String objectName;
        Quality focusQuality;
        if (singleMode) {
            focusQuality = singleBody.getObservingWindow().getFirstRating();
            objectName = NightshiftUtils.describeBody(appContext, singleBody.getPhaseSample(), singleBody.getIndex());
        } else {
            if (global.getColorRanges() != null && global.getColorRanges().getFirstRating() != null) {
                focusQuality = global.getColorRanges().getFirstRating();
            } else {
                focusQuality = Quality.NONE;
            }
            objectName = "";
        }

        MaterialCardView cardConditions = (MaterialCardView) summaryCard.findViewById(R.id.card_forecast_conditions);
        TextView title = (TextView) summaryCard.findViewById(R.id.card_forecast_conditions_title);
        TextView label = (TextView) summaryCard.findViewById(R.id.card_forecast_conditions_label);
        TextView subtitle = (TextView) summaryCard.findViewById(R.id.card_forecast_conditions_sublabel);
        ImageButton buShare = (ImageButton) summaryCard.findViewById(R.id.card_forecast_conditions_share);
        ImageView imageAlertIcon = (ImageView) summaryCard.findViewById(R.id.card_forecast_conditions_alert_icon);
        TextView indicator = (TextView) summaryCard.findViewById(R.id.card_forecast_conditions_alert_text);

        String conditionLabel;
        int cardColor;

        if (focusQuality != null) {
            switch (focusQuality) {
                case EXCELLENT: {
                    conditionLabel = context.getString(R.string.rating_excellent);
                    cardColor = R.color.traffic_green;
                    break;
                }
                case GOOD: {
                    conditionLabel = context.getString(R.string.rating_good);
                    cardColor = R.color.traffic_orangegreen;
                    break;
                }
                case FAIR: {
                    conditionLabel = context.getString(R.string.rating_fair);
                    cardColor = R.color.traffic_orange;
                    break;
                }
                case POOR: {
                    conditionLabel = context.getString(R.string.rating_poor);
                    cardColor = R.color.traffic_redorange;
                    break;
                }
                case VERYPOOR: {
                    conditionLabel = context.getString(R.string.rating_verypoor);
                    cardColor = R.color.traffic_red;
                    break;
                }
                default: {
                    conditionLabel = context.getString(R.string.rating_none_stargazing);
                    cardColor = R.color.traffic_red;
                }
            }
        } else {
            conditionLabel = context.getString(R.string.rating_none);
            cardColor = R.color.traffic_red;
        }

        label.setText(conditionLabel);

        if (!NightshiftUtils.isDarkMode(appContext)) {
            ImageView buHelp = (ImageButton) summaryCard.findViewById(R.id.card_forecast_conditions_help);

            cardConditions.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), cardColor, null));

            int color = NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white);
            title.setTextColor(color);
            label.setTextColor(color);
            subtitle.setTextColor(color);
            indicator.setTextColor(color);
            buHelp.setColorFilter(color);
            buShare.setColorFilter(color);
            imageAlertIcon.setColorFilter(color);
        }

        String dayTime = SkyLabels.formatObservingNight(context, global);
        subtitle.setText(dayTime);

        boolean useWeather = PreferenceManager.getDefaultSharedPreferences(appContext).
                getBoolean("conditions_useweather", true);
        boolean validWeather = NightshiftUtils.hasForecastData(weatherCollection);

        // The schedule check runs only with valid forecast data and a schedule moment; otherwise
        // partiallyOutside stays false.
        boolean partiallyOutside = false;
        if (validWeather) {
            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                partiallyOutside = NightshiftUtils.isPartiallyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }

            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                NightshiftUtils.isEntirelyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }
        }

        // Weather

        if (!useWeather || !validWeather || partiallyOutside) {

            // The alert line appears when weather is turned off, when there is no forecast data,
            // or when the shift schedule reaches outside the forecast window. All three cases
            // share one text.
            indicator.setText(context.getString(R.string.card_forecast_conditions_alert_weather));
            imageAlertIcon.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
        }

        // Share button

        if (focusQuality != null) {
            // Uses the same share texts and template arguments as the conditions card. The
            // promotion line is read from the application context's resources, and the rating
            // template is formatted with the card's context. Only a null rating removes the
            // button.
            Quality finalQuality = focusQuality;
            buShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleMode) {
                        int objectCondition;

                        switch (finalQuality) {
                            case EXCELLENT: {
                                objectCondition = R.string.share_object_excellent_conditions_rating;
                                break;
                            }
                            case GOOD: {
                                objectCondition = R.string.share_object_good_conditions_rating;
                                break;
                            }
                            case FAIR: {
                                objectCondition = R.string.share_object_fair_conditions_rating;
                                break;
                            }
                            case POOR: {
                                objectCondition = R.string.share_object_poor_conditions_rating;
                                break;
                            }
                            case VERYPOOR: {
                                objectCondition = R.string.share_object_verypoor_conditions_rating;
                                break;
                            }
                            default: {
                                objectCondition = R.string.share_object_none_conditions_rating;
                                break;
                            }
                        }

                        String shareMessage = appContext.getResources().getString(R.string.share_promotion_conditions_object,
                                objectName,
                                "https://play.google.com/store/apps/details?id=com.telvetec.nightshift&referrer=utm_source%3Dnightshift%26utm_medium%3Dshare%26utm_campaign%3Dconditions_object",
                                appContext.getResources().getString(R.string.share_hashtags));
                        shareText = context.getString(objectCondition,
                                objectName, global.getSelectedObservatory().getName(), dayTime, shareMessage);
                    } else {
                        int areaCondition;

                        switch (finalQuality) {
                            case EXCELLENT: {
                                areaCondition = R.string.share_excellent_conditions_rating;
                                break;
                            }
                            case GOOD: {
                                areaCondition = R.string.share_good_conditions_rating;
                                break;
                            }
                            case FAIR: {
                                areaCondition = R.string.share_fair_conditions_rating;
                                break;
                            }
                            case POOR: {
                                areaCondition = R.string.share_poor_conditions_rating;
                                break;
                            }
                            case VERYPOOR: {
                                areaCondition = R.string.share_verypoor_conditions_rating;
                                break;
                            }
                            default: {
                                areaCondition = R.string.share_none_conditions_rating;
                                break;
                            }
                        }

                        String shareMessage = appContext.getResources().getString(R.string.share_promotion_conditions,
                                "https://play.google.com/store/apps/details?id=com.telvetec.nightshift&referrer=utm_source%3Dnightshift%26utm_medium%3Dshare%26utm_campaign%3Dconditions",
                                appContext.getResources().getString(R.string.share_hashtags));
                        shareText = context.getString(areaCondition,
                                global.getSelectedObservatory().getName(), dayTime, shareMessage);
                    }

                    NightshiftUtils.shareText(context, shareText);
                }
            });
        } else {
            buShare.setVisibility(View.GONE);
        }

        // Help button

        bindHelpButton(context, (ImageButton) summaryCard.findViewById(R.id.card_forecast_conditions_help),
                context.getString(R.string.help_forecast_conditions));
    }

    // Individual templates: Forecast opportunities card

    public static void bindForecastOpportunitiesCard(Context context, View summaryCard, CelestialBody singleBody,
                                                     PeriodFormatter periodFormatter, GlobalParcel global, Locale locale) {

        // Lists the opportunity ranges as stacked rows below the card title, or hides the whole
        // card when there are none. In single mode the ranges come from state.selectedBody, which
        // must be set; in area mode global.getColorRanges() must not be null. Rows are sorted into
        // past, current and future and labeled as in the opportunities tab of bindConditionsCard,
        // with a calendar button on future rows.
        ObservationState state = ObservationState.getInstance();

        boolean singleMode = singleBody != null;

        ConstraintLayout layOpportunities = summaryCard.findViewById(R.id.card_forecast_opportunities_layout);
        int lastId = summaryCard.findViewById(R.id.card_forecast_opportunities_title).getId();

        String objectName = singleMode ? NightshiftUtils.describeBody(context, singleBody.getPhaseSample(), singleBody.getIndex()) : "";

        Iterator conditionsIterator;
        boolean noOpportunities;
        int colorId;

        // Reachable ranges come first and are green. When there are none, arrival ranges are used
        // in orange. When there are neither, noOpportunities hides the card, and the iterator
        // stays null because the loop below is never reached.
        if (singleMode) {
            if (state.selectedBody.getObservingWindow().getFirstReachableCount() == 0) {
                if (state.selectedBody.getObservingWindow().getFirstArrivalCount() != 0) {
                    conditionsIterator = state.selectedBody.getObservingWindow().getFirstArrivals().asRanges().iterator();
                    noOpportunities = false;
                    colorId = R.color.traffic_orange;
                } else {
                    noOpportunities = true;
                    colorId = R.color.traffic_green;
                    conditionsIterator = null;
                }
            } else {
                conditionsIterator = state.selectedBody.getObservingWindow().getFirstReachable().asRanges().iterator();
                noOpportunities = false;
                colorId = R.color.traffic_green;
            }
        } else if (global.getColorRanges().getFirstReachableCount() == 0) {
            if (global.getColorRanges().getFirstArrivalCount() != 0) {
                conditionsIterator = global.getColorRanges().getFirstArrivals().asRanges().iterator();
                noOpportunities = false;
                colorId = R.color.traffic_orange;
            } else {
                noOpportunities = true;
                colorId = R.color.traffic_green;
                conditionsIterator = null;
            }
        } else {
            conditionsIterator = global.getColorRanges().getFirstReachable().asRanges().iterator();
            noOpportunities = false;
            colorId = R.color.traffic_green;
        }

        if (noOpportunities) {
            ((MaterialCardView) summaryCard.findViewById(R.id.card_forecast_opportunities)).setVisibility(View.GONE);
        } else {
            while (conditionsIterator.hasNext()) {

                Range focusRegion = (Range) conditionsIterator.next();

                if (focusRegion.hasLowerBound() && focusRegion.hasUpperBound()) {

                    boolean isPast = false;
                    boolean isCurrent = false;

                    // Ranges are compared with global.getNow(). At 22:00, a range from 21:00 to
                    // 23:00 is current: it shows "to 23:00" and has one hour left.
                    if (((DateTime) focusRegion.upperEndpoint()).isBefore(global.getNow())) {
                        isPast = true;
                    } else if (((DateTime) focusRegion.lowerEndpoint()).isBefore(global.getNow())) {
                        isCurrent = true;
                    }

                    ConstraintLayout opportunityItem = (ConstraintLayout) LayoutInflater.from(context)
                            .inflate(R.layout.template_iconlist_item_constraints, layOpportunities, false);
                    ImageView infoIcon = (ImageView) opportunityItem.findViewById(R.id.iconlist_item_image);
                    TextView infoMessage = (TextView) opportunityItem.findViewById(R.id.iconlist_item_title);
                    TextView infoSubtitle = (TextView) opportunityItem.findViewById(R.id.iconlist_item_subtitle);

                    if (isPast) {
                        infoIcon.setImageResource(R.drawable.ic_opportunity_past);
                    } else if (isCurrent) {
                        infoIcon.setImageResource(R.drawable.ic_opportunity_current);
                    } else {
                        infoIcon.setImageResource(R.drawable.ic_opportunity);
                    }

                    infoMessage.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, null));

                    String highlightLabel;

                    if (isCurrent) {
                        highlightLabel = Html.fromHtml(context.getString(R.string.observing_to_time,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.upperEndpoint()))).toString();
                    } else {
                        highlightLabel = Html.fromHtml(context.getString(R.string.observing_from_to_time,
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.lowerEndpoint()),
                                DateTimeFormat.shortTime().withLocale(locale).print((ReadableInstant) focusRegion.upperEndpoint()))).toString();
                    }

                    infoMessage.setText(highlightLabel);

                    if (isPast) {
                        infoSubtitle.setText(context.getString(R.string.observing_message_past));
                    } else if (isCurrent) {
                        infoSubtitle.setText(context.getString(R.string.conditions_opportunity_remaining,
                                periodFormatter.print(new Period(global.getNow(), (ReadableInstant) focusRegion.upperEndpoint()))));
                    } else {
                        infoSubtitle.setText(context.getString(R.string.conditions_opportunity_length,
                                periodFormatter.print(new Period((ReadableInstant) focusRegion.lowerEndpoint(), (ReadableInstant) focusRegion.upperEndpoint()))));

                        ImageView calendarButton = (ImageView) opportunityItem.findViewById(R.id.iconlist_item_action_1);
                        calendarButton.setImageResource(R.drawable.ic_calendar_add);
                        calendarButton.setVisibility(View.VISIBLE);

                        calendarButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String title;
                                if (singleMode) {
                                    title = String.format(Locale.US, context.getString(R.string.observing_calendar_object_title), objectName);
                                } else {
                                    title = context.getString(R.string.observing_calendar_opportunity_title);
                                }

                                NightshiftUtils.addCalendarEvent(context, title,
                                        (DateTime) focusRegion.lowerEndpoint(), (DateTime) focusRegion.upperEndpoint(), global.getSelectedObservatory().getName());
                            }
                        });
                    }

                    // Each row is constrained below the previous one, starting from the title, so
                    // rows appear in iteration order.
                    lastId = addCardBelow(opportunityItem, layOpportunities, lastId);
                }
            }
        }

        bindHelpButton(context, (ImageButton) summaryCard.findViewById(R.id.card_forecast_opportunities_help),
                context.getString(R.string.help_forecast_opportunities));
    }

    // Individual templates: Forecast weather card

    public static void bindForecastWeatherCard(Context context, View summaryCard, CelestialBody singleBody,
                                               GlobalParcel global, WeatherCollection weatherCollection) {

        // Binds the forecast weather card: four colored tiles, a message slot, a collapsible tools
        // section holding the meteoblue link, and a last-update line. When weather is off, no
        // forecast exists, or the shift schedule lies entirely outside the forecast window, the
        // tile group is hidden. The message slot then explains which case applies, checked in that
        // order.
        MaterialCardView cardWeather = summaryCard.findViewById(R.id.card_forecast_weather);
        ConstraintLayout layWeather = summaryCard.findViewById(R.id.card_forecast_weather_layout);

        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        ArrayList<WeatherItem> conditions = new ArrayList<WeatherItem>();

        LinearLayout weatherLayout = summaryCard.findViewById(R.id.observation_conditions_weather);
        LinearLayout weatherMessageLayout = summaryCard.findViewById(R.id.observation_conditions_weather_messages);
        LinearLayout weatherTabLayout = summaryCard.findViewById(R.id.observation_conditions_tab_weather);

        ConstraintLayout layMessageContainer = summaryCard.findViewById(R.id.card_message_container);
        TextView txtMessageText = summaryCard.findViewById(R.id.card_message_text);

        boolean useWeather = PreferenceManager.getDefaultSharedPreferences(appContext).
                getBoolean("conditions_useweather", true);
        boolean validWeather = NightshiftUtils.hasForecastData(weatherCollection);

        boolean partiallyOutside = false;
        boolean entirelyOutside = false;

        // Both checks need valid forecast data and a schedule moment. A partial overlap keeps the
        // tiles and may add a message, while a complete miss hides the tiles.
        if (validWeather) {
            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                partiallyOutside = NightshiftUtils.isPartiallyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }

            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                entirelyOutside = NightshiftUtils.isEntirelyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }
        }

        // Weather

        if (!useWeather || !validWeather || entirelyOutside) {

            Group layForecastWeatherGroup = summaryCard.findViewById(R.id.card_forecast_weather_group);
            layForecastWeatherGroup.setVisibility(View.GONE);

            // The first true condition picks the text. With weather off and no data, only the
            // disabled message shows.
            if (!useWeather) {
                txtMessageText.setText(context.getString(R.string.message_weather_forecast_disabled));
            } else if (!validWeather) {
                txtMessageText.setText(context.getString(R.string.message_weather_forecast_unavailable,
                        context.getString(R.string.app_name)));
            } else if (entirelyOutside) {
                txtMessageText.setText(context.getString(R.string.message_weather_forecast_outside));
            }
            layMessageContainer.setVisibility(View.VISIBLE);
        } else {

            // Weather data

            Quality cloudQuality = Quality.VERYPOOR;
            // Ratings use the same thresholds as bindConditionsCard. getMaxSunHour() 45 gives
            // FAIR, getSunAltitudeMax() 85 FAIR, getMoonAltitudeNow() 0.4 EXCELLENT and
            // getMinSunAltitude() -12 VERYPOOR. A null source keeps VERYPOOR.
            if (global.getMaxSunHour() != null) {
                if (global.getMaxSunHour() >= 60) {
                    cloudQuality = Quality.VERYPOOR;
                } else if (global.getMaxSunHour() >= 30) {
                    cloudQuality = Quality.FAIR;
                } else {
                    cloudQuality = Quality.EXCELLENT;
                }
            }

            Quality humidityQuality = Quality.VERYPOOR;
            if (global.getSunAltitudeMax() != null) {
                if (global.getSunAltitudeMax() >= 90) {
                    humidityQuality = Quality.VERYPOOR;
                } else if (global.getSunAltitudeMax() >= 80) {
                    humidityQuality = Quality.FAIR;
                } else {
                    humidityQuality = Quality.EXCELLENT;
                }
            }

            Quality precipQuality = Quality.VERYPOOR;
            if (global.getMoonAltitudeNow() != null) {
                if (global.getMoonAltitudeNow() >= 2) {
                    precipQuality = Quality.VERYPOOR;
                } else if (global.getMoonAltitudeNow() >= 1) {
                    precipQuality = Quality.FAIR;
                } else {
                    precipQuality = Quality.EXCELLENT;
                }
            }

            Quality tempQuality = Quality.VERYPOOR;
            if (global.getMinSunAltitude() != null) {
                if (global.getMinSunAltitude() < -10) {
                    tempQuality = Quality.VERYPOOR;
                } else if (global.getMinSunAltitude() < 0) {
                    tempQuality = Quality.FAIR;
                } else {
                    tempQuality = Quality.EXCELLENT;
                }
            }

            SkyLabels.ValueWithUnit temperatureValue = SkyLabels.formatQuantity(
                    global.getMinSunAltitude(), global.getMaxSunAltitude(),
                    SkyConstants.ScaleType.TEMPERATURE, prefs);

            SkyLabels.ValueWithUnit precipValue = SkyLabels.formatQuantity(
                    global.getMoonAltitudeNow(), null,
                    SkyConstants.ScaleType.DISTANCE_TINY, prefs);

            // UI

            bindConditionTile(context, new WeatherItem(SkyConstants.WeatherMetric.CLOUD_COVER,
                            context.getString(R.string.card_conditions_weather_clouds),
                            R.drawable.ic_weather_clouds,
                            (global.getMinSunHour() != null && global.getMaxSunHour() != null) ?
                                    String.format(Locale.US, "%1$d-%2$d%%", global.getMinSunHour(), global.getMaxSunHour()) : "-",
                            cloudQuality), summaryCard.findViewById(R.id.card_forecast_weather_1),
                    (TextView) summaryCard.findViewById(R.id.card_forecast_weather_1_value));

            // Tiles are filled by position: 1 is cloud cover, 2 precipitation, 3 humidity and 4
            // temperature. A value whose source is missing shows "-".
            bindConditionTile(context, new WeatherItem(SkyConstants.WeatherMetric.PRECIPITATION,
                            context.getString(R.string.card_conditions_weather_precepitation),
                            R.drawable.ic_weather_rain, precipValue.value != null ?
                            String.format(Locale.US, "%1$s %2$s", precipValue.value, precipValue.unit) : "-",
                            precipQuality), summaryCard.findViewById(R.id.card_forecast_weather_2),
                    (TextView) summaryCard.findViewById(R.id.card_forecast_weather_2_value));

            bindConditionTile(context, new WeatherItem(SkyConstants.WeatherMetric.HUMIDITY,
                            context.getString(R.string.card_conditions_weather_humidity),
                            R.drawable.ic_weather_humidity,
                            global.getSunAltitudeMax() != null ? String.format(Locale.US, "%.0f%%", global.getSunAltitudeMax()) : "-",
                            humidityQuality), summaryCard.findViewById(R.id.card_forecast_weather_3),
                    (TextView) summaryCard.findViewById(R.id.card_forecast_weather_3_value));

            bindConditionTile(context, new WeatherItem(SkyConstants.WeatherMetric.TEMPERATURE,
                            context.getString(R.string.card_conditions_weather_temperature),
                            R.drawable.ic_weather_temperature, temperatureValue.value != null ?
                            String.format(Locale.US, "%1$s %2$s", temperatureValue.value, temperatureValue.unit) : "-",
                            tempQuality), summaryCard.findViewById(R.id.card_forecast_weather_4),
                    (TextView) summaryCard.findViewById(R.id.card_forecast_weather_4_value));

            // One message slot serves two notices, and the weather notice takes priority. While
            // "weather_warning" is still false, a partial overlap with the forecast window is not
            // shown. Dismissing stores true, shared with bindConditionsCard, and hides the slot;
            // from the next bind on, the partial-overlap text can appear.
            if (!prefs.getBoolean("weather_warning", false)) {

                txtMessageText.setText(R.string.weather_warning);
                layMessageContainer.setVisibility(View.VISIBLE);

                MaterialButton buActionButton = summaryCard.findViewById(R.id.card_message_action_2);
                buActionButton.setVisibility(View.VISIBLE);

                buActionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("weather_warning", true);
                                editor.apply();

                                layMessageContainer.setVisibility(View.GONE);
                            }
                        });
            } else if (partiallyOutside) {

                txtMessageText.setText(context.getString(R.string.message_weather_forecast_partially_outside));
                layMessageContainer.setVisibility(View.VISIBLE);
            }

            // In light mode tile labels, values and icons switch to colorOnPrimary, so they stay
            // readable on the colored tile backgrounds set by bindConditionTile.
            if (!NightshiftUtils.isDarkMode(appContext)) {
                int colorId = NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white);

                TextView txtTitle = summaryCard.findViewById(R.id.card_forecast_weather_1_label);
                TextView txtTitle2 = summaryCard.findViewById(R.id.card_forecast_weather_2_label);
                TextView txtTitle3 = summaryCard.findViewById(R.id.card_forecast_weather_3_label);
                TextView txtTitle4 = summaryCard.findViewById(R.id.card_forecast_weather_4_label);

                ImageView imgIcon = summaryCard.findViewById(R.id.card_forecast_weather_1_icon);
                ImageView imgIcon2 = summaryCard.findViewById(R.id.card_forecast_weather_2_icon);
                ImageView imgIcon3 = summaryCard.findViewById(R.id.card_forecast_weather_3_icon);
                ImageView imgIcon4 = summaryCard.findViewById(R.id.card_forecast_weather_4_icon);

                TextView txtValue = summaryCard.findViewById(R.id.card_forecast_weather_1_value);
                TextView txtValue2 = summaryCard.findViewById(R.id.card_forecast_weather_2_value);
                TextView txtValue3 = summaryCard.findViewById(R.id.card_forecast_weather_3_value);
                TextView txtValue4 = summaryCard.findViewById(R.id.card_forecast_weather_4_value);

                txtTitle.setTextColor(colorId);
                txtTitle2.setTextColor(colorId);
                txtTitle3.setTextColor(colorId);
                txtTitle4.setTextColor(colorId);

                txtValue.setTextColor(colorId);
                txtValue2.setTextColor(colorId);
                txtValue3.setTextColor(colorId);
                txtValue4.setTextColor(colorId);

                imgIcon.setColorFilter(colorId);
                imgIcon2.setColorFilter(colorId);
                imgIcon3.setColorFilter(colorId);
                imgIcon4.setColorFilter(colorId);
            }
        }

        // Tools drawer

        ConstraintLayout weatherTools = (ConstraintLayout) summaryCard.findViewById(R.id.card_forecast_weather_tools);
        ImageView imgWeatherToolsAction = (ImageView) summaryCard.findViewById(R.id.card_forecast_weather_tools_expand);

        // The link row is created here, placed below the tools header, and handed to
        // bindExpandableCard as the body. It starts hidden and the header's expand icon reveals
        // it.
        ConstraintLayout buLink1 = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.template_iconlist_item_constraints, layWeather, false);
        ImageView icon1 = (ImageView) buLink1.findViewById(R.id.iconlist_item_image);
        TextView buLink1Title = (TextView) buLink1.findViewById(R.id.iconlist_item_title);
        TextView buLink1Caption = (TextView) buLink1.findViewById(R.id.iconlist_item_subtitle);

        icon1.setImageResource(R.drawable.ic_link);
        // Without a link title the row uses the alternative title resource; both cases share the
        // same subtitle.
        if (global.getSelectedObservatory().getLinkTitle() != null) {
            buLink1Title.setText(String.format(Locale.US, context.getString(R.string.weather_link_title),
                    global.getSelectedObservatory().getLinkTitle()));
        } else {
            buLink1Title.setText(R.string.weather_link_title_alt);
        }
        buLink1Caption.setText(R.string.weather_link_subtitle);

        // Resolves the theme's selectableItemBackground so the row gets the platform press
        // feedback. Passing true makes resolveAttribute follow references to the final resource
        // id.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        buLink1.setBackgroundResource(outValue.resourceId);

        buLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same meteoblue address and analytics tags as bindConditionsCard:
                // coordinates with three decimals, followed by N and E.
                NightshiftUtils.openUrlWithAnalytics(context, String.format(Locale.US,
                        "https://www.meteoblue.com/en/weather/forecast/multimodel/%1$.3fN%2$.3fE",
                        global.getSelectedObservatory().getLocation().getLatitude(),
                        global.getSelectedObservatory().getLocation().getLongitude()).replace(",", "."),
                        "weather_multimodel", "MeteoBlue");
            }
        });

        addCardBelow(buLink1, layWeather, weatherTools.getId());
        bindExpandableCard(weatherTools, buLink1, imgWeatherToolsAction, true);

        // Last update

        DateTime timestamp;

        // This follows the same timestamp rule as bindConditionsCard. For id 0, a missing
        // preference yields 0, which is treated as null.
        if (global.getObservatoryId() == 0) {
            long millis = PreferenceManager.getDefaultSharedPreferences(appContext).
                    getLong("dateWeatherLastDownloaded", 0);
            timestamp = millis != 0 ? new DateTime(millis) : null;
        } else {
            timestamp = global.getSelectedObservatory().getLastDownloaded();
        }

        if (timestamp != null) {

            TextView weatherTitleText = (TextView) summaryCard.findViewById(R.id.card_forecast_weather_date);

            // Same display rule as in bindConditionsCard: 1 minute or less, or a future timestamp,
            // shows the moment text; 90 minutes shows 90.
            int updateTimePassed = Minutes.minutesBetween(timestamp, global.getNow()).getMinutes();

            if (updateTimePassed <= 1) {
                weatherTitleText.setText(context.getString(R.string.weather_last_updated_moment));
            } else {
                weatherTitleText.setText(context.getString(R.string.weather_last_updated, updateTimePassed));
            }
        }

        // Help button

        bindHelpButton(context, (ImageButton) summaryCard.findViewById(R.id.card_forecast_weather_help),
                context.getString(R.string.help_forecast_weather));
    }

    /**
     * Colors one forecast weather tile and sets its value text. In light mode the background
     * follows the item's rating, from EXCELLENT green to VERYPOOR red, with white for anything
     * else. In dark mode every tile uses the daylight color whatever the rating. The label gets
     * getDescription(), which is the formatted value.
     */
    static void bindConditionTile(Context context, WeatherItem weatherItem, View tile, TextView label) {

        int color;

        if (!NightshiftUtils.isDarkMode(context)) {
            switch (weatherItem.getQuality()) {
                case EXCELLENT: {
                    color = R.color.traffic_green;
                    break;
                }
                case GOOD: {
                    color = R.color.traffic_orangegreen;
                    break;
                }
                case FAIR: {
                    color = R.color.traffic_orange;
                    break;
                }
                case POOR: {
                    color = R.color.traffic_redorange;
                    break;
                }
                case VERYPOOR: {
                    color = R.color.traffic_red;
                    break;
                }
                default: {
                    color = R.color.white;
                    break;
                }
            }
        } else {
            color = R.color.daylight;
        }

        tile.setBackgroundColor(ContextCompat.getColor(context, color));
        label.setText(weatherItem.getDescription());
    }

    // Individual templates: Summary forecast card

    public static void bindSummaryForecast(Context context, DashboardViewModel model, View includedCardLayout, CelestialBody singleBody, GlobalParcel global,
                                           WeatherCollection weatherCollection, Locale locale, SharedPreferences prefs, DashboardListener listener) {

        // Binds the dashboard summary forecast card: rating label and color, a caption about the
        // best observing window, a weather alert, a notifications bell and a one-time prompt to
        // enable notifications. Focus values come from singleBody's observing window in single
        // mode, or from global's color ranges. Missing ranges give a zero duration and a null
        // start and end.
        Context appContext = context.getApplicationContext();

        boolean singleMode = singleBody != null;
        boolean darkMode = NightshiftUtils.isDarkMode(appContext);

        long focusDuration;
        Quality focusQuality;
        DateTime focusStart;
        DateTime focusEnd;

        if (singleMode) {
            focusQuality = singleBody.getObservingWindow().getFirstRating();
            focusDuration = singleBody.getObservingWindow().getFirstArrivalTotal();
            focusStart = singleBody.getObservingWindow().getFirstEarliestStart();
            focusEnd = singleBody.getObservingWindow().getFirstLatestEnd();

            NightshiftUtils.describeBody(appContext, singleBody.getPhaseSample(), singleBody.getIndex());
        } else {
            if (global.getColorRanges() != null && global.getColorRanges().getFirstRating() != null) {
                focusQuality = global.getColorRanges().getFirstRating();
            } else {
                focusQuality = Quality.NONE;
            }

            if (global.getColorRanges() != null) {
                focusDuration = global.getColorRanges().getFirstArrivalTotal();
                focusStart = global.getColorRanges().getFirstEarliestStart();
                focusEnd = global.getColorRanges().getFirstLatestEnd();
            } else {
                focusDuration = 0;
                focusStart = null;
                focusEnd = null;
            }
        }

        // Card title and fonts

        MaterialCardView cardSummary = (MaterialCardView) includedCardLayout.findViewById(R.id.card_summary_forecast);
        TextView txtTitle = (TextView) includedCardLayout.findViewById(R.id.card_summary_forecast_title);
        TextView txtValue = (TextView) includedCardLayout.findViewById(R.id.card_summary_forecast_label);
        TextView txtCaption = (TextView) includedCardLayout.findViewById(R.id.card_summary_forecast_sublabel);
        ImageView imgAlertIcon = (ImageView) includedCardLayout.findViewById(R.id.card_summary_forecast_alert_icon);
        TextView txtAlertText = (TextView) includedCardLayout.findViewById(R.id.card_summary_forecast_alert_text);

        String conditionLabel;
        int cardColor;

        if (focusQuality != null) {
            switch (focusQuality) {
                case EXCELLENT: {
                    conditionLabel = context.getString(R.string.rating_excellent);
                    cardColor = R.color.traffic_green;
                    break;
                }
                case GOOD: {
                    conditionLabel = context.getString(R.string.rating_good);
                    cardColor = R.color.traffic_orangegreen;
                    break;
                }
                case FAIR: {
                    conditionLabel = context.getString(R.string.rating_fair);
                    cardColor = R.color.traffic_orange;
                    break;
                }
                case POOR: {
                    conditionLabel = context.getString(R.string.rating_poor);
                    cardColor = R.color.traffic_redorange;
                    break;
                }
                case VERYPOOR: {
                    conditionLabel = context.getString(R.string.rating_verypoor);
                    cardColor = R.color.traffic_red;
                    break;
                }
                default: {
                    conditionLabel = context.getString(R.string.rating_none_stargazing);
                    cardColor = R.color.traffic_red;
                }
            }
        } else {
            conditionLabel = context.getString(R.string.rating_none);
            cardColor = R.color.traffic_red;
        }

        txtValue.setText(conditionLabel);
        // Tapping the card calls navigateForecast, which asks the listener for destination 5.
        cardSummary.setOnClickListener(v -> navigateForecast(listener, v));

        // Notifications button

        ImageButton buNotifications = (ImageButton) includedCardLayout.findViewById(R.id.card_summary_forecast_action);

        // Observatory id 0 depends on location permission. From Android Q on, background location
        // is a separate permission; before Q, fine location stands in for it. If background access
        // is denied while the "notifications_conditions_current_location" preference is on, the
        // preference and the observatory's flag are switched off. Without fine location the bell
        // is removed.
        if (global.getObservatoryId() == 0) {
            int fineLocationPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
            int backgroundLocationPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) :
                    fineLocationPermission;

            if (backgroundLocationPermission == PackageManager.PERMISSION_DENIED &&
                    prefs.getBoolean("notifications_conditions_current_location", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notifications_conditions_current_location", false);
                editor.apply();

                global.getSelectedObservatory().setNotificationsEnabled(false);
            }

            if (fineLocationPermission == PackageManager.PERMISSION_DENIED) {
                buNotifications.setVisibility(View.GONE);
            }
        }

        // The prompt shows only while the observatory's notifications are off and the
        // "notifications_conditions_message" flag is unset. The later button sets that flag, and
        // so does onNotificationsResult.
        boolean hasNoMessage = prefs.getBoolean("notifications_conditions_message", false);
        if (!global.getSelectedObservatory().isNotificationsEnabled() && !hasNoMessage) {
            ConstraintLayout layPrompt = includedCardLayout.findViewById(R.id.card_summary_forecast_link_notifications);

            NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white);
            ImageView msgItemIcon = layPrompt.findViewById(R.id.card_message_image);
            msgItemIcon.setImageResource(R.drawable.ic_notifications_disabled);

            TextView msgItemText = layPrompt.findViewById(R.id.card_message_text);
            msgItemText.setText(R.string.card_summary_forecast_notifications);

            MaterialButton msgActionButton1 = layPrompt.findViewById(R.id.card_message_action_1);
            msgActionButton1.setVisibility(View.VISIBLE);
            msgActionButton1.setText(R.string.action_later);

            // Later hides the prompt, shows the bell in its place, then tells the listener the
            // prompt is gone.
            msgActionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NightshiftUtils.savePreferenceBoolean(prefs, "notifications_conditions_message", true);

                    layPrompt.setVisibility(View.GONE);
                    buNotifications.setVisibility(View.VISIBLE);

                    listener.onPromptDismissed();
                }
            });

            MaterialButton msgActionButton2 = layPrompt.findViewById(R.id.card_message_action_2);
            msgActionButton2.setVisibility(View.VISIBLE);
            msgActionButton2.setText(R.string.action_positive);

            // The positive button's ConditionsClickListener receives the same arguments that
            // onNotificationsClick takes.
            ConditionsClickListener onNotifyConditionsClick = new ConditionsClickListener(context, model, prefs, global,
                    layPrompt, buNotifications, appContext, listener);
            msgActionButton2.setOnClickListener(onNotifyConditionsClick);

            // In dark mode the prompt's icon, text and buttons use colorPrimary.
            if (darkMode) {
                int colorId = NightshiftUtils.resolveColorAttr(context, R.attr.colorPrimary, R.color.black);
                msgItemIcon.setColorFilter(colorId);
                msgItemText.setTextColor(colorId);
                msgActionButton1.setTextColor(colorId);
                msgActionButton2.setTextColor(colorId);
            }

            layPrompt.setVisibility(View.VISIBLE);
        } else {
            buNotifications.setVisibility(View.VISIBLE);
        }
        // The bell icon shows the observatory's current flag, which the id 0 permission check
        // above may have just switched off. Each tap goes to toggleNotificationsForecast.
        buNotifications.setImageDrawable(ContextCompat.getDrawable(appContext,
                global.getSelectedObservatory().isNotificationsEnabled() ?
                        R.drawable.ic_notifications_enabled : R.drawable.ic_notifications_disabled));
        buNotifications.setOnClickListener(v ->
                toggleNotificationsForecast(context, model, prefs, global, buNotifications, appContext, listener, v));

        // Accent color

        if (!darkMode) {
            cardSummary.setCardBackgroundColor(ResourcesCompat.getColor(context.getResources(), cardColor, null));

            int colorId = NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white);
            txtTitle.setTextColor(colorId);
            txtValue.setTextColor(colorId);
            txtCaption.setTextColor(colorId);
            txtAlertText.setTextColor(colorId);
            buNotifications.setColorFilter(colorId);
            imgAlertIcon.setColorFilter(colorId);
        }

        boolean useWeather = PreferenceManager.getDefaultSharedPreferences(appContext).
                getBoolean("conditions_useweather", true);
        boolean validWeather = NightshiftUtils.hasForecastData(weatherCollection);

        boolean partiallyOutside = false;

        // Only the partial-overlap result is used here. Weather off, no forecast data, or a window
        // only partly covered by the forecast all show the same alert.
        if (validWeather) {
            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                partiallyOutside = NightshiftUtils.isPartiallyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }

            if (global.getShiftSchedule() != null && global.getShiftSchedule().getMoment() != null) {
                NightshiftUtils.isEntirelyOutside(weatherCollection.getWindow(), global.getShiftSchedule().getMoment());
            }
        }

        // Weather

        if (!useWeather || !validWeather || partiallyOutside) {

            txtAlertText.setText(context.getString(R.string.card_forecast_conditions_alert_weather));
            imgAlertIcon.setVisibility(View.VISIBLE);
            txtAlertText.setVisibility(View.VISIBLE);
        }

        String dayTime;
        // The caption describes the best window unless the rating is NONE; then it falls back to
        // the observing-night label. A null start or end prints as empty text, and the window
        // counts as current only when now lies strictly between them.
        if (focusQuality != Quality.NONE) {
            String windowStart = "";
            String windowEnd = "";
            if (focusStart != null) {
                windowStart = DateTimeFormat.shortTime().withLocale(locale).print(focusStart);
            }
            if (focusEnd != null) {
                windowEnd = DateTimeFormat.shortTime().withLocale(locale).print(focusEnd);
            }
            boolean isVisible = focusStart != null && focusEnd != null && global.getNow().isAfter(focusStart) && global.getNow().isBefore(focusEnd);

            // getStandardHours drops partial hours: 90 minutes gives 1 and 45 minutes gives 0, and
            // 0 selects the short texts that print only a time. For POOR and VERYPOOR ratings the
            // alternate texts add one hour, so 90 minutes prints 2.
            long durationHours = new Duration(focusDuration).getStandardHours();

            // A current window names its end time; a future one names its start time. For example,
            // a GOOD rating with 3 h 20 min in total that has not started prints the long future
            // text with 3 and the start time.
            if (isVisible) {
                if (durationHours < 1) {
                    dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_current_short), windowEnd);
                } else {
                    if (focusQuality == Quality.VERYPOOR || focusQuality == Quality.POOR) {
                        dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_current_short_alt), durationHours + 1, windowEnd);
                    } else {
                        dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_current_long), durationHours, windowEnd);
                    }
                }
            } else {
                if (durationHours < 1) {
                    dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_future_short), windowStart);
                } else {
                    if (focusQuality == Quality.VERYPOOR || focusQuality == Quality.POOR) {
                        dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_future_short_alt), durationHours + 1, windowStart);
                    } else {
                        dayTime = String.format(Locale.US, context.getString(R.string.summary_forecast_opportunity_future_long), durationHours, windowStart);
                    }
                }
            }
        } else {
            dayTime = SkyLabels.formatObservingNight(context, global);
        }

        txtCaption.setText(dayTime);
    }

    // Individual templates: Summary highlights card

    public static void bindSummaryHighlights(Context context, DashboardViewModel model, View includedCardLayout, GlobalParcel global,
                                             ArrayList<ObservingHighlight> calendarEvents, SharedPreferences prefs, DashboardListener listener) {

        // Binds the dashboard highlights card from three sources: rated bodies in
        // ObservationState's body list, meteor showers in its site list, and calendar events that
        // NightshiftUtils.isWithinHourWindow accepts for the parcel's date and switch date. The
        // best event becomes the main line, with its advice or subtitle as the caption, and the
        // planets and showers become extra rows. When there are no events, the planets line moves
        // up to the main line, or else the showers line, or else a "none" text. A bell button and
        // a one-time prompt handle highlight notifications.
        ObservationState state = ObservationState.getInstance();

        // Load card

        Context appContext = context.getApplicationContext();
        View summaryCard = (MaterialCardView) includedCardLayout.findViewById(R.id.card_summary_highlights);

        // Empty space

        View viewSpaceTop = includedCardLayout.findViewById(R.id.card_summary_highlights_spacer);

        // Card title and fonts

        ConstraintLayout layHighlights = (ConstraintLayout) includedCardLayout.findViewById(R.id.card_summary_highlights_layout);

        TextView txtTitle = includedCardLayout.findViewById(R.id.card_summary_highlights_title);
        TextView txtValue = includedCardLayout.findViewById(R.id.card_summary_highlights_label);
        TextView txtCaption = includedCardLayout.findViewById(R.id.card_summary_highlights_sublabel);
        ImageButton buNotifications = includedCardLayout.findViewById(R.id.card_summary_highlights_action);
        View viewSpaceBottom = includedCardLayout.findViewById(R.id.card_summary_highlights_spacer);

        // Extra rows are chained below the spacer view.
        int lastId = viewSpaceTop.getId();
        boolean darkMode = NightshiftUtils.isDarkMode(appContext);

        // Planets

        int numberOfBodies = 0;
        ArrayList<String> objectList = new ArrayList<String>();
        // A body counts when its first rating is anything but NONE. Its name is the string
        // resource whose id is the phase sample's index. The count includes every counted body
        // even if no name is added, and the five-or-more title uses that count.
        if (state != null && state.bodyList != null && state.bodyList.size() != 0) {
            for (CelestialBody body : state.bodyList) {
                if (body.getObservingWindow().getFirstRating() != Quality.NONE) {

                    String objectName = context.getResources().getString(body.getPhaseSample().getIndex());
                    if (objectName != null) {
                        objectList.add(objectName);
                    }
                    numberOfBodies++;
                }
            }
        }

        String objectTitle1;
        // The title depends on how many names there are. Five or more give the first three names
        // plus the rest as a number, so 6 bodies give three names and 3. Four use the _4 text with
        // only the first three names. Three, two and one pass that many names, and none uses the
        // _0 text.
        if (objectList.size() > 4) {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_5,
                    objectList.get(0), objectList.get(1), objectList.get(2), numberOfBodies - 3);
        } else if (objectList.size() > 3) {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_4,
                    objectList.get(0), objectList.get(1), objectList.get(2));
        } else if (objectList.size() > 2) {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_3,
                    objectList.get(0), objectList.get(1), objectList.get(2));
        } else if (objectList.size() > 1) {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_2,
                    objectList.get(0), objectList.get(1));
        } else if (objectList.size() > 0) {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_1,
                    objectList.get(0));
        } else {
            objectTitle1 = appContext.getResources().getString(R.string.summary_highlights_planets_0);
        }

        // Meteor showers

        int numberOfShowers = 0;
        ArrayList<String> showerList = new ArrayList<String>();

        // Only the first site's shower name is kept, while every site is counted. Three or more
        // showers pass that name and the count minus one, so 4 showers give the name and 3.
        if (state != null && state.siteList != null && state.siteList.size() != 0) {
            for (Segment area : state.siteList) {
                if (showerList.size() == 0) {
                    showerList.add(SkyLabels.getMeteorShowerName(appContext, area.getName()));
                }
                numberOfShowers++;
            }
        }

        String objectTitle2;
        if (numberOfShowers > 2) {
            objectTitle2 = appContext.getResources().getString(R.string.summary_highlights_meteorshowers_3,
                    showerList.get(0), numberOfShowers - 1);
        } else if (numberOfShowers > 1) {
            objectTitle2 = appContext.getResources().getString(R.string.summary_highlights_meteorshowers_2,
                    showerList.get(0));
        } else if (numberOfShowers > 0) {
            objectTitle2 = appContext.getResources().getString(R.string.summary_highlights_meteorshowers_1,
                    showerList.get(0));
        } else {
            objectTitle2 = appContext.getResources().getString(R.string.summary_highlights_meteorshowers_0);
        }

        // Calendar events

        int numberOfHighlights = 0;
        String objectTitle3 = null;
        String objectDescription = null;

        if (calendarEvents != null) {
            ObservingHighlight bestEvent = null;
            // Every event in the window is counted, and the one with the highest getBestRank() is
            // kept; on equal ranks the earlier event in the list wins. Its advice is used as the
            // caption in preference to its subtitle.
            for (ObservingHighlight event : calendarEvents) {
                if (NightshiftUtils.isWithinHourWindow(event.getTime(), global.getDate(), global.getSwitchDate())) {
                    if (bestEvent == null || event.getBestRank() > bestEvent.getBestRank()) {
                        bestEvent = event;
                    }
                    numberOfHighlights++;
                }
            }

            if (bestEvent != null) {
                objectTitle3 = bestEvent.getTitle();
                objectDescription = bestEvent.getAdvice() != null ? bestEvent.getAdvice() : bestEvent.getSubtitle();
            }
        }

        // Highlights overview

        if (numberOfHighlights == 0) {
            // With no events in the window, the main line is filled from the next source and that
            // source's extra row is dropped. Bodies come first, then showers, which also hide the
            // top spacer. With neither, the "none" text is used and both extra rows stay, showing
            // their zero texts.
            if (numberOfBodies > 0) {
                objectTitle3 = objectTitle1;
                objectTitle1 = null;
            } else if (numberOfShowers > 0) {

                viewSpaceTop.setVisibility(View.GONE);
                objectTitle3 = objectTitle2;
                objectTitle1 = null;
                objectTitle2 = null;
            } else {
                objectTitle3 = appContext.getString(R.string.summary_forecast_highlights_events_none);
            }
        }

        txtValue.setText(objectTitle3);
        if (objectDescription != null) {
            txtCaption.setText(objectDescription);
        } else {
            // Without a description the caption is set to GONE so it takes no space.
            txtCaption.setVisibility(View.GONE);
        }

        // The extra rows are for display only: not clickable, not focusable, and transparent. In
        // light mode their icons use colorOnPrimary at half alpha, and their text uses the same
        // color.
        if (objectTitle1 != null) {
            ConstraintLayout buLink1 = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(R.layout.template_card_link_constraints, layHighlights, false);
            ImageView buLink1Icon = (ImageView) buLink1.findViewById(R.id.card_link_icon);
            TextView buLink1Title = (TextView) buLink1.findViewById(R.id.card_link_title);

            buLink1.setClickable(false);
            buLink1.setFocusable(false);
            buLink1.setBackgroundColor(0);

            buLink1Icon.setImageDrawable(ContextCompat.getDrawable(appContext,
                    R.drawable.ic_body_planet));
            buLink1Title.setText(objectTitle1);

            if (!darkMode) {
                buLink1Icon.setColorFilter(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                buLink1Icon.setAlpha(0.5f);
                buLink1Title.setTextColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
            }

            lastId = addCardBelow(buLink1, layHighlights, lastId);
        }

        if (objectTitle2 != null) {
            ConstraintLayout buLink2 = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(R.layout.template_card_link_constraints, layHighlights, false);
            ImageView buLink2Icon = (ImageView) buLink2.findViewById(R.id.card_link_icon);
            TextView buLink2Title = (TextView) buLink2.findViewById(R.id.card_link_title);

            buLink2.setClickable(false);
            buLink2.setFocusable(false);
            buLink2.setBackgroundColor(0);

            buLink2Icon.setImageDrawable(ContextCompat.getDrawable(appContext,
                    R.drawable.ic_meteorshower));
            buLink2Title.setText(objectTitle2);

            if (!darkMode) {
                buLink2Icon.setColorFilter(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                buLink2Icon.setAlpha(0.5f);
                buLink2Title.setTextColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
            }

            // The showers row sits below the planets row when there is one, otherwise below the
            // spacer.
            addCardBelow(buLink2, layHighlights, lastId);
        }

        if (objectTitle1 == null && objectTitle2 == null) {
            viewSpaceBottom.setVisibility(View.GONE);
        }

        TextView otherHighlightsTitle = includedCardLayout.findViewById(R.id.card_summary_highlights_other_title);
        // Counts the events beyond the main one. Four events in the window give the plural text
        // with 3, exactly two give the singular text, and zero or one hide the line.
        if (numberOfHighlights > 2) {
            otherHighlightsTitle.setText(String.format(Locale.US, appContext.getString(R.string.summary_forecast_highlights_otherevents_plural), numberOfHighlights - 1));
        } else if (numberOfHighlights == 2) {
            otherHighlightsTitle.setText(R.string.summary_forecast_highlights_otherevents_singular);
        } else {
            ConstraintLayout otherHighlights = includedCardLayout.findViewById(R.id.card_summary_highlights_other);
            otherHighlights.setVisibility(View.GONE);
        }

        summaryCard.setOnClickListener(v -> navigateHighlights(listener, v));

        // The bell shows the "notifications_highlights" preference, which counts as off when never
        // set.
        int iconId = prefs.getBoolean("notifications_highlights", false) ?
                R.drawable.ic_notifications_enabled : R.drawable.ic_notifications_disabled;
        buNotifications.setImageDrawable(ContextCompat.getDrawable(appContext, iconId));

        buNotifications.setOnClickListener(new ButtonClickListener(buNotifications, appContext, model, prefs, listener));

        // The prompt shows only while highlight notifications are off and the prompt has never
        // been answered. While it is visible the bottom spacer is hidden; the later button brings
        // it back, stores the answered flag and shows the bell.
        boolean hasNoMessage = prefs.getBoolean("notifications_highlights_message", false);
        if (!prefs.getBoolean("notifications_highlights", false) && !hasNoMessage) {
            ConstraintLayout layPrompt = includedCardLayout.findViewById(R.id.card_summary_highlights_message);
            ImageView msgItemIcon = layPrompt.findViewById(R.id.card_message_image);
            msgItemIcon.setImageResource(R.drawable.ic_notifications_disabled);
            TextView msgItemText = layPrompt.findViewById(R.id.card_message_text);
            msgItemText.setText(R.string.card_summary_highlights_notifications);

            MaterialButton msgActionButton1 = layPrompt.findViewById(R.id.card_message_action_1);
            msgActionButton1.setVisibility(View.VISIBLE);
            msgActionButton1.setText(R.string.action_later);

            msgActionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NightshiftUtils.savePreferenceBoolean(prefs, "notifications_highlights_message", true);

                    layPrompt.setVisibility(View.GONE);
                    buNotifications.setVisibility(View.VISIBLE);
                    viewSpaceBottom.setVisibility(View.VISIBLE);

                    listener.onPromptDismissed();
                }
            });

            MaterialButton msgActionButton2 = layPrompt.findViewById(R.id.card_message_action_2);
            msgActionButton2.setVisibility(View.VISIBLE);
            msgActionButton2.setText(R.string.action_positive);

            LayoutClickListener onNotifyHighlightsClick = new LayoutClickListener(buNotifications, appContext, model, prefs, layPrompt, viewSpaceBottom, listener);
            msgActionButton2.setOnClickListener(onNotifyHighlightsClick);

            layPrompt.setVisibility(View.VISIBLE);
            viewSpaceBottom.setVisibility(View.GONE);
        } else {
            buNotifications.setVisibility(View.VISIBLE);
        }

        // In dark mode the highlights layout uses the surface color and its texts use
        // colorOnSurface.
        if (darkMode) {
            int colorOnSurface = NightshiftUtils.resolveColorAttr(context, R.attr.colorOnSurface, R.color.white);

            layHighlights.setBackgroundColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorSurface, R.color.white));
            txtValue.setTextColor(colorOnSurface);
            txtCaption.setTextColor(colorOnSurface);
            otherHighlightsTitle.setTextColor(colorOnSurface);
        }
    }

    // Individual templates: Highlight events card

    public static void bindHighlightEvents(Context context, View cardView, CelestialBody singleBody, GlobalParcel global,
                                           ArrayList<ObservingHighlight> highlights) {

        // Adds one collapsible row, stacked below the card title, for each highlight that
        // NightshiftUtils.isWithinHourWindow accepts for the parcel's date and switch date. The
        // help button is bound only when at least one row was added; with no rows or a null list,
        // the whole card is hidden. Each row starts collapsed through bindExpandableHighlight, and
        // its calendar chip is always off.
        Context appContext = context.getApplicationContext();
        ConstraintLayout layHighlights = (ConstraintLayout) cardView.findViewById(R.id.card_highlights_events_layout);
        int lastId = cardView.findViewById(R.id.card_highlights_events_title).getId();

        if (highlights != null) {
            int numberOfHighlights = 0;
            for (ObservingHighlight highlight : highlights) {
                if (NightshiftUtils.isWithinHourWindow(highlight.getTime(), global.getDate(), global.getSwitchDate())) {

                    ConstraintLayout layHighlight = (ConstraintLayout) LayoutInflater.from(context)
                            .inflate(R.layout.template_highlight_constraints, layHighlights, false);
                    ImageView imgIcon = (ImageView) layHighlight.findViewById(R.id.highlight_constraints_icon);
                    TextView txtTitle = (TextView) layHighlight.findViewById(R.id.highlight_constraints_title);
                    TextView txtSubtitle = (TextView) layHighlight.findViewById(R.id.highlight_constraints_subtitle);
                    ImageView imgButton = (ImageView) layHighlight.findViewById(R.id.highlight_constraints_button);

                    // getOffset() is used as a drawable id. When it is null the icon is made
                    // INVISIBLE, so the text keeps its position.
                    if (highlight.getOffset() != null) {
                        imgIcon.setImageResource(highlight.getOffset());
                    } else {
                        imgIcon.setVisibility(View.INVISIBLE);
                    }
                    txtTitle.setText(highlight.getTitle());
                    txtSubtitle.setText(highlight.getSubtitle());

                    TextView txtDescription = (TextView) layHighlight.findViewById(R.id.highlight_constraints_description);
                    TextView txtAdviceTitle = (TextView) layHighlight.findViewById(R.id.highlight_constraints_advice_title);
                    TextView txtAdvice = (TextView) layHighlight.findViewById(R.id.highlight_constraints_advice);
                    HorizontalScrollView layActions = (HorizontalScrollView) layHighlight.findViewById(R.id.highlight_constraints_action_container);
                    Chip chipChart = (Chip) layHighlight.findViewById(R.id.chip_chart);
                    Chip chipShare = (Chip) layHighlight.findViewById(R.id.chip_share);
                    Chip chipCalendar = (Chip) layHighlight.findViewById(R.id.chip_calendar);

                    if (highlight.getSummary() != null) {
                        txtDescription.setText(highlight.getSummary());
                    }

                    boolean hasChart;
                    // The chart chip appears only for highlights that have an end time. It opens
                    // the chart at that time, with getRank() passed as the body tag.
                    if (highlight.getEndTime() != null) {
                        chipChart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent chartIntent = new Intent(appContext, ChartActivity.class);
                                chartIntent.putExtra("com.telvetec.nightshift.global", global);
                                chartIntent.putExtra("com.telvetec.nightshift.date", highlight.getEndTime().getMillis());
                                chartIntent.putExtra("com.telvetec.nightshift.bodytag", highlight.getRank());
                                context.startActivity(chartIntent);
                            }
                        });
                        hasChart = true;
                    } else {
                        hasChart = false;
                    }

                    boolean hasShare;
                    // The share chip is offered only when getDetail() has text, and it shares that
                    // text as plain text.
                    if (highlight.getDetail() != null) {
                        chipShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NightshiftUtils.shareText(context, highlight.getDetail());
                            }
                        });
                        hasShare = true;
                    } else {
                        hasShare = false;
                    }

                    if (highlight.getAdvice() != null) {
                        txtAdvice.setText(highlight.getAdvice());
                    }

                    bindExpandableHighlight(layHighlight, layHighlight.findViewById(R.id.highlight_constraints_expansion), imgButton,
                            txtDescription, txtAdviceTitle, txtAdvice, chipChart, chipShare, chipCalendar, layActions,
                            hasChart, hasShare, false, highlight, true);
                    lastId = addCardBelow(layHighlight, layHighlights, lastId);
                    numberOfHighlights++;
                }
            }

            if (numberOfHighlights != 0) {
                bindHelpButton(context, (ImageButton) cardView.findViewById(R.id.card_highlights_events_help),
                        context.getString(R.string.help_highlights_events));
                return;
            }
        }

        ((MaterialCardView) cardView.findViewById(R.id.card_highlights_events)).setVisibility(View.GONE);
    }

    // Individual templates: Upcoming highlights card

    public static void bindUpcomingHighlights(Context context, View cardView, CelestialBody singleBody, GlobalParcel global,
                                              ArrayList<ObservingHighlight> highlights) {

        // Lists highlights from the days after the current night as compact rows. Each row has a
        // relative time and, when the context supports it, a button that moves the app to that
        // date. Rows never expand, because their expansion parts are hidden. As in
        // bindHighlightEvents, the card is hidden when no row qualifies, and the help button is
        // bound only when some row does.
        Context appContext = context.getApplicationContext();
        ConstraintLayout layHighlights = (ConstraintLayout) cardView.findViewById(R.id.card_highlights_upcoming_layout);
        int lastId = cardView.findViewById(R.id.card_highlights_upcoming_title).getId();

        if (highlights != null) {
            int numberOfHighlights = 0;
            for (ObservingHighlight highlight : highlights) {

                // Highlights between one and five days after the switch date

                if (highlight.getTime() != null && highlight.getTime().isAfter(global.getSwitchDate().plusDays(1)) &&
                        highlight.getTime().isBefore(global.getSwitchDate().plusDays(5))) {

                    // Both bounds of the window check are exclusive. With the switch date at
                    // Monday 12:00, an event at exactly Tuesday 12:00 is left out, an event at
                    // Tuesday 12:01 is included, and the upper limit is Saturday 12:00.
                    ConstraintLayout layHighlight = (ConstraintLayout) LayoutInflater.from(context)
                            .inflate(R.layout.template_highlight_constraints, layHighlights, false);
                    layHighlight.setBackgroundColor(0);
                    ImageView imgIcon = (ImageView) layHighlight.findViewById(R.id.highlight_constraints_icon);
                    TextView txtTitle = (TextView) layHighlight.findViewById(R.id.highlight_constraints_title);
                    TextView txtSubtitle = (TextView) layHighlight.findViewById(R.id.highlight_constraints_subtitle);
                    ImageView imgButton = (ImageView) layHighlight.findViewById(R.id.highlight_constraints_button);

                    if (highlight.getOffset() != null) {
                        imgIcon.setImageResource(highlight.getOffset());
                    } else {
                        imgIcon.setVisibility(View.INVISIBLE);
                    }
                    txtTitle.setText(highlight.getTitle());

                    // The subtitle's relative time is measured from global.getNow() in day units,
                    // using the configuration's primary locale.
                    Locale locale = context.getResources().getConfiguration().locale;
                    txtSubtitle.setText(SkyLabels.formatTimePeriod(appContext, highlight.getTime(), null, global.getNow(), locale,
                            SkyConstants.TimeUnit.DAY, false, SkyLabels.PeriodMode.ALL));

                    // The row itself is not clickable, so only the date button responds.
                    layHighlight.setClickable(false);
                    imgButton.setClickable(true);

                    // The date button works only when the context implements
                    // LocationDateFragment.BodyInfoListener. Otherwise the cast throws
                    // ClassCastException, and the button is removed.
                    try {
                        LocationDateFragment.BodyInfoListener dateListener = (LocationDateFragment.BodyInfoListener) context;
                        imgButton.setImageResource(R.drawable.ic_date_set);
                        imgButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Places an event on the night it belongs to. dayOffset counts
                                // days from the parcel's day start to the event's day, shiftedDate
                                // is the switch time on that day, and an event earlier than
                                // shiftedDate moves back one day. With the day start at Monday
                                // 00:00 and the switch date at Monday 12:00, an event on Thursday
                                // at 03:00 gives offset 3, shiftedDate Thursday 12:00 and the
                                // target Wednesday 03:00. An event on Thursday at 20:00 stays as
                                // it is.
                                int dayOffset = Days.daysBetween(global.getDayStart(), highlight.getTime().withTimeAtStartOfDay()).getDays();
                                DateTime shiftedDate = global.getSwitchDate().plusDays(dayOffset);
                                DateTime targetDate = highlight.getTime().isBefore(shiftedDate) ? highlight.getTime().minusDays(1) : highlight.getTime();
                                dateListener.onDateChanged(targetDate);
                                FirebaseCrashlytics.getInstance()
                                        .log("U|Date changed|Upcoming highlight|Date = " + DateTimeFormat.shortDate().print(highlight.getTime()));
                            }
                        });
                    } catch (ClassCastException e) {
                        imgButton.setVisibility(View.GONE);
                    }

                    View layExpansion = layHighlight.findViewById(R.id.highlight_constraints_expansion);
                    View txtDescription = layHighlight.findViewById(R.id.highlight_constraints_description);
                    View txtAdviceTitle = layHighlight.findViewById(R.id.highlight_constraints_advice_title);
                    View txtAdvice = layHighlight.findViewById(R.id.highlight_constraints_advice);
                    // Expansion parts are hidden for every upcoming row, and no expand handler is
                    // bound.
                    layExpansion.setVisibility(View.GONE);
                    txtDescription.setVisibility(View.GONE);
                    txtAdviceTitle.setVisibility(View.GONE);
                    txtAdvice.setVisibility(View.GONE);

                    lastId = addCardBelow(layHighlight, layHighlights, lastId);
                    numberOfHighlights++;
                }
            }

            if (numberOfHighlights != 0) {
                bindHelpButton(context, (ImageButton) cardView.findViewById(R.id.card_highlights_upcoming_help),
                        context.getString(R.string.help_highlights_upcoming));
                return;
            }
        }

        ((MaterialCardView) cardView.findViewById(R.id.card_highlights_upcoming)).setVisibility(View.GONE);
    }

    // Individual templates: Summary promo card

    public static void bindSummaryPromo(Context context, View summaryCard, int promoId) {

        // Fills the single promo card from SkyConstants.PROMOS by id, and the first promo with a
        // matching id is used. An id of 0, or an id that is not in the list, hides the card.
        CardView promoCard = (CardView) summaryCard.findViewById(R.id.card_summary_promo);

        if (promoId != 0) {

            PromoItem promo = null;
            Iterator promoIterator = SkyConstants.PROMOS.iterator();
            while (promoIterator.hasNext()) {
                PromoItem candidate = (PromoItem) promoIterator.next();
                if (candidate.getId() == promoId) {
                    promo = candidate;
                    break;
                }
            }

            if (promo != null) {
                String promoTitle = context.getString(promo.getTitleId());
                String promoDescription = context.getString(promo.getSubtitleId());
                int promoIcon = promo.getIconId();

                // The background starts as the theme's colorPrimaryDark and is replaced by the
                // promo's own color when Color.parseColor accepts it. A null or malformed value
                // throws, and the catch keeps the theme color. In dark mode the parsed color is
                // not used, and the texts and icon are tinted colorPrimary instead.
                int promoColor = NightshiftUtils.resolveColorAttr(context, R.attr.colorPrimaryDark, R.color.colorPrimary700);
                try {
                    promoColor = Color.parseColor(promo.getColor());
                } catch (Exception e) {
                    // Keep the theme color
                }

                ImageView promoIconView = (ImageView) summaryCard.findViewById(R.id.promo_icon);
                TextView promoTitleView = (TextView) summaryCard.findViewById(R.id.promo_label);
                TextView promoDescriptionView = (TextView) summaryCard.findViewById(R.id.promo_description);

                promoIconView.setImageResource(promoIcon);
                promoTitleView.setText(promoTitle);
                promoDescriptionView.setText(promoDescription);

                PromoItem finalPromo = promo;
                // Tapping the card opens the promo URL with analytics through openPromoLink.
                promoCard.setOnClickListener(view -> openPromoLink(context, finalPromo, view));

                if (NightshiftUtils.isDarkMode(context)) {
                    int colorId = NightshiftUtils.resolveColorAttr(context, R.attr.colorPrimary, R.color.black);
                    promoTitleView.setTextColor(colorId);
                    promoDescriptionView.setTextColor(colorId);
                    promoIconView.setColorFilter(colorId);
                } else {
                    promoCard.setCardBackgroundColor(promoColor);
                }
            } else {
                promoCard.setVisibility(View.GONE);
            }
        } else {
            promoCard.setVisibility(View.GONE);
        }
    }

    // Individual templates: Promos

    public static void bindPromoCard(Context context, View rootView, List<PromoItem> promos) {

        // Fills the multi-promo card from a list. The first promo gives the title and a large
        // image that opens its URL, the second and third become link rows below the spacer, and
        // any promos after the third are ignored. A null or empty list hides the card.
        CardView promoCard = (CardView) rootView.findViewById(R.id.card_summary_promo2);

        if (promos != null && promos.size() != 0) {

            promoCard.setVisibility(View.VISIBLE);

            Context appContext = context.getApplicationContext();
            boolean darkMode = NightshiftUtils.isDarkMode(appContext);

            ConstraintLayout promoLayout = rootView.findViewById(R.id.card_summary_promo_layout);
            TextView txtPromoTitle = rootView.findViewById(R.id.card_summary_promo_label);
            ImageView imgPromo = rootView.findViewById(R.id.card_summary_promo_image);

            int lastId = rootView.findViewById(R.id.card_summary_promo_spacer).getId();

            txtPromoTitle.setText(promos.get(0).getTitleId());

            // Glide loads the first promo's getIconId() with a 10 second timeout. The signature
            // key, "sig_" plus the promo id, ties each cached result to one promo, so a different
            // id forces a new load instead of reusing a cached image from the same source. Both
            // listener methods return false, so Glide still handles success and failure as it does
            // without a listener.
            RequestOptions requestOptions = new RequestOptions().timeout(10000);
            String keyString = "sig_" + promos.get(0).getId();

            Glide.with(context)
                    .load(promos.get(0).getIconId())
                    .signature(new ObjectKey(keyString))
                    .apply(requestOptions)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imgPromo);

            imgPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent infoAboutIntent = new Intent(appContext, BrowserActivity.class);
                    // Appends the same url_utm suffix as openPromoUrlFirst, built from "promo_"
                    // and the app_language string, and opens the page in the in-app browser with
                    // the promo title.
                    infoAboutIntent.putExtra("com.telvetec.nightshift.url", promos.get(0).getUrl() +
                            context.getString(R.string.url_utm, "promo_" + context.getString(R.string.app_language)));
                    infoAboutIntent.putExtra("com.telvetec.nightshift.title", context.getString(R.string.card_summary_promo_title));
                    context.startActivity(infoAboutIntent);
                }
            });

            // In dark mode the title and the second icon are tinted colorPrimary and the image is
            // multiplied by primary 500. Further down, the card also takes the surface color and
            // shows the promo warning message, which light mode does not show.
            if (darkMode) {
                int colorId = NightshiftUtils.resolveColorAttr(context, R.attr.colorPrimary, R.color.black);
                txtPromoTitle.setTextColor(colorId);
                imgPromo.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);

                TextView txtPromoTitle2 = rootView.findViewById(R.id.card_summary_promo_other_title);
                ImageView imgPromo2 = rootView.findViewById(R.id.card_summary_promo_other_icon);

                txtPromoTitle2.setTextColor(colorId);
                imgPromo2.setColorFilter(colorId);
            }

            // The size checks keep the indices used by openPromoUrlFirst and openPromoUrlSecond in
            // range. Those helpers read the list again when tapped, so the list must not shrink
            // after binding.
            if (promos.size() > 1) {

                ConstraintLayout promoLayout1 = (ConstraintLayout) LayoutInflater.from(context)
                        .inflate(R.layout.template_card_link_constraints, promoLayout, false);
                ImageView promoLayout1Icon = (ImageView) promoLayout1.findViewById(R.id.card_link_icon);
                TextView promoLayout1Title = (TextView) promoLayout1.findViewById(R.id.card_link_title);
                promoLayout1Icon.setImageDrawable(ContextCompat.getDrawable(appContext,
                        R.drawable.ic_advice));
                promoLayout1Title.setText(promos.get(1).getTitleId());

                promoLayout1.setOnClickListener(v -> openPromoUrlFirst(appContext, promos, context, v));

                if (!darkMode) {
                    promoLayout1Icon.setColorFilter(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                    promoLayout1Icon.setAlpha(0.5f);
                    promoLayout1Title.setTextColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                }

                lastId = addCardBelow(promoLayout1, promoLayout, lastId);
            }

            if (promos.size() > 2) {

                ConstraintLayout promoLayout2 = (ConstraintLayout) LayoutInflater.from(context)
                        .inflate(R.layout.template_card_link_constraints, promoLayout, false);
                ImageView promoLayout2Icon = (ImageView) promoLayout2.findViewById(R.id.card_link_icon);
                TextView promoLayout2Title = (TextView) promoLayout2.findViewById(R.id.card_link_title);
                promoLayout2Icon.setImageDrawable(ContextCompat.getDrawable(appContext,
                        R.drawable.ic_advice));
                promoLayout2Title.setText(promos.get(2).getTitleId());

                promoLayout2.setOnClickListener(v -> openPromoUrlSecond(appContext, promos, context, v));

                if (!darkMode) {
                    promoLayout2Icon.setColorFilter(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                    promoLayout2Icon.setAlpha(0.5f);
                    promoLayout2Title.setTextColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorOnPrimary, R.color.white));
                }

                addCardBelow(promoLayout2, promoLayout, lastId);
            }

            if (darkMode) {
                promoCard.setCardBackgroundColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorSurface, R.color.white));

                ConstraintLayout promoMessage = (ConstraintLayout) rootView.findViewById(R.id.card_summary_promo_message);
                TextView txtMessageText = promoMessage.findViewById(R.id.card_message_text);
                txtMessageText.setText(R.string.promo_warning);
                promoMessage.setVisibility(View.VISIBLE);
            }
        } else {
            promoCard.setVisibility(View.GONE);
        }
    }

    // Snackbars

    public static void showSnackbar(View rootView, int messageId, String message) {

        // The snackbar is created with message, and its text is then replaced from messageId
        // before it shows. The text from the string resource is what appears.
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        snackbar.setText(messageId);
        snackbar.show();
    }

    // Listeners

    public static void onNotificationsClick(Context context, DashboardViewModel model, SharedPreferences prefs, GlobalParcel global, ConstraintLayout layPrompt, ImageButton buNotifications, Context appContext, DashboardListener listener, View v) {

        // Public entry that starts the notification request from the prompt; it hands everything
        // to requestNotificationsForecast.
        requestNotificationsForecast(context, model, prefs, global, layPrompt, buNotifications, appContext, listener, v);
    }

    /**
     * Public entry for the location request, which disables the bell before asking.
     */
    public static void onLocationClick(ImageButton buNotifications, Context context, DashboardViewModel model, SharedPreferences prefs, DashboardListener listener, View v) {

        requestLocationPermission(buNotifications, context, model, prefs, listener, v);
    }

    /**
     * Public entry for the location request that also passes the prompt and card layouts on to its
     * callback.
     */
    public static void onLocationClickWithLayout(ImageButton buNotifications, Context context, DashboardViewModel model, SharedPreferences prefs, ConstraintLayout layPrompt, View includedCardLayout, DashboardListener listener, View v) {

        requestLocationPermissionWithLayout(buNotifications, context, model, prefs, layPrompt, includedCardLayout, listener, v);
    }

    // Adds a card below the view with the given id and returns the card's new id

    public static int addCardBelow(ConstraintLayout card, ConstraintLayout parent, int topId) {
        // The card gets its generated id and is added before the set is cloned, so the clone
        // includes the new child with its id. Its top attaches to the bottom of topId, and its
        // start and end to the parent, all with zero margin. Each call clones and reapplies the
        // constraints of every child in parent. To chain rows: with title id T, the first row goes
        // below T and the next below the id that call returned.
        ConstraintSet set = new ConstraintSet();
        // generateViewId returns ids that do not collide with the ids generated for layout
        // resources, so added rows cannot clash with views defined in layouts.
        int id = ViewCompat.generateViewId();
        card.setId(id);
        parent.addView(card);
        set.clone(parent);
        set.connect(card.getId(), ConstraintSet.TOP, topId, ConstraintSet.BOTTOM, 0);
        set.connect(card.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        set.connect(card.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        set.applyTo(parent);
        return id;
    }

    // Add drawer items

    public static int addDrawerItems(Activity activity, DrawerLayout drawer, ArrayList<ItemSpec> items, ConstraintLayout parent,
                                     int lastId, GlobalParcel global, WeatherCollection collection) {
        // Inflates one drawer row per item in list order, shows the "new" marker on items flagged
        // as new, and stacks each row below the previous one, starting from lastId. Returns the id
        // of the last row added, or lastId unchanged for an empty list, so more rows can be added
        // below.
        for (ItemSpec spot : items) {
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.template_drawer_item_constraints, parent, false);
            ImageView image = (ImageView) layout.findViewById(R.id.drawer_item_icon);
            TextView title = (TextView) layout.findViewById(R.id.drawer_item_title);
            image.setImageResource(spot.getIconId());
            title.setText(spot.getTitle());

            if (spot.isNew()) {
                ImageView important = (ImageView) layout.findViewById(R.id.drawer_item_new);
                important.setVisibility(View.VISIBLE);
            }

            layout.setOnClickListener(v -> openDrawerItem(activity, spot, global, collection, drawer, v));
            lastId = addCardBelow(layout, parent, lastId);
        }
        return lastId;
    }

    // Help button

    public static void bindHelpButton(Context context, ImageButton buHelp, String message) {

        // Each tap opens a new help dialog with the help title and the message fixed at bind time.
        buHelp.setOnClickListener(view -> showHelpDialog(context, message, view));
    }

    // Navigate to the chart view

    public static void bindChartLink(Context context, View cardView, CelestialBody objectData, DateTime date,
                                     GlobalParcel global, WeatherCollection weather) {

        // Shows the chart link only when the object's best route is bounded at both ends, and
        // hides it otherwise. The chart opens at date when that lies strictly inside the route;
        // otherwise it opens at the route's midpoint. For a route from 22:00 to 02:00 the midpoint
        // is 00:00, the mean of the two epoch millisecond values.
        objectData.getObservingWindow().getFirstRating();

        CardView btnChartLink = (CardView) cardView.findViewById(R.id.card_chart_link);

        if (objectData.getObservingWindow() != null) {
            if (objectData.getObservingWindow().getBestRoute() != null && objectData.getObservingWindow().getBestRoute().hasLowerBound() &&
                    objectData.getObservingWindow().getBestRoute().hasUpperBound()) {

                DateTime chartDate;

                if (date == null || !date.isAfter((ReadableInstant) objectData.getObservingWindow().getBestRoute().lowerEndpoint())
                        || !date.isBefore((ReadableInstant) objectData.getObservingWindow().getBestRoute().upperEndpoint())) {

                    // Integer division of the summed milliseconds rounds toward zero, which is off
                    // by at most half a millisecond. Two epoch values of current dates add up to
                    // far less than the long range.
                    long middle = (((DateTime) objectData.getObservingWindow().getBestRoute().lowerEndpoint()).getMillis() +
                            ((DateTime) objectData.getObservingWindow().getBestRoute().upperEndpoint()).getMillis()) / 2L;
                    chartDate = new DateTime(middle);
                } else {
                    chartDate = date;
                }

                String label = NightshiftUtils.describeBody(context, objectData.getPhaseSample(), objectData.getIndex());

                TextView labelText = cardView.findViewById(R.id.chart_label);
                labelText.setText(context.getString(R.string.chart_link_label, label));

                btnChartLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent continueIntent = new Intent(context, ChartActivity.class);
                        // The chart receives the object's index as its body tag, along with the
                        // chosen date, the parcel and the weather collection. chartDate is fixed
                        // when the link is bound, not when it is tapped.
                        continueIntent.putExtra("com.telvetec.nightshift.bodytag", objectData.getIndex());
                        continueIntent.putExtra("com.telvetec.nightshift.date", chartDate.getMillis());
                        continueIntent.putExtra("com.telvetec.nightshift.global", global);
                        continueIntent.putExtra("com.telvetec.nightshift.weathercollection", weather);
                        context.startActivity(continueIntent);
                    }
                });

                // In dark mode the link gets the surface background, and its label and both icons
                // use colorPrimary.
                if (NightshiftUtils.isDarkMode(context)) {
                    int color = NightshiftUtils.resolveColorAttr(context, R.attr.colorPrimary, R.color.black);

                    btnChartLink.setCardBackgroundColor(NightshiftUtils.resolveColorAttr(context, R.attr.colorSurface, R.color.white));
                    labelText.setTextColor(color);

                    ImageView iconChart = (ImageView) cardView.findViewById(R.id.chart_icon);
                    iconChart.setColorFilter(color);
                    ImageView iconChartLink = (ImageView) cardView.findViewById(R.id.chart_link);
                    iconChartLink.setColorFilter(color);
                }
            } else {
                btnChartLink.setVisibility(View.GONE);
            }
        } else {
            btnChartLink.setVisibility(View.GONE);
        }
    }
}
