import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** D4: the Scheduler's "Test" mail (LOC MAIL_TEST) goes out through the SMTP server of the user's mail settings. */
public class SchedulerTestMailTest extends PortalFixture {

	static GreenMail smtp;

	@BeforeAll
	static void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
	}

	@AfterAll
	static void stopSmtp() {
		smtp.stop();
	}

	@Test
	void testMailArrivesAndMissingServerIsReported() throws Exception {
		File params = new File(data, "profiles/user1/CustomParams.txt");
		Files.write(params.toPath(), ("mailserver = 127.0.0.1\nmailport = " + smtp.getSmtp().getPort()
			+ "\nmailfrom = portal@example.org\n").getBytes());
		logon("user1", "user1");
		waitFor(null, FolderTree.class, 0);

		assertNull(LxPortal.lxmpLogin.testMail("user1@example.org"));
		MimeMessage[] m = smtp.getReceivedMessages();
		assertEquals(1, m.length);
		assertEquals("user1@example.org", m[0].getAllRecipients()[0].toString());
		assertEquals("portal@example.org", m[0].getFrom()[0].toString());
		assertEquals("Test mail from Portal server localhost", m[0].getSubject());
		assertEquals(true, GreenMailUtil.getBody(m[0]).contains("for user user1"));

		Files.write(params.toPath(), "mailport = 25\n".getBytes());
		assertEquals("no SMTP server in the mail settings of user user1",
			LxPortal.lxmpLogin.testMail("user1@example.org"));
	}
}
