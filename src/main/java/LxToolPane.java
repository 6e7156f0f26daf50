/*
 * Hosts several LxToolBar rows in one panel, loaded from an XML file whose root children each
 * describe a toolbar with a name attribute and a show attribute. The constructor builds each bar
 * and adds a matching check item to a popup menu, keeping bars and items in the same order;
 * addToolBar relies on that order when it lays out the checked bars. Right- or middle-clicking the
 * panel opens the popup, and toggling an item reruns addToolBar. Position and size are kept in
 * fields, so preferred and minimum size follow the last setBounds.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

//	Panel  for  Toolbars
public class LxToolPane extends JPanel 
{

	private int       	      xPos;
	private int               yPos;
	private int               Width;
	private int               Height;
	private Dimension         eDimension;
	private OPD_SimpleParser sp;
	private JCheckBoxMenuItem LxMenuItem;
	/**
	 * Static, so the wrap width comes from the most recently constructed pane and is shared by all
	 * panes.
	 */
	private static int PaneWidth;
	private JPopupMenu 		 LxPanelPopUp;	

	/**
	 * Holds the toolbars in popup-item order; index jc here matches item jc in LxPanelPopUp.
	 */
	private Vector ToolVector=new Vector();
	
	private ActionListener deskActionListener=null;
	private LxActionListener treePane;

	public LxToolPane(String inputXMLfileName,int width,ActionListener deskActionListener,LxActionListener treePane  ) throws Exception
	{
		this.deskActionListener=deskActionListener;
		this.treePane=treePane;
		this.setLayout(null);
		this.addMouseListener( new PanelAction(this) );
		LxPanelPopUp = new JPopupMenu( "ToolPanel" ); 
		LxPanelPopUp.setVisible( false );
		add( LxPanelPopUp );
		LxPanelPopUp.addMouseListener( new PanelAction(this) );
		PaneWidth=width;
		
		
		try{
			int j = 0 ;
			String fileName = inputXMLfileName;
	    	// Shows only the part after the last '/', so "conf/tools.xml" becomes "tools.xml". A
	    	// name that starts with '/' is shown whole.
	    	int ndx = fileName.lastIndexOf('/');
	        if( ndx > 0 ) fileName = fileName.substring(ndx+1);
	    	LxPortal.statusShow ("Reading "+ fileName+ "..."); 
            // reads the tool bars from the XML file
           
            
            sp = new OPD_SimpleParser( inputXMLfileName );
            OPD_SimpleParser.XMLNode root = sp.getRoot();//gets the root.
				
			// On a null root the constructor returns before the FlowLayout and size below are set,
			// so eDimension stays null.
			if(root==null)	{
				MessageDialog.okMessage("Failure while preparing tool bar");
				return;
			
			}
			
			for( int ii = 0 ; ii < root.getChildCount();ii++){ // iterating nodes
				OPD_SimpleParser.XMLNode node =root.getChildAt(ii); //gets root's child
									
			 	// Attribute 0 is the toolbar name, and attribute 1 decides whether the bar starts
			 	// visible and checked.
			 	String ToolBarName = node.getAttribute(0);
				String toolShow = node.getAttribute(1);
				LxToolBar toolBar = new LxToolBar(this.treePane);
				toolBar.setDeskActionListener( this.deskActionListener );
				toolBar.generateToolBar( node );
				toolBar.setName( ToolBarName);
				if( toolShow.equalsIgnoreCase ("true")){
					LxMenuItem = new JCheckBoxMenuItem( ToolBarName, true);
		            LxPortal.setMainFont( LxMenuItem);
				}	
				else{
					LxMenuItem = new JCheckBoxMenuItem ( ToolBarName, false);
					toolBar.setVisible(false);
				}	
	            LxMenuItem.addMouseListener( new PanelAction(this) );
		        LxMenuItem.addActionListener( new MenuItemAction());
		        LxPanelPopUp.add( LxMenuItem );		        
		        ToolVector.addElement(toolBar);
		        // Runs after each bar is added, so the layout is rebuilt as the bars arrive.
		        addToolBar();
			}			
		}// end try
			
		catch(Exception e)
		{
			// Any failure is only printed and ends the loop, which keeps the bars already added.
			e.printStackTrace();
		} // end catch
         
        // From here on the panel uses FlowLayout. When addToolBar later runs from the menu,
        // validate lets FlowLayout place the bars left to right with 5-pixel gaps, using their
        // preferred sizes.
        setLayout( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
		// Goes through setBounds with the stored position, so 503x396 also becomes the preferred
		// size.
		setSize(503, 396);  // Sample Size
			
	} /* LxToolPane() */

	public Dimension getPreferredSize()
	{return eDimension;}  /* getPreferredSize */

	public Dimension getMinimumSize()
	{return eDimension;}  /* getMinimumSize */

	public void setSize(int x, int y)
	{setBounds(xPos, yPos, x, y);} /* setSize()  */

	public void setLocation(int x, int y)
	{
		this.xPos = x;
		this.yPos = y;
    	setBounds(xPos, yPos, Width, Height);
	}  /* setLocation( x, y ) */

	public void setBounds(int x, int y, int width, int height)
	{
		this.xPos   = x;
		this.yPos   = y;
		this.Width  = width;
		this.Height = height;

		eDimension = new Dimension(Width, Height);
		super.setBounds(xPos, yPos, Width, Height);
	} /*  setBounds */
	/**
	 * Places each checked bar just right of the previous one: xLoc holds the previous bar's x and
	 * xIncr holds its width. Example with PaneWidth 200: bar A, 72 wide, goes at x 2. Bar B, 150
	 * wide, tests 2+150+72=224, which is more than 200, so it wraps to x 2, y 12.
	 */
	private void  addToolBar( )
	{
		int  xLoc = 1; 
		int  xIncr = 1;	
		int  yLoc = 0 ; 
		int ndx = 0;
		// Clears the panel so that only the bars checked now are added back.
		removeAll();
		int      jc = 0;
	    for( jc=0; jc < this.ToolVector.size(); jc++){
	    	// Relies on the popup holding only the check items, in ToolVector order.
	    	int state = ((JCheckBoxMenuItem)LxPanelPopUp.getComponent(jc)).getState()? 1:0; 
	    	if( state > 0 ){
	    		if( getComponentCount() > 0 ){
	    			// The last component added is the previous bar, so its width is the step to
	    			// the next x.
	    			xIncr = getComponent(ndx).getSize().width;
	    			ndx++;
	    		}    //to increment x location of the next Tool bar
	    		LxToolBar toolbar = (LxToolBar)ToolVector.elementAt( jc );

	    		if(( xLoc+toolbar.getSize().width+xIncr) > PaneWidth ){
	    			xIncr = 1;
	    			yLoc += 12;
	    			xLoc = 1 ;
	    		}
	    		toolbar.setLocation( xLoc + xIncr, yLoc );
	    		toolbar.setVisible( true );    			
	    		add( toolbar );
	    		xLoc += xIncr;    			

	    	} // end if( state > 0 )
	    } // end for( jc=0; jc < ToolVector.size(); jc++)
	    validate();
		repaint();

	}

	/**
	 * Rebuilds the bar layout whenever an item is toggled, and resets the item's text color.
	 */
	class MenuItemAction implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
		   JCheckBoxMenuItem 	checkBox;
		   
			addToolBar ();
			 
		   Object source = ae.getSource();
		      if( source instanceof JCheckBoxMenuItem )
		      {  checkBox = (JCheckBoxMenuItem)source;
		         checkBox.setForeground(SystemColor.controlText);
		         checkBox.repaint();
		      }
		}
	}

	// Panel  Action 
	static class PanelAction extends MouseAdapter 
	{
		private final LxToolPane toolPane;

		PanelAction(LxToolPane toolPane)
		{
			this.toolPane=toolPane;
		}

		public void mouseReleased(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
		
			// getModifiers must equal exactly one button mask, so a click with Shift or Ctrl held
			// does not open the popup. Clicks on the popup itself are ignored because their source
			// is not the pane.
			if( (e.getClickCount()==1) &&  ((e.getModifiers()==InputEvent.BUTTON3_MASK)||(e.getModifiers()==InputEvent.BUTTON2_MASK)) && e.getSource() instanceof LxToolPane )
				toolPane.LxPanelPopUp.show( (Component) e.getSource(), x, y );			
		}
	
		public void mouseClicked(MouseEvent e)
		{}

		public void mouseEntered(MouseEvent e)
		{
			 JCheckBoxMenuItem checkBoxMenuItem;
		
			 Object source = e.getSource();
		     if ( source instanceof JCheckBoxMenuItem )
		     { 	checkBoxMenuItem = (JCheckBoxMenuItem)source;
		        checkBoxMenuItem.repaint();
		     }
		}

		/**
		 * Resets the item's text color when the pointer leaves it.
		 */
		public void mouseExited(MouseEvent e)
		{
			 JCheckBoxMenuItem checkBoxMenuItem;

		     Object source = e.getSource();
		     if ( source instanceof JCheckBoxMenuItem )
		     {
		    	 checkBoxMenuItem = (JCheckBoxMenuItem)source;
		         checkBoxMenuItem.setForeground(SystemColor.controlText);
		         checkBoxMenuItem.repaint();
		     }		 
		}

	}

} /* end  LxToolPane */
