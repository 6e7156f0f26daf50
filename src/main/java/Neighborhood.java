/*
 * Builds the Neighborhood tree: a root folder with one user folder for each sharing user, holding
 * deep clones of that user's shared folders. Each clone is reset to the sharing user as owner and
 * to the local server, with the shortcut flag off and the previous index set to 0. Subtrees skip
 * folder types 5, 6, 11, 12 and 13 and have their permissions cleared. Share names repeated under
 * one user get a "#n" suffix. The root is kept in lxNHood and returned.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//Neighborhood tree
public class Neighborhood {

    Folder lxNHood;

    /**
     * The id passed on is the clone's own id, with 0 as the second argument.
     */
    private Folder cloneFolder (Folder fld, String lxname) {
	Folder clone = (Folder) fld.clone ();
	clone.setFolderOwner (lxname);
	clone.setServerReference (LxPortal.localServer);
	clone.setShortCut (false);
	clone.setPrevIndex (0);
	clone.setIdNumber (clone.getIdNumber(), 0);
	return clone;

    } // end cloneFolder


    // The clone uses the share name as folder name.
    // All children will be cloned, apart from the folder types
    // 5, 6, 11, 12 and 13, which are left out of the Neighborhood.
    private Folder buildCloneTree (Folder fld, String lxname) {
        Folder clone = cloneFolder (fld, lxname);
	// Only folders passed through here, those with children, are renamed to their share name; leaf
	// clones made by cloneFolder keep their own names.
	clone.setLxFolderName (clone.getShareName ());

        if (fld.getChildCount () > 0) {
            Enumeration e = fld.children ();
            while (e.hasMoreElements ()) {
                Folder sub = (Folder) e.nextElement ();
                int ftyp = sub.getFolderType ();
                if (ftyp == 5
                || ftyp == 6
		|| ftyp == 11
                || ftyp == 12
                || ftyp == 13) {
	           continue;
                }
                Folder subclone;
		if (sub.getChildCount() > 0) {
                    subclone = buildCloneTree (sub, lxname);
		} else {
                    subclone = cloneFolder (sub, lxname);
		}
		// Permissions are cleared on every descendant, but not on the top clone returned to the
		// caller.
		subclone.setFolderPermissions (null, null);
		subclone.setNeighborhood (true);
                clone.addChild (subclone);
            }
        }
        return clone;

    } // end buildCloneTree


    public LxFolder getRootNeighborhood (ShareDetails sd) {
        // sd is the sharing data; may be null
        lxNHood = new Folder ();  // default root
        lxNHood.setFolderOwner ("admin");
        // The root and user folders use type 11, one of the types buildCloneTree leaves out, so
        // they are never copied into a shared subtree.
        lxNHood.setFolderType (11);
        lxNHood.setLxFolderName ("Neighborhood");
        lxNHood.setSmallIcon ("/html/neighbour16.gif");
        lxNHood.setIconClose ("/html/neighbour16.gif");
        lxNHood.setBigIcon ("/html/neighbour32.gif");
        lxNHood.setTargetType (2);
        lxNHood.setShare (false);
        lxNHood.setServerReference (LxPortal.localServer);
	lxNHood.setNeighborhood (true);

	// Without sharing data the root is returned with no children.
	if (sd == null) {
	  LxmpUtils.DebgMesg ("++ getRootNeighborhood: no global sharing data");
	  return lxNHood;
	}
	if (LsPars.DEBUG_MODE) {
	   sd.listSharingData ("getRootNeighborhood");
	}

        Enumeration users = sd.getAllUserNames ();
        while (users.hasMoreElements ()) {
            String lxname = (String) users.nextElement ();
	    // The PROFILE entry is skipped.
	    if (lxname.equals (LxPortal.PROFILE)) {
	        // the profile entry is ignored
	        continue;
            }
            Vector paths = sd.getSharedFolders (lxname);

            // Create user folder in lxNHood
            Folder UserFolder = new Folder ();
            UserFolder.setLxFolderName (lxname);
            UserFolder.setFolderOwner ("admin");
            UserFolder.setFolderType (11);
            UserFolder.setSmallIcon ("/html/user16.gif");
	    UserFolder.setIconClose ("/html/user16.gif");
            UserFolder.setBigIcon ("/html/user32.gif");
	    UserFolder.setTargetType (2);
	    UserFolder.setServerReference (LxPortal.localServer);
	    UserFolder.setNeighborhood (true);

	    // Add all shared folders to the user folder
            for (int i = 0; i < paths.size (); i++) {
                // Each entry is a node array from the tree root down to the shared folder; its
                // last node is the folder that gets cloned.
                TreeNode [] elements = (TreeNode []) paths.elementAt (i);
                TreePath tp = new TreePath (elements);
                Folder fold = (Folder) tp.getLastPathComponent ();

		Folder clone = buildCloneTree (fold, lxname);
		String sharename = clone.getShareName();

		// avoid same sharename for same user by adding a sequence number
                int smatch = 0;
	        // Counts existing children whose sharename field matches, e.g. two earlier children
	        // with sharename "docs" give smatch 2 and the name "docs#2".
	        for (int cidx = 0; cidx < UserFolder.getChildCount (); cidx++) {
 	            Folder cf = (Folder) UserFolder.getChildAt (cidx);
		    if (sharename.equals (cf.sharename)) {
			smatch++;
		    }
		}
		if (smatch > 0) {
          	   sharename = sharename+"#"+smatch;
		}
                clone.setLxFolderName (sharename);
                clone.setNeighborhood (true);
                UserFolder.addChild (clone);
            }
	    // Users whose shared-folder list is empty do not appear under the root.
	    if (UserFolder.getChildCount () > 0) {
               lxNHood.addChild (UserFolder);
	    }
        }
        return lxNHood;
    } // end getRootNeighborhood

} // end Neighborhood
