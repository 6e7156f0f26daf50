import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.MenuListener;

public class TestTree extends eSwingApplet
    implements LxTreeListener, LxRightClickListener, 
               ActionListener, FolderOpenerListener, LxActionListener,
               MenuListener, Runnable
{

    //This will include the frame that is being painted by the applet
    private Container parentFrame ;

    private Folder lxf;
    private Folder trash;

    private FolderTree ft;

    private Folder currentselection;

    protected LxmpConnection lxmpCon; //Cached LXMP connection

    private OutPost opActive;
    
    /**
     * These are static, so the connection lists are shared by every TestTree instance.
     */
    private static Vector connectionslist;
    
    private static Vector connectionsInTrash;

    private LxUndoManager undoMgr = new LxUndoManager();
    
    private ShareDetails sharedetails;

    //Handle global sharing data (during reconstruct)
    private LxObjectWriter oLow = null;
    private ShareDetails oShare = null;
    
    //Reconstruct successful ?
    private boolean bShareReconstruct;

    /**--------------------------------------------------------------------*
    * Close the cached LXMP connection (remote connections only, and only  *
    * when no outpost is active)                                           *
    *---------------------------------------------------------------------*/
    public void closeCachedLxmpConnection() {
        // The connection is closed only when it is remote and no outpost is active. Local
        // connections and connections held by an active outpost are kept open.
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
            // It is cleared so the closed connection is not reused. A later call takes the first
            // branch.
            lxmpCon = null;
        }
    }

    /**--------------------------------------------------------------------*
    * Check whether a connection with this name and profile/host exists    *
    * @return name of the parent folder of the existing connection or null *
    *---------------------------------------------------------------------*/
    private String isConnExistsAlready(Folder lxfolder, String connName, String hostName) {
        Vector folders = getConnectionsList(1, lxfolder);
        // A match needs the same folder name and a profile name starting with "name@host@". For
        // example, connName "c1" and hostName "h" match the profile "c1@h@x".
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
        // The wizard needs an open connection and a locked folder, so both are set up before it is
        // shown and only when the folder has connections.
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

    /**
     * The action codes are 0 insert, 1 move, 2 delete, 3 rename, 4 add shortcut and 5 delete
     * shortcut, as handled in undoAction.
     */
    public void addUndoAction(int undoAction, Object o, String oldName) {
        // A null name is stored as an empty string, so undo entries for rename always hold a
        // String.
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
        /**
         * These three vectors are parallel: index i in each describes the same undo entry, and the
         * last index is the most recent. Every add or remove must touch all three.
         */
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
            // A null argument keeps the button registered earlier, so internal callers can refresh
            // its state without knowing it.
            if (jbUndo != null) {
                this.jbUndo = jbUndo;
            }
            if (this.jbUndo != null) {
                boolean bOnOff = true;
                // The button is enabled only while at least one undo entry exists.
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


        /**
         * Removing an element shifts the later entries down one place, and the for loop then skips
         * the entry that moved into slot i. The outer while loop therefore rescans until a full
         * pass removes nothing. A negative type removes every entry for obj. Type 0 removes only
         * entries whose action code differs from value. Any other type removes only entries whose
         * action code equals value.
         */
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
                        // Reaching here means the entry matched obj and passed the type filter, so
                        // it is removed from all three vectors together to keep their indexes
                        // aligned.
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
              case 0: // insert
                  if (objVect != null) {
                      done = ft.deleteAll(objVect);
                  } else if (tempFolder != null) {
                      done = ft.deleteFolder(tempFolder,true);
                  }
                  break;
              case 1: // move
                  if (tempFolder == null) {
                      LxmpUtils.DebgMesg("TestTree.undoAction: tempFolder == null") ;
                      return false;
                  }
                  LxFolder undofolder = tempFolder.getOldParent();
                  LxFolder prevParent = tempFolder.getParentFolder();
                  // The current selection is saved so it can be restored after the move whether or
                  // not the move succeeded.
                  Folder origSelection =
                      currentselection;
                  ((Folder)tempFolder).beingMoved = true;
                  int result = moveFolders(tempFolder, undofolder);
                  ((Folder)tempFolder).beingMoved = false;
                  // Only results 2 and 3 count as a successful move. Any other result leaves the
                  // entry on the stack.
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
              case 2: // delete
                  {
                      done = recoverItem((Folder)tempFolder,true);
                  }
                  break;
              case 3: // rename
                  {
                      String oldName = (String) oldNames.elementAt(index);
                      done = doRename((Folder)tempFolder, oldName);
                      // A rename entry is discarded even when doRename fails, so a rename that
                      // cannot be reverted does not stay as the top undo action.
                      keep = true;
                      if (!done) {
                         errorMsg = "Undo last rename failed [undo operation removed]";
                         OkMessage(errorMsg);
                      }
                  }
                  break;

              case 4: // add shortcut
                  done = ft.removeShortcut(tempFolder,false);
                  break;

              case 5: // delete shortcut
                  done = deleteFolder(tempFolder);
                  break;

            }

            // The entry is dropped only when the undo succeeded, or for a rename, which is dropped
            // even on failure. A failed undo of any other kind stays on top of the stack.
            if (done || keep) {
               oldNames.removeElementAt(index);
               undoActions.removeElementAt(index);
               objs.removeElementAt(index);

               // After undoing the insert of a single folder, an older entry for the same folder
               // is now on top. It is discarded with it. This applies only when the undone entry
               // was an LxFolder, not a Vector.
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

                // The whole selection is stored as one Vector entry, so a single undo deletes
                // every item added here.
                undoMgr.addUndo(0, userSel);
                return true;
            }
        } //end if(instance of connection folder)

        return false;
    }    // End of method

    private void sortConnMonArrayByName(ConnectionMonitor[] inList) {
        boolean done = false;
        while (! done) {
            done = true;
            // This bubble sort compares names in lower case and repeats passes until one makes no
            // swap. Equal names keep their relative order.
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
            // The profile name must contain '@', or indexOf returns -1 and substring throws. For
            // example, "c1@h@x" gives "c1".
            subTitle = subTitle.substring(0, subTitle.indexOf("@")) ;
            boolean remoteFolder = cf.isRemoteFolder() ;

            for (int i = 0; i < userSel.size(); i++) {
                lxfNew = (LxFolder) userSel.elementAt(i) ;
                if (remoteFolder)
                    lxfNew.copyServerInfo(cf);
                makeSubTitle(lxfNew, subTitle) ;
            }
            // The selection is sorted before insertion, so new questions are added in name order.
            sortConnMonVectorByName(userSel);

            addVectorToFolder(cf, userSel, 0);
            ft.reload(cf);
            ft.expandLxFolder(cf);
            undoMgr.addUndo(0, userSel);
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

                undoMgr.addUndo(0, userSel);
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
           
         // The profile is deleted on the server only when no remaining connection has the same
         // profile name, compared ignoring case. Otherwise bOK stays false.
         if ( index < 0 )
         {
            try {
                bOK = true;
                if ( lxmpCon.isClosed() )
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

        // share.bin is read only once per reconstruct pass. Later calls reuse oShare until
        // reconstructSharingData() clears it.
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
                // Once a read fails, bShareReconstruct stays false, so every later call in this
                // pass returns false and the recursion stops.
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
            // Folders of types 11, 6 and 12 are skipped together with their whole subtree.
            if ( iFoldType != 11  && 
                 iFoldType != 6  && 
                 iFoldType != 12   )
            {
                // Only shares owned by the current profile are written. Shares owned by others are
                // left as read from the file.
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
                // The file is written back only when confirmChanges reports changes. Otherwise the
                // shared file held by oLow is released without writing.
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

        // These are cleared so the next reconstruct reads share.bin again instead of reusing stale
        // data.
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
            // The walk goes down only through shared folders that are not of type 11 or 6.
            // Children of unshared folders are not visited.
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

      // A folder with no previous parent is not in the trash yet, so it is moved there with enough
      // data to restore it. A folder that already has one is being deleted for good, including its
      // server-side objects.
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
         // Connections of type 0 are removed from the connection vector before the subtree moves
         // under the trash, while they are still reachable through the target.
         while ( e.hasMoreElements() )
         {
             folder = (LxFolder)e.nextElement();
             if ( folder instanceof ConnectionFolder && 
                  ((ConnectionFolder)folder).getConnectionType() == 0 )
                 removeFromConnectionVector(folder);
         }

         // Types up to 15 go to the trash and can be undone. Higher types are detached directly,
         // but an undo entry of type 2 is still recorded for them.
         if (type <= 15)
         {
               fldParent = (LxFolder) target.getParent();
               target.setPrevParent(fldParent);
               target.setOldParent(fldParent);
               // The position is taken before addChild moves the target into the trash, because
               // afterwards fldParent.getIndex(target) no longer finds it. The stored index lets
               // recoverItem put it back in the same place.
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

         undoMgr.addUndo(2, target);
    } else {
         // The trash entry before the target, or the trash itself when the target was first,
         // becomes the new selection after the delete.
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
                 // fetchRemoteActions has consumed the enumeration, so it is recreated before the
                 // local delete loop.
                 e = target.depthFirstEnumeration();
             }

             String cmplText;
             String exText;

             while (e.hasMoreElements()) {
                 folder = (LxFolder)e.nextElement();
                 ft.removeShortcut(folder);
                 // A positive iDeleteDone is reset to 0 whatever its value. A value above 1 also
                 // skips the server-side deletion for that folder, while its shortcut has already
                 // been removed.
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
                     // Only scans of channel type 4 owned by the current profile have their plan
                     // deleted on the server. A failure there only produces a warning, and the
                     // local delete still goes ahead.
                     if ( chnUse.getChannelType() == 4 && 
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

        // The folder is gone for good, so every undo entry that refers to it is purged, whatever
        // its action code.
        undoMgr.removeUndo(target, -1, -1);

      } //end if..elseif

      LxPortal.LxTreeChanged = true;

      if (fldParent != null) {
          // The sibling that preceded the target is selected. For example, a target at index 2
          // selects the child at index 1. A target at index 0 selects the parent itself.
          if (toIndex > 0){
              fldParent = fldParent.getChildByIndex(toIndex-1);
          }
          ft.expandAndSelect(fldParent);

      } else if (toLxf != null) {
          // This is read before the selection changes, so the tree is expanded only when the
          // deleted folder was the one selected.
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
