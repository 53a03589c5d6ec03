package app.lunareclipse;

/**
 * One lunar eclipse as read from the catalogue (table eclipses_lunar, columns a0 to a21 in this
 * order). Times are Julian dates (UT); a value the catalogue doesn't give is null.
 */
public class LunarEclipseItem {

    private final Double julianDate;      // a0: greatest eclipse
    private final Double umbraStart;      // a1: umbral phase begins (U1)
    private final Double umbraMax;        // a2: umbral magnitude
    private final Double umbraEnd;        // a3: umbral phase ends (U4)
    private final Double penumbraStart;   // a4: penumbral phase begins (P1)
    private final Integer magnitudeClass; // a5: 1 total, 2 partial, 3 penumbral
    private final Double penumbraMax;     // a6: penumbral magnitude
    private final Double penumbraEnd;     // a7: penumbral phase ends (P4)
    private final Double gamma;           // a8
    private final Double sunAltitude;
    private final Double moonAltitude;
    private final Double moonAzimuth;
    private final Double sunAzimuth;
    private final Double duration;        // a13: length of the umbral phase in minutes
    private final Double maxAltitude;
    private final Double ra;
    private final Double dec;
    private final Double visibility;
    private final Double elongation;
    private final Double phase;
    private final Double separation;
    private final Double angle;

    public LunarEclipseItem(Double julianDate, Double umbraStart, Double umbraMax, Double umbraEnd, Double penumbraStart, Integer magnitudeClass, Double penumbraMax, Double penumbraEnd, Double gamma, Double sunAltitude, Double moonAltitude, Double moonAzimuth, Double sunAzimuth, Double duration, Double maxAltitude, Double ra, Double dec, Double visibility, Double elongation, Double phase, Double separation, Double angle) {
        this.julianDate = julianDate;
        this.umbraStart = umbraStart;
        this.umbraMax = umbraMax;
        this.umbraEnd = umbraEnd;
        this.penumbraStart = penumbraStart;
        this.magnitudeClass = magnitudeClass;
        this.penumbraMax = penumbraMax;
        this.penumbraEnd = penumbraEnd;
        this.gamma = gamma;
        this.sunAltitude = sunAltitude;
        this.moonAltitude = moonAltitude;
        this.moonAzimuth = moonAzimuth;
        this.sunAzimuth = sunAzimuth;
        this.duration = duration;
        this.maxAltitude = maxAltitude;
        this.ra = ra;
        this.dec = dec;
        this.visibility = visibility;
        this.elongation = elongation;
        this.phase = phase;
        this.separation = separation;
        this.angle = angle;
    }

    public Double getJulianDate() { return julianDate; }
    public Double getUmbraStart() { return umbraStart; }
    public Double getUmbraMax() { return umbraMax; }
    public Double getUmbraEnd() { return umbraEnd; }
    public Double getPenumbraStart() { return penumbraStart; }
    public Integer getMagnitudeClass() { return magnitudeClass; }
    public Double getPenumbraMax() { return penumbraMax; }
    public Double getPenumbraEnd() { return penumbraEnd; }
    public Double getGamma() { return gamma; }
    public Double getSunAltitude() { return sunAltitude; }
    public Double getMoonAltitude() { return moonAltitude; }
    public Double getMoonAzimuth() { return moonAzimuth; }
    public Double getSunAzimuth() { return sunAzimuth; }
    public Double getDuration() { return duration; }
    public Double getMaxAltitude() { return maxAltitude; }
    public Double getRa() { return ra; }
    public Double getDec() { return dec; }
    public Double getVisibility() { return visibility; }
    public Double getElongation() { return elongation; }
    public Double getPhase() { return phase; }
    public Double getSeparation() { return separation; }
    public Double getAngle() { return angle; }
}
