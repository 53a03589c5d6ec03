/*
 * Parcelable snapshot of one sky event: time, kind, magnitude, altitude, azimuth, offset, and a
 * visible-session window computed at construction. writeToParcel and the Parcel constructor must
 * use the same field order. That order is a presence byte with an optional EventItem for the
 * session, then time in milliseconds, kind, magnitude, altitude, azimuth and offset. The
 * Observatory is kept only in memory and is never written, so an instance rebuilt from a parcel
 * has null settings.
 */
package com.telvetec.nightshift;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Range;
import org.joda.time.DateTime;
import app.nightshift.parcel.EventItem;
import app.nightshift.parcel.Observatory;

public class SkyEventParcel implements Parcelable {
    private Observatory settings;
    public final DateTime time;

    public final Range session;

    public final int kind;
    public final double magnitude;
    public final double altitude;
    public final double azimuth;
    public final double offset;

    public SkyEventParcel(Observatory settings, DateTime time, DateTime day, int kind, double magnitude, double altitude, double azimuth) {
        this.settings = settings;
        // The window is computed from time and day, with the last two arguments null; day itself
        // is not kept.
        this.session = NightshiftUtils.computeVisibleWindow(time, day, null, null);
        this.time = time;
        this.kind = kind;
        this.magnitude = magnitude;
        this.altitude = altitude;
        this.azimuth = azimuth;
        // This constructor always sets offset to 0; only a parcel can carry another value.
        this.offset = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 0/1 byte lets a null session round-trip; the reader checks it before reading the
        // parcelable.
        if (session == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeParcelable(new EventItem(session), flags);
        }
        // time must be non-null when writing, because getMillis is called without a check.
        dest.writeLong(time.getMillis());
        dest.writeInt(kind);
        dest.writeDouble(magnitude);
        dest.writeDouble(altitude);
        dest.writeDouble(azimuth);
        dest.writeDouble(offset);
    }

    protected SkyEventParcel(Parcel in) {
        if (in.readByte() == 0) {
            session = null;
        } else {
            // The Range is recovered from the EventItem wrapper that writeToParcel put around it.
            session = ((EventItem) in.readParcelable(EventItem.class.getClassLoader())).getEvents();
        }
        time = new DateTime(in.readLong());
        kind = in.readInt();
        magnitude = in.readDouble();
        altitude = in.readDouble();
        azimuth = in.readDouble();
        offset = in.readDouble();
    }

    public static final Creator<SkyEventParcel> CREATOR = new Creator<SkyEventParcel>() {
        @Override
        public SkyEventParcel createFromParcel(Parcel in) {
            return new SkyEventParcel(in);
        }

        @Override
        public SkyEventParcel[] newArray(int size) {
            return new SkyEventParcel[size];
        }
    };
}
