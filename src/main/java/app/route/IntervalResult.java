package app.route;

/**
 * One place suggestion of the location search: the label and description to show (the matched
 * text may be wrapped in highlight tags) and the location id that is geocoded when it is chosen.
 * Any of the three may be null.
 */
public class IntervalResult {
    private final String label;
    private final String description;
    private final String locationId;

    public IntervalResult(String label, String description, String locationId) {
        this.label = label;
        this.description = description;
        this.locationId = locationId;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationId() {
        return locationId;
    }
}
