/*
 * SAX handler that builds a WeatherCollection for one Observatory from forecast XML. startDocument
 * creates the collection. Each time element opens a period by parsing its from and to attributes,
 * and the child clouds, precipitation, temperature and humidity elements set values from their
 * attributes. Closing the time element adds one forecast with those values and then resets them.
 * getResult returns null until parsing has started.
 */
package com.telvetec.nightshift;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;

class WeatherXmlHandler extends DefaultHandler {
    private boolean inWeatherData = false;
    private boolean inForecast = false;
    private boolean inTime = false;
    private boolean inClouds = false;
    private boolean inPrecipitation = false;
    private boolean inTemperature = false;
    private boolean inHumidity = false;

    private final StringBuilder text = new StringBuilder();
    private DateTime from = null;
    private DateTime to = null;
    /**
     * Per-period values; a child element missing from a time element leaves 0 in that forecast.
     */
    private int cloudCover = 0;
    private double precipitation = 0.0;
    private double temperature = 0.0;
    private double humidity = 0.0;
    private WeatherCollection result;
    /**
     * One ISO parser per handler; it accepts timestamps with or without a zone designator.
     */
    private final DateTimeFormatter dateFormat;

    private Observatory place;

    public WeatherXmlHandler(Observatory place) {
        super();

        this.dateFormat = ISODateTimeFormat.dateTimeParser();
        this.place = place;
    }

    public WeatherCollection getResult() {
        return this.result;
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Matches on localName, which SAX fills only when namespace processing is on; otherwise it
        // can be empty and no case matches.
        switch (localName) {
            // Structure closing tags
            case "weatherdata":
                this.inWeatherData = false;
                break;
            case "forecast":
                this.inForecast = false;
                break;
            case "time":
                this.inTime = false;
                // Relies on startDocument having created result; closing a time element before
                // that would throw NullPointerException.
                this.result.addForecast(place, this.from, this.to,
                        this.cloudCover, this.precipitation, this.temperature, this.humidity);
                // The reset keeps one period's values from carrying into the next when a child
                // element is missing.
                this.from = null;
                this.to = null;
                this.cloudCover = 0;
                this.precipitation = 0.0;
                this.temperature = 0.0;
                this.humidity = 0.0;
                break;
            // Data closing tags
            case "clouds":
                this.inClouds = false;
                break;
            case "precipitation":
                this.inPrecipitation = false;
                break;
            case "temperature":
                this.inTemperature = false;
                break;
            case "humidity":
                this.inHumidity = false;
                break;
        }
    }

    @Override
    public void startDocument() {
        // Each parse creates a new collection, so reusing the handler replaces the previous
        // result.
        this.result = new WeatherCollection();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.text.setLength(0);
        switch (localName) {
            // Structure opening tags
            case "weatherdata":
                this.inWeatherData = true;
                break;
            case "forecast":
                this.inForecast = true;
                break;
            case "time":
                this.inTime = true;
                // Appending Z makes offset-free timestamps parse as UTC instead of the device
                // zone. A value that already carries an offset would end up with two and fail to
                // parse.
                this.from = dateFormat.parseDateTime(attributes.getValue("from") + "Z");
                this.to = dateFormat.parseDateTime(attributes.getValue("to") + "Z");
                break;
            case "clouds":
                this.inClouds = true;
                // A missing or decimal attribute makes parseInt throw NumberFormatException.
                this.cloudCover = Integer.parseInt(attributes.getValue("all"));
                break;
            case "precipitation":
                this.inPrecipitation = true;
                String precip = attributes.getValue("value"); // May be null
                // A missing value counts as 0. Parsing as float and widening to double adds float
                // rounding to decimals.
                this.precipitation = (precip != null ? Float.parseFloat(precip) : 0f);
                break;
            case "temperature":
                this.inTemperature = true;
                // Fetch temperature and convert from Kelvin
                this.temperature = Float.parseFloat(attributes.getValue("value")) - 273.15;
                break;
            case "humidity":
                this.inHumidity = true;
                String humidity = attributes.getValue("value");
                // Like precipitation, a missing value counts as 0, so no humidity and 0% cannot be
                // told apart.
                this.humidity = (humidity != null ? Float.parseFloat(humidity) : 0f);
                break;
        }
    }

    @Override
    public void endDocument() {

    }
}
