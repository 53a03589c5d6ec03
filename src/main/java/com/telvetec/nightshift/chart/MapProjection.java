/*
 * Projects between geographic or sky coordinates and screen pixels with a stereographic projection
 * centred on a chosen point. All state is static and shared: setViewport supplies the view size
 * and zoom, and setSinCenterLat and setCosCenterLat cache the trigonometry of the centre's
 * altitude. Those setters must run before screenToLatLng, latLngToScreen, computeBounds or
 * clampScale, because each of them reads the cached fields rather than recomputing them from its
 * arguments.
 */
package com.telvetec.nightshift.chart;

import app.constellation.CircleShape;
import app.constellation.Point;
import app.route.Dimensions;
import com.telvetec.nightshift.Astronomy;

public abstract class MapProjection {
    private static final double DEG_TO_RAD = Math.PI / 180;
    private static double cosCenterLat;
    private static float scale;
    private static double sinCenterLat;
    private static float viewHeight;
    private static float viewWidth;

    // Inverse stereographic projection of a screen position around the view centre
    public static Dimensions screenToLatLng(float screenX, float screenY, double centerLonDeg, Dimensions centerDimensions) {
        // Converts pixels to projected plane units: the offset from the view centre is divided by
        // scale/DEG_TO_RAD, which is scale·180/π pixels per unit, and y is negated because screen
        // y grows downward.
        double x = (((double) screenX) - (viewWidth / 2d)) / (scale / DEG_TO_RAD);
        double y = (((double) screenY) - (viewHeight / 2d)) / -(scale / DEG_TO_RAD);
        // At the exact centre rho is zero, and the formulas below would divide by it, so the
        // centre point is returned directly.
        if (x == 0 && y == 0) {
            return new Dimensions(centerDimensions.getAzimuth(), centerDimensions.getAltitude());
        }
        double lon0 = Math.toRadians(centerLonDeg);
        double rho = Math.sqrt(x * x + y * y);
        // c is the angular distance from the centre; for example, rho = 2 gives c = 2·atan(1) =
        // π/2, a point 90° away.
        double c = 2.0 * Math.atan2(rho, 2.0);
        double cosC = Math.cos(c);
        double sinC = Math.sin(c);
        double lat = Math.asin(cosC * sinCenterLat + (y * sinC * cosCenterLat / rho));
        double lon = lon0 + Math.atan2(x * sinC, rho * cosCenterLat * cosC - y * sinCenterLat * sinC);
        return new Dimensions(Astronomy.normalizeDegrees(Math.toDegrees(lon)), Astronomy.wrapSignedDegrees(Math.toDegrees(lat)));
    }

    static CircleShape computeBounds(double phi) {
        double latRad = Math.toRadians(phi);
        double zoomLevel = 2 * cosCenterLat / (sinCenterLat + Math.sin(latRad));
        double southZoomLevel = 2 * Math.cos(latRad) / (sinCenterLat + Math.sin(latRad));

        final int minX = (int) Math.floor(viewWidth / 2d - (scale * (0)) / DEG_TO_RAD);
        final int minY = (int) Math.floor(viewHeight / 2d - (scale * zoomLevel) / DEG_TO_RAD);
        final int size = (int) Math.floor(Math.abs(scale * southZoomLevel / DEG_TO_RAD));

        return new CircleShape(minX, minY, size);
    }

    // Stereographic projection onto the screen; null when the point lies on the far hemisphere
    public static Point latLngToScreen(Dimensions dimensions, Dimensions centerDimensions) {
        final double lat = Math.toRadians(dimensions.getAzimuth());
        final double lon = Math.toRadians(dimensions.getAltitude());
        final double centerLon = Math.toRadians(centerDimensions.getAzimuth());
        final double centerLat = Math.toRadians(centerDimensions.getAltitude());
        // k1 is the cosine of the angular distance from the centre, using the cached centre
        // latitude; k1 ≤ 0, or NaN, fails the check and yields null.
        final double k1 = cosCenterLat * Math.cos(lon) * Math.cos(lat - centerLon) + sinCenterLat * Math.sin(lon);

        if (!(k1 > 0)) {
            return null;
        }

        // 2/(1+k1) is the stereographic stretch; it is 1 at the centre and grows toward the
        // horizon.
        final double x = -(Math.cos(lon) * Math.sin(lat - centerLon)) * (2 / (1 + k1));
        final double y = (Math.sin(lon) * cosCenterLat - Math.cos(lon) * Math.cos(lat - centerLon) * sinCenterLat) * (2 / (1 + k1));

        final int mapX = (int) Math.floor(viewWidth / 2d - (scale * x) / DEG_TO_RAD);
        final int mapY = (int) Math.floor(viewHeight / 2d - (scale * y) / DEG_TO_RAD);

        return new Point(mapX, mapY);
    }

    /**
     * Axis lengths are divided by 120 and multiplied by the zoom; a null major axis returns
     * clampMin for both values, and a null minor axis copies the major.
     */
    public static Point clampScale(Double majorAxis, Double minorAxis, float clampMin, boolean clampMax) {
        float majorScale = clampMin;
        float minorScale = clampMin;

        if (majorAxis != null) {
            majorScale = majorAxis.floatValue() / 120 * scale;

            if (minorAxis != null) {
                minorScale = minorAxis.floatValue() / 120 * scale;
            } else {
                minorScale = majorScale;
            }

            // Raises a too-small major axis to clampMin and scales the minor axis by the same
            // ratio to keep the aspect; for example, 1 and 0.5 with clampMin 4 become 4 and 2.
            if (clampMax && majorScale < clampMin) {
                minorScale *= (clampMin / majorScale);
                majorScale = clampMin;
            }

            // The minor axis never goes below one pixel once a major axis is given.
            if (minorScale < 1) {
                minorScale = 1;
            }
        }

        return new Point(majorScale, minorScale);
    }

    public static void setViewport(float width, float height, float zoom) {
        viewWidth = width;
        viewHeight = height;
        scale = zoom;
    }

    static void setCosCenterLat(Dimensions dimensions) {
        cosCenterLat = Math.cos(Math.toRadians(dimensions.getAltitude()));
    }

    public static void setSinCenterLat(Dimensions centerDimensions) {
        sinCenterLat = Math.sin(Math.toRadians(centerDimensions.getAltitude()));
    }
}
