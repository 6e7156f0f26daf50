/*
 * Logs on as user1, starts two os_files plans in Download mode on the default connection, writes
 * the user's customer details and waits until the server reports both plans finished. The plan
 * named Declined goes through the mail wizard without settings: Cancel leads to two notices, the
 * monitor's Mail button goes off and the SMTP server receives nothing. Closing the monitor then
 * asks to delete the processed output. After Exit and a new sign-on, Mailed is mailed with
 * settings typed into the wizard. The received message is checked for its recipient, its subject
 * and an attachment equal to the output file.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The scan monitor mails a finished scan's output with the case details in it; without
 * mail settings the mail wizard asks for them first, and its Cancel sends nothing.
 */
public class ScanMailTest extends ScanFixture {

	@BeforeAll
	static void smtpServer() {
		// The received-messages checks below read from this server, so it must be listening before
		// the wizard's settings point at its port.
		startSmtp();
	}

	@Test
	void outputIsMailedAfterTheWizardAsksForTheSettings() throws Exception {
		logonTree("user1");
		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		// Two scans, because the Cancel path turns Mail off for the rest of the session, so the
		// send path needs a second finished output in a new session.
		String[] scans = {"Declined", "Mailed"};
		for (int i = 0; i < scans.length; i++) {
			MultiplePlanCreator m = new MultiplePlanCreator(scans[i], l);
			m.appendData("os_files", "os_default@default@localhost", "now");
			assertTrue(m.getPlan("").executePlan("user1", scans[i] + "- Test", "Download", null));
		}
		// The personal details dialog in mail() is confirmed with these values, and the mailed
		// container is later searched for lastname Doe.
		Files.write(new File(data, "profiles/user1/CustomerDetails.txt").toPath(), ("lastname = \"Doe\"\n"
			+ "firstname = \"Jane\"\nfunction = \"Engineer\"\ncompany = \"Acme\"\naddress1 = \"Main Street 1\"\n"
			+ "address2 = \"Floor 2\"\ncity = \"Springfield\"\nstate = \"IL\"\ncountry = \"US\"\n"
			+ "zipcode = \"12345\"\nphone = \"5550100\"\nfax = \"5550101\"\nemail = \"jane@example.com\"\n").getBytes());
		// state() finds each plan by name prefix; mailing needs a finished output, so both must
		// read Execution finished first.
		until("scans finished", new Check() {
			public boolean ok() throws Exception {
				return "Execution finished".equals(state("Declined")) && "Execution finished".equals(state("Mailed"));
			}
		});

		// no settings: the wizard asks; Cancel mails nothing and turns Mail off for the session
		final Dialog d = mail("Declined");
		// Cancel brings up the blocking notice and then the incomplete-settings error, in that
		// order, and each needs OK before the next appears.
		click(dialog("Mail Settings"), "Cancel");
		click(dialog("Window is blocked until mail process is ready."), "OK");
		click(dialog("Mail cannot be sent [mail settings are incomplete]."), "OK");
		until("Mail off", new Check() {
			public boolean ok() {
				// The monitor is enabled again once the mail process ends, while its Mail button
				// stays disabled.
				return d.isEnabled() && !button(d, "Mail").isEnabled();
			}
		});
		assertEquals(0, smtp.getReceivedMessages().length);
		// Posted with invokeLater so this thread returns at once and can answer the confirmation
		// that closing the monitor brings up.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
		});
		answer("Processed output of 1 task(s) will be deleted.", "OK");

		// next session: the settings given in the wizard mail the output
		LxPortal portal = (LxPortal) waitFor(null, LxPortal.class, 0);
		menu(portal, "File", "Exit");
		// The logon panel must be shown before signOn can fill it in.
		waitFor(portal, front.class, 0);
		signOn(portal, "user1", "user1");
		waitFor(null, FolderTree.class, 0);
		mail("Mailed");
		final Dialog w = dialog("Mail Settings");
		// Typed in the order of the wizard's text fields; the port is the test SMTP server's, and
		// the recipient and subject are checked on the received message.
		final String[] v = {"127.0.0.1", "" + smtp.getSmtp().getPort(), "user1@example.org", "support@example.org",
			"Scan output", "Output of scan Mailed"};
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < v.length; i++)
					((JTextField) find(w, JTextField.class, i)).setText(v[i]);
			}
		});
		click(w, "OK");
		click(dialog("Window is blocked until mail process is ready."), "OK");
		click(dialog("Mail sent to SMTP server on 127.0.0.1"), "OK");

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("support@example.org", got[0].getAllRecipients()[0].toString());
		assertEquals("Scan output", got[0].getSubject());
		// Body part 1 is the attachment; its file name names the output file under data/output,
		// and the bytes must match that file exactly.
		BodyPart att = ((MimeMultipart) got[0].getContent()).getBodyPart(1);
		byte[] tar = att.getInputStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File(data, "output/" + att.getFileName()).toPath()), tar);
		// ISO-8859-1 maps each byte to one char, so indexOf can find the member names and the
		// details XML inside the binary tar.
		String s = new String(tar, "ISO-8859-1");
		assertTrue(s.indexOf("/service.xml") > 0 && s.indexOf("/service_info.xml") > 0 && s.indexOf("<lastname>Doe") > 0);
	}

	// opens the scan monitor, selects the scan, presses Mail and confirms the case details
	private static Dialog mail(final String scan) throws Exception {
		// The row is searched on the EDT inside the Check; found is a one-element array so the
		// Runnable can set it, and the wait repeats until the scan appears in column 1.
		choose("Tools", "Scan Progress");
		final Dialog d = dialog("Scan Overview");
		final JTable tab = (JTable) waitFor(d, JTable.class, 0);
		until(scan + " listed", new Check() {
			public boolean ok() throws Exception {
				final boolean[] found = new boolean[1];
				onEdt(new Runnable() {
					public void run() {
						for (int r = 0; r < tab.getRowCount(); r++)
							if (scan.equals(tab.getValueAt(r, 1))) {
								tab.setRowSelectionInterval(r, r);
								found[0] = true;
							}
					}
				});
				return found[0];
			}
		});
		press(d, "Mail");
		click(dialog("Please verify (or enter) your personal details"), "OK");
		return d;
	}
}
