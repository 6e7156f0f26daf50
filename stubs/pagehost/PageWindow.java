/*
 * Stand-in for the browser with its Java plug-in (not part of the product): the JavaScript
 * functions of the pages the page host shows, as the page's window object for
 * netscape.javascript.JSObject.getWindow(applet).
 */
package pagehost;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

class PageWindow extends JSObject {

	private PageHost host;

	PageWindow(PageHost host) {
		this.host = host;
	}

	public Object call(String name, Object[] args) throws JSException {
		if (name.equals("loginSize")) {                  // (Integer w, Integer h)
			host.fitApplet(number(args[0]), number(args[1]));
		} else if (name.equals("set_cookie_indirectly")) { // (String key, String value, Integer minutes)
			CookieStore.set(host.page.getHost(), (String) args[0], (String) args[1], number(args[2]));
		} else if (name.equals("get_cookie_indirectly")) { // ("key|") -> String or null
			String key = (String) args[0];
			int bar = key.indexOf('|');
			return CookieStore.get(host.page.getHost(), bar < 0 ? key : key.substring(0, bar));
		} else if (name.equals("setTitle")) {             // (String title)
			host.setTitle((String) args[0]);
		} else if (name.equals("openPortal")) {           // (Integer w, Integer h, Integer extraW)
			try {
				PageHost.open(new URL(host.page, "portal.html"),
						new Dimension(number(args[0]) + number(args[2]), number(args[1])));
			} catch (MalformedURLException e) {
				throw new JSException(e.getMessage());
			}
		} else if (name.equals("installOrRun")) {         // (Boolean); only for an MS VM on Windows
			host.showStatus("Installing the client files in the browser is not available here");
		} else if (name.equals("closePortal")) {          // (String reason)
			host.closePage((String) args[0]);
		} else {
			throw new JSException("No JavaScript function " + name + " in " + host.page);
		}
		return null;
	}

	public Object getMember(String name) throws JSException {
		if (name.equals("navigator")) {
			return new Member("appName", "Page Host");
		}
		if (name.equals("sRes")) {
			return new Member("value", "");
		}
		throw new JSException("No member " + name + " in " + host.page);
	}

	private static int number(Object arg) {
		return ((Number) arg).intValue();
	}

	/** A page object with one member, e.g. navigator.appName. */
	private static class Member extends JSObject {
		private String name;
		private Object value;

		Member(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public Object call(String methodName, Object[] args) throws JSException {
			throw new JSException("No JavaScript function " + methodName);
		}

		public Object getMember(String member) throws JSException {
			if (member.equals(name)) {
				return value;
			}
			throw new JSException("No member " + member);
		}
	}
}
