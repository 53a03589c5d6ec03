/*
 * Holds a text and a Point style; both are set only by the constructor and there are no setters.
 */
package app.constellation;

public class Annotation {
    private String text;
    private Point style;

    public String getText() {
        return this.text;
    }

    public Point getStyle() {
        return this.style;
    }

    public Annotation(Point style, String text) {
        this.style = style;
        this.text = text;
    }
}
