/*
 * Logs on and displays the demo container's output once, then keeps its PresentationPanel and
 * tabbed pane in static fields that both tests share. Charts are added through the panel's pop-up
 * menu and the Graph Name dialog. One test saves a bar chart as GIF and decodes it again. The
 * other prints a plot and waits for a matching new file in the PDF folder under the user's home.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * An output displayed from Master Download (the demo container): its tabs, bar, pie and plot
 * charts added from the pop-up menu for the question shown (titled with it), a chart saved as a GIF
 * file, and a chart printed through the print service (a CUPS printer; cups-pdf writes
 * ~/PDF/<chart title>...pdf).
 */
public class ViewOutputTest extends ScanFixture {

	/**
	 * Null until view first runs; every later test in the class reuses it.
	 */
	private static PresentationPanel view;
	private static JTabbedPane pane;

	@Test
	void chartsAreAddedAndSavedAsGif() throws Exception {
		view();
		chart(view.addBarChart, "Memory", "Used", "Used bar");
		chart(view.addPieChart, "Memory", "Total", "Total pie");
		chart(view.addPlotChart, "Total", "Used", "Total plot");
		assertTrue(titles(pane).endsWith("Used bar Total pie Total plot"), titles(pane));

		select("Used bar");
		// The nanoTime in the name keeps the file apart from earlier runs' files; the path lies
		// beside data, not inside it.
		File gif = new File(data, "../chart-" + System.nanoTime() + ".gif");
		popup(view.save);
		chooseFile(gif);
		final File f = gif;
		final BufferedImage[] img = new BufferedImage[1];
		// The file may exist before it is complete, so it is polled until ImageIO decodes it.
		until("the chart written as GIF", new Check() {
			public boolean ok() throws Exception {
				img[0] = f.length() > 0 ? ImageIO.read(f) : null;
				return img[0] != null;
			}
		});
		assertTrue(new String(java.nio.file.Files.readAllBytes(gif.toPath()), "ISO-8859-1").startsWith("GIF8"));
		assertEquals(pane.getSelectedComponent().getSize(), new java.awt.Dimension(img[0].getWidth(), img[0].getHeight()));
		// Samples every third pixel in each direction; more than three distinct colours show that
		// a chart was drawn, not a blank area.
		HashSet colours = new HashSet();
		for (int x = 0; x < img[0].getWidth(); x += 3)
			for (int y = 0; y < img[0].getHeight(); y += 3)
				colours.add(img[0].getRGB(x, y));
		assertTrue(colours.size() > 3, "the GIF shows the chart: " + colours.size() + " colours");
	}

	@Test
	void chartPrintsToThePrintService() throws Exception {
		Assumptions.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "no printer (CUPS) on this machine");
		view();
		chart(view.addPlotChart, "Total", "Used", "Printed plot");
		final File dir = new File(System.getProperty("user.home"), "PDF");
		// Taking one second off the start lets a file whose timestamp falls just before the click
		// still count.
		final long start = System.currentTimeMillis() - 1000;
		popup(view.print);
		Dialog d = dialog("Print");
		final AbstractButton ok = exact(d, "Print");
		onEdt(new Runnable() {
			public void run() {
				ok.doClick();
			}
		});
		// Only a file named after the chart source, newer than start and over 1000 bytes counts,
		// so PDFs already in the folder are ignored.
		until("the chart printed to " + dir, new Check() {
			public boolean ok() {
				File[] l = dir.listFiles();
				for (int i = 0; l != null && i < l.length; i++)
					if (l[i].getName().startsWith("Memory_Usage") && l[i].lastModified() >= start && l[i].length() > 1000)
						return true;
				return false;
			}
		});
	}

	// logs on once and displays the demo container from Master Download
	private static void view() throws Exception {
		if (view != null)
			return;
		logonTree("admin");
		Container md = openTool(ToolObj.TOOL_LOAD, "Master Download");
		JComboBox list = (JComboBox) waitFor(md, JComboBox.class, 0);
		MasterDownloadTest.select(list, "demo-system-view");
		press(md, "Display");
		view = (PresentationPanel) waitFor(MasterDownloadTest.window("Output: demo-system-view"), PresentationPanel.class, 0);
		pane = (JTabbedPane) waitFor(view, JTabbedPane.class, 0);
		// These are the tab titles before any chart is added; the chart tabs appended later are
		// checked with endsWith.
		assertEquals("Matrix BarChart LineChart Question Info Log Information", titles(pane));
	}

	// adds a chart of the columns with that name through the pop-up menu and the chart dialog
	private static void chart(JMenuItem item, final String c1, final String c2, final String name) throws Exception {
		// With the count taken before the dialog, the loop below waits up to 50 times 100 ms, five
		// seconds, for the new chart tab.
		int n = pane.getTabCount();
		popup(item);
		final Dialog d = dialog("Graph Name");
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(d, JComboBox.class, 0)).setSelectedItem(c1);
				((JComboBox) find(d, JComboBox.class, 1)).setSelectedItem(c2);
				((JTextField) find(d, JTextField.class, 0)).setText(name);
			}
		});
		click(d, "OK");
		for (int i = 0; i < 50 && pane.getTabCount() == n; i++)
			Thread.sleep(100);
		assertTrue(pane.getSelectedComponent() instanceof eChart);
	}

	// right-clicks the question's tabs and chooses the item of the pop-up menu
	private static void popup(final JMenuItem item) throws Exception {
		rightClick(pane);
		until("the pop-up menu", new Check() {
			public boolean ok() {
				return view.LxPopUp.isShowing();
			}
		});
		onEdt(new Runnable() {
			public void run() {
				view.LxPopUp.setVisible(false);
			}
		});
		// The menu is hidden before the item fires. invokeLater lets popup return at once, because
		// save and print open dialogs that the caller must still answer.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	private static void select(final String title) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				pane.setSelectedIndex(pane.indexOfTab(title));
			}
		});
	}

	/**
	 * Walks the buttons by index until find returns null, and returns the first whose text equals
	 * label exactly; if none matches, it throws AssertionError.
	 */
	private static AbstractButton exact(Container c, String label) {
		for (int i = 0; find(c, AbstractButton.class, i) != null; i++) {
			AbstractButton b = (AbstractButton) find(c, AbstractButton.class, i);
			if (label.equals(b.getText()))
				return b;
		}
		throw new AssertionError("no button " + label);
	}
}
