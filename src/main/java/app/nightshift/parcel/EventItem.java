/*
 * Lets a Guava Range of DateTime travel in a Parcel, so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order. Endpoints come back as DateTime values in the default time zone, built from their epoch
 * milliseconds.
 */
package app.nightshift.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

import org.joda.time.DateTime;

/**
 * Carries one Range of DateTime across Parcel boundaries. Each end is written as a presence byte
 * (0 for an unbounded end), then the time in epoch milliseconds and the bound type, so open,
 * closed and unbounded ranges (as a complement gives them) come back as they were.
 */
public class EventItem implements Parcelable {

    /**
     * Parcel readers use this to rebuild an EventItem through the protected Parcel constructor,
     * and to size arrays of them.
     */
    public static final Parcelable.Creator<EventItem> CREATOR = new Parcelable.Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    private final Range events;

    public EventItem(Range events) {
        this.events = events;
    }

    public Range getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (events.hasLowerBound()) {
            dest.writeByte((byte) 1);
            // Endpoints must be DateTime; any other endpoint type fails this cast with a
            // ClassCastException.
            dest.writeLong(((DateTime) events.lowerEndpoint()).getMillis());
            // Only the ordinal is stored, so the reader maps it back through BoundType.values().
            dest.writeInt(events.lowerBoundType().ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
        if (events.hasUpperBound()) {
            dest.writeByte((byte) 1);
            dest.writeLong(((DateTime) events.upperEndpoint()).getMillis());
            dest.writeInt(events.upperBoundType().ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    protected EventItem(Parcel in) {
        DateTime lower = null;
        BoundType lowerType = null;
        DateTime upper = null;
        BoundType upperType = null;
        // A presence byte of 0 means no millisecond or bound-type values follow for that end, so
        // the next byte read belongs to the upper end.
        if (in.readByte() != 0) {
            lower = new DateTime(in.readLong());
            lowerType = BoundType.values()[in.readInt()];
        }
        if (in.readByte() != 0) {
            upper = new DateTime(in.readLong());
            upperType = BoundType.values()[in.readInt()];
        }
        // The ends that were present pick the factory: for example, only an upper end gives
        // Range.upTo, and neither end gives Range.all().
        if (lower != null && upper != null) {
            events = Range.range(lower, lowerType, upper, upperType);
        } else if (lower != null) {
            events = Range.downTo(lower, lowerType);
        } else if (upper != null) {
            events = Range.upTo(upper, upperType);
        } else {
            events = Range.all();
        }
    }
}
