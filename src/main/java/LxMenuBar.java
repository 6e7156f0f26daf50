/*
 * Builds a Swing menu bar from an XML menu definition read with OPD_SimpleParser. generateMenubar
 * turns each top-level XML child that has a label attribute into a MyMenu, then LxBuildMenuBar
 * walks that child recursively, adding nested menus, normal items, checkbox items and separators.
 * For each normal item it adds, the item's launch parameters are stored as "type#value" strings in
 * the static hashtable, keyed by the item's display text. Items take the desk action listener and
 * menu listener current at build time, so setDeskActionListener and the MenuListener constructor
 * must run before generateMenubar.
 */
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuListener;

/**
 * Manages the portal menu bar
 */
public class LxMenuBar extends JMenuBar
{
    /**
     * Attached to every normal and checkbox item while the menu is built; changing it later does
     * not reach items that already exist.
     */
    private ActionListener deskActionListener = null;
    /**
     * Set only through setActionName and returned by getAction; LxBuildMenuBar declares a local of
     * the same name, so building never touches this field.
     */
    private String strAction = null;

    /**
     * Added to each top-level menu only; it stays null when the no-argument constructor is used.
     */
    private MenuListener ml;
    private OPD_SimpleParser sp;
    /**
     * Static, so it is shared by every LxMenuBar; maps item display text to a Vector of
     * "type#value" parameter strings, and a repeated item name replaces the earlier entry.
     */
    static public Hashtable hashtable = new Hashtable();
    // string constant used frequently
    private static final String sHttp = "http://";

    /**
     * Constructor
     *
     * @param m_ml a MenuListener
     */
    public LxMenuBar(MenuListener m_ml)
    {
        ml = m_ml;
        // Clears parameters left by any earlier menu bar, because the table is static.
        hashtable.clear();
    }

    /**
     * Leaves the menu listener null and keeps whatever the static hashtable already holds.
     */
    public LxMenuBar()
    {
    }


   /**
    * JMenu that ignores right mouse button presses and releases
    */
    static class MyMenu extends JMenu
    {
        private final LxMenuBar menuBar;

        public MyMenu(LxMenuBar menuBar, String text)
        {
            super(text);
            this.menuBar = menuBar;
            // set default font
            LxPortal.setMainFont(this);
        }

        protected void processMouseEvent(MouseEvent e) 
        {
            // The modifier test is an exact match, so a right-button event with Shift or Ctrl also
            // held still reaches the superclass.
            if(((e.getID()==MouseEvent.MOUSE_PRESSED) || (e.getID()==MouseEvent.MOUSE_RELEASED))
                    && (e.getModifiers()==MouseEvent.BUTTON3_MASK))
            {
                return;
            }
            super.processMouseEvent(e);
        }
    }


   /**
    * JMenuItem that ignores right mouse button presses and releases
    */
    static class MyMenuItem extends JMenuItem
    {
        private final LxMenuBar menuBar;

        public MyMenuItem(LxMenuBar menuBar, String text)
        {
            super(text);
            this.menuBar = menuBar;
            // set default font
            LxPortal.setMainFont(this);
        }

        protected void processMouseEvent(MouseEvent e) 
        {
            // Same exact-match right-button filter as MyMenu, applied to leaf items.
            if(((e.getID()==MouseEvent.MOUSE_PRESSED) || (e.getID()==MouseEvent.MOUSE_RELEASED))
                    && (e.getModifiers()==MouseEvent.BUTTON3_MASK))
            {
                return;
            }
            super.processMouseEvent(e);
        }
    }


    /**
     * Generates the menu bar.  The menu bar definitions are
     * read from the XML configuration file at the given path.
     */
    public void generateMenubar(String strPath)
    {
        try {
            // For "cfg/menu.xml" n is 3 and only "menu.xml" is shown; for "/menu.xml" n is 0, so
            // the full path is shown unchanged.
            int n = strPath.lastIndexOf('/');
            String sTmpPath = strPath;
            if (n > 0) {
                sTmpPath = strPath.substring(n+1);
            }

            LxPortal.statusShow("Reading " + sTmpPath + "...");

            sp = new OPD_SimpleParser(strPath);
            OPD_SimpleParser.XMLNode node = sp.getRoot();

            // Without a root there is nothing to build, so the user is told and the bar is hidden.
            if (node == null) {
                MessageDialog.okMessage(
                    "Failure while preparing menu bar");
                this.setVisible(false);
                return;
            }

            int nb_children = node.getChildCount();

            for (int i=0; i < nb_children; i++)
            {
                OPD_SimpleParser.XMLNode node2 = node.getChildAt(i);
                // The first attribute is the menu label; children without it create no menu.
                String strName = node2.getAttribute(0);
                if (strName != null)
                {
                    MyMenu menu = new MyMenu(this, strName);
                    // Only the second attribute's name is checked; an empty value makes charAt(0)
                    // throw, which the catch below turns into a hidden bar.
                    if (node2.getAttributeName(1) != null)
                    {
                        String strCode = node2.getAttribute(1);
                        // The char widens to its code, so "F" gives mnemonic 70.
                        menu.setMnemonic(new Integer(strCode.charAt(0)).intValue());
                    }
                    menu.addMenuListener(ml);
                    this.add(menu);
                    // The rest of this child's subtree fills the new top-level menu.
                    LxBuildMenuBar(node2, menu);
                }
            }
        }
        catch (Exception e) {
            // Any failure hides the whole bar, even though menus added before the failure stay
            // attached to it.
            e.printStackTrace();
            this.setVisible(false);
        }
    }

    public void setActionName(String strAction)
    {
        this.strAction = strAction;
    }

    public String getAction()
    {
        return strAction;
    }

    private void LxBuildMenuBar(OPD_SimpleParser.XMLNode node, JMenu menu)
    {
        // Declared outside the loop, so strCode keeps the value of an earlier item; bHasHotKey is
        // what keeps a stale code from being used.
        String strName = null;
        String strCode = null;
        String strHotKey = null;
        try
        {
            int nb_children = node.getChildCount();
            for (int j=0; j < nb_children; j++)
            {
              // Each child has its own try, so one malformed entry is skipped while its siblings
              // are still built.
              try
              {
                OPD_SimpleParser.XMLNode node3 = node.getChildAt(j);
                if (node3 != null)
                {
                    String strSubMenu  = node3.getName();
                    // Nested menus are plain JMenus, so unlike top-level menus they neither filter
                    // right clicks nor get the menu listener.
                    if (strSubMenu.equalsIgnoreCase("Menu"))
                    {
                        if (node3.getAttribute(0) != null)
                        {
                            strName = node3.getAttribute(0);  // Label
                            JMenu tmpMenu = new JMenu(strName);

                            // set default font
                            LxPortal.setMainFont(tmpMenu);

                            if (node3.getAttribute(1) != null)
                            {
                                strHotKey = node3.getAttribute(1);
                                tmpMenu.setMnemonic(new Integer(strHotKey.charAt(0)).intValue());
                            }                               
                            menu.add(tmpMenu);
                            // Recursion depth follows the XML nesting depth.
                            LxBuildMenuBar(node3, tmpMenu);
                        }
                    }
                    else if (strSubMenu.equalsIgnoreCase("MenuItem"))
                    {
                        // Empty-string defaults let the later length and equalsIgnoreCase checks
                        // run on items that omit a field; strSingleExec stays null to mean absent.
                        String strItemType="";
                        String strItemName="";
                        String strAction="";
                        String strAppletName="";
                        String strApplet="";
                        String strURL="";
                        String strRetNo="";
                        String strDialogName="";
                        String strLookAsApplet="";                                    
                        String strEmail="";
                        String strImage="";
                        String strSingleExec=null;
                        boolean bHasHotKey = false;
                        // item parameters, each stored as "<type>#<value>"
                        Vector vParms = new Vector();

                        if (node3.getAttribute(0) != null)
                        {
                            // On a MenuItem the first attribute is the hotkey, whereas on a Menu
                            // it is the label.
                            strCode = node3.getAttribute(0);
                            bHasHotKey = true;
                        }
                        int nb_items_children = node3.getChildCount();
                        
                        for (int i=0; i < nb_items_children; i++)
                        {
                            OPD_SimpleParser.XMLNode node4 = node3.getChildAt(i);
                            String strChildName = node4.getName();
                            if (strChildName.equalsIgnoreCase("ItemType"))
                            {
                                // If getData returns null here, the equalsIgnoreCase call on the
                                // item type throws and the per-child catch drops the item.
                                strItemType = node4.getData();
                            }
                            else if (strChildName.equalsIgnoreCase("ItemName"))
                            {
                                strItemName = node4.getData();
                            }
                            else if (strChildName.equalsIgnoreCase("Action"))
                            {
                                strAction = node4.getData();
                            }
                            else if (strChildName.equalsIgnoreCase("AppletName"))
                            {
                                strAppletName = node4.getData();
                                // The "j#" entry carries the applet class name; the class itself
                                // is checked later only for "Load Applet" actions.
                                strApplet = "j#" + strAppletName;
                                vParms.addElement(strApplet);
                            }
                            else if (strChildName.equalsIgnoreCase("AppletWidth"))
                            {
                                String wApplet = node4.getData();
                                // Applet and dialog sizes share the "w#" and "h#" prefixes, so a
                                // consumer cannot tell which element supplied them.
                                vParms.addElement("w#" + wApplet);
                            }
                            else if (strChildName.equalsIgnoreCase("AppletHeight"))
                            {
                                String hApplet = node4.getData();
                                vParms.addElement("h#" + hApplet);
                            }
                            else if (strChildName.equalsIgnoreCase("URL"))
                            {
                                boolean internal = false;
                                String strParm = node4.getAttributeName(0);
                                // The URL counts as internal only when its first attribute is
                                // named "Internal" and its value is exactly "true".
                                if ((strParm != null) && (strParm.equals("Internal")))
                                {
                                    strParm = node4.getAttribute(0);
                                    if ((strParm != null) && (strParm.equals("true")))
                                    {
                                        internal = true;
                                    }
                                }

                                if (node4.getData() != null)
                                {
                                    strURL = node4.getData();

                                    if (strURL.startsWith(sHttp))
                                    {
                                        strURL = strURL.substring(7);
                                    }

                                    if (internal)
                                    {
                                        strURL = LxPortal.makeURLstring(strURL);
                                    }
                                    else if (!strURL.startsWith("https://"))
                                    {
                                        strURL = sHttp + strURL;
                                    }
                                    // Every URL element adds its own "u#" entry, while strURL
                                    // keeps only the last one for the "Open Link" check.
                                    vParms.addElement("u#" + strURL);
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("Page"))
                            {
                                String strPage = node4.getData();
                                if (strPage != null)
                                {
                                    vParms.addElement("p#" + strPage);
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("DialogName"))
                            {
                                if (node4.getData() != null)
                                {
                                    strDialogName = node4.getData();
                                    vParms.addElement("d#" + strDialogName);
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("DialogWidth"))
                            {
                                if (node4.getData() != null)
                                {
                                    String wApplet = node4.getData();
                                    vParms.addElement("w#" + wApplet);
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("DialogHeight"))
                            {
                                if (node4.getData() != null)
                                {
                                    String hApplet = node4.getData();
                                    vParms.addElement("h#" + hApplet);
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("Image"))
                            {
                                if (node4.getData() != null)
                                {                                            
                                    // Only the path is stored here; it is resolved and loaded
                                    // after the item is created.
                                    strImage = node4.getData();
                                }
                            }
                            else if (strChildName.equalsIgnoreCase("SingleExec"))
                            {
                                if (node4.getData() != null)
                                {                                            
                                    strSingleExec = node4.getData();
                                }
                            }
                        }

                        // Type names are matched case-insensitively; any unknown type produces
                        // nothing.
                        if (strItemType.equalsIgnoreCase("Normal"))
                        {
                            // An empty or one-character action drops the item.
                            if (strAction.length() > 1)
                            {
                                // "Open Link" items need a non-blank URL; every other action
                                // passes this test.
                                if (!(strAction.equalsIgnoreCase("Open Link")) ||
                                    (strURL != null && strURL.trim().length() > 0))
                                {
                                    boolean bToAdd = true;
                                    Class cl = null;
                                    String strClassName = null;
                                    // Only "Load Applet" and "Show Dialog" name a class that must
                                    // load; other actions skip the class check.
                                    if (strAction.equalsIgnoreCase("Load Applet"))
                                    {
                                        strClassName = strAppletName;
                                    }
                                    else if (strAction.equalsIgnoreCase("Show Dialog"))
                                    {
                                        strClassName = strDialogName;
                                    }

                                    // only add the item if its class can be loaded
                                    if (strClassName != null)
                                    {
                                        // A class name of one character or fewer rejects the item
                                        // without trying to load it.
                                        if (strClassName.length() > 1)
                                        {
                                            try
                                            {
                                                // forName also initializes the class; a load failure
                                                // drops the item silently.
                                                cl = java.lang.Class.forName(strClassName);
                                            }
                                            catch(Exception e)
                                            {
                                                cl = null;
                                                bToAdd = false;
                                            }

                                            if (cl == null)
                                            {
                                                bToAdd = false;
                                            }
                                        }
                                        else
                                        {
                                            bToAdd = false;
                                        }
                                    }

                                    if (bToAdd)
                                    {
                                        MyMenuItem tmpMenuItem = new MyMenuItem(this, strItemName);
                                        if (bHasHotKey == true)
                                        {
                                            // Safe to read strCode because bHasHotKey is set only
                                            // when this item supplied the code.
                                            char cCode = strCode.charAt(0);
                                            tmpMenuItem.setMnemonic(new Integer(cCode).intValue());
                                        }                               
                                        menu.add(tmpMenuItem);
                                        if (strSingleExec != null)
                                        {
                                            if (strSingleExec.equalsIgnoreCase("true"))
                                            {
                                                String strClass = strClassName;
                                                // The registration key falls back to the item text
                                                // when the action names no class.
                                                if (strClass == null || strClass.length() <= 0)
                                                {
                                                    strClass = strItemName;
                                                }
                                                ToolObj.addMenuItem(strClass, tmpMenuItem);
                                            }
                                        }
                                        tmpMenuItem.addActionListener(deskActionListener);
                                        // The action string travels on the component as its name,
                                        // distinct from the visible text.
                                        tmpMenuItem.setName(strAction);
                                        tmpMenuItem.setText(strItemName);

                                        if (strImage.length() > 0)
                                        {
                                            String phURL = LxPortal.makeURLstring(strImage);
                                            LxPortal.statusShow( "Retrieving icon " + strImage + "...");
                                            // A malformed URL throws after the item is already in
                                            // the menu, so it stays visible but its parameters
                                            // never reach the hashtable.
                                            tmpMenuItem.setIcon(new ImageIcon(new URL(phURL)));
                                            if (strClassName != null)
                                            {
                                                // The resolved icon URL is recorded only for items
                                                // that launch a class.
                                                vParms.addElement("i#" + phURL);
                                            }
                                        }
                                        // Keyed by display text, so two items with the same text
                                        // share one parameter entry, the later one winning.
                                        hashtable.put(strItemName, vParms);
                                    }
                                }
                            }
                        }
                        else if (strItemType.equalsIgnoreCase("Checkbox"))
                        {
                            // Checkbox items start selected, are not class-checked, and store no
                            // parameters in the hashtable.
                            JCheckBoxMenuItem tmpCheckMenuItem = new JCheckBoxMenuItem(strItemName, true);

                            // set default font
                            LxPortal.setMainFont(tmpCheckMenuItem);

                            if (bHasHotKey == true)
                            {
                                tmpCheckMenuItem.setMnemonic(new Integer(strCode.charAt(0)).intValue());
                            }
                            
                            menu.add(tmpCheckMenuItem);                            
                            tmpCheckMenuItem.addActionListener(deskActionListener);
                            tmpCheckMenuItem.setName(strAction);
                            tmpCheckMenuItem.setText(strItemName);                            
                            if (strImage.length() > 0)
                            {
                                String phURL = LxPortal.makeURLstring(strImage);
                                LxPortal.statusShow( "Retrieving icon " + strImage + "...");
                                tmpCheckMenuItem.setIcon(new ImageIcon(new URL (phURL)));
                            }
                        }
                        else if (strItemType.equalsIgnoreCase("Separator"))
                        {
                            // A separator ignores every other field of the item.
                            menu.add(new JSeparator());
                        }
                    }
                }
              }
              catch(Exception e)
              {
                  // Only the current child is lost; the loop continues with the next sibling.
                  e.printStackTrace();
              }
            }
        }
        catch(Exception e)
        {
            // Reached only for failures outside the per-child blocks, such as reading the child
            // count.
            e.printStackTrace();
        }
    }

    public ActionListener getDeskActionListener()
    {
        return deskActionListener;
    }

    public void setDeskActionListener(ActionListener newDeskActionListener)
    {
        // Takes effect only for menus built by a later generateMenubar call.
        deskActionListener = newDeskActionListener;
    }
}
