/*
 * Helpers for a client that works with a server through an LxmpConnection: reading server files
 * into string arrays (whole, first line split on control characters, or filtered by a token),
 * packing diagnostic files into a tar on the server, fetching version details, and reading or
 * writing IP filter lists. The server readers wrap getFilefromServer, and the LOC_/LCM_ wrappers
 * turn an IOException into a JHLException. readLoginDetails stores image settings in static fields
 * that getLoginDetails returns, so it must run first to replace the defaults. The instance method
 * parseFile loads XML and leaves the root in elem or the failure in sError.
 */
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LxmpUtils {


	/**
	 * Root element of the last document parseFile read successfully; reset to null at the start of
	 * each parse.
	 */
	protected Element elem;
	/**
	 * Message from the last failed parseFile; null after a successful one.
	 */
	protected String sError;

	/**
	 * Static, so the notice about the missing new server read path is printed at most once for all
	 * instances.
	 */
	private static boolean bReported = false;

	/* login-image file parameters
	 */
	private static int[] iArgsLogin = { 394, 226, 0 };
	/**
	 * Default image path; readLoginDetails replaces it, together with iArgsLogin, from the first
	 * valid config line.
	 */
	protected static String sLoginFileName = "html/login.jpg";

	// files dumped when no dumpfiles.txt is available on the server
	private static final String[] defaultFiles = { "config.txt", "enabled.txt", "version.txt" };


	public static void ConsMesg(String s) {
		System.out.println(s);
	}

	/**
	 * Prints only while LsPars.DEBUG_MODE is set, whereas ConsMesg always prints.
	 */
	public static void DebgMesg(String s) {
		if(LsPars.DEBUG_MODE)
			System.out.println(s);
		return;
	}


	/**
	 * Reads every line of the server file; an empty file yields null rather than an empty array,
	 * so callers must test for null.
	 */
	public static String[] fileReadintoString(LxmpConnection jc,String fName) throws JHLException {
		getFilefromServer fp = new getFilefromServer(jc,fName);
		
		Vector vString = fp.readFileIntoVector();
		String[] retArray;
		if (vString.isEmpty()) {
			DebgMesg("No data in file " + fName + "; host = "+jc.getHostName());
			retArray = null;
		} else {
			retArray = new String[vString.size()];
			for (int i=0;i<retArray.length;i++) retArray[i] = (String) vString.elementAt(i);
		}
		return (retArray);
	}

	/* method to dump a number of server files into a local tar file
	   - returns the name of the tar file, or null if nothing was dumped
	 */
	public static String dumpServerFiles(LxmpConnection jc, Vector vErrorMesg, 
                                             Vector vStatusMesg) {

	    String sOutFile = null;		// if no download, return null
	    // A missing connection is reported through vErrorMesg, while problems with single files go
	    // to vStatusMesg and do not stop the dump.
	    if(jc == null) {
		vErrorMesg.addElement("Command execution skipped." + 
				      "\nDetails: connection to server missing.");
		return sOutFile;
	    }

	    // The file list is looked up in order: the active profile's dumpfiles.txt, then
	    // dumpfiles.txt at the server root, then defaultFiles; a list that exists but reads as
	    // empty also falls through to the next.
	    String sDumpFiles = "profiles/" + LxPortal.PROFILE +
						"/dumpfiles.txt";
	    String[] sFileNames = null;
	    Vector vFileNames = new Vector();

					// get list of server file names
	    try {
		if(jc.isServerFile(sDumpFiles)) {
		    sFileNames = fileReadintoString(jc, sDumpFiles);
		}
		if(sFileNames == null) {
		    sDumpFiles = "dumpfiles.txt";
		    if(jc.isServerFile(sDumpFiles))
			sFileNames = fileReadintoString(jc, sDumpFiles);
		}
		if(sFileNames == null)
		    sFileNames = defaultFiles;

	      // filter list for valid file names
	      if(sFileNames != null) {
		for(int i = 0;i < sFileNames.length;i++) {
	          // Each row of the listing holds a type flag in column 0 ("f" for a regular file) and
	          // a name in column 1.
	          String[][] sFileList = jc.getServerFileNames(sFileNames[i], "*");
		  if(sFileList != null && sFileList.length > 0) {
		      for(int j = 0;j < sFileList.length;j++) {
						// check if directory or file
			String sFileName = sFileList[j][1];
			// The name is kept as given only when the listing is a single regular file with
			// exactly the requested name; otherwise the request is treated as a directory, so
			// "logs" listing "a.log" and "b.log" becomes "logs/a.log" and "logs/b.log".
			if(sFileList.length > 1 || ! sFileList[j][0].equals("f") ||
					! sFileName.equals(sFileNames[i]))
						// add path to file name
			    sFileName = sFileNames[i] + "/" + sFileName;
			if(sFileList[j][0].equals("f"))
			    vFileNames.addElement(sFileName);
			else
			    vStatusMesg.addElement("No regular file: " +
							sFileName);
		      }
		  } else {
		      vStatusMesg.addElement("File not found: " +
						sFileNames[i] );
		  }
		}
	      }
	    } catch (Exception excp) {
		vErrorMesg.addElement("Failed to build file list with " +
						"log files.\n" +
						getExceptionText(excp));
		// Any failure while collecting names empties the list so no tar is built from a partial
		// set.
		vFileNames.removeAllElements();
	    }


					// create tar output file
	    if(vFileNames.size() > 0) {
		String[] sFiles = new String[vFileNames.size()];
		for(int i = 0;i < sFiles.length;i++)
		    sFiles[i] = (String) vFileNames.elementAt(i);

		// E.g. profile "std" on short host "srv1" gives "output/dump-std-srv1.tar"; each dump for
		// the same profile and host uses the same name, and createTar is told not to append.
		sOutFile = "output/dump-" + LxPortal.PROFILE + "-" + 
                                    jc.getShortHostName() + ".tar";
		try {
		    createTar(jc, sOutFile, sFiles, false);
		} catch (Exception excp) {
		    vErrorMesg.addElement("Failed to create TAR container " +
						"with log files.\n" +
						getExceptionText(excp));
		    // Returning null tells the caller no tar was produced, the same as when no file
		    // matched.
		    sOutFile = null;
		}
	    }

	    return sOutFile;
	}


	/* Simple methode for cutting the right Token out of a line.
	 * iNr = gewünschte Tokennummer (beginnt mit 1)
	 */
	private static String getToken(String sLine, int iNr, String sDelim) {

	   String sRetVal = null;
	   String sHelp=sLine;

	   // StringTokenizer skips empty fields, so for "a;;b" with ";" token 2 is "b"; a number above
	   // the token count returns null.
	   StringTokenizer st = new StringTokenizer(sHelp, sDelim);
	   if (iNr > st.countTokens() ) return sRetVal;
	   int i=1;
	   while(st.hasMoreTokens()) {
		sHelp= st.nextToken();
		if(i == iNr) {
			return sHelp;
		}
		++i;
	   }

	return sRetVal;
	}


	static char[] getCharArray(String[] sData) throws JHLException {
		CharArrayWriter ca = new CharArrayWriter();
		try {
			for (int i=0; i < sData.length; i++) {
				// Every entry, including the last, ends with a newline: {"x","y"} becomes
				// "x\ny\n".
				ca.write( sData[i] + "\n");
			}
		} catch (IOException ioe) {
			throw new JHLException("IOException occurred in getCharArray " + ioe.toString());
		}
		return ca.toCharArray();
	}

	// reads the first line of a server file
	public static String fileReadString(LxmpConnection jc,String fName) throws JHLException {
		String rw1 = null;
		getFilefromServer fp = new getFilefromServer(jc,fName);
		// Only the first line is read; an empty or unreadable file throws a JHLException instead
		// of returning null.
		rw1 = fp.readLine();
		if (rw1 == null) {
			DebgMesg("No data in file " + fName + "; host = "+jc.getHostName());
			throw new JHLException("Unable to retrieve file " + fName);
		}
		fp.closeFileFromServer();
		return rw1;
	}

	// reads the first line of a server file and splits it at \001, \000 and newline
	public static String[] fileLineintoString(LxmpConnection jc,String fName) throws JHLException {
		// The delimiters are the characters with codes 1, 0 and 10 (newline); adjacent delimiters
		// produce no empty tokens, so the array holds only non-empty fields.
		char[] delim = new char[3];
		delim[0] = (char) 01;
		delim[1] = (char) 00;
		delim[2] = (char) 10;


		getFilefromServer fp = new getFilefromServer(jc,fName);
		// The reader reports open failures through getError rather than an exception, so this is
		// checked before any read.
		String ferror = fp.getError();
		if (ferror != null) {
			throw new JHLException("Unable to retrieve file " + fName + " ["+ferror+"]");
		}
		try {
			String rw1 = fp.readLine();
			String[] retArray;
			if (rw1 != null) {
				StringTokenizer st = new StringTokenizer(rw1,new String(delim));
				int iTokens = st.countTokens();
				retArray = new String[iTokens];
				int i=0;

				while (st.hasMoreTokens()) {
					retArray[i] = st.nextToken();
					++i;
				}
				fp.closeFileFromServer();
			} else {
				// This reader reports an empty file on the console even outside debug mode, then
				// returns null.
				ConsMesg("No data in file " + fName + "; host = "+jc.getHostName());
				retArray = null;
			}
			return (retArray);
		} catch (NullPointerException npe) {
			throw new JHLException("NullPointerException in fileLineintoString " + npe.toString());
		}

	}

	public static String[] fileReadintoStringFilter(LxmpConnection jc,String fName,int nr, String token, String delim) throws JHLException {
		getFilefromServer fp = new getFilefromServer(jc,fName);
		String ferror = fp.getError();
		if (ferror != null) {
			String sMesg = "Unable to retrieve file "+fName; 
			ConsMesg(sMesg + "\nDetails: " + ferror);
			throw new JHLException(sMesg);
		}
		try {
			String h2;
			Vector vString = new Vector();
			// A line is dropped only when its nr-th token equals token exactly; lines with fewer
			// tokens are kept. Example: nr 1, delim " ", token "#" drops "# note" but keeps
			// "#note" and blank lines.
			while ((h2 = fp.readLine()) != null) {
				String sTok = getToken(h2,nr,delim);
				if (sTok == null || ! sTok.equals(token) ) {
					vString.addElement(h2);
				}
			}
			String[] retArray;
			if (vString.isEmpty()) {
				DebgMesg("No data in file " + fName + "; host = "+jc.getHostName());
				retArray = null;
			} else {
				retArray = new String[vString.size()];
				for (int i=0;i<retArray.length;i++) retArray[i] = (String) vString.elementAt(i);
			}
			return (retArray);
		} catch (Exception e){
			String sMesg = "Exception in fileReadintoStringFilter."; 
			ConsMesg(sMesg + "\n" + getExceptionText(e));
			throw new JHLException(sMesg);
		}

	}

	public static String[] getRemoteServers(String sFilter, LxmpConnection jc) throws JHLException {

		String[] sRetArray = null;
		try {
			sRetArray = jc.LOC_getRemoteServers(sFilter);
		} catch (IOException ie) { throw new JHLException("IOException in getRemoteServers " + ie.toString()); }

		// Entries are rewritten in place to "name;label" form: "hostA" and "hostA; " both become
		// "hostA;hostA", while "hostA;Main" is left unchanged.
		if (sRetArray!= null) {
			for (int i=0; i<sRetArray.length; i++) {
				String sVal1 = sRetArray[i];
				int pos = sVal1.indexOf(";");
				if (pos < 0) { sRetArray[i] = sVal1 + ";" + sVal1; }
				else {
					String txt;
					if ((txt = sVal1.substring(pos+1).trim()).length() > 0) {} // do nothing
					else {
						String newText = sVal1.substring(0,pos);
						sRetArray[i] = newText + ";" + newText;
					}
				}
			}
		}
		return (sRetArray);
	}

	public static boolean createTar(LxmpConnection jc, String fName, String[] fArray, boolean bAppend) throws JHLException {
		boolean success = false;
		try {
			// The file names go to the server as one newline-separated block built by
			// getCharArray.
			success = jc.LOC_CreateTar(fName, getCharArray(fArray), bAppend);
			
		} catch (IOException ie) { 
			// The IOException's own text is dropped; the message comes from the connection's last
			// error text.
			throw new JHLException(jc.getErrorText()); 
		} catch (JHLException je) { throw je; }
		return (success);
	}

	public static String[] getIPAddresses(LxmpConnection jc) throws JHLException {
		String[] sRetString = null;
		try {
			// The server returns the name of the file holding the filter list; a null or blank
			// name yields null without reading anything.
			String sFileName = jc.LOC_GetIPFilters();
			if (sFileName != null) {
				if (sFileName.trim().length() > 0) {
					sRetString = fileReadintoString(jc,sFileName);
				}
			}
		} catch (IOException ie) { 
			throw new JHLException(jc.getErrorText()); 
		}
		return (sRetString);
	}

	public static boolean putIPAddresses(LxmpConnection jc, String[] sData) throws JHLException {
		boolean success = false;
		try {
			success = jc.LOC_PutIPFilters(getCharArray(sData));
		} catch (IOException ie) { 
			throw new JHLException(jc.getErrorText()); 
		} catch (JHLException je) { throw je; }
		return (success);
	}

	public static boolean stuffDataWithOutput(LxmpConnection jc, String sDataItem1, String sDataItem2, String sFileType, boolean bForceOutput) throws JHLException {

		boolean bOutput = false;

		// All three strings must be non-empty; otherwise the server is not contacted and false is
		// returned.
		if ((sDataItem1 != null) && (sDataItem1.length() > 0) && (sDataItem2 != null) && (sDataItem2.length() > 0)
			&& (sFileType != null) && (sFileType.length() > 0)) {

			try {
				bOutput = jc.LCM_PutXML(sDataItem1, sDataItem2, sFileType, bForceOutput);
			} catch (IOException ie) { 
				throw new JHLException(jc.getErrorText()); 
			}
		}
		return (bOutput);
	}


	public static boolean validateEmailAddr(final String s) {
		boolean bValid = false;
		if (s == null) return (bValid);
		int len = s.length();
		int minLen = 3;

		// Strings shorter than four characters are rejected.
		if ((len-1) < minLen) {
			;
		}
		else {
			int pos1 = s.indexOf("@");
			int pos1L = s.lastIndexOf("@");
			int pos2 = s.indexOf(".");

			// Requires exactly one '@', neither first nor last, and a first '.' that is neither
			// first, last, nor directly after the '@'.
			if ((pos1 > 0) && (pos2 > 0) && (pos1 == pos1L) &&
				(pos1 != (len-1)) && (pos2 != (len-1)) && (pos2 != (pos1+1)) ) {

				if (pos2 > pos1) {
					bValid = true;
				}
				else {
					int pos2L = s.lastIndexOf(".");
					if ((pos2L > pos2) && (pos2L > (pos1+1)) && (pos2L != (len-1))) {
						bValid = true;
					}
				}
				
			} else {
				;
			}
		}
		return (bValid);
	}

	private static String getVersionDetail(String sArg, String sVal) {

		String sRetVal = new String(sArg);
		// A marker that is missing or at index 0 leaves the whole input as the result. Example: "x
		// vrs = 1.2, srv = 3" with " vrs = " gives "1.2"; a field with no comma after it runs to
		// the end of the string.
		int pos = sRetVal.indexOf(sVal);
		if (pos <= 0) return (sRetVal);
		int start = pos + sVal.length();
		int stop = sRetVal.indexOf(",",start);
		if (stop < 0) stop = sArg.length();
		sRetVal = sRetVal.substring(start,stop);
		return (sRetVal);
	}

	private static String[] getVersionDetails(String sArg, int iScope) {

		// Scope below 2 puts the whole argument in slot 0; scope 2 fills only the vrs field; above
		// 2 also fills srv and gen; unfilled slots stay null.
		String[] sRetVal = new String[3];
		if (iScope >= 2) {
			sRetVal[0] = getVersionDetail(sArg," vrs = ");
			if (iScope > 2) {
				sRetVal[1] = getVersionDetail(sArg, " srv = ");
				sRetVal[2] = getVersionDetail(sArg, " gen = ");
			}
		} else sRetVal[0] = sArg;
		return (sRetVal);
	}

	public static String makeURLstring(String sHost, int iPort, String sFile) {
		
		String sRetVal = null;
		if (sFile == null) return null;
		String sHead = "http://" + sHost + ":" + iPort;
		if (sFile.startsWith("/")) {
			sRetVal = sHead + sFile;
		} else {
			sRetVal = sHead + "/" + sFile;
		} 
		return (sRetVal);
	}

	/* Retrieves the host's software version; level 0 returns the full
	 * version file contents, other levels return single version details.
	 */
	public static String getVersionInfo(LxmpConnection jc, int iLevel) {

		String sRetVal = null;

		String sType = null;
		// Level 0 sends a null type and the server replies with the name of the version file;
		// level 2 asks with type "s", any other level with "l".
		if (iLevel != 0) {
			sType = "l";
			if (iLevel == 2) sType = "s";
		}
		
		try { 
			String h2 = jc.LOC_VersionDetails(sType);
			if (h2 == null) return (sRetVal);
			if (sType != null) {
				// Level 2 returns the vrs field of the reply, other nonzero levels the srv field;
				// e.g. reply "x vrs = 1.2, srv = 3" gives "1.2" at level 2 and "3" at level 1.
				String[] sData = getVersionDetails(h2, (iLevel == 2) ? 2 : 3);
				sRetVal = sData[0];
				if (iLevel != 2) sRetVal = sData[1];
				return (sRetVal);
			} else {
				getFilefromServer fp = new getFilefromServer(jc, h2);
				String errorText = fp.getError();
				if (errorText == null) {
					StringBuffer sbVers = new StringBuffer();
					int c1 = 169;
					int c2 = 99;
					while ((h2 = fp.readLine()) != null) {
						if(h2.startsWith("Copyright ")) h2=h2.replace((char)c1,(char)c2);
						sbVers.append(h2 + "\n");
					}
					sRetVal = sbVers.toString();
				} else {
					// A read failure leaves the result null and prints the current stack for
					// tracing.
					ConsMesg("getVersionInfo: failed to read file " + h2);
					Thread.dumpStack();
				}
			}
		} catch (Exception ioe) {
			ConsMesg("getVersionInfo: exception reported\n" + 
                                getExceptionText(ioe) );
			ioe.printStackTrace();
		}
		if (iLevel != 0) {
			if (sRetVal != null) {
				StringTokenizer st = new StringTokenizer(sRetVal, "\n");
				if (st.hasMoreTokens()) { sRetVal = st.nextToken(); }
				sRetVal = getVersionDetails(sRetVal, iLevel)[0];
			}
		}
		return sRetVal;
	}

	/**
	 * A null or empty message falls back to the class name, e.g. "Exception: java.io.EOFException"
	 * versus "Exception Details: timeout".
	 */
	public static String getExceptionText(Exception e) {

		String sRspText = null;
		String h1 = e.getMessage();
		if ((h1 == null) || (h1.length() <= 0)) {
			h1 = e.getClass().getName();
			sRspText = "Exception: " + h1;
		} else {
			sRspText = "Exception Details: " + h1;
		}
		return (sRspText);
	}

	public static String getExceptionText(Exception excp, String sComment) {

		// The localized message is returned without a prefix when present; only the fallback text
		// carries one. Both cases are logged with sComment and a stack trace.
		String sRspText = excp.getLocalizedMessage();
		if ((sRspText == null) || (sRspText.trim().length() <= 0)) {
			sRspText = getExceptionText(excp);
		}
		ConsMesg(sComment + "\n" + sRspText);
		excp.printStackTrace();
		return (sRspText);
	}

	public static String[] getFileViaURL(String sUrlString) {

		String[] sFileContent = null;
		URL fileURL = null;
		URLConnection fileConnection = null;
		InputStream fileIn = null;
		BufferedReader bin = null;
		String sMesg = null;

		try {
			fileURL = new URL(sUrlString);
			fileConnection = fileURL.openConnection();
			if (fileConnection != null) {
				// setDefaultUseCaches changes the default for connections opened later, while
				// setUseCaches(false) bypasses caches for this one.
				fileConnection.setDefaultUseCaches(true);
				fileConnection.setUseCaches(false);
				// A length of zero or an unknown length (-1) leaves no reader open, so the result
				// becomes the "file not found" pair below.
				if (fileConnection.getContentLength() > 0) {
					fileIn = fileConnection.getInputStream();
					if (fileIn != null) {
						bin = new BufferedReader(new InputStreamReader(fileIn));
					}
				}
			}
		} catch (Exception excp1) {
			sMesg = excp1.getMessage();
			if (sMesg == null) sMesg = excp1.getClass().getName();
			ConsMesg("Failed to setup URL " + sUrlString +
					" [" + sMesg + "]");
			excp1.printStackTrace();
		} 
		if (bin != null) {
			try {
				Vector vData = new Vector();
				while ((sMesg = bin.readLine()) != null) {
					vData.addElement(sMesg);
				}
				bin.close();
				if (vData.size() > 0) {
					sFileContent = new String[vData.size()];
					for (int i=0;i < sFileContent.length;i++) {
						sFileContent[i] = (String) vData.elementAt(i);
					}
				}
			} catch (Exception excp2) {
				sMesg = excp2.getMessage();
				if (sMesg == null) sMesg = excp2.getClass().getName();
				ConsMesg("Failed to read via URL " + sUrlString +
						" [" + sMesg + "]");
				excp2.printStackTrace();
			} finally {
				try { bin.close(); } catch (IOException ignored) { }
			}
		}
		// On failure the result is a two-element array with null first and the reason second,
		// which readLoginDetails tests for; lines from a successful read are never null, so the
		// two cases cannot be confused.
		if(sFileContent == null) {
			if(sMesg == null) sMesg = "file not found";
			sFileContent = new String[2];
			sFileContent[0] = null;
			sFileContent[1] = sMesg;
		}
		return (sFileContent);
	}


	public static String readLoginDetails(String sFileName) {

		String sRetVal = "no details found";
		String[] sConfig = getFileViaURL(sFileName);

		if ((sConfig.length == 2) && (sConfig[0] == null)) {
			sRetVal = sConfig[1];
			return sRetVal;
		}

		// analyze results
		for(int i = 0;i < sConfig.length;i++) {
			String s = sConfig[i].trim();
			if(s.startsWith("#")) continue;	// comment
			StringTokenizer st = new StringTokenizer(s);
			if(st.countTokens() != 4) continue;	// wrong layout
			String sName = st.nextToken().trim();
			int[] iArgs = new int[3];
			iArgs[0] = (new Integer(st.nextToken().trim())).intValue();
			iArgs[1] = (new Integer(st.nextToken().trim())).intValue();
			iArgs[2] = (new Integer(st.nextToken().trim())).intValue();
			sLoginFileName = sName;
			iArgsLogin = iArgs;
			// Null means the settings were applied; otherwise the text says why not, "no details
			// found" when no line matched.
			sRetVal = null;
			break;
		}
		return (sRetVal);
	}


	public static int[] getLoginDetails() {
		// Returns the shared static array itself, so changes made by the caller affect later
		// calls.
		return iArgsLogin;
	}


        public static boolean looksLikeIP(String sAddr) {

            boolean bRetVal = false;
            StringTokenizer st = new StringTokenizer(sAddr.trim(), ".");
            int n = st.countTokens();
            int nDot = 0;
            for (int i=0; i<n; i++) {
		String newTkn = st.nextToken().trim();
		try {
		    int intVal = Integer.parseInt(newTkn);
		    String tknTest = "" + intVal;
		    if (newTkn.equals(tknTest) ) { ++nDot; } 
		    else { break; } 
		} catch (NumberFormatException e) { break; } 
            }
            if ( (nDot == n) && (n > 1) ) { bRetVal = true; }
            return(bRetVal);
        }

	// parse an XML file from the server (namespace aware, optionally validating)
    public boolean parseFile(LxmpConnection jc, String fName, boolean bValidating) {
	boolean bXML = false;
	// State from an earlier call is cleared so elem and sError describe only this parse.
	sError = null;
	elem = null;
	Exception excp = null;

	Document doc = null;

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	if(bValidating) factory.setValidating(true);
	try {
	    // Each feature is set in its own try, so a parser that rejects one still gets the others;
	    // external entities are switched off, and without validation the external DTD is not
	    // loaded either.
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch (ParserConfigurationException ignored) {
	}
	try {
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (ParserConfigurationException ignored) {
	}
	if(!bValidating) {
	    try {
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (ParserConfigurationException ignored) {
	    }
	}
	factory.setXIncludeAware(false);

	// The name is kept without a leading slash for the server reader and given one again for
	// getFileStream and the URL.
	if(fName.startsWith("/")) fName = fName.substring(1);

	try{
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // Only when validating does a handler log recoverable errors; parsing then continues and
	    // those errors do not set sError.
	    if(bValidating) builder.setErrorHandler(new myErrorHandler(this));
	    InputStream inStream = null;
	    if (jc != null) {
		// Sources are tried in order: this reader unless it reports an error or bOldLogic is set,
		// then jc.getFileStream, and finally an HTTP URL from LxPortal.makeURLstring when there is
		// no connection or no stream.
		getFilefromServer fp = new getFilefromServer(jc, fName);
		if(fp.getError() != null) {
		    DebgMesg("parseFile (" + fName + ") failed: " + fp.getError() );
		} else if (fp.bOldLogic) { 
		    if (!bReported) {
			bReported = true;
			DebgMesg("new server logic not available");
		    }
		} else {
		    inStream = fp;
		}
        	if (inStream == null) {
		    inStream = jc.getFileStream("/"+fName);
		} else {
		    DebgMesg("parse file " + fName + " via new method");
		}
	    }
	    if (inStream == null) {
                URL url = new URL(LxPortal.makeURLstring(("/"+fName)));
                doc = builder.parse(url.toString() );
	    } else {
		// The stream is decoded as UTF-8 whatever encoding the XML declaration names.
		doc = builder.parse(new InputSource(new BufferedReader (new InputStreamReader( inStream, "UTF8"))));
	    }


	} catch (SAXParseException spe) {
	    // SAXParseException is caught before its parent SAXException so the line number can go
	    // into sError; a wrapped cause, if any, is kept for the stack trace.
	    excp = spe;
	    if (spe.getException() != null)
		    excp = spe.getException();
	    sError = "Parse error in file " + fName + " at line " + spe.getLineNumber();

	} catch (SAXException se) {
	    excp = se;
	    if (se.getException() != null)
		    excp = se.getException();
	    sError = "parseFile: " + se.getMessage();

	} catch (ParserConfigurationException pce) {
	    excp = pce;
	    sError = "parseFile: " + pce.getMessage();

	} catch (IOException ioe) {
	    excp = ioe;
	    sError = "parseFile: " + ioe.getMessage();
	}
	// A null document without an error still returns false and leaves elem null.
	if(sError == null) {	// success...
		if(doc != null) {
		    elem = doc.getDocumentElement();
		    bXML = true;
		}
	}
	else {			// report error
		ConsMesg(sError);
		if(excp != null) excp.printStackTrace();
	}

	return bXML;
    }




		/******************************************************************************
		*
		*	Klasse myErrorHandler reported Syntax- oder Validator- Fehler des Parsers.
		*
		*******************************************************************************/
    static class myErrorHandler extends DefaultHandler{

		private final LxmpUtils owner;

		myErrorHandler(LxmpUtils caller) {
			owner = caller;
		}

	    /**
	     * Builds "Error: URI=<system id or null> (line N): message" and logs it without throwing,
	     * so the parser goes on; warnings and fatal errors keep DefaultHandler's behaviour.
	     */
	    public void error (SAXParseException saxpe) throws SAXException {
			String message = "Error: ";
			String systemId = saxpe.getSystemId();
			if (systemId == null) systemId = "null";
			message = "Error: ";
			message += "URI=" + systemId;
			message += " (line " + saxpe.getLineNumber() + "): ";
			message += saxpe.getMessage();
			ConsMesg(message);
	    }
	}

	public static String[] getProgTypes(String sArg) {

		String[] pvType = null;

		// set delimiter "\002"
		if(sArg != null) {
			// Splits at the characters with codes 2 and 0, e.g. "a\002b" gives {"a","b"}; null
			// input or input made only of delimiters returns null instead of an empty array.
			char[] cString = new char[2];
			cString[0] = '\002';
			cString[1] = '\000';

			StringTokenizer st = new StringTokenizer(sArg,new String(cString));
			if((pvType = new String[st.countTokens()]).length > 0) {
				for(int i = 0;i < pvType.length;i++) pvType[i] = st.nextToken();
			} else pvType = null;
		}
		return (pvType);
	}


}
