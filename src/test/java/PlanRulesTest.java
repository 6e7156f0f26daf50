/*
 * Checks plan rules against the running server over one connection opened once for the whole
 * class. A plan written with PlanWriter is saved and read back with PlanReader, and checkPlan
 * rejects a line whose connection is unknown. Pending and active runs of a service make
 * limitExecution answer, and abort and reset levels change the plan status. Failing steps end in
 * error states, and a malformed or empty output file stops the viewer. Most tests create plans
 * through the plan helper, which saves each one as a new customized plan of admin.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the scan jobs rest on: plan text as PlanWriter writes it and PlanReader reads it back
 * from the server, the limit check, the states of kill and reset, failing steps, and the output
 * viewer on a malformed or empty service XML.
 */
public class PlanRulesTest extends ScanFixture {

	/**
	 * A connection that exists on the server, used in plan lines that should pass the check.
	 */
	private static final String OS = "os_default@default@localhost";
	private static LxmpConnection l;

	/**
	 * One logon and one connection serve every test, so all plans belong to admin.
	 */
	@BeforeAll
	static void logonOnce() throws Exception {
		logonTree("admin");
		l = new LxmpConnection();
		l.openLxmpConnection();
	}

	@Test
	void planTextGoesToTheServerAndBack() throws Exception {
		PlanWriter w = new PlanWriter();
		// A null connection is read back as "$", as the next assertions show.
		w.writeLine("os_cmd", "os_disk", null, "1", "0", "0", "now", "+300", "");
		w.insertLine("os_file", "os_path", OS, "2", "5", "0", "20300101 120000", "20300101 130000", "x", 0);
		w.save();
		Plan p = new Plan(Plan.NEW_CUSTOMIZED, "text", l, "");
		p.setPlanData(w.getPlanData());
		assertTrue(p.savePlan());
		PlanReader r = new PlanReader(Plan.getPlanData("text@admin@localhost", l));
		assertEquals(2, r.getCount());
		assertArrayEquals(new String[] { "os_cmd", "os_disk", "$", "1", "0", "0", "now", "+300", "" }, r.readLine(0));
		assertArrayEquals(new String[] { "os_file", "os_path", OS, "2", "5", "0", "20300101 120000", "20300101 130000", "x" },
			r.readLine(1));
		// the connection "$" is no connection of the server: one of two lines is valid
		assertArrayEquals(new int[] { 1, 2, 1 }, p.checkPlan());
		assertTrue(join(p.getLogFile()).indexOf("line 1: connection $ not found") >= 0);
	}

	@Test
	void limitCountsActiveAndPendingRunsOfTheService() throws Exception {
		// With no other run of the service, limitExecution returns null.
		Plan free = plan("free", "os_cmd:os_uptime:" + OS + ":1:0:0:now:+300:");
		assertNull(free.limitExecution("Limit", false));
		Plan pending = plan("pending", "os_cmd:os_uptime:" + OS + ":1:0:0:$:+300:");
		// The run is queued for now+3600, so it is still pending during the checks that follow.
		assertTrue(pending.executePlan("admin", "pending- Limit", "Display", "now+3600"));
		// A pending run gives code "0" with a question to the user.
		assertArrayEquals(new String[] { "0", "Another service is already pending on localhost.\nAre you sure to add another task?" },
			free.limitExecution("Limit", false));
		Plan active = plan("active", "os_cmd:os_uptime:" + OS + ":60:1:0:now:+300:");
		assertTrue(active.executePlan("admin", "active- Limit", "Display", null));
		// An active run gives code "1"; passing true as the second argument turns this into "0" in
		// the next check.
		assertEquals("1", free.limitExecution("Limit", false)[0]);
		assertEquals("Another service is already active on localhost.", free.limitExecution("Limit", false)[1]);
		assertEquals("0", free.limitExecution("Limit", true)[0]);
		// The limit counts only runs whose name ends in the same service, "Limit" here.
		assertNull(free.limitExecution("Other", false));
		Plan.abortPlan(active.getUniquePlanName(), l);
		Plan.abortPlan(pending.getUniquePlanName(), l);
		// Once both runs are aborted the check passes again.
		assertNull(free.limitExecution("Limit", false));
	}

	@Test
	void killAndResetChangeTheStates() throws Exception {
		Plan p = plan("killed", "os_cmd:os_uptime:" + OS + ":60:1:0:now:+300:");
		assertTrue(p.executePlan("admin", "killed- CustomScan", "Display", null));
		assertTrue(Plan.abortPlan(p.getUniquePlanName(), l));
		assertEquals(PlanStatus.PLN_STAT_KILLED, p.getPlanStatus().getPlanStat());
		assertFalse(Plan.abortPlan(p.getUniquePlanName(), l)); // not running any more
		assertEquals("Scan killed", state("killed"));

		assertTrue(Plan.resetPlan(p.getUniquePlanName(), l, 0)); // stopped: inactive, no longer listed
		assertEquals(PlanStatus.PLN_STAT_INACTIVE, p.getPlanStatus().getPlanStat());
		assertNull(state("killed"));
		p.setPlanType(Plan.EXISTING_CUSTOMIZED);
		p.openPlan(); // the same instance
		assertEquals("killed@admin@localhost-000", p.getUniquePlanName());
		assertTrue(Plan.resetPlan(p.getUniquePlanName(), l, 1)); // instance dropped, the scan kept
		assertNull(p.getPlanStatus());
		p.openPlan();
		assertEquals("killed@admin@localhost-001", p.getUniquePlanName());
		assertTrue(Plan.resetPlan(p.getUniquePlanName(), l, 2)); // instance and plan dropped
		assertFalse(Plan.isPlanExisting(l, "killed@admin@localhost", "cust"));
	}

	@Test
	void failingStepsGiveTheErrorStates() throws Exception {
		Plan some = plan("some", "os_cmd:os_uptime:" + OS + ":1:0:0:now:+300:\nos_cmd:os_memory:gone@admin@localhost:1:0:0:now:+300:");
		assertArrayEquals(new int[] { 1, 2, 1 }, some.checkPlan());
		assertTrue(some.executePlan("admin", "some- CustomScan", "Display", null));
		Plan all = plan("all", "os_file:os_path:" + OS + ":1:0:0:now:+300:");
		File path = new File(data, "server/profiles/default/" + OS + ".txt");
		String conn = new String(Files.readAllBytes(path.toPath()));
		// Pointing the default connection's PATH at a missing directory makes the single os_file
		// step fail.
		Files.write(path.toPath(), conn.replace("PATH=/", "PATH=/no/such/path").getBytes());
		assertTrue(all.executePlan("admin", "all- CustomScan", "Display", null));
		until("runs ended", new Check() {
			public boolean ok() throws Exception {
				return all.getPlanStatus().isPlanReady() && some.getPlanStatus().isPlanReady();
			}
		});
		// The original profile is written back before the assertions, so a failing assertion
		// cannot leave other tests with the broken path.
		Files.write(path.toPath(), conn.getBytes());
		// A run where some lines cannot execute ends in ERR_EXEC; a run whose only step fails ends
		// in ERR_FAILURE.
		assertEquals(PlanStatus.PLN_STAT_ERR_EXEC, some.getPlanStatus().getPlanStat());
		assertEquals(PlanStatus.PLN_STAT_ERR_FAILURE, all.getPlanStatus().getPlanStat());
		String xml = new String(Files.readAllBytes(new File(data, Plan.getOutputExtended(l, all.getOutputName())).toPath()));
		assertTrue(xml.indexOf("<event type=\"c\" program=\"os_file\"") > 0 && xml.indexOf("path /no/such/path does not exist") > 0, xml);
		assertTrue(join(some.getLogFile()).indexOf("line 2: connection gone@admin@localhost not found") >= 0);
	}

	@Test
	void viewerStopsOnMalformedOrEmptyOutput() throws Exception {
		// The files go under data/tmp, which the next lines fetch as /tmp through the server's URL
		// base.
		new File(data, "tmp").mkdirs();
		Files.write(new File(data, "tmp/bad.xml").toPath(), "<service><connection name=\"x\">".getBytes());
		Files.write(new File(data, "tmp/empty.xml").toPath(), new byte[0]);
		assertNull(new wrapDom("http", l.getURLbase(), "/tmp/bad.xml", l).getScanData());
		assertNull(new wrapDom("http", l.getURLbase(), "/tmp/empty.xml", l).getScanData());
		// makePanel returns the marker "#stop#" instead of a panel when the XML cannot be used.
		assertEquals("#stop#", PresentationPanel.makePanel(null, "tmp/bad.xml", l.getURLbase(), true, l, null));
		assertEquals("#stop#", PresentationPanel.makePanel(null, "tmp/empty.xml", l.getURLbase(), true, l, null));
	}

	// a new customized plan of the user holding text
	private static Plan plan(String name, String text) throws Exception {
		Plan p = new Plan(Plan.NEW_CUSTOMIZED, name, l, "");
		// A newline is appended so that the last plan line ends like the others.
		p.setPlanData((text + "\n").toCharArray());
		assertTrue(p.savePlan());
		return p;
	}

	private static String join(String[] lines) {
		// A missing log becomes "" so that the indexOf checks fail as assertions and do not throw
		// a NullPointerException.
		return (lines == null) ? "" : String.join("\n", lines);
	}
}
