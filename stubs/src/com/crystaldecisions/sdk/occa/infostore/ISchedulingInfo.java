/* Stand-in for the report server SDK: how an object is scheduled, and how its run went. */
package com.crystaldecisions.sdk.occa.infostore;

import java.util.Date;
import java.util.TimeZone;

public interface ISchedulingInfo {
	Date getBeginDate();
	Date getEndDate();
	String getErrorMessage();
	int getFlags();
	int getIntervalDays();
	int getIntervalHours();
	int getIntervalMinutes();
	int getIntervalNthDay();
	int getOutcome();
	int getRetriesAllowed();
	int getRetryInterval();
	boolean isRightNow();
	int getScheduleOnBehalfOf();
	int getServerGroup();
	int getServerGroupChoice();
	TimeZone getTimeZone();
	int getType();
	int getStatus();
	ICalendarRunDays getCalendarRunDays();
}
