/*
 * Stand-in for the portal server: automatic update, license request and IP address filters.
 *   LOC.AUTO_UPD A:3 (updates on the site?), A:4 (load them in the background), A:5 (loaded
 *     already?), A:I (install), A:S/A:D (update result and detail log the admin logon shows),
 *     A:L (license request), A:l (secure sites), A:LDF (ACK);
 *   LOC.AUTO_STAT (percent loaded), LCM.LCM_KILL (stops the load; the client reads no reply, so
 *     none is sent), LOC.IPF_GET / LOC.IPF_PUT (filter lines kept in server/ipfilters.txt).
 * The maker's update site can't be reached: the folder <data>/server/update-site/ stands in for
 * it. A package there is a file "<version>.upd" (e.g. 3.0.0.2.upd) of the installed major version
 * and newer than the installed version; none = "no updates". Loading copies it, paced, to
 * server/update/download/; installing records the version (server/update/installed.txt) and
 * writes server/update/result.txt and details.txt. The license site always refuses: no license
 * is ever written or accepted.
 */
package portalserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

public class UpdateRequests implements Handler {

	/** Secure sites offered for the update and license logins. */
	static final String SITES = "update-site";

	public void register(PortalServer srv) {
		srv.on("LOC.AUTO_UPD", this);
		srv.on("LOC.AUTO_STAT", this);
		srv.on("LCM.LCM_KILL", this);
		srv.on("LOC.IPF_GET", this);
		srv.on("LOC.IPF_PUT", this);
	}

	/** Installed server version: the last one installed here, else PortalServer.VERSION. */
	static String version(PortalServer srv) throws IOException {
		File f = new File(srv.getData(), "server/update/installed.txt");
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8").trim() : PortalServer.VERSION;
	}

	public boolean handle(Conn c, Request r) throws IOException {
		File data = c.srv.getData();
		File dir = new File(data, "server/update");
		File down = new File(dir, "download");
		Loader load = (Loader) c.state.get("load");
		if (r.cmd.equals("LCM.LCM_KILL")) {
			if (load != null) {
				load.killed = true;
			}
		} else if (r.cmd.equals("LOC.AUTO_STAT")) {
			if (load != null && load.failed != null) {
				c.nack(16, "LOC", load.failed);
			} else {
				c.ack("" + ((load == null) ? 100 : load.percent));
			}
		} else if (r.cmd.equals("LOC.IPF_GET")) {
			File f = new File(data, "server/ipfilters.txt");
			if (f.isFile()) {
				copy(f, new File(data, "tmp/ipfilters.txt"));
				c.ack("tmp/ipfilters.txt");
			} else {
				c.ack();
			}
		} else if (r.cmd.equals("LOC.IPF_PUT")) {
			Files.write(new File(data, "server/ipfilters.txt").toPath(), (r.body == null) ? new byte[0] : r.body);
			c.ack();
		} else {
			autoUpd(c, r, dir, down);
		}
		return true;
	}

	private void autoUpd(Conn c, Request r, File dir, File down) throws IOException {
		String a = r.arg(0);
		if ("3".equals(a)) {
			// A:proxy A:site;user;#!password A:port -> status:version:size:control
			File pkg = newest(c.srv);
			if (pkg == null) {
				c.ack("OK");
			} else {
				String v = pkg.getName().substring(0, pkg.getName().length() - 4);
				c.ack("OK:" + v.substring(v.lastIndexOf('.') + 1) + ":" + pkg.length() + ":" + pkg.getName());
			}
		} else if ("4".equals(a)) {
			// A:proxy A:control A:port
			File pkg = site(c.srv, r.arg(2));
			if (pkg == null) {
				c.nack(16, "LOC", "AUTO_UPD package " + r.arg(2) + " is not on the update site");
				return;
			}
			Loader l = new Loader(pkg, new File(down, pkg.getName()));
			c.state.put("load", l);
			l.start();
			c.ack();
		} else if ("5".equals(a)) {
			// A:control A:size -> ACK when loaded completely
			File f = loaded(down, r.arg(1));
			if (f != null && ("" + f.length()).equals(r.arg(2))) {
				c.ack();
			} else {
				c.nack(16, "LOC", "AUTO_UPD updates are not loaded yet");
			}
		} else if ("I".equals(a)) {
			File f = loaded(down, r.arg(1));
			if (f == null) {
				c.nack(16, "LOC", "AUTO_UPD no loaded updates to install");
				return;
			}
			install(c.srv, dir, f);
			c.ack();
		} else if ("S".equals(a)) {
			// A:0|1 = file name of the update result (0) or detail log (1), plain ACK when none
			String name = "1".equals(r.arg(1)) ? "details.txt" : "result.txt";
			File f = new File(dir, name);
			if (!f.isFile()) {
				c.ack();
				return;
			}
			copy(f, new File(c.srv.getData(), "tmp/update-" + name));
			c.ack("tmp/update-" + name);
		} else if ("D".equals(a)) {
			new File(dir, "result.txt").delete();
			new File(dir, "details.txt").delete();
			c.ack();
		} else if ("L".equals(a)) {
			c.nack(16, "LOC", "AUTO_UPD the secure site refused the license request");
		} else if ("l".equals(a)) {
			c.ack(SITES);
		} else if ("LDF".equals(a)) {
			c.ack();
		} else {
			c.nack(16, "LOC", "AUTO_UPD " + a + " not available");
		}
	}

	// newest package of the installed major version that is newer than the installed version
	private static File newest(PortalServer srv) throws IOException {
		String cur = version(srv);
		String major = cur.substring(0, cur.lastIndexOf('.') + 1);
		long best = Long.parseLong(cur.substring(major.length()));
		File found = null;
		File[] l = new File(srv.getData(), "server/update-site").listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			String n = l[i].getName();
			if (l[i].isFile() && n.startsWith(major) && n.endsWith(".upd")) {
				try {
					long v = Long.parseLong(n.substring(major.length(), n.length() - 4));
					if (v > best) {
						best = v;
						found = l[i];
					}
				} catch (NumberFormatException e) {
					// not a package
				}
			}
		}
		return found;
	}

	private static File site(PortalServer srv, String name) {
		File f = (name == null) ? null : new File(srv.getData(), "server/update-site/" + name);
		return (f != null && name.equals(f.getName()) && name.endsWith(".upd") && f.isFile()) ? f : null;
	}

	private static File loaded(File down, String name) {
		File f = (name == null) ? null : new File(down, name);
		return (f != null && name.equals(f.getName()) && !name.startsWith(".") && f.isFile()) ? f : null;
	}

	// records the version, writes the result and detail log, and uses up the loaded package
	private static void install(PortalServer srv, File dir, File pkg) throws IOException {
		String from = version(srv);
		String to = pkg.getName().substring(0, pkg.getName().length() - 4);
		Date now = new Date();
		Files.write(new File(dir, "installed.txt").toPath(), (to + "\n").getBytes("UTF-8"));
		Files.write(new File(dir, "result.txt").toPath(), ("Upgrade of the server components " +
			"completed successfully.\nVersion " + from + " upgraded to version " + to + " on " + now +
			".\n").getBytes("UTF-8"));
		Files.write(new File(dir, "details.txt").toPath(), (now + " installation started\n" +
			now + " package " + pkg.getName() + " (" + pkg.length() + " bytes) checked\n" +
			now + " server components stopped\n" + now + " version " + to + " installed\n" +
			now + " server components started\n").getBytes("UTF-8"));
		pkg.delete();
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Loads a package in 40 paced steps (the site is far away); a kill removes the part loaded. */
	static class Loader extends Thread {
		final File from, to;
		volatile int percent = 0;
		volatile boolean killed = false;
		volatile String failed = null;

		Loader(File from, File to) {
			super("portal-update-load");
			setDaemon(true);
			this.from = from;
			this.to = to;
		}

		public void run() {
			File part = new File(to.getParentFile(), "." + to.getName() + ".part");
			try {
				to.getParentFile().mkdirs();
				InputStream in = new FileInputStream(from);
				OutputStream out = new FileOutputStream(part);
				try {
					long size = from.length(), done = 0;
					byte[] b = new byte[(int) Math.max(1, size / 40 + 1)];
					int n;
					while (!killed && (n = in.read(b)) > 0) {
						out.write(b, 0, n);
						done += n;
						percent = (int) Math.min(99, done * 100 / Math.max(1, size));
						Thread.sleep(250);
					}
				} finally {
					in.close();
					out.close();
				}
				if (!killed) {
					Files.move(part.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
					percent = 100;
				}
			} catch (Exception e) {
				failed = "AUTO_UPD loading the updates failed: " + e.getMessage();
			}
			part.delete();
		}
	}
}
