/*
 * Attaches the observatory list adapter on the UI thread after ObservatoryListActivity.loadResults
 * has fetched the paged LiveData on a worker thread. run stores the adapter on the activity, feeds
 * each emitted page list into it, sets it on the recycler and hides the progress bar.
 */
package com.telvetec.nightshift.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ObservatorySeparatorAdapter;

class ObservatoryAdapterLoader implements Runnable {

	final ObservatoryListActivity activity;
	final LiveData liveData;
	final RecyclerView recyclerView;
	final ProgressBar progressBar;

	ObservatoryAdapterLoader( ObservatoryListActivity activity, LiveData liveData,
							  RecyclerView recyclerView, ProgressBar progressBar ) {
		this.activity = activity;
		this.liveData = liveData;
		this.recyclerView = recyclerView;
		this.progressBar = progressBar;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void run() {
		ObservatoryItemListener itemListener = new ObservatoryItemListener(this);
		// Stored on the activity so the adapter is reachable from it; the local copy below is what
		// the observer lambda captures.
		activity.adapter =
				new ObservatorySeparatorAdapter( activity, activity.globalState.getNow(), 21.0,
						itemListener );
		ObservatorySeparatorAdapter adapter = activity.adapter;
		// Unlike the body loader, liveData is not null-checked here, so getObservatories must
		// return a value. The activity owns the observation and stops it on destroy.
		liveData.observe(activity, list -> adapter.submitList((PagedList) list));
		recyclerView.setAdapter( activity.adapter );
		progressBar.setVisibility( View.GONE );
	}

}
