/*
 * Builds ChartBody objects for the sun, moon, planets, catalogue stars and deep-sky entries, then
 * derives an observer's sky position and an on-screen marker from a body. The sun, moon and planet
 * builders follow one sequence: ephemeris coordinates go into an Extent, the constellation is
 * looked up from those coordinates at the decimal year, and size and twilight angles feed
 * ellipseArea, whose result feeds surfaceBrightness. The star and deep-sky builders copy catalogue
 * fields instead. computeRiseSet reads a body's coordinates and rightAscension value, and
 * createChartMarker reads the SkyPosition returned by body.getHorizon(), returning an empty
 * MarkerStyle when it has none.
 */
package app.chart2;

import app.chart.ChartBody;
import app.chart.ChartUiConfig;
import app.chart.MarkerStyle;
import app.chart.SkyPosition;
import app.chart.TwilightAngles;
import app.constellation.Point;
import app.nightshift.parcel.Observatory;
import app.observatory2.SkyEvent;
import app.observatory2.Star;
import app.route.BodyId;
import app.route.Dimensions;
import app.route.Ephemeris;
import app.route.Extent;
import app.route.GeoPoint;
import com.telvetec.nightshift.GeoUtils;
import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public abstract class BodyFactory {
	/**
	 * Single shared Companion; every factory method is reached through this instance, built with a
	 * null marker.
	 */
	public static final Companion companion = new Companion( null );
	
	public static final class Companion {
		/**
		 * The marker argument is ignored; this only delegates to the private no-argument
		 * constructor.
		 */
		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		public final ChartBody createMoon(final DateTime focusDate) {
			Intrinsics.checkNotNullParameter(focusDate, "focusDate");
			// The moon is built from the pair (1, 0) and the sun from (0, 0), while stars and
			// deep-sky entries get a BodyId of type 3 and 4.
			final ChartBody body = new ChartBody(1, 0);
			final Ephemeris ephemeris = Astronomy.moonPosition(null, focusDate);
			body.setRank(R.string.catalog_moon);
			body.setCoordinates(new Extent(ephemeris.getRightAscension(), ephemeris.getDeclination()));
			// The constellation lookup reads the coordinates set on the line above, so those two
			// steps must stay in this order.
			body.setLabel(Astronomy.constellationOf(body.getCoordinates(), GeoUtils.toDecimalYear(focusDate)));
			body.setBrightness(ephemeris.getDistance());
			body.setSize(ephemeris.getMinAltitude());
			final TwilightAngles twilight = new TwilightAngles(ephemeris.getBaseAltitude(), ephemeris.getEndAltitude(), null);
			body.setTwilight(twilight);
			// Magnitude is derived from the twilight angles and the size, so setSize and
			// setTwilight must run before it.
			body.setMagnitude(Astronomy.ellipseArea(twilight.getCivilAngle(), twilight.getNauticalAngle(), body.getSize()));
			body.setRightAscension(ephemeris.getStartAltitude());
			// Declination is computed from the rightAscension value set just above and the
			// magnitude, so moving either earlier would feed it stale values.
			body.setDeclination(Astronomy.surfaceBrightness(body.getRightAscension(), body.getMagnitude()));
			return body;
		}

		public final ChartBody createPlanet(final DateTime focusDate, final BodyId bodyIdentifier) {
			Intrinsics.checkNotNullParameter(focusDate, "focusDate");
			Intrinsics.checkNotNullParameter(bodyIdentifier, "bodyIdentifier");
			final ChartBody body = new ChartBody(bodyIdentifier);
			Number id = bodyIdentifier.getId();
			Intrinsics.checkNotNullExpressionValue(id, "bodyIdentifier.id");
			// The same integer id selects the ephemeris here and the PLANETS entry on the next
			// line, so both must agree on numbering.
			final Ephemeris ephemeris = Astronomy.planetPosition(id.intValue(), focusDate);
			body.setRank(SkyConstants.PLANETS.get(id.intValue()).getIndex());
			body.setCoordinates(new Extent(ephemeris.getRightAscension(), ephemeris.getDeclination()));
			body.setLabel(Astronomy.constellationOf(body.getCoordinates(), GeoUtils.toDecimalYear(focusDate)));
			body.setBrightness(ephemeris.getDistance());
			body.setSize(ephemeris.getMinAltitude());
			final TwilightAngles twilight = new TwilightAngles(ephemeris.getBaseAltitude(), ephemeris.getEndAltitude(), null);
			body.setTwilight(twilight);
			body.setMagnitude(Astronomy.ellipseArea(twilight.getCivilAngle(), twilight.getNauticalAngle(), body.getSize()));
			body.setRightAscension(ephemeris.getStartAltitude());
			body.setDeclination(Astronomy.surfaceBrightness(body.getRightAscension(), body.getMagnitude()));
			return body;
		}

		public final ChartBody createStar(final Star starEntity) {
			Intrinsics.checkNotNullParameter(starEntity, "starEntity");
			final BodyId bodyId = new BodyId(3, starEntity.getId());
			final ChartBody body = new ChartBody(bodyId);
			body.setName(starEntity.getCommonName());
			// The subtitle uses the short form without the constellation, and the description uses
			// the long form with the constellation appended when present.
			body.setSubtitle(GreekLetters.companion.formatStarName(starEntity, true));
			body.setDescription(GreekLetters.companion.formatStarName(starEntity, false));
			Number rightAscension = starEntity.getRadeg();
			// Both catalogue coordinates must be non-null; the intrinsic check fails at once
			// instead of unboxing a null.
			Intrinsics.checkNotNullExpressionValue(rightAscension, "starEntity.rightAscension");
			final double rightAscensionValue = rightAscension.doubleValue();
			Number declination = starEntity.getDecdeg();
			Intrinsics.checkNotNullExpressionValue(declination, "starEntity.declination");
			final double declinationValue = declination.doubleValue();
			body.setCoordinates(new Extent(rightAscensionValue, declinationValue));
			body.setLabel(starEntity.getConstellation());
			body.setSpectralType(starEntity.getSpectralType());
			body.setBrightness(0.0);
			// The star's magnitude is stored in the rightAscension slot, which computeRiseSet
			// later adds to the azimuth value to form the refraction.
			body.setRightAscension(starEntity.getMagnitude());
			return body;
		}

		/**
		 * With a null observatory the returned SkyPosition is left empty. Otherwise the hour angle
		 * comes from jd, the site longitude and the body's right ascension, and is converted to
		 * horizon coordinates with the latitude and declination.
		 */
		public final SkyPosition computeRiseSet(final ChartBody body, final Observatory obs, final double jd, final double skyHeight) {
			Intrinsics.checkNotNullParameter(body, "body");
			final SkyPosition entry = new SkyPosition();
			if( obs != null ) {
				entry.setHourAngle( Astronomy.hourAngle(jd, obs.getLocation().getLongitude(), body.getCoordinates().getRightAscension()) );
				final Dimensions hp = Astronomy.equatorialToHorizon(obs.getLocation().getLatitude(), body.getCoordinates().getDeclination(), entry.getHourAngle());
				Intrinsics.checkNotNullExpressionValue(hp, "HP(\n                    …urAngle\n                )");
				entry.setHorizontalCoordinates(hp);
				// The conversion is stored whatever the altitude, so it is present even for bodies
				// below skyHeight.
				entry.setConversion(new GeoPoint(body.getCoordinates().getDeclination(), obs.getLocation().getLatitude()));
				// Altitude, azimuth and refraction are set only when the horizon altitude reaches
				// skyHeight; below it they stay unset, and createChartMarker then treats the
				// refraction as 15.0.
				if (entry.getHorizontalCoordinates().getAltitude() >= skyHeight) {
					entry.setAltitude(Astronomy.airmass(entry.getHorizontalCoordinates().getAltitude()));
					entry.setAzimuth(Astronomy.effectiveDiameter(entry.getAltitude(), 0.21, true));
					final Double azimuth = entry.getAzimuth();
					final Double altitude = body.getRightAscension();
					// Refraction is the sum of the two values, so with an azimuth value of 0.3 and
					// a body value of 5.0 it becomes 5.3; if either is null it stays unset.
					if (azimuth != null && altitude != null) {
						entry.setRefraction(altitude + azimuth);
					}
				}
			}
			return entry;
		}

		/**
		 * The style stays empty unless the body has a horizon position, passes the refraction or
		 * visibility test, lies inside the altitude band and maps to a screen point.
		 */
		public final MarkerStyle createChartMarker(final ChartBody body, final double altitudeBias,
												   final Dimensions chartCenter, final float skyHeight, final float factor,
												   final ChartUiConfig chartUIConfig, final Integer color, final boolean isVisible) {
			Intrinsics.checkNotNullParameter(body, "body");
			final Dimensions dimensions = chartCenter;
			final ChartUiConfig uiConfig = chartUIConfig;
			Intrinsics.checkNotNullParameter(dimensions, "chartCenter");
			Intrinsics.checkNotNullParameter(uiConfig, "chartUIConfig");
			final MarkerStyle style = new MarkerStyle();
			body.getHorizon();
			final SkyPosition horizon = body.getHorizon();
			if( horizon != null ) {
				final Double refraction = horizon.getRefraction();
				// A missing refraction counts as 15.0, so with altitudeBias 6.0 such a body is
				// drawn only when isVisible is true.
				double refractionValue = refraction != null ? refraction : 15.0;
				if (refractionValue < altitudeBias || isVisible) {
					// Only bodies within half the chart height of the centre get a marker
					if (horizon.getHorizontalCoordinates().getAltitude() >= ( dimensions.getAltitude() - factor / 2.0f)) {
						// The band is inclusive at both ends, so a centre altitude of 40 with
						// factor 30 accepts altitudes from 25 to 55.
						if (horizon.getHorizontalCoordinates().getAltitude() <= ( dimensions.getAltitude() + factor / 2.0f)) {
							final ChartHelper.ChartCalculator calculator = ChartHelper.Companion;
							final Point point = calculator.geoToScreen(horizon.getHorizontalCoordinates(), chartCenter);

							Integer bodyType = body.getBodyIdentifier().getType();
							// Type 4, the deep-sky type set in createDeepSky, takes its radius
							// from computeLabelSize with the twilight angles (null when the body
							// has no twilight) and the dot radius. Every other type, including a
							// null type, is clamped via clampToMin using altitudeBias and the
							// refraction, with 15.0 as the default.
							final float radius = bodyType == null || bodyType != 4 ? calculator.clampToMin(uiConfig, (float)altitudeBias,
																				   horizon.getRefraction() != null ? horizon.getRefraction() : 15.0) : calculator.computeLabelSize(skyHeight, body.getTwilight() != null ? body.getTwilight().getCivilAngle() : null, body.getTwilight() != null ? body.getTwilight().getNauticalAngle() : null, chartUIConfig.getDotRadius(), true).getX();
							// When geoToScreen yields no point, nothing is written to the style,
							// even though a radius was computed.
							if (point != null) {
								style.setOffsetX(point.getX());
								style.setOffsetY(point.getY());
								style.setRadius(radius);
								style.setColor(color);
								style.setVisible(isVisible);
							}
						}
					}
				}
			}
			return style;
		}

		public final ChartBody createSun(final DateTime focusDate) {
			Intrinsics.checkNotNullParameter(focusDate, "focusDate");
			final ChartBody body = new ChartBody(0, 0);
			final Ephemeris ephemeris = Astronomy.sunPosition(focusDate);
			body.setRank(R.string.catalog_sun);
			body.setCoordinates(new Extent(ephemeris.getRightAscension(), ephemeris.getDeclination()));
			body.setLabel(Astronomy.constellationOf(body.getCoordinates(), GeoUtils.toDecimalYear(focusDate)));
			body.setBrightness(ephemeris.getDistance());
			// Unlike the moon and planets, the sun's size is fixed at 1.0 instead of taken from
			// the ephemeris, which changes the ellipseArea input.
			body.setSize(1.0);
			final TwilightAngles twilight = new TwilightAngles(ephemeris.getBaseAltitude(), ephemeris.getEndAltitude(), null);
			body.setTwilight(twilight);
			body.setMagnitude(Astronomy.ellipseArea(twilight.getCivilAngle(), twilight.getNauticalAngle(), body.getSize()));
			body.setRightAscension(ephemeris.getStartAltitude());
			body.setDeclination(Astronomy.surfaceBrightness(body.getRightAscension(), body.getMagnitude()));
			return body;
		}

		public final ChartBody createDeepSky(final SkyEvent deepskyEntity) {
			Intrinsics.checkNotNullParameter(deepskyEntity, "deepskyEntity");
			final BodyId bodyId = new BodyId(4, deepskyEntity.getId());
			final ChartBody body = new ChartBody(bodyId);
			body.setSubtitle(deepskyEntity.getCode());
			body.setDescription(deepskyEntity.getName());
			// The coordinates come from the entity's magnitude and latitude getters, and both must
			// be non-null.
			Number rightAscension = deepskyEntity.getMagnitude();
			Intrinsics.checkNotNullExpressionValue(rightAscension, "deepskyEntity.rightAscension");
			final double rightAscensionValue = rightAscension.doubleValue();
			Number kotlinLessThanOrEqualTo = deepskyEntity.getLatitude();
			Intrinsics.checkNotNullExpressionValue(kotlinLessThanOrEqualTo, "deepskyEntity.declination");
			final double declinationValue = kotlinLessThanOrEqualTo.doubleValue();
			body.setCoordinates(new Extent(rightAscensionValue, declinationValue));
			body.setLabel(deepskyEntity.getSubtitle());
			body.setSpectralType(deepskyEntity.getNotes());
			final Double peakTime = deepskyEntity.getPeakTime();
			final Double startTime = deepskyEntity.getStartTime();
			final Integer visibility = deepskyEntity.getVisibility();
			// The twilight angles come from the entity's peak time, start time and visibility;
			// this is the only builder that passes a non-null third argument.
			body.setTwilight(new TwilightAngles(peakTime, startTime, visibility));
			body.setBrightness(deepskyEntity.getRate());
			body.setRightAscension(deepskyEntity.getAltitude());
			return body;
		}

		private Companion() {
		}
	}
}
