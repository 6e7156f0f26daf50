import java.applet.AppletContext;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Round trip of prFolder.folderToXml through TestTree.buildTree, the reader used at start-up for
 * profiles/<user>/run-time.xml. TestTree is a JApplet, so the test needs a display (xvfb-run).
 */
public class prFolderTest
{
	@TempDir
	Path dir;

	@Test
	public void treeReadsBackFromXml() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "TestTree is a JApplet and needs a display");

		LxPortal.PROFILE = "tester";
		LxPortal.HOSTNAME = LxPortal.sHostName = "testhost";
		LxPortal.IPADDRESS = "10.0.0.1";
		LxPortal.HOSTPORT = 8080;
		LxPortal.isDefaultConnectionAllowed = false;
		LxPortal.vAllServers = new Vector();
		LxPortal.localServer = new ServerInfo();
		LxPortal.addServerInfo(LxPortal.localServer);
		// buildTree shows its progress through the applet context and the logon panel
		Field fc = LxPortal.class.getDeclaredField("stAContxt");
		fc.setAccessible(true);
		fc.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletContext.class },
			new InvocationHandler() {
				public Object invoke(Object p, Method m, Object[] a) { return null; }
			}));
		LxPortal.logonPanel = new front();

		TestTree tree = new TestTree();
		Folder root = buildSample(tree);
		Vector xml = LxPortal.prFld.folderToXml(root);

		File f = new File(dir.toFile(), "profiles/tester/run-time.xml");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		for (int i = 0; i < xml.size(); i++)
			out.write((xml.elementAt(i) + "\n").getBytes());
		out.close();

		Field fr = TestTree.class.getDeclaredField("rmtSrvrs");
		fr.setAccessible(true);
		fr.set(tree, new RemoteServers("Remote Servers", tree));
		LxPortal.sCodeBase = dir.toUri().toString().replaceAll("/$", "");
		Folder back = new Folder();
		back.setServerReference(LxPortal.localServer);
		Method bt = TestTree.class.getDeclaredMethod("buildTree", LxmpConnection.class, String.class, Folder.class);
		bt.setAccessible(true);
		bt.invoke(tree, null, "profiles/tester/run-time.xml", back);

		// Writing the rebuilt tree gives the same XML; only the folder ids in lxfData are new
		assertEquals(strip(xml), strip(LxPortal.prFld.folderToXml(back)));

		Folder docs = (Folder) back.getChildAt(0);
		assertEquals("Docs & <Notes> \u00dcbersicht", docs.lxFolderName);
		assertEquals("Shared Docs", docs.getShareName());
		assertTrue(docs.isShare());
		Folder svc = find(back, "Checks");
		assertFalse(svc.getOpenEnabled());
		assertEquals("os_default@tester@testhost", ((ConnectionService) svc).getConnectionProfile().getProfileName());
		ConnectionMonitor mon = (ConnectionMonitor) find(back, "Disk usage");
		assertEquals("How full?", mon.getMonitorQuestion());
		assertTrue(mon.getValues().indexOf("SingleExec  - true") >= 0);
		Folder old = find(back, "Old stuff");
		assertSame(docs, old.getPrevParent());
		assertSame(docs, old.getOldParent());
		assertEquals(1, old.getPrevIndex());
		OutPost op = (OutPost) find(back, "remotehost");
		assertEquals("remuser", op.getUserName());
		assertEquals(8081, op.getRemotePort());
		assertEquals("192.168.1.5", op.getIPAddress());
		assertEquals("cfg1@tester@testhost.txt", ((Configuration) find(back, "Config one")).getServerFileName());
	}

	// A tree with one folder of each kind that the reader builds
	private Folder buildSample(TestTree tree) throws Exception
	{
		Folder root = new Folder();
		root.vAllServers = LxPortal.vAllServers;
		root.setLxFolderName("Root");
		root.setFolderOwner("tester");

		Folder docs = new Folder(0, "Docs & <Notes> \u00dcbersicht", null);
		docs.setTargetType(2);
		docs.setSmallIcon("/html/folderopensmall.gif");
		docs.setIconClose("/html/folderclosesmall.gif");
		docs.setBigIcon("/html/folder.gif");
		docs.setRename(true);
		docs.setMove(true);
		docs.setShare(true);
		docs.setShareName("Shared Docs");
		docs.addShareUser("bob", "rw");
		add(root, docs);

		Web web = new Web(Web.LINK, "Home \"page\"", null);
		web.setLinkURL("http://example.com/a?b=1&c=2");
		web.setShortCut(true);
		add(docs, web);

		Channel chn = new Channel(Channel.CUSTOMIZED_CHANNEL);
		chn.setLxFolderName("My scan");
		chn.setTargetType(1);
		chn.setTargetApplet("TestTree");
		chn.setAppletParameters("475|375|");
		Plan plan = new Plan();
		plan.setUniquePlanName("CustScan@Plan1-000");
		chn.setChannelPlan(plan);
		add(root, chn);

		Profile prf = new Profile("os_default@tester@testhost", "os_template", "os", "ptA\u0002\u0000ptB");
		ConnectionFolder conn = new ConnectionFolder(ConnectionFolder.SIMPLE);
		conn.setLxFolderName("os_default");
		conn.setConnectionProfile(prf);
		add(root, conn);
		ConnectionMonitor mon = new ConnectionMonitor();
		mon.presetParams("");
		mon.setLxFolderName("Disk usage");
		mon.setMonitorQuestion("How full?");
		mon.setQuestionGroup("Disk");
		mon.setQuestionComponent("fs");
		mon.setTreeInfo(ConnectionMonitor.TREEINFO_NORMAL);
		mon.setSingleExec(true);
		add(conn, mon);
		ConnectionService svc = new ConnectionService(ConnectionFolder.SERVICE);
		svc.setLxFolderName("Checks");
		svc.setPlanName("pred_checks");
		svc.setConnectionProfile(prf);
		svc.setTargetType(1);
		svc.setTargetApplet("TestTree");
		svc.setOpenEnabled(false);
		add(conn, svc);

		ServiceFolder srv = new ServiceFolder();
		srv.setLxFolderName("Services");
		srv.setTargetType(2);
		srv.setServiceDetails("svc.xml", "typeA", 5, "store1");
		add(root, srv);
		Configuration cfg = new Configuration("Config one", "cfg1@tester@testhost.txt");
		cfg.setTargetType(2);
		add(srv, cfg);

		Trash trash = new Trash();
		trash.setLxFolderName("Recycle Bin");
		trash.setTargetType(2);
		trash.setShare(false);
		add(root, trash);
		Folder old = new Folder(0, "Old stuff", null);
		old.setTargetType(2);
		old.setPrevParent(docs);
		old.setOldParent(docs);
		old.setPrevIndex(1);
		add(trash, old);

		// as RemoteServers.addOutPost and TestTree leave a remote server in the tree
		Folder rs = new RemoteServers("Remote Servers", tree).getRoot();
		add(root, rs);
		OutPost op = new OutPost("192.168.1.5", "remotehost", 8081, "remuser", "secret", null);
		op.setLxFolderName("remotehost");
		op.setFolderOwner("admin");
		op.setDelete(true);
		op.setFolderType(13);
		op.setTargetType(2);
		op.initConnectedState(true);
		op.setNotConnectedIcons();
		rs.addChild(op);
		return root;
	}

	private void add(Folder parent, Folder child)
	{
		child.setFolderOwner(parent.getFolderOwner() == null ? "tester" : parent.getFolderOwner());
		parent.addChild(child);
	}

	private Folder find(Folder root, String name)
	{
		Enumeration en = root.depthFirstEnumeration();
		while (en.hasMoreElements())
		{
			Folder f = (Folder) en.nextElement();
			if (name.equals(f.lxFolderName))
				return f;
		}
		fail("folder " + name + " not rebuilt");
		return null;
	}

	private String strip(Vector xml)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < xml.size(); i++)
		{
			String s = (String) xml.elementAt(i);
			if (s.indexOf("<lxfData>") < 0)
				b.append(s).append('\n');
		}
		return b.toString();
	}
}
