/*
 * Maps observatory row actions to the owning ObservatoryListActivity. A click returns the id as
 * the activity result, the secondary action opens the editor, and the timed action asks to confirm
 * deletion; its time argument is ignored.
 */
package com.telvetec.nightshift.activities;

import app.ui.list.OnItemActionListener;

class ObservatoryItemListener implements OnItemActionListener {

	final ObservatoryAdapterLoader loader;

	ObservatoryItemListener(ObservatoryAdapterLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onItemClick( int id ) {
		loader.activity.returnObservatory(id);
	}

	@Override
	public void onSecondaryAction( int id ) {
		loader.activity.openEditor(id);
	}

	@SuppressWarnings( "RedundantSuppression" )
	@Override
	public void onActionWithTime( int id, long utc ) {
		loader.activity.confirmDelete(id);
	}

}
