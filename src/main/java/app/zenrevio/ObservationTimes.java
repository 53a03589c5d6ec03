/*
 * Carries one set of nullable times (rise, set, transit, dawn), a nullable phase and an int index
 * between Android components. Fields are assigned only in the constructors and are exposed through
 * getters. writeToParcel emits each nullable field as a presence byte, followed by its value when
 * present, and writes the index last. The Parcel constructor reads in that same order.
 */
package app.zenrevio;

import android.os.Parcel;
import android.os.Parcelable;

public class ObservationTimes implements Parcelable {
    private int index;
    /**
     * A null time marks a missing value and stays null through the parcel round trip.
     */
    private Double riseTime;
    private Double setTime;
    private Double transitTime;
    private Double dawnTime;
    private Integer phase;

    /**
     * Parameter order differs from both the field order and the parcel order (rise, set, transit,
     * dawn, phase, index), so callers must follow this signature.
     */
    public ObservationTimes (Double riseTime, Integer phase, int index, Double setTime, Double transitTime, Double dawnTime) {
        this.riseTime = riseTime;
        this.phase = phase;
        this.index = index;
        this.setTime = setTime;
        this.transitTime = transitTime;
        this.dawnTime = dawnTime;
    }

    public Double getDawnTime() {
        return dawnTime;
    }

    public Double getRiseTime() {
        return riseTime;
    }

    public Double getTransitTime() {
        return transitTime;
    }

    public Double getSetTime() {
        return setTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getPhase() {
        return phase;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: riseTime 3.5 and a null setTime write 1, 3.5 and then 0, with no double for
        // setTime.
        if (riseTime == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(riseTime); }
        if (setTime == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(setTime); }
        if (transitTime == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(transitTime); }
        if (dawnTime == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(dawnTime); }
        // After its presence byte, phase uses writeInt rather than writeDouble, and the reader
        // must match that.
        if (phase == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeInt(phase); }
        // index is primitive, so it has no presence byte and is always written.
        dest.writeInt(index);
    }

    /**
     * Reads strictly in write order; reading any field out of turn would misalign every later
     * read.
     */
    protected ObservationTimes(Parcel in) {
        if (in.readByte() == 0) { riseTime = null; }
        else { riseTime = in.readDouble(); }
        if (in.readByte() == 0) { setTime = null; }
        else { setTime = in.readDouble(); }
        if (in.readByte() == 0) { transitTime = null; }
        else { transitTime = in.readDouble(); }
        if (in.readByte() == 0) { dawnTime = null; }
        else { dawnTime = in.readDouble(); }
        if (in.readByte() == 0) { phase = null; }
        else { phase = in.readInt(); }
        index = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances.
     */
    public static final Creator<ObservationTimes> CREATOR = new Creator<ObservationTimes>() {
        @Override
        public ObservationTimes createFromParcel(Parcel in) {
            return new ObservationTimes(in);
        }

        @Override
        public ObservationTimes[] newArray(int size) {
            return new ObservationTimes[size];
        }
    };
}
