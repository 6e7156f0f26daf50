import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Save and Exit saves the changed tree and logs out; closing the page logs out too. */
public class ExitTest extends PortalFixture {

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void saveAndExitSavesTheTreeAndEndsTheSession() throws Exception {
		LxPortal portal = logon("admin", "admin");
		click(dialog("License missing"), "OK");
		shown(FolderTree.class);
		String id = LxPortal.USERID;
		assertTrue(joins(id));
		choose("Edit", "New Folder"); // a change, so that there is something to save
		Dialog named = dialog("<New Folder>");
		final JTextField name = (JTextField) find(named, JTextField.class, 0);
		onEdt(new Runnable() {
			public void run() {
				name.setText("Mine");
			}
		});
		click(named, "OK");
		until("tree changed", new Check() {
			public boolean ok() {
				return LxPortal.LxTreeChanged;
			}
		});
		choose("File", "Save and Exit");
		File xml = new File(data, "profiles/admin/run-time.xml");
		waitFile(xml, true);
		waitFor(portal, front.class, 0);
		assertTrue(new String(Files.readAllBytes(xml.toPath())).indexOf("<desc>Mine</desc>") > 0);
		assertTrue(new File(data, "profiles/admin/config.bin").isFile());
		assertFalse(joins(id));
	}

	@Test
	void closingThePageEndsTheSession() throws Exception {
		logon("user1", "user1");
		shown(FolderTree.class);
		String id = LxPortal.USERID;
		assertTrue(joins(id));
		closePages();
		assertFalse(joins(id));
	}

	/** Whether a further connection of the client can join the session, as the client opens them. */
	private static boolean joins(String id) {
		LxmpConnection c = new LxmpConnection(LxPortal.HOSTNAME, LxPortal.HOSTPORT, id);
		try {
			c.openLxmpConnection();
			c.closeLxmpConnection();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
