/*
 * Holds a constellation name, a position built once in the constructor from right ascension and
 * declination, and a region that stays null until setRegion is called.
 */
package app.constellation;

import app.route.Dimensions;
import app.route.Extent;

public class Constellation {
    private String name;
    private Extent position;
    private Dimensions region;

    /**
     * Returns the same stored Extent on every call.
     */
    public Extent getPosition() {
        return this.position;
    }

    public Dimensions getRegion() {
        return this.region;
    }

    public String getName() {
        return this.name;
    }

    public void setRegion(Dimensions region) {
        this.region = region;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Constellation(String name, double ra, double dec) {
        this.name = name;
        this.position = new Extent(ra, dec);
    }
}
