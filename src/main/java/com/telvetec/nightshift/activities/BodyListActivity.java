/*
 * Lets the user search the deep-sky catalog and open one result. Observer and weather parcels
 * arrive as intent extras. The selected observatory from the observer parcel is passed to
 * SkyViewModel for a paged search LiveData, which feeds a SeparatorAdapter inside a RecyclerView.
 * Each change to the toolbar search text becomes a new query in the view model. A short tap on a
 * row opens the details screen with the row's tag and both parcels forwarded.
 */
package com.telvetec.nightshift.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.RecyclerTapDetector;

import androidx.paging.PagedList;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.observatory2.SkyEvent;
import app.observatory2.SkyViewModel;

// Body list (body picker from search).
public class BodyListActivity extends AppCompatActivity {

    private GlobalParcel globalParcel = null;
    private WeatherCollection weatherCollectionParcel = null;

    private SkyViewModel bodyViewModel;
    /**
     * Built with this activity as its context when the activity object is constructed. The same
     * adapter receives every paged list the search LiveData posts.
     */
    private SeparatorAdapter adapter = new SeparatorAdapter(this);


    /**
     * The tapped row view must carry an Integer tag, which is unboxed into the body tag extra.
     * Both parcels are forwarded as they are, null if they were never supplied.
     * FLAG_ACTIVITY_FORWARD_RESULT hands any pending result request of this activity on to the
     * details activity.
     */
    private void openBodyDetails(@NonNull final View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityBodyDetails.class);
        intent.putExtra("com.telvetec.nightshift.bodytag", ((Integer) view.getTag()).intValue());
        intent.putExtra("com.telvetec.nightshift.global", globalParcel);
        intent.putExtra("com.telvetec.nightshift.weathercollection", weatherCollectionParcel);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_body_list);

        // Set up app bar.
        MaterialToolbar myToolbar = findViewById(R.id.chart_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.catalog_deepsky_plural));
        }

        // Set up search results view model.
        bodyViewModel = new ViewModelProvider(this).get(SkyViewModel.class);

        // Handle activity request parameter.
        final Bundle extras = getIntent().getExtras();
        // Without extras nothing below runs: there is no adapter and no tap listener.
        if (extras != null) {
            if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
                globalParcel = extras.getParcelable("com.telvetec.nightshift.global");
            }
            if (getIntent().hasExtra("com.telvetec.nightshift.weathercollection")) {
                weatherCollectionParcel = extras.getParcelable("com.telvetec.nightshift.weathercollection");
            }

            // Set up recycler view and adapter.
            final RecyclerView bodyListView = findViewById(R.id.body_list_recycler);
            bodyListView.setLayoutManager(new LinearLayoutManager(this));

            // The search is keyed on the selected observatory taken from the global parcel, so
            // this branch relies on the global extra being present.
            LiveData<PagedList<SkyEvent>> allBodies = bodyViewModel.getSearchResults(globalParcel.getSelectedObservatory());
            // Observing with this activity as lifecycle owner stops updates once it is destroyed.
            // Each new paged list goes to the adapter through submitList.
            allBodies.observe(this, adapter::submitList);
            bodyListView.setAdapter(adapter);

            // Short body tap listener.
            bodyListView.addOnItemTouchListener(new RecyclerTapDetector(this, bodyListView, new RecyclerTapDetector.OnItemClickListener() {
                @Override
                public void onItemClick(final View view, final int position) {
                    openBodyDetails(view);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // Do nothing for a long tap.
                }
            }));

            // Reset any existing search.
            bodyViewModel.setSearchQuery(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_body_list, menu);

        // The search widget is the action view of the search item in the menu just inflated.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // The typed text is wrapped in percent signs, for example orion becomes %orion%
                // and an empty box becomes %%. Every keystroke resends the query, so the results
                // follow the text as it is typed.
                bodyViewModel.setSearchQuery("%" + s + "%");
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting sends the same pattern as the last text change, so pressing search
                // repeats the current query.
                bodyViewModel.setSearchQuery("%" + s + "%");
                return true;
            }
        });

        return true;
    }

    /** Called when a toolbar/menu item is selected. */
    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // The up arrow returns to the parent activity within the same task. Any other item falls
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
