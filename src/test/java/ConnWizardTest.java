import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The Connection Wizard (popup 35) finds environments, fetches parameters, creates and tests. */
public class ConnWizardTest extends ConnectionFixture {

	@Test
	void wizardCreatesATestedConnectionFromAnEnvironment() throws Exception {
		// the server probes the template's ports on a host; here the port of this server
		File tpl = new File(data, "server/templates/tcp_service.txt");
		Files.write(tpl.toPath(), new String(Files.readAllBytes(tpl.toPath()))
			.replaceAll("\nports [^\n]*", "\nports " + server.getPort()).getBytes());
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		child(conns, "os_default");

		act(t, conns, "35");
		Container first = frame("Connection Wizard");
		click(first, "Cancel");
		while (first.isShowing())
			Thread.sleep(100);
		act(t, conns, "35");
		final Container w = frame("Connection Wizard");
		assertTrue(w.isValid(), "the first page is laid out when the window shows");
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(w, JComboBox.class, 0)).setSelectedItem("TCP service");
			}
		});
		click(w, "Next>");
		press(w, "Search");
		final JTable envs = (JTable) find(w, JTable.class, 0);
		int local = row(envs, 1, "localhost");
		int n = envs.getRowCount();
		click(w, "Add");
		while (envs.getRowCount() == n)
			Thread.sleep(100);
		select(envs, n);
		click(w, "Delete");
		while (envs.getRowCount() > n)
			Thread.sleep(100);

		select(envs, local);
		click(w, "Next>");
		while (envs.isShowing())
			Thread.sleep(100);
		final JTable params = (JTable) waitFor(w, JTable.class, 0);
		assertEquals("localhost", params.getValueAt(row(params, 1, "HOST"), 3));
		assertEquals("" + server.getPort(), params.getValueAt(row(params, 1, "PORT"), 3));
		// a password is shown in its password field, not as text
		final int pw = row(params, 1, "PASSWORD");
		final Component[] c = new Component[1];
		onEdt(new Runnable() {
			public void run() {
				c[0] = params.prepareRenderer(params.getCellRenderer(pw, 3), pw, 3);
			}
		});
		assertTrue(c[0] instanceof JPasswordField, "" + c[0]);
		click(w, "Next>");
		while (params.isShowing())
			Thread.sleep(100);
		type(w, 0, "wiz1");
		click(w, "Next>");
		child(conns, "wiz1");
		closeGroupsMessage();
		press(w, "Finish");
		click(dialog("Changed connection data was saved."), "OK");
		String meta = new String(Files.readAllBytes(new File(data, "ChannelsStore/connmeta.txt").toPath()));
		int def = meta.indexOf("TCP service;tcp_service;");
		assertTrue(meta.substring(def, meta.indexOf(":def", def)).indexOf(":val;localhost;") > 0, meta);
	}

	// row whose column col shows s, waiting for it
	private static int row(JTable t, int col, String s) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (int r = 0; r < t.getRowCount(); r++)
				if (s.equals(t.getValueAt(r, col)))
					return r;
			Thread.sleep(100);
		}
		throw new AssertionError("no row " + s);
	}

	private static void select(final JTable t, final int r) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				t.setRowSelectionInterval(r, r);
			}
		});
	}
}
