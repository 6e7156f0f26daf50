import java.io.IOException;

/**
 * User Manager.
 *
 * The UserManager is responsible for performing all user and
 * login specific activities.
 *
 */
public class UserManager {

  private LxmpConnection lxmp = null; // lxmp connection
  private boolean loginRefused = false; // login refused flag for LOC_remoteLogin

  /**
   * Constructor
   * Associates the LX Portal server by specifying an lxmp connection.
   */
  public UserManager(LxmpConnection lxmp) {
    this.lxmp = lxmp;
  }

  /**
   * Create a new user.
   *
   * @param  userName
   *         Name of the new user.
   * @param  password
   *         User's password
   * @return boolean
   */
  public boolean createUser(String userName, String password) throws JHLException {
    try {
      return lxmp.LOC_CreateUser( userName, password);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
  }

  /** get error code
   */
  public int getErrorCode(){
    // Returns -1 once after a refused remote login and clears the flag, so the next call reads the
    // connection error again. 0 means no error was reported.
    int error_code = 0; // server error
    if(loginRefused){
      loginRefused = false;
      error_code = -1; // no called procedure
    }else{
      LxmpError error = lxmp.getErrorInfo();
      if( error != null ){
        // A non-numeric Code makes parseInt throw NumberFormatException.
        error_code = Integer.parseInt(error.Code);
        error = null;
      }
    }
    return error_code;
  }

  /**
   * get the message based on error code
   */
  public static String getErrorMesg(int errCode){
    String mesg = null;
    // Only 72, 74 and 76 have their own text; any other code gives, e.g., "Error code 5" for 5.
    switch(errCode){
      case 72:
      mesg = "Specified user doesn't exist.";
      break;
      case 74:
      mesg = "Permission denied to change permission.";
      break;
      case 76:
      mesg = "License missing, invalid or expired.";
      break;
      default:
      mesg = "Error code "+(new Integer(errCode)).toString();
      break;
    }
    return mesg;
  }

  /**
   * get the error string
   */
  public String getErrorString(){
    LxmpError error = lxmp.getErrorInfo();
    String str = null;
    // Comp must be longer than one character; otherwise null is returned.
    if( error != null && error.Comp.length() > 1 ){
      str = error.Comp;
    }
    return str;
  }

  /**
   * Return a list of all LX Portal users.
   *
   * @return  String[]
   */
  public String[] getUsersList() throws JHLException {
    String[] userList = null;
    try {
      // get the user name list
      userList = lxmp.LOC_UserList(0);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return userList;
  }

  /**
   * Log in user on LX Portal.
   *
   * @param  userName
   *         Name of the user to log in.
   * @param  password
   *         User's password
   * @param  profile
   *         Profile to log in with
   * @return String
   */
  public String login(String userName, String password, String profile)
     throws JHLException {
    String userId = null;
    try {
      userId = lxmp.LOC_Login(userName, password, profile);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
    return userId;
  }
  /**
   * Log in user on LX Portal remotely.
   *
   * If no profile is given and the connection is dropped without
   * a reply, it is assumed the user doesn't have permission to connect
   * this machine, and the attempted remote login would be
   * silently ignored.
   * The login result would be null, and the system could take
   * this info out, providing the user a local login.
   *
   * @param  userName
   *         Name of the user to log in.
   * @param  password
   *         User's password
   * @param  profile
   *         Profile to log in with, or null
   * @return String
   */
  public String remoteLogin(String userName, String password, String profile)
     throws JHLException {
    String userId = null;
    boolean silentIgnore;
    // Reset first so a refusal from an earlier call does not carry over into this one.
    loginRefused = false;
    // A null profile is sent as "0" and turns on the refusal handling below.
    if( profile == null ){
      profile = "0";
      silentIgnore = true;
    }else{
      silentIgnore = false; 
    }
    try {
      userId = lxmp.LOC_remoteLogin(userName, password, profile);
    } catch (IOException e) {
      String errorMsg = e.getMessage();
      // Only a profile-less attempt is inspected. Matching "ocket read" and "onnection reset"
      // without their first letter accepts either capitalisation, e.g. "Socket read" or "socket
      // read". One with no message counts too. Any other IOException is rethrown.
      if( silentIgnore && (errorMsg == null || errorMsg.indexOf("ocket read")>=0 || errorMsg.indexOf("onnection reset")>=0) ){
	// It is assumed that if it quits the connection without informing
	// the proper reason when a profile is not specified, there is
	// probably no remote login allowed
	loginRefused = true;
	return null; // assume there is no access rights
      }
      throw new JHLException(errorMsg);
    }
    // Reached only when no exception occurred, so loginRefused is still false from the reset above
    // and getErrorCode reads the connection's error code. A null result without a profile counts
    // as refused unless that code is 76, the license error.
    if( userId == null && silentIgnore ){
      int errorCode = getErrorCode();
      if( errorCode != 76 ){
	loginRefused = true; // assume there is no access rights
      }
    }
    return userId;
  }

  /**
   * Get the password that is encrypted for this session.
   *
   * @return String
   */
  public String encryptedPassword() throws JHLException {
    try {
      return lxmp.LOC_getEncryptedPassword();
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Check password in login pannel for local user log in.
   *
   * @param  userName
   *         Name of the user to log in.
   * @param  password
   *         User's password
   * @return boolean
   */
  public boolean localUserId(String userName, String password) throws JHLException {
    try {
      return lxmp.LOC_LocalUserId(userName, password);
    } catch (IOException e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Log out.
   *
   * @return boolean
   */
  public boolean logout() throws JHLException {
    // Without a connection or a current user id there is nothing to log out, and true is returned.
    if( (lxmp != null) && (LxPortal.USERID != null) ){
      try {
        boolean ok = lxmp.LOC_LogOut();
        // Cleared whenever the call returns, even if it reports false.
        LxPortal.USERID = null;
        return ok; 
      } catch (IOException e) {
        // After an IOException the connection is closed and dropped, so a later logout returns
        // true without contacting the server.
        lxmp.closeLxmpConnection();
        lxmp = null;
        throw new JHLException(e.getMessage());
      }
    }
    return true; // already logged out
  }

  /**
   * Delete a profile
   * @param userName
   *         who owns this profile
   * @param profile
   *         profile to be deleted
   * @return boolean
   */
  public boolean deleteProfile(String userName, String profile) throws JHLException {
    try {
      return lxmp.LOC_Delete(userName, profile);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Change user password.
   * Only privileged user can change other user's password
   *
   * @param  userName
   *         Name of the user.
   * @param  newPassword
   *         User's new password
   * @param  oldPassword
   *         Old password
   * @return boolean
   */
  public boolean changePassword(String userName,
		   String newPassword, String oldPassword) throws JHLException {
    try {
      return lxmp.LOC_UserChange( userName, newPassword, oldPassword);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
  }
  /**
   * Change user password.
   * Only privileged user can change other user's password
   *
   * @param  userName
   *         Name of the user.
   * @param  password
   *         User's new password
   * @return boolean
   */
  public boolean changePassword(String userName, String password) throws JHLException {
    try {
      return lxmp.LOC_UserChange( userName, password);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Can create user?
   *
   * @param userName
   */
  public boolean canCreateUser(String userName) throws JHLException {
    boolean reply = false;
    try {
      String cmdReply = lxmp.LOC_UserPermit(userName);
      // "1" means true and "0" false. Any other reply throws, and that exception is caught below
      // and rethrown with the same message.
      if (cmdReply.equalsIgnoreCase("1")) reply = true;
      else if (!cmdReply.equalsIgnoreCase("0"))
        throw new JHLException("Error during command LOC_UserPermit ["+cmdReply+"]");
    } catch(Exception e) {
      throw new JHLException(e.getMessage());
    }
    return reply;
  }
  /**
   * Grant create user permission
   *
   * @param  userName
   *         Name of the user.
   * @param  allow
   *         0-no permit, 1-permit
   * @return boolean
   */
  public boolean createUserPermission(String userName, int allow) throws JHLException {
    try {
      return lxmp.LOC_UserChange( userName, allow);
    } catch (Exception e) {
      throw new JHLException(e.getMessage());
    }
  }

  /**
   * Unlike getErrorString, this never returns null. Codes 72 and 76 get the fixed text from
   * getErrorMesg, other codes get the Comp text, and no usable error gives a fixed notice.
   */
  public String getErrorDetails() {
    LxmpError error = lxmp.getErrorInfo();
    String ret;
    if( error != null && error.Comp.length() > 1 ){
      if( error.Code.equals("72") ){
        ret = getErrorMesg(72);
      }else if( error.Code.equals("76") ){
        ret = getErrorMesg(76);
      }else{
        ret = error.Comp;
      }
    }else{
      ret = "UserManager: no error reported";
    }
    return ret;
  }
}
