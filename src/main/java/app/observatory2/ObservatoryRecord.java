/*
 * Holds one stored optical instrument row as plain values: the constructor takes every column in a
 * fixed order, and the getters return them. Nothing in the class changes a field after
 * construction. Two records are equal only when all seventeen fields match, including both
 * timestamps, and hashCode is built from the same fields so records behave consistently as map
 * keys or set members.
 */
package app.observatory2;

import com.google.common.base.Objects;

/**
 * Row model for `equipment_telescopes`: one telescope or pair of binoculars. The id is a
 * primitive, where 0 means "not yet stored" on insert. type holds the ordinal of
 * SkyConstants.InstrumentType; the five barrel flags tell which eyepiece sizes fit.
 */
public class ObservatoryRecord {
  private int id;
  private String name;
  private String brand;
  private int instrumentType;
  /**
   * The boxed Integer and Double fields may be null when a value is unknown; equals treats two
   * nulls as matching and a null against a number as different.
   */
  private Integer aperture;
  private Integer focalLength;
  private Integer centralObstruction;
  private Integer magnification;
  /**
   * Guava's Objects.equal uses Double.equals here, so 0.0 and -0.0 count as different while two
   * NaN values count as equal.
   */
  private Double transmission;
  private boolean available;
  private boolean barrel0965;
  private boolean barrel1250;
  private boolean barrel2000;
  private boolean barrel2700;
  private boolean barrel3000;
  /**
   * The timestamps take part in equals, so a copy of the same instrument whose dateUpdated changed
   * from 1000L to 2000L no longer equals the older copy.
   */
  private Long dateAdded;
  private Long dateUpdated;

  /**
   * Arguments are positional; swapping two adjacent booleans or Integers still compiles, so
   * callers must follow this exact order.
   */
  public ObservatoryRecord(int id, String name, String brand, int instrumentType, Integer aperture, Integer focalLength, Integer centralObstruction, Integer magnification, Double transmission, boolean available, boolean barrel0965, boolean barrel1250, boolean barrel2000, boolean barrel2700, boolean barrel3000, Long dateAdded, Long dateUpdated) {
    this.id = id;
    this.name = name;
    this.brand = brand;
    this.instrumentType = instrumentType;
    this.aperture = aperture;
    this.focalLength = focalLength;
    this.centralObstruction = centralObstruction;
    this.magnification = magnification;
    this.transmission = transmission;
    this.available = available;
    this.barrel0965 = barrel0965;
    this.barrel1250 = barrel1250;
    this.barrel2000 = barrel2000;
    this.barrel2700 = barrel2700;
    this.barrel3000 = barrel3000;
    this.dateAdded = dateAdded;
    this.dateUpdated = dateUpdated;
  }

  public int getId() {
    return id;
  }
  public String getName() {
    return name;
  }
  public String getBrand() {
    return brand;
  }
  public int getInstrumentType() {
    return instrumentType;
  }
  public Integer getAperture() {
    return aperture;
  }
  public Integer getFocalLength() {
    return focalLength;
  }
  public Integer getCentralObstruction() {
    return centralObstruction;
  }
  public Integer getMagnification() {
    return magnification;
  }
  public Double getTransmission() {
    return transmission;
  }
  public boolean isAvailable() {
    return available;
  }
  public boolean isBarrel0965() {
    return barrel0965;
  }
  public boolean isBarrel1250() {
    return barrel1250;
  }
  public boolean isBarrel2000() {
    return barrel2000;
  }
  public boolean isBarrel2700() {
    return barrel2700;
  }
  public boolean isBarrel3000() {
    return barrel3000;
  }
  public Long getDateAdded() {
    return dateAdded;
  }
  public Long getDateUpdated() {
    return dateUpdated;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // base instance with identical fields, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) return false;

    ObservatoryRecord that = (ObservatoryRecord) o;

    // Primitive fields are compared with == first, and the nullable ones with a null-safe check.
    return  (id == that.id) &&
            (instrumentType == that.instrumentType) &&
            (available == that.available) &&
            (barrel0965 == that.barrel0965) &&
            (barrel1250 == that.barrel1250) &&
            (barrel2000 == that.barrel2000) &&
            (barrel2700 == that.barrel2700) &&
            (barrel3000 == that.barrel3000) &&
            (Objects.equal(name, that.name)) &&
            (Objects.equal(brand, that.brand)) &&
            (Objects.equal(aperture, that.aperture)) &&
            (Objects.equal(focalLength, that.focalLength)) &&
            (Objects.equal(centralObstruction, that.centralObstruction)) &&
            (Objects.equal(magnification, that.magnification)) &&
            (Objects.equal(transmission, that.transmission)) &&
            (Objects.equal(dateAdded, that.dateAdded)) &&
            (Objects.equal(dateUpdated, that.dateUpdated));
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares; keep the two lists in step.
    return Objects.hashCode(id, name, brand, instrumentType, aperture, focalLength, centralObstruction, magnification, transmission, available, barrel0965, barrel1250, barrel2000, barrel2700, barrel3000, dateAdded, dateUpdated);
  }
}
