/*
 * Plants an upgrade result and its details in the server's update folder before the admin logs on,
 * then drives the report dialog: Details shows the details text, and a confirmed Delete must
 * remove both files from disk.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The admin logon shows the server's upgrade report; Delete clears it on the server. */
public class UpgradeReportTest extends PortalFixture {

	@Test
	void adminSeesTheUpgradeReportAndDeletesIt() throws Exception {
		File dir = new File(data, "server/update");
		dir.mkdirs();
		File result = new File(dir, "result.txt");
		File details = new File(dir, "details.txt");
		Files.write(result.toPath(), "Upgrade to 3.0.0.1 finished\n".getBytes());
		Files.write(details.toPath(), "step 1: copied 12 files\n".getBytes());

		logon("admin", "admin");
		Dialog report = dialog("Upgrade Result");
		assertTrue(text(report).indexOf("Upgrade to 3.0.0.1 finished") >= 0);
		click(report, "Details");
		click(dialog("step 1: copied 12 files"), "Close");
		click(report, "Delete");
		click(dialog("delete the results file"), "Yes");
		waitFile(result, false);
		waitFile(details, false);
		// The report stays open after Delete, so it is closed before the license dialog that
		// follows it is answered.
		click(report, "Close");
		click(dialog("License missing"), "OK");
	}
}
