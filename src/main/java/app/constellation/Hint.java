/*
 * Pairs a text with a Dimensions region; both are set by the constructor and have no setters.
 */
package app.constellation;

import app.route.Dimensions;

public class Hint {
    private Dimensions region;
    private String text;

    public String getText() {
        return this.text;
    }

    public Dimensions getRegion() {
        return this.region;
    }

    public Hint(Dimensions region, String text) {
        this.region = region;
        this.text = text;
    }
}
