package app.constellation;

/**
 * A circle on the chart: its centre and radius in pixels. PlottedPoint copies all three once, and
 * the horizon glow is drawn from them.
 */
public class CircleShape {
    private float centerX;
    private float centerY;
    private float radius;

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getRadius() {
        return this.radius;
    }

    public CircleShape(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }
}
