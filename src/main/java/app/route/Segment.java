/*
 * Stores a named segment whose three packed Integer points are turned into LocalDate values with
 * one shared scale. It also derives a DateTime from the latest point and the ratio through
 * AstroMath.timeOfSolarLongitude.
 */
package app.route;

import com.telvetec.nightshift.AstroMath;
import com.telvetec.nightshift.GeoUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class Segment {

    private int index;
    private String name;
    private String tag;
    private Extent extent;
    private LocalDate minPoint;
    private LocalDate midPoint;
    private LocalDate maxPoint;
    private DateTime resolvedRange;
    private Integer rank;
    private Integer count;
    private Double ratio;

    public Segment(int index, String name, String tag, Extent extent, Integer minPoint, Integer midPoint, Integer maxPoint, Integer scale, Integer rank, Integer count, Double ratio) {
        this.index = index;
        this.name = name;
        this.tag = tag;
        this.extent = extent;
        // All three points use the same scale argument; scale itself is not kept in a field.
        this.minPoint = GeoUtils.fromPackedValue(minPoint, scale);
        this.midPoint = GeoUtils.fromPackedValue(midPoint, scale);
        this.maxPoint = GeoUtils.fromPackedValue(maxPoint, scale);
        // Reads this.maxPoint, so it must stay after the line that sets maxPoint; the ratio
        // parameter is used here before the field is assigned.
        this.resolvedRange = AstroMath.timeOfSolarLongitude(this.maxPoint, ratio);
        this.rank = rank;
        this.count = count;
        this.ratio = ratio;
    }

    /**
     * Returns the DateTime computed once in the constructor.
     */
    public DateTime getRange() { return this.resolvedRange; }
    public String getName() {
        return name;
    }
    public LocalDate getMidPoint() {
        return midPoint;
    }
    public LocalDate getMaxPoint() {
        return maxPoint;
    }
    public LocalDate getMinPoint() {
        return minPoint;
    }
    public int getIndex() {
        return index;
    }
    public Extent getExtent() {
        return extent;
    }
    public Integer getCount() {
        return count;
    }
}
