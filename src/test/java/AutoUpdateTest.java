import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Automatic Update with its SecureWeb screens against the local folder that stands in for the
 * update site: none, then one; load with progress and cancel; load; logged-on users; install.
 */
public class AutoUpdateTest extends PortalFixture {

	@Test
	void checkLoadCancelListUsersAndInstall() throws Exception {
		logon("admin", "admin");
		answer("License missing", "OK");
		Container f = openTool(ToolObj.TOOL_AUTO_UPDATE, "Automatic Update");
		click(waitButton(f, "Next"), "Next");
		shown(f, 0); // proxy screen
		type(f, 1, "80a");
		click(f, "Next");
		answer("The proxy port must be a number.", "OK");
		type(f, 1, "");
		click(f, "Next");
		shown(f, 3); // secure site login
		click(f, "Next");
		answer("Please give your user ID.", "OK");
		type(f, 3, "customer1");
		type(f, 4, "secret");
		click(f, "Next");
		waitText(f, "No updates necessary or available.");

		File site = new File(data, "server/update-site");
		site.mkdirs();
		Files.write(new File(site, "3.0.0.2.upd").toPath(), new byte[100000]);
		click(f, "Back");
		shown(f, 3);
		click(f, "Next");
		waitText(f, "to version 3.0.0.2 (size: 98 Kbytes)");

		click(f, "Download");
		waitFor(f, eSwingProgressBar.class, 0);
		click(waitButton(f, "Cancel"), "Cancel");
		answer("Are you sure to cancel", "Yes");
		answer("Download operation was canceled.", "OK");
		File down = new File(data, "server/update/download");
		assertEquals(0, down.list().length);

		UserManager other = logonAs("user1", "user1");
		click(f, "Download");
		waitText(f, "Logged-in Users\n1\n");
		assertTrue(new File(down, "3.0.0.2.upd").isFile());
		assertFalse(button(f, "Install").isEnabled());
		click(f, "View");
		Dialog d = dialog("Logged-in Users");
		assertEquals("user1", ((JTable) waitFor(d, JTable.class, 0)).getValueAt(0, 0));
		click(d, "Close");

		// Install logs off and ends the program (System.exit); its request as AutoUpdate sends it:
		final boolean[] ok = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				ok[0] = LxPortal.lxmpLogin.StartInstallation("3.0.0.2.upd");
			}
		});
		assertTrue(ok[0]);
		String[] result = LxPortal.lxmpLogin.GetUpdateStatus("0");
		assertTrue(String.join("\n", result).contains("to version 3.0.0.2"));
		assertTrue(LxPortal.lxmpLogin.LOC_VersionDetails("s").contains("Portal 3.0.0.2"));
	}

	// waits until the n-th text field of the tool shows (its wizard card is on top)
	private static void shown(Container f, int n) throws Exception {
		Component c = find(f, JTextComponent.class, n);
		for (int i = 0; i < 100 && !c.isShowing(); i++)
			Thread.sleep(100);
		assertTrue(c.isShowing());
	}

	private static Container waitButton(Container f, String label) throws Exception {
		for (int i = 0; i < 100 && button(f, label) == null; i++)
			Thread.sleep(100);
		return button(f, label).getParent();
	}
}
