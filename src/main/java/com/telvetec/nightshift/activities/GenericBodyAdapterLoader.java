/*
 * Builds the body list adapter on the UI thread. GenericBodyListActivity.loadResults posts an
 * instance through runOnUiThread once the view model has returned its paged LiveData. run connects
 * row actions back to the activity, streams each emitted page list into the adapter, and always
 * hides the progress bar.
 */
package com.telvetec.nightshift.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.AvatarSeparatorAdapter;

class GenericBodyAdapterLoader implements Runnable {

	final GenericBodyListActivity activity;
	final LiveData liveData;
	final RecyclerView recyclerView;
	final ProgressBar progressBar;

	GenericBodyAdapterLoader( GenericBodyListActivity activity, LiveData liveData,
							  RecyclerView recyclerView, ProgressBar progressBar ) {
		this.activity = activity;
		this.liveData = liveData;
		this.recyclerView = recyclerView;
		this.progressBar = progressBar;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void run() {
		GenericBodyItemListener itemListener = new GenericBodyItemListener(this);
		// A null LiveData leaves the recycler without an adapter, but the progress bar below is
		// still hidden, so the screen does not spin forever.
		if (liveData != null) {
			AvatarSeparatorAdapter adapter = new AvatarSeparatorAdapter(activity,
					activity.globalState.getNow(), itemListener);
			// The activity is the lifecycle owner, so updates stop when it is destroyed; the cast
			// is unchecked because liveData is raw.
			liveData.observe(activity, list -> adapter.submitList((PagedList) list));
			recyclerView.setAdapter(adapter);
		}
		progressBar.setVisibility( View.GONE );
	}

}
