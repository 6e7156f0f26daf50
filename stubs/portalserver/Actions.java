/*
 * Stand-in for the portal server: the local action a plan step runs for a question on a
 * connection (the real server commands other machines). The question's component names the
 * action; server/actions/<component>/<question>.txt sets it up, one "key value" per line:
 *   command <line>        os_cmd: this fixed command line, run by the connection's SHELL -c in
 *                         its WORKDIR (a login shell with LOGIN_SHELL=YES), killed at the timeout
 *   list <PARAM>          os_file: the entries of the path named by the connection's PARAM
 *   probe connect|banner|latency   tcp_probe: TCP connections to the connection's HOST:PORT
 *   fetch status|headers  http_get: a GET of URL_PATH from HOST:PORT over HTTP
 *   columns a;b           column names of the answer (descriptions: their descriptions)
 *   skip N, split N       os_cmd: drop N header lines, cut each line into N blank-separated cells
 *   presentation W ...    how the viewer shows it (MATRIX, DUMP); graph TYPE(cols);...
 * The timeout is the repository's for the question (else the connection's TIMEOUT). No value
 * of the client goes into a command line. A step fails (exit code not 0, with an error text)
 * when the action cannot run, ends with an error or does not reach its target.
 */
package portalserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class Actions {

	/** A running step, so that a kill can end its process. */
	public static class Job {
		public volatile boolean killed;
		volatile Process proc;

		public void kill() {
			killed = true;
			Process p = proc;
			if (p != null) {
				p.destroyForcibly();
			}
		}
	}

	/** What one step did: the question's setup, its answer rows, log, exit code and error. */
	public static class Step {
		public String profile, template, type, component, question, descr;
		public String columns = "Output", descrs, graph, presentation = "DUMP", version = "1.0";
		public String start, end, error;
		public int exit;
		/** The question's action was found (so the step has an answer). */
		public boolean asked;
		public Properties params;
		public Vector rows = new Vector();
		public StringBuffer log = new StringBuffer();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Repository line tree:template:type:component:question:timeout:group:description of the question, or null. */
	static String[] repository(PortalServer srv, String template, String question) {
		Vector v = lines(new File(srv.getData(), "server/repository.txt"));
		for (int i = 0; i < v.size(); i++) {
			String[] q = ((String) v.elementAt(i)).split(":", 8);
			if (q.length == 8 && q[1].equals(template) && q[4].equals(question)) {
				return q;
			}
		}
		return null;
	}

	/** Setup of the action for component/question (or, for a component the client named "<question>.xml", the repository's), or null. */
	static Hashtable setup(PortalServer srv, String component, String template, String question) {
		String[] rep = repository(srv, template, question);
		if (rep != null && (component == null || component.endsWith(".xml"))) {
			component = rep[3];
		}
		if (!safe(component) || !safe(question)) {
			return null;
		}
		Vector v = lines(new File(srv.getData(), "server/actions/" + component + "/" + question + ".txt"));
		if (v.size() == 0) {
			return null;
		}
		Hashtable h = new Hashtable();
		h.put("component", component);
		for (int i = 0; i < v.size(); i++) {
			String s = ((String) v.elementAt(i)).trim();
			int sp = s.indexOf(' ');
			if (sp > 0) {
				h.put(s.substring(0, sp), s.substring(sp + 1).trim());
			}
		}
		if (rep != null) {
			h.put("timeout", rep[5]);
			h.put("descr", rep[7]);
		}
		return h;
	}

	/** Runs question (of component) on the connection profile and reports the step. */
	public static Step run(PortalServer srv, String component, String question, String profile, Job job) {
		Step s = new Step();
		s.profile = profile;
		s.question = question;
		s.component = component;
		s.descr = question;
		s.start = now();
		s.params = ProfileRequests.profileParams(srv, profile);
		s.template = ProfileRequests.profileTemplate(srv, profile);
		try {
			if (s.params == null) {
				throw new IOException("connection " + profile + " does not exist");
			}
			s.type = typeOf(srv, profile);
			Hashtable a = setup(srv, component, s.template, question);
			if (a == null) {
				throw new IOException("no action for question " + question + " of template " + s.template);
			}
			s.asked = true;
			s.component = (String) a.get("component");
			s.descr = get(a, "descr", question);
			s.columns = get(a, "columns", s.columns);
			s.descrs = get(a, "descriptions", s.columns);
			s.graph = (String) a.get("graph");
			s.presentation = get(a, "presentation", s.presentation);
			int timeout = number(get(a, "timeout", s.params.getProperty("TIMEOUT", "30")), 30);
			s.log.append("question ").append(question).append(" (").append(s.component)
				.append(") on ").append(profile).append('\n');
			if (a.get("command") != null) {
				command(s, (String) a.get("command"), number(get(a, "skip", "0"), 0),
					number(get(a, "split", "1"), 1), timeout, job);
			} else if (a.get("list") != null) {
				list(s, s.params.getProperty((String) a.get("list"), ""));
			} else if (a.get("probe") != null) {
				probe(s, (String) a.get("probe"), timeout);
			} else if (a.get("fetch") != null) {
				fetch(s, (String) a.get("fetch"), timeout);
			} else {
				throw new IOException("action of question " + question + " unknown");
			}
		} catch (Exception e) {
			s.exit = (s.exit == 0) ? 1 : s.exit;
			s.error = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}
		if (job != null && job.killed) {
			s.exit = (s.exit == 0) ? 1 : s.exit;
			s.error = "step killed";
		}
		s.end = now();
		s.log.append("exit code ").append(s.exit).append(s.error == null ? "" : ": " + s.error)
			.append('\n').append("ran from ").append(s.start).append(" to ").append(s.end).append('\n');
		return s;
	}

	// the command line of the seed file, through the connection's shell
	private static void command(Step s, String cmd, int skip, int split, int timeout, Job job)
		throws Exception {
		String shell = s.params.getProperty("SHELL", "/bin/sh").trim();
		ProcessBuilder pb = "YES".equalsIgnoreCase(s.params.getProperty("LOGIN_SHELL", "").trim()) ?
			new ProcessBuilder(shell, "-l", "-c", cmd) : new ProcessBuilder(shell, "-c", cmd);
		File dir = new File(s.params.getProperty("WORKDIR", "").trim());
		if (dir.isDirectory()) {
			pb.directory(dir);
		}
		pb.redirectErrorStream(true);
		s.log.append("command ").append(cmd).append('\n');
		Process p = pb.start();
		if (job != null) {
			job.proc = p;
		}
		p.getOutputStream().close();
		final InputStream in = p.getInputStream();
		final byte[][] out = new byte[1][];
		Thread reader = new Thread() {
			public void run() {
				try {
					out[0] = in.readAllBytes();
				} catch (IOException e) {
					out[0] = new byte[0];
				}
			}
		};
		reader.start();
		boolean ended = p.waitFor(timeout, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly();
		}
		reader.join(2000);
		String text = (out[0] == null) ? "" : new String(out[0]);
		Vector lines = new Vector(Arrays.asList(text.split("\n")));
		for (int i = 0; i < skip && lines.size() > 0; i++) {
			lines.removeElementAt(0);
		}
		for (int i = 0; i < lines.size(); i++) {
			String l = ((String) lines.elementAt(i)).trim();
			if (l.length() > 0) {
				s.rows.addElement(cells(l, split));
			}
		}
		if (!ended) {
			s.exit = 124;
			throw new IOException("command did not end within " + timeout + " seconds");
		}
		s.exit = p.exitValue();
		if (s.exit != 0) {
			throw new IOException("command ended with exit code " + s.exit + ": " + last(text));
		}
	}

	// entries of a path: Name;Type;Size;Modified
	private static void list(Step s, String path) throws IOException {
		File f = new File(path);
		if (!f.exists()) {
			throw new IOException("path " + path + " does not exist");
		}
		File[] l = f.isDirectory() ? f.listFiles() : new File[] { f };
		if (l == null) {
			throw new IOException("path " + path + " cannot be read");
		}
		Arrays.sort(l);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < l.length; i++) {
			s.rows.addElement(new String[] { l[i].getName(), l[i].isDirectory() ? "directory" : "file",
				"" + (l[i].isDirectory() ? 0 : l[i].length()), df.format(new Date(l[i].lastModified())) });
		}
		s.log.append("listed ").append(l.length).append(" entries of ").append(path).append('\n');
	}

	// connect: Host;Port;Address;Connect ms - banner: Greeting lines - latency: Attempt;Milliseconds
	private static void probe(Step s, String what, int timeout) throws IOException {
		String host = s.params.getProperty("HOST", "").trim();
		int port = number(s.params.getProperty("PORT", ""), -1);
		if (host.length() == 0 || port <= 0) {
			throw new IOException("connection has no HOST and PORT");
		}
		int n = what.equals("latency") ? 3 : 1;
		for (int i = 1; i <= n; i++) {
			long t = System.currentTimeMillis();
			Socket so = new Socket();
			try {
				so.connect(new InetSocketAddress(host, port), timeout * 1000);
				long ms = System.currentTimeMillis() - t;
				s.log.append("connected to ").append(host).append(':').append(port).append(" in ")
					.append(ms).append(" ms\n");
				if (what.equals("connect")) {
					s.rows.addElement(new String[] { host, "" + port, so.getInetAddress().getHostAddress(), "" + ms });
				} else if (what.equals("latency")) {
					s.rows.addElement(new String[] { "" + i, "" + ms });
				} else {
					so.setSoTimeout(Math.min(timeout, 3) * 1000);
					byte[] b = new byte[1024];
					int k = 0;
					try {
						k = so.getInputStream().read(b);
					} catch (IOException e) {
						// no greeting within the time
					}
					String g = (k > 0) ? new String(b, 0, k).trim() : "(no greeting)";
					String[] l = g.split("\n");
					for (int j = 0; j < l.length; j++) {
						s.rows.addElement(new String[] { l[j].trim() });
					}
				}
			} catch (IOException e) {
				throw new IOException("connection to " + host + ":" + port + " failed: " + e.getMessage());
			} finally {
				so.close();
			}
		}
	}

	// status: URL;Status;Code;Length - headers: Header;Value
	private static void fetch(Step s, String what, int timeout) throws IOException {
		String host = s.params.getProperty("HOST", "").trim();
		int port = number(s.params.getProperty("PORT", ""), 80);
		String path = s.params.getProperty("URL_PATH", "/").trim();
		URL url = new URL("http", host, port, path.startsWith("/") ? path : "/" + path);
		HttpURLConnection h = (HttpURLConnection) url.openConnection();
		h.setConnectTimeout(timeout * 1000);
		h.setReadTimeout(timeout * 1000);
		String user = s.params.getProperty("USER", "").trim();
		if (user.length() > 0) {
			String up = user + ":" + s.params.getProperty("PASSWORD", "");
			h.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(up.getBytes("UTF-8")));
		}
		try {
			int code = h.getResponseCode();
			s.log.append("GET ").append(url).append(": ").append(h.getHeaderField(0)).append('\n');
			if (what.equals("headers")) {
				for (int i = 0; h.getHeaderField(i) != null; i++) {
					String k = h.getHeaderFieldKey(i);
					s.rows.addElement(new String[] { (k == null) ? "Status" : k, h.getHeaderField(i) });
				}
			} else {
				s.rows.addElement(new String[] { url.toString(), "" + code, "" + h.getResponseMessage(),
					"" + h.getContentLengthLong() });
			}
		} catch (IOException e) {
			throw new IOException("GET " + url + " failed: " + e.getMessage());
		} finally {
			h.disconnect();
		}
	}

	// type of the connection (the profile's "type" line)
	private static String typeOf(PortalServer srv, String profile) {
		int i = profile.indexOf('@');
		int j = (i > 0) ? profile.indexOf('@', i + 1) : -1;
		if (j < 0) {
			return null;
		}
		Vector v = lines(new File(srv.getData(), "server/profiles/" + profile.substring(i + 1, j) + "/" + profile + ".txt"));
		for (int k = 0; k < v.size(); k++) {
			String l = (String) v.elementAt(k);
			if (l.startsWith("type ")) {
				return l.substring(5).trim();
			}
		}
		return null;
	}

	private static String[] cells(String line, int n) {
		if (n <= 1) {
			return new String[] { line };
		}
		String[] c = line.trim().split("\\s+", n);
		String[] r = new String[n];
		for (int i = 0; i < n; i++) {
			r[i] = (i < c.length) ? c[i] : "";
		}
		return r;
	}

	private static String last(String text) {
		String t = text.trim();
		int i = t.lastIndexOf('\n');
		return (i >= 0) ? t.substring(i + 1) : t;
	}

	private static String get(Hashtable h, String key, String dflt) {
		String s = (String) h.get(key);
		return (s == null) ? dflt : s;
	}

	static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static boolean safe(String name) {
		return name != null && name.length() > 0 && !name.startsWith(".") && name.indexOf('/') < 0
			&& name.indexOf('\\') < 0;
	}

	// lines of a text file without comments and blank lines (none when it is missing)
	static Vector lines(File f) {
		Vector v = new Vector();
		if (!f.isFile()) {
			return v;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String s;
				while ((s = br.readLine()) != null) {
					if (s.trim().length() > 0 && !s.startsWith("#")) {
						v.addElement(s);
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			// unreadable: no lines
		}
		return v;
	}
}
