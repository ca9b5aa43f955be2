/* Stand-in for the report server SDK: one day range of a calendar schedule. */
package com.crystaldecisions.sdk.occa.infostore;

public interface ICalendarDay {
	int getDayOfWeek();
	int getStartDay();
	int getStartMonth();
	int getStartYear();
	int getEndDay();
	int getEndMonth();
	int getEndYear();
	int getWeekNumber();
}
