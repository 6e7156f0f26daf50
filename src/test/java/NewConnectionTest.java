/*
 * Creates a tcp_service connection through the New Connection dialog and checks three things. PORT
 * is required before a test runs, and a test against a port with no listener fails with that port
 * in its message. With the server's port the connection is saved and its profile holds the typed
 * values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/** A new connection from the tree's popup (ParamDialog), then its default questions. */
public class NewConnectionTest extends ConnectionFixture {

	@Test
	void newConnectionIsTestedAndShowsItsQuestions() throws Exception {
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		// the first tree holds the default connection of the one os_* template
		assertEquals(Arrays.asList("Disk Usage", "Uptime and Load", "OS Check", "OS Questions", "File System Questions"),
			names(child(conns, "os_default")));

		act(t, conns, "11");
		final Dialog d = dialog("New Connection");
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(d, JComboBox.class, 0)).setSelectedItem("TCP");
				((JComboBox) find(d, JComboBox.class, 1)).setSelectedItem("tcp_service");
			}
		});
		type(d, 0, "svc");
		click(d, "Next");
		// The password field shows only on the parameter page, so waiting for it marks the step
		// change.
		waitFor(d, JPasswordField.class, 0);

		// HOST, PORT, USER, PASSWORD; PORT is mandatory
		type(d, 0, "localhost");
		click(d, "Test");
		click(dialog("Value for parameter PORT is mandatory."), "OK");

		// Binding port 0 takes a free port; closing the socket again leaves that port with no
		// listener, so the test fails.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		type(d, 1, "" + closed);
		type(d, 3, "s3cret");
		click(d, "Test");
		Dialog m = dialog("failed");
		assertTrue(text(m).indexOf("Connection to localhost:" + closed) >= 0, text(m));
		click(m, "OK");

		type(d, 1, "" + server.getPort());
		click(d, "OK");
		Folder svc = child(conns, "svc");
		child(svc, "Port Reachable");

		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		// The profile is read back over a connection of its own, so the values come from the
		// server and not from the dialog.
		Profile p = Profile.getProfileObj("svc@admin@localhost", l);
		assertEquals("tcp_service", p.getProfileTemplate());
		// The user value stays empty because nothing was typed into it. The last two values were
		// not typed in the dialog either.
		assertEquals(Arrays.asList("localhost", "" + server.getPort(), "", "s3cret", "5", "NO"),
			Arrays.asList(p.getValues()));
	}
}
