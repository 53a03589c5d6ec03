/*
 * Collects the state a sky chart is drawn from: lists of stars, planets, deep-sky objects,
 * asterisms and labels, the horizon circle and its angle, the chart centre, UI and interactor
 * config, a zoom level and the current ChartBody. Collaborators write through the apply and update
 * methods and read through getters. A throwing getter whose value was never set raises
 * UninitializedPropertyAccessException rather than returning null, so the matching apply, update
 * or set call must come first. Only horizonAngle (21.0) and zoomLevel (10.0) have defaults, and
 * chartData may stay null.
 */
package app.chart;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.chart3.ChartInteractor;
import app.constellation.CircleShape;
import app.route.Dimensions;

public final class ChartModel {

	/**
	 * Default until applyHorizon supplies an angle together with the horizon circle.
	 */
	private double horizonAngle = 21.0;

	private double zoomLevel = 10.0;

	private ChartBody chartData;

	public ChartUiConfig uiConfig;

	public CircleShape testCircle;

	public CircleShape horizon;

	public List asterisms;

	public List deepsky;

	public List planets;

	public List stars;

	public ChartInteractor.Companion config;

	public Dimensions chartCenter;

	public List labels;

	/**
	 * A null list is ignored, leaving the previous labels in place; the other update methods
	 * follow the same rule, unlike the set methods, which reject null.
	 */
	public final void updateLabels(List list) {
		if (list != null) {
			setLabels(list);
		}
	}

	public final void updatePlanets(List list) {
		if (list != null) {
			setPlanets(list);
		}
	}

	public final void setChartData(ChartBody chartData) {
		this.chartData = chartData;
	}

	public final void updateStars(List list) {
		if (list != null) {
			setStars(list);
		}
	}

	/**
	 * Checks under the name testCircle, then setTestCircle checks again under its own name; either
	 * way a null throws before anything is stored.
	 */
	public final void applyTestCircle(CircleShape testCircle) {
		Intrinsics.checkNotNullParameter(testCircle, "testCircle");
		setTestCircle(testCircle);
	}

	public final void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Same two-step check as applyTestCircle; once it succeeds getUiConfig stops throwing.
	 */
	public final void applyUiConfig(ChartUiConfig uiConfig) {
		Intrinsics.checkNotNullParameter(uiConfig, "uiConfig");
		setUiConfig(uiConfig);
	}

	/**
	 * @return the config
	 */
	public final ChartInteractor.Companion getConfig() {
		// The public fields can be written directly or never written at all. Each getter reads
		// once into a local before the throw branch, and the same pattern repeats below.
		ChartInteractor.Companion incomplete = this.config;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("config");
		}
		return incomplete;
	}

	/**
	 * @return the uiConfig
	 */
	public final ChartUiConfig getUiConfig() {
		ChartUiConfig incomplete = this.uiConfig;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("uiConfig");
		}
		return incomplete;
	}

	/**
	 * @return the deepskyList
	 */
	public final List<ChartBody> getDeepskyList() {
		// Returns the stored list itself, so changes made through it are seen by every later
		// caller; the element type is not checked when the list is stored.
		List incomplete = this.deepsky;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("deepsky");
		}
		return incomplete;
	}

	/**
	 * @return the labels
	 */
	public final List<CelestialBody> getLabels() {
		List incomplete = this.labels;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("labels");
		}
		return incomplete;
	}

	/**
	 * @return the chartData
	 */
	public final ChartBody getChartData() {
		// Unlike the neighbouring getters this one does not throw: it returns null until
		// setChartData is called.
		return this.chartData;
	}

	public final double getHorizonAngle() {
		return this.horizonAngle;
	}

	/**
	 * @return the zoomLevel
	 */
	public final double getZoomLevel() {
		return this.zoomLevel;
	}

	public final void setAsterisms(List list) {
		Intrinsics.checkNotNullParameter(list, "<set-?>");
		this.asterisms = list;
	}

	/**
	 * @return the planets
	 */
	public final List<ChartBody> getPlanets() {
		List incomplete = this.planets;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("planets");
		}
		return incomplete;
	}

	/**
	 * @return the stars
	 */
	public final List<ChartBody> getStars() {
		List incomplete = this.stars;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("stars");
		}
		return incomplete;
	}

	public final void setChartCenter(Dimensions dimensions) {
		Intrinsics.checkNotNullParameter(dimensions, "<set-?>");
		this.chartCenter = dimensions;
	}

	public final void setConfig(ChartInteractor.Companion companion) {
		Intrinsics.checkNotNullParameter(companion, "<set-?>");
		this.config = companion;
	}

	/**
	 * @return the chartCenter
	 */
	public final Dimensions getChartCenter() {
		Dimensions incomplete = this.chartCenter;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("chartCenter");
		}
		return incomplete;
	}

	public final void setDeepsky(List list) {
		Intrinsics.checkNotNullParameter(list, "<set-?>");
		this.deepsky = list;
	}

	/**
	 * @return the horizon
	 */
	public final CircleShape getHorizon() {
		CircleShape incomplete = this.horizon;
		if (incomplete == null) {
			Intrinsics.throwUninitializedPropertyAccessException("horizon");
		}
		return incomplete;
	}

	public final void setHorizon(CircleShape circleShape) {
		Intrinsics.checkNotNullParameter(circleShape, "<set-?>");
		this.horizon = circleShape;
	}

	public final void setLabels(List list) {
		Intrinsics.checkNotNullParameter(list, "<set-?>");
		this.labels = list;
	}

	public final void setPlanets(List list) {
		Intrinsics.checkNotNullParameter(list, "<set-?>");
		this.planets = list;
	}

	public final void setStars(List list) {
		Intrinsics.checkNotNullParameter(list, "<set-?>");
		this.stars = list;
	}

	public final void setTestCircle(CircleShape circleShape) {
		Intrinsics.checkNotNullParameter(circleShape, "<set-?>");
		this.testCircle = circleShape;
	}

	public final void setUiConfig(ChartUiConfig chartUiConfig) {
		Intrinsics.checkNotNullParameter(chartUiConfig, "<set-?>");
		this.uiConfig = chartUiConfig;
	}

	public final void updateAsterisms(List list) {
		if (list != null) {
			setAsterisms(list);
		}
	}

	/**
	 * Validation happens before setChartCenter, so a failed check leaves the previous centre
	 * untouched.
	 */
	public final void applyChartCenter(Dimensions dimensions) {
		Intrinsics.checkNotNullParameter(dimensions, "chartCenter");
		setChartCenter(dimensions);
	}

	public final void applyConfig(ChartInteractor.Companion companion) {
		Intrinsics.checkNotNullParameter(companion, "config");
		setConfig(companion);
	}

	public final void updateDeepsky(List list) {
		if (list != null) {
			setDeepsky(list);
		}
	}

	/**
	 * The circle and angle are stored together; if the circle is null the check throws first and
	 * horizonAngle keeps its old value.
	 */
	public final void applyHorizon(CircleShape circleShape, double d) {
		Intrinsics.checkNotNullParameter(circleShape, "horizon");
		setHorizon(circleShape);
		this.horizonAngle = d;
	}

}
