package app.zenrevio;

/**
 * One row of the constellation boundary table (equinox 1875.0): the right ascension strip from
 * raStart (inclusive) to raEnd (exclusive), in hours, whose part north of decStart, in degrees,
 * belongs to the constellation with the three-letter code.
 */
public class ConstellationBounds {
    private final double raStart;
    private final double raEnd;
    private final double decStart;
    private final String code;

    public ConstellationBounds(double raStart, double raEnd, double decStart, String code) {
        this.raStart = raStart;
        this.raEnd = raEnd;
        this.decStart = decStart;
        this.code = code;
    }

    public double getRaStart() {
        return raStart;
    }

    public double getRaEnd() {
        return raEnd;
    }

    public double getDecStart() {
        return decStart;
    }

    public String getCode() {
        return code;
    }
}
