import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A remote server is disconnected and logged on again from its popup, its state shown in the
 * tree; after Save and a new logon (tree from run-time.xml) it logs on with the token the tree
 * keeps, and is refused once that token no longer fits the remote password.
 */
public class RemoteLogonTest extends RemoteFixture {

	@Test
	void remoteServerLogsOnAgainWithTheStoredToken() throws Exception {
		LxPortal portal = logon("user1", "user1");
		TestTree t = tree();
		act(t, remoteServers(), "24");
		java.awt.Dialog d = dialog("Add Remote Server");
		type(d, 0, "portal2");
		type(d, 3, "user1");
		click(d, "OK");
		OutPost o = (OutPost) child(remoteServers(), "portal2");
		connected(o, true);

		act(t, o, "29");
		connected(o, false);
		act(t, o, "27");
		connected(o, true);

		File dir = new File(data, "profiles/user1");
		choose("File", "Save");
		final File xml = new File(dir, "run-time.xml");
		until("portal2 saved with its token", new Check() {
			public boolean ok() throws Exception {
				return xml.isFile() && new String(Files.readAllBytes(xml.toPath()))
					.indexOf("attr=\"user1###portal2###" + server.getPort() + "###127.0.0.2###") > 0;
			}
		});
		new File(dir, "config.bin").delete();
		choose("File", "Exit");
		signOn(portal, "user1", "user1");
		t = tree();
		o = (OutPost) child(remoteServers(), "portal2");
		connected(o, false);
		act(t, o, "27");
		connected(o, true);

		// the remote password changes: the stored token is refused
		File users = new File(remoteData, "server/users.txt");
		Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("user1;user1;", "user1;other;").getBytes());
		act(t, o, "29");
		connected(o, false);
		act(t, o, "27");
		click(dialog("Reason: incorrect password."), "OK");
		connected(o, false);
	}
}
