/*
 * Drives folder sharing through the dialogs of the logged-on desktop. Each result is checked in
 * two places: another user's Neighborhood, and profiles/share.bin, which shared() deserializes
 * directly. newFolder and share build each case. With wait set, share polls share.bin before
 * closing Properties, so a later logon as admin finds the data written. The lock test creates
 * share.bin.lck as a directory to hold the lock, then answers the prompts that follow.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;


/**
 * Sharing jobs and rules: user1 shares folders through Properties > Sharing, which writes
 * profiles/share.bin under its lock; admin sees them in the Neighborhood.
 */
public class SharingJobsTest extends TreeFixture {

	/** New folder at the root of the tree. */
	static Folder newFolder(String name) throws Exception {
		popup((Folder) ft.getRoot(), "New", "Folder");
		enter("Create New Folder", name);
		return waitNode(name, true);
	}

	/** Properties > Sharing "Edit": shares the folder with admin; OK in both dialogs. */
	static void share(Folder f, boolean wait) throws Exception {
		popup(f, "Properties");
		final Dialog props = dialog("Properties");
		Vector all = new Vector();
		// Walks every button of the dialog until find returns null; buttons on hidden tabs fail
		// isShowing, so only visible, enabled Edit buttons are counted.
		for (int i = 0; find(props, AbstractButton.class, i) != null; i++) {
			AbstractButton b = (AbstractButton) find(props, AbstractButton.class, i);
			if ("Edit".equals(b.getText()) && b.isEnabled() && b.isShowing())
				all.addElement(b);
		}
		assertEquals(1, all.size(), "only Sharing can be edited");
		final AbstractButton edit = (AbstractButton) all.elementAt(0);
		// Queued without waiting, so the test thread stays free to look for the dialog the click
		// opens; a click that opens a modal dialog would not return until that dialog closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				edit.doClick();
			}
		});
		final Dialog sd = dialog("Sharing Properties");
		final JTable t = (JTable) waitFor(sd, JTable.class, 0);
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < t.getRowCount(); i++) {
					// Column 0 holds user names and column 1 the share flag; every admin row is
					// ticked.
					if ("admin".equals(t.getValueAt(i, 0)))
						t.setValueAt(Boolean.TRUE, i, 1);
				}
			}
		});
		click(sd, "OK");
		// Without wait the caller answers any lock prompts itself; with it, each poll gives up
		// after 100 steps of 100 ms, about 10 seconds.
		if (wait) {
			for (int i = 0; i < 100 && props.isShowing() && sd.isShowing(); i++)
				Thread.sleep(100);
			for (int i = 0; i < 100 && shared("user1").indexOf(f.lxFolderName + ";") < 0; i++)
				Thread.sleep(100);
			click(props, "OK");
		}
	}

	/** Names of the folders share.bin holds for the user, each followed by ";". */
	static String shared(String user) throws Exception {
		File f = new File(data, "profiles/share.bin");
		if (!f.isFile())
			return "";
		// The file holds one serialized ShareDetails object.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		ShareDetails sd;
		try {
			sd = (ShareDetails) in.readObject();
		} catch (IOException e) {
			return ""; // being written
		} finally {
			in.close();
		}
		// A null vector yields ""; each element is a tree path from the root, so its last node is
		// the shared folder.
		Vector v = sd.getSharedFolders(user);
		String s = "";
		for (int i = 0; v != null && i < v.size(); i++) {
			TreeNode[] p = (TreeNode[]) v.elementAt(i);
			s += ((Folder) p[p.length - 1]).lxFolderName + ";";
		}
		return s;
	}

	@Test
	void sharedFolderShowsInTheOtherUsersNeighborhood() throws Exception {
		desktop("user1", "user1");
		share(newFolder("B12 team"), true);
		assertTrue(shared("user1").indexOf("B12 team;") >= 0);
		// Sharing must release its lock directory once share.bin is written.
		assertFalse(new File(data, "profiles/share.bin.lck").exists());
		desktop("admin", "admin");
		Folder f = waitNode("Neighborhood/user1/B12 team", true);
		assertEquals("user1", f.getFolderOwner());
	}

	@Test
	void reloadShowsSharesMadeMeanwhile() throws Exception {
		desktop("user1", "user1");
		File bin = new File(data, "profiles/share.bin");
		byte[] before = Files.readAllBytes(bin.toPath());
		share(newFolder("B13 later"), true);
		byte[] after = Files.readAllBytes(bin.toPath());
		// admin logs on before user1 shares: the share comes while admin's desktop is open
		Files.write(bin.toPath(), before);
		desktop("admin", "admin");
		assertNull(node("Neighborhood/user1/B13 later"));
		// The share reaches share.bin only after admin's tree is built, so only Reload Shared
		// Objects can show it.
		Files.write(bin.toPath(), after);
		popup(node("Neighborhood"), "Reload Shared Objects");
		waitNode("Neighborhood/user1/B13 later", true);
	}

	@Test
	void renamedSharedFolderKeepsItsShareName() throws Exception {
		desktop("user1", "user1");
		Folder f = newFolder("B5 shared");
		share(f, true);
		popup(f, "Rename");
		enter("Rename Item", "B5 renamed");
		waitNode("B5 renamed", true);
		desktop("admin", "admin");
		assertEquals("user1", waitNode("Neighborhood/user1/B5 shared", true).getFolderOwner());
	}

	@Test
	void deletedSharedFolderIsNoLongerShared() throws Exception {
		desktop("user1", "user1");
		Folder f = newFolder("B6 shared");
		share(f, true);
		deleteKey(f, false);
		answer("move 'B6 shared' to Recycle Bin", "Yes");
		// Deleting a shared folder asks a second time.
		answer("You are sharing B6 shared", "Yes");
		waitNode("Recycle Bin/B6 shared", true);
		for (int i = 0; i < 100 && shared("user1").indexOf("B6 shared;") >= 0; i++)
			Thread.sleep(100);
		assertTrue(shared("user1").indexOf("B6 shared;") < 0);
		desktop("admin", "admin");
		waitNode("Neighborhood", true);
		assertNull(node("Neighborhood/user1/B6 shared"));
	}

	@Test
	void sharingWaitsForTheLockOfShareBin() throws Exception {
		desktop("user1", "user1");
		File lock = new File(data, "profiles/share.bin.lck");
		// mkdir fails if the lock is already there, so the test starts from a free lock.
		assertTrue(lock.mkdir());				// another client updates the share data
		share(newFolder("Locked out"), false);
		// Declining to wait ends in a read failure, and share.bin keeps no entry for the folder.
		answer("Unable to obtain lock for global sharing data", "No");
		answer("Failed to read shared data", "OK");
		click(dialog("Properties"), "OK");
		assertTrue(shared("user1").indexOf("Locked out;") < 0);

		share(newFolder("Waited"), false);
		Dialog d = dialog("Unable to obtain lock for global sharing data");
		// The lock is gone before Yes, so the retry can take it, and it must be freed again
		// afterwards.
		assertTrue(lock.delete());				// the other client is done
		click(d, "Yes");
		for (int i = 0; i < 100 && shared("user1").indexOf("Waited;") < 0; i++)
			Thread.sleep(100);
		assertTrue(shared("user1").indexOf("Waited;") >= 0);
		assertFalse(lock.exists());
		click(dialog("Properties"), "OK");
	}
}
