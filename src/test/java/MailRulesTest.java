/*
 * Starts the test SMTP server once. It checks how Mailer.adjustMailAddress trims addresses and
 * maps "<empty>" and null. It checks that a Mailer built from LxPortal.setupParams asks for the
 * wizard until the port is numeric and mailto is a full address. It then mails a 5000-byte random
 * file through smtpClient and checks the received message's line lengths and its decoded
 * attachment.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

/** Rules of mailing output: address adjustment, incomplete settings, the attachment's encoding. */
public class MailRulesTest extends PortalFixture {

	@BeforeAll
	static void smtpServer() {
		startSmtp();
	}

	@Test
	void addressesFromServerFilesAreAdjusted() {
		// Surrounding blanks are trimmed, and both "<empty>" and null become the empty string.
		assertEquals("a.b@example.org", Mailer.adjustMailAddress("  a.b@example.org "));
		assertEquals("", Mailer.adjustMailAddress("<empty>"));
		assertEquals("", Mailer.adjustMailAddress(null));
	}

	@Test
	void incompleteSettingsAskForTheWizardAndAreNotSent() {
		// Clearing mailParams first means only the four values set here count.
		LxPortal.mailParams.clear();
		LxPortal.setupParams(0, "mailserver", "127.0.0.1");
		LxPortal.setupParams(0, "mailfrom", "user1@example.org");
		LxPortal.setupParams(0, "mailto", "support");
		LxPortal.setupParams(0, "mailport", "smtp");
		Mailer m = new Mailer(true);
		assertTrue(m.isMailSettingsToBeDone());
		// The non-numeric port "smtp" yields smtpPort -1. send then returns the missing-parameters
		// text instead of mailing.
		assertEquals(-1, m.smtpPort);
		assertEquals("Mail could not be sent [missing parameters].",
			new smtpClient(m.smtpServer, m.smtpPort, m.mailTo, m.mailFrom).send(null, null, "x"));
		// A numeric port alone still leaves the settings to be done. Only mailto given as a full
		// address completes them.
		LxPortal.setupParams(0, "mailport", "25");
		assertTrue(new Mailer(true).isMailSettingsToBeDone());
		LxPortal.setupParams(0, "mailto", "support@example.org");
		assertFalse(new Mailer(true).isMailSettingsToBeDone());
	}

	@Test
	void attachmentIsBase64InShortLinesAndDecodesToTheOutput() throws Exception {
		byte[] out = new byte[5000];
		// The fixed seed 7 gives the same bytes on every run. 5000 bytes fill many base64 lines.
		new Random(7).nextBytes(out);
		new File(data, "output").mkdirs();
		Files.write(new File(data, "output/scan1.tar").toPath(), out);
		logon("user1", "user1");
		waitFor(null, FolderTree.class, 0);

		// as PlanProgressStatus.sendMail mails an output, on a connection of its own (the logon's
		// connection may still be busy with the end of the logon)
		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		smtpClient client = new smtpClient("127.0.0.1", smtp.getSmtp().getPort(), "support@example.org", "user1@example.org");
		client.setCcAddress("");
		client.setSubject("Scan output");
		client.setBody("Output of scan1");
		// The path is relative to the data directory, and null from send means the mail went out.
		assertNull(client.send(null, l, "output/scan1.tar"));

		MimeMessage[] m = smtp.getReceivedMessages();
		assertEquals(1, m.length);
		// 76 characters is the MIME line limit for base64, so a longer line shows the attachment
		// was not wrapped.
		String[] lines = GreenMailUtil.getWholeMessage(m[0]).split("\r\n");
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i].length() <= 76, "line " + i + " has " + lines[i].length() + " chars");
		// The attachment is the second body part. It must carry the file's base name and decode
		// back to exactly the written bytes.
		BodyPart att = ((MimeMultipart) m[0].getContent()).getBodyPart(1);
		assertEquals("scan1.tar", att.getFileName());
		InputStream in = att.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; )
			got.write(b);
		assertArrayEquals(out, got.toByteArray());
	}
}
