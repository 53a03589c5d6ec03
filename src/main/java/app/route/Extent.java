package app.route;

/**
 * Holds a right ascension and declination pair, in degrees; no range is enforced.
 */
public class Extent {
    private double rightAscension;
    private double declination;

    public Extent(double rightAscension, double declination) {
        this.rightAscension = rightAscension;
        this.declination = declination;
    }

    public double getDeclination() {
        return declination;
    }

    public double getRightAscension() {
        return rightAscension;
    }
}
