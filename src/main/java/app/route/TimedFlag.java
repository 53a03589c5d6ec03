/*
 * Pairs an optional DateTime with a tri-state Boolean and carries both across a Parcel: a presence
 * byte plus millis for the time, and one byte for the flag.
 */
package app.route;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class TimedFlag implements Parcelable {
    private final DateTime timestamp;
    private final Boolean flag;

    public TimedFlag(DateTime timestamp, Boolean flag) {
        this.timestamp = timestamp;
        this.flag = flag;
    }

    public DateTime getTimestamp() { return timestamp; }

    public Boolean getFlag() {
        return flag;
    }

    protected TimedFlag(Parcel in) {
        if (in.readByte() == 0) {
            timestamp = null;
        } else {
            timestamp = new DateTime(in.readLong());
        }
        byte tmpFlag = in.readByte();
        // Byte 0 gives null, 1 gives true, and any other value, including the 2 written for false,
        // gives false.
        flag = tmpFlag == 0 ? null : tmpFlag == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (timestamp == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(timestamp.getMillis());
        }
        // Encodes null as 0, true as 1 and false as 2, so one byte keeps all three states.
        byte tmpFlag = (byte) (flag == null ? 0 : flag ? 1 : 2);
        dest.writeByte(tmpFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimedFlag> CREATOR = new Creator<TimedFlag>() {
        @Override
        public TimedFlag createFromParcel(Parcel in) {
            return new TimedFlag(in);
        }

        @Override
        public TimedFlag[] newArray(int size) {
            return new TimedFlag[size];
        }
    };

}
