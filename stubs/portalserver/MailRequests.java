/*
 * Stand-in for the portal server: the mail it sends. LOC.MAIL_TEST A:addr (the Scheduler's
 * "Test") sends a short test mail to addr. sendMail (also for a task's result) sends through the
 * SMTP server named in the user's mail settings, profiles/<user>/CustomParams.txt (mailserver,
 * mailport - 25 when not set - and mailfrom, else the recipient is the sender), with a plain
 * SMTP dialogue of its own.
 */
package portalserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class MailRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.MAIL_TEST", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			String msg = "Session is not valid";
			c.nack(70, msg, msg);
			return true;
		}
		String err = sendMail(c.srv, c.session.user, r.arg(0), "Test mail from " + PortalServer.NAME +
			" server " + c.srv.getHost(), "This test mail was sent by the " + PortalServer.NAME + " server " +
			c.srv.getHost() + " for user " + c.session.user + ".\r\nThe output of your tasks is mailed the same way.");
		if (err == null) {
			c.ack();
		} else {
			c.nack(16, "LOC", err);
		}
		return true;
	}

	/** Sends a plain text mail for user to the address to; null = sent, else the error text. */
	public static String sendMail(PortalServer srv, String user, String to, String subject, String body) {
		Hashtable p = settings(new File(srv.getData(), "profiles/" + user + "/CustomParams.txt"));
		String server = (String) p.get("mailserver");
		if (server == null || server.length() == 0) {
			return "no SMTP server in the mail settings of user " + user;
		}
		if (to == null || to.trim().length() == 0) {
			return "no mail address";
		}
		to = to.trim();
		int port = 25;
		try {
			port = Integer.parseInt((String) p.get("mailport"));
		} catch (NumberFormatException e) {
			// not set
		}
		String from = (String) p.get("mailfrom");
		if (from == null || from.length() == 0) {
			from = to;
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(server, port), 10000);
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			reply(in, out, null, "220");
			reply(in, out, "HELO " + srv.getHost(), "250");
			reply(in, out, "MAIL FROM:<" + from + ">", "250");
			reply(in, out, "RCPT TO:<" + to + ">", "25");
			reply(in, out, "DATA", "354");
			String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
			String text = "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: " + date +
				"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body.replace("\r\n.", "\r\n..") + "\r\n.";
			reply(in, out, text, "250");
			reply(in, out, "QUIT", "221");
			return null;
		} catch (IOException e) {
			return "SMTP server " + server + ":" + port + ": " + e.getMessage();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// sends the command (unless null) and reads the reply (continued lines "nnn-"); it must
	// start with the expected code
	private static void reply(BufferedReader in, OutputStream out, String cmd, String expect) throws IOException {
		if (cmd != null) {
			out.write((cmd + "\r\n").getBytes("UTF-8"));
			out.flush();
		}
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("connection closed");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(expect)) {
			throw new IOException(line);
		}
	}

	// "key = value" lines, keys in lower case
	private static Hashtable settings(File f) {
		Hashtable p = new Hashtable();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					int i = line.indexOf('=');
					if (i > 0) {
						p.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			// no settings
		}
		return p;
	}
}
