/*
 * Logs on as admin, opens the Configurator tool and works its partner tab through add, duplicate
 * refusal, select, reset, delete and save, then ticks an optional service on the second tab and
 * saves again. After each save, options() reads profiles/admin/options.txt back as text, and
 * hasService() asks the catalogue that ComponentList builds whether the service is offered. Both
 * saves use the same open tool window f.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Partners and optional services (Configurator); an enabled service joins the catalogue. */
public class ConfiguratorTest extends PortalFixture {

	@Test
	void partnersAndAnOptionalServiceAreSaved() throws Exception {
		logon("admin", "admin");
		answer("License missing", "OK");
		Container f = openTool(ToolObj.TOOL_CONFIGURATOR, "Partners and Services");
		waitFor(f, JTabbedPane.class, 0);
		// The service is absent at the start, so the final hasService check shows that the second
		// save added it.
		assertFalse(hasService("Extended System Check"));

		type(f, 0, "PartnerA");
		press(f, "Add");
		type(f, 0, "PartnerB");
		press(f, "Add");
		type(f, 0, "PartnerA");
		click(f, "Add");
		// The second PartnerA is refused with a message, leaving PartnerA and PartnerB in the
		// list.
		answer("Partner PartnerA already present in list of partners", "OK");
		press(f, "Select");
		JTextComponent selected = (JTextComponent) find(f, JTextComponent.class, 1);
		assertEquals("PartnerB", selected.getText());
		press(f, "Reset");
		assertEquals("", selected.getText());
		press(f, "Select");
		// deleting a partner listed before the selected one keeps the selection on PartnerB
		final JComboBox list = (JComboBox) find(f, JComboBox.class, 0);
		// Index 0 is PartnerA; selecting it on the event thread lets the combo box's listeners run
		// as they would for a user's choice.
		onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndex(0);
			}
		});
		press(f, "Delete");
		assertEquals(1, list.getItemCount());
		press(f, "Save");
		assertTrue(options().contains("partner;1;PartnerB"));
		assertFalse(options().contains("PartnerA"));

		final JTabbedPane tp = (JTabbedPane) find(f, JTabbedPane.class, 0);
		final eChoiceTable services = (eChoiceTable) find(f, eChoiceTable.class, 0);
		// Both steps run in one event-thread task; a row is ticked in column 1 only if its column
		// 0 names the service, so a missing row leaves nothing ticked and the asserts below fail.
		onEdt(new Runnable() {
			public void run() {
				tp.setSelectedIndex(1);
				for (int r = 0; r < services.table1.getRowCount(); r++)
					if ("Extended System Check".equals(services.table1.getValueAt(r, 0)))
						services.table1.setValueAt(Boolean.TRUE, r, 1);
			}
		});
		press(f, "Save");
		assertTrue(options().contains("service;1;Extended System Check"));
		assertTrue(hasService("Extended System Check"));
	}

	// the catalogue as TestTree reads it for the tree popup (Add > Services)
	private static boolean hasService(String name) {
		ServiceFolder[] sf = new ComponentList(LxPortal.sCodeBase, LxPortal.lxmpLogin).getServiceFolders();
		// getServiceFolders may return null, which the loop's guard turns into false.
		for (int i = 0; sf != null && i < sf.length; i++) {
			if (name.equals(sf[i].lxFolderName))
				return true;
		}
		return false;
	}

	// profiles/admin/options.txt with its "#!" Base64 lines decoded
	private static String options() throws Exception {
		List lines = Files.readAllLines(new File(data, "profiles/admin/options.txt").toPath());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String s = (String) lines.get(i);
			// A line starting with "#!" holds Base64 after those two characters and is decoded as
			// UTF-8; other lines are kept as they are. Each line ends with a newline, so
			// contains() can match whole entries such as "partner;1;PartnerB".
			sb.append(s.startsWith("#!") ? new String(Base64.getDecoder().decode(s.substring(2)), "UTF-8") : s).append('\n');
		}
		return sb.toString();
	}
}
