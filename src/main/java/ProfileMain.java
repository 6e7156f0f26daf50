import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window for the customize dialog.
 */
public class ProfileMain extends eSwingApplet
	implements ActionListener, ItemListener, ChangeListener {

    private JTabbedPane tabbedPane;
    private JPanel generalPanel = null;
    private MailCustomPanel mailPanel;
    private EllesLogPanel logPanel;
    private JPanel optPanel;
    private Container contentPane;
    private int tpHeight, tpWidth;
    private int appHeight, appWidth;
    private String title = "Customize";

    public eDesktopListener edtl;
    public long appletIndex;


    /**
     * Builds the tabbed pane with the mail, log and options panels.
     */
    public void init() {
	try {
	    setStyle(super.getTitle());
	    title = super.getTitle() + " " + LxPortal.sPortalName;
	    contentPane = getContentPane();
	    edtl = getDesktopListener();
	    appletIndex = getIndex();

	    tabbedPane = new JTabbedPane();
	    LxPortal.setMainFont(tabbedPane);
	    tabbedPane.addChangeListener(this);

	    appHeight = getBounds().height;
	    appWidth = getBounds().width;
	    // The tab pane is 15 pixels shorter and 10 narrower than the applet bounds; an applet of
	    // 410 by 300 gives a pane of 400 by 285.
	    tpHeight = appHeight - 15;
	    tpWidth = appWidth - 10;
	    tabbedPane.setSize(tpWidth, tpHeight);

	    // When the bounds are 10 pixels wide or less, the options panel is built with a width of
	    // 400 instead.
	    if (tpWidth <= 0) {
		tpWidth = 400;
	    }

	    // Options panel:
	    optPanel = new OptionPanel(this, tpWidth, null);

	    //Mail panel
	    mailPanel = new MailCustomPanel(this);
	    // Tabs appear in the order they are added: mail, log, options, and then general only when
	    // that panel exists.
	    tabbedPane.addTab("Mail Settings", mailPanel);

	    //Log file panel
	    logPanel = new EllesLogPanel(this);
	    tabbedPane.addTab("Log Information", logPanel);

	    tabbedPane.addTab("Options", optPanel);
	    if (generalPanel != null) {
		tabbedPane.addTab("General", generalPanel);
	    }

	    contentPane.add(tabbedPane, "Center");
	    // The mail tab is selected on opening, whatever tab was added last.
	    tabbedPane.setSelectedComponent(mailPanel);
	} catch (Exception ex) {
	    // Any failure while building the dialog ends here and is shown to the user in a message
	    // dialog.
	    ex.printStackTrace();
	    myMsg("Unable to prepare dialog.");
	}
    }


    /**
     * @param g  The graphic context
     */
    public void paint(Graphics g) {
	super.paint(g);
    }

    /**
     * @param e  The Event
     */
    public void actionPerformed(ActionEvent e) {
	actionMethod(e);
    }

    /**
     * @param e   The Change Event
     */
    public void stateChanged(ChangeEvent e) {
	if (e.getSource() == tabbedPane) {
	}
    }

    /**
     * @param e  The Action Event
     */
    public void actionMethod(ActionEvent e) {

    }

    /**
     * @param e  The Event
     */
    public void itemStateChanged(ItemEvent e) {
	// Deselection events are ignored; only a newly selected item gets past this check.
	if (e.getStateChange() != ItemEvent.SELECTED) {
	    return;
	}

    }


    /**
     *  Shows a message dialog with the given text.
     * @param msg  The message.
     */
    private void myMsg(String msg) {
	MessageDialog.okMessage(title, msg);
    }


    /**
     *  Re-enables the customize tool.
     */
    public void destroy() {
	ToolObj.setToolEnabled(3, true);
    }

}
