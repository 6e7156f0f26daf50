import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Configurations on the server, not yet in the tree, are added to a service folder (popup 25,
 * ConfigDialog): the user's own and the default ones of this host, under a name of his choice.
 */
public class AddConfigurationTest extends ConfigurationFixture {

	@Test
	void existingConfigurationsAreAdded() throws Exception {
		TestTree t = logonTree("admin");
		ServiceFolder sc = addService(t, "System Check");

		act(t, sc, "25");
		Dialog d = dialog("Add Configuration");
		assertEquals(Arrays.asList("Disk_check", "Weekly_check#default"), items(combo(d, 0)));
		select(combo(d, 0), 1);
		type(d, 0, "Weekly");
		click(d, "Finish");
		Configuration weekly = (Configuration) child(sc, "Weekly");
		assertEquals("system/Weekly_check@default@localhost.txt", weekly.getServerFilePath());

		act(t, sc, "25");
		d = dialog("Add Configuration");
		assertEquals(Arrays.asList("Disk_check"), items(combo(d, 0)));
		click(d, "Finish");
		assertEquals("Disk_check@admin@localhost.txt", ((Configuration) child(sc, "Disk_check")).getServerFileName());

		act(t, sc, "25");
		click(dialog("All configurations already in your tree"), "OK");
	}
}
