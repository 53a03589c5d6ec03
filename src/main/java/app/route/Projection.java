/*
 * Derives three values from an hour angle, an observatory location and an ephemeris through the
 * Astronomy helpers: scale first, then offset, which reuses scale, and last an origin GeoPoint
 * that its own constructor folds.
 */
package app.route;

import app.nightshift.parcel.Observatory;

import com.telvetec.nightshift.Astronomy;

public class Projection {

    private double scale;
    private Dimensions offset;
    private GeoPoint origin;

    public Projection(double hourAngle, Observatory observatory, Ephemeris ephemeris) {
        this.scale = com.telvetec.nightshift.Astronomy.hourAngle(hourAngle, observatory.getLocation().getLongitude(), ephemeris.getRightAscension());
        // This must stay after the scale assignment because it reads this.scale.
        this.offset = Astronomy.equatorialToHorizon(observatory.getLocation().getLatitude(), ephemeris.getDeclination(), this.scale);
        this.origin = new GeoPoint(ephemeris.getDeclination(), observatory.getLocation().getLatitude());
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    public Dimensions getOffset() {
        return offset;
    }

    public double getScale() {
        return scale;
    }
}
