import java.util.Enumeration;
import java.util.Vector;

/**
 * Folder tree printer: writes the tree as the XML that TestTree.buildTree reads back
 * (profiles/<user>/run-time.xml) and builds console dumps of a folder and of the server table.
 */
public class prFolder
{
	private static final String[] CHANNEL_TYPES = { null, "free", "subscribed", "demo", "customized" };

	/**
	 * One String per line: a root element holding one "folder" element for root. Key elements
	 * come first and child folders follow. null when there is no tree.
	 */
	public Vector folderToXml(Folder root)
	{
		if (root == null)
			return null;
		Vector v = new Vector();
		v.addElement("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		v.addElement("<portal>");
		writeFolder(v, root, "\t");
		v.addElement("</portal>");
		return v;
	}

	private void writeFolder(Vector v, Folder f, String ind)
	{
		int type = f.getFolderType();
		String attr = "";
		if (type == 13)
		{
			// read back as new OutPost(hostAlias, host, port, outAlias, pw, null): hostAlias is the
			// server's IP field, outAlias the user, pw the server's token (logon without asking)
			OutPost op = (OutPost) f;
			String ip = op.getIPAddress();
			if (ip == null)
				ip = op.getRemoteHost();
			attr = op.getUserName() + "###" + op.getRemoteHost() + "###" + op.getRemotePort() + "###" + ip;
			if (!empty(op.getPassword()))
				attr += "###" + op.getPassword();
		}
		else if (type == 15)
			attr = ((Configuration) f).getServerFileName();
		if (attr != null && attr.length() > 0)
			attr = " attr=\"" + esc(attr) + "\"";
		else
			attr = "";
		// The open tag stays alone on its line, so the element's first child is always a text node
		// (fillParameters reads getFirstChild() of every element, folders included).
		v.addElement(ind + "<folder type=\"" + type + "\"" + attr + ">");

		String in = ind + "\t";
		// desc first: it also resets the share name, which SHRname then sets
		key(v, in, "desc", f.lxFolderName);
		if (type != 10)		// a monitor's target comes from presetParams, and its parameters are computed
			v.addElement(in + startup(f));
		if (f instanceof ServiceFolder)
		{
			// after startup, which clears the service details of a type 14 folder
			ServiceFolder sf = (ServiceFolder) f;
			key(v, in, "SRVfld", nz(sf.getServiceFile()) + "###" + nz(sf.getServiceType()) + "###"
				+ sf.getMaxCompanies() + "###" + nz(sf.getSubDirectory()));
		}
		String small = f.getIconURLString(LxFolder.URL_SMALL);
		String close = f.getIconURLString(LxFolder.URL_CLOSE);
		key(v, in, "bigicon", f.getIconURLString(LxFolder.URL_BIG));
		key(v, in, "smalliconopen", small);
		if (close != null && !close.equals(small))
			key(v, in, "smalliconclose", close);
		if (f.hasShortCut())
			key(v, in, "shortcut", "true");
		key(v, in, "owner", f.getFolderOwner());
		if (isSingleExec(f))
			key(v, in, "singleexec", "true");

		if (f instanceof Channel)
		{
			Channel chn = (Channel) f;
			int ct = chn.getChannelType();
			if (ct > 0 && ct < CHANNEL_TYPES.length)
				key(v, in, "channeltype", CHANNEL_TYPES[ct]);
			key(v, in, "CHNplan", chn.getChannelPlanName());
		}
		if (f instanceof ConnectionMonitor)
		{
			// "info#question#group#component"; an absent field is a blank that the reader drops
			ConnectionMonitor cm = (ConnectionMonitor) f;
			key(v, in, "Qdata", cm.getTreeInfo() + "#" + nz(cm.getMonitorQuestion()) + "#"
				+ nz(cm.getQuestionGroup()) + "#" + nz(cm.getQuestionComponent()));
		}
		if (f instanceof ConnectionService)
			key(v, in, "CSplan", ((ConnectionService) f).getPlanName());
		if (f instanceof ConnectionFolder)
			key(v, in, "CFprofile", profile(((ConnectionFolder) f).getConnectionProfile()));

		key(v, in, "SHRname", f.sharename);	// null while it equals the folder name
		Vector perm = f.getFolderPermissions();
		for (int i = 0; i < perm.size(); i++)
			key(v, in, "SHRdet", (String) perm.elementAt(i));
		String fp = "";
		for (int i = 0; i < 6; i++)
			fp += f.ownedProps[i] ? "1" : "0";
		key(v, in, "fldperm", fp);

		// Every folder is listed by id, so trashed folders find their old and previous parents
		String data = "" + f.getIdNumber();
		if (f.getPrevParent() != null || f.getOldParent() != null)
			data += "##" + f.getPrevIndex() + "##" + idOf(f.getOldParent()) + "##" + idOf(f.getPrevParent());
		key(v, in, "lxfData", data);

		Enumeration en = f.children();
		while (en.hasMoreElements())
		{
			Folder child = (Folder) en.nextElement();
			if (child.getFolderType() != 11)		// the neighborhood is rebuilt at start-up
				writeFolder(v, child, in);
		}
		// Every key and child folder sets open-enabled again, so this has to be the last element
		if (!f.getOpenEnabled())
			key(v, in, "lxfOpen", "false");
		v.addElement(ind + "</folder>");
	}

	private String startup(Folder f)
	{
		String type = "other";
		String value = "none";
		int tt = f.getTargetType();
		if (tt == LxFolder.TARGET_URL)
		{
			type = "url";
			value = f.getLinkURLString();
			if (value == null || value.trim().length() <= 0)
				value = " ";		// read back as no URL
		}
		else if (tt == LxFolder.TARGET_APPLET && f.getTargetApplet() != null)
		{
			type = "applet";
			value = f.getTargetApplet();
		}
		String s = "<startup type=\"" + type + "\"";
		if (f.getAppletParameters() != null)
			s += " parameters=\"" + esc(f.getAppletParameters()) + "\"";
		return s + ">" + esc(value) + "</startup>";
	}

	// "name###template###type[###progtype...]"; needs all three fields to be read back
	private String profile(Profile p)
	{
		if (p == null || empty(p.getProfileName()) || empty(p.getProfileTemplate()) || empty(p.getProfileType()))
			return null;
		String s = p.getProfileName() + "###" + p.getProfileTemplate() + "###" + p.getProfileType();
		String[] pt = LxmpUtils.getProgTypes(p.getProgTypes());	// split at the \002 \000 separator
		for (int i = 0; pt != null && i < pt.length; i++)
			s += "###" + pt[i];
		return s;
	}

	private String idOf(LxFolder f)
	{
		return f == null ? "0" : "" + f.getIdNumber();
	}

	// LxFolder has no getter for the single-exec flag; getValues() reports it
	private boolean isSingleExec(Folder f)
	{
		return f.srvRef != null && f.getValues().indexOf("\n SingleExec  - true") >= 0;
	}

	private boolean empty(String s)
	{
		return s == null || s.length() <= 0;
	}

	private String nz(String s)
	{
		return empty(s) ? " " : s;
	}

	// No empty elements: the reader takes the value from the element's first child
	private void key(Vector v, String ind, String name, String value)
	{
		if (!empty(value))
			v.addElement(ind + "<" + name + ">" + esc(value) + "</" + name + ">");
	}

	// Markup characters become entities. Control and non-ASCII characters become character
	// references, so the file is plain ASCII whatever charset writeFile uses and attribute values
	// keep their tabs and line breaks.
	private String esc(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '"')
				b.append("&quot;");
			else if (c == '\'')
				b.append("&apos;");
			else if (c < 32 || c > 126)
			{
				int cp = s.codePointAt(i);
				b.append("&#").append(cp).append(';');
				if (cp > 0xFFFF)
					i++;
			}
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * Text for the console: the folder's values from LxFolder.getValues(), which needs a server
	 * reference.
	 */
	public String dumpFolder(Folder f)
	{
		String s = "++ dumpFolder: " + f.lxFolderName;
		if (f.srvRef == null)
			return s + "\n name        - " + f.lxFolderName + "\n folderType  - " + f.getFolderType()
				+ "\n srvRef      - null";
		return s + f.getValues();
	}

	/**
	 * Debug listing of root.vAllServers. With flag set the tree is checked against the table too:
	 * each server shows how many folders refer to it, and folders whose server is not in the
	 * table are listed.
	 */
	public void dumpAllServers(Folder root, boolean flag)
	{
		Vector vs = root.vAllServers;
		if (vs == null)
		{
			LxmpUtils.DebgMesg("++ dumpAllServers: no server table in " + root.lxFolderName);
			return;
		}
		int[] cnt = new int[vs.size()];
		if (flag)
		{
			Enumeration en = root.depthFirstEnumeration();
			while (en.hasMoreElements())
			{
				LxFolder lf = (LxFolder) en.nextElement();
				int k = (lf.srvRef == null) ? -1 : vs.indexOf(lf.srvRef);
				if (k >= 0)
					cnt[k]++;
				else
					LxmpUtils.DebgMesg("++ dumpAllServers: folder " + lf.lxFolderName + " -> "
						+ (lf.srvRef == null ? "no server" : "unlisted server " + lf.srvRef.getHostAndPort()));
			}
		}
		LxmpUtils.DebgMesg("++ dumpAllServers: " + vs.size() + " server(s)");
		for (int i = 0; i < vs.size(); i++)
		{
			ServerInfo si = (ServerInfo) vs.elementAt(i);
			String s = "   [" + i + "] " + si.getHostAndPort() + "; ip = " + si.getIPAddress()
				+ (si.isRemote() ? "; remote" : "; local");
			if (flag)
				s += "; folders = " + cnt[i];
			LxmpUtils.DebgMesg(s);
		}
	}
}
