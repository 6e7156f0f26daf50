import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one profile's fields. bConnData marks it as connection data rather than profile data.
 */
public class ConnectionData
{
	private String profile_name;
	private String profile_interface;
	private String profile_value;
	private String template;
	private String connection_type;
	private Vector questions;
	private Vector events;
    private boolean bConnData;
    private String [][] aParams;

	public ConnectionData()
	{
	}
	
	public ConnectionData(String pname, String pinterface, String pvalue, String ptemplate, String ptype, Vector quest, Vector evt, boolean bConnData)
	{
		profile_name = pname;
		profile_interface = pinterface;
		profile_value = pvalue;
		template = ptemplate;
		connection_type = ptype;
		questions = quest;
		events = evt;
        // aParams stays null until getProfileParams first parses profile_value.
        aParams = null;
        this.bConnData = bConnData;
	}

	public String getProfileName()
	{
		return profile_name;
	}
	
	public void setProfileName(String name)
	{
		profile_name = name;
	}

    // extract all parameters from the profile value. This 
    // profile value is a string consisting of pairs that are separated by 
    // semicolons and are enclosed in double quotes. In addition, the name
    // and value part are separated by an equal to symbol.
    private void splitProfileValue ()
    {
      	// We have to split the value line into pairs where the name and value part are 
      	// separated by the '=' character and the pairs are separated by the ';' character.
      	if (profile_value == null || profile_value.length () <= 0)
        	return;
      	// The delimiter set is the characters quote and semicolon, and empty tokens are skipped.
      	// "\"a=1\";\"b=2\"" yields a=1 and b=2.
      	StringTokenizer st = new StringTokenizer (profile_value, "\";\"");
      	int imax = st.countTokens ();
      	Vector vct = new Vector ();
      	for (int i = 0; i < imax; i++)
      	{
        	String sVal = st.nextToken ();
        	// Modify the profile value to remove the starting and ending double quotation
        	if (sVal.startsWith ("\""))
          		sVal = sVal.substring (1);
        	if (sVal.endsWith ("\""))
          		sVal = sVal.substring (0, sVal.length () - 1);

        	// Split the profile line into a name part and a value part that are separated by '='
        	int iPos = sVal.indexOf ("=");
        	// Entries without '=' or with an empty name are dropped. The split is at the first
        	// '=', so "k=a=b" gives name k and value a=b.
        	if (iPos <= 0)
          		continue;
        	String[] aParam = new String[2];
        	aParam[1] = sVal.substring (iPos + 1);
        	aParam[0] = sVal.substring (0, iPos);

        	// add the substring to the vector
        	vct.addElement (aParam);
      	}
		
		// add all profile parameters to a two dimensions array of strings.
        imax = vct.size ();
        // When no pair is found aParams stays null, so getProfileParams returns null and parses
        // again on the next call.
        if (imax > 0) 
        {
          	aParams = new String[imax][2];
          	for (int i = 0; i < imax; i++)
          	{
            	String [] aParam = (String [])vct.elementAt (i);
            	aParams[i][0] = aParam[0];
            	aParams[i][1] = aParam[1];
          	}
        }
    }



	

	// tests if this is a connection data object or not..
	// if not then it is a profile data element
	public boolean isConnectionData()
	{
		return bConnData;
	}

    // obtain the profile parameters from this connection data object.
    // the profile value is a string where pairs are split by a semicolon and the
    // name and value part are separated by an equal to symbol.
    //
    public String [][] getProfileParams ()
    {
        // extract and build the profile parameters if necessary.
        if (aParams == null)
          splitProfileValue ();
        return aParams;
    }
	

	public void setProfilevalue(String profile_value)
	{
		this.profile_value = profile_value;
		aParams = null;
	}


	public void setInterface(String profile_interface)
	{
		this.profile_interface = profile_interface;
	}


	public void setTemplate(String template)
	{
		this.template = template;
	}

	public void setConnection(String connection_type)
	{
		this.connection_type = connection_type;
	}
	
	public Vector getQuestion()
	{
		return questions;
	}

	/**
	 * questions must not be null; the no-argument constructor leaves it null.
	 */
	public Question[] getQuestions()
	{
		Question []q;
		q = new Question[questions.size()];
		for (int i = 0; i < questions.size(); i++)
			q[i] = (Question)questions.elementAt(i);
		return q;
	}
	
	public Vector getEventVector()
	{
		return events;
	}
	
	public Events[] getEventsArray ()
	{
		Events []event;
		event = new Events[events.size()];
		for (int i = 0; i < events.size(); i++)
			event[i] = (Events)events.elementAt(i);
		return event;
	}

	/**
	 * Fields are joined without separators, and a null field appears as "null".
	 */
	public String toString ()
	{
		return profile_name + 
			   profile_interface +
			   profile_value + 
			   template + 
			   connection_type + 
			   questions;
	}
}

// End of class Connecion data
