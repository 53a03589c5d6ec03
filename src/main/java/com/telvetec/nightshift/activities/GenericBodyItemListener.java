/*
 * Sends row actions from the body list adapter back to the owning activity through the loader's
 * activity field: a click opens body details, a timed action opens the chart at that time, and the
 * secondary action is ignored.
 */
package com.telvetec.nightshift.activities;

import app.ui.list.OnItemActionListener;

@SuppressWarnings({ "unused", "RedundantSuppression" })
class GenericBodyItemListener implements OnItemActionListener {

    final GenericBodyAdapterLoader loader;

    GenericBodyItemListener(GenericBodyAdapterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onItemClick( int id ) {
        loader.activity.openBodyDetails(id);
    }

    @Override
    public void onSecondaryAction( int id ) {
        // Negligible action
    }

    @Override
    public void onActionWithTime( int id, long utc ) {
        loader.activity.openChart(id, utc);
    }

}
