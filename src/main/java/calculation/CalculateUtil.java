/*
 * Computes one observing report for an observatory and a date. It first refreshes or reads the
 * weather when the weather preference allows it, then runs GlobalParcel.calculate. It can then
 * build a sorted list of highlights from planets, lunar eclipses, collected sky events and
 * seasonal checks. All steps share static fields set in startCalculation, which must be called on
 * the main thread because it creates and executes AsyncTasks there. The result goes to the calling
 * Context, which must implement ResultListener.
 */
package calculation;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.ObservingHighlight;
import com.telvetec.nightshift.ObservingParams;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyEventUtils;
import com.telvetec.nightshift.SkyLabels;

import celestial.AltitudeSample;
import celestial.CelestialBody;
import app.dashboard.DashboardViewModel;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Range;
import app.lunareclipse.LunarEclipseConverter;
import app.lunareclipse.LunarEclipseDetails;
import app.lunareclipse.LunarEclipseItem;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.observatory2.SkyViewModel;
import app.zenrevio.AltitudeComparator;
import app.zenrevio.PlanetEntry;
import app.zenrevio.RiseSetComparator;
import org.joda.time.DateTime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Runs one calculation at a time through static state. The steps run as a chain of AsyncTasks: an
 * optional weather download, then a weather read, then the global calculation, then optional
 * highlights, and finally the listener. Each step starts the next from its onPostExecute, so the
 * steps never overlap. A startCalculation made while a run is in progress waits until that run
 * has handed on its result.
 */
public abstract class CalculateUtil {

    /**
     * Each run appends these to statusLog in step order: at most one download entry, then one read
     * entry. No entry is added when the weather preference is off.
     */
    public enum CalcStatus
    {
        WEATHER_DOWNLOAD_OK,
        WEATHER_DOWNLOAD_FAILED,
        WEATHER_READ_OK,
        WEATHER_READ_FAILED
    }

    /**
     * The Context given to startCalculation is cast to this type. The highlights argument is null
     * when highlights were not requested or none were added.
     */
    public interface ResultListener {
        public void onCalculationFinished(GlobalParcel calculation, WeatherCollection weather, ArrayList highlights, ArrayList statusLog);
    }

    /**
     * Replaced by a new GlobalParcel at every start. Every background step reads or fills it.
     */
    private static GlobalParcel calculation;
    /**
     * Assigned only when a read returns a non-empty collection. A failed read leaves the previous
     * value in place.
     */
    private static WeatherCollection weather;
    /**
     * Null until addHighlight adds the first item.
     */
    private static ArrayList highlights;
    private static ArrayList statusLog;

    /**
     * Read by CalcGlobalTask to choose between the highlights step and finishing at once.
     */
    private static boolean highlightsPending;

    private static SharedPreferences prefs;
    private static SkyViewModel meteorModel;
    private static Context appContext;
    private static ResultListener listener;
    /**
     * Reset to System.nanoTime() at the start and after each step via timestamp.
     */
    private static long startTime;

    /**
     * True from the start of a run until finish. While it is set, new starts are deferred.
     */
    private static boolean running;
    /**
     * Deferred starts held in FIFO order. finish releases one per completed run.
     */
    private static final ArrayDeque<Runnable> waiting = new ArrayDeque<>();

    /**
     * The context must be a Service or an AppCompatActivity and must implement ResultListener,
     * otherwise the casts below throw ClassCastException.
     */
    public static void startCalculation(Context context, DateTime now, Observatory observatory, boolean calculateHighlights, boolean saveSelectedObservatory) {

        // The run in progress still reads the shared fields, so this one starts after it.
        if (running) {
            // The lambda captures the arguments, so the deferred run uses exactly the values of
            // this call.
            waiting.add(() -> startCalculation(context, now, observatory, calculateHighlights, saveSelectedObservatory));
            return;
        }
        running = true;
        startTime = System.nanoTime();

        FirebaseCrashlytics.getInstance().log("B|CalculateUtil::startCalculation");
        NightshiftUtils.logError("CalculateUtil::startCalculation");

        // The application context is kept because the background tasks use it for resources and
        // files after this call returns.
        appContext = context.getApplicationContext();
        listener = (ResultListener)context;
        highlightsPending = calculateHighlights;
        statusLog = new ArrayList();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Clears shared observing state before the highlights step fills bodyList and eventList
        // again.
        ObservationState.getInstance().reset();

        calculation = new GlobalParcel(now);
        calculation.setObservatory(observatory, prefs, saveSelectedObservatory);
        // Cleared so that addHighlight starts a fresh list for this run.
        highlights = null;

        DashboardViewModel weatherModel;
        // A Service gets newly constructed view models. An activity gets view models scoped to it
        // through ViewModelProvider.
        if (context instanceof Service) {
            meteorModel = new SkyViewModel(((Service)context).getApplication());
            weatherModel = new DashboardViewModel(((Service)context).getApplication());
        }
        else {
            meteorModel = new ViewModelProvider((AppCompatActivity)context).get(SkyViewModel.class);
            weatherModel = new ViewModelProvider((AppCompatActivity)context).get(DashboardViewModel.class);
        }

        // The preference defaults to true. When it is off, both weather steps are skipped and the
        // chain goes straight to the global calculation.
        if (prefs.getBoolean("conditions_useweather", true)) {
            boolean fetchWeather = NightshiftUtils.isWeatherDownloadDue(
                    calculation.getObservatoryId(),
                    prefs,
                    calculation);
            // The flag carries the due check into the branch and is then cleared, so after this
            // block it is false in both cases.
            calculation.setObservatoryChanged(fetchWeather);
            if (calculation.isObservatoryChanged()){
                calculation.setObservatoryChanged(false);
                new FetchWeatherTask(weatherModel).execute(calculation.getSelectedObservatory());
            }
            else {
                new ReadWeatherTask().execute();
            }
        }
        else {
            new CalcGlobalTask().execute();
        }
        startTime = timestamp("startCalculation", startTime);
    }

    /**
     * Ignores null items and creates the list lazily, so highlights stays null when nothing is
     * added.
     */
    private static void addHighlight(ObservingHighlight item)
    {
        if (item != null) {
            if (highlights == null) highlights = new ArrayList<>();
            highlights.add(item);
        }
    }

    // Hands the run's result to the listener, then starts the calculation that waited for it.
    private static void finish(ArrayList result) {
        // Clearing running before the callback lets a startCalculation made inside the listener
        // begin at once. A queued start polled afterwards then sees running set and is queued
        // again.
        running = false;
        listener.onCalculationFinished(calculation, weather, result, statusLog);
        if (!waiting.isEmpty()) {
            waiting.poll().run();
        }
    }

    /**
     * Returns the current System.nanoTime(), which callers store as the new startTime.
     */
    private static long timestamp(String step, long ts)
    {
        long result = System.nanoTime();


        return result;
    }


    /**
     * Downloads the forecast for the selected observatory on a background thread, records the
     * download time on success, and always hands on to ReadWeatherTask.
     */
    private static class FetchWeatherTask extends AsyncTask<Observatory, Integer, Boolean> {

        private DashboardViewModel weatherModel;

        public FetchWeatherTask(DashboardViewModel weatherModel) {
            this.weatherModel = weatherModel;
        }

        @Override
        protected Boolean doInBackground(Observatory... observatory) {

            // The base URL comes from a preference with a default. The two %s placeholders take
            // latitude and longitude.
            final String templateWeatherUrl = prefs.getString("url_base_openweathermap", "http://api.openweathermap.org") + "/data/2.5/forecast?lat=%s&lon=%s&mode=xml&APPID=YOUR_OPENWEATHERMAP_APP_ID";

            // Commas are replaced with dots so the coordinates always reach the query with a dot
            // separator.
            String latString = Double.toString(observatory[0].getLocation().getLatitude()).replace(",", ".");
            String lonString = Double.toString(observatory[0].getLocation().getLongitude()).replace(",", ".");

            String url = String.format(templateWeatherUrl, latString, lonString);

            // Saves the response under the observatory's weather file name. The returned Boolean
            // decides which status is logged.
            return SkyEventUtils.downloadFile(appContext,
                    getClass().getName(),
                    url,
                    NightshiftUtils.weatherFileName(observatory[0].getId()),
                    "weather_forecast",
                    "OpenWeatherMap");
        }

        @Override
        protected void onPreExecute() {
            FirebaseCrashlytics.getInstance().log("B|CalculateUtil::DownloadWeatherForecast");
            NightshiftUtils.logError("CalculateUtil::DownloadWeatherForecast");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                statusLog.add(CalcStatus.WEATHER_DOWNLOAD_OK);

                // Observatory id 0 records the download time in shared preferences. Any other id
                // records it through the view model on a background executor and on the
                // observatory object itself.
                if (calculation.getObservatoryId() == 0)      {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("dateWeatherLastDownloaded", new DateTime().getMillis());
                    editor.apply();
                }
                else
                {
                    // The id is copied into a final local so the lambda captures a fixed value.
                    final int observatoryId = calculation.getObservatoryId();
                    AsyncTask.execute(() -> weatherModel.recordWeather(observatoryId, new DateTime()));
                    calculation.getSelectedObservatory().setWeatherDownloadTime(new DateTime());
                }
            }
            else {
                statusLog.add(CalcStatus.WEATHER_DOWNLOAD_FAILED);
            }
            startTime = timestamp("DownloadWeatherForecast", startTime);
            // The read runs after a failed download too, so an earlier saved file can still be
            // used.
            new ReadWeatherTask().execute();
        }
    }

    /**
     * Reads the saved forecast for the selected observatory and then starts the global
     * calculation.
     */
    private static class ReadWeatherTask extends AsyncTask<Void, Integer, WeatherCollection> {

        @Override
        protected WeatherCollection doInBackground(Void... voids) {
           return SkyEventUtils.readWeather(appContext, calculation.getSelectedObservatory());
        }

        @Override
        protected void onPreExecute() {
            FirebaseCrashlytics.getInstance().log("B|CalculateUtil::ReadWeatherForecast");
            NightshiftUtils.logError("CalculateUtil::ReadWeatherForecast");
        }

        @Override
        protected void onPostExecute(WeatherCollection result) {
            // A null result and an empty result are both logged as a failed read and leave weather
            // unchanged.
            if ((result == null) || (result.isEmpty())) {
                statusLog.add(CalcStatus.WEATHER_READ_FAILED);
            }
            else {
                weather = result;
                statusLog.add(CalcStatus.WEATHER_READ_OK);
            }
            startTime = timestamp("ReadWeatherForecast", startTime);
            new CalcGlobalTask().execute();
        }
    }

    /**
     * Runs GlobalParcel.calculate in the background with the preferences and the current weather,
     * which may be null.
     */
    private static class CalcGlobalTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            calculation.calculate(prefs, weather);
            return true;
        }

        @Override
        protected void onPreExecute() {
            FirebaseCrashlytics.getInstance().log("B|CalculateUtil::CalcGlobal");
            NightshiftUtils.logError("CalculateUtil::CalcGLobal");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The next step is chosen here. Without highlights, the listener gets null as the
            // highlights list.
            if (highlightsPending) {
                new CalcHighlightsTask().execute();
            }
            else {
                finish(null);
            }
            startTime = timestamp("CalcGlobal", startTime);
        }
    }

    /**
     * Builds highlights in the background. It fills ObservationState lists and the static
     * highlights list, then sorts the highlights with AltitudeComparator.
     */
    private static class CalcHighlightsTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            ObservationState state = ObservationState.getInstance();

            // Counts planets whose first observing-window rating is not NONE. The count drives the
            // all-planets highlight below.
            int numberOfBrightPlanets = 0;
            state.bodyList = new ArrayList<CelestialBody>();
            int i = 0;

            // Each planet gets its list position as index i, so bodies are created in
            // SkyConstants.PLANETS order before the sort.
            for (PlanetEntry planet : (List<PlanetEntry>) SkyConstants.PLANETS) {
                CelestialBody sample = SkyEventUtils.createBody(2, i, calculation.getDate(), planet);
                CelestialBody body = SkyEventUtils.calculateEvents(sample, calculation.getDate(), calculation, calculation.getSelectedObservatory());
                body.computeFor(calculation.getSelectedObservatory(), calculation);
                state.bodyList.add(body);

                if (body.getObservingWindow().getFirstRating() != SkyConstants.Quality.NONE) {
                    numberOfBrightPlanets++;
                }
                i++;
            }
            // Sorted with RiseSetComparator after every planet is added.
            Collections.sort(state.bodyList, new RiseSetComparator());
            FirebaseCrashlytics.getInstance().log("B|Planets calculated");

            ArrayList highlightsList = SkyEventUtils.collectEvents(calculation.getDate(), meteorModel, calculation.getSelectedObservatory());

            // The promotion text is built once and appended to each share message below.
            String promotionPart = appContext.getResources().getString(R.string.share_promotion_event, "https://play.google.com/store/apps/details?id=com.example.stargazer&referrer=utm_source%3Dstargazer%26utm_medium%3Dshare%26utm_campaign%3Devent", appContext.getResources().getString(R.string.share_hashtags));

            // Upcoming showers are loaded only when siteList is null or empty.
            if ((state.siteList == null) || (state.siteList.size() == 0)) {
                state.eventList = meteorModel.getUpcomingShowers(calculation.getDate(), calculation.getSelectedObservatory());
            }

            FirebaseCrashlytics.getInstance().log("B|Meteor showers calculated");

            ArrayList<LunarEclipseItem> lunarEclipses = meteorModel.getEclipses(calculation.getDate());
            // The moon body is computed once and reused for every eclipse in the list.
            if ((lunarEclipses != null) && (lunarEclipses.size() != 0)){

                CelestialBody moon = SkyEventUtils.createBody(1, 0, calculation.getDate(), null);
                CelestialBody planet = SkyEventUtils.calculateEvents(moon, calculation.getDate(), calculation, calculation.getSelectedObservatory());

                for (LunarEclipseItem le : lunarEclipses) {
                    LunarEclipseDetails led = LunarEclipseConverter.convert(le);

                    // The period covers eclipse start to end. The peak is formatted as a single
                    // time with a null end.
                    String period = SkyLabels.formatTimePeriod(appContext, led.getStart().getValue(), led.getEnd().getValue(), calculation.getNow(), appContext.getResources().getConfiguration().locale, SkyConstants.TimeUnit.MINUTE, false, SkyLabels.PeriodMode.ALL);
                    String peak = SkyLabels.formatTimePeriod(appContext, led.getPeak().getValue(), null, calculation.getNow(), appContext.getResources().getConfiguration().locale, SkyConstants.TimeUnit.MINUTE, false, SkyLabels.PeriodMode.ALL);


                    String headline = "";
                    String message = "";
                    String sharing = "";
                    SkyConstants.SkyEvent sweId = null;

                    // The closed range clips each of the moon's four observing-window range sets
                    // to the eclipse interval before the advice is built.
                    Range times = Range.closed(led.getStart().getValue(), led.getEnd().getValue());
                    RangeSet astroRanges = planet.getObservingWindow().getSecondOrigins().subRangeSet(times);
                    RangeSet navalRanges = planet.getObservingWindow().getSecondDestinations().subRangeSet(times);
                    RangeSet lightRanges = planet.getObservingWindow().getFirstOrigins().subRangeSet(times);
                    RangeSet moonRanges = planet.getObservingWindow().getFirstDestinations().subRangeSet(times);

                    String advice = NightshiftUtils.buildObservingAdvice(appContext, astroRanges, navalRanges, lightRanges, moonRanges, led.getPeak().getValue(), calculation, appContext.getResources().getConfiguration().locale).getLabel();

                    // Only PARTIAL and TOTAL set values. Any other kind keeps the empty strings
                    // and null sweId set above.
                    switch (led.getKind()) {
                        case PARTIAL:
                            headline = appContext.getString(R.string.highlight_lunareclipse_partial_title);
                            message = String.format(Locale.US, appContext.getString(R.string.highlight_lunareclipse_partial), period, peak);
                            sharing = String.format(Locale.US, appContext.getString(R.string.highlight_lunareclipse_partial_share), period, peak, promotionPart);
                            sweId = SkyConstants.SkyEvent.PARTIAL_LUNAR_ECLIPSE;
                            break;
                        case TOTAL:
                            headline = appContext.getString(R.string.highlight_lunareclipse_total_title);
                            message = String.format(Locale.US, appContext.getString(R.string.highlight_lunareclipse_total), period, peak);
                            sharing = String.format(Locale.US, appContext.getString(R.string.highlight_lunareclipse_total_share), period, peak, promotionPart);
                            sweId = SkyConstants.SkyEvent.TOTAL_LUNAR_ECLIPSE;
                            break;
                    }

                    // The highlight takes the eclipse end time as its time value.
                    ObservingHighlight highlight = new ObservingHighlight(1112,
                            sweId,
                            led.getEnd().getValue(),
                            SkyConstants.TimeUnit.MINUTE,
                            R.drawable.ic_event_eclipse,
                            headline,
                            period,
                            message,
                            advice,
                            sharing,
                            NightshiftUtils.packIndexPair(1, 1),
                            4);

                    addHighlight(highlight);
                }
            }
            FirebaseCrashlytics.getInstance().log("B|Lunar eclipses calculated");

            // Entries for which buildHighlight returns null are skipped. The others get advice
            // filled before they are added.
            for(ObservingParams eventData : (ArrayList<ObservingParams>) highlightsList) {

                ObservingHighlight highlight = NightshiftUtils.buildHighlight(
                        appContext,
                        eventData,
                        calculation.getNow(),
                        calculation.getSwitchDate(),
                        5);

                if (highlight != null) {
                    highlight.fillAdvice(appContext, eventData, calculation, appContext.getResources().getConfiguration().locale);
                    addHighlight(highlight);
                }
            }


            // Needs at least seven planets rated above NONE. For example, six gives no highlight.
            if (numberOfBrightPlanets >= 7) {
                addHighlight(new ObservingHighlight(777,
                    SkyConstants.SkyEvent.OTHER,
                    null,
                    null,
                    R.drawable.ic_event_allplanetsvisible,
                    appContext.getString(R.string.highlight_all_planets_title),
                    SkyLabels.formatObservingNight(appContext, calculation),
                    appContext.getString(R.string.highlight_all_planets),
                    appContext.getString(R.string.highlight_all_planets_advice),
                    appContext.getString(R.string.highlight_all_planets_share, calculation.getSelectedObservatory().getName(), promotionPart),
                    null,
                    2));
            }

            // Summer means June or July and winter means December or January, both by calendar
            // month of the calculation date.
            final boolean isSummer = ((calculation.getDate().getMonthOfYear() == 6) || (calculation.getDate().getMonthOfYear() == 7));
            final boolean isWinter = ((calculation.getDate().getMonthOfYear() == 12) || (calculation.getDate().getMonthOfYear() == 1));


            if (calculation.getColorRanges() != null) {
                // Requires color ranges whose first rating is set and not NONE.
                if ((calculation.getColorRanges().getFirstRating() != null) && (calculation.getColorRanges().getFirstRating() != SkyConstants.Quality.NONE))
                {
                    // Qualifies latitudes from 50 up to but not including 65 in summer, or from
                    // -50 down to but not including -65 in winter. For example, 55 in July and -55
                    // in January pass, while 65 or 55 in January fail.
                    if (((calculation.getSelectedObservatory().getLocation().getLatitude() >= 50) && (calculation.getSelectedObservatory().getLocation().getLatitude() < 65) && isSummer) ||
                            ((calculation.getSelectedObservatory().getLocation().getLatitude() <= -50) && (calculation.getSelectedObservatory().getLocation().getLatitude() > -65) && isWinter)) {

                        // Latitude 0 or above picks the northern adjective, anything below picks
                        // the southern one.
                        final String i_hemisphere = (calculation.getSelectedObservatory().getLocation().getLatitude() >= 0) ? appContext.getString(R.string.cardinal_N_adjective) : appContext.getString(R.string.cardinal_S_adjective);

                        addHighlight(new ObservingHighlight(888,
                            SkyConstants.SkyEvent.NLC,
                            null,
                            null,
                            R.drawable.ic_event_nlc,
                            appContext.getString(R.string.highlight_noctilucentclouds_title),
                                SkyLabels.formatObservingNight(appContext, calculation),
                            appContext.getString(R.string.highlight_noctilucentclouds, i_hemisphere),
                                null,
                            appContext.getString(R.string.highlight_noctilucentclouds_share, i_hemisphere, calculation.getSelectedObservatory().getName(), promotionPart),
                                null,
                            1));
                    }
                }
            }

            // Sorted only when at least one highlight was added.
            if (highlights != null) {
                Collections.sort(highlights, new AltitudeComparator());
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            FirebaseCrashlytics.getInstance().log("B|CalculateUtil::CalcHighlights");
            NightshiftUtils.logError("CalculateUtil::CalcHighlights");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Passes highlights as they are, which may still be null.
            startTime = timestamp("CalcHighlights", startTime);
            finish(highlights);
        }
    }
}
