/*
 * Logs on as user1 and opens Customize. It fills MailCustomPanel's text fields by index on the
 * event thread. Apply with an empty port is refused, and with port 2525 the five values are
 * written to profiles/user1/CustomParams.txt. After File > Exit and a new sign-on, the panel shows
 * the saved values again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Mail Settings tab of Customize. */
public class MailSettingsTest extends PortalFixture {

	@Test
	void incompleteSettingIsRefusedAndSavedOnesComeBackAfterANewLogon() throws Exception {
		LxPortal portal = logon("user1", "user1");
		waitFor(null, FolderTree.class, 0);
		menu(portal, "Tools", "Customize");
		MailCustomPanel p = (MailCustomPanel) waitFor(null, MailCustomPanel.class, 0);
		// The order of the fields is server, port, from, to and subject, as the saved file's lines
		// confirm.
		fill(p, new String[] {"127.0.0.1", "", "user1@example.org", "support@example.org", "Scan output"});
		click(p, "Apply");
		click(dialog("Please enter a (correct) value for 'Port'."), "OK");
		// A null entry leaves its field as it is, so only the port at index 1 changes.
		fill(p, new String[] {null, "2525"});
		click(p, "Apply");
		click(dialog("Mail settings saved."), "OK");
		String s = new String(Files.readAllBytes(new File(data, "profiles/user1/CustomParams.txt").toPath()));
		assertTrue(s.contains("mailserver = 127.0.0.1\nmailport = 2525\nmailfrom = user1@example.org\n"
			+ "mailto = support@example.org\nmailsubject = Scan output\n"), s);

		click(p, "Close");
		menu(portal, "File", "Exit");
		waitFor(portal, front.class, 0);
		signOn(portal, "user1", "user1");
		waitFor(null, FolderTree.class, 0);
		menu(portal, "Tools", "Customize");
		p = (MailCustomPanel) waitFor(null, MailCustomPanel.class, 0);
		// Six fields are read. The sixth is empty, which gives the trailing "|" in the expected
		// string.
		String[] shown = new String[6];
		for (int i = 0; i < shown.length; i++)
			shown[i] = ((JTextField) find(p, JTextField.class, i)).getText();
		assertEquals("127.0.0.1|2525|user1@example.org|support@example.org|Scan output|", String.join("|", shown));
	}

	private static void fill(final MailCustomPanel p, final String[] v) throws Exception {
		// Setting the text on the event thread keeps the Swing fields' updates there, and null
		// entries are skipped.
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < v.length; i++)
					if (v[i] != null)
						((JTextField) find(p, JTextField.class, i)).setText(v[i]);
			}
		});
	}
}
