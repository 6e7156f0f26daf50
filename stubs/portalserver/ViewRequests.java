/*
 * Stand-in for the portal server: the System Views of Master Download, output containers kept in
 * sysview/ (demo-<name>.tar, or <name>@<user>.tar|.tar.gz|.tar.Z as a System Viewer scan's Save
 * or an import stores them; listed and deleted by the client with the EPIC file commands).
 * LOC.OUT_DISPLAY A:sysview/<file> unpacks the container (with the system's tar) into
 * tmp/sysview/<name>/ and answers the path of its service XML (service.xml), which the client
 * then reads. LOC.OUT_IMPORT C:<n> bin A:<profile> A:<name> stores the body as
 * sysview/<name>@<profile> with the suffix its content shows (gzip .tar.gz, compress .tar.Z,
 * else .tar).
 */
package portalserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ViewRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.OUT_DISPLAY", this);
		srv.on("LOC.OUT_IMPORT", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			c.nack(70, "LOC", "Session is not valid");
		} else if (r.cmd.equals("LOC.OUT_IMPORT")) {
			byte[] b = (r.body == null) ? new byte[0] : r.body;
			if (!Actions.safe(r.arg(0)) || !Actions.safe(r.arg(1))) {
				c.nack(68, "LOC", "Invalid output name " + r.arg(1));
			} else {
				String suffix = ".tar";
				if (b.length > 1 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
					suffix = ".tar.gz";
				} else if (b.length > 1 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x9d) {
					suffix = ".tar.Z";
				}
				OutputRequests.write(new File(c.srv.getData(), "sysview/" + r.arg(1) + "@" + r.arg(0) + suffix), b);
				c.ack();
			}
		} else {
			display(c, r.arg(0));
		}
		return true;
	}

	private void display(Conn c, String path) throws IOException {
		File f = c.file(path);
		if (f == null || !f.isFile()) {
			c.nack(6, "LOC", "Output container " + path + " not found");
			return;
		}
		String name = f.getName().replaceAll("\\.tar(\\.gz|\\.Z)?$", "");
		File dir = new File(c.srv.getData(), "tmp/sysview/" + name);
		PortalServer.delete(dir);
		dir.mkdirs();
		String err;
		try {
			Process p = new ProcessBuilder("tar", "-xf", f.getAbsolutePath(), "-C", dir.getAbsolutePath())
				.redirectErrorStream(true).start();
			err = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
			if (p.waitFor() == 0) {
				err = null;
			}
		} catch (InterruptedException e) {
			err = e.toString();
		}
		File xml = (err == null) ? find(dir) : null;
		if (err != null) {
			c.nack(6, "LOC", "Output container " + path + " cannot be unpacked: " + err);
		} else if (xml == null) {
			c.nack(6, "LOC", "No service file in output container " + path);
		} else {
			c.ack(xml.getPath().substring(c.srv.getData().getPath().length() + 1).replace(File.separatorChar, '/'));
		}
	}

	// the first service.xml below dir
	private static File find(File dir) {
		File[] l = dir.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			File x = l[i].isDirectory() ? find(l[i]) : (l[i].getName().equals("service.xml") ? l[i] : null);
			if (x != null) {
				return x;
			}
		}
		return null;
	}
}
