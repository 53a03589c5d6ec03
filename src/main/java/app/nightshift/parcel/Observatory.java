package app.nightshift.parcel;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import app.zenrevio.Coordinates3;

import org.joda.time.DateTime;

/**
 * An observing place as the screens and calculations use it: a saved observatory (id above 0),
 * the current location (id 0) or a place not yet saved (id -1). Parcelable, so it travels in
 * intents and inside GlobalParcel. The sky quality (SQM, mag/arcsec²) may be null; callers then
 * use a default.
 */
public class Observatory implements Parcelable {

    public static final Parcelable.Creator<Observatory> CREATOR = new Parcelable.Creator<Observatory>() {
        @Override
        public Observatory createFromParcel(Parcel in) {
            return new Observatory(in);
        }

        @Override
        public Observatory[] newArray(int size) {
            return new Observatory[size];
        }
    };

    private final int id;
    private String name;
    private String locality;
    private final String description;
    private String countryCode;
    private final Coordinates3 coordinates;
    private final Integer elevation;
    private Double sqm;
    private boolean notificationsEnabled;
    private DateTime dateWeather;
    private final DateTime dateAdded;
    private final DateTime dateUpdated;
    private final String url;

    public Observatory(int id, String name, String locality, String description, String countryCode,
                       Coordinates3 coordinates, Integer elevation, Double sqm, boolean notificationsEnabled,
                       DateTime dateWeather, DateTime dateAdded, DateTime dateUpdated, String url) {
        this.id = id;
        this.name = name;
        this.locality = locality;
        this.description = description;
        this.countryCode = countryCode;
        this.coordinates = coordinates;
        this.elevation = elevation;
        this.sqm = sqm;
        this.notificationsEnabled = notificationsEnabled;
        this.dateWeather = dateWeather;
        this.dateAdded = dateAdded;
        this.dateUpdated = dateUpdated;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocality() {
        return locality;
    }

    public String getDescription() {
        return description;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Coordinates3 getCoordinates() {
        return coordinates;
    }

    // The same coordinates under the names other callers use.
    public Coordinates3 getLocation() {
        return coordinates;
    }

    public Coordinates3 getPosition() {
        return coordinates;
    }

    public Integer getElevation() {
        return elevation;
    }

    public Double getSqm() {
        return sqm;
    }

    public void setSqm(Double sqm) {
        this.sqm = sqm;
    }

    // The sky quality under the names other callers use: the darkest sky the place allows.
    public Double getSkyBrightness() {
        return sqm;
    }

    public Double getLimitingMagnitude() {
        return sqm;
    }

    public Double getMaxSkyBrightness() {
        return sqm;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * When the weather forecast was last downloaded for this place; null if never.
     */
    public DateTime getWeatherDownloadDate() {
        return dateWeather;
    }

    public DateTime getLastDownloaded() {
        return dateWeather;
    }

    public void setWeatherDownloadTime(DateTime dateWeather) {
        this.dateWeather = dateWeather;
    }

    public DateTime getDateAdded() {
        return dateAdded;
    }

    public DateTime getDateUpdated() {
        return dateUpdated;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The place named in the weather link: the name, or the locality when there is no name.
     */
    public String getLinkTitle() {
        return name != null ? name : locality;
    }

    /**
     * Names the place from a reverse-geocoded address: the town as name, the region as locality,
     * and the country code. Fields the address lacks become null.
     */
    public void setAddress(Address address) {
        this.name = address.getLocality();
        this.locality = address.getAdminArea();
        this.countryCode = address.getCountryCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nullable values carry a leading byte, 0 for null and 1 for present; the Parcel constructor
     * reads them back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(locality);
        dest.writeString(description);
        dest.writeString(countryCode);
        dest.writeParcelable(coordinates, flags);
        writeLong(dest, elevation == null ? null : elevation.longValue());
        if (sqm == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(sqm);
        }
        dest.writeByte((byte) (notificationsEnabled ? 1 : 0));
        writeLong(dest, dateWeather == null ? null : dateWeather.getMillis());
        writeLong(dest, dateAdded == null ? null : dateAdded.getMillis());
        writeLong(dest, dateUpdated == null ? null : dateUpdated.getMillis());
        dest.writeString(url);
    }

    protected Observatory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        locality = in.readString();
        description = in.readString();
        countryCode = in.readString();
        coordinates = in.readParcelable(Coordinates3.class.getClassLoader());
        Long elevationValue = readLong(in);
        elevation = elevationValue == null ? null : elevationValue.intValue();
        sqm = in.readByte() == 0 ? null : in.readDouble();
        notificationsEnabled = in.readByte() != 0;
        dateWeather = readDate(in);
        dateAdded = readDate(in);
        dateUpdated = readDate(in);
        url = in.readString();
    }

    private static void writeLong(Parcel dest, Long value) {
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(value);
        }
    }

    private static Long readLong(Parcel in) {
        return in.readByte() == 0 ? null : in.readLong();
    }

    private static DateTime readDate(Parcel in) {
        Long millis = readLong(in);
        return millis == null ? null : new DateTime(millis);
    }
}
