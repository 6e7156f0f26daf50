import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The catalogue's System Scan (GenericChannel) runs the plans of gcplans.txt on the picked
 * connections - one made with New on its connection page - and shows its progress; with a
 * System Scan waiting on the server, a new one asks first (limit check).
 */
public class GenericScanTest extends ScanFixture {

	@Test
	void scanRunsOnPickedConnectionsAndChecksTheLimit() throws Exception {
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		fileMenu(t, conns, "Add", "Free Scans", "System Scan");
		Folder scan = child(conns, "System Scan");
		Container c = toConnections(t, scan);

		click(c, "New");
		final Dialog d = dialog("New Connection");
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(d, JComboBox.class, 0)).setSelectedItem("TCP");
				((JComboBox) find(d, JComboBox.class, 1)).setSelectedItem("http_server");
			}
		});
		type(d, 0, "web");
		click(d, "Next");
		until("parameters", new Check() {
			public boolean ok() {
				return text(d).indexOf("URL_PATH") >= 0;
			}
		});
		type(d, 0, "localhost");
		type(d, 1, "" + server.getPort());
		type(d, 2, "/portal.html");
		click(d, "OK");
		child(conns, "web");
		closeGroupsMessage();
		click(c, "Refresh");
		final Container page = c;
		until("both connections checked", new Check() {
			public boolean ok() {
				JTable tab = (JTable) find(page, JTable.class, 0);
				return tab.getRowCount() == 2 && "web".equals(tab.getValueAt(1, 0))
					&& Boolean.TRUE.equals(tab.getValueAt(1, 1));
			}
		});
		press(c, "Next");
		click(dialog("No TCP Service connection selected."), "Yes");
		press(c, "Finish");
		String s = waitText(c, "Execution finished");
		assertTrue(s.indexOf("Steps done: 7 of 7") >= 0 && s.indexOf("on web") >= 0, s);
		press(c, "OK");

		// a System Scan waiting for next year, its name of the longest length allowed, then another
		// one now
		c = toConnections(t, scan);
		press(c, "Next");
		click(dialog("No TCP Service connection selected."), "Yes");
		name(c, "PendingScanWithAThirtyCharName");
		laterNextYear(c);
		press(c, "Finish");
		click(dialog("Task will get executed on"), "OK");
		assertEquals("Step waiting", state("PendingScanWithAThirtyCharName"));

		c = toConnections(t, scan);
		press(c, "Next");
		click(dialog("No TCP Service connection selected."), "Yes");
		name(c, "Now2");
		press(c, "Finish");
		Dialog q = dialog("Another service is already pending on localhost");
		click(q, "No");
		until("scan Now2 deleted", new Check() {
			public boolean ok() throws Exception {
				LxmpConnection l = new LxmpConnection();
				l.openLxmpConnection();
				return !Plan.isPlanExisting(l, "Now2@admin@localhost", "cust");
			}
		});
		assertEquals(null, state("Now2"));
	}

	// opens the System Scan again and goes to its connection page
	private static Container toConnections(TestTree t, Folder scan) throws Exception {
		act(t, scan, "1");
		Container c = frame("System Scan");
		press(c, "Next");
		click(dialog("Execution is not yet based on configuration node"), "Yes");
		return c;
	}

	private static void name(Container c, final String s) throws Exception {
		final JTextField f = (JTextField) waitFor(c, JTextField.class, 0);
		onEdt(new Runnable() {
			public void run() {
				f.setText(s);
			}
		});
	}
}
