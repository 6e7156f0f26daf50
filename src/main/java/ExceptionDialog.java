/*
 * Shows a modal message dialog with OK, an optional Cancel and a Details button that toggles a
 * scrollable text area. The details text is either the caller's detail string or, when an
 * exception is passed, its full stack trace. Collapsed, the dialog has a fixed 400 by 150 size;
 * expanded, it uses a size computed once from the details text. The constructor ends with
 * setVisible(true), which blocks until OK or Cancel disposes the dialog, so callers read returnId
 * once construction returns.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/**
 * A dialog for displaying exception info.
 */
public class ExceptionDialog extends JDialog
                         implements ActionListener
{
	private static final int iBtnW = 90;
	private static final int iBtnH = 23;
	private static final int iHeight = 150;
	private static final int iWidth = 400;

	private eSwingButton okButton = new eSwingButton("OK",
	                                                 ExceptionDialog.iBtnW,
	                                                 ExceptionDialog.iBtnH);
	private eSwingButton details = new eSwingButton("Details >>",
	                                                ExceptionDialog.iBtnW,
	                                                ExceptionDialog.iBtnH);
	private eSwingButton cancel = new eSwingButton("Cancel",
	                                               ExceptionDialog.iBtnW,
	                                               ExceptionDialog.iBtnH);
	private eSwingPanel tmpPanel;
	/**
	 * True while the details area is hidden; each Details press flips it.
	 */
	private boolean toggle;
	private boolean bAcceptCancel;
	/**
	 * Expanded dialog size, fixed in the constructor from the text area's preferred size.
	 */
	private int iWtxt;
	private int iHtxt;

	/**
	 * 1 after OK and 0 after Cancel; a dialog closed from its window frame keeps the default, 0
	 * with a Cancel button and 1 without.
	 */
	protected int returnId;

	/**
	 * @param exception Exception that was thrown, or null.
	 * @param message Message to display.
	 * @param messageDetails Message to display in detailed message section.
	 * @param acceptCancel whether a Cancel button is offered.
	 * @param title Dialog title.
	 */
	public ExceptionDialog(Exception exception,
	                       String message,
	                       String messageDetails,
	                       boolean acceptCancel,
	                       String title)
	{
		super(LxPortal.parentFrame,title, true);

		// set size
		this.setSize(ExceptionDialog.iWidth,ExceptionDialog.iHeight);
		this.setResizable(false);
		// set location
		LxPortal.setDialogLocation(this);

		this.bAcceptCancel = acceptCancel;

		// assume that return ID will be ok(1) unless anything happens to change it
		this.returnId = 1;

		// if cancel option is available make default return ID as cancel(0)
		if (this.bAcceptCancel)
		{
			this.returnId = 0;
		}

		String sMessage;
		String sDetails;

		// if exception is not set use the parameters passed
		if (exception == null)
		{
			sMessage = message;
			sDetails = messageDetails;
		}
		else // create standard message and detailed message
		{
			sMessage = "An unhandled exception has occurred.\n" +
			           "Click Details button for more information.";

			StringWriter sw = new StringWriter();
			// The stack trace is printed into a StringWriter so it can be shown as text in the
			// details area.
			exception.printStackTrace(new PrintWriter(sw));
			sDetails = sw.getBuffer().toString();
		}

		this.getContentPane().setLayout(new BorderLayout());

		WrappingLabel lblMessage;
		lblMessage = new WrappingLabel(sMessage);

		//main panel
		eSwingPanel mainPanel = new eSwingPanel(new BorderLayout(5,5), ExceptionDialog.iWidth, ExceptionDialog.iHeight-35, false);
		//icon and text messages shown
		int iHTmp = ExceptionDialog.iHeight - 65;
		// Message row height is 150 - 65 = 85, inside a main panel of 150 - 35 = 115, leaving room
		// for the 35-pixel button row.
		eSwingPanel tP1 = new eSwingPanel(new BorderLayout(), ExceptionDialog.iWidth, iHTmp, false);
		tP1.setMinimumSize(new Dimension(ExceptionDialog.iWidth, iHTmp));
		tP1.setPreferredSize(new Dimension(ExceptionDialog.iWidth, iHTmp));

		JLabel temp = new JLabel(" ");
		temp.setSize(10,20);
		tP1.add(temp,"West");
		tP1.add(lblMessage,"Center");

		mainPanel.add(tP1,"Center");

		//ok and detail button
		this.okButton.addActionListener(this);
		details.addActionListener(this);
		cancel.addActionListener(this);

		eSwingPanel tP2 = new eSwingPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5), ExceptionDialog.iWidth, 35, false);
		tP2.setSize(new Dimension(ExceptionDialog.iWidth, 30));
		tP2.add(this.okButton);
		// Buttons appear in the order OK, Cancel when offered, then Details.
		if (acceptCancel)
		{
			tP2.add(cancel);
		}
		tP2.add(details);

		mainPanel.add(tP2,"South");

		JTextArea textA = new JTextArea(sDetails);
		BevelBorder bvBorder = new BevelBorder(BevelBorder.LOWERED,
		                                       Color.white,
		                                       SystemColor.controlShadow,
		                                       Color.gray,
		                                       SystemColor.controlShadow);
		textA.setEditable(false);
		LxPortal.setMainFont(textA);

		this.iWtxt = textA.getPreferredSize().width;
		this.iHtxt = textA.getPreferredSize().height;

		// Height is clamped to between 100 and 300 and then the collapsed height 150 is added, so
		// expanded height ranges from 250 to 450; text 40 pixels tall gives 100 + 150 = 250.
		if (this.iHtxt < 100)
		{
			this.iHtxt = 100;
		}
		else if (this.iHtxt > 300)
		{
			this.iHtxt = 300;
		}

		this.iHtxt += ExceptionDialog.iHeight;

		// Width is clamped to between 400 and 600, so 350 becomes 400 and 900 becomes 600.
		if (iWtxt < 400)
		{
			iWtxt = 400;
		}
		else if (iWtxt > 600)
		{
			iWtxt = 600;
		}

		JScrollPane scrollPane = new JScrollPane(textA);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(bvBorder);

		// Bounds already reflect the earlier setSize, so this is 400 - 20 = 380.
		int tmpWidth = this.getBounds().width - 20;
		tmpPanel = new eSwingPanel(new BorderLayout(), tmpWidth, 200,false);
		tmpPanel.setMinimumSize(new Dimension(tmpWidth, 200));
		tmpPanel.setPreferredSize(new Dimension(tmpWidth, 200));
		tmpPanel.add(scrollPane,"Center");

		this.getContentPane().add(mainPanel,"North");
		this.getContentPane().add(this.tmpPanel,"Center");
		// Details start hidden, matching toggle set to true just below.
		this.tmpPanel.setVisible(false);

		this.toggle = true;

		// For this modal dialog the call blocks until dispose runs in actionPerformed.
		this.setVisible(true);
	}

	public ExceptionDialog(Exception e)
	{
		this(e,
		     null,
		     null,
		     false,
		     LxPortal.sPortalName + " Message");
	}

	public ExceptionDialog(String message,
	                       String msgDetails,
	                       boolean acceptCancel)
	{
		this(null,
		     message,
		     msgDetails,
		     acceptCancel,
		     LxPortal.sPortalName + " Message");
	}

	public ExceptionDialog(String title,String message,String msgDetails)
	{
		this(null,
		     message,
		     msgDetails,
		     false,
		     title);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == this.okButton)
		{
			this.returnId = 1;
			// dispose of dialog
			this.dispose();
		}
		//check for details or less
		else if (ae.getSource() == details)
		{
			// A false toggle means details are showing, so this branch collapses back to the fixed
			// size and locks resizing.
			if (this.toggle == false)
			{
				this.details.setText("Details >>");
				this.setSize(ExceptionDialog.iWidth,ExceptionDialog.iHeight);
				this.tmpPanel.setVisible(false);
				this.setResizable(false);
				this.toggle = true;
			}
			else
			{
				this.details.setText("<< Details");
				// Expanding uses the clamped size from the constructor and allows the user to
				// resize.
				this.setSize(this.iWtxt,this.iHtxt);
				this.tmpPanel.setVisible(true);
				this.setResizable(true);
				this.toggle = false;
			}

			// Layout is redone after the size and visibility change so the shown or hidden panel
			// is placed correctly.
			this.doLayout();
			this.repaint();
		}
		else if (ae.getSource() == this.cancel)
		{
			this.returnId = 0;
			// dispose of dialog
			this.dispose();
		}
	}

}
