package app.nightshift.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.SkyEventParcel;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * A place's weather forecast as read from the forecast file: one sample per forecast period, in
 * file order (kind is the cloud cover in percent, magnitude the precipitation in mm, altitude the
 * temperature in degrees Celsius, azimuth the humidity in percent), the intervals in which the
 * cloud cover or the precipitation reaches its limits, the window that the forecast covers, and
 * whether reading the file failed. Parcelable, so it travels in intents.
 */
public class WeatherCollection implements Parcelable {

    public static final Parcelable.Creator<WeatherCollection> CREATOR = new Parcelable.Creator<WeatherCollection>() {
        @Override
        public WeatherCollection createFromParcel(Parcel in) {
            return new WeatherCollection(in);
        }

        @Override
        public WeatherCollection[] newArray(int size) {
            return new WeatherCollection[size];
        }
    };

    private final ArrayList<SkyEventParcel> entries;
    private RangeSet cloudyIntervals;
    private RangeSet overcastIntervals;
    private RangeSet magnitudeOneIntervals;
    private RangeSet magnitudeTwoIntervals;
    private Range window;
    private boolean failed;

    public WeatherCollection() {
        entries = new ArrayList<>();
    }

    /**
     * Adds the forecast for one period, from start to end.
     */
    public void addForecast(Observatory place, DateTime start, DateTime end, int cloudCover,
                            double precipitation, double temperature, double humidity) {
        entries.add(new SkyEventParcel(place, start, end, cloudCover, precipitation, temperature, humidity));
    }

    public ArrayList<SkyEventParcel> getEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * The union of the periods that the samples cover.
     */
    public RangeSet getForecastIntervals() {
        RangeSet intervals = TreeRangeSet.create();
        for (SkyEventParcel entry : entries) {
            intervals.add(entry.session);
        }
        return intervals;
    }

    /**
     * Where the cloud cover reaches the user's limit.
     */
    public RangeSet getCloudyIntervals() {
        return cloudyIntervals;
    }

    public void setCloudyIntervals(RangeSet cloudyIntervals) {
        this.cloudyIntervals = cloudyIntervals;
    }

    /**
     * Where the cloud cover reaches 60 percent.
     */
    public RangeSet getOvercastIntervals() {
        return overcastIntervals;
    }

    public void setOvercastIntervals(RangeSet overcastIntervals) {
        this.overcastIntervals = overcastIntervals;
    }

    /**
     * Where the precipitation reaches 1 mm.
     */
    public RangeSet getMagnitudeOneIntervals() {
        return magnitudeOneIntervals;
    }

    public void setMagnitudeOneIntervals(RangeSet magnitudeOneIntervals) {
        this.magnitudeOneIntervals = magnitudeOneIntervals;
    }

    /**
     * Where the precipitation reaches 2 mm.
     */
    public RangeSet getMagnitudeTwoIntervals() {
        return magnitudeTwoIntervals;
    }

    public void setMagnitudeTwoIntervals(RangeSet magnitudeTwoIntervals) {
        this.magnitudeTwoIntervals = magnitudeTwoIntervals;
    }

    /**
     * From the start of the first period to the start of the last; null while none is known.
     */
    public Range getWindow() {
        return window;
    }

    public void setWindow(Range window) {
        this.window = window;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each optional value carries a presence byte, 0 for null; the Parcel constructor reads them
     * back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(entries);
        writeRangeSet(dest, cloudyIntervals);
        writeRangeSet(dest, overcastIntervals);
        writeRangeSet(dest, magnitudeOneIntervals);
        writeRangeSet(dest, magnitudeTwoIntervals);
        if (window == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(new EventItem(window), flags);
        }
        dest.writeByte((byte) (failed ? 1 : 0));
    }

    protected WeatherCollection(Parcel in) {
        entries = in.createTypedArrayList(SkyEventParcel.CREATOR);
        cloudyIntervals = readRangeSet(in);
        overcastIntervals = readRangeSet(in);
        magnitudeOneIntervals = readRangeSet(in);
        magnitudeTwoIntervals = readRangeSet(in);
        if (in.readByte() == 0) {
            window = null;
        } else {
            window = ((EventItem) in.readParcelable(EventItem.class.getClassLoader())).getEvents();
        }
        failed = in.readByte() != 0;
    }

    private static void writeRangeSet(Parcel dest, RangeSet rangeSet) {
        if (rangeSet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(rangeSet));
        }
    }

    private static RangeSet readRangeSet(Parcel in) {
        return in.readByte() == 0 ? null : NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
    }
}
