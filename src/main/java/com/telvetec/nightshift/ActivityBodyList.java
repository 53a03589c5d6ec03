/*
 * Shows a searchable list of sky objects and opens a details screen for a tapped row. onCreate
 * reads the body type, the global parcel and the weather collection from the intent, gives the
 * object list to the adapter and attaches a tap detector. A tap sends the row's tag and the body
 * type, packed together, to ActivityBodyDetails along with both parcels unchanged. The search menu
 * exists only for body type 4, and its text filters the adapter.
 */
package com.telvetec.nightshift;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.zenrevio.SkyObjectAdapter;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

public class ActivityBodyList extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private SkyObjectAdapter adapter;
    private GlobalParcel globalData;
    /**
     * Read from the intent; it decides whether the search menu appears and is packed with the row
     * index for the details screen.
     */
    private int bodyType;
    private WeatherCollection weatherCollection;

    /**
     * The index comes from the tapped view's tag, not the adapter position.
     */
    private void openBodyDetails(int index) {
        Intent intent = new Intent(getApplicationContext(), ActivityBodyDetails.class);
        intent.putExtra("com.telvetec.nightshift.bodytag", NightshiftUtils.packIndexPair(bodyType, index));
        // Either parcel may be null when the launching intent lacked it; it is forwarded as it is.
        intent.putExtra("com.telvetec.nightshift.global", globalData);

        intent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollection);

        // open activity
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // With FORWARD_RESULT set above, a result from the details screen goes to whoever started
        // this list for a result.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_list);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.chart_toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras; getInt yields 0 when the key is absent.
        bodyType = extras.getInt("com.telvetec.nightshift.bodytype");

        if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
            globalData = extras.getParcelable("com.telvetec.nightshift.global");
        }
        if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
            weatherCollection = extras.getParcelable("com.telvetec.nightshift.weathercollection");
        }

        List objects;
        if (bodyType != 2) {
            objects = SkyConstants.PLANETS;
            if (null != getSupportActionBar()) {
                getSupportActionBar().setTitle(getString(R.string.catalog_planet_plural));
            }
        } else {
            objects = SkyConstants.PLANETS;
            if (null != getSupportActionBar()) {
                getSupportActionBar().setTitle(getString(R.string.catalog_planet_plural));
            }
        }

        // The whole list is handed to the adapter at once, so the loading wheel is hidden straight
        // away.
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress_load_more);
        // hide loading wheel
        progress.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.body_list_recycler);
        // Tells RecyclerView its own size does not depend on adapter contents, so item changes
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new SkyObjectAdapter(this, objects);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTapDetector(this, recyclerView, new RecyclerTapDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast throws if a row's tag is missing or not an Integer.
                openBodyDetails((Integer) view.getTag());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only type 4 gets a search box, so filter is never called for other types.
        if (bodyType == 4) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_body_list, menu);

            // listen for search queries
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
            searchView.setOnQueryTextListener(this);
        }
        // Returning true still shows the (possibly empty) menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes to the parent activity declared in the manifest.
            case android.R.id.home:
                // home (up) button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and each text change both refilter; returning true marks the query handled.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        adapter.filter(query);
        return true;
    }
}
