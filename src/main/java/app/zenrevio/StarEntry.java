/*
 * Represents a body of a caller-given type as an immutable AltitudeSample with a name,
 * designation, constellation code, notes, coordinates and an optional magnitude, and passes it
 * through an Android Parcel. The type comes from a constructor argument rather than being fixed.
 * Identity is the id alone, through equals and hashCode. Getters for values it does not store
 * return null, and isVisible always returns true.
 */
package app.zenrevio;

import android.os.Parcel;
import android.os.Parcelable;

import app.route.Extent;
import celestial.AltitudeSample;

/**
 * Implement star entries to have a typed entity
 */

public class StarEntry implements AltitudeSample, Parcelable {

    private final int id;
    private final int type;
    private final String name;
    private final double rightAscension;
    private final double declination;
    private final String designation;
    private final String constellationCode;
    /**
     * This is the only nullable field, and it is parcelled with a presence byte.
     */
    private final Double magnitude;
    private final String notes;

    @Override
    public Boolean getCircumpolar() {
        return null;
    }

    @Override
    public String getDesignation() {
        return designation;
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
        // Because this is always true, SkyObjectAdapter never appends the invisible label to a
        // star's title.
        return true;
    }

    /**
     * With no common name, SkyObjectAdapter.filter can still match a star through its name,
     * constellation code or designation.
     */
    @Override
    public String getCommonName() {return null; }

    @Override
    public Integer getIndex() { return null; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A StarEntry never equals a DeepSkyEntry with the same id, since each equals checks its own
     * class with instanceof.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof StarEntry))
            return false;
        StarEntry other = (StarEntry) obj;
        return id == other.id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds a new Extent from right ascension and declination on each call.
     */
    @Override
    public Extent getPosition() {
        return new Extent(rightAscension, declination);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public Double getDistance() {
        return null;
    }

    @Override
    public int getId() {return id;}

    @Override
    public Double getMagnitude() { return magnitude; }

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
        return constellationCode;
    }

    /**
     * type comes before id here, the reverse of the field and parcel order, so swapping them gives
     * a wrong id and type without any error. SkyObjectAdapter treats type 3 as a star and sends
     * other values to its deep sky branch.
     */
    public StarEntry(int type, int id, String name, double rightAscension, double declination, Double magnitude, String designation, String constellationCode, String notes) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.magnitude = magnitude;
        this.designation = designation;
        this.constellationCode = constellationCode;
        this.notes = notes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // name is written between id and type, so the reader must take an int, then a string, then
        // an int.
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeDouble(rightAscension);
        dest.writeDouble(declination);
        // Example: magnitude 1.2 writes byte 1 and then 1.2, while null writes byte 0 and no
        // double.
        if (magnitude == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(magnitude); }
        dest.writeString(designation);
        dest.writeString(constellationCode);
        dest.writeString(notes);
    }

    @Override
    public Boolean getObserved() {
        return null;
    }

    @Override
    public String getNotes() {return notes;}

    /**
     * Mirrors writeToParcel field by field; any change to either side must be made to both.
     */
    protected StarEntry(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        rightAscension = in.readDouble();
        declination = in.readDouble();
        if (in.readByte() == 0) { magnitude = null; }
        else { magnitude = in.readDouble(); }
        designation = in.readString();
        constellationCode = in.readString();
        notes = in.readString();
    }

    public static final Creator<StarEntry> CREATOR = new Creator<StarEntry>() {
        @Override
        public StarEntry createFromParcel(Parcel in) {
            return new StarEntry(in);
        }

        @Override
        public StarEntry[] newArray(int size) {
            return new StarEntry[size];
        }
    };
}
