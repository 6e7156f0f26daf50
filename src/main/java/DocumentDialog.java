/*
 * Builds a modal dialog that collects a document's name, a Yes/No cache choice and a URL, and
 * hands them back to the caller once it is hidden. The constructor lowercases the title into
 * option, which selects the CardLayout card, and most setters and getters act only when option is
 * "cache". OK checks the fields, asks the LxActionListener whether the folder name is already
 * taken, and then fills values; Cancel clears values and sets isCanceled. Key listeners filter
 * typed characters, and the window listener puts focus on the name field when the dialog is
 * activated.
 */
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DocumentDialog extends JDialog
{

	/**
	 * Holds the only card added to the content pane, under the name "cache".
	 */
	private JPanel CachePanel = new JPanel();


	/**
	 * Filled by OK as {name, "Yes" or "No", URL}; it is null before OK succeeds and after Cancel.
	 */
	private String[] values;

	/**
	 * Lowercased title that picks the card and switches on the cache-only behaviour of the other
	 * methods.
	 */
	private String option;

	private JPanel ccompPnl = new JPanel();
	private JLabel cdocLbl = new JLabel();
	private JTextField cnameTF = new JTextField();
	private JTextField urlTF = new JTextField();
	private JLabel urlLbl = new JLabel();
	private JRadioButton noRB = new JRadioButton();
	private JRadioButton yesRB = new JRadioButton();

	private JPanel cbtnPnl = new JPanel();
	private JButton cokBtn = new JButton();
	private JButton ccancelBtn = new JButton();
	private EtchedBorder etchedBorder1 = new EtchedBorder();
	private ButtonGroup bgrp;

	private String accessType;

	private boolean isCanceled = false;

	private LxActionListener lxAct;
	/**
	 * Folder being edited; OK compares the typed name with its lxFolderName and passes it to
	 * isExists.
	 */
	private Folder fldCur;

	public DocumentDialog(Frame frame, String title,LxActionListener l, Folder node)
	{
        // The super call uses LxPortal.parentFrame and the fixed title "Document", and the dialog
        // is modal, so setVisible(true) blocks until OK or Cancel hides it.
        super(LxPortal.parentFrame, "Document", true);
        setVisible(false);
		setResizable( false );
        getContentPane().setLayout(new CardLayout(0,0));
		setSize(397,289);
		LxPortal.setDialogLocation(this);
		setVisible(false);
		SymAction lSymAction = new SymAction();
		SymKey lSymKey = new SymKey(this);
		SymWindow aSymWindow = new SymWindow(this);
		CachePanel.setLayout(null);
		getContentPane().add("cache", CachePanel);
		CachePanel.setBounds(0,0,397,289);
		CachePanel.setVisible(false);
		ccompPnl.setBorder(etchedBorder1);
		ccompPnl.setLayout(null);
		CachePanel.add(ccompPnl);
		ccompPnl.setBounds(12,12,372,132);
		cdocLbl.setText("Name");
		ccompPnl.add(cdocLbl);
		cdocLbl.setBounds(24,12,120,24);
		cnameTF.setToolTipText("Name of the Document");
		ccompPnl.add(cnameTF);
		cnameTF.setBounds(168,12,168,24);
		urlTF.setToolTipText("Full URL of the document");
		ccompPnl.add(urlTF);
		urlTF.setBounds(168,84,168,24);
		urlLbl.setText("URL");
		ccompPnl.add(urlLbl);
		urlLbl.setBounds(24,84,120,24);
		noRB.setToolTipText("Dont cache this document");
		noRB.setText("No");
		noRB.setActionCommand("No");
		noRB.setBounds(264,48,72,15);
		yesRB.setToolTipText("Cache this Document");
		yesRB.setText("Yes");
		yesRB.setActionCommand("Yes");
		yesRB.setBounds(168,48,72,15);
		cbtnPnl.setLayout(null);
		CachePanel.add(cbtnPnl);
		cbtnPnl.setBounds(12,156,372,36);
		cokBtn.setText("OK");
		cokBtn.setActionCommand("OK");
		cbtnPnl.add(cokBtn);
		cokBtn.setBounds(216,0,73,25);
		ccancelBtn.setText("Cancel");
		ccancelBtn.setActionCommand("Cancel");
		cbtnPnl.add(ccancelBtn);
		ccancelBtn.setBounds(300,0,73,25);
		cokBtn.addActionListener(lSymAction);
		ccancelBtn.addActionListener(lSymAction);
		cnameTF.addKeyListener(lSymKey);
		urlTF.addKeyListener(lSymKey);
		addWindowListener(aSymWindow);
		option = title.toLowerCase();
		lxAct = l;
		fldCur = node;
		((CardLayout)getContentPane().getLayout()).show(getContentPane(), option);
		setGroup();
		// The dialog is 220 pixels high in cache mode and 300 otherwise.
		int h = 300;
		if(option.equalsIgnoreCase("cache"))
			h = 220;
		setSize(397,h);
		LxPortal.setDialogLocation(this);
	}	
	public String[] getValues()
	{
		return values;
	}
	public String getAccess()
	{
		return accessType;
	}
	public boolean isCanceled()
	{
		return isCanceled;
	}
	public void setDocName(String name)
	{
		if(option.equalsIgnoreCase("cache"))
			cnameTF.setText(name);
	}
	public void setMachine(String machine)
	{
	}
	public void setAccess(String args)
	{
	}
	public void setDocument(String args)
	{
		if(option.equalsIgnoreCase("cache"))
			cnameTF.setText(args);
	}
	public void setUser(String args)
	{
	}
	/**
	 * Any value other than "Yes", compared case-insensitively, selects No; a null argument throws
	 * NullPointerException.
	 */
	public void setCache(String str)
	{
		if(str.equalsIgnoreCase("Yes"))
			yesRB.setSelected(true);
		else
			noRB.setSelected(true);
	}
	public void setURL(String str)
	{
		if(option.equalsIgnoreCase("cache"))
			urlTF.setText(str);
	}
	/**
	 * Returns null when the dialog is not in cache mode.
	 */
	public String getDocName()
	{
		if(option.equalsIgnoreCase("cache"))
			return cnameTF.getText().trim();
		return null;
	}
	public String getCache()
	{
		if(yesRB.isSelected())
			return "Yes";
		return "No";
	}
	private static final String sHttp = "http://";
	private static final String sHttps = "https://";
	public String getURL()
	{
		String sUrl = urlTF.getText().trim();
		if ( !sUrl.startsWith(sHttp) && !sUrl.startsWith(sHttps))
			sUrl = sHttp + sUrl;
		return(sUrl);
	}
	public String getMachine()
	{
		return null;
	}
	public String getDocument()
	{
		return null;
	}
	public String getUser()
	{
		return null;
	}
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == cokBtn)
				cokBtn_actionPerformed();
			else if (object == ccancelBtn)
				ccancelBtn_actionPerformed();
		}
	}

	/**
	 * The checks stop at the first failure, in this order: empty name, empty URL, then a changed
	 * name that already exists. An unchanged name skips the existence check.
	 */
	private void cokBtn_actionPerformed()
	{
		String str = null;
		{
			String sFolder = cnameTF.getText().trim();
			if(isEmpty(sFolder))
				str = "Name field cannot be empty.";
			else if(isEmpty(urlTF.getText()))
				str = "URL field cannot be empty.";
			else if(!sFolder.equals(fldCur.lxFolderName))
			{
				if(lxAct.isExists(fldCur,sFolder))
					str = "Folder with this name exists already.";
			}
		}
		// On success the values are stored and the dialog is hidden, which returns control to the
		// caller blocked in setVisible; on failure a message is shown and the dialog stays open.
		if(str == null)
		{
			values = new String[3];
			values[0] = cnameTF.getText().trim(); 
			if(yesRB.isSelected())
				values[1] = "Yes";
			else
				values[1] = "No";
			String sUrl = urlTF.getText().trim();
			// Uses the same prefix rule as getURL, so values[2] always begins with a scheme.
			if ( !sUrl.startsWith(sHttp) && !sUrl.startsWith(sHttps))
				sUrl = sHttp + sUrl;
			values[2] = sUrl;
			setVisible(false);
		}
		else
			Message(str);
	}


	private void ccancelBtn_actionPerformed()
	{
		values = null;
		isCanceled = true;
		setVisible(false);
	}


	/**
	 * A null argument counts as not empty and gives false; only text that is blank after trimming
	 * gives true.
	 */
	private boolean isEmpty(String str)
	{
		if(str != null)
		{
			str = str.trim();
			if(str.length() <= 0)
				return true;
		}
		return false;
	}

	
	/**
	 * A consumed KeyEvent is not inserted into the field. Backspace (char 8) always passes; any
	 * other character must be a letter, a digit or one of allowdChars, so '$' typed into the name
	 * field is dropped.
	 */
	private void keyFilter(KeyEvent keyevent, String allowdChars)
	{
		char c = keyevent.getKeyChar();
		if(c == 8)
			return;
		if(!Character.isLetterOrDigit(c) && allowdChars.indexOf(c) == -1)
			keyevent.consume();
	}


	/**
	 * The radio buttons are grouped only in cache mode, where they are mutually exclusive and No
	 * is preselected.
	 */
	private void setGroup()
	{
		bgrp = new ButtonGroup();
		if(option.equalsIgnoreCase("Cache"))
		{
			bgrp.add(yesRB);
			bgrp.add(noRB);
			noRB.setSelected(true);
		}
	}

	private void Message(String str)
	{
		MessageDialog.Message(this, str, "Validation", -1, -1);
	}
	
	static class SymKey extends KeyAdapter
	{
		private final DocumentDialog adaptee;

		SymKey(DocumentDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void keyTyped(KeyEvent keyevent)
		{
			Object object = keyevent.getSource();
			if(object == adaptee.cnameTF)
			{
				adaptee.cnameTF_keyTyped(keyevent);
			}
			else if(object == adaptee.urlTF)
			{
				adaptee.urlTF_keyTyped(keyevent);
			}
		}
	}

	/**
	 * Names accept letters, digits, hyphen, underscore and space.
	 */
	void cnameTF_keyTyped(KeyEvent keyevent)
	{
		keyFilter(keyevent, "-_ ");
	}
	
	/**
	 * URLs accept letters, digits and the punctuation listed here; characters such as '~' or '+'
	 * are dropped.
	 */
	void urlTF_keyTyped(KeyEvent keyevent)
	{
		keyFilter(keyevent, "-_.!*/?:@#=&%");
	}

	static class SymWindow extends WindowAdapter
	{
		private final DocumentDialog adaptee;

        SymWindow(DocumentDialog adaptee)
		{
			this.adaptee = adaptee;
		}
		public void windowActivated(WindowEvent windowevent)
		{
			Object object = windowevent.getSource();
			if (object == adaptee)
				adaptee.DocumentDialog_windowActivated(windowevent);
		}
	}

	/**
	 * Puts the cursor in the name field each time the dialog is activated in cache mode.
	 */
	void DocumentDialog_windowActivated(WindowEvent windowevent)
	{
		if(option.equalsIgnoreCase("cache")) cnameTF.requestFocus(); 
	}

}
