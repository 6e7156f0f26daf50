import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Maintains a list of shared folders on behalf of this server.
 **/
class ShareDetails
implements Serializable
{

	/**
	 * Static, so one flag is shared by every instance and is not serialized. confirmChanges on any
	 * instance reads and clears it.
	 */
	private static transient boolean bChangesMade=false;
    private static transient boolean bDebug=false;
    // table of user name and shared folder paths
    private Hashtable userHTable=new Hashtable(); //User Name, Vector of TreeNode []

    public ShareDetails()
    {
    }

/**
 * @param userInfo name of the user that is sharing the folder.
 * @param folderObject The folder object
 **/
    public void addShareFolder(String userInfo, Folder folderObject)
    {
		if (bDebug)
            LxmpUtils.ConsMesg ("++ addShareFolder [entry]: f = "+folderObject.lxFolderName+
                                "; u = "+userInfo);
    	// Each user maps to a Vector of TreeNode[] paths. The last node of each path is the shared
    	// Folder.
    	TreeNode[] treePath = folderObject.getPath();
		// A folder without a path is ignored, and no user entry is created.
		if (treePath==null) return;

        if (userHTable.containsKey(userInfo)==false)
        {
            Vector folders=new Vector(5);
            userHTable.put(userInfo,folders);

            if (bDebug)
                 LxmpUtils.ConsMesg ("++ addShareFolder [user ]: f = "+folderObject.lxFolderName+
                                "; u = "+userInfo);
        }

        Vector folders=(Vector)userHTable.get(userInfo);
		// add folderObject if not found otherwise replace it;
        // folders are identified by id number
        int iFolderIndex=findSpecificFolder(folderObject.getIdNumber(), folders);

        if (iFolderIndex>=0)
		{
			if (bDebug)
            	LxmpUtils.ConsMesg ("++ addShareFolder [repla]: f = "+folderObject.lxFolderName+
                                "; u = "+userInfo);
            folders.setElementAt(treePath,iFolderIndex);
		} else
		{
			if (bDebug)
            	LxmpUtils.ConsMesg ("++ addShareFolder [insrt]: f = "+folderObject.lxFolderName+
                                "; u = "+userInfo);
			folders.addElement(treePath);
		}

		bChangesMade=true;
    }


    /**
   * @param userInfo name of the user that is sharing the folder.
   * @param folderObject The folder object
   **/
		 public void rmvShareFolder(String userInfo, Folder folderObject)
		 {
     if (userHTable.containsKey(userInfo))
     {
       Vector folders=(Vector)userHTable.get(userInfo);

       int iFolderIndex=findSpecificFolder(folderObject.getIdNumber(), folders);

       if (iFolderIndex>=0)
        {
     			folders.removeElementAt(iFolderIndex);

     			// A user's entry is removed with its last folder, so getSharedFolders then returns
     			// null rather than an empty Vector.
     			if (folders.size()<=0)
          {
     				userHTable.remove(userInfo);
          }

        // The change flag is set only when a folder was actually removed.
        bChangesMade=true;
     		}
   } // user exists
    }




	/**
	 * The first argument is a folder id, not a position. Null path slots are skipped. Returns the
	 * first matching position, or -1.
	 */
	private int findSpecificFolder(int iFolderIndex, Vector folders)
	{
		int iFound=-1;

		// find matching id
		for (int i=0;i<folders.size();i++)
        {
			TreeNode[] tp = (TreeNode[])folders.elementAt(i);
			if (tp!=null)
			{
				Folder nodeVal = (Folder)(new TreePath(tp)).getLastPathComponent();
				if (nodeVal.getIdNumber()==iFolderIndex)
				{
					iFound=i;
					break;
				}
			}
        }

		return iFound;

	}



    
    /**
     * For a specific user
     * @return the folders that are
     *     being shared by this user. Returns null if no
     *     sharing at all, or Vector with TreeNode[] paths
     *     of the folders being shared.
     **/
    public Vector getSharedFolders(String userInfo)
    {
        return (Vector)userHTable.get(userInfo);
    }


    /**
     * Remove all sharing data for a user. The user does not
     * have to exist.
     * @param removeRefs If true, look for objects shared from
     *     this object and remove share references to it.
     **/
    public void removeUser(String userInfo, boolean removeRefs)
    {
    	if( userHTable.remove(userInfo) != null )
			bChangesMade = true;

		// remove any share references to this user from the other users' folders
		if( !removeRefs )
			return;

		// Users whose folder list is missing or empty are removed while walking this list.
		Enumeration users=getAllUserNames();

		// check for users
		while (users.hasMoreElements())
        {
			// check for each tree of this user
			String usid = (String)users.nextElement();
			
			boolean more = false;
			
			do {
				more = false;
				Vector ubranches = (Vector)userHTable.get(usid);
				if( ubranches==null || ubranches.size()<=0 ) {
					userHTable.remove(usid);
					bChangesMade = true;
					break;
				}
					
				for( int i=0; i<ubranches.size(); i++ ) {
					TreeNode[] tree= (TreeNode[])ubranches.elementAt(i);
					if( tree==null )
						continue;

					Folder root = (Folder)(new TreePath(tree)).getLastPathComponent();

					// unshare with user
					if( root!=null && root.setShareUserByName(userInfo, null) ) {
						bChangesMade = true;
						// removeElementAt shifts the later paths down, so the scan restarts from
						// index 0 after each change.
						ubranches.removeElementAt(i); // reorganise after any change
						more = true;
						break;   // do for more - in case multiple changed..
					}
				}
				
			} while( more );
        }
    }


    
    /**
     * @return true iff sharing data exists for a user
     *       with the given name.
     **/
    public boolean isUserExists(String userInfo)
    {
    	return userHTable.containsKey(userInfo);
	}


    
    /**
     * @return an Enumeration in which each member
     * Enumeration returns a (String) corresponding
     * to a user name. The elements are in a random
     * order. Elements are not null.
     **/
    public Enumeration getAllUserNames()
    {
        return userHTable.keys();
    }


    
    /**
     * @return true iff changes were made to the
     * global ShareDetails structure via any of
     * its interface methods.
     **/
    public boolean confirmChanges()
    {
   		// Read-and-clear: after a batch of changes, only the first call returns true.
   		boolean ret = bChangesMade;
		bChangesMade = false;
		return ret;
    }

    /**
     * Of the ConnectionMonitor children, only the first is printed and descended into.
     */
    private void printChildren(Folder par, String spaces)
    {
      Enumeration children=par.children();
      int index=-1;
      while (children.hasMoreElements())
      {
          Folder f=(Folder)children.nextElement();

          if (f instanceof ConnectionMonitor)
          {
             ++index;
             if (index>0) continue;
          }
          System.out.println(spaces
            + "i = "+f.getIdNumber()+ "; f = "+f.lxFolderName);

         printChildren(f, spaces+"   ");
      }
   }


    /**
     * Used for debugging only
     **/
    public void listSharingData( String call )
	{
		// Prints nothing unless debug mode is on.
		if( !LsPars.DEBUG_MODE )
			return;

  		String prompt = "++ " + call+": ";
		Enumeration users=userHTable.keys();

		if (!users.hasMoreElements())
        {
            System.out.println(prompt+ "empty global sharing data [no users]" );
            return;
        }

		while( users.hasMoreElements() ) {
			String userName = (String)users.nextElement();
			Vector branches = (Vector)userHTable.get(userName);

			for( int i=0; i<branches.size(); i++ ) {
				TreeNode[]  tree= (TreeNode[])branches.elementAt(i);
				Folder f = (Folder)(new TreePath(tree)).getLastPathComponent();

        System.out.println("\n"+prompt+ "u = "+userName+"\ni = "+f.getIdNumber()+
          "; f = "+f.lxFolderName);
        printChildren(f, "   ");
      }
    }
  }
}
