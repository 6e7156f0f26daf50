/*
 * Builds and drives a Swing panel where the user picks a connection, one or more of its questions,
 * a repeat count, an interval and start and end times, and stores each pick as a record. Two
 * parallel vectors hold the data: record keeps the six displayed field strings of each entry, and
 * vQuest keeps, at the same index, a four-string array of profile name, component, question and
 * status. The field reference is the index of the record on show, or -1 when none is; the jump
 * buttons, the record combo box and the add and delete handlers move it. Several boolean flags are
 * set around combo changes the code makes itself, so that itemStateChanged ignores those events.
 * Callers read the results through getRecords and getSelectedQuestions, can preload them with
 * setRecordValues, and open a given record with setReference or setEditMode.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Main panel of the dialogue for composing (timed) batch scanning jobs.
 * <p>
 * The user selects a connection and one or more questions, together with repetition count,
 * interval, start time and end time. Each selection is kept as a record; the records can be
 * browsed with the jump buttons (first, previous, next, last) or the record combo box,
 * and changed or deleted there.
 * @see	   LxSelectionDialog
 * @see   	RepObject
 */
public class ConnectionRecord extends eSwingPanel
implements 	ActionListener,
			ItemListener,
			KeyListener,
			MouseListener

          			{

	/**
	 * Framed grid of eight rows: six labelled fields, then the jump row, then the
	 * Defaults/Delete/Apply row.
	 */
	eSwingPanelFrame 	pnlDetails;
	/**
	 * pnlTemp and pnlTemp2 are reused for each row while the constructor builds the grid.
	 */
	eSwingPanel		  	pnlTemp, pnlTemp2, pnlSpaceFillPanel, pnlConnection, pnlSubDetails,
 		  				pnlMainDetails, pnlMain;

// row labels for the parameter fields
	String[] label = {"Connection", "Questions", "Repeating", "Interval (secs)", "Start Time", "End Time"};

// field components (and labels)
	eSwingComboBox jCbCon;
	eSwingButton	btnNewCon, btnRefresh, btnExCon;
	eSwingComboBox	jCbQue;
	eSwingTextField	jTfRep, jTfIntr,jTfStart;
    /**
     * A combo box despite its name: index 0 ("Current") resets the start time to "now", and index
     * 1 opens the calendar dialog.
     */
    eSwingComboBox       btnStart;
	eSwingTextField	jTfEnd;
	eSwingButton	btnEnd,btnRecFirst, btnRecBck, btnRecNxt, btnRecLast, btnRecDef, btnRecDel, btnRecChg;
	eSwingLabel		selRec;
    /**
     * Lists the record numbers 1..n, so its selected index equals a record index and is kept in
     * step with reference.
     */
    eSwingComboBox 	       jCbRec;

    /**
     * Supplies the connection list, the repository cache and the new/existing connection dialogs.
     */
    LxActionListener    lxAxnLis;
	/**
	 * One Vector per record holding six strings in field order (connection label, question
	 * description, repetitions, interval, start, end); element i belongs with element i of vQuest.
	 */
	Vector	record;
	/**
	 * Each element is a String[4] of profile name, component, question and status; the status is
	 * "OK" when created here and may become "ID" in saveRecord.
	 */
	Vector  vQuest;   // to keep track of question details
	/**
	 * vDetails holds the RepObjects shown in jCbQue, where vDetails index i is combo index i+1
	 * because of the leading "Select" entry; connections holds ConnectionFolders mapped to jCbCon
	 * the same way.
	 */
	Vector	vDetails, connections;

// other variables
	private	static final int iBtnWidth = 128;
	/**
	 * Index into record of the record on show; -1 means none is shown and the fields describe a
	 * new selection.
	 */
	private int     reference=-1;
	/**
	 * The default end "+500" is a relative time, which validateDateTime accepts only for the end
	 * field, where the plus form is allowed.
	 */
	private static final String DEF_END_TIME	= "+500", DEF_REP="1", DEF_INTR = "1";
	private static final int iWjmp=40, iWjmpL=50, iHjmp=23;
	private static final boolean TRACE_FUNCS = false;
	/**
	 * bAdjustConnections mutes question-combo events while a connection change refills it;
	 * bRecordSelection mutes events while a record is displayed; bImplicitSelection is set after
	 * Add Question or Multiple Questions; bInsideJumper mutes record-combo events inside
	 * setJumpButtons; bEditOnly is set by setEditMode.
	 */
	private boolean bAdjustConnections, bRecordSelection, bImplicitSelection, bInsideJumper, bEditOnly;
	/**
	 * While true, itemStateChanged ignores every event.
	 */
	boolean conFlag; // set while the connection items are being refilled
	LxmpConnection lxmp;
	/**
	 * Questions last returned by the cache for the selected profile; only entries with a
	 * description reach vDetails.
	 */
	private	RepObject[]	repObj;
	private	Profile	profSelected;
	/**
	 * Created on first use and shared by the start and end time buttons.
	 */
	private CalDialog	calDlg	=	null;
	private String strDtStart = "now", strDtEnd;
	// used to indicate if listener should act when the field  components are altered
	boolean isBtnFlag, mouseFlag =	false;
	String title	=	"Customized Scan";
	/**
	 * External button given through setStatusButton; it is touched only via setRefEnabled and
	 * getRefEnabled, which do nothing or return false when it is null.
	 */
	eSwingButton	btnReference;
	eSwingButton    btnRecAdd, btnMultiple;
	private JDialog jDlg;
	/**
	 * Fetched from lxAxnLis on first need by getRepCache and reused afterwards.
	 */
	private		RepCache	repCached;
	private Folder	fldCur;
	private LxSelectionDialog	qstSel;
	/**
	 * Captions handed to the question selection dialog.
	 */
	private static final String[] sText = {
		"Selected Questionl(s)", "Select Question(s)",
		"Add selected questions", "Add all questions to selection",
		"Remove selected questions", "Remove all questions from selection"
		};

//--------------------------------------------------------------------------------------------------
/**
 * Builds the panel and fills the list of connections.
 * <p>
 * @param jDlg	: parent dialog
 * @param iWidth	: width of the main panel
 * @param iHeight	: height of the main panel
 * @param optional	: title for the panel and the message dialogues, or null for the default
 * @param lxp	: action listener supplying connections and the question cache
 * @param lxmp	: connection used for the question cache
 * @param loadQuestions	: whether the questions of the selected connection are loaded right away
 * @param fldCur	: folder whose connections are listed
 */
	public ConnectionRecord(JDialog  jDlg, int iWidth, int iHeight,
							String optional, LxActionListener lxp, LxmpConnection lxmp,
							boolean loadQuestions, Folder fldCur)	{
 		  // Sizes derive from the panel size; for iWidth 700 and iHeight 400 this gives iLabW 520,
 		  // iVerW 500, iVerH 300 and iHorH 40.
 		  int iLabW		=	iWidth-180;
 		  int iVerW		=	iWidth-200;
 		  int iVerH		=	iHeight-100;
 		  int iHorH		=	iHeight/10;
		  this.lxAxnLis	=	lxp;
		  record		=	new Vector();
		  vQuest	 	= 	new Vector();
		  vDetails		=	new Vector();
		  connections	=	new Vector();
		  this.fldCur	=	fldCur;
		  if (optional!=null)	title	=	optional;
		  this.lxmp	=	lxmp;
		  this.jDlg	=	jDlg;

		  setLayout(new FlowLayout());

		  pnlMain		=	new eSwingPanel(false);
		  pnlMain.setLayout(new FlowLayout());

		  pnlMainDetails	= 	new eSwingPanel(true);
		  pnlMainDetails.setLayout(new BorderLayout());

		  pnlSubDetails 	= 	new eSwingPanel(false);
		  pnlSubDetails.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));


		  pnlDetails 	=	new eSwingPanelFrame(iLabW, iVerH, title);
		  pnlDetails.setMinimumSize(new Dimension(iLabW, iVerH));
		  pnlDetails.setPreferredSize(new Dimension(iLabW, iVerH));
// (8 rows, 1 col, h & v 0 padding)
		  pnlDetails.setLayout(new GridLayout(8,1));

		  jCbCon	=	new eSwingComboBox(iBtnWidth+2, iHjmp);
		  jCbCon.setToolTipText("Select a connection");
		  btnNewCon	=	new eSwingButton("New Connection", iBtnWidth, iHjmp);
		  btnNewCon.setToolTipText("Click here to add a new connection");
 		  btnExCon 	=	new eSwingButton("Existing Connection", iBtnWidth, iHjmp);
		  btnExCon.setToolTipText("Click here to add an existing connection");

		  btnRefresh	=	new eSwingButton("Refresh", iBtnWidth,iHjmp);
		  btnRefresh.setToolTipText("Click here to refresh connections");
		  // Refresh stays disabled until a new or existing connection dialog has been opened.
		  btnRefresh.setEnabled(false);

		  jCbQue		=	new eSwingComboBox(200, iHjmp);
		  jCbQue.setToolTipText("Select a question");

		  jTfRep		=	new eSwingTextField(DEF_REP, 100, iHjmp);
		  jTfIntr		=	new eSwingTextField("1", 100, iHjmp);

	      // Start and end are read-only; only btnStart and btnEnd change them, which lets those
	      // handlers check and mark the edit.
	      jTfStart 	=	new eSwingTextField("", 100, iHjmp);
		  jTfStart.setEditable(false);
		  jTfStart.setToolTipText("Click the adjacent button to edit 'start time'");
		  btnStart	=	new eSwingComboBox(95, iHjmp);
		  btnStart.addItem("Current");
		  btnStart.addItem("Select Time");
		  btnStart.setToolTipText("Click here to adjust 'start time' ");

		  jTfEnd		=	new eSwingTextField("", 100, iHjmp);
		  jTfEnd.setEditable(false);
   		  jTfStart.dontWantFocus();
		  jTfEnd.dontWantFocus();

		  jTfEnd.setToolTipText("Click the adjacent button to edit 'end time'");
		  btnEnd		=	new eSwingButton("Edit", 52, iHjmp);
		  btnEnd.setToolTipText("Click here to edit 'end time'");
 		  btnRecFirst =	new eSwingButton("<<", iWjmpL, iHjmp);
		  btnRecFirst.setToolTipText("Click here for first record");
		  btnRecBck	=	new eSwingButton("<", iWjmp, iHjmp);
		  btnRecBck.setToolTipText("Click here for previous record");
		  btnRecNxt	=	new eSwingButton(">", iWjmp,iHjmp);
		  btnRecNxt.setToolTipText("Click here for next record");
		  btnRecLast	=	new eSwingButton(">>", iWjmpL, iHjmp);
		  btnRecLast.setToolTipText("Click here for last record");
		  btnRecDef	=	new eSwingButton("Defaults");
		  btnRecDef.setToolTipText("Set default parameter values");
		  btnRecDef.addActionListener(this);
		  btnRecChg	=	new eSwingButton("Apply");
		  btnRecChg.setToolTipText("Confirm changed parameter values of selected question");
		  btnRecChg.setEnabled(false);
		  btnRecChg.addActionListener(this);
		  btnRecDel	=	new eSwingButton("Delete");
		  btnRecDel.setToolTipText("Delete selected question");

		  jTfIntr.setToolTipText("Enter the interval (in seconds) after which question needs to be repeated");
		  jTfRep.setToolTipText("Enter the number of repetitions that should be made for this question");
		  selRec		=	new eSwingLabel("Go to Record", 70,iHjmp);
		  jCbRec 	= 	new eSwingComboBox(70, iHjmp);
		  jCbRec.setToolTipText("Show selected question");

		  btnRecAdd  =	new eSwingButton("Add Question", iBtnWidth, iHjmp);
		  btnRecAdd.setToolTipText("Add selected question");
		  btnRecAdd.addActionListener(this);
		  btnMultiple =	new eSwingButton("Multiple Questions", iBtnWidth, iHjmp);
		  btnMultiple.setToolTipText("Select one or more questions");
		  btnMultiple.addActionListener(this);

 		  // Created once here, reused by every Multiple Questions click and released in dispose.
 		  qstSel		= 	new LxSelectionDialog(this.jDlg, "Question Selection", 500, 400, sText);


		  // Builds the eight grid rows in order; the switch below places each component into its
		  // row.
		  for (int i=0; i<8; i++)	{
			// The jump row (row 6) is made 100 wider; the width is restored right after its panel
			// is created, so row 7 uses the normal width.
			if (i==6)	iVerW+=100;

			pnlTemp	= 	new eSwingPanel(iVerW, iHorH, false);
		    pnlTemp.setMinimumSize(new Dimension(iVerW, iHorH));
		    pnlTemp.setPreferredSize(new Dimension(iVerW, iHorH));

			// Only rows 0 to 5 get a label from the label array and a fresh inner panel pnlTemp2
			// for their field.
			if (i<6)	{
				eSwingLabel templ = new eSwingLabel(label[i], 70,iHjmp);
				// padding between the label and the actual component to be added
				pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));
				pnlTemp.add(templ);

				pnlTemp2	=	new eSwingPanel(iWidth/3, iHorH, false);
				pnlTemp2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			}
			else if (i==6)	iVerW-=100;
			switch (i)	{
				case 0:		pnlTemp2.add(jCbCon);
							pnlTemp.add(pnlTemp2);
							break;
				case 1:		pnlTemp2.add(jCbQue);
							pnlTemp.add(pnlTemp2);
							break;
				case 2:		pnlTemp2.add(jTfRep);
							pnlTemp.add(pnlTemp2);
							break;
				case 3:		pnlTemp2.add(jTfIntr);
							pnlTemp.add(pnlTemp2);
							break;
				case 4:		pnlTemp2.add(jTfStart);
                            pnlTemp2.add(btnStart);
							pnlTemp.add(pnlTemp2);
							break;
				case 5:		pnlTemp2.add(jTfEnd);
							pnlTemp2.add(btnEnd);
							pnlTemp.add(pnlTemp2);
							break;
				case 6:		pnlTemp.setLayout(new FlowLayout(FlowLayout.CENTER));
						    pnlTemp.add(btnRecFirst);
						    pnlTemp.add(btnRecBck);
						    pnlTemp.add(btnRecNxt);
						    pnlTemp.add(btnRecLast);
						 	pnlTemp.add(selRec);
						 	pnlTemp.add(jCbRec);
						 	break;
				case 7:		pnlTemp.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));
							pnlTemp.add(btnRecDef);
							pnlTemp.add(btnRecDel);
							pnlTemp.add(btnRecChg);
							break;
			}

			pnlDetails.add(pnlTemp);
		}

		// add details panel
		pnlSubDetails.add(pnlDetails);
		pnlMainDetails.add(pnlSubDetails, BorderLayout.CENTER);



	   //-------------------------------------------------------------------
		// button panel (to be added to the right side)
	    iVerW=140;
		// Button column height is a quarter of the grid height plus 15; with iVerH 300 that is 90.
		iVerH=(iVerH/4)+15;

		pnlConnection		=	new eSwingPanel(iVerW, iVerH, false);
		pnlConnection.setMinimumSize(new Dimension(iVerW, iVerH));
		pnlConnection.setPreferredSize(new Dimension(iVerW, iVerH));
	    pnlConnection.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

		pnlConnection.add(btnNewCon);
		pnlConnection.add(btnExCon);
		pnlConnection.add(btnRefresh);

		eSwingPanel pnlQuestion	=	new eSwingPanel(iVerW, iVerH, false);
		pnlQuestion.setMinimumSize(new Dimension(iVerW, iVerH));
		pnlQuestion.setPreferredSize(new Dimension(iVerW, iVerH));
	    pnlQuestion.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
		// Back to 75 here, so the west filler below gets a height of 300.
		iVerH-=15;
		iHorH=iVerH*4;

		pnlQuestion.add(btnRecAdd);
		pnlQuestion.add(btnMultiple);
		JPanel	pnlBtnHolder	=	new JPanel(new BorderLayout());
		pnlBtnHolder.add(pnlQuestion, BorderLayout.NORTH);
		pnlBtnHolder.add(pnlConnection, BorderLayout.SOUTH);

		pnlMainDetails.add(pnlBtnHolder, BorderLayout.EAST);

	  //----------------------------------
	  // WEST (space fill panel)
		pnlSpaceFillPanel	=	new eSwingPanel(5, iHorH, false);
		pnlSpaceFillPanel.setMinimumSize(new Dimension(5, iHorH));
		pnlSpaceFillPanel.setPreferredSize(new Dimension(5, iHorH));
		pnlMainDetails.add(pnlSpaceFillPanel, BorderLayout.WEST);

		pnlMain.add(pnlMainDetails);
		add(pnlMain);


		// Listeners are attached after the layout is complete.
		btnRecFirst.addActionListener(this);
		btnRecBck.addActionListener(this);
		btnRecNxt.addActionListener(this);
		btnRecLast.addActionListener(this);
	    btnRecDel.addActionListener(this);
		btnEnd.addActionListener(this);
		btnStart.addActionListener(this);
		jTfRep.addKeyListener(this);
		jTfIntr.addKeyListener(this);

		// Jump and Delete buttons start disabled because no records exist yet.
		btnRecFirst.setEnabled(false);
		btnRecNxt.setEnabled(false);
		btnRecBck.setEnabled(false);
		btnRecLast.setEnabled(false);
	    btnRecDel.setEnabled(false);

  		btnRefresh.addActionListener(this);
		btnNewCon.addActionListener(this);
 		btnExCon.addActionListener(this);

		// Item listeners are already attached when addConnectionItems runs, so that method sets
		// conFlag to mute the events of its own filling.
		jCbCon.addItemListener(this);
		jCbQue.addItemListener(this);
		jCbRec.addItemListener(this);

		addConnectionItems(false);

		// Otherwise questions load when the user picks a connection or when setPreviousProfile is
		// called.
		if (loadQuestions)	addQuestionItems();
		jCbRec.addMouseListener(this);
		jCbCon.addMouseListener(this);
		jCbQue.addMouseListener(this);
		jTfIntr.addMouseListener(this);
		jTfRep.addMouseListener(this);

		// Clears records and sets default values, so a new panel starts with no records.
		resetPanel();
	}

	private void traceEntry(String	func)	{
	}

	private void traceExit(String	func)	{
	}

	/**
	 * Every use of repCached calls this first, so the cache is fetched at most once while the
	 * first fetch returns non-null.
	 */
	private void	getRepCache()	{
		if	(repCached	==	null)
			repCached = lxAxnLis.getRepCache(lxmp);
	}

	/**
	 * Reloads connections from the folder into jCbCon and the cache; with update set, the former
	 * connection and question are reselected by value.
	 */
	private void addConnectionItems(boolean update)	{
		// Mutes itemStateChanged while the combo is cleared and refilled.
		conFlag = true;
		connections = lxAxnLis.getConnectionsList(fldCur);

		getRepCache();
		repCached.setConnections(connections);

		Object connectionID=null;
		Object questionID=null;

		if (update)	{
			connectionID=jCbCon.getSelectedItem();
			questionID=jCbQue.getSelectedItem();
		}

		if (jCbCon.getItemCount()> 0)
			jCbCon.removeAllItems();

		if (connections!=null && connections.size()>0)	{
			int	noc	=	connections.size();

			// "Select" sits at index 0, so connection i appears at combo index i+1.
			jCbCon.addItem("Select");

			for	(	int	i	=	0;	i	<	noc;	i++)	{
				if (connections.elementAt(i)!=null)	{
				  	ConnectionFolder ncon	= 	(ConnectionFolder)connections.elementAt(i);
					jCbCon.addItem(Profile.getSelectionName(
									ncon.getConnectionProfile().getProfileName()));
				}
			}

			// First fill shows "Select" and disables Multiple Questions until a connection is
			// picked.
			if (!update){
				jCbCon.setSelectedIndex(0);
				btnMultiple.setEnabled(false);
			}
			else{
				jCbCon.setSelectedItem(connectionID);
				jCbQue.setSelectedItem(questionID);
			}
		}

	   conFlag = false;
	}

	/**
	 * Profile of the connection whose questions were last loaded, or the one given to
	 * setPreviousProfile if none was loaded before.
	 */
	public Profile getLastProfile()	{
		return profSelected;
	}

	/**
	 * Selects the connection matching the given profile and loads its questions
	 * if the question list is empty.
	 */
	public void	setPreviousProfile(Profile	pro)	{
		// Emptying the question list first lets the check at the end reload it when selecting the
		// connection did not.
		jCbQue.removeAllItems();

		getRepCache();
		repCached.setConnections(connections);

		if (profSelected == null)
			profSelected = pro;
		// An exact profile name match wins and ends the search; otherwise the first profile that
		// matchingProfiles accepts is kept. With connections A, B, C, a profile named C that also
		// matches B gives index 1 at B, then 2 at C, then stops.
		if (pro!=null && connections!=null)	{
			int	indx = -1;
			for	(int	i	=	0;	i<connections.size();	i++)	{
				ConnectionFolder con = (ConnectionFolder)connections.elementAt(i);
				if (con.getConnectionProfile().getProfileName().equals(pro.getProfileName()))	{
					indx = i;
					break;
				}
				else if (pro.matchingProfiles(con.getConnectionProfile()))
					if (indx < 0)
						indx = i;
			}
			// Plus one skips the "Select" entry.
			if (indx >= 0)
				jCbCon.setSelectedIndex(indx + 1);
		}
		if(jCbQue.getItemCount()<=0)
			addQuestionItems();
	}


	/**
	 * Fills jCbQue with "Select" followed by each described question of the selected connection,
	 * rebuilds vDetails to match, and preselects the question of the record on show.
	 */
	private void addQuestionItems() 	 {
		if (connections!=null && connections.size()>0)	{
			// With "Select" chosen the index is -1 and the question list is left as it is.
			int	conIndex = jCbCon.getSelectedIndex()-1;
			if(conIndex < 0)	{
				return;
			}
			if (jCbQue.getItemCount()>0)
				jCbQue.removeAllItems();
			try	{
		   ConnectionFolder myfolder=null;
		   Profile profile;
				myfolder = (ConnectionFolder)connections.elementAt(conIndex);
				profile = myfolder.getConnectionProfile();
				profSelected = profile;
				if (profile!=null)	{

					getRepCache();
					repObj = (RepObject[])repCached.findCachedQuestions(profSelected,lxmp);

					jCbQue.addItem("Select");
					if (repObj != null)	{
						int cmp2 = 0, // corresponding index for the first appropriate question found that matches the last selected request
							ref = reference;
						String	comName, quesName;
						comName	=	quesName	=	"#";
						// Uses the component and question of the record on show; otherwise both
						// stay "#", so cmp2 stays 0 unless a question has exactly those values.
						if (ref >=0 && ref< vQuest.size())	{
							String	cND[]	=	(String[])vQuest.elementAt(ref);
							comName	=	cND[1];
							quesName	=	cND[2];
						}
						vDetails.removeAllElements();
						int	cmpLen = repObj.length;
						for	(int	i	=	0;	i<cmpLen;	i++)	{
							if (repObj[i]!=null)	{
								if	(repObj[i].getdescription()!=null)	{
									jCbQue.addItem	(repObj[i].getdescription());
									vDetails.addElement	(repObj[i]);
									// cmp2 == 0 keeps the first match; vDetails.size() after the
									// add equals the combo index, so a match on the third
									// described question gives 3.
									if (cmp2==0	&& repObj[i].getComponent().equals(comName)
												&&	repObj[i].getQuestion().equals(quesName))
										cmp2	=	vDetails.size(); // the available/appropriate value of 'last selected question'
								}
							}
						}
						// cmp2 is the combo position, which counts only questions with a
						// description.
						jCbQue.setSelectedIndex(cmp2);
					}
				}
			}
			catch	(Exception	e)	{
				// Any failure while loading leaves the question combo partly filled and prints the
				// trace.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets repetitions and interval to 1, start to "now" and end to "+500".
	 */
	private void setDefaultRecordValues()	 {
		jTfRep.setText(DEF_REP);
		jTfIntr.setText(DEF_INTR);
		jTfStart.setText("now");
		jTfEnd.setText(DEF_END_TIME);
	}

	/**
	 * eO follows eOption except after an implicit add, when Delete and Apply stay off; Delete is
	 * then also kept off unless reference is in range, and the last setEnabled call on it decides.
	 */
	private void enableJumpPanel(boolean eOption)	{
		boolean eO=eOption;
		if (bImplicitSelection)	eO=false;
		btnRecDef.setEnabled(eOption);
		btnRecDel.setEnabled(eO);
		// enableChangeQuestion also disables Add Question and Multiple Questions.
		if (eO) enableChangeQuestion();
		else btnRecChg.setEnabled(false);
		if (reference < 0 || reference>= record.size())
			eO = false;
		btnRecDel.setEnabled(eO);
		btnRecBck.setEnabled(eOption);
		btnRecNxt.setEnabled(eOption);
		btnRecFirst.setEnabled(eOption);
		btnRecLast.setEnabled(eOption);
		jCbRec.setEnabled(eOption);
	}

	/**
	 * Clears record and vQuest in place, which also empties any Vector a caller obtained earlier
	 * from getRecords or getSelectedQuestions.
	 */
	public void resetPanel()	{
		setDefaultRecordValues();
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		enableJumpPanel(false);
		btnRefresh.setEnabled(false);
		if (jCbRec.getItemCount()>0)
			jCbRec.removeAllItems();
		if (record.size()>0)	{
			record.removeAllElements();
			vQuest.removeAllElements();
		}
	}

	/**
	 * Moves jCbRec to reference with bRecordSelection set, so the resulting item event does not
	 * reload the fields.
	 */
	private void showRecordItem()	{
		int selIndex = jCbRec.getSelectedIndex();
		if (reference>=0 && reference!= selIndex)	{
			bRecordSelection = true;
			jCbRec.setSelectedIndex(reference);
			bRecordSelection = false;
		}
	}


	/**
	 * Copies the six stored strings of the record at reference into the fields; an out-of-range
	 * reference becomes -1 and the fields stay unchanged.
	 */
	private void showExistingRecord(boolean aShow)	{
		if (reference < 0 || reference>= record.size())	{
			reference = -1;
		}
		else
		try {
			btnRecAdd.setEnabled(false);
			btnMultiple.setEnabled(false);
		  	Vector row = (Vector)record.elementAt(reference);
			if (row!=null)	{
				// With bRecordSelection set the connection change does not reload questions, so
				// the question is looked up by description in whichever list is loaded.
				bRecordSelection = true;
				jCbCon.setSelectedItem(row.elementAt(0).toString());
				jCbQue.setSelectedItem(row.elementAt(1).toString());
				bRecordSelection = false;
				jTfRep.setText(row.elementAt(2).toString());
				jTfIntr.setText(row.elementAt(3).toString());
				jTfStart.setText(row.elementAt(4).toString());
			  	jTfEnd.setText(row.elementAt(5).toString());
				if (aShow)	showRecordItem();
			}
		}
		catch 	(ArrayIndexOutOfBoundsException eA)	{
			eA.printStackTrace();
		}
	}

	/**
	 * Checks for a positive integer; a lone dash is also accepted when allowDash is set.
	 */
	public static boolean validateNumber(String numTget, boolean allowDash)	{
		// Examples: "12" gives true; "0" and "-3" fail the positive check; "abc" fails to parse;
		// "-" gives true only when allowDash is set; null gives false.
		boolean	bOk	=	false;
	    if (numTget!=null)	{
			bOk	=	true;
			if (numTget.equals("-") && allowDash)
				return bOk;
			// Starting at -1 makes a failed parse fail the positive check too.
			int numT =-1;
			try {
				numT	=	Integer.parseInt(numTget);
			}
			catch (NumberFormatException E)	{
				bOk	=	false;
			}
	 	    if (numT<=0)	{
			 	 bOk	=	false;
			}
		}
		return bOk;
	}

	/**
	 * Passes allowDash as true, so a lone "-" is accepted for repetitions and interval; on failure
	 * the message is shown and focus goes to the dialog, the panel and then the field.
	 */
	private boolean validateNumber(eSwingTextField	jTnum, String nametget)	{
		boolean	bOk = validateNumber(jTnum.getText(), true);
		if (!bOk)	{
			myMsg("Please enter a (valid) value for "+nametget, -1);
			this.jDlg.requestFocus();
			this.requestFocus();
			jTnum.requestFocus();
		}
		return bOk;
	}

	/**
	 * Checks a date/time value: "now+n", "+n" (only if plusAllowed), "now" (only if not plusAllowed),
	 * a positive number, or any text containing a blank.
	 */
	public static boolean validateDateTime(String dTget, boolean plusAllowed)	{
		// Examples: "now+30" is true; "now+0" is false because zero is not positive; "+500" is
		// true only with plusAllowed; "now" is true only without it, since with it "now" reaches
		// the numeric check and fails; "-5", "" and blanks give false; any text with an inner
		// blank gives true.
		boolean	bOk	=	false;
		if (dTget != null)	{
			dTget = dTget.trim();
			if (dTget.length() <= 0)
				dTget = null;
		}
		if (dTget != null)	{
			if (dTget.startsWith("-"))
				return bOk;

			if (dTget.startsWith("now+"))	{
				dTget = dTget.substring(4);
				bOk		=	validateNumber(dTget, false);
				return bOk;
			}

		 	if (plusAllowed)	{
				if (dTget.startsWith("+"))	{
					dTget = dTget.substring(1);
					bOk		=	validateNumber(dTget, false);
					return bOk;
				}
			}
			else
				if (dTget.equalsIgnoreCase("now"))
					return true;

		 	if (dTget.indexOf(" ")	<	0)	{
			   bOk	=	validateNumber(dTget, false);
			}
			else {
				bOk	=	true;
				// just so that this practical string is accepted at all!
			}
		}
		return bOk;
	}

	/**
	 * earlyLimit is passed through as plusAllowed: validateData passes false for the start time
	 * and true for the end time.
	 */
	private boolean validateDateTime(eSwingTextField	jTdate, String	nametget, boolean earlyLimit)	{
		boolean	bOk = validateDateTime(jTdate.getText(), earlyLimit);
		if (!bOk)	{
			myMsg("Please enter a (valid) value for "+nametget, -1);
			this.jDlg.requestFocus();
			this.requestFocus();
			jTdate.requestFocus();
		}
		return bOk;
	}

	/**
	 * qIndex indexes vDetails and cIndex indexes connections; both are combo indexes minus one.
	 */
	private String[]	makeQuestionDetails(int qIndex, int cIndex)	{
		String	qDetails[]	=	new String[4];
		qDetails[0]	=	((ConnectionFolder)connections.elementAt(cIndex)).getConnectionProfile().getProfileName();
		RepObject	repO	=	(RepObject)vDetails.elementAt(qIndex);
		qDetails[1]	=	repO.getComponent();
		qDetails[2]	=	repO.getQuestion();
		qDetails[3]	=	"OK";
		return qDetails;
	}

	/**
	 * Adds one record per selected question, each sharing the current connection, repetitions,
	 * interval and times; the indices are treated as vDetails indices. Returns false, adding
	 * nothing, when the list is empty or no connection is chosen.
	 */
	private boolean addMultipleQuestions(Vector	qIndices)	{
		if (qIndices==null || qIndices.size()<=0)
			return false;
		int cIndex = jCbCon.getSelectedIndex()-1;
		if (cIndex < 0)
			return false;

		String 	sCon	=	((ConnectionFolder)connections.elementAt(cIndex)).getConnectionProfile().getProfileName();
		String	cLabel	=	jCbCon.getSelectedItem().toString(),
				rep	=	jTfRep.getText().trim(),
				intr	=	jTfIntr.getText().trim(),
				mDate	=	jTfStart.getText().trim(),
				nDate	=	jTfEnd.getText().trim();
		String	qDetails[];
		RepObject	repO;
		int			qIndx;
		Vector			vRow;
		for	(int	i	=	0;	i<qIndices.size();	i++)	{
			qIndx = ((Integer)qIndices.elementAt(i)).intValue();
			qDetails	= 	new String[4];
			repO	=	(RepObject)vDetails.elementAt(qIndx);
			qDetails[0]	=	sCon;
			qDetails[1]	=	repO.getComponent();
			qDetails[2]	=	repO.getQuestion();
			qDetails[3]	=	"OK";
			vQuest.addElement(qDetails);

			vRow	=	new Vector();
			vRow.addElement(cLabel);
			// Plus one skips "Select" to reach the question's description.
			vRow.addElement(jCbQue.getItemAt(qIndx + 1).toString());
			vRow.addElement(rep);
			vRow.addElement(intr);
			vRow.addElement(mDate);
			vRow.addElement(nDate);
			record.addElement(vRow);
		}
		return true;
	}

	private void setRefEnabled(boolean enableIt)	{
		if (btnReference != null)
			btnReference.setEnabled(enableIt);
	}

	private boolean getRefEnabled()	{
		boolean bOk = false;
		if (btnReference != null)
			bOk = btnReference.isEnabled();
		return bOk;
	}

	/**
	 * The order must match the stored record rows, since valuesChanged compares both position by
	 * position.
	 */
	private Vector collectParams()	{

		Vector row=new Vector();
		row.addElement(jCbCon.getSelectedItem().toString());
		row.addElement(jCbQue.getSelectedItem().toString());
		row.addElement(jTfRep.getText().trim());
		row.addElement(jTfIntr.getText().trim());
		row.addElement(jTfStart.getText().trim());
		row.addElement(jTfEnd.getText().trim());

		return row;
	}

	/**
	 * Stores the fields either as a new record appended at the end or as a replacement of the
	 * record at reference; returns false, without a message, when either combo shows "Select".
	 */
	private boolean saveRecord(boolean Add)	{
		int qIndex = jCbQue.getSelectedIndex()-1,
			cIndex = jCbCon.getSelectedIndex()-1;
		if (qIndex < 0 || cIndex < 0)
			return false;
		if (!validateData(true))
			return false;

		Vector row=collectParams();

		String qDetails[]	=	makeQuestionDetails(qIndex, cIndex);

		if (Add)	{ // a new question selection
			record.addElement(row);
			vQuest.addElement(qDetails);
			setRefEnabled(true);
			// Extends the record number combo so the new record can be picked.
			adjustRecordItems();
 	    }
		else	{
			// Replacing assumes reference is in range; each caller of saveRecord(false) checks
			// this first.
			int rIndex = reference;
			record.setElementAt(row, rIndex); // replaces the stored row of the current record
			String cND[]	=	(String[])vQuest.elementAt(rIndex);
			// a record not marked "OK" that keeps its component and question is marked "ID"
		    if (!cND[3].equals("OK"))	{
			   if (cND[1].equals(qDetails[1]))	{
				  if (cND[2].equals(qDetails[2]))	{
			  		 qDetails[3] = "ID";
		  	        }
                 }
		     }
			vQuest.setElementAt(qDetails, rIndex);
		}
		return true;
	}

	// Implementation of the KeyListener Interface
	public void keyPressed(KeyEvent e){
	}
	/**
	 * Lets only digits and backspace into the repetition and interval fields; any other key is
	 * consumed. A typed digit marks an edit by enabling Apply and disabling the reference button.
	 */
	public void keyTyped(KeyEvent e){
		if  ((e.getSource()!=jTfIntr) && (e.getSource()!=jTfRep))	{
			return;
		}
 		char c	=	e.getKeyChar();
		if (c == KeyEvent.VK_BACK_SPACE)	{
			return;
		}
		if (	(c>='0')	&& (c<='9')	)	{
			setRefEnabled(false);
			btnRecChg.setEnabled(true);
		}
		else
			e.consume();
	}
	public void keyReleased(KeyEvent e){
	}

   	 /**
   	  * Returns true only when the dialog result is 0.
   	  */
   	 private boolean saveWanted()    {
 		boolean	retv	=	false;
		if (MessageDialog.Message(jDlg, "Do you want to save changes?",
									title, -1,
									0)	==	0)	{
			retv = true;
	    }
        return retv;
    }

	private void myMsg(String smg, int mtype)	{
		MessageDialog.Message(jDlg, smg, title, mtype, -1);
	}

	/**
	 * With bMove and at least one record, enables the jump panel and then sets each jump button
	 * for reference; otherwise disables the jump panel.
	 */
	private void setJumpButtons(boolean bMove)	{
		if (bMove && record.size()>0)	{
			jCbRec.setEnabled(true);
			enableJumpPanel(true);
			setJumpButtons(reference);
		}
		else	{
			enableJumpPanel(false);
		}
	}

	/**
	 * With three records (numRec 2): refIndex 0 enables Next and Last; refIndex 2 enables First
	 * and Back; refIndex -1 enables First and Last only. With one record, refIndex 0 enables First
	 * and Last.
	 */
	private void setJumpButtons(int refIndex)	{
		// Mutes record-combo item events caused by the selection changes below.
		bInsideJumper = true;
		int numRec	=	record.size()-1;
		boolean nBck=false, nNxt=false, nFst=false, nLst=false;
		btnRecDel.setEnabled(false);
		if (numRec >= 0)	{
			if (refIndex <0 || numRec == 0)	{ // no record selected, or only one record
				nFst	=	true;
				nLst	=	true;
			}
			else	{
				if (refIndex > 0)	{
					nBck	=	true;
					nFst	=	true;
				}
			}
			if (refIndex >=0 && refIndex <numRec)	{
				nNxt	=	true;
				nLst	=	true;
			}
		}
		btnRecFirst.setEnabled(nFst);
		btnRecBck.setEnabled(nBck);
		btnRecNxt.setEnabled(nNxt);
		btnRecLast.setEnabled(nLst);
		// For a valid index, the record combo is synced unless a record selection is in progress,
		// Delete is enabled, and the reference button is turned on when neither add button is
		// active.
		if (refIndex>=0	&&	refIndex <=numRec)	{
		  if (!bRecordSelection)	{
			int	selIndex = jCbRec.getSelectedIndex();
			if (selIndex>=0	&&	selIndex!= refIndex)        	{
				jCbRec.setSelectedIndex(refIndex);
			}
		  }
		  btnRecDel.setEnabled(true);
		  if (!btnRecAdd.isEnabled() && !btnMultiple.isEnabled())
				setRefEnabled(true);
		}
		else
	      if	(refIndex<0)  jCbRec.setSelectedIndex(-1);
		bInsideJumper = false;
	}

	/**
	 * Switches to add mode: Apply and Defaults off, Add Question on.
	 */
	private void enableAddQuestion()	{
		btnRecChg.setEnabled(false);
		btnRecDef.setEnabled(false);
		btnRecAdd.setEnabled(true);
		bImplicitSelection = false;
	}

	/**
	 * Switches to change mode for a shown record: adding off, Apply and Defaults on.
	 */
	private void	enableChangeQuestion()	{
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		btnRecChg.setEnabled(true);
		btnRecDef.setEnabled(true);
	}
//--------------------------------------------------------------------------------
	public void	itemStateChanged(ItemEvent iTE){
 		// Each selection change also fires a DESELECTED event; only the SELECTED one is handled.
 		if (iTE.getStateChange()!= ItemEvent.SELECTED)	{
			return;
	    }

		if	(!bRecordSelection && !conFlag)  {
			if (iTE.getSource()	==	jCbCon) {
				// The reference button is on only when records exist, unless a button handler is
				// running.
				if (!isBtnFlag)	setRefEnabled(record.size()>0);
			 	// Mutes question-combo events while addQuestionItems refills that combo.
			 	bAdjustConnections = true;
				if (jCbCon.getSelectedIndex()>0)   {
					addQuestionItems();
					// More than one item means at least one question besides "Select".
					int iq = jCbQue.getItemCount();
					if (iq > 1)	{
						jCbQue.setEnabled(true);
						jCbQue.setSelectedIndex(0);
						btnMultiple.setEnabled(true);
						btnRecAdd.setEnabled(false);
					}
			   }
			   else	{
					btnMultiple.setEnabled(false);
					btnRecAdd.setEnabled(false);
					jCbQue.setEnabled(false);
				}
				bAdjustConnections = false;
				// A connection change always leaves the jump panel disabled.
				setJumpButtons(false);
			}
			else if (iTE.getSource()	==	jCbQue) {
			     if (bAdjustConnections)	{
						return;
				}
				if (!isBtnFlag)	setRefEnabled(false);
				boolean bUpd = false;
				// Picking a real question leaves any shown record (reference becomes -1) and
				// enables Add Question.
				if (jCbQue.getSelectedIndex()>0)   {
					reference = -1;
					enableAddQuestion();
				}
				else {
					// Back on "Select" with a connection chosen: Multiple Questions is enabled and
					// Add Question disabled.
					if (jCbCon.getSelectedIndex()>0)	{
						bUpd = true;
					}
				}
				if (bUpd)	btnRecAdd.setEnabled(false);
				btnMultiple.setEnabled(bUpd);
			}
			else if (iTE.getSource()	==	jCbRec) {
				// Jump code and button handlers set reference themselves, so their combo changes
				// are ignored.
				if (bInsideJumper || isBtnFlag)	{
					return;
				}
				// Pending edits are offered for saving first; the switch goes ahead whatever the
				// result.
				changesAccepted();
				reference	=	 jCbRec.getSelectedIndex();
				showExistingRecord(false);
				bRecordSelection = true;
				setJumpButtons(reference);
				bRecordSelection = false;
				bImplicitSelection = false;
			}

		}
	}

	/**
	 * Only non-empty text not starting with "-", "+" or "now+" counts as absolute; "now" counts as
	 * absolute, while "+500" and "now+30" do not.
	 */
	private boolean absoluteTime(String dTget)	{
		if (dTget==null)	{
	 		return false;
	    }
		dTget = dTget.trim();
		if (dTget.length()<=0)	{
	 		return false;
	    }
		if (dTget.startsWith("-") || dTget.startsWith("+") || dTget.startsWith("now+"))	{
	 		return false;
	    }
		return true;
	}


	/**
	 * Only appends numbers up to record.size(): two items and four records adds 3 and 4; the
	 * delete handler removes numbers itself.
	 */
	private void adjustRecordItems()	{
		int iRec = jCbRec.getItemCount();
		int newRec = record.size();
		while (iRec < newRec)
			jCbRec.addItem(new Integer(++iRec));
	}

	/**
	 * A difference in connection or question counts only when the current value is not "Select";
	 * repetitions, interval and times count whenever they differ.
	 */
	private boolean valuesChanged(int rIndex)	{
		boolean vChanged=false;
        Vector eRow=(Vector)record.elementAt(rIndex);
	    Vector cRow=collectParams();

	    for (int	i	=	0;	i<eRow.size();	 i++)   {
			String	sTget	=	(String)eRow.elementAt(i);
			String	cTget	=	(String)cRow.elementAt(i);
			if (!sTget.equals(cTget))	{
				if (i>1 || !cTget.equals("Select"))	{
					vChanged	=	true; break;
				}
			}
		}
		return vChanged;
	}

	/**
	 * Asks only when mouseFlag is set, and clears it. Returns false only when saving is wanted and
	 * saveRecord fails; if validation fails a message is shown and true is returned without
	 * saving.
	 */
	private boolean changesAccepted()	{
		boolean bAcc = true;
		if (mouseFlag)	{
			mouseFlag = false;
			int rIndex = reference;
			if (rIndex >= 0 && rIndex < record.size())	{
				if (validateData(false)	&& valuesChanged(rIndex))	{
					if (saveWanted())	bAcc = saveRecord(false);
			  	}
			}
		}
		return bAcc;
	}

	/**
	 * The first group of buttons returns early without touching isBtnFlag; the rest run with
	 * isBtnFlag set so their combo changes are ignored.
	 */
	public void actionPerformed(ActionEvent e)	{

		if (e.getSource() ==	btnRecDef)	{
			// Defaults counts as an edit, so switching records afterwards offers to save.
			mouseFlag = true;
			setDefaultRecordValues();
			return;
	    }
		else if (e.getSource()	==	btnNewCon)	{
			LxPortal.writeLog(this, "New Con Button is pressed",64);
			lxAxnLis.createNewConnection(true, fldCur);
			// After a connection dialog, Refresh lets the user reload the connection list.
			btnRefresh.setEnabled(true);
			return;
		}
		else if (e.getSource()	==	btnExCon)	{
			lxAxnLis.addExistingConnection(true, fldCur);
			btnRefresh.setEnabled(true);
			return;
		}
		else if (e.getSource()	==	btnRefresh)	{
			btnRefresh.setEnabled(false);
			addConnectionItems(true);
			return;
	    }
	  else if (e.getSource()	==	btnStart)	{
			// The reference button's state is kept so it can be restored when the chosen start is
			// rejected.
			boolean refEnabled = getRefEnabled();
			setRefEnabled(false);
			strDtStart	=	null;
			// Index 1 ("Select Time") opens the calendar; index 0 falls through and yields "now".
			if (btnStart.getSelectedIndex() > 0)	{
				if	(calDlg	==	null)	{
					calDlg	=	new CalDialog(jDlg);
				}
				strDtStart	=	calDlg.showThis();
				// A relative date from the dialog takes precedence over the shown result.
				String relDt = calDlg.getRelativeDate();
				if (relDt != null)
					strDtStart = relDt;
				// The order check runs only against an absolute end time and a start other than
				// "now".
				if (absoluteTime(jTfEnd.getText()) && strDtStart != null) {
					boolean cancelThis = false;
					if(!strDtStart.equalsIgnoreCase("now")){
						if(!CalDialog.startBeforeEnd(strDtStart, jTfEnd.getText()))
							cancelThis = true;
					}
					if (cancelThis)	{
						myMsg("Please enter Start Time before End Time.", -1);
						setRefEnabled(refEnabled);
						return;
					}
				}
			}
		   // Cancelling the calendar or choosing "Current" yields "now".
		   if (strDtStart== null)
		   		strDtStart="now";
		   // A new start marks an edit and switches to change mode.
		   if (!jTfStart.getText().trim().equals(strDtStart))	{
			   mouseFlag = true;
			   enableChangeQuestion();
			}
		   jTfStart.setText(strDtStart);
			return;
   	  }
	  else if	(e.getSource()	==	btnEnd)	{
			setRefEnabled(false);
			if (calDlg	==	null)	{
				calDlg	=	new CalDialog(jDlg);
			}
			// The value kept is getRelativeDate's, read after the dialog closes.
			strDtEnd = calDlg.showThis();
			setRefEnabled(false);
			strDtEnd = calDlg.getRelativeDate();
			// Absolute end times are checked against the start and the dialog reopens until one is
			// later; a relative or null result ends the loop.
			while (strDtEnd != null && absoluteTime(strDtEnd))	{
				if (CalDialog.startBeforeEnd(strDtStart, strDtEnd))	break; //OK
				myMsg ("Please enter an End Time greater than Start Time.", -1);
				//and now again
			 	strDtEnd = calDlg.showThis();
			}
			// No value gives "+500"; a "now+30" result becomes "+30".
			if (strDtEnd	==	null)
				strDtEnd = DEF_END_TIME;
			else	{
				if (strDtEnd.startsWith("now+"))
					strDtEnd	=	strDtEnd.substring(3);
			}
		   if	(!jTfEnd.getText().trim().equals(strDtEnd))	{
				mouseFlag = true;
				enableChangeQuestion();
		     }
 	  		jTfEnd.setText(strDtEnd);
			return;
	  }


		// The previous isBtnFlag is restored at the end and at every early return, so calls made
		// while it was already set keep their value.
		boolean	savedBtnFlag	=	isBtnFlag;

		isBtnFlag	=	true;
		// Next, Back, First and Last move reference only after pending edits are accepted, then
		// show the record and update the buttons.
		if (e.getSource()	==	btnRecNxt)	{
			bImplicitSelection = false;
			if (changesAccepted())	{
				reference++;
				showExistingRecord(true);
				setJumpButtons(reference);
			}
		}
		else if (e.getSource()	==	btnRecBck)	{
			bImplicitSelection = false;
			if (changesAccepted())	{
				reference--;
				showExistingRecord(true);
				setJumpButtons(reference);
			}
		}
		else if (e.getSource()	==	btnRecFirst)	{
			bImplicitSelection = false;
			if (changesAccepted())	{
				reference = 0;
				showExistingRecord(true);
				setJumpButtons(reference);
			}
		}
		else if (e.getSource()	==	btnRecLast)	{
			bImplicitSelection = false;
			if (changesAccepted())	{
				reference =	record.size()-1;
				showExistingRecord(true);
				setJumpButtons(reference);
			}
		}
		else if (e.getSource()	==	btnRecDel)	{
			bImplicitSelection = false;
			// Deletes the record chosen in jCbRec. Since the numbers are 1..n, the last number is
			// removed. With three records, deleting index 2 leaves reference 1; deleting index 0
			// shows the former second record at 0.
			reference	=	 jCbRec.getSelectedIndex();
			record.removeElementAt(reference);
	     	vQuest.removeElementAt(reference);
			jCbRec.removeItemAt(jCbRec.getItemCount()-1);
			int cnt = jCbRec.getItemCount();
			mouseFlag = false;
			if (reference >= cnt)	reference = cnt-1;
			if (reference >= 0)
				showExistingRecord(true);
			else	{
				// No records remain: nothing is shown and the question combo returns to "Select".
				reference = -1;
				jCbRec.setSelectedIndex(-1);
				jCbQue.setSelectedIndex(0);
				setRefEnabled(false);
		     	}
			showRecordItem();
			setJumpButtons(reference>=0);
		}
		else if (e.getSource()	==	btnRecAdd)	{
			if (validateData(true))	{
				saveRecord(true);
				// The new record becomes the current one.
				reference	=	 record.size()-1;
				// Moves to the next question so repeated clicks add consecutive questions; after
				// the last it returns to "Select" and adding is disabled.
				int cnt=jCbQue.getSelectedIndex()+1;
				if (cnt< jCbQue.getItemCount()){
					jCbQue.setSelectedIndex(cnt);
				}
				else	{
					jCbQue.setSelectedIndex(0);
					btnRecAdd.setEnabled(false);
					btnMultiple.setEnabled(false);
				}
				// Marks an implicit selection, so Apply, Delete and checkRecords treat the added
				// records as complete.
				bImplicitSelection =  true;
				btnRecChg.setEnabled(false);
 				setJumpButtons(true);
				mouseFlag = false;
			}
		}
		else if (e.getSource()	==	btnRecChg)	{
			mouseFlag	=	false;
			if (!validateData(true))	{
				isBtnFlag = savedBtnFlag;
				return;
	     	    }
			// After an implicit add there is no shown record to change.
			if (bImplicitSelection)	{
				isBtnFlag = savedBtnFlag;
				return;
			}
			int refInd = reference;
			if (refInd >=0	&&	refInd < record.size())	{
				saveRecord(false);
			  	setRefEnabled(true);
				btnRecChg.setEnabled(false);
   		    }
			else if (jCbQue.getSelectedIndex()	>	0)
					enableAddQuestion();
			else
				btnMultiple.setEnabled(true);
		}
		else if (e.getSource()	==	btnMultiple)	{
			// Only the connection and field values are checked; the questions come from the
			// selection dialog.
			if (!validateData(false))	{
				isBtnFlag = savedBtnFlag;
				return;
	     	    }
			// The dialog is given jCbQue, and getSelection then supplies the chosen indices.
			qstSel.newSelection(jCbQue);
			addMultipleQuestions(qstSel.getSelection());
			mouseFlag = false;
			// Adds record numbers for the newly appended records.
			adjustRecordItems();
			if (record.size() > 0)	{
				setRefEnabled(true);
 				setJumpButtons(true);
			}
	     	bImplicitSelection = true;
		}
  	   	isBtnFlag = savedBtnFlag;
	}

	/**
	 * Always returns false, so callers can return its result directly.
	 */
	private boolean errorMsg(Object obj, String	errMsg)	{
		myMsg(errMsg, 1);
		if (obj instanceof eSwingTextField)	{
			((eSwingTextField)obj).requestFocus();
		}
		else if (obj instanceof eSwingComboBox)	{
			eSwingComboBox jCb = (eSwingComboBox)obj;
			jCb.requestFocus();
		}
		return false;
	}

	/**
	 * Checks connection, question when asked, repetitions, interval, start, end, and then their
	 * order; it stops at the first failure, each showing its own message.
	 */
	private boolean validateData(boolean andQuestion){

// the connection item is invariably compulsory
		int cIndex = jCbCon.getSelectedIndex();
		if (cIndex <= 0)
			return errorMsg(jCbCon, "Please select a valid connection");

	 	if (andQuestion)	{
			int qIndex = jCbQue.getSelectedIndex();
			if (qIndex <=0)
				return errorMsg(jCbQue, "Please select a valid question");
		}
		if	(!validateNumber(jTfRep, "Repeating"))
						return false;
		if (!validateNumber(jTfIntr, "Interval"))	{
		 	return false;
		}
		if (!validateDateTime(jTfStart, "Start Time", false))	{
			return false;
		}
		if (!validateDateTime(jTfEnd, "End Time", true))	{
			return false;
		}

		// The order check runs only after both times have passed their format checks.
		if(!CalDialog.startBeforeEnd( jTfStart.getText(), jTfEnd.getText()))	{
			return errorMsg(jTfStart,"Value in Start Time conflicts with value in End Time");
		}
	    return true;
	}

	// Method implementation of the interface MouseListener
	public void mouseClicked(MouseEvent e){
	}

	/**
	 * Pressing the repetition or interval field on a shown record (not after an implicit add)
	 * switches to change mode; any press there or on the connection or question combo marks a
	 * pending edit.
	 */
	public void mousePressed(MouseEvent e){
	   if	((e.getSource()	==	jTfIntr) || (e.getSource()==jTfRep))	{

		   if (!this.bImplicitSelection&&jCbQue.getSelectedIndex()	>	0)
			   if (reference>=0 && reference<record.size())
					enableChangeQuestion();
		   btnRecDef.setEnabled(true);
		   mouseFlag = true;
		}
		else if	(e.getSource()	==	jCbCon	||	e.getSource()	==	jCbQue)	{
	  		mouseFlag = true;
	  }
	}

	public void mouseEntered(MouseEvent e){
	}
	public void mouseReleased(MouseEvent e){
	}
	public void	mouseExited(MouseEvent e){
	}

	/**
	 * Returns the Vector the panel itself edits.
	 */
	public Vector getRecords()	{
		return record;
	}

 	public Vector getSelectedQuestions()	{
		return vQuest;
	}

	/**
	 * Adopts the caller's vectors as record and vQuest; when both are non-null and records exist,
	 * the first record is shown and the numbers are extended.
	 */
	public void setRecordValues(Vector rec, Vector que)	{
 		boolean	bUpdNow	= 	false;
		record	=	rec;
		vQuest =	que;
		if (record !=	null	&& 	record.size()>0)	{
			if (que!=null && record.size() >0)	{
				boolean savedBtnFlag = isBtnFlag;
				// Keeps the record-combo event from reloading while the first record is shown.
				isBtnFlag = true;
				reference = 0;
				bUpdNow = true;
				adjustRecordItems();
				showExistingRecord(true);
				isBtnFlag = savedBtnFlag;
			}
		}
		setJumpButtons(bUpdNow);
	}

	public Vector getQuestionVector()	{
		return vQuest;
	}


 	/**
 	 * Clears all flags first; an out-of-range index leaves no record shown.
 	 */
 	public void setReference(int refIndex)	{
	 	bAdjustConnections = bRecordSelection = bImplicitSelection = bInsideJumper = mouseFlag = false;
		isBtnFlag	=	true;
		reference	=	-1;
		if (refIndex >=0	&&	refIndex < record.size())	{
			reference = refIndex;
			showExistingRecord(true);
			showRecordItem();
 		  	setRefEnabled(true);
		}
		// Change mode is set; unless in edit-only mode, Apply is then disabled and the jump
		// buttons follow reference.
		enableChangeQuestion();
		if (!bEditOnly)	{
			btnRecChg.setEnabled(false);
			setJumpButtons(reference >= 0);
		}
		isBtnFlag	=	false;
	}

	/**
	 * Disables connection and question picking, adding and the connection dialogs, so only the
	 * given record can be changed.
	 */
	public void setEditMode(int refIndex)	{
 		bEditOnly = true;
		enableJumpPanel(false); // also disable panel for question change
		jCbCon.setEnabled(false);
		jCbQue.setEnabled(false);
		btnRecAdd.setEnabled(false);
		btnMultiple.setEnabled(false);
		btnNewCon.setEnabled(false);
		btnExCon.setEnabled(false);
		setReference(refIndex);
	}

	/**
	 * Returns true at once when records exist after an implicit add; otherwise validates and
	 * either saves the fields as a new record (no record shown) or offers to save pending edits.
	 */
	public boolean	checkRecords()	{
		boolean	bOk = false;
		if (record.size() > 0)	{
			if (bImplicitSelection)	{
				return true;
			}
		}
		if (validateData(true))	{
			if	(reference	<	0)	{
				mouseFlag = false;
				bOk = saveRecord(true);
			}
			else
				bOk = changesAccepted();
		}
 		return bOk;
	}

	public void	setStatusButton(eSwingButton	btn)	{
		btnReference = btn;
	}

	/**
	 * Returns true after an implicit add and false when no record is shown or validation fails;
	 * otherwise asks to save only if values differ from the stored record.
	 */
	public boolean	performAddTask()	{

		boolean bOk = true;
		if (bImplicitSelection)	{
			return bOk;
		}
		int rIndex = reference;
		if (rIndex < 0 || rIndex >= record.size())	{
			return false;
		}
		if (!validateData(false))	{
			return false;
		}

		if (valuesChanged(rIndex))
			if (saveWanted())	{
				mouseFlag = false;
				bOk = saveRecord(false);
			}
		return bOk;
	}

	/**
	 * Releases the selection dialog; a second call does nothing because the field is then null.
	 */
	public void dispose(){
		if (qstSel!=null)	{
			qstSel.dispose();
			qstSel=null;
		}
	}
}
