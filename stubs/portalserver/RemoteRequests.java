/*
 * Stand-in for the portal server: what a portal client asks of the servers it adds as remote
 * servers. USR_RLOGON logs on remotely (flag 0: the password as for USR_LOGON, "#!" + Base64 or
 * plain; flag 1: the token of USR_PASSWD), USR_PASSWD gives the token the client keeps in its
 * tree instead of the password (the same each time for a user and password), STS_BROADCAST lists
 * the peer servers (option -peers) that answer on this server's port as "<ip>;<host name>", and
 * PORT_NMBRS_AND_IP ends with the address this server is bound to. Like USR_LOGON, a remote logon
 * is never licensed: its session id starts with "!".
 */
package portalserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class RemoteRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.USR_RLOGON", this);
		srv.on("LOC.USR_PASSWD", this);
		srv.on("LOC.STS_BROADCAST", this);
		srv.on("LOC.PORT_NMBRS_AND_IP", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (r.cmd.equals("LOC.USR_RLOGON")) {
			rlogon(c, r);
		} else if (r.cmd.equals("LOC.USR_PASSWD")) {
			String[] u = (c.session == null) ? null : SessionRequests.findUser(c.srv, c.session.user);
			if (u == null) {
				String msg = "Session is not valid";
				c.nack(70, msg, msg);
			} else {
				c.ack(token(u[0], u[1]));
			}
		} else if (r.cmd.equals("LOC.STS_BROADCAST")) {
			c.ack(peers(c.srv));
		} else {
			int p = c.srv.getPort();
			c.ack(p + " " + p + " " + p + " " + c.socket.getLocalAddress().getHostAddress());
		}
		return true;
	}

	// A:flag A:user A:password (flag 0: "#!" + Base64 or plain, flag 1: the USR_PASSWD token)
	private void rlogon(Conn c, Request r) throws IOException {
		String[] u = SessionRequests.checkUser(c, r, "1".equals(r.arg(0)));
		if (u == null) {
			return;
		}
		c.ack("!" + SessionRequests.newSession(c, u[0]).id);
	}

	// hex SHA-256 of user and password: never starts with "#!" and holds no "#" (the tree's separator)
	static String token(String user, String password) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((user + "\n" + password).getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) {
				sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}

	// "<ip>;<host name>" of each peer answering on this server's port, its name as it reports it
	private static String[] peers(PortalServer srv) {
		Vector v = new Vector();
		for (int i = 0; i < srv.peers.size(); i++) {
			String ip = (String) srv.peers.elementAt(i);
			try {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, srv.getPort()), 2000);
					s.setSoTimeout(2000);
					s.getOutputStream().write("EPIC\r\ncommand HOSTNAME\r\n\r\n".getBytes("UTF-8"));
					String name = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
					if (name != null && name.length() > 0 && !name.equals("FALSE")) {
						v.addElement(ip + ";" + name);
					}
				} finally {
					s.close();
				}
			} catch (IOException e) {
				// not running: not listed
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}
}
