/*
 * Stand-in for the portal server: one client connection, served by its own thread. It reads the
 * request blocks (LXMP, EPIC, HTTP) byte-wise, so a body following an LXMP header is read exactly,
 * hands them to the server, and offers the reply framings the client reads. It also holds the
 * connection's session and state and resolves client paths under the data root.
 */
package portalserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Conn implements Runnable {

	public final PortalServer srv;
	public final Socket socket;
	/** Session this connection logged on or identified with, or null. */
	public PortalServer.Session session;
	/** Per-connection state of the request areas (open plan, open output ...). */
	public Hashtable state = new Hashtable();

	private InputStream in;
	private OutputStream out;

	Conn(PortalServer srv, Socket socket) {
		this.srv = srv;
		this.socket = socket;
	}

	public void run() {
		try {
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
			Request r;
			while ((r = readRequest()) != null) {
				if (!srv.dispatch(this, r)) {
					break;
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			close();
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		srv.conns.removeElement(this);
	}

	/** Address of the client. */
	public String ip() {
		return socket.getInetAddress().getHostAddress();
	}

	/**
	 * Client path (relative to the data root, a leading "/" allowed) as a file under the data
	 * root; null for a path with ".." or into the private server/ directory.
	 */
	public File file(String path) {
		if (path == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(path, "/");
		boolean first = true;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.equals("..") || (first && s.equals("server"))) {
				return null;
			}
			if (!s.equals(".")) {
				first = false;
			}
		}
		return new File(srv.getData(), path);
	}

	/** Lines, then the empty line that ends a reply. */
	public void send(String... lines) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				sb.append(lines[i]).append("\r\n");
			}
		}
		sb.append("\r\n");
		write(sb.toString().getBytes("UTF-8"));
	}

	/** ACK with its data lines (none may be empty). */
	public void ack(String... lines) throws IOException {
		String[] all = new String[lines.length + 1];
		all[0] = "ACK";
		System.arraycopy(lines, 0, all, 1, lines.length);
		send(all);
	}

	/** NACK with one error record code;comp;E;text. */
	public void nack(int code, String comp, String text) throws IOException {
		send("NACK", code + ";" + field(comp) + ";E;" + field(text));
	}

	/** One line without the empty terminator (EPIC replies). */
	public void line(String s) throws IOException {
		write((s + "\r\n").getBytes("UTF-8"));
	}

	/** READFILE reply: "DATA <size>", empty line, the bytes, all in one piece. */
	public void data(byte[] b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 32);
		bo.write(("DATA " + b.length + "\r\n\r\n").getBytes("UTF-8"));
		bo.write(b);
		write(bo.toByteArray());
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	// the client's tokenizer drops empty fields and splits at ';'
	private static String field(String s) {
		if (s == null || s.trim().length() == 0) {
			return "-";
		}
		return s.replace(';', ',').replace('\r', ' ').replace('\n', ' ');
	}

	private Request readRequest() throws IOException {
		String line;
		do {
			line = readLine();
			if (line == null) {
				return null;
			}
		} while (line.length() == 0);

		if (line.startsWith("LXMP")) {
			Request r = new Request("");
			int len = -1;
			boolean first = true;
			while ((line = readLine()) != null && line.length() > 0) {
				if (first) {
					r.cmd = line.trim();
					first = false;
				} else if (line.startsWith("A:")) {
					r.args.addElement(line.substring(2));
				} else if (line.startsWith("C:")) {
					len = Integer.parseInt(new StringTokenizer(line.substring(2)).nextToken());
				}
			}
			if (len >= 0) {
				r.body = new byte[len];
				int n = 0;
				while (n < len) {
					int k = in.read(r.body, n, len - n);
					if (k < 0) {
						return null;
					}
					n += k;
				}
			}
			return r;
		}

		if (line.equals("EPIC")) {
			Request r = new Request("EPIC.");
			while ((line = readLine()) != null && line.length() > 0) {
				if (line.startsWith("command ")) {
					String s = line.substring(8);
					int sp = s.indexOf(' ');
					r.cmd = "EPIC." + ((sp < 0) ? s : s.substring(0, sp));
					if (sp >= 0) {
						r.args.addElement(s.substring(sp + 1));
					}
				}
			}
			return r;
		}

		// HTTP: request line, then headers up to the empty line
		Request r = new Request("HTTP");
		r.args.addElement(line);
		while ((line = readLine()) != null && line.length() > 0) {
		}
		return r;
	}

	// one line up to LF (CR before it dropped); null at end of stream
	private String readLine() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			bo.write(b);
		}
		if (b == -1 && bo.size() == 0) {
			return null;
		}
		String s = bo.toString("UTF-8");
		if (s.endsWith("\r")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}
}
