package app.route;

/**
 * value may be null whatever invalid says; the two are stored independently.
 */
public class IntReading {
    private Integer value;
    private boolean invalid;

    public IntReading(Integer value, boolean invalid) {
        this.value = value;
        this.invalid = invalid;
    }
    public Integer getValue() {
        return value;
    }
    public boolean isInvalid() { return invalid; }
}
