/*
 * Immutable value holding two nullable Doubles and a nullable Integer, stored exactly as passed;
 * nothing is validated or derived.
 */
package app.chart;

public final class TwilightAngles {

	private final Double civilAngle;

	private final Double nauticalAngle;

	private final Integer sortOrder;

	public TwilightAngles(Double civilAngle, Double nauticalAngle, Integer sortOrder) {
		this.civilAngle = civilAngle;
		this.nauticalAngle = nauticalAngle;
		this.sortOrder = sortOrder;
	}

	public final Double getCivilAngle() {
		return this.civilAngle;
	}

	public final Double getNauticalAngle() {
		return this.nauticalAngle;
	}

}
