import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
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
			Component found = null;
			if (c != null)
				found = find(c, cls, n);
			Window[] ws = Window.getWindows();
			for (int j = 0; c == null && found == null && j < ws.length; j++)
				found = find(ws[j], cls, n);
			if (found != null && found.isShowing())
				return found;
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

	/** Presses the button and waits until its action is done (actions that open no modal dialog). */
	protected static void press(Container c, String label) throws Exception {
		final AbstractButton b = button(c, label);
		if (b == null)
			throw new AssertionError("no button " + label);
		onEdt(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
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

	/** All text in the container: labels, option pane messages, text components, wrapping labels. */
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
			else if (o instanceof WrappingLabel)
				b.append(((WrappingLabel) o).getTextValue()).append('\n');
		}
		return b.toString();
	}

	private static boolean contains(String t, String s) {
		return t != null && t.indexOf(s) >= 0;
	}

	/** Waits until the container shows the text s (see text()). */
	protected static void waitText(Container c, String s) throws Exception {
		for (int i = 0; i < 300 && text(c).indexOf(s) < 0; i++)
			Thread.sleep(100);
		if (text(c).indexOf(s) < 0)
			throw new AssertionError("no text " + s + " in:\n" + text(c));
	}

	/** A connection of its own logged on as that user (as front does with UserManager.login). */
	protected static UserManager logonAs(String user, String password) throws Exception {
		LxmpConnection c = new LxmpConnection("127.0.0.1", server.getPort(), null);
		c.openLxmpConnection();
		UserManager m = new UserManager(c);
		return (m.login(user, password, "0") != null) ? m : null;
	}

	/** Presses the button of a dialog showing s and waits until the dialog is gone. */
	protected static void answer(String s, String label) throws Exception {
		Dialog d = dialog(s);
		click(d, label);
		for (int i = 0; i < 100 && d.isShowing(); i++)
			Thread.sleep(50);
	}

	/**
	 * Starts a tool as its tool bar button does (ToolObj id) and returns the desktop window it
	 * opens in (the applet's content pane goes into a JInternalFrame titled with the tool's name).
	 */
	protected static JInternalFrame openTool(final int id, String title) throws Exception {
		waitFor(null, FolderTree.class, 0);
		for (int i = 0; i < 100; i++) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ToolObj.doClick(id); // no-op until the tool bar is built, and while the tool is open
				}
			});
			for (int j = 0; j < 10; j++) {
				Vector all = new Vector();
				Window[] ws = Window.getWindows();
				for (int k = 0; k < ws.length; k++)
					collect(ws[k], JInternalFrame.class, all);
				for (int k = 0; k < all.size(); k++) {
					JInternalFrame f = (JInternalFrame) all.elementAt(k);
					if (title.equals(f.getTitle()) && f.isShowing())
						return f;
				}
				Thread.sleep(100);
			}
		}
		throw new AssertionError(title + " did not open");
	}

	/** Types s into the n-th text component (text or password field ...) below c. */
	protected static void type(Container c, final int n, final String s) throws Exception {
		final JTextComponent t = (JTextComponent) find(c, JTextComponent.class, n);
		onEdt(new Runnable() {
			public void run() {
				t.setText(s);
			}
		});
	}

	protected static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
