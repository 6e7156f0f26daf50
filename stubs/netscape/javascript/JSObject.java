/*
 * Stand-in for the browser's JavaScript bridge (the Java plug-in's netscape.javascript), which
 * JDK 17 ships without getWindow(Applet). The page host registers the window object of each
 * page it shows; getWindow hands it to the applets of that page.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

public abstract class JSObject {

	private static Hashtable windows = new Hashtable();

	protected JSObject() {
	}

	public abstract Object call(String methodName, Object[] args) throws JSException;

	public abstract Object getMember(String name) throws JSException;

	/** Called by the page host for the page at pageUrl. */
	public static void setWindow(String pageUrl, JSObject window) {
		windows.put(pageUrl, window);
	}

	public static JSObject getWindow(Applet applet) throws JSException {
		JSObject window = null;
		if (applet.getDocumentBase() != null)
			window = (JSObject) windows.get(applet.getDocumentBase().toString());
		if (window == null)
			throw new JSException("No page window for this applet");
		return window;
	}
}
