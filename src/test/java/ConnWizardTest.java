/*
 * Drives the Connection Wizard, which tree action "35" opens on the Connections folder, through
 * its pages: type choice, environment search, parameter table, name and finish. The first test
 * points the tcp_service template's ports at the test server so the search finds localhost, then
 * checks the fetched parameters, the masked password and the environment saved in
 * ChannelsStore/connmeta.txt. The second test rewrites connmeta.txt three times and restores its
 * original bytes in finally. The wizard fills its tables asynchronously, so the helpers poll every
 * 100 ms.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Connection Wizard (popup 35) finds environments, fetches parameters, creates and tests; it
 * stops with a message without its definitions, searches with the template the server has, and
 * gives each type its own connection types.
 */
public class ConnWizardTest extends ConnectionFixture {

	@AfterEach
	void close() throws Exception {
		closePages();
	}

	@Test
	void wizardCreatesATestedConnectionFromAnEnvironment() throws Exception {
		// the server probes the template's ports on a host; here the port of this server
		File tpl = new File(data, "server/templates/tcp_service.txt");
		// The whole line after a newline that starts with "ports" is replaced; with the server on
		// port 40123 it becomes "\nports 40123".
		Files.write(tpl.toPath(), new String(Files.readAllBytes(tpl.toPath()))
			.replaceAll("\nports [^\n]*", "\nports " + server.getPort()).getBytes());
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		child(conns, "os_default");

		act(t, conns, "35");
		Container first = frame("Connection Wizard");
		click(first, "Cancel");
		// Waiting until the cancelled wizard is hidden keeps frame() from returning that old
		// window after the second open.
		while (first.isShowing())
			Thread.sleep(100);
		act(t, conns, "35");
		final Container w = frame("Connection Wizard");
		assertTrue(w.isValid(), "the first page is laid out when the window shows");
		pick(w, "TCP service");
		click(w, "Next>");
		press(w, "Search");
		final JTable envs = (JTable) find(w, JTable.class, 0);
		// The local row is found before Add appends a row at index n; selecting n and deleting
		// removes just that new row, so the index local stays valid.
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
		// Until the environment table is hidden, waitFor would return that same table instead of
		// the parameter table.
		while (envs.isShowing())
			Thread.sleep(100);
		final JTable params = (JTable) waitFor(w, JTable.class, 0);
		// Column 1 holds parameter names and column 3 their values.
		assertEquals("localhost", params.getValueAt(row(params, 1, "HOST"), 3));
		assertEquals("" + server.getPort(), params.getValueAt(row(params, 1, "PORT"), 3));
		// a password is shown in its password field, not as text
		final int pw = row(params, 1, "PASSWORD");
		final Component[] c = new Component[1];
		onEdt(new Runnable() {
			public void run() {
				// prepareRenderer gives the component the table would paint for the PASSWORD value
				// cell.
				c[0] = params.prepareRenderer(params.getCellRenderer(pw, 3), pw, 3);
			}
		});
		assertTrue(c[0] instanceof JPasswordField, "" + c[0]);
		click(w, "Next>");
		while (params.isShowing())
			Thread.sleep(100);
		type(w, 0, "wiz1");
		click(w, "Next>");
		// child waits until wiz1 shows up in the tree, that is, until the name page has created
		// the connection.
		child(conns, "wiz1");
		closeGroupsMessage();
		press(w, "Finish");
		click(dialog("Changed connection data was saved."), "OK");
		String meta = new String(Files.readAllBytes(new File(data, "ChannelsStore/connmeta.txt").toPath()));
		int def = meta.indexOf("TCP service;tcp_service;");
		// The text between the "TCP service;tcp_service;" definition and its next ":def" must hold
		// the environment ":val;localhost;".
		assertTrue(meta.substring(def, meta.indexOf(":def", def)).indexOf(":val;localhost;") > 0, meta);
	}

	@Test
	void wizardNeedsItsDefinitionsAndSearchesWithTheOnlyTemplateThereIs() throws Exception {
		File meta = new File(data, "ChannelsStore/connmeta.txt");
		byte[] given = Files.readAllBytes(meta.toPath());
		TestTree t = logonTree("admin");
		Folder conns = connections(t);
		try {
			meta.delete();
			act(t, conns, "35");
			// Without connmeta.txt the wizard shows "No choices available" instead of opening.
			answer("No choices available", "OK");
			// the server has this type's ODBC template only: "Use ODBC" is ticked and locked
			Files.write(meta.toPath(), ":def;0;10;HOST;Database;db_native;tcp_service\n".getBytes());
			act(t, conns, "35");
			Container w = frame("Connection Wizard");
			click(w, "Next>");
			press(w, "Search");
			row((JTable) find(w, JTable.class, 0), 1, "localhost");
			click(w, "Cancel");
			// Answering No leaves the changed definitions unsaved; the loop waits until the window
			// is gone.
			answer("Environment definitions were changed", "No");
			while (w.isShowing())
				Thread.sleep(100);

			// two types without environments: the second keeps its own connection type
			Files.write(meta.toPath(), ":def;1;5;OS;This machine;os_local\n:def;1;5;HOST;Remote shell;tcp_service\n".getBytes());
			act(t, conns, "35");
			final Container w2 = frame("Connection Wizard");
			pick(w2, "Remote shell");
			click(w2, "Next>");
			final JTable tcp = params(w2);
			row(tcp, 1, "HOST");
			click(w2, "<Back");
			// The TCP parameter table also has four columns, so it must be hidden before params()
			// looks for the next one.
			while (tcp.isShowing())
				Thread.sleep(100);
			pick(w2, "This machine");
			click(w2, "Next>");
			row(params(w2), 1, "SHELL");
			click(w2, "Next>");
			type(w2, 0, "wiz2");
			click(w2, "Next>");
			child(conns, "wiz2");
			String prof = new String(Files.readAllBytes(new File(data, "server/profiles/admin/wiz2@admin@localhost.txt").toPath()));
			// The saved profile must have type LOCAL, the type of This machine, and not TCP from
			// the earlier choice of Remote shell.
			assertTrue(prof.indexOf("type LOCAL") >= 0, prof);
		} finally {
			Files.write(meta.toPath(), given);
		}
	}

	private static void pick(final Container w, final String type) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(w, JComboBox.class, 0)).setSelectedItem(type);
			}
		});
	}

	// the parameter table (four columns) once it shows
	private static JTable params(final Container w) throws Exception {
		until("parameters", new Check() {
			public boolean ok() throws Exception {
				// The wait ends only when the first showing table has four columns, the shape of
				// the parameter table.
				return ((JTable) waitFor(w, JTable.class, 0)).getColumnCount() == 4;
			}
		});
		return (JTable) waitFor(w, JTable.class, 0);
	}

	// row whose column col shows s, waiting for it
	private static int row(JTable t, int col, String s) throws Exception {
		// Up to 100 rounds of 100 ms, about ten seconds, before it fails with an error naming the
		// missing value.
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
