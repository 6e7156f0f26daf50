import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.event.MenuListener;

/**
 * Applet behind the folder tree: it adds connections, web links and folders to the tree and
 * decides what may be deleted. Added nodes go to the undo manager with code 0; connections are
 * also tracked in the static connection lists.
 */
public class TestTree extends eSwingApplet implements LxTreeListener,
	LxRightClickListener,ActionListener,FolderOpenerListener,LxActionListener,MenuListener, Runnable{
	private Container parentFrame;
	private AppletContext aplc;

	private Folder lxf;
	private FolderTree ft;
	private String owner;
	protected LxmpConnection lxmpCon;
	private Folder fldCurrentSelectionChanged;
	private static Vector connectionslist,connectionsInTrash;

	private LxUndoManager undoMgr = new LxUndoManager();

	public ConnectionFolder addNewConnection(Profile connProfile, Folder parentFolder,
												String profOwner, boolean isNew, LxmpConnection lxmpCon){
		ConnectionFolder newConFolder = null;

		// The status text is saved here and restored before the normal return. The early returns
		// below come before any statusShow, so they leave the status untouched.
		String statMsg = LxPortal.statusGet();
		if(statMsg == null)
			statMsg = "";

		String connName = connProfile.getProfileName();     // Normalized iPlanet profile name
		// Only an "@" after the first character cuts the name. A name that starts with "@" is kept
		// whole.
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

		// A non-null result is the name of the folder that already holds a connection with this
		// name.
		String connFolderName = isConnExistsAlready(parentFolder, connName, profOwner);
		if(connFolderName != null){
			 OkMessage(
				  "Connection with name "+connName + " already existing in folder " +
				  connFolderName + "." );
		   return null;
		}

		ComponentList compList = getComponentList(parentFolder, lxmpCon);

		String strOwnerName = connProfile.getProfileName();
		// The original profile name is re-read because connName has been cut at the first "@". The
		// owner is the text between the first and second "@". For "conn@owner@host", prevAtIndex
		// is 4, so the owner is substring(5, 10), which is "owner".
		strOwnerName = strOwnerName.substring(
			prevAtIndex+1, strOwnerName.indexOf("@",prevAtIndex+1));

		newConFolder = (ConnectionFolder) getMeFolder(4,
			connName,parentFolder);
		  newConFolder.setFolderOwner(strOwnerName);
		  newConFolder.copyServerInfo(parentFolder);
		  newConFolder.setLxToolTip(newConFolder.getLxToolTip());

		  if (connProfile.getProgTypes() == null) {
			String[] profParams = null;
			// A JHLException is ignored. The profile then keeps null program types.
			try {
			  profParams = Profile.getProfileInfo(connProfile.getProfileName(),
				  lxmpCon);
			}
			catch (JHLException e) {
			}
			// Element 3 of the profile info carries the program types, so fewer than four elements
			// leave them unset.
			if (profParams != null && profParams.length > 3)
			  connProfile.setProgTypes(profParams[3]);
		  }
		  newConFolder.setConnectionProfile(connProfile);


		  // Add Connection Monitors
		  LxPortal.statusShow("Reading repository...");
		  parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		  ConnectionMonitor[] cmArray = RepositoryReader.getConnectionMonitors(
			  connProfile, strOwnerName, 0, lxmpCon);

		  parentFrame.setCursor(LxPortal.LxCursor);

		  // The folder is attached before it is recorded. addToConnectionVector picks the active
		  // or trash list from getPrevParent.
		  addChild(parentFolder, newConFolder);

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

			// The count returned by the initialiser is subtracted from the number of services
			// found. With 5 services and a result of 3, two are reported as skipped.
			int diff = csArray.length - initialiseConnectionServices(csArray, connProfile,
				 0, lxmpCon);
			for (int i = 0; i < csArray.length; i++) {
			  // Services that cannot be opened only produce a message and are never added to the
			  // connection.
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
		  Vector vecQG = getConnectionServices(1, isNew,
			  compList, newConFolder, lxmpCon);
		  if (vecQG!= null && !vecQG.isEmpty()) {
			// addVectorToFolder casts every element to LxFolder. A leading String in a new
			// connection's list is dropped first so that cast does not fail.
			if(isNew && vecQG.elementAt(0) instanceof String) vecQG.removeElementAt(0);
			addVectorToFolder(newConFolder, vecQG, 1);
		  }

		LxPortal.statusShow(statMsg);
		return newConFolder;
	}


	public Folder addConnection(Profile connProfile, Folder parentFolder,
								LxmpConnection lxmpCon) {
		ConnectionFolder newConFolder = null;
		// Only folder types 0 and 13 can hold a connection.
		switch (parentFolder.getFolderType()) {

		  case 0:
		  case 13:
		  String folderOwner = parentFolder.getFolderOwner();

		  // A profile name containing "@default@" after its first character makes the connection
		  // default-owned.
		  if(connProfile.getProfileName().indexOf("@default@") > 0)
			folderOwner = "default";

			newConFolder = addNewConnection(connProfile, parentFolder,
				folderOwner, true, lxmpCon);
			if (newConFolder != null) {
			  ft.reload(parentFolder);
			  ft.expandLxFolder(parentFolder);
			  undoMgr.addUndo(0, newConFolder);
			  setCurrentSelection(newConFolder);
			  fldCurrentSelectionChanged = newConFolder;
			}

		  break;

		  default:
			MessageDialog.okMessage("Connection can not be added to folder " +
									parentFolder.lxFolderName + ".");
			// The profile cannot be placed anywhere, so it is deleted again. A failure here is
			// only shown to the user.
			try {
			  connProfile.deleteProfile(lxmpCon);
			}
			catch (Exception ex) {
			  MessageDialog.okMessage("Add connection", ex.getMessage());
			}
		}
		return newConFolder;

	}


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
		openLxmpCon(fold);
		lockFolder(fold);
		ParamDialog param = new ParamDialog((Frame) parentFrame,lxmpCon, this, fold);
		param.setVisible(true);
		profs = param.getProfiles();
		if( profs!=null && profs.length>0){

			for( int i=0;i<profs.length;i++)
				addConnection( profs[i], fold, lxmpCon);
			// This is true once any profile was chosen, even if some addConnection calls returned
			// null.
			ret = true;
		}
		param = null;
		unlockFolder(fold);
		return ret;
	}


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
		  while (fold.getFolderType() != 0 && fold.getFolderType() != 13)
			fold = (Folder)fold.getParent();
		  if ( addConnection(connProfile, fold, lxmpCon) != null)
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
		LxMenuItem item;
		// The menu is rebuilt from scratch on every call.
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

				// Remote services are read through the OutPost's connection only when exactly one
				// OutPost is found. Otherwise the connection is null, a stack trace is dumped, and
				// processing continues.
				Vector outPost = findOutPost(fold, false);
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

		    ComponentList compList = getComponentList(fold, connectionServicesCon);

		    ConnectionService[] csArray = compList.getConnectionServicesByTemplateAndType(
				  prof.getProfileTemplate(), prof.getProfileType());

		  enableFlag = false;
		  if( csArray != null) {
			initialiseConnectionServices( csArray, prof,
				 0, lxmpCon);
			for( int i=0;i<csArray.length;i++){
			  // only services that can be opened and are not yet in the folder
				if(!isAlreadyAdded(csArray[i], fold) && csArray[i].getOpenEnabled()){
				  enableFlag = true;
				  item = new LxMenuItem( csArray[i].lxFolderName, csArray[i]);
				  item.addActionListener(this);
				  // Menu command "9004" marks a connection service item, while "9003" below marks
				  // a connection monitor item.
				  item.setActionCommand( "9004");
				  menu.add(item);
				}
			}
		  }
		  // The menu stays disabled unless at least one item was added.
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

	public void addToConnectionVector(Object newConn) {
	  // The node is removed from the trash first, so re-adding an unlinked node does not put it in
	  // the trash list twice.
	  if (connectionsInTrash.contains(newConn))
		connectionsInTrash.removeElement(newConn);
	  if (((LxFolder) newConn).getPrevParent() == null)
		connectionslist.addElement(newConn);
	  else
		connectionsInTrash.addElement(newConn);
	}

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


	private void addVectorToFolder(LxFolder  fold, Vector v, int type){
		for( Enumeration e = v.elements();e.hasMoreElements();){
		  LxFolder lx = ( LxFolder) e.nextElement();
			// Any non-zero type labels every element as a question group.
			if(type != 0)
		  		lx.setLxToolTip("Question Group");

		  lx.copyServerInfo(fold);

		  fold.addChild(lx);
		}
	}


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
				// Both the new name and the URL come from the dialog. values[0] is the name and
				// values[2] is the link.
				if( !checkDuplicateName( fold, values[0], fold)){
					newwl = getMeFolder( 2, values[0], fold);
					webFolder = (Web) newwl;
					webFolder.setLinkURL( values[2]);
					webFolder.setCache( false);
					addChild( fold, newwl);
					ft.reload( fold);
					ft.expandLxFolder( newwl);
					fldCurrentSelectionChanged = newwl;
					undoMgr.addUndo( 0, newwl);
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


	private String checkPlanActive( LxFolder lxf){

		String planName, planKey, planExt=null;
		String[] plans = null;
		int i;

		planName = ((Channel)lxf).getChannelPlanName();

		if( planName == null)
			return planExt;

		try{
			openLxmpCon(lxf);
			// The key has the form PROFILE@host;planName-.
			planKey = LxPortal.PROFILE+"@"+LxPortal.sHostName+";"+planName+"-";
			plans = Plan.getActivePlans( lxmpCon, planKey);
		}
		catch( Exception ex){
		}

		if( plans != null){
			// The result array holds pairs: a plan name at each even index and its state at the
			// following odd index. The state of the first name starting with planName is returned,
			// or null if none matches or the lookup failed.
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
		// An unlinked node is only removed from its new parent, so it skips every check below.
		if(lxf.getPrevParent()!=null)
			return true;			//the node can always be unlinked

		// The enumeration includes lxf itself, so a lock on the node or on any descendant blocks
		// deletion.
		Enumeration e = lxf.breadthFirstEnumeration();
		while(e.hasMoreElements()){
			LxFolder lx = (LxFolder)e.nextElement();
			if(lx.isFolderLocked())
				return false;

		}

		int type = ((Folder)lxf).getFolderType();

		// Types 5, 6 and 11 can never be deleted.
		if( type == 5
			|| type == 6
			|| type == 11)
			return false;
		if(type == 14){
			if(lxf.lxFolderName.equals("System Documenter"))
				return true;
		}
		if(((Folder)lxf).isInNeighborhood()){
			if(!(((Folder)lxf).canDelete()))
				return false;
		}else{
		    	String strFolderOwner = ((Folder)lxf).getFolderOwner();
			 // The empty statement is deliberate. It lets the current owner, a deletable folder or
			 // a "default" owner fall through to the remaining checks. Owner names are compared
			 // ignoring case.
			 if( strFolderOwner.equalsIgnoreCase(owner)
					||((Folder)lxf).canDelete()
			     ||strFolderOwner.equalsIgnoreCase("default")									);
			else
				return false;
		}

		if( type == 3){
			if( ((Channel)lxf).getChannelType() == 4){
				String s;
				// A channel of type 4 with an active plan is deletable only in plan states 1, 2, 3
				// and 17. No plan state found means deletable.
				s = checkPlanActive( lxf);
				if(s!=null){
					switch(PlanStatus.stateToInt(s)){
						case 1:
						case 2:
						case 3:
						case 17:
							break;
						default:
							return false;
					}
				}
			}
		}


		return true;
	}

	public boolean checkDuplicateAddress(Folder theFolder, String remoteAddress, int remotePort) {

		boolean result = false;

		Enumeration iter = theFolder.children();
		while (iter.hasMoreElements()) {
			Folder next = (Folder)iter.nextElement();
			// Only type 13 children are compared. The address match ignores case, and the port
			// must match exactly.
			if (next.getFolderType() == 13)
				if (next.getIPAddress().equalsIgnoreCase(remoteAddress) &&
					(next.getRemotePort() == remotePort))
					{ result = true; break;}
		} // while
		return(result);

	}

	public boolean checkDuplicateName( Folder fold,String name){
		Enumeration e;
		Folder o;
		boolean ret = false;
		// A null folder has no duplicates.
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
		boolean ret = false;

		Enumeration e = toSave.children();
		while( e.hasMoreElements()){
			Folder o = (Folder) e.nextElement();

		// fold is skipped by identity. Callers pass the parent as both arguments, so every child
		// is checked, and names match ignoring case (for example, "Reports" and "reports").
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

	  boolean result = false; //Default the outcome to false

	  // The search includes the folder itself.
	  for (Enumeration e = folder.breadthFirstEnumeration(); e.hasMoreElements();) {
		LxFolder next = (LxFolder) e.nextElement();
		if (next instanceof ConnectionMonitor || next instanceof ConnectionService) {
		  result = true;
		  break;
		}
	  }

	  return (result);
	}


	public Vector getExistingConfigurations(String subdir, ServerInfo srvInfoRef) {

	  // A null reference gives null rather than an empty Vector.
	  if (srvInfoRef == null)
		return (null);

	  Vector result = new Vector();

	  // The whole tree is searched. The parent's subdirectory must match exactly, including case.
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


	private boolean checkProfileCompatibililty(LxFolder source, LxFolder dest) {

	  if (!(source instanceof ConnectionFolder))
		return (false);
	  if (!(dest instanceof ConnectionFolder))
		return (false);

	  Profile sProfile = ( (ConnectionFolder) source).getConnectionProfile();
	  Profile dProfile = ( (ConnectionFolder) dest).getConnectionProfile();

	  // Type and template are compared as one concatenated string.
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
		Vector v = new Vector();
		// o must not be null, and null elements are dropped from the result.
		for( int i=0;i<o.length;i++){
			if( o[i]!=null)
				v.addElement( o[i]);
		}
		return v;
	}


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
		while (fold.getFolderType() != 0 && fold.getFolderType() != 13)
			fold = (Folder)fold.getParent();
		addConnection(connProfile, fold, lxmpCon);
		// This is true whenever a profile was chosen, whatever addConnection returned.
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
				// A plain folder of type 0 is created. null is returned on cancel, on a duplicate
				// name, or when permission is missing.
				Folder newfolder = getMeFolder(0, names[0], fold);
				addChild( fold, newfolder);
				ft.reload( fold);
				ft.expandLxFolder( newfolder);
				fldCurrentSelectionChanged = newfolder;
				undoMgr.addUndo( 0, newfolder);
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


	public void destroy(){

		if(lxmpCon!=null){
			lxmpCon.closeLxmpConnection();
			// Nulling the connection makes a second destroy call skip the close.
			lxmpCon = null;
		}
		ft = null;
	}

}
