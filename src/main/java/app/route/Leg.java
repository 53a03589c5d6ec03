/*
 * Holds one leg's data (code, names, instrument mode, boxed timing and transfer counts, distance,
 * access flag, start and end times) and carries it across an Android Parcel. writeToParcel and the
 * Parcel constructor walk the fields in one shared order, writing a 0 or 1 presence byte before
 * each nullable number or time so that null survives the round trip. details is attached after
 * construction through setDetails and travels as a nested Parcelable.
 */
package app.route;

import app.zenrevio.ObservationTimes;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvetec.nightshift.SkyConstants;

import org.joda.time.DateTime;

public class Leg implements Parcelable {
    private int code;
    private String name;
    private String group;
    private SkyConstants.InstrumentType mode;
    private Integer departure;
    private Integer arrival;
    private Integer duration;
    private Integer transfers;
    private Double distance;
    private boolean accessible;
    private final DateTime originTime;
    private final DateTime destTime;
    private ObservationTimes details;
    private Double cost;

    /**
     * Leaves details and cost null; originTime and destTime are final, so only this constructor or
     * the Parcel one can set them.
     */
    public Leg(int code, String name, String group, SkyConstants.InstrumentType mode, Integer departure, Integer arrival, Integer duration, Integer transfers, Double distance, boolean accessible, DateTime originTime, DateTime destTime) {
        this.code = code;
        this.name = name;
        this.group = group;
        this.mode = mode;
        this.departure = departure;
        this.arrival = arrival;
        this.duration = duration;
        this.transfers = transfers;
        this.distance = distance;
        this.accessible = accessible;
        this.originTime = originTime;
        this.destTime = destTime;
    }

    public Integer getDeparture() {
        return departure;
    }
    public Integer getDuration() {
        return duration;
    }
    public DateTime getOriginTime() { return originTime; }
    public DateTime getDestTime() { return destTime; }
    public Integer getArrival() {
        return arrival;
    }
    public String getName() {
        return name;
    }
    public int getCode() {return code;}
    /**
     * Joins group and name with one space, or gives the name alone when group is null; for example
     * group "A" and name "7" give "A 7".
     */
    public String getFullName() {
        return group == null ? name : group + " " + name;
    }
    public Integer getTransfers() {
        return transfers;
    }
    public String getGroup() {
        return group;
    }
    public Double getDistance() {
        return distance;
    }
    public SkyConstants.InstrumentType getMode() {
        return mode;
    }
    public ObservationTimes getDetails() {
        return details;
    }
    public boolean isAccessible() {
        return accessible;
    }
    public void setDetails(ObservationTimes details) { this.details = details; }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one side must
     * be mirrored on the other, or every later field is read from the wrong bytes.
     */
    protected Leg(Parcel in) {
        code = in.readInt();
        name = in.readString();
        group = in.readString();
        // mode comes back by ordinal, so reordering or inserting InstrumentType constants changes
        // which value an existing parcel maps to.
        mode = SkyConstants.InstrumentType.values()[in.readInt()];
        // A 0 byte means the writer saw null and wrote no int after it.
        if (in.readByte() == 0) {
            departure = null;
        } else {
            departure = in.readInt();
        }
        if (in.readByte() == 0) {
            arrival = null;
        } else {
            arrival = in.readInt();
        }
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readInt();
        }
        if (in.readByte() == 0) {
            transfers = null;
        } else {
            transfers = in.readInt();
        }
        distance = in.readByte() == 0 ? null : in.readDouble();
        // Any nonzero byte reads as true, matching the 1 written for true.
        accessible = in.readByte() != 0;
        details = in.readParcelable(ObservationTimes.class.getClassLoader());
        // cost has a presence byte and a double like the other boxed numbers, placed after details
        // to match the write order.
        cost = in.readByte() == 0 ? null : in.readDouble();
        if (in.readByte() == 0) {
            originTime = null;
        } else {
            originTime = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            destTime = null;
        } else {
            destTime = new DateTime(in.readLong());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(group);
        // Writes the enum by ordinal; the matching read explains why constant order matters.
        dest.writeInt(mode.ordinal());
        if (departure == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(departure);
        }
        if (arrival == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(arrival);
        }
        if (duration == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(duration);
        }
        if (transfers == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(transfers);
        }
        if(distance == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(distance);
        }
        dest.writeByte((byte) (accessible ? 1 : 0));
        // details goes out with the same flags the caller passed, after the access byte and before
        // cost.
        dest.writeParcelable(details, flags);
        if(cost== null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(cost);
        }
        if (originTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            // Times are parcelled as the long from getMillis() and rebuilt by passing that long
            // to new DateTime.
            dest.writeLong(originTime.getMillis());
        }
        if (destTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(destTime.getMillis());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Leg> CREATOR = new Creator<Leg>() {
        @Override
        public Leg createFromParcel(Parcel in) {
            return new Leg(in);
        }

        @Override
        public Leg[] newArray(int size) {
            return new Leg[size];
        }
    };
}
