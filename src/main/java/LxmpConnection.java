/*
 * Implements the client side of a line-based request and reply protocol over one TCP socket. Each
 * request method writes a command line such as "LCM.PRF_GET" and "A:"-prefixed argument lines into
 * the shared headers array. processRequest then sends the magic line, those lines and a blank
 * line, plus a text, byte or file body for some requests. It reads reply lines up to a blank line
 * into responseData, and checkError sorts the first line into ACK, DATA or NACK with an error
 * chain. A second path, execCmd, sends single EPIC commands for file-manager work on the same
 * streams. openLxmpConnection must succeed before any request, since the senders write nothing
 * while not connected, and headers, responseData and errorInfo are shared, so one request must
 * finish before the next starts.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

// This class sets up a TCP/IP socket connection to an LXMP server.
public class LxmpConnection {

  // Constants used in this class.

  private static final String magicStr = "LXMP 2.0";

  /**
   * Size of the headers array, so a request can carry at most 15 lines (command plus arguments);
   * writing a higher index throws ArrayIndexOutOfBoundsException.
   */
  private static final int ARGNUM = 15;
  private static final String TERMINATOR = "\r\n";
  /**
   * Reply classes produced by checkError: NACK is any first line that is neither "ACK" nor starts
   * with "DATA ", and UNDEF means no reply line was read or no request has run since
   * clearResponse.
   */
  private static final int RSP_NACK = 0;
  private static final int RSP_ACK = 1;
  private static final int RSP_DATA = 2;
  private static final int RSP_UNDEF = -1;

  /**
   * Trace bits passed to LxPortal.getTraceLevel and writeLog; TRACE_ALL is the four bits combined,
   * 0x1|0x2|0x4|0x8 = 0xf.
   */
  public static final int TRACE_NET = 0x0001;
  public static final int TRACE_ERR = 0x0002;
  public static final int TRACE_INP = 0x0004;
  public static final int TRACE_FLW = 0x0008;
  public static final int TRACE_ALL = 0x000f;

  /**
   * Values kept in conStatus; getConnectErrorMessage has its own text for TIMEDOUT, NOTRESPONDING
   * and SESSIONINVALID, while NORMAL and UNKNOWN_HOST get the default text.
   */
  public static final int STS_NORMAL = 0;
  public static final int STS_TIMEDOUT = 1;
  public static final int STS_NOTRESPONDING = 2;
  public static final int STS_SESSIONINVALID = 3;
  public static final int STS_UNKNOWN_HOST = 4;

  // Local variables.

  protected static String serverName = null;
  /**
   * Cached answer of getServerOS, shared by every instance: "UNIX" is kept as is and any other
   * non-null reply is stored as "NT".
   */
  protected static String OS = null;
  /**
   * Every connection that attached its streams in openLxmpConnection and has not been closed
   * since; closeAllOpenConnections drains it and matchSpecial searches it.
   */
  protected static Vector vOpenCons = new Vector();

  /**
   * File size taken from a "DATA n" reply by getSpecialResponse; while it is above zero and the
   * socket is open, getFileStream hands out the socket stream instead of opening a URL.
   */
  protected int iFileSize;
  /**
   * Content length of the last URL stream opened; getContentLength reads and resets it.
   */
  private int inputStreamSize;
  private OutPost op;
  /**
   * hostName is the full name, replaced by the reverse-resolved name after connecting; sHostName
   * is its lowercase first label or the cached serverName.
   */
  private String hostName, sHostName;
  private String ipAddress;
  private int hostPort;
  /**
   * Chooses the remote socket and remote URL helpers (connecting by IP) over the local ones
   * (connecting by host name).
   */
  private boolean remoteServer;
  /**
   * Forces remote URL connections to use the IP address; it is set after a retry by IP succeeds or
   * when the OutPost answers the "#IP.get#" query.
   */
  private boolean bUseIPaddr;

  /**
   * Error from the last NACK or EPIC reply; clearResponse resets it before each request.
   */
  private LxmpError errorInfo;

  /**
   * One of the STS_ values, set by openLxmpConnection and reset to STS_NORMAL by
   * closeLxmpConnection.
   */
  private int conStatus = 0;
  /**
   * Login password mode: -1 not yet tried, 1 encoded form accepted, 0 plain text after the server
   * refused the encoded form with code "73".
   */
  private int iCryptLogin = -1;

  // Socket to LXMP port.

  private Socket lxmpSocket = null;
  /**
   * inBuffer reads lines on top of bisObj; readSingleLine and readIntoBuffer read bisObj directly,
   * byte by byte or in blocks.
   */
  private BufferedReader inBuffer = null;
  private BufferedInputStream bisObj;
  private PrintWriter outBuffer = null;
  private boolean connected = false;

  /**
   * Lines of the next request, slot 0 the command; sendHeader nulls each slot after sending it.
   */
  private String[] headers;
  /**
   * Text body for the next data request; sendInputData prints all of it and then drops it.
   */
  private char[] inputData;
  /**
   * URL prefix for local file fetches, set once per JVM by the first instance to run
   * initConnection and shared by all later ones.
   */
  private static String sCodeBase;

  /**
   * Lines of the last reply; element 0 is the status line and the answers start at element 1.
   */
  private Vector responseData;

  /**
   * Set only around openFirstLxmpConnection; while set, an unknown host is reported at once with
   * no retry by host name.
   */
  private boolean bFirstConnection = false;
  private String userID;

  /**
   * Class of the last reply as set by checkError, read by the login methods to tell a NACK apart
   * from other failures.
   */
  private int responseStatus;

  // Constructors.

  public LxmpConnection() {
    // Connects to the portal's own server with the user ID from LxPortal settings, as a local (not
    // remote) connection.
    this.initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false, LxPortal.USERID);
  }

  public LxmpConnection(String host, int port, String uid) {
    // Local connection to an explicit host and port; the IP address starts out equal to the host
    // name.
    this.initConnection(host, null, port, false, uid);
  }

  /**
   * Builds a remote connection from the OutPost's host, IP, port and user, or falls back to the
   * local defaults when op is null.
   */
  public LxmpConnection(OutPost op) {
    if (op == null) {
      this.initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false, LxPortal.USERID);
    } else {
      this.initConnection(op.getRemoteHost(), op.getIPAddress(), op.getRemotePort(), true, op.fetchUserID());
    }
    // Assigned after initConnection because initConnection clears op.
    this.op = op;
    // A non-null answer to the "#IP.get#" query turns bUseIPaddr on, matching the "#IP.set#1" call
    // getRemoteInputStream makes after a retry by IP succeeds.
    if (this.op != null && this.op.getUserID("#IP.get#") != null) {
      this.bUseIPaddr = true;
    }
  }

  public LxmpConnection(OutPost op, boolean forceRemote) {
    // Remote connection with no user ID, so openLxmpConnection skips the LOC_LocalUserId
    // identification step.
    if (op != null && forceRemote) {
      this.initConnection(op.getRemoteHost(), op.getIPAddress(), op.getRemotePort(), true, null);
      this.op = op;
    }
  }

  private void initConnection(String host, String ip, int port, boolean isRemote,
                              String uid) {
    // host must be non-null because its lowercase form is taken at once; a null ip falls back to
    // the host name, so ipAddress equal to hostName later means no separate IP was given.
    this.remoteServer = isRemote;
    this.hostName = host;
    this.sHostName = this.hostName.toLowerCase();
    this.ipAddress = ip;
    // Constructors that keep an OutPost assign it after this call.
    this.op = null;
    if (this.ipAddress == null) {
      this.ipAddress = this.hostName;
    }
    this.hostPort = port;
    this.userID = uid;

    // A fresh headers array and reply vector per instance; only sCodeBase below is shared.
    this.headers = new String[ARGNUM];
    this.responseData = new Vector();
    if (sCodeBase == null)
      sCodeBase = "http://" + this.ipAddress + ":" + this.hostPort;

    this.bUseIPaddr = false;
  }

  public OutPost getOutPost() {
    return(this.op);
  }

  public void setHostName (String server) {
    // Changes only the short name, lowercased unless null; hostName and ipAddress stay as they
    // are.
    this.sHostName = server;
    if (server != null) {
      this.sHostName = server.toLowerCase();
    }
    LxPortal.writeLog(this, "sHostName: " + this.hostName, LxmpConnection.TRACE_NET);
  }

  public void setHostPort (int port) {
    this.hostPort = port;
    LxPortal.writeLog(this, "Hostport: " + this.hostPort, LxmpConnection.TRACE_NET);
  }

  public int getConnectStatus() {
    return(this.conStatus);
  }

  public String getConnectErrorMessage() {
    String msg;
    // Maps conStatus to text; the default branch covers STS_NORMAL and STS_UNKNOWN_HOST and words
    // the message by whether the server is remote.
    switch (this.conStatus) {
    case LxmpConnection.STS_TIMEDOUT:
      msg = "Connection request timed-out";
      break; 
    case LxmpConnection.STS_NOTRESPONDING:
      msg = "Server is not responding";
      break; 
    case LxmpConnection.STS_SESSIONINVALID:
      msg = "Session has become invalid";
      break; 
    default:
      msg = (this.remoteServer) ? 
        "Unable to connect to remote server" : "Unable to connect to server";
    }
    return(msg);
  }

  public boolean openLxmpConnection() throws UnknownHostException, IOException {
    // An existing socket means the connection is already open, so nothing is done and false is
    // returned.
    if (this.lxmpSocket != null) {
      return(false);
    }

    this.conStatus = LxmpConnection.STS_NORMAL;
    boolean sessionErr = false;
    // The first-connection flag is copied and cleared here, so it affects only this attempt even
    // if an exception ends the method.
    boolean isFirst = this.bFirstConnection;
    this.bFirstConnection = false;
    this.connected = false;
    boolean result = false;
    try {
      // Open a socket for this connection.
      if (this.remoteServer) {
        this.lxmpSocket = NetworkUtilities.getRemoteSocket(this.ipAddress, this.hostPort);
      } else {
        this.lxmpSocket = NetworkUtilities.getSocket(this.hostName, this.hostPort);
      }
      // A null socket ends the attempt with false, no exception, conStatus left at STS_NORMAL and
      // nothing added to vOpenCons.
      if (this.lxmpSocket == null)
        return(result);

      InetAddress addr = this.lxmpSocket.getInetAddress();
      String sAddr = addr.getHostAddress().trim();
      String hName = addr.getHostName().trim();
      // When no separate IP was given, the numeric address of the connected peer replaces the host
      // name as ipAddress.
      if (this.ipAddress.equals(this.hostName)) {
        this.ipAddress = sAddr;
      }
      // When reverse lookup returns a real name, e.g. "db1.example.org", hostName takes it and
      // sHostName becomes "db1"; a dotted numeric name is kept whole because looksLikeIP excludes
      // it.
      if (hName != null && !hName.equals(sAddr)) {
        this.hostName = hName;
        int dotPos = this.hostName.indexOf(".");
        if (dotPos > 0 && !LxmpUtils.looksLikeIP(this.hostName)) {
          this.sHostName = this.hostName.substring(0, dotPos);
        } else {
          this.sHostName = this.hostName;
        }
        this.sHostName = this.sHostName.toLowerCase();
      }
      // A short name that is only the IP or "localhost" says nothing useful, so the cached server
      // name from getServerName replaces it once known.
      if (this.ipAddress.equals(this.sHostName) || 
          this.sHostName.equals("localhost")) {
        if (serverName == null) {
          LxmpUtils.ConsMesg("openLxmpConnection: Host = " + this.sHostName + 
            " [server name not yet determined]");
        } else {
          this.sHostName = serverName;
        }
      }

      // Attach the output and input stream handlers.
      this.outBuffer = new PrintWriter(this.lxmpSocket.getOutputStream(), true);
      // The 4096-byte buffered stream sits under inBuffer; the PrintWriter's autoflush acts only
      // on println, so the print-based senders flush by hand.
      this.bisObj = new BufferedInputStream(this.lxmpSocket.getInputStream(), 4096);
      this.inBuffer = new BufferedReader(new InputStreamReader(this.bisObj));

      this.connected = true;
      result = true;
      // Registered only after all three streams exist, so a failure before this point leaves
      // vOpenCons unchanged.
      vOpenCons.addElement(this);

    } catch (UnknownHostException e) {
      this.connected = false;
      this.lxmpSocket = null;
      result = false;
      this.conStatus = STS_UNKNOWN_HOST;
      // Unless this is the first connection, a remote server, or the host
      // name is the same as the IP address, try again via a remote socket
      // to the host name.
      if (isFirst || this.remoteServer || this.ipAddress.equals(this.hostName)) {
        // Rethrown with conStatus left at STS_UNKNOWN_HOST.
        throw e;
      }
      try {
        // Open a socket for this connection.
        this.lxmpSocket = NetworkUtilities.getRemoteSocket(this.hostName, this.hostPort);
        // On success the fallback socket gets the same stream setup and status reset as the normal
        // path, and control goes on to user identification; a null socket leaves result false and
        // conStatus at STS_UNKNOWN_HOST.
        if (this.lxmpSocket != null) {
          this.outBuffer = new PrintWriter(this.lxmpSocket.getOutputStream(), true);
          this.bisObj = new BufferedInputStream(this.lxmpSocket.getInputStream(), 4096);
          this.inBuffer = new BufferedReader(new InputStreamReader(this.bisObj));
          this.connected = true;
          result = true;
          vOpenCons.addElement(this);
          this.conStatus = LxmpConnection.STS_NORMAL;
        }
      } catch (UnknownHostException ex) {
        System.out.println("openLxmpConnection failed for " + this.hostName);
        ex.printStackTrace();
        LxPortal.writeLog(this, "UnknownHostException: " + e.getMessage(), 64);
        throw ex;
      } catch (IOException ex) {
        throw ex;
      }

    } catch (IOException e) {
      // The original exception is replaced by one whose message names sHostName and hostPort; a
      // message containing "Operation timed out" sets STS_TIMEDOUT, otherwise the server counts as
      // not responding.
      this.connected = false;
      this.lxmpSocket = null;
      String msg = e.getMessage();
      if (msg != null && msg.indexOf("Operation timed out") >= 0) {
        this.conStatus = STS_TIMEDOUT;
      }

      LxPortal.writeLog(this, "IOException: " + msg, 64);
      if (sessionErr) {
        msg = this.sHostName + ":" + this.hostPort + 
              " - session has become invalid.\nPlease 'Login' again to portal.";
        if (this.remoteServer) {
          msg = this.sHostName + ":" + this.hostPort + 
                " - session has become invalid.\nPlease 'Connect' again.";
        }
        if (this.conStatus == STS_NORMAL) {
          this.conStatus = STS_SESSIONINVALID;
        }
      } else {
        msg = this.sHostName + ":" + this.hostPort + 
              " - check if server is running and " +
              LxPortal.sPortalName + " components are started/active.";
        if (this.conStatus == STS_NORMAL) {
          this.conStatus = LxmpConnection.STS_NOTRESPONDING;
        }
      }
      throw new IOException(msg);
    }

    if (result) {
      // With a known user ID the server must accept it under LxPortal.PROFILE; a refusal marks the
      // session invalid, forgets the user ID and throws, although the socket stays registered as
      // open.
      if (this.userID != null) {
        boolean ok;
        ok = this.LOC_LocalUserId(LxPortal.PROFILE, this.userID);
        if (!ok) {
          this.conStatus = STS_SESSIONINVALID;
          this.userID = null;  
          String msg = this.sHostName + ":" + this.hostPort + 
                       " - session has become invalid.\nPlease 'Login' again to portal.";
          throw new IOException(msg);
        }
      }

      if (LxPortal.getTraceLevel(TRACE_NET)) {
        LxPortal.writeLog(this, "open Lxmp [r = " + this.remoteServer + "] " + 
          this.hostName + ":" + this.hostPort + " - sHostName = " + this.sHostName + 
          " - IP = " + this.ipAddress + " - obj = " + this, LxmpConnection.TRACE_NET);
      }
    }


    LxmpUtils.DebgMesg("++ open LXMPs = " + vOpenCons.size());
    return(result);
  }

  public boolean openFirstLxmpConnection() throws UnknownHostException, IOException {
    // openLxmpConnection returns early without touching this flag when a socket already exists, so
    // it is cleared again here on both the normal and the unknown-host paths.
    this.bFirstConnection = true;

    boolean bConnection = true;
    try {
      bConnection = this.openLxmpConnection();
    } catch (UnknownHostException e) {
      this.bFirstConnection = false;
      bConnection = false;
      throw e;
    }

    this.bFirstConnection = false;
    return(bConnection);
  }

  public void closeLxmpConnection() {
    // Does nothing unless a socket exists; the buffered stream, reader, writer and socket are
    // closed in that order and each field is nulled.
    if (this.lxmpSocket != null) {
      this.conStatus = LxmpConnection.STS_NORMAL;
      // Close the output end and input end of the socket connection.
      try {
        if (this.bisObj != null) {
          this.bisObj.close();
          this.bisObj = null;
        }
        if (this.inBuffer != null) {
          this.inBuffer.close();
          this.inBuffer = null;
        }
        if (this.outBuffer != null) {
          this.outBuffer.close();
          this.outBuffer = null;
        }
        this.lxmpSocket.close();
        this.lxmpSocket = null;
        if (LxPortal.getTraceLevel(TRACE_NET)) {
          LxPortal.writeLog(this, "close Lxmp: " + this, LxmpConnection.TRACE_NET);
        }
        this.connected = false;
      } catch(java.io.IOException e) {
        // A close failure is only logged; the connection is still taken out of vOpenCons below,
        // which lets closeAllOpenConnections finish its loop.
        LxPortal.writeLog(this, "IOException in closeLxmpConnection()", 
               LxmpConnection.TRACE_FLW);
      }
      if (vOpenCons.contains(this)) {
        vOpenCons.removeElement(this);
      }
      LxmpUtils.DebgMesg("-- open LXMPs = " + vOpenCons.size());
    }
  }

  public String getErrorText() {
    // Text of the last server error, or a fixed placeholder when the last request set no error.
    if (this.errorInfo != null) {
      return(this.errorInfo.Text);
    }
    return("no error details available");
  }

  public LxmpError getErrorInfo() {
    return(this.errorInfo);
  }

  public boolean LCM_DeleteConnection(String profile) 
         throws IOException {
    // Same pattern as the other single-argument LCM calls: command line plus one "A:" line, so two
    // lines are sent and the result is true only for an ACK.
    this.headers[0] = this.makeCommand("LCM", "CON_CLOSE");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_DeleteConnection", 2));
  }

  public boolean LCM_CreateConnection(String profile) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "CON_OPEN");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_CreateConnection", 2));
  }

  public boolean LCM_KillStep() {
    boolean result = false;
    // Sends the command lines only and reads no reply, so true means just that the lines were
    // written while connected; any exception is printed and turned into false.
    this.headers[0] = this.makeCommand("LCM", "LCM_KILL");
    try {
      result = this.sendHeader(1);
    } catch (Exception e) {
      System.out.println("++ LCM_KillStep - error: " + e.getMessage());
    }
    if (!result) {
      LxPortal.writeLog(this, "LCM_KillStep failed", LxmpConnection.TRACE_FLW);
    } else {
      LxPortal.writeLog(this, "LCM_KillStep successful", LxmpConnection.TRACE_NET);
    }

    return(result);
  }

  public boolean LCM_CloseOutput(String profile) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_CLOSE");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_CloseOutput", 2));
  }

  public boolean LCM_CreateOutput(String profile) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_CREATE");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_CreateOutput", 2));
  }

  public boolean LCM_DeleteOutput(String profile) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_DELETE");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_DeleteOutput", 2));
  }

  /* LxmpConnection Control Commands */

  public String LOC_PrepareDisplay(String filter)
         throws IOException {
    // Returns the first line after the status line of an ACK, or null on failure or when the ACK
    // carries no data.
    this.headers[0] = this.makeCommand("LOC", "OUT_DISPLAY");
    this.headers[1] = this.makeArg(filter);

    if (!this.processRequest("LOC_PrepareDisplay", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }
       
  public boolean enableLcmPort(String sEnable) 
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PORT_ENABLE");
    // Uses the "LDF" group, unlike the LCM and LOC calls around it.
    this.headers[1] = this.makeArg(sEnable);

    boolean rC = this.processRequest("enableLcmPort", 2);
    return(rC);
  }

  public String[] LCM_GetOutputExtended(String sTable) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_GETEXT");
    this.headers[1] = this.makeArg(sTable);

    String[] sValue;

    if (!this.processRequest("LCM_GetOutputExtended", 2)) {
      return(null);
    }

    // The array has one slot per reply line, and slot i takes a copy of reply line i+1, so the
    // status line is skipped.
    sValue = new String[this.responseData.size()];
    for (int i = 0; i < this.responseData.size()-1; i++) {
      sValue[i] = new String( (String) this.responseData.elementAt(i+1));
    }
    return(sValue);
  }

  public String LOC_DownLoadStatus() 
         throws IOException {
    // Sends only the command line; the status text is the first data line of the ACK.
    this.headers[0] = this.makeCommand("LOC", "AUTO_STAT");

    if (!this.processRequest("LOC_DownLoadStatus", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LOC_ConnectToLDF()  {
    boolean result = false;

    // An IOException is swallowed, so false covers both a refusal and a broken connection.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("LDF");

    try {
      result = this.processRequest("LOC_ConnectToLDF", 2);
    } catch (java.io.IOException e) {
      // Reply ignored.
    }

    return(result);
  }

  public String[] LOC_LicenseServers()  {
    String[] servers = null;

    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    // The first answer is split on ";", e.g. "srvA;srvB" gives {"srvA","srvB"}; StringTokenizer
    // skips empty tokens, so "a;;b" yields two entries.
    this.headers[1] = this.makeArg("l");

    try {
      if (this.processRequest("LOC_LicenseServers", 2)) {

        String answer = this.getFirstAnswer();
        if (answer != null) {
          StringTokenizer st = new StringTokenizer(answer, ";");
          servers = new String[st.countTokens()];
          for (int i = 0; i < servers.length; i++) {
            servers[i] = st.nextToken();
          }
        }
      }
    } catch (java.io.IOException e) {
      // Reply ignored.
    }

    return(servers);
  }

  public String LOC_DomainName()  {
    String domain = null;

    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    // The domain is lowercased; null means no ACK, no data line or an I/O failure.
    this.headers[1] = this.makeArg("O");

    try {
      if (this.processRequest("LOC_DomainName", 2)) {
        String answer = this.getFirstAnswer();

        domain = answer;
      }
      if (domain != null)
        domain = domain.toLowerCase();
    } catch (java.io.IOException e) {
      // Reply ignored.
    }

    return(domain);
  }

  public boolean LOC_GetLicense(String pkg, String version, String licyear)
         throws IOException  {
    int argIndex = 0;

    // Arguments go in the order selector, version, package, year; a null year is sent as an empty
    // "A:" line, and DEBUG_MODE adds "force", so five or six lines are sent.
    this.headers[argIndex++] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[argIndex++] = this.makeArg("L");
    this.headers[argIndex++] = this.makeArg(version);
    this.headers[argIndex++] = this.makeArg(pkg);
    if (licyear == null)
      licyear = "";
    this.headers[argIndex++] = this.makeArg(licyear);

    if (LsPars.DEBUG_MODE) {
      this.headers[argIndex++] = this.makeArg("force");
    }

    return(this.processRequest("LOC_GetLicense", argIndex));
  }

  public String[] GetUpdateStatus(String appID)  {
    String[] sValues;

    // The first answer is handed to LxmpUtils.fileReadintoString; an empty array and a
    // JHLException both become null, as do a refusal and an I/O error.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("S");
    this.headers[2] = this.makeArg(appID);

    try {
      if (!this.processRequest("GetUpdateStatus", 3)) {
        return(null);
      }
    } catch (java.io.IOException e) {
      return(null);
    }
    String answer = this.getFirstAnswer();
    sValues = null;
    if (answer != null) {
      try {
        sValues = LxmpUtils.fileReadintoString(this, answer);
        if (sValues.length <= 0) {
          sValues = null;
        }
      } catch (JHLException e) {
        sValues = null;
      }
    }
    return(sValues);
  }

  public void DeleteUpdateStatus()  {
    // The outcome is discarded; callers get no signal whether the server acted.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("D");
    try {
      this.processRequest("DeleteUpdateStatus", 2);
    } catch (java.io.IOException e) {
      // Reply ignored.
    }
    return;
  }

  public boolean StartInstallation(String sControlString)  {
    boolean result = false;

    // The control string goes out unchanged after the "I" selector; I/O errors become false.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("I");
    this.headers[2] = this.makeArg(sControlString);

    try {
      result = this.processRequest("StartInstallation", 3);
    } catch (IOException e) {
      // Reply ignored.
    }

    return(result);
  }

  public String[] LOC_GetUpdates(String sSource, String proxyServer, String proxyPort)
         throws IOException  {
    // Defaults returned when the ACK carries no data line.
    String[] sValues = { "OK", "", "", "" };

    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    // The proxy server is sent before the source; only a null proxy port is replaced by an empty
    // value.
    this.headers[1] = this.makeArg("3");
    this.headers[2] = this.makeArg(proxyServer);
    this.headers[3] = this.makeArg(sSource);
    if (proxyPort == null)
      proxyPort = "";
    this.headers[4] = this.makeArg(proxyPort);

    if (!this.processRequest("LOC_GetUpdates", 5)) {
      return(null);
    } else {
      String answer = this.getFirstAnswer();
      if (answer != null) {
        // The answer is split on ":" into exactly four slots, e.g. "ERR:5" gives
        // {"ERR","5","",""}; missing tokens become empty and extra tokens are ignored.
        StringTokenizer st = new StringTokenizer(answer, ":");
        for (int i = 0; i < sValues.length; i++) {
          String sTemp = "";
          if (st.hasMoreTokens()) {
            sTemp = st.nextToken();
          }
          sValues[i] = sTemp;
        }
      }
    }
    return(sValues);
  }
         
  public boolean LOC_LoadUpdates(String dest, String proxyServer, String proxyPort)
         throws IOException  {
    boolean rC;

    // Same argument layout as LOC_GetUpdates with selector "4": proxy server, destination, proxy
    // port.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("4");
    this.headers[2] = this.makeArg(proxyServer);
    this.headers[3] = this.makeArg(dest);
    if (proxyPort == null)
      proxyPort = "";
    this.headers[4] = this.makeArg(proxyPort);

    rC = this.processRequest("LOC_LoadUpdates", 5);
    return(rC);
  }

  public boolean LOC_CheckUpdates(String dest, String fileName)
         throws IOException  {
    boolean rC;

    // Selector "5" with destination and file name, four lines in all.
    this.headers[0] = this.makeCommand("LOC", "AUTO_UPD");
    this.headers[1] = this.makeArg("5");
    this.headers[2] = this.makeArg(dest);
    this.headers[3] = this.makeArg(fileName);

    rC = this.processRequest("LOC_CheckUpdates", 4);
    return(rC);
  }

  public String LOC_GetIPFilters()
         throws IOException  {
    // Returns the filter text from the first data line, or null.
    this.headers[0] = this.makeCommand("LOC", "IPF_GET");

    if (!this.processRequest("LOC_GetIPFilters", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LOC_PutIPFilters(char[] sBuf)
         throws IOException  {
    // The content-length line declares getDataLength(sBuf) characters of type "text", and
    // sendInputData then prints the whole cloned array after the header block.
    String dataType = "text";
    long dataLength = this.getDataLength(sBuf);

    this.headers[0] = this.makeCommand("LOC", "IPF_PUT");
    this.headers[1] = this.makeContentLength(dataLength, dataType);

    /**
     * Copy the passed data into the inputData buffer
     */
    this.clearInputData();
    this.inputData = new char[(int)dataLength];
    // A clone is stored so that later changes to the caller's array do not alter what is sent.
    this.inputData = (char[])sBuf.clone();

    boolean rC = this.processRequest("LOC_PutIPFilters", 2, dataLength);
    return(rC);
  }

  public boolean LOC_CreateTar(String tableName, char[] sBuf, boolean toAdd)
         throws IOException  {
    String dataType = "text";
    long dataLength = this.getDataLength(sBuf);

    // Header layout: command, content length, "1" to add or "0" otherwise, then the table name.
    this.headers[0] = this.makeCommand("LOC", "TAR_CREATE");
    this.headers[1] = this.makeContentLength(dataLength, dataType);
    if (toAdd)
      this.headers[2] = this.makeArg("1");
    else
      this.headers[2] = this.makeArg("0");
    this.headers[3] = this.makeArg(tableName);

    /**
     * Copy the passed data into the inputData buffer
     */
    this.clearInputData();
    this.inputData = new char[(int)dataLength];
    this.inputData = (char[])sBuf.clone();

    boolean rC = this.processRequest("LOC_CreateTar", 4, dataLength);
    return(rC);
  }

  public boolean LOC_ImportTar(String fileName, String proName, String outName)
         throws IOException  {
    // File.length gives 0 for a missing file, which declares an empty binary body; sendInputFile
    // then reports success only if that many bytes were sent.
    File fileObj = new File(fileName);
    long fileLen = fileObj.length();
    String lType = "bin";

    this.headers[0] = this.makeCommand("LOC", "OUT_IMPORT");
    this.headers[1] = this.makeContentLength(fileLen, lType);
    this.headers[2] = this.makeArg(proName);
    this.headers[3] = this.makeArg(outName);

    boolean rC = this.processRequest("LOC_ImportTar", 4, fileObj);
    return(rC);
  }

  public String[] LOC_GetOutputExtended(String tableName, String addr, 
                                        int port, boolean getMulti)
         throws IOException  {
    String multi = "multi";

    String[] sValue;
    String portNo = Integer.toString(port);

    // A null address returns null before anything is sent.
    if (addr == null) {
      LxPortal.writeLog(this, "LOC_GetOutputExtended failed: hostName is null", 
                        LxmpConnection.TRACE_FLW);
      return(null);
    }

    // The port comes before the address, e.g. port 4000 and "srv" give the argument "A:4000:srv".
    String hostNameAndPort = portNo + ":" + addr;

    this.headers[0] = this.makeCommand("LOC", "OUT_GETEXT");
    this.headers[1] = this.makeArg(tableName);
    this.headers[2] = this.makeArg(hostNameAndPort);

    int argIndex = 3;

    // The optional "multi" argument raises the line count from three to four.
    if (getMulti) {
      this.headers[argIndex++] = this.makeArg(multi);
    }

    if (!this.processRequest("LOC_GetOutputExtendedM", argIndex)) {
      return(null);
    }

    // Slot i takes a copy of reply line i+1, skipping the status line.
    sValue = new String[this.responseData.size()];
    for (int i = 0; i < this.responseData.size()-1; i++) {
      sValue[i] = new String( (String) this.responseData.elementAt(i+1));
    }
    return(sValue);
  }

  public boolean LCM_OpenOutput(String profile) 
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_OPEN");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_OpenOutput", 2));
  }

  public String LCM_CreateUniqueOutput()
         throws IOException {
    String sTable;

    // Returns the server-chosen output name from the first data line, or null.
    this.headers[0] = this.makeCommand("LCM", "OUT_UNIQUE");
    if (!this.processRequest("LCM_CreateUniqueOutput", 1)) {
      sTable = null;
    } else {
       sTable = this.getFirstAnswer();
    }
    return(sTable);
  }

  public String LCM_SaveLocalOutput(String tableName, String proName, String outName)
         throws IOException {
    String sFile;
    int argIndex = 0;

    // The output name is optional, so three or four lines are sent.
    this.headers[argIndex++] = this.makeCommand("LCM", "OUT_SAVE");
    this.headers[argIndex++] = this.makeArg(tableName);
    this.headers[argIndex++] = this.makeArg(proName);
    if (outName != null) {
      this.headers[argIndex++] = this.makeArg(outName);
    }

    if (!this.processRequest("LCM_SaveLocalOutput", argIndex)) {
      sFile = null;
    } else {
      // On success element 0 is the status line, which checkError has already matched to "ACK".
      sFile = new String( (String) this.responseData.elementAt(0));
    }
    return(sFile);
  }

  public String LCM_GetOutput(String profile)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "OUT_GET");
    this.headers[1] = this.makeArg(profile);
    // The extra fixed "1" argument makes three lines.
    this.headers[2] = this.makeArg("1");

    if (!this.processRequest("LCM_GetOutput", 3)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LCM_CreateProfile(String profile, String parent, String lType)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_CREATE");
    this.headers[1] = this.makeArg(profile);
    this.headers[2] = this.makeArg(parent);
    this.headers[3] = this.makeArg(lType);

    return(this.processRequest("LCM_CreateProfile", 4));
  }

  public boolean LCM_DeleteProfile(String profile)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_DELETE");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_DeleteProfile", 2));
  }

  public String LCM_ExistingProfiles()
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_EXISTING");

    if (!this.processRequest("LCM_ExistingProfiles", 1)) {
      return(null);
    }
    // An ACK with no data line gives null, the same as a refusal.
    if (this.responseData.size() <= 1) {
      return(null);
    } else {
      return(this.getFirstAnswer());
    }
  }

  public String LCM_GetProfile(String profile)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_GET");
    this.headers[1] = this.makeArg(profile);

    if (!this.processRequest("LCM_GetProfile", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LCM_TestProfile(String profile)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_TEST");
    this.headers[1] = this.makeArg(profile);

    return(this.processRequest("LCM_TestProfile", 2));
  }

  public String LCM_GetRepository(String hostName, String outName)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "REP_RETRIEVE");
    this.headers[1] = this.makeArg(hostName );
    this.headers[2] = this.makeArg(outName);

    if (!this.processRequest("LCM_GetRepository", 3)) {
      return(null);
    }
    // An ACK without data gets its own error text so getErrorText explains the null.
    if (this.responseData.size() <= 1) {
      this.errorInfo = new LxmpError("no data from request");
      return(null);
    } else {
      return(this.getFirstAnswer());
    }
  }

  public String LCM_ExistingTemplates()
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "TPL_EXISTING");

    if (!this.processRequest("LCM_ExistingTemplates", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetTemplate(String templ)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "TPL_GET");
    this.headers[1] = this.makeArg(templ);

    if (!this.processRequest("LCM_GetTemplate", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LCM_ExecuteStep(int iStep, String proName, String tblName,
              String outName, String templ, String addArg) throws IOException {
    // The step number is sent as decimal text; five arguments follow the command, six when addArg
    // is given.
    String sTemp = String.valueOf(iStep);
    int numArgs = 6;

    this.headers[0] = this.makeCommand("LCM", "LCM_EXEC");
    this.headers[1] = this.makeArg(sTemp);
    this.headers[2] = this.makeArg(proName);
    this.headers[3] = this.makeArg(tblName);
    this.headers[4] = this.makeArg(outName);
    this.headers[5] = this.makeArg(templ);
    if (addArg != null) {
      this.headers[6] = this.makeArg(addArg);
      numArgs++;
    }
    return(this.processRequest("LCM_ExecuteStep", numArgs));
  }

  public String LCM_GetTypeByTemplate(String sTemp)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "TYP_SUPPORTED");
    this.headers[1] = this.makeArg(sTemp);

    if (!this.processRequest("LCM_GetTypeByTemplate", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetExistingTypes()
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "TYP_EXISTING");

    if (!this.processRequest("LCM_GetExistingTypes", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetProfileInfo(String profile)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_INFO");
    this.headers[1] = this.makeArg(profile);

    if (!this.processRequest("LCM_GetProfileInfo", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetTemplatesByType(String lType)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "TPL_BY_TYP");
    this.headers[1] = this.makeArg(lType);

    if (!this.processRequest("LCM_GetTemplatesByType", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  private String getFirstAnswer() {
    // Element 0 is the status line, so the first answer is element 1; fewer than two lines give
    // null.
    if (this.responseData.size() < 2) {
      return(null);
    }
    return( (String) this.responseData.elementAt(1));
  }

  public String LCM_GetEnvironmentValues(String fileName)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "SYS_GET1");
    this.headers[1] = this.makeArg(fileName);

    if (!this.processRequest("LCM_GetEnvironmentValues", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetEnvironmentDetails(String fileName, String fileType)
         throws IOException {
    String answer;

    this.headers[0] = this.makeCommand("LCM", "SYS_GET2");
    this.headers[1] = this.makeArg(fileName);
    this.headers[2] = this.makeArg(fileType);

    if (!this.processRequest("LCM_GetEnvironmentDetails", 3)) {
        return(null);
    }
    // "#empty#" separates an ACK with no data from a failed request, which returns null.
    if (this.responseData.size() == 1) {
      answer = "#empty#";
    } else {
      answer = this.getFirstAnswer();
    }
    return(answer);
  }

  public boolean LCM_PutProfile(String sLine, char[] sBuf)
         throws IOException {
    String dataType = "text";
    // Same body handling as LOC_PutIPFilters: a "text" content-length line, then the cloned
    // characters after the header block.
    long dataLength = this.getDataLength(sBuf);

    this.headers[0] = this.makeCommand("LCM", "PRF_PUT");
    this.headers[1] = this.makeContentLength(dataLength, dataType);
    this.headers[2] = this.makeArg(sLine);

    /**
     * Copy the passed data into the inputData buffer
     */
    this.clearInputData();
    this.inputData = new char[(int)dataLength];
    this.inputData = (char[])sBuf.clone();

    /**
     * Issue the LCM_PutProfile Request with the data of 'n'
     * length composed above
     */
    boolean rC = this.processRequest("LCM_PutProfile", 3, dataLength);
    return(rC);
  }

  /* === for use of File Manager facility === */

  private String execCmd (String lCmd) throws EpicException {
    // Sends a single EPIC command and returns the first line of the reply.
    this.clearResponse();
    // The command block is "EPIC", "command " plus the text, and a blank line; only the first
    // reply line is read here, so commands with longer replies must read or flush the rest before
    // the next request.
    String serverResponse;

    try {
      this.outBuffer.print ("EPIC" + TERMINATOR + "command " + lCmd + TERMINATOR + TERMINATOR);
      this.outBuffer.flush();
      serverResponse = this.inBuffer.readLine();
      // An empty first line becomes null; any other reply, including null at end of stream, is
      // also kept in errorInfo.
      if (serverResponse != null && serverResponse.length() <= 0) {
        serverResponse = null;
      } else {
        this.errorInfo = new LxmpError(serverResponse);
      }
    } catch (Exception e) {
      String errMsg = "IO Exception Error";
      // The "Socket read failed" message is rewritten as a premature close; other failures are
      // printed and their message is appended.
      if (!"Socket read failed".equals(e.getMessage())) {
        System.out.println("execCmd " + lCmd + " failed");
        e.printStackTrace();
        if (e.getMessage() != null) {
          errMsg += ": " + e.getMessage();
        }
      } else {
        errMsg = "server connection prematurely closed.";
      }
      throw new EpicException(errMsg);
    }
    return(serverResponse);
  }

  private void flushBuffer (BufferedReader buf) {
    // Reads and drops lines up to a blank line or end of stream, so the next command starts on a
    // fresh reply; read errors are ignored.
    if (buf == null) {
      return;
    }
    String rsp = null;
    try {
      while ((rsp = buf.readLine()) != null) {
        if (rsp.length() <= 0)
          break;
      }
    } catch (Exception ex) {
    }
  }
      
  public String getOStype() {
    String ostyp = null;
    try {
      // Only the first word of the UNAME reply is kept, e.g. "SunOS box 5" gives "SunOS"; an error
      // or empty reply gives "???".
      ostyp = this.execCmd ("UNAME");
    } catch (EpicException e) {
    }
    if (ostyp != null && ostyp.length() > 0) {
      int i = ostyp.indexOf(" ");
      if (i > 0) {
        ostyp = ostyp.substring(0, i);
      }
    } else {
      ostyp = "???";
    }
    return( ostyp);
  }

  public boolean isServerFile(String fname) throws EpicException {
    boolean bFile = false;
    String lCmd = "DIR " + fname;

    // A reply starting with F or D in either case counts as an existing entry; the rest of the
    // listing is flushed so it cannot be mistaken for the next reply.
    String rsp = this.execCmd(lCmd);
    if (rsp != null && rsp.length() > 0) {
      char c = rsp.charAt(0);
      if (c == 'F' || c == 'f' || c == 'D' || c == 'd') {
        bFile = true;
      }
      this.flushBuffer(this.inBuffer);
    }
    return(bFile);
  }
    
  public boolean deleteFile (String lFile) throws EpicException {
    boolean deleted = false;
    String lCmd = "DELETE " + lFile;

    String rsp = this.execCmd(lCmd);
    // Only a reply of "TRUE" in any case counts as deleted; the same rule applies to RMDIR, MKDIR,
    // RENAME and COPY below.
    if (rsp != null && rsp.equalsIgnoreCase("TRUE")) {
      deleted = true;
    }
    return(deleted);
  }

  public String[][] getServerFileNames (String lDirPath, 
                                        String lWildCard) throws EpicException {
    return(this.getServerFileNamesAndType(lDirPath, lWildCard));
  }

  private String[][] getServerFileNamesAndType (String lDirPath, 
                                        String lWildCard) throws EpicException {
    String[][] fArray = null;
    Vector fList = new Vector();
    String dCmd = "DIR " + lDirPath;

    // The first line comes from execCmd and the rest are read until a blank line, end of stream or
    // read error; the collected lines and wildcard go to ServerFile.serverFileList, and an empty
    // first reply gives null.
    String rsp = this.execCmd(dCmd);
    if (rsp != null) {
      fList.addElement(rsp);
      while (true) {
        try {
          rsp = this.inBuffer.readLine();
          if (rsp == null || rsp.length() <= 0)
            break;
          fList.addElement(rsp);
        } catch (Exception ex) {
          break;
        }
      }
      fArray = ServerFile.serverFileList(fList, lWildCard);
    }
    return(fArray);
  }

  private boolean removeDirectory (String sDir) throws EpicException {
    boolean deleted = false;
    String dCmd = "RMDIR " + sDir;

    String rsp = this.execCmd(dCmd);
    if (rsp != null && rsp.equalsIgnoreCase("TRUE")) {
      deleted = true;
    }
    return(deleted);
  }

  private void removeDirContent(String lDirPath, int rmdir) throws EpicException {

    try {
      // Walks depth first: entries whose type column is "f" are deleted as files, every other
      // entry is removed through removeDirFully, and the directory itself goes last when rmdir is
      // non-zero.
      String[][] sFiles = this.getServerFileNamesAndType(lDirPath, "*");
      if (sFiles != null) {
        int len = sFiles.length;
        for (int i = 0; i < len; i++) {
          // The boolean results of the deletes are not checked; only an EpicException stops the
          // walk, and it is rethrown with the same message.
          if (sFiles[i][0].equals("f")) {
            this.deleteFile(lDirPath + "/" + sFiles[i][1]);
          } else {
            this.removeDirFully(lDirPath + "/" + sFiles[i][1]);
          }
        }
      }
      if (rmdir != 0) {
        this.removeDirectory(lDirPath);
      }
    } catch (EpicException e) {
      e.printStackTrace();
      throw new EpicException (e.getMessage());
    }
  }

  public void removeDirFully (String lDirPath) throws EpicException {
    // Passes a non-zero rmdir so the directory itself is removed after its content.
    this.removeDirContent(lDirPath, 1);
  }

  public boolean makeDirectory (String lDir) throws EpicException {
    boolean created = false;
    String dCmd = "MKDIR " + lDir;

    String rsp = this.execCmd(dCmd);
    if (rsp != null && rsp.equalsIgnoreCase("TRUE")) {
      created = true;
    }
    return(created);
  }

  public boolean renameFileDir(String lFrom, String lTo) throws EpicException {
    boolean moved = false;
    // Source and target go in one command separated by "|".
    String dCmd = "RENAME " + lFrom + "|" + lTo;

    String rsp = this.execCmd(dCmd);
    if (rsp != null && rsp.equalsIgnoreCase("TRUE")) {
      moved = true;
    }
    return(moved);
  }

  public boolean copyFile(String lFrom, String lTo) throws EpicException {
    boolean copied = false;

    String dCmd = "COPY " + lFrom + "|" + lTo;

    String rsp = this.execCmd(dCmd);
    if (rsp != null && rsp.equalsIgnoreCase("TRUE")) {
      copied = true;
    }
    return(copied);
  }

  public String getServerName() throws EpicException {
    // Cached in the static field for all instances; the name is cut at its first dot, e.g.
    // "db1.example.org" gives "db1", and a "FALSE" reply leaves it null so the next call asks
    // again.
    if (serverName == null) {
      String lCmd = "HOSTNAME";
      String rsp = this.execCmd(lCmd);
      if (rsp != null && !rsp.equalsIgnoreCase("FALSE")) {
        serverName = rsp;
        int dotPos = serverName.indexOf('.');
        if (dotPos > 0) {
          serverName = serverName.substring(0, dotPos);
        }
      }
    }
    return (serverName);
  }

  public String getServerOS() throws EpicException {
    // Asked once per JVM; an empty reply becomes null in execCmd, so the question is asked again
    // on the next call.
    if (OS == null) {
      String lCmd = "OSystem";
      OS = this.execCmd(lCmd);
      if (OS != null && !OS.equals("UNIX")) {
        OS = "NT";
      }
    }
    return (OS);
  }

  public String getPWD() throws EpicException {
    String lCmd = "PWD";
    String rsp = this.execCmd(lCmd);
    return (rsp);
  }

  /* === end of extra commands === */

  /* LxmpConnection Data Commands */

  public boolean LCM_PutTemplate(String sLine, char[] sBuf)
         throws IOException {
    String dataType = "text";
    // The body is the cloned character buffer announced by a "text" content-length line; the
    // template line follows it as the third header line.
    long dataLength = this.getDataLength(sBuf);

    this.headers[0] = this.makeCommand("LCM", "TPL_PUT");
    this.headers[1] = this.makeContentLength(dataLength, dataType);
    this.headers[2] = this.makeArg(sLine);

    /**
     * Copy the passed data into the inputData buffer
     */
    this.clearInputData();
    this.inputData = new char[(int)dataLength];
    this.inputData = (char[])sBuf.clone();

    /**
     * Issue the LCM_PutTemplate Request with the data of 'n'
     * length composed above
     */
    boolean rC = this.processRequest("LCM_PutTemplate", 3, dataLength);
    return(rC);
  }

  public int[] LDF_CheckPlan()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_CHECK");

    if (!this.processRequest("LDF_CheckPlan", 1)) {
      return(null);
    }

    // Up to three space-separated integers are parsed, e.g. "4 1 0" gives {4,1,0}; fewer tokens
    // leave zeros, and a non-numeric token throws NumberFormatException.
    int[] numbers = new int[3];
    int numCount = 0;
    String answer = this.getFirstAnswer();
    if (answer == null) {
      return(null);
    }
    StringTokenizer st = new StringTokenizer(answer, " ");
    while (st.hasMoreTokens()) {
      String n = st.nextToken();
      numbers[numCount++] = Integer.parseInt(n);
    }
    return(numbers);
  }

  public boolean LDF_CleanPlan()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_CLEAN");

    return(this.processRequest("LDF_CleanPlan", 1));
  }

  public boolean LCM_RenameProfile(String oldName, String newName)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "PRF_RENAME");
    this.headers[1] = this.makeArg(oldName);
    this.headers[2] = this.makeArg(newName);

    return(this.processRequest("LCM_RenameProfile", 3));
  }

  public boolean LDF_RenamePlan(String oldName, String newName)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_RENAME");
    this.headers[1] = this.makeArg(oldName);
    this.headers[2] = this.makeArg(newName);

    return(this.processRequest("LDF_RenamePlan", 3));
  }

  public boolean LDF_ClosePlan()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_CLOSE");

    return(this.processRequest("LDF_ClosePlan", 1));
  }

  public boolean LDF_DeletePlan()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_DELETE");

    return(this.processRequest("LDF_DeletePlan", 1));
  }

  public boolean LDF_ExecutePlan(String execName, String outName,
              String profile, String writeLog) throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_EXEC");
    this.headers[1] = this.makeArg(execName);
    this.headers[2] = this.makeArg(outName);
    this.headers[3] = this.makeArg(profile);
    this.headers[4] = this.makeArg(writeLog);

    return(this.processRequest("LDF_ExecutePlan", 5));
  }

  public int LDF_LimitPlan(String lType)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_LIMIT");
    this.headers[1] = this.makeArg(lType);

    // -1 means refusal or fewer than two data lines; 1 means the first value is not "0"; 2 means
    // the first is "0" and the second is not; 0 means both are "0". For example, data lines "0"
    // and "5" give 2.
    int returnCode = -1;
    if (this.processRequest("LDF_LimitPlan", 2)) {
      if (this.responseData.size() >= 3) {
        returnCode = 0;
        if ( ( (String)this.responseData.elementAt(1)).equals("0")) {
          if (! ( (String)this.responseData.elementAt(2)).equals("0")) {
            returnCode = 2;
          }
        } else {
          returnCode = 1;
        }
      }
    }
    return(returnCode);
  }

  public String LDF_GetPlan()
         throws IOException {
    // The function names passed to processRequest only label trace output, so the overloads use
    // distinct labels.
    this.headers[0] = this.makeCommand("LDF", "PLN_GET");

    if (!this.processRequest("LDF_GetPlan0", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LDF_GetPlan(String sTable)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_GET");
    this.headers[1] = this.makeArg(sTable);

    if (!this.processRequest("LDF_GetPlanPredefined1", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LDF_GetLogPlan(String sTable)
        throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_LOGFILE");
    this.headers[1] = this.makeArg(sTable);

    if (!this.processRequest("LDF_GetLogPlan", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LDF_OpenPlan(String planName, String mode)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_OPEN");
    this.headers[1] = this.makeArg(planName);
    this.headers[2] = this.makeArg(mode);

    if (!this.processRequest("LDF_OpenPlan", 3)) {
      // On refusal a numeric ExtraInfo is turned into readable plan-state text and appended to the
      // error text for getErrorText.
      if (this.errorInfo != null && this.errorInfo.ExtraInfo != null) {
        this.errorInfo.Text += " - " + 
              this.getPlanStateString(this.errorInfo.ExtraInfo);
      }
      return(null);
    }

    return(this.getFirstAnswer());
  }
    
  public String[] LDF_PlanProgress(String planName) 
      throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_PROGRESS");
    this.headers[1] = this.makeArg(planName);

    String[] allRecords = null;
    if (this.processRequest("LDF_PlanProgress", 2)) {
      // All reply lines after the status line, copied in order; null when there are none.
      int size = this.responseData.size() - 1;
      if (size > 0) {
        allRecords = new String[size];
        for (int i = 0; i < size; i++) {
          allRecords[i] = new String( (String)this.responseData.elementAt(i+1));
        }
      }
    }
    return(allRecords);
  }

  public String[] LDF_ExistingPlans()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_EXISTING");

    if (!this.processRequest("LDF_ExistingPlans0", 1)) {
      return(null);
    }
    // The status line is removed before copying, so an ACK with no data gives an empty array
    // rather than null.
    String[] allPlans = new String[this.responseData.size()-1];
    this.responseData.removeElementAt(0);
    this.responseData.copyInto(allPlans);
    return(allPlans);
  }

  public String[] LDF_ExistingPlans(String planType)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_EXISTING");
    this.headers[1] = this.makeArg(planType);

    if (!this.processRequest("LDF_ExistingPlans1", 2)) {
      return(null);
    }
    String[] allPlans = new String[this.responseData.size()-1];
    this.responseData.removeElementAt(0);
    this.responseData.copyInto(allPlans);
    return(allPlans);
  }

  public boolean LDF_ExistingPlans(String planType, String planName)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_EXISTING");
    this.headers[1] = this.makeArg(planType);
    this.headers[2] = this.makeArg(planName);

    boolean bExists = this.processRequest("LDF_ExistingPlans2", 3);
    return(bExists);
  }
    
  public String[] LDF_GetAllActivePlans(String pname)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_ACTIVE");

    int numArgs = 1;
    // A plan name adds two arguments, the name and a literal ";".
    if (pname != null) {
      this.headers[1] = this.makeArg(pname);
      this.headers[2] = this.makeArg(";");
      numArgs += 2;
    }

    if (!this.processRequest("LDF_GetAllActivePlans", numArgs)) {
      return(null);
    }
    this.responseData.removeElementAt(0);
    // Each data line "pid;name" becomes the pair name, pid, e.g. "12;nightly" and "15;weekly" give
    // {"nightly","12","weekly","15"}; a line without ";" throws NoSuchElementException.
    String[] planList = new String[this.responseData.size()*2];

    for (int i = 0; i < this.responseData.size(); i++) {
      StringTokenizer st = 
        new StringTokenizer( (String) this.responseData.elementAt(i), ";");
      String pid = st.nextToken();
      String pn = st.nextToken();
      if ((pn != null) && (pid != null)) {
        int ix = i*2;
        planList[ix] = pn;
        planList[ix+1] = pid;
      }
    }

    return(planList);
  }
    
  public boolean LDF_CreateTask(String schedule, String command, String inStep)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "TSK_CREATE");
    this.headers[1] = this.makeArg(schedule);
    this.headers[2] = this.makeArg(command);
    int numArgs = 3;
    // The step is optional, so three or four lines are sent.
    if (inStep != null) {
      numArgs++;
      this.headers[3] = this.makeArg(inStep);
    }

    boolean rC = this.processRequest("LDF_CreateTask", numArgs);
    return(rC);
  }

  public boolean LDF_ModifyTask(String tskId, String inStep, String schedule)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "TSK_MODIFY");
    this.headers[1] = this.makeArg(tskId);
    this.headers[2] = this.makeArg(inStep);
    this.headers[3] = this.makeArg(schedule);

    boolean rC = this.processRequest("LDF_ModifyTask", 4);
    return(rC);
  }

  public boolean LDF_StatusTask(String tskId, String command, String inStep)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "TSK_STATUS");
    this.headers[1] = this.makeArg(tskId);
    this.headers[2] = this.makeArg(command);
    this.headers[3] = this.makeArg(inStep);

    boolean rC = this.processRequest("LDF_StatusTask", 4);
    return(rC);
  }

  public String LDF_GetTasks()
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "TSK_EXISTING");

    if (!this.processRequest("LDF_GetTasks", 1)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public String LCM_GetQuestion(String sTable, String outSpec)
         throws IOException {
    this.headers[0] = this.makeCommand("LCM", "QST_GET");
    this.headers[1] = this.makeArg(sTable);
    this.headers[2] = this.makeArg(outSpec);

    if (!this.processRequest("LCM_GetQuestion", 3)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LDF_KillPlan(String planID)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_KILL");
    this.headers[1] = this.makeArg(planID);
    this.headers[2] = this.makeArg("plan");

    return(this.processRequest("LDF_KillPlan", 3));
  }

  public boolean LDF_ResetPlan(String planID, int rStat)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_RESET");
    this.headers[1] = this.makeArg(planID);
    // Reset mode 1 or 2 is sent as is, and any other value is sent as "0".
    this.headers[2] = this.makeArg("0");
    if (rStat == 1) {
      this.headers[2] = this.makeArg("1");
    } else if (rStat == 2) {
      this.headers[2] = this.makeArg("2");
    }

    return(this.processRequest("LDF_ResetPlan", 3));
  }

  public boolean LDF_PutPlan(char[] sBuf)
         throws IOException {

    String dataType = "text";
    // The plan text travels as the body after a two-line header block.
    long dataLength = this.getDataLength(sBuf);

    this.headers[0] = this.makeCommand("LDF", "PLN_PUT");
    this.headers[1] = this.makeContentLength(dataLength, dataType);

    /**
     * Copy the passed data into the inputData buffer
     */
    this.clearInputData();
    this.inputData = new char[(int)dataLength];
    this.inputData = (char[])sBuf.clone();

    /**
     * Issue the LDF_PutPlan Request with the data of 'n'
     * length composed above
     */
    boolean rC = this.processRequest("LDF_PutPlan", 2, dataLength);
    return(rC);
  }

  public boolean LDF_MovePlan(String newName, String oldName, String iStep)
         throws IOException {
    this.headers[0] = this.makeCommand("LDF", "PLN_MOVE");
    this.headers[1] = this.makeArg(newName);
    this.headers[2] = this.makeArg(oldName);
    this.headers[3] = this.makeArg(iStep);

    boolean rC = this.processRequest("LDF_MovePlan", 4);
    return(rC);
  }

  public String[] LOC_getRemoteServers(String noticeID)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "STS_BROADCAST");
    this.headers[1] = this.makeArg(noticeID);

    if (!this.processRequest("LOC_getRemoteServers", 2)) {
      return(null);
    }
    // Data lines only, after the status line is removed.
    String[] allPlans = new String[this.responseData.size()-1];
    this.responseData.removeElementAt(0);
    this.responseData.copyInto(allPlans);
    return(allPlans);
  }


  public String testMail(String mailAddress)   {
    // The convention is inverted: null means success, otherwise the server's error text, a
    // placeholder when no error was given, or the I/O message.
    String sReply = null;

    this.headers[0] = this.makeCommand("LOC", "MAIL_TEST");
    this.headers[1] = this.makeArg(mailAddress);
    try {
      if (!this.processRequest("testMail", 2)) {
        sReply = null;
        if (this.errorInfo == null) {
          sReply = "no error reported";
        } else {
          sReply = this.errorInfo.Text;
        }
      }
    } catch (java.io.IOException e) {
      String emsg = e.getMessage();
      if (emsg == null) {
        sReply = "IO exception reported";
      } else {
        sReply = "IO exception reported [" + emsg + "]";
      }
    }
    return(sReply);
  }

  public String[] LOC_GetPortNumbers()
         throws IOException {

    String[] portValues = null;
    this.headers[0] = this.makeCommand("LOC", "PORT_NMBRS");

    if (!this.processRequest("LOC_GetPortNumbers", 1)) {
      return(null);
    }
    portValues = new String[3];
    String answer = this.getFirstAnswer();
    if (answer == null) {
      return(null);
    }
    // Exactly three space-separated tokens are expected; fewer throw NoSuchElementException.
    StringTokenizer st = new StringTokenizer(answer, " ");
    portValues[0] =  st.nextToken();
    portValues[1] =  st.nextToken();
    portValues[2] =  st.nextToken();

    return(portValues);
  }

    
  public String LOC_getServerAddress() {

    // An empty string, not null, signals failure.
    String sPort = "";

    this.headers[0] = this.makeCommand("LOC", "PORT_NMBRS_AND_IP");

    try {
      if (!this.processRequest("LOC_getServerAddress", 1)) {
        return(sPort);
      }
    } catch (Exception e) {
      return(sPort);
    }

    String answer = this.getFirstAnswer();

    // The last token of the answer is the server address.
    if (answer != null) {
      // Only the last token survives the loop, e.g. "80 81 82 srv" gives "srv".
      StringTokenizer st = new StringTokenizer(answer, " ");
      while (st.hasMoreTokens()) {
        sPort = (String) st.nextElement();
      }
    }

    return(sPort);
  }


  public String[] LOC_GetOutputExtended(String tableName)
         throws IOException  {
    this.headers[0] = this.makeCommand("LOC", "OUT_GETEXT");
    this.headers[1] = this.makeArg(tableName);

    String[] sValue;

    if (!this.processRequest("LOC_GetOutputExtended1", 2)) {
      return(null);
    }

    // Slot i takes a copy of reply line i+1, skipping the status line.
    sValue = new String[this.responseData.size()];
    for (int i = 0; i < this.responseData.size()-1; i++) {
      sValue[i] = new String( (String) this.responseData.elementAt(i+1));
    }
    return(sValue);
  }

  // User management.
  public boolean LOC_CreateUser(String uid, String pwd)
         throws IOException {
    // The fixed "0" argument precedes the user ID and password.
    this.headers[0] = this.makeCommand("LOC", "USR_CREATE");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(uid);
    this.headers[3] = this.makeArg(pwd);

    return(this.processRequest("LOC_CreateUser", 4));
  }

  public String LOC_Login(String uid, String pwd, String uName)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_LOGON");
    this.headers[1] = this.makeArg(uName);
    this.headers[2] = this.makeArg(uid);
    // Unless plain text was chosen before, the password is sent as "#!" plus Base64 of its bytes
    // in the platform charset.
    if (this.iCryptLogin != 0) {
      this.headers[3] = this.makeArg("#!" + MimeEncoder.encodeB64(pwd.getBytes()));
    } else {
      this.headers[3] = this.makeArg(pwd);
    }

    if (!this.processRequest("LOC_Login", 4)) {
      // A NACK with code "73" on the first encoded try switches this instance to plain text and
      // retries once; the recursive call cannot loop, since iCryptLogin is then 0.
      if (this.responseStatus == LxmpConnection.RSP_NACK &&
          this.iCryptLogin < 0 &&
          this.errorInfo != null && this.errorInfo.Code.equals("73")) {
        this.iCryptLogin = 0;  // log in was not successful with encryption
        return(this.LOC_Login(uid, pwd, uName));
      }
      return(null);
    }
    this.iCryptLogin = 1;
    return(this.getFirstAnswer());
  }

  public String LOC_getEncryptedPassword()
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_PASSWD");
    this.headers[1] = this.makeArg("0");

    if (!this.processRequest("LOC_getEncryptedPassword", 2)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LOC_LocalUserId(String uName, String mStr)
         throws IOException {
    // The same call openLxmpConnection makes to check a stored user ID after connecting.
    this.headers[0] = this.makeCommand("LOC", "USR_IDENT");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(uName);
    this.headers[3] = this.makeArg(mStr);

    boolean rc = this.processRequest("LOC_LocalUserId", 4);
    return(rc);
  }

  public String LOC_remoteLogin(String uid, String pwd, String uName)
         throws IOException {
    int execCount = 0;
    // The encoded form is tried only for user name "0" with a non-null password; every other case
    // sends the password as given.
    execCount = (uName.equals("0") && (pwd != null)) ? 0 : 1;

    this.headers[0] = this.makeCommand("LOC", "USR_RLOGON");
    this.headers[1] = this.makeArg(uName);
    this.headers[2] = this.makeArg(uid);
    if (execCount == 0) {
      this.headers[3] = this.makeArg("#!" + MimeEncoder.encodeB64(pwd.getBytes()));
    } else {
      this.headers[3] = this.makeArg(pwd);
    }

    // At most one retry: a NACK with code "73" on the encoded try rebuilds all four lines with the
    // plain password, since sendHeader has nulled them, and any other failure returns null.
    while (!this.processRequest("LOC_remoteLogin", 4)) {
      if (execCount != 0 ||
          this.responseStatus != LxmpConnection.RSP_NACK ||
          this.errorInfo == null || !this.errorInfo.Code.equals("73")) {
        return(null);
      }
      execCount++;  // log in was not successful with encryption
      this.headers[0] = this.makeCommand("LOC", "USR_RLOGON");
      this.headers[1] = this.makeArg(uName);
      this.headers[2] = this.makeArg(uid);
      this.headers[3] = this.makeArg(pwd);
    }

    return(this.getFirstAnswer());
  }

  public String[] LOC_UserList(int uCount)
        throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_LIST");
    // The count is sent as decimal text with a fixed "1" after it; the result holds the data lines
    // only.
    this.headers[1] = this.makeArg(new Integer(uCount).toString());
    this.headers[2] = this.makeArg("1");

    if (!this.processRequest("LOC_UserList", 3)) {
      return(null);
    }
    String[] names = new String[this.responseData.size()-1];
    this.responseData.removeElementAt(0);
    this.responseData.copyInto(names);
    return(names);
  }

  public boolean LOC_LogOut()
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_LOGOUT");
    // "0" logs out this session, while the overload below sends "1" plus a user name.
    this.headers[1] = this.makeArg("0");

    return(this.processRequest("LOC_LogOut0", 2));
  }

  public boolean LOC_LogOut(String uName)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_LOGOUT");
    this.headers[1] = this.makeArg("1");
    this.headers[2] = this.makeArg(uName);

    return(this.processRequest("LOC_LogOut1", 3));
  }

  public boolean LOC_Delete(String uid, String nick)
         throws IOException {
    int aCount = 3;
    this.headers[0] = this.makeCommand("LOC", "USR_DELETE");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(uid);
    // The nick name is sent only when non-empty, making four lines instead of three.
    if (nick != null && nick.length() > 0) {
      aCount++;
      this.headers[3] = this.makeArg(nick);
    }

    return(this.processRequest("LOC_Delete", aCount));
  }

  public boolean LOC_UserChange(String uid, String pwd, String nick)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_CHANGE");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(uid);
    this.headers[3] = this.makeArg(pwd);
    this.headers[4] = this.makeArg(nick);

    return(this.processRequest("LOC_UserChange3", 5));
  }

  public boolean LOC_UserChange(String uid, String pwd)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_CHANGE");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(uid);
    this.headers[3] = this.makeArg(pwd);

    return(this.processRequest("LOC_UserChange2", 4));
  }

  public boolean LOC_UserChange(String identID, int newValue)
         throws IOException {
    boolean tempBool;
    String  sVal = null;

    // Any non-zero value is sent as "1".
    if (newValue == 0) {
      sVal = "0";
    } else {
      sVal = "1";
    }
    this.headers[0] = this.makeCommand("LOC", "USR_CHANGE");
    this.headers[1] = this.makeArg("1");
    this.headers[2] = this.makeArg(identID);
    this.headers[3] = this.makeArg(sVal);
    tempBool = this.processRequest("LOC_UserPermission", 4);
    return(tempBool);
  }

  public String LOC_UserPermit(String idName)
         throws IOException {
    this.headers[0] = this.makeCommand("LOC", "USR_PERMIT");
    this.headers[1] = this.makeArg("0");
    this.headers[2] = this.makeArg(idName);

    if (!this.processRequest("LOC_UserPermit", 3)) {
      return(null);
    }
    return(this.getFirstAnswer());
  }

  public boolean LCM_PutXML(String proFile, String tagString, 
                            String xmlContent, boolean isUTF8)
         throws IOException {

    // The content length needs the encoded byte count, so the headers are filled out of order and
    // slot 1 is written last.
    ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
    String lType = "text";

    this.headers[0] = this.makeCommand("LCM", "LCM_PUTXML");
    this.headers[2] = this.makeArg(proFile);
    this.headers[3] = this.makeArg(tagString);

    if (isUTF8) {
      // "UTF8" encoding is used when asked, otherwise the platform default charset, which can give
      // a different byte count for the same text.
      bufOut.write(xmlContent.getBytes("UTF8"));
    } else {
      bufOut.write(xmlContent.getBytes());
    }
    byte[] fileContent = bufOut.toByteArray();
    this.headers[1] = this.makeContentLength(fileContent.length, lType);

    return(this.processRequest("LCM_PutXML", 4, fileContent));
  }

  /* LxmpConnection Control Commands */

  public String LOC_VersionDetails(String group) 
         throws IOException {

    this.headers[0] = this.makeCommand("LOC", "VERSION");

    int argIdx = 1;
    // The group argument is optional, so one or two lines are sent.
    if (group != null) {
      this.headers[argIdx++] = this.makeArg(group);
    }

    try {
      if (!this.processRequest("LOC_VersionDetails", argIdx)) {
        return(null);
      }
    } catch (IOException e) {
      String emsg = e.getMessage();
      // A "Socket read failed" error is turned into null with an explanatory errorInfo; any other
      // IOException reaches the caller.
      if ("Socket read failed".equals(emsg)) {
        this.errorInfo = new LxmpError("server connection prematurely closed");
        return(null);
      }
      throw e;
    }

    return(this.getFirstAnswer());
  }

  public String getHostName() {
    return(this.hostName);
  }

  public String getShortHostName() {
    return(this.sHostName);
  }

  public String getIPAddress() {
    // Falls back to the host name when no address is set.
    if (this.ipAddress != null) {
      return(this.ipAddress);
    } else {
      return(this.hostName);
    }
  }

  public String getHostAndIP() {
    // Joined with ";", e.g. "db1.example.org;db1".
    return(this.hostName + ";" + this.ipAddress);
  }

  public int getPort() {
    return(this.hostPort);
  }

  public String getURLbase() {
    // Local connections use the portal's code base when it is set; otherwise the base is built
    // from the IP address and port.
    return( (!this.remoteServer && (LxPortal.sCodeBase != null)) ?
      LxPortal.sCodeBase : "http://" + this.ipAddress + ":" + this.hostPort);
  }

  public int getContentLength() {
    // A read-and-reset value: a second call returns 0 until another stream is opened.
    int size = this.inputStreamSize;
    this.inputStreamSize = 0;
    return(size);
  }

  private java.io.InputStream getRemoteInputStream(String urlStr) 
          throws MalformedURLException, UnknownHostException {
    java.io.InputStream in = null;

    // The URL carries both the IP and the host name so that the helper can connect by either, as
    // bUseIPaddr decides.
    URLInfo url = new URLInfo("http", 
                              this.ipAddress, this.hostName, this.hostPort, urlStr, true);
    URLConnection uc = NetworkUtilities.getRemoteURLConnection(url, this.bUseIPaddr);
    if (uc != null) {
      uc.setUseCaches(false);
      int csize = NetworkUtilities.getRemoteContentLength(uc);

      // A positive length opens the stream; -2 and -3 are failure codes handled below, and any
      // other value returns null.
      if (csize > 0) {
        this.inputStreamSize = csize;
        in = NetworkUtilities.getRemoteURLInputStream(uc);
      } else if (csize == -2) {
        throw new MalformedURLException("IO exception while retrieving data via URL " + 
                                        url.toString());

      } else if (csize == -3) {
        // Already connecting by IP leaves nothing to retry, so -3 is fatal then.
        if (this.bUseIPaddr) {
          throw new MalformedURLException("Unable to read data via URL " + url.toString());
        }

        // Retried with the IP forced; success is remembered in bUseIPaddr and passed to the
        // OutPost with "#IP.set#1" so later connections start with the IP.
        uc = NetworkUtilities.getRemoteURLConnection(url, true);
        csize = NetworkUtilities.getRemoteContentLength(uc);

        if (csize <= 0) {
          throw new MalformedURLException("Unable to read data via URL " + url.toString());
        }

        this.inputStreamSize = csize;
        in = NetworkUtilities.getRemoteURLInputStream(uc);

        /**
         * Remember to use the IP address from now on
         */
        if (in != null) {
          this.bUseIPaddr = true;
          if (this.op != null) {
            this.op.getUserID("#IP.set#1");
          }
        }
        LxmpUtils.ConsMesg("Using IP address " + this.ipAddress + 
          " instead of host name " + this.hostName);
      }
    }
    return(in);
  }

  private java.io.InputStream getLocalInputStream(String urlStr) 
          throws MalformedURLException, IOException {
    java.io.InputStream in = null;
    String urlName;

    if (LxmpConnection.sCodeBase == null) {
      urlName = LxmpUtils.makeURLstring(this.ipAddress, this.hostPort, urlStr);
    } else {
      urlName = LxmpConnection.sCodeBase + urlStr;
    }

    URL url = new URL(urlName);
    URLConnection uc = url.openConnection();

    if (uc != null) {
      // setDefaultUseCaches changes the default for URLConnections created afterwards, while
      // setUseCaches(false) turns caching off for this one.
      uc.setDefaultUseCaches(true);
      uc.setUseCaches(false);
      this.inputStreamSize = uc.getContentLength();

      // An unknown (-1) or zero length yields no stream and a size of 0.
      if (this.inputStreamSize > 0) {
        in = uc.getInputStream();
      } else {
        this.inputStreamSize = 0;
      }
    }
    return(in);
  }

  public int readIntoBuffer(byte [] byte_array, int offset, int len) throws IOException {

    // Reads raw bytes from the socket's buffered stream, below the line reader; returns the count
    // read or -1 at end of stream.
    return(this.bisObj.read(byte_array, offset, len));
  }


  public java.io.BufferedReader getFile(String urlStr)
                                throws java.io.IOException {

    java.io.BufferedReader in = null;

    LxPortal.writeLog(this, "getFile " + urlStr, LxmpConnection.TRACE_ERR);

    try {
      // Remote connections fetch the file over a URL built from host and IP, local ones from the
      // shared code base; a MalformedURLException becomes an IOException with the same message.
      java.io.InputStream inp = (this.remoteServer) ? this.getRemoteInputStream(urlStr) :
            this.getLocalInputStream(urlStr);

      if (inp != null) {
        in = new java.io.BufferedReader(new java.io.InputStreamReader(inp));
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
      LxPortal.writeLog(this, "MalformedURLException: " + e.getMessage(), 16);
      throw new java.io.IOException(e.getMessage());
    }

    return(in);
  }

  public InputStream getFileStream (String urlStr)
                                throws java.io.IOException {

    java.io.InputStream inp = null;

    try {
      // After a "DATA n" reply the file bytes arrive on the socket itself, so its buffered stream
      // is returned instead of opening a URL.
      if (this.lxmpSocket != null && this.iFileSize > 0) {
        inp = this.bisObj;
      } else if (this.remoteServer) {
        inp = this.getRemoteInputStream(urlStr);
      } else {
        inp = this.getLocalInputStream(urlStr);
      }
    } catch (MalformedURLException e) {
      // A bad URL is only logged, and null is returned.
      LxPortal.writeLog(this, "MalformedURLException", 16);
    }
    return(inp);
  }

  public InputStream getFileStream(String urlStr, boolean isReceiving)
                                throws java.io.IOException {
    // Clearing the file size forces the URL path in getFileStream.
    this.iFileSize = 0;
    return(this.getFileStream(urlStr));
  }

  public boolean closeFile (InputStream inp) {

    // True only when a non-null stream closed without error.
    boolean cStatus = false;
    if (inp != null) {
      try {
        inp.close();
        cStatus = true;
      } catch (IOException e) {
      }
    }
    return(cStatus);
  }

  public boolean closeFile (java.io.BufferedReader in) {

    boolean cStatus = false;
    if (in != null) {
      try {
        in.close();
        cStatus = true;
      } catch (IOException e) {
      }
    }
    return(cStatus);
  }

  public boolean isRemote() {
    return(this.remoteServer);
  }

  public void finalize() {
    // Releases the socket if the object is collected while still open.
    this.closeLxmpConnection();
    if (this.op != null) this.op = null;
  }

  public boolean sendCommand(String cmd, String arg1, String arg2, boolean getReply) 
         throws java.io.IOException {
    int argcnt = 0;
    // The command goes out as given, without the group prefix makeCommand adds; a null first
    // argument becomes an empty "A:" line and the second is optional.
    this.clearResponse();

    if (arg1 == null) {
      arg1 = "";
    }
    this.headers[argcnt++] = cmd;
    this.headers[argcnt++] = this.makeArg(arg1);

    if (arg2 != null) this.headers[argcnt++] = this.makeArg(arg2);

    boolean rc = this.sendHeader(argcnt);

    // With getReply false the reply stays unread, e.g. for getSpecialResponse; with it true, true
    // means at least one non-empty line arrived, and the reply is not classified.
    if (rc && getReply) {
      rc = this.readResponse();
    }
    return(rc);
  }

  public boolean sendCommand(String cmd, String arg1)
         throws java.io.IOException {

    return(this.sendCommand(cmd, arg1, null, true));
  }

  public int getSpecialResponse(String urlStr) {
    int err = -1;

    try {
      // The reply is read byte by byte so that no bytes after its blank line are consumed, leaving
      // file data in the buffered stream for getFileStream.
      if (this.readResponseBytes()) {
        err = this.checkError();

        switch (err) {
          case RSP_NACK:
            LxPortal.writeLog(this, "NACK response from server when reading file " + 
                            urlStr, TRACE_ERR);
            // Result codes: 1 for a DATA reply, 0 for a NACK, -1 for anything else or an I/O
            // error.
            err = 0;  // indicating unsuccessful
            break;

          case RSP_ACK:
            LxPortal.writeLog(this, "unexpected ACK response from server when reading file " + 
                            urlStr, TRACE_ERR);
            err = -1;
            break;

          case RSP_DATA: {
            String answer = (String) this.responseData.elementAt(0);
            // The size follows the five characters "DATA ", e.g. "DATA 2048" sets iFileSize to
            // 2048; a non-numeric rest throws NumberFormatException.
            this.iFileSize = (new Integer(answer.substring(5))).intValue();
            err = 1;  // indicating successful
            break; 
          }

          default:
            LxPortal.writeLog(this, "unexpected response from server when reading file " + 
                            urlStr, TRACE_ERR);
            err = -1;
            break;
        }
      } else {
        LxPortal.writeLog(this, "bad response after requesting file " + 
                          urlStr, TRACE_ERR);
        err = -1;
      }
    } catch (java.io.IOException e) {
      LxPortal.writeLog(this, "exception after requesting file " + 
                        urlStr, TRACE_ERR);
      err = -1;
    }
    return(err);
  }

  private boolean sendHeader(int nCount) throws java.io.IOException {
    boolean rC = false;

    // Not connected means nothing is written, false is returned and the header slots stay filled.
    if (this.connected) {
      this.outBuffer.print(LxmpConnection.magicStr+TERMINATOR);
      if (LxPortal.getTraceLevel(TRACE_ERR)) {
        LxPortal.writeLog(this, LxmpConnection.magicStr, TRACE_ERR);
      }

      // Example: LCM_GetProfile("p") sends "LXMP 2.0", "LCM.PRF_GET", "A:p" and an empty line,
      // each ended by CR LF.
      for (int jLoop = 0; jLoop < nCount; jLoop++) {
        String str = this.headers[jLoop] +  TERMINATOR;
        this.outBuffer.print(str);
        if (LxPortal.getTraceLevel(TRACE_ERR)) {
          LxPortal.writeLog(this, this.headers[jLoop], TRACE_ERR);
        }
        // Slots are nulled as they are sent, so a later shorter request cannot resend stale lines.
        this.headers[jLoop] = null;
      }
      this.outBuffer.print(TERMINATOR);

      // The flush also orders the header block before any body written straight to the socket
      // stream.
      this.outBuffer.flush();
      rC = true;
    }
    return(rC);

  }

  private void clearInputData() {
    // Drops the body buffer so a later request cannot resend it.
    this.inputData = null;
    return;
  }

  private boolean sendInputData(long dataLength) throws java.io.IOException {
    boolean rC = false;
    if (this.connected) {
      // The whole character array is printed; dataLength is used only in the trace message.
      this.outBuffer.print(this.inputData);

      if (LxPortal.getTraceLevel(TRACE_ERR)) {
        LxPortal.writeLog(this, "Sending Input Data, " + dataLength + 
                          " chars", TRACE_ERR);
        LxPortal.writeLog(this, new String(this.inputData), TRACE_ERR);
      }

      this.outBuffer.flush();
      rC = true;
      this.clearInputData();
    }
    return(rC);
  }

  /**
   * For 'write' commands receiving the 'input bytes' directly 
   */
  private boolean sendInputBytes(byte[] inpBytes) throws java.io.IOException {
    // The bytes go straight to the socket's output stream, bypassing the PrintWriter, which
    // sendHeader has already flushed, so they follow the header block.
    boolean rC = false;
    if (this.connected) {
      OutputStream out = this.lxmpSocket.getOutputStream();
      if (LxPortal.getTraceLevel(TRACE_ERR)) {
        LxPortal.writeLog(this, "Sending Input Data, " + inpBytes.length + 
            " bytes", TRACE_ERR);
      }

      out.write(inpBytes, 0, inpBytes.length);
      out.flush();
      rC = true;
    }
    return(rC);
  }

  private boolean sendInputFile(File inpFile, long dataLength) throws IOException {
    boolean rC = false;

    BufferedInputStream inpStream = null;
    byte[] inpBuf = new byte[4096];
    // Copies the file in chunks of at most 4096 bytes, capped by what remains, e.g. 10000 bytes go
    // as 4096, 4096 and 1808.
    long iRemain = dataLength;
    int iChunk1 = 0;
    int iChunk2 = 0;

    if (this.connected) {
      if (LxPortal.getTraceLevel(TRACE_ERR)) {
        LxPortal.writeLog(this, "Sending Input File " + inpFile.getName() + ": size = " + 
              dataLength, TRACE_ERR);
      }
      OutputStream out = this.lxmpSocket.getOutputStream();
      try {
        inpStream = new BufferedInputStream(new FileInputStream(inpFile));

        while (iRemain > 0) {
          iChunk1 = (inpBuf.length <= iRemain) ? inpBuf.length : 
                    (int) iRemain;
          if (iChunk1 <= 0) {
            break;
          } 
          iChunk2 = inpStream.read(inpBuf, 0, iChunk1);
          // End of file before dataLength bytes stops the loop, and true is returned only when all
          // dataLength bytes were written.
          if (iChunk2 <= 0) {
            break;
          }
          out.write(inpBuf, 0, iChunk2);
          iRemain -= (long) iChunk2;
        }
        out.flush();
        if (iRemain <= 0) {
          rC = true;
        }
      } catch (Exception e) {
        LxmpUtils.ConsMesg("Exception while sending input file " + inpFile.getName() +
              ": " + e.getMessage());
      } finally {
        if (inpStream != null) {
          inpStream.close();
        }
      }
    }

    return(rC);
  }

  private void clearResponse() {
    // Run at the start of each request so that reply lines, status and error cannot carry over
    // from the previous one.
    this.responseData.removeAllElements();
    this.responseStatus = LxmpConnection.RSP_UNDEF;
    this.errorInfo = null;
  }

  private boolean readResponse() throws java.io.IOException {
    boolean rC = false;
    if (this.connected) {
      // Reads lines until a blank line or end of stream; true means at least one line arrived, and
      // false is returned when not connected.
      while (true) {
        String line = this.inBuffer.readLine();
        if (line == null || line.length() <= 0) {
          break;
        }
        this.responseData.addElement(line);
        rC = true;
        if (LxPortal.getTraceLevel(TRACE_ERR)) {
          LxPortal.writeLog(this, "Response = " + line, TRACE_ERR);
        }
      }
    }
    return(rC);
  }

  private String readSingleLine () throws IOException {
    // Reads single bytes up to a line feed and drops one trailing carriage return, e.g. "ACK\r\n"
    // gives "ACK"; at end of stream it returns what was gathered, which is empty if nothing
    // arrived.
    ByteArrayOutputStream lineBuf = new ByteArrayOutputStream(1024);
    int nextByte;

    while ((nextByte = this.bisObj.read()) != -1) {
      if (nextByte == 0x0a)
        break;
      lineBuf.write(nextByte);
    }

    byte[] singleByte = lineBuf.toByteArray();
    int byteCount = singleByte.length;

    if (byteCount > 0 && singleByte[byteCount-1] == (byte) 0x0d) {
      byteCount--;
    }

    // The bytes are decoded with the platform default charset.
    return(new String(singleByte, 0, byteCount));
  }

  private boolean readResponseBytes() throws java.io.IOException {
    boolean rC = false;
    String line;

    if (this.connected) {
      // The same loop as readResponse, but built on readSingleLine so the reader layer does not
      // read ahead.
      while (true) {
        line = this.readSingleLine();
        if (line == null || line.length() <= 0) {
          break;
        }
        this.responseData.addElement(line);
        rC = true;
        if (LxPortal.getTraceLevel(TRACE_ERR)) {
          LxPortal.writeLog(this, "Response = " + line, TRACE_ERR);
        }
      }
    }
    return(rC);
  }

  private int checkError() {
    int status = LxmpConnection.RSP_UNDEF;
    LxmpError errorCode = null;

    String line = null;
    try {
      // An empty reply makes elementAt throw ArrayIndexOutOfBoundsException, which gives
      // RSP_UNDEF.
      line = (String) this.responseData.elementAt(0);
    } catch (ArrayIndexOutOfBoundsException e) {
      line = null;
    }
    if (line != null) {
      // Only an exact "ACK" counts as acknowledgement; a line starting with "DATA " announces a
      // file size.
      if (line.equals("ACK")) {
        status = LxmpConnection.RSP_ACK;
      } else if (line.startsWith("DATA ")) {
        status = LxmpConnection.RSP_DATA;
      } else {
        status = LxmpConnection.RSP_NACK;
        if (this.responseData.size() > 1) {
          this.errorInfo = LxmpError.stringToObject( (String)this.responseData.elementAt(1));
          errorCode = this.errorInfo;
          // build a chained error structure from at most 10 response lines
          int maxDepth = this.responseData.size();
          if (maxDepth > 10) {
            maxDepth = 10;
          }
          for (int i = 2; i < maxDepth; i++) {
            errorCode.Details = 
              LxmpError.stringToObject( (String)this.responseData.elementAt(i));
            errorCode = errorCode.Details;
          }
        } else {
          // A NACK with no detail lines wraps its own status line.
          this.errorInfo = new LxmpError( (String)this.responseData.elementAt(0));
        }
        LxPortal.writeLog(this, "NACK Response = " + this.errorInfo, 
                          LxmpConnection.TRACE_ERR);
      }
    }

    // Kept for the login methods, which need to tell a NACK apart from other failures after the
    // call.
    this.responseStatus = status;
    return(status);
  }

  private boolean processRequest(String hostFunction, int listCount)
                                 throws java.io.IOException {
    boolean rC = true;

    this.clearResponse();
    // The steps short-circuit in order: send, read, check; an unsent header skips the read, and a
    // DATA reply counts as failure.
    if (this.sendHeader(listCount) && this.readResponse() && 
        this.checkError() == LxmpConnection.RSP_ACK) {
      if (LxPortal.getTraceLevel(TRACE_NET)) {
        LxPortal.writeLog(this, hostFunction + " successful", TRACE_NET);
      }
    } else {
      if (LxPortal.getTraceLevel(TRACE_FLW)) {
        LxPortal.writeLog(this, hostFunction + " failed", TRACE_FLW);
      }
      rC = false;
    }
    return(rC);
  }

  private boolean processRequest(String hostFunction, int listCount, 
                                 long dataLength)
                                 throws java.io.IOException {
    boolean rC = true;

    this.clearResponse();
    // A text body is sent between the header block and the reply.
    if (this.sendHeader(listCount) && this.sendInputData(dataLength) && 
        this.readResponse() && this.checkError() == LxmpConnection.RSP_ACK) { 
      if (LxPortal.getTraceLevel(TRACE_NET)) {
        LxPortal.writeLog(this, hostFunction + " successful", TRACE_NET);
      }
    } else {
      if (LxPortal.getTraceLevel(TRACE_FLW)) {
        LxPortal.writeLog(this, hostFunction + " failed", TRACE_FLW);
      }
      rC = false;
    }
    return(rC);
  }

  private boolean processRequest(String hostFunction, int listCount, 
                                 File inpFile)
                                 throws java.io.IOException {
    boolean rC = true;
    long dataLength;

    this.clearResponse();
    // The file is streamed after the header block, using the length the file has at this moment.
    dataLength = inpFile.length();
    if (this.sendHeader(listCount) && this.sendInputFile(inpFile, dataLength) && 
        this.readResponse() && this.checkError() == LxmpConnection.RSP_ACK) { 
      if (LxPortal.getTraceLevel(TRACE_NET)) {
        LxPortal.writeLog(this, hostFunction + " successful", TRACE_NET);
      }
    } else {
      if (LxPortal.getTraceLevel(TRACE_FLW)) {
        LxPortal.writeLog(this, hostFunction + " failed", TRACE_FLW);
      }
      rC = false;
    }
    return(rC);
  }

  private boolean processRequest(String hostFunction, int listCount,
                                 byte[] inpBuf)
                                 throws java.io.IOException {
    boolean rC = true;

    this.clearResponse();
    // A raw byte body follows the header block.
    if (this.sendHeader(listCount) && this.sendInputBytes(inpBuf) && 
        this.readResponse() && this.checkError() == LxmpConnection.RSP_ACK) { 
      if (LxPortal.getTraceLevel(TRACE_NET)) {
        LxPortal.writeLog(this, hostFunction + " successful", TRACE_NET);
      }
    } else {
      if (LxPortal.getTraceLevel(TRACE_FLW)) {
        LxPortal.writeLog(this, hostFunction + " failed", TRACE_FLW);
      }
      rC = false;
    }
    return(rC);
  }

  // Number of characters to be sent for the given buffer.
  private long getDataLength(char[] sBuf) {
    return(new eCharArrayReader(sBuf).getCount());
  }

  private String makeCommand(String group, String command) {
    String cmd = null;

    // Only the LCM, LDF and LOC groups give a command, e.g. ("LDF","PLN_GET") gives "LDF.PLN_GET";
    // any other group gives null.
    if (group.equals("LCM") || group.equals("LDF") || group.equals("LOC")) {
      cmd = group + "." + command;
    }

    return(cmd);
  }

  private String makeContentLength(long length, String dataType) {
    // For example, (120, "text") gives "C:120 text".
    String sLen = "C:" + length + " " + dataType;
    return(sLen);
  }

  private String makeArg (String strVal) {
    // String concatenation turns a null value into "A:null".
    String sTemp = "A:" + strVal;
    return(sTemp);
  }

  private String getPlanStateString(String anAnswer) {

    int code;
    try {
      // A non-numeric state is mapped to code -33 before PlanStatus turns it into text.
      code = Integer.parseInt(anAnswer);
    } catch (NumberFormatException nf) {
      code = -33;
    }
    return(PlanStatus.stateToString(code));
  }

  public void closeServerEnd() {
    // The stop command is sent without reading a reply, and I/O errors are ignored.
    this.headers[0] = this.makeCommand("LOC", "GEN_STOP");
    this.clearResponse();
    try {
      this.sendHeader(1);
    } catch (IOException e) {
    }
  }

  public void closeServerResources() 
         throws IOException {

    // Each group is closed with its own request and the results are ignored; the LDF request still
    // runs after an LCM NACK, but an IOException from the first skips the second.
    this.headers[0] = this.makeCommand("LCM", "GEN_CLOSE");
    this.processRequest("closeServerResources", 1);
    
    this.headers[0] = this.makeCommand("LDF", "GEN_CLOSE");
    this.processRequest("closeServerResources", 1);

    return;
  }

  /**
   * To write a file in small length directly
   */
  public int writeFile(Vector fileInfo, String remoteFilePath) {

    // Return codes: 0 stored, 4 refused by the server, 3 a line could not be buffered, 1 an
    // exception while sending; every element is cast to String and ends with "\n".
    int iReturn;
    boolean bStatus = false;
    java.io.ByteArrayOutputStream bufOut = new java.io.ByteArrayOutputStream();
    String dataBuf;

    for (int iLoop = 0; iLoop < fileInfo.size(); iLoop++) {
      dataBuf = (String) fileInfo.elementAt(iLoop);
      try {
        bufOut.write(dataBuf.getBytes());
      } catch (Exception e) {
        return(3);
      }
      bufOut.write((int) '\n');
    }
    try {
      bStatus = this.writeFile(remoteFilePath, "text", bufOut);
      if (bStatus != true) {
        iReturn = 4;
      } else {
        iReturn = 0;
      }
    } catch (Exception e) {
      iReturn = 1;
    }
    return(iReturn);
  }

  /**
   * To write a file in small length directly
   */
  public boolean writeFile (String fileName, String lType, 
                            OutputStream lpOutput) 
         throws java.io.IOException {
    // lpOutput must be a ByteArrayOutputStream because of the cast, and it is closed after the
    // reply is read.
    boolean status = true;

    byte[] bufOut = 
       ((java.io.ByteArrayOutputStream) lpOutput).toByteArray();

    long fileLen = bufOut.length;

    // The request is built as one byte block, magic line, command, content length and file name,
    // and written to the socket before the body, without using the headers array.
    byte[] cmdString = ("LXMP 2.0" + TERMINATOR +
                        "LOC.WRITEFILE" + TERMINATOR +
                        this.makeContentLength(fileLen, lType) + TERMINATOR +
                        this.makeArg(fileName) + TERMINATOR + 
                        TERMINATOR).getBytes();
    OutputStream out = this.lxmpSocket.getOutputStream();

    out.write(cmdString, 0, cmdString.length);
    out.write(bufOut, 0, bufOut.length);
    out.flush();

    this.clearResponse();
    // Only an ACK counts as success; any other reply gives false.
    if (!this.readResponse() ||
        this.checkError() != LxmpConnection.RSP_ACK) {
      status = false;
    }

    lpOutput.close();       // release the output stream
    return(status);
  }

  public void setUserID(String uid) {
    this.userID = uid;
  }

  public String getUserID() {
    return(this.userID);
  }

  public boolean isClosed() {
    // Reflects the connected flag, which openLxmpConnection sets and closeLxmpConnection clears.
    boolean isClosed = !this.connected;
    return(isClosed);
  }

  public Socket getSocket() {
    return(this.lxmpSocket);
  }

  public static void closeAllOpenConnections() {
    LxmpConnection con = null;
    // Each close removes that connection from vOpenCons, so the loop ends once every open
    // connection is closed, starting from the newest.
    while (LxmpConnection.vOpenCons.size() > 0) {
      con = (LxmpConnection) vOpenCons.lastElement();
      con.closeLxmpConnection();
      con = null;
    }
  }

  public static boolean matchSpecial(String sHostName, ConnectionFolder conFldr) {
    boolean result = false;
    Vector vCons = LxmpConnection.vOpenCons;
    LxmpConnection lxcon = null;
    // True when an open connection matches the folder's host name or IP in any case and its short
    // host name equals sHostName.
    for (int i = 0; i < vCons.size(); i++) {
      lxcon = (LxmpConnection) vCons.elementAt(i);
      if (lxcon.hostName.equalsIgnoreCase(conFldr.getRemoteHost()) ||
          lxcon.ipAddress.equalsIgnoreCase(conFldr.getIPAddress())) {
        if (lxcon.sHostName.equalsIgnoreCase(sHostName)) {
          result = true;
          break;
        }
      }
    }
    return(result);
  }

}
