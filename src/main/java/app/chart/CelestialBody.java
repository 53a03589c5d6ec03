/*
 * Holds one chart entry: a key and a ChartBody together with a ShapeType, an ObjectType and an
 * active flag, all fixed by the constructor. The details Point and catalog Geometry start as null
 * and are filled in afterwards through their setters, so readers must allow for null until that
 * has happened.
 */
package app.chart;

import app.constellation.Geometry;
import app.constellation.ObjectType;
import app.constellation.Point;
import app.constellation.ShapeType;

public final class CelestialBody {

	private boolean active;

	private ChartBody body;

	private int count;

	private Geometry catalog;

	private ObjectType event;

	private Point details;

	private String key;

	private ShapeType target;

	private String title;

	public CelestialBody(String key, String s, int i, ChartBody appearance, ShapeType target, ObjectType storeKit, boolean lookingForMainActivity) {
		this.key = key;
		this.title = s;
		this.count = i;
		this.body = appearance;
		this.target = target;
		this.event = storeKit;
		this.active = lookingForMainActivity;
	}

	public final ChartBody getBody() {
		return this.body;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final ObjectType getEvent() {
		return this.event;
	}

	public final Point getDetails() {
		return this.details;
	}

	public final Geometry getCatalog() {
		return this.catalog;
	}

	public final ShapeType getTarget() {
		return this.target;
	}

	public final String getKey() {
		return this.key;
	}

	/**
	 * Replaces any earlier value; passing null clears it again.
	 */
	public final void setDetails(Point cacheEntry) {
		this.details = cacheEntry;
	}

	public final void setCatalog(Geometry circleShape) {
		this.catalog = circleShape;
	}

}
