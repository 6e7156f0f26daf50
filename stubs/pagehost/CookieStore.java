/*
 * Stand-in for the browser with its Java plug-in (not part of the product): the browser's cookie
 * store, kept across runs in a small file (default ${user.home}/.pagehost/cookies.txt, or
 * -Dpagehost.cookies=FILE). Each entry: host/key = expiry (epoch minutes), a space, the value.
 */
package pagehost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

class CookieStore {

	private static File file = new File(System.getProperty("pagehost.cookies",
			System.getProperty("user.home") + "/.pagehost/cookies.txt"));

	private static long now() {
		return System.currentTimeMillis() / 60000;
	}

	private static Properties load() {
		Properties cookies = new Properties();
		try {
			FileInputStream in = new FileInputStream(file);
			cookies.load(in);
			in.close();
		} catch (IOException e) {
			// no cookies yet
		}
		return cookies;
	}

	/** The value, or null when the cookie is missing or expired. */
	static synchronized String get(String host, String key) {
		String c = load().getProperty(host + "/" + key);
		int sp = c == null ? -1 : c.indexOf(' ');
		return sp > 0 && Long.parseLong(c.substring(0, sp)) > now() ? c.substring(sp + 1) : null;
	}

	/** Keeps the cookie for the given minutes; 0 or less removes it. */
	static synchronized void set(String host, String key, String value, int minutes) {
		Properties cookies = load();
		if (minutes > 0) {
			cookies.setProperty(host + "/" + key, (now() + minutes) + " " + value);
		} else {
			cookies.remove(host + "/" + key);
		}
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			cookies.store(out, "page host cookies: host/key = expiry (epoch minutes) value");
			out.close();
		} catch (IOException e) {
			System.out.println("pagehost: cannot write cookies to " + file + ": " + e.getMessage());
		}
	}
}
