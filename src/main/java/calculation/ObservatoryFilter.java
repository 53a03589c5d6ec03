/*
 * Decides whether a celestial body meets a set of criteria that chained setters build up, each
 * setter returning the same filter. matches runs the checks in a fixed order and returns false at
 * the first one that fails: excluded indexes, allowed seeds, excluded names, the three flags for
 * seed 4, the altitude and twilight ranges through inRange, angular distance from an origin body,
 * and likeness to a reference body. Any criterion left null is skipped, so a filter with nothing
 * set accepts any body.
 */
package calculation;

import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.SkyConstants;

import celestial.CelestialBody;

import java.util.List;

public class ObservatoryFilter {

    private String name = null;

    private DoubleRange firstRange = null;
    private DoubleRange secondRange = null;
    private DoubleRange thirdRange = null;
    private DoubleRange sqmRange = null;

    private double maxDistance;
    private List ids = null;
    private List categories = null;
    private List excludedIds = null;
    private List excludedNames = null;
    private CelestialBody reference;
    private SkyConstants.Quality order = null;
    private CelestialBody origin;
    private Boolean flagOne;
    private Boolean flagTwo;
    private Boolean flagThree;
    private boolean allowNullFirst;
    private boolean allowNullSecond;
    private int[] typeCodes = null;

    /**
     * Both bounds are inclusive and a null bound leaves that side open. A null range accepts
     * anything, and a null value passes only when allowNull is set. The negated comparisons also
     * reject NaN, because every comparison with NaN is false. Example: the range [20.5, null]
     * accepts 20.5 and 30 but rejects 20.4.
     */
    private boolean inRange(Double value, DoubleRange range, boolean allowNull) {
        if (range == null) return true;
        if (value == null) return allowNull;
        if (range.getLower() != null && !(value >= range.getLower())) return false;
        if (range.getUpper() != null && !(value <= range.getUpper())) return false;
        return true;
    }

    /**
     * Stores the body to search around and the largest separation from it that matches accepts, in
     * whatever unit Astronomy.angularSeparation returns.
     */
    public ObservatoryFilter setOrigin(CelestialBody origin, double maxDist) {
        this.origin = origin;
        this.maxDistance = maxDist;
        return this;
    }

    public List getIds() { return ids; }

    public boolean matches(CelestialBody item) {
        // Any index listed in excludedIds is rejected before any other check runs.
        if (excludedIds != null && excludedIds.contains(item.getIndex())) return false;
        Integer bodyType = item.getSeed();
        // When ids is set, it is an allow-list of seed values, not of indexes.
        if ((ids != null) && !ids.contains(bodyType))  return false;
        String bodyName = item.getPhaseSample() != null ? item.getPhaseSample().getName() : null;
        if (excludedNames != null && (bodyName == null || !excludedNames.contains(bodyName))) return false;
        // For seed 4 with at least one flag set, the body is kept only if some non-null flag
        // equals the matching observed, circumpolar or never-sets value of its phase sample.
        // Example: with flagOne true and flagTwo false, a body that is unobserved and circumpolar
        // is rejected.
        if (item.getSeed() == 4 && (this.flagOne != null || this.flagTwo != null || this.flagThree != null) &&
                (this.flagOne == null || item.getPhaseSample().getObserved() != this.flagOne.booleanValue()) &&
                (this.flagTwo == null || item.getPhaseSample().getCircumpolar() != this.flagTwo.booleanValue()) &&
                (this.flagThree == null || item.getPhaseSample().getNeverSets() != this.flagThree.booleanValue())) return false;
        // Start altitude is checked against firstRange and base altitude against thirdRange, each
        // with the null policy from its own setter; a missing twilight value always passes.
        if (!inRange(item.getStartAltitude(), firstRange, allowNullFirst))  return false;
        if (!inRange(item.getBaseAltitude(), thirdRange, allowNullSecond)) return false;
        if (!inRange(item.getTwilight(), sqmRange, true))   return false;
        if (origin != null) {
            // The origin body itself is excluded, and so is anything farther than maxDistance; a
            // NaN separation also fails the negated test.
            if (item.getIndex() == origin.getIndex() ||
                    !(Astronomy.angularSeparation(item.getCelestialFrame().getRightAscension(), item.getCelestialFrame().getDeclination(), origin.getCelestialFrame().getRightAscension(), origin.getCelestialFrame().getDeclination()) <= maxDistance)) return false;
        }
        if (reference != null) {
            // A reference keeps only other bodies with the same seed (for seed 4, also the same
            // designation) whose start altitude is within 1 of the reference's and whose base
            // altitude is within 25% of it. When the reference has such a value, an item lacking
            // it fails. Example: a reference start of 30 and base of 40 accept start in [29, 31]
            // and base in [30, 50].
            if (item.getIndex() == reference.getIndex() ||
                    item.getSeed() != reference.getSeed() ||
                    (item.getSeed() == 4 && reference.getSeed() == 4 &&
                            !item.getPhaseSample().getDesignation().equals(reference.getPhaseSample().getDesignation())) ||
                    (reference.getStartAltitude() != null && !inRange(item.getStartAltitude(), new DoubleRange(reference.getStartAltitude() - 1, reference.getStartAltitude() + 1), false)) ||
                    (reference.getBaseAltitude() != null && !inRange(item.getBaseAltitude(), new DoubleRange(reference.getBaseAltitude() * 0.75, reference.getBaseAltitude() * 1.25), false))) return false;
        }
        return true;
    }

    public ObservatoryFilter setIds(List ids) {
        this.ids = ids;
        return this;
    }

    /**
     * Bounds the twilight value; a body with no twilight value always passes this check.
     */
    public ObservatoryFilter setSqmRange(Double lower, Double upper) {
        this.sqmRange = new DoubleRange(lower, upper);
        return this;
    }

    /**
     * Each flag may be null to leave it unused; matches keeps a body if any flag that is set
     * agrees.
     */
    public ObservatoryFilter setFlags(Boolean value1, Boolean value2, Boolean value3) {
        this.flagOne = value1;
        this.flagTwo = value2;
        this.flagThree = value3;
        return this;
    }

    // Set allowNull to TRUE if the field might not be filled!
    public ObservatoryFilter setFirstRange(Double lower, Double upper, boolean allowNull) {
        // Replaces any earlier range. Even with both bounds null the range is non-null, so a
        // missing start altitude then fails unless allowNull is true.
        this.firstRange = new DoubleRange(lower, upper);
        this.allowNullFirst = allowNull;
        return this;
    }

    // Set allowNull to TRUE if the field might not be filled!
    public ObservatoryFilter setThirdRange(Double lower, Double upper, boolean allowNull) {
        // Pairs thirdRange with allowNullSecond, which is the flag matches reads for base
        // altitude; the same null rule as setFirstRange applies.
        this.thirdRange = new DoubleRange(lower, upper);
        this.allowNullSecond = allowNull;
        return this;
    }

    public ObservatoryFilter setReference(CelestialBody reference) {
        this.reference = reference;
        return this;
    }
}
