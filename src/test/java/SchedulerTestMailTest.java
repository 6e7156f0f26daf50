import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * The Scheduler's "Test" (Create tab) has the server mail a test mail to the Reply To address
 * through the SMTP server of the user's mail settings; without a server there it tells why not.
 */
public class SchedulerTestMailTest extends ConnectionFixture {

	@BeforeAll
	static void smtpServer() {
		startSmtp();
	}

	@Test
	void testMailArrivesAndMissingServerIsReported() throws Exception {
		File params = new File(data, "profiles/user1/CustomParams.txt");
		Files.write(params.toPath(), ("mailserver = 127.0.0.1\nmailport = " + smtp.getSmtp().getPort()
			+ "\nmailfrom = portal@example.org\n").getBytes());
		TestTree t = logonTree("user1");
		Container s = schedulerAtFirstDefinition(t);
		press(s, "Next");
		waitText(s, "Daily system check");
		type(s, 2, "user1@example.org"); // Reply To
		click(s, "Test");
		answer("Mail was sent to user1@example.org.", "OK");
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("user1@example.org", m.getAllRecipients()[0].toString());
		assertEquals("portal@example.org", m.getFrom()[0].toString());
		assertEquals("Test mail from Portal server localhost", m.getSubject());
		assertTrue(GreenMailUtil.getBody(m).contains("for user user1"));

		Files.write(params.toPath(), "mailport = 25\n".getBytes());
		click(s, "Test");
		answer("Error: no SMTP server in the mail settings of user user1", "OK");
		assertEquals(1, smtp.getReceivedMessages().length);
	}
}
