/*
 * Stand-in for the portal server: scan outputs (LCM OUT_UNIQUE, OUT_GET, OUT_SAVE, OUT_DELETE,
 * LCM_PUTXML; LOC OUT_GETEXT) and one question run at once (LCM QST_GET A:question A:connection,
 * which answers the name of a service XML file under tmp/).
 * An output is the directory server/outputs/<name>/ holding the run log run.log, the service
 * XML service.xml and the files LCM_PUTXML adds. OUT_GET packs it into the container
 * output/<name>.tar (a plain ustar archive of the directory <name>/); OUT_GETEXT also copies the
 * service XML to output/<name>.xml; OUT_SAVE copies the container to sysview/<file>.tar.
 * The service XML (read by the client's wrapDom) holds per connection its parameters (no
 * passwords), per step a question with its answer rows and log, and an event for each step
 * that failed:
 *   <service name="title" output="name" user="u" host="h">
 *    <connection name="profile" interface="local|HOST:PORT" template="t" type="T">
 *     <param name="N" value="v"/>
 *     <question number="q" version="1.0" presentation="MATRIX" component="c">
 *      <short>description</short>
 *      <columns names="a;b" descriptions="a;b"/>  <graph>BAR(0,1)</graph>
 *      <answer exitcode="0" start="yyyy-MM-dd HH:mm:ss" end="..."><row><cell>v</cell>...</row></answer>
 *      <log>lines</log>
 *     </question>
 *     <event type="c" program="c" code="profile" host="h" date="yyyy-MM-dd" time="HH:mm:ss"
 *            osuser="o" user="u" question="q" reference="run.log">error text</event>
 *    </connection>
 *   </service>
 */
package portalserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class OutputRequests implements Handler {

	private static int seq = 0;

	/** One output: its steps by connection, written to server/outputs/<name>/service.xml. */
	public static class Output {
		public String name, user, title = "";
		File dir;
		private Vector conns = new Vector(); // Vector of Vector: steps of one connection

		/** Adds a step's result and rewrites the service XML; the step's log goes to the run log. */
		public synchronized void add(PortalServer srv, Actions.Step s) throws IOException {
			Vector v = null;
			for (int i = 0; i < conns.size() && v == null; i++) {
				Vector c = (Vector) conns.elementAt(i);
				if (((Actions.Step) c.elementAt(0)).profile.equals(s.profile)) {
					v = c;
				}
			}
			if (v == null) {
				v = new Vector();
				conns.addElement(v);
			}
			v.addElement(s);
			log(s.log.toString());
			write(new File(dir, "service.xml"), xml(srv));
		}

		/** Appends text to the run log. */
		public synchronized void log(String text) throws IOException {
			FileOutputStream fo = new FileOutputStream(new File(dir, "run.log"), true);
			try {
				fo.write(text.getBytes("UTF-8"));
			} finally {
				fo.close();
			}
		}

		String xml(PortalServer srv) {
			StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			b.append("<service").append(attr("name", title)).append(attr("output", name))
				.append(attr("user", user)).append(attr("host", srv.getHost())).append(">\n");
			for (int i = 0; i < conns.size(); i++) {
				Vector v = (Vector) conns.elementAt(i);
				Actions.Step f = (Actions.Step) v.elementAt(0);
				String itf = "local";
				if (f.params != null && f.params.getProperty("HOST") != null) {
					itf = f.params.getProperty("HOST") + ":" + f.params.getProperty("PORT", "");
				}
				b.append(" <connection").append(attr("name", f.profile)).append(attr("interface", itf))
					.append(attr("template", f.template)).append(attr("type", f.type)).append(">\n");
				if (f.params != null) {
					Vector keys = new Vector(f.params.stringPropertyNames());
					Collections.sort(keys);
					for (int k = 0; k < keys.size(); k++) {
						String n = (String) keys.elementAt(k);
						if (n.indexOf("PASSW") < 0) {
							b.append("  <param").append(attr("name", n)).append(attr("value", f.params.getProperty(n))).append("/>\n");
						}
					}
				}
				for (int k = 0; k < v.size(); k++) {
					question(b, (Actions.Step) v.elementAt(k));
				}
				for (int k = 0; k < v.size(); k++) {
					Actions.Step s = (Actions.Step) v.elementAt(k);
					if (s.error != null) {
						b.append("  <event type=\"c\"").append(attr("program", s.component)).append(attr("code", s.profile))
							.append(attr("host", srv.getHost())).append(attr("date", s.end.substring(0, 10)))
							.append(attr("time", s.end.substring(11))).append(attr("osuser", System.getProperty("user.name")))
							.append(attr("user", user)).append(attr("question", s.asked ? s.question : "na"))
							.append(attr("reference", "run.log")).append(">").append(esc(s.error)).append("</event>\n");
					}
				}
				b.append(" </connection>\n");
			}
			return b.append("</service>\n").toString();
		}

		private static void question(StringBuffer b, Actions.Step s) {
			if (!s.asked) {
				return;
			}
			b.append("  <question").append(attr("number", s.question)).append(attr("version", s.version))
				.append(attr("presentation", s.presentation)).append(attr("component", s.component)).append(">\n");
			b.append("   <short>").append(esc(s.descr)).append("</short>\n");
			b.append("   <columns").append(attr("names", s.columns)).append(attr("descriptions", s.descrs)).append("/>\n");
			if (s.graph != null) {
				b.append("   <graph>").append(esc(s.graph)).append("</graph>\n");
			}
			b.append("   <answer").append(attr("exitcode", "" + s.exit)).append(attr("start", s.start))
				.append(attr("end", s.end)).append(">\n");
			for (int i = 0; i < s.rows.size(); i++) {
				String[] r = (String[]) s.rows.elementAt(i);
				b.append("    <row>");
				for (int j = 0; j < r.length; j++) {
					b.append("<cell>").append(esc(r[j])).append("</cell>");
				}
				b.append("</row>\n");
			}
			b.append("   </answer>\n   <log>").append(esc(s.log.toString())).append("</log>\n  </question>\n");
		}

		/** Packs the output directory into the container output/<name>.tar; its client path. */
		synchronized String pack(PortalServer srv) throws IOException {
			File[] l = dir.listFiles();
			Arrays.sort(l);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			for (int i = 0; i < l.length; i++) {
				if (l[i].isFile()) {
					tarEntry(bo, name + "/" + l[i].getName(), Files.readAllBytes(l[i].toPath()), l[i].lastModified());
				}
			}
			bo.write(new byte[1024]);
			String path = "output/" + name + ".tar";
			write(new File(srv.getData(), path), bo.toByteArray());
			return path;
		}
	}

	private Hashtable outputs = new Hashtable();
	private static Hashtable handlers = new Hashtable();

	public void register(PortalServer srv) {
		handlers.put(srv, this);
		String[] cmds = { "LCM.OUT_UNIQUE", "LCM.OUT_GET", "LCM.OUT_SAVE", "LCM.OUT_DELETE", "LCM.LCM_PUTXML",
			"LOC.OUT_GETEXT", "LCM.QST_GET" };
		for (int i = 0; i < cmds.length; i++) {
			srv.on(cmds[i], this);
		}
	}

	/** A new output of the user (its directory made), as OUT_UNIQUE makes it. */
	public static Output create(PortalServer srv, String user) throws IOException {
		OutputRequests h = (OutputRequests) handlers.get(srv);
		Output o = new Output();
		synchronized (OutputRequests.class) {
			do {
				o.name = "out" + (++seq);
				o.dir = new File(srv.getData(), "server/outputs/" + o.name);
			} while (o.dir.exists());
			o.dir.mkdirs();
		}
		o.user = user;
		h.outputs.put(o.name, o);
		return o;
	}

	/** The output of that name, or null. */
	public static Output get(PortalServer srv, String name) {
		OutputRequests h = (OutputRequests) handlers.get(srv);
		return (name == null) ? null : (Output) h.outputs.get(name);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		String comp = r.cmd.substring(0, 3);
		if (c.session == null) {
			c.nack(70, comp, "Session is not valid");
			return true;
		}
		String cmd = r.cmd.substring(4);
		PortalServer srv = c.srv;
		if (cmd.equals("OUT_UNIQUE")) {
			c.ack(create(srv, c.session.user).name);
			return true;
		}
		if (cmd.equals("QST_GET")) {
			question(c, r.arg(0), r.arg(1));
			return true;
		}
		Output o = (Output) outputs.get("" + r.arg(0));
		if (o == null) {
			c.nack(6, comp, "Output " + r.arg(0) + " not found");
		} else if (cmd.equals("OUT_GET")) {
			c.ack(o.pack(srv));
		} else if (cmd.equals("OUT_GETEXT")) {
			File xml = new File(o.dir, "service.xml");
			if (r.arg(1) != null && !r.arg(1).equals(srv.getPort() + ":" + c.socket.getLocalAddress().getHostAddress())) {
				c.nack(16, comp, "Outputs of server " + r.arg(1) + " are not available");
			} else if (!xml.isFile()) {
				c.nack(6, comp, "Output " + o.name + " holds no service data");
			} else if (r.arg(1) != null) {
				c.ack(o.pack(srv));
			} else {
				String path = "output/" + o.name + ".xml";
				write(new File(srv.getData(), path), Files.readAllBytes(xml.toPath()));
				c.ack(o.pack(srv), path);
			}
		} else if (cmd.equals("OUT_SAVE")) {
			if (r.arg(2) != null && !r.arg(2).equals(srv.getPort() + ":" + c.socket.getLocalAddress().getHostAddress())) {
				c.nack(16, comp, "Outputs of server " + r.arg(2) + " are not available");
			} else if (!Actions.safe(r.arg(1))) {
				c.nack(68, comp, "Invalid file name " + r.arg(1));
			} else {
				File to = new File(srv.getData(), "sysview/" + r.arg(1) + ".tar");
				to.getParentFile().mkdirs();
				Files.copy(new File(srv.getData(), o.pack(srv)).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				c.ack();
			}
		} else if (cmd.equals("OUT_DELETE")) {
			delete(srv, o);
			c.ack();
		} else if (cmd.equals("LCM_PUTXML")) {
			if (!Actions.safe(r.arg(1)) || r.arg(1).equals("run.log") || r.arg(1).equals("service.xml")) {
				c.nack(68, comp, "Invalid file name " + r.arg(1));
			} else {
				write(new File(o.dir, r.arg(1)), (r.body == null) ? new byte[0] : r.body);
				c.ack();
			}
		} else {
			return false;
		}
		return true;
	}

	// runs the question on the connection now; the service XML of that one step
	private void question(Conn c, String question, String profile) throws IOException {
		if (ProfileRequests.profileParams(c.srv, profile) == null) {
			c.nack(6, "LCM", "Connection " + profile + " not found");
			return;
		}
		Output o = create(c.srv, c.session.user);
		o.title = question;
		o.add(c.srv, Actions.run(c.srv, null, question, profile, null));
		String path = "tmp/" + o.name + ".xml";
		write(new File(c.srv.getData(), path), Files.readAllBytes(new File(o.dir, "service.xml").toPath()));
		delete(c.srv, o);
		c.ack(path);
	}

	// the output and the files handed out of it
	private void delete(PortalServer srv, Output o) {
		outputs.remove(o.name);
		File[] l = o.dir.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			l[i].delete();
		}
		o.dir.delete();
		new File(srv.getData(), "output/" + o.name + ".tar").delete();
		new File(srv.getData(), "output/" + o.name + ".xml").delete();
	}

	// one ustar header and the data, padded to 512 bytes
	static void tarEntry(ByteArrayOutputStream bo, String name, byte[] data, long mtime) throws IOException {
		byte[] h = new byte[512];
		String prefix = "";
		if (name.length() > 100) {
			// a longer path is split at a '/' into the ustar prefix and the name
			int cut = name.lastIndexOf('/', 155);
			prefix = name.substring(0, cut);
			name = name.substring(cut + 1);
		}
		put(h, 0, name, 100);
		put(h, 100, "0000644", 8);
		put(h, 108, "0000000", 8);
		put(h, 116, "0000000", 8);
		put(h, 124, String.format("%011o", data.length), 12);
		put(h, 136, String.format("%011o", mtime / 1000), 12);
		h[156] = '0';
		put(h, 257, "ustar", 6);
		put(h, 263, "00", 2);
		put(h, 345, prefix, 155);
		for (int i = 148; i < 156; i++) {
			h[i] = ' ';
		}
		int sum = 0;
		for (int i = 0; i < 512; i++) {
			sum += h[i] & 0xff;
		}
		put(h, 148, String.format("%06o", sum), 7);
		bo.write(h);
		bo.write(data);
		bo.write(new byte[(512 - data.length % 512) % 512]);
	}

	private static void put(byte[] h, int off, String s, int len) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		System.arraycopy(b, 0, h, off, Math.min(b.length, len));
	}

	static void write(File f, String s) throws IOException {
		write(f, s.getBytes("UTF-8"));
	}

	static void write(File f, byte[] b) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + esc(value == null ? "-" : value) + "\"";
	}

	// XML text: markup escaped, characters XML does not allow dropped
	private static String esc(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; s != null && i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '&') {
				b.append("&amp;");
			} else if (ch == '<') {
				b.append("&lt;");
			} else if (ch == '>') {
				b.append("&gt;");
			} else if (ch == '"') {
				b.append("&quot;");
			} else if (ch >= 0x20 || ch == '\n' || ch == '\t') {
				b.append(ch);
			}
		}
		return b.toString();
	}
}
