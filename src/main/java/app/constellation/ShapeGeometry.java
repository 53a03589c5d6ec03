/*
 * Offers stateless static geometry for placing chart labels and testing overlap. computeAnchor
 * turns an angle around a marker into an anchor point and an alignment, and placeByAnchor turns
 * that pair into a label rectangle. collides picks a private test according to the two shapes.
 * Rectangles are read as left and top, with the width in getRight and the height in getBottom.
 */
package app.constellation;

import android.graphics.Rect;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ShapeGeometry {

    /**
     * Scales height by mult; if len over that height falls outside the DeepSkyBody ratio bounds,
     * it recomputes the height from the bound that was broken. Example: height 10, mult 2 and len
     * 1000 give a ratio of 50, so {20, 10} is returned. With len 2000 the ratio is 100, so h
     * becomes 2000 / 90 ≈ 22.2.
     */
    public static float[] fitToAspect(DeepSkyBody deepSkyBody, float mult, float len, float height) {
        float h = height * mult;
        float w = height;
        if (len / h > deepSkyBody.getMaxAspect()) {
            h = len / deepSkyBody.getMaxAspect();
            w = len / (deepSkyBody.getMaxAspect() * h);
        }
        else if (len / h < deepSkyBody.getMinAspect()) {
            h = len / deepSkyBody.getMinAspect();
            w = len / (deepSkyBody.getMinAspect() * h);
        }
        return new float[]{h, w};
    }

    /**
     * Tests two segments, each running from getCenterX/getCenterY to getX2/getY2; a zero-length
     * segment never intersects.
     */
    private static boolean segmentsIntersect(Geometry g1, Geometry g2) {
        double x1 = g1.getCenterX();
        double y1 = g1.getCenterY();
        double x2 = g1.getX2();
        double y2 = g1.getY2();
        double x3 = g2.getCenterX();
        double y3 = g2.getCenterY();
        double x4 = g2.getX2();
        double y4 = g2.getY2();
        if ((x1 == x2 && y1 == y2) || (x3 == x4 && y3 == y4)) {
            return false;
        }
        double xD1 = x2 - x1;
        double yD1 = y2 - y1;
        double xD2 = x3 - x4;
        double yD2 = y3 - y4;
        double xD3 = x1 - x3;
        double yD3 = y1 - y3;

        // cross is the determinant of the two direction vectors, and d1 and d2 are the numerators
        // of each segment's parameter. A parameter lies in [0, 1] when its numerator has the sign
        // of cross and no larger size, so the test needs no division. Example: (0,0)-(2,2) against
        // (0,2)-(2,0) gives cross -8 and d1 = d2 = -4, so both parameters are 0.5.
        double cross = xD2 * yD1 - yD2 * xD1;
        double d1 = yD2 * xD3 - xD2 * yD3;
        if (cross > 0) {
            if (d1 < 0 || d1 > cross) {
                return false;
            }
        }
        else if (cross < 0) {
            if (d1 > 0 || d1 < cross) {
                return false;
            }
        }
        double d2 = -yD1 * xD3 + xD1 * yD3;
        if (cross > 0) {
            if (d2 < 0 || d2 > cross) {
                return false;
            }
        }
        else if (cross < 0) {
            if (d2 > 0 || d2 < cross) {
                return false;
            }
        }
        // Parallel segments count only when the first three endpoints are collinear (zero triangle
        // area) and their x and y extents overlap, with touching ends included.
        if (cross == 0) {
            if (((y2 - y3) * x1 + (y3 - y1) * x2 + (y1 - y2) * x3 == 0) &&
                    ((x1 >= x3 && x1 <= x4) || (x1 <= x3 && x1 >= x4) ||
                            (x2 >= x3 && x2 <= x4) || (x2 <= x3 && x2 >= x4) ||
                            (x3 >= x1 && x3 <= x2) || (x3 <= x1 && x3 >= x2)) &&
                    ((y1 >= y3 && y1 <= y4) || (y1 <= y3 && y1 >= y4) ||
                            (y2 >= y3 && y2 <= y4) || (y2 <= y3 && y2 >= y4) ||
                            (y3 >= y1 && y3 <= y2) || (y3 <= y1 && y3 >= y2))) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * True when g1's point lies within or on g2's radius; g1's own radius plays no part.
     */
    private static boolean circlesOverlap(Geometry g1, Geometry g2) {
        // Distance formula
        float dx = Math.abs(g2.getX() - g1.getX());
        float dy = Math.abs(g2.getY() - g1.getY());
        return (float) Math.sqrt(dx * dx + dy * dy) <= g2.getRadius();
    }

    /**
     * Compares the circle centre's distance from the rectangle centre with the half-sizes plus the
     * radius, then falls back to the nearest corner. Example: a 10×10 rectangle at 0,0 and a
     * circle of radius 3 at (12,5) give cx 7 and cy 0, and cy is within the half-height, so it
     * hits.
     */
    private static boolean circleHitsRect(Geometry r, Geometry c) {
        float cx = Math.abs(c.getX() - r.getLeft() - r.getRight() / 2);
        float cy = Math.abs(c.getY() - r.getTop() - r.getBottom() / 2);
        if (cx > (r.getRight() / 2 + c.getRadius())) {
            return false;
        }
        if (cy > (r.getBottom() / 2 + c.getRadius())) {
            return false;
        }
        if (cx <= (r.getRight() / 2)) {
            return true;
        }
        if (cy <= (r.getBottom() / 2)) {
            return true;
        }
        float cornerDistanceSquared = (cx - r.getRight() / 2) * (cx - r.getRight() / 2) +
                (cy - r.getBottom() / 2) * (cy - r.getBottom() / 2);
        return cornerDistanceSquared <= c.getRadius() * c.getRadius();
    }

    /**
     * Reports a hit only if the segment crosses one of the four edges, so a segment lying wholly
     * inside returns false.
     */
    private static boolean rectEdgeCrosses(Geometry r, Geometry l) {
        Geometry r1 = new Geometry(r.getLeft(), r.getTop(), r.getLeft() + r.getRight(), r.getTop(), 0);
        Geometry r2 = new Geometry(r.getLeft(), r.getTop() + r.getBottom(), r.getLeft() + r.getRight(), r.getTop() + r.getBottom(), 0);
        Geometry r3 = new Geometry(r.getLeft(), r.getTop(), r.getLeft(), r.getTop() + r.getBottom(), 0);
        Geometry r4 = new Geometry(r.getLeft() + r.getRight(), r.getTop(), r.getLeft() + r.getRight(), r.getTop() + r.getBottom(), 0);
        return segmentsIntersect(r1, l) || segmentsIntersect(r2, l) || segmentsIntersect(r3, l) || segmentsIntersect(r4, l);
    }

    /**
     * Comparisons are inclusive, so rectangles that only touch count as overlapping.
     */
    private static boolean rectsOverlap(Geometry r1, Geometry r2) {
        float right = r1.getLeft() + r1.getRight();
        float bottom = r1.getTop() + r1.getBottom();
        float right1 = r2.getLeft() + r2.getRight();
        float bottom1 = r2.getTop() + r2.getBottom();

        // If one rectangle is on left side of other
        if ((r1.getLeft() > right1) || (right < r2.getLeft())) {
            return false;
        }
        // If one rectangle is above other
        return (!(r1.getTop() > bottom1) && !(bottom < r2.getTop()));
    }

    /**
     * True only when g1 lies strictly inside g2. Example: radius 2 at (0,0) lies inside radius 6
     * at (3,0) because 3 < 4. Equal radii never qualify.
     */
    private static boolean circleInsideCircle(Geometry g1, Geometry g2) {
        // Distance formula
        float dx = Math.abs(g1.getX() - g2.getX());
        float dy = Math.abs(g1.getY() - g2.getY());
        return Math.sqrt(dx * dx + dy * dy) < g2.getRadius() - g1.getRadius();
    }

    /**
     * Places the anchor at marker size plus padding from the marker, at the given angle in
     * degrees. Example: size 10, padding 4 and angle 90 give an offset of about (0, 14) and
     * BOTTOM_CENTER. A negative angle falls to BOTTOM_RIGHT and 360 or more to TOP_RIGHT. Other
     * shapes get a null anchor and a null alignment.
     */
    public static LabelPlacement computeAnchor(ChartLabel dso, float angle, float padding) {
        Point anchor;
        Alignment placement;
        Point p;
        float r = dso.getMarker().getSize() + padding;
        switch (dso.getShapeType()) {
            case CIRCLE:
            case ELLIPSE:
                p = polarToPoint(r, angle);
                anchor = new Point(p.getX() + dso.getMarker().getX(), p.getY() + dso.getMarker().getY());
                anchor = new Point(p.getX() + dso.getMarker().getX(), p.getY() + dso.getMarker().getY());
                if (angle == 0) placement = Alignment.CENTER_RIGHT;
                else if (angle < 90) placement = Alignment.BOTTOM_RIGHT;
                else if (angle == 90) placement = Alignment.BOTTOM_CENTER;
                else if (angle < 180) placement = Alignment.BOTTOM_LEFT;
                else if (angle == 180) placement = Alignment.CENTER_LEFT;
                else if (angle < 270) placement = Alignment.TOP_LEFT;
                else if (angle == 270) placement = Alignment.TOP_CENTER;
                else placement = Alignment.TOP_RIGHT;
                break;
            default:
                anchor = null;
                placement = null;
                break;
        }
        return new LabelPlacement(anchor, placement);
    }

    /**
     * Shifts the anchor by the full or half label size for each alignment to get the top-left
     * corner; the last branch covers TOP_RIGHT and any other value. Every branch reads the anchor,
     * so it must be non-null. Example: BOTTOM_CENTER, anchor (100, 50), r 40×12 and padding 4 give
     * (80, 46).
     */
    public static Geometry placeByAnchor(LabelPlacement placement, Rect r, Rect marker, float offset, float padding) {
        float x, y;
        if (placement.getPlacement() ==
                Alignment.CENTER_RIGHT) {
            x = placement.getAnchor().getX();
            y = placement.getAnchor().getY() - r.height() / 2f;
        }
        else if (placement.getPlacement() ==
                Alignment.BOTTOM_RIGHT) {
            x = placement.getAnchor().getX();
            y = placement.getAnchor().getY() - padding;
        }
        else if (placement.getPlacement() ==
                Alignment.BOTTOM_CENTER) {
            x = placement.getAnchor().getX() - r.width() / 2f;
            y = placement.getAnchor().getY() - padding;
        }
        else if (placement.getPlacement() ==
                Alignment.BOTTOM_LEFT) {
            x = placement.getAnchor().getX() - r.width();
            y = placement.getAnchor().getY() - padding;
        }
        else if (placement.getPlacement() ==
                Alignment.CENTER_LEFT) {
            x = placement.getAnchor().getX() - r.width();
            y = placement.getAnchor().getY() - r.height() / 2f;
        }
        else if (placement.getPlacement() ==
                Alignment.TOP_LEFT) {
            x = placement.getAnchor().getX() - r.width();
            y = padding + (placement.getAnchor().getY() - r.height());
        }
        else if (placement.getPlacement() ==
                Alignment.TOP_CENTER) {
            x = placement.getAnchor().getX() - r.width() / 2f;
            y = padding + (placement.getAnchor().getY() - r.height());
        }
        else {
            x = placement.getAnchor().getX();
            y = placement.getAnchor().getY() - r.height() + padding;
        }
        return new Geometry(x, y, r.width(), r.height());
    }

    /**
     * 0 degrees points along +x and 90 along +y; for example, radius 5 at 180 degrees gives about
     * (-5, 0).
     */
    public static Point polarToPoint(float radius, float theta) {
        // Convert to radians from degrees and calculate coordinates
        double rad = theta * Math.PI / 180;
        float x = (float) Math.cos(rad) * radius;
        float y = radius * (float) Math.sin(rad);
        return new Point(x, y);
    }

    /**
     * Returns the first point, in list order, whose circle strictly contains the given point's
     * circle, or null if there is none. The loop walks the list's snapshot, and each element must
     * be a PlottedPoint or the cast throws.
     */
    public static PlottedPoint findNearest(PlottedPoint point, CopyOnWriteArrayList collection) {
        PlottedPoint p;
        for (Object o : collection) {
            p = (PlottedPoint) o;
            if (circleInsideCircle(new Geometry(point.getX(), point.getY(), point.getSize()),
                                   new Geometry(p.getX(), p.getY(), p.getSize()))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Handles four pairs: a rectangle with a rectangle, circle or line, and a point with a circle.
     * The rectangle or point must come first; any other pairing returns false.
     */
    public static boolean collides(Geometry f1, Geometry f2) {
        switch (f1.getShape()) {
            case RECTANGLE:
                switch (f2.getShape()) {
                    case RECTANGLE:
                        return rectsOverlap(f1, f2);
                    case CIRCLE:
                        return circleHitsRect(f1, f2);
                    case LINE:
                        return rectEdgeCrosses(f1, f2);
                }
                return false;
            case POINT:
                switch (f2.getShape()) {
                    case CIRCLE:
                        return circlesOverlap(f1, f2);
                }
        }
        return false;
    }
}
