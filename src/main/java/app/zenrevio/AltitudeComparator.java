/*
 * Sorts ObservingHighlight entries through compareByAltitude, which compares their getTime()
 * values. The raw compare(Object, Object) casts both arguments, so any element of another type
 * throws ClassCastException.
 */
package app.zenrevio;

import com.telvetec.nightshift.ObservingHighlight;

import java.util.Comparator;

/**
 * AltitudeComparator: orders entries by their time; entries without a time come first.
 */

public class AltitudeComparator implements Comparator {

    public int compareByAltitude (ObservingHighlight entry1, ObservingHighlight entry2) {
        int result = 0;
        if (entry1.getTime() == null) {
            if (entry2.getTime() == null) {
                result = 0;
            } else {
                // Example: a null time against any set time gives -1, so the entry without a time
                // sorts ahead.
                result = -1;
            }
        } else {
            if (entry2.getTime() == null) {
                result = 1;
            } else {
                result = entry1.getTime().compareTo(entry2.getTime());
            }
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByAltitude((ObservingHighlight) o1, (ObservingHighlight) o2);}
}
