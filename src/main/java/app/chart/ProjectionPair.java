/*
 * Immutable pair of a Point and an Alignment, stored exactly as passed; either may be null because
 * the constructor does not check them.
 */
package app.chart;

import app.constellation.Alignment;
import app.constellation.Point;

public final class ProjectionPair {

	private final Point primary;

	private final Alignment secondary;

	public ProjectionPair(Point galacticCoordinate, Alignment geometry) {
		this.primary = galacticCoordinate;
		this.secondary = geometry;
	}

	public final Point getPrimary() {
		return this.primary;
	}

	public final Alignment getSecondary() {
		return this.secondary;
	}

}
