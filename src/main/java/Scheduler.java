/*
 * Lists the scheduled tasks kept on a server and lets the user create, inspect, enable, disable,
 * start, delete and reschedule them over an LxmpConnection. init builds four tabs: Create, Status,
 * Details and Modify. It then opens the connection and calls buildTaskData, which fetches the
 * tasks, fills the status table and decides which tabs are enabled. A click on a status row runs
 * setActions, which sets buttons and tabs by ownership. Tab changes go through stateChanged, which
 * fills Details or Modify from the selected row. Buttons go through actionPerformed; any command
 * it does not match falls to actionMethod, which acts on the selected task. Row i of the status
 * table is always meant to be activeTasks[i], so every change must keep both in step.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Scheduler extends eSwingApplet implements ActionListener, ChangeListener {
	/**
	 * These indexes must follow the order of the addTab calls in init: Create, Status, Details,
	 * Modify.
	 */
	private static final int TAB_CREATE = 0,TAB_STATUS = 1,TAB_DETAILS = 2,TAB_MODIFY = 3;

	/**
	 * The column titles, the tskWidth widths and the COL_* indexes run in parallel.
	 * fillStatusDisplay writes each row by these indexes.
	 */
	private static final String[] taskTitle = {"Task Name","User ID","Service","Next Exec","Last Exec"};
	private static int[] tskWidth = {58,40,41,54,54};
	private static final int COL_NAME = 0,COL_USER = 1,COL_SERV = 2,
								COL_NEXT = 3,COL_LAST = 4;
	/**
	 * Passed to JTable.setAutoResizeMode. In Swing, 3 is AUTO_RESIZE_LAST_COLUMN, so only the last
	 * column absorbs width changes.
	 */
	private static final int RESIZE = 3;

	private static final int HSCROLL = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	private static final int VSCROLL = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;

	private static final String[] detHead = {"Attribute","Value"};
	/**
	 * fillDetailsPanel writes row i of detData with the value for detTitle[i]. Reordering this
	 * array means reordering the index assignments there as well.
	 */
	private static final String[] detTitle = {"Task Name","User ID","Task State","Service","Next Execution","Connection",
												"Predefined Scan","Mail To","Reply To","Repeat Every","Hour","When",
												"Last Execution","Execution Status","Error Details"};
	private static final String[] defTitle = {"Service","Connection Type","Mail To","Every","Hour"};
	private static int[] defWidth = {40,85,40,35,15};
	/**
	 * Holds 15 rows of 2 columns and is reused on every refresh of the Details tab. Column 0 is
	 * always the attribute title.
	 */
	private Object[][] detData = new Object[detTitle.length][detHead.length];
	private Object[][] defData;

    private JScrollPane jsPane;
    JTable jtTask;
	private JTable jtDet;
    private JTable jtDefs;

    /**
     * Shows which of the two Create layouts is showing: false for the definition table, true for
     * the parameter form. setCreateScreen1 returns early when this is false.
     */
    private boolean bScreen2 = false;
    private JTabbedPane tabbedPane;

    private Container contentPane;
	/**
	 * Derived once in init from the applet bounds and used to size the tables and text areas.
	 */
	private int ht,wt,tpHeight,tpWidth;
	private LxActionListener lxal;
	private LxmpConnection			lxmp;
	/**
	 * Set when the connection reports itself remote. The Create tab is then disabled and
	 * initCreateTab is never called from buildTaskData.
	 */
	private boolean bRemote = false;
	private eDesktopListener edtl;
	private long	appletIndex;

	/**
	 * The reply-to address taken from the customer details. It is kept across Back and Next, so
	 * the user's typed value reappears on the second Create screen.
	 */
	private String globalMailFrom;

	/**
	 * Row i of jtTask shows activeTasks[i]. buildTaskData sets this to null instead of an empty
	 * array, so "no tasks" has a single representation.
	 */
	eTask[] activeTasks;

	/**
	 * Stays null until initTaskDefinitions has read the server's definition files. After that it
	 * holds one entry per row of jtDefs, and the Next and Create handlers index it by the selected
	 * row.
	 */
	private eTask[] definedTasks;
    private Object[][] taskData;
    private MyTableModel dtmTask,dtmDet,dtmDefs;

	private JPanel createPanel;
    private Vector srvDefs = new Vector();
	private JPanel creTxtPanel, creTxt1Panel;
    /**
     * vProfs and vPlans run in parallel with the items of escbCons, all filled by
     * buildConnectionList. Create reads both at the combo box's selected index.
     */
    private Vector vPlans = new Vector(), vProfs = new Vector();
    private CustomerDetails custDet;

    private eSwingComboBox escbCons;
    private eSwingTextField tfCreMailTo,tfCreMailFrom, tfTaskName;
    private eSwingLabel lbCreService,lbCreConnType;

    private JPanel creMainPanel, creParamPanel;
    private JPanel creBtnPanel1, creBtnPanel2;
    private eSwingButton btnNext, btnBack, btnCancel1, btnCancel2, btnCreate;

    private JPanel statusPanel, detailsPanel, modifyPanel;
    private eSwingButton btnEnable,btnDelete;
    private JPanel statusButtons;
    private ButtonGroup cbg;
    private JRadioButton rbMonth,rbWeek,rbDay,rbHour;
    private WrappingLabel wlIntro;
    private eSwingTextField tfMailTo, tfMailFrom;
    private eSwingTextField tfHrMonth,tfDayMonth;
    private eSwingTextField tfHrWeek;
    private eSwingComboBox tfDayWeek;
    private eSwingCheckBox[] tfDayDay = new eSwingCheckBox[7];
    private eSwingTextField tfHrDay, tfHrHour;
    private String intro1,intro2,intro3,intro4;
    private JPanel panMonth,panWeek,panDay,panDay1,panHour;

	/**
	 * Widened by iBtnExtra in init when the Sun style is active. The default of 51 becomes 58.
	 */
	private int labelWidth = 51;
	private int iBtnExtra = 0;

    /**
     * Filled by allFieldsValid and passed to task.setTimeDetails. Slot 0 is the repeat code: 1
     * hourly, 2 daily, 4 weekly, 8 monthly. Slot 1 is the minute, weekday mask, weekday index or
     * day of month. Slot 2 is minutes after midnight, or -1 for hourly.
     */
    private int[] newValues = new int[3];

    private static String title = "Task Scheduler "+LxPortal.sPortalName;

	/**
	 * The order of steps matters. The tables must exist before makeTabs places them in panels, and
	 * the panels must exist before addTab. The connection is opened last because buildTaskData
	 * enables and disables the tabs.
	 */
	public void init() {
		edtl = getDesktopListener();
		appletIndex = getIndex();

		if (LxPortal.bSunStyle) {
			iBtnExtra = 7;
			labelWidth += iBtnExtra;
		}
		setStyle("Task Scheduler "+LxPortal.sPortalName);
		contentPane = this.getContentPane();
		lxal = getTreeMenuPane();
	    tabbedPane = new JTabbedPane();
	    LxPortal.setMainFont(tabbedPane);
	    // For bounds of 600x400, this gives tpHeight 385, tpWidth 590, ht 365 and wt 580.
	    tpHeight = getBounds().height - 15;
	    tpWidth = getBounds().width - 10;
	    ht = tpHeight-20;
	    wt = tpWidth-10;				// for tables etc.
	    dtmTask = new MyTableModel();
	    jtTask = new JTable(dtmTask);
		jtTask.setAutoResizeMode(RESIZE);
		jtTask.getTableHeader().setReorderingAllowed(false);
		jtTask.setPreferredScrollableViewportSize(new Dimension(wt-50,ht-50));
		jtTask.setEditingRow(0);
		jtTask.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each click re-evaluates which buttons and tabs apply to the clicked row.
		jtTask.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				setActions(jtTask.getSelectedRow());
			}
		});
		TableView.setHeaderWidth(jtTask, taskTitle, tskWidth);
		jsPane = new JScrollPane(jtTask);
	    jsPane.setHorizontalScrollBarPolicy(HSCROLL);
	    jsPane.setVerticalScrollBarPolicy(VSCROLL);
	    dtmDet = new MyTableModel();
	    jtDet = new JTable(dtmDet);
		jtDet.setAutoResizeMode(RESIZE);
		jtDet.getTableHeader().setReorderingAllowed(false);
		jtDet.setEditingRow(0);
		jtDet.setRowSelectionAllowed(false);
		makeTabs();

        tabbedPane.setSize(tpWidth, tpHeight);
		// The listener is registered before the tabs are added. Adding the first tab selects it
		// and fires stateChanged while only one tab exists, and lxmp is still null at that point.
		tabbedPane.addChangeListener(this);

        tabbedPane.addTab("Create",addCloseButton(createPanel));
		tabbedPane.addTab("Status",addCloseButton(statusPanel));
		tabbedPane.addTab("Details",addCloseButton(detailsPanel));
		tabbedPane.addTab("Modify",addCloseButton(modifyPanel));
        contentPane.add(tabbedPane, BorderLayout.CENTER);

		lxmp = new LxmpConnection(super.getOutPost());
		// Remote connections cannot create tasks, so the Create tab is disabled and bRemote keeps
		// buildTaskData from preparing it.
		if (lxmp.isRemote()) {
			tabbedPane.setEnabledAt(TAB_CREATE,false);
			bRemote = true;
		}

		// A failure here is only reported. The tabs stay as built, with whatever enabled state
		// they already had.
		try {
		    if (lxmp.openLxmpConnection()) {
				buildTaskData(false);
			}
		} catch (Exception e) {
			okMessage("Failed to load tasks.\nReason: "+e.getMessage());
		}
    }

    /**
     * Sets up the Status buttons and the Details and Modify tabs for a row index; -1 or an
     * out-of-range index disables them all. Mode feeds toggleEnable: 1 shows Disable, 0 shows
     * Enable for a disabled task, and 2 shows Start for repeat mode 16. Modify is turned off for
     * mode 16.
     */
    final void setActions(int sel) {
    	eTask task = null;
    	boolean bModify = false, bDelete = false, bOK = false, bDetails = false;
    	int mode = 1;

    	if (sel >= 0 && sel < activeTasks.length) {
	    	task = activeTasks[sel];
	    }
    	if (task != null) {			// check if modify allowed at all, then check owner
   			String userId = task.getUserID();
   			String profile = LxPortal.PROFILE;
   			bDetails = true;
   			// Only the task's owner, or a profile named admin in any letter case, may modify,
   			// delete or toggle a task. Anyone else can only view its details.
   			if (userId.equals(profile) || profile.equalsIgnoreCase("admin")) {
   				bOK = bDelete = bModify = true;
   				if (task.iRepeatMode == 16) {
   					mode = 2;
   					bModify = false;
   				} else if (!task.isEnabled()) {
   					mode = 0;
   				}
   			}
    	}
        tabbedPane.setEnabledAt(TAB_DETAILS, bDetails);
	    tabbedPane.setEnabledAt(TAB_MODIFY, bModify);
	    toggleEnable(mode, bOK);
	    btnDelete.setEnabled(bDelete);
	}

    /**
     * Rebuilds the whole status model from the list; null gives an empty table with headers only.
     * The structure-change event recreates the columns, so calcColumnSizes must run after it to
     * reapply tskWidth.
     */
    private void fillStatusDisplay(eTask[] list) {
		if (list != null) {
		    int n = list.length;
		    taskData = new Object[n][taskTitle.length];
		    for (int i = 0; i < n; i++) {
			    taskData[i][COL_NAME] = list[i].taskNameShort;
			    taskData[i][COL_USER] = list[i].getUserID();
			    taskData[i][COL_SERV] = list[i].service;
			    taskData[i][COL_NEXT] = list[i].getNextExec();
			    taskData[i][COL_LAST] = list[i].getLastExec();
		    }
		} else {
		    taskData = new Object[0][taskTitle.length];
		}
	    // setDataVector replaces the model rows with taskData. removeRowFromTable later edits
	    // taskData, so the two stay the same shape.
	    dtmTask.setDataVector(taskData, taskTitle);
	    dtmTask.fireTableStructureChanged();
	    dtmTask.fireTableDataChanged();

		TableView.calcColumnSizes(jtTask, tskWidth);
	}

    /**
     * Reloads all tasks from the server and resets the tab states. It ends on the Status tab with
     * no row selected, except in local mode with no tasks, where it ends on Create. With silent
     * set, the remote "No active tasks." message is suppressed, which callers use after their own
     * successful actions.
     */
    private void buildTaskData(boolean silent) {
		// Selection is about to be cleared, so the row-dependent tabs are disabled first.
		tabbedPane.setEnabledAt(TAB_DETAILS, false);
		tabbedPane.setEnabledAt(TAB_MODIFY, false);
	    activeTasks = eTask.getAllTasks(lxmp);
	    if (activeTasks != null && activeTasks.length <= 0) {	// empty
	    	activeTasks = null;
	    }
	    // initCreateTab loads the definitions once and may disable the Status tab. The code below
	    // re-enables Status when there are tasks to show.
	    if (!bRemote) {
	    	initCreateTab();
		}
		// In local mode with no tasks, only the Create tab is useful, so the method returns before
		// touching the status table.
		if (activeTasks == null) {
			if (!bRemote) {
				tabbedPane.setEnabledAt(TAB_STATUS, false);
			    tabbedPane.setSelectedIndex(TAB_CREATE);
			    return;
			}
		} else if (definedTasks == null || definedTasks.length <= 0) {
        	tabbedPane.setEnabledAt(TAB_CREATE,false);
        }
		fillStatusDisplay(activeTasks);
		tabbedPane.setEnabledAt(TAB_STATUS, true);
		tabbedPane.setSelectedIndex(TAB_STATUS);
		// Passing -1 disables every row-dependent control. The short-circuit range check means a
		// null activeTasks is never read here.
		setActions(-1);
		setSelectedRow(-1);
		if (bRemote && activeTasks == null && !silent)
			okMessage("No active tasks.");
    }

	/**
	 * The Close command is handled in actionPerformed, which closes the connection and unloads
	 * this applet.
	 */
	private JPanel makeClosePanel() {
		eSwingButton btn = new eSwingButton("Close");
		btn.setToolTipText("Press here to close task scheduler");
		btn.addActionListener(this);
		JPanel p = new JPanel();
    	p.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
    	p.add(btn);
    	return p;
	}

	/**
	 * Wraps a tab's panel so that each tab carries its own Close bar at the bottom.
	 */
	private JPanel addCloseButton(JPanel inp) {
		JPanel main = new JPanel();
		main.setLayout(new BorderLayout());
		main.add(inp,BorderLayout.CENTER);
		JPanel close = makeClosePanel();
		main.add(close,BorderLayout.SOUTH);
		return main;
	}

	/**
	 * In Sun style the width grows by iBtnExtra into a new Dimension, so the caller's Dimension is
	 * left alone in that case. For example, 47 becomes 54.
	 */
	private JRadioButton makeRadioButton(String caption, boolean active, Dimension d) {
		JRadioButton rb = new JRadioButton(caption, active);
		LxPortal.setMainFont(rb);
		if (iBtnExtra != 0) {
			d = new Dimension(d.width + iBtnExtra, d.height);
		}
	    rb.setPreferredSize(d);
	    rb.setSize(d);
	    rb.addActionListener(this);
		return rb;
	}

    /**
     * Builds every tab panel once. The Create tab has two screens that setCreateScreen1 and
     * setCreateScreen2 swap in and out of createPanel. For wt 580 and ht 365, textWidth is 483 and
     * textHeight is 91.
     */
    private void makeTabs() {
		int textWidth = 5 * wt / 6;
		int textHeight = ht / 3 - 30;
		int tfWidth = 180, tfHeight = 23, tfHgap = 40;
		int lbWidth = 85;
		Dimension panCreateSize = new Dimension(3*wt/4, ht-textHeight),
	    					rbSize = new Dimension(47,tfHeight);
		String envMark5 = "Select the connection to be used for this service from the available list. ";
		String envMark6 = "When another connection would be more suitable: Cancel task creation, ";
		String envMark7 = "prepare the other connection and create the task. ";
		String envMark8 = "Verify (when necessary) that your personal details are prepared properly. ";
		String envMark9 = "Finally, choose an appropriate (unique) task name.\n";
		String envMark10 = "The repetition attributes of the task can be modified later when necessary.";

		// P a n e l 1
		createPanel = new JPanel(new BorderLayout(5,5));
	    createPanel.setBorder(LxPortal.makeTitledBorder("Prepare New Task"));

		// Text panel
		creTxt1Panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The shorter height applies to the screen 2 text. creTxtDim is then reset to full height
		// for the screen 1 text panel.
		Dimension creTxtDim = new Dimension(textWidth,textHeight-20);
		creTxt1Panel.setPreferredSize(creTxtDim);
		creTxtDim = new Dimension(textWidth,textHeight);
		WrappingLabel creWl1 = new WrappingLabel(envMark5+envMark6
						+envMark7+envMark8+envMark9+envMark10);
		creWl1.setSize(textWidth,textHeight);
		creTxt1Panel.add(creWl1);

		// Param panel
		creParamPanel = new JPanel(new GridLayout(0,1));
		creParamPanel.setPreferredSize(panCreateSize);

		// Service name
		JPanel creSrvPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creSrvLabel = new eSwingLabel("Service", lbWidth, tfHeight);
		creSrvLabel.setToolTipText(null);
		creSrvPanel.add(creSrvLabel);
		// The "<dummy>" texts are placeholders that the Next handler overwrites before screen 2 is
		// shown.
		lbCreService = new eSwingLabel("<dummy>", tfWidth, tfHeight);
		lbCreService.setToolTipText("Description of selected service");
		creSrvPanel.add(lbCreService);
		creParamPanel.add(creSrvPanel);

		// Connection type
		JPanel creTyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creCtLabel = new eSwingLabel("Connection Type", lbWidth, tfHeight);
		creCtLabel.setToolTipText(null);
		creTyPanel.add(creCtLabel);
		lbCreConnType = new eSwingLabel("<dummy>", tfWidth, tfHeight);
		lbCreConnType.setToolTipText("Mandatory connection type defined for this service");
		creTyPanel.add(lbCreConnType);
		creParamPanel.add(creTyPanel);

		// Connections
		JPanel creCPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creConsLabel = new eSwingLabel("Connection(s)", lbWidth, tfHeight);
		creConsLabel.setToolTipText("List of available connection(s)");
		creCPanel1.add(creConsLabel);
        // Filled by buildConnectionList. Its selected index is later used on vProfs and vPlans.
        escbCons = new eSwingComboBox();
        escbCons.setBounds(0, 0, 125, 20);
  		creCPanel1.add(escbCons);
		creParamPanel.add(creCPanel1);

		// Task name
		JPanel cCPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creNameLabel = new eSwingLabel("Task Name", lbWidth, tfHeight);
		creNameLabel.setToolTipText("Unique name of the new task");
		cCPanel1.add(creNameLabel);
		tfTaskName = new eSwingTextField("",tfWidth,tfHeight);
		tfTaskName.setToolTipText("Specify task name");
		cCPanel1.add(tfTaskName);
		creParamPanel.add(cCPanel1);

		// Check personal details
		JPanel creCustPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creCustLabel = new eSwingLabel("Personal Details", lbWidth, tfHeight);
		creCustLabel.setToolTipText("Your personal details");
		creCustPanel.add(creCustLabel);
		eSwingButton cCBtn1 = new eSwingButton("Check");
		cCBtn1.setToolTipText("Enter or verify your personal details");
		cCBtn1.addActionListener(this);
		creCustPanel.add(cCBtn1);
		creParamPanel.add(creCustPanel);

		// Mail to
		JPanel creTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel creTypeLabel = new eSwingLabel("Mail To", lbWidth, tfHeight);
		creTypeLabel.setToolTipText("Generated output will be sent to this address");
		creTypePanel.add(creTypeLabel);
		tfCreMailTo = new eSwingTextField("<dummy>",tfWidth,tfHeight);
		tfCreMailTo.setToolTipText("Specify/adjust address for processing output");
		creTypePanel.add(tfCreMailTo);
		creParamPanel.add(creTypePanel);

		JPanel createPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT,tfHgap,5));
		eSwingLabel creFromLabel = new eSwingLabel("Reply To", lbWidth, tfHeight);
		creFromLabel.setToolTipText("When necessary, results after processing output are sent to this address");
		createPanel4.add(creFromLabel);
		tfCreMailFrom = new eSwingTextField("<dummy>",tfWidth,tfHeight);
		tfCreMailFrom.setToolTipText("Specify/adjust address for processing output");
		createPanel4.add(tfCreMailFrom);
		// Sends a test mail to the Reply To address through the "Test" branch of actionPerformed.
		eSwingButton cBtn2 = new eSwingButton("Test");
		cBtn2.setToolTipText("Verify mail procedure using your mail address");
		cBtn2.addActionListener(this);
		createPanel4.add(cBtn2);
		creParamPanel.add(createPanel4);

		// P a n e l 2
		int tfHeight2 = 20;
		String envMark1 = "You will be guided through the process of creating a repetitive task on the server. ";
		String envMark2 = "First, existing task definitions are fetched after which you can select one of them. ";
		String envMark3 = "Your tree will be examined for connections applicable to the selected task definition. ";
		String envMark4 = "Since your personal details are embedded in the generated output, ";
		String envMark5b = "you will be requested to enter those details (when not present yet).";
		// The screen 1 introduction, shown above the definition table.
		creTxtPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		creTxtPanel.setPreferredSize(creTxtDim);
		WrappingLabel creWl = new WrappingLabel(envMark1+envMark2+envMark3+envMark4+envMark5b);
		creWl.setSize(textWidth,textHeight);
		creTxtPanel.add(creWl);

		creMainPanel = new JPanel();
		creMainPanel.setPreferredSize(panCreateSize);
	    dtmDefs = new MyTableModel();
	    jtDefs = new JTable(dtmDefs);
		jtDefs.setAutoResizeMode(RESIZE);
		jtDefs.getTableHeader().setReorderingAllowed(false);
		// The viewport is 270 pixels shorter than the table height, which leaves room for the
		// introduction and the button bar.
		jtDefs.setPreferredScrollableViewportSize(new Dimension(wt-50,ht-270));
		jtDefs.setEditingRow(0);
		jtDefs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableView.setHeaderWidth(jtDefs, defTitle, defWidth);
		JScrollPane jsDefs = new JScrollPane(jtDefs);
	    jsDefs.setHorizontalScrollBarPolicy(HSCROLL);
	    jsDefs.setVerticalScrollBarPolicy(VSCROLL);
		creMainPanel.add(jsDefs,BorderLayout.CENTER);
		// There is one button bar per Create screen. Both Cancel buttons share the "Cancel"
		// command, so they behave the same.
		creBtnPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		creBtnPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		btnNext = new eSwingButton("Next");
		btnNext.setToolTipText("Press here to complete task settings");
		btnNext.addActionListener(this);
		btnBack = new eSwingButton("Back");
		btnBack.setToolTipText("Back to task definitions");
		btnBack.addActionListener(this);
		btnCreate = new eSwingButton("Create");
		btnCreate.setToolTipText("Create new task on server");
		btnCreate.addActionListener(this);
		btnCancel1 = new eSwingButton("Cancel");
		btnCancel1.setToolTipText("Cancel create task processing");
		btnCancel1.addActionListener(this);
		btnCancel2 = new eSwingButton("Cancel");
		btnCancel2.setToolTipText("Cancel create task processing");
		btnCancel2.addActionListener(this);
		creBtnPanel1.add(btnNext);
		creBtnPanel1.add(btnCancel1);
		creBtnPanel2.add(btnBack);
		creBtnPanel2.add(btnCreate);
		creBtnPanel2.add(btnCancel2);
		// The tab starts on screen 1, which matches bScreen2 being false.
		createPanel.add(creTxtPanel,BorderLayout.NORTH);
		createPanel.add(creMainPanel,BorderLayout.CENTER);
		createPanel.add(creBtnPanel1,BorderLayout.SOUTH);

// P a n e l 3
		modifyPanel = new JPanel(new BorderLayout(5,5));
	    modifyPanel.setBorder(LxPortal.makeTitledBorder("Modify Selected Task"));
	    intro1 = "You are about to change attributes of task ";
	    intro2 = " for service ";
	    intro3 = " via connection ";
	    intro4 = ".  Some attributes cannot be changed via this method. Examples: Task Name and Service Name. When necessary, create another task with different values for these attributes. When no 'Mail To' address is specified, only output of the last execution can be viewed via the 'Master Download' feature.";
	    JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    Dimension wlDim = new Dimension(textWidth+40,textHeight-25);
	    panel1.setPreferredSize(wlDim);
	    panel1.setMaximumSize(wlDim);
		// Shows only the first fragment until stateChanged builds the full sentence from intro1 to
		// intro4 for the selected task.
		this.wlIntro = new WrappingLabel(intro1);
		wlDim = new Dimension(textWidth-5,textHeight-25);
		wlIntro.setSize(wlDim);
		panel1.add(wlIntro);

		// Seven rows: Mail To, Reply To, month, week, hour, day, and a second row of day
		// checkboxes.
		JPanel panel2 = new JPanel(new GridLayout(7,1));
		panCreateSize.setSize(panCreateSize.width,panCreateSize.height+25);
		panel2.setPreferredSize(panCreateSize);

		// Mail to
		JPanel changPanel0 = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel changLabel0 = new eSwingLabel("Mail To", labelWidth, tfHeight2);
		changLabel0.setToolTipText("Generated output will be sent to this address");
		changPanel0.add(changLabel0);
		tfMailTo = new eSwingTextField("<dummy>",tfWidth,tfHeight2);
		tfMailTo.setToolTipText("Specify/adjust address for processing output");
		changPanel0.add(tfMailTo);
		panel2.add(changPanel0);

		// Mail from
		JPanel createPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		eSwingLabel replyLabel2 = new eSwingLabel("Reply To", labelWidth, tfHeight2);
		replyLabel2.setToolTipText("When necessary, results after processing output are sent to this address");
		createPanel2.add(replyLabel2);
		tfMailFrom = new eSwingTextField("<dummy>",tfWidth,tfHeight2);
		tfMailFrom.setToolTipText("Specify/adjust address to receive processed results");
		createPanel2.add(tfMailFrom);
		panel2.add(createPanel2);

		// monthly
		JPanel createPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		// Month starts selected. The ButtonGroup built below keeps only one repeat mode selected
		// at a time.
		rbMonth = makeRadioButton("Month", true,rbSize);
		createPanel3.add(rbMonth);
		tfHrMonth = new eSwingTextField("00:00",40,tfHeight2);
		tfHrMonth.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
		eSwingLabel l51 = new eSwingLabel("on the",35,tfHeight2);
		l51.setToolTipText(null);
        tfDayMonth = new eSwingTextField("01",20,tfHeight2);
        tfDayMonth.setToolTipText("Specify/adjust day of month");
		eSwingLabel l52 = new eSwingLabel("day of the month");
		l52.setToolTipText(null);
		panMonth = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panMonth.add(tfHrMonth);
		panMonth.add(l51);
		panMonth.add(tfDayMonth);
		panMonth.add(l52);
		createPanel3.add(panMonth);
		panel2.add(createPanel3);

		// weekly
		JPanel createPanel3a = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		rbWeek = makeRadioButton("Week", false,rbSize);
		createPanel3a.add(rbWeek);
		tfHrWeek = new eSwingTextField("00:00",40,tfHeight2);
		tfHrWeek.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
		eSwingLabel l61 = new eSwingLabel("every",35,tfHeight2);
		l61.setToolTipText(null);
		tfDayWeek = new eSwingComboBox();
        tfDayWeek.setBounds(0, 0, 95, 20);
        tfDayWeek.setToolTipText("Select day in week");
		// The combo index 0 to 6 follows eTask.getWeekDay, and allFieldsValid sends that index as
		// the weekday number.
		for (int i = 0; i < 7; i++) {
			tfDayWeek.addItem(eTask.getWeekDay(i));
		}
		panWeek = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panWeek.add(tfHrWeek);
		panWeek.add(l61);
		panWeek.add(tfDayWeek);
		createPanel3a.add(panWeek);
		panel2.add(createPanel3a);

		// hourly
		JPanel creHrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		rbHour = makeRadioButton("Hour", false, rbSize);
		creHrPanel.add(rbHour);
		tfHrHour = new eSwingTextField("00",20,tfHeight2);
		tfHrHour.setToolTipText("Specify/adjust moment of execution, i.e., minutes after the hour");
		eSwingLabel l71 = new eSwingLabel("minutes after the hour");
		l71.setToolTipText(null);
		panHour = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panHour.add(tfHrHour);
		panHour.add(l71);
		creHrPanel.add(panHour);
		panel2.add(creHrPanel);

		// daily
		JPanel createPanel3b = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		// makeRadioButton copies the Dimension whenever iBtnExtra is non-zero, so widening rbSize
		// here changes only the Day button. Its width goes from 47 to 51, and to 58 after the Sun
		// style addition.
		if (iBtnExtra != 0) {
			rbSize.setSize(rbSize.width+4,rbSize.height);
		}
		rbDay = makeRadioButton("Day", false, rbSize);
		createPanel3b.add(rbDay);
		tfHrDay = new eSwingTextField("00:00",40,tfHeight2);
		tfHrDay.setToolTipText("Specify/adjust moment of execution, i.e., hour/minutes");
		eSwingLabel l83 = new eSwingLabel("on",21,tfHeight2);
		l83.setToolTipText(null);
		Dimension extraSize = new Dimension(65,tfHeight2);
		int hg = 5;
		if (iBtnExtra != 0) {
			l83.setText("  on");
			extraSize = new Dimension(71,tfHeight2);
			hg = 1;
		}
		// Seven weekday checkboxes: boxes 0 to 3 go in the first row and 4 to 6 in the second. Box
		// 3 gets a wider size.
		for (int i = 0; i < 7; i++) {
			tfDayDay[i] = new eSwingCheckBox(eTask.getWeekDay(i),false);
			tfDayDay[i].setToolTipText(null);
			tfDayDay[i].setPreferredSize(extraSize);
			if (i == 3) {
				Dimension daySize = new Dimension(75,tfHeight2);
				if (iBtnExtra != 0) {
					daySize = new Dimension(84,tfHeight2);
				}
				tfDayDay[i].setPreferredSize(daySize);
			}
		}
		panDay = new JPanel(new FlowLayout(FlowLayout.LEFT, hg, 5));
		panDay.add(tfHrDay);
		panDay.add(l83);
		panDay.add(tfDayDay[0]);
		panDay.add(tfDayDay[1]);
		panDay.add(tfDayDay[2]);
		panDay.add(tfDayDay[3]);
		createPanel3b.add(panDay);
		panel2.add(createPanel3b);
		JPanel panEmpty = new JPanel(new FlowLayout(FlowLayout.LEFT, tfHgap, 5));
		// The empty label takes the place of the radio button column, so the second row of
		// checkboxes lines up under the first.
		panEmpty.add(new eSwingLabel("", labelWidth-iBtnExtra, tfHeight2));
		panDay1 = new JPanel(new FlowLayout(FlowLayout.LEFT, hg, 5));
		eSwingLabel l83a = new eSwingLabel("", 63+iBtnExtra, tfHeight2);
		panDay1.add(l83a);
		panDay1.add(tfDayDay[4]);
		panDay1.add(tfDayDay[5]);
		panDay1.add(tfDayDay[6]);
		panEmpty.add(panDay1);
		panel2.add(panEmpty);

		cbg = new ButtonGroup();
		cbg.add(rbMonth);
		cbg.add(rbWeek);
		cbg.add(rbDay);
		cbg.add(rbHour);

		JPanel panel2b = new JPanel();
		panel2b.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		// Apply is not matched in actionPerformed, so it reaches actionMethod, which validates and
		// saves the Modify fields.
		eSwingButton panel2Btn = new eSwingButton("Apply");
		panel2Btn.setToolTipText("Press here to implement changed settings");
		panel2Btn.addActionListener(this);
		panel2b.add(panel2Btn);
		modifyPanel.add(panel1,BorderLayout.NORTH);
		modifyPanel.add(panel2,BorderLayout.CENTER);
		modifyPanel.add(panel2b,BorderLayout.SOUTH);

// P a n e l 4
		detailsPanel = new JPanel(new BorderLayout(10,0));
	    detailsPanel.setBorder(LxPortal.makeTitledBorder("Details about selected Task"));
		JScrollPane jsDet = new JScrollPane(jtDet);
	    jsDet.setHorizontalScrollBarPolicy(HSCROLL);
	    jsDet.setVerticalScrollBarPolicy(VSCROLL);
		detailsPanel.add(jsDet,BorderLayout.CENTER);

// P a n e l 5
		statusPanel = new JPanel(new BorderLayout(5,5));
	    statusPanel.setBorder(LxPortal.makeTitledBorder("Defined Tasks"));
	    // buttons
	    eSwingButton refreshBtn = new eSwingButton("Refresh");
		refreshBtn.setToolTipText("Press here to refresh status of server tasks");
		refreshBtn.addActionListener(this);
	    btnEnable = new eSwingButton("Enable");
		btnEnable.setToolTipText("Enable selected task for execution");
		btnEnable.setEnabled(false);
		btnEnable.addActionListener(this);
	    btnDelete = new eSwingButton("Delete");
		btnDelete.setToolTipText("Delete selected task permanently");
		btnDelete.setEnabled(false);
		btnDelete.addActionListener(this);
		statusButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		statusButtons.add(refreshBtn);
		statusButtons.add(btnEnable);
		statusButtons.add(btnDelete);

		statusPanel.add(jsPane,BorderLayout.CENTER);
		statusPanel.add(statusButtons,BorderLayout.SOUTH);
    }

    public void paint(Graphics g) {
	    super.paint(g);
  	}

  	/**
  	 * Each of the four set*Enabled methods enables only the inputs of one repeat mode and disables
  	 * the others, so stale values in hidden modes cannot be edited.
  	 */
  	private void setMonthEnabled() {
  		tfHrWeek.setEnabled(false);
  		tfDayWeek.setEnabled(false);
  		tfHrDay.setEnabled(false);
  		for (int i = 0; i < 7; i++) {
  			tfDayDay[i].setEnabled(false);
  		}
  		tfHrHour.setEnabled(false);
  		tfHrMonth.setEnabled(true);
  		tfDayMonth.setEnabled(true);
  	}

  	private void setWeekEnabled() {
  		tfHrMonth.setEnabled(false);
  		tfDayMonth.setEnabled(false);
  		tfHrDay.setEnabled(false);
  		for (int i = 0; i < 7; i++) {
  			tfDayDay[i].setEnabled(false);
  		}
  		tfHrHour.setEnabled(false);
  		tfHrWeek.setEnabled(true);
  		tfDayWeek.setEnabled(true);
  	}

  	private void setDayEnabled() {
  		tfHrMonth.setEnabled(false);
  		tfDayMonth.setEnabled(false);
  		tfHrWeek.setEnabled(false);
  		tfDayWeek.setEnabled(false);
  		tfHrHour.setEnabled(false);
  		tfHrDay.setEnabled(true);
  		for (int i = 0; i < 7; i++) {
  			tfDayDay[i].setEnabled(true);
  		}
  	}

  	private void setHourEnabled() {
  		tfHrMonth.setEnabled(false);
  		tfDayMonth.setEnabled(false);
  		tfHrWeek.setEnabled(false);
  		tfDayWeek.setEnabled(false);
  		tfHrDay.setEnabled(false);
  		for (int i = 0; i < 7; i++) {
  			tfDayDay[i].setEnabled(false);
  		}
  		tfHrHour.setEnabled(true);
  	}

    /**
     * When active is true and tasks exist, the user is sent to the Status tab instead of being
     * shown screen 1; Cancel uses this. Otherwise the method swaps screen 2 back to screen 1 and
     * does nothing if screen 1 is already shown.
     */
    private void setCreateScreen1(boolean active) {
    	boolean bStatus = (activeTasks != null && activeTasks.length > 0 );
	    if (active && bStatus) {	// status screen
	    	tabbedPane.setEnabledAt(TAB_STATUS,true);
		    tabbedPane.setSelectedIndex(TAB_STATUS);
		    return;
	    }
	    if (!bScreen2) return;	// already screen 1
	    bScreen2 = false;
	    createPanel.removeAll();
	    createPanel.add(creTxtPanel,BorderLayout.NORTH);
	    createPanel.add(creMainPanel,BorderLayout.CENTER);
	    createPanel.add(creBtnPanel1,BorderLayout.SOUTH);
	    // After removeAll and add, validate recomputes the layout. Without it the new children
	    // would not be sized or shown.
	    createPanel.validate();
	    tabbedPane.repaint();
    }

    /**
     * Shows the parameter form and puts the cursor in Task Name. bScreen2 is set first, so a later
     * setCreateScreen1 knows it has to swap back.
     */
    private void setCreateScreen2() {
		bScreen2 = true;
    	createPanel.removeAll();
	    createPanel.add(creTxt1Panel,BorderLayout.NORTH);
	    createPanel.add(creParamPanel,BorderLayout.CENTER);
	    createPanel.add(creBtnPanel2,BorderLayout.SOUTH);
	    createPanel.validate();
	    tfTaskName.requestFocus();
	    tabbedPane.repaint();
    }

    /**
     * Finds the service definition for the task's file and the group matching the required
     * connection type. It then keeps each local connection whose profile gets a non-null plan from
     * selectWithinGroup. On success, escbCons, vProfs and vPlans are filled in the same order.
     * Without a group or without matching connections, it shows a message and returns false, and
     * the caller stays on screen 1.
     */
    private boolean buildConnectionList(String servConType, eTask task) {
    	Vector connectionList = new Vector(), connections = new Vector();
		vPlans.removeAllElements();
	    String plan;
	    ServiceDefinition sd = null;
	    int gid;

	    sd = ServiceDefinition.getDefinition(task.servFile, srvDefs, lxmp);
	    if (sd != null) {
	        gid = sd.findGroup(servConType);
	    } else {
	    	gid = -1;
	    }
    	if (gid < 0 || sd == null) {
            okMessage("No task can be created.\n"+
                "Reason: no connections are defined for connection type "+
                servConType+".");
    		return false;
    	}
    	// Only connections on the local server are considered. Folders without a connection
    	// profile are skipped.
    	connectionList = lxal.getConnectionsList(LxPortal.localServer);
        ConnectionFolder f;
    	for (int i = 0; i < connectionList.size(); i++) {
    		f = (ConnectionFolder)connectionList.elementAt(i);
    		Profile pr = f.getConnectionProfile();
    		if (pr != null) {
			    plan = sd.selectWithinGroup(pr.getProfileTemplate(),
			    		pr.getProfileType(),gid,-1);
			    if (plan != null) {
			    	connections.addElement(connectionList.elementAt(i));
			        vPlans.addElement(plan);
			    }
		    }
    	}
        if (connections.size() <= 0) {
            okMessage("No task can be created.\n"+
                "Reason: no connections are present for connection type "+
                servConType+".");
            return false;
    	}
	    escbCons.removeAllItems();
	    vProfs.removeAllElements();
		String name;
        // The combo box shows Profile.getSelectionName of each profile name. vProfs keeps the
        // plain name, and that is the name written into the task on Create.
        for (int i=0; i < connections.size(); i++) {
            f = (ConnectionFolder)connections.elementAt(i);
            name = f.getConnectionProfile().getProfileName();
    	    escbCons.addItem(Profile.getSelectionName(name));
    	    vProfs.addElement(name);
	    }
	    return true;
	}

    /**
     * Opens the personal details dialog preset from custDet. If the dialog reports a read error,
     * that error is shown and nothing changes. Once setVisible returns, globalMailFrom takes the
     * dialog's email, even when it is null. Only a non-null email updates custDet and the Reply To
     * field.
     */
    private void handlePersonalDetails() {
	    CustomerDetailsDialog custDialog = new CustomerDetailsDialog(
	    					LxPortal.parentFrame,lxmp,"Create Task",null, true);
	    custDialog.setInitialValues(custDet, lxmp);
	    if (custDialog.sReadError != null) {
	    	MessageDialog.Message(LxPortal.parentFrame, custDialog.sReadError,
	    					"Check Personal Details", 0, -1);
	    	custDialog.dispose();
	    	return;
	    }
	    custDialog.setVisible(true);
	    globalMailFrom = custDialog.getEmailAddr();
		if (globalMailFrom != null) {
			String[] custData = custDialog.curData;
			if (custData != null)
				custDet.setInitialData(custData, lxmp);
			tfCreMailFrom.setText(globalMailFrom.trim());
		}
	}

    /**
     * The checks run in order and the method stops at the first failure, with a message and the
     * focus set: task name, personal details, then Reply To, which must be present and valid. An
     * empty Mail To is allowed only if the user confirms. A non-empty Mail To must be a valid
     * address.
     */
    private boolean isTaskDataValid() {
	    String tmpstr = tfTaskName.getText();
	    if (tmpstr == null || tmpstr.trim().length() <= 0) {
	    	okMessage("Please enter a value for Task Name.");
	    	tfTaskName.requestFocus();
	    	return false;
	    }
	    if (globalMailFrom == null || globalMailFrom.trim().length() <= 0) {
	    	okMessage("Please enter your personal details via the Check button.");
	    	return false;
	    }
	    tmpstr = tfCreMailFrom.getText();
	    if (tmpstr == null || tmpstr.trim().length() <= 0) {
	    	return errorMailFrom(tfCreMailFrom);
	    }
	    tmpstr = tmpstr.trim();
	    if (!LxmpUtils.validateEmailAddr(tmpstr)) {
	    	return errorMailFrom(tfCreMailFrom);
	    }
	    tmpstr = tfCreMailTo.getText();
	    if (tmpstr == null || tmpstr.trim().length() <= 0) {
	    	if (!errorMailTo(false, tfCreMailTo)) {
	    		return false;
	    	}
	    } else {
		    tmpstr = tmpstr.trim();
		    if (!LxmpUtils.validateEmailAddr(tmpstr)) {
		    	return errorMailTo(true, tfCreMailTo);
		    }
	    }
	    return true;
    }

    /**
     * The radio buttons are matched by source and only switch which inputs are enabled. Other
     * events are matched by command string. Any command not listed here, such as Enable, Disable,
     * Start, Delete or Apply, goes to actionMethod.
     */
    public void actionPerformed(ActionEvent e) {
		String str;
		int i,row;
		eTask task;

        if (e.getSource() == rbMonth) {
        	setMonthEnabled();
        	return;
        }
        if (e.getSource() == rbWeek) {
        	setWeekEnabled();
        	return;
        }
        if (e.getSource() == rbDay) {
        	setDayEnabled();
        	return;
        }
        if (e.getSource() == rbHour) {
        	setHourEnabled();
        	return;
        }

        str = e.getActionCommand();
        if (str.equals("Check")) {
    		handlePersonalDetails();
        	return;
        }
        if (str.equals("Test")) {
        	// An empty address is refused before any server call. A null result from testMail
        	// means the mail was sent.
        	str = tfCreMailFrom.getText().trim();
        	if (str.length() <= 0) {
        		okMessage("Please specify your mail address.");
        	} else {
        		String err = lxmp.testMail(str);
        		if (err == null) {	// ok
            		okMessage("Mail was sent to "+str+".\nCheck if the mail did arrive.");
        		} else {
        			okMessage("Mail could not be sent to "+str+".\nError: "+err);
        		}
        	}
        	return;
        }
        // The required connection type is read from column 1 of jtDefs, which holds profileSpec.
        // Screen 2 opens only if buildConnectionList found at least one usable connection.
        if (str.equals("Next")) {
        	row = jtDefs.getSelectedRow();
        	if (row < 0 || row >= definedTasks.length) {
        		okMessage("Please select a task definition.");
        		return;
        	}
        	str = (String)jtDefs.getValueAt(row,1);
        	if (buildConnectionList(str, definedTasks[row])) {
        		task = definedTasks[row];
        		lbCreConnType.setText(str);
        		lbCreService.setText(task.service);
        		tfCreMailTo.setText(task.mailTo);
        		// Reply To is prefilled from the personal details, or left blank when none are
        		// known yet.
        		String mailFrom = globalMailFrom;
        		if (mailFrom == null) {
        			mailFrom = "";
        		}
        		tfCreMailFrom.setText(mailFrom);
        		setCreateScreen2();
        	}
            return;
        }
        if (str.equals("Back")) {
        	// The typed Reply To is stored in globalMailFrom, so it reappears the next time Next
        	// is pressed.
        	globalMailFrom = tfCreMailFrom.getText().trim();
        	setCreateScreen1(false);
        	return;
        }
        // With tasks present, Cancel returns to the Status tab. With none, there is nothing else
        // to show, so it closes the scheduler the same way as Close.
        if (str.equals("Cancel")) {
        	if (activeTasks != null && activeTasks.length > 0) {
        		setCreateScreen1(true);
        	} else {
        		destroy();
        		edtl.unloadContent(appletIndex);
        	}
            return;
        }
        // Creation takes two server calls. createTask registers the name first, then modifyTask
        // sets the connection, plan and mail addresses. If the second call fails, the new task is
        // deleted so it does not stay half configured. The chosen definitions entry itself is
        // changed by these assignments.
        if (str.equals("Create")) {
        	if (!isTaskDataValid()) return;
    		row = jtDefs.getSelectedRow();
    		if (row < 0 || row >= definedTasks.length) return;
    		task = definedTasks[row];
			task.taskName = tfTaskName.getText().trim();
			task.taskNameShort = task.taskName;
			if (!task.createTask(lxmp,null)) {
				okMessage("Failed to create task.\nReason: "+task.getError());
				tfTaskName.requestFocus();
				return;
			}
			// This combo index is valid for vProfs and vPlans because buildConnectionList filled
			// all three in the same order.
			i = escbCons.getSelectedIndex();
			task.profile = (String)vProfs.elementAt(i);
			task.prePlan = (String)vPlans.elementAt(i);
			str = tfCreMailTo.getText();
			// An empty Mail To is stored as null, which the confirmation in isTaskDataValid has
			// already allowed.
			if (str != null && str.trim().length() <= 0) str = null;
			task.mailTo = str;
			task.mailFrom = tfCreMailFrom.getText().trim();
			if (!task.modifyTask(lxmp)) {
				okMessage("Failed to set task atttributes.\nReason: "+task.getError());
				task.deleteTask(lxmp);
				return;
			}
			// A silent reload shows the new task and switches to the Status tab.
			buildTaskData(true);
            return;
        }
        if (str.equals("Close")) {
        	destroy();
        	edtl.unloadContent(appletIndex);
            return;
        }
        if (str.equals("Refresh")) {
        	buildTaskData(false);
        	return;
        }
        // Commands not handled above all need a selected row in the status table.
        this.actionMethod(e);
    }

	final void okMessage(String msg) {
		MessageDialog.okMessage(title, msg);
	}

	/**
	 * The command "delete" deletes and "enable" enables; any other value disables. The command
	 * word goes into the failure text, for example "Failed to enable selected task.".
	 */
	private boolean statusCmd(eTask task, String cmd) {
    	boolean ok;

		if (cmd.equals("delete")) {
	    	ok = task.deleteTask(lxmp);
    	} else {
    		if (cmd.equals("enable")) {
    			ok = task.enableTask(lxmp);
    		} else {
    			ok = task.disableTask(lxmp);
    		}
		}
	    if (!ok) {
	    	okMessage("Failed to "+cmd+" selected task.\nReason: "+task.getError());
	    }
	    return ok;
	}

	/**
	 * Removes the row from the model, then rebuilds taskData without it. For example, 4 rows with
	 * index 1 become old rows 0, 2 and 3. Callers must also call removeActiveRow with the same
	 * index so that activeTasks stays aligned with the table.
	 */
	private void removeRowFromTable(int index) {
		dtmTask.removeRow(index);
		if (taskData != null) {
			Object[][] olddata = taskData;
					// 2 dim. arrays...
			taskData = new Object[olddata.length-1][taskTitle.length];
			for (int i = 0; i < index; i++) {
				taskData[i] = olddata[i];
			}
			for (int i = index; i < olddata.length-1; i++) {
				taskData[i] = olddata[i+1];
			}
		    dtmTask.setDataVector(taskData, taskTitle);
		}
	    dtmTask.fireTableDataChanged();
	    dtmTask.fireTableStructureChanged();
		TableView.calcColumnSizes(jtTask, null);
	}

	/**
	 * Always clears the selection first; it selects the row only if it exists, so -1 just
	 * deselects.
	 */
	private void setSelectedRow(int row) {
		jtTask.clearSelection();
		if (row >= 0 && row < jtTask.getRowCount()) {
			jtTask.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * A value of 0, 1 or 2 sets the label to Enable, Disable or Start. Any other value, such as
	 * the -1 used after a delete, keeps the current label and only sets the enabled state.
	 */
	private void toggleEnable(int what, boolean ok) {
		if (what == 0) {			// enable
			btnEnable.setText("Enable");
			btnEnable.setToolTipText("Enable selected task for execution");
		} else if (what == 1) {		// disable
			btnEnable.setText("Disable");
			btnEnable.setToolTipText("Disable selected task from execution");
		} else if (what == 2) {		// start
			btnEnable.setText("Start");
			btnEnable.setToolTipText("Start selected task now");
		}
		btnEnable.setEnabled(ok);
	}

	// R e t u r n   f  a l s e   i f   f i e l d   i n c o r r e c t  //

	private boolean errorMailFrom(eSwingTextField tf) {
		// Shows the Reply To message and moves the focus to the field. It always returns false, so
		// callers can return its result directly.
		okMessage("Please enter a (correct) value for 'Reply To'.");
		tf.requestFocus();
		return false;
	}

	/**
	 * When bWrong is true, the address is invalid and the result is false. Otherwise the field is
	 * empty and the user is asked to confirm: a reply of 0 accepts the empty field and returns
	 * true, and any other reply returns false with focus on the field.
	 */
	private boolean errorMailTo(boolean bWrong, eSwingTextField tf) {
		int i;

		if (bWrong) {
			okMessage("Please enter a (correct) value for 'Mail To'.");
		} else {
			i = MessageDialog.yesNoMessage(title,
			"Field 'Mail To' is empty.\nDo you want to continue?");
			if (i == 0) return true;
		}
		tf.requestFocus();
		return false;
	}

    /**
     * Reads an unsigned integer from a text field or a String. It returns -1 for any other type,
     * for null or blank text, for non-digits or for a value out of range. Mode 0 allows minutes 0
     * to 59, mode 1 days 1 to 31, mode 2 hours 0 to 23, and other modes any non-negative value.
     * For example, " 07 " in mode 0 gives 7, and "0" in mode 1 gives -1.
     */
    private int getNumber(Object obj, int mode) {
    	String tmpstr;
    	int i = -1;		// default

    	if (obj instanceof eSwingTextField) {
    		tmpstr = ((eSwingTextField)obj).getText();
    	} else {
    		if (obj instanceof String) {
    			tmpstr = (String)obj;
    		} else {
    			return i;
    		}
    	}
	    if (tmpstr == null) return i;
	    tmpstr = tmpstr.trim();
	    if (tmpstr.length() <= 0) return i;
	    // Integer.parseInt accepts a leading sign, so any '-' or '+' is rejected first. "+5" gives
	    // -1 rather than 5.
	    if (tmpstr.indexOf('-') >= 0) return i;
	    if (tmpstr.indexOf('+') >= 0) return i;
	    try {
	    	i = Integer.parseInt(tmpstr);
		    if (mode == 0) {
		    	if (i < 0 || i > 59) i = -1;
		    } else if (mode == 1) {
		    	if (i <= 0 || i > 31) i = -1;
		    } else if (mode == 2) {
		    	if (i < 0 || i > 23) i = -1;
		    } else {
		    	if (i < 0) i = -1;
		    }
	    } catch (NumberFormatException nfe) {
	    	i = -1;
	    }
	    return i;
    }

    /**
     * Turns "H:MM" text into minutes after midnight. "7:30" gives 450 and "23:59" gives 1439.
     * "24:00", "7:" and "7.30" all give -1.
     */
    private int getDayTime(eSwingTextField tf) {
		String tmpstr;
	    int hours, minutes, pos, i = -1;   // default

	    tmpstr = tf.getText();
	    if (tmpstr == null) return i;
	    tmpstr = tmpstr.trim();
	    if (tmpstr.length() <= 0) return i;
	    pos = tmpstr.indexOf(":");
	    // A position of 0 or less means there is no colon or no hour part, as in ":30".
	    if (pos <= 0) return i;
	    String str1 = tmpstr.substring(0,pos);
	    String str2 = tmpstr.substring(pos+1);
	    hours = getNumber(str1,2);
	    if (hours >= 0) {
	    	minutes = getNumber(str2,0);
	    	if (minutes >= 0) {
	    		i = hours*60+minutes;
	    	}
	    }
	    return i;
	}

	/**
	 * Reply To is required and must be valid. An empty Mail To needs the user's confirmation. Then
	 * the first selected repeat mode, checked in the order hour, day, week, month, is validated
	 * and encoded into newValues. The method returns false with the focus on the first bad field.
	 */
	private boolean allFieldsValid() {
		String tmpstr;
		int i,day,wd,val;

		tmpstr = tfMailFrom.getText();
		if (tmpstr != null && tmpstr.trim().length() > 0) {
			if (!LxmpUtils.validateEmailAddr(tmpstr.trim())) {
				return errorMailFrom(tfMailFrom);
			}
			tmpstr = tfMailTo.getText();
			if (tmpstr == null || tmpstr.trim().length() <= 0) {
				if (!errorMailTo(false, tfMailTo)) {
					return false;
				}
			} else {
				if (!LxmpUtils.validateEmailAddr(tmpstr.trim())) {
					return errorMailTo(true, tfMailTo);
				}
			}
		} else {
			return errorMailFrom(tfMailFrom);
		}

		if (rbHour.isSelected()) {
			i = getNumber(tfHrHour, 0);			// minutes
			if (i < 0) {	// not ok
				okMessage("Please enter a valid value for minutes [range 00 - 59].");
				tfHrHour.requestFocus();
				return false;
			}
			// Hourly is encoded as {1, minute, -1}, so an entry of "15" gives {1, 15, -1}.
			newValues[0] = 1;
			newValues[1] = i;
			newValues[2] = -1;
			return true;
		}
		if (rbDay.isSelected()) {
			val = getDayTime(tfHrDay);
			if (val < 0) {
				okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
				tfHrDay.requestFocus();
				return false;
			}
			// Checkbox j sets bit j of the mask: 1, 2, 4 and so on up to 64. The loop ends when
			// the mask reaches 128, after seven boxes. Checking boxes 0 and 2 at "06:30" gives {2,
			// 5, 390}.
			wd = 0;
			int mask = 1;
			// one bit per marked weekday
			for (int j = 0; mask < 128; mask *= 2) {
				if (tfDayDay[j++].isSelected()) {
					wd |= mask;
				}
			}
			if (wd == 0) {		// no day marked
				okMessage("Please select at least one day.");
				tfDayDay[0].requestFocus();
				return false;
			}
			newValues[0] = 2;
			newValues[1] = wd;
			newValues[2] = val;
			return true;
		}
		if (rbWeek.isSelected()) {
			val = getDayTime(tfHrWeek);
			if (val < 0) {
				okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
				tfHrWeek.requestFocus();
				return false;
			}
			// Weekly sends the combo index as the weekday, for example {4, 2, 390} for the third
			// entry at 06:30.
			wd = tfDayWeek.getSelectedIndex();
			newValues[0] = 4;
			newValues[1] = wd;
			newValues[2] = val;
			return true;
		}
		if (rbMonth.isSelected()) {
			val = getDayTime(tfHrMonth);
			if (val < 0) {
				okMessage("Please enter a valid value for time of day [range 00:00 - 23:59].");
				tfHrMonth.requestFocus();
				return false;
			}
			day = getNumber(tfDayMonth,1);
			if (day < 0) {
				okMessage("Please enter a valid value for day in month [range 01 - 31].");
				tfDayMonth.requestFocus();
				return false;
			}
			// Monthly is encoded as {8, day, minutes}, so day "01" at "06:30" gives {8, 1, 390}.
			newValues[0] = 8;
			newValues[1] = day;
			newValues[2] = val;
			return true;
		}
	    return true;
	}

	/**
	 * Replaces activeTasks with a copy that drops the entry at row. For example, with 3 tasks and
	 * row 1, the entries at old indexes 0 and 2 remain. The delete handler calls this only when
	 * more than one task exists.
	 */
	private void removeActiveRow(int row) {
		eTask[] list = new eTask[activeTasks.length -1];
		int index = 0;
		for (int i = 0; i < activeTasks.length; i++) {
			if (i != row) {
				list[index++] = activeTasks[i];
			}
		}
		activeTasks = list;
	}

    /**
     * Every action here applies to the task in the selected status row. Without a valid selection,
     * only a message is shown.
     */
    public void actionMethod(ActionEvent e) {
	    int sel = jtTask.getSelectedRow();
		eTask task;
		if (sel >= 0 && sel < activeTasks.length) {
			task = activeTasks[sel];
		} else {
			okMessage("No task selected for requested action.");
			return;
		}

	    // After a delete, the last remaining task triggers a full reload, which sets activeTasks
	    // to null and changes tabs. Otherwise the row is removed from both the array and the table
	    // in place, keeping them aligned, and all row controls are cleared.
	    if (e.getSource().equals(btnDelete)) {
	    	if (statusCmd(task, "delete")) {
	    		toggleEnable(-1, false);
		        btnDelete.setEnabled(false);
	    		if (activeTasks.length <= 1) {
	    			buildTaskData(false);
	    		} else {
    	    		removeActiveRow(sel);
		    		removeRowFromTable(sel);
		    		setActions(-1);			// no rows selected
	    		}
	    	}
	        return;
	    }
		// On success the button is switched to Disable, and a silent reload refreshes the next and
		// last execution times.
		if (e.getActionCommand().equals("Enable")) {
	    	if (statusCmd(task, "enable")) {
		    	toggleEnable(1, true);
		    	buildTaskData(true);
	    	}
	        return;
		}
		if (e.getActionCommand().equals("Start")) {
	    	if (statusCmd(task, "enable")) {	// no extra 'start' command
		    	toggleEnable(2, false);
		    	buildTaskData(false);
	    	}
	        return;
		}
		if (e.getActionCommand().equals("Disable")) {
	    	if (statusCmd(task, "disable")) {
		    	toggleEnable(0, true);
		    	buildTaskData(true);
		    }
	        return;
		}
		// Each setter reports whether it changed a value. The server is updated only if at least
		// one did, and otherwise the user is told nothing changed.
		if (e.getActionCommand().equals("Apply")) {
			boolean upd = false;
			if (!allFieldsValid()) {
				return;
			}
			task = activeTasks[sel];
			if (task.setMailTo(tfMailTo.getText())) {
				upd = true;
			}
			if (task.setMailFrom(tfMailFrom.getText())) {
				upd = true;
			}
			if (task.setTimeDetails(newValues)) {
				upd = true;
			}
			if (!upd) {
				okMessage("No values were changed");
				return;
			}
	        if (!task.modifyTask(lxmp)) {
				okMessage("Failed to update task.\nReason: "+task.getError());
		        return;
	        }
			buildTaskData(true);
	    }
    }

	/**
	 * Sets lxmp to null so that a second call does nothing. initTaskDefinitions also returns early
	 * once this has run.
	 */
	public void destroy() {
		if (lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
	}

	/**
	 * Row indexes follow detTitle. Values come from the task at the given status row, which the
	 * caller has already range-checked.
	 */
	private void fillDetailsPanel(int sel) {
		eTask task = activeTasks[sel];
		int i;
		String str;

		for (i = 0; i < detTitle.length; i++) {
			detData[i][0] = detTitle[i];
		}
		detData[0][1] = task.taskNameShort;
		detData[1][1] = task.getUserID();
		detData[2][1] = task.getExecState();
		detData[3][1] = task.service;
		detData[4][1] = task.getNextExec();
		detData[5][1] = task.getProfile();
		detData[6][1] = task.prePlan;
		detData[7][1] = task.mailTo;
		detData[8][1] = task.mailFrom;
		detData[9][1] = task.repeatMode;
		str = task.getDayTime();
		// A time without a colon is treated as minutes past the hour, except for repeat mode 16.
		// For example, "15" is shown as "15 minutes after".
		if (str.indexOf(":") <= 0 && task.iRepeatMode != 16) {
			str += " minutes after";
		}
		detData[10][1] = str;
		detData[11][1] = task.getDaySpec();
		detData[12][1] = task.getLastExec();
		detData[13][1] = task.getLastTaskStatus();
		detData[14][1] = task.lastError;
	    dtmDet.setDataVector(detData, detHead);
	    dtmDet.fireTableStructureChanged();
	    dtmDet.fireTableDataChanged();
		TableView.calcColumnSizes(jtDet, null);
	}

    /**
     * Runs at most once after a successful listing, since it returns at once when definedTasks is
     * non-null. It loads the customer details and the default reply address. It then lists the
     * files in "Tasks", keeps names starting with "task" and ending in ".txt", and reads each with
     * eTask.readTaskDefinition. A file that cannot be read is reported and skipped.
     */
    private void initTaskDefinitions() {
    	if (lxmp == null) return;
		if (definedTasks != null)
			return;
	    String[][] infolist = null;
		String str;
		int i;

		try  {
			custDet = new CustomerDetails(lxmp,contentPane);
			globalMailFrom = custDet.emailAddr;
	    	infolist = lxmp.getServerFileNames("Tasks", "*");
	    } catch (Exception e) {
	    	okMessage("Failed to retrieve task definitions.\nReason: "+e.getMessage());
	    }
	    // If the listing failed or came back empty, definedTasks stays null, so the next call
	    // tries again.
	    if (infolist == null || infolist.length <= 0) return;
	    Vector v = new Vector();
	    for (i = 0; i < infolist.length; i++) {
	    	str = infolist[i][1];
		    if (str.startsWith("task") && str.endsWith(".txt")) {
		        v.addElement(str);
		    }
	    }
	    // From here on definedTasks is non-null, so this method will not run again even if no
	    // definition could be read.
	    definedTasks = new eTask[0];
	    if (v.size() <= 0) {
	    	okMessage("No task definitions existing.");
	    	btnNext.setEnabled(false);
	    }
	    Vector tasks = new Vector();
	    eTask tmptask;
	    for (i = 0; i < v.size(); i++) {
	    	str = (String)v.elementAt(i);
	    	tmptask = eTask.readTaskDefinition(
	    					lxmp, "Tasks/"+str);
		    if (tmptask != null) {
		    	tasks.addElement(tmptask);
		    } else {
		        okMessage("Failed to read task definition file "+str);
		    }
	    }
		if (tasks.size() <= 0) return;
	    definedTasks = new eTask[tasks.size()];
	    for (i = 0; i < tasks.size(); i++) {
			tmptask = (eTask)tasks.elementAt(i);
	    	definedTasks[i] = tmptask;
	    }
	}

    /**
     * Column 1 holds profileSpec, which the Next handler reads back as the required connection
     * type. A time without a colon gets " minutes after", the same as in the Details tab.
     */
    private void fillTaskDefinitionTable(eTask[] list) {
		defData = new Object[list.length][defTitle.length];
		for (int i = 0; i < list.length; i++) {
			defData[i][0] = list[i].service;
			defData[i][1] = list[i].profileSpec;
			defData[i][2] = list[i].mailTo;
			defData[i][3] = list[i].repeatMode;
			String str = list[i].getDayTime();
			if (str.indexOf(":") <= 0) {
				str += " minutes after";
			}
			defData[i][4] = str;
		}
	    dtmDefs.setDataVector(defData, defTitle);
	    dtmDefs.fireTableStructureChanged();
	    dtmDefs.fireTableDataChanged();
		TableView.calcColumnSizes(jtDefs, defWidth);
	}

    /**
     * Does nothing more when no definitions exist. Otherwise it refills the definition table,
     * clears the task name and shows screen 1.
     */
    private void initCreateTab() {
	    initTaskDefinitions();
	    if (definedTasks == null || definedTasks.length <= 0) {
        	return;
        }
        // The tab count check matters during init, when only the Create tab may exist yet.
        // buildTaskData re-enables Status afterwards if there are tasks.
        if (tabbedPane.getTabCount() >= 4) {
			tabbedPane.setEnabledAt(TAB_STATUS,false);
		}
		fillTaskDefinitionTable(definedTasks);
		tfTaskName.setText("");
		setCreateScreen1(false);
	}

    /**
     * Selecting the Create tab always re-initializes it. The other tabs need a selected row in the status
     * table and are filled from that task.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() != tabbedPane) return;
        if (tabbedPane.getSelectedIndex() == TAB_CREATE) {
        	// When the first tab is added in init, this handler runs with only one tab present.
        	// setEnabledAt on the missing indexes would then throw IndexOutOfBoundsException.
        	if (tabbedPane.getTabCount() >= 4) {
        		tabbedPane.setEnabledAt(TAB_DETAILS,false);
        		tabbedPane.setEnabledAt(TAB_MODIFY,false);
       		}
        	initCreateTab();
        	return;
        }
        // The Status, Details and Modify tabs are filled from the selected status row. Without a
        // valid selection, nothing is updated.
        int sel = jtTask.getSelectedRow();
        if (sel < 0 || sel >= activeTasks.length) {
			return;
		}
		if (tabbedPane.getSelectedIndex() == TAB_DETAILS) {
			fillDetailsPanel(sel);
		} else if (tabbedPane.getSelectedIndex() == TAB_STATUS) {
			setActions(sel);
	    } else if (tabbedPane.getSelectedIndex() == TAB_MODIFY) {
			eTask task = activeTasks[sel];
			wlIntro.setTextValue(intro1+task.taskNameShort+intro2+
					task.service+intro3+task.getProfile()+intro4);
        	tfMailTo.setText(task.mailTo);
        	tfMailFrom.setText(task.mailFrom);
        	// Only the fields of the task's own mode get its values; the others are reset to their
        	// defaults. For monthly, a day spec such as "Day 15" loses its "Day " prefix and shows
        	// 15.
        	if (task.iRepeatMode == 8) {
        		rbMonth.setSelected(true);
        		setMonthEnabled();
        		tfHrMonth.setText(task.getDayTime());
        		String sec = task.getDaySpec();
        		if (sec.startsWith("Day ")) {
        			sec = sec.substring(4);
        		}
				tfDayMonth.setText(sec);
        		tfHrWeek.setText("00:00");
        		tfDayWeek.setSelectedIndex(6);
        		tfHrDay.setText("00:00");
				tfHrHour.setText("00");
        	} else if (task.iRepeatMode == 4) {
        		rbWeek.setSelected(true);
        		setWeekEnabled();
        		tfHrMonth.setText("00:00");
        		tfDayMonth.setText("01");
        		tfHrWeek.setText(task.getDayTime());
        		// getDayNbr is used as the combo index, matching the weekday index that
        		// allFieldsValid sends back.
        		tfDayWeek.setSelectedIndex(task.getDayNbr());
        		tfHrDay.setText("00:00");
				tfHrHour.setText("00");
        	} else if (task.iRepeatMode == 2) {
        		rbDay.setSelected(true);
        		setDayEnabled();
       	 		tfHrMonth.setText("00:00");
        		tfDayMonth.setText("01");
        		tfHrWeek.setText("00:00");
        		tfDayWeek.setSelectedIndex(6);
        		tfHrDay.setText(task.getDayTime());
        		// For daily tasks getDayNbr is a weekday bitmask. Each bit sets one checkbox, so a
        		// value of 5 checks boxes 0 and 2 and clears the rest.
        		int dayNum = new Integer(task.getDayNbr());
        		int index = 0;
        		int mask = 1;
        		boolean bMark;
        		for (; mask < 128; mask *= 2) {
			        bMark = true;
			        if ((dayNum & mask) == 0) bMark = false;
			        tfDayDay[index++].setSelected(bMark);
		        }
				tfHrHour.setText("00");
       	 	} else if (task.iRepeatMode == 1) {
        		rbHour.setSelected(true);
        		setHourEnabled();
        		tfHrMonth.setText("00:00");
        		tfDayMonth.setText("01");
        		tfHrWeek.setText("00:00");
        		tfDayWeek.setSelectedIndex(6);
        		tfHrDay.setText("00:00");
				tfHrHour.setText(task.getDayTime());
       	 	}
       	}
	}
}
