/*
 * Holds a count and a Geometry; only the geometry has a getter.
 */
package app.constellation;

public class Marker {
    private int count;
    private Geometry shape;

    public Geometry getShape() {
        return this.shape;
    }

    public Marker(int count, Geometry shape) {
        this.count = count;
        this.shape = shape;
    }
}
