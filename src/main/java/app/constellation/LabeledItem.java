/*
 * Pairs a label string with a Point style; both are set only by the constructor.
 */
package app.constellation;

public class LabeledItem {
    private String label;
    private Point style;

    public Point getStyle() {
        return this.style;
    }

    public String getLabel() {
        return this.label;
    }

    public LabeledItem(String label, Point style) {
        this.label = label;
        this.style = style;
    }
}
