import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Base of the connection job tests: logs on to the page and drives the folder tree the way its
 * popup menu does (select a folder, send the menu item's action id).
 */
public abstract class ConnectionFixture extends PortalFixture {

	/** Logs on (password = user name), closes admin's licence notice; returns the tree applet. */
	protected static TestTree logonTree(String user) throws Exception {
		logon(user, user);
		if (user.equals("admin"))
			click(dialog("License missing"), "OK");
		return (TestTree) ((FolderTree) waitFor(null, FolderTree.class, 0)).getLxTreeListener();
	}

	/** The folder "Connections" below the tree's root. */
	protected static Folder connections(TestTree t) throws Exception {
		return child((Folder) t.getCurrentSelection(), "Connections");
	}

	/** The child of f with that name, waiting for it to appear. */
	protected static Folder child(Folder f, String name) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (int j = 0; j < f.getChildCount(); j++) {
				Folder c = (Folder) f.getChildByIndex(j);
				if (c.lxFolderName.equals(name))
					return c;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + name + " in " + f.lxFolderName + ": " + names(f));
	}

	/** Names of the children of f, in tree order. */
	protected static Vector names(Folder f) {
		Vector v = new Vector();
		for (int j = 0; j < f.getChildCount(); j++)
			v.addElement(f.getChildByIndex(j).lxFolderName);
		return v;
	}

	/**
	 * Closes the message about the new connection's question groups if it comes (their plans
	 * and applet are not there yet), so the tree's next action can run.
	 */
	protected static void closeGroupsMessage() throws Exception {
		for (int i = 0; i < 20; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof Dialog && ws[j].isShowing()
					&& text((Dialog) ws[j]).indexOf("question groups") >= 0) {
					click((Dialog) ws[j], "OK");
					return;
				}
			}
			Thread.sleep(100);
		}
	}

	/** The desktop window whose title starts with that text (an applet's frame), waiting for it. */
	protected static Container frame(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				for (int n = 0; find(ws[j], JInternalFrame.class, n) != null; n++) {
					JInternalFrame f = (JInternalFrame) find(ws[j], JInternalFrame.class, n);
					if (f.getTitle().startsWith(title) && f.isShowing())
						return f.getContentPane();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** Opens the tree's Task Scheduler and selects its first task definition (Daily system check). */
	protected static Container schedulerAtFirstDefinition(TestTree t) throws Exception {
		act(t, child((Folder) t.getCurrentSelection(), "Task Scheduler"), "1");
		Container s = frame("Task Scheduler");
		final JTable defs = (JTable) waitFor(s, JTable.class, 0);
		until("task definitions listed", new Check() {
			public boolean ok() {
				return defs.getRowCount() > 0;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				defs.setRowSelectionInterval(0, 0); // connections of group OS
			}
		});
		return s;
	}

	/** Presses the button with that label once it shows enabled (after a change of panel). */
	protected static void press(Container c, String label) throws Exception {
		for (int i = 0; i < 100 && (button(c, label) == null || !button(c, label).isEnabled()); i++)
			Thread.sleep(100);
		click(c, label);
	}

	/** Selects f and sends the popup menu's action id to the tree, after its last action ended. */
	protected static void act(final TestTree t, final Folder f, String id) throws Exception {
		synchronized (t) {
			// the tree runs its actions one at a time, holding this lock
		}
		onEdt(new Runnable() {
			public void run() {
				t.changeCurrentSelection(f);
			}
		});
		t.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, id));
	}

	/**
	 * Types s into the n-th showing text field (password fields included) below c, once it shows;
	 * the fields are counted on the event thread, between two of its events.
	 */
	protected static void type(final Container c, int n, final String s) throws Exception {
		final Vector v = new Vector();
		for (int k = 0; k < 100 && v.size() <= n; k++) {
			if (k > 0)
				Thread.sleep(100);
			onEdt(new Runnable() {
				public void run() {
					Vector all = new Vector();
					v.removeAllElements();
					collectFields(c, all);
					for (int i = 0; i < all.size(); i++)
						if (((Component) all.elementAt(i)).isShowing())
							v.addElement(all.elementAt(i));
				}
			});
		}
		final JTextField f = (JTextField) v.elementAt(n);
		onEdt(new Runnable() {
			public void run() {
				f.setText(s);
			}
		});
	}

	private static void collectFields(Container c, Vector all) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JTextField)
				all.addElement(cs[i]);
			else if (cs[i] instanceof Container)
				collectFields((Container) cs[i], all);
		}
	}
}
