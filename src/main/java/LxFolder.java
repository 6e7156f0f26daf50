/*
 * A Swing tree node for a portal folder tree. It holds a folder's display data (name, icons,
 * subtitle, tooltip), what opening it does (a link URL or an applet), and the ServerInfo of the
 * server it refers to. openFolder acts on the target type: a link goes to the AppletContext, and
 * an applet goes to the FolderOpenerListener. ConnectionMonitor instances get fixed icons, a fixed
 * applet name and a '|'-delimited parameter string, which getWidth, getHeight and getTokens parse.
 * Setting a previous parent marks the node as removed and stamps it from the shared TestTree
 * delete counter. Several methods cast this to Folder, so they need Folder instances.
 */
import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class LxFolder extends DefaultMutableTreeNode {
    
        /**
         * Taken from the shared TestTree.maxposition counter by the no-argument constructor;
         * setIdNumber overwrites it together with the delete sequence.
         */
        private int        idnumber;

	/**
	 * Same separator that getWidth, getHeight and getTokens pass literally to StringTokenizer.
	 */
	public static final transient String TOKEN = "|";
 
	/**
	 * Index values accepted by getIconURLString.
	 */
	public static final transient int URL_SMALL = 0;
	public static final transient int URL_BIG   = 1;
	public static final transient int URL_CLOSE = 2;

	/**
	 * Modes for openFolder; only SHOW_ONLY leads to any action, the other two return at once.
	 */
	public static final transient int SHOW_ONLY = 1;
	public static final transient int OPEN_ONLY = 2;
	public static final transient int OPEN_AND_SHOW = 3;

	/**
	 * Used by openFolder to show the link URL; while null, URL targets take the fallback path
	 * instead.
	 */
	protected transient AppletContext Opener = null;
	
	protected String lxFolderName;
	private boolean shortCut;
	private transient String targetFrame;
	private boolean fixedIcon;
	private boolean holder;
	private boolean openenabled;

	private String targetapplet;
	private String appletparameters;

	/**
	 * Only read or changed while bSingleExec is true.
	 */
	private transient boolean bActive;
	/**
	 * Nesting counter: each lock needs a matching unlock before isFolderLocked turns false.
	 */
	private transient int iLocked;

	private boolean  bSingleExec;

	private transient String subTitle = null;
	private transient String sToolTip = null;
	
	/* ********************************************************************* */
	/* Members for Remote Folder Support                                     */
	/* ********************************************************************* */

	protected boolean      bIsRemoteFolder = false;
	/**
	 * Default server; the constructors assign it again, and copyServerInfo makes two folders refer
	 * to the same ServerInfo object.
	 */
	protected ServerInfo   srvRef = LxPortal.localServer;;


	/* ******************************************************* */
	/* Icon URL index -> 0=Small, 1=Big, 2=SmallClose          */
	/* ******************************************************* */

	private String smalliconurlasstring; 
	/**
	 * When the close icon is null, the small icon stands in for it in getIconURLString and
	 * getIconClose.
	 */
	private String bigiconurlasstring;
	private String iconcloseurlasstring;
	
	private String linkURLasstring;
	/**
	 * Lazily parsed cache of linkURLasstring, cleared by setLinkURL whenever the string changes.
	 */
	private transient URL linkURL;

	private transient TrashSetListener tsl;
	/**
	 * Non-null marks the node as removed; openFolder refuses such nodes and makeTitle skips the
	 * parent profile.
	 */
	private LxFolder prevparent;
	private int prevIndex;
	private int iSeqDeleted;
	private transient FolderOpenerListener fol;
	/**
	 * One of the TARGET_ constants; an unset field is 0, which is TARGET_URL.
	 */
	private int targettype;

	public static final int TARGET_URL = 0;
	public static final int TARGET_APPLET = 1;
	public static final int TARGET_NONE = 2;
	public static final int TARGET_FRAME = 3;
	
	private LxFolder oldParent;
		public transient int iDeleteDone;

	public int getIdNumber() {
		return idnumber;
	}
	public void setIdNumber(int iID, int iSeqDeleted) {
		this.idnumber = iID;
		this.iSeqDeleted = iSeqDeleted;
	}
	public int getDeleteSequence() {
		return iSeqDeleted;
	}

	public void addTrashSetListener(TrashSetListener tsl) {
		this.tsl = tsl;
	}
	public TrashSetListener getTrashSetListener() {
		return tsl;
	}

	public void setAppletParameters(String parms) {
		this.appletparameters = parms;
	}
	public String getAppletParameters() {
		// ConnectionMonitor replaces any stored parameters with width 540, height 378, then
		// profile name, question, group, component, argument and 0; the parent must be a
		// ConnectionFolder or the cast throws.
		String passParms = appletparameters;
		if (this instanceof ConnectionMonitor)
		{
			ConnectionMonitor mMonitor = (ConnectionMonitor) this;
			String argument = mMonitor.argument;
			// A null argument is sent as "~~", so a value is still written in that field.
			if (argument == null) argument = "~~";
			passParms = "540|378"
			          + "|"+((ConnectionFolder)mMonitor.getParent()).connectionProfile.getProfileName()
				  + "|"+mMonitor.question
				  + "|"+mMonitor.group
				  + "|"+mMonitor.component
				  + "|"+argument
				  + "|0|";
		}
		return(passParms);
	}

	public void setOpenEnabled(boolean bValue) {
		this.openenabled = bValue;
	}
	public boolean getOpenEnabled() {
		return(this.openenabled);
	}

	public void setOpenerListener(FolderOpenerListener fol) {
		this.fol = fol;
	}

	public LxFolder getPrevParent() {
		return prevparent;
	}
	public void setPrevParent(LxFolder prevparent) {
		this.prevparent = prevparent;
		// Pre-increments the shared counter, so each later removal gets a higher sequence number
		// than earlier ones.
		iSeqDeleted = ++TestTree.iSeqDeleted;
	}

	public LxFolder() {

		// Each folder built through this constructor gets the next id from the shared counter.
		idnumber = ++TestTree.maxposition;

		srvRef = LxPortal.localServer;
		iDeleteDone = 0;
	}

	// ***********************************************************************

	public LxFolder(String title) {

		this(); 
		super.setAllowsChildren(true);

		setUserObject(title);
		lxFolderName = title;
		openenabled = true;
	}

	/**
	 * Does not call this(), so idnumber stays 0 here until setIdNumber is called.
	 */
	public LxFolder(String title, AppletContext opr) {

		setUserObject(title);
		lxFolderName = title;
		Opener = opr;
		openenabled = true;

		srvRef = LxPortal.localServer;
		iDeleteDone = 0;
	}

	public void setTargetType(int newType) {
		this.targettype = newType;
	}
	public int getTargetType() {
		return(this.targettype);
	}

	public void setTargetApplet(String applet) {
		this.targetapplet = applet;
	}
	public String getTargetApplet() {
		String targetApplet = this.targetapplet;

		if (this instanceof ConnectionMonitor)
		{   // all ConnectionMonitor applets are implemented by GenericApplet
			targetApplet = "GenericApplet";
		}
		return(targetApplet);
	}

	public void setLxFolderName(String newName) {
		lxFolderName = newName;
		// Keeps the tree node's user object, which DefaultMutableTreeNode.toString shows, in step
		// with the name.
		setUserObject(newName);
	}

	public void setTargetFrame(String targetframe) {
		this.targetFrame = targetframe;
	}

	public void setSmallIcon(String url) {

		smalliconurlasstring = url;

		// A close icon equal to the new small icon is cleared, since a null close icon already
		// falls back to the small one.
		if (iconcloseurlasstring != null) {
			if (iconcloseurlasstring.equals(url))
				iconcloseurlasstring = null;
		}
	}

	public String getIconURLString(int n) {

		String rc=null;

		if (n == URL_SMALL)
			rc = smalliconurlasstring;
		else
		if (n == URL_CLOSE) {
			rc = iconcloseurlasstring;
			if (rc == null)
				rc = smalliconurlasstring;	/* get desc of open icon */
		}
		else
		if (n == URL_BIG)
			rc = bigiconurlasstring;
		
		return(rc);
	}

	public ImageIcon getSmallIcon() {
		String smallIconURL = this.smalliconurlasstring;
		// ConnectionMonitor ignores the stored URL and always uses the fixed monitor icon.
		if (this instanceof ConnectionMonitor) smallIconURL = "/html/ConnectionMonitors_16.gif";
		return getIcon(smallIconURL);
	}

	public void setBigIcon(String url) {
		bigiconurlasstring = url;
	}

	public ImageIcon getBigIcon() {
		String bigIconURL = bigiconurlasstring;
		if (this instanceof ConnectionMonitor) bigIconURL = "/html/ConnectionMonitors_32.gif";
		return getIcon(bigIconURL);
	}

	public void setShortCut(boolean value) {
		this.shortCut = value;
	}
	public boolean hasShortCut() {
		return(this.shortCut);
	}
	public boolean hasFixedIcon() {
		return(this.fixedIcon);
	}

	public String getLinkURLString() {
		return linkURLasstring;
	}

	public boolean setLinkURL(String url) {

		boolean rc = false;

		// Returns true only when the string changes, including null to null, and drops the cached
		// URL so getLinkURL parses the new one.
		if (linkURLasstring == null || !linkURLasstring.equals(url)) {
			linkURLasstring = url;
			linkURL = null;
			rc = true;
		}
		return rc;
	}

	public URL getLinkURL() {

		if (linkURLasstring == null)
			return null;

		try {
			// Parsed once and then reused; a malformed string leaves the cache null, so each call
			// tries again and returns null.
			if (linkURL == null)
				linkURL = new URL(linkURLasstring);
		} catch (MalformedURLException e) {
			linkURL = null;
		}
		return linkURL;
	}

	public void setIconClose(String url) {

		// With no small icon yet, the given URL becomes the small icon; a URL equal to the small
		// icon clears the close icon; any other URL is stored as the close icon.
		if (smalliconurlasstring == null) {
			smalliconurlasstring = url;
			iconcloseurlasstring = null;
		} else if (smalliconurlasstring.equals(url)) {
			iconcloseurlasstring = null;
		} else
			iconcloseurlasstring = url;
	}

	private ImageIcon getIcon(String iconURL) {

		URL url;
		ImageIcon icon = null;
		String url_string;

		try {
			// The icon path goes through LxPortal.makeURLstring before URL parsing; a malformed
			// result gives a null icon rather than an exception.
			url_string = LxPortal.makeURLstring(iconURL);

			url = new URL(url_string);
			icon = new ImageIcon(url);

		} catch (java.net.MalformedURLException ue) {
			icon = null;
		}
		return icon;
	}

	public ImageIcon getIconClose() {
		String closeIconURLs = iconcloseurlasstring;

		if (this instanceof ConnectionMonitor) {
			closeIconURLs = "/html/ConnectionMonitors_16.gif";
		} else {
			// Same fallback as getIconURLString: no close icon means the small icon is used.
			if (closeIconURLs == null) closeIconURLs = smalliconurlasstring;
		}
		return getIcon(closeIconURLs);
	}

	public void setHolder(boolean value) {
		holder = value;
		// allowsChildren follows holder, and addChild checks it.
		super.setAllowsChildren(holder);
	}
	
	public LxFolder getParentFolder() {
		return (LxFolder) super.getParent();
	}

    
	public boolean addChild(LxFolder lxchild) {

		// Returning false avoids DefaultMutableTreeNode.add, which throws IllegalStateException on
		// a node that does not allow children.
		if (!super.allowsChildren) {
			return false;
		}

		super.add(lxchild);

		return true;
	}

	public LxFolder getChildByIndex(int index) {
		
		// returns null when the index is out of range
		LxFolder folder;
		try {
			folder = (LxFolder) super.getChildAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			folder = null;
		} 
		return folder;
	}

	// ******************************************************

	public void openFolder(int mode) {

		// A removed folder, one with a previous parent, never opens.
		if (getPrevParent() != null) return;			 
		if (mode != SHOW_ONLY) return;
		if (!openenabled) return;

		if (targettype == TARGET_URL) {
			// The link opens in a new browser window only when an AppletContext is set and the URL
			// parses.
			if (this.Opener != null && getLinkURL() != null) {
				Opener.showDocument(getLinkURL(), "_blank");
			} 
			else {
				if (this instanceof Folder) {
				// With no usable link, only a Folder of type 15 acts, by clicking
				// LxPortal.lmiConfig when it exists.
				if (((Folder)this).getFolderType() == 15)
				{
					if (LxPortal.lmiConfig != null)
					{
						LxPortal.lmiConfig.doClick();
					}
				}
				}
			}
			
		} else {
			if (targettype == TARGET_APPLET) {
				// Applet targets are handed to the opener listener as a Folder, so this must be a
				// Folder.
				if (fol != null) fol.loadApplet((Folder)this);
			}
		}
	}

	// ******************************************************

	public int getWidth(String passParms) {

		int w;
		StringTokenizer wwt;

		// Width is the first token: "540|378|p|q" gives 540; a non-numeric token throws
		// NumberFormatException.
		wwt = new StringTokenizer(passParms, "|");

		w = Integer.parseInt(wwt.nextToken());

		return w;
	}

	// ******************************************************

	public int getHeight(String passParms) {

		int h;
		StringTokenizer wwt;

		wwt = new StringTokenizer(passParms, "|");

		// Height is the second token, 378 in the same example.
		wwt.nextToken(); // jump over width
		h = Integer.parseInt(wwt.nextToken());

		return h;
	}

	// ******************************************************

	public String[] getTokens(String passParms) {

		String[] as;
		int tc;
		int count;
		StringTokenizer swt;

		swt = new StringTokenizer(passParms, "|");

		// StringTokenizer skips empty fields, so "540|378|a||b|" counts four tokens and returns
		// {a, b}; an empty field moves every later value one place left. At least width and height
		// must be present, or the skip calls throw NoSuchElementException.
		tc = swt.countTokens() - 2;
		if (tc < 0)
			tc = 0;
		as = new String[tc];

		count = 0;
		swt.nextToken(); // jump over width
		swt.nextToken(); // jump over height		

		while (swt.hasMoreTokens()) {
			as[count++] = swt.nextToken();
		}

		return as;
	}

	// ******************************************************

	public void closeFolder() {

		// Closing has no effect on the node.
		return;
	}

    public String getValues()
    {
    	String s = "";
    	// Diagnostic dump; it casts to Folder and reads srvRef through getRemoteHost and
    	// getRemotePort, so a null srvRef throws here.
    	int ft = ((Folder)this).getFolderType();
    	
       	s +="\n name        - "+lxFolderName
       	   +"\n folderType  - "+ft+" ["+((Folder)this).getFolderTypeAsString(ft)+"]"
       	   +"\n owner       - "+((Folder)this).getFolderOwner()
       	   +"\n readwrite   - "+((Folder)this).getReadWrite()
           +"\n idnumber    - "+idnumber
           +"\n targettype  - "+targettype
           +"\n fixedIcon   - "+fixedIcon
           +"\n holder      - "+holder
           +"\n shortCut    - "+shortCut
           +"\n SingleExec  - "+bSingleExec
           +"\n bActive     - "+bActive
           +"\n remote      - "+bIsRemoteFolder
           +"\n hostname    - "+getRemoteHost()
           +"\n hostport    - "+getRemotePort()
           +"\n srvRef      - "+srvRef
           ;
        if (bIsRemoteFolder) s +="\n remote addr - "+getHostAndIP();

        if (prevparent != null)        s += "\n prevParent  - "+getPrevParent().lxFolderName;
        if (oldParent != null)        s += "\n oldParent   - "+oldParent.lxFolderName;

        if (targetFrame != null)        s += "\n targetFrame - "+targetFrame;
        if (targetapplet != null)       s += "\n targetapplet- "+targetapplet;
        if (appletparameters != null)   s += "\n appletparams- "+appletparameters;
        
        if (bigiconurlasstring != null) s +="\n bigIcon     - "+bigiconurlasstring;
        if (smalliconurlasstring != null)s +="\n iconOpen    - "+smalliconurlasstring;
        if (iconcloseurlasstring != null)s +="\n iconClose   - "+iconcloseurlasstring;
        int i;

        // Lists every server the Folder holds, one block of name, port and address each.
        if ( ((Folder)this).vAllServers != null)
        {
            Vector vAllServers = ((Folder)this).vAllServers;
        	int max = vAllServers.size();
            for (i = 0; i < max; i++)
            {
            	ServerInfo si = (ServerInfo)vAllServers.elementAt(i);
            	s += "\n ServerInfo  - "+si;
            	s += "\n    Name     - "+si.getHostName();
            	s += "\n    Port     - "+si.getHostPort();
            	s += "\n    Addr     - "+si.getIPAddress();
            }
        }
    	return(s);
    }

	public void setOpener(AppletContext opener) {
		this.Opener = opener;
	}

	public void setPrevIndex(int prevIndex) {
		this.prevIndex = prevIndex;
	}
	public int getPrevIndex() {
		return prevIndex;
	}
		
	/* ********************************************************************* */
	/* Get the server information which is stored in the folder object       */
	/* ********************************************************************* */
	
	public boolean isRemoteFolder()
	{
		return(bIsRemoteFolder);	
	}
	
	/**
	 * copyServerInfo - Copy the server information from an existing
	 * folder to this folder.
	 */
	
	public void copyServerInfo(LxFolder f)
	{
		// Both folders then refer to the same ServerInfo object, so a later setIPAddress on either
		// changes it for both.
		bIsRemoteFolder = f.bIsRemoteFolder;
		srvRef = f.srvRef;
	}
	
	public void setIPAddress(String ipString)
	{
		// A null address or a missing server reference is only logged; the server data stays
		// unchanged.
		if (ipString == null)
		{
			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = " + lxFolderName + " -> null IP");
			return;
		}
		if (srvRef == null)
		{
			LxmpUtils.ConsMesg("++ LxFolder.setIPAddress: f = " + lxFolderName + " -> null srvRef");
			return;
		}
		srvRef.setIPAddress(ipString);
	}

	public String getIPAddress()
	{
		// Assumes srvRef is non-null, as do getHostAndIP, getRemoteHost and getRemotePort.
		return(srvRef.getIPAddress());
		
	}
	public String getHostAndIP()
	{
		return(srvRef.getHostAndIP());
	}
	
	public void setServerReference(ServerInfo sRef)
	{
		srvRef = sRef;
	}
	public String getRemoteHost()
	{
		return(srvRef.getHostName());
	}
	public int getRemotePort() {
		return srvRef.getHostPort();
	}

	/* ********************************************************************* */
	/* Support for Console Folder SubTitle                                   */
	/* ********************************************************************* */

	public void setSubTitle(String subtitle)
	{
    	subTitle = subtitle;
    	// A non-null subtitle also replaces the tooltip; a null one clears only the subtitle.
    	if (subtitle != null) sToolTip = subtitle;
	}
	public String getSubTitle()
	{
		String tmpTitle = subTitle;
		// With no subtitle set, it is built from the name and server, e.g. "Logs on alpha[8080]".
		if (tmpTitle == null)
		{
			tmpTitle = lxFolderName;
			if (srvRef != null) 
			{
				tmpTitle += " on "+srvRef.getHostName()+"["+srvRef.getHostPort()+"]";
			}
		}
		return(tmpTitle);
	}

	/* ********************************************************************* */
	/* Support for ConnectionFolder ToolTipText                              */
	/* ********************************************************************* */

	public void setLxToolTip(String tooltip)
	{
    	sToolTip = tooltip;
	}
	
	public String getLxToolTip()
    {
    	String tmpToolTip = sToolTip;
    	
    	// The fallback applies only when no tooltip is set: types 5, 6, 11 and 12 show the bare
    	// name; type 13 adds the port, e.g. "Db[5000]"; other types try the subtitle and then
    	// makeTitle.
    	if (tmpToolTip == null)
    	{
    		tmpToolTip = lxFolderName;
    		
    		switch ( ((Folder)this).getFolderType() )
    		{
    		case 5:
    		case 6:
    		case 11:
    		case 12:
    			break;
    	
    		case 13:
    			tmpToolTip += "["+getRemotePort()+"]";
    			break;
    		default:
    			tmpToolTip = subTitle;
    			if (tmpToolTip == null)
    			{
    				tmpToolTip = sToolTip;
    				if (tmpToolTip == null)
    				{
            			tmpToolTip = makeTitle();
    				}
    			}
    			break;
    		}
    	}
    	return(tmpToolTip);
    }
	
	public void setOldParent(LxFolder oldParent) {
		this.oldParent = oldParent;
	}
	public LxFolder getOldParent() {
		return(oldParent);
	}
	
	public boolean setActive(boolean beActive) {
		
		boolean rc = false;
		
		// Activating returns the previous state, so a caller learns the folder was already
		// running; without single execution the call returns false and changes nothing.
		if (bSingleExec) {
			if (beActive) {
				rc = bActive;
				bActive = true;
			}else
				bActive = false;
		}
		return rc;
	}

	public boolean isAlreadyActive() {

		boolean rc = false;

		if (bSingleExec) {
			rc = bActive;
		}
		return rc;
	}

	public void setSingleExec(boolean b) {
		this.bSingleExec = b;
	}

	public void setFolderLocked(boolean value) {
		// An unlock at count 0 is ignored, so the counter never goes negative.
		if(value)
		{
			iLocked++;
		}
		else if (iLocked > 0)
		{
			iLocked--;
		}
	}
	public boolean isFolderLocked() {
		return (iLocked > 0);
	}
	
	public String makeTitle()
	{
		ConnectionFolder cf = null;
		String title = lxFolderName;
		
		// A monitor still in the tree takes its profile from its parent ConnectionFolder; a
		// removed monitor keeps its plain name.
		if (this instanceof ConnectionMonitor)
		{
			if (getPrevParent() == null)
			{
				cf = (ConnectionFolder) getParentFolder();
			}
		}
		else if (this instanceof ConnectionFolder)
		{
			cf = (ConnectionFolder) this;
			// A connection folder's title starts from its type name, e.g. "TypeName:selection on
			// host[4000]" once the profile and server are added.
			title = cf.getFolderTypeAsString(cf.getFolderType());
		}

		if (cf != null)
			if (cf.getConnectionProfile() != null)
			{
				String pfn = cf.getConnectionProfile().getProfileName();
				if (pfn != null) title += ":"+Profile.getSelectionName(pfn);
			}
		title += " on "+getRemoteHost();
		title += "["+getRemotePort()+"]";

		return(title);
	}
}
