import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuListener;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener, FolderOpenerListener, LxActionListener,
        MenuListener, Runnable {

        public static int maxposition = 0;
        public static int iSeqDeleted;

        private Container parentFrame;  // current frame

        private AppletContext aplc;

        private Folder lxf;

        private Folder fldDummyNeighborhood;

        private Folder trash; // Recycle Bin

        private Folder initFolder = null;

        private FolderTree ft;

        private String owner;

        private Folder currentselection;

        private LxFolder lockedFolder;
        private eDesktopListener edl;

        // current component list
        private ComponentList cl;

        protected LxmpConnection lxmpCon;  // current lxmpConnection

        private OutPost opActive;

        private String lastOpenError;

        private Folder fldCurrentSelectionChanged; // change 'currentselection' after actionPerformed

        private static Vector connectionslist;
        private static Vector connectionsInTrash;
        private LxPropDialog lpd;

        private Vector vRestore = new Vector();

        public JPopupMenu currentpop;

        private static int iCntMenus = 1;

        // size of the Connection Wizard window
        public static int cwWidth = 440;
        public static int cwHeight = 400;

        public static final int CREATE = 0;
        public static final int MOVE = 1;
        public static final int DELETE = 2;
        public static final int RENAME = 3;
        public static final int CREATE_SHORTCUT = 4;
        public static final int RECOVER = 5;

        // undo stack for the actions performed on the Folder Tree
   private LxUndoManager undoMgr = new LxUndoManager();

        private boolean isAnyDialogsOpened = false;

        private boolean bSharingDataPresent = false;
        private Neighborhood nHood;
        private ShareDetails sharedetails;

        private LxObjectWriter oLow = null;
        private ShareDetails oShare = null;
        private boolean bShareReconstruct;

        public String MyIPaddress = null;

        private static final boolean bDocumentSupport = false;

        /*--- a folder that still has a previous parent is not permitted                 */
        private boolean CommonPermissionTest(Folder folder) {
                if (folder.getPrevParent() != null)
                        return false;
                return CommonPermissionTest(folder.getFolderType());
        }

        /*--- small place for changes of Common Permits table                              */
        private boolean CommonPermissionTest(int nType) {
                boolean permitted;
                switch (nType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 15:
                        permitted = true;
                        break;
                default:
                        permitted = false;
                        break;
                }
                return permitted;
        }

        /**
         * Returns false when writing fails; the user is warned only if the tree had changes that
         * are now lost.
         */
        private boolean saveProfile() {
                if (!writeObj()) {
                        if (LxPortal.LxTreeChanged)
                                OkMessage("Can't save the tree state.\nLatest tree changes not saved.");
                        return false;
                }
                aplc.showStatus("");
                // Cleared only after a successful write, so a failed save leaves the tree marked
                // as changed.
                LxPortal.LxTreeChanged = false;
                checkLockedFolders(true);
                return true;

        }

        boolean bSkipXmlApp = false;

    private RemoteServers rmtSrvrs;
    private ActionEvent actionEvent;

   /**
    * Processes menu items in a separate thread.
    *
    * @param  e  AWT event occurred (an action event actually)
    */
   public void actionPerformed(ActionEvent e) {
        // run() reads the event back from this field on the worker thread, so the field is the
        // only handoff between the AWT thread and the action thread.
        actionEvent = e;

        // The thread name carries the command, for example "Action-save".
        Thread dInThread = new Thread(this, "Action-" + e.getActionCommand());

        dInThread.setPriority(Thread.MAX_PRIORITY);

        dInThread.start();
}

    private void duplMesg(String nN, LxFolder pF) {
        OkMessage("Node " + nN + " already existing in folder " + pF.lxFolderName + ".");
    }

    /**
     * Moves every type 10 child out of the folder and adds them back sorted by name; returns true
     * only when at least one was moved.
     */
    private boolean sortQuestionsByName(Folder folder) {
        int j;
        Vector vConn = new Vector();

        // Walks from the last index down to 0 (3 children visit 2, 1, 0), so removing child j
        // never shifts a child not yet visited.
        for (j = folder.getChildCount(); --j >= 0; ) {
            LxFolder lx = (LxFolder) folder.getChildByIndex(j);
            Folder fld = (Folder) lx;

            if (fld.getFolderType() == 10) {
                vConn.addElement(lx);
                folder.remove(j);
                // The undo entry for each removed child is dropped, so undo cannot refer to a node
                // that is about to be re-added in sorted order.
                undoMgr.removeUndo(lx, 0, 3);
            }
        }

        // With no type 10 children the folder is left untouched and false tells the caller nothing
        // changed.
        if (vConn.size() <= 0)
            return (false);

        sortConnMonVectorByName(vConn);
        addVectorToFolder(folder, vConn, CREATE);

        ft.reload(folder);
        ft.expandLxFolder(folder);
        return true;
    }

    /**
     * Locks given folder, changes its icon and sets member lockedFolder
     */

    private void lockFolder(Folder folder) {
        folder.setFolderLocked(true);
        lockedFolder = folder;
    }

    /**
     * Unlocks given folder, changes its icon and unsets member lockedFolder / if equal to given folder
     */


    private void unlockFolder(LxFolder folder) {
        folder.setFolderLocked(false);

        if (folder.equals(lockedFolder))
            lockedFolder = null;
    }

    /**
     * Entry point of the per-action thread started by actionPerformed.
     */
    public void run() {
        dummyActionPerformed();
    }

    /**
     * Synchronized on the applet, so menu actions run one at a time even though each one gets its
     * own thread.
     */
    private synchronized void dummyActionPerformed(  ) {
    String comType;

        boolean fAny = false;
        int forceUpdate = 0; // some functionality does not refresh the tree, explicitly
                             // invoke reconstruction
        int repaintUpdate = 0;
        comType = actionEvent.getActionCommand().toLowerCase();
        Folder curF = null;
        LxFolder lF = null;
        Folder lFnew = null;
        LxFolder temp = null;

        // Cleared at the start so that finally unlocks only a folder locked during this action.
        lockedFolder = null;

        // The local copy fixes the selection for the whole action; later assignments in this
        // method, including those in finally, change only this local, not the field.
        Folder currentselection = this.currentselection;
        try {
                ft.removeMouseListener();
                // This path restores the mouse listener itself and skips the tree-changed flag;
                // finally still runs after the return.
                if (comType.equals("dump server files")) {
                        doAction(comType);
                        ft.restoreMouseListener();
                        return;
                }
                if (comType.equals("save") || comType.equals("exit") || comType.equals("save and exit")) {
                        doAction(comType);
                } else {
                        // Every command other than the three named ones must be a number; anything
                        // else throws here and is reported by the catch block below.
                        int iID = Integer.parseInt(comType);

                        // Smaller IDs are fixed menu entries handled by the switch below.
                        if (iID >= 9000) { // IDs from 9000 on denote nodes to be added to the selection
                                curF = getFolderByID(iID, actionEvent.getSource(), currentselection);
                                // Returning inside try still runs finally, so the mouse listener,
                                // cursor and status are restored.
                                if (curF == null)
                                        return;
                                curF.setOpenerListener(this);
                                curF.setOpener(aplc);
                                // CommonPermissionTest rejects any folder that still has a
                                // previous parent, so it is cleared before the node is attached.
                                if (curF.getPrevParent() != null)
                                        curF.setPrevParent(null);

                                // A name already present in the selection is refused with a
                                // message and nothing is added or recorded for undo.
                                if (!checkDuplicateName(currentselection, curF.lxFolderName)) {
                                  addChild(currentselection, curF);
                                        fldCurrentSelectionChanged = curF; // expand some tree paths
                                        undoMgr.addUndo(CREATE, curF);
                                        fAny = true;
                                } else
                                        duplMesg(curF.lxFolderName, currentselection);
                        } else {
                                // Reset to false in finally whatever the action does.
                                isAnyDialogsOpened = true;
                                // Frames opened by an action are fixed-size by default; only
                                // opening a type 10 folder in cases 0 and 1 allows maximizing and
                                // resizing again.
                                edl.setFrameMaximizable(false);
                                edl.setFrameResizable(false);

                                switch (iID) {
                                // Opens through the folder itself with its target type, while case
                                // 1 opens through the tree.
                                case 0: // open folder
                                        LxPortal.statusShow("Opening Folder...");

                                        // allow maximization and resizing for this folder type
                                        if (currentselection.getFolderType() == 10) {
                                                edl.setFrameMaximizable(true);
                                                edl.setFrameResizable(true);
                                        }

                                        ft.expandLxFolder(currentselection);
                                        currentselection.openFolder(currentselection.getTargetType());
                                        break;
                                case 1: // open target folder
                                        LxPortal.statusShow("Opening Folder...");

                                        // allow maximization and resizing for this folder type
                                        if (currentselection.getFolderType() == 10) {
                                                edl.setFrameMaximizable(true);
                                                edl.setFrameResizable(true);
                                        }

                                        ft.expandLxFolder(currentselection);
                                        ft.openFolder(currentselection);
                                        break;
                                case 2: // "Create Shortcut"
                                        LxPortal.statusShow("Creating a Shortcut...");
                                        fAny = ft.createShortcut(currentselection);
                                        break;
                                case 3: // "Remove Shortcut"
                                        LxPortal.statusShow("Removing a Shortcut...");
                                        fAny = ft.removeShortcut(currentselection);
                                        // The shortcut flag is cleared even when removeShortcut
                                        // returns false.
                                        currentselection.setShortCut(false);
                                        break;
                                case 4: // asking for removal
                                        LxPortal.statusShow("Deleting a Folder...");
                                        fAny = deleteFolder(currentselection);
                                        break;
                                case 5: // renaming
                                        LxPortal.statusShow("Renaming a Folder...");
                                        fAny = renameItem(currentselection);
                                        break;
                                case 6: // new folder
                                        LxPortal.statusShow("Creating a new Folder...");
                                        lFnew = createNewFolder(currentselection);
                                        if (lFnew != null) {
                                                fAny = true;
                                        }
                                        break;
                                case 7: // recover item
                                        LxPortal.statusShow("Recovering " + currentselection.lxFolderName);

                                        // Try to find out which folder will be active after
                                        // the current one is recovered.
                                        temp = currentselection.getParentFolder();
                                        if (temp != null) {
                                                lF = (LxFolder)temp.getChildBefore(currentselection);
                                                if (lF == null)
                                                        lF = temp;
                                        }

                                        fAny = recoverItem(currentselection, false);
                                        break;
                                case 8: // recover Recycle Bin
                                        LxPortal.statusShow("Recovering Recycle Bin...");
                                        fAny = recoverTrash();
                                        break;
                                case 9: // empty Recycle Bin
                                        // Nothing is deleted unless the user answers Yes.
                                        if (YesNoMessage("Are you sure you want to delete all items from Recycle Bin?")) {
                                                LxPortal.statusShow("Emptying Recycle Bin...");
                                                openLxmpCon(currentselection);
                                                emptyTrash();
                                        }
                                        break;
                                case 10: // properties
                                        LxPortal.statusShow("Displaying properties of " + currentselection.lxFolderName);
                                        showProperties(currentselection);
                                        break;
                                case 11: // new connection
                                        LxPortal.statusShow("Creating a new Connection...");
                                        fAny = createNewConnection(currentselection);
                                        break;
                                case 12: // new web link
                                        LxPortal.statusShow("Creating a new WebLink...");
                                        fAny = addWebLink(currentselection);
                                        break;
                                case 13: // new NT document
                                        LxPortal.statusShow("Creating a new NT document...");
                                        fAny = addNTDocument(currentselection);
                                        break;
                                case 14: // new UNIX document
                                        LxPortal.statusShow("Creating a new UNIX document...");
                                        fAny = addUNIXDocument(currentselection);
                                        break;
                                case 15: // expert system view
                                        OkMessage("No Expert System view available.");
                                        fAny = false;
                                        break;
                                case 16:
                                case 17: // customized scan
                                        LxPortal.statusShow("Creating a new Customized Scan...");
                                                fAny = createCustomChannel(currentselection);
                                        break;
                                case 18: // add existing connections
                                        LxPortal.statusShow("Adding existing connections...");
                                        fAny = addExistingConnection(currentselection);
                                        break;
                                case 20: // connection services
                                        LxPortal.statusShow("Adding Connection services to " + currentselection.lxFolderName);
                                        fAny = addConnectionServices(currentselection);
                                        break;
                                case 21: // questions
                                        LxPortal.statusShow("Adding Questions to " + currentselection.lxFolderName);
                                        fAny = addConnectionMonitors((Folder)currentselection);
                                        break;
                                case 22: // question group
                                        LxPortal.statusShow("Adding Question Group to " + currentselection.lxFolderName);
                                        fAny = addConnectionMonitorGroups((Folder)currentselection);
                                        break;
                                case 23: // existing remote servers
                                        LxPortal.statusShow("Adding existing Remote servers...");

                                        // check if any new OutPost exists

                                        parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                        // Shows a busy cursor while remote servers are looked up;
                                        // the normal cursor returns before any dialog opens.
                                        String[] usl = rmtSrvrs.isAnyRemoteServers(this, LxPortal.lxmpLogin, currentselection);
                                        parentFrame.setCursor(LxPortal.LxCursor);

                                        if (usl != null && usl.length > 0) {
                                                // open dialog box to select outposts
                                                RemoteServersDlg dlg = new RemoteServersDlg(LxPortal.parentFrame, rmtSrvrs, usl);

                                                dlg.setSize(500, 400);
                                                dlg.setVisible(true);
                                                Vector selectedOutposts = dlg.getSelectedOutposts();

                                                if (selectedOutposts != null) {
                                                        OutPost activated = null;
                                                        OutPost op;
                                                        // Every selected server that connects gets its icons
                                                        // updated, but only the first one becomes the
                                                        // selection.
                                                        for (int i = 0; i < selectedOutposts.size(); i++) {
                                                                op = ((OutPost)selectedOutposts.elementAt(i));
                                                                if (op.isServerUpAndConnected(false, true)) {
                                                                        if(activated == null)
                                                                                activated = op;
                                                                        op.setConnectedIcons();
                                                                }
                                                        }
                                                        if(activated != null) {
                                                                setCurrentSelection(activated);
                                                                ft.changedNode(activated.getParentFolder());
                                                        }
                                                        fAny = true;
                                                } else
                                                        forceUpdate = 0;
                                        } else
                                                OkMessage("No (new) remote servers detected.");
                                        break;
                                case 24: // new remote server
                                        LxPortal.statusShow("Adding new Remote server to " + currentselection.lxFolderName);

                                        // Cleared before each dialog, so it keeps an old address
                                        // only if the local connection opens.
                                        MyIPaddress = "";
                                        if (openLocalConnection())
                                                MyIPaddress = lxmpCon.LOC_getServerAddress();

                                        RemoteDialog dlg = new RemoteDialog(LxPortal.parentFrame, this, currentselection);
                                        dlg.setVisible(true);

                                        OutPost o = dlg.getOutPost();

                                        if (o != null) {
                                                rmtSrvrs.addOutPost(o);
                                                if (o.isServerUpAndConnected(false, true)) {
                                                        o.setConnectedIcons();
                                                        setCurrentSelection(o);
                                                }
                                                ft.changedNode(o.getParentFolder());
                                                fAny = true;
                                                o = null;
                                        } else
                                                forceUpdate = 0;
                                        break;
                                case 25: // add configuration
                                        try {
                                                openLxmpCon(currentselection);
                                                fAny=addConfiguration ((Folder)currentselection, null);
                                        }
                                        catch (Exception e) {
                                                OkMessage("Failed to establish connection with server");
                                        }
                                        break;
                                case 26: // new configuration
                                        LxPortal.statusShow("Add new configuration to " + currentselection.lxFolderName);
                                        NewConfiguration newCfg = null;
                                        try {
                                                openLxmpCon(currentselection);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                OkMessage("Failed to establish connection with server");
                                        }

                                        // Reached even after openLxmpCon failed; a closed
                                        // connection ends the case without showing the dialog.
                                        if(lxmpCon.isClosed()) {
                                                break;
                                        }
                                        newCfg = new NewConfiguration((Frame)parentFrame, (ServiceFolder)currentselection, this, lxmpCon);

                                        // The dialog is shown and the configuration added only
                                        // when the object reports itself usable.
                                        if (newCfg.isOk())
                                        {
                                                newCfg.setVisible(true);
                                                fAny=addConfiguration ((Folder)currentselection, newCfg);
                                        }
                                        break;
                                case 27: // logon
                                        // In case of remote Outpost, do the logon here.

                                        OutPost o1 = (OutPost)currentselection;

                                        if ((!o1.isServerUpAndConnected(false, true))) {
                                                // The user is asked to confirm only when the server
                                                // was flagged as not responding before; No leaves
                                                // the case without logging on.
                                                if (o1.serverNotResponding()) {
                                                        if (!YesNoMessage("Server " + currentselection.lxFolderName + " was previously not responding.\n" + "Do you want to continue?"))
                                                                break;
                                                }

                                                LxPortal.statusShow("Logon in progress for server " + currentselection.lxFolderName);

                                                // Display a "busy" cursor
                                                parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                                try {
                                                        o1.doLogin();
                                                        if(currentselection.hasShortCut())
                                                                ft.setServerIcon(currentselection);
                                                } catch (Exception e) {
                                                        OkMessage(LxmpUtils.getExceptionText(e, "Failure during logon to remote server " + o1.getRemoteHost()
                                                                        + ":" + o1.getRemotePort()));
                                                }
                                                // Runs after a failed logon too, since the exception
                                                // is caught just above.
                                                parentFrame.setCursor(LxPortal.LxCursor);
                                                ft.changedNode(currentselection);
                                        } else
                                                OkMessage("Remote server " + currentselection.lxFolderName + " is already connected.");
                                        break;
                                case 29: // disconnect
                                        LxPortal.statusShow("Disconnecting...");
                                        ((OutPost)currentselection).disconnect();
                                        if(currentselection.hasShortCut())
                                                ft.setServerIcon(currentselection);
                                        resetConnection((OutPost)currentselection);
                                        ft.collapseNode(currentselection);
                                        break;
                                case 30: // scheduler
                                        OutPost o2 = (OutPost)currentselection;

                                        o2.setSingleExec(true);
                                        // A true result from setActive ends the case without
                                        // loading the Scheduler applet.
                                        if (o2.setActive(true))
                                                break;
                                        edl.loadApplet("Tasks on " + o2.getRemoteHost(), "Scheduler", o2, "/html/calendar.gif", 540, 455);
                                        repaintUpdate = 1;
                                        break;
                                case 31: // order questions
                                        fAny = sortQuestionsByName(currentselection);
                                        break;
                                case 32: // view configuration
                                case 33: // modify configuration
                                        boolean modConf = true;
                                        String msg = "Modify configuration " + currentselection.lxFolderName;
                                        if ( iID == 32 ) {
                                            modConf = false;
                                            msg = "Displaying configuration " + currentselection.lxFolderName;
                                        }

                                        LxPortal.statusShow(msg);
                                        openLxmpCon(currentselection);
                                        // Mode 1 opens the configuration for modification (ID 33),
                                        // 0 only displays it (ID 32).
                                        ViewConfiguration cfg = new ViewConfiguration((Frame)parentFrame,(Configuration)currentselection, this, lxmpCon, (modConf)?1:0);
                                        if (cfg.bIsValid)
                                                cfg.setVisible(true);
                                        // The dialog's connection is cleared even when the dialog
                                        // was not valid and never shown.
                                        cfg.clearLxmpConnection();
                                        break;

                                case 34: // check execution status
                                        LxPortal.statusShow("Check execution status of " + currentselection.lxFolderName);
                                        openLxmpCon(currentselection);
                                        StatConfiguration stcfg = new StatConfiguration((Frame)parentFrame, currentselection, this, lxmpCon);
                                        if (stcfg.bIsValid) {
                                                stcfg.setVisible(true);
                                        }
                                        stcfg.clearLxmpConnection();
                                        break;
                                case 35: // connection wizard
                                        {
                                                // Tool 4 stays disabled while the wizard loads and
                                                // is enabled again here only if loadApplet returns a
                                                // negative result.
                                                ToolObj.setToolEnabled(4, false);

                                                // load the applet
                                                String sConnAppletUrl = LxmpUtils.makeURLstring(currentselection.getRemoteHost(),
                                                        currentselection.getRemotePort(), "/html/Connections_16.gif");

                                                if (edl.loadApplet("Connection Wizard on "
                                                        + currentselection.getRemoteHost(), "ConnWizard", null, cwWidth, cwHeight,
                                                        sConnAppletUrl) < 0)

                                                        ToolObj.setToolEnabled(4, true);
                                        }
                                        break;

                                case 36: { // reload shared objects
                                        // The Network Neighborhood folder is expected as the
                                        // second-to-last child of the root; only folder type 11 in
                                        // that slot is replaced.
                                        curF = (Folder)lxf.getChildBefore(lxf.getLastChild());
                                        if (curF != null && curF.getFolderType() == 11) { // show Network Neighborhood entries
                                                LxPortal.statusShow("Reload shared objects");

                                                // Index of that slot, kept so the new folder goes
                                                // back into the same place: with 5 children the
                                                // neighborhood sits at index 3, and after removal it
                                                // is inserted at 3 again, just before the last
                                                // child.
                                                int position = lxf.getChildCount() - 2;

                                                sharedetails = readShare();

                                                LxFolder lxf1 = nHood.getRootNeighborhood(sharedetails);

                                                if (lxf1 != null) {
                                                        ((Folder)lxf1).fillIcons(this, getAppletContext());

                                                        curF.removeAllChildren();
                                                        curF.removeFromParent();

                                                        // replace old neighborhood folder
                                                        lxf.insert(lxf1, position);
                                                }
                                        }
                                } break;
                                case 37: { // dump folder info
                                        Folder fold = currentselection;

                                        if (fold != null)
                                                LxmpUtils.ConsMesg(LxPortal.prFld.dumpFolder(fold));
                                }
                        }
                        }

                        // Marks the tree as having unsaved changes; saveProfile clears the flag
                        // after a successful write.
                        if (fAny) {
                                LxPortal.LxTreeChanged = true;
                        }
                }

                return;
      } catch (Exception ea) {
                // Placeholder used when the action failed with no selection.
                String folderName = "???";
                if(currentselection != null)
                        folderName = currentselection.lxFolderName;

                String msg1 = "Execute Action: error on folder " + folderName + ".";
                String msg2 = "Action: " + actionEvent.getActionCommand() + ".";
                String msg4 = ea.getMessage();
                String msg3;
                // Some exceptions carry no message, so the class name is shown instead.
                if (msg4 != null) {
                        msg3 = "Error: " + msg4;
                } else {
                        msg3 = "Class: " + ea.getClass().getName();
                }
                LxmpUtils.ConsMesg(msg1 + " " + msg2 + " " + msg3 + ".");
                ea.printStackTrace();
                OkMessage(msg1 + "\n" + msg2 + "\n" + msg3);
        } finally {
                // Releases a folder locked during this action even when the action threw.
                if (lockedFolder != null)
                        unlockFolder(lockedFolder);

                parentFrame.setCursor(LxPortal.LxCursor);
                try {
                        // after disconnect or remote removing, subtree should collapsed and reloaded
                        if(!(currentselection instanceof OutPost) &&
                                currentselection != null && currentselection.isRemoteFolder()) {
                                // is still remote folder ?
                                Vector vop = findOutPost(currentselection, false);
                                // No owning OutPost, or more than one, means the selection can no
                                // longer stay; it moves to the folder from recover, or to the root
                                // when none was set.
                                if (vop == null || vop.size() > 1) {
                                        // orphaned remote folder ? -- reload & select
                                        if (lF == null)
                                                lF = lxf;
                                        setCurrentSelection(lF);
                                        currentselection = (Folder)lF;
                                }
                        }

                        // A node added through an ID of 9000 or more becomes the selection that is
                        // reloaded and expanded below.
                        if(fldCurrentSelectionChanged != null) {
                                currentselection = fldCurrentSelectionChanged;
                                fldCurrentSelectionChanged = null;
                        }

                        if (ft != null) {
                                ft.restoreMouseListener();
                                // repaintUpdate (set by the Scheduler case) swaps the reload for a
                                // plain repaint; otherwise the selection is reloaded unless it is
                                // the root itself.
                                if(repaintUpdate != 0)
                                        ft.repaint();
                                else {
                                        if(!(lxf.equals(currentselection)))
                                                ft.reload(currentselection);
                                }
                                // A full reload from the root happens only when forceUpdate is
                                // nonzero.
                                if (forceUpdate != 0) {
                                        ft.reload(ft.getRoot());
                                }
                                ft.expandLxFolder(currentselection);
                        }
                } catch (Exception e) {
                        OkMessage(LxmpUtils.getExceptionText(e, "Failure in TestTree.run.finally"));
                }

                // Any cached connection is closed after every action, whether it succeeded or
                // failed.
                closeCachedLxmpConnection();
                LxPortal.statusShow("");

                // reset
                isAnyDialogsOpened = false;
        }
    }

    /**
     * Type 0 names a Connection Service; any other type names a Question Group.
     */
    private void ppAbsentMesg(int type, Profile pProf, String cName) {
        String descr = "Connection Service";
        if (type != 0)
            descr = "Question Group";
        OkMessage (descr + " for " + pProf.getProfileName()+
                     " not available [predefined scan "+cName+" missing]");
    }

    private void makeSubTitle(LxFolder objt, String subTitle) {
    }

    /**
     * One ComponentList is cached per OutPost and one for local use; the connection passed in is
     * used only when a list is first created, and later calls get the cached list.
     */
    public ComponentList getComponentList(Folder ld, LxmpConnection lxmpConRem) {
        ComponentList cl = null;
        OutPost o = null;

        if (ld != null) {
            if (ld instanceof OutPost)
                o = (OutPost)ld;
            else if (ld.isRemoteFolder()) {
                Vector vop = findOutPost(ld, false);
                // A remote folder uses the first OutPost found for it.
                if (vop != null)
                    o = (OutPost)vop.elementAt(0);
            }
        }

        if (o != null) {
            if ((cl = o.cl) == null) {
                // assign to remote component list only if remote server supplied
                String rhost = null;
                if (ld != null)
                    rhost = ld.getIPAddress() + ":" + ld.getRemotePort();
                else
                    rhost = o.getIPAddress() + ":" + o.getRemotePort();
                // The remote list is built on plain HTTP at the folder's IP address and remote
                // port.
                cl = new ComponentList("http://" + rhost, lxmpConRem);
                o.cl = cl;
            }
        } else {
            if ((cl = this.cl) == null) {
                // assign to local component list only if remote server not supplied
                cl = new ComponentList(LxPortal.sCodeBase, lxmpConRem);
                this.cl = cl;
            }
        }

                return cl;
        }


}
