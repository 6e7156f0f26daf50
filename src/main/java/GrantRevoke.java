/*
 * Panel where an operator types a user ID and presses Enable or Disable to set that user's
 * create/delete-users permission flag. actionPerformed trims and checks the ID, stores it in
 * currentUser, asks isChangeAllowed whether the user may be changed, then calls
 * createUserPermission with 1 or 0 and shows the outcome in a message dialog. currentUser is
 * shared between those two methods, so isChangeAllowed relies on actionPerformed having already
 * set it to a non-null value. setUser and getUser let other code fill or read the ID field with
 * the same trimming.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/////////////////////////////////////////////////////////////////////////////////////////////
//
//    GrantRevoke: Panel for assigning the permission to create or delete
//                 user accounts to another user account.
//                 The value is just an integer flag: 1 (enable) or 0 (disable).

public class GrantRevoke extends JPanel implements ActionListener  {

    /**
     * Both buttons report to this panel; actionPerformed tells them apart by comparing the action
     * command with the texts "Enable" and "Disable".
     */
    private eSwingButton btnEnable, btnDisable;
    private eSwingTextField usr_TF;
    private UserManager usermanager;
    /**
     * Set only in actionPerformed, to the trimmed field text, or null when that text is blank.
     */
    private String currentUser = null;

    public GrantRevoke(int width, int height, JPanel statusPanel) { 

        // Main panel for these objects.
        JPanel northCenterPanel = new JPanel(new BorderLayout());
        northCenterPanel.setBorder(LxPortal.makeTitledBorder("Enable/Disable Permissions"));

        // Panel from north of northCenterPanel.
        WrappingLabel wrappingLabel = new WrappingLabel(new StringBuffer().append("Permission to create or delete other users can be enabled or disabled.").append(" ")
                                                                                 .append("When enabled, these users also can assign it to other users.").toString());
        wrappingLabel.setSize(width - 60, 60);
        JPanel NCalign = new JPanel( new FlowLayout(FlowLayout.LEFT, 20, 10));
        NCalign.add(wrappingLabel);

        // Panel from center of northcenterPanel.
        eSwingLabel lblUser = new eSwingLabel("User ID", 50, 30);
        usr_TF = new eSwingTextField("", 100, 20);
        usr_TF.setToolTipText("Name of user for which to adjust permissions");
        JPanel CCalign = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 1));

        JPanel UserPanel = new JPanel(new GridLayout(1, 1));
        // UserPanel has not been laid out yet, so a freshly created Swing panel reports a bounds
        // width of 0 here.
        int userPanelWide = UserPanel.getBounds().width;
        eSwingPanel UPalign = new eSwingPanel(userPanelWide, 30, false);
        UPalign.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 1));
        UPalign.add(lblUser);
        UPalign.add(usr_TF);
        UserPanel.add(UPalign);
        CCalign.add(UserPanel);

        // Panel from south of same.
        btnEnable = new eSwingButton("Enable");
        btnEnable.addActionListener(this);
        btnEnable.setToolTipText("Press here to set permission to create/delete users");
        btnDisable = new eSwingButton("Disable");
        btnDisable.addActionListener(this);
        btnDisable.setToolTipText("Press here to reset permission to create/delete users");
        JPanel southCenterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        southCenterPanel.add(btnEnable);
        southCenterPanel.add(btnDisable);

        // Define the northCenterPanel.
        northCenterPanel.add(NCalign, BorderLayout.NORTH);
        northCenterPanel.add(CCalign, BorderLayout.CENTER);
        northCenterPanel.add(southCenterPanel, BorderLayout.SOUTH);

        // Define this panel.
        setLayout(new BorderLayout());
        add(northCenterPanel, BorderLayout.CENTER);
        // A null statusPanel simply leaves the south area of this panel empty.
        if ( statusPanel != null ) {
            add(statusPanel, BorderLayout.SOUTH);
        }

        // One UserManager is built when the panel is created, from the login held in
        // LxPortal.lxmpLogin at that moment.
        usermanager = new UserManager(LxPortal.lxmpLogin);
    }

    /**
     * Refuses changes to the logged-in profile itself and to the reserved names admin, default and
     * push. On refusal it shows the reason and returns focus to the ID field. It assumes
     * currentUser is non-null.
     */
    private boolean isChangeAllowed() {
        String popupMesg = null;
        if ( LxPortal.PROFILE.equals(currentUser)) {
            popupMesg = "You can't change your own permissions.";
        } else {
            // These comparisons are case-sensitive, so for example "Admin" is not blocked.
            if ( currentUser.equals("admin") || currentUser.equals("default") || currentUser.equals("push") ) {
                popupMesg = new StringBuffer().append("You can't change permissions of user ").append(currentUser).append(".").toString();
            }
        }
        if ( popupMesg == null ) {
            return true;
        }
        MessageDialog.okMessage(popupMesg);
        usr_TF.requestFocus();
        return false;
    }

    public void actionPerformed ( ActionEvent event ) {
        String popupMesg = null;

        // The trimmed text is written back so the field shows the exact ID used; for example "
        // bob " becomes "bob".
        currentUser = usr_TF.getText();
        if ( currentUser != null ) {
            currentUser = currentUser.trim();
            if ( ! currentUser.equals(usr_TF.getText()) ) {
                usr_TF.setText(currentUser);
            }
            // An ID made only of spaces counts as empty and is rejected below.
            if ( currentUser.length() <= 0 ) {
                currentUser = null;
            }
        }
        if ( currentUser == null ) {
            MessageDialog.okMessage("Please give a value for User ID");
            return;
        }

        // An action command matching neither button leaves popupMesg null, so no dialog is shown.
        if ( event.getActionCommand().equals("Enable") ) {
            if ( ! isChangeAllowed() ) {
                return;
            }
            try {
                // A false result is turned into readable text through the manager's error code.
                if ( usermanager.createUserPermission(currentUser, 1) ) {
                    popupMesg = "Permission enabled.";
                } else {
                    popupMesg = UserManager.getErrorMesg(usermanager.getErrorCode());
                }
            } catch (JHLException jhlExcp) {
                popupMesg = new StringBuffer().append("Failed to set permission.\nError: ").append(jhlExcp.getMessage()).toString();
                jhlExcp.printStackTrace();
            }
        } else {
            if ( event.getActionCommand().equals("Disable") ) {
                if ( ! isChangeAllowed() ) {
                    return;
                }
                try {
                    if ( usermanager.createUserPermission(currentUser, 0) ) {
                        popupMesg = "Permission disabled.";
                    } else {
                        popupMesg = UserManager.getErrorMesg(usermanager.getErrorCode());
                    }
                } catch (JHLException jhlExcp) {
                    popupMesg = new StringBuffer().append("Failed to reset permission.\nError: ").append(jhlExcp.getMessage()).toString();
                    jhlExcp.printStackTrace();
                }
            }
        }

        // The dialog is skipped when no branch produced a message.
        if ( popupMesg != null ) {
            MessageDialog.okMessage(popupMesg);
        }
        // Focus returns to the ID field after every action that gets this far.
        usr_TF.requestFocus();

        return;
    }

    /**
     * A null name clears the field; any other name is trimmed first.
     */
    public void setUser ( String userName ) {
        if ( userName == null ) {
            userName = new String("");
        } else {
            userName = userName.trim();
        }
        usr_TF.setText(userName);
        return;
    }

    /**
     * Uses the same trimming and blank-to-null rule as actionPerformed, but does not change the
     * field text or currentUser.
     */
    public String getUser ( ) {
        String userName = usr_TF.getText();
        if ( userName != null ) {
            userName = userName.trim();
            if ( userName.length() <= 0 ) {
                userName = null;
            }
        }
        return userName;
    }
}
