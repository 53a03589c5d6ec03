/*
 * Carries one meteor shower row: fields copied from the meteorshowers table, plus a radiant
 * position that RoomMeteorShowerDao computes as an average over joined radiant rows. SkyViewModel
 * reads it to build Segment objects and skips any instance whose dateMaxApproximate is null.
 */
package app.observatory2;

public class MeteorShower
{
    /**
     * Primitive id read without a null check, so it is never null here.
     */
    private int id;

    private String code;
    private String parent;
    private String source;
    /**
     * Integer keys that SQL compares against the value from GeoUtils.yearMonthKey. findActive
     * matches when that key lies between dateStart and dateEnd inclusive; findUpcoming matches
     * when dateStart is strictly greater.
     */
    private Integer dateStart;
    private Integer dateEnd;
    private Integer dateMaxApproximate;
    private Double longitudeSunMaxDeg;
    private Integer zhr;
    private Integer speedKms;
    /**
     * Average of ra_deg over the shower's radiant rows; it is null when the shower has no radiant
     * rows, and SkyViewModel then passes no Extent.
     */
    private Double radiantRaDeg;
    private Double radiantDecDeg;

    public String getCode()
    {
        return code;
    }

    public Integer getDateEnd()
    {
        return dateEnd;
    }

    public Integer getDateMaxApproximate()
    {
        return dateMaxApproximate;
    }

    public Integer getDateStart()
    {
        return dateStart;
    }

    public int getId()
    {
        return id;
    }

    public Double getLongitudeSunMaxDeg()
    {
        return longitudeSunMaxDeg;
    }

    public String getParent()
    {
        return parent;
    }

    public Double getRadiantDecDeg()
    {
        return radiantDecDeg;
    }

    public Double getRadiantRaDeg()
    {
        return radiantRaDeg;
    }

    public Integer getSpeedKms()
    {
        return speedKms;
    }

    public Integer getZhr()
    {
        return zhr;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDateEnd(Integer dateEnd)
    {
        this.dateEnd = dateEnd;
    }

    public void setDateMaxApproximate(Integer dateMaxApproximate)
    {
        this.dateMaxApproximate = dateMaxApproximate;
    }

    public void setDateStart(Integer dateStart)
    {
        this.dateStart = dateStart;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setLongitudeSunMaxDeg(Double longitudeSunMaxDeg)
    {
        this.longitudeSunMaxDeg = longitudeSunMaxDeg;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public void setRadiantDecDeg(Double radiantDecDeg)
    {
        this.radiantDecDeg = radiantDecDeg;
    }

    public void setRadiantRaDeg(Double radiantRaDeg)
    {
        this.radiantRaDeg = radiantRaDeg;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setSpeedKms(Integer speedKms)
    {
        this.speedKms = speedKms;
    }

    public void setZhr(Integer zhr)
    {
        this.zhr = zhr;
    }

}
