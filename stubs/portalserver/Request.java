/*
 * Stand-in for the portal server: one request as read from a connection. The command is the
 * LXMP command ("LOC.USR_LOGON"), "EPIC.<CMD>" for an EPIC file command (its one argument is the
 * rest of the line) or "HTTP" (argument = request line). Args keep the client's text, so a Java
 * null arrives as "null".
 */
package portalserver;

import java.util.Vector;

public class Request {

	public String cmd;
	public Vector args = new Vector();
	public byte[] body;

	public Request(String cmd) {
		this.cmd = cmd;
	}

	/** Argument i, or null when the client sent fewer. */
	public String arg(int i) {
		return (i < args.size()) ? (String) args.elementAt(i) : null;
	}
}
