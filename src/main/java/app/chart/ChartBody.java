/*
 * Mutable holder for one sky object's catalogue values and its computed chart state, keyed by a
 * BodyId. Plain setters fill the values, while calculateHorizon and calculateMarker hand the body
 * to BodyFactory.companion and cache what it returns, which getHorizon and getMarker then read.
 * Nullable getters return null until their setter or calculate method runs, whereas getCoordinates
 * throws instead when setCoordinates has not been called first.
 */
package app.chart;

import kotlin.jvm.internal.Intrinsics;

import app.chart2.BodyFactory;
import app.nightshift.parcel.Observatory;
import app.route.BodyId;
import app.route.Dimensions;
import app.route.Extent;

public final class ChartBody {

	private BodyId bodyIdentifier;

	private String description;

	private String subtitle;

	public Extent coordinates;

	private Double magnitude;

	private Double size;

	private TwilightAngles twilight;

	private Double rightAscension;

	private MarkerStyle marker;

	private String name;

	private String spectralType;

	private String label;

	public ChartBody(BodyId bodyIdentifier) {
		// Checks the identifier with checkNotNullParameter under its parameter name before it is stored.
		Intrinsics.checkNotNullParameter(bodyIdentifier, "bodyIdentifier");
		this.bodyIdentifier = bodyIdentifier;
	}

	public final void setDeclination(Double declination) {
		this.declination = declination;
	}

	/**
	 * @return the twilight
	 */
	public final TwilightAngles getTwilight() {
		return this.twilight;
	}

	/**
	 * Builds the BodyId from the two ints and reuses the main constructor, so the same null check
	 * and assignment apply.
	 */
	public ChartBody(int first, int second) {
		this(new BodyId(first, second));
	}

	public final BodyId getBodyIdentifier() {
		return this.bodyIdentifier;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * Coordinates have no default; reading them before setCoordinates throws
	 * UninitializedPropertyAccessException naming equatorialCoordinates.
	 */
	public final Extent getCoordinates() {
		Extent incomplete = this.coordinates;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("equatorialCoordinates");
		}
		return incomplete;
	}

	public final Double getMagnitude() {
		return this.magnitude;
	}

	public final Double getSize() {
		return this.size;
	}

	public final SkyPosition getHorizon() {
		return this.horizon;
	}

	public final Double getRightAscension() {
		return this.rightAscension;
	}

	public final MarkerStyle getMarker() {
		return this.marker;
	}

	public final String getName() {
		return this.name;
	}

	public final String getSpectralType() {
		return this.spectralType;
	}

	private SkyPosition horizon;

	private Double declination;

	/**
	 * Passes this body with the observatory and both doubles to computeRiseSet; the result
	 * overwrites any earlier horizon, so the call must be repeated whenever its inputs change.
	 */
	public final void calculateHorizon(Observatory observatory, double d1, double d2) {
		this.horizon = BodyFactory.companion.computeRiseSet(this, observatory, d1, d2);
	}

	private Integer rank;

	public final Integer getRank() {
		return this.rank;
	}

	/**
	 * Only the dimensions and the UI config are null-checked; the Integer may be null and is
	 * passed through unchanged to createChartMarker, whose result replaces the stored marker.
	 */
	public final void calculateMarker(double d, Dimensions dimensions, float f, float f2, ChartUiConfig chartUiConfig, Integer i, boolean b) {
		Intrinsics.checkNotNullParameter(dimensions, "chartCenter");
		Intrinsics.checkNotNullParameter(chartUiConfig, "chartUIConfig");
		this.marker = BodyFactory.companion.createChartMarker(this, d, dimensions, f, f2, chartUiConfig, i, b);
	}

	private Double brightness;

	public final void setTwilight(TwilightAngles twilightAngles) {
		this.twilight = twilightAngles;
	}

	public final void setLabel(String s) {
		this.label = s;
	}

	public final void setDescription(String s) {
		this.description = s;
	}

	public final void setSubtitle(String s) {
		this.subtitle = s;
	}

	public final void setBrightness(Double d) {
		this.brightness = d;
	}

	public final void setCoordinates(Extent incomplete) {
		Intrinsics.checkNotNullParameter(incomplete, "<set-?>");
		this.coordinates = incomplete;
	}

	public final void setMagnitude(Double d) {
		this.magnitude = d;
	}

	public final void setSize(Double d) {
		this.size = d;
	}

	public final void setRightAscension(Double d) {
		this.rightAscension = d;
	}

	public final void setName(String s) {
		this.name = s;
	}

	public final void setRank(Integer i) {
		this.rank = i;
	}

	public final void setSpectralType(String s) {
		this.spectralType = s;
	}

}
