/*
 * Keeps the root Folder of the remote-servers tree, with folder type 12, and the OutPost children
 * added under it. getRemoteServers asks a connection for the servers it knows about and filters
 * out those already present. addOutPost configures an OutPost as a type 13 child, records an undo
 * action and, for a non-admin profile, can log on to create the default connections.
 * setNotConnectedIcons resets every child to the disconnected state.
 */
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class RemoteServers
{
    private Folder rootNode = new Folder();
    private LxActionListener lxAct;

	public RemoteServers(String name, LxActionListener pA) throws Exception 
	//---------------------------------------------------------------
	{
		rootNode.setFolderOwner ("admin");
		rootNode.setFolderType (12);
		rootNode.setLxFolderName(name);
		rootNode.setSmallIcon("/html/network16.gif");
		rootNode.setIconClose("/html/network16.gif");
		rootNode.setBigIcon("/html/network32.gif");
		rootNode.setTargetType(2);
		rootNode.setShare(false);
		lxAct = pA;
		
	}

	/**
	 * Each entry is an "address;name" pair and is lowercased. An entry is dropped if it repeats an
	 * earlier entry, is already in rfolder by address or name, is in the Recycle Bin, or matches
	 * the name of a child of the root. Null is returned when nothing is left or when any exception
	 * occurs.
	 */
	private String[] getRemoteServers(TestTree pT, LxmpConnection lcx, Folder rfolder)
	{
		try {
		    String text = LxPortal.statusGet();
		    LxPortal.statusShow("Broadcasting remote servers...");
		    String serv[];
		    try {
		        serv = LxmpUtils.getRemoteServers("2", lcx);
		    } finally {
		        // The previous status text is restored even if the request throws.
		        LxPortal.statusShow(text);
		    }
		    if (serv == null || serv.length <= 0)
		    	 return(null);
		    
		    Vector v = new Vector();
		    for (int i=0; i < serv.length; i++) {
		    	boolean b = false;
		    	serv[i] = serv[i].toLowerCase();
		    	// Only entries earlier in the array are compared, so the first copy of a repeated
		    	// entry is kept.
		    	for (int j=0; j < i; j++) {
		    		if (serv[i].equals(serv[j])) {
		    			b = true;
		    			break;
		    		}
		    	}
		    	if (!b) {
		    		StringTokenizer st = new StringTokenizer(serv[i], ";");
		    		// The first token is taken as the IP address and the second as the name.
		    		String ipaddr = st.nextToken();
		    		String nm = st.nextToken();
		    		if (pT.checkDuplicateAddress(rfolder, ipaddr, LxPortal.HOSTPORT) ||
		    			pT.checkDuplicateName(rfolder, nm) ||
		    			pT.isNamedItemIsInTrash(nm, ipaddr, LxPortal.HOSTPORT))
		    			continue;
		    		boolean bb = false;
		    		Enumeration enm = rootNode.children();
		    		while (enm.hasMoreElements()) {
		    			LxFolder fld = (LxFolder) enm.nextElement();
		    			if (nm.equalsIgnoreCase(fld.lxFolderName)) {
		    				bb = true;
		    				break;
		    			}
		    		}
		    		if (!bb)
		    		   v.addElement(serv[i]);
		    	} // endif duplicate
		    } // end for all
		    if (v.size() == 0)
		    	return(null);
		    String[] servers = new String[v.size()];
		    for (int i=0; i < v.size(); i++)
		    	servers[i] = (String) v.elementAt(i);
		    return(servers);
		    
	    } catch (Exception error) {
		    error.printStackTrace();
		    MessageDialog.okMessage(error.getMessage());
		    return null;
	    }
	}

	public Folder getRoot()
	//---------------------
	{
	    return rootNode;
	}

	public void setRoot(Folder newRoot)
	{
	    rootNode = newRoot;
	}
	
	public void addOutPost(OutPost outp)
	//----------------------------------
	{
		
		// The folder name is set to the remote host, and the OutPost can be deleted but not
		// renamed.
		outp.newServerReference();
		outp.setLxFolderName(outp.getRemoteHost());
		outp.setFolderOwner ("admin");
		outp.setDelete(true);
		outp.setRename(false);
		outp.setFolderType (13);
		outp.setConnectedIcons();
		outp.setTargetType(2);
		
		rootNode.addChild(outp);
		
		LxmpUtils.DebgMesg("++ addOutPost: host = "+outp.srvRef.getHostName()+"; IP addr = "+
		     outp.srvRef.getIPAddress());
		lxAct.addUndoAction(TestTree.CREATE, outp, "");
		// Default connections are added only when this is allowed and the current profile is not
		// admin.
		if (LxPortal.isDefaultConnectionAllowed && !LxPortal.PROFILE.equals("admin")) {
			outp.cl = null;
			try {
				boolean b = outp.isServerUpAndConnected(false, true);
				LxmpConnection lcx = null;
				if (b && (lcx = outp.getLxmpLoginRemote()) != null) {
					ProfileList pl = new ProfileList(lcx, 1);
					// Profiles are looked up under "@default@" followed by the host. Each one
					// found becomes a connection under outp and gets its own undo action.
					int nProf = pl.getProfiles("@default@"+outp.getRemoteHost(), null);
		            lxAct.changeCurrentSelection(outp);
					for (int i=0; i < nProf; i++) {
						Profile prof = pl.getProfileObj(i);
						if (prof == null)
						   continue;
		                ConnectionFolder cf = lxAct.addNewConnection(prof, outp, "default", false, lcx);
		                if (cf != null) {
		                    lxAct.addUndoAction(TestTree.CREATE, cf, "");
		                    lxAct.changeCurrentSelection(cf);
		                }
					}
					// Every folder in the depth-first enumeration of outp is given the owner
					// "default".
					Enumeration enm = outp.depthFirstEnumeration();
					while (enm.hasMoreElements()) {
						Folder fld = (Folder) enm.nextElement();
						fld.setFolderOwner("default");
					}
				} else {
					MessageDialog.okMessage("Add Remote Server",
					    "Failed to add default connection.\nError: logon to remote server failed.");
				}
			} catch (JHLException ex) {
				outp.setNotConnectedIcons();
				MessageDialog.okMessage("Add Remote Server",
					    "Failed to add default connection.\nError: "+ex.getMessage());
			}
			
		}
	}
	
	public String[] isAnyRemoteServers(TestTree pT, LxmpConnection lcx, Folder rfolder)
	//--------------------------
	{
		return(getRemoteServers(pT, lcx, rfolder));
	}
	
	/**
	 * Every child of the root is cast to OutPost and marked as not connected.
	 */
	public void setNotConnectedIcons()
	//--------------------------------
	{
		  Enumeration enm = rootNode.children();
		  while (enm.hasMoreElements()) {
			 OutPost output = (OutPost) enm.nextElement();
			 output.initConnectedState(true);
			 output.setNotConnectedIcons();
		  }
	}
	
}
