import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Server file access. Without arguments it works on the login server through LXMP: files are
 * read with READFILE and written with WRITEFILE, and the global sharing data is locked by
 * creating a lock directory, which succeeds for one client only. With a URLInfo it reads the
 * files of the server named there over HTTP.
 */
public class epicNetLib {

	private LxmpConnection lxmp;
	private URLInfo urlInfo;
	private String writeName;
	private boolean bLocked = false;

	private static final String LOCK_DIR = LxObjectWriter.SHR_FILENAME + ".lck";

	public epicNetLib() {
		lxmp = new LxmpConnection();
	}

	public epicNetLib(URLInfo u, String user) {
		urlInfo = u;
	}

	public boolean openEpicConnection() {
		if (lxmp == null)
			return true;
		try {
			return lxmp.openLxmpConnection();
		} catch (IOException e) {
			LxmpUtils.ConsMesg("epicNetLib: " + LxmpUtils.getExceptionText(e));
			return false;
		}
	}

	/** Also gives up a lock that is still held. */
	public void closeEpicConnection() {
		if (lxmp == null)
			return;
		if (bLocked) {
			try {
				removeLock();
			} catch (EpicException e) {
				LxmpUtils.ConsMesg("epicNetLib: " + e.getMessage());
			}
		}
		lxmp.closeLxmpConnection();
	}

	public boolean isServerFile(String path) throws EpicException {
		if (lxmp != null)
			return lxmp.isServerFile(path);
		InputStream in = openURL(path);
		Close(in);
		return in != null;
	}

	public InputStream GetFileBinary(String urlPath) {
		if (lxmp == null)
			return openURL(urlPath);
		String name = urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
		getFilefromServer gfs = new getFilefromServer(lxmp, name, 0);
		if (gfs.getError() != null)
			return null;
		return gfs;
	}

	public BufferedReader GetFile(String urlPath) {
		InputStream in = GetFileBinary(urlPath);
		if (in == null)
			return null;
		return new BufferedReader(new InputStreamReader(in));
	}

	/** The data is sent to the server when the stream is given to Close. */
	public OutputStream WriteFileBinary(String file, String type) throws IOException {
		if (lxmp == null)
			throw new IOException("No server connection for writing " + file);
		writeName = file;
		return new ByteArrayOutputStream();
	}

	public void Close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
	}

	public void Close(BufferedReader r) {
		try {
			if (r != null)
				r.close();
		} catch (IOException e) {
		}
	}

	/** Writes the file and then gives up the lock, if one is held. */
	public void Close(OutputStream out) throws IOException {
		boolean bOK = lxmp.writeFile(writeName, "bin", out);
		if (bLocked) {
			try {
				removeLock();
			} catch (EpicException e) {
				LxmpUtils.ConsMesg("epicNetLib: " + e.getMessage());
			}
		}
		if (!bOK)
			throw new IOException("Failed to write " + writeName + ": " + lxmp.getErrorText());
	}

	/** True only for the client that created the lock directory now. */
	public boolean createLock() throws EpicException {
		return lxmp.makeDirectory(LOCK_DIR);
	}

	public void removeLock() throws EpicException {
		bLocked = false;
		lxmp.removeDirFully(LOCK_DIR);
	}

	public void setEpicLocked() {
		bLocked = true;
	}

	private InputStream openURL(String path) {
		try {
			String host = urlInfo.isRemote() ? urlInfo.getIPAddress() : urlInfo.getHostName();
			URLConnection uc = new URL("http", host, urlInfo.getPort(), path).openConnection();
			uc.setUseCaches(false);
			if (uc.getContentLength() > 0)
				return uc.getInputStream();
		} catch (IOException e) {
			LxmpUtils.ConsMesg("epicNetLib: " + LxmpUtils.getExceptionText(e));
		}
		return null;
	}
}
