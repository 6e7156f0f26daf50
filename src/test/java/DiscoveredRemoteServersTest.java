/*
 * Walks the wizard's authentication step for a server the local server has found. A wrong password
 * must fail, and the right one must succeed. The login of an earlier Validate is closed by a later
 * one, and only Finish adds the server, connected. validate puts the password in column 3, clicks
 * Validate and waits for the status in column 4. Finish must be disabled at the moment of the
 * click.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The servers the local server finds (STS_BROADCAST) added through the wizard
 * (RemoteServersDlg): a wrong password fails its validation, the right one adds the server.
 * Finish waits for the logins Validate starts; a second Validate closes the earlier login.
 */
public class DiscoveredRemoteServersTest extends RemoteFixture {

	@Test
	void discoveredServerIsValidatedAndAdded() throws Exception {
		TestTree t = logonTree("admin");
		Folder rs = remoteServers();

		act(t, rs, "23");
		Dialog d = dialog("Add Remote Servers Wizard");
		click(d, "Next");
		press(d, "Next");
		final Dialog wizard = d;
		// The table is polled until it has all five columns, since it is filled after the step
		// shows.
		until("authentication table", new Check() {
			public boolean ok() throws Exception {
				return ((JTable) waitFor(wizard, JTable.class, 0)).getColumnCount() == 5;
			}
		});
		JTable auth = (JTable) waitFor(d, JTable.class, 0);
		assertEquals("portal2[127.0.0.2]", auth.getValueAt(0, 0));
		validate(d, auth, "wrong", "Logon to remote server denied.");
		validate(d, auth, "admin", "Login is successful");
		// Kept from the first successful login, to check that a second Validate disconnects it.
		OutPost first = (OutPost) ((RemoteServersDlg) d).getSelectedOutposts().elementAt(0);
		validate(d, auth, "admin", "Login is successful");
		connected(first, false);
		click(d, "Finish");

		connected((OutPost) child(rs, "portal2"), true);
	}

	private static void validate(Dialog d, final JTable auth, final String password, final String status) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				auth.setValueAt(password, 0, 3);
			}
		});
		final AbstractButton v = button(d, "Validate"), finish = button(d, "Finish");
		final boolean[] on = new boolean[1];
		// Clicking and reading Finish in one event-thread task means no other event can enable it
		// in between.
		onEdt(new Runnable() {
			public void run() {
				v.doClick();
				on[0] = finish.isEnabled();
			}
		});
		assertFalse(on[0], "Finish before the login returned");
		until(status, new Check() {
			public boolean ok() {
				return status.equals(auth.getValueAt(0, 4));
			}
		});
	}
}
