/*
 * Holds a label and boxed minimum and maximum values that may be null; the constructor does not
 * check that minimum is at most maximum.
 */
package app.constellation;

public class IntRange {
    private String label;
    private Integer maximum;
    private Integer minimum;

    public Integer getMinimum() {
        return this.minimum;
    }

    public Integer getMaximum() {
        return this.maximum;
    }

    public IntRange(String label, Integer minimum, Integer maximum) {
        this.label = label;
        this.minimum = minimum;
        this.maximum = maximum;
    }
}
