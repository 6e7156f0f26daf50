/*
 * Modal dialog that walks a user through naming and defining a customized scan across three
 * card-layout pages: a welcome page that takes a name, a details page owned by ConnectionRecord,
 * and a read-only report table built from that page's records. The constructor shows a "Loading"
 * label and starts a thread whose run re-posts itself to the event thread to build the pages, then
 * blocks in setVisible until dispose. actionPerformed moves between pages and sets button states;
 * Finish writes the plan through WritePlan, may execute it, and leaves the result in newChannel
 * for getChannel. The lxmp connection is shared by these steps and closed through LxmpClose.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CustomWizardComp extends JDialog implements ActionListener,MouseListener,Runnable
{
	Container contentPane;
	eSwingPanel pnlMain;
	CardLayout card;
	eSwingPanel pnlWelcome;
	eSwingTextField jTfName;
	eSwingLabel lbName;
	ConnectionRecord conRecord;
	eSwingPanel pnlLabelText;
	eSwingPanelFrame pnlDetails;
	eSwingPanel wrapLabelPanel;
	eSwingPanel pnlImage;
	eSwingPanel innerImagePanel;
	eSwingPanel pnlOutImg;
	eSwingPanel pnlWel;
	

	/**
	 * Column titles for the report table, which is built over the same record rows that WritePlan
	 * reads at indexes 2 to 5.
	 */
	String label[]={"Connection","Questions","Repeating","Interval","Start Time","End Time"};
	/**
	 * Column widths taken from the headers on the first report build, while element 0 is still
	 * zero, and reused on later builds.
	 */
	int iHdrWidth[]={0,0,0,0,0,0};
	String sTitle = "Customized Scan Wizard";
	eSwingLabel lbDetail;
	eSwingLabel lbDetails1;
	eSwingPanel pnlReport;
	eSwingPanel pnlEmpty;
	eSwingPanel pnlButton;
	eSwingButton btnNext;
	eSwingButton btnBack;
	eSwingButton btnCancel;
	eSwingButton btnFinish;
	
	int width;
	int height;
	LxActionListener lxAxnLis;
	LxmpConnection lxmp;
	/**
	 * Rows from conRecord.getRecords; each element is a Vector, and WritePlan pairs element i with
	 * element i of vQuest.
	 */
	Vector record;
	Frame frame;
	Cursor myCursor = null;
	Container conPane;
	
	JTable reportTable;
	JScrollPane scrollPane;
	int RESIZE = JTable.AUTO_RESIZE_OFF;
	int HSCROLL = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
	int VSCROLL = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
	String text = "This wizard helps to create a customized scan.";
	WrappingLabel textLabel;

	String titleString;
	private static final  String msgTitle = "Customized Scan";
	eSwingLabel lbReport;
	eSwingPanel pnlLabelReport;
	eSwingButton btnImage;
	ImageIcon imgIcon;
	boolean mouseFlag = false;
	
	String[] existingPlans;
	/**
	 * Value returned by getChannel; set by Finish or by the existing-plan path on the welcome
	 * page, and nulled on cancel or on any failure.
	 */
	Channel newChannel=null;
	Plan plan;
	Folder fParent;
	boolean planSuccess;
	
	String sUserName;
	String sService;
	
	Vector vQuest;
	MyTableModel tabMod;
	
	eSwingLabel loadLabel = new eSwingLabel( "Loading" );
    /**
     * Report row to reselect when the report is rebuilt, where -1 means none; Back also passes it
     * to conRecord.setReference.
     */
    private int iLastSelection = -1;

	public CustomWizardComp(Frame frame, Folder folder, String title, int width, int height, LxActionListener lxListener, LxmpConnection lxmp)
	{
		// The dialog's owner is LxPortal.parentFrame; the frame argument is stored, but
		// initializeDialog replaces it with the Frame found above the content pane.
		super(LxPortal.parentFrame,title,true);
		this.frame = frame;
		this.titleString=title;
		this.fParent = folder;
		this.width = width;
		this.height = height;
		this.lxAxnLis = lxListener;
		setSize(new Dimension(this.width, this.height));
		setDialogLocation(this.width,this.height);
		setResizable(false);
		contentPane = getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    conPane = contentPane;
		vQuest = new Vector();
		record = new Vector();
		this.lxmp=lxmp;
		
		loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(loadLabel, BorderLayout.CENTER);
		
		contentPane.validate();
		// Modal setVisible blocks until dispose, so this thread queues the panel building on the
		// event thread while the "Loading" label is on screen.
		new Thread(this, "CustomWizardComp").start();
	    setVisible(true);
	}
	
	public void run()
	{
		// The first call comes from the helper thread and only posts this runnable to the event
		// queue; the second call runs on the event thread and builds the pages there.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(this);
			return;
		}
		initializeDialog();
		synchronized (this)
		{
			contentPane.remove(loadLabel);
			contentPane.add(pnlMain, BorderLayout.CENTER);
			contentPane.add(pnlButton, BorderLayout.SOUTH);
			contentPane.validate();
			jTfName.requestFocus();
		}
	}
	
	private void initializeDialog()
	{
		loadLabel.setText( "Initializing customized scan settings..." );
		
		// Find the enclosing frame
		while ( !(conPane instanceof Frame) ) conPane = conPane.getParent();
		// The walk goes content pane, layered pane, root pane, this dialog, then its owner, so
		// frame becomes the first Frame in that chain.
		frame = (Frame) conPane;
		
		pnlMain = new eSwingPanel(false);
		pnlMain.setMinimumSize(new Dimension(width,height));
		pnlMain.setPreferredSize(new Dimension(width,height));
		pnlMain.setBounds(0, 0, width, height);
		
		//image button
		btnImage = new eSwingButton("");
		btnImage.setBounds(0, 0, 50, 50);
		btnImage.setBorder(null);
		
		//panel for inner image panel
		innerImagePanel = new eSwingPanel(false);
		innerImagePanel.setLayout(new FlowLayout());
		
		//panel for outer image panel
		height=height-50;
		pnlOutImg = new eSwingPanel(60, height, false);
		pnlOutImg.setMinimumSize(new Dimension(60,height));
		pnlOutImg.setPreferredSize(new Dimension(60,height));
		pnlOutImg.setBounds(0, 0, 60, height);
		pnlOutImg.setLayout(new BorderLayout());
		height=height+50;
		
		imgIcon = null;
		// If the image cannot be loaded the icon stays null and the button shows no picture.
		Image imgTemp = LxPortal.loadImage("/html/CustomizedChannels32.gif");
        if (imgTemp != null) { 
            imgIcon = new ImageIcon(imgTemp);
        }
        btnImage.setIcon(imgIcon);
		
		card = new CardLayout(5,5);
		pnlMain.setLayout(card);
		
		//panel for welcome
		pnlWelcome = new eSwingPanel(true);
		pnlWelcome.setLayout(new BorderLayout());
		
		//panel for wel
		pnlWel = new eSwingPanel(false);
		pnlWel.setLayout(new FlowLayout());
		
		// for wrapping label
		wrapLabelPanel = new eSwingPanel(false);
		wrapLabelPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
		
		//custom scan name label and textfield
		jTfName = new eSwingTextField();
		jTfName.setBounds(0,0,100,21);
		
		textLabel = new WrappingLabel(text);
		textLabel.setBounds(0,0,width-120,80);
		
		lbName = new eSwingLabel("Customized scan name");
		lbName.setBounds(0,0,160,23);
		
		pnlLabelText = new eSwingPanel(width-120, 50, false);
		pnlLabelText.add(lbName);
		pnlLabelText.add(jTfName);
		
		wrapLabelPanel.add(textLabel);
		
		pnlImage = new eSwingPanel(width-120, 70, false);
		pnlImage.setMinimumSize(new Dimension(width-120,70));
		pnlImage.setPreferredSize(new Dimension(width-120,70));
		pnlImage.setBounds(0,0,width-120, 70);

		pnlWel.add(wrapLabelPanel);
		pnlWel.add(pnlImage);
	
		pnlWel.add(pnlLabelText);
		
		pnlWelcome.add(pnlWel, BorderLayout.CENTER);
		
		innerImagePanel.add(btnImage);
		pnlOutImg.add(innerImagePanel, BorderLayout.NORTH);
		pnlWelcome.add(pnlOutImg, BorderLayout.WEST);
		
		// The details panel is sized 10 pixels smaller each way than the dialog, so 500 by 400
		// gives 490 by 390, and both fields are restored after.
		width=width-10;
		height=height-10;
		//added for details panel
		conRecord = new ConnectionRecord(this, width, height, titleString, lxAxnLis, lxmp,false, fParent);
		conRecord.setMinimumSize(new Dimension(width,height));
		conRecord.setPreferredSize(new Dimension(width,height));
		conRecord.setBounds(0, 0, width, height);
		width=width+10;
		height=height+10;
		
		//added for report tab
		lbReport = new eSwingLabel("Overview of selected questions");
		lbReport.setBounds(0,0,150,23);
		
		pnlLabelReport = new eSwingPanel(false);
		pnlLabelReport.setLayout(new java.awt.FlowLayout());
		pnlLabelReport.add(lbReport);
		
		pnlReport=new eSwingPanel(true);
		pnlEmpty=new eSwingPanel(false);
		pnlReport.setLayout(new BorderLayout());
		
		pnlReport.add(pnlLabelReport, BorderLayout.NORTH);
			
		// Card order is the add order, Welcome, Details, Report; Back and Next move through it
		// with previous and next, so the button logic depends on this order.
		pnlMain.add(pnlWelcome, "Welcome");
		pnlMain.add(conRecord, "Details");
		pnlMain.add(pnlReport, "Report");
		
		//panel for buttons
		int panelHeight=40;
		pnlButton = new eSwingPanel(width, panelHeight, false);
		pnlButton.setMinimumSize(new Dimension(width,panelHeight));
		pnlButton.setPreferredSize(new Dimension(width,panelHeight));
		pnlButton.setBounds(0, 0, width, panelHeight);

		pnlButton.setLayout(new FlowLayout( java.awt.FlowLayout.RIGHT));

		btnBack= new eSwingButton("<Back");
		btnBack.setToolTipText( "Press here to go to the previous screen");
		
		btnNext= new eSwingButton("Next>");
		btnNext.setToolTipText( "Press here to go the next screen");
		
		btnCancel = new eSwingButton("Cancel");
		btnCancel.setToolTipText( "Press here to cancel the creation of customized scan");

		btnFinish= new eSwingButton("Finish");
		btnFinish.setToolTipText( "Press here to finish the creation of customized scan");
		
		pnlButton.add(btnBack);
		pnlButton.add(btnNext);
		pnlButton.add(btnFinish);
		pnlButton.add(btnCancel);
		
		btnBack.addActionListener(this);
		btnNext.addActionListener(this);
		btnCancel.addActionListener(this);
		btnFinish.addActionListener(this);
		
		// Start state for the welcome page: only Next is enabled.
		btnNext.setEnabled(true);
		btnFinish.setEnabled(false);
		btnBack.setEnabled(false);
		
		// Closing the window runs the overridden dispose, which also releases the details panel
		// and closes the connection.
		this.addWindowListener(new java.awt.event.WindowAdapter(){
			public void windowClosing(java.awt.event.WindowEvent evt){
				dispose();
			}
		});
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);		
	}
	
	/**
	 * Handles the four buttons; after each card move the page is found by which panel isShowing,
	 * and button states are set for that page.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == btnBack)
		{
			card.previous(pnlMain);
			
			btnFinish.setEnabled(false);
			if(pnlWelcome.isShowing())
			{
				btnBack.setEnabled(false);
				btnNext.setEnabled(true);
				btnFinish.setEnabled(false);
			}
			// Going back from Report lands on Details; the report's selected row, or 0 if none, is
			// kept and passed to conRecord.setReference.
			if(conRecord.isShowing())
    		{
				iLastSelection = reportTable.getSelectedRow();
    			if(iLastSelection < 0) iLastSelection = 0;
		        conRecord.setReference(iLastSelection);
    		}
			btnNext.setEnabled(true);
		}
		else if(ae.getSource() == btnNext)
	    {
		    // Next on Details stops if performAddTask returns false; otherwise the report is
		    // rebuilt from fresh records and questions, and the old scroll pane is removed first
		    // so pnlReport holds one table.
		    if(conRecord.isShowing())
	    	{
		    	if(conRecord.performAddTask()==false)
					return;
		    	record = conRecord.getRecords();
				
				vQuest = conRecord.getSelectedQuestions();
				Vector columns = new Vector();
				for(int i = 0; i < label.length; i++){
					columns.addElement(label[i]);
				}
					
				if(scrollPane != null) 
 				{
       				pnlReport.remove(scrollPane);
       				scrollPane = null;
       			}
				
				tabMod = new MyTableModel(record, columns);
				reportTable = new JTable( tabMod );
				
				reportTable.getTableHeader().setReorderingAllowed(false);
				reportTable.setAutoResizeMode(RESIZE);
				reportTable.setPreferredScrollableViewportSize(new Dimension(width-20, height-40));
	           	
				// Disabled so the user cannot select in it; the selection is still set in code
				// below to mark iLastSelection.
				reportTable.setEnabled(false);
	           	scrollPane = new JScrollPane(reportTable);
	           	scrollPane.setHorizontalScrollBarPolicy(HSCROLL);
		        scrollPane.setVerticalScrollBarPolicy(VSCROLL);
		        pnlReport.add(scrollPane,BorderLayout.CENTER);
		        	
		        if(iHdrWidth[0] == 0)			
		   			TableView.setHeaderWidth(reportTable, label, iHdrWidth);			
				
			    TableView.calcColumnSizes(reportTable, iHdrWidth);
			    reportTable.clearSelection();
			    
		    	// Clamps the saved row: with 3 records and iLastSelection 5 it becomes 0; with no
		    	// records it becomes -1 and no row is selected.
		    	if(record.size() > 0)  
	    		{
	    			if(iLastSelection < 0 || iLastSelection >= record.size())
	    				iLastSelection = 0;
	    		}
		    	else
		    		iLastSelection = -1;
		    	
		    	if(iLastSelection >= 0)
		    		reportTable.setRowSelectionInterval(iLastSelection,iLastSelection);
			    
		        card.next(pnlMain);
	    	}
	    	else if(pnlWelcome.isShowing())
	    	{
	    		// The details panel receives the Next button before it is shown.
	    		conRecord.setStatusButton(btnNext);
				String name=jTfName.getText().trim();
							
				// An empty name gets the "valid name" message; a name with a rejected character,
				// or ending in an underscore, gets the special-characters message.
				if(isValidString(name) == false )
				{
					String msg = "Special characters are not allowed.";
					if(name.length() <=0)					
						msg = "Please enter a valid name.";
					myMesg(0,msg);
					jTfName.setText("");
					return;				
				}
					
				// Reject names already used by a node in the parent folder
				if(lxAxnLis.checkDuplicateName(fParent,name, fParent) == true)
				{
					myMesg(0,"Node with name "+name+" already existing.\n"+"Please choose another name.\n");
					jTfName.setText("");
					return;
				}
				
				try
				{
					lxmp.openLxmpConnection();
					// The plan key is name@PROFILE@hostName with kind "cust"; if it exists, a
					// channel around that plan is returned through getChannel and the dialog
					// closes without writing a plan.
					if(Plan.isPlanExisting(lxmp,name + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName,"cust") == true)
  				{
  					LxPortal.writeLog(this,"existing customized scan "+name+" [node will be added]",2);		
  					newChannel = new Channel(4);
  					plan = new Plan(1, name, lxmp
  							,""); 
  					newChannel.setLxFolderName(name);
  					newChannel.setChannelPlan(plan);
  					plan.cleanPlan();
  					
  					myMesg(0,"Customized scan already existing.\nNode will be added to the tree.");
  					this.dispose();
  					return;
  				}	
				}
				catch(JHLException e)
				{
					LxPortal.writeLog(this,e.getMessage(),8);
					myMesg(0,e.getMessage());
					newChannel = null;
					return;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					newChannel = null;
					return;
				}				
				
				card.next(pnlMain);
				if(!btnBack.isEnabled())
					btnBack.setEnabled(true);
					
	    	}
	    	// Reached by both Next paths unless they returned early; a title "T" and name "abc"
	    	// give "T - abc".
	    	setTitle(titleString+ " - " +jTfName.getText().trim());
	    	
	    	// States for the page now showing: Details with no records disables Next, and Report
	    	// enables only Finish and Back.
	    	if(conRecord.isShowing())
    		{
    			btnFinish.setEnabled(false);
    			if(mouseFlag)
    				btnNext.setEnabled(true);
    			if(record==null || record.size() <=0)  
    				btnNext.setEnabled(false);
    		}
    		if(pnlReport.isShowing())
    		{
    			btnNext.setEnabled(false);
    			btnFinish.setEnabled(true);
    		}
    		if(!btnBack.isEnabled())
    			btnBack.setEnabled(true);
    		btnBack.setEnabled(true);
	    }
		else if(ae.getSource() == btnCancel)
	    {
			// Cancel clears the collected data, resets the details panel and returns to Welcome
			// before closing, leaving newChannel null.
			if(record!=null && vQuest!=null)
			{
				record.removeAllElements();
				vQuest.removeAllElements();
				jTfName.setText("");
				setTitle(titleString);
				
				conRecord.resetPanel();
			}
			btnNext.setEnabled(true);
			// CardLayout.next wraps from the last card to the first, so one step from Report or
			// two from Details reaches Welcome.
			while(!pnlWelcome.isShowing())
				card.next(pnlMain);
			LxmpClose();
			newChannel = null;
		    dispose();
	    }
		else if(ae.getSource()==btnFinish)
		{
			// All buttons are disabled while the plan is written; a JHLException re-enables only
			// Back.
			newChannel = new Channel(4);
			btnBack.setEnabled(false);
			btnNext.setEnabled(false);
			btnFinish.setEnabled(false);
			
			try
			{
				newChannel.setLxFolderName( jTfName.getText().trim() );
				lxmp.openLxmpConnection();
				plan = new Plan(0,jTfName.getText().trim(), lxmp
				,"");
				planSuccess = WritePlan();
				if(!planSuccess)
					newChannel = null;
			}
			catch(JHLException e)
			{
				LxPortal.writeLog(this,e.getMessage(),8);
				btnBack.setEnabled(true);
				e.printStackTrace();
				myMesg(0,e.getMessage());
				newChannel = null;
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				newChannel = null;
			}
			
			try
			{
				if(planSuccess)
				{
					// Asked only after WritePlan succeeded; a return of 0 executes the plan under
					// the profile, with the plan name plus "- CustomScan" as the service.
					int nReturn = MessageDialog.yesNoMessage(msgTitle,"Do you want to execute this scan right now?",this);
					if (nReturn == 0)
					{
						sUserName = LxPortal.PROFILE;
						sService = plan.getPlanName();
						plan.executePlan(sUserName,sService + "- CustomScan","Display", null);
						myMesg(1, "Customized scan is being executed.\nCheck progress and view output through the node in the tree.");
					}
				}
			}
			catch(JHLException e)
			{
				LxPortal.writeLog(this,e.getMessage(),8);				
				myMesg(1,e.getMessage());
				newChannel = null;
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				newChannel = null;
			}
			
				// Any failure above, an exception or a plan that WritePlan could not save or
				// check, nulls newChannel, so a caller gets a channel only when nothing failed.
				if(newChannel != null)
					newChannel.setChannelPlan(plan);
			// dispose also closes the connection, so the plan must be executed before this point.
			dispose();
		}
	}

	/**
	 * Type 0 uses the wizard title sTitle; any other type uses msgTitle.
	 */
	private void myMesg(int msgType,String msg)
	{
		String title = msgTitle;
		if(msgType == 0)
			title = sTitle;
		MessageDialog.okMessage(title,msg,this);	
	}
	
	/**
	 * Accepts only non-empty ASCII letters, digits and underscores, not ending in an underscore:
	 * "scan_1" passes, while "scan_", "my scan", "" and null fail.
	 */
	public boolean isValidString(String str)
	{
		String validString="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
				
		if(str!=null)
		{
			int length=str.length();
			if(length>0)
			{
				
				for(int i=0;i<length;i++)
				{
					if(validString.indexOf(str.charAt(i))==-1)
						return false;
				}
				
				if(str.charAt(length-1)=='_') return false;
			}
			else
				return false;
		}
		else
			return false;
		return true;
	}
	
	public void mouseClicked(MouseEvent me)
	{
	}
	public void mousePressed(MouseEvent me)
	{
	}
	public void mouseEntered(MouseEvent me)
	{
	}
	public void mouseReleased(MouseEvent me)
	{
	}
	public void mouseExited(MouseEvent me)
	{
	}
		
	// Shows the lines of the plan's log; returns false if the log could not be read
	private boolean dumpLogFile()
	{
		boolean returnVal = true;
		try 
		{
			// Each log line appears in its own message box; a null log shows nothing and counts as
			// success.
			String[] sTrace = plan.getLogFile();	
			if(sTrace != null)
			{
				for(int i=0; i< sTrace.length; i++)
				{
					myMesg(1,sTrace[i]);				
				}
			}			
		}
		catch(JHLException je)
		{
			LxPortal.writeLog(this,je.getMessage(),8);	
			myMesg(1,je.getMessage());
			returnVal = false;
		}
		return returnVal;
	}
	
	/**
	 * Builds one plan line per record row, then saves and checks the plan; returns true only when
	 * the save succeeded and the check found at least one valid line.
	 */
	private boolean WritePlan()
	{
		boolean returnVal = false;

		PlanWriter pWriter = new PlanWriter();
		String temp = "";
		int count = record.size();
		for(int i = 0; i<count; i++)
		{
			Vector temp1 = (Vector)record.elementAt(i);
			try
				{
					// Rows are paired by index, so vQuest needs an entry for each record row;
					// question elements 1, 2 and 0 and record columns 2 to 5 become the line, with
					// a fixed "0" and an empty string.
					String temp2[] = (String[])vQuest.elementAt(i);	
					try
					{				
						pWriter.writeLine(temp2[1], temp2[2], temp2[0],temp1.elementAt(2).toString(),temp1.elementAt(3).toString(),"0",temp1.elementAt(4).toString(),temp1.elementAt(5).toString(),temp);
					}
					catch(Exception e) {e.printStackTrace();}
					
				}catch(NullPointerException e){e.printStackTrace();}
		}
		
		try
		{
			plan.setPlanData( pWriter.getPlanData() );
			if(returnVal==false)
				returnVal = plan.savePlan();
		}
		catch(JHLException e)
		{
			LxPortal.writeLog(this,e.getMessage(),8);
			myMesg(1,e.getMessage()+" In save scan.");
			return false;
		}
		// A false from savePlan shows the plan's error details and stops before checking.
		if(returnVal == false)
		{
			String sError = plan.getErrorDetails();
			myMesg(1,sError+" during save scan.");
			return false;
		}
	
		int[] iCheck = null;			
		try
		{	
			iCheck = plan.checkPlan();
		}
		catch(JHLException je)
		{
			LxPortal.writeLog(this,je.getMessage(),8);
			myMesg(1,je.getMessage()+" while checking scan.");
			return false;
		}
		// iCheck[0] is the count shown as valid lines: {0, n} returns false, showing the log first
		// when n is not 0; {3, 5} shows "3" and the log, then returns true; {5, 5} and null return
		// true silently.
		if(iCheck != null)
		{		
			if(iCheck[0] == 0)
			{
				if(iCheck[1] != 0)
				{
					if(dumpLogFile() == false)
						return false;
				}
				return false;
			}
			if(iCheck[0] > 0 && iCheck[0] != iCheck[1])
			{
				myMesg(1,"Number of valid lines in the scan is " + iCheck[0]);
				if(dumpLogFile() == false)
					return false;
			}
		}
		return true;
	}

	public Channel getChannel()
	{
		return newChannel;
	}
	
	//this method places the dialog at the centre of the screen
	public void setDialogLocation(int width, int height)
	{
        
		java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers on screen: 1280 by 1024 with a 500 by 400 dialog gives (390, 312).
		this.setLocation((screen.width-width)/2, (screen.height-height)/2);
    }

	/**
	 * Releases the details panel, restores any saved cursor and closes the connection before the
	 * window closes; the fields are nulled after each release.
	 */
	public void dispose()
	{
		if(conRecord != null)
		{
    		conRecord.dispose();
    		conRecord = null;
		}
		if(myCursor != null)
		{
   			setCursor(myCursor);
   			myCursor = null;
		}
		LxmpClose();
		super.dispose();
	}
	final void LxmpClose()
	{
		// lxmp is nulled after closing, so the later call from dispose after Cancel does nothing.
		if(lxmp!=null)
		{
			lxmp.closeLxmpConnection();
			lxmp=null;
		}
	}
}
