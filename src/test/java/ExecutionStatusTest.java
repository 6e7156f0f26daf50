import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.Arrays;


import org.junit.jupiter.api.Test;

/**
 * The execution status of a configuration (popup 34, StatConfiguration) shows its runs on the
 * server and their states: one started later (waiting), one started now (finished; it asks first,
 * as another run of the same service is pending: the execution-limit check).
 */
public class ExecutionStatusTest extends ConfigurationFixture {

	static final String CONNECTIONS = "localhost:os_default@default@localhost:os_local:LOCAL:\n"
		+ "localhost:erp@admin@localhost:erp_server:LOCAL:\n";

	@Test
	void runsAndTheirStatesAreShown() throws Exception {
		TestTree t = logonTree("admin");
		addConnections(t, connections(t), 3); // box, down, erp
		ServiceFolder erp = addService(t, "ERP Company Check");
		Configuration later = addConfiguration(t, erp, "Later", CONNECTIONS);
		Configuration now = addConfiguration(t, erp, "Now", CONNECTIONS);

		Dialog d = tested(later);
		click(d, "Exec");
		click(dialog("Company Selection"), "Finish");
		final CalDialog cal = (CalDialog) dialog("Date Time Chooser");
		onEdt(new Runnable() {
			public void run() {
				cal.calPanel.chYear.setSelectedIndex(cal.calPanel.chYear.getSelectedIndex() + 1);
			}
		});
		click(cal, "OK");
		click(dialog("Service execution will be started at"), "OK");

		d = tested(now);
		click(d, "Now");
		click(d, "Exec");
		click(dialog("Company Selection"), "Finish");
		click(dialog("Another service is already pending on localhost.\nAre you sure to add another task?"), "Yes");
		click(dialog("Service execution is initiated as requested."), "OK");

		act(t, later, "34");
		Dialog st = dialog("Execution Status of Later");
		assertEquals(Arrays.asList("localhost", "Later@admin@localhost-000", "Step waiting", "", ""), row(st));
		waitText(st, "Execution not completed on all servers.");
		click(st, "Close");

		act(t, now, "34");
		st = dialog("Execution Status of Now");
		for (int i = 0; i < 50 && text(st).indexOf("Execution completed on all servers.") < 0; i++) {
			click(st, "Refresh");
			Thread.sleep(200);
		}
		waitText(st, "Execution completed on all servers.");
		assertEquals(Arrays.asList("localhost", "Now@admin@localhost-000", "Execution finished"), row(st).subList(0, 3));
		click(st, "Close");
	}

	/** Opens the configuration for modification and tests its connections: Exec is enabled. */
	private static Dialog tested(Configuration c) throws Exception {
		open(c);
		final Dialog d = dialog("Configuration " + c.lxFolderName);
		click(d, "Test");
		until("Exec enabled", new Check() {
			public boolean ok() {
				return button(d, "Exec").isEnabled();
			}
		});
		return d;
	}

	private static java.util.List row(Dialog d) throws Exception {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < 5; i++)
			v.addElement(cell(d, 0, i));
		return v;
	}
}
