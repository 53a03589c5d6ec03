package celestial;

import app.route.Extent;

/**
 * A catalogue object as the lists, the chart and the body classes read it: a deep-sky object, a
 * star or a planet (DeepSkyEntry, StarEntry, PlanetEntry). Getters a kind has no value for return
 * null.
 */
public interface AltitudeSample {

    int getId();

    int getType();

    Integer getIndex();

    String getName();

    String getCommonName();

    String getDesignation();

    String getConstellationCode();

    String getNotes();

    /**
     * Right ascension (north) and declination (east), in degrees.
     */
    Extent getPosition();

    Double getMagnitude();

    Double getSurfaceBrightness();

    Double getMajorAxis();

    Double getMinorAxis();

    Double getDistance();

    boolean isVisible();

    Boolean getObserved();

    Boolean getCircumpolar();

    Boolean getNeverSets();
}
