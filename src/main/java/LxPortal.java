/*
 * Applet that hosts the portal: the constructor detects the JVM vendor and guesses the browser,
 * then init reads applet parameters (file limit, logon and desktop sizes, look and feel) and calls
 * run, which opens the login connection and shows the logon card. After a logon, loadPortal builds
 * the desktop, switches to the "deskTop" card and resizes the page through the JavaScript function
 * loginSize. Much state is static and shared with other classes: the login connection, host and
 * code-base strings, and user settings that setupParams and updateParams write to CustomParams.txt
 * and initParams reads back. Logging runs through a bit-masked log file opened by openPortalLogger
 * and written by writeLog. logoutFromTree, stop and destroy all end in closeMyConnections.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Main entry.
 *
 */
public class LxPortal extends JApplet implements AppletStub, Runnable {
    public static final int       CFG_INSTANCE  = 1;
    public static final int       CFG_DEFINITIONS = 2;
    public static final String    imgOpdBackground = "html/OPD-background.jpg";
    /**
     * root folder that getFullPath puts in front of every relative configuration path
     */
    private static final String   sCfgTop       = "services";

    /** the desktop for navigation tree **/
    private eDeskTop              deskTop;

    /** for javascript context calls **/
    private JSObject              window = null;

    /** the tree menu name **/
    private String                treeMenuName;

    /** the params passed with the tree menu **/
    private String[]              treeMenuParameters = null;

    /** the horizontal menu bar for portal options **/
    private String                menuBarName;

    /** the associated parameters **/
    private String[]              menuBarParameter = null;

    /** portal login configuration **/
    private static final Color    loginDefaultColor  = Color.white;
    /**
     * logon background colour, replaced by the third SIZELOGIN token when it decodes as a number
     */
    public  static       Color    loginColor         = loginDefaultColor;
    private static final int      loginDefaultWidth  = 394;
    private static final int      loginDefaultHeight = 226;
    /**
     * effective logon size: the site login details set it first, then SIZELOGIN overrides it when
     * both of its values are positive
     */
    public  static       int      loginWidth         = loginDefaultWidth;
    public  static       int      loginHeight        = loginDefaultHeight;
    /**
     * added to the site width only, never to a SIZELOGIN width
     */
    public  static       int      loginExtraWidth    = 0;
    /**
     * desktop size used once loadPortal has run; positive SIZEDESKTOP values replace it, and init
     * copies it into portalWidth/portalHeight
     */
    private static       int      initPortalWidth  = 810;
    private static       int      initPortalHeight = 560;

    /** hex for 5 M-bytes **/
    protected static     int      iFileLimit = 0x500000;


    public static         LxMenuItem  lmiConfig    = null;
    private        boolean        bWindowsStyle = true;
    /**
     * current applet size, updated on every setSize call
     */
    public static  int            portalWidth;
    public static  int            portalHeight;
    public static final Cursor    LxCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    public static int             mailOption = -1;
    /** mail settings of the user (keys Mailer.KEYS), kept in CustomParams.txt **/
    public static Hashtable       mailParams = new Hashtable();
    /**
     * path of the desktop background image; null means no background (written as "background =
     * off")
     */
    public static String          imgBackground;
    public static boolean         bLxPortalDbg      = false;
    protected static prFolder     prFld             = new prFolder();
    public static final String    sIconAbout         = "/html/Infor-aboutlogo.jpg";
    public static final String    sIconLinkBig      = "/html/addlinkbexec.gif";
    public static final String    sIconLinkSmall    = "/html/addlinksexec.gif";
    public static final String    sIconScheduler     = "/html/calendar.gif";
    public static final String    sIconQuestionSmall = "/html/ConnectionMonitors_16.gif";
    public static final String    sIconQuestionBig  = "/html/ConnectionMonitors_32.gif";
    public static final String    sIconConnectionSmall = "/html/Connections_16.gif";
    public static final String    sIconConnectionBig   = "/html/Connections_32.gif";
    public static final String    sIconEvtCritSmall = "/html/critical16.gif";
    public static final String    sIconScanSmall    = "/html/CustomizedChannels16.gif";
    public static final String    sIconScanBig      = "/html/CustomizedChannels32.gif";
    public static final String    sIconDocBig       = "/html/documentbig.gif";
    public static final String    sIconFld         = "/html/folder.gif";
    public static final String    sIconFldClose    = "/html/folderclosesmall.gif";
    public static final String    sIconFldOpen     = "/html/folderopensmall.gif";
    public static final String    sIconHelp        = "/html/help16.gif";
    public static final String    sIconShareSmall   = "/html/neighbour16.gif";
    public static final String    sIconShareBig    = "/html/neighbour32.gif";
    public static final String    sIconNetworkSmall = "/html/network16.gif";
    public static final String    sIconNetworkBig   = "/html/network32.gif";
    public static final String    sIconConnectedSmall = "/html/OutpostConnected_16.gif";
    public static final String    sIconConnectedBig = "/html/OutpostConnected_32.gif";
    public static final String    sIconNotConnectedSmall = "/html/OutpostNotConnected_16.gif";
    public static final String    sIconNotConnectedBig = "/html/OutpostNotConnected_32.gif";
    public static final String    sIconDocSmall     = "/html/smalldoc.gif";
    public static final String    sIconSplash       = "/html/splashscreen.jpg";
    public static final String    sIconUserSmall    = "/html/user16.gif";
    public static final String    sIconUserBig      = "/html/user32.gif";
    public static final String    sIconEvtWarnSmall = "/html/warning16.gif";
    public static final String    sIconWelcome      = "/html/WizardWelcome.jpg";
    /**
     * selects how setSize behaves; setLoginSize sets it to 0 and loadPortal sets it to 1
     */
    private static       int      initialState = 0;   // 0 = login, 1 = desktop
    public static final Font      mainFont = new Font("Dialog", Font.PLAIN, 11);

    public static             RepCache cachedQuestions;

    /** known servers (ServerInfo) **/
    public static Vector vAllServers = new Vector();
    /**
     * cleared only when loadPortal has finished building the desktop
     */
    boolean loadingFlg = true;
    boolean loggedOn  = false;

    /** used to generate a text dump for reading a folder **/
    public static boolean bSourceDump = true;

    public static final boolean bXmlDump = true;

    public static boolean bDownloadTest = false;

    public static final boolean bOnlyStatusConnectedServers = true;
    public static final boolean bDeleteOutputAfterRead = false;
    /**
     * host values are taken from the document base in initialize; sCodeBase is the prefix that
     * makeURLstring puts on every resource path
     */
    public static String HOSTPROTOCOL;
    public static String HOSTNAME;
    public static String sHostName;
    public static int HOSTPORT;
    public static String IPADDRESS;
    public static ServerInfo localServer;
    public static String sCodeBase;
    /**
     * names the profile folder for CustomParams.txt and is part of the log file names
     */
    public static String PROFILE;
    public static Frame parentFrame = null;
    public static String serverDirectory = null;
    public static String USERID   = null;

    /** flag is set to true by logoutFromTree **/
    public static boolean ISLOGGEDOUT = false;
    /**
     * replaced by setVersionDetails when it gets a well-formed version string
     */
    public static String sPortalName  = "OnePoint Diagnostics";
    public static String sPortalTitle = "OnePoint Diagnostics";
    public static String sPortalFullVersion = "3.2.*.*";
    public static String sPortalMajVersion = "3.2";
    public static String sPortalMinVersion = "*.*";
    /**
     * while true, forcedLogout and logoutFromTree with a save activity save the tree, and a return
     * to logon warns that changes are lost
     */
    public static boolean LxTreeChanged = false;
    public static boolean bCheckLockedFolders = false;
    private static String statusMsg;

    /** param options BEG */
    public static boolean isDefaultConnectionAllowed = false;

    public static boolean useTaskExecutor    = true;

    public static boolean portNumberFixed    = true;
    public static boolean bUseUTF8           = true;

    /** param options END */
    public static boolean SetupChanged    = false;
    /**
     * captured in initialize; the static helpers loadImage, showDocument and statusShow need
     * initialize to have run first
     */
    private static AppletContext stAContxt;
    private static URL docBase;
    private static URL codeBase;
    private Container cont;
    /**
     * holds two cards, "logonMainPanel" added in initialize and "deskTop" added in loadPortal
     */
    private CardLayout wizardLayout = new CardLayout();
    private JPanel wizardPanel = new JPanel(wizardLayout);
    static front logonPanel;

    /**
     * shared login connection, created by makeLoginConnection only when null and reset to null by
     * closeMyConnections, so the next openLoginConnection builds a new one
     */
    public static LxmpConnection lxmpLogin = null;
    static UserManager userManagerLogin = null;
    private static LxActionListener lxal = null;
    /**
     * single-bit trace levels; debugLevel combines them as a mask, e.g. 6 enables
     * TRACE_INFORMATION and TRACE_WARNING
     */
    public static final int TRACE_FLOW     = (1 << 0);
    public static final int TRACE_INFORMATION  = (1 << 1);
    public static final int TRACE_WARNING  = (1 << 2);
    public static final int TRACE_ERROR_LOW   = (1 << 3);
    public static final int TRACE_ERROR_MEDIUM   = (1 << 4);
    public static final int TRACE_ERROR_HIGH  = (1 << 5);
    public static final int TRACE_ERROR_CRITICAL   = (1 << 6);
    /**
     * maps each trace bit to its name for the level column that writeLog prints
     */
    private static Hashtable logInformation = new Hashtable();
    /**
     * instance initializers fill the static table each time an applet is constructed; put returns
     * the previous mapping, which these fields keep
     */
    Object flowEntry = logInformation.put(new Integer(TRACE_FLOW), (Object) new String("TRACE_FLOW"));
    Object informationEntry = logInformation.put(new Integer(TRACE_INFORMATION), (Object) new String("TRACE_INFORMATION"));
    Object warningEntry = logInformation.put(new Integer(TRACE_WARNING), (Object) new String("TRACE_WARNING"));
    Object errorLowEntry = logInformation.put(new Integer(TRACE_ERROR_LOW), (Object) new String("TRACE_ERROR_LOW"));
    Object errorMediumEntry = logInformation.put(new Integer(TRACE_ERROR_MEDIUM), (Object) new String("TRACE_ERROR_MEDIUM"));
    Object errorHighEntry = logInformation.put(new Integer(TRACE_ERROR_HIGH), (Object) new String("TRACE_ERROR_HIGH"));
    Object errorCriticalEntry = logInformation.put(new Integer(TRACE_ERROR_CRITICAL), (Object) new String("TRACE_ERROR_CRITICAL"));
    /**
     * debugMode is 1 only while a log file opened through initParams is active; closePortalLogger
     * resets it to 0
     */
    public static int debugLevel = 0;
    private static final boolean bDebugLevel = false;
    public static int debugMode = 0;
    public static String debugPath = "";
    /**
     * true once the old log has been archived, so reopening in the same session does not archive
     * it again
     */
    static boolean logFileRenamed = false;
    static FileWriter logFileWriter;
    /**
     * null means logging is off; writeLog then returns at once
     */
    static PrintWriter pr = null;
    JLabel loadLabel = new JLabel("Loading...");
    Thread loadThread;
    public static boolean bSunStyle = false;
    /**
     * browser code: 0 Internet Explorer, 1 Netscape, 2 Firefox; negative values mean undetermined
     * (-1 no path, -2 empty path, -3 unknown entry, -4 not yet checked)
     */
    public static int iBrowser = -4;

    // Constructor
    public LxPortal() throws Exception {
        /** a Sun/Oracle JVM may use the system look & feel on Windows **/
        String sVendor = NetworkUtilities.readProperty("java.vendor");
        // compares the first three letters of the vendor, so "Sun Microsystems" and "Oracle
        // Corporation" both set bSunStyle
        String xSS = sVendor.substring(0,3);
        if (xSS.equalsIgnoreCase("sun") || xSS.equalsIgnoreCase("ora")) {
            bSunStyle = true;
        }
        /** Find the browser being used **/
        String sPath = NetworkUtilities.readProperty("java.library.path");
        // the browser is guessed from the first entry of the library path, which is split on ';'
        if (sPath != null) {
            StringTokenizer st = new StringTokenizer(sPath,";");
            if (st.hasMoreTokens()) {
                String sPath1 = st.nextToken();
                // indexOf > 0 means a match at the very start of the entry does not count
                if ((sPath1.indexOf("Netscape")) > 0) {
                    iBrowser = 1;
                }
                else if ((sPath1.indexOf("Internet Explorer")) > 0) {
                    iBrowser = 0;
                }
                else if ((sPath1.indexOf("Firefox")) > 0) {
                    iBrowser = 2;
                }
                else {
                    iBrowser = -3;
                }
            }
            else {
                iBrowser = -2;
            }
        }
        else {
            // without a library path the constructor throws, so the applet is never created
            iBrowser = -1;
            Exception ex = new Exception("Error reading java.library.path");
            throw ex;
        }
        // the static question cache is replaced each time an instance is constructed
        cachedQuestions = new RepCache();
    }

    /** reads the applet parameters, sets the look & feel and shows the
     * logon screen
     */
    public void init() {
        setBackground(Color.lightGray);
        // only the value "yes" (any case) turns on the JavaScript debug output of printJSobj
        String sDebg = getParameter("DEBUGPORTAL");
        if (sDebg != null && sDebg.equalsIgnoreCase("yes")) {
            bLxPortalDbg = true;
        }

        // only "no" turns off the Windows system look and feel
        String sWind = getParameter("LIKEWINDOWS");
        if (sWind != null && sWind.equalsIgnoreCase("no")) {
            bWindowsStyle = false;
        }
        // limits below 0x100000 (1048576) and unparsable values are rejected and the default
        // 0x500000 stays; e.g. "2000000" is taken, "500000" is ignored
        String sFileLimit = getParameter("FILELIMIT");
        if (sFileLimit != null) {
            int parValue = -1;
            try {
                parValue = new Integer(sFileLimit).intValue();
                if (parValue < 0x100000) {
                    parValue = -1;
                }
            }
            catch (Exception ignore) {
                parValue = -1;
            }
            if (parValue > 0) {
                iFileLimit = parValue;
            }
        }
        // site param for login wiz screen size if set
        int[] loginDet = LxmpUtils.getLoginDetails();
        // a zero first element means there are no site login details; elements 0, 1 and 2 serve as
        // width, height and extra width
        if (loginDet[0] != 0) {
            loginExtraWidth = loginDet[2];
            loginWidth = loginDet[0] + loginExtraWidth;
            loginHeight = loginDet[1];
        }
        // SIZELOGIN is "width|height|colour|height2", e.g. "500|300|0xFFFFFF" gives a 500 by 300
        // logon screen on white; tokens after the fourth are not read
        String sLogin = getParameter("SIZELOGIN");
        if (sLogin != null) {
            int iLWid = 0;
            int iLHig = 0;
            StringTokenizer st = new StringTokenizer(sLogin, "|");
            int i = st.countTokens();
            for (int xx = 0; xx < i; xx++) {
                switch (xx) {
                case 0:  iLWid = Integer.parseInt(st.nextToken());  break;
                case 1:  iLHig = Integer.parseInt(st.nextToken());
                         // width and height are applied together, so a zero or negative in either
                         // keeps both earlier values
                         if (iLWid > 0 && iLHig > 0) {
                            loginWidth = iLWid;
                            loginHeight = iLHig;
                         }
                         break;
                case 2:
                     try {
                         // Integer.decode accepts decimal, "0x" or "#" hex, and a leading 0 for
                         // octal; a bad value goes back to white
                         loginColor = new Color(Integer.decode(st.nextToken()).intValue());
                     }
                     catch (NumberFormatException nfe) {
                         loginColor = loginDefaultColor;
                     }
                     break;
                case 3:
                     // the fourth token replaces the height only for a Sun/Oracle JVM in Netscape
                     // or Firefox (iBrowser 1 or 2), not in Internet Explorer
                     if (bSunStyle && (iBrowser > 0)) {
                          int xiLHig = Integer.parseInt(st.nextToken());
                          if (xiLHig > 0) {
                              loginHeight = xiLHig;
                          }
                     }
                }
            }
        }
        // on Windows the system look and feel is used only when the vendor is Sun/Oracle and
        // LIKEWINDOWS is not "no"; every other system gets the cross-platform one
        String sPl = NetworkUtilities.readProperty("os.name");
        if (sPl.indexOf("Windows") >= 0) {
           if (bSunStyle && bWindowsStyle) {
               setLookAndFeel(this, UIManager.getSystemLookAndFeelClassName());
           }
           else {
               NetworkUtilities.setLookAndFeel(this); // default
           }
        }
        else {
            setLookAndFeel(this, UIManager.getCrossPlatformLookAndFeelClassName());
        }
        /** SIZEDESKTOP == [(int) width | (int) height] || null */
        sLogin = getParameter("SIZEDESKTOP");
        // SIZEDESKTOP "900|600" sets 900 by 600; a single token changes only the width, and
        // non-positive values are ignored
        if (sLogin != null) {
            StringTokenizer st = new StringTokenizer(sLogin, "|");
            int i = st.countTokens();
            if (i > 0) {
                int porWid = Integer.parseInt(st.nextToken());
                if (porWid > 0) {
                    initPortalWidth = porWid;
                }
                if (i > 1) {
                    int porHig = Integer.parseInt(st.nextToken());
                    if (porHig > 0) {
                        initPortalHeight = porHig;
                    }
                }
            }
        }
        // the desktop size is fixed here, before any setSize call updates portalWidth/portalHeight
        portalWidth  = initPortalWidth;
        portalHeight = initPortalHeight;
        LxmpUtils.DebgMesg("++ desktop: "+initPortalWidth+" * "+initPortalHeight);
        LxmpUtils.DebgMesg("++ login  : "+loginWidth+" * "+loginHeight);
        // a "Loading..." label shows until run replaces it with the wizard panel
        cont = getContentPane();
        cont.setLayout(new BorderLayout());
        cont.setBackground(Color.lightGray);
        loadLabel.setHorizontalAlignment(JLabel.CENTER);
        loadLabel.setBackground(Color.lightGray);
        cont.add(loadLabel, BorderLayout.CENTER);
        // run is called directly rather than on a new thread, so the logon screen is built before
        // init returns
        run();
    }

    /**
     * debug-only helper that reads the value of the page's JavaScript object sRes and prints it
     * with the caller's tag and number; as a side effect it caches the JavaScript window
     */
    private void printJSobj(String st, int ln) {
        if (!bLxPortalDbg) return;
        try {
           /** obtains the context for JavaScript calls **/
           window = JSObject.getWindow(this);
           String sRes = null;
           String sDat = "No jsObj";
           // a missing sRes object or a blank value only changes the text that is printed
           JSObject sObj = (JSObject) window.getMember("sRes");
           if (sObj != null) {
               sDat = (String) sObj.getMember("value");
               if (sDat != null && sDat.trim().length() > 0) {
                   sRes = sDat;
               }
               else {
                   sDat = "no sRes data";
               }
           }
           else {
               sDat = "null jsObj";
           }
           if (sRes != null) {
               System.out.println(st+"\tLxPortal line "+ln+"\n\t" +sRes);
           }
           else {
               System.out.println("++ printJSobj["+ln+"]: "+sDat);
           }
        }
        catch (Exception jse) {
            System.out.println("++ printJSobj["+ln+"]: exception = "+jse.getMessage());
            jse.printStackTrace();
        }
    }

    /** resize both the window and the HTML stub **/
    private void selfResize(int wid, int hig) {
        // arguments for the page's JavaScript function loginSize, which receives width and height
        Object[] jspar = new Object[2];
        jspar[0] = new Integer(wid);
        jspar[1] = new Integer(hig);
        // the JavaScript window is fetched lazily; a failure is ignored and only logged below
        if (window == null) {
            try {
                window = JSObject.getWindow(this);
            } catch (Exception e) {} // ignore
        }
        if (window == null) {
            LxmpUtils.DebgMesg("++ window == null");
        } else {
            window.call("loginSize", jspar);
            printJSobj("Java.selfResize\t\t\t"+wid+" * "+hig, 416);
        }
    }

    /** resize both the window and the HTML stub */
    private void setLoginSize() {
        // resizes the page to the logon size and puts setSize back into logon mode
        selfResize(loginWidth, loginHeight);
        initialState = 0;
    }

    private void initialize() {
        try {
            loadLabel.setText("Initializing settings...");
            // the enclosing frame is kept for wait cursors and dialogs in other methods
            parentFrame = JOptionPane.getFrameForComponent(this);
            docBase =  getDocumentBase();
            codeBase = getCodeBase();
            stAContxt = getAppletContext();
            // host, port and protocol of the page are stored for later URL building
            String sServer = docBase.getHost();
            int    iPort   = docBase.getPort();
            String sProto  = docBase.getProtocol();
            HOSTPROTOCOL = sProto;
            HOSTNAME = sServer.toLowerCase();
            sHostName = HOSTNAME;
            HOSTPORT = iPort;
            sCodeBase = HOSTPROTOCOL+"://"+HOSTNAME+":"+HOSTPORT;
            loadLabel.setText("Opening connection...");
            // the login connection must exist before the logon panel is created with this applet
            makeLoginConnection();
            loadLabel.setText("Preparing logon screen...");
            logonPanel = new front(this);
            wizardPanel.add(logonPanel, "logonMainPanel");
            wizardLayout.show(wizardPanel, "logonMainPanel");
        }
        catch(Exception e) {
            // any failure leaves logonPanel unset, so run stops and the loading label stays on
            // screen
            MessageDialog.okMessage("LxPortal: Exception\nError: "+e.getMessage());
        }
    }

    public void run() {
        initialize();
        // nothing more is shown when initialize could not build the logon panel
        if (logonPanel == null) {
            return;
        }
        // swaps the loading label for the card panel that holds the logon screen
        cont.remove(loadLabel);
        cont.add(wizardPanel, BorderLayout.CENTER);
        try {
            // resizing through JavaScript can fail when no browser window is reachable; the logon
            // screen is still shown
            setLoginSize();
        }
        catch (Exception e) {
            MessageDialog.okMessage("LxPortal.run: Exception\nError: "+e.getMessage());
        }
        this.setVisible(true);
        this.requestFocus();
        cont.requestFocus();
        cont.validate();
        logonPanel.requestFocus();
        logonPanel.setTextFocus();
        repaint();
    }

    /** Builds and shows the desktop after logon
     * @return a boolean indicating an error
     */
    public boolean loadPortal() {
        // a return of true means no login connection exists; later failures are only logged, so
        // every other path returns false
        if (lxmpLogin == null) {
           return true; //error
        }
        ToolObj.initToolArray();
        try {
            parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            window = JSObject.getWindow(this);
            // when the library path did not identify the browser, navigator.appName is checked,
            // and only Internet Explorer is recognised here
            if (iBrowser < 0) {
                String xNav = (String) ((JSObject) window.getMember("navigator")).getMember("appName");
                if (xNav.indexOf("Internet Explorer") > 0) {
                    iBrowser = 0;
                }
            }
            logonPanel.setVisible(false);
            deskTop = new eDeskTop(this);
            deskTop.setParentApplet(this);

            deskTop.setScriptObject(window);
            // the desktop may grow to the screen size less 30 pixels of height
            Dimension mxDim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
            mxDim.height-= 30;
            deskTop.setMaximumSize(mxDim);
            wizardPanel.add(deskTop, "deskTop");
            treeMenuName = getParameter("TREEMENU");
            menuBarName = getParameter("MENUBAR");
            int sp = 0;
            // the tree menu receives one parameter, the current profile
            treeMenuParameters = new String[sp + 1];
            treeMenuParameters[sp++] = PROFILE;
            String menuBarPar = getParameter("MENUBARPARAMS");
            if (menuBarPar != null) {
                // MENUBARPARAMS is a '|' separated list, e.g. "a|b" gives two menu bar parameters
                StringTokenizer st = new StringTokenizer(menuBarPar, "|");
                menuBarParameter = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    menuBarParameter[i++] = st.nextToken();
                }
            }
            try {
                // navigation is loaded only when both TREEMENU and MENUBAR are given; its failures
                // are logged and the desktop is shown anyway
                if (menuBarName != null && treeMenuName != null) {
                    deskTop.loadNavigation(treeMenuName, treeMenuParameters, menuBarName, menuBarParameter);
                }
            }
            catch (Exception jhx) {
                LxmpUtils.ConsMesg("Exception while loading portal");
                jhx.printStackTrace();
            }
            LxTreeChanged = false;
            statusShow("Done");
            wizardLayout.show(wizardPanel, "deskTop");
            // from here on, setSize sizes only the applet and no longer the logon panel
            initialState = 1;
            selfResize(initPortalWidth, initPortalHeight);
            wizardPanel.doLayout();
            wizardPanel.validate();
            loadingFlg = false;
        }
        catch (JSException jse) {
            // a failure to reach the JavaScript window is reported on the console, and the method
            // still returns false
            LxmpUtils.ConsMesg("Internal Failure: could not get JS window ["+
                jse.getMessage()+"]");
        }
        catch (Exception je) {
            LxmpUtils.ConsMesg("LxPortal.loadPortal()"+
                " failed.\n"+LxmpUtils.getExceptionText(je));
            je.printStackTrace();
        }
        // focus and the normal cursor are restored even after a failure above
        if (lxal != null) {
            lxal.setInitialFocus();
        }
        parentFrame.setCursor(LxCursor);
        this.doLayout();
        this.validate();
        LxmpUtils.DebgMesg("++ LxPortal.loadPortal ready");
        return false; // no error
    }

    /** applet, NOT to be confused with the method setSize(xWid, xHig) */
    public void appletResize(int xxx, int yyy) {
        /** not used */
    }

    /**
     * on applet stop, tries a full logout that saves the tree, and on failure still closes all
     * connections
     */
    public void stop() {
        try {
            forcedLogout();
        }
        catch (Exception lex) {
            closeMyConnections(true);
            lex.printStackTrace();
            MessageDialog.okMessage("Failure during forced logout "+
                           "[tree state not properly saved]");
        }
        if (deskTop != null) {
            // the desktop is stopped whether or not the logout succeeded
            deskTop.stop();
        }
    }

    public static void setActionListener(LxActionListener lal) {
        lxal = lal;
    }

    public static Font getMainFont() {
        return mainFont;
    }

    public static void setMainFont(Component comp) {
        comp.setFont(mainFont);
    }

    public static TitledBorder makeTitledBorder(String title) {
        TitledBorder tb = new TitledBorder(title);
        if (mainFont != null) {
            tb.setTitleFont(mainFont);
        }
        return tb;
    }

    /**
     * closes the login connection and every other open connection, clears the user, closes the log
     * file and requests finalization and garbage collection; with bClose false and a live login
     * connection it only logs and returns
     */
    private void closeMyConnections(boolean bClose) {
        if (lxmpLogin != null) {
            if (!bClose) {
                LxmpUtils.ConsMesg("LxPortal.finalize() prematurely called [ignored]");
                return;
            }
            lxmpLogin.closeLxmpConnection();
            lxmpLogin = null;
        }
        /** closes all other open LxmpConnections **/
        LxmpConnection.closeAllOpenConnections();
        // the user id is cleared even when no login connection existed
        USERID = null;
        /** close the portal logger **/
        closePortalLogger();
        LxmpUtils.DebgMesg("++ LxPortal.closeMyConnections: open LXMPs = "+
            LxmpConnection.vOpenCons.size());
        // finalization and garbage collection are requested so that the closed connections are
        // released
        System.runFinalization();
        System.gc();
    }

    /**
     * closes connections again in case stop did not already do it, then destroys the desktop
     */
    public void destroy() {
        closeMyConnections(true);
        if (deskTop != null) {
            deskTop.destroy();
        }
    }

    /** applet, NOT to be confused with size(xWid, xHig) */
    public void setSize(int xxx, int yyy) {
        // in logon state the logon panel, the root pane and any desktop all get the new bounds; in
        // desktop state only the applet bounds change
        portalWidth = xxx;
        portalHeight = yyy;
        String sPrx = "Java.setSize\t\t\t"+xxx+" * "+yyy;
        /** at login state ****************/
        if (initialState == 0) {
            if (logonPanel != null) {
                logonPanel.setBounds(0, 0, xxx, yyy);
                logonPanel.doLayout();
                logonPanel.validate();
            }
            super.setBounds(0, 0, xxx, yyy);
            super.getRootPane().setSize(xxx, yyy);
            if (deskTop != null) {
                deskTop.setBounds(0, 0, xxx, yyy);
            }
            this.doLayout();
            this.validate();
            printJSobj(sPrx, 750);
            return;
        }
        super.setBounds(0, 0, xxx, yyy);
        this.doLayout();
        this.validate();
        printJSobj(sPrx, 771);
    }

    /**
     * resolves the path against the code base and loads it through the applet context; a failure
     * shows a dialog and returns null
     */
    public static Image loadImage(String xPth) {
        if (xPth == null) return null;
        Image ix = null;
        try {
            URL xURL = new URL(makeURLstring(xPth));
            ix = stAContxt.getImage(xURL);
        }
        catch (Exception ee){
            MessageDialog.okMessage(LxmpUtils.getExceptionText(ee,
                "Failed to load image "+xPth));
        }
        return ix;
    }

    public static boolean getDocumentSetting() {
        return false;
    }

    public static void showDocument(URL url) { stAContxt.showDocument(url); }

    public static void showDocument(URL url, String tit) { stAContxt.showDocument(url, tit); }

    public static String statusGet() { return statusMsg; }

    /**
     * shows the message in the browser status line and on the logon panel, so both the applet
     * context and logonPanel must be set; in debug mode it also prints a timestamped line
     */
    public static void statusShow(String msg) {
        statusMsg = msg;
        stAContxt.showStatus(msg);
        logonPanel.setStatus(msg);
        if (LsPars.DEBUG_MODE) {
            SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss.SSS");
            String timest=dateFormat.format(new Date());
            LxmpUtils.ConsMesg("++ statusShow: "+timest+" - "+msg);
        }
    }

    public static URL getAppletCodeBase() { return codeBase; }

    public static URL getAppletDocBase() { return docBase; }

    /**
     * passes false so that a connection still in use is not closed during garbage collection
     */
    public void finalize() {
        closeMyConnections(false);
    }

    private void makeLoginConnection()
        throws JHLException, UnknownHostException, IOException {
        // creates the connection and its user manager only once; a later call reuses them until
        // closeMyConnections clears the connection
        if (lxmpLogin == null) {
            lxmpLogin = new LxmpConnection();
            lxmpLogin.setUserID(null);
            userManagerLogin  = new UserManager(lxmpLogin);
        }
    }

    public static void addServerInfo(ServerInfo si) {
        vAllServers.addElement(si);
    }

    public static void removeServerInfo(ServerInfo si) {
        // removeElement drops only the first matching entry
        if (vAllServers.contains(si)) {
            vAllServers.removeElement(si);
        }
    }

    /** opens the login host connection */
    public void openLoginConnection()
        throws JHLException,UnknownHostException,IOException {
        // reuses or rebuilds the connection, then opens it and records the IP address it reports
        makeLoginConnection();
        if (lxmpLogin != null) {
            lxmpLogin.openFirstLxmpConnection();
            IPADDRESS   = lxmpLogin.getIPAddress();
        }
    }

    /** on applet stop: check locked folders, save tree if changed, log out
     * and close connections
     */
    private void forcedLogout()
        throws Exception {
        // a user who has already logged out from the tree is not logged out again when the applet
        // stops
        if (ISLOGGEDOUT) {
            return;
        }
        // locked folders are checked and unsaved tree changes are saved before the server logout
        if (lxal != null) {
            lxal.checkLockedFolders(false);
            if (LxTreeChanged) {
                lxal.doAction("save");
            }
        }
        if (userManagerLogin != null) {
            userManagerLogin.logout();
        }
        closeMyConnections(true);
    }

    public void passwordChanged(String str) {
        logonPanel.passwordChanged(str);
    }

    /** activity 0 = back to logon screen, 2 = exit, otherwise save changes */
    public void logoutFromTree(int activity)
        throws Exception {
        // any activity other than 0 or 2 only checks locked folders and saves changed trees, and
        // the user stays logged on
        if (activity != 0) {
            if (lxal != null) {
                lxal.checkLockedFolders(false);
            }
            if (activity == 2) {
                userManagerLogin.logout();
                closeMyConnections(true);
                if (deskTop != null) {
                   deskTop.unloadOthers();
                   deskTop.setVisible(false);
                   deskTop.doLayout();
                }
                // activity 2 logs out, closes connections, hides the desktop and then ends the
                // whole JVM
                System.exit(0);
            }
            else {// SAVE changes
                if (LxTreeChanged && lxal != null) {
                    lxal.doAction("save");
                }
            }
            return;
        }
        // activity 0 discards unsaved tree changes after a warning and returns to the logon card
        lmiConfig = null;
        parentFrame.setCursor(LxPortal.LxCursor);
        if (lxal != null) {// test if folder locked
            lxal.checkLockedFolders(false);
        }
        if (LxPortal.LxTreeChanged) {
            MessageDialog.okMessage("Termination while tree changes are NOT saved!");
            LxTreeChanged = false;
        }
        userManagerLogin.logout();
        // set before the connections are closed, so a later stop does not try a second logout
        LxPortal.ISLOGGEDOUT = true;
        wizardLayout.show(wizardPanel, "logonMainPanel");
        // back in logon mode, setSize again sizes the logon panel, and the page shrinks to the
        // logon size
        setLoginSize();
        Cookies.setDocTitle(this,sPortalTitle);
        closeMyConnections(true);
        logonPanel.setTextFocus();
    }

    /**
     * writes the settings back to profiles/<PROFILE>/CustomParams.txt as "key = value" lines, only
     * when something changed; the flag is cleared first, so a failed write is not retried
     */
    private static void updateParams() {
        if (SetupChanged) {
            SetupChanged = false;
            String xFile = "profiles/"+PROFILE+"/CustomParams.txt";
            Vector vRecs = new Vector();
            vRecs.addElement("debug = "+
                debugMode+", "+debugLevel+", "+ debugPath);
            vRecs.addElement("defaultconnection = "+isDefaultConnectionAllowed);
            vRecs.addElement("taskexecutor = "+useTaskExecutor);
            vRecs.addElement("portfixed = "+portNumberFixed);
            if (!bUseUTF8) {
                vRecs.addElement("utf8 = false");
            }
            if (bSourceDump) {
                vRecs.addElement("folderdump = true");
            }
            // utf8 and folderdump are written only when they differ from their defaults;
            // background is "off" when null and written only when it is not the default image
            if (imgBackground == null) {
                vRecs.addElement("background = off");
            }
            else if (imgBackground != imgOpdBackground) {
                vRecs.addElement("background = "+imgBackground);
            }
            // only mail keys listed in Mailer.KEYS with a non-empty value are saved
            for (int i = 0; i < Mailer.KEYS.length; i++) {
                String v = (String)mailParams.get(Mailer.KEYS[i]);
                if (v != null && v.length() > 0) {
                    vRecs.addElement(Mailer.KEYS[i]+" = "+v);
                }
            }
            // a non-zero result from writeFile is treated as a failure
            if (lxmpLogin.writeFile(vRecs, xFile) != 0) {
                MessageDialog.okMessage("Failed to write "+xFile);
            }
        }
    }

    /**
     * updates one setting named by iTag and marks the setup changed only when the value really
     * differs; a non-zero iFlush writes the file at once, e.g. (1, "portFixed", "0") with
     * portNumberFixed true sets it to false and rewrites the file
     */
    public static void setupParams(int iFlush, String iTag, String aValue) {
        String xValue = "";
        if (aValue != null) {
            xValue = aValue;
        }
        // the debug mode and level tags need numeric text
        if (iTag.equals("dbgMode")) {
            int iMode = new Integer(aValue).intValue();
            if (iMode != debugMode) {
                SetupChanged = true;
                debugMode = iMode;
            }
        }
        else if (iTag.equals("dbgPath")) {
            if (!xValue.equals(debugPath)) {
                SetupChanged = true;
                debugPath = xValue;
            }
        }
        else if (iTag.equals("dbgLevel")) {
            int iLevel = new Integer(aValue).intValue();
            if (iLevel != debugLevel) {
                SetupChanged = true;
                debugLevel = iLevel;
            }
        }
        else if (iTag.equals("defConnection")) {
            boolean xVal = true;
            // boolean tags are true only for the exact value "1"; null, "true" and every other
            // value give false
            if (!xValue.equals("1")) {
                xVal = false;
            }
            if (xVal != isDefaultConnectionAllowed) {
                SetupChanged = true;
                isDefaultConnectionAllowed = xVal;
            }
        }
        else if (iTag.equals("tskExecution")) {
            boolean xVal = true;
            if (!xValue.equals("1")) {
                xVal = false;
            }
            if (xVal != useTaskExecutor) {
                SetupChanged = true;
                useTaskExecutor = xVal;
            }
        }
        else if (iTag.equals("portFixed")) {
            boolean xVal = true;
            if (!xValue.equals("1")) {
                xVal = false;
            }
            if (xVal != portNumberFixed) {
                SetupChanged = true;
                portNumberFixed = xVal;
            }
        }
        else if (iTag.equals("utf8")) {
            boolean xVal = true;
            if (!xValue.equals("1")) {
                xVal = false;
            }
            if (xVal != bUseUTF8) {
                SetupChanged = true;
                bUseUTF8 = xVal;
            }
        }
        else if (iTag.startsWith("mail")) {
            // any tag that starts with "mail" is stored as given in mailParams; a null value is
            // stored as an empty string
            if (!xValue.equals(mailParams.get(iTag))) {
                SetupChanged = true;
                mailParams.put(iTag, xValue);
            }
        }
        if (iFlush != 0) {
            updateParams();
        }
    }

    /**
     * true when any bit of tLevel is set in debugLevel, e.g. debugLevel 6 and TRACE_WARNING (4)
     * give true
     */
    public  static boolean getTraceLevel(int tLevel){
        boolean isAllowed = false;
        if((debugLevel & tLevel) != 0) isAllowed = true;
        return isAllowed;
    }

    /** writes a log line for the object issuing the call, if msgLevel is
     * enabled in the current debug level
     */
    public static void writeLog(Object obj, String msg, int msgLevel) {
        // with no open log file every call is ignored
        if (pr == null) {
            return;
        }
        int dLevel = LxPortal.debugLevel;
        try {
            // e.g. debugLevel 6 logs a TRACE_WARNING message (6 & 4 = 4) but skips a TRACE_FLOW
            // one (6 & 1 = 0)
            if ((dLevel & msgLevel) > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss.SSS");
                String timest = dateFormat.format(new Date());
                // a msgLevel that combines several bits has no entry in the table, so its level
                // column prints as null
                String strLevel = (String) logInformation.get(new Integer(msgLevel));
                if (pr != null) {
                    // line format: date;time|class of the caller|its hash code|level name|message
                    pr.println (timest+"|"+obj.getClass().getName()+"|"+obj.hashCode()+"|"+strLevel+"|"+msg);
                    pr.flush();
                }
            }
        }
        catch(Exception e){}
    }

    /** besides true/false, values starting with t or 1 are taken as true
     */
    public static boolean booleanValue(String inString) {
        // matching is case-sensitive, so "True" gives false while "t" and "1" give true
        if (inString.equals("true")) return true;
        if (inString.equals("false")) return false;
        if (inString.startsWith("t") || inString.startsWith("1")) {
            return true;
        }
        return false;
    }

    /** params for user, maintained in profiles/<PROFILE>/CustomParams.txt */
    public static void initParams() {
        // set defaults
        debugMode = 0;
        // every setting returns to its default before the file is read, so keys missing from the
        // file keep their defaults
        debugLevel = 0;
        debugPath = "";
        isDefaultConnectionAllowed = false;
        useTaskExecutor    = true;
        portNumberFixed    = true;
        bUseUTF8           = true;
        bSourceDump        = false;
        /** the default background image **/
        imgBackground      = imgOpdBackground;
        // mail settings from a previous profile are cleared before the new file is read
        mailParams.clear();
        String xFile = "profiles/"+PROFILE+"/CustomParams.txt";
        String[] params = null;
        try {
            // a read error is ignored here and then reported below, because params stays null
            params = LxmpUtils.fileReadintoString(lxmpLogin, xFile);
        }
        catch (JHLException jhx) {} // ignore
        String xErr = null;
        if (params == null) {
            xErr = "failed to read file "+xFile;
        }
        else if (params.length == 2 && params[0] == null) {
            xErr = params[1];
        }
        if (xErr != null || params == null) {
            MessageDialog.okMessage("Failed to process configuration "+
            "file "+xFile+".\nError: "+xErr);
            return;
        }
        String xStr;
        for (int ii = 0; ii < params.length; ii++) {
            xStr = params[ii];
            int iD = xStr.indexOf("=");
            // lines without '=' or with '=' as the first character are skipped
            if (iD <= 0) {
                continue; // loop
            }
            // keys are trimmed and lowercased, so "PortFixed = 1" matches portfixed; values are
            // only trimmed
            String keyW = xStr.substring(0,iD).trim();
            keyW = keyW.toLowerCase();
            String valU = xStr.substring(iD+1).trim();
            // parse on tag names
            if (keyW.equals("defaultconnection")) {
                isDefaultConnectionAllowed = booleanValue(valU);
            }
            else if (keyW.equals("taskexecutor")) {
                useTaskExecutor = booleanValue(valU);
            }
            else if (keyW.equals("portfixed")) {
                portNumberFixed = booleanValue(valU);
            }
            else if (keyW.equals("utf8")) {
                bUseUTF8 = booleanValue(valU);
            }
            else if (keyW.equals("folderdump")) {
                bSourceDump = booleanValue(valU);
            }
            else if (keyW.startsWith("mail")) {
                mailParams.put(keyW, valU);
            }
            else {
                if (keyW.equals("background")) {
                    imgBackground = valU;
                }
                if (keyW.equals("debug")) {
                   // debug is "mode, level, path", e.g. "1, 6, logs" gives mode 1, level 6 and
                   // path "logs"; without a second comma only the mode is set
                   int cI = valU.indexOf(",");
                   if (cI >= 0) {
                       String sNum = valU.substring(0, cI).trim();
                       sNum = sNum.toLowerCase();
                       debugMode = new Integer(sNum).intValue();
                       String rest = valU.substring(cI + 1).trim();
                       cI = rest.indexOf(",");
                       if (cI >= 0) {
                          sNum = rest.substring(0, cI).trim();
                          sNum = sNum.toLowerCase();
                          debugLevel = new Integer(sNum).intValue();
                          debugPath = rest.substring(cI + 1).trim();
                       }
                   }
                }
            }
        }
        // the value "off" in any case turns the background off
        if (imgBackground.equalsIgnoreCase("off")) {
            imgBackground = null;
        }
        // the log file opens only when both mode and level are non-zero and a path is set; a
        // missing path shows a hint and turns debugging off
        if (debugMode != 0 && debugLevel != 0) {
            if (debugPath != null && debugPath.length() > 0) {
                if (openPortalLogger(debugPath, debugLevel)) {
                    // opening the logger resets debugMode to 0 when it closes an older log, so
                    // success sets it back to 1 here
                    debugMode = 1;
                }
            }
            else {
                debugMode =0;
                MessageDialog.okMessage("Please select a path for log file via Customize/Log Information tab.");
            }
        }
        else {
            debugMode =0;
        }
    }

    /** initializes the PrintWriter associated with the log file configured.
     * @param xPath the path defined.
     * @param dbgLev the debug level defined.
     */
    public static boolean openPortalLogger(String xPath, int dbgLev) {
        // the separator is added so file names can simply be appended, e.g. "logs" with profile
        // "admin" becomes "logs/Portal-admin.log" where '/' is the separator
        if (!xPath.endsWith(File.separator)) {
            xPath += File.separator;
        }
        try {
            String fullName = xPath+"Portal-"+PROFILE+".log";
            boolean bSaved = true;
            // closing an open log resets logFileRenamed, so the current log is archived again
            // before a new one starts
            if (pr != null) { // close down & force reset archive
               closePortalLogger();
               logFileRenamed = false;
            }
            // a missing directory disables logging without changing debugLevel or debugPath
            if (!NetworkUtilities.existsFile(xPath)) {
                MessageDialog.okMessage("Logging facility not enabled.\nError: directory "+xPath+" doesn't exist");
                return false;
            }
            // any old log is moved to the .olg archive name after the previous archive is deleted
            if (!logFileRenamed) {
                String arcName = xPath+"Portal-"+PROFILE+".olg";
                if (NetworkUtilities.existsFile(fullName)) {
                    NetworkUtilities.deleteFile(arcName);
                    bSaved = NetworkUtilities.renameFile(fullName, arcName, xPath+"Portal-"+PROFILE+".*");
                }
                logFileRenamed = true;
            }
            // if no writer can be created, pr stays null and writeLog ignores every call
            logFileWriter = NetworkUtilities.WriteASCII(fullName);
            if (logFileWriter != null) {
                pr = new PrintWriter(logFileWriter);
            }
            // the first log lines go out only when debugLevel already includes TRACE_INFORMATION,
            // since debugLevel is set only after this block
            writeLog(pr, "logging for user "+PROFILE+" started", TRACE_INFORMATION);
            if (!bSaved) {
                writeLog(pr, "could not rename log file "+fullName+
                    " [user "+PROFILE+"]", TRACE_INFORMATION);
            }
        }
        catch(Exception e) {
            MessageDialog.okMessage("error occurred while opening/writing log data "+
                "["+e.getMessage()+"]");
            return false;
        }
        // level and path are stored only after the file opened without an exception
        debugLevel = dbgLev;
        debugPath = xPath;
        return true;
    }

    /** closing the log file
     */
    public static void closePortalLogger(){
        // logFileRenamed is reset so the next open archives the current log
        if (pr != null) {
            pr.close();
            pr = null;
            logFileRenamed = false;
        }
        // debug mode is cleared even when no log file was open
        debugMode = 0;
    }

    /** centre the dialog on the screen */
    public static void setDialogLocation(Dialog dialog) {
        // e.g. a 1280 by 1024 screen and a 400 by 300 dialog give the location (440, 362)
        Dimension dim     = Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((dim.width - dialog.getBounds().width)/2,
            (dim.height - dialog.getBounds().height)/2);
    }

    /** format is "OPD 1.1.*.*" */
    public static void setVersionDetails(String xVersion) {
        // name and version are split at the last space, and the version is split at its last dot
        if (xVersion == null) {
            return;
        }
        String xVer = xVersion.trim();
        if (xVer == null || xVer.length() <= 0) {
            return;
        }
        // a string without a space, or one starting with a space, changes nothing
        int xI = xVer.lastIndexOf(" ");
        if (xI <= 0) {
            return;
        }
        // the name is stored before the version is checked, so "Portal 7" updates sPortalName but
        // leaves the version and title unchanged
        sPortalName = xVer.substring(0,xI);
        xVer = xVer.substring(xI+1);
        if (xVer == null) {
            return;
        }
        xVer = xVer.trim();
        if (xVer == null || xVer.length() <= 0) {
            return;
        }
        xI = xVer.lastIndexOf(".");
        if (xI <= 0) {
            return;
        }
        // "OPD 1.1.*.*" gives major "1.1.*", minor "*", full "1.1.*.*" and title "OPD"
        sPortalMajVersion = xVer.substring(0,xI);
        sPortalMinVersion = xVer.substring(xI+1);
        sPortalFullVersion = sPortalMajVersion+"."+sPortalMinVersion;
        sPortalTitle = sPortalName;
        return;
    }

    public static String getWelcomeMsg(String welcomeMsg, LxmpConnection lxCon) {
        // a message without the "file:" prefix is returned unchanged
        if (!welcomeMsg.startsWith("file:")) {
            return welcomeMsg;
        }
        // the text after "file:" is the file path read through the given connection
        String wFile = welcomeMsg.substring(5);
        String[] params = null;
        try {
            params = LxmpUtils.fileReadintoString(lxCon, wFile);
        }
        catch (JHLException jhx) {} // ignore
        // a failed read returns an error text in place of the message
        if (params == null) {
            return "Failed to get introduction text from file "+wFile;
        }
        String wMsg = "";
        String xStr;
        // the lines are joined without adding separators
        for (int ii = 0; ii < params.length; ii++) {
            xStr = params[ii];
            if (xStr == null || xStr.length() < 1){
                xStr = xStr+"\r\n";
            }
            wMsg += xStr;
        }
        return wMsg;
    }

    /** sets the look & feel (the system one if str is null) and updates
     * the component tree of xComp
     */
    public static void setLookAndFeel(Component xComp, String str) {
        if (xComp != null) {
            LxmpUtils.DebgMesg("++ LxPortal.setLookAndFeel: o = "+xComp.getName()+
                "; h = "+str);
        }
        try {
            // a null class name selects the system look and feel
            if (str == null) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            else {
                UIManager.setLookAndFeel(str);
            }
            // the component tree is refreshed so that existing components take the new look
            if (xComp != null) {
                SwingUtilities.updateComponentTreeUI(xComp);
            }
        }
        catch (Exception elf) {
            // a failed change is only printed, and the current look and feel stays
            elf.printStackTrace();
        }
    }

    /** returns "services" or "services/lPath"; iWhat is not used */
    public static String getFullPath(int iWhat, String lPath) {
        // e.g. lPath "a/b" gives "services/a/b", and null gives "services"
        String xPath = sCfgTop;
        if (lPath != null) {
            xPath += "/"+lPath;
        }
        return xPath;
    }

    public static String makeURLstring(String dfStr) {
        String mURL = null;
        if (dfStr != null) {
            // a path starting with '/' is appended directly and any other path gets a '/' first,
            // e.g. "html/x.gif" becomes sCodeBase + "/html/x.gif"; null gives null
            if (dfStr.startsWith("/")) {
                mURL = sCodeBase+dfStr;
            }
            else {
                mURL = sCodeBase+"/"+dfStr;
            }
        }
        return mURL;
    }
    // end of class
}
