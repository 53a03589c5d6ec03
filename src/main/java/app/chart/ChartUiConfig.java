/*
 * Derives the chart's drawing sizes from one scale unit and prepares three stroke Paints from
 * them. Most sizes are fixed multiples of unit, while chartSize, margin and innerRadius do not
 * depend on it. Everything is set once in the constructor, but the Paints are handed out as the
 * same mutable objects each time, so a change made through a getter is seen by every other user.
 */
package app.chart;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public final class ChartUiConfig {

	private final float chartSize = 150.0f;

	private final float margin = 5.0f;

	private final float innerRadius;

	private final float halfUnit;

	private final float baseUnit;

	private final float labelOffset;

	private final float lineWidth;

	private final float gap;

	private final float thickLineWidth;

	private final float textSize;

	private final float iconSize;

	private final float dashOn;

	private final float thinLineWidth;

	private final float labelSize;

	private final float tickLength;

	private final float dotRadius;

	private final float planetRadius;

	private final float radiusUnit;

	private final float faintWidth;

	private final Paint thinPaint;

	private final Paint thickPaint;

	private Paint dashPaint;
	public ChartUiConfig(float unit) {
		// Worked example with unit 2: halfUnit and baseUnit 1, labelOffset about 1.83, lineWidth
		// 3, gap 10, textSize 8, iconSize 20, dashOn 6, labelSize 24, tickLength 12, dotRadius 5,
		// planetRadius 40.
		this.halfUnit = unit * 0.5f;
		this.baseUnit = this.halfUnit;
		this.labelOffset = 0.9166667f * unit;
		this.lineWidth = unit * 1.5f;
		this.gap = unit * 5.0f;
		// Twice the half unit, so both the thick and the thin stroke widths equal unit itself.
		this.thickLineWidth = this.baseUnit * 2.0f;
		this.textSize = unit * 4.0f;
		this.iconSize = unit * 10.0f;
		this.dashOn = unit * 3.0f;
		this.thinLineWidth = 2.0f * this.baseUnit;
		this.labelSize = unit * 12.0f;
		this.tickLength = unit * 6.0f;
		this.dotRadius = unit * 2.5f;
		this.planetRadius = unit * 20.0f;
		this.radiusUnit = this.baseUnit;
		this.faintWidth = unit * 0.15f;
		this.thinPaint = new Paint();
		this.thickPaint = new Paint();
		// Always 150 - 5 = 145, whatever unit is.
		this.innerRadius = chartSize - margin;
		this.thinPaint.setAntiAlias(true);
		this.thinPaint.setStrokeWidth(this.thinLineWidth);
		this.thinPaint.setStyle(Paint.Style.STROKE);
		this.thickPaint.setAntiAlias(true);
		Paint thickPaint = this.thickPaint;
		thickPaint.setStrokeWidth(this.thickLineWidth);
		this.thickPaint.setStyle(Paint.Style.STROKE);
		// Copies thickPaint after its anti-alias, width and style are set, so the dashed paint
		// inherits them; creating it earlier would copy default settings.
		this.dashPaint = new Paint(this.thickPaint);
		// Dash intervals alternate drawn and skipped lengths: three units on, one unit off, for
		// example 6 on and 2 off when unit is 2.
		this.dashPaint.setPathEffect(new DashPathEffect(new float[]{this.dashOn, unit}, 0.0f));
	}

	/**
	 * @return the dashPaint
	 */
	public final Paint getDashPaint() {
		return this.dashPaint;
	}

	/**
	 * @return the gap
	 */
	public final float getGap() {
		return this.gap;
	}

	/**
	 * @return the thickPaint
	 */
	public final Paint getThickPaint() {
		return this.thickPaint;
	}

	/**
	 * @return the innerRadius
	 */
	public final float getInnerRadius() {
		return this.innerRadius;
	}

	/**
	 * @return the tickLength
	 */
	public final float getTickLength() {
		return this.tickLength;
	}

	/**
	 * @return the dotRadius
	 */
	public final float getDotRadius() {
		return this.dotRadius;
	}

	/**
	 * @return the labelSize
	 */
	public final float getLabelSize() {
		return this.labelSize;
	}

	/**
	 * @return the chartSize
	 */
	public final float getChartSize() {
		return this.chartSize;
	}

	/**
	 * @return the margin
	 */
	public final float getMargin() {
		return this.margin;
	}

	/**
	 * @return the thinPaint
	 */
	public final Paint getThinPaint() {
		return this.thinPaint;
	}

	/**
	 * @return the dashOn
	 */
	public final float getDashOn() {
		return this.dashOn;
	}

	/**
	 * @return the iconSize
	 */
	public final float getIconSize() {
		return this.iconSize;
	}

	/**
	 * @return the lineWidth
	 */
	public final float getLineWidth() {
		return this.lineWidth;
	}

	/**
	 * @return the baseUnit
	 */
	public final float getBaseUnit() {
		return this.baseUnit;
	}

	/**
	 * @return the labelOffset
	 */
	public final float getLabelOffset() {
		return this.labelOffset;
	}

	/**
	 * @return the planetRadius
	 */
	public final float getPlanetRadius() {
		return this.planetRadius;
	}

}
