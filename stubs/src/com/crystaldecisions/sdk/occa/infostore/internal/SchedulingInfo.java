/* Stand-in for the report server SDK: reads an info object's SI_SCHEDULEINFO container. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.occa.infostore.ICalendarDay;
import com.crystaldecisions.sdk.occa.infostore.ICalendarRunDays;
import com.crystaldecisions.sdk.occa.infostore.ISchedulingInfo;
import com.crystaldecisions.sdk.properties.internal.SDKPropertyBag;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class SchedulingInfo implements ISchedulingInfo {
	private final SDKPropertyBag object;

	SchedulingInfo(SDKPropertyBag object) {
		this.object = object;
	}

	private int number(String name) {
		return object.number("SI_SCHEDULEINFO." + name);
	}

	private Date date(String name) {
		Object value = object.find("SI_SCHEDULEINFO." + name);
		return value instanceof Date ? (Date) value : null;
	}

	public Date getBeginDate() { return date("SI_STARTTIME"); }
	public Date getEndDate() { return date("SI_ENDTIME"); }
	public String getErrorMessage() { return object.text("SI_SCHEDULEINFO.SI_ERROR_MESSAGE"); }
	public int getFlags() { return number("SI_FLAGS"); }
	public int getIntervalDays() { return number("SI_INTERVAL_DAYS"); }
	public int getIntervalHours() { return number("SI_INTERVAL_HOURS"); }
	public int getIntervalMinutes() { return number("SI_INTERVAL_MINUTES"); }
	public int getIntervalNthDay() { return number("SI_INTERVAL_NTH_DAY"); }
	public int getOutcome() { return number("SI_OUTCOME"); }
	public int getRetriesAllowed() { return number("SI_RETRIES_ALLOWED"); }
	public int getRetryInterval() { return number("SI_RETRY_INTERVAL"); }
	public boolean isRightNow() { return number("SI_RIGHT_NOW") != 0; }
	public int getScheduleOnBehalfOf() { return number("SI_SCHEDULE_ON_BEHALF_OF"); }
	public int getServerGroup() { return number("SI_SERVER_GROUP"); }
	public int getServerGroupChoice() { return number("SI_SERVER_GROUP_CHOICE"); }
	public int getType() { return number("SI_SCHEDULE_TYPE"); }

	// The object's own status, the property that queries test.
	public int getStatus() {
		return object.number("SI_SCHEDULE_STATUS");
	}

	public TimeZone getTimeZone() {
		String id = object.text("SI_SCHEDULEINFO.SI_TIMEZONE_ID");
		return id == null ? null : TimeZone.getTimeZone(id);
	}

	// The numbered containers 1, 2, ... of SI_CALENDAR_RUN_DAYS.
	public ICalendarRunDays getCalendarRunDays() {
		CalendarRunDays days = new CalendarRunDays();
		for (int n = 1; ; n++) {
			Object day = object.find("SI_SCHEDULEINFO.SI_CALENDAR_RUN_DAYS." + n);
			if (!(day instanceof SDKPropertyBag))
				return days;
			days.add(new CalendarDay((SDKPropertyBag) day));
		}
	}

	static class CalendarRunDays extends ArrayList<ICalendarDay> implements ICalendarRunDays {
	}

	static class CalendarDay implements ICalendarDay {
		private final SDKPropertyBag day;

		CalendarDay(SDKPropertyBag day) {
			this.day = day;
		}

		public int getDayOfWeek() { return day.number("SI_DAY_OF_WEEK"); }
		public int getStartDay() { return day.number("SI_START_DAY"); }
		public int getStartMonth() { return day.number("SI_START_MONTH"); }
		public int getStartYear() { return day.number("SI_START_YEAR"); }
		public int getEndDay() { return day.number("SI_END_DAY"); }
		public int getEndMonth() { return day.number("SI_END_MONTH"); }
		public int getEndYear() { return day.number("SI_END_YEAR"); }
		public int getWeekNumber() { return day.number("SI_WEEK_NUMBER"); }
	}
}
