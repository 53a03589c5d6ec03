/*
 * Holds one point placed on the chart: a screen position and size taken from a circle shape, plus
 * z-order, index, label, glyph code, magnitude, priority, and filled and hidden flags. All fields
 * are set once by the constructor. SymbolRenderer reads the position, size, glyph and filled flag
 * to draw the point. The boxed fields may be null.
 */
package app.constellation;

public class PlottedPoint {
    private Integer index;
    private Integer zOrder;
    private Double magnitude;
    private String label;
    private float size;
    private String glyph;
    private float x;
    private boolean hidden;
    private float y;
    private boolean filled;
    private Integer priority;

    public Integer getIndex() {
        return this.index;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public Integer getZOrder() {
        return this.zOrder;
    }

    public float getSize() {
        return this.size;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public String getLabel() {
        return this.label;
    }

    public String getGlyph() {
        return this.glyph;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Copies the centre and radius out of result at construction, so later changes to that shape
     * do not move this point; a null result throws NullPointerException.
     */
    public PlottedPoint(CircleShape result, Integer zOrder, Integer index, String label, String glyph, Double magnitude, Integer priority, boolean filled, boolean hidden) {
        this.x = result.getCenterX();
        this.y = result.getCenterY();
        this.size = result.getRadius();
        this.zOrder = zOrder;
        this.index = index;
        this.label = label;
        this.glyph = glyph;
        this.magnitude = magnitude;
        this.priority = priority;
        this.filled = filled;
        this.hidden = hidden;
    }
}
