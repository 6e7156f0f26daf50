/*
 * Stand-in for the portal server: logon and session requests (USR_LOGON, USR_IDENT, USR_LOGOUT),
 * server version (the installed one, see UpdateRequests), and the close/stop requests.
 * Users come from <data>/server/users.txt, one "name;password;canCreate" per line. The stand-in
 * holds no licence: a logon always answers with the "logged on without a valid licence" session
 * id (leading "!"). A session is live while a connection logged on or identified with it is open.
 */
package portalserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

public class SessionRequests implements Handler {

	private static final SecureRandom random = new SecureRandom();

	public void register(PortalServer srv) {
		srv.on("LOC.USR_LOGON", this);
		srv.on("LOC.USR_IDENT", this);
		srv.on("LOC.USR_LOGOUT", this);
		srv.on("LOC.VERSION", this);
		srv.on("LCM.GEN_CLOSE", this);
		srv.on("LDF.GEN_CLOSE", this);
		srv.on("LOC.GEN_STOP", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (r.cmd.equals("LOC.USR_LOGON")) {
			logon(c, r);
		} else if (r.cmd.equals("LOC.USR_IDENT")) {
			String id = r.arg(2);
			if (id != null && id.startsWith("!")) {
				id = id.substring(1);
			}
			PortalServer.Session s = (id == null) ? null : (PortalServer.Session) c.srv.sessions.get(id);
			if (s == null) {
				String msg = "Session is not valid";
				c.nack(70, msg, msg);
			} else {
				c.session = s;
				c.ack();
			}
		} else if (r.cmd.equals("LOC.USR_LOGOUT")) {
			if (c.session != null) {
				end(c.srv, c.session);
			}
			c.ack();
		} else if (r.cmd.equals("LOC.VERSION")) {
			String line = PortalServer.NAME + " " + UpdateRequests.version(c.srv);
			if (r.arg(0) == null) {
				File f = new File(c.srv.getData(), "tmp/version.txt");
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), (line + "\nserver level " + PortalServer.SRV +
					", generated " + PortalServer.GEN + "\n").getBytes("UTF-8"));
				c.ack("tmp/version.txt");
			} else {
				c.ack("LOC vrs = " + line + ", srv = " + PortalServer.SRV + ", gen = " + PortalServer.GEN);
			}
		} else if (r.cmd.equals("LOC.GEN_STOP")) {
			c.state.clear(); // never answered
		} else {
			c.ack(); // LCM.GEN_CLOSE, LDF.GEN_CLOSE
		}
		return true;
	}

	// A:flag (0 normal, 1 forced) A:user A:password ("#!" + Base64, or plain)
	private void logon(Conn c, Request r) throws IOException {
		String[] u = checkUser(c, r, false);
		if (u == null) {
			return;
		}
		String user = u[0];
		PortalServer.Session s;
		synchronized (c.srv) {
			c.session = null;
			Vector mine = new Vector();
			PortalServer.Session live = null;
			for (Enumeration e = c.srv.sessions.elements(); e.hasMoreElements(); ) {
				s = (PortalServer.Session) e.nextElement();
				if (s.user.equals(user)) {
					mine.addElement(s);
					if (live == null && isLive(c.srv, s)) {
						live = s;
					}
				}
			}
			if (live != null && !"1".equals(r.arg(0))) {
				String msg = "User " + user + " is already logged on from " + live.ip;
				c.nack(69, msg, msg);
				return;
			}
			for (int i = 0; i < mine.size(); i++) {
				end(c.srv, (PortalServer.Session) mine.elementAt(i));
			}
			s = newSession(c, user);
		}
		c.ack("!" + s.id);
	}

	// a new session of the user, the connection's own from now on
	static PortalServer.Session newSession(Conn c, String user) {
		PortalServer.Session s = new PortalServer.Session();
		s.id = Long.toHexString(random.nextLong());
		s.user = user;
		s.ip = c.ip();
		c.srv.sessions.put(s.id, s);
		c.session = s;
		return s;
	}

	// The user's entry when the request names a known user and the right password ("#!" + Base64
	// or plain; for a remote logon with flag 1 the token of USR_PASSWD), else null after the NACK.
	static String[] checkUser(Conn c, Request r, boolean token) throws IOException {
		String user = r.arg(1);
		if (r.args.size() < 3 || user.length() == 0) {
			String msg = "User name and password required";
			c.nack(68, msg, msg);
			return null;
		}
		String[] u = findUser(c.srv, user);
		if (u == null) {
			String msg = "User " + user + " does not exist";
			c.nack(72, msg, msg);
			return null;
		}
		String pwd = r.arg(2);
		if (token) {
			pwd = pwd.equals(RemoteRequests.token(u[0], u[1])) ? u[1] : null;
		} else if (pwd.startsWith("#!")) {
			try {
				pwd = new String(Base64.getMimeDecoder().decode(pwd.substring(2)));
			} catch (IllegalArgumentException e) {
				pwd = null;
			}
		}
		if (!u[1].equals(pwd)) {
			String msg = "Wrong password for user " + user;
			c.nack(73, msg, msg);
			return null;
		}
		return u;
	}

	// name;password;canCreate
	static String[] findUser(PortalServer srv, String name) throws IOException {
		File f = new File(srv.getData(), "server/users.txt");
		if (!f.isFile()) {
			return null;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				String[] p = line.split(";", -1);
				if (p.length >= 2 && p[0].equals(name)) {
					return p;
				}
			}
		} finally {
			br.close();
		}
		return null;
	}

	private static boolean isLive(PortalServer srv, PortalServer.Session s) {
		Vector v = (Vector) srv.conns.clone();
		for (int i = 0; i < v.size(); i++) {
			if (((Conn) v.elementAt(i)).session == s) {
				return true;
			}
		}
		return false;
	}

	// the id becomes invalid; connections still open with it lose their session
	private static void end(PortalServer srv, PortalServer.Session s) {
		srv.sessions.remove(s.id);
		Vector v = (Vector) srv.conns.clone();
		for (int i = 0; i < v.size(); i++) {
			Conn o = (Conn) v.elementAt(i);
			if (o.session == s) {
				o.session = null;
			}
		}
	}
}
