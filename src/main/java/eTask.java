/*
 * Represents one task on a remote task scheduler, built either from one semicolon-separated line
 * of the task list (getAllTasks) or from a colon-separated definition file (readTaskDefinition).
 * Both paths feed each key/value pair through doToken into the same fields, then turn the repeat
 * word into a TIM_ code. The create, status and modify calls go through an LxmpConnection: they
 * clear cmdError, and on a false result or an exception they store the connection's error info or
 * a connection-failure error, which getError later turns into text. The setters report whether a
 * value changed, and modifyTask sends the current field values as one argument string.
 */
import java.util.StringTokenizer;
import java.util.Vector;

/*********************************************************
 *                  eTask
 *
 * Class associated with the execution of a LxPortal task
 *
 *********************************************************/

public class eTask {
	// Status of last execution
	
	private int iExecState = -1;
	/**
	 * Numeric code from the "status" token; it stays -1 when the line has none, which the
	 * constructor maps to an empty lastStatus.
	 */
	private int iLastStatus;
	/**
	 * Powers-of-two code from TIM_*, recomputed from repeatMode after parsing; it becomes -1 if
	 * repeatMode is null.
	 */
	public int iRepeatMode = TIM_WEEKLY;
	
	// all details of the repetition of the task
	
	private String execState;
	public  String taskName;
	/**
	 * Part of taskName before its first '@', filled by doToken.
	 */
	public  String taskNameShort;
	/**
	 * Defaults to PROFILE@sHostName and is replaced by a "username" token when one is present.
	 */
	private String userName;
	public  String service;
	public  String profile;
	/**
	 * profileSpec and servFile are filled only by readTaskDefinition, which splits profile at its
	 * first ';'.
	 */
	public  String profileSpec;
	public  String prePlan;
	private String nextExec;
	private String lastExec;
	public  String mailFrom;
	public  String mailTo;
	public  String repeatMode = "week";
	/**
	 * dayTime holds minutes since midnight as a decimal string, e.g. "545" shows as "09:05";
	 * daySpec's meaning depends on iRepeatMode (see getDaySpec).
	 */
	private String dayTime = "0";
	private String daySpec = "0";
	public  String lastError;
	private String lastStatus = "undefined";
	/**
	 * Argument string assembled by addArg; modifyTask resets it to "" before use.
	 */
	private String ArgVal;
	/**
	 * Error of the last failed server call; null after a successful one.
	 */
	private LxmpError cmdError;
	public  String servFile;

	//---------------------------------
	// task-executor status indications
	//---------------------------------
	
	private static final int TSKS_ENABLED         = 0; /* job is enabled */
	private static final int TSKS_DISABLED        = 1; /* job is disabled */
	private static final int TSKS_REMOVED         = 2; /* job has been removed */

    //------------------------------
	//Communications status indicators
	//------------------------------
	
	private static final int TSK_MAILDONE         = 6;  /* Completed mailing successfully */
	private static final int TSK_MOVEDONE         = 7;  /* Completed moving successfully */
	private static final int TSK_PLAN_CHECKFAILED = 11; /* Plan check failed */
	private static final int TSK_PLAN_EXECFAILED  = 12; /* Plan execution failed */
	private static final int TSK_COMPRESSFAILED   = 15; /* Failed to compress output file */
	private static final int TSK_MAILFAILED       = 16; /* Failed to mail output to client */
	private static final int TSK_MOVEFAILED       = 17; /* Failed to move output to server */
	private static final int TSK_FATALINIT        = 20; /* Fatal initialisation error has occurred. */
	private static final int TSK_FATALEXEC        = 21; /* Fatal execution error has occured */

    //--------------------------
    //Execution_Repeat_Time Codes
    //--------------------------
    
	public static final  int TIM_HOURLY           = 1;
	public static final  int TIM_DAILY            = 2;
	public static final  int TIM_WEEKLY           = 4;
	public static final  int TIM_MONTHLY          = 8;
	public static final  int TIM_ONCE             = 16;
    
    //-----------------------------------------------------------
    //Constructor with task details as returned by the LDF_GetTasks
    //protocol operation
    //-----------------------------------------------------------
   
	public eTask(String s) {
	    // Defaults are set before parsing so that an empty string gives a blank task: countTokens
	    // is 0, the constructor returns early, and iRepeatMode keeps its initializer value.
	    iExecState = -1;
	    repeatMode = "week";
	    dayTime = "0";
	    daySpec = "0";
	    lastStatus = "undefined";
	    iLastStatus = -1;
	    mailFrom = "";
	    mailTo   = "";
	    userName = LxPortal.PROFILE+"@"+LxPortal.sHostName;
		StringTokenizer stringtokenizer = new StringTokenizer(s, ";");
		if (stringtokenizer.countTokens() <= 0)
			return;
		execState = stringtokenizer.nextToken();
		// The first token must be an integer, or new Integer throws NumberFormatException out of
		// the constructor; e.g. "0;taskname=a@b;repeat=day" gives iExecState 0, which is enabled.
		iExecState = (new Integer(execState)).intValue();
		while (stringtokenizer.hasMoreTokens()){
			String sToken = stringtokenizer.nextToken();
			// A pair whose value itself contains '=' splits into three or more tokens, and doToken
			// ignores it.
			StringTokenizer t1 = new StringTokenizer(sToken,"=");
			doToken(this,t1);
		}
		// Turns the numeric status into display text; codes not listed here, e.g. 9, become
		// "unrecognized execution result".
		switch (iLastStatus) {
			case -1:
				lastStatus = "";
				break;
			case TSK_MAILDONE:
				lastStatus = "output was mailed";
				break;
			case TSK_MOVEDONE:
				lastStatus = "output was saved";
				break;
			case TSK_PLAN_CHECKFAILED:
				lastStatus = "incorrect default scan";
				break;
			case TSK_PLAN_EXECFAILED:
				lastStatus = "error during execution";
				break;
			case TSK_COMPRESSFAILED:
				lastStatus = "failed to compress output file";
				break;
			case TSK_MAILFAILED:
				lastStatus = "failed to mail output";
				break;
			case TSK_MOVEFAILED:
				lastStatus = "failed to save output";
				break;
			case TSK_FATALINIT:
				lastStatus = "fatal initialization";
				break;
			case TSK_FATALEXEC:
				lastStatus = "fatal execution error";
				break;
			default:
				lastStatus = "unrecognized execution result";
	}
	iRepeatMode = repeatModeToInt(repeatMode);
    }

	private void setConnectionError() {
		// Used when a connection call throws, so getError still has something to report.
		cmdError = new LxmpError("server connection failure");
	}
	
    //---------------------------------------------------------------
    //Return the list of all tasks currently defined in the scheduler
    //together with their current status.  This is returned as an
    //array of eTask objects
    //---------------------------------------------------------------
    
    public static eTask[] getAllTasks(LxmpConnection conn) {
    	// Any read or connection failure is logged and ends as a null result.
    	String[] sLines = null;
		try {
			// LDF_GetTasks yields a file name whose lines are then read through the same
			// connection.
			String    sTaskFile = conn.LDF_GetTasks();
			if (sTaskFile != null) sLines = LxmpUtils.fileReadintoString(conn,sTaskFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
    
		if ((sLines != null) && (sLines.length>0)) {
			Vector v = new Vector();
		    for (int i=0; i<sLines.length; i++) {
		        eTask t = new eTask(sLines[i]);
		        // Lines without a taskname token, such as blank ones (which build an empty task),
		        // are dropped.
		        if (t.taskName != null) v.addElement(t);
		    }
		    // No usable task gives null rather than an empty array.
		    if (v.size() <= 0) return null;
		    eTask[] vTask = new eTask[v.size()];
		    for (int i=0; i<v.size(); i++) vTask[i] = (eTask)v.elementAt(i);
		    return vTask;
		}

		return null;
    }
    
    public String getError() {
    	return getError(cmdError);
    }
    
    /**
     * Static so deleteUser can format a connection error without an eTask instance.
     */
    public static String getError(LxmpError cmdError) {
    if (cmdError == null) return "";

	String sMsg = "";
	int iErrorCode = -1;
	try {
		// A missing or non-numeric Code leaves -1, which falls to the default branch.
		iErrorCode = Integer.parseInt(cmdError.Code);
	} catch (NumberFormatException numberformatexception) {}

	switch (iErrorCode) {
		case 2:
			sMsg = "incorrect request [mismatch in arguments]";
			break;

		case 3:
			sMsg = "duplicate task definition";
			break;

		case 5:
			sMsg = "server memory error";
			break;

		case 6:
			sMsg = "task not found";
			break;

		case 7:
			sMsg = "open file error";
			break;

		case 8:
			sMsg = "bad task data";
			break;

		case 11:
			sMsg = "incomplete data received";
			break;

		case 15:
			sMsg = "protocol error";
			break;

		case 16:
			// Code 16 passes on the server's own text instead of a fixed message.
			sMsg = cmdError.Text;
			break;

		case 17:
			sMsg = "initialization failure";
			break;

		case 19:
			sMsg = "connection lost";
			break;

		case 20:
			sMsg = "connection refused";
			break;

		case 21:
			sMsg = "task executor inactive";
			break;

		case 24:
			sMsg = "fatal internal error";
			break;

		case 29:
			sMsg = "request refused";
			break;

		case 4:
	    case 9:
	    case 10:
	    case 12:
	    case 13:
	    case 14:
	    case 18:
	    case 22:
	    case 23:
	    case 25:
	    case 26:
	    case 27:
	    case 28:
	    default:
	        break;
	}

	// Codes with no fixed text, e.g. "4", fall back to the error's own toString.
	if (sMsg.length()<=0) sMsg = cmdError.toString();
	return sMsg;
	}
    
    //--------------------------------------------
    //Create a new task (running the given command)
    //--------------------------------------------
    
    public boolean createTask(LxmpConnection conn,String sArgs) {
	// A recurring task must be created with sArgs null, and "-" is sent in its place; a non-null
	// sArgs returns false without setting cmdError.
	if (iRepeatMode != TIM_ONCE) {
            if (sArgs != null) return false;
            sArgs = "-";
	}
	boolean bContinue = false;
	cmdError = null;
	try {
	    bContinue = conn.LDF_CreateTask(taskName,userName,sArgs);                                         
	    if (!bContinue) cmdError = conn.getErrorInfo();
	} catch (Exception e) { setConnectionError(); }
	return bContinue;
    }
    
    public boolean createTask(LxmpConnection conn,String sOpsys,String sSpec,String sCustomer) {
    	// Fields are joined with '#', e.g. "a", "b", "c" give "time=a#info=b#service=c"; the mode
    	// is forced to once so the first overload accepts the arguments.
    	String sArgs = "time="+sOpsys+"#info="+sSpec+"#service="+sCustomer;
    	iRepeatMode = TIM_ONCE;
    	repeatMode = "once";
    	return createTask(conn,sArgs);
    }

    //------------------------------------------------------------------
    //Generic procedure to call LDF_StatusTask with various forms of
    //request
    //------------------------------------------------------------------

    private boolean statusTask(LxmpConnection conn,String sArgs) {
	// Shared by delete, enable and disable, where sArgs is the action word sent to the server.
	boolean bContinue = false;
	cmdError = null;
	try {
	    bContinue = conn.LDF_StatusTask(taskName,userName,sArgs);
	    if (!bContinue) cmdError = conn.getErrorInfo();
	} catch (Exception e) { setConnectionError(); }
	return bContinue;
    }

    //---------------------------------------
    //Remove a task from the task-list or
    //remove user from the access-control-list
    //---------------------------------------
    
    public boolean deleteTask(LxmpConnection conn) {
    	return statusTask(conn,"delete");
    }

    public static String deleteUser(LxmpConnection conn,String sUser) {
    	// Returns null on success, otherwise a message; a fixed placeholder task name is sent
    	// together with the user.
    	String sMsg = null;
    	try {
    	    if (!conn.LDF_StatusTask("#<empty>#",sUser,"deleteUser")) {
    	    	sMsg = getError(conn.getErrorInfo());
    	    }
    	} catch (Exception e) {
    		sMsg = "server connection failure"; 
    	}
    	return sMsg;
    }
    
    private void setCmdNotAllowed() {
	cmdError = new LxmpError("command not allowed");
    }
    
    //----------------------------------------------------------------------
    //Enable, disable or delete a task from the task-list.  This would start
    //or stop a task from being executed in future
    //----------------------------------------------------------------------
    
    public boolean enableTask(LxmpConnection conn) {
    	return statusTask(conn,"enable");
    }

    public boolean disableTask(LxmpConnection conn) {
    	// One-shot tasks cannot be disabled: the error is set locally and no server call is made.
    	if (iRepeatMode == TIM_ONCE) {
    		setCmdNotAllowed();
    		return false;
    	}
    	return statusTask(conn,"disable");
    }

    
    //-----------------------------------------------------------
    //Modify the details of the task executed by the task-manager
    //-----------------------------------------------------------
    
    private void addArg(String sTag,String sVal) {
	// A null value is sent as "<empty>", and ';' goes before every pair but the first, e.g.
	// "service=a;profile=b". ArgVal must be non-null, which modifyTask ensures.
	if (sVal == null) sVal = "<empty>";
	if ( ArgVal.length() > 0) ArgVal = ArgVal.concat(";");
	ArgVal = ArgVal.concat(sTag+"="+sVal);
    }
    
    public boolean modifyTask(LxmpConnection conn) {
	// One-shot tasks are rejected here without setting cmdError.
	if (iRepeatMode==TIM_ONCE) return false;
	boolean bContinue = false;
	ArgVal = "";
	addArg("service",   service);
	addArg("profile",   profile);
	addArg("planname",  prePlan);
	addArg("mailfrom",  mailFrom);
	addArg("repeat",   repeatMode);
	addArg("dayspec",   daySpec);
	addArg("daytime",   dayTime);
	// mailto is sent only when non-empty, while every other field is always sent.
	if (mailTo != null && mailTo.length() >0) addArg("mailto", mailTo);
	addArg("custinfo",  "profiles/"+LxPortal.PROFILE+"/CustomerDetails.txt");
	cmdError = null;
	try {
	    bContinue = conn.LDF_ModifyTask(taskName,userName,ArgVal);
	    if (!bContinue) cmdError = conn.getErrorInfo();
	} catch (Exception e) { setConnectionError(); }
	return bContinue;
    }
    
    public void setRepeatMode(String s) {
    	// Only the word changes here; iRepeatMode, which the getters and modifyTask check, keeps
    	// its old code. setTimeDetails updates both.
    	repeatMode = s;
    }

    public void setDayTime(String s) {
    	dayTime = s;
    }

    public void setDaySpec(String s) {
    	daySpec = s;
    }

    public String getDayTime() {
	// Hourly tasks show daySpec padded to two digits, e.g. "5" gives "05"; other modes split
	// dayTime minutes, e.g. 545 gives 9 h and 5 min, "09:05". A non-numeric dayTime throws
	// NumberFormatException.
	if (iRepeatMode == TIM_ONCE) return "";
	if (iRepeatMode == TIM_HOURLY) {
	    if (daySpec.length() == 1)
		return "0".concat(String.valueOf(String.valueOf(daySpec)));
	    else
		return daySpec;
	}
	Integer x = new Integer(dayTime);
	int hr  = x.intValue() / 60;
	int mn  = x.intValue() - 60 * hr;
	String s1 = ""+hr+"";
	String s2 = ""+mn+"";
	if (s1.length() < 2) s1 = "0"+s1;
	if (s2.length() < 2) s2 = "0"+s2;
	return s1+":"+s2;
    }
    
    /**
     * Index 0 is Sunday, matching bit 0 of the day mask in getDaySpec.
     */
    private static String sWeekDays[] = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
    
    public static String getWeekDay(int i) {
    	// An out-of-range index gives a generic label, e.g. 9 gives "day 9".
    	if (i >= 0 && i < sWeekDays.length) return sWeekDays[i];
    	return "day "+i;
    }
    
    public int getDayNbr() {
    	Integer x = new Integer(daySpec);
    	return x.intValue();
    }
    
    public String getDaySpec() {
    // Hourly and one-shot tasks return ""; weekly gives a weekday name, monthly gives "Day n", and
    // every other mode, e.g. daily, reads a day mask.
    if (iRepeatMode != TIM_HOURLY)
        if (iRepeatMode == TIM_ONCE)
            return "";
        else {
            Integer x = new Integer(daySpec);
            if (iRepeatMode == TIM_WEEKLY) return getWeekDay(x.intValue());
            if (iRepeatMode == TIM_MONTHLY) return "Day "+daySpec;
            // daySpec is a bit mask of week days, bit 0 being Sunday
            String s = "";
            int k = 0;
            // i runs 1, 2, ..., 64 while k runs 0 to 6; e.g. daySpec "34" (2 + 32) gives "Monday,
            // Friday".
            for (int i = 1; i < 128; i *= 2) {
            	if( (x.intValue()&i) != 0) {
            		if( s.length()<=0) 
            			s = getWeekDay(k);
            		else 
            			s = s+", "+getWeekDay(k);
            	}
				k++;
            }
            return s;
        }
    return "";
    }
    
    public String getLastTaskStatus() {
    	return lastStatus;
    }
    
    public boolean isEnabled() {
    	if( iExecState == TSKS_ENABLED) return true;
    	return false;
    }
    
    public String getPlanName() {
    	return prePlan;
    }
    public String getUserID() {
    	// Part before the first '@'; unlike taskNameShort, an '@' at index 0 gives an empty string
    	// here.
    	int i = userName.indexOf("@");
    	if( i < 0) return userName;
    	return userName.substring(0,i);
    }

    public String getProfile() {
    	// profile must be non-null; readTaskDefinition clears it after splitting.
    	int i = profile.indexOf("@");
    	if( i < 0) return profile;
    	return profile.substring(0,i);
    }

    public String getExecState() {
    	// Any state other than the three known codes gives "".
    	String sState = "";
    	if( iExecState == TSKS_ENABLED)
    		sState = "Enabled";
    	else
    	if( iExecState == TSKS_DISABLED) 
    		sState = "Disabled";
    	else
   	    if( iExecState == TSKS_REMOVED) 
    		sState = "Stopped after error";
    	return sState;
    }
    
    public String getNextExec() {
    // Disabled and removed states override any stored next-run time.
    if (iExecState == TSKS_DISABLED) return "Disabled";
    if (iExecState == TSKS_REMOVED)  return "Stopped after error";
    if (nextExec   ==  null) return "Undefined";
    return nextExec;
    }
    
    public String getLastExec() {
    if (lastExec ==  null) return "Undefined";
    return lastExec;
    }
    
    /**
     * One token gives a key with value "???"; two give a trimmed value, where "-" means empty;
     * zero or more than two are ignored. E.g. "mailto = a@b" gives key "mailto" and value "a@b".
     * Keys starting with '#' and unknown keys are skipped.
     */
    private static void doToken(eTask task,StringTokenizer t1) {
        String sTk = null;
        String sTk1 = "???";
    	switch (t1.countTokens()) {
		    case 1:
		        sTk = t1.nextToken();
		        break;
		
		    case 2:
		        sTk  = t1.nextToken();
		        sTk1 = t1.nextToken().trim();
		        if (sTk1.equals("-")) sTk1 = "";
		        break;

		    default:
		        break;
    	}
		if (sTk == null)                    return;
		if (sTk.startsWith("#"))            return;
		String tk = sTk.trim();
		if (tk.equals("taskname")) {
	    	task.taskName = sTk1;
	    	// E.g. "job@host" gives "job"; no '@', or one at index 0, keeps the whole name.
	    	int i = sTk1.indexOf("@");
	    	if( i <= 0)
	    	    task.taskNameShort = task.taskName;
	    	else
	    	    task.taskNameShort = sTk1.substring(0,i);
		} else
		if (tk.equals("username")) {
	    	task.userName = sTk1;
		} else
		if (tk.equals("service")) {
	    	task.service = sTk1;
		} else
		if (tk.equals("profile")) {
	    	task.profile = sTk1;
		} else
		if (tk.equals("planname")) {
		task.prePlan = sTk1;
		} else
		if (tk.equals("next")) {
	    	task.nextExec = sTk1;
		} else
		if (tk.equals("last")) {
	    	task.lastExec = sTk1;
		} else
		if (tk.equals("mailfrom")) {
	    	task.mailFrom = sTk1;
		} else
		if (tk.equals("mailto")) {
	    	task.mailTo = Mailer.adjustMailAddress(sTk1);
		} else
		if (tk.equals("repeat")) {
	    	task.repeatMode = sTk1;
		} else
		if (tk.equals("dayspec")) {
	    	task.daySpec = sTk1;
		} else
		if (tk.equals("daytime")) {
	    	task.dayTime = sTk1;
		} else
		if (tk.equals("msg")) {
	    	task.lastError = sTk1;
		} else
		if (tk.equals("status")) {
	    	task.lastStatus = sTk1;
	    	// A non-numeric status value throws NumberFormatException.
	    	task.iLastStatus = (new Integer(task.lastStatus)).intValue();
		}
    }
    
    //--------------------------------------------
    //Conversion from interval to repeat-time code
    //--------------------------------------------
    
    private static int repeatModeToInt(String sMode) {
    	// null gives -1, and any word not listed, including "once", gives TIM_ONCE.
    	int iMode = -1;
    	if (sMode != null) {
			if (sMode.equals("month"))    iMode = TIM_MONTHLY;
			else
			if (sMode.equals("week"))     iMode = TIM_WEEKLY;
			else
			if (sMode.equals("day"))      iMode = TIM_DAILY;
			else
			if (sMode.equals("hour"))     iMode = TIM_HOURLY;
			else
			                              iMode = TIM_ONCE;
    	}
    	return iMode;
    }
    
    public boolean setMailTo(String s) {
    	boolean bDone = false;
    	// s must be non-null; returns true only when the trimmed value differs from the current
    	// one.
    	s = s.trim();
		if (!s.equals(mailTo)) {
			bDone = true;
			mailTo = s; 
		}
		return bDone;
    }
    
    public boolean setMailFrom(String s) {
    	boolean bDone = false;
    	// Same rule as setMailTo: trims, and reports true only on a change.
    	s = s.trim();
		if (!s.equals(mailFrom)) {
			bDone = true;
			mailFrom = s; 
		}
		return bDone;
    }
    
    public boolean setTimeDetails(int[] iTim) {
    	boolean bDone = false;
    	// iTim holds the mode code, the daySpec value and dayTime minutes; an unknown mode code is
    	// ignored and leaves the mode unchanged.
    	if( iTim[0] != iRepeatMode) {
    		String sMode = null;
    		switch (iTim[0]) {
    		    case TIM_HOURLY:  sMode = "hour";  break;
    		    case TIM_DAILY:   sMode = "day";   break;
    		    case TIM_WEEKLY:  sMode = "week";  break;
    		    case TIM_MONTHLY: sMode = "month"; break;
    		    case TIM_ONCE:    sMode = "once";  break;
    		}
    		if( sMode != null) {
    			iRepeatMode = iTim[0];
    			bDone = true;
    			repeatMode = sMode;
    		}

    	}
		// Compared numerically, so daySpec must hold an integer string.
		if (iTim[1] != (new Integer(daySpec)).intValue()) {
			bDone = true;
			daySpec = String.valueOf(""+iTim[1]);
		}
		// A negative minute count leaves dayTime unchanged.
		if (iTim[2] >= 0 && iTim[2] != (new Integer(dayTime)).intValue()) {
			bDone = true;
			dayTime = ""+iTim[2]+"";
		}
		return bDone;
    }

    //-----------------------------------------
    //Read and decode a task-definition file
    //-----------------------------------------
    
    public static eTask readTaskDefinition(LxmpConnection conn,String sFile) {
		String[] sLines = null;
		try {
		    // Lines are "key:value"; a value containing ':' splits into three tokens and is
		    // ignored by doToken.
		    sLines = LxmpUtils.fileReadintoString(conn,sFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Empty string yields a blank task with defaults, because the constructor returns before
		// parsing.
		eTask task = new eTask("");
		for (int i=0; i<sLines.length; i++) {
		    StringTokenizer t1 = new StringTokenizer(sLines[i],":");
		    if (t1.countTokens() <= 0) continue;
		    doToken(task,t1);
		}
		// The repeat code must be recomputed here since the empty-string constructor never derived
		// it.
		task.iRepeatMode = repeatModeToInt(task.repeatMode);
		
		if (task.profile == null) return null;
		// profile must hold "spec;file" with ';' after position 0, e.g. "p;s.txt" gives
		// profileSpec "p" and servFile "s.txt"; otherwise the result is null.
		int i = task.profile.indexOf(";");
		if( i > 0) {
			task.profileSpec = task.profile.substring(0,i);
			task.servFile    = task.profile.substring(i+1);
			task.profile = null;
		} else 
			task = null;
			
		return task;
	}

}
