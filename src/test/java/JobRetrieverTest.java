/*
 * JobRetriever is tested end to end against the stub CMS, whose data is in stubs/cms.properties.
 * The run method starts the child JVM and collects its output. run15 and run16 build the two most
 * common argument lines from a few parts, and windowDeviations picks single fields out of type-5
 * output. One test calls getJobMetrics directly in this JVM through the stub session manager.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Runs JobRetriever as the monitoring tool does: a JVM per call, one line on standard input. */
public class JobRetrieverTest {

	/**
	 * CMS, user, password and authentication type. The stub SessionMgr accepts them only if the
	 * file's cms key equals the first value and its secEnterprise.Administrator entry equals the
	 * password.
	 */
	static final String LOGON = "\"localhost:6400\" \"Administrator\" \"Password1\" \"secEnterprise\"";
	/**
	 * Seven values: "false" turns SSL off, then come certDir and the four file names (left empty),
	 * then a last flag.
	 */
	static final String NO_SSL = " \"false\" \"\" \"\" \"\" \"\" \"\" \"false\"";
	/**
	 * Thirty-two characters put ahead of each job id in type-5 filters.
	 */
	static final String PREFIX = "0123456789abcdef0123456789abcdef";

	static List<String> run(String line) throws IOException, InterruptedException {
		// The child uses the same Java runtime. Fixing its zone at UTC keeps printed times stable,
		// and so keeps the stub's local-time date literals (yyyy/M/d/H/m/s) stable too. Merging
		// standard error means an error message shows up among the compared lines.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dcms.repository=stubs/cms.properties", "-Duser.timezone=UTC", "-cp", "target/classes", "JobRetriever")
				.redirectErrorStream(true).start();
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		// Closing standard input gives the child end of input after its one line.
		in.close();
		// All output is read before waitFor, so a child that fills the pipe cannot block both
		// processes.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		// Lines as printed; the last one may end without a line break.
		List<String> lines = new ArrayList<String>(Arrays.asList(out.split("\n", -1)));
		if (out.endsWith("\n"))
			lines.remove(lines.size() - 1);
		return lines;
	}

	// The 15-argument layout: type, owner, filter, jobType, logon, no SSL.
	static List<String> run15(String type, String owner, String filter, String jobType) throws Exception {
		return run("\"" + type + "\" \"" + owner + "\" \"" + filter + "\" \"" + jobType + "\" " + LOGON + NO_SSL);
	}

	// The 16-argument layout, with a version after jobType.
	static List<String> run16(String type, String filter) throws Exception {
		return run("\"" + type + "\" \"\" \"" + filter + "\" \"\" \"1\" " + LOGON + NO_SSL);
	}

	/**
	 * Each line reads id~title~kind~owner, listed in id order.
	 */
	static final List<String> ALL_JOBS = Arrays.asList("101~Daily Sales~Webi~Administrator", "102~Weekly Stock~CrystalReport~jsmith",
			"103~Nightly Export~Program~jsmith", "104~Month End Load~Program~Administrator", "105~Hourly Ping~Program~nan");

	@Test
	void listsRecurringAndPendingJobsFilteredByOwnerNameAndKind() throws Exception {
		assertEquals(ALL_JOBS, run15("1", "", "*", ""));
		// Only 104 has an owner starting with Admin, an o in its title and kind Program. 105 also
		// has an o, but its owner is nan.
		assertEquals(Arrays.asList("104~Month End Load~Program~Administrator"), run15("1", "Admin*", "*o*", "Program"));
		assertEquals(Arrays.asList("102~Weekly Stock~CrystalReport~jsmith", "103~Nightly Export~Program~jsmith"), run15("1", "jsmith", "", ""));
	}

	@Test
	void fourArgumentLayoutListsAllJobs() throws Exception {
		assertEquals(ALL_JOBS, run(LOGON));
	}

	@Test
	void nineArgumentLayoutListsOneUsersProgramJobs() throws Exception {
		// Leading "-", then CMS, user, password and auth, then "1", owner, filter and kind. It
		// logs on as jsmith with secLDAP.
		assertEquals(Arrays.asList("103~Nightly Export~Program~jsmith"),
				run("\"-\" \"localhost:6400\" \"jsmith\" \"Secret2\" \"secLDAP\" \"1\" \"jsmith\" \"*\" \"Program\""));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		// A failed logon prints the zero line, then the same line tagged final.
		assertEquals(Arrays.asList("0~0~0~0~-1~-1", "0~0~0~0~-1~-1~final"),
				run("\"1\" \"\" \"*\" \"\" \"localhost:6400\" \"Administrator\" \"wrong\" \"secEnterprise\"" + NO_SSL));
	}

	@Test
	void sslLogonNeedsItsFourFilesInCertDir(@TempDir Path certDir) throws Exception {
		String line = "\"1\" \"\" \"Weekly*\" \"\" " + LOGON + " \"true\" \"" + certDir + "\" \"ca.pem\" \"cert.pem\" \"key.pem\" \"pass.txt\" \"false\"";
		Files.createFile(certDir.resolve("ca.pem"));
		Files.createFile(certDir.resolve("cert.pem"));
		Files.createFile(certDir.resolve("key.pem"));
		// pass.txt is still missing, so the stub refuses the SSL logon. Only existence is checked:
		// the files stay empty.
		assertEquals(Arrays.asList("0~0~0~0~-1~-1", "0~0~0~0~-1~-1~final"), run(line));
		Files.createFile(certDir.resolve("pass.txt"));
		assertEquals(Arrays.asList("102~Weekly Stock~CrystalReport~jsmith"), run(line));
	}

	@Test
	void unreadableLinesAreRejected() throws Exception {
		// Two arguments match no layout.
		assertEquals(Arrays.asList("Command line parameters are not valid."), run("\"localhost:6400\" \"Administrator\""));
		assertEquals(Arrays.asList("Command line parameters are not valid."), run15("one", "", "*", ""));
	}

	@Test
	void lastRunOfANamedJob() throws Exception {
		// The filter is title~id. The end minus the start is 1800000 ms, which is 30 minutes, the
		// last field.
		assertEquals(Arrays.asList("1797314400000~1797316200000~1~30"), run15("2", "", "Daily Sales~101", "Webi"));
		assertEquals(Arrays.asList("0~0~0~0~-1~-1"), run15("2", "", "Weekly Stock~102", "CrystalReport"));
	}

	@Test
	void lastFinishedRunOfSeveralJobs() throws Exception {
		// One line per id, in the order given. For 102, 1796630580000 − 1796630400000 = 180000 ms,
		// which is 3 minutes.
		assertEquals(Arrays.asList("1797314400000~1797316200000~1~30", "1796630400000~1796630580000~2~3"), run15("3", "", "101~102", ""));
	}

	@Test
	void lastRunAgainstScheduledStartAndWindow() throws Exception {
		// Each group is id~start~window start~window end, and "*" leaves that check off. Run 101
		// goes from 06:00 to 06:30 UTC, so its start deviation is -1 (on time) and its window
		// deviation is 0.
		assertEquals(Arrays.asList("1797314400000~1797316200000~1~30~-1~0", "1796630400000~1796630580000~2~3~-1~-1"),
				run16("3", "101~060000~060000~070000~102~*~*~*"));
	}

	@Test
	void runStatisticsAndNextRun() throws Exception {
		// The 1800 is the 30-minute latest run, in seconds. The next run is written d/M/yyyy/H:m
		// without padding, and 103's calendar days are run together into one text.
		assertEquals(Arrays.asList("101~300~4320~1860~1800~16/12/2026/6:0~Daily~Europe/London~Administrator",
				"103~720~720~720~720~16/12/2026/23:0~Calendar run day informationDay of Week: 2Start Day: 1Start Month: 12Start Year: 2026"
						+ "End Day: 31End Month: 12End Year: 2026Week Number: 0Day of Week: 6Start Day: 1Start Month: 1Start Year: 2027"
						+ "End Day: 31End Month: 3End Year: 2027Week Number: 2~UTC~jsmith"),
				run15("4", "101~103", "", ""));
	}

	@Test
	void lastFiveRunsOnOneLine() throws Exception {
		// Seven fields per run, newest first (207 to 203). Example: run 206 ends at 07:12 UTC, 12
		// minutes past the 07:00 window end.
		assertEquals(Arrays.asList("1797314400000~1797316200000~1~30~-1~0~207~1797228000000~1797232320000~1~72~-1~12~206~"
				+ "1797142800000~1797144600000~1~30~20~0~205~1797054000000~1797056100000~1~35~20~20~204~1796968800000~1796969100000~2~5~-1~0~203", ""),
				run15("5", "", PREFIX + "101~060000~060000~070000~" + PREFIX + "102~*~*~*", ""));
	}

	@Test
	void getJobMetricsFindsEveryObjectOfAKindAndName() throws Exception {
		// This JVM logs on itself, so the stub SessionMgr needs the property here too.
		System.setProperty("cms.repository", "stubs/cms.properties");
		IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon("Administrator", "Password1", "localhost:6400", "secEnterprise");
		List<Integer> ids = new ArrayList<Integer>();
		// Webi runs named Daily Sales come back with job 101, in id order.
		for (IInfoObject object : new JobRetriever().getJobMetrics((IInfoStore) session.getService("InfoStore"), "Webi", "Daily Sales"))
			ids.add(object.getID());
		// The ids are collected before logoff, because the stub InfoStore refuses queries
		// afterwards.
		session.logoff();
		assertEquals(Arrays.asList(101, 201, 202, 203, 204, 205, 206, 207), ids);
	}

	// The window deviation of each of the five runs (207 to 203) that type 5 prints.
	static List<String> windowDeviations(String window) throws Exception {
		String[] fields = run15("5", "", PREFIX + "101~*~" + window, "").get(0).split("~");
		List<String> deviations = new ArrayList<String>();
		for (int run = 0; run < 5; run++)
			deviations.add(fields[run * 7 + 5]);
		return deviations;
	}

	@Test
	void windowDeviationInsideEarlyLateAndBoth() throws Exception {
		// 207 and 205 inside, 206 ended 12 minutes late, 204 started 19 minutes early.
		assertEquals(Arrays.asList("0", "12", "0", "19", "0"), windowDeviations("055900~070000"));
		// 204 (05:40 to 06:15) started 20 minutes early and ended 5 late: the larger counts.
		assertEquals("20", windowDeviations("060000~061000").get(3));
	}

	@Test
	void startDeviationLateEarlyAndOnTime() throws Exception {
		// Three groups for job 101, whose run starts at 06:00 UTC. A 05:50 schedule gives 10
		// minutes late, 06:20 gives 20 minutes early, and 06:00 gives -1.
		List<String> lines = run16("3", "101~055000~*~*~101~062000~*~*~101~060000~*~*");
		assertEquals("10", lines.get(0).split("~")[4]);
		assertEquals("20", lines.get(1).split("~")[4]);
		assertEquals("-1", lines.get(2).split("~")[4]);
	}

	@Test
	void idWithoutRunsInRunStatistics() throws Exception {
		// 104 has no runs, so it prints null. 101's line still follows.
		assertEquals(Arrays.asList("null", "101~300~4320~1860~1800~16/12/2026/6:0~Daily~Europe/London~Administrator"), run15("4", "104~101", "", ""));
	}
}
