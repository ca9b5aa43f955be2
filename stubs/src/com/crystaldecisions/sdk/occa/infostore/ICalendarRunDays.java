/* Stand-in for the report server SDK: the days of a calendar schedule. */
package com.crystaldecisions.sdk.occa.infostore;

public interface ICalendarRunDays {
	int size();
	ICalendarDay get(int i);
}
