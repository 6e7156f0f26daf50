/*
 * Checks that the connections a user may import are offered and added once each. It sets
 * defaultconnection before logon and creates a server profile named box that no tree holds. It
 * then opens List of Connections three times. The first offers box and server_web#default and adds
 * box with its questions. The second offers only server_web#default, which is added owned by
 * default. The third reports that nothing is left. items copies the combo box entries in order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** Existing connections of the server added to the tree, with "Import Connection(s)" on. */
public class ExistingConnectionsTest extends ConnectionFixture {

	@Test
	void unusedAndDefaultConnectionsAreAdded() throws Exception {
		// the option as the Customize tool stores it, read at logon
		File cp = new File(data, "profiles/user1/CustomParams.txt");
		// Switched in the profile file before logon, so the option is in force for this session.
		Files.write(cp.toPath(), new String(Files.readAllBytes(cp.toPath()))
			.replace("defaultconnection = false", "defaultconnection = true").getBytes());
		TestTree t = logonTree("user1");
		Folder conns = connections(t);
		child(conns, "os_default");
		// a connection on the server that no tree holds
		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		// Creates the box profile through the open server connection, making it the unused
		// connection the list offers first.
		new Profile("box@user1@localhost", false, "os_local", "LOCAL", l);

		act(t, conns, "18");
		Dialog d = dialog("List of Connections");
		assertEquals(Arrays.asList("box", "server_web#default"), items((JComboBox) waitFor(d, JComboBox.class, 0)));
		click(d, "Next");
		press(d, "OK");
		assertEquals(Arrays.asList("Disk Usage", "Uptime and Load", "OS Check", "OS Questions", "File System Questions"),
			names(child(conns, "box")));
		closeGroupsMessage();

		act(t, conns, "18");
		d = dialog("List of Connections");
		// box is no longer offered once it is in the tree.
		assertEquals(Arrays.asList("server_web#default"), items((JComboBox) waitFor(d, JComboBox.class, 0)));
		click(d, "Next");
		assertEquals("default", child(conns, "server_web").getFolderOwner());
		closeGroupsMessage();

		act(t, conns, "18");
		click(dialog("All connections already present in your tree"), "OK");
	}

	private static Vector items(JComboBox c) {
		Vector v = new Vector();
		for (int i = 0; i < c.getItemCount(); i++)
			v.addElement(c.getItemAt(i));
		return v;
	}
}
