/*
 * Hosts the interactive sky chart and a bottom sheet about the selected body. onCreate reads
 * observer and weather parcels, an optional start time in epoch milliseconds and an optional body
 * tag from the intent, then configures the chart and the overlay diagram. The chart time lives in
 * the static dateTime. The static date and time picker fragments replace it through
 * setChartDateTime, using the static fragmentManager and chartView. When the chart reports a
 * selection, details are computed on a background thread and shown only if no newer selection
 * arrived meanwhile.
 */
package com.telvetec.nightshift.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.DiagramViewNew;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyEventUtils;
import com.telvetec.nightshift.chart.ChartView;

import celestial.CelestialBody;
import app.starmap.ObjectFinder;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.route.BodyId;
import org.joda.time.DateTime;
import app.observatory2.SkyViewModel;

// Main chart screen.
public class ChartActivity extends AppCompatActivity implements ChartView.ChartListener {

    /**
     * Current chart time, shared by every instance and by the static picker fragments. onCreate
     * resets it from the intent or to now. Because Joda DateTime is immutable, the pickers replace
     * this value rather than change it.
     */
    public static DateTime dateTime;

    /**
     * Static so the static picker fragments and click handlers can reach them. Each onCreate
     * reassigns both from the newest activity instance.
     */
    private static FragmentManager fragmentManager;
    private static ChartView chartView;

    private GlobalParcel globalParcel = null;
    private WeatherCollection weatherCollectionParcel = null;

    private ProgressBar progressBar;
    private ConstraintLayout sheet;
    private Integer bodyTag;
    private DiagramViewNew diagramView;
    private ImageButton datetimeButton;
    private ImageButton lightButton;
    private ImageButton telradButton;
    /**
     * Start time in epoch milliseconds from the date extra. It is boxed so it can stay null when
     * the extra is absent.
     */
    private Long dateMillis = null;
    /**
     * Counts body selections. Each background calculation captures its own number and drops its
     * result if a newer selection has raised the counter by the time it reaches the UI thread.
     */
    private final AtomicInteger selectionCount = new AtomicInteger();


    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // DatePickerDialog counts months from 0 and Joda counts from 1, so March
            // (getMonthOfYear 3) is passed as 2; onDateSet adds the 1 back.
            return new DatePickerDialog(getActivity(), this, dateTime.getYear(),
                        dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Keeps the current hour and minute and resets seconds to 0, so picking only a date
            // leaves the time of day unchanged.
            setChartDateTime(new DateTime(year, month + 1, dayOfMonth, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), 0));

            // Picking a date updates the chart and opens the time picker. If the time picker is
            // dismissed, the chart keeps the new date with the previous time.
            TimePickerFragment timeFragment = new TimePickerFragment();
            // The time picker is created after setChartDateTime has run, so it is seeded from the
            // date just chosen.
            timeFragment.show(fragmentManager, "datePicker");

            // getDialog can return null when no dialog is attached, hence the check before
            // cancelling.
            Dialog dialog = getDialog();

            if (dialog != null) {
                dialog.cancel();
            }
        }
    }


    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected time as the default values for the picker.
            return new TimePickerDialog(getActivity(), this, dateTime.getHourOfDay(),
                        dateTime.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Builds the new time on the date already held in dateTime, so a date chosen just
            // before in DatePickerFragment is kept. Seconds are reset to 0.
            dateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hourOfDay, minute, 0);
            setChartDateTime(dateTime);
        }
    }


    /**
     * The one place where the shared time and the chart view are updated together, which keeps the
     * static field and the view in step.
     */
    private static void setChartDateTime(DateTime dateTime) {
        ChartActivity.dateTime = dateTime;
        chartView.setDateTime(dateTime);
    }


    private static void onDateTimeClick(@NonNull final View view) {
        // Showing a DialogFragment after the fragment manager has saved its state throws
        // IllegalStateException, so taps in that window are ignored.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            final DatePickerFragment dateFragment = new DatePickerFragment();
            dateFragment.show(fragmentManager, "");
        }
    }


    private static void onLightClick(@NonNull final View view) {
        // Each tap flips the chart's daylight setting. The button keeps no state of its own.
        chartView.toggleDaylight();
    }


    private static void onTelradClick(@NonNull final View view) {
        // Each tap flips the altitude circles on the chart. Like the light button, it relies on
        // the static chartView set in onCreate.
        chartView.toggleAltitudeCircles();
    }


    // ChartView listener callbacks.
    @Override
    public void onLoadingStarted() {
        // The progress bar shown here is hidden again in onChartReady.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Projection start and completion need no UI change. These empty methods exist only to satisfy
     * ChartView.ChartListener.
     */
    @Override
    public void onProjectionStarted() {

    }

    @Override
    public void onProjectionComplete() {

    }

    @Override
    public void onChartReady() {
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Asks for a 32-bit RGBA window surface once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }


    /** Called when the activity is starting. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable screen dimming/saver.
        setContentView(R.layout.activity_chart);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Make layout from edge to edge and transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps
            // the reported insets steady. The toolbar inset listener below makes up for the space
            // this takes away.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Show toolbar.
        final MaterialToolbar toolbar = findViewById(R.id.chart_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Shows the up arrow while hiding the home icon next to it.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // Because the layout reaches under the status bar, the toolbar's top padding is set to the
        // top system inset each time insets arrive. Its left, right and bottom padding stay as
        // they were.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                toolbar.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), v.getPaddingBottom());
                return insets.consumeSystemWindowInsets();
            }
        });

        progressBar = findViewById(R.id.chart_progress);

        // Handle activity request parameter.
        dateTime = null;
        final Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
            globalParcel = extras.getParcelable("com.telvetec.nightshift.global");
        }
        if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
            weatherCollectionParcel = extras.getParcelable("com.telvetec.nightshift.weathercollection");
        }
        if (getIntent().hasExtra("com.telvetec.nightshift.date")) {
            // The long is epoch milliseconds. new DateTime(long) places it in the default time
            // zone.
            dateMillis = extras.getLong("com.telvetec.nightshift.date");
            if (dateMillis != null) {
                dateTime = new DateTime(dateMillis);
            }
        }
        if (getIntent().hasExtra("com.telvetec.nightshift.bodytag")) {
            // Without this extra bodyTag stays null, and it is passed to setSelectedBodyId that
            // way.
            bodyTag = extras.getInt("com.telvetec.nightshift.bodytag");
        }

        // Set date/time to current day and time by default.
        if (dateTime == null) {
            dateTime = new DateTime();
        }

        // Theme settings.
        final boolean isDarkMode = NightshiftUtils.isDarkMode(this);

        // Stored before any button can be tapped, because the date/time handler and the picker
        // fragments read it.
        fragmentManager = getSupportFragmentManager();

        // Body information bottom sheet.
        sheet = findViewById(R.id.sheet);

        // Add buttons.
        datetimeButton = findViewById(R.id.button_datetime);
        datetimeButton.setEnabled(true);
        // Each button calls a static handler that works on the static chartView or
        // fragmentManager.
        datetimeButton.setOnClickListener(view -> onDateTimeClick(view));

        lightButton = findViewById(R.id.button_light);
        lightButton.setEnabled(true);
        lightButton.setOnClickListener(view -> onLightClick(view));

        telradButton = findViewById(R.id.button_telrad);
        telradButton.setEnabled(true);
        telradButton.setOnClickListener(view -> onTelradClick(view));

        // Handle chart touch interaction and set up renderer.
        chartView = findViewById(R.id.chart);
        // The chained setters configure the chart, and build() comes last, after the observer
        // settings, start time, selected body and night mode have all been set.
        chartView.setApplication(getApplication())
                .setObserverSettings(globalParcel)
                .setInitialDateTime(dateTime)
                .setSelectedBodyId(bodyTag)
                .setNightMode(isDarkMode)
                .build();

        // Graph view to overlay data on the chart.
        diagramView = findViewById(R.id.diagram);
        // The diagram starts without body data. postInvalidate schedules a redraw on the UI
        // thread's next pass.
        diagramView.setGlobalParcel(globalParcel);
        diagramView.setWeatherCollectionParcel(weatherCollectionParcel);
        diagramView.postInvalidate();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        NightshiftUtils.logMessage("ChartActivity::onDestroy");

        super.onDestroy();
    }

    /** Called when the activity goes into the background. */
    @Override
    protected void onPause() {
        super.onPause();

        // Pause the chart projection.
        chartView.pauseProjection();
    }

    /** Called when the activity will start interacting with the user. */
    @Override
    protected void onResume() {
        NightshiftUtils.logMessage("ChartActivity::onResume");

        super.onResume();

        // Resume the chart projection.
        chartView.resumeProjection();
    }


    // ChartView callbacks.
    @Override
    public void onBodySelected(BodyId bodyId) {
        // The number is taken before any work starts so the UI callback can compare it later. If
        // selections 1 and 2 come quickly, result 1 finds the counter at 2 and is discarded.
        final int selection = selectionCount.incrementAndGet();
        final TextView sheetLabel = findViewById(R.id.sheet_label);

        // Hide the sheet.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sheet.getVisibility() == View.VISIBLE) {
                    sheet.setVisibility(View.GONE);
                }
            }
        });

        // A null id or a body of type 6 clears the diagram and leaves the sheet hidden. No details
        // are computed for it.
        if (bodyId == null || bodyId.getType().intValue() == 6) {
            diagramView.clearData();
            diagramView.postInvalidate();
            return;
        }

        final SkyViewModel bodyViewModel = new ViewModelProvider(this).get(SkyViewModel.class);
        // A new thread is started for each selection and earlier threads are not cancelled, which
        // is why results are checked against selectionCount.
        new Thread(new Runnable() {
            public void run() {
                // Calculate body details in the background.
                final CelestialBody body = new ObjectFinder(getApplication()).makeItem(bodyId, dateTime);

                // computeFor runs before calculateEvents, so the events are derived from the body
                // as computed for the selected observatory.
                body.computeFor(globalParcel.getSelectedObservatory(), globalParcel);
                final CelestialBody calculatedBody = SkyEventUtils.calculateEvents(body, dateTime, globalParcel,
                        globalParcel.getSelectedObservatory());

                // Update UI in the main thread.
                runOnUiThread(new Runnable() {
                    private static void onLockClick(@NonNull final View view) {
                        chartView.panToSelection();
                    }

                    @Override
                    public void run() {
                        // A stale result returns before touching the sheet, so only the newest
                        // selection's details appear.
                        if (selection != selectionCount.get()) {
                            return;
                        }
                        sheet.setVisibility(View.VISIBLE);

                        String kind = NightshiftUtils.describeBody(ChartActivity.this, calculatedBody.getPhaseSample(), bodyId.getTag());
                        String subLabel = SkyEventUtils.getDescription(ChartActivity.this, calculatedBody, true);
                        int resId = SkyEventUtils.getIconResId(ChartActivity.this, calculatedBody);

                        sheetLabel.setText(kind);
                        TextView sheetSubLabel = findViewById(R.id.sheet_sublabel);
                        ImageView sheetIcon = findViewById(R.id.sheet_icon);
                        sheetSubLabel.setText(subLabel);
                        sheetIcon.setImageResource(resId);

                        // Set lock chip.
                        final Chip lockChip = findViewById(R.id.chip_lock);
                        // Lock pans the chart to the current selection through the static
                        // chartView.
                        lockChip.setOnClickListener(view -> onLockClick(view));

                        // Set details chip.
                        final Chip detailsChip = findViewById(R.id.chip_details);
                        detailsChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // bodyId comes from this selection. Each selection sets a new
                                // listener, so the chip always opens the body shown in the sheet.
                                Intent intent = new Intent(getApplicationContext(), ActivityBodyDetails.class);
                                intent.putExtra("com.telvetec.nightshift.bodytag", bodyId.getTag().intValue());
                                intent.putExtra("com.telvetec.nightshift.global", globalParcel);
                                intent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollectionParcel);
                                startActivity(intent);
                            }
                        });

                        // Set similar chip.
                        final Chip similarChip = findViewById(R.id.chip_similar);
                        similarChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), GenericBodyListActivity.class);
                                intent.putExtra("com.telvetec.nightshift.global", globalParcel);
                                // The list date is twelve hours after the global switch date, in
                                // milliseconds. For example, a switch date at 12:00 gives a list
                                // date of 00:00 the next day.
                                intent.putExtra("com.telvetec.nightshift.date", globalParcel.getSwitchDate().plusHours(12).getMillis());
                                intent.putExtra("com.telvetec.nightshift.bodylist.type", SkyConstants.ListMode.RELATED.ordinal());
                                // This extra value, 7 here and 8 for the nearby chip, is what
                                // tells the two RELATED lists apart. Both lists receive the
                                // selected body's tag.
                                intent.putExtra("com.telvetec.nightshift.bodylist.extra", 7);
                                intent.putExtra("com.telvetec.nightshift.bodylist.tag", bodyId.getTag());
                                startActivity(intent);
                            }
                        });

                        // Set nearby chip.
                        final Chip nearbyChip = findViewById(R.id.chip_near);
                        nearbyChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), GenericBodyListActivity.class);
                                intent.putExtra("com.telvetec.nightshift.global", globalParcel);
                                intent.putExtra("com.telvetec.nightshift.date", globalParcel.getSwitchDate().plusHours(12).getMillis());
                                intent.putExtra("com.telvetec.nightshift.bodylist.type", SkyConstants.ListMode.RELATED.ordinal());
                                intent.putExtra("com.telvetec.nightshift.bodylist.extra", 8);
                                intent.putExtra("com.telvetec.nightshift.bodylist.tag", bodyId.getTag());
                                startActivity(intent);
                            }
                        });

                        // Update the diagram.
                        diagramView.setChartData(calculatedBody.getEvents(),
                                                 calculatedBody.getObservingWindow(),
                                                 calculatedBody.getEventList(),
                                                 calculatedBody.getDuration(),
                                                 calculatedBody.getPhaseAngle());
                        diagramView.postInvalidate();
                    }
                });
            }
        }).start();
    }
}
