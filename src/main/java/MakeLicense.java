/*
 * Runs a three-card wizard for requesting a license: an intro message, a proxy screen and a
 * secure-login screen. SecureWeb builds the last two cards and reads input from them, and every
 * step shares the one LxmpConnection opened in init. Next and Back move through the CardLayout and
 * enable, disable or show buttons according to which card is showing. Create checks the login
 * fields, sets a wait cursor, disables controls and queues obtainLicense, which requests the
 * license and then restores the cursor and buttons. destroy undoes what init and Create changed:
 * the cursor, the connection and tool 6.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class MakeLicense extends eSwingApplet implements ActionListener {

    private eDesktopListener edtl;
    /**
     * The shared connection is handed to both SecureWeb screens and to getLicense, and it is asked
     * for error details when the license request fails.
     */
    private LxmpConnection lxmpObject;
    private Container cPane;
    private Container conPane;
    /**
     * frame is the enclosing window that message dialogs are parented to; fr
     * (LxPortal.parentFrame) is the window whose cursor changes during a request.
     */
    private Frame frame;
    private eSwingPanel panelMain;
    private CardLayout cardlayout;
    private JPanel Sub1Pnl;
    private JPanel btnPanel;

    private eSwingButton btnClose, btnNext, btnBack, btnHelp;
    /**
     * btnCreate is made here rather than in init and never goes into btnPanel; addCards hands it
     * to makeSecureScreen instead.
     */
    private eSwingButton btnCreate = new eSwingButton ("Create");

    private int AppWidth, AppHeight;
    private JComponent [] Screen = new JComponent [4]; // Screen[3] is not used

    private static final String sMesgTitle = "Request License";
    private Frame fr;
    /**
     * Non-null only while a license request is pending; it holds the cursor to put back, and
     * destroy uses it to tell whether the wait cursor is still set.
     */
    private Cursor myCursor = null;

    private static final int BTN_PANEL_H = 35;

    private SecureWeb WebServer;

    public void init () {
      setStyle (sMesgTitle);
      fr = LxPortal.parentFrame;
      edtl = getDesktopListener ();
      // Tool 6 stays disabled while this applet is loaded; destroy re-enables it.
      ToolObj.setToolEnabled (6, false);

      try {
	  lxmpObject = new LxmpConnection ();
	  lxmpObject.openLxmpConnection ();

      } catch (Exception e) {
      }

      cPane = getContentPane();
      // determine the frame
      conPane = cPane;
      // Climbs the parent chain until it reaches the Frame that holds the applet, which becomes
      // the dialog parent.
      while (! (conPane instanceof Frame)) {
	 conPane = conPane.getParent ();
      }
      frame = (Frame) conPane;

      cPane.setLayout (new BorderLayout ());

      // set proper bounds
      int x = getBounds().x;
      int y = getBounds().y;

      // Keeps a 10-pixel margin, e.g. bounds of 600x400 give 590x390.
      AppWidth = getBounds().width - 10;
      AppHeight = getBounds().height - 10;

      // location of controls
      // --------------------
      WebServer = new SecureWeb (frame, sMesgTitle, AppWidth, BTN_PANEL_H);

      // Top primary panel (long and narrow)
      panelMain = new eSwingPanel (new BorderLayout (5, 10), false);
      panelMain.setBounds (x, y, AppWidth, AppHeight - 0);

      // Sub1Pnl (middlePanel) is used for cards
      Sub1Pnl = new eSwingPanel (AppWidth, AppHeight - 30, true);
      cardlayout = new CardLayout (10, 10);
      Sub1Pnl.setLayout (cardlayout);
      Sub1Pnl.setBorder (BorderFactory.createLineBorder (Color.black));
      panelMain.add (Sub1Pnl, BorderLayout.CENTER);

      // button panel
      btnPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT, 5, 5));
      btnPanel.setPreferredSize (new Dimension (AppWidth, 30));

      btnClose = new eSwingButton ("Close");
      btnClose.setToolTipText ("Click here to quit");
      btnClose.addActionListener (this);

      btnNext = new eSwingButton ("Next");
      btnNext.setToolTipText ("Activate next step");
      btnNext.addActionListener (this);

      btnBack = new eSwingButton ("Back");
      // Back starts disabled because the intro card has no previous card.
      btnBack.setEnabled (false);
      btnBack.setToolTipText ("Back to previous step");
      btnBack.addActionListener (this);

      btnHelp = new eSwingButton ("Help");
      btnHelp.setToolTipText ("Execution help");
      btnHelp.addActionListener (this);
      // Help stays hidden on the intro card; Next shows it when leaving that card.
      btnHelp.setVisible (false);

      btnPanel.add (btnHelp);
      btnPanel.add (btnBack);
      btnPanel.add (btnNext);
      btnPanel.add (btnClose);
      panelMain.add (btnPanel, BorderLayout.SOUTH);

      // Cards get 40 pixels less width and BTN_PANEL_H less height, e.g. 590x390 becomes 550x355.
      addCards (AppWidth - 40, AppHeight - BTN_PANEL_H);
      cPane.add (panelMain, BorderLayout.CENTER);

	// Focus is set only after all cards exist and the panel is in the content pane.
	WebServer.setInitialFocus ();
    } // end init


    private void addCards (int width, int height) {
	// message screen
	// --------------
        String s = "You will be guided through the process of requesting a license/registration.\n" +
		"Your name is requested and will be used to remember to whom the license belongs.\n" +
		"A server name of one of the secure sites (capable of generating the proper license request) " +
		"is to be entered. Your credentials are necessary to perform a login on one of the secure sites.\n\n" +
		"The system automatically adds other information such as the " +
		"name and identification (if any) of the associated server";
        ImageMsgPanel mscreen = new ImageMsgPanel (null, s, width, height);

        eSwingPanel useScreen = new eSwingPanel (new BorderLayout (), false);
        useScreen.add (mscreen, BorderLayout.CENTER);
        // Screen keeps each card so actionPerformed can use isShowing to find the current step.
        Screen [0] = useScreen;
	// Navigation uses first, next and previous, so the order in which the cards are added is the
	// order of the steps.
	Sub1Pnl.add ("Screen[0]", useScreen);

	// proxy screen
	// ------------
	Screen [1] = WebServer.makeProxyScreen (lxmpObject, width, height);
	Sub1Pnl.add ("Screen[1]", Screen [1]);

	// secure web screen
	// -----------------
	Screen [2] = WebServer.makeSecureScreen (lxmpObject, width, height, btnCreate);
	Sub1Pnl.add ("Screen[2]", Screen [2]);
	btnCreate.addActionListener (this);
        // Shows the intro card first, which matches Back being disabled and Help hidden at start.
        cardlayout.first (Sub1Pnl);
    } // end addCards


    private void obtainLicense () {
	String errtxt;
	// Runs on the event thread, queued by actionPerformed, so the UI does not respond until
	// getLicense returns.
	boolean res = WebServer.getLicense (lxmpObject);

	//reset main controls
	btnCreate.setEnabled (true);
	btnClose.setEnabled (true);
	btnBack.setEnabled (true);

	// Restores the cursor saved when Create was pressed; clearing myCursor tells destroy there is
	// nothing left to restore.
	fr.setCursor (myCursor);
	myCursor = null;

	if (res) {
	   myMsg ("License file has been created and validated.\n" +
	   	"Other server components are started and available.");

	} else {
	   // Used when the connection reports no error details.
	   errtxt = "Unexpected error while creating license file.";
	   LxmpError err = lxmpObject.getErrorInfo ();
	   if (err != null) {
	      errtxt = err.Text;
	      // For code 16, e.g. "Login failed. Bad password" becomes " Bad password", leading space
	      // kept.
	      if (err.Code.equals ("16")) // keep only the text after the first period
		errtxt = errtxt.substring (errtxt.indexOf ('.')+1);

	      // If the message starts with the AUTO_UPD key word, that key word
	      // is removed and the remaining text is capitalized
	      if (errtxt.startsWith ("AUTO_UPD ")) {
		// remove key word AUTO_UPD
		String s = errtxt.substring ("AUTO_UPD ".length ());
		// Upper-cases the first letter, so "AUTO_UPD new server components ..." becomes "New
		// server components ...", which then matches the check below.
		String sf = s.substring (0, 1).toUpperCase ();
		errtxt = sf + s.substring (1);

		if (errtxt.startsWith ("New server components ")) {
		   errtxt = errtxt + "\nPlease execute Automatic Update first.";
		}
	      }
	   }
	   myMsg (errtxt);
	}
    } // end obtainLicense


    public void actionPerformed (ActionEvent e) {
	String mesg;

        if (e.getSource () == btnCreate) {
	   // A failed field check leaves cursor and buttons unchanged.
	   if (! WebServer.checkLoginFields ()) {
	      return;
	   }
	   // The cursor saved for later is LxPortal.LxCursor, not whatever fr shows now.
	   myCursor = LxPortal.LxCursor;
	   fr.setCursor (new Cursor (Cursor.WAIT_CURSOR));
	   // disable controls
	   btnCreate.setEnabled (false);
	   btnClose.setEnabled (false);
	   btnBack.setEnabled (false);

	   // Queuing the request lets this handler return before the blocking license call starts.
	   SwingUtilities.invokeLater (new Runnable () {
              public void run () {
                   obtainLicense ();
	      }
           } );

	} else if (e.getSource () == btnNext) {
	   // From the intro, Help is revealed; from the proxy card, the move happens only if
	   // validateProxy passes, and Next is disabled because the secure card is last.
	   if (Screen[0].isShowing ()) {
	      // message screen
	      btnHelp.setVisible (true);

	   } else if (Screen[1].isShowing ()) {
	      // proxy screen
	      if (! WebServer.validateProxy ()) {
		 return;
	      }
	      btnNext.setEnabled (false);
	   }

	   btnBack.setEnabled (true);
	   cardlayout.next (Sub1Pnl);

        } else if (e.getSource () == btnBack) {
	  // Going back from the proxy card lands on the intro, so Back is disabled and Help hidden
	  // again.
	  if (Screen[1].isShowing ()) {
	      btnBack.setEnabled (false);
	      btnHelp.setVisible (false);
	  }

	  // After any step back there is always a following card, so Next is re-enabled.
	  btnNext.setEnabled (true);
          cardlayout.previous (Sub1Pnl);

        } else if (e.getSource () == btnHelp) {
	   // Help is hidden on the intro, so the else branch covers the secure-login card.
	   if (Screen[1].isShowing ()) {
	      mesg = SecureWeb.getHelpText (1, 0);
	   } else {
	      mesg = SecureWeb.getHelpText (1, 1);
	   }
	   myMsg (mesg);


        } else if (e.getSource () == btnClose) {

	  edtl.unloadContent (getIndex ());

	}
    } // end actionPerformed


    // If the applet is unloaded, destroy is executed
    public void destroy () {
	// Covers closing while a request is pending, so the wait cursor is not left on fr.
	if (myCursor != null) {
	   fr.setCursor (myCursor);
	   myCursor = null;
	}

	if (lxmpObject != null) {
	   // The server end is closed before the connection itself.
	   lxmpObject.closeServerEnd ();
	   lxmpObject.closeLxmpConnection ();
	   lxmpObject = null;
	}
	ToolObj.setToolEnabled (6, true);
    } // end destroy


    /**
     * Modal OK box parented to frame; it returns the option chosen, as given by
     * MessageDialog.Message.
     */
    public int myMsg (String txt) {
        return MessageDialog.Message (frame, txt, sMesgTitle,
            MessageDialog.PLAIN_MESSAGE, MessageDialog.MB_OK);
    }

} // end MakeLicense
