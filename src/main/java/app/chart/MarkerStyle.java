/*
 * Mutable drawing attributes for one chart marker: colour, visibility, radius and x/y offset.
 * Everything starts at its Java default, so color is null, visible is false and the floats are 0
 * until set.
 */
package app.chart;

public final class MarkerStyle {

	private Integer color;

	private boolean visible;

	private float radius;

	private float offsetX;

	private float offsetY;

	public final Integer getColor() {
		return this.color;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final float getRadius() {
		return this.radius;
	}

	public final float getOffsetX() {
		return this.offsetX;
	}

	public final float getOffsetY() {
		return this.offsetY;
	}

	public final void setColor(Integer n) {
		this.color = n;
	}

	public final void setVisible(boolean b) {
		this.visible = b;
	}

	public final void setRadius(float i) {
		this.radius = i;
	}

	public final void setOffsetX(float f) {
		this.offsetX = f;
	}

	public final void setOffsetY(float f) {
		this.offsetY = f;
	}

}
