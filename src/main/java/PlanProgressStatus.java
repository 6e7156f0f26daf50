/*
 * Shows a modal dialog that lists the active scans of the local server and of each connected
 * remote server, refreshes the list on a timer, and runs Download, Mail, Display, Delete and Kill
 * on the selected scan. initDialog finds the servers, loads the first one with active scans
 * through readPlanStatus, and builds the Scans and Details tabs. The timer and the server combo
 * box call readPlanStatus again, which rebuilds the arrays and vectors that run parallel to the
 * table rows. Download, Mail and Display block the window and hand the slow work to a LoadThread.
 * Outputs that were retrieved are queued and deleted on their servers when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for table selection, tab changes, buttons, timer ticks, window events
 * and the server combo box, so every callback below reads and replaces the same shared fields such
 * as planStatus, lxmp and the row arrays.
 */
public class PlanProgressStatus extends BaseClass 
									implements ListSelectionListener,
											   ChangeListener,
											   ActionListener,
											   TimerListener,
											   WindowListener,
											   ItemListener {
	// AWT components
	Container         contentPane;
	/**
	 * Walked up from contentPane to the enclosing Frame in initDialog.
	 */
	Container         conPane;

	/**
	 * Component that receives the wait cursor: this dialog normally, the parent frame while a
	 * LoadThread runs.
	 */
	private Container fCursor;
	private Container fCursorSaved;
	private Cursor    myCursor = null;
	eSwingPanelFrame pnlMain;
	JTabbedPane       tabPane;
	eSwingPanel pnlPlan;

	eSwingPanel       pnlDesc;

	// JTable components
	JTable            jTablePlan;
    StatusTableModel  statModPlan;
	/**
	 * Rows of the Scans table (server, scan name, state); rebuilt by readPlanStatus and shrunk by
	 * removePlanFromTable.
	 */
	Object[][] 		  dataPlan;
	JScrollPane       sPanePlan;

	JTable            jTableDesc;
    StatusTableModel  statModDesc;
	Object[][] 		  dataDesc;
	JScrollPane       sPaneDesc;

	private static final int iBtnW = 83;
	private static final int iBtnH = 23;

	/**
	 * Row labels of the Details table; fillDetailValues writes each value by these positions, so
	 * any reordering needs matching changes there.
	 */
	public static final String[] descTitle = new String[]
	{ "User Profile",
	  "Service",
	  "Scan Name",
	  "Sequence",
	  "Status",
	  "Short Description",
	  "Question",
	  "Start Date/Time",
	  "Current Date/Time",
	  "End Date/Time",
	  "Output" };
	
	public static final String[] descTableTitle = new String[]
	{"Parameter", "Value"};
	
	public static final String[] planTitle = new String[]
	{"Server", "Scan Name", "Status"};

	// size of window
	int mWidth,mHeight;

	private String[] planList;
	/**
	 * Column widths; the zero middle entries are replaced in initDialog from the dialog width.
	 */
	int[] iPlanWidth = new int[] {130, 0, 140};
	int[] iDtlsWidth = new int[] {140, 0};

	// LXMP connection & related stuff
	LxmpConnection    lxmp;
	LxmpConnection lxmpLocal;
	/**
	 * One connection per combo index, opened on demand by readPlanStatus and closed by
	 * closeUsedConnections.
	 */
	LxmpConnection[]  LxmpCons = null;
	/**
	 * Connection used by the running LoadThread; set before the thread starts and cleared by the
	 * thread.
	 */
	LxmpConnection lxmpActive;
	/**
	 * Combo index of the server whose rows are shown; postOutputHandling uses it to obtain the
	 * host name.
	 */
	int iActiveServer;
	/**
	 * Title saved before the window is blocked, and restored by postOutputHandling.
	 */
	String sOrgTitle;
    
    PlanStatus planStatus;
    
    // Other
    eSwingPanel pnlButton;
    eSwingButton btnDownload;
    eSwingButton btnDisplay;
    eSwingButton btnDelete;
    eSwingButton btnKill;
    eSwingButton btnMail;

    Frame frame;
    /**
     * Message from the loader, shown and cleared by postOutputHandling.
     */
    private String sDisplayError;
    Mailer mailer;

    eTimer timerCtrl;
    Object[][] rowData;

    /**
     * True until the first successful readPlanStatus, which then skips the table model updates
     * because the models do not exist yet.
     */
    boolean startFlag = true;
    boolean bJustStarted = true;
    boolean bStopped = false;
    /**
     * True between a mouse press and its release on the Scans table.
     */
    boolean bMousePressed = false;
    /**
     * Set when no server had active scans; setVisible then disposes the dialog instead of showing
     * it.
     */
    boolean wrongState = false;

    private static final String sTitle = "Scan Overview";
    private static final String pTitle = "Scan Progress";
    private static final int MSECS_TIM_ACTIVE = 30000; // timer interval

    // Miscellaneous
    private static final int NORESIZE = 0;
    private static final int HSCROLL = 30;
    private static final int VSCROLL = 20;
    /**
     * Portal status text saved while a load shows its own message, and restored by
     * clearStatusLine.
     */
    private String  mailStatus = null; 
    Vector vectPlan;
    Vector vectPlanList;
    Vector vectPlanState;

    /**
     * Outputs to delete on close, each a String[5] built by saveDetailsForDelete.
     */
    Vector toBeDeleted = new Vector();

    /**
     * Cleared by windowClosing so that later timer ticks do nothing.
     */
    boolean window_opened = false;
    
    eSwingLabel jLbServer;
    eSwingComboBox jCbServer;

    eSwingLabel jLbUpdate = new eSwingLabel("", 120, 23); 
    eSwingPanel pnlNorth;

    /**
     * Server entries by combo index; element 0 is the local host.
     */
    String[] activeServers;
    LxActionListener lxAction;

	boolean inConstructor = true;
	/**
	 * Cached status per table row, null until it is fetched.
	 */
	PlanStatus[] planStatObj = null;
    PlanStatus[] tempPlanStatus;
	/**
	 * Queue entry of the task handled by the current LoadThread.
	 */
	private String[] sSubTask;
	private boolean bOutputThreadBusy;

	boolean fromServerChange; // inter-thread communication
	OutPost[] outPost;
	/**
	 * Reachable OutPosts only; element k-1 serves combo index k.
	 */
	Vector activeOutPost;

	/**
	 * Start time per row, kept so that it still shows when a later status lacks one.
	 */
	String[] startTimeDt;
	String[] startTimeTemp;
	boolean bTimerBlocked = false;

	String remote_User_ID;
	/**
	 * User id per combo index; element 0 is LxPortal.USERID.
	 */
	String[] remote_User_Id;

	DefaultListSelectionModel defListModel;

	/**
	 * Default constructor
	 */
	public PlanProgressStatus() {
		// The constructor only prepares the cursor target and the close handling; initDialog must
		// run before the dialog is shown.
		super(LxPortal.parentFrame,sTitle);
		// fCursorSaved remembers this dialog so postOutputHandling can restore it after a load has
		// moved the wait cursor to the parent frame.
		fCursor = this;
		fCursorSaved = fCursor;
		// Closing is left to windowClosing, which can cancel it when the user declines the
		// deletion prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Writes the current wall-clock time to the status label; a refresh at 14:05:09 shows "Last
	 * Checked: 14:05:09".
	 */
	private void refreshTime() {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setLenient(false);
		String sTime = timeFormat.format(new Date(),
										 new StringBuffer(),
										 new FieldPosition(0)).toString();
		jLbUpdate.setText("Last Checked: " +sTime);
		jLbUpdate.validate();
	}
	/**
	 * Stop the timer.
	 */
	private void stopTimer() {
		// Nulling the field makes setVisible create a fresh eTimer the next time the dialog is
		// shown.
		if (timerCtrl!=null) {
			timerCtrl.stop();
			timerCtrl = null;
		}
	}

	/**
	 * Setup the Plan Progress Status .
	 */
	public void initDialog() {

		// The size comes from the base class, so it must be set before initDialog runs. With a
		// width of 700, the Scan Name column gets 400 and the Value column 530.
		mWidth  = super.getWidth();
		mHeight = super.getHeight();
		
		setSize(mWidth,mHeight);
		setResizable(false);
		iPlanWidth[1] = mWidth-300;
		iDtlsWidth[1] = mWidth-170;
		setTitle(sTitle);
		setModal(true);
		setDialogLocation(mWidth,mHeight);

		contentPane = getContentPane();
		conPane = contentPane;
		// Walks up the parent chain to the enclosing Frame, which is later passed to
		// NetworkUtilities.downLoad.
		while (!(conPane instanceof Frame)) {
			conPane = conPane.getParent();
		}
		frame = (Frame)conPane;
		contentPane.setLayout(new BorderLayout());

		window_opened = true;
		
		jLbServer = new eSwingLabel("Select Server");
		
		// determine and display timer interval
		int lSeconds = new Double(MSECS_TIM_ACTIVE / 1000d).intValue();
		// Splits the interval into whole seconds and a zero-padded millisecond part. 30000 gives
		// 30 and no fraction, so the tooltip reads "every 30 seconds"; 1500 would give 1 and
		// ".500".
		int ms = MSECS_TIM_ACTIVE - 1000 * lSeconds;
		String ss = "";
		if (ms > 0) {
			ss = ""+ms;
			while (ss.length()<3) {
				ss = "0"+ss;
			}
			ss = "."+ss;
		}
		jLbUpdate.setToolTipText("Server is checked every " +lSeconds +ss
								 +" seconds");
		refreshTime();
		
		eSwingPanel jpTime = new eSwingPanel(false);
		jpTime.setLayout(new FlowLayout(FlowLayout.RIGHT)); 
		jpTime.add(jLbUpdate, BorderLayout.EAST);
		
		jCbServer = new eSwingComboBox();
		jCbServer.setBounds(0,0,150,21);
		jCbServer.setToolTipText("Select the server from the existing ones");

		eSwingPanel jpServer = new eSwingPanel(false);
		jpServer.setLayout(new FlowLayout(FlowLayout.RIGHT)); 
		jpServer.add(jLbServer); 
		jpServer.add(jCbServer);

		pnlNorth = new eSwingPanel(false);
		pnlNorth.setLayout(new BorderLayout(5, 5));
		pnlNorth.add(jpServer, BorderLayout.WEST);
		pnlNorth.add(jpTime, BorderLayout.EAST);

		// Create the table.
		rowData = new Object[1][2];
		rowData[0][0] = new Object();
		rowData[0][1] = new Object();

		tabPane = new JTabbedPane();
		LxPortal.setMainFont(tabPane);
		// Fills jCbServer and activeServers and allocates LxmpCons before any server is read,
		// because readPlanStatus indexes all of them by combo position.
		getExistingServers();

		// use the first server having active plans
		int iServer;
		// readPlanStatus assigns dataPlan only when a server reports at least one active scan, so
		// the first non-null dataPlan marks the server to open with. A server whose connection
		// fails leaves dataPlan unchanged, and the loop moves on.
		for (iServer=0;iServer<jCbServer.getItemCount();iServer++) {
			readPlanStatus(iServer);
			if (dataPlan != null) {
				iActiveServer = iServer;
				break;
			} 
		}

		// With no scans anywhere, wrongState makes setVisible dispose the dialog. A count of 1
		// means only the local server was listed, 2 names the single remote without its ';'
		// suffix, and more servers get a generic text.
		if (dataPlan == null) { // no active plans on existing servers, alert - leave
			wrongState = true;
			String mess;
			switch (activeServers.length) {
				case 1:
					mess = "No active scans at this moment.";
					// Remote servers exist but none of them is up, so the text mentions connected
					// servers as well.
					if (outPost != null && outPost.length > 0) {
						mess = "No active scans in "+activeServers[0]
								+" and connected servers at this moment.";
					}
					break;
				case 2:
					String sTemp = activeServers[1];
					int index = sTemp.indexOf(";");
					if (index > 0) {
						sTemp = sTemp.substring(0,index);
					}
					mess = "No active scans in "+activeServers[0]+" and "
							+sTemp+" at this moment.";
					break;
				default:
					mess = "No active scans in "+activeServers[0]
							+" and connected servers at this moment.";
					break;
			}
			myMesg(0,mess);
			inConstructor = false;
			return;
		}

		mailer = new Mailer(true);

		// Selecting before the listener is added keeps this initial choice from triggering
		// itemStateChanged.
		jCbServer.setSelectedIndex(iServer);
		jCbServer.addItemListener(this);

		pnlMain = new eSwingPanelFrame("Scan Status");
		pnlMain.setLayout(new BorderLayout(5, 5));

		// PANEL PLAN
		pnlPlan = new eSwingPanel(true);
		pnlPlan.setLayout(new BorderLayout());

		// model
		statModPlan = new StatusTableModel(dataPlan, planTitle);
		// A separate single-selection model lets the code detach this listener while it changes
		// rows itself, so those changes do not re-enter valueChanged.
		defListModel = new DefaultListSelectionModel();
		defListModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
		defListModel.addListSelectionListener(this);
		// jtable
		jTablePlan = new JTable(statModPlan, null, defListModel);
		jTablePlan.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );
		jTablePlan.getTableHeader().setReorderingAllowed(false); 
		jTablePlan.setPreferredScrollableViewportSize(new Dimension(mWidth-15,mHeight-50));

		//Create the scroll pane and add the table to it.
		sPanePlan = new JScrollPane(jTablePlan);
		// HSCROLL and VSCROLL are passed to JScrollPane as scroll bar policy constants.
		sPanePlan.setHorizontalScrollBarPolicy(HSCROLL);
		sPanePlan.setVerticalScrollBarPolicy(VSCROLL);
		pnlPlan.add(sPanePlan, BorderLayout.CENTER);

 		// PANEL DESCRIPTION
		pnlDesc = new eSwingPanel(true);
		pnlDesc.setLayout(new BorderLayout());

		// model
		statModDesc = new StatusTableModel(dataDesc, descTableTitle);
		// jtable
		jTableDesc = new JTable(statModDesc);
		jTableDesc.setPreferredScrollableViewportSize(new Dimension(mWidth-15,mHeight-50));

		// Create the scroll pane and add the table to it.
		sPaneDesc = new JScrollPane(jTableDesc);
		jTableDesc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTableDesc.setRowSelectionAllowed(false);
		jTableDesc.getTableHeader().setReorderingAllowed(false); 
		sPaneDesc.setHorizontalScrollBarPolicy(HSCROLL);
		sPaneDesc.setVerticalScrollBarPolicy(VSCROLL);
		pnlDesc.add(sPaneDesc, BorderLayout.CENTER);

		// add plan and user descriptions to the first and second tabs
		tabPane.add(pnlPlan,"Scans");
		tabPane.add(pnlDesc,"Details");

		// Details stays disabled until a scan row has been selected and read.
		tabPane.setEnabledAt(1, false); // disable 'Details' tab initially
		pnlMain.add(pnlNorth, BorderLayout.NORTH);
		pnlMain.add(tabPane, BorderLayout.CENTER);
		contentPane.add(pnlMain, BorderLayout.CENTER);

		pnlButton = new eSwingPanel(mWidth,40,false);
		pnlButton.setMinimumSize(new Dimension(mWidth,40));
		pnlButton.setPreferredSize(new Dimension(mWidth, 40));
		pnlButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));
		
		btnDownload = new eSwingButton("Download", iBtnW, iBtnH);
		btnDownload.setToolTipText("Download the output");
		btnDisplay = new eSwingButton("Display", iBtnW, iBtnH);
		btnDisplay.setToolTipText("Display the output");
		btnMail = new eSwingButton("Mail", iBtnW, iBtnH);
		btnMail.setToolTipText("Mail the output");
		btnDelete = new eSwingButton("Delete", iBtnW, iBtnH);
		btnDelete.setToolTipText("Delete generated output and associated temporary scan.");
		btnKill = new eSwingButton("Kill Scan", iBtnW, iBtnH);
		btnKill.setToolTipText("Kill running scan");
	
		pnlButton.add(btnDownload);
		pnlButton.add(btnDisplay);
		pnlButton.add(btnMail);
		pnlButton.add(btnKill);        
		pnlButton.add(btnDelete);
		contentPane.add(pnlButton, BorderLayout.SOUTH);
		
		// event listeners
		tabPane.addChangeListener(this);
		btnDownload.addActionListener(this);
		btnDisplay.addActionListener(this);
		btnKill.addActionListener(this);
		btnMail.addActionListener(this);
		btnDelete.addActionListener(this);
		addWindowListener(this);

		// allow only one row for selection
		jTablePlan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 

		// A press sets bMousePressed so that valueChanged ignores selection events while the
		// button is held. The release reads the row that ends up selected, once, through
		// readSelectedPlan.
		jTablePlan.addMouseListener(
			new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					if (e.getComponent() instanceof JTable) {
						bMousePressed = false;
						readSelectedPlan();
					}
				}
				public void mousePressed(MouseEvent e) {
					if (e.getComponent() instanceof JTable) {
						bMousePressed = true;
					}
				}
			}
		);
		
		// No row is selected yet, so every action button starts disabled, Kill included.
		disableButtons(false);

		TableView.calcColumnSizes(jTablePlan,iPlanWidth);
		TableView.calcColumnSizes(jTableDesc,iDtlsWidth);
		// Selecting the first row fires valueChanged through defListModel, which loads that scan's
		// status and sets the buttons; inConstructor is cleared only afterwards.
		setSelectedRow(0);
		inConstructor = false;
	}

	/**
	 * Loads the selected row's PlanStatus and enables the buttons and the Details tab for it. A
	 * cached status is reused only while isPlanReady is true; otherwise a fresh status is fetched.
	 * If the server no longer knows the scan, the row is removed and Details stays disabled.
	 */
	final synchronized void readSelectedPlan() {
		if (bOutputThreadBusy) {
			myMesg(0,"Please wait until previous command is completed");
			return;
		}

		int indx = jTablePlan.getSelectedRow();

		// A negative index means nothing is selected, which is reported. A null name cell means
		// the row holds no scan, which is ignored without a message. Both cases leave the buttons
		// and Details disabled.
		if (indx < 0 || dataPlan[indx][1]==null) {
			disableButtons(false);
			tabPane.setEnabledAt(1, false);
			if (indx < 0) {
				myMesg(0,"No scan selected for requested action.");
			}
			return;
		}

		boolean bFlag = true; // false when the plan disappeared from the server
		boolean bNewDesc = false;
		clearStatusLine();
		String busState;
		planStatus = planStatObj[indx];
		if (planStatus==null) {
			bNewDesc = true;
		} else if (!planStatus.isPlanReady()) {
			planStatus = null;
			bNewDesc = true;
		}
		if (bNewDesc) {
			try {
				// The row index selects the scan name in vectPlanList, which stays parallel to the
				// table rows.
				planStatus = Plan.getPlanStatus(vectPlanList.elementAt(indx).toString(),lxmp);
			} catch (JHLException e) {
				myMesg(0,e.getMessage());
			}
			planStatObj[indx] = planStatus;
			if (planStatus==null) {
				bFlag = false;
				removePlanFromTable(indx, false);
			} else {
				// If the fresh state differs from the State column, the cell is updated with the
				// selection listener detached, so the update and the reselection do not call back
				// into this method.
				String vecPlanState = (String)jTablePlan.getValueAt(indx, 2);
				busState = planStatus.getPlanState();
				if (!vecPlanState.equals(busState)) {
					// also build for Scan Overview window
					defListModel.removeListSelectionListener(this);
					jTablePlan.setValueAt(busState,indx, 2);
					//do not refresh the table but set the selected row
					setSelectedRow(indx);
					defListModel.addListSelectionListener(this);
				}
			}
		}

		// updatePPGUI may have relabeled this button "Save" for a System Viewer scan, so the label
		// is reset before the buttons are recomputed.
		btnDownload.setText("Download");
		updatePPGUI(); // take care of buttons
		if (bFlag) {
			tabPane.setEnabledAt(1, true);
		}
	}
	
	/**
	 * This method is called when the dialog is being removed from memory.
	 */
	public void finalize() {
		// Stops a timer that is still running when the dialog is finalized without having been
		// closed.
		stopTimer();
	}

	public void windowOpened(WindowEvent e) {}
	
	/**
	 * Restores the status text saved by startLoadOutput once, then forgets it, so repeated calls
	 * have no further effect.
	 */
	private void clearStatusLine() {
		if (mailStatus != null) {
			LxPortal.statusShow(mailStatus);
			mailStatus = null;
		}
	}

	/**
	 * Returns the server entry without its ';' suffix; "alpha;beta" gives "alpha". A ';' at
	 * position 0 is kept.
	 */
	private String getServerName(int iServer) {
		String sTemp = activeServers[iServer];
		int index = sTemp.indexOf(";");
		if (index > 0) {
			sTemp = sTemp.substring(0, index);
		}
		return sTemp;
	}

	/**
	 * Lists the queued deletions grouped by server in activeServers order, one "server:
	 * name-sequence" line each. Entries are matched on element 4, the short host name.
	 */
	private String buildDeleteDetails() {
		String sDelete = "";
		String sServer;
		String[] saTemp;

		for (int i=0;i<activeServers.length;i++) {
			sServer = getServerName(i);
			for (int j=0;j<toBeDeleted.size();j++) {
				saTemp = (String[])toBeDeleted.elementAt(j);
				if (saTemp[4].equals(sServer)) {
					sDelete += sServer +": " +saTemp[3] 
								+ "\n";
				}
			}
		}
		return sDelete;
	}

	/**
	 * Deletes one queued output and resets its scan on the given connection. Returns null on
	 * success, or a message naming each failed step; an exception from either call counts as a
	 * failure. A null out skips the output step.
	 */
	private String postponedDelete(LxmpConnection lxc, String out, String scan, 
								   String serviceType) {
		String sError = null;
		boolean bFlag = false;
		
		if (out != null) {
			try {
				bFlag = Plan.deleteOutput(lxc, out);
			} catch (Exception e) {}
			if (!bFlag) {
				sError = "failed to delete output structure";
			} 
		}

		boolean bDeleteAdmin = false;
		int iAdmin = 0;
		// The reset type comes from the service: null gives 0, a name ending in "- CustomScan"
		// gives 1, and any other service gives 2. deletePlanOutput uses the same mapping.
		if (serviceType != null) {
			iAdmin = 2;
			if (serviceType.endsWith("- CustomScan")) {
				iAdmin = 1;
			}
		}
		try {
			bDeleteAdmin = Plan.resetPlan(scan, lxc, iAdmin);
		} catch (Exception e) {}
		if (!bDeleteAdmin) {
			if (sError == null) {
				sError = "failed to delete scan administration.";
			} else {
				sError += "; failed to delete scan administration.";
			}
		}
		return sError;
	}

	/**
	 * Runs each queued deletion on the connection cached for the server that owns it. Each failure
	 * is shown together with the scan name.
	 */
	private void deleteProcessedTasks() { // called from window closing
		int i, j;
		String sServer;
		String[] sDelete;
		String sError;
		for (i=0;i<activeServers.length;i++) {
			sServer = getServerName(i);
			for (j=0;j<toBeDeleted.size();j++) {
				sDelete = (String[])toBeDeleted.elementAt(j);
				if (sDelete[4].equals(sServer)) {
					sError = postponedDelete(LxmpCons[i], sDelete[1], 
											 sDelete[3], sDelete[2]);
					if (sError != null) {
						myMesg(3,sDelete[0] +": " +sError);
					}
				}
			}
		}
	}

	/**
	 * When output is queued, the user must confirm first; any returnId other than 1 aborts closing
	 * and leaves the dialog open. The timer is stopped before the deletions and the closing of
	 * connections, so no refresh runs against connections being closed.
	 */
	public void windowClosing(WindowEvent e) {
		int iSize = toBeDeleted.size();
		if (iSize > 0) {
			String sDetails = buildDeleteDetails();
			ExceptionDialog dialog = new ExceptionDialog("Processed output of "+iSize
							+" task(s) will be deleted.",sDetails, true);
			if (dialog.returnId != 1) {
				return;
			}
		}
		window_opened=false;
		clearStatusLine();
		stopTimer();
		deleteProcessedTasks();
		closeUsedConnections();
		super.dispose();
	}

	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}	
	public void windowDeiconified(WindowEvent e) {} 
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

	/**
	 * Writes the scan's values into column 1 of dataDesc, in descTitle order, then reloads the
	 * Details model. newState, when given, overrides the state taken from planStatus. Without a
	 * status, only the state row is set, to "Inactive".
	 */
	private void fillDetailValues(int indx, String newState) {
		if (planStatus==null) {
			dataDesc[4][1] = "Inactive";
			return;
		}

		dataDesc[0][1] = planStatus.getShortUserProfileName();
		dataDesc[1][1] = planStatus.getShortUserService();
		dataDesc[2][1] = planStatus.getShortPlanName();
		dataDesc[3][1] = planStatus.getPlanSequence();
		if (newState != null) {
			dataDesc[4][1] = newState;
		} else {
			dataDesc[4][1] = planStatus.getPlanState();
		}
		dataDesc[5][1] = planStatus.getShortDescription();
		dataDesc[6][1] = planStatus.getQuestion();

		// The time array holds the start, current and end time. A start time that was seen once is
		// cached per row in startTimeDt, so it still shows when a later status omits it.
		String[] theDt = planStatus.getTimeArray();

		if (theDt!=null) {
			dataDesc[7][1] = theDt[0];
			dataDesc[8][1] = theDt[1];
			dataDesc[9][1] = theDt[2];

			if (theDt[0] != null) {
				startTimeDt[indx] = theDt[0];
			} else {
				dataDesc[7][1] = startTimeDt[indx];
			}
		} else {
			dataDesc[7][1] = startTimeDt[indx];
			dataDesc[8][1] = "";
			dataDesc[9][1] = "";
		}

		dataDesc[10][1] = planStatus.getPlanOutput();

		// statModDesc is still null during the first readPlanStatus in initDialog, where dataDesc
		// is then used to build the model.
		if (statModDesc!=null) {
			statModDesc.setDataVector(dataDesc, descTableTitle);
			statModDesc.fireTableStructureChanged();
			statModDesc.fireTableDataChanged();
			TableView.calcColumnSizes(jTableDesc,iDtlsWidth);
		}
	}

	/**
	 * Returns the first position of tempNew in vectOld, or -1 when it is absent or vectOld is null
	 * or empty. readPlanStatus uses it to map each new row to its old one.
	 */
	private int getOldNumber(String tempNew, Vector vectOld) {
		int indx = -1;
		if (vectOld!=null && vectOld.size()>0) {
			for (int i=0;i<vectOld.size();i++) {
				if (tempNew.equals(vectOld.elementAt(i))) {
					indx = i;
					break;
				}
			}
		}
		return indx;
	}
	
	/**
	 * Get the fresh plan status values.
	 */
	private synchronized void readPlanStatus(int iServer) {

		// Reloads the scan list of server iServer, or of the combo selection when iServer is
		// negative. It rebuilds dataPlan, vectPlanList, vectPlanState, planStatObj and startTimeDt
		// so that index i of each describes table row i. A connection that cannot be opened leaves
		// lxmp and the rows unchanged; any other exception stops the timer.
		if (iServer<0) {
			iServer = jCbServer.getSelectedIndex();
			if (iServer<0) {
				return;
			}
		}
		LxmpConnection lxmpPrev = lxmp;
		lxmp = LxmpCons[iServer];

		if (lxmp==null) { // the selected connection not opened ?
			OutPost out = null;
			// Combo index 0 is the local server and opens with a null OutPost. An index k above 0
			// uses activeOutPost element k-1, whose user id is refreshed first.
			if (iServer > 0) {
				out = (OutPost)activeOutPost.elementAt(iServer-1);
				remote_User_Id[iServer] = out.getUserID(remote_User_Id[iServer]);
			}
			lxmp = new LxmpConnection(out);
			try {
				if (!lxmp.openLxmpConnection()) {
					plainMesg("Connection cannot be opened to "+lxmp.getIPAddress()
								+ ":"+lxmp.getPort());
					lxmp = lxmpPrev;
					return;
				}
			} catch (IOException e) {
				stopTimer();
				plainMesg(e.getMessage());
				lxmp = lxmpPrev;
				return;
			}
			// Only a connection that opened is cached, so a failed server is tried again on the
			// next read.
			LxmpCons[iServer]=lxmp;
		}

		try { // all other exceptions 
			tempPlanStatus = planStatObj;
			// The list alternates scan name and state. filterMultiMachinePlans drops the entries
			// that are not shown and returns null when nothing remains.
			planList = filterMultiMachinePlans(Plan.getActivePlans(lxmp, 
				LxPortal.PROFILE + "@" + LxPortal.sHostName +";"));
			// With no scans, the table is emptied only if it still had rows, so repeated empty
			// refreshes just reset the tabs.
			if (planList == null || planList.length <= 0) {
				overviewTab();
				if (vectPlanList!=null && vectPlanList.size()>0) {
					// disable the buttons & tab; remove plans
					planStatObj = new PlanStatus[0];
					startTimeDt = new String[0];
					vectPlanList.removeAllElements();
					vectPlanState.removeAllElements();
					dataPlan = new Object[0][3];
					statModPlan.setDataVector(dataPlan, planTitle);
					statModPlan.fireTableDataChanged();
					statModPlan.fireTableStructureChanged();
					TableView.calcColumnSizes(jTablePlan,iPlanWidth);
					disableButtons(false);
				} 
				if (jTablePlan!= null) {
					jTablePlan.validate();
				}
				return;
			}
			Object[][] oldData = dataPlan;
			Vector oldVect = vectPlanList;
			vectPlanList = new Vector();
			vectPlanState = new Vector();
			// iaPosition maps each new row to its old row; an old list [A,B,C] and a new list
			// [C,D] give [2,-1].
			int[] iaPosition = new int[planList.length/2];

			for (int i=0;i<planList.length;i=i+2) {
				vectPlanList.addElement(planList[i]);
				iaPosition[i/2] = getOldNumber(planList[i], oldVect);
				vectPlanState.addElement(planList[i+1]);
			}

			int iRow= vectPlanList.size();

			dataPlan = new Object[iRow][3];
			planStatObj = new PlanStatus[iRow];
			startTimeTemp = startTimeDt;
			startTimeDt = new String[iRow];

			// descriptions table
			dataDesc = new Object[descTitle.length][2];
			// dataDesc is rebuilt on every refresh with the labels only; fillDetailValues supplies
			// the values.
			for (int i=0;i<descTitle.length;i++) {
				dataDesc[i][0] = descTitle[i];
			}
			String oldPlan = null;
			String sServer = lxmp.getShortHostName();
			for (int i=0;i<vectPlanList.size();i++) {
				dataPlan[i][0] = sServer;

				if (vectPlanList.elementAt(i)==null) {
					oldPlan = "";
				} else {
					oldPlan = parseName(vectPlanList.elementAt(i).toString());
				}
				dataPlan[i][1] = oldPlan;
				dataPlan[i][2] = vectPlanState.elementAt(i);
			}

			int iNumber = -1;
			PlanStatus status = null;
			// Without a previous status array, every entry stays null and statuses are fetched
			// when a row is selected. A reused status takes the state reported in the fresh list.
			if (tempPlanStatus!=null && tempPlanStatus.length>0) {
				for (int i=0;i<vectPlanList.size();i++) {
					iNumber = iaPosition[i];
					status = null;
					if (iNumber>=0) { 
						status = tempPlanStatus[iNumber];
						if (status != null) {
							status.changePlanState(
								PlanStatus.stateToInt((String)vectPlanState.elementAt(i)));
						}
					}
					planStatObj[i] = status;
				}
			}

			// start dates
			if (startTimeTemp!=null && startTimeTemp.length>0) {
				// Rows that are new get an empty start time. With no previous times, the new array
				// stays all null.
				for (int i=0;i<vectPlanList.size();i++) {
					iNumber = iaPosition[i];
					if (iNumber>=0) {
						startTimeDt[i] = startTimeTemp[iNumber];
					} else {
						startTimeDt[i] = "";
					}
				}
			}
			int indx = -1;
			// The previous selection is moved to its new row through iaPosition. An old selection
			// of 2 with iaPosition [2,-1] becomes 0; a selected scan that vanished yields -1.
			if (jTablePlan!=null) {
				indx = jTablePlan.getSelectedRow();
				if (indx>=0) {
					boolean tmp = false;
					for (int i=0;i<iaPosition.length;i++) {
						if (iaPosition[i]==indx) {
							indx = i;
							tmp = true;
							break;
						}
					}
					if (!tmp) {
						indx = -1;
					}
				}
			}
			// indxTemp records whether a real selection survived; row 0 is used only to fill the
			// details when none did.
			int indxTemp = indx;
			if (indx<0) {
				indx = 0; 
			}

			planStatus = planStatObj[indx];
			String newState = (String) vectPlanState.elementAt(indx);
			// A cached status that is not ready is fetched again, and newState is cleared so
			// fillDetailValues takes the state from the fresh status.
			if (planStatus==null || !planStatus.isPlanReady()) {
				planStatus = Plan.getPlanStatus(vectPlanList.elementAt(indx).toString(), lxmp);
				planStatObj[indx] = planStatus;
				newState = null;
			}

			fillDetailValues(indx, newState);
			// The first successful read happens inside initDialog before the table models exist,
			// so it stops once the data arrays are filled.
			if (startFlag) { // construct phase
				startFlag = false;
				return;
			}
			// The model is replaced with the listener detached, so resetting the selection does
			// not trigger readSelectedPlan.
			if (oldData != null) {
				defListModel.removeListSelectionListener(this);
				statModPlan.setDataVector(dataPlan, planTitle);
				statModPlan.fireTableStructureChanged();
				statModPlan.fireTableDataChanged();
				TableView.calcColumnSizes(jTablePlan,iPlanWidth);
				defListModel.addListSelectionListener(this);
			}
			if (indxTemp >= 0) {
				if (indxTemp != jTablePlan.getSelectedRow()) { // in callback do not process again
					setSelectedRow(indxTemp);
				}
				tabPane.setEnabledAt(1, true); // enable - show details
			} else {
				overviewTab();
			}
			jTablePlan.validate();
		} catch (Exception e) {
			LxmpUtils.ConsMesg("++ readPlanStatus: exception = "+e.getMessage());
			// treat it as a fatal error
			e.printStackTrace();
			stopTimer();
		}
	}

	/**
	 * Update the display if another plan is selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Reads the newly selected plan for keyboard and programmatic changes on defListModel.
		// While the mouse is down, the mouse listener does the read on release instead.
		if (bMousePressed) {
			return;
		}
		if (e.getSource() == defListModel) {
			if (jTablePlan != null) {
				int i = jTablePlan.getSelectedRow();
				if (i>=0 && i<jTablePlan.getRowCount()) {
					readSelectedPlan();
				}
			}
		}
	}

	/**
	 * Update the display if the tab is changed.
	 */
	public void stateChanged(ChangeEvent e) {
		// The server combo box is usable only on the Scans tab. The selected row's State cell is
		// refreshed from the cached status or, without one, from vectPlanState. Details is
		// refilled when it is the active tab, and any exception stops the timer.
		if (e.getSource() != tabPane) {
			return;
		}
		clearStatusLine();

		if (tabPane.getSelectedIndex()==0) {
			jCbServer.setEnabled(true);
		} else {
			jCbServer.setEnabled(false);
		}

		try {
			int indx = jTablePlan.getSelectedRow();
			if (indx < 0) {
				return;
			}
			if (vectPlanList==null || vectPlanList.size()<=0) {
				return;
			}

			planStatus = planStatObj[indx];
			String newState = null;
			if (planStatus != null) {
				newState = planStatus.getPlanState();
			} else {
				newState = (String) vectPlanState.elementAt(indx);
				if (newState == null) {
					return;
				}
			}
			// also enable second tab
			if (newState!= null) {
				defListModel.removeListSelectionListener(this);
				jTablePlan.setValueAt(newState, indx, 2);
				setSelectedRow(indx);
				defListModel.addListSelectionListener(this);
				tabPane.setEnabledAt(1, true); // enable - show details
			}
			if (planStatus==null) {
				return;
			}
			if (tabPane.getSelectedIndex() > 0) {
				fillDetailValues(indx,null);
			}
		} catch (Exception ex) {
			stopTimer();
		}
	}

	/**
	 * disable the buttons.
	 */
	private void disableButtons(boolean bFlag) {
		// Turns off every output button; bFlag controls only Kill, so disableButtons(true) leaves
		// just Kill usable for a running scan.
		btnDelete.setEnabled(false);
		btnDisplay.setEnabled(false);
		btnDownload.setEnabled(false);
		btnKill.setEnabled(bFlag);
		btnMail.setEnabled(false);
	}

	/** 
	 * Changes the cursor depending on the current status (wait or end wait).
	 * @param iWaitStat Indicates status.
	 */
	private void switchCursor(int iWaitStat) {
		// 0 sets the wait cursor on fCursor and remembers LxPortal.LxCursor for restoring. Any
		// other value restores that cursor once, so a restore without a preceding wait does
		// nothing.
		if (iWaitStat == 0) {
			if (myCursor == null) {
				myCursor = LxPortal.LxCursor;
			}
			fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else {
			if (myCursor != null) {
				fCursor.setCursor(myCursor);
				myCursor = null;
			}
		}
	}
	
	/**
	 * Fetches the status of row iPos over the current connection and caches it in planStatObj. It
	 * also assigns planStatus, which the callers use next. On failure the buttons are disabled, a
	 * message including any server text is shown, and false is returned.
	 */
	private boolean getPlanStatusRetry(int iPos) {
		boolean bSucceeded = false;
		String plan = vectPlanList.elementAt(iPos).toString();
		String sError = null;
		try {
			planStatus = Plan.getPlanStatus(plan,lxmp);
		} catch (JHLException e) {
			sError = e.getMessage();
		}
		if (planStatus==null) {
			disableButtons(false);
			if (sError==null) {
				sError = ".";
			} else {
				sError = ".\n" +sError;
			}
			myMesg(1,
					"Failed to obtain status information for scan "
					+plan +sError);
		} else {
			planStatObj[iPos] = planStatus;
			bSucceeded = true;
		}
		return bSucceeded;
	}

	/**
	 * Keeps toBeDeleted free of duplicates, matching on name-sequence (3), output (1) and host
	 * (4). multP 0 adds the entry if no match exists; any other value removes an existing match
	 * and adds nothing.
	 */
	private void saveDetailsForDelete(String[] sa, int multP) {
		if (sa == null) {
			return;
		}
		// check for overwriting
		String[] temp;
		for (int i=0;i<toBeDeleted.size();i++) {
			temp = (String[])toBeDeleted.elementAt(i);
			if (temp[3].equals(sa[3]) && temp[1].equals(sa[1])
						&& temp[4].equals(sa[4])) {
				if (multP!=0) {
					toBeDeleted.removeElementAt(i);
				}
				return;
			}
		}
		if (multP==0) {
			toBeDeleted.addElement(sa);
		}
	}

	/**
	 * Builds the entry {scan name, output, service, name-sequence, short host}; name "Daily" with
	 * sequence "12" gives "Daily-12" in slot 3. A multP of -1 only builds the entry, while 0 or 1
	 * also applies it to the queue.
	 */
	private String[] saveDetailsForDelete(PlanStatus status, int multP, 
										  String shName) {
		String[] sa = new String[5];
		sa[0] = new String(status.getPlanName());
		sa[1] = new String(status.getPlanOutput());
		sa[2] = status.getUserService();
		sa[3] = sa[0] +"-" +status.getPlanSequence();
		sa[4] = new String(shName);

		if (multP >=0) { // check for overwriting
			saveDetailsForDelete(sa, multP);
		}
		return sa;
	}

	/**
	 * bTimerBlocked is set while an action works on the server, so timerTicked and setVisible skip
	 * a refresh that would reshuffle the rows the action is indexing.
	 */
	private synchronized void disableTimer(boolean bL) {
		bTimerBlocked = bL;
	}
	
	private synchronized boolean isTimerDisabled() {
		return bTimerBlocked;
	}
	
	/**
	 * Runs startLoadOutput away from the event thread for a Download, Mail or Display command. Any
	 * message or exception becomes the text to show, and postOutputHandling is then posted back to
	 * the event thread.
	 */
	static class LoadThread extends Thread {
		final int iSelected;
		final int iCmd;
		final PlanProgressStatus owner;
		
		public LoadThread(PlanProgressStatus owner, int iSelected, int iCmd) {
			super("loadPPS");
			this.owner = owner;
			this.iSelected = iSelected;
			this.iCmd = iCmd;
		}
		
		/**
		 * Loads the output and hands the result back to the event thread.
		 */
		public void run() {
			// An exception without a message is reported by its class name, so the user always
			// gets some text.
			String sTemp;
			try {
				sTemp = owner.startLoadOutput(iSelected, iCmd);
			} catch (Exception e) { // just in case
				sTemp = e.getMessage();
				if (sTemp == null) {
					sTemp = e.getClass().getName();
				}
				sTemp = "Unexpected exception during load output.\n"
							  + sTemp;
			}
			owner.lxmpActive = null;
			if (sTemp != null) {
				owner.sDisplayError = sTemp;
			}
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						owner.postOutputHandling();
					}
				}
			);
		}
	}
	
	private void startLoadThread(int index, int command) {
		// Clearing sSubTask first means postOutputHandling queues nothing if the load fails before
		// the output is known.
		sSubTask = null;
		LoadThread t = new LoadThread(this, index, command);
		t.start();
	}
	
	/**
	 * Retrieves the output of row index over lxmpActive and delivers it by command: 1 downloads, 2
	 * mails, 3 opens a viewer window. Returns null or the text to show; a mail that succeeded is
	 * also reported as text.
	 */
	private String startLoadOutput(int index, int command) {
		PlanStatus status = planStatObj[index];
		URLInfo uriInfo = null;
		if (status == null) {
			String vecPlan = vectPlanList.elementAt(index).toString();
			String info = null;
			try {
				status = Plan.getPlanStatus(vecPlan, lxmpActive);
			} catch (JHLException e) {
				info = e.getMessage();
			}
			if (status == null) { // unlikely
				if (info == null) {
					info = ".";
				} else {
					info = ".\n" +info;
				}
				return "Failed to obtain status information for scan "
							 +vecPlan + info;
			}
			planStatObj[index] = status;
		}
		
		String outTask = status.getPlanOutput();
		LxmpConnection lxc = lxmpActive;
		String sOut = null;
		try {
			// Download and Mail need a URL to the output on the server, built from the
			// connection's address, port and the returned path; Display uses the extended form
			// instead.
			if (command != 3) {
				sOut = Plan.getOutput(outTask, lxmpActive);
				if (sOut != null) {
					uriInfo = new URLInfo("http", lxmpActive.getIPAddress(),
										  lxmpActive.getHostName(),
										  lxmpActive.getPort(), "/"+sOut,
										  lxmpActive.isRemote());
				}
			} else {
				sOut = Plan.getOutputExtended(lxmpActive, outTask);
			}
		} catch (JHLException e) {
			lxc = null;
			return e.getMessage();
		}
		String scan = status.getPlanName(); // just for message purposes
		if (sOut == null) {
			lxc = null;
			return "Output for scan "+scan +" could not be retrieved";
		}
		// For Download & Mail: active part; leave post-active to thread
		sSubTask = saveDetailsForDelete(status, -1, lxmpActive.getShortHostName());
		// sSubTask was only built (multP -1) and is queued later on the event thread by
		// postOutputHandling. The current portal status is saved so clearStatusLine can restore it
		// after the loading message.
		mailStatus = LxPortal.statusGet();
		LxPortal.statusShow("Loading output for task "+scan +"...");
		
		if (command == 1) { // Download
			String sError = NetworkUtilities.downLoad(frame, uriInfo, true, lxmpActive.getUserID(),
						lxmpActive, sOut);
			
			if (sError != null) {
				sError = "Download failed.\nDetails: " + sError;
			}
			return sError;
		} else if (command == 2) { // Mail
			String sError = sendMail(uriInfo, mailer, lxmpActive, sOut);
			// A null from sendMail means delivery succeeded, which is reported as a message;
			// "#bad" means no further message is wanted.
			if (sError == null) {
				sError = "Mail sent to SMTP server on " +mailer.smtpServer;
			} else {
				if (sError.equals("#bad")) {
					sError = null;
				}
			}
			return sError;
		}
		// Command = Display
		// determine window title
		final JFrame presFrame = 
							new JFrame("Output: "+lxmpActive.getShortHostName()
									   + "["+ lxmpActive.getPort()+"]" +" - "+scan);

		presFrame.getContentPane().setLayout(new BorderLayout());

        // The viewer is placed at half the dialog's width and height, taken as screen coordinates.
        presFrame.setLocation(getWidth()/2, getHeight()/2);
        presFrame.setSize(750, 500);
		presFrame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					presFrame.dispose();
				}
			}
		);
		Object ido = PresentationPanel.makePanel(presFrame, sOut, 
							lxmpActive.getURLbase(), true, lxc, null);
		lxc = null;
		clearStatusLine();
		sDisplayError = null;

		// makePanel returns either the panel or an error text; "#stop#" closes the viewer without
		// a message.
		if (ido instanceof String) {
			sDisplayError = (String) ido;
			presFrame.dispose();
			if (sDisplayError.equals("#stop#")) {
				sDisplayError = null;
			}
			return sDisplayError;
		}

		PresentationPanel pp = (PresentationPanel) ido;
		presFrame.getContentPane().add(pp, BorderLayout.CENTER);
		presFrame.setVisible(true);
		return null;
	}
	
	/**
	 * Finds the row whose cached status has the same output as sSubTask[1]. Returns -1, and logs
	 * it, when the row disappeared or its status is not cached, for example after a refresh during
	 * the load.
	 */
	private int getTaskIndex(String[] sSubTask) {
		int indx = -1;
		if (sSubTask==null) {
			return indx;
		}
		for (int i=0;i<planStatObj.length;i++) {
			if (planStatObj[i] != null 
					&& planStatObj[i].getPlanOutput().equals(sSubTask[1])){
				indx = i;
				break;
			}
		}
		if (indx < 0) {
			LxmpUtils.ConsMesg("PPS.getTaskIndex ("+sSubTask[0]+", "
							+sSubTask[1] +") failed");
		}
		return indx;
	}
	
	/**
	 * Runs on the event thread after a LoadThread. It restores the cursor, status line, title and
	 * input, shows any message, queues the processed task for deletion at close and unblocks the
	 * timer. lxmp briefly points at the server the load ran on to get its host name, then at the
	 * combo's selection.
	 */
	final void postOutputHandling() {
		switchCursor(1);
		fCursor = fCursorSaved;
		clearStatusLine();
		setTitle(sOrgTitle);
		setEnabled(true);

		int indexTable = getTaskIndex(sSubTask);
		
		if (sDisplayError != null) {
			myMesg(2,sDisplayError);
			sDisplayError = null;
		}

		boolean updateGUI = true;

		lxmp = LxmpCons[iActiveServer];
		if (sSubTask != null) {
			// When the row is gone, the entry built in startLoadOutput is queued as it is;
			// otherwise it is rebuilt from the current status.
			if (indexTable < 0) {
				saveDetailsForDelete(sSubTask, 0);
			} else {
				saveDetailsForDelete(planStatObj[indexTable], 0, lxmp.getShortHostName());
			}
		}
		disableTimer(false);

		if (updateGUI) {
			updatePPGUI();
		}
		lxmp = LxmpCons[jCbServer.getSelectedIndex()];
	}

	/**
	 * Maps the event source to a command code: Download 1, Mail 2, Display 3 (or 1 when
	 * LxPortal.bDownloadTest is set), Delete 4, Kill 6. Any other source gives -1, which matches
	 * no branch in actionPerformed.
	 */
	private int requestedAction(Object ao) {
		int iCommand = -1;
		if (ao.equals(btnDownload)) {
			iCommand = 1;
		} else if (ao.equals(btnMail)) {
			iCommand = 2;
		} else if (ao.equals(btnDisplay)) {
			iCommand = 3;
			if (LxPortal.bDownloadTest) {
				iCommand = 1;
			}
		} else if (ao.equals(btnDelete)) {
			iCommand = 4;
		} else if (ao.equals(btnKill)) {
			iCommand = 6;
		}
		return iCommand;
	}
	
	/**
	 * Handles the button actions for the selected scan.
	 */
	public void actionPerformed(ActionEvent ae) {
		int indx = jTablePlan.getSelectedRow();

		// Every action works on the selected row; the size check covers the state right after all
		// rows were removed.
		if (indx < 0 || vectPlanList.size()<=0) {
			myMesg(0,"No scan selected for requested action.");
			return;
		}

		clearStatusLine();
		String plan = vectPlanList.elementAt(indx).toString();
		int iCommand = requestedAction(ae.getSource());

		// Delete blocks the timer so a refresh cannot reshuffle the row arrays while indx is in
		// use; every exit path unblocks it.
		if (iCommand == 4) {
			disableTimer(true);
			planStatus = planStatObj[indx];
			if (planStatus==null && !getPlanStatusRetry(indx)) {
				disableTimer(false);
				return;
			}
			String sType = planStatus.getUserService();
			// Support Portal services also have a case description tied to their output, which is
			// removed before the scan deletion is attempted.
			if (sType != null && sType.lastIndexOf("- Support Portal")>=0) {
				String sOutput = planStatus.getPlanOutput();	
				if (sOutput != null) { // just try
					DownLoadDetails.deleteCaseDescription(sOutput);
				}
			}

			if (deletePlanOutput(indx)) {
				removePlanFromTable(indx, false);
				disableButtons(false);
			}
			disableTimer(false);
			return;
		} 
		if (iCommand == 1 || iCommand == 2) {
			String cmd = "Download";
			if (iCommand == 2) {
				cmd = "Mail";
			}

			disableTimer(true);
			planStatus = planStatObj[indx];
			if (planStatus==null && !getPlanStatusRetry(indx)) {
				disableTimer(false);
				return;
			}
			// if Scan is prematurely terminated give warning
			if (planStatus.getPlanStat() == PlanStatus.PLN_STAT_KILLED) {
				// A killed scan may have partial output; only OK (0) continues.
				if (MessageDialog.okCancelMessage(pTitle,
						  "Execution prematurely terminated.\nGenerated output possibly incomplete.",
						  this) != 0) {
					disableTimer(false);
					return;
				}
			}					

			String outTask = planStatus.getPlanOutput();

			if (outTask==null) {
				disableButtons(false);
				disableTimer(false);
				myMesg(1,"Output undefined for scan "
								+plan +"."); 
				return;
			}
			
			// A System Viewer scan is saved to a local file named name-sequence@profile on the
			// event thread, then deleted on the server and removed from the table. With
			// bDownloadTest set it takes the normal path instead.
			String sType = planStatus.getShortUserService();

			// local viewing - System Viewer
			if (sType.equals("System Viewer")
					&& !LxPortal.bDownloadTest) { 
				String sError = null;
				int iFailed = 0;
				String sFile = Plan.parsePlanName(plan) +"-" 
								+Plan.ExtractSequenceNumber(plan) 
								+"@"+ LxPortal.PROFILE; 
				switchCursor(0);
				try {
					boolean bSaved;
					if (lxmp.isRemote()) {
						bSaved = Plan.saveRemoteOutput(lxmp, outTask, sFile);
					} else {
						bSaved = Plan.saveLocalOutput(lxmp, outTask, sFile);
					}
					if (!bSaved) {
						LxmpUtils.ConsMesg("Failure while retrieving output "
									+outTask +" into file "+sFile);
						sError = "Failure while retrieving output "
									+outTask +" into file "+sFile;
					}
				} catch (JHLException e) {
					sError = e.getMessage();
				}
				switchCursor(1);
				if (sError==null) {
					disableButtons(false);
					if (deletePlanOutput(indx)) {
						removePlanFromTable(indx, false);
					}
					sError = "Output is saved and can be viewed via Master Download.";
				} 
				disableTimer(false);
				myMesg(1,sError);
				return;  
			} 

			// DownLoadDetails reports an error, invalid data, or that nothing was updated; in each
			// of these cases the action stops before any load.
			DownLoadDetails details = new DownLoadDetails(lxmp, sType, outTask, true);

			String sErrorText = details.getErrorText();

			if (sErrorText != null) {
				disableTimer(false);
				myMesg(5,sErrorText +"\n"
					   +cmd +" operation not executed.");
				return;
			}
			if (!details.isValidData()) {
				disableTimer(false);
				return;
			}
			disableButtons(false);
			// some settings might be changed, choose another button
			if (!details.isUpdated()) {
				disableTimer(false);
				return;
			}
			if (iCommand == 2) { // case Mail
				// handle "mail properties"
				if (mailer.isMailSettingsToBeDone()) {  // determine if wizard should be displayed
					// show mail wizard
					MailWizard mw;
					mw = new MailWizard(JOptionPane.getFrameForComponent(this), mailer);
					mw.setVisible(true);
				}
			} 
			if (iCommand == 2) {
				myMesg(4,"Window is blocked until mail process is ready."); 
			}
			// block the window until processing (in thread) is finished
			sOrgTitle = getTitle();
			// The dialog is disabled and the wait cursor moved to the parent frame until
			// postOutputHandling undoes both. lxmpActive fixes the server for the thread even if
			// lxmp changes in the meantime.
			setTitle(sOrgTitle+" - window is blocked until output is handled");
				
			fCursor = LxPortal.parentFrame;
			switchCursor(0);
			setEnabled(false);
			lxmpActive = lxmp;
			startLoadThread(indx, iCommand);
			return;
		} else if (iCommand == 3) { //Display
			// Display skips the status checks and the details dialog; startLoadOutput fetches the
			// status itself if it is not cached.
			disableTimer(true);
			sOrgTitle = getTitle();
			setTitle(sOrgTitle+" - window is blocked until output view is ready");
			fCursor = LxPortal.parentFrame;
			switchCursor(0);
			setEnabled(false);
			lxmpActive = lxmp;
			startLoadThread(indx, iCommand);
			return;

		} 

		// Kill asks for confirmation, aborts name-sequence on the current server, then marks and
		// refreshes the row.
		if (iCommand == 6) { // Kill Scan
			if (indx<0) {
				return;
			}
			if (MessageDialog.okCancelMessage(pTitle,
				"Killing scan may corrupt output of some steps.",
					this) != 0) { 
				return;
			}
			try {
				disableTimer(true);
				planStatus = planStatObj[indx];
				boolean bAborted = Plan.abortPlan(
					planStatus.getPlanName()+"-"+planStatus.getPlanSequence(),
					lxmp);
				if (!bAborted) {
					myMesg(1,"Kill scan failed.");
					disableTimer(false);
					return;
				}
				defListModel.removeListSelectionListener(this);
				jTablePlan.setValueAt(new String("Scan is being killed"), indx, 2);
				setSelectedRow(indx);
				defListModel.addListSelectionListener(this);
				// Marks the row locally as being killed, so updatePPGUI keeps the Kill button off.
				// The fresh status is adopted only when the server already reports killed or finished.
				planStatObj[indx].changePlanState(PlanStatus.PLN_STAT_BEINGKILLED);
				PlanStatus statCur = Plan.getPlanStatus(
											vectPlanList.elementAt(indx).toString(), lxmp);
				disableTimer(false);
				if (statCur != null) {
					int i = statCur.getPlanStat();
					if (i == PlanStatus.PLN_STAT_KILLED 
								|| i == PlanStatus.PLN_STAT_FINISHED) {
						planStatObj[indx] = statCur;
					}
				}
				updatePPGUI();
				btnKill.setEnabled(false);
				// Returning to the Scans tab keeps the killed row selected.
				if (tabPane.getTabCount() > 1) {
					overviewTab();
					setSelectedRow(indx);
				}
			} catch (JHLException e) {
				String sTemp = e.getMessage();
				if (sTemp == null) {
					sTemp = "JHL exception ["+e.getClass().getName()+"]";
				}
				myMesg(1,sTemp);
			}
			disableTimer(false);
		} 
	}

	/**
	 * Sets the visibility of the screen.
	 * @param bVisible In case of <code>TRUE</code> the screen is shown, otherwise it is hidden.
	 */
	public void setVisible(boolean bVisible) {
		// A dialog that found no scans is disposed on its first setVisible and never shown.
		// Showing starts the timer, creating it when needed, and first refreshes the rows, except
		// on the first show, right after initDialog loaded them. Hiding stops the timer, and
		// bStopped lets only the first hide reach the base class.
		if (wrongState) {
			if (!bStopped) {
				bStopped = true;
				dispose();
			}
			return;
		}

		if (bVisible) {
			if (bJustStarted) {
				bJustStarted = false;
			} else if (!isTimerDisabled()) {
				readPlanStatus(-1);
			}
			if (timerCtrl == null) {
				timerCtrl = new eTimer("t1", MSECS_TIM_ACTIVE);
				timerCtrl.addTimerListener(this);
			}
			timerCtrl.start();
		} else {
			stopTimer();
			if (bStopped) {
				return;
			}
			bStopped = true;
		}
		super.setVisible(bVisible);
	}

	/**
	 * Interface method implementation.
	 */
	public void timerTicked(String sTimerName) {
		// Each tick reloads the selected server and updates the time label, unless an action
		// blocked the timer or the window was closed. Afterwards an empty table resets the tabs
		// and buttons; otherwise the buttons follow the selected row, and Details is re-enabled
		// when a row is selected.
		if (isTimerDisabled() || !window_opened) {
			return;
		}
		LxPortal.writeLog(this, "within timer ticked", 2);
		readPlanStatus(-1);
		refreshTime();
		
		if (jTablePlan.getRowCount() <= 0) {
			if (tabPane.getSelectedIndex()<0) {
				tabPane.setSelectedIndex(0);
			}
			overviewTab();
			disableButtons(false);
		} else {
			int indx = jTablePlan.getSelectedRow();
			updatePPGUI();
			if (indx >= 0) {
				if (!tabPane.isEnabledAt(1)) {
					tabPane.setEnabledAt(1, true);
				}
			}
		}
	}

	/**
	 * Sets the buttons from the selected scan's status and service type. Download services allow
	 * Download and, when mailer.mail() is true, Mail once ready, plus Display for Migration Scans.
	 * Display services allow Display once ready, plus Download relabeled "Save" for System Viewer.
	 * Delete follows canBeDeleted; Kill is enabled for any scan that is not ready, unless inactive
	 * or being killed.
	 */
	private synchronized void updatePPGUI() {
		if (jTablePlan == null || btnKill == null) {
			return;
		}
		int indx =  jTablePlan.getSelectedRow();
		if (indx < 0) {
			disableButtons(false);
			return;
		}
		planStatus = planStatObj[indx];
		if (planStatus == null && !getPlanStatusRetry(indx)) {
			return;
		}
		
		boolean bReady = planStatus.isPlanReady();
		
		if (planStatus.getUserServiceType()==null) { // service type non-existent!
			if (!bReady) {
				disableButtons(true);
			}
		} else {
			btnDelete.setEnabled(planStatus.canBeDeleted());
			
			String serType = planStatus.getUserServiceType();
			if (serType.equals("Download")) {
				btnDisplay.setEnabled(false);
				if (bReady) {
					String type = planStatus.getUserService();
					if (type != null && type.endsWith("- Migration Scan")) {
						btnDisplay.setEnabled(true);
					}
					btnDownload.setEnabled(true);
					btnKill.setEnabled(false);
					if (mailer.mail()) {
						btnMail.setEnabled(true);
					}
				} else {
					btnDownload.setEnabled(false);
					btnMail.setEnabled(false);
				}
			} else if (serType.equals("Display")) {
				boolean bD, bDl, bMl;
				bD = bDl = bMl = false;
				if (bReady) {
					bD = true;
					btnKill.setEnabled(false);
					String s = planStatus.getUserService();
					if (s == null) {
						bMl = bDl = false;
					} else if (s.endsWith("- CustomScan")) {
						bMl = bDl = false;
					} else if (s.endsWith("- System Viewer")) {
						btnDownload.setText("Save");
						bDl = true;
					}
				}
				btnDisplay.setEnabled(bD);
				btnDownload.setEnabled(bDl);
				if (mailer.mail()) {
					btnMail.setEnabled(bMl);
				}
			}
		}
		if (!bReady) {
			int i = planStatus.getPlanStat();
			if (i!=PlanStatus.PLN_STAT_INACTIVE && i!=PlanStatus.PLN_STAT_BEINGKILLED) {
				btnKill.setEnabled(true);
			}
		}
	}

	/**
	 * Selects the first tab and disables the next one. 
	 */
	private void overviewTab() {
		// With no tabs yet, as during initDialog's first reads, nothing changes.
		int i = tabPane.getTabCount();
		if (i > 0) {
			tabPane.setSelectedIndex(0);
			if (i > 1) {
				tabPane.setEnabledAt(1, false); // disable
			}
		}
	}

	/**
	 * Remove plan from table
	 */	
	private void removePlanFromTable(int indx, boolean bAddInfo) {

		// Removes row indx from the model and from dataPlan, planStatObj, startTimeDt,
		// vectPlanList and vectPlanState, keeping their indexes aligned; removing 1 from four rows
		// keeps the old rows 0, 2 and 3 as 0, 1 and 2. bAddInfo only decides whether an emptied
		// table also disables the buttons.
		statModPlan.removeRow(indx); //remove the row
		if (dataPlan!=null) { // delete the row from the data array
			Object[][] obTemp = dataPlan;
			int iLength = obTemp.length;
			dataPlan = new Object[iLength-1][3];
			for (int i=0; i<indx;i++) {
				dataPlan[i] = obTemp[i];
			}
			for (int i=indx;i<iLength-1;i++) {
				dataPlan[i] = obTemp[i+1];
			}
			statModPlan.setDataVector(dataPlan, planTitle);
		}
		statModPlan.fireTableDataChanged();
		statModPlan.fireTableStructureChanged();
		TableView.calcColumnSizes(jTablePlan,iPlanWidth);

		// remove the corresponding elements
		tempPlanStatus = planStatObj;
		int iSize = planStatObj.length; 
		planStatObj = new PlanStatus[iSize-1];
		String[] saTemp = startTimeDt;
		startTimeDt = new String[saTemp.length-1];
		for (int i=0;i<indx;i++) {
			startTimeDt[i] = saTemp[i];
		}
		for (int i=indx+1;i<saTemp.length;i++) {
			startTimeDt[i-1] = saTemp[i];
		}
		// plan status objects
		for (int i=0;i<indx;i++) {
			planStatObj[i] = tempPlanStatus[i];
		}
		for (int i=indx+1;i<iSize;i++) {
			planStatObj[i-1] = tempPlanStatus[i];
		}
		vectPlanList.removeElementAt(indx);
		vectPlanState.removeElementAt(indx);

		if (vectPlanList.size()<=0 && bAddInfo) {
			disableButtons(false);
		}
		overviewTab();
		setSelectedRow(-1);
		jTablePlan.validate();
	}

	/**
	 * Centers the dialog on the screen. 
	 * @param iWidth Width of the window.
	 * @param iHeight Height of the window.
	 */
	public void setDialogLocation(int iWidth, int iHeight) {
		// Centers the dialog: a 1280x1024 screen and a 700x500 dialog give 290,262.
		Dimension frmdim = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (frmdim.width - iWidth)/2;
		int y = (frmdim.height - iHeight)/2;
		setLocation(x,y);
	}
	
	/**
	 * Cuts the name at '@' and then at the last "- ", and trims it: "Daily - 12@admin" becomes
	 * "Daily - 12", then "Daily".
	 */
	private String parseName(String plan) {
		String sName = "";
		if (plan != null) {
			int index = plan.indexOf("@");
			if (index > 0) {
				sName = plan.substring(0,index);	
			} else {
				sName = plan;
			}
			
			index = sName.lastIndexOf("- ");
			if (index > 0) {
				sName = sName.substring(0,index);
			}
			sName = sName.trim();
		} 
		return sName;
	}
	
	/**
	 * Switches to the server selected in the combo box.
	 */
	public void itemStateChanged(ItemEvent e) { 
		// Only SELECTED events from jCbServer count. fromServerChange suppresses the event fired
		// when the selection is set back below.
		if (e.getStateChange() != ItemEvent.SELECTED 
				|| e.getSource() != jCbServer) {
			return;
		}
		if (fromServerChange) {
			return;
		}
		if (btnDownload!=null) {
			btnDownload.setText("Download");
		}
		// iActiveServer must change before readPlanStatus, because postOutputHandling and the
		// check below rely on it.
		fromServerChange = true;
		int iPrevServer = iActiveServer;
		iActiveServer = jCbServer.getSelectedIndex();
		readPlanStatus(-1);
		// A server whose connection cannot be opened is not switched to: the combo box, lxmp and
		// the table stay on the previous server.
		if (LxmpCons[iActiveServer] == null) {
			iActiveServer = iPrevServer;
			jCbServer.setSelectedIndex(iPrevServer);
		}
		refreshTime();
		if (vectPlanList.size() <= 0) {
			myMesg(0,"There are no active scans available in "
							+jCbServer.getSelectedItem());
		}

		// Clearing the selection makes the user pick a scan on the new server; updatePPGUI then
		// disables the buttons.
		if (jTablePlan != null && jTablePlan.getRowCount()>0) {
			jTablePlan.clearSelection();
		}
		
		overviewTab();
		fromServerChange = false;
		updatePPGUI();
	}

	/**
	 * Builds the structures indexed by combo position: index 0 is always the local host, followed
	 * by each remote OutPost that reports up and connected. Remote lists show "host:port" without
	 * the ';' suffix; with no remote up, only the local host name is shown, without a port.
	 * LxmpCons starts all null, so readPlanStatus opens connections when needed.
	 */
	private void getExistingServers() {
		lxAction = getTreeMenuPane();		
		activeServers = null;

		outPost = lxAction.getTreeRemoteServers();

		if (outPost!=null && outPost.length>0) {
			String[] saHosts = new String[outPost.length];
			int[] iaPort = new int[outPost.length+1];
			int iCount = 0;
			iaPort[0] = LxPortal.HOSTPORT; // local port number
			remote_User_Id = new String[outPost.length + 1];
			activeOutPost = new Vector();

			// Only reachable OutPosts are kept, so activeOutPost element k-1 belongs to combo
			// index k.
			for (int i=0;i<outPost.length;i++) {
				if (outPost[i].isServerUpAndConnected(false, true)) {
					activeOutPost.addElement(outPost[i]);
					saHosts[iCount] = outPost[i].getHostAndIP();
					iaPort[iCount+1] = outPost[i].getRemotePort();
					remote_User_Id[iCount + 1] = outPost[i].getUserID();
					iCount++;
				}
			}
			if (iCount > 0) {
				int iUp = 0;
				activeServers = new String[iCount+1];
				activeServers[0] = LxPortal.sHostName; // first is me
				for (int i=0;i<iCount;i++) {
					activeServers[i+1] = saHosts[i];
				}
				String sTemp;
				int index;
				for (int i=0;i<activeServers.length;i++) {
					sTemp= activeServers[i];
					index = sTemp.indexOf(";");
					if (index >= 0) {
						sTemp = sTemp.substring(0,index);
					}
					jCbServer.addItem(sTemp+":"+iaPort[i]);
				}
			}
		}
		if (activeServers==null) { // local server always shown, also when not connected
			activeServers = new String[1];
			activeServers[0] = LxPortal.sHostName; // first is me
			jCbServer.addItem(activeServers[0]);
			remote_User_Id = new String[1];
		}

		LxmpCons = new LxmpConnection[activeServers.length];
		for (int i=0;i<activeServers.length;i++) {
			LxmpCons[i] = null;
		}
		remote_User_Id[0] = LxPortal.USERID;
	}

	/**
	 * Refreshes the mailer values and sends the output through an SMTP client, returning the
	 * client's reply or an error text. Incomplete settings stop before any connection is made;
	 * startLoadOutput treats null as success.
	 */
	public static String sendMail(URLInfo uriInfo, Mailer mail,
			LxmpConnection lxmpActive, String sOut) {
		mail.updateMailerValues();
		if (!mail.isMailSettingComplete()) {
			return "Mail cannot be sent [mail settings are incomplete].";
		}
		String sReply;
		smtpClient client = 
						new smtpClient(mail.smtpServer, mail.smtpPort, mail.mailTo, mail.mailFrom);
		client.setCcAddress("");
		client.setSubject(mail.mailSubject);
		client.setBody(mail.mailBody);

		smtpClient s = null;
		try {
			sReply = client.send(uriInfo, lxmpActive, sOut);
		} catch (Exception e) { // security or IO exceptions possible
			sReply = "Exception while sending mail to "+mail.smtpServer
								+".\nDetails: " +e.getMessage();
		}
		return sReply;
	}

	/**
	 * Deletes the output and resets the scan of row i on the current server at once. The row is
	 * first removed from the close-time queue so the deletion is not repeated at close. A failed
	 * output deletion only warns; the result is true only when the reset succeeds.
	 */
	private boolean deletePlanOutput(int i) {
		boolean bDeleted = false;
		PlanStatus statTemp = planStatObj[i];
		String scan = statTemp.getPlanName();
		// Only scans in an error state, finished, killed or retrieved may be deleted. For any other
		// state a message is shown and nothing is queued or deleted.
		switch (statTemp.getPlanStat()) {
			case PlanStatus.PLN_STAT_ERR_EXEC:
			case PlanStatus.PLN_STAT_ERR_FAILURE:
			case PlanStatus.PLN_STAT_ERR_GENERAL:
			case PlanStatus.PLN_STAT_ERR_XFER:
			case PlanStatus.PLN_STAT_FINISHED:
			case PlanStatus.PLN_STAT_KILLED:
			case PlanStatus.PLN_STAT_RETRIEVED:
				break;
			default:	
				plainMesg("Scan "+scan +" cannot be deleted."
							+"\nSstate is " +statTemp.getPlanState()+".");
				return bDeleted;
		}
		
		saveDetailsForDelete(statTemp, 1, lxmp.getShortHostName());
		try {
			String out = statTemp.getPlanOutput();
			boolean bFlag = true;
			if (out!= null) {
				bFlag = Plan.deleteOutput(lxmp, out);
				if (!bFlag) {
					plainMesg("Warning: failed to delete output of scan "+scan);
				} 
			}
			int iType;
			String sType = statTemp.getUserService();
			if (sType==null) {
				iType = 0;
			} else {
				iType = 2;
				if (sType.endsWith("- CustomScan")) {
					iType = 1;
				}
			}
			bFlag = Plan.resetPlan(scan+"-"+statTemp.getPlanSequence(), 
						lxmp, iType);
			if (!bFlag) { // failed to delete
				plainMesg("Error occurred while deleting scan "+scan+".");
			} else {
				bDeleted = true;
			}
		} catch (JHLException e) {
			plainMesg(e.getMessage());
		}
		return bDeleted;
	}

	/**
	 * iMsg picks the caption: 0 overview, 1 progress, 2 result, 3 deleted scans, 4 mail, 5
	 * download. Only 5 passes 0 as the button argument, the others pass 1, and unknown codes get a
	 * null caption.
	 */
	private void myMesg(int iMsg, String sMessage) {
		int iBut = 1;
		String sCaption;

		switch (iMsg) {
			case 0:
				sCaption = sTitle;
				break;
			case 1:
				sCaption = pTitle;
				break;
			case 2:
				sCaption = "Scan Result";
				break;
			case 3:
				sCaption = "Deleted Processed Scans";
				break;
			case 4:
				sCaption = "Mail Output";
				break;
			case 5:
				sCaption = "Download Output";
				iBut = 0;
				break;
			default:
				sCaption = null;
				break;
		}
		
		MessageDialog.Message(this,sMessage, sCaption, iBut, -1);
	}

	private void plainMesg(String sMessage) {
		MessageDialog.Message(this,sMessage,"Scan Status", -1, -1);
	}
	
	/**
	 * An index outside the rows, such as -1, clears the selection instead.
	 */
	private void setSelectedRow(int indx) {
		// this called from valueChanged(..)
		if (indx >= 0 && indx < jTablePlan.getRowCount()) {
			jTablePlan.setRowSelectionInterval(indx, indx);
		} else {
			jTablePlan.clearSelection();
		}
	}

	/*
	 * filter out the multi plans having <code>LxPortal.PROFILE</code>
	 * as local part of the used alias
	 */	
	private String[] filterMultiMachinePlans(String[] sList) {
		// Takes name/state pairs and drops those whose name starts with "#nd" or contains
		// "@multi@" plus the profile and "@"; four entries with one pair dropped give a
		// two-element array. Returns null for null input or when nothing remains.
		String[] sRet = null;
		String sTmp = null;
		Vector vPlan = new Vector(), vState = new Vector();
		if (sList == null) {
			return sRet; // just in case
		}
		String sTest = "@multi@"+ LxPortal.PROFILE +"@";
		for (int i = 0; i < sList.length; i += 2) {
			sTmp = sList[i];
			if (sTmp.startsWith("#nd") || sTmp.indexOf(sTest) >= 0) {
				continue; //#nd stands for no data
			}
			vPlan.addElement(sList[i]);
			vState.addElement(sList[i + 1]);
		}
		int iSize = vPlan.size();
		if (iSize > 0) {
			sRet = new String[2 * iSize];
			for (int i = 0, j = 0; i < sRet.length; i += 2, j++) {
				sRet[i] = vPlan.elementAt(j).toString();
				sRet[i + 1] = vState.elementAt(j).toString();
			}
		}
		return sRet;
	}
	
    public void dispose() {
        // Restores the cursor and closes the connections before the base dispose; windowClosing
        // closes them itself and calls super.dispose directly.
        switchCursor(1);
		closeUsedConnections();
		super.dispose();
	}

	// called from more than 1 place
	private void closeUsedConnections() {
		// Closes and forgets every cached connection and lxmpLocal, leaving lxmp null; a second
		// call finds nothing to close.
		if (LxmpCons != null) {
			for (int i=0;i<LxmpCons.length;i++) {
				lxmp = LxmpCons[i];
				if (lxmp != null) {
					lxmp.closeLxmpConnection();
					LxmpCons[i] = null;
					lxmp = null;
				}
			}
		}
		if (lxmpLocal != null) {
			lxmpLocal.closeLxmpConnection();
			lxmpLocal = null;
		}
	}
}
