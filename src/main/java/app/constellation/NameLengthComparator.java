/*
 * Sorts chart labels with null names first, then by name length, longest first.
 */
package app.constellation;

import java.util.Comparator;

public class NameLengthComparator implements Comparator {
    @Override // java.util.Comparator
    public int compare(Object left, Object right) {
        return compareByLength((ChartLabel) left, (ChartLabel) right);
    }

    public int compareByLength(ChartLabel left, ChartLabel right) {
        if (left.getName() == null) {
            return right.getName() == null ? 0 : -1;
        }
        if (right.getName() != null) {
            // Arguments are swapped: a left length of 3 and a right length of 7 give a positive
            // result, so the longer name sorts first.
            return Integer.compare(right.getName().length(), left.getName().length());
        }
        return 1;
    }
}
