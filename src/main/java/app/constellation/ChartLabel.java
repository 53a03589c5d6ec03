/*
 * Describes one chart label: its name and subtitle, size, priority and order, the plotted point it
 * belongs to, and its shape and object types. Paint, geometry, style and size can be changed after
 * construction; the other fields are set once by the constructor.
 */
package app.constellation;

import android.graphics.Paint;

public class ChartLabel {
    /**
     * Fields are package-private, so code in this package can read or write them directly,
     * bypassing the getters and setters.
     */
    Paint paint;
    Point style;
    String subtitle;
    Geometry geometry;
    int size;
    int priority;
    int order;
    PlottedPoint marker;
    ShapeType shapeType;
    ObjectType type;
    String name;
    boolean visible;

    public ObjectType getType() {
        return this.type;
    }

    public Point getStyle() {
        return this.style;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    public PlottedPoint getMarker() {
        return this.marker;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public ShapeType getShapeType() {
        return this.shapeType;
    }

    public int getSize() {
        return this.size;
    }

    public String getName() {
        return this.name;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setStyle(Point style) {
        this.style = style;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Leaves paint, style and geometry null until their setters are called.
     */
    public ChartLabel(String name, String subtitle, int size, int priority, int order, PlottedPoint marker, ShapeType shapeType, ObjectType type, boolean visible) {
        this.name = name;
        this.subtitle = subtitle;
        this.size = size;
        this.priority = priority;
        this.order = order;
        this.marker = marker;
        this.shapeType = shapeType;
        this.type = type;
        this.visible = visible;
    }
}
