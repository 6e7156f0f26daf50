import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Opening a question of a connection runs it on the server and shows its answer (matrix,
 * charts, question info, log); a question the server has no action for shows its event.
 */
public class QuestionRunTest extends ScanFixture {

	@Test
	void questionRunsAndItsAnswerShows() throws Exception {
		TestTree t = logonTree("admin");
		Folder os = child(connections(t), "os_default");
		act(t, child(os, "Disk Usage"), "1");
		JTabbedPane tabs = (JTabbedPane) waitFor(frame("Disk Usage"), JTabbedPane.class, 0);
		assertEquals("Matrix BarChart PieChart Question Info Log Information", titles(tabs));
		JTable m = (JTable) find(tabs, JTable.class, 0);
		assertEquals("Mounted on", m.getColumnName(6));
		boolean root = false;
		for (int r = 0; r < m.getRowCount(); r++)
			root |= "/".equals(m.getValueAt(r, 6));
		assertTrue(root, "the root file system is listed");

		new File(data, "server/actions/os_cmd/os_uptime.txt").delete();
		act(t, child(os, "Uptime and Load"), "1");
		Container c = frame("Uptime and Load");
		tabs = (JTabbedPane) waitFor(c, JTabbedPane.class, 0);
		assertEquals("Data Dump Question Info Event Info Event Description", titles(tabs));
		assertTrue(text(c).indexOf("no action for question os_uptime") >= 0, text(c));
	}
}
