import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * A question group opens its wizard (welcome, now or later); run now, it shows its progress
 * to the end and displays its output; run later (calendar), it waits on the server. The task
 * executor option is on for admin: without the scheduler's TSK_CREATE the plan is run later directly.
 */
public class QuestionGroupTest extends ScanFixture {

	@Test
	void groupRunsNowAndLater() throws Exception {
		TestTree t = logonTree("admin");
		Folder os = child(connections(t), "os_default");
		act(t, child(os, "OS Questions"), "1");
		Container c = frame("OS Questions");
		WrappingLabel welcome = (WrappingLabel) waitFor(c, WrappingLabel.class, 0);
		assertEquals("These questions look at the operating system of this connection.", welcome.getTextValue());
		press(c, "Next");
		press(c, "Finish");
		String s = waitText(c, "Execution finished");
		assertTrue(s.indexOf("Steps done: 4 of 4") >= 0, s);
		press(c, "Display");
		JTree viewer = (JTree) waitFor(frameNamed("Output: "), JTree.class, 0);
		assertEquals("[Connections, os_default@default@localhost, Uptime and Load, Memory Usage, Running Processes, Kernel Version]",
			rows(viewer));

		act(t, child(os, "OS Check"), "1");
		c = frame("OS Check");
		press(c, "Next");
		final JTextField name = (JTextField) waitFor(c, JTextField.class, 0);
		final JRadioButton later = (JRadioButton) button(c, "Later");
		onEdt(new Runnable() {
			public void run() {
				name.setText("Later1");
			}
		});
		final Dialog cal = laterNextYear(c);
		until("Later chosen", new Check() {
			public boolean ok() {
				return later.isSelected() && !cal.isShowing();
			}
		});
		press(c, "Finish");
		click(dialog("Task will get executed on"), "OK");
		assertEquals("Step waiting", state("Later1"));
	}

	private static Container frameNamed(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			Frame[] f = Frame.getFrames();
			for (int j = 0; j < f.length; j++)
				if (f[j].isShowing() && f[j].getTitle().startsWith(title))
					return f[j];
			Thread.sleep(100);
		}
		throw new AssertionError("no frame " + title);
	}

	private static String rows(JTree t) {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < t.getRowCount(); i++) {
			t.expandRow(i);
		}
		for (int i = 0; i < t.getRowCount(); i++)
			v.addElement(t.getPathForRow(i).getLastPathComponent().toString());
		return v.toString();
	}
}
