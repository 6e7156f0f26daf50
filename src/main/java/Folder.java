/*
 * Keeps one folder node in a tree, holding its type code, owner, six permission flags and a share
 * list of users with rights. The can* checks combine these flags, and some also look at the
 * parent, the neighborhood mark or the portal profile. The share list is two vectors read and
 * written together by index. It is exchanged as "user|rights" strings through
 * getFolderPermissions, setFolderPermissions and checkSharingChanged. fillIcons walks the subtree
 * and attaches listeners and openers to every node.
 */
import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Vector;

public class Folder extends LxFolder implements Cloneable {

/**
 * Indexes into ownedProps; the six values 0 to 5 match the array length of 6.
 */
private static final int PRP_RENAME = 0, PRP_MOVE = 1, PRP_DELETE = 2, PRP_RELINK = 3, PRP_READWRITE= 4, PRP_SHARE = 5;
  
protected int                        folderType;
protected String                     folderOwner;
protected boolean[]                  ownedProps = new boolean[6]; 
/**
 * Parallel lists: shareRights element i belongs to shareUser element i, and every method here sets
 * both vectors to null together or creates both together.
 */
protected Vector                     shareUser, shareRights;
protected String                     sharename;
public    Vector                     vAllServers;  
/**
 * Transient, so Java serialization skips these two runtime marks.
 */
public transient boolean 			 beingMoved;
public transient boolean             inNeighborhood;
/**
 * super.clone copies only references, so the flag array and both share vectors are cloned to keep
 * later changes from reaching the original; only shareUser is tested because the two vectors are
 * null together.
 */
public Object clone()
{
    Folder copy = (Folder)super.clone();
    copy.ownedProps = (boolean[])ownedProps.clone();
    if (shareUser != null) {
        copy.shareUser = (Vector)shareUser.clone();
        copy.shareRights = (Vector)shareRights.clone();
    }
    return copy;
}

public Folder()
{
  ownedProps[PRP_RENAME] = false; 
  ownedProps[PRP_MOVE] = false; 
  ownedProps[PRP_DELETE] = false; 
  ownedProps[PRP_RELINK] = false; 
  ownedProps[PRP_READWRITE] = false; 
  ownedProps[PRP_SHARE] = false;   
}

public Folder(AppletContext opener)
  {
  // Runs the no-argument constructor first so all six flags start out false before the opener is
  // set.
  this();
  setOpener(opener);   
}

// Open/show modes
protected final static int           SHOW_ONLY   = 1;
protected final static int           OPEN_ONLY   = 2;
protected final static int           OPEN_AND_SHOW = 3;
protected final static int           OPEN        = 4;
protected final static int           CLOSE       = 5;

// Folder types
protected final static int              FOLDER     =  0; 
protected final static int              DOCUMENT   =  1;
protected final static int              WEB        =  2;
protected final static int              CHANNEL    =  3;
protected final static int              CONNECTION =  4;
protected final static int              CALENDER   =  5;
protected final static int              TRASH      =  6;
protected final static int              DELETED    =  7;
protected final static int              SUBFOLDER   =  8;
protected final static int              CONNECTIONSERVICE    =  9;  
protected final static int              CONNECTIONMONITOR    =  10;
protected final static int              NEIGHBORHOOD    =  11;
protected final static int              REMOTENEIGHBORHOOD   =  12;
protected final static int              REMOTESERVER   =  13;
protected final static int              SERVICE   =  14;
protected final static int              CONFIGURATION   =  15;


/**
 * Maps a type code to a display label; CALENDER returns the folder's own name, while DELETED and
 * unknown codes fall to the default, for example 7 gives "Folder type 7".
 */
public String getFolderTypeAsString(int type)
  {
  String name;
  switch (type)
    {
    case FOLDER: 
        name= "Folder";
        break; 
    case DOCUMENT:
        name = "Document";
        break;
    case WEB:
        name = "WEB Link";
        break;
    case CHANNEL:
        name = "Scan";
        break;
    case CONNECTION: 
        name = "Connection";
        break;
    case CALENDER:   
        name = lxFolderName;
        break;
    case TRASH:    
        name = "Recycle Bin";
        break;
    case SUBFOLDER:    
        name = "Sub Folder";
        break;
	case CONNECTIONSERVICE: 
		name = "Question Group";
		break;
	case CONNECTIONMONITOR: 
		name = "Question";
		break;
	case NEIGHBORHOOD: 
		name = "Neighborhood";
		break;
	case REMOTENEIGHBORHOOD: 
		name = "Remote Servers";
		break;
	case REMOTESERVER: 
		name = "Remote Server";
		break;
	case SERVICE: 
		name = "Service";
		break;
	case CONFIGURATION:
		name = "Configuration";
		break;
			
    default :
        name = "Folder type " + new Integer(type).toString();
        break;
    }
  return name; 
  }

/**
 * Returns null while the folder has no name yet, so no tooltip is produced for an unnamed folder.
 */
private String makeToolTip()
  {
  if (lxFolderName==null)
    return (null);
  else
    return getFolderTypeAsString(folderType);
  }
    
public Folder(int folderType, String title, AppletContext opener)
  {
  this();
  this.folderType = folderType;
  // The name is set before makeToolTip runs, so that method sees a name and returns a label; the
  // two question types get no tooltip.
  setLxFolderName(title);
  if (this.folderType != CONNECTIONSERVICE && this.folderType != CONNECTIONMONITOR)  
    setLxToolTip(makeToolTip());
  setShareName(title);

  setOpener(opener);   
  }

/**
 * Needs the rename flag set and the read-write flag clear, and this folder must not be a
 * NEIGHBORHOOD. The parent, if any, must be neither trash nor in a neighborhood. Example: rename
 * flag true but parent of type TRASH gives false.
 */
public boolean canRename()
{
	boolean can = false;
	if(!(ownedProps[PRP_READWRITE]) && (folderType != NEIGHBORHOOD))
	{
		// The parent must be a Folder, or this cast throws ClassCastException.
		Folder parent = (Folder)getParentFolder();
		if((parent == null) || ((parent.getFolderType() != TRASH) && !(parent.isInNeighborhood())))
		{
			if (ownedProps[PRP_RENAME]) 
					can = true;
		} 
	}
	return can;
}

public void setRename(boolean canRename)
{
	boolean per = false;
	if(canRename) 
		per = true;
	ownedProps[PRP_RENAME] = per;
}

/**
 * Unlike canRename, no parent or type check applies: only the move flag and a clear read-write
 * flag.
 */
public boolean canMove()
{
	boolean can = false;
	if(!(ownedProps[PRP_READWRITE])){
		if (ownedProps[PRP_MOVE]) 
				can = true;
	} 
	return can;
}

public void setMove(boolean canMove)
{
	boolean per = false;
	if(canMove) 
		per = true;
	ownedProps[PRP_MOVE] = per;
}

public boolean canDelete()
{
	boolean can = false;
	// Also refused when this folder itself carries the neighborhood mark.
	if(!(ownedProps[PRP_READWRITE]) && ownedProps[PRP_DELETE] && !(isInNeighborhood())){
		can = true;
	} 
	return can;
}

public void setDelete(boolean canDelete)
{
	boolean per = false;
	if(canDelete) 
		per = true;
	ownedProps[PRP_DELETE] = per;
}

public boolean canRelink()
{
	boolean can = false;
	if(!(ownedProps[PRP_READWRITE]) && ownedProps[PRP_RELINK]) {
		// Relinking is allowed only for the "admin" profile or a profile equal to the folder
		// owner; a null owner never matches.
		String prof = LxPortal.PROFILE;
		if(prof.equals("admin") || (prof.equals(folderOwner))){
			can = true;
		}
	} 
	return can;
}

public void setRelink(boolean canRelink)
{
	boolean per = false;
	if(canRelink) 
		per = true;
	ownedProps[PRP_RELINK] = per;
}

public boolean getReadWrite()
{
	boolean per = false;
	if(ownedProps[PRP_READWRITE]) 
		per = true;
	return per;
}

public void setReadWrite(boolean readOnly)
{
	boolean per = false;
	if(readOnly) 
		per = true;
	ownedProps[PRP_READWRITE] = per;
}

/**
 * Turning sharing off empties the share list. Passing the stored sharename keeps the current share
 * name, for example null stays null.
 */
public void setShare(boolean isShare)
{
	boolean per = true;
	if(!isShare){
		per = false;
		setFolderPermissions(sharename,null);
	}
	ownedProps[PRP_SHARE] = per; 
}

public boolean isShare()
{
	boolean isShare = false;
	if(ownedProps[PRP_SHARE]) 
		isShare = true;
	return isShare;
}

/**
 * Walks ancestors from the nearest upward and returns the first shared one; this folder itself is
 * never checked.
 */
public Folder getSharedParent()
{
	Folder parent = (Folder)getParentFolder();
	while ((parent != null)){
		if (parent.isShare()){
			return parent;
		}
		parent = (Folder)parent.getParentFolder();
	}
	return null;
}

public Folder hasSharedChild() 
{
	Enumeration pEnum;
	Folder child;
	// The enumeration also yields this folder, which is skipped, so only a shared descendant is
	// returned, the shallowest level first.
	pEnum = breadthFirstEnumeration();
	while(pEnum.hasMoreElements()) {
		child = (Folder)pEnum.nextElement();
		if((child!=this) && child.isShare()) {
			return child;
		}
	}
	return null;
}

public void setNeighborhood(boolean isNeighborhood)
{
	inNeighborhood = isNeighborhood;
}

public boolean isInNeighborhood()
{
	return inNeighborhood;
}

public String getFolderOwner() {return folderOwner;}
  
public void setFolderType(int folderType)
  {
  this.folderType =  folderType;
  // Question types keep their existing tooltip; SERVICE folders also have opening disabled.
  if ((folderType != CONNECTIONSERVICE) && (folderType != CONNECTIONMONITOR))
    {
    setLxToolTip(makeToolTip());
    if(folderType == SERVICE)
    	setOpenEnabled(false);
    }
  }

public int getFolderType() {return folderType;}

public String getShareName() 
{ 
	// Stores the folder name on first read, so later calls return that value even if the folder is
	// renamed.
	if(sharename == null)
		sharename = lxFolderName;
	return sharename; 
}

// A share name equal to the folder name is stored as null
public void setShareName(String sharename) 
{ 
	if((sharename == null) || sharename.equals(lxFolderName))
		this.sharename = null;
	else
		this.sharename = sharename; 
}


public void setFolderOwner(String owner)     { this.folderOwner =  owner; }


public void addShareUser(String shareUsername, String shareRights)
{
	// Both vectors are created together, keeping them parallel; duplicate usernames are appended,
	// and lookups find only the first one.
	if(shareUser  == null) {
		shareUser = new Vector();
		this.shareRights = new Vector();
	}
	
	shareUser.addElement(shareUsername);
	this.shareRights.addElement(shareRights);
}

private int getShareIndex(String username)
{
	// Linear search giving the first matching index, or -1 when the user is absent or no list
	// exists.
	int index = -1;
	if(shareUser != null) {
		for(int i = 0; i < shareUser.size(); i++) {
			if(username.equals(shareUser.elementAt(i))) {
				index = i;
				break;
			}
		}		
	}
	return index;
}

public boolean setShareUserByName(String username, String rights)
{
	int index = getShareIndex(username);
	if(index >= 0) {
		// The old rights are removed and the new ones inserted at the same index, keeping the
		// lists aligned. Null rights instead drop the user too. An unknown user is not added and
		// false is returned.
		shareRights.removeElementAt(index);
		if(rights == null)
			shareUser.removeElementAt(index);
		else
			shareRights.insertElementAt(rights, index);
		return true;
	}
	return false;
}

public String[] getShareUserByName(String username)
{
	int index = getShareIndex(username);
	if(index >= 0) {
		String[] user = new String[2];
		user[0] = username;
		user[1] = (String)shareRights.elementAt(index);
		return user;
	}
	return null;
}

public Vector getFolderPermissions()
{
	Vector permissions = new Vector();
	// Each entry joins user and rights with '|', for example "bob|rw"; with no list the result is
	// an empty vector.
	if(shareUser != null) {
		for(int i = 0; i < shareUser.size(); i++) {
			permissions.addElement(
				(String)shareUser.elementAt(i)
				+ "|" + (String)shareRights.elementAt(i));
		}
	}
	return permissions;
}

public void setFolderPermissions(String username, Vector permissions)
{
	// The previous list is always discarded, so an empty or null permissions vector leaves no
	// share users.
	if(shareUser != null) {
		shareUser = null;
		shareRights = null;
	}
	setShareName(username);
	if( (permissions != null) && (permissions.size() > 0)) {
		shareUser = new Vector();
		shareRights = new Vector();
		for(int i = 0; i < permissions.size(); i++) {
			String entry = (String)permissions.elementAt(i);
			// Splits at the first '|', so "bob|r|w" gives user "bob" and rights "r|w"; an entry
			// without '|' makes substring throw.
			shareUser.addElement(entry.substring(0, entry.indexOf('|')));
			shareRights.addElement(entry.substring(entry.indexOf('|') + 1));
		}		
	}
}

/**
 * Returns 4 when the set of users differs in size or names, 3 when a user's rights differ, 2 when
 * the new list is empty but users exist, 1 when only the share name differs, and 0 otherwise.
 * Example: current {bob|r} and new {bob|w} gives 3.
 */
public int checkSharingChanged(String username, Vector permissions)
{
	int changed = 0;
	if( (permissions != null) && (permissions.size() > 0)) {
		if( (shareUser == null) || (shareUser.size() != permissions.size() )) {
			changed = 4;
		}
		else {
			for(int i = 0; i < permissions.size(); i++) {
				String entry = (String)permissions.elementAt(i);
				String rights, user = entry.substring(0, entry.indexOf('|'));
				int index = getShareIndex(user);
				if(index < 0) {
					changed = 4;
					break;
				}
				rights = (String)shareRights.elementAt(index);
				String newRights = entry.substring(entry.indexOf('|') + 1);
				if(!(rights.equals(newRights))) {
					changed =  3;
					break;
				}
			}		
		}
	}
	else {
		if( (shareUser != null) && (shareUser.size() > 0)) {
			changed =  2;
		}
		else {
			changed = 0;
		}
	}
	// The share name is compared only when the lists match. The raw field is read, so a null
	// sharename counts as changed, for example sharename null and username "x" gives 1.
	if((changed == 0) && ((sharename == null) || !(sharename.equals(username))))
		changed = 1;
	return changed;
}

public void fillIcons(FolderOpenerListener fol, AppletContext os)
  {
  Enumeration children = depthFirstEnumeration();
  while (children.hasMoreElements())
    {
    Folder child = (Folder) children.nextElement();
	// Trash goes to the trash listener when one is registered, otherwise to the opener listener.
	if(child.folderType == TRASH) {
		if(getTrashSetListener() == null)
			fol.setTrash(child);
		else
			getTrashSetListener().setLxTrash(child);
	}
	else {
		if (child.folderType == CONNECTION) {
			fol.addToConnectionVector(child);
		}
		else if(child.folderType == SERVICE)
    	   child.setOpenEnabled(false);
	}
    // The URL is reset from its stored string, and an opener is attached only when one is given
    // and the node has a link string.
    child.setLinkURL(child.getLinkURLString());
    child.setOpenerListener(fol);   
    if (os != null && child.getLinkURLString() != null)
      child.setOpener(os);   
    }
  // The starting folder gets the same URL, listener and opener setup as the walked nodes.
  setLinkURL(getLinkURLString());
  setOpenerListener(fol);   
    if (os != null && getLinkURLString() != null)
      setOpener(os);   
  }
}
