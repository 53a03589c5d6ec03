package app.route;

/**
 * Holds a north and east pair; no range is enforced.
 */
public class Extent {
    private double north;
    private double east;

    public Extent(double north, double east) {
        this.north = north;
        this.east = east;
    }

    public double getEast() {
        return east;
    }

    public double getNorth() {
        return north;
    }
}
