import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Used within the applet to display information pertaining to a client
 * representative interface, namely the Server directory for the "download" or
 * "view" folder, the panel title and the triggering button. It displays the "sop"
 * (standard operating procedure) regarding the specific operation.
 */
public class DisplayDownload extends JPanel implements ActionListener, ItemListener {

	/* the communication object used within the class */
	private LxmpConnection serverobject;
	/* the combo box list of the download files */
	private eSwingComboBox downloadlist;
	/* the full server file names, in synch with the combo box */
	private Vector fullNames = new Vector();
	/* the button once clicked performs the download or display */
	private eSwingButton clicktodownload;
	/* the delete button for view mode */
	private eSwingButton bDelete;
	/* the filename to pass via the LXMP command */
	private String tarfilename;
	/* for status display messages */
	String MyMsg, sStatusMsg;
	/* the standard operating procedure label */
	private WrappingLabel sop;
	/* whether in view or download mode */
	private boolean bViewMode = false;
	/* Folder to scan - "view" or "download" */
	private String sFolder;
	/* Button label */
	private String sBtnText;
	/* Temporary LXMP connection */
	private LxmpConnection lxmpTemp;
	
	/**
	 * Non-null while a wait cursor is set on this container and still has to be reset.
	 */
	private Container fCursor;
	/* Message if preparing the output view goes wrong */
	private String sViewMesg;

	/**
	 * 
	 * @param fileFolder
	 *            String two values possible: download or view
	 * @param passedConnection
	 *            LxmpConnection holds the object pertaining to the actual
	 *            connection
	 * @param w
	 *            int width of the panel object
	 * @param h
	 *            int height of the panel object Creates an object that
	 *            displays either the Server directory listing of download
	 *            objects or of view objects. Upon selecting an element of the
	 *            combo box, the action button when clicked will download or
	 *            display the selection from the appropriate folder path.
	 */
        public DisplayDownload(String fileFolder, LxmpConnection passedConnection, int w, int h) {

                serverobject = passedConnection;
                this.setSize(w, h);
                sFolder = fileFolder;
                downloadlist = new eSwingComboBox();
                // The combo width is clamped to 100..180. For example, w = 350 gives 150, and w =
                // 250 gives 50, raised to 100.
                int comboLen = w - 200;
                if (comboLen < 100) comboLen = 100;
                if (comboLen > 180) comboLen = 180;
                
                downloadlist.setBounds(0, 0, comboLen, 23);
                lxmpTemp = null;

                String sop_text = "",
                       firstlabel = "Select Container";
                int btnLen;
                // Any folder other than "download" puts the panel in view mode.
                if (sFolder.equals("download")) {
                        sBtnText = "Download";
                        btnLen = 100;
                        sop_text = "Output generated earlier via the Support Portal can be downloaded using " +
                                  "the Download button.\r\r" +
                                  "After download, the selected output is removed from the server freeing up server disk space.";
                } else {
                        bViewMode = true;
                        sBtnText = "Display";
                        btnLen = 80;
                        sop_text = "Output generated earlier (via the System Viewer) can be viewed once more using " + 
                        		   "the Display button.\r\r" +
                                   "When existing views are not longer necessary, using the Delete button removes the " +
                                   "selected output from the server freeing up server disk space.";
                }
                clicktodownload = new eSwingButton(sBtnText, btnLen, 23);
                clicktodownload.setToolTipText("Press button to "+sBtnText+" the output structure");

                bDelete = new eSwingButton("Delete", btnLen, 23);
                
		eSwingPanelFrame panel = new eSwingPanelFrame(new BorderLayout(), sBtnText);
		sop = new WrappingLabel(sop_text);
		int sz = 123;
		sop.setBounds(15, 15, w - 50, sz);
		/* populate containers */
		refreshList();                
		JPanel p  = new JPanel();
		p.setBounds(0, 0, w - 75, sz+10);
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.add(sop);
		panel.add(p, BorderLayout.NORTH);

		/* create a panel to hold the download combo box in a sub panel */
		JPanel centpan = new JPanel(new FlowLayout(FlowLayout.LEFT));
		centpan.setSize(w, h - 250);
		eSwingLabel lab = new eSwingLabel(firstlabel);
        lab.setToolTipText("Select container with output structure from the list");
        centpan.add(lab);
		centpan.add(downloadlist);
		panel.add(centpan, BorderLayout.CENTER);

		/* create a panel to hold the button */
		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonpanel.setSize(w, 50);
		buttonpanel.add(clicktodownload);
		if (bViewMode) {
                    bDelete.setToolTipText("Press button to delete the output structure");
                    bDelete.addActionListener(this);
                    buttonpanel.add(bDelete);
                }
                // The placeholder is added with no listeners registered, and the action button is
                // disabled, so it triggers nothing.
                if (downloadlist.getItemCount() <= 0) {
                        clicktodownload.setEnabled(false);
                        downloadlist.addItem("No files available");
                }

		panel.add(buttonpanel, BorderLayout.SOUTH);
		add(panel);
        }
        
	/**
	 * Reads the container list of the folder from the server and fills
	 * the combo box with demo containers and containers of the current profile.
	 */
        public void refreshList()
        {
		String[][] downloadfiles;
                
                // Listeners are removed before clearing, so removeAllItems fires no handlers. This
                // also keeps the re-registration below from adding them twice.
                if (downloadlist.getItemCount() > 0)
                {
                        downloadlist.removeItemListener(DisplayDownload.this);
                        clicktodownload.removeActionListener(DisplayDownload.this);
                        downloadlist.removeAllItems();
                }
                try {
                        downloadfiles = serverobject.getServerFileNames(sFolder, "*");
			// fullNames is always cleared and refilled in the same order as the combo items.
			fullNames.removeAllElements();
			if (downloadfiles != null) {
				Vector files = new Vector();
				String lineIn, bareName, postfix;
			        for (int i = 0; i < downloadfiles.length; i++) {
                                   String chkName = null;
                                   // Column 1 of each row is the server file name.
                                   lineIn = downloadfiles[i][1];
                                   postfix = "";
				   
		                   // Skip the non-container files
		                   
		                   if ( lineIn.endsWith ( ".tar" ) )
		                      bareName = lineIn.substring ( 0, lineIn.length() - 4 );
		                   else if ( lineIn.endsWith ( ".tar.gz" ) )
		                      bareName = lineIn.substring ( 0, lineIn.length() - 7 );
		                   else if ( lineIn.endsWith ( ".tar.Z" ) )
		                      bareName = lineIn.substring ( 0, lineIn.length() - 6 );
		                   else
		                      continue;
				
                                   // Filter demo containers and those of our profile
				   
                                   if ( bareName.startsWith("demo-") )
                                      chkName = bareName;
                                   else
                                   {
                                      int pos = bareName.indexOf ( '@' );
                                      if ( pos > 0 && bareName.substring(pos + 1).equals(LxPortal.PROFILE) )
                                         chkName = lineIn.substring ( 0, pos );
                                   }
					 
                                   if ( chkName != null )
                                   {
                                      // Ensure the displayed names are fully unique
                                      int f = countIdenticalStrings(files, chkName);
                                      files.addElement(chkName);
                                      if (f > 0)
                                         postfix = "." + f;
		                   
			              // Add to the combo box and RELATED Vector
		                   
			              downloadlist.addItem(chkName + postfix); 
                                      // Combo index i and fullNames index i must refer to the same
                                      // file. actionPerformed looks up the file by the selected
                                      // index.
                                      fullNames.addElement(downloadfiles[i][1]); // Must keep in synch!
                                   }
	       			}
			}  
      		}
                
                catch(Exception e) 
      		{
                        e.printStackTrace();
      			// After an exception the list may be only partly filled.
      			MessageDialog.okMessage("Error during " + sBtnText,
                                                "Failure while reading server directory " + sFolder +
                                                "\nException is: " + e.getMessage());
      		}
                
                boolean bEnable = false;
                if (downloadlist.getItemCount() > 0)
                {
                        clicktodownload.addActionListener(this);
                        downloadlist.addItemListener(this);
                        String sFname = (String)downloadlist.getItemAt(0);
                        // The first listed name sets the initial Delete state. Demo containers
                        // cannot be deleted.
                        bEnable = (!sFname.startsWith("demo-") ? true : false);        
                }
                bDelete.setEnabled(bEnable);
	}

        private int countIdenticalStrings(Vector names, String sName)
        {
           int count = 0;
           for (int m = 0; m < names.size(); m++)
              if (sName.equals(names.elementAt(m)))
                 count++;
           return count;
        }

	/**
	 * 
	 * This method is automatically called when any item is selected, so that
	 * the delete button is only active for containers that may be deleted.
	 */
	public void itemStateChanged(ItemEvent e) {

		// Deselection events are ignored. Only the newly selected name decides.
		if ((e.getStateChange() == ItemEvent.SELECTED)
				&& (bDelete.isVisible())) {
                        if (e.getSource() == downloadlist)
                        {
                                String sFileName = (String)e.getItem();
		                if ( sFileName.startsWith("demo-") )
		                        bDelete.setEnabled(false);
                                else
                                        bDelete.setEnabled(true);
                        }
			}
	}

        private void LxmpClose()
        {
           if (lxmpTemp != null)
           {
              lxmpTemp.closeLxmpConnection();
              lxmpTemp = null;
           }
        }
           
        /**
         * Runs makeOutputWindow off the event thread, because unpacking and loading a container
         * can be slow.
         */
        static class ViewThread extends Thread
        {
           final String sFileName;
           final String sOutName;
           final private DisplayDownload parent;
           
           public ViewThread(DisplayDownload ddload, String sFileName, String sOutName)
           {
              super("loadDD");
              this.parent = ddload;
              this.sFileName = sFileName;
              this.sOutName = sOutName;
           }
           
           public void run()
           {
              parent.makeOutputWindow(sFileName, sOutName);
           }
        }
        
        private void startViewThread(String sFileName, String sOutName)
        {
           ViewThread vThread = new ViewThread(this, sFileName, sOutName);
           
           vThread.start();
        }
        
        private void postProcessing()
        {
           if (fCursor != null)
           {
              fCursor.setCursor(LxPortal.LxCursor);
              fCursor = null;
           }
           if (sStatusMsg != null)
           {
              LxPortal.statusShow(sStatusMsg);
              sStatusMsg = null;
           }
           if (sViewMesg != null)
           {
              MessageDialog.okMessage(sViewMesg);
              sViewMesg = null;
           }
        }
        
        /**
         * Errors are collected in sViewMesg, not shown here. postProcessing then runs on the event
         * thread to reset the cursor and status and show any message.
         */
        private void makeOutputWindow(String sFileName, String sOutName)
        {
           // Prepare and view the output structure, send messages to Applet status bar
           // Can be slow.
           
           try
           {
              viewOutputContainer(sFileName, sOutName);
           }
           catch(Exception e)
           {
              LxmpClose();
              // A message already set by viewOutputContainer is kept.
              if (sViewMesg == null)
              {
                 sViewMesg = e.getMessage();
                 if (sViewMesg == null)
                    sViewMesg = e.getClass().getName();
                 sViewMesg = "Exception while preparing output view.\nDetails: " + sViewMesg;
              }
           }
           
           SwingUtilities.invokeLater(new Runnable()
           {
              public void run() {postProcessing();}
           });
            
        }
        
        private void viewOutputContainer(String sFileName, String sOutName)
        {
                String sResult = null;
                JFrame viewFrame;
                Object panelOrMessage = null;

                MyMsg = "Unpacking output file "+sOutName+"...";
                LxPortal.statusShow(MyMsg);
                
                // Each view opens its own connection, separate from serverobject. It is closed
                // once makePanel returns.
                lxmpTemp = new LxmpConnection();
                
                // Unpack the container and retrieve the service filename
                
                try
                {
                   lxmpTemp.openLxmpConnection();
                   sResult = lxmpTemp.LOC_PrepareDisplay(sFileName);
                }
                catch(IOException ioE)
                {
                   sViewMesg = "Failed to retrieve output container ["+
                               ioE.getMessage()+"]";
                   LxmpClose();
                   return;
                }
                if (sResult == null)
                {
                   sViewMesg = "No service file in output container.";
                   LxmpClose();
                   return;
                }
                
                MyMsg = "Loading output files from "+sOutName+"...";
                LxPortal.statusShow(MyMsg);
                
                viewFrame = new JFrame("Output: "+sOutName); 
                viewFrame.getContentPane().setLayout(new BorderLayout());
                viewFrame.setLocation(this.getWidth() / 2, this.getHeight() / 2);
                viewFrame.setSize(750, 500);
                viewFrame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent we) {
                        // The saved status is restored only if the status bar still shows this
                        // view's progress text or XML processing text.
                        if (sStatusMsg != null)
                        {
                           String str = LxPortal.statusGet();
                           if (MyMsg.equals(str) 
                            || str.startsWith("Processing XML"))
                           {
                              LxPortal.statusShow(sStatusMsg);
                              sStatusMsg = null;
                           }
                        }
                        viewFrame.dispose();
                   }
                });

                
                panelOrMessage = PresentationPanel.makePanel(viewFrame, 
                                                     sResult,
                                                     LxPortal.sCodeBase,
                                                     true,
                                                     /* rmi */ lxmpTemp, null);
                LxmpClose();
                LxPortal.statusShow(sStatusMsg);
                sStatusMsg = null;
                
                // makePanel returns either a message String or the panel. "#stop#" closes the
                // frame without any message.
                if (panelOrMessage instanceof String)
                {
                   String sMsg = (String) panelOrMessage;
                   viewFrame.dispose();
                   if (! sMsg.equals("#stop#"))
                      sViewMesg = sMsg;
                }
                else
                {
                   PresentationPanel applet = (PresentationPanel) panelOrMessage;
                   
                   viewFrame.getContentPane().add(applet);
                   viewFrame.setVisible(true);
                   viewFrame.toFront();   
                }
        }
        
	/**
	 * 
	 * Handles the download, display and delete buttons.
	 */
	public void actionPerformed(ActionEvent ae) {

		boolean bDeftDelete = false;
		boolean bMakeDelete = false;
		boolean bDeleting = false;
		Object source = ae.getSource();
                // Nothing is selected, so there is nothing to act on.
                if (downloadlist.getSelectedItem() == null)
                   return; // Nothing selected
		if (source.equals(bDelete)) bDeftDelete = true;

		int p = downloadlist.getSelectedIndex();
		// The index is the same in the combo box and fullNames, so this is the real server file
		// name.
		tarfilename = (String) fullNames.elementAt(p);
		
		// Demo containers cannot be deleted
		if (! tarfilename.startsWith("demo-"))
		{
		   bMakeDelete = true;
		   // In download mode every successful download of a non-demo container removes it from
		   // the server. In view mode only the Delete button deletes.
		   if (bViewMode)
		      bMakeDelete = bDeftDelete; // Delete only if requested
		}
		   
		try {
			boolean success = false;
			String sOpFile = sFolder+"/"+tarfilename;

			// The else further down belongs to the inner "if (bViewMode)", so it is the download
			// branch.
			if (! bDeftDelete)
			   if (bViewMode)
                           {
                              // View in a background thread; postProcessing() resets cursor and status
                              // A view that is still loading keeps fCursor set until postProcessing.
                              if (fCursor != null)
                                 return;
                              sViewMesg = null; 
                              // The current status text is saved, and postProcessing restores it
                              // when the view thread finishes.
                              sStatusMsg = LxPortal.statusGet ();
                              fCursor = LxPortal.parentFrame;
                              fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                              startViewThread(sFolder+"/"+tarfilename, (String)downloadlist.getSelectedItem());
                              // Viewing returns here, so it never reaches the delete step.
                              return;
                           }
			   else {
				URL url = LxPortal.getAppletCodeBase();

                                URLInfo info = new URLInfo(url.getProtocol(),
                                                 url.getHost(),
                                                 url.getHost(), // Use Host for Domain
                                                 url.getPort(),
                                                 "/"+sOpFile, 
                                                 true);
				
				fCursor = LxPortal.parentFrame;
                                fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                String sMsg = NetworkUtilities.downLoad(LxPortal.parentFrame,
                                                         info, /* explicit */ true, LxPortal.USERID,
								/*rmi */ serverobject, sOpFile);
                                
                                // The download runs on the event thread, so the cursor is reset
                                // right after it returns.
                                fCursor.setCursor(LxPortal.LxCursor); // And reset
                                fCursor = null;
				if (sMsg != null)
				{
					MessageDialog.okMessage("Error during Download",
								"Failure while reading " + info.toString());
					// A failed download leaves the file on the server.
					bMakeDelete = false;
				}
			}
			if (bMakeDelete)
			{
				bDeleting = true;
				success = serverobject.deleteFile(sOpFile);
				if (success) {
                                        // The same index is removed from both lists to keep them
                                        // aligned.
                                        int itemIndex = downloadlist.getSelectedIndex();
					downloadlist.removeItemAt(itemIndex);
					fullNames.removeElementAt(itemIndex);
					
					if (fullNames.size() <= 0)
					{
						clicktodownload.setEnabled(false);
						bDelete.setEnabled(false);
					}
				}	
			}
                } catch (Exception ex) {
                        ex.printStackTrace();
			String sAction = sBtnText, sActivity = "reading";
			
			if (bDeleting)
			{
				sAction = "Delete";
			    sActivity = "deleting";
			}
			MessageDialog.okMessage("Error During " + sAction,
       					"Failure while " + sActivity + " file "
						+ tarfilename + "\nException is: "
						+ ex.getMessage());
		}
		
        }
}
