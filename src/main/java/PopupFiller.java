import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds, from an XML specification file,
 * a collection of standard and configurable
 * popup menus for the connection tree structure view.
 *
 */
public class PopupFiller
{
  private ComponentList cl = null;
  private Vector popups= null;

  //action definitions from the config file, referenced by menu items
  private Vector vDefs = new Vector();  //vector of string[5]'s - key, action, shortcut, name, toolbar key

  /**
   * The parent action listener
   */
  private ActionListener menuitemlistener = null;

  /**
   * Constructs a new PopupFiller in
   * order to populate standard and
   * configurable popup menus for the
   * connection tree structure
   * from a specification file.
   * @param filename the filename
   * @param menuitemlistener an actionlistener
   * @param lal a LxActionListener
   * @param lxmp_Passed the connection used to get the component list
   */
  public PopupFiller( String filename, ActionListener menuitemlistener,
                      LxActionListener lal, LxmpConnection lxmp_Passed ){

    // The listener is stored before parsing starts because every menu item built during parsing
    // attaches it.
    this.menuitemlistener = menuitemlistener;
    popups= new Vector();
    // The component list must exist before parsing, since menus with an "ext" attribute fill their
    // entries from it.
    cl = lal.getComponentList( null, lxmp_Passed );
    fillParameters( filename );

  }


  /**
   * Returns the collection of popup menus.
   * @return the collection of popup menus.
   */
  public Vector getAllJPopupMenus() {
    return popups;
  }


  /**
   * Stores an action definition from the config xml.
   * @param node Node
   */
  private void storeDefinition( Node node ){

    String key = null;
    String name = null;
    String shortcut = null;
    String action = null;
    String toolbarkey = null;
    String[] mi;
    Node n;

    // A definition without a "Key" attribute, or with one that is blank after trimming, is
    // dropped.
    n = node.getAttributes().getNamedItem("Key");
    if (n == null) {
      return;
    }
    key = n.getNodeValue().trim();
    if (key.length() <= 0) {
      return;
    }

    // Slots: 0 key, 1 action, 2 shortcut, 3 name, 4 toolbar key. Attributes missing from the node
    // leave their slot null.
    mi = new String[5]; //StrValues: DefinitionKey,action,shortcut,name,toolBarKey
    mi[0] = key;
    n = node.getAttributes().getNamedItem("action");
    if (n != null) {
      action = n.getNodeValue().trim();
      mi[1] = action;
    }
    n = node.getAttributes().getNamedItem("Shortcut");
    if (n != null) {
      shortcut = n.getNodeValue().trim();
      mi[2] = shortcut;
    }
    n = node.getAttributes().getNamedItem("name");
    if (n != null) {
      name = n.getNodeValue().trim();
      mi[3] = name;
    }
    n = node.getAttributes().getNamedItem("applet");
    if( n != null ){
      toolbarkey = n.getNodeValue().trim();
      mi[4] = toolbarkey;
    }

    // Duplicate keys are all stored, but getDefinition returns the first one stored.
    vDefs.addElement( mi );


  }

  /**
   * Retrieves the action definition referenced by a menu item.
   * @param key String
   * @return String[]
   */
  private String[] getDefinition( String key ){
    String[] a;

    for( int i = 0; i < vDefs.size(); i++ ){
        a = (String[])vDefs.elementAt(i);
        // Stored keys are trimmed, but the key passed in from a menuitem is not, so it must match
        // exactly.
        if( a[0].equals( key )){
          return a;
        }

    }

    return null;

  }

  /**
   * Reads the specification file and populates
   * the collection of popup menus.
   * @param filename the filename
   */
  private void fillParameters(String filename){
    JPopupMenu jp;

    NamedNodeMap nnm;
    Node root;

    NodeList nl;
    LxmpUtils lut= null;
    boolean loaded;
    String nodeName;

    try{
    	lut= new LxmpUtils();
      loaded= lut.parseFile( LxPortal.lxmpLogin, filename, false );
    	if( loaded == false ) throw new IOException( lut.sError );
    	

      root = lut.elem;
      nl = root.getChildNodes();
      // Children are handled in document order. A "rightpop" can only use Action definitions that
      // appear before it in the file.
      for( int i= 0; i < nl.getLength(); i++ ) {

        root= nl.item( i );
        nodeName= root.getNodeName();

        // rightpop
        if( nodeName.equalsIgnoreCase("rightpop") ){

          nnm= root.getAttributes();
          // The popup's label is the value of the first attribute in the node's attribute map.
          jp=new JPopupMenu(nnm.item(0).getNodeValue());
          fillParameters( root,jp,null );

          if( LxPortal.bSourceDump ){
        	//DUMP FOLDER
            if( jp.getComponentCount() > 0 ) jp.addSeparator();
            LxMenuItem jiDump= new LxMenuItem( "Dump Folder", null );
            LxPortal.setMainFont( jiDump );
            jiDump.setActionCommand( "37" );

            jiDump.setMnemonic( (int)'o' );

            jiDump.addActionListener( menuitemlistener );
            jp.add( jiDump );
          }

          popups.addElement( jp );

        // action definition
        }else if( nodeName.equalsIgnoreCase( "Action" ) ) {
          storeDefinition( root );
        }

      }

    }catch( IOException ioe ){
    	LxmpUtils.ConsMesg("Processing file "+ filename+ " fails\n"+ LxmpUtils.getExceptionText( ioe ) );
    	ioe.printStackTrace();
    }


  }

  /**
   * Adds a list of components to a menu.
   * @param listType the component type
   * @param menu the menu
   */
  private void addCompListItems(int listType,JMenu menu){

    Folder[] folderNodes= null;
    int idm= 0;
    Folder fdr;

    // Each list type sets the action command used by its entries. Type 4 and any unlisted type
    // leave folderNodes null, which disables the menu.
    switch( listType ){
      case 0:  //web applications
	folderNodes = cl.getWebApplications();
	idm= 9002;
  	break;
      case 1: //demo channels
      	folderNodes= cl.getDemoChannels();
    	idm= 9000;
    	break;
      case 2://free channels
      	folderNodes= cl.getFreeChannels();
    	idm= 9000;
    	break;
      case 3: //subscribed channels
       	folderNodes= cl.getSubscribedChannels();
    	idm= 9000;
    	break;
      case 5: //Services
      	folderNodes= cl.getServiceFolders();
      	idm= 9005;
    	break;
      default: break;
    }

    if( folderNodes != null && folderNodes.length > 0 ){
      for( int j= 0; j < folderNodes.length; j++ ){
      	fdr= folderNodes[ j ];
      	// Each entry carries its Folder, so the listener can tell which folder was picked from a
      	// shared action command.
      	LxMenuItem jItem= new LxMenuItem(fdr.lxFolderName, fdr );
      	LxPortal.setMainFont( jItem );
      	jItem.setActionCommand( Integer.toString( idm ) );
      	jItem.addActionListener( menuitemlistener );
      	menu.add( jItem );
      }
    }else{
      menu.setEnabled( false );

    }

  }

  /**
   * Recursively traverses the tree produced from an
   * XML parse, building menu hierarchies as it goes.
   * @param node the node
   * @param popup the JPopupMenu
   * @param jMenu the JMenu
   */
  private void fillParameters( Node node,JPopupMenu popup, JMenu jMenu ){

    if( !node.hasChildNodes() ) return;

    String extType = null;

    Node n;
    Node child;
    String tagName;

    JMenu menu;
    NodeList nl= node.getChildNodes();

    for( int i= 0; i < nl.getLength(); i++ ){

      child= nl.item( i );
      short type_int= child.getNodeType();
      tagName= child.getNodeName();

      //<menu>
      if( tagName.equalsIgnoreCase( "menu" ) ){

		// A "menu" element must have a "name" attribute.
		menu= new JMenu( child.getAttributes().getNamedItem("name").getNodeValue() );
		LxPortal.setMainFont( menu );

		n= child.getAttributes().getNamedItem("Shortcut");
		if( n!= null ) menu.setMnemonic( new Integer( n.getNodeValue().charAt( 0 ) ).intValue() );

		// get the exclude user option
		n = child.getAttributes().getNamedItem("ExcludeUser");
    	if( ( n != null ) && ( n.getNodeValue().equals(LxPortal.PROFILE) ) ){
			menu.setEnabled(false);
		}

		// get the list type for this menu and add the folders of this type.
		int listType;
		// Folder entries from the component list are added before the menu's nested XML children,
		// so they appear first.
		n= child.getAttributes().getNamedItem("ext");
		if( n != null ) {
			listType= Integer.parseInt( n.getNodeValue() );
			addCompListItems( listType, menu );
    	}

		fillParameters( child,popup,menu );

		// do not add menu if no items were added.
		if( menu.getItemCount() > 0 ) {
      		if( jMenu != null ){
        		jMenu.add( menu );
      		}else{
        		popup.add( menu );
      		}
    	}


      //<menuitem>
      }else if( ( type_int == Node.ELEMENT_NODE ) && tagName.equalsIgnoreCase( "menuitem" ) ){

    	//separator
    	n= child.getAttributes().getNamedItem( "type" );
    	// Type "s" is matched case-insensitively and adds only a separator. Its other attributes
    	// are ignored.
    	if( n != null && n.getNodeValue().equalsIgnoreCase( "s" ) ) {

    		if( jMenu != null ){
        		jMenu.addSeparator();
      		}else{
        		popup.addSeparator();
      		}

      	//menuItem
    	}else{
    		// try to get the external type
    		n = child.getAttributes().getNamedItem("ext");

    		if (n != null) {
      			extType= n.getNodeValue();
      			// skip type 4 items unless the document setting is on
      			if( extType != null && extType.equals("4") ){
      					if( !(LxPortal.getDocumentSetting()) ) {
    					continue;
    				}
      			}
    		}

          // menu item xml attributes
          String name = null;
          String shortcut = null;
          String action = null;
          String toolbarkey = null;

          // Check for Action Definition and load it
          n = child.getAttributes().getNamedItem( "Key" );
          // Values from a referenced definition come first. Attributes on the menuitem itself then
          // override them one by one.
          if (n != null) {
            String[] mi = getDefinition( n.getNodeValue() );
            if (mi != null) {
              action = mi[1];
              shortcut = mi[2];
              name     = mi[3];
              toolbarkey = mi[4];
            }
          }

          // Now extract attributes of <menuitem>
          n = child.getAttributes().getNamedItem( "name" );
          if (n != null) {
            name = n.getNodeValue().trim();
          }
          n = child.getAttributes().getNamedItem( "Shortcut" );
          if (n != null) {
            shortcut = n.getNodeValue().trim();
          }
          n = child.getAttributes().getNamedItem( "action" );
          if (n != null) {
            action = n.getNodeValue().trim();
          }

          // only items with both a name and an action are added
      	  if( name != null && name.length() > 0 && action != null && action.length() > 0 ) {

      	  	LxMenuItem jItem= new LxMenuItem(name, null);
            // The item is registered with the toolbar under its key before its font, mnemonic and
            // command are set.
            if( toolbarkey != null ){
              ToolObj.addMenuItem( toolbarkey, jItem );
            }
      		LxPortal.setMainFont( jItem );

      		//cache the configuration item for later use
      		if( action.equals( "33" )
          	&& LxPortal.lmiConfig == null ){
        			LxPortal.lmiConfig = jItem;
      		}

			if( shortcut != null && shortcut.length() > 0 ){
				// Only the first character of the shortcut is used as the mnemonic.
				jItem.setMnemonic( (int)shortcut.charAt(0) );
		  	}
		  	jItem.setActionCommand( action );
		  	jItem.addActionListener( menuitemlistener );

		  	if( jMenu!= null ){
            	jMenu.add( jItem );
          	}else{
            	popup.add( jItem );
          	}
		  }
    	 }
      }

    }

  }

}
