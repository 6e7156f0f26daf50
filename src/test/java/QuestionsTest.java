import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Questions added to a connection from the repository (popup 21, File menu 9003), popup 31 sorts. */
public class QuestionsTest extends ConnectionFixture {

	@Test
	void questionsAreAddedAndSorted() throws Exception {
		final TestTree t = logonTree("admin");
		final Folder os = child(connections(t), "os_default");

		JMenu questions = submenu(treePopupAdd(t, os), "Questions");
		((JMenuItem) questions.getMenuComponent(2)).doClick(); // Select Questions... beside the submenus
		Dialog d = dialog("List of Questions");
		final JTable tab = (JTable) find(d, JTable.class, 0);
		// the normal and default questions of os_local/LOCAL not yet present; hidden ones never
		assertEquals(Arrays.asList("Kernel Version", "Memory Usage", "Path Listing", "Running Processes"),
			column(tab));
		onEdt(new Runnable() {
			public void run() {
				tab.setValueAt(Boolean.TRUE, 1, 1);
			}
		});
		click(d, "OK");
		child(os, "Memory Usage");

		// File menu for the selected connection: Questions > Normal lists what is still missing
		questions = addMenu(t, os, "Questions");
		JMenu normal = submenu(questions, "Normal");
		assertFalse(submenu(questions, "Default").isEnabled());
		assertEquals(Arrays.asList("Kernel Version", "Path Listing", "Running Processes"), labels(normal));
		clickAndClose(normal);
		child(os, "Kernel Version");
		assertEquals(Arrays.asList("Disk Usage", "Uptime and Load", "OS Check", "OS Questions", "File System Questions",
			"Memory Usage", "Kernel Version"), names(os));

		act(t, os, "31");
		java.util.List sorted = Arrays.asList("OS Check", "OS Questions", "File System Questions", "Disk Usage",
			"Kernel Version", "Memory Usage", "Uptime and Load");
		for (int i = 0; i < 100 && !names(os).equals(sorted); i++)
			Thread.sleep(100);
		assertEquals(sorted, names(os));

		// File menu: Add > Connection Services lists the service the connection lacks
		act(t, child(os, "OS Check"), "4");
		answer("move 'OS Check' to Recycle Bin", "Yes");
		JMenu services = addMenu(t, os, "Connection Services");
		assertEquals(Arrays.asList("OS Check"), labels(services));
		clickAndClose(services);
		child(os, "OS Check");

		// the tree popup lists what os lacks now, not the File menu's lists from before
		JMenu add = treePopupAdd(t, os);
		assertFalse(submenu(add, "Connection Services").isEnabled());
		assertEquals("Select Connection Services...", ((JMenuItem) add.getMenuComponent(1)).getText());
		normal = submenu(submenu(add, "Questions"), "Normal");
		assertEquals(Arrays.asList("Path Listing", "Running Processes"), labels(normal));
		((JMenuItem) normal.getMenuComponent(0)).doClick();
		child(os, "Path Listing");
	}

	/** Right-clicks f in the tree after the tree's last action; returns the shown popup's Add menu. */
	private static JMenu treePopupAdd(final TestTree t, final Folder f) throws Exception {
		final FolderTree ft = (FolderTree) waitFor(null, FolderTree.class, 0);
		synchronized (t) {
		}
		onEdt(new Runnable() {
			public void run() {
				ft.rightClickFolder(f, 10, 10);
			}
		});
		return (JMenu) ft.getMenu(f).getComponent(0);
	}

	private static Vector column(JTable t) {
		Vector v = new Vector();
		for (int r = 0; r < t.getRowCount(); r++)
			v.addElement(t.getValueAt(r, 0));
		return v;
	}

	/** Selects f after the tree's last action, opens the File menu and returns its Add > name. */
	private static JMenu addMenu(final TestTree t, final Folder f, final String name) throws Exception {
		final JMenu[] m = new JMenu[1];
		synchronized (t) {
		}
		onEdt(new Runnable() {
			public void run() {
				t.changeCurrentSelection(f);
				JMenu file = fileMenu();
				file.setSelected(true);
				m[0] = submenu(submenu(file, "Add"), name);
			}
		});
		return m[0];
	}

	/** Chooses the first item of the submenu, then closes the File menu. */
	private static void clickAndClose(JMenu m) throws Exception {
		((JMenuItem) m.getMenuComponent(0)).doClick();
		onEdt(new Runnable() {
			public void run() {
				fileMenu().setSelected(false);
			}
		});
	}

	private static JMenu fileMenu() {
		Window[] ws = Window.getWindows();
		for (int j = 0; j < ws.length; j++) {
			JMenuBar b = (JMenuBar) find(ws[j], JMenuBar.class, 0);
			if (b != null && b.getMenu(0).getText().equals("File"))
				return b.getMenu(0);
		}
		throw new AssertionError("no File menu");
	}

	private static JMenu submenu(JMenu m, String name) {
		for (int i = 0; i < m.getMenuComponentCount(); i++)
			if (m.getMenuComponent(i) instanceof JMenu && ((JMenu) m.getMenuComponent(i)).getText().equals(name))
				return (JMenu) m.getMenuComponent(i);
		throw new AssertionError("no menu " + name);
	}

	private static Vector labels(JMenu m) {
		Vector v = new Vector();
		for (int i = 0; i < m.getMenuComponentCount(); i++)
			v.addElement(((JMenuItem) m.getMenuComponent(i)).getText());
		return v;
	}
}
