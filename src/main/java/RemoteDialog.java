/*
 * Shows a modal dialog that collects server name, port, user ID and password, either to add a new
 * remote server or, through makeVisible, to re-enter the password for an existing OutPost. OK
 * validates the input, starts a timer-driven progress bar and launches an AccessServer thread.
 * That thread resolves the address, checks for duplicates and the Recycle Bin, logs in, and then
 * hands control back to the Swing event thread through remoteServerDone. The thread and the dialog
 * share the report text, the address, the server name, outPost and the cancel and completion
 * flags. Callers read getValues after the modal setVisible returns, and null means nothing was
 * accepted.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * As a TimerListener, the dialog receives one tick per second from eTmr while a logon attempt
 * runs.
 */
public class RemoteDialog extends JDialog
       implements ActionListener, WindowListener, TimerListener 
{
	private eSwingTextField serverTextField;
	private eSwingTextField portTextField;
	private eSwingLabel serverLabel, portLabel;
	private eSwingLabel userLbl,pwordLbl;
	private eSwingTextField userTField;
	private JPasswordField pwordTField;

	private eTimer eTmr = null;
	private eSwingProgressBar epb;
	/**
	 * Number of timer ticks since OK was pressed; it is passed to the progress bar as its current
	 * position.
	 */
	private int iTmrActive;
	/**
	 * Null means no problem has been found so far; any text here is shown to the user and blocks
	 * the result.
	 */
	private String sServerReport;
	private AccessServer doServer;
	private boolean bCancelPressed;
	/**
	 * Set once the attempt has ended, either in remoteServerDone or when the window closes; it
	 * stops a second completion from running.
	 */
	private boolean bCompleted;
	/**
	 * 0 when idle, 1 once the thread has been started, -1 when the thread has finished its work.
	 */
	private int iThreadActive;
	
    private JPanel centerPanel = new JPanel();
    private String IPAddress = "";

    private eSwingButton okButton;
    private eSwingButton cancelButton;
	private Container bigPanel;
	/**
	 * Non-null only while the wait cursor is shown, so the cursor is restored just once.
	 */
	private Cursor myCursor = null;
	private JPanel jpWrk;
	
    /**
     * Stays null until an attempt succeeds; remoteServerDone fills it in.
     */
    private String []returnVals = null;
    
    private String serverText;
    private String portText;
    private String userNameText;
    private String passwordText;
    private String title = "Add Remote Server";
    
    private TestTree pTree;
    private OutPost outPost;
    private Folder fldCur;
    private String fldCurName;
    /**
     * True after makeVisible, which switches validation and logon to the given OutPost instead of
     * creating a new one.
     */
    private boolean bExistingInstance = false;
    /**
     * Parsed from portText during validation, then used by the thread for lookups and logon.
     */
    private int portNo;
   
    private static final int iWlbl = 75, iWtxt = 155, iWdis = 10;
	private static final int AppWidth = 300;
	private static final boolean bDebugging = false;

	/**
	 * pTree may be null, in which case every duplicate and Recycle Bin check is skipped.
	 */
	public RemoteDialog(Frame parent, TestTree pTree, Folder fldCur)
	{
        super(parent, "Add Remote Server", true);
        this.pTree = pTree;
        this.fldCur = fldCur;
        if (this.pTree != null)
		    this.fldCurName = this.fldCur.lxFolderName;

        setResizable(false);
	    addWindowListener(this);

        centerPanel = new JPanel(new BorderLayout(5, 15));
      	centerPanel.setBorder(LxPortal.makeTitledBorder("Details"));
	
	    JPanel p1 = new JPanel(new GridLayout(0, 1));
	    p1.setPreferredSize(new Dimension(30, 110));

		serverLabel = new eSwingLabel("Server Name", iWlbl, 25);
		serverTextField = new eSwingTextField("ServerName", iWtxt, 23);
		serverTextField.setToolTipText("Specify name of server");
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, iWdis/2));
		jpWrk.add(serverLabel);
		jpWrk.add(serverTextField);
		p1.add(jpWrk);

		portLabel = new eSwingLabel("Port", iWlbl, 25);
		portTextField = new eSwingTextField(""+LxPortal.HOSTPORT, iWtxt, 23);
		// setPortEnabled forces the field off when LxPortal.portNumberFixed is set, so the tooltip
		// chosen below matches the field's real state.
		setPortEnabled(true);
		String tip = "Fixed port number for remote server";
		if (portTextField.isEnabled())
		   tip = "Specify port number";
		portTextField.setToolTipText(tip);
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, iWdis/2));
		jpWrk.add(portLabel);
		jpWrk.add(portTextField);
		p1.add(jpWrk);

		userLbl = new eSwingLabel("User ID", iWlbl, 25);
		userTField = new eSwingTextField(LxPortal.PROFILE, iWtxt, 23);
		userTField.setEnabled(false);
		userTField.setToolTipText("Fixed User ID to logon on remote server");
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, iWdis/2));
		jpWrk.add(userLbl);
		jpWrk.add(userTField);
		p1.add(jpWrk);

		pwordLbl = new eSwingLabel("Password", iWlbl, 25);
		pwordTField = new JPasswordField("");
		pwordTField.setToolTipText("Give password for logon on remote server");
		// The plain JPasswordField is given the same font and 155x23 size as the custom text
		// fields so the rows line up.
		pwordTField.setFont(userTField.getFont());
		Dimension dim = new Dimension(iWtxt, 23);
		pwordTField.setSize(dim);
		pwordTField.setMinimumSize(dim);
		pwordTField.setPreferredSize(dim);
		jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, iWdis/2));
		jpWrk.add(pwordLbl);
		jpWrk.add(pwordTField);
		p1.add(jpWrk);

        okButton = new eSwingButton("OK");
        okButton.setToolTipText("Include specified server");
        okButton.addActionListener(this);
        cancelButton = new eSwingButton("Cancel");
        cancelButton.setToolTipText("Quit processing");
        cancelButton.addActionListener(this);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        p2.setPreferredSize(new Dimension(AppWidth, 30));
        p2.add(okButton);
		p2.add(cancelButton);
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The progress bar stays hidden until OK starts an attempt.
		epb = new eSwingProgressBar(AppWidth-40, 25);
		epb.setStepColor(Color.blue);
		epb.setVisible(false);
		p3.add(epb);

		centerPanel.add(p1, BorderLayout.NORTH);
		centerPanel.add(p3, BorderLayout.CENTER);
		centerPanel.add(p2, BorderLayout.SOUTH);

		bigPanel = getContentPane();
		bigPanel.setLayout(new BorderLayout());
		bigPanel.add(centerPanel, BorderLayout.CENTER);
        setDialogSize(AppWidth+50, 260);
	}
	
	public OutPost getOutPost()
	{
		return(outPost);
	}

	/**
	 * Runs the network work off the event thread and writes its results straight into the dialog's
	 * fields.
	 */
	static class AccessServer extends Thread
	{
		final RemoteDialog dialog;
		public AccessServer(RemoteDialog dialog) {
			super("AccessServer");
			this.dialog = dialog;
		}
		
		/**
		 * Asks the server itself for its host name; if the connection cannot be opened or throws,
		 * the typed name is returned unchanged.
		 */
		private String getHostName(String serverTextField, int portNo)
		{
			String name = serverTextField;
			LxmpConnection con = new LxmpConnection(serverTextField, portNo, null);
			try {
				boolean bConnected = con.openLxmpConnection();
				if (bConnected) {
					name = con.getHostName();
					con.closeLxmpConnection();
				}
			} catch(Exception ex) {
			    LxmpUtils.ConsMesg("Exception in RemoteDialog."+"\n"+
			    	LxmpUtils.getExceptionText(ex));
			}
			con = null;
			return(name);
		}
		private void DebgMesg(String m)
		//-----------------------------
		{
			if (!bDebugging)
			   return;
			LxmpUtils.DebgMesg(m);
		}
		
		public void run()
		{
			// A result that starts with the five-character marker "#EXC#" carries error text,
			// which becomes the report, and the address is then cleared.
			dialog.IPAddress = NetworkUtilities.getAddressByNameRemote(dialog.serverText);
			if (dialog.IPAddress != null && dialog.IPAddress.startsWith("#EXC#")) {
			    dialog.sServerReport = dialog.IPAddress.substring(5);
			    dialog.IPAddress = null;
			}
			LxmpUtils.DebgMesg("RemoteDialog: IPaddress = "+dialog.IPAddress);
			if (dialog.IPAddress != null) {
			    String sIdx = "/";
			    int idx = dialog.IPAddress.indexOf(sIdx);
			    String nm = null;
			    if (idx > 0) {
			      nm = dialog.IPAddress.substring(0, idx);
			      dialog.IPAddress = dialog.IPAddress.substring(idx+1);
			    } else {
			      dialog.IPAddress = dialog.IPAddress.substring(1);
			      nm = getHostName(dialog.serverText, dialog.portNo);
			      if (nm == null)
				      nm = dialog.IPAddress;
			    }
			    String nameIP = nm.toLowerCase();
			    String myName = nameIP;
			    // A name that is not an IP address is cut to its first dotted label, so
			    // "host.example.org" becomes "host".
			    if (!LxmpUtils.looksLikeIP(myName)) {
				  StringTokenizer st = new StringTokenizer(myName, ".");
				  int vars = st.countTokens();
				  if (vars > 0)		
				      myName = st.nextToken();
				}
				// When the short name differs from what was typed, it replaces both serverText and
				// the text field, so the result and later messages use it.
				if (!myName.equals(dialog.serverText)) {
				    dialog.serverText = myName;
				    dialog.serverTextField.setText(myName);
				}
				if (myName.equals(nameIP))
				   DebgMesg("Add Remote Server: IP address = "+dialog.IPAddress+"; name = "+myName);
				else
				   DebgMesg("Add Remote Server: IP address = "+dialog.IPAddress+"; name = "+myName+"; full name = "+nameIP);
			}
			if (dialog.IPAddress != null && dialog.pTree != null) {
				// Duplicates are checked here against the resolved address, whereas validation
				// only checked the name.
				if (dialog.pTree.checkDuplicateAddress(dialog.fldCur, dialog.IPAddress, dialog.portNo)) {
					dialog.sServerReport = "Server "+dialog.serverText+" [IP address "+dialog.IPAddress+"]"+
					  " already existing in folder "+dialog.fldCurName+".";
				} else {
					if (dialog.pTree.isNamedItemIsInTrash(dialog.serverText, dialog.IPAddress, dialog.portNo)) {
						dialog.sServerReport = "Server with identical IP address existing in Recycle Bin.";
					}
				}
			} // endif IPaddress
			// A cancel overrides any earlier report, so no logon is tried afterwards.
			if (dialog.bCancelPressed) {
				dialog.sServerReport = "Operation cancelled upon request";
			} // endif bCancelPressed
			// Logon runs only if no report is pending. For an existing instance it reuses outPost;
			// otherwise it creates one. The text returned by doJustLogin becomes the report, so
			// null means success.
			if (dialog.sServerReport == null) {
			    if (!dialog.bExistingInstance) {
			      dialog.outPost = new OutPost(dialog.IPAddress, dialog.serverText, dialog.portNo, 
			    	dialog.userNameText, dialog.passwordText, null);
			    }
		        dialog.sServerReport = dialog.outPost.doJustLogin(dialog.bExistingInstance, -1);
			}
			dialog.iThreadActive = -1;
			// If the dialog was already closed or cancelled, remoteServerDone has already run, so
			// nothing is scheduled.
			if (!dialog.bCompleted) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						dialog.remoteServerDone();
					}
				});
			}
		}
	} // end of AccessServer 
	
    public void actionPerformed(ActionEvent evt) 
	//--------------------------------------------
    {
        String command = evt.getActionCommand();
        // The OK path resets every flag before the thread starts. The timer is created again on
        // each run because remoteServerDone sets eTmr to null.
        if (command.equals("OK")) {
        	if (isValidated()) {
        	    iTmrActive = 0;
        	    bCancelPressed = false;
        	    bCompleted = false;
        	    iThreadActive = 0;
        	    doServer = null;
       	 		if (eTmr == null) {
				    eTmr = new eTimer("rd1", 1000);
				    eTmr.addTimerListener(this);
			    }
		        sServerReport = null;
		        okButton.setEnabled(false);
        		epb.reset();
        		epb.setStep(25);
        		epb.setVisible(true);
			    eTmr.start();
        	    // iThreadActive is set before start, so a Cancel pressed during the attempt takes
        	    // the cancel branch rather than closing the dialog.
        	    iThreadActive = 1;
        	    doServer  = new AccessServer(this);
				doServer.start();
        		myCursor = LxPortal.LxCursor;
        		setCursor(new Cursor(Cursor.WAIT_CURSOR));
        	}
        } else if (command.equals("Cancel")) {
            // With no attempt running, Cancel just closes the dialog.
            if (iThreadActive <= 0 || doServer == null)
        	   dispose();
        	else {
        		// While an attempt runs, Cancel ends it at once with a report; the thread later
        		// sees bCompleted and does not finish a second time.
        		bCancelPressed = true;
        		if (iThreadActive > 0 && !bCompleted) {
        			sServerReport = "Operation cancelled on request";
        			remoteServerDone();
        		}
        	}
        }
    }
    
	/**
	 * Checks run in a fixed order, and the first failure shows a message, focuses the offending
	 * field and returns false. On success, portNo is set and serverText is lowercased.
	 */
	private boolean validateNewInput()
	//--------------------------------
	{
		if (serverText.length() == 0) {
		    myMesg("Server name cannot be empty.");
		    serverTextField.requestFocus();
		    return(false);
		}
		if (portText.length() == 0) {
		    myMesg("Port cannot be empty.");
		    portTextField.requestFocus();
		    return(false);
		}
		if (userTField.getText().length() == 0) {
			 myMesg("User name cannot be empty.");
			 userTField.requestFocus();
			 return(false);
		}
		// A password must have at least 4 characters; for example, "abc" is rejected.
		if (passwordText.length() < 4) {
			myMesg("Password should be at least 4 characters.");
		    pwordTField.requestFocus();
		    return(false);
		}
		try {
		     portNo = Integer.parseInt(portText);
		} catch (NumberFormatException exc) {
		     myMesg("Port number should consist of digits.");
		     portTextField.requestFocus();
		     return(false);
	    }
		// The local host name, in either of its two forms, combined with the host port is refused.
		if (portNo == LxPortal.HOSTPORT &&
		    (serverText.equalsIgnoreCase(LxPortal.HOSTNAME) ||
		     serverText.equalsIgnoreCase(LxPortal.sHostName))) {
			myMesg("Local server not allowed.");
		    portTextField.requestFocus();
		    return(false);
		}
		
		String sb1;
		// The name is lowercased before the duplicate checks.
		serverText = serverText.toLowerCase();
		if (pTree != null) {
			sb1 = null;
			if (pTree.checkDuplicateName(fldCur, serverText))
			   sb1 = "Server already existing in folder "+fldCurName+".";
		    else if (pTree.isNamedItemIsInTrash(serverText, null, portNo))
		   	   sb1 = "Server existing in Recycle Bin.";
		    if (sb1 != null) {
			   myMesg(sb1);
			   serverTextField.requestFocus();
			   return(false);
			}
		}
		return(true);
	}
	
    /**
     * Copies the field texts into the String fields that the thread and remoteServerDone read.
     */
    private boolean isValidated()
	//---------------------------
    {
        serverText = serverTextField.getText().trim();
        portText = portTextField.getText().trim();
        userNameText = userTField.getText().trim();
        passwordText = new String(pwordTField.getPassword());
        // For an existing server, only the password length and the port digits are checked, and
        // the new password is stored on outPost straight away.
        if (bExistingInstance) {
        	if (passwordText.length() < 4) {
   				myMesg("Password should be at least 4 characters.");
   				pwordTField.requestFocus();
   		    	return(false);
   			}
   			try {
   			     portNo = Integer.parseInt(portText);
   			} catch (NumberFormatException exc) {
   			     myMesg("Port number should consist of digits.");
   			     portTextField.requestFocus();
   			     return(false);
   			}
   			outPost.setPassword(passwordText);
        } else {
        	if (!validateNewInput())
        	   return(false);
        }
        return(true);
    }
    
    private void myMesg(String mesg)
    //------------------------------
    {
        MessageDialog.okMessage(title, mesg, this);
    }
	
    public String[] getValues() 
	//-------------------------
    {
       return returnVals;     
    }

    /**
     * Centers the dialog; on a 1920x1080 screen, width 350 and height 260 give x = 785 and y =
     * 410.
     */
    protected void setDialogSize(int width, int height)
	//-------------------------------------------------
	{
	  Toolkit kit = Toolkit.getDefaultToolkit();
	  Dimension screenSize = kit.getScreenSize();

	  int screenHeight = screenSize.height;
	  int screenWidth = screenSize.width;

	  setBounds((screenWidth-width)/2, (screenHeight-height)/2, width, height);
	}

    /**
     * Both flags are set, so a running thread does not schedule remoteServerDone. If the thread
     * has not yet reached its cancel check, it also sets a cancel report and skips logon.
     */
    public void windowClosing(WindowEvent e)
	//--------------------------------------
    {
        bCompleted = true;
        bCancelPressed = true;
    	if (eTmr != null) {
           eTmr.stop();
           eTmr = null;
        }
        if (myCursor != null) {
    	  setCursor(myCursor);
    	  myCursor = null;
        }
        dispose();
    }

    public void windowIconified(WindowEvent e)
	//----------------------------------------
    {
    }

    public void windowDeiconified(WindowEvent e)
	//------------------------------------------
    {
    }

    public void windowClosed(WindowEvent e)
	//-------------------------------------
    {
    }

    public void windowActivated(WindowEvent e)
	//----------------------------------------
    {
    }

    public void windowDeactivated(WindowEvent e)
	//------------------------------------------
    {
    }

    public void windowOpened(WindowEvent e)
	//-------------------------------------
    {
    }

    public void setServerNameEnabled(boolean flag)
	//--------------------------------------------
    {
        serverTextField.setEnabled(flag);
    }

    /**
     * The global fixed-port setting overrides the requested flag.
     */
    public void setPortEnabled(boolean flag)
	//--------------------------------------
    {
    	if (LxPortal.portNumberFixed)
    	    flag = false;
        portTextField.setEnabled(flag);
    }

    public void setUserNameEnabled(boolean flag)
	//------------------------------------------
    {
        userTField.setEnabled(flag);
    }
    
    public void setPasswordEnabled(boolean flag)
	//------------------------------------------
    {
        pwordTField.setEnabled(flag);
    }
    
    
    
    public void setServerNameText(String val)
	//---------------------------------------
    {
        serverTextField.setText(val);
    }

    public void setPortText(String val)
	//---------------------------------
    {
        portTextField.setText(val);
    }

    public void setUserNameText(String val)
	//-------------------------------------
    {
        userTField.setText(val);
    }

    public void setPasswordText(String val)
	//-------------------------------------
    {
    	pwordTField.setText(val);
    }

    /**
     * Runs on the event thread and at most once per attempt because of the bCompleted guard. It
     * resets the progress UI, cursor and thread state before judging the result.
     */
    final void remoteServerDone()
    //---------------------------
    {
    	if (bCompleted)
    	   return;
    	bCompleted = true;
    	okButton.setEnabled(true);
    	eTmr.stop();
    	eTmr = null;
    	epb.setVisible(false);
    	if (myCursor != null) {
    	   setCursor(LxPortal.LxCursor);
    	   myCursor = null;
        }

        doServer = null;
        bCancelPressed = false;
	    iThreadActive = 0;
	    // After a successful logon, the address reported by the remote connection is checked again
	    // against the local address, the folder and the Recycle Bin.
	    if (sServerReport == null && pTree != null) {
	    	LxmpConnection con = null;
			try {
				 con = outPost.getLxmpLoginRemote();
			} catch (Exception ioex) {
			}
		    // If no connection is returned, this text stands in for the address in the checks
		    // below.
		    String serverAddress = "?#?";
			if (con != null)
			    serverAddress = con.LOC_getServerAddress();
		    if (pTree.MyIPaddress.equalsIgnoreCase(serverAddress)) {
	        	sServerReport = "Server "+serverText+" [IP address "+serverAddress+"] is identical to local server.";
		    } else if (pTree.checkDuplicateAddress(fldCur, serverAddress, portNo)) {
			    sServerReport = "Server "+serverText+" [IP address "+serverAddress+"]"+
				   " already existing in folder "+fldCurName+".";
		    } else if (pTree.isNamedItemIsInTrash(serverText, serverAddress, portNo)) {
		    	sServerReport = "Server with specified IP address existing in Recycle Bin.";
		    }	
	    }
        // The result order is address, lowercased name, port text, user and password; disposing
        // the dialog makes the modal setVisible return.
        if (sServerReport == null) {
           // Order of the returned values: address, name, port, user, password.
           returnVals = new String [5];
           returnVals[0] = IPAddress;
           returnVals[1] = serverText.toLowerCase();
           returnVals[2] = portText;
           returnVals[3] = userNameText;
           returnVals[4] = passwordText;
           dispose();
        } else {
           // On failure, the report is shown, a connection is dropped and a newly created OutPost
           // is discarded, while the dialog stays open for another try.
           myMesg(sServerReport);
           if (outPost != null) {
        	   try { outPost.disconnect(); } catch (Exception ioex) {}
        	   if (!bExistingInstance)
        		  outPost = null;
           }
           serverTextField.requestFocus();
        }

    }
    
    /**
     * Ticks are ignored once the timer has been cleared or the bar is full. Otherwise the bar
     * advances to the tick count, so after 3 seconds it is at position 3.
     */
    public void timerTicked(String name) 
	//-------------------------------------
	{
		if (eTmr == null)
		    return;
		if (epb.isComplete())
		   return;
		iTmrActive++;
		epb.progress(iTmrActive);
	}
    
    /**
     * Prepares the dialog for an existing OutPost, where only the password, and the port if
     * bEnablePort is set, can be edited. The modal setVisible blocks until the dialog is disposed.
     */
    public void makeVisible(OutPost outPost, boolean bEnablePort)
	//-----------------------------------------------------------
	{
		    setServerNameEnabled(false);
		    setServerNameText(outPost.getRemoteHost());
		    setPortEnabled(bEnablePort);
		    setPortText(""+outPost.getRemotePort());
		    setUserNameEnabled(false);
		    setUserNameText(outPost.getUserName());
		    setPasswordEnabled(true);
		    setPasswordText("");
		    
		    this.outPost = outPost;
		    bExistingInstance = true;
		    String Tcaption = "Change Password";
		    // The title "Confirm Remote Logon" is used when the port is editable; otherwise it is
		    // "Change Password".
		    if (bEnablePort)
		       Tcaption = "Confirm Remote Logon"; 
		    setTitle(Tcaption);
		    setVisible(true);
		    // A non-null result means the logon succeeded, so the tree is flagged as changed.
		    if (getValues() != null) { // modified
		           LxPortal.LxTreeChanged = true;
		    }		
	}
}
