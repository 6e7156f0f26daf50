/*
 * Logs on as user1 before each test and closes the pages after it. It picks Help and Tools menu
 * items and waits for a page window whose title ends in the expected path. A help file is deleted
 * from the data directory to trigger the missing-file message. About is checked for
 * PortalServer.VERSION, a logo icon and the server's port.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import portalserver.PortalServer;

/** Help and links open their pages, a missing help file is reported; About shows the server's version. */
public class HelpTest extends PortalFixture {

	@BeforeEach
	void logonAsUser() throws Exception {
		logon("user1", "user1");
		shown(FolderTree.class);
	}

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void helpAndLinksOpenTheirPages() throws Exception {
		choose("Help", "Contents");
		pageShown("help/index.html");
		choose("Help", "Links");
		pageShown("html/links.html");
		choose("Tools", "Tools Page");
		pageShown("html/tools.html");
	}

	@Test
	void missingHelpFileIsReported() throws Exception {
		// The file is removed before the menu is used, so the message names exactly this path.
		new File(data, "help/search.html").delete();
		choose("Help", "Search");
		click(dialog("File help/search.html is missing."), "OK");
	}

	@Test
	void aboutShowsTheServerVersion() throws Exception {
		choose("Help", "About");
		Dialog about = dialog("About");
		assertTrue(text(about).indexOf("Portal v." + PortalServer.VERSION) >= 0, text(about));
		// An icon width above zero shows that the logo image was loaded.
		assertTrue(((JLabel) find(about, JLabel.class, 0)).getIcon().getIconWidth() > 0); // the logo
		click(about, "Server Info");
		click(dialog("Port: " + server.getPort()), "OK");
		click(about, "OK");
	}

	/** Waits for the page window the page host opens for that path. */
	private static void pageShown(final String path) throws Exception {
		// The leading "/" makes the match cover whole path segments. For example,
		// "help/index.html" does not match a title ending in "myhelp/index.html".
		until(path + " shown", new Check() {
			public boolean ok() {
				Frame[] fs = Frame.getFrames();
				for (int i = 0; i < fs.length; i++) {
					if (fs[i].isShowing() && fs[i].getTitle().endsWith("/" + path))
						return true;
				}
				return false;
			}
		});
	}
}
