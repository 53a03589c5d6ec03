/*
 * Holds one catalogue entry's position, brightness and naming data in fields set only by the
 * constructors, with getters and no setters. Right ascension and declination are combined into an
 * Extent on demand, and the boxed catalogue numbers and the region can be null.
 */
package app.constellation;

import app.route.Dimensions;
import app.route.Extent;

/**
 * A star: id, Flamsteed number and Bayer index are boxed and may be null. Right ascension and
 * declination are kept as separate doubles.
 */
public class CelestialObject {
    /**
     * Region of the entry; stays null when the ten-argument constructor is used.
     */
    private Dimensions region;
    private Integer catBayerExt;
    private double dec;
    private Integer catFlamsteed;
    private String constellation;
    private double ra;
    private double magnitude;
    private String commonName;
    private String catBayer;
    private String spectralType;
    private Integer id;

    public Integer getCatBayerExt() {
        return this.catBayerExt;
    }

    public Integer getId() {
        return this.id;
    }

    public Dimensions getRegion() {
        return this.region;
    }

    public String getConstellation() {
        return this.constellation;
    }

    public String getCatBayer() {
        return this.catBayer;
    }

    /**
     * Builds a new Extent from ra and dec on each call, so callers get a fresh object and changes
     * to it do not reach this entry.
     */
    public Extent getPosition() {
        return new Extent(this.ra, this.dec);
    }

    public Integer getCatFlamsteed() {
        return this.catFlamsteed;
    }

    public double getMagnitude() {
        return this.magnitude;
    }

    public String getCommonName() {
        return this.commonName;
    }

    public String getSpectralType() {
        return this.spectralType;
    }

    /**
     * Stores every argument as given, with no checks; null ids and catalogue numbers are allowed
     * because those fields are boxed.
     */
    public CelestialObject(Integer id, double ra, double dec, double magnitude, String catBayer, Integer catFlamsteed, Integer catBayerExt, String commonName, String constellation, String spectralType, Dimensions region) {
        this.id = id;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        this.catBayer = catBayer;
        this.catFlamsteed = catFlamsteed;
        this.catBayerExt = catBayerExt;
        this.commonName = commonName;
        this.constellation = constellation;
        this.spectralType = spectralType;
        this.region = region;
    }

    /**
     * Same as the full constructor but without a region, which keeps its default null.
     */
    public CelestialObject(Integer id, double ra, double dec, double magnitude, String catBayer, Integer catFlamsteed, Integer catBayerExt, String commonName, String constellation, String spectralType) {
        this.id = id;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        this.catBayer = catBayer;
        this.catFlamsteed = catFlamsteed;
        this.catBayerExt = catBayerExt;
        this.commonName = commonName;
        this.constellation = constellation;
        this.spectralType = spectralType;
    }
}
