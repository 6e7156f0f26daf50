import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A configuration opened from the tree (a type 15 folder opens for modification, popup 33;
 * ViewConfiguration and ConfigLib): Details of a connection, Test of all connections, Exec with
 * the company selection held to the service's maxCompanies, Delete, Add and Change of connections,
 * each saved to the configuration file.
 */
public class ModifyConfigurationTest extends ConfigurationFixture {

	@Test
	void configurationIsTestedExecutedAndChanged() throws Exception {
		// the web server connection "site" points at this server's port
		File site = new File(data, "server/profiles/admin/site@admin@localhost.txt");
		Files.write(site.toPath(), new String(Files.readAllBytes(site.toPath()))
			.replace("PORT=8080", "PORT=" + server.getPort()).getBytes());
		TestTree t = logonTree("admin");
		addConnections(t, connections(t), 4); // box, down, erp, site
		ServiceFolder erp = addService(t, "ERP Company Check");
		act(t, erp, "25");
		click(dialog("Add Configuration"), "Finish");
		Configuration cfg = (Configuration) child(erp, "Company_scan");
		File f = new File(data, "services/erp/Company_scan@admin@localhost.txt");

		open(cfg);
		Dialog d = dialog("Configuration Company_scan");
		assertEquals(Arrays.asList("os_default#default", "erp", "site"), column(d, 1));
		assertEquals(Arrays.asList("Connected", "Connected", "Connected"), column(d, 2));
		selectRow(d, 1);
		click(d, "Details");
		Dialog det = dialog("Connection Parameters of erp");
		assertTrue(column(det, 0).containsAll(Arrays.asList("BSE", "PACKAGE_COMB", "BSE_COMPNR")));
		click(det, "Close");

		selectRow(d, 2);
		press(d, "Delete");
		until("site deleted from the file", fileLacks(f, "site@"));
		press(d, "Add");
		Dialog add = dialog("Please select one of the Web Server-type connections");
		assertEquals(Arrays.asList("down", "site"), items(combo(add, 0)));
		click(add, "Finish");
		final Dialog v0 = d;
		until("down added", new Check() {
			public boolean ok() throws Exception {
				return column(v0, 1).contains("down");
			}
		});
		int row = column(d, 1).indexOf("down");
		selectRow(d, row);
		press(d, "Change");
		waitCell(d, row, 1, "site");
		until("site saved in the file", fileHas(f, "localhost:site@admin@localhost:http_server:TCP:"));

		click(d, "Test");
		for (int i = 0; i < 3; i++)
			waitCell(d, i, 2, "Valid");
		final Dialog v = d;
		until("Exec enabled", new Check() {
			public boolean ok() {
				return button(v, "Exec").isEnabled();
			}
		});
		click(d, "Now");
		click(d, "Exec");
		// four companies were saved, three may run: the first three are offered selected
		Dialog comp = dialog("Company Selection");
		assertEquals(Arrays.asList("000", "100", "200", "300"), column(comp, 1));
		assertEquals(Arrays.asList("true", "true", "true", "false"), column(comp, 0));
		click(comp, "Rebuild");
		waitCell(comp, 4, 1, "400");
		assertEquals(Arrays.asList("true", "true", "true", "true", "false"), column(comp, 0));
		click(comp, "Finish");
		click(dialog("At most 3 companies can be selected."), "OK");
		click(comp, "Cancel");
		final Dialog gone = comp;
		until("company selection closed", new Check() {
			public boolean ok() {
				return !gone.isShowing();
			}
		});

		click(d, "Exec");
		click(dialog("Company Selection"), "Finish");
		click(dialog("Service execution is initiated as requested."), "OK");
		// the selection is saved; the scan's steps take each connection's role, company 200 by a copy of erp
		assertTrue(fileHas(f, "%A%:200").ok() && fileLacks(f, "%A%:300").ok());
		File plan = new File(data, "server/plans/custom/#nd" + String.format("%05d", cfg.getIdNumber()) + "@admin@localhost.txt");
		waitFile(plan, true);
		until("steps for company 200", fileHas(plan, "os_file:os_path:c200-" + cfg.getIdNumber() + "#erp@admin@localhost:"));
		assertTrue(fileHas(plan, "http_get:http_status:site@admin@localhost:").ok());
	}

	static Check fileHas(final File f, final String s) {
		return new Check() {
			public boolean ok() throws Exception {
				return new String(Files.readAllBytes(f.toPath())).indexOf(s) >= 0;
			}
		};
	}

	static Check fileLacks(final File f, final String s) {
		return new Check() {
			public boolean ok() throws Exception {
				return new String(Files.readAllBytes(f.toPath())).indexOf(s) < 0;
			}
		};
	}
}
