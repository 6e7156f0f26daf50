/*
 * Stand-in for the portal server: the portal user requests USR_CREATE, USR_DELETE, USR_CHANGE
 * (own password with the old one, password set by a permitted user, create-user permission),
 * USR_PERMIT and USR_LIST (0 names, 2 logged-on users). Users are kept in
 * <data>/server/users.txt, one "name;password;canCreate" per line, the store SessionRequests logs
 * on with. Creating, deleting, setting others' passwords and the permission need canCreate 1
 * (admin always); admin can't be deleted and nobody changes his own or admin's permission.
 * A new user gets profiles/<name>/ from server/newuser/; deleting a user removes it.
 */
package portalserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class UserRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.USR_CREATE", this);
		srv.on("LOC.USR_DELETE", this);
		srv.on("LOC.USR_CHANGE", this);
		srv.on("LOC.USR_PERMIT", this);
		srv.on("LOC.USR_LIST", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		synchronized (c.srv) {
			if (c.session == null) {
				fail(c, 74, "Permission denied: not logged on");
				return true;
			}
			Vector users = read(c.srv);
			String me = c.session.user;
			String[] mine = find(users, me);
			boolean permit = me.equals("admin") || (mine != null && "1".equals(mine[2]));
			String name = r.arg(1);
			String[] u = find(users, name);
			String cmd = r.cmd;

			if (cmd.equals("LOC.USR_LIST")) {
				list(c, "2".equals(r.arg(0)), users);
				return true;
			}
			if (cmd.equals("LOC.USR_CHANGE") && "0".equals(r.arg(0)) && r.args.size() >= 4) {
				// own password: A:user A:new A:old
				if (u == null) {
					fail(c, 72, "User " + name + " does not exist");
				} else if (!name.equals(me) && !permit) {
					fail(c, 74, "Permission denied to change the password of " + name);
				} else if (!u[1].equals(r.arg(3))) {
					fail(c, 73, "Wrong password for user " + name);
				} else if (setPassword(c, users, u, r.arg(2))) {
					c.ack();
				}
				return true;
			}
			if (cmd.equals("LOC.USR_PERMIT")) {
				if (u == null) {
					fail(c, 72, "User " + name + " does not exist");
				} else {
					c.ack((u[0].equals("admin") || "1".equals(u[2])) ? "1" : "0");
				}
				return true;
			}
			if (!permit) {
				fail(c, 74, "Permission denied to manage users");
				return true;
			}
			if (cmd.equals("LOC.USR_CREATE")) {
				if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") ||
					r.arg(2) == null || r.arg(2).length() == 0) {
					fail(c, 68, "A user name (letters, digits, . _ -) and a password are required");
				} else if (u != null) {
					fail(c, 71, "User " + name + " already exists");
				} else if (setPassword(c, users, new String[] { name, "", "0" }, r.arg(2))) {
					profile(c.srv, name);
					c.ack();
				}
			} else if (u == null) {
				fail(c, 72, "User " + name + " does not exist");
			} else if (cmd.equals("LOC.USR_DELETE")) {
				if (name.equals("admin") || name.equals(me)) {
					fail(c, 74, "User " + name + " can't be deleted");
					return true;
				}
				users.removeElement(u);
				write(c.srv, users);
				delete(new File(c.srv.getData(), "profiles/" + name));
				c.ack();
			} else if ("1".equals(r.arg(0))) {
				// create-user permission: A:1 A:user A:0|1
				if (name.equals("admin") || name.equals(me)) {
					fail(c, 74, "Permission denied to change the permission of " + name);
					return true;
				}
				u[2] = "1".equals(r.arg(2)) ? "1" : "0";
				write(c.srv, users);
				c.ack();
			} else if (setPassword(c, users, u, r.arg(2))) {
				// password set by a permitted user: A:0 A:user A:pwd
				c.ack();
			}
		}
		return true;
	}

	// mode 0: user names; mode 2: "2;<user>" per logged-on (live) session
	private void list(Conn c, boolean logged, Vector users) throws IOException {
		Vector v = new Vector();
		if (logged) {
			Vector conns = (Vector) c.srv.conns.clone();
			for (Enumeration e = c.srv.sessions.elements(); e.hasMoreElements(); ) {
				PortalServer.Session s = (PortalServer.Session) e.nextElement();
				for (int i = 0; i < conns.size(); i++) {
					if (((Conn) conns.elementAt(i)).session == s) {
						v.addElement("2;" + s.user);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < users.size(); i++) {
				v.addElement(((String[]) users.elementAt(i))[0]);
			}
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		c.ack(lines);
	}

	// stores the password of u (added to users when new); false after refusing it
	private boolean setPassword(Conn c, Vector users, String[] u, String pwd) throws IOException {
		if (pwd == null || pwd.length() == 0 || pwd.indexOf(';') >= 0) {
			fail(c, 68, "A password without ';' is required");
			return false;
		}
		u[1] = pwd;
		if (!users.contains(u)) {
			users.addElement(u);
		}
		write(c.srv, users);
		return true;
	}

	private static void fail(Conn c, int code, String msg) throws IOException {
		c.nack(code, msg, msg);
	}

	private static Vector read(PortalServer srv) throws IOException {
		Vector v = new Vector();
		File f = new File(srv.getData(), "server/users.txt");
		if (f.isFile()) {
			List lines = Files.readAllLines(f.toPath());
			for (int i = 0; i < lines.size(); i++) {
				String[] p = ((String) lines.get(i)).split(";", -1);
				if (p.length >= 2 && p[0].length() > 0) {
					v.addElement(new String[] { p[0], p[1], (p.length > 2) ? p[2] : "0" });
				}
			}
		}
		return v;
	}

	private static void write(PortalServer srv, Vector users) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			String[] u = (String[]) users.elementAt(i);
			sb.append(u[0]).append(';').append(u[1]).append(';').append(u[2]).append('\n');
		}
		Files.write(new File(srv.getData(), "server/users.txt").toPath(), sb.toString().getBytes("UTF-8"));
	}

	private static String[] find(Vector users, String name) {
		for (int i = 0; name != null && i < users.size(); i++) {
			if (((String[]) users.elementAt(i))[0].equals(name)) {
				return (String[]) users.elementAt(i);
			}
		}
		return null;
	}

	// the first files of a new user: server/newuser/* into profiles/<name>/
	private static void profile(PortalServer srv, String name) throws IOException {
		File dir = new File(srv.getData(), "profiles/" + name);
		dir.mkdirs();
		File[] l = new File(srv.getData(), "server/newuser").listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(dir, l[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File f) throws IOException {
		File[] l = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		Files.deleteIfExists(f.toPath());
	}
}
