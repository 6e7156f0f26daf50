/*
 * Builds a fixed-layout row of 20x20 icon buttons and separators from the children of one parsed
 * XML toolbar node. generateToolBar reads each child's tags, collects its settings as prefixed
 * strings in a Vector, places a button or separator at a running x offset, and finally sizes the
 * bar to fit. The overridden bounds methods keep position and size in fields, so preferred and
 * minimum size follow the last setBounds. Clicks go to the listener given to
 * setDeskActionListener, which must be set before generateToolBar because it is attached while the
 * buttons are built.
 */
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class LxToolBar extends JToolBar
{

	private int  xPos;
	private int  yPos;
	private int  Width;
	private int  Height;
	
	/**
	 * Returned as both preferred and minimum size; it stays null until setBounds first runs.
	 */
	private Dimension eDimension;

	/**
	 * Static, so every toolbar shares it. It maps a button's Name to its Vector of prefixed
	 * settings: "i#" icon URL, "a#" action, "j#" applet class, "w#"/"h#" size, "u#" link and "d#"
	 * dialog. A later button with the same Name replaces the earlier entry, and separators are
	 * never stored.
	 */
	public static Hashtable toolhashtable = new Hashtable(); 
	
	private ActionListener deskActionListener=null;
	/**
	 * Receives the button whose action is "Undo" through toggleUndoButton.
	 */
	private LxActionListener treePane;
	public LxToolBar()
	{}
	
	public LxToolBar(LxActionListener treePane)
	{
		this.treePane=treePane;
	}

	
	public void generateToolBar(OPD_SimpleParser.XMLNode root) throws Exception
	{
		
		String field;
		int tableNdx = 0;
		int ndx;
		// ndx is the x of the next item; the offset of 5 leaves a left margin.
		int offset=5;

	    JButton button;
	    ButtonMouseHandler mouseListener = new ButtonMouseHandler(this); 

	    OPD_SimpleParser.XMLNode node, name1;
	    ImageIcon iIcon;

	    setAlignmentY(JToolBar.CENTER_ALIGNMENT);
		// With a null layout, every item keeps the absolute position set below.
		setLayout(null);
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        setBorderPainted(true);
        setFloatable(false);

		boolean errFlg = false;
		String imageName = null;		
		String imageUrl = null; 
		String action = "";
		String jappletName = "";
		String jappletWidth = "";
		String jappletHeight = "";
		String ddialogName = "";
		String dialogWidth = "";
		String dialogHeight = "";
		String toolTip=null;
	
		
		try
		{	
			/*
			** Iterate the array of nodes returned by parser and add the buttons.
			*/
			for (tableNdx = 0, ndx = offset;
				 tableNdx < root.getChildCount();
				 tableNdx++)
			{
				// Initializing single Exec flag
				String flag = null;
				toolTip=null;

				// A new Vector is made for each child, and it is stored in toolhashtable only when
				// a button is actually added.
				Vector tableVector=new Vector();
				
				node = root.getChildAt(tableNdx);

				// Node name
				name1 = node.getChild("Name");
				if (name1 != null)
					imageName = name1.getData();

				name1 = node.getChild("SingleExec");
				if (name1 != null)
					flag = name1.getData();	

				
				boolean disableTool=false;
				// A child whose ExcludeUser equals the current LxPortal.PROFILE still gets a
				// button, but the button is disabled.
				name1 = node.getChild("ExcludeUser");
				if (name1 != null) {
					String user = name1.getData();
					if ((user != null) && (user.equals(LxPortal.PROFILE)))
						disableTool=true;
				}
						
				name1 = node.getChild("Image");
				String iurls=null;
				if (name1 != null) {
					String iurl = name1.getData();
					if (iurl.length() > 0) {
						iurls = iurl;   // get a name of icon
						imageUrl = LxPortal.makeURLstring(iurls);
						tableVector.addElement("i#"+imageUrl);
					}
				}

				name1 = node.getChild("Action");
				if (name1 != null)  {
					action = name1.getData();
					if (action != null) {
						// errFlg gates button creation. It turns true when an Action is read and
						// false below when an applet class cannot be loaded.
						errFlg = true;
						tableVector.addElement("a#"+action);
					}
				}
				
				// Keeps the equals checks below from throwing on a null action.
				if(action==null)
					action="<no match>";

				if (action.equals("Load Applet")) {
					name1 = node.getChild("AppletName");
					if (name1 != null) {
						Class cls = null;
						jappletName = name1.getData();
						if (jappletName.length() > 0) {
							// Class.forName checks that the applet class can be loaded; if it
							// cannot, errFlg drops and no button is made for this child.
							try {
								cls = Class.forName(jappletName);
							} catch (Exception e) {
								errFlg = false;
							}
							if (cls != null) {

								tableVector.addElement("j#"+jappletName);
							} else
								errFlg = false;
						}
					}

					name1 = node.getChild("AppletWidth");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("w#"+field);
					}
					name1 = node.getChild("AppletHeight");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("h#"+field);
					}

				}
				else if (action.equals("Open Link")) {

					name1 = node.getChild("URL");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("u#"+field);
					}
				}
				else if (action.equals("Tools URL")) {

					name1 = node.getChild("Page");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("u#"+field);
					}
				}
				else if (action.equals("Show Dialog")) {

					name1 = node.getChild("DialogName");
					if (name1 != null) {
						ddialogName = name1.getData();
						if (ddialogName != null)
							tableVector.addElement("d#"+ddialogName);
					}
					name1 = node.getChild("DialogWidth");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("w#"+field);
					}
					name1 = node.getChild("DialogHeight");
					if (name1 != null) {
						field = name1.getData();
						if (field != null)
							tableVector.addElement("h#"+field);
					}
					// Only Show Dialog children read ToolTip; other buttons fall back to their
					// Name as the tooltip.
					name1 = node.getChild("ToolTip");
					if (name1 != null) {
						toolTip=name1.getData();
					}
					
					
				}
				try {

					// A Separator child takes 20 pixels of width but gets no entry in
					// toolhashtable.
					if (imageName != null && imageName.equals("Separator")) {
						JSeparator separator =
							new JSeparator(JSeparator.VERTICAL);

						separator.setBounds(ndx, 2, 20, 20);
						add(separator);
						ndx = ndx + 20;
					} else if (imageUrl != null && imageName != null && errFlg) {
					
							 button = new JButton();
				            LxPortal.statusShow("Reading icon "+iurls+"...");
				            // The icon is loaded from the URL built from the Image tag.
				            iIcon = new ImageIcon(new URL(imageUrl));

				            button.setActionCommand(action);
				            if(action.equals("Undo")){
				            	LxToolBar.this.treePane.toggleUndoButton(button);
				            }
				            button.setIcon(iIcon);
				            button.setName(imageName);
				            button.setToolTipText((toolTip==null)?imageName:toolTip);
				            // Each button is 20 wide and the next item starts 22 further on, which
				            // leaves a 2-pixel gap.
				            button.setSize(20, 20);

				            button.setLocation(ndx, 2);
				            // The border stays hidden until the pointer is over the button;
				            // ButtonMouseHandler toggles it.
				            button.setBorderPainted(false);
				            button.addActionListener(getDeskActionListener());
				            button.addMouseListener(mouseListener);

				            if(disableTool == true){
			            		button.setEnabled(false);
			            	}

			            if(flag != null){
			            	// SingleExec "admin" is treated as "true" for the admin profile. For
			            	// any other profile, the continue skips adding the button, advancing
			            	// ndx and writing the toolhashtable entry.
			            	if(flag.equalsIgnoreCase("admin")){
			            		flag ="true";

			            		// admin-only tools are skipped for other profiles
			            		if(!LxPortal.PROFILE.equals("admin")){
			            			continue;
			            		}
			            	}
			            
				             if(flag.equalsIgnoreCase("true")){
				            	 String tmpStr = null;
				            	 // ToolObj registers the button under the applet class name, else
				            	 // the dialog name, else the Name.
				            	 if(action.equals("Load Applet") && jappletName != null && jappletName.length() > 0){
				            		 tmpStr = jappletName;
				            	 }else if(action.equals("Show Dialog") && ddialogName != null && ddialogName.length() > 0){
				            		 tmpStr = ddialogName;
				            	 }else{
				            		 tmpStr = imageName;
				            	 }
				            	 ToolObj.addButton(tmpStr,button);
				            }
			            }

			            add(button);
						// Example: two buttons and one separator take ndx from 5 to 5+22+20+22=69,
						// and the final setBounds then makes the bar 72 wide and 24 high.
						ndx = ndx + 22;

						toolhashtable.put(imageName,tableVector  );
					}
				} catch (Exception e) {
					throw e;
				}

			}

			/*
			** The width is known only now that all buttons are placed.
			*/
			setBounds(0, 0, ndx + 3, 24);
		} catch (Exception e) {
			throw e;
		}

	}

	
	public Dimension getPreferredSize()
	{
		return eDimension;
	} /* getPreferredSize */

	public Dimension getMinimumSize()
	{
		return eDimension;
	} /* getMinimumSize */

	/**
	 * Keeps the stored position and changes only the size.
	 */
	public void setSize(int x, int y)
	{
		setBounds(xPos, yPos, x, y);
	} /* setSize()  */

	/**
	 * Keeps the stored size and only moves the bar.
	 */
	public void setLocation(int x, int y)
	{
		xPos = x;
		yPos = y;
		setBounds(xPos, yPos, Width, Height);
	} /* setLocation( x, y ) */

	/**
	 * All sizing passes through here, so eDimension always matches the last bounds set.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		xPos = x;
		yPos = y;
		Width = width;
		Height = height;

		eDimension = new Dimension(Width, Height);
		super.setBounds(xPos, yPos, Width, Height);
	} /* setBounds */

	
	/**
	 * @return Returns the deskActionListener.
	 */
	public ActionListener getDeskActionListener()
	{
		return deskActionListener;
	}

	/**
	 * @param deskActionListener
	 *            The deskActionListener to set.
	 */
	public void setDeskActionListener(ActionListener deskActionListener)
	{
		this.deskActionListener = deskActionListener;
	}

	/**
	 * Gives the hover effect by painting a button's border while the pointer is over it. It casts
	 * the event source to JButton, so it must only be attached to buttons.
	 */
	static class ButtonMouseHandler extends MouseAdapter
	{

		private final LxToolBar toolBar; 
		
		ButtonMouseHandler(LxToolBar toolBar)
		{this.toolBar=toolBar;}

		public void mouseEntered(MouseEvent e)
		{
			 JButton j=(JButton)e.getSource(); 
			 j.setBorderPainted(true);
		}

		public void mouseExited(MouseEvent e)
		{
			JButton j=(JButton)e.getSource();
			j.setBorderPainted(false);
		}

		
	}
}
