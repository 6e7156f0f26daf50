import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the configuration jobs rest on, through ConfigLib, ViewConfiguration and eChoiceTable
 * against the server stand-in: which files are offered, how a configuration file is read, the
 * company cap of the service folder (maxCompanies 3 for ERP Company Check), and a failing test.
 */
public class ConfigurationRulesTest extends ConfigurationFixture {

	static TestTree t;
	static ServiceFolder erp;
	static final String[] KEYS = { "BSE", "PACKAGE_COMB", "BSE_COMPNR" };

	@BeforeAll
	static void logonAdmin() throws Exception {
		t = logonTree("admin");
		addConnections(t, connections(t), 3); // box, down, erp
		erp = addService(t, "ERP Company Check");
	}

	static Configuration configuration(String name, String lines) throws Exception {
		return addConfiguration(t, erp, name, lines);
	}

	@Test
	void onlyOwnAndDefaultFilesOfThisHostAreOffered() throws Exception {
		File dir = new File(data, "services/rules");
		dir.mkdirs();
		String[] files = { "Mine@admin@localhost.txt", "Theirs@user1@localhost.txt", "Far@admin@portal2.txt",
			"Shared@default@localhost.txt", "notes.doc" };
		for (int i = 0; i < files.length; i++)
			Files.write(new File(dir, files[i]).toPath(), "localhost:box@admin@localhost:os_local:LOCAL:\n".getBytes());
		new File(dir, "Sub@admin@localhost.txt").mkdir();
		assertEquals(Arrays.asList("Mine@admin@localhost.txt", "Shared@default@localhost.txt"),
			Arrays.asList(ConfigLib.getConfigurations("services/rules", 1, t.lxmpCon)));
		assertEquals(Arrays.asList("Far@admin@portal2.txt", "Mine@admin@localhost.txt", "Shared@default@localhost.txt",
			"Theirs@user1@localhost.txt"), Arrays.asList(ConfigLib.getConfigurations("services/rules", 0, t.lxmpCon)));
		assertNull(ConfigLib.getConfigurations("services/none", 1, t.lxmpCon));
	}

	@Test
	void configurationFileIsRead() throws Exception {
		Configuration c = configuration("Parsed", "# comment\n#server:connection:template:type:args\n\n"
			+ "localhost:os_default@default@localhost:os_local:LOCAL:\n"
			+ "localhost:erp@admin@localhost:erp_server:LOCAL:\n%D%:no value before\n%A%:100\n%D%:Sales\n"
			+ "LOCALHOST:ERP@admin@localhost:erp_server:LOCAL:\n%A%:300\n%D%:Finance\n");
		ConfigLib lib = new ConfigLib(c, t, t.lxmpCon);
		assertNull(lib.getInitialError());
		String[][] all = lib.getAllConnections(true);
		assertEquals(2, all.length); // the second erp line (other case) is the same connection
		assertEquals(Arrays.asList("localhost", "erp", "Connected", "LOCAL", "erp_server", ""), Arrays.asList(all[1]));
		assertEquals(1, lib.findSpecificConnection("Baan", 0));
		assertEquals(Arrays.asList("000", "100", "300"), column(lib.buildCompanyMatrixFromParams(1, KEYS), 1));
		assertEquals(Arrays.asList("000", "Sales", "Finance"), column(lib.buildCompanyMatrixFromParams(1, KEYS), 2));

		// one server only for a service of one server type; no connection at all
		c = configuration("Two", "localhost:os_default@default@localhost:os_local:LOCAL:\n"
			+ "portal2:box@admin@localhost:os_local:LOCAL:\n");
		assertEquals("More servers than expected in configuration data", new ConfigLib(c, t, t.lxmpCon).getInitialError());
		c = configuration("Empty", "#server:connection:template:type:args\n");
		assertEquals("File erp/Empty@admin@localhost.txt doesn't contain configuration details.",
			new ConfigLib(c, t, t.lxmpCon).getInitialError());
	}

	@Test
	void companiesAreCappedByTheServiceFolder() throws Exception {
		Configuration c = configuration("Company_scan", null);
		ConfigLib lib = new ConfigLib(c, t, t.lxmpCon);
		int i = lib.findSpecificConnection("Baan", 0);
		// saved in the file: four companies; the first three are taken
		Object[][] saved = lib.buildCompanyMatrixFromParams(i, KEYS);
		assertEquals(Arrays.asList("000", "100", "200", "300"), column(saved, 1));
		assertEquals(Arrays.asList("true", "true", "true", "false"), column(saved, 0));
		// all companies of the package combination b61 on the server: the saved ones stay selected
		Object[][] full = lib.buildCompanyMatrixFull(i, KEYS);
		assertEquals(Arrays.asList("000", "100", "200", "300", "400"), column(full, 1));
		assertEquals(Arrays.asList("true", "true", "true", "true", "false"), column(full, 0));
		assertEquals("Package combination B61", lib.secKey[1]);

		eChoiceTable tab = new eChoiceTable(saved, new String[] { "Select", "Company", "Description" });
		tab.fixedRow(lib.iProfile, erp.getMaxCompanies());
		tab.setValueAt(Boolean.TRUE, 3, 0);
		assertEquals(Boolean.FALSE, saved[3][0]); // a fourth is not taken
		tab.setValueAt(Boolean.FALSE, 2, 0);
		tab.setValueAt(Boolean.TRUE, 3, 0);
		assertEquals(Boolean.TRUE, saved[3][0]);
		assertFalse(tab.myModel.isCellEditable(lib.iProfile, 0)); // the connection's own company
	}

	@Test
	void failingConnectionTestIsShown() throws Exception {
		Configuration c = configuration("Failing", "localhost:os_default@default@localhost:os_local:LOCAL:\n"
			+ "localhost:down@admin@localhost:http_server:TCP:\nlocalhost:erp@admin@localhost:erp_server:LOCAL:\n");
		File erpProfile = new File(data, "server/profiles/admin/erp@admin@localhost.txt");
		byte[] kept = Files.readAllBytes(erpProfile.toPath());
		erpProfile.delete(); // gone on the server, still in the tree
		try {
			open(c);
			Dialog d = dialog("Configuration Failing");
			click(d, "Test");
			// the first failure ends the tests of that server
			waitCell(d, 1, 2, "Test of connection down@admin@localhost failed");
			assertEquals("Connected", cell(d, 2, 2));
			assertFalse(button(d, "Exec").isEnabled());
			selectRow(d, 0);
			selectRow(d, 1);
			click(d, "Details");
			Dialog m = dialog("Error details of last Test command");
			assertTrue(text(m).indexOf("Connection to localhost:1 failed") > 0, text(m));
			click(m, "OK");
			click(dialog("Connection Parameters of down"), "Close");

			press(d, "Delete");
			waitCell(d, 1, 1, "erp");
			click(d, "Test");
			waitCell(d, 1, 2, "Connection not existing");
			click(d, "Close");
		} finally {
			Files.write(erpProfile.toPath(), kept);
		}
	}

	private static Vector column(Object[][] m, int col) {
		Vector v = new Vector();
		for (int i = 0; i < m.length; i++)
			v.addElement(String.valueOf(m[i][col]));
		return v;
	}
}
