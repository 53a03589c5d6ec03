/*
 * Holds a fixed longitude, latitude and altitude that Android can rebuild from a Parcel.
 * writeToParcel and the Parcel constructor share one three-double order, and CREATOR is what
 * Android calls to recreate instances.
 */
package app.zenrevio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coordinates3: stores a longitude, latitude and altitude.
 */

public class Coordinates3 implements Parcelable {
    /**
     * The parcel layout is longitude, latitude, altitude; the constructor takes latitude first, as
     * every caller passes it.
     */
    private final double longitude;
    private final double latitude;
    private final double altitude;

    /**
     * Arguments are assigned by name, so a caller that swaps the first two silently swaps the
     * coordinates.
     */
    public Coordinates3(double latitude, double longitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(altitude);
    }

    /**
     * Must read in exactly the write order, or each value lands in the wrong field.
     */
    protected Coordinates3(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        altitude = in.readDouble();
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel instances, so it must
     * keep that name.
     */
    public static final Creator<Coordinates3> CREATOR = new Creator<Coordinates3>() {
        @Override
        public Coordinates3 createFromParcel(Parcel in) {
            return new Coordinates3(in);
        }

        @Override
        public Coordinates3[] newArray(int size) {
            return new Coordinates3[size];
        }
    };
}
