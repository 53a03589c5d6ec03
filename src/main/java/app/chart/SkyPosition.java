package app.chart;

import j9.l_2;
import j9.o_2;
import j9.w_2;

import java.util.ArrayList;
import java.util.List;

import app.route.Dimensions;
import app.route.GeoPoint;

/**
 * A mutable result holder. Altitude, refraction and azimuth stay null until they are set.
 */
public final class SkyPosition {

	// Property metadata used by the hourAngle delegate
	static final p9.h_2[] $$delegatedProperties = {w_2.d(new o_2(SkyPosition.class, "hourAngle", "getHourAngle()D", 0))};

	/**
	 * The hour angle is stored through this delegate rather than a plain field.
	 */
	private final l9.c_2 hourAngleDelegate = l9.a_2.a.a();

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
		// The field is public and may be null, so it is read once into a local before the l_2.o
		// branch and the return.
		Dimensions incomplete = this.horizontalCoordinates;
		if (incomplete == null) {
			l_2.o("horizontalCoordinates");
		}
		return incomplete;
	}

	public final double getHourAngle() {
		// The value is read as a Number and unboxed. $$delegatedProperties[0] identifies hourAngle
		// to the delegate.
		return ((Number) this.hourAngleDelegate.b(this, $$delegatedProperties[0])).doubleValue();
	}

	public SkyPosition() {
		this.entries = new ArrayList();
	}

	public final void setAltitude(Double d) {
		this.altitude = d;
	}

	public final void setConversion(GeoPoint incomplete) {
		l_2.e(incomplete, "<set-?>");
		this.conversion = incomplete;
	}

	public final void setRefraction(Double d) {
		this.refraction = d;
	}

	public final void setAzimuth(Double d) {
		this.azimuth = d;
	}

	public final void setHorizontalCoordinates(Dimensions incomplete) {
		l_2.e(incomplete, "<set-?>");
		this.horizontalCoordinates = incomplete;
	}

	public final void setHourAngle(double d) {
		// Writes go through the same delegate and property entry used by getHourAngle.
		this.hourAngleDelegate.a(this, $$delegatedProperties[0], d);
	}

}
