package app.constellation;

import app.route.Dimensions;
import app.route.Extent;

/**
 * Id, rank and size are boxed and may be null. Right ascension and declination are kept as
 * separate doubles.
 */
public class CelestialObject {
    private Dimensions region;
    private Integer size;
    private double dec;
    private Integer rank;
    private String subtitle;
    private double ra;
    private double magnitude;
    private String type;
    private String name;
    private String designation;
    private Integer id;

    public Integer getSize() {
        return this.size;
    }

    public Integer getId() {
        return this.id;
    }

    public Dimensions getRegion() {
        return this.region;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Builds a new Extent on each call, so changing the returned value never changes this object.
     */
    public Extent getPosition() {
        return new Extent(this.ra, this.dec);
    }

    public Integer getRank() {
        return this.rank;
    }

    public double getMagnitude() {
        return this.magnitude;
    }

    public String getType() {
        return this.type;
    }

    public String getDesignation() {
        return this.designation;
    }

    public CelestialObject(Integer id, double ra, double dec, double magnitude, String name, Integer rank, Integer size, String type, String subtitle, String designation, Dimensions region) {
        this.id = id;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        this.name = name;
        this.rank = rank;
        this.size = size;
        this.type = type;
        this.subtitle = subtitle;
        this.designation = designation;
        this.region = region;
    }

    /**
     * Same as the constructor above but without a region, so getRegion returns null.
     */
    public CelestialObject(Integer id, double ra, double dec, double magnitude, String name, Integer rank, Integer size, String type, String subtitle, String designation) {
        this.id = id;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        this.name = name;
        this.rank = rank;
        this.size = size;
        this.type = type;
        this.subtitle = subtitle;
        this.designation = designation;
    }
}
