/*
 * Checks Customize rules against the stored profile file CustomParams.txt. In the first test,
 * Start is refused with no trace option and with a missing directory, and the file stays
 * unchanged. Once a writable directory is given, the stored debug line, the files in that
 * directory and which levels reach the log are checked. The second test edits portfixed before a
 * new logon and checks whether the port field of Add Remote Server is enabled. closePages runs
 * after each test, so each one begins without the previous test's pages.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules of Customize: the trace level bits and the log directory check; an option read at logon. */
public class CustomizeRulesTest extends ConnectionFixture {

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void tickedBitsMakeTheLevelAndOnlyAWritableExistingDirectoryIsTaken() throws Exception {
		final File params = new File(data, "profiles/user1/CustomParams.txt");
		// the background switched off stays off when the settings are written again
		Files.write(params.toPath(), (CustomizeTest.read(params) + "background = off\n").getBytes());
		LxPortal portal = logon("user1", "user1");
		waitFor(null, FolderTree.class, 0);
		menu(portal, "Tools", "Customize");
		final JTabbedPane tp = (JTabbedPane) waitFor(null, JTabbedPane.class, 0);
		onEdt(new Runnable() {
			public void run() {
				tp.setSelectedIndex(tp.indexOfTab("Log Information"));
			}
		});
		EllesLogPanel log = (EllesLogPanel) waitFor(tp, EllesLogPanel.class, 0);
		// Snapshot taken before the refused attempts, to prove neither of them rewrites the file.
		String before = CustomizeTest.read(params);
		click(log, "Start");
		answer("Please select one or more trace options.", "OK");
		click(log, "Flow");
		click(log, "Error_High");
		// The nanoTime suffix gives a path that does not exist yet, so the existence check must
		// refuse it.
		File dir = new File("target/test-logs/" + System.nanoTime()).getAbsoluteFile();
		type(log, 0, dir.getPath());
		click(log, "Start");
		answer("Directory " + dir.getPath() + " doesn't exist", "OK");
		assertEquals(before, CustomizeTest.read(params));

		// a directory whose name is near the longest a name may be: the probe file goes inside it
		dir = new File(dir, "l".repeat(250));
		// The long leaf directory is created, so only its name length is under test.
		dir.mkdirs();
		type(log, 0, dir.getPath());
		click(log, "Start");
		// Level 33 is what Flow plus Error_High store; the path is stored with a trailing
		// separator.
		final String stored = "debug = 1, 33, " + dir.getPath() + File.separator + "\n";
		until("logging started", new Check() {
			public boolean ok() throws Exception {
				return CustomizeTest.read(params).startsWith(stored);
			}
		});
		assertTrue(CustomizeTest.read(params).contains("\nbackground = off\n"));
		// Only the log file remains, so the probe file written inside the directory is not left
		// behind.
		assertEquals("[Portal-user1.log]", java.util.Arrays.toString(dir.list()));
		// TRACE_INFORMATION is not among the ticked options, so only the second call may reach the
		// file.
		LxPortal.writeLog(this, "not logged", LxPortal.TRACE_INFORMATION);
		LxPortal.writeLog(this, "logged", LxPortal.TRACE_ERROR_HIGH);
		// Expected line: timestamp, the caller's class, a number, the level name and the message.
		assertTrue(CustomizeTest.read(new File(dir, "Portal-user1.log")).matches(
			"[-0-9;:.]+\\|CustomizeRulesTest\\|[0-9]+\\|TRACE_ERROR_HIGH\\|logged\n"));
	}

	@Test
	void fixedPortIsReadAtLogon() throws Exception {
		File params = new File(data, "profiles/user1/CustomParams.txt");
		String seed = CustomizeTest.read(params);
		assertTrue(seed.contains("portfixed = true\n"));
		// The first round uses the seeded portfixed = true; the second rewrites it to false, exits
		// and logs on again, so the value is read at logon.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				Files.write(params.toPath(), seed.replace("portfixed = true", "portfixed = false").getBytes());
				menu((LxPortal) shown(LxPortal.class), "File", "Exit");
				signOn((LxPortal) shown(LxPortal.class), "user1", "user1");
			}
			TestTree t = (i == 0) ? logonTree("user1")
				: (TestTree) ((FolderTree) waitFor(null, FolderTree.class, 0)).getLxTreeListener();
			act(t, child((Folder) t.getCurrentSelection(), "Remote Servers"), "24");
			Dialog d = dialog("Add Remote Server");
			// Text field 1 is enabled only when the port is not fixed, which is true in the second
			// round.
			assertEquals(i == 1, ((JTextField) find(d, JTextField.class, 1)).isEnabled());
			click(d, "Cancel");
			// Waits up to 5 seconds for the dialog to close before the next round.
			for (int j = 0; j < 100 && d.isShowing(); j++)
				Thread.sleep(50);
		}
	}
}
