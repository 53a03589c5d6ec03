/*
 * Supplies a chart's drawing style: fixed sizes in density-independent units and a palette read
 * from color resources for either a dark or a light theme. The constructor reads the screen
 * density and every color up front, so the getters do no resource lookups. Size getters multiply
 * by that density, while the aspect limits come back unscaled as plain ratios. All fields except
 * the contrast color are final, so a theme change needs a new instance.
 */
package app.constellation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.telvetec.nightshift.R;

public class DeepSkyBody {

    /**
     * Bounds on the length-to-height ratio that ShapeGeometry.fitToAspect clamps to; they are
     * ratios, so getMaxAspect and getMinAspect skip the density factor.
     */
    private final float  maxAspect             = 90;
    private final float  minAspect             = 5;
    private final float  aspectRange           = maxAspect - minAspect;
    private final float  maxSpan               = 150;
    private final float  minSpan               = 5;
    private final float  spanRange             = maxSpan - minSpan;
    /**
     * Sizes from here through touchSlop are in dp and their getters multiply by scale, so with
     * density 2 a stroke width of 1 becomes 2 pixels.
     */
    private final float  strokeWidth           = 1;
    private final float  thinStroke            = 0.5F;
    private final float  thickStroke           = 1.5F;
    private final float  sizePerMagnitude      = 0.9166666666667F;
    private final float  smallGap              = 5;
    private final float  mediumGap             = 4;
    private final float  largeGap              = 10;
    private final float  tinyGap               = 3;
    private final float  labelSize             = 12;
    private final float  cornerRadius          = 6;
    private final float  handleRadius          = 2.5F;
    private final float  touchSlop             = 20;
    private final int    accentColor;
    private final int    secondaryFillColor;
    private final int    secondaryFaintColor;
    private final int    accentFillColor;
    private final int    accentFaintColor;
    /**
     * This is the one mutable color, and setContrastColor can replace it after the theme has set
     * it.
     */
    private       int    contrastColor;
    private final int    primaryColor;
    private final int    foregroundColor;
    private final int    borderColor;
    private final int    faintBorderColor;
    /**
     * Pixels per dp from the display metrics, fixed at construction.
     */
    private final float  scale;

    public DeepSkyBody(Context context, boolean darkMode) {
        scale = context.getResources().getDisplayMetrics().density;
        accentColor = ContextCompat.getColor(context, R.color.colorSecondary100);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary500);
        // Dark mode uses black for the foreground and both borders, with white as the contrast
        // color. The secondary and accent colors are mixed 15% toward black for both the fill and
        // faint variants, so fill and faint are the same color in this theme.
        if (darkMode) {
            foregroundColor = ContextCompat.getColor(context, R.color.black);
            borderColor = ContextCompat.getColor(context, R.color.black);
            faintBorderColor = ContextCompat.getColor(context, R.color.black);
            contrastColor = ContextCompat.getColor(context, R.color.white);
            secondaryFillColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary100), Color.BLACK, 0.15f);
            secondaryFaintColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary100), Color.BLACK, 0.15f);
            accentFillColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary500), Color.BLACK, 0.15f);
            accentFaintColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary500), Color.BLACK, 0.15f);
        }
        else {
            // Light mode uses white for the foreground and black as the contrast color. blendARGB
            // with 0.5 moves a color halfway to black, so the border and fill colors come out
            // darker than their faint counterparts, which move only 15%.
            foregroundColor = ContextCompat.getColor(context, R.color.white);
            borderColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.white), Color.BLACK, 0.5f);
            faintBorderColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.white), Color.BLACK, 0.15f);
            contrastColor = ContextCompat.getColor(context, R.color.black);
            secondaryFillColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary100), Color.BLACK, 0.5f);
            secondaryFaintColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary100), Color.BLACK, 0.15f);
            accentFillColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary500), Color.BLACK, 0.5f);
            accentFaintColor = ColorUtils.blendARGB(ContextCompat.getColor(context, R.color.colorSecondary500), Color.BLACK, 0.15f);
        }
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryFillColor() {
        return secondaryFillColor;
    }

    public int getSecondaryFaintColor() {
        return secondaryFaintColor;
    }

    public int getContrastColor() {
        return contrastColor;
    }

    /**
     * Overrides the theme's contrast color for later getContrastColor calls on this instance.
     */
    public void setContrastColor(int contrastColor) {
        this.contrastColor = contrastColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * With density 1.5 this returns 9 pixels.
     */
    public float getCornerRadius() {
        return cornerRadius * scale;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getFaintBorderColor() {
        return faintBorderColor;
    }

    public float getHandleRadius() {
        return handleRadius * scale;
    }

    public float getLabelSize() {
        return labelSize * scale;
    }

    public float getStrokeWidth() {
        return strokeWidth * scale;
    }

    public float getMaxAspect() {
        return maxAspect;
    }

    public int getAccentFillColor() {
        return accentFillColor;
    }

    public int getAccentFaintColor() {
        return accentFaintColor;
    }

    public float getMinAspect() {
        return minAspect;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public float getThickStroke() {
        return thickStroke * scale;
    }

    public float getThinStroke() {
        return thinStroke * scale;
    }

    /**
     * The symbol size added per magnitude; multiplied by density like the other sizes.
     */
    public float getSizePerMagnitude() {
        return sizePerMagnitude * scale;
    }

    /**
     * Returned in pixels like the other sizes; with density 3 it is 60.
     */
    public float getTouchSlop() {
        return touchSlop * scale;
    }
}
