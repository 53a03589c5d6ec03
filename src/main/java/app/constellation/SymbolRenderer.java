/*
 * Draws chart symbols onto an Android Canvas using paints and a Path that the caller passes in.
 * drawSymbol and drawHighlight share one glyph-code dispatch: a filled circle, a crossed circle, a
 * ringed circle with four ticks, or a plain outline. drawSymbol applies it to a PlottedPoint, and
 * drawHighlight applies it to a ChartBody's marker. drawCross, drawTicks and drawStar add
 * decorations scaled from a point's size or a given star size, and magnitudeToSize turns a
 * magnitude into a radius. drawHighlight changes the colour and alpha of two paints it receives,
 * and the Path-based methods reset the Path after drawing.
 */
package app.constellation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import app.chart.ChartBody;

/**
 * Abstract and made up only of static methods, so it is used without instances.
 */
public abstract class SymbolRenderer {
    /**
     * Draws a halo circle at the point's full size, then the glyph's symbol over it; with a null
     * glyph, only the halo is drawn.
     */
    public static void drawSymbol(Canvas canvas, PlottedPoint plottedPoint, Paint outlinePaint, Paint filledOutlinePaint, Paint circlePaint, Paint filledCirclePaint, Paint haloPaint) {
        Paint outline = outlinePaint;
        Paint circle = circlePaint;
        // Filled points swap both paints for their filled variants; otherwise outline and circle
        // keep the unfilled paints.
        if (plottedPoint.isFilled()) {
            outline = filledOutlinePaint;
            circle = filledCirclePaint;
        }
        // The halo comes first so that the symbol drawn next paints over it.
        canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize(), haloPaint);
        if (plottedPoint.getGlyph() != null) {
            String glyph = plottedPoint.getGlyph();
            switch (glyph) {
                // These six codes all get one solid circle in the circle paint, at the point's
                // full size.
                case "ST_ASS":
                case "ST_AST":
                case "ST_CLD":
                case "ST_MOV":
                case "CL_OPN":
                case "CL_REM":
                    canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize(), circle);
                    return;
                // A circle with a horizontal and a vertical line through the centre, each spanning
                // the full diameter: size 4 gives lines from x-4 to x+4 and from y-4 to y+4.
                case "CL_GLO":
                    canvas.drawLine(plottedPoint.getX() - plottedPoint.getSize(), plottedPoint.getY(), plottedPoint.getX() + plottedPoint.getSize(), plottedPoint.getY(), outline);
                    canvas.drawLine(plottedPoint.getX(), plottedPoint.getY() - plottedPoint.getSize(), plottedPoint.getX(), plottedPoint.getY() + plottedPoint.getSize(), outline);
                    canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize(), outline);
                    return;
                // Four ticks, one per axis direction, reaching from 0.75 to 1.25 times the size
                // out from the centre, plus a circle at 0.75 times the size. Size 4 gives ticks
                // from 3 to 5 pixels out and a circle of radius 3, so each tick starts on the
                // circle's edge.
                case "NB_PLN":
                    canvas.drawLine(plottedPoint.getX() - (plottedPoint.getSize() * 1.25f), plottedPoint.getY(), plottedPoint.getX() - (plottedPoint.getSize() * 0.75f), plottedPoint.getY(), outline);
                    canvas.drawLine(plottedPoint.getX() + (plottedPoint.getSize() * 1.25f), plottedPoint.getY(), plottedPoint.getX() + (plottedPoint.getSize() * 0.75f), plottedPoint.getY(), outline);
                    canvas.drawLine(plottedPoint.getX(), plottedPoint.getY() + (plottedPoint.getSize() * 1.25f), plottedPoint.getX(), plottedPoint.getY() + (plottedPoint.getSize() * 0.75f), outline);
                    canvas.drawLine(plottedPoint.getX(), plottedPoint.getY() - (plottedPoint.getSize() * 1.25f), plottedPoint.getX(), plottedPoint.getY() - (plottedPoint.getSize() * 0.75f), outline);
                    canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize() * 0.75f, outline);
                    return;
                // Any other code gets a plain outline circle.
                default:
                    canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize(), outline);
                    return;
            }
        }
    }

    /**
     * Draws a ChartBody's marker with the same code dispatch as drawSymbol, but keyed on the
     * body's spectral type and placed at the marker's offset and radius. With no marker, the
     * method only recolours the two paints. With a null spectral type, it draws only the
     * circlePaint circle.
     */
    public static void drawHighlight(Canvas canvas, ChartBody body, Paint outlinePaint, Paint fillPaint, Paint circlePaint, int color) {
        // On an Android Paint, setColor also sets alpha from the colour, so the alpha calls below
        // must come after it or they would be overwritten. These changes stay on the caller's
        // paints after the method returns.
        outlinePaint.setColor(color);
        fillPaint.setColor(color);
        if (body.getMarker() != null) {
            // A visible marker is drawn fully opaque, and any other marker at half opacity (alpha
            // 128 of 255). circlePaint is neither recoloured nor faded.
            if (body.getMarker().isVisible()) {
                outlinePaint.setAlpha(255);
                fillPaint.setAlpha(255);
            } else {
                outlinePaint.setAlpha(128);
                fillPaint.setAlpha(128);
            }
            // The circlePaint circle is drawn before the symbol, so the symbol lies on top of it.
            canvas.drawCircle(body.getMarker().getOffsetX(), body.getMarker().getOffsetY(), body.getMarker().getRadius(), circlePaint);
            if (body.getSpectralType() != null) {
                String spectralType = body.getSpectralType();
                switch (spectralType) {
                    case "ST_ASS":
                    case "ST_AST":
                    case "ST_CLD":
                    case "ST_MOV":
                    case "CL_OPN":
                    case "CL_REM":
                        canvas.drawCircle(body.getMarker().getOffsetX(), body.getMarker().getOffsetY(), body.getMarker().getRadius(), fillPaint);
                        return;
                    case "CL_GLO":
                        canvas.drawLine(body.getMarker().getOffsetX() - body.getMarker().getRadius(), body.getMarker().getOffsetY(), body.getMarker().getOffsetX() + body.getMarker().getRadius(), body.getMarker().getOffsetY(), outlinePaint);
                        canvas.drawLine(body.getMarker().getOffsetX(), body.getMarker().getOffsetY() - body.getMarker().getRadius(), body.getMarker().getOffsetX(), body.getMarker().getOffsetY() + body.getMarker().getRadius(), outlinePaint);
                        canvas.drawCircle(body.getMarker().getOffsetX(), body.getMarker().getOffsetY(), body.getMarker().getRadius(), outlinePaint);
                        return;
                    // Same tick and ring layout as in drawSymbol, scaled from the marker radius
                    // instead of the point size.
                    case "NB_PLN":
                        canvas.drawLine(body.getMarker().getOffsetX() - (body.getMarker().getRadius() * 1.25f), body.getMarker().getOffsetY(), body.getMarker().getOffsetX() - (body.getMarker().getRadius() * 0.75f), body.getMarker().getOffsetY(), outlinePaint);
                        canvas.drawLine(body.getMarker().getOffsetX() + (body.getMarker().getRadius() * 1.25f), body.getMarker().getOffsetY(), body.getMarker().getOffsetX() + (body.getMarker().getRadius() * 0.75f), body.getMarker().getOffsetY(), outlinePaint);
                        canvas.drawLine(body.getMarker().getOffsetX(), body.getMarker().getOffsetY() + (body.getMarker().getRadius() * 1.25f), body.getMarker().getOffsetX(), body.getMarker().getOffsetY() + (body.getMarker().getRadius() * 0.75f), outlinePaint);
                        canvas.drawLine(body.getMarker().getOffsetX(), body.getMarker().getOffsetY() - (body.getMarker().getRadius() * 1.25f), body.getMarker().getOffsetX(), body.getMarker().getOffsetY() - (body.getMarker().getRadius() * 0.75f), outlinePaint);
                        canvas.drawCircle(body.getMarker().getOffsetX(), body.getMarker().getOffsetY(), body.getMarker().getRadius() * 0.75f, outlinePaint);
                        return;
                    default:
                        canvas.drawCircle(body.getMarker().getOffsetX(), body.getMarker().getOffsetY(), body.getMarker().getRadius(), outlinePaint);
                        return;
                }
            }
        }
    }

    /**
     * Adds eight segments to path and draws them in one call. Four lie on the axes, from starSize
     * to 3 times starSize out from the point. Four lie on the diagonals, from 0.7 to 1.5 times
     * starSize along each axis. With starSize 2, the top segment runs from y-6 to y-2 and the
     * upper-left one from (x-3, y-3) to (x-1.4, y-1.4). Anything already in path is drawn too.
     */
    public static void drawCross(Canvas canvas, PlottedPoint plottedPoint, Path path, Paint linePaint, float starSize, DeepSkyBody shapeStyle) {
        // Each segment starts with moveTo, so the segments are separate contours and never joined
        // to one another.
        path.moveTo(plottedPoint.getX(), plottedPoint.getY() - (starSize * 3.0f));
        path.lineTo(plottedPoint.getX(), plottedPoint.getY() - starSize);
        path.moveTo(plottedPoint.getX(), plottedPoint.getY() + (starSize * 3.0f));
        path.lineTo(plottedPoint.getX(), plottedPoint.getY() + starSize);
        path.moveTo(plottedPoint.getX() - (starSize * 3.0f), plottedPoint.getY());
        path.lineTo(plottedPoint.getX() - starSize, plottedPoint.getY());
        path.moveTo(plottedPoint.getX() + (starSize * 3.0f), plottedPoint.getY());
        path.lineTo(plottedPoint.getX() + starSize, plottedPoint.getY());
        path.moveTo(plottedPoint.getX() - (starSize * 1.5f), plottedPoint.getY() - (starSize * 1.5f));
        path.lineTo(plottedPoint.getX() - (starSize * 0.7f), plottedPoint.getY() - (starSize * 0.7f));
        path.moveTo(plottedPoint.getX() + (starSize * 1.5f), plottedPoint.getY() + (starSize * 1.5f));
        path.lineTo(plottedPoint.getX() + (starSize * 0.7f), plottedPoint.getY() + (starSize * 0.7f));
        path.moveTo(plottedPoint.getX() + (starSize * 1.5f), plottedPoint.getY() - (starSize * 1.5f));
        path.lineTo(plottedPoint.getX() + (starSize * 0.7f), plottedPoint.getY() - (starSize * 0.7f));
        path.moveTo(plottedPoint.getX() - (starSize * 1.5f), plottedPoint.getY() + (starSize * 1.5f));
        path.lineTo(plottedPoint.getX() - (starSize * 0.7f), plottedPoint.getY() + (starSize * 0.7f));
        canvas.drawPath(path, linePaint);
        // Resetting leaves path empty, so these segments do not reappear in the next shape built
        // on it.
        path.reset();
    }

    /**
     * Draws four ticks on the axes just outside the point's circle, each running from innerOffset
     * to outerOffset beyond its radius. With size 5, innerOffset 2 and outerOffset 6, the left
     * tick runs from x-11 to x-7. Swapping the two offsets gives the same lines.
     */
    public static void drawTicks(Canvas canvas, PlottedPoint plottedPoint, float innerOffset, float outerOffset, Paint linePaint) {
        canvas.drawLine((plottedPoint.getX() - plottedPoint.getSize()) - outerOffset, plottedPoint.getY(), (plottedPoint.getX() - plottedPoint.getSize()) - innerOffset, plottedPoint.getY(), linePaint);
        canvas.drawLine((plottedPoint.getX() + plottedPoint.getSize()) + outerOffset, plottedPoint.getY(), (plottedPoint.getX() + plottedPoint.getSize()) + innerOffset, plottedPoint.getY(), linePaint);
        canvas.drawLine(plottedPoint.getX(), (plottedPoint.getY() - plottedPoint.getSize()) - outerOffset, plottedPoint.getX(), (plottedPoint.getY() - plottedPoint.getSize()) - innerOffset, linePaint);
        canvas.drawLine(plottedPoint.getX(), (plottedPoint.getY() + plottedPoint.getSize()) + outerOffset, plottedPoint.getX(), (plottedPoint.getY() + plottedPoint.getSize()) + innerOffset, linePaint);
    }

    /**
     * Draws a backing circle in outerPaint, enlarged by the style's thick stroke, then either a
     * filled circle or an eight-pointed star in starPaint on top. A size exactly equal to starSize
     * gets the circle.
     */
    public static void drawStar(Canvas canvas, PlottedPoint plottedPoint, Path path, Paint starPaint, Paint outerPaint, float starSize, DeepSkyBody shapeStyle) {
        canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize() + shapeStyle.getThickStroke(), outerPaint);
        // Points larger than the threshold are drawn as an eight-pointed star outline
        if (plottedPoint.getSize() > starSize) {
            // The notch points between the tips are scaled from starSize, not from the point's
            // size: starSize 3 gives a unit of 2, a longOffset of 1.84 and a shortOffset of 0.76.
            float unit = starSize / 1.5f;
            float longOffset = 0.92f * unit;
            float shortOffset = 0.38f * unit;
            // Tips reach 3 times the size vertically, 2 times horizontally and (size, size)
            // diagonally, so size 4 puts tips 12 above and below, 8 left and right, and at (±4,
            // ±4).
            float size3 = 3.0f * plottedPoint.getSize();
            float size2 = 2.0f * plottedPoint.getSize();
            float size1 = 1.0f * plottedPoint.getSize();
            // The outline goes anticlockwise on screen from just right of the top tip, alternating
            // between notch and tip, with sixteen vertices in all.
            path.moveTo(plottedPoint.getX() + shortOffset, plottedPoint.getY() - longOffset);
            path.lineTo(plottedPoint.getX(), plottedPoint.getY() - size3);
            path.lineTo(plottedPoint.getX() - shortOffset, plottedPoint.getY() - longOffset);
            path.lineTo(plottedPoint.getX() - size1, plottedPoint.getY() - size1);
            path.lineTo(plottedPoint.getX() - longOffset, plottedPoint.getY() - shortOffset);
            path.lineTo(plottedPoint.getX() - size2, plottedPoint.getY());
            path.lineTo(plottedPoint.getX() - longOffset, plottedPoint.getY() + shortOffset);
            path.lineTo(plottedPoint.getX() - size1, plottedPoint.getY() + size1);
            path.lineTo(plottedPoint.getX() - shortOffset, plottedPoint.getY() + longOffset);
            path.lineTo(plottedPoint.getX(), plottedPoint.getY() + size3);
            path.lineTo(plottedPoint.getX() + shortOffset, plottedPoint.getY() + longOffset);
            path.lineTo(plottedPoint.getX() + size1, plottedPoint.getY() + size1);
            path.lineTo(plottedPoint.getX() + longOffset, plottedPoint.getY() + shortOffset);
            path.lineTo(plottedPoint.getX() + size2, plottedPoint.getY());
            path.lineTo(plottedPoint.getX() + longOffset, plottedPoint.getY() - shortOffset);
            path.lineTo(plottedPoint.getX() + size1, plottedPoint.getY() - size1);
            canvas.drawPath(path, starPaint);
            // Resetting leaves the caller's Path empty for its next use, and the return skips the
            // fallback circle.
            path.reset();
            return;
        }
        // At or below the threshold, the point is a plain disc of its own size.
        canvas.drawCircle(plottedPoint.getX(), plottedPoint.getY(), plottedPoint.getSize(), starPaint);
    }

    /**
     * size = thinStroke + (magMax - magnitude) * sizePerMagnitude. Example: thin 1, magMax 6,
     * sizePerMagnitude 0.5. Magnitude 2 gives 3; magnitude 7 gives 0.5, which is raised to 1. The
     * magnitude is narrowed to float before the subtraction.
     */
    public static float magnitudeToSize(DeepSkyBody shapeStyle, float magMax, double magnitude) {
        // A NaN magnitude makes size NaN; the comparison below is then false, and NaN is returned.
        float size = shapeStyle.getThinStroke() + ((magMax - ((float) magnitude)) * shapeStyle.getSizePerMagnitude());
        // The floor at the thin stroke means the result is never smaller than getThinStroke().
        if (size < shapeStyle.getThinStroke()) {
            return shapeStyle.getThinStroke();
        }
        return size;
    }
}
