/*
 * Holds one observatory row as fifteen fields that only the constructor sets and that are read
 * through getters, with no setters. Every field except id is a boxed type and may be null. equals
 * and hashCode both cover all fifteen fields, so two instances match only when every value
 * matches, nulls included.
 */
package app.observatory2;

import com.google.common.base.Objects;

public class Observatory {
  private int id;
  private String name;
  private String locality;
  private String countryCode;
  private Double latDeg;
  private Double lonDeg;
  private Integer elevationM;
  private Double sqmMsas;
  private Integer notificationsConditions;
  private Long dateWeather;
  private Long dateAdded;
  private Long dateUpdated;
  private Integer rating;
  private String description;
  private String url;

  /**
   * Parameters follow field order, not any query's column order: description and url come last,
   * after rating. Code that maps a row selecting description early must still pass it near the
   * end.
   */
  public Observatory(int id, String name, String locality, String countryCode, Double latDeg, Double lonDeg, Integer elevationM, Double sqmMsas, Integer notificationsConditions, Long dateWeather, Long dateAdded, Long dateUpdated, Integer rating, String description, String url) {
    this.id = id;
    this.name = name;
    this.locality = locality;
    this.countryCode = countryCode;
    this.latDeg = latDeg;
    this.lonDeg = lonDeg;
    this.elevationM = elevationM;
    this.sqmMsas = sqmMsas;
    this.notificationsConditions = notificationsConditions;
    this.dateWeather = dateWeather;
    this.dateAdded = dateAdded;
    this.dateUpdated = dateUpdated;
    this.rating = rating;
    this.description = description;
    this.url = url;
  }

  public int getId() {
    return id;
  }
  public String getName() {
    return name;
  }
  public String getLocality() {
    return locality;
  }
  public String getDescription() {
    return description;
  }
  public String getCountryCode() {
    return countryCode;
  }
  public Double getLatDeg() {
    return latDeg;
  }
  public Double getLonDeg() {
    return lonDeg;
  }
  public Integer getElevationM() {
    return elevationM;
  }
  public Double getSqmMsas() {
    return sqmMsas;
  }
  public Integer getNotificationsConditions() {
    return notificationsConditions;
  }
  public Long getDateWeather() {
    return dateWeather;
  }
  public Long getDateAdded() {
    return dateAdded;
  }
  public Long getDateUpdated() {
    return dateUpdated;
  }
  public Integer getRating() {
    return rating;
  }
  public String getUrl() {
    return url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Using getClass() instead of instanceof makes an instance of any subclass unequal to a plain
    // Observatory, even when every field is identical.
    if (o == null || getClass() != o.getClass()) return false;

    Observatory that = (Observatory) o;

    // Guava's Objects.equal treats two nulls as equal and otherwise calls equals. The Double
    // fields therefore follow Double.equals: NaN matches NaN, while 0.0 and -0.0 do not match.
    return  (id == that.id) &&
            (Objects.equal(name, that.name)) &&
            (Objects.equal(locality, that.locality)) &&
            (Objects.equal(countryCode, that.countryCode)) &&
            (Objects.equal(latDeg, that.latDeg)) &&
            (Objects.equal(lonDeg, that.lonDeg)) &&
            (Objects.equal(elevationM, that.elevationM)) &&
            (Objects.equal(sqmMsas, that.sqmMsas)) &&
            (Objects.equal(notificationsConditions, that.notificationsConditions)) &&
            (Objects.equal(dateWeather, that.dateWeather)) &&
            (Objects.equal(dateAdded, that.dateAdded)) &&
            (Objects.equal(dateUpdated, that.dateUpdated)) &&
            (Objects.equal(rating, that.rating)) &&
            (Objects.equal(description, that.description)) &&
            (Objects.equal(url, that.url));
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal instances hash alike; adding a
    // field to one method without the other breaks HashMap and HashSet lookups.
    return Objects.hashCode(id, name, locality, countryCode, latDeg, lonDeg, elevationM, sqmMsas, notificationsConditions, dateWeather, dateAdded, dateUpdated, rating, description, url);
  }
}
