/*
 * Drives the client end to end to build a customized scan. The wizard creates it against a
 * connection and question and runs it at once, and the test waits for the scan's window to report
 * the finished step. Properties then adds a row of two questions, and the test checks the plan
 * file the server saves. pickQuestion is shared by the wizard and the row editor. It waits for
 * each combo box to be filled before selecting in it, since the entries arrive after the window
 * shows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A customized scan made with its wizard (name, question, checked by the server, run
 * at once), its folder showing the run's progress, then edited from Properties: a row of two
 * questions repeated 3 times 2 seconds apart, picked in the question selection.
 */
public class CustomScanTest extends ScanFixture {

	@Test
	void customScanIsMadeWatchedAndEdited() throws Exception {
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		act(t, conns, "16");
		Dialog w = dialog("Add Customized Scan Wizard");
		type(w, 0, "scan1");
		press(w, "Next");
		pickQuestion(w, "Disk Usage");
		click(w, "Add Question");
		press(w, "Next");
		press(w, "Finish");
		click(dialog("Do you want to execute this scan right now?"), "Yes");
		click(dialog("Customized scan is being executed."), "OK");

		Folder scan = child(conns, "scan1");
		act(t, scan, "1");
		Container c = frame("scan1");
		String s = waitText(c, "Execution finished");
		// Both facts must hold; the whole text is passed as the message, so a failure shows what
		// the window said.
		assertTrue(s.indexOf("Steps done: 1 of 1") >= 0 && s.indexOf("Last question: Disk Usage") >= 0, s);

		act(t, scan, "10");
		final LxPropDialog p = (LxPropDialog) dialog("Owner");
		// invokeLater returns without waiting for the click, so the test thread is free to wait
		// for the window the click opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				p.typeBtn.doClick(); // Edit of the type of folder
			}
		});
		Container e = windowWith("Add Row");
		press(e, "Add Row");
		final Container r = windowWith("Multiple Questions");
		// A null question selects only the connection, which is all the row editor needs before
		// its own question selection.
		pickQuestion(r, null);
		type(r, 0, "3");
		type(r, 1, "2");
		click(r, "Multiple Questions");
		// The JList selection is set on the event thread; indices 0 and 5 give the two questions
		// that ">" moves over.
		final Dialog q = dialog("Question Selection");
		onEdt(new Runnable() {
			public void run() {
				((JList) find(q, JList.class, 0)).setSelectedIndices(new int[] { 0, 5 });
			}
		});
		click(q, ">");
		click(q, "OK");
		press(r, "OK");
		press(e, "Save");
		final File plan = new File(data, "server/plans/custom/scan1@admin@localhost.txt");
		// Three lines means the first row plus the two questions of the new row.
		until("plan saved", new Check() {
			public boolean ok() throws Exception {
				return new String(Files.readAllBytes(plan.toPath())).split("\n").length == 3;
			}
		});
		// The first row keeps its 1:1 from the wizard; both new rows carry the 3 and 2 typed into
		// fields 0 and 1.
		assertEquals("os_cmd:os_disk:os_default@default@localhost:1:1:0:now:+500:\n"
			+ "os_cmd:os_uptime:os_default@default@localhost:3:2:0:now:+500:\n"
			+ "os_file:os_path:os_default@default@localhost:3:2:0:now:+500:\n",
			new String(Files.readAllBytes(plan.toPath())));
	}

	// selects the connection os_default and then the question (none: only the connection)
	private static void pickQuestion(final Container d, final String question) throws Exception {
		// Index 0 is not a connection, so the list must hold more than one item before index 1 can
		// be picked.
		until("connections listed", new Check() {
			public boolean ok() {
				return ((JComboBox) find(d, JComboBox.class, 0)).getItemCount() > 1;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(d, JComboBox.class, 0)).setSelectedIndex(1);
			}
		});
		if (question == null)
			return;
		// The questions combo box fills only after a connection is chosen, so it gets its own
		// wait.
		until("questions listed", new Check() {
			public boolean ok() {
				return ((JComboBox) find(d, JComboBox.class, 1)).getItemCount() > 1;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(d, JComboBox.class, 1)).setSelectedItem(question);
			}
		});
	}
}
