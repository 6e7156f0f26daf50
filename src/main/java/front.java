/*
 * Builds a Swing logon panel for the portal, signs the user in against the server, and can show a
 * modal dialog with upgrade results afterwards. The constructor reads the "profilename" cookie,
 * builds one of two layouts, and then attaches itself as the listener for the fields and the
 * button. The Sign-in button or Enter in the password field copies the field values into
 * enteredProfile and passwordText before login() runs, so login() depends on that order. After a
 * successful login, the profile and, if chosen, an encoded password are written back to the same
 * cookie. For the admin profile, login() may open the upgrade-status dialog, and its buttons are
 * routed through actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class front  extends JPanel
     implements ActionListener, WindowListener,
        DocumentListener, KeyListener
{
	/**
	 * The login form controls are created by whichever init method the constructor picks, so they
	 * are null until that method has run.
	 */
	private  eSwingLabel    jlUserId;
	private eSwingTextField  jtUserId;
	private eSwingLabel    jlPassword;
	private JPasswordField   jpfPassword;
	private eSwingCheckBox cbRememberMe;
	private eSwingButton   jbSignIn, esbClose, esbCloseDet, esbDelete, esbDetails, esbNotes;
	/**
	 * jUpd is the upgrade-status dialog and jUpdDet is the details dialog opened from it;
	 * actionPerformed closes them through these references.
	 */
	private JDialog jUpd, jUpdDet;

	private JLabel imgHlp;

	/**
	 * This flag is set when the cookie carried a saved password, so setTextFocus puts focus on the
	 * sign-in button instead of a text field.
	 */
	private boolean setFocusToLogonButton = false;
	/**
	 * These hold the panel height and width in pixels, either taken from LxPortal or computed from
	 * the login image size.
	 */
	private int ht, wt;
	/**
	 * Both values are filled from the "profilename" cookie in the constructor; the password is
	 * held in decoded form.
	 */
	private String cookiePassword = "";
	private String cookieUsername = "";
	private Color color     = Color.white;
	private LxPortal parentApplet;
	private Image offScreenBuffer = null;
	private Dimension   dIcon;
	private String enteredProfile = "";
	private String passwordText;
	private String title = "Logon";
	private GridBagLayout gbl = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * This padding is appended by codedPassword to passwords shorter than ten characters, and the
	 * constructor strips it again after decoding.
	 */
	private static final String passwordSuffix = "a1B2c3D4";

	/**
	 * Static, so once any instance sets it to true it stays true for every later instance.
	 */
	private static boolean USE_OLD_CODE = false;
	private static ImageIcon imgIcon;

	private static final Font eFont = new Font ("Arial", Font.PLAIN, 12);

	private static final int yWeight1 = 1;
	private static final int yWeight2 = 2;
	/**
	 * The grid rows are spaced four apart, so yGrid1..yGrid4 come out as 1, 5, 9 and 13, and the
	 * sign-in button sits in row 14.
	 */
	private static final int yGrid0   = 1;
	private static final int yGrid1   = 1;
	private static final int yGrid2   = yGrid1+4;
	private static final int yGrid3   = yGrid2+4;
	private static final int yGrid4   = yGrid3+4;
	private static final int iPixel = 10;

	public front() { }

	public front(LxPortal pt)
	{
		// getLoginDetails supplies at least three ints: width, height and an extra width. A
		// nonzero extra width turns on the older layout, and the icon dimension is the width plus
		// the extra width.
		int[] iar = LxmpUtils.getLoginDetails();
		int icx = iar[2];
		dIcon = new Dimension(iar[0] + icx, iar[1]);
		if (icx != 0)
		    USE_OLD_CODE = true;

		imgIcon = new ImageIcon(LxPortal.loadImage(LxmpUtils.sLoginFileName));
		try
		{
			parentApplet = pt;
			color = LxPortal.loginColor;
			// In the old layout the size comes from loginHeight/loginWidth, with the portal size
			// as a fallback. Otherwise it is derived from the image: a 500x300 image gives wt=510
			// and ht=351, and these are published back to LxPortal.
			if (USE_OLD_CODE)
			{
				ht = LxPortal.loginHeight;
				wt = LxPortal.loginWidth;
				if (ht <= 0)
				{
					ht = LxPortal.portalHeight;
					wt = LxPortal.portalWidth;
					if (ht <= 0 || wt <= 0)
					    LxmpUtils.ConsMesg("++ front: wt = "+wt+"; ht = "+ht);
				}
			}
			else
			{
			    wt = imgIcon.getIconWidth() + iPixel;
			    ht = imgIcon.getIconHeight() + 51;
			    LxPortal.loginWidth = wt;
			    LxPortal.loginHeight = ht;
			}

			Dimension size = new Dimension( wt, ht );
			this.setSize      (size);
			this.setMinimumSize(size);
			this.setPreferredSize(size);

			setFocusToLogonButton = false;
			// The cookie is either "user" or "user$password". A '$' in position 0 is ignored, so a
			// lone "$..." value is treated entirely as a user name.
			String saveInfo = Cookies.getCookies(parentApplet, "profilename");
			if ( saveInfo != null && saveInfo.trim().length() > 0)
			{
				int ind = saveInfo.indexOf("$");
				if (ind > 0)
				{
					cookiePassword = saveInfo.substring(ind+1);
					// A password that begins with "#!" is Base64 after the prefix. Once decoded,
					// the text from the last "!#" onward is dropped only when what follows the
					// marker is a prefix of passwordSuffix. For example, "abc!#a1B2" becomes
					// "abc".
					if (cookiePassword.startsWith("#!"))
					{
						cookiePassword = new String(MimeEncoder.decodeB64(cookiePassword.substring(2)));
						int sufInd = cookiePassword.lastIndexOf("!#");
						if (sufInd > 0)
						{
							if (passwordSuffix.startsWith(cookiePassword.substring(sufInd+2)))
							    cookiePassword = cookiePassword.substring(0, sufInd);
						}
					}
					cookieUsername = saveInfo.substring(0, ind);
					// With a saved password the user only needs to press the button, so focus goes
					// there instead.
					setFocusToLogonButton = true;
				}
				else
				    cookieUsername = saveInfo;
			}

			imgHlp = new JLabel(new ImageIcon(LxPortal.loadImage("/html/help16.gif")));
			imgHlp.setSize(30, 20);
			imgHlp.setOpaque(true);
			imgHlp.setToolTipText("View help pages ");
			imgHlp.addMouseListener(new helpListener(this));

			// Both init methods create jtUserId, jpfPassword, jbSignIn and cbRememberMe, and the
			// listener wiring below needs them to exist.
			if (USE_OLD_CODE)
			    initFormOld();
			else
			    initFormInforStyle();

			// The text is set before the document listener is attached. If the order were
			// reversed, this setText would fire insertUpdate and wipe the password restored from
			// the cookie.
			jtUserId.setText(cookieUsername);

			jtUserId.addActionListener(this);
			jtUserId.getDocument().addDocumentListener(this);
			jbSignIn.addActionListener(this);
			jpfPassword.addActionListener(this);
			jpfPassword.addKeyListener(this);

			cbRememberMe.setBackground(color);
			if (cookiePassword.length() > 0)
			    cbRememberMe.setSelected(true);

			jtUserId.setToolTipText(new StringBuffer("Enter user name for ").append(LxPortal.sPortalName).append(" Portal").toString());
			jpfPassword.setToolTipText("Enter password for user");
			jbSignIn.setToolTipText(new StringBuffer("Sign-in to ").append(LxPortal.sPortalName).append(" Portal").toString());
		}
		catch (Exception e)
		{
			String sMesg = LxmpUtils.getExceptionText(e, "Failure initializing portal");
			MessageDialog.okMessage(new StringBuffer(LxPortal.sPortalName).append(" Logon").toString(), sMesg);
		}
	}

	/**
	 * Lays out the form on a white panel and places that panel above the login image in a layered
	 * pane. The image is on layer 2 and the form on layer 4, so the form draws over the picture.
	 */
	private void initFormInforStyle()
	{
		setLayout(new BorderLayout());

		int iLeft   = 0;
		JPanel jpx = new JPanel();
		jpx.setLayout(gbl);


		JLayeredPane jlp = new JLayeredPane();
		JLabel jl = new JLabel(imgIcon);

		imgHlp.setBackground(color);
		// The help icon and the user ID field share the cell at gridx 10, row yGrid1.
		gbc.gridx = 10;
		gbc.gridy = yGrid1;
		gbc.gridwidth   = 1;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.EAST;
		gbc.insets   = new Insets(iPixel, iLeft, iPixel, iPixel);
		gbl.setConstraints(imgHlp, gbc);
		jpx.add(imgHlp);

		jlUserId = new eSwingLabel("User ID:");
		jlUserId.setFont(eFont);
		jlUserId.setPreferredSize(new Dimension(45,24));
		gbc.gridx = 2;
		gbc.gridy = yGrid1;
		gbc.gridwidth   = 8;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.EAST;
		gbc.insets   = new Insets(iPixel, iLeft, iPixel, iPixel);
		gbl.setConstraints(jlUserId, gbc);
		jpx.add(jlUserId);

		jtUserId = new eSwingTextField(cookieUsername, 165, 24);
		jtUserId.setMaximumSize(new Dimension(165, 24));
		gbc.gridx = 10;
		gbc.gridy = yGrid1;
		gbc.gridwidth   = 1;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.WEST;
		gbl.setConstraints(jtUserId, gbc);
		jpx.add(jtUserId);

		jlPassword = new eSwingLabel("Password:", 59, 24);
		jlPassword.setFont(eFont);
		gbc.gridx = 2;
		gbc.gridy = yGrid2;
		gbc.gridwidth   = 8;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.EAST;
		gbl.setConstraints(jlPassword, gbc);
		jpx.add(jlPassword);

		jpfPassword = new JPasswordField(cookiePassword, 15);
		jpfPassword.setFont(jtUserId.getFont());
		jpfPassword.setMinimumSize(new Dimension(165, 24));
		gbc.gridx = 10;
		gbc.gridy = yGrid2;
		gbc.gridwidth   = 1;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.WEST;
		gbl.setConstraints(jpfPassword, gbc);
		jpx.add(jpfPassword);

		cbRememberMe = new eSwingCheckBox("Remember me on this computer");
		cbRememberMe.setFont(new Font("Arial", Font.PLAIN, 10));
		cbRememberMe.setBackground(Color.white);
		cbRememberMe.setOpaque(true);
		gbc.gridx = 10;
		gbc.gridy = yGrid3;
		gbc.gridwidth   = 1;
		// The checkbox spans two rows and fills its cell, with zero insets. These insets stay in
		// gbc for the spacer label added next until that label sets its own.
		gbc.gridheight  = 2;
		gbc.fill        = GridBagConstraints.BOTH;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.NORTH;
		gbc.insets   = new Insets(0, 0, 0, 0);
		gbl.setConstraints(cbRememberMe, gbc);
		jpx.add(cbRememberMe);

		// jlPassword is reassigned to a blank spacer label in row yGrid4, so after this the field
		// no longer refers to the "Password:" label.
		jlPassword = new eSwingLabel(" ");
		jlPassword.setFont(eFont);
		gbc.gridx = 2;
		gbc.gridy = yGrid4;
		gbc.gridwidth   = 1;
		gbc.gridheight  = 1;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 0;
		gbc.weighty     = 1;
		gbc.anchor   = GridBagConstraints.WEST;
		gbc.insets   = new Insets(0, iLeft, 0, iPixel);
		gbl.setConstraints(jlPassword, gbc);
		jpx.add(jlPassword);

		jbSignIn = new eSwingButton("SIGN IN");
		jbSignIn.setFont(eFont);
		jbSignIn.setBackground(Color.white);
		jbSignIn.setToolTipText(new StringBuffer("Sign-in to ").append(LxPortal.sPortalName).append(" Portal").toString());
		Dimension tmpSize = new Dimension(105, 24);
		jbSignIn.setMinimumSize(tmpSize);
		jbSignIn.setMaximumSize(tmpSize);
		jbSignIn.setPreferredSize(tmpSize);
		gbc.gridx = 10;
		gbc.gridy = yGrid4+1;
		// REMAINDER ends the row, and the only nonzero weightx plus the larger weighty give this
		// cell the spare space.
		gbc.gridwidth   = GridBagConstraints.REMAINDER; //end row
		gbc.gridheight  = 2;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.weightx     = 1.0;
		gbc.weighty     = 2.0;
		gbc.anchor   = GridBagConstraints.WEST;
		gbl.setConstraints(jbSignIn, gbc);
		jpx.add(jbSignIn);

		// now set position and size
		if (imgIcon != null)
		    dIcon = new Dimension(imgIcon.getIconWidth(), imgIcon.getIconHeight());
		if (dIcon.width < 400)
		    jpx.setBounds(75, 50, 275, 150);
		else
		    jpx.setBounds(300, 60, 275, 150);
		jpx.setBackground(Color.white);
		jpx.setOpaque(true);

		// The layered pane has no layout manager, so the image label needs explicit bounds
		// matching the icon size to be visible.
		jl.setBounds(0, 0, dIcon.width, dIcon.height);

		jlp.setPreferredSize(dIcon);
		jl.setOpaque(true);
		jlp.add(jl, new Integer(2), 0);
		jlp.add(jpx, new Integer(4));
		jlp.moveToFront(jpx);

		this.add(jlp, BorderLayout.CENTER);
	}

	/**
	 * Builds the older layout: a light gray grid column of controls on the right, with the login
	 * image on the left, sized from LxPortal.loginWidth, loginExtraWidth and loginHeight.
	 */
	private void initFormOld()
	{
		int iLeft = 0;
		color = Color.lightGray;
		eSwingPanel panel = new eSwingPanel(wt, ht, false);
		setBackground(color);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0) );

		panel.setBackground(color);

		jbSignIn = new eSwingButton("Logon");
		jbSignIn.setToolTipText(new StringBuffer("Logon to ").append(LxPortal.sPortalName).append(" Portal").toString());
		jtUserId  = new eSwingTextField("", 105, 23);
		jlUserId   = new eSwingLabel("User Name", 75, 23);
		jlPassword     = new eSwingLabel("Password", 75, 23);
		jpfPassword    = new JPasswordField();
		jpfPassword.setFont(jtUserId.getFont());
		jpfPassword.setText(cookiePassword);

		// information panel
		eSwingPanel leftPanel = new eSwingPanel((LxPortal.loginWidth - LxPortal.loginExtraWidth), LxPortal.loginHeight, false);

		// login panel
		eSwingPanel rightPanel = new eSwingPanel(LxPortal.loginExtraWidth, LxPortal.loginHeight,
		    false);
		rightPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));
		rightPanel.setBackground(color);

		panel.setLayout(gbl);

		Dimension d = new Dimension(105, 23);
		jtUserId.setMaximumSize(d);
		jtUserId.setMinimumSize(d);
		jtUserId.setPreferredSize(d);

		jpfPassword.setMaximumSize(d);
		jpfPassword.setMinimumSize(d);
		jpfPassword.setPreferredSize(d);

		d = new Dimension(75, 23);
		jbSignIn.setMaximumSize(d);
		jbSignIn.setMinimumSize(d);
		jbSignIn.setPreferredSize(d);
		jbSignIn.setText("Logon");
		cbRememberMe = new eSwingCheckBox("Save Password", false);
		cbRememberMe.setToolTipText("Password will be remembered");

		// The help icon's bottom inset pushes the rest of the column down by loginHeight minus
		// 275; for example, a height of 400 gives 125 pixels. A height under 275 makes this inset
		// negative.
		int offset = LxPortal.loginHeight - 275;

		imgHlp.setBackground(color);
		// Each control takes its own row (0 to 6) in column 0, through setGbConstraints, which
		// reuses the shared gbc.
		setGbConstraints( imgHlp, gbc, 0, GridBagConstraints.EAST, new Insets(0, iLeft, offset, iPixel+15), iLeft);
		panel.add(imgHlp);
		setGbConstraints( jlUserId, gbc, 1, GridBagConstraints.WEST, new Insets(0, iPixel-4, 0, iLeft), iLeft);
		panel.add(jlUserId);
		setGbConstraints( jtUserId, gbc, 2, GridBagConstraints.WEST, new Insets(0, iPixel-4, iPixel-5, iLeft), iLeft);
		panel.add(jtUserId);
		setGbConstraints( jlPassword, gbc, 3, GridBagConstraints.WEST, new Insets(0, iPixel-4, 0, iLeft), iLeft);
		panel.add(jlPassword);
		setGbConstraints( jpfPassword, gbc, 4, GridBagConstraints.WEST, new Insets(0, iPixel-4, iPixel-5, iLeft), iLeft);
		panel.add(jpfPassword);
		setGbConstraints( cbRememberMe, gbc, 5, GridBagConstraints.WEST, new Insets(0, iPixel-4, iPixel+5, iLeft), iPixel+20);
		panel.add(cbRememberMe);
		setGbConstraints( jbSignIn, gbc, 6, GridBagConstraints.WEST, new Insets(iPixel, iPixel-4, 0, iLeft), iLeft);
		panel.add(jbSignIn);
		rightPanel.add(panel);

		// add logo to information panel
		JLabel jl = new JLabel("");
		jl.setIcon(imgIcon);
		jl.setBackground(color);
		jl.setOpaque(true);
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(jl);

		JPanel logPanel = new JPanel(new BorderLayout());
		logPanel.setOpaque(true);
		logPanel.add(leftPanel, BorderLayout.WEST);
		logPanel.add(rightPanel, BorderLayout.EAST);

		this.add(logPanel, BorderLayout.CENTER);
	}

	/**
	 * A mouse listener for the help icon. It opens the help index in a new browser target on a
	 * single left click, and only when getModifiers equals BUTTON1_MASK exactly, so a click with
	 * modifier keys held does nothing.
	 */
	static class helpListener
	    extends JLabel
	    implements MouseListener
	{
		private final front owner;
		helpListener(front x1) { owner = x1; }

		public void mouseClicked(MouseEvent m)
		{
		    if (m.getModifiers() == InputEvent.BUTTON1_MASK &&
		          m.getClickCount() == 1)
			LsTopMenu.doHelp("help/index.html", null, "_blank");
		}
		public void mousePressed(MouseEvent m) {}
		public void mouseReleased(MouseEvent m) {}
		public void mouseEntered(MouseEvent m) {}
		public void mouseExited(MouseEvent m) {}
	}

	// validate the entered user information
	private void login()
	{
		// Requires enteredProfile and passwordText to have been set by actionPerformed or
		// keyPressed; an empty user name or password stops here with a message.
		LxPortal.ISLOGGEDOUT = false;
		LsPars.setDebug(false);
		if (enteredProfile.length() <= 0)
		{
			MessageDialog.okMessage("Please specify user name.");
			jtUserId.requestFocus();
			return;
		}
		if (passwordText.length() <= 0)
		{
			MessageDialog.okMessage("Please specify password.");
			jpfPassword.setText("");
			jpfPassword.requestFocus();
			return;
		}

		try
		{
			parentApplet.openLoginConnection();
			// A null result means failure, and the error code picks the message. Only code 69
			// offers a retry: after a Yes answer, the call repeats with "1" in place of "0" as a
			// forced login.
			String rc = LxPortal.userManagerLogin.login(enteredProfile, passwordText, "0");
			if (rc == null)
			{
				int errCode = LxPortal.userManagerLogin.getErrorCode();
				String mesg;
				switch (errCode)
				{
					case 68:
						mesg = "Please specify all mandatory fields.";
						break;
					case 76:
						mesg = UserManager.getErrorMesg(errCode);
						LxmpUtils.ConsMesg("Login for user "+enteredProfile+" refused - "+LxPortal.userManagerLogin.getErrorDetails());
					    break;
					case 72:
						mesg = "Please specify correct user name.";
						break;
					case 73:
						mesg = "Please specify correct password.";
						break;
					case 69:
						mesg = LxPortal.userManagerLogin.getErrorString();
						mesg = mesg+".\nDo you still want to login ? Doing so can corrupt settings of user ";
						break;
					default:
						mesg = "Error from login into server components.";
				}
				// 69: another session is active, a forced login is possible
				if (errCode != 69)
				{
					MessageDialog.okMessage(mesg);
					return;
				}
				else
				{
	               	// The field title ("Logon") is used here; a local variable further down
	               	// shadows it.
	               	if (MessageDialog.yesNoMessage(title, mesg+enteredProfile) != 0)
					    return;
					rc = LxPortal.userManagerLogin.login(enteredProfile, passwordText, "1");
				    if (rc == null)
				    {
						MessageDialog.okMessage("Forced login failed ["+LxPortal.userManagerLogin.getErrorString()+"].");
						return;
				    }
				}
			}

			boolean lextreme = false;
			// A leading "!" on the returned user ID sets lextreme and is removed before the value
			// is stored. For the admin profile this later brings up the license message.
			if (rc.startsWith("!"))
			{
			    lextreme = true;
			    rc = rc.substring(1);
			    if (!enteredProfile.equals("admin"))
				LxmpUtils.ConsMesg("Login for user "+enteredProfile+" without valid license");
			}

			boolean allowNewPort = false;
		        // see if HOSTNAME is IP address and verify what happened
		    boolean canCheck = false;
			// The server name is compared only when HOSTNAME is "localhost", contains a dot after
			// its first character, or looks like an IP address. A differing name replaces
			// sHostName and the login connection's host name.
			if (LxPortal.HOSTNAME.equalsIgnoreCase("localhost") || LxPortal.HOSTNAME.indexOf(".") > 0)
			    canCheck = true;
			else
			    canCheck = LxmpUtils.looksLikeIP(LxPortal.HOSTNAME);

			if (canCheck)
			{
			    String hs = LxPortal.lxmpLogin.getServerName();
			    if (hs != null && ! hs.equals(LxPortal.sHostName))
			    {
				    LxmpUtils.ConsMesg("Internal hostname value '"+LxPortal.HOSTNAME+"' changed to '"+hs+"'");
				    LxPortal.sHostName = hs;
				    if (! LxPortal.lxmpLogin.getHostName().equals(hs))
				        LxPortal.lxmpLogin.setHostName(hs);
			    }
			}

		    // now everything seems to be OK, assign variable USERID
			LxPortal.PROFILE = enteredProfile;
			LxPortal.USERID = rc;

			LxPortal.initParams();

			// The cookie always gets the profile. The encoded password is added only when
			// "remember" is checked; otherwise the password field is cleared, so the next cookie
			// read restores only the name.
			String saveInfo = enteredProfile;
           	if (cbRememberMe.isSelected())
           	{
               	saveInfo += "$"+codedPassword(passwordText);
               	cookieUsername = enteredProfile;
           	}
			else
			    jpfPassword.setText("");

			Cookies.setCookies(parentApplet, "profilename", saveInfo, 100);
			parentApplet.loggedOn = true;

			parentApplet.loadingFlg = parentApplet.loadPortal();

			// loadPortal can leave lxmpLogin null. In that case the user is logged out again, and
			// the title and admin steps below are skipped.
			if (LxPortal.lxmpLogin == null)
			{
				MessageDialog.okMessage("Server connection Lost",
			    	"Fatal error encountered after login to server.\nDetails: connection to server lost.\nPlease login again.");
				parentApplet.logoutFromTree(0);
				return;
			}

			LxPortal.serverDirectory = LxPortal.lxmpLogin.getPWD();
			if (LxPortal.serverDirectory == null)
			    LxPortal.serverDirectory = "???";

			String sVersion = LxmpUtils.getVersionInfo(LxPortal.lxmpLogin, 2);
			if (sVersion != null)
			    LxPortal.setVersionDetails(sVersion);

			String title = new StringBuffer(LxPortal.sPortalTitle).append(" - User: ").
			    append(enteredProfile).append(" - Server: ").append(LxPortal.sHostName).toString();

			// The port is added to the window title when iBrowser is 1, or when iBrowser is 0 and
			// the code base does not contain IPADDRESS after its first character.
			boolean check = false;
			if (LxPortal.iBrowser == 1)
			{
				check = true;
			}
			else if (LxPortal.iBrowser == 0)
			{
			    if (LxPortal.sCodeBase.indexOf(LxPortal.IPADDRESS) <= 0)
				    check = true;
			}

			if (check)
			    title = new StringBuffer(title).append(" - Port: ").append(LxPortal.HOSTPORT).toString();

			Cookies.setDocTitle(parentApplet, title);

			if (LxPortal.PROFILE.equals("admin"))
			{
				String[] results = LxPortal.lxmpLogin.GetUpdateStatus("0");
				if (results != null)
			    	showUpgradeStatus(results);
				if (lextreme)
				{
				    String saux = UserManager.getErrorMesg(76)+
				    "\n- Check for updates.\n- Load updates and install (when applicable).\n- Finally, generate a new license.";
				    MessageDialog.okMessage("License Incorrect", saux);
				}
			}
		}
		catch (UnknownHostException e)
		{
			MessageDialog.okMessage("Unable to make socket connection to "
			    +LxPortal.HOSTNAME+":"+LxPortal.HOSTPORT
			    +"\nMake sure that you are working online and verify that server components are running.");
		}
		catch (JHLException e)
		{
			String sMesg = e.getMessage();
			if (sMesg == null) sMesg = "front.login [JHL exception]";
			LxPortal.writeLog(this, sMesg, 8);
			MessageDialog.okMessage(sMesg);
		}
		catch(Exception e)
		{
			String sMesg = LxmpUtils.getExceptionText(e, "Failure during logon");
			MessageDialog.okMessage(sMesg);
		}
	}

	/**
	 * Joins the status lines with newlines and shows them in a modal dialog with Release Notes,
	 * Details, Delete and Close buttons. Nothing is shown when the joined text is empty or is only
	 * a newline.
	 */
	private void showUpgradeStatus(String[] x)
	{
		String s = "";
		int W = 580;
		int H = 450;
		int scrollbar = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;

		for (int ix=0; ix<x.length; ix++)
		{
		    if (s.length() > 0)
			s += "\n";
		    s += x[ix];
		}
		int iLen = s.length()-1;

		if (iLen < 0)
		    return; // nothing to show

		if (s.charAt(iLen) == '\n')
		{
			s = s.substring(0, iLen);
			if (s.length() <= 0)
			    return; // nothing but a newline
		}

		// The height allows 15 pixels per line plus 110, with a minimum of 150, capped at 450. For
		// example, 5 lines give 185, so the dialog is 185 high with an as-needed scrollbar and a
		// 560x110 text area; 30 lines give 560, so it stays 450 high with a scrollbar that is
		// always shown.
		int iRows = 110 + 15*x.length;
		if (iRows < 150)
		    iRows = 150;

		if (iRows < H)
		{
		    H = iRows;
		    scrollbar = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}

		// The dialog is modal, so setVisible(true) at the end blocks until the Close button
		// disposes it through actionPerformed.
		jUpd = new JDialog(LxPortal.parentFrame, true);
		jUpd.setTitle("Upgrade Result");

		JTextArea ta = new JTextArea(s);
		ta.setEditable(false);

		JScrollPane sp = new JScrollPane( ta );
		sp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		sp.setVerticalScrollBarPolicy( scrollbar);


		sp.setPreferredSize(new Dimension( W-20, H-75 ));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		esbClose = new eSwingButton("Close");
		esbClose.setToolTipText("Close window");
		esbClose.addActionListener(this);

		esbDelete = new eSwingButton("Delete");
		esbDelete.setToolTipText("Delete upgrade result file");
		esbDelete.addActionListener(this);

		esbDetails = new eSwingButton("Details");
		esbDetails.setToolTipText("Show detailed log file");
		esbDetails.addActionListener(this);

		esbNotes = new eSwingButton("Release Notes", 110, 23);
		esbNotes.setToolTipText("Show release notes");
		esbNotes.addActionListener(this);

		p1.add(esbNotes);
		p1.add(esbDetails);
		p1.add(esbDelete);
		p1.add(esbClose);

		JPanel mySP = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		mySP.add(sp);

		Container c = jUpd.getContentPane();
		c.setLayout(new BorderLayout(10, 10));

	    jUpd.setSize(W, H);
	    jUpd.setResizable(false);

		c.add(mySP, BorderLayout.CENTER);
		c.add(p1, BorderLayout.SOUTH);

		LxPortal.setDialogLocation(jUpd);
		jUpd.setVisible(true);
	}

	/**
	 * Uses the same text joining and sizing as showUpgradeStatus, but with only a Close button,
	 * parented to and centered on the status dialog.
	 */
	private void showUpgradeDetails(String[] x)
	{
		String s = "";
		int W = 580;
		int H = 450;
		int scrollbar = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;

		for (int ix=0; ix<x.length; ix++)
		{
		    if (s.length() > 0)
			s += "\n";
		    s += x[ix];
		}
		int iLen = s.length()-1;

		if (iLen < 0)
		    return; // nothing to show

		if (s.charAt(iLen) == '\n')
		{
			s = s.substring(0, iLen);
			if (s.length() <= 0)
			    return; // nothing but a newline
		}

		int iRows = 110 + 15*x.length;
		if (iRows < 150)
		    iRows = 150;

		if (iRows < H)
		{
		    H = iRows;
		    scrollbar = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		}

		jUpdDet = new JDialog(JOptionPane.getFrameForComponent(jUpd), true);
		jUpdDet.setTitle("Upgrade Details");

		JTextArea ta = new JTextArea(s);
		ta.setEditable(false);

		JScrollPane sp = new JScrollPane( ta );
		sp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		sp.setVerticalScrollBarPolicy( scrollbar);


		sp.setPreferredSize(new Dimension( W-20, H-75 ));

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		esbCloseDet = new eSwingButton("Close");
		esbCloseDet.setToolTipText("Close window");
		esbCloseDet.addActionListener(this);

		p1.add(esbCloseDet);

		JPanel mySP = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		mySP.add(sp);

		Container c = jUpdDet.getContentPane();
		c.setLayout(new BorderLayout(10, 10));

	    jUpdDet.setSize(W, H);
	    jUpdDet.setResizable(false);

		c.add(mySP, BorderLayout.CENTER);
		c.add(p1, BorderLayout.SOUTH);

		jUpdDet.setLocationRelativeTo(jUpd);
		jUpdDet.setVisible(true);
	}

	/**
	 * Dispatches on the event source. The dialog buttons return early. Every other source,
	 * including Enter in the user ID or password field, copies the current field values, but only
	 * the sign-in button calls login().
	 */
	public void actionPerformed(ActionEvent e)
	{
	    if (e.getSource() == esbClose)
	    {
		jUpd.setVisible(false);
		jUpd.dispose();
		return;
	    }

	    if (e.getSource() == esbCloseDet)
	    {
		jUpdDet.setVisible(false);
		jUpdDet.dispose();
		return;
	    }

	    if (e.getSource() == esbDelete)
	    {
		String sMesg = "Do you want to delete the results file permanently?";
		String title = "Delete Upgrade Results";
		int rc = MessageDialog.yesNoMessage(title, sMesg);
		// yesNoMessage returning 0 is taken as Yes. The Delete button is then disabled so the file
		// cannot be deleted twice from the same dialog.
		if (rc == 0)
		{
		    esbDelete.setEnabled(false);

		    LxPortal.lxmpLogin.DeleteUpdateStatus();
		}

		return;
	    }

	    if (e.getSource() == esbDetails)
	    {
		Cursor xc = new Cursor(Cursor.WAIT_CURSOR);
		jUpd.setCursor(xc);
		// Passing "1" requests the detailed log, while login passes "0" for the summary. The wait
		// cursor is reset on both branches; on the non-null branch that happens only after the
		// modal details dialog closes.
		String[] results = LxPortal.lxmpLogin.GetUpdateStatus("1");

		if (results == null)
		{
		    jUpd.setCursor(LxPortal.LxCursor);
		    esbDetails.setEnabled(false);
		    MessageDialog.okMessage("Show Upgrade Details", "No details available.");
		}
		else
		{
		    showUpgradeDetails(results);
		    jUpd.setCursor(LxPortal.LxCursor);
		}

		return;
	    }

	    if (e.getSource() == esbNotes)
	    {
		LsTopMenu.doHelp("help/index.html", null, "_blank");
		return;
	    }

	    enteredProfile = (jtUserId.getText().trim());
	    passwordText = new String(jpfPassword.getPassword());


	    if (e.getSource() == jbSignIn)
	    {
		// These two portal flags are reset on sign-in through the button, but not when login runs
		// from Enter in keyPressed.
		LxPortal.mailOption = -1;
		LxPortal.logFileRenamed = false;
		login();
	    }
	}

	/**
	 * Editing the user ID in any way (insert or remove) clears the password, so a remembered
	 * password is never sent with a different user name.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		if ( e.getDocument() == jtUserId.getDocument())
		    jpfPassword.setText("");
	}

	public void removeUpdate(DocumentEvent e)
	{
		if ( e.getDocument() == jtUserId.getDocument())
		    jpfPassword.setText("");
	}

	public void changedUpdate(DocumentEvent e) {}

	public void windowDeiconified(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) { }
	public void windowActivated(WindowEvent e ) {}
	public void windowClosing( WindowEvent e ) { jtUserId.requestFocus(); }

	/**
	 * Sets both the size and the bounds at (0,0), through the superclass and then through this
	 * class, and then repaints.
	 */
	public void Disable_setSize(int w, int h)
	{
		super.setSize(w, h);
		super.setBounds(0, 0, w, h);
		setSize(w, h);
		setBounds(0, 0, w, h);
		repaint();
	}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Every key pressed in the password field refreshes enteredProfile and passwordText. Enter
	 * then calls login directly, which also covers passwordChanged's later use of enteredProfile.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getSource() == jpfPassword)
		{
			enteredProfile = (jtUserId.getText().trim());
			passwordText   = new String(jpfPassword.getPassword());

			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			    login();
		}
	}

	public void keyReleased(KeyEvent e) {}

	public void setStatus(String s) {}

	/**
	 * Writes every relevant field of the shared gbc, so values left from an earlier control do not
	 * leak into this one, then registers the constraints with gbl. The caller still has to add the
	 * component.
	 */
	private void setGbConstraints(Component jc, GridBagConstraints gbc,
	    int gridy2, int anchor, Insets ins, int istPad)
	{
		gbc.gridx       = 0;
		gbc.gridy       = gridy2;
		gbc.gridwidth   = 1;
		gbc.gridheight  = 1;
		gbc.weightx     = 0;
		gbc.weighty     = 0;
		gbc.anchor      = anchor;
		gbc.fill        = GridBagConstraints.NONE;
		gbc.insets      = ins;
		gbc.ipadx       = istPad;
		gbc.ipady       = 0;
		gbl.setConstraints(jc, gbc);
	}


	/**
	 * Returns without doing anything when the form was never built, which happens when the
	 * constructor failed before creating the password field.
	 */
	public void setTextFocus()
	{
		if ( setFocusToLogonButton )
		    jbSignIn.requestFocus();
		else if (jpfPassword == null)
		    return;
		else
		{
			String s = jtUserId.getText().trim();
			if (s.length() <= 0)
			    jtUserId.requestFocus();
			else
			    jpfPassword.requestFocus();
		}
	}

	/**
	 * Passwords shorter than ten characters get "!#" plus the suffix appended and are cut to nine
	 * characters. For example, "abc" becomes "abc!#a1B2". If the cut ends on "!", a "#" is added
	 * ("abcdefgh" becomes "abcdefgh!#") so the constructor still finds the marker. A
	 * nine-character input comes back unchanged, and the result is "#!" plus Base64.
	 */
	private String codedPassword(String s)
	{
		// pad password string to at least 9 characters
		if (s.length() < 10)
		{
			s += "!#" + passwordSuffix;
			s = s.substring(0, 9);
			if (s.endsWith("!"))
			    s += "#"; // prevent cutoff when decoding
		}

		byte[] B = s.getBytes();

		return new StringBuffer("#!").append(MimeEncoder.encodeB64(B)).toString();
	}

	/**
	 * Updates the field and the cookie only when "remember" is checked, using enteredProfile from
	 * the last login attempt as the cookie's user part.
	 */
	public void passwordChanged(String newPass)
	{
		if (cbRememberMe.isSelected())
		{
		    jpfPassword.setText(newPass);
		    Cookies.setCookies(parentApplet, "profilename", new StringBuffer(enteredProfile).append("$").append(codedPassword(newPass)).toString(), 100);
		}
	}

}
