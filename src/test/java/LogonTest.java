import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;

import org.junit.jupiter.api.Test;

/** A2: log on through the logon panel. */
public class LogonTest extends PortalFixture {

	@Test
	void adminSeesTheLicenceNoticeAndTheDesktop() throws Exception {
		LxPortal portal = logon("admin", "admin");
		Dialog d = dialog("License missing");
		click(d, "OK");
		waitFor(null, FolderTree.class, 0);
		assertTrue(LxPortal.PROFILE.equals("admin"));
	}
}
