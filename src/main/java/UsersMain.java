/*
 * Builds the Portal Users tool as three tabs: a Password page, a Users page and a Permissions page
 * backed by GrantRevoke. init asks UserManager whether the logged-in profile may create users and
 * enables the second and third tabs only then, filling the user list at once. Every button routes
 * to actionPerformed, which checks the fields, calls UserManager and ends with one message holding
 * the outcome or the manager's error details. Picking a user in the list copies the name into the
 * User ID field and into GrantRevoke, so both pages act on the same user.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Portal Users tool (tool 2). Every user changes his own password here. Users allowed to create
 * users (canCreateUser) also list, create and delete users, set other users' passwords and grant
 * or revoke that permission (GrantRevoke panel).
 */
public class UsersMain extends eSwingApplet implements ActionListener, ListSelectionListener
{
	private static final String title = "Portal Users";
	/**
	 * Label and field widths shared by row and addPassword, so every label and field lines up in
	 * one column.
	 */
	private static final int iWlbl = 120, iWtxt = 150;

	private UserManager usermanager;
	private GrantRevoke grantRevoke;
	private JList lstUsers;
	private eSwingTextField usrTF;
	private JPasswordField pwdPF, pwd2PF, oldPF, newPF, new2PF;
	private eSwingButton btnCreate, btnDelete, btnSetPwd, btnChange, btnClose;

	public void init()
	{
		setStyle(title);
		usermanager = new UserManager(LxPortal.lxmpLogin);

		// Stays false when the permission check throws, so a failed lookup leaves only the own
		// password page usable.
		boolean bPermit = false;
		try
		{
			bPermit = usermanager.canCreateUser(LxPortal.PROFILE);
		}
		catch (JHLException ex)
		{
			myMsg("Unable to read your permissions.\nError: " + ex.getMessage());
		}

		// The pane is sized from the applet bounds less a margin; the user list below takes that
		// height less 150 to leave room for the page title and button row.
		int tpWidth = getBounds().width - 10;
		int tpHeight = getBounds().height - 15;
		JTabbedPane tabbedPane = new JTabbedPane();
		LxPortal.setMainFont(tabbedPane);
		tabbedPane.setSize(tpWidth, tpHeight);

		// own password
		JPanel fields = new JPanel(new GridLayout(0, 1));
		oldPF = addPassword(fields, "Old Password");
		newPF = addPassword(fields, "New Password");
		new2PF = addPassword(fields, "Confirm Password");
		btnChange = makeButton("Change", "Change your password");
		tabbedPane.addTab("Password", makePage("Change Password of " + LxPortal.PROFILE, fields, new eSwingButton[] { btnChange }, null));

		// users
		lstUsers = new JList();
		lstUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstUsers.addListSelectionListener(this);
		JScrollPane sp = new JScrollPane(lstUsers);
		sp.setPreferredSize(new Dimension(130, tpHeight - 150));
		fields = new JPanel(new GridLayout(0, 1));
		usrTF = new eSwingTextField("", iWtxt, 23);
		usrTF.setToolTipText("Name of the user");
		fields.add(row("User ID", usrTF));
		pwdPF = addPassword(fields, "Password");
		pwd2PF = addPassword(fields, "Confirm Password");
		btnCreate = makeButton("Create", "Create this user");
		btnDelete = makeButton("Delete", "Delete this user and the user's profile");
		btnSetPwd = makeButton("Set Password", "Give this user the password");
		tabbedPane.addTab("Users", makePage("Manage Users", fields,
			new eSwingButton[] { btnCreate, btnDelete, btnSetPwd }, sp));

		// Gets the same size as the tabbed pane; its user is set later by valueChanged.
		grantRevoke = new GrantRevoke(tpWidth, tpHeight, null);
		tabbedPane.addTab("Permissions", grantRevoke);

		// Without the permission only the own password can be changed.
		tabbedPane.setEnabledAt(1, bPermit);
		tabbedPane.setEnabledAt(2, bPermit);
		if (bPermit)
			refreshUsers();

		btnClose = makeButton("Close", "Close " + title);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		south.add(btnClose);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// Close returns before the shared message at the end, so no dialog is shown for it.
		if (src == btnClose)
		{
			getDesktopListener().unloadContent(getIndex());
			return;
		}
		String sMsg = null;
		try
		{
			if (src == btnChange)
			{
				String sNew = newPassword(newPF, new2PF);
				// newPassword has already shown its message and moved the focus, so returning here
				// skips the final myMsg.
				if (sNew == null)
					return;
				// On success the desktop listener is told the new password before the three fields
				// are cleared.
				if (usermanager.changePassword(LxPortal.PROFILE, sNew, new String(oldPF.getPassword())))
				{
					getDesktopListener().passwordChanged(sNew);
					sMsg = "Your password has been changed.";
					oldPF.setText("");
					newPF.setText("");
					new2PF.setText("");
				}
				else
					sMsg = usermanager.getErrorDetails();
			}
			else
			{
				// Every remaining button needs a user ID; input such as "  " trims to empty and
				// stops with a prompt.
				String sUser = usrTF.getText().trim();
				if (sUser.length() == 0)
				{
					myMsg("Please give a value for User ID");
					usrTF.requestFocus();
					return;
				}
				if (src == btnDelete)
				{
					// Any answer other than 0 (yes) cancels the delete.
					if (MessageDialog.yesNoMessage(title, "Delete user " + sUser + " and the user's profile?") != 0)
						return;
					sMsg = usermanager.deleteProfile(sUser, null) ? "User " + sUser + " deleted." : usermanager.getErrorDetails();
				}
				else
				{
					String sPwd = newPassword(pwdPF, pwd2PF);
					if (sPwd == null)
						return;
					if (src == btnCreate)
						sMsg = usermanager.createUser(sUser, sPwd) ? "User " + sUser + " created." : usermanager.getErrorDetails();
					else
						sMsg = usermanager.changePassword(sUser, sPwd) ? "Password of user " + sUser + " changed." : usermanager.getErrorDetails();
				}
				// Only create and delete change the set of users, so only they reload the list;
				// the password fields are cleared after every user action, delete included.
				if (src != btnSetPwd)
					refreshUsers();
				pwdPF.setText("");
				pwd2PF.setText("");
			}
		}
		catch (JHLException ex)
		{
			// A JHLException from any manager call becomes the message, so the user still sees
			// exactly one dialog.
			sMsg = "Request failed.\nError: " + ex.getMessage();
		}
		myMsg(sMsg);
	}

	/** A user picked in the list is the one the Users and Permissions pages act on. */
	public void valueChanged(ListSelectionEvent e)
	{
		Object o = lstUsers.getSelectedValue();
		// Adjusting events are skipped, and a null value occurs when the selection is cleared, for
		// example after refreshUsers replaces the list data.
		if (e.getValueIsAdjusting() || o == null)
			return;
		usrTF.setText(o.toString());
		grantRevoke.setUser(o.toString());
	}

	public void destroy()
	{
		// Marks the Users tool as enabled again in ToolObj when the applet is destroyed.
		ToolObj.setToolEnabled(ToolObj.TOOL_CUSERS, true);
	}

	private void refreshUsers()
	{
		try
		{
			String[] users = usermanager.getUsersList();
			// A null result becomes an empty array, so the list is emptied instead of keeping
			// stale names.
			lstUsers.setListData((users == null) ? new String[0] : users);
		}
		catch (JHLException ex)
		{
			myMsg("Unable to read the list of users.\nError: " + ex.getMessage());
		}
	}

	/** The new password, or null (after a message) when it is empty or not confirmed. */
	private String newPassword(JPasswordField pf, JPasswordField pf2)
	{
		// The empty check comes first: an empty first field gives "Please give a password." even
		// when the confirmation holds text, and either failure puts the focus back on the first
		// field.
		String s = new String(pf.getPassword());
		if (s.length() == 0)
			myMsg("Please give a password.");
		else if (!s.equals(new String(pf2.getPassword())))
			myMsg("The passwords do not match.");
		else
			return s;
		pf.requestFocus();
		return null;
	}

	private JPasswordField addPassword(JPanel fields, String label)
	{
		JPasswordField pf = new JPasswordField("");
		LxPortal.setMainFont(pf);
		Dimension dim = new Dimension(iWtxt, 23);
		pf.setMinimumSize(dim);
		pf.setPreferredSize(dim);
		fields.add(row(label, pf));
		return pf;
	}

	private JPanel row(String label, JComponent field)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
		p.add(new eSwingLabel(label, iWlbl, 25));
		p.add(field);
		return p;
	}

	private eSwingButton makeButton(String label, String tip)
	{
		eSwingButton b = new eSwingButton(label, 110, 23);
		b.setToolTipText(tip);
		b.addActionListener(this);
		return b;
	}

	/** Titled page: optional list on the left, the fields, and a button row below them. */
	private JPanel makePage(String border, JPanel fields, eSwingButton[] btns, JComponent west)
	{
		JPanel page = new JPanel(new BorderLayout());
		page.setBorder(LxPortal.makeTitledBorder(border));
		JPanel center = new JPanel(new BorderLayout(10, 10));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		if (west != null)
			center.add(west, BorderLayout.WEST);
		JPanel top = new JPanel(new BorderLayout());
		// The fields sit in NORTH of their own BorderLayout panel, so they keep their preferred
		// height instead of stretching over the page.
		top.add(fields, BorderLayout.NORTH);
		center.add(top, BorderLayout.CENTER);
		page.add(center, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		for (int i = 0; i < btns.length; i++)
			buttons.add(btns[i]);
		page.add(buttons, BorderLayout.SOUTH);
		return page;
	}

	private void myMsg(String s)
	{
		MessageDialog.okMessage(title, s);
	}
}
