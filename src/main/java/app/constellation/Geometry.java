/*
 * Describes one drawable shape whose ShapeType is fixed by the constructor used: a point, a
 * rectangle, a circle or a line. Each constructor fills only the fields its shape needs and leaves
 * the rest at 0. Readers should check getShape before choosing which getters to trust, since a
 * getter for another shape's field just returns 0.
 */
package app.constellation;

public class Geometry {
    private float centerX;
    private float centerY;
    private float left;
    private float right;
    private float x2;
    private float x;
    private float y2;
    private float y;
    private float bottom;
    private float top;
    private float radius;
    private ShapeType shape;

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getLeft() {
        return this.left;
    }

    public float getRadius() {
        return this.radius;
    }

    public ShapeType getShape() {
        return this.shape;
    }

    public float getTop() {
        return this.top;
    }

    public float getRight() {
        return this.right;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getX2() {
        return this.x2;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getY2() {
        return this.y2;
    }

    /**
     * Point: only x and y are meaningful.
     */
    public Geometry(float x, float y) {
        this.x = x;
        this.y = y;
        this.shape = ShapeType.POINT;
    }

    /**
     * Arguments come in the order left, top, width, height; width is kept in right and height in
     * bottom.
     */
    public Geometry(float left, float top, float right, float bottom) {
        this.left = left;
        this.bottom = bottom;
        this.top = top;
        this.right = right;
        this.shape = ShapeType.RECTANGLE;
    }

    /**
     * Circle: x and y give the centre, and radius is stored as passed.
     */
    public Geometry(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.shape = ShapeType.CIRCLE;
    }

    /**
     * Line: stores centerX, centerY, x2 and y2 as given; x, y and radius stay 0.
     */
    public Geometry(float centerX, float centerY, float x2, float y2, float type) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.x2 = x2;
        this.y2 = y2;
        this.shape = ShapeType.LINE;
    }
}
