package com.telvetec.nightshift;

/**
 * Nutation in longitude (deltaPsi) and in obliquity (deltaEpsilon), both in degrees.
 */
class Nutation {
    private final double deltaPsi;
    private final double deltaEpsilon;

    Nutation(double deltaPsi, double deltaEpsilon) {
        this.deltaPsi = deltaPsi;
        this.deltaEpsilon = deltaEpsilon;
    }

    double getDeltaPsi() {
        return deltaPsi;
    }

    double getDeltaEpsilon() {
        return deltaEpsilon;
    }
}
