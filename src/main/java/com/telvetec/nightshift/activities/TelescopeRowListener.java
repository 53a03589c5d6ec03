/*
 * Maps row actions from the telescope list adapter to the activity: the secondary action opens the
 * editor for that telescope, the timed action asks to delete it, and a plain click does nothing.
 */
package com.telvetec.nightshift.activities;

import app.ui.list.OnItemActionListener;

class TelescopeRowListener implements OnItemActionListener {
    final TelescopeListPopulator populator;

    TelescopeRowListener(TelescopeListPopulator populator) {
        this.populator = populator;
    }

    @Override
    public void onItemClick(int position) {}

    @Override
    public void onSecondaryAction(int telescope_id) {
        this.populator.activity.openTelescopeEditor(telescope_id);
    }

    @Override
    public void onActionWithTime(int telescope_id, long rowts) {
        this.populator.activity.confirmDelete(telescope_id);
    }
}
