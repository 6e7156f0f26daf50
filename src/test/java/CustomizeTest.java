/*
 * Sets up logging and options through Customize, then checks they still hold after an exit and a
 * new logon. The test sets a directory, ticks Information and Error_High, starts logging and waits
 * for the log file, then toggles the five option boxes and checks CustomParams.txt. After a new
 * logon it checks the static fields of the portal, both log files, and that the tabs show the
 * stored state again. tab selects a Customize tab on the event thread and waits for its panel;
 * read loads a whole file and is also used by CustomizeRulesTest.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The Log Information and Options tabs of Customize, in force after a new logon. */
public class CustomizeTest extends PortalFixture {

	@Test
	void logAndOptionsAreSavedAndInForceAfterANewLogon() throws Exception {
		// The directory is unique per run and created first, so Start accepts it.
		final File dir = new File("target/test-logs/" + System.nanoTime()).getAbsoluteFile();
		dir.mkdirs();
		LxPortal portal = logon("user1", "user1");
		waitFor(null, FolderTree.class, 0);
		menu(portal, "Tools", "Customize");
		EllesLogPanel log = (EllesLogPanel) tab("Log Information", EllesLogPanel.class);
		type(log, 0, dir.getPath());
		click(log, "Information");
		click(log, "Error_High");
		click(log, "Start");
		final File logFile = new File(dir, "Portal-user1.log");
		until("logging started", new Check() {
			public boolean ok() throws Exception {
				return logFile.isFile() && read(logFile).contains("|EllesLogPanel|")
					&& read(logFile).contains("|TRACE_INFORMATION|logging activated/changed on request");
			}
		});

		OptionPanel opt = (OptionPanel) tab("Options", OptionPanel.class);
		// Each click flips one box from its seeded state; the result is listed in the trailing
		// comment.
		for (int i = 0; i < 5; i++) // Import on, Fixed Port off, Task Executor off, Java Debug on, UTF8 off
			((JCheckBox) find(opt, JCheckBox.class, i)).doClick();
		press(opt, "Apply");
		assertTrue(LsPars.DEBUG_MODE);
		// Level 34 comes from Information plus Error_High; lines follow the order the portal
		// writes them.
		assertEquals("debug = 1, 34, " + dir.getPath() + File.separator + "\ndefaultconnection = true\n"
			+ "taskexecutor = false\nportfixed = false\nutf8 = false\n", read(new File(data, "profiles/user1/CustomParams.txt")));

		click(opt, "Close");
		menu(portal, "File", "Exit");
		waitFor(portal, front.class, 0);
		signOn(portal, "user1", "user1");
		waitFor(null, FolderTree.class, 0);
		// After the new logon the earlier session's lines are found in the .olg file, while the
		// .log file starts with the new logon.
		assertTrue(read(new File(dir, "Portal-user1.olg")).contains("logging activated/changed on request"));
		assertTrue(read(logFile).contains("|TRACE_INFORMATION|logging for user user1 started"));
		// Joining the fields into one string makes a mismatch show all seven values at once.
		assertEquals("1 34 true false false false false", LxPortal.debugMode + " " + LxPortal.debugLevel + " "
			+ LxPortal.isDefaultConnectionAllowed + " " + LxPortal.portNumberFixed + " " + LxPortal.useTaskExecutor
			+ " " + LxPortal.bUseUTF8 + " " + LsPars.DEBUG_MODE);

		menu(portal, "Tools", "Customize");
		log = (EllesLogPanel) tab("Log Information", EllesLogPanel.class);
		assertTrue(button(log, "Information").isSelected() && button(log, "Error_High").isSelected());
		assertFalse(button(log, "Flow").isSelected());
		// A Change button and an enabled Stop show that logging was resumed at logon.
		assertTrue(button(log, "Change") != null && button(log, "Stop").isEnabled());
		opt = (OptionPanel) tab("Options", OptionPanel.class);
		String shown = "";
		for (int i = 0; i < 5; i++)
			shown += ((JCheckBox) find(opt, JCheckBox.class, i)).isSelected() + " ";
		// The boxes match the options stored before the exit, as the new logon read them.
		assertEquals("true false false false false ", shown);
	}

	/** Selects the tab of the Customize tool and returns its panel once it shows. */
	private static Object tab(final String title, Class panel) throws Exception {
		final JTabbedPane tp = (JTabbedPane) waitFor(null, JTabbedPane.class, 0);
		onEdt(new Runnable() {
			public void run() {
				tp.setSelectedIndex(tp.indexOfTab(title));
			}
		});
		// The panel is found inside the tabbed pane only once the tab's content is showing.
		return waitFor(tp, panel, 0);
	}

	static String read(File f) throws Exception {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}
}
