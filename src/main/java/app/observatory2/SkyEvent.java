/*
 * Holds one sky event as nullable fields for names, classification, position, time range and
 * display data, set and read through accessors. Identity rests only on the integer id: equals
 * compares id2 and nothing else. Several setters write fields whose names differ from the setter,
 * so check the field declarations below equals when adding or renaming a property.
 */
package app.observatory2;

public class SkyEvent
{
    /**
     * The sole identity field; setId and getId read and write it under the name id, and equals
     * compares only this value.
     */
    private int id2;

    private String shortName;
    private String name;

    private Integer sortOrder;

    private String category;
    private String type;
    private String url;
    private String notes;

    private String code;

    /**
     * Position values are boxed Doubles, null until set; no range is enforced here.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;

    /**
     * Stored as given; nothing here relates rangeStart to rangeEnd.
     */
    private Integer rangeStart;
    private Integer rangeEnd;


    public void setCode(String code)
    {
        this.code = code;
    }

    public void setRangeEnd(Integer rangeEnd)
    {
        this.rangeEnd = rangeEnd;
    }

    /**
     * Stores into subtitle2; getSubtitle reads the same field.
     */
    public void setSubtitle(String subtitle2)
    {
        this.subtitle2 = subtitle2;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public void setRate(Double rate)
    {
        this.rate = rate;
    }

    public void setDistance(Double distance)
    {
        this.distance = distance;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Writes id2, the field equals compares.
     */
    public void setId(int id2)
    {
        this.id2 = id2;
    }

    public void setElevation(Double elevation)
    {
        this.elevation = elevation;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public void setAltitude(Double altitude)
    {
        this.altitude = altitude;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Writes the field order, which is separate from sortOrder; setting one leaves the other
     * unchanged.
     */
    public void setOrder(Integer order)
    {
        this.order = order;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setVisibility(Integer visibility)
    {
        this.visibility = visibility;
    }

    public void setSpeed(Double speed)
    {
        this.speed = speed;
    }

    public void setMagnitude(Double magnitude)
    {
        this.magnitude = magnitude;
    }

    public void setPeakTime(Double peakTime)
    {
        this.peakTime = peakTime;
    }

    public void setStartTime(Double startTime)
    {
        this.startTime = startTime;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public void setRa(Double ra)
    {
        this.ra = ra;
    }

    public void setDec(Double dec)
    {
        this.dec = dec;
    }

    public void setSortOrder(Integer sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setDurationHours(Double durationHours)
    {
        this.durationHours = durationHours;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setRangeStart(Integer rangeStart)
    {
        this.rangeStart = rangeStart;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public void setLevel(Integer level)
    {
        this.level = level;
    }

    public void setFlags(Integer flags)
    {
        this.flags = flags;
    }

    public Integer getRangeStart()
    {
        return rangeStart;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public Integer getYear()
    {
        return year;
    }

    public Integer getRangeEnd()
    {
        return rangeEnd;
    }

    public String getUrl()
    {
        return url;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Two events are equal exactly when they have the same runtime class and the same id2. Events
     * with id 7 but different names are equal; a null argument or an object of another class is
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // SkyEvent, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        SkyEvent skyEvent = (SkyEvent) o;
        return id2 == skyEvent.id2;
    }


    /**
     * Fields declared after the methods are still ordinary instance fields; their place in the
     * class body has no effect.
     */
    private Double magnitude;
    private Double elevation;
    private Double distance;
    private Double speed;
    private Double rate;
    private Integer order;
    private String source;
    private Integer visibility;
    private Double ra;
    private Double dec;
    private String location;
    private String subtitle2;
    private Double peakTime;
    private Double startTime;
    private Double durationHours;
    private String description;
    private Integer year;
    private Integer level;
    private Integer flags;


    public String getCode()
    {
        return code;
    }

    public String getSubtitle()
    {
        return subtitle2;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getRate()
    {
        return rate;
    }

    /**
     * Returns id2, the same value setId writes.
     */
    public int getId()
    {
        return id2;
    }

    public Double getAltitude()
    {
        return altitude;
    }

    public String getType()
    {
        return type;
    }

    public String getCategory()
    {
        return category;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Integer here, unlike the Double visibility in LunarEclipse.
     */
    public Integer getVisibility()
    {
        return visibility;
    }

    public Double getMagnitude()
    {
        return magnitude;
    }

    public Double getPeakTime()
    {
        return peakTime;
    }

    public Double getStartTime()
    {
        return startTime;
    }

    public Double getDurationHours()
    {
        return durationHours;
    }

    public String getNotes()
    {
        return notes;
    }
}
