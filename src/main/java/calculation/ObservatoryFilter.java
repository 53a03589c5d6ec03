package calculation;

import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.SkyConstants;

import celestial.CelestialBody;

import java.util.List;

/**
 * Chained setters build the filter. matches() requires every set criterion to pass; unset ones are
 * ignored.
 */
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
     * Bounds are inclusive. A null value passes only when allowNull is set. Negated comparisons
     * make NaN fail any set bound.
     */
    private boolean inRange(Double value, DoubleRange range, boolean allowNull) {
        if (range == null) return true;
        if (value == null) return allowNull;
        if (range.getLower() != null && !(value >= range.getLower())) return false;
        if (range.getUpper() != null && !(value <= range.getUpper())) return false;
        return true;
    }

    public ObservatoryFilter setOrigin(CelestialBody origin, double maxDist) {
        this.origin = origin;
        this.maxDistance = maxDist;
        return this;
    }

    public List getIds() { return ids; }

    public boolean matches(CelestialBody item) {
        if (excludedIds != null && excludedIds.contains(item.getId())) return false;
        Integer bodyType = item.getType();
        if ((ids != null) && !ids.contains(bodyType))  return false;
        String bodyName = item.getName();
        if (excludedNames != null && (bodyName == null || !excludedNames.contains(bodyName))) return false;
        // Only type 4 bodies with at least one flag set are checked. They are dropped only when no
        // set flag equals the body's own, so one match is enough. Example: flagOne=true and
        // flagTwo=false keep a body whose flags are false and false.
        if (item.getType() == 4 && (this.flagOne != null || this.flagTwo != null || this.flagThree != null) &&
                (this.flagOne == null || item.getDetails().isFlagOne() != this.flagOne.booleanValue()) &&
                (this.flagTwo == null || item.getDetails().isFlagTwo() != this.flagTwo.booleanValue()) &&
                (this.flagThree == null || item.getDetails().isFlagThree() != this.flagThree.booleanValue())) return false;
        if (!inRange(item.getMagnitude(), firstRange, allowNullFirst))  return false;
        if (!inRange(item.getSize(), thirdRange, allowNullSecond)) return false;
        // Bodies without an SQM always pass this check.
        if (!inRange(item.getSqm(), sqmRange, true))   return false;
        // Keeps bodies within maxDistance of the origin, limit included, in the units
        // angularSeparation returns. The origin itself is excluded.
        if (origin != null) {
            if (item.getId() == origin.getId() ||
                    !(Astronomy.angularSeparation(item.getPosition().getRightAscension(), item.getPosition().getDeclination(), origin.getPosition().getRightAscension(), origin.getPosition().getDeclination()) <= maxDistance)) return false;
        }
        // Keeps only bodies similar to the reference: same type, same subtype for type 4,
        // magnitude within ±1 and size within ±25% (a reference size of 40 allows 30 to 50). A
        // body missing a value the reference has is dropped. The reference itself is excluded.
        if (reference != null) {
            if (item.getId() == reference.getId() ||
                    item.getType() != reference.getType() ||
                    (item.getType() == 4 && reference.getType() == 4 &&
                            !item.getDetails().getSubtype().equals(reference.getDetails().getSubtype())) ||
                    (reference.getMagnitude() != null && !inRange(item.getMagnitude(), new DoubleRange(reference.getMagnitude() - 1, reference.getMagnitude() + 1), false)) ||
                    (reference.getSize() != null && !inRange(item.getSize(), new DoubleRange(reference.getSize() * 0.75, reference.getSize() * 1.25), false))) return false;
        }
        return true;
    }

    public ObservatoryFilter setIds(List ids) {
        this.ids = ids;
        return this;
    }

    public ObservatoryFilter setSqmRange(Double lower, Double upper) {
        this.sqmRange = new DoubleRange(lower, upper);
        return this;
    }

    /**
     * A null flag is not checked.
     */
    public ObservatoryFilter setFlags(Boolean value1, Boolean value2, Boolean value3) {
        this.flagOne = value1;
        this.flagTwo = value2;
        this.flagThree = value3;
        return this;
    }

    // Set allowNull to TRUE if the field might not be filled!
    public ObservatoryFilter setFirstRange(Double lower, Double upper, boolean allowNull) {
        this.firstRange = new DoubleRange(lower, upper);
        this.allowNullFirst = allowNull;
        return this;
    }

    // Set allowNull to TRUE if the field might not be filled!
    public ObservatoryFilter setThirdRange(Double lower, Double upper, boolean allowNull) {
        this.thirdRange = new DoubleRange(lower, upper);
        this.allowNullSecond = allowNull;
        return this;
    }

    public ObservatoryFilter setReference(CelestialBody reference) {
        this.reference = reference;
        return this;
    }
}
