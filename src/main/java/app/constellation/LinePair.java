/*
 * Holds two plotted points, first and second, in the order given; the fields are package-private,
 * so same-package code can reassign them.
 */
package app.constellation;

public class LinePair {
    PlottedPoint first;
    PlottedPoint second;

    public PlottedPoint getFirst() {
        return this.first;
    }

    public PlottedPoint getSecond() {
        return this.second;
    }

    public LinePair(PlottedPoint first, PlottedPoint second) {
        this.first = first;
        this.second = second;
    }
}
