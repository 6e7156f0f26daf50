import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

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
		if (smtp != null)
			smtp.stop();
	}

	/** GreenMail, the SMTP server of the mail tests, once startSmtp ran. */
	protected static GreenMail smtp;

	protected static void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
	}

	protected static URL page(String name) throws Exception {
		return new URL("http://127.0.0.1:" + server.getPort() + "/" + name);
	}

	/** Opens the page in the page host and returns its applet once it is started (init and start done). */
	protected static Component openPage(String name, Class appletClass) throws Exception {
		PageHost.open(page(name), null);
		for (int i = 0; i < 200; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = frames.length - 1; j >= 0; j--) {
				Component c = find(frames[j], appletClass, 0);
				if (c != null && frames[j].isVisible() && ((Applet) c).isActive())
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
			else if (cls.isInstance(cs[i]))
				all.addElement(cs[i]); // AWT leaves such as Button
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

	/** Presses the first showing button whose text starts with label, waiting for it to show. */
	protected static void click(Container c, String label) throws Exception {
		AbstractButton shown = button(c, label);
		for (int i = 0; i < 100 && shown == null; i++) {
			Thread.sleep(100);
			shown = button(c, label);
		}
		final AbstractButton b = shown;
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

	/** Waits until the container shows the text s (see text()), and returns all its text. */
	protected static String waitText(Container c, String s) throws Exception {
		for (int i = 0; i < 300 && text(c).indexOf(s) < 0; i++)
			Thread.sleep(100);
		if (text(c).indexOf(s) < 0)
			throw new AssertionError("no text " + s + " in:\n" + text(c));
		return text(c);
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

	/** Closes every page and window, as a user closes the browser: each applet stops and is destroyed. */
	protected static void closePages() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				Window[] ws = Window.getWindows();
				for (int i = 0; i < ws.length; i++)
					ws[i].dispose();
			}
		});
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits for the first showing component of that class in any window. */
	protected static Component shown(Class cls) throws Exception {
		for (int t = 0; t < 200; t++) {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				Vector all = new Vector();
				collect(ws[i], cls, all);
				for (int j = 0; j < all.size(); j++) {
					if (((Component) all.elementAt(j)).isShowing())
						return (Component) all.elementAt(j);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(cls.getName() + " did not show");
	}

	/** Waits for a showing menu (menu true) or other button, menu item or tool (by text or tool name). */
	private static AbstractButton showing(String label, boolean menu) throws Exception {
		for (int t = 0; t < 200; t++) {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				Vector all = new Vector();
				collect(ws[i], AbstractButton.class, all);
				for (int j = 0; j < all.size(); j++) {
					AbstractButton b = (AbstractButton) all.elementAt(j);
					if (b.isShowing() && (b instanceof JMenu) == menu
						&& (label.equals(b.getText()) || label.equals(b.getName())))
						return b;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + label + " showing");
	}

	/** Clicks a menu or pop-up item, or a tool of the tool bar; an open menu closes first. */
	protected static void pick(String label) throws Exception {
		final AbstractButton b = showing(label, false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				JPopupMenu p = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, b);
				if (p != null)
					p.setVisible(false);
				b.doClick();
			}
		});
	}

	/** Opens a menu of the menu bar and picks one of its items. */
	protected static void choose(String menu, String item) throws Exception {
		final AbstractButton m = showing(menu, true);
		onEdt(new Runnable() {
			public void run() {
				m.doClick();
			}
		});
		pick(item);
	}

	/** Right-clicks the component (the desktop and the tool bar pane open their pop-up menus). */
	protected static void rightClick(final Component c) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
					InputEvent.BUTTON3_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
			}
		});
	}

	/** Presses the first showing AWT button (the start page's dialogs are AWT) whose label starts with label. */
	protected static void pressAwt(Container c, String label) throws Exception {
		for (int t = 0; t < 200; t++) {
			Vector all = new Vector();
			collect(c, Button.class, all);
			for (int i = 0; i < all.size(); i++) {
				final Button b = (Button) all.elementAt(i);
				if (b.getLabel() != null && b.getLabel().startsWith(label) && b.isShowing()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no button " + label);
	}

	/** A state a test waits for. */
	protected interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the check holds. */
	protected static void until(String what, Check c) throws Exception {
		for (int t = 0; t < 200; t++) {
			if (c.ok())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("not reached: " + what);
	}

	/** Chooses the local file f in the file dialog that shows (as the user picks it and presses OK). */
	protected static void chooseFile(final File f) throws Exception {
		final java.awt.FileDialog fd = (java.awt.FileDialog) waitFor(null, java.awt.FileDialog.class, 0);
		onEdt(new Runnable() {
			public void run() {
				fd.setDirectory(f.getParentFile().getAbsolutePath() + File.separator);
				fd.setFile(f.getName());
				fd.setVisible(false);
			}
		});
	}

	/** Waits until the file exists (exists true) or is gone. */
	protected static void waitFile(final File f, final boolean exists) throws Exception {
		until(f + (exists ? " written" : " deleted"), new Check() {
			public boolean ok() {
				return f.isFile() == exists;
			}
		});
	}
}
