import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import pagehost.PageHost;
import portalserver.PortalServer;

/**
 * Base of the job tests: the portal server stand-in on a free port with a fresh copy of
 * server-root, and the portal page opened in the page host as a user opens it. Helpers find
 * components and dialogs the way a user sees them, and press their buttons.
 */
public abstract class PortalFixture {

	protected static PortalServer server;
	protected static File data;

	@BeforeAll
	static void startServer() throws Exception {
		data = new File("target/test-data/" + System.nanoTime());
		server = PortalServer.start(0, "127.0.0.1", new File("server-root"), data, "localhost");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	protected static URL page(String name) throws Exception {
		return new URL("http://127.0.0.1:" + server.getPort() + "/" + name);
	}

	/** Opens the page in the page host and returns its applet once it is started. */
	protected static Component openPage(String name, Class appletClass) throws Exception {
		PageHost.open(page(name), null);
		for (int i = 0; i < 200; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = frames.length - 1; j >= 0; j--) {
				Component c = find(frames[j], appletClass, 0);
				if (c != null && frames[j].isVisible())
					return c;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("page " + name + " did not show " + appletClass.getName());
	}

	/** Opens portal.html and signs on; returns the LxPortal applet. */
	protected static LxPortal logon(String user, String password) throws Exception {
		LxPortal portal = (LxPortal) openPage("portal.html", LxPortal.class);
		signOn(portal, user, password);
		return portal;
	}

	/** Fills the logon panel and presses its sign-on button. */
	protected static void signOn(Container portal, final String user, final String password) throws Exception {
		final front f = (front) waitFor(portal, front.class, 0);
		onEdt(new Runnable() {
			public void run() {
				((JTextField) find(f, JTextField.class, 0)).setText(user);
				((JPasswordField) find(f, JPasswordField.class, 0)).setText(password);
			}
		});
		click(f, "SIGN");
	}

	/** The n-th component of that class below c (breadth of the Swing tree in order), or null. */
	protected static Component find(Container c, Class cls, int n) {
		Vector all = new Vector();
		collect(c, cls, all);
		return n < all.size() ? (Component) all.elementAt(n) : null;
	}

	private static void collect(Container c, Class cls, Vector all) {
		if (cls.isInstance(c))
			all.addElement(c);
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof Container)
				collect((Container) cs[i], cls, all);
		}
	}

	/** Waits for the n-th showing component of that class below c, or in any window if c is null. */
	protected static Component waitFor(Container c, Class cls, int n) throws Exception {
		for (int i = 0; i < 200; i++) {
			Vector all = new Vector();
			if (c != null)
				collect(c, cls, all);
			Window[] ws = Window.getWindows();
			for (int j = 0; c == null && j < ws.length; j++)
				collect(ws[j], cls, all);
			for (int j = 0, k = 0; j < all.size(); j++) {
				Component found = (Component) all.elementAt(j);
				if (found.isShowing() && k++ == n)
					return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(cls.getName() + " did not show");
	}

	/** Presses the first showing button whose text starts with label. */
	protected static void click(Container c, String label) throws Exception {
		final AbstractButton b = button(c, label);
		if (b == null)
			throw new AssertionError("no button " + label);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** Opens the menu named menu (in the menu bar below c) and chooses item, as a user does. */
	protected static void menu(Container c, String menu, String item) throws Exception {
		Vector all = new Vector();
		collect(c, javax.swing.JMenu.class, all);
		for (int i = 0; i < all.size(); i++) {
			final javax.swing.JMenu m = (javax.swing.JMenu) all.elementAt(i);
			if (!m.getText().equals(menu) || !m.isShowing())
				continue;
			onEdt(new Runnable() {
				public void run() {
					m.setSelected(true);
				}
			});
			for (int j = 0; j < m.getItemCount(); j++) {
				final javax.swing.JMenuItem mi = m.getItem(j);
				if (mi != null && item.equals(mi.getText())) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							m.setSelected(false);
							mi.doClick();
						}
					});
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + menu + "/" + item);
	}

	protected static AbstractButton button(Container c, String label) {
		Vector all = new Vector();
		collect(c, AbstractButton.class, all);
		for (int i = 0; i < all.size(); i++) {
			AbstractButton b = (AbstractButton) all.elementAt(i);
			if (b.getText() != null && b.getText().startsWith(label) && b.isShowing())
				return b;
		}
		return null;
	}

	/** Waits for a showing dialog whose title or text contains s, and returns it. */
	protected static Dialog dialog(String s) throws Exception {
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int j = 0; j < ws.length; j++) {
				if (ws[j] instanceof Dialog && ws[j].isShowing()
					&& (contains(((Dialog) ws[j]).getTitle(), s) || text((Dialog) ws[j]).indexOf(s) >= 0))
					return (Dialog) ws[j];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog showing " + s);
	}

	/** All text shown in the container: labels, option pane messages, text components. */
	protected static String text(Container c) {
		StringBuffer b = new StringBuffer();
		Vector all = new Vector();
		collect(c, Component.class, all);
		for (int i = 0; i < all.size(); i++) {
			Object o = all.elementAt(i);
			if (o instanceof JOptionPane)
				b.append(((JOptionPane) o).getMessage()).append('\n');
			else if (o instanceof javax.swing.JLabel)
				b.append(((javax.swing.JLabel) o).getText()).append('\n');
			else if (o instanceof JTextComponent)
				b.append(((JTextComponent) o).getText()).append('\n');
		}
		return b.toString();
	}

	private static boolean contains(String t, String s) {
		return t != null && t.indexOf(s) >= 0;
	}

	protected static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
