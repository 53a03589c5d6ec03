package app.chart2;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.core.graphics.ColorUtils;

import app.chart.CelestialBody;
import app.chart.ChartBody;
import app.chart.ChartUiConfig;
import app.chart.IndexHolder;
import app.chart.MarkerStyle;
import app.chart.ProjectionPair;
import app.constellation.Alignment;
import app.constellation.CircleShape;
import app.constellation.Geometry;
import app.constellation.Point;
import app.constellation.ShapeGeometry;
import app.constellation.ShapeType;
import app.route.Dimensions;
import com.telvetec.nightshift.chart.ChartView.SpectralClass;
import kotlin.collections.CollectionsKt;

import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.NightshiftUtils;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helper for drawing and projecting star chart objects
 */
public abstract class ChartHelper {

    /**
     * Some static values used by drawing functions and calculations
     */
    private static float width;
    /**
     * Chart size and scale are process-wide statics read by every projection method, so
     * setDimensions and setScale must run before projecting, and each change applies to all later
     * calls.
     */
    private static float height;
    private static float scale;

    public static final float getHeight() {
        return height;
    }

    public static final float getScale() {
        return scale;
    }

    public static final float getWidth() {
        return width;
    }

    /**
     * Sine and cosine of the chart center's latitude, set together by setCenterLatitude. Until
     * then both are 0, and geoToScreen returns null for every point.
     */
    private static double cosLat;
    private static double sinLat;

    public static final double getCosLat() {
        return cosLat;
    }

    public static final double getSinLat() {
        return sinLat;
    }

    /**
     * Spectral classes of stars
     */
    private static final List spectralClasses = CollectionsKt.listOf(
            new SpectralClass("O", ColorUtils.HSLToColor(new float[]{227.0f, 1f, .80f})),
            new SpectralClass("B", ColorUtils.HSLToColor(new float[]{225.0f, 1f, .83f})),
            new SpectralClass("A", ColorUtils.HSLToColor(new float[]{225.0f, 1f, .90f})),
            new SpectralClass("F", ColorUtils.HSLToColor(new float[]{248.0f, 1f, .98f})),
            new SpectralClass("G", ColorUtils.HSLToColor(new float[]{29.0f, 1f, .96f})),
            new SpectralClass("K", ColorUtils.HSLToColor(new float[]{31.0f, 1f, .82f})),
            new SpectralClass("M", ColorUtils.HSLToColor(new float[]{39.0f, 1f, .72f}))
    );

    /**
     * findSpectralClass returns the first entry whose letter matches, so a repeated letter would
     * shadow the later entry.
     */
    public static final List getSpectralClasses() {
        return spectralClasses;
    }

    /**
     * Palette of colors of various drawn objects
     */
    private static int[] palette = {
            Color.rgb(250, 248, 242),
            Color.rgb(255, 255, 242),
            Color.rgb(240, 198, 29),
            Color.rgb(253, 199, 145),
            Color.rgb(224, 196, 34),
            Color.rgb(220, 241, 245),
            Color.rgb(57, 182, 247)
    };

    public static final int[] getPalette() {
        return palette;
    }

    private static IndexHolder[] directions = {
            new IndexHolder(0, 45),
            new IndexHolder(0, 135),
            new IndexHolder(0, 225),
            new IndexHolder(0, 315),
            new IndexHolder(0, 90),
            new IndexHolder(0, 270),
            new IndexHolder(0, 0),
            new IndexHolder(0, 180)
    };

    public static final IndexHolder[] getDirections() {
        return directions;
    }

    public static final void setWidth(float w) {
        width = w;
    }

    public static final void setHeight(float h) {
        height = h;
    }

    public static final void setScale(float s) {
        scale = s;
    }

    public static final void setCosLat(double c) {
        cosLat = c;
    }

    public static final void setSinLat(double l) {
        sinLat = l;
    }

    public static final ChartCalculator Companion = new ChartCalculator((DefaultConstructorMarker) null);

    public static final class ChartCalculator {

        /**
         * Returns
         * A flag indicating if the circle described by a lies fully inside the circle described by b.
         */
        private boolean overlaps(Geometry a, Geometry b) {
            float dx = Math.abs(a.getX() - b.getX());
            float dy = Math.abs(a.getY() - b.getY());
            double d = Math.sqrt(dx * dx + dy * dy);
            // Strict containment: the distance between centers must be below b's radius minus a's.
            // For a with radius 2 at (3, 4) and b with radius 10 at the origin, 5 < 8 holds; equal
            // circles, or a larger a, never count.
            return d < (double) (b.getRadius() - a.getRadius());
        }

        /**
         * Draw a cross-hair around a chart object
         *
         *  @param canvas       The canvas object to be drawn on
         *  @param projection   MarkerStyle object
         *  @param fFrom        The offset of the inner end of the cross bars from the circle, in px
         *  @param fTo          The offset of the outer end of the cross bars from the circle, in px
         *  @param paint        Paint object
         *  @param color        Color int
         */
        public final void drawCrosshair(Canvas canvas, MarkerStyle projection, float fFrom, float fTo, Paint paint, int color) {
            // Each of the four bars runs along an axis from radius + fFrom to radius + fTo off the
            // center. With radius 5, fFrom 2 and fTo 8 the left bar spans 7 to 13 px left of the
            // center.
            Intrinsics.checkNotNullParameter(canvas, "canvas");
            Intrinsics.checkNotNullParameter(projection, "projection");
            Intrinsics.checkNotNullParameter(paint, "paint");
            // The paint keeps this color after the call returns.
            paint.setColor(color);
            canvas.drawLine(
                    projection.getOffsetX() - projection.getRadius() - fTo,
                    projection.getOffsetY(),
                    projection.getOffsetX() - projection.getRadius() - fFrom,
                    projection.getOffsetY(), paint);
            canvas.drawLine(
                    projection.getOffsetX() + projection.getRadius() + fTo,
                    projection.getOffsetY(),
                    projection.getOffsetX() + projection.getRadius() + fFrom,
                    projection.getOffsetY(), paint);
            canvas.drawLine(
                    projection.getOffsetX(),
                    projection.getOffsetY() - projection.getRadius() - fTo,
                    projection.getOffsetX(),
                    projection.getOffsetY() - projection.getRadius() - fFrom, paint);
            canvas.drawLine(
                    projection.getOffsetX(),
                    projection.getOffsetY() + projection.getRadius() + fTo,
                    projection.getOffsetX(),
                    projection.getOffsetY() + projection.getRadius() + fFrom, paint);
        }

        /**
         * Draws a star onto canvas, as a spiked polygon when its marker radius exceeds the
         * threshold, else as a circle
         *
         * @param canvas    The canvas object to draw on
         * @param body      The ChartBody object representing the star being drawn
         * @param path      The Path object representing the polygon to draw a regular star
         * @param paint     A Paint object used to draw the star itself
         * @param paint2    A Paint object used to draw the circle around the star
         * @param threshold Threshold value for drawing rounded star
         */
        public final void drawStar(Canvas canvas, ChartBody body, Path path, Paint paint,
                                   Paint paint2, float threshold, ChartUiConfig chartUIConfig) {

            Intrinsics.checkNotNullParameter(canvas, "canvas");
            Intrinsics.checkNotNullParameter(body, "star");
            Intrinsics.checkNotNullParameter(path, "path");
            Intrinsics.checkNotNullParameter(chartUIConfig, "chartUIConfig");

            MarkerStyle projection = body.getMarker();
            if (projection != null) {

                float starX = projection.getOffsetX();
                float starY = projection.getOffsetY();

                // The halo circle goes first so the star is painted over it; it extends lineWidth
                // past the marker radius.
                canvas.drawCircle(starX, starY, projection.getRadius() + chartUIConfig.getLineWidth(), paint2);

                if (projection.getRadius() > threshold) {
                    // Notch points depend only on threshold, tips only on radius. With threshold
                    // 3, shortLine is 1.84 and crookedLine 0.76; radius 6 puts the vertical tips
                    // 18 px out, the side tips 12 and the diagonal corners 6 along each axis.
                    float shortLine = (threshold / 1.5f) * 0.92f;
                    float crookedLine = threshold / 1.5f * 0.38f;
                    float longLine = (float) (projection.getRadius() * 3);
                    float sideLine = (float) (projection.getRadius() * 2);
                    float diagonalLine = (float) projection.getRadius();

                    // Sixteen vertices alternate notches and tips: top, upper-left corner, left,
                    // lower-left, bottom, lower-right, right and upper-right.
                    path.moveTo(starX + crookedLine, starY - shortLine);
                    path.lineTo(starX, starY - longLine);
                    path.lineTo(starX - crookedLine, starY - shortLine);
                    path.lineTo(starX - diagonalLine, starY - diagonalLine);
                    path.lineTo(starX - shortLine, starY - crookedLine);
                    path.lineTo(starX - sideLine, starY);
                    path.lineTo(starX - shortLine, starY + crookedLine);
                    path.lineTo(starX - diagonalLine, starY + diagonalLine);
                    path.lineTo(starX - crookedLine, starY + shortLine);
                    path.lineTo(starX, starY + longLine);
                    path.lineTo(starX + crookedLine, starY + shortLine);
                    path.lineTo(starX + diagonalLine, starY + diagonalLine);
                    path.lineTo(starX + shortLine, starY + crookedLine);
                    path.lineTo(starX + sideLine, starY);
                    path.lineTo(starX + shortLine, starY - crookedLine);
                    path.lineTo(starX + diagonalLine, starY - diagonalLine);
                    canvas.drawPath(path, paint);
                    // The caller's Path is reused, so it is emptied here; otherwise the next star
                    // would be appended to this outline.
                    path.reset();

                } else {

                    canvas.drawCircle(starX, starY, projection.getRadius(), paint);
                }
            }
        }

        /**
         * Linearly maps raOffset onto the range between fromAltitudeDeg - 1.5 and
         * maxAltitudeDeg
         *
         * @param fromAltitudeDeg   The altitude value as a starting point
         * @param maxAltitudeDeg    The altitude value as a destination point
         * @param raOffset          The offset to map; when null, fromAltitudeDeg is returned
         * @param scale             Chart scale
         * @param decOffset         The dec offset
         * @param defaultDistance   Default distance, in px per unit
         */
        public final double interpolate(double fromAltitudeDeg, double maxAltitudeDeg,
                                        Float raOffset, float scale, float decOffset, float defaultDistance) {

            // Example: from 10, max 20, scale 2 and defaultDistance 5 give a minimum of 8.5 and a
            // ratio of 11.5 / 10 = 1.15; raOffset 4 with decOffset 0 maps to 4 × 1.15 + 8.5 =
            // 13.1. A zero scale or defaultDistance makes the ratio non-finite.
            double minAltitudeDeg = fromAltitudeDeg - 1.5;
            double pixelValue = scale * defaultDistance;
            double rawRatio = ((maxAltitudeDeg - minAltitudeDeg) / pixelValue);

            double correctedValue = fromAltitudeDeg;
            if (raOffset != null) {
                correctedValue = ((raOffset - (decOffset * defaultDistance)) * rawRatio + minAltitudeDeg);
            }
            return correctedValue;
        }

        /**
         * Projects starting coordinates of touch in pixels and returns declination/right ascension
         * coordinates
         *
         * @param xF        Horizontal coordinate of touch on a device's screen
         * @param yF        Vertical coordinate of touch on a device's screen
         * @param longitude Observatory geographical longitude
         * @param center    The coordinates of chart where center projection line is aimed
         */
        public final Dimensions screenToGeo(float xF, float yF, double longitude, Dimensions center) {
            Intrinsics.checkNotNullParameter(center, "center");
            // Pixel offsets from the view center become projection units by dividing by
            // scale/(π/180), with the sign flipped to undo geoToScreen. With scale 1, a touch 57.3
            // px right of center gives dx of about -1.
            double dx = ((double) xF - (double) ChartHelper.getWidth() / 2.0D)
                    / -((double) ChartHelper.getScale() / 0.017453292519943295D);
            double dy = ((double) yF - (double) ChartHelper.getHeight() / 2.0D)
                    / -((double) ChartHelper.getScale() / 0.017453292519943295D);
            double proj = Math.sqrt(dx * dx + dy * dy);
            double lat;
            double lon;

            // At the exact center proj is 0 and the divisions by proj below would give NaN, so the
            // center's own coordinates are returned.
            if (dx == 0.0D && dy == 0.0D) {
                lat = center.getAltitude();
                lon = center.getAzimuth();
            } else {

                // Longitude comes from this argument while latitude comes from the cached
                // sinLat/cosLat, so both must describe the same center geoToScreen uses for this
                // to invert it.
                double radLonObs = Math.toRadians(longitude);

                // angular distance from the chart center
                double c = 2 * Math.atan2(proj, 2.0D);
                // c = 2·atan(proj/2) inverts the factor 2/(1 + cos c) used in geoToScreen.
                double cosCi = Math.cos(c);
                double sinCi = Math.sin(c);

                lat = Astronomy.wrapSignedDegrees(Math.toDegrees(Math.asin(cosCi * getSinLat() + dy * sinCi * getCosLat() / proj)));
                lon = Astronomy.normalizeDegrees(Math.toDegrees(radLonObs + Math.atan2(-dx * sinCi, proj * getCosLat() * cosCi - dy * getSinLat() * sinCi)));
            }

            // Dimensions holds longitude as width and latitude as height throughout this class.
            return new Dimensions(lon, lat);
        }

        /**
         * A pair of color integers
         */
        public static final class IntPair {
            private final int first;
            private final int second;

            public IntPair(int first, int second) {
                this.first = first;
                this.second = second;
            }

            public final int getFirst() {
                return first;
            }

            public final int getSecond() {
                return second;
            }
        }

        /**
         * Projects a circle of constant altitude onto the chart, returning its center and
         * radius in px
         */
        public final CircleShape projectStar(double altitudeDeg) {

            // Worked example at latitude 45° and altitude 45°: all sines and cosines are 0.7071,
            // so k and the radius are 1 unit, about 57 px at scale 1, and the circle's center sits
            // 57 px above the view center. At altitude equal to minus the latitude the shared
            // denominator is 0.
            double radAlt = Math.toRadians(altitudeDeg);
            double k = (2 * ChartHelper.getCosLat()) / (ChartHelper.getSinLat() + Math.sin(radAlt));
            // The x term is multiplied by 0, so the circle is always centered horizontally.
            double xF = (ChartHelper.getWidth() / 2) - (ChartHelper.getScale() * 0.0D) / 0.017453292519943295D;
            xF = Math.floor(xF);
            double yF = (ChartHelper.getHeight() / 2) - (k * ChartHelper.getScale()) / 0.017453292519943295D;
            yF = Math.floor(yF);
            double radius = (ChartHelper.getScale() * ((Math.cos(radAlt) * 2) / (ChartHelper.getSinLat() + Math.sin(radAlt)))) / 0.017453292519943295D;

            // The denominator is negative when sin(alt) < -sinLat, so the magnitude is taken; all
            // three values are floored to whole pixels.
            radius = Math.abs(radius);
            radius = Math.floor(radius);

            return new CircleShape((float) xF, (float) yF, (float) radius);
        }

        /**
         * Projects starting geographical coordinates onto a plane, in pixels
         *
         * @param center    The coordinates of chart where center projection line is aimed
         * @param object     The geographical coordinates, in degrees, and return pixelX, pixelY values
         */
        public final Point geoToScreen(Dimensions object, Dimensions center) {
            Intrinsics.checkNotNullParameter(object, "position");
            Intrinsics.checkNotNullParameter(center, "center");

            double fraction;
            double pixelX;
            double pixelY;
            int pixelXrounded = 0;
            int pixelYrounded = 0;

            double radLon = Math.toRadians(object.getAzimuth());
            double radBeta = Math.toRadians(object.getAltitude());
            double radAlpha = Math.toRadians(center.getAzimuth());
            Math.toRadians(center.getAltitude());
            double deltaRa = (radLon - radAlpha);
            // cosC is the cosine of the angular distance from the chart center, with the center's
            // latitude taken from the cached sinLat/cosLat.
            double cosC = Math.sin(radBeta) * ChartHelper.getSinLat() + Math.cos(radBeta) * ChartHelper.getCosLat() * Math.cos(deltaRa);

            Point output = null;

            // only points on the visible hemisphere are projected
            if (cosC > 0) {
                // Stereographic factor: 1 at the center, approaching 2 at 90° away, so the horizon
                // lies about 2 × scale/(π/180) px from the center.
                fraction = 2 / (1 + cosC);
                pixelX = -(Math.cos(radBeta) * Math.sin(deltaRa)) * fraction;
                pixelY = (Math.sin(radBeta) * ChartHelper.getCosLat() - Math.cos(radBeta) * Math.cos(deltaRa) * ChartHelper.getSinLat()) * fraction;

                // Same px-per-unit factor as screenToGeo; values are floored before the int cast
                // so negatives round down, not toward zero.
                pixelX = (Math.floor(ChartHelper.getWidth() / 2 - (ChartHelper.getScale() * pixelX) / 0.017453292519943295D));
                pixelXrounded = (int) pixelX;
                pixelY = (Math.floor(ChartHelper.getHeight() / 2 - (ChartHelper.getScale() * pixelY) / 0.017453292519943295D));
                pixelYrounded = (int) pixelY;
                output = new Point(pixelXrounded, pixelYrounded);
            }

            // Null for points 90° or more from the center; callers must handle it.
            return output;
        }

        /**
         * Places a label beside a body's marker. vertOffset is the angle passed to polarToPoint
         * and compared with 0, 90, 180 and 270; horzOffset is the gap beyond the marker radius.
         * Returns null when the body or its marker is missing; for targets other than CIRCLE and
         * ELLIPSE both halves of the pair are null.
         */
        public final ProjectionPair buildLabelPlacement(CelestialBody label, float vertOffset, float horzOffset) {
            Intrinsics.checkNotNullParameter(label, "label");

            MarkerStyle projection = null;
            ChartBody body = label.getBody();
            if (body != null)
                projection = body.getMarker();
            if (projection != null) {

                double distance = projection.getRadius();
                float labelRadius = projection.getRadius() + horzOffset;

                Point primary = null;
                Alignment secondary = null;

                if (label.getTarget() == ShapeType.CIRCLE || label.getTarget() == ShapeType.ELLIPSE) {

                    Point labelPositionPolar = ShapeGeometry.polarToPoint((float) labelRadius, vertOffset);
                    primary = new Point(labelPositionPolar.getX() + projection.getOffsetX(), labelPositionPolar.getY() + projection.getOffsetY());
                    double labelX =(double) labelPositionPolar.getX() + projection.getOffsetX();
                    double labelY = (double) labelPositionPolar.getY() + projection.getOffsetY();
                    // Exact axis angles get centered alignments, angles between them corner
                    // alignments. Any other value below 90, negatives included, yields
                    // BOTTOM_RIGHT, and anything above 270 TOP_RIGHT.
                    if (vertOffset == 0.0F) {
                        secondary = Alignment.CENTER_RIGHT;
                    } else if (vertOffset < 90) {
                        secondary = Alignment.BOTTOM_RIGHT;
                    } else if (vertOffset == 90.0F) {
                        secondary = Alignment.BOTTOM_CENTER;
                    } else if (vertOffset < 180) {
                        secondary = Alignment.BOTTOM_LEFT;
                    } else if (vertOffset == 180.0F) {
                        secondary = Alignment.CENTER_LEFT;
                    } else if (vertOffset < 270) {
                        secondary = Alignment.TOP_LEFT;
                    } else if (vertOffset == 270.0F) {
                        secondary = Alignment.TOP_CENTER;
                    } else {
                        secondary = Alignment.TOP_RIGHT;
                    }
                    // we got everything we need. A pair of direction and label offset
                }
                return new ProjectionPair(primary, secondary);
            }
            return null;
        }

        /**
         * This function is meant to return a size of Geometry rectangle of a label,
         * aligned according to position of a star
         *
         * @param labelPair             A ProjectionPair object representing positioning and
         *                              placement of a label
         * @param labelPrimaryBounds    Bounding rectangle object for a label within primary bounds
         * @param labelSecondaryBounds  Bounding rectangle object for a label within secondary
         *                              bounds
         * @param offsetY               Vertical offset applied to labels above or below the star
         */
        public final Geometry computeLabelBounds(ProjectionPair labelPair, Rect labelPrimaryBounds, Rect labelSecondaryBounds,
                                                 float offsetX, float offsetY) {

            // Turns the anchor point and alignment into the label's top-left corner; the result
            // always has labelPrimaryBounds' size, and is null when labelPair or its point is
            // null. With anchor (100, 50), a 40 × 10 label and offsetY 3: CENTER_LEFT gives (60,
            // 45), BOTTOM_LEFT (60, 47), TOP_LEFT (60, 43).
            Intrinsics.checkNotNullParameter(labelPrimaryBounds, "labelPrimaryBounds");
            Intrinsics.checkNotNullParameter(labelSecondaryBounds, "labelSecondaryBounds");

            float rectAlignX;
            float rectAlignY;

            Geometry labelBounds = null;

            if (labelPair != null && labelPair.getPrimary() != null) {

                if (labelPair.getSecondary() == Alignment.CENTER_RIGHT) {
                    rectAlignX = labelPair.getPrimary().getX();
                    rectAlignY = labelPair.getPrimary().getY() - (float) labelPrimaryBounds.height() / 2.0F;
                } else if (labelPair.getSecondary() == Alignment.BOTTOM_RIGHT) {
                    rectAlignX = labelPair.getPrimary().getX();
                    rectAlignY = labelPair.getPrimary().getY() - offsetY;
                    float rectTranslateY = offsetX + (float) labelPrimaryBounds.height();
                } else if (labelPair.getSecondary() == Alignment.BOTTOM_CENTER) {
                    rectAlignX = labelPair.getPrimary().getX() - (float) labelPrimaryBounds.width() / 2.0F;
                    rectAlignY = labelPair.getPrimary().getY() - offsetY;
                    float rectJustifyX = labelPair.getPrimary().getX() - (float) (labelSecondaryBounds.width() / 2);
                    float rectTranslateY = offsetX + (float) labelPrimaryBounds.height();
                } else if (labelPair.getSecondary() == Alignment.BOTTOM_LEFT) {
                    rectAlignX = labelPair.getPrimary().getX() - (float) labelPrimaryBounds.width();
                    rectAlignY = labelPair.getPrimary().getY() - offsetY;
                    float rectJustifyX = labelPair.getPrimary().getX() - (float) labelSecondaryBounds.width();
                    float rectTranslateY = offsetX + (float) labelPrimaryBounds.height();
                } else if (labelPair.getSecondary() == Alignment.CENTER_LEFT) {
                    rectAlignX = labelPair.getPrimary().getX() - (float) labelPrimaryBounds.width();
                    rectAlignY = labelPair.getPrimary().getY() - (float) labelPrimaryBounds.height() / 2.0F;
                    float rectJustifyX = labelPair.getPrimary().getX() - (float) labelSecondaryBounds.width();
                    float rectTranslateY = (float) labelPrimaryBounds.height() / 2.0F;
                } else if (labelPair.getSecondary() == Alignment.TOP_LEFT) {
                    rectAlignX = labelPair.getPrimary().getX() - (float) labelPrimaryBounds.width();
                    rectAlignY = labelPair.getPrimary().getY() - (float) labelPrimaryBounds.height() + offsetY;
                    float rectJustifyX = labelPair.getPrimary().getX() - (float) labelSecondaryBounds.width();
                    float rectJustifyY = labelPair.getPrimary().getY() - (float) labelSecondaryBounds.height();
                } else if (labelPair.getSecondary() == Alignment.TOP_CENTER) {
                    rectAlignX = labelPair.getPrimary().getX() - (float) labelPrimaryBounds.width() / 2.0F;
                    rectAlignY = labelPair.getPrimary().getY() - (float) labelPrimaryBounds.height() + offsetY;
                    float rectJustifyX = labelPair.getPrimary().getX() - (float) (labelSecondaryBounds.width() / 2);
                    float rectJustifyY = labelPair.getPrimary().getY() - (float) labelSecondaryBounds.height();
                } else {
                    // This branch covers TOP_RIGHT and a null alignment alike.
                    rectAlignX = labelPair.getPrimary().getX();
                    rectAlignY = labelPair.getPrimary().getY() - (float) labelPrimaryBounds.height() + offsetY;
                    float rectJustifyX = 0.0F;
                    float rectJustifyY = 0.0F - (float) labelSecondaryBounds.height();
                }
                labelBounds = new Geometry(rectAlignX, rectAlignY, labelPrimaryBounds.width(), (float) labelPrimaryBounds.height());
            }
            return labelBounds;
        }

        /**
         * Returns a larger scale when the supporter flag is set
         * @param pref SharedPreferences instance
         */
        public final float getSupporterScale(SharedPreferences pref) {
            // Null preferences count as the flag being off.
            return pref != null && pref.getBoolean("preferences_supporter_flag", false) ? 9.5f : 7.5f;
        }

        public final int[] getPalette() {
            return ChartHelper.getPalette();
        }

        /**
         * Returns the palette color at the given position
         */
        public final int getPaletteColor(int pos) {
            // pos must index the seven-entry palette.
            return getPalette()[pos];
        }

        public final IndexHolder[] getDirections() {
            return ChartHelper.getDirections();
        }

        /**
         * Finds the first of existingStars whose marker fully contains the marker of the given star.
         *
         * @param body            The underlying ChartBody object
         * @param existingStars   A List containing other ChartBody objects which may or may not
         *                        overlap the current one.
         */
        public final ChartBody findOverlappingStar(ChartBody body, List existingStars) {

            // Returns the first match in list order and logs it. Null when the star has no marker,
            // the list is empty, or no marker contains it. The list may hold the star itself,
            // since overlaps never matches equal circles.
            Intrinsics.checkNotNullParameter(body, "star");
            Intrinsics.checkNotNullParameter(existingStars, "existingStars");

            ChartBody overlappingStar = null;
            MarkerStyle projection = body.getMarker();

            Iterator iterator = existingStars.iterator();
            while (iterator.hasNext()) {

                // Every element must be a ChartBody; anything else fails the cast.
                ChartBody test = (ChartBody) iterator.next();
                MarkerStyle testProjection = test.getMarker();
                if (projection != null && testProjection != null) {

                    Geometry r1 = new Geometry(projection.getOffsetX(), projection.getOffsetY(), projection.getRadius());
                    Geometry r2 = new Geometry(testProjection.getOffsetX(), testProjection.getOffsetY(), testProjection.getRadius());

                    if (this.overlaps(r1, r2)) {
                        overlappingStar = test;
                        NightshiftUtils.logMessage("Full overlap detected");
                        return overlappingStar;
                    }
                }
            }
            return overlappingStar;
        }

        /**
         * Returns the color of the star's spectral class, or null when the star is not
         * bright enough or its class is unknown
         *
         * @param magnitude     Star's magnitude, double value
         * @param treshold      Maximum magnitude it has to fall into
         * @param spectralClass String value representing spectral class
         */
        public final Integer findSpectralClass(Double magnitude, double treshold, String spectralClass) {

            // A null magnitude counts as 15, so it passes only when treshold exceeds 15; a null
            // class always yields null.
            boolean testMagnitude = spectralClass != null && (magnitude != null ? magnitude : 15) < treshold;

            Integer result = null;

            if (testMagnitude)
                for (Object entry : ChartHelper.getSpectralClasses()) {
                    SpectralClass type = (SpectralClass) entry;
                    // Only the first letter is compared, so "K3III" matches K; the class needs at
                    // least one character.
                    if (Intrinsics.areEqual(type.getLabel(), spectralClass.substring(0, 1))) {
                        result = type.getColor();
                        return result;
                    }
                }

            return result;
        }

        /**
         * Scales the difference between objectHeight and padding by the label offset of the
         * config and adds the base unit, never returning less than the base unit
         *
         * @param chartUIConfig The ChartUiConfig object with settings related to chart on
         *                      the screen
         * @param objectHeight    Object's altitude in degrees above horizons
         * @param padding       Degrees subtracted from objectHeight
         */
        public final float clampToMin(ChartUiConfig chartUIConfig, float objectHeight, double padding) {
            Intrinsics.checkNotNullParameter(chartUIConfig, "chartUIConfig");
            // Example: base unit 10, label offset 0.5, objectHeight 30 and padding 10 give 10 + 20
            // × 0.5 = 20; objectHeight 5 would give 7.5 and is raised to 10.
            float h = chartUIConfig.getBaseUnit();
            float label = chartUIConfig.getLabelOffset();
            float calc = (h + ((objectHeight - (float) padding) * label));
            return calc < chartUIConfig.getBaseUnit() ? chartUIConfig.getBaseUnit() : calc;
        }

        /**
         * Returns (rawSize, dx), each input divided by 60 and multiplied by scale; a null dy falls
         * back to rightAscension. Example: rightAscension 30, dy 15 and scale 4 give (2, 1). With
         * supporterFlag and supporterScale 7.5, 2 is raised to 7.5 and dx scaled by the same 3.75,
         * keeping the ratio. Without rightAscension both values are supporterScale.
         */
        public final Point computeLabelSize(float scale, Double rightAscension, Double dy,
                                            float supporterScale, boolean supporterFlag) {

            float dx = supporterScale;
            if (rightAscension != null) {

                double value = rightAscension;

                float rawSize = ((float) value / 60.0F) * scale;
                if (dy != null) {
                    dx = ((float) (double) dy / 60.0F) * scale;
                } else {
                    dx = rawSize;
                }

                if (supporterFlag && rawSize < supporterScale) {
                    float corrective = supporterScale / rawSize;
                    rawSize = supporterScale;
                    dx *= corrective;
                }

                // Only dx is floored at 1 px; rawSize is not.
                if (dx < 1.0F) {
                    dx = 1.0F;
                }
                return new Point(rawSize, dx);
            }
            return new Point(supporterScale, dx);
        }

        /**
         * Returns the color with its lightness reduced according to magnitude, paired with a
         * slightly lighter variant of it
         *
         * @param magnitude     Star's magnitude
         * @param color         Base color int
         */
        public final IntPair getShadedColors(double magnitude, int color) {
            // Lightness falls by a seventeenth of itself per magnitude above 4 and never rises.
            // Example: lightness 0.8 at magnitude 8.25 becomes 0.8 − 4.25 × 0.8 / 17 = 0.6, with
            // highlight 0.7. Hue and saturation are kept.
            float[] hsl = {0.0F, 0.0F, 0.0F};
            ColorUtils.colorToHSL(color, hsl);
            float lightness = hsl[2];
            float dimmed = lightness - ((float) magnitude - 4.0F) * lightness / 17.0F;
            if (!(dimmed > lightness)) {
                lightness = dimmed;
            }
            if (lightness < 0.0F) {
                lightness = 0.0F;
            }
            // The highlight is 0.1 lighter, capped at full lightness.
            float highlight = 0.1F + lightness;
            if (highlight > 1.0F) {
                highlight = 1.0F;
            }
            float[] baseHsl = {hsl[0], hsl[1], lightness};
            float[] highlightHsl = {hsl[0], hsl[1], highlight};
            return new IntPair(ColorUtils.HSLToColor(baseHsl), ColorUtils.HSLToColor(highlightHsl));
        }

        /**
         * Sets both width and height of the chart
         *
         * @param destWidth     New width value (in px)
         * @param destHeight      New height value (in px)
         */
        public final void setDimensions(float destWidth, float destHeight) {
            // These statics are shared, so the new size applies to every chart projected
            // afterwards.
            ChartHelper.setWidth(destWidth);
            ChartHelper.setHeight(destHeight);
        }

        /**
         * Sets scale of chart objects and label objects
         *
         * @param chartScale     New scale value
         */
        public final void setScale(float chartScale) {
            ChartHelper.setScale(chartScale);
        }

        /**
         * Sets geographical position of chart's center
         *
         * @param chartCenter     Dimensions object representing observatory geographical position
         */
        public final void setCenterLatitude(Dimensions chartCenter) {
            Intrinsics.checkNotNullParameter(chartCenter, "chartCenter");
            // Only the latitude is cached; the center's longitude is passed to screenToGeo and
            // read from center in geoToScreen.
            ChartHelper.setSinLat(Math.sin(Math.toRadians(chartCenter.getAltitude())));
            ChartHelper.setCosLat(Math.cos(Math.toRadians(chartCenter.getAltitude())));
        }

        private ChartCalculator() {
        }

        public /* synthetic */ ChartCalculator(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
