/*
 * Reads ComponentList.xml through LxmpUtils and turns each top-level section (channels,
 * connection_services, monitor_groups, webapps, folders, services) into typed Folder arrays,
 * channel and connection filters, and a table of service definitions. The constructor walks those
 * sections in document order and clears the shared vector vcomponents before each one. The fill
 * methods then create one configured Folder per component and template into that vector, and the
 * constructor copies it into the field for that section. CommonParam parses one element's
 * attributes, takes defaults from a preceding attributes element, and writes them onto each
 * Folder. The public getters only read the results, returning null for any section that was absent
 * or never reached.
 */
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentList
{
	/**
	 * Scratch list shared by the fill methods and getFolderBasedonType; it holds only the Folders
	 * of the section being parsed, so its contents are meaningful only until the next section
	 * starts.
	 */
	private Vector vcomponents;
	private ConnectionService[] monitorgroups;
	private ConnectionService[] connections;
	private Web[] webapplications;
	private Folder[] fldAttributes;
	private ChannelFilter channelfilter;
	private ConnectionFilter connectionfilter;
	private ConnectionFilter monitorfilter;
	private ServiceFolder[] serviceFolders;
	/**
	 * One row per service component, in the order {component text, param attribute, type
	 * attribute}; getServiceData searches column 0 and returns the other two columns.
	 */
	private String[][] servDefs;

	/**
	 * Collects every component marked optional in its install attribute, and decides through
	 * serviceEnabled whether that component is kept.
	 */
	private Parameters optionalServices = new Parameters();

	/**
	 * Leaves every field null, so each getter returns null and getServiceData returns null.
	 */
	public ComponentList()
	{
	}

/**
 *	Creates the ComponentList by parsing ComponentList.xml.
 *	@param	connection is the connection to read from; the default login is used when null.
 */
	public ComponentList(String hostName, LxmpConnection connection)
	{
		vcomponents = new Vector();

		try
		{
			LxmpUtils utils = new LxmpUtils();

			// Falls back to the shared login held by LxPortal when the caller passes no
			// connection.
			if (connection==null)
				connection = LxPortal.lxmpLogin;

			// On a parse failure the constructor returns before any section is read, so every
			// array and filter stays null.
			if (!utils.parseFile(connection, "ComponentList.xml", false))
			{
				LxmpUtils.ConsMesg("Failed to parse file ComponentList.xml");
				Thread.dumpStack();
				return;
			}

			NodeList componentlist = utils.elem.getChildNodes();
			int size = componentlist.getLength();

			for (int si = 0; si < size; si++)
			{
				Node node = componentlist.item(si);
				short nodetype = node.getNodeType();

				if (nodetype != Node.ELEMENT_NODE)
					continue;

				// Each section starts from an empty vector, so the copy loops below see only the
				// components of the current element.
				vcomponents.removeAllElements();

				if (node.getNodeName().equalsIgnoreCase("channels"))
				{
					fillChannels(node);
					// Inside channels, a servchannels list moves the channels gathered so far into
					// channelfilter, then fills the vector with ServiceFolders; a ServiceFolder at
					// index 0 therefore means that path was taken.
					if (vcomponents.size() > 0 && vcomponents.elementAt(0) instanceof ServiceFolder)
					{
						serviceFolders = new ServiceFolder[vcomponents.size()];
						for (int i = 0; i < serviceFolders.length; i++)
							serviceFolders[i] = (ServiceFolder) vcomponents.elementAt(i);
					}
					else
					{
						Channel[] cs = new Channel[vcomponents.size()];
						for (int i = 0; i < cs.length; i++)
							cs[i] = (Channel) vcomponents.elementAt(i);
						channelfilter = new ChannelFilter(cs);
					}
				}
				else if (node.getNodeName().equalsIgnoreCase("connection_services"))
				{
					fillChannelsChild(node);
					connections = new ConnectionService[vcomponents.size()];
					for (int i = 0; i < connections.length; i++)
						connections[i] =
								(ConnectionService) vcomponents.elementAt(i);
					connectionfilter = new ConnectionFilter(connections);
				}
				else if (node.getNodeName().equalsIgnoreCase("monitor_groups"))
				{
					fillChannelsChild(node);
					monitorgroups = new ConnectionService[vcomponents.size()];
					for (int i = 0; i < monitorgroups.length; i++)
						monitorgroups[i] =
								(ConnectionService) vcomponents.elementAt(i);
					monitorfilter = new ConnectionFilter(monitorgroups);
				}
				else if (node.getNodeName().equalsIgnoreCase("webapps"))
				{
					fillChannelsChild(node);
					webapplications = new Web[vcomponents.size()];
					for (int i = 0; i < webapplications.length; i++)
						webapplications[i] =
								(Web) vcomponents.elementAt(i);
				}
				else if (node.getNodeName().equalsIgnoreCase("folders"))
				{
					fillChannelsChild(node);
					fldAttributes = new Folder[vcomponents.size()];
					for (int i = 0; i < fldAttributes.length; i++)
						fldAttributes[i] = (Folder) vcomponents.elementAt(i);
				}
				else if (node.getNodeName().equalsIgnoreCase("services"))
					fillServices(node);
			}
		}
		catch (Exception ee)
		{
			// Any exception, such as a failed cast or a non-numeric type, ends the loop; sections
			// already read keep their fields and the rest stay null.
			LxmpUtils.ConsMesg("** Exception "+ee.getMessage());
			ee.printStackTrace();
		}
	}

/**
 *	This method is responsible for getting values from ComponentList.xml for the Channels associated.
 *	@param	element is a Node containing the element Channels.
 */
	private void fillChannels(Node element)
	{
		if (!element.hasChildNodes())
			return;

		NodeList clist = element.getChildNodes();
		int csize = clist.getLength();

		// Only element children are passed on, each as its own list (for example freechannels or
		// servchannels), so the list name decides which Folder class is built.
		for (int ci = 0; ci < csize; ci++)
		{
			Node curnode = clist.item(ci);
			short type = curnode.getNodeType();

			if (type == Node.ELEMENT_NODE)
				fillChannelsChild(curnode);
		}
	}

/**
 *	Looks up the service definitions for a name, or for a comma-separated list of names.
 */
	public String[][] getServiceData(String serviceName)
	{
		String[][] st = (String[][])null;
		String[][] base = (String[][])null;

		if (servDefs == null)
			return (String[][])null;

		// A name such as "a,b" looks up "b" first as base and then "a"; a comma at index 0 is not
		// split, so ",a" is searched for literally.
		int pcomma = serviceName.indexOf(",");
		if (pcomma > 0)
		{
			base = getServiceData(serviceName.substring(pcomma + 1));
			serviceName = serviceName.substring(0, pcomma);
		}

		// Only the first row whose name matches exactly (case-sensitive) is used.
		for (int i = 0; i < servDefs.length; i++)
		{
			if (servDefs[i][0].equals(serviceName))
			{
				st = new String[1][2];
				st[0][0] = servDefs[i][1];
				st[0][1] = servDefs[i][2];
				break;
			}
		}

		// The result has two rows only when both parts are found: "a,b" gives a's row then b's
		// row. If only "a" is found its single row is returned, and if "a" is missing the result
		// is null even when "b" exists. Only base[0] is copied, so "a,b,c" drops c.
		if (st != null && base != null)
		{
			String[][] all = new String[2][2];
			all[0][0] = st[0][0];
			all[0][1] = st[0][1];
			all[1][0] = base[0][0];
			all[1][1] = base[0][1];
			st = all;
		}

		return (st);
	}

/**
 *	This method is responsible for getting values from ComponentList.xml for the service folders.
 *	@param	element is a Node containing the service folder.
 */
	private void fillServices(Node element)
	{
		Vector sc = new Vector();

		if (!element.hasChildNodes())
			return;

		NodeList clist = element.getChildNodes();
		int csize = clist.getLength();

		for (int ci = 0; ci < csize; ci++)
		{
			Node curnode = clist.item(ci);
			short type = curnode.getNodeType();
			if (type != Node.ELEMENT_NODE)
				continue;
			if (curnode.getNodeName().equalsIgnoreCase("component"))
			{
				// Here the component's own attributes are used without any attributes-element
				// defaults, so it needs its own non-empty param and a type to become a service
				// definition.
				NamedNodeMap map = curnode.getAttributes();
				CommonParam param = new CommonParam(map);
				String cName =
						curnode.getFirstChild().getNodeValue().trim();
				if (param.s_param != null && param.s_param.length() > 0 &&
					param.s_type != null)
				{
					sc.addElement(cName);
					sc.addElement(param.s_param);
					sc.addElement(param.s_type);
				}
			}
			else if (curnode.getNodeName().equalsIgnoreCase("servchannels"))
				fillChannelsChild(curnode);
		}

		if (sc.size() > 0)
		{
			// The vector always grows in groups of three, so dividing by three gives the exact row
			// count.
			servDefs = new String[sc.size() / 3][3];
			int j = 0;
			int m = 0;
			for (j = 0; j < servDefs.length; j++)
			{
				servDefs[j][0] = (String) sc.elementAt(m);
				servDefs[j][1] = (String) sc.elementAt(m + 1);
				servDefs[j][2] = (String) sc.elementAt(m + 2);
				m += 3;
			}
		}

		// ServiceFolders built from servchannels children are moved out and the vector is emptied
		// for the next section.
		if (vcomponents.size() > 0)
		{
			serviceFolders = new ServiceFolder[vcomponents.size()];
			for (int i = 0; i < serviceFolders.length; i++)
				serviceFolders[i] = (ServiceFolder) vcomponents.elementAt(i);
			vcomponents.removeAllElements();
		}
	}

/**
 *	This method is responsible for getting values from ComponentList.xml for the sub elements of 
 *	Channels.
 *	@param	channellist is a Node containing the sub elements of Channels.
 */
	private void fillChannelsChild(Node channellist)
	{
		if (!channellist.hasChildNodes())
			return;

		String listname = channellist.getNodeName();

		NodeList clist = channellist.getChildNodes();
		int csize = clist.getLength();

		CommonParam attributes = null;

		for (int mi = 0; mi < csize; mi++)
		{
			Node node = clist.item(mi);

			short position = node.getNodeType();

			if (position != Node.ELEMENT_NODE)
				continue;

			// Defaults apply only to components that come after this element in the list; a later
			// attributes element replaces the earlier one for the components that follow it.
			if (node.getNodeName().equalsIgnoreCase("attributes"))
			{
				NamedNodeMap map = node.getAttributes();
				attributes = new CommonParam(map);
			}
			else if (node.getNodeName().equalsIgnoreCase("component"))
			{
				NamedNodeMap map = node.getAttributes();
				CommonParam param = new CommonParam(map);
				String cName = node.getFirstChild().getNodeValue().trim();

				// Without a preceding attributes element this stays false, so the component is
				// kept whatever its name or install attributes hold.
				boolean bInvalidApplet = false;

				if (attributes != null)
				{
					param.mergeAttributes(attributes);
					bInvalidApplet = param.bInvalidApplet;

					// iActive comes from the component's own install attribute (mergeAttributes
					// does not copy it): -1 keeps it, 1 drops it, 0 keeps it only when
					// optionalServices enables that name.
					if (param.iActive >= 0)
					{
						if (param.iActive > 0)	// never
							bInvalidApplet = true;
						else					// optional
						{
							optionalServices.addService(cName);

							if (!optionalServices.serviceEnabled(cName))
								bInvalidApplet = true;
						}
					}
				}

				if (bInvalidApplet)
					continue;

				// One Folder is built for each template, so a templatelist of "a,b" yields two
				// Folders sharing the same name and share name.
				String[] tlist = param.getTemplateList();
				for (int count=0; count<tlist.length; count++)
				{
					Folder fl = getFolderBasedonType(listname);

					if (fl != null) {
						boolean to_enable = true;
						// Folders reporting type 14 are created with opening disabled;
						// setAttributeValues treats the same type as a ServiceFolder.
						if (fl.getFolderType() == 14) {
							to_enable = false;
						}

						fl.setOpenEnabled(to_enable);
						fl.setFolderOwner("admin");
						fl.setLxFolderName(cName);
						fl.setShareName(cName);
						param.setAttributeValues(fl, tlist[count]);
						vcomponents.addElement(fl);
					}
				}
			}
		}
	}

/**
 *	This method is responsible for getting the list of connections by Template and Type.
 *	@param	template is a String that contains the Template.
 *	@param	type is a String that contains the Type.
 *	@return	array that contains the ConnectionService objects.
 */
	public ConnectionService[] getConnectionServicesByTemplateAndType(String template, String type)
	{
		if (connectionfilter == null)
			return null;
		else
			return connectionfilter.getConnectionOfType(template, type);
	}

/**
 *	This method is responsible for getting the Demo Channels.
 *	@return	array that contains the Channel objects.
 */
	public Channel[] getDemoChannels()
	{
		// Filters on 3, the number passed to Channel for demochannels lists; getSubscribedChannels
		// uses 2 and getFreeChannels 1 in the same way.
		if (channelfilter == null)
			return null;
		else
			return channelfilter.getChannelOfType(3);
	}

/**
 *	Gets the folder based on the input type.
 */
	private Folder getFolderBasedonType(String type)
	{
		if (type.equalsIgnoreCase("freechannels"))
			return (new Channel(1));
		else if (type.equalsIgnoreCase("servchannels"))
		{
			// Runs on every servchannels lookup, but it moves the vector into channelfilter only
			// while index 0 is still a Channel, so after the first ServiceFolder is added nothing
			// more is moved.
			if (vcomponents.size() > 0 && vcomponents.elementAt(0) instanceof Channel)
			{
				Channel[] cs = new Channel[vcomponents.size()];
				for (int i = 0; i < cs.length; i++)
					cs[i] = (Channel) vcomponents.elementAt(i);
				channelfilter = new ChannelFilter(cs);
				vcomponents.removeAllElements();
			}
			return new ServiceFolder();
		}
		else if (type.equalsIgnoreCase("subscribedchannels"))
			return (new Channel(2));
		else if (type.equalsIgnoreCase("demochannels"))
			return (new Channel(3));
		else if (type.equalsIgnoreCase("connection_services") ||
				 type.equalsIgnoreCase("monitor_groups"))
			return (new ConnectionService(1));
		else if (type.equalsIgnoreCase("webapps"))
			return (new Web(1, null, null));
		else if (type.equalsIgnoreCase("folders"))
			return (new Folder());

		// An unknown list name gives null, and fillChannelsChild then adds nothing for that
		// component.
		return null;
	}

/**
 *	This method is responsible for getting the Free Channels.
 *	@return	array that contains the Channel objects.
 */
	public Channel[] getFreeChannels()
	{
		if (channelfilter == null)
			return null;
		else
			return channelfilter.getChannelOfType(1);
	}

/**
 *	This method is responsible for getting the Monitor Groups by Template and Type.
 *	@param	template is a String that contains the Template.
 *	@param	type is a String that contains the Type.
 *	@return	array that contains the ConnectionService objects.
 */
	public ConnectionService[] getMonitorGroupsByTemplateAndType(String template, String type)
	{
		if (monitorfilter == null)
			return null;
		else
			return monitorfilter.getConnectionOfType(template, type);
	}

/**
 *	This method is responsible for getting the Subscribed Channels.
 *	@return	array that contains the Channel objects.
 */
	public Channel[] getSubscribedChannels()
	{
		if (channelfilter == null)
			return null;
		else
			return channelfilter.getChannelOfType(2);
	}

/**
 *	Get the list of Service Folders from the Component List.
 *	@return an array of ServiceFolders.
 */
	public ServiceFolder[] getServiceFolders()
	{
		return serviceFolders;
	}

/**
 *	Get the list of Web Applications from the Component List.
 *	@return an array of WebApplications.
 */
	public Web[] getWebApplications()
	{
		return webapplications;
	}

	public Folder getNamedFolder(String name)
	{
		// The first folder whose lxFolderName matches ignoring case is returned; a null name
		// throws from equalsIgnoreCase only when folders exist.
		if (fldAttributes == null || fldAttributes.length <= 0) return null;

		for (int i = 0; i < fldAttributes.length; ++i)
		{
			if (name.equalsIgnoreCase(fldAttributes[i].lxFolderName))
				return fldAttributes[i];
		}

		return null;
	}

	/**
	 * Attribute holder for one attributes or component element; a component instance is merged
	 * with the nearest preceding attributes instance, then applied to each Folder it produces.
	 */
	class CommonParam
	{
		boolean bInvalidApplet;
		/**
		 * -1 means keep, 1 means never, 0 means optional; it stays -1 when no install token
		 * decides.
		 */
		int iActive = -1;

		String s_delete;
		String s_linkurl;
		String s_move;
		String s_name;
		String s_param = null;
		String s_param0 = null;
		String s_param1 = null;
		String s_param2 = null;
		String s_plan;
		String s_relink;
		String s_rename;
		String s_shortcutIcon;
		String s_template;
		String[] sTemplateList;
		String s_templatetype;
		String s_treeIcon;
		String s_type;
		String s_servType = "";
		String s_maxCompanies = "0";
		String sDirectory = "";

		public CommonParam(NamedNodeMap map)
		{
			bInvalidApplet = false;
			int mapsize = map.getLength();

			attributeLoop:
			for (int mi = 0; mi < mapsize; mi++)
			{
				Node node = map.item(mi);
				String nodename = node.getNodeName();
				String nodeval = node.getNodeValue();
				if (nodename.equalsIgnoreCase("delete"))
					s_delete = nodeval;
				else if (nodename.equalsIgnoreCase("linkurl"))
					s_linkurl = nodeval;
				else if (nodename.equalsIgnoreCase("move"))
					s_move = nodeval;
				else if (nodename.equalsIgnoreCase("name"))
				{
					bInvalidApplet = true;
					s_name = null;
					try
					{
						// Class.forName throws instead of returning null, so an unloadable class
						// leaves s_name null and the element marked invalid.
						if (Class.forName(nodeval) != null)
						{
							bInvalidApplet = false;
							s_name = nodeval;
						}
					}
					catch (Exception e)
					{
						;
					}
				}
				else if (nodename.equalsIgnoreCase("param"))
					s_param = nodeval;
				else if (nodename.equalsIgnoreCase("param0"))
					s_param0 = nodeval;
				else if (nodename.equalsIgnoreCase("param1"))
					s_param1 = nodeval;
				else if (nodename.equalsIgnoreCase("param2"))
					s_param2 = nodeval;
				else if (nodename.equalsIgnoreCase("plan"))
					s_plan = nodeval;
				else if (nodename.equalsIgnoreCase("relink"))
					s_relink = nodeval;
				else if (nodename.equalsIgnoreCase("rename"))
					s_rename = nodeval;
				else if (nodename.equalsIgnoreCase("shortcutIcon"))
					s_shortcutIcon = nodeval;
				else if (nodename.equalsIgnoreCase("template"))
					s_template = nodeval;
				else if (nodename.equalsIgnoreCase("templatetype"))
					s_templatetype = nodeval;
				else if (nodename.equalsIgnoreCase("templatelist"))
				{
					java.util.StringTokenizer st =
							new java.util.StringTokenizer(nodeval, ",");
					// Tokens are not trimmed, and a value with no tokens, such as ",,", leaves
					// sTemplateList null so getTemplateList falls back to template.
					if (st.countTokens() > 0)
					{
						sTemplateList = new String[st.countTokens()];
						for (int i = 0; i < sTemplateList.length; i++)
							sTemplateList[i] = (String) st.nextElement();
					}
				}
				else if (nodename.equalsIgnoreCase("treeIcon"))
					s_treeIcon = nodeval;
				else if (nodename.equalsIgnoreCase("type"))
					s_type = nodeval;
				else if (nodename.equalsIgnoreCase("servType"))
					s_servType = nodeval;
				else if (nodename.equalsIgnoreCase("maxCompanies"))
					s_maxCompanies = nodeval;
				else if (nodename.equalsIgnoreCase("store"))
					sDirectory = nodeval;
				else if (nodename.equalsIgnoreCase("install"))
				{
					// The first decisive token wins: "X,never" with an X that matchOStype rejects
					// skips X and sets iActive to 1, while "never,optional" stops at never.
					if (nodeval == null) continue attributeLoop;
					java.util.StringTokenizer st =
							new java.util.StringTokenizer(nodeval, ",");
					// The first token that is a keyword or matches the OS type decides
					while (st.hasMoreTokens())
					{
						String token = st.nextToken().trim();
						if (token.equalsIgnoreCase("always"))
							iActive = -1;
						else if (token.equalsIgnoreCase("never"))
							iActive = 1;
						else if (token.equalsIgnoreCase("optional"))
							iActive = 0;
						else
						{
							if (Parameters.matchOStype(token))
								iActive = -1;
							else
								continue;
						}
						continue attributeLoop;
					}
				}
			}
			// Any element lacking a loadable name, including an attributes element without one, is
			// marked invalid here.
			if (s_name == null)
				bInvalidApplet = true;
		}

		private String[] getTemplateList()
		{
			// Without a templatelist, the single template (or the literal "<empty>" when none is
			// set) gives exactly one Folder per component.
			if (sTemplateList == null)
			{
				sTemplateList = new String[1];
				if (s_template == null)
					sTemplateList[0] = "<empty>";
				else
					sTemplateList[0] = s_template;
			}
			return sTemplateList;
		}

		private String removePipes(String str)
		{
			// Strips at most one pipe from each end and turns null into an empty string, so "|a|"
			// becomes "a".
			if (str == null)
				str = "";

			if (str.startsWith("|"))
				str = str.substring(1);

			if (str.endsWith("|"))
				str = str.substring(0, str.length() - 1);

			return (str);
		}

		private void mergeAttributes(CommonParam param)
		{
			if (s_delete == null)
				s_delete = param.s_delete;
			if (s_linkurl == null)
				s_linkurl = param.s_linkurl;
			if (s_move == null)
				s_move = param.s_move;
			// Taking the validity flag together with the default name means a component without
			// its own name inherits whether the default class could be loaded.
			if (s_name == null)
			{
				s_name = param.s_name;
				bInvalidApplet = param.bInvalidApplet;
			}
			if (s_param == null)
				s_param = param.s_param;
			if (s_param0 == null)
				s_param0 = param.s_param0;
			if (s_param1 == null)
				s_param1 = param.s_param1;
			if (s_param2 == null)
				s_param2 = param.s_param2;
			if (s_plan == null)
				s_plan = param.s_plan;
			if (s_relink == null)
				s_relink = param.s_relink;
			if (s_rename == null)
				s_rename = param.s_rename;
			if (s_shortcutIcon == null)
				s_shortcutIcon = param.s_shortcutIcon;
			if (s_template == null)
				s_template = param.s_template;
			if (s_templatetype == null)
				s_templatetype = param.s_templatetype;
			if (s_treeIcon == null)
				s_treeIcon = param.s_treeIcon;
			if (s_type == null)
				s_type = param.s_type;

			// An empty param is rebuilt from the three parts: param0 "|x", param1 null and param2
			// "y|" give "x||y", and all three null give "||".
			if (s_param == null || s_param.length() <= 0)
			{
				s_param = removePipes(s_param0) + "|";
				s_param += removePipes(s_param1);
				s_param += "|" + removePipes(s_param2);
			}
		}

		private void setAttributeValues(Folder fl, String tempName)
		{
			// A non-numeric type throws NumberFormatException up to the constructor's catch.
			if (s_type != null)
				fl.setTargetType(Integer.parseInt(s_type));
			// new Boolean(String) is true only for "true" ignoring case, so any other text sets
			// false.
			if (s_rename != null)
				fl.setRename(new Boolean(s_rename));
			if (s_move != null)
				fl.setMove(new Boolean(s_move));
			if (s_relink != null)
				fl.setRelink(new Boolean(s_relink));
			if (s_delete != null)
				fl.setDelete(new Boolean(s_delete));

			if (s_linkurl != null)
				fl.setLinkURL(s_linkurl);
			if (s_shortcutIcon != null)
				fl.setBigIcon(s_shortcutIcon);
			if (s_treeIcon != null)
			{
				fl.setIconClose(s_treeIcon);
				fl.setSmallIcon(s_treeIcon);
			}
			if (s_name != null)
				fl.setTargetApplet(s_name);
			if (s_param != null && s_param.length() > 0)
			{
				// ConnectionMonitor folders never receive applet parameters, even when param is
				// set.
				if (!(fl instanceof ConnectionMonitor))
					fl.setAppletParameters(s_param);
			}
			if (fl instanceof ConnectionService)
			{
				ConnectionService csvc = (ConnectionService) fl;

				csvc.setPlanName(s_plan);
				csvc.setConnectionProfile(new Profile(null, tempName,
													  s_templatetype, null));
			}
			else if (fl.getFolderType() == 14)
			{
				ServiceFolder sf = (ServiceFolder) fl;

				// An empty maxCompanies gives 0, the default "0" gives 0, and text that is not a
				// number leaves -1.
				int max = -1;
				try
				{
					if (s_maxCompanies.length() > 0)
						max = Integer.parseInt(s_maxCompanies);
					else
						max = 0;
				}
				catch (NumberFormatException ne) { }

				sf.setServiceDetails(s_param2, s_servType, max, sDirectory);
			}
		}

		public String toString()
		{
			String semicolon = ";";
			// Lists the flags and string attributes with bracketed labels and semicolons; unset
			// fields print as null.
			return new String("[0]" + bInvalidApplet + semicolon +
							  "[1]" + s_delete + semicolon +
							  "[2]" + s_linkurl + semicolon +
							  "[3]" + s_move + semicolon +
							  "[4]" + s_name + semicolon +
							  "[5]" + s_param + semicolon +
							  "[6]" + s_param0 + semicolon +
							  "[7]" + s_param1 + semicolon +
							  "[8]" + s_param2 + semicolon +
							  "[9]" + s_plan + semicolon +
							  "[0]" + s_relink + semicolon +
							  "[A]" + s_rename + semicolon +
							  "[B]" + s_shortcutIcon + semicolon +
							  "[C]" + s_template + semicolon +
							  "[D]" + s_templatetype + semicolon +
							  "[E]" + s_treeIcon + semicolon +
							  "[F]" + s_type + semicolon);
		}
	}
}
