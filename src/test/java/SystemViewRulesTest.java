import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Rules of the System Views: a demo container cannot be deleted (Delete is off for it, and
 * the delete action leaves it on the server), and a container without service data shows a
 * message instead of a view.
 */
public class SystemViewRulesTest extends ScanFixture {

	@Test
	void demoContainerStaysAndContainerWithoutServiceDataIsRefused() throws Exception {
		logonTree("admin");
		File out = new File(data, "../noservice/out9");
		out.mkdirs();
		Files.write(new File(out, "run.log").toPath(), "question os_uptime\n".getBytes());
		File tar = new File(data, "sysview/noservice@admin.tar");
		assertEquals(0, new ProcessBuilder("tar", "-cf", tar.getAbsolutePath(), "-C", out.getParent(), "out9")
			.inheritIO().start().waitFor());

		Container md = openTool(ToolObj.TOOL_LOAD, "Master Download");
		final JComboBox list = (JComboBox) waitFor(md, JComboBox.class, 0);
		assertEquals("[demo-system-view, noservice]", MasterDownloadTest.items(list));
		MasterDownloadTest.select(list, "demo-system-view");
		final AbstractButton delete = button(md, "Delete");
		assertFalse(delete.isEnabled());
		final DisplayDownload dd = (DisplayDownload) find(md, DisplayDownload.class, 0);
		onEdt(new Runnable() {
			public void run() {
				dd.actionPerformed(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, "Delete"));
			}
		});
		assertTrue(new File(data, "sysview/demo-system-view.tar").isFile());
		assertEquals("[demo-system-view, noservice]", MasterDownloadTest.items(list));

		MasterDownloadTest.select(list, "noservice");
		assertTrue(delete.isEnabled());
		press(md, "Display");
		answer("No service file in output container.", "OK");
	}
}
