package app.route;

/**
 * value may be null whatever valid says; the two are stored independently.
 */
public class Reading {
    private Double value;
    private boolean valid;

    public Reading(Double value, boolean valid) {
        this.value = value;
        this.valid = valid;
    }
    public Double getValue() {
        return value;
    }
    public boolean isValid() { return valid; }
}
