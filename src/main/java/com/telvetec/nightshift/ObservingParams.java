/*
 * Carries the inputs that ObservingHighlight.fillAdvice reads: event time and kind, start and end
 * index values with their altitude samples, and an altitude that decides which of the two pairs is
 * used. There are no setters, so every value is fixed at construction.
 */
package com.telvetec.nightshift;

import celestial.AltitudeSample;
import org.joda.time.DateTime;

public class ObservingParams {
    private final DateTime time;
    private final Integer startIndex;
    private final Integer endIndex;
    private final Integer flags;
    private final SkyConstants.SkyEvent kind;
    /**
     * Pairs with startIndex, just as endSample pairs with endIndex. fillAdvice always reads a pair
     * together.
     */
    private AltitudeSample sample;
    private AltitudeSample endSample;
    private final Long seconds;
    /**
     * fillAdvice takes the end pair only when this value is non-null and above 0.0. A null or
     * non-positive altitude means the start pair is used.
     */
    private final Double altitude;
    private final String label;
    private final SkyConstants.TimeUnit phase;

    public ObservingParams(DateTime time, Integer startIndex, Integer endIndex, Integer flags, SkyConstants.SkyEvent kind, SkyConstants.TimeUnit phase, AltitudeSample sample, AltitudeSample endSample, Long seconds, Double altitude, String label) {
        this.time = time;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.flags = flags;
        this.kind = kind;
        this.phase = phase;
        this.sample = sample;
        this.endSample = endSample;
        this.seconds = seconds;
        this.altitude = altitude;
        this.label = label;
    }

    public SkyConstants.TimeUnit getPhase() {
        return phase;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public Integer getEndIndex() {
        return endIndex;
    }

    public AltitudeSample getSample() {
        return sample;
    }

    public AltitudeSample getEndSample() {
        return endSample;
    }

    public DateTime getTime() {
        return time;
    }

    public Double getAltitude() {
        return altitude;
    }

    public SkyConstants.SkyEvent getKind() {
        return kind;
    }

    public Integer getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }
}
