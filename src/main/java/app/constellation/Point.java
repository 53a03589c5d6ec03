package app.constellation;

/**
 * A position on the chart in pixels, x to the right and y down. It cannot change after
 * construction.
 */
public class Point {
    private float x;
    private float y;

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
