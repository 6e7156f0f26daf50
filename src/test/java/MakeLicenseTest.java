/*
 * The first test, as admin, walks the Request License wizard. It checks the Help text and the
 * missing-name message, then fills fields 2, 4 and 5, and the request is refused while Create
 * stays enabled. The second test calls the server directly and sends a forced license request,
 * which fails with code 16 and text starting with "AUTO_UPD ". In both tests lic.txt is never
 * written. The logon answer starts with "!" before the request and again on a new connection after
 * it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;

import org.junit.jupiter.api.Test;

/** Request License (MakeLicense with SecureWeb); the license site always refuses. */
public class MakeLicenseTest extends PortalFixture {

	@Test
	void theWizardSendsTheRequestAndShowsTheRefusal() throws Exception {
		logon("admin", "admin");
		answer("License missing", "OK");
		Container f = openTool(ToolObj.TOOL_MAKE_LICENSE, "Request License");
		waitText(f, "You will be guided through the process of requesting a license");
		// button() returns null until the Next button exists, so this polls up to about 10
		// seconds.
		for (int i = 0; i < 100 && button(f, "Next") == null; i++)
			Thread.sleep(100);
		click(f, "Next");
		waitFor(f, eSwingTextField.class, 0); // proxy screen: no proxy
		click(f, "Next");
		// Waits until the third text field, the licensee's name, is showing.
		for (int i = 0; i < 100 && !find(f, eSwingTextField.class, 2).isShowing(); i++)
			Thread.sleep(100); // licensee's name on the secure site screen
		click(f, "Help");
		answer("Give your name (the license holder)", "OK");
		click(f, "Create");
		answer("Please give your name.", "OK");
		type(f, 2, "Example Customer");
		type(f, 4, "customer1");
		type(f, 5, "secret");
		click(f, "Create");
		answer("The secure site refused the license request", "OK");
		assertTrue(button(f, "Create").isEnabled());
		assertFalse(new File(data, "lic.txt").exists());
	}

	@Test
	void noLicenseIsEverIssuedOrAccepted() throws Exception {
		LxmpConnection c = new LxmpConnection("127.0.0.1", server.getPort(), null);
		c.openLxmpConnection();
		assertTrue(c.LOC_Login("admin", "admin", "1").startsWith("!"));
		// DEBUG_MODE is static, so the finally block resets it whatever the call does. Later
		// requests then no longer send "force".
		LsPars.DEBUG_MODE = true; // sends "force" with the request
		try {
			assertFalse(c.LOC_GetLicense("update-site;customer1;#!c2VjcmV0;Example Customer", "3.0.0.1", "2025"));
		} finally {
			LsPars.DEBUG_MODE = false;
		}
		assertEquals("16", c.getErrorInfo().Code);
		assertTrue(c.getErrorInfo().Text.startsWith("AUTO_UPD "));
		assertFalse(new File(data, "lic.txt").exists());
		c.closeLxmpConnection();
		c = new LxmpConnection("127.0.0.1", server.getPort(), null);
		c.openLxmpConnection();
		assertTrue(c.LOC_Login("admin", "admin", "1").startsWith("!"));
		c.closeLxmpConnection();
	}
}
