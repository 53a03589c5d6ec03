/*
 * Shows the results of one observation planner mode for the location, date and equipment passed in
 * through the launching intent. onCreate reads the parcelled global data, weather collection and
 * planner type, titles the toolbar for that type and writes a location and date line. When usable
 * equipment is set, a worker thread asks PlannerViewModel for results and then posts back to the
 * main thread to attach an adapter and observers. Without equipment, a message panel replaces the
 * list. Tapping a result's chart or details action opens another screen, forwarding the same
 * global data and weather collection.
 */
package com.telvetec.nightshift.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.AppEnums;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.Utils;
import com.telvetec.nightshift.adapters.PlannerAdapter;
import com.telvetec.nightshift.adapters.PlannerItemClickListener;
import com.telvetec.nightshift.model.GlobalData;
import app.nightshift.parcel.WeatherCollection;
import com.telvetec.nightshift.viewmodels.PlannerViewModel;

import java.util.Locale;

public class PlannerResultsActivity extends AppCompatActivity {

    /**
     * Settings, location, date and equipment from the caller; without it the activity reports an
     * error and closes.
     */
    private GlobalData globalData = null;
    /**
     * Only passed through to the chart and details screens; nothing here reads its contents.
     */
    private WeatherCollection weatherCollection = null;
    /**
     * Kept as BESTOFTONIGHT when the intent has no planner type extra.
     */
    private AppEnums.PlannerType plannerType = AppEnums.PlannerType.BESTOFTONIGHT;
    /**
     * Assigned on the worker thread in populateResults and read there again, after the post to the
     * UI thread, for the result count.
     */
    private PlannerViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_results);
        Bundle extras = getIntent().getExtras();
        // When the intent carries no extras at all, none of the setup below runs, and the screen
        // shows only its bare layout.
        if (extras != null) {
            if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
                globalData = extras.getParcelable("com.telvetec.nightshift.global");
            }

            if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
                weatherCollection = extras.getParcelable("com.telvetec.nightshift.weathercollection");
            }

            if (getIntent().hasExtra("com.telvetec.nightshift.planner.type")) {
                // The int extra is used as an ordinal of PlannerType, so the sender must pass a
                // value in 0..values().length-1.
                plannerType = AppEnums.PlannerType.values()[extras.getInt("com.telvetec.nightshift.planner.type")];
            }

            if (globalData != null) {
                // Toolbar
                MaterialToolbar toolbar = findViewById(R.id.toolbar);
                TextView txtDescription = findViewById(R.id.planner_description);
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);

                    // Each known type sets both title and description; the default branch sets
                    // only a generic title and leaves the description as laid out.
                    switch (plannerType) {
                        case BESTOFTONIGHT:
                            getSupportActionBar().setTitle(getString(R.string.planner_type_bestoftonight));
                            txtDescription.setText(getResources().getString(R.string.planner_type_bestoftonight_description));
                            break;
                        case LIGHTPOLLUTIONGEMS:
                            getSupportActionBar().setTitle(getString(R.string.planner_type_lightpollutiongems));
                            txtDescription.setText(R.string.planner_type_lightpollutiongems_description);
                            break;
                        case MESSIERMARATHON:
                            getSupportActionBar().setTitle(getString(R.string.planner_type_messiermarathon));
                            txtDescription.setText(R.string.planner_type_messiermarathon_description);
                            break;
                        case WIDEFIELDWONDERS:
                            getSupportActionBar().setTitle(getString(R.string.planner_type_widefieldwonders));
                            txtDescription.setText(R.string.planner_type_widefieldwonders_description);
                            break;
                        default:
                            getSupportActionBar().setTitle(getString(R.string.title_activity_observation_planner));
                            break;
                    }
                }

                // Location and date string
                final TextView txtLocationDate = findViewById(R.id.planner_location_date);

                // A missing location or name becomes an empty string, so a location named Hilltop
                // gives "Hilltop | " followed by the date text, and no name gives " | " followed
                // by it.
                txtLocationDate.setText(
                        (globalData.getLocation() != null && globalData.getLocation().getName() != null
                                ? globalData.getLocation().getName() : "") + " | " +
                                Utils.getDateString(this, globalData));

                TextView txtResultCount = findViewById(R.id.planner_resultcount);
                ProgressBar prgProgress = findViewById(R.id.progress);
                ConstraintLayout plannerMessage = findViewById(R.id.planner_message);

                // Results are only computed when equipment exists, has a type, and that type is
                // not NONE; every other case takes the message branch.
                if (globalData.getEquipment() != null && globalData.getEquipment().getType() != null &&
                        globalData.getEquipment().getType() != AppEnums.EquipmentType.NONE) {
                    RecyclerView rvDeepSkyObjects = findViewById(R.id.deepsky_list_new);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    rvDeepSkyObjects.setLayoutManager(linearLayoutManager);

                    // Results are loaded off the UI thread.
                    Thread thread = new Thread(
                            () -> populateResults(rvDeepSkyObjects, txtResultCount, prgProgress)
                    );
                    thread.start();
                } else {
                    // No results: show the message instead of the list.
                    plannerMessage.setVisibility(View.VISIBLE);
                    TextView messageTitle = findViewById(R.id.message_title);
                    TextView messageSubtitle = findViewById(R.id.message_subtitle);
                    MaterialButton messageButton = findViewById(R.id.message_content_action_1);

                    // The result counter shows the no-results title here instead of a number.
                    txtResultCount.setText(getResources().getString(R.string.planner_bot_noresults_title));
                    messageTitle.setText(getResources().getString(R.string.planner_bot_noresults_title));
                    messageSubtitle.setText(getResources().getString(R.string.planner_bot_noresults_subtitle));
                    // The message button closes the screen so the caller can change the inputs.
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close activity.
                            finish();
                        }
                    });
                    // No loading happens in this branch, so the spinner is hidden at once.
                    prgProgress.setVisibility(View.GONE);
                }
            } else {
                // Missing global data is treated as an error: a long toast, then the activity
                // finishes.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.general_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Runs on the worker thread started in onCreate: it obtains the view model and its results
     * LiveData there, then moves all view and observer work to the main thread.
     */
    private void populateResults(RecyclerView rvDeepSkyObjects, TextView txtResultCount, ProgressBar prgProgress) {
        // The provider is scoped to this activity, so the same PlannerViewModel instance is
        // returned for the activity's lifetime.
        viewModel = new ViewModelProvider(this).get(PlannerViewModel.class);
        LiveData observablePlanner = viewModel.getPlannerResults(
                globalData, plannerType);
        // LiveData observers and view changes must be made on the main thread, so the adapter,
        // observers and spinner update are posted with runOnUiThread.
        runOnUiThread(() -> {
            PlannerItemClickListener plannerItemClickListener = new PlannerItemClickListener() {
                @Override
                public void onChartClick(int bodyTag, long objectToObservePlannerDate) {
                    openChart(bodyTag, objectToObservePlannerDate);
                }

                @Override
                public void onDetailsClick(int bodyTag) {
                    openBodyDetails(bodyTag);
                }

                @Override
                public void onItemClick(int bodyTag) {

                }
            };

            PlannerAdapter plannerAdapter = new PlannerAdapter(PlannerResultsActivity.this,
                    globalData.getSettings(), plannerItemClickListener);
            // Each emitted results value replaces the adapter's data through setResults, and
            // observation stops when this activity is destroyed.
            observablePlanner.observe(PlannerResultsActivity.this, plannerAdapter::setResults);

            rvDeepSkyObjects.setAdapter(plannerAdapter);

            // The count is observed separately from the list, so the counter label updates
            // whenever the view model publishes a new count.
            viewModel.getResultCount().observe(PlannerResultsActivity.this,
                    numResults -> setResultCount(txtResultCount, numResults));

            // Hide progress bar.
            prgProgress.setVisibility(View.GONE);
        });
    }

    private void setResultCount(TextView txtResultCount, Integer numResults) {
        // Locale.US keeps the number formatting the same whatever the device language.
        txtResultCount.setText(String.format(Locale.US,
                getString(R.string.planner_resultcount),
                numResults));
    }

    private void openChart(int bodyTag, long objectToObservePlannerDate) {
        Intent chartIntent = new Intent(getApplicationContext(),
                ChartActivity.class);
        chartIntent.putExtra("com.telvetec.nightshift.bodytag", bodyTag);
        // A date of 0 means the result has no specific date, so the chart receives only the body
        // tag and global data.
        if (objectToObservePlannerDate != 0) {
            chartIntent.putExtra("com.telvetec.nightshift.date", objectToObservePlannerDate);
        }
        chartIntent.putExtra("com.telvetec.nightshift.global", globalData);
        chartIntent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);
        startActivity(chartIntent);
    }

    private void openBodyDetails(int bodyTag) {
        Intent bodyDetailsIntent = new Intent(getApplicationContext(),
                ActivityBodyDetails.class);
        bodyDetailsIntent.putExtra("com.telvetec.nightshift.bodytag", bodyTag);
        bodyDetailsIntent.putExtra("com.telvetec.nightshift.global", globalData);
        bodyDetailsIntent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);
        // With this flag, a result set by the details screen goes to whichever activity started
        // this one, not back here.
        bodyDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(bodyDetailsIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is enabled but has no
        // items.
        return true;
    }

}
