/*
 * Shows a customer-details form of 13 labelled text fields, filters what may be typed into each
 * field, validates fields as focus moves between them, and reads and writes the values as a
 * profile file on the server. getExistingValues parses the file into a 16-slot array, with the
 * three extra tags in slots 0..2 and the 13 field tags from slot 3. setExistingValues copies those
 * slots into the text fields and into data. getParameters rebuilds data from the fields, snapshots
 * it into dataPos and checks the required fields. storeInformation then writes dataPos back in the
 * same `name = "value"` format. The two-argument constructor builds no widgets and no data or
 * dataPos arrays, so only the four-argument form can run the field methods.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Acts as the focus and key listener for every one of its own text fields.
 */
public class CustomerDetails extends JPanel implements FocusListener, KeyListener
    {
	/**
	 * label, text, data and dataPos are parallel to labelNames and tagNames, so index i names the
	 * same field in each.
	 */
	eSwingLabel  [] label;
	eSwingTextField[] text;
	JPanel panel;

	/**
	 * Field indexes into the 13-entry arrays; Function (2) and Zip Code (9) have no constant of
	 * their own.
	 */
	private static final int INX_LASTNAME  = 0;
	private static final int INX_FIRSTNAME = 1;
	private static final int INX_COMPANY   = 3;
	private static final int INX_ADDR1     = 4;
	private static final int INX_ADDR2     = 5;
	private static final int INX_CITY      = 6;
	private static final int INX_STATE     = 7;
	private static final int INX_COUNTRY   = 8;
	private static final int INX_PHONE     = 10;
	private static final int INX_FAX       = 11;
	private static final int INX_EMAIL     = 12;
	
	// 1 marks an optional field (address2)
	private static final int []  iOptionalFields = new int [] {  0, 0, 0,  0, 0, 1, 0,  0,  0, 0,  0,  0,  0 };
	/**
	 * These tags fill slots 0..2 of the 16-element initialDetails and value arrays, so field i of
	 * tagNames lives at slot i + tagExtra.length.
	 */
	private static final String [] tagExtra = new String [] { "extid", "E-mail", "contractno" };
	private static final String [] labelNames = new String [] {"Last Name", "First Name", "Function", "Company", "Address1", "Address2", "City", "State", "Country", "Zip Code", "Phone", "Fax", "E-mail" };
	private static final String [] tagNames = new String [] { "lastname", "firstname", "function", "company", "address1", "address2", "city", "state", "country", "zipcode", "phone", "fax", "email" };

	/**
	 * Tag names for getServiceDetails, addressed by the INX_SERVICE..INX_VERSION constants below.
	 */
	private static final String []   tagsServiceData = new String [] { "service", "date", "partner", "ellesinfo" };
	private static final int     INX_SERVICE = 0;
	private static final int     INX_DATE    = 1;
	private static final int     INX_PARTNER = 2;
	private static final int     INX_VERSION = 3;
	/**
	 * Filled by getExistingValues from Parameters; stays null if that method throws before
	 * reaching it.
	 */
	private        String        sPartner;

	/**
	 * When true, read and write errors are only logged and no dialog is shown.
	 */
	private boolean bSilent = false;
	/**
	 * Null after a successful read in getExistingValues; setInitialData checks it on another
	 * instance to decide whether that instance's values can be reused.
	 */
	protected       String       sReadError;

	/**
	 * Scratch value shared by the validators and getEmailAddress; each call overwrites it.
	 */
	String tempData;
	/**
	 * Accepted trimmed value per field, or null when the field is empty, rejected or not yet
	 * validated.
	 */
	String [] data;
	/**
	 * Snapshot of data taken by getParameters, with the optional Address2 turned from null into
	 * "".
	 */
	String [] dataPos;
	public  String  emailAddr = null;
	// [0]: server hostname
	// [1]: server type
	// [2]: status
	// [3]: portal version
	// [4]: filename or null
	private  String[] [] serverDetails;
	/**
	 * editedIndex is the field that last gained focus and previousIndex the one focus left; -1
	 * means none.
	 */
	private int editedIndex = -1;
	private int previousIndex = -1;
	/**
	 * Set by a validator when a field's text is null and it is not the edited field; the next
	 * focusGained clears it instead of validating.
	 */
	boolean enableFocus;
	eSwingLabel headLabel;
	JPanel headPanel;
	JPanel detailPanel;
	String dateString;
	String service;
	String sVersionInfo;
	String profName;
	PrintWriter pw;
	String [] initialDetails;
	String strVersionInfo = "";
	/**
	 * While fromFormCheck is true, focusGained returns early so the error dialog and the refocus
	 * do not trigger validation.
	 */
	boolean fromFormCheck = false;
	boolean okPress = false;
	/**
	 * Last (previous, edited) pair handled by focusGained; starting at -2 ensures the first real
	 * pair, whose indexes are at least -1, never matches.
	 */
	int editIndex1 = -2, editIndex2 = -2;
	Container parentFrame;
	String sError;

	public CustomerDetails(LxmpConnection conn, String service, JDialog frm, boolean bSilent)
	{
		parentFrame = frm;
		setLayout(new BorderLayout(10,5));
		this.bSilent = bSilent;
		detailPanel = new JPanel(new GridLayout(0,1));
		headPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		profName = LxPortal.PROFILE;
		this.service = service;

		// Values are loaded before any widget exists, so nothing is displayed here;
		// setExistingValues must be called later to fill the fields.
		if (this.service != null) {
		    initialDetails = getExistingValues(conn);
		    initInitialValues();
		}
        dataPos = new String[tagNames.length];
        Date currentTime = new Date();
        new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // Strict formatter producing a two-digit month/day/year with a 24-hour time, kept as the
        // service date.
        SimpleDateFormat formatter = new SimpleDateFormat( "MM/dd/yy HH:mm:ss");
        FieldPosition fp = new FieldPosition(0);
        formatter.setLenient(false);
        dateString = formatter.format(currentTime, sb, fp).toString();
        headLabel = new eSwingLabel("   Please verify (or enter) your personal details:");
        headPanel.setSize(350, 25);
        headPanel.add(headLabel);

		label = new eSwingLabel[labelNames.length];
		text = new eSwingTextField[labelNames.length];
		data = new String[labelNames.length];

		for (int i = 0; i < labelNames.length ; i++ ) {
			data[i] = null;
			label[i] = new eSwingLabel(labelNames[i]);
			label[i].setBounds(0, 0, 60,20);
			label[i].setRequestFocusEnabled(false);
			text[i] = new eSwingTextField("");
			text[i].setBounds(0, 0, 100,20);
			text[i].addFocusListener(this);
			text[i].addKeyListener(this);
		}

		// set up 6 lines each comprising 2 components
		int nlbl = labelNames.length - 1;		// omitting the indented one
		for(int i=0;i < nlbl;i+=2)
		{
			panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
			panel.setBounds(0, 0, 400,20);
			panel.add(label[i]);
			panel.add(text[i]);
			panel.add(label[i+1]);
			panel.add(text[i+1]);
			detailPanel.add(panel);
		}
		// one more line with indented component
		text[nlbl].setBounds(0, 0, 150,20);
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
		panel.setBounds(0, 0, 400,20);
		panel.add(label[nlbl]);
		panel.add(text[nlbl]);
		detailPanel.add(panel);

		add(headLabel, BorderLayout.NORTH);
        add(detailPanel, BorderLayout.CENTER);
		if (this.service != null) {
		    text[0].requestFocus();
		    // A failure here replaces any earlier sReadError from reading the file.
		    sVersionInfo = LxmpUtils.getVersionInfo(conn, 0);
		    if (sVersionInfo == null)
		    	sReadError = "Unable to retrieve version information.\nReason: " + errorDetails(conn);
		} else {
			// An empty service is sent by getServiceDetails when none was given.
			this.service = "";
		}
		if (sVersionInfo == null)
		{
			sVersionInfo = "";
		} else {
			// Only the first line of the version text is kept in strVersionInfo; sVersionInfo
			// keeps all of it.
			StringTokenizer stParam = new StringTokenizer(sVersionInfo, "\n");
			if (stParam.hasMoreTokens())
				strVersionInfo = stParam.nextToken();
		}
    }

	/**
	 * Replaces a null initialDetails with 16 empty strings so later reads by slot, such as in
	 * dataUnchanged, find values.
	 */
	private void initInitialValues() {
	    if (initialDetails == null) {
	    	initialDetails = new String [tagExtra.length + tagNames.length];
	    	for(int i = 0; i < initialDetails.length; i++)
	    		initialDetails[i] = "";
	    }
	}

	/**
	 * Silent, widget-less instance that only loads initialDetails, which remains null when the
	 * file yields no lines.
	 */
	public CustomerDetails(LxmpConnection conn, Container frm)
	{
		profName = LxPortal.PROFILE;
		sVersionInfo = service = "";
		parentFrame = frm;
		bSilent = true;
		initialDetails = getExistingValues(conn);
	}

/**
 * Takes starting values either from another instance or from a raw 16-slot array; only the
 * instance case pushes them into the text fields.
 */
public void setInitialData(Object initialData, LxmpConnection conn) {
	if (initialData instanceof CustomerDetails) {
		CustomerDetails fromDetails = (CustomerDetails)initialData;
		if (fromDetails.sReadError == null) {
			// Shares the other instance's array object rather than copying it.
			initialDetails = fromDetails.initialDetails;
		} else {
			// previous editing failed; try to read initial values from file
			String [] fileDetails = getExistingValues(conn);
			// getExistingValues sets this instance's sReadError, so a second failed read leaves
			// the fields untouched.
			if (sReadError != null)
				return; 
			initialDetails = fileDetails;
		}
		initInitialValues();
		setExistingValues();
	} else if (initialData instanceof String []) {
		// The array is stored but not shown; setExistingValues must still be called to display it.
		initialDetails = (String[]) ((String [])initialData);
	}
}

public String getDateString() {
	return dateString;
}

		/**
		 * Works out which field was left and which was entered, then validates the field left.
		 * Example: with focus moving from field 0 to field 1, previousIndex becomes 0, the source
		 * is not text[0] so editedIndex is reset, and the loop sets it to 1. The pair (0,1) is
		 * then compared with the last pair handled and, if new, validateFields checks field 0
		 * unless enableFocus asks for one skip.
		 */
		public void focusGained(FocusEvent input)
		{
			int i;

			// ignore events that occur while okPress is being handled
			if (okPress)
				return;

			if (editedIndex >= 0) {
				previousIndex = editedIndex;
				if (!input.getSource().equals(text[editedIndex]))
					editedIndex = -1;
			}
			if (editedIndex < 0)
			{
				for (i = 0; i < labelNames.length; i++)
				{
					if (input.getSource().equals(text[i]))
					{
						editedIndex = i;
						break;
					}
				}
			}
			if (previousIndex == editIndex1 && editedIndex == editIndex2)
				return;
			editIndex1 = previousIndex;
			editIndex2 = editedIndex;
			// do not handle the same edit pair twice

			if (fromFormCheck)
				// from error dialog; ignore; leave pending enableFocus in effect
				return;						
			if (enableFocus)
			{
				enableFocus = false;
			}
			else
				validateFields();
		}

	public void focusLost(FocusEvent input)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Per-field keystroke filter. Letters and backspace always pass. Phone and Fax (10, 11) also
	 * take digits, space, ( ) - +. E-mail takes digits and . @ - _. City, State and Country take
	 * only space, so a digit there is rejected. Company takes anything but control characters, and
	 * values from 0x7F up only when UTF-8 is in use. Address lines take digits, # and space; names
	 * take digits, space and dot. Indexes 2, 9 and -1 fall to the default of digits and space.
	 */
	private boolean isValidChar(char ch, int index)
	{
		// letters are always accepted
		if (ch >= 'a' && ch <= 'z')
			return true;
		if (ch >= 'A' && ch <= 'Z')
			return true;
		if (ch == KeyEvent.VK_BACK_SPACE)
			return true;
		int digit = 0;
		if (ch >= '0' && ch <= '9')
			digit = 1;
		switch (index)
		{
			case 10:
			case 11:
				if (digit == 0 && ch != ' ' && ch != '(' && ch != ')' && ch != '-' && ch != '+')
				return false;
			break;
			case 12:
				if (digit == 0 && ch != '.' && ch != '@' && ch != '-' && ch != '_')
				return false;
			break;
			case 6:
			case 7:
			case 8:
				if (ch == ' ')
					return true;
				return false;
			case 3:
				if (Character.isISOControl(ch) || (ch >= 0x7F && !LxPortal.bUseUTF8))
				  	return false;  // no, will not accept control characters
				break;
			case 4:
			case 5:
				if (digit == 0 && ch != '#' && ch != ' ')
					return false;
			break;
			case 0:
			case 1:
				if (digit == 0 && ch != ' ' && ch != '.')
					return false;
			break;
			default:
			if (digit == 0 && ch != ' ')
					return false;
			}
			   return true;
		}

	public void keyTyped(KeyEvent e)
	{
		// Consuming the event drops the character; the filter follows the field that last gained
		// focus.
		if (!isValidChar(e.getKeyChar(), editedIndex))
			e.consume();
	}

	/**
	 * Validates previousIndex, the field just left: Phone and E-mail have their own checks, other
	 * fields share one, and -1 checks nothing.
	 */
	private void validateFields()
	{
		if (previousIndex == 10)
			validatePhone();
		else if (previousIndex == 12)
			validateEmail();
		else if (previousIndex >= 0)
			validateOthers();
	}

	/**
	 * Builds a 1-based position note for the first rejected character. Example: "12#4" in Phone
	 * rejects '#' at index 2, reported as position 3. Blank text gives "".
	 */
	private String makeErrorDetails(int i) {
		String txt, detail = "";
		txt = this.text[i].getText();
		if (txt != null && txt.trim().length() > 0) {
			int inx = isValidField(txt, i);
			if (inx >= 0)
				detail = "\nCharacter '" + txt.charAt(inx) + "' at position " + (inx + 1) + " is not accepted.";
		}
		return detail;
	}

	/**
	 * Revalidates every field, then finds the first required field still null or a phone shorter
	 * than 5. On failure it returns null and, if flag is set, shows a dialog and refocuses that
	 * field. On success it returns "OK", or with flag1 the GenerateTags output built from dataPos.
	 */
	public String getParameters(boolean flag, boolean flag1)
	{
		data = new String[labelNames.length];
		editedIndex = -1;
		for(int i = 0; i < labelNames.length; i++)
		{
			data[i] = null;
			// Setting previousIndex reuses the focus-driven validators for each field in turn.
			previousIndex = i;
			validateFields();
		}
		for(int i = 0; i < data.length; i++)
			dataPos[i] = data[i];
		int index = -1;
		for(int i = 0; i < data.length; i++) {
			if (dataPos[i] == null) {
				// Only Address2 is marked optional; an empty one becomes "".
				if (iOptionalFields[i] == 0) {
					index = i;
					break;
				} else {
					dataPos[i] = "";
				}
			} else if (i == INX_PHONE && dataPos[INX_PHONE].length() < 5) {
				// phone number must be 5 characters or more
				index = i;
				break;
			}
		}
		String s = null;
		if (index >= 0)
		{
		if (flag)
		{
			String detail = "";
			// The flags are set around the dialog and the refocus so the focus events they cause
			// are ignored.
			fromFormCheck = true;
			detail = makeErrorDetails(index);
			callMessageDialog("Field " + label[index].getText() + " is not valid." + detail);
			okPress = false; // enable other events - but do not handle the focusGained event now
			parentFrame.requestFocus();
			text[index].requestFocus();
			fromFormCheck = false;
		}
		} else
		{
			s = "OK";
			if (flag1) {
				GenerateTags tag = new GenerateTags();
				// Only the company entry is marked 1 in changeTags; every other entry stays 0.
				int[] changeTags = new int[tagNames.length];
				changeTags[INX_COMPANY] = 1;
				s = tag.generateTag(tagNames, dataPos, changeTags, "customerdetails");
			}
		}
		return s;
	}

	public void setServerDetails(String[] [] serverDetails)
	{
		this.serverDetails = serverDetails;
	}

	/**
	 * Each serverDetails row must hold at least five entries; a null fifth entry omits the
	 * filename element. Returns null when setServerDetails was never called.
	 */
	public String getServerDetailsXml()
	{
		String xml = null;
		if (serverDetails != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("\t<servers>\n");
			for (int i = 0; i < serverDetails.length; i++)
			{
				sb.append("\t   <server hostname=\"").append(serverDetails[i][0]);
				sb.append("\" servertype=\"").append(serverDetails[i][1]);
				sb.append("\" status=\"").append(serverDetails[i][2]).append("\"\n");
				sb.append("\t\tportalversion=\"").append(serverDetails[i][3]).append("\">\n");
				if (serverDetails[i][4] != null) {
					// there is a filename where the data is stored
					sb.append("\t\t<filename>").append(serverDetails[i][4]).append("</filename>\n");
				}
				sb.append("\t   </server>\n");
			}
			sb.append("\t</servers>\n");
			xml = sb.toString();
		}
		return xml;
	}

	public String getServiceDetails(String info)
	{
		String [] details = new String[tagsServiceData.length];
		int [] changeDetails = new int[tagsServiceData.length];
		// A null info falls back to the full version text read at construction.
		if (info == null)
			info = sVersionInfo;

		changeDetails[INX_VERSION] = 1;				// for ellesinfo
		details[INX_VERSION] = info;
		details[INX_SERVICE] = service;
		details[INX_DATE] = dateString;
		details[INX_PARTNER] = sPartner;
		GenerateTags gtag = new GenerateTags();
		return gtag.generateTag(tagsServiceData, details, changeDetails, "service_data");
	}

	public String getParameters() {
	  return getParameters(true, true);
	}

	/**
	 * Reads the E-mail box directly, not data, and returns null when the trimmed text fails
	 * validateEmailAddr.
	 */
	public String getEmailAddress()
	{
		tempData = text[INX_EMAIL].getText();
		if (tempData != null)
		{
			tempData = tempData.trim();
			if (!LxmpUtils.validateEmailAddr(tempData)) {
				tempData = null;
			}
		}
		return tempData;
	}

	/**
	 * Returns the index of the first rejected character, or -1 when all pass, including for an
	 * empty string.
	 */
	private int isValidField(String input, int index)
	{
		int i = 0, length = input.length();
		for (; i < length; i++)
			if (!isValidChar(input.charAt(i), index))
				return i;

		return -1;
	}

	private void validatePhone() {
		tempData = text[INX_PHONE].getText();
		if (tempData != null)
		{
			tempData = tempData.trim();
			// Text that is too short or holds a rejected character leaves data unchanged, which is
			// null during getParameters.
			if (tempData.length() >= 5 && isValidField(tempData, INX_PHONE) < 0)
				data[INX_PHONE] = tempData;
		} else if (editedIndex != INX_PHONE) {
			enableFocus = true;			
		}
	}

	private void validateEmail()
	{
		tempData = text[INX_EMAIL].getText();
		if (tempData != null)
			tempData = tempData.trim();

		// A valid address is also recorded in emailAddr, which checkValues returns.
		if (LxmpUtils.validateEmailAddr(tempData) && isValidField(tempData, INX_EMAIL) < 0) {
			data[INX_EMAIL] = tempData;
			emailAddr = tempData;
		} else if (editedIndex != INX_EMAIL) {
			enableFocus = true;			
		}
	}

	private void validateOthers()
	{
		if (previousIndex < 0)
			return;
		tempData = text[previousIndex].getText();
		if (tempData != null)
		{
			tempData = tempData.trim();
			// Only non-empty trimmed text whose characters all pass is accepted.
			if ((tempData != null) && (tempData.length() > 0 && isValidField(tempData, previousIndex) < 0))
				data[previousIndex] = tempData;
		} else if (previousIndex != editedIndex) {
			enableFocus = true;			
		}
	}

/**
 * Treats the field that has focus as the one just left and validates it without waiting for a
 * focus event.
 */
public void lastParameterChanged() {
	previousIndex = editedIndex;
	editedIndex = -1;
	validateFields();
}

	public String checkValues(boolean flag, boolean flag1)
	{
		// On success the result is the address validateEmail stored during that pass.
		String s = getParameters(flag, flag1);
		if (s != null && s.equals("OK"))
			return emailAddr;
		else
			return null;
	}

	/**
	 * Slots 0..2 come from initialDetails and the rest from dataPos; INX_COMPANY is 3, equal to
	 * tagExtra.length, so values[3..15] take dataPos[0..12]. getParameters must have run first.
	 */
	public String [] getCurrentValues()
	{
	    String [] values = new String [tagExtra.length + tagNames.length];
	    int i, limit;

	    for (i = 0; i < tagExtra.length; i++)
	    	values[i] = initialDetails[i];

	    limit = tagNames.length + tagExtra.length;
	    for (i = INX_COMPANY ; i < limit;  i++) 
	    	values[i] = dataPos[i - tagExtra.length];

	    return values;
	}

/**
 * Slots 3..15 go into the fields; a null slot leaves the box's text as is but sets data to null.
 */
public void setExistingValues() {
	String [] values = new String [tagNames.length];
	int i;

	for (i = 0; i < values.length; i++)
	     values[i] = initialDetails[i + tagExtra.length];

	for(i=0;i<labelNames.length;i++)
	{
	  if (values[i] != null)
	     text[i].setText(values[i]);
	  data[i] = values[i];
	}

	emailAddr = values[INX_EMAIL];
}

/**
 * Maps a file key to its slot: field tags give 3..15 (e.g. "email" gives 15), extra tags give 0..2
 * ("E-mail" gives 1), and unknown keys give -1.
 */
private int findKeyWord (String tag) {
	int i;

	for(i = 0; i < tagNames.length; i++)
		if (tag.equals(tagNames[i]))
			return i + tagExtra.length;

	for(i = 0; i < tagExtra.length; i++)
		if (tag.equals(tagExtra[i]))
			return i;

	return -1;
}

/**
 * Removes one pair of surrounding quotes, e.g. "\"Smith\"" becomes Smith; null or empty gives "".
 */
private String stripQuotes(String input)
{
	   if (input == null || input.length() == 0)
	      return "";

	   int len = input.length();
	   if (input.charAt(0) == '"' && input.charAt(len-1) == '"')
	      input = input.substring(1, len-1);

	   return input;
}

/**
 * Key 0 upper-cases the first character, any other key lower-cases it; e.g. ("Disk full", 1) gives
 * "disk full".
 */
private String lowerUpper(String individual, int key)
{
	String temp, temp2;
	temp = individual.substring(0,1);
	if (key == 0)
		temp2 = temp.toUpperCase();
	else
		temp2 = temp.toLowerCase();

	if (!temp.equals(temp2))
		individual = temp2 + individual.substring(1);

  return individual;
}

/**
 * Turns the connection's last error into a message; returns null when there is none.
 */
private String errorDetails(LxmpConnection conn)
{
	String msgDetails = null, substr, line;
	LxmpError lxError;

	if (conn.isClosed())
		return "Primary server connection is prematurely closed.";

	lxError = conn.getErrorInfo();
	if (lxError == null)
		return null;

	line = lxError.Text;
	if (line.startsWith("LOC.WRITEFILE"))
		line = lowerUpper(line.substring(line.indexOf(" ") + 1), 0);

	// A bracketed part after the first character moves to a second line. Example: "Write failed
	// [Disk full]" becomes "Write failed " plus "\nDetails: disk full".
	int inx = line.indexOf("[");
	if (inx > 0)
	{
		substr = line.substring(inx + 1);
		line = line.substring(0, inx);
		inx = substr.indexOf("]");
		if (inx > 0)
			substr = substr.substring(0, inx);
		substr = lowerUpper(substr, 1);
		line += "\n" + "Details: " + substr;
	}
	msgDetails = line;
	return msgDetails;
}


/**
 * Reads the profile file, falling back to LxPortal.lxmpLogin when no connection is given. Returns
 * a 16-slot array, or null when no lines were read, and shows any error unless silent.
 */
private String [] getExistingValues(LxmpConnection xconn)
{
	LxmpConnection conn = xconn;
    Vector v = new Vector();
    String path;
    String s;
    String [] values = null;
    int i;

    sPartner = null;
    sReadError = null;
    if (conn == null)
        conn =	LxPortal.lxmpLogin;

    try
    {
    	path = "profiles/" + profName + "/CustomerDetails.txt";
    	if (conn.isServerFile(path))
    	{
    	  getFilefromServer getifs = new getFilefromServer(conn, path);
    	  if (getifs.getError() == null)
    	  {
    	    while ((s=getifs.readLine()) != null)
    	      v.addElement(s);

    	    if (v.size() <= 0)
    	      sReadError = errorDetails(conn);
    	  } else {
    	    sReadError = getifs.getError();
    	  }
    	} else  {
    	  sReadError = errorDetails(conn);
    	}
        if (sReadError != null)
           LxmpUtils.ConsMesg("CustomerDetails.getExistingValues (" + path + ") failed"
           				  + "\nDetails: " + sReadError);

        Parameters params = new Parameters();
        sPartner = params.getPartnerName();
    }
    catch(Exception e)
    {
    	sReadError = errorDetails(conn);
    	if (sReadError == null)
    		sReadError = e.getMessage();
    	else
    		sReadError = "Unable to retrieve Customer Details.\nReason: " + sReadError;

    	if (sReadError == null)		// nothing found
    		sReadError = "Exception in CustomerDetails.getExistingValues" + "\n" + LxmpUtils.getExceptionText(e);
        LxmpUtils.ConsMesg(sReadError);
    }
    if (v.size() > 0)
    {
    	values = new String[tagExtra.length + tagNames.length];
    	for (i = 0; i < values.length; i++)
    		values[i] = "";

    	String s1 = (String) v.elementAt(0);
    	// A first line holding " = " after its start selects the keyed format; otherwise line j
    	// goes to slot j, for at most 16 lines.
    	if (s1.indexOf(" = ") > 0)
    	{
    		int inx;
    		// alias format; check aliases for the values we need
    		for(int j = 0; j < v.size(); j++)
    		{
    			s1 = (String)v.elementAt(j);
    			inx = s1.indexOf(" = ");
    			if (inx > 0)
    			{
    				// have alias to check
    				i = findKeyWord(s1.substring(0, inx));
    				// The value starts tagExtra.length (3) characters after the key, the length of
    				// " = ". Example: `lastname = "Smith"` has inx 8, maps to slot 3, and
    				// substring(11) strips to Smith.
    				if (i >= 0)
    					values[i] = stripQuotes(s1.substring(inx+tagExtra.length));
    			}
    		}
    	} else {
    		// old fixed position format
    		i = values.length;
    		if (i > v.size())
    			i = v.size();
    		for(int j = 0; j < i; j++)
    			values[j]= (String)v.elementAt(j);
    	}
    	// normalize e-mail address if needed
    	String temp = Mailer.adjustMailAddress(values[INX_EMAIL+tagExtra.length]);
    	boolean changed = true;
    	if (temp.equals(values[INX_EMAIL+tagExtra.length]))
    		changed = false;
    	emailAddr = temp;
    	if (changed)
    		values[INX_EMAIL+tagExtra.length] = temp;
    }
	if (sReadError != null)
	{
		if (!bSilent)
			callMessageDialog(sReadError);
	}
	s = null;
    return values;
}

/**
 * A null array, a null entry or an out-of-range index all give "".
 */
private String getDataString(int index) {
	String s = null;

	if (initialDetails != null && (index >= 0 && index < initialDetails.length)) {
		s = initialDetails[index];
	}
	if (s == null)
		s = "";
	return s;
}

/**
 * Compares slots 3..15 of initialDetails with dataPos; both must be non-null.
 */
private boolean dataUnchanged() {

	for (int i = 0; i < dataPos.length; i++) {
		if (!initialDetails[i + tagExtra.length].equals(dataPos[i]))
			return false;
	}
	return true;
}

public String getError() {
	return sError;
}

    /**
     * Returns true without writing when nothing changed. Otherwise it writes 16 keyed lines, the
     * same format getExistingValues parses, and returns true only when writeFile returns 0.
     */
    public boolean storeInformation(LxmpConnection xconn)
    {
        String path;
        boolean bWritten = false;

        if (dataUnchanged())
        	return true;			// report success

        sError = null;
        path = "profiles/" + profName + "/CustomerDetails.txt";
        try
        {
          Vector v = new Vector();
          // The extra slots are written from the values originally read, since the form does not
          // edit them.
          v.addElement(tagExtra[0] + " = \"" + getDataString(0) + "\"");		// extid
          v.addElement(tagExtra[1] + " = \"" + getDataString(1) + "\"");		// e_mail
          v.addElement(tagExtra[2] + " = \"" + getDataString(2) + "\"");		// contract no
          for(int i = 0; i < tagNames.length ; i++)
        	  v.addElement(tagNames[i] + " = \"" + dataPos[i] + "\"");
          if (xconn.writeFile(v, path) != 0)
          {
            sError = "Failed to write " + path;
            String sDetails = errorDetails(xconn);
            if (sDetails != null)
               sError += "\n" + sDetails;
            LxmpUtils.ConsMesg(sError);
          } else {
        	bWritten = true;
          }
        } catch(Exception e)
        {
        	sError ="Exception writing " + path + "\n" + LxmpUtils.getExceptionText(e);
        	LxmpUtils.ConsMesg(sError);
            e.printStackTrace();
        }
    	if (sError != null)
    	{
    		if (!bSilent)
    			callMessageDialog(sError);
    	}

        return bWritten;
    }

	public void callMessageDialog(String s)
	{
		// Dialog owned by the frame given at construction.
		MessageDialog.okMessage("Customer Details", s, parentFrame);
	}

	/**
	 * While true, focusGained ignores every event; getParameters clears it after showing an error.
	 */
	public void setOKPressed(boolean okPressed)
	{
		this.okPress = okPressed;
	}


}
