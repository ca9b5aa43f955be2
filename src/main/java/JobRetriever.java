/*
 * Reads one line of double-quoted arguments from standard input, logs on to an enterprise session,
 * and prints scheduled-job data from the InfoStore as "~"-separated lines on standard output. main
 * stores the parsed arguments in static fields (connection settings, a function type, owner,
 * filter, job type), optionally sets SSL system properties, logs on, then dispatches on type. Type
 * 1 lists recurring jobs, 2 prints the last finished run of one job, 3 prints runs for many job
 * ids with or without deviation figures, 4 prints duration statistics per id, and 5 prints up to
 * five recent runs per job. The query helpers build InfoStore query strings, pick one instance
 * from the results, and turn its start and end properties into epoch milliseconds and minute
 * differences. Most failures become placeholder lines such as "0~0~0~0~-1~-1", and the session is
 * logged off in a finally block.
 */
import com.businessobjects.sdk.plugin.desktop.common.IExecProps;
import com.crystaldecisions.enterprise.ocaframework.IProperty;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CePropertyID;
import com.crystaldecisions.sdk.occa.infostore.ICalendarDay;
import com.crystaldecisions.sdk.occa.infostore.ICalendarRunDays;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.ISchedulingInfo;
import com.crystaldecisions.sdk.occa.infostore.ISortDimension;
import com.crystaldecisions.sdk.occa.infostore.SortType;
import com.crystaldecisions.sdk.occa.infostore.internal.InfoObject;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.SDKPropertyBag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobRetriever {

	/**
	 * Connection settings written by main from the argument line and read by logon; they are
	 * static so the static main and the instance methods share them.
	 */
	static String cms, username, password, auth;
	static Boolean enableSSL;
	static String certDir,trustedCert,sslCert,sslKey,passphrase;
	static Boolean enableFips;
	/**
	 * Function selector that main dispatches on (1 to 5); it keeps the default 1 when the argument
	 * count falls to the default case, which then lists every recurring job.
	 */
	static int type = 1;
	/**
	 * For function 1 a name pattern for owners ('*' becomes '%'); for function 4 the same field
	 * carries "~"-separated numeric job ids instead.
	 */
	static String owner = "";
	/**
	 * For function 1 a name pattern; for function 2 "name~jobId"; for functions 3 and 5 the
	 * "~"-separated job groups parsed by the run-detail methods.
	 */
	static String filter = "";
	static String _jobType = "";
	/**
	 * Set by main from logon and logged off in main's finally block; null when logon failed.
	 */
	static IEnterpriseSession session;
	/**
	 * Set only by the 16-argument form; function 3 chooses its output format from the argument
	 * count, not from this value.
	 */
	static String version = "";
	
	public enum JobTypes {
		Webi, CrystalReport, Program, ObjectPackage, Publication
	};

	final long MILLIS_IN_A_HOURS = 1440000L;
	/**
	 * 24 * 60 * 60 * 1000; used to move a scheduled start or window bound back or forward by one
	 * day.
	 */
	final long MILLIS_IN_A_DAY = 86400000L;

	/*
	 * Each successful login creates an enterprise session.
	 */
	IEnterpriseSession enterpriseSession = null;

	/**
	 * Holds the exception from the last failed logon or test call; loggedIn starts true and those
	 * failures clear it.
	 */
	Exception failure = null;
	boolean loggedIn = true;

	/**
	 * Logs on with the static cms, username, password and auth fields, so main must fill them
	 * first. On failure it prints the six-field placeholder and returns null; main then calls
	 * getService on that null, and the outer catch in main adds a "~final" placeholder line.
	 */
	IEnterpriseSession logon() {
		try {

			enterpriseSession = CrystalEnterprise.getSessionMgr().logon(username, password, cms, auth);

		}
		catch (Exception e) {
			// Same shape as the other failure lines, so a consumer that splits on "~" still gets
			// six fields.
			System.out.println("0~0~0~0~-1~-1");
			loggedIn = false;
			failure = e;
			return null;
		}

		return enterpriseSession;
	}

	/**
	 * Logs on with fixed account, host and authentication values instead of the static fields; a
	 * failure is recorded as in logon but nothing is printed.
	 */
	IEnterpriseSession test() {
		try {

			enterpriseSession = CrystalEnterprise.getSessionMgr().logon("Administrator", "<password>",
					"cms.example:16400", "secEnterprise");

		}
		catch (Exception e) {
			loggedIn = false;
			failure = e;
			return null;
		}

		return enterpriseSession;
	}

	/**
	 * Looks up the system object with the given SI_ID, treats the first result as a server, reads
	 * its container's execution properties and returns them as four labelled lines, each ending in
	 * "<br>".
	 */
	String retrieveExecutionProperties(IEnterpriseSession enterpriseSession, int ID) throws SDKException
	{
		IInfoStore iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
		// SI_CONFIGURED_CONTAINERS is requested because getContainer below reads it.
		IInfoObjects sInfoObjects = (IInfoObjects) iStore.query("SELECT SI_ID, SI_CONFIGURED_CONTAINERS FROM CI_SYSTEMOBJECTS WHERE SI_ID = " + ID);
		IServer server = (IServer) sInfoObjects.get(0);
		IExecProps ExecProperties = server.getContainer().getExecProps();
		String returnVal = "";
		
		returnVal += "File paths: " + ExecProperties.getFilePath() + "<br>";
		returnVal += "Working directory: " + ExecProperties.getWorkDir() + "<br>";
		returnVal += "Execution flags: " + ExecProperties.getExecFlags() + "<br>";
		returnVal += "Command line arguments: " + ExecProperties.getArgs() + "<br>";
		
		return returnVal;
	}

	/**
	 * Queries every info object whose SI_NAME equals the name and returns the scheduling info of
	 * the last object in the result list; an SDKException is rethrown as an Error carrying its
	 * message.
	 */
	static ISchedulingInfo returnScheduleInfo(IInfoStore iStore, String name) throws SDKException {
		String outStr = new String("");

		try {

			IInfoObjects infoObjs = iStore
					.query("SELECT SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND FROM CI_INFOOBJECTS WHERE SI_NAME='"
							+ name + "'");
			/* Returns that last (assumed to be most recent) schedule */
			IInfoObject lastSchedule = (IInfoObject) infoObjs.get(infoObjs.size() - 1);
			ISchedulingInfo schedule = lastSchedule.getSchedulingInfo();
			return schedule;
		}

		catch (SDKException ex) {
			throw new Error("An error has occurred: " + ex.getMessage());
		}
	}

	/*
	 * Returns information regarding the basic scheduling parameters for this
	 * report. Returns a formatted string with HTML line breaks.
	 */
	String showGeneralMetrics(ISchedulingInfo schedule) throws SDKException {
		// Each getter's value is appended with a "<BR>" in a fixed order; getBeginDate, getEndDate
		// and getTimeZone are dereferenced directly, so a null from any of them throws.
		String outStr = new String("");

		outStr += "<B>General scheduling information for the report:</B><BR>";
		outStr += "Begin date: " + schedule.getBeginDate().toString() + "<BR>";
		outStr += "End date: " + schedule.getEndDate().toString() + "<BR>";
		outStr += "Error message: " + schedule.getErrorMessage() + "<BR>";
		outStr += "Flags: " + schedule.getFlags() + "<BR>";
		outStr += "Interval, Days: " + schedule.getIntervalDays() + "<BR>";
		outStr += "Interval, Hours: " + schedule.getIntervalHours() + "<BR>";
		outStr += "Interval, Minutes: " + schedule.getIntervalMinutes() + "<BR>";
		outStr += "Interval, Nth Day: " + schedule.getIntervalNthDay() + "<BR>";
		outStr += "Outcome: " + schedule.getOutcome() + "<BR>";
		outStr += "Retries Allowed: " + schedule.getRetriesAllowed() + "<BR>";
		outStr += "Retry Interval: " + schedule.getRetryInterval() + "<BR>";
		outStr += "Right Now?: " + schedule.isRightNow() + "<BR>";
		outStr += "Schedule on Behalf of: " + schedule.getScheduleOnBehalfOf() + "<BR>";
		outStr += "Server Group: " + schedule.getServerGroup() + "<BR>";
		outStr += "Server Group Choice: " + schedule.getServerGroupChoice() + "<BR>";
		outStr += "Time Zone: " + schedule.getTimeZone().getDisplayName() + "<BR>";
		outStr += "Type: " + schedule.getType() + "<BR>";
		return outStr;
	}

	/**
	 * HTML variant: prints a notice when the schedule has no calendar run days, otherwise eight
	 * labelled fields per run day followed by a rule.
	 */
	String showCalendarRunDays(ISchedulingInfo schedule) {
		String outStr = new String("");
		ICalendarRunDays calRunDays = null;

		calRunDays = schedule.getCalendarRunDays();

		// An empty run-day list is how a schedule that is not calendar-based shows here.
		if (calRunDays.size() == 0) {
			outStr += "This report is not scheduled using Calendar type scheduling.<P></P>";
		} else {

			outStr += "<B>Calendar run day information:</B><BR>";
			for (int i = 0; i < calRunDays.size(); i++) {
				ICalendarDay calDay = (ICalendarDay) calRunDays.get(i);
				outStr += "Day of Week: " + calDay.getDayOfWeek() + "<BR>";
				outStr += "Start Day: " + calDay.getStartDay() + "<BR>";
				outStr += "Start Month: " + calDay.getStartMonth() + "<BR>";
				outStr += "Start Year: " + calDay.getStartYear() + "<BR>";
				outStr += "End Day: " + calDay.getEndDay() + "<BR>";
				outStr += "End Month: " + calDay.getEndMonth() + "<BR>";
				outStr += "End Year: " + calDay.getEndYear() + "<BR>";
				outStr += "Week Number: " + calDay.getWeekNumber() + "<BR>";
			}
			outStr += "<P></P><HR><P></P>";
		}
		return outStr;

	}

	/**
	 * Plain-text variant of showCalendarRunDays for "~"-separated output: labels and values are
	 * concatenated with no separators, and getRunStatistics uses the result as the type text for
	 * schedule type 8.
	 */
	String showCalendarRunDaysString(ISchedulingInfo schedule) {
		String outStr = new String("");
		ICalendarRunDays calRunDays = null;

		calRunDays = schedule.getCalendarRunDays();

		if (calRunDays.size() == 0) {
			outStr += "This report is not scheduled using Calendar type scheduling.<P></P>";
		} else {

			outStr += "Calendar run day information";
			for (int i = 0; i < calRunDays.size(); i++) {
				ICalendarDay calDay = (ICalendarDay) calRunDays.get(i);
				outStr += "Day of Week: " + calDay.getDayOfWeek();
				outStr += "Start Day: " + calDay.getStartDay();
				outStr += "Start Month: " + calDay.getStartMonth();
				outStr += "Start Year: " + calDay.getStartYear();
				outStr += "End Day: " + calDay.getEndDay();
				outStr += "End Month: " + calDay.getEndMonth();
				outStr += "End Year: " + calDay.getEndYear();
				outStr += "Week Number: " + calDay.getWeekNumber();
			}
		}
		return outStr;

	}

	/**
	 * Prints the last finished run of one job as "startMillis~endMillis~code~minutes" with no
	 * trailing newline and returns null. type filters SI_KIND when non-empty, jobName must match
	 * SI_NAME exactly and jobType is the job id matched against SI_NEW_JOB_ID; results come newest
	 * update first.
	 */
	private String getRunDetails(IInfoStore iStore, String jobName, String type, String jobType) throws SDKException {

		StringBuffer queryMetrics = new StringBuffer();
		queryMetrics
				.append("SELECT top 1 SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO,");
		queryMetrics.append(" SI_SCHEDULEINFO, si_nextruntime, SI_KIND ");
		queryMetrics.append("FROM CI_INFOOBJECTS ");
		queryMetrics.append("WHERE ");

		// The local filter shadows the static field of the same name.
		String filter = type;

		if (!filter.equalsIgnoreCase("")) {
			queryMetrics.append("SI_KIND=");
			queryMetrics.append("'");
			queryMetrics.append(filter);
			queryMetrics.append("'");
			queryMetrics.append(" and ");
		}

		queryMetrics.append("SI_NAME='");
		queryMetrics.append(jobName);
		queryMetrics.append("'");
	
		String st = queryMetrics.toString();

		// Appended after toString, so this clause and the ORDER BY live only in the string that is
		// sent, not in the buffer.
		st += " and SI_NEW_JOB_ID='" + jobType + "'";

		st += "order by si_update_ts desc";
		
		IInfoObjects oRetInfoObjects = iStore.query(st);

		IInfoObject oInfoObject = null;
		
		// Stops at the first instance whose status is 1 (success) or 3 (error); if none matches,
		// oInfoObject stays on the last one read. An empty result leaves it null, so the property
		// lookup below throws and main's catch prints the "~final" line.
		int i = 0;
		while (i < oRetInfoObjects.size()) {
			oInfoObject = (IInfoObject) oRetInfoObjects.get(i);
			if (oInfoObject.getSchedulingInfo().getStatus() == 1)// success final
				break;
			
			if (oInfoObject.getSchedulingInfo().getStatus() == 3)// error final
				break;
			
			i++;
		}
		
		// Both start and end must be present to print a run; otherwise the six-field placeholder
		// is printed with a newline.
		SDKPropertyBag.SDKProperty prop1 = (SDKPropertyBag.SDKProperty) oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME);
		SDKPropertyBag.SDKProperty prop2 = (SDKPropertyBag.SDKProperty) oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME);
		
		if (prop1 != null && prop2 != null) {
			// setTimeZone after setTime does not change the instant, so both calendars yield the
			// property dates' epoch milliseconds.
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			startTime.setTime(prop1.getDate());
			startTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			endTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			endTime.setTime(prop2.getDate());

			long startMillis = startTime.getTimeInMillis();
			long endMillis = endTime.getTimeInMillis();

			System.out.print(startMillis);
			System.out.print("~");
			System.out.print(endMillis);
			System.out.print("~");

			// Outcome mapping into output codes: 1 gives 1, 0 gives 0, 5 gives 2, and any other
			// outcome gives 3.
			switch (oInfoObject.getSchedulingInfo().getOutcome()) {

			case 1:// success
				System.out.print("1");
				break;

			case 0:// not run
				System.out.print("0");
				break;

			case 5:// error
				System.out.print("2");
				break;

			default:
				System.out.print("3");

			}
			// Duration is truncated to whole minutes by integer division: 150000 ms gives 2.
			System.out.print("~");
			// in minutes
			System.out.print((endMillis - startMillis) / ( 1000 * 60 ));

		} else
			System.out.println("0~0~0~0~-1~-1");

		// All results go to standard output; the return value is always null.
		return null;
	}

	/**
	 * Formats as year/month/day/hour/minute/second with a 1-based month and no zero padding, e.g.
	 * month index 2, day 5, 09:07:03 gives "yyyy/3/5/9/7/3". timeWindowCalculation uses this text
	 * as si_starttime bounds.
	 */
	private String constructDate(Calendar date) {
		StringBuffer dateTime = new StringBuffer();
		dateTime.append(date.get(Calendar.YEAR));
		dateTime.append("/");
		dateTime.append(date.get(Calendar.MONTH) + 1);
		dateTime.append("/");
		dateTime.append(date.get(Calendar.DAY_OF_MONTH));
		dateTime.append("/");
		dateTime.append(date.get(Calendar.HOUR_OF_DAY));
		dateTime.append("/");
		dateTime.append(date.get(Calendar.MINUTE));
		dateTime.append("/");
		dateTime.append(date.get(Calendar.SECOND));
		return dateTime.toString();
	}

	// Returns how many minutes a run lay outside the given time window (HHmm strings),
	// using the latest earlier run of the job inside the window when there is one; -1 without a start time.
	private int timeWindowCalculation(IInfoStore store, String jobId, String timeWindowStart, String timeWindowEnd, Long jobStart, Long jobFinish) throws SDKException
	{
		// A zero start time means there is no run to judge, so -1 is returned and later printed as
		// the window deviation.
		if (jobStart.equals(0L) || jobStart.equals(null)) 
				return -1;

		// constructJobStart is built from the finish calendar and becomes the query's upper bound;
		// constructTWStart starts as the run's start time and becomes the lower bound.
		String constructJobStart, constructTWStart;
		Calendar jobStartCal = Calendar.getInstance();
		Calendar jobFinishCal = Calendar.getInstance();
		
		jobStartCal.setTimeInMillis(jobStart);
		jobFinishCal.setTimeInMillis(jobFinish);
		
		//End and start of the job run as strings.
		constructJobStart = constructDate(jobFinishCal);
		constructTWStart = constructDate(jobStartCal);
		
		//Start of time window.
		jobStartCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeWindowStart.substring(0, 2)));
		// Hour from characters 0-1 and minute from 2-3; any seconds characters are ignored, and
		// the calendar keeps the run's date, seconds and milliseconds. "220000" gives 22:00 on the
		// day the run started.
		jobStartCal.set(Calendar.MINUTE, Integer.parseInt(timeWindowStart.substring(2, 4)));

		//End of time window.
		jobFinishCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeWindowEnd.substring(0, 2)));
		// The end bound is set on the day of the run's finish; for a window such as 22:00 to 02:00
		// where the run starts and finishes on the same day, the end lands before the start.
		jobFinishCal.set(Calendar.MINUTE, Integer.parseInt(timeWindowEnd.substring(2, 4)));
		
		String prevPastRunId = "";
		
		//If the window starts after the run started, the run's own start stays the lower bound.
		if (jobStartCal.getTimeInMillis() <= jobStart)
			constructTWStart = constructDate(jobStartCal);

		// Selects runs of the same job id that started between the lower bound and the current
		// run's finish, newest first.
		StringBuffer prevRuns = new StringBuffer();
		prevRuns.append("select SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND from CI_INFOOBJECTS where si_new_job_id='");
		prevRuns.append(jobId); 
		prevRuns.append("'");		
		prevRuns.append("and si_starttime >= '"); //Specify time window.
		prevRuns.append(constructTWStart);
		prevRuns.append("' and si_starttime < '");
		prevRuns.append(constructJobStart);
		prevRuns.append("'");
		//Most recent run first.
		prevRuns.append(" order by si_starttime desc"); 

		//Look up the runs that were executed within time window of the job run.
		IInfoObjects prevRunObjects = store.query(prevRuns.toString());		

		//This will match job's current run to the run which was executed recently after its scheduled start time.
		if (prevRunObjects.size() != 0) {
			// The newest earlier run in that range is judged instead of the current one, using its
			// schedule begin and end dates against the same window calendars.
			InfoObject prevRun = (InfoObject) prevRunObjects.get(0);
			Date jobStartPast = prevRun.getSchedulingInfo().getBeginDate();		
			Date jobFinishPast = prevRun.getSchedulingInfo().getEndDate();		
			return outOfTimeCalculation(jobStartPast.getTime(), jobFinishPast.getTime(), jobStartCal, jobFinishCal);
		} else
			return outOfTimeCalculation(jobStart, jobFinish, jobStartCal, jobFinishCal);
		
	}
	
	/**
	 * Returns how many whole minutes a run lay outside the window, or 0 when it lay inside. With a
	 * 22:00 to 23:00 window, a run from 21:50 to 23:20 gives max(10, 20) = 20, and a run from
	 * 21:45 to 22:30 gives 15. after and before are strict, so a start exactly at the window start
	 * is neither inside nor early and falls through to the finish check.
	 */
	private static int outOfTimeCalculation(long jobStart, long jobFinish, Calendar timeWindowStart, Calendar timeWindowEnd) {
		int lateStart, longRun;
		
		Calendar jobStartCal = Calendar.getInstance();
		jobStartCal.setTimeInMillis(jobStart);
		Calendar jobFinishCal = Calendar.getInstance();
		jobFinishCal.setTimeInMillis(jobFinish);

		//if a job had a run with zero time, then this is a skipped run.
		if (jobStart == 0 && jobFinish == 0) return 0;
		
		if (jobStartCal.after(timeWindowStart) && jobFinishCal.before(timeWindowEnd)) //Fine run
			return 0;
		else if (jobStartCal.before(timeWindowStart) && jobFinishCal.after(timeWindowEnd)) { //Started early, finished too late, account only for the part that was out of time window.
			lateStart = (int) ((timeWindowStart.getTimeInMillis() - jobStart) / (60*1000));
			longRun = (int) ((jobFinish - timeWindowEnd.getTimeInMillis()) / (60*1000));
			return (lateStart > longRun ? lateStart : longRun);
		} else if (jobStartCal.before(timeWindowStart)) { //Only started earlier.
			return (int) ((timeWindowStart.getTimeInMillis() - jobStart) / (60*1000));
		} else if (jobFinishCal.after(timeWindowEnd)) { //Only finished after time window.
			return (int) ((jobFinish - timeWindowEnd.getTimeInMillis()) / (60*1000));
		}
		
		// Reached when a bound coincides exactly with the window edge without overrunning, e.g.
		// start exactly at the window start and finish inside it.
		return 0;
	}

	//Returns the difference in minutes between when a job started and its specified start time.
	private Long notStartedOnTimeCalculation(IInfoStore store, String jobId, String scheduledStart, long startedTime) throws SDKException
	{
		// With no scheduled start there is nothing to compare, so null is returned; callers check
		// for "*" before calling.
		if (scheduledStart == null) return null;

		//Calendar at the run's start.
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(startedTime);
		
		//Scheduled start on the day of the run.
		Calendar jobStartTimeWindow = Calendar.getInstance();
		// Same day as the run, with hour and minute from scheduledStart; seconds and milliseconds
		// stay those of the run, so the difference is always a whole number of minutes.
		jobStartTimeWindow.setTimeInMillis(startedTime);
		jobStartTimeWindow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(scheduledStart.substring(0, 2)));
		jobStartTimeWindow.set(Calendar.MINUTE, Integer.parseInt(scheduledStart.substring(2, 4)));
		
		long topDate = 0;
		int diffMinutes;
		
		// Both branches give the absolute difference, so direction is lost: scheduled "0600" with
		// a start at 06:25 gives 25, and a start at 05:50 gives 10. store and jobId do not affect
		// the result.
		if (jobStartTimeWindow.getTimeInMillis() >= startedTime) {//Job started before scheduled time
			topDate = jobStartTimeWindow.getTimeInMillis();
			diffMinutes = (int) ((topDate - startedTime) / (1000*60));
		}
		else {//Started after scheduled time
			topDate = jobStartTimeWindow.getTimeInMillis();
			diffMinutes = (int) ((startedTime - topDate) / (1000*60));
		}
		
		return (long) diffMinutes;		
	}
	
	/**
	 * Returns the property date's epoch milliseconds; setting the time zone after setTime does not
	 * change the instant.
	 */
	private long propertyToMillis(SDKPropertyBag.SDKProperty prop) {
		Calendar time = Calendar.getInstance();
		time.setTime(prop.getDate());
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		return time.getTimeInMillis();
	}

	/*
	 * For each "~"-separated job id prints one line:
	 * startedTimeMillis~endedTimeMillis~RunSuccessCode~durationMinutes
	 */
	private String getRunDetailsMany(IInfoStore iStore, String jobName, String type, String jobType) throws SDKException {

		// One query and one output line per id; ids are used exactly as given.
		String[] ids = jobType.split("~");
		for (int i = 0; i < ids.length; i++) {

			StringBuffer queryMetrics = new StringBuffer();
		
			// Up to five instances of the id, newest update first.
			queryMetrics
					.append("SELECT top 5 SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO,");
			queryMetrics.append(" SI_SCHEDULEINFO, si_nextruntime, SI_KIND ");
			queryMetrics.append("FROM CI_INFOOBJECTS ");
			queryMetrics.append("WHERE ");
	
			String filter = type;
	
			if (!filter.equalsIgnoreCase("")) {
				queryMetrics.append("SI_KIND=");
				queryMetrics.append("'");
				queryMetrics.append(filter);
				queryMetrics.append("'");
				queryMetrics.append(" and ");
			}
	
			if (!jobName.equalsIgnoreCase("")) {
				queryMetrics.append("SI_NAME='");
				queryMetrics.append(jobName);
				queryMetrics.append("'");
				queryMetrics.append(" and ");
			}
	
			queryMetrics.append("SI_NEW_JOB_ID='" + ids[i] + "'");
			queryMetrics.append("order by si_update_ts desc");
			
			IInfoObjects oRetInfoObjects = iStore.query(queryMetrics.toString());
	
			IInfoObject oInfoObject = null; 

			
			try {
			
			    //Loop through the jobs to see which one executed (instance).
				int i1 = 0;
				
				while (i1 < oRetInfoObjects.size()) {
					oInfoObject = (IInfoObject) oRetInfoObjects.get(i1);
					// Stop at the first finished instance (status 1 or 3).
					if (oInfoObject.getSchedulingInfo().getStatus() == 1 ||
							oInfoObject.getSchedulingInfo().getStatus() == 3) {
						break;
					}
					i1++;
				}
	
				// Values are read before the null check, so a missing start or end property throws
				// here and is reported by the catch.
				Date startProp = (Date) oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME).getValue();
				Date finishProp = (Date) oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME).getValue();

				startProp.getTime();
				
				if (oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME) != null && 
					oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME) != null) {
					Calendar startTime = Calendar.getInstance();
					Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
					startTime.setTime(startProp);
					startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
					endTime.setTimeZone(TimeZone.getTimeZone("UTC"));
					endTime.setTime(finishProp);
		
					long startMillis = startTime.getTimeInMillis();
					long endMillis = endTime.getTimeInMillis();
		
					System.out.print(startMillis);
					System.out.print("~");
					System.out.print(endMillis);
					System.out.print("~");
		
					switch (oInfoObject.getSchedulingInfo().getOutcome()) {
		
					case 1:// success
						System.out.print("1");
						break;
		
					case 0:// not run
						System.out.print("0");
						break;
		
					case 5:// error
						System.out.print("2");
						break;
		
					default:
						System.out.print("3");
		
					}
					// println here ends each id's line, unlike getRunDetails, which leaves its
					// line open.
					System.out.print("~");
					// in minutes
					System.out.println((endMillis - startMillis) / ( 1000 * 60 ));
		
				} else {
					System.out.println("0~0~0~0property not found");
				}
			} catch (Exception e) {
				// Any failure for one id still yields a line for it, so output lines stay in step
				// with the input ids.
				System.out.println("0~0~0~0exception after processing");
			}
		}
		return null;
	}

	/*
	 * Input is "~"-separated groups of four: job id, scheduled start, time window start and
	 * time window end (HHmmss, or "*" when not used).
	 * For each job prints one line:
	 * startedMillis~finishedMillis~RunSuccessCode~durationMinutes~startDeviationMinutes~timeWindowDeviationMinutes
	 */	 
	private String getRunDetailsWithDeviations(IInfoStore iStore, String jobName, String type, String jobType) throws SDKException {

		// The input must hold whole groups of four; a trailing partial group makes the copy loop
		// index past the arrays and throw, which main's catch turns into the "~final" line. E.g.
		// "12~060000~*~*" is job 12 with a scheduled start of 06:00:00 and no time window.
		String[] ids = jobType.split("~");
		String[] jobIds = new String[(ids.length / 4)];
		String[] scheduledStarts = new String[(ids.length / 4)];
		String[] timeWindowStarts = new String[(ids.length / 4)];
		String[] timeWindowEnds = new String[(ids.length / 4)];
		
		for (int idInd=0, jobInd=0; idInd < ids.length; idInd+=4, jobInd++) {
			
			jobIds[jobInd] = ids[idInd];
			scheduledStarts[jobInd] = ids[idInd+1];
			timeWindowStarts[jobInd] = ids[idInd+2];
			timeWindowEnds[jobInd] = ids[idInd+3];
		}
		
		for (int i = 0; i < jobIds.length; i++) {
			
			//Intended start time of the job for today.
			Calendar jobStartTimeWindow = Calendar.getInstance();
			long startDeviation = 0L;
			
			Calendar now = new GregorianCalendar();
			// A "*" leaves this calendar at the current time.
			if (!scheduledStarts[i].equalsIgnoreCase("*")) {
				if (now.compareTo(jobStartTimeWindow) < 0) {
					jobStartTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(scheduledStarts[i].substring(0, 2)), Integer.parseInt(scheduledStarts[i].substring(2, 4)), Integer.parseInt(scheduledStarts[i].substring(4, 6)));
					jobStartTimeWindow.setTimeInMillis(jobStartTimeWindow.getTimeInMillis() - MILLIS_IN_A_DAY);
				} else {
					jobStartTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(scheduledStarts[i].substring(0, 2)), Integer.parseInt(scheduledStarts[i].substring(2, 4)), Integer.parseInt(scheduledStarts[i].substring(4, 6)));	
				}
			}
			
			Calendar jobEndTimeWindow = Calendar.getInstance();
			Calendar jobStartWindowInit = Calendar.getInstance();
	
			// Time window start and end
			if (!timeWindowStarts[i].equalsIgnoreCase("*")) {
				jobStartWindowInit.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(timeWindowStarts[i].substring(0, 2)), Integer.parseInt(timeWindowStarts[i].substring(2, 4)), Integer.parseInt(timeWindowStarts[i].substring(4, 6)));
				jobEndTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(timeWindowEnds[i].substring(0, 2)), Integer.parseInt(timeWindowEnds[i].substring(2, 4)), Integer.parseInt(timeWindowEnds[i].substring(4, 6)));
				
				// When the start is later than the end on the same day, the window crosses
				// midnight: the end moves forward a day, and if now lies in the gap between end
				// and start, the start also moves back a day.
				if (jobStartWindowInit.compareTo(jobEndTimeWindow) > 0) { //Time window spans 2 calendar days.
					if (now.compareTo(jobEndTimeWindow) > 0 && now.compareTo(jobStartWindowInit) < 0) {
						jobStartWindowInit.setTimeInMillis(jobStartWindowInit.getTimeInMillis() - MILLIS_IN_A_DAY);
					}
					jobEndTimeWindow.setTimeInMillis(jobEndTimeWindow.getTimeInMillis() + MILLIS_IN_A_DAY);
				}
			}
	
			
			// SI_STARTTIME and SI_ENDTIME are named explicitly so the property lookups below find
			// them on each instance.
			String queryMetrics = new String("SELECT top 5 SI_NAME, SI_OWNER, SI_OWNERID, SI_STARTTIME, SI_ENDTIME, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND FROM CI_INFOOBJECTS WHERE ");
			String filter = type;
	
			if (!filter.equalsIgnoreCase("")) {
				queryMetrics += "SI_KIND=";
				queryMetrics += "'";
				queryMetrics += filter;
				queryMetrics += "'";
				queryMetrics += " and ";
			}
	
			if (!jobName.equalsIgnoreCase("")) {
				queryMetrics += "SI_NAME='";
				queryMetrics += jobName;
				queryMetrics += "'";
				queryMetrics += " and ";
			}

			queryMetrics += "SI_NEW_JOB_ID='" + jobIds[i] + "'";
			queryMetrics += "order by si_update_ts desc";		
			IInfoObjects oRetInfoObjects = iStore.query(queryMetrics);
			
			String timeWindow = new String();
			timeWindow += Integer.toString(jobStartTimeWindow.get(Calendar.YEAR)) + "/" + Integer.toString(jobStartTimeWindow.get(Calendar.MONTH)) + "/" + Integer.toString(jobStartTimeWindow.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(jobStartTimeWindow.get(Calendar.HOUR_OF_DAY)) + "/" + Integer.toString(jobStartTimeWindow.get(Calendar.MINUTE)) + "/" + Integer.toString(jobStartTimeWindow.get(Calendar.SECOND));
			queryMetrics = new String("Select * from CI_INFOOBJECTS where SI_NEW_JOB_ID ='" + jobIds[i] + "' and " + "SI_SCHEDULEINFO.SI_STARTTIME > '" + timeWindow + "'");
	
			
			try {
			
			    //Loop through the jobs to find the first instance with an outcome.
				IInfoObject oInfoObject = null;
				int i1 = 0;
				
				// Unlike the status-based scans elsewhere, this takes the first of the five newest
				// instances whose outcome is not 0; if all are 0, the last one read is used.
				while (i1 < oRetInfoObjects.size()) {		
					oInfoObject = (IInfoObject) oRetInfoObjects.get(i1);		
					if (oInfoObject.getSchedulingInfo().getOutcome() != 0) {
						break;
					}

					i1++;
				}
				
				SDKPropertyBag.SDKProperty prop1 = (SDKPropertyBag.SDKProperty) 	oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME);
				SDKPropertyBag.SDKProperty prop2 = (SDKPropertyBag.SDKProperty) 	oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME);
	
				
				// A missing property makes prop1 or prop2 null and this call throw, which the
				// catch turns into the six-field placeholder.
				Date startProp = prop1.getDate();
				Date finishProp = prop2.getDate();
				
				if (startProp != null && finishProp != null) {
				
					Calendar startTime = Calendar.getInstance();
					Calendar endTime = Calendar.getInstance();
		
					startTime.setTime(startProp);
					endTime.setTime(finishProp);
		
					long startMillis = startTime.getTimeInMillis();
					long endMillis = endTime.getTimeInMillis();
						
					// Stays -1 when the job has no time window ("*").
					int windowDeviation = -1;			
	
					// notStartedOnTimeCalculation returns absolute minutes between the run's start
					// and the scheduled time on the run's day.
					if (!scheduledStarts[i].equals("*"))
						 startDeviation = notStartedOnTimeCalculation(iStore, jobIds[i], scheduledStarts[i], startMillis);
					
					// Passes the run's start and finish; timeWindowCalculation may judge an
					// earlier run of the same job instead.
					if (!timeWindowStarts[i].equals("*")) {
						windowDeviation = timeWindowCalculation(iStore, jobIds[i], timeWindowStarts[i], timeWindowEnds[i], startMillis, endMillis);
					}
						
					System.out.print(startMillis);
					System.out.print("~");
					System.out.print(endMillis);
					System.out.print("~");
	
					switch (oInfoObject.getSchedulingInfo().getOutcome()) {
		
					case 1:// success
						System.out.print("1");
						break;
		
					case 0:// not run
						System.out.print("0");
						break;
		
					case 5:// error
						System.out.print("2");
						break;
		
					default: 
						System.out.print("3");
		
					}
					System.out.print("~");
					// in minutes
					System.out.print((endMillis - startMillis) / ( 1000 * 60 ));
					System.out.print("~");
					// A deviation of 0 is printed as -1, so a run that started exactly on schedule
					// and a job without a scheduled start both show -1.
					System.out.print(startDeviation == 0L ? -1L : startDeviation);					
					System.out.print("~");

					// The window deviation ends the line, giving six fields per job.
					System.out.println(windowDeviation);
	
				} else {
					// Same six-field placeholder as the catch, so every job produces one line of
					// equal shape.
					System.out.println("0~0~0~0~-1~-1");
				}
			} catch (Exception e) {
				System.out.println("0~0~0~0~-1~-1");
			}

		}
		return null;
	}
		
	//Get the details of the last five runs of each job.
	private void lastFiveJobDetails(IInfoStore iStore, String jobName, String type, String jobType) throws SDKException {

		// Same groups of four as getRunDetailsWithDeviations: job id, scheduled start, window
		// start, window end.
		String notSkippedJobs[] = jobType.split("~");
		String[] jobIds = new String[(notSkippedJobs.length / 4)];
		String[] scheduledStarts = new String[(notSkippedJobs.length / 4)];
		String[] timeWindowStarts = new String[(notSkippedJobs.length / 4)];
		String[] timeWindowEnds = new String[(notSkippedJobs.length / 4)];
		
		for (int idInd=0, jobInd=0; idInd < notSkippedJobs.length; idInd+=4, jobInd++) {
			
			jobIds[jobInd] = notSkippedJobs[idInd];
			scheduledStarts[jobInd] = notSkippedJobs[idInd+1];
			timeWindowStarts[jobInd] = notSkippedJobs[idInd+2];
			timeWindowEnds[jobInd] = notSkippedJobs[idInd+3];
		}		
		
		for (int i = 0; i < jobIds.length; i++) { 
			//Intended start time of the job for today.
			Calendar jobStartTimeWindow = Calendar.getInstance();
			Calendar jobStartWindowInit = Calendar.getInstance();
		
			Calendar now = new GregorianCalendar();
			if (!scheduledStarts[i].equalsIgnoreCase("*")) {
				if (now.compareTo(jobStartTimeWindow) < 0) {
					// Same day-level calculation as in getRunDetailsWithDeviations; the result is
					// not used in the output lines below.
					jobStartTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(scheduledStarts[i].substring(0, 2)), Integer.parseInt(scheduledStarts[i].substring(2, 4)), Integer.parseInt(scheduledStarts[i].substring(4, 6)));
					jobStartTimeWindow.setTimeInMillis(jobStartTimeWindow.getTimeInMillis() - MILLIS_IN_A_DAY);
				} else {
					jobStartTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(scheduledStarts[i].substring(0, 2)), Integer.parseInt(scheduledStarts[i].substring(2, 4)), Integer.parseInt(scheduledStarts[i].substring(4, 6)));	
				}
			}
			
			Calendar jobEndTimeWindow = Calendar.getInstance();
	
			// Time window start and end
			if (!timeWindowStarts[i].equalsIgnoreCase("*")) {
				jobStartWindowInit.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(timeWindowStarts[i].substring(0, 2)), Integer.parseInt(timeWindowStarts[i].substring(2, 4)), Integer.parseInt(timeWindowStarts[i].substring(4, 6)));
				jobEndTimeWindow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(timeWindowEnds[i].substring(0, 2)), Integer.parseInt(timeWindowEnds[i].substring(2, 4)), Integer.parseInt(timeWindowEnds[i].substring(4, 6)));
				
				if (jobStartWindowInit.compareTo(jobEndTimeWindow) > 0) { //Time window spans 2 calendar days.
					if (now.compareTo(jobEndTimeWindow) > 0 && now.compareTo(jobStartWindowInit) < 0) {
						jobStartWindowInit.setTimeInMillis(jobStartWindowInit.getTimeInMillis() - MILLIS_IN_A_DAY);
					}
					jobEndTimeWindow.setTimeInMillis(jobEndTimeWindow.getTimeInMillis() + MILLIS_IN_A_DAY);
				}
			}
	
			
			String queryMetrics = new String("SELECT top 5 SI_NAME, SI_OWNER, SI_OWNERID, SI_STARTTIME, SI_ENDTIME, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND FROM CI_INFOOBJECTS WHERE ");
			String filter = type;
	
			if (!filter.equalsIgnoreCase("")) {
				queryMetrics += "SI_KIND=";
				queryMetrics += "'";
				queryMetrics += filter;
				queryMetrics += "'";
				queryMetrics += " and ";
			}
	
			if (!jobName.equalsIgnoreCase("")) {
				queryMetrics += "SI_NAME='";
				queryMetrics += jobName;
				queryMetrics += "'";
				queryMetrics += " and ";
			}
	
			// Only the part of the id after its first 32 characters is matched against
			// SI_NEW_JOB_ID; a shorter entry throws and ends processing in main's catch.
			queryMetrics += "SI_NEW_JOB_ID='" + jobIds[i].substring(32) + "'";
			queryMetrics += "order by si_update_ts desc";		
			IInfoObjects oRetInfoObjects = iStore.query(queryMetrics);
			
			int i1 = 0;
			IInfoObject oInfoObject = null;  

			// Walks up to five instances newest first, printing each finished run, and stops at
			// the first one whose outcome is 0.
			while (i1 < oRetInfoObjects.size()) {
				oInfoObject = (IInfoObject) oRetInfoObjects.get(i1);		
				// The bare println closes a line left open by an earlier run, or prints an empty
				// line when this is the newest instance.
				if (oInfoObject.getSchedulingInfo().getOutcome() == 0) {
					System.out.println();
					break;
				}
				SDKPropertyBag.SDKProperty prop1 = (SDKPropertyBag.SDKProperty) oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME);
				SDKPropertyBag.SDKProperty prop2 = (SDKPropertyBag.SDKProperty) oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME);
	
				
				Date startProp = prop1.getDate();
				Date finishProp = prop2.getDate();
				
				// Incremented before the line-ending test below, so i1 counts the runs already
				// handled, including this one.
				i1++;
				
				if (startProp != null && finishProp != null) {
				
					Calendar startTime = Calendar.getInstance();
					Calendar endTime = Calendar.getInstance(); 
		
					startTime.setTime(startProp);
					endTime.setTime(finishProp);	
		
					long startMillis = startTime.getTimeInMillis();
					long endMillis = endTime.getTimeInMillis();
						
					int windowDeviation = -1;			
	
					Long startDeviation = -1L;
					if (!scheduledStarts[i].equals("*"))
						 startDeviation = notStartedOnTimeCalculation(iStore, jobIds[i], scheduledStarts[i], startMillis);
					
					// The window is placed on the run's own day with no midnight adjustment, and
					// outOfTimeCalculation is called directly, so no earlier run is looked up
					// here.
					if (!timeWindowStarts[i].equals("*")) {
						Calendar jobStart = Calendar.getInstance();
						Calendar jobFinish = Calendar.getInstance();
						
						jobStart.setTimeInMillis(startMillis);
						jobFinish.setTimeInMillis(endMillis);
						
						//Start of time window.				
						jobStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeWindowStarts[i].substring(0, 2)));
						jobStart.set(Calendar.MINUTE, Integer.parseInt(timeWindowStarts[i].substring(2, 4)));
		
						//End of time window.
						jobFinish.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeWindowEnds[i].substring(0, 2)));
						jobFinish.set(Calendar.MINUTE, Integer.parseInt(timeWindowEnds[i].substring(2, 4)));
						windowDeviation = outOfTimeCalculation(startMillis, endMillis, jobStart, jobFinish);
					}
	
					System.out.print(startMillis);
					System.out.print("~");
					System.out.print(endMillis);
					System.out.print("~");
					switch (oInfoObject.getSchedulingInfo().getOutcome()) {
					case 1:// success
						System.out.print("1");
						break;
	
					case 0:// not run
						System.out.print("0");
						break;
	
					case 5:// error
						System.out.print("2");
						break;
	
					default:
						System.out.print("3"); 
	
					}
					System.out.print("~");
					// in minutes
					System.out.print((endMillis - startMillis) / ( 1000 * 60 ));
					System.out.print("~");
					// 0 is printed as -1, the same convention as in getRunDetailsWithDeviations.
					System.out.print(startDeviation == 0 ? -1 : startDeviation);
					System.out.print("~");
					
					// Runs of one job share a line; the last one ends it.
					if (oRetInfoObjects.size() != i1 && i1 != 5)
					{
						// Each run adds seven fields: start, end, outcome code, minutes, start
						// deviation, window deviation and instance id; a line for three runs
						// therefore has 21 fields.
						System.out.print(windowDeviation + "~");
						System.out.print(oInfoObject.getID() + "~");					
					}
					else {
						System.out.print(windowDeviation + "~");
						System.out.println(oInfoObject.getID());
					}
	
				}
				
				// Stops after five runs or at the end of the results, whichever comes first.
				if (i1 == 5 || oRetInfoObjects.size() == i1)
					break;
			}
		}
		
		return;
	}

	/**
	 * Flattens a property bag into "name=value" lines, recursing into containers with the
	 * container name plus "." added to the prefix; a container line carries only its name. A null
	 * or empty bag gives "".
	 */
	private static String propertyBagToString(IProperties bag, String prefix) {
		StringBuffer output = new StringBuffer();
		output.setLength(0);
		if (bag != null && bag.size() > 0) {
			Set entries = bag.entrySet();
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Integer elementID = (Integer) entry.getKey();
				output.append(prefix + CePropertyID.idToName(elementID));
				IProperty property = (IProperty) entry.getValue();

				if (((com.crystaldecisions.sdk.properties.IProperty) property).isContainer()) {
					IProperties properties = (IProperties) property.getValue();
					output.append("\n");
					output.append(propertyBagToString(properties,
							prefix + CePropertyID.idToName(elementID) + "."));
				} else {
					output.append("=" + property.getValue() + "\n");
				}

			}

		}
		return output.toString();
	}

	/**
	 * Returns all recurring or schedule-status-9 objects matching the optional owner, name and
	 * kind filters, in query order.
	 */
	public List<IInfoObject> getJobNames(IInfoStore iStore, String type, String owner, String filter) throws SDKException {
		SortType sortType = new SortType();
		List<IInfoObject> jobs = new ArrayList<IInfoObject>();
		sortType.addSortDimension(ISortDimension.UPDATE_TS_DESC);

		StringBuffer queryMetrics = new StringBuffer();
		queryMetrics.append("select SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND from CI_INFOOBJECTS WHERE ");

		// The emptiness test uses the parameter, while the text appended is the static owner with
		// '*' turned into '%', and that replacement is written back to the static field.
		if (!owner.equals("")) {
			JobRetriever.owner =  JobRetriever.owner.replace('*', '%');
			queryMetrics.append(" SI_OWNER like '");
			queryMetrics.append(JobRetriever.owner);
			queryMetrics.append("'");
			queryMetrics.append(" AND ");
		}

		// filter is used as given; main has already replaced '*' with '%'.
		if (!filter.equals("")) {
			queryMetrics.append(" SI_NAME like '");
			queryMetrics.append(filter);
			queryMetrics.append("'");
			queryMetrics.append(" AND ");
		}
		
		if (!type.equalsIgnoreCase("")) {
			queryMetrics.append("SI_KIND = '");
			queryMetrics.append(type);
			queryMetrics.append("' AND ");
		}
		//To check if recurring == true and also check if report scheduling is set.
		queryMetrics.append(" (SI_RECURRING = '1'or si_schedule_status= '9')");

		IInfoObjects oRetInfoObjects = iStore.query(queryMetrics.toString());

		for (int i = 0; i < oRetInfoObjects.size(); i++) {
			IInfoObject oInfoObject = (IInfoObject) oRetInfoObjects.get(i);
			jobs.add(oInfoObject);
		}

		return jobs;
	}

	private void timeconvertion(Date dateToConvert) {

	}

	/**
	 * Returns "id~min~max~avg~latest~nextRun~scheduleType~timeZone~owner", with durations in
	 * seconds, from up to nine of the job's newest instances, or null when there are no instances
	 * or no next run time. E.g. durations 120, 60 and 90 seconds give min 60, max 120, average 90,
	 * latest 120.
	 */
	public String getRunStatistics(IInfoStore iStore, int id) throws SDKException {
		StringBuffer outStr = new StringBuffer();

		StringBuffer queryMetrics = new StringBuffer();
		queryMetrics.append("select top 9 SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND from CI_INFOOBJECTS WHERE ");

		queryMetrics.append("SI_NEW_JOB_ID = '");
		queryMetrics.append(id);
		queryMetrics.append("' order by si_update_ts desc ");


		IInfoObjects oRetInfoObjects = iStore.query(queryMetrics.toString());

		int minValue = 0;
		int maxValue = 0;
		int jobsTotal = 0;
		int jobsQueried = 0;
		int i = 0;
		int time = 0;
		int latest = 0;

		String type = null;
		IInfoObject oInfoObject = null;
		TimeZone tz = null;

		// Schedule type and time zone come from the most recent instance.
		if (i < oRetInfoObjects.size()) {
			
			oInfoObject = (IInfoObject) oRetInfoObjects.get(i);
			
			if (tz == null)
				tz = oInfoObject.getSchedulingInfo().getTimeZone();
		}

		// No instance yet: nothing to report for this id.
		if (oInfoObject == null)
			return null;

		// Maps the schedule type code to text; type 8 uses the calendar run-day text, and an
		// unlisted code leaves type null, which is printed as "null".
		switch (oInfoObject.getSchedulingInfo().getType()) {
		
			case 0:
				type = "Once";
				break;
			case 1:
				type = "Hourly";
				break;

			case 5:
				type = "ON Nth Day";
				
				break;
	
			case 8: 
				type = showCalendarRunDaysString(oInfoObject.getSchedulingInfo());
				break;
	
			case 2:
				type = "Daily";
				break;
	
			case 3:
				type = "Weekly";
				break;
	
			case 4: 
				type = "Monthly";
				break;
	
			case 6:
				type = "First Monday";
				break;

			case 7:
				type = "Last Day";
				break;

		}		
		
		String ownerOutput = oInfoObject.getOwner();

		// Next run time comes from the object whose SI_ID equals id itself, not from its
		// instances; any error reading it is swallowed and leads to a null result.
		IInfoObjects nextRun = iStore.query("Select SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO, SI_SCHEDULEINFO, si_nextruntime, SI_KIND from CI_INFOOBJECTS where si_id='" + id + "'");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SDKPropertyBag.SDKProperty prop = null;
		
		try {
			prop = (SDKPropertyBag.SDKProperty) 	((IInfoObject) nextRun.get(0)).properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
		} catch (Exception e) {
		}
		
		if (prop == null)
			return null;
		cal.setTime(prop.getDate());
		// Day/month/year/hour:minute in GMT with a 1-based month and no zero padding.
		String nextRunDate = new String(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + "/" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));

		/* Run durations in seconds: minimum, maximum, average and latest */

		for (i = 0; i < oRetInfoObjects.size(); i++) {
			oInfoObject = (IInfoObject) oRetInfoObjects.get(i);

			SDKPropertyBag.SDKProperty prop1 = (SDKPropertyBag.SDKProperty) 	oInfoObject.properties().getProperty(CePropertyID.SI_STARTTIME);
			SDKPropertyBag.SDKProperty prop2 = (SDKPropertyBag.SDKProperty) 	oInfoObject.properties().getProperty(CePropertyID.SI_ENDTIME);

			if (prop1 != null && prop2 != null) {
				Calendar jobStartTime = Calendar.getInstance();
				Calendar jobEndTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

				jobStartTime.setTime(prop1.getDate());
				jobEndTime.setTime(prop2.getDate());
	
				long startMillis = jobStartTime.getTimeInMillis();
				long endMillis = jobEndTime.getTimeInMillis();
				// The cast applies to the millisecond difference before division, and integer
				// division truncates, so 1999 ms counts as 1 second.
				time = (int) (endMillis - startMillis) / 1000;
	
				// Both values are 0 only before the first timed run, so that run seeds min, max,
				// total and latest; newest-first order makes it the latest run.
				if (minValue == 0 && maxValue == 0) {
					// Newest first: the first finished run is the latest.
					latest = time;
					jobsTotal = time;
					minValue = time;
					maxValue = time;
				} else {
					if (minValue > time) {
						minValue = time;
					}
					if (maxValue < time) {
						maxValue = time;
					}
					jobsTotal += time;
				}
			}
			// Counts every instance, including ones without start or end times, so the average
			// divides by all instances read.
			jobsQueried++;
			
			if (oRetInfoObjects.size() >= 10) {
				if (jobsQueried == 10) {
					outStr.append(id);
					outStr.append("~");
					outStr.append(minValue);
					outStr.append("~");
					outStr.append(maxValue);
					outStr.append("~");
					outStr.append(jobsTotal / jobsQueried);
					outStr.append("~");
					outStr.append(latest);
					outStr.append("~");
					outStr.append(nextRunDate + "~" + type + "~" + tz.getID() + "~" + ownerOutput);
					return outStr.toString();
					
				}
			} else if (jobsQueried == oRetInfoObjects.size()) {
				if (jobsQueried < 10) {
					outStr.append(id);
					outStr.append("~");
					outStr.append(minValue);
					outStr.append("~");
					outStr.append(maxValue);
					outStr.append("~");
					outStr.append(jobsTotal / jobsQueried);
					outStr.append("~");
					outStr.append(latest);
					outStr.append("~");
					outStr.append(nextRunDate + "~" + type + "~" + tz.getID() + "~" + ownerOutput);
					return outStr.toString();
				}

				break;
			}
		}				

		return null;
	}

	/**
	 * Returns every object whose SI_KIND equals type and SI_NAME equals JobName exactly, in query
	 * order.
	 */
	public ArrayList<IInfoObject> getJobMetrics(IInfoStore iStore, String type, String JobName)
			throws SDKException {
		StringBuffer queryMetrics = new StringBuffer();

		queryMetrics
				.append("SELECT SI_NAME, SI_OWNER, SI_OWNERID, SI_ID, SI_PROCESSINFO,");
		queryMetrics.append(" SI_SCHEDULEINFO, si_nextruntime, SI_KIND ");
		queryMetrics.append("FROM CI_INFOOBJECTS ");
		queryMetrics.append("WHERE ");

		queryMetrics.append("SI_KIND=");
		queryMetrics.append("'");
		queryMetrics.append(type);
		queryMetrics.append("'");
		queryMetrics.append("");

		queryMetrics.append("AND SI_NAME =");
		queryMetrics.append("'");
		queryMetrics.append(JobName);
		queryMetrics.append("'");

		IInfoObjects oRetInfoObjects = iStore.query(queryMetrics.toString());

		ArrayList<IInfoObject> jobMetrics = new ArrayList<IInfoObject>();

		for (int i = 0; i < oRetInfoObjects.size(); i++) {
			IInfoObject oInfoObject = (IInfoObject) oRetInfoObjects.get(i);
			jobMetrics.add(oInfoObject);
		}
		return jobMetrics;
	}

	/**
	 * Input must be a single line; everything outside double quotes is ignored.
	 */
	public static void main(String[] args) throws SDKException, IOException {
		InputStreamReader isr = null;
		try {
			// UTF-8 is always present in the JDK, so the empty catch is not reached in practice.
			isr = new InputStreamReader(System.in, "UTF-8");
		}
		catch (UnsupportedEncodingException e1) {
			
		}
		
		BufferedReader reader = new BufferedReader(isr);
		// An empty input gives null here, and the matcher call below then throws out of main
		// before any output.
		String in = reader.readLine();
		
		// Arguments arrive on one line, each wrapped in double quotes.
		final Pattern p = Pattern.compile("\"([^\"]*)\"");
		Matcher m = p.matcher(in);	     
		ArrayList<String> arr = new ArrayList<String>();
	    while(m.find()) {
	          arr.add(m.group(1));
	    }
	    
	    String[] args1 = new String[arr.size()];
	    
	    for (int s = 0; s < arr.size(); s++)
	    	args1[s] = arr.get(s);
	    
		try {
		try
		{
			// The argument count alone selects the layout of the fields.
			switch (args1.length)
			{
			// Nine-argument form: the first argument is skipped and the function type comes fifth.
			case 9 : 
				cms = args1[1]; // cms
				username = args1[2]; // user name
				password = args1[3]; // password
				auth = args1[4]; // authentication
				type = Integer.parseInt(args1[5]); // type of function
				owner = args1[6];
				filter = args1[7];
				_jobType = args1[8]; // job type
				break;
				
			case 15 :
				// type, owner, filter, jobType, CMS, username, password, auth type, ssl enabled, certDir, trustedCert, sslCert, sslKey, passphrase, fips enabled

				type = Integer.parseInt(args1[0].replaceAll("\"", "")); 
				owner = args1[1].replaceAll("\"", "");
				filter = args1[2].replaceAll("\"", "");
				_jobType = args1[3].replaceAll("\"", "");
				cms = args1[4].replaceAll("\"", ""); // cms
				username = args1[5].replaceAll("\"", ""); // user name
				password = args1[6].replaceAll("\"", ""); // password
				auth = args1[7].replaceAll("\"", ""); // authentication
				// Boolean.valueOf gives true only for "true" in any case; anything else disables
				// SSL.
				enableSSL = Boolean.valueOf(args1[8]);
				certDir = args1[9]; // certDir
				trustedCert = args1[10]; // trustedCert
				sslCert = args1[11]; // sslCert
				sslKey = args1[12]; // sslKey
				passphrase = args1[13]; // Passphrase
				enableFips = Boolean.valueOf(args1[14]);

				// The SSL properties are set here, before logon is called below.
				if (enableSSL) {
					//Enable SSL.
					System.setProperty("businessobjects.orb.oci.protocol", "ssl");
					//Set the other properties
					System.setProperty("certDir", certDir);
					System.setProperty("trustedCert", trustedCert);
					System.setProperty("sslCert", sslCert);
					System.setProperty("sslKey", sslKey);
					System.setProperty("passphrase", passphrase);
					if (enableFips)
						System.setProperty("fips", "1");
				} 
				break;	
				
			case 16 :
				// type, owner, filter, jobType, version, CMS, username, password, auth type, ssl enabled, certDir, trustedCert, sslCert, sslKey, passphrase, fips enabled

				type = Integer.parseInt(args1[0].replaceAll("\"", ""));
				owner = args1[1].replaceAll("\"", ""); 
				filter = args1[2].replaceAll("\"", ""); 
				_jobType = args1[3].replaceAll("\"", ""); 
				// The 16-argument form inserts version at index 4 and shifts every later field by
				// one.
				version =  args1[4].replaceAll("\"", "");
				cms = args1[5].replaceAll("\"", ""); 
				username = args1[6].replaceAll("\"", ""); 
				password = args1[7].replaceAll("\"", ""); 
				auth = args1[8].replaceAll("\"", ""); 
				enableSSL = Boolean.valueOf(args1[9]); 
				certDir = args1[10]; 
				trustedCert = args1[11]; 
				sslCert = args1[12]; 
				sslKey = args1[13]; 
				passphrase = args1[14]; 
				enableFips = Boolean.valueOf(args1[15]);

				if (enableSSL) {
					//Enable SSL.
					System.setProperty("businessobjects.orb.oci.protocol", "ssl");
					//Set the other properties
					System.setProperty("certDir", certDir);
					System.setProperty("trustedCert", trustedCert);
					System.setProperty("sslCert", sslCert);
					System.setProperty("sslKey", sslKey);
					System.setProperty("passphrase", passphrase);
					if (enableFips)
						System.setProperty("fips", "1");
				} 
				break;				
				
			// Any other count supplies only connection settings, leaving type 1 and empty filters;
			// with fewer than four arguments the index throws and the catch reports invalid
			// parameters.
			default :
				cms = args1[0].replaceAll("\"", ""); // cms
				username = args1[1]; // user name
				password = args1[2]; // password
				auth = args1[3]; // authentication
				break;
			}
			
		}
		catch (Exception e) {
			// Nothing is logged on at this point, so returning needs no cleanup.
			System.out.println("Command line parameters are not valid.");
			return;
		}

		JobRetriever retriever = new JobRetriever();
		session = retriever.logon();
		IInfoStore iStore = (IInfoStore) session.getService("InfoStore");	

		// Function 1 prints one "id~title~kind~owner" line per matching job.
		if (type==1) {			 

			// '*' wildcards in the name filter become SQL '%'.
			String nameFilter = filter.replace('*', '%');
			
			List<IInfoObject> jobs = retriever.getJobNames(iStore, _jobType, owner, nameFilter);
			for (int j = 0; j < jobs.size(); j++) {
				IInfoObject infoObj = jobs.get(j);
				
				TimeZone tz = infoObj.getSchedulingInfo().getTimeZone();
				String ownerOutput = "";
				// If reading the owner name throws, the name is looked up by owner id, and "nan"
				// is printed when that fails too.
				try {
					ownerOutput = infoObj.getOwner();
				}
				catch (Exception e) {
					int id;
					try {
						id = infoObj.getOwnerID();
						Object o = iStore.query("select SI_NAME from ci_systemobjects where SI_KIND = 'User'+ and SI_ID ='" + id + "'");
						ownerOutput = o.toString();
					}
					catch (Exception e2) {
						ownerOutput = "nan";
					}
				}
				
				// This local type shadows the static function selector inside the loop.
				String type = null;
				
					// 0 = ONCE 1 = Every H 2 = D 3 = W 4 = M
				switch (infoObj.getSchedulingInfo().getType()) {
					case 0:
						type = "Once";
						break;
						
					case 1:
						type = "Hourly";
						break;
			
					case 2:
						type = "Daily";
						break;
			
					case 3:
						type = "Weekly";
						break;
			
					case 4:
						type = "Monthly";
						break;
			
					case 5:
						type = "ON Nth Day";
						
						break;
			
					case 6:
						type = "First Monday";
						
						break;
						
					case 7:
						type = "Last Day";
							
						break;
			
					case 8: 
						retriever.showCalendarRunDaysString(infoObj.getSchedulingInfo());
						break;					
				}
				
				System.out.println(infoObj.getID() + "~" + infoObj.getTitle() + "~" + infoObj.getKind() + "~" + ownerOutput);
			}
		} else if (type==2) {
			// filter must be "name~jobId"; without a "~" the index throws and the "~final" line is
			// printed.
			String[] jobDetails = filter.split("~");
			retriever.getRunDetails(iStore, jobDetails[0], _jobType, jobDetails[1]);
		
		} else if (type==3) {

			// The 16-argument form selects the six-field output with deviations, the other forms
			// the four-field output.
			if (args1.length == 16)
				retriever.getRunDetailsWithDeviations(iStore, "", "", filter);
			else
				retriever.getRunDetailsMany(iStore, "", "", filter);
			} else if (type==4) {
				// Function 4 reads numeric ids from owner; each getRunStatistics result is
				// printed, a null one as "null".
				String[] ids = owner.split("~");

				for (int k = 0; k < ids.length; k++) {
					int id = Integer.parseInt(ids[k]);
					System.out.println(retriever.getRunStatistics(iStore, id));
				}
			}

		// Checked outside the else-if chain, but types 1 to 4 never match it.
		if (type==5)
			retriever.lastFiveJobDetails(iStore, "", "", filter);
		} catch (Exception sdkE) {
			// Any exception after parsing prints one "~final" line and stops all remaining output.
			System.out.println("0~0~0~0~-1~-1~final");
		} finally {
			// session is null when logon failed, so logoff runs only after a successful logon.
			if (session != null) {
				session.logoff();
			}
		}

		return;
	}
}
