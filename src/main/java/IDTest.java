import java.awt.Container;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//    IDTest: See how to further continue after Java was loaded and running
//            in this applet shell.
//            - if prerequisites present, issue a JavaScript callback to
//              open up the portal.
//            - if prerequisites not present and the local version allows that,
//              ask the JavaScript part to install them in the browser.
//            - otherwise, push an AWT dialog to get the required files.

public class IDTest extends eApplet  {
    // Simple class for confirming loading of Java in this applet.

    private String classString = null;
    private URL url, redirectURL;
    private JSObject window;
    private Object obj[] = new Object[1];

    // 'jarFiles' is replaced by the list read from the file with client files to be installed.
    private String [] jarFiles = new String[] {"swingall.jar", "parser.jar", "jaxp.jar"};
    private boolean bJavaInstaller = false;        // if True, skip the installation in the browser
    private boolean badState = true;
    private boolean bSwingDetected = false;
    public  static boolean bInInitialize = true;
    private boolean showClassPath = false;
    private String  sSwingMesg;
    private String[] jarFileNames;                 // List with full names of input jarFiles.
    private String path;                           // Login file path, later the directory of the client files.
    private Object argsLogin[] = new Object[3];

    /**
     * Chooses one outcome: open the portal, ask the browser to install, show the install dialog,
     * or stop with a reason through closePortal.
     */
    public void init () {                          // Equivalent of the standard main method.
        setSize(1, 1);                             // this applet has no UI.
                       
        try {
            // All later callbacks (openPortal, installOrRun, closePortal) go through this window
            // object.
            window = JSObject.getWindow(this);     // get JavaScript space, for browser support.
        } catch (JSException myExcp) {
            System.out.println("Internal Failure: could not get JS window ["+myExcp.getMessage()+"]");
            badState = true;
            bInInitialize = false;
            return;
        }

        url = getCodeBase();                       // the codeBase is used for other resources,
                                                   // since its the same server.
        obj[0] = new String("");                   // for interface with the JavaScript part.

        String [] classData = null;
        try {
            classData = NetworkUtilities.getClassPath();
        } catch ( Exception excp ) {
            // On ClassNotFoundException the browser is sent to loadFailed.html. classData stays
            // null, so the fullStop below still runs.
            if ( excp instanceof ClassNotFoundException ) {
                myMsg("Start new instance of browser and accept digital certificate to load successfully");
                try {
                    redirectURL = new URL("http://"+url.getHost()+":"+url.getPort()+"/html/loadFailed.html");
                    getAppletContext().showDocument(redirectURL);
                } catch ( MalformedURLException missURL ) {
                    fullStop("Bad URL while activating html/loadFailed.html");
                    return;
                }
                // Clears the flag before stopping so that no wait loop keeps running.
                bInInitialize = false;
                stop();                                                         // TODO: relook
            }
        }
        if ( classData == null ) {
            fullStop("Unable to get value of CLASSPATH.");
            return;
        }
        // A second element holds an error text in place of a usable classpath.
        if ( classData.length > 1 ) {
            fullStop(classData[1]);
            return;
        }

        // Test whether we should debug the classpath as well.
        Object installObject = null;
        String testInput = getParameter("TraceTest");           // enables tracing of the CLASSPATH.
        if ( testInput != null && testInput.equalsIgnoreCase("yes") ) {
            showClassPath = true;
        }

        // Test whether we should install the client part transparent (ie. normal)
        // or as an applet. E.g.,
        //      <param name="InstallMode" value="quiet">
        // Any value other than normal will invoke applet install also.
        testInput = getParameter("InstallMode");                // used to prepare for automatic installation.
        if ( testInput != null ) {
            // Any value other than "normal" forces the dialog route, because installElegant then
            // returns false.
            if ( ! testInput.equalsIgnoreCase("normal") ) {
                bJavaInstaller = true;
            }
            installObject = null;
        }

        // The login file is read from this server.
        path = "jsetup/login.txt";
        String loginResult = LxmpUtils.readLoginDetails( "http://"+url.getHost()+":"+url.getPort()+"/"+path );
        // A null result means success. Any failure is only logged, and getLoginDetails decides
        // below whether to go on.
        if ( loginResult != null ) {                           // should be null.
            System.out.println("File "+path+" with login details not (properly) read: "+loginResult);
        }
        int loginDetails[] = LxmpUtils.getLoginDetails();
        // Exactly three values are needed: width, height and extra width. For 640, 480 and 20 the
        // log reads "Login width = 640 + 20; height = 480".
        if ( loginDetails == null || loginDetails.length != 3 ) {
            fullStop("Failed to retrieve login details.\n"
                    +"Details: check contents of file "+path);
        } else {
            // Boxed because JSObject.call takes an Object array.
            argsLogin[0] = new Integer( loginDetails[0]);
            argsLogin[1] = new Integer( loginDetails[1]);
            argsLogin[2] = new Integer( loginDetails[2]);

            String logMess = "Login width = "+loginDetails[0];
            if ( loginDetails[2] != 0 ) {
                logMess += " + "+loginDetails[2];
            }
            logMess += "; height = "+loginDetails[1];
            System.out.println(logMess);
            String[] jarFileEntries = LxmpUtils.getFileViaURL("http://"+url.getHost()+":"+url.getPort()+"/jsetup/version.txt");
            // A fetch failure comes back as a two-element array: null first, then the reason.
            if ( jarFileEntries.length == 2 && jarFileEntries[0] == null ) {
                String myReason = jarFileEntries[1];
                fullStop("Failed to retrieve jsetup/version.txt.\n"
                        +"Details: "+myReason+".");
                return;
            }
            // Convert into a list with:
            //     Column 0: the filename
            //     Column 1: a value for the expected number of lines (optional for .class file, not for .jar).
            //     Column 2: an internal timestamp (optional for .class file, not for .jar).
            String[][] readJarFiles = buildFileList(jarFileEntries);
            // The default names are replaced by column 0 of the list. An empty list keeps them,
            // because buildFileList falls back to the defaults.
            jarFiles = new String[readJarFiles.length];
            for ( int ij=0; ij<readJarFiles.length; ij++ ) {
                jarFiles[ij] = readJarFiles[ij][0];
            }

            classString = classData[0];

            if ( showClassPath ) {
                String ts_CharNA = ":";
                // The classpath separator is ";" on Windows and ":" elsewhere.
                if ( NetworkUtilities.readProperty("os.name").indexOf("Windows") >= 0 ) {
                    ts_CharNA = ";";
                }
                StringTokenizer classPathEntries = new StringTokenizer(classString, ts_CharNA);
                while ( classPathEntries.hasMoreTokens() ) {
                    LxmpUtils.ConsMesg("++ CLASSPATH = "+classPathEntries.nextToken());
                }
            }

            // jarFileNames runs parallel to jarFiles and gets the full classpath entry for each
            // jar. path is reused to collect their common directory.
            jarFileNames = new String[jarFiles.length];
            path = null;

            // test whether classString has the 'expected' information.
            if ( allFilesReferred(classString, jarFiles) ) {
                // May be a non-problem, or a grand problem.
                String  ts_CharNA = ":";
                String ts_CharFN = "/";
                String osType = NetworkUtilities.readProperty("os.name");
                if ( osType.indexOf("Windows") >= 0 ) {
                    ts_CharNA = ";";
                    ts_CharFN = "\\";
                }
                int matchCount = 0;
                String sTestString;
                StringTokenizer sepNamesLinux = new StringTokenizer(classString, ts_CharNA);
                while ( sepNamesLinux.hasMoreTokens() ) {
                    sTestString = sepNamesLinux.nextToken();
                    for ( int jk=0; jk<jarFiles.length; jk++ ) {
                        // Each jar is claimed by the first entry that matches. Later duplicates
                        // are ignored.
                        if ( jarFileNames[jk] != null ) {
                            continue;
                        }
                        // The separator in the suffix makes a whole-name match:
                        // "/opt/lib/parser.jar" matches "parser.jar" and sets path to "/opt/lib/".
                        if ( sTestString.endsWith(ts_CharFN+jarFiles[jk]) ) {
                            jarFileNames[jk] = new String(sTestString);
                            matchCount++;
                            String pathTest = sTestString.substring(0, sTestString.lastIndexOf(ts_CharFN)+1);
                            if ( path == null ) {
                                path   = pathTest;
                            } else {
                                // Every client jar must sit in the same directory, otherwise
                                // loading stops.
                                if ( path.equals(pathTest) ) {
                                    path = pathTest;
                                } else {
                                    fullStop("Conflicting directories in CLASSPATH: "+ path +", "+ pathTest
                                            +".\nPlease adjust CLASSPATH first.");
                                    return;
                                }
                            }
                            break;
                        }
                    }
                    if ( matchCount >= jarFiles.length ) {
                        break;
                    }
                }
                // If any jar lacks a full-path entry, the file checks are skipped and the install
                // path follows.
                if ( matchCount >= jarFiles.length ) {
                    int badCount = 0;
                    for ( int jk=0; jk<jarFileNames.length; jk++ ) {
                        String sResult = NetworkUtilities.checkInstalledFiles(jarFileNames[jk], readJarFiles);
                        badCount += validateResult(jarFileNames[jk], sResult);
                    }
                    // validateResult gives 1 for each file not flagged with "!", so the sum
                    // reaches jarFiles.length only when every file passes.
                    if ( badCount >= jarFiles.length ) {
                        badState = false;
                        bInInitialize = false;
                        window.call("openPortal", argsLogin);
                        return;
                    } else {
                        bSwingDetected = false;
                        if ( sSwingMesg != null ) {
                            // With a Swing message pending, no passing file only warns and goes on
                            // to installation, while a partial pass stops.
                            if ( badCount == 0 ) {
                                myMsg("Warning: CLASSPATH refers to non-existing client files.");
                            } else {
                                fullStop("Conflicting locations for Swing classes.\n"
                                        +"Check client files in CLASSPATH.\n"+sSwingMesg);
                                return;
                            }
                        }
                    }
                }
            }

            // Prerequisites not present.
            badState = false;
            // Swing found elsewhere is enough to open the portal without installing.
            if ( bSwingDetected ) {
                window.call("openPortal", argsLogin);
                bInInitialize = false;
                return;
            }

            if ( installElegant() ) {
                // Local version allows doing the installation in the browser.
                obj[0] = new Boolean(false);
                window.call("installOrRun", obj);
                bInInitialize = false;
            } else {
                // Get the frame for parent of the dialog manually.
                Frame eSourceFrame = null;
                Container container = this;
                // Climbs the parents to the enclosing Frame, which the dialog needs as its owner.
                while ( !(container instanceof Frame) ) {
                    container = container.getParent();
                }
                eSourceFrame = (Frame)container;                

                // Installation in the browser not possible; ask for the files in a dialog.
                new InstallDialog(eSourceFrame, url, this, jarFiles, path,
                                  NetworkUtilities.uninstallClient(jarFileNames))
                                  .setVisible(true);

                // Wait until the initialization has ended.
                while ( bInInitialize ) {
                    // prematureEnd itself blocks until bInInitialize is cleared, so this loop ends
                    // after one call.
                    if ( prematureEnd() ) { break; }
                }
            }
        }
        return;
    }

    /**
     * Polls every 500 ms until bInInitialize becomes false, or until the sleep throws. It returns
     * badState, meaning whether loading ended in a stop.
     */
    public boolean prematureEnd () {
        while ( bInInitialize ) {
            try {
                Thread.sleep(500);
            } catch (Exception excp) {
                LxmpUtils.ConsMesg("++ prematureEnd: exception = "+excp.getMessage());
                break;
            }
        }
        return badState;
    }

    /**
     * Keeps only lines with exactly three whitespace-separated tokens, such as "parser.jar 42 7",
     * and skips names starting with "#". If nothing is kept, it returns the current jarFiles with
     * columns 1 and 2 null.
     */
    private String[][] buildFileList ( String[] fileEntries ) {
        // Convert into a list with:
        //     Column 0: the filename
        //     Column 1: a value for the expected nr of lines (optional for .class file, not for .jar).
        //     Column 2: an internal timestamp (optional for .class file, not for .jar).
        StringTokenizer sepNames;
        String sTestString;
        String[] testJarFileEntry, chkJarFileEntry;
        java.util.Vector fileList = new java.util.Vector();
        for (int i=0; i<fileEntries.length; i++ ) {
            sepNames = new StringTokenizer( fileEntries[i] );
            // Lines with any other token count are dropped without notice.
            if ( sepNames.countTokens() == 3 ) {
                testJarFileEntry = new String[3];
                testJarFileEntry[0] = sepNames.nextToken();
                testJarFileEntry[0] = testJarFileEntry[0].trim();
                if ( testJarFileEntry[0].startsWith("#") ) {
                    continue;
                }
                testJarFileEntry[1] = sepNames.nextToken();
                testJarFileEntry[1] = testJarFileEntry[1].trim();
                testJarFileEntry[2] = sepNames.nextToken();
                testJarFileEntry[2] = testJarFileEntry[2].trim();
                if ( showClassPath ) {
                    LxmpUtils.ConsMesg("++ client file "+i+": "+testJarFileEntry[0]);
                }
                fileList.addElement((Object) testJarFileEntry);
           }
        }
        String[][] readJarFiles;
        int listSize = fileList.size();
        if ( listSize <= 0 ) {
            // allocate minimal block
            readJarFiles = new String[jarFiles.length][3];
            for ( int ij=0; ij<jarFiles.length; ij++ ) {
                readJarFiles[ij][0] = jarFiles[ij];
            }
        } else {
            readJarFiles = new String[listSize][3];
            for ( int ij=0; ij<listSize; ij++ ) {
                chkJarFileEntry = (String[]) fileList.elementAt(ij);
                readJarFiles[ij][0] = chkJarFileEntry[0];
                readJarFiles[ij][1] = chkJarFileEntry[1];
                readJarFiles[ij][2] = chkJarFileEntry[2];
            }
        }
        return readJarFiles;
    }

    /**
     * Besides its result, this sets bSwingDetected and sSwingMesg, which init reads later.
     */
    private boolean allFilesReferred ( String classString, String[] jarFiles ) {
        boolean allFound = true;
        jvm jvmObject = new jvm();

        for ( int i=0; i<jarFiles.length; i++ ) {
            if ( classString.indexOf(jarFiles[i]) > 0 ) {
                continue;
            }
            allFound = false;
            break;
        }
        if ( allFound ) {     // we know at least the filenames, not necessarily good
            for ( int j=0; j<jarFiles.length; j++ ) {
                if ( jarFiles[j].indexOf("swing") >= 0 ) {
                    // Only the first jar whose name contains "swing" is checked, because of the
                    // break below.
                    String sourceClass = jvmObject.checkLocationFor("/javax/swing/JDialog.class", jarFiles[j]);
                    if ( sourceClass.length() != 0 ) {    // swing found somewhere....
                        // Only the text before any '+' is compared with "OK". A "#!#" prefix marks
                        // a message rather than a location.
                        int sCindex = sourceClass.indexOf('+');
                        if ( sCindex > 0 ) {
                            sourceClass = sourceClass.substring(0, sCindex);
                        }
                        if ( ! sourceClass.equals("OK") ) {
                            if ( sourceClass.startsWith("#!#") ) {
                                sourceClass = sourceClass.substring(3);
                                sSwingMesg = "Details: "+sourceClass+".";
                            } else {
                                sSwingMesg = "Details: loaded from "+sourceClass+".";
                            }
                        }
                        // Any non-empty result sets the flag, including "OK".
                        bSwingDetected = true;
                        if ( showClassPath ) {
                            LxmpUtils.ConsMesg("++ swing check in "+jarFiles[j]+": "+sourceClass);
                        }
                    } else {
                        LxmpUtils.ConsMesg("++ swing not found in "+jarFiles[j]);
                    }
                    break;
                }
            }
        } else {
            // If not every jar is on the classpath, a loadable JButton means Swing comes from
            // somewhere else.
            if ( jvmObject.testJRE() ) {
                boolean badSwing = false;
                Object  swingObject = null;
                if ( showClassPath ) {
                    LxmpUtils.ConsMesg("IDTest: 1dot2 = true");
                }
                try {
                    swingObject = Class.forName("javax.swing.JButton");
                } catch ( NoClassDefFoundError missCE ) {
                    swingObject = null;
                } catch ( java.lang.ClassNotFoundException invClass ) {
                    swingObject = null;
                }
                if ( swingObject != null ) {
                    badSwing = true;
                }
                if ( badSwing ) {
                    LxmpUtils.DebgMesg("swing classes present outside CLASSPATH");
                    bSwingDetected = true;
                }
            } else {
                if ( showClassPath ) {
                    LxmpUtils.ConsMesg("IDTest: 1dot2 = false");
                }
            }
        }
        return allFound;
    }

    private boolean installElegant () {
        // Installation in the browser only on Windows with com.ms.util.SystemVersionManager available.
        boolean deployableElegant = false;

        String osType = NetworkUtilities.readProperty("os.name");

        // Browser installation is never used with an InstallMode other than "normal" or off
        // Windows. Otherwise it requires com.ms.util.SystemVersionManager to be loadable.
        if ( bJavaInstaller || osType.indexOf("Windows") < 0 ) {
            return deployableElegant;
        }

        Object testVersion = null;
        try {
            if ( Class.forName("com.ms.util.SystemVersionManager") != null ) {
                deployableElegant = true;
            }
        } catch ( Exception excp ) {
            deployableElegant = false;
        }
        return deployableElegant;
    }

    private int validateResult ( String fileName, String result ) {
        int status = 1;

        if ( result != null ) {
            // The first character is a flag. A leading "!" marks a failed file, and the rest is
            // the detail.
            String detail = result.substring(1);
            if ( result.startsWith("!") ) {
                status = 0;
                // The popup appears only when no Swing message is pending. Otherwise the detail
                // goes to the console.
                if ( sSwingMesg == null )
                     myMsg("File "+fileName+": "+detail);
                else System.out.println("File "+fileName+": "+detail);
            } else {
                System.out.println("IDTest on file "+fileName+": "+detail);
            }
        }
        return status;
    }

    private void myMsg ( String text ) {
        AWTMessageBox.Message(this, text, "Portal Not Loaded", 0, true);

    }

    /**
     * Marks the failure and clears bInInitialize so that waiting loops end. The reason goes to the
     * page through closePortal.
     */
    private void fullStop ( String myReason ) {
        badState = true;
        bInInitialize = false;
        obj[0] = myReason;
        window.call("closePortal", obj);
        return;
    }
}
