/*
 * Logs on as admin and opens the IP Address Filters tool. It sets table cells through edit() and
 * answers each refusal message. It then deletes the third row, presses OK and compares
 * server/ipfilters.txt with the exact expected text. Reopening the tool shows that the two saved
 * rows are read back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** IP address filters (IPMaintenance): add, checks that refuse bad values, delete, OK, reopen. */
public class IPMaintenanceTest extends PortalFixture {

	@Test
	void filtersAreCheckedSavedAndReadAgain() throws Exception {
		logon("admin", "admin");
		answer("License missing", "OK");
		Container f = openTool(ToolObj.TOOL_IP_MAINT, "IP Address Filters");
		final JTable t = (JTable) waitFor(f, JTable.class, 0);
		assertEquals(1, t.getRowCount());
		press(f, "Add");
		edit(t, "10.1.2.x", 1, 0);
		answer("Only numbers and . are allowed", "OK");
		// A refused IP value leaves the cell empty, and a refused mask keeps the row's earlier
		// 255.255.255.0.
		assertEquals("", t.getValueAt(1, 0));
		edit(t, "10.1.2.0", 1, 0);
		edit(t, "255.255.0.q", 1, 1);
		answer("Only numbers and . are allowed", "OK");
		assertEquals("255.255.255.0", t.getValueAt(1, 1));

		press(f, "Add");
		edit(t, Boolean.FALSE, 2, 2);
		click(f, "Check");
		// Check reports both faults of the blank third row. The messages count rows from 1, while
		// the table index is 2.
		answer("IP address field in row 3 cannot be empty", "OK");
		answer("At least one option should be selected in row 3.", "OK");
		onEdt(new Runnable() {
			public void run() {
				t.setRowSelectionInterval(2, 2);
			}
		});
		press(f, "Delete");
		assertEquals(2, t.getRowCount());
		press(f, "OK");
		String saved = new String(Files.readAllBytes(new File(data, "server/ipfilters.txt").toPath()), "UTF-8");
		// Each line lists the options separated by commas, then the IP and the mask, joined by
		// semicolons and ending in a newline. The new row carries only SRV.
		assertEquals("SRV, LDF, LCM, LCS;127.0.0.1;255.255.255.255\nSRV;10.1.2.0;255.255.255.0\n", saved);

		f = openTool(ToolObj.TOOL_IP_MAINT, "IP Address Filters");
		JTable t2 = (JTable) waitFor(f, JTable.class, 0);
		assertEquals(2, t2.getRowCount());
		assertEquals("10.1.2.0", t2.getValueAt(1, 0));
	}

	// a cell edit as the table's editor hands it on (a refused value opens a message)
	private static void edit(final JTable t, final Object value, final int row, final int col) throws Exception {
		// invokeLater lets the test go on while the message opened by a refused value is still
		// showing. The 300 ms sleep gives the edit time to run first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				t.setValueAt(value, row, col);
			}
		});
		Thread.sleep(300);
	}
}
