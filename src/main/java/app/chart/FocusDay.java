package app.chart;

import com.telvetec.nightshift.GeoUtils;
import com.telvetec.nightshift.VisibilityTimes;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Days;

public final class FocusDay {

	private DateTime focusDate;

	private final DateTime startOfDay;

	private final double dayLength;

	private final boolean polarNight;

	private final boolean midnightSun;

	public DateTime eventDate;

	private final DateTime now;

	/**
	 * now is captured once at construction. polarNight and midnightSun are therefore fixed for the
	 * life of this object and do not follow the clock.
	 */
	public FocusDay(DateTime focusDate) {
		Intrinsics.checkNotNullParameter(focusDate, "focusDate");
		this.focusDate = focusDate;
		this.now = new DateTime();
		DateTime startOfDay = this.focusDate.withTimeAtStartOfDay();
		Intrinsics.checkNotNullExpressionValue(startOfDay, "focusDate.withTimeAtStartOfDay()");
		this.startOfDay = startOfDay;
		// Holds the GeoUtils.greenwichSiderealTime result for focusDate.
		this.dayLength = GeoUtils.greenwichSiderealTime(this.focusDate);
		// Both flags compare the same getDays() result, against 0 and against 1, so at most one of
		// them is true.
		this.polarNight = Days.daysBetween(now.withTimeAtStartOfDay(), this.startOfDay).getDays() == 0;
		this.midnightSun = Days.daysBetween(now.withTimeAtStartOfDay(), this.startOfDay).getDays() == 1;
	}

	public final DateTime getFocusDate() {
		return this.focusDate;
	}

	public final DateTime getStartOfDay() {
		return this.startOfDay;
	}

	public final boolean isPolarNight() {
		return this.polarNight;
	}

	/**
	 * Uses the rise date when there is one. Otherwise it uses the transit date passed through
	 * minusHours(6). The expression string names the chosen value for the null check.
	 */
	public final void updateEventDate(VisibilityTimes sunDayEvents) {
		Intrinsics.checkNotNullParameter(sunDayEvents, "sunDayEvents");
		DateTime event;
		String expression;
		if (sunDayEvents.getRise() != null) {
			event = sunDayEvents.getRise().getDate();
			expression = "sunDayEvents.rise.date";
		} else {
			event = sunDayEvents.getTransit().getDate().minusHours(6);
			expression = "sunDayEvents.transit.dat\u2026          6\n            )";
		}
		Intrinsics.checkNotNullExpressionValue(event, expression);
		this.setEventDate(event);
	}

	public final void setEventDate(DateTime dateTime) {
		// Every path to eventDate passes through this setter and its checkNotNullParameter check.
		Intrinsics.checkNotNullParameter(dateTime, "<set-?>");
		this.eventDate = dateTime;
	}

}
