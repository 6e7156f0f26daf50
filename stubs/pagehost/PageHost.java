/*
 * Stand-in for the browser with its Java plug-in (not part of the product; it is not rebuilt, only
 * its part is played). It fetches a page, reads its <applet> tag and <param>s, creates the applet
 * in a plain AWT frame (like the plug-in's embedded frame, so Swing menus of nested applets pop up
 * in their own windows), acts as the applet's AppletStub/AppletContext and registers the page's
 * JavaScript functions (PageWindow) for the page URL.
 *   java --limit-modules java.se -Djava.security.policy=stubs/pagehost/portal.policy \
 *        -cp target/classes pagehost.PageHost http://127.0.0.1:8080/portal.html
 */
package pagehost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import netscape.javascript.JSObject;

public class PageHost extends Frame implements AppletStub, AppletContext {

	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", FLAGS);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", FLAGS);
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", FLAGS);
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	/** Open page frames; the JVM exits when the last one closes. */
	private static Vector pages = new Vector();

	URL page;
	private URL codeBase;
	private String appletName;
	private Hashtable params = new Hashtable();
	private Hashtable streams = new Hashtable();
	private Applet applet;
	private JPanel area = new JPanel(new BorderLayout()); // the applet's area on the page
	private boolean active = false;
	private JLabel status = new JLabel(" ");

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: pagehost.PageHost <page URL>");
			System.exit(2);
		}
		open(new URL(args[0]), null);
	}

	/** Opens the page in a new frame on its own applet thread; size overrides the tag's size. */
	public static void open(final URL url, final Dimension size) {
		new Thread("applet " + url) {
			public void run() {
				PageHost host = null;
				try {
					// The applet takes host and port from the document base: keep the port explicit.
					URL page = url.getPort() != -1 ? url
							: new URL(url.getProtocol(), url.getHost(), url.getDefaultPort(), url.getFile());
					host = new PageHost(page);
					host.load(size);
				} catch (Exception e) {
					e.printStackTrace();
					if (host != null && host.isDisplayable()) {
						host.showStatus("Applet failed: " + (e.getCause() != null ? e.getCause() : e));
					} else if (pages.isEmpty()) { // nothing shown: the page could not be read
						System.exit(1);
					}
				}
			}
		}.start();
	}

	private PageHost(URL page) {
		this.page = page;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}

			public void windowClosed(WindowEvent e) {
				closed();
			}
		});
	}

	private void load(Dimension size) throws Exception {
		String html = read(page);
		Matcher m = APPLET.matcher(html);
		if (!m.find()) {
			throw new IOException("No <applet> tag in " + page);
		}
		Hashtable tag = attributes(m.group(1));
		Matcher p = PARAM.matcher(m.group(2));
		while (p.find()) {
			Hashtable param = attributes(p.group(1));
			if (param.get("name") != null) {
				params.put(((String) param.get("name")).toLowerCase(),
						param.get("value") == null ? "" : param.get("value"));
			}
		}
		String base = (String) tag.get("codebase");
		codeBase = new URL(page, base == null ? "." : (base.endsWith("/") ? base : base + "/"));
		appletName = (String) tag.get("name");
		String code = (String) tag.get("code");
		if (code.endsWith(".class")) {
			code = code.substring(0, code.length() - 6);
		}
		if (size == null) {
			size = new Dimension(Integer.parseInt((String) tag.get("width")),
					Integer.parseInt((String) tag.get("height")));
		}
		Matcher t = TITLE.matcher(html);
		setTitle(t.find() ? t.group(1).trim() : page.toString());

		area.setPreferredSize(size);
		add(area, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		pack();
		pages.addElement(this);
		setVisible(true);
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		area.add(applet, BorderLayout.CENTER);
		validate();

		JSObject.setWindow(page.toString(), new PageWindow(this));
		showStatus("Loading applet " + code);
		applet.init();
		if (!isDisplayable()) {
			return; // the page was closed during init (closePortal)
		}
		applet.start();
		active = true;
		showStatus("Applet " + code + " started");
	}

	private void closed() {
		if (applet != null) {
			if (active) {
				active = false;
				applet.stop();
			}
			applet.destroy();
		}
		pages.removeElement(this);
		if (pages.isEmpty() && !Boolean.getBoolean("pagehost.noexit")) { // tests keep their JVM
			System.exit(0);
		}
	}

	/**
	 * Resizes the frame so that the applet area gets this size. As in a browser, the window is
	 * laid out on its own (event) thread, not on the applet thread that asked for it.
	 */
	void fitApplet(final int width, final int height) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				area.setPreferredSize(new Dimension(width, height));
				pack();
			}
		});
	}

	/** Shows the reason and closes this page. */
	void closePage(String reason) {
		JOptionPane.showMessageDialog(this, reason, "Portal not loaded", JOptionPane.WARNING_MESSAGE);
		dispose();
	}

	static String read(URL url) throws IOException {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("ISO-8859-1");
	}

	private static Hashtable attributes(String text) {
		Hashtable attrs = new Hashtable();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : (m.group(4) != null ? m.group(4) : m.group(5));
			attrs.put(m.group(1).toLowerCase(), value);
		}
		return attrs;
	}

	// AppletStub

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		fitApplet(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name != null && name.equalsIgnoreCase(appletName) ? applet : null;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	/** A page with an <applet> tag opens in a new page host, any other in an HTML view. */
	public void showDocument(URL url, String target) {
		try {
			if (APPLET.matcher(read(url)).find()) {
				open(url, null);
				return;
			}
			final JEditorPane pane = new JEditorPane();
			pane.setEditable(false);
			pane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					try {
						if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
							pane.setPage(e.getURL());
						}
					} catch (IOException x) {
						showStatus("Cannot show " + e.getURL() + ": " + x.getMessage());
					}
				}
			});
			pane.setPage(url);
			JFrame frame = new JFrame(url.toString());
			frame.getContentPane().add(new JScrollPane(pane));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setSize(760, 560);
			frame.setVisible(true);
		} catch (IOException e) {
			showStatus("Cannot show " + url + ": " + e.getMessage());
		}
	}

	public void showStatus(String text) {
		status.setText(text == null || text.length() == 0 ? " " : text);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) {
			streams.remove(key);
		} else {
			streams.put(key, stream);
		}
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
