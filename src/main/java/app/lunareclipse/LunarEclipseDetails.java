package app.lunareclipse;

import org.joda.time.DateTime;

/**
 * A lunar eclipse as the highlights show it: its kind and the start, greatest point and end of
 * its umbral phase.
 */
public class LunarEclipseDetails {

    public enum Kind {
        TOTAL,
        PARTIAL,
        PENUMBRAL
    }

    /**
     * One instant of the eclipse; the value is null when the catalogue doesn't give it.
     */
    public static class Contact {
        private final DateTime value;

        public Contact(DateTime value) {
            this.value = value;
        }

        public DateTime getValue() {
            return value;
        }
    }

    private final Kind kind;
    private final Contact start;
    private final Contact peak;
    private final Contact end;

    public LunarEclipseDetails(Kind kind, Contact start, Contact peak, Contact end) {
        this.kind = kind;
        this.start = start;
        this.peak = peak;
        this.end = end;
    }

    public Kind getKind() {
        return kind;
    }

    public Contact getStart() {
        return start;
    }

    public Contact getPeak() {
        return peak;
    }

    public Contact getEnd() {
        return end;
    }
}
