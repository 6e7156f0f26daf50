/*
 * Seeds user1's tree once with folders owned by admin, by "default" and by the $USER$ owner, each
 * with a six-character fldperm string, and then logs on. Each test drives the shared desktop
 * through popup menus, toolbar buttons, the Delete key and dialogs, and checks which items are
 * enabled and which actions are refused. Because every test runs on the same desktop, each one
 * looks nodes up by name and makes its own folders under names no other test uses.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the tree jobs rest on, seen by user1 in a tree holding folders of other owners:
 * owner, "default" and per-folder rights for rename, delete and relink; where new folders may go;
 * names taken meanwhile when recovering from the Recycle Bin; the undo stack.
 */
public class FolderRulesTest extends TreeFixture {

	/**
	 * Builds one folder element as XML text. The type goes into the attribute and perm becomes
	 * fldperm. The more text is placed after desc so that a link can add its startup element. For
	 * example, folder(0, "Admin fixed", "admin", "000000", "") gives a type 0 folder owned by
	 * admin with every right off.
	 */
	private static String folder(int type, String name, String owner, String perm, String more) {
		return "<folder type=\"" + type + "\">\n<desc>" + name + "</desc>\n" + more +
			"<smalliconopen>/html/folderopensmall.gif</smalliconopen>\n<owner>" + owner + "</owner>\n" +
			"<fldperm>" + perm + "</fldperm>\n</folder>\n";
	}

	/**
	 * A link is a type 2 folder whose startup element has the url type.
	 */
	private static String link(String name, String owner, String perm) {
		return folder(2, name, owner, perm, "<startup type=\"url\">http://127.0.0.1/x.html</startup>\n");
	}

	/**
	 * By the order in the comment below, "101100" sets rename, delete and relink and leaves move,
	 * read-only and shared off. The three admin links therefore share the same rights, and each
	 * test tries a different action on them.
	 */
	@BeforeAll
	static void user1Desktop() throws Exception {
		// fldperm: rename, move, delete, relink, read-only, shared
		seedTree("user1",
			folder(0, "Admin fixed", "admin", "000000", "") +
			link("Admin link R", "admin", "101100") +
			link("Admin link D", "admin", "101100") +
			link("Admin link L", "admin", "101100") +
			folder(0, "Default box", "default", "000000", "") +
			link("Own link", "$USER$", "000000"));
		// Logs on only after the tree is seeded, so the desktop loads these folders.
		desktop("user1", "user1");
	}

	/**
	 * Creates the folder under the root through New > Folder and waits until it is shown. It
	 * returns the node so callers can later delete, select or rename that same object.
	 */
	private static Folder newFolder(String name) throws Exception {
		popup((Folder) ft.getRoot(), "New", "Folder");
		enter("Create New Folder", name);
		return waitNode(name, true);
	}

	@Test
	void renameOnlyForTheOwnerOrWithTheRenameRight() throws Exception {
		// The "000000" admin folder has Rename disabled in its popup, and the toolbar answers with
		// a message instead. The link with the rename bit renames through the popup.
		assertFalse(popupItem(waitNode("Admin fixed", true), "Rename").isEnabled());
		select(node("Admin fixed"));
		toolbar("Rename");
		answer("You cannot rename the selected item", "OK");
		popup(node("Admin link R"), "Rename");
		enter("Rename Item", "Admin link R2");
		waitNode("Admin link R2", true);
	}

	@Test
	void deleteOnlyForTheOwnerDefaultOrWithTheDeleteRight() throws Exception {
		// The popup's Delete item is disabled for both admin nodes but enabled for the "default"
		// box. The Delete key refuses only the "000000" folder and moves link D and the box to the
		// Recycle Bin.
		Folder fixed = waitNode("Admin fixed", true);
		assertFalse(popupItem(fixed, "Delete").isEnabled());
		assertFalse(popupItem(node("Admin link D"), "Delete").isEnabled());
		assertTrue(popupItem(node("Default box"), "Delete").isEnabled());
		deleteKey(fixed, true);
		answer("Admin fixed cannot be deleted", "OK");
		deleteKey(node("Admin link D"), true);
		waitNode("Recycle Bin/Admin link D", true);
		deleteKey(node("Default box"), true);
		waitNode("Recycle Bin/Default box", true);
		// assertSame shows that the refused folder is still the same node object in its place.
		assertSame(fixed, node("Admin fixed"));
	}

	@Test
	void relinkOnlyForTheOwner() throws Exception {
		// The admin link's Properties leave urlBtn disabled. The link with the $USER$ owner
		// enables it and shows ownedPropPnl.
		popup(waitNode("Admin link L", true), "Properties");
		LxPropDialog d = (LxPropDialog) dialog("Properties");
		assertFalse(d.urlBtn.isEnabled());
		click(d, "Cancel");
		popup(node("Own link"), "Properties");
		d = (LxPropDialog) dialog("Properties");
		assertTrue(d.urlBtn.isEnabled());
		assertTrue(d.ownedPropPnl.isVisible());
		click(d, "OK");
		// Polls up to 100 times at 100 ms, about 10 seconds, until the dialog closes, so that
		// canRelink is read after OK has finished.
		for (int i = 0; i < 100 && d.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(node("Own link").canRelink(), "OK keeps the link's relink right off");
	}

	@Test
	void newFoldersOnlyWhereTheCommonPermitsAllowThem() throws Exception {
		// The three fixed nodes each refuse New Folder with the same message. A folder created
		// here and then deleted refuses it too once it sits in the Recycle Bin, checked through
		// the same Folder object.
		String[] refused = { "Recycle Bin", "Neighborhood", "Remote Servers" };
		for (int i = 0; i < refused.length; i++) {
			select(waitNode(refused[i], true));
			toolbar("New Folder");
			answer("Adding a folder to this node is not possible", "OK");
		}
		Folder f = newFolder("Binned");
		deleteKey(f, true);
		waitNode("Recycle Bin/Binned", true);
		select(f);
		toolbar("New Folder");
		answer("Adding a folder to this node is not possible", "OK");
	}

	/**
	 * "TAKEN" blocks recovering "Taken", so the name check here ignores case. Recovering the whole
	 * bin then reports that items remain, and both binned folders stay in the bin as the same
	 * objects.
	 */
	@Test
	void recoveringRefusesANameTakenMeanwhile() throws Exception {
		Folder first = newFolder("Taken first");
		Folder dup = newFolder("Taken");
		deleteKey(first, true);
		waitNode("Recycle Bin/Taken first", true);
		deleteKey(dup, true);
		waitNode("Recycle Bin/Taken", true);
		newFolder("TAKEN");
		popup(dup, "Recover Item");
		answer("A node with name Taken currently exists in folder Portal", "OK");
		popup(node("Recycle Bin"), "Recover Recycle Bin");
		answer("Remaining items are not recovered", "OK");
		assertSame(dup, node("Recycle Bin/Taken"));
		assertSame(first, node("Recycle Bin/Taken first"));
	}

	@Test
	void undoTakesTheLastActionFirstAndForgetsTheEmptiedBin() throws Exception {
		// Logging on again leaves no undo actions. The first Undo reverts the rename and the
		// second moves the new folder into the Recycle Bin. Emptying the bin disables Undo, even
		// though the deletion of "Gone" could be undone before.
		newFolder("Kept");
		desktop("user1", "user1");			// Save and Exit, log on again: no undo actions
		waitNode("Kept", true);
		assertFalse(menuItem("Tools", "Undo").isEnabled());
		Folder f = newFolder("Undone");
		popup(f, "Rename");
		enter("Rename Item", "Undone 2");
		waitNode("Undone 2", true);
		menu("Tools", "Undo");
		waitNode("Undone", true);
		menu("Tools", "Undo");
		waitNode("Recycle Bin/Undone", true);
		deleteKey(newFolder("Gone"), true);
		waitNode("Recycle Bin/Gone", true);
		assertTrue(menuItem("Tools", "Undo").isEnabled());
		popup(node("Recycle Bin"), "Empty Recycle Bin");
		answer("delete all items from Recycle Bin", "Yes");
		waitNode("Recycle Bin/Gone", false);
		assertFalse(menuItem("Tools", "Undo").isEnabled());
	}
}
