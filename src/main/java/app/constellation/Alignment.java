/*
 * Eight positions around an anchor, listed clockwise from top centre.
 */
package app.constellation;

public enum Alignment {
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_CENTER,
    BOTTOM_LEFT,
    CENTER_LEFT,
    TOP_LEFT
}
