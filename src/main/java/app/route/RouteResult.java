/*
 * Rates how well two pairs of time range sets fit a rise-to-set interval, keeping the clipped
 * sets, counts, totals, bounds and a best range. The constructor clips each destination and origin
 * set to the interval, sums the lengths of bounded ranges in milliseconds, and tracks the earliest
 * start and latest end of the arrivals. It also picks the longest first-pair range, then turns the
 * totals into a SkyConstants.Quality for each pair. The Parcel constructor and writeToParcel copy
 * the stored results field by field in one shared order without running that computation again.
 */
package app.route;

import android.os.Parcel;
import android.os.Parcelable;

import app.nightshift.parcel.EventItem;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.RiseSetInfo;
import com.telvetec.nightshift.SkyConstants;

import java.util.Set;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

public class RouteResult implements Parcelable {

    /**
     * The sets exactly as passed to the constructor; all four stay null when the rise-set interval
     * is missing or unbounded, since they are stored only inside the else branch.
     */
    private RangeSet firstOrigins;
    private RangeSet firstDestinations;
    private RangeSet secondOrigins;
    private RangeSet secondDestinations;

    /**
     * Clipped views of the origin sets (reachable) and destination sets (arrivals) within the
     * rise-set interval, made with Guava's subRangeSet.
     */
    private RangeSet firstReachable;
    private RangeSet firstArrivals;
    private RangeSet secondReachable;
    private RangeSet secondArrivals;

    /**
     * Number of ranges in each clipped set, taken from asRanges().size(); 0 when the interval is
     * unusable.
     */
    private int firstReachableCount;
    private int firstArrivalCount;
    private int secondReachableCount;
    private int secondArrivalCount;
    /**
     * Never null after either constructor: the first branch sets both to NONE and every path of
     * the second branch assigns a value.
     */
    private SkyConstants.Quality firstRating;
    private SkyConstants.Quality secondRating;
    /**
     * Sums, in milliseconds, of the lengths of the bounded arrival ranges; each starts at the
     * default 0 and is added to with +=.
     */
    private long firstArrivalTotal;
    private long secondArrivalTotal;

    /**
     * Earliest lower endpoint and latest upper endpoint among the bounded arrival ranges; null
     * when no arrival range has both bounds.
     */
    private DateTime firstEarliestStart;
    private DateTime firstLatestEnd;
    private DateTime secondEarliestStart;
    private DateTime secondLatestEnd;

    /**
     * Stays null when no entry in the first reachable or first arrival sets passes the
     * hasLowerBound() and hasUpperBound() check with a span above zero.
     */
    private Range bestRoute = null;


    /**
     * A null riseSetInfo, or one whose moment is null or lacks a bound, yields NONE ratings and
     * leaves every set, count, total, bound and bestRoute at its default. Destinations come before
     * origins in the parameter list for each pair.
     */
    public RouteResult(RangeSet firstDestinations, RangeSet firstOrigins
            , RangeSet secondDestinations, RangeSet secondOrigins
            , RiseSetInfo riseSetInfo, boolean contiguous ) {

        if( (riseSetInfo == null) || (riseSetInfo.getMoment()== null) || !(riseSetInfo.getMoment().hasLowerBound() && riseSetInfo.getMoment().hasUpperBound())) {
            firstRating = SkyConstants.Quality.NONE;
            secondRating = SkyConstants.Quality.NONE;
        } else {
            // The endpoints are cast to ReadableInstant, so the moment range must hold Joda
            // instants or the cast throws ClassCastException.
            Duration riseSetInterval = new Duration((ReadableInstant) riseSetInfo.getMoment().lowerEndpoint(), (ReadableInstant) riseSetInfo.getMoment().upperEndpoint());
            long riseSetDuration = riseSetInterval.getMillis();
            // Longest bounded range seen so far in the first reachable set and in the first
            // arrival set; the spans start at 0 and the tests use >, so a zero-length range is
            // never picked and on a tie the earlier range is kept.
            Range maxDestination = null;
            Range maxArrival = null;
            long maxDestinationSpan = 0;
            long maxArrivalSpan = 0;

            this.firstDestinations = firstDestinations;
            this.secondDestinations = secondDestinations;
            // Arrival sets are the destination collections passed through subRangeSet() with the
            // interval. The counts taken from asRanges() include entries that later fail the
            // hasLowerBound() and hasUpperBound() check, while the totals skip them.
            firstArrivals = firstDestinations.subRangeSet(riseSetInfo.getMoment());
            secondArrivals = secondDestinations.subRangeSet(riseSetInfo.getMoment());
            firstArrivalCount = firstArrivals.asRanges().size();
            secondArrivalCount = secondArrivals.asRanges().size();

            // asRanges() yields disconnected ranges in ascending order. For example, arrivals
            // 20:00–21:30 and 22:00–22:30 give firstArrivalTotal 5,400,000 + 1,800,000 = 7,200,000
            // ms, maxArrival the first range, firstEarliestStart 20:00 and firstLatestEnd 22:30.
            for (Range times: (Set<Range>) firstArrivals.asRanges()) {
                // Skipping ranges without both bounds also keeps lowerEndpoint() and
                // upperEndpoint() from being called where Guava would throw IllegalStateException.
                if (times.hasLowerBound() && times.hasUpperBound()) {
                    Duration interval = new Duration((ReadableInstant) times.lowerEndpoint(), (ReadableInstant) times.upperEndpoint());
                    long duration = interval.getMillis();

                    firstArrivalTotal += duration;
                    if (duration > maxArrivalSpan) {
                        maxArrival = times;
                        maxArrivalSpan = duration;
                    }

                    // A bound is replaced when it is still null or when the candidate wins the
                    // isBefore() or isAfter() test, so the first qualifying entry always seeds it.
                    if (firstEarliestStart == null || ((DateTime) times.lowerEndpoint()).isBefore(firstEarliestStart)) {
                        firstEarliestStart = (DateTime) times.lowerEndpoint();
                    }
                    if (firstLatestEnd == null || ((DateTime) times.upperEndpoint()).isAfter(firstLatestEnd)) {
                        firstLatestEnd = (DateTime) times.upperEndpoint();
                    }
                }
            }
            // Same pass for the second arrivals, but with no longest-range search, since bestRoute
            // looks only at first-pair ranges.
            for (Range times: (Set<Range>) secondArrivals.asRanges()) {
                if (times.hasLowerBound() && times.hasUpperBound()) {
                    Duration interval = new Duration((ReadableInstant) times.lowerEndpoint(), (ReadableInstant) times.upperEndpoint());
                    secondArrivalTotal += interval.getMillis();

                    if (secondEarliestStart == null || ((DateTime) times.lowerEndpoint()).isBefore(secondEarliestStart)) {
                        secondEarliestStart = (DateTime) times.lowerEndpoint();
                    }
                    if (secondLatestEnd == null || ((DateTime) times.upperEndpoint()).isAfter(secondLatestEnd)) {
                        secondLatestEnd = (DateTime) times.upperEndpoint();
                    }
                }
            }

            this.firstOrigins = firstOrigins;
            this.secondOrigins = secondOrigins;
            // Reachable sets are the origin sets clipped to the same interval; their totals stay
            // local and feed only the ratings.
            firstReachable = firstOrigins.subRangeSet(riseSetInfo.getMoment());
            secondReachable = secondOrigins.subRangeSet(riseSetInfo.getMoment());
            firstReachableCount = firstReachable.asRanges().size();
            secondReachableCount = secondReachable.asRanges().size();

            long firstReachableTotal = 0;
            long secondReachableTotal = 0;

            // maxDestination is chosen here from the first reachable set, using the same strict >
            // rule as maxArrival.
            for (Range times: (Set<Range>) firstReachable.asRanges()) {
                if (times.hasLowerBound() && times.hasUpperBound()) {
                    Duration interval = new Duration((ReadableInstant) times.lowerEndpoint(), (ReadableInstant) times.upperEndpoint());
                    long duration = interval.getMillis();
                    firstReachableTotal += duration;
                    if (duration > maxDestinationSpan) {
                        maxDestination = times;
                        maxDestinationSpan = duration;
                    }
                }
            }
            for (Range times: (Set<Range>) secondReachable.asRanges()) {
                if (times.hasLowerBound() && times.hasUpperBound()) {
                    Duration interval = new Duration((ReadableInstant) times.lowerEndpoint(), (ReadableInstant) times.upperEndpoint());
                    long duration = interval.getMillis();
                    secondReachableTotal += duration;
                }
            }


            // A pair with no arrival range inside the interval rates NONE whatever its reachable
            // total. Otherwise 3.6e6 ms is one hour: with contiguous set, more than 1 h reachable
            // gives EXCELLENT and more than 0.5 h GOOD; failing those, more than 1 h of arrivals
            // gives FAIR, more than 0.5 h POOR, else VERYPOOR. For example, 45 min reachable is
            // 2,700,000 ms > 1,800,000, so GOOD.
            if( firstArrivalCount == 0 ) {
                firstRating = SkyConstants.Quality.NONE;
            } else {
                if( contiguous ) {
                    // The tests are strict, so exactly one hour reachable (3,600,000 ms) falls to
                    // GOOD.
                    if( firstReachableTotal > (long)(3.6e6 * 1.0) )
                        firstRating = SkyConstants.Quality.EXCELLENT;
                    else if( firstReachableTotal > (long)(3.6e6 * 0.5) )
                        firstRating = SkyConstants.Quality.GOOD;
                    else if( firstArrivalTotal > (long)(3.6e6 * 1.0) )
                        firstRating = SkyConstants.Quality.FAIR;
                    else if( firstArrivalTotal > (long)(3.6e6 * 0.5) )
                        firstRating = SkyConstants.Quality.POOR;
                    else
                        firstRating = SkyConstants.Quality.VERYPOOR;
                } else {
                    // Without contiguous the thresholds rise to 3 h and 1 h for reachable time and
                    // 5 h and 3 h for arrival time. For example, 2 h reachable (7,200,000 ms)
                    // rates GOOD, while 0 reachable with 4 h of arrivals (14,400,000 ms) rates
                    // POOR.
                    if( firstReachableTotal > (long)(3.6e6 * 3.0) )
                        firstRating = SkyConstants.Quality.EXCELLENT;
                    else if( firstReachableTotal > (long)(3.6e6 * 1.0) )
                        firstRating = SkyConstants.Quality.GOOD;
                    else if( firstArrivalTotal > (long)(3.6e6 * 5.0) )
                        firstRating = SkyConstants.Quality.FAIR;
                    else if( firstArrivalTotal > (long)(3.6e6 * 3.0) )
                        firstRating = SkyConstants.Quality.POOR;
                    else
                        firstRating = SkyConstants.Quality.VERYPOOR;
                }
            }
            // The second pair is rated by the same thresholds applied to secondReachableTotal and
            // secondArrivalTotal.
            if( secondArrivalCount == 0 ) {
                secondRating = SkyConstants.Quality.NONE;
            } else {
                if( contiguous ) {
                    if( secondReachableTotal > (long)(3.6e6 * 1.0) )
                        secondRating = SkyConstants.Quality.EXCELLENT;
                    else if( secondReachableTotal > (long)(3.6e6 * 0.5) )
                        secondRating = SkyConstants.Quality.GOOD;
                    else if( secondArrivalTotal > (long)(3.6e6 * 1.0) )
                        secondRating = SkyConstants.Quality.FAIR;
                    else if( secondArrivalTotal > (long)(3.6e6 * 0.5) )
                        secondRating = SkyConstants.Quality.POOR;
                    else
                        secondRating = SkyConstants.Quality.VERYPOOR;
                } else {
                    if( secondReachableTotal > (long)(3.6e6 * 3.0) )
                        secondRating = SkyConstants.Quality.EXCELLENT;
                    else if( secondReachableTotal > (long)(3.6e6 * 1.0) )
                        secondRating = SkyConstants.Quality.GOOD;
                    else if( secondArrivalTotal > (long)(3.6e6 * 5.0) )
                        secondRating = SkyConstants.Quality.FAIR;
                    else if( secondArrivalTotal > (long)(3.6e6 * 3.0) )
                        secondRating = SkyConstants.Quality.POOR;
                    else
                        secondRating = SkyConstants.Quality.VERYPOOR;
                }
            }
            // bestRoute prefers the longest first reachable range and uses the longest first
            // arrival range only when no reachable range qualified.
            if( maxDestination != null ) {
                bestRoute = maxDestination;
            } else if( maxArrival != null ) {
                bestRoute = maxArrival;
            }
        }


    }


    /**
     * These getters return the stored sets themselves; after the main constructor the arrival and
     * reachable ones are subRangeSet views over the sets passed in, so later changes to those sets
     * show through.
     */
    public RangeSet getFirstOrigins() {
        return firstOrigins;
    }

    public RangeSet getFirstDestinations() {
        return firstDestinations;
    }

    public RangeSet getSecondDestinations() {
        return secondDestinations;
    }

    public RangeSet getFirstReachable() {
        return firstReachable;
    }

    public RangeSet getFirstArrivals() {
        return firstArrivals;
    }

    public RangeSet getSecondOrigins() {
        return secondOrigins;
    }

    public int getFirstReachableCount() {
        return firstReachableCount;
    }

    public int getFirstArrivalCount() {
        return firstArrivalCount;
    }

    public long getFirstArrivalTotal() {
        return firstArrivalTotal;
    }

    public Range getBestRoute() {
        return bestRoute;
    }

    public SkyConstants.Quality getFirstRating() {
        return firstRating;
    }

    public DateTime getFirstEarliestStart() {
        return firstEarliestStart;
    }

    public DateTime getFirstLatestEnd() {
        return firstLatestEnd;
    }

    /**
     * Rebuilds the stored results without recomputing them. Each set comes from a presence byte
     * and a typed EventItem list passed to NightshiftUtils.toSkyCollection; then counts, rating
     * ordinals, totals, the four bounds and bestRoute follow in the order writeToParcel uses. The
     * second total is read before the first, and the second bounds before the first, matching the
     * writer; swapping either side alone shifts every later read.
     */
    protected RouteResult(Parcel in) {
        bestRoute = null;
        if (in.readByte() == 0) {
            firstOrigins = null;
        } else {
            firstOrigins = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            firstDestinations = null;
        } else {
            firstDestinations = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            secondOrigins = null;
        } else {
            secondOrigins = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            secondDestinations = null;
        } else {
            secondDestinations = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        // Reachable and arrival sets are restored from their own lists rather than clipped again
        // from the origin and destination sets, so after unparcelling they no longer follow those
        // sets.
        if (in.readByte() == 0) {
            firstReachable = null;
        } else {
            firstReachable = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            firstArrivals = null;
        } else {
            firstArrivals = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            secondReachable = null;
        } else {
            secondReachable = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            secondArrivals = null;
        } else {
            secondArrivals = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        firstReachableCount = in.readInt();
        firstArrivalCount = in.readInt();
        secondReachableCount = in.readInt();
        secondArrivalCount = in.readInt();
        // Ratings come back by ordinal, so reordering Quality constants changes how existing
        // parcels decode.
        firstRating = SkyConstants.Quality.values()[in.readInt()];
        secondRating = SkyConstants.Quality.values()[in.readInt()];
        secondArrivalTotal = in.readLong();
        firstArrivalTotal = in.readLong();

        if (in.readByte() == 0) {
            secondEarliestStart = null;
        } else {
            secondEarliestStart = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            secondLatestEnd = null;
        } else {
            secondLatestEnd = new DateTime(in.readLong());
        }

        if (in.readByte() == 0) {
            firstEarliestStart = null;
        } else {
            firstEarliestStart = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            firstLatestEnd = null;
        } else {
            firstLatestEnd = new DateTime(in.readLong());
        }

        if (in.readByte() == 0) {
            bestRoute = null;
        } else {
            // bestRoute travels wrapped in an EventItem and is unwrapped with getEvents().
            bestRoute = ((EventItem) in.readParcelable(EventItem.class.getClassLoader())).getEvents();
        }
    }

    /**
     * Each nullable field gets a 0 byte for null, or a 1 byte followed by its data; sets go out as
     * typed lists built by NightshiftUtils.toEventList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (firstOrigins == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(firstOrigins));
        }
        if (firstDestinations == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(firstDestinations));
        }
        if (secondOrigins == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(secondOrigins));
        }
        if (secondDestinations == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(secondDestinations));
        }

        if (firstReachable == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(firstReachable));
        }
        if (firstArrivals == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(firstArrivals));
        }
        if (secondReachable == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(secondReachable));
        }
        if (secondArrivals == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeTypedList(NightshiftUtils.toEventList(secondArrivals));
        }

        dest.writeInt(firstReachableCount);
        dest.writeInt(firstArrivalCount);
        dest.writeInt(secondReachableCount);
        dest.writeInt(secondArrivalCount);
        // Both constructors always assign the ratings, so ordinal() is called here without a null
        // check.
        dest.writeInt(firstRating.ordinal());
        dest.writeInt(secondRating.ordinal());
        // Second total before first, matching the read order in the Parcel constructor.
        dest.writeLong(secondArrivalTotal);
        dest.writeLong(firstArrivalTotal);
        if (secondEarliestStart == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(secondEarliestStart.getMillis());
        }
        if (secondLatestEnd == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(secondLatestEnd.getMillis());
        }

        if (firstEarliestStart == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(firstEarliestStart.getMillis());
        }
        if (firstLatestEnd == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(firstLatestEnd.getMillis());
        }

        if (bestRoute == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            // Wrapped so the range can go through writeParcelable; the reader unwraps it with
            // getEvents().
            dest.writeParcelable(new EventItem(bestRoute), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<RouteResult> CREATOR = new Creator<RouteResult>() {
        @Override
        public RouteResult createFromParcel(Parcel in) {
            return new RouteResult(in);
        }

        @Override
        public RouteResult[] newArray(int size) {
            return new RouteResult[size];
        }
    };

}
