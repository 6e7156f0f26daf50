import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestTree
	extends eSwingApplet
	implements
		LxTreeListener,
		LxRightClickListener,
		ActionListener,
		FolderOpenerListener,
		LxActionListener,
		MenuListener,
		Runnable
{

    private Folder                trash        = null;
    private FolderTree            ft;
    private String                owner;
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
        	
        	// The enumeration starts with srcFolder itself, so dropping a folder on itself also
        	// gives 9.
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
        // A target that itself has a previous parent sits in the trash, so dropping onto it counts
        // as a delete.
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
        // A delete never adjusts the new parent's sharing. Otherwise the target counts only if it
        // is shared or lies under a shared parent.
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
                // 5 marks a sharing update for a delete and 2 one for a move; s2type is passed to
                // updateSharedFolder.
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
            // No prompt when the source is being restored from the trash or is already mid-move;
            // s1Folder is still set, so the sharing update runs silently.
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
        // Type 14 may go only into types 6, 0 or 8.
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
                // Remote folders may move only within the same OutPost. The one exception, type 13
                // into type 12, is attached directly and returns 2 with no sharing update.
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
                if (ct == 4)
                {

                    String planState = checkPlanActive(srcFolder);
                    if (planState != null)
                    {
                        switch (PlanStatus.stateToInt(planState))
                        {
                            case 1:
                            case 2:
                            case 3:
                            case 17:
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

        // Type 12 targets are reachable only through the remote exception above.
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
        // A folder already in the trash is not deleted a second time.
        if (oldParentShort && delete)
            return 0;

        // A delete is always allowed here. A move is allowed only for the source/target type pairs
        // listed below.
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
            // The previous parent is saved before the move so that a later restore can find it.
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
                // On a delete the source goes into the trash itself, not into the target, and the
                // sharing update below is never reached.
                trash.addChild(srcFolder);
                if (srcFolder instanceof ConnectionFolder
                        && ((ConnectionFolder) srcFolder).getConnectionType() == 0)
                    removeFromConnectionVector(srcFolder);
                reclaimRemovedChildren(srcFolder);
                return 3;
            }
            if (oldParentShort)
            {
                // Clearing the previous parent marks the folder as out of the trash. Type 4
                // folders rejoin the connection vector.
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
                        // For a type 8 target, compatibility is checked against its enclosing
                        // connection folder.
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
                    // The target must lie inside a ConnectionFolder, and both enclosing
                    // connections must be profile compatible.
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
            // A target OutPost has to be up and connected before anything is added to it.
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

        // Restoring to the old parent puts the folder back at its saved index only while that
        // index is below the last slot. With 4 children, indexes 0 to 2 are reinserted and 3 or
        // more are appended.
        if (oldParentShort && trgFolder.equals(oldParent))
        {
            int x = srcFolder.getPrevIndex();
            if (x >= 0 && x < trgFolder.getChildCount() - 1)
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
            // The sharing update gets the parent captured before the move, not the new one.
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
    
    /**
     * Walks up from node itself; returns null when no ConnectionFolder encloses it.
     */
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
        // Does nothing unless destroy is set and the current profile exists in the sharing data.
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
                // The first call clears the update flag, so the second one reports only the change
                // made by removeUser. The file is written only then; otherwise it is just
                // released.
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

    /**
     * Returns the index of the last child when that child is type 12, -1 when it is not, and 0
     * when there are no children. With 3 children and a type 12 last child this gives 2.
     */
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
        	// The file name is relative to the current profile's directory. A non-zero result from
        	// writeFile is only logged.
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

        // Replaces the first three characters of the name, which must be at least three long. For
        // example "SSA Data" becomes "Infor Data".
        name = "Infor" + sf.lxFolderName.substring (3);
        sf.setLxFolderName (name);
        name = sf.getAppletParameters ();
        
        // StringTokenizer skips empty fields, so "a||b" comes back joined as "a|b".
        StringTokenizer toki = new StringTokenizer (name, "|");
        int i = toki.countTokens ();
        // Only parameter strings with at least four fields are touched. For example "a|b|c|SSA
        // X|d" becomes "a|b|c|Infor X|d".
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

} // TestTree
