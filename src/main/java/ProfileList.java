import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Class which retrieves the list of existing connections (profiles).<br><br>
 *
 *  The class is a wrapper around the commands
 *  <code>LCM_ExistingProfiles()</code> and <code>LCM_GetProfileInfo()</code>.
 *  The results are encapsulated in a Vector, so all data can be retrieved via
 *  a nice Java interface. Furthermore, the class provides options to filter the
 *  contents of the list of connections on the basis of strings that must match
 *  the end of each profile name.<br><br>
 *
 *  Additionally, this class takes care of refreshing the contents, whenever new
 *  information is needed.<br><br>
 *
 *  @see LxmpConnection
 */

public class ProfileList {

    private Vector profileList;
    private Vector longList;
    private Vector detailsList;
    private String[] profileArr;

    private LxmpConnection lxmp;
    private String lastError;
    private int iLongFormat;

    /*
     * Constructor needs an LxmpConnection object.
     */
    public ProfileList(LxmpConnection l, int format) {
	lxmp = l;
	iLongFormat = format;
    }

    /*
     * 'Public' methods:
     * --------------------------------------------------------------------------
     */

    public  String getProfileName(int index) {
	String profile = null;
	if (profileList != null) {
	    if ((index >= 0) && (index < profileList.size())) {
		profile = (String) profileList.elementAt(index);
	    }
	}

	return profile;
    }

    public void removeFromList(int index) {
	if (profileList != null) {
	    if ((index >= 0) && (index < profileList.size())) {
		profileList.removeElementAt(index);
		if (detailsList != null) {
		    detailsList.removeElementAt(index);
		}
	    }
	}
    }

    /**
     * Returns the number of connections in the list.
     * <br>Make a call to <code>getProfiles()</code> first to fill the list.<br><br>
     *
     * @return Number of connections in the list.
     * @see #getProfiles
     */
    public int getNrConnections() {
	int nr = 0;

	if (profileList != null) nr = profileList.size();

	return nr;
    }

    public Profile getProfileObj(int index) throws JHLException {
	Profile p = null;
	if (profileList != null) {
	    if ((index >= 0) && (index < profileList.size())) {
		String PName = (String) profileList.elementAt(index);
		if (iLongFormat != 0) {
		    String[] details = (String[]) detailsList.elementAt(index);
		    p = Profile.makeProfile(details, lxmp);
		}
		else
		    p = Profile.getProfileObj(PName, lxmp);
	    }
	}

	return p;
    }

    /*
     * excludedByFilter:
     *   Returns false only if the value is longer than flen and its last flen
     *   characters equal the filter (case-insensitive).
     */
    private boolean excludedByFilter(String value, String filter, int flen) {
	boolean ok = true;
	int vlen;

	vlen = value.length();
	if (vlen > flen) {
	    String matchPart = value.substring(vlen - flen);
	    if (matchPart.equalsIgnoreCase(filter)) ok = false;
	}

	return ok;
    }

    /**
     * Fills internal list according to the supplied filter(s).
     * A profile is kept if its name ends with the first filter, or with the
     * second filter when that one is not empty.
     *
     * @param f1  First name suffix filter.
     * @param f2  Second name suffix filter, may be <code>null</code>.
     *
     * @return Number of connections available in the list, or <code>-1</code> if failed.
     */
    public int getProfiles(String f1, String f2) {
	LxmpUtils.DebgMesg("getProfiles: f1 = " +f1+ "; f2 = " +f2);
	profileList = null;
	longList = null;
	detailsList = null;

	int flen1 = f1.length();
	int flen2 = 0;
	if (f2 != null) flen2 = f2.length();

	try {
	    refreshList();
	} catch (JHLException ex) {
	    if (lxmp.getErrorInfo() == null)
		lastError = ex.getMessage();
	    else lastError = lxmp.getErrorText();
	}

	if (lastError != null) return -1;

	if (iLongFormat == 0) {
	    if (profileArr != null) {
		profileList = new Vector();
		for (int i = 0; i < profileArr.length; i++) {
		    if (!excludedByFilter(profileArr[i], f1, flen1) ||
			((flen2 != 0) && !excludedByFilter(profileArr[i], f2, flen2))) {
		    profileList.addElement(profileArr[i]);
		    }
		}

		if (profileList.size() <= 0) {
		    profileList = null;
		}
	    }
	}
	else {
	    if (longList != null) {
		profileList = new Vector();
		detailsList = new Vector();
		for (int i = 0; i < longList.size(); i++) {
		    String[] info = (String[]) longList.elementAt(i);
		    if (!excludedByFilter(info[0], f1, flen1) ||
			((flen2 != 0) && !excludedByFilter(info[0], f2, flen2))) {
			profileList.addElement(new String(info[0]));
			detailsList.addElement(info);
		    }
		}
		if (profileList.size() <= 0) {
		    profileList = null;
		    detailsList = null;
		}
	    }
	}

	int nrConnections = 0;
	if (profileList != null) nrConnections = profileList.size();
	LxmpUtils.DebgMesg("getProfiles: " +nrConnections+
			   " connections found");

	return nrConnections;
    }

    /*
     * Private methods:
     * --------------------------------------------------------------------------
     */

    private void refreshList() throws JHLException {
	profileArr = null;
	lastError = null;
	String fname = null;
	try {
	    if (iLongFormat == 0)
		fname = lxmp.LCM_ExistingProfiles();
	    else
		fname = lxmp.LCM_GetProfileInfo("_ALL_");
	} catch (IOException ie) {
	    throw new JHLException("IOException while retrieving existing "+
				   "connections");
	}

	if (fname == null) {
	    if (lxmp.getErrorInfo() == null)
		lastError = "No connections available";
	    else lastError = lxmp.getErrorText();
	    return;
	}

	if (iLongFormat == 0) {
	    profileArr = LxmpUtils.fileLineintoString(lxmp, fname);
	    if (profileArr == null)
		lastError = "No connections available";
	    return;
	}

	Vector v = new Vector();
	String[] info;
	getFilefromServer fd = new getFilefromServer(lxmp, fname);
	if (fd.getError() != null) {
	    String err = fd.getError();
	    LxmpUtils.DebgMesg("ProfileList.refreshList (" +fname+
			       ") failed\nDetails: " +err);
	    throw new JHLException(err);
	}

	try {
	    String line;

	    // Fields in each line are separated by the \u0001 character
	    char sep[] = { '\u0001' };
	    String data_delim = new String(sep);

	    while ((line = fd.readLine()) != null) {
		StringTokenizer st = new StringTokenizer(line, data_delim);
		info = new String[4];
		for (int j = 0; j < 4; j++) {
		    if (st.hasMoreTokens()) info[j] = st.nextToken();
		    else info[j] = null;
		}
		v.addElement(info);
	    }
	} catch (Exception ex) {
	    LxmpUtils.ConsMesg("Exception reported in ProfileList.refreshList");
	    LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(ex));
	    lastError = "Error while reading existing connections";
	}
	if (v.size() > 0) longList = v;
	else longList = null;
    }

    public String getErrorDetails() {
	return lastError;
    }
}
