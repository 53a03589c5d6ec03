/*
 * Shape kinds that a Geometry or a ChartLabel can carry.
 */
package app.constellation;

public enum ShapeType {
    POINT,
    CIRCLE,
    ELLIPSE,
    RECTANGLE,
    LINE,
    DONUT
}
