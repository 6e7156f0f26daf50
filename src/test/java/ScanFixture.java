import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Base of the scan job tests: the tree's File menu (the folder pop-up's items), texts to wait
 * for, and the state of a scan as the server reports it.
 */
public abstract class ScanFixture extends ConnectionFixture {

	/** Selects f and picks an item of the File menu through its submenus, e.g. "Add", "Free Scans", "System Scan". */
	protected static void fileMenu(final TestTree t, final Folder f, final String... path) throws Exception {
		synchronized (t) {
		}
		onEdt(new Runnable() {
			public void run() {
				t.changeCurrentSelection(f);
				JMenu m = null;
				Window[] ws = Window.getWindows();
				for (int j = 0; m == null && j < ws.length; j++) {
					JMenuBar b = (JMenuBar) find(ws[j], JMenuBar.class, 0);
					if (b != null && b.getMenu(0).getText().equals("File"))
						m = b.getMenu(0);
				}
				m.setSelected(true);
				for (int i = 0; i < path.length; i++) {
					for (int k = 0; k < m.getMenuComponentCount(); k++) {
						if (m.getMenuComponent(k) instanceof JMenuItem
							&& path[i].equals(((JMenuItem) m.getMenuComponent(k)).getText())) {
							if (i < path.length - 1) {
								m = (JMenu) m.getMenuComponent(k);
							} else {
								((JMenuItem) m.getMenuComponent(k)).doClick();
								return;
							}
							break;
						}
					}
				}
				throw new AssertionError("no menu item " + String.join("/", path));
			}
		});
	}

	/** The window showing a button whose text is label, waiting for it. */
	protected static Window windowWith(final String label) throws Exception {
		final Window[] w = new Window[1];
		until("a window with " + label, new Check() {
			public boolean ok() {
				Window[] ws = Window.getWindows();
				for (int i = 0; i < ws.length; i++) {
					for (int n = 0; find(ws[i], AbstractButton.class, n) != null; n++) {
						AbstractButton b = (AbstractButton) find(ws[i], AbstractButton.class, n);
						if (label.equals(b.getText()) && b.isShowing())
							w[0] = SwingUtilities.getWindowAncestor(b);
					}
				}
				return w[0] != null;
			}
		});
		return w[0];
	}

	/** Presses Later and picks the same time next year in the calendar; returns the calendar. */
	protected static Dialog laterNextYear(Container c) throws Exception {
		click(c, "Later");
		final Dialog cal = dialog("Hours");
		onEdt(new Runnable() {
			public void run() {
				LxCalPanel p = (LxCalPanel) find(cal, LxCalPanel.class, 0);
				p.chYear.setSelectedIndex(p.chYear.getSelectedIndex() + 1);
			}
		});
		click(cal, "OK");
		return cal;
	}

	/** State of the user's scan whose name starts with name (state text of the scan monitor), or null. */
	protected static String state(String name) throws Exception {
		LxmpConnection l = new LxmpConnection();
		l.openLxmpConnection();
		String[] a = Plan.getActivePlans(l);
		l.closeLxmpConnection();
		for (int i = 0; a != null && i < a.length; i += 2)
			if (a[i].startsWith(name))
				return a[i + 1];
		return null;
	}

	/** The tab titles of a tabbed pane, blank-separated. */
	protected static String titles(JTabbedPane p) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < p.getTabCount(); i++)
			b.append(i > 0 ? " " : "").append(p.getTitleAt(i));
		return b.toString();
	}
}
