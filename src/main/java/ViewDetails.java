import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Non-modal dialog showing a read-only table of details (e.g. the parameters of a connection)
 * with a Close button. The owner is the parent itself when it is a window, otherwise the window
 * containing it, so the dialog stays usable next to a modal parent dialog.
 */
public class ViewDetails extends JDialog implements ActionListener
{
	public ViewDetails(Component parent, String title, String[] columnNames,
					   String[][] data, int[] columnWidths, int width, int height)
	{
		super(parent instanceof Window ? (Window) parent
									   : SwingUtilities.getWindowAncestor(parent), title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(width, height);

		// table area: the dialog less its border, title bar and button panel
		int wt = width - 30, ht = height - 90;
		TableView tv = new TableView(data, columnNames, title, wt, ht);
		JTable jt = tv.MyTable;
		jt.setPreferredScrollableViewportSize(new Dimension(wt, ht));
		// each column at least as wide as its header and the width asked for
		int[] iWid = new int[columnNames.length];
		TableView.setHeaderWidth(jt, columnNames, iWid);
		for (int i=0; i < iWid.length; i++)
		{	if (columnWidths[i] > iWid[i])
				iWid[i] = columnWidths[i];
		}
		TableView.calcColumnSizes(jt, iWid);

		eSwingButton closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Close window");
		closeBtn.addActionListener(this);

		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPnl.add(closeBtn);
		getContentPane().setLayout(new BorderLayout(5,5));
		getContentPane().add(tv, BorderLayout.CENTER);
		getContentPane().add(btnPnl, BorderLayout.SOUTH);
		validate();
	}

	public void actionPerformed(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}
}
