package app.route;

/**
 * value may be null whatever invalid says; the two are stored independently.
 */
public class Reading {
    private Double value;
    private boolean invalid;

    public Reading(Double value, boolean invalid) {
        this.value = value;
        this.invalid = invalid;
    }
    public Double getValue() {
        return value;
    }
    public boolean isInvalid() { return invalid; }
}
