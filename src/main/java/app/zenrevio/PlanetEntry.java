/*
 * Represents a planet as an AltitudeSample that holds only an id and an index, with type fixed to
 * 2 at construction. Only getId, getType and getIndex return stored values. isVisible always
 * returns true, and every other getter, from name and position to magnitude and notes, returns
 * null. The parcel form is three ints: id, type and index.
 */
package app.zenrevio;

import android.os.Parcel;
import android.os.Parcelable;

import app.route.Extent;
import celestial.AltitudeSample;

/**
 * Implement planet entries to have a typed entity
 */

public class PlanetEntry implements AltitudeSample, Parcelable {

    private final int id;
    private final int type;
    private final int index;

    @Override
    public Boolean getCircumpolar() {
        return null;
    }

    @Override
    public String getDesignation() {
        return null;
    }

    @Override
    public Double getSurfaceBrightness() {
        return null;
    }

    @Override
    public Boolean getNeverSets() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getCommonName() {return null; }

    /**
     * Boxes the stored index; StarEntry and DeepSkyEntry return null here instead.
     */
    @Override
    public Integer getIndex() { return index; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SkyObjectAdapter.filter skips null names, and the other text getters here are null too, so a
     * planet matches only an empty filter.
     */
    @Override
    public String getName() {
        return null;
    }

    /**
     * Position is null, so any caller that reads coordinates must check for null first.
     */
    @Override
    public Extent getPosition() {
        return null;
    }

    @Override
    public Double getDistance() {
        return null;
    }

    @Override
    public int getId() {return id;}

    /**
     * SkyObjectAdapter's planet subtitle tests this for null, so a planet row shows only the
     * planet label.
     */
    @Override
    public Double getMagnitude() { return null; }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Double getMinorAxis() {
        return null;
    }

    @Override
    public Double getMajorAxis() {
        return null;
    }

    @Override
    public String getConstellationCode() {
        return null;
    }

    public PlanetEntry(int id, int index) {
        this.id = id;
        // Type 2 selects the planet icon and the planet subtitle branch in SkyObjectAdapter.
        type = 2;
        this.index = index;
    }

    @Override
    public Boolean getObserved() {
        return null;
    }

    @Override
    public String getNotes() {return null;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(index);
    }

    /**
     * Reads the three ints in write order: id, type, index.
     */
    protected PlanetEntry(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        index = in.readInt();
    }

    public static final Creator<PlanetEntry> CREATOR = new Creator<PlanetEntry>() {
        @Override
        public PlanetEntry createFromParcel(Parcel in) {
            return new PlanetEntry(in);
        }

        @Override
        public PlanetEntry[] newArray(int size) {
            return new PlanetEntry[size];
        }
    };
}
