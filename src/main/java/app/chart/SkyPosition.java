/*
 * Holds one body's computed sky position: altitude, azimuth, refraction, an hour angle, horizontal
 * coordinates and a GeoPoint conversion. The Double fields simply read null until set, whereas
 * horizontalCoordinates and hourAngle have no value at all until their setters run and throw when
 * read earlier.
 */
package app.chart;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.List;

import app.route.Dimensions;
import app.route.GeoPoint;

public final class SkyPosition {

	// Property metadata used by the hourAngle delegate
	static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SkyPosition.class, "hourAngle", "getHourAngle()D", 0))};

	/**
	 * A Kotlin notNull delegate: getValue throws IllegalStateException until setHourAngle has
	 * stored a value, and the double is boxed on the way in and unboxed through Number on the way
	 * out.
	 */
	private final ReadWriteProperty hourAngleDelegate = Delegates.INSTANCE.notNull();

	public Dimensions horizontalCoordinates;

	private List entries;

	private Double altitude;

	private Double refraction;

	private Double azimuth;

	public GeoPoint conversion;

	public final Double getAltitude() {
		return this.altitude;
	}

	public final Double getRefraction() {
		return this.refraction;
	}

	public final Double getAzimuth() {
		return this.azimuth;
	}

	public final Dimensions getHorizontalCoordinates() {
		// The field is public and may be null, so it is read once into a local before the throw
		// branch and the return.
		Dimensions incomplete = this.horizontalCoordinates;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("horizontalCoordinates");
		}
		return incomplete;
	}

	public final double getHourAngle() {
		// Index 0 is the only delegated property, hourAngle.
		return ((Number) this.hourAngleDelegate.getValue(this, $$delegatedProperties[0])).doubleValue();
	}

	public SkyPosition() {
		this.entries = new ArrayList();
	}

	public final void setAltitude(Double d) {
		this.altitude = d;
	}

	/**
	 * Rejects null, so once set the conversion can only be replaced, not cleared.
	 */
	public final void setConversion(GeoPoint incomplete) {
		Intrinsics.checkNotNullParameter(incomplete, "<set-?>");
		this.conversion = incomplete;
	}

	public final void setRefraction(Double d) {
		this.refraction = d;
	}

	public final void setAzimuth(Double d) {
		this.azimuth = d;
	}

	public final void setHorizontalCoordinates(Dimensions incomplete) {
		Intrinsics.checkNotNullParameter(incomplete, "<set-?>");
		this.horizontalCoordinates = incomplete;
	}

	public final void setHourAngle(double d) {
		this.hourAngleDelegate.setValue(this, $$delegatedProperties[0], d);
	}

}
