/*
 * Carries one rise, set and transit result from Astronomy.riseSet into VisibilityTimes.addEvent.
 * Each time is wrapped in an EventTime labelled with the tag plus "transit", "rise" or "set", so
 * tag "deepsky." yields "deepsky.rise". The event field picks the slot that addEvent fills.
 */
package com.telvetec.nightshift;

import app.zenrevio.RiseSetFilter;
import org.joda.time.DateTime;

/**
 * Transit, rise and set times of one kind of visibility event, with their azimuths and category.
 */
class VisibilityEvent {

    final EventTime transit;
    final EventTime rise;
    final EventTime set;
    final double azimuthRise;
    final double azimuthSet;
    final RiseSetFilter category;
    /**
     * Fully qualified because this class shares the simple name VisibilityEvent.
     */
    final app.zenrevio.VisibilityEvent event;

    VisibilityEvent(RiseSetFilter category,
                    String tag,
                    DateTime transit,
                    DateTime rise,
                    DateTime set,
                    double azimuthRise,
                    double azimuthSet,
                    app.zenrevio.VisibilityEvent event) {
        this.transit = new EventTime(tag + "transit", transit);
        this.rise = new EventTime(tag + "rise", rise);
        this.set = new EventTime(tag + "set", set);
        this.azimuthRise = azimuthRise;
        this.azimuthSet = azimuthSet;
        this.category = category;
        this.event = event;
    }
}
