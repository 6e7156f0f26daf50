/*
 * A modal Swing dialog that shows a Folder's name, type, link URL or IP address and owner, and
 * lets the user edit some of them along with owned permission flags and sharing. The constructor
 * lays out the panels, wires one SymAction to the buttons, and keeps a clone of the folder so
 * Cancel can restore it. When the window opens, setInitialValues fills the fields and picks the
 * owner or non-owner profile, which decides what is editable. OK validates the name and writes
 * URL, flags and a rename (with undo) back to the folder. The Edit buttons open sub-dialogs and
 * set LxPortal.LxTreeChanged when they alter the folder.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class LxPropDialog extends JDialog
{
    private static final int iW67 = 67;
    private static final int iW100 = 100;
    private static final int iW144 = 144;
    private static final int iW348 = 348;
    private static final int iH24 = 24;
    private static final int iH84 = 84;
    private static final int iH161 = 161;
    private static final int iX12 = 12;
    private static final int iX24 = 24;
    private static final int iX120 = 120;
    private static final int iX276 = 276;
    private static final int iY12 = 12;
    private static final int iY48 = 48;
    private static final int iY84 = 84;
    private static final int iY120 = 120;
    private static final int iY180 = 180;
    eSwingButton okBtn = new eSwingButton();
    eSwingButton cancelBtn = new eSwingButton();
    JPanel ownedPropPnl = new JPanel();
    eSwingLabel ownedPropsLbl;
    eSwingButton ownedPropsBtn = new eSwingButton();
    eSwingLabel sharingLbl;
    eSwingButton sharingBtn = new eSwingButton();
    JPanel commonPnl = new JPanel();
    eSwingLabel ownerLbl;
    eSwingLabel nameLbl;
    eSwingTextField nameTF = new eSwingTextField();
    eSwingTextField typeTF = new eSwingTextField();
    eSwingLabel typeLbl;
    eSwingLabel urlLbl;
    eSwingTextField ownerTF = new eSwingTextField();
    eSwingTextField urlTF = new eSwingTextField();
    eSwingButton urlBtn = new eSwingButton();
    eSwingButton typeBtn = new eSwingButton();
    FolderTree ft;
    LxActionListener lxa;
    LxmpConnection lxmpCon;
    String values[];
    Folder folder;
    boolean ownerYesNo;
    EtchedBorder etchedBorder1 = new EtchedBorder();
    boolean OwnedProps[] = null;
    Folder folderCloned;
    int iFolderType;

    public LxPropDialog(Frame frame, Folder folder1, boolean flag, FolderTree foldertree, LxActionListener lxactionlistener)
    {
        // The dialog is modal and titled "Properties", and its owner is LxPortal.parentFrame, so
        // it blocks input to that frame while it is shown.
        super(LxPortal.parentFrame, "Properties", true);
        setVisible(false);
        setResizable(false);
        // With a null layout, every component is placed by its explicit setBounds call below.
        // setInitialValues later replaces this with a BorderLayout.
        getContentPane().setLayout(null);
        setSize(390, 313);
        LxPortal.setDialogLocation(this);
        setVisible(false);
        okBtn.setText("OK");
        okBtn.setActionCommand("OK");
        okBtn.setPreferredSize(new Dimension(75, 23));
        cancelBtn.setText("Cancel");
        cancelBtn.setActionCommand("Cancel");
        cancelBtn.setPreferredSize(new Dimension(75, 23));
        // Both panels use the same EtchedBorder instance.
        ownedPropPnl.setBorder(etchedBorder1);
        ownedPropPnl.setLayout(null);
        getContentPane().add(ownedPropPnl);
        ownedPropsLbl = new eSwingLabel("Owned Properties", 100, 24);
        ownedPropPnl.setBounds(24, 180, 348, 84);
        ownedPropPnl.setVisible(false);
        ownedPropPnl.add(ownedPropsLbl);
        ownedPropsLbl.setBounds(12, 12, 100, 24);
        ownedPropsBtn.setText("Edit");
        ownedPropsBtn.setActionCommand("Edit Owned Properties");
        ownedPropPnl.add(ownedPropsBtn);
        ownedPropsBtn.setBounds(120, 12, 144, 24);
        ownedPropsBtn.setEnabled(false);
        sharingLbl = new eSwingLabel("Sharing", 100, 24);
        ownedPropPnl.add(sharingLbl);
        sharingLbl.setBounds(12, 48, 100, 24);
        sharingBtn.setText("Edit");
        sharingBtn.setActionCommand("Edit Owned Properties");
        ownedPropPnl.add(sharingBtn);
        sharingBtn.setBounds(120, 48, 144, 24);
        commonPnl.setBorder(etchedBorder1);
        commonPnl.setLayout(null);
        getContentPane().add(commonPnl);
        commonPnl.setBounds(24, 12, 348, 161);
        ownerLbl = new eSwingLabel("Owner", 100, 24);
        commonPnl.add(ownerLbl);
        ownerLbl.setBounds(12, 120, 100, 24);
        nameLbl = new eSwingLabel("Name", 100, 24);
        commonPnl.add(nameLbl);
        nameLbl.setBounds(12, 12, 100, 24);
        commonPnl.add(nameTF);
        nameTF.setBounds(120, 12, 144, 24);
        nameTF.setEditable(false);
        commonPnl.add(typeTF);
        typeTF.setBounds(120, 48, 144, 24);
        typeLbl = new eSwingLabel("Type of Folder", 100, 24);
        commonPnl.add(typeLbl);
        typeLbl.setBounds(12, 48, 100, 24);
        urlLbl = new eSwingLabel("URL", 100, 24);
        commonPnl.add(urlLbl);
        urlLbl.setBounds(12, 84, 100, 24);
        commonPnl.add(ownerTF);
        ownerTF.setBounds(120, 120, 144, 24);
        urlTF.setEnabled(false);
        commonPnl.add(urlTF);
        urlTF.setBounds(120, 84, 144, 24);
        urlBtn.setText("Edit");
        urlBtn.setActionCommand("jbutton");
        commonPnl.add(urlBtn);
        urlBtn.setBounds(276, 84, 67, 24);
        urlBtn.setEnabled(false);
        typeBtn.setText("Edit");
        typeBtn.setActionCommand("jbutton");
        commonPnl.add(typeBtn);
        typeBtn.setBounds(276, 48, 67, 24);
        // SymWindow calls setInitialValues when the window opens, so the fields are filled only
        // after the constructor has stored folder, ownerYesNo and iFolderType.
        addWindowListener(new SymWindow(this));
        SymAction symaction = new SymAction();
        cancelBtn.addActionListener(symaction);
        okBtn.addActionListener(symaction);
        typeBtn.addActionListener(symaction);
        urlBtn.addActionListener(symaction);
        sharingBtn.addActionListener(symaction);
        folder = folder1;
        // This snapshot is what cancelBtn_actionPerformed copies back, undoing edits made through
        // the sub-dialogs. The code assumes clone returns the same subclass, because Cancel casts
        // it to LxDocument or Web.
        folderCloned = (Folder)folder.clone();
        lxa = lxactionlistener;
        ft = foldertree;
        ownerYesNo = flag;
        iFolderType = folder.getFolderType();
        // Type 15 is the one setFolderText labels CONFIGURATION. It is always shown with the
        // non-owner profile, whatever flag was passed in.
        if(iFolderType == 15)
            ownerYesNo = false;
        // The size is set to 410x360, but centring uses the older 390x313 figures. For example, on
        // a 1920x1080 screen the origin is ((1920-390)/2, (1080-313)/2) = (765, 383).
        setSize(410, 360);
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int i = (dimension.width - 390) / 2;
        int j = (dimension.height - 313) / 2;
        setLocation(new Point(i, j));
        if(folder.isRemoteFolder())
            sharingBtn.setEnabled(false);
        // A folder that has a previous parent gets sharing, owned-property and type editing
        // disabled here. The profile methods also lock its name and URL.
        if(folder.getPrevParent() != null)
        {
            sharingBtn.setEnabled(false);
            ownedPropsBtn.setEnabled(false);
            typeBtn.setEnabled(false);
        }
        // Owned property slots: 0 delete, 1 move, 2 relink, 3 rename. OK writes these four back.
        OwnedProps = new boolean[4];
        OwnedProps[0] = folder.canDelete();
        OwnedProps[1] = folder.canMove();
        OwnedProps[2] = folder.canRelink();
        OwnedProps[3] = folder.canRename();
    }

    /**
     * The class is static, so it holds the dialog in its own field rather than through an outer
     * instance. It only reacts to windowOpened events coming from that dialog.
     */
    static class SymWindow extends WindowAdapter
    {

        public void windowOpened(WindowEvent windowevent)
        {
            Object obj = windowevent.getSource();
            if(obj == lxpropdialog)
                lxpropdialog.LxPropDialog_windowOpened();
        }

        LxPropDialog lxpropdialog;

        SymWindow(LxPropDialog lxpropdialog1)
        {
            lxpropdialog = lxpropdialog1;
        }
    }

    /**
     * Runs on window open and again after the URL Edit dialog closes, so it must tolerate being
     * repeated. Each run re-adds the panels under a fresh BorderLayout and recomputes the enabled
     * states.
     */
    private void setInitialValues()
    {
        nameTF.setText(folder.lxFolderName);
        // This numeric type text is temporary, because setFolderText below overwrites typeTF with
        // a readable label.
        String s = String.valueOf(iFolderType);
        typeTF.setText(String.valueOf(s));
        String s1 = "Not Applicable";
        // Web (2) and LxDocument (1) show their link URL. A type-13 folder, or a type-0 folder
        // with no parent, shows its IP address instead, with the label changed to match. All other
        // types keep "Not Applicable".
        if(iFolderType == 2)
        {
            s1 = ((Web)folder).getLinkURLString();
        } else
        if(iFolderType == 1)
            s1 = ((LxDocument)folder).getLinkURLString();
        else
        if(iFolderType == 13 || iFolderType == 0 && folder.getParentFolder() == null)
        {
            s1 = folder.getIPAddress();
            urlLbl.setText("IP Address");
            urlTF.setEnabled(false);
        }
        // A null URL or IP address is shown as an empty field.
        if(s1 == null)
            s1 = "";
        urlTF.setText(s1);
        ownerTF.setText(folder.getFolderOwner());
        ownerTF.setEnabled(false);
        setFolderText(iFolderType);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(commonPnl, "Center");
        // FlowLayout alignment 2 is FlowLayout.RIGHT, which keeps OK and Cancel at the right of
        // the bottom strip.
        JPanel jpanel = new JPanel(new FlowLayout(2));
        jpanel.add(okBtn);
        jpanel.add(cancelBtn);
        getContentPane().add(jpanel, "South");
        // The dialog is 250 pixels tall by default. It grows to 350 only when the owner profile
        // makes the owned-properties panel visible.
        int i = 250;
        if(ownerYesNo)
        {
            if(whenOwnerIsPresentProfile(iFolderType))
                i = 350;
        } else
        {
            whenOwnerIsNotPresentProfile(iFolderType);
        }
        setSize(400, i);
        validate();
        // setFolderText disables typeBtn for type 13 (REMOTE SERVER). This re-enables it for a
        // remote server that has no previous parent, so typeBtn_actionPerformed can open the
        // RemoteDialog.
        if(iFolderType == 13 && folder.getPrevParent() == null)
            typeBtn.setEnabled(true);
    }

    /**
     * Owner profile. The name is always locked, and the URL is editable only for WEB or DOCUMENT
     * folders without a previous parent. The owned-properties panel is shown unless the owner is
     * "default", and the return value tells the caller whether that panel is shown.
     */
    private boolean whenOwnerIsPresentProfile(int i)
    {
        boolean flag = false;
        nameTF.setEditable(flag);
        nameTF.setEnabled(flag);
        setFolderText(i);
        flag = false;
        if((i == 2 || i == 1) && folder.getPrevParent() == null)
            flag = true;
        urlTF.setEditable(flag);
        urlBtn.setEnabled(flag);
        flag = true;
        if(folder.getFolderOwner().equals("default"))
            flag = false;
        ownedPropPnl.setVisible(flag);
        return flag;
    }

    /**
     * Non-owner profile. The name is editable only if the folder can be renamed and has no
     * previous parent. The URL is editable only if the folder can be relinked, has no previous
     * parent and is not type 13. Owner, type and owned properties are always locked.
     */
    private void whenOwnerIsNotPresentProfile(int i)
    {
        boolean flag = folder.canRename();
        if(folder.getPrevParent() != null)
            flag = false;
        nameTF.setEditable(flag);
        nameTF.setEnabled(flag);
        flag = folder.canRelink();
        if(folder.getPrevParent() != null)
            flag = false;
        if(flag && i == 13)
            flag = false;
        urlTF.setEditable(flag);
        urlBtn.setEnabled(flag);
        ownerTF.setEnabled(false);
        typeBtn.setEnabled(false);
        ownedPropPnl.setVisible(false);
    }

    /**
     * Maps the numeric folder type to the label shown in typeTF, and leaves the type field itself
     * disabled. typeBtn ends up enabled only for SCAN (3) and CONNECTION (4) folders without a
     * previous parent. Unknown codes are shown as their number, so type 7 displays "7".
     */
    private void setFolderText(int i)
    {
        String s = null;
        boolean flag = false;
        boolean flag1 = false;
        typeTF.setEnabled(flag1);
        switch(i)
        {
        case 14: // '\016'
            s = "SERVICE";
            break;

        case 1: // '\001'
            s = "DOCUMENT";
            break;

        case 2: // '\002'
            s = "WEB";
            break;

        case 12: // '\f'
            s = "REMOTE SERVERS";
            break;

        case 13: // '\r'
            s = "REMOTE SERVER";
            break;

        case 3: // '\003'
            s = "SCAN";
            if(folder.getPrevParent() == null)
                flag = true;
            break;

        case 4: // '\004'
            s = "CONNECTION";
            if(folder.getPrevParent() == null)
                flag = true;
            break;

        case 5: // '\005'
            s = "SCHEDULER";
            break;

        case 8: // '\b'
            s = "SUB FOLDER";
            break;

        case 6: // '\006'
            s = "RECYCLE BIN";
            break;

        case 9: // '\t'
            s = "QUESTION GROUP";
            // A question group whose name ends in "Service" is labelled CONNECTION SERVICE
            // instead.
            if(folder.lxFolderName.endsWith("Service"))
                s = "CONNECTION SERVICE";
            break;

        case 10: // '\n'
            s = "QUESTION";
            break;

        case 11: // '\013'
            s = "SHARED OBJECTS";
            break;

        case 0: // '\0'
            s = "FOLDER";
            break;

        case 15: // '\017'
            s = "CONFIGURATION";
            break;

        default:
            s = (new Integer(i)).toString();
            break;
        }
        typeTF.setText(s);
        typeBtn.setEnabled(flag);
    }

    /**
     * Dispatches by comparing the event source with each button by identity. A button that has no
     * listener registered, such as ownedPropsBtn, never reaches here.
     */
    class SymAction
        implements ActionListener
    {

        public void actionPerformed(ActionEvent actionevent)
        {
            Object obj = actionevent.getSource();
            if(obj == cancelBtn)
                cancelBtn_actionPerformed();
            else
            if(obj == okBtn)
                okBtn_actionPerformed();
            else
            if(obj == typeBtn)
                typeBtn_actionPerformed();
            else
            if(obj == urlBtn)
                urlBtn_actionPerformed();
            else
            if(obj == sharingBtn)
                sharingBtn_actionPerformed();
        }

        SymAction()
        {
        }
    }

    /**
     * Copies every edited attribute back from the clone, including the LxDocument link, machine
     * and access type, the Web cache flag, the permissions and the sharing state. It then hides
     * the dialog and tells the tree model so the node's display reflects the restored name.
     */
    private void cancelBtn_actionPerformed()
    {
        folder.setLinkURL(folderCloned.getLinkURLString());
        folder.setLxFolderName(folderCloned.lxFolderName);
        if(folder instanceof LxDocument)
        {
            ((LxDocument)folder).setLinkFolder(((LxDocument)folderCloned).getLinkFolder());
            ((LxDocument)folder).setMachine(((LxDocument)folderCloned).getMachine());
            ((LxDocument)folder).setAccessType(((LxDocument)folderCloned).getAccessType());
            ((LxDocument)folder).resetChanged();
        } else
        if(folder instanceof Web)
            ((Web)folder).setCache(((Web)folderCloned).getCache());
        folder.setDelete(folderCloned.canDelete());
        folder.setFolderPermissions(folderCloned.getShareName(), folderCloned.getFolderPermissions());
        folder.setMove(folderCloned.canMove());
        folder.setReadWrite(folderCloned.getReadWrite());
        folder.setRelink(folderCloned.canRelink());
        folder.setRename(folderCloned.canRename());
        folder.setShare(folderCloned.isShare());
        folder.setShareName(folderCloned.getShareName());
        setVisible(false);
        ft.treeModel.nodeChanged(folder);
    }

    private void okBtn_actionPerformed()
    {
        // FOLDER (0), SCHEDULER (5) and RECYCLE BIN (6) just close on OK without writing anything
        // back.
        if(iFolderType == 0 || iFolderType == 5 || iFolderType == 6)
        {
            setVisible(false);
            return;
        }
        String s = nameTF.getText().trim();
        // A name that is blank after trimming keeps the dialog open with a message.
        if(s.length() <= 0)
        {
            myMesg("Name must be at least one character.");
            return;
        }
        if(iFolderType == 2 || iFolderType == 1)
        {
            String s2 = urlTF.getText();
            if(s2 != null)
            {
                String s4 = s2.trim();
                // setLinkURL's boolean result decides whether the global tree-changed flag is
                // raised, so an unchanged URL leaves the flag untouched.
                if(folder.setLinkURL(s4))
                    LxPortal.LxTreeChanged = true;
            }
        }
        // This is the array filled in the constructor. Writing it back re-applies the four
        // permission flags read when the dialog was built.
        if(OwnedProps != null)
        {
            folder.setDelete(OwnedProps[0]);
            folder.setMove(OwnedProps[1]);
            folder.setRelink(OwnedProps[2]);
            folder.setRename(OwnedProps[3]);
        }
        // A rename is applied only in the owner profile. If the name is a duplicate, the dialog
        // stays open, but the URL and flags written above have already been applied.
        if(ownerYesNo)
        {
            String s1 = folderCloned.lxFolderName;
            if(!s.equals(s1))
            {
                if(lxa.checkDuplicateName((Folder)folder.getParent(), s, folder))
                {
                    myMesg((new StringBuffer()).append(s).append(" already exists in the folder ").append(((Folder)folder.getParent()).lxFolderName).toString());
                    return;
                }
                folder.setLxFolderName(s);
                ft.treeModel.nodeChanged(folder);
                // The undo entry records the old name s1, so undoing restores what the folder was
                // called when the dialog opened.
                lxa.addUndoAction(TestTree.RENAME, folder, s1);
            }
        }
        setVisible(false);
    }

    private void typeBtn_actionPerformed()
    {
        try
        {
            // CONNECTION (4): opens a connection and shows the parameter dialog only when it
            // loaded a profile.
            if(iFolderType == 4)
            {
                lxmpCon = lxa.openLxmpConnection(folder);
                ParamDialog paramdialog = new ParamDialog(this, lxmpCon, ((ConnectionFolder)folder).getConnectionProfile());
                if(paramdialog.getProfile() != null)
                    paramdialog.setVisible(true);
            } else
            if(iFolderType == 3)
            {
                // SCAN (3): CustomChannelEdit edits the channel, the folder is unlocked, and the
                // dialog's folder field is replaced by the channel it returns.
                lxmpCon = lxa.openLxmpConnection(folder);
                CustomChannelEdit customchanneledit = new CustomChannelEdit(this, lxmpCon, lxa, (Channel)folder, true);
                folder.setFolderLocked(false);
                folder = customchanneledit.getCustomChannel();
            } else
            if(iFolderType == 13)
            {
                // REMOTE SERVER (13): non-null values from RemoteDialog mean the server was
                // edited, so the tree is marked changed.
                OutPost outpost = (OutPost)folder;
                RemoteDialog remotedialog = new RemoteDialog(LxPortal.parentFrame, null, null);
                remotedialog.makeVisible(outpost, false);
                if(remotedialog.getValues() != null)
                    LxPortal.LxTreeChanged = true;
            }
        }
        catch(Exception exception)
        {
            String s = exception.getMessage();
            exception.printStackTrace();
            // An exception with no message still gets a readable text in the message box.
            if(s == null || s.length() <= 0)
                s = "Exception without details";
            MessageDialog.okMessage("Properties", s, this);
        }
        finally
        {
            // Only the branches that opened a connection set lxmpCon. Resetting it to null means a
            // later click on a type-13 folder does not close a cached connection it never opened.
            if(lxmpCon != null)
            {
                lxa.closeCachedLxmpConnection();
                lxmpCon = null;
            }
        }
    }

    /**
     * Builds a DocumentDialog for a WEB folder, or for a DOCUMENT whose doc type is 0 or 1, and
     * pre-fills it from the folder. If the dialog is not cancelled, its values are copied back and
     * LxPortal.LxTreeChanged is raised on change. Afterwards the fields are refreshed through
     * setInitialValues.
     */
    private void urlBtn_actionPerformed()
    {
        LxDocument lxdocument = null;
        DocumentDialog documentdialog = null;
        if(iFolderType == 2)
        {
            documentdialog = new DocumentDialog((Frame)getParent(), "Cache", lxa, folder);
            documentdialog.setTitle("Web Document");
            Web web = (Web)folder;
            documentdialog.setDocName(web.lxFolderName);
            if(web.getCache())
                documentdialog.setCache("Yes");
            else
                documentdialog.setCache("No");
            documentdialog.setURL(web.getLinkURLString());
        } else
        if(iFolderType == 1)
        {
            int i = ((LxDocument)folder).getDocType();
            if(i == 1 || i == 0)
            {
                lxdocument = (LxDocument)folder;
                documentdialog = new DocumentDialog((Frame)getParent(), lxdocument.getLinkOS(), lxa, folder);
                documentdialog.setDocName(lxdocument.lxFolderName);
                documentdialog.setMachine(lxdocument.getMachine());
                documentdialog.setDocument(lxdocument.getLinkFolder());
                documentdialog.setUser(lxdocument.getLinkUser());
                if(lxdocument.getAccessType() == 1)
                    documentdialog.setAccess("Share");
                else
                    documentdialog.setAccess("FTP");
            }
        }
        // Documents of doc type 2 skip the dialog step entirely and go straight to the refresh
        // below.
        if(folder instanceof Web || ((LxDocument)folder).getDocType() != 2)
        {
            if(documentdialog != null)
                documentdialog.setVisible(true);
            if(documentdialog != null && !documentdialog.isCanceled())
                if(folder instanceof Web)
                {
                    Web web1 = (Web)folder;
                    String s = documentdialog.getDocName();
                    // The dialog reports cache as the text "Yes" or "No", compared here without
                    // regard to case. setCache returns whether the flag changed.
                    if(web1.setCache(documentdialog.getCache().equalsIgnoreCase("Yes")))
                        LxPortal.LxTreeChanged = true;
                    if(!s.equals(web1.lxFolderName))
                    {
                        web1.setLxFolderName(s);
                        LxPortal.LxTreeChanged = true;
                    }
                    if(web1.setLinkURL(documentdialog.getURL()))
                    {
                        LxPortal.LxTreeChanged = true;
                        // A shared Web folder whose URL changed is registered again through
                        // addSharedFolder. A non-null return string is shown to the user as a
                        // message.
                        if(folder.isShare())
                        {
                            String s2 = LxObjectWriter.addSharedFolder(folder);
                            if(s2 != null)
                                myMesg(s2);
                        }
                    }
                } else
                if(lxdocument != null && (folder instanceof LxDocument))
                {
                    // Clears the change tracking before applying the dialog's values. The second
                    // resetChanged call then reports whether these setters marked the document
                    // changed.
                    lxdocument.resetChanged();
                    lxdocument.setLxFolderName(documentdialog.getDocName());
                    lxdocument.setMachine(documentdialog.getMachine());
                    lxdocument.setLinkFolder(documentdialog.getDocument());
                    lxdocument.setLinkUser(documentdialog.getUser());
                    // An access of "Share" maps to access type 1, and anything else to 0. This
                    // mirrors how the dialog was pre-filled above.
                    if(documentdialog.getAccess().equalsIgnoreCase("Share"))
                        lxdocument.setAccessType(1);
                    else
                        lxdocument.setAccessType(0);
                    if(lxdocument.resetChanged())
                        LxPortal.LxTreeChanged = true;
                }
        }
        setInitialValues();
    }

    /**
     * If the sharing dialog is dismissed without OK, nothing changes. Otherwise the share flag
     * becomes true exactly when at least one user-access entry was returned. The result of
     * checkSharingChanged is taken before setShare is called.
     */
    private void sharingBtn_actionPerformed()
    {
        SharingDialog sharingdialog = new SharingDialog(this, "Sharing Properties", folder.getShareName(), folder.getFolderPermissions());
        sharingdialog.setVisible(true);
        if(!sharingdialog.getStatus())
            return;
        Vector vector = sharingdialog.getuserAccess();
        boolean flag = false;
        int i = folder.checkSharingChanged(sharingdialog.getShareName(), vector);
        if(vector != null && vector.size() > 0)
            flag = true;
        folder.setShare(flag);
        // A result of 0 or less means there is nothing further to write, although the share flag
        // above has already been updated.
        if(i <= 0)
            return;
        // A result of 1 always adds the shared folder. Otherwise the folder is added if it is
        // still shared and updated with mode 3 if it is not. For example, an empty access list
        // with a result of 2 leads to updateSharedFolder(folder, 3).
        boolean flag1 = flag;
        if(i == 1)
            flag1 = true;
        LxPortal.LxTreeChanged = true;
        folder.setFolderPermissions(sharingdialog.getShareName(), vector);
        String s;
        if(flag1)
            s = LxObjectWriter.addSharedFolder(folder);
        else
            s = LxObjectWriter.updateSharedFolder(folder, 3);
        if(s != null)
            myMesg(s);
    }

    /**
     * Shows an OK-only message titled "Properties" over this dialog, used for validation and
     * sharing messages.
     */
    private void myMesg(String s)
    {
        MessageDialog.okMessage("Properties", s, this);
    }

    /**
     * Called from SymWindow on the first open to fill the fields.
     */
    private void LxPropDialog_windowOpened()
    {
        setInitialValues();
    }

}
