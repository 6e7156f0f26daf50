import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TestTree extends eSwingApplet
		implements LxTreeListener, LxRightClickListener,
			ActionListener, FolderOpenerListener, LxActionListener,
			MenuListener, Runnable
{
	public static int maxposition=0;		//stores the number to identify each folder of the forders tree
	public static int iSeqDeleted;


	private Container parentFrame;

			//////////////// variables ///////////////////////
	private AppletContext aplc;
	private Folder lxf;    //root folder of the tree
	private Folder fldDummyNeighborhood;  // separator for local and remote connections
	private Folder trash;
	private Folder initFolder = null;		// initial default ConnectionFolder
	private FolderTree ft;			//the tree display with it's controlling functions

	private String owner;

			/////////// selection variable /////////////////////
	private Folder currentselection;

			////////// eDesktop variables ////////////////////
	private eDesktopListener edl;	//eDesktopListener for externel app. frame createion

	protected LxmpConnection lxmpCon;
	private OutPost opActive;
	private static Vector connectionslist;	// list of connection folders
	private static Vector connectionsInTrash;   // list of connection folders in trash
	public JPopupMenu currentpop;		// current local instance

	private static int iCntMenus = 1;
	private RemoteServers rmtSrvrs;

	private LxUndoManager undoMgr = new LxUndoManager();
	private boolean bSharingDataPresent = false;

	private Neighborhood nHood;

			// Share data
	private ShareDetails sharedetails;



	//-------------  Applet Constructor Start----------------
	public void init()
	{
		parentFrame = LxPortal.parentFrame;

		try
		{
			lxmpCon		= new LxmpConnection();
			opActive	= null;
			lxmpCon.openLxmpConnection();

	    	// These lists are static and shared by all instances, and are reset on every init.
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
				// nodes becomes 1 only when config.bin yields a tree. "why" is kept only when the
				// file exists but could not be read, so a missing file falls back silently.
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

				// A saved server reference that is not the current local server is accepted only
				// if its IP matches this host. It then takes the local host name, IP and port, and
				// replaces entry 0 of vAllServers, so both references point to one object.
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
				Enumeration lxchild = (Enumeration)lxf.children();
				// Only the first type 11 child is removed. The break also stops the enumeration
				// right after the tree changes.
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
				Enumeration lxchild2 = (Enumeration)lxf.children();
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

				// New folder IDs continue from the number stored in the loaded root, so they never
				// repeat saved IDs.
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

			// This runs on both paths, so the local server always carries the current IP.
			LxPortal.localServer.setIPAddress(LxPortal.IPADDRESS);

			if (!owner.equalsIgnoreCase("default"))
			{
					// handle the remote servers data structure
				if (nodes == 0)
					lxf.addChild(rmtSrvrs.getRoot());
				else
				{
					Folder flRS2;
					// A loaded tree is expected to hold the remote servers folder just before its
					// last child. Otherwise a fresh one is appended.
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
				Enumeration lxchild3 = (Enumeration)lxf.breadthFirstEnumeration();
				while(lxchild3.hasMoreElements())
				{
					Folder lxobj1 = (Folder)lxchild3.nextElement();

					if (lxobj1.getFolderType() == 15)
						((Configuration)lxobj1).checkLockedState (true);

				}

						// recreate sharing data

				LxPortal.statusShow ("Reconstruct sharing data...");
				// If sharing data cannot be rebuilt from the loaded tree, the logged-in user is
				// removed from it, as on the XML path.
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
			Enumeration lxchild = (Enumeration)lxf.breadthFirstEnumeration();
			while (lxchild.hasMoreElements())
			{
				Folder lxFo = (Folder)lxchild.nextElement();
				// Folders named with the "SSA " prefix are converted, and the tree is marked
				// changed so the result gets saved.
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
			Enumeration llch = (Enumeration) lxf.depthFirstEnumeration();
			while (llch.hasMoreElements())
			{
				LxFolder folder = (LxFolder) llch.nextElement();
				if (folder.isRemoteFolder ())
					continue;
				String tt = folder.getLxToolTip();
				if (tt == null || tt.length () <= 0)
				{
					folder.setLxToolTip (folder.getLxToolTip ());
					continue;
				}

				// Tooltips are expected to end with "[HOSTPORT]". With HOSTPORT 8080, "disk [8080]
				// old" becomes the subtitle "disk [8080]". A tooltip that only starts with the
				// marker (a == 0) or lacks it is left alone, but bChange is still set.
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
			// The tree is marked changed when tooltips were touched or when it was built from XML
			// rather than config.bin.
			if (bChange != 0)
			{
				ft.updateToolTips ();
				LxPortal.LxTreeChanged = true;
			}
				// the tree was not loaded from serialized data
			else if (nodes == 0)
				LxPortal.LxTreeChanged = true;

			// This comes after every server read that init makes, including profile creation.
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
		// For "#nd12@host", ID 12 is looked up and the result is "<name>@host". A bad or
		// non-positive number, or an unknown ID, returns the part before "@" only.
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

		Enumeration ff = (Enumeration) lxf.breadthFirstEnumeration();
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
		// Without "now", this runs only when LxPortal requests it. The flag is cleared before the
		// walk, so each request is handled once.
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
		// A profile is made only for a folder with no children, exactly one "os_" template, and a
		// server file holding one line without the 0x01 character.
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
				// Reads at most ten more lines before giving up.
				while (ff.readLine() != null && --n > 0)
					;
				return pp;
			}
			// a marks a failing Profile constructor, which is then retried with the second
			// argument true. If saveProfile throws, the created profile is still returned.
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
				// Type 7 builds no folder. It records its parent as the folder for the default
				// connection and returns null, which is logged as skipped.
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
			    // The trash field is set only here.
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

	/**
	 * Returns how many services already have a "pred" plan. A service opens only if its plan
	 * exists, and a failed check counts as missing.
	 */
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

	/**
	 * Matches names case-insensitively, against monitor and service children only.
	 */
	private boolean isAlreadyAdded (Folder folder, Folder cnParent)
	{
		Object o;
		Enumeration en = (Enumeration) cnParent.children();
		while (en.hasMoreElements ())
		{
			o = en.nextElement ();
			if (o instanceof ConnectionMonitor || o instanceof ConnectionService)
				if (((ConnectionFolder)o).lxFolderName.equalsIgnoreCase(folder.lxFolderName))
					return true;
		}
		return false;
	}

	/**
	 * Names are checked among the siblings of root. A null root checks the top level, and a root
	 * without a parent checks its own children.
	 */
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
			// A remote folder must lie under an OutPost, and the folder itself counts. Reaching
			// the root without one reports the folder and opens nothing.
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

			// setActive returning true means the folder was already active.
			if (cn.setActive (true))
			{
				// already active: do not handle window
				return;
			}

			boolean b = false;
			if (cn instanceof ConnectionMonitor)
				b = true;

			// Only connection monitors get a resizable, maximizable frame.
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
	/**
	 * Adding a component to the popup removes it from the menu, since a Swing component has one
	 * parent. This returns the items after the menu closes. currentpop must be set, and the file
	 * menu must hold at least iCntMenus items.
	 */
	public void menuDeselected (MenuEvent e) {

		JMenu m = (JMenu)e.getSource ();
		Component[] gew;
		if (m.getText ().equalsIgnoreCase ("file")) {
			gew = m.getMenuComponents ();
			for (int i = 0; i < iCntMenus; ++i) {
				currentpop.add (gew[i]);
			}
		}
		else if (m.getText ().equalsIgnoreCase ("view")) {
			gew = m.getMenuComponents ();
			JPopupMenu pop = ft.getShortMenu ();
			// Index 0 of the view menu stays in the menu.
			for (int i = 1; i < gew.length; ++i) {
				pop.add (gew[i]);
			}
		}
	}
}
