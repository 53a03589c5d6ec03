/*
 * Holds data shared across screens in one lazily created instance: the event, body and site lists,
 * the selected body, the optics list, the magnification index and several flags. getInstance
 * creates the instance under the class lock, reset drops it so the next getInstance returns a
 * fresh one, and clone always throws.
 */
package com.telvetec.nightshift;

import java.util.ArrayList;
import celestial.CelestialBody;
import app.route.Segment;

public class ObservationState {
    public ArrayList<Segment> eventList;
    public ArrayList<CelestialBody> bodyList;
    public ArrayList<Segment> siteList;
    public CelestialBody selectedBody;

    public boolean dataLoaded = false;
    ArrayList opticsList;
    Integer magnificationIndex;
    boolean refreshPending = false;

    public boolean nightMode = false;

    private ObservationState(){};

    private static ObservationState instance = null;

    public static synchronized ObservationState getInstance(){
        if(instance == null)
            instance = new ObservationState();

        return instance;
    }

    public void reset() {
        instance = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
}
