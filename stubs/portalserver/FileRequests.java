/*
 * Stand-in for the portal server: file requests on the data root - LOC.READFILE (DATA framing,
 * optional size limit), LOC.WRITEFILE, and the EPIC file commands (DIR, DELETE, RMDIR, RENAME,
 * COPY, MKDIR, HOSTNAME, OSystem, UNAME, PWD). EPIC replies are one line, except DIR: one line
 * per entry "f;name;size;stamp" / "d;name;0;stamp", then an empty line.
 */
package portalserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class FileRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.READFILE", this);
		srv.on("LOC.WRITEFILE", this);
		srv.on("EPIC.DIR", this);
		srv.on("EPIC.DELETE", this);
		srv.on("EPIC.RMDIR", this);
		srv.on("EPIC.RENAME", this);
		srv.on("EPIC.COPY", this);
		srv.on("EPIC.MKDIR", this);
		srv.on("EPIC.HOSTNAME", this);
		srv.on("EPIC.OSystem", this);
		srv.on("EPIC.UNAME", this);
		srv.on("EPIC.PWD", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		String cmd = r.cmd;
		File f = c.file(r.arg(0));
		if (cmd.equals("LOC.READFILE")) {
			if (f == null || !f.isFile()) {
				c.nack(6, "LOC", "file " + r.arg(0) + " not found");
				return true;
			}
			long limit = 0;
			try {
				limit = Long.parseLong(r.arg(1));
			} catch (NumberFormatException e) {
				// no limit
			}
			if (limit > 0 && f.length() >= limit) {
				c.nack(90, "LOC", "limit exceeded, file size " + f.length());
				return true;
			}
			c.data(Files.readAllBytes(f.toPath()));
		} else if (cmd.equals("LOC.WRITEFILE")) {
			if (f == null) {
				c.nack(74, "LOC", "no permission to write " + r.arg(0));
				return true;
			}
			try {
				f.getParentFile().mkdirs();
				FileOutputStream fo = new FileOutputStream(f);
				try {
					if (r.body != null) {
						fo.write(r.body);
					}
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				c.nack(16, "LOC", "failed to write " + r.arg(0) + ": " + e.getMessage());
				return true;
			}
			c.ack();
		} else if (cmd.equals("EPIC.DIR")) {
			Vector v = new Vector();
			if (f != null && f.isFile()) {
				// a path that names a file is answered with that file under the path asked for
				v.addElement(entry(f, r.arg(0)));
			} else if (f != null && f.isDirectory()) {
				File priv = new File(c.srv.getData(), "server").getCanonicalFile();
				File[] l = f.listFiles();
				Arrays.sort(l);
				for (int i = 0; i < l.length; i++) {
					if (!l[i].getCanonicalFile().equals(priv)) {
						v.addElement(entry(l[i], l[i].getName()));
					}
				}
			}
			String[] lines = new String[v.size()];
			v.copyInto(lines);
			c.send(lines);
		} else if (cmd.equals("EPIC.DELETE")) {
			c.line(bool(f != null && f.isFile() && f.delete()));
		} else if (cmd.equals("EPIC.RMDIR")) {
			c.line(bool(f != null && f.isDirectory() && f.delete()));
		} else if (cmd.equals("EPIC.RENAME") || cmd.equals("EPIC.COPY")) {
			String a = r.arg(0);
			int bar = (a == null) ? -1 : a.indexOf('|');
			File from = (bar < 0) ? null : c.file(a.substring(0, bar));
			File to = (bar < 0) ? null : c.file(a.substring(bar + 1));
			boolean ok = false;
			if (from != null && to != null) {
				if (cmd.equals("EPIC.RENAME")) {
					ok = from.exists() && from.renameTo(to);
				} else if (from.isFile()) {
					try {
						Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
						ok = true;
					} catch (IOException e) {
						ok = false;
					}
				}
			}
			c.line(bool(ok));
		} else if (cmd.equals("EPIC.MKDIR")) {
			// true only for the caller that created it now (used as a lock)
			c.line(bool(f != null && f.mkdirs()));
		} else if (cmd.equals("EPIC.HOSTNAME")) {
			c.line((c.srv.getHost() != null) ? c.srv.getHost() : "FALSE");
		} else if (cmd.equals("EPIC.OSystem")) {
			c.line("UNIX");
		} else if (cmd.equals("EPIC.UNAME")) {
			c.line("Linux " + System.getProperty("os.version"));
		} else if (cmd.equals("EPIC.PWD")) {
			c.line(c.srv.getData().getAbsolutePath());
		} else {
			return false;
		}
		return true;
	}

	private static String entry(File f, String name) {
		boolean dir = f.isDirectory();
		return (dir ? "d;" : "f;") + name + ";" + (dir ? 0 : f.length()) + ";" +
			new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
	}

	private static String bool(boolean b) {
		return b ? "TRUE" : "FALSE";
	}
}
