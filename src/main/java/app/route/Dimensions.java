package app.route;

public class Dimensions {

    private double azimuth;
    private double altitude;

    /**
     * Azimuth and altitude stay 0.0 for objects built here, since there are no setters.
     */
    public Dimensions() {
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public Dimensions(double azimuth, double altitude) {
        this.azimuth = azimuth;
        this.altitude = altitude;
    }
}
