import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * A new remote server from the popup of "Remote Servers" (RemoteDialog). A wrong password is
 * refused; with the right one the server shows connected, its default connections imported
 * ("Import Connection(s)" on).
 */
public class NewRemoteServerTest extends RemoteFixture {

	@Test
	void remoteServerIsAddedConnectedWithItsDefaultConnections() throws Exception {
		File cp = new File(data, "profiles/user1/CustomParams.txt");
		Files.write(cp.toPath(), new String(Files.readAllBytes(cp.toPath()))
			.replace("defaultconnection = false", "defaultconnection = true").getBytes());
		TestTree t = logonTree("user1");
		Folder rs = remoteServers();

		act(t, rs, "24");
		Dialog d = dialog("Add Remote Server");
		type(d, 0, "portal2");
		type(d, 3, "wrong");
		click(d, "OK");
		click(dialog("Logon to remote server denied."), "OK");
		type(d, 3, "user1");
		click(d, "OK");

		OutPost o = (OutPost) child(rs, "portal2");
		connected(o, true);
		assertEquals("127.0.0.2", o.getIPAddress());
		ConnectionFolder web = (ConnectionFolder) child(o, "server_web");
		assertEquals("server_web@default@portal2", web.getConnectionProfile().getProfileName());
		assertEquals("default", web.getFolderOwner());
	}
}
