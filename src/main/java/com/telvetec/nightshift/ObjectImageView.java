/*
 * Image view that draws a black shadow over its image to show a lit phase. setPhase stores a phase
 * fraction and an angle. onDraw builds a closed path from those values and the size recorded in
 * onSizeChanged, mirrors the path when the angle is below 180, and fills it. Before setPhase is
 * called, only the image itself is drawn.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ObjectImageView extends AppCompatImageView {
    private final Paint paint;
    private final Path path;
    /**
     * Set in onSizeChanged; both stay zero until the view has been laid out.
     */
    private int width, height;
    private boolean phaseSet = false;
    private double phase, angle;

    float density;

    Path outline;

    public ObjectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        this.paint = new Paint();
        this.path = new Path();
        this.outline = new Path();
    }

    public void setPhase(double phase, double angle) {
        this.phase = phase;
        this.angle = angle;
        this.phaseSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Determine colour of object
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        boolean FilterBrightObjects = settings.getBoolean("display_darkside", true);
        // 153 of 255 is 60% opacity, so the image shows through the shadow when the preference is
        // on (its default); otherwise the shadow is opaque.
        int AlphaSetting = FilterBrightObjects ? 153 : 255;

        // Set style
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setARGB(AlphaSetting, 0, 0, 0);
        this.paint.setAntiAlias(true);

        // Compute dimensions and positions
        int centerX = width / 2;
        int centerY = height / 2;
        // The radius comes from the padded height only, so the curve assumes the disc fills the
        // vertical space between the top and bottom padding.
        int inscribedSquareSize = height - getPaddingTop() - getPaddingBottom();
        int vertRadius = inscribedSquareSize / 2;

        // Don't draw anything if no phase is set or phase is full
        if (!phaseSet || this.phase >= 0.985)
            return;

        path.rewind();
        if (this.phase < 0.015)
        {
            // Phase is new, draw black image
            path.lineTo(0, 0);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width, 0);
        }
        else
        {
            // Draw the terminator curve
            path.moveTo(centerX, centerY - vertRadius);
            // Walks from −90 to 89 degrees, from the top of the disc to just above the bottom.
            // halfWidth is the half-chord at that height, and x = centerX + halfWidth −
            // 2·halfWidth·phase. So phase 0 puts the curve on the right rim, phase 1 on the left
            // rim, and phase 0.5 gives x = centerX, a straight vertical line.
            for (int i = 0; i < 180; i++) {
                int halfWidth = (int) (vertRadius * Math.cos(Math.toRadians(i - 90)));
                int y = (int) (vertRadius * Math.sin(Math.toRadians(i - 90)));
                int x = centerX - halfWidth + (2 * halfWidth - (int) (2 * halfWidth * this.phase));
                path.lineTo(x, y + centerY);
            }

            // Mask half of image if not illuminated
            path.lineTo(centerX, height);
            path.lineTo(0, height);
            path.lineTo(0, 0);
            path.lineTo(centerX, 0);
        }
        path.close();

        // Flip horizontally if angle is below 180 degrees
        if (this.angle < 180) {
            Matrix matrix = new Matrix();
            RectF boundsRect = new RectF();
            path.computeBounds(boundsRect, true);

            // Scale −1 about centerX moves the shadow to the right side; the vertical pivot has no
            // effect because the y scale is 1.
            matrix.setScale(-1, 1, centerX, boundsRect.centerY());
            path.transform(matrix);
        }

        // Draw
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldW, oldH);
    }
}
