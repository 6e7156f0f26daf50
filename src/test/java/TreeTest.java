import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The first logon builds the tree from config.xml; Save writes config.bin and run-time.xml,
 * and a new logon brings the same tree back from config.bin, or from run-time.xml without it.
 */
public class TreeTest extends PortalFixture {

	@Test
	void savedTreeComesBackFromConfigBinAndFromRunTimeXml() throws Exception {
		LxPortal portal = logon("admin", "admin");
		click(dialog("License missing"), "OK");
		String first = tree();
		assertTrue(first.indexOf("6 Recycle Bin") > 0 && first.indexOf("12 Remote Servers") > 0, first);

		File dir = new File(data, "profiles/admin");
		File bin = new File(dir, "config.bin");
		File xml = new File(dir, "run-time.xml");
		choose("File", "Save");
		waitFile(bin, true);
		waitFile(xml, true);
		new File(dir, "config.xml").delete();
		xml.delete();
		logonAgain(portal);
		assertEquals(first, tree()); // from config.bin alone

		choose("File", "Save");
		waitFile(xml, true);
		bin.delete();
		logonAgain(portal);
		assertEquals(first, tree()); // from run-time.xml alone
	}

	private static void logonAgain(LxPortal portal) throws Exception {
		choose("File", "Exit");
		signOn(portal, "admin", "admin");
		click(dialog("License missing"), "OK");
	}

	/** The shown tree, one folder a line: type and name, indented by depth. */
	private static String tree() throws Exception {
		JTree t = (JTree) shown(JTree.class);
		StringBuffer b = new StringBuffer();
		add(b, (DefaultMutableTreeNode) t.getModel().getRoot(), "");
		return b.toString();
	}

	private static void add(StringBuffer b, DefaultMutableTreeNode n, String indent) {
		b.append(indent).append(n instanceof Folder ? ((Folder) n).getFolderType() : -1).append(' ').append(n).append('\n');
		for (int i = 0; i < n.getChildCount(); i++)
			add(b, (DefaultMutableTreeNode) n.getChildAt(i), indent + "  ");
	}
}
