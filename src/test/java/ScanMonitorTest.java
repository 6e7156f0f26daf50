/*
 * Logs on as admin and starts four plans through run(): two predefined os_files plans in Display
 * and Download mode, and two plan texts, one whose TCP step targets a port nothing listens on and
 * one expected to be still running. After Failed and Shown end, the Scan Overview is opened and
 * its rows, names and states, are compared. Then Shown's output is displayed, Fetched is
 * downloaded to a file chosen in the FileDialog, Shown is deleted on the server, and Running is
 * killed. Kill comes last, leaving Running in the table with Kill Scan disabled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The scan monitor lists the user's scans on this server with their states - a failed one
 * shows its error state -, displays an output, downloads one to a chosen file, deletes output
 * and scan, and kills a running scan.
 */
public class ScanMonitorTest extends ScanFixture {

	@Test
	void monitorShowsDisplaysDownloadsDeletesAndKills() throws Exception {
		logonTree("admin");
		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		run(l, "Shown", "os_files", "Display");
		run(l, "Fetched", "os_files", "Download");
		// A connection file in the admin server profile whose port is closedPort(), so the
		// tcp_probe step of Failed cannot connect and the plan is expected to end in Execution
		// error.
		File dead = new File(data, "server/profiles/admin/dead@admin@localhost.txt");
		dead.getParentFile().mkdirs();
		Files.write(dead.toPath(),
			("template tcp_service\ntype TCP\nm|Host|HOST=localhost\nm|Port|PORT=" + closedPort() + "\n").getBytes());
		run(l, "Failed", "os_cmd:os_uptime:os_default@default@localhost:1:0:0:now:+300:\n"
			+ "tcp_probe:tcp_connect:dead@admin@localhost:1:0:0:now:+300:\n", "Display");
		run(l, "Running", "os_cmd:os_uptime:os_default@default@localhost:60:1:0:now:+300:\n", "Display");
		// Confirmed by the details dialog that Download opens; Jane is then looked for in the
		// downloaded tar.
		Files.write(new File(data, "profiles/admin/CustomerDetails.txt").toPath(), ("lastname = \"Doe\"\n"
			+ "firstname = \"Jane\"\nfunction = \"Engineer\"\ncompany = \"Acme\"\naddress1 = \"Main Street 1\"\n"
			+ "address2 = \"Floor 2\"\ncity = \"Springfield\"\nstate = \"IL\"\ncountry = \"US\"\n"
			+ "zipcode = \"12345\"\nphone = \"5550100\"\nfax = \"5550101\"\nemail = \"jane@example.com\"\n").getBytes());
		until("scans ended", new Check() {
			public boolean ok() throws Exception {
				return "Execution error".equals(state("Failed")) && "Execution finished".equals(state("Shown"));
			}
		});

		choose("Tools", "Scan Progress");
		final Dialog d = dialog("Scan Overview");
		final JTable tab = (JTable) waitFor(d, JTable.class, 0);
		// Running may be in Step ready or Executing when the monitor reads it; the replace lets
		// the assertion accept either.
		assertEquals("[Failed Execution error, Fetched Execution finished, Running Executing, Shown Execution finished]",
			rows(tab).toString().replace("Step ready", "Executing"));

		select(tab, "Shown");
		press(d, "Display");
		waitFor(windowNamed("Output: localhost"), PresentationPanel.class, 0);

		select(tab, "Fetched");
		press(d, "Download");
		click(dialog("Please verify (or enter) your personal details"), "OK");
		// Removing an old fetched.tar keeps the wait below from passing on a file from an earlier
		// run.
		final File dir = new File("target/test-download");
		dir.mkdirs();
		new File(dir, "fetched.tar").delete();
		final FileDialog fd = (FileDialog) windowNamed("Download File");
		// Setting directory and file, then hiding the dialog on the EDT, stands for choosing OK;
		// the download then writes to that path.
		onEdt(new Runnable() {
			public void run() {
				fd.setDirectory(dir.getAbsolutePath() + "/");
				fd.setFile("fetched.tar");
				fd.setVisible(false);
			}
		});
		final File got = new File(dir, "fetched.tar");
		until("the output container downloaded", new Check() {
			public boolean ok() throws Exception {
				String tar = got.isFile() ? new String(Files.readAllBytes(got.toPath()), "ISO-8859-1") : "";
				return tar.indexOf("/service.xml") > 0 && tar.indexOf("/service_info.xml") > 0 && tar.indexOf("Jane") > 0;
			}
		});

		select(tab, "Shown");
		press(d, "Delete");
		until("Shown deleted", new Check() {
			public boolean ok() {
				return rows(tab).toString().indexOf("Shown") < 0;
			}
		});
		// Delete removes the row and the scan itself: the server lists no state for it and the
		// customized plan no longer exists.
		assertEquals(null, state("Shown"));
		assertFalse(Plan.isPlanExisting(l, "Shown@admin@localhost", "cust"));

		select(tab, "Running");
		press(d, "Kill Scan");
		click(dialog("Killing scan may corrupt output of some steps."), "OK");
		until("Running being killed", new Check() {
			public boolean ok() {
				return rows(tab).indexOf("Running Scan is being killed") >= 0;
			}
		});
		// The server already reports Scan killed while the table still shows it being killed.
		assertEquals("Scan killed", state("Running")); // the monitor shows it at its next check
		assertFalse(button(d, "Kill Scan").isEnabled());
	}

	// runs the plan (predefined name or plan text) as task name, as a service started from the tree does
	private static void run(LxmpConnection l, String name, String plan, String mode) throws Exception {
		Plan p;
		// A plan without a colon is a predefined plan name built for the default connection to
		// start now; otherwise the text is saved as a new customized plan named name.
		if (plan.indexOf(':') < 0) {
			MultiplePlanCreator m = new MultiplePlanCreator(name, l);
			m.appendData(plan, "os_default@default@localhost", "now");
			p = m.getPlan("");
		} else {
			p = new Plan(Plan.NEW_CUSTOMIZED, name, l, "");
			p.setPlanData(plan.toCharArray());
			p.savePlan();
		}
		assertTrue(p.executePlan("admin", name + "- Test", mode, null));
	}

	private static int closedPort() throws Exception {
		// Port 0 picks a free port; closing it at once leaves a port number nothing is expected to
		// listen on.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	private static Vector rows(JTable t) {
		Vector v = new Vector();
		for (int r = 0; r < t.getRowCount(); r++)
			v.addElement(t.getValueAt(r, 1) + " " + t.getValueAt(r, 2));
		return v;
	}

	private static void select(final JTable t, final String scan) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Every row whose name matches is selected in turn; with no match the selection
				// stays as it was.
				for (int r = 0; r < t.getRowCount(); r++)
					if (scan.equals(t.getValueAt(r, 1)))
						t.setRowSelectionInterval(r, r);
			}
		});
	}

	private static Window windowNamed(String title) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, for a showing Frame or Dialog whose
		// title starts with title; a FileDialog counts as a Dialog.
		for (int i = 0; i < 100; i++) {
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++) {
				String t = (w[j] instanceof java.awt.Frame) ? ((java.awt.Frame) w[j]).getTitle()
					: (w[j] instanceof Dialog) ? ((Dialog) w[j]).getTitle() : null;
				if (w[j].isShowing() && t != null && t.startsWith(title))
					return w[j];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}
}
