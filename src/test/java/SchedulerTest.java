import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * In the Task Scheduler (tool folder) user1 creates a task from a task definition with his
 * personal details; at its time the task runs its scan on the connection and mails the output;
 * its repeat is changed to hourly, it is disabled and enabled, and deleted.
 */
public class SchedulerTest extends ConnectionFixture {

	@BeforeAll
	static void smtpServer() {
		startSmtp();
	}

	@Test
	void taskIsCreatedRunsAtItsTimeAndIsChanged() throws Exception {
		Files.write(new File(data, "profiles/user1/CustomParams.txt").toPath(),
			("mailserver = 127.0.0.1\nmailport = " + smtp.getSmtp().getPort() + "\n").getBytes());
		TestTree t = logonTree("user1");
		Container s = schedulerAtFirstDefinition(t);
		press(s, "Next");
		waitText(s, "Daily system check");
		type(s, 0, "nightly");
		click(s, "Check");
		Dialog d = dialog("Create Task");
		String[] details = { "Smith", "Ann", "Engineer", "Example", "Main Street 1", "", "Springfield", "IL",
			"US", "12345", "555-1234", "555-1235", "ann@example.org" };
		for (int i = 0; i < details.length; i++)
			type(d, i, details[i]);
		click(d, "OK");
		waitText(s, "ann@example.org"); // Reply To from the personal details
		type(s, 1, "ops@example.org");
		press(s, "Create");
		final JTable tasks = (JTable) waitFor(s, JTable.class, 0);
		until("task listed", new Check() {
			public boolean ok() {
				return tasks.getRowCount() == 1;
			}
		});
		assertEquals("user1", tasks.getValueAt(0, 1));

		// its time comes: the scan runs on os_default and the output is mailed
		File list = new File(data, "server/tasks.txt");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000));
		Files.write(list.toPath(), new String(Files.readAllBytes(list.toPath())).replaceAll("next=[^;]*", "next=" + now).getBytes());
		assertTrue(smtp.waitForIncomingEmail(60000, 1));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("ops@example.org", m.getAllRecipients()[0].toString());
		assertEquals("Task nightly: Daily system check", m.getSubject());
		String body = GreenMailUtil.getBody(m);
		assertTrue(body.contains("lastname = \"Smith\"") && body.contains("os_uptime"), body);
		press(s, "Refresh");
		select(tasks, 0);
		tab(s, "Details");
		JTable det = (JTable) waitFor(s, JTable.class, 0);
		assertEquals("output was mailed", det.getValueAt(13, 1));
		assertEquals("Enabled", det.getValueAt(2, 1));
		assertNotEquals(now, det.getValueAt(4, 1)); // next time moved on to the next working day 07:00
		assertTrue(((String) det.getValueAt(4, 1)).endsWith(" 07:00:00"), (String) det.getValueAt(4, 1));

		// repeat: every hour at 25 minutes after
		tab(s, "Modify");
		final JRadioButton hour = (JRadioButton) button(s, "Hour");
		onEdt(new Runnable() {
			public void run() {
				hour.doClick();
			}
		});
		type(s, 5, "25");
		press(s, "Apply");
		until("hourly", new Check() {
			public boolean ok() {
				return tasks.getRowCount() == 1 && ((String) tasks.getValueAt(0, 3)).endsWith(":25:00");
			}
		});

		select(tasks, 0);
		press(s, "Disable");
		until("disabled", new Check() {
			public boolean ok() {
				return "Disabled".equals(tasks.getValueAt(0, 3));
			}
		});
		select(tasks, 0);
		press(s, "Enable");
		until("enabled", new Check() {
			public boolean ok() {
				return ((String) tasks.getValueAt(0, 3)).endsWith(":25:00");
			}
		});
		select(tasks, 0);
		press(s, "Delete");
		final JTabbedPane p = (JTabbedPane) find(s, JTabbedPane.class, 0);
		until("no task left: back to Create", new Check() {
			public boolean ok() {
				return p.getSelectedIndex() == 0 && !p.isEnabledAt(1);
			}
		});
		assertEquals("", new String(Files.readAllBytes(list.toPath())));
	}

	// selects the row as a user's click does (the table's mouse listener sets the buttons)
	private static void select(final JTable table, final int row) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(row, row);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
	}

	// shows that tab of the Scheduler
	private static void tab(Container s, final String tab) throws Exception {
		final JTabbedPane p = (JTabbedPane) find(s, JTabbedPane.class, 0);
		onEdt(new Runnable() {
			public void run() {
				p.setSelectedIndex(p.indexOfTab(tab));
			}
		});
	}
}
