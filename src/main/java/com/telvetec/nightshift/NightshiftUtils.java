/*
 * Provides static helpers that the app's screens and services call for sky timing, forecast data,
 * highlight cards, preferences and platform actions. Time windows are Guava RangeSets of Joda
 * DateTime ranges. toSkyCollection and toEventList convert them to and from EventItem lists,
 * findActiveInterval and findIntervalWithState pick the interval for a moment, and
 * buildObservingAdvice clips several sets to one day and turns the chosen windows into advice
 * text. buildHighlight turns an event into an ObservingHighlight using splitTimeParts,
 * describeBody, planetName and computeSortKey, which share the hundreds encoding that
 * packIndexPair produces. Survey state lives in SharedPreferences under keys built from the survey
 * id, and the two remote config fetches report back through static listener fields.
 */
package com.telvetec.nightshift;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import calculation.ObservatoryFilter;
import celestial.AltitudeSample;
import celestial.CelestialBody;
import app.nightshift.parcel.EventItem;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.route.AdviceWindow;
import app.route.IntReading;
import app.route.Journey;
import app.route.Reading;
import app.route.TimedFlag;
import app.zenrevio.PlanetEntry;
import app.zenrevio.RiseSetFilter;
import app.zenrevio.SkyBrightness;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.ReadableInstant;

/**
 * Declared abstract and holding only static members and nested interfaces, so it cannot be
 * instantiated directly and callers use it through the class name.
 */
public abstract class NightshiftUtils {

    /**
     * Holds the listener of the latest fetchRemoteConfig call. The completion callback reads this
     * field when the fetch finishes, so if a newer call replaces it first, the newer listener also
     * receives the earlier result.
     */
    private static ConfigFetchListener fetchListener;
    /**
     * Follows the same pattern for fetchRemoteConfigUpdates. The config id, by contrast, is
     * captured per call, so each completion reports its own id to whichever listener is stored at
     * that moment.
     */
    private static ConfigUpdateListener updateListener;

    /**
     * Looks the attribute up in the context's theme, following references, and returns the color
     * of the resource it resolves to. When the theme does not define the attribute, the fallback
     * color resource is used instead.
     */
    public static int resolveColorAttr(Context context, @AttrRes int colorAttr, @ColorRes int fallbackColorRes) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(colorAttr, typedValue, true)) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return ContextCompat.getColor(context, fallbackColorRes);
    }

    /**
     * Maps each sky brightness level to its color resource. DAYLIGHT and any level not listed
     * explicitly share the daylight color.
     */
    @ColorRes
    public static int skyColorResource(SkyBrightness brightness) {
        @ColorRes int colorRes;
        switch (brightness) {
            case DARKNESS:
                colorRes = R.color.darkness;
                break;
            case MOONLIGHT:
                colorRes = R.color.moonlight;
                break;
            case TWILIGHT:
                colorRes = R.color.twilight;
                break;
            default:
                colorRes = R.color.daylight;
                break;
        }
        return colorRes;
    }

    /**
     * Finds the pair of consecutive forecast entries whose times bracket targetDate, start
     * inclusive and end exclusive, and blends kind, magnitude, altitude and azimuth linearly
     * between them. Entries must be in ascending time order for the bracket search to work.
     * Returns null when there is no usable forecast, when targetDate is before the first entry, or
     * when it is at or after the last one.
     */
    public static SkyEventParcel interpolateState(Observatory obsy,
                                                  WeatherCollection weather,
                                                  DateTime targetDate) {
        // Returns the interpolated observing conditions for the given time, based on the forecast data
        SkyEventParcel output = null;

        if (hasForecastData(weather)) {

            long t = targetDate.getMillis();
            ArrayList<SkyEventParcel> forecast = weather.getEntries();

            // Starts at 1 so that each step compares an entry with its predecessor. A forecast
            // with a single entry never enters the loop and gives null.
            for (int i = 1; i < forecast.size(); i++) {

                long t0 = forecast.get(i - 1).time.getMillis();
                long t1 = forecast.get(i).time.getMillis();

                if (t >= t0 && t < t1) {
                    // Gives the fraction of the way from the earlier entry to the later one; for
                    // entries at 0 and 3,600,000 ms and a target at 900,000 ms it is 0.25. Equal
                    // neighbouring times never reach this line, because no t satisfies both t >=
                    // t0 and t < t1, so the division cannot be by zero.
                    double i0 = (double) (t - t0) / (double) (t1 - t0);
                    double k0 = forecast.get(i - 1).kind;
                    double k1 = forecast.get(i).kind;
                    double b0 = forecast.get(i - 1).magnitude;
                    double b1 = forecast.get(i).magnitude;
                    double a0 = forecast.get(i - 1).altitude;
                    double a1 = forecast.get(i).altitude;
                    double h0 = forecast.get(i - 1).azimuth;
                    double h1 = forecast.get(i).azimuth;
                    Double ki = k0 + i0 * (k1 - k0);
                    Double bi = b0 + i0 * (b1 - b0);
                    Double ai = a0 + i0 * (a1 - a0);
                    Double hi = h0 + i0 * (h1 - h0);

                    // The blended kind is truncated, not rounded: kinds 2 and 3 at fraction 0.5
                    // give 2.5, which becomes 2. The result carries targetDate as both its start
                    // and its end.
                    output = new SkyEventParcel(obsy, targetDate, targetDate, ki.intValue(), bi, ai, hi);
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Index 0 names the primary file /weatherdata.xml. Any other index is appended to the name, so
     * 3 gives /weatherdata-3.xml.
     */
    public static String weatherFileName(int index) {
        String fileName = "/weatherdata.xml";

        if (index != 0) {
            fileName = "/weatherdata-" + index + ".xml";
        }
        return fileName;
    }

    /**
     * A missing preferences object reads as no consent, as does an absent key.
     */
    public static boolean hasAdConsent(SharedPreferences prefs) {
        if (prefs == null)
            return false;
        return prefs.getBoolean("preferences_ad_consent", false);
    }

    /**
     * Does nothing when the activity is null, no view has focus, or the input method service is
     * unavailable. Otherwise it hides the soft keyboard using the focused view's window token.
     */
    public static void hideKeyboard(FragmentActivity frag) {
        // Check if no view has focus:
        if (frag != null) {
            View view = frag.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) frag.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * The first check needs candidate strictly after periodEnd and the second needs it strictly
     * before the transit time of current. Once the first check passes, current and its transit
     * must be non-null.
     */
    public static Boolean preferCloserEvent(DateTime candidate, VisibilityTimes current, DateTime periodEnd, Boolean outcome) {
        if (candidate.isAfter(periodEnd)) {
            if (candidate.isBefore(current.getTransit().getTime())) {
                // The outcome is overwritten only when both checks pass. It becomes true when
                // candidate - periodEnd is at least transit - candidate, in milliseconds; for
                // example, periodEnd 100, candidate 130 and transit 150 give 30 >= 20, so true.
                // Otherwise the outcome passed in comes back unchanged.
                outcome = (candidate.getMillis() - periodEnd.getMillis()) >= (current.getTransit().getTime().getMillis() - candidate.getMillis());
            }
        }
        return outcome;
    }

    /**
     * True when reference is null, or when it lies strictly after target and strictly before
     * target plus lengthDays days. With target at noon on day 1 and lengthDays 3, noon on day 4 is
     * excluded, and a reference equal to target is excluded too.
     */
    public static boolean isWithinWindow(DateTime reference, DateTime target, int lengthDays) {
        return reference == null ||
                ((reference.isAfter(target))
                        && reference.isBefore(target.plusDays(lengthDays)));
    }

    /**
     * Counts storage as available when it is mounted, including read-only mounts.
     */
    static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Only a read-write mount counts, unlike the check above, which also accepts read-only mounts.
     */
    static boolean isExternalStorageWritable() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Works as a throttle: it returns true at most once per 30 minutes and stamps the current time
     * when it does. A missing key reads as 0, the epoch, so the first call always passes. A stored
     * time in the future gives a negative minute count and false. Any exception, for example from
     * a null prefs, is swallowed and gives false without writing.
     */
    public static boolean refreshLocationDate(SharedPreferences prefs) {
        boolean outcome = false;
        try {
            DateTime locationAge = new DateTime(prefs.getLong("date_location_updated", 0)); // Assign it a very low value if object does not exist

            // minutesBetween counts whole minutes, so an age of 29 minutes 59 seconds still gives
            // 29 and no refresh.
            if (Minutes.minutesBetween(locationAge, new DateTime()).getMinutes() >= 30) {
                final String preferenceDateUpdated = "date_location_updated";

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(preferenceDateUpdated, new DateTime().getMillis());
                editor.apply();
                outcome = true;
            }
        } catch (Exception e) {
            // DO NOTHING - FAIL SILENTLY
        }

        return outcome;
    }

    /**
     * An explicit app setting wins over the system: the values 2 and 1 are
     * AppCompatDelegate.MODE_NIGHT_YES and MODE_NIGHT_NO. Any other setting, including
     * follow-system and unspecified, falls through to the configuration's night flag, where an
     * undefined flag counts as light.
     */
    public static boolean isDarkMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        int nightModeSetting = AppCompatDelegate.getDefaultNightMode();

        if (nightModeSetting == 2) {
            return true;
        }

        if (nightModeSetting == 1) {
            return false;
        }

        // otherwise follow the OS - MODE_NIGHT_FOLLOW_SYSTEM

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;

            case Configuration.UI_MODE_NIGHT_NO:
                return false;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return false;
        }
    }

    /**
     * True for a null reference. Otherwise reference must be strictly after periodEnd and strictly
     * before periodEnd plus one day.
     */
    public static boolean isWithinHourWindow(DateTime reference, DateTime periodStart, DateTime periodEnd) {
        return reference == null ||
                ((reference.isAfter(periodEnd))
                        && reference.isBefore(periodEnd.plusDays(1)));
    }

    /**
     * Both ranges must hold DateTime endpoints and be bounded on both sides, since Guava throws
     * IllegalStateException when an endpoint is asked of an unbounded side. Sharing an endpoint is
     * not outside: [10:00, 12:00] as reference against [10:00, 11:00] gives false.
     */
    static boolean isPartiallyOutside(Range referencePeriod, Range comparedPeriod) {

        // True when comparedPeriod reaches past either end of referencePeriod; a null on either side
        // counts as outside.
        return referencePeriod == null || comparedPeriod == null ||
                (((DateTime) referencePeriod.lowerEndpoint()).isAfter((ReadableInstant) comparedPeriod.lowerEndpoint())
                        || ((DateTime) referencePeriod.upperEndpoint()).isBefore((ReadableInstant) comparedPeriod.upperEndpoint()));
    }

    /**
     * Ranges that merely touch count as meeting. [10:00, 12:00] and [12:00, 14:00] give false
     * because neither upper endpoint is strictly before the other's lower one. The same bounded
     * DateTime requirement as isPartiallyOutside applies.
     */
    static boolean isEntirelyOutside(Range sourceInterval,
                                     Range targetInterval) {
        // True when the two do not meet at all; a null on either side counts as outside.
        return sourceInterval == null || targetInterval == null ||
                (((DateTime) sourceInterval.upperEndpoint()).isBefore((ReadableInstant) targetInterval.lowerEndpoint())
                        || ((DateTime) targetInterval.upperEndpoint()).isBefore((ReadableInstant) sourceInterval.lowerEndpoint()));
    }

    /**
     * Reads the flag stored under survey_<id>_active, the key that deactivateSurvey writes, and
     * returns fallback while the key has never been set.
     */
    public static boolean getSurveyActive(SharedPreferences prefs,
                                          String surveyId,
                                          boolean fallback) {
        return prefs.getBoolean("survey_" + surveyId + "_active", fallback);
    }

    /**
     * Compares the counter that incrementSurveyCounter and resetSurveyCounter maintain. With
     * triggerValue 3 the result turns true once the counter reaches 3 and stays true until a
     * reset. When counterDefault equals the one passed to incrementSurveyCounter, both methods
     * read an unset counter the same way.
     */
    public static boolean isSurveyCounterReached(SharedPreferences prefs,
                                                 String surveyId,
                                                 int counterDefault,
                                                 int triggerValue) {
        return prefs.getInt("survey_" + surveyId + "_counter", counterDefault) >= triggerValue;
    }

    /**
     * Null preferences or an absent key read as no supporter flag.
     */
    public static boolean hasSupporterFlag(SharedPreferences prefs) {
        if (prefs == null)
            return false;
        return prefs.getBoolean("preferences_supporter_flag", false);
    }

    /**
     * Preferences come from the application context's default store. Response code 0 is the
     * billing library's OK code. The purchases list is only checked for being non-empty; its
     * contents are not inspected.
     */
    public static boolean hasSupporterAccess(Context context,
                                             com.android.billingclient.api.BillingResult billingResult,
                                             List purchases) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The debug preference grants access on its own. Otherwise the response code must be 0 and
        // at least one purchase must be present.
        return (prefs.getBoolean("preferences_supporter_debug_mode", false)
                || ((billingResult != null
                && billingResult.getResponseCode() == 0
                && purchases != null
                && purchases.size() != 0)));

    }

    /**
     * Kinds other than 4 are always shareable. Kind 4 needs a sample whose designation matches
     * neither of the two listed codes and does not start with ST_, all compared without regard to
     * case. So st_9 is blocked, and a designation shorter than three characters passes the prefix
     * test.
     */
    public static boolean isShareableEvent(AltitudeSample reference, int eventKind) {
        if (eventKind != 4) {
            return true;
        }

        return (reference != null
                && reference.getDesignation() != null
                && !reference.getDesignation().equalsIgnoreCase("CL_OPN")
                && !reference.getDesignation().equalsIgnoreCase("CL_REM")
                && !reference.getDesignation().regionMatches(true, 0, "ST_", 0, 3));
    }

    /**
     * Serves as the guard used by interpolateState. A collection counts as usable only when it is
     * present, not marked failed, and holds at least one entry.
     */
    public static boolean hasForecastData(WeatherCollection weather) {
        return !(weather == null
                || weather.isFailed()
                || weather.getEntries() == null
                || weather.getEntries().size() == 0);
    }

    /**
     * Source 0 keeps its last download time in preferences and defaults to the epoch, so a first
     * run is always due. Other sources use the selected observatory's stored date, where null also
     * means due. The frequency preference is a string of whole hours, parsed on each call; a
     * non-numeric value throws NumberFormatException. Example: last download 10:00, now 12:30 and
     * frequency 3 give 2 whole hours, so the download is not due.
     */
    public static boolean isWeatherDownloadDue(int sourceIndex,
                                               SharedPreferences prefs,
                                               GlobalParcel globals) {

        DateTime lastDate;

        if (sourceIndex == 0) {
            lastDate = new DateTime(prefs.getLong("dateWeatherLastDownloaded", 0));
        } else {
            lastDate = globals.getSelectedObservatory().getWeatherDownloadDate();
        }

        return lastDate == null
                || Hours.hoursBetween(lastDate, globals.getNow()).getHours()
                >= Integer.parseInt(prefs.getString("conditions_weather_updatefrequency", "1"));

    }

    /**
     * Multiplies each color channel by scale, rounds the result and caps it at 255, keeping alpha
     * unchanged. Scale 0.5 turns red 101 into 51 (50.5 rounded up); scale 1.5 turns 200 into 300,
     * which is capped to 255.
     */
    static int scaleColorBrightness(@ColorInt int color, float scale) {
        int a = Color.alpha(color);

        int r = Math.round(Color.red(color) * scale);
        int g = Math.round(Color.green(color) * scale);
        int b = Math.round(Color.blue(color) * scale);

        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Logs an ns_external analytics event only when both type and provider are given, then opens
     * the URL with ACTION_VIEW in every case.
     */
    public static void openUrlWithAnalytics(Context context, String url, String urlType, String urlProvider) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        if (urlType != null && urlProvider != null) {
            bundle.putString("ns_external_type", urlType);
            bundle.putString("ns_external_provider", urlProvider);
            firebaseAnalytics.logEvent("ns_external", bundle);
        }

        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    /**
     * Adding to a TreeRangeSet merges connected ranges and ignores empty ones, so overlapping
     * items such as [1, 3] and [2, 5] come out as the single range [1, 5]. A null list gives null
     * and an empty list gives an empty set.
     */
    public static RangeSet toSkyCollection(ArrayList<EventItem> source) {
        RangeSet output = null;
        if (source != null) {
            Iterator<EventItem> iterator = source.iterator();
            output = TreeRangeSet.create();
            while (iterator.hasNext()) {
                output.add(iterator.next().getEvents());
            }
        }
        return output;
    }

    public static void runDebugTest() {
        ObservatoryFilter filter = new ObservatoryFilter();

        filter.setFirstRange(3.5, 4.5, false);
    }

    public static void logMessage(String message) {
    }

    /**
     * Reverses toSkyCollection, producing one EventItem per disjoint range in the ascending order
     * Guava's asRanges returns. Null gives null. A round trip through both methods can shrink the
     * list, because toSkyCollection merges ranges.
     */
    public static ArrayList<EventItem> toEventList(RangeSet eventCollection) {
        ArrayList<EventItem> list = null;

        if (eventCollection != null) {
            Iterator<Range> iterator = eventCollection.asRanges().iterator();

            list = new ArrayList<>();
            while (iterator.hasNext()) {
                list.add(new EventItem(iterator.next()));
            }

        }
        return list;
    }

    public static void logError(String message) {
    }

    /**
     * Writes 0 rather than removing the key, so after a reset the counterDefault passed to readers
     * no longer applies.
     */
    public static void resetSurveyCounter(SharedPreferences prefs,
                                          String surveyId) {
        final String preferencePrefix = "survey_";
        final String preferenceSuffixCounter = "_counter";

        final String counterKey = preferencePrefix + surveyId + preferenceSuffixCounter;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(counterKey, 0);
        editor.apply();
    }

    /**
     * setDefaultValues with readAgain false writes the pref_conditions defaults only the first
     * time it runs, so later calls leave user choices intact. Channels exist only from Android
     * 8.0. Both channels use default importance, and their ids are the strings callers pass to
     * sendNotification as itemChannelId. Re-creating an existing channel updates its name and
     * description but keeps any importance the user has set.
     */
    public static void createNotificationChannels(Context context) {
        // Make sure all the settings exist that are defined in the UI:

        androidx.preference.PreferenceManager.setDefaultValues(context, R.xml.pref_conditions, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence itemName;
            String itemDescription;
            int itemPriority;
            NotificationChannel notificationChannel;
            NotificationManager notificationManager;

            // Create the channel for the conditions notification

            itemName = context.getString(R.string.notification_channel_observingconditions_name);
            itemDescription = context.getString(R.string.notification_channel_observingconditions_description);
            itemPriority = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new NotificationChannel("com.telvetec.nightshift.observingconditions", itemName, itemPriority);
            notificationChannel.setDescription(itemDescription);
            // The manager is fetched once and reused for the second channel.
            notificationManager = context.getSystemService(NotificationManager.class);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);

            // Create the channel for the highlights notification

            itemName = context.getString(R.string.notification_channel_highlights_name);
            itemDescription = context.getString(R.string.notification_channel_highlights_description);
            itemPriority = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new NotificationChannel("com.telvetec.nightshift.highlights", itemName, itemPriority);
            notificationChannel.setDescription(itemDescription);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Builds and posts the notification, then checks whether it could actually be seen before
     * logging the ns_notification_receive analytics event with the channel id. itemId serves as
     * both the PendingIntent request code and the notification id, so a second call with the same
     * id replaces the earlier notification.
     */
    public static void sendNotification(Context context,
                                        int itemId,
                                        String itemChannelId,
                                        Intent itemIntent,
                                        @DrawableRes int itemIcon,
                                        String itemTitle,
                                        String itemText,
                                        String itemTextLong) {
        final String analyticsNotificationChannel = "ns_notification_channel";
        final String analyticsNotificationReceive = "ns_notification_receive";

        logMessage("Util::sendNotification");

        boolean canNotify = false;

        // FLAG_IMMUTABLE states the intent's mutability, which Android 12 and later require for
        // every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                itemId,
                itemIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // setDefaults(-1) equals DEFAULT_ALL, which asks for the default sound, vibration and
        // lights. Auto-cancel removes the notification once it is tapped, and BigTextStyle shows
        // itemTextLong when it is expanded.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, itemChannelId)
                        .setSmallIcon(itemIcon)
                        .setContentTitle(itemTitle)
                        .setContentText(itemText)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary500))
                        .setDefaults(-1)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(itemTextLong))
                        .setAutoCancel(true);

        // Display the notification:

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is posted whatever the checks below find; they decide only whether
        // analytics records a receipt.
        if (notificationManager != null)
            notificationManager.notify(itemId, builder.build());

        // Check Android-rules to see if the notification was really sent:

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager != null) {
            // Android 8.0+

            canNotify =
                    (notificationManager.getNotificationChannel(itemChannelId).getImportance()
                            != NotificationManager.IMPORTANCE_NONE)
                            && NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            // Older than Android 8.0+

            canNotify = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        // Report notification to Firebase Analytics:

        if (canNotify) {
            // Reached only when notifications are enabled for the app and, from Android 8.0, the
            // channel is not switched off.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle analyticsBundle = new Bundle();

            analyticsBundle.putString(analyticsNotificationChannel, itemChannelId);
            firebaseAnalytics.logEvent(analyticsNotificationReceive, analyticsBundle);
        }
    }

    /**
     * ACTION_EDIT with the calendar event item type opens a calendar editor prefilled with the
     * title, start and end in epoch milliseconds, and location; the user still has to confirm. Any
     * failure, such as no app handling the intent, is swallowed.
     */
    static void addCalendarEvent(Context context, String itemTitle, DateTime start, DateTime end, String location) {
        try {
            Intent calendarIntent = new Intent();
            calendarIntent.setAction(Intent.ACTION_EDIT);
            calendarIntent.setType("vnd.android.cursor.item/event");
            calendarIntent.putExtra(CalendarContract.Events.TITLE, itemTitle);
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getMillis());
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getMillis());
            calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            context.startActivity(calendarIntent);
        } catch (Exception e) {
            // DO NOTHING - FAIL SILENTLY
        }
    }

    /**
     * Index 0 turns night mode on, 1 turns it off, and any other index follows the system. Through
     * AppCompatDelegate, the choice applies to all activities of the process.
     */
    static void setNightMode(int modeIndex) {
        int mode;

        // 2 = night mode on, 1 = night mode off, -1 = follow the system
        switch (modeIndex) {
            case 0:
                mode = 2;
                break;
            case 1:
                mode = 1;
                break;
            default:
                mode = -1;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(mode);

        logMessage("Night mode set to " + AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * Returns null unless item, its time and referenceTime are all present and the item's time
     * falls strictly after referenceTime and strictly before referenceTime plus highlightDayWindow
     * days. In every other case a highlight is returned; kinds not handled below keep a null
     * title, message, share text and icon, with priority 1.
     */
    public static ObservingHighlight buildHighlight(Context context,
                                                    ObservingParams item,
                                                    DateTime showDate,
                                                    DateTime referenceTime,
                                                    int highlightDayWindow) {
        if (item != null
                && item.getTime() != null
                && referenceTime != null
                && isWithinWindow(item.getTime(), referenceTime, highlightDayWindow)
                ) {
            // Declare variables

            String title = null;
            String message = null;
            String shareMessage = null;

            @DrawableRes Integer iconResource = null;
            @ColorRes Integer iconColor = null;

            int timeSortKey; // Used in comparing events
            // Sets the starting priority. Every branch of the switch below assigns its own value.
            Integer priority = 2;

            // Prepare other variables:
            String shareHyperlink = "https://play.google.com/store/apps/details?id=com.telvetec.nightshift&referrer=utm_source%3Dnightshift%26utm_medium%3Dshare%26utm_campaign%3Devent";
            // Builds the text for when the event happens, relative to showDate and in the device
            // locale. Most share messages below reuse it.
            String timePeriod = SkyLabels.formatTimePeriod(context,
                    item.getTime(),
                    null,
                    showDate,
                    context.getResources().getConfiguration().locale,
                    item.getPhase(),
                    false,
                    SkyLabels.PeriodMode.ALL);

            // Builds the call to action appended to each share message, from the store link above
            // and the hashtags string.
            String shareCallToAction = context.getResources().getString(R.string.share_promotion_event, shareHyperlink, context.getResources().getString(R.string.share_hashtags));

            Integer startDetail1;
            Integer startDetail2;
            Integer endDetail1;
            Integer endDetail2;

            // The start and end indexes use the packIndexPair encoding: the low two digits go to
            // element 0 and the hundreds to element 1. A start index of 305 gives startDetail1 5
            // and startDetail2 3. A value that is not an Integer leaves both parts null.
            Integer[] startComponents = splitTimeParts(item.getStartIndex());
            Integer[] endComponents = splitTimeParts(item.getEndIndex());
            startDetail1 = startComponents[0];
            startDetail2 = startComponents[1];
            endDetail1 = endComponents[0];
            endDetail2 = endComponents[1];

            // Sorts by the low part of the start index first, then by kind, then by minute of day;
            // see computeSortKey.
            timeSortKey = computeSortKey(startDetail1, item.getKind(), item.getTime());

            switch (item.getKind()) {
                case OPPOSITION:
                    priority = 3;

                    iconResource = R.drawable.ic_event_opposition;
                    // The high part of the start index is the planet index passed to planetName.
                    title = context.getResources().getString(R.string.highlight_phenomenon_opposition_title, planetName(context, startDetail2));
                    message = context.getResources().getString(R.string.highlight_phenomenon_opposition);
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_opposition_share, planetName(context, startDetail2), timePeriod, shareCallToAction);

                    break;

                case CONJUNCTION:
                    priority = 2;

                    iconResource = R.drawable.ic_event_conjunction;

                    // Each side of the conjunction is named through describeBody, which uses the
                    // low digits of the index to choose between the Sun, the Moon, a planet or the
                    // sample's own name. A missing part gives the empty-string resource.
                    String title1 = startDetail2 != null
                            ? describeBody(context, item.getSample(), item.getStartIndex())
                            : context.getResources().getString(R.string.general_empty);

                    String title2 = endDetail1 != null && endDetail2 != null
                            ? describeBody(context, item.getEndSample(), item.getEndIndex())
                            : context.getResources().getString(R.string.general_empty);

                    Integer alt = 0;
                    String dir = "";

                    if (item.getAltitude() != null) // Should be returned with the conjunction
                    {
                        // Altitude is rounded and then made positive, and its sign picks south
                        // when negative and north otherwise. For example, -1.4 gives 1 and S,
                        // while 5.6 gives 6 and N.
                        alt = (int) Math.abs(Math.round(item.getAltitude()));
                        dir = context.getResources().getString(item.getAltitude() < 0 ? R.string.highlight_phenomenon_conjunction_cardinal_S : R.string.highlight_phenomenon_conjunction_cardinal_N);
                    }

                    message = context.getResources().getString(R.string.highlight_phenomenon_conjunction);

                    // A value of 2 or less is shown as 2 with the alternative wording and raises
                    // priority to 3; an altitude of 0.3 becomes 2. Larger values keep priority 2
                    // and the plain wording.
                    if (alt <= 2) {
                        alt = 2;
                        title = context.getResources().getString(R.string.highlight_phenomenon_conjunction_title_alt, title1, alt, dir, title2);
                        shareMessage = context.getResources().getString(R.string.highlight_phenomenon_conjunction_share_alt, title1, alt, dir, title2, timePeriod, shareCallToAction);
                        priority = 3;
                    } else {
                        title = context.getResources().getString(R.string.highlight_phenomenon_conjunction_title, title1, alt, dir, title2);
                        shareMessage = context.getResources().getString(R.string.highlight_phenomenon_conjunction_share, title1, alt, dir, title2, timePeriod, shareCallToAction);
                    }
                    break;

                case EASTERN_ELONGATION:
                    priority = 3;

                    iconResource = R.drawable.ic_event_elongation;
                    title = context.getResources().getString(R.string.highlight_phenomenon_eastern_elongation_title, planetName(context, startDetail2));
                    message = context.getResources().getString(R.string.highlight_phenomenon_eastern_elongation);
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_eastern_elongation_share, planetName(context, startDetail2), timePeriod, shareCallToAction);
                    break;

                case WESTERN_ELONGATION:
                    priority = 3;

                    iconResource = R.drawable.ic_event_elongation;
                    title = context.getResources().getString(R.string.highlight_phenomenon_western_elongation_title, planetName(context, startDetail2));
                    message = context.getResources().getString(R.string.highlight_phenomenon_western_elongation);
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_western_elongation_share, planetName(context, startDetail2), timePeriod, shareCallToAction);
                    break;

                case MARCH_EQUINOX:
                    priority = 1;

                    iconResource = R.drawable.ic_event_equinox;
                    title = context.getResources().getString(R.string.highlight_phenomenon_march_equinox_title);
                    message = context.getResources().getString(R.string.highlight_phenomenon_march_equinox, context.getResources().getString(R.string.season_spring), context.getResources().getString(R.string.cardinal_N_adjective));
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_march_equinox_share, timePeriod, context.getResources().getString(R.string.season_spring), context.getResources().getString(R.string.cardinal_N_adjective), shareCallToAction);
                    break;

                case JUNE_SOLSTICE:
                    priority = 1;

                    iconResource = R.drawable.ic_event_solstice_jun;
                    title = context.getResources().getString(R.string.highlight_phenomenon_june_solstice_title);
                    message = context.getResources().getString(R.string.highlight_phenomenon_june_solstice, context.getResources().getString(R.string.season_summer), context.getResources().getString(R.string.cardinal_N_adjective));
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_june_solstice_share, timePeriod, context.getResources().getString(R.string.season_summer), context.getResources().getString(R.string.cardinal_N_adjective), shareCallToAction);
                    break;

                case SEPTEMBER_EQUINOX:
                    priority = 1;

                    iconResource = R.drawable.ic_event_equinox;
                    title = context.getResources().getString(R.string.highlight_phenomenon_september_equinox_title);
                    message = context.getResources().getString(R.string.highlight_phenomenon_september_equinox, context.getResources().getString(R.string.season_autumn), context.getResources().getString(R.string.cardinal_N_adjective));
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_september_equinox_share, timePeriod, context.getResources().getString(R.string.season_autumn), context.getResources().getString(R.string.cardinal_N_adjective), shareCallToAction);
                    break;

                case DECEMBER_SOLSTICE:
                    priority = 1;

                    iconResource = R.drawable.ic_event_solstice_dec;
                    title = context.getResources().getString(R.string.highlight_phenomenon_december_solstice_title);
                    message = context.getResources().getString(R.string.highlight_phenomenon_december_solstice, context.getResources().getString(R.string.season_winter), context.getResources().getString(R.string.cardinal_N_adjective));
                    shareMessage = context.getResources().getString(R.string.highlight_phenomenon_december_solstice_share, timePeriod, context.getResources().getString(R.string.season_winter), context.getResources().getString(R.string.cardinal_N_adjective), shareCallToAction);
                    break;

                case MOON_FIRST_QUARTER:
                    priority = 1;

                    iconResource = R.drawable.ic_event_firstquarter;
                    title = context.getResources().getString(R.string.event_firstquarter);
                    message = context.getResources().getString(R.string.highlight_firstquarter);
                    shareMessage = context.getResources().getString(R.string.highlight_firstquarter_share, timePeriod, shareCallToAction);
                    break;

                case MOON_FULL:
                    priority = 1;

                    iconResource = R.drawable.ic_event_fullmoon;
                    title = context.getResources().getString(R.string.event_fullmoon);
                    message = context.getResources().getString(R.string.highlight_fullmoon);
                    shareMessage = context.getResources().getString(R.string.highlight_fullmoon_share, timePeriod, shareCallToAction);
                    break;

                case MOON_LAST_QUARTER:
                    priority = 1;

                    iconResource = R.drawable.ic_event_lastquarter;
                    title = context.getResources().getString(R.string.event_lastquarter);
                    message = context.getResources().getString(R.string.highlight_lastquarter);
                    shareMessage = context.getResources().getString(R.string.highlight_lastquarter_share, timePeriod, shareCallToAction);
                    break;

                case MOON_NEW:
                    priority = 1;

                    iconResource = R.drawable.ic_event_newmoon;
                    title = context.getResources().getString(R.string.event_newmoon);
                    message = context.getResources().getString(R.string.highlight_newmoon);
                    shareMessage = context.getResources().getString(R.string.highlight_newmoon_share, timePeriod, shareCallToAction);
                    break;

                case METEOR_SHOWER_PEAK:
                    priority = 2;

                    iconResource = R.drawable.ic_event_meteorshowerpeak;

                    // The shower name comes from the item's label, and the flags value is inserted
                    // into the message and the share text.
                    String showerName = SkyLabels.getMeteorShowerName(context, item.getLabel());

                    title = context.getResources().getString(R.string.highlight_meteorshower_title, showerName);

                    if (item.getFlags() != null) {
                        message = context.getResources().getString(R.string.highlight_meteorshower, item.getFlags());
                        shareMessage = context.getResources().getString(R.string.highlight_meteorshower_share, showerName, timePeriod, item.getFlags(), shareCallToAction);

                        // Flags of 50 or more give priority 4, flags of 10 to 49 give 3, and lower
                        // values keep 2. With no flags value the nozhr strings are used and
                        // priority stays at 2.
                        if (item.getFlags() >= 50)
                            priority = 4;
                        else if (item.getFlags() >= 10)
                            priority = 3;
                    } else {
                        message = context.getResources().getString(R.string.highlight_meteorshower_nozhr);
                        shareMessage = context.getResources().getString(R.string.highlight_meteorshower_nozhr_share, showerName, timePeriod, shareCallToAction);
                    }
                    break;

                default:
                    priority = 1;
                    break;
            }

            // Build the object:

            ObservingHighlight highlight = new ObservingHighlight(
                    timeSortKey,
                    item.getKind(),
                    item.getTime(),
                    item.getPhase(),
                    iconResource,
                    title,
                    timePeriod,
                    message,
                    null,
                    shareMessage,
                    item.getStartIndex(),
                    priority);

            logMessage("Highlight " + timeSortKey + ": " + title);

            return highlight;
        }
        return null;
    }

    /**
     * Writes through apply, which updates the in-memory preferences at once and saves to disk in
     * the background, then logs the change.
     */
    static void savePreferenceInt(SharedPreferences prefs, String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();

        logMessage("Preference changed: " + key + " = " + value);
    }

    /**
     * Splits an Integer into the remainder and the quotient of division by 100, reversing
     * packIndexPair for low parts 0 to 99; 203 gives [3, 2]. Floor division keeps the remainder
     * non-negative, so -7 gives [93, -1]. A null or non-Integer source returns [null, null].
     */
    public static Integer[] splitTimeParts(Object source) {
        Integer[] output = new Integer[]{null, null};
        if (source != null) {
            int input;
            int quotient;
            try {
                input = (Integer) source;
            } catch (Exception ex) {
                return output;
            }

            // Math.floor rounds negative quotients down; plain integer division would give 0 for
            // -7 instead of -1.
            quotient = (int) Math.floor((double) input / 100.0);
            try {
                output[0] = input - quotient * 100;
                output[1] = quotient;
            } catch (Exception ex) {
                // DO NOTHING
            }
        }
        return output;
    }

    /**
     * Sends the text as plain text through a chooser titled with the share action string, so the
     * user picks the receiving app each time.
     */
    static void shareText(Context context, String message) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_action_title)));
    }

    /**
     * Writes false to the survey_<id>_active key that getSurveyActive reads.
     */
    public static void deactivateSurvey(SharedPreferences prefs,
                                        String surveyId) {
        final String preferencePrefix = "survey_";
        final String preferenceSuffix = "_active";

        final String activeKey = preferencePrefix + surveyId + preferenceSuffix;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(activeKey, false);
        editor.apply();
    }

    /**
     * Unlike hideKeyboard, this needs a non-null activity. toggleSoftInput with SHOW_FORCED shows
     * the keyboard when it is hidden and hides it when it is shown.
     */
    public static void toggleKeyboard(FragmentActivity frag) {
        InputMethodManager imm = (InputMethodManager) frag.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Packs two values into one int as bodyId hundreds plus entryType, so packIndexPair(2, 5)
     * gives 502, which splitTimeParts turns back into [2, 5]. entryType must stay within 0 to 99
     * for that round trip to hold.
     */
    public static int packIndexPair(int entryType, int bodyId) {
        return 100 * bodyId + entryType;
    }

    /**
     * Works like savePreferenceInt for booleans, but writes no log message.
     */
    public static void savePreferenceBoolean(SharedPreferences prefs,
                                             String key,
                                             boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Stores the listener in the shared static field, limits real fetches to once per 12 hours
     * (43,200 seconds), registers the XML defaults, then fetches and activates. Within that
     * interval the fetch is served from cache. The completion reports configId and whether the
     * task succeeded, not whether new values were activated.
     */
    public static void fetchRemoteConfigUpdates(ConfigUpdateListener configUpdateListener, String configId) {
        updateListener = configUpdateListener;
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final long cacheExpiration = 3600 * 12;  // in seconds
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Pass the outcome of the fetch to the related listener
                        updateListener.onConfigUpdated(configId, remoteConfig, task.isSuccessful());
                    }
                });
    }

    /**
     * Reads the counter, using counterDefault when it is unset, adds one, writes it back and
     * returns the new value. With default 0 the first call stores and returns 1.
     */
    public static int incrementSurveyCounter(SharedPreferences prefs,
                                             String surveyId,
                                             int counterDefault) {
        final String counterKey = "survey_" + surveyId + "_counter";

        final int currentValue = prefs.getInt(counterKey, counterDefault);
        final int newValue = currentValue + 1;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(counterKey, newValue);
        editor.apply();

        return newValue;
    }

    /**
     * Follows the same flow as fetchRemoteConfigUpdates but reports to fetchListener without an
     * id. Both methods apply the same settings and defaults to the shared default Firebase
     * instance.
     */
    public static void fetchRemoteConfig(ConfigFetchListener configFetchListener) {
        fetchListener = configFetchListener;
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final long cacheExpiration = 3600 * 12;  // in seconds
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Pass the outcome of the fetch to the related listener
                        fetchListener.onConfigFetched(remoteConfig, task.isSuccessful());
                    }
                });
    }

    /**
     * Returns the number, or null, together with an error flag. Empty or null input gives null
     * with the flag set to emptyException, so callers decide whether an empty field is an error. A
     * comma is read as the decimal point, so 3,5 gives 3.5, but 1,234.5 becomes 1.234.5 and fails.
     * Bounds are inclusive: with range {0.0, 10.0}, 10.5 gives null and an error.
     */
    public static Reading parseDoubleInRange(String source, Double[] valueRange, boolean emptyException) {
        Double number = null;
        boolean exception;
        if (source == null || source.trim().length() == 0) {
            exception = emptyException;
        } else {
            exception = true;
            try {
                // Should work with both dots and commas
                number = Double.parseDouble(source.trim().replace(",", "."));
                exception = false;
            } catch (NumberFormatException e) {
                number = null;
            }
            // Test if the number is within range:
            if (number != null && (number < valueRange[0] || number > valueRange[1])) {
                number = null;
                exception = true;
            }
        }
        return new Reading(number, exception);
    }

    /**
     * Sorts a magnitude into bins 0 to 6 by the inclusive upper limits 0.0, 1.25, 2.5, 3.75, 5.0,
     * 8.0 and 10.0. So 2.5 lands in bin 2 and 2.51 in bin 3. Null, or anything above 10.0, gives
     * bin 7.
     */
    static int magnitudeBin(Double magnitude) {
        final int magnitudeBinMoon = 0,
                magnitudeBinNaked = 1,
                magnitudeBinUrban = 2,
                magnitudeBinSmall = 3,
                magnitudeBinBright = 4,
                magnitudeBinLow = 5,
                magnitudeBinLimit = 6,
                magnitudeBinUnknown = 7;

        final double magnitudeMaxMoon = 0.0,
                magnitudeMaxNaked = 1.25,
                magnitudeMaxUrban = 2.5,
                magnitudeMaxSmall = 3.75,
                magnitudeMaxBright = 5.0,
                magnitudeMaxLow = 8.0,
                magnitudeMaxLimit = 10.0;

        int magnitudeBin = magnitudeBinUnknown;

        if (magnitude != null) {
            if (magnitude <= magnitudeMaxMoon)
                magnitudeBin = magnitudeBinMoon;
            else if (magnitude <= magnitudeMaxNaked)
                magnitudeBin = magnitudeBinNaked;
            else if (magnitude <= magnitudeMaxUrban)
                magnitudeBin = magnitudeBinUrban;
            else if (magnitude <= magnitudeMaxSmall)
                magnitudeBin = magnitudeBinSmall;
            else if (magnitude <= magnitudeMaxBright)
                magnitudeBin = magnitudeBinBright;
            else if (magnitude <= magnitudeMaxLow)
                magnitudeBin = magnitudeBinLow;
            else if (magnitude <= magnitudeMaxLimit)
                magnitudeBin = magnitudeBinLimit;
        }

        return magnitudeBin;
    }

    /**
     * Keeps the contract of parseDoubleInRange but accepts only plain integers. There is no comma
     * handling, so 3,5 and 3.5 both fail with an error. Surrounding spaces are trimmed before
     * parsing.
     */
    public static IntReading parseIntInRange(String source, Integer[] valueRange, boolean emptyException) {
        Integer number = null;
        boolean exception;
        if (source == null || source.trim().length() == 0) {
            exception = emptyException;
        } else {
            exception = true;
            try {
                number = Integer.parseInt(source.trim());
                exception = false;
            } catch (NumberFormatException e) {
                number = null;
            }
            // Test if the number is within range:
            if (number != null && (number < valueRange[0] || number > valueRange[1])) {
                number = null;
                exception = true;
            }
        }
        return new IntReading(number, exception);
    }

    /**
     * Body code 1 has no catalog and returns null; codes 0, 2 and any other value search
     * SkyConstants.PLANETS. The first entry whose id equals planetIndex is returned, or null when
     * none match.
     */
    static PlanetEntry findCatalogEntry(int bodyCode, int planetIndex) {

        final int bodyNone = 0, bodyMoon = 1, bodyPlanet = 2;

        List<PlanetEntry> sourceCollection;

        PlanetEntry currentEntry = null;

        switch (bodyCode) {
            case bodyNone:
                sourceCollection = SkyConstants.PLANETS;
                break;
            case bodyMoon:
                sourceCollection = null;  // No catalog entry for the Moon
                break;
            case bodyPlanet:
                sourceCollection = SkyConstants.PLANETS;
                break;
            default:
                sourceCollection = SkyConstants.PLANETS;  // No source collection specified, so use the default
                break;
        }


        if (sourceCollection != null) {
            Iterator<PlanetEntry> planetEntries = sourceCollection.iterator();

            while (planetEntries.hasNext()) {
                currentEntry = planetEntries.next();

                if (currentEntry.getId() == planetIndex) {
                    break;
                }

                // Clearing the entry after each miss makes the method return null when the loop
                // ends without a match.
                currentEntry = null;
            }

        }

        return currentEntry;
    }

    /**
     * Considers only rise and set times strictly after referenceDate and takes the earlier of the
     * two, paired with true for a rise and false for a set. Example: reference 20:00, rise 22:00
     * and set 21:00 pick 21:00 and false. The new pair replaces current only when current is null,
     * has no timestamp, or has a later timestamp, so repeated calls over several sources keep the
     * soonest event.
     */
    public static TimedFlag pickNearestPeriod(DateTime referenceDate, VisibilityTimes source, TimedFlag current) {
        if (source != null) {
            // Find the nearest of the rise and set events for today.

            DateTime nearestEvent = null;
            Boolean nearestPairedState = null;

            if (source.getRise().getTime() != null
                    && source.getRise().getTime().isAfter(referenceDate)) {
                // If the rise event occurred before

                if (source.getSet().getTime() != null
                        && source.getSet().getTime().isAfter(referenceDate)) {
                    // Choose whichever of these events happened most recently

                    if (source.getRise().getTime().isBefore(source.getSet().getTime())) {
                        nearestEvent = source.getRise().getTime();
                        nearestPairedState = true;
                    } else {
                        nearestEvent = source.getSet().getTime();
                        nearestPairedState = false;
                    }
                } else {
                    // Prefer the rise event if it's the only one that occurred

                    nearestEvent = source.getRise().getTime();
                    nearestPairedState = true;
                }
            } else if (source.getSet() != null
                    && source.getSet().getTime() != null
                    && source.getSet().getTime().isAfter(referenceDate)) {
                // If the set event occurred before

                // Prefer the set event if it's the only one that occurred

                nearestEvent = source.getSet().getTime();
                nearestPairedState = false;
            }


            // Compare the data with the most recent data point, if one was provided

            if (current == null
                    || current.getTimestamp() == null
                    || current.getTimestamp().isAfter(nearestEvent)) {
                current = new TimedFlag(nearestEvent, nearestPairedState);
            }
        }

        return current;
    }

    /**
     * Takes the switch date and the today flag from globals; see findIntervalWithState.
     */
    public static RiseSetInfo findCurrentInterval(RangeSet intervalsToFilter,
                                                  DateTime dateTime,
                                                  GlobalParcel globals) {
        return findIntervalWithState(intervalsToFilter, dateTime, globals.getSwitchDate(), globals.isToday());
    }

    /**
     * Picks the interval through findActiveInterval, then sets the reminder state. The state stays
     * NONE when switchDate is null or the interval starts on or after switchDate plus one day.
     * Example: viewing today at 21:30, an interval from 21:00 to 23:00 becomes 21:29 to 23:00 with
     * NOW. An interval from 22:00 to 23:00 keeps its range and gets LATER, as does any qualifying
     * interval when the current date is not being viewed.
     */
    public static RiseSetInfo findIntervalWithState(RangeSet intervalsToFilter,
                                                    DateTime dateTime,
                                                    DateTime switchDate,
                                                    boolean viewCurrentDate) {
        SkyConstants.ReminderState reminderState = SkyConstants.ReminderState.NONE;

        Range currentInterval = findActiveInterval(intervalsToFilter, dateTime);
        // Only an interval with both a lower and an upper bound is kept; anything else yields
        // null with state NONE.
        if (currentInterval != null && currentInterval.hasLowerBound() && currentInterval.hasUpperBound()) {
            DateTime intervalStartDate = (DateTime) currentInterval.lowerEndpoint();
            if (switchDate != null && intervalStartDate.isBefore(switchDate.plusDays(1))) {
                if (!intervalStartDate.isAfter(dateTime) && viewCurrentDate) {
                    // With the NOW state, the start is replaced by dateTime.minusMinutes(1) and
                    // the original end is kept.
                    currentInterval = Range.closed(dateTime.minusMinutes(1), (DateTime) currentInterval.upperEndpoint());
                    reminderState = SkyConstants.ReminderState.NOW;
                } else {
                    reminderState = SkyConstants.ReminderState.LATER;
                }
            }
        } else {
            currentInterval = null;
        }

        return new RiseSetInfo(currentInterval, reminderState);
    }

    /**
     * Guava's asRanges lists ranges in ascending order, so the result is the earliest interval
     * that has not ended before dateTime: either one containing it or the next one after it. An
     * interval ending exactly at dateTime is kept, as is any interval with no upper bound. Null
     * input gives null.
     */
    public static Range findActiveInterval(RangeSet intervals,
                                          DateTime dateTime) {
        Range currentInterval = null;
        if (intervals != null) {
            Iterator<Range> iterator = intervals.asRanges().iterator();
            while (iterator.hasNext()) {
                currentInterval = iterator.next();

                // Intervals that pass the end check against dateTime are skipped. The first
                // remaining one, in the order asRanges() returns, wins. If every interval is skipped, the
                // reset leaves null.
                if (currentInterval.hasUpperBound() && ((DateTime) currentInterval.upperEndpoint()).isBefore(dateTime)) {
                    currentInterval = null;
                } else {
                    break;
                }
            }
        }
        return currentInterval;
    }

    public static int computeSortKey(int bodyCode, SkyConstants.SkyEvent kind, DateTime time) {
        // Each kind ordinal is spaced 10000 apart and each body code 1000000 apart, so
        // getMinuteOfDay() must stay below 10000 to keep groups from overlapping. For example,
        // body 2, ordinal 5 and minute 1230 give 2051230. A missing time uses 9999, which puts it
        // after every timed entry of the same body and kind.
        return time != null
                ? bodyCode * 1000000 + kind.ordinal() * 10000 + time.getMinuteOfDay()
                : bodyCode * 1000000 + kind.ordinal() * 10000 + 9999;
    }

    /**
     * The low two digits of pairedIndex decide the label: 0 is the Sun, 1 the Moon, and 2 a planet
     * named by the hundreds, so 302 names planet 3. Any other low part falls back to the sample's
     * name, or to an empty string when there is no sample.
     */
    public static String describeBody(Context context, AltitudeSample sample, int pairedIndex) {
        Integer[] indexes = splitTimeParts(pairedIndex);

        switch (indexes[0]) {
            case 0:
                return context.getString(R.string.catalog_sun);
            case 1:
                return context.getString(R.string.catalog_moon);
            case 2:
                return planetName(context, indexes[1]);
        }
        return sample != null ? sample.getName() : "";
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits, padding single digits so that 0x0a becomes 0a. A successful result is
     * therefore 32 characters. If MD5 is unavailable, the stack trace is printed and an empty
     * string is returned.
     */
    public static String md5Hex(String input) {
        String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A planet whose phase sample is null or has an id above 4 is treated apart here. The Moon
     * with such a planet gives null; the Moon with any other planet, or with a star, gives 8. Such
     * a planet paired with a planet or a star gives 4. Any other planet gives 8 with a star or
     * another planet of its own group, and 4 with such a planet. Every other pairing, including
     * any with a star or an unknown type first, gives null.
     */
    public static Integer conjunctionPriority(CelestialBody bodyA, CelestialBody bodyB) {
        // Prioritize events involving important planets and the Moon
        // Body types: 1 = Moon, 2 = planet, 3 = star
        if (bodyA.getSeed() == 1) {
            if (bodyB.getSeed() == 2) {
                return bodyB.getPhaseSample() == null || bodyB.getPhaseSample().getId() > 4 ? null : 8;
            }
            if (bodyB.getSeed() == 3)
                return 8;
        } else if (bodyA.getSeed() == 2) {
            if (bodyA.getPhaseSample() == null || bodyA.getPhaseSample().getId() > 4) {
                if (bodyB.getSeed() == 2)
                    return 4;
                if (bodyB.getSeed() == 3)
                    return 4;
            } else {
                if (bodyB.getSeed() == 2)
                    return bodyB.getPhaseSample() == null || bodyB.getPhaseSample().getId() > 4 ? 4 : 8;
                if (bodyB.getSeed() == 3)
                    return 8;
            }
        }

        return null;
    }

    /**
     * Clips every input set to twelve hours on either side of adviceDate, then builds a darkness
     * window and a Moon window, each falling back to a second set when the first gives no range.
     * The text depends on the Moon window. With no range or no position it is a none message,
     * which uses its weather variant when the darkness window has both range and position and
     * names the observatory when one is selected. Otherwise it is a time phrase, and quality
     * becomes GOOD.
     */
    public static Journey buildObservingAdvice(Context context,
                                               RangeSet darknessPeriods,
                                               RangeSet sunriseSunsetTimes,
                                               RangeSet moonriseMoonsetTimes,
                                               RangeSet moonPhasePeriods,
                                               DateTime adviceDate,
                                               GlobalParcel globals,
                                               Locale currentLocale) {
        AdviceWindow bestDarknessWindow = null;
        AdviceWindow bestMoonWindow = null;
        RangeSet localDarknessPeriods = null;
        RangeSet localSunriseSunsetTimes = null;
        RangeSet localMonriseMoonsetTimes = null;
        RangeSet localMoonPhasePeriods = null;
        String text = null;
        SkyConstants.Quality quality = SkyConstants.Quality.NONE;
        try {
            DateTime navigatedDate = adviceDate;
            DateTime switchDate = globals.getNow();

            // Prepare filters: a range of twelve hours on either side of the advice date

            Range todayRange = Range.closed(navigatedDate.minusHours(12), navigatedDate.plusHours(12));

            // subRangeSet returns a view limited to the 24-hour window, cutting any range that
            // crosses its ends. A null input leaves the local set null.
            if (darknessPeriods != null)
                localDarknessPeriods = darknessPeriods.subRangeSet(todayRange);

            if (sunriseSunsetTimes != null)
                localSunriseSunsetTimes = sunriseSunsetTimes.subRangeSet(todayRange);

            // ADVICE 1 | NIGHTSHIFT RECOMMENDATION

            bestDarknessWindow = new AdviceWindow(localDarknessPeriods, navigatedDate);

            // Sunrise and sunset times stand in when the darkness periods give no range.
            if (bestDarknessWindow.getRange() == null && localSunriseSunsetTimes != null) {
                bestDarknessWindow = new AdviceWindow(localSunriseSunsetTimes, navigatedDate);
            }

            if (moonriseMoonsetTimes != null)
                localMonriseMoonsetTimes = moonriseMoonsetTimes.subRangeSet(todayRange);

            if (moonPhasePeriods != null)
                localMoonPhasePeriods = moonPhasePeriods.subRangeSet(todayRange);

            // ADVICE 2 | BEST MOON PHASE

            bestMoonWindow = new AdviceWindow(localMonriseMoonsetTimes, navigatedDate);

            if (bestMoonWindow.getRange() == null && localMoonPhasePeriods != null) {
                bestMoonWindow = new AdviceWindow(localMoonPhasePeriods, navigatedDate);
            }

            // Selects the weather wording of the none messages below; it does not affect the time
            // phrases.
            boolean switchDatePermissible = bestDarknessWindow.getRange() != null && bestDarknessWindow.getPosition() != null;
            String advicePrefix = null;

            String observatoryName = globals.getSelectedObservatory() != null ? globals.getSelectedObservatory().getName() : null;

            if (bestMoonWindow.getRange() == null) {
                if (observatoryName != null) {
                    advicePrefix = switchDatePermissible
                            ? String.format(Locale.US, context.getResources().getString(R.string.observing_advice_none_weather), observatoryName)
                            : String.format(Locale.US, context.getResources().getString(R.string.observing_advice_none), observatoryName);
                } else {
                    advicePrefix = switchDatePermissible ? context.getResources().getString(R.string.observing_advice_none_nolocation_weather) : context.getResources().getString(R.string.observing_advice_none_nolocation);
                }
            } else if (bestMoonWindow.getPosition() == null) {
                if (observatoryName != null) {
                    advicePrefix = switchDatePermissible
                            ? String.format(Locale.US, context.getResources().getString(R.string.observing_advice_none_weather), observatoryName)
                            : String.format(Locale.US, context.getResources().getString(R.string.observing_advice_none), observatoryName);
                } else {
                    advicePrefix = switchDatePermissible ? context.getResources().getString(R.string.observing_advice_none_nolocation_weather) : context.getResources().getString(R.string.observing_advice_none_nolocation);
                }
            } else {
                switch (bestMoonWindow.getPosition()) {
                    // The position reaches formatTimePeriod in swapped form: EARLIER is phrased
                    // with PeriodMode.LATER and LATER with PeriodMode.EARLIER, each from the
                    // window's single time relative to the current moment taken from globals.
                    case EARLIER:
                        advicePrefix = String.format(Locale.US,
                                context.getResources().getString(R.string.observing_advice),
                                SkyLabels.formatTimePeriod(context,
                                        bestMoonWindow.getTime(),
                                        null,
                                        switchDate,
                                        currentLocale,
                                        SkyConstants.TimeUnit.MINUTE,
                                        false,
                                        SkyLabels.PeriodMode.LATER));

                        break;

                    case LATER:
                        advicePrefix = String.format(Locale.US,
                                context.getResources().getString(R.string.observing_advice),
                                SkyLabels.formatTimePeriod(context,
                                        bestMoonWindow.getTime(),
                                        null,
                                        switchDate,
                                        currentLocale,
                                        SkyConstants.TimeUnit.MINUTE,
                                        false,
                                        SkyLabels.PeriodMode.EARLIER));

                        break;

                    // BETWEEN formats the window's lower and upper endpoints as a span.
                    case BETWEEN:
                        advicePrefix = String.format(Locale.US,
                                context.getResources().getString(R.string.observing_advice),
                                SkyLabels.formatTimePeriod(context,
                                        (DateTime) bestMoonWindow.getRange().lowerEndpoint(),
                                        (DateTime) bestMoonWindow.getRange().upperEndpoint(),
                                        switchDate,
                                        currentLocale,
                                        SkyConstants.TimeUnit.MINUTE,
                                        false,
                                        SkyLabels.PeriodMode.BETWEEN));

                        break;
                }

                // Quality becomes GOOD only on this path; every none message leaves it at NONE.
                quality = SkyConstants.Quality.GOOD;
            }

            text = advicePrefix;

        } catch (Exception e) {
            // DO NOTHING
        }

        // Any exception before this point leaves text null and quality NONE, but the windows and
        // local sets already built are still returned.
        return new Journey(text,
                quality,
                bestDarknessWindow,
                bestMoonWindow,
                localMonriseMoonsetTimes,
                localMoonPhasePeriods);
    }

    /**
     * Index 3, and any index not listed, keeps the Jupiter image set as the default.
     */
    public static int planetDrawable(int planetIndex) {
        int drawable = R.drawable.img_jupiter;
        switch (planetIndex) {
            case 0:
                drawable = R.drawable.img_mercury;
                break;
            case 1:
                drawable = R.drawable.img_venus;
                break;
            case 2:
                drawable = R.drawable.img_mars;
                break;
            case 4:
                drawable = R.drawable.img_saturn;
                break;
            case 5:
                drawable = R.drawable.img_uranus;
                break;
            case 6:
                drawable = R.drawable.img_neptune;
                break;
        }

        return drawable;
    }

    /**
     * Indexes 0 to 6 name the planets from Mercury outward, skipping Earth. Any other index gives
     * an empty string.
     */
    static String planetName(Context context, int planetIndex) {
        String name = "";
        switch (planetIndex) {
            case 0:
                name = context.getString(R.string.catalog_planet_mercury);
                break;
            case 1:
                name = context.getString(R.string.catalog_planet_venus);
                break;
            case 2:
                name = context.getString(R.string.catalog_planet_mars);
                break;
            case 3:
                name = context.getString(R.string.catalog_planet_jupiter);
                break;
            case 4:
                name = context.getString(R.string.catalog_planet_saturn);
                break;
            case 5:
                name = context.getString(R.string.catalog_planet_uranus);
                break;
            case 6:
                name = context.getString(R.string.catalog_planet_neptune);
                break;
        }
        return name;
    }

    /**
     * Inclusive at both ends: min 3 and max 5 asks nextInt(3) for a value from 0 to 2 and shifts
     * it to 3 to 5. Equal bounds always give min. A max below min makes the bound non-positive,
     * and nextInt throws IllegalArgumentException.
     */
    public static int randomInRange(int min, int max) {
        return SkyConstants.RANDOM.nextInt((max - min) + 1) + min;
    }

    /**
     * Turns one day's rise and set into the range during which the body is up. With both present,
     * the result is [rise, set] when set is after rise, and null otherwise. With only set, it runs
     * from the start of givenDate's day to set, or covers everything up to set when givenDate is
     * missing or its midnight is not before set. With neither, it is null if the body never rises,
     * otherwise givenDate's whole day, or all time when givenDate is null.
     */
    static Range computeVisibleWindow(DateTime rise, DateTime set, DateTime givenDate, RiseSetFilter flag) {

        Range result;

        if (rise == null) {
            if (set == null) {
                // If neither rise nor set occurs on the current day

                result = flag == RiseSetFilter.RS_NEVER_RISES
                        ? null
                        : (givenDate != null
                        ? Range.closed(givenDate.withTimeAtStartOfDay(), givenDate.withTimeAtStartOfDay().plusDays(1))
                        : Range.all());
            } else {
                // If only set occurs on the current day

                result = givenDate != null && givenDate.withTimeAtStartOfDay().isBefore(set)
                        ? Range.closed(givenDate.withTimeAtStartOfDay(), set)
                        : Range.upTo(set, BoundType.CLOSED);
            }
        } else {
            // With only rise, the range runs from rise to the next midnight; with rise at 19:00
            // and givenDate on that day, this gives 19:00 to 00:00. When givenDate is missing, the
            // range is unbounded above.
            if (set == null) {
                // If only rise occurs on the current day

                result = givenDate != null && givenDate.withTimeAtStartOfDay().plusDays(1).isAfter(rise)
                        ? Range.closed(rise, givenDate.withTimeAtStartOfDay().plusDays(1))
                        : Range.downTo(rise, BoundType.CLOSED);
            } else {
                // If both rise and set occur on the current day
                if (set.isAfter(rise)) {
                    result = Range.closed(rise, set);
                } else {
                    // Non-valid

                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Receives the shared Firebase config and whether the fetch task succeeded; it is called from
     * the completion callback of fetchRemoteConfig.
     */
    public interface ConfigFetchListener {
        void onConfigFetched(FirebaseRemoteConfig remoteConfig,
                             boolean isSuccessful);
    }

    /**
     * Works like ConfigFetchListener, but also passes back the id given to
     * fetchRemoteConfigUpdates, letting one listener tell several requests apart.
     */
    public interface ConfigUpdateListener {
        void onConfigUpdated(String configId,
                             FirebaseRemoteConfig remoteConfig,
                             boolean isSuccessful);
    }

    public interface ListCallback {
        void onItemsReady(List data);
    }
}
