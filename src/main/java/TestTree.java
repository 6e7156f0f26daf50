/*
 * Runs a folder-tree applet: init loads the user's tree from a serialized profile or from XML and
 * shows it in a FolderTree, and menu and popup commands then become tree edits, dialogs and server
 * calls. Each action command gets its own thread, which takes the applet lock, stores its event in
 * actionEvent and runs dummyActionPerformed. Commands therefore run one after another on the
 * shared selection, connection, undo stack and Recycle Bin. One cached LxmpConnection is switched
 * between the local server and the OutPost above a remote folder. Deleted folders keep their
 * previous parent and index for recovery and undo, and writeObj saves the tree.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener, FolderOpenerListener, LxActionListener,
        MenuListener, Runnable {

        /**
         * Folder id counter shared by all instances. init resumes it from the loaded root's id
         * number, and writeObj stores it back into the root, together with iSeqDeleted, just
         * before the tree is serialized.
         */
        public static int maxposition = 0;
        /**
         * Delete-sequence counter. init reads it from the root's getDeleteSequence, and writeObj
         * writes it back through lxf.setIdNumber, so it survives a save and reload.
         */
        public static int iSeqDeleted;

        // Links to higher level
        //This will include the frame that is being painted by the applet
        private Container parentFrame;  // current frame

        /**
         * Applet context from getAppletContext. New folders, questions and services get it as
         * their opener, and writeObj and saveProfile use it for status-bar text.
         */
        private AppletContext aplc;

        /**
         * Root of the whole folder tree, either deserialized from config.bin or built from XML in
         * init; most searches enumerate from here. Several methods declare a parameter or local
         * variable with the same name, which hides this field inside them.
         */
        private Folder lxf;

        /**
         * Placeholder of folder type 11, created in init for owners other than "default". writeObj
         * puts it in the neighborhood's slot while saving. init rebuilds the live neighborhood
         * from sharing data, and it drops a saved type 11 child from a loaded tree.
         */
        private Folder fldDummyNeighborhood;

        /**
         * Set by initFolderByType, when the XML holds a folder of type 7, to the folder being
         * filled at that point. init then tries to give that folder a default OS connection and
         * clears the field again.
         */
        private Folder initFolder = null;

        /**
         * Swing view of the tree. Almost every edit ends with ft.reload, changedNode or
         * expandLxFolder, so the JTree shows the changed model; destroy sets it to null.
         */
        private FolderTree ft;

        /**
         * Profile name of the logged-in user (LxPortal.PROFILE). It is compared case-insensitively
         * with folder owners to decide rename, delete and properties rights.
         */
        private String owner;

        /**
         * Folder that menu commands act on. setCurrentSelection writes it; dummyActionPerformed
         * copies it into a local variable at the start, so an action keeps working on the folder
         * that was selected when it began.
         */
        private Folder currentselection;

        /**
         * Folder locked by the last lockFolder call. Only one reference is kept, so a second lock
         * replaces it without unlocking the first. dummyActionPerformed clears it before an action
         * and unlocks whatever is left in its finally block, which lets dialog methods return
         * without unlocking.
         */
        private LxFolder lockedFolder;
        /**
         * Desktop listener that hosts child applet windows. It decides whether the next frame may
         * be maximized or resized, loads applets, and reports how many windows are open.
         */
        private eDesktopListener edl;

        // current component list
        private ComponentList cl;

        /**
         * The single cached server connection used by dialogs and server calls.
         * newServerConnection swaps it between the local server and an OutPost, and
         * resetConnection and closeCachedLxmpConnection may set it to null. openLxmpCon recreates
         * and opens it, so code that uses it should go through openLxmpCon first.
         */
        protected LxmpConnection lxmpCon;  // current lxmpConnection

        /**
         * OutPost that lxmpCon currently belongs to, or null when lxmpCon is local;
         * newServerConnection compares against it to reuse the open connection.
         */
        private OutPost opActive;

        /**
         * Text of the last login or open failure seen by openRemoteConnection, taken either from
         * doJustLogin or from the connection's own error message.
         */
        private String lastOpenError;

        // Folder operations
        private Folder fldCurrentSelectionChanged; // change 'currentselection' after actionPerformed

        // All connection folders, and those currently in the trash
        private static Vector connectionslist;
        /**
         * Static lists shared by every instance and recreated in init. A connection folder sits in
         * connectionsInTrash while it has a previous parent and in connectionslist otherwise.
         * addToConnectionVector and removeFromConnectionVector move folders between the two, and
         * getConnectionsList searches them by server.
         */
        private static Vector connectionsInTrash;
        /**
         * Properties dialog kept from the last showProperties call.
         */
        private LxPropDialog lpd;

        // Restore entries, each an Object[]:
        // index 0 = reference to LxFolder;
        // index 1 = restore string { "key##prev child index##old parent id##prev parent id" }
        private Vector vRestore = new Vector();

        /**
         * Popup menu last built for the selection. menuSelected moves its items into the File
         * menu, and because a Swing component has only one parent, adding them there takes them
         * out of the popup; menuDeselected adds the first iCntMenus of them back.
         */
        public JPopupMenu currentpop;

        /**
         * Number of File-menu components that came from the popup. It is taken before the
         * separators and the Save, Save and Exit and Exit items are appended, so menuDeselected
         * returns only popup items.
         */
        private static int iCntMenus = 1;

        // size of the Connection Wizard window
        public static int cwWidth = 440;
        /**
         * Size of the Connection Wizard window, passed to loadApplet by menu command 35.
         */
        public static int cwHeight = 400;

        /**
         * Action codes kept by LxUndoManager. undoAction dispatches on them, and removeUndo
         * compares them with its value argument when it is given a type filter, as in
         * removeUndo(folder, 0, RENAME).
         */
        public static final int CREATE = 0;
        public static final int MOVE = 1;
        public static final int DELETE = 2;
        public static final int RENAME = 3;
        public static final int CREATE_SHORTCUT = 4;
        public static final int RECOVER = 5;

        // undo stack for the actions performed on the Folder Tree
   private LxUndoManager undoMgr = new LxUndoManager();

        /**
         * True while a numbered menu action or the properties dialog runs; doAction returns at
         * once while it is set, so word commands from other callers cannot start in the middle of
         * such a dialog.
         */
        private boolean isAnyDialogsOpened = false;

        /**
         * Set by readShare only when share.bin could be read; removeUserFromSharingData does
         * nothing unless it is true.
         */
        private boolean bSharingDataPresent = false;
        /**
         * Builds the Network Neighborhood folder from the sharing data; init inserts its result
         * and menu command 36 replaces it.
         */
        private Neighborhood nHood;

        //Handle global sharing data (during reconstruct)
        private LxObjectWriter oLow = null;
        /**
         * Working copies used only during reconstructSharingData. addFolderToGlobalSharingData
         * reads share.bin into oShare when it meets the first shared folder, and
         * reconstructSharingData writes or releases the file and then sets both back to null.
         * bShareReconstruct turns false if the read fails, which stops the walk.
         */
        private ShareDetails oShare = null;
        //Reconstruct successful ?
        private boolean bShareReconstruct;

        /**
         * Filled with the local server address before the new-remote-server dialog opens; it stays
         * empty when the local connection cannot be opened.
         */
        public String MyIPaddress = null;

        private static final boolean bDocumentSupport = false;

        /*--- a folder that still has a previous parent is not permitted                 */
        private boolean CommonPermissionTest(Folder folder) {
                // A folder with a previous parent lies in the Recycle Bin, so nothing may be
                // created inside it; otherwise the decision depends on the folder type alone.
                if (folder.getPrevParent() != null)
                        return false;
                return CommonPermissionTest(folder.getFolderType());
        }

        /*--- small place for changes of Common Permits table                              */
        private boolean CommonPermissionTest(int nType) {
                // Only the listed folder types accept new children. Type 0, the plain folder made
                // by getMeFolder(0, ...), passes, while type 6, the Recycle Bin created in
                // initFolderByType, and type 5 fall to the default branch and are refused.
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
         * Writes the tree through writeObj. On failure the warning appears only when
         * LxPortal.LxTreeChanged reports unsaved edits. On success the status bar and the changed
         * flag are cleared, and locked configurations are checked with now = true, which runs even
         * while LxPortal.bCheckLockedFolders is false.
         */
        private boolean saveProfile() {
                if (!writeObj()) {
                        if (LxPortal.LxTreeChanged)
                                OkMessage("Can't save the tree state.\nLatest tree changes not saved.");
                        return false;
                }
                aplc.showStatus("");
                LxPortal.LxTreeChanged = false;
                checkLockedFolders(true);
                return true;

        }

        // Set once a "CompoList" node has been processed; later "Xmlapp" nodes are then skipped.
        boolean bSkipXmlApp = false;

    /**
     * Registry of remote servers (OutPosts). Its root is the type 12 folder of the tree:
     * fillParameters uses it for an XML folder of type 12, and init attaches or adopts it.
     */
    private RemoteServers rmtSrvrs;
    /**
     * Event of the action being run. Each action thread writes it while holding the applet lock,
     * and dummyActionPerformed reads it under the same lock, so one action cannot see another's
     * event.
     */
    private ActionEvent actionEvent;

   /**
    * Processes menu items in a separate thread.
    *
    * @param  e  AWT event occurred (an action event actually)
    */
   public void actionPerformed(ActionEvent e) {
        // Each action thread stores its own event in the field while it holds the applet lock,
        // so run() reads back the event of the action it is running.
        final ActionEvent ev = e;

        // A new thread per command leaves the caller free while the action shows dialogs or talks
        // to servers. The synchronized block, together with the synchronized dummyActionPerformed,
        // makes actions run one after another, so a second command waits until the first has
        // finished.
        Thread dInThread = new Thread(new Runnable() {
                public void run() {
                        synchronized (TestTree.this) {
                                actionEvent = ev;
                                TestTree.this.run();
                        }
                }
        }, "Action-" + e.getActionCommand());

        // The action thread runs at maximum priority; start returns at once, and the caller does
        // not wait for the result.
        dInThread.setPriority(Thread.MAX_PRIORITY);

        dInThread.start();
}

    /**
     * Reports a case-insensitive name clash found by checkDuplicateName.
     */
    private void duplMesg(String nN, LxFolder pF) {
        OkMessage("Node " + nN + " already existing in folder " + pF.lxFolderName + ".");
    }

    /**
     * Puts the questions of a folder in name order; these are its type 10 children, the
     * ConnectionMonitor type in initFolderByType. They are taken out, sorted and appended again,
     * so the other children keep their order and end up before all the questions. Returns false
     * and changes nothing when there are no questions.
     */
    private boolean sortQuestionsByName(Folder folder) {
        int j;
        Vector vConn = new Vector();

        // Walks from the last index down so that removing a child does not shift the indexes still
        // to be visited; with 5 children, removing index 3 leaves indexes 0 to 2 unchanged.
        for (j = folder.getChildCount(); --j >= 0; ) {
            LxFolder lx = (LxFolder) folder.getChildByIndex(j);
            Folder fld = (Folder) lx;

            if (fld.getFolderType() == 10) {
                vConn.addElement(lx);
                folder.remove(j);
                // With type 0, removeUndo drops every undo entry of this child except those
                // recorded as RENAME, so renames of the child stay undoable.
                undoMgr.removeUndo(lx, 0, RENAME);
            }
        }

        if (vConn.size() <= 0)
            return (false);

        sortConnMonVectorByName(vConn);
        // Passing CREATE (0) as the type keeps the children's tooltips. addVectorToFolder attaches
        // them without tree events, hence the reload that follows.
        addVectorToFolder(folder, vConn, CREATE);

        ft.reload(folder);
        ft.expandLxFolder(folder);
        return true;
    }

    /**
     * Locks given folder, changes its icon and sets member lockedFolder
     */

    private void lockFolder(Folder folder) {
        // Marks the folder locked and remembers it in lockedFolder. The lock is not released here
        // or by most callers; dummyActionPerformed's finally block or doAction unlocks the folder
        // left in lockedFolder.
        folder.setFolderLocked(true);
        lockedFolder = folder;
    }

    /**
     * Unlocks given folder, changes its icon and unsets member lockedFolder / if equal to given folder
     */


    private void unlockFolder(LxFolder folder) {
        // Clears the lock on the folder, and clears lockedFolder only when it refers to this same
        // folder, so unlocking one folder never forgets another that is still locked.
        folder.setFolderLocked(false);

        if (folder.equals(lockedFolder))
            lockedFolder = null;
    }

    /**
     * Runnable entry used by the action threads; it depends on actionEvent having been set by the
     * caller under the applet lock.
     */
    public void run() {
        dummyActionPerformed();
    }

    /**
     * Runs one menu command taken from actionEvent. Word commands go to doAction. A number of 9000
     * or more attaches the folder carried by the menu item; any other number selects a case of the
     * switch. The finally block unlocks, restores the mouse listener, fixes the selection,
     * refreshes the tree, closes a cached remote connection and clears the status and dialog
     * flags, whatever the action did.
     */
    private synchronized void dummyActionPerformed(  ) {
    String comType;

        boolean fAny = false;
        int forceUpdate = 0; // some functionality does not refresh the tree, explicitly
                             // invoke reconstruction
        int repaintUpdate = 0;
        // Menu items carry either words such as "save" or a numeric id as their action command.
        // Lower-casing lets the words match whatever the item's capitalisation.
        comType = actionEvent.getActionCommand().toLowerCase();
        Folder curF = null;
        LxFolder lF = null;
        Folder lFnew = null;
        LxFolder temp = null;

        // Starts with no lock, so the finally block unlocks only a folder locked during this
        // action.
        lockedFolder = null;

        // Local snapshot of the selection. Actions that call setCurrentSelection change the field
        // but not this copy, and the finally block reassigns only the copy before refreshing.
        Folder currentselection = this.currentselection;
        try {
                // Mouse input on the tree is switched off for the whole action. It is switched
                // back on in the finally block, and also just before the early return of the dump
                // command.
                ft.removeMouseListener();
                if (comType.equals("dump server files")) {
                        doAction(comType);
                        ft.restoreMouseListener();
                        return;
                }
                // These words go to doAction. isAnyDialogsOpened is still false at this point, so
                // doAction does not ignore them.
                if (comType.equals("save") || comType.equals("exit") || comType.equals("save and exit")) {
                        doAction(comType);
                } else {
                        // Any other command must be a number. A text that is not one throws
                        // NumberFormatException, which the catch block reports as an error on the
                        // selected folder.
                        int iID = Integer.parseInt(comType);

                        if (iID >= 9000) { // IDs from 9000 on denote nodes to be added to the selection
                                // The folder comes from the LxMenuItem that fired the event, not
                                // from the id; for example addStuffToMenu gives question items the
                                // id 9003 and connection service items the id 9004.
                                curF = getFolderByID(iID, actionEvent.getSource(), currentselection);
                                if (curF == null)
                                        return;
                                curF.setOpenerListener(this);
                                curF.setOpener(aplc);
                                // A previous parent would mark the folder as lying in the Recycle
                                // Bin; it is cleared so the folder joins the selection as a live
                                // child.
                                if (curF.getPrevParent() != null)
                                        curF.setPrevParent(null);

                                // Names are compared case-insensitively with the selection's
                                // direct children; on a clash nothing is added and fAny stays
                                // false.
                                if (!checkDuplicateName(currentselection, curF.lxFolderName)) {
                                  addChild(currentselection, curF);
                                        fldCurrentSelectionChanged = curF; // expand some tree paths
                                        undoMgr.addUndo(CREATE, curF);
                                        fAny = true;
                                } else
                                        duplMesg(curF.lxFolderName, currentselection);
                        } else {
                                // From here on the action counts as an open dialog. The next child
                                // window is neither maximizable nor resizable unless a case below
                                // re-enables it, as cases 0 and 1 do for type 10 folders.
                                isAnyDialogsOpened = true;
                                edl.setFrameMaximizable(false);
                                edl.setFrameResizable(false);

                                switch (iID) {
                                case 0: // open folder
                                        LxPortal.statusShow("Opening Folder...");

                                        // allow maximization and resizing for this folder type
                                        if (currentselection.getFolderType() == 10) {
                                                edl.setFrameMaximizable(true);
                                                edl.setFrameResizable(true);
                                        }

                                        ft.expandLxFolder(currentselection);
                                        // The folder's own target type decides how openFolder
                                        // opens it, whereas case 1 lets the tree view open the
                                        // folder.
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
                                        // The shortcut flag is cleared whatever removeShortcut
                                        // returned.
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
                                        // Emptying asks first, and on "no" nothing happens.
                                        // emptyTrash saves the profile itself, so fAny is not set
                                        // here.
                                        if (YesNoMessage("Are you sure you want to delete all items from Recycle Bin?")) {
                                                LxPortal.statusShow("Emptying Recycle Bin...");
                                                // openLxmpCon fits lxmpCon to the selection before
                                                // emptyTrash starts; emptyTrash still opens other
                                                // connections for remote items by itself.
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
                                                // Cases 16 and 17 both start the customized scan
                                                // wizard; createCustomChannel needs at least one
                                                // connection on the folder's server.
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

                                        // A wait cursor stays up until isAnyRemoteServers returns.
                                        // It gets the login connection and the selected folder and
                                        // returns names, or null.
                                        String[] usl = rmtSrvrs.isAnyRemoteServers(this, LxPortal.lxmpLogin, currentselection);
                                        parentFrame.setCursor(LxPortal.LxCursor);

                                        // No names, or an empty array, ends with a message;
                                        // otherwise the user picks outposts in RemoteServersDlg.
                                        if (usl != null && usl.length > 0) {
                                                // open dialog box to select outposts
                                                RemoteServersDlg dlg = new RemoteServersDlg(LxPortal.parentFrame, rmtSrvrs, usl);

                                                dlg.setSize(500, 400);
                                                dlg.setVisible(true);
                                                Vector selectedOutposts = dlg.getSelectedOutposts();

                                                if (selectedOutposts != null) {
                                                        // Every picked outpost that is up and connected gets
                                                        // connected icons, and the first such one becomes
                                                        // the selection with its parent refreshed. fAny is
                                                        // set even when none of them connected.
                                                        OutPost activated = null;
                                                        OutPost op;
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

                                        // Cleared before the dialog so an address from an earlier
                                        // call does not remain; it is filled only if the local
                                        // connection opens.
                                        MyIPaddress = "";
                                        if (openLocalConnection())
                                                MyIPaddress = lxmpCon.LOC_getServerAddress();

                                        RemoteDialog dlg = new RemoteDialog(LxPortal.parentFrame, this, currentselection);
                                        dlg.setVisible(true);

                                        OutPost o = dlg.getOutPost();

                                        // A null OutPost means the dialog was cancelled. A new
                                        // outpost is registered even when its server is down; only
                                        // a connected one gets connected icons and becomes the
                                        // selection.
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
                                                // openLxmpCon reports its own failures. Exceptions
                                                // from addConfiguration, which shows the
                                                // configuration dialog when given null, end in the
                                                // connection-failure message here.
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

                                        // When openLxmpCon could not open the connection the case
                                        // stops here; the user has already seen its message.
                                        if(lxmpCon.isClosed()) {
                                                break;
                                        }
                                        newCfg = new NewConfiguration((Frame)parentFrame, (ServiceFolder)currentselection, this, lxmpCon);

                                        // The dialog is shown only when its constructor reports it
                                        // usable; addConfiguration then takes the file name and
                                        // folder name chosen in it.
                                        if (newCfg.isOk())
                                        {
                                                newCfg.setVisible(true);
                                                fAny=addConfiguration ((Folder)currentselection, newCfg);
                                        }
                                        break;
                                case 27: // logon
                                        // In case of remote Outpost, do the logon here.

                                        OutPost o1 = (OutPost)currentselection;

                                        // Logon runs only for a server that is not yet connected,
                                        // and a server marked as not responding needs a
                                        // confirmation first.
                                        if ((!o1.isServerUpAndConnected(false, true))) {
                                                if (o1.serverNotResponding()) {
                                                        if (!YesNoMessage("Server " + currentselection.lxFolderName + " was previously not responding.\n" + "Do you want to continue?"))
                                                                break;
                                                }

                                                LxPortal.statusShow("Logon in progress for server " + currentselection.lxFolderName);

                                                // Display a "busy" cursor
                                                parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                                try {
                                                        // Login failures are shown with the host and port;
                                                        // the cursor and the node are refreshed either way.
                                                        o1.doLogin();
                                                        if(currentselection.hasShortCut())
                                                                ft.setServerIcon(currentselection);
                                                } catch (Exception e) {
                                                        OkMessage(LxmpUtils.getExceptionText(e, "Failure during logon to remote server " + o1.getRemoteHost()
                                                                        + ":" + o1.getRemotePort()));
                                                }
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
                                        // After disconnecting, resetConnection drops lxmpCon if it
                                        // belonged to this outpost, and the outpost node is then
                                        // collapsed.
                                        resetConnection((OutPost)currentselection);
                                        ft.collapseNode(currentselection);
                                        break;
                                case 30: // scheduler
                                        OutPost o2 = (OutPost)currentselection;

                                        // setActive(true) returns true when the scheduler for this
                                        // outpost is already open; then no second window is
                                        // loaded.
                                        o2.setSingleExec(true);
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
                                        // Commands 32 and 33 share one dialog, where mode 0 only
                                        // displays and mode 1 allows changes. The dialog's
                                        // connection is detached afterwards whether or not the
                                        // dialog was shown.
                                        boolean modConf = true;
                                        String msg = "Modify configuration " + currentselection.lxFolderName;
                                        if ( iID == 32 ) {
                                            modConf = false;
                                            msg = "Displaying configuration " + currentselection.lxFolderName;
                                        }

                                        LxPortal.statusShow(msg);
                                        openLxmpCon(currentselection);
                                        ViewConfiguration cfg = new ViewConfiguration((Frame)parentFrame,(Configuration)currentselection, this, lxmpCon, (modConf)?1:0);
                                        if (cfg.bIsValid)
                                                cfg.setVisible(true);
                                        cfg.clearLxmpConnection();
                                        break;

                                case 34: // check execution status
                                        LxPortal.statusShow("Check execution status of " + currentselection.lxFolderName);
                                        openLxmpCon(currentselection);
                                        StatConfiguration stcfg = new StatConfiguration((Frame)parentFrame, currentselection, this, lxmpCon);
                                        // A status dialog that failed to initialise is not shown,
                                        // but its connection is still detached.
                                        if (stcfg.bIsValid) {
                                                stcfg.setVisible(true);
                                        }
                                        stcfg.clearLxmpConnection();
                                        break;
                                case 35: // connection wizard
                                        {
                                                // The wizard's tool stays disabled while it loads and
                                                // is enabled again here only if loadApplet returns a
                                                // negative result.
                                                ToolObj.setToolEnabled(ToolObj.TOOL_CONWIZ, false);

                                                // load the applet
                                                String sConnAppletUrl = LxmpUtils.makeURLstring(currentselection.getRemoteHost(),
                                                        currentselection.getRemotePort(), "/html/Connections_16.gif");

                                                if (edl.loadApplet("Connection Wizard on "
                                                        + currentselection.getRemoteHost(), "ConnWizard", null, cwWidth, cwHeight,
                                                        sConnAppletUrl) < 0)

                                                        ToolObj.setToolEnabled(ToolObj.TOOL_CONWIZ, true);
                                        }
                                        break;

                                case 36: { // reload shared objects
                                        // The neighborhood is expected just before the last child
                                        // of the root, the slot init gives it ahead of the remote
                                        // servers folder; only a type 11 folder found there is
                                        // replaced.
                                        curF = (Folder)lxf.getChildBefore(lxf.getLastChild());
                                        if (curF != null && curF.getFolderType() == 11) { // show Network Neighborhood entries
                                                LxPortal.statusShow("Reload shared objects");

                                                // Index of the neighborhood: with 5 root children it
                                                // is 3. After the old folder is removed the root has
                                                // 4 children, so inserting at 3 puts the new one
                                                // back just before the last child.
                                                int position = lxf.getChildCount() - 2;

                                                // Sharing data is read again from share.bin so the
                                                // rebuilt neighborhood reflects the current shares;
                                                // a null result keeps the old folder.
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

                        // Only actions that report a change set the global unsaved flag, which
                        // Save and Exit consult.
                        if (fAny) {
                                LxPortal.LxTreeChanged = true;
                        }
                }

                return;
      } catch (Exception ea) {
                // Any exception from an action ends here. It is logged to the console with a stack
                // trace and shown in a dialog naming the folder, the command, and the message or,
                // when there is none, the exception class.
                String folderName = "???";
                if(currentselection != null)
                        folderName = currentselection.lxFolderName;

                String msg1 = "Execute Action: error on folder " + folderName + ".";
                String msg2 = "Action: " + actionEvent.getActionCommand() + ".";
                String msg4 = ea.getMessage();
                String msg3;
                if (msg4 != null) {
                        msg3 = "Error: " + msg4;
                } else {
                        msg3 = "Class: " + ea.getClass().getName();
                }
                LxmpUtils.ConsMesg(msg1 + " " + msg2 + " " + msg3 + ".");
                ea.printStackTrace();
                OkMessage(msg1 + "\n" + msg2 + "\n" + msg3);
        } finally {
                // Runs after every action, including early returns and failures, so the lock,
                // cursor, listener and flags are restored in each case.
                if (lockedFolder != null)
                        unlockFolder(lockedFolder);

                parentFrame.setCursor(LxPortal.LxCursor);
                try {
                        // after disconnect or remote removing, subtree should collapsed and reloaded
                        if(!(currentselection instanceof OutPost) &&
                                currentselection != null && currentselection.isRemoteFolder()) {
                                // is still remote folder ?
                                Vector vop = findOutPost(currentselection, false);
                                // For a remote folder that is not itself an outpost, findOutPost
                                // without login gives null when no outpost lies above it. It gives
                                // more than one entry when that outpost is not connected. In both
                                // cases the selection moves to lF or, without one, to the root.
                                if (vop == null || vop.size() > 1) {
                                        // orphaned remote folder ? -- reload & select
                                        if (lF == null)
                                                lF = lxf;
                                        setCurrentSelection(lF);
                                        currentselection = (Folder)lF;
                                }
                        }

                        // A folder chosen during the action, such as a new folder or connection,
                        // overrides the selection used for the refresh below, and the field is
                        // reset for the next action.
                        if(fldCurrentSelectionChanged != null) {
                                currentselection = fldCurrentSelectionChanged;
                                fldCurrentSelectionChanged = null;
                        }

                        if (ft != null) {
                                ft.restoreMouseListener();
                                // Reloading is skipped when the selection is the root; the whole
                                // tree is reloaded only when forceUpdate is set.
                                if(repaintUpdate != 0)
                                        ft.repaint();
                                else {
                                        if(!(lxf.equals(currentselection)))
                                                ft.reload(currentselection);
                                }
                                if (forceUpdate != 0) {
                                        ft.reload(ft.getRoot());
                                }
                                ft.expandLxFolder(currentselection);
                        }
                } catch (Exception e) {
                        OkMessage(LxmpUtils.getExceptionText(e, "Failure in TestTree.run.finally"));
                }

                // A remote connection opened for this action is closed unless an outpost is
                // active; a local one stays cached.
                closeCachedLxmpConnection();
                LxPortal.statusShow("");

                // reset
                isAnyDialogsOpened = false;
        }
    }

    /**
     * Reports a service or group whose predefined scan is missing on the server. Type 0 names it a
     * Connection Service and any other value a Question Group, matching the recurs argument of
     * getConnectionServices.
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

    public ComponentList getComponentList(Folder ld, LxmpConnection lxmpConRem) {
        ComponentList cl = null;
        OutPost o = null;

        if (ld != null) {
            if (ld instanceof OutPost)
                o = (OutPost)ld;
            else if (ld.isRemoteFolder()) {
                // findOutPost returns the outpost as its first element even when the server is not
                // connected, so the remote list is chosen by tree position alone.
                Vector vop = findOutPost(ld, false);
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


	/**
	 * Creates a connection folder for a profile under parentFolder and fills it with the
	 * repository's questions, the connection services whose plans exist on the server, and the
	 * question groups. Returns null, after a message, when the name clashes with a sibling or with
	 * a connection on the same server; otherwise it returns the new folder, already attached to
	 * parentFolder.
	 */
	public ConnectionFolder addNewConnection(Profile connProfile, Folder parentFolder,
												String profOwner, boolean isNew, LxmpConnection lxmpCon){
		ConnectionFolder newConFolder = null;

		String statMsg = LxPortal.statusGet();
		if(statMsg == null)
			statMsg = "";

		// The profile name is expected in the form name@owner@..., with the first '@' after the
		// first character and a second '@' after it; "db@owner1@host" gives the folder name "db"
		// and the owner "owner1".
		String connName = connProfile.getProfileName();     // Normalized iPlanet profile name
		int prevAtIndex = connName.indexOf("@");

		// if a user enters a name containing "@" strip everything after first occurrence
		if(prevAtIndex > 0)
			connName = connName.substring(0, prevAtIndex);

		/*
		 * do not allow connections with identical names in the
		 * same folder
		 */
		if(checkDuplicateName(parentFolder, connName, parentFolder)){
			duplMesg(connName, parentFolder);
			return null;
		}

		// isConnExistsAlready also looks at connections in the Recycle Bin, and it uses profOwner
		// as the middle part of the profile-name prefix.
		String connFolderName = isConnExistsAlready(parentFolder, connName, profOwner);
		if(connFolderName != null){
			 OkMessage(
				  "Connection with name "+connName + " already existing in folder " +
				  connFolderName + "." );
		   return null;
		}

		// The component list comes from parentFolder's server and is cached there; lxmpCon is used
		// only if the list has to be created.
		ComponentList compList = getComponentList(parentFolder, lxmpCon);

		// The owner is the text between the first and the second '@' of the full profile name; the
		// index of the first '@' comes from the stripping step above.
		String strOwnerName = connProfile.getProfileName();
		strOwnerName = strOwnerName.substring(
			prevAtIndex+1, strOwnerName.indexOf("@",prevAtIndex+1));

		// getMeFolder(4, ...) builds a ConnectionFolder owned by the current user and copies the
		// parent's server info. The owner is then overwritten with the one taken from the profile
		// name.
		newConFolder = (ConnectionFolder) getMeFolder(4,
			connName,parentFolder);
		  newConFolder.setFolderOwner(strOwnerName);
		  newConFolder.copyServerInfo(parentFolder);
		  newConFolder.setLxToolTip(newConFolder.getLxToolTip());

		  // Program types are fetched from the server only when the profile lacks them. The fourth
		  // entry of the profile info is used when the array has more than three entries, and a
		  // JHLException leaves them unset.
		  if (connProfile.getProgTypes() == null) {
			String[] profParams = null;
			try {
			  profParams = Profile.getProfileInfo(connProfile.getProfileName(),
				  lxmpCon);
			}
			catch (JHLException e) {
			}
			if (profParams != null && profParams.length > 3)
			  connProfile.setProgTypes(profParams[3]);
		  }
		  newConFolder.setConnectionProfile(connProfile);


		  // Add Connection Monitors
		  LxPortal.statusShow("Reading repository...");
		  parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		  // Level 0 reads questions at the default level, the level addStuffToMenu uses for its
		  // "default" submenu, where any other name uses 1.
		  ConnectionMonitor[] cmArray = RepositoryReader.getConnectionMonitors(
			  connProfile, strOwnerName, 0, lxmpCon);

		  parentFrame.setCursor(LxPortal.LxCursor);

		  // The connection is attached before its children are added. The later addChild calls on
		  // the folder itself raise no tree events, so addConnection reloads the parent
		  // afterwards.
		  addChild(parentFolder, newConFolder);

		  // A new folder has no previous parent, so it goes into connectionslist, where
		  // getConnectionsList and isConnExistsAlready find it.
		  addToConnectionVector(newConFolder);
		  if (cmArray != null && cmArray.length != 0) {
			LxPortal.statusShow("Processing Questions...");

			sortConnMonArrayByName(cmArray);

			for (int i = 0; i < cmArray.length; i++) {
			  cmArray[i].setOpenerListener(this);
			  cmArray[i].setOpener(aplc);
			  cmArray[i].presetParams(connProfile.getProfileName());
			  cmArray[i].copyServerInfo(parentFolder);

			  // Configure Menu Title
			  makeSubTitle(cmArray[i],connName);

			  // Add Connection Monitors under Connection
			  newConFolder.addChild(cmArray[i]);
			}
		  }

		  // Add Connection Services
		  ConnectionService[] csArray = compList.getConnectionServicesByTemplateAndType(
			  connProfile.getProfileTemplate(), connProfile.getProfileType());

		  if (csArray != null) {
			LxPortal.statusShow("Processing Connection Services...");

			// initialiseConnectionServices returns how many services have an existing plan; the
			// rest are disabled and skipped in the loop. For example, 5 services with 3 plans give
			// diff = 2 and the message "2 were skipped".
			int diff = csArray.length - initialiseConnectionServices(csArray, connProfile,
				 0, lxmpCon);
			for (int i = 0; i < csArray.length; i++) {
			  if (csArray[i].getOpenEnabled() == false) {
					ppAbsentMesg(0, connProfile, csArray[i].getPlanName());
					continue;
			  }

			  // Copy server info of the parent folder to ConnectionService
			  csArray[i].copyServerInfo( parentFolder);

			  // Configure Menu Title
			  makeSubTitle(csArray[i], connName);

			  newConFolder.addChild(csArray[i]);

			}
			if (diff > 0)
			  OkMessage("Not all connection services were added [" +
				  diff + " were skipped]");
		  }

		  // Add Question Groups
		  LxPortal.statusShow("Processing Question Groups...");
		  // Question groups come through getConnectionServices with recurs 1, and its messages are
		  // shown only for a newly created connection (isNew).
		  Vector vecQG = getConnectionServices(1, isNew,
			  compList, newConFolder, lxmpCon);
		  if (vecQG!= null && !vecQG.isEmpty()) {
			// A leading String in the vector is a marker, not a folder, and must be removed before
			// addVectorToFolder casts each element to LxFolder.
			if(isNew && vecQG.elementAt(0) instanceof String) vecQG.removeElementAt(0);
			// Type 1 gives every group the tooltip "Question Group".
			addVectorToFolder(newConFolder, vecQG, 1);
		  }

		LxPortal.statusShow(statMsg);
		return newConFolder;
	}


	/**
	 * Adds a connection for an existing profile, and only folder types 0 and 13 may hold one; for
	 * any other type the profile is deleted from the server after the message. On success the
	 * parent is reloaded, a CREATE undo entry is recorded, and the new folder is selected, also
	 * through fldCurrentSelectionChanged so the running action keeps it.
	 */
	public Folder addConnection(Profile connProfile, Folder parentFolder,
								LxmpConnection lxmpCon) {
		ConnectionFolder newConFolder = null;
		switch (parentFolder.getFolderType()) {

		  case 0:
		  case 13:
		  String folderOwner = parentFolder.getFolderOwner();

		  // A profile name containing "@default@" after its first character is owned by "default"
		  // rather than by the folder's owner.
		  if(connProfile.getProfileName().indexOf("@default@") > 0)
			folderOwner = "default";

			newConFolder = addNewConnection(connProfile, parentFolder,
				folderOwner, true, lxmpCon);
			if (newConFolder != null) {
			  ft.reload(parentFolder);
			  ft.expandLxFolder(parentFolder);
			  undoMgr.addUndo(CREATE, newConFolder);
			  setCurrentSelection(newConFolder);
			  fldCurrentSelectionChanged = newConFolder;
			}

		  break;

		  default:
			MessageDialog.okMessage("Connection can not be added to folder " +
									parentFolder.lxFolderName + ".");
			try {
			  connProfile.deleteProfile(lxmpCon);
			}
			catch (Exception ex) {
			  MessageDialog.okMessage("Add connection", ex.getMessage());
			}
		}
		return newConFolder;

	}


	/**
	 * Adds connections for the profiles chosen in ParamDialog to a type 0 or 13 folder. Returns
	 * true when the dialog returned at least one profile, even if addConnection refused some of
	 * them, and false for other folder types or a cancelled dialog.
	 */
	private boolean addExistingConnection( Folder fold){
		boolean ret = false;
		Profile[] profs = null;

		switch( fold.getFolderType()){
			case 0:
			case 13:
				break;
			default:
				OkMessage(
					"A connection cannot be added to this node!\nPlease choose an appropriate folder." );
				return ret;
		}
		// The dialog works through lxmpCon, so it is first fitted to the folder's server.
		openLxmpCon(fold);
		lockFolder(fold);
		ParamDialog param = new ParamDialog((Frame) parentFrame,lxmpCon, this, fold);
		param.setVisible(true);
		profs = param.getProfiles();
		if( profs!=null && profs.length>0){

			for( int i=0;i<profs.length;i++)
				addConnection( profs[i], fold, lxmpCon);
			ret = true;
		}
		param = null;
		unlockFolder(fold);
		return ret;
	}


	/**
	 * Same as the private variant but for one profile. The connection goes to the nearest ancestor
	 * of type 0 or 13, starting with fold itself, and such an ancestor is expected to exist.
	 * isDefault is not read. The cached connection is closed and the folder unlocked in every
	 * case.
	 */
	public boolean addExistingConnection(boolean isDefault, Folder fold) {
	  boolean isConnectionAdded = false;
	  Profile connProfile = null;
	  lockFolder(fold);
	  try {
		openLxmpCon(fold);
		ParamDialog param = new ParamDialog((Frame) parentFrame,
			lxmpCon, this, fold);
		param.setVisible(true);
		connProfile = param.getProfile();

		if (connProfile != null) {
		  // climb up to the nearest folder that can hold a connection
		  Folder connFold = fold;
		  while (connFold.getFolderType() != 0 && connFold.getFolderType() != 13)
			connFold = (Folder)connFold.getParent();
		  if ( addConnection(connProfile, connFold, lxmpCon) != null)
			isConnectionAdded = true;
		}
		param = null;
	  }
	  catch (Exception e) {
		LxPortal.writeLog(this,"Exception "+e.getMessage(),8);
	  }
	  finally {
		// the cached connection is closed in any case
		closeCachedLxmpConnection();
		unlockFolder(fold);
	  }
	  return isConnectionAdded;

	}


	/**
	 * Returns false in every case; CommonPermissionTest only chooses which of the two messages is
	 * shown.
	 */
	private boolean addNTDocument( Folder fold){
		boolean ret = false;

		if (CommonPermissionTest(fold)) {

			OkMessage( "Adding a NT document is not longer supported.");
			return false;
		}
		else
		    	OkMessage("Adding a NT document to this node is not possible");
		return ret;
	}


	/**
	 * fills the menu with the connection services or connection monitors
	 * that can still be added to the connection folder
	 * @param menu
	 * @param objName
	 * @param fold
	 */
	private void addStuffToMenu(JMenu menu, String objName,
								Folder fold){
		// Rebuilds a submenu of a connection's popup with the entries that can still be added.
		// "Connection Services" lists services whose plan exists and which are not yet children,
		// with command 9004; "default" and any other name list questions at level 0 or 1, with
		// command 9003. The menu is enabled only when it holds at least one item.
		LxMenuItem item;
		if (menu.getItemCount() > 0) {
		  try {
			menu.removeAll();
		  }
		  catch (Exception e) {
			MessageDialog.okMessage("Adding to Menu", e.getMessage());
		  }
		}
		Profile prof = ((ConnectionFolder) fold).getConnectionProfile();

		try {
		  // lxmpCon is expected to be non-null here. A failure to open it is shown, but the menu
		  // is still filled.
		  lxmpCon.openLxmpConnection();
		}
		catch (Exception ex) {
		  OkMessage("Error: adding to Menu\n"+LxmpUtils.getExceptionText(ex));
		}


		boolean enableFlag;

		if( objName.equalsIgnoreCase("Connection Services")){

			LxmpConnection connectionServicesCon = LxPortal.lxmpLogin;

			// remote folders read their connection services through the OutPost's connection
			if(fold.isRemoteFolder()){

				Vector outPost = findOutPost(fold, false);
				// Without auto-login, findOutPost returns a one-element vector only when the
				// outpost is up and connected; otherwise no remote connection is used.
				if(outPost.size() == 1)
					connectionServicesCon = ((OutPost)outPost.elementAt(0)).getLxmpLoginRemote();
				else
					connectionServicesCon = null;

				if(connectionServicesCon == null){
					LxmpUtils.DebgMesg("Function addStuffToMenu: folder " +  fold.lxFolderName +
										 "\n\tReference to OutPost instance without LXMP connection");
					Thread.dumpStack();
				}
			}

		    // The connection matters only when the component list for this server is created for
		    // the first time; see getComponentList.
		    ComponentList compList = getComponentList(fold, connectionServicesCon);

		    ConnectionService[] csArray = compList.getConnectionServicesByTemplateAndType(
				  prof.getProfileTemplate(), prof.getProfileType());

		  enableFlag = false;
		  if( csArray != null) {
			// Sets owner, profile and openEnabled on each service. openEnabled is true only when
			// the service's plan exists, which the loop below requires.
			initialiseConnectionServices( csArray, prof,
				 0, lxmpCon);
			for( int i=0;i<csArray.length;i++){
			  // only services that can be opened and are not yet in the folder
				if(!isAlreadyAdded(csArray[i], fold) && csArray[i].getOpenEnabled()){
				  enableFlag = true;
				  item = new LxMenuItem( csArray[i].lxFolderName, csArray[i]);
				  item.addActionListener(this);
				  item.setActionCommand( "9004");
				  menu.add(item);
				}
			}
		  }
		  // With no addable entry the submenu is shown disabled.
		  menu.setEnabled(enableFlag);

		}
		else {
	      	ConnectionMonitor[] cmArray;
		  	int connMonLevel = 1;             // personal level
		  	if(objName.equalsIgnoreCase("default"))
		    	connMonLevel = 0;             // default level
			parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	    cmArray = RepositoryReader.getConnectionMonitors( ( (ConnectionFolder) fold).
		getConnectionProfile(), owner, connMonLevel, lxmpCon);

		parentFrame.setCursor(LxPortal.LxCursor);
		enableFlag = false;
		if( cmArray != null) {
		  initialiseConnectionMonitors( cmArray, prof);
		  if( cmArray.length >0){
			for (int i = 0; i < cmArray.length; i++) {
			  // only monitors that are not yet in the folder
			  if( !isAlreadyAdded(cmArray[i], fold)){
			    enableFlag = true;
			    item = new LxMenuItem( cmArray[i].lxFolderName, cmArray[i]);
			    item.addActionListener(this);
			    item.setActionCommand( "9003");
			    menu.add(item);
			  }
			}
		  }
		  menu.setEnabled(enableFlag);
		}
      	}
	}

	/**
	 * Puts a connection folder into the list that matches its state: one with a previous parent,
	 * in the Recycle Bin, goes to connectionsInTrash and all others go to connectionslist. It is
	 * first removed from the trash list, so recovering a folder moves it from one list to the
	 * other.
	 */
	public void addToConnectionVector(Object newConn) {
	  if (connectionsInTrash.contains(newConn))
		connectionsInTrash.removeElement(newConn);
	  if (((LxFolder) newConn).getPrevParent() == null)
		connectionslist.addElement(newConn);
	  else
		connectionsInTrash.addElement(newConn);
	}

	/**
	 * Like addNTDocument: returns false in every case and only chooses the message.
	 */
	private boolean addUNIXDocument( Folder fold){
		boolean ret = false;

		if (CommonPermissionTest(fold)) {
			OkMessage( "Adding a Unix document is not longer supported.");
			return false;
		}
		else
			OkMessage("Adding an Unix document to this node is not possible");
		return ret;
	}


	/**
	 * Attaches each element as a child of fold after copying fold's server info, and every element
	 * must be an LxFolder. A non-zero type marks them as question groups in their tooltip. No tree
	 * events are fired, so callers reload fold.
	 */
	private void addVectorToFolder(LxFolder  fold, Vector v, int type){
		for( Enumeration e = v.elements();e.hasMoreElements();){
		  LxFolder lx = ( LxFolder) e.nextElement();
			if(type != 0)
		  		lx.setLxToolTip("Question Group");

		  lx.copyServerInfo(fold);

		  fold.addChild(lx);
		}
	}


	/**
	 * Adds a web link through DocumentDialog; values[0] is the name and values[2] the URL, and the
	 * link is created with caching off. A cancelled dialog (null values) or a name clash leaves
	 * the tree unchanged.
	 */
	private boolean addWebLink( Folder fold){
		Folder  newwl;
		boolean ret = false;
		String[] values = null;
		Web webFolder = null;
		DocumentDialog dlg;
		if (CommonPermissionTest(fold)) {
			dlg = new DocumentDialog( (Frame)(parentFrame), "Cache", this, fold);
			dlg.setTitle( "Add Web Link");
			dlg.setVisible( true);
			values = dlg.getValues();
			if( values != null){
				if( !checkDuplicateName( fold, values[0], fold)){
					newwl = getMeFolder( 2, values[0], fold);
					webFolder = (Web) newwl;
					webFolder.setLinkURL( values[2]);
					webFolder.setCache( false);
					addChild( fold, newwl);
					ft.reload( fold);
					ft.expandLxFolder( newwl);
					fldCurrentSelectionChanged = newwl;
					undoMgr.addUndo( CREATE, newwl);
					ret = true;
				}
				else{
					duplMesg( values[0], fold);
				}
				dlg.dispose();
			}
		} else
		    	OkMessage("Adding a Web Link to this node is not possible");
		return ret;
	}


	/**
	 * Returns the state of the active plan behind a channel. It returns null when the channel has
	 * no plan name, when the server call fails, or when no active plan matches. The server returns
	 * a flat array of name/state pairs, hence the step of 2: plans[i] is a plan name and
	 * plans[i+1] its state. The lookup key is "PROFILE@host;planName-".
	 */
	private String checkPlanActive( LxFolder lxf){

		String planName, planKey, planExt=null;
		String[] plans = null;
		int i;

		planName = ((Channel)lxf).getChannelPlanName();

		if( planName == null)
			return planExt;

		try{
			// openLxmpCon may switch the shared lxmpCon to the channel's server. Exceptions here
			// are ignored and lead to a null result.
			openLxmpCon(lxf);
			planKey = LxPortal.PROFILE+"@"+LxPortal.sHostName+";"+planName+"-";
			plans = Plan.getActivePlans( lxmpCon, planKey);
		}
		catch( Exception ex){
		}

		if( plans != null){
			for(i=0;i<plans.length;i += 2){
				if( plans[i]==null) continue;
				if( plans[i].startsWith( planName)){
					planExt = plans[i+1];
					break;
				}
			}
		}
		return planExt;
	}

	/**
	 * checks whether the node may be deleted
	 */
	public boolean checkDeleteNode(LxFolder lxf){
		// Decides whether a node may be removed. Bin items may always go. A locked node anywhere
		// in the subtree forbids it, and so do types 5, 6 and 11. Neighborhood items need the
		// delete permission. Other nodes need current-user or "default" ownership, or canDelete. A
		// customized scan also needs its plan in a passive state.
		if(lxf.getPrevParent()!=null)
			return true;			//the node can always be unlinked

		// breadthFirstEnumeration includes the node itself, so a locked node blocks its own
		// deletion as well as that of every ancestor.
		Enumeration e = lxf.breadthFirstEnumeration();
		while(e.hasMoreElements()){
			LxFolder lx = (LxFolder)e.nextElement();
			if(lx.isFolderLocked())
				return false;

		}

		int type = ((Folder)lxf).getFolderType();

		if( type == 5
			|| type == 6
			|| type == 11)
			return false;
		// A type 14 folder with this one name is allowed at once, without the owner and plan
		// checks below.
		if(type == 14){
			if(lxf.lxFolderName.equals("System Documenter"))
				return true;
		}
		if(((Folder)lxf).isInNeighborhood()){
			if(!(((Folder)lxf).canDelete()))
				return false;
		}else{
		    	String strFolderOwner = ((Folder)lxf).getFolderOwner();
			 // The empty statement lets any of the three conditions pass on to the plan test;
			 // deletion is refused only when none of them holds.
			 if( strFolderOwner.equalsIgnoreCase(owner)
					||((Folder)lxf).canDelete()
			     ||strFolderOwner.equalsIgnoreCase("default")									);
			else
				return false;
		}

		if( type == 3){
			if( ((Channel)lxf).getChannelType() == Channel.CUSTOMIZED_CHANNEL){
				String s;
				// A customized channel with an active plan is deletable only while its plan is
				// inactive, in maintenance, in maintenance error or retrieved. No plan state found
				// means deletable.
				s = checkPlanActive( lxf);
				if(s!=null){
					switch(PlanStatus.stateToInt(s)){
						case PlanStatus.PLN_STAT_INACTIVE:
						case PlanStatus.PLN_STAT_MAINT:
						case PlanStatus.PLN_STAT_ERR_MAINT:
						case PlanStatus.PLN_STAT_RETRIEVED:
							break;
						default:
							return false;
					}
				}
			}
		}


		return true;
	}

	/**
	 * Looks only at direct children of type 13 (outposts). The IP address is compared ignoring
	 * case, the port must be equal, and the search stops at the first match.
	 */
	public boolean checkDuplicateAddress(Folder theFolder, String remoteAddress, int remotePort) {

		boolean result = false;

		Enumeration iter = theFolder.children();
		while (iter.hasMoreElements()) {
			Folder next = (Folder)iter.nextElement();
			if (next.getFolderType() == 13)
				if (next.getIPAddress().equalsIgnoreCase(remoteAddress) &&
					(next.getRemotePort() == remotePort))
					{ result = true; break;}
		} // while
		return(result);

	}

	/**
	 * Case-insensitive name check over the direct children of fold only, so "Data" and "DATA"
	 * clash; a null folder counts as having no clash.
	 */
	public boolean checkDuplicateName( Folder fold,String name){
		Enumeration e;
		Folder o;
		boolean ret = false;
		if(fold!=null){
			e = fold.children();
			while( e.hasMoreElements()){
				o = (Folder) e.nextElement();
				if( o.lxFolderName.equalsIgnoreCase(name)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}


	/**
	 * checks if another child of toSave than fold already has the given name.
	*/
	public boolean checkDuplicateName( Folder toSave, String folderName, Folder fold){
		// The third argument is excluded, so a folder renamed to its own name in another case,
		// such as "Data" to "DATA", does not clash with itself. toSave must not be null.
		boolean ret = false;

		Enumeration e = toSave.children();
		while( e.hasMoreElements()){
			Folder o = (Folder) e.nextElement();

		if(o != fold &&
			o.lxFolderName.equalsIgnoreCase( folderName)){
				ret = true;
				break;
			}
		}
	return ret;
	}


	/**
	 * checks if folder contains CM/CS.
	 */
	public boolean checkForCmsAndCss(LxFolder folder) {

	  // The folder itself is part of the breadth-first walk, so a question or service passed in
	  // directly also gives true.
	  boolean result = false; //Default the outcome to false

	  for (Enumeration e = folder.breadthFirstEnumeration(); e.hasMoreElements();) {
		LxFolder next = (LxFolder) e.nextElement();
		if (next instanceof ConnectionMonitor || next instanceof ConnectionService) {
		  result = true;
		  break;
		}
	  }

	  return (result);
	}


	/**
	 * Collects all configurations in the tree on the given server whose parent is a ServiceFolder
	 * with the given subdirectory. Returns null for a null server and an empty vector when nothing
	 * matches; subdir must not be null.
	 */
	public Vector getExistingConfigurations(String subdir, ServerInfo srvInfoRef) {

	  if (srvInfoRef == null)
		return (null);

	  Vector result = new Vector();

	  Enumeration iter = lxf.breadthFirstEnumeration();
	  while (iter.hasMoreElements()) {
		Folder next = (Folder) iter.nextElement();
		if ((next instanceof Configuration) && (srvInfoRef.equals(next.srvRef))) {
		  Folder parent = (Folder) next.getParentFolder();
		  if ((parent instanceof ServiceFolder) && subdir.equals(((ServiceFolder) parent).getSubDirectory()))
			result.addElement(next);
		}
	  }

	  return (result);
	}

	/**
	 * Movement of folders is not allowed.
	 */
	public boolean checkMovement(LxFolder source, LxFolder destination) {
	  return false;
	}


	/**
	 * Profiles count as compatible when type followed by template gives the same string for both.
	 * A match is not only a test: before true is returned, source takes over dest's profile
	 * object.
	 */
	private boolean checkProfileCompatibililty(LxFolder source, LxFolder dest) {

	  if (!(source instanceof ConnectionFolder))
		return (false);
	  if (!(dest instanceof ConnectionFolder))
		return (false);

	  Profile sProfile = ( (ConnectionFolder) source).getConnectionProfile();
	  Profile dProfile = ( (ConnectionFolder) dest).getConnectionProfile();

	  String s = "" + sProfile.getProfileType() + sProfile.getProfileTemplate();
	  String d = "" + dProfile.getProfileType() + dProfile.getProfileTemplate();

	  if (!s.equals(d))
		return (false);

	  // set dest. connection's profile
			((ConnectionFolder) source).setConnectionProfile(dProfile);

	  return true;
	}


	/**
	 * returns 1 if the types of the objects being compared are not compatible,
	 * 3 if they are compatible
	 * @return int, depending on relation
	 */
	public int checkProfileTypeCompatibililty(LxFolder source, LxFolder dest) {

	  // Returns 1 in three cases: a question or service dropped outside a connection folder, a
	  // question or service target when the source is none of Web, LxDocument or Folder, and a
	  // question dropped into a connection whose profile type and template differ. Otherwise it
	  // returns 3, and a matching question takes the target's profile.
	  if ( ( (source instanceof ConnectionMonitor) || (source instanceof ConnectionService)) && !(dest instanceof ConnectionFolder))
		return (1);

	  if ( ( (dest instanceof ConnectionMonitor) || (dest instanceof ConnectionService)) && !(source instanceof Web || source instanceof LxDocument || source instanceof Folder)) {
		return (1);
		}

	  if ( (source instanceof ConnectionMonitor) && (dest instanceof ConnectionFolder)) {
		Profile sProfile = ( (ConnectionFolder) source).getConnectionProfile();
		Profile dProfile = ( (ConnectionFolder) dest).getConnectionProfile();

		String s = "" + sProfile.getProfileType() + sProfile.getProfileTemplate();
		String d = "" + dProfile.getProfileType() + dProfile.getProfileTemplate();

		if (!s.equals(d))
		  return (1);
		else {
		  ( (ConnectionFolder) source).setConnectionProfile(dProfile);
		}
	  }
	return (3);
	}


	/**
	 * Method convertArrayToVector.
	 * @param o
	 * @return Vector
	 */
	private Vector convertArrayToVector( Object[] o){
		// Null entries are dropped, for example services that getConnectionServices blanked
		// because the Recycle Bin already holds them, so the vector can be shorter than the array.
		Vector v = new Vector();
		for( int i=0;i<o.length;i++){
			if( o[i]!=null)
				v.addElement( o[i]);
		}
		return v;
	}


	/**
	 * Creates a new profile in ParamDialog and adds it through addConnection. Returns true once a
	 * profile was created, even if addConnection then refused the folder type; errors are shown.
	 */
	private boolean createNewConnection( Folder fold){
		boolean ret = false;
		Profile connprof;
		lockFolder(fold);
		try{
			openLxmpCon(fold);
			ParamDialog param = new ParamDialog((Frame)parentFrame,lxmpCon);
			param.setVisible(true);
			connprof = param.getProfile();
			 if( connprof!=null){
				addConnection( connprof, fold, lxmpCon);
				ret = true;
			}
		}
		catch( Exception ex){
			OkMessage(LxmpUtils.getExceptionText(ex, "Error in createNewConnection()"));
		}
		unlockFolder(fold);
		return( ret);
	}


  /**
   * Variant that climbs from fold to the nearest type 0 or 13 ancestor before adding. It uses
   * lxmpCon as it is, so lxmpCon must be non-null, and errors are only written to the log.
   */
  public boolean createNewConnection(boolean isDefault, Folder fold) {
	boolean isConnectionAdded = false;
	Profile connProfile;
	lockFolder(fold);
	try {
	  lxmpCon.openLxmpConnection();

	  LxPortal.writeLog(this,"Opening Param Dialog ",64);
	  ParamDialog param = new ParamDialog((Frame)parentFrame,lxmpCon);
	  param.setVisible(true);

	  connProfile = param.getProfile();
	  if (connProfile != null) {
		LxPortal.writeLog(this,"connection = "+connProfile,
		   64);
		// climb up to the nearest folder that can hold a connection
		Folder connFold = fold;
		while (connFold.getFolderType() != 0 && connFold.getFolderType() != 13)
			connFold = (Folder)connFold.getParent();
		addConnection(connProfile, connFold, lxmpCon);
		isConnectionAdded = true;
	  }

	}
	catch (Exception ex) {
	  LxPortal.writeLog(this,
						ex.getMessage(),64);
	}
	unlockFolder(fold);
	return isConnectionAdded;
  }


	/**
	 * Asks for a name, with "<New Folder>" as default, and adds a plain folder under fold. Returns
	 * the new folder, or null on a refused type, a cancelled dialog or a name clash. The folder
	 * stays locked in lockedFolder until dummyActionPerformed or doAction unlocks it.
	 */
	private Folder createNewFolder( Folder fold){
		String[] names;

		if( CommonPermissionTest(fold)) {

			lockFolder(fold);
			names = new String[1];
			names[0] = "Name";
			eDialog dlg = new eDialog(parentFrame);
		dlg.setText( null, "<New Folder>");
			names = dlg.show( "Create New Folder", names, names);
			if( names != null){


			if( !checkDuplicateName( fold, names[0], fold)){
				Folder newfolder = getMeFolder(0, names[0], fold);
				addChild( fold, newfolder);
				ft.reload( fold);
				ft.expandLxFolder( newfolder);
				fldCurrentSelectionChanged = newfolder;
				undoMgr.addUndo( CREATE, newfolder);
				return newfolder;
			}
			else{
				duplMesg( names[0], fold);
			}
		}
		}	else
			OkMessage("Adding a folder to this node is not possible");
		return null;
	}


	/**
	 * Closes the cached connection and drops the view; after this the instance cannot run tree
	 * actions.
	 */
	public void destroy(){

		if(lxmpCon!=null){
			lxmpCon.closeLxmpConnection();
			lxmpCon = null;
		}
		ft = null;
	}

	
	/**
	 * Logout order: close child windows, clear undo, disconnect every outpost, then ask the
	 * desktop listener to log out. If that throws, the user is told and the logout is tried once
	 * more, ignoring a second failure.
	 */
	private void doLogout() {
		if (this.edl != null) {
			if (this.edl.nrWindowsOpened() > 0) {
				this.edl.unloadAll(); 
			}
		}
		
		this.undoMgr.clearUndo();
		
		this.closeRemoteServers();
		
		try {
			
			this.getDesktopListener().logoutFromTree(0);
			
		} catch (Exception xe) {
			this.OkMessage("Server connection lost.\nForced logout will be started.");
			try {
				
				this.getDesktopListener().logoutFromTree(0);
				
			} catch (Exception e) {
				;
			}
			
		}
		
	}
	
	/**
	 * Handles word commands, coming from the File menu through dummyActionPerformed or directly
	 * from other callers, and does nothing while an action's dialog is open. Save, exit, dump and
	 * empty-trash return early. The others act on the current selection and, when they report a
	 * change, mark the tree unsaved and reload the selection.
	 */
	public void doAction(String cmd) {
		boolean bReload = false;
		boolean bReloadRoot = false;
		Folder f = this.currentselection;
		
		if (this.isAnyDialogsOpened) {
			return;
		}
		
		String cmdLower = cmd.toLowerCase();
		
		if (cmdLower.equals("save")) {
			this.saveProfile();
			
			return;
		}
		
		if (cmdLower.equals("exit") || cmdLower.equals("quit")) {

			// Unsaved edits need a decision: yes saves, no discards the unsaved flag, and logout
			// follows either way.
			if (LxPortal.LxTreeChanged) {
				if (this.YesNoMessage("Tree state is not saved. Do you want to save it now?")) {
					this.saveProfile();
					
				} else {
					LxPortal.LxTreeChanged = false;
					this.OkMessage("Tree changes not saved.");
					
				}
			}
			
			this.doLogout();
			
			return;
		}

		if (cmdLower.equals("save and exit") || cmdLower.equals("save and quit")) {
			// With no unsaved edits only a pending locked-configuration check runs, since now =
			// false acts only when LxPortal.bCheckLockedFolders is set. With edits, saveProfile
			// saves and then checks with now = true.
			if (!LxPortal.LxTreeChanged) {
				this.checkLockedFolders(false);
			}
			
			if (LxPortal.LxTreeChanged) {
				this.saveProfile();
			}
			
			this.doLogout();
			
			return;
		}
		
		if (cmdLower.equals("dump server files")) {
			LxmpConnection lxmpCon;
			// Files are dumped from the login server unless the selection is a remote folder under
			// an outpost. Then that outpost's remote login is used, or the login server again if
			// the outpost has none.
			LxmpConnection dumpLxmpCon = LxPortal.lxmpLogin;
			String downloadError = null;
			
			if (this.currentselection != null) {
				if (this.currentselection.isRemoteFolder()) {
				
					OutPost op = this.getOutPost(this.currentselection);
					
					if (op != null) {
						lxmpCon = op.getLxmpLoginRemote();
						if (lxmpCon == null) {
							lxmpCon = LxPortal.lxmpLogin;
						}
						
						dumpLxmpCon = lxmpCon;
					}
				}
			}
			
			Vector<String> errVect = new Vector<String>();
			Vector<String> mesgVect = new Vector<String>();
			
			// dumpServerFiles returns the dump file name, or null on failure. Its progress lines
			// go to the console, and on failure the first error text replaces the generic message.
			String dumpName = LxmpUtils.dumpServerFiles(dumpLxmpCon, errVect, mesgVect);
			
			if (mesgVect.size() > 0) {
				for (int ix = 0; ix < mesgVect.size(); ix++) {
					LxmpUtils.ConsMesg((String)mesgVect.elementAt(ix));
				}
				
				mesgVect.removeAllElements();
			}
			
			if (dumpName == null) {
				String errorInfo = "Dumping server files failed";
				if (errVect.size() > 0) { 
					errorInfo = (String)errVect.elementAt(0);
					errVect.removeAllElements();
				}
				
				this.OkMessage(errorInfo);
				
			} else {
				boolean doAction = this.YesNoMessage("Debug files collected on server "
						+ dumpLxmpCon.getShortHostName() 
						+ ".\nDo you want to download file " + dumpName + "?");  
				
				if (doAction) {
					// The download URL is built from the dump connection's address, host, port and
					// "/" + dump name, and the connection's remote flag is passed along.
					URLInfo urlInfo = new URLInfo("http", dumpLxmpCon.getIPAddress(), 
							dumpLxmpCon.getHostName(), dumpLxmpCon.getPort(), "/" + dumpName,
							dumpLxmpCon.isRemote());
					
					downloadError = NetworkUtilities.downLoad((Frame)this.parentFrame,
							urlInfo, true, dumpLxmpCon.getUserID(), dumpLxmpCon, dumpName);
					
					if (downloadError != null) {
						this.OkMessage("Download failed.\n" + "Details: " + downloadError);
					}
					
				}
			}
	
			return;
		}
		
		if (cmdLower.equals("empty trash")) {
			this.emptyTrash();

			return;
		}
		
		
		if (cmdLower.equals("recover trash")) {
			bReload = this.recoverTrash();
			
		} else if (cmdLower.equals("recover item")) {
			bReload = this.recoverItem(f, false);
			
		} else if (cmdLower.equals("weblink")) {
			bReload = this.addWebLink(f);
			
		} else if (cmdLower.equals("nt")) {
			bReload = this.addNTDocument(f);
			
		} else if (cmdLower.equals("unix")) {
			bReload = this.addUNIXDocument(f);
			
		} else if (cmdLower.equals("delete item")) {
			bReload = this.deleteFolder(f);
			
		} else if (cmdLower.equals("properties") 
				  || cmdLower.equals("show properties")) {
			
			this.showProperties(f);
			
		} else if (cmdLower.equals("folder")) {
			// The lock state is cleared before commands that lock a folder, so the unlock below
			// releases exactly the folder locked by this command.
			this.lockedFolder = null;
			if (this.createNewFolder(f) != null) {
				bReload = true;
			}
			
		} else if (cmdLower.equals("rename item")) {
			this.lockedFolder = null;
			bReload = this.renameItem(f);

		} else if (cmdLower.equals("delete")) {
			bReload = this.deleteFolder(f);
			
		} else if (cmdLower.equals("undo")) {
			// undoAction shows its own message when nothing can be undone, and a false result ends
			// the command without a reload.
			bReload = this.undoMgr.undoAction(); 
			if (!bReload) {
				return; // Do nothing
			}
			
		} else if (this.edl.nrWindowsOpened() > 0) {
			if (cmdLower.equals("cascade windows")) {
				this.edl.cascadeWins();

			} else if (cmdLower.equals("minimize all")) {
				this.edl.minimizeAll();
				
			} else if (cmdLower.equals("close all")) {
				this.edl.unloadAll();
				
			}
			
			return;
		}
		
		if (this.lockedFolder != null) {
			this.unlockFolder(this.lockedFolder);
		}
		
		// The selection is reloaded and expanded only for commands that report a change.
		if (bReload) {
			LxPortal.LxTreeChanged = true;
			this.ft.reload(f);
			this.ft.expandLxFolder(f);
		}
		
		if (bReloadRoot) {
			this.ft.reload(this.ft.getRoot());
		}
	}

	/**
	 * Searches the Recycle Bin's content, not the bin folder itself, for an outpost (type 13) on
	 * the given port that matches either by name, ignoring case, or by IP address. Name "srv" and
	 * port 8080 match a trashed "SRV" on 8080 even if its address differs.
	 */
	public boolean isNamedItemIsInTrash(String name, String ipAddress, int port) {
		boolean bRet = false;
		LxFolder connectFolder;
		
		Enumeration e = this.trash.breadthFirstEnumeration();
		if (e.hasMoreElements()) {
			e.nextElement();
		}
		
		while(e.hasMoreElements()) {
			connectFolder = (LxFolder)e.nextElement();
			
			if (((Folder)connectFolder).getFolderType() != 13) {
				continue;
			}
			
			if (name.equalsIgnoreCase(connectFolder.lxFolderName) && connectFolder.getRemotePort() == port) {
				bRet = true;
				break;
			}
			
			if (ipAddress == null || !ipAddress.equalsIgnoreCase(((Folder) connectFolder).getIPAddress())) {
				continue;
			}
			
			if (connectFolder.getRemotePort() == port) {
				bRet = true;
				break;
			}
			
		}
		
		return bRet;
	}
	
	/**
	 * Finds the OutPost above a folder, following the previous parent first so an item in the
	 * Recycle Bin resolves to the server it came from, and returns null when there is none.
	 * Otherwise element 0 is the outpost. Size 1 means connected; size 2 means not connected
	 * (without autoLogin) or a successful login; size 3 means the login failed.
	 */
	private Vector findOutPost(LxFolder f, boolean autoLogin) {
		OutPost op = null;
		String retLogin;
		Vector<Object> vRet = null;
		
		LxFolder prev = f.getPrevParent();
		if (prev == null) {
			prev = f;
		}
		
		while (prev != null) {
			if (prev instanceof OutPost) {
				break;
			}
			
			// Each step prefers the previous parent of the current node, so a chain of trashed
			// folders is followed back to where each one was deleted.
			if (prev.getPrevParent() != null) {
				prev = prev.getPrevParent();
			} else {
				prev = (LxFolder)prev.getParent();
			}
			
		}
		
		op = (OutPost)prev;
		if (op == null) {
			LxmpUtils.DebgMesg("++ findOutPost [op == null]: f = " + f.lxFolderName);
			return null;
		}
		
		vRet = new Vector();
		vRet.addElement(op);
		
		if (op.isServerUpAndConnected(false, true)) {
			return vRet; // op is still connected and running, return op
		} else {
		
			vRet.addElement("login needed");
			
			if (!autoLogin) {
				return vRet;
			}
			
			// doJustLogin returns null on success, so a vector of size 2 after an auto-login means
			// the outpost is now usable; callers treat size 3 as failure.
			retLogin = op.doJustLogin(false, 1);
			
			if (retLogin != null) {
				vRet.addElement("login failed");
					
			}			
		}
		
		return vRet;
	}
	
	/**
	 * Returns the outpost above f, or above the selection when f is null, whether or not it is
	 * connected; null when the folder is not below an outpost.
	 */
	public OutPost getOutPost(LxFolder f) {
		
		if (f == null) {
			f = this.currentselection;
		}
		
		Vector vOp = findOutPost(f, false);
		
		if (vOp == null) {
			return null;
		}
		
		return (OutPost)vOp.elementAt(0);
	}

	/**
	 * Makes lxmpCon a connection to the outpost of f. Without op, the outpost is found with
	 * auto-login; with op, it is logged in again only if not connected. The connection is then
	 * switched by newServerConnection. With doLxmpConnect, a closed connection is opened when its
	 * connect status is 0. Failures set lastOpenError and return false.
	 */
	private boolean openRemoteConnection(LxFolder f, OutPost op, boolean doLxmpConnect) {
		OutPost curOut = op;
		boolean bRet = true;
		
		if (curOut == null) {
			Vector vOp = findOutPost(f, true);
 
			// Null means f is not below an outpost, and size 3 means the automatic login failed.
			if (vOp == null || vOp.size() == 3) {
				bRet = false;
			}
			else {
				curOut = (OutPost) vOp.elementAt(0);
			}
		} else if (!curOut.isServerUpAndConnected(false, true)) {
			// log in again
			this.lastOpenError = curOut.doJustLogin(false, 1);
			
			if (this.lastOpenError != null) {
				bRet = false;
			}
		}
		
		if (bRet) {
			
			this.newServerConnection(curOut);
			
			// Opening is tried only for connect status 0; for any other status the connection's
			// error message is taken as it is.
			if (doLxmpConnect && this.lxmpCon.isClosed()) {
				bRet = false;
				
				if (this.lxmpCon.getConnectStatus() == 0) {
					try {
						bRet = this.lxmpCon.openLxmpConnection();
					} catch (Exception e) {
						String t = e.getMessage();
						
						if (t == null) {
							t = "Undefined exception";
						} else {
							t = "Exception: " + t;
						}
						
						this.lastOpenError = t;   
					}
				}
				
				if (!bRet) {
					this.lastOpenError = this.lxmpCon.getConnectErrorMessage();
				}
				
			}
		}
		
		return bRet;
	}
	
	/**
	 * Removes the folder from both static lists only; the server profile is left untouched.
	 */
	private void deleteConnectionPermanently(ConnectionFolder conFolder) {
		if (TestTree.connectionslist.contains(conFolder)) {
			TestTree.connectionslist.removeElement(conFolder);
		}
		
		if (TestTree.connectionsInTrash.contains(conFolder)) {
			TestTree.connectionsInTrash.removeElement(conFolder);
		}
	}
	
	/**
	 * Deletes permanently a connectionfolder from the portal.
	 * @param conFolder
	 */
	private void deleteConnectionFolder(ConnectionFolder conFolder, boolean isFullTrashDelete) {
		// Only type 4 folders are handled. The server profile is deleted only when the current
		// profile owns the connection, or when both are "default". A failure goes to the debug log
		// during a full emptying and is shown otherwise. The folder leaves both lists in either
		// case.
		if (conFolder.getFolderType() != 4) {
			return;
		}
		
		boolean isAGoodDelete = false;
		
		String folderOwner = conFolder.getFolderOwner();
		if (folderOwner.equalsIgnoreCase(LxPortal.PROFILE)) {
			isAGoodDelete = true;
		} else if (LxPortal.PROFILE.equalsIgnoreCase("default") 
			&& folderOwner.equalsIgnoreCase("default")) {
			isAGoodDelete = true;
		}
			
		if (isAGoodDelete) {
			try {
				this.deleteConnectionProfile(conFolder);
			
			} catch(Exception e1) {
			
				String t = LxmpUtils.getExceptionText(e1);
				
				if (isFullTrashDelete) {
					LxmpUtils.DebgMesg("Failed to delete connection " + conFolder.lxFolderName + " [" + t + "]");
				} else {
						this.OkMessage("Failed to delete connection " + conFolder.lxFolderName + ".\n" + t);
				
				}
			}	
		
		}
		
		this.deleteConnectionPermanently(conFolder);
	}

	/**
	 * Walks from f through the caller's enumeration and collects only items on f's host and port.
	 * Each one is marked 3 when it is handed back for its server delete and 2 when it is removed
	 * locally only, so neither is deleted again afterwards.
	 */
	private Vector fetchRemoteActions(Enumeration e, LxFolder f) {
		
		boolean bRemoteDelete;
		
		Vector vRet = new Vector();
		
		LxFolder lxf = f;
		
		// Host and port of the first item decide which later items belong to this batch. Items on
		// other servers keep mark 0 and are left for a later round of emptyTrash.
		String remoteHost = lxf.getRemoteHost();
		int remotePort = lxf.getRemotePort();
		
		while(lxf != null) {
			// Already marked items are skipped. The enumeration is consumed to its end, so the
			// caller cannot continue with it afterwards.
			if (lxf.iDeleteDone == 0) {
				bRemoteDelete = false;
				if (remotePort == lxf.getRemotePort()
					&& remoteHost.equalsIgnoreCase(lxf.getRemoteHost())) {
					
					// We need this information to decide if we have to remove the folder
					// from our profile or we just can delete the remote instance
					boolean isOurProfile = ((Folder)lxf).getFolderOwner().equalsIgnoreCase(LxPortal.PROFILE);
					if (lxf instanceof ConnectionFolder) {
						ConnectionFolder cf = (ConnectionFolder)lxf;
						if (cf.getConnectionType() == 0) {
							if (isOurProfile) {
								vRet.addElement(lxf);
								bRemoteDelete = true;
							} else {
								// A type 0 connection owned by another profile is only dropped
								// from the lists, never deleted on the server.
								this.deleteConnectionPermanently(cf);
							}
						}
					} else if (lxf instanceof Channel) {
						Channel ch = (Channel)lxf;
						if (ch.getChannelType() == Channel.CUSTOMIZED_CHANNEL) {
							if (isOurProfile) {
								vRet.addElement(lxf);
								bRemoteDelete = true;
							}
						}	
					} else if (lxf instanceof Configuration) {
						// Only delete existing files when we are its owner
						Configuration conf = (Configuration)lxf;
						// Configurations join the batch only when this user owns the server file;
						// others are just marked as removed locally.
						if (conf.isOwnerOfServerFile()) {
							vRet.addElement(lxf);
							bRemoteDelete = true;
						}
					} else if (lxf instanceof OutPost) {
						// Drop the server info of the outpost
						LxPortal.removeServerInfo(lxf.srvRef);
					}
					
					// 3 = deleted on the remote server, 2 = removed locally only
					lxf.iDeleteDone = bRemoteDelete ? 3 : 2;
					
				}
				
			}
			
			lxf = null;
			if (e.hasMoreElements()) {
				lxf = (LxFolder)e.nextElement();
			}
		}			

		return vRet;
	}
	
	/**
	 * Deletes the server file of a configuration, but only when this user owns it. With a dialog
	 * title an error is shown and null returned; without one the error text is returned, which is
	 * how deleteFolderInTree calls it.
	 */
	private String deleteConfiguration(LxFolder lxf, String dialogTitle) {
		String errorMesg = null; 
		Configuration conf = (Configuration)lxf;
		
		if (conf.isOwnerOfServerFile()) {
			errorMesg = conf.deleteConfiguration(this.lxmpCon);
			
			if (errorMesg != null && dialogTitle != null) {
				// Report the error when a dialog title is given
				MessageDialog.okMessage(dialogTitle, errorMesg);
				
				// We already reported. Don't return this string
				errorMesg = null;
			}
			
		}
		
		return errorMesg;
	}
	
	/**
	 * Reports remote items that could not be deleted. Connections leave both lists, and the names
	 * of items owned by the current profile (or by "default" when that is the profile) go into the
	 * details. The vector is emptied in any case, and without a listed name no dialog appears.
	 */
	private void showUndeletedFolders(Vector vRemote, String servInfo, String mesg) {
		boolean isAGoodDelete;
		String folderName;
		String conList = "";
		
		for (int ix = 0; ix < vRemote.size(); ix++) {
			LxFolder lxf = (LxFolder)vRemote.elementAt(ix);
			
			if (lxf instanceof ConnectionFolder) {
				if (TestTree.connectionslist.contains(lxf)) {
					TestTree.connectionslist.removeElement(lxf);
				}
				if (TestTree.connectionsInTrash.contains(lxf)) {
					TestTree.connectionsInTrash.removeElement(lxf);
				}	
			}
			
			isAGoodDelete = false;
			
			String folderOwner = ((Folder)lxf).getFolderOwner();
			if (folderOwner.equalsIgnoreCase(LxPortal.PROFILE)) {
				isAGoodDelete = true;
			} else if (LxPortal.PROFILE.equalsIgnoreCase("default") 
				&& folderOwner.equalsIgnoreCase("default")) {
				isAGoodDelete = true;
			}
			
			if (isAGoodDelete) {
				folderName = lxf.lxFolderName;
				conList += folderName + "\n";

			}
		}
		
		vRemote.removeAllElements();
		
		if (conList.length() <= 0) {
			return;
		}
		
		MessageDialog.unhandledExceptionMessage("Folder(s) not deleted on " + servInfo + ".\n" +
				"Reason: " + mesg + "\n" +
				"Click Details for folder list.",
				conList, false);
	}
	
	/**
	 * Deletes a batch of items that share one server, as built by fetchRemoteActions. It logs in
	 * through findOutPost with auto-login, and a null result or size 3 reports the whole batch as
	 * not deleted. Otherwise it opens the outpost connection and deletes the batch's connections,
	 * plans and owned configurations. It then resets the shared connection and, if the outpost was
	 * not connected before, disconnects it again.
	 */
	private void deleteRemoteFolders(Vector vRemote, String dialogTitle, boolean isFullTrashDelete) {
		
		LxFolder f = (LxFolder)vRemote.elementAt(0);
		
		String servInfo = f.getRemoteHost() + ":" + f.getRemotePort();
		
		Vector vOp = findOutPost(f, true);
		
		if (vOp == null || vOp.size() == 3) {
			this.showUndeletedFolders(vRemote, servInfo, "remote server cannot be accessed");
			
		} else {
			LxFolder lxf;
		
			OutPost op = (OutPost) vOp.elementAt(0);
			
			boolean bOpen = this.openRemoteConnection(f, op, true);
			
			if (!bOpen) {
				// open error
				this.showUndeletedFolders(vRemote, servInfo, "login to remote server denied");
				
			} else {
				for (int ix = 0; ix < vRemote.size(); ix++) {
					lxf = (LxFolder)vRemote.elementAt(ix);
					
					if (lxf instanceof ConnectionFolder) {
						this.deleteConnectionFolder((ConnectionFolder)lxf, isFullTrashDelete);
					
					} else if (lxf instanceof Channel) {
						Plan plan = ((Channel)lxf).getChannelPlan();
						
						// A plan is deleted only after validateOutPost accepts the outpost, and
						// errors are shown with the item's name.
						if (plan != null) {
							plan.setLxmpConnection(this.lxmpCon);
							
							if (plan.validateOutPost(op, dialogTitle)) {
								String rc = plan.deleteFullPlan(op, null, dialogTitle);
								if (rc != null && rc.length() > 0) {
									MessageDialog.okMessage(dialogTitle, "Error while deleting " +
																lxf.lxFolderName + "\n" + rc);
								}
							}
						}
				
					} else if (lxf instanceof Configuration) {
						// Only delete existing files when we are its owner
						this.deleteConfiguration(lxf, dialogTitle);
					}
					
				} 
		
			}
			
			this.resetConnection(op);
			
			// vOp has more than one entry when the outpost needed a login for this delete;
			// disconnecting returns it to the state it had before.
			if (vOp.size() > 1) {
				try {
					op.disconnect();
				} catch (Exception e) {
					;  // ignore here
				}
			}
			
			vRemote.removeAllElements();
		}
		
	}
	
	/**
	 * Permanently empties the Recycle Bin. The first loop deletes remote items server by server,
	 * and the second deletes what remains by type. Then the undo entries and the server infos of
	 * outposts are dropped, the bin is cleared, the trash list is emptied, and the profile is
	 * saved.
	 */
	public void emptyTrash() {
		String allExceptions = new String();
		boolean bNextRound = true;
		LxFolder lxf;
		Vector vRemote = null;
		String dialogTitle = "Empty Recycle Bin";
		
		// Each round restarts the walk. Local items get mark 1, and the first unmarked remote item
		// starts a batch of all later items on its server, which is then deleted. With a local
		// item A, an item B on server S1 and an item C on S2: round one marks A and the S1 batch,
		// round two takes C, and round three finds nothing and ends.
		while (bNextRound) {
			
			bNextRound = false;
			
			Enumeration e = this.trash.breadthFirstEnumeration();
			if (e.hasMoreElements()) {
				// breadthFirstEnumeration starts with the bin folder itself, which is skipped here
				// and in the later walks.
				e.nextElement();
			}
			
			while(e.hasMoreElements()) {
				lxf = (LxFolder)e.nextElement();
				
				if (lxf.iDeleteDone != 0) {
					continue;
				}
				
				if (lxf.isRemoteFolder()) {
					
					bNextRound = true;
					
					// fetchRemoteActions continues the same enumeration from lxf, so this loop has
					// to stop after it.
					vRemote = this.fetchRemoteActions(e, lxf);
					
					break;		
				}
			
				// A local item gets mark 1 and is deleted by type in the second pass.
				lxf.iDeleteDone = 1;
				
			} 
			
			if (vRemote != null && vRemote.size() > 0) {
				this.deleteRemoteFolders(vRemote, dialogTitle, true);
	
				// Needed when bNextRound == true
				vRemote = null;
			}
				
		}			
	
		// Second pass: remove the items of the trash
		Enumeration e = this.trash.breadthFirstEnumeration();
		if (e.hasMoreElements()) {
			e.nextElement();
		}
		
		while(e.hasMoreElements()) {
			
			lxf = (LxFolder)e.nextElement();
			
			try {
				this.ft.removeShortcut(lxf);
				
				int iDeleteDone = lxf.iDeleteDone;
				// A mark of 1 (local item) falls through to the type-specific delete below, 3 (done
				// on the remote server) skips it, and 2 skips it except for connection folders. The
				// mark is reset to 0 either way so a later pass starts clean.
				if (iDeleteDone > 0) {
					
					lxf.iDeleteDone = 0;
					
					if (iDeleteDone > 1) {
						if (iDeleteDone == 2 && lxf instanceof ConnectionFolder) {
							this.deleteConnectionFolder((ConnectionFolder)lxf, true);
						}
						continue;
						
					}
				}
				
				if (lxf instanceof ConnectionFolder) {
					this.deleteConnectionFolder((ConnectionFolder)lxf, true);
				
				} else if (lxf instanceof Channel) {
					Channel ch = (Channel)lxf;
					if (ch.getChannelType() == Channel.CUSTOMIZED_CHANNEL) {
						Plan plan = ch.getChannelPlan();
							
						if (plan != null) {
							
							// Local plans need lxmpCon fitted to the item's server before the plan
							// is handed the connection.
							this.openLxmpCon(lxf);

							plan.setLxmpConnection(this.lxmpCon);
							
							String rc = plan.deleteFullPlan(null, null, dialogTitle);
							if (rc != null && rc.length() > 0) {
								MessageDialog.okMessage(dialogTitle, "Error while deleting " +
																			lxf.lxFolderName + "\n" + rc);
							}
						}
					}
				
				} else if (lxf instanceof Configuration) {
					// Only delete existing files when we are its owner
					this.deleteConfiguration(lxf, dialogTitle);
				}
				
			} catch(Exception E1) {
				// Messages of failing items are collected; each failure shows a dialog right away,
				// and the collected text appears again after the loop.
				allExceptions += E1.getMessage();
				E1.printStackTrace();
				MessageDialog.okMessage("++ emptyTrash: " + allExceptions);				
			}
			
		}			
		
		if (allExceptions.length() != 0) {
			MessageDialog.unhandledExceptionMessage("Unhandled exception occurred.\nClick Details for more information.", 
				allExceptions, false);
		}
		
		// Remove the undo actions of all trash items
		Enumeration eTrash = this.trash.breadthFirstEnumeration();  
		if (eTrash.hasMoreElements()) {
			eTrash.nextElement();  // skip the trash folder itself
		}
		while(eTrash.hasMoreElements()) {
			lxf = (LxFolder)eTrash.nextElement();
			
			if (((Folder)lxf).getFolderType() == 13) {
				LxPortal.removeServerInfo(lxf.srvRef);
			}
			
			// Type -1 makes removeUndo drop every entry for the item, whatever its action.
			this.undoMgr.removeUndo(lxf, -1, -1);
		}
		
		// Children are removed only after all three walks, since each walk enumerates the bin's
		// subtree.
		this.trash.removeAllChildren();
		
		if (TestTree.connectionsInTrash.size() > 0) {
			TestTree.connectionsInTrash.removeAllElements();
		}
		
		this.ft.reload(this.trash);
		
		// Saves at once, so the emptied Recycle Bin and the server-side deletions match the stored
		// profile.
		this.saveProfile();
		
		if (LsPars.DEBUG_MODE) {
			LxmpUtils.DebgMesg("deleteFolderInTree: #connectionslist    = " + TestTree.connectionslist.size());
		}
	
	}
	
	/**
	 * Finds the folder whose restore entry starts with the given id. The id must be followed by
	 * "##", so "17" matches "17##0##0##0" but not "170##...". Returns null when no entry matches.
	 */
	private LxFolder getFolderViaRestoreList(String oldParentId) {
		LxFolder lxf = null;
		String key = oldParentId + "##"; 
		
		for (int ix = 0; ix < this.vRestore.size(); ix++) {
			Object[] obj = (Object[])this.vRestore.elementAt(ix);
			String old = (String)obj[1];
			if (old.equals(oldParentId) || old.startsWith(key)) {
				lxf = (LxFolder)obj[0];
				break;
			}
		}
		
		return lxf;
	}

	/**
	 * Builds the tree below root from an XML profile file, passing each element child of the
	 * document element to fillParameters. The restore entries collected in that pass are then
	 * turned back into previous-parent links for items that were in the Recycle Bin.
	 */
	private void buildTree(LxmpConnection lxmpCon, String filename, Folder root) {
		Element e;
		Node c;
		
		LxPortal.statusShow("Creating tree from configuration");
		
		LxmpUtils lx = new LxmpUtils();

		boolean bRead = lx.parseFile(null, filename, true);
		
		if (bRead) {
			e = lx.elem;
			if (e != null) {
				NodeList lxList = e.getChildNodes(); 
				if (lxList != null) {
					for (int ix = 0; ix < lxList.getLength(); ix++) {
						c = lxList.item(ix);
						if (c.getNodeType() == Node.ELEMENT_NODE) {
							this.fillParameters(c, root);
						}
					}
				}
			}
			
		} else {
			// An unreadable file only produces a message; root keeps whatever children it had.
			this.OkMessage(lx.sError);
		}

		
		// Items restored from the trash have entries in the vRestore Vector
		// index 0: reference to lxf
		// index 1: "key##child index##old parent id##prev parent id"
		if (this.vRestore.size() > 0) {
			for (int ix = 0; ix < this.vRestore.size(); ix++) {
				Object[] 	obj = (Object[])this.vRestore.elementAt(ix);
				Folder 		f = (Folder)obj[0];  
				String 		old = (String)obj[1];
				String 		prev;
				int     iX = 0;
				LxFolder	oldp = null;
				LxFolder	preP = null;
				
				// StringTokenizer treats each '#' as a delimiter, so "##" splits the entry and
				// empty fields are skipped; entries with fewer than four tokens are ignored. For
				// example, "25##3##17##17" gives index 3 and the folder keyed 17 as both old and
				// previous parent.
				StringTokenizer st = new StringTokenizer(old, "##");
				
				int iEnd = st.countTokens();
				if (iEnd >= 4) {
					
					LxmpUtils.DebgMesg("++ iX = " + ix + "; f = " + f.lxFolderName + "; id = " + f.getIdNumber() + "; old = " + old);
					
					String oldName = st.nextToken();
						
					prev = st.nextToken();
					// A value of "0" means none; an index of "0" and the default both give 0.
					if (!prev.equals("0")) {
						iX = Integer.parseInt(prev);
					}
					
					// Ids of the old and the previous parent
					String oldParentId = st.nextToken();
					String prevParentId = st.nextToken();
					
					f.setPrevIndex(iX);
					
					// Old and previous parents are looked up by their key in the same restore
					// list, so only folders that carried lxfData can be linked.
					if (!oldParentId.equals("0")) {
						oldp = getFolderViaRestoreList(oldParentId);
					}
					
					f.setOldParent(oldp);
					
					if (!prevParentId.equals("0")) {
						// When both ids are equal, the folder found for the old parent is reused
						// without a second search.
						if (!prevParentId.equals(oldParentId)) {
							preP = getFolderViaRestoreList(prevParentId);
						} else {
							preP = oldp;
						}
					}
					
					f.setPrevParent(preP);
				}
			}
		}
		
	}



  /**
   * Fills fldr from one XML node, recursively. Each "folder" child becomes a new folder whose type
   * comes from its "type" attribute. Each element child also passes through switchProcess with its
   * first child's text as value. A null from switchProcess makes this call return null, and the
   * caller then drops the folder; otherwise fldr is returned.
   */
  private Folder fillParameters(Node nde, Folder fldr) {
    Node child = null;
    Folder newfldr=null;

    fldr.setOpener(aplc);
    fldr.setOpenerListener(this);

    if (nde.getNodeName().equals("folder") && nde.hasChildNodes()) {
      NodeList children = nde.getChildNodes();
      for (int i=0;i < children.getLength();i++){
        child = children.item(i);
        String nodename = child.getNodeName();
        if (nodename.equals("folder")) {
          String name2 = null;
          String folderAttr=null;
          NamedNodeMap childAttributes = null;
          int folderID=-1;
          childAttributes = child.getAttributes();
          if (childAttributes !=null) {
            Node idnode;
            idnode=childAttributes.getNamedItem("type");
            if (idnode !=null) {
              name2=idnode.getNodeValue();
              if (name2 != null) {
                folderID = Integer.parseInt(name2);
              }
            }
            idnode=childAttributes.getNamedItem("attr");
            if (idnode !=null) {
              folderAttr=idnode.getNodeValue();
            }
            if (folderAttr == null) {
              folderAttr = "";
            }
          }

          // Children without a valid type are skipped, and so is type 11; the neighborhood is not
          // restored from XML but built from sharing data in init.
          if (folderID<0) continue;

          if (folderID == 11) continue;

          // Type 12 maps to the remote servers root owned by rmtSrvrs, so the XML entries below it
          // are added to that folder.
          if (folderID == 12) {
            newfldr = rmtSrvrs.getRoot();
          }
          else if (folderID == 13) {
            // attr holds alias###host###port###host alias, optionally followed by a password. Each
            // '#' is a delimiter, so at least four tokens are needed for an outpost to be created,
            // and a non-numeric port throws.
            StringTokenizer st = new StringTokenizer(folderAttr,"###");
            String hostAlias = null, host = null, outAlias = null;
            String password = null;
            int port;
            OutPost post = null;
            boolean wasAllowed;

            if (st.countTokens() >= 4) {

              outAlias = st.nextToken();
              host = st.nextToken();
              port = Integer.parseInt(st.nextToken());
              hostAlias = st.nextToken();
              if (st.hasMoreTokens()) {
                password = st.nextToken();
              }

              post = new OutPost( hostAlias, host, port, outAlias,
                                  password, null);
              wasAllowed = LxPortal.isDefaultConnectionAllowed;
              LxPortal.isDefaultConnectionAllowed = false;       // no default connection while the outpost is set up
              post.initConnectedState(true);

              rmtSrvrs.addOutPost(post);
              // Drops any undo entries held for the new outpost.
              undoMgr.removeUndo(post, -1, -1);
              LxPortal.isDefaultConnectionAllowed = wasAllowed;

              newfldr = post;
            }
          }
          else {
            newfldr=initFolderByType(folderID, fldr, folderAttr);
          }

          if (newfldr == null) {
             continue;       // skip this entry
          }

          // A folder inherits the parent's server info when it has none of its own, and always
          // below a remote folder. The owner is inherited too and may be replaced by an "owner"
          // element during the recursive call.
          if (newfldr.srvRef == null 
           || fldr.bIsRemoteFolder) {
            newfldr.copyServerInfo(fldr);
          }
          newfldr.setFolderOwner(fldr.getFolderOwner());
          newfldr = fillParameters(child, newfldr); // call the method recursively
          if (newfldr != null) 
          {
            // Only a folder that survived its own recursive fill is attached, and outposts start
            // with not-connected icons.
            fldr.addChild(newfldr);
            if ( newfldr instanceof OutPost )
              ((OutPost) newfldr).setNotConnectedIcons();
          }
        }

        if (child.getNodeType() == Node.ELEMENT_NODE) { // element nodes only
          // Element children hold their value in their first child node; folder elements also pass
          // through here.
          String process = (child.getFirstChild()).getNodeValue() ;
          if (bSkipXmlApp && process.equals("Xmlapp")) {
            return null;
          }
          newfldr = switchProcess(child, nodename, process, fldr);
          if (newfldr == null) {

            if (process.equals("CompoList")) {
              bSkipXmlApp = true;        // flag the difference to other processing
            }
            return null;
          }
          fldr=newfldr;
        }
      }
    }


    return fldr;
  }

  public static Vector getQuestionsFromProfile(LxFolder folder){
    Vector quesVector = new Vector();
    Enumeration connMons = folder.depthFirstEnumeration();
    while (connMons.hasMoreElements()){
      LxFolder cmFolder = (LxFolder)connMons.nextElement();
      if (cmFolder instanceof ConnectionMonitor) {
        String quest = ((ConnectionMonitor)cmFolder).getMonitorQuestion();
        if (quest !=null) quesVector.addElement(quest);
      }
    }
    return quesVector;
  }
/**
 * Create the Connection monitors for a connection folder
 * @param cn the connection folder
 * @return a vector of connection monitors not yet present in the tree
 *
 */
  private Vector getConnectionMonitors(ConnectionFolder cn){
    ConnectionMonitor[] cms = null;
    Vector vec = new Vector();
    Profile prf = cn.getConnectionProfile();

    try {
       openLxmpCon(cn);
       parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
       cms = RepositoryReader.getConnectionMonitors(cn.getConnectionProfile(),owner,lxmpCon);
       parentFrame.setCursor(LxPortal.LxCursor);
       closeCachedLxmpConnection();
    } catch(Exception e){
       OkMessage(e.getMessage()+"open lxmpconnection");
    }
    if (cms == null) {
      return null;
    }
    initialiseConnectionMonitors(cms,prf);
    vec = convertArrayToVector((Object[])cms);
    //Now filter duplicates
    //This happens when there are questions already in the tree
    Enumeration connMons = cn.depthFirstEnumeration();
    while (connMons.hasMoreElements()){
      LxFolder cmFolder = (LxFolder)connMons.nextElement();
      if (cmFolder instanceof ConnectionMonitor) {
         String quest = ((ConnectionMonitor)cmFolder).getMonitorQuestion();
         for (int i=0; i<vec.size(); i++) {
            ConnectionMonitor cmn = (ConnectionMonitor)vec.elementAt(i);
            if (quest.equalsIgnoreCase(cmn.getMonitorQuestion())) {
               vec.removeElementAt(i);
               break;
            }
         }
      }
    }
    if (cn.isRemoteFolder()) 
    {
      for ( int l = 0; l < vec.size(); l++)
      {                                               // fill for remote trees
        LxFolder newRemLnks = (LxFolder) vec.elementAt(l);
        newRemLnks.copyServerInfo(cn);
      }
    }

    return vec;
  }





/**
 * - takes the monitor vector
 * - for each monitor:  <br>
 *    - check if enabled         <br>
 *    - not -> monitor is left out     <br>
 *  returns the enabled monitors in a new vector, with a leading "error"
 *  entry if any were left out                                 <br>
 *  Messages about left-out monitors are optional.<br>
 **/
    private Vector filterBadNodes(Vector cms, Profile prf, boolean showMesg, int recurs) {                                   /***** to filter the  bad connection monitors */

       Vector goodNodes = new Vector();
       for(int i=0;i < cms.size();i++) {                                       //  Bad monitoring nodes are removed
         ConnectionService cn = (ConnectionService) cms.elementAt(i);                                            //gets a cm
         if (!cn.getOpenEnabled()) {
           if (showMesg) ppAbsentMesg(recurs, prf, cn.getPlanName());          //  tell this problem to user
         }
         else {
            goodNodes.addElement(cn);
         }
      }
                 //############################################################
                 //  a leading "error" entry marks that nodes were left out
                 //############################################################
      if (cms.size() > goodNodes.size()) goodNodes.insertElementAt("error", 0);

      return goodNodes;
    }

/**
 * Create the ConnectionService folders for a connection folder
 *
 * @param recurs 1 for question groups, otherwise connection services
 * @param showMesg whether messages are shown to the user
 * @param cConnServices not used
 * @param conFld The Connection Folder
 * @param lxCon LxmpConnection Object
 * @return a vector of connection services
 *
 */
  private Vector getConnectionServices(int recurs, boolean showMesg,
                          ComponentList cConnServices, ConnectionFolder conFld, LxmpConnection lxCon) {

    String errmessage = null, type = "connection services";
    ConnectionService[] connServices = null;
    Vector vec = new Vector();
    Profile prf = conFld.getConnectionProfile();

    try {
       ComponentList component = getComponentList(conFld, lxCon);

       if (recurs == 1) {
         type ="question groups";                      // only used in messages
         connServices = component.getMonitorGroupsByTemplateAndType(prf.getProfileTemplate(),prf.getProfileType());
       }
       else {
         connServices = component.getConnectionServicesByTemplateAndType(prf.getProfileTemplate(),prf.getProfileType());
       }

       if (connServices == null) {
         if (showMesg)
             OkMessage( "No " + type + " found for this connection");
         return null;
       }

       //====================================================
       // check if the Question Group was already in the trash
       //====================================================
       Enumeration enumList = trash.breadthFirstEnumeration();

       if (enumList.hasMoreElements()) {
            enumList.nextElement();
         }
       Vector vecToSearch = new Vector();

       while (enumList.hasMoreElements()) {
              LxFolder lxfld = (LxFolder)enumList.nextElement();

              LxFolder lnfldr = lxfld.getPrevParent();
              if ((lnfldr != null) && (lnfldr.equals(conFld))) {
                vecToSearch.addElement(lxfld);
              }
          }

          if (vecToSearch.size() >= 0) {
              for (int elm = 0; elm < vecToSearch.size(); elm++) {

                   String elName = ((ConnectionService)vecToSearch.elementAt(elm)).lxFolderName;

                   for (int m = 0; m < connServices.length; m++ ) {

                      if (connServices[m] != null && connServices[m].lxFolderName.equalsIgnoreCase(elName)) {
                          if (showMesg)
                            OkMessage("Entry " + elName + " skipped.\n" + "Similar object already present in Recycle Bin.");

                          if (connServices.length == 1)
                            return null;

                          connServices[m] = null;
                      }
                   }
              }
          }

       initialiseConnectionServices(connServices,prf,recurs,lxCon);
       vec=convertArrayToVector((Object[])connServices);
       vec=filterBadNodes(vec,prf,showMesg,recurs);
       if ((vec.size() > 0) && (vec.elementAt(0) instanceof String)) {
         vec.removeElementAt(0);
         if (vec.size() <= 0) return null;
       }

      int cnSize = vec.size();
         //Now filter duplicates
                //This happens when there are services already in the tree
      Enumeration connSrv = conFld.depthFirstEnumeration();
      while (connSrv.hasMoreElements()) {
         LxFolder cnFolder = (LxFolder)connSrv.nextElement();
         if (cnFolder instanceof ConnectionService) {
            String quest = cnFolder.lxFolderName;
            for (int i=0; i<vec.size(); i++) {
               ConnectionService cmn = (ConnectionService)vec.elementAt(i);
               if (quest.equalsIgnoreCase(cmn.lxFolderName)) {
                   vec.removeElementAt(i);
                   break;
               }
            }
         }
      }

      int z = cnSize - vec.size();
      if ( z > 0 ) {

        if (vec.size() <= 0) {
          if (showMesg)
                  OkMessage("All defined " + type + " already present in tree");
          return null;
        }
        else {
          if (showMesg)
              OkMessage("Some " + type + " already present in tree [" + z + " was/were skipped]");
        }
      }

      if (conFld.isRemoteFolder()) {                    // fill for remote trees
         for ( int l = 0; l < vec.size(); l++) {

           LxFolder newRemLnks = (LxFolder) vec.elementAt(l);

           newRemLnks.copyServerInfo(conFld);
         }
      }

    }
    catch (Exception e) {
      if (showMesg) {
        errmessage=e.getMessage();
        if (errmessage == null) errmessage = e.getClass().getName();
        e.printStackTrace();
        OkMessage("Error during getConnectionServices().\nDetails: " + errmessage);
      }
      vec = null;
    }
    return vec;
  }

  public ShareDetails getShareDetails() {

    return sharedetails;
  }

  public RepCache getRepCache(LxmpConnection cn) {

    RepCache repc=null;
    OutPost out = cn.getOutPost();
    if (out == null) {
      repc = LxPortal.cachedQuestions;
    }
    else {
      repc = out.repCached;
      if (repc == null) {
        repc=new RepCache();
        out.repCached = repc;
      }
    }
    if (repc == null) {
      LxmpUtils.DebgMesg("++ TestTree.getRepCache -> null");
    }

    return repc;
  }

  public Vector getConnectionsList(Folder fldr) {

    Vector vec = null;

    if (fldr.srvRef == null) {
      vec = getConnectionsList(fldr.getRemoteHost(),fldr.getRemotePort());
    }
    else {
      vec = getConnectionsList(fldr.srvRef);
    }
    return vec;
  }

  public Vector getConnectionsList(int recur, Folder fldr) {

    Vector vec = getConnectionsList(fldr);

    if (recur == 0 || connectionsInTrash.size() <= 0) return vec;

    for (int i=0; i<connectionsInTrash.size(); i++) {

      Object obj = connectionsInTrash.elementAt(i);
      if (obj instanceof ConnectionFolder) {
         vec.addElement(obj);
      }
    }

    return vec;
  }

  public Vector getConnectionsList(String rmHost, int rmPort) {

    if (rmHost == null) return null;

    boolean isTrace = LsPars.DEBUG_MODE;
    if (isTrace) {
      LxPortal.writeLog( this, "getConnectionsList: host = " + rmHost
                       + "; port = " + rmPort, 2);
    }

    Vector newVec = new Vector();
    for (int i=0; i<connectionslist.size(); i++) {

      ConnectionFolder cnFolder = (ConnectionFolder)connectionslist.elementAt(i);
      String msg = "skip ";

      if ( (rmPort < 0 || rmPort == cnFolder.getRemotePort())  //  -1 = get all for selected host
       && ( rmHost.equalsIgnoreCase(cnFolder.getRemoteHost()) || LxmpConnection.matchSpecial(rmHost, cnFolder) ) ) {
         msg = "match";
         newVec.addElement(cnFolder);
      }

      if (isTrace) {
        LxPortal.writeLog( cnFolder, msg + ": fld = " + cnFolder.lxFolderName
                         + "; host = " + cnFolder.getRemoteHost() , 2);
      }
    }
    return newVec;
  }

  public Vector getConnectionsList(ServerInfo info) {

    Vector newVec = null;

    if (info != null) {
      boolean isTrace = LsPars.DEBUG_MODE;
      if (isTrace) {
        LxPortal.writeLog( info, "getConnectionsList: " + info.getHostAndPort(), 2);
      }
      newVec = new Vector();
      for (int i=0; i<connectionslist.size(); i++) {

        ConnectionFolder cnFolder = (ConnectionFolder)connectionslist.elementAt(i);
        String msg = "skip ";

        if ( info.equals(cnFolder.srvRef) ) {
          msg = "match";
          newVec.addElement(cnFolder);
        }
        if (isTrace) {
          LxPortal.writeLog( cnFolder, msg +": srvRef = "+cnFolder.srvRef.getHostAndPort()
                           + "; fld = "+ cnFolder.lxFolderName, 2);
        }
      }
    }

    return newVec;
  }

/**
 *
 *to get the selected channel
 *
 **/
  public Channel getCurrentChannel() {
      if (currentselection instanceof  Channel) {
        return (Channel)currentselection;
      }
      else return null;
  }


/**<br>
 * to get the current selected node  <br>
 **/
  public LxFolder getCurrentSelection(){
    return ((LxFolder)currentselection);
  }

  public ConnectionService getCurrentService(Folder fld) {
      if (fld != null && fld instanceof ConnectionService) {
        return (ConnectionService)fld;
      }
      else return null;
  }

  private Folder getFolderByID( final int menuid, final Object source, final Folder createdStamp ) {

    LxMenuItem menItem = null;
    menItem = (LxMenuItem) source;
    Folder fld = (Folder) menItem.getFolder();
    switch ( menuid )
      {
    case 9000:
      fld.setRename    ( false );  // not renamable
      fld.setRelink    ( false );
      fld.setDelete    ( true );
      break;

    case 9005:
      fld.setFolderOwner(owner);
      break;

    default:
      break;

        }    // switch
    fld.copyServerInfo( createdStamp );
        return fld;
    }

  private Folder getMeFolder( final int num, final String folderName, final Folder currentFld) {
  /*******
    Builds a new folder for num = 0 (folder), 1 (document), 2 (web link)
    or 4 (connection folder) and fills its icons; other values give null.
  *******/
      String smallIcon=null;
      String closeIcon=null;
      String bigIcon=null;
      LxFolder newfldr = null;
      int BrowserRequired = 2;


    try {

      switch (num) {
            case 0:
              newfldr = new Folder (num, folderName, aplc);
              smallIcon = "/html/folderopensmall.gif";
              closeIcon = "/html/folderclosesmall.gif";
              bigIcon = "/html/folder.gif";
              break;
            case 1:
              newfldr = new LxDocument(num,folderName,aplc);
              smallIcon = "/html/smalldoc.gif";
              closeIcon = "/html/smalldoc.gif";
              bigIcon = "/html/documentbig.gif";
              BrowserRequired = 0;
              break;
            case 2:

              newfldr = new Web(1,
                                folderName,aplc,true);

              smallIcon = "/html/addlinksexec.gif";
              closeIcon = "/html/addlinksexec.gif";
              bigIcon = "/html/addlinkbexec.gif";
              BrowserRequired = 0;
              break;

            case 4:
              newfldr = new ConnectionFolder(0);
              smallIcon = "/html/Connections_16.gif";
              closeIcon = "/html/Connections_16.gif";
              bigIcon = "/html/Connections_32.gif";
              ((Folder)newfldr).setFolderType(num);
              newfldr.setLxFolderName(folderName);
              ((Folder)newfldr).setShareName(folderName);
              newfldr.setOpener(aplc);
              break;
            default:
              return null;
      }
      newfldr.setSmallIcon(smallIcon);
      newfldr.setIconClose(closeIcon);
      newfldr.setBigIcon(bigIcon);
      newfldr.setTargetType(BrowserRequired);
      if (BrowserRequired != 2) {
             newfldr.setOpenerListener(this);
             newfldr.setOpenEnabled(true);
             newfldr.setTargetFrame("_blank");
      }
      ((Folder)newfldr).setFolderOwner(owner);
      newfldr.copyServerInfo(currentFld);
    }
    catch(Exception e) {
      OkMessage("Error in getting New folder: "+e.getMessage());
    }
    return (Folder)newfldr;
  }

  public LxFolder getParentOutPost(LxFolder fldr) {

    while (fldr != null) {
      if (fldr instanceof OutPost) return fldr;
      if (fldr.getPrevParent() != null) {
        fldr = fldr.getPrevParent();
      }
      else {
        fldr = fldr.getParentFolder();
      }
    }
    return null;    // not found
  }
  public int getMovementType(LxFolder fromFold, LxFolder toFold) {

    int cts = moveFolders(fromFold, toFold);

    if (cts == 2 || cts == 3) {
      undoMgr.removeUndo(fromFold, 1, 1);
      undoMgr.addUndo(MOVE, fromFold);
    }

    return cts;
  }

/**
 * - sort the vector (according to the delete sequence, or the position before deletion)
 * - used in the subsequent method
 * @param vect the folders to sort in place
 */
  private void sortChildrenByPosition(Vector vect) {

    boolean sorted = false;

    while (!sorted) {                   // inverse bubblesort
      sorted = true;
      for (int i = 0; i < vect.size() - 1; ++i) {

        LxFolder rm_2 = (LxFolder) vect.elementAt(i);
        LxFolder rm_1 = (LxFolder) vect.elementAt(i + 1);
        boolean sort  = false;

        if ( rm_2.getDeleteSequence() > 0 && rm_1.getDeleteSequence() > 0 ) {
          if ( rm_2.getDeleteSequence() < rm_1.getDeleteSequence() ) {
            sort = true;
          }
        }
        else if (rm_2.getPrevIndex() > rm_1.getPrevIndex()) {
          sort = true;
        }

        if (sort) {
          vect.setElementAt(rm_1, i);
          vect.setElementAt(rm_2, i + 1);
          sorted = false;
        }
      }      // for (bubblesort)
    }     // while
  }

/** <br><br>
 *reclaimRemovedChildren(fld)  <br>
 *  - for <b>all</b> children of the folder:  <br>
 *     - get the previous position and put the folder back in that position  <br>
 *     - remove folder from trash <br>
 **/

  private void reclaimRemovedChildren(LxFolder fld) {

    Vector rmVect = new Vector();

    Enumeration recursenum1 = fld.depthFirstEnumeration();

    while (recursenum1.hasMoreElements()) {
      LxFolder currParent = (LxFolder) recursenum1.nextElement();

      Enumeration breadthEnum = trash.breadthFirstEnumeration();

      if (breadthEnum.hasMoreElements()) {
         breadthEnum.nextElement();               // skip the trash root
      }
      else continue;

      rmVect.removeAllElements();                // erase for preparation next time

      while (breadthEnum.hasMoreElements()) {
        LxFolder rmFld = (LxFolder) breadthEnum.nextElement();
        LxFolder lnkFldr = rmFld.getPrevParent();

        if (lnkFldr != null && lnkFldr.equals(currParent)) {
          rmVect.addElement(rmFld);               // order will be changed by the sort below
        }
      }

      if (rmVect.size() > 0) {
        sortChildrenByPosition(rmVect);             // sort from bottom to top (folder deletion order)

        for (int i = 0; i < rmVect.size(); i++) {   // reinsert here

          LxFolder rm = (LxFolder) rmVect.elementAt(i);

          int prevIndex = rm.getPrevIndex();
          if (prevIndex >= 0 && prevIndex <  currParent.getChildCount() ) {
            currParent.insert( rm, prevIndex);
          }
          else {
            currParent.addChild(rm);
          }
          rm.setPrevParent(null);
          undoMgr.removeUndo(rm, 0, RENAME);   //  obj is restored, so its undo entry is removed
        }
      }
    }
  }


    private Folder                trash        = null;
    // Share data
    private ShareDetails          sharedetails = null;

    // ... move folders from one place in Folder tree to another.
    private int moveFolders (LxFolder srcFolder, LxFolder trgFolder)
    {
        int status;
        String s;
        Folder s1Folder = null; // ... folder that should get shared again

        Folder parent;

        int srcType = ((Folder) srcFolder).getFolderType();
        int trgType = ((Folder) trgFolder).getFolderType();

        LxmpUtils.DebgMesg("++ TestTree.moveFolders: s = " + srcFolder.lxFolderName
                + "; trg = " + trgFolder.lxFolderName);
        parent = (Folder) srcFolder.getParentFolder();
        if (parent != null && parent.equals(trgFolder))
            return 9; // ... mark as "no change"
        switch (srcType)
        {
            case 5:
            case 6:
            case 7:
            case 12:
                return 1; // ... can't move folders like this
        }
        if (trgType == 5)
        {
            return 1;
        }

        // ... namespace check
        if (((Folder) srcFolder).isInNeighborhood()
            || ((Folder) trgFolder).isInNeighborhood())
        {
            return 1;
        }
        // ... have to check: cannot allow move (down) into one own sub-folders
        {
        	Enumeration enm;
        	LxFolder    f;
        	
        	enm = srcFolder.breadthFirstEnumeration ();
        	while (enm.hasMoreElements ())
        	{
        		f = (LxFolder) (enm.nextElement ());
        		if (f == trgFolder)
        			return 9;
        	}
        }	// ... end of check
        
        LxFolder oldParent = srcFolder.getPrevParent();
        boolean  oldParentShort = (oldParent != null);
        boolean  delete = (trgFolder.getPrevParent() != null);
                
        if (trgType == 6)
        {
            delete = true;
        }
        
        // ... check for folder sharing
        // ... sharing flags
        int      s2type = 2;
        // ... explanation to user in case prompt is needed
        String   exp = null;
        Folder   sh2 = ((Folder) srcFolder).getSharedParent();
        Folder   sh3 = (Folder) trgFolder;
        if (delete)
            sh3 = null;
        else if (sh3.isShare() == false && sh3.getSharedParent() == null)
            sh3 = null;
        if (delete)
        {
            if (((Folder) srcFolder).isShare())
            {
                exp = "Folder " + srcFolder.lxFolderName + " is shared";
            }
            else if (sh2 != null)
            {
                exp = "Folder " + srcFolder.lxFolderName + " is shared via parent folder " + sh2.lxFolderName;
            }
            else
            {
                Folder shCh = ((Folder) srcFolder).hasSharedChild();
                if (shCh != null)
                    exp = "Child folder " + shCh.lxFolderName
                            + " is shared via parent folder " + srcFolder.lxFolderName;
            }
            if (exp != null)
            {
                exp += ".\nIt will not be shared after you delete "
                        + srcFolder.lxFolderName
                        + ".\nDo you want to continue?";
                s2type = 5;
            }
        }
        else
        {
            String exp1 = null;
            if (sh2 != null)
            {
                exp = "Sharing of old parent folder " + sh2.lxFolderName + " will be updated.";
            }
            if (sh3 != null)
            {
                exp1 = "Sharing of new parent folder " + sh3.lxFolderName + " will be adjusted.";
            }
            if (exp == null)
            {
                exp = exp1;
            }
            else if (exp1 != null)
            {
                exp += "\n" + exp1;
            }
            if (exp != null)
            {
                exp += ".\nDo you want to continue?";
            }
        }
        if (exp != null)
        {
            boolean q = true;
            if (oldParentShort)
                q = false;
            if (((Folder) srcFolder).beingMoved)
                q = false;
            if (q == false || YesNoMessage(exp))
            {
            	s1Folder = (Folder) srcFolder;
            }
            else
            {
                return 1;
            }
        }
        if (srcType == 14
            && trgType != 6
            && trgType != 0
            && trgType != 8)
            return 1;
        if (trgType != 6) // ... remote folders
        {
            if (((Folder) srcFolder).isRemoteFolder() ||
            		((Folder) trgFolder).isRemoteFolder() )
            {
                LxFolder par1 = getParentOutPost(srcFolder);
                LxFolder par2 = getParentOutPost(trgFolder);
                if (par1 == null || par2 == null || !par1.equals(par2))
                {
                    LxPortal.writeLog(
                            this,
                            srcFolder.getRemoteHost() + " -- "
                                    + trgFolder.getRemoteHost(),
                            64);
                    if ( (trgType == 12) &&
                    	 (srcType == 13) )
                    {
                    	srcFolder.setPrevParent ((LxFolder) null);
                        addChild (trgFolder, srcFolder);
                        return 2;
                    }
                    return 1;
                }
            }

            // ... check for duplicate name in target folder
            if (checkDuplicateName((Folder) trgFolder,
                    ((Folder) srcFolder).lxFolderName, (Folder) srcFolder))
                return 10;
            
        }

        else
        {
            // ... a customized scan channel can only be deleted while its plan is not in use
            if (srcType == 3)
            {
                int ct = ((Channel) srcFolder).getChannelType();
                if (ct == Channel.CUSTOMIZED_CHANNEL)
                {

                    String planState = checkPlanActive(srcFolder);
                    if (planState != null)
                    {
                        switch (PlanStatus.stateToInt(planState))
                        {
                            case PlanStatus.PLN_STAT_INACTIVE:
                            case PlanStatus.PLN_STAT_MAINT:
                            case PlanStatus.PLN_STAT_ERR_MAINT:
                            case PlanStatus.PLN_STAT_RETRIEVED:
                                break;
                            default:
                                {
                                    OkMessage("Customized scan is currently in use.");
                                    return 0;
                                }
                        }
                    }
                }
            }
        }

        if (trgType == 12)
            return 1;

        // ... check ownership
        if (((Folder) srcFolder).getFolderOwner().equalsIgnoreCase(owner) == false)
        {
            // ... not owner of source folder
            if (trgType == 6
                && ((Folder) srcFolder).canDelete() == false
                && ((Folder) srcFolder).getFolderOwner().equalsIgnoreCase(
                        "default") == false)
                return 1;
        }
        if (oldParentShort && delete)
            return 0;

        status = delete ? 1 : 0;
        if (status == 0)
        {
            switch (srcType)
            {
                case 0:
                case 3:
                case 4:
                case 14:
                    if (trgType == 6
                            || trgType == 0
                            || trgType == 13)
                        status = 1;
                    else if (srcType == 0)
                    {
                        if (trgType == 3)
                            status = 1;
                        else if (trgType == 15)
                            status = 1;
                    }
                    break;
                case 1:
                case 2:
                case 8:
                    status = 1;
                    break;
                case 15:
                    if (trgType == 6)
                    {
                        status = 1;
                    }
                    else if (trgType == 14
                            && trgFolder.getAppletParameters().equals(
                                    srcFolder.getParentFolder().getAppletParameters()))
                    {
                        status = 1;
                    }
                    break;
                    
                default:
                    if (srcType >= 9)
                    {
                        if (trgType == 4
                                || trgType == 6
                                || trgType == 8)
                        {
                            status = 1;
                        }
                    }
            }
        }

        if (status == 0)
            return 1;

        if (trgType == 6)
        {
            srcFolder.setPrevParent((LxFolder) srcFolder.getParent());
            if (srcFolder instanceof ConnectionFolder
                    && ((ConnectionFolder) srcFolder).getConnectionType() == 0)
                removeFromConnectionVector(srcFolder);
        }
        else
        {
            if (delete)
            {
                // ... target is already in the trash
                srcFolder.setPrevParent((LxFolder) srcFolder.getParent());
                trash.addChild(srcFolder);
                if (srcFolder instanceof ConnectionFolder
                        && ((ConnectionFolder) srcFolder).getConnectionType() == 0)
                    removeFromConnectionVector(srcFolder);
                reclaimRemovedChildren(srcFolder);
                return 3;
            }
            if (oldParentShort)
            {
                srcFolder.setPrevParent(null);
                if (srcType == 4)
                    addToConnectionVector(srcFolder);
            }
            else if (srcType != 8 && srcType != 1 && srcType != 2)
            {
                if (srcType >= 9)
                {
                    if (trgType == 8)
                    {
                        LxFolder trgConn = getParentFolder(trgFolder);
                        if (trgConn == null || !checkProfileCompatibililty(srcFolder, trgConn))
                            return 1;
                    }
                    else if (trgType == 4 && !checkProfileCompatibililty(srcFolder, trgFolder))
                        return 1;
                }
            }
            else
            {
                if (checkForCmsAndCss(srcFolder))
                {
                    LxFolder srcConn = getParentFolder(srcFolder);
                    LxFolder trgConn = getParentFolder(trgFolder);
                    if (trgType == 4 && !checkProfileCompatibililty(srcConn, trgConn))
                        return 1;
                    if (!(trgConn instanceof ConnectionFolder))
                        return 1;
                    if (!checkProfileCompatibililty(srcConn, trgConn))
                        return 1;
                }
                else if (trgType == 0 && srcType == 8)
                {
                    ((Folder) srcFolder).setFolderType(0);
                }
            }
        }

        if (trgType == 13)
        {
            if (((OutPost) trgFolder).isServerUpAndConnected(false, true) == false)
                return 1;
        }
        else if (trgType == 6)
        {
            if (srcType == 13)
            {
                // ... disconnect the OutPost and remove its shortcut before deleting it
                try
                {
                    ((OutPost) srcFolder).disconnect();
                    if (srcFolder.hasShortCut())
                        ft.removeShortcut(srcFolder);
                    resetConnection((OutPost) srcFolder);
                }
                catch (Exception ex)
                {
                }
            }
        }

        s = null;
        boolean flag = true;

        // Restoring to the old parent puts the folder back at its saved index. With 4 children,
        // indexes 0 to 3 are reinserted and 4 or more are appended.
        if (oldParentShort && trgFolder.equals(oldParent))
        {
            int x = srcFolder.getPrevIndex();
            if (x >= 0 && x < trgFolder.getChildCount())
            {
                trgFolder.insert(srcFolder, x);
                flag = false;
            }
        }

        if (flag)
        {
        	((Folder) srcFolder).beingMoved = true;
            addChild(trgFolder, srcFolder);
            ((Folder) srcFolder).beingMoved = false;
        }

        if (s1Folder != null) // ... may need to do some sharing updates
        {
            s1Folder.setOldParent(parent);
            s = LxObjectWriter.updateSharedFolder(s1Folder, s2type);
            if (s != null)
            {
                OkMessage(s);
            }
            LxPortal.LxTreeChanged = true;
        }

        return 2;
    }
    
    private LxFolder getParentFolder (LxFolder node)
    {
        // ... get the enclosing Connection folder
    	while (node != null)
    	{
    		if (node instanceof ConnectionFolder)
    		{
    			return node;
    		}
    		node = (LxFolder) node.getParent ();
    	}
    	return null;
    }

    // ... remove this user from the global sharing data
    private void removeUserFromSharingData (boolean destroy)
    {
        if (destroy == false || sharedetails == null
                || sharedetails.isUserExists(LxPortal.PROFILE) == false)
            return;

        try
        {
            LxObjectWriter xw;
            ShareDetails sd;

            xw = new LxObjectWriter(3);
            sd = (ShareDetails) xw
                    .readObject("profiles/share.bin");
            // ... could be null

            if (sd != null)
            {
                sd.confirmChanges(); // ... to clear update flag

                sd.removeUser(LxPortal.PROFILE, false);

                // ... distinguish between commit and no-commit
                if (sd.confirmChanges())
                    xw.writeObjectShared(sd,
                            "profiles/share.bin");
                else
                    xw.releaseSharedFile(); // just release file with no update
                sharedetails = sd;
            }
            else
            {
                String reason = xw.getFailureReason();
                if (reason != null)
                    OkMessage(reason);
            }
        }
        catch (Exception e)
        {
            LxmpUtils.getExceptionText(e,
                    "Failure in removeUserFromSharingData()");
            OkMessage("Failed to remove user " + LxPortal.PROFILE
                    + " from global sharing data.\n"
                    + LxmpUtils.getExceptionText(e));
        }
    } // removeUserFromSharingData

    private int getChildNumber (DefaultMutableTreeNode node)
    {
    	int i = node.getChildCount ();
    	if (i <= 0)
    		return 0;
    	Folder f;
    	
    	i--;
    	f = (Folder) node.getChildAt (i);
    	if (f.getFolderType () != 12)
    	{
    		LxmpUtils.DebgMesg ("++ getChildNumber: child = " + f.lxFolderName);
    		i = -1;
    	}
    	return i;
    }

    private void folderDump (Folder root, String filename)
    {
        Vector buffer;
        int i;

        buffer = LxPortal.prFld.folderToXml (root);
        if (buffer != null)
        {
        	filename = "profiles/" + LxPortal.PROFILE + "/" + filename;
            LxmpUtils.DebgMesg ("Writing XML file " + filename);
            i = LxPortal.lxmpLogin.writeFile (buffer, filename);
            if (i != 0)
            {
                LxmpUtils.ConsMesg ("++ dump of folders failed ["
                        + i +" returned]");
            }
        }
    }	// folderDump ()

    private void changeSSA2Infor (Folder sf)
    {
        // ... rename an SSA folder to Infor, and its fourth applet
        // parameter too if that starts with "SSA "
        String name;

        name = "Infor" + sf.lxFolderName.substring (3);
        sf.setLxFolderName (name);
        name = sf.getAppletParameters ();
        
        StringTokenizer toki = new StringTokenizer (name, "|");
        int i = toki.countTokens ();
        if (i > 3)
        {
            String parms [];
            int    j = 0;
            
            parms = new String [i];
            while (toki.hasMoreTokens ())
            {
                parms [j] = toki.nextToken ();
                ++j;
            }
            if (parms [3] != null && parms [3].startsWith ("SSA "))
            {
                parms [3] = "Infor" + parms [3].substring (3);
                name = parms [0];
                for (j = 1; j < parms.length; ++j)
                {
                    name += "|" + parms [j];
                }
                sf.setAppletParameters (name);
            }
        }
    }   // changeSSA2Infor ()




	//-------------  Applet Constructor Start----------------
	public void init()
	{
		parentFrame = LxPortal.parentFrame;

		try
		{
			lxmpCon		= new LxmpConnection();
			opActive	= null;
			lxmpCon.openLxmpConnection();

	    	connectionslist   = new Vector();
			connectionsInTrash= new Vector();

	    	edl=getDesktopListener();  //external frame features
	    	aplc = getAppletContext();
	    	owner = LxPortal.PROFILE;

			LxPortal.statusShow("Reading configuration file...");

			int nodes = 0;
			String why = null;
					// try to load the binary serialized tree from "profiles/<owner>/config.bin";
					// otherwise the tree is built from "run-time.xml" or "config.xml"
			try
			{
				LxObjectWriter lxo = new LxObjectWriter(0);
				Object oTree = lxo.readObject("profiles/" + owner + "/config.bin");
				if (oTree == null)
				{
					if (lxo.isFilePresent())
						why = lxo.getFailureReason();
				}
				else
				{
					lxf = (Folder)oTree;
					nodes = 1;			// done: lxf need to be checked
				}
			}
			catch (Exception alll)
			{
				OkMessage("Error while reading tree layout.\n"
						  + "Your tree will be built using default information.\n"
						  + LxmpUtils.getExceptionText(alll));
			}

			LxPortal.statusShow("Initializing remote servers...");

			rmtSrvrs = new RemoteServers ("Remote Servers", this);

			nHood = new Neighborhood();

			bSharingDataPresent = false;
			LxPortal.statusShow("Reading sharing information...");
			sharedetails	= readShare();

			if (nodes == 1)
			{
						// get data from LxPortal to synchronize (existing servers)
				LxPortal.vAllServers = lxf.vAllServers;

						// check consistency of lxf and server table
				LxPortal.localServer = (ServerInfo)lxf.vAllServers.elementAt(0);
				LxPortal.localServer.setHostName(LxPortal.sHostName);
				LxPortal.prFld.dumpAllServers(lxf, true);

				ServerInfo si = lxf.srvRef;
				if (si != null && si != LxPortal.localServer)
				{
					if (si.getIPAddress().equals(LxPortal.IPADDRESS))
					{
						ServerInfo lxsi = LxPortal.localServer;
						String h = lxsi.getHostName();
						String i = lxsi.getIPAddress();
						if (h.equalsIgnoreCase (si.getHostName())
						    && i.equalsIgnoreCase (si.getIPAddress()))
							LxmpUtils.ConsMesg ("Adjusted reference to local server.");
						else
						{
							LxmpUtils.ConsMesg ("Adjusted reference to local server:");
							LxmpUtils.ConsMesg ("Old:\th = " + h + "; ip = " + i);
							LxmpUtils.ConsMesg ("New:\th = " + si.getHostName() + "; ip = " + si.getIPAddress());
						}

							// autodjust local server information
						si.setHostName(h);
						si.setIPAddress(i);
						si.setHostPort(LxPortal.localServer.getHostPort());

						LxPortal.localServer = si;
						lxf.vAllServers.setElementAt(si, 0);
						LxPortal.LxTreeChanged = true;
					}
					else
					{
						String msg = "profiles/" + LxPortal.PROFILE + "/config.bin";
						if (LxPortal.serverDirectory != null)
							msg = LxPortal.serverDirectory + "/" + msg;
						msg = "Saved binary tree data is corrupt.\n"
							  + "Remove server file '"
							  + msg
							  + "' and restart portal";

						LxmpUtils.ConsMesg("Current host = " + LxPortal.sHostName + "; ip = " + LxPortal.IPADDRESS);
						LxmpUtils.ConsMesg("Folder  host = " + si.getHostName() + "; ip = " + si.getIPAddress());

						MessageDialog.okMessage ("Severe Error", msg);
					}
				}

						// remove the saved neighborhood placeholder (type 11)
				Enumeration lxchild = lxf.children();
				while(lxchild.hasMoreElements())
				{
			    	Folder lxChild = (Folder)lxchild.nextElement();
			    	if (lxChild.getFolderType() == 11)
			    	{
						lxChild.removeFromParent();
						break;
					}
				}

						//////// loading remote servers(start) ////////
				LxPortal.statusShow("Loading remote server information...");
				Enumeration lxchild2 = lxf.children();
				while(lxchild2.hasMoreElements())
				{
					Folder child2 = (Folder)lxchild2.nextElement();
					if (child2.getFolderType() == 12)
					{
						rmtSrvrs.setRoot (child2);
						rmtSrvrs.setNotConnectedIcons();
						break;
					}
				}

				maxposition = lxf.getIdNumber();	// continue with 'last' ID
						//////// loading remote servers(end) ////////
			}
			else		// skip nodes==1
			{
				LxPortal.localServer = new ServerInfo();
				LxPortal.localServer.setHostName(LxPortal.sHostName);

				lxf = new Folder();
				lxf.vAllServers = LxPortal.vAllServers;
				LxPortal.addServerInfo(LxPortal.localServer);
				lxf.setServerReference(LxPortal.localServer);

						// use the saved "run-time.xml" if present, otherwise "config.xml"
				String sFile = "profiles/" + owner + "/run-time.xml";
				boolean isRunTime = false;
				String sMsg = "default";
				try
				{
					if (lxmpCon.isServerFile(sFile))
					{
						isRunTime = true;
						sMsg = "saved";
					}
				} catch (Exception ef) {}

				if (!isRunTime)
					sFile	= "profiles/" + owner + "/config.xml";

				if (why != null)
					OkMessage("Unable to load tree view from file 'profiles/" + owner + "/config.bin'.\n"
						+ why + "\n"
						+ "Loading tree from " + sMsg + " file " + sFile);
				LxPortal.statusShow("Build default tree structure using file " + sFile + "...");
				buildTree(lxmpCon,sFile,this.lxf);		//build root tree
				removeUserFromSharingData(bSharingDataPresent);
			}

			LxPortal.localServer.setIPAddress(LxPortal.IPADDRESS);

			if (!owner.equalsIgnoreCase("default"))
			{
					// handle the remote servers data structure
				if (nodes == 0)
					lxf.addChild(rmtSrvrs.getRoot());
				else
				{
					Folder flRS2;
					LxFolder lxFM = (LxFolder)lxf.getLastChild();
					flRS2 = (Folder)lxf.getChildBefore (lxFM);
					if (flRS2.getFolderType() == 12)
						rmtSrvrs.setRoot(flRS2);
					else
						lxf.addChild(rmtSrvrs.getRoot());
				}

				LxPortal.statusShow("Loading Neighborhood information...");
				LxFolder lxNeighborhood = nHood.getRootNeighborhood (sharedetails);
				if (lxNeighborhood != null)
				{
					// do one step before RemoteServer folder
					int b = getChildNumber(lxf);
					if (b <= 0)
						lxf.addChild(lxNeighborhood);
					else
						lxf.insert(lxNeighborhood, b);
				}

				fldDummyNeighborhood = new Folder(11, "PlaceHolder",null);
			}

				// Check locked configurations of serialized data
			if (nodes == 1)
			{
				Enumeration lxchild3 = lxf.breadthFirstEnumeration();
				while(lxchild3.hasMoreElements())
				{
					Folder lxobj1 = (Folder)lxchild3.nextElement();

					if (lxobj1.getFolderType() == 15)
						((Configuration)lxobj1).checkLockedState (true);

				}

						// recreate sharing data

				LxPortal.statusShow ("Reconstruct sharing data...");
				if (! reconstructSharingData())
				{
						// remove logged in user if any from sharing data
					removeUserFromSharingData(bSharingDataPresent);
				}
			}

			//get icons added first
			LxPortal.statusShow("Setting icons...");
			((Folder)lxf).fillIcons(this,getAppletContext());

					//make new tree object to view folder tree
			LxPortal.statusShow("Creating tree");
			ft = new FolderTree(this,(Folder)lxf,this,this,trash);
			Enumeration lxchild = lxf.breadthFirstEnumeration();
			while (lxchild.hasMoreElements())
			{
				Folder lxFo = (Folder)lxchild.nextElement();
				if (lxFo.lxFolderName.startsWith("SSA ")) {
					changeSSA2Infor(lxFo);
					LxPortal.LxTreeChanged = true;
				}

				if (lxFo.getFolderType() == 5)
				{
					String url = lxFo.getTargetApplet();
					ToolObj.addFolder(url, lxFo);		// assume there won't be double entries
				}
			}

			undoMgr.clearUndo();
			LxPortal.setActionListener(this);
			((Folder)lxf).addTrashSetListener(ft);	// gave reference of trash folder
			iSeqDeleted = ((Folder)lxf).getDeleteSequence();
			currentselection=((Folder)lxf);

			ft.setLxTreeListener(this);

			ft.addLxRightListener(this);
			ft.setDesktopListener(edl);
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(ft, BorderLayout.CENTER);

					// do initial setup in case a new tree is created
					// (this is identified by flag 'initFolder')

			if (initFolder != null)
			{
				LxPortal.statusShow("Creating default OS connection");
				initFolder.setServerReference (LxPortal.localServer);
				String profileName = "os_default@default@" + LxPortal.sHostName;
				Profile newProfile = initDefaultProfile (profileName, initFolder);
				if (newProfile != null)
				{
					addNewConnection (newProfile, initFolder, LxPortal.PROFILE, false, lxmpCon);
					writeObj();
				}
				initFolder = null;
			}

					// check whether all subtitles ends with remote host information
			int bChange = 0;
			String sHostInfo;
			Enumeration descendants = lxf.depthFirstEnumeration();
			while (descendants.hasMoreElements())
			{
				LxFolder folder = (LxFolder) descendants.nextElement();
				if (folder.isRemoteFolder ())
					continue;
				String tt = folder.getLxToolTip();
				if (tt == null || tt.length () <= 0)
				{
					folder.setLxToolTip (folder.getLxToolTip ());
					continue;
				}

				sHostInfo = "[" + LxPortal.HOSTPORT + "]";

				if (! tt.endsWith (sHostInfo))
				{
					// expect tooltip to end with [HOSTPORT]
					// if this section of tooltip is missing
					// -> search if there is a section (and replace it by correct value)
					bChange = 1;

					int a = tt.lastIndexOf (sHostInfo);
					if (a > 0)
					{
						String sSubT = tt.substring(0,a);
						folder.setSubTitle (sSubT + "[" + LxPortal.HOSTPORT + "]");
					}
				}
			}
			if (bChange != 0)
			{
				ft.updateToolTips ();
				LxPortal.LxTreeChanged = true;
			}
				// the tree was not loaded from serialized data
			else if (nodes == 0)
				LxPortal.LxTreeChanged = true;

			lxmpCon.closeServerResources();

					// expand the tree folder
			ft.expandLxFolder(ft.getRoot());
		}
		catch(Exception ee){
			OkMessage(LxmpUtils.getExceptionText(ee, "Error in TestTree.initialize()"));
		}
	}

	public void setInitialFocus ()
	{
		if (ft == null || ft.getTree () == null)
			return;

		ft.getTree ().requestFocus ();
	}

	public String getFolderNameViaIdnumber (String problematicName)
	{
		String s = "";
		if (! problematicName.startsWith ("#nd"))
			return problematicName;
		int a = problematicName.indexOf ("@");
		if (a > 0) {
			s = problematicName.substring (a);
			problematicName = problematicName.substring (0,a);
		}
		int nd = -1;
		try {
			nd = new Integer (problematicName.substring (3));
		}
		catch (Exception eee) {}

		if (nd <= 0)
			return problematicName;

		Enumeration ff = lxf.breadthFirstEnumeration();
		while (ff.hasMoreElements())
		{
			Folder f = (Folder) ff.nextElement();
			if (f.getIdNumber() == nd)
				return f.lxFolderName + s;
		}
		return problematicName;
	}
	public void checkLockedFolders (boolean now)
	{
		if (! now && ! LxPortal.bCheckLockedFolders)
			return;
		LxPortal.bCheckLockedFolders = false;
		Enumeration ed = (Enumeration) lxf.breadthFirstEnumeration ();
		while (ed.hasMoreElements ())
		{
			Folder n = (Folder) ed.nextElement ();
			if (n.getFolderType () != 15)
				continue;
			((Configuration)n).checkLockedState(now);
		}
	}

	private Profile initDefaultProfile (String profileName, Folder folder)
	{
		Profile pp = null;
		Enumeration e = folder.children();
		String sTemplate = null;
		String cn = null;
		int a = 0;
		char brk[] = new char[1];
		brk[0] = 0x01;
		if (e.hasMoreElements())
			return null;

		try
		{
			String list[] = TemplateList.getTemplates (lxmpCon);
			if (list == null || list.length <= 0)
				return pp;

			for (int i=0; i<list.length; i++)
			{
				if (list[i].startsWith ("os_"))
				{
					if (sTemplate != null)	// more than one os_template
						return pp;
					sTemplate = list[i];
				}
			}
			if (sTemplate == null)
				return pp;

			cn = lxmpCon.LCM_GetTypeByTemplate (sTemplate);
			if (cn == null)
				return pp;

			getFilefromServer ff = new getFilefromServer (lxmpCon, cn);
			if (ff.getError() != null)
			{
				LxmpUtils.DebgMesg ("initDefaultProfile (" + cn
						+ ") failed\nDetails: " + ff.getError());
				return pp;
			}
			cn = ff.readLine();
			if (cn == null || cn.indexOf (new String (brk)) >= 0)
				return pp;

			if (ff.readLine() != null)
			{
				LxmpUtils.DebgMesg ("initDefaultProfile (" + cn
						+ "): more data than expected");
				int n = 10;
				while (ff.readLine() != null && --n > 0)
					;
				return pp;
			}
			a = 1;
			pp = new Profile (profileName, false, sTemplate, cn, lxmpCon);
			a = 0;
			pp.saveProfile (lxmpCon);
		}
		catch (Exception eee)
		{
			if (a != 0)
			{
				try
				{
					pp = new Profile (profileName, true, sTemplate, cn, lxmpCon);
				}
				catch (Exception e2) {}
			}
		}
		return pp;
	}

    Folder initFolderByType(int type,Folder oporder,String statexml)
	{
		Folder lxchild=null;

	switch (type)
   	{
			case 0:
				lxchild = new Folder ();
				((Folder)lxchild).setTargetType(2);
			    break;
			case 9:
				lxchild = new ConnectionService (1);
			    break;
			case 14:
				lxchild = new ServiceFolder ();
				((Folder)lxchild).setTargetType(2);
			    break;
			case 7: //connect hereport node
				initFolder = oporder;
			    break;
			case 1:
			    lxchild=(Folder)new LxDocument();
			    break ;
			case 2:
			    lxchild=new Web();
			    break ;
			case 3:
			    lxchild=(Folder)new Channel();
			    break ;
			case 4: //connect Folder
			    lxchild=new ConnectionFolder(0);
			    break ;
			case 10: //connect
			    lxchild=new ConnectionMonitor();
				((ConnectionMonitor)lxchild).setOpenerListener(this);
				((ConnectionMonitor)lxchild).setOpener(aplc);
				((ConnectionMonitor)lxchild).presetParams("");
			    break ;
			case 15: 			// private configuration
			    lxchild=new Configuration("", statexml);
				((Configuration) lxchild).setTargetType(2);
			    break ;

			case 5:
			    lxchild=new Calender();
			    ((Folder)lxchild).setShare(false);
			    break;
			case 6:
			    lxchild=(Trash)new Trash();
			    trash = ((Folder)lxchild);
			    ((Folder)lxchild).setShare(false);
			    ((Folder)lxchild).setTargetType(2);
			    break ;

		    default:
				lxchild= null;
			    break;
   	}
	   if(lxchild==null) {
			LxmpUtils.ConsMesg ("++ fillParameters: folder type " + type + " -> skipped");
			return (Folder)lxchild;
	   }
		((LxFolder)lxchild).setOpenEnabled(true);
		((Folder)lxchild).setFolderType(type);

	   return (Folder)lxchild;
	}

	private void initialiseConnectionMonitors (ConnectionMonitor[] monitors, Profile profile)
	{
		if (monitors == null)
			return;

		String profileName = profile.getProfileName ();
		for (int i=0; i<monitors.length; i++)
		{
			monitors[i].setOpenerListener (this);
			monitors[i].setOpener (aplc);
			monitors[i].presetParams (profileName);
		}
	}

	private int initialiseConnectionServices (ConnectionService[] services, Profile profile, int iReturn,
				LxmpConnection lxmpCon)
	{
		int iExisting = 0;
		if (services == null)
		{
			return iExisting;
		}
		for (int i=0; i<services.length; i++)
		{
			if (services[i] == null)
				continue;
			services[i].setFolderOwner (owner);
			services[i].setConnectionProfile (profile);
			services[i].setOpenerListener (this);
			services[i].setOpener (aplc);
			services[i].setTargetType (1);
			boolean exists = false;
			try
			{
				exists = Plan.isPlanExisting (lxmpCon, services[i].getPlanName(), "pred");
				if (exists)
					iExisting++;
			} catch (Exception lll) {}
			services[i].setOpenEnabled (exists);
		}
		return iExisting;
	}

	private boolean isAlreadyAdded (Folder folder, Folder cnParent)
	{
		Object o;
		Enumeration en = cnParent.children();
		while (en.hasMoreElements ())
		{
			o = en.nextElement ();
			if (o instanceof ConnectionMonitor || o instanceof ConnectionService)
				if (((LxFolder)o).lxFolderName.equalsIgnoreCase(folder.lxFolderName))
					return true;
		}
		return false;
	}

	public boolean isExists (Folder root, String folderName)
	{
		Folder parentfolder;
		if (root == null)
			parentfolder = lxf;
		else
		{
			parentfolder = (Folder)root.getParentFolder();
			if (parentfolder == null)
				parentfolder = root;
		}
		return checkDuplicateName (parentfolder, folderName);
	}

	public void loadApplet(Folder cn)
	{
		LxFolder current;
		OutPost outp = null;
		try
		{
			if (cn.isRemoteFolder())
			{
				current = cn;
				while (true)
				{
					if (current instanceof OutPost)
					{
						outp = (OutPost)current;
						break;
					}
					if (current.getParent() == null)     //root
					{
						String remoteHost = cn.getRemoteHost();
						String s = "Inconsistent remote folder '" + cn.lxFolderName + "'.\n";
						if (cn.getRemotePort() != LxPortal.HOSTPORT
							|| ! remoteHost.equals(LxPortal.HOSTNAME))
							s += "Running via " + LxPortal.sHostName + ":" + LxPortal.HOSTPORT + "\n"
							  + "Created via " + remoteHost + ":" + cn.getRemotePort();
						OkMessage(s);
						return;
					}

					current = (LxFolder)current.getParent();
				}
			}

			if (cn.setActive (true))
			{
				// already active: do not handle window
				return;
			}

			boolean b = false;
			if (cn instanceof ConnectionMonitor)
				b = true;

			edl.setFrameMaximizable (b);
			edl.setFrameResizable (b);
			edl.loadApplet(cn, outp);

		} catch(Exception lll)
		{
			lll.printStackTrace();
			OkMessage ("Can't load applet " + cn.getTargetApplet() + "." );
		}

	}


//	-------------------------------------------- listeners

	public void menuCanceled (MenuEvent e) {
	}
	public void menuDeselected (MenuEvent e) {

		JMenu m = (JMenu)e.getSource ();
		Component[] items;
		if (m.getText ().equalsIgnoreCase ("file")) {
			items = m.getMenuComponents ();
			for (int i = 0; i < iCntMenus; ++i) {
				currentpop.add (items[i]);
			}
		}
		else if (m.getText ().equalsIgnoreCase ("view")) {
			items = m.getMenuComponents ();
			JPopupMenu pop = ft.getShortMenu ();
			for (int i = 1; i < items.length; ++i) {
				pop.add (items[i]);
			}
		}
	}



    /**
     *      Handle selection of a main menu item.
     */
    public void menuSelected(MenuEvent me)
    {
        int i;
        JMenuItem mi;
        JMenu m = (JMenu)me.getSource();

        // remember the tree selection (in case there is a popup to show)
        Folder lxf = currentselection;

        if (m.getText().equalsIgnoreCase("file"))
        {
            // check if client is not owner of selected scan or folder
            boolean bClientNotOwner = false;
            String szOwner = lxf.getFolderOwner();
            if (!szOwner.equalsIgnoreCase(owner))
                bClientNotOwner = true;

            // If the file menu has already items, remove them.
            if (m.getItemCount() > 0)
                m.removeAll();

            currentpop = ft.getMenu(lxf);
            int iFolderType = lxf.getFolderType();

            if (iFolderType == 4)
                 populatePopupMenu( currentpop, lxf );

            Component[] comp = currentpop.getComponents();
            for (i=0; i < comp.length; i++)
            {
                if ( !(comp[i] instanceof JMenuItem) )
                    m.add( comp[i] );
                else
                {
                    boolean bIsEnabled = true;
                    String szMenuText = ((JMenuItem)comp[i]).getText();
                    // If client is not owner and if menu item is rename or delete
                    // disable menu item.
                    if (bClientNotOwner)
                    {
                        if (szMenuText.toLowerCase().startsWith("rename"))
                        {
                            if (!lxf.canRename())
                                bIsEnabled = false;
                        }
                        else if (szMenuText.equalsIgnoreCase("delete"))
                        {
                            if (!lxf.canDelete())
                                bIsEnabled = false;
                        }
                    }
                    if (bIsEnabled && lxf.hasShortCut() &&
                        szMenuText.equalsIgnoreCase("Create Shortcut"))
                            bIsEnabled = false;
                    ((JMenuItem)comp[i]).setEnabled(bIsEnabled);
                    m.add(comp[i]);
                }
            } // end-for
            if (iFolderType == 6)
            {
                if (lxf.getChildCount() <= 0 && comp.length > 3)
                {
                    comp[1].setEnabled(false);
                    comp[2].setEnabled(false);
                }
            }
            else if (iFolderType == 13 && lxf.getPrevParent() == null)
            {
                boolean bServerAvailable = ((OutPost)lxf).isServerUpAndConnected(false, true);
                ((JMenuItem)comp[0]).setEnabled(!bServerAvailable);
                ((JMenuItem)comp[1]).setEnabled(bServerAvailable);
                // Enable the items from the fifth on only if server is connected,
                // except command "37" which is always enabled
                for (i=4; i < comp.length; i++)
                {
                    if ( !(comp[i] instanceof JMenuItem) )
                        continue;
                    if (((JMenuItem)comp[i]).getActionCommand().equals("37"))
                        ((JMenuItem)comp[i]).setEnabled(true);
                    else
                        ((JMenuItem)comp[i]).setEnabled(bServerAvailable);
                }
            }
            iCntMenus = m.getMenuComponentCount();

            // separate the folder items from the application items
            boolean bSeparated = false;
            if (!LxPortal.bSourceDump)
            {
                int iMenuCount = m.getMenuComponentCount();
                if (iMenuCount > 0)
                {
                    if (m.getMenuComponents()[iMenuCount - 1] instanceof JMenuItem)
                        m.addSeparator();
                    bSeparated = true;
                }
            }

            // offer the server file dump for a top folder or a connected remote outpost
            boolean bShowDump = false;
            if (currentselection != null)
            {
                if (currentselection.getParentFolder() == null)
                    bShowDump = true;
                else if (currentselection.isRemoteFolder() && currentselection instanceof OutPost &&
                         ((OutPost)currentselection).isServerUpAndConnected(false, true))
                    bShowDump = true;
            }
            if (bShowDump)
            {
                mi = new JMenuItem("Dump Server Files");
                LxPortal.setMainFont(mi);
                mi.setMnemonic(117);
                mi.addActionListener(this);
                m.add(mi);
                bSeparated = false;
            }
            if (!bSeparated)
                m.addSeparator();

            mi = new JMenuItem("Save");
            LxPortal.setMainFont(mi);
            mi.setMnemonic(83);
            mi.addActionListener(this);
            m.add(mi);

            mi = new JMenuItem("Save and Exit");
            LxPortal.setMainFont(mi);
            mi.setMnemonic(69);
            mi.addActionListener(this);
            m.add(mi);

            mi = new JMenuItem("Exit");
            LxPortal.setMainFont(mi);
            mi.setMnemonic(120);
            mi.addActionListener(this);
            m.add(mi);
        } // end File Menu
       else if (m.getText().equalsIgnoreCase("view"))
       {
            Component[] comps = ft.getShortMenu().getComponents();

            for (i=0; i < comps.length; i++) {
                m.add(comps[i]);
            }
        } // end View Menu
        else if (m.getText().equalsIgnoreCase("tools"))
        {
            // Set enable flag for "Recover Recycle Bin" and "Empty Recycle Bin" menus.
            boolean bTrashChildExists = trash.getChildCount() > 0;
            // Set enable flag for "Undo" menu.
            boolean bUndoMenuEnable = undoMgr.isNotEmpty();
            for (i=0; i < m.getItemCount(); i++)
            {
                mi = m.getItem(i);
                if (mi == null)
                    continue;

                if (mi.getActionCommand().equals("Undo"))
                    mi.setEnabled(bUndoMenuEnable);
                else if (mi.getActionCommand().equals("Recover Recycle Bin") ||
                         mi.getActionCommand().equals("Empty Recycle Bin"))
                    mi.setEnabled(bTrashChildExists);
            }
        } // end Tools Menu
        else if (m.getText().equalsIgnoreCase("windows"))
        {
            boolean bWindowsOpenedExists = false;
            boolean bMoreThanOneWindow = false;

            int iNrWindowsOpened = edl.nrWindowsOpened();
            if (iNrWindowsOpened > 0)
            {
                bWindowsOpenedExists = true;
                if (iNrWindowsOpened > 1)
                    bMoreThanOneWindow = true;
            }
            for (i=0; i < m.getItemCount(); i++)
            {
                mi = m.getItem(i);
                if (mi == null)
                    continue;

                if (mi.getActionCommand().equals("Previous") ||
                    mi.getActionCommand().equals("Next") )
                    mi.setEnabled(bMoreThanOneWindow);
                else if (mi.getActionCommand().equals("Minimize all windows") ||
                         mi.getActionCommand().equals("Cascade windows") ||
                         mi.getActionCommand().equals("Close all windows"))
                    mi.setEnabled(bWindowsOpenedExists);

            }
        } // end Windows Menu
    } // end menuSelected


    /**
     *  Recursively fills the "connection services", "default" and "normal" submenus
     */
    private void populatePopupMenu( JMenu menu, Folder folder )
    {
        Component[] Comps = menu.getMenuComponents();
        for( int i = 0; i < Comps.length; ++i )
        {
            if (!(Comps[i] instanceof JMenu) )
                continue;
            String szName = ((JMenuItem)Comps[i]).getText();
            if ( szName.equalsIgnoreCase("connection services") ||
                 szName.equalsIgnoreCase("default") ||
                 szName.equalsIgnoreCase("normal") )
            {
                addStuffToMenu((JMenu)Comps[i], szName, folder);
                continue;
            }
            populatePopupMenu( (JMenu)Comps[i], folder );
        }
    } // end populatePopupMenu


    /**
     *  Populates every submenu of the popup menu
     */
    private void populatePopupMenu( JPopupMenu menu, Folder folder )
    {
        Component[] Comps = menu.getComponents();
        for (int i = 0; i < Comps.length; ++i)
        {
            if (!(Comps[i] instanceof JMenu))
                continue;
            populatePopupMenu( (JMenu)Comps[i], folder );
        }
    } // end populatePopupMenu


    private ShareDetails readShare()
    {
        ShareDetails share = null;
        try
        {
            LxObjectWriter shareFile = new LxObjectWriter(4);
            share = (ShareDetails)shareFile.readObject("profiles/share.bin");
            if (share == null)
            {
                if (shareFile.isFileLocked())
                {
                    share = new ShareDetails();
                    shareFile.writeObjectShared(share, "profiles/share.bin");
                }
            }
            else
                bSharingDataPresent = true;
        }
        catch(Exception e)
        {
            MessageDialog.okMessage("Reading Shares",
                                    "Error while Reading Shares: " + e.getMessage());
        }
        if (share == null)
            share = new ShareDetails();  // to keep it positive
        return share;
    }


    /**
     *    Put an item back at its previous position in its previous parent
     */
    private boolean restoreItem(Folder lxRestoreFolder, boolean bMoreToRestore, boolean bCalledFromUndo)
    {
        // refuse if a node with the same name exists in the previous parent
        if (checkDuplicateName((Folder)lxRestoreFolder.getPrevParent(), lxRestoreFolder.lxFolderName))
        {
            String szMesg = "A node with name " + lxRestoreFolder.lxFolderName +
                            " currently exists in folder " + lxRestoreFolder.getPrevParent().lxFolderName +
                            ".\n" +
                            "If you want to recover this item, rename the currently existing node with this name.\n";
            if (bMoreToRestore)
                szMesg = szMesg + "\nRemaining items are not recovered.";
            OkMessage(szMesg);
            return false;
        }
        int iPrevIndex = lxRestoreFolder.getPrevIndex();
        LxFolder prevParent = lxRestoreFolder.getPrevParent();
        if (iPrevIndex >= 0 && iPrevIndex <= prevParent.getChildCount())
            prevParent.insert(lxRestoreFolder, iPrevIndex);
        else
            prevParent.addChild(lxRestoreFolder);
        ft.reload(prevParent);
        ft.treeModel.nodeChanged(prevParent);
        lxRestoreFolder.setPrevParent(null);

        // add restored connections of type 0 back to the connection list
        Enumeration restoredFolders = lxRestoreFolder.depthFirstEnumeration();
        while (restoredFolders.hasMoreElements())
        {
            LxFolder lxfTemp = (LxFolder)restoredFolders.nextElement();
            if (lxfTemp instanceof ConnectionFolder &&
                ((ConnectionFolder)lxfTemp).getConnectionType() == 0)
                addToConnectionVector(lxfTemp);
        }

        // update the share if the item went back into a shared folder
        Folder parentFolder = (Folder)prevParent;
        if (parentFolder.isShare() || parentFolder.getSharedParent() != null)
        {
            String szError = LxObjectWriter.updateSharedFolder(lxRestoreFolder, 4);
            if (szError != null)
                OkMessage(szError);
        }
        if (!bCalledFromUndo)
            undoMgr.removeUndo(lxRestoreFolder, 0, RENAME);
        return true;
    } // end restoreItem


    private boolean recoverItem(Folder lxSelectedFolder, boolean bCalledFromUndo)
    {
        // check if previous folder to be recovered back to still exists
        boolean bPreviousParentFound = false;
        LxFolder prevParent = lxSelectedFolder.getPrevParent();
        if (prevParent == null)
        {
            LxmpUtils.DebgMesg("recoverItem " + lxSelectedFolder.lxFolderName +
                               " without previous parent" );
            return false;
        }
        Enumeration topLevelFolders = lxf.depthFirstEnumeration();
        while (topLevelFolders.hasMoreElements())
        {
            LxFolder lxfTemp = (LxFolder)topLevelFolders.nextElement();
            if (lxfTemp == prevParent)
            {
                Folder parent = (Folder)lxfTemp.getParent();
                if (parent != null && parent.getFolderType() == 6)
                    continue;
                bPreviousParentFound = true;
                break;
            }
        } // end-while going through folders
        if (!bPreviousParentFound)
        {
            OkMessage("Parent node not existing [item cannot be recovered]");
            return false;
        }
        boolean bRecovered = restoreItem( lxSelectedFolder, false, bCalledFromUndo );
        if (bRecovered)
        {
            ft.changedNode(trash);
            ft.reload(lxSelectedFolder);
        }
        return bRecovered;
    } // end recoverItem


    /**
     *    User selected "Recover Recycle Bin"
     */
    private boolean recoverTrash()
    {
        boolean bRecovered = false;
        // Get the children of Recycle Bin into a vector
        Vector childFolders = new Vector();
        Folder recoveredFolder;
        for (int i = 0; i < trash.getChildCount(); i++)
        {
            childFolders.addElement((LxFolder)trash.getChildAt(i));
        }
        sortChildrenByPosition(childFolders);

        // restore folders one by one, stopping at the first one that cannot be restored
        for (int i = 0; i < childFolders.size(); i++)
        {
            recoveredFolder = (Folder)childFolders.elementAt(i);
            boolean bRestored = restoreItem(recoveredFolder, (i < childFolders.size()-1),
                                            false);
            if (bRestored == false)
                break;
            bRecovered = true;
        } // end-for every Recycle Bin item
        // if at least some folders recovered, reload the tree
        if (bRecovered)
            ft.reload(trash);
        return bRecovered;
    } // end recoverTrash


    /**
     *    Remove o from the Connection Vector and add it to the connection in Trash Vector
     */
    public void removeFromConnectionVector(Object o)
    {
        if ( connectionslist.contains(o) )
        {
            connectionslist.removeElement(o);
            if ( !connectionsInTrash.contains(o) )
                connectionsInTrash.addElement(o);
        }
    }


    /**
     *    Always allows the rename
     */
    public boolean renameFolder(LxFolder f, String s)
    {
        return true;
    }


    /**
     *  Updates the subtitle of a connection to the new name, without any "@" suffix
     */
    private void connectionRenamed(LxFolder renamedFolder, String szNewName)
    {
        if (renamedFolder.getTargetType() != 1)
            return;

        int iAtLoc = szNewName.indexOf("@");
        if (iAtLoc > 0)
            szNewName = szNewName.substring(0, iAtLoc);

        makeSubTitle(renamedFolder, szNewName);
    } // end connectionRenamed


    /**
     *    Rename f to s
     */
    private boolean doRename(Folder f, String s)
    {
        String szNewName;
        // See if it already exists first
        if (checkDuplicateName((Folder)f.getParent(), s, f) )
        {
            duplMesg(s, (Folder)f.getParent());
            return false;
        }
        szNewName = s;
        boolean bSuccess;
        String szSaveError = null;
        if (f.getFolderType() == 4)
        {
            String szConnectionExist = isConnExistsAlready((Folder)f.getParentFolder(),
                                                          szNewName, f.getFolderOwner());
            if (szConnectionExist != null)
            {
                String szMesg = "Cannot rename " + f.lxFolderName + " to " + szNewName +
                                ".\nReason: connection with that name already exists in " +
                                "folder " + szConnectionExist + ".";
                OkMessage(szMesg);
                return false;
            }
            if (f instanceof ConnectionFolder)
            {
                
                ConnectionFolder cf = (ConnectionFolder)f;
                Profile cp = cf.getConnectionProfile();
                boolean bConnected = false;
                try
                {
                    // Open the connection to the LxMP server
                    bConnected = openLxmpCon(f);
                    if (bConnected)
                    {
                        if (cp.renameProfile(szNewName, lxmpCon))
                        {
                            // When connection name is changed, search through the tree and
                            // make sure all monitors and devices connected to this
                            // connection folders are correctly updated.
                            Enumeration monitorEnum = f.children();
                            while(monitorEnum.hasMoreElements())
                            {
                                Object obj = monitorEnum.nextElement();
                                if ( (obj instanceof ConnectionFolder) ||
                                     (obj instanceof ConnectionMonitor) )
                                        connectionRenamed( (LxFolder)obj, cp.getProfileName() );
                            }

                            // Iterate through the trash as well and make sure that connection
                            // information for any scans that are in there are properly updated.
                            Enumeration trashEnum = trash.breadthFirstEnumeration();
                            if (trashEnum.hasMoreElements())
                                trashEnum.nextElement();  // skip trash folder
                            while (trashEnum.hasMoreElements())
                            {
                                Object obj = trashEnum.nextElement();
                                if ( (obj instanceof ConnectionFolder) ||
                                     (obj instanceof ConnectionMonitor) )
                                {
                                    LxFolder trashedFolder = (LxFolder)obj;
                                    // Only connections and monitors that belonged to
                                    // this particular connection, need to be updated.
                                    if (trashedFolder.getPrevParent() == f)
                                        connectionRenamed(trashedFolder, cp.getProfileName());
                                }
                            } // end-while iterating through trash
                        } // end-if LXMP rename OK
                        else
                            szSaveError = "Connection not renamed.";
                     }
                }
                catch (JHLException jhle)
				{
                    szSaveError =
                        LxmpUtils.getExceptionText(jhle,
                                    "Failure during rename of " + f.lxFolderName);
                }
				catch (Exception e)
				{
                    szSaveError =
                        LxmpUtils.getExceptionText(e,
                                    "Error during rename of " + f.lxFolderName);
				}
                finally
				{
                    // close cached LxmpConnection unless server is not available
                    if (!bConnected)
                        return false;

                    closeCachedLxmpConnection();

                    // Display error message
                    if (szSaveError != null)
                    {
                        OkMessage(szSaveError);
                        return false;
                    }
                }
            } // end-if f instanceof ConnectionFolder
            else
            {
                OkMessage("Cannot rename " + s +
                          ".\nReason: unsupported folder type.");
                return false;
            }
        } // end-if connection
        else if (f.getFolderType() == 3)
        {
            // tell the server to rename the scan
            bSuccess = false;
            boolean bConnected = false;
            try
            {
                // open LXMP connection to the server
                bConnected = openLxmpCon(f);
                if (bConnected)
                {
                    // Attempt to rename scan in active server.
                    bSuccess = ((Channel)f).getChannelPlan().renameExistingPlan(szNewName, lxmpCon);
                    if (!bSuccess)
                        szSaveError = "Scan in wrong state to be renamed.";
                } // end-if logged in OK
            }
            catch (JHLException jhle)
            {
                szSaveError = LxmpUtils.getExceptionText(jhle,
                                        "Failure during rename of " + f.lxFolderName);
            }
            catch (Exception e)
            {
                szSaveError = LxmpUtils.getExceptionText(e,
                                        "Error during rename of " + f.lxFolderName);
            }
            finally
            {
                // close cached LxmpConnection unless server is not available
                if (!bConnected)
                    return false;
                closeCachedLxmpConnection();
                // Display error message
                if (szSaveError != null)
                {
                    OkMessage(szSaveError);
                    return false;
                }
            }
        } // end-if scan

        f.setLxFolderName(s);
        ft.treeModel.nodeChanged(f);
        ft.reload(f);
        //also change the name in the shortcut menu, if any shortcut exists
        if (f.hasShortCut())
            ft.setShortCutName(f);
        // warn about renames in the Neighborhood
        if ( f.isInNeighborhood() )
        {
            String szMesg = "Rename actions on items in folder Neighnorhood should be disabled.";
            OkMessage(szMesg);
        }
        return true;
    } // end doRename


    /**
     *    Ask the user for a new name of the tree node f and rename it
     */
    private boolean renameItem(Folder f)
    {
        if (f.getFolderType() == 6 || f.getFolderType() == 5)
        {
            OkMessage("You cannot rename the selected item.");
            return false;
        }
        if( f.getPrevParent()!=null )
            return false;

        String szFolderOwner = f.getFolderOwner();
        if ( !szFolderOwner.equalsIgnoreCase(owner) && !f.canRename() )
        {
            OkMessage("You cannot rename the selected item.");
            return false;
        }

        lockFolder(f);

        String old_value = f.lxFolderName;
        String []str = new String[1];
        str[0] = "Name";
        eDialog ed = new eDialog(parentFrame);
        ed.setText(str[0],old_value);
        String []ret = ed.show("Rename Item",str,str);
        if(ret!=null)
        {
            if(  checkDuplicateName((Folder)f.getParentFolder(), ret[0], f)  )
            {
                duplMesg(ret[0],f.getParentFolder());
                return false;
            }
            else
            {
                if(f.getFolderType()==4)
                {
                    String szRenamedMsg =
                        "Customized scans using this connection will become partially invalid.\n" +
                        "Make sure to adjust these scans.";
                    MessageDialog.okMessage(szRenamedMsg);
                }
                if ( !doRename(f, ret[0]) )
                    return false;
                
                undoMgr.addUndo(RENAME, f, old_value);
            }
            return true;
        }
        else
            return false;
    } // end rename item


    public void rightClick(int actionType, JPopupMenu popmen, LxFolder selectedFolder,
                           int posx, int posy)
    {
        boolean enableFlag;
        Folder selFolder = (Folder)selectedFolder;
        try
        {
            boolean bAlreadyExists = selFolder.hasShortCut();
            int iFolderType = selFolder.getFolderType();

            currentpop = popmen;             // currentpop is reference to popup menu in use
            // a connection's submenus list what it still lacks, as in the File menu
            if (iFolderType == 4)
                populatePopupMenu( currentpop, selFolder );

            Component[] comps = currentpop.getComponents();

            for (int i=0; i < comps.length; i++)
            {
                if ( !(comps[i] instanceof JMenuItem))
                    continue;

                JMenuItem jmenuitem = (JMenuItem)(comps[i]);
                enableFlag = true;
                if (jmenuitem.getText().equalsIgnoreCase("open"))
                {
                    if (selFolder.isAlreadyActive())
                        enableFlag = false;
                }
                else if (jmenuitem.getText().equalsIgnoreCase("create shortcut"))
                {
                    if (bAlreadyExists)
                        enableFlag = false;
                }
                jmenuitem.setEnabled(enableFlag);
            } // end-for every component on the main popup menu

            JMenuItem m = null;

            if (actionType != 3)
            {
                if (iFolderType == 6)
                {
                    if (selFolder.getChildCount() == 0 && comps.length > 3)
                    {
                        comps[1].setEnabled(false);
                        comps[2].setEnabled(false);
                    }
                }
                else if (iFolderType == 13)
                {
                    if (selFolder.getPrevParent() == null)
                    {
                        boolean bServerAvailable = ((OutPost)selFolder).isServerUpAndConnected(false, true);
                        ((JMenuItem)comps[0]).setEnabled(!bServerAvailable);
                        ((JMenuItem)comps[1]).setEnabled(bServerAvailable);
                        // Enable the items from the fifth on only if server is connected,
                        // except command "37" which is always enabled
                        for (int i=4; i < comps.length; i++)
                        {
                            if ( !(comps[i] instanceof JMenuItem) )
                                continue;
                            if (((JMenuItem)comps[i]).getActionCommand().equals("37"))
                                ((JMenuItem)comps[i]).setEnabled(true);
                            else
                                ((JMenuItem)comps[i]).setEnabled(bServerAvailable);
                        }
                    }
                }
                else                    // not trash folder or Outpost
                {
                    // if client is not the owner of the folder, enable Rename per folder flag,
                    // Delete only for folders owned by "default" and Refresh only for top folders
                    String folderOwner = selFolder.getFolderOwner();
                    int isOwner = 0;            // no owner
                    if (folderOwner != null)
                    {
                        if (folderOwner.equalsIgnoreCase(owner))
                            isOwner = 1;        // user is owner of this folder
                        else if (folderOwner.equalsIgnoreCase("default"))
                            isOwner = -1;       // all rights
                    }
                    if (isOwner <= 0)
                    {
                        for (int i = 0; i < comps.length; i++)
                        {
                            if ( !(comps[i] instanceof JMenuItem) )
                                continue;
                            m = ((JMenuItem)comps[i]);
                            String szMenuText = m.getText();
                            if (szMenuText.toLowerCase().startsWith("rename"))
                                m.setEnabled(selFolder.canRename());
                            else if (szMenuText.equalsIgnoreCase("delete"))
                                m.setEnabled(isOwner < 0);
                            else if (szMenuText.equalsIgnoreCase("refresh"))
                                m.setEnabled(selFolder.getParentFolder() == lxf);
                        }
                    }
                }
            }
            currentpop.show(ft, posx, posy);
        }
		catch (Exception e)
		{
            String str = e.getMessage();
            if (str == null || str.length() <= 0)
                str = LxmpUtils.getExceptionText(e);
            LxmpUtils.ConsMesg("Right Click Error: " + str);
			e.printStackTrace();
			MessageDialog.okMessage("Right Click Error", str);
		}
    } // end rightClick


    /**
     *    Set currentselection to folder
     */
    public void setCurrentSelection(LxFolder folder)
    {
        currentselection = (Folder)folder;
        if (currentpop != null)             // if there was a popup showing before
            currentpop.setVisible(false);   // hide it
    } // end setCurrentSelection


    /**
     *    Set currentselection to folder and change the tree selection as well
     */
    public void changeCurrentSelection(LxFolder folder)
    {
        setCurrentSelection(folder);
        ft.expandAndSelect(folder);
        fldCurrentSelectionChanged = (Folder)folder;
    }


    /**
     *    Show the new folder
     */
    public void showNewFolder(LxFolder folder)
    {
        ft.changedNode(folder);
        ft.expandLxFolder(folder);
    }


    /**
     *    Set the Recycle Bin as e_trash
     */
    public void setTrash(Folder e_trash)
    {
        trash = e_trash;
    }


    /**
     *    open a Properties Dialog with the currently selected folder
     */
    private void showProperties(Folder folder)
    {
        boolean clientIsOwner;

        // remember old state in case user cancels out of properties changes
        boolean savedTreeChanged = LxPortal.LxTreeChanged;
        LxPortal.LxTreeChanged = false;

        isAnyDialogsOpened = true;
        if (folder == null)
            folder = lxf;

        int iFolderType = folder.getFolderType();
        if (iFolderType == 9 || iFolderType == 10)
            clientIsOwner = false;
        else if (folder instanceof Channel)
        {
            clientIsOwner = false;
            int channelType = ((Channel)folder).getChannelType();
            // A Channel counts as owned only when it is a customized one and the user owns it.
            if (channelType == Channel.CUSTOMIZED_CHANNEL && folder.getFolderOwner().equalsIgnoreCase(owner))
                clientIsOwner = true;
        }
        else if (owner.equals("admin") || !folder.getFolderOwner().equalsIgnoreCase(owner))
            clientIsOwner = false;   // admin and non-owners are not treated as owner
        else
            clientIsOwner = true;

        lpd = new LxPropDialog((Frame)parentFrame, folder, clientIsOwner, ft, this);
        ft.treeModel.nodeChanged(folder);
        lpd.setVisible(true);
        if (LxPortal.LxTreeChanged)
        {
            ft.reload(folder);
            ft.expandLxFolder(folder);
        }
        else    // restore previous state
            LxPortal.LxTreeChanged = savedTreeChanged ;

        isAnyDialogsOpened = false;
    } // end showProperties


    /**
     *    remove surrounding white space characters from a string
     *
     *    @param  source  string from which to remove white space characters
     *
     *    @return original string without leading or trailing white space characters,
     *            or null, if string was all white space characters
     */
    private String sanitize(String source)
    {
        String destination;
        if (source == null)
            destination = null;
        else
        {
            destination = source.trim();
            if (destination.length() <= 0)
                destination = null;
        }
        return destination;
    } // end sanitize


// This file shows one part of the class TestTree. This part handles folder
// configuration from XML attributes, writing the tree to the server, remote
// server connections, and adding child folders and configurations to the tree.
   
   public int getMovementType(DefaultMutableTreeNode source, DefaultMutableTreeNode destination) {
      return 0;
   }

   // Apply one switch (key/value taken from the XML node) to the folder
   private Folder switchProcess(
                Node nd,
                String key,
                String value,
                Folder ret) {
                
      if (key.equalsIgnoreCase("desc")) { // description value is folder name
         ret.setLxFolderName( value );
         ret.setShareName(    value );
      }
      
      else if (key.equalsIgnoreCase("startup")) {
         String type = nd.getAttributes().
                       getNamedItem("type").getNodeValue();
         if (type.equalsIgnoreCase("url")) {
            value = value.trim();
            if (value.length() <= 0) value = null;
            ret.setLinkURL( value );
            ret.setTargetType( 0 );
         } else if (type.equalsIgnoreCase("applet")) {
            try {
               if (Class.forName(value) != null) {
                  ret.setTargetApplet( value );
                  ret.setTargetType( 1 );
               }
            } catch (Exception exx) {}
            if (ret.getTargetType() != 1) {
               LxmpUtils.ConsMesg("Warning: class for " + value + " is mssing.");
               return null;
            }
         } else {
            ret.setTargetType( 2 );
         }

         // Extra extensions for service definition
         String serv     = null;
         String servtp   = null;
         int    maxcomp  = -1;
         Node   nm;

         nm = nd.getAttributes().getNamedItem("servFile");
         if (nm != null) serv     = nm.getNodeValue();
         nm = nd.getAttributes().getNamedItem("servType");
         if (nm != null) servtp   = nm.getNodeValue();
         nm = nd.getAttributes().getNamedItem("maxCompanies");
         if (nm != null) {
            try {
               maxcomp = Integer.parseInt( nm.getNodeValue() );
            } catch (NumberFormatException nfx) {
               maxcomp = -2;
            }
         }
        
         nm = nd.getAttributes().getNamedItem("parameters");
         int ftt = ret.getFolderType();
         if (nm != null) {
            value = nm.getNodeValue();
            if (serv != null) {
               value = value + "|" + serv;
            }
            if (ftt != 10) {
               ret.setAppletParameters( value );
            }
         }
         
         if (ftt == 14) {
            String store = null;
            nm = nd.getAttributes().getNamedItem("store");
            if (nm != null) {
               store = nm.getNodeValue();
            }
            ((ServiceFolder)ret).setServiceDetails(serv,servtp,maxcomp,store);
         }
         
      } 
        
      else if (key.equalsIgnoreCase("bigicon")) {
         try {
            ret.setBigIcon( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'bigicon' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      } 
        
      else if (key.equalsIgnoreCase("smalliconopen")) {
         try {
            ret.setSmallIcon( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'smalliconopen' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      }
        
      else if (key.equalsIgnoreCase("smalliconclose")) {
         try {
            ret.setIconClose( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'smalliconclose' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      } 
        
      else if (key.equalsIgnoreCase("shortcut")) {
         ret.setShortCut( new Boolean( value ) );
      } 
        
      else if (key.equalsIgnoreCase("targetframe")) {
         ret.setTargetFrame( value );
      }

      else if (key.equalsIgnoreCase("owner")) {
         if (value.equals("$USER$")) {
            ret.setFolderOwner( LxPortal.PROFILE );
         } else {
            ret.setFolderOwner( value );
         }
      }
    
      else if (key.equalsIgnoreCase("singleexec")) {
         ret.setSingleExec( new Boolean( value ) );
      }
        
      else if (key.equalsIgnoreCase("channeltype")) {
         if (ret.getFolderType() == 3) {
            Channel chn = (Channel)ret;
            int ctyp = -1;
            if      (value.equalsIgnoreCase("free"))
               ctyp = 1;
            else if (value.equalsIgnoreCase("demo"))
               ctyp = 3;
            else if (value.equalsIgnoreCase("subscribed"))
               ctyp = 2;
            else if (value.equalsIgnoreCase("customized"))
               ctyp = 4;
            if (ctyp >= 0) chn.setChannelType( ctyp );
         }
      }

      else if (key.equalsIgnoreCase("Qdata")) {
         ConnectionMonitor cmo = (ConnectionMonitor)ret;
         StringTokenizer stoQ = new StringTokenizer(value,"#");
         if (stoQ.countTokens() >= 4) {
            String info_typ_s = sanitize(stoQ.nextToken());
            String que_txt    = sanitize(stoQ.nextToken());
            String grp_name   = sanitize(stoQ.nextToken());
            String com_name   = sanitize(stoQ.nextToken());
            
            int    info_typ   = -1;
            if         (info_typ_s == null) {
            } else if (info_typ_s.equals("0")) {
               info_typ = 0;
            } else if (info_typ_s.equals("1")) {
               info_typ = 1;
            } else if (info_typ_s.equals("2")) {
               info_typ = 2;
            }
            
            cmo.setTreeInfo( info_typ );
            cmo.setMonitorQuestion( que_txt   );
            cmo.setQuestionGroup(   grp_name  );
            cmo.setQuestionComponent( com_name );
         }
      }
        
      else if (key.startsWith("CHN")) {
         Channel chn = (Channel)ret;
         if (key.equalsIgnoreCase("CHNplan")) {
            //  value is unique plan name
            Plan plan = new Plan();
            plan.setPlanType( 1 );
            plan.setUniquePlanName( value+"-" );
            chn.setChannelPlan( plan );
            chn.setChannelPlan( null  );
         }
      } 
           
      else if (key.equalsIgnoreCase("CSplan")) {
         ConnectionService csv = (ConnectionService)ret;
         csv.setPlanName( value );
      }

      else if (key.startsWith("SHR")) {
         if (key.equalsIgnoreCase("SHRname")) {
            ret.setShareName( value );
         } else if (key.equalsIgnoreCase("SHRdet")) {
            StringTokenizer sto = new StringTokenizer(value,"|");
            if (sto.countTokens() == 2) {
               String shruser = sanitize(sto.nextToken());
               String shareRights   = sanitize(sto.nextToken());
               if (shruser != null && shareRights != null)
                  ret.addShareUser( shruser, shareRights );
            }
         }
      }
        
      else if (key.equalsIgnoreCase("CFprofile")) {
         // StringTokenizer treats each '#' as a delimiter, so "###" splits on any run of '#' and
         // drops empty fields. Every token after the third is joined back with the two-char
         // separator {2, 0}, so a progType containing '#' is rebuilt with that separator instead.
         StringTokenizer sto = new StringTokenizer(value,"###");
         if (sto.countTokens() >= 3) {
            String profileName = sto.nextToken();
            String profileTemplate = sto.nextToken();
            String profileType    = sto.nextToken();
            String progType     = null;
            String ch2    = new String( new char[] {2, 0} );
            while (sto.hasMoreTokens()) {
               if (progType == null) progType = sto.nextToken();
               else progType += ch2+sto.nextToken();
            }
            Profile profile = new Profile(profileName,profileTemplate,profileType,progType);
            ((ConnectionFolder)ret).setConnectionProfile( profile );
         }
      }
      
      else if (key.equalsIgnoreCase("SRVfld")) {
         StringTokenizer sto = new StringTokenizer(value,"###");
         if (sto.countTokens() >= 3) {
            String serv    = sanitize(sto.nextToken());
            String servtp  = sanitize(sto.nextToken());
            String maxcomp_s  = sanitize(sto.nextToken());
            // the store entry is optional
            String store   = sto.hasMoreTokens() ? sanitize(sto.nextToken()) : null;
            int maxcomp = 0;
            try {
               if (maxcomp_s != null && maxcomp_s.length() > 0)
                  maxcomp = Integer.parseInt( maxcomp_s );
            } catch (NumberFormatException nfx) {}
            ((ServiceFolder)ret).setServiceDetails( serv, servtp, maxcomp, store );
         }
      }

      else if (key.equalsIgnoreCase("fldperm")) {
         if (value.charAt(0) == '1') ret.setRename(true);
         if (value.charAt(1) == '1') ret.setMove  (true);
         if (value.charAt(2) == '1') ret.setDelete(true);
         if (value.charAt(3) == '1') ret.setRelink(true);
         if (value.charAt(4) == '1') ret.setReadWrite(true);
         if (value.charAt(5) == '1') ret.setShare(true);
      }
      
      else if (key.equalsIgnoreCase("lxfData")) {
         vRestore.addElement( new Object[] {ret,value} );
      }
          
      boolean flg = true;
      if (value != null) {
         if (key.equalsIgnoreCase("lxfOpen") && value.equalsIgnoreCase("false")) {
            flg = false;
         }
      }
      ret.setOpenEnabled( flg );

      return ret;

   }
   
   // Write whole tree to the backend
   private boolean writeObj() {
      aplc.showStatus("Saving changes");
      
      // While writing, a neighborhood folder next to the last child of root
      // is replaced by the dummy neighborhood.
      Folder lastRoot = (Folder)lxf.getChildBefore( lxf.getLastChild() );
      int neighborhoodIndex = -1;
      if (fldDummyNeighborhood != null && lastRoot != null) {
         if (lastRoot.getFolderType() == 11) {
            neighborhoodIndex = lxf.getChildCount()-2;
            lxf.insert(fldDummyNeighborhood, neighborhoodIndex);  // add dummy entry at the position of the neighborhood
            lastRoot.removeFromParent();                // remove the neighborhood entry
         }
      }
      folderDump( lxf, "run-time.xml" );
      
      // And now write object
      try {
         lxf.setIdNumber( maxposition, 
                          iSeqDeleted  );
         writeObject( lxf, owner );
      } catch (Exception exx) {
         MessageDialog.okMessage("Write Object", exx.getMessage());
         if (neighborhoodIndex >= 0) {
            lxf.insert( lastRoot, neighborhoodIndex );
            fldDummyNeighborhood.removeFromParent();
         }
         return false;
      }
      
      // Put the neighborhood folder back in the tree seen by the user
      if (neighborhoodIndex >= 0) {
         lxf.insert( lastRoot, neighborhoodIndex );
         fldDummyNeighborhood.removeFromParent();
      }
      
      aplc.showStatus("Changes saved");
      return true;
   
   }
   
   // Open the local connection
   private boolean openLocalConnection() {
      boolean back = false;
      try {
         back = newServerConnection( null );
         if (back) back = false;
         lxmpCon.openLxmpConnection();
         back = true;
      } catch (Exception exx) {
         OkMessage("openLocalConnection: " + exx.getMessage());
      }
      return back;
   }
   
   // write an object (folder-tree) to server.
   // The owner name selects the profile path.
   private void writeObject(Folder obj, String fp) throws Exception {
      if (openLocalConnection()) {
         String path = "profiles/"+fp+"/config.bin";
         LxObjectWriter lxow = new LxObjectWriter(lxmpCon);
         lxow.writeObject( obj, path );
         LxPortal.LxTreeChanged = false;
      } else {
         throw new Exception("Local server connection not available.");
      }
   }
   
   // Handler for mouse movement in the tree
   public boolean checkMovement(
                DefaultMutableTreeNode     source,
                DefaultMutableTreeNode     destination) {
      return true;
   }

   // Handler for node renaming
   public boolean renameNode(
                DefaultMutableTreeNode     node,
                String                     name) {
      return true;
   }
   
   // Check whether a delete of a node is safe.
   public boolean checkDeleteNode(DefaultMutableTreeNode node) {
      return true;
   }

   // Handler for node movement
   // (not yet established)

   public void moveNode(
                DefaultMutableTreeNode     source,
                DefaultMutableTreeNode     destination) {
   }
   
   
   public void clickedNode(DefaultMutableTreeNode node) {
   }
   
   public void rightClick(DefaultMutableTreeNode node,int xpos,int ypos) {
   }
   
   
   // Show alert of some sort.
   private int OkMessage(String msg) {
      return MessageDialog.Message(LxPortal.parentFrame, msg, LxPortal.sPortalName+" Portal", 1, -1);
   }

   private boolean YesNoMessage(String msg) {
      boolean back = false;
      if (MessageDialog.Message(parentFrame, msg, LxPortal.sPortalName+" Portal", 1, 0) == 0)
         back = true;
      return back;
   }
   
   // Add a configuration folder as a child for an application.
   public boolean addConfiguration(
               Folder folder,
               NewConfiguration newconf) {
                 
      boolean back = false;

      lockFolder( folder );
      ComponentList cl = getComponentList( folder, lxmpCon );
      Folder confFolder = cl.getNamedFolder("Configuration");
      if (confFolder == null) {
         OkMessage("Definitions for folder type Configuration missing");
         return back;
      }

      // Without a NewConfiguration the source file is chosen in a dialog.
      if (newconf == null) {
         LxPortal.statusShow("Add existing configuration to " + folder.lxFolderName);
         ConfigDialog cfgDg = new ConfigDialog(lxmpCon,
                                   this,
                                   (ServiceFolder)folder );
         String err = cfgDg.getError();
         if (err != null) {
            OkMessage(err);
            return back;
         }

         cfgDg.setVisible( true );

         if (cfgDg.isCancelled()) return back;
         String fil = cfgDg.getServerFileName();

         if (fil != null) {
            if (addConfiguration(folder, cfgDg.getTreeName(), fil, confFolder) != null)
               back = true;
         }

         return back;
      }
      
      // We know all informations. We can proceed immeadiately.
      String myName = newconf.getServerFileName();
      if (myName == null) return back;
      Configuration fNewX = addConfiguration(folder,newconf.getFolderName(),myName,confFolder);
      if (fNewX != null) {
         back = true;
         int chsta = newconf.configLib.saveChanges();
         if      (chsta > 0) back = true;
         else if (chsta < 0) {
            fNewX.removeFromParent();
            undoMgr.removeUndo( fNewX, -1, -1 );
            OkMessage( newconf.configLib.lastSaveError );
         }
      }
      newconf.configLib.setLxmpConnection( null     );
         
      return back;

   }
   
   // Set up a configuration folder as a child for an application
   public Configuration addConfiguration(
                LxFolder folder, 
                String name,
                String fil,
                Folder confFolder) {   
      if (checkDuplicateName( (Folder) folder, name, (Folder) folder )) {
         duplMesg( name, folder );
         return null;
      }
         
      Configuration fNew = new Configuration( name, fil);
      fNew.setBigIcon(         confFolder.getIconURLString(1));
      fNew.setSmallIcon(       confFolder.getIconURLString(0));
      fNew.setIconClose(       confFolder.getIconURLString(2));
      fNew.setOpenEnabled( true );
      fNew.copyServerInfo( folder );
      if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg(fNew.getValues());
      addChild( folder, fNew );

      fldCurrentSelectionChanged = fNew;
            
      undoMgr.addUndo( CREATE, fNew );

      return fNew;

   }

   // Set up a custom channel folder as a child for an application
   private boolean addCustomChannel(
               Channel fNew,
               Folder  folder)  {
                 
      boolean back = true;

      if (checkDuplicateName(folder, fNew.lxFolderName, folder) == false) {
         try {
            fNew.setSmallIcon(  "/html/CustomizedChannels16.gif");
            fNew.setIconClose(  "/html/CustomizedChannels16.gif");
            fNew.setBigIcon(    "/html/CustomizedChannels32.gif");
         } catch (Exception exx2) {}

         fNew.setFolderType( 3 );
         fNew.setOpenerListener( this );
         fNew.setOpener( aplc );
         fNew.setTargetType( 1 );
         fNew.setTargetApplet( "CustomChannelApplet" );
         fNew.setShareName( fNew.lxFolderName );
         fNew.setOpenEnabled( true );
         fNew.setAppletParameters( "475|375|" );
         fNew.setFolderOwner( owner );
         fNew.copyServerInfo( folder );
         addChild(folder, fNew);
                    
         fldCurrentSelectionChanged = fNew;

         undoMgr.addUndo( CREATE, fNew );

      } else {
                    
         duplMesg(fNew.lxFolderName, folder);
         back = false;
      }
            
      return back;

   }

   // General add of a child with all refreshes and LxPortal treatment.
   private void addChild(LxFolder parentFolder, LxFolder fNew) {
   
      ft.setTreeChanged(true);
      LxPortal.LxTreeChanged = true;
      
      TreePath path = new TreePath( parentFolder.getPath() );
      TreePath newPath = new TreePath( fNew.getPath() );
      TreePath prtPath = path.getParentPath();
		JTree    jtree   = ft.getTree();
		
      DefaultTreeModel treeModel = (DefaultTreeModel) jtree.getModel();

      int[] removedIndices = new int[1];

		LxFolder oldparent = fNew.getParentFolder();
      if (oldparent != null) {   // fNew was previously member of another tree
        removedIndices[0] = oldparent.getIndex( fNew );
      } else {                   // fNew is new in tree
        removedIndices[0] = -1;
      }
      
      if (parentFolder == ft.getRoot() &&
          LxPortal.PROFILE.equalsIgnoreCase("default") == false) {
         parentFolder.insert(fNew, getChildNumber(parentFolder)-1);
      } else {
         parentFolder.addChild(      fNew );
      }
      int mrow = jtree.getRowForPath(path);
      
      if (removedIndices[0] >= 0) {
        Object[] removedChildren = { fNew };
        treeModel.nodesWereRemoved( oldparent, removedIndices, removedChildren );
      }
      treeModel.nodeStructureChanged( parentFolder );
      ft.expandLxFolder( parentFolder );         // normal tree expansion 
      if (parentFolder.getOldParent() == null) {
         ft.changedNode( parentFolder );
      }
    
      jtree.expandPath( prtPath );
      jtree.expandPath( path.getParentPath() );
      if ( fNew.getChildCount() > 0 ) {
         jtree.expandPath( newPath );
         jtree.fireTreeExpanded( newPath );
      }
      jtree.setSelectionRow( mrow );
      jtree.validate();
      jtree.repaint();
      
      boolean needShare = true;
      Folder fld = (Folder)fNew;
      if (fld.beingMoved) needShare = false;
      
      if (needShare) {
         if (fld.isShare() == false)
            fld = fld.getSharedParent();
         if (fld != null) {
            LxPortal.statusShow("Update shared data for folder " + fld.lxFolderName);
            String error = LxObjectWriter.addSharedFolder( fld );
            if (error != null) OkMessage(error);
         }
      }
      
      setCurrentSelection( fNew );
      
   }
   
   // Yield all remote servers that are in the tree
   public OutPost[] getTreeRemoteServers() {
   
      if (ft == null) {
         return null;
      }

      DefaultMutableTreeNode root = ft.getRoot();
      int i = getChildNumber( root );
      if (i <= 0) return null;
      
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt( i );
      int childCount = node.getChildCount();
      if (childCount == 0) return null;
      
      OutPost[] ops = new OutPost[childCount];
      int      ncount = 0;
      
      Enumeration enum_ = node.children();
      while (enum_.hasMoreElements()) {
        ops[ncount++] = (OutPost) enum_.nextElement();
      }
      
      return ops;

   }
   
   // Disconnect all outposts
   private void closeRemoteServers() {

      OutPost[] ops = getTreeRemoteServers();
      if (ops == null) {
         return;
      }

      for (int j = 0; j < ops.length; j++) {
         try {
           ops[j].disconnect();
         } catch (Exception exx) {
         }
      }
      
   }
   
   

   // Set up a new local or remote connection for the folder.
   public LxmpConnection openLxmpConnection(Folder folder) {
      LxmpConnection ret = null;
      try {
         openLxmpCon(folder);
         ret = lxmpCon;
      } catch (Exception exx) {
         String msg = LxmpUtils.getExceptionText(exx,"Failure in TestTree.openLxmpConnection()");
         OkMessage(msg);
      }
      return ret;
   }

   // Reset connection if it belongs to the given OutPost.
   private void resetConnection(OutPost op) {
     if (op.equals(opActive)) {
        opActive = null;              // bring local connection back as active one
        lxmpCon.closeLxmpConnection();
        lxmpCon = null;
     }
   }

   // Make new connection, either local or remote depending on the parameter.
   // Beeing local is indicated by op == null.
   private boolean newServerConnection(OutPost op) {
      
      // Check op. If the active connection already fits, return false at once.
      if (op == null) {
         if (lxmpCon != null) {
            if (lxmpCon.isRemote() == false) {
              if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg("++ newServerConnection: local  -> old");
              return false; // no new connection established, keep old connection
            }
         }
      } else if (op.equals( opActive )) {
         if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg("++ newServerConnection: remote -> old");
         return false; // no new connection established, keep old connection
      }

      // Delete old one and make new connection, either local or remote,
      // depending on the OutPost
      if (lxmpCon != null) lxmpCon.closeLxmpConnection();
      lxmpCon = new LxmpConnection( op );
      opActive = op;     // can be null
      
      if (LsPars.DEBUG_MODE) {
         if (op == null) {
            LxmpUtils.ConsMesg("++ newServerConnection: local  -> new");
         } else {
            String msg = "++ newServerConnection: remote -> new " + op.getHostAndIP() +
                                                           ":"    + op.getRemotePort();
            LxmpUtils.ConsMesg( msg );
         }
      }
      
      return true;  // new connection is established
      
   }

   // Open local or remote connection depending on the type of the LxFolder
   private boolean openLxmpCon(LxFolder lxf) {
      String hname = null; int rport = -1;
      boolean newcon = false;
      boolean back   = false;
      try {
         if (lxf.isRemoteFolder()) {
            hname = ((Folder) lxf).getHostAndIP();
            rport = lxf.getRemotePort();
            newcon = openRemoteConnection( lxf, null, false );
            if (!newcon) {
               OkMessage("Can't make connection to " + hname + ":" + rport + ".");
               return false;
            }
         } else {
            newcon = newServerConnection( null );
         }
         // back ends true only if a remote login succeeds and opening does not throw; hname is set only for remote folders and
         // selects the error text.
         if (newcon) back = false;
         lxmpCon.openLxmpConnection();
         back = true;
      } catch (Exception exx) {
        String msg;
        if (hname != null) {
           msg = "Can't make connection to " +
                           hname + ":" + rport +
                           ".\n" + lxmpCon.getConnectErrorMessage();
        } else {
          msg = "TestTree.openLxmpCon: " +
                          exx.getMessage();
        }
        OkMessage(msg);
      }
      return back;
   }


    /**--------------------------------------------------------------------*
    * Close the cached LXMP connection (remote connections only, and only  *
    * when no outpost is active)                                           *
    *---------------------------------------------------------------------*/
    public void closeCachedLxmpConnection() {
        if (lxmpCon == null) {
            LxmpUtils.DebgMesg("closeLxmpCon: LXMP connection was closed");
        } else if (!lxmpCon.isRemote()) {
            if (LsPars.DEBUG_MODE)
                LxmpUtils.DebgMesg("closeLxmpCon: local  -> skipped");
        } else if (opActive != null) {
            if (LsPars.DEBUG_MODE)
                LxmpUtils.DebgMesg("closeLxmpCon: remote -> skipped");
        } else {
            LxmpUtils.DebgMesg("closeLxmpCon: close executed");
            lxmpCon.closeLxmpConnection();
            lxmpCon = null;
        }
    }

    /**--------------------------------------------------------------------*
    * Check whether a connection with this name and profile/host exists    *
    * @return name of the parent folder of the existing connection or null *
    *---------------------------------------------------------------------*/
    private String isConnExistsAlready(Folder lxfolder, String connName, String hostName) {
        Vector folders = getConnectionsList(1, lxfolder);
        String prefix = connName + "@" + hostName + "@";
        for (int i = 0; i < folders.size(); i++) {
            ConnectionFolder cf = (ConnectionFolder) folders.elementAt(i);
            if (cf.lxFolderName.equals(connName) &&
                cf.getConnectionProfile().getProfileName().startsWith(prefix)) {
                return cf.getParentFolder().lxFolderName;
            }
        }
        return null;
    }

    public void finalize() {}

    private boolean createCustomChannel(Folder currentObject) throws Exception {
        boolean bAdded = false;
        if (getConnectionsList(currentObject).size() > 0) {
            openLxmpCon(currentObject);
            lockFolder(currentObject);
            Channel newChannel = new CustomWizardComp((Frame)parentFrame, currentObject,
                                                      "Add Customized Scan Wizard", 550, 420,
                                                      this, lxmpCon).getChannel();
            if (newChannel != null) {
                bAdded = addCustomChannel(newChannel, currentObject);
            }
        } else {
            OkMessage("No (active) connections existing.");
        }
        return bAdded;
    }

    private boolean deleteFolder(LxFolder target) {
        return ft.deleteFolder(target, false);
    }

    public void addUndoAction(int undoAction, Object o, String oldName) {
        if (oldName == null) {
            oldName = "";
        }
        undoMgr.addUndo(undoAction, o, oldName);
    }

    public void delUndoAction(Object obj, int type, int value) {
        undoMgr.removeUndo(obj, type, value);
    }

    public void toggleUndoButton(Object button) {
        undoMgr.toggleUndo((JButton) button);
    }

    /**-------------------------------------------------------------------*
    * Class used with the Undo option                                      *
    * The highest index is considered the most recent (current) action    *
    * @see TestTree#addUndoAction                                          *
    *---------------------------------------------------------------------*/
    class LxUndoManager {
        private Vector undoActions;
        private Vector objs;
        private Vector oldNames;

        private JButton jbUndo = null;

        public LxUndoManager() {
            undoActions = new Vector(5);
            objs = new Vector(5);
            oldNames = new Vector(5);
        }

        public boolean isNotEmpty() {
            return undoActions.size() > 0;
        }

        public void toggleUndo(JButton jbUndo) {
            if (jbUndo != null) {
                this.jbUndo = jbUndo;
            }
            if (this.jbUndo != null) {
                boolean bOnOff = true;
                if (undoActions.size() <= 0) {
                    bOnOff = false;
                }
 
                this.jbUndo.setEnabled(bOnOff);
            }
        }

        public void clearUndo() {
            if (undoActions.size() != 0) {
                undoActions.removeAllElements();
                objs.removeAllElements();
                oldNames.removeAllElements();
            }
            toggleUndo(null);
        }


        public void removeUndo(Object obj, int type, int value) {

            if (objs.size() <= 0) {
                return;
            }

            boolean bNext = true;
            while (bNext) {
                bNext = false;
                for (int i = 0; i < objs.size(); i++) {
                    if (obj.equals(objs.elementAt(i))) {
                        if (type >= 0) {
                            Integer in = (Integer) undoActions.elementAt(i);
                            if (type == 0) {
                                // skip if value matches
                                if (in.intValue() == value) {
                                    continue;
                                }
                            } else {
                                // skip if value "does not" match
                                if (in.intValue() != value) {
                                    continue;
                                }
                            }
                        }
                        bNext = true;
                        undoActions.removeElementAt(i);
                        objs.removeElementAt(i);
                        oldNames.removeElementAt(i);
                    }
                }
            }

            toggleUndo(null);
        }

        private void addUndo(int undoAction, Object o) {
            addUndo(undoAction, o, "");
        }


        private void addUndo(int undoAction, Object o, String oldName) {
            undoActions.addElement(new Integer(undoAction));
            objs.addElement(o);
            oldNames.addElement(oldName);
            LxPortal.LxTreeChanged = true;
            toggleUndo(null);
        }

        public boolean undoAction() {
            String errorMsg;
            int index = undoActions.size();
            if (index <= 0) {

                // nothing to undo ..
                OkMessage("No actions to undo.");
                return false;
            }

            index--;
            int undoAction = ((Integer) undoActions.elementAt(index)).intValue();
            Object o = objs.elementAt(index);

            Vector objVect = null;
            LxFolder tempFolder = null;

            if (o instanceof Vector) {
               objVect = (Vector) o;
            } else if (o instanceof LxFolder) {
               tempFolder = (LxFolder) o;
            }

            boolean done = false;
            boolean keep = false;

            switch (undoAction) {
              case CREATE: // insert
                  if (objVect != null) {
                      done = ft.deleteAll(objVect);
                  } else if (tempFolder != null) {
                      done = ft.deleteFolder(tempFolder,true);
                  }
                  break;
              case MOVE: // move
                  if (tempFolder == null) {
                      LxmpUtils.DebgMesg("TestTree.undoAction: tempFolder == null") ;
                      return false;
                  }
                  LxFolder undofolder = tempFolder.getOldParent();
                  LxFolder prevParent = tempFolder.getParentFolder();
                  Folder origSelection =
                      currentselection;
                  ((Folder)tempFolder).beingMoved = true;
                  int result = moveFolders(tempFolder, undofolder);
                  ((Folder)tempFolder).beingMoved = false;
                  if (result == 2 ||
                      result == 3) {
                      if (prevParent != null) {
                          ft.changedNode(prevParent);
                      }
                      ft.reload(undofolder);
                      done = true;
                  }
                  setCurrentSelection(origSelection);
                  break;
              case DELETE: // delete
                  {
                      done = recoverItem((Folder)tempFolder,true);
                  }
                  break;
              case RENAME: // rename
                  {
                      String oldName = (String) oldNames.elementAt(index);
                      done = doRename((Folder)tempFolder, oldName);
                      keep = true;
                      if (!done) {
                         errorMsg = "Undo last rename failed [undo operation removed]";
                         OkMessage(errorMsg);
                      }
                  }
                  break;

              case CREATE_SHORTCUT: // add shortcut
                  done = ft.removeShortcut(tempFolder,false);
                  break;

              case 5: // delete shortcut
                  done = deleteFolder(tempFolder);
                  break;

            }

            if (done || keep) {
               oldNames.removeElementAt(index);
               undoActions.removeElementAt(index);
               objs.removeElementAt(index);

               if (undoAction == 0 && objs.size() > 0) {
                  index = objs.size() - 1;
                  if (tempFolder != null) {
                      Object prevFolder = objs.elementAt(index);
                      if (tempFolder.equals(prevFolder)) {
                          oldNames.removeElementAt(index);
                          undoActions.removeElementAt(index);
                          objs.removeElementAt(index);
                      }
                  }
               }

               LxPortal.LxTreeChanged = true;
            }
            toggleUndo(null);
            return done;

        }

    }   // End Class LxUndoManager

    /**--------------------------------------------------------------------*
    * Intentionally does nothing                                           *
    * @param src folder to be moved                                        *
    * @param dst destination folder                                        *
    *---------------------------------------------------------------------*/
    public void moveFolder(LxFolder src, LxFolder dst) {}

    /**--------------------------------------------------------------------*
    * Add Connection Services to an LXOPS Folder                           *
    * @param currentObject folder object selected                          *
    *---------------------------------------------------------------------*/
    private boolean addConnectionServices(Folder currentObject) {
        Folder lxfolder;
        Vector returnVector = null;

        // Obtain a lock on folder before changing,
        lockFolder((Folder) currentObject);

        if (currentObject instanceof ConnectionFolder) {
            lxfolder = (Folder) currentObject;

            // Open up an LXMP connection
            openLxmpCon((Folder) currentObject);

            returnVector = getConnectionServices(0, true, null,
                                (ConnectionFolder) lxfolder, lxmpCon) ;

            if (returnVector != null && returnVector.size() > 0) {

                ConnMonitorDialog dialog =
                                new ConnMonitorDialog((Frame)parentFrame,
                                                       returnVector,
                                                       "List of Connection Services",
                                                       "Select the Connection Services to be added to the connection",
                                                       "Connection Services",
                                                       "Connection Service");

                dialog.setVisible(true);

                Vector userSel = dialog.getSelectedCM();
                if (userSel == null) {
                    return false;
                }
                
                addVectorToFolder((Folder) currentObject,
                                  userSel, 0);
                ft.reload((Folder)currentObject);
                ft.expandLxFolder((Folder)currentObject);

                undoMgr.addUndo(CREATE, userSel);
                return true;
            }
        } //end if(instance of connection folder)

        return false;
    }    // End of method

    private void sortConnMonArrayByName(ConnectionMonitor[] inList) {
        boolean done = false;
        while (! done) {
            done = true;
            for (int i=0; i < inList.length - 1; i++) {
               if (inList[i].lxFolderName.toLowerCase().compareTo(inList[i+1].lxFolderName.toLowerCase()) > 0) {
                  ConnectionMonitor lxFolder = inList[i];
                  inList[i] = inList[i+1];
                  inList[i+1] = lxFolder;
                  done = false;
               }
            }
        }
    }

    private void sortConnMonVectorByName(Vector inList) {
        boolean done = false;
        LxFolder lxf1;
        LxFolder lxf2;
        while (! done) {
            done = true;
            for (int i=0; i < inList.size() - 1; i++) {
               lxf1 = (LxFolder)inList.elementAt(i);
               lxf2 = (LxFolder)inList.elementAt(i+1);
               if (lxf1.lxFolderName.toLowerCase().compareTo(lxf2.lxFolderName.toLowerCase()) > 0) {
                  inList.setElementAt(lxf2,i);
                  inList.setElementAt(lxf1,i+1);
                  done = false;
               }
            }
        }
    }

    /**--------------------------------------------------------------------*
    * Add Connection Monitors to an LXOPS Folder                           *
    * @param currentObject folder object selected                          *
    *---------------------------------------------------------------------*/
    private boolean addConnectionMonitors(Folder currentObject) {
        Folder lxfolder;
        ConnectionFolder cf;
        LxFolder lxfNew ;
        String subTitle ;
        Vector returnVector = null;
        Vector userSel = null ;

        // Obtain a lock on folder before changing,
        lockFolder((Folder) currentObject);

        if ( !(currentObject instanceof ConnectionFolder) )
            return false ;
        
        lxfolder = (Folder) currentObject;
        cf = (ConnectionFolder) lxfolder;
        returnVector = getConnectionMonitors(cf);

        if (returnVector == null || returnVector.isEmpty()) {
            OkMessage("No Question available for this connection.");
            return false;
        } else {
            ConnMonitorDialog dialog =
                       new ConnMonitorDialog((Frame)parentFrame, returnVector,
                       "List of Questions",
                       "Select the Questions to be added to the connection",
                       "Questions", "Question");

            dialog.setVisible(true);

            userSel = dialog.getSelectedCM();
            if (userSel == null) {
               return false;
            }
            
            // sub-title is the part of the profile name before '@'
            subTitle = cf.getConnectionProfile().getProfileName() ;
            subTitle = subTitle.substring(0, subTitle.indexOf("@")) ;
            boolean remoteFolder = cf.isRemoteFolder() ;

            for (int i = 0; i < userSel.size(); i++) {
                lxfNew = (LxFolder) userSel.elementAt(i) ;
                if (remoteFolder)
                    lxfNew.copyServerInfo(cf);
                makeSubTitle(lxfNew, subTitle) ;
            }
            sortConnMonVectorByName(userSel);

            addVectorToFolder(cf, userSel, 0);
            ft.reload(cf);
            ft.expandLxFolder(cf);
            undoMgr.addUndo(CREATE, userSel);
        }

        return true ;
    }    // End of method

    /**--------------------------------------------------------------------*
    * Add Connection Monitor Groups to an LXOPS Folder                     *
    * @param currentObject folder object selected                          *
    *---------------------------------------------------------------------*/
    private boolean addConnectionMonitorGroups(Folder currentObject)
    {
            // Obtain a lock on folder before changing,
            if (!(currentObject instanceof ConnectionFolder))
                  return false ;
            lockFolder(currentObject) ;
            openLxmpCon((Folder) currentObject);

            ConnectionFolder cf = (ConnectionFolder) currentObject;

            Vector returnVector = getConnectionServices(1, true,
                                    null, cf, lxmpCon) ;

            if (returnVector != null && returnVector.size() > 0) {

                ConnMonitorDialog dialog =
                                new ConnMonitorDialog((Frame)parentFrame,
                                                       returnVector,
                                                       "List of Question Groups",
                                                       "Select the Question Groups to be added to the connection",
                                                       "Question Groups",
                                                       "Question Group");
                dialog.setVisible(true);

                Vector userSel = dialog.getSelectedCM();
                if (userSel == null) {
                    return false;
                }

                addVectorToFolder((Folder) currentObject,
                                  userSel, 1);
                ft.reload((Folder)currentObject);
                ft.expandLxFolder((Folder)currentObject);

                undoMgr.addUndo(CREATE, userSel);
                return true;
            }

       return false ;
    }    // End of method

    /**--------------------------------------------------------------------*
    * Delete Connection Profile for on Delete Connection (Folder)          *
    * @param lxfolder folder object                                        *
    *---------------------------------------------------------------------*/
    private void deleteConnectionProfile(ConnectionFolder lxfolder)
    {
         boolean 	bOK = false; // Connection removed ?
         int        index = -1;
         
         Profile checkprofile =
                 lxfolder.getConnectionProfile() ;
         
         // remove from (caches) ..
         if ( connectionslist.contains(lxfolder)) {
             connectionslist.removeElement(lxfolder) ;
         }
         if ( connectionsInTrash.contains(lxfolder) ) {
             connectionsInTrash.removeElement(lxfolder) ;
         }
         
         // check for connection that might be using this profile somewhere else
         Vector folders = getConnectionsList(lxfolder);
         if (folders != null) {
             String check1 = checkprofile.getProfileName();
             for (int i = 0; i < folders.size(); i++) {
                  String check2 = ((ConnectionFolder) folders.elementAt(i)).getConnectionProfile().getProfileName();
                  if (check1.equalsIgnoreCase(check2)) {
                      index = i;
                      break;
                  }
             }
         }
           
         if ( index < 0 )
         {
            try {
                bOK = true;
                if ( lxmpCon == null || lxmpCon.isClosed() )
                    bOK = openLxmpCon(lxfolder) ;

                if (bOK)
                   bOK = checkprofile.deleteProfile(lxmpCon) ;

            } catch (Exception e) {
            	bOK = false;
                e.printStackTrace();
            }
         }
 
         if ( !bOK )
             MessageDialog.okMessage("Connection " + lxfolder.lxFolderName +
                                     " not removed from server " + 
                                     lxfolder.getRemoteHost() + ".");
 
         checkprofile = null ;
       
    }    // End of method

    private boolean addFolderToGlobalSharingData(Folder lxFolder) {

        if (bShareReconstruct == false)
            return bShareReconstruct;

        if ( oShare == null ) 
        {
            //Establish Low-level IO (global files)
            oLow = new LxObjectWriter(3);
            //Read the share data into local buffer
            oShare = (ShareDetails)oLow.readObject("profiles/share.bin");
            if ( oShare == null )
            {
                String txt = oLow.getFailureReason();
                if ( txt != null)
                    OkMessage(txt);
                oShare = null;
                bShareReconstruct = false;
            }
            else
            {
                if ( LsPars.DEBUG_MODE )
                    oShare.listSharingData("reconstuctSharingData [read]");
                oShare.confirmChanges();
                //Remove current user
                oShare.removeUser(LxPortal.PROFILE, false);
                if ( LsPars.DEBUG_MODE )
                    oShare.listSharingData("reconstuctSharingData [remove " + LxPortal.PROFILE + "]");
            }
        }

        if ( oShare != null )
        {
            oShare.addShareFolder(lxFolder.getFolderOwner(), lxFolder);
            if ( LsPars.DEBUG_MODE )
                oShare.listSharingData("reconstuctSharingData [folder added]");
        }

        return( bShareReconstruct );
    }

    /**--------------------------------------------------------*
     * Rebuild the section of the global share.bin file        *
     * for the user using the Folder structure (with shares)   *
     * @return bSuccess flag, successfully build share.bin file*
     *---------------------------------------------------------*/

    private boolean reconstructSharingData(Folder lxFolder) {
        Enumeration e = lxFolder.children();
        Folder lxFoldChild;
        int    iFoldType;

        while (e.hasMoreElements()) {
            lxFoldChild = (Folder)e.nextElement();

            iFoldType = lxFoldChild.getFolderType();
            if ( iFoldType != 11  && 
                 iFoldType != 6  && 
                 iFoldType != 12   )
            {
                if ( lxFoldChild.isShare() == true &&
                     (LxPortal.PROFILE.equals(lxFoldChild.getFolderOwner())) )
                    if ( addFolderToGlobalSharingData(lxFoldChild) == false )
                        return false;

                if (lxFoldChild.getChildCount() > 0){
                     if ( reconstructSharingData(lxFoldChild) == false )
                        return false;
                }
            }
        }
        return true;
    }

    private boolean reconstructSharingData() {
        bShareReconstruct = true;
        //Read structure & handle shares
        reconstructSharingData(lxf);
        if ( oShare != null && bShareReconstruct == true )
        {
            try
            {
                if ( oShare.confirmChanges() )
                {
                    if ( LsPars.DEBUG_MODE )
                        oShare.listSharingData("reconstuctSharingData [write back]");
                    oLow.writeObjectShared(oShare, "profiles/share.bin");
                    //Update local copy of sharing data
                    sharedetails = oShare;
                }
                else
                    oLow.releaseSharedFile();
                    
            }
            catch (IOException e)
            {
            }
        }

        oShare = null;
        oLow = null;
        return bShareReconstruct;
    }

    //Update (previous) shared Folder
    private void updateSharingData(String userActual, Folder lxFolder) {
        Enumeration enumerate = lxFolder.children();
        Folder lxFoldChild;
 
        while (enumerate.hasMoreElements()) {
            lxFoldChild = (Folder)enumerate.nextElement();
            if (lxFoldChild.isShare()) {
                if ( lxFoldChild.getFolderType() != 11 &&
                     lxFoldChild.getFolderType() != 6 )
                {
                    //Remove user from specific share
                    lxFoldChild.setShareUserByName(userActual, null);

                    if (lxFoldChild.getChildCount() != 0){
                        updateSharingData(userActual, lxFoldChild);
                    }
                }
            }
        }
    }

    public void updateSharingData(String textin) {
        updateSharingData(textin, lxf);
    }


    /**--------------------------------------------------------------------*
    * Delete folder in folder tree (all children included)                 *
    * @param target folder selected to be deleted                          *
    * @return always true                                                  *
    *---------------------------------------------------------------------*/
    public boolean deleteFolderInTree(LxFolder target, boolean deleteIt) {


      int type;
      int toIndex = -1;
      LxFolder folder = null ;
      LxFolder fldParent = null ;
      LxFolder toLxf = null ;

      if (target.getPrevParent() == null) {
         type = ((Folder) target).getFolderType();

         if (type == 13) {

	     //Reset Connection Attributes
             try {
                 ((OutPost)target).disconnect();
                 if (target.hasShortCut()) {
                     ft.removeShortcut((LxFolder)target);
                 }
 

                 resetConnection((OutPost)target);
             } catch (Exception e) {}


         }


         // get all child connection folders and remove from vector
         // before we lose sight of them ..
         Enumeration e = target.depthFirstEnumeration() ;
         while ( e.hasMoreElements() )
         {
             folder = (LxFolder)e.nextElement();
             if ( folder instanceof ConnectionFolder && 
                  ((ConnectionFolder)folder).getConnectionType() == 0 )
                 removeFromConnectionVector(folder);
         }

         if (type <= 15)
         {
               fldParent = (LxFolder) target.getParent();
               target.setPrevParent(fldParent);
               target.setOldParent(fldParent);
               toIndex  = fldParent.getIndex(target);
               target.setPrevIndex(toIndex);

               if (trash != null) {
                  ((LxFolder)trash).addChild(target);
                  reclaimRemovedChildren((LxFolder)target);
                  ft.changedNode(trash);
               }
               ft.changedNode(fldParent);
         } else {
               if (target.hasShortCut()) {
                   ft.removeShortcut((LxFolder)target);
               }
               target.removeFromParent();
         }

         undoMgr.addUndo(DELETE, target);
    } else {
         toLxf = (LxFolder)trash.getChildBefore(target);
         if (toLxf == null) {
             toLxf = (LxFolder)trash;
         }

         Enumeration e = target.depthFirstEnumeration();
         if (e.hasMoreElements()) {

             if (target.isRemoteFolder()) {
                 Vector items = fetchRemoteActions(e, target);
                 if (items != null && items.size() > 0) {
                     deleteRemoteFolders(items, "Delete Folder", false);
                 }
                 e = target.depthFirstEnumeration();
             }

             String cmplText;
             String exText;

             while (e.hasMoreElements()) {
                 folder = (LxFolder)e.nextElement();
                 ft.removeShortcut(folder);
                 int iDeleteDone = folder.iDeleteDone;
                 if ( iDeleteDone > 0)
                 {
                     folder.iDeleteDone = 0;
                     if ( iDeleteDone > 1 )
                         continue;
                 }

                 if ( folder instanceof ConnectionFolder ) {
                     deleteConnectionFolder((ConnectionFolder)folder, false);
                 } else if ( folder instanceof Channel ) {
                     Channel chnUse = (Channel)folder;
                     if ( chnUse.getChannelType() == Channel.CUSTOMIZED_CHANNEL && 
                          ((Folder)folder).getFolderOwner().equalsIgnoreCase(LxPortal.PROFILE))
                     {
                         boolean bDelete = false;
                         String textin = chnUse.getChannelPlanName();
                         try
                         {
                             openLxmpCon(folder);
                             bDelete = Plan.deletePlan(lxmpCon, textin);
                         }
                         catch (Exception ex)
                         {
                         }
                         if ( !bDelete )
                         {
                             OkMessage("Warning: scan " + textin + " not deleted from server.");
                         }
                     }
                 } else if ( folder instanceof Configuration) {
                     exText = null;
                     cmplText = folder.lxFolderName;
                     try
                     {
                         openLxmpCon(folder);
                         exText = deleteConfiguration(folder, null);
                         if ( exText != null)
                         {
                             exText = "Details: " + exText;
                         }
                     }
                     catch (Exception ex)
                     {
                         //No Connection ? Do not handle !
                         exText = LxmpUtils.getExceptionText(ex);
                     }
                     if ( exText != null )
                         OkMessage("Warning: configuration " + cmplText + 
                                   " not deleted from server.\n" + exText);
                }
            }  //end while(e.hasMoreElements());

        } // end if(e.hasMoreElements());
		
        if (target.hasShortCut()) {
            ft.removeShortcut(target);
        }
        target.removeFromParent();

        if (((Folder)target).getFolderType() == 13)
            LxPortal.removeServerInfo(target.srvRef);

        undoMgr.removeUndo(target, -1, -1);

      } //end if..elseif

      LxPortal.LxTreeChanged = true;

      if (fldParent != null) {
          if (toIndex > 0){
              fldParent = fldParent.getChildByIndex(toIndex-1);
          }
          ft.expandAndSelect(fldParent);

      } else if (toLxf != null) {
          boolean autoSelect = target.equals(currentselection);
          ft.changedNode(trash);
          changeCurrentSelection(toLxf);
          if (autoSelect) {
              ft.expandAndSelect(toLxf);
          } else {
              ft.reload(toLxf);
          }
      }

      if (LsPars.DEBUG_MODE) {
          LxmpUtils.DebgMesg("deleteFolderInTree: #connectionslist    = " + connectionslist.size());
          LxmpUtils.DebgMesg("deleteFolderInTree: #connectionsInTrash = " + connectionsInTrash.size());
      }

      return true ;
    }    // End of method



}
