import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The new configuration wizard (popup 26, NewConfiguration): a name (an empty one and one the
 * tree or the server already has are refused), the server (this one or the logged-on remote
 * server portal2), the connections there; the file is written on this server.
 */
public class NewConfigurationTest extends ConfigurationFixture {

	@Test
	void newConfigurationIsWrittenForTheChosenServer() throws Exception {
		TestTree t = logonTree("admin");
		act(t, remoteServers(), "24");
		Dialog r = dialog("Add Remote Server");
		type(r, 0, "portal2");
		type(r, 3, "admin");
		click(r, "OK");
		OutPost o = (OutPost) child(remoteServers(), "portal2");
		connected(o, true);
		addConnections(t, o, 1); // box, an os_local connection on portal2
		child(o, "box");
		ServiceFolder sc = addService(t, "System Check");

		act(t, sc, "26");
		Dialog d = dialog("Add New Configuration");
		click(d, "Next");
		click(dialog("Please enter a name."), "OK");
		type(d, 0, "Disk check");
		click(d, "Next");
		Dialog m = dialog("Configuration with name Disk check already existing");
		assertTrue(text(m).indexOf("in folder") < 0, text(m)); // on the server, not in the tree
		click(m, "OK");
		type(d, 0, "Daily");
		click(d, "Next");

		assertEquals(Arrays.asList("localhost", "portal2"), items(combo(d, 0)));
		select(combo(d, 0), 1);
		click(d, "Next");
		waitText(d, "Select connections");
		assertEquals(Arrays.asList("box"), items(combo(d, 0)));
		press(d, "Finish");

		Configuration daily = (Configuration) child(sc, "Daily");
		assertEquals("Daily@admin@localhost.txt", daily.getServerFileName());
		final File f = new File(data, "services/system/Daily@admin@localhost.txt");
		waitFile(f, true);
		assertEquals("#server:connection:template:type:args\nportal2:box@admin@localhost:os_local:LOCAL:\n",
			new String(Files.readAllBytes(f.toPath())));

		act(t, sc, "26");
		d = dialog("Add New Configuration");
		type(d, 0, "Daily");
		click(d, "Next");
		click(dialog("Configuration with name Daily already existing in folder System Check"), "OK");
		click(d, "Cancel");

		// Emptying the bin deletes the remote connection's profile on portal2, once, and then
		// the local down's profile here
		act(t, child(o, "box"), "4");
		answer("remove 'box'", "Yes");
		Folder local = child(root(), "Connections");
		addConnections(t, local, 1);
		act(t, child(local, "down"), "4");
		answer("remove 'down'", "Yes");
		final Folder bin = child(root(), "Recycle Bin");
		act(t, bin, "9");
		answer("delete all items from Recycle Bin", "Yes");
		waitFile(new File(remoteData, "server/profiles/admin/box@admin@localhost.txt"), false);
		waitFile(new File(data, "server/profiles/admin/down@admin@localhost.txt"), false);
		until("bin emptied without an error", new Check() {
			public boolean ok() {
				return bin.getChildCount() == 0;
			}
		});
	}
}
