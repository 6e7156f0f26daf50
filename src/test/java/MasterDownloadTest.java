/*
 * Drives a System Viewer scan through its wizard as admin, saves its output and plants a copy of
 * it under user1's name. It then checks that Master Download lists admin's output beside the demo
 * container but not user1's copy, displays it as a tree, deletes it, and imports a gzipped copy of
 * the demo container from a local file. The helpers change combo boxes and tabs on the Swing event
 * thread and poll for a frame by title. All files live below the fixture's data directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * Master Download lists the demo containers and the user's own System Views (one saved by a
 * System Viewer scan), displays one, deletes it, and an output archive imported from a local file
 * then lists and displays.
 */
public class MasterDownloadTest extends ScanFixture {

	@Test
	void systemViewsListDisplayDeleteAndImport() throws Exception {
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		fileMenu(t, conns, "Add", "Demo Scans", "Demo System Viewer");
		act(t, child(conns, "Demo System Viewer"), "1");
		Container c = frame("Demo System Viewer");
		press(c, "Next");
		press(c, "Next");
		// After the two Next presses, the first showing text field is the output name. It is set
		// on the event thread so that Swing sees the change before Finish is pressed.
		final JTextField name = (JTextField) waitFor(c, JTextField.class, 0);
		onEdt(new Runnable() {
			public void run() {
				name.setText("Viewed");
			}
		});
		press(c, "Finish");
		waitText(c, "Execution finished");
		press(c, "Save");
		click(dialog("Output is saved and can be viewed via Master Download."), "OK");
		File own = new File(data, "sysview/Viewed-000@admin.tar");
		waitFile(own, true);
		// A byte copy owned by user1 makes the list assertion below prove that another user's
		// output is left out.
		Files.write(new File(data, "sysview/Other-000@user1.tar").toPath(), Files.readAllBytes(own.toPath()));

		Container md = openTool(ToolObj.TOOL_LOAD, "Master Download");
		final JComboBox list = (JComboBox) waitFor(md, JComboBox.class, 0);
		// The list is compared as a string in the bracketed form that items builds.
		assertEquals("[Viewed-000, demo-system-view]", items(list));
		select(list, "Viewed-000");
		press(md, "Display");
		JTree viewer = (JTree) waitFor(window("Output: Viewed-000"), JTree.class, 0);
		// The first child of the viewer's root is the connection the scan ran on.
		assertEquals("os_default@default@localhost", viewer.getModel().getChild(viewer.getModel().getRoot(), 0).toString());

		press(md, "Delete");
		// The combo box may be refilled after the delete returns, so the test polls for up to 200
		// times 100 ms.
		until("Viewed-000 deleted", new Check() {
			public boolean ok() {
				return items(list).equals("[demo-system-view]");
			}
		});
		assertFalse(own.exists());

		// import a gzipped copy of the demo container
		File local = new File(data, "../imported.tar.gz");
		// The archive is written one level above the data directory, outside the sysview folder
		// that Master Download lists.
		GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(local));
		gz.write(Files.readAllBytes(new File("server-root/sysview/demo-system-view.tar").toPath()));
		// Closing writes the gzip trailer; without it the archive would be truncated.
		gz.close();
		final JTabbedPane tabs = (JTabbedPane) find(md, JTabbedPane.class, 0);
		tab(tabs, 1);
		// Import stays disabled until a file has been chosen.
		assertFalse(button(md, "Import").isEnabled());
		click(md, "Browse...");
		chooseFile(local);
		press(md, "Import");
		click(dialog("Output imported is imported"), "OK");
		// The stored name keeps the .tar.gz extension and gains the owner.
		assertTrue(new File(data, "sysview/imported@admin.tar.gz").isFile());
		tab(tabs, 0);
		assertEquals("[demo-system-view, imported]", items(list));
		select(list, "imported");
		press(md, "Display");
		viewer = (JTree) waitFor(window("Output: imported"), JTree.class, 0);
		// Expanding row 1 puts that row's first child at row 2.
		viewer.expandRow(1);
		assertEquals("Memory Usage", viewer.getPathForRow(2).getLastPathComponent().toString());
	}

	/**
	 * Builds "[a, b]" from the items in order, so lists can be asserted as one string.
	 */
	static String items(JComboBox list) {
		StringBuffer b = new StringBuffer("[");
		for (int i = 0; i < list.getItemCount(); i++)
			b.append(i > 0 ? ", " : "").append(list.getItemAt(i));
		return b.append("]").toString();
	}

	static void select(final JComboBox list, final String item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				list.setSelectedItem(item);
			}
		});
	}

	static void tab(final JTabbedPane tabs, final int i) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(i);
			}
		});
	}

	/** The showing frame whose title starts with title. */
	static Window window(final String title) throws Exception {
		// A one-element array holds the result because the anonymous Check cannot assign a local
		// variable. The last matching frame in the window list wins.
		final Window[] w = new Window[1];
		until("a window " + title, new Check() {
			public boolean ok() {
				Window[] ws = Window.getWindows();
				for (int i = 0; i < ws.length; i++)
					if (ws[i].isShowing() && ws[i] instanceof java.awt.Frame && ((java.awt.Frame) ws[i]).getTitle().startsWith(title))
						w[0] = ws[i];
				return w[0] != null;
			}
		});
		return w[0];
	}
}
