/*
 * Stand-in for the portal server: the request of the tree's debug dump (File menu "Dump Server
 * Files"). LOC.TAR_CREATE A:0|1 (1 = append) A:<tar> with a body of file names, one a line, all
 * relative to the data root: writes a real tar (ustar) of those files at <tar>, which the client
 * then downloads. ACK, or NACK 6 when a listed file is missing, 74 for a path it may not write.
 */
package portalserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;

public class TreeRequests implements Handler {

	public void register(PortalServer srv) {
		srv.on("LOC.TAR_CREATE", this);
	}

	public boolean handle(Conn c, Request r) throws IOException {
		if (c.session == null) {
			c.nack(74, "LOC", "not logged on");
			return true;
		}
		File tar = c.file(r.arg(1));
		if (tar == null) {
			c.nack(74, "LOC", "no permission to write " + r.arg(1));
			return true;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		if ("1".equals(r.arg(0)) && tar.isFile()) {
			byte[] old = Files.readAllBytes(tar.toPath());
			bo.write(old, 0, end(old));
		}
		StringTokenizer st = new StringTokenizer((r.body == null) ? "" : new String(r.body, "UTF-8"), "\r\n");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			if (name.length() == 0) {
				continue;
			}
			File f = c.file(name);
			if (f == null || !f.isFile()) {
				c.nack(6, "LOC", "file " + name + " not found");
				return true;
			}
			OutputRequests.tarEntry(bo, name.startsWith("/") ? name.substring(1) : name,
				Files.readAllBytes(f.toPath()), f.lastModified());
		}
		bo.write(new byte[1024]); // end of archive: two empty blocks
		tar.getParentFile().mkdirs();
		FileOutputStream fo = new FileOutputStream(tar);
		try {
			fo.write(bo.toByteArray());
		} finally {
			fo.close();
		}
		c.ack();
		return true;
	}

	// length of the entries before the end-of-archive blocks
	private static int end(byte[] t) throws IOException {
		int p = 0;
		while (p + 512 <= t.length && t[p] != 0) {
			long size = Long.parseLong(new String(t, p + 124, 12, "US-ASCII").trim(), 8);
			p += 512 + (int) ((size + 511) / 512) * 512;
		}
		return Math.min(p, t.length);
	}
}
