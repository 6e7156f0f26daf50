/*
 * Reports on the running Java VM from an applet. The constructor fills the VM version and name
 * from system properties, and the getters combine these with the runtime and class-format
 * versions, which are read again on each call. testJRE probes java.lang.Class by reflection for
 * getProtectionDomain, and checkLocationFor falls back on that probe when it cannot find a
 * resource.
 */
import java.applet.Applet;
import java.lang.reflect.Method;
import java.net.URL;

public class jvm extends Applet {

    private int iBuildIncrement;
    private String sVersion;
    private String sDescr = "???";
    private String jreVersion;
    private String clsVersion;
    private boolean bPlugIn;
    private boolean is1dot2 = true;
    static Class javaLangClass;


public jvm() {
    super();
        // no plugin version information is available
        Object vmData = null;
        // Because vmData is null the first branch runs, so bPlugIn is true and the version fields
        // come from the java.vm.version and java.vm.name properties.
        bPlugIn = true;
        if (vmData == null) {
            sVersion = readProperty("java.vm.version");
            sDescr = readProperty("java.vm.name");
        } else {
            bPlugIn = false;
            int iMajor = new Integer(GetPropertyOfVM("MajorVersion")).intValue();
            int iMinor = new Integer(GetPropertyOfVM("MinorVersion")).intValue();
            iBuildIncrement = new Integer(GetPropertyOfVM("BuildIncrement")).intValue();
            int iBuildNumber = new Integer(GetPropertyOfVM("BuildNumber")).intValue();
            sDescr = GetPropertyOfVM("Description");
            sVersion = iMajor + "." + iMinor + "."
                     + iBuildNumber + "." + iBuildIncrement;
        }
}
/**
 * Prints the property name and the result to standard output. The "???" default survives only when
 * getProperty throws; a missing property yields null.
 */
private String readProperty(String sProp) {
        String sRes = "???";
        System.out.println("jvm.readProperty"
                + "; sProp="+sProp);
        try {
           sRes = System.getProperty(sProp);
        } catch (Exception e) {
        }
        System.out.println("jvm.readProperty"
                + "; sRes="+sRes);

        return sRes;
}
    // placeholder: always reports "0"
    private String GetPropertyOfVM(String property) {
        return String.valueOf(0);
    }
    public boolean isPluginSupported() {
        return true;
    }

    public String getVersionDetails() {
        return sVersion+ " ["+sDescr+"]";
    }
public boolean checkBuild(int iBuild) {
        boolean bRes = false;;
        if (!bPlugIn && iBuildIncrement >= iBuild) {
            bRes = true;
        }
        return bRes;
}
public boolean hasPlugin() {
        return bPlugIn;
}
private void getJreDetails() {
        jreVersion = readProperty("java.version");
        clsVersion = readProperty("java.class.version");
}
/**
 * With runtime version A and class version B the result is "A [B]". A null runtime version becomes
 * "???", and a null class version drops the bracket.
 */
public String getJreVersion() {
        getJreDetails();
        String sVers = jreVersion;
        if (sVers == null) sVers = "???";
        if (clsVersion != null) sVers += " ["+clsVersion+"]";
        return sVers;
}
public String[] getJavaDetails() {
       String[] jvmDetails = new String[4];
       getJreDetails();
       jvmDetails[0] = sVersion;
       jvmDetails[1] = sDescr;
       jvmDetails[2] = jreVersion;
       jvmDetails[3] = clsVersion;
       return jvmDetails;
}

    public boolean testJRE() {
        try {
            // The Class object is cached in the static field after the first lookup. A null
            // parameter list asks for the no-argument method.
            Class cls = (javaLangClass == null) ? (javaLangClass = jvm.classForName("java.lang.Class")) : javaLangClass;
            Method m = cls.getMethod("getProtectionDomain",  null );
            if (m == null) is1dot2 = false;
        } catch (NoSuchMethodException e) {
           // is1dot2 starts true and is never reset, so once a probe fails every later call
           // returns false.
           is1dot2 = false; // old JRE
        }
        return is1dot2;
}
    /**
     * Every failure message starts with "#!#". A found resource returns its file path only if that
     * path contains cont, so a path ending "x.jar!/a.class" with cont "x.jar" is returned as it
     * is. A missing resource returns "OK" when the runtime probe succeeds.
     */
    public String checkLocationFor(String sThis, String cont) {

        String fULL = "#!#"+sThis+" not found";

        URL url = getClass().getResource(sThis);

        if (url != null) {
        	// resource found, may be in a jar or a directory

                fULL = url.getFile();
                if (fULL == null) {
                    fULL = "#!#no file for "+sThis;
                } else if (fULL.indexOf(cont) < 0) {
                    fULL = "#!#"+sThis+" not detected in "+cont;
                }
        } else {
                // check for a Java 2 runtime
                if (testJRE()) fULL = "OK";
        }
        return fULL;
    }

/**
     Call the Class.forName(String) method.

@param  className The fully qualified name of the desired class.

@return The class object value.

@exception NoClassDefFoundError

**/
 static Class classForName(String className) {

   try {
     return Class.forName(className);
   } catch (ClassNotFoundException ecp) {
     // Rethrown as an unchecked error so callers such as testJRE need no handler for
     // ClassNotFoundException.
     throw new NoClassDefFoundError(ecp.getMessage());
   }
 }
}
