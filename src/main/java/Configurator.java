import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Applet that edits partner data and optional service states in two tabs. Every button reports to
 * actionPerformed, which dispatches on the button's label text.
 */
public class Configurator extends eSwingApplet implements ActionListener
{
  // swing components
  private JPanel pnlPartners;
  private JPanel pnlServices;
  /**
   * Tab indices; they must follow the order of the addTab calls in init, Partners first and
   * Services second.
   */
  private static final int CARD_PARTNERS = 0;
  private static final int CARD_SERVICES = 1;
  private JPanel pnlButtons;

  // partner components
  private eSwingLabel eslAddPartner;
  private eSwingTextField estfAddPartner;
  private eSwingLabel eslSelPartner;
  private eSwingLabel eslLstPartner;
  private eSwingTextField estfSelPartner;
  private eSwingComboBox escbLstPartner;
  private eSwingButton btnSelPartner;
  private eSwingButton btnLstPartner;
  private eSwingButton btnDelPartner;
  private eSwingButton btnSave;

  // service components
  private JTabbedPane tabbedPane;
  private Container contentPane;
  private eChoiceTable serviceSelTable;
  private int tpHeight;
  private int tpWidth;
  private int appHeight;
  private int appWidth;

  private eDesktopListener edtl;
  private long appletIndex;

  // application specific components
  private Parameters cfgParams = new Parameters();
  /**
   * Holds, in order, the preferred widths of service table columns 0 and 1, then the viewport
   * width and height. The two columns take 302 + 96 = 398 of the 400 pixel viewport.
   */
  private int [] iParams = {302, 96, 400, 50};
  private String title = "Configurator";
  private String [] columnNames = {"Service", "Active"};

  // Initialization method when this appliation is loaded.
  public void init ()
  {
    // get a reference to the desktop listener and to the container, these references
    // are required to obtain the desktop environment data.
    edtl = getDesktopListener ();

    // get a reference to the current index that belongs to this applet
    appletIndex = getIndex ();

    setStyle (title);
    contentPane = getContentPane ();

    tabbedPane = new JTabbedPane ();
    LxPortal.setMainFont (tabbedPane);
    // Determine the height and the width to be used by the tabbed pane
    appHeight = this.getBounds().height;
    appWidth = this.getBounds().width;
    // The tabbed pane keeps a margin of 15 px in height and 10 px in width inside the applet. A
    // 500 x 400 applet gives a 490 x 385 pane.
    tpHeight = appHeight - 15;
    tpWidth = appWidth - 10;
    
    // These calls must come after tpWidth is set, because both use it to size their description
    // labels. They must come before addTab, which needs pnlPartners and pnlServices.
    makePartnerPane ();
    makeServicePane ();

	// Set the size of the tabbed pane and add the tabs.
    // Note that the additional elements added to each panel should also be considered
    // when determining the size of the panels added.
    tabbedPane.setSize (tpWidth, tpHeight);
    tabbedPane.addTab ("Partners", addCloseButton (pnlPartners));
    tabbedPane.addTab ("Services", addCloseButton (pnlServices));

    contentPane.add (tabbedPane, BorderLayout.CENTER);
    
    // With no optional services no table is built, so the Services tab is disabled.
    if (cfgParams.nrOptionalServices () <= 0) 
      	tabbedPane.setEnabledAt (CARD_SERVICES, false);
  }
  
  // create partner panel
  private void makePartnerPane ()
  {
	// partner specific data
    Dimension dimSize = new Dimension (120,20);
    // All row labels share one width so the fields in the three rows line up.
    int iDefWidth = 85, iGap = 10;
    
	pnlPartners = new JPanel (new BorderLayout ());
    pnlPartners.setBorder (LxPortal.makeTitledBorder ("Manage Partners"));

    // build components for first row
    eslAddPartner = new eSwingLabel ("New Partner", iDefWidth, 30);
    estfAddPartner = new eSwingTextField ("", 150, 20);
    estfAddPartner.setToolTipText ("Enter name of partner");
    eSwingButton btnAddPartner = new eSwingButton ("Add");
    btnAddPartner.setToolTipText ("Add specified partner");
    btnAddPartner.addActionListener (this); 
    
    // build components for second row
    eslSelPartner = new eSwingLabel ("Selected Partner", iDefWidth, 30);
    String sPartner = cfgParams.getPartnerName (); 
    // A missing partner name is treated as empty, so the field shows nothing and the length check
    // below works.
    if (sPartner == null)
      	sPartner = "";
    estfSelPartner = new eSwingTextField (sPartner, 150, 20);
    estfSelPartner.setFont (estfAddPartner.getFont ());
    estfSelPartner.setMinimumSize(dimSize);
    estfSelPartner.setPreferredSize(dimSize);
    estfSelPartner.setEditable (false);
    estfSelPartner.setEnabled (false);
    estfSelPartner.setToolTipText ("Selected partner");
    btnSelPartner = new eSwingButton ("Reset");
    btnSelPartner.setToolTipText ("Remove selected partner");
    btnSelPartner.addActionListener (this); 
    // Reset only makes sense while a partner is selected.
    if (sPartner.length() <= 0)
      	btnSelPartner.setEnabled (false);

    // build components for third row
    eslLstPartner = new eSwingLabel ("Partner List", iDefWidth, 30);
    escbLstPartner = new eSwingComboBox (150, 20);
    escbLstPartner.setFont (estfAddPartner.getFont ());
    escbLstPartner.setToolTipText ("List of partners");
    escbLstPartner.setMinimumSize(dimSize);
    escbLstPartner.setPreferredSize(dimSize);
	// Get the partner list and add all items if there are any.
    Vector vpList = cfgParams.getPartners ();
    // A null list leaves the combo box empty; Select and Delete are disabled further down for this
    // case.
    if (vpList != null)
    {
      	for (int i = 0; i < vpList.size (); i++)
        	escbLstPartner.addItem (vpList.elementAt (i));
    }
    btnLstPartner = new eSwingButton ("Select");
    btnLstPartner.setToolTipText ("Select this partner");
    btnLstPartner.addActionListener (this); 
    btnDelPartner = new eSwingButton ("Delete");
    btnDelPartner.setToolTipText ("Delete partner from list");
    btnDelPartner.addActionListener (this); 

	// Add a label to describe this dialog.
    JPanel pnlFront = new JPanel (new FlowLayout (FlowLayout.LEFT, 20, 10));
    WrappingLabel lblDscr;
    lblDscr = new WrappingLabel ("When scan results are controlled by a partner, generated scan output has to be tagged with " +  
      							" a known partner identification.\nAdd a partner identification as necessary and select the involved partner.\n" +
      							"When used without agreement, scan results will not be processed as intended.");
    lblDscr.setBounds (15, 15, tpWidth - 50, 70);
    JPanel pnlDscr = new JPanel ();
    pnlDscr.setBounds (0, 0, tpWidth - 75, 70);
    pnlDscr.setLayout (new FlowLayout (FlowLayout.LEFT));
    pnlDscr.add (lblDscr);
    pnlFront.add (pnlDscr);

    // Add components to the panels
    pnlButtons = new JPanel (new FlowLayout (FlowLayout.LEFT)); // i.e. margins
    JPanel pnlInner = new JPanel (new GridLayout(3,1));
    // The panel has not been sized yet, so this width is 0.
    int wpos = pnlInner.getBounds().width;
    eSwingPanel epnl = new eSwingPanel (wpos, 30, false);
    epnl.setLayout (new FlowLayout (FlowLayout.LEFT, iGap, 1));
    epnl.add (eslAddPartner);
    epnl.add (estfAddPartner);
    epnl.add (btnAddPartner);
    pnlInner.add (epnl);
    epnl = new eSwingPanel (wpos, 30, false);
    epnl.setLayout (new FlowLayout (FlowLayout.LEFT, iGap, 1));
    epnl.add (eslSelPartner);
    epnl.add (estfSelPartner);
    epnl.add (btnSelPartner);
    pnlInner.add (epnl);
    epnl = new eSwingPanel (wpos, 30, false);
    epnl.setLayout (new FlowLayout (FlowLayout.LEFT, iGap, 1));
    epnl.add (eslLstPartner);
    epnl.add (escbLstPartner);
    epnl.add (btnLstPartner);
    epnl.add(btnDelPartner);
    pnlInner.add (epnl);
    pnlButtons.add (pnlInner);

	// The save button is not always active and enabled.
    JPanel pnlButtonsBottom = new JPanel (new FlowLayout (FlowLayout.RIGHT, 5, 10)); // i.e. margins
    btnSave = new eSwingButton ("Save");
    btnSave.setToolTipText ("Save partner data to server");
    // Save starts disabled. Add, Select, Reset and Delete enable it, and a successful save from
    // the Partners tab disables it again.
    btnSave.setEnabled (false);
    btnSave.addActionListener (this); 
    pnlButtonsBottom.add (btnSave);

	// Determine if any partner is present or not
    if (vpList == null)
    {
      	btnLstPartner.setEnabled (false);
      	btnDelPartner.setEnabled (false);
    }

    pnlPartners.add (pnlFront, BorderLayout.NORTH);
    pnlPartners.add (pnlButtons, BorderLayout.CENTER);
    pnlPartners.add (pnlButtonsBottom, BorderLayout.SOUTH);
    
    // focus the text field for a new partner
    estfAddPartner.requestFocus ();
  }
  
  // build service panel
  private void makeServicePane ()
  {
    pnlServices = new JPanel (new BorderLayout ());
    pnlServices.setBorder (LxPortal.makeTitledBorder ("Activate/Deactivate Optional Services"));
    
	// Add a label to describe this dialog.
    JPanel pnlFront = new JPanel (new FlowLayout (FlowLayout.LEFT, 20, 10));
    WrappingLabel lblDscr;
    lblDscr = new WrappingLabel ("Optional services can be set active or inactive as agreed upon.\n" +
      							 "When no agreement is in effect, scan results (from an optional, active scan) will not be processed.");
    lblDscr.setBounds (15, 15, tpWidth - 50, 60);
    JPanel pnlDscr = new JPanel ();
    pnlDscr.setBounds (0, 0, tpWidth - 75, 60);
    pnlDscr.setLayout (new FlowLayout (FlowLayout.CENTER));
    pnlDscr.add (lblDscr);
    pnlFront.add (pnlDscr);
    
    // add table, only if table is present
    eSwingPanel epnl = new eSwingPanel (new BorderLayout (), tpWidth - 50, 75, false);
    if (cfgParams.nrOptionalServices () > 0)
    {
	  	Object[][] data = cfgParams.buildServiceTable ();
	  	serviceSelTable = new eChoiceTable (data, columnNames);
	  	// With auto-resize off, the preferred and minimum widths set below are kept as given.
	  	serviceSelTable.table1.setAutoResizeMode (JTable.AUTO_RESIZE_OFF); // also means that the columns can be set.
	  	Dimension dim = new Dimension (iParams[2], iParams[3]);
	  	serviceSelTable.table1.setPreferredScrollableViewportSize (dim);
      
	  	// add the table to a panel
	  	JPanel tabPnl = new JPanel (new FlowLayout (FlowLayout.CENTER, 20, 0));
	  	tabPnl.add (serviceSelTable);
	  	epnl.add (tabPnl); 
      
	  	// set the column width separately
	  	TableColumnModel tcm = serviceSelTable.table1.getTableHeader ().getColumnModel ();
	  	tcm.getColumn (0).setPreferredWidth (iParams[0]);
	  	tcm.getColumn (0).setMinWidth (100);
	  	tcm.getColumn (1).setPreferredWidth (iParams[1]);
	  	tcm.getColumn (1).setMinWidth (20);
    
    }

    // add buttons at bottom
    JPanel pnlBtn = new JPanel (new FlowLayout (FlowLayout.RIGHT, 5, 10)); // i.e. margins
      
    // Prepare a button to save service information
    eSwingButton escSave = new eSwingButton ("Save");
    escSave.setToolTipText ("Save service definitions on server");
    escSave.addActionListener (this); 
    pnlBtn.add (escSave);

    pnlServices.add (pnlFront, BorderLayout.NORTH);
    pnlServices.add (epnl, BorderLayout.CENTER);
    pnlServices.add (pnlBtn, BorderLayout.SOUTH);
  }
      
  // create panel with close button
  private JPanel makeClosePanel ()
  {
    // Prepare a button to close this applet. 
    eSwingButton estCancel = new eSwingButton ("Close");
    estCancel.setToolTipText ("Press here to close configurator");
    estCancel.addActionListener (this); 

    // Close offers to save changes before unloading; Cancel unloads without saving.
    eSwingButton escCancel = new eSwingButton ("Cancel");
    escCancel.setToolTipText ("Press here to cancel configurator");
    escCancel.addActionListener (this);

    JPanel aPanel = new JPanel ();
    aPanel.setLayout (new FlowLayout( FlowLayout.RIGHT, 10, 2));
    aPanel.add (estCancel);
    aPanel.add (escCancel);

    return aPanel;
  }

  // In this case, where a tabbed pane is available, the close panel has to be added 
  // to the panels in the pages.
  private JPanel addCloseButton (JPanel panel)
  {
    // Wraps a tab page so the Close/Cancel row sits below it on every tab.
    JPanel p = new JPanel ();
    p.setLayout (new BorderLayout ());
    p.add (panel, BorderLayout.CENTER);
    p.add (makeClosePanel (), BorderLayout.SOUTH);
    return p;
  }

  // Paint method of this applet.
  public void paint (Graphics g)
  {
    super.paint(g);
  }

  // Method to handle actions performed by the user.
  public void actionPerformed (ActionEvent ae)
  {
    // el contains the locally defined components that have been used.
    String el = ae.getActionCommand ().toLowerCase();

    // Check if the user wants to close this page of the dialog, if so unload this applet.
    if ( el.equals ("cancel") )
    {
      // destroy runs before the applet is unloaded, so the tool is enabled again on both exit
      // paths.
      destroy (); 
      edtl.unloadContent (appletIndex);
      return;
    }    

    if ( el.equals ("close") )
    {
      // store the service information
      if (serviceSelTable != null)
        cfgParams.saveServiceData (serviceSelTable.getData());
      if (cfgParams.dataChanged())
      {     
        // store the information on the SB
        if (MessageDialog.yesNoMessage (title, "Do you want to save changes?") == 0
         && !cfgParams.saveData())
          okMessage ("Failure saving changes.");
      }
      destroy (); 
      edtl.unloadContent (appletIndex);
      return;
    }    

    if ( el.equals ("save") )
    {
      if (serviceSelTable != null)
        cfgParams.saveServiceData (serviceSelTable.getData());
      // When nothing has changed there is no call to the server.
      if (!cfgParams.dataChanged ())
        return;
      if (!cfgParams.saveData ())
        okMessage ("Failed to save data.");
      else
      {
        // If this is called by the partner panel then some data is updated. This button
        // has to be disabled atterwords.
        if (tabbedPane.getSelectedIndex () == CARD_PARTNERS)
      	  btnSave.setEnabled (false);
      }
      return;
    }
    
    if ( el.equals ("reset") )
    {
      	// clear text field and reset button
      	estfSelPartner.setText ("");
    	btnSelPartner.setEnabled (false);
      	// -1 means no partner is selected.
      	cfgParams.setSelectedPartner (- 1); //clear selection
     	btnSave.setEnabled (true);
    }
    
    if ( el.equals ("add") )
    {
      	// Surrounding blanks are trimmed, so a name of only spaces is rejected.
      	String sPartner = estfAddPartner.getText ().trim ();
      	if (sPartner.length () <= 0)
      	{
        	okMessage ("Please enter the name of a partner");
        	return;
     	}
	  	// Add the partner to the list of known partners, if it is present then the
	  	// add operation is rejected.
      	if (!cfgParams.addPartner (sPartner))
      	{
        	okMessage ("Partner " + sPartner + " already present in list of partners");
        	return;        
      	}
      	// Add the new partner to the lists box
      	escbLstPartner.addItem (sPartner);
      	// This only highlights the new entry in the combo box; it becomes the selected partner
      	// only after Select.
      	escbLstPartner.setSelectedIndex (escbLstPartner.getItemCount () - 1);
      	// Activate the buttons in the list.
      	btnLstPartner.setEnabled (true);
      	btnDelPartner.setEnabled (true);
      	btnSave.setEnabled (true);
    }

    if ( el.equals ("select") )
    {
      	int iSel = escbLstPartner.getSelectedIndex ();
      	if (iSel < 0)
        	okMessage ("Please select a partner from the list");
      	else
      	{
        	// Combo box indices match cfgParams' partner indices, because both are filled in the
        	// same order and add and delete update both.
        	cfgParams.setSelectedPartner (iSel); //set selection
        	// set text of selected partner
        	estfSelPartner.setText (cfgParams.getSelectedPartnerName ());
    		btnSelPartner.setEnabled (true);
	     	btnSave.setEnabled (true);
      	}
    }

    if ( el.equals ("delete") )
    {
      	int iSel = escbLstPartner.getSelectedIndex ();
      	if (iSel < 0)
      	{
        	okMessage ("Please select a partner first");
        	return;
      	}
      	// Remove the partner in the list, if the selected partner is also removed,
	  	// then clear the selected panel.
      	if (cfgParams.deletePartner (iSel))
      	{
        	// clear text field and reset button
        	estfSelPartner.setText ("");
    	  	btnSelPartner.setEnabled (false);
      	}
      	// The item is removed at the same index as in cfgParams, so the two lists stay aligned.
      	escbLstPartner.removeItemAt (iSel);
      	
      	// Determine the next selection in the partner list and make sure that all
      	// buttons are set to a valid state.
      	int ix = escbLstPartner.getItemCount ();
     	if (ix <= 0)
      	{
	  		btnLstPartner.setEnabled (false);
	  		btnDelPartner.setEnabled (false);
        	iSel = -1;
      	}
      	else if (iSel >= ix)
        	iSel = ix - 1;
     	btnSave.setEnabled (true);
      	// -1 clears the combo box selection once the list is empty.
      	escbLstPartner.setSelectedIndex (iSel);
    }
  }

  // method for error messages
  private void okMessage (String sMsg)
  {
    MessageDialog.okMessage (title, sMsg);
  }

  // Destroy method of this applet.
  public void destroy ()
  {
    ToolObj.setToolEnabled (8, true);
  }
}
