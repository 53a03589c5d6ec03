/*
 * Shows the user's telescopes in a paged list, with a button to add one, row actions to edit or
 * delete, and a snackbar after each change. onCreate reads an optional GlobalParcel from the
 * intent, sets up the toolbar and RecyclerView, then fetches the view model's LiveData on a
 * background thread and hands it to TelescopeListPopulator on the UI thread. TelescopeRowListener
 * routes row actions back to openTelescopeEditor and confirmDelete, and the edit dialog and delete
 * both report through onTelescopeChanged.
 */
package com.telvetec.nightshift.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import app.dashboard.TelescopeEditDialog;
import app.ui.list.ConstraintsAdapter;
import app.nightshift.parcel.GlobalParcel;
import app.dashboard.DashboardViewModel;

public class TelescopeListActivity extends AppCompatActivity implements TelescopeEditDialog.TelescopeEditListener {

    private DashboardViewModel viewModel;
    ConstraintsAdapter adapter;
    /**
     * Parcel from the launching intent, passed to every editor dialog; stays null when the extra
     * is absent.
     */
    private GlobalParcel telescope = null;

    /**
     * Asks before deleting; confirming runs the view model delete on a new thread so it stays off
     * the UI thread, and cancelling just closes the dialog.
     */
    final void confirmDelete(int telescope_id) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.telescope_delete_title))
                .setMessage(getString(R.string.telescope_delete_description))
                .setPositiveButton(getString(R.string.telescope_delete_confirm), new DialogInterface.OnClickListener() {
                    private void deleteTelescope(int telescope_id) {
                        viewModel.delete(telescope_id);
                        // onTelescopeChanged touches views, so it is run on the UI thread; the
                        // null message is replaced there by the delete text.
                        runOnUiThread(() -> onTelescopeChanged(SkyConstants.SyncResult.DELETED, null));
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread (() -> {
                            deleteTelescope(telescope_id);
                        }).start();
                    }
                })
                .setNegativeButton(getString(R.string.telescope_delete_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .show();
    }

    /**
     * The add button passes -1, while row actions pass the telescope's id.
     */
    final void openTelescopeEditor(int telescope_id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TelescopeEditDialog settingsDialog = TelescopeEditDialog.newInstance(telescope_id, telescope);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The dialog fragment is added over the whole content view and put on the back stack, so
        // Back removes it.
        ft.add(android.R.id.content, settingsDialog).addToBackStack(null).commit();
    }

    /**
     * Called from a background thread: the view model lookup runs there, while adapter and
     * observer setup is handed to the UI thread, where LiveData.observe must run.
     */
    private void observeTelescopes(RecyclerView list_holder, ProgressBar progress_bar) {
        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        LiveData live_data = viewModel.getTelescopes();
        runOnUiThread (new TelescopeListPopulator(this, live_data, list_holder, progress_bar));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telescope_list);
        /*
         * Read the global parcel passed in the intent
         */
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, hence the check before reading
        // the parcel.
        if (extras != null) {
            if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
                telescope = (GlobalParcel) extras.getParcelable("com.telvetec.nightshift.global");
            }
        }
            MaterialToolbar toolbar = findViewById(R.id.chart_toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.telescope_plural));
            }
            FloatingActionButton edit_btn = findViewById(R.id.body_list_fab);
            edit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTelescopeEditor(-1);
                }
            });
            RecyclerView list_holder = (RecyclerView) findViewById(R.id.telescope_list);
            list_holder.setLayoutManager(new LinearLayoutManager(this));
            list_holder.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            ProgressBar progress_bar = findViewById(R.id.body_list_progress);
            // The list is set up off the UI thread; until the populator runs, the progress bar
            // stays visible.
            new Thread (() -> {
                observeTelescopes(list_holder, progress_bar);
            }).start();
    }

    @Override
    public void onTelescopeChanged(SkyConstants.SyncResult type, String msg) {
        // Known change types replace msg with a fixed text; for other types the caller's msg is
        // kept, and nothing is shown if it is null.
        switch (type) {
            case INSERTED:
                msg = getString(R.string.telescope_add_successful);
                break;
            case UPDATED:
                msg = getString(R.string.telescope_edit_successful);
                break;
            case DELETED:
                msg = getString(R.string.telescope_delete_successful);
                break;
            default:
                break;
        }
        if (msg != null) {
            Snackbar.make(findViewById(R.id.telescope_list_coordinator), msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the toolbar carries no menu actions.
        return true;
    }
}
