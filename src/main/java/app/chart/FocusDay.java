package app.chart;

import com.telvetec.nightshift.AstroUtils;
import com.telvetec.nightshift.VisibilityTimes;

import j9.l_2;

import x9.b_2;
import x9.g_2;

public final class FocusDay {

	private b_2 focusDate;

	private final b_2 startOfDay;

	private final double dayLength;

	private final boolean polarNight;

	private final boolean midnightSun;

	public b_2 eventDate;

	private final b_2 now;

	/**
	 * now is captured once at construction. polarNight and midnightSun are therefore fixed for the
	 * life of this object and do not follow the clock.
	 */
	public FocusDay(b_2 focusDate) {
		l_2.e(focusDate, "focusDate");
		this.focusDate = focusDate;
		this.now = new b_2();
		b_2 startOfDay = this.focusDate.j0();
		l_2.d(startOfDay, "focusDate.withTimeAtStartOfDay()");
		this.startOfDay = startOfDay;
		// Holds the AstroUtils.greenwichSiderealTime result for focusDate.
		this.dayLength = AstroUtils.greenwichSiderealTime(this.focusDate);
		// Both flags compare the same p() result, against 0 and against 1, so at most one of them
		// is true.
		this.polarNight = g_2.l(now.j0(), this.startOfDay).p() == 0;
		this.midnightSun = g_2.l(now.j0(), this.startOfDay).p() == 1;
	}

	public final b_2 getFocusDate() {
		return this.focusDate;
	}

	public final b_2 getStartOfDay() {
		return this.startOfDay;
	}

	public final boolean isPolarNight() {
		return this.polarNight;
	}

	/**
	 * Uses the rise date when there is one. Otherwise it uses the transit date passed through
	 * U(6). The expression string names the chosen value for l_2.d.
	 */
	public final void updateEventDate(VisibilityTimes sunDayEvents) {
		l_2.e(sunDayEvents, "sunDayEvents");
		b_2 event;
		String expression;
		if (sunDayEvents.getRise() != null) {
			event = sunDayEvents.getRise().getDate();
			expression = "sunDayEvents.rise.date";
		} else {
			event = sunDayEvents.getTransit().getDate().U(6);
			expression = "sunDayEvents.transit.dat\u2026          6\n            )";
		}
		l_2.d(event, expression);
		this.setEventDate(event);
	}

	public final void setEventDate(b_2 dateTime) {
		// Every path to eventDate passes through this setter and its l_2.e check.
		l_2.e(dateTime, "<set-?>");
		this.eventDate = dateTime;
	}

}
