import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Modal two-list picker. newSelection offers the items of a combo box (without the "Select" item
 * 0) in a source list; > >> < << move them to and from the chosen list. After OK, getSelection
 * holds the chosen items as Integer (combo index - 1); after Cancel it is null.
 */
public class LxSelectionDialog extends JDialog implements ActionListener
{
	private JList			lstSrc, lstSel;
	private eSwingButton	btnAdd, btnAddAll, btnRem, btnRemAll, btnOK, btnCancel;
	// labels of combo items 1..n-1; vSrc and vSel hold Integer indices into it
	private Vector			vItems	=	new Vector(),
							vSrc	=	new Vector(),
							vSel	=	new Vector(),
							vResult	=	null;

	public LxSelectionDialog(JDialog owner, String title, int width, int height, String[] texts)
	{
		super(owner, title, true);
		setVisible(false);
		setSize(width, height);
		setResizable(false);
		LxPortal.setDialogLocation(this);

		lstSrc	=	new JList();
		lstSel	=	new JList();
		LxPortal.setMainFont(lstSrc);
		LxPortal.setMainFont(lstSel);

		// The two lists share the width left over by the 80 px button column.
		int listW = (width - 80) / 2;
		eSwingPanelFrame pnlSrc = new eSwingPanelFrame(new BorderLayout(), texts[1]);
		pnlSrc.add(new JScrollPane(lstSrc), BorderLayout.CENTER);
		pnlSrc.setPreferredSize(new Dimension(listW, height));
		eSwingPanelFrame pnlSel = new eSwingPanelFrame(new BorderLayout(), texts[0]);
		pnlSel.add(new JScrollPane(lstSel), BorderLayout.CENTER);
		pnlSel.setPreferredSize(new Dimension(listW, height));

		btnAdd		=	makeButton(">", texts[2]);
		btnAddAll	=	makeButton(">>", texts[3]);
		btnRem		=	makeButton("<", texts[4]);
		btnRemAll	=	makeButton("<<", texts[5]);
		eSwingPanel pnlMove = new eSwingPanel(new GridBagLayout(), false);
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx	=	0;
		gc.insets	=	new Insets(4, 0, 4, 0);
		pnlMove.add(btnAdd, gc);
		pnlMove.add(btnAddAll, gc);
		pnlMove.add(btnRem, gc);
		pnlMove.add(btnRemAll, gc);

		eSwingPanel pnlMain = new eSwingPanel(new BorderLayout(), false);
		pnlMain.add(pnlSrc, BorderLayout.WEST);
		pnlMain.add(pnlMove, BorderLayout.CENTER);
		pnlMain.add(pnlSel, BorderLayout.EAST);

		btnOK		=	new eSwingButton("OK");
		btnCancel	=	new eSwingButton("Cancel");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		eSwingPanel pnlButton = new eSwingPanel(false);
		pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnlButton.add(btnOK);
		pnlButton.add(btnCancel);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(pnlMain, BorderLayout.CENTER);
		contentPane.add(pnlButton, BorderLayout.SOUTH);
	}

	private eSwingButton makeButton(String label, String tip)	{
		eSwingButton btn = new eSwingButton(label, 50, 23);
		btn.setToolTipText(tip);
		btn.addActionListener(this);
		return btn;
	}

	/**
	 * Offers items 1..n-1 of the combo with nothing chosen, and blocks until OK, Cancel or close.
	 */
	public void newSelection(JComboBox source)	{
		vItems.removeAllElements();
		for (int i = 1; i < source.getItemCount(); i++)
			vItems.addElement(source.getItemAt(i).toString());
		vSel.removeAllElements();
		vResult = null;
		refreshLists();
		setVisible(true);
	}

	/**
	 * Integer indices (combo index - 1) in the order chosen, or null after Cancel.
	 */
	public Vector getSelection()	{
		return vResult;
	}

	// The source list shows, in combo order, every item not yet chosen.
	private void refreshLists()	{
		vSrc.removeAllElements();
		for (int i = 0; i < vItems.size(); i++)	{
			Integer idx = new Integer(i);
			if (!vSel.contains(idx))
				vSrc.addElement(idx);
		}
		lstSrc.setListData(labels(vSrc));
		lstSel.setListData(labels(vSel));
	}

	private Vector labels(Vector vIdx)	{
		Vector vLab = new Vector();
		for (int i = 0; i < vIdx.size(); i++)
			vLab.addElement(vItems.elementAt(((Integer)vIdx.elementAt(i)).intValue()));
		return vLab;
	}

	public void actionPerformed(ActionEvent e)	{
		Object src = e.getSource();
		if (src == btnAdd)	{
			int[] sel = lstSrc.getSelectedIndices();
			for (int i = 0; i < sel.length; i++)
				vSel.addElement(vSrc.elementAt(sel[i]));
		}
		else if (src == btnAddAll)	{
			for (int i = 0; i < vSrc.size(); i++)
				vSel.addElement(vSrc.elementAt(i));
		}
		else if (src == btnRem)	{
			int[] sel = lstSel.getSelectedIndices();
			// removed from the end so the earlier positions stay valid
			for (int i = sel.length - 1; i >= 0; i--)
				vSel.removeElementAt(sel[i]);
		}
		else if (src == btnRemAll)
			vSel.removeAllElements();
		else if (src == btnOK)	{
			vResult = (Vector)vSel.clone();
			setVisible(false);
			return;
		}
		else if (src == btnCancel)	{
			setVisible(false);
			return;
		}
		refreshLists();
	}
}
