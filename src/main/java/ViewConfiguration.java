import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog listing the connections of one configuration. With iMode 0 it only views them;
 * otherwise it adds editing, testing and starting the scan on every server of the configuration.
 */
public class ViewConfiguration extends JDialog
								implements ActionListener, ListSelectionListener,
										   TimerListener, WindowListener
{
	private LxActionListener 		lxa;
	private Configuration 			cfgFld;
	private ConfigLib 				cfgCur;
	private JDialog 			detDlg;
	private LxmpConnection 		lxmp;
	private int						iModifying;
	private JTable					jtConfig;
	private eSwingButton				viewBtn, execBtn, testBtn, rebBtn, closeBtn;
	private String[][]				aPar;
	private MyTableModel 			dtmConfig;
	private int						iSelected, iSelStart;
	private int						iMaxCompanies = 0;
	boolean 						bMousePressed;
	private eSwingButton 				delBtn, addBtn, chgBtn, appBtn;
	private String 					sTitle = "View Configuration";
	private String[]				aHdrs;
	private boolean 					bDebugMode, bScanActive = false;
	private ListSelectionModel 		rowSM;
	private Cursor						myCursor;
	/**
	 * Set to true only at the end of a constructor run without an initial ConfigLib error, so a
	 * caller can tell whether the dialog is usable.
	 */
	public  boolean					bIsValid;
	private String[] 				sServerList;
	private Object[]				oServerList;
	
	private static final int		wt = 500;	// width of Configuration overview panel
	private static final int		ht = 350;	// height of Configuration overview panel

	private eSwingProgressBar		epbTst;
	private eTimer 					eTmr = null;
	private int 					iTmrActive;
	private Cursor					waitCursor;
	private ButtonGroup				cbg;
	private JRadioButton			ch1, ch2;
	private Plan[]					plans;
	private boolean					bStartLater;
	private String					startTime;
	private String					sFinal;
	private String					sReportError;
	private int						iPlansCreated;
	private String					sPlansCreated;
	private boolean					bBuildingPlans;

	// Parameter keys used for building the company matrix and the extra profiles
	private static final String[] 	sKeys = { "BSE", "PACKAGE_COMB", "BSE_COMPNR" };
	private static final 
	String 	columnNames[] = { "Select", "Company", "Description" };
	private static final 
	int 	iWidth[] = { 60, 75, 190 };
	private static final String aConnHdrs[] = { "Parameter", "Value" };
	private static int	   iConnWidth[] = { 150, 275 };

	/**
	 * iMode 0 builds the view-only layout; any other value builds the edit layout with Test, Exec
	 * and the modify buttons.
	 */
	public ViewConfiguration(Frame parent, Configuration cfg, LxActionListener lxa,
							 LxmpConnection lxmp, int iMode)
	{
		super(parent, "Configuration " + cfg.lxFolderName, true);

		this.lxmp = lxmp; this.lxa = lxa; cfgFld = cfg; iModifying = iMode;
		iPlansCreated = -1; bBuildingPlans = false; bIsValid = false;
		setResizable(false);
		String sErr = null;
		if (iModifying != 0) sTitle = "Edit Configuration";

		closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Close window");
		closeBtn.addActionListener(this);

		viewBtn = new eSwingButton("Details");
		viewBtn.setToolTipText("View parameters of selected connection");
		viewBtn.setEnabled(false);		// enabled when first connection gets selected
		viewBtn.addActionListener(this);

		execBtn = new eSwingButton("Exec");
		execBtn.setToolTipText("Execute scan (on involved servers)");
		execBtn.setEnabled(false);		// enabled after all connections were tested
		execBtn.addActionListener(this);

		testBtn = new eSwingButton("Test");
		testBtn.setToolTipText("Verify all connections (on involved servers)");
		testBtn.addActionListener(this);

		cfgCur = new ConfigLib(cfgFld, lxa, lxmp);
		// On an initial error the dialog is disposed and the constructor returns, leaving bIsValid
		// false and most fields null.
		sErr = cfgCur.getInitialError();
		if (sErr != null)
		{	setVisible(false);
			myMsg(sErr); dispose();
			return;
		}
		cfgFld.setActiveData(cfgCur);

		bDebugMode = LsPars.DEBUG_MODE;
		aHdrs = cfgCur.getColumnHeaders(bDebugMode);
		// Example: with three headers the width is 500; with four or more it is 700.
		int 	wtd = wt; 		// actual width of configuration dialog
		if (aHdrs.length > 3) wtd += 200;	// larger if debug mode
		// htd sizes only the table and panels, the window keeps height ht. In view mode the
		// viewport is 450 x 235; in edit mode htd is 215, giving 450 x 135.
		int	htd = ht - 35;		// actual height of configuration dialog
		if (iModifying != 0) htd -= 100;
		setSize(wtd, ht);
		LxPortal.setDialogLocation(this);

		dtmConfig = new MyTableModel();
		jtConfig = new JTable(dtmConfig);
		jtConfig.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		jtConfig.setPreferredScrollableViewportSize(new Dimension(wtd-50,htd-80));
		jtConfig.getTableHeader().setReorderingAllowed(false);
		jtConfig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtConfig.setCellSelectionEnabled(false);
		jtConfig.setRowSelectionAllowed(true);
		jtConfig.setEditingRow(0);
		// While the mouse is held on the table, valueChanged ignores adjusting selection events.
		if (iModifying != 0)
		{	jtConfig.addMouseListener(new MouseAdapter()
			{	public void mouseReleased(MouseEvent mevt)
				{	if (mevt.getComponent() instanceof JTable)
						bMousePressed = false;
				}
				public void mousePressed(MouseEvent mevt)
				{	if (mevt.getComponent() instanceof JTable)
						bMousePressed = true;
				}
			});
		}

		aPar = cfgCur.getAllConnections(bDebugMode);
		dtmConfig.setDataVector(aPar, aHdrs);

		TableView.calcColumnSizes(jtConfig, null);
		JScrollPane scrollPane = new JScrollPane(jtConfig);
		scrollPane.setPreferredSize(new Dimension(wtd-50,htd-92));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel jPnl = new JPanel(new BorderLayout(5,3));
		jPnl.setBorder(new EtchedBorder());
		jPnl.add(scrollPane, BorderLayout.NORTH);

		rowSM = jtConfig.getSelectionModel();
		// The listener is installed before the first row is selected, so this selection already
		// runs valueChanged and sets iSelected to 0. The modify buttons do not exist yet, so
		// setModifyButtons returns at once.
		rowSM.addListSelectionListener(this);
		jtConfig.setRowSelectionInterval(0,0);
		// progress bar that is shown while the connections are tested
		JPanel prgPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		epbTst = new eSwingProgressBar(300,25);
		epbTst.setStepColor(Color.blue);
		epbTst.setVisible(false);
		prgPnl.add(epbTst);

		getContentPane().setLayout(new BorderLayout(0,0));
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel jFld1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jFld1.add(jPnl);
		if (iModifying == 0) getContentPane().add(jFld1, BorderLayout.CENTER);
		else
		{	JPanel iTxt = new JPanel(new FlowLayout(FlowLayout.CENTER));
			WrappingLabel tp = new WrappingLabel(" ");
			tp.setSize(wtd-60,65);
			String sExtra = "";
			iMaxCompanies = ((ServiceFolder)cfgFld.getParentFolder()).getMaxCompanies();
			if (iMaxCompanies > 1)
				sExtra = "\nWhen applicable, additional companies can be"
						 + " selected after pressing the 'Exec' button.";
			tp.setTextValue("Adjust connections as appropriate.\n"
						+ "Use the 'Test' button to verify connections. "
						+ "When completed succesfully, the 'Exec' button will be enabled. "
						+ "Choose when to execute the service (either Now or Later)."
						+ sExtra);
			iTxt.add(tp);
			getContentPane().add(iTxt, BorderLayout.NORTH);
			JPanel jPnl1 = new JPanel(new BorderLayout(10,1));
			jPnl1.setBorder(new EtchedBorder());
			jPnl.setPreferredSize(new Dimension(wtd-50,htd-85));
			jPnl1.add(jFld1, BorderLayout.NORTH);
			jPnl1.add(prgPnl, BorderLayout.CENTER);
			getContentPane().add(jPnl1, BorderLayout.CENTER);
			delBtn = new eSwingButton("Delete");
			delBtn.setToolTipText("Delete selected connection");
			delBtn.setEnabled(false);		// enabled when a valid connection gets selected
			delBtn.addActionListener(this);

			addBtn = new eSwingButton("Add");
			addBtn.setToolTipText("Add connection");
			addBtn.setEnabled(false);		// enabled when a valid connection gets selected
			addBtn.addActionListener(this);

			chgBtn = new eSwingButton("Change");
			chgBtn.setToolTipText("Change selected connection");
			chgBtn.setEnabled(false);		// enabled when a valid connection gets selected
			chgBtn.addActionListener(this);

			appBtn = new eSwingButton("Apply");
			appBtn.setToolTipText("Save changed configuration");
			appBtn.setEnabled(false);	// enabled when a modification is made to the profile
			appBtn.addActionListener(this);

			// when modifying, the modify buttons go below the table
			JPanel btnPnl2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
			btnPnl2.add(delBtn);
			btnPnl2.add(addBtn);
			btnPnl2.add(chgBtn);
			btnPnl2.add(appBtn);
			btnPnl2.add(viewBtn);
			jPnl1.add(btnPnl2, BorderLayout.SOUTH);
			iSelected = 0;

			cbg = new ButtonGroup();
			ch1 = new JRadioButton("Now", false);
			ch2 = new JRadioButton("Later", true);
			cbg.add(ch1); cbg.add(ch2);
			ch2.setVisible(false);	// hidden until the connections have been tested
			ch1.setVisible(false);	// DITTO
			btnPnl.add(ch1); btnPnl.add(ch2);
		}
		if (iModifying == 0) btnPnl.add(viewBtn);
		else { btnPnl.add(execBtn); btnPnl.add(testBtn); }
		btnPnl.add(closeBtn);
		getContentPane().add(btnPnl, BorderLayout.SOUTH);
		// oServerList gets one entry per server: the names of its missing mandatory connections,
		// or null when none are missing. checkConnectionsValid keeps Test disabled while any entry
		// is non-null.
		if (iModifying != 0)
		{	sServerList = cfgCur.getServerList();
			if (sServerList != null)
			{	oServerList = new Object[sServerList.length];
				for (int i=0; i < sServerList.length; i++)
				{	// determine which mandatory connections are missing
					String[] sCons = cfgCur.checkMandatoryConnections(i);
					if (sCons != null)
					{	String sS = "";
						// Example: missing A and B gives "Missing mandatory connections for A, B".
						if (sCons.length > 1) sS = "s";
						// sErr is overwritten for each server with a problem, so only the last
						// such server's message is kept for windowOpened.
						sErr = "Problem with server " + sServerList[i]
							 + ".\nMissing mandatory connection" + sS + " for "
			 				 + sCons[0];
						for (int j=1; j < sCons.length; j++)
							sErr += ", " + sCons[j];
					}
					oServerList[i] = sCons;
				}
			}
		}
		testBtn.setEnabled(checkConnectionsValid());
		setModifyButtons();
		validate(); bIsValid = true;
		addWindowListener(this);
		// With a report pending, the close operation keeps the JDialog default (hide). Otherwise
		// closing is left to windowClosing alone.
		if (sErr != null) sReportError = sErr;
		else setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/*	clearLxmpConnection -
	 *		Resets LxmpConnection.
	 */
	 public void clearLxmpConnection()
	 {	lxmp = null;
	 	if (cfgFld != null) cfgFld.setActiveData(null);
	 	if (cfgCur != null) cfgCur.setLxmpConnection(null);
	 }

	/*	myMsg -
	 *		Shows the specified message in an Informational dialog box.
	 */
	private void myMsg(String sMsg)
	{
		MessageDialog.okMessage(sTitle, sMsg, this);
		requestFocus();	// get back focus
	}

	/*	determineConnectionFolder -
	 *		Method to get the right ConnectionFolder from the parameters.
	 *		If the Vector has just one element, it is returned imediatelly.
	 *		Otherwise, the user needs to indicate what connection must be used.
	 *		If all is OK, the found connectionFolder is returned.
	 *		Otherwise, NULL is returned.
	 */
	private ConnectionFolder determineConnectionFolder(String sAction, Vector vFlds)
	{	if (vFlds == null || vFlds.size() <= 0)
		{	if (sAction.equals("Add"))
				myMsg("No connections can be added currently.");
			else
				myMsg("No connections of the same type currently existing.");
			return null;
		}
		int iConn = 0;
		if (vFlds.size() > 1)
		{	// show user a screen to select a connection
			String sName = (String) dtmConfig.getValueAt(iSelected, 0);
			String sGroup = null;	// group of existing connections
			ConnectionFolder condFld = null;
			if (sAction.equals("Add")) condFld = (ConnectionFolder) vFlds.elementAt(0);
			sGroup = cfgCur.getGroupName(iSelected, condFld);
			SelectConn sb = new SelectConn(this, this, vFlds, sName, sGroup, sAction);
			sb.setVisible(true);
			iConn = sb.getNewConnection();
			// Cancelling SelectConn gives -1, so a cancel and an out-of-range index both return
			// null.
			if (iConn < 0 || iConn >= vFlds.size())
				return null;
		}
		return (ConnectionFolder) vFlds.elementAt(iConn);
	}

	/*	updateMandatoryConnections -
	 *		Checks again which mandatory connections are missing for the server
	 *		of the specified row.
	 */
	private void updateMandatoryConnections(int iIndex)
	{	if (oServerList != null)
		{	int iServerNr = cfgCur.getServerIndex(iIndex);
			if (iServerNr >= 0 && iServerNr < oServerList.length)
				oServerList[iServerNr] = cfgCur.checkMandatoryConnections(iServerNr);
		}
	}

	/*	setExecEnabled -
	 *		Function called to make the various Execute buttons (in)visible,
	 *		and enable the Execute button accordingly.
	 */
	private void setExecEnabled(boolean bEnable)
	{	ch1.setVisible(bEnable);
		ch2.setVisible(bEnable);
		execBtn.setEnabled(bEnable);
		if (rebBtn != null) 	  // only created by the company selection dialog
			rebBtn.setEnabled(bEnable);
	}

	/*	removePlans -
	 *		Removes the plans specified in the "plans" array, or the first
	 *		"nrToRemove" occurrencies of that array.
	 *		If "bAbort" is TRUE, the plans are cancelled/aborted first.
	 */
	private void removePlans(Plan[] plans, int nrToRemove, boolean bAbort)
	{	cfgCur.deleteExtraProfiles(false);	// silent call
		if (nrToRemove < 0)
			nrToRemove = plans.length;
		for (int i=0; i < nrToRemove; i++)
		{	Plan sPln = plans[i];
			if (sPln != null)
			{	try
				{	if (bAbort)
						Plan.abortPlan(sPln.getUniquePlanName(),
									   sPln.getLxmpConnection());
					else sPln.getLxmpConnection().LDF_DeletePlan();
				}
				catch (Exception e)
				{	String sMsg = "Failed to delete scan " + sPln.getPlanName();
					String hName = sPln.getLxmpConnection().getShortHostName();
					myMsg(sMsg + " on server " + hName + ".\nReason: "
						  + e.getMessage());
				}
				// The connection is released and the slot cleared even when deleting failed, so a
				// plan is never handled twice.
				sPln.setLxmpConnection(null);
				plans[i] = null;
			}
		}
		setExecEnabled(false);
		waitCursor = null;
		if (myCursor != null) setCursor(myCursor);
	}

	/*	completeDialog -
	 *		Called to save all pertinent data, close all (dependant) windows
	 *		and finish dialog by hiding it.
	 *		If it is finally closing, the dialog is disposed as well.
	 */
	private void completeDialog(boolean bCompleteClose)
	{	if (cfgCur != null)
		{	if (!bScanActive) cfgCur.deleteExtraProfiles(false);
			// Saving is offered only on a full close; windowClosing passes false and skips it.
			if (bCompleteClose && cfgCur.changesPending())
			{	if (MessageDialog.yesNoMessage(sTitle, "Do you want to save changes?",
											   this) == JOptionPane.YES_OPTION)
				{	if (cfgCur.saveChanges() < 0)
						myMsg(cfgCur.lastSaveError);
				}
			}
			cfgCur.setLxmpConnection(null);
		}
		if (myCursor != null)
		{	waitCursor = null;
			setCursor(myCursor);
			if (jtConfig != null) jtConfig.setCursor(myCursor);
			myCursor = null;
		}
		setVisible(false);
		if (detDlg != null)
		{	detDlg.dispose();
			detDlg = null;
		}

		if (bCompleteClose)
			dispose();
	}

	/*	startTimer -
	 *		Starts timer for tracking progress on "Test" buttons.
	 */
	public void startTimer()
	{
		myCursor = LxPortal.LxCursor;
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);

		// Ticks every 1000 ms. The timer and progress bar are stopped by rebuildRow when all tests
		// have finished.
		eTmr = new eTimer("valcon", 1000);
		eTmr.addTimerListener(this);
		epbTst.reset(); epbTst.setStep(60);
		iTmrActive = 0;
		eTmr.start();
		epbTst.setVisible(true);
		doLayout();

		if (jtConfig != null)
			jtConfig.setCursor(waitCursor);
		setCursor(waitCursor);
	}

	/*	selectCompanies -
	 *		Called to select the companies for execution.
	 *		If not cancelled, the selected companies are saved in the
	 *		specified connection, and this connection index is returned.
	 *		If cancelled, a -1 is returned.
	 */
	private int selectCompanies(int iMaxComp, int iConnNr)
	{	if (iConnNr < 0)
		{	String sErr = cfgCur.getLastError();
			if (sErr != null)
				myMsg(sErr);
			return iConnNr;			// no action possible
		}

		myCursor = LxPortal.LxCursor;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		Object[][] aComp = cfgCur.buildCompanyMatrixFromParams(iConnNr, sKeys);
	
		if (myCursor != null)
		{	setCursor(myCursor);
			myCursor = null;
		}
		// An empty matrix shows the error but still returns the connection number, so the caller
		// carries on as if not cancelled.
		if (aComp == null || aComp.length <= 0)
		{	myMsg(cfgCur.getLastError());
			return iConnNr;
		}
		
		// show the user the possible companies to select from
		SelectComp sb = new SelectComp(this, this, aComp, cfgCur.secKey[1],
									   iMaxComp, iConnNr);
		sb.setVisible(true);
		if (sb.bCancelled) iConnNr = -1;
		return iConnNr;
	}

/**
 * Runs buildPlans away from the event thread. bBuildingPlans makes actionPerformed ignore every
 * button until startExecution clears it.
 */
static class buildPlanThread extends Thread
{	private final ViewConfiguration 	transSuper;

	public buildPlanThread(ViewConfiguration obj)
	{	super("BuildPlans");
		transSuper = obj;
	}

	public void run()
	{	transSuper.buildPlans();
	}
}

	private void buildPlansThread()
	{	myCursor = LxPortal.LxCursor;
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(waitCursor);
		iPlansCreated = -1;
		// One slot per server. Slots of servers with a null name stay null, and both loops in
		// startExecution skip them.
		plans = new Plan[sServerList.length];
		bBuildingPlans = true;
		buildPlanThread plnThr = new buildPlanThread(this);
		plnThr.start();
	}

	/*	buildPlans -
	 *		Creates a plan per server (in a background thread), and then
	 *		continues with startExecution on the event thread.
	 */
	private void buildPlans()
	{	String sProfName = cfgCur.getPlanPrefixString(cfgFld);

		// iPlansCreated is left at -1 when every plan was made. Otherwise it is the index of the
		// first server whose plan failed, or the number of servers after an exception.
		try
		{	for (int i=0, iRes = -1; i < sServerList.length; i++)
			{	if (sServerList[i] == null)
					continue;
				plans[i] = cfgCur.makePlan(sProfName, cfgCur.getNameOfServer(i));
				if (plans[i] == null)
				{	iPlansCreated = i;
					sPlansCreated = cfgCur.sPlanError;
					break;
				}
			}
		}
		catch (Exception e)
		{	iPlansCreated = plans.length;
			sPlansCreated = e.getMessage();
			if (sPlansCreated == null)
				sPlansCreated = "Unspecified exception while building plan";
		}
		// startExecution shows dialogs and changes Swing state, so it is handed back to the event
		// thread.
		SwingUtilities.invokeLater(new Runnable()
		{	public void run()
			{	startExecution();
			}
		});
	}

/*	startExecution	-
		Checks the execution limits of the created plans, and starts them
		on their servers.
*/
	private void startExecution()
	{	bBuildingPlans = false;
		if (myCursor != null)
		{	waitCursor = null;
			setCursor(myCursor);
		}
		// Removes only the plans built before the failing one.
		if (iPlansCreated >= 0)
		{	myMsg(sPlansCreated);
			removePlans(plans, iPlansCreated, false);
			return;
		}
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(waitCursor);
	
		int 	iRes = -1;			// general TIF return code
		String sDirName = cfgFld.getParentFolder().lxFolderName;

		// For each server, the restrictive conditions are checked. If exceeded, a
		// message is shown. The user may be presented with the option to scan anyway
		// (and continue), or to skip further actions.
		for (int i = 0; i < plans.length; i++)
		{	if (sServerList[i] == null)
				continue;		// empty slot
			if (plans[i] == null)
				continue;

			String []  sOut = plans[i].limitExecution(sDirName, bStartLater);
			if (sOut != null)
			{	boolean bStop = true;
				String sRes = sOut[1];
				// A code of "0" lets the user choose to continue; any other code only informs and
				// stops.
				if (sOut[0].equals("0"))
				{	if (MessageDialog.yesNoMessage(sTitle, sRes, this)
						== JOptionPane.YES_OPTION)
						bStop = false;
				}
				else myMsg(sRes);
				if (bStop)
				{	removePlans(plans, -1, false);
					return;
				}
			}
		}

		// Example: folder "Cfg1" under "Dir" gives "Cfg1- Dir".
		String sSchName = cfgFld.lxFolderName + "- " + sDirName;
		for (int i = 0; i < plans.length; i++)
		{	if (sServerList[i] == null)
				continue;		// empty slot
			if (plans[i] == null)
				continue;

			Plan sPlan  = plans[i];
			try
			{	iRes = sPlan.executePlan(LxPortal.PROFILE, sSchName, "Download", startTime)
					 ? 0 : -1;
			}
			catch (JHLException e)
			{	// Inform user, stop execution
				String hostName = sPlan.getLxmpConnection().getShortHostName(); 
				String sMsg = "Failed to start task on server " + hostName + 
					".\n" + "Reason: " + e.getMessage();
				myMsg(sMsg);
				iRes = -1;
			}
			// The first failure aborts all plans, including any already started on earlier
			// servers.
			if (iRes != 0)
			{	// failed to start task on servers
				removePlans(plans, -1, true);
				return;
			}
		}

		// The plan(s) is/are started, so clean up
		for (int i=0; i < plans.length; i++)
		{	if (plans[i] != null)
			{	plans[i].setLxmpConnection(null);
				plans[i] = null;
			}
		}
		String sMsg = "Service execution is initiated as requested.";
		if (bStartLater)
			sMsg = "Service execution will be started at " + sFinal + ".";
		if (sServerList.length > 1)
			cfgFld.setFolderActive(true);	// multi-server, so now it's busy..
		myMsg(sMsg);
		// Set before completeDialog so that it keeps the extra profiles used by the started scan.
		bScanActive = true;
		completeDialog(true);
		return;
	}
	
/*	checkAlreadyExisting -
		Returns a suitable message if a scan was initiated with the same name on one of
		the concerned servers, otherwise NULL.
*/
	private String checkAlreadyExisting()
	{
		// A server without a connection, or whose plan list cannot be read, is treated as having
		// no existing scan.
		for (int i=0; i < sServerList.length; i++)
		{	LxmpConnection lxmpTemp = cfgCur.getLxmpConnectionOfServer(i);

			if (lxmpTemp == null)	// no connection for this server
			{	LxmpUtils.ConsMesg("++ ViewConfiguration: server "
								   + sServerList[i] + " - no connection");
				continue;
			}
			String[] sPlnNmLst = null;
			try { sPlnNmLst = Plan.getExistingPlans(lxmpTemp); }
			catch (Exception e) { sPlnNmLst = null; }
			String sErr = null;
			if (sPlnNmLst != null)
			{	String sPlanName = cfgCur.getPlanPrefixString(cfgFld) + "@";
				for (int j = 0; j < sPlnNmLst.length; j++)
				{	if (sPlnNmLst[j].startsWith(sPlanName))
					{	sErr = "Scan for configuration " + cfgFld.lxFolderName
							   + " already existing on server " + sServerList[i];
						return sErr;
					}
				}
			}
		}
		return null;		// no matches were found
	}

	public void actionPerformed(ActionEvent evt)
	{

		if (bBuildingPlans)		// during this, ignore all action commands
			return;
		if (evt.getActionCommand().equals("Close"))
		{	completeDialog(true); return;
		}

		int iRow, iRes = -1;
		String sMsg = null, sFunction = null;

		if (evt.getActionCommand().equals("Details"))
		{
			iRow = jtConfig.getSelectedRow();
			if (iRow < 0 || iRow >= jtConfig.getRowCount())
			{
				myMsg("Please select a connection first."); return;
			}
			String sName = (String) jtConfig.getValueAt(iRow,1);
			if (cfgCur.makeConnectionKnown(iRow))
				rebuildTable(true);
			sMsg = cfgCur.getLastError();
			if (sMsg == null)
			{	String sErr = cfgCur.getDetailedError(iRow);
				if (sErr != null)
					myMsg("Error details of last Test command:\n" + sErr);
				String aDetails[][] = cfgCur.getConnectionMatrix(iRow);
				if (aDetails == null)
				{	sMsg = cfgCur.getLastError();
					if (sMsg != null && sMsg.length() > 0)
						sMsg = "\nDetails: " + sMsg;
					sFunction = "Unable to fetch connection parameters ";
					MessageDialog.okMessage("View Connection", sFunction + sMsg, this);
					aDetails = new String[0][2];	// empty table
				}
				String sDetTitle = "Connection Parameters of " + sName;
				detDlg = new ViewDetails(this, sDetTitle, aConnHdrs,
										 aDetails, iConnWidth, 500, 350);
				detDlg.setLocation(getLocation().x + 100, getLocation().y + 50);
				detDlg.setVisible(true);
			}
			else
			{	myMsg(sMsg);
			}
			requestFocus();	// get back focus
		}
		else if (evt.getActionCommand().equals("Exec"))	// only present when modify is allowed
		{
			// Defaults to an immediate start; the Later branch may override all three values.
			startTime = "now"; sFinal = ""; bStartLater = false;
			int iConnNr;
			sMsg = checkAlreadyExisting();
			if (sMsg != null)
			{	myMsg(sMsg);
				return;
			}
			// if more than one company may be selected, select the companies
			// for the Baan connection and create the extra connections for them
			if (iMaxCompanies > 1)
			{	iConnNr = cfgCur.findSpecificConnection("Baan", 0);
				if (iConnNr >= 0)
				{	iConnNr = selectCompanies(iMaxCompanies, iConnNr);
					if (iConnNr < 0)
						return;		// no action
					sMsg = cfgCur.createExtraProfiles(iConnNr, sKeys[2], sTitle, this);
					if (sMsg != null)
					{	myMsg("Error(s) while creating temporary connections:\n" + sMsg);
						cfgCur.deleteExtraProfiles(false);// delete connections
						return;
					}
				}
			}
			// Cancelling the calendar also deletes any extra profiles made above.
			if (ch2.isSelected())			// execute Later
			{	CalDialog cDlg = new CalDialog(this);
				// With more than one server, only one kind of date entry is offered.
				if (sServerList.length > 1)
					cDlg.makeRelativeAbsoluteInvisible();
				sMsg = cDlg.showThis();
				if (sMsg == null)
				{	cfgCur.deleteExtraProfiles(false);
					return;
				}
				sMsg = cDlg.getRelativeDate();	// "now", "now+x"
				startTime = sMsg;
				// Only plain "now" keeps an immediate start; "now+x" and any absolute date set
				// bStartLater.
				if (startTime.startsWith("now+"))
					bStartLater = true;
				else if (!startTime.startsWith("now"))
					bStartLater = true;
				sFinal=cDlg.getSpecifiedDate();
			}
			buildPlansThread();
			return;
		}
		else if (evt.getActionCommand().equals("Test"))	// only present when modify is allowed
		{
			// Tests move the row selection, so the current row is saved for rebuildRow to restore.
			iSelStart = iSelected;		// needed when restarting
			setExecEnabled(false);		// until all tests were completed successfully
			testBtn.setEnabled(false);	// is re-enabled after tests completed
			viewBtn.setEnabled(false);	// ditto
			closeBtn.setEnabled(false);	// ditto
			if (appBtn != null)
			{	appBtn.setEnabled(false);	// ditto
				delBtn.setEnabled(false);	// ditto
				chgBtn.setEnabled(false);	// ditto
				addBtn.setEnabled(false);	// ditto
			}
			// Removed so that test updates selecting rows do not reach valueChanged; rebuildTable
			// installs it again.
			rowSM.removeListSelectionListener(this);
			sMsg = cfgCur.testConnections(this);
			// A non-null message here ends the test run at once through the same path as normal
			// completion.
			if (sMsg != null)
			{
				rebuildRow(-1,-1,sMsg);
			}
			return;
		}
		else if (evt.getActionCommand().equals("Delete"))	// only present when modify is allowed
		{
			if (cfgCur.deleteConnection(iSelected))
			{	dtmConfig.removeRow(iSelected);
				dtmConfig.fireTableDataChanged();
				dtmConfig.fireTableStructureChanged();
				TableView.calcColumnSizes(jtConfig, null);
				// Example: deleting row 3 selects row 2; deleting row 0 keeps row 0 while rows
				// remain.
				if (iSelected > 0) iSelected--;
				else if (dtmConfig.getRowCount() > 0) iSelected = 0;
				else iSelected = -1;
				if (iSelected >= 0) jtConfig.setRowSelectionInterval(iSelected, iSelected);
				testBtn.setEnabled(checkConnectionsValid());
				viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
				// A deletion is saved at once, not left for Apply.
				if (cfgCur.saveChanges() < 0)
					myMsg(cfgCur.lastSaveError);
				setModifyButtons();
			}
			return;
		}
		else if (evt.getActionCommand().equals("Add"))	// only present when modify is allowed
		{
			ConnectionFolder cfgConn = null;
			cfgConn = determineConnectionFolder("Add", findNewConnections(iSelected));
			if (cfgConn == null)	// no new connection added
			{	updateMandatoryConnections(iSelected);
				return;
			}
			iRow = cfgCur.addConnection(iSelected, cfgConn);
			// Only a row number above 0 counts as success.
			if (iRow > 0)
			{	updateMandatoryConnections(iSelected);
				iSelected = iRow; rebuildTable(true);
				setExecEnabled(false);		// until tests were repeated and succesful
			}
			else updateMandatoryConnections(iSelected);
			return;
		}
		else if (evt.getActionCommand().equals("Change"))	// only present when modify is allowed
		{
			ConnectionFolder cfgConn = null;
			cfgConn = determineConnectionFolder("Change", cfgCur.connectionsOfType(iSelected));
			if (cfgConn == null)
				return;
			sMsg = cfgCur.changeConnection(iSelected, cfgConn);
			if (sMsg != null)
			{	myMsg(sMsg);
			}
			else
			{	rebuildTable(true);
				setExecEnabled(false);		// until tests were repeated and succesful
			}
			return;
		}
		else if (evt.getActionCommand().equals("Apply"))	// only present when modify is allowed
		{
			iRes = cfgCur.saveChanges();
			// saveChanges gives 0 when nothing was saved, above 0 on success and below 0 on error.
			if (iRes != 0)
			{	sMsg = "Changed configuration data was saved succesfully";
				if (iRes < 0) sMsg = cfgCur.lastSaveError;
				myMsg(sMsg);
			}
			appBtn.setEnabled(cfgCur.changesPending());
			return;
		}
	}

	/*	rebuildRow -
	 *		Places a test result in the specified cell of the table.
	 *		A negative row indicates that all tests have been completed; the
	 *		entire table is then rebuilt.
	 */
	public void rebuildRow(int iRow, int iCol, String sNewText)
	{
		// A row of 0 or more is a single test result; a negative row ends the test run, and
		// sNewText is then an optional message.
		if (iRow >= 0)
		{	String sOldText = (String) dtmConfig.getValueAt(iRow, iCol);
			if (sOldText == null || !sOldText.equals(sNewText))
			{	dtmConfig.setValueAt(sNewText, iRow, iCol);
				dtmConfig.fireTableCellUpdated(iRow,iCol);
				jtConfig.setRowSelectionInterval(iRow,iRow);
				validate();
			}
			// The wait cursor is set again after each result, which keeps it during the tests.
			if (waitCursor != null)
			{	setCursor(waitCursor);
				if (jtConfig != null)
					jtConfig.setCursor(waitCursor);
			}
			return;
		}
		waitCursor = null;
		if (myCursor != null)
		{	setCursor(myCursor);
			if (jtConfig != null)
				jtConfig.setCursor(myCursor);
			myCursor = null;
		}
		if (eTmr != null)
		{	eTmr.stop(); eTmr = null;
			epbTst.setVisible(false);
		}
		if (sNewText != null)
			myMsg(sNewText);
		// Restores the row saved when Test was pressed, before the table is rebuilt with it.
		iSelected = iSelStart;				// restore connection selected
		if (iSelected >= 0) jtConfig.setRowSelectionInterval(iSelected, iSelected);
		rebuildTable(false);				// update table with actual values
		// Exec and the Now/Later choice appear only when every connection was tested.
		setExecEnabled(cfgCur.allConnectionsTested());
		testBtn.setEnabled(checkConnectionsValid());
		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
		closeBtn.setEnabled(true);			// is re-enabled after tests completed
	}

	/*	rebuildTable -
	 *		If bRebuild is TRUE, the table data is fetched again and the column
	 *		sizes are recalculated.
	 *		In all cases the selection listener is (re)installed, the buttons are
	 *		updated and pending changes are saved.
	 */
	private void rebuildTable(boolean bRebuild)
	{
		if (bRebuild)
		{	aPar = cfgCur.getAllConnections(bDebugMode);
			// Detached while the data is replaced so that valueChanged cannot reset iSelected in
			// the middle.
			rowSM.removeListSelectionListener(this);
			dtmConfig.setDataVector(aPar, aHdrs);
			dtmConfig.fireTableDataChanged();
			TableView.calcColumnSizes(jtConfig, null);
			jtConfig.setRowSelectionInterval(iSelected,iSelected);
		}
		// For bRebuild false this reinstalls the listener that Test removed.
		rowSM.addListSelectionListener(this);
		testBtn.setEnabled(checkConnectionsValid());
		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
		// Every rebuild also saves pending changes.
		if (cfgCur.saveChanges() < 0)
			myMsg(cfgCur.lastSaveError);
		setModifyButtons();
	}

	/**
	 * False while any server still misses a mandatory connection, whatever the connections
	 * themselves report.
	 */
	private boolean checkConnectionsValid()
	{
		if (oServerList != null)
		{	for (int i=0; i < oServerList.length; i++)
			{	if (oServerList[i] != null)
					return false;
			}
		}
		return cfgCur.allConnectionsValid();
	}

	/*	findNewConnections -
	 *		Returns the connections that can still be added for the specified row.
	 *		Missing mandatory connections of the row's server are tried first; a
	 *		mandatory entry for which connections are found is cleared. When all
	 *		entries are cleared, the server has no missing connections anymore.
	 */
	private Vector findNewConnections(int iRow)
	{
		if (iRow >= 0 && iRow < dtmConfig.getRowCount() && oServerList != null)
		{	int iServerNr = cfgCur.getServerIndex(iRow);
			if (iServerNr >= 0 && iServerNr < oServerList.length
				&& oServerList[iServerNr] != null)
			{	String[] sMissingCons = (String[]) oServerList[iServerNr];
				// j counts entries already cleared. A missing connection for which candidates are
				// found is cleared, so the next Add offers the next one.
				int j = 0;
				for (int i=0; i < sMissingCons.length; i++)
				{	if (sMissingCons[i] == null)
					{	j++; continue;
					}
					Vector vFlds = cfgCur.findNewConnections(iRow, sMissingCons[i]);
					if (vFlds != null)
					{	sMissingCons[i] = null;
						return vFlds;
					}
				}
				// Example: for missing ["A","B"], two Adds clear A and B; the next call counts j =
				// 2 and clears the server's entry, letting Test be enabled.
				if (j >= sMissingCons.length)		// all done, so nothing more needed
					oServerList[iServerNr] = null;
			}
		}
		return cfgCur.findNewConnections(iRow, null);
	}

	/*	checkConnectionsPresent -
	 *		Returns TRUE if connections can be added for the specified row,
	 *		i.e. mandatory connections are missing for its server, or the
	 *		configuration allows adding connections.
	 */
	private boolean checkConnectionsPresent(int iRow)
	{
		if (iRow >= 0 && iRow < dtmConfig.getRowCount() && oServerList != null)
		{	int iServerNr = cfgCur.getServerIndex(iRow);
			if (iServerNr >= 0 && iServerNr < oServerList.length
				&& oServerList[iServerNr] != null)
			{	return true;
			}
		}
		return cfgCur.canAddConnections(iRow);
	}

	private void setModifyButtons()
	{
		// The modify buttons exist only in edit mode.
		if (appBtn == null) return;
		appBtn.setEnabled(cfgCur.changesPending());
		delBtn.setEnabled(cfgCur.optionalConnection(iSelected));
		chgBtn.setEnabled(cfgCur.connectionsOfType(iSelected) != null);
		addBtn.setEnabled(checkConnectionsPresent(iSelected));
	
	}
	
	/*
		valueChanged -
			Called to select row.
	 */
	public void valueChanged(ListSelectionEvent lse)
	{
		if (bMousePressed && lse.getValueIsAdjusting())
			return;
		// Reset first, so a selection without a valid row leaves iSelected at -1.
		iSelected = -1;
		if (jtConfig == null || viewBtn == null)
		{	return;
		}

		int iRow = jtConfig.getSelectedRow();
		if (iRow < 0 || iRow >= jtConfig.getRowCount())
			return;
		jtConfig.setRowSelectionInterval(iRow,iRow);
		iSelected = iRow;
		viewBtn.setEnabled(cfgCur.isConnectionInTree(iRow));
		if (iModifying != 0)
		{	setModifyButtons();
		}
	}

	/*****************************************************************
		Inner Class
	 *****************************************************************/
	static class SelectConn extends JDialog implements ActionListener
	{
		eSwingComboBox 		esbConns;
		boolean					bCancelled;
		private final ViewConfiguration		transSuper;

		public SelectConn(ViewConfiguration obj, Container parent, Vector aFlds,
						  String sName, String sGroup, String sAction)
		{	super(JOptionPane.getFrameForComponent(parent), sAction
				  + " Connection on Server " + sName, true);
			transSuper = obj;
			// Starts as cancelled, so closing the window in any way other than Finish counts as a
			// cancel.
			bCancelled = true;
			setResizable(false);
			setSize(400, 200);
			setLocationRelativeTo(parent);
			Container cont = getContentPane();
			cont.setLayout(new BorderLayout(10,5));
			JPanel grPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
			WrappingLabel tp = new WrappingLabel(" ");
			tp.setSize(350,50);
			tp.setTextValue("Please select one of the " + sGroup
				+ "-type connections available in the tree and presented in the list below.");
			grPnl.add(tp);
			cont.add(grPnl, BorderLayout.NORTH);

			eSwingButton fin = new eSwingButton("Finish");
			fin.setToolTipText("Selection completed");
			fin.addActionListener(this);
			eSwingButton can = new eSwingButton("Cancel");
			can.setToolTipText("Cancel selection");
			can.addActionListener(this);

			esbConns = new eSwingComboBox(150, 24);

			ConnectionFolder cdFld = null;
		 	Profile cdPrf = null;
			for (int i=0; i < aFlds.size(); i++)
			{	cdFld = (ConnectionFolder) aFlds.elementAt(i);
				cdPrf = cdFld.getConnectionProfile();
				// Combo box entries follow the order of aFlds, so the selected index maps straight
				// back into it.
				esbConns.addItem(Profile.getSelectionName(cdPrf.getProfileName()));
			}

			JPanel aPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 5,5));
			aPnl.add(esbConns);
			cont.add(aPnl, BorderLayout.CENTER);

			JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			btnPnl.add(can);
			btnPnl.add(fin);
			cont.add(btnPnl, BorderLayout.SOUTH);
		}

		public int getNewConnection()
		{	if (bCancelled)
				return -1;
			return esbConns.getSelectedIndex();
		}

		public void actionPerformed(ActionEvent evt)
		{	if (evt.getActionCommand().equals("Finish"))
				bCancelled = false;
			setVisible(false);
			dispose();
		}	
	}

	static class SelectComp extends JDialog implements ActionListener
	{
		boolean						bCancelled;
		eChoiceTable					tabl;
		JPanel							tPnl;
		int							iMaxComp; 	// max number of choices
		int							iConNr;
		private final ViewConfiguration		transSuper;

		public SelectComp(ViewConfiguration obj, Container parent, Object[][] aComp,
						  String sCallOut, int iMax, int iConn)
		{	super(JOptionPane.getFrameForComponent(parent), "Company Selection", true);
			transSuper = obj;
			bCancelled = true;
			setResizable(false);
			setSize(400, 250);
			setLocationRelativeTo(parent);
			Container cont = getContentPane();
			cont.setLayout(new BorderLayout(10,5));
			iMaxComp = iMax; iConNr = iConn;

			JPanel grPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
			WrappingLabel tp = new WrappingLabel(" ");
			tp.setSize(340,55);
			tp.setTextValue("You can select at most " + iMax + " companies for this service.\n"
					+ "Either use/adjust a previous selection, or use the 'Rebuild' button to "
					+ "obtain a full list of companies for package combination "
					+ sCallOut + ".");
			grPnl.add(tp);
			cont.add(grPnl, BorderLayout.NORTH);

			// Kept on the outer dialog so that setExecEnabled can switch it as well.
			transSuper.rebBtn = new eSwingButton("Rebuild");
			transSuper.rebBtn.setToolTipText("Fetch all possible companies");
			transSuper.rebBtn.addActionListener(this);

			eSwingButton fin = new eSwingButton("Finish");
			fin.setToolTipText("Selection completed");
			fin.addActionListener(this);
			eSwingButton can = new eSwingButton("Cancel");
			can.setToolTipText("Cancel selection");
			can.addActionListener(this);

			tPnl = new JPanel(new BorderLayout(5,5));
			makeParamsDialog(aComp);
			cont.add(tPnl, BorderLayout.CENTER);

			JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			btnPnl.add(transSuper.rebBtn);
			btnPnl.add(can);
			btnPnl.add(fin);
			cont.add(btnPnl, BorderLayout.SOUTH);
		}

		private void makeParamsDialog(Object[][] aData)
		{	tPnl.setVisible(false);
			if (tabl != null)
				tPnl.removeAll();	// remove previous
			tabl = new eChoiceTable(aData, columnNames);
			tabl.fixedRow(transSuper.cfgCur.iProfile, iMaxComp);
			tabl.scrollPane.setPreferredSize(new Dimension(350, 110));
			tabl.table1.setPreferredScrollableViewportSize(new Dimension(300, 90));
			tabl.table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableView.calcColumnSizes(tabl.table1, iWidth);

			JPanel pp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
			pp.add(tabl);
			tPnl.add(pp, BorderLayout.CENTER);
			tPnl.setVisible(true);
			tPnl.doLayout();
		}

		/*	getSelectedCompanies
		 *		Retrieves companynumbers and companynames of all selected companies.
		 *		Returns a Vector with an element per selected company: a String array
		 *		of length 2, containing company number followed by company name.
		 *		Returns NULL if no company was selected.
		 */
		private Vector getSelectedCompanies()
		{	Object[][] ss = tabl.getData();
			if (ss == null || ss.length <= 0)
				return null;
			Vector vSel = new Vector();
			for (int i=0; i < ss.length; i++)
			{	if (ss[i][0].toString().equalsIgnoreCase("true"))
				{	String sCom[] = new String[2];
					sCom[0] = (String) ss[i][1];
					sCom[1] = (String) ss[i][2];
					vSel.addElement(sCom);
				}
			}
			if (vSel.size() <= 0) vSel = null;
			return vSel;
		}

		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getActionCommand().equals("Rebuild"))
			{	transSuper.myCursor = LxPortal.LxCursor;
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				Object[][] aComp = transSuper.cfgCur.buildCompanyMatrixFull(iConNr, sKeys);
				if (transSuper.myCursor != null)
				{	setCursor(transSuper.myCursor);
					transSuper.myCursor = null;
				}
				if (aComp != null)
				{	makeParamsDialog(aComp);
					doLayout();
				}
				else
				{	transSuper.rebBtn.setEnabled(false);
					String sMsg = null;
					sMsg = transSuper.cfgCur.getLastError();
					if (sMsg != null) myMesg(sMsg);
				}
				return;
			}
			if (evt.getActionCommand().equals("Finish"))
			{	Vector vSel = getSelectedCompanies();
				// Finish accepts between 1 and iMaxComp companies; otherwise the dialog stays
				// open.
				if (vSel == null || vSel.size() <= 0)
				{	myMesg("Please select at least one company.");
					return;
				}
				if (vSel.size() > iMaxComp)
				{	myMesg("At most " + iMaxComp + " companies can be selected.");
					return;
				}
				bCancelled = false;
				// now store all pertinent data in the configuration items
				transSuper.cfgCur.saveParams(iConNr, vSel);
				transSuper.cfgCur.saveChanges();
			}
			if (transSuper.myCursor != null)
			{	setCursor(transSuper.myCursor);
				transSuper.myCursor = null;
			}
			setVisible(false);
			dispose();
		}

		private void myMesg(String sMsg)
		{
			MessageDialog.okMessage("Company Selection", sMsg, this);
			requestFocus();	// get back focus
		}
	}

	/*	timerTicked -
	 *		Advances the test progress bar on each tick, and stops the
	 *		timer when the progress bar is complete.
	 */
	public void timerTicked(String nameIn)
	{
		if (eTmr != null && epbTst != null)
		{	if (epbTst.isComplete())
				eTmr.stop();		// stop the thread
			else
			{	iTmrActive++;
				epbTst.progress(iTmrActive);
			}
		}
	}

	public void windowOpened(WindowEvent newWindowEvent)
	{
		if (sReportError != null)
		{	removeWindowListener(this);
			myMsg(sReportError); sReportError = null;
			addWindowListener(this);
		}
	}

	public void windowDeiconified(WindowEvent newWindowEvent) { }
	public void windowDeactivated(WindowEvent newWindowEvent) { }
	public void windowIconified(WindowEvent newWindowEvent) { }
	public void windowClosed(WindowEvent newWindowEvent) { }
	public void windowActivated(WindowEvent newWindowEvent) { }
	
	public void windowClosing(WindowEvent newWindowEvent)
	{
		// Closing through the window frame never offers to save pending changes.
		completeDialog(false);
		super.dispose();	// to be sure
	}
}
