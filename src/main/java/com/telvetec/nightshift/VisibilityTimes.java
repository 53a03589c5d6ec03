/*
 * Gathers the rise, set and transit results of several event kinds for one object and carries them
 * across Android Parcels. addEvent is called once per VisibilityEvent: it always replaces transit,
 * then fills the slot chosen by the event kind. RISESET also keeps the rise and set times,
 * category and azimuths, and DAWNDUSK_AST also keeps its own rise and set. Each window is a Range
 * built by NightshiftUtils.computeVisibleWindow. writeToParcel and the Parcel constructor share
 * one fixed field order, so any change to one must be mirrored in the other.
 */
package com.telvetec.nightshift;

import android.os.Parcel;
import android.os.Parcelable;

import app.zenrevio.RiseSetFilter;
import app.nightshift.parcel.EventItem;
import com.google.common.collect.Range;

/**
 * Visibility times for a celestial object, as returned by CelestialBody.buildTimes()
 */
public class VisibilityTimes implements Parcelable {

    /**
     * Replaced by every addEvent call, so it holds the transit of the last event added.
     */
    private EventTime transit;
    private EventTime rise;
    private EventTime set;
    EventTime astroRise;
    EventTime astroSet;
    Range observableOrange = null;
    Range observableGreen = null;
    /**
     * Window from the RISESET event; null until one is added.
     */
    public Range riseSet;
    public Range dawnCivil = null;
    public Range dawnNautical = null;
    public Range dawnAstronomical = null;
    /**
     * Set only by a RISESET event; writeToParcel calls ordinal() on it, so parcelling before a
     * RISESET event throws NullPointerException.
     */
    private RiseSetFilter category;
    /**
     * Stay 0.0 until a RISESET event supplies them.
     */
    private double azimuthRise;
    private double azimuthSet;

    VisibilityTimes() {
    }

    /**
     * An event kind with no case here changes only the transit, and a second event of the same
     * kind overwrites the first.
     */
    public void addEvent(VisibilityEvent event) {

        this.transit = event.transit;

        switch (event.event) {

            case RISESET:

                this.rise = event.rise;
                this.set = event.set;
                this.category = event.category;
                this.azimuthRise = event.azimuthRise;
                this.azimuthSet = event.azimuthSet;
                // Reads rise and transit from the fields just assigned and set from the event; at
                // this point both sources hold the same values.
                riseSet = NightshiftUtils.computeVisibleWindow(rise.getTime(), event.set.getTime(),
                        transit.getTime(), category);
                break;

            // Orange and green windows use the event's own rise, set and category; only transit
            // comes from the shared field, which equals event.transit at this point.
            case OBSERVABLE_ORANGE:

                observableOrange = NightshiftUtils.computeVisibleWindow(event.rise.getTime(),
                        event.set.getTime(), transit.getTime(), event.category);
                break;

            case OBSERVABLE_GREEN:

                observableGreen = NightshiftUtils.computeVisibleWindow(event.rise.getTime(),
                        event.set.getTime(), transit.getTime(), event.category);
                break;

            case DAWNDUSK_CIV:

                dawnCivil = NightshiftUtils.computeVisibleWindow(event.rise.getTime(),
                        event.set.getTime(), transit.getTime(), event.category);
                break;

            case DAWNDUSK_NAU:

                dawnNautical = NightshiftUtils.computeVisibleWindow(event.rise.getTime(),
                        event.set.getTime(), transit.getTime(), event.category);
                break;

            case DAWNDUSK_AST:

                // Only the astronomical twilight event keeps its own rise and set, in fields
                // separate from the RISESET ones.
                astroRise = event.rise;
                astroSet = event.set;
                dawnAstronomical = NightshiftUtils.computeVisibleWindow(astroRise.getTime(),
                        event.set.getTime(), transit.getTime(), event.category);
                break;

        }


    }


    public EventTime getRise() {
        return rise;
    }


    public double getAzimuthRise() {
        return azimuthRise;
    }


    public EventTime getSet() {
        return set;
    }

    public double getAzimuthSet() {
        return azimuthSet;
    }

    public EventTime getTransit() {
        return transit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // write rise, transit, set, categories, and visible intervals
        dest.writeInt(this.category.ordinal());
        // After the category ordinal come transit, rise, set and the two azimuths; a null
        // EventTime is written as a null Parcelable and reads back as null.
        dest.writeParcelable(this.transit, flags);
        dest.writeParcelable(this.rise, flags);
        dest.writeParcelable(this.set, flags);
        dest.writeDouble(this.azimuthRise);
        dest.writeDouble(this.azimuthSet);

        dest.writeParcelable(this.astroRise, flags);
        dest.writeParcelable(this.astroSet, flags);

        // Each Range is preceded by a 0 or 1 presence byte and, when present, wrapped in an
        // EventItem, since Guava's Range is not Parcelable.
        if (this.riseSet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.riseSet);
            dest.writeParcelable(item, flags);
        }
        // Green is written before orange, and the constructor reads them in the same order.
        if (this.observableGreen == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.observableGreen);
            dest.writeParcelable(item, flags);
        }
        if (this.observableOrange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.observableOrange);
            dest.writeParcelable(item, flags);
        }
        if (this.dawnCivil == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.dawnCivil);
            dest.writeParcelable(item, flags);
        }
        if (this.dawnNautical == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.dawnNautical);
            dest.writeParcelable(item, flags);
        }
        if (this.dawnAstronomical == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            EventItem item = new EventItem(this.dawnAstronomical);
            dest.writeParcelable(item, flags);
        }
    }

    protected VisibilityTimes(Parcel in) {
        // Maps the written ordinal back to a constant, which relies on RiseSetFilter having the
        // same constant order on both sides.
        this.category = RiseSetFilter.values()[in.readInt()];
        // The EventTime class loader lets the Parcelable be found by its written class name.
        this.transit = in.readParcelable(EventTime.class.getClassLoader());
        this.rise = in.readParcelable(EventTime.class.getClassLoader());
        this.set = in.readParcelable(EventTime.class.getClassLoader());
        this.azimuthRise = in.readDouble();
        this.azimuthSet = in.readDouble();

        this.astroRise = in.readParcelable(EventTime.class.getClassLoader());
        this.astroSet = in.readParcelable(EventTime.class.getClassLoader());

        byte tmpRiseSet = in.readByte();
        if (tmpRiseSet == 0) {
            this.riseSet = null;
        } else {
            // Unwraps the EventItem back into its Range through getEvents.
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.riseSet = item.getEvents();
        }
        byte tmpGreen = in.readByte();
        if (tmpGreen == 0) {
            this.observableGreen = null;
        } else {
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.observableGreen = item.getEvents();
        }
        byte tmpOrange = in.readByte();
        if (tmpOrange == 0) {
            this.observableOrange = null;
        } else {
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.observableOrange = item.getEvents();
        }
        byte tmpDawnCiv = in.readByte();
        if (tmpDawnCiv == 0) {
            this.dawnCivil = null;
        } else {
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.dawnCivil = item.getEvents();
        }
        byte tmpDawnNau = in.readByte();
        if (tmpDawnNau == 0) {
            this.dawnNautical = null;
        } else {
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.dawnNautical = item.getEvents();
        }
        byte tmpDawnAst = in.readByte();
        if (tmpDawnAst == 0) {
            this.dawnAstronomical = null;
        } else {
            EventItem item = in.readParcelable(EventItem.class.getClassLoader());
            this.dawnAstronomical = item.getEvents();
        }
    }

    /**
     * Used by Android to rebuild instances through the Parcel constructor and to allocate arrays
     * of them.
     */
    public static final Creator<VisibilityTimes> CREATOR = new Creator<VisibilityTimes>() {

        @Override
        public VisibilityTimes createFromParcel(Parcel parcel) {
            return new VisibilityTimes(parcel);
        }

        @Override
        public VisibilityTimes[] newArray(int i) {
            return new VisibilityTimes[i];
        }
    };


}
