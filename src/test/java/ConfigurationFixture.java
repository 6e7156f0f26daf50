import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Base of the service configuration job tests: adds a service folder from the tree's popup
 * (Add > Services), connections from "Add Existing Connections", and reads dialogs' tables and
 * lists the way the user sees them.
 */
public abstract class ConfigurationFixture extends RemoteFixture {

	/** The root of the shown tree. */
	protected static Folder root() throws Exception {
		return (Folder) ((FolderTree) waitFor(null, FolderTree.class, 0)).getRoot();
	}

	/** Adds the service folder of that name below the root, as Add > Services > name does. */
	protected static ServiceFolder addService(final TestTree t, String name) throws Exception {
		final Folder root = root();
		final JMenuItem item = item(((FolderTree) waitFor(null, FolderTree.class, 0)).getMenu(root), name);
		if (item == null)
			throw new AssertionError("no service " + name + " in the popup");
		synchronized (t) {
		}
		onEdt(new Runnable() {
			public void run() {
				t.changeCurrentSelection(root);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		return (ServiceFolder) child(root, name);
	}

	private static JMenuItem item(Container m, String name) {
		Component[] cs = (m instanceof JMenu) ? ((JMenu) m).getMenuComponents() : m.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JMenu) {
				JMenuItem found = item((JMenu) cs[i], name);
				if (found != null)
					return found;
			} else if (cs[i] instanceof JMenuItem && name.equals(((JMenuItem) cs[i]).getText())) {
				return (JMenuItem) cs[i];
			}
		}
		return null;
	}

	/** Adds the first n connections "Add Existing Connections" offers below folder f. */
	protected static void addConnections(TestTree t, Folder f, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			act(t, f, "18");
			Dialog d = dialog("List of Connections");
			click(d, "Next");
			press(d, "OK");
			closeGroupsMessage();
		}
	}

	/**
	 * Writes services/<store>/<name>@admin@localhost.txt (unless lines is null) and adds it to the
	 * service folder with "Add Existing Configuration".
	 */
	protected static Configuration addConfiguration(TestTree t, ServiceFolder sf, String name, String lines)
		throws Exception {
		if (lines != null)
			Files.write(new File(data, "services/" + sf.getSubDirectory() + "/" + name + "@admin@localhost.txt").toPath(),
				lines.getBytes());
		act(t, sf, "25");
		Dialog d = dialog("Add Configuration");
		JComboBox c = combo(d, 0);
		select(c, items(c).indexOf(name));
		click(d, "Finish");
		return (Configuration) child(sf, name);
	}

	/** Opens the folder as a double click does (a configuration opens for modification). */
	protected static void open(final Folder f) throws Exception {
		final FolderTree ft = (FolderTree) waitFor(null, FolderTree.class, 0);
		synchronized (ft.getLxTreeListener()) {
			// the tree's last action has ended
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ft.openFolder(f);
			}
		});
	}

	/** The items of a combo box. */
	protected static Vector items(JComboBox c) {
		Vector v = new Vector();
		for (int i = 0; i < c.getItemCount(); i++)
			v.addElement(c.getItemAt(i));
		return v;
	}

	/** The showing combo box n of the container. */
	protected static JComboBox combo(Container c, int n) throws Exception {
		return (JComboBox) waitFor(c, JComboBox.class, n);
	}

	/** Selects item i of the combo box. */
	protected static void select(final JComboBox c, final int i) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				c.setSelectedIndex(i);
			}
		});
	}

	/** Cell (row, col) of the first table below c, as shown. */
	protected static String cell(Container c, int row, int col) throws Exception {
		JTable tab = (JTable) waitFor(c, JTable.class, 0);
		Object o = (row < tab.getRowCount()) ? tab.getValueAt(row, col) : null;
		return (o == null) ? null : o.toString();
	}

	/** The column of the first table below c, as shown. */
	protected static Vector column(Container c, int col) throws Exception {
		JTable tab = (JTable) waitFor(c, JTable.class, 0);
		Vector v = new Vector();
		for (int i = 0; i < tab.getRowCount(); i++)
			v.addElement(String.valueOf(tab.getValueAt(i, col)));
		return v;
	}

	/** Selects row r of the first table below c, as a click on it does. */
	protected static void selectRow(Container c, final int r) throws Exception {
		final JTable tab = (JTable) waitFor(c, JTable.class, 0);
		onEdt(new Runnable() {
			public void run() {
				tab.setRowSelectionInterval(r, r);
			}
		});
	}

	/** Waits until the table below c shows text s in cell (row, col). */
	protected static void waitCell(final Container c, final int row, final int col, final String s) throws Exception {
		until("cell " + row + "," + col + " = " + s, new Check() {
			public boolean ok() throws Exception {
				return s.equals(cell(c, row, col));
			}
		});
	}
}
