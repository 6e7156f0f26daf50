/*
 * Shows an About dialog with the portal name and version, the first two lines of the server's
 * lic.txt, and buttons for server and Java details. The constructor only creates the components;
 * initDialog must run before showDialog to read the licence file, lay everything out and attach
 * the listeners. actionPerformed handles all three buttons by their action command, either closing
 * the dialog or showing an information box.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

public class EllesHelp extends BaseClass implements ActionListener
{
	/**
	 * Fixed pixel positions for the null layout: the three buttons share row ypos and are 107
	 * pixels apart.
	 */
	private static final int x1pos = 148;
	private static final int x2pos = 255;
	private static final int x3pos = 362;
	private static final int ypos  = 210;
	private static final int xTxt = 85;
	private static final int yTxt = 90;
	private static final int xSiz = 565;
	private static final int xLblSiz = 560;
	private static final int yLblSiz = 372;

	eSwingButton button1;
	eSwingButton button2;
	eSwingButton button3;
	JTextPane JTextPane2;
	EtchedBorder etchedBorder1;
	JLabel JLabel1;
	Image img;
	Vector vLicData = null;

	public EllesHelp()
	{
		super(LxPortal.parentFrame, "About " + LxPortal.sPortalTitle);
		button1 = new eSwingButton("OK", 95, 23);
		button2 = new eSwingButton("Server Info", 95, 23);
		button3 = new eSwingButton("Java Info", 95, 23);
		JTextPane2 = new JTextPane();
		etchedBorder1 = new EtchedBorder();
		JLabel1 = new JLabel();
	}

	public void initDialog()
	{
		Image img = LxPortal.loadImage("/html/Infor-aboutlogo.jpg");

		try {
	        // When lic.txt cannot be read, the error is logged and vLicData is left null, so the
	        // dialog is still built but without licence lines.
	        getFilefromServer clientFile = new getFilefromServer(LxPortal.lxmpLogin, "lic.txt");
	        vLicData = clientFile.readFileIntoVector();
		}
		catch( Exception e)
		{
			LxmpUtils.ConsMesg("Failed to read file 'lic.txt'\n" + LxmpUtils.getExceptionText(e));
			vLicData = null;
		}

		

		getContentPane().setLayout(null);
		// The dialog is 565 by 400 pixels (210 + 190).
		setSize(xSiz, ypos + 190);
		LxPortal.setDialogLocation(this);
		setResizable(false);

		button1.addActionListener(this);
		button1.setBounds(x1pos, ypos,95, 23);
		getContentPane().add(button1);

		button2.addActionListener(this);
		button2.setBounds(x2pos, ypos,95, 23);
		button2.setToolTipText("Display some " + LxPortal.sPortalName + " server information");
		getContentPane().add(button2);

		button3.addActionListener(this);
		button3.setBounds(x3pos, ypos,95, 23);
		button3.setToolTipText("Display some Java engine details");
		getContentPane().add(button3);

		String sText = "\n   " + LxPortal.sPortalName + " v."+LxPortal.sPortalFullVersion+"\n";
		
		if (vLicData != null)
	        sText += getLicenceText();
		
		Font f = new Font("Dialog", 0, 11);
		JTextPane2.setFont(f);
		JTextPane2.setBorder(etchedBorder1);
		JTextPane2.setText(sText);
		JTextPane2.setOpaque(true);
		JTextPane2.setEditable(false);
		JTextPane2.setBounds(xTxt, yTxt, 433, 112);
		JTextPane2.setBackground(Color.white);
		getContentPane().add(JTextPane2);

		// Added last, the image label has the highest component index, so Swing paints it beneath
		// the buttons and the text pane, where it acts as the background.
		JLabel1.setBounds(0, 0, xLblSiz, yLblSiz);
		ImageIcon ii = new ImageIcon(img);
		JLabel1.setIcon(ii);
		getContentPane().add(JLabel1);

	}

	public void actionPerformed(ActionEvent event)
	{
		String sCommand = event.getActionCommand();
		// Commands are compared case-insensitively; OK disposes the dialog, and any unmatched
		// command shows nothing.
		if ( sCommand.equalsIgnoreCase("OK"))
		{
			this.dispose();
			return;
		}
		String sMsg = null;
		if ( sCommand.equalsIgnoreCase("Server Info"))
		{
			String sOS = Parameters.getOStype();
			String sValue = "Server: " + LxPortal.sHostName + "\nPort: " + LxPortal.HOSTPORT;
			if ( LxPortal.serverDirectory != null)
				sValue += "\nDirectory: " + LxPortal.serverDirectory;
			sValue += "\nOS: " + sOS;
			sMsg = sValue;
		}
		else if ( sCommand.equalsIgnoreCase("Java Info"))
		{
			// The code reads indexes 0 to 3. Index 1 is appended in brackets unless it starts with
			// "??", and index 3 is shown only when index 2 is present.
			String asInfo[] = (new jvm()).getJavaDetails();
			String sText = "";
			if ( asInfo[0] != null)
			{
				sText += "JVM Version: " + asInfo[0];
				if ( asInfo[1] != null && !asInfo[1].startsWith("??"))
					sText += " [" + asInfo[1] + "]";
			}
			if ( asInfo[2] != null)
			{
				if ( sText.length() > 0)
					sText += "\n";
				sText += "JRE Version: " + asInfo[2];
				if ( asInfo[3] != null)
					sText += "\nJava Class Version: " + asInfo[3];
			}
			sMsg = sText;
		}
		if ( sMsg != null)
		{
			MessageDialog.okMessage(super.getTitle(), sMsg);
			// After the information box closes, focus goes back to the OK button.
			getContentPane().requestFocus();
			button1.requestFocus();
		}
	}

	public void showDialog()
	{
		setVisible(true);
	}
	
	/**
	 * Called only when vLicData is not null. It returns the first two lines, each on a new line
	 * indented by three spaces, or "" when there are fewer than two lines.
	 */
	private String getLicenceText()
	{
		if (vLicData.size() < 2)
			return "";
	   String l1 = (String )vLicData.elementAt(0);
	   String l2 = (String )vLicData.elementAt(1);
	   return "\n   " + l1 + "\n   " + l2;
	}
}
