package app.route;

public class Dimensions {

    private double width;
    private double height;

    /**
     * Width and height stay 0.0 for objects built here, since there are no setters.
     */
    public Dimensions() {
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
