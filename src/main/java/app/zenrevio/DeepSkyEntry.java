/*
 * Represents one deep sky object as an immutable AltitudeSample that can be passed between Android
 * components in a Parcel. The field constructor always sets type to 4, while the Parcel
 * constructor restores whatever type was written. Identity is the numeric id alone, because equals
 * and hashCode ignore every other field. Each nullable number or Boolean is marshalled as a
 * presence byte followed by its value, so writeToParcel and the Parcel constructor must list the
 * fields in the same order.
 */
package app.zenrevio;

import android.os.Parcel;
import android.os.Parcelable;

import app.route.Extent;
import celestial.AltitudeSample;

/**
 * Implement Deep Sky Entries to have a typed entity
 */

public class DeepSkyEntry implements AltitudeSample, Parcelable {

    /**
     * The only key for equals and hashCode; two entries with the same id count as the same object.
     */
    final int id;
    private final int type;
    private final String name;
    private final double rightAscension;
    private final double declination;
    private final String commonName;
    private final String designation;
    private final String constellationCode;
    /**
     * These boxed values may be null; each one is parcelled with a presence byte before its
     * double.
     */
    private final Double surfaceBrightness;
    private final Double magnitude;
    private final Double majorAxis;
    private final Double minorAxis;
    private final Double distance;
    private final String notes;
    private final String catalogRef;
    /**
     * This primitive flag has no null state, so it is parcelled as a single byte.
     */
    private final boolean visible;
    /**
     * These are three-state Booleans: null, true and false all survive the parcel round trip.
     */
    private final Boolean observed;
    private final Boolean circumpolar;
    private final Boolean neverSets;

    @Override
    public Boolean getCircumpolar() {
        return circumpolar;
    }

    @Override
    public String getDesignation() {
        return designation;
    }

    @Override
    public Double getSurfaceBrightness() {
        return surfaceBrightness;
    }

    @Override
    public Boolean getNeverSets() {
        return neverSets;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getCommonName() {return commonName; }

    /**
     * Deep sky entries carry no index, while PlanetEntry returns its stored one.
     */
    @Override
    public Integer getIndex() { return null; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Because the check uses instanceof, an entry never equals a StarEntry or PlanetEntry, even
     * one with the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof DeepSkyEntry))
            return false;
        DeepSkyEntry other = (DeepSkyEntry) obj;
        return id == other.id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds a new Extent from right ascension and declination on every call.
     */
    @Override
    public Extent getPosition() {
        return new Extent(rightAscension, declination);
    }

    /**
     * Returns the id itself, which keeps it consistent with equals because equal ids give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public Double getDistance() {
        return distance;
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
        return minorAxis;
    }

    @Override
    public Double getMajorAxis() {
        return majorAxis;
    }

    @Override
    public String getConstellationCode() {
        return constellationCode;
    }

    /**
     * The order written here is the wire format. Example: a null magnitude writes byte 0 alone,
     * while a magnitude of 6.5 writes byte 1 and then 6.5.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(commonName);
        dest.writeString(designation);
        dest.writeString(constellationCode);
        dest.writeDouble(rightAscension);
        dest.writeDouble(declination);
        if (magnitude == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(magnitude); }
        if (majorAxis == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(majorAxis); }
        if (minorAxis == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(minorAxis); }
        if (surfaceBrightness == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(surfaceBrightness); }
        dest.writeByte((byte) (visible ? 1 : 0));
        if (distance == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeDouble(distance); }
        dest.writeString(notes);
        dest.writeString(catalogRef);
        // A Boolean writes its presence byte and then an int 1 or 0, not a byte, so the reader
        // must use readInt.
        if (observed == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeInt(observed ? 1 : 0); }
        if (circumpolar == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeInt(circumpolar ? 1 : 0); }
        if (neverSets == null) { dest.writeByte((byte) 0); }
        else { dest.writeByte((byte) 1); dest.writeInt(neverSets ? 1 : 0); }
    }

    @Override
    public Boolean getObserved() { return observed; }

    @Override
    public String getNotes() {return notes;}

    /**
     * id is an Integer that is unboxed on assignment, so a null id throws NullPointerException.
     */
    public DeepSkyEntry(Integer id, String name, String commonName, String designation, String constellationCode, double rightAscension, double declination, Double magnitude, Double majorAxis, String majAxisRef, String minAxisRef, Double minorAxis, Double surfaceBrightness, Integer parent, String notes, int catalogId, double posAngle, String catalogRef, String hubble, String catalog, boolean isvisible, Double distance, Boolean observed, Boolean circumpolar, Boolean neverSets) {
        this.id = id;
        // Every entry built from fields has type 4. SkyObjectAdapter sends that type to its
        // default branch, which looks for an ic_deepsky_ icon named after the designation.
        type = 4;
        this.name = name;
        this.commonName = commonName;
        this.designation = designation;
        this.constellationCode = constellationCode;
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.magnitude = magnitude;
        this.majorAxis = majorAxis;
        this.minorAxis = minorAxis;
        this.distance = distance;
        this.notes = notes;
        this.catalogRef = catalogRef;
        this.visible = isvisible;
        this.surfaceBrightness = surfaceBrightness;
        this.observed = observed;
        this.circumpolar = circumpolar;
        this.neverSets = neverSets;
    }

    /**
     * Reads in writeToParcel order, so any change to the write side must be mirrored here.
     */
    protected DeepSkyEntry(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        commonName = in.readString();
        designation = in.readString();
        constellationCode = in.readString();
        rightAscension = in.readDouble();
        declination = in.readDouble();
        // A zero presence byte means null and no double follows; any other byte means the next
        // double is the value.
        if (in.readByte() == 0) { magnitude = null; }
        else { magnitude = in.readDouble(); }
        if (in.readByte() == 0) { majorAxis = null; }
        else { majorAxis = in.readDouble(); }
        if (in.readByte() == 0) { minorAxis = null; }
        else { minorAxis = in.readDouble(); }
        if (in.readByte() == 0) { surfaceBrightness = null; }
        else { surfaceBrightness = in.readDouble(); }
        // Any non-zero byte reads as true.
        visible = in.readByte() != 0;
        if (in.readByte() == 0) { distance = null; }
        else { distance = in.readDouble(); }
        notes = in.readString();
        catalogRef = in.readString();
        // After a non-zero presence byte, an int is read, and any non-zero int gives true.
        if (in.readByte() == 0) { observed = null; }
        else { observed = in.readInt() != 0; }
        if (in.readByte() == 0) { circumpolar = null; }
        else { circumpolar = in.readInt() != 0; }
        if (in.readByte() == 0) { neverSets = null; }
        else { neverSets = in.readInt() != 0; }
    }

    public static final Creator<DeepSkyEntry> CREATOR = new Creator<DeepSkyEntry>() {
        @Override
        public DeepSkyEntry createFromParcel(Parcel in) {
            return new DeepSkyEntry(in);
        }

        @Override
        public DeepSkyEntry[] newArray(int size) {
            return new DeepSkyEntry[size];
        }
    };
}
