/*
 * Shows the details screen for one sky body, chosen by a tag or by a type and id passed in the
 * launching intent. onCreate reads the intent and sets up the views, then starts BodyLoadTask when
 * a global parcel is present. BodyLoadTask rebuilds the body in the shared ObservationState
 * singleton and picks the best-scoring telescope in the background, then fills the header, diagram
 * and the two fragments on the main thread. A date change runs PrepareBodyTask and then
 * BodyLoadTask, and a pending refresh on resume first runs WeatherLoadTask. The header image is
 * loaded from a cached file when the window gains focus, and a tap starts DssDownloadTask, which
 * then hands off to BodyImageTask.
 */
package com.telvetec.nightshift;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import adapter.BodyPagerAdapter;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.route.BodyId;
import app.route.Leg;
import app.route.Reading;
import app.observatory2.SkyViewModel;
import app.starmap.ObjectFinder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityBodyDetails extends AppCompatActivity implements LocationDateFragment.BodyInfoListener {

    /**
     * Pixel size of the header image, read in onWindowFocusChanged. It stays 0 until the window
     * first gets focus, and BodyImageTask and DssDownloadTask both read it to size and shape the
     * image.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Shared singleton whose selectedBody is written on a background thread by BodyLoadTask and
     * read by the info dialog and by BodyLoadTask.onPostExecute. Opening the dialog before the
     * first load finishes finds no body for this screen.
     */
    private ObservationState state;

    /**
     * Holds the date, observatory and derived values. It stays null unless the intent carries it,
     * and in that case no body load starts in onCreate.
     */
    private GlobalParcel globalParams = null;
    /**
     * Starts from the intent extra. WeatherLoadTask replaces it only with a non-empty result, and
     * it is passed to calculate, the diagram and both fragments.
     */
    private WeatherCollection weatherCollection = null;

    /**
     * True when the newly chosen date is before the current one, which makes the fragment slide in
     * from the left. For example, going from the 10th back to the 9th gives true. It starts false,
     * so the first load slides in from the right.
     */
    private boolean sameBody = false;

    /**
     * Type-and-constellation label built in BodyLoadTask.onPostExecute for planets, deep-sky
     * objects and double stars. The info dialog reuses it, and it stays null for the other types.
     */
    private String subtitle = null;
    private String title;

    private BodyId bodyKey;

    /**
     * Stays null until the first date change, so the back key returns RESULT_OK only after the
     * user has picked a new date.
     */
    private Intent resultIntent = null;

    /**
     * Raw list of Leg objects, filled only when BodyLoadTask finds a shareable event with a
     * complete observing window. Otherwise it keeps its earlier value, which may be null, when it
     * is put into the fragment arguments.
     */
    private ArrayList telescopes;

    /**
     * Menu kept from onCreateOptionsMenu.
     */
    private Menu optionsMenu = null;

    private CollapsingToolbarLayout collapsingToolbar;
    ImageView badgeIcon;
    TextView subtitleText;
    private ObjectImageView bodyImage;
    private SkyViewModel detailViewModel;
    private DashboardViewModel telescopeViewModel;
    private ProgressBar viewPagerProgress;
    /**
     * Sky brightness passed to Astronomy.observationResult for every telescope. It comes from the
     * preference, or 21.00 when parsing yields no value.
     */
    private Double observatorySqm;

    /**
     * Called by LocationDateFragment when the user picks a date. It rebuilds the global parcel for
     * that date, records the result for the caller and reloads the body.
     */
    @Override
    public void onDateChanged(DateTime date) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ObservationState.getInstance();

        // This must run before globalParams is replaced, because it compares the old date with the
        // new one.
        sameBody = this.globalParams.getDate().isAfter(date);

        // A new GlobalParcel is built from the date alone, so the current observatory is read
        // first and set on the new parcel.
        Observatory observatory = this.globalParams.getSelectedObservatory();
        this.globalParams = new GlobalParcel(date);
        this.globalParams.setObservatory(observatory, preferences, true);

        // Each date change overwrites the result, so the caller gets the last date chosen, both as
        // epoch millis and as the full parcel.
        this.resultIntent = new Intent();
        this.resultIntent.putExtra("com.telvetec.nightshift.date", date.getMillis());
        this.resultIntent.putExtra("com.telvetec.nightshift.global", this.globalParams);

        // PrepareBodyTask recalculates the new parcel off the main thread and then starts
        // BodyLoadTask with the same date.
        new PrepareBodyTask().execute(new DateTime[]{date});
    }

    /**
     * Returns the chosen date to the caller only when resultIntent was set by onDateChanged.
     * Otherwise the activity ends with the default result.
     */
    @Override
    public void onBackPressed() {

        if (this.resultIntent != null) {
            setResult(RESULT_OK, this.resultIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_body_details_new);

        //setup toolbar
        MaterialToolbar chartToolbar = findViewById(R.id.chart_toolbar);
        setSupportActionBar(chartToolbar);

        // The body is identified either by a single tag extra or by a type and id pair.
        // Bundle.getInt returns 0 for a key that is missing.
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra("com.telvetec.nightshift.bodytag")) {
            this.bodyKey = new BodyId((Integer.valueOf(bundle.getInt("com.telvetec.nightshift.bodytag"))));
        } else {
            this.bodyKey = new BodyId(Integer.valueOf(bundle.getInt("com.telvetec.nightshift.bodytype")), Integer.valueOf(bundle.getInt("com.telvetec.nightshift.bodyid")));
        }
        // The global parcel is optional. Without it, onCreate starts no load.
        if (getIntent().hasExtra("com.telvetec.nightshift.global")) {

            this.globalParams = bundle.getParcelable("com.telvetec.nightshift.global");
        }
        if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
            this.weatherCollection = bundle.getParcelable("com.telvetec.nightshift.weathercollection");

        }

        boolean isDark = NightshiftUtils.isDarkMode(this);

        // Gives the app bar the shared-element transition name "image", so the opening transition
        // can animate into it.
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), "image");
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        // Both view models are scoped to this activity. telescopeViewModel is queried from
        // BodyLoadTask's background thread.
        this.detailViewModel = new ViewModelProvider(this).get(SkyViewModel.class);
        this.telescopeViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        BodyPagerAdapter adapter = new BodyPagerAdapter(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        this.bodyImage = (ObjectImageView) findViewById(R.id.body_image);
        // In dark mode the header image is tinted by multiplying it with the primary color.
        if (isDark) this.bodyImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
        this.viewPagerProgress = findViewById(R.id.viewpager_progress);
        this.subtitleText = findViewById(R.id.textBadgeSubtitle);
        this.badgeIcon= findViewById(R.id.imageBadgeIcon);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored as a string, with "21.00" used when it is unset. Any value that
        // parseDoubleInRange returns as null, such as text that is not a number, falls back to
        // 21.00 below.
        Reading reading = NightshiftUtils.parseDoubleInRange(sharedPreferences.getString("observatory_default_sqm", "21.00"),SkyConstants.COMFORT_RANGE,true);
        if (reading.getValue() != null) {
            this.observatorySqm = reading.getValue();
        } else {
            this.observatorySqm = 21.00;
        }

        this.state = ObservationState.getInstance();

        // The first body load runs only when the intent carried a global parcel, and it uses that
        // parcel's date.
        if (this.globalParams != null) {

            new BodyLoadTask().execute(new DateTime[]{this.globalParams.getDate()});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_body_details_new, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up navigation finishes the activity without setting resultIntent. Only the back key
        // returns a chosen date.
        if (id == android.R.id.home) {

            NavUtils.navigateUpFromSameTask(this);

            return true;
        }

        // Builds the info dialog from state.selectedBody, so it depends on BodyLoadTask having
        // completed for this body. Rows that do not apply to the body type, or that have no value,
        // are hidden.
        if (id == R.id.action_object_details) {

            // Any touch that the dialog's own views do not consume closes the dialog.
            final AppCompatDialog dialog = new AppCompatDialog(this) {

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    this.dismiss();
                    return true;
                }
            };

            dialog.setContentView(R.layout.dialog_body_info);
            dialog.setTitle(this.title);

            MaterialButton closeButton = (MaterialButton) dialog.findViewById(R.id.button_ok);
            closeButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView name = (TextView) dialog.findViewById(R.id.dialogTitle);
            name.setText(title);

            TextView objectTypeName = (TextView) dialog.findViewById(R.id.dialogSubtitle);

            // Type 2 shows the planet-with-constellation subtitle, or the plain planet label if no
            // subtitle was built. Type 1 shows the moon label, and every other type shows the
            // subtitle from BodyLoadTask.
            if (this.bodyKey.getType() == 2) {
                if (this.subtitle != null) {
                    objectTypeName.setText(this.subtitle);

                } else {
                    objectTypeName.setText(this.getResources().getString(R.string.catalog_planet_singular));
                }
            } else if (this.bodyKey.getType() == 1) {
                objectTypeName.setText(this.getResources().getString(R.string.catalog_moon));
            } else {
                try {
                    objectTypeName.setText(this.subtitle);
                } catch (Exception e) {
                    //unexpected
                }
            }

            // Other names appear only for types 3 and 4 that have a common name. Each "|" in the
            // name becomes a line break, so "A|B" is shown on two lines.
            if (this.bodyKey.getType() == 2 || this.bodyKey.getType() == 1) {
                TableRow rowOtherNames = (TableRow) dialog.findViewById(R.id.rowOtherNames);
                rowOtherNames.setVisibility(View.GONE);
            } else {
                if (this.state.selectedBody.getPhaseSample() != null && this.state.selectedBody.getPhaseSample().getCommonName() != null
                        && (this.bodyKey.getType() == 4 || this.bodyKey.getType() == 3)) {
                    TextView otherNames = (TextView) dialog.findViewById(R.id.txtValueOtherNames);
                    otherNames.setText(this.state.selectedBody.getPhaseSample().getCommonName().replace("|", "\n"));
                } else {
                    TableRow rowOtherNames = (TableRow) dialog.findViewById(R.id.rowOtherNames);
                    rowOtherNames.setVisibility(View.GONE);
                }
            }

            // The classification row is kept only for types 3 and 4, with underscores turned into
            // spaces. This path needs a non-null phase sample for those types.
            if (this.bodyKey.getType() == 4 || this.bodyKey.getType() == 3) {
                TextView classification = (TextView) dialog.findViewById(R.id.txtValueClassification);
                if (this.state.selectedBody.getPhaseSample().getNotes() != null) {
                    classification.setText(this.state.selectedBody.getPhaseSample().getNotes().replace("_", " "));
                }
            } else {
                TableRow rowClassification = (TableRow) dialog.findViewById(R.id.rowClassification);
                rowClassification.setVisibility(View.GONE);
            }

            // The magnitude row shows getStartAltitude with the magnitude unit, or the empty
            // placeholder when it is null. The unit is set in both cases.
            TextView magnitude = (TextView) dialog.findViewById(R.id.txtValueMagnitude);
            TextView magnitudeUnit = (TextView) dialog.findViewById(R.id.txtUnitMagnitude);
            if (this.state.selectedBody.getStartAltitude() != null) {
                magnitude.setText(getString(R.string.value_magnitude, this.state.selectedBody.getStartAltitude()));
            } else {
                magnitude.setText(getString(R.string.general_empty));
            }
            magnitudeUnit.setText(getString(R.string.unit_mag));

            // The surface brightness row shows getTwilight in the same way, with the mag per
            // arcsec² unit.
            TextView surfaceBrightness = (TextView) dialog.findViewById(R.id.txtValueSurfaceBrightness);
            TextView surfaceBrightnessUnit = (TextView) dialog.findViewById(R.id.txtUnitSurfaceBrightness);
            if (this.state.selectedBody.getTwilight() != null) {
                surfaceBrightness.setText(getString(R.string.value_surfacebrightness, this.state.selectedBody.getTwilight()));
            } else {
                surfaceBrightness.setText(getString(R.string.general_empty));
            }
            surfaceBrightnessUnit.setText(getString(R.string.unit_magarcsec));

            // Right ascension and declination are shown on two lines, using the formatter's
            // non-URL form (flag false).
            TextView equatorial = (TextView) dialog.findViewById(R.id.txtValueEquatorial);
            equatorial.setText(SkyLabels.formatRightAscension(this.state.selectedBody.getCelestialFrame().getRightAscension(), false) + "\n" + SkyLabels.formatDeclination(this.state.selectedBody.getCelestialFrame().getDeclination(), false));

            // With an end value, two sizes are shown. A base value of 1 or more is shown in
            // arcmin, and a smaller one is multiplied by 60 and shown in arcsec, so 0.5 becomes 30
            // arcsec. With only a base value, a single size follows the same rule. With neither,
            // the row keeps its layout defaults.
            TextView size = (TextView) dialog.findViewById(R.id.txtValueSize);
            TextView sizeUnit = (TextView) dialog.findViewById(R.id.txtUnitSize);
            if (this.state.selectedBody.getEndAltitude() != null) {
                if (this.state.selectedBody.getBaseAltitude() >= 1d) {
                    size.setText(String.format(Locale.US, this.getString(R.string.value_size_two), this.state.selectedBody.getBaseAltitude(), this.state.selectedBody.getEndAltitude()));
                    sizeUnit.setText(this.getString(R.string.unit_arcmin));
                } else {
                    size.setText(String.format(Locale.US, this.getString(R.string.value_size_two), this.state.selectedBody.getBaseAltitude() * 60d, this.state.selectedBody.getEndAltitude() * 60d));
                    sizeUnit.setText(this.getString(R.string.unit_arcsec));
                }
            } else {
                if (this.state.selectedBody.getBaseAltitude() != null) {
                    if (this.state.selectedBody.getBaseAltitude() >= 1d) {
                        size.setText(String.format(Locale.US, this.getString(R.string.value_size_one), this.state.selectedBody.getBaseAltitude()));
                        sizeUnit.setText(this.getString(R.string.unit_arcmin));
                    } else {
                        size.setText(String.format(Locale.US, this.getString(R.string.value_size_one), this.state.selectedBody.getBaseAltitude() * 60d));
                        sizeUnit.setText(this.getString(R.string.unit_arcsec));
                    }
                }
            }

            // Phase is shown for types 1 and 2 as getMinAltitude times 100, so 0.42 is shown as 42
            // percent. The row is hidden for other types.
            if (this.bodyKey.getType() == 2 || this.bodyKey.getType() == 1) {
                TextView phase = (TextView) dialog.findViewById(R.id.txtValuePhase);
                TextView phaseUnit = (TextView) dialog.findViewById(R.id.txtUnitPhase);
                phase.setText(String.format(Locale.US, this.getString(R.string.value_percentage), this.state.selectedBody.getCelestialFrame().getMinAltitude() * 100d));
                phaseUnit.setText(this.getString(R.string.unit_percent));
            } else {
                TableRow rowPhase = (TableRow) dialog.findViewById(R.id.rowPhase);
                rowPhase.setVisibility(View.GONE);
            }

            // Type 2 shows its distance in AU from the celestial frame. Type 4 scales a light-year
            // distance: 2,500,000 is shown as 2.5 Mly and 5,000 as 5 kly. Because both checks are
            // strict, a value of exactly 1,000 stays in ly.
            if (this.bodyKey.getType() == 2) {
                TextView distance = (TextView) dialog.findViewById(R.id.txtValueDistance);
                TextView distanceUnit = (TextView) dialog.findViewById(R.id.txtUnitDistance);
                distance.setText(String.format(Locale.US, this.getString(R.string.value_distance), this.state.selectedBody.getCelestialFrame().getDistance()));
                distanceUnit.setText(this.getString(R.string.unit_au));
            } else if (this.bodyKey.getType() == 4 && this.state.selectedBody.getPhaseSample().getDistance() != null) {

                TextView distance = (TextView) dialog.findViewById(R.id.txtValueDistance);
                TextView distanceUnit = (TextView) dialog.findViewById(R.id.txtUnitDistance);

                Double cDistance = this.state.selectedBody.getPhaseSample().getDistance();
                String unit;
                if (cDistance > 1000000D) {
                    cDistance = cDistance / 1000000D;
                    unit = this.getString(R.string.unit_mly);
                } else if (cDistance > 1000d) {
                    cDistance = cDistance / 1000D;
                    unit = this.getString(R.string.unit_kly);
                } else {
                    unit = this.getString(R.string.unit_ly);
                }
                distance.setText(String.format(Locale.US, this.getString(R.string.value_distance), cDistance));
                distanceUnit.setText(unit);
            } else {
                TableRow rowDistance = (TableRow) dialog.findViewById(R.id.rowDistance);
                rowDistance.setVisibility(View.GONE);
            }

            // The header names the observatory only when it has a name. Otherwise the layout's
            // header text remains.
            TextView locationHeader = (TextView) dialog.findViewById(R.id.txtHeaderLocation);
            if (this.globalParams.getSelectedObservatory().getName() != null) {

                locationHeader.setText(String.format(Locale.US, this.getString(R.string.header_locationspecific), this.globalParams.getSelectedObservatory().getName()));
            }

            TextView maxAltitude = (TextView) dialog.findViewById(R.id.txtValueMaxAltitude);
            TextView maxAltitudeUnit = (TextView) dialog.findViewById(R.id.txtUnitMaxAltitude);
            // Maximum altitude is shown from getDuration in degrees and has no null check, unlike
            // the neighbouring rows.
            maxAltitude.setText(String.format(Locale.US, this.getString(R.string.value_maxaltitude), this.state.selectedBody.getDuration()));
            maxAltitudeUnit.setText(this.getString(R.string.unit_deg));

            // The airmass row is shown only when getPeak has a value.
            if (this.state.selectedBody.getPeak() != null) {

                TextView airmass = (TextView) dialog.findViewById(R.id.txtValueAirmass);
                airmass.setText(String.format(Locale.US, this.getString(R.string.value_airmass), this.state.selectedBody.getPeak()));

            } else {
                TableRow rowAirmass = (TableRow) dialog.findViewById(R.id.rowAirmass);
                rowAirmass.setVisibility(View.GONE);
            }

            // The extinction row is shown only when getAltitudeDelta has a value.
            if (this.state.selectedBody.getAltitudeDelta() != null) {
                TextView extinction = (TextView) dialog.findViewById(R.id.txtValueExtinction);
                TextView extinctionUnit = (TextView) dialog.findViewById(R.id.txtUnitExtinction);
                extinction.setText(String.format(Locale.US, this.getString(R.string.value_extinction), this.state.selectedBody.getAltitudeDelta()));
                extinctionUnit.setText(this.getString(R.string.unit_mag));
            } else {
                TableRow rowExtinction = (TableRow) dialog.findViewById(R.id.rowExtinction);
                rowExtinction.setVisibility(View.GONE);
            }

            // Best observation dates are the two endpoints of the range, cast to DateTime and
            // printed as "d MMM" in the device locale.
            if (this.state.selectedBody.getRiseSetTime() != null) {

                TextView bestDates = (TextView) dialog.findViewById(R.id.txtValueBestObservationDates);
                bestDates.setText(String.format(Locale.US, this.getString(R.string.value_best_observation_dates),
                        DateTimeFormat.forPattern("d MMM").withLocale(getResources().getConfiguration().locale).print((DateTime) this.state.selectedBody.getRiseSetTime().lowerEndpoint()),
                        DateTimeFormat.forPattern("d MMM").withLocale(getResources().getConfiguration().locale).print((DateTime) this.state.selectedBody.getRiseSetTime().upperEndpoint())));

            } else {
                TableRow rowBestObservationDates = (TableRow) dialog.findViewById(R.id.rowBestObservationDates);
                rowBestObservationDates.setVisibility(View.GONE);
            }

            dialog.show();

            return true;
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * refreshPending is a flag on the shared singleton. It is cleared before the reload starts, so
     * later resumes do not repeat the reload. The chain is WeatherLoadTask, then PrepareBodyTask,
     * then BodyLoadTask.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ObservationState.getInstance().refreshPending) {

            ObservationState.getInstance().refreshPending = false;
            // Passing FALSE means the weather download timestamp preference is not updated by this
            // reload.
            new WeatherLoadTask().execute(new Boolean[]{Boolean.FALSE});
        }
    }

    /**
     * Runs on every focus gain and loss. Each call re-reads the image size and, for type 4,
     * reloads the cached image again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.imageWidth = this.bodyImage.getWidth();
        this.imageHeight = this.bodyImage.getHeight();

        // Only type 4 looks for a cached image here. The file name pattern "<type>_<id>_001.gif"
        // in the first external files directory is the same one DssDownloadTask checks after
        // downloading.
        if (this.bodyKey.getType() == 4 && NightshiftUtils.isExternalStorageAvailable()) {

            try {
                File sdCard = new File(ContextCompat.getExternalFilesDirs(this, null)[0].getAbsolutePath() + "/" + this.bodyKey.getType() + "_" + this.bodyKey.getId() + "_001.gif");
                if (sdCard.exists()) {
                    new BodyImageTask(this.bodyImage).execute(sdCard.getAbsolutePath());
                } else {
                    this.bodyImage.setImageResource(R.drawable.ic_action_download);
                }
            } catch (Exception e) {

                this.bodyImage.setImageResource(R.drawable.ic_action_download);
            }
        }
    }

    /**
     * Rebuilds state.selectedBody for bodyKey at globalParams' date, then updates every view and
     * fragment that depends on it.
     */
    private class BodyLoadTask extends AsyncTask<DateTime, Void, Boolean> {

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(DateTime... params) {

            DateTime date = params[0];

            ObjectFinder finder = new ObjectFinder(getApplication());
            // The body is built from globalParams' date. Every caller passes that same date as the
            // parameter.
            state.selectedBody = finder.makeItem(bodyKey, globalParams.getDate());

            // Positions are computed first on the created body. calculateEvents then returns the
            // body that replaces it in the shared state.
            state.selectedBody.computeFor(globalParams.getSelectedObservatory(), globalParams);
            state.selectedBody = SkyEventUtils.calculateEvents(state.selectedBody, globalParams.getDate(), globalParams, globalParams.getSelectedObservatory());

            // Telescopes are rated only when the event counts as shareable and the observing
            // window has both an earliest start and a latest end. Otherwise telescopes and
            // magnificationIndex keep their earlier values.
            if (NightshiftUtils.isShareableEvent(state.selectedBody.getPhaseSample(), state.selectedBody.getSeed()) && state.selectedBody.getObservingWindow().getFirstEarliestStart() != null && state.selectedBody.getObservingWindow().getFirstLatestEnd() != null) {

                // The naked-eye preference defaults to true. It is passed to the view model
                // together with the localized naked-eye label as the filter.
                boolean simpleTelescopeList = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("visibility_nakedeye", true);
                String typeFilter = getString(R.string.optics_nakedeye);
                telescopes = telescopeViewModel.getTelescopes(simpleTelescopeList, typeFilter);

                // remember the telescope giving the best result
                Double maxSnr = null;
                for (Leg telescope : (ArrayList<Leg>) telescopes) {

                    telescope.setDetails(Astronomy.observationResult(state.selectedBody, globalParams.getSelectedObservatory(), telescope, observatorySqm));

                    if (telescope.getDetails() != null) {

                        if (maxSnr == null) {
                            maxSnr = telescope.getDetails().getRiseTime();
                            state.magnificationIndex = telescope.getCode();
                        } else {
                            if (telescope.getDetails().getRiseTime() > maxSnr) {
                                maxSnr = telescope.getDetails().getRiseTime();
                                state.magnificationIndex = telescope.getCode();
                            }
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Skipped when the activity is finishing, so no views or fragments are touched after the
         * user has left.
         */
        protected void onPostExecute(final Boolean success) {

            if (!isFinishing()) {

                // The default branch is written before case 5, but a switch matches case 5
                // directly. The default branch therefore only handles types other than 1, 2, 3 and
                // 5, such as type 4.
                switch (bodyKey.getType()) {
                    case 3:
                        badgeIcon.setImageResource(R.drawable.ic_body_star);
                        subtitleText.setText(getResources().getString(R.string.catalog_star_singular));
                        break;
                    case 1:
                        bodyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        bodyImage.setImageResource(R.drawable.img_moon);
                        badgeIcon.setImageResource(R.drawable.ic_body_moon);
                        subtitleText.setVisibility(View.GONE);
                        break;
                    case 2:
                        bodyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        bodyImage.setImageResource(NightshiftUtils.planetDrawable(bodyKey.getId()));
                        badgeIcon.setImageResource(R.drawable.ic_body_planet);
                        subtitleText.setText(getResources().getString(R.string.catalog_planet_singular));
                        try {
                            // The subtitle combines the planet label with the constellation name.
                            // A failure leaves the plain planet label already set.
                            subtitle = String.format(Locale.US, getResources().getString(R.string.deepskytype_constellation), getResources().getString(R.string.catalog_planet_singular), SkyLabels.getConstellationName(ActivityBodyDetails.this, state.selectedBody.getDescription()));
                            subtitleText.setText(subtitle);
                        } catch(Exception ignore) {
                        }
                        break;
                    default:
                        try {
                            // The badge drawable is looked up by the name "ic_deepsky_" plus the
                            // lower-cased designation. Exceptions, such as a null designation, are
                            // swallowed and leave the badge unchanged.
                            badgeIcon.setImageResource(getResources().getIdentifier("ic_deepsky_" + state.selectedBody.getPhaseSample().getDesignation().toLowerCase(), "drawable", getPackageName()));
                        } catch(Exception ignore) {
                        }
                        try {
                            // The subtitle combines the deep-sky type name and the constellation
                            // name. If either lookup fails, the subtitle keeps its earlier value
                            // and the text is not changed.
                            subtitle = String.format(Locale.US, getResources().getString(R.string.deepskytype_constellation), SkyLabels.getDeepSkyName(ActivityBodyDetails.this, state.selectedBody.getPhaseSample().getDesignation()), SkyLabels.getConstellationName(ActivityBodyDetails.this, state.selectedBody.getPhaseSample().getConstellationCode()));
                            subtitleText.setText(subtitle);
                        } catch (Exception ignore) {
                        }
                        // Only bodies in the default branch get a tap-to-download image. The
                        // progress bar shown here is hidden again by BodyImageTask or
                        // DssDownloadTask.
                        bodyImage.setOnClickListener(new android.view.View.OnClickListener() {

                            // Shows the spinner before the download starts.
                            public void onClick(View view) {

                                viewPagerProgress.setVisibility(View.VISIBLE);
                                new DssDownloadTask().execute(new Boolean[]{true});
                            }
                        });
                        break;
                    case 5:
                        badgeIcon.setImageResource(R.drawable.ic_body_doublestar);
                        subtitleText.setText(getResources().getString(R.string.catalog_doublestar_singular));
                        try {
                            // Double stars first get the plain label, then replace it with the
                            // label plus constellation when that lookup works.
                            subtitle = String.format(Locale.US, getResources().getString(R.string.deepskytype_constellation), getResources().getString(R.string.catalog_doublestar_singular), SkyLabels.getConstellationName(ActivityBodyDetails.this, state.selectedBody.getPhaseSample().getConstellationCode()));
                            subtitleText.setText(subtitle);
                        } catch (Exception ignore) {
                        }
                        break;
                }

                // The title is built only after the switch and is used by both toolbars, the
                // dialog and the analytics event.
                title = NightshiftUtils.describeBody(ActivityBodyDetails.this, state.selectedBody.getPhaseSample(), bodyKey.getTag());

                if (getSupportActionBar() != null) {

                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getSupportActionBar().setTitle(title);
                }

                collapsingToolbar.setTitle(title);

                // A pending refresh is cleared here too, so onResume does not start another reload
                // after this load.
                if (state.refreshPending) {

                    state.refreshPending = false;
                }

                NestedScrollView fragmentScrollView = (NestedScrollView) findViewById(R.id.fragment_scrollview);
                DiagramViewNew topDiagram = (DiagramViewNew) findViewById(R.id.diagram);
                topDiagram.setGlobalParcel(globalParams);
                topDiagram.setWeatherCollectionParcel(weatherCollection);
                // The diagram gets the parcel, weather and event data before postInvalidate asks
                // it to redraw.
                topDiagram.setChartData(state.selectedBody.getEvents(), state.selectedBody.getObservingWindow(), state.selectedBody.getEventList(), state.selectedBody.getDuration(), state.selectedBody.getPhaseAngle());

                topDiagram.postInvalidate();

                // The same arguments bundle is given to both fragments. It carries the
                // recalculated parcel, the weather and the rated telescopes.
                Bundle args = new Bundle();
                args.putParcelable("com.telvetec.nightshift.global", globalParams);
                args.putParcelable("com.telvetec.nightshift.weathercollection", weatherCollection);
                args.putParcelableArrayList("com.telvetec.nightshift.equipment.telescopes", telescopes);

                // detailsFragment
                Fragment detailFragment = new BodyDetailsFragment();
                detailFragment.setArguments(args);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The slide direction follows sameBody: moving to an earlier date slides in from
                // the left, and any other load slides in from the right.
                if (sameBody) {
                    ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                } else {
                    ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                ft.replace(R.id.fragment_container, detailFragment);
                // This commit runs from an asynchronous callback that may arrive after the state
                // was saved. commitAllowingStateLoss avoids the exception a plain commit would
                // throw in that case.
                ft.commitAllowingStateLoss();

                // locationDateFragment
                Fragment locationDateFragment = new LocationDateFragment();
                locationDateFragment.setArguments(args);
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.fragment_location_date_container, locationDateFragment);
                ft2.commitAllowingStateLoss();

                // For seeds 1 and 2, the image draws the lit phase from getMinAltitude and the
                // position angle. Observatories at negative latitude turn it by 180 degrees.
                if (state.selectedBody.getSeed() == 2 || state.selectedBody.getSeed() == 1) {

                    bodyImage.setPhase(state.selectedBody.getCelestialFrame().getMinAltitude(), state.selectedBody.getCelestialFrame().getPositionAngle());
                    bodyImage.postInvalidate();
                    if (globalParams.getSelectedObservatory() != null && globalParams.getSelectedObservatory().getLocation().getLatitude() < 0) {
                        bodyImage.setRotation(180);
                    }
                }

                Menu fMenu = optionsMenu;

                //Firebase
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ActivityBodyDetails.this);
                Bundle bundle = new Bundle();
                String objectType = SkyLabels.getObjectTypeName(ActivityBodyDetails.this, bodyKey.getType(), state.selectedBody.getPhaseSample());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + bodyKey.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, objectType);

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }
    }

    /**
     * Reloads stored weather for the selected observatory, then always continues to
     * PrepareBodyTask, even when no weather was found.
     */
    private class WeatherLoadTask extends AsyncTask<Boolean, Void, WeatherCollection> {

        /**
         * Set in doInBackground and read in onPostExecute. The AsyncTask contract runs these in
         * order.
         */
        private Boolean forceRefresh;

        protected void onPreExecute() {

        }

        protected WeatherCollection doInBackground(Boolean... params) {

            forceRefresh = params[0];
            WeatherCollection recentWeather = SkyEventUtils.readWeather(getApplicationContext(), globalParams.getSelectedObservatory());

            return recentWeather;
        }

        protected void onPostExecute(WeatherCollection weather) {

            // A null or empty result keeps the existing weatherCollection. The download timestamp
            // is written only for a forced refresh.
            if (weather != null && !weather.isEmpty()) {

                weatherCollection = weather;
                if (forceRefresh) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("dateWeatherLastDownloaded", new DateTime().getMillis());
                    editor.apply();
                }
            }

            new PrepareBodyTask().execute(new DateTime[]{globalParams.getDate()});
        }
    }

    /**
     * Recalculates globalParams against the current weather off the main thread. It then passes
     * the date through unchanged to BodyLoadTask.
     */
    private class PrepareBodyTask extends AsyncTask<DateTime, Void, DateTime> {

        protected void onPreExecute() {

        }

        protected DateTime doInBackground(DateTime... params) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // This changes the shared globalParams object in place, which BodyLoadTask then reads.
            globalParams.calculate(sharedPreferences, weatherCollection);

            return params[0];
        }

        protected void onPostExecute(DateTime date) {

            new BodyLoadTask().execute(new DateTime[]{date});
        }
    }

    /**
     * Decodes an image file scaled to the header's size and shows it. The progress bar is visible
     * only while the decode runs.
     */
    class BodyImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Holds the view weakly so a task still running does not keep the view alive after the
         * activity is gone.
         */
        private final WeakReference<ImageView> imageRef;

        public BodyImageTask(ImageView view) {

            this.imageRef = new WeakReference<>(view);
        }

        protected void onPreExecute() {

            viewPagerProgress.setVisibility(View.VISIBLE);
        }

        protected Bitmap doInBackground(String... params) {

            // The decode uses the size recorded in onWindowFocusChanged, which is 0 before the
            // first focus change.
            return SkyEventUtils.decodeSampledBitmap(params[0], imageWidth, imageHeight);
        }

        protected void onPostExecute(Bitmap bitmap) {

            // A null bitmap leaves the current image as it is. The progress bar is hidden in both
            // cases.
            if (bitmap != null) {
                ImageView resultImage = this.imageRef.get();
                if (resultImage != null) {
                    resultImage.setImageBitmap(bitmap);
                    resultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    resultImage.setPadding(0, 0, 0, 0);
                }
            }

            viewPagerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads a survey image around the body's catalog position into the "<type>_<id>_001.gif"
     * file, then shows it with BodyImageTask.
     */
    private class DssDownloadTask extends AsyncTask<Boolean, Void, String> {

        protected void onPreExecute() {

            // Clears the image so the old picture or icon is not shown while the download runs.
            bodyImage.setImageDrawable(null);
        }

        protected String doInBackground(Boolean... params) {

            // field of view, kept between 5 and 120 and matched to the image's aspect ratio
            Double w = state.selectedBody.getPhaseSample().getMajorAxis() * 1.2;
            // With a major axis of 10, w is 12. For a 1080×600 image, h = 1080×12/600 = 21.6. A
            // major axis of 150 is capped at w = 120, which gives h = 216. Because that is above
            // 120, h becomes 120 and w becomes 120×600/1080 ≈ 66.7.
            if (w < 5) {
                w = 5d;
            } else if (w > 120) {
                w = 120d;
            }
            Double h = imageWidth * w/imageHeight;
            if (h > 120) {
                w = 120d * imageHeight/imageWidth;
                h = 120d;
            }

            // The base address comes from a preference, with the given default. RA and Dec are
            // formatted in URL form (flag true), and sizes use one decimal in Locale.US. Any comma
            // left in the finished URL is turned into a period.
            String urlString = String.format(Locale.US, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("url_base_stsci", "http://stdatu.stsci.edu") + "/cgi-bin/dss_search?v=poss2ukstu_red&r=%s&d=%s&e=J2000&h=%.1f&w=%.1f&f=gif&c=none&fov=NONE&v3=",
                    SkyLabels.formatRightAscension(state.selectedBody.getPhaseSample().getPosition().getRightAscension(), true),
                    SkyLabels.formatDeclination(state.selectedBody.getPhaseSample().getPosition().getDeclination(), true),
                    w,
                    h).replace(",", ".");

            // The file name must match the one onWindowFocusChanged and onPostExecute look for.
            // Otherwise the downloaded image is never found.
            SkyEventUtils.downloadFile(getApplicationContext(), getClass().getName(), urlString, bodyKey.getType() + "_" + bodyKey.getId() + "_001.gif", "dss", "STScI");

            return urlString;
        }

        protected void onPostExecute(String urlString) {

            // When the file exists, BodyImageTask takes over and hides the progress bar itself.
            // The return skips the fallback below so the spinner stays until decoding ends.
            if (NightshiftUtils.isExternalStorageAvailable()) {
                String fileName = ContextCompat.getExternalFilesDirs(ActivityBodyDetails.this, null)[0].getAbsolutePath() + "/" + bodyKey.getType() + "_" + bodyKey.getId() + "_001.gif";
                File imageFile = new File(fileName);
                if (imageFile.exists()) {
                    new BodyImageTask(bodyImage).execute(imageFile.getAbsolutePath());
                    return;
                }
            }

            // Without a saved file, the spinner is hidden and the download icon is shown again.
            viewPagerProgress.setVisibility(View.GONE);
            bodyImage.setImageResource(R.drawable.ic_action_download);
        }
    }
}
