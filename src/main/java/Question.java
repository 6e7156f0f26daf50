import java.util.StringTokenizer;

/**
 *  The class <code>Question</code> represents a question that has an answer.<br><br>
 *
 * It is just a data structure.<br><br>
 *
 */
public class Question {

    private String version;
    private String short_description;
    private String detail_description;
    private String column_names;
    private String col_action;
    private String column_description;
    private String column_format;
    private Answer result;
    private String question_number;
    private String presentation;

    private String graphinfo[][];
    private String logInfo;

    public final static int DEFAULT = 0;
    public final static int NORMAL = 1;
    public final static int HIDDEN = 2;

    private final static String delimeter = ";";

    /**
     *  Default constructor
     */
    public Question() {
    }

    /**
   * Constructor.
   * 
     * @param t
     *            Table name (not used)
     * @param ve
     *            Version of question
     * @param sd
     *            Short description
     * @param dd
     *            Detail description
     * @param c
     *            Column names
     * @param cd
     *            Column descriptions
     * @param f
     *            Display Format
     * @param a
     *            answer
     * @param qn
     *            Question number
     * @param NaturalPriority
     *            User Priority (not used)
     * @param p
     *            Presentation type
     * @param gr
     *            Graph information
     * @param LogInfo
     *            Log information
     */
    public Question(String t, String ve, String sd, String dd, String c,
		    String cd, String f, Answer a, String qn,
		    int NaturalPriority, String p, String gr, String LogInfo) {
	version = ve;
	short_description = sd;
	detail_description = dd;
	// With no detail description, the short description is used in its place.
	if (detail_description == null) {
	    detail_description = short_description;
	}
	if (detail_description != null) {
	    // Double quotes become spaces and the ends are trimmed, so "\"Disk usage\" " becomes "Disk
	    // usage".
	    detail_description = detail_description.replace('"', ' ').trim();
	}
	column_names = c;
	column_description = cd;
	column_format = f;
	result = a;
	question_number = qn;
	presentation = p;
	logInfo = LogInfo;
	graphinfo = null;
	SetGraphInfo(gr);

    }

    /**
   * Constructor.
   * 
     * @param t
     *            Table name (not used)
     * @param ve
     *            Version of question
     * @param sd
     *            Short description
     * @param dd
     *            Detail description
     * @param c
     *            Column names
     * @param cd
     *            Column descriptions
     * @param f
     *            Display Format
     * @param a
     *            answer
     * @param qn
     *            Question number
     * @param NaturalPriority
     *            User Priority (not used)
     * @param p
     *            Presentation type
     * @param gr
     *            Graph information
     * @param AixOnly
     *            not used
     * @param Lin130Only
     *            not used
     * @param Lin140Only
     *            not used
     * @param WindowsOnly
     *            not used
     * @param Lin140to160Only
     *            not used
     * @param WindowsXPor2003Only
     *            not used
     * @param reserved0
     * @param reserved1
     * @param reserved2
     * @param LogInfo
     *            Log information
     */
    public Question(String t, String ve, String sd, String dd, String c,
    		String cd, String f, Answer a, String qn,
    		int NaturalPriority, String p, String gr,
    		String AixOnly, String Lin130Only, String Lin140Only,
    		String WindowsOnly, String	Lin140to160Only,
    		String WindowsXPor2003Only,String reserved0,
    		String reserved1,String reserved2,String LogInfo) {

    	// The platform flags and reserved values are dropped; only the shared fields are stored.
    	this(t, ve, sd, dd, c, cd, f, a, qn, NaturalPriority, p,
    			gr, LogInfo);
    }
    
    public void setAction(String action) {
	col_action = action;
    }

    /**
     * Split string based on delim.
     * 
     * @param s
     *            String
     * @return String array
     */
    private String[] getColumns(String s) {
	if (s == null) {
	    return null;
	}
	// StringTokenizer skips empty fields, so "a;;b" gives two columns. An empty string gives an
	// empty array, and null gives null.
	StringTokenizer st = new StringTokenizer(s, delimeter);

	String[] retStr = new String[st.countTokens()];
	int i = 0;
	while (st.hasMoreTokens()) {
	    retStr[i] = (String) st.nextToken();
	    i++;
	}
	return retStr;
    }

    /**
     * Get list of actions on columns
     * 
     * @return String array for columne actions
     */
    public String[] getColumnActions() {
	return getColumns(col_action);
    }

    /**
     *  Gets the version of this question.<br>
     *
     * @return The version.
     */
    public String GetVersion() {
	return version;
    }


    /**
     *  Gets the graph information for this question.<br>
     *
     * @return The information.
     */
    public String[][] GetGraphInfo() {
	return graphinfo;
    }


    /**
     *  Set and process graph information separated by ";"
     *
     * @param s  the graph infor
     */
    private void SetGraphInfo(String s) {
	if (s != null) {
	    // Each ';'-separated token must hold a '(' and end with a closing character. "cpu(line)"
	    // is stored as {"cpu", "line"}. The last character is cut off unchecked.
	    StringTokenizer st = new StringTokenizer(s, delimeter);
	    String[] retStr = new String[st.countTokens()];
	    // One row per token, each holding the name before '(' and the text inside the brackets.
	    // The array stays null when no graph string was given.
	    graphinfo = new String[st.countTokens()][2];
	    int i = 0;
	    while (st.hasMoreTokens()) {
		retStr[i] = st.nextToken();
		int tempidx = retStr[i].indexOf("(");
		graphinfo[i][0] = retStr[i].substring(0, tempidx);
		graphinfo[i][1] =
		    retStr[i].substring(tempidx + 1, retStr[i].length() - 1);
		i++;
	    }
	}
    }

    /**
     *  Gets the Short description.
     *
     * @return The Short description.
     */
    public String GetShortDescription() {
	return short_description;
    }

    /**
     *  Gets the standard description of the question.
     *
     * @return The detail description.
     */
    public String GetDetailDescription() {
	return detail_description;
    }

    /**
     *  Gets the question number.
     *
     * @return The question_number.
     */
    public String GetQuestionNumber() {
	return question_number;
    }


    /**
     *  Gets the presentationType of this question.
     *
     * @return The presentation type.
     */
    public String GetPresentationType() {
	return presentation;
    }

    /**
     *  Gets the Answer for this question.
     *
     * @return The answer of this question
     */
    public Answer getAnswer() {
	return result;
    }

    /**
     *  Gets the names of the columns in the answer of this question.
     *
     * @return The (';' separated) names, without a trailing ';'.
     */
    public String GetColumnName() {
	// This call changes the stored names. Only one trailing ';' is removed per call, and
	// column_names must not be null here.
	if (column_names.endsWith(delimeter)) {
	    column_names =
		column_names.substring(0, column_names.length() - 1);
	}
	return column_names;
    }

    /**
     * Get column name array.
     * 
     * @return String array for column names
     */
    public String[] getColumnNames() {
	return getColumns(column_names);
    }

    /**
     * Returns the log information of this question.
     * 
     * @return String log information
     */
    public String getLogInfo() {
	return logInfo;
    }

    /**
     *  Gets all the information of this question formatted as a string.
     *
     * @return The formatted output of all information of this question.
     */
    public String toString() {
	// Fields are joined with no separator, and a null field shows up as "null".
	return version + short_description + detail_description + column_names
	    + column_description + column_format + result + question_number
	    + presentation;
    }
}
