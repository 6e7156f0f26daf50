/*
 * Drives the Portal Users tool as admin through its tabs. Each outcome is checked both in the
 * message dialog that is answered and in the server's users.txt, whose lines read
 * user;password;permission. Users are created on one tab and their permission is switched on
 * another. A user is deleted together with his profile folder, and admin's own password is changed
 * at the end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The Portal Users tool (UsersMain) with its GrantRevoke panel, as admin uses it. */
public class UsersMainTest extends PortalFixture {

	@Test
	void adminCreatesGrantsRevokesAndDeletesUsers() throws Exception {
		logon("admin", "admin");
		answer("License missing", "OK");
		Container um = openTool(ToolObj.TOOL_CUSERS, "Portal Users");
		tab(um, 1);
		create(um, "alice", "pw1");
		answer("User alice created.", "OK");
		create(um, "bob", "pw2");
		answer("User bob created.", "OK");
		create(um, "alice", "other");
		answer("User alice already exists", "OK");
		// Four entries after two creates means the list held two users before, and the duplicate
		// alice was not added.
		assertEquals(4, ((JList) find(um, JList.class, 0)).getModel().getSize());

		tab(um, 2);
		type(um, 6, "alice");
		click(um, "Enable");
		answer("Permission enabled.", "OK");
		// The last field of alice's line holds the permission: 1 after Enable here, 0 after
		// Disable below.
		assertTrue(users().contains("alice;pw1;1\n"));
		type(um, 6, "admin");
		click(um, "Enable");
		answer("You can't change your own permissions.", "OK");
		type(um, 6, "default");
		click(um, "Disable");
		answer("You can't change permissions of user default.", "OK");
		type(um, 6, "alice");
		click(um, "Disable");
		answer("Permission disabled.", "OK");
		assertTrue(users().contains("alice;pw1;0\n"));

		tab(um, 1);
		type(um, 3, "bob");
		click(um, "Delete");
		answer("Delete user bob", "Yes");
		answer("User bob deleted.", "OK");
		assertFalse(users().contains("bob;"));
		assertFalse(new File(data, "profiles/bob").exists());

		// the new user logs on with the profile created for her
		assertNotNull(logonAs("alice", "pw1"));
		assertTrue(new File(data, "profiles/alice/CustomParams.txt").isFile());

		// admin changes his own password on the Password page
		tab(um, 0);
		type(um, 0, "admin");
		type(um, 1, "admin2");
		type(um, 2, "admin2");
		click(um, "Change");
		answer("Your password has been changed.", "OK");
		assertTrue(users().contains("admin;admin2;1\n"));
	}

	/**
	 * The tabbed pane is awaited first, and the tab is switched on the event thread.
	 */
	private static void tab(Container um, final int i) throws Exception {
		final JTabbedPane tp = (JTabbedPane) waitFor(um, JTabbedPane.class, 0);
		onEdt(new Runnable() {
			public void run() {
				tp.setSelectedIndex(i);
			}
		});
	}

	/**
	 * Types the same password into both password fields and presses Create; the caller answers the
	 * resulting message.
	 */
	private static void create(Container um, String user, String password) throws Exception {
		type(um, 3, user);
		type(um, 4, password);
		type(um, 5, password);
		click(um, "Create");
	}

	/**
	 * Reads the file again on each call, as UTF-8, so each check sees what the last action wrote.
	 */
	private static String users() throws Exception {
		return new String(Files.readAllBytes(new File(data, "server/users.txt").toPath()), "UTF-8");
	}
}
