/*
 * Holds the fields of one log event and, at construction, turns a one-letter type code into a
 * display label and loads a matching 16-pixel icon. Any icon URL is built by
 * LxPortal.makeURLstring, and if loading fails the icon is simply left null. The question
 * description starts empty and is attached afterwards through its setter, while the other fields
 * have plain accessors.
 */
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Events account for storing of event related information from logs.
 */
public class Events
{
	private String program;
	private String code;
	private String type;
	private String hostName;
	private String date;
	private String time;
	private String os_user;// NT user
	private String user;// es user
	private String quesNumber;
	private String description;
	private String reference;
	private String sQstDescr;


	/**
	 * Stays null for "i" or unrecognised types unless the question number is "na", and also
	 * whenever building the URL or image throws.
	 */
	private ImageIcon evtIcon;

	public Events()
	{}

	Events(String program,
	       String code,
	       String type,
	       String hostName,
	       String date,
	       String time,
	       String os_user,
	       String user,
	       String quesNumber,
	       String description,
	       String reference)
	{
		// set type and icon for event
		this.evtIcon = null;
		String sIcon = null;

		this.program = program;
		this.code = code;

		this.hostName = hostName;

		this.date = date;
		this.time = time;
		this.os_user = os_user;
		this.user = user;
		this.quesNumber = quesNumber;
		this.description = description;
		this.reference = reference;

		// The type and question number must be non-null, or equals and equalsIgnoreCase throw a
		// NullPointerException. For example, type "w" with question number "NA" gets the label
		// Warning but the critical icon, because the later check replaces sIcon.
		if (type.equals("c"))
		{
			this.type = "Critical";
			sIcon = "/html/critical16.gif";
		}
		else if (type.equals("i"))
		{
			this.type = "Information";
		}
		else if (type.equals("w"))
		{
			this.type = "Warning";
			sIcon = "/html/warning16.gif";
		}
		else
		{
			this.type = "Unknown";
		}

		// events without a question number are shown as critical
		if (this.quesNumber.equalsIgnoreCase("na"))
			sIcon = "/html/critical16.gif";

		// question text is filled in later through setQuestionDescription
		this.sQstDescr = null;

		if (sIcon != null)
		    try
		    {
			    // Any exception from forming the URL or creating the image is swallowed, so a bad
			    // path only leaves the event without an icon.
			    this.evtIcon = new ImageIcon(new URL(LxPortal.makeURLstring(sIcon)));
		    }
		    catch (Exception e) {}
	}

	public String getProgram()
	{
		return this.program;
	}

	public String getCode()
	{
		return this.code;
	}

	public String getType()
	{
		return this.type;
	}

	public String getHostName()
	{
		return this.hostName;
	}

	public ImageIcon getIconForEvent()
	{
		return this.evtIcon;
	}

	public String getDate()
	{
		return this.date;
	}

	public String getTime()
	{
		return this.time;
	}

	public String getOsUser()
	{
		return this.os_user;
	}

	public String getUser()
	{
		return this.user;
	}

	public String getQuesNumber()
	{
		return this.quesNumber;
	}

	public String getDescription()
	{
		return this.description;
	}

	public String getQuestionDescription()
	{
		return this.sQstDescr;
	}

	public void setQuestionDescription(String sQstDescr)
	{
		this.sQstDescr = sQstDescr;
	}

	public String getReference()
	{
		return this.reference;
	}

	public void setProgram(String program)
	{
		this.program = program;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Stores the given string as is, without the code-to-label mapping, and leaves the icon
	 * unchanged.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void getime(String time)
	{
		this.time = time;
	}

	public void getOsUser(String os_user)
	{
		this.os_user = os_user;
	}

	public void seUser(String user)
	{
		this.user = user;
	}

	public void setQuesNumber(String quesNumber)
	{
		this.quesNumber = quesNumber;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
