import java.util.Vector;

/** Class used to access the portal options from the server
 *  Each instance of this class will make a copy from the internal stored data.
 */
public class Parameters {
	private static int iPartner = -1;
	private static Vector services = new Vector();
	private static Vector partners = new Vector();
	private final static String sFile = "profiles/admin/options.txt";
	private static boolean bDataRead = false;
	
	// Local variables to be used while editing the optional data
	private Vector pServices = new Vector();
	private Vector pPartners;
	private int pInx;
	
	// OS type of the portal server
	private static String osType;
	
	/**
	 * Service entries are copied into new arrays so editing them cannot change the shared list.
	 * Nothing is read from the server here, so the copy may be empty.
	 */
	public Parameters() {
		for (int i=0; i < services.size(); i++) {
			String[] item = (String[])services.elementAt(i);
			String[] it = new String[2];
			it[0] = new String(item[0]);
			it[1] = new String(item[1]);
			pServices.addElement(it);
		}
		
		pPartners = new Vector();	// Contains Strings
		for (int i=0; i < partners.size(); i++) {
			pPartners.addElement(partners.elementAt(i));
		}
		pInx = iPartner;
	}

	/**
	 * Lines read "kind;option;value", plain or base64 with a "#!" prefix, e.g. "service;1;Mail"
	 * gives {"Mail","1"}. Each count must match its list size, else both lists are cleared; a
	 * missing count stays -1 and so always fails.
	 */
	private void readData() {
		boolean bOk = true;
		int nrPart = -1;
		int nrServ = -1;
		
		// Without a login bDataRead stays false, so the next call tries again.
		if (LxPortal.lxmpLogin == null) {
			iPartner = -1;
			services.removeAllElements();
			partners.removeAllElements();
			return;
		}
		
		LxmpConnection lxmp = LxPortal.lxmpLogin;	// Don't clear this one !
		try {
			if (lxmp.isServerFile(sFile)) {
				getFilefromServer conn = new getFilefromServer(lxmp, sFile);
				if (conn.getError() == null) {
					String s;
					while ((s = conn.readLine()) != null) {
						if (s.length() <= 0) continue;
						s = inputLine(s);
						int p = s.indexOf(";");
						// Skips lines with no ';' or that start with one.
						if (p <= 0) continue;
						String txt = s.substring(0, p).trim();
						String remain = s.substring(p+1).trim();
						p = remain.indexOf(";");
						if (p <= 0) continue;
						String options = remain.substring(0, p).trim();
						String value = remain.substring(p+1).trim();
						if (txt.equalsIgnoreCase("count")) {
							// A non-numeric count ends the reading through the catch below; the
							// count check then decides.
							int nr = new Integer(value).intValue();
							if (options.equals("services")) {
								if (nrServ < 0) nrServ = nr;
								else bOk = false;
							} else if (options.equals("partners")) {
								if (nrPart < 0) nrPart = nr;
								else bOk = false;
							} else bOk = false;
						} else if (txt.equalsIgnoreCase("service")) {
							String[] item = new String[2];
							String enabled = "0";
							// Any option other than "1" means disabled.
							if (options.equals("1")) enabled = "1";
							item[0] = value;
							item[1] = enabled;
							services.addElement(item);
						} else if (txt.equalsIgnoreCase("partner")) {
							partners.addElement(value);
							// Only the first partner marked "1" is selected.
							if (iPartner < 0 && options.equals("1")) iPartner = partners.size()-1;
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();			
		}
		
		if (bOk) {
			if (services.size() != nrServ) bOk = false;
			if (partners.size() != nrPart) bOk = false;
		}
		// Set even on failure, so the file is not read again.
		bDataRead = true;
		if (!bOk) {
			iPartner = -1;
			services.removeAllElements();
			partners.removeAllElements();
		}
	}

	public String getPartnerName() {
		String s = null;
		if (!bDataRead) readData();
		if (iPartner >= 0 && iPartner < partners.size()) s = (String)partners.elementAt(iPartner);
		return s;
	}

	/** Add additional service; 
	 *  when service already exists a new entry is not made
	 */
	public void addService(String srv) {
		// Changes the shared list, not this instance's edit copy.
		if (!bDataRead) readData();
		int index = -1;
		for (int ic=0; ic < services.size(); ic++) {
			String[] data = (String[])services.elementAt(ic);
			if (data[0].equals(srv)) {
				index = ic;
				break;
			}
		}
		if (index < 0) {	// New service
			String[] data = new String[2];
			data[0] = srv;
			data[1] = "0";	// Disabled
			services.addElement(data);
		}
	}
	
	/** Return true when service is enabled (the service must exist in the list)
	 *  Returns false when the service does not exist, or the service is disabled
	 */
	public boolean serviceEnabled(String service) {
		boolean bEnabled = false;
		
		if (!bDataRead) readData();
		for (int i=0; i < services.size(); i++) {
			String[] item = (String[])services.elementAt(i);
			if (item[0].equals(service)) {
				if (item[1].equals("1")) bEnabled = true;
				break;
			}
		}
		return bEnabled;
	}

	/** Create a table for display in a table dialog:
	 *         {service_name   #boolean}
	 *  @return null=No services exist; table data otherwise
	 */
	public Object[][] buildServiceTable() {
		if (!bDataRead) readData();
		if (services.size() <= 0) return null;
		Object[][] data = new Object[services.size()][2];
		for (int ic=0; ic < services.size(); ic++) {
			String[] item = (String[])services.elementAt(ic);
			boolean bChecked = false;
			if (item[1].equals("1")) bChecked = true;
			data[ic][0] = item[0];
			data[ic][1] = (bChecked)? Boolean.TRUE: Boolean.FALSE;
		}
		return data;
	}
	
	/** Return number of optional services installed.
	 *  Only valid after calling buildServiceTable()
	 */
	public int nrOptionalServices() {
		return services.size();
	}

	/** Checks the data in this class to see if it differs from the current active data
	 */
	public boolean dataChanged() {
		boolean bChanged = false;
		
		// Partners are compared in order, so a reordering counts as a change.
		if (iPartner != pInx || partners.size() != pPartners.size()) bChanged = true;
		else {
			for (int i=0; i < partners.size(); i++) {
				String pr1 = (String)partners.elementAt(i);
				String pr2 = (String)pPartners.elementAt(i);
				if (!pr1.equals(pr2)) {
					bChanged = true;
					break;
				}
			}
		}
		if (bChanged) return bChanged;	// Nothing more to be checked
		
		if (services.size() != pServices.size()) bChanged = true;
		else {
			for (int i=0; i < services.size(); i++) {
				String[] item1 = (String[])services.elementAt(i);
				String[] item2 = (String[])pServices.elementAt(i);
				if (!item1[0].equals(item2[0]) ||
				    !item1[1].equals(item2[1])) {
					bChanged = true;
					break;
				}
			}
		}
		return bChanged;
	}
	
	/** Add partner to the local partner list.
	 *  @return false when partner already exist; true was added.
	 */
	public boolean addPartner(String partner) {
		for (int i=0; i < pPartners.size(); i++) {
			String pr = (String)pPartners.elementAt(i);
			if (pr.equals(partner)) return false;	// Already in the list; don't add
		}
		pPartners.addElement(partner);
		return true;
	}
	
	/** Delete the entry at index; if this was the selected one, then -1 becomes the selected index.
	 *  @return true when deleted the last selected partner 
	 */
	public boolean deletePartner(int index) {
		boolean bReset = false;
		
		if (index >= 0 && index < pPartners.size()) {
			if (pInx == index) {
				bReset = true;
				pInx = -1;
			} else if (index < pInx) pInx--;
			pPartners.removeElementAt(index);
		}
		return bReset;
	}
	
	/** Select the partner at index; an invalid index selects none.
	 */
	public void setSelectedPartner(int index) {
		if (index < 0 || index >= pPartners.size()) index = -1;
		pInx = index;
	}
	
	/** @return  <b>null</b> when none is selected
	 */
	public String getSelectedPartnerName() {
		if (pInx < 0 || pInx >= pPartners.size()) return null;
		return (String)pPartners.elementAt(pInx);
	}
	
	/** Returns a vector object with the partnernames.
	 */
	public Vector getPartners() {
		// Returns the live edit list, or null when it is empty.
		if (pPartners.size() <= 0) return null;
		return pPartners;
	}
	
	private static String inputLine(String lineStr) {
		// "#!" lines are base64-decoded; outputLine always writes this form.
		if (lineStr.startsWith("#!")) lineStr = new String(MimeEncoder.decodeB64(lineStr.substring(2)));
		return lineStr;
	}
	
	private void outputLine(Vector v, String part) {
		part = new String(MimeEncoder.encodeB64(part.getBytes()));
		part = "#!"+part;
		v.addElement(part);
	}
	
	/** save the service data to this class */
	public void saveServiceData(Object[][] data) {
		for (int i=0; i < pServices.size(); i++) {
			String[] item = (String[])pServices.elementAt(i);
			String enabled = "0";
			if (data[i][1].toString().equalsIgnoreCase("true")) enabled = "1";
			item[1] = enabled;
			pServices.setElementAt(item, i);
		}
	}
	
	/**
	 * Writes the counts, a blank line, the partners, a blank line and the services. The shared
	 * lists are updated before the write, so they change even when it fails; only a writeFile
	 * result of 0 counts as success.
	 */
	public boolean saveData() {
		Vector data = new Vector();
		String txt;
		boolean status = false;

		txt = "count;services;"+pServices.size();
		outputLine(data, txt);
		txt = "count;partners;"+pPartners.size();
		outputLine(data, txt);
		data.addElement("");	// Add empty line
		
		partners.removeAllElements();
		for (int ic=0; ic < pPartners.size(); ic++) {
			String line, pr = (String)pPartners.elementAt(ic);
			partners.addElement(pr);
			line = "0";
			if (ic == pInx) line = "1";
			txt = "partner;"+line+";"+pr;
			outputLine(data, txt);
		}

		if (data.size() > 0) data.addElement("");	// Empty line
		
		iPartner = pInx;
		services.removeAllElements();
		for (int ic=0; ic < pServices.size(); ic++) {
			String[] item = (String[])pServices.elementAt(ic);
			// a copy, so later edits of this instance still differ from the shared list
			services.addElement(new String[] {item[0], item[1]});
			txt = "service;"+item[1]+";"+item[0];
			outputLine(data, txt);
		}

		LxmpConnection lxmp = new LxmpConnection();
		try {
			status = lxmp.openLxmpConnection();
		} catch(Exception ex) {}
		if (status) {
			String fname = sFile;
			int iErr = lxmp.writeFile(data, fname);
			status = (iErr == 0);
		}
		lxmp.closeLxmpConnection();
		return status;
	}

	/** Returns the type of the Operating System of the portal server
	 * 
	 * @return OS type
	 */
	public static String getOStype(){
		// Cached after the first call, which needs a login.
		if (osType == null) osType = LxPortal.lxmpLogin.getOStype();
		return osType;
	}

	/** Checks the OS type of the portal server.
	 * 
	 * @return true if parameter 'type' equals current OS, otherwise false
	 */
	public static boolean matchOStype(String type){
		if(LxPortal.lxmpLogin == null) return false;
		if (osType == null) osType = LxPortal.lxmpLogin.getOStype();
		return osType.equalsIgnoreCase(type);
	}
}
