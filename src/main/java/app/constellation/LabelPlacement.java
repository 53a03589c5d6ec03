/*
 * Pairs an anchor Point with one of the eight Alignment positions; both are fixed at construction
 * and have no setters.
 */
package app.constellation;

public class LabelPlacement {
    private Alignment placement;
    private Point anchor;

    public Point getAnchor() {
        return this.anchor;
    }

    public Alignment getPlacement() {
        return this.placement;
    }

    public LabelPlacement(Point anchor, Alignment placement) {
        this.anchor = anchor;
        this.placement = placement;
    }
}
