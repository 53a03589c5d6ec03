package app.route;

/**
 * value may be null whatever valid says; the two are stored independently.
 */
public class IntReading {
    private Integer value;
    private boolean valid;

    public IntReading(Integer value, boolean valid) {
        this.value = value;
        this.valid = valid;
    }
    public Integer getValue() {
        return value;
    }
    public boolean isValid() { return valid; }
}
