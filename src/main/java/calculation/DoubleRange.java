/*
 * Holds an optional lower and upper bound as boxed Doubles, where a null bound leaves that side
 * open.
 */
package calculation;

public class DoubleRange {

    private Double upper;
    private Double lower;

    public DoubleRange(Double lower, Double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public Double getUpper() {
        return upper;
    }

    public Double getLower() {
        return lower;
    }
}
