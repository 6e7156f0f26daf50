/*
 * After each test the pages are closed. admin gets the license notice and then the desktop, with
 * LxPortal.PROFILE set to admin. user1's name comes back in the front panel on the next start,
 * while the password field is empty. An empty user id and a wrong password each get a message and
 * leave the front panel up. A second connection logged on as admin makes the portal ask, and Yes
 * carries on with the logon.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Log on through the logon panel. */
public class LogonTest extends PortalFixture {

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void adminSeesTheLicenceNoticeAndTheDesktop() throws Exception {
		logon("admin", "admin");
		click(dialog("License missing"), "OK");
		shown(FolderTree.class);
		assertEquals("admin", LxPortal.PROFILE);
	}

	@Test
	void plainUserIsRememberedOnTheNextStart() throws Exception {
		logon("user1", "user1");
		shown(FolderTree.class);
		closePages();
		// Opening portal.html again after closing the pages acts as a new start of the portal.
		front f = (front) waitFor((LxPortal) openPage("portal.html", LxPortal.class), front.class, 0);
		assertEquals("user1", ((JTextField) find(f, JTextField.class, 0)).getText());
		assertEquals("", new String(((JPasswordField) find(f, JPasswordField.class, 0)).getPassword()));
	}

	@Test
	void emptyUserIdAndWrongPasswordAreRefused() throws Exception {
		LxPortal portal = (LxPortal) openPage("portal.html", LxPortal.class);
		signOn(portal, "", "admin");
		click(dialog("Please specify user name."), "OK");
		signOn(portal, "admin", "wrong");
		click(dialog("Please specify correct password."), "OK");
		// After both refusals the logon panel is still the one showing.
		assertTrue(waitFor(portal, front.class, 0).isShowing());
	}

	@Test
	void anotherLiveSessionAsksAndAForcedLogonGoesOn() throws Exception {
		LxPortal portal = (LxPortal) openPage("portal.html", LxPortal.class);
		waitFor(portal, front.class, 0);
		// another client logs on as admin and stays connected
		LxmpConnection other = new LxmpConnection("127.0.0.1", server.getPort(), null);
		other.openFirstLxmpConnection();
		assertNotNull(new UserManager(other).login("admin", "admin", "0"));
		signOn(portal, "admin", "admin");
		click(dialog("is already logged on"), "Yes");
		click(dialog("License missing"), "OK");
		shown(FolderTree.class);
		other.closeLxmpConnection();
	}
}
