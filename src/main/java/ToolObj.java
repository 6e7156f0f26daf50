import javax.swing.JButton;
import javax.swing.JMenuItem;

/** Java tools. The tools are in an array and button, menu items, and folder
 *	are patched when the panel is created.
 */

public class ToolObj
{
	/** Master Download */
	public static final int TOOL_LOAD = 0;
	/** Plan Progress */
	public static final int TOOL_PLANS = 1;
	/** Portal Users */
	public static final int TOOL_CUSERS = 2;
	/** Player Profiles */
	public static final int TOOL_CPORTAL = 3;
	/** Connection Wizard */
	public static final int TOOL_CONWIZ = 4;
	/** Automate Download */
	public static final int TOOL_AUTO_UPDATE = 5;
	/** License */
	public static final int TOOL_MAKE_LICENSE = 6;
	/** IP Addresses */
	public static final int TOOL_IP_MAINT = 7;
	/** Settings and Configurator */
	public static final int TOOL_CONFIGURATOR = 8;

	/**
	 * Order must match the TOOL_ constants: index i is tool id i. Names are matched ignoring case.
	 */
	private static final String [] applets = {
		"MasterDownload",
		"PlanProgressStatus",
		"UsersMain",
		"ProfileMain",
		"ConnWizard",
		"AutoUpdate",
		"MakeLicense",
		"IPMaintenance",
		"Configurator"
		};

	public final static int TOOL_SIZE = applets.length;

	/** One entry per tool, indexed by the TOOL_ constants */
	protected static ToolObj [] toolObjs = new ToolObj [TOOL_SIZE];

	/** The button */
	private JButton toolBtn;

	/** Menu items that launch the tool */
	private JMenuItem aMenuItems [] = new JMenuItem [3];
	/** Folder whose Active state is toggled for the tool */
	private Folder folder;

	private int iNrMenuItems = 0;

	/** When true the tool is never enabled or clicked */
	private boolean bAlwaysDisabled = false;

	/** Constructor; does nothing */
	public ToolObj(int rec)
	{
	}

	/** Initialize only once the array of tools */
	public static void initToolArray()
	{
		for (int i = 0; i < toolObjs.length; i++)
		{
			toolObjs[i] = new ToolObj(i);
		}
	}

	/** Called by anyone who needs to check if a button belongs to a tool.
	 *	If so, then Folder can be set Active.
	 *
	 *	@param button	Any button
	 *	@return  the toolid of the tool owning the button, or -1 if none
	 */
	public static int isSingleExecute(JButton button)
	{
		ToolObj toolObj;
	
		for (int i = 0; i < toolObjs.length; i++)
		{
			toolObj = toolObjs[i];
	
			// The first tool whose button matches wins.
			if (button.equals(toolObj.toolBtn))
				return(i);
		}

		return(-1);
	}

	/** Called by anyone who needs to check if a menuitem belongs to a tool.
	 *	If so, then Folder can be set Active.
	 *
	 *	@param menuItem	Any menu item
	 *	@return  the toolid of the tool owning the menu item, or -1 if none
	 */
	public static int isSingleExecute(JMenuItem menuItem)
	{
		ToolObj toolObj;
	
		for (int i = 0; i < toolObjs.length; i++)
		{
			toolObj = toolObjs[i];

			for (int j = 0; j < toolObj.iNrMenuItems; j++)
			{
				if (menuItem.equals(toolObj.aMenuItems[j]))
					return(i);
			}
		}

		return(-1);
	}

	/** Sets the toolid's folder to active.
	 *
	 *	@param toolid is the Java indentifier
	 */
	public static boolean setFolderActive(int toolid)
	{
		boolean result = false;
		ToolObj toolObj;

		// Out-of-range ids and tools without a folder return false.
		if (toolid >= 0 && toolid < toolObjs.length)
		{
			toolObj = toolObjs[toolid];

			if (toolObj.folder != null)
			{
				result = toolObj.folder.setActive(true);
			}
		}

		return (result);
	}

	/** Digitally clicks a toolbar button
	 *
	 *	@param toolid is the Java indentifier
	 */
	public static void doClick(int toolid)
	{
		ToolObj toolObj = null;

		if (toolid >= 0 && toolid < toolObjs.length)
		{
			toolObj = toolObjs[toolid];

			if (toolObj.bAlwaysDisabled)
				return;

			if (toolObj.toolBtn != null)
			{
				toolObj.toolBtn.doClick();
			}
		}
	}

	/** Enables or disables the button and menu items of a tool.
	 *
	 *	@param	toolid is the Java indentifier
	 *	@param	bNew	true:	enables the button and menu items
	 *					false:	disables button and menu items
	 */
	public static void setToolEnabled(int toolid, boolean bNew)
	{
		ToolObj	toolObj;

		if (toolid >= 0 && toolid < toolObjs.length)
		{
			toolObj = toolObjs[toolid];

			// Enabling an always-disabled tool is ignored, but disabling still applies.
			if (bNew && toolObj.bAlwaysDisabled)
				return;

			if (toolObj.toolBtn != null)
			{
				toolObj.toolBtn.setEnabled(bNew);
			}

			for (int j = 0; j < toolObj.iNrMenuItems; j++)
			{
				toolObj.aMenuItems[j].setEnabled(bNew);
			}

			// Only enabling clears the folder's Active state.
			if (bNew && toolObj.folder != null)
			{
				toolObj.folder.setActive(false);
			}
		}
	}

	/** Static function to initialize the fields from the Folder class.
	 *
	 *	@param	str 	The name of the toolid
	 * 	@param	folder 	The folder
	 */
	public static boolean addFolder(String str, Folder folder)
	{
		ToolObj toolObj;
		boolean result = false;

		// A null or unknown name returns false.
		if (str == null)
			return (result);

		for (int i = 0; i < applets.length; i++)
		{
			if (applets[i].equalsIgnoreCase(str))
			{
				toolObj = toolObjs[i];

				// The first folder registered for a tool is kept; later ones return false.
				if (toolObj.folder == null)
				{
					result = true;
					toolObj.folder = folder;
				}

				break;
			}
		}

		return (result);
	}

	/** Static function to initialize the fields from the Lxmp class.
	 *
	 *	@param	str 	The name of the toolid
	 * 	@param	jbutton	Toolbar button id
	 */
	public static boolean addButton(String str, JButton jbutton)
	{
		ToolObj toolObj;
		boolean result = false;

		for (int i = 0; i < applets.length; i++)
		{
			if (applets[i].equalsIgnoreCase(str))
			{
				toolObj = toolObjs[i];

				// The first button registered for a tool is kept; later ones return false.
				if (toolObj.toolBtn == null)
				{
					result = true;
					toolObj.toolBtn = jbutton;
				}

				break;
			}
		}

		return (result);
	}

	/** Static function to initialize the fields from the Lxmp class.
	 *
	 *	@param	str 		The name of the toolid
	 * 	@param	jmenuitem 	Menu item id
	 */
	public static boolean addMenuItem(String str, JMenuItem jmenuitem)
	{
		ToolObj toolObj;
		boolean result = false;

		for (int i = 0; i < applets.length; i++)
		{
			if (applets[i].equalsIgnoreCase(str))
			{
				toolObj = toolObjs[i];

				// Extra menu items beyond the array size return false.
				if (toolObj.iNrMenuItems < toolObj.aMenuItems.length)
				{
					result = true;
					toolObj.aMenuItems[toolObj.iNrMenuItems++] = jmenuitem;
				}
				break;
			}
		}

		return (result);
	}
}
