/*
 * Runs a modal wizard that names a new service configuration, picks the target server or servers
 * and picks one connection per connection type on each server. The constructor makes sure the
 * service directory exists, loads the server list through ConfigLib and builds the cards. If the
 * server list fails, the constructor returns before any GUI is built, so callers must check isOk.
 * Pressing Next on the name card and the server card fills sChosenServers and iChosenServers, then
 * builds one connection card per chosen server. Finish reads the combo selections saved in selList
 * and passes each chosen connection to ConfigLib before it closes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class NewConfiguration extends JDialog implements ActionListener, KeyListener {

	/**
	 * Server connection used for the directory listing, for creating directories and for looking
	 * up existing configurations.
	 */
	private LxmpConnection lxmp;
	private LxActionListener lxAction;
	private ServiceFolder fldCur;
	public ConfigLib configLib;
	/**
	 * Set to false when setup fails in the constructor; isOk reports it.
	 */
	private boolean bValid = true;
	private Container contentPane;
	/**
	 * Trimmed configuration name, set after the name card passes its checks and cleared on Cancel.
	 */
	private String sNewConf;
	private CardLayout cardlayout;
	private JPanel MainPnl, Sub1Pnl;
	private eSwingButPanel btnPnl;
	private int AppWidth, AppHeight;
	private eSwingTextField estfName;
	/**
	 * Wizard cards by index: 0 is the name card, 1 is server selection (null when only one server
	 * exists), and 2 onward hold one connection card per chosen server. A null entry is skipped
	 * when moving back and forth.
	 */
	private JComponent[] Screen = new JComponent[6];
	private String[] sServers;
	private eSwingComboBox[] esbServSel;
	/**
	 * One row per server purpose, each as {server name, purpose label}. A null server name means
	 * that row is unused.
	 */
	private String[][] sChosenServers;
	/**
	 * Index of each chosen server in the combo list, passed to ConfigLib as the connection group
	 * of that server.
	 */
	private int[] iChosenServers = new int[2];
	private int iWidth, iHeight;
	/**
	 * Rows of {server, combo box, connection Vector} for the card most recently built by
	 * buildScreen.
	 */
	private Object[][] objs;
	/**
	 * One objs array per built connection card, in card order; Finish walks it.
	 */
	private Vector selList;
	private boolean bJustOneServer;
	private boolean DEBUG_MODE;
	private static final String sTitle = "Add New Configuration";

	public NewConfiguration(Frame owner, ServiceFolder folder,  LxActionListener caller, LxmpConnection plxmp) {

		super(owner, sTitle, true);	

		lxAction = caller;
		lxmp = plxmp;
		fldCur = folder;
		AppWidth = 400;
		AppHeight = 300;
		setSize(AppWidth, AppHeight);
		setResizable(false);
		LxPortal.setDialogLocation(this);
		DEBUG_MODE = LsPars.DEBUG_MODE;
		
		configLib = new ConfigLib(fldCur, lxAction, lxmp);
		
		String[][] info = null;
		
		try {
			// A failed listing leaves info null, so the directory is treated as missing and an
			// attempt is made to create it.
			info = lxmp.getServerFileNames("services", "*");
		} catch (Exception e) {
		}
		
		String directoryName = fldCur.getSubDirectory();

		// A folder with no subdirectory uses "general" as its directory under services.
		if (directoryName == null || directoryName.equals("")) {
			directoryName = "general";
		}

		boolean dirExists = false;

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// Entries are arrays whose first element "d" marks a directory and whose second
				// element holds the name.
				if (info[i][0].equals("d")) {
					if (info[i][1].equals(directoryName)) {
						dirExists = true;
						break;
					}
				}
			}
		}

		if (dirExists == false) {
			String sDir = "services/" + directoryName;
			boolean bMkValid = false;
			try {
				bMkValid = lxmp.makeDirectory(sDir);
			} catch (Exception e) {
			}
			// Failing to create the directory is only logged, and setup goes on.
			if (!bMkValid) {
				LxmpUtils.ConsMesg("Directory "+sDir+" not created");
			}
		}
		
		//----------------------------------------------------------------------------------------
		//Find the list of servers on which we can install a service (= folder or file)
		//----------------------------------------------------------------------------------------
		String sReturn = configLib.buildServerList(0, fldCur.srvRef, lxmp.getShortHostName());
		sServers = configLib.getServerList();
		
		// A non-null return from buildServerList is an error text: it is shown, and the dialog is
		// left without a GUI and marked invalid.
		if (sReturn != null) {  //error condition
			bValid = false;
			myMsg(sReturn);
			return;
		}
		
		if (sServers == null) { //this should not happen
			bValid = false;
			myMsg("Internal error: no server found");
			return;
		}
		
		if (DEBUG_MODE) {
			String sRemainder = "";
			if (sServers.length>1) {
				sRemainder = "; "+sServers[1];
			}
			LxmpUtils.ConsMesg("NewConfiguration- serverName = "+lxmp.getShortHostName()+": "+sServers[0] + sRemainder);
			configLib.printConnections();
			configLib.setDebugMode(true);
		}
		
		bJustOneServer = false;
		// With a single server the connection-check messages leave out the advice to pick another
		// server.
		if (sServers.length==1) {
			bJustOneServer = true;
		}
		
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(5, 5));
		addGUI();
	}

	private void addGUI() {

		setFont(new Font("Dialog", 0, 12));

		int x = getBounds().x;
		int y = getBounds().y;
		// The panels take their size from the dialog bounds set in the constructor, less a
		// 10-pixel margin.
		AppWidth = getBounds().width - 10;
		AppHeight = getBounds().height - 10;
		
		MainPnl = new eSwingPanel(new BorderLayout(5, 0), false);			// Main panel
		MainPnl.setBounds(x, y, AppWidth, AppHeight);

		Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);			// Sub panel containing card layout
		cardlayout = new CardLayout(5, 5);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
		MainPnl.add(Sub1Pnl, BorderLayout.CENTER);
	
		btnPnl = new eSwingButPanel(); 
		btnPnl.setSize(AppWidth, 25);
		btnPnl.addSwingButPanelListener(this);
		MainPnl.add(btnPnl, BorderLayout.SOUTH);
		
		// Cards are made 30 pixels narrower and 35 pixels lower than the main panel so they fit
		// inside the bordered card panel.
		addCards(AppWidth - 30, AppHeight - 35);

		contentPane.add(MainPnl);
	}

	private void addCards(int iWidth, int iHeight) {

		JPanel widePanel, b1;
		ImageMsgPanel imgMsgPnl;

		// Screen 1
		String sMsg = "This wizard will guide you in creating a configuration to execute a service.\n" +
		"The first step is to enter a name of your choice.\n" +
		"Depending on the service and the number of servers in your tree, " +
		"you will be able to choose the target servers for the service.\n" +
		"The wizard will assist you in selecting mandatory (and optional) connections per server " +
		"as appropriate.";

		imgMsgPnl = new ImageMsgPanel(null, sMsg, iWidth, 120);
		
		
		widePanel = new eSwingPanel(false);
		Screen[0] = widePanel;
		widePanel.add(imgMsgPnl, BorderLayout.NORTH);
		b1 = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 10), false);
		b1.setSize(iWidth, 60);

		eSwingLabel eslTitle = new eSwingLabel("Configuration Name", 120, 23);
		b1.add(eslTitle);
		estfName = new eSwingTextField("", 120, 23);
		estfName.addKeyListener(this);
		b1.add(estfName);
		widePanel.add(b1, BorderLayout.CENTER);

		//Show the first screen
		cardlayout.first(Sub1Pnl);
		// The wizard opens on the name card, where Back has nowhere to go and Finish is blocked
		// until the connection cards exist.
		btnPnl.setBackEnabled(false);
		btnPnl.setNextEnabled(true);
		btnPnl.setFinishEnabled(false);
		Sub1Pnl.add("Screen[0]", widePanel);

		// Screen 2 - (optional) application server selection
		this.iWidth = iWidth;
		this.iHeight = iHeight - 40;

		//only show screen 2 when we have more than 1 server
		if (sServers.length > 1) {
			
			int iServerTypes = 1;
			String[] sTypes = configLib.getServiceTypes();
			String sComment = "Select server on which this service has to be executed.";
			
			// Two service types mean two purposes, so two server combos are shown and
			// sChosenServers gets two rows.
			if (sTypes.length > 1) {
				//some services lets you define servers for more than one purpose 
				sComment = "Select server(s) on which this service has to be executed." +
				" You can select the same server for both purposes.";
				iServerTypes = 2;
			}
			
			Screen[1] = makeServerSelections(sComment, sTypes);
			Sub1Pnl.add("Screen[1]", Screen[1]);
			sChosenServers = new String[iServerTypes][2];
			// The server column stays null until Next is pressed on the server card.
			sChosenServers[0][1] = sTypes[0];
			if (iServerTypes > 1) {
				sChosenServers[1][1] = sTypes[1];
			}
			
		}
		else {
			Screen[1] = null;  //no server selection screen, it is skipped
			sChosenServers = new String[1][2];
			// With one server the choice is fixed now, so Next on the name card can go straight on
			// to validateAllServers.
			sChosenServers[0][0] = sServers[0]; //the only available server
			sChosenServers[0][1] = "";
		}

		cardlayout.first(Sub1Pnl);
	}

	
	/**
	 * Builds the server card: a wrapped hint on top and one row per service type, at most two,
	 * each with a combo listing every server in sServers order. The combo index therefore matches
	 * the server index, and actionPerformed stores it in iChosenServers.
	 */
	private JPanel makeServerSelections(String sComment, String[] sTypes) {
	
		int i, k;
		JPanel[] panels = new JPanel[2];
		eSwingLabel mLabel;
		
		esbServSel = new eSwingComboBox[2];  //original object holding server names
		
		JPanel mPanel = new JPanel(new BorderLayout(5, 5));
		WrappingLabel sLabel = new WrappingLabel(sComment);
		sLabel.setSize(iWidth-50, 50);
		
		panels[1] = null;
		
		// Height is shared between the rows; for example, with iHeight 195 and two types each row
		// gets (195 - 70) / 2 = 62 pixels.
		Dimension psz = new Dimension(iWidth - 40, (iHeight - 70)/sTypes.length);
		
		esbServSel[0] = null;
		esbServSel[1] = null;
		
		for (i=0; i<panels.length && i<sTypes.length; i++) {
			
			panels[i] = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
			panels[i].setPreferredSize(psz);
			String sType = sTypes[i];
			
			// An empty or null type label falls back to a generic prompt.
			if (sType==null || sType.length() <= 0) { 
				sType = "Select Server";
			}
			
			mLabel = new eSwingLabel(sType, 100, 23);
			eSwingComboBox mCombo = new eSwingComboBox(140, 23);
			mCombo.setMaximumRowCount(4);
			mCombo.setAutoscrolls(true);
			
			for (k=0; k<sServers.length; k++) {
				mCombo.addItem(sServers[k]);
			}
		
			panels[i].add(mLabel);
			panels[i].add(mCombo);
			
			esbServSel[i] = mCombo;
		}

		JPanel b1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		b1.add(sLabel);
		
		mPanel.add(b1, BorderLayout.NORTH );
		mPanel.add(panels[0], BorderLayout.CENTER);
		
		// Only a second service type creates a second row, which is placed below the first.
		if (panels[1] != null) {
			mPanel.add(panels[1], BorderLayout.SOUTH);
		}
		
		return mPanel;	
	}
	
	//--------------------------------------------------------------------------------------
	// This method returns false if the dialog could not be set up.
	//--------------------------------------------------------------------------------------
	public boolean isOk() {
		return bValid;
	}

	public String getFolderName() {
		return sNewConf;
	}
	
	/**
	 * Server file name: spaces in the name become underscores, then profile and host are added;
	 * for example "My Conf" gives "My_Conf@" + PROFILE + "@" + host + ".txt". Returns null before
	 * a name has been accepted or after Cancel.
	 */
	public String getServerFileName() {
		if (sNewConf==null) return null;
		return sNewConf.replace(' ','_') + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
	}
	
	/**
	 * Looks for a stored configuration in the folder's directory whose name starts with
	 * name@PROFILE@host. A null result, or a single entry starting with "#error#", is treated as
	 * no duplicate.
	 */
	private boolean isAlreadyExisting(String plainName) {
		
		boolean bReturn = false;
		
		String[] sServers = ConfigLib.getConfigurations(LxPortal.getFullPath(1,
				fldCur.getSubDirectory()), 1, lxmp);
		if (sServers==null) return bReturn;
		if (sServers.length == 1 && sServers[0].startsWith("#error#")) return bReturn;
		
		String sMatch = plainName+"@"+LxPortal.PROFILE+"@"+LxPortal.sHostName;
		
		for (int i=0; i<sServers.length; i++) {
			if (sServers[i].startsWith(sMatch)) {
				bReturn = true;
				break;
			}
		}
		
		return bReturn;
	}
	
	/**
	 * Moves by incr from curScreen to the nearest non-null card in that direction and updates the
	 * buttons. For example, with one server (Screen[1] null), Next from card 0 tries 1, skips to
	 * 2, and enables Finish because Screen[3] is null. Back from 2 goes down past 1 to 0.
	 */
	private void showScreen(int curScreen,  int incr) {
		
		int nextScreen = curScreen + incr;
		
		if (nextScreen>curScreen) {
			//move ahead
			
			for (int i = nextScreen; i<Screen.length; i++) {
				if (Screen[i] != null) {
					nextScreen = i;
					break;
				}
			}
		}
		else {
			//move back - skipping over null screens
			for (int i = nextScreen; i>=0; i--) {
				if (Screen[i] != null) {
					nextScreen = i;
					break;
				}
			}
		}

		btnPnl.setBackEnabled(nextScreen > 0);
		
		// Finish is offered only on a connection card with no further card after it; every other
		// card shows Next.
		if (nextScreen >= 2 && Screen[nextScreen + 1] == null) {
			btnPnl.setNextEnabled(false);
			btnPnl.setFinishEnabled(true);
		}
		else {
			btnPnl.setNextEnabled(true);
			btnPnl.setFinishEnabled(false);
		}
		
		cardlayout.show(Sub1Pnl, "Screen[" + nextScreen + "]");
	}
	
	/**
	 * Returns null when every chosen server has at least one folder for each mandatory connection
	 * type ("m" in the third element). Otherwise it stops at the first server that lacks one and
	 * returns a message naming the missing types joined by ", ".
	 */
	private String checkServerConnections() {
		
		int i, k;
		Object[][] cObj;
		int iCount;
		String sErrConn = null;
		Vector conn;
		
		Vector sList = new Vector();
		// Rows with a null server are left out, so the list holds one or two names.
		for (i=0; i<sChosenServers.length; i++) {
			if (sChosenServers[i][0]!=null) {
				sList.addElement(sChosenServers[i][0]);
			}
		}
		
		if (sList.size() <= 0) {
			//this should not happen
			return "Internal error [no server determined]";				
		}
		
		for (i = 0; i < sList.size(); i++) {
			
			String sServer = (String)sList.elementAt(i);
			// The list index is used as the index into iChosenServers, so list entries are assumed
			// to keep the row order of sChosenServers.
			cObj = configLib.getServerConnections(sServer, iChosenServers[i]);
			
			if (cObj==null) {
				//should not happen - but an error would result 
				return "No connections found for server "+sServer;
				
			}
			
			for (k = 0; k < cObj.length; k++) {
				//mandatory connections
				
				if ( ((String)cObj[k][2]).equals("m") ) {
					
					iCount = 0;
					conn = (Vector)cObj[k][1];
					if (conn != null) {
						iCount = conn.size();
					}
					if (iCount <= 0) {
						String sConnectionType = (String)cObj[k][0];
						if (sErrConn == null) {
							sErrConn = sConnectionType;
						} else {
							sErrConn = sErrConn + ", "+sConnectionType;
						}
					}
				}
			}
		
			if (sErrConn!=null) {
				//mandatory connection missing
				String sReturn = "Mandatory connections for "+sErrConn+" are not existing.\n";
				if (bJustOneServer) {
					sErrConn = sReturn+"Please define appropriate connection(s) for this service.";					
				}
				else {
					sErrConn = sReturn+"Please select another server for "+sServer+" or\n" +
							"define appropriate connection(s) for this service.";
				}
				break;
			}
		}
		
		return sErrConn;
	}
	
	/**
	 * Returns the connection entries of the server, as {type name, Vector of ConnectionFolder,
	 * mandatory flag}, that have at least one folder. Returns null when ConfigLib has no entries
	 * for the server.
	 */
	private Vector determineConnections(String sServer, int iGroup) {
		
		Vector<Object[]> found = new Vector<Object[]>();

		Object[][] cObjs = configLib.getServerConnections(sServer, iGroup);
		
		if (cObjs==null) {
			return null;
		}
		
		int eCount;
		Vector conn;
		
		//Use all connections which have at least one profile
		for (int k = 0; k < cObjs.length; k++) {
			
			eCount = 0;
			conn = (Vector)cObjs[k][1];
			if (conn!=null) {
				eCount = conn.size();  //number of profiles for this connection
			}
			
			if (eCount>0) {  
				//found at least one connection
				found.addElement(cObjs[k]);
			}
			
		}
		
		return found;		
	}
	
	/**
	 * Builds the connection card for one server, with one label and combo row per usable
	 * connection type. It returns null when none is usable. As a side effect it replaces objs with
	 * the server, combo and folder Vector of each row, for Finish to read.
	 */
	private JPanel buildScreen(String sServer, String sTypeMsg, int iGroup) {

		int k, m;
		eSwingLabel mLabel;		
		
		JPanel mPanel = new JPanel(new BorderLayout(5, 5));
		String sConn = "";
		
		if (sTypeMsg!=null && sTypeMsg.length()>0) {
			sConn = "for " + sTypeMsg + " " + sServer + " ";
		}
		
		String sComment = "Select connections "+sConn+"as appropriate for this service.";
		
		Vector conn = determineConnections(sServer, iGroup);
		if (conn==null || conn.size()<=0) {
			return null;
		}

		int len = conn.size();
		Object[] cObjs;
		
		for (k = 0; k < conn.size(); k++) {
			cObjs = (Object[])conn.elementAt(k);
			// One optional type is enough to add the note about optional connections, so the loop
			// stops there.
			if ( ((String)cObjs[2]).equals("m") == false ) {
				sComment += " The optional connection is included in the scan process only when explicitly selected.";
				break;
			}
		}
		
		WrappingLabel sLabel = new WrappingLabel(sComment);
		sLabel.setSize(iWidth-40, 50);
		
		JPanel b1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		b1.add(sLabel);
		
		mPanel.add(b1, BorderLayout.NORTH);
		
		// Each row gets an equal part of the height; for example, iHeight 195 with three
		// connections gives (195 - 40) / 3 = 51 pixels.
		Dimension psz = new Dimension(iWidth - 40, (iHeight - 40)/len);
		
		JPanel iPanel = mPanel;
		String sCons = BorderLayout.NORTH;
		int iMax = conn.size() - 1;
		objs = new Object[iMax+1][];
		
		// Rows are stacked by nesting BorderLayout panels: each row except the last goes in NORTH
		// of a new panel placed in CENTER of the one before, and the last row fills CENTER. With
		// three rows: the label sits in mPanel NORTH, row 0 in panel 1 NORTH, row 1 in panel 2
		// NORTH and row 2 in panel 2 CENTER.
		for (k = 0; k <= iMax; k++) {
			
			if (k<iMax) {
				b1 = new JPanel(new BorderLayout(5, 5));
				b1.setPreferredSize(psz);
				iPanel.add(b1, BorderLayout.CENTER);
				iPanel = b1;
			} 
			else {
				sCons = BorderLayout.CENTER;
			}
			
			cObjs = (Object[])conn.elementAt(k);
			
			JPanel dPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

			String sOpt = "";
			// Optional types get a leading "*" in their label.
			if (((String)cObjs[2]).equals("m") == false) {
				sOpt = "*";
			}
			
			String sConnType = sOpt + (String)cObjs[0] +" connection(s)";
			mLabel = new eSwingLabel(sConnType, 125, 23);
			eSwingComboBox mCombo2 = new eSwingComboBox(175, 23);
			mCombo2.setMaximumRowCount(5);
			mCombo2.setAutoscrolls(true);
			
			Vector cons = (Vector)cObjs[1];
			
			//Save server, combo box and connections for the finish step
			Object[] vObjs = new Object[3];
			vObjs[0] = sServer;
			vObjs[1] = mCombo2;
			vObjs[2] = cons;
			objs[k] = vObjs;

			Profile mProfile;
			ConnectionFolder cFolder;
			
			// Combo items follow the folder order in cons, so a selected index maps straight to a
			// folder in actionPerformed.
			for (m=0; m<cons.size(); m++) {
				cFolder = (ConnectionFolder)cons.elementAt(m);
				mProfile = cFolder.getConnectionProfile();
				sConnType = Profile.getSelectionName(mProfile.getProfileName());
				mCombo2.addItem(sConnType);
			}
			
			// The skip entry comes last, at index cons.size(), which Finish reads as selecting no
			// folder.
			if (((String)cObjs[2]).equals("m") == false) {
				mCombo2.addItem("<skip optional connection>");
			}
			
			dPanel.add(mLabel);
			dPanel.add(mCombo2);
			iPanel.add(dPanel, sCons);
			
		}
	
		return mPanel;	
	}

	/**
	 * Applies the group definition for each chosen server, checks mandatory connections, then
	 * builds one connection card per chosen server from Screen[2] on. Cards left at higher indexes
	 * from an earlier pass are removed. Returns an error text, or null when selList holds the
	 * fresh selection rows.
	 */
	private String validateAllServers(int iAppGroup, int iConnGroup) {
	
		int i, j, k;
		JPanel widePanel;
		String sErrConn;
		
		//-----------------------------------------------------------------------------
		//Apply the group definition for each chosen server
		//-----------------------------------------------------------------------------
		for (i=0; i<sChosenServers.length; i++) {
			if (sChosenServers[i][0]!=null) {
				configLib.applyGroupDefinition(sChosenServers[i][0], iConnGroup, i, iChosenServers[i]);
			}
		}
		
		//-----------------------------------------------------------------------------
		//Check that the mandatory connections exist
		//-----------------------------------------------------------------------------
		sErrConn = checkServerConnections();
		if (sErrConn!=null) {
			return sErrConn;
		}

		//Generate a connection selection panel per chosen server
		k = 0;
		int screenNum;
		Vector<Object> vList = new Vector<Object>();
		for (j = 0; j < sChosenServers.length; j++) {
			
			if (sChosenServers[j][0]!=null) {
				//screen number offset to determine array index
				screenNum = 2 + k;
				
				widePanel = buildScreen(sChosenServers[j][0], sChosenServers[j][1], iChosenServers[j]);
				if (widePanel==null) {
					return "Unable to complete GUI";
				}
				k++;
				Screen[screenNum] = widePanel;
				
				Sub1Pnl.add("Screen[" + screenNum + "]", widePanel);
				// objs was just replaced by buildScreen, so each element of vList belongs to the
				// card added here.
				vList.addElement(objs);
			}
		}
		
		// Needed when the user goes back and picks fewer servers; otherwise a stale card could
		// still be reached and its selections read.
		for (i = 2 + k; i < Screen.length; i++) {
			if (Screen[i] != null) {
				Sub1Pnl.remove(Screen[i]);
				Screen[i] = null;
			}
		}
		
		selList = vList;
		
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {

		String sMessage = e.getActionCommand();
		
		// Action commands are compared without regard to case: finish, cancel, <back and next>.
		if (sMessage.equalsIgnoreCase("finish")) {
			
			String sReturn;
			Vector conn;
			
			//Initialize server list
			configLib.clearServerList();
			
			//Add connections for all servers
			for (int l=0; l<selList.size(); l++) {
			
				objs = (Object[][])selList.elementAt(l);
			
				for (int j=0; j<objs.length; j++) {

					String sServer = (String)objs[j][0];
					eSwingComboBox box = (eSwingComboBox)objs[j][1];
					conn = (Vector)objs[j][2];
					
					// An index equal to conn.size() is the skip entry of an optional connection,
					// so no folder is added for that row.
					int iIdx = box.getSelectedIndex();
		
					if (iIdx < conn.size()) {
						ConnectionFolder cFolder = (ConnectionFolder)conn.elementAt(iIdx);
						
						// True only when the combo has no skip entry, which means the connection
						// type is mandatory.
						boolean bAllSelected = conn.size() == box.getItemCount();
						
						String sType = "other";						
						// Labels are set only when two different servers were chosen; otherwise
						// every connection is labeled "other".
						if (sChosenServers.length>1 && sChosenServers[1][0]!=null) {
							if (sServer.equals(sChosenServers[0][0])) {
								sType = "application";
							}
							else if (sServer.equals(sChosenServers[1][0])) {
								sType = "rdbms";
							}
						}
						
						//Add config. information for the series of selected connections
						sReturn = configLib.newConnection(sServer, cFolder, bAllSelected, sType);
						
						if (sReturn != null) {
							// The first error from ConfigLib stops Finish, and the dialog stays
							// open.
							myMsg(sReturn);
							return;
						}
					}
				}
			}
			
			//set the file name to be created
			configLib.setServerFileName(getServerFileName());
			setVisible(false);
			dispose();
		} 
		
		else if (sMessage.equalsIgnoreCase("cancel")) {
			sNewConf = null;
			setVisible(false);
			lxmp = null;
			dispose();
		} 
		
		else {
			int i;
			
			//This is how we determine the current screen
			int curScreen = -1;
			// The current card is the first one whose component is on screen, since CardLayout
			// does not report which card is showing.
			for (i=0; i<Screen.length; i++) {
				if (Screen[i]!=null && Screen[i].isShowing() ) {
					curScreen = i;
					break;
				}
			}
			
			if (curScreen<0) {
				//this should not happen
				return;
			}

			if (sMessage.equalsIgnoreCase("<back")) {
				showScreen(curScreen, -1);
			} 
			else if (sMessage.equalsIgnoreCase("next>")) {
				
				if (curScreen == 1) {
					
					//(possible) server selection for service
					String sAppServer = (String)esbServSel[0].getSelectedItem();
					iChosenServers[0] = esbServSel[0].getSelectedIndex();
					sChosenServers[0][0] = sAppServer;
					int iConnGroup = 0;

					// A second combo exists only for services with two purposes.
					if (esbServSel[1] != null) {
						//purpose defines connections we are looking for
						String sRdbmsServer = (String)esbServSel[1].getSelectedItem();
						// Choosing the same server twice collapses to a single row with no purpose
						// label, handled with connection group 0.
						if (sRdbmsServer.equals(sAppServer)) {
							//same server chosen for both purposes
							sChosenServers[0][1] = "";
							sChosenServers[1][0] = null;
							sChosenServers[1][1] = "";
						}
						else {
							String[] sTypes = configLib.getServiceTypes();
							sChosenServers[0][1] = sTypes[0];
							sChosenServers[1][1] = sTypes[1];
							sChosenServers[1][0] = sRdbmsServer;
							iChosenServers[1] = esbServSel[1].getSelectedIndex();
							iConnGroup = 1;
						}
					}
				
					checkConnectionsAndShowScreen(0, curScreen, iConnGroup);
				} 
				else if (curScreen == 0) {
					// Name checks run in order: format rules, duplicate in the current folder,
					// then duplicate on the server. The later checks run only when the earlier
					// ones pass.
					String errStr = validateName();
					
					if (errStr == null) {
						sNewConf = estfName.getText().trim();

						// check if folder exists 
						if (lxAction.checkDuplicateName(fldCur, sNewConf)) {
							errStr = "Configuration with name " + sNewConf + " already existing in folder " + fldCur.lxFolderName;
						}
						else if (isAlreadyExisting(sNewConf.replace(' ','_'))) {
							errStr = "Configuration with name " + sNewConf + " already existing";
						}
						else {
							// With no server card, connection cards are built now, so that
							// showScreen can move straight on to Screen[2].
							if (Screen[1] == null) {
								//if we found only one server to run this service on, get started right away
								errStr = validateAllServers(1, 0);
							}
						}
					}
					
					if (errStr != null) {
						myMsg(errStr);
						// Focus goes back to the name field so the user can correct the name.
						Screen[0].requestFocus();
						estfName.requestFocus();
					} 
					else {
						showScreen(curScreen, 1);
					}
				} 
				else {
					showScreen(curScreen, 1);
				}
			}
		}
	}
	
	/**
	 * Builds the connection cards for the chosen servers and moves forward only if that succeeds;
	 * on error the message is shown and the current card stays.
	 */
	private void checkConnectionsAndShowScreen(int iAppGroup, int curScreen, int iConnGroup) {
		
		String err = validateAllServers(iAppGroup, iConnGroup);
		
		if (err != null) {
			myMsg(err);
			return;
		}
		
		showScreen(curScreen, 1);
	}

	private void myMsg(String msg) {
		MessageDialog.okMessage(sTitle, msg, this);
	}

	/**
	 * Accepts trimmed names of 1 to 30 characters made of letters, digits, '-', '_' and spaces.
	 * For example "A#b" fails at position 2.
	 */
	public String validateName() {
		int len, i;
		String sName;

		String errStr = null;
		String allowed = "-_ ";

		sName = estfName.getText();

		if (sName == null) {
			sName = "";
		} else {
			sName = sName.trim();
		}

		len = sName.length();

		if (len <= 0) {
			errStr = "Please enter a name.";
		} else if (len > 30) {
			errStr = "Name exceeds max. length of 30 characters.\nPlease enter a shorter name.";
		} else {
			for (i = 0; i < len; i++) {
				if (invalidKey(sName.charAt(i), allowed)) {
					errStr = "Name contains an invalid character at position " + (i + 1) + ".\nPlease change.";
					break;
				}
			}
		}
		return errStr;
	}

	/**
	 * Letters and digits are always valid, and '-' and '_' are valid whenever they are in allowed.
	 * A space is valid only if the field already holds text, which keeps a space from being typed
	 * into an empty field.
	 */
	private boolean invalidKey(char key, String allowed) {
		boolean bInvalidKey = true;

		if (Character.isLetterOrDigit(key)) {
			bInvalidKey = false;
		} else if (allowed.indexOf(key) >= 0) {
			String txt = estfName.getText();
			if (key != ' ' || txt.length() > 0) {
				bInvalidKey = false;
			}
		}

		return bInvalidKey;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Backspace always passes; any other rejected key is consumed so it never reaches the
		// field.
		if (c != KeyEvent.VK_BACK_SPACE){
			if (invalidKey(c, "-_ ")) {
				e.consume();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}
}
