/*
 * Manages windows on the desktop through menus and popups, checking each effect after it happens.
 * It finds the background label, opens a desktop window, then cascades, minimizes and closes all
 * windows, checking the background survives. It then hides the background, the Windows tool bar
 * and the whole tool pane. Each step polls with until, because the actions take effect later on
 * the event thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import org.junit.jupiter.api.Test;

/** Window management on the desktop, its background, and the tool bars shown and hidden. */
public class DesktopTest extends PortalFixture {

	@Test
	void windowsBackgroundAndToolBars() throws Exception {
		logon("admin", "admin");
		click(dialog("License missing"), "OK");
		final JDesktopPane desk = (JDesktopPane) shown(JDesktopPane.class);
		// The background is the first component in the frame content layer, below any internal
		// frame.
		final JLabel wallpaper = (JLabel) desk.getComponentsInLayer(JLayeredPane.FRAME_CONTENT_LAYER.intValue())[0];
		assertTrue(wallpaper.getIcon().getIconWidth() > 0); // the image was loaded

		pick("Partners and Services"); // a tool that opens in a desktop window
		final JInternalFrame f = (JInternalFrame) shown(JInternalFrame.class);
		onEdt(new Runnable() {
			public void run() {
				// Moved away from the origin, so reaching (0, 0) can only come from cascading.
				f.setLocation(60, 40);
			}
		});
		choose("Windows", "Cascade windows");
		until("cascaded", new Check() {
			public boolean ok() {
				return f.getX() == 0 && f.getY() == 0;
			}
		});
		choose("Windows", "Minimize all windows");
		until("minimized", new Check() {
			public boolean ok() {
				return f.isIcon();
			}
		});
		rightClick(desk);
		pick("Close all Windows");
		until("closed", new Check() {
			public boolean ok() {
				return desk.getAllFrames().length == 0;
			}
		});
		assertSame(desk, wallpaper.getParent()); // the background stays
		rightClick(desk);
		pick("Toggle Background");
		until("background hidden", new Check() {
			public boolean ok() {
				return !wallpaper.isVisible();
			}
		});

		final LxToolPane pane = (LxToolPane) shown(LxToolPane.class);
		// Index 1 is the Windows bar; the name check guards that assumption.
		final Component bar = find(pane, LxToolBar.class, 1); // bars: Standard, Windows, Tools, Help
		assertEquals("Windows", bar.getName());
		rightClick(pane);
		pick("Windows");
		until("Windows tool bar hidden", new Check() {
			public boolean ok() {
				return !bar.isShowing();
			}
		});
		// Iconbar hides the whole tool pane, not just one bar.
		choose("View", "Iconbar");
		until("tool bars hidden", new Check() {
			public boolean ok() {
				return !pane.isShowing();
			}
		});
	}
}
