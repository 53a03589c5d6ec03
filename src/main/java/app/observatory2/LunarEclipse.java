/*
 * Holds one lunar eclipse row as nullable boxed numbers plus an int id, filled only through
 * setters. RoomEclipseDao reads each selected column of the eclipses_lunar table, turns SQL NULL
 * into Java null and calls one setter per field. SkyViewModel then reads the getters and passes
 * the values by position into a LunarEclipseItem. No range or consistency rule is enforced here,
 * so any such rule on these numbers comes from the query that loads them.
 */
package app.observatory2;

public class LunarEclipse
{
    /**
     * Primitive, so it holds 0 until setId is called; RoomEclipseDao fills it from the table's id
     * column.
     */
    private int id;

    /**
     * Filled from column a0, the column the range query tests with BETWEEN. A NULL a0 fails that
     * test, so rows loaded by findLunarEclipses never leave this null.
     */
    private Double julianDate;
    /**
     * Like the other Double fields, this stays null when its source column is NULL, so callers
     * must check before unboxing.
     */
    private Double umbraStart;
    private Double umbraMax;
    private Double umbraEnd;
    private Double penumbraStart;
    /**
     * The one Integer field, read from column a5 with getInt. The query keeps only rows where a5 <
     * 3, so loaded values are non-null and below 3: a stored 2 is kept and a stored 3 is dropped.
     */
    private Integer magnitudeClass;
    private Double penumbraMax;
    private Double penumbraEnd;
    private Double gamma;
    private Double sunAltitude;
    private Double moonAltitude;
    private Double moonAzimuth;
    private Double sunAzimuth;
    private Double duration;
    private Double maxAltitude;
    private Double ra;
    private Double dec;
    private Double visibility;
    private Double elongation;
    private Double phase;
    private Double separation;
    private Double angle;


    public void setSunAzimuth(Double sunAzimuth)
    {
        this.sunAzimuth = sunAzimuth;
    }

    public void setDuration(Double duration)
    {
        this.duration = duration;
    }

    public void setMaxAltitude(Double maxAltitude)
    {
        this.maxAltitude = maxAltitude;
    }

    public void setRa(Double ra)
    {
        this.ra = ra;
    }

    public void setDec(Double dec)
    {
        this.dec = dec;
    }

    public void setVisibility(Double visibility)
    {
        this.visibility = visibility;
    }

    public void setElongation(Double elongation)
    {
        this.elongation = elongation;
    }

    public void setPhase(Double phase)
    {
        this.phase = phase;
    }

    public void setUmbraMax(Double umbraMax)
    {
        this.umbraMax = umbraMax;
    }

    public void setSeparation(Double separation)
    {
        this.separation = separation;
    }

    public void setAngle(Double angle)
    {
        this.angle = angle;
    }

    public void setUmbraEnd(Double umbraEnd)
    {
        this.umbraEnd = umbraEnd;
    }

    public void setPenumbraStart(Double penumbraStart)
    {
        this.penumbraStart = penumbraStart;
    }

    public void setMagnitudeClass(Integer magnitudeClass)
    {
        this.magnitudeClass = magnitudeClass;
    }

    public void setPenumbraMax(Double penumbraMax)
    {
        this.penumbraMax = penumbraMax;
    }

    public void setPenumbraEnd(Double penumbraEnd)
    {
        this.penumbraEnd = penumbraEnd;
    }

    public void setGamma(Double gamma)
    {
        this.gamma = gamma;
    }

    public void setSunAltitude(Double sunAltitude)
    {
        this.sunAltitude = sunAltitude;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Returns the boxed value as stored; SkyViewModel hands it on without unboxing.
     */
    public Double getJulianDate()
    {
        return julianDate;
    }

    public Double getUmbraStart()
    {
        return umbraStart;
    }

    public Double getMoonAltitude()
    {
        return moonAltitude;
    }

    public Double getMoonAzimuth()
    {
        return moonAzimuth;
    }

    public Double getSunAzimuth()
    {
        return sunAzimuth;
    }

    public Double getDuration()
    {
        return duration;
    }

    public Double getMaxAltitude()
    {
        return maxAltitude;
    }

    public Double getRa()
    {
        return ra;
    }

    public Double getDec()
    {
        return dec;
    }

    public Double getVisibility()
    {
        return visibility;
    }

    public Double getElongation()
    {
        return elongation;
    }

    public Double getPhase()
    {
        return phase;
    }

    public Double getUmbraMax()
    {
        return umbraMax;
    }

    public Double getSeparation()
    {
        return separation;
    }

    public Double getAngle()
    {
        return angle;
    }

    public Double getUmbraEnd()
    {
        return umbraEnd;
    }

    public Double getPenumbraStart()
    {
        return penumbraStart;
    }

    public Integer getMagnitudeClass()
    {
        return magnitudeClass;
    }

    public Double getPenumbraMax()
    {
        return penumbraMax;
    }

    public Double getPenumbraEnd()
    {
        return penumbraEnd;
    }

    public Double getGamma()
    {
        return gamma;
    }

    public Double getSunAltitude()
    {
        return sunAltitude;
    }


    /**
     * Each setter and getter touches only its own field, so setting one umbra or penumbra time
     * never changes another.
     */
    public void setJulianDate(Double julianDate)
    {
        this.julianDate = julianDate;
    }

    public void setUmbraStart(Double umbraStart)
    {
        this.umbraStart = umbraStart;
    }

    public void setMoonAltitude(Double moonAltitude)
    {
        this.moonAltitude = moonAltitude;
    }

    public void setMoonAzimuth(Double moonAzimuth)
    {
        this.moonAzimuth = moonAzimuth;
    }

}
