import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import portalserver.PortalServer;

/**
 * Base of the remote server job tests: a second server stand-in on 127.0.0.2 with its own data
 * and host name, on the port of the first (the client looks for discovered servers on its own
 * port); each is the other's peer for STS_BROADCAST. The client names servers by reverse lookup,
 * so 127.0.0.2 gets the name portal2 in /etc/hosts when it has none.
 */
public abstract class RemoteFixture extends ConnectionFixture {

	protected static PortalServer remote;
	protected static File remoteData;

	@BeforeAll
	static void startRemote() throws Exception {
		Path hosts = Paths.get("/etc/hosts");
		String s = new String(Files.readAllBytes(hosts));
		if (!Pattern.compile("(?m)^127\\.0\\.0\\.2\\s").matcher(s).find())
			Files.write(hosts, ((s.endsWith("\n") ? "" : "\n") + "127.0.0.2 portal2\n").getBytes(), StandardOpenOption.APPEND);
		remoteData = new File(data.getPath() + "-2");
		remote = PortalServer.start(server.getPort(), "127.0.0.2", new File("server-root"), remoteData, null);
		if (!remote.getHost().equals("portal2"))
			throw new AssertionError("127.0.0.2 is named " + remote.getHost() + " in /etc/hosts, not portal2");
		server.peers.addElement("127.0.0.2");
		remote.peers.addElement("127.0.0.1");
	}

	@AfterAll
	static void stopRemote() {
		remote.stop();
	}

	/** The folder "Remote Servers" of the shown tree. */
	protected static Folder remoteServers() throws Exception {
		return child((Folder) ((FolderTree) waitFor(null, FolderTree.class, 0)).getRoot(), "Remote Servers");
	}

	/** The tree applet shown after a logon. */
	protected static TestTree tree() throws Exception {
		return (TestTree) ((FolderTree) waitFor(null, FolderTree.class, 0)).getLxTreeListener();
	}

	/** Waits until the remote server is logged on (true) or not, and shows it so in the tree. */
	protected static void connected(final OutPost o, final boolean on) throws Exception {
		until(o.lxFolderName + (on ? " connected" : " disconnected"), new Check() {
			public boolean ok() {
				return (o.getLxmpLoginRemote() != null) == on && o.getIconURLString(LxFolder.URL_SMALL)
					.endsWith(on ? "/OutpostConnected_16.gif" : "/OutpostNotConnected_16.gif");
			}
		});
	}
}
