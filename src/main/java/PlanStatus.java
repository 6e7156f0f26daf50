/*
 * Parses a plan status record given as a string array: element 0 is a numeric state code, and each
 * later element is a "key:value" line whose first letter selects the field it fills. The
 * constructor sets the state through setPlanState, which keeps the display text and the integer
 * code in step. It then hands each line to dispatchLine. Static helpers map between state codes
 * and display texts and sort a state into ready, active, deletable or action groups; the instance
 * forms reuse them on the stored code. Step counts are derived on request from the tokens stored
 * by the 'L' line.
 */
import java.util.StringTokenizer;


public class PlanStatus {

	private String planName;
	private String planSequence;
	private String planState;
	/**
	 * Numeric state code. It stays 0 if element 0 parses to a number outside 1..18, because
	 * setPlanState then assigns nothing.
	 */
	private int planStateAsInt;
	private String planArguments;
	private String planComponent;
	private String shortDescription;
	private String groupName;
	private String question;
	private String pId;
	private String planOutput;
	private String endDateTime;
	private String startDateTime;
	private String currentDateTime;
	private String userProfile;
	private String userService;
	private String userServiceType;
	private String activeStep;
	/**
	 * Stays null unless an 'L' line carries at least five tokens; getTotalSteps then falls back to
	 * activeStep plus remainingSteps.
	 */
	private String totalSteps = null;
	/**
	 * Stays null unless an 'L' line carries at least six tokens; getStepsDone then derives the
	 * count from activeStep.
	 */
	private String stepsDone = null;
	private String remainingSteps;
	private String remainingIterations;
	private String shortPlanName;
	private String shortUserProfileName;
	private String shortUserService;
	/**
	 * Display texts for each state. setPlanState, stateToString and stateToInt map them one-to-one
	 * to the PLN_STAT_ codes below.
	 */
	public static final String PLN_INACTIVE = "Inactive";
	public static final String PLN_MAINT = "Maintenance";
	public static final String PLN_ERR_MAINT = "Maintenance error";
	public static final String PLN_ERR_EXEC = "Execution error";
	public static final String PLN_ERR_FAILURE = "Execution failure";
	public static final String PLN_ERR_GENERAL = "General failure";
	public static final String PLN_ERR_XFER = "Communication error";
	public static final String PLN_EXECUTE = "Executing";
	public static final String PLN_EXEC_IGNORE = "Step ignored";
	public static final String PLN_EXEC_KILLED = "Step killed";
	public static final String PLN_EXEC_NACK = "Execution error (NACK)";
	public static final String PLN_EXEC_WAIT = "Step waiting";
	public static final String PLN_EXEC_READY = "Step ready";
	public static final String PLN_EXEC_BUSY = "Step busy";
	public static final String PLN_FINISHED = "Execution finished";
	public static final String PLN_KILLED = "Scan killed";
	public static final String PLN_RETRIEVED = "Output retrieved";
	public static final String PLN_BEINGKILLED = "Scan is being killed";

	/**
	 * Numeric state codes 1 to 18, as received in element 0 of the constructor array.
	 */
	public static final int PLN_STAT_INACTIVE = 1;
	public static final int PLN_STAT_MAINT = 2;
	public static final int PLN_STAT_ERR_MAINT = 3;
	public static final int PLN_STAT_ERR_EXEC = 4;
	public static final int PLN_STAT_ERR_FAILURE = 5;
	public static final int PLN_STAT_ERR_GENERAL = 6;
	public static final int PLN_STAT_ERR_XFER = 7;
	public static final int PLN_STAT_EXECUTE = 8;
	public static final int PLN_STAT_EXEC_IGNORE = 9;
	public static final int PLN_STAT_EXEC_KILLED = 10;
	public static final int PLN_STAT_EXEC_NACK = 11;
	public static final int PLN_STAT_EXEC_WAIT = 12;
	public static final int PLN_STAT_EXEC_READY = 13;
	public static final int PLN_STAT_EXEC_BUSY = 14;
	public static final int PLN_STAT_FINISHED = 15;
	public static final int PLN_STAT_KILLED = 16;
	public static final int PLN_STAT_RETRIEVED = 17;
	public static final int PLN_STAT_BEINGKILLED = 18;
	/**
	 * Fallback code for a non-numeric element 0. It equals PLN_STAT_INACTIVE, so such a record
	 * reads as "Inactive".
	 */
	public static final int INT_ERROR = 1;

	/**
	 * Element 0 must be present. Later elements are applied in order, so a line with the same
	 * leading letter as an earlier one overwrites its field.
	 */
	public PlanStatus( String[] planObjsIn ) {
		int intState;
		try {
			intState = Integer.parseInt(planObjsIn[0]);
		}
		catch (NumberFormatException nfe) {
			// A non-numeric state is treated as inactive rather than rejecting the whole record.
			intState = INT_ERROR;
		}
		setPlanState(intState);
		// Starts at 1 because element 0 was consumed as the state code.
		for (int i = 1; i < planObjsIn.length; i++) {
			dispatchLine(planObjsIn[i]);
		}
	}

	/**
	 * True only for the execution, failure, general and transfer error states, finished and
	 * killed. Unlike isPlanReady, it excludes maintenance, maintenance error and retrieved.
	 */
	public boolean canBeDeleted() {
		boolean bReturn = false;
		switch(planStateAsInt) {
			case PlanStatus.PLN_STAT_ERR_EXEC:
			case PlanStatus.PLN_STAT_ERR_FAILURE:
			case PlanStatus.PLN_STAT_ERR_GENERAL:
			case PlanStatus.PLN_STAT_ERR_XFER:
			case PlanStatus.PLN_STAT_FINISHED:
			case PlanStatus.PLN_STAT_KILLED:
				bReturn = true;
				break;
			default: bReturn = false;		
		}
		return bReturn;
	}


	public String getPlanName() { return planName; }
	public String getPlanSequence() { return planSequence; }
	public String getPlanState() { return planState; }
	public int getPlanStat() { return planStateAsInt; }
	/**
	 * True for both maintenance states, the four other error states, finished, killed and
	 * retrieved. False for inactive, being killed, the executing and step states, and any unlisted
	 * code, including -1 from stateToInt.
	 */
	public static boolean isPlanReady(int stateIn) {
		boolean bReturn = false;
		switch(stateIn) {
			case PLN_STAT_ERR_MAINT :
			case PLN_STAT_ERR_EXEC :
			case PLN_STAT_ERR_FAILURE :
			case PLN_STAT_ERR_GENERAL :
			case PLN_STAT_ERR_XFER :
			case PLN_STAT_MAINT :
			case PLN_STAT_FINISHED :
			case PLN_STAT_KILLED :
			case PLN_STAT_RETRIEVED :
				bReturn = true;
				break;
			default:
				bReturn = false;
		}
		return bReturn;
	}
	public boolean isPlanReady() {
		return isPlanReady(planStateAsInt);
	}
	/**
	 * The text is first mapped by stateToInt, so an unrecognised text becomes -1 and yields false.
	 */
	public static boolean isPlanReady(String stateStrIn) {
		return isPlanReady(stateToInt(stateStrIn));
	}
	/**
	 * Starts true and only the nine listed codes clear it. Maintenance, executing, the step
	 * states, being killed and any unlisted code therefore count as active.
	 */
	public static boolean isPlanActive(int stateIn) {
		boolean bReturn = true;
		switch(stateIn) {
			case PLN_STAT_ERR_MAINT :
			case PLN_STAT_ERR_EXEC :
			case PLN_STAT_ERR_FAILURE :
			case PLN_STAT_ERR_GENERAL :
			case PLN_STAT_ERR_XFER :
			case PLN_STAT_FINISHED :
			case PLN_STAT_KILLED :
			case PLN_STAT_RETRIEVED :
			case PLN_STAT_INACTIVE :
				bReturn = false;
				break;
		}
		return bReturn;
	}
	public String getPlanArguments() { return planArguments; }
	public String getPlanComponent() { return planComponent; }
	public String getShortDescription() { return shortDescription; }
	public String getGroupName() { return groupName; }
	public String getQuestion() { return question; }
	public String getPID() { return pId; }
	public String getPlanOutput() { return planOutput; }
	/**
	 * Order is fixed as start, current, end. An entry is null when the matching 'S', 'T' or 'E'
	 * line was absent.
	 */
	public String [] getTimeArray() {
		String [] stringReturnArray = new String[3];
		stringReturnArray[0] = startDateTime;
		stringReturnArray[1] = currentDateTime;
		stringReturnArray[2] = endDateTime;
		return stringReturnArray;
	}
	public String getUserProfile() { return userProfile; }
	public String getUserService() { return userService; }
	public String getUserServiceType() { return userServiceType; }
	/**
	 * Uses token 4 of the 'L' line when present. Otherwise it adds active step and remaining
	 * steps: an 'L' value of "3 0 1 4" gives 3 + 4 = 7.
	 */
	public int getTotalSteps() {
		if(totalSteps != null)
			return new Integer(totalSteps).intValue();
		else
			return new Integer(activeStep).intValue() + new Integer(remainingSteps).intValue();
	}
	/**
	 * Token 5 of the 'L' line, when present, is returned as is; otherwise the count is derived
	 * from the active step below.
	 */
	public int getStepsDone() {
		int stepsDoneI;
		if(stepsDone != null)
			return new Integer(stepsDone).intValue();
		else
			stepsDoneI = new Integer(activeStep).intValue();
		// The active step itself is not yet done, so active step 3 gives 2, while 0 stays 0.
		if(stepsDoneI > 0)
			stepsDoneI--;
		// In step-ready state with no iterations left, the active step counts as completed: active
		// step 3 drops to 2 above and returns to 3 here.
		if(planStateAsInt == PLN_STAT_EXEC_READY 
		&& new Integer(remainingIterations).intValue() == 0) {
			stepsDoneI++;
		}
		return stepsDoneI;
	}
	public String getShortPlanName() { return shortPlanName; }
	public String getShortUserProfileName() { return shortUserProfileName; }
	public String getShortUserService() { return shortUserService; }
	/**
	 * Joins name, state, profile and service with ';'. The service type is appended directly after
	 * the service with no separator.
	 */
	public String toString() {
		String sStringOut = "";
		String sSep = ";";
	
		sStringOut = new String (planName + sSep
                               + planState
		                 + sSep 
		                 + userProfile
		                 + sSep
		                 + userService
		                 + userServiceType
		                 );
		return sStringOut;
	}
	/**
	 * Applies the new code but reverts to the old one if the change would flip isPlanReady, so a
	 * plan moves only within the ready group or within the not-ready group. For example, FINISHED
	 * (15) to KILLED (16) sticks, while FINISHED to EXECUTE (8) is undone. An unlisted code leaves
	 * the state unchanged, because setPlanState ignores it.
	 */
	public void changePlanState(int newStateI) {
		int oldStateI = planStateAsInt;
		boolean oldReadyB = isPlanReady();
		setPlanState(newStateI);
		if( isPlanReady() != oldReadyB ) setPlanState(oldStateI);
	}


	/**
	 * Sets the text and the integer together so both always describe the same state. A code
	 * outside 1..18 matches no case and leaves both fields as they were.
	 */
	private void setPlanState(int stateIntIn) {
		switch (stateIntIn) {
		case PlanStatus.PLN_STAT_INACTIVE: 
			planState = PlanStatus.PLN_INACTIVE;
			planStateAsInt = PlanStatus.PLN_STAT_INACTIVE;
			break;
		case PlanStatus.PLN_STAT_MAINT: 
			planState = PlanStatus.PLN_MAINT;
			planStateAsInt = PlanStatus.PLN_STAT_MAINT;
			break;
		case PlanStatus.PLN_STAT_ERR_MAINT: 
			planState = PlanStatus.PLN_ERR_MAINT;
			planStateAsInt = PlanStatus.PLN_STAT_ERR_MAINT;
			break;
		case PlanStatus.PLN_STAT_ERR_EXEC: 
			planState = PlanStatus.PLN_ERR_EXEC;
			planStateAsInt = PlanStatus.PLN_STAT_ERR_EXEC;
			break;
		case PlanStatus.PLN_STAT_ERR_FAILURE: 
			planState = PlanStatus.PLN_ERR_FAILURE;
			planStateAsInt = PlanStatus.PLN_STAT_ERR_FAILURE;
			break;
		case PlanStatus.PLN_STAT_ERR_GENERAL: 
			planState = PlanStatus.PLN_ERR_GENERAL;
			planStateAsInt = PlanStatus.PLN_STAT_ERR_GENERAL;
			break;
		case PlanStatus.PLN_STAT_ERR_XFER: 
			planState = PlanStatus.PLN_ERR_XFER;
			planStateAsInt = PlanStatus.PLN_STAT_ERR_XFER;
			break;
		case PlanStatus.PLN_STAT_EXECUTE: 
			planState = PlanStatus.PLN_EXECUTE;
			planStateAsInt = PlanStatus.PLN_STAT_EXECUTE;
			break;
		case PlanStatus.PLN_STAT_EXEC_IGNORE: 
			planState = PlanStatus.PLN_EXEC_IGNORE;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_IGNORE;
			break;
		case PlanStatus.PLN_STAT_EXEC_KILLED: 
			planState = PlanStatus.PLN_EXEC_KILLED;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_KILLED;
			break;
		case PlanStatus.PLN_STAT_EXEC_NACK: 
			planState = PlanStatus.PLN_EXEC_NACK;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_NACK;
			break;
		case PlanStatus.PLN_STAT_EXEC_WAIT: 
			planState = PlanStatus.PLN_EXEC_WAIT;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_WAIT;
			break;
		case PlanStatus.PLN_STAT_EXEC_READY: 
			planState = PlanStatus.PLN_EXEC_READY;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_READY;
			break;
		case PlanStatus.PLN_STAT_EXEC_BUSY: 
			planState = PlanStatus.PLN_EXEC_BUSY;
			planStateAsInt = PlanStatus.PLN_STAT_EXEC_BUSY;
			break;
		case PlanStatus.PLN_STAT_FINISHED: 
			planState = PlanStatus.PLN_FINISHED;
			planStateAsInt = PlanStatus.PLN_STAT_FINISHED;
			break;
		case PlanStatus.PLN_STAT_KILLED: 
			planState = PlanStatus.PLN_KILLED;
			planStateAsInt = PlanStatus.PLN_STAT_KILLED;
			break;
		case PlanStatus.PLN_STAT_RETRIEVED: 
			planState = PlanStatus.PLN_RETRIEVED;
			planStateAsInt = PlanStatus.PLN_STAT_RETRIEVED;
			break;
		case PlanStatus.PLN_STAT_BEINGKILLED: 
			planState = PlanStatus.PLN_BEINGKILLED;
			planStateAsInt = PlanStatus.PLN_STAT_BEINGKILLED;
			break;
		}
		return;
	}
			
	/**
	 * Each line is "key:value". Only the key's first character, in either case, selects the field,
	 * so "Name:x" and "n:x" fill the same field, and unlisted letters are ignored.
	 */
	private void dispatchLine( String stringLineIn ) {
		String sItemName;
		String sItemValue;

		if( stringLineIn == null ) return;

		stringLineIn.trim();

		// Splits at the first colon, so a value may itself contain colons, such as a time of day.
		int colonPos = stringLineIn.indexOf((int) ':');

		sItemName = stringLineIn.substring(0, colonPos);
		sItemValue = stringLineIn.substring (colonPos + 1, stringLineIn.length() );

		if(sItemName == null || sItemValue == null) return;
		sItemName.trim();
		sItemValue.trim();

		// F, H, J, K, M, R and other letters match no case and leave every field untouched.
		switch ((char) sItemName.charAt(0)) {
			case 'A' :
			case 'a' : 
				planArguments = sItemValue;
				break;
			case 'C' :
			case 'c' :
				planComponent = sItemValue;
				break;
			case 'D' :
			case 'd' : 
				shortDescription = sItemValue;
				break;
			case 'E' :
			case 'e' : 
				endDateTime = sItemValue;
				break;
			case 'G' :
			case 'g' : 
				groupName = sItemValue;
				break;
			case 'I' :
			case 'i' : 
				{
					// The 'I' value holds profile, service and service type separated by ';'. The
					// service is everything between the first and last ';', so it may contain
					// further ';' characters.
					int semiIndex1 = sItemValue.indexOf((int) ';');
					int semiIndex2 = sItemValue.lastIndexOf((int) ';');
					userProfile = sItemValue.substring( 0, semiIndex1);
					userService = sItemValue.substring( semiIndex1 + 1, semiIndex2);
					shortUserService = parseUserService(userService);
					userServiceType = sItemValue.substring(semiIndex2 + 1, sItemValue.length());
					// When the type starts with "User:", the text after that prefix replaces the
					// profile taken from the first part.
					if(userServiceType.startsWith("User:")) userProfile = userServiceType.substring("User:".length() );
					// Short profile drops any "@..." suffix: "ops@host" gives "ops".
					shortUserProfileName = parseName(userProfile);
				}
				break;
			case 'L' :
			case 'l' :
				{
					// The 'L' value is space-separated positional tokens: 0 active step, 2
					// remaining iterations, 3 remaining steps, 4 total steps, 5 steps done. Token
					// 1 and any tokens after 5 are skipped. For example, "3 0 1 4" sets active
					// step 3, iterations 1 and remaining steps 4.
					StringTokenizer stTemp = new StringTokenizer(sItemValue, " ");
					int iTokenSeq = 0;
					while( stTemp.hasMoreTokens() ) {
						String sToken = stTemp.nextToken();
						switch(iTokenSeq) {
						case 0:
							activeStep = sToken;
							break;
						case 2:
							remainingIterations = sToken;
							break;
						case 3:
							remainingSteps = sToken;
							break;
						case 4:
							totalSteps = sToken;
							break;
						case 5:
							stepsDone = sToken;
							break;
						}
						iTokenSeq++;
					}
					break;
				}
				 
			case 'N' :
			case 'n' :
				{
					// The sequence follows the last '-', so "nightly-scan-12" gives name
					// "nightly-scan" and sequence "12".
					int sep1 = sItemValue.lastIndexOf((int) '-');
					planName = sItemValue.substring( 0, sep1);
					shortPlanName = parseName(planName);
					planSequence = sItemValue.substring( sep1 + 1);
					break;		
				}
			case 'O' :
			case 'o' :
				planOutput = sItemValue;
				break;
			case 'P' :
			case 'p' :
				pId = sItemValue;
				break;
			case 'Q' :
			case 'q' :
				question = sItemValue;
				break;
			case 'S' :
			case 's' :
				startDateTime = sItemValue;
				break;
			case 'T' :
			case 't' :
				currentDateTime = sItemValue;
				break;
		}
 		return;
	}

	/**
	 * Cuts everything from the first '@' on, then trims. Null gives "", and an '@' at index 0
	 * keeps the whole string.
	 */
	public String parseName(String strNameIn) {
		String sStrReturn = "";
		if(strNameIn == null) return sStrReturn;

		int parseIndex = strNameIn.indexOf("@");
		if( parseIndex > 0 ) {
			sStrReturn = strNameIn.substring( 0, parseIndex);
		}
		else {
			sStrReturn = strNameIn;
		}
		sStrReturn = sStrReturn.trim();
		return sStrReturn;
	}

	/**
	 * Returns the trimmed text after the last "- ", so "host - svc" gives "svc". The result is
	 * null when the input is null or when "- " is absent or starts the string.
	 */
	private String parseUserService(String userServiceIn) {
		final String seperator = "- ";

		String rtnValue = null;

		if(userServiceIn == null) return rtnValue;

		int sep1 = userServiceIn.lastIndexOf(seperator);
		if(sep1 > 0) {
            rtnValue = userServiceIn.substring(sep1 + seperator.length());
			rtnValue = rtnValue.trim();
        }

		return rtnValue;
	}

	/**
	 * Inverse of stateToInt for codes 1..18. Any other code gives null.
	 */
	public static String stateToString(int plansStat) {
		String sStateRtn = null;
		switch (plansStat) {
		case PlanStatus.PLN_STAT_INACTIVE : 
			sStateRtn = PlanStatus.PLN_INACTIVE;
			break;
		case PlanStatus.PLN_STAT_MAINT : 
			sStateRtn = PlanStatus.PLN_MAINT;
			break;
		case PlanStatus.PLN_STAT_ERR_MAINT : 
			sStateRtn = PlanStatus.PLN_ERR_MAINT;
			break;
		case PlanStatus.PLN_STAT_ERR_EXEC : 
			sStateRtn = PlanStatus.PLN_ERR_EXEC;
			break;
		case PlanStatus.PLN_STAT_ERR_FAILURE : 
			sStateRtn = PlanStatus.PLN_ERR_FAILURE;
			break;
		case PlanStatus.PLN_STAT_ERR_GENERAL : 
			sStateRtn = PlanStatus.PLN_ERR_GENERAL;
			break;
		case PlanStatus.PLN_STAT_ERR_XFER : 
			sStateRtn = PlanStatus.PLN_ERR_XFER;
			break;
		case PlanStatus.PLN_STAT_EXECUTE : 
			sStateRtn = PlanStatus.PLN_EXECUTE;
			break;
		case PlanStatus.PLN_STAT_EXEC_IGNORE : 
			sStateRtn = PlanStatus.PLN_EXEC_IGNORE;
			break;
		case PlanStatus.PLN_STAT_EXEC_KILLED : 
			sStateRtn = PlanStatus.PLN_EXEC_KILLED;
			break;
		case PlanStatus.PLN_STAT_EXEC_NACK : 
			sStateRtn = PlanStatus.PLN_EXEC_NACK;
			break;
		case PlanStatus.PLN_STAT_EXEC_WAIT : 
			sStateRtn = PlanStatus.PLN_EXEC_WAIT;
			break;
		case PlanStatus.PLN_STAT_EXEC_READY : 
			sStateRtn = PlanStatus.PLN_EXEC_READY;
			break;
		case PlanStatus.PLN_STAT_EXEC_BUSY : 
			sStateRtn = PlanStatus.PLN_EXEC_BUSY;
			break;
		case PlanStatus.PLN_STAT_FINISHED : 
			sStateRtn = PlanStatus.PLN_FINISHED;
			break;
		case PlanStatus.PLN_STAT_KILLED : 
			sStateRtn = PlanStatus.PLN_KILLED;
			break;
		case PlanStatus.PLN_STAT_RETRIEVED : 
			sStateRtn = PlanStatus.PLN_RETRIEVED;
			break;
		case PlanStatus.PLN_STAT_BEINGKILLED : 
			sStateRtn = PlanStatus.PLN_BEINGKILLED;
			break;
		}
		return sStateRtn;
	}
	/**
	 * Exact, case-sensitive match against the display texts. Anything else gives -1, which matches
	 * no listed case in the classifiers.
	 */
	public static int stateToInt(String sStateIn) {
		int iStateRtn;
		if( sStateIn.equals(PlanStatus.PLN_INACTIVE) ) iStateRtn = PlanStatus.PLN_STAT_INACTIVE;
		else if( sStateIn.equals(PlanStatus.PLN_MAINT) ) iStateRtn = PlanStatus.PLN_STAT_MAINT;
		else if( sStateIn.equals(PlanStatus.PLN_ERR_MAINT) ) iStateRtn = PlanStatus.PLN_STAT_ERR_MAINT;
		else if( sStateIn.equals(PlanStatus.PLN_ERR_EXEC) ) iStateRtn = PlanStatus.PLN_STAT_ERR_EXEC;
		else if( sStateIn.equals(PlanStatus.PLN_ERR_FAILURE) ) iStateRtn = PlanStatus.PLN_STAT_ERR_FAILURE;
		else if( sStateIn.equals(PlanStatus.PLN_ERR_GENERAL) ) iStateRtn = PlanStatus.PLN_STAT_ERR_GENERAL;
		else if( sStateIn.equals(PlanStatus.PLN_ERR_XFER) ) iStateRtn = PlanStatus.PLN_STAT_ERR_XFER;
		else if( sStateIn.equals(PlanStatus.PLN_EXECUTE) ) iStateRtn = PlanStatus.PLN_STAT_EXECUTE;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_IGNORE) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_IGNORE;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_KILLED) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_KILLED;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_NACK) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_NACK;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_WAIT) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_WAIT;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_READY) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_READY;
		else if( sStateIn.equals(PlanStatus.PLN_EXEC_BUSY) ) iStateRtn = PlanStatus.PLN_STAT_EXEC_BUSY;
		else if( sStateIn.equals(PlanStatus.PLN_FINISHED) ) iStateRtn = PlanStatus.PLN_STAT_FINISHED;
		else if( sStateIn.equals(PlanStatus.PLN_KILLED) ) iStateRtn = PlanStatus.PLN_STAT_KILLED;
		else if( sStateIn.equals(PlanStatus.PLN_RETRIEVED) ) iStateRtn = PlanStatus.PLN_STAT_RETRIEVED;
		else if( sStateIn.equals(PlanStatus.PLN_BEINGKILLED) ) iStateRtn = PlanStatus.PLN_STAT_BEINGKILLED;
		else iStateRtn = -1;
		return iStateRtn;
	}
	/**
	 * Returns 2 for executing and the step states (8 to 14), and 1 for the transfer, execution,
	 * failure and general errors, finished and killed, which are the same states canBeDeleted
	 * accepts. It returns 0 for inactive, maintenance, maintenance error, retrieved, being killed
	 * and unlisted codes.
	 */
	public static int whichActions(int stateIntIn) {
		int iActionRtn = 0;	
		switch(stateIntIn) {
				case PLN_STAT_EXECUTE:
				case PLN_STAT_EXEC_IGNORE:
				case PLN_STAT_EXEC_KILLED:
				case PLN_STAT_EXEC_NACK:
				case PLN_STAT_EXEC_WAIT:
				case PLN_STAT_EXEC_READY:
				case PLN_STAT_EXEC_BUSY:
					iActionRtn = 2;		
					break;
				case PLN_STAT_ERR_XFER :
				case PLN_STAT_ERR_EXEC :
				case PLN_STAT_ERR_FAILURE :
				case PLN_STAT_ERR_GENERAL :
				case PLN_STAT_FINISHED :
				case PLN_STAT_KILLED :
					iActionRtn = 1;		
					break;
			default:
				iActionRtn = 0;
				break;
		}
		return iActionRtn;
	}
	/**
	 * An unrecognised text maps to -1 and so yields 0.
	 */
	public static int whichActions(String stateStrIn) {
		return whichActions(PlanStatus.stateToInt(stateStrIn));
	}
}
