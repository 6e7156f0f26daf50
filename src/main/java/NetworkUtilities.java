/*
 * Wraps file, socket, URL, system property, dialog, printing and process operations behind one
 * gate: each method first calls ValidateAccess, logs a refusal when it gets 0, and when it gets 2
 * asks AccessController for the matching permission and then falls through the switch into the
 * work itself. The permission helpers print the policy line to add before they rethrow. Most
 * failures during the work go through logPermissionFailure and come back as null, false, 0 or an
 * error string rather than an exception. downLoad and setUpClientEnvironment chain the helpers:
 * they get a remote stream from epicNetLib or getFilefromServer and pass it to ReadWriteBinary or
 * ReadWriteASCII, which copy it to a local file.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Properties;
import java.util.PropertyPermission;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/*
 * Wrappers for file, network, property and process access; each checks
 * the required permission before doing the work and logs any failure
 * through logPermissionFailure.
 */
public class NetworkUtilities
{
  /**
   * Caches the vendor decision made by ValidateAccess; -1 means not yet determined, and after the
   * first call it stays 0 or 1 for the life of the class.
   */
  private static int iVendor = -1;	// 0 = Sun; 1 = Microsoft
  private static final boolean NWU_DEBUG_MODE = false;

  private static void NWUdbg(String mess)
  {
    System.out.println(mess);
  }

  /**
   * Yields only 0 or 2: it gives 2 when the java.vendor property does not start with m or M and
   * iEvenOnMS is non-zero, and 0 otherwise. Callers therefore reach their work by falling through
   * from case 2 after the permission check. For example, a vendor starting with O gives 2 when
   * iEvenOnMS is 1, and any vendor gives 0 when iEvenOnMS is 0.
   */
  private static int ValidateAccess(int iEvenOnMS)
  {
    // RETURN VALUE = 0 (activity not allowed)
    //              = 2 (secured- use JRE!)

    int retVal = 0;

    // The vendor is read only once; later calls reuse iVendor, so a change to the property after
    // the first call has no effect.
    if (iVendor < 0)
    { // set-up
      if (System.getProperty ("java.vendor")
        .substring(0,1).equalsIgnoreCase("m"))
        iVendor = 1;    // Microsoft
      else
        iVendor = 0;    // Sun or others
    }

    if (iVendor == 0 && iEvenOnMS != 0)
    { // use Java Run Time security if not Microsoft and flagged
      retVal = 2;
    }
    else retVal = 0;    // no restricted activity allowed

    return retVal;
  }

  /**
   * Builds one stdout line: a prefix chosen by iFailureType, with any value other than 0, 1 or 2
   * getting the generic prefix, then the function name and, when an exception is given, its class
   * and message. Example: type 1, "existsFile" and an IOException with message m print "Exception
   * while executing function existsFile; class = java.io.IOException; exception: m".
   */
  private static void logPermissionFailure(int iFailureType, String inFunction, Exception inExc)
  { // type: (0 = no permission) (1 = normal exception) (2 = Java Security exception)
    String message = ((iFailureType == 0) ? "No permission for function " :
      ((iFailureType == 1) ? "Exception while executing function " :
      ((iFailureType == 2) ? "Security exception while executing function " :
      "Failure during function "))) + inFunction;

    if (inExc != null)
    {
      String mess = inExc.getMessage();
      String className = inExc.getClass().getName();
      message += ("; class = " + className + "; exception: " + mess);
    }

    System.out.println(message);
  }

  /**
   * Changes nothing; it only logs a no-permission entry under setLookAndFeel.
   */
  public static void setLookAndFeel(LxPortal portal)
  {
    logPermissionFailure(0, "setLookAndFeel", null);
  }

  /**
   * Asks the current access-control context for a FilePermission on permPath with the
   * comma-separated actions in prop. On refusal it prints the policy line that would grant it and
   * rethrows, so the caller still receives the unchecked exception.
   */
  private static void CheckFilePermission (String permPath, String prop)
    throws AccessControlException
  { // Throws an AccessControlException if the permission is missing

    System.out.println("CheckFilePermission; path=" + permPath + ";actions=" + prop);
    try
    {
      AccessController.checkPermission (new FilePermission (permPath, prop));
    }
    catch (AccessControlException ae)
    {
      System.out.println("=====================================================================================================================================");
      System.out.println ("OPDClient needs java.io.FilePermission; to fix this, add following line to $JAVA_HOME\\lib\\security\\java.policy:");
      System.out.println ("\tpermission java.io.FilePermission \"" + permPath + "\", \"" + prop + "\";");
      System.out.println("=====================================================================================================================================");

      throw(ae);
    }
  }

  /**
   * Same pattern as CheckFilePermission for a SocketPermission; host may carry a ":port" suffix,
   * as in the "name:port" strings that getSocket builds.
   */
  private static void CheckSocketPermission (String host, String prop)
    throws AccessControlException
  { // Throws an AccessControlException if the permission is missing

    System.out.println("CheckSocketPermission; host=" + host + ";action=" + prop);
    try
    {
      AccessController.checkPermission (new SocketPermission (host, prop));
    }
    catch (AccessControlException ae)
    {
      System.out.println("=====================================================================================================================================");
      System.out.println ("OPDClient needs java.net.SocketPermission; to fix this, add following line to $JAVA_HOME\\lib\\security\\java.policy:");
      System.out.println ("\tpermission java.net.SocketPermission \"" + host + "\", \"" + prop + "\";");
      System.out.println("=====================================================================================================================================");

      throw(ae);
    }
  }

  /**
   * Resolves hostName and returns the InetAddress text form, which is "name/address". An unknown
   * host gives a string starting with #EXC# instead of an exception. Other failures, and a refusal
   * under result 0, give null.
   */
  public static String getAddressByNameRemote(String hostName)
  {
    String address = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getAddressByNameRemote", null);
      break;

     case 2:
      // This check is outside the try, so a refused SocketPermission propagates to the caller
      // instead of becoming null.
      CheckSocketPermission (hostName, "resolve");

     case 1:
     default:
    try
    {
      address = InetAddress.getByName(hostName).toString();
    }
    catch (UnknownHostException eh)
    {
      address = "#EXC#Unknown server " + hostName;
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "getAddressByNameRemote", e);
      address = null;
    }
    }
    return address;
  }

  /**
   * Returns the result of File.renameTo; permPath is used only in the permission check and need
   * not match either file. Any exception during the rename is logged and forces false.
   */
  public static boolean renameFile(String fromPath, String toPath, String permPath)
  {
    String errStr = null;
    boolean result = false;
    boolean bCallSP = false;
    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "renameFile", null);
      break;

     case 1:
      try
      {
       result = (new File(fromPath)).renameTo(new File(toPath));
      }
      catch (Exception e)
      {
       logPermissionFailure(1, "renameFile", e);
       errStr = e.getMessage();
       if (errStr == null) errStr = "Exception during rename file";
      }
      break;

     case 2:
      // The permission-checked rename is deferred until after the switch by setting bCallSP.
      bCallSP = true;
     default:
      break;
    }

    if (bCallSP)
    {
      // All three actions are required, and this check is outside any try, so a refusal propagates
      // out of renameFile.
      CheckFilePermission(permPath, "read,write,delete");

      try
      {
       result = (new File(fromPath)).renameTo(new File(toPath));
      }
      catch (Exception e)
      {
       logPermissionFailure(1, "renameFile", e);
       errStr = e.getMessage();
       if (errStr == null) errStr = "Exception during rename file";
      }
    }
    // errStr is set only by a caught exception, and it overrides result to false.
    if (errStr != null)
    {
      result = false;
      System.out.println("Rename file " + fromPath + " -> " + toPath + " failed.");
      System.out.println("Error: " + errStr);
    }
    return(result);
  }

  /**
   * Deletes through File.delete, so it returns true only when the file or empty directory was
   * actually removed.
   */
  public static boolean deleteFile(String filePath)
  {
    boolean retVal = false;

    try
    {
      switch (ValidateAccess(1))
      {
      case 0:
        logPermissionFailure(0, "deleteFile", null);
        break;

      case 2:
        // Here the check runs inside the try, so a refusal is logged by the outer catch and false
        // is returned instead of propagating.
        CheckFilePermission(filePath, "delete");

      case 1:
      default:
        // this uses File's delete method
        File testFile = new File(filePath);
        retVal = testFile.delete();
          if (!retVal)
            System.out.println("deleteFile file " + filePath
              + " - file not deleted");
        break;
      }
    }
    catch (Exception fe)
    {
     logPermissionFailure(1, "deleteFile", fe);
     System.out.println("Exception in deleteFile for "
       + filePath + ": " + fe.getMessage());
    }

    return retVal;
  }

  /**
   * A missing file, a refused permission and an exception all give false, so callers cannot tell
   * these cases apart from the result.
   */
  public static boolean existsFile(String filePath)
  {
    boolean retVal = false;

    try
    {
      switch (ValidateAccess(1))
      {
       case 0:
        logPermissionFailure(0, "existsFile", null);
        break;

       case 2:
        CheckFilePermission(filePath, "read");

       case 1:
       default:
        retVal = (new File(filePath)).exists();
        break;
      }
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "existsFile", e);
    }
    return retVal;
  }

  /**
   * Returns a one-element array holding the class path, or a two-element array whose first entry
   * is "error". readProperty gives null both when the property is unset and when it cannot be
   * read, so both cases produce the error form.
   */
  public static String[] getClassPath()
  {
    String[] tempClassPath;
    if (readProperty("java.class.path") == null)	// property could not be read
    {
	tempClassPath = new String[2]; 
	tempClassPath[0] = "error";
	tempClassPath[1] = "Failure while reading system property java.class.path";
    }
    else
    {
    	tempClassPath = new String[1];
    	// The property is read a second time here instead of reusing the first result, so
    	// readProperty runs and logs twice.
    	tempClassPath[0] = readProperty("java.class.path");
    }

    return tempClassPath;
  }

  /**
   * Returns the system property or null, printing the name and the result to stdout on every call.
   */
  public static String readProperty(String propName)
  {
    String retVal = null;

    System.out.println("readProperty; property=" + propName);

    try
    {
     switch (ValidateAccess(1))
     {
      case 0:
       logPermissionFailure(0, "readProperty", null);
       break;

      // The permission is checked directly and inside the try, so a refusal lands in the catch
      // below, which prints the policy line and returns null.
      case 2:
       AccessController.checkPermission
         (new PropertyPermission (propName, "read"));

      case 1:
      default:
       retVal = System.getProperty(propName);
       System.out.println("readProperty; retVal=" + retVal);
       break;
     }
    }
    catch (Exception e)
    {
      System.out.println("=====================================================================================================================================");
      System.out.println("OPDClient needs read access for property \"" + propName + "\"; to fix this, add following line to $JAVA_HOME\\lib\\security\\java.policy:");
      System.out.println("\tpermission java.util.PropertyPermission \"" + propName + "\", \"read\";");
      System.out.println("=====================================================================================================================================");

      logPermissionFailure(1, "readProperty", e);
      e.printStackTrace();
    }

    return retVal;
  }

  /**
   * Copies br into filePath in 4096-character chunks, replacing any previous content because
   * FileWriter opens without append. Returns 1 on success and 0 on no permission or any exception.
   * br is read to its end but not closed here; downLoad closes it afterwards through
   * objComm.Close.
   */
  private static int ReadWriteASCII(BufferedReader br, String filePath)
  {
    int len;
    char buffer[] = new char[4096];
    int retVal = 0;         // 0 = fail
    
    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "ReadWriteASCII", null);
      break;

     case 2:
        // Outside the try: a refused permission propagates to the caller instead of giving 0.
        CheckFilePermission(filePath, "write");
     case 1:
     default:
    java.io.FileWriter fw = null;
    try
    {
      java.io.File outputFile = new File(filePath);
      fw = new FileWriter (outputFile);

      while ((len = br.read (buffer, 0, buffer.length)) != -1)
      {
        fw.write (buffer, 0, len);
      }
      fw.close();
      retVal = 1;             // 1 = success
    }
    catch (Exception ee)
    {
      // The writer is closed on failure as well, and the partly written file stays on disk.
      logPermissionFailure(1, "ReadWriteASCII", ee);
      if (fw != null)
      {
        try { fw.close(); } catch (IOException ce) { }
      }
    }
    }

    return (retVal);
  }

  /**
   * Opens FilePath for appending and returns the writer, which the caller must close; null on no
   * permission or an open failure. A refusal in case 2 propagates, since the check is outside the
   * try.
   */
  public static FileWriter WriteASCII (String FilePath)
  {
    FileWriter FW = null;
    
    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "WriteASCII", null);
      break;

     case 2:
        CheckFilePermission(FilePath, "write");
     case 1:
     default:
    try
      {
      FW = new FileWriter(FilePath, true);
      }
    catch(Exception ee)
    {
      logPermissionFailure(1, "WriteASCII", ee);
      FW = null;
    }
    }

    return(FW);
  }

  /**
   * Copies InS to fPath and returns null on success or an error message on failure. InS is not
   * closed here; the callers close it afterwards.
   */
  private static String ReadWriteBinary(InputStream InS, String fPath)
  {
    String errnum = null;

    int len;
    byte buffer[] = new byte[4096];

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "ReadWriteBinary", null);
      errnum = "Permission failure on file " + fPath;
      break;

     case 2:
        CheckFilePermission(fPath, "write");
     case 1:
     default:
    RandomAccessFile fw = null;
    try
    {
      // RandomAccessFile in rw mode creates the file if needed but keeps existing bytes, which is
      // why the length is cut after the copy.
      fw = new RandomAccessFile(fPath, "rw");

      // After this loop the file pointer equals the number of bytes copied. For example,
      // overwriting a 10000-byte file with 4000 bytes leaves it at 4000, the size setLength then
      // keeps.
      while ((len = InS.read (buffer, 0, buffer.length)) != -1)
      {
        fw.write (buffer, 0, len);
      }

      // drop any leftover bytes of a previously longer file
      fw.setLength (fw.getFilePointer ());
      fw.close ();
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "ReadWriteBinary", e);
      errnum = "Exception while writing file " + fPath;
      if (fw != null)
      {
        // On failure the file is still trimmed to the bytes written before the error.
        try { fw.setLength (fw.getFilePointer ()); } catch (IOException ce) { }
        try { fw.close (); } catch (IOException ce) { }
      }
    }
    }
    return errnum;
  }

  /**
   * Opens a socket to servername:intport. UnknownHostException is caught first because it is an
   * IOException subclass, and both are rethrown. Any other exception, such as a port outside 0 to
   * 65535, is logged and null returned. Under result 0 it returns null without throwing.
   */
  public static Socket getSocket(String servername, int intport)
    throws UnknownHostException, IOException
  { // this differs from getRemoteSocket as it is for local connection to
    // a locally running server!
    Socket s = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getSocket", null);
      break;

     case 2:
      CheckSocketPermission (servername + ":" + intport, "connect,resolve");

     case 1:
     default:
    try
    {
      s = new Socket(servername, intport);
    }
    catch (java.net.UnknownHostException exh)
    {
      throw(exh);
    }
    catch (java.io.IOException exi)
    {
      throw (exi);
    }
    catch (Exception e)
    {
      // Logged under the label getLocalSocket rather than getSocket.
      logPermissionFailure(1, "getLocalSocket", e);
    }
    }
    return s;
  }

  /**
   * Same flow as getSocket, but the permission check asks only for connect, not resolve.
   */
  public static Socket getRemoteSocket(String servername, int intport)
    throws UnknownHostException, IOException
  {
    Socket s = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getRemoteSocket", null);
      break;

     case 2:
      CheckSocketPermission (servername + ":" + intport, "connect");

     case 1:
     default:
    try
    {
      s = new Socket(servername, intport);
    }
    catch (java.net.UnknownHostException exh)
    {
      throw(exh);
    }
    catch (java.io.IOException exi)
    {
      throw (exi);
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "getRemoteSocket", e);
    }
    }
    return s;
  }

  /**
   * Builds a URLConnection from the IP form of u when bNoDNS is true and from its host-name form
   * otherwise; openConnection does not yet contact the server. Any failure is logged and null
   * returned.
   */
  public static URLConnection getRemoteURLConnection(URLInfo u, boolean bNoDNS)
  {
    URLConnection urlC = null;
    URL onf;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getRemoteURLConnection", null);
      break;

     case 2:
      // The permission names the host name even when bNoDNS selects the IP URL.
      CheckSocketPermission (u.getHostName()
        + ":" + u.getPort(), "connect");

     case 1:
     default:
    try
    {
      onf = (bNoDNS) ? u.getIPUrl() : u.getHostNameUrl();

      urlC = onf.openConnection();
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "getRemoteURLConnection", e);
    }
    }
    return (urlC);
  }

  /**
   * Returns the content length or a negative code. -1 means the length is unknown but a response
   * arrived, -3 means no header at all, and -2 means an exception. For example, a reply without
   * Content-Length keeps -1, while an unreachable server gives -3.
   */
  public static int getRemoteContentLength(URLConnection inURLC)
  {
    int count = -1;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getRemoteContentLength", null);
      break;

     case 2:
      CheckSocketPermission 
        (inURLC.getURL().getHost()+":"+inURLC.getURL().getPort(), "connect");

     case 1:
     default:
    try  
    {
      count = inURLC.getContentLength();
      if (count < 0)
      {
        // For HTTP, header field 0 is the status line, so null here means no response was
        // received.
        if (inURLC.getHeaderField(0) == null)
        { // absolutely can't connect to remote!
          count = -3;
        }
      }
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "getRemoteContentLength", e);
      count = -2;
    }
    }
    return count;
  }

  /**
   * Opens the connection's input stream. An unknown host is rethrown, while other failures are
   * logged with a stack trace and give null.
   */
  public static InputStream getRemoteURLInputStream(URLConnection urlC)
    throws UnknownHostException
  {
      InputStream inputStream = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getRemoteURLInputStream", null);
      break;

     case 2:
      CheckSocketPermission 
        (urlC.getURL().getHost()+":"+urlC.getURL().getPort(), "connect");

     case 1:
     default:
    try
    {
      inputStream = urlC.getInputStream();
    }
    catch (UnknownHostException eh)
    {
      throw (eh);
    }
    catch (Exception ee)
    {
      logPermissionFailure(1, "getRemoteURLInputStream", ee);
      ee.printStackTrace();
    }
    }
    return (inputStream);
  }

  /**
   * Lets the user pick a save location, fetches the remote file for u and writes it there. Returns
   * null on success or on a cancelled dialog, otherwise an error message. Binary content goes
   * through ReadWriteBinary and text through ReadWriteASCII.
   */
  public static String downLoad(  Frame urlFrame,
								URLInfo u,
                                boolean bBinary,
								String user,
								LxmpConnection connection,
								String codeRef)
  {
   InputStream urlInputStream;
   String errnum = null;
   BufferedReader brReader;
   String urlS = null;
   URL onf;
   boolean saveCursor = false;

  switch (ValidateAccess(1))
  {
  case 0:
    logPermissionFailure(0, "downLoad", null);
    errnum = "No permission to download file " + u.getFileName();
    break;

     case 2:
      // This read check on all files is outside the try, so a refusal propagates out of downLoad.
      CheckFilePermission ("<<ALL FILES>>", "read");

   case 1:
   default:
  // Get the name and path for the file to write to.
  try
  {
    Frame dialogFrame = urlFrame;
    Point parentLocation = null;
    // Without a caller frame, a temporary frame owns the dialog and is disposed afterwards.
    // parentLocation stays null, so LxPortal places the dialog instead of the 50-pixel offset from
    // the parent.
    if (dialogFrame == null)
    {
      dialogFrame = new Frame();
      urlFrame = LxPortal.parentFrame;
    }
    else
    {
      parentLocation = urlFrame.getLocation();
    }

    FileDialog fd = new FileDialog (dialogFrame, "Download File", FileDialog.SAVE);

    if (parentLocation == null)
    {
      LxPortal.setDialogLocation(fd);
    }
    else
    {
      fd.setLocation(parentLocation.x + 50, parentLocation.y + 50);
    }
    onf = (u.getIPUrl());
    urlS = onf.toString();
    fd.setFile (urlS.substring (urlS.lastIndexOf ( '/') + 1, urlS.length ()));
    fd.setVisible (true);

    String dir = fd.getDirectory ();
    String fileName = fd.getFile ();
    fd.dispose ();
    if (parentLocation == null) dialogFrame.dispose ();
    // A cancelled dialog leaves the name or directory null, so nothing is downloaded and errnum
    // stays null.
    if (fileName != null && dir!= null)
    {
      String fullPath = dir + fileName;
      if (bBinary)
      {
        epicNetLib objComm = null;

		getFilefromServer GFS = new getFilefromServer(connection, codeRef, 0);
        // getFilefromServer is itself used as the InputStream; only when bOldLogic is set is the
        // stream taken from epicNetLib instead.
        if (GFS.bOldLogic)
        {
          objComm = new epicNetLib(u, user);
          urlInputStream = objComm.GetFileBinary (onf.getFile ());
        }
        else urlInputStream = GFS;

        if (urlInputStream != null)
        {
        	errnum = ReadWriteBinary (urlInputStream, fullPath);
        	// objComm is null in the getFilefromServer branch, so only an epicNetLib stream is
        	// passed to Close.
        	if (objComm != null) objComm.Close (urlInputStream);
        }
        else errnum = "Failed to read via URL " + urlS;
      }
      else
      {
        epicNetLib objComm =
          new epicNetLib (u, user);
        brReader = objComm.GetFile (onf.getFile ());
        if (brReader != null)
        {
          if (ReadWriteASCII (brReader, fullPath) == 0)
            errnum = "Exception while writing file " + fullPath;
          objComm.Close (brReader);
        }
        else errnum = "Failed to read via URL " + urlS;
      }
    }
  }
  catch (JHLException fnf)
  {
    errnum = "JHL exception during download via URL " + urlS;
    System.out.println(errnum + "\nDetails: " + fnf.getMessage());
    fnf.printStackTrace();
  }
  catch (Exception e)
  {
  	errnum = "Exception during download via URL " + urlS;
    logPermissionFailure(1, "downLoad", e);
    System.out.println(errnum + "\nDetails: " + e.getMessage());
    e.printStackTrace();
  }
	}

  if (saveCursor) urlFrame.setCursor(LxPortal.LxCursor);

  return (errnum);
  }

  /**
   * Starts command without waiting for it and returns 1 once exec returns a Process. With argument
   * 0, ValidateAccess always gives 0, so this method logs a refusal and returns 0.
   */
  public static int executeProc (String command[])
  {
  	int success = 0;
    Process P1 = null;
    switch (ValidateAccess(0))
    {
     case 0:
      logPermissionFailure(0, "executeProc", null);
      break;

     case 2: // cannot get here
     case 1:
     default:
    try
    {
      P1 = Runtime.getRuntime().exec (command);
      if (P1 != null) success = 1;
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "executeProc", e);
    }
    }

    return (success);
  }

  /**
   * Deletes each listed file and returns true if any deletion failed or a security exception
   * stopped the loop, false otherwise. Null entries are skipped and missing files are only
   * reported. No check runs before the loop; each existing file is checked on its own.
   */
  public static boolean uninstallClient(String appletDeletionFiles[])
  {
    boolean retVal = false;
    String fileName = "???";

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "uninstallClient", null);
      break;

     case 2:
     case 1:
     default:
    try
    {
      java.io.File deleteFile;
      String infoUpdate;
      String oFile;

      for (int i = 0; i < appletDeletionFiles.length; i++)
      {
        fileName = appletDeletionFiles[i];
        if (fileName != null)
        {
          deleteFile = new File(fileName);
          infoUpdate = null;
          fileName = deleteFile.getAbsolutePath();
          if (!deleteFile.exists())
          {
            infoUpdate = "file not existing";
          }
          else
          {
            // A refusal here is an AccessControlException, a SecurityException subclass, so it is
            // caught below and ends the loop, leaving later files untouched.
            CheckFilePermission (fileName, "delete");
            if (!deleteFile.delete())
            {
              retVal = true;
              infoUpdate = "file not deleted";
            }
          }
          if (infoUpdate != null)
          {
            oFile = "uninstallClient file " + fileName + " - " + infoUpdate;
            System.out.println(oFile);
          }
        }
      }
    }
    catch(java.lang.SecurityException se2)
    {
      logPermissionFailure(2, "uninstallClient", se2);
      System.out.println("SecurityException in uninstallClient for "
        + fileName + ": " + se2.getMessage());
      retVal = true;
    }
    }

    return (retVal);
  }

  /**
   * Downloads each named file from /jsetup/ on the server in httpURL into the local directory from
   * httpURL.getFilePath. Returns 1 only when every copy succeeded; for example, three files with
   * one failed write give 0. If that path is null, nothing is fetched and 1 is returned.
   */
  public static int setUpClientEnvironment(URLInfo httpURL, String appletFileName[])
  {
    String fileName;
    int retVal = 0;
    int errCount = 0;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "setUpClientEnvironment", null);
      break;

     case 2:
     case 1:
     default:

    String appletPath = httpURL.getFilePath();
    try
    {
      epicNetLib objComm = new epicNetLib (httpURL, null);
      for (int i = 0; i < appletFileName.length; i++)
      {
      if (null != appletPath)
      {
        fileName = appletPath + appletFileName[i];
        InputStream urlInputStream = objComm.GetFileBinary ( "/jsetup/"
          + appletFileName[i]);

        String err = ReadWriteBinary (urlInputStream, fileName);
        if (err != null)
        {
          errCount += 1;
        }
        // Each stream is closed after its copy whether or not the write succeeded; an exception
        // escaping ReadWriteBinary's own handling ends the loop and gives 0.
        objComm.Close (urlInputStream);
      }
      }
      if (errCount == 0)
      {
        retVal = 1;
      }
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "setUpClientEnvironment", e);
      e.printStackTrace();
      retVal = 0;
    }
    }

    return (retVal);
  }

  /**
   * Compares a local file with the listing entry whose first column is a suffix of
   * committedFileName; column 1 is the server time in seconds and column 2 the size in bytes.
   * Returns null when the sizes match and the server time is not newer. Returns a "!" message when
   * the file is missing or out of date, and a "#" message when no usable entry exists.
   */
  public static String checkInstalledFiles (String committedFileName,
    String[][] listing)
  {
  	boolean bServerTimeNewer;
  	String retVal = null;
    String v[];
    int ix;
    long serverTime;
    long fileLengthDiff;
    int matchIx;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "checkInstalledFiles", null);
      retVal = "!no access permission";
      // Returns at once here, while the other cases fall out of the switch into the file check.
      return retVal;

     case 2:
      CheckFilePermission (committedFileName, "read");

     case 1:
     default:
      break;
    }

    java.io.File inputFile = new File (committedFileName);
    if (inputFile.exists ())
    {
      if (listing != null)
      {
        matchIx = -1;
        for (ix = 0; ix < listing.length; ix++)
        {
          // The first suffix match wins, so an entry such as "a.jar" also matches a file named
          // "data.jar".
          if (committedFileName.endsWith(listing[ix][0]))
          {
            matchIx = ix;
            break;
          }
        }
        if (matchIx < 0)
        {
          retVal = "#version data missing";
        }
        else if (listing[matchIx][1] == null)
        {
          retVal = "#version data absent";
        }
        else
        {
          v = listing[matchIx];
          // Both columns go through Integer.parseInt, so a non-numeric value throws
          // NumberFormatException to the caller; only column 1 is checked for null above.
          serverTime = Integer.parseInt(v[1]);
          fileLengthDiff = Integer.parseInt(v[2]) - inputFile.length ();
          if (fileLengthDiff != 0)
          {
            retVal =  "!server file size difference";
          }
          else
          {
            // lastModified is in milliseconds, so it is turned into seconds. For example, server
            // time 1000 against a file modified at 999500 ms gives 1000 > 999, so the server copy
            // is reported as more recent.
            bServerTimeNewer = serverTime > (inputFile.lastModified () / 1000);
            retVal = (bServerTimeNewer) ? "!server file more recent" : null;
          }
        }
      }
      else
      {
        retVal = "#version data absent";
      }
    }
    else
    {
      retVal =  "!file not found";
    }

    return retVal;
  }

  /**
   * Uses the default title, with no owner frame and no start directory.
   */
  public static String getFilePath() // asks for a directory through a save dialog
  {
    return getFilePath(null, "Install Portal", null);
  }

  /**
   * Uses a save dialog only to pick a directory: the preset file name is a hint for the user and
   * is discarded. The result is the dialog's directory, or null when cancelled. Only
   * SecurityException is caught, and a refusal in case 2 propagates.
   */
  public static String getFilePath(Frame inFrame, String dialogTitle,
    String startDir) // asks for a directory through a save dialog
  {
    String dir = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getFilePath", null);
      break;

     case 2:
      CheckFilePermission ("<<ALL FILES>>", "read");

     case 1:
     default:
    try
    {
      Frame dialogFrame = inFrame;
      if (dialogFrame == null)
      {
        dialogFrame = new Frame();
      }
      FileDialog fd = new FileDialog (dialogFrame, dialogTitle, FileDialog.SAVE);
      fd.setFile ("Directory chooser- file name will be dropped");
      if (startDir != null) fd.setDirectory (startDir);

      fd.setVisible (true);
      dir = fd.getDirectory ();
      fd.dispose ();
      if (inFrame == null) dialogFrame.dispose ();
    }
    catch (java.lang.SecurityException sapcExc)
    {
      logPermissionFailure(2, "getFilePath", sapcExc);
    }
  }

    return (dir);
  }

    /**
     * Returns the chosen directory with file.separator appended when it is missing; for example,
     * choosing /data/out returns /data/out/. Returns null on cancel. The chooser starts at the
     * current directory when startDir is null.
     */
    public static String getDirectoryPath(Frame inFrame, String selectionTitle,
      String startDir)
  { // this shows only directories, displayed in a modal Dialog!
     String dir = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getDirectoryPath", null);
      break;

     case 2:
      CheckFilePermission ("<<ALL FILES>>", "read");

     case 1:
     default:
     try
     {   
       String separator = readProperty("file.separator");
       // The modal JDialog serves only as parent and position anchor for the chooser and is
       // disposed as soon as the chooser closes.
       JDialog jDialogWindow = new JDialog(inFrame, "???", true);
       if (inFrame != null)
         jDialogWindow.setLocation(inFrame.getLocation().x, inFrame.getLocation().y);

       JFileChooser jFileChooser = new JFileChooser();
       if (startDir == null) startDir = ".";
       jFileChooser.setSelectedFile(new File(startDir));
       if (selectionTitle != null)
         jFileChooser.setDialogTitle(selectionTitle);
       jFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
       jFileChooser.setFileSelectionMode
         (JFileChooser.DIRECTORIES_ONLY); 
       
       int choice = jFileChooser.showDialog(jDialogWindow,"Choose");
       jDialogWindow.dispose();
       if (choice == JFileChooser.APPROVE_OPTION)
       {
         dir = jFileChooser.getSelectedFile().getPath();
         // make sure the returned path ends with a separator
         if (dir != null)
         {
           if (!dir.endsWith(separator))
               dir = dir+separator;
         }
       }
       else dir = null;
    }   
    catch (Exception e2) 
    {   
      logPermissionFailure(1, "getDirectoryPath", e2);
      e2.printStackTrace();
    }   
    }

    return (dir);
  }

  /**
   * Returns the toolkit's print job for inFrame, or for a new frame when inFrame is null, using
   * empty job properties. Returns null on refusal, failure, or when the toolkit returns none. The
   * RuntimePermission check is outside the try, so a refusal propagates.
   */
  public static PrintJob getPrintJob(String jobTitle, Frame inFrame)
  {
    PrintJob job = null;

    switch (ValidateAccess(1))
    {
     case 0:
      logPermissionFailure(0, "getPrintJob", null);
      break;

     case 2:
      AccessController.checkPermission (new RuntimePermission ("queuePrintJob"));

     case 1:
     default:
    try
    {
      if (inFrame == null) inFrame = new Frame();
      job = inFrame.getToolkit().getPrintJob(inFrame, jobTitle, new Properties());
    }
    catch (Exception e)
    {
      logPermissionFailure(1, "getPrintJob", e);
    }
    }

    return job;
  }

  /**
   * Shows a save dialog filtered to .gif names and preset to ifile_S plus .gif, or *.gif when
   * ifile_S is null. Opens the chosen file for writing and replaces its content; the caller must
   * close the stream. Returns null on cancel, no permission or error.
   */
  public static FileOutputStream getFileOutStream(Frame inFrame, String ifile_S)
  {
      java.io.File of;
      FileOutputStream ofile_S = null;

      switch (ValidateAccess(1))
      {
        case 0:
          logPermissionFailure(0, "getFileOutStream", null);
          break;  
                     
        case 2:
          CheckFilePermission ("<<ALL FILES>>", "read");

        case 1:
        default:
      try
      {
      FileDialog fd = new FileDialog (inFrame, "Save File", FileDialog.SAVE);
      fd.setFilenameFilter (new FilenameFilter ()
      {
         /** Accept all GIF files
          */
         public boolean accept (File dir, String name)
         {
       return name.endsWith (".gif");
         }
      });

      if (ifile_S == null) ifile_S = "*";
      fd.setFile (ifile_S + ".gif");
      fd.setVisible (true);

      String dir = fd.getDirectory ();
      String fileName = fd.getFile ();
      fd.dispose ();
      if (dir != null && fileName != null)
      {
      of = new File(dir + fileName);
      ofile_S = new FileOutputStream (of);
      }
        }
            catch(Exception e)
      {
      logPermissionFailure(1, "getFileOutStream", e);
      System.out.println(e);
    }
      }

      return ofile_S;
   }
}
