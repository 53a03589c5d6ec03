/*
 * Shows a filtered list of sky bodies for one observing night. onCreate reads the shared global
 * state, weather, list mode, extra and tag from the intent, and finishes with an error toast if a
 * required value is missing. Title, description and result count arrive by LiveData from
 * GenericBodyViewModel after refreshResults runs on a worker thread. A second worker fetches the
 * paged body list and hands it to GenericBodyAdapterLoader on the UI thread. Row taps come back
 * through openBodyDetails and openChart, which forward the same global state and weather to the
 * next screen.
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
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;

import app.route.BodyId;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import viewmodels.GenericBodyViewModel;

import java.util.Locale;

public class GenericBodyListActivity extends AppCompatActivity {

    /**
     * Package-private because GenericBodyAdapterLoader reads getNow() from it when it builds the
     * adapter.
     */
    GlobalParcel globalState = null;
    private WeatherCollection weatherCollection = null;
    private SkyConstants.ListMode listType = null;
    /**
     * Copied from extraValue only after the required-extras check passes, so it is non-null
     * whenever the view model is used.
     */
    private Integer extra;
    private Integer extraValue = null;
    /**
     * Optional: it stays null when the intent has no tag, and it is still passed to loadDetails
     * and wrapped in BodyId.
     */
    private Integer tag = null;
    private GenericBodyViewModel bodyViewModel;

    private void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The count is formatted with the US locale so that digits do not change with the device
     * language.
     */
    private void setResultCount(TextView resultCount, Integer count) {
        resultCount.setText(String.format(Locale.US,getString(R.string.planner_resultcount),
                count));
    }

    /**
     * Runs on a worker thread started in onCreate. loadDetails feeds the title and description
     * LiveData that onCreate observes; getBodies feeds the result count.
     */
    private void refreshResults() {
        bodyViewModel.loadDetails(listType, extra, tag, globalState.getDate(),
                globalState.getSelectedObservatory());
    }

    /**
     * Called on a worker thread so that getBodies does not block the main thread. The adapter and
     * views are touched only inside the loader posted to the UI thread.
     */
    private void loadResults(RecyclerView results, ProgressBar progressBar) {
        LiveData liveData = bodyViewModel
                .getBodies(globalState, listType, extra, new BodyId(tag));
        //noinspection Convert2Lambda
        runOnUiThread(new GenericBodyAdapterLoader(this, liveData, results, progressBar));
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_results);

        // Retrieve extras
        Bundle extras = getIntent().getExtras();

        // With no extras at all, none of the setup below runs and the activity stays on its bare
        // layout.
        if (extras != null) {

            // Retrieve global state
            if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
                globalState = extras.getParcelable("com.telvetec.nightshift.global");
            }

            // Retrieve weather collection
            if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
                weatherCollection = extras.getParcelable("com.telvetec.nightshift.weathercollection");
            }

            // Retrieve list type
            if (getIntent().hasExtra("com.telvetec.nightshift.bodylist.type")) {
                // The int extra is an ordinal into ListMode; a value outside the enum range throws
                // ArrayIndexOutOfBoundsException.
                listType = SkyConstants.ListMode.values()[extras.getInt("com.telvetec.nightshift.bodylist.type")];
            }

            // Retrieve extra
            if (getIntent().hasExtra("com.telvetec.nightshift.bodylist.extra")) {
                extraValue = extras.getInt("com.telvetec.nightshift.bodylist.extra");
            }

            // Retrieve tag
            if (getIntent().hasExtra("com.telvetec.nightshift.bodylist.tag")) {
                tag = extras.getInt("com.telvetec.nightshift.bodylist.tag");
            }

            // Just to be sure ...
            if (globalState != null && listType != null && extraValue != null) {

                // Create models
                bodyViewModel = new ViewModelProvider(this).get(GenericBodyViewModel.class);

                // Assign extra
                extra = extraValue;

                // Retrieve views
                MaterialToolbar toolbar = findViewById(R.id.chart_toolbar);
                final TextView descriptionView = findViewById(R.id.body_list_description);
                TextView locationDate = findViewById(R.id.body_list_location_date);
                final TextView resultCount = findViewById(R.id.body_list_resultcount);
                ProgressBar progressBar = findViewById(R.id.body_list_progress);
                final ConstraintLayout messageObject = findViewById(R.id.body_list_message);

                // Set toolbar
                setSupportActionBar(toolbar);

                // Show back button
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }

                // Set location and date
                locationDate.setText((globalState.getSelectedObservatory() != null && globalState
                        .getSelectedObservatory().getName() != null ? globalState.getSelectedObservatory()
                        .getName() : "")
                        + " | " + SkyLabels.formatObservingNight(this, globalState));

                // Set title
                bodyViewModel.getTitle().observe(this, this::setToolbarTitle);

                // Set description
                bodyViewModel.getDescription().observe(this, descriptionView::setText);

                // Then set result count
                bodyViewModel.getResultCount().observe(this, v -> setResultCount(resultCount, v));

                // Load list details in the background
                //noinspection Convert2Lambda
                new Thread(this::refreshResults).start();

                // Load bodies
                if (listType == SkyConstants.ListMode.RELATED ||
                        ( listType == SkyConstants.ListMode.PLANNER && globalState.getColorRanges() != null &&
                          globalState.getColorRanges().getFirstRating() != null &&
                          globalState.getColorRanges().getFirstRating() != SkyConstants.Quality.NONE )) {

                    RecyclerView results = findViewById(R.id.body_list_recycler);
                    // The layout manager is set here on the main thread so the recycler is ready
                    // when the loader attaches the adapter.
                    results.setLayoutManager(new LinearLayoutManager(this));

                    //noinspection Convert2Lambda
                    new Thread(() -> loadResults(results, progressBar)).start();

                } else {
                    messageObject.setVisibility(View.VISIBLE);

                    TextView messageTitle = findViewById(R.id.message_title);
                    TextView messageSubtitle = findViewById(R.id.message_subtitle);
                    MaterialButton messageAction = findViewById(R.id.message_content_action_1);

                    // In this branch the result count shows the no-results title text rather than
                    // a number, because the recycler is never filled.
                    resultCount.setText(getResources().getString(R.string.planner_bot_noresults_title));
                    messageTitle.setText(getResources().getString(R.string.planner_bot_noresults_title));
                    messageSubtitle.setText(getResources().getString(R.string.planner_bot_noresults_subtitle));
                    messageAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            // The message action simply closes the screen and returns to the
                            // caller.
                            finish();
                        }
                    });

                    // No loader runs in this branch, so the progress bar must be hidden here.
                    progressBar.setVisibility(View.GONE);

                }

            } else {
                // The application context is used so the toast stays visible after finish() closes
                // this activity.
                Toast.makeText(getApplicationContext(), getString(R.string.general_error),
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    /**
     * Called by GenericBodyItemListener.onActionWithTime. The body tag is always sent; global
     * state and weather are passed on so the chart screen has the same night and location.
     */
    @SuppressWarnings( "SameParameterValue" )
    final void openChart(int bodyTag, long date) {

        // Go to chart activity
        Intent chartIntent = new Intent(getApplicationContext(), ChartActivity.class);

        // Add parameters to extra
        chartIntent.putExtra("com.telvetec.nightshift.bodytag", bodyTag);

        // A date of 0 means no time was chosen, so the extra is left out and the chart receives no
        // date.
        if (date != 0) {
            chartIntent.putExtra("com.telvetec.nightshift.date", date);
        }

        // Add global state to extra
        chartIntent.putExtra("com.telvetec.nightshift.global", globalState);

        // Add weather collection to extra
        chartIntent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);

        // Start
        startActivity(chartIntent);

    }

    /**
     * Called when a body row is clicked; it passes the same global state and weather as openChart
     * but no time.
     */
    final void openBodyDetails(int bodyTag) {

        // Go to body details activity
        Intent bodyIntent = new Intent(getApplicationContext(), ActivityBodyDetails.class);

        // Add parameters to extra
        bodyIntent.putExtra("com.telvetec.nightshift.bodytag", bodyTag);

        // Add global state to extra
        bodyIntent.putExtra("com.telvetec.nightshift.global", globalState);

        // Add weather collection to extra
        bodyIntent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);

        // Start
        bodyIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result the details screen sets back to whoever
        // started this activity for a result.
        startActivity(bodyIntent);

    }

}
