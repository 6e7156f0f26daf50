/*
 * Runs a modal wizard that creates a connection profile from a chosen type, template and name,
 * adds connections that exist on the server but not yet in a tree folder, or edits an existing
 * profile's parameters. Each constructor calls initInstance and then starts a loading thread;
 * run() calls loadConnectionDialog under the dialog's lock to fetch profiles, types and templates
 * and build a card layout with a first page (type/template/name or the existing list) and a second
 * page of parameter fields. On success layoutFlg leaves the final layout to paint(); on failure
 * run() reports and disposes. Button events go through actionMethod, where Next builds the
 * parameter form, Test and OK validate, save and test the profile, and Cancel or closing the
 * window rolls back by deleting a new profile or restoring the old values. The nested
 * OptParaDialog edits advanced parameters by writing directly into the owner's shared valuesArr.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//****************************************************************************
// Create or Edit Portal connection parameter settings.
//****************************************************************************

public class ParamDialog extends JDialog 
	implements ActionListener, WindowListener, ItemListener, Runnable,
	KeyListener

{

// Class Variables

private CardLayout wizardLayout = new CardLayout(5,5);
/**
 * Card panel holding "FirstPanel" (not added in edit mode) and "SecondPanel"; actions switch pages
 * by these names.
 */
private JPanel wizardPanel = new JPanel(wizardLayout);

private Frame frame;
/**
 * Container whose cursor becomes a wait cursor during loading and testing; myCursor keeps the
 * cursor to restore, and null means no restore is pending.
 */
private Container fCursor;
private Cursor myCursor = null;
/**
 * Dialog height used by initInstance and by the Back button; add-existing mode lowers it to 260.
 */
private int wHeight = 310;
/**
 * Heights of the parameter panels, chosen from the field counts: under 5 fields gives 130, 5 to 7
 * gives 290, otherwise 380.
 */
private int mHeight;
private int oHeight;

/**
 * Values stored in paramTypes by makeParametersForm from each parameter's attribute letters: 'a'
 * gives advanced, otherwise 'm' gives mandatory, otherwise optional.
 */
private final static int TYP_OPTIONAL  = 0;
private final static int TYP_MANDATORY = 1;
private final static int TYP_ADVANCED  = 2;
/**
 * Upper bound on fields per form; makeParametersForm truncates larger counts to this and reports
 * it.
 */
private final static int MAX_PARAMS = 20;

/**
 * Created in initInstance and started by the constructors; run() does nothing when called from any
 * other thread.
 */
Thread loadingThread;

private String ShLibTip = "Extends search path for shared libraries";

private JPanel firstPanel;

private JPanel secondPanel;

// First & Second Panels

private eSwingPanelFrame topPanel;
private JPanel topMiddlePanel;
private JPanel topMiddleDownPanel;
private JPanel topMiddleUpPanel;
private JPanel topMiddleUpPanelType;
private JPanel bottomPanel;

Dimension mpDimPas2 = new Dimension(120,20);

// Mandatory JPanel items
private GridBagLayout gb = new GridBagLayout();
private GridBagConstraints gbc = new GridBagConstraints();  

// Advanced JPanel items
private GridBagLayout gb1 = new GridBagLayout();
private GridBagConstraints gbc1 = new GridBagConstraints();
private OptParaDialog optDlg;
private eSwingPanelFrame topPanel2;
private JScrollPane topUpPanel2SP;
private JPanel topUpPanel2;
private JPanel topMiddlePanel2;
private JPanel bottomPanel2;
private JPanel advancedPanel2 ;
private JScrollPane advancedTopPanel2SP;
private JPanel advancedTopPanel2;
private JPanel advancedBottomPanel2;
private eSwingPanelFrame advancedTopOuterPanel2;

private eSwingLabel profileListLabel = new eSwingLabel("Connections", 70, 22);
private eSwingComboBox profileListChoice =
    new eSwingComboBox(100, 22);
private eSwingLabel typeLabel = new eSwingLabel("Type", 95, 22);
private eSwingComboBox templateChoice = new eSwingComboBox(90, 22);
private eSwingComboBox typeChoice = new eSwingComboBox(90, 22);
private eSwingLabel templateLabel = new eSwingLabel("Template", 95, 22);
private eSwingButton next2 = new eSwingButton("Next >");
private eSwingLabel profileName =
    new eSwingLabel("Connection Name", 95, 22);
private JTextField profileNameTF =
    new eSwingTextField("New Connection Name", 155, 22);
/**
 * firstFocus gets the focus after loading and after Back; firstMand is the first mandatory field
 * of the current parameter form, or null.
 */
private Component firstFocus = null;
private Component firstMand = null;

private eSwingButton ok = new eSwingButton("OK");
private eSwingButton btnAdvanced = new eSwingButton("Advanced", 90, 23);
private eSwingButton cancel = new eSwingButton("Cancel");
private eSwingButton back1 = new eSwingButton("< Back");
private eSwingButton test = new eSwingButton("Test");
private eSwingButton btnAll = new eSwingButton("All");

/**
 * Labels and fields for non-advanced parameters, packed in parameter order with advanced ones
 * skipped, so field index jj generally differs from parameter index i.
 */
private eSwingLabel[] mParamLabels = new eSwingLabel[MAX_PARAMS];
private JTextField[] mParamTFs = new JTextField[MAX_PARAMS];
/**
 * Both are indexed by parameter index and rebuilt by makeParametersForm for the current profile.
 */
private boolean[] bPasswordTypes;
private int[] paramTypes;

/**
 * Advanced counterparts of the mandatory arrays, filled by makeAdvParaForm only when the Advanced
 * dialog opens.
 */
private eSwingLabel[] oParamLabels = new eSwingLabel[MAX_PARAMS];
private JTextField[] oParamTFs = new JTextField[MAX_PARAMS];

private eSwingButton ok2 = new eSwingButton("OK");
private eSwingButton cancel2 = new eSwingButton("Cancel");

/**
 * Shown in the scroll pane instead of topUpPanel2 when the profile has no non-advanced parameters.
 */
WrappingLabel noMandFieldsLabel;
JPanel noMandFieldsPanel;
private JPanel jpWork;

private LxmpConnection lxmpNetConnect;

private String[] typesArr;
/**
 * Alternating entries: a type name String followed by a Vector of that type's template names, e.g.
 * [TypeA, [t1, t2], TypeB, [t3]]; the item handlers walk it in pairs.
 */
private Vector templatesByTypesVector = new Vector(10, 3);
private ProfileList profileList;   
/**
 * Number of names in profileList; a negative result from getProfiles signals a load failure.
 */
private int iKnownProfs;        
/**
 * parametersArr, valuesArr, valuesArrOld and attributesArr are parallel arrays with one entry per
 * parameter; valuesArrOld keeps the values as loaded so Cancel and failed tests can restore them.
 */
private String[] parametersArr;
private String[] valuesArr;
private String[] valuesArrOld;
private String[] attributesArr;
private Profile profile;
/**
 * Set only by the All button; getProfiles returns it in preference to the single profile.
 */
private Profile[] profArr = null;
/**
 * Result of the last checkValues call; Test and OK stop when it is false.
 */
private boolean ALL_VALID_VALUES = true;

// connection type
public final static int PROF_CREATE = 0; // create a connection
public final static int PROF_EDIT   = 1; // edit an existing connection
public final static int PROF_ADD_EXISTING = 2; // Add existing connection
/**
 * One of PROF_CREATE, PROF_EDIT or PROF_ADD_EXISTING, fixed by the constructor through
 * initInstance.
 */
private int MODE;
/**
 * True until loading ends; paint draws "Configuring..." while it is set.
 */
private boolean loadingFlg = true;
private boolean templates_filter = false;

/**
 * Set at the end of a successful load so paint() finishes the layout, and read by run() to decide
 * whether to keep the dialog open; paint() clears it after one pass.
 */
private boolean layoutFlg = false;
/**
 * initInstance sets this false, and copyProfiles returns -1 while it is false, so iProfsCopied
 * then stays -1 and no copy message appears.
 */
private boolean bCopyProfiles;
private boolean bRelativeLocation = false;
private int iProfsCopied;
private String strPortalProfile;
/**
 * Fatal message shown by run() after loading; errorReturn and the load exception handler set it.
 */
private String sReportMsg;
private Vector vBadConnections;
/**
 * Suffix appended to typed names: "@" + portal profile + "@" + host name, so "sales" with profile
 * "p1" on host "h1" becomes "sales@p1@h1".
 */
private String uniqueString;
private int m_param, o_param;
boolean default_allowed = false;
/**
 * When true and no value changed, OK closes without saving or testing; valuesChanged and
 * performTest reset it.
 */
private boolean bTestDone;
/**
 * Supplies the tree's connection list and duplicate check in add-existing mode; with fldCur it
 * must be set before the loading thread starts.
 */
LxActionListener lxer = null;
private String title = "New Connection";
private JDialog myDialog;
eSwingPanel msgPnl =
	new eSwingPanel(new FlowLayout(FlowLayout.LEFT, 15,5),
	370, 35, false);

private Folder fldCur;

// Constructor: create a connection

public ParamDialog(Frame frame, LxmpConnection lxmpNetConnect)
{
   // Create mode: bTestDone starts false, so OK always saves and tests a new profile, even with
   // unchanged values.
   super(LxPortal.parentFrame, "New Connection", true);
   initInstance(frame, lxmpNetConnect, null, PROF_CREATE);
   bTestDone = false; // don't skip test of new profile
   // Started only after initInstance has made the thread and the mode fields are set.
   loadingThread.start();
}

// Constructor: add existing connections

public ParamDialog(Frame frame, LxmpConnection lxmpNetConnect, LxActionListener lxer,
	Folder fldCur)
{
   super(LxPortal.parentFrame, "New Connection", true);
   initInstance(frame, lxmpNetConnect, null, PROF_ADD_EXISTING);
   this.lxer = lxer;
   this.fldCur = fldCur; // to check duplicates
   // Imported profiles start as tested, so OK with no edits closes without a test.
   bTestDone = true; // illegal profiles being imported
   loadingThread.start();
}

// Constructor: edit a connection

public ParamDialog(JDialog dialog, LxmpConnection lxmpNetConnect,
    Profile prof)
	
{
   super (LxPortal.parentFrame, "New Connection", true);
   // Edit mode takes its frame from the calling dialog and is placed 100 and 70 pixels from it;
   // bRelativeLocation stops windowOpened from recentring it.
   initInstance(JOptionPane.getFrameForComponent(dialog),
        lxmpNetConnect, prof, PROF_EDIT);
   setLocation(dialog.getLocation().x + 100, dialog.getLocation().y + 70);
   bRelativeLocation = true;
   bTestDone = true; // skip test on unchanged profile
   // initInstance returns before creating the thread when the edited profile is null, so the null
   // check skips loading entirely.
   if (loadingThread != null) loadingThread.start();
}

// Initialize Instance    

public void initInstance(Frame frame, LxmpConnection laMW,
    Profile prof, int mode)
{
   // Kept as the owner for every message box this class opens.
   myDialog = this;
   setVisible(false);
   fCursor = this;
   // The frame field comes from LxPortal.parentFrame, not from the frame argument.
   this.frame = LxPortal.parentFrame;
   this.lxmpNetConnect = laMW;
   vBadConnections = null;

   MODE = mode;
   profile = prof;
   bCopyProfiles = false; // not bCopyProfiles
   iProfsCopied = -1;     // number of profile copied
   if (MODE == PROF_EDIT)
   { title = "Edit Connection";
     setTitle(title);
     // With no profile to edit the dialog only shows a message; no loading thread is created.
     if (profile == null)
     { okMesg(title, "Connection is not valid or does not exist.");
       return;
     }
     // Fetched here so makeParametersForm reuses these names instead of requesting them again.
     parametersArr = profile.getParameters(lxmpNetConnect);
   }
   else
   if (MODE == PROF_ADD_EXISTING)
   { setTitle("List of Connections");
     title = "Existing Connection(s)";
     wHeight = 260;
   }
   setResizable(false);
   addWindowListener(this);
   // Width stays 400 in every mode; only the height varies.
   setSize(400, wHeight); // constant width of dialog
   if (!bRelativeLocation) newLocation(0, 0, this); // default width
   strPortalProfile = LxPortal.PROFILE;
   uniqueString = "@" + strPortalProfile + "@" + LxPortal.sHostName;
   
   // Not started here: the constructors first set lxer, fldCur and bTestDone, which loading and
   // the later buttons read.
   loadingThread = new Thread(this, "ParamDialog");

}

// Implements Runnable 

public void run() 
{
   if (Thread.currentThread() != loadingThread) return;
   boolean layoutLocalFlg;
   // Loading holds the dialog's lock; loadConnectionDialog returns false on every path, so
   // loadingFlg always ends false and success is signalled by layoutFlg, copied here for use after
   // the lock is released.
   synchronized(this)
   { loadingFlg = loadConnectionDialog();
     // Test if layoutFlg is set 
     // Procedure is divided into two
     //   paint() -> run() 
     //      (duplicate code needed)
     layoutLocalFlg = layoutFlg;
     
     // Restores the cursor if the load left one pending.
     if (myCursor != null)  {
     	fCursor.setCursor(myCursor);
     	myCursor = null;      
     }
     // Closes an Advanced dialog if one is still open.
     if (optDlg != null) 
     {
		optDlg.setVisible(false);				
		optDlg.dispose();
        optDlg = null;
     }

     if (firstFocus != null) firstFocus.requestFocus();
     repaint();
     // do not reset layoutFlg since paint() will happen
     // at a later stage	
   }

   // Shown outside the lock: the copy count when copying ran, otherwise any fatal load message.
   if (iProfsCopied >= 0)
	 {
	  okMesg("Copy Connections",
		iProfsCopied + " connection(s) copied.");
	 }
	 else
	 if (sReportMsg != null)
	 {
	  okMesg(title, sReportMsg); // fatal error -> done
	 }
   // Lists connections found in the tree but not on the server, which only
   // filterConnectionsPresent records.
   showBadConnections(); // any illegal ones ?
   
   // Test if layoutFlg was set not to do setVisible since
   // that is done by paint()  
   
   
   if (!layoutLocalFlg) 
   {
   	// Reached only when loading did not set layoutFlg, meaning it failed or found nothing; with
   	// layoutFlg set the dialog stays open and paint() completes it.
   	setVisible(false);
   	super.dispose();
   }
   
}

// Method showBadConnections

private void showBadConnections()
{
  // A null or empty list shows nothing; an empty list is reset to null.
  if (vBadConnections == null) return;
  if (vBadConnections.size() <= 0) // none there
  { vBadConnections = null;
    return;
  }

  String str0, str = 
   "Connection(s) present in tree, but not on server."
   + "\nUse Details button to view connection name(s)."
   + "\nPlease remove bad connections from your tree.";
   
  str0 = "";
  // Joins the descriptions one per line for the details section of the exception dialog.
  for (int i = 0; i < vBadConnections.size(); i++)
  { str0 = str0 + (String)vBadConnections.elementAt(i) + "\n";
  }
  ExceptionDialog exd =
     new ExceptionDialog("Illegal Connections", str, str0);
  // A non-zero returnId clears the list; zero keeps it.
  if (exd.returnId != 0)    vBadConnections = null;   
}

// Show JHL Exception

private void showJHLException(String id, JHLException jhle)
{ jhle.printStackTrace();
  String errMsg = "";
  String msg = jhle.getMessage();
  // Falls back to the exception's class name when it carries no message.
  if (msg == null)      errMsg = "Class: " + jhle.getClass().getName();
  else                  errMsg = "Details: " + msg;
  okMesg(title, id + " gives JHL exception.\n" + errMsg);
}

/**************** 
Inspect consistency of connections (tree vs server).
 
The following rules are applied. Discrepancies are registered in vBadConnections

- connection exists both in tree and on server 
	-> ok, do nothing

- connection exists only in a tree folder of the portal user 
	-> register as illegal, do not remove it from the tree
							
- connection whose name is already used in the folder or which is
  already present in the tree
       -> removed from profileList -> not a candidate for additions

- all other connections stay in profileList -> candidates for additions
***************/     

  private void filterConnectionsPresent()
  { String sConnName, sConnSelect, lxFolderName;
	  	    
    // ConnectionFolder entries for the current folder; the first pass checks them against the
    // server list, the second pass uses them to drop names already in the tree.
    Vector connsVec = lxer.getConnectionsList(1, fldCur);
     
    if (connsVec != null)
    { // Check if connections in profiles are present in tree
	  // otherwise they are illegal
	    Vector vecRejects = new Vector();
		for (int i = 0; i < connsVec.size(); i++)
		{ ConnectionFolder cf = 
		     (ConnectionFolder)connsVec.elementAt(i);
		  sConnName = cf.getConnectionProfile().getProfileName();
		  int ii;
		  // check if exists in profile list
		  for (ii = 0; ii < iKnownProfs; ii++)
		  { if (profileList.getProfileName(ii).equals(sConnName)) 
		      break;
		  }
		  // A tree connection whose name matches a loaded profile exactly is consistent and
		  // skipped.
		  if (ii < iKnownProfs) continue; // profile is ok
		  // it is illegal if in the tree of the portal user
		  if (cf.folderOwner.equals(strPortalProfile))
		  { // found in tree but not in profiles -> illegal
		    // Only tree entries owned by the portal profile are recorded, as "<selection name> in
		    // folder <folder name>"; others are ignored.
		    lxFolderName = cf.getParentFolder().lxFolderName;
		    LxmpUtils.ConsMesg("Connection " + sConnName
				+ " existing in tree, not on server");		
			vecRejects.addElement(
			  Profile.getSelectionName(sConnName) + " in folder "
				 + lxFolderName);
		  }
		}
		// Replaces vBadConnections only when something was rejected.
		if (vecRejects.size() > 0) vBadConnections = vecRejects;
	}
		
	// If profile present in tree remove it from profileList
	
	for (int i = iKnownProfs - 1; i >= 0; i-- ) 
	{ 
	  // Walks from the end so removeFromList(i) cannot shift entries not yet visited.
	  sConnName = profileList.getProfileName(i);
	  if (sConnName == null) continue;
	  sConnSelect = sConnName;	  
	  // Strips the suffix from the first '@' after position 0, so "sales@p1@h1" is checked as
	  // "sales"; a name starting with '@' is checked whole.
	  int ii = sConnSelect.indexOf("@");
	  if (ii > 0) sConnSelect = sConnSelect.substring(0, ii);
	  
	   // The folder check uses the stripped name, while the tree check below compares full names
	   // ignoring case; either match removes the profile from the candidates.
	   if (lxer.checkDuplicateName(fldCur, sConnSelect))
	    { // name already used in the folder
		 profileList.removeFromList(i);		  	
	    }
	    else
	    if (connsVec != null)
	    { 	    
		  for (int k = 0; k < connsVec.size(); k++)
		  { // Check if conn not already present in tree
		    ConnectionFolder cf = 
		     (ConnectionFolder)connsVec.elementAt(k);
		    String sF = cf.getConnectionProfile().getProfileName();
		    if (sF == null) continue;
		    if (sF.equalsIgnoreCase(sConnName))
		    { 
		     profileList.removeFromList(i);
		     break;
		    }
		  }
	    }
	}
	
	 // Recounts after removals so later loops stay within the list.
	 iKnownProfs = profileList.getNrConnections();
  }	 

// Method errorReturn
    
private boolean errorReturn(String sErr)
{ sReportMsg = sErr;
  loadingFlg = false;
  fCursor.setCursor(myCursor);
  myCursor = null;
  return false;
}
// Method loadConnectionDialog

private boolean loadConnectionDialog()
{
   String sStr;
   // Saves the portal cursor to restore later and shows a wait cursor while the server is queried.
   myCursor = LxPortal.LxCursor;
   fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // hour class cursor
   wizardPanel.setSize(400,wHeight);
   default_allowed = LxPortal.isDefaultConnectionAllowed;
   getContentPane().add(wizardPanel, BorderLayout.CENTER);
   
  try
  {
   // Edit mode already has its profile; the other modes load the server profile list.
   if (MODE != PROF_EDIT)
   {               
    iProfsCopied = copyProfiles("demo", "default");    
    String filter = null;
    int connRetrMode = 0;
    // Add-existing mode uses retrieval mode 1 and, when default connections are allowed, a filter
    // built from the short host name.
    if (MODE == PROF_ADD_EXISTING)
    { 
	 if (default_allowed)
       filter = "@default@" + lxmpNetConnect.getShortHostName();
	 connRetrMode = 1;
	}
    profileList = new ProfileList(lxmpNetConnect, connRetrMode);
    // Loads names that carry this dialog's suffix; a negative count is fatal.
    iKnownProfs = profileList.getProfiles(uniqueString, filter);

    if (iKnownProfs < 0) return errorReturn(profileList.getErrorDetails());
  
   }
   // If filtering removes every candidate there is nothing to add and loading stops with that
   // message.
   if (MODE == PROF_ADD_EXISTING)
   { filterConnectionsPresent();
	  if (iKnownProfs <= 0)
	   return errorReturn("All connections already present in your tree (or Recycle Bin).");
    
   }
   if (!templates_filter) 
   { 
     typesArr = null;
     // Only create mode fetches types; other modes leave typesArr null, so the width and template
     // steps below are skipped.
     if (MODE == PROF_CREATE)
     { 	 
 	  try
      {
       typesArr = TemplateList.getProfileTypes(lxmpNetConnect);	   
      }      
      catch(JHLException jhle)
      {        
        return errorReturn("Failed to get connection types.\nError: "
          + jhle.getMessage());
      }
     }
   }

   // Widen the type combo box to fit the longest type name
   FontMetrics fm = typeChoice.getFontMetrics(typeChoice.getFont());
   // Width is the longest type name plus 32, capped at 200: a 150-pixel name gives 182; the combo
   // is only ever widened.
   int iMax, iAdd;
   if (typesArr != null)
   { iMax = 0;
     iAdd = 0;
     for (int i = 0; i < typesArr.length; i++)   
	 { iAdd = fm.stringWidth(typesArr[i]);
       if (iAdd > iMax) iMax = iAdd;
	 }
     iMax += 32;
     if (iMax > 200) iMax = 200;
    
     if (iMax > typeChoice.getWidth())
        typeChoice.setBounds(typeChoice.getX(), typeChoice.getY(),
	     iMax, typeChoice.getHeight());
   }

   if (MODE == PROF_CREATE)
   {  // Initialize connections and types
	  iMax = 0;
	  iAdd = 0;
     // For each type, appends its name and then a Vector of its non-null templates, producing the
     // alternating layout of templatesByTypesVector; iMax tracks the longest template over all
     // types.
     for (int i = 0; i < typesArr.length; i++)
     {                          
      Vector templatesVector = new Vector(2, 3);     

      String[] aStr = new String[100];
	        
      sStr = typesArr[i];
      
      aStr = TemplateList.getTemplatesByType(sStr, lxmpNetConnect);    
   	  templatesByTypesVector.addElement(sStr);
	    
      for (int j = 0; j < aStr.length; j++)
	  { if (aStr[j] != null)
        { templatesVector.addElement(aStr[j]);
		  iAdd = fm.stringWidth(aStr[j]);
		  if (iAdd > iMax) iMax = iAdd;
        }

       }            
       templatesByTypesVector.addElement(templatesVector);    
     }
     // Same rule as the type combo: longest template plus 32, at most 200, only widened.
     iMax += 32;
     if (iMax > 200) iMax = 200;
    
     if (iMax > templateChoice.getWidth())
        templateChoice.setBounds(templateChoice.getX(), templateChoice.getY(),
	     iMax, templateChoice.getHeight());
     
 } // end if MODE == PROF_CREATE   

   }
   catch(Exception e)
   {
	// Any unexpected exception during loading becomes a fatal message shown by run().
	loadingFlg = false;
    fCursor.setCursor(myCursor);
    myCursor = null;
    String errMsg = e.getMessage();
    if (errMsg == null) errMsg = e.getClass().getName();
    errMsg = "\nDetails: " + errMsg;
    sReportMsg = "Exception in loadConnectionDialog." + errMsg;
    LxmpUtils.ConsMesg(sReportMsg);
    e.printStackTrace();
    firstFocus = null;
    return false; // issue fatal message and quit
   }

   // because all specific info is regarded none fatal
   String info;  
   int hPnl;
   String sTitlePnl;
   // Info text, panel height and frame title differ between adding existing connections and
   // creating one.
   if (MODE == PROF_ADD_EXISTING)
   { info = 
     "All unused connections of portal user "
       + strPortalProfile
		+ " are listed below. To add a connection: "
		+ "select one and press Next to proceed."
    ; 
    hPnl = 70;
    sTitlePnl = "Existing Connections";
   }
   else
   { info = "???"; // in case mode is set wrongly
     if (MODE == PROF_CREATE)
     info = "To create a connection, "
		 +"choose a connection type followed by a template. "
		 +"Enter a name for this connection and press Next to proceed.";
   
     hPnl = 55;
     sTitlePnl = "Connection Types";
     }

	  firstPanel = new eSwingPanel(new BorderLayout(), 400, 300, false);
	  eSwingPanel infoPanel = new eSwingPanel(new FlowLayout(
		  FlowLayout.CENTER,5,5), 385, hPnl, false);
	  WrappingLabel lblInfo = new WrappingLabel(info);
	  lblInfo.setBounds(0,0,360,55);
      
  infoPanel.add(lblInfo);  
  topPanel = 
        new eSwingPanelFrame(new BorderLayout(), sTitlePnl);
  topMiddleDownPanel = 
     new eSwingPanel(new FlowLayout(FlowLayout.LEFT,10,15),
		370, 40, false);

  bottomPanel = 
     new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40, false);
  bottomPanel.add(next2);
  
  // Only create mode asks for a name; typed characters are filtered by keyTyped.
  if (MODE == PROF_CREATE)
  {
          
   topMiddleDownPanel.add(profileName);
   profileName.setRequestFocusEnabled(false); // disable traversability
   topMiddleDownPanel.add(profileNameTF);
   profileNameTF.addKeyListener(this); // filter typed characters
   topMiddleUpPanel = new eSwingPanel(new FlowLayout(FlowLayout.LEFT,10,15),
		370, 40, false);
   topMiddleUpPanelType = new eSwingPanel(
	  new FlowLayout(FlowLayout.LEFT,10,15), 370, 40, false);
   topMiddleUpPanel.setBounds(20,0,370,40);
   topMiddleUpPanelType.setBounds(20,0,370,40);
    
  }
  else
  if (MODE == PROF_ADD_EXISTING)
  { topMiddleUpPanel = 
     new eSwingPanel(new FlowLayout(FlowLayout.CENTER,10,15),
        370, 80, false);
  }
  topMiddlePanel =
     new eSwingPanel(new BorderLayout(), 380, 140, false);

  if (MODE == PROF_ADD_EXISTING)
  {
   topMiddleUpPanel.add(profileListLabel);
   topMiddleUpPanel.add(profileListChoice); 
   topMiddlePanel.add(topMiddleUpPanel, BorderLayout.CENTER);
   
   // The All button exists only in LsPars.DEBUG_MODE.
   if (LsPars.DEBUG_MODE)
   { btnAll.addActionListener(this);
	 btnAll.setToolTipText(
	   "Import all existing connections that are not yet present.");

     JPanel jp = new JPanel(
	   new FlowLayout(FlowLayout.RIGHT,10,2));
	 jp.add(btnAll);
       
     topMiddlePanel.add(jp, BorderLayout.SOUTH);
   }

   firstFocus = profileListChoice;

   // Fills the combo in profileList order; a null name gets the placeholder "conn?" plus its index
   // so combo positions keep matching list indexes, which the Next handler relies on.
   if (!templates_filter)
   { for (int i = 0; i < iKnownProfs; i++)
     { sStr = profileList.getProfileName(i);
	   if (sStr == null) sStr = "conn?" + i;
	   profileListChoice.addItem(Profile.getSelectionName(sStr));
	 }
   }
   int iProfs = profileListChoice.getItemCount();
   // An empty list ends loading without layoutFlg or a message, so run() closes the dialog.
   if (iProfs <= 0)
   { firstFocus = null;
     return false; // quit
   }
   FontMetrics fm = profileListChoice.getFontMetrics(
		profileListChoice.getFont());
   int iMax = 0;
   int iAdd = 0;
   for (int i = 0; i < iProfs; i++)   
   { sStr = (String)profileListChoice.getItemAt(i);
	 iAdd = fm.stringWidth(sStr);
	 if (iAdd > iMax) iMax = iAdd;
   }
   iMax += 32;
   // Same widening rule as the type combo, with a 250-pixel cap.
   if (iMax > 250) iMax = 250;
    
   if (iMax > profileListChoice.getWidth())
        profileListChoice.setBounds(profileListChoice.getX(), profileListChoice.getY(),
   			iMax, profileListChoice.getHeight());
   if (!profileListLabel.isVisible()) 
        profileListLabel.setVisible(true);
   profileListLabel.setRequestFocusEnabled(false); // disable traversability 
  }
  else
  {
    // Only add-existing mode shows the connection list.
    profileListLabel.setVisible(false);
    profileListChoice.setVisible(false);
  } 
  
  if (MODE == PROF_CREATE)
  {
   topMiddleUpPanel.add(typeLabel);
   typeLabel.setRequestFocusEnabled(false); // disable traversability
      

   for (int i = 0; i < typesArr.length; i++)
   {
    typeChoice.addItem(typesArr[i]);
   }   
   
   // Add item listener that listens for changes in combo box selection 
   typeChoice.addItemListener(this);


   topMiddleUpPanel.add(typeChoice);
       
   topMiddleUpPanelType.add(templateLabel);
   templateLabel.setRequestFocusEnabled(false); // disable traversability
      
   // Add item listener for template events
   templateChoice.addItemListener(this);



   topMiddleUpPanelType.add(templateChoice);

   // Preloads the templates of the first type using the alternating vector: with [TypeA, [t1, t2],
   // TypeB, [t3]] and TypeA first, the pair at index 1 is used.
   int tSize = templatesByTypesVector.size();
   for (int i =0; i < tSize; )
   {
     Vector templatesVector = new Vector(2, 3);
         
     sStr = (String) typeChoice.getItemAt(0);
	 
     // A match leaves i on the following templates Vector; a miss steps i over it to the next type
     // name.
     if (sStr.equals(templatesByTypesVector.elementAt(i++)))
     {
	   templatesVector =	
	   (Vector) templatesByTypesVector.elementAt(i);        

       for (i =0; i < templatesVector.size(); i++)
	   { templateChoice.addItem(templatesVector.elementAt(i));
	   }
       // Several templates leave none selected and Next disabled until one is picked; a single
       // template disables the combo and enables Next.
       if (templatesVector.size() > 1)
       {
        templateChoice.setSelectedIndex(-1);
        next2.setEnabled(false);
        templateChoice.setEnabled(true);
       }
       else          
       {
        next2.setEnabled(true);
        templateChoice.setEnabled(false); // no choice
       }
       break;
	 }
     else
	  i++;
   }

   topMiddlePanel.add(topMiddleUpPanel, BorderLayout.NORTH);
   topMiddlePanel.add(topMiddleUpPanelType, BorderLayout.CENTER);
   topMiddlePanel.add(topMiddleDownPanel, BorderLayout.SOUTH);
  

   // The type combo gets the first focus in create mode.
   firstFocus = typeChoice;

  } // end if MODE == PROF_CREATE
      
  next2.addActionListener(this);
  // Add the items to the top panel.
  topPanel.add(infoPanel, BorderLayout.NORTH);
  topPanel.add(topMiddlePanel, BorderLayout.SOUTH);
    
  // Assemble the first wizard panel
  
  firstPanel.add(topPanel, BorderLayout.NORTH);
  firstPanel.add(bottomPanel, BorderLayout.SOUTH);

  // Buttons of the optional parameters dialog
   advancedBottomPanel2 = new
      eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40, false);
  // Components of the Advanced dialog, built here but added to an OptParaDialog only when Advanced
  // is pressed.
  advancedBottomPanel2.add(ok2);
  advancedBottomPanel2.add(cancel2);
    
  advancedTopPanel2SP = new JScrollPane();
  topUpPanel2SP = new JScrollPane();
  advancedTopPanel2SP.setSize(380,250);
  topUpPanel2SP.setSize(380,250);
   
  advancedTopPanel2 = new eSwingPanel(gb1, 330, 160, false);     
  topUpPanel2 = new eSwingPanel(gb, 330, 130, false);

  noMandFieldsLabel = new WrappingLabel(
	"There are no mandatory fields for this connection type and template.\r"+
	"To handle optional fields, click Advanced.\r"+
	"Click OK when all relevant parameter values are entered.");
         
  noMandFieldsLabel.setBounds(0,0,320,80);
  noMandFieldsPanel = new JPanel();
  Dimension noMandMaxsize= new Dimension (300,100);
  noMandFieldsPanel.setMinimumSize(noMandMaxsize);
  noMandFieldsPanel.setPreferredSize(noMandMaxsize);
  noMandFieldsPanel.add(noMandFieldsLabel);
  // A viewport keeps a single view, so each add replaces the last; the panel actually shown is
  // chosen later by adding jpWork.
  topUpPanel2SP.getViewport().add(topUpPanel2);
  topUpPanel2SP.getViewport().add(noMandFieldsPanel);
  advancedTopPanel2SP.getViewport().add(advancedTopPanel2);
    
  advancedPanel2 = new eSwingPanel(new BorderLayout(), 400, 350, false);


  WrappingLabel lblInfo2 = new WrappingLabel(
	"Additional parameters sometimes are requested by the component "
	  + "called via this connection.");
  lblInfo2.setBounds(0,0,370,35);
  msgPnl.add(lblInfo2);

  topMiddlePanel2 = 
     new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 390, 40, false);
  topMiddlePanel2.add(btnAdvanced);   
  btnAdvanced.addActionListener(this);

  secondPanel = new eSwingPanel(new BorderLayout(), 400, 360, false);
    
  topPanel2 = 
        new eSwingPanelFrame(new BorderLayout(), "Connection Details");
       
  advancedTopOuterPanel2 = 
      new eSwingPanelFrame(new BorderLayout(), "Optional Parameters");
      
  advancedTopOuterPanel2.add(advancedTopPanel2SP, BorderLayout.CENTER);
  advancedPanel2.add(advancedBottomPanel2, BorderLayout.SOUTH);
  advancedPanel2.add(advancedTopOuterPanel2, BorderLayout.CENTER);        
  topPanel2.add(topUpPanel2SP, BorderLayout.CENTER);
  topPanel2.add(topMiddlePanel2, BorderLayout.SOUTH);

  // Edit mode builds the parameter form now, since it starts on the second page; any exception
  // there ends loading.
  if (MODE == PROF_EDIT)
  { try
    { makeParametersForm();
    }
    catch (Exception e)
    { loadingFlg = false;
      fCursor.setCursor(myCursor);
      myCursor = null;
	  okMesg("Edit Connection",
		"Failed to retrieve attributes/values.");
      return  false;
    }
  }

  bottomPanel2 =
    new eSwingPanel(new FlowLayout(FlowLayout.RIGHT), 400, 40, false);
  // Back exists only where a first page exists, i.e. outside edit mode.
  if (MODE != PROF_EDIT)
  { bottomPanel2.add(back1);
    back1.addActionListener(this);
  }	
  bottomPanel2.add(ok);
  ok.addActionListener(this);
  bottomPanel2.add(cancel);
  cancel.addActionListener(this);
  bottomPanel2.add(test);
  test.addActionListener(this);	
	  
  secondPanel.add(topPanel2, BorderLayout.CENTER);
  secondPanel.add(bottomPanel2, BorderLayout.SOUTH);

     // Add the contents and show the  panel.
    String nam = "SecondPanel";
    // Edit mode registers and shows only the second page.
    if (MODE != PROF_EDIT)
    { nam = "FirstPanel"; 
      wizardPanel.add(firstPanel, nam);
    }
    
    wizardPanel.add(secondPanel, "SecondPanel");
    loadingFlg = false;
    fCursor.setCursor(myCursor);
    myCursor = null;
    // Shows the no-parameters note when the edited profile has no non-advanced parameters.
    if (MODE == PROF_EDIT)
    {  jpWork = topUpPanel2;
       if (m_param == 0) jpWork = noMandFieldsPanel;
       topUpPanel2SP.getViewport().add(jpWork);
    }  
    wizardLayout.show(wizardPanel, nam); 
    if (!wizardPanel.isVisible()) wizardPanel.setVisible(true);   
	// do not do setVisible
	// leave it for paint but do setLayoutFlg which happens
	   // during loadingThread.start();
	  layoutFlg = true;   
    // Returns false even on success; layoutFlg, set just above, tells run() and paint() that the
    // dialog is ready.
    return false;
    
}

// Action Performed

public void actionPerformed(ActionEvent ae)
{ actionMethod(ae);
}	

// Method setButtons

private void setButtons(boolean bFlag)
{
  // Also disables the buttons during save and test so they cannot be pressed again meanwhile.
  ok.setEnabled(bFlag);
  back1.setEnabled(bFlag);
  cancel.setEnabled(bFlag);
  test.setEnabled(bFlag);
}

// method copyProfiles
// Copy the profiles of one portal prefix to another prefix

private int copyProfiles(String sOldPrefix, String sNewPrefix)
{  int iErr = 0;
   // Returns -1 when copying is off; run() treats a negative count as "nothing copied".
   if (!bCopyProfiles) return -1;
   // Old and new suffixes, e.g. "x@demo@h1" becomes "x@default@h1" when the host name is "h1".
   String sOld = "@" + sOldPrefix + "@" + LxPortal.sHostName;
   String sNew = "@" + sNewPrefix + "@" + LxPortal.sHostName;
String sProf;
   ProfileList profileList = new ProfileList(lxmpNetConnect, 1);
   int iProfs = profileList.getProfiles(sOld, null);
   for (int i = 0; i < iProfs; i++)
   { sProf = profileList.getProfileName(i);
     if (sProf != null) 
     { int io = sProf.indexOf(sOld);
       // Keeps the text before the old suffix and appends the new one.
       sProf = sProf.substring(0, io) + sNew;
       try     
       { profileList.getProfileObj(i).copyProfile(sProf, -1, null,
	     lxmpNetConnect);	 
	     // Counts successful copies; failures are only printed.
	     iErr++;
       }
       catch (JHLException je)
       { System.out.println("++ copyProfiles: " + sProf
		 + " not created [" + je.getMessage() + "]");
       }
     }
   }
   // Number of profiles copied.
   return iErr;
}

// Method performTest

private boolean performTest(boolean bVerbose)
{   String sMsg = null;
    boolean bOK = false;
	
	// Reset first, so a failed or aborted test always requires a new one.
	bTestDone = false;
	
	try 
	{
	   // Saves the status text and restores it once the test returns.
	   sMsg = LxPortal.statusGet();
	   LxPortal.statusShow("Testing connection...");
	   myCursor = LxPortal.LxCursor;
       fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // class for hour cursor
	   bOK = profile.testProfile(lxmpNetConnect);
	   if (myCursor != null)
       { fCursor.setCursor(myCursor);
         myCursor = null;
       }
	   LxPortal.statusShow(sMsg);
	   sMsg = null;
	   // On failure the profile's error details are shown; on success a message appears only when
	   // bVerbose is set.
	   if (!bOK)
	   { sMsg = profile.getErrorDetails(lxmpNetConnect);
	   }
	   else
	   { if (bVerbose)
		 sMsg = "Test completed succesfully.";
		 bTestDone = true;
	   }

	   if (sMsg != null) // Open Message Box with Ok button
	      {
	       okMesg(title, sMsg);
	      }

	}
	catch (JHLException jhle)
	{
	   // On an exception the status text is restored only if the cursor was still pending.
	   if (myCursor != null)
	   { fCursor.setCursor(myCursor);
	     myCursor = null;
	     LxPortal.statusShow(sMsg);
	   }
	   showJHLException("Test Profile", jhle);
	}

	return bOK;
}

	/**
	 * True only when s starts with "c", has '#' after position 0 and a '-' after position 0 before
	 * it: "c-1#x" is true, while "cab#1" and "c#-x" are false.
	 */
	private boolean isTemporaryConnecton(String s)
	{
	boolean ret = false;
	// Check if it looks like a temporary connection
		if (s.startsWith("c")) 
		{ int i = s.indexOf("#");
		  if (i > 0)
		  { // if it contains a - before # it will be an
		    // illegal connection
		    String sTemp = s.substring(0,i);
		    i = sTemp.indexOf("-");
		    if (i > 0) ret = true;
		  }
		}
		return ret;
	  }

// Action Method
    
	private void actionMethod(ActionEvent ae)
	{
	int ii;
    Object obj;
    String sStr, sTemp;

    obj = ae.getSource();	
	if (obj == btnAdvanced)
	{ optDlg = new OptParaDialog(this, frame,
      this, title);
	  optDlg.setTitle("Advanced Parameters");
	  // Each press makes a new OptParaDialog and rebuilds the advanced fields from valuesArr, so
	  // earlier advanced edits reappear.
	  if (advancedTopPanel2.getComponentCount() > 0)
              advancedTopPanel2.removeAll();
	  makeAdvParaForm();
	  optDlg.getContentPane().add(	msgPnl, BorderLayout.NORTH);
      optDlg.getContentPane().add(advancedPanel2, BorderLayout.CENTER);

	  // The dialog is modal, so this call blocks until backToMandatory closes it.
	  if (!optDlg.isVisible()) optDlg.setVisible(true); 
	  return;
    }

    else if (obj == back1)      
	{ parametersArr = null;
      // Clearing the parameter arrays makes makeParametersForm fetch them again for the next
      // selection.
      attributesArr = null;
      valuesArr = null;
      topUpPanel2.removeAll();
      advancedTopPanel2.removeAll();
      topUpPanel2SP.getViewport().removeAll();
      // In create mode the profile made by Next is deleted, so pressing Next again creates it
      // afresh.
      if (MODE == PROF_CREATE) deleteProfile();
      setSize(400,wHeight);
      wizardLayout.show(wizardPanel,"FirstPanel");
      firstFocus.requestFocus();
      return;
    }
	else if (obj == btnAll)
	{ 
        // Any answer other than OK cancels the bulk import.
        if (okCancelMesg("Connections will be inserted without validation.") != 0)      			     return;

	  // Collects every candidate except names isTemporaryConnecton flags; jobDone then closes with
	  // them in profArr for getProfiles.
	  Vector vec = new Vector();
	  String s;
	  int iErrCount = 0;
	  for (int i = 0; i < iKnownProfs; i++)
	  { s = profileList.getProfileName(i);
		if (isTemporaryConnecton(s))
		{ iErrCount++;
		  continue;
		}
		try
        { profile = profileList.getProfileObj(i);
		  if (profile != null)
		   vec.addElement(profile);
	    }
		catch(JHLException jhle)
		{ showJHLException("Connection " + s, jhle);
		}		
	  }
	  if (vec.size() > 0)
	  { profArr = new Profile[vec.size()];
		for (int i = 0; i < profArr.length; i++)
		{ profArr[i] = (Profile)vec.elementAt(i);
		}
		jobDone();
      }

	  if (iErrCount > 0)
	  { s = "Skipped " + iErrCount + " temporary connections"; 
        okMesg(title, s);
        // When every candidate was skipped the dialog closes anyway, with nothing collected.
        if (iErrCount >= iKnownProfs) jobDone();	     
	  }
      return;
	}
    else if (obj == next2)
    {
      // Edit mode has no first page, so Next is ignored.
      if (MODE == PROF_EDIT) return;
      if (MODE == PROF_ADD_EXISTING)
      { // only existing connction inserted
        // The selected combo index is used directly as the profileList index, which the loading
        // order keeps aligned.
        String s = profileList.getProfileName(profileListChoice.getSelectedIndex());
   	    if (isTemporaryConnecton(s))
        { sStr = (String) profileListChoice.getSelectedItem();
		  sStr = "Connection " + sStr + " could be a temporary connection.\n" 
		    + "Do you want to proceed?";
          if (MessageDialog.yesNoMessage(title, sStr) != 0) return;		   
        }
        try
        { profile = profileList.getProfileObj(profileListChoice.getSelectedIndex());
        }      
        catch(JHLException jhle)
        { profile = null;
        }
	    sStr = (String) profileListChoice.getSelectedItem();
        if (profile == null)
        {
		  sStr = "Failed to add connection " + sStr + ".";   
          okMesg(title, sStr);
          return;
        }
		// Names containing '#' are added without editing parameters
		if (sStr.indexOf("#") > 0) 
		{ setVisible(false);
          super.dispose();
		  return;
		}
		// Builds the form for the existing profile and focuses the first mandatory field, the
		// first field, or Advanced when no field is shown.
		makeParametersForm();
        jpWork = topUpPanel2;
        Component focusComp;
        if (m_param == 0) 
        { jpWork = noMandFieldsPanel;
          focusComp = btnAdvanced;
        }
        else
        { focusComp = firstMand;
          if (firstMand == null) focusComp = mParamTFs[0];
        }
        topUpPanel2SP.getViewport().add(jpWork);
        wizardLayout.show(wizardPanel,"SecondPanel");
        focusComp.requestFocus();
        return;
       }
       // Checks run in order: only letters, digits and '_'; at most 50 characters; unique with
       // suffix, ignoring case; at least 3 characters. The first failure shows a message and keeps
       // the focus on the name.
       sStr = profileNameTF.getText().trim();
       int iLen = sStr.length();
       for (int i = 0; i < iLen; i++)
       { char cc = sStr.charAt(i);
         if (cc == '_') continue;
         if (!Character.isLetterOrDigit(cc))
         { profileNameTF.setText(sStr);
           okMesg("New Connection",
		  "Connection name cannot have space(s) "
		  + "or special characters.");
		  	
           profileNameTF.requestFocus();
           return;
         }
        }
        if (iLen > 50)
        { profileNameTF.setText(sStr);
		  okMesg(title, "Name exceeds maximum length of 50 characters.");
		   	  
          profileNameTF.requestFocus();
          return;
        }
        String templateType = (String) typeChoice.getSelectedItem();
        String templateName = (String) templateChoice.getSelectedItem();

		// Uniqueness is checked on the full suffixed name, matching how profileList stores names.
		sStr = sStr + uniqueString;
		boolean bExists = false;
		for (ii = 0; ii < iKnownProfs; ii++)
		{ sTemp = profileList.getProfileName(ii);
		  if (sTemp == null) continue;
		  if (sStr.equalsIgnoreCase(sTemp))
		  { bExists = true;
            okMesg(title, "Connection name already exists.");		   	                    
            profileNameTF.requestFocus();
		    break;
		  }						
		}
		if (bExists) return;
		if (iLen < 3)
		{
		  okMesg(title, "Name must be at least 3 characters long.");		   		
		  profileNameTF.requestFocus();
		  return;
		}
        profile = null;
        try
        {
          // Creating the Profile registers it on the server; a JHLException is reported and stops,
          // while other exceptions are only logged and leave profile null.
          profile = new  Profile(sStr, false, templateName, templateType,
	         lxmpNetConnect);
		}
       catch (JHLException jhle)
       { profile = null;
         showJHLException(title, jhle);
		 return;
       }
       catch (Exception e) 
       { LxPortal.writeLog(this, "failed to create connection "
	     + sStr, 32);
         e.printStackTrace();
	   }
       if (profile == null)
       { okMesg(title, "Connection not created.");   	     
         return;
       }
      
       // Same form setup as the add-existing path, plus laying out the viewport after swapping its
       // view.
       makeParametersForm();
       jpWork = topUpPanel2;
       Component focusComp;
       if (m_param == 0) 
       { jpWork = noMandFieldsPanel;
         focusComp = btnAdvanced;
       }
       else
       { focusComp = firstMand;
         if (firstMand == null) focusComp = mParamTFs[0];
       }
       topUpPanel2SP.getViewport().add(jpWork);
       topUpPanel2SP.getViewport().doLayout();
       wizardLayout.show(wizardPanel,"SecondPanel");
       focusComp.requestFocus();
   }
   else if (obj == cancel)
   {  
	  // Cancel closes an Advanced dialog, deletes a profile created by this dialog, and otherwise
	  // saves the old values back if anything was changed.
	  if (optDlg != null)
	  {  optDlg.setVisible(false); 
		 optDlg.dispose();
         optDlg = null;
	  }
      if (MODE == PROF_CREATE)
      { deleteProfile(); // relax if not successful
      }
      else
      if (valuesChanged(valuesArr, valuesArrOld))
      { saveProfile(valuesArrOld);      
      }
      // In add-existing mode getProfile then returns null, marking that nothing was added.
      if (MODE == PROF_ADD_EXISTING) profile = null;
	  jobDone();
	  return;
   }
   else if (obj == test)
   {  checkValues();
      if (!ALL_VALID_VALUES) return;
      setButtons(false);
	  // Saves the entered values and tests them; if the test fails outside create mode the old
	  // values are saved back, while create mode keeps them since Cancel deletes that profile.
	  if (saveProfile(valuesArr))
           if (!performTest(true))
		      if (MODE != PROF_CREATE)
                    saveProfile(valuesArrOld);
      setButtons(true);
	  return;
   }

   else if (obj == ok)
   { checkValues();
      if (!ALL_VALID_VALUES) return;
      // OK skips the save and test only when values are unchanged and a test already passed;
      // otherwise it closes only after a successful save and test.
      if (!valuesChanged(valuesArr, valuesArrOld) && bTestDone)
      {
    	// No changes made - just OK it
		jobDone();
		return;
      }
	  setButtons(false);
	  if (saveProfile(valuesArr))
      { if (performTest(false))
	    { jobDone();
	      return;
	    }
      }
      setButtons(true);      
      return;
   }
}

// Method jobDone  
   
private void jobDone()
{  
    // Closing the main dialog also closes an open Advanced dialog.
    if (optDlg != null) // close advanced dialog
	{
	 	optDlg.setVisible(false);				
		optDlg.dispose();
        optDlg = null;
	}
	setVisible(false);
    super.dispose();
}
    
// Method valuesChanged  
   
private boolean valuesChanged(String[] vNew, String[] vOld)
{ boolean bChanged = false;
  // Compares the first parametersArr.length entries; any difference also clears bTestDone, so
  // changed values must pass a new test.
  for (int i = 0; i < parametersArr.length; i++)
  {
    if (!vNew[i].equals(vOld[i]))
    { bChanged = true;
	  bTestDone = false; // changed values need a new test
      break;
	}
  }
  return bChanged;
}

// Check Values

private void checkValues()
{
  String sVal, sParam;
  ALL_VALID_VALUES = true;
  // With no parameter list every value counts as valid.
  if (parametersArr == null) return;
  int jj = 0;
  for (int i = 0; i < parametersArr.length; i++)
  {
    // Advanced parameters have no field on this form; jj counts the form's fields alongside
    // parameter index i.
    if (paramTypes[i] == TYP_ADVANCED) continue;
    sParam = parametersArr[i];
	// Stops at the field array's capacity, MAX_PARAMS.
	if (jj >= mParamTFs.length) return;
	sVal = mParamTFs[jj].getText();
	// Password values keep their spaces; other values are trimmed.
	if (!bPasswordTypes[i]) sVal = sVal.trim();
	if (paramTypes[i] == TYP_MANDATORY)
	{ if (sVal.length() <= 0)
      { okMesg(title,
         "Value for parameter " + sParam + " is mandatory.");
        ALL_VALID_VALUES = false;
        mParamTFs[jj].requestFocus();
        return;
      }
    }
    // Attribute 'b' marks a yes/no value: "yes" or "No" become "YES" or "NO", empty passes unless
    // mandatory, and anything else is rejected.
    if (attributesArr[i].indexOf('b') >= 0)
    { if (sVal.equalsIgnoreCase("yes")) // repair value
        sVal = "YES";
      else
      if (sVal.equalsIgnoreCase("no"))
        sVal = "NO";
      else            
      if (sVal.length() > 0) // contains other
      { okMesg(title,
         "Value for parameter " + sParam + " must be Yes or No.");
        ALL_VALID_VALUES = false;
        mParamTFs[jj].requestFocus();
        return;
      }
    }
	
    // Values are copied into valuesArr one by one, so an early return leaves the entries before
    // the failing field already updated.
    jj++;
    valuesArr[i] = sVal;
  } // end check loop
}

// Method deleteProfile

private void deleteProfile()
{
    try
    {
        if (profile != null)
            profile.deleteProfile(lxmpNetConnect);
    }
    catch (JHLException jhle)
    {
        showJHLException("Delete Profile", jhle);
    }
  // Cleared even when the server delete failed.
  profile = null;
}

// Method saveProfile

private boolean saveProfile(String[] vArr)
{
    boolean bok = false;

    // Without a profile nothing is saved and false is returned.
    if (profile == null) return bok;
    // All values are set on the profile locally first, then saved in one call.
    for (int i = 0; i < parametersArr.length; i++)
    {
        profile.setValue(parametersArr[i], vArr[i]);
    }
	
	try
    {
        bok = profile.saveProfile(lxmpNetConnect);
        if (!bok)
        {
            String strErrorMsg = "Error while saving connection parameters.";
           // a better message, show the error details of the connection
            LxmpError stLxmpError = lxmpNetConnect.getErrorInfo();
            // Appends the connection's error text when one is available.
            if (stLxmpError != null)
                strErrorMsg += "\nDetails: " + stLxmpError.Text;

			okMesg(title, strErrorMsg);
       
        }
    }
    catch (JHLException jhle)
    {
        showJHLException("Save Profile", jhle);
    }
    // After a failed save the profile's local values are reset to valuesArrOld.
    if (!bok)
      for (int i = 0; i < parametersArr.length; i++)
        profile.setValue(parametersArr[i], valuesArrOld[i]);
	return bok;
}				

/**
 * Lays out count label/field pairs in two columns, one pair per row: labels in column 0 with width
 * 1, fields in column 1 with gridwidth 0, GridBagConstraints.REMAINDER, which ends the row.
 */
private void setFieldConstraints(GridBagConstraints gbc, 
		  GridBagLayout gb1,  eSwingLabel[] l,  JTextField[] t, int count)
{
Insets iLabel = new Insets(0, 30, 0, 10); 
Insets iText = new Insets(0, 10, 0, 30); 
  for (int i = 0; i < count; i++)
  { setGbConstraints(gbc, 0, i, 1, iLabel, 0);            
    gb1.setConstraints(l[i], gbc);
    setGbConstraints(gbc, 1, i, 0, iText, 0);           
    gb1.setConstraints(t[i], gbc);
  }
 }
    
// Method makeAdvParaForm

private void makeAdvParaForm()
{  JTextField tt = mParamTFs[0];
  // The password field font comes from mParamTFs[0], which makeParametersForm always creates
  // before this can run.
  Font fnt = tt.getFont();
  Dimension dm;
  String sStr;
  int i, ii;
  ii = 0;
  // Walks the advanced parameters in order, filling slot ii for each until o_param slots are used.
  for (i = 0; i < parametersArr.length; i++)
  { if (paramTypes[i] != TYP_ADVANCED) continue;
    oParamLabels[ii] =
       new eSwingLabel("O Parameter " + ii + "");
	oParamLabels[ii].setSize(120, 23);
    oParamLabels[ii].setText(parametersArr[i]);
    oParamLabels[ii].setRequestFocusEnabled(false);
    sStr = oParamLabels[ii].getText();

	if (sStr.startsWith("LIBRARY_PATH"))
        oParamLabels[ii].setToolTipText(ShLibTip);
    else
       oParamLabels[ii].setToolTipText(null);
    // Password parameters get a JPasswordField with the regular font and a minimum size of 120 by
    // 20.
    if (bPasswordTypes[i]) 
    { oParamTFs[ii] = new JPasswordField();
      oParamTFs[ii].setFont(fnt);
      oParamTFs[ii].setMinimumSize(mpDimPas2);
    }
    else
    { oParamTFs[ii] = new eSwingTextField();
    }
    oParamTFs[ii].setSize(120,20);
	// Fields start from valuesArr, so values accepted earlier in this dialog reappear.
	sStr = valuesArr[i];
    oParamTFs[ii].setText(sStr);
    dm = oParamTFs[ii].getMinimumSize();
    oParamTFs[ii].setMaximumSize(dm);
    oParamTFs[ii].setPreferredSize(dm);
	ii++;
	if (ii >= o_param) break;
  }
  setFieldConstraints(gbc1, gb1, oParamLabels, oParamTFs, o_param);
  // Panel height from the count: under 5 gives 130, 5 to 7 gives 290, more gives 380.
  oHeight = 380;
  if (o_param < 5) oHeight = 130;
  else
  if (o_param < 8) oHeight = 290;
  advancedTopPanel2.setBounds(0,0,330,oHeight);
  for (i = 0; i < o_param; i++)
  {
	advancedTopPanel2.add(oParamLabels[i]);
	advancedTopPanel2.add(oParamTFs[i]);
  }
  advancedTopPanel2.doLayout();
  advancedTopPanel2SP.doLayout();
}

// Method makeParametersForm

private void makeParametersForm()
{   btnAdvanced.setEnabled(true);
    // A missing profile only shows a message; the arrays from any earlier form stay as they were.
    if (profile == null)
    { okMesg(title, "Connection is undefined.");
      return;
	}
    // Fetched only when not already set, as initInstance does for edit mode.
    if (parametersArr == null) 
       parametersArr = profile.getParameters(lxmpNetConnect);
    attributesArr = profile.getAttributes();
    // valuesArr becomes a copy of the profile's values and valuesArrOld a second copy, so edits
    // touch neither the profile's array nor the snapshot used for restores.
    valuesArr = profile.getValues();
    valuesArrOld = new String[parametersArr.length];
    for (int i = 0; i < parametersArr.length; i++) 
       valuesArrOld[i] = valuesArr[i];
    valuesArr = valuesArrOld;
    valuesArrOld = new String[parametersArr.length];  
    
	Dimension dm;
	String sStr, sTxt;
	int i, ii;

	m_param = 0;
    o_param = 0;
    bPasswordTypes = new boolean[parametersArr.length];
    paramTypes = new int[parametersArr.length];
    // From each attribute string: 'p' marks a password; without 'a' the parameter is counted in
    // m_param as mandatory with 'm' or optional without it; with 'a' it is advanced. E.g. "mp" is
    // a mandatory password, "" an optional field.
    for (i = 0; i < parametersArr.length; i++)
    { valuesArrOld[i] = valuesArr[i];
      boolean bPassword = false;
      if (attributesArr[i].indexOf('p') >= 0)
      { bPassword = true;
      }
      bPasswordTypes[i] = bPassword;
    
      if (attributesArr[i].indexOf('a') < 0)
      { m_param++;
        paramTypes[i] = TYP_MANDATORY;
        if (attributesArr[i].indexOf('m') < 0)
   		   paramTypes[i] = TYP_OPTIONAL;
      }
      else
      { o_param++;
        paramTypes[i] = TYP_ADVANCED;
      }
    }   
    // Counts above the array size are cut to it with a message; the extra parameters get no field.
    if (o_param > oParamLabels.length)
    { okMesg(title, "Number of advanced parameters (" + o_param + ") "
	    + "exceeds maximum.\nOnly " + oParamLabels.length
		   + " parameters will be handled.");
	  o_param = oParamLabels.length;
    }
	if (m_param > mParamLabels.length)
    { okMesg(title, "Number of parameters (" + m_param + ") exceeds maximum.\n"
		 + "Only " + mParamLabels.length
		   + " parameters will be handled.");
	  m_param = mParamLabels.length;
    }
    
	// Created first so its font is available for password fields, whether or not slot 0 is
	// replaced below.
	mParamTFs[0] = new eSwingTextField();
  	Font fnt = mParamTFs[0].getFont();
  	firstMand = null;
	ii = 0;
	for (i = 0; i < parametersArr.length; i++)
	{ if (paramTypes[i] == TYP_ADVANCED) continue;
      mParamLabels[ii] =
       new eSwingLabel("M Parameter " + ii + "");
      mParamLabels[ii].setSize(120, 23);
      mParamLabels[ii].setText(parametersArr[i]);
      mParamLabels[ii].setRequestFocusEnabled(false);
      sStr = mParamLabels[ii].getText();
      if (sStr.startsWith("LIBRARY_PATH"))
        sTxt = ShLibTip;
      else
      if (paramTypes[i] == TYP_MANDATORY)
        sTxt = "Mandatory parameter";
      else
        sTxt = "Optional parameter";
  	
      mParamLabels[ii].setToolTipText(sTxt);
      
	  if (bPasswordTypes[i]) 
      { mParamTFs[ii] = new JPasswordField();
        mParamTFs[ii].setFont(fnt);
        mParamTFs[ii].setMinimumSize(mpDimPas2);
      }
      else
      { mParamTFs[ii] = new eSwingTextField();
      }
      
	  mParamTFs[ii].setSize(120,20);
	  // Mandatory labels are red, and the first mandatory field is kept for focusing.
	  if (paramTypes[i] == TYP_MANDATORY)
	  { if (firstMand == null)
          firstMand = mParamTFs[ii];
	    mParamLabels[ii].setForeground(Color.red);
      }
	  // Create mode fields start empty, so checkValues replaces the template's values with what is
	  // typed.
	  if (MODE != PROF_CREATE)
        mParamTFs[ii].setText(valuesArr[i]); // PROF_EDIT 
	  dm = mParamTFs[ii].getMinimumSize();
      mParamTFs[ii].setMaximumSize(dm);
      mParamTFs[ii].setPreferredSize(dm);
   	  ii++;
	  if (ii >= m_param) break;
	} // for		

    // Panel height as for the advanced form; with 8 or more fields the dialog itself is also
    // resized to 400 by 380.
    mHeight = 380;
    
	if (m_param < 5) mHeight = 130;
    else
    if (m_param < 8) mHeight = 290;
    else
	  setSize(400, mHeight);  
     // Constraints are set for every pair before the pairs are added to the panel below.
     setFieldConstraints(gbc, gb, mParamLabels, mParamTFs, m_param);
	topUpPanel2.setBounds(0,0,330,mHeight);
	topUpPanel2.doLayout();
    topUpPanel2SP.doLayout();
	for (i = 0; i < m_param; i++)
    { topUpPanel2.add(mParamLabels[i]);
	  topUpPanel2.add(mParamTFs[i]);
    }
    // Advanced is disabled when the profile has no advanced parameters.
    if (o_param == 0) btnAdvanced.setEnabled(false);
  
}

/**
 * Returns the dialog's answer code; callers treat 0 as OK.
 */
private int okCancelMesg(String sStr)
{
 return MessageDialog.okCancelMessage
         (title, sStr, myDialog);
}

private void okMesg(String tt, String sStr)
{
 MessageDialog.okMessage(tt, sStr, myDialog);
}

  // Window Listener  

  public void windowClosing(WindowEvent e)
  {
   // iAction is fixed at 1, so closing the window always ends with jobDone.
   int iAction = 1;
   if (myCursor != null)
   { fCursor.setCursor(myCursor);
     myCursor = null;
   }

   if ((profile != null))
   {
      // Same rollback as Cancel, except that values are restored only once the form has been built
      // (valuesArr non-null).
      if ((MODE == PROF_CREATE))
      { deleteProfile();     
      }
      else
      { if (valuesArr != null && valuesChanged(valuesArr, valuesArrOld))
        { saveProfile(valuesArrOld);      
        }
      }
	  // In add-existing mode getProfile then returns null.
	  if (MODE == PROF_ADD_EXISTING) profile = null;
   }

   if (iAction != 0)
   { jobDone();
   }
   else
   { if (!isVisible()) setVisible(true);
   }
  }

  public void windowIconified(WindowEvent e)
  {
  }
  
  public void windowDeiconified(WindowEvent e)
  {
  }
  public void windowClosed(WindowEvent e)
  {
  }

  public void windowActivated(WindowEvent e) 
  { 
  }

  public void windowDeactivated(WindowEvent e) 
  {
  }
  
  /**
   * Recentres on screen unless the dialog was placed relative to its caller.
   */
  public void windowOpened(WindowEvent e)
   { if (!bRelativeLocation) newLocation(0, 0, this); // default width
   }

   // Information Methods

   public Profile getProfile()
   {
      // Null after a cancelled create or add, or after a failed delete in create mode.
      return profile;
   }

   // Methods below implemented for edit list
   
   public Profile[] getProfiles()
   {  if (profArr != null) return profArr;
      // Without profArr the single current profile is wrapped in a one-element array, or null is
      // returned.
      if (profile == null) return null;
      Profile[] profiles = new Profile[1];
      profiles[0] = profile;
      return profiles;
   }

   // Set Grid Bag Constraints

    private void setGbConstraints(GridBagConstraints gbc,
        int gridx, int gridy, int gridwidth, Insets insets, int ipadx)
    { gbc.gridx = gridx;
        // The one constraints object is overwritten for each component;
        // GridBagLayout.setConstraints stores a copy, so the reuse does not change earlier
        // components.
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = insets;
        gbc.ipadx = ipadx;
        gbc.ipady = 0;
    }

    /**
     * Only selection events matter; deselection events are ignored.
     */
    public void itemStateChanged(ItemEvent ie) 
    { if (ie.getStateChange() != ItemEvent.SELECTED) return;
      
	  // A new type reloads the template combo by the same pair walk as loading, reading the pair
	  // that follows the matching type name.
	  if (ie.getSource()  == typeChoice)
      { firstFocus = typeChoice;
		templateChoice.removeAllItems();
		int tSize = templatesByTypesVector.size();
		String sStr;
        for (int i =0; i < tSize; )
        { Vector templatesVector = new Vector(2, 3);
	       
	      sStr = (String) typeChoice.getSelectedItem();
          if (sStr.equals(templatesByTypesVector.elementAt(i++)))
          { templatesVector =
			 (Vector) templatesByTypesVector.elementAt(i);
	        for (i =0; i < templatesVector.size(); i++)
			{  
	          templateChoice.addItem(templatesVector.elementAt(i));
		    }
            // Several templates require a choice before Next; a single one enables Next at once.
            if (templatesVector.size() > 1)
            { templateChoice.setSelectedIndex(-1);
              templateChoice.setEnabled(true);
	          next2.setEnabled(false);
             }
             else
             { templateChoice.setEnabled(false);
                next2.setEnabled(true);
             }
             break;
           }
           else
              i++;
        }
      }
      else
      if ((ie.getSource()  == templateChoice) &&
		  (templateChoice.getSelectedIndex() >= 0))
      { next2.setEnabled(true);
        // Picking a template with an index of 0 or more enables Next and makes that combo the
        // focus target after Back.
        firstFocus = templateChoice;
	  }
    }

  /**
   * Paints a waiting message during loading; after loading, when layoutFlg is set, lays out once
   * and restores the cursor.
   */
  public void paint(Graphics g)
  { super.paint(g);

    // The text is placed about 30 pixels left of the centre of the dialog.
    if (loadingFlg) 
		{ g.drawString("Configuring...", getBounds().width/2 - 30,
              getBounds().height/2);
        if (myCursor != null)
	    { fCursor.setCursor(  new Cursor(Cursor.WAIT_CURSOR));
        }
     } 
	 else
	 if (layoutFlg)
	 { // loading done and layout done so do here
	   // setVisible since skipped in run() 	  
	   doLayout();
       // Runs once per successful load, since the flag is cleared below.
       validate();
	   fCursor.setCursor(LxPortal.LxCursor);
	   layoutFlg = false;  
	 }
				
  }
      
  /**
   * Modal dialog for advanced parameters that uses the owner's ok2/cancel2 buttons, field arrays
   * and valuesArr directly, so accepted values reach the owner's next save.
   */
  static class OptParaDialog
   extends JDialog implements WindowListener, ActionListener
  {
   String mTitle;
   int nHeight;
   private final ParamDialog owner;

   public OptParaDialog(ParamDialog pDialog,
	 Frame frame, JDialog dlg, String mTitle)
   {
    super(JOptionPane.getFrameForComponent(dlg), "Optional Parameters", true);
    owner = pDialog;
	this.mTitle = mTitle;
    setResizable(false);
    nHeight = 380;
    // Height from the owner's advanced count: under 5 gives 290, 5 to 7 gives 310, more gives 380.
    if (pDialog.o_param < 5) nHeight = 290;
    else
    if (pDialog.o_param < 8) nHeight = 310;
    setLocation(dlg.getLocation().x + 30,
		dlg.getLocation().y + 30);
    setSize(400,nHeight);
    // Listeners go on the owner's shared buttons; backToMandatory removes them so a later instance
    // does not also receive these events.
    pDialog.ok2.addActionListener(this);
    pDialog.cancel2.addActionListener(this);
	pDialog.ok2.setEnabled(true);
    pDialog.cancel2.setEnabled(true);
    addWindowListener(this);
   }
   
   /**
    * Stores each advanced value in the owner's valuesArr; empty values always pass, and yes/no
    * parameters accept only yes or no in any case, stored as "YES" or "NO".
    */
   private boolean checkAdvParams()
   {
    ParamDialog dlg = owner;
    String sVal;
    int jj = 0;
	boolean bOk = true;
    for (int i = 0; i < dlg.parametersArr.length; i++)
    { if (dlg.paramTypes[i] != TYP_ADVANCED) continue;
      if (jj >= dlg.oParamTFs.length) return bOk;
      sVal = dlg.oParamTFs[jj].getText();
	  if (!dlg.bPasswordTypes[i]) sVal = sVal.trim();
	  // Passwords keep their spaces; other values are trimmed before this check.
	  if (dlg.attributesArr[i].indexOf('b') >= 0)
      if (sVal.length() > 0) // has value                       
      { if (sVal.equalsIgnoreCase("yes")) // repair value
          sVal = "YES";
        else
        if (sVal.equalsIgnoreCase("no"))
          sVal = "NO";
	    else { bOk = false;
               MessageDialog.okMessage(mTitle, "When a value for parameter " + dlg.parametersArr[i]
                  + " is specified,\nit must be Yes or No.", this);
               dlg.oParamTFs[jj].requestFocus();
               return bOk;
             }
      }
	  jj++;
	  dlg.valuesArr[i] = sVal;
	}
    return bOk;
  }
  
  public void actionPerformed(ActionEvent ae)
  {
    advActionMethod(ae);
  }
  
  /**
   * Used for OK after validation, for Cancel and for closing the window; Cancel therefore leaves
   * valuesArr as it was.
   */
  private void backToMandatory()
  {
    ParamDialog dlg = owner;
    dlg.btnAdvanced.setEnabled(true);
	dlg.setButtons(true);
	dlg.optDlg.setVisible(false);				
	dlg.optDlg.dispose();
	dlg.optDlg = null;
	dlg.ok2.removeActionListener(this);
	dlg.cancel2.removeActionListener(this);
	dlg.btnAdvanced.requestFocus();
  }

  private void advActionMethod(ActionEvent ae)
  {
    Object obj = ae.getSource();
    ParamDialog dlg = owner;
    // Only OK validates and stores values; a rejected value keeps the dialog open.
    if ((obj == dlg.ok2))
    { if (!checkAdvParams()) return;
    }
    backToMandatory();
  }

  /**
   * Closing the window acts like Cancel.
   */
  public void windowClosing(WindowEvent e)
  {
    backToMandatory();
  }

	public void windowIconified(WindowEvent e)
  { }

  public void windowDeiconified(WindowEvent e)
  { }
  public void windowClosed(WindowEvent e)
  {
  }

  public void windowActivated(WindowEvent e) 
  {    
  }

  public void windowDeactivated(WindowEvent e) 
  { 
  }
  
  public void windowOpened(WindowEvent e)
  { 
  }

  } // end Class OptParaDialog

// Method newLocation

	private void newLocation(int iHor, int iVert, JDialog dlg)
	{
	// Centres a 400-wide, 320-high box and then shifts it: on a 1920x1080 screen with no offset
	// the corner is at (760, 380).
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	int wDial = 400;
	int lDial = (dim.width - wDial) / 2 + iHor;
	int iReal = (dim.height - 320) / 2 - iVert;
	Point pp = new Point(lDial, iReal);
	dlg.setLocation(pp);
	}

// Implements KeyListener

public void keyPressed(KeyEvent e)
{
}

public void keyReleased(KeyEvent e)
{
}

	/**
	 * Limits name typing: backspace passes, typing stops at 50 characters of trimmed text, and
	 * only letters, digits and '_' are accepted.
	 */
	public void keyTyped(KeyEvent e)
	{
	   if (e.getSource() == profileNameTF)      {
	   char ch = e.getKeyChar();
	   	// allow delete key
	   	if (ch == 0x08) return;      
	    // Typing in the name makes that field the focus target after Back.
	    firstFocus = profileNameTF;      
	    if (profileNameTF.getText() != null) {

           String sText = profileNameTF.getText().trim();
	   	 if (sText.length() >= 50) { 
	    	e.consume();
	    	return;
	     }
	     }
	     // Consuming the event drops the character before it reaches the field.
	     if (!(Character.isLetterOrDigit(ch) || (ch == '_')))  e.consume();
	   }
	 }       
}
