package app.route;

import com.telvetec.nightshift.AstroMath;
import com.telvetec.nightshift.AstroUtils;

import x9.b_2;
import x9.p_2;

public class Segment {

    private int index;
    private String name;
    private String tag;
    private Extent extent;
    private p_2 minPoint;
    private p_2 midPoint;
    private p_2 maxPoint;
    private b_2 resolvedRange;
    private Integer rank;
    private Integer count;
    private Double ratio;

    /**
     * The three points are unpacked with the same scale, which is not kept. resolvedRange is
     * derived from the unpacked maxPoint, so it must be computed after that field is set; it takes
     * ratio from the argument directly.
     */
    public Segment(int index, String name, String tag, Extent extent, Integer minPoint, Integer midPoint, Integer maxPoint, Integer scale, Integer rank, Integer count, Double ratio) {
        this.index = index;
        this.name = name;
        this.tag = tag;
        this.extent = extent;
        this.minPoint = AstroUtils.fromPackedValue(minPoint, scale);
        this.midPoint = AstroUtils.fromPackedValue(midPoint, scale);
        this.maxPoint = AstroUtils.fromPackedValue(maxPoint, scale);
        this.resolvedRange = AstroMath.timeOfSolarLongitude(this.maxPoint, ratio);
        this.rank = rank;
        this.count = count;
        this.ratio = ratio;
    }

    public b_2 getRange() { return this.resolvedRange; }
    public String getName() {
        return name;
    }
    public p_2 getMidPoint() {
        return midPoint;
    }
    public p_2 getMaxPoint() {
        return maxPoint;
    }
    public p_2 getMinPoint() {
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
