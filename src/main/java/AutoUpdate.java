/*
 * Runs a five-card wizard for automatic server updates: an introduction, proxy settings,
 * update-server login, the download of updates, and their installation. Next and Back calls
 * enableButtons(int) to work out the buttons for the card being moved to, based on the card now
 * showing, and only then moves the CardLayout. Retrieving update details (mode 1) and starting a
 * download (mode 2) run on an AutoThread. A download is then tracked on timer ticks, which poll
 * the server percentage and move the progress bar until markDownloadReady ends it. The event
 * handlers, the thread and the timer share the update details, progress bar, timer, cursor and
 * error fields. Install is only enabled when no users are logged in and no tasks are active.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Support class:<p>
    Class that takes care of the automatic update process.
    @see eSwingApplet
  */
public class AutoUpdate extends eSwingApplet implements ActionListener,
       TimerListener
{
  private eDesktopListener  edtl;
  private LxmpConnection    lxmpObject;
  private Container         cPane, conPane;
  private Frame             frame;
  private eSwingPanel       panelMain;
  private CardLayout        cardlayout;
  private JPanel            Sub1Pnl, btnPanel;
  private eSwingButton      btnClose, btnCancel, btnNext, btnBack, btnHelp;
  private eSwingButton      btnInstall, btnDownload;
  private eSwingLabel       cnt1Lbl, cnt2Lbl, cnt3Lbl;
  private eSwingButton      cnt1Btn, cnt2Btn, cnt3Btn;
  private eSwingLabel       presLbl;
  private ImageMsgPanel     updName;
  private int               AppWidth, AppHeight;
  private JDialog           detDlg;
  /**
   * Root component of each wizard card, indexed in the order the cards are added to Sub1Pnl, so
   * index i is also the card reached by i calls to next from the first card.
   */
  private JComponent[]      Screen = new JComponent[5];
  private static final String sMesgTitle = "Automatic Update";
  private static final int  BTN_PANEL_H = 35;
  private static final String MSG_PRES =
                                  "Updates are already downloaded to your server.";

  private static final String[] sUsrCols = { "User Name" };
  private static final String[] sRmtCols =
                                  { "User Name", "IP Address" };
  private static final String[] sTskCols =
                                  { "Task", "State" };
  /**
   * Column widths handed to ViewDetails, one entry per column name in the matching column array
   * above.
   */
  private int[] iHdrUser = { 75 };
  private int[] iRmtUser = { 75, 100 };
  private int[] iHdrTask = { 275, 125 };
  /**
   * Filled by getLoggedInUsers and getActiveTasks, and shown by the View buttons of the install
   * card.
   */
  private String[][] localUsers, remoteUsers, taskDetails;

  /**
   * Created for each retrieval or download in getAvailableUpdates, and cleared by resetTimer or by
   * the thread once the status is shown.
   */
  private eTimer            eTmr = null;
  /**
   * epb points to the progress bar of the card in use and is reassigned by enableButtons(int).
   */
  private eSwingProgressBar epb1, epb2, epb;
  /**
   * Number of timer ticks since the worker thread started, used both as the bar position and to
   * scale the step.
   */
  private int               iTmrActive;
  private Frame             fr;
  /**
   * Holds the portal cursor while the wait cursor is shown; non-null means the cursor still has to
   * be restored.
   */
  private Cursor            myCursor = null;
  /**
   * Indexes used here: 0 holds a status text, 1 the target version suffix, 2 the size in bytes,
   * and 3 is passed to the update check and to the installer.
   */
  private String[]          sUpdateDetails = null;
  /**
   * bLoadUpdates means updates exist but are not yet on the server; bStatusEnquiry means a
   * download is running and ticks must poll it; bWasKilled means the user cancelled it.
   */
  private boolean           bLoadUpdates, bStatusEnquiry,
                            bWasKilled;
  /**
   * Set by getPercentageDone on a failed status poll, or by markDownloadReady on a cancel; null
   * means the download ended without error.
   */
  private String            sErrorReported;
  private SecureWeb         WebServer;

  /** Initialize the eSwingApplet from within the HTML page hosting the AutoUpdate tool.
  */
  public void init()
  {
    // Applies the applet style and title before any component is built.
    setStyle(sMesgTitle);
    // -----

    fr = LxPortal.parentFrame;

    // The desktop listener is used later to unload this content and to log out before
    // installation.
    edtl = getDesktopListener();

    // Paired with the call in destroy that enables tool 5 again once the applet is unloaded.
    ToolObj.setToolEnabled(5, false); // disabled while this tool is active

    // A failure to connect is ignored here, so later server calls work with whatever state
    // lxmpObject was left in.
    try
    {
      lxmpObject = new LxmpConnection();
      lxmpObject.openLxmpConnection();
    }
    catch (Exception ex) { }

    // Message dialogs need a Frame as owner, so the loop climbs the parent chain from the content
    // pane until it finds one.
    cPane = getContentPane();
    // Find the enclosing frame
    conPane = cPane;
    while (!(conPane instanceof Frame))
      conPane = conPane.getParent();

    frame = (Frame)conPane;

    cPane.setLayout(new BorderLayout());

    int x = getBounds().x;
    int y = getBounds().y;

    // A 10-pixel margin is kept on both axes; these sizes also set the width of the rows built
    // inside the cards.
    AppWidth = getBounds().width - 10;
    AppHeight = getBounds().height - 10;

    // SecureWeb provides the proxy and login cards and carries out the update retrieval, download
    // and lookup of update details.
    WebServer = new SecureWeb(frame, sMesgTitle,
                              AppWidth, BTN_PANEL_H);

    panelMain = new eSwingPanel(new BorderLayout(5, 10), false);
    panelMain.setBounds(x, y, AppWidth, AppHeight - 0);

    // Card container; the cards are switched by cardlayout, in the order they are added in
    // addCards.
    Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);

    cardlayout = new CardLayout(10, 10);
    Sub1Pnl.setLayout(cardlayout);
    Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));

    panelMain.add(Sub1Pnl, BorderLayout.CENTER);

    // Add buttons
    btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    btnPanel.setPreferredSize(new Dimension(AppWidth, 30));

    btnClose = new eSwingButton("Close");
    btnClose.setToolTipText("Click here to quit");
    btnClose.addActionListener(this);

    btnNext = new eSwingButton("Next");
    btnNext.setToolTipText("Activate next step");
    btnNext.addActionListener(this);

    btnBack = new eSwingButton("Back");
    btnBack.setEnabled(false);
    btnBack.setToolTipText("Back to previous step");
    btnBack.addActionListener(this);

    btnHelp = new eSwingButton("Help");
    btnHelp.setToolTipText("Execution help");
    btnHelp.addActionListener(this);
    // Help is only meaningful from the proxy card on; Next hides or shows it when leaving or
    // returning to the first card.
    btnHelp.setVisible(false); // not needed on first screen
    btnPanel.add(btnHelp);

    btnPanel.add(btnBack);
    btnPanel.add(btnNext);
    btnPanel.add(btnClose);

    panelMain.add(btnPanel, BorderLayout.SOUTH);

    // The cards get 40 pixels less width and room for the button panel, e.g. a 600x400 applet
    // gives AppWidth 590 and cards of 550x355.
    addCards(AppWidth - 40,
             AppHeight - BTN_PANEL_H);

    cPane.add(panelMain, BorderLayout.CENTER);
  }

  /* Creates the page on which the download states are displayed.
   */
  private void makeScreen2(int w, int h)
  {
    // This local shadows the field; the field epb is only pointed at epb2 when enableButtons(int)
    // moves to this card.
    eSwingProgressBar epb;

    updName = new ImageMsgPanel(null, "No updates available", w, 80);
    updName.setLayout(new FlowLayout(FlowLayout.CENTER));

    JPanel  mainPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    presLbl = new eSwingLabel("", 250, 25);
    mainPanel2.add(presLbl);

    // Hidden until getAvailableUpdates starts a download, and hidden again when the status is
    // shown or the download ends.
    epb = epb2 = new eSwingProgressBar(AppWidth - 40, 25);
    epb.setStepColor(Color.blue);
    epb.setVisible(false);
    mainPanel2.add(epb);

    JPanel  panel5 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
    panel5.setPreferredSize(new Dimension(AppWidth, 35));

    // Shown by the worker thread only after the server has accepted the download request, and
    // hidden again by markDownloadReady.
    btnCancel = new eSwingButton("Cancel", 85, 23);
    btnCancel.setToolTipText("Click here to cancel download operation");
    btnCancel.setVisible(false);
    btnCancel.addActionListener(this);

    btnDownload = new eSwingButton("Download", 85, 23);
    btnDownload.setToolTipText("Click here to download updates to your server");
    btnDownload.addActionListener(this);

    panel5.add(btnCancel);
    panel5.add(btnDownload);

    eSwingPanel compPanel = new eSwingPanel(new BorderLayout(), false);

    compPanel.add(updName, BorderLayout.NORTH);
    compPanel.add(mainPanel2, BorderLayout.CENTER);
    compPanel.add(panel5, BorderLayout.SOUTH);

    // Added after the three earlier cards, so this card is index 3 both in Screen and in the card
    // order.
    Screen[3] = compPanel;
    Sub1Pnl.add("Screen[3]", compPanel);
  }

  /**
   * Every View button gets the same caption; only the tooltip tells which list it opens, and
   * actionPerformed tells them apart by source.
   */
  private eSwingButton makeButton(String sDesc)
  {
    eSwingButton btnTmp = new eSwingButton("View", 60, 23);

    btnTmp.setToolTipText("View "+ sDesc);
    btnTmp.addActionListener(this);

    return btnTmp;
  }

  /**
   * Builds all five cards in the order 0 to 4; CardLayout's next and previous follow this order,
   * so it has to match the Screen indexes.
   */
  private void addCards(int w, int h)
  {
    // Add the first screen (information)
    ImageMsgPanel wizard = new ImageMsgPanel(null,
                                             "This wizard will guide you through the automatic update " +
                                               "process of server components.\n" +
                                               "Login to the update server is required and you are requested " +
                                               "to supply the necessary values.\n\n" +
                                               "Available updates can be downloaded to your server after " +
                                               "which the installation process can be started when no activity " +
                                               "is taking place on the server.\n\n" +
                                               "Alternatively, updates are installed when the server " +
                                               "components are restarted.",
                                             w, h);

    eSwingPanel screen1 = new eSwingPanel(new BorderLayout(), false);
    screen1.add(wizard, BorderLayout.CENTER);

    Screen[0] = screen1;
    Sub1Pnl.add("Screen[0]", screen1);

    // Proxy screen
    Screen[1] = WebServer.makeProxyScreen(lxmpObject, w, h);
    // The proxy and login cards come from SecureWeb and share lxmpObject with it, so validation
    // and retrieval later use the same connection.
    Sub1Pnl.add("Screen[1]", Screen[1]);

    // Secure Web Server screen
    Screen[2] = WebServer.makeSecureScreen(lxmpObject, w, h, null);
    Sub1Pnl.add("Screen[2]", Screen[2]);

    // Called after both SecureWeb cards exist, since the focus target sits inside them.
    WebServer.setInitialFocus();

    // Screen for downloading update(s)
    makeScreen2(w, h);

    // Installation of update(s)
    ImageMsgPanel info = new ImageMsgPanel(null, "Updates for server components " +
                                             "can be installed when\n" +
                                             "- no other users are logged-in, and\n" +
                                             "- no scans are currently executing.\n\n" +
                                             "When it is not possible to install the updates right now, " +
                                             "they will be handled next time that the server components " +
                                             "are started.",
                                           w, 95);

    info.setLayout(new FlowLayout(FlowLayout.CENTER));

    // vvvvv overall activity
    JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));

    eSwingLabel lab1 = new eSwingLabel("Logged-in Users", 100, 25);
    cnt1Btn = makeButton(lab1.getText());

    eSwingLabel sdl1a = new eSwingLabel("", 30, 25);
    cnt1Lbl = new eSwingLabel("", 10, 25);

    // Add components for screen
    panel1.add(sdl1a);
    panel1.add(lab1);
    panel1.add(cnt1Lbl);
    panel1.add(cnt1Btn);

    JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));

    eSwingLabel lab2 = new eSwingLabel("Remote Users", 100, 25);
    cnt2Btn = makeButton(lab2.getText());

    eSwingLabel sdl2a = new eSwingLabel("", 30, 25);
    cnt2Lbl = new eSwingLabel("", 10, 25);

    // Add components for screen
    panel2.add(sdl2a);
    panel2.add(lab2);
    panel2.add(cnt2Lbl);
    panel2.add(cnt2Btn);

    JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));

    eSwingLabel lab3 = new eSwingLabel("Active Tasks", 100, 25);
    cnt3Btn = makeButton(lab3.getText());

    eSwingLabel sdl3a = new eSwingLabel("", 30, 25);
    cnt3Lbl = new eSwingLabel("", 10, 25);

    // Add components for screen
    panel3.add(sdl3a);
    panel3.add(lab3);
    panel3.add(cnt3Lbl);
    panel3.add(cnt3Btn);

    JPanel  panel5 = new JPanel(new GridLayout(0, 1));
    panel5.setPreferredSize(new Dimension(AppWidth, 110));

    panel5.add(panel1);
    panel5.add(panel2);
    panel5.add(panel3);

    // ^^^^^

    JPanel  panel4 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
    panel4.setPreferredSize(new Dimension(AppWidth, 35));

    btnInstall = new eSwingButton("Install");
    btnInstall.setToolTipText("Click here to install available updates");
    btnInstall.addActionListener(this);

    // Add components for screen
    panel4.add(btnInstall);

    eSwingPanel screen3 = new eSwingPanel(new BorderLayout(), false);

    screen3.add(info, BorderLayout.NORTH);
    screen3.add(panel5, BorderLayout.CENTER);
    screen3.add(panel4, BorderLayout.SOUTH);

    // Install card, the last index; moving to it triggers checkActivity to count users and tasks.
    // Then cardlayout.first makes the introduction card the first one shown.
    Screen[4] = screen3;
    Sub1Pnl.add("Screen[4]", screen3);

    // Show first screen
    cardlayout.first(Sub1Pnl);
  }

  // Extract the user(s) names
  private String[][] extractUsers(Vector vUsers, int iCols)
  {
    int     iCount = vUsers.size();

    // Two entries (name, IP) per user
    if (iCols == 2)
      iCount /= 2;

    // Columns are read in vector order, one element per column, so the vector must be laid out row
    // by row.
    String[][] sList = new String[iCount][iCols];

    int iIdx = 0;

    for (int i = 0; i < iCount; i++)
    {
      sList[i][0] = (String)vUsers.elementAt(iIdx);
      iIdx++;

      if (iCols == 2)
      {
        sList[i][1] = (String)vUsers.elementAt(iIdx);
        iIdx++;
      }
    }

    return sList;
  }

  /**
   * Returns {local count, remote count}, and as a side effect refreshes localUsers and remoteUsers
   * for the View dialogs.
   */
  private int[] getLoggedInUsers()
  {
    Vector  vLocal = null, vRemote = null;
    String[] sTmp = null;

    // Get the list of logged in users
    try
    {
      // On an IOException the user is told, sTmp stays null and both counts come back as zero.
      sTmp = lxmpObject.LOC_UserList(2);
    }

    // Bomb out
    catch (IOException ex)
    {
      LxmpUtils.ConsMesg("AutoUpdate.getLoggedInUsers: failure [" +
                         ex.getMessage() + "]");
      myMsg("Failed to retrieve logged-in users");
    }

    int iLocalCnt = 0, iRemoteCnt = 0;
    int iIdx = 0;

    // Each line is "entity;name[;ip]"; only entity types 2 and 3 count as users, and the admin
    // account is never counted.
    if (sTmp != null && sTmp.length > 0)
    {
      String  sLine, sEntityID, sUserName, sIP;

      // Create vectors for holding the user names
      vLocal = new Vector();
      vRemote = new Vector();

      for (int iCnt = 0; iCnt < sTmp.length; iCnt++)
      {
        // Initialize parsing variables
        sLine = sTmp[iCnt];
        // Lines with fewer than two fields have no user name and are skipped.
        StringTokenizer st = new StringTokenizer(sLine, ";");

        if (st.countTokens() < 2)
          continue;

        // Get the info from the line just read
        sEntityID = st.nextToken();

        // If not desired, bail out
        if (!sEntityID.equals("2") && !sEntityID.equals("3"))
          continue;

        // Get the user name
        sUserName = st.nextToken();

        // Skip the admin user
        if (sUserName.equals("admin"))
          continue;

        // A leading '#' marks a remote user; the '#' is stripped, and the IP is stored as the next
        // vector element, or as an empty string when missing, so that entries stay in pairs.
        if (sUserName.startsWith("#"))
        {
          // Remote user found
          vRemote.addElement(sUserName.substring(1));

          // Extract the IP
          sIP = "";

          if (st.hasMoreTokens())
            sIP = st.nextToken();

          vRemote.addElement(sIP);
        }

        else  // Local user
          vLocal.addElement(sUserName);
      }

      iLocalCnt = vLocal.size();
      iRemoteCnt = vRemote.size();

      if (iLocalCnt > 0)
        localUsers = extractUsers(vLocal, 1);

      if (iRemoteCnt > 0)
      {
        // The remote vector holds two entries per user, so its size is halved to get the user
        // count.
        iRemoteCnt /= 2;
        remoteUsers = extractUsers(vRemote, 2);
      }
    }

    // Create the return array
    int[] iHolder = new int[2];

    // Local count first, then remote, which is the order checkActivity reads them in.
    iHolder[iIdx++] = iLocalCnt;
    iHolder[iIdx++] = iRemoteCnt;

    // Return
    return iHolder;
  }

  /**
   * Returns the number of active plans and, when there are any, fills taskDetails with name and
   * state text.
   */
  private int getActiveTasks()
  {
    String[] sTmp = null;

    // Get the list of active tasks
    try
    {
      // Plans are only requested once the LDF connection succeeds; otherwise sTmp stays null and
      // the count is zero.
      if (lxmpObject.LOC_ConnectToLDF())
        sTmp = lxmpObject.LDF_GetAllActivePlans(null);
    }

    // Bomb out
    catch (IOException ex)
    {
      LxmpUtils.ConsMesg("AutoUpdate.getActiveTasks: failure [" +
                         ex.getMessage() + "]");
      myMsg("Failed to retrieve active tasks");
    }

    int iActTaskCnt = 0;

    if (sTmp != null && sTmp.length > 0)
    {
      // Sized to the whole reply, which is at least twice the number of plans, then trimmed into
      // taskDetails once the real count is known.
      String[][] sList = new String[sTmp.length][2];

      String  sPlanName;
      int     iPlanState;

      // Entries come in pairs: plan name, plan state
      for (int iCnt = 0; iCnt < sTmp.length;)
      {
        sPlanName = sTmp[iCnt++];

        // Each state follows its plan name; states that PlanStatus does not count as active are
        // dropped, e.g. "a;7;b;2" lists b only when 2 is active and 7 is not.
        iPlanState = new Integer(sTmp[iCnt++]).intValue();

        if (!PlanStatus.isPlanActive(iPlanState))
          continue;

        sList[iActTaskCnt][0] = sPlanName;
        sList[iActTaskCnt][1] = PlanStatus.stateToString(iPlanState);

        iActTaskCnt++;
      }

      // With no active plans, taskDetails is not touched here.
      if (iActTaskCnt > 0)
      {
        taskDetails = new String[iActTaskCnt][2];

        for (int iCnt = 0; iCnt < iActTaskCnt; iCnt++)
        {
          taskDetails[iCnt][0] = sList[iCnt][0];
          taskDetails[iCnt][1] = sList[iCnt][1];
        }
      }
    }

    return iActTaskCnt;
  }

  /* Checks for any activity on the server
     @return true  when there's no activity at the present time
   */
  private boolean checkActivity()
  {
    // Refreshes the three counters and their View buttons, and returns true only when users,
    // remote users and tasks are all zero, which is what enables Install.
    boolean bRet = false;
    int[]   iVal = getLoggedInUsers();

    // Display the users counts
    cnt1Lbl.setText(iVal[0] + "");
    cnt2Lbl.setText(iVal[1] + "");

    int iTskCnt = getActiveTasks();

    // Display the tasks
    cnt3Lbl.setText(iTskCnt + "");

    // A single logged-in user or a single running task is enough to keep Install disabled.
    if (iVal[0] == 0 && iVal[1] == 0 && iTskCnt == 0)
      bRet = true;

    // Enable buttons accordingly
    cnt1Btn.setEnabled(iVal[0] > 0);
    cnt2Btn.setEnabled(iVal[1] > 0);
    cnt3Btn.setEnabled(iTskCnt > 0);

    return bRet;
  }

  /* Determines the info regarding available updates
     @return a String describing what is available/ready
   */
  private String updatesAvailable()
  {
    // Returns null when no update details exist, which enableButtons(int) turns into the "no
    // updates" text with Next disabled.
    String  sDisp = null;

    bLoadUpdates = false;

    // Reads the details cached by SecureWeb after the last retrieval; a null version field means
    // there is nothing to offer.
    sUpdateDetails = WebServer.getUpdateDetails();

    if (sUpdateDetails != null && sUpdateDetails[1] != null)
    {
      int     iSize;
      String  sScreen;
      boolean bDone = false;

      // Text for info display
      sScreen = "Updates are available" +
                  " for " + LxPortal.sPortalName +
                  " version " + LxPortal.sPortalFullVersion +
                  " to version " +
                  LxPortal.sPortalMajVersion + "." + 
                  sUpdateDetails[1];

      try
      {
        // Asks the server whether this update is already present; on an IOException bDone stays
        // false, and the download is offered.
        bDone = lxmpObject.LOC_CheckUpdates(sUpdateDetails[3], sUpdateDetails[2]);
      }

      catch (IOException ex) { }

      // Not yet on the server: Download is enabled through bLoadUpdates, and Next stays blocked
      // until the download has finished.
      if (!bDone)
      {
        bLoadUpdates = true;
        presLbl.setText("");

        // Size in Kbytes, rounded up
        iSize = new Integer(sUpdateDetails[2]).intValue();
        // Bytes are rounded up to whole Kbytes: 1024 gives 1, 1025 gives (1025+1023)/1024 = 2, 0
        // gives 0.
        iSize += 1023;
        iSize /= 1024;

        sScreen += " (size: " + iSize + " Kbytes)." +
                     "\n\n" +
                     "Press the " +
                     "Download button to retrieve the updates.";
      }

      else
      {
        // Already downloaded: the label says so and Next may lead on to the install card.
        sScreen += ".";
        presLbl.setText(MSG_PRES);
      }

      sDisp = sScreen;
    }

    return sDisp;
  }

  // Enable/disable the next/back/install buttons for the screen
  // reached by moving iDir steps
  private void enableButtons(int iDir)
  {
    // All three start false, so any branch not reached leaves that button disabled.
    boolean bBack = false, bNext = false, bInst = false;

    // Find current screen
    int iCurrent = -1;
    // The first card that is showing counts as the current one; this runs before the card is
    // switched, so iDir describes the move that is about to happen.
    for (int i = 0; i < Screen.length; i++)
    {
      if (Screen[i].isShowing())
      {
        iCurrent = i;
        break;
      }
    }

    // When no card is showing, all three buttons end up disabled.
    if (iCurrent >= 0)
    {
      // Worked cases: on the first card with iDir 1 the new position is 1 (Back and Next); from
      // card 2 it is 3 (update check); from 3 it is 4 (activity check).
      int iNewPos = iCurrent + iDir;

      // Validate new position
      if (iNewPos <= 0)
        bNext = true;

      else if (iNewPos >= Screen.length - 1)
      {
        // End of screens, we need to check for active tasks or users
        bInst = checkActivity();
        // The last card has no Next; Install depends on the activity check.
        bBack = true;
      }

      else
      {
        // Any other page
        bNext = true;
        bBack = true;

        // The download card has to check for updates each time it is reached, since the details
        // may have changed after a new retrieval.
        if (iNewPos == 3)
        {
          epb = epb2;

          // This screen shows status of update(s), check the
          // existence of updates
          String sTxt = updatesAvailable();

          if (sTxt == null)
          {
            sTxt = "No updates necessary or available.";
            bNext = false;
          }

          updName.changeLabel(sTxt);

          // Download can only be pressed when updates exist and are not yet on the server.
          btnDownload.setEnabled(bLoadUpdates);

          if (bLoadUpdates) // updates must be downloaded first
            bNext = false;
        }

        else
          epb = epb1;
      }
    }

    // Update buttons
    btnNext.setEnabled(bNext);
    btnBack.setEnabled(bBack);
    btnInstall.setEnabled(bInst);
  }

  /**
   * Only one detail dialog is kept at a time; any previous one is disposed before the new one is
   * created.
   */
  private void showDetails(String sTitle, String[] sCols,
                           String[][] sDet,
                           int[] iHdr,
                           int iWidth, int iHeight)
  {
    // Free up previous window
    if (detDlg != null)
    {
      // Also disposed in destroy if still open when the applet unloads.
      detDlg.dispose();
      detDlg = null;
    }

    // Create and show the dialog
    detDlg = new ViewDetails(this, sTitle, sCols, sDet, iHdr,
                             iWidth, iHeight);
    detDlg.setLocation(cPane.getLocationOnScreen().x + 100,
                       cPane.getLocationOnScreen().y + 50);
    detDlg.setVisible(true);
  }

  /**
   * Mode 1 retrieves the update details and mode 2 starts the download; both run on AutoThread, so
   * the event thread returns at once.
   */
  private void getAvailableUpdates(int iMode)
  {
    // Change the cursor
    myCursor = LxPortal.LxCursor;
    // The portal cursor is saved first, so that the thread, markDownloadReady or destroy can put
    // it back.
    fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    if (epb != null)
    {
      // Start timer
      eTmr = new eTimer("au1", 1000);
      eTmr.addTimerListener(this);
      epb.reset();
      // Step is 20 for mode 1 and 40 for mode 2; during a download timerTicked later replaces it
      // based on the polled percentage.
      epb.setStep(20 * iMode);
      epb.setVisible(true);
    }

    bStatusEnquiry = false;
    sErrorReported = null;

    // The flags are cleared before the thread starts, so a status or error left from an earlier
    // run cannot be picked up.
    new AutoThread(this, iMode).start();
  }

  /* Enable/disable all Automatic Update panel buttons
   */
  private void enableButtons(boolean bEnable)
  {
    // Enabling only turns Close back on; Back and Next are set elsewhere, by enableButtons(int) or
    // by the thread.
    btnClose.setEnabled(bEnable);

    if (!bEnable)
    {
      // Disable back/next buttons
      btnBack.setEnabled(false);
      btnNext.setEnabled(false);
    }
  }

  /**
   * Worker thread holding a reference to the applet; it reads and writes the applet's fields
   * directly, and its mode decides between retrieval and download.
   */
  static class AutoThread extends Thread
  {
    int mode;
    private final AutoUpdate outer;

    /**
     * The thread name is fixed whatever the mode.
     */
    public AutoThread(AutoUpdate outer, int mode)
    {
      super("loadUpdates");

      this.outer = outer;
      this.mode = mode;

      // A new retrieval clears the cached details, so stale ones are not used while it runs.
      if (mode == 1)
        outer.sUpdateDetails = null;
    }

    /**
     * Returns null on success, or the message to show to the user.
     */
    private String retrieveUpdates()
    {
      String sErr = outer.WebServer.getUpdates(outer.lxmpObject);
      outer.sUpdateDetails = outer.WebServer.getUpdateDetails();

      // No error but an empty version means there is no update; field 0 then carries the server's
      // status, and the cache is reset so that a later search starts fresh.
      if (sErr == null && outer.sUpdateDetails[1].length() == 0)
      {
        sErr = outer.sUpdateDetails[0];
        outer.sUpdateDetails = null;

        // Allow for a new search
        outer.WebServer.resetUpdateDetails();

        // "OK" means the check worked and no update is needed; a status starting with "Version "
        // gets advice to install the newer version added to it.
        if (sErr.equals("OK"))
          sErr = null;

        else if (sErr.startsWith("Version "))
          sErr += "\n" +
                  "Scan results of your version are not longer processed." +
                  "\n" + "Please download and install this new version.";
      }

      return sErr;
    }

    /**
     * Ends by showing status and moving on unless a download was started; in that case the timer
     * and markDownloadReady finish the job.
     */
    public void run()
    {
      String sErr = null;
      boolean bDisplayStatus = false;

      // Reset before the timer starts so the first tick counts as 1.
      outer.iTmrActive = 0;

      if (outer.eTmr != null)
        outer.eTmr.start();

      // Retrieval always shows its status at the end; a download only does when the server refuses
      // to start it.
      if (mode == 1)
      {
        sErr = retrieveUpdates();
        bDisplayStatus = true;
      }

      else
      {
        // A download that has started leaves the timer, the cursor and the progress bar running;
        // Cancel is shown and navigation is locked until markDownloadReady.
        sErr = outer.WebServer.loadUpdates(outer.lxmpObject);

        // bStatusEnquiry switches timerTicked from plain advancing to polling the server.
        if (sErr == null)
        {
          // Enable cancel button
          outer.btnCancel.setVisible(true);
          outer.btnDownload.setEnabled(false);
          outer.btnBack.setEnabled(false);
          outer.btnClose.setEnabled(false);

          outer.btnHelp.setEnabled(false);

          // Download running, poll its status on timer ticks
          outer.bStatusEnquiry = true;
        }

        else
          bDisplayStatus = true;
      }

      // Stops the progress display and puts the cursor back; both are only touched when they are
      // still set.
      if (bDisplayStatus)
      {
        if (outer.epb != null)
        {
          outer.epb.setComplete();
          outer.eTmr.stop();
          outer.eTmr = null;

          // Hide the progress bar
          outer.epb.setVisible(false);
        }

        if (outer.myCursor != null)
        {
          outer.fr.setCursor(outer.myCursor);
          outer.myCursor = null;
        }
      }

      // Something went wrong somewhere
      if (sErr != null)
        outer.myMsg(sErr);

      // A failed retrieval stays on the login card and gives back all the buttons that the Next
      // handler had disabled, so the user can fix the details and try again.
      if (bDisplayStatus)
      {
        if (mode == 1)
        {
          // In this case Close, Back, Next and Help are all enabled again before returning.
          if (sErr != null)
          {
            outer.btnBack.setEnabled(true);
            outer.btnNext.setEnabled(true);

            outer.btnClose.setEnabled(true);
            outer.btnHelp.setEnabled(true);

            return;
          }

          // Close is enabled again; enableButtons(1) then sets Back and Next for the card ahead,
          // just before the card changes.
          outer.enableButtons(true);
        }

        // Perform next to move to next screen
        outer.enableButtons(1);
        // Advances one card, so that the buttons set just before match the card now showing.
        outer.cardlayout.next(outer.Sub1Pnl);
      }
    }
  } // end downloader thread

  // Handle the button presses
  public void actionPerformed(ActionEvent e)
  {
    // A new download clears any earlier cancel before starting, so markDownloadReady does not
    // report it again.
    if (e.getSource() == btnDownload)
    {
      bWasKilled = false;
      getAvailableUpdates(2);
    }

    else if (e.getSource() == btnCancel)
    {
      // Cancel takes effect only when the user confirms and the server kills the running step;
      // otherwise the download goes on.
      boolean bCan = false;

      // A result of 0 from the confirm dialog is what leads to the kill request.
      if (myMsg("Are you sure to cancel the download operation?",
                0) == 0)
        bCan = lxmpObject.LCM_KillStep();

      // After a kill, markDownloadReady stops polling, restores the UI and reports the cancel
      // instead of moving on.
      if (bCan)
      {
        bWasKilled = true;
        btnCancel.setVisible(false);
        markDownloadReady();
      }
    }

    else if (e.getSource() == btnNext)
    {
      // Check proxy details
      if (Screen[1].isShowing())
      {
        // Invalid proxy settings keep the user on this card.
        if (!WebServer.validateProxy())
          return;

        // Go to next screen
        enableButtons(1);
        cardlayout.next(Sub1Pnl);
      }

      else if (Screen[2].isShowing())
      {
        // Check web server details
        if (!WebServer.checkLoginFields())
          return;

        // The buttons are disabled while the retrieval runs; the card change is left to AutoThread
        // once it succeeds.
        enableButtons(false);
        getAvailableUpdates(1);
      }

      else
      {
        // Leaving the first card brings back Help, which was hidden on it.
        if (Screen[0].isShowing())
          btnHelp.setVisible(true);

        // Go to next screen
        enableButtons(1);
        cardlayout.next(Sub1Pnl);
      }
    }

    // Back button
    else if (e.getSource() == btnBack)
    {
      // Going back from the proxy card returns to the first card, where Help is hidden.
      if (Screen[1].isShowing())
        btnHelp.setVisible(false);

      // Previous screen
      enableButtons(-1);
      cardlayout.previous(Sub1Pnl);
    }

    // Start installation of update(s)
    else if (e.getSource() == btnInstall)
    {
      // A result other than 0 from the confirm dialog aborts, and no logout takes place.
      if (myMsg("This will terminate your session as well " +
                "as the server components.\n" +
                "Do you want to proceed?",
                0) != 0)
        return;

      boolean bStarted = false;

      try
      {
        // Logout level 1 runs before the installer is started, and level 2 runs only when the
        // start succeeded.
        edtl.logoutFromTree(1);

        myMsg("Make sure to close all browser sessions\nbefore using the portal again.");

        // Uses field 3 of the details loaded when the download card was last reached.
        bStarted = lxmpObject.StartInstallation(sUpdateDetails[3]);
        if (bStarted)
          edtl.logoutFromTree(2);

        else
          myMsg("Failed to start upgrade process.");
      }

      catch (Exception ex)
      {
        LxmpUtils.ConsMesg("AutoUpdate.actionPerformed: failure [" +
                           ex.getMessage() + "]");
        // The failure message is shown only if the installer had not yet been reported as started.
        if (!bStarted)
          myMsg("Failed to start upgrade process.");
      }
    }

    // Close the content being displayed
    else if (e.getSource() == btnClose)
      edtl.unloadContent(getIndex());

    else if (e.getSource() == btnHelp)
    {
      // Nature of the help
      String sTxt;

      // The proxy card has its own help text; every other card where Help is visible uses the
      // second text.
      if (Screen[1].isShowing())
        sTxt = SecureWeb.getHelpText(0, 0);

      else
        sTxt = SecureWeb.getHelpText(0, 1);

      myMsg(sTxt);
    }

    else if (e.getSource() == cnt1Btn)
      showDetails("Logged-in Users", sUsrCols, localUsers,
                  iHdrUser, 200, 250);

    else if (e.getSource() == cnt2Btn)
      showDetails("Remote Users", sRmtCols, remoteUsers,
                  iRmtUser, 250, 250);

    else if (e.getSource() == cnt3Btn)
      showDetails("Active Tasks", sTskCols, taskDetails,
                  iHdrTask, 400, 300);
  }

  /** Performs the clean-up tasks when the applet is unloaded.
    */
  public void destroy()
  {
    // A download still being polled is killed on the server so that it does not go on after the
    // applet is gone.
    if (bStatusEnquiry)
    {
      bStatusEnquiry = false;
      lxmpObject.LCM_KillStep();
    }

    if (myCursor != null)
    {
      // Reset cursor
      fr.setCursor(myCursor);
      myCursor = null;
    }

    // The bar is hidden before resetTimer runs, so resetTimer's completion step is skipped.
    if (epb != null)
      epb.setVisible(false);

    resetTimer();

    // The server end is closed before the connection itself, and the field is cleared so it is not
    // closed twice.
    if (lxmpObject != null)
    {
      lxmpObject.closeServerEnd();

      // Closing open objects
      lxmpObject.closeLxmpConnection();
      lxmpObject = null;
    }

    // Any detail dialog still open is disposed, and then tool 5, disabled in init, is enabled
    // again.
    if (detDlg != null)
    {
      detDlg.dispose();
      detDlg = null;
    }

    // Re-enable tool 5
    ToolObj.setToolEnabled(5, true);
  }

  /** Displays a customized message.
      @param sMessage message to be displayed
      @param iType message box type
      @return result from the message box
    */
  public int myMsg(String sMessage, int iType)
  {
    // Returns the dialog result, which the confirm prompts compare with 0; the -1 argument is
    // passed unchanged.
    return MessageDialog.Message(frame, sMessage,
                                 sMesgTitle,
                                 -1,
                                 iType);
  }

  /** Displays a customized message.
      @param sMesg message to be displayed
    */
  public int myMsg(String sMesg)
  {
    // Type -1 is used for plain information messages whose result is ignored.
    return myMsg(sMesg, -1);
  }

  /* Resets the timer.
   */
  private void resetTimer()
  {
    // Does nothing without a timer; otherwise it stops the timer and fills a still visible bar.
    if (eTmr != null)
    {
      eTmr.stop();
      eTmr = null;

      // When the bar has already been hidden, it is left as it is.
      if (epb != null && epb.isVisible())
        epb.setComplete();
    }
  }

  /* Finish up the download processing by switching to the next screen and
     allowing the user to continue.
   */
  private void markDownloadReady()
  {
    // Called on cancel, on a full bar, or when the polled percentage reaches 100 or polling fails;
    // it turns the download UI back to idle.
    bStatusEnquiry = false;

    if (epb != null)
      epb.setVisible(false);

    resetTimer();

    if (myCursor != null)
    {
      fr.setCursor(myCursor);
      myCursor = null;
    }

    btnCancel.setVisible(false);
    btnBack.setEnabled(true);

    btnClose.setEnabled(true);

    // A cancel overrides any earlier status, so the wizard never advances after the user stopped
    // the download.
    if (bWasKilled)
      sErrorReported = "Download operation was canceled.";

    // Checking for error
    if (sErrorReported == null)
    {
      // Perform next to move to next screen
      enableButtons(1);
      cardlayout.next(Sub1Pnl);
    }

    else
    {
      // Error description
      myMsg(sErrorReported);
      btnDownload.setEnabled(true);
    }
  }

  /* Retrieve the current state of the download
   */
  private int getPercentageDone()
  {
    // Returns the server's percentage, 100 when polling failed so that the caller ends the
    // download, and never less than 1.
    String sPercentageDone = null;

    try
    {
      sPercentageDone = lxmpObject.LOC_DownLoadStatus();
    }

    catch (IOException ex)
    {
      // The error text is built from the server's error info and its details when present, else
      // from the exception message.
      LxmpError errInf = lxmpObject.getErrorInfo();

      // Assign reported error
      if (errInf != null)
      {
        sErrorReported = errInf.Text;

        if (errInf.Details != null)
          sErrorReported += "\n" + errInf.Details.Text;
      }

      else
        sErrorReported = "Failure to retrieve download status." +
          "\n" + "Details: " + ex.getMessage();
    }

    // A failed poll keeps 100 here, which makes timerTicked call markDownloadReady with
    // sErrorReported set.
    int iPrc = 100;
    
    // Values of 0 or below become 1, since timerTicked divides by this percentage.
    if (sPercentageDone != null)
    {
      // Convert percentage to integer
      iPrc = new Integer(sPercentageDone).intValue();

      // Minimum value: at least 1%
      if (iPrc <= 0)
        iPrc = 1;
    }

    return iPrc;
  }

  /** Handler method for the progress timer.
      @param tmrName name of the timer that ticked
      @see #getPercentageDone
    */
  public void timerTicked(String tmrName)
  {
    // Ticks that arrive after the timer has been cleared are ignored.
    if (eTmr != null)
    {
      // Is the progressbar at maximum?
      if (epb.isComplete())
        markDownloadReady();

      else
      {
        // Progress the progress bar by one
        iTmrActive++;

        // Only a running download polls the server; a retrieval just moves the bar with its fixed
        // step.
        if (bStatusEnquiry)
        {
          // Retrieve the percentage done (only if needed)
          int iPrc = getPercentageDone();

          // Done or failed, terminate operation
          if (iPrc >= 100)
          {
            markDownloadReady();
            return;
          }

          // Change the increment
          epb.setStep(100 * iTmrActive / iPrc);
        }

        // The bar gets the total tick count; e.g. after 10 ticks at 25 percent the step was set to
        // 100*10/25 = 40 before this call.
        epb.progress(iTmrActive);
      }
    }
  }
}
