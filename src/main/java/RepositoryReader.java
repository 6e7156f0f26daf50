/*
 * Reads a profile's current repository over a connection and turns each colon-separated line into
 * either RepObject or ConnectionMonitor entries, dropping lines whose program type the profile
 * does not accept. Results are cached in static fields: getRepObjects reuses its cache when the
 * profile matches and the host:port is the same, and getConnectionMonitors reuses its cache on a
 * profile match alone. A cache hit returns fresh copies, while a fresh read returns the cached
 * array itself. The flag overload of getConnectionMonitors filters the monitors by tree info and
 * then reorders them with sortArray.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class RepositoryReader {
    /**
     * Last parsed repository objects; must be non-null for the getRepObjects cache to be used.
     */
    private static RepObject[] repobject = null;
    /**
     * Program types of actProfile, read once and kept until a different profile is checked.
     */
    private static String[] sPtypes = null;
    private static Profile actProfile;
    private static Profile lastRepObj = null;
    private static Profile lastQstObj = null;
    private static String sLastId = null;
    private static ConnectionMonitor[] connmonobj = null;
    private final static String delimiter = ":";

    /**
     * Returns whether programType is in the profile's program type list, reloading that list only
     * when the profile differs (by equals) from the last one checked.
     */
    private static boolean checkValidProgramType(Profile profile, String programType) {
        // If the last lookup produced no list, this also clears actProfile, so the list is read
        // again on every call.
        if ((sPtypes == null) || (actProfile == null) || !actProfile.equals(profile)) {
            actProfile = null;
            sPtypes = null;
        }

        if (actProfile == null) {
            actProfile = profile;
            sPtypes = LxmpUtils.getProgTypes(actProfile.getProgTypes());
        }

        // without known program types every type is accepted
        if (sPtypes != null) {
            for (int i = 0; i < sPtypes.length; i++) {
                if (programType.equals(sPtypes[i])) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Builds a new RepObject from the getter values, so callers get their own object rather than
     * the cached one.
     */
    private static RepObject copyRepObject(RepObject object) {
        return new RepObject(object.getTreeinfo(), object.getTemplate(),
            object.getType(), object.getComponent(), object.getQuestion(),
            object.getTimeout(), object.getGroup(), object.getdescription());
    }

    /**
     * Returns null when the repository is missing, or when no line is both non-empty and accepted.
     */
    public static RepObject[] getRepObjects(Profile profile, LxmpConnection conn) {
        // Reused for every line; each line writes all nine slots, so values from an earlier line
        // never carry over.
        String[] parts = new String[9];
        String thisId = conn.getHostAndIP() + delimiter + conn.getPort();

        if ((lastRepObj != null) && (repobject != null) && thisId.equals(sLastId)
                && lastRepObj.matchingProfiles(profile)) {
            // copy the objects
            RepObject[] theRepObjs = new RepObject[repobject.length];

            for (int i = 0; i < repobject.length; i++) {
                theRepObjs[i] = copyRepObject(repobject[i]);
            }

            return theRepObjs;
        }

        // The cache markers are updated and repobject is cleared before reading, so a failed read
        // leaves no cache for the next call to hit.
        Vector vec = new Vector();
        lastRepObj = profile;
        sLastId = thisId;
        repobject = null;
        String[] rep;

        try {
            rep = profile.getCurrentRepository(conn);

            if (rep == null) {
                return null;
            }

            repobject = new RepObject[rep.length];

            if (repobject == null) {
                return repobject;
            }

            for (int i = 0; i < rep.length; i++) {
                String line = rep[i];

                if (line.length() == 0) {
                    continue;
                }

                // StringTokenizer skips empty tokens, so a line starting with ":" would shift
                // every field left; prefixing "n" keeps the first field in slot 0, e.g. ":a:b"
                // becomes tokens "n", "a", "b". Empty fields inside a line still collapse.
                if (line.charAt(0) == delimiter.charAt(0)) {
                    line = "n" + line;
                }

                StringTokenizer tok = new StringTokenizer(line, delimiter);

                for (int j = 0; j <= 8; j++) {
                    if (tok.hasMoreTokens()) {
                        parts[j] = tok.nextToken();
                    } else {
                        parts[j] = null;
                    }
                }

                // Field 8 is the program type; lines with fewer than nine fields are always kept.
                if ((parts[8] == null) || checkValidProgramType(profile, parts[8])) {
                    // program type not always there!
                    vec.addElement(new RepObject(parts[0],
                            parts[1], parts[2], parts[3], parts[4], parts[5],
                            parts[6], parts[7]));
                }
            }
        } catch (JHLException e) {
            // After the exception, whatever was collected so far is still returned below.
            e.printStackTrace();
        }

        if (vec.size() <= 0) {
            repobject = null;
            return null;
        }

        // This array is both the cache and the return value.
        repobject = new RepObject[vec.size()];

        for (int i = 0; i < vec.size(); i++) {
            repobject[i] = (RepObject) vec.elementAt(i);
        }

        return repobject;
    }

    /**
     * Copies the cached monitor's strings and tree info but sets the folder owner from the caller,
     * so one cache serves different owners.
     */
    private static ConnectionMonitor copyQuestion(ConnectionMonitor conn, Profile profile,
            String theFolderOwner) {
        ConnectionMonitor theConn = new ConnectionMonitor();

        theConn.setTreeInfo(conn.getTreeInfo());
        theConn.setLxFolderName(new String(conn.lxFolderName));
        theConn.setQuestionComponent(new String(conn.getQuestionComponent()));
        theConn.setMonitorQuestion(new String(conn.getMonitorQuestion()));
        theConn.setQuestionGroup(new String(conn.getQuestionGroup()));
        theConn.setFolderOwner(theFolderOwner);

        return theConn;
    }

    public static ConnectionMonitor[] getConnectionMonitors(Profile profile, String theFolderOwner,
        LxmpConnection con) {
        String[] parts = new String[9];

        // Unlike getRepObjects, this cache is not keyed on the connection, so a matching profile
        // reuses the monitors even for another host.
        if ((lastQstObj != null) && (connmonobj != null) && lastQstObj.matchingProfiles(profile)) {
            // copy the objects
            ConnectionMonitor[] theConnMons = new ConnectionMonitor[connmonobj.length];

            for (int i = 0; i < connmonobj.length; i++) {
                theConnMons[i] = copyQuestion(connmonobj[i], profile, theFolderOwner);
            }

            return theConnMons;
        }

        lastQstObj = profile;
        connmonobj = null;

        try {
            String[] currep = profile.getCurrentRepository(con);

            if ((currep == null) || (currep.length <= 0)) {
                return null;
            }

            // Sized for every line; entries are filled only for accepted lines, and sum counts
            // them.
            RepositoryReader.connmonobj = new ConnectionMonitor[currep.length];

            int sum = 0;

            for (int i = 0; i < currep.length; i++) {
                String line = currep[i];

                if (line.length() == 0) {
                    continue;
                }

                if (line.charAt(0) == delimiter.charAt(0)) {
                    line = "n" + line;
                }

                StringTokenizer tok = new StringTokenizer(line, delimiter);

                for (int j = 0; j <= 8; j++) {
                    if (tok.hasMoreTokens()) {
                        parts[j] = tok.nextToken();
                    } else {
                        parts[j] = null;
                    }
                }

                if ((parts[8] == null) || checkValidProgramType(profile, parts[8])) {
                    // program type not always there!
                    connmonobj[sum] = new ConnectionMonitor();

                    // tree info: "d" -> 0, "h" -> 2, anything else -> 1
                    int info = 1;

                    if (parts[0].equalsIgnoreCase("d")) {
                        info = 0;
                    } else if (parts[0].equalsIgnoreCase("h")) {
                        info = 2;
                    }

                    connmonobj[sum].setTreeInfo(info);
                    connmonobj[sum].setLxFolderName(parts[7]);
                    connmonobj[sum].setQuestionComponent(parts[3]);
                    connmonobj[sum].setMonitorQuestion(parts[4]);
                    connmonobj[sum].setQuestionGroup(parts[6]);
                    connmonobj[sum].setFolderOwner(theFolderOwner);
                    sum++;
                }
            }

            // Shrinks the array to the accepted entries, e.g. 5 lines with 3 accepted give an
            // array of 3; no accepted lines give null.
            if (sum < currep.length) {
                if (sum <= 0) {
                    connmonobj = null;
                } else {
                    Vector v = new Vector(sum);

                    for (int j = 0; j < sum; j++) {
                        v.addElement(connmonobj[j]);
                    }

                    connmonobj = new ConnectionMonitor[sum];

                    for (int j = 0; j < sum; j++) {
                        connmonobj[j] = (ConnectionMonitor) v.elementAt(j);
                    }
                }
            }
        } catch (JHLException e) {
            // On this exception the method returns whatever connmonobj holds at that point.
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        return connmonobj;
    }

    /**
     * Keeps only monitors whose tree info equals flag (0 for "d", 2 for "h", 1 otherwise); returns
     * an empty array, not null, when nothing matches.
     */
    public static ConnectionMonitor[] getConnectionMonitors(Profile profile, String theFolderOwner,
            int flag, LxmpConnection con) {
        ConnectionMonitor[] tmpConMon = getConnectionMonitors(profile, theFolderOwner, con);

        if (tmpConMon == null) {
            return null;
        }

        int i = 0;
        Vector tmpVec = new Vector();

        for (i = 0; i < tmpConMon.length; i++) {
            if (tmpConMon[i].getTreeInfo() == flag) {
                tmpVec.addElement(tmpConMon[i]);
            }
        }

        // A new array is built, so the sort below does not reorder the cached array.
        tmpConMon = new ConnectionMonitor[tmpVec.size()];

        for (i = 0; i < tmpVec.size(); i++) {
            tmpConMon[i] = (ConnectionMonitor) tmpVec.elementAt(i);
        }

        sortArray(tmpConMon);

        return tmpConMon;
    }

    /**
     * Swaps elements in place by comparing lxFolderName with String.compareTo; every element must
     * be an LxFolder or the cast throws.
     */
    private static void sortArray(Object[] oa) {
        for (int i = 0; i < oa.length; i++) {
            String s1 = ((LxFolder) oa[i]).lxFolderName;

            for (int x = 0; x < oa.length; x++) {
                String s2 = ((LxFolder) oa[x]).lxFolderName;

                if (s1.compareTo(s2) <= 0) {
                    Object dummy = oa[i];
                    oa[i] = oa[x];
                    oa[x] = dummy;
                }
            }
        }
    }
}
