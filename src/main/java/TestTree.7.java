import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TestTree
    extends eSwingApplet
    implements LxTreeListener, ActionListener, LxRightClickListener, LxActionListener,
               MenuListener, FolderOpenerListener, Runnable
{
    private Container parentFrame;
    private Folder lxf;
    private Folder trash;
    private FolderTree ft;
    private String owner;
    private eDesktopListener edl;
    private Folder currentselection;
    protected LxmpConnection lxmpCon;
    private Folder fldCurrentSelectionChanged;
    private LxUndoManager undoMgr = new LxUndoManager();
    private boolean isAnyDialogsOpened = false;
    private boolean bSharingDataPresent = false;
    /**
     * Both lists are static, so every TestTree instance shares them.
     */
    private static Vector connectionslist;
    private static Vector connectionsInTrash;
    private static int iCntMenus = 1;
    private LxPropDialog lpd;
    public JPopupMenu currentpop; // reference to the actual popup menu in use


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

            // This array is taken before any item moves into m, so the fixed indices used further
            // down still reach the popup's items after they have been re-parented.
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
                // A type 6 folder with no children gets its second and third items disabled, but
                // only when the menu has more than three components.
                if (lxf.getChildCount() <= 0 && comp.length > 3)
                {
                    comp[1].setEnabled(false);
                    comp[2].setEnabled(false);
                }
            }
            else if (iFolderType == 13 && lxf.getPrevParent() == null)
            {
                // Only for an item that is not in the Recycle Bin. The first item is enabled only
                // while the server is down and the second only while it is up; the third and
                // fourth are left alone.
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
            // Counts only the folder's own items, taken before the separator and the fixed Save
            // and Exit items are appended.
            iCntMenus = m.getMenuComponentCount();

            // separate the folder items from the application items
            boolean bSeparated = false;
            if (!LxPortal.bSourceDump)
            {
                int iMenuCount = m.getMenuComponentCount();
                if (iMenuCount > 0)
                {
                    // A separator is not a JMenuItem, so no second separator is added when the
                    // folder items already end with one; bSeparated is set either way.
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
                // The dump item sits after the separator, so clearing bSeparated makes sure Save
                // is also set off from it by a separator.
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
            // These components are moved out of the short menu into m, since a component has only
            // one parent.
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
                // JMenu.getItem returns null for a component that is not a JMenuItem, such as a
                // separator.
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
                // Previous and Next need at least two open windows; minimize, cascade and close
                // all need at least one.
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
            // The cast is valid because JMenu extends JMenuItem. Names are matched ignoring case.
            String szName = ((JMenuItem)Comps[i]).getText();
            if ( szName.equalsIgnoreCase("connection services") ||
                 szName.equalsIgnoreCase("default") ||
                 szName.equalsIgnoreCase("normal") )
            {
                // A matching submenu is filled by addStuffToMenu and is not searched further.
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
            // Plain items at the top level are skipped; only submenus are searched.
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
                // A new empty ShareDetails is written only when the read returned nothing and the
                // file is locked.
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
        // Callers never get null, even after an exception or an unlocked missing file.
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
        // An index equal to getChildCount() still inserts, which appends. Any other out-of-range
        // index, including a negative one, falls back to addChild.
        if (iPrevIndex >= 0 && iPrevIndex <= prevParent.getChildCount())
            prevParent.insert(lxRestoreFolder, iPrevIndex);
        else
            prevParent.addChild(lxRestoreFolder);
        ft.reload(prevParent);
        ft.treeModel.nodeChanged(prevParent);
        // Clearing the previous parent marks the item as no longer in the Recycle Bin; renameItem
        // refuses any item whose previous parent is still set.
        lxRestoreFolder.setPrevParent(null);

        // add restored connections of type 0 back to the connection list
        Enumeration restoredFolders = lxRestoreFolder.depthFirstEnumeration();
        // Only connections of type 0 go back into the static connection list.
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
        // An undo that is already restoring must not remove its own entry.
        if (!bCalledFromUndo)
            undoMgr.removeUndo(lxRestoreFolder, 0, 3);
        return true;
    } // end restoreItem


    private boolean recoverItem(Folder lxSelectedFolder, boolean bCalledFromUndo)
    {
        // check if previous folder to be recovered back to still exists
        boolean bPreviousParentFound = false;
        LxFolder prevParent = lxSelectedFolder.getPrevParent();
        // An item with no previous parent cannot be placed back, so this only logs a debug
        // message, with no dialog.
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
                // A match whose own parent is of type 6 is skipped, so it counts as not found.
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
        // The children are copied out first, because each restore takes an item out of trash and
        // would shift the child indices during the loop.
        for (int i = 0; i < trash.getChildCount(); i++)
        {
            childFolders.addElement((LxFolder)trash.getChildAt(i));
        }
        sortChildrenByPosition(childFolders);

        // restore folders one by one, stopping at the first one that cannot be restored
        for (int i = 0; i < childFolders.size(); i++)
        {
            recoveredFolder = (Folder)childFolders.elementAt(i);
            // Restoring stops at the first failure; items already restored stay where they are.
            // Only the last item is passed false, so that the message adds "Remaining items are
            // not recovered" for every earlier one.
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
        // An object that is not in the connection list is ignored. The trash list never gets a
        // duplicate.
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
        // Cuts at the first "@" only when it is not the first character. For example "scan@host"
        // becomes "scan", while "@host" stays whole.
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
                        // The server is renamed first; the tree name changes below only if this
                        // whole block ends without szSaveError.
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
                            // A breadth-first walk yields the trash folder itself first, so that
                            // element is skipped.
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

        // Types 4 and 3 reach this line only after the server accepted the rename; other types are
        // renamed in the tree only.
        f.setLxFolderName(s);
        ft.treeModel.nodeChanged(f);
        ft.reload(f);
        //also change the name in the shortcut menu, if any shortcut exists
        if (f.hasShortCut())
            ft.setShortCutName(f);
        // warn about renames in the Neighborhood
        if ( f.isInNeighborhood() )
        {
            // The rename has already been applied, so this message only warns.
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
        // Folders of types 6 and 5 cannot be renamed.
        if (f.getFolderType() == 6 || f.getFolderType() == 5)
        {
            OkMessage("You cannot rename the selected item.");
            return false;
        }
        // An item still in the Recycle Bin cannot be renamed, and the user is not told.
        if( f.getPrevParent()!=null )
            return false;

        String szFolderOwner = f.getFolderOwner();
        // A non-owner may rename only when the folder allows it. The owner check ignores case.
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
        // A null result means the dialog was cancelled.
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
                
                // The undo entry keeps the old name and is added only after the rename succeeded.
                undoMgr.addUndo(3, f, old_value);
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

            // Action type 3 keeps only the Open and Create Shortcut adjustments above.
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
                    // 1 means the user owns the folder, -1 means the owner is "default", and 0
                    // covers any other owner or none. Owner names are compared ignoring case.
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
        // A popup left open from an earlier selection would still act on its old folder, so it is
        // hidden here.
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
        // This is recorded only after the tree has been expanded and the folder selected.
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
        // The flag is cleared so that changes made through the dialog can be detected. Its earlier
        // value is put back if the dialog changed nothing.
        LxPortal.LxTreeChanged = false;

        isAnyDialogsOpened = true;
        if (folder == null)
            folder = lxf;

        int iFolderType = folder.getFolderType();
        // Folders of types 9 and 10 never count as owned.
        if (iFolderType == 9 || iFolderType == 10)
            clientIsOwner = false;
        else if (folder instanceof Channel)
        {
            clientIsOwner = false;
            int channelType = ((Channel)folder).getChannelType();
            // A Channel counts as owned only when its channel type is 4 and the user owns it.
            if (channelType == 4 && folder.getFolderOwner().equalsIgnoreCase(owner))
                clientIsOwner = true;
        }
        else if (owner.equals("admin") || !folder.getFolderOwner().equalsIgnoreCase(owner))
            clientIsOwner = false;   // admin and non-owners are not treated as owner
        else
            clientIsOwner = true;

        lpd = new LxPropDialog((Frame)parentFrame, folder, clientIsOwner, ft, this);
        ft.treeModel.nodeChanged(folder);
        lpd.setVisible(true);
        // This is read right after setVisible, so only changes made before setVisible returns
        // trigger the reload.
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
            // For example "  a b " becomes "a b", and a string of only spaces becomes null.
            destination = source.trim();
            if (destination.length() <= 0)
                destination = null;
        }
        return destination;
    } // end sanitize
} // end TestTree
