import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.StringTokenizer;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Base of the tree job tests: the logged-on desktop's folder tree, used the way the user uses it -
 * right-click menus from popup.xml, the File and Tools menus, tool bar buttons, keys and drag and
 * drop on the tree - plus the dialogs these open.
 */
public abstract class TreeFixture extends PortalFixture {

	protected static LxPortal portal;
	protected static FolderTree ft;
	protected static TestTree tt;

	/** Logs on (after Save and Exit of a desktop still open) and waits for the new tree. */
	protected static void desktop(String user, String password) throws Exception {
		FolderTree old = ft;
		if (portal == null) {
			portal = logon(user, password);
		} else {
			if (ft != null && ft.isShowing())
				menu("File", "Save and Exit");
			signOn(portal, user, password);
		}
		if (user.equals("admin"))
			click(dialog("License missing"), "OK");
		for (int i = 0; i < 200 && (ft == old || !ft.isShowing()); i++) {
			Thread.sleep(100);
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				for (int k = 0; find(ws[j], FolderTree.class, k) != null; k++) {
					if (find(ws[j], FolderTree.class, k).isShowing())
						ft = (FolderTree) find(ws[j], FolderTree.class, k);
				}
			}
		}
		tt = (TestTree) ft.appl;
	}

	/** Folder at a path of names below the root ("Alpha/Gamma"), or null. */
	protected static Folder node(final String path) throws Exception {
		final Folder[] f = { null };
		onEdt(new Runnable() {
			public void run() {
				Folder cur = (Folder) ft.getRoot();
				StringTokenizer st = new StringTokenizer(path, "/");
				while (cur != null && st.hasMoreTokens()) {
					String name = st.nextToken();
					Folder next = null;
					for (int i = 0; i < cur.getChildCount(); i++) {
						if (((Folder) cur.getChildAt(i)).lxFolderName.equals(name))
							next = (Folder) cur.getChildAt(i);
					}
					cur = next;
				}
				f[0] = cur;
			}
		});
		return f[0];
	}

	/** Waits until the folder at path is there (or gone) and returns it. */
	protected static Folder waitNode(String path, boolean present) throws Exception {
		for (int i = 0; i < 200; i++) {
			Folder f = node(path);
			if ((f != null) == present)
				return f;
			Thread.sleep(100);
		}
		throw new AssertionError(path + (present ? " missing" : " still there"));
	}

	/** Selects the folder in the tree as a click does, once the running tree action is done. */
	protected static void select(final Folder f) throws Exception {
		synchronized (tt) {
			// menu actions of the tree run one at a time, holding the applet
		}
		onEdt(new Runnable() {
			public void run() {
				ft.getTree().setSelectionPath(new TreePath(f.getPath()));
			}
		});
	}

	/** Right-clicks the folder and returns the item at the path of names in its menu. */
	protected static JMenuItem popupItem(final Folder f, String... path) throws Exception {
		select(f);
		onEdt(new Runnable() {
			public void run() {
				ft.rightClickFolder(f, 10, 10);
			}
		});
		JMenuItem mi = item(tt.currentpop, path);
		onEdt(new Runnable() {
			public void run() {
				tt.currentpop.setVisible(false);
			}
		});
		return mi;
	}

	/** Right-clicks the folder and chooses the item at the path (e.g. "New", "Folder"). */
	protected static void popup(Folder f, String... path) throws Exception {
		press(popupItem(f, path));
	}

	/** Right-clicks the folder's button on the shortcut bar and chooses the item. */
	protected static void shortcutPopup(final Folder f, String item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				ft.rightClickButton(f, 5, 5);
			}
		});
		JMenuItem mi = item(tt.currentpop, new String[] { item });
		onEdt(new Runnable() {
			public void run() {
				tt.currentpop.setVisible(false);
			}
		});
		press(mi);
	}

	/** Chooses an item of a menu bar menu; File and Tools fill their items when opened. */
	protected static void menu(String menu, String item) throws Exception {
		press(menuItem(menu, item));
	}

	/** The item of a menu bar menu as it is while the menu is open. */
	protected static JMenuItem menuItem(String menu, String item) throws Exception {
		final JMenu m = (JMenu) named(JMenu.class, menu);
		onEdt(new Runnable() {
			public void run() {
				m.doClick(0);
			}
		});
		JMenuItem mi = item(m.getPopupMenu(), new String[] { item });
		onEdt(new Runnable() {
			public void run() {
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		});
		return mi;
	}

	/** Presses the tool bar button of that name. */
	protected static void toolbar(String name) throws Exception {
		press((AbstractButton) named(JButton.class, name));
	}

	/** The shortcut bar's button of the folder, or null. */
	protected static shortCutImage shortcut(Folder f) {
		Component[] cs = ((Container) (Object) ft.shortCut).getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (((shortCutImage) cs[i]).getLxFolder() == f)
				return (shortCutImage) cs[i];
		}
		return null;
	}

	/** Drags a folder with the mouse and drops it on another, or left of the tree when to is null. */
	protected static void drag(final Folder from, final Folder to) throws Exception {
		select(from);
		final JTree tree = ft.getTree();
		final Rectangle a = tree.getPathBounds(new TreePath(from.getPath()));
		final Rectangle b = (to == null) ? new Rectangle(-40, a.y, 0, 0) : tree.getPathBounds(new TreePath(to.getPath()));
		onEdt(new Runnable() {
			public void run() {
				tree.dispatchEvent(mouse(tree, MouseEvent.MOUSE_PRESSED, a));
				tree.dispatchEvent(mouse(tree, MouseEvent.MOUSE_DRAGGED, b));
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tree.dispatchEvent(mouse(tree, MouseEvent.MOUSE_RELEASED, b));
			}
		});
	}

	/** Presses and releases Delete (with Shift) on the tree with the folder selected. */
	protected static void deleteKey(Folder f, final boolean shift) throws Exception {
		select(f);
		final JTree tree = ft.getTree();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int mod = shift ? InputEvent.SHIFT_DOWN_MASK : 0;
				long now = System.currentTimeMillis();
				tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, now, mod, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
				tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_RELEASED, now, mod, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	/** Waits for a dialog showing s and presses its button. */
	protected static void answer(String s, String button) throws Exception {
		click(dialog(s), button);
	}

	/** Fills the text fields of the dialog titled (or showing) s in order, then presses OK. */
	protected static void enter(String s, final String... values) throws Exception {
		final Dialog d = dialog(s);
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < values.length; i++)
					((JTextField) find(d, JTextField.class, i)).setText(values[i]);
			}
		});
		click(d, "OK");
	}

	/** A server file of the data root as text ("" when missing). */
	protected static String serverFile(String path) throws Exception {
		File f = new File(data, path);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** Writes a file under the data root. */
	protected static void write(String path, String text) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** The user's first tree with these folder elements before the Recycle Bin, as his run-time.xml. */
	protected static void seedTree(String user, String folders) throws Exception {
		String s = serverFile("profiles/" + user + "/config.xml");
		int at = s.indexOf("<folder type=\"6\">");
		write("profiles/" + user + "/run-time.xml", s.substring(0, at) + folders + s.substring(at));
	}

	private static MouseEvent mouse(JTree tree, int id, Rectangle r) {
		return new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
			r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1);
	}

	private static void press(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	private static JMenuItem item(Container menu, String[] path) {
		Component[] cs = (menu instanceof JMenu) ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JMenuItem && path[0].equals(((JMenuItem) cs[i]).getText())) {
				if (path.length == 1)
					return (JMenuItem) cs[i];
				String[] rest = new String[path.length - 1];
				System.arraycopy(path, 1, rest, 0, rest.length);
				return item((JMenu) cs[i], rest);
			}
		}
		throw new AssertionError("no menu item " + path[0]);
	}

	// showing component of that class whose text (buttons: name) is s
	private static Component named(Class cls, String s) throws Exception {
		for (int k = 0; k < 100; k++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				for (int i = 0; find(ws[j], cls, i) != null; i++) {
					AbstractButton b = (AbstractButton) find(ws[j], cls, i);
					if (b.isShowing() && (s.equals(b.getText()) || s.equals(b.getName())))
						return b;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + s);
	}
}
