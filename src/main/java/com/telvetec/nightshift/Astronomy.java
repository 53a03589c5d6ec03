/*
 * Provides static astronomy routines that work in degrees: spherical trigonometry helpers,
 * precession and horizon coordinates, constellation lookup against the constellationBounds table,
 * rise, transit and set times, sky-brightness and visibility estimates, Sun, Moon and planet
 * ephemerides, and the instants of seasons, lunar phases and planetary events. Rise and set work
 * flows from riseSet through horizonAltitude and bodyFor to transitCorrection, transitTime and the
 * two refine methods, each of which fetches a fresh Ephemeris at a day-fraction offset added to
 * the start DateTime in whole seconds. The event methods evaluate a mean Julian Ephemeris Day plus
 * periodic corrections and turn it into an ObservingParams through DateTimeUtils.fromJulianDay.
 * The only shared state is the static boundary table, which constellationOf reads after precessing
 * to the 1875.0 equinox; no other method keeps state between calls, so call order does not matter.
 */
package com.telvetec.nightshift;

import app.nightshift.parcel.Observatory;
import app.route.Dimensions;
import app.route.Ephemeris;
import app.route.Extent;
import app.route.Leg;
import app.zenrevio.ConstellationBounds;
import app.zenrevio.ObservationTimes;
import app.zenrevio.RiseSetFilter;
import app.zenrevio.SkyBrightness;
import celestial.AltitudeSample;
import celestial.CelestialBody;
import com.google.common.collect.Range;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

/**
 * Has only static members; being abstract, it cannot be instantiated directly, so its routines are
 * reached through the class rather than through an instance.
 */
public abstract class Astronomy {

    // Constellation boundaries (RA from, RA to in hours, lower declination, constellation code)
    static ConstellationBounds[] constellationBounds = {new ConstellationBounds(0.0, 24.0, 88.0, "UMI"), new ConstellationBounds(8.0, 14.5, 86.5, "UMI"),
            new ConstellationBounds(21.0, 23.0, 86.1667, "UMI"), new ConstellationBounds(18.0, 21.0, 86.0, "UMI"),
            new ConstellationBounds(0.0, 8.0, 85.0, "CEP"), new ConstellationBounds(9.1667, 10.6667, 82.0, "CAM"),
            new ConstellationBounds(0.0, 5.0, 80.0, "CEP"), new ConstellationBounds(10.6667, 14.5, 80.0, "CAM"),
            new ConstellationBounds(17.5, 18.0, 80.0, "UMI"), new ConstellationBounds(20.1667, 21.0, 80.0, "DRA"),
            new ConstellationBounds(0.0, 3.5083, 77.0, "CEP"), new ConstellationBounds(11.5, 13.5833, 77.0, "CAM"),
            new ConstellationBounds(16.5333, 17.5, 75.0, "UMI"), new ConstellationBounds(20.1667, 20.6667, 75.0, "CEP"),
            new ConstellationBounds(7.9667, 9.1667, 73.5, "CAM"), new ConstellationBounds(9.1667, 11.3333, 73.5, "DRA"),
            new ConstellationBounds(13.0, 16.5333, 70.0, "UMI"), new ConstellationBounds(3.1, 3.4167, 68.0, "CAS"),
            new ConstellationBounds(20.4167, 20.6667, 67.0, "DRA"), new ConstellationBounds(11.3333, 12.0, 66.5, "DRA"),
            new ConstellationBounds(0.0, 0.3333, 66.0, "CEP"), new ConstellationBounds(14.0, 15.6667, 66.0, "UMI"),
            new ConstellationBounds(23.5833, 24.0, 66.0, "CEP"), new ConstellationBounds(12.0, 13.5, 64.0, "DRA"),
            new ConstellationBounds(13.5, 14.4167, 63.0, "DRA"), new ConstellationBounds(23.1667, 23.5833, 63.0, "CEP"),
            new ConstellationBounds(6.1, 7.0, 62.0, "CAM"), new ConstellationBounds(20.0, 20.4167, 61.5, "DRA"),
            new ConstellationBounds(20.5367, 20.6, 60.9167, "CEP"), new ConstellationBounds(7.0, 7.9667, 60.0, "CAM"),
            new ConstellationBounds(7.9667, 8.4167, 60.0, "UMA"), new ConstellationBounds(19.7667, 20.0, 59.5, "DRA"),
            new ConstellationBounds(20.0, 20.5367, 59.5, "CEP"), new ConstellationBounds(22.8667, 23.1667, 59.0833, "CEP"),
            new ConstellationBounds(0.0, 2.4333, 58.5, "CAS"), new ConstellationBounds(19.4167, 19.7667, 58.0, "DRA"),
            new ConstellationBounds(1.7, 1.9083, 57.5, "CAS"), new ConstellationBounds(2.4333, 3.1, 57.0, "CAS"),
            new ConstellationBounds(3.1, 3.1667, 57.0, "CAM"), new ConstellationBounds(22.3167, 22.8667, 56.25, "CEP"),
            new ConstellationBounds(5.0, 6.1, 56.0, "CAM"), new ConstellationBounds(14.0333, 14.4167, 55.5, "UMA"),
            new ConstellationBounds(14.4167, 19.4167, 55.5, "DRA"), new ConstellationBounds(3.1667, 3.3333, 55.0, "CAM"),
            new ConstellationBounds(22.1333, 22.3167, 55.0, "CEP"), new ConstellationBounds(20.6, 21.9667, 54.8333, "CEP"),
            new ConstellationBounds(0.0, 1.7, 54.0, "CAS"), new ConstellationBounds(6.1, 6.5, 54.0, "LYN"),
            new ConstellationBounds(12.0833, 13.5, 53.0, "UMA"), new ConstellationBounds(15.25, 15.75, 53.0, "DRA"),
            new ConstellationBounds(21.9667, 22.1333, 52.75, "CEP"), new ConstellationBounds(3.3333, 5.0, 52.5, "CAM"),
            new ConstellationBounds(22.8667, 23.3333, 52.5, "CAS"), new ConstellationBounds(15.75, 17.0, 51.5, "DRA"),
            new ConstellationBounds(2.0417, 2.5167, 50.5, "PER"), new ConstellationBounds(17.0, 18.2333, 50.5, "DRA"),
            new ConstellationBounds(0.0, 1.3667, 50.0, "CAS"), new ConstellationBounds(1.3667, 1.6667, 50.0, "PER"),
            new ConstellationBounds(6.5, 6.8, 50.0, "LYN"), new ConstellationBounds(23.3333, 24.0, 50.0, "CAS"),
            new ConstellationBounds(13.5, 14.0333, 48.5, "UMA"), new ConstellationBounds(0.0, 1.1167, 48.0, "CAS"),
            new ConstellationBounds(23.5833, 24.0, 48.0, "CAS"), new ConstellationBounds(18.175, 18.2333, 47.5, "HER"),
            new ConstellationBounds(18.2333, 19.0833, 47.5, "DRA"), new ConstellationBounds(19.0833, 19.1667, 47.5, "CYG"),
            new ConstellationBounds(1.6667, 2.0417, 47.0, "PER"), new ConstellationBounds(8.4167, 9.1667, 47.0, "UMA"),
            new ConstellationBounds(0.1667, 0.8667, 46.0, "CAS"), new ConstellationBounds(12.0, 12.0833, 45.0, "UMA"),
            new ConstellationBounds(6.8, 7.3667, 44.5, "LYN"), new ConstellationBounds(21.9083, 21.9667, 44.0, "CYG"),
            new ConstellationBounds(21.875, 21.9083, 43.75, "CYG"), new ConstellationBounds(19.1667, 19.4, 43.5, "CYG"),
            new ConstellationBounds(9.1667, 10.1667, 42.0, "UMA"), new ConstellationBounds(10.1667, 10.7833, 40.0, "UMA"),
            new ConstellationBounds(15.4333, 15.75, 40.0, "BOO"), new ConstellationBounds(15.75, 16.3333, 40.0, "HER"),
            new ConstellationBounds(9.25, 9.5833, 39.75, "LYN"), new ConstellationBounds(0.0, 2.5167, 36.75, "AND"),
            new ConstellationBounds(2.5167, 2.5667, 36.75, "PER"), new ConstellationBounds(19.3583, 19.4, 36.5, "LYR"),
            new ConstellationBounds(4.5, 4.6917, 36.0, "PER"), new ConstellationBounds(21.7333, 21.875, 36.0, "CYG"),
            new ConstellationBounds(21.875, 22.0, 36.0, "LAC"), new ConstellationBounds(6.5333, 7.3667, 35.5, "AUR"),
            new ConstellationBounds(7.3667, 7.75, 35.5, "LYN"), new ConstellationBounds(0.0, 2.0, 35.0, "AND"),
            new ConstellationBounds(22.0, 22.8167, 35.0, "LAC"), new ConstellationBounds(22.8167, 22.8667, 34.5, "LAC"),
            new ConstellationBounds(22.8667, 23.5, 34.5, "AND"), new ConstellationBounds(2.5667, 2.7167, 34.0, "PER"),
            new ConstellationBounds(10.7833, 11.0, 34.0, "UMA"), new ConstellationBounds(12.0, 12.3333, 34.0, "CVN"),
            new ConstellationBounds(7.75, 9.25, 33.5, "LYN"), new ConstellationBounds(9.25, 9.8833, 33.5, "LMI"),
            new ConstellationBounds(0.7167, 1.4083, 33.0, "AND"), new ConstellationBounds(15.1833, 15.4333, 33.0, "BOO"),
            new ConstellationBounds(23.5, 23.75, 32.0833, "AND"), new ConstellationBounds(12.3333, 13.25, 32.0, "CVN"),
            new ConstellationBounds(23.75, 24.0, 31.3333, "AND"), new ConstellationBounds(13.9583, 14.0333, 30.75, "CVN"),
            new ConstellationBounds(2.4167, 2.7167, 30.6667, "TRI"), new ConstellationBounds(2.7167, 4.5, 30.6667, "PER"),
            new ConstellationBounds(4.5, 4.75, 30.0, "AUR"), new ConstellationBounds(18.175, 19.3583, 30.0, "LYR"),
            new ConstellationBounds(11.0, 12.0, 29.0, "UMA"), new ConstellationBounds(19.6667, 20.9167, 29.0, "CYG"),
            new ConstellationBounds(4.75, 5.8833, 28.5, "AUR"), new ConstellationBounds(9.8833, 10.5, 28.5, "LMI"),
            new ConstellationBounds(13.25, 13.9583, 28.5, "CVN"), new ConstellationBounds(0.0, 0.0667, 28.0, "AND"),
            new ConstellationBounds(1.4083, 1.6667, 28.0, "TRI"), new ConstellationBounds(5.8833, 6.5333, 28.0, "AUR"),
            new ConstellationBounds(7.8833, 8.0, 28.0, "GEM"), new ConstellationBounds(20.9167, 21.7333, 28.0, "CYG"),
            new ConstellationBounds(19.2583, 19.6667, 27.5, "CYG"), new ConstellationBounds(1.9167, 2.4167, 27.25, "TRI"),
            new ConstellationBounds(16.1667, 16.3333, 27.0, "CRB"), new ConstellationBounds(15.0833, 15.1833, 26.0, "BOO"),
            new ConstellationBounds(15.1833, 16.1667, 26.0, "CRB"), new ConstellationBounds(18.3667, 18.8667, 26.0, "LYR"),
            new ConstellationBounds(10.75, 11.0, 25.5, "LMI"), new ConstellationBounds(18.8667, 19.2583, 25.5, "LYR"),
            new ConstellationBounds(1.6667, 1.9167, 25.0, "TRI"), new ConstellationBounds(0.7167, 0.85, 23.75, "PSC"),
            new ConstellationBounds(10.5, 10.75, 23.5, "LMI"), new ConstellationBounds(21.25, 21.4167, 23.5, "VUL"),
            new ConstellationBounds(5.7, 5.8833, 22.8333, "TAU"), new ConstellationBounds(0.0667, 0.1417, 22.0, "AND"),
            new ConstellationBounds(15.9167, 16.0333, 22.0, "SER"), new ConstellationBounds(5.8833, 6.2167, 21.5, "GEM"),
            new ConstellationBounds(19.8333, 20.25, 21.25, "VUL"), new ConstellationBounds(18.8667, 19.25, 21.0833, "VUL"),
            new ConstellationBounds(0.1417, 0.85, 21.0, "AND"), new ConstellationBounds(20.25, 20.5667, 20.5, "VUL"),
            new ConstellationBounds(7.8083, 7.8833, 20.0, "GEM"), new ConstellationBounds(20.5667, 21.25, 19.5, "VUL"),
            new ConstellationBounds(19.25, 19.8333, 19.1667, "VUL"), new ConstellationBounds(3.2833, 3.3667, 19.0, "ARI"),
            new ConstellationBounds(18.8667, 19.0, 18.5, "SGE"), new ConstellationBounds(5.7, 5.7667, 18.0, "ORI"),
            new ConstellationBounds(6.2167, 6.3083, 17.5, "GEM"), new ConstellationBounds(19.0, 19.8333, 16.1667, "SGE"),
            new ConstellationBounds(4.9667, 5.3333, 16.0, "TAU"), new ConstellationBounds(15.9167, 16.0833, 16.0, "HER"),
            new ConstellationBounds(19.8333, 20.25, 15.75, "SGE"), new ConstellationBounds(4.6167, 4.9667, 15.5, "TAU"),
            new ConstellationBounds(5.3333, 5.6, 15.5, "TAU"), new ConstellationBounds(12.8333, 13.5, 15.0, "COM"),
            new ConstellationBounds(17.25, 18.25, 14.3333, "HER"), new ConstellationBounds(11.8667, 12.8333, 14.0, "COM"),
            new ConstellationBounds(7.5, 7.8083, 13.5, "GEM"), new ConstellationBounds(16.75, 17.25, 12.8333, "HER"),
            new ConstellationBounds(0.0, 0.1417, 12.5, "PEG"), new ConstellationBounds(5.6, 5.7667, 12.5, "TAU"),
            new ConstellationBounds(7.0, 7.5, 12.5, "GEM"), new ConstellationBounds(21.1167, 21.3333, 12.5, "PEG"),
            new ConstellationBounds(6.3083, 6.9333, 12.0, "GEM"), new ConstellationBounds(18.25, 18.8667, 12.0, "HER"),
            new ConstellationBounds(20.875, 21.05, 11.8333, "DEL"), new ConstellationBounds(21.05, 21.1167, 11.8333, "PEG"),
            new ConstellationBounds(11.5167, 11.8667, 11.0, "LEO"), new ConstellationBounds(6.2417, 6.3083, 10.0, "ORI"),
            new ConstellationBounds(6.9333, 7.0, 10.0, "GEM"), new ConstellationBounds(7.8083, 7.925, 10.0, "CNC"),
            new ConstellationBounds(23.8333, 24.0, 10.0, "PEG"), new ConstellationBounds(1.6667, 3.2833, 9.9167, "ARI"),
            new ConstellationBounds(20.1417, 20.3, 8.5, "DEL"), new ConstellationBounds(13.5, 15.0833, 8.0, "BOO"),
            new ConstellationBounds(22.75, 23.8333, 7.5, "PEG"), new ConstellationBounds(7.925, 9.25, 7.0, "CNC"),
            new ConstellationBounds(9.25, 10.75, 7.0, "LEO"), new ConstellationBounds(18.25, 18.6622, 6.25, "OPH"),
            new ConstellationBounds(18.6622, 18.8667, 6.25, "AQL"), new ConstellationBounds(20.8333, 20.875, 6.0, "DEL"),
            new ConstellationBounds(7.0, 7.0167, 5.5, "CMI"), new ConstellationBounds(18.25, 18.425, 4.5, "SER"),
            new ConstellationBounds(16.0833, 16.75, 4.0, "HER"), new ConstellationBounds(18.25, 18.425, 3.0, "OPH"),
            new ConstellationBounds(21.4667, 21.6667, 2.75, "PEG"), new ConstellationBounds(0.0, 2.0, 2.0, "PSC"),
            new ConstellationBounds(18.5833, 18.8667, 2.0, "SER"), new ConstellationBounds(20.3, 20.8333, 2.0, "DEL"),
            new ConstellationBounds(20.8333, 21.3333, 2.0, "EQU"), new ConstellationBounds(21.3333, 21.4667, 2.0, "PEG"),
            new ConstellationBounds(22.0, 22.75, 2.0, "PEG"), new ConstellationBounds(21.6667, 22.0, 1.75, "PEG"),
            new ConstellationBounds(7.0167, 7.2, 1.5, "CMI"), new ConstellationBounds(3.5833, 4.6167, 0.0, "TAU"),
            new ConstellationBounds(4.6167, 4.6667, 0.0, "ORI"), new ConstellationBounds(7.2, 8.0833, 0.0, "CMI"),
            new ConstellationBounds(14.6667, 15.0833, 0.0, "VIR"), new ConstellationBounds(17.8333, 18.25, 0.0, "OPH"),
            new ConstellationBounds(2.65, 3.2833, -1.75, "CET"), new ConstellationBounds(3.2833, 3.5833, -1.75, "TAU"),
            new ConstellationBounds(15.0833, 16.2667, -3.25, "SER"), new ConstellationBounds(4.6667, 5.0833, -4.0, "ORI"),
            new ConstellationBounds(5.8333, 6.2417, -4.0, "ORI"), new ConstellationBounds(17.8333, 17.9667, -4.0, "SER"),
            new ConstellationBounds(18.25, 18.5833, -4.0, "SER"), new ConstellationBounds(18.5833, 18.8667, -4.0, "AQL"),
            new ConstellationBounds(22.75, 23.8333, -4.0, "PSC"), new ConstellationBounds(10.75, 11.5167, -6.0, "LEO"),
            new ConstellationBounds(11.5167, 11.8333, -6.0, "VIR"), new ConstellationBounds(0.0, 0.3333, -7.0, "PSC"),
            new ConstellationBounds(23.8333, 24.0, -7.0, "PSC"), new ConstellationBounds(14.25, 14.6667, -8.0, "VIR"),
            new ConstellationBounds(15.9167, 16.2667, -8.0, "OPH"), new ConstellationBounds(20.0, 20.5333, -9.0, "AQL"),
            new ConstellationBounds(21.3333, 21.8667, -9.0, "AQR"), new ConstellationBounds(17.1667, 17.9667, -10.0, "OPH"),
            new ConstellationBounds(5.8333, 8.0833, -11.0, "MON"), new ConstellationBounds(4.9167, 5.0833, -11.0, "ERI"),
            new ConstellationBounds(5.0833, 5.8333, -11.0, "ORI"), new ConstellationBounds(8.0833, 8.3667, -11.0, "HYA"),
            new ConstellationBounds(9.5833, 10.75, -11.0, "SEX"), new ConstellationBounds(11.8333, 12.8333, -11.0, "VIR"),
            new ConstellationBounds(17.5833, 17.6667, -11.6667, "OPH"), new ConstellationBounds(18.8667, 20.0, -12.0333, "AQL"),
            new ConstellationBounds(4.8333, 4.9167, -14.5, "ERI"), new ConstellationBounds(20.5333, 21.3333, -15.0, "AQR"),
            new ConstellationBounds(17.1667, 18.25, -16.0, "SER"), new ConstellationBounds(18.25, 18.8667, -16.0, "SCT"),
            new ConstellationBounds(8.3667, 8.5833, -17.0, "HYA"), new ConstellationBounds(16.2667, 16.375, -18.25, "OPH"),
            new ConstellationBounds(8.5833, 9.0833, -19.0, "HYA"), new ConstellationBounds(10.75, 10.8333, -19.0, "CRT"),
            new ConstellationBounds(16.2667, 16.375, -19.25, "SCO"), new ConstellationBounds(15.6667, 15.9167, -20.0, "LIB"),
            new ConstellationBounds(12.5833, 12.8333, -22.0, "CRV"), new ConstellationBounds(12.8333, 14.25, -22.0, "VIR"),
            new ConstellationBounds(9.0833, 9.75, -24.0, "HYA"), new ConstellationBounds(1.6667, 2.65, -24.3833, "CET"),
            new ConstellationBounds(2.65, 3.75, -24.3833, "ERI"), new ConstellationBounds(10.8333, 11.8333, -24.5, "CRT"),
            new ConstellationBounds(11.8333, 12.5833, -24.5, "CRV"), new ConstellationBounds(14.25, 14.9167, -24.5, "LIB"),
            new ConstellationBounds(16.2667, 16.75, -24.5833, "OPH"), new ConstellationBounds(0.0, 1.6667, -25.5, "CET"),
            new ConstellationBounds(21.3333, 21.8667, -25.5, "CAP"), new ConstellationBounds(21.8667, 23.8333, -25.5, "AQR"),
            new ConstellationBounds(23.8333, 24.0, -25.5, "CET"), new ConstellationBounds(9.75, 10.25, -26.5, "HYA"),
            new ConstellationBounds(4.7, 4.8333, -27.25, "ERI"), new ConstellationBounds(4.8333, 6.1167, -27.25, "LEP"),
            new ConstellationBounds(20.0, 21.3333, -28.0, "CAP"), new ConstellationBounds(10.25, 10.5833, -29.1667, "HYA"),
            new ConstellationBounds(12.5833, 14.9167, -29.5, "HYA"), new ConstellationBounds(14.9167, 15.6667, -29.5, "LIB"),
            new ConstellationBounds(15.6667, 16.0, -29.5, "SCO"), new ConstellationBounds(4.5833, 4.7, -30.0, "ERI"),
            new ConstellationBounds(16.75, 17.6, -30.0, "OPH"), new ConstellationBounds(17.6, 17.8333, -30.0, "SGR"),
            new ConstellationBounds(10.5833, 10.8333, -31.1667, "HYA"), new ConstellationBounds(6.1167, 7.3667, -33.0, "CMA"),
            new ConstellationBounds(12.25, 12.5833, -33.0, "HYA"), new ConstellationBounds(10.8333, 12.25, -35.0, "HYA"),
            new ConstellationBounds(3.5, 3.75, -36.0, "FOR"), new ConstellationBounds(8.3667, 9.3667, -36.75, "PYX"),
            new ConstellationBounds(4.2667, 4.5833, -37.0, "ERI"), new ConstellationBounds(17.8333, 19.1667, -37.0, "SGR"),
            new ConstellationBounds(21.3333, 23.0, -37.0, "PSA"), new ConstellationBounds(23.0, 23.3333, -37.0, "SCL"),
            new ConstellationBounds(3.0, 3.5, -39.5833, "FOR"), new ConstellationBounds(9.3667, 11.0, -39.75, "ANT"),
            new ConstellationBounds(0.0, 1.6667, -40.0, "SCL"), new ConstellationBounds(1.6667, 3.0, -40.0, "FOR"),
            new ConstellationBounds(3.8667, 4.2667, -40.0, "ERI"), new ConstellationBounds(23.3333, 24.0, -40.0, "SCL"),
            new ConstellationBounds(14.1667, 14.9167, -42.0, "CEN"), new ConstellationBounds(15.6667, 16.0, -42.0, "LUP"),
            new ConstellationBounds(16.0, 16.4208, -42.0, "SCO"), new ConstellationBounds(4.8333, 5.0, -43.0, "CAE"),
            new ConstellationBounds(5.0, 6.5833, -43.0, "COL"), new ConstellationBounds(8.0, 8.3667, -43.0, "PUP"),
            new ConstellationBounds(3.4167, 3.8667, -44.0, "ERI"), new ConstellationBounds(16.4208, 17.8333, -45.5, "SCO"),
            new ConstellationBounds(17.8333, 19.1667, -45.5, "CRA"), new ConstellationBounds(19.1667, 20.3333, -45.5, "SGR"),
            new ConstellationBounds(20.3333, 21.3333, -45.5, "MIC"), new ConstellationBounds(3.0, 3.4167, -46.0, "ERI"),
            new ConstellationBounds(4.5, 4.8333, -46.5, "CAE"), new ConstellationBounds(15.3333, 15.6667, -48.0, "LUP"),
            new ConstellationBounds(0.0, 2.3333, -48.1667, "PHE"), new ConstellationBounds(2.6667, 3.0, -49.0, "ERI"),
            new ConstellationBounds(4.0833, 4.2667, -49.0, "HOR"), new ConstellationBounds(4.2667, 4.5, -49.0, "CAE"),
            new ConstellationBounds(21.3333, 22.0, -50.0, "GRU"), new ConstellationBounds(6.0, 8.0, -50.75, "PUP"),
            new ConstellationBounds(8.0, 8.1667, -50.75, "VEL"), new ConstellationBounds(2.4167, 2.6667, -51.0, "ERI"),
            new ConstellationBounds(3.8333, 4.0833, -51.0, "HOR"), new ConstellationBounds(0.0, 1.8333, -51.5, "PHE"),
            new ConstellationBounds(6.0, 6.1667, -52.5, "CAR"), new ConstellationBounds(8.1667, 8.45, -53.0, "VEL"),
            new ConstellationBounds(3.5, 3.8333, -53.1667, "HOR"), new ConstellationBounds(3.8333, 4.0, -53.1667, "DOR"),
            new ConstellationBounds(0.0, 1.5833, -53.5, "PHE"), new ConstellationBounds(2.1667, 2.4167, -54.0, "ERI"),
            new ConstellationBounds(4.5, 5.0, -54.0, "PIC"), new ConstellationBounds(15.05, 15.3333, -54.0, "LUP"),
            new ConstellationBounds(8.45, 8.8333, -54.5, "VEL"), new ConstellationBounds(6.1667, 6.5, -55.0, "CAR"),
            new ConstellationBounds(11.8333, 12.8333, -55.0, "CEN"), new ConstellationBounds(14.1667, 15.05, -55.0, "LUP"),
            new ConstellationBounds(15.05, 15.3333, -55.0, "NOR"), new ConstellationBounds(4.0, 4.3333, -56.5, "DOR"),
            new ConstellationBounds(8.8333, 11.0, -56.5, "VEL"), new ConstellationBounds(11.0, 11.25, -56.5, "CEN"),
            new ConstellationBounds(17.5, 18.0, -57.0, "ARA"), new ConstellationBounds(18.0, 20.3333, -57.0, "TEL"),
            new ConstellationBounds(22.0, 23.3333, -57.0, "GRU"), new ConstellationBounds(3.2, 3.5, -57.5, "HOR"),
            new ConstellationBounds(5.0, 5.5, -57.5, "PIC"), new ConstellationBounds(6.5, 6.8333, -58.0, "CAR"),
            new ConstellationBounds(0.0, 1.3333, -58.5, "PHE"), new ConstellationBounds(1.3333, 2.1667, -58.5, "ERI"),
            new ConstellationBounds(23.3333, 24.0, -58.5, "PHE"), new ConstellationBounds(4.3333, 4.5833, -59.0, "DOR"),
            new ConstellationBounds(15.3333, 16.4208, -60.0, "NOR"), new ConstellationBounds(20.3333, 21.3333, -60.0, "IND"),
            new ConstellationBounds(5.5, 6.0, -61.0, "PIC"), new ConstellationBounds(15.1667, 15.3333, -61.0, "CIR"),
            new ConstellationBounds(16.4208, 16.5833, -61.0, "ARA"), new ConstellationBounds(14.9167, 15.1667, -63.5833, "CIR"),
            new ConstellationBounds(16.5833, 16.75, -63.5833, "ARA"), new ConstellationBounds(6.0, 6.8333, -64.0, "PIC"),
            new ConstellationBounds(6.8333, 9.0333, -64.0, "CAR"), new ConstellationBounds(11.25, 11.8333, -64.0, "CEN"),
            new ConstellationBounds(11.8333, 12.8333, -64.0, "CRU"), new ConstellationBounds(12.8333, 14.5333, -64.0, "CEN"),
            new ConstellationBounds(13.5, 13.6667, -65.0, "CIR"), new ConstellationBounds(16.75, 16.8333, -65.0, "ARA"),
            new ConstellationBounds(2.1667, 3.2, -67.5, "HOR"), new ConstellationBounds(3.2, 4.5833, -67.5, "RET"),
            new ConstellationBounds(14.75, 14.9167, -67.5, "CIR"), new ConstellationBounds(16.8333, 17.5, -67.5, "ARA"),
            new ConstellationBounds(17.5, 18.0, -67.5, "PAV"), new ConstellationBounds(22.0, 23.3333, -67.5, "TUC"),
            new ConstellationBounds(4.5833, 6.5833, -70.0, "DOR"), new ConstellationBounds(13.6667, 14.75, -70.0, "CIR"),
            new ConstellationBounds(14.75, 17.0, -70.0, "TRA"), new ConstellationBounds(0.0, 1.3333, -75.0, "TUC"),
            new ConstellationBounds(3.5, 4.5833, -75.0, "HYI"), new ConstellationBounds(6.5833, 9.0333, -75.0, "VOL"),
            new ConstellationBounds(9.0333, 11.25, -75.0, "CAR"), new ConstellationBounds(11.25, 13.6667, -75.0, "MUS"),
            new ConstellationBounds(18.0, 21.3333, -75.0, "PAV"), new ConstellationBounds(21.3333, 23.3333, -75.0, "IND"),
            new ConstellationBounds(23.3333, 24.0, -75.0, "TUC"), new ConstellationBounds(0.75, 1.3333, -76.0, "TUC"),
            new ConstellationBounds(0.0, 3.5, -82.5, "HYI"), new ConstellationBounds(7.6667, 13.6667, -82.5, "CHA"),
            new ConstellationBounds(13.6667, 18.0, -82.5, "APS"), new ConstellationBounds(3.5, 7.6667, -85.0, "MEN"),
            new ConstellationBounds(0.0, 24.0, -90.0, "OCT")};

    ////////////////////////////////////
    // Trigonometric Utilities
    ////////////////////////////////////

    private static double bearing(double ra1deg, double dec1deg, double ra2deg, double dec2deg) {
        // Returns the bearing of the second point as seen from the first, normalized to [0, 360).
        // moonPosition and planetPosition both pass the Sun's position first and the body second,
        // and store the result as brightLimb. Example: the Sun at the same right ascension and 10°
        // lower declination gives y = 0 and x = -sin 10° < 0, so atan2Deg yields 180, the
        // southward direction.
        return normalizeDegrees(atan2Deg(cosDeg(dec1deg) * sinDeg(ra1deg - ra2deg),
                sinDeg(dec1deg) * cosDeg(dec2deg) -
                cosDeg(dec1deg) * sinDeg(dec2deg) * cosDeg(ra1deg - ra2deg)));
    }

    /**
     * The degree helpers convert at every call with PI/180 or 180/PI, so angles passed between the
     * methods of this class are in degrees; precess and distanceKm switch to radians only inside
     * their own bodies.
     */
    static double cosDeg(double degrees) {
        return Math.cos(degrees * (Math.PI / 180));
    }

    static double sinDeg(double degrees) {
        return Math.sin(degrees * (Math.PI / 180));
    }

    static double tanDeg(double degrees) {
        return Math.tan(degrees * (Math.PI / 180));
    }

    /**
     * Math.acos returns NaN outside [-1, 1], which is why riseSet tests cosH against -1 and 1
     * before calling this.
     */
    static double acosDeg(double value) {
        return Math.acos(value) * (180 / Math.PI);
    }

    static double asinDeg(double value) {
        return Math.asin(value) * (180 / Math.PI);
    }

    static double atan2Deg(double y, double x) {
        // Math.atan of the ratio lies in (-90, 90); adding 180 when x is negative moves the result
        // into the left half-plane, so results span (-90, 270), and callers that need [0, 360)
        // pass them through normalizeDegrees. Example: y = 1, x = -1 gives atan(-1) = -45, then
        // 135; y = -1, x = 1 gives -45 unchanged.
        double result = Math.atan(y / x) * (180 / Math.PI);
        if (x < 0) result += 180;
        return result;
    }

    ////////////////////////////////////
    // Coordinate System Conversions
    ////////////////////////////////////

    public static Dimensions equatorialToHorizon(double latitudeDeg, double declDeg, double hourAngleDeg) {
        // Converts a declination and local hour angle for an observer at latitudeDeg into a
        // Dimensions holding azimuth first and altitude second, both in degrees: azimuth() returns
        // [0, 360) and altitude() comes from asin, so it lies in [-90, 90].
        double azimuth = azimuth(latitudeDeg, declDeg, hourAngleDeg);
        double altitude = altitude(latitudeDeg, declDeg, hourAngleDeg);
        return new Dimensions(azimuth, altitude);
    }

    static Ephemeris toBodyState(Extent coordinates, DateTime time) {
        // Wraps only the time, right ascension and declination of an Extent in an Ephemeris; the
        // nine remaining numeric slots, in the order moonPosition fills them (distance, magnitude,
        // phase and the rest), are all zero.
        return new Ephemeris(time, coordinates.getRightAscension(), coordinates.getDeclination(), 0, 0,
                0, 0, 0, 0, 0, 0, 0);
    }

    static Extent precess(Extent position, double fromEpoch, double toEpoch) {
        // Right ascension and declination arrive in degrees and become a unit vector with x toward
        // RA 0 and z toward the pole; the rotation below moves this vector from one equinox to the
        // other.
        double ra = position.getRightAscension() * (Math.PI / 180);
        double dec = position.getDeclination() * (Math.PI / 180);
        double cosDec = Math.cos(dec);
        double[] vector = {Math.cos(ra) * cosDec, cosDec * Math.sin(ra), Math.sin(dec)};
        // t is the span to precess over and t0 the start epoch's offset from 1900, both in
        // thousands of years, so going from 2000 to 1875 gives t = -0.125 and t0 = 0.1. scale
        // turns the polynomial's arc-second values into radians and already carries one factor of
        // t.
        double t = (toEpoch - fromEpoch) * 0.001;
        double t0 = (fromEpoch - 1900.0) * 0.001;
        double scale = 4.84813681109536e-06 * t; // arc-second to radian, times t
        // zeta, z and theta are the three rotation angles in radians. For 2000 to 1875 the bracket
        // for zeta is 23042.53 + 13.98 - 3.49 ≈ 23053.02 arc-seconds per thousand years;
        // multiplied by scale = -6.06e-7 this gives about -0.01397 rad, roughly -0.80°.
        double zeta = ((0.06 * t0 + 139.75) * t0 + 23042.53 + (30.23 - 0.27 * t0 + 18.0 * t) * t) * scale;
        double z = scale * t * (0.66 * t0 + 79.27 + 0.32 * t) + zeta;
        double t0Term = 0.37 * t0;
        double theta = scale * (20046.85 - t0 * (t0Term + 85.33) + t * (-42.67 - t0Term - 41.8 * t));
        double sinZeta = Math.sin(zeta);
        double sinZ = Math.sin(z);
        double sinTheta = Math.sin(theta);
        double cosZeta = Math.cos(zeta);
        double cosZ = Math.cos(z);
        double cosTheta = Math.cos(theta);
        double[][] matrix = new double[3][];
        double[] row0 = {0.0, 0.0, 0.0};
        matrix[0] = row0;
        double[] row1 = {0.0, 0.0, 0.0};
        matrix[1] = row1;
        double[] row2 = matrix[2] = new double[]{0.0, 0.0, 0.0};
        double cosZetaCosZ = cosZeta * cosZ;
        double sinZetaSinZ = sinZeta * sinZ;
        // The matrix is filled element by element from products of the three angles' sines and
        // cosines; row2 was bound to matrix[2] in the statement that created it, so writes through
        // row0, row1 and row2 all land in matrix.
        row0[0] = cosZetaCosZ * cosTheta - sinZetaSinZ;
        double sinZetaCosZ = sinZeta * cosZ;
        row0[1] = -cosZeta * sinZ - sinZetaCosZ * cosTheta;
        row0[2] = -cosZ * sinTheta;
        row1[0] = sinZetaCosZ + cosZeta * sinZ * cosTheta;
        row1[1] = cosZetaCosZ - sinZetaSinZ * cosTheta;
        row1[2] = -sinZ * sinTheta;
        row2[0] = cosZeta * sinTheta;
        row2[1] = -sinZeta * sinTheta;
        row2[2] = cosTheta;
        double[] rotated = {0.0, 0.0, 0.0};
        // Multiplies the matrix by the column vector: each rotated component is the dot product of
        // one matrix row with the original unit vector.
        for (int i = 0; i < 3; i++) {
            double[] row = matrix[i];
            rotated[i] = row[0] * vector[0] + row[1] * vector[1] + row[2] * vector[2];
        }
        double raRad = Math.atan2(rotated[1], rotated[0]);
        // Math.atan2 returns (-π, π]; negative values are moved up by 2π so the right ascension is
        // non-negative before conversion back to degrees, which keeps RA / 15 in constellationOf
        // within the table's 0 to 24 hour range.
        double ra2 = raRad < 0.0 ? raRad + 2 * Math.PI : raRad;
        double dec2 = Math.asin(rotated[2]);
        return new Extent(ra2 * (180 / Math.PI), dec2 * (180 / Math.PI));
    }

    ////////////////////////////////////
    // Observation Conditions
    ////////////////////////////////////

    public static Double airmass(Double altitude) {
        // Returns null for a null altitude. Otherwise the zenith angle is 90 minus the altitude,
        // and any altitude below 0 (zenith angle over 90) returns the fixed value 40.
        if (altitude != null) {
            double zenithAngle = 90 - altitude;
            // The formula gives about 1.0 at the zenith (1 / (1 + 0.025e^-11)), about 2.0 at
            // altitude 30 (1 / (0.5 + 0.0001)) and 1 / 0.025 = 40 at the horizon, so it meets the
            // below-horizon constant at altitude 0.
            return zenithAngle > 90 ? 40 : 1
                    / (cosDeg(zenithAngle) + 0.025 * Math.exp(-11 * cosDeg(zenithAngle)));
        }
        return null;
    }

    public static Double atmosphericExtinction(Observatory observatory, SkyEventParcel weather,
            Ephemeris bodyInfo, boolean useWeather, Integer altitude) {
        double temperature = 10.0;
        double elevation;
        // Elevation comes from the observatory when it has one, otherwise from the altitude
        // argument, otherwise 10; it enters only through the exponential height factors below.
        if (observatory != null && observatory.getElevation() != null)
            elevation = observatory.getElevation();
        else if (altitude == null)
            elevation = 10;
        else
            elevation = altitude;

        double humidity;
        // Temperature and humidity keep their fixed fallbacks of 10 and 50 unless useWeather is
        // set and weather is non-null, in which case both are read from weather.
        if (useWeather && weather != null) {
            temperature = weather.altitude;
            humidity = weather.azimuth;
        } else {
            humidity = 50;
        }

        // Only index 2 of these per-band arrays is read; its wavelength is 0.55, so both
        // wavelength ratios below equal 1 and their powers reduce to 1.
        double[] wavelength = {0.365, 0.44, 0.55, 0.7, 0.9};
        double[] absorption = {0.0, 0.0, 0.031, 0.008, 0.0};
        double[] haze = {0.074, 0.045, 0.031, 0.02, 0.015};
        double negativeElevation = elevation * -1.0;
        double heightRatio = negativeElevation / 8200.0;
        // rayleigh and aerosol decay exponentially with elevation over scale heights of 8200 and
        // 1500: at elevation 0 they are 0.1066 and 0.12, while at 1500 rayleigh only falls to
        // about 0.0888 and the aerosol base falls to 0.12 / e ≈ 0.044.
        double rayleigh = Math.exp(heightRatio) * 0.1066 * Math.pow(wavelength[2] / 0.55, -4.0);
        double aerosol = Math.pow(wavelength[2] / 0.55, -1.3) * 0.12 * Math.exp(negativeElevation / 1500.0);
        double relativeHumidity = humidity / 100.0;
        // Sums four terms: rayleigh; aerosol times a humidity factor (1 - 0.32 / ln RH)^(4/3) and
        // times 1 + 0.33 sin of the body's right ascension; the absorption entry weighted by a
        // latitude expression; and haze growing with humidity and exp(temperature / 15). With RH
        // 0.5 the humidity factor is (1 + 0.32 / 0.693)^(4/3) ≈ 1.66. Both observatory and
        // bodyInfo are dereferenced here, so neither may be null when this line runs.
        double extinction = rayleigh
                + aerosol * Math.pow(1.0 - 0.32 / Math.log(relativeHumidity), 1.3333333333333333)
                * (sinDeg(bodyInfo.getRightAscension()) * 0.33 + 1.0)
                + absorption[2] * ((observatory.getCoordinates().getLatitude() * (Math.PI / 180)
                * cosDeg(bodyInfo.getRightAscension())
                - Math.cos(observatory.getCoordinates().getLatitude() * 3.0 * (Math.PI / 180))) * 0.4 + 3.0) / 3.0
                + haze[2] * 0.94 * relativeHumidity * Math.exp(temperature / 15.0) * Math.exp(heightRatio);
        double[] extinctionByBand = {0.0, 0.0, 0.0, 0.0, 0.0};
        extinctionByBand[2] = extinction;
        return extinction;
    }

    public static Double effectiveDiameter(Double magnification, Double exitPupil, boolean scope) {
        // Returns null if either input is null. Otherwise returns the product, reduced to three
        // quarters when scope is false: magnification 5 and exitPupil 2 give 10, or 7.5 with scope
        // false. limitingMagnitude uses it to form airmass-times-extinction products.
        if (magnification != null && exitPupil != null) {
            if (scope == false) {
                return 0.75 * exitPupil * magnification;
            } else {
                return exitPupil * magnification;
            }
        }
        return null;
    }

    public static double instrumentThroughput(SkyConstants.InstrumentType type,
            Integer outerRadius, Integer innerRadius) {
        double obstruction = 1.0;
        Double efficiency = 1.00;
        Double reflectance = 0.88;
        Double transmittance = 0.99;
        // With a central obstruction, the usable fraction is 1 minus the squared radius ratio, so
        // inner 2 and outer 4 give 0.75. outerRadius is unboxed here, so it must be non-null
        // whenever innerRadius is; without innerRadius the fraction stays 1.0.
        if (innerRadius != null) {
            double inner = innerRadius.intValue();
            double outer = outerRadius.intValue();
            obstruction = 1.0 - Math.pow(inner / outer, 2.0);
        }
        Double aperture = obstruction;
        Double reflectiveAperture = 0.94;
        Double unobstructedAperture = 0.97;
        // Each type multiplies fixed per-surface factors: BINOCULAR gives 0.99^4 × 0.94 ≈ 0.903,
        // REFRACTOR ≈ 0.876, REFLECTOR 0.88² × 0.94 ≈ 0.728 times the obstruction fraction, and
        // CATADIOPTRIC (0.99 × 0.88)² × 0.97 × 0.94 ≈ 0.692 times the fraction. Any other type
        // keeps the initial 1.0.
        switch (type) {
        case BINOCULAR:
            efficiency = Math.pow(transmittance, 4) * reflectiveAperture;
            break;
        case REFRACTOR:
            efficiency = Math.pow(transmittance, 4) * unobstructedAperture * reflectiveAperture;
            break;
        case REFLECTOR:
            efficiency = Math.pow(reflectance, 2) * aperture * reflectiveAperture;
            break;
        case CATADIOPTRIC:
            efficiency = Math.pow(transmittance * reflectance, 2) * aperture
                    * unobstructedAperture * reflectiveAperture;
            break;
        default:
            break;
        }
        return efficiency;
    }

    public static double distanceKm(double lat1deg, double lon1deg, double lat2deg, double lon2deg) {
        final int EARTH_RADIUS = 6371; // km
        double lat1 = Math.toRadians(lat1deg);
        double lat2 = Math.toRadians(lat2deg);
        double lon1 = Math.toRadians(lon1deg);
        double lon2 = Math.toRadians(lon2deg);

        // Equirectangular approximation: the longitude difference is shrunk by the cosine of the
        // mean latitude, combined with the latitude difference by Pythagoras, and scaled by the
        // 6371 km radius. One degree of latitude gives about 111.2 km, and one degree of longitude
        // at latitude 60 about 55.6 km. Longitudes are subtracted as given, so points on either
        // side of ±180 are not brought together.
        double x = (lon2 - lon1) *
            Math.cos(0.5 * (lat1 + lat2));
        double y = (lat2 - lat1);
        return EARTH_RADIUS * Math.sqrt(x * x + y * y);
    }

    public static double[] foldAngles(double azimuth, double altitude) {
        // first and second are the azimuth shifted by the altitude's distance from 90 in opposite
        // directions, each folded back once it passes ±90. Example: azimuth 30 and altitude 80
        // give [40, 20] unchanged; azimuth 120 and altitude 10 give first = 200, folded to 10 + 90
        // - 120 = -20, and second = 40.
        double first = 90 - altitude + azimuth;
        double second = azimuth + altitude - 90;
        return new double[]{first > 90 ? altitude + 90 - azimuth : first,
                second < -90 ? -altitude - (azimuth + 90) : second};
    }

    public static Double limitingMagnitude(DateTime time,
            double azimuth1, double altitude1,
            double azimuth2, double altitude2,
            double skyAzimuth, double skyAltitude,
            double extinction) {
        double[] zenithTransmission = {0.0, 0.0, 0.0, 0.0, 0.0};
        double[] transmission2 = {0.0, 0.0, 0.0, 0.0, 0.0};
        double[] transmission1 = {0.0, 0.0, 0.0, 0.0, 0.0};
        double[] scattering = {-10.93, -10.45, -11.05, -11.9, -12.7};
        double[] background = {8e-14, 7e-14, 1e-13, 1e-13, 3e-13};
        double[] zodiacal = {-25.96, -26.09, -26.74, -27.26, -27.55};

        // The sky point's altitude is clamped to [0, 90], so a sky direction below the horizon is
        // treated as the horizon itself; zenithDistance then stays in [0, 90] and
        // airmass(skyAltitude) stays finite, reaching 40 at the horizon.
        if (skyAltitude < 0) skyAltitude = 0;
        if (skyAltitude > 90) skyAltitude = 90;
        // angularSeparation receives azimuth and altitude pairs in place of right ascension and
        // declination; its dot-product formula holds for any longitude–latitude pair, so these are
        // the sky angles from the sky point to each of the two directions.
        double separation2 = angularSeparation(skyAzimuth, skyAltitude, azimuth2, altitude2);
        double separation1 = angularSeparation(skyAzimuth, skyAltitude, azimuth1, altitude1);

        double zenithDistance = 90 - skyAltitude;
        // All three altitudes are primitives, so airmass never receives null here and its Double
        // results unbox directly; any altitude below 0 yields the fixed value 40.
        double skyAirmass = airmass(skyAltitude);
        double airmass2 = airmass(altitude2);
        double airmass1 = airmass(altitude1);

        // effectiveDiameter serves only as a multiplier here: with true it returns airmass times
        // extinction, and with false 0.75 of that, so airmass 2 and extinction 0.2 give 0.4 for
        // the sky point but 0.3 for each direction. Each product goes through
        // AstroMath.magnitudeToFlux, and only slot 2 of each array is ever filled.
        zenithTransmission[2] = AstroMath.magnitudeToFlux(effectiveDiameter(skyAirmass, extinction, true));
        transmission2[2] = AstroMath.magnitudeToFlux(effectiveDiameter(airmass2, extinction, false));
        transmission1[2] = AstroMath.magnitudeToFlux(effectiveDiameter(airmass1, extinction, false));
        // The background flux for each direction depends only on its angular distance from the sky
        // point; skyBackgroundFlux shows how its three terms fall off with angle.
        double skyFlux2 = skyBackgroundFlux(separation2);
        double skyFlux1 = skyBackgroundFlux(separation1);
        // cycleYears is zero when time.getYear() returns 1992. The cosine then puts the 11-year
        // factor at its peak of 1.3, and 5.5 units later at its minimum of 0.7.
        double cycleYears = time.getYear() - 1992;
        // solar cycle of 11 years
        double skyGlow = background[2] * (Math.cos(cycleYears * (2 * Math.PI) / 11.0) * 0.3 + 1.0)
                * (0.6 / Math.sqrt(1.0 - Math.pow(sinDeg(zenithDistance), 2.0) * 0.96) + 0.4)
                * zenithTransmission[2];
        // skyGlow above uses 0.6 / sqrt(1 - 0.96 sin² z) + 0.4, which is 1.0 at the zenith and 0.6
        // / 0.2 + 0.4 = 3.4 at z = 90. scatter and zodiacalFlux share the offset 43.27 and the
        // factor (1 - zenithTransmission[2]), so both scale with that zenith term.
        double scatter = AstroMath.magnitudeToFlux(-5.151019851399282 - scattering[2] + 43.27)
                * (1.0 - zenithTransmission[2]);
        double transmissionAt2 = transmission2[2];
        double offset1 = zodiacal[2] - scattering[2] + 32.5 - altitude1;
        // horizonTerm grows with zenith distance and shrinks as extinction rises: a zenith
        // distance of 45 with extinction 0.25 gives 45 / 90 = 0.5, which is subtracted from the
        // magnitude offsets of both flux1 and flux2.
        double horizonTerm = zenithDistance / (360.0 * extinction);
        double flux1 = AstroMath.magnitudeToFlux(offset1 - horizonTerm) * (100.0 / separation1)
                * (1.0 - zenithTransmission[2]);
        double flux2 = AstroMath.magnitudeToFlux(-5.151019851399282 - scattering[2] + 32.5 - altitude2 - horizonTerm)
                * (100.0 / separation2) * (1.0 - zenithTransmission[2]);
        double zodiacalFlux = AstroMath.magnitudeToFlux(zodiacal[2] - scattering[2] + 43.27)
                * (1.0 - zenithTransmission[2]);
        double transmissionAt1 = transmission1[2];

        // Returns 27.78151 minus a natural log divided by 0.921034. Inside the log, each direction
        // contributes the smaller of its direct flux and a scattered estimate that blends the sky
        // background flux with a fixed 440000, weighted by that direction's transmission; skyGlow
        // is always added. A larger total flux therefore gives a smaller returned magnitude.
        return 27.78151 - Math.log((Math.min(flux2, scatter * (skyFlux2 * transmissionAt2
                + (1.0 - transmissionAt2) * 440000.0)) + 0.0 + skyGlow
                + Math.min(flux1, zodiacalFlux * (skyFlux1 * transmissionAt1
                + (1.0 - transmissionAt1) * 440000.0))) / 1.02e-15 / 0.263) / 0.921034;
    }

    ////////////////////////////////////
    // Target Coordinates
    ////////////////////////////////////

    public static String constellationOf(Extent position, double precessFrom) {
        // the boundaries are defined for the 1875.0 equinox
        Extent radec1875 = precess(position, precessFrom, 1875.0);

        // Scans the table in order and returns the first row whose lower declination the point
        // reaches and whose RA span contains it. Rows are listed by falling lower declination, so
        // declination 89 matches the first row (UMI) at any RA, while declination -89 fails every
        // row except the last, which is OCT.
        for (int i = 0; i < constellationBounds.length; i++) {
            if (radec1875.getDeclination() < constellationBounds[i].getDecStart())
                continue;
            // The stored right ascension is in degrees, so dividing by 15 gives hours to compare
            // with the table. Each span is half-open: an hour value equal to a row's end is
            // excluded from that row.
            if (radec1875.getRightAscension() / 15 <
                    constellationBounds[i].getRaStart())
                continue;
            if (radec1875.getRightAscension() / 15 >=
                    constellationBounds[i].getRaEnd())
                continue;
            return constellationBounds[i].getCode();
        }
        // The last table row spans 0 to 24 hours down to -90, so this default is reached only when
        // the hour value falls outside [0, 24) or the declination is below -90.
        return "ORI";
    }

    public static Double angularSeparation(double ra1deg, double dec1deg, double ra2deg, double dec2deg) {
        // Takes the arc cosine of the dot product of the two unit vectors built from the (RA,
        // declination) pairs, giving degrees in [0, 180]; limitingMagnitude also passes it azimuth
        // and altitude pairs.
        double value = acosDeg(
                cosDeg(ra1deg) * cosDeg(dec1deg) * (cosDeg(ra2deg) * cosDeg(dec2deg)) +
                sinDeg(ra1deg) * cosDeg(dec1deg) * (sinDeg(ra2deg) * cosDeg(dec2deg)) +
                sinDeg(dec1deg) * sinDeg(dec2deg)
        );

        // small separations lose precision in acos, use the planar approximation
        if (value < 0.0006 && Math.abs(dec1deg) < 89.94 && Math.abs(dec2deg) < 89.94) {
            // Example: RA 10.0000 and 10.0002 at declination 0 fall under the 0.0006 limit and
            // come out as exactly 0.0002 from the scaled difference. When either declination is
            // 89.94 or more in magnitude, the acos value is kept even for tiny separations.
            double dx = (ra2deg - ra1deg) * cosDeg((dec1deg + dec2deg) / 2.0);
            double dy = dec2deg - dec1deg;
            value = Math.sqrt(dx * dx + dy * dy);
        }
        return value;
    }

    public static double hourAngle(double siderealTime, double longitude, double rightAscension) {
        // Local sidereal time is Greenwich sidereal time plus the longitude as given, and the hour
        // angle is that minus the RA, wrapped to [-180, 180). Example: sidereal time 100,
        // longitude 20 and RA 150 give -30, so the body reaches the meridian 30 / 15 = 2 sidereal
        // hours later.
        return wrapSignedDegrees(siderealTime + longitude - rightAscension);
    }

    static VisibilityEvent riseSet(int bodyType, int bodyIndex,
            Observatory observatory, DateTime time, app.zenrevio.VisibilityEvent criterion,
            String message, AltitudeSample sample) {
        double altitude;
        RiseSetFilter type;
        Ephemeris bodyInfo;
        DateTime timeRise = null;
        DateTime timeSet;
        double cosH;
        double hourAngle;

        // type starts as RS_ALL and changes only when the body never crosses the altitude
        // threshold.
        type = RiseSetFilter.RS_ALL;
        // altitude here holds the threshold h0 for this body type and criterion, not the body's
        // altitude; the ephemeris itself is taken at the start time.
        altitude = horizonAltitude(bodyType, criterion);
        bodyInfo = bodyFor(observatory, time, bodyType, bodyIndex, sample);
        // cosH is the cosine of the hour angle at which the body stands at h0: (sin h0 - sin φ sin
        // δ) / (cos φ cos δ).
        cosH = (sinDeg(altitude) - sinDeg(observatory.getCoordinates().getLatitude()) *
                sinDeg(bodyInfo.getDeclination()))
                / (cosDeg(observatory.getCoordinates().getLatitude()) * cosDeg(bodyInfo.getDeclination()));

        // The transit estimate takes two passes: transitCorrection gives -H / 360 days from the
        // hour angle at the start time, then transitTime re-evaluates the body at that offset and
        // subtracts its new hour angle. Because H lies in [-180, 180), each pass shifts by at most
        // half a day.
        double timeTransit = transitTime(observatory, time, bodyType, bodyIndex,
                transitCorrection(observatory, time, bodyInfo), sample);
        // Day fractions become whole seconds by multiplying by 86400 and truncating toward zero:
        // 0.5 becomes 43200 s and -0.25 becomes -21600 s.
        DateTime transit = time.plusSeconds((int) (timeTransit * 86400));
        double azimuthRise;
        double azimuthSet;

        // A value outside ±1 means the body never reaches h0. Example: latitude 60, declination 40
        // and h0 -0.8333 give (-0.0145 - 0.5567) / 0.383 ≈ -1.49, so the body never sets; the rise
        // and set times stay null and both azimuths are 0.
        if (cosH < -1) {
            type = RiseSetFilter.RS_NEVER_SETS;
            azimuthSet = 0;
            azimuthRise = 0;
            timeSet = null;
        } else if (cosH > 1) {
            type = RiseSetFilter.RS_NEVER_RISES;
            azimuthSet = 0;
            azimuthRise = 0;
            timeSet = null;
        } else {
            // acos gives the half-arc H0 in degrees from transit to the h0 crossing, and the raw
            // rise and set times are transit ∓ H0 / 360 days; H0 = 90 puts them 0.25 day (6 hours)
            // on either side of transit.
            hourAngle = normalizeHalfTurn(acosDeg(cosH));
            double timeRawRise = earlierTime(timeTransit, hourAngle);
            double timeRawSet = laterTime(timeTransit, hourAngle);
            // Each raw time gets one correction step from refineRiseTime or refineSetTime, each
            // returning a pair: element 0 is the refined day fraction and element 1 the azimuth.
            double[] risePair = refineRiseTime(observatory, time,
                    bodyType, bodyIndex, timeRawRise, altitude, sample);
            double[] setPair = refineSetTime(observatory, time,
                    bodyType, bodyIndex, timeRawSet, altitude, sample);
            timeRise = time.plusSeconds((int) (risePair[0] * 86400));
            timeSet = time.plusSeconds((int) (setPair[0] * 86400));
            azimuthRise = risePair[1];
            azimuthSet = setPair[1];
        }
        // The returned event carries the filter type, message, transit, rise and set times, both
        // azimuths and the criterion; rise and set are null when the body never rises or never
        // sets.
        if (criterion == app.zenrevio.VisibilityEvent.DAWNDUSK_TEST) {
            return new VisibilityEvent(type, message,
                    transit, timeRise, timeSet, azimuthRise,
                    azimuthSet, criterion);
        } else {
            return new VisibilityEvent(type, message,
                    transit, timeRise, timeSet, azimuthRise,
                    azimuthSet, criterion);
        }
    }

    private static double transitTime(Observatory observatory,
            DateTime time, int bodyType, int bodyIndex, double transitOffset,
            AltitudeSample sample) {
        Ephemeris bodyInfo;
        double hourAngle;
        double transitDec;

        // Evaluates the body at the start time plus transitOffset days, then subtracts that
        // instant's hour angle over 360 from the offset. Example: an offset of 0.0833 and a new
        // hour angle of -0.5 give 0.0833 + 0.5 / 360 ≈ 0.0847 day.
        DateTime timeOffset =
            time.plusSeconds((int) (86400 * transitOffset));
        bodyInfo = bodyFor(observatory,
                timeOffset, bodyType, bodyIndex, sample);
        hourAngle = hourAngle(
                GeoUtils.greenwichSiderealTime(timeOffset),
                observatory.getCoordinates().getLongitude(),
                bodyInfo.getRightAscension());
        transitDec = transitOffset + (-hourAngle / 360);

        return transitDec;
    }

    private static double transitCorrection(Observatory observatory,
            DateTime time, Ephemeris bodyInfo) {
        // Gives the first-pass transit offset as a day fraction from the ephemeris already fetched
        // at the start time: an hour angle of -30 gives 30 / 360 ≈ 0.0833 day, two hours later.
        // The result lies in (-0.5, 0.5].
        double siderealTime = GeoUtils.greenwichSiderealTime(time);
        double hourAngle = hourAngle(siderealTime,
                observatory.getCoordinates().getLongitude(),
                bodyInfo.getRightAscension());
        return -hourAngle / 360;
    }

    private static double earlierTime(double timeTransit, double hourAngle) {
        // Rise precedes transit by H0 / 360 of a day, and laterTime mirrors this for set: transit
        // 0.4 with H0 = 72 gives rise 0.2 and set 0.6.
        return timeTransit - hourAngle / 360;
    }

    private static double laterTime(double timeTransit, double hourAngle) {
        return timeTransit + hourAngle / 360;
    }

    private static double[] refineSetTime(Observatory observatory,
            DateTime time, int bodyType, int bodyIndex, double timeSet, double altitude,
            AltitudeSample sample) {
        Ephemeris bodyInfo;
        double hourAngle;
        double hourRefinedAngle;
        double timeRefinedSet;
        // Evaluates the body at the raw set time and computes its actual altitude and azimuth
        // there from the local hour angle. The azimuth is taken at this raw time, before the
        // correction below is applied.
        DateTime timeRawSetStd =
            time.plusSeconds((int) (86400 * timeSet));
        bodyInfo = bodyFor(observatory,
                timeRawSetStd, bodyType, bodyIndex, sample);
        hourAngle = hourAngle(
                GeoUtils.greenwichSiderealTime(timeRawSetStd),
                observatory.getCoordinates().getLongitude(),
                bodyInfo.getRightAscension());
        hourRefinedAngle = altitude(
                observatory.getCoordinates().getLatitude(),
                bodyInfo.getDeclination(),
                hourAngle);
        double azimuthSet = azimuth(
                observatory.getCoordinates().getLatitude(),
                bodyInfo.getDeclination(),
                hourAngle);
        // A single Newton-style step: the altitude miss (h - h0) divided by the altitude rate 360
        // cos δ cos φ sin H, in degrees per day. No further iteration follows, and when sin H is
        // near 0 (a crossing close to transit) the step becomes large.
        timeRefinedSet = timeSet +
            (hourRefinedAngle - altitude) / (cosDeg(bodyInfo.getDeclination()) * 360 *
                    cosDeg(observatory.getCoordinates().getLatitude()) *
                    sinDeg(hourAngle));

        return new double[] {timeRefinedSet, azimuthSet};
    }

    private static double[] refineRiseTime(Observatory observatory,
            DateTime time, int bodyType, int bodyIndex, double timeRise,
            double altitude, AltitudeSample sample) {
        Ephemeris bodyInfo;
        double hourAngle;
        double hourRefinedAngle;
        double timeRefinedRise;
        // Follows the same procedure as refineSetTime at the raw rise time; at rise the hour angle
        // is negative, so sin H and the step's denominator change sign with it.
        DateTime timeRawRiseStd =
            time.plusSeconds((int) (86400 * timeRise));
        bodyInfo = bodyFor(observatory,
                timeRawRiseStd, bodyType, bodyIndex, sample);
        hourAngle = hourAngle(
                GeoUtils.greenwichSiderealTime(timeRawRiseStd),
                observatory.getCoordinates().getLongitude(),
                bodyInfo.getRightAscension());
        hourRefinedAngle = altitude(
                observatory.getCoordinates().getLatitude(),
                bodyInfo.getDeclination(),
                hourAngle);
        double azimuthRise = azimuth(
                observatory.getCoordinates().getLatitude(),
                bodyInfo.getDeclination(),
                hourAngle);
        timeRefinedRise = timeRise +
            (hourRefinedAngle - altitude) / (cosDeg(bodyInfo.getDeclination()) * 360 *
                    cosDeg(observatory.getCoordinates().getLatitude()) *
                    sinDeg(hourAngle));

        // Same pair layout as refineSetTime: the refined day fraction first, the azimuth at the
        // raw time second.
        return new double[] {timeRefinedRise, azimuthRise};
    }

    private static Ephemeris bodyFor(Observatory observatory,
            DateTime time, int bodyType, int bodyIndex, AltitudeSample sample) {
        Ephemeris bodyInfo;
        // Selects the ephemeris source by bodyType: 0 SolarDataProvider, 1 MoonBodyInfo, 2
        // PlanetBodyInfo with bodyIndex, 3 and 6 FixedTarget (which also receives bodyType), and
        // every other value DeepSkyTarget. Each call constructs a new provider for the given time.
        switch (bodyType) {
        case 0:
            bodyInfo = new SolarDataProvider(time).getCelestialFrame();
            break;
        case 1:
            bodyInfo = new MoonBodyInfo(time).getCelestialFrame();
            break;
        case 2:
            bodyInfo = new PlanetBodyInfo(bodyIndex, time).getCelestialFrame();
            break;
        case 3:
        case 6:
            bodyInfo = new FixedTarget(bodyType, bodyIndex,
                    time, sample).getCelestialFrame();
            break;
        default:
            bodyInfo = new DeepSkyTarget(bodyIndex, time,
                    sample).getCelestialFrame();
            break;
        }
        return bodyInfo;
    }

    private static double horizonAltitude(int bodyType, app.zenrevio.VisibilityEvent criterion) {
        double altitude;
        // Returns the altitude h0, in degrees, that counts as rising or setting. The first three
        // criteria depend on bodyType, and any type without its own case gets 0. Example:
        // OBSERVABLE_GREEN gives 10 for types 1 to 3 and 20 for type 4, so those events fire only
        // once the body is that high.
        switch (criterion) {
        case RISESET:
            switch (bodyType) {
            case 0: // Sol
                altitude = -0.8333;
                break;
            case 1: // Luna
                altitude = 0.125;
                break;
            case 2:
            case 3:
            case 4:
                altitude = -0.5667;
                break;
            default:
                altitude = 0;
                break;
            }
            break;
        case OBSERVABLE_ORANGE:
            switch (bodyType) {
            case 1: // Luna
            case 2:
            case 3:
                altitude = 5;
                break;
            case 4:
                altitude = 10;
                break;
            default:
                altitude = 0;
                break;
            }
            break;
        case OBSERVABLE_GREEN:
            switch (bodyType) {
            case 1: // Luna
            case 2:
            case 3:
                altitude = 10;
                break;
            case 4:
                altitude = 20;
                break;
            default:
                altitude = 0;
                break;
            }
            break;
        // The twilight criteria ignore bodyType: with type 0 and DAWNDUSK_AST, riseSet finds when
        // the body reaches 18° below the horizon.
        case DAWNDUSK_NAU:
            altitude = -12;
            break;
        case DAWNDUSK_CIV:
        case DAWNDUSK_TEST:
            altitude = -6;
            break;
        case DAWNDUSK_AST:
            altitude = -18;
            break;
        default:
            altitude = 0;
            break;
        }
        return altitude;
    }

    private static double altitude(double latitude, double declination, double hourAngle) {
        // Computes asin(sin φ sin δ + cos φ cos δ cos H). At H = 0 the sum equals cos(φ - δ), so
        // latitude 50 and declination 20 give 60°.
        return asinDeg(sinDeg(latitude) * sinDeg(declination) +
                cosDeg(latitude) * cosDeg(declination) * cosDeg(hourAngle));
    }

    static double normalizeHalfTurn(double angle) {
        // Maps any angle into [0, 180) by removing whole half-turns: 190 gives 10 and -30 gives
        // 150.
        return angle - Math.floor(angle / 180) * 180;
    }

    private static double azimuth(double latitude, double declination, double hourAngle) {
        // The atan2 measures the angle from south toward west; adding 180 makes it count from
        // north, and normalizeDegrees keeps it in [0, 360). Example: latitude 50, declination 20
        // and H = 0 give atan2(0, 0.766 - 0.234) = 0, so the azimuth is 180.
        return normalizeDegrees(180 + atan2Deg(
                sinDeg(hourAngle), cosDeg(hourAngle) *
                sinDeg(latitude) - tanDeg(declination) * cosDeg(latitude)));
    }

    public static double positionAngle(double latitude, double declination, double hourAngle) {
        // Computes atan2Deg(sin H, tan φ cos δ - sin δ cos H), wrapped to [-180, 180). At H = 0
        // with latitude 50 and declination 20 the second argument is 1.120 - 0.342 > 0, giving 0;
        // with declination 60 it is 0.596 - 0.866 < 0, giving 180, which wraps to -180.
        return wrapSignedDegrees(atan2Deg(
                sinDeg(hourAngle), tanDeg(latitude) * cosDeg(declination) -
                sinDeg(declination) * cosDeg(hourAngle)));
    }

    private static Nutation nutation(double julianCenturySince2000) {
        double t = julianCenturySince2000;
        // t is Julian centuries from 2000. The node and twice the mean longitudes named for the
        // Sun and Moon drive four sine terms for deltaPsi and four cosine terms for deltaEpsilon,
        // and dividing by 3600 gives degrees, which moonPosition adds straight to its longitude
        // and obliquity. At t = 0 the node is 125.04452°, so the leading deltaPsi term is -17.2 ×
        // 0.819 ≈ -14.1 before the division.
        double node = 125.04452 - 1934.136261 * t;
        double sunLongitude2 = (36000.7698 * t + 280.4665) * 2.0;
        double moonLongitude2 = (t * 481267.8813 + 218.3165) * 2.0;
        double node2 = 2.0 * node;
        double deltaPsi = (sinDeg(node) * -17.2 - sinDeg(sunLongitude2) * 1.32
                - sinDeg(moonLongitude2) * 0.23 + sinDeg(node2) * 0.21) / 3600.0;
        double deltaEpsilon = (cosDeg(node) * 9.2 + cosDeg(sunLongitude2) * 0.57
                + cosDeg(moonLongitude2) * 0.1 - cosDeg(node2) * 0.09) / 3600.0;
        return new Nutation(deltaPsi, deltaEpsilon);
    }

    private static double obliquity(double julianCenturySince2000) {
        double t = julianCenturySince2000;
        // A cubic in Julian centuries from 2000: 23.4392911 at t = 0, decreasing by about 0.013
        // per century. sunPosition passes its own t, measured in the same centuries.
        return 23.4392911111 - 0.0130041666 * t - 1.63888e-06 * t * t + 5.036111e-07 * t * t * t;
    }

    private static double vectorLength(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    private static double angleFromSides(double sideA, double sideC, double sideB) {
        // Law of cosines: the angle in degrees between sideA and sideB, opposite sideC. Example:
        // sides 3 and 4 with 5 opposite give acos(0) = 90. planetPosition passes the heliocentric
        // radius, the Earth–Sun distance and the geocentric distance, so the angle lies at the
        // planet.
        return acosDeg((sideA * sideA + sideB * sideB - sideC * sideC)
                / (sideA * 2 * sideB));
    }

    private static double illuminatedFraction(double phaseAngle) {
        // The lit fraction for a phase angle: 1 at 0, 0.5 at 90 and 0 at 180.
        return (cosDeg(phaseAngle) + 1.0) / 2.0;
    }

    static double solveRatio(double distanceSun, double distanceEarth,
            double distanceOther, double distanceObject, double julianDay) {
        // Returns -2 × distanceSun divided by distanceEarth + distanceOther + distanceObject ×
        // julianDay; inputs of all ones with julianDay 0 give -2 / 2 = -1, and a zero denominator
        // gives an infinite or NaN result.
        return distanceSun * -2.0 / (distanceEarth + distanceOther
                + distanceObject * julianDay);
    }

    public static double normalizeDegrees(double angle) {
        // Subtracts whole turns using floor, so the result is in [0, 360) even for negative input:
        // -30 gives 330 and 725 gives 5.
        return angle - Math.floor(angle / 360) * 360;
    }

    public static double wrapSignedDegrees(double angle) {
        double normalized = normalizeDegrees(angle);
        // Shifts the upper half of [0, 360) down by 360, giving [-180, 180): 190 becomes -170 and
        // exactly 180 becomes -180.
        if (normalized >= 180) {
            return normalized - 360;
        }
        return normalized;
    }

    static int roundUpCount(double d) {
        // Returns 0 up to d = 5; beyond that, 10^((d - 5) / 5) × 0.6 is rounded up to a whole
        // number and multiplied by 10, so every result is a multiple of 10. Examples: d = 7.5
        // gives 1.897 → 2 → 20, and d = 10 gives 6 → 60.
        return (int) (d <= 5 ? 0 : Math.ceil(Math.pow(10, (d - 5) / 5) * 6.0 / 10.0) * 10);
    }

    static Double integrateStep(Double julianDay, Double angleOfRevolution,
            Double earliestRevolution, Double julianCenturySince2000,
            Double minutesFollowingTransit) {
        // Returns null if any argument is null; otherwise julianDay + (m / 2) × (angleOfRevolution
        // + earliestRevolution + m × julianCenturySince2000), with m = minutesFollowingTransit.
        // Example: arguments 10, 1, 2, 3, 2 give 10 + 1 × (1 + 2 + 6) = 19.
        if (julianDay == null || angleOfRevolution == null
                || earliestRevolution == null
                || julianCenturySince2000 == null
                || minutesFollowingTransit == null) {
            return null;
        } else {
            return julianDay + minutesFollowingTransit / 2
                    * (angleOfRevolution + earliestRevolution
                            + minutesFollowingTransit
                                    * julianCenturySince2000);
        }
    }

    static Range toDateTime(double signedHour, double location) {
        // signedHour is rounded to the nearest whole number and used as a count of days. The
        // anchor is the current clock time moved to day 21 of month 9 of the current year in the
        // default zone, so the result shifts with the year and time of day of the call. Example:
        // 2.4 rounds to 2, giving a closed range from 7 days before to 7 days after day 23 of
        // month 9.
        int hours = (int) Math.round(signedHour * 1);
        DateTime noon = new DateTime().withMonthOfYear(9).withDayOfMonth(21).plusDays(hours);
        return Range.closed(noon.minusDays(7), noon.plusDays(7));
    }

    public static boolean isWithin(double rightAscension1, double rightAscension2, double tolerance) {
        // Compares the raw absolute difference with a strict less-than: 10 and 10.4 are within
        // 0.5, while 359.9 and 0.1 differ by 359.8 and are not brought together across 0.
        return Math.abs(rightAscension1 - rightAscension2) < tolerance;
    }

    /**
     * The value from DateTimeUtils.toJulianDay is treated as a Julian date: 2451545.0, the
     * J2000.0 epoch, maps to 2000.0, and each 365.25 days adds one year.
     */
    private static double julianYear(DateTime dateTime) {
        return (DateTimeUtils.toJulianDay(dateTime.getMillis()) - 2451545.0) / 365.25
                + 2000.0;
    }

    /**
     * Instant of an equinox or solstice: a mean instant as a polynomial in thousands of years, plus
     * periodic terms. Years up to 1000 use the first table with year/1000; later years use (year -
     * 2000)/1000, so 2024 gives T1 = 0.024. Events other than the four seasons return null.
     */
    public static ObservingParams seasonEvent(DateTime date,
            SkyConstants.SkyEvent event) {
        // Only the year of date is read; its month, day and time of day do not affect the result.
        boolean earlyYear = date.getYear() <= 1000;
        int year = date.getYear();
        double yearNormalized = earlyYear ? year : year - 2000;
        double T1 = yearNormalized / 1000.0;
        double T2 = T1 * T1;
        double T3 = T2 * T1;
        double T4 = T3 * T1;
        Double jme = null;
        if (earlyYear) {
            switch (event) {
            case MARCH_EQUINOX:
                jme = 1721139.29189 + 365242.13740 * T1 + 0.06134 * T2 + 0.00111 * T3 + -0.00071 * T4;
                break;
            case JUNE_SOLSTICE:
                jme = 1721233.25401 + 365241.72562 * T1 + -0.05323 * T2 + 0.00907 * T3 + 0.00025 * T4;
                break;
            case SEPTEMBER_EQUINOX:
                jme = 1721325.70455 + 365242.49558 * T1 + -0.11677 * T2 + -0.00297 * T3 + 0.00074 * T4;
                break;
            case DECEMBER_SOLSTICE:
                jme = 1721414.39987 + 365242.88257 * T1 + -0.00769 * T2 + -0.00933 * T3 + -0.00006 * T4;
                break;
            default:
                break;
            }
        } else {
            switch (event) {
            case MARCH_EQUINOX:
                // Example for 2024 with MARCH_EQUINOX: 2451623.80984 + 365242.37404 × 0.024 ≈
                // 2460389.6268, and the T2 and higher terms add less than 0.00003 day.
                jme = 2451623.80984 + 365242.37404 * T1 + 0.05169 * T2 + -0.00411 * T3 + -0.00057 * T4;
                break;
            case JUNE_SOLSTICE:
                jme = 2451716.56767 + 365241.62603 * T1 + 0.00325 * T2 + 0.00888 * T3 + -0.00030 * T4;
                break;
            case SEPTEMBER_EQUINOX:
                jme = 2451810.21715 + 365242.01767 * T1 + -0.11575 * T2 + 0.00337 * T3 + 0.00078 * T4;
                break;
            case DECEMBER_SOLSTICE:
                jme = 2451900.05952 + 365242.74049 * T1 + -0.06223 * T2 + -0.00823 * T3 + 0.00032 * T4;
                break;
            default:
                break;
            }
        }
        if (jme == null) {
            return null;
        }
        // The mean instant JDE0 is turned into Julian centuries from 2451545.0; W grows by
        // 35999.373° per century and sets Δλ.
        double julianCenturySince2000 = (jme - 2451545.0) / 36525.0;
        double w = 35999.373 * julianCenturySince2000 - 2.47;
        // Periodic terms: JDE = JDE0 + 0.00001 S / Δλ, with S the sum of A cos(B + C T) and
        // Δλ = 1 + 0.0334 cos W + 0.0007 cos 2W.
        double deltaLambda = 1.0 + 0.0334 * cosDeg(w)
                + 0.0007 * cosDeg(w * 2.0);
        // The 24 cosine amplitudes add up to 1978, so |S| can never exceed 1978.
        double sum = 485 * cosDeg(1934.136 * julianCenturySince2000 + 324.96)
                + 203 * cosDeg(32964.467 * julianCenturySince2000 + 337.23)
                + 199 * cosDeg(20.186 * julianCenturySince2000 + 342.08)
                + 182 * cosDeg(445267.112 * julianCenturySince2000 + 27.85)
                + 156 * cosDeg(45036.886 * julianCenturySince2000 + 73.14)
                + 136 * cosDeg(22518.443 * julianCenturySince2000 + 171.52)
                + 77 * cosDeg(65928.934 * julianCenturySince2000 + 222.54)
                + 74 * cosDeg(3034.906 * julianCenturySince2000 + 296.72)
                + 70 * cosDeg(9037.513 * julianCenturySince2000 + 243.58)
                + 58 * cosDeg(33718.147 * julianCenturySince2000 + 119.81)
                + 52 * cosDeg(150.678 * julianCenturySince2000 + 297.17)
                + 50 * cosDeg(2281.226 * julianCenturySince2000 + 21.02)
                + 45 * cosDeg(29929.562 * julianCenturySince2000 + 247.54)
                + 44 * cosDeg(31555.956 * julianCenturySince2000 + 325.15)
                + 29 * cosDeg(4443.417 * julianCenturySince2000 + 60.93)
                + 18 * cosDeg(67555.328 * julianCenturySince2000 + 155.12)
                + 17 * cosDeg(4562.452 * julianCenturySince2000 + 288.79)
                + 16 * cosDeg(62894.029 * julianCenturySince2000 + 198.04)
                + 14 * cosDeg(31436.921 * julianCenturySince2000 + 199.76)
                + 12 * cosDeg(14577.848 * julianCenturySince2000 + 95.39)
                + 12 * cosDeg(31931.756 * julianCenturySince2000 + 287.11)
                + 12 * cosDeg(34777.259 * julianCenturySince2000 + 320.81)
                + 9 * cosDeg(1222.114 * julianCenturySince2000 + 227.73)
                + 8 * cosDeg(julianCenturySince2000 * 16859.074 + 15.45);
        // Since Δλ is at least 1 - 0.0334 - 0.0007 = 0.9659, the periodic correction is at most
        // 0.01978 / 0.9659 ≈ 0.0205 day, about half an hour in either direction.
        jme = jme + 0.00001 * sum / deltaLambda;
        // fromJulianDay returns epoch milliseconds, and the DateTime built from them uses the
        // default time zone.
        return new ObservingParams(new DateTime(DateTimeUtils.fromJulianDay(jme)),
                NightshiftUtils.packIndexPair(0, 99),
                null, null, event, SkyConstants.TimeUnit.HOUR, null,
                null, null, null, null);
    }

    public static ObservingParams moonPhaseAt(DateTime dateTime, SkyConstants.SkyEvent phase) {
        // A null dateTime returns null before any arithmetic.
        if (dateTime == null) {
            return null;
        }
        // Years since 2000 times 12.3685 counts lunations; floor picks the whole lunation at or
        // below that count, so the returned phase can fall before dateTime. Example: 24.3 years
        // give 300.56, so K = 300, or 300.5 for MOON_FULL, with T = 300.5 / 1236.85 ≈ 0.243.
        double K = Math.floor((julianYear(dateTime) - 2000.0) * 12.3685) + phaseOffset(phase);
        double T = K / 1236.85;
        // Mean instant of phase K: 29.530588853 days per step from 2451550.09765, plus small T² to
        // T⁴ terms; K = 300.5 gives about 2460424.04.
        double JD = 29.530588853 * K + 2451550.09765 + 0.0001337 * T * T - 1.5e-07 * T * T * T
                + 7.3e-10 * T * T * T * T;
        // E falls slowly with T, to about 0.99939 at T = 0.243; terms in sunAnomaly carry one
        // factor of E and terms in twoSun carry E².
        double E = 1.0 - 0.002516 * T - 7.4e-06 * T * T;
        double sunAnomaly = normalizeDegrees(29.10535669 * K + 2.5534 - 2.18e-05 * T * T - 1.1e-07 * T * T * T);
        double moonAnomaly = normalizeDegrees(385.81693525 * K + 201.5643 + 0.0107438 * T * T
                + 1.239e-05 * T * T * T - 5.8e-08 * T * T * T * T);
        double latitudeArg = normalizeDegrees(390.67050274 * K + 160.7108 - 0.0016341 * T * T
                - 2.27e-06 * T * T * T + 1.1e-08 * T * T * T * T);
        double node = normalizeDegrees(124.7746 - K * 1.5637558 + 0.0020691 * T * T + 2.15e-06 * T * T * T);
        double twoMoon = moonAnomaly * 2.0;
        double twoArg = latitudeArg * 2.0;
        double twoSun = 2.0 * sunAnomaly;
        double delJD;
        // New and full moon use the same argument pattern with slightly different coefficients;
        // the two quarter phases share one series and differ only in the sign of the final
        // bracketed block, which first quarter adds and last quarter subtracts.
        switch (phase) {
        case MOON_NEW:
            delJD = sinDeg(moonAnomaly) * -0.4072 + 0.17241 * E * sinDeg(sunAnomaly)
                    + sinDeg(twoMoon) * 0.01608
                    + sinDeg(twoArg) * 0.01039 + 0.00739 * E * sinDeg(moonAnomaly - sunAnomaly)
                    - 0.00514 * E * sinDeg(moonAnomaly + sunAnomaly)
                    + 0.00208 * E * E * sinDeg(twoSun) - sinDeg(moonAnomaly - twoArg) * 0.00111
                    - sinDeg(moonAnomaly + twoArg) * 0.00057 + 0.00056 * E * sinDeg(twoMoon + sunAnomaly)
                    - sinDeg(3.0 * moonAnomaly) * 0.00042 + 0.00042 * E * sinDeg(sunAnomaly + twoArg)
                    + 0.00038 * E * sinDeg(sunAnomaly - twoArg) - E * 0.00024 * sinDeg(twoMoon - sunAnomaly)
                    - sinDeg(node) * 0.00017
                    - sinDeg(moonAnomaly + twoSun) * 7e-05;
            break;
        case MOON_FIRST_QUARTER:
            delJD = sinDeg(moonAnomaly) * -0.62801 + 0.17172 * E * sinDeg(sunAnomaly)
                    - 0.01183 * E * sinDeg(moonAnomaly + sunAnomaly)
                    + sinDeg(twoMoon) * 0.00862
                    + sinDeg(twoArg) * 0.00804
                    + 0.00454 * E * sinDeg(moonAnomaly - sunAnomaly)
                    + 0.00204 * E * E * sinDeg(twoSun) - sinDeg(moonAnomaly - twoArg) * 0.0018
                    - sinDeg(moonAnomaly + twoArg) * 0.0007
                    - sinDeg(3.0 * moonAnomaly) * 0.0004 - 0.00034 * E * sinDeg(twoMoon - sunAnomaly)
                    + sinDeg(sunAnomaly + twoArg) * (0.00032 * E) + (0.00032 * E) * sinDeg(sunAnomaly - twoArg)
                    - 0.00028 * E * E * sinDeg(moonAnomaly + twoSun)
                    + 0.00027 * E * sinDeg(twoMoon + sunAnomaly) - sinDeg(node) * 0.00017
                    + (0.00306 - E * 0.00038 * cosDeg(sunAnomaly) + cosDeg(moonAnomaly) * 0.00026
                    - cosDeg(moonAnomaly - sunAnomaly) * 2e-05 + cosDeg(moonAnomaly + sunAnomaly) * 2e-05
                    + cosDeg(twoArg) * 2e-05);
            break;
        case MOON_FULL:
            delJD = sinDeg(moonAnomaly) * -0.40614 + 0.17302 * E * sinDeg(sunAnomaly)
                    + sinDeg(twoMoon) * 0.01614
                    + sinDeg(twoArg) * 0.01043 + 0.00734 * E * sinDeg(moonAnomaly - sunAnomaly)
                    - 0.00515 * E * sinDeg(moonAnomaly + sunAnomaly)
                    + 0.00209 * E * E * sinDeg(twoSun) - sinDeg(moonAnomaly - twoArg) * 0.00111
                    - sinDeg(moonAnomaly + twoArg) * 0.00057 + 0.00056 * E * sinDeg(twoMoon + sunAnomaly)
                    - sinDeg(3.0 * moonAnomaly) * 0.00042 + 0.00042 * E * sinDeg(sunAnomaly + twoArg)
                    + 0.00038 * E * sinDeg(sunAnomaly - twoArg) - E * 0.00024 * sinDeg(twoMoon - sunAnomaly)
                    - sinDeg(node) * 0.00017
                    - sinDeg(moonAnomaly + twoSun) * 7e-05;
            break;
        case MOON_LAST_QUARTER:
            delJD = sinDeg(moonAnomaly) * -0.62801 + 0.17172 * E * sinDeg(sunAnomaly)
                    - 0.01183 * E * sinDeg(moonAnomaly + sunAnomaly)
                    + sinDeg(twoMoon) * 0.00862
                    + sinDeg(twoArg) * 0.00804
                    + 0.00454 * E * sinDeg(moonAnomaly - sunAnomaly)
                    + 0.00204 * E * E * sinDeg(twoSun) - sinDeg(moonAnomaly - twoArg) * 0.0018
                    - sinDeg(moonAnomaly + twoArg) * 0.0007
                    - sinDeg(3.0 * moonAnomaly) * 0.0004 - 0.00034 * E * sinDeg(twoMoon - sunAnomaly)
                    + sinDeg(sunAnomaly + twoArg) * (0.00032 * E) + (0.00032 * E) * sinDeg(sunAnomaly - twoArg)
                    - 0.00028 * E * E * sinDeg(moonAnomaly + twoSun)
                    + 0.00027 * E * sinDeg(twoMoon + sunAnomaly) - sinDeg(node) * 0.00017
                    - (0.00306 - E * 0.00038 * cosDeg(sunAnomaly) + cosDeg(moonAnomaly) * 0.00026
                    - cosDeg(moonAnomaly - sunAnomaly) * 2e-05 + cosDeg(moonAnomaly + sunAnomaly) * 2e-05
                    + cosDeg(twoArg) * 2e-05);
            break;
        default:
            // Any other event has phase offset 0 and no correction, so it yields the mean instant
            // for its K.
            delJD = 0.0;
            break;
        }
        // The Julian day plus the correction becomes epoch milliseconds and then a DateTime in the
        // default zone.
        return new ObservingParams(
                new DateTime(DateTimeUtils.fromJulianDay(JD + delJD)),
                NightshiftUtils.packIndexPair(1, 99), null, null, phase,
                SkyConstants.TimeUnit.MINUTE, null, null, null, null, null);
    }

    private static double phaseOffset(SkyConstants.SkyEvent phase) {
        // Quarter fractions added to the whole lunation index: 0.25 for first quarter, 0.5 for
        // full and 0.75 for last quarter; new moon and every other event add 0.
        double phaseValue = 0.00;
        switch (phase) {
            case MOON_FIRST_QUARTER:
                phaseValue = 0.25;
                break;
            case MOON_FULL:
                phaseValue = 0.50;
                break;
            case MOON_LAST_QUARTER:
                phaseValue = 0.75;
                break;
            default:
                break;
        }
        return phaseValue;
    }

    static Double skyBackgroundFlux(double angle) {
        // Sums three terms in the angle, in degrees: 10^5.36 × (cos² + 1.06), 10^(6.15 - angle /
        // 40) and 6.2e7 / angle². At 90 this is about 242832 + 7943 + 7654 ≈ 258430; the last term
        // grows without bound as the angle approaches 0.
        return Math.pow(10, 5.36) * (Math.pow(cosDeg(angle), 2.0) + 1.06)
                + Math.pow(10, 6.15 - angle / 40.0)
                + Math.pow(angle, -2.0) * 6.2e+7;
    }

    static Double visualThreshold(Double background, Double area) {
        // r0 and h each depend only on the background, built from its -1/2 and -1/4 powers; area
        // enters only in the final combination.
        double r0 = Math.pow(Math.sqrt(Math.pow(background, -0.5) * 5.95e-08
                + Math.pow(background, -0.25) * -2.39e-07 + 2.46e-07)
                + Math.pow(background, -0.25) * 0.000412 + -0.000423, 2.0);
        double h = Math.sqrt(Math.pow(background, -0.5) * 9.61e-06
                + Math.pow(background, -0.25) * -4.11e-05 + 5.02e-05)
                + Math.pow(background, -0.25) * 0.00484 + -0.00488;
        double pw;
        // pw is chosen by background band: 0.6 below 0.193, a rising log line up to 3.4, then a
        // falling one. The bands nearly meet: at 0.193 the middle formula gives 0.600, and at 3.4
        // the middle and upper formulas give 1.0987 and 1.0990.
        if (background < 0.193) {
            pw = 0.6;
        } else if (background < 3.4) {
            pw = Math.log10(background) * 0.4 + 0.8861;
        } else {
            pw = 1.146 - Math.log10(background) * 0.0885;
        }
        // Combines (r0 / area)^pw and h^pw as a sum raised to 1 / pw; for positive pw, as area
        // grows the first part shrinks and the result approaches h.
        return Math.pow(Math.pow(r0 / area, pw)
                + Math.pow(h, pw), 1.0 / pw);
    }

    public static SkyBrightness skyCondition(double sunAltitude, double moonAltitude) {
        SkyBrightness condition;
        // The Sun must be below -18 for either dark state, and a boundary value falls into the
        // brighter class: a Sun at exactly -18 is TWILIGHT, and a Moon at exactly 0.125 still
        // counts as DARKNESS. These thresholds equal horizonAltitude's DAWNDUSK_AST value and its
        // RISESET values for body types 0 and 1.
        if (sunAltitude < -18.0)
            if (moonAltitude > 0.125)
                condition = SkyBrightness.MOONLIGHT;
            else
                condition = SkyBrightness.DARKNESS;
        else if (sunAltitude < -0.8333)
            condition = SkyBrightness.TWILIGHT;
        else
            condition = SkyBrightness.DAYLIGHT;
        return condition;
    }

    public static Double surfaceBrightness(Double magnitude, Double area) {
        // Returns null when either input is null; otherwise magnitude plus 2.5 log10(area) plus
        // 8.89, so magnitude 10 over area 100 gives 23.89.
        return magnitude != null && area != null
                ? Double.valueOf(magnitude + Math.log10(area) * 2.5 + 8.89)
                : null;
    }

    public static Double ellipseArea(Double major, Double minor, Double scale) {
        Double area;
        // π times the two semi-axes, with a null minor axis taken as equal to the major (a
        // circle), then multiplied by scale when it is given; a null major gives null. Example: 10
        // and 4 give π × 5 × 2 ≈ 31.42, and scale 2 doubles it.
        if (major != null) {
            if (minor != null) {
                area = major / 2.0 * minor / 2.0 * Math.PI;
            } else {
                area = major / 2.0 * major / 2.0 * Math.PI;
            }
            if (scale != null) {
                area = area * scale;
            }
        } else {
            area = null;
        }
        return area;
    }

    static ObservationTimes observationResult(CelestialBody target, Observatory observatory, Leg leg, Double limitingMagnitude) {
        // Returns null unless the target and its start and maximum altitude values are present.
        // Otherwise it derives background and target intensities, searches or fixes a split of the
        // aperture according to leg.getMode(), and scores visibility as the log intensity ratio
        // minus the log of a threshold from visualThreshold.
        if (target != null && target.getStartAltitude() != null
                && target.getMaxAltitude() != null) {
            Double apertureSize;
            // leg.getDeparture() divided by 1000 gives apertureSize, which stays null when
            // departure is null; only the NAKEDEYE branch tolerates that, because the other two
            // branches divide by it.
            if (leg.getDeparture() != null) {
                double millimetres = leg.getDeparture().intValue();
                apertureSize = millimetres / 1000.0;
            } else {
                apertureSize = null;
            }
            Double magnificationOverride;
            // NAKEDEYE and BINOCULAR use a factor of 1.0 and every other mode √2 ≈ 1.414; this
            // factor multiplies the threshold in every branch.
            switch (leg.getMode()) {
            case NAKEDEYE:
                magnificationOverride = 1.0;
                break;
            case BINOCULAR:
                magnificationOverride = 1.0;
                break;
            default:
                magnificationOverride = Math.sqrt(2.0);
                break;
            }
            Double refractor = 1.0;
            // magnification is the reciprocal of leg.getDistance(), or 0.0 when that is null: a
            // distance of 0.5 gives 2.0.
            Double magnification = leg.getDistance() == null ? 0.0
                    : 1.0 / leg.getDistance().doubleValue();
            Double exitPupil = 2.00;
            // skyArea starts from the target's maximum-altitude value through
            // AstroMath.toSteradians; the branches below may multiply it by a squared count.
            Double skyArea = AstroMath.toSteradians(target.getMaxAltitude());
            Double targetFlux = AstroMath.magnitudeToIntensity(target.getTwilight() != null
                    ? target.getTwilight() : target.getStartAltitude());
            Double skyMagnitude;
            // Sky magnitude precedence: the observatory's limiting magnitude first, then the
            // limitingMagnitude argument, then 21.0.
            if (observatory != null && observatory.getLimitingMagnitude() != null) {
                skyMagnitude = observatory.getLimitingMagnitude();
            } else if (limitingMagnitude == null) {
                skyMagnitude = 21.0;
            } else {
                skyMagnitude = limitingMagnitude;
            }
            Double backgroundFlux = AstroMath.magnitudeToIntensity(skyMagnitude);
            Double observedSkyArcsec = 0.007;
            // minimumPupil is the lower bound of the pupil search in the loop below: 0.007 ×
            // sqrt(magnification × 1e-5 / backgroundFlux).
            Double minimumPupil = observedSkyArcsec
                    * Math.sqrt(magnification * 1e-05 / backgroundFlux);
            Double magnificationResolved;
            Integer sequence;
            Double advisedExitPupil;
            // NAKEDEYE uses the unscaled background and area with a count of 1, and reports
            // backgroundFlux itself as advisedExitPupil.
            if (leg.getMode() == SkyConstants.InstrumentType.NAKEDEYE) {
                sequence = 1;
                magnificationResolved = magnificationOverride * refractor
                        * exitPupil * visualThreshold(backgroundFlux, skyArea);
                advisedExitPupil = backgroundFlux;
            } else if (leg.getMode() != SkyConstants.InstrumentType.BINOCULAR) {
                Double pupil = observedSkyArcsec;
                magnificationResolved = null;
                Double previousArea = null;
                sequence = null;
                advisedExitPupil = null;
                Double area;
                // step the pupil down and keep the best threshold found
                while (true) {
                    // The background at each step scales with the square of pupil relative to
                    // 0.007, divided by magnification; on the first pass the ratio is 1, so it
                    // equals backgroundFlux / magnification.
                    Double scaledBackground = Math.pow(pupil / observedSkyArcsec, 2.0)
                            * (backgroundFlux / magnification);
                    // count is the number of pupil-sized pieces that cover apertureSize, rounded
                    // up, and area grows with its square: apertureSize 0.2 with pupil 0.007 gives
                    // ceil(28.57) = 29 and 841 × skyArea.
                    Integer count = (int) Math.ceil(apertureSize / pupil);
                    area = Math.pow(count.intValue(), 2.0) * skyArea;
                    Double threshold = magnificationOverride * refractor
                            * exitPupil * visualThreshold(scaledBackground, area);
                    // Keeps the lowest threshold seen so far together with its background and
                    // count; a step that does not lower it leaves those unchanged and resets area
                    // to the previous pass's value.
                    if (magnificationResolved != null && !(threshold < magnificationResolved)) {
                        area = previousArea;
                    } else {
                        advisedExitPupil = scaledBackground;
                        magnificationResolved = threshold;
                        sequence = count;
                    }
                    // pupil drops by 0.0005 per pass from 0.007, so the loop runs at most 14
                    // times; it stops once pupil is no longer above minimumPupil or falls below
                    // 0.0005.
                    pupil = pupil - 0.0005;
                    if (!(pupil > minimumPupil) || !(pupil >= 0.0005)) {
                        break;
                    }
                    previousArea = area;
                }
                // skyArea takes the area the loop last left, which later becomes the
                // square-arcminute value returned.
                skyArea = area;
            } else {
                // For BINOCULAR the count comes from leg.getTransfers() and is not searched; each
                // piece's size is capped at 0.007 when scaling the background, and the area grows
                // with the count squared. getTransfers() is unboxed, so it must be non-null here.
                sequence = leg.getTransfers();
                double aperture = apertureSize;
                double count = sequence.intValue();
                Double perEyepiece = aperture / count;
                advisedExitPupil = Math.pow(Double.valueOf(Math.min(observedSkyArcsec.doubleValue(),
                        perEyepiece.doubleValue())) / observedSkyArcsec, 2.0)
                        * (backgroundFlux / magnification);
                skyArea = Math.pow(sequence.intValue(), 2.0) * skyArea;
                magnificationResolved = magnificationOverride * refractor
                        * exitPupil * visualThreshold(advisedExitPupil, skyArea);
            }
            // visibility is log10(targetFlux / backgroundFlux) minus log10 of the resolved
            // threshold, so it is positive when the intensity ratio exceeds the threshold.
            Double contrast = Math.log10(magnificationResolved);
            Double visibility = Double.valueOf(Math.log10(targetFlux.doubleValue() / backgroundFlux.doubleValue()))
                    - contrast;
            // Buckets visibility in steps of 0.2: below 0 gives 0, 0.3 gives 2, and 0.6 or more
            // gives 4.
            int highlightMask = visibility < 0 ? 0
                    : visibility < 0.2 ? 1 : visibility < 0.4 ? 2 : visibility < 0.6 ? 3 : 4;
            // The fifth value is the surface brightness of advisedExitPupil minus the sky
            // magnitude, and the last is the final skyArea in square arcminutes.
            return new ObservationTimes(visibility, sequence,
                    highlightMask, contrast,
                    AstroMath.magnitudeToSurfaceBrightness(advisedExitPupil) - skyMagnitude,
                    AstroMath.toArcminSquared(skyArea));
        }
        return null;
    }

    public static Ephemeris sunPosition(DateTime dateTime) {
        // t counts Julian centuries from 2451545.0; the mean longitude and mean anomaly are
        // wrapped to [0, 360) before use.
        double t = (DateTimeUtils.toJulianDay(dateTime.getMillis()) - 2451545.0) / 36525.0;
        double meanLongitude = normalizeDegrees(36000.76983 * t + 280.46645 + 0.0003032 * t * t);
        double meanAnomaly = normalizeDegrees(35999.053 * t + 357.5291 - 0.0001559 * t * t - 4.8e-07 * t * t * t);
        double eccentricity = 0.016708617 - 4.2037e-05 * t - 1.236e-07 * t * t;
        // The equation of the centre comes from the first three harmonics of the mean anomaly;
        // trueLongitude adds it to the mean longitude.
        double center = (1.9146 - 0.004817 * t - 1.4e-05 * t * t) * sinDeg(meanAnomaly)
                + (0.019993 - 0.000101 * t) * sinDeg(2.0 * meanAnomaly)
                + sinDeg(3.0 * meanAnomaly) * 0.00029;
        double trueLongitude = normalizeDegrees(meanLongitude + center);
        // Distance from the eccentricity and the true anomaly (mean anomaly plus centre): a true
        // anomaly of 0 gives (1 - e²) × 1.000001018 / (1 + e) ≈ 0.9833, and 180 gives ≈ 1.0167.
        double distance = (1.0 - eccentricity * eccentricity) * 1.000001018
                / (eccentricity * cosDeg(normalizeDegrees(meanAnomaly + center)) + 1.0);
        double meanObliquity = obliquity(t);
        double omega = 125.04 - t * 1934.136;
        // apparentLongitude and apparentObliquity add small corrections driven by omega, which
        // starts at 125.04 and falls by 1934.136 per century; the RA and declination below use
        // these corrected values.
        double apparentLongitude = trueLongitude - 0.00569 - sinDeg(omega) * 0.00478;
        double apparentObliquity = meanObliquity + cosDeg(omega) * 0.00256;
        // RA comes from atan2Deg and so lies in (-90, 270); declination comes from asin and lies
        // in [-90, 90].
        double ra = atan2Deg(cosDeg(apparentObliquity) * sinDeg(apparentLongitude), cosDeg(apparentLongitude));
        double dec = asinDeg(sinDeg(apparentObliquity) * sinDeg(apparentLongitude));
        // Same argument order as moonPosition: distance, then zero magnitude, phase, illumination
        // and bright limb, two equal fixed diameters, apparentLongitude and a zero latitude.
        return new Ephemeris(dateTime, ra, dec, distance, 0.0, 0.0, 0.0, 0.0,
                31.987666666666666, 31.987666666666666, apparentLongitude, 0.0);
    }

    public static Ephemeris moonPosition(Observatory observatory, DateTime dateTime) {
        // jme is the Julian day of the instant and t the Julian centuries from 2451545.0; the five
        // fundamental angles and A1 to A3 are linear in t and wrapped to [0, 360).
        double jme = DateTimeUtils.toJulianDay(dateTime.getMillis());
        double t = (jme - 2451545.0) / 36525.0;
        double meanLongitude = normalizeDegrees(481267.88123421 * t + 218.3164477);
        double elongation = normalizeDegrees(445267.1114034 * t + 297.8501921);
        double sunAnomaly = normalizeDegrees(35999.0502909 * t + 357.5291092);
        double moonAnomaly = normalizeDegrees(477198.8675055 * t + 134.9633964);
        double latitudeArg = normalizeDegrees(483202.0175233 * t + 93.272095);
        double A1 = normalizeDegrees(131.849 * t + 119.75);
        double A2 = normalizeDegrees(479264.29 * t + 53.09);
        double A3 = normalizeDegrees(481266.484 * t + 313.45);
        // E damps every term that contains sunAnomaly; in the sums below such terms are multiplied
        // by E.
        double E = 1.0 - 0.002516 * t - 7.4e-06 * t * t;

        double twoD = elongation * 2.0;
        double twoDMinusM1 = twoD - moonAnomaly;
        double twoM1 = moonAnomaly * 2.0;
        double twoF = 2.0 * latitudeArg;
        double twoDMinusTwoM1 = twoD - twoM1;
        double twoDMinusM = twoD - sunAnomaly;
        double twoDMinusMMinusM1 = twoDMinusM - moonAnomaly;
        double twoDPlusM1 = twoD + moonAnomaly;
        double mMinusM1 = sunAnomaly - moonAnomaly;
        double mPlusM1 = sunAnomaly + moonAnomaly;
        double m1MinusTwoF = moonAnomaly - twoF;
        double fourD = elongation * 4.0;
        double twoDPlusM = twoD + sunAnomaly;

        // sigmaL and sigmaB are in millionths of a degree, since they are divided by 1E06 before
        // being combined with degree values; sigmaR is divided by 1000 and added to 385000.56 to
        // give the distance.
        double sigmaL = sinDeg(moonAnomaly) * 6.288774E06 + sinDeg(twoDMinusM1) * 1.274027E06
                + sinDeg(twoD) * 658314.0
                + sinDeg(twoM1) * 213618.0 - sinDeg(sunAnomaly) * 185116.0 * E
                - sinDeg(twoF) * 114332.0
                + sinDeg(twoDMinusTwoM1) * 58793.0
                + sinDeg(twoDMinusMMinusM1) * 57066.0 * E
                + sinDeg(twoDPlusM1) * 53322.0 + sinDeg(twoDMinusM) * 45758.0 * E
                - sinDeg(mMinusM1) * 40923.0 * E - sinDeg(elongation) * 34720.0
                - sinDeg(mPlusM1) * 30383.0 * E + sinDeg(twoD - twoF) * 15327.0
                - sinDeg(moonAnomaly + twoF) * 12528.0
                + sinDeg(m1MinusTwoF) * 10980.0
                + sinDeg(fourD - moonAnomaly) * 10675.0 + sinDeg(3.0 * moonAnomaly) * 10034.0
                + sinDeg(fourD - twoM1) * 8548.0
                - sinDeg(twoDPlusM - moonAnomaly) * 7888.0 * E - sinDeg(twoDPlusM) * 6766.0 * E
                - sinDeg(elongation - moonAnomaly) * 5163.0
                + sinDeg(elongation + sunAnomaly) * 4987.0 * E + sinDeg(twoDMinusM + moonAnomaly) * 4036.0 * E;
        double sigmaB = sinDeg(latitudeArg) * 5.128122E06 + sinDeg(moonAnomaly + latitudeArg) * 280602.0
                + sinDeg(moonAnomaly - latitudeArg) * 277602.0 + sinDeg(twoD - latitudeArg) * 173237.0
                + sinDeg(twoDMinusM1 + latitudeArg) * 55413.0 + sinDeg(twoDMinusM1 - latitudeArg) * 46271.0
                + sinDeg(twoD + latitudeArg) * 32573.0 + sinDeg(twoM1 + latitudeArg) * 17198.0
                + sinDeg(twoDPlusM1 - latitudeArg) * 9266.0 + sinDeg(twoM1 - latitudeArg) * 8822.0
                + sinDeg(twoDMinusM - latitudeArg) * 8216.0 * E + sinDeg(twoDMinusTwoM1 - latitudeArg) * 4324.0
                + sinDeg(twoDPlusM1 + latitudeArg) * 4200.0;
        double sigmaR = cosDeg(moonAnomaly) * -2.0905355E07 - cosDeg(twoDMinusM1) * 3.699111E06
                - cosDeg(twoD) * 2.955968E06 - cosDeg(twoM1) * 569925.0
                + cosDeg(twoDMinusTwoM1) * 246158.0 - cosDeg(twoDMinusMMinusM1) * 152138.0 * E
                - cosDeg(twoDPlusM1) * 170733.0 - cosDeg(twoDMinusM) * 204586.0 * E
                - cosDeg(mMinusM1) * 129620.0 * E + cosDeg(elongation) * 108743.0
                + cosDeg(mPlusM1) * 104755.0 * E + cosDeg(m1MinusTwoF) * 79661.0
                + cosDeg(sunAnomaly) * 48888.0 * E;
        // sigmaEll adds to sigmaL three more sine terms, in A1, in the mean longitude minus
        // latitudeArg, and in A2.
        double sigmaEll = sigmaL + sinDeg(A1) * 3958.0 + sinDeg(meanLongitude - latitudeArg) * 1962.0
                + sinDeg(A2) * 318.0;
        double eclipticLatitude = (sigmaB - sinDeg(meanLongitude) * 2235.0 + sinDeg(A3) * 382.0
                + sinDeg(A1 - latitudeArg) * 175.0 + sinDeg(A1 + latitudeArg) * 175.0
                + sinDeg(meanLongitude - moonAnomaly) * 127.0 - sinDeg(meanLongitude + moonAnomaly) * 115.0) / 1E06;
        Nutation nutation = nutation(t);
        // Mean longitude plus the periodic sum in degrees plus the nutation in longitude; the sum
        // is not wrapped into [0, 360).
        double eclipticLongitude = meanLongitude + sigmaEll / 1E06 + nutation.getDeltaPsi();
        // This obliquity counts days from 2451543.5 rather than centuries, and adds the nutation
        // in obliquity.
        double obliquityOfDate = 23.4393 - (jme - 2451543.5) * 3.563e-07 + nutation.getDeltaEpsilon();
        // With sigmaR = 0 the distance is 385000.56, which makes the diameter below 1.19379798e7 /
        // 385000.56 ≈ 31.01; both diameter slots of the result get that one value.
        double eclipticRadius = sigmaR / 1000.0 + 385000.56;
        asinDeg(6378.14 / eclipticRadius);
        // Ecliptic longitude, latitude and obliquity, all in degrees, go to
        // AstroMath.eclipticToEquatorial; its RA and declination are stored in the Ephemeris and
        // used for the bright-limb bearing.
        Extent equatorial = AstroMath.eclipticToEquatorial(eclipticLongitude, eclipticLatitude, obliquityOfDate);
        double equatorialRa = equatorial.getRightAscension();
        double equatorialDecl = equatorial.getDeclination();
        // Phase angle from elongation with the largest periodic terms, normalized to [0, 360). The
        // magnitude below maps it to [-180, 180) first.
        double phaseAngle = normalizeDegrees(180.0 - elongation - sinDeg(moonAnomaly) * 6.289
                + sinDeg(sunAnomaly) * 2.1 - sinDeg(twoDMinusM1) * 1.274 - sinDeg(twoD) * 0.658
                - sinDeg(twoM1) * 0.214 - sinDeg(elongation) * 0.11);
        Ephemeris sun = sunPosition(dateTime);
        // Illumination is (1 + cos i) / 2 of the phase angle; the magnitude below reuses the same
        // angle.
        double illumination = illuminatedFraction(phaseAngle);
        // Bright-limb bearing from the Sun's equatorial position to the Moon's, in [0, 360).
        double brightLimb = bearing(sun.getRightAscension(), sun.getDeclination(), equatorialRa, equatorialDecl);
        // Uses the phase angle wrapped to [-180, 180): 0 gives -12.73, and ±90 gives 90 × 0.026 -
        // 12.73 + 90⁴ × 4e-9 ≈ 2.34 - 12.73 + 0.26 = -10.13.
        double magnitude = Math.abs(wrapSignedDegrees(phaseAngle)) * 0.026 + -12.73
                + Math.pow(wrapSignedDegrees(phaseAngle), 4.0) * 4e-09;
        double diameter = 1.19379798E07 / eclipticRadius;
        return new Ephemeris(dateTime, equatorialRa, equatorialDecl, eclipticRadius, magnitude, phaseAngle,
                illumination, brightLimb, diameter, diameter, eclipticLongitude, eclipticLatitude);
    }

    public static Ephemeris planetPosition(int planet, DateTime dateTime) {
        // day counts days from JD 2451543.5; each orbital element below is a linear function of
        // it, and the obliquity falls by 3.563e-7 degrees per day.
        double day = DateTimeUtils.toJulianDay(dateTime.getMillis()) - 2451543.5;
        double obliquityOfDate = 23.4393 - 3.563e-07 * day;
        double meanAnomaly;
        double node;
        double inclination;
        double eccentricity;
        double perihelion;
        double semiMajorAxis;
        double diameterA;
        double diameterB;
        // Indices 0 to 6 select a body's elements, and only index 0 has its mean anomaly wrapped
        // here. diameterA and diameterB are divided by the geocentric distance at the end to give
        // the two apparent diameters.
        switch (planet) {
        case 0:
            node = 3.24587e-05 * day + 48.3313;
            inclination = 5e-08 * day + 7.0047;
            perihelion = 1.01444e-05 * day + 29.1241;
            eccentricity = 5.59e-10 * day + 0.205635;
            meanAnomaly = normalizeDegrees(4.0923344368 * day + 168.6562);
            diameterB = 0.11233333333333334;
            semiMajorAxis = 0.387098;
            diameterA = diameterB;
            break;
        case 1:
            node = 2.4659e-05 * day + 76.6799;
            inclination = 2.75e-08 * day + 3.3946;
            perihelion = 1.38374e-05 * day + 54.891;
            eccentricity = 0.006773 - 1.302e-09 * day;
            meanAnomaly = 1.6021302244 * day + 48.0052;
            diameterB = 0.28200000000000003;
            semiMajorAxis = 0.72333;
            diameterA = diameterB;
            break;
        case 2:
            node = 2.11081e-05 * day + 49.5574;
            inclination = 1.8497 - 1.78e-08 * day;
            perihelion = 2.92961e-05 * day + 286.5016;
            eccentricity = 2.516e-09 * day + 0.093405;
            meanAnomaly = 0.5240207766 * day + 18.6021;
            semiMajorAxis = 1.523688;
            diameterA = 0.156;
            diameterB = 0.15466666666666665;
            break;
        case 3:
            node = 2.76854e-05 * day + 100.4542;
            inclination = 1.303 - 1.557e-07 * day;
            perihelion = 1.64505e-05 * day + 273.8777;
            eccentricity = 4.469e-09 * day + 0.048498;
            meanAnomaly = day * 0.0830853001 + 19.895;
            semiMajorAxis = 5.20256;
            diameterA = 3.2823333333333333;
            diameterB = 3.0846666666666667;
            break;
        case 4:
            node = 2.3898e-05 * day + 113.6634;
            inclination = 2.4886 - 1.081e-07 * day;
            perihelion = 2.97661e-05 * day + 339.3939;
            eccentricity = 0.055546 - 9.499e-09 * day;
            meanAnomaly = day * 0.0334442282 + 316.967;
            semiMajorAxis = 9.55475;
            diameterA = 2.76;
            diameterB = 2.5133333333333336;
            break;
        case 5:
            node = 1.3978e-05 * day + 74.0005;
            inclination = 1.9e-08 * day + 0.7733;
            perihelion = 3.0565e-05 * day + 96.6612;
            semiMajorAxis = 19.18171 - 1.55e-08 * day;
            eccentricity = 7.45e-09 * day + 0.047318;
            meanAnomaly = day * 0.011725806 + 142.5905;
            diameterA = 1.0966666666666667;
            diameterB = 1.035;
            break;
        case 6:
            node = 3.0173e-05 * day + 131.7806;
            inclination = 1.77 - 2.55e-07 * day;
            perihelion = 272.8461 - 6.027e-06 * day;
            semiMajorAxis = 3.313e-08 * day + 30.05826;
            eccentricity = 2.15e-09 * day + 0.008606;
            meanAnomaly = 0.005995147 * day + 260.2471;
            diameterA = 1.0366666666666666;
            diameterB = 1.015;
            break;
        // An unknown index leaves every element at 0, so the Kepler step returns a zero anomaly,
        // the radius is 0, and planetMagnitude returns its default 0.
        default:
            meanAnomaly = 0.0;
            node = 0.0;
            inclination = 0.0;
            eccentricity = 0.0;
            perihelion = 0.0;
            semiMajorAxis = 0.0;
            diameterA = 0.0;
            diameterB = 0.0;
            break;
        }

        // solve Kepler's equation iteratively
        double eccentricityDeg = eccentricity * (180 / Math.PI);
        // First guess of the eccentric anomaly in degrees; eccentricityDeg expresses e in degrees
        // so that E - eccentricityDeg × sin E = M can be solved in degrees. For index 0, e ≈
        // 0.2056 gives eccentricityDeg ≈ 11.78.
        double anomaly0 = meanAnomaly + sinDeg(meanAnomaly) * eccentricityDeg * (cosDeg(meanAnomaly) * eccentricity + 1.0);
        double anomaly1 = anomaly0 - (anomaly0 - sinDeg(anomaly0) * eccentricityDeg - meanAnomaly)
                / (1.0 - cosDeg(anomaly0) * eccentricity);
        // Newton steps continue while successive estimates differ by more than 0.0005°; with e = 0
        // both starting estimates equal M and the loop is skipped.
        while (Math.abs(anomaly0 - anomaly1) > 0.0005) {
            double next = anomaly1 - (anomaly1 - sinDeg(anomaly1) * eccentricityDeg - meanAnomaly)
                    / (1.0 - cosDeg(anomaly1) * eccentricity);
            anomaly0 = anomaly1;
            anomaly1 = next;
        }
        // Position in the orbital plane, with x toward perihelion, scaled by semiMajorAxis;
        // trueAnomaly and radius follow from it.
        double xv = semiMajorAxis * (cosDeg(anomaly1) - eccentricity);
        double yv = semiMajorAxis * Math.sqrt(1.0 - eccentricity * eccentricity) * sinDeg(anomaly1);
        double trueAnomaly = normalizeDegrees(atan2Deg(yv, xv));
        double radius = Math.sqrt(xv * xv + yv * yv);
        // Rotates the in-plane position by the node, the argument (true anomaly plus perihelion)
        // and the inclination into heliocentric ecliptic x, y and z, then takes longitude and
        // latitude from them.
        double cosNode = cosDeg(node);
        double argument = trueAnomaly + perihelion;
        double xh = (cosNode * cosDeg(argument) - sinDeg(node) * sinDeg(argument) * cosDeg(inclination)) * radius;
        double yh = radius * (sinDeg(node) * cosDeg(argument) + cosDeg(node) * sinDeg(argument) * cosDeg(inclination));
        double zh = radius * (sinDeg(argument) * sinDeg(inclination));
        double lonEcl = atan2Deg(yh, xh);
        double latEcl = atan2Deg(zh, Math.sqrt(xh * xh + yh * yh));
        // Unwrapped mean anomalies for indices 3, 4 and 5, using the same linear terms as the
        // switch, so the perturbation terms below can combine them whichever index is being
        // computed.
        double jupiterAnomaly = 0.0830853001 * day + 19.895;
        double saturnAnomaly = 0.0334442282 * day + 316.967;
        double uranusAnomaly = 0.011725806 * day + 142.5905;
        // Only indices 3, 4 and 5 get perturbation corrections, in degrees, and only index 4 also
        // corrects latitude; the radius is left as computed.
        if (planet == 3) {
            double twoJupiter = jupiterAnomaly * 2.0;
            double fiveSaturn = 5.0 * saturnAnomaly;
            double twoSaturn = 2.0 * saturnAnomaly;
            double perturbation = sinDeg(twoJupiter - fiveSaturn - 67.6) * -0.332
                    - sinDeg(twoJupiter - twoSaturn + 21.0) * 0.056
                    + sinDeg(jupiterAnomaly * 3.0 - fiveSaturn + 21.0) * 0.042
                    - sinDeg(jupiterAnomaly - twoSaturn) * 0.036
                    + cosDeg(jupiterAnomaly - saturnAnomaly) * 0.022
                    + sinDeg(twoJupiter - saturnAnomaly * 3.0 + 52.0) * 0.023;
            lonEcl += perturbation - sinDeg(jupiterAnomaly - fiveSaturn - 69.0) * 0.016;
        } else if (planet == 4) {
            double twoJupiter = jupiterAnomaly * 2.0;
            double latitudeArgument = twoJupiter - 4.0 * saturnAnomaly - 2.0;
            double sixSaturnTerm = twoJupiter - 6.0 * saturnAnomaly;
            double perturbation = sinDeg(twoJupiter - 5.0 * saturnAnomaly - 67.6) * 0.812
                    - cosDeg(latitudeArgument) * 0.229
                    + sinDeg(jupiterAnomaly - 2.0 * saturnAnomaly - 3.0) * 0.119;
            lonEcl += perturbation + sinDeg(sixSaturnTerm - 69.0) * 0.046
                    + sinDeg(jupiterAnomaly - saturnAnomaly * 3.0 + 32.0) * 0.014;
            latEcl += cosDeg(latitudeArgument) * -0.02 + sinDeg(sixSaturnTerm - 49.0) * 0.018;
        } else if (planet == 5) {
            double perturbation = sinDeg(saturnAnomaly - 2.0 * uranusAnomaly + 6.0) * 0.04
                    + sinDeg(saturnAnomaly - 3.0 * uranusAnomaly + 33.0) * 0.035;
            lonEcl += perturbation - sinDeg(jupiterAnomaly - uranusAnomaly + 20.0) * 0.015;
        }

        // position of the Sun
        double sunEccentricity = 0.016709 - 1.151e-09 * day;
        // The Sun's orbit is solved with a single first-order eccentric-anomaly step rather than
        // the loop above; sunDistance and sunLongitude then follow from the same in-plane
        // formulas.
        double sunMeanAnomaly = normalizeDegrees(day * 0.9856002585 + 356.047);
        double sunAnomaly = sunMeanAnomaly + (180 / Math.PI) * sunEccentricity * sinDeg(sunMeanAnomaly)
                * (cosDeg(sunMeanAnomaly) * sunEccentricity + 1.0);
        double sunXv = cosDeg(sunAnomaly) - sunEccentricity;
        double sunYv = Math.sqrt(1.0 - sunEccentricity * sunEccentricity) * sinDeg(sunAnomaly);
        double sunTrueAnomaly = atan2Deg(sunYv, sunXv);
        double sunDistance = Math.sqrt(sunXv * sunXv + sunYv * sunYv);
        double sunLongitude = normalizeDegrees(sunTrueAnomaly + (4.70935e-05 * day + 282.9404));
        // xs and ys are the Sun's geocentric ecliptic position; yse and zse tilt ys by the
        // obliquity to give its equatorial y and z, which are used only for the Sun's RA and
        // declination.
        double xs = cosDeg(sunLongitude) * sunDistance;
        double ys = sinDeg(sunLongitude) * sunDistance;
        double yse = cosDeg(obliquityOfDate) * ys;
        double zse = sinDeg(obliquityOfDate) * ys;

        // The heliocentric ecliptic position is rebuilt from lonEcl and latEcl, so any
        // perturbation added above reaches the final coordinates.
        double xhe = cosDeg(lonEcl) * radius * cosDeg(latEcl);
        double yhe = sinDeg(lonEcl) * radius * cosDeg(latEcl);
        double zhe = sinDeg(latEcl) * radius;
        // Adding the Sun's geocentric vector to the planet's heliocentric one gives the planet's
        // geocentric ecliptic x and y; the Sun has no ecliptic z here, so zhe also serves as the
        // geocentric z.
        double xg = xhe + xs;
        double yg = yhe + ys;
        double sunRa = normalizeDegrees(atan2Deg(yse, xs));
        double sunDec = atan2Deg(zse, Math.sqrt(xs * xs + yse * yse));
        // Rotating about x by the obliquity turns ecliptic y and z into equatorial ones; RA is
        // then wrapped to [0, 360) and the distance is the length of the geocentric vector.
        double ye = cosDeg(obliquityOfDate) * yg - sinDeg(obliquityOfDate) * zhe;
        double ze = yg * sinDeg(obliquityOfDate) + zhe * cosDeg(obliquityOfDate);
        double ra = normalizeDegrees(atan2Deg(ye, xg));
        double dec = atan2Deg(ze, Math.sqrt(xg * xg + ye * ye));
        double distance = vectorLength(xg, ye, ze);
        // Phase angle at the planet, from the triangle of heliocentric radius, Earth–Sun distance
        // and geocentric distance.
        double phaseAngle = angleFromSides(radius, sunDistance, distance);
        double illumination = illuminatedFraction(phaseAngle);
        double brightLimb = bearing(sunRa, sunDec, ra, dec);
        double magnitude = planetMagnitude(planet, radius, distance, phaseAngle);
        // diameterA and diameterB are divided by the geocentric distance, and the Ephemeris
        // receives the larger first and the smaller second.
        double diameter1 = diameterA / distance;
        double diameter2 = diameterB / distance;
        return new Ephemeris(dateTime, ra, dec, distance, magnitude, phaseAngle, illumination, brightLimb,
                Math.max(diameter1, diameter2), Math.min(diameter1, diameter2), lonEcl, latEcl);
    }

    /**
     * Every case starts from 5 log10 of heliocentric times geocentric distance; indices 3 to 6 add
     * only a constant, while 0 to 2 add phase-angle terms. Example for index 3: r = 5.2 and Δ =
     * 4.2 give 5 × log10(21.84) ≈ 6.70, minus 8.93, so about -2.23.
     */
    private static double planetMagnitude(int planet, double sunDistance, double earthDistance, double phaseAngle) {
        double magnitude = 0.0;
        double base;
        double phaseTerm;
        switch (planet) {
            case 0: {
                double distanceTerm = Math.log10(sunDistance * earthDistance) * 5.0 + 1.16;
                // Index 0 measures its phase terms from 50°: at a phase angle of 50 both terms
                // vanish and the magnitude is 5 log10(rΔ) + 1.16.
                phaseAngle -= 50.0;
                base = distanceTerm + 0.02838 * phaseAngle;
                phaseTerm = 0.0001023 * phaseAngle * phaseAngle;
                break;
            }
            case 1:
                base = Math.log10(sunDistance * earthDistance) * 5.0 + -4.0 + 0.01322 * phaseAngle;
                phaseTerm = 4.247e-07 * phaseAngle * phaseAngle * phaseAngle;
                break;
            case 2:
                // Index 2 returns directly with a linear phase term of 0.01486 per degree.
                return Math.log10(sunDistance * earthDistance) * 5.0 + -1.3 + phaseAngle * 0.01486;
            case 3:
                base = Math.log10(sunDistance * earthDistance) * 5.0;
                phaseTerm = -8.93;
                break;
            case 4:
                // Saturn without the ring term.
                base = Math.log10(sunDistance * earthDistance) * 5.0;
                phaseTerm = -8.68;
                break;
            case 5:
                base = Math.log10(sunDistance * earthDistance) * 5.0;
                phaseTerm = -6.85;
                break;
            case 6:
                base = Math.log10(sunDistance * earthDistance) * 5.0;
                phaseTerm = -7.05;
                break;
            default:
                // Any index outside 0 to 6 returns 0.0.
                return magnitude;
        }
        magnitude = base + phaseTerm;
        return magnitude;
    }

    public static ObservingParams planetEventAt(DateTime dateTime, int planet, SkyConstants.SkyEvent event) {
        // per planet: two rows of (epoch, period, mean anomaly, anomaly rate)
        double[][] elements = {{2.451612023E06, 115.8774771, 63.5867, 114.2088742},
                {2.451554084E06, 115.8774771, 6.4822, 114.2088742}, {2.451996706E06, 583.921361, 82.7311, 215.513058},
                {2.451704746E06, 583.921361, 154.9745, 215.513058}, {2.452097382E06, 779.936104, 181.9573, 48.705244},
                {2.451707414E06, 779.936104, 157.6047, 48.705244}, {2.451870628E06, 398.884046, 318.4681, 33.140229},
                {2.451671186E06, 398.884046, 121.898, 33.140229}, {2.45187017E06, 378.091904, 318.0172, 12.647487},
                {2.451681124E06, 378.091904, 131.6934, 12.647487}, {2.451764317E06, 369.656035, 213.6884, 4.333093},
                {2.451579489E06, 369.656035, 31.5219, 4.333093}, {2.451753122E06, 367.486703, 202.6544, 2.194998},
                {2.451569379E06, 367.486703, 21.5569, 2.194998}};
        // Each planet has two rows: row planet × 2 serves inferior conjunction, both elongations,
        // opposition and both stations, and row planet × 2 + 1 serves every other event, such as
        // superior conjunction or conjunction. The table has 14 rows, so planet must lie in 0 to
        // 6.
        SkyConstants.SkyEvent inferior = SkyConstants.SkyEvent.INFERIOR_CONJUNCTION;
        double[] row = elements[event != inferior && event != SkyConstants.SkyEvent.EASTERN_ELONGATION
                && event != SkyConstants.SkyEvent.WESTERN_ELONGATION && event != SkyConstants.SkyEvent.OPPOSITION
                && event != SkyConstants.SkyEvent.STATION1 && event != SkyConstants.SkyEvent.STATION2
                ? planet * 2 + 1 : planet * 2];
        double epoch = row[0];
        double period = row[1];
        double anomaly0 = row[2];
        double anomalyRate = row[3];
        // julianYear × 365.2425 + 1721060 turns the instant back into an approximate Julian day;
        // dividing the days since the row's epoch by the period and rounding up picks the first
        // mean event at or after it. Example: year 2024.0 gives 2460310.82, and for planet 0's
        // first row 8698.80 / 115.8775 ≈ 75.07, so cycle is 76.
        int cycle = (int) Math.ceil((julianYear(dateTime) * 365.2425 + 1721060.0 - epoch) / period);
        SkyConstants.SkyEvent western = SkyConstants.SkyEvent.WESTERN_ELONGATION;
        // Western elongation steps back one cycle and every other event keeps cycle. In the
        // example k = 76 gives jde0 = 2451612.023 + 76 × 115.8775 ≈ 2460418.71.
        double k = event == western ? cycle - 1 : cycle;
        double jde0 = epoch + period * k;
        // m is the mean anomaly for cycle k in degrees, and t the Julian centuries of jde0 from
        // 2451545.0, which every correction polynomial uses.
        double m = normalizeDegrees(anomaly0 + k * anomalyRate);
        double t = (jde0 - 2451545.0) / 36525.0;
        double t2 = t * t;
        double a = 0.0;
        double b = 0.0;
        double c = 0.0;
        double d = 0.0;
        double e = 0.0;
        double f = 0.0;
        double g = 0.0;
        // a to g are extra angles read only by the corrections for indices 3 to 6; for indices 0
        // to 2 they stay 0 and are not used.
        if (planet == 3) {
            a = normalizeDegrees(40.76 * t + 82.74);
        } else if (planet == 4) {
            a = normalizeDegrees(40.76 * t + 82.74);
            b = normalizeDegrees(1181.36 * t + 29.86);
            c = normalizeDegrees(590.68 * t + 14.13);
            d = normalizeDegrees(1262.87 * t + 220.02);
        } else if (planet == 5) {
            e = normalizeDegrees(8.51 * t + 207.83);
            f = normalizeDegrees(419.96 * t + 108.84);
        } else if (planet == 6) {
            e = normalizeDegrees(8.51 * t + 207.83);
            g = normalizeDegrees(209.98 * t + 276.74);
        }
        double m2 = 2.0 * m;
        double m3 = 3.0 * m;
        double m4 = 4.0 * m;
        double m5 = 5.0 * m;
        double correction;
        // Each branch picks a correction series in days for the planet and event: a constant plus
        // sine and cosine harmonics of m (up to the fifth multiple, or the third for index 1) with
        // coefficients quadratic in t. The correction is added to jde0 at the end.
        if (planet == 0) {
            if (event == inferior) {
                correction = 0.0002 * t + 0.0545 + sinDeg(m) * (0.0074 * t + -6.2008 + 3e-05 * t2)
                        + cosDeg(m) * (-3.275 - 0.0197 * t + 1e-05 * t2) + sinDeg(m2) * (0.4737 - 0.0052 * t - 1e-05 * t2)
                        + cosDeg(m2) * (0.0033 * t + 0.8111 - t2 * 2e-05)
                        + sinDeg(m3) * (0.0018 * t + 0.0037) + cosDeg(m3) * (1e-05 * t2 + -0.1768)
                        + sinDeg(m4) * (-0.0211 - 0.0004 * t) + cosDeg(m4) * (0.0326 - 0.0003 * t)
                        + sinDeg(m5) * (0.0083 + t * 0.0001) + cosDeg(m5) * (t * 0.0001 + -0.004);
            } else if (event == SkyConstants.SkyEvent.SUPERIOR_CONJUNCTION) {
                correction = -0.0548 - 0.0002 * t + sinDeg(m) * (7.3894 - 0.01 * t - 3e-05 * t2)
                        + cosDeg(m) * (0.0197 * t + 3.22 - 1e-05 * t2)
                        + sinDeg(m2) * (0.8383 - 0.0064 * t - 1e-05 * t2) + cosDeg(m2) * (0.0039 * t + 0.9666 - 3e-05 * t2)
                        + sinDeg(m3) * (0.077 - 0.0026 * t) + cosDeg(m3) * (0.0002 * t + 0.2758 - t2 * 2e-05)
                        + sinDeg(m4) * (-0.0128 - 0.0008 * t) + cosDeg(m4) * (0.0734 - t * 0.0004 - 1e-05 * t2)
                        + sinDeg(m5) * (-0.0122 - 0.0002 * t) + cosDeg(m5) * (0.0173 - 0.0002 * t);
            } else if (event == SkyConstants.SkyEvent.EASTERN_ELONGATION) {
                correction = 0.0002 * t + -21.6101 + sinDeg(m) * (-1.9803 - 0.006 * t + 1e-05 * t2)
                        + cosDeg(m) * (1.4151 - 0.0072 * t - 1e-05 * t2)
                        + sinDeg(m2) * (0.5528 - 0.0005 * t - 1e-05 * t2) + cosDeg(m2) * (0.0034 * t + 0.2905 + 1e-05 * t2)
                        + sinDeg(m3) * (-0.1121 - t * 0.0001 + 1e-05 * t2) + cosDeg(m3) * (-0.0098 - 0.0015 * t)
                        + sinDeg(m4) * 0.0192 + cosDeg(m4) * (t * 0.0004 + 0.0111)
                        + sinDeg(m5) * -0.0061 + cosDeg(m5) * (-0.0032 - t2 * 0.0001);
            } else if (event == western) {
                correction = 21.6249 - 0.0002 * t + sinDeg(m) * (0.0065 * t + 0.1306)
                        + cosDeg(m) * (-2.7661 - 0.0011 * t + t2 * 1e-05) + sinDeg(m2) * (0.2438 - 0.0024 * t - t2 * 1e-05)
                        + cosDeg(m2) * (0.0023 * t + 0.5767)
                        + sinDeg(m3) * 0.1041 + cosDeg(m3) * (0.0007 * t + -0.0184)
                        + sinDeg(m4) * (-0.0051 - t * 0.0001) + cosDeg(m4) * (t * 0.0001 + 0.0048)
                        + sinDeg(m5) * 0.0026 + cosDeg(m5) * 0.0037;
            } else if (event != SkyConstants.SkyEvent.STATION1) {
                correction = 11.1343 - 0.0001 * t + sinDeg(m) * (0.0073 * t + -3.9137 + 2e-05 * t2)
                        + cosDeg(m) * (-3.3861 - 0.0128 * t + t2 * 1e-05) + sinDeg(m2) * (0.5222 - 0.004 * t - 2e-05 * t2)
                        + cosDeg(m2) * (0.0039 * t + 0.5929 - 2e-05 * t2)
                        + sinDeg(m3) * (0.0018 * t + -0.0593) + cosDeg(m3) * (-0.1733 - 0.0007 * t + t2 * 1e-05)
                        + sinDeg(m4) * (-0.0053 - 0.0006 * t) + cosDeg(m4) * (0.0476 - 0.0001 * t)
                        + sinDeg(m5) * (t * 0.0002 + 0.007) + cosDeg(m5) * (0.0001 * t + -0.0115);
            } else {
                correction = 0.0003 * t + -11.0761 + sinDeg(m) * (0.0023 * t + -4.7321 + t2 * 2e-05)
                        + cosDeg(m) * (-1.323 - 0.0156 * t)
                        + sinDeg(m2) * (0.227 - 0.0046 * t) + cosDeg(m2) * (0.0013 * t + 0.7184 - t2 * 2e-05)
                        + sinDeg(m3) * (0.0016 * t + 0.0638) + cosDeg(m3) * (0.0007 * t + -0.1655)
                        + sinDeg(m4) * (-0.0395 - 0.0003 * t) + cosDeg(m4) * (0.0247 - 0.0006 * t)
                        + sinDeg(m5) * 0.0131 + cosDeg(m5) * (t * 0.0002 + 0.0008);
            }
        } else if (planet == 1) {
            if (event == inferior) {
                correction = 0.0002 * t + -0.0096 - 1e-05 * t2 + sinDeg(m) * (2.0009 - 0.0033 * t - 1e-05 * t2)
                        + cosDeg(m) * (0.598 - 0.0104 * t + 1e-05 * t2)
                        + sinDeg(m2) * (0.0967 - 0.0018 * t - 3e-05 * t2) + cosDeg(m2) * (0.0009 * t + 0.0913 - t2 * 2e-05)
                        + sinDeg(m3) * (0.0046 - 0.0002 * t) + cosDeg(m3) * (t * 0.0001 + 0.0079);
            } else if (event == SkyConstants.SkyEvent.SUPERIOR_CONJUNCTION) {
                correction = 0.0099 - 0.0002 * t - 1e-05 * t2 + sinDeg(m) * (4.1991 - 0.0121 * t - 3e-05 * t2)
                        + cosDeg(m) * (0.0102 * t + -0.6095 - t2 * 2e-05) + sinDeg(m2) * (0.25 - 0.0028 * t - 3e-05 * t2)
                        + cosDeg(m2) * (0.0025 * t + 0.0063 - t2 * 2e-05)
                        + sinDeg(m3) * (0.0232 - 0.0005 * t - 1e-05 * t2) + cosDeg(m3) * (t * 0.0004 + 0.0031);
            } else if (event == SkyConstants.SkyEvent.EASTERN_ELONGATION) {
                correction = 0.0002 * t + -70.76 - 1e-05 * t2 + sinDeg(m) * (1.0282 - 0.001 * t - 1e-05 * t2)
                        + cosDeg(m) * (0.2761 - 0.006 * t)
                        + sinDeg(m2) * (-0.0438 - 0.0023 * t + 2e-05 * t2) + cosDeg(m2) * (0.166 - 0.0037 * t - t2 * 4e-05)
                        + sinDeg(m3) * (t * 0.0001 + 0.0036) + cosDeg(m3) * (1e-05 * t2 + -0.0011);
            } else if (event == western) {
                correction = 70.7462 - 1e-05 * t2 + sinDeg(m) * (1.1218 - 0.0025 * t - 1e-05 * t2)
                        + cosDeg(m) * (0.4538 - 0.0066 * t)
                        + sinDeg(m2) * (0.002 * t + 0.132 - 3e-05 * t2) + cosDeg(m2) * (0.0022 * t + -0.0702 + t2 * 4e-05)
                        + sinDeg(m3) * (0.0062 - t * 0.0001) + cosDeg(m3) * (0.0015 - 1e-05 * t2);
            } else if (event == SkyConstants.SkyEvent.STATION1) {
                correction = 0.0002 * t + -21.0672 - 1e-05 * t2 + sinDeg(m) * (1.9396 - 0.0029 * t - 1e-05 * t2)
                        + cosDeg(m) * (1.0727 - 0.0102 * t)
                        + sinDeg(m2) * (0.0404 - 0.0023 * t - 1e-05 * t2) + cosDeg(m2) * (0.1305 - t * 0.0004 - t2 * 3e-05)
                        + sinDeg(m3) * (-0.0007 - 0.0002 * t) + cosDeg(m3) * 0.0098;
            } else {
                correction = 21.0623 - 1e-05 * t2 + sinDeg(m) * (1.9913 - 0.004 * t - 1e-05 * t2)
                        + cosDeg(m) * (-0.0407 - 0.0077 * t)
                        + sinDeg(m2) * (0.1351 - 0.0009 * t - t2 * 4e-05) + cosDeg(m2) * (0.0019 * t + 0.0303)
                        + sinDeg(m3) * (0.0089 - 0.0002 * t) + cosDeg(m3) * (t * 0.0001 + 0.0043);
            }
        } else if (planet == 2) {
            if (event == SkyConstants.SkyEvent.OPPOSITION) {
                correction = 2e-05 * t2 + -0.3088 + sinDeg(m) * (0.0363 * t + -17.6965 + 5e-05 * t2)
                        + cosDeg(m) * (0.0467 * t + 18.3131 - 6e-05 * t2)
                        + sinDeg(m2) * (-0.2162 - 0.0198 * t - 1e-05 * t2) + cosDeg(m2) * (-4.5028 - 0.0019 * t + 7e-05 * t2)
                        + sinDeg(m3) * (0.0058 * t + 0.8987 - 2e-05 * t2) + cosDeg(m3) * (0.7666 - 0.005 * t - t2 * 3e-05)
                        + sinDeg(m4) * (-0.3636 - 0.0001 * t + 2e-05 * t2) + cosDeg(m4) * (0.0032 * t + 0.0402)
                        + sinDeg(m5) * (0.0737 - 0.0008 * t) + cosDeg(m5) * (-0.098 - t * 0.0011);
            } else if (event == SkyConstants.SkyEvent.CONJUNCTION) {
                correction = 0.3102 - 0.0001 * t + 1e-05 * t2 + sinDeg(m) * (9.7273 - 0.0156 * t + 1e-05 * t2)
                        + cosDeg(m) * (-18.3195 - 0.0467 * t + 9e-05 * t2)
                        + sinDeg(m2) * (-1.6488 - 0.0133 * t + 1e-05 * t2) + cosDeg(m2) * (-2.6117 - 0.002 * t + t2 * 4e-05)
                        + sinDeg(m3) * (-0.6827 - 0.0026 * t + 1e-05 * t2) + cosDeg(m3) * (0.0035 * t + 0.0281 + 1e-05 * t2)
                        + sinDeg(m4) * (0.0006 * t + -0.0823 + 1e-05 * t2) + cosDeg(m4) * (0.0013 * t + 0.1584)
                        + sinDeg(m5) * (t * 0.0005 + 0.027) + cosDeg(m5) * 0.0433;
            } else if (event == SkyConstants.SkyEvent.STATION1) {
                correction = -37.079 - 0.0009 * t + 2e-05 * t2 + sinDeg(m) * (0.0228 * t + -20.0651 + 4e-05 * t2)
                        + cosDeg(m) * (14.5709 - 1e-05 * t2) + sinDeg(m2) * (1.1737 - 0.0169 * t)
                        + cosDeg(m2) * (-4.255 - 0.0075 * t + 8e-05 * t2)
                        + sinDeg(m3) * (0.0074 * t + 0.4897 - 1e-05 * t2) + cosDeg(m3) * (1.1151 - 0.0021 * t - t2 * 5e-05)
                        + sinDeg(m4) * (-0.3636 - 0.002 * t + 1e-05 * t2) + cosDeg(m4) * (0.0028 * t + -0.1769 + 2e-05 * t2)
                        + sinDeg(m5) * (0.1437 - 0.0004 * t) + cosDeg(m5) * (-0.0383 - t * 0.0016);
            } else {
                correction = 36.7191 + 0.0016 * t + 3e-05 * t2 + sinDeg(m) * (0.0417 * t + -12.6163 - 1e-05 * t2)
                        + cosDeg(m) * (0.0379 * t + 20.1218 - 6e-05 * t2)
                        + sinDeg(m2) * (-1.636 - 0.019 * t) + cosDeg(m2) * (0.0045 * t + -3.9657 + 7e-05 * t2)
                        + sinDeg(m3) * (0.0029 * t + 1.1546 - 3e-05 * t2)
                        + cosDeg(m3) * (0.2888 - 0.0073 * t - t2 * 2e-05)
                        + sinDeg(m4) * (0.0017 * t + -0.3128 + t2 * 2e-05) + cosDeg(m4) * (0.0026 * t + 0.2513 - t2 * 2e-05)
                        + sinDeg(m5) * (-0.0021 - 0.0016 * t) + cosDeg(m5) * (-0.1497 - t * 0.0006);
            }
        } else if (planet == 3) {
            if (event == SkyConstants.SkyEvent.OPPOSITION) {
                correction = -0.1029 - 9e-05 * t2 + sinDeg(m) * (-1.9658 - 0.0056 * t + 7e-05 * t2)
                        + cosDeg(m) * (0.021 * t + 6.1537 - 6e-05 * t2)
                        + sinDeg(m2) * (-0.2081 - 0.0013 * t) + cosDeg(m2) * (-0.1116 - 0.001 * t)
                        + sinDeg(m3) * (0.0001 * t + 0.0074) + cosDeg(m3) * (-0.0097 - 0.0001 * t)
                        + sinDeg(a) * (0.0144 * t - 8e-05 * t2)
                        + cosDeg(a) * (0.3642 - t * 0.0019 - t2 * 0.00029);
            } else if (event == SkyConstants.SkyEvent.CONJUNCTION) {
                correction = 0.0002 * t + 0.1027 - 9e-05 * t2 + sinDeg(m) * (0.0163 * t + -2.2637 - 3e-05 * t2)
                        + cosDeg(m) * (-6.154 - 0.021 * t + 8e-05 * t2)
                        + sinDeg(m2) * (-0.2021 - 0.0017 * t + 1e-05 * t2) + cosDeg(m2) * (0.131 - 0.0008 * t)
                        + sinDeg(m3) * 0.0086 + cosDeg(m3) * (0.0002 * t + 0.0087) + sinDeg(a) * (0.0144 * t - 8e-05 * t2)
                        + cosDeg(a) * (0.3642 - t * 0.0019 - t2 * 0.00029);
            } else if (event != SkyConstants.SkyEvent.STATION1) {
                correction = 0.0002 * t + 60.3023 - 9e-05 * t2
                        + sinDeg(m) * (0.3506 - 0.0034 * t + 4e-05 * t2)
                        + cosDeg(m) * (0.0247 * t + 5.3635 - 7e-05 * t2)
                        + sinDeg(m2) * (-0.1872 - 0.0016 * t) + cosDeg(m2) * (-0.0037 - 0.0005 * t)
                        + sinDeg(m3) * (0.0001 * t + 0.0012) + cosDeg(m3) * (-0.0096 - 0.0001 * t)
                        + sinDeg(a) * (0.0144 * t - 8e-05 * t2)
                        + cosDeg(a) * (0.3642 - t * 0.0019 - t2 * 0.00029);
            } else {
                correction = -60.367 - 0.0001 * t - 9e-05 * t2 + sinDeg(m) * (-2.3144 - 0.0124 * t + 7e-05 * t2)
                        + cosDeg(m) * (0.0166 * t + 6.7439 - 6e-05 * t2)
                        + sinDeg(m2) * (-0.2259 - 0.001 * t) + cosDeg(m2) * (-0.1497 - 0.0014 * t)
                        + sinDeg(m3) * (0.0001 * t + 0.0105) + cosDeg(m3) * -0.0098
                        + sinDeg(a) * (0.0144 * t - 8e-05 * t2)
                        + cosDeg(a) * (0.3642 - t * 0.0019 - t2 * 0.00029);
            }
        } else if (planet == 4) {
            if (event == SkyConstants.SkyEvent.OPPOSITION) {
                correction = 0.0006 * t + -0.0209 + 0.00023 * t2 + sinDeg(m) * (4.5795 - 0.0312 * t - 0.00017 * t2)
                        + cosDeg(m) * (1.1462 - 0.0351 * t + 0.00011 * t2)
                        + sinDeg(m2) * (0.0985 - 0.0015 * t) + cosDeg(m2) * (0.0733 - 0.0031 * t + 1e-05 * t2)
                        + sinDeg(m3) * (0.0025 - 0.0001 * t) + cosDeg(m3) * (0.005 - 0.0002 * t)
                        + sinDeg(a) * (-0.0337 * t + 0.00018 * t2)
                        + cosDeg(a) * (0.0044 * t + -0.851 + 0.00068 * t2)
                        + sinDeg(b) * (-0.0064 * t + 4e-05 * t2)
                        + cosDeg(b) * (0.2397 - 0.0012 * t - 8e-05 * t2) + sinDeg(c) * (-0.001 * t)
                        + cosDeg(c) * (0.0006 * t + 0.1245) + sinDeg(d) * (0.0024 * t - 3e-05 * t2)
                        + cosDeg(d) * (0.0477 - t * 0.0005 - t2 * 6e-05);
            } else if (event == SkyConstants.SkyEvent.CONJUNCTION) {
                correction = 0.0172 - 0.0006 * t + 0.00023 * t2 + sinDeg(m) * (0.0411 * t + -8.5885 + t2 * 0.0002)
                        + cosDeg(m) * (0.0352 * t + -1.147 - 0.00011 * t2)
                        + sinDeg(m2) * (0.3331 - 0.0034 * t - 1e-05 * t2) + cosDeg(m2) * (0.1145 - 0.0045 * t + 2e-05 * t2)
                        + sinDeg(m3) * (0.0002 * t + -0.0169) + cosDeg(m3) * (0.0004 * t + -0.0109)
                        + sinDeg(a) * (-0.0337 * t + 0.00018 * t2)
                        + cosDeg(a) * (0.0044 * t + -0.851 + 0.00068 * t2)
                        + sinDeg(b) * (-0.0064 * t + 4e-05 * t2)
                        + cosDeg(b) * (0.2397 - 0.0012 * t - 8e-05 * t2) + sinDeg(c) * (-0.001 * t)
                        + cosDeg(c) * (0.0006 * t + 0.1245) + sinDeg(d) * (0.0024 * t - 3e-05 * t2)
                        + cosDeg(d) * (0.0477 - t * 0.0005 - t2 * 6e-05);
            } else if (event != SkyConstants.SkyEvent.STATION1) {
                correction = 68.872 - 0.0007 * t + 0.00023 * t2 + sinDeg(m) * (5.9399 - 0.04 * t - 0.00015 * t2)
                        + cosDeg(m) * (-0.7998 - 0.0266 * t + 0.00014 * t2)
                        + sinDeg(m2) * (0.1738 - 0.0032 * t) + cosDeg(m2) * (-0.0039 - 0.0024 * t + 1e-05 * t2)
                        + sinDeg(m3) * (0.0073 - 0.0002 * t) + cosDeg(m3) * (0.002 - 0.0002 * t)
                        + sinDeg(a) * (-0.0337 * t + 0.00018 * t2)
                        + cosDeg(a) * (0.0044 * t + -0.851 + 0.00068 * t2)
                        + sinDeg(b) * (-0.0064 * t + 4e-05 * t2)
                        + cosDeg(b) * (0.2397 - 0.0012 * t - 8e-05 * t2) + sinDeg(c) * (-0.001 * t)
                        + cosDeg(c) * (0.0006 * t + 0.1245) + sinDeg(d) * (0.0024 * t - 3e-05 * t2)
                        + cosDeg(d) * (0.0477 - t * 0.0005 - t2 * 6e-05);
            } else {
                correction = 0.0009 * t + -68.884 + 0.00023 * t2 + sinDeg(m) * (5.5452 - 0.0279 * t - 0.0002 * t2)
                        + cosDeg(m) * (3.0727 - 0.043 * t + 7e-05 * t2)
                        + sinDeg(m2) * (0.1101 - 0.0006 * t - 1e-05 * t2) + cosDeg(m2) * (0.1654 - 0.0043 * t + 1e-05 * t2)
                        + sinDeg(m3) * (0.0001 * t + 0.001) + cosDeg(m3) * (0.0095 - 0.0003 * t)
                        + sinDeg(a) * (-0.0337 * t + 0.00018 * t2)
                        + cosDeg(a) * (0.0044 * t + -0.851 + 0.00068 * t2)
                        + sinDeg(b) * (-0.0064 * t + 4e-05 * t2)
                        + cosDeg(b) * (0.2397 - 0.0012 * t - 8e-05 * t2) + sinDeg(c) * (-0.001 * t)
                        + cosDeg(c) * (0.0006 * t + 0.1245) + sinDeg(d) * (0.0024 * t - 3e-05 * t2)
                        + cosDeg(d) * (0.0477 - t * 0.0005 - t2 * 6e-05);
            }
        } else if (planet == 5) {
            // For index 5 only OPPOSITION uses the second series; every other event, including
            // conjunction, uses this one.
            if (event != SkyConstants.SkyEvent.OPPOSITION) {
                correction = 0.0003 * t + -0.0859 + sinDeg(m) * (-3.8179 - 0.0148 * t + 3e-05 * t2)
                        + cosDeg(m) * (5.1228 - 0.0105 * t - t2 * 2e-05)
                        + sinDeg(m2) * (0.0011 * t + -0.0803) + cosDeg(m2) * (-0.1905 - 0.0006 * t)
                        + sinDeg(m3) * (t * 0.0001 + 0.0088) + cosDeg(e) * 0.885 + cosDeg(f) * 0.2153;
            } else {
                correction = 0.0844 - 0.0006 * t + sinDeg(m) * (0.0246 * t + -0.1048)
                        + cosDeg(m) * (0.0104 * t + -5.1221 + t2 * 3e-05)
                        + sinDeg(m2) * (-0.1428 - 0.0005 * t) + cosDeg(m2) * (-0.0148 - t * 0.0013)
                        + cosDeg(m3) * 0.0055 + cosDeg(e) * 0.885 + cosDeg(f) * 0.2153;
            }
        } else {
            // The final branch covers index 6: OPPOSITION uses the first series and every other
            // event the second.
            if (event == SkyConstants.SkyEvent.OPPOSITION) {
                correction = -0.014 + 1e-05 * t2 + sinDeg(m) * (0.001 * t + -1.3486 + 1e-05 * t2)
                        + cosDeg(m) * (t * 0.0037 + 0.8597)
                        + sinDeg(m2) * (-0.0082 - 0.0002 * t + 1e-05 * t2) + cosDeg(m2) * (0.0037 - t * 0.0003)
                        + cosDeg(e) * -0.5964 + cosDeg(g) * 0.0728;
            } else {
                correction = sinDeg(m) * (0.0088 * t + -2.5606 + 2e-05 * t2) + 0.0168
                        + cosDeg(m) * (-0.8611 - 0.0037 * t + 2e-05 * t2)
                        + sinDeg(m2) * (0.0118 - 0.0004 * t + t2 * 1e-05) + cosDeg(m2) * (0.0307 - t * 0.0003)
                        + cosDeg(e) * -0.5964 + cosDeg(g) * 0.0728;
            }
        }
        // jde0 plus the correction goes through DateTimeUtils.fromJulianDay into a DateTime in the
        // default zone.
        return new ObservingParams(new DateTime(DateTimeUtils.fromJulianDay(jde0 + correction)), NightshiftUtils.packIndexPair(2, planet),
                null, null, event, SkyConstants.TimeUnit.HOUR, null, null, null, null, null);
    }
}
