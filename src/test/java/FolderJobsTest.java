/*
 * Tests folder operations on admin's tree, seeded once in adminDesktop with folders, a service
 * with two configuration files, a link owned by user1, connections and a customized scan. The
 * server files these refer to are written alongside. All tests share one logged-on desktop and
 * tree, so each uses its own folder-name prefix (B2, B5, …) to stay apart. Most checks wait on
 * tree nodes with waitNode, or poll files under data in loops of up to 100 × 100 ms. newFolder
 * creates a folder through the popup and waits for it, frame finds a showing top-level frame by
 * title, and frames counts internal frames in all windows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The folder jobs of admin's logged-on tree. */
public class FolderJobsTest extends TreeFixture {

	@BeforeAll
	static void adminDesktop() throws Exception {
		// a folder opening an applet, a service with admin's and user1's configuration files
		seedTree("admin",
			"<folder type=\"0\">\n<desc>Apps</desc>\n<owner>$USER$</owner>\n" +
			"<folder type=\"0\">\n<desc>Java Info</desc>\n<startup type=\"applet\" parameters=\"420|300\">jvm</startup>\n" +
			"<smalliconopen>/html/smalldoc.gif</smalliconopen>\n</folder>\n</folder>\n" +
			"<folder type=\"14\">\n<desc>Checks</desc>\n<startup type=\"other\">none</startup>\n" +
			"<SRVfld>gcplans.txt###system###0###system</SRVfld>\n<owner>$USER$</owner>\n" +
			"<folder type=\"15\" attr=\"mine@admin@localhost.txt\">\n<desc>Mine</desc>\n" +
			"<smalliconopen>/html/configuration16.gif</smalliconopen>\n</folder>\n" +
			"<folder type=\"15\" attr=\"old@user1@localhost.txt\">\n<desc>Theirs</desc>\n" +
			"<smalliconopen>/html/configuration16.gif</smalliconopen>\n</folder>\n</folder>\n" +
			// user1's link with the relink right only
			"<folder type=\"2\">\n<desc>Other link</desc>\n<startup type=\"url\">http://127.0.0.1/old.html</startup>\n" +
			"<smalliconopen>/html/smalldoc.gif</smalliconopen>\n<owner>user1</owner>\n<fldperm>000100</fldperm>\n</folder>\n" +
			// admin's connections and customized scan, with their profiles and plan on the server
			connection("box") + connection("gone") +
			"<folder type=\"3\">\n<desc>cs</desc>\n<startup type=\"applet\" parameters=\"475|375|\">CustomChannelApplet</startup>\n" +
			"<owner>$USER$</owner>\n<channeltype>customized</channeltype>\n<CHNplan>cs@admin@localhost</CHNplan>\n</folder>\n");
		// The taken profile exists only on the server, so renaming box to taken must clash with
		// it.
		String[] profiles = { "box", "gone", "taken" };
		for (int i = 0; i < profiles.length; i++)
			write("server/profiles/admin/" + profiles[i] + "@admin@localhost.txt", "template os_local\ntype LOCAL\nm|Path|PATH=/\n");
		write("server/plans/custom/cs@admin@localhost.txt", "os_cmd:os_disk:os_default@default@localhost:1:1:0:now:+500:\n");
		write("services/system/mine@admin@localhost.txt", "a\n");
		write("services/system/old@user1@localhost.txt", "b\n");
		// Written before the desktop logs on, so the folderdump option is read at logon.
		write("profiles/admin/CustomParams.txt",
			serverFile("profiles/admin/CustomParams.txt").replace("folderdump = false", "folderdump = true"));
		desktop("admin", "admin");
	}

	/**
	 * The profile reference name@admin@localhost###os_local###LOCAL matches the profile files
	 * written in adminDesktop.
	 */
	private static String connection(String name) {
		return "<folder type=\"4\">\n<desc>" + name + "</desc>\n<owner>$USER$</owner>\n<CFprofile>" + name +
			"@admin@localhost###os_local###LOCAL</CFprofile>\n</folder>\n";
	}

	/**
	 * An empty parent means the root; otherwise the new node's path is parent/name.
	 */
	private static Folder newFolder(String parent, String name) throws Exception {
		popup(parent.length() == 0 ? (Folder) ft.getRoot() : node(parent), "New", "Folder");
		enter("Create New Folder", name);
		return waitNode(parent.length() == 0 ? name : parent + "/" + name, true);
	}

	@Test
	void opensAppletTargetAndSubTree() throws Exception {
		final Folder apps = waitNode("Apps", true);
		final JTree tree = ft.getTree();
		// Apps is collapsed first, so the later expansion check proves that opening a child
		// expands its parent.
		onEdt(new Runnable() {
			public void run() {
				tree.collapsePath(new TreePath(apps.getPath()));
			}
		});
		// New internal frames get the next index, so the window opened next is found at n.
		int n = frames();
		popup(waitNode("Apps/Java Info", true), "Open");
		for (int i = 0; i < 100 && frames() == n; i++)
			Thread.sleep(100);
		JInternalFrame w = (JInternalFrame) waitFor(null, JInternalFrame.class, n);
		assertTrue(w.getTitle().startsWith("Java Info on "), w.getTitle());
		assertTrue(tree.isExpanded(new TreePath(apps.getPath())));
	}

	@Test
	void newFolderRefusesEmptyAndDuplicateNames() throws Exception {
		newFolder("", "B2 box");
		popup((Folder) ft.getRoot(), "New", "Folder");
		// The duplicate check ignores case, so "b2 BOX" clashes with "B2 box".
		enter("Create New Folder", "b2 BOX");
		answer("already existing", "OK");
		popup((Folder) ft.getRoot(), "New", "Folder");
		enter("Create New Folder", "");
		answer("Valid alpha-numeric name", "OK");
		click(dialog("Create New Folder"), "Cancel");
		// Deleted first, so waitFile proves that Save writes it again.
		new File(data, "profiles/admin/config.bin").delete();
		menu("File", "Save");
		String xml = "";
		// Polls the saved tree until the new folder appears, for up to 10 seconds.
		for (int i = 0; i < 100 && xml.indexOf("<desc>B2 box</desc>") < 0; i++) {
			Thread.sleep(100);
			xml = serverFile("profiles/admin/run-time.xml");
		}
		assertTrue(xml.indexOf("<desc>B2 box</desc>") > 0);
		assertTrue(xml.indexOf("b2 BOX") < 0);
		waitFile(new File(data, "profiles/admin/config.bin"), true);	// written after run-time.xml
	}

	@Test
	void webLinkOpensThePage() throws Exception {
		String url = page("html/tools.html").toString();
		popup((Folder) ft.getRoot(), "New", "Web Link");
		enter("Add Web Link", "B3 link", url);
		popup(waitNode("B3 link", true), "Open");
		// The link opens a frame titled with the URL.
		for (int i = 0; i < 100 && frame(url) == null; i++)
			Thread.sleep(100);
		assertNotNull(frame(url));
		JEditorPane pane = (JEditorPane) waitFor(frame(url), JEditorPane.class, 0);
		assertTrue(pane.getText().indexOf("No additional tools") > 0);
		frame(url).dispose();
		// a secure link is kept as given
		popup((Folder) ft.getRoot(), "New", "Web Link");
		enter("Add Web Link", "B3 secure", "https://localhost/x");
		// An https address is stored exactly as entered.
		assertEquals("https://localhost/x", ((Web) waitNode("B3 secure", true)).getLinkURLString());
	}

	/**
	 * Returns the first showing frame with exactly this title, or null.
	 */
	private static Frame frame(String title) {
		Frame[] fs = Frame.getFrames();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isShowing() && title.equals(fs[i].getTitle()))
				return fs[i];
		}
		return null;
	}

	@Test
	void ntAndUnixDocumentsShowTheNotice() throws Exception {
		popup((Folder) ft.getRoot(), "New", "NT Document");
		answer("Adding a NT document is not longer supported", "OK");
		popup((Folder) ft.getRoot(), "New", "UNIX Document");
		answer("Adding a Unix document is not longer supported", "OK");
	}

	@Test
	void renameRefusesDuplicatesAndTheBin() throws Exception {
		Folder f = newFolder("", "B5 old");
		newFolder("", "B5 other");
		popup(f, "Rename");
		// Case is ignored here too, so "b5 OTHER" clashes with "B5 other".
		enter("Rename Item", "b5 OTHER");
		answer("already existing", "OK");
		popup(f, "Rename");
		enter("Rename Item", "B5 new");
		waitNode("B5 new", true);
		// The Recycle Bin itself cannot be renamed.
		select(node("Recycle Bin"));
		toolbar("Rename");
		answer("You cannot rename the selected item", "OK");
	}

	@Test
	void renamingAConnectionRenamesItsProfile() throws Exception {
		// Both renames first warn about scans using the connection; renaming to taken then fails
		// because its profile already exists. The rename to box2 moves the profile file on the
		// server and updates CFprofile in the saved tree.
		Folder box = waitNode("box", true);
		popup(box, "Rename");
		enter("Rename Item", "taken");
		answer("Customized scans using this connection", "OK");
		answer("Reason: taken already existing.", "OK");
		popup(box, "Rename");
		enter("Rename Item", "box2");
		answer("Customized scans using this connection", "OK");
		waitNode("box2", true);
		assertTrue(new File(data, "server/profiles/admin/box2@admin@localhost.txt").isFile());
		assertFalse(new File(data, "server/profiles/admin/box@admin@localhost.txt").exists());
		menu("File", "Save");
		for (int i = 0; i < 100 && serverFile("profiles/admin/run-time.xml").indexOf("<desc>box2</desc>") < 0; i++)
			Thread.sleep(100);
		assertTrue(serverFile("profiles/admin/run-time.xml").indexOf("<CFprofile>box2@admin@localhost###") > 0);
	}

	@Test
	void deleteToTheBinByMenuKeysAndDrag() throws Exception {
		Folder a = newFolder("", "B6 a");
		Folder b = newFolder("", "B6 b");
		Folder c = newFolder("", "B6 c");
		Folder d = newFolder("", "B6 d");
		// The popup Delete and deleteKey with false ask for confirmation; deleteKey with true and
		// a drag to the bin do not.
		popup(a, "Delete");
		answer("move 'B6 a' to Recycle Bin", "Yes");
		waitNode("Recycle Bin/B6 a", true);
		deleteKey(b, false);
		answer("move 'B6 b' to Recycle Bin", "Yes");
		waitNode("Recycle Bin/B6 b", true);
		deleteKey(c, true);
		waitNode("Recycle Bin/B6 c", true);
		drag(d, node("Recycle Bin"));
		waitNode("Recycle Bin/B6 d", true);
		assertNull(node("B6 d"));
	}

	@Test
	void recoverOneItemThenTheWholeBin() throws Exception {
		// The child goes to the bin before its parent, so recovering it alone finds no parent;
		// recovering the whole bin restores both, with the child back under its parent.
		Folder p = newFolder("", "B7 p");
		Folder c = newFolder("B7 p", "B7 c");
		deleteKey(c, true);
		waitNode("Recycle Bin/B7 c", true);
		drag(p, node("Recycle Bin"));
		waitNode("Recycle Bin/B7 p", true);
		popup(c, "Recover Item");
		answer("Parent node not existing", "OK");
		popup(node("Recycle Bin"), "Recover Recycle Bin");
		waitNode("B7 p/B7 c", true);
		assertNull(node("Recycle Bin/B7 p"));
		assertNull(node("Recycle Bin/B7 c"));
	}

	@Test
	void aDeletedParentTakesItsDeletedChildBackInItsPlace() throws Exception {
		// The deleted child returns inside its deleted parent at index 1, between B7b a and B7b z,
		// where it was before.
		Folder p = newFolder("", "B7b p");
		newFolder("B7b p", "B7b a");
		Folder c = newFolder("B7b p", "B7b c");
		newFolder("B7b p", "B7b z");
		deleteKey(c, true);
		waitNode("Recycle Bin/B7b c", true);
		deleteKey(p, true);
		waitNode("Recycle Bin/B7b p/B7b c", true);
		assertEquals("B7b c", ((Folder) node("Recycle Bin/B7b p").getChildAt(1)).lxFolderName);
	}

	@Test
	void emptyingTheBinDeletesOnlyWhatTheOwnerRulesAllow() throws Exception {
		// Emptying the bin removes admin's profile, configuration file and plan. It keeps the
		// os_default profile owned by default and the configuration file of user1, while Theirs
		// leaves both the tree and the saved run-time.xml.
		deleteKey(waitNode("gone", true), true);
		waitNode("Recycle Bin/gone", true);
		deleteKey(waitNode("Connections/os_default", true), true);
		waitNode("Recycle Bin/os_default", true);
		deleteKey(node("cs"), true);
		waitNode("Recycle Bin/cs", true);
		popup(waitNode("Checks/Mine", true), "Delete");
		answer("move 'Mine' to Recycle Bin", "Yes");
		waitNode("Recycle Bin/Mine", true);
		popup(node("Checks/Theirs"), "Delete");
		answer("move 'Theirs' to Recycle Bin", "Yes");
		waitNode("Recycle Bin/Theirs", true);
		popup(node("Recycle Bin"), "Empty Recycle Bin");
		answer("delete all items from Recycle Bin", "Yes");
		waitNode("Recycle Bin/Theirs", false);
		for (int i = 0; i < 100 && serverFile("profiles/admin/run-time.xml").indexOf("Theirs") >= 0; i++)
			Thread.sleep(100);
		assertFalse(new File(data, "services/system/mine@admin@localhost.txt").exists());
		assertTrue(new File(data, "services/system/old@user1@localhost.txt").exists());
		assertFalse(new File(data, "server/profiles/admin/gone@admin@localhost.txt").exists());
		assertTrue(new File(data, "server/profiles/default/os_default@default@localhost.txt").exists());
		assertFalse(new File(data, "server/plans/custom/cs@admin@localhost.txt").exists());
		assertTrue(serverFile("profiles/admin/run-time.xml").indexOf("Theirs") < 0);
		assertEquals(0, node("Recycle Bin").getChildCount());
	}

	@Test
	void undoCreateRenameMoveDeleteShortcut() throws Exception {
		// Each Undo reverses only the latest action: a creation goes to the bin, a rename, move
		// and delete are reverted, and a shortcut is removed.
		newFolder("", "B9 a");
		menu("Tools", "Undo");
		waitNode("Recycle Bin/B9 a", true);
		Folder b = newFolder("", "B9 b");
		popup(b, "Rename");
		enter("Rename Item", "B9 c");
		waitNode("B9 c", true);
		menu("Tools", "Undo");
		waitNode("B9 b", true);
		Folder d = newFolder("", "B9 d");
		drag(d, b);
		waitNode("B9 b/B9 d", true);
		menu("Tools", "Undo");
		waitNode("B9 d", true);
		deleteKey(d, true);
		waitNode("Recycle Bin/B9 d", true);
		menu("Tools", "Undo");
		waitNode("B9 d", true);
		popup(b, "Create Shortcut");
		for (int i = 0; i < 100 && shortcut(b) == null; i++)
			Thread.sleep(100);
		menu("Tools", "Undo");
		for (int i = 0; i < 100 && shortcut(b) != null; i++)
			Thread.sleep(100);
		assertNull(shortcut(b));
		assertFalse(b.hasShortCut());
	}

	@Test
	void dragMovesAndRefusesADuplicate() throws Exception {
		Folder src = newFolder("", "B10 src");
		Folder dst = newFolder("", "B10 dst");
		drag(src, dst);
		waitNode("B10 dst/B10 src", true);
		newFolder("B10 dst", "B10 x");
		Folder x = newFolder("", "B10 x");
		// A second B10 x cannot join B10 dst, so x stays at the root.
		drag(x, dst);
		answer("already existing in folder B10 dst", "OK");
		assertSame(x, node("B10 x"));
	}

	@Test
	void shortcutsCreateOpenAndDelete() throws Exception {
		Folder info = waitNode("Apps/Java Info", true);
		popup(info, "Create Shortcut");
		for (int i = 0; i < 100 && shortcut(info) == null; i++)
			Thread.sleep(100);
		int frames = frames();
		// Clicking the shortcut opens one more internal frame.
		shortcut(info).doClick();
		for (int i = 0; i < 100 && frames() == frames; i++)
			Thread.sleep(100);
		assertEquals(frames + 1, frames());
		Folder f = newFolder("", "B11 f");
		// Dragging with no target node gives f a shortcut, as the following wait shows.
		drag(f, null);
		for (int i = 0; i < 100 && shortcut(f) == null; i++)
			Thread.sleep(100);
		assertNotNull(shortcut(f));
		shortcutPopup(f, "Delete Shortcut");
		for (int i = 0; i < 100 && shortcut(f) != null; i++)
			Thread.sleep(100);
		assertNull(shortcut(f));
	}

	/**
	 * find returns null past the last internal frame of a window, which ends the inner count.
	 */
	private static int frames() {
		int n = 0;
		Window[] ws = Window.getWindows();
		for (int i = 0; i < ws.length; i++) {
			for (int j = 0; find(ws[i], JInternalFrame.class, j) != null; j++)
				n++;
		}
		return n;
	}

	@Test
	void propertiesLetAdminRelinkALinkWithTheRelinkRight() throws Exception {
		// The link belongs to user1 and gives only the relink right: name and owned properties are
		// locked, but Edit still changes the URL.
		Folder f = waitNode("Other link", true);
		popup(f, "Properties");
		LxPropDialog d = (LxPropDialog) dialog("Properties");
		assertEquals("user1", d.ownerTF.getText());
		assertFalse(d.nameTF.isEditable());
		assertFalse(d.ownedPropPnl.isVisible());
		click(d, "Edit");
		enter("Web Document", "Other link", "http://127.0.0.1/new.html");
		for (int i = 0; i < 100 && !"http://127.0.0.1/new.html".equals(d.urlTF.getText()); i++)
			Thread.sleep(100);
		click(d, "OK");
		for (int i = 0; i < 100 && d.isShowing(); i++)
			Thread.sleep(100);
		assertEquals("http://127.0.0.1/new.html", f.getLinkURLString());
	}

	@Test
	void addsCatalogueItemsAndOnlyEnabledOptionalServices() throws Exception {
		Folder f = newFolder("", "B14");
		// Audit Check is absent from the menu, so popupItem fails with an AssertionError.
		assertNotNull(popupItem(f, "Add", "Services", "System Check"));
		assertThrows(AssertionError.class, new Executable() {
			public void execute() throws Exception {
				popupItem(node("B14"), "Add", "Services", "Audit Check");
			}
		});
		popup(f, "Add", "Services", "Inventory Check");
		waitNode("B14/Inventory Check", true);
		popup(f, "Add", "Web Applications", "Example Web Application");
		// B14 then holds two children: Inventory Check and the web application.
		assertEquals(2, waitNode("B14/Example Web Application", true).getParent().getChildCount());
		String[][] scans = { { "Free Scans", "System Scan" }, { "Subscribed Scans", "Download Scan" },
			{ "Demo Scans", "Demo System Viewer" } };
		for (int i = 0; i < scans.length; i++) {
			popup(f, "Add", scans[i][0], scans[i][1]);
			// Free, Subscribed and Demo scans get channel types 1, 2 and 3 in that order.
			assertEquals(i + 1, ((Channel) waitNode("B14/" + scans[i][1], true)).getChannelType());
		}
		popup(node("B14/Demo System Viewer"), "Open");
		final JInternalFrame[] w = { null };
		until("the scan's window", new Check() {
			public boolean ok() {
				// Searches all internal frames of the tree's window for the showing scan window.
				for (int i = 0; find(ft.getTopLevelAncestor(), JInternalFrame.class, i) != null; i++) {
					JInternalFrame jf = (JInternalFrame) find(ft.getTopLevelAncestor(), JInternalFrame.class, i);
					if (jf.isShowing() && jf.getTitle().startsWith("Demo System Viewer on "))
						w[0] = jf;
				}
				return w[0] != null;
			}
		});
		waitText(w[0], "This demonstration scan shows the system view");
		w[0].dispose();
	}

	@Test
	void dumpsTheFolderAndTheServerFiles() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// System.out is captured to read the dump and is restored in finally, even if the wait
		// fails.
		System.setOut(new PrintStream(bo, true));
		try {
			popup((Folder) ft.getRoot(), "Dump Folder");
			for (int i = 0; i < 100 && bo.toString().indexOf("++ dumpFolder: Portal") < 0; i++)
				Thread.sleep(100);
		} finally {
			System.setOut(out);
		}
		assertTrue(bo.toString().indexOf("folderType  - 0") > 0);

		// The list names files and the conf directory, which is expanded into its two files in the
		// archive.
		write("dumpfiles.txt", "ComponentList.xml\npopup.xml\nconf\nprofiles/admin/config.xml\n");
		select((Folder) ft.getRoot());
		menu("File", "Dump Server Files");
		answer("Debug files collected on server", "Yes");
		final FileDialog fd = (FileDialog) waitFor(null, FileDialog.class, 0);
		final File local = new File(data, "../dump-" + System.nanoTime() + ".tar");
		onEdt(new Runnable() {
			public void run() {
				// Hiding the dialog ends its modal wait with this directory and file as the
				// choice.
				fd.setDirectory(local.getParentFile().getAbsolutePath() + File.separator);
				fd.setFile(local.getName());
				fd.setVisible(false);
			}
		});
		// The server's archive length is the target size while the local copy is being written.
		long whole = new File(data, "output/dump-admin-localhost.tar").length();
		for (int i = 0; i < 100 && local.length() < whole; i++)
			Thread.sleep(100);
		byte[] tar = Files.readAllBytes(local.toPath());
		assertArrayEquals(Files.readAllBytes(new File(data, "output/dump-admin-localhost.tar").toPath()), tar);
		String names = "";
		// Each tar entry has a 512-byte header with the name in bytes 0–99 and an 11-digit octal
		// size at 124. The data is padded to whole blocks, and a zero first byte marks the end
		// blocks. Example: size 700 takes (700+511)/512*512 = 1024 data bytes, so p moves 1536.
		for (int p = 0; p + 512 <= tar.length && tar[p] != 0; ) {
			names += new String(tar, p, 100, "US-ASCII").trim() + ";";
			int size = Integer.parseInt(new String(tar, p + 124, 11, "US-ASCII"), 8);
			p += 512 + (size + 511) / 512 * 512;
		}
		assertEquals("ComponentList.xml;popup.xml;conf/menubar.xml;conf/toolbar.xml;profiles/admin/config.xml;", names);
	}
}
