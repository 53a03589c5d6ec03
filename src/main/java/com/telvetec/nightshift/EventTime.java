/*
 * Pairs a label with a possibly null Joda DateTime so both can cross Android Parcels; only getTime
 * exposes the data. The time is written as a presence byte followed, when present, by epoch
 * milliseconds, and the Parcel constructor must read the fields in that same order.
 */
package com.telvetec.nightshift;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * A labelled, Parcelable DateTime
 */

public class EventTime implements Parcelable {

    private final String label;
    private final DateTime time;

    EventTime(String label, DateTime time) {
        this.label = label;
        this.time = time;
    }


    public DateTime getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        // Only the milliseconds cross the parcel, so the rebuilt DateTime uses the default time
        // zone of the reading side.
        if (this.time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.time.getMillis());
        }
    }

    protected EventTime(Parcel in) {
        this.label = in.readString();
        byte tmpTime = in.readByte();
        if (tmpTime == 0) {
            time = null;
        } else {
            time = new DateTime(in.readLong());
        }
    }


    public static final Creator<EventTime> CREATOR = new Creator<EventTime>() {

        @Override
        public EventTime createFromParcel(Parcel parcel) {
            return new EventTime(parcel);
        }

        @Override
        public EventTime[] newArray(int i) {
            return new EventTime[i];
        }
    };

}
