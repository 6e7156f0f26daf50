import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pagehost.PageHost;

/** The start page checks the client files and opens the portal, or offers to install them. */
public class StartPageTest extends PortalFixture {

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void startPageOpensThePortal() throws Exception {
		openPage("index.html", IDTest.class);
		shown(front.class);
	}

	@Test
	void missingClientFileBringsTheInstallDialog() throws Exception {
		// the server lists a client file that the CLASSPATH names but that is not there
		File list = new File(data, "jsetup/version.txt");
		byte[] seed = Files.readAllBytes(list.toPath());
		Files.write(list.toPath(), (new String(seed) + "parser.jar 1 999\n").getBytes());
		String cp = System.getProperty("java.class.path");
		System.setProperty("java.class.path", cp + File.pathSeparator + new File(data, "lib/parser.jar").getAbsolutePath());
		IDTest.bInInitialize = true; // as at the first start in this JVM
		try {
			PageHost.open(page("index.html"), null); // its init waits for the install dialog
			pressAwt(dialog("Portal Not Loaded"), "OK"); // File .../parser.jar: file not found
			final Dialog install = dialog("Install Portal");
			pressAwt(install, "Cancel");
			until("install dialog closed", new Check() {
				public boolean ok() {
					return !install.isShowing();
				}
			});
			assertFalse(IDTest.bInInitialize);
		} finally {
			System.setProperty("java.class.path", cp);
			Files.write(list.toPath(), seed);
		}
	}
}
