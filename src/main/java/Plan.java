import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Serializable;

/** The plan maps to an LDF plan.<br><br>
* It is a serializable object containing:<br>
* - uniquePlanName - The name the LMC has assigned to this (copy of the) plan<br>
* It also holds a reference back to the Lxmp connection 
*/ 

public class Plan implements Serializable {
	
    /**
     * These codes double as the open mode sent to the server.
     */
    public static final int NEW_CUSTOMIZED = 0;
    public static final int EXISTING_CUSTOMIZED = 1;
    public static final int PREDEFINED = 2;
    public static final int DELETING = 3 ;
        
    private String planName;
	// Note : The name the LMC has assigned to this (copy of the) plan
	// Standard Plan@multi@profile-Sequence
	// CustScan::host@Plan1-000
	// CustScan::host@Plan2
	// CustScan::multi@Plan1-001

		
  private transient String uniquePlanName;
	
  /**
  * This is no longer serializable, must be reloaded from server.
  */
  private transient char[] planData;
  
  private int planType;

  /** There is no rule or relationship between the plan name and its last 
   * execution's output name. It is generally good practice to use different
   * names. 
  */
  private transient String outputName ;

  /**
   * Transient fields are null after deserialization, so setLxmpConnection and openPlan are needed
   * before server calls.
   */
  private transient LxmpConnection lxmp ;
  /**
   * Ownership is compared case-insensitively with LxPortal.PROFILE when deleting.
   */
  private String owner = LxPortal.PROFILE;
  public static final String TYPE_DISPLAY = "Display";
  public static final String TYPE_DOWNLOAD = "Download";

  public static final String CUSTOM_SCAN = "- CustomScan";
  public static final String MULTIPLE_MACHINE = "multi";
  public static final String SINGLE_MACHINE = "";

  public Plan () { }

  /** constructor - open plan<br><br>
  * @param localLxmp reference to communications interface to local LxServer
  * @param planName base name of the plan
  * @param planType one of the defined constants
  * @param planServer empty for a single machine plan, otherwise a multi-machine plan
  */
  public Plan(int planType, String planName, LxmpConnection localLxmp, String planServer)
      										   throws JHLException 
  {
    lxmp = localLxmp ;
    this.planType = planType;

    // Note : The planName ist the complete plan@multi@profile-Sequence (filled only for new plans)
    // CustScan::host@Plan1-000  or CustScan::Plan2 or ..::multi@Plan15
    if ( this.planType == PREDEFINED ) 
    	this.planName = planName ;
    else if ( planServer.equals("") ) 
    	this.planName = planName + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
	else 
		this.planName = planName + "@" + MULTIPLE_MACHINE + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
      
    planData = null ;
    // A DELETING plan is never opened on the server. It is stored as EXISTING_CUSTOMIZED, and
    // uniquePlanName and planData stay null.
    if (this.planType == DELETING) {
      this.planType = EXISTING_CUSTOMIZED;
      return;
    }
    
    try {
      // The plan type is sent as its decimal text, "0" to "3".
      uniquePlanName =  localLxmp.LDF_OpenPlan(this.planName, 
                 new Integer(this.planType).toString());
    }
    catch (IOException e) {
      throw new JHLException("IOException in OpenPlan "+ planName);
    }

    if (uniquePlanName == null)
        throw new JHLException(lxmp.getErrorText());
     
    try {
      switch(this.planType) {
      case EXISTING_CUSTOMIZED:
        // Only an existing customized plan loads its content; the other types start with planData
        // null.
        planData = LxmpUtils.getCharArray(LxmpUtils.fileReadintoString(localLxmp, localLxmp.LDF_GetPlan()));
        break;
      case DELETING:
      case NEW_CUSTOMIZED:
      default:
    	break;
      }
    } catch (IOException e) { 
      throw new JHLException(e.getMessage()); 
    }
  }
  
  /**
  * Try to kill a plan
  * @param uniquePlanName unique fo the plan to kill
  * @param localLxmp The connection to the local server
  */
  
  static public boolean abortPlan (String uniquePlanName, LxmpConnection localLxmp)
					throws JHLException {
    boolean ok = false ;
    try
    {
      if (localLxmp.LDF_KillPlan(uniquePlanName))
            ok = true;
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }

    return ok ;
  }
  
  /**
  * This method checks if the plan is valid loaded and made of valid commands.
  * It is used after loading the raw data into the plan object
  * @return Errors in the plan, if the array contains <b>X</b> integers, 
  * the number of errors encountered in the plan is <b>X/2</b>. The number of faulty 
  * service is also stored in the <B>errors[lxHeader]</B> variable if <B>errors</B> is not null.
  * For each error, the first integer represents the error number as defined in <B>LXMP</B> header,
  * the second one represents the service in error among those in the plan.
  * @see LxmpConnection#lxHeader
  */	
  public int[] checkPlan () throws JHLException {
    try
    {
      return (lxmp.LDF_CheckPlan());
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
  }
  
  /**
  * Allows a plan to be closed
  */
  public boolean closePlan() throws JHLException
  {
    try 
    { if (lxmp.LDF_ClosePlan()) return true; }          
    catch(IOException e) { throw new JHLException(e.getMessage()); }    
    return false;
  }
  
  
  /** Delete this plan from the LxServer <br>
  */
  public boolean deletePlan () throws JHLException
  {	
	// check whether we can delete this plan and whether it's currently in
	// use.

	boolean returnValue = false;
    try {	    
      // Mode 0 resets the plan first, and uniquePlanName is then replaced by a fresh open. After
      // this call it holds the new name, or null.
      lxmp.LDF_ResetPlan (uniquePlanName, 0); // stop plan or owner 'live'
      if (planType == PREDEFINED)
          uniquePlanName = lxmp.LDF_OpenPlan(planName, "2"); // Open Readonly
	  else {
          uniquePlanName = null ;
		  // A non-owner gets no exclusive open, so uniquePlanName stays null and the method
		  // returns false without deleting.
		  if (LxPortal.PROFILE.equalsIgnoreCase(owner))
			  uniquePlanName = lxmp.LDF_OpenPlan(planName, "1"); // Open Exclu
	  }
	  
	  if ( uniquePlanName != null )
	       returnValue = lxmp.LDF_DeletePlan();
    }
    catch(IOException e) {
	  throw new JHLException(e.getMessage());
    }
    return returnValue;
  }
  
  
  /** Delete this plan from the LxServer <br>
	* This static method deletes a plan without having to create the Plan object 
  */
  static public boolean deletePlan (LxmpConnection localLxmp, String planName) throws JHLException
  {
	boolean returnValue = false;
    try {
		
	  // The delete call takes no name and acts on the plan opened just before on the same
	  // connection. It is skipped when that open returns null.
	  returnValue = (localLxmp.LDF_OpenPlan(planName, "1")==null)? 
						false : localLxmp.LDF_DeletePlan();
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }

    return (returnValue);
  }    

  /**
  * Create a unique output from this plan
  */
  private String createOutput()  throws JHLException
  {
    try
    {
      return ( lxmp.LCM_CreateUniqueOutput() );
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
  }


/**
  * Clean the plan
  */
  public boolean cleanPlan()  throws JHLException
  {
    try
    {
    return (lxmp.LDF_CleanPlan());
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
  }    
  
  /** Check if the plan is already running in one or more scans        <br><br>
  * @return i[0] contains a confirmation code
  * i[1] contains a confirmation message to be displayed to the user
  */
  public String[] limitExecution (String sId_target, boolean b_local)
  {
    String[] i = new String[2];
    int iLimitExecution ;
    
    // "1" asks the caller to confirm, "0" does not. Unknown codes and IOExceptions keep "1" with
    // an explanatory message.
    i[0] = "1" ;  // Confirmation by default for severe discrepancies
    
    try
    {
      iLimitExecution = lxmp.LDF_LimitPlan(sId_target);
      // Zero means no conflict; null tells the caller to go ahead without asking.
      if (iLimitExecution == 0)
          return (null) ;
      switch (iLimitExecution) 
		{
		  case 1:
			i[1] = "Another service is already active on " + lxmp.getShortHostName() + ".";
			// A conflicting active service needs confirmation unless the target is local.
			if (b_local)
			{
			  i[1] += "\n" + "Are you sure to add another task?" ;
			  i[0] = "0" ;  // No need for confirmation
			}
			break;
			
		  case 2:
			i[1] = "Another service is already pending on " + lxmp.getShortHostName() + ".\n" + 
					"Are you sure to add another task?";
			i[0] = "0" ; // No need for confirmation
			break ;
			
		  default:
			i[1] = "Unexpected error while checking service constraints.";
			break;
		  }
    } catch (IOException e) { i[1] = "Plan.limitExecution: " + e.getMessage() ; }
  
    return (i);
  }

  /** execute a plan                                                <br><br>
  * @param sId_outputName base of the execution argument, completed with the local host name
  * @param sId_flags additional options to apply to the plan
  * @param sId_frequency to be translated into the at command format
  */
  public boolean executePlan(String sId_outputName, String sId_flags,
                             String sId_frequency, String activation) throws JHLException
  {  
    String sId_separator = "$";
    if (activation == null) activation = "now";
      
    // Example: output "out", host "h1", flags "-v", frequency "f" gives "out@h1;-v;f".
    String argument = sId_outputName + "@" + LxPortal.sHostName ;
    
    try
    {
    	// A new unique output is created before execution. outputName is overwritten even if
    	// execution then fails, so deleteOutput targets this newest output.
    	outputName = createOutput();
    	if (outputName == null)
    		throw new JHLException(lxmp.getErrorText());
    }
    catch(JHLException je) {
    	throw je ;		
    }

    try 
    {
      return ( lxmp.LDF_ExecutePlan(argument  + ";" + sId_flags + ";"
                            + sId_frequency, outputName, sId_separator, activation) );
    } 
    catch (IOException e) {
      throw new JHLException("Plan.executePlan " + e.getMessage());
    }
  }

  public void extendPlanData(char[] c) {
	  CharArrayWriter d = new CharArrayWriter ();
	  // planData must be non-null here; it stays null for new and predefined plans until
	  // setPlanData is called. Example: 10 existing chars plus 5 appended gives a 15-char array.
	  d.write(new String(planData) + (new String (c)), 0, c.length + planData.length);
	  planData = d.toCharArray();
  }
  /** static method tells whether the plan exists for run or scan depending compType      <br><br>
  */
  static public boolean isPlanExisting (LxmpConnection localLxmp, String planName, String compType) throws JHLException
  {
      boolean exist = false ;
      String  plantype ;
      
      if (compType==null) return (exist);
      compType = compType.toLowerCase();
      
      // Matching is case-insensitive on the prefix, so "CustScan" maps to "1". Null or other types
      // return false without a server call.
      if (compType.startsWith("cust")) plantype = "1";
      else if (compType.startsWith("pred")) plantype = "2";
      else return (exist);
	  
      try
      { return (localLxmp.LDF_ExistingPlans (plantype, planName)); }
      catch (IOException e) {
		  throw new JHLException(e.getMessage());
      }
  } 

/**
* Call to retrieve list of existing plans' names from the LxServer.<br><br>
* static version
* @return array containing names of existing plans                      <br> 
*/
  static public String[] getExistingPlans(LxmpConnection localLxmp)  throws JHLException
  {
  String[] plans = null;

  try {
      plans = localLxmp.LDF_ExistingPlans();
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
    return(plans);
  }
  
	/*
		Get the list of all active plans for the specified connection
	*/
	static public String[] getActivePlans(LxmpConnection localLxmp)  throws JHLException {
      return getActivePlans (localLxmp, null);
	}
	
   // Translations of integer reps of states into a text form
   	
   static public String[] getActivePlans(LxmpConnection localLxmp, String compType)  throws JHLException {
    String[] plans = null;
    
    try {
	     plans = localLxmp.LDF_GetAllActivePlans(compType);
         // translate the state into a text form
         if (plans != null)
            for (int i = 1; i < plans.length;  i += 2) {
                try {
              	    String s = PlanStatus.stateToString(Integer.parseInt(plans[i])); 
                    if (s != null) plans[i] = s;
                }
         	       catch (NumberFormatException e) {
                throw new JHLException(e.getMessage());
                    }
            }
    }
    catch(IOException e) {
	  throw new JHLException(e.getMessage());
    }

    return plans;
  }

  public String getErrorDetails() {
      return (lxmp.getErrorText());
  }

  /**
  * Call to retrieve the log file for this plan
  * @return array containing the log file, one element for each line
  */
  public String[] getLogFile() throws JHLException {
    String fileName = null, log[] = null ;
	    
    try {
      fileName = lxmp.LDF_GetLogPlan(uniquePlanName);
      
      if(fileName != null) {
        log = LxmpUtils.fileReadintoString(lxmp, fileName);
      }
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }

    return (log);
  }

  /**
  * Delete the output of this plan's last execution
  * @return true if there was no output or it was deleted
  */
  public boolean deleteOutput() throws JHLException {
    boolean result = false ;
    // The literal text "null" counts as no output. With nothing to delete the result is true.
    if ((outputName != null) && !(outputName.equals("null")))
    {
      try
      {
	result = lxmp.LCM_DeleteOutput(outputName);
      }
      catch(IOException e) {
	throw new JHLException("Delete Output - "+ e.getMessage());
      }
    }
    else result = true ;
    return result ;
  }
  
  static public boolean deleteOutput(LxmpConnection lxmp, String outputName)
  		throws JHLException {
  	boolean result = false ;
  	// Unlike the instance version, this one treats only null or empty as no output.
  	if ((outputName != null) && (outputName.length()>= 1))
    {
      try
      {
	    result = lxmp.LCM_DeleteOutput(outputName);
      }
      catch(IOException e) {
	    throw new JHLException("Delete Output - "+ e.getMessage());
      }
    }
	else result = true;
	return result;
  }


  static public String getOutputExtended(LxmpConnection lxmp, String outputName) 
					throws JHLException
  {
	String s = null ;
    String sReturn[] ;
    try
    {
      sReturn = lxmp.LOC_GetOutputExtended(outputName)  ;
    }
    catch(IOException e) { 
      throw new JHLException("Get output - "+ e.getMessage()); 
    }
    // Only the second element of the reply is returned.
    if (sReturn != null)
      if (sReturn[1] != null) s = sReturn[1];

    return (s);
  }


  /** Save an output into a file through the given connection         <br><br>
  * @return true if the save was reported
  */
  static public boolean saveLocalOutput(LxmpConnection lxmp, String outputName, String sPathAndFileName) 
			throws JHLException
  {
    boolean sReturn = false;
    String s ;
    try
    {    	
  	  s = lxmp.LCM_SaveLocalOutput(outputName, sPathAndFileName, null)  ;
      if (s != null)
         if (s.trim().length() > 1) sReturn = true;
    }
    catch(IOException e) { 
      throw new JHLException("Save (local) output - "+ e.getMessage()); 
    }

    return (sReturn);
  }

  /** Save an output of a remote server into a local file         <br><br>
  * @return true if the save was reported
  */
  static public boolean saveRemoteOutput(LxmpConnection localLxmp, String outputName, String sPathAndFileName) 
			throws JHLException
  {
    boolean sReturn = false;
	LxmpConnection s = null ;
    String sCmd;
    String message = null;
    String sTargetSrv[] ;
    int iTargetPortNumber ;
    try
    {    	
		s = new LxmpConnection () ;
		s.openLxmpConnection();
		sTargetSrv = localLxmp.LOC_GetPortNumbers () ;
		iTargetPortNumber = Integer.parseInt(sTargetSrv[2]);
  	    sCmd = s.LCM_SaveLocalOutput(outputName, sPathAndFileName, 
                                      String.valueOf(iTargetPortNumber)+ ":" + localLxmp.getIPAddress())  ;
        if (sCmd != null) {
           if (sCmd.trim().length() > 1) sReturn = true;
        }
    }
    catch(IOException e) { 
      message = "Save (remote) output - " + e.getMessage();
    }
    // The temporary connection is closed before any IOException is rethrown.
    if ( s != null ) {
		s.closeLxmpConnection();
		s = null;
    }
	if ( message != null )
		  throw new JHLException(message); 
	else
		return sReturn;
  }


  /** Call to retrieve the output for this plan's last execution         <br><br>
  * @return output tagged with the plan name on the last execution
  */
  public String getOutput() throws JHLException {
    // The output name is null until executePlan or setOutputName has set it.
    return getOutput (outputName, lxmp);
  }
 
  /**
   * Static method, get the output given a remote connection
   * @param  outputName The output to retrieve
   * lxmp The connection to the server
   * 
 */   
  static public String getOutput (String outputName, LxmpConnection lxmp) throws JHLException {
    String s = null ;
    try
    {
      s = lxmp.LCM_GetOutput(outputName)  ;
    }
    catch(IOException e) { 
      throw new JHLException("Get output - "+ e.getMessage()); 
    }

    return (s);
  }


  /** Get the name of the last output for this plan                             <br><br>
  * @return the outputName
  */
  public String getOutputName() { return (outputName); }

  /**
  * Set the name of the output for this plan             
  * @param s the new name
  */
  public void setOutputName(String s) { 
    // Null or blank names are ignored, so the previous name stays.
    if (s!= null) {
      s = s.trim() ;
      if (s.length() > 0)
          outputName = s;
    }
  }

  /** return the working copy of the plan data                                  <br><br>
  * @return array containing the contents of the plan line by line
  */
  public char[] getPlanData() { return (planData);}

/** static method return the plan data to the java object                       <br><br>
  * @return array containing the contents of the plan, line by line
  */
  static public char [] getPlanData(String uniquePlanName, LxmpConnection lxmp) throws JHLException {
    char [] content = null ;
    try
    {
      String remoteFile = lxmp.LDF_GetPlan(uniquePlanName);
	    if(remoteFile == null) {
			LxmpUtils.ConsMesg("plan "+uniquePlanName+" not existing");
			return (content);
		}
      String[] strArray = LxmpUtils.fileReadintoString(lxmp, remoteFile);
      if(strArray == null)
	    return (content);
      return (LxmpUtils.getCharArray(strArray));
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
  }

  /** Query the name of the open plan                                           <br><br>
  * @return the plan name
  */
  public String getPlanName(){ return (planName);}

  
  /** Query the execution status of the open plan           <br><br>
  * @return the status, or null if none was reported
  */
  public PlanStatus getPlanStatus() throws JHLException
  {
    String[] strArray  = null;
    try
    {
      strArray = lxmp.LDF_PlanProgress(uniquePlanName);
      if(strArray != null)
        return (new PlanStatus(strArray));
    }
    catch(IOException e) {
      throw new JHLException(e.getMessage());
    }
    return (null);
  }

   /**
   * Static method, get the status of a plan given an LxmpConnection
   * @param  compName The name of the compound plan to open
   * lxmp The connection to the server
  */
  static public PlanStatus getPlanStatus(String compName, LxmpConnection lxmp) 
										throws JHLException
  {
    try
    {
        String[] strArray = lxmp.LDF_PlanProgress(compName);
        if(strArray != null)
            return (new PlanStatus(strArray));
    }
    catch(IOException e) { throw new JHLException(e.getMessage()); }

	return (null);    
  }

  /** Get the type of the plan                                                 <br><br>
  * @return one of the constants. 
  */
  public int getPlanType(){ return (planType); }

  public String getPlanTypeAsString ()
  {
    String s ;
    switch (planType)
    {
		case NEW_CUSTOMIZED:
			s = "NEW_CUSTOMIZED";
			break;
		case EXISTING_CUSTOMIZED:
			s = "EXISTING_CUSTOMIZED";
			break;
		case PREDEFINED:
			s = "PREDEFINED";
			break;
		default:
			s = "???";
			break;
      
    }
	// Example: PREDEFINED gives "Plan.PREDEFINED", and DELETING or any other value gives
	// "Plan.???".
	return ("Plan." + s);  
  } 

  public void setPlanType(int iPlanType){ planType = iPlanType ;}  

  /** open the plan                                                  <br><br>
  */
  public void openPlan() throws JHLException
  {
    String unique = null ;
    
    try
    {
      // The type is sent as text, and a null reply is turned into the connection's error text.
      unique = lxmp.LDF_OpenPlan(planName, 
                                 new Integer(planType).toString());
      
      if (unique == null)
         throw new JHLException(lxmp.getErrorText());
    
      uniquePlanName = unique ;
    }
    
    catch (IOException e) {
        throw new JHLException("IOException in OpenPlan "+ planName);
    }

    if (planName == null)
        throw new JHLException(lxmp.getErrorText());
        
    try {
      switch(planType) {
      case PREDEFINED:
      case NEW_CUSTOMIZED: 
      	// Predefined and new plans drop any loaded content; only an existing customized plan
      	// reloads it from the server.
      	planData=null;
	      break;
      case EXISTING_CUSTOMIZED:
        planData = LxmpUtils.
            getCharArray(LxmpUtils.fileReadintoString(lxmp, lxmp.LDF_GetPlan()));
        break;
      default: 
        break;
      }
    } catch (IOException e) { throw new JHLException(e.getMessage()); }
  }

  /** Reset the plan <br><br>
  * @param uniqueId the name of the opened plan
  * @param localLxmp connection to the local asset scanner
  * @param mode the reset mode
  */
  static public boolean resetPlan(String uniqueId, LxmpConnection localLxmp, int mode)
  																	throws JHLException
  {
    boolean ok = false ;
    try
    {
      if (localLxmp.LDF_ResetPlan(uniqueId, mode)) ok = true;
    }
    catch(IOException e) { throw new JHLException(e.getMessage()); }
    	
    return ok;
  }
	
  static public boolean resetPlan(String uniqueId, LxmpConnection localLxmp)
															throws JHLException
  {
    // Mode 0 is the same reset that deletePlan issues before reopening.
    return resetPlan(uniqueId, localLxmp, 0) ;
  }

    
  /** Save the plan in the LxServer  <br><br>
  */
  public boolean savePlan() throws JHLException
  {
    boolean result = false ;

    try
    {
      // Predefined plans are read-only; this check runs before anything is sent.
      if (planType == PREDEFINED)
         throw new JHLException(new String ("Save not allowed for pre-defined plans"));

      result = lxmp.LDF_PutPlan(planData); 
    }
    catch(IOException e) {
			throw new JHLException("IOE"+ e.getMessage())   ;         	
    }
    return result ;
  }
	  
  public LxmpConnection getLxmpConnection() {	return lxmp ; }

  public void setLxmpConnection(LxmpConnection localLxmp) { lxmp = localLxmp ; }

  public void setPlanData(char[] cs) {planData = cs;}
 
  
  /** static method allowing to fetch an output from a remote server <OL>
  * <LI>through the local LXMP connection   
  * <LI>when the LCM port is open on the remote server
  * <LI>when the LCM port is non accessible but possibly, accessed and opened by enableLcmPort(server)
  * from our console for matters of the mutual routing between the ports
  * </OL>
  * <BR>
  @param            unique the name of the output to fetch
  @param            lxSrv the connection to the server
  @param            taskLxSrv the connection to the remote server (to enable the port ahead)
  @return           the output
  */
  static public String getOutputRemoteMulti(String unique, LxmpConnection lxSrv, LxmpConnection taskLxSrv)
                 throws JHLException  {
      String sOutput = null   ;
      String message = null ;
      try {
		String  sTargetSrv[] = taskLxSrv.LOC_GetPortNumbers () ;
        // The port is taken from the third element of the target's port list. A non-numeric value
        // throws NumberFormatException, which is not wrapped.
        int iTargetPortNumber = Integer.parseInt(sTargetSrv[2]);     
        String sReturn[] = lxSrv.LOC_GetOutputExtended
                            (unique, taskLxSrv.getIPAddress(), iTargetPortNumber, true)  ;
        if ((sReturn != null) && (sReturn[0] != null))
          sOutput = sReturn[0];
        else {
          message = "Failed to fetch output on server " + taskLxSrv.getHostName() + ".\n" +
                       "Details: connection to LCM refused." ;
          LxmpError err = lxSrv.getErrorInfo();
          // The port is enabled and the fetch retried only for error code "19" from component
          // "SRV". The failure message is cleared only if that single retry returns output.
          if ((err != null) && err.Code.equals("19") && err.Comp.equals("SRV")) {
            if (taskLxSrv.enableLcmPort(lxSrv.getHostName()))  {
              sReturn = lxSrv.LOC_GetOutputExtended
                                  (unique, taskLxSrv.getIPAddress(), iTargetPortNumber, true)  ;
              if ((sReturn !=null) && (sReturn[0] != null)) {
                  sOutput = sReturn[0];
                  message = null ;
              }    
            }
          }
        }
      }
      catch(IOException e) { 
        message = "Get Output Remote - "+ e.getMessage(); 
      }

	  if ( message != null )
		   throw new JHLException(message); 
	   else
          return (sOutput);
    }

    public LxmpConnection getConnection() { return (lxmp); }

    public String getUniquePlanName() {
        return (uniquePlanName);
    }

    public void setUniquePlanName(String uniquePlanName) {
		// Everything before the last '-' becomes planName, so "CustScan::host@Plan1-000" gives
		// "CustScan::host@Plan1". The argument must be non-null, and a '-' at index 0 leaves
		// planName unchanged.
		int i = uniquePlanName.lastIndexOf("-") ;
	    if ( i > 0 )  {
			planName = uniquePlanName.substring(0, i);
		}
        this.uniquePlanName = uniquePlanName;
    }

    public String toString() {
        return( "plan=" + planName +  " unique plan=" + uniquePlanName ) ;
    }
	
	public boolean renameExistingPlan(String newName, LxmpConnection localLxmp) throws JHLException
	{
		boolean success = false;
		String oldName = getPlanName();
		String planID = newName;
		String message = null;
		
		// The suffix from the first '@' is kept, so renaming "Plan1@P@h1" to "Plan2" sends
		// "Plan2@P@h1".
		int i = oldName.indexOf("@");
		if ( i > 0 )
			planID += oldName.substring(i);
		
		try {
			success = localLxmp.LDF_RenamePlan(oldName, planID);
			if (!success)
				message = "\nReason: "+localLxmp.getErrorText();	
			else {
				// After a rename, the unique name no longer applies and the plan must be reopened.
				uniquePlanName = null ;
				planName = planID ;
			}
		}
		catch (IOException e) 
		{		
			message = e.getMessage();
		}
		if (message != null)		  
		  throw new JHLException("Failed to rename " +(( planType == PREDEFINED ) ?  
											"predefined" : "customized") + " scan." + message); 

		return success;
	}
	
	public void doOpenPlan() throws JHLException 
	{
		String message = null;
		int imode = getPlanType();
		try
		{
		    String unique = "1";
		    // Predefined plans open with mode "2", and every other type, new ones included, with
		    // mode "1".
		    if ( imode == Plan.PREDEFINED ) unique = "2" ;
			unique = lxmp.LDF_OpenPlan(getPlanName(), unique);
			
			if (unique == null)
				message = "Unable to open plan";
			else
				uniquePlanName = unique;
		}
		catch (IOException e) {
			message = e.getMessage();
		}
		if (message != null)		  
		{
	        uniquePlanName = planName;  // Reinit for test in close plan
			throw new JHLException(message); 
		}
	}		

	/**
	 * Returns true when there is nothing to check or the server is up. Otherwise it returns true
	 * only if the user accepts continuing.
	 */
	public boolean validateOutPost(OutPost post, String title) {
		if ( post != null && lxmp != null ) {
			if ( !post.isServerUpAndConnected(false, true) ) {
				String s = null;
				switch ( lxmp.getConnectStatus() ) {
					case 1:
						s = " timed out";
						break;
					case 2:
						s = " is not responding";
						break;
					case 3:
						s = " has become invalid";
						break;
				}
				String mess = "Connection to "+post.getRemoteHost()+s+".\n";
				mess += "while deleting scan "+getPlanName()+".\n";
				mess += "Do you want to continue processing?";
				if (MessageDialog.okMessage(title, mess) != 0) {
					return false; 
				}			
			}
		}
		return true;
	}

private static String prepareReturn (String s) {
	// The argument must be non-null; an empty string becomes null so callers can test for no
	// errors.
	if ( s.length() <= 0 ) s = null;
	return s;
}
	
/**
 * Returns null on success, otherwise the collected failure lines. When the user declines to
 * continue, it returns the lines gathered so far, or null if there are none.
 */
public String deleteFullPlan (OutPost post, String state, String title) {
	String messError = "";

	boolean ok;
	// Predefined plans always count as owned, so their deletion is always attempted.
	boolean iOwner =  planType == PREDEFINED || LxPortal.PROFILE.equalsIgnoreCase(owner) ;

	// With no state, only the plan definition is deleted by name, through a fresh exclusive open.
	// A non-owner counts as success and nothing is sent.
	if ( state == null ) {
		boolean b = false ;
		try {
			if ( iOwner ) b = deletePlan (lxmp, getPlanName ());
			else b = true;	// Success for non-owner ; no need to delete it
		} catch (Exception e) {};
		messError = null;
		if ( !b ) {
			// Declining here returns null, which the caller cannot tell apart from a successful
			// delete.
			if ( !validateOutPost(post, title) ) return null;
			messError = "Failed to delete scan "+getPlanName()+"\n";
		}
		return messError;
	} else {
			
		int iAction = PlanStatus.whichActions(state);
		
		// Action 2 kills the running plan before cleanup. Any positive action then deletes the
		// last output and resets the plan with mode 2.
		if ( iAction == 2 ) {
			ok = false;
			try {
				if (abortPlan (getUniquePlanName(), lxmp)) ok = true;
			} catch (Exception e) {}

			if ( ok ) {
				// Wait until the killed plan is reported ready (at most 3 polls)
				int imax = 3 ;
				// The loop polls at most three times with two 500 ms sleeps between polls, so it
				// waits about one second at most. It stops early when no status comes back or the
				// plan reports ready, and an interrupted sleep ends it.
				while (--imax >= 0) {
					PlanStatus planStatus = null ;
					try { planStatus = getPlanStatus(uniquePlanName, lxmp); } catch (Exception e) {}
					if ( planStatus==null || planStatus.isPlanReady() || imax <= 0 ) break;
					try { Thread.sleep(500); } catch (Exception e) { imax = 0; }; // Wait for 500 ms (=1/2 sec.) 
				}
			} else {
				if ( !validateOutPost(post, title) ) return prepareReturn (messError);
				messError += "Failed to kill scan"+"\n";
			}
		} 
		
		if ( iAction > 0 ) {
			ok = false;
			try {
				ok = deleteOutput ();
			} catch (Exception ee) {}
			if (!ok) {
				if ( !validateOutPost(post, title) ) return prepareReturn (messError);
				messError += "Failed to delete output"+"\n";
			}

			ok = false ;
			if ( iOwner ) {
				LxmpUtils.DebgMesg("++ deleteFullPlan: u = " + getUniquePlanName());
				try { ok = resetPlan (getUniquePlanName(), 
										lxmp, 
										2) ; } 
				catch (Exception e) {}
				if ( !ok ) {
					if ( !validateOutPost(post, title) ) return prepareReturn (messError);
					messError += "Failed to delete scan"+"\n";
				}
			}			
		}
	}
	
	if ( messError.length() <= 0 ) messError = null;

	return messError;

}

//  Extract the sequence number from a unique plan name
public static String ExtractSequenceNumber (String u)
{
	// Example: "Plan1-001" gives "001". Null or no '-' gives "000", and a trailing '-' gives an
	// empty string.
	String s = "000";
	if ( u != null ) {
		int i = u.lastIndexOf("-") ;
		if ( i >= 0 )
			s = u.substring(i+1);
	}
	return s;

}

/*
Get the plan name from the unique plan name
*/
public static String parsePlanName (String s) {
	if ( s != null ) {
		// Example: "Plan1@P@h1" gives "Plan1". A name without '@' or a null one is returned
		// unchanged.
		int i = s.indexOf("@");
		if ( i != -1 ) s = s.substring(0, i);
	}
	return s;
}


} // end Plan
