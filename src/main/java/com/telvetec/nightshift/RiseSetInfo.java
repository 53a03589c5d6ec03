/*
 * Pairs an optional time Range with a ReminderState and moves both through a Parcel. The range
 * travels wrapped in an EventItem behind a presence byte. The state is written as a bare ordinal
 * with no null marker, so visibility must be non-null when writing.
 */
package com.telvetec.nightshift;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Range;
import app.nightshift.parcel.EventItem;

public class RiseSetInfo  implements Parcelable {
    private final Range moment;
    private final SkyConstants.ReminderState visibility;

    public RiseSetInfo(Range moment, SkyConstants.ReminderState visibility) {
        this.moment = moment;
        this.visibility = visibility;
    }

    protected RiseSetInfo(Parcel in) {
        if (in.readByte() == 0) {
            this.moment = null;
        } else {
            EventItem event = in.readParcelable(EventItem.class.getClassLoader());
            this.moment = event.getEvents();
        }
        // Read after the optional range, matching the write order. Decoding by ordinal requires
        // both sides to share the enum's constant order.
        this.visibility = SkyConstants.ReminderState.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (moment == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(new EventItem(this.moment), flags);
        }
        dest.writeInt(visibility.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RiseSetInfo> CREATOR = new Creator<RiseSetInfo>() {
        @Override
        public RiseSetInfo createFromParcel(Parcel in) {
            return new RiseSetInfo(in);
        }

        @Override
        public RiseSetInfo[] newArray(int size) {
            return new RiseSetInfo[size];
        }
    };

    public SkyConstants.ReminderState getVisibility() {
        return visibility;
    }

    public Range getMoment() {
        return moment;
    }

}
