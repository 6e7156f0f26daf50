import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Modal dialog around one CustomerDetails panel. After it closes, the caller reads the result
 * through wasCanceled(), getEmailAddr(), getDetails() and getError().
 */
public class CustomerDetailsDialog
	 		extends JDialog
	 		implements ActionListener
{
  Container contentPane, conPane;
  eSwingButton okButton, cancelButton;
  eSwingButton nextButton, backButton;
  
  eSwingLabel titleLabel;
  CustomerDetails customerDetails;
	eSwingPanel labelPanel, buttonPanel;

  int DIALOGWIDTH = 460;
  int DIALOGHEIGHT = 295;
  int iHbtn = 35;
  
  String customerData;
  private String emailAddr = null;
 
	/**
	 * The values held in memory */
  public String[] curData = null;
	eSwingPanelFrame mainPanel;
  CardLayout cardLayout;
  String regStrings = "str0";
  String regStrings1 = "str1";
  Frame frm;
	
	/* name of selected service */
	String impService;
	
	String xmlCustomerData = null;
	String xmlDtd;
	
	// Indicates a read error - deal with it
	String sReadError;
  
  // True if Cancel button pressed
  private boolean bIsCanceled;
  
  private LxmpConnection lxmpCon;


	// Constructor; impService is null for a new registration
	public CustomerDetailsDialog(Frame fr, LxmpConnection registrationLxmpCon, 
                               String title, String impService, boolean showManyMsgs) 
	{
    // Modal, so making the dialog visible blocks the caller until one of the dispose() calls
    // below.
    super(fr, title, true);
    
    this.impService = impService;
    
    customerData = new String();
    
    setResizable(false);
    
    this.lxmpCon = registrationLxmpCon;
    // A null connection falls back to the portal login connection.
    if (this.lxmpCon == null)
      this.lxmpCon = LxPortal.lxmpLogin;
    
		// The window is the content area plus the button strip: 460 x (295 + 35) = 460 x 330. It
		// is centred using the 295 height only.
		setSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT+iHbtn));
		setDialogLocation(DIALOGWIDTH, DIALOGHEIGHT);
    
    cardLayout = new CardLayout();

    mainPanel = new eSwingPanelFrame(DIALOGWIDTH, DIALOGHEIGHT, "Customer Details");
    mainPanel.setMinimumSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
    mainPanel.setPreferredSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
	 	mainPanel.setBounds(0, 0, DIALOGWIDTH, DIALOGHEIGHT);
		mainPanel.setInsets(new Insets(10, 5, 5, 10));
    mainPanel.setLayout(cardLayout);

		labelPanel = new eSwingPanel(DIALOGWIDTH, DIALOGHEIGHT/12, false);
		labelPanel.setLayout(new FlowLayout());
    
		buttonPanel = new eSwingPanel(DIALOGWIDTH, iHbtn, false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setMinimumSize(new Dimension(DIALOGWIDTH, iHbtn));
		buttonPanel.setPreferredSize(new Dimension(DIALOGWIDTH, iHbtn));
	 	buttonPanel.setBounds(0, 0, DIALOGWIDTH, iHbtn);

    // Create the customer details panel
    customerDetails = new CustomerDetails(this.lxmpCon, impService, this, showManyMsgs);
    
    // Deal with a read error (eg stored xml corrupt)
    sReadError = customerDetails.sReadError;
    // On a read error the constructor stops here, so the buttons, panels and listeners are never
    // created and the dialog has no content.
    if (sReadError != null)
      return;

    okButton = new eSwingButton("OK");
    okButton.setToolTipText("Press here to end the editing of customer details");
    nextButton = new eSwingButton("Next>");
    nextButton.setToolTipText("Press here to go to the next screen");
    backButton = new eSwingButton("<Back");
    backButton.setToolTipText("Press here to go to the previous screen");
    cancelButton = new eSwingButton("Cancel");
    cancelButton.setToolTipText("Press here to cancel the edited customer details");
    titleLabel = new eSwingLabel("Please enter values in the textfields");
    
		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);
    buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
    
		contentPane = this.getContentPane();

    conPane = contentPane;
		// A dialog's parent is its owner, so this walk ends at the owner Frame. It would throw
		// NullPointerException if no Frame were above the content pane.
		while (!(conPane instanceof Frame)) {
		  conPane = conPane.getParent();
		}
		frm = (Frame)conPane;
		
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
    
    mainPanel.add(customerDetails, "Please register now");

		okButton.addActionListener(this);
		nextButton.addActionListener(this);
		backButton.addActionListener(this);
		backButton.setVisible(false);
		cancelButton.addActionListener(this);
    
    WEH weh = new WEH(this);

    addWindowListener(weh);
    
    cardLayout.next(mainPanel);
    
    
    if (impService != null)
      // For Update register
      customerDetails.setExistingValues();
    
		// Only OK and Cancel are offered. Back and Next stay hidden.
		backButton.setVisible(false);
    nextButton.setEnabled(false);
    nextButton.setVisible(false);
		doLayout();
	}
   
  
  /**
   * Sets the initial values in the dialog.
   * <p>
   * If it fails, use getError() to find what it was.
   * @param aCustomerDetails the details to take the initial data from
   * @param aOldLxmpCon the previous connection (can be null)
   */
  public void setInitialValues(CustomerDetails aCustomerDetails,
                               LxmpConnection aOldLxmpCon)
  {
    customerDetails.setInitialData(aCustomerDetails, aOldLxmpCon);
    
    sReadError = customerDetails.sReadError;
  }

  /**
   * Set the parameter LxmpConnection <p>
   * @param aLxmpCon new LxmpConnection to use
   */
  public void setLxmpCon(LxmpConnection aLxmpCon)
  {
    lxmpCon = aLxmpCon;
  }
  
  /**
   * Get the stored email address. <p>
   * @return emailAddress stored after customer clicked on OK or Cancel.
   */
  public String getEmailAddr()
  {
    return emailAddr;
  }
  

	/**
	 * Called for "OK" or "Cancel" buttons.
	 */
  public void actionPerformed(ActionEvent e) 
	{
    if (e.getSource() == okButton)
		{
      // The OK flag is raised only while the values are checked and stored. It is lowered again
      // after this block on every path.
      customerDetails.setOKPressed(true);
			if (customerDetails.isShowing())
      {
        if (impService == null)
        // Initial Register
        {
          // A null result means the values were not accepted. The dialog then stays open for
          // correction.
          String tmpEmail = customerDetails.checkValues(true, false);
          
          if (tmpEmail != null)
          {
            // The email and current values are kept only when storing succeeds. The dialog closes
            // either way.
            if (customerDetails.storeInformation(lxmpCon))
            {
              emailAddr = tmpEmail;
              curData = customerDetails.getCurrentValues();
            }
            // Allow connection to be GCed
            lxmpCon = null;
            this.dispose();
          }
        }
        else
        // Update Register
        {
          customerDetails.lastParameterChanged();
          
          // A null result leaves the dialog open.
          customerData = customerDetails.getParameters(true, true);
          
          if (customerData != null)
          {
            if (customerDetails.storeInformation(lxmpCon))
            {
              // The DTD is loaded only after a successful update. Without it getDetails() returns
              // null, so initial registration never yields XML.
              getXmlDtd("service_info.dtd");
            }
            
            // Allow connection to be GCed
            lxmpCon = null;
            this.dispose();
          }
        }
      }
      customerDetails.setOKPressed(false);
    }
		else if (e.getSource() == cancelButton)
		{
      // Cancel also records the email typed so far, for initial registration only.
      bIsCanceled = true;
      customerData = null;
      if (impService == null)
        // Initial Registration
        emailAddr = customerDetails.getEmailAddress();

      // Allow connection to be GCed
      lxmpCon = null;
			this.dispose();
		}
	}
  
  /**
   * Return true if the customer did cancel.
   * @return true if the registration was cancelled
   */
  public boolean wasCanceled()
  {
    return bIsCanceled;
  }
  
  /**
   * Return any error which might have occurred.
   * <p>
   * This is null if there were no errors or else a message.
   * @return Error text or null
   */
  public String getError()
  {
    if (customerDetails == null)
      return null;
    
    return customerDetails.getError();
  }
  
  /**
   * Get the xml details; the caller should decide how
   * the data is processed after the user has ended from the form.
   * @return Customer xml; null if no data or no DTD
   */
  public String getDetails()
  {
    // Both the customer part and the DTD are needed. For example, after a cancel customerData is
    // null and this returns null.
    if (customerData == null || xmlDtd == null)
      return null;
    
    // Services and Server details will definitely follow the customer data
    String srvDetails = customerDetails.getServiceDetails(null);
    String aDetails = customerDetails.getServerDetailsXml();
    
    if (aDetails == null)
      aDetails = "";
    
    // The output order is: DTD, root open tag, server details (or empty), customer data, service
    // details, root close tag.
    xmlCustomerData = xmlDtd +
                      "<service_info>\n" + aDetails + 
                      customerData + srvDetails + 
                      "</service_info>\n";
    
    return xmlCustomerData;
  }
  
  /**
   * Closing with the X button acts like Cancel, but it does not record an email address.
   */
  public static class WEH extends WindowAdapter
  {
    final private CustomerDetailsDialog parent;
    public WEH(CustomerDetailsDialog parent)
    {
      this.parent = parent;
    }
	
    /**
     * Called when the window is being closed
     * by clicking on the X button.
     * Apply CANCEL operation. <p>
     */
    public void windowClosing(WindowEvent e) 
    {
      parent.bIsCanceled = true;
      parent.customerData = null;
      // Allow connection to be GCed
      parent.lxmpCon = null;
      parent.dispose();
    }
    
    /**
     * Called after the window has been opened; nothing to do.
     */
    public void windowOpened(WindowEvent e)
    {
    }
  } // End inner class WEH
  
  public void setDialogLocation(int wid, int hei)
  {
    Dimension win = Toolkit.getDefaultToolkit().getScreenSize();
    // Integer centring. For example, a 1280-wide screen and a 460-wide dialog give x = (1280 -
    // 460) / 2 = 410. This goes negative if the screen is smaller than the dialog.
    int x = (win.width - wid) / 2;
    int y = (win.height - hei) / 2;
    this.setLocation(x, y);
  }

  /**
   * Fills xmlDtd from a file in the server's ChannelsStore folder. On any failure xmlDtd is left
   * null.
   */
  private void getXmlDtd(String aFile)
  {
    StringBuffer sbLines = new StringBuffer();
    String sLine = null;
    String sFileName = "ChannelsStore/" + aFile;
    
    // Reset first, so a failed read never leaves an older DTD in place.
    xmlDtd = null;
    
    try
    {
      // Files the server does not report are silently skipped, leaving xmlDtd null.
      if (lxmpCon.isServerFile(sFileName))
      {
        getFilefromServer getFile = new getFilefromServer(lxmpCon, sFileName);
        
        if ((sLine = getFile.getError()) != null)
          LxmpUtils.DebgMesg("getXmlDtd ("+sFileName+") failed\nDetails: "+ sLine);
        else
        {
          int k = 0;
          
          while ((sLine = getFile.readLine()) != null)
          {
            sbLines.append(sLine).append("\n");
            k++;
          }
          if (k > 0)
          {
            xmlDtd = sbLines.toString();
            // Every line gets a "\n", so a trailing empty line yields "...\n\n". One newline is
            // dropped here.
            if (xmlDtd.endsWith("\n\n"))
              xmlDtd = xmlDtd.substring(0, xmlDtd.length()-1);
            // Text shorter than 3 characters is treated as no DTD.
            if (xmlDtd.length() < 3)
              xmlDtd = null;
          }
          else
            LxmpUtils.DebgMesg("getXmlDtd ("+sFileName+"): no data retrieved");
        }
      }
    }
    catch(Exception e)
    {
      // Exceptions are only printed. xmlDtd is assigned after the loop, so it stays null.
      e.printStackTrace();
    }
  }
}

/* CustomerDetailsDialog */
