/*
 * Stand-in for the portal server (not part of the product; only its part is played). It speaks
 * the client's protocol on one port - LXMP requests, EPIC file commands and HTTP GET - and does
 * the work on files under a data root, a fresh copy of the seed root made at start.
 *   java --limit-modules java.se -cp target/classes portalserver.PortalServer \
 *        [-port N] [-bind ADDR] [-root DIR] [-data DIR] [-host NAME] [-peers ADDR,ADDR...]
 * Request areas are Handler classes registered with on(cmd, handler).
 */
package portalserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PortalServer implements Runnable {

	/** Server name, version, server level and generation date it reports. */
	public static final String NAME = "Portal";
	public static final String VERSION = "3.0.0.1";
	public static final String SRV = "0200";
	public static final String GEN = "20250101";

	/** A logged-on user: the id the client carries, the user and the address it logged on from. */
	public static class Session {
		public String id;
		public String user;
		public String ip;
	}

	/** Open connections. */
	Vector conns = new Vector();
	/** Sessions by id (without the leading "!"). */
	Hashtable sessions = new Hashtable();
	/** Addresses of the other portal servers (on the same port) that STS_BROADCAST may find. */
	public Vector peers = new Vector();

	private Hashtable handlers = new Hashtable();
	private ServerSocket ss;
	private Thread acceptor;
	private File data;
	private String host;

	public static void main(String[] args) throws Exception {
		int port = 8080;
		String bind = "127.0.0.1";
		File root = new File("server-root");
		File data = new File("target/portal-data");
		String host = null;
		String peers = "";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-bind")) {
				bind = args[i + 1];
			} else if (args[i].equals("-root")) {
				root = new File(args[i + 1]);
			} else if (args[i].equals("-data")) {
				data = new File(args[i + 1]);
			} else if (args[i].equals("-host")) {
				host = args[i + 1];
			} else if (args[i].equals("-peers")) {
				peers = args[i + 1];
			}
		}
		PortalServer srv = start(port, bind, root, data, host);
		StringTokenizer st = new StringTokenizer(peers, ",");
		while (st.hasMoreTokens()) {
			srv.peers.addElement(st.nextToken());
		}
		System.out.println("Portal server stand-in on " + bind + ":" + srv.getPort() +
			" (host " + srv.getHost() + ", data " + srv.getData() + ")");
		srv.acceptor.join();
	}

	/** Copies root to data (data deleted first) and serves on bind:port (0 = a free port). */
	public static PortalServer start(int port, String bind, File root, File data, String host)
		throws IOException {
		if (!root.isDirectory()) {
			throw new IOException("seed root " + root + " not found");
		}
		File d = data.getCanonicalFile();
		String r = root.getCanonicalPath();
		if (r.equals(d.getPath()) || r.startsWith(d.getPath() + File.separator)) {
			throw new IOException("data " + data + " would delete the seed root " + root);
		}
		delete(d);
		copy(root, d);

		PortalServer srv = new PortalServer();
		srv.data = d;
		InetAddress addr = InetAddress.getByName(bind);
		srv.host = (host != null) ? host : addr.getHostName();
		srv.ss = new ServerSocket();
		srv.ss.setReuseAddress(true);
		srv.ss.bind(new InetSocketAddress(addr, port));

		new SessionRequests().register(srv);
		new FileRequests().register(srv);
		new MailRequests().register(srv);
		new ProfileRequests().register(srv);
		new UserRequests().register(srv);
		new UpdateRequests().register(srv);
		new RemoteRequests().register(srv);
		new TreeRequests().register(srv);
		new OutputRequests().register(srv);
		new PlanRequests().register(srv);
		new TaskRequests().register(srv);

		srv.acceptor = new Thread(srv, "portal-accept");
		srv.acceptor.setDaemon(true);
		srv.acceptor.start();
		return srv;
	}

	public void stop() {
		try {
			ss.close();
		} catch (IOException e) {
		}
		Vector v;
		synchronized (conns) {
			v = (Vector) conns.clone();
		}
		for (int i = 0; i < v.size(); i++) {
			((Conn) v.elementAt(i)).close();
		}
	}

	public int getPort() {
		return ss.getLocalPort();
	}

	public File getData() {
		return data;
	}

	public String getHost() {
		return host;
	}

	/** Registers the handler of a command ("LOC.USR_LOGON", "EPIC.DIR" ...). */
	public void on(String cmd, Handler h) {
		handlers.put(cmd, h);
	}

	public void run() {
		try {
			while (true) {
				Socket s = ss.accept();
				Conn c = new Conn(this, s);
				synchronized (conns) {
					if (ss.isClosed()) {
						s.close();
						break;
					}
					conns.addElement(c);
				}
				Thread t = new Thread(c, "portal-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** Answers one request; false = close the connection. */
	boolean dispatch(Conn c, Request r) throws IOException {
		if (r.cmd.equals("HTTP")) {
			http(c, r.arg(0));
			return false;
		}
		Handler h = (Handler) handlers.get(r.cmd);
		if (h != null && h.handle(c, r)) {
			return true;
		}
		if (r.cmd.startsWith("EPIC.")) {
			c.line("FALSE");
		} else {
			int dot = r.cmd.indexOf('.');
			c.nack(16, (dot > 0) ? r.cmd.substring(0, dot) : "LOC",
				"request " + r.cmd + " not available");
		}
		return true;
	}

	// GET of a file under the data root; one response, then the connection closes
	private void http(Conn c, String line) throws IOException {
		if (!line.startsWith("GET ")) {
			return;
		}
		String path = line.substring(4);
		int i = path.lastIndexOf(" HTTP/");
		if (i >= 0) {
			path = path.substring(0, i);
		}
		i = path.indexOf('?');
		if (i >= 0) {
			path = path.substring(0, i);
		}
		try {
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			// not encoded
		}
		File f = c.file(path);
		if (f != null && f.isDirectory()) {
			f = new File(f, "index.html");
		}
		if (f == null || !f.isFile()) {
			c.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 128);
		bo.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type(f.getName()) + "\r\nContent-Length: " +
			b.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		bo.write(b);
		c.write(bo.toByteArray());
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".xml")) {
			return "text/xml";
		} else if (n.endsWith(".txt")) {
			return "text/plain";
		}
		return "application/octet-stream";
	}

	private static void delete(File f) throws IOException {
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] l = f.listFiles();
			for (int i = 0; i < l.length; i++) {
				delete(l[i]);
			}
		}
		Files.deleteIfExists(f.toPath());
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			File[] l = from.listFiles();
			for (int i = 0; i < l.length; i++) {
				copy(l[i], new File(to, l[i].getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES);
		}
	}
}
