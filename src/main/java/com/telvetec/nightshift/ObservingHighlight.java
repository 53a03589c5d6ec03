/*
 * Represents one highlighted sky event for display. It holds fixed identity and text fields, plus
 * advice and window data that fillAdvice may fill in later. fillAdvice picks a path by event kind.
 * Solstice and equinox kinds keep whatever advice they were built with, and a new moon gets a
 * fixed resource string. Other kinds inside the hour window rebuild a body through SkyEventUtils
 * and turn its observing window into advice text, a rating, an end time and two range sets. The
 * object moves between components as a Parcelable, and the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import celestial.AltitudeSample;
import celestial.CelestialBody;
import com.google.common.collect.RangeSet;
import app.nightshift.parcel.EventItem;
import app.nightshift.parcel.GlobalParcel;
import app.route.Journey;
import app.route.RouteResult;
import org.joda.time.DateTime;

public class ObservingHighlight implements Parcelable {
    private final int index;
    /**
     * Sent through the parcel by ordinal, so writer and reader must share the same constant order
     * of SkyConstants.SkyEvent.
     */
    private final SkyConstants.SkyEvent kind;
    private final DateTime time;
    private final SkyConstants.TimeUnit phase;
    /**
     * Not final, because fillAdvice assigns it along with advice, adviceKind and the two range
     * sets.
     */
    private DateTime endTime;
    private final Integer offset;
    private final String title;
    private final String subtitle;
    private final String summary;
    private String advice;
    private final String detail;
    private SkyConstants.Quality adviceKind;
    /**
     * Both range sets stay null until fillAdvice reaches its advice-building branch. In a parcel
     * they travel as EventItem lists.
     */
    private RangeSet observableWindows = null;
    private RangeSet visibleWindows = null;
    private Integer rank;
    private final Integer bestRank;

    public ObservingHighlight(int index, SkyConstants.SkyEvent kind, DateTime time, SkyConstants.TimeUnit phase,
                              Integer offset, String title, String subtitle, String summary, String advice,
                              String detail, Integer rank, Integer bestRank) {
        this.index = index;
        this.kind = kind;
        this.time = time;
        this.phase = phase;
        this.offset = offset;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.advice = advice;
        this.detail = detail;
        this.rank = rank;
        this.bestRank = bestRank;
    }

    /**
     * In the default branch params and meta must be non-null, since both are dereferenced without
     * checks. context only supplies resource strings.
     */
    public void fillAdvice(Context context, ObservingParams params, GlobalParcel meta, Locale localization) {
        Integer[] timeParts;
        AltitudeSample altitudeSample;
        Journey advice;
        switch (params.getKind()) {
            // These four kinds leave every advice field exactly as constructed.
            case MARCH_EQUINOX:
            case JUNE_SOLSTICE:
            case SEPTEMBER_EQUINOX:
            case DECEMBER_SOLSTICE:
                break;
            case MOON_NEW:
                setAdvice(context.getResources().getString(R.string.observing_advice_newmoon));
                break;
            default:
                // Advice is computed only when the event time falls within the hour window tested
                // against meta's date and switch date. Otherwise no field changes.
                boolean buildPassFor = NightshiftUtils.isWithinHourWindow(params.getTime(), meta.getDate(), meta.getSwitchDate());
                if (buildPassFor) {
                    // The end index and end sample are chosen only when an end index exists and
                    // the altitude is above 0.0. Otherwise the start pair is used.
                    if (params.getEndIndex() != null && params.getAltitude() != null && params.getAltitude() > 0.0d) {
                        // Inside that case, an observatory with negative latitude falls back to
                        // the start pair. No observatory, or a latitude of 0 or more, keeps the
                        // end pair. For example, latitude -33.9 picks start and latitude 51.5
                        // picks end.
                        if (meta.getSelectedObservatory() == null || !(meta.getSelectedObservatory().getPosition().getLatitude() < 0.0d)) {
                            // The first two elements of the split array become the two index
                            // arguments to createBody.
                            timeParts = NightshiftUtils.splitTimeParts(params.getEndIndex());
                            altitudeSample = params.getEndSample();
                        } else {
                            timeParts = NightshiftUtils.splitTimeParts(params.getStartIndex());
                            altitudeSample = params.getSample();
                        }
                    } else {
                        timeParts = NightshiftUtils.splitTimeParts(params.getStartIndex());
                        altitudeSample = params.getSample();
                    }
                    // Creates a body for that index pair and computes its events for meta's date
                    // and selected observatory. Its observing window supplies the origin and
                    // destination sets used below.
                    CelestialBody celestialBody = SkyEventUtils.calculateEvents(SkyEventUtils.createBody(timeParts[0],
                                                        timeParts[1],meta.getDate(), altitudeSample),
                                                meta.getDate(), meta, meta.getSelectedObservatory());

                    RouteResult twilightMetadata = celestialBody.getObservingWindow();
                    // Arguments are passed in this order: second origins, second destinations,
                    // first origins, first destinations. The highlight's own time is the
                    // reference.
                    advice = NightshiftUtils.buildObservingAdvice(context, twilightMetadata.getSecondOrigins(), twilightMetadata.getSecondDestinations(), twilightMetadata.getFirstOrigins(), twilightMetadata.getFirstDestinations(), time, meta, localization);
                    // Overwrites any advice given to the constructor, so the kind-specific
                    // extensions below append to the fresh label.
                    this.advice = advice.getLabel();
                    this.adviceKind = advice.getRating();
                    // The end time is the start of advice.getEnd() when that has a start.
                    // Otherwise it is the start of advice.getStart(). For example, an end segment
                    // with no start falls back to the start segment's start.
                    this.endTime = (advice.getEnd().getStart() != null ? advice.getEnd() : advice.getStart()).getStart();
                    this.observableWindows = advice.getStartPlace();
                    this.visibleWindows = advice.getEndPlace();
                    // Only full moon, meteor shower peak and conjunction get an extra sentence.
                    // Other kinds keep the label as built.
                    switch (params.getKind()) {
                        case MOON_FULL:
                            appendAdvice(context.getResources().getString(R.string.highlight_fullmoon_advice_extension));
                            break;
                        case METEOR_SHOWER_PEAK:
                            appendAdvice(context.getResources().getString(R.string.highlight_meteorshower_advice_extension));
                            break;
                        case CONJUNCTION:
                            appendAdvice(context.getResources().getString(R.string.highlight_conjunction_advice_extension));
                    }
                }
        }
    }

    /**
     * Joins with a period and space, so "Clear sky" plus "Look east" becomes "Clear sky. Look
     * east". With null advice the text is used alone.
     */
    public void appendAdvice(String text) {
        if (advice != null) {
            advice = advice + ". " + text;
        } else {
            advice = text;
        }
    }


    /**
     * Each nullable field is preceded by a presence byte, so a field's value is read only after
     * that byte says it is present.
     */
    protected ObservingHighlight(Parcel in) {
        this.index = in.readInt();
        if (in.readByte() == 0) {
            this.kind = null;
        } else {
            // values()[i] throws ArrayIndexOutOfBoundsException if the writer's enum had an
            // ordinal this side does not have.
            this.kind = SkyConstants.SkyEvent.values()[in.readInt()];
        }
        if (in.readByte() == 0) {
            this.time = null;
        } else {
            this.time = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            this.phase = null;
        } else {
            this.phase = SkyConstants.TimeUnit.values()[in.readInt()];
        }
        if (in.readByte() == 0) {
            this.endTime = null;
        } else {
            this.endTime = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            this.offset = null;
        } else {
            this.offset = in.readInt();
        }
        // title and detail carry no presence byte. They rely on Parcel's readString and
        // writeString to carry null themselves.
        this.title = in.readString();
        if (in.readByte() == 0) {
            this.subtitle = null;
        } else {
            this.subtitle = in.readString();
        }
        if (in.readByte() == 0) {
            this.summary = null;
        } else {
            this.summary = in.readString();
        }
        if (in.readByte() == 0) {
            this.advice = null;
        } else {
            this.advice = in.readString();
        }
        this.detail = in.readString();
        if (in.readByte() == 0) {
            this.adviceKind = null;
        } else {
            this.adviceKind = SkyConstants.Quality.values()[in.readInt()];
        }
        if (in.readByte() == 0) {
            this.observableWindows = null;
        } else {
            // Rebuilds the range set from a typed EventItem list, the reverse of toEventList in
            // writeToParcel.
            this.observableWindows = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }
        if (in.readByte() == 0) {
            this.visibleWindows = null;
        } else {
            this.visibleWindows = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }
        if (in.readByte() == 0) {
            this.rank = null;
        } else {
            this.rank = in.readInt();
        }
        if (in.readByte() == 0) {
            this.bestRank = null;
        } else {
            this.bestRank = in.readInt();
        }
    }

    /**
     * index is primitive and goes first with no marker. Every later field follows in the sequence
     * the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable values are preceded by a presence byte (0 = null, 1 = present)
        dest.writeInt(this.index);
        if (this.kind == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.kind.ordinal());
        }
        if (this.time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Stored as epoch milliseconds, so the rebuilt DateTime uses the reader's default time
            // zone rather than this one's zone.
            dest.writeLong(this.time.getMillis());
        }
        if (this.phase == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.phase.ordinal());
        }
        if (this.endTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.endTime.getMillis());
        }
        if (this.offset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.offset);
        }
        dest.writeString(this.title);
        if (this.subtitle == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.subtitle);
        }
        if (this.summary == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.summary);
        }
        if (this.advice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.advice);
        }
        dest.writeString(this.detail);
        if (this.adviceKind == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.adviceKind.ordinal());
        }
        if (this.observableWindows == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // The range set is flattened to a typed EventItem list, because only the list form is
            // written to the parcel.
            dest.writeTypedList(NightshiftUtils.toEventList(this.observableWindows));
        }
        if (this.visibleWindows == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(this.visibleWindows));
        }
        if (this.rank == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.rank);
        }
        if (this.bestRank == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.bestRank);
        }
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android rebuilds instances through this static field. newArray only allocates an empty
     * array.
     */
    public static final Creator<ObservingHighlight> CREATOR = new Creator<ObservingHighlight>() {
        @Override
        public ObservingHighlight createFromParcel(Parcel in) {
            return new ObservingHighlight(in);
        }

        @Override
        public ObservingHighlight[] newArray(int size) {
            return new ObservingHighlight[size];
        }
    };

    public SkyConstants.TimeUnit getPhase() {
        return phase;
    }

    public String getAdvice() {
        return advice;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public Integer getRank() {
        return rank;
    }

    public DateTime getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getBestRank() {
        return bestRank;
    }

    public String getDetail() {
        return detail;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public SkyConstants.SkyEvent getKind() {
        return kind;
    }

    /**
     * Replaces the advice outright, whereas appendAdvice joins onto it.
     */
    public void setAdvice(String advice) {
        this.advice = advice;
    }
}
