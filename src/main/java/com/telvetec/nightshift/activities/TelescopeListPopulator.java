/*
 * Runs on the UI thread to attach a paged list of telescopes to the activity's RecyclerView. It
 * creates the adapter, stores it on the activity, and subscribes it to the LiveData so each new
 * PagedList is diffed into the list.
 */
package com.telvetec.nightshift.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ConstraintsAdapter;

class TelescopeListPopulator implements Runnable {
    final TelescopeListActivity activity;
    final LiveData liveData;
    final RecyclerView recyclerView;
    final ProgressBar progressBar;

    TelescopeListPopulator(TelescopeListActivity activity, LiveData liveData, RecyclerView recyclerView, ProgressBar progressBar) {
        this.activity = activity;
        this.liveData = liveData;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        TelescopeRowListener telescopeRowListener = new TelescopeRowListener(this);
        this.activity.adapter = new ConstraintsAdapter(this.activity, telescopeRowListener);
        ConstraintsAdapter adapter = this.activity.adapter;
        // Observing with the activity as lifecycle owner stops updates when it is destroyed;
        // observe must be called on the main thread.
        this.liveData.observe(this.activity, pagedList -> adapter.submitList((PagedList) pagedList));
        this.recyclerView.setAdapter(this.activity.adapter);
        // The progress bar hides as soon as the adapter is attached, before the first page has
        // necessarily arrived.
        this.progressBar.setVisibility(View.GONE);
    }
}
