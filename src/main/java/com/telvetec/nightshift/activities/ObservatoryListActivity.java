/*
 * Lets the user pick, add, edit or delete an observatory, and returns the choice to the caller as
 * an activity result. onCreate sets up a fixed current-location entry, an optional warning note, a
 * FAB for adding, and the paged list. The list is fetched on a worker thread and attached by
 * ObservatoryAdapterLoader, whose listener calls back into returnObservatory, openEditor and
 * confirmDelete. Results of saves and deletes arrive in onObservatorySaved, which finishes with
 * the new id or shows a snackbar.
 */
package com.telvetec.nightshift.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import app.ui.list.ObservatorySeparatorAdapter;
import app.dashboard.LocationSearchDialogFragment;
import app.dashboard.ObservatoryEditDialog;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.dashboard.DashboardViewModel;

public class ObservatoryListActivity extends AppCompatActivity implements
		ObservatoryEditDialog.ObservatoryChangeListener {

	/**
	 * Package-private because ObservatoryAdapterLoader reads getNow() from it; it stays null when
	 * the intent has no global extra.
	 */
	GlobalParcel globalState = null;
	private WeatherCollection weatherCollection = null;
	/**
	 * Set by ObservatoryAdapterLoader.run; it is null until the list has loaded.
	 */
	ObservatorySeparatorAdapter adapter;
	/**
	 * Created inside loadResults, so confirmDelete depends on loadResults having run first.
	 */
	private DashboardViewModel observatoryViewModel;

	/**
	 * An id of -1, from the FAB, opens the location search dialog. Any other id, including 0 from
	 * the current-location add button, opens ObservatoryEditDialog for that id.
	 */
	final void openEditor(int id) {

		if (id == -1) {

			// Init dialog
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			LocationSearchDialogFragment newFragment =
					LocationSearchDialogFragment.newInstance( id, globalState );

			// Show dialog as a popup
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// Add fragment and show dialog
			transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();

		} else {

			// Init dialog
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			ObservatoryEditDialog newFragment = ObservatoryEditDialog.newInstance(id, globalState, null);

			// Show dialog as a popup
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// Add fragment and show dialog
			transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();

		}

	}

	/**
	 * The positive button deletes on a worker thread and then reports DELETED on the main
	 * thread. The negative button only lets the dialog close.
	 */
	final void confirmDelete(final int observatoryId) {

		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
				.setTitle(getString(R.string.observatory_delete_title))
				.setMessage(getString(R.string.observatory_delete_description))
				.setPositiveButton(getString(R.string.observatory_delete_confirm),
						// Create anonymous class as a listener
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								//noinspection Convert2Lambda
								new Thread(() -> {
									// The delete runs off the main thread, and the follow-up is
									// posted back because it shows a Snackbar.
									observatoryViewModel.deleteObservatory(observatoryId);
									runOnUiThread(() -> onObservatorySaved(
											SkyConstants.SyncResult.DELETED, null, null));
								}).start();
							}
						})
				.setNegativeButton(getString(R.string.observatory_delete_cancel),
						// Create anonymous class as a listener
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								// Just close the modal
							}
						});
		dialogBuilder.show();

	}

	private void loadResults(RecyclerView results, ProgressBar progressBar) {
		// The view model is created on the worker thread that calls this method, and the field is
		// assigned before the LiveData is read.
		observatoryViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
		LiveData liveData = observatoryViewModel.getObservatories();
		//noinspection Convert2Lambda
		runOnUiThread(new ObservatoryAdapterLoader(this, liveData, results, progressBar));
	}

	/**
	 * An id of 0 stands for the current-location entry; other ids come from list rows.
	 */
	final void returnObservatory(int id) {
		Intent returnTodo = new Intent();
		returnTodo.putExtra( "com.telvetec.nightshift.observatoryid", id );
		setResult( Activity.RESULT_OK, returnTodo );
		finish();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_observatory_list);

		// Retrieve extras
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is set up, so the screen shows only its bare layout.
		if (extras != null) {

			// Retrieve global state
			if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
				globalState = extras.getParcelable("com.telvetec.nightshift.global");
			}

			MaterialToolbar toolbar = findViewById(R.id.chart_toolbar);
			setSupportActionBar( toolbar );
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled( true );
				getSupportActionBar().setHomeButtonEnabled( true );
				getSupportActionBar().setTitle( getString( R.string.observatory_plural ) );
			}

			// Current location entry
			View currentLocation = findViewById(R.id.observatory_current_location);

			TextView title = findViewById(R.id.iconlist_item_title);
			TextView subtitle = findViewById(R.id.iconlist_item_subtitle);
			ImageView image = findViewById(R.id.iconlist_item_image);
			ImageView action0 = findViewById(R.id.iconlist_item_action_1);

			title.setText(R.string.location_current_location);
			subtitle.setText(R.string.location_current_location_subtitle);
			image.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_current_location, null));

			// The add action on the current-location row appears only when an observatory is
			// already selected, and it opens the editor with id 0.
			if (globalState != null && globalState.getSelectedObservatory() != null) {
				action0.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
						R.drawable.ic_action_add, null));
				action0.setVisibility(View.VISIBLE);
				action0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						openEditor(0);
					}
				});
			} else {
				action0.setVisibility(View.GONE);
			}

			currentLocation.setClickable(true);
			currentLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					returnObservatory(0);
				}
			});

			// Load preferences
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( this );
			// The key defaults to false, so the note is shown until the user has dismissed it
			// once.
			boolean observatoryWarning = sharedPref.getBoolean("observatory_warning", false);

			if (!observatoryWarning) {
				final ConstraintLayout messageObject = findViewById(R.id.observatory_list_message);
				messageObject.setVisibility(View.VISIBLE);

				TextView messageTitle = findViewById(R.id.message_title);
				TextView messageSubtitle = findViewById(R.id.message_subtitle);
				MaterialButton messageAction = findViewById(R.id.message_content_action_1);

				messageTitle.setText(getResources().getString(R.string.message_title_note));
				messageSubtitle.setText(getResources().getString(R.string.observatory_warning));
				messageAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						// apply writes the flag asynchronously; the note is hidden at once,
						// without waiting for the write.
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("observatory_warning", true);
						editor.apply();
						messageObject.setVisibility(View.GONE);
					}
				});
			}

			// FAB
			FloatingActionButton fab = findViewById(R.id.body_list_fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					openEditor(-1);
				}
			});

			// Load bodies
			RecyclerView results = findViewById(R.id.observatory_list);
			results.setLayoutManager(new LinearLayoutManager(this));
			ProgressBar progressBar = findViewById(R.id.body_list_progress);
			//noinspection Convert2Lambda
			new Thread(() -> loadResults(results, progressBar)).start();

		}

	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return true;
	}

	@Override
	public void onObservatorySaved(SkyConstants.SyncResult result, String message, Long assignedId) {

		// INSERTED returns the new id and finishes only when assignedId is set; otherwise it falls
		// through to show the caller's message, if any. UPDATED and DELETED replace the message
		// with a fixed success text. Any other result keeps the message it was given.
		switch (result) {

			case INSERTED: {
				if (assignedId != null) {
					// Assign new observatory
					Intent returnTodo = new Intent();
					// The Long id is narrowed to int so the extra has the same type that
					// returnObservatory sends.
					returnTodo.putExtra("com.telvetec.nightshift.observatoryid", assignedId.intValue());
					setResult(Activity.RESULT_OK, returnTodo);
					finish();
				}
				break;
			}

			case UPDATED:
				message = getString(R.string.observatory_edit_successful);
				break;

			case DELETED:
				message = getString(R.string.observatory_delete_successful);
				break;

		}

		// A null message, for example an INSERTED result without one, shows no snackbar.
		if (message != null) {
			Snackbar.make(findViewById(R.id.observatory_list_coordinator), message,
					Snackbar.LENGTH_SHORT).show();
		}

	}

}
