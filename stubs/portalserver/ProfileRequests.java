/*
 * Stand-in for the portal server: connections (LCM). A connection is a profile built from a
 * template of a connection type; questions come from the server's repository.
 *   PRF_EXISTING, PRF_INFO (a name or _ALL_), PRF_CREATE, PRF_GET, PRF_PUT, PRF_RENAME, PRF_DELETE,
 *   PRF_TEST, TPL_EXISTING, TYP_EXISTING, TPL_BY_TYP, TYP_SUPPORTED, TPL_GET, TPL_PUT,
 *   REP_RETRIEVE, SYS_GET1 / SYS_GET2 (environments of a template and the parameters found there).
 * Private files under <data>/server/:
 *   types.txt                    <type>|<description>
 *   templates/<template>.txt     "types T1 T2", "ports P1 P2" (probed by SYS_GET2), then one
 *                                parameter per line <attributes>|<description>|<NAME>=<value>
 *   profiles/<owner>/<name>.txt  "template X", "type T", then the parameters as in a template;
 *                                owner = the part of "conn@owner@host" between the "@"s,
 *                                password values kept as "#!" + Base64
 *   repository.txt               tree:template:type:component:question:timeout:group:description
 *   environments/<template>/<env>.txt  what SYS_GET2 tells of environment env of a template that
 *                                is not TCP: lines <NAME>=<value>|<description>, leading blanks
 *                                = level (sent as a control character of that code, "|" as \031)
 * Replies name temporary files under tmp/ that the client reads: a list is one line of
 * \001-separated items (empty: just a newline), a record one line of \001-separated entries
 * <attributes>\002<description>\002<NAME>=<value>.
 * PRF_TEST checks for real: type LOCAL - PATH exists and SHELL runs in WORKDIR; type TCP - a TCP
 * connection to HOST:PORT opens; a connection the server does not have: "Profile not found".
 */
package portalserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ProfileRequests implements Handler {

	private static final String SEP = "\001";
	private static final String PAIR = "\002";
	private static long seq = 0;

	public void register(PortalServer srv) {
		String[] cmds = { "PRF_EXISTING", "PRF_INFO", "PRF_CREATE", "PRF_GET", "PRF_PUT", "PRF_RENAME",
			"PRF_DELETE", "PRF_TEST", "TPL_EXISTING", "TYP_EXISTING", "TPL_BY_TYP", "TYP_SUPPORTED",
			"TPL_GET", "TPL_PUT", "REP_RETRIEVE", "SYS_GET1", "SYS_GET2" };
		for (int i = 0; i < cmds.length; i++) {
			srv.on("LCM." + cmds[i], this);
		}
	}

	/** The connection's parameters NAME -> value (passwords decoded), or null without such profile. */
	public static Properties profileParams(PortalServer srv, String profileName) {
		Record p = readQuietly(profileFile(srv, profileName));
		if (p == null) {
			return null;
		}
		Properties pr = new Properties();
		for (int i = 0; i < p.params.size(); i++) {
			String[] e = (String[]) p.params.elementAt(i);
			pr.setProperty(e[2], plain(e));
		}
		return pr;
	}

	/** The template the connection was built from, or null without such profile. */
	public static String profileTemplate(PortalServer srv, String profileName) {
		Record p = readQuietly(profileFile(srv, profileName));
		return (p == null) ? null : (String) p.head.get("template");
	}

	private static Record readQuietly(File f) {
		try {
			return read(f);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			c.nack(70, "LCM", "Session is not valid");
			return true;
		}
		String cmd = r.cmd.substring(4);
		String a0 = r.arg(0);
		PortalServer srv = c.srv;
		if (cmd.equals("PRF_EXISTING")) {
			c.ack(tmp(srv, join(profiles(srv, c.session.user), SEP)));
		} else if (cmd.equals("PRF_INFO")) {
			Vector names = new Vector();
			if ("_ALL_".equals(a0)) {
				names = profiles(srv, c.session.user);
			} else if (read(profileFile(srv, a0)) != null) {
				names.addElement(a0);
			} else {
				c.nack(6, "LCM", "Connection " + a0 + " not found");
				return true;
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < names.size(); i++) {
				String n = (String) names.elementAt(i);
				Record p = read(profileFile(srv, n));
				sb.append(n).append(SEP).append(p.head.get("template")).append(SEP)
					.append(p.head.get("type")).append('\n');
			}
			c.ack(tmp(srv, sb.toString()));
		} else if (cmd.equals("PRF_CREATE")) {
			File f = profileFile(srv, a0);
			Record t = read(templateFile(srv, r.arg(1)));
			if (f == null) {
				c.nack(68, "LCM", "Invalid connection name " + a0);
			} else if (f.exists()) {
				c.nack(61, "LCM", "Connection " + a0 + " already exists");
			} else if (t == null) {
				c.nack(6, "LCM", "Template " + r.arg(1) + " not found");
			} else if (!types(t).contains(r.arg(2))) {
				c.nack(6, "LCM", "Template " + r.arg(1) + " does not support type " + r.arg(2));
			} else {
				t.head.clear();
				t.head.put("template", r.arg(1));
				t.head.put("type", r.arg(2));
				write(f, t);
				c.ack();
			}
		} else if (cmd.equals("PRF_GET") || cmd.equals("TPL_GET")) {
			Record p = read(cmd.equals("PRF_GET") ? profileFile(srv, a0) : templateFile(srv, a0));
			if (p == null) {
				c.nack(6, "LCM", a0 + " not found");
			} else {
				c.ack(tmp(srv, wire(p)));
			}
		} else if (cmd.equals("PRF_PUT") || cmd.equals("TPL_PUT")) {
			// A:name follows the C: line, so it is the only argument
			File f = cmd.equals("PRF_PUT") ? profileFile(srv, a0) : templateFile(srv, a0);
			Record p = read(f);
			if (p == null) {
				c.nack(6, "LCM", a0 + " not found");
			} else {
				p.params = parseWire(new String(r.body, "UTF-8"));
				write(f, p);
				c.ack();
			}
		} else if (cmd.equals("PRF_RENAME")) {
			File from = profileFile(srv, a0);
			File to = profileFile(srv, r.arg(1));
			if (from == null || !from.isFile()) {
				c.nack(6, "LCM", "Connection " + a0 + " not found");
			} else if (to == null) {
				c.nack(68, "LCM", "Invalid connection name " + r.arg(1));
			} else if (to.exists()) {
				c.nack(61, "LCM", "Connection " + r.arg(1) + " already exists");
			} else {
				to.getParentFile().mkdirs();
				if (from.renameTo(to)) {
					c.ack();
				} else {
					c.nack(16, "LCM", "Failed to rename connection " + a0);
				}
			}
		} else if (cmd.equals("PRF_DELETE")) {
			File f = profileFile(srv, a0);
			if (f != null && f.delete()) {
				c.ack();
			} else {
				c.nack(6, "LCM", "Connection " + a0 + " not found");
			}
		} else if (cmd.equals("PRF_TEST")) {
			Record p = read(profileFile(srv, a0));
			String err = (p == null) ? null : test(p);
			if (p == null) {
				c.nack(6, "LCM", "Profile not found");
			} else if (err == null) {
				c.ack();
			} else {
				c.send("NACK", "20;LCM;E;" + field("Test of connection " + a0 + " failed"), "20;LCM;E;" + field(err));
			}
		} else if (cmd.equals("TPL_EXISTING")) {
			c.ack(tmp(srv, join(templates(srv, null), SEP)));
		} else if (cmd.equals("TPL_BY_TYP")) {
			c.ack(tmp(srv, join(templates(srv, a0), SEP)));
		} else if (cmd.equals("TYP_EXISTING")) {
			Vector v = new Vector();
			Vector lines = Actions.lines(new File(srv.getData(), "server/types.txt"));
			for (int i = 0; i < lines.size(); i++) {
				String s = (String) lines.elementAt(i);
				v.addElement(s.indexOf('|') < 0 ? s : s.substring(0, s.indexOf('|')));
			}
			c.ack(tmp(srv, join(v, SEP)));
		} else if (cmd.equals("TYP_SUPPORTED")) {
			Record t = read(templateFile(srv, a0));
			if (t == null) {
				c.nack(6, "LCM", "Template " + a0 + " not found");
			} else {
				c.ack(tmp(srv, join(types(t), SEP)));
			}
		} else if (cmd.equals("REP_RETRIEVE")) {
			StringBuffer sb = new StringBuffer();
			Vector lines = Actions.lines(new File(srv.getData(), "server/repository.txt"));
			for (int i = 0; i < lines.size(); i++) {
				String[] q = ((String) lines.elementAt(i)).split(":");
				if (q.length >= 8 && q[1].equals(a0) && (q[2].equals(r.arg(1)) || q[2].equals("*"))) {
					sb.append((String) lines.elementAt(i)).append('\n');
				}
			}
			c.ack(tmp(srv, sb.toString()));
		} else if (cmd.equals("SYS_GET1")) {
			Record t = read(templateFile(srv, a0));
			if (t == null || !types(t).contains("TCP")) {
				c.nack(6, "LCM", "No environments known for template " + a0);
			} else {
				c.ack(tmp(srv, hosts()));
			}
		} else if (cmd.equals("SYS_GET2")) {
			environment(c, read(templateFile(srv, a0)), a0, r.arg(1));
		} else {
			return false;
		}
		return true;
	}

	// Parameters found in environment env (a host) of the template: its type and the probed ports
	// that are open; the details of a known environment env of another template (package
	// combinations and companies of an ERP environment); else no details (ACK alone).
	private static void environment(Conn c, Record t, String tpl, String env) throws IOException {
		if (t == null) {
			c.nack(6, "LCM", "Template " + tpl + " not found");
			return;
		}
		File known = safe(env) ? new File(c.srv.getData(), "server/environments/" + tpl + "/" + env + ".txt") : null;
		if (!types(t).contains("TCP") && known != null && known.isFile()) {
			// leading blanks give the level (a control character of that code), "|" the description
			StringBuffer sb = new StringBuffer();
			Vector v = Actions.lines(known);
			for (int i = 0; i < v.size(); i++) {
				String s = (String) v.elementAt(i);
				String e = s.trim();
				int level = s.indexOf(e.charAt(0));
				sb.append(level > 0 ? String.valueOf((char) level) : "").append(e.replace('|', '\031')).append('\n');
			}
			c.ack(tmp(c.srv, sb.toString()));
			return;
		}
		if (!types(t).contains("TCP")) {
			c.ack();
			return;
		}
		InetAddress a;
		try {
			a = InetAddress.getByName(env);
		} catch (IOException e) {
			c.nack(6, "LCM", "Host " + env + " is unknown");
			return;
		}
		StringBuffer sb = new StringBuffer("Q_TYPE=TCP\n");
		StringTokenizer st = new StringTokenizer(head(t, "ports", ""));
		while (st.hasMoreTokens()) {
			String port = st.nextToken();
			if (connect(a.getHostAddress(), Integer.parseInt(port), 300) == null) {
				sb.append("PORT=").append(port).append('\n');
			}
		}
		c.ack(tmp(c.srv, sb.toString()));
	}

	// null when the connection works, else why not
	private static String test(Record p) {
		Properties v = new Properties();
		for (int i = 0; i < p.params.size(); i++) {
			String[] e = (String[]) p.params.elementAt(i);
			if (e[0].indexOf('m') >= 0 && plain(e).trim().length() == 0) {
				return "Value for mandatory parameter " + e[2] + " missing";
			}
			v.setProperty(e[2], plain(e).trim());
		}
		int timeout;
		try {
			timeout = Integer.parseInt(v.getProperty("TIMEOUT", "5"));
		} catch (NumberFormatException e) {
			return "TIMEOUT must be a number of seconds";
		}
		if ("LOCAL".equals(p.head.get("type"))) {
			String path = v.getProperty("PATH", "");
			if (!new File(path).exists()) {
				return "Path " + path + " does not exist on this machine";
			}
			String shell = v.getProperty("SHELL", "/bin/sh");
			String dir = v.getProperty("WORKDIR", "");
			ProcessBuilder pb = "YES".equals(v.getProperty("LOGIN_SHELL")) ?
				new ProcessBuilder(shell, "-l", "-c", "cd \"$0\"", dir.length() > 0 ? dir : ".") :
				new ProcessBuilder(shell, "-c", "cd \"$0\"", dir.length() > 0 ? dir : ".");
			pb.redirectErrorStream(true);
			try {
				Process pr = pb.start();
				pr.getOutputStream().close();
				if (!pr.waitFor(timeout, TimeUnit.SECONDS)) {
					pr.destroy();
					return "Shell " + shell + " did not end within " + timeout + " seconds";
				}
				String out = new String(pr.getInputStream().readAllBytes()).trim();
				if (pr.exitValue() != 0) {
					return "Shell " + shell + " cannot work in " + dir + ": " + out;
				}
			} catch (Exception e) {
				return "Shell " + shell + " cannot be run: " + e.getMessage();
			}
			return null;
		}
		if ("TCP".equals(p.head.get("type"))) {
			int port;
			try {
				port = Integer.parseInt(v.getProperty("PORT", ""));
			} catch (NumberFormatException e) {
				return "PORT must be a number";
			}
			return connect(v.getProperty("HOST", ""), port, timeout * 1000);
		}
		return "No test known for connection type " + p.head.get("type");
	}

	private static String connect(String host, int port, int millis) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), millis);
			return null;
		} catch (IOException e) {
			return "Connection to " + host + ":" + port + " failed: " + e.getMessage();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// "HOST=<name>\031<name> (<address>)" for the names of IPv4 addresses in /etc/hosts
	private static String hosts() throws IOException {
		StringBuffer sb = new StringBuffer();
		Vector seen = new Vector();
		Vector lines = Actions.lines(new File("/etc/hosts"));
		for (int i = 0; i < lines.size(); i++) {
			StringTokenizer st = new StringTokenizer((String) lines.elementAt(i));
			String ip = st.hasMoreTokens() ? st.nextToken() : "";
			while (ip.indexOf('.') > 0 && st.hasMoreTokens()) {
				String n = st.nextToken();
				if (n.startsWith("#")) {
					break;
				}
				if (!seen.contains(n)) {
					seen.addElement(n);
					sb.append("HOST=").append(n).append('\031').append(n + " (" + ip + ")").append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** A template or profile: header values and the parameters {attributes, description, NAME, value}. */
	static class Record {
		Hashtable head = new Hashtable();
		Vector params = new Vector();
	}

	private static Record read(File f) throws IOException {
		if (f == null || !f.isFile()) {
			return null;
		}
		Record rec = new Record();
		Vector lines = Actions.lines(f);
		for (int i = 0; i < lines.size(); i++) {
			String s = (String) lines.elementAt(i);
			String[] e = s.split("\\|", 3);
			int eq = (e.length == 3) ? e[2].indexOf('=') : -1;
			if (eq > 0) {
				rec.params.addElement(new String[] { e[0], e[1], e[2].substring(0, eq), e[2].substring(eq + 1) });
			} else if (s.indexOf(' ') > 0) {
				rec.head.put(s.substring(0, s.indexOf(' ')), s.substring(s.indexOf(' ') + 1).trim());
			}
		}
		return rec;
	}

	private static void write(File f, Record rec) throws IOException {
		StringBuffer sb = new StringBuffer();
		String[] keys = { "template", "type", "types", "ports" };
		for (int i = 0; i < keys.length; i++) {
			if (rec.head.get(keys[i]) != null) {
				sb.append(keys[i]).append(' ').append(rec.head.get(keys[i])).append('\n');
			}
		}
		for (int i = 0; i < rec.params.size(); i++) {
			String[] e = (String[]) rec.params.elementAt(i);
			String v = e[3];
			if (e[0].indexOf('p') >= 0 && v.length() > 0 && !v.startsWith("#!")) {
				v = "#!" + Base64.getEncoder().encodeToString(v.getBytes("UTF-8"));
			}
			sb.append(e[0]).append('|').append(e[1].replace('|', '/')).append('|').append(e[2])
				.append('=').append(v).append('\n');
		}
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
	}

	// the record line the client reads: entries <attributes>\002<description>\002<NAME>=<value>
	private static String wire(Record rec) {
		Vector v = new Vector();
		for (int i = 0; i < rec.params.size(); i++) {
			String[] e = (String[]) rec.params.elementAt(i);
			v.addElement(e[0] + PAIR + e[1] + PAIR + e[2] + "=" + e[3]);
		}
		return join(v, SEP);
	}

	private static Vector parseWire(String s) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(s.trim(), SEP);
		while (st.hasMoreTokens()) {
			String[] e = st.nextToken().split(PAIR, 3);
			int eq = (e.length == 3) ? e[2].indexOf('=') : -1;
			if (eq > 0) {
				v.addElement(new String[] { e[0], e[1], e[2].substring(0, eq), e[2].substring(eq + 1) });
			}
		}
		return v;
	}

	// value of a parameter, a password decoded
	private static String plain(String[] e) {
		if (e[0].indexOf('p') >= 0 && e[3].startsWith("#!")) {
			try {
				return new String(Base64.getMimeDecoder().decode(e[3].substring(2)), "UTF-8");
			} catch (Exception x) {
				return e[3];
			}
		}
		return e[3];
	}

	private static String head(Record rec, String key, String dflt) {
		String s = (String) rec.head.get(key);
		return (s == null) ? dflt : s;
	}

	private static Vector types(Record t) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(head(t, "types", ""));
		while (st.hasMoreTokens()) {
			v.addElement(st.nextToken());
		}
		return v;
	}

	// templates, all or those serving the type
	private static Vector templates(PortalServer srv, String type) throws IOException {
		Vector v = new Vector();
		String[] l = new File(srv.getData(), "server/templates").list();
		if (l == null) {
			return v;
		}
		Arrays.sort(l);
		for (int i = 0; i < l.length; i++) {
			if (l[i].endsWith(".txt")) {
				String n = l[i].substring(0, l[i].length() - 4);
				if (type == null || types(read(templateFile(srv, n))).contains(type)) {
					v.addElement(n);
				}
			}
		}
		return v;
	}

	// the user's profiles and the default ones
	private static Vector profiles(PortalServer srv, String user) {
		Vector v = new Vector();
		String[] owners = { user, "default" };
		for (int k = 0; k < owners.length; k++) {
			String[] l = new File(srv.getData(), "server/profiles/" + owners[k]).list();
			if (l == null || (k > 0 && owners[k].equals(user))) {
				continue;
			}
			Arrays.sort(l);
			for (int i = 0; i < l.length; i++) {
				if (l[i].endsWith(".txt")) {
					v.addElement(l[i].substring(0, l[i].length() - 4));
				}
			}
		}
		return v;
	}

	// file of profile "conn@owner@host"; null for other names
	private static File profileFile(PortalServer srv, String name) {
		int i = (name == null) ? -1 : name.indexOf('@');
		int j = (i > 0) ? name.indexOf('@', i + 1) : -1;
		if (j <= i + 1 || !safe(name)) {
			return null;
		}
		return new File(srv.getData(), "server/profiles/" + name.substring(i + 1, j) + "/" + name + ".txt");
	}

	private static File templateFile(PortalServer srv, String name) {
		return safe(name) ? new File(srv.getData(), "server/templates/" + name + ".txt") : null;
	}

	private static boolean safe(String name) {
		return name != null && name.length() > 0 && !name.startsWith(".") && name.indexOf('/') < 0
			&& name.indexOf('\\') < 0;
	}

	private static String join(Vector v, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			sb.append(i > 0 ? sep : "").append((String) v.elementAt(i));
		}
		return sb.append('\n').toString();
	}

	// a new temporary file under tmp/ holding s; its client path
	private static String tmp(PortalServer srv, String s) throws IOException {
		long n;
		synchronized (ProfileRequests.class) {
			n = ++seq;
		}
		String path = "tmp/lcm-" + n + ".txt";
		File f = new File(srv.getData(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes("UTF-8"));
		return path;
	}

	private static String field(String s) {
		return s.replace(';', ',').replace('\r', ' ').replace('\n', ' ');
	}
}
