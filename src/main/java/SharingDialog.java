import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog for the sharing properties of a folder: the share name, and per portal user whether
 * the folder is shared with them and with which rights. After OK, getStatus is true and
 * getuserAccess holds "user|rights" for each shared user (empty = not shared).
 */
public class SharingDialog extends JDialog implements ActionListener
{
	private static final String[]	COLUMNS	=	{"User", "Shared", "Rights"};
	private static final String[]	RIGHTS	=	{"Read", "Read/Write"};

	private eSwingTextField		tfName;
	private JTable				tblUsers;
	private DefaultTableModel	model;
	private eSwingButton		btnOK, btnCancel;
	private boolean				bStatus		=	false;
	private String				sDefName, sShareName;
	private Vector				vAccess		=	null;

	/**
	 * @param shareName		current share name, also the default when the field is left empty
	 * @param permissions	current "user|rights" entries, shown as shared
	 */
	public SharingDialog(Dialog owner, String title, String shareName, Vector permissions)
	{
		super(owner, title, true);
		setVisible(false);
		setSize(360, 320);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		LxPortal.setDialogLocation(this);
		sDefName	=	shareName;
		sShareName	=	shareName;

		model = new DefaultTableModel(COLUMNS, 0) {
			public Class getColumnClass(int col) {
				return (col == 1) ? Boolean.class : String.class;
			}
			public boolean isCellEditable(int row, int col) {
				return col > 0;
			}
		};
		// All portal users except the owner, initially not shared.
		String[] users = null;
		try {
			users = new UserManager(LxPortal.lxmpLogin).getUsersList();
		}
		catch (JHLException e) {
			MessageDialog.okMessage(title, "Failed to read the user list [" + e.getMessage() + "]", owner);
		}
		if (users != null) {
			for (int i = 0; i < users.length; i++) {
				if (!users[i].equals(LxPortal.PROFILE))
					model.addRow(new Object[] {users[i], Boolean.FALSE, RIGHTS[0]});
			}
		}
		// Current shares are marked with their rights; a user missing from the list keeps a row.
		for (int i = 0; i < permissions.size(); i++) {
			String entry = (String)permissions.elementAt(i);
			String user = entry.substring(0, entry.indexOf('|'));
			int row = findRow(user);
			if (row < 0) {
				model.addRow(new Object[] {user, Boolean.FALSE, RIGHTS[0]});
				row = model.getRowCount() - 1;
			}
			model.setValueAt(Boolean.TRUE, row, 1);
			model.setValueAt(entry.substring(entry.indexOf('|') + 1), row, 2);
		}

		tblUsers = new JTable(model);
		LxPortal.setMainFont(tblUsers);
		JComboBox cbRights = new JComboBox(RIGHTS);
		LxPortal.setMainFont(cbRights);
		tblUsers.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(cbRights));

		eSwingPanel pnlName = new eSwingPanel();
		pnlName.add(new eSwingLabel("Share name:", 70, 20));
		tfName = new eSwingTextField(shareName, 250, 20);
		tfName.setToolTipText("Name under which other users see this folder");
		pnlName.add(tfName);

		eSwingPanelFrame pnlUsers = new eSwingPanelFrame(new BorderLayout(), "Share with");
		pnlUsers.add(new JScrollPane(tblUsers), BorderLayout.CENTER);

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
		contentPane.add(pnlName, BorderLayout.NORTH);
		contentPane.add(pnlUsers, BorderLayout.CENTER);
		contentPane.add(pnlButton, BorderLayout.SOUTH);
	}

	private int findRow(String user) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (user.equals(model.getValueAt(i, 0)))
				return i;
		}
		return -1;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			// a cell still being edited counts
			if (tblUsers.isEditing())
				tblUsers.getCellEditor().stopCellEditing();
			sShareName = tfName.getText().trim();
			if (sShareName.length() <= 0)
				sShareName = sDefName;
			vAccess = new Vector();
			for (int i = 0; i < model.getRowCount(); i++) {
				if (((Boolean)model.getValueAt(i, 1)).booleanValue())
					vAccess.addElement(model.getValueAt(i, 0) + "|" + model.getValueAt(i, 2));
			}
			bStatus = true;
		}
		dispose();
	}

	/** true when the dialog was closed with OK */
	public boolean getStatus() {
		return bStatus;
	}

	/** "user|rights" for each user the folder is shared with */
	public Vector getuserAccess() {
		return vAccess;
	}

	public String getShareName() {
		return sShareName;
	}
}
