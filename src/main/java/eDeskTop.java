/*
 * Builds a Swing multi-window desktop that hosts components loaded by class name inside internal
 * frames, with a tree menu on the left of a split pane, a menu bar at the top and an optional
 * wallpaper behind the frames. loadNavigation must run first: it creates the tree menu and menu
 * bar, and later loads link each new component to them. The loadApplet overloads instantiate a
 * class reflectively and give it the stub, script object and tree and menu-bar references. They
 * then pass it to addFrame, which wraps it in a MyInternalFrame, positions it and runs its init.
 * The frames Vector is the desk's own ordered frame list, which next/previous navigation,
 * minimizeAll, cascadeWins and unloadAll match against the pane's current frames. A mouse popup
 * and the eDesktopListener methods drive the window operations, and DeskWinListener stops and
 * destroys an applet on its frame's closing event.
 */
import java.applet.AppletStub;
import java.awt.AWTPermission;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import netscape.javascript.JSObject;

/**
 * A Desktop class for embedded Swing applications
 *
 */
public class eDeskTop extends JPanel implements
													eDesktopListener,
													ActionListener
{
    /**
     * Class most recently looked up by name in a loadApplet call; each load overwrites it.
     */
    private Class cls;

    /**
     * Stub given to every hosted eSwingApplet through setStub; for an ePanel its applet context is
     * passed instead, so it must be non-null before such a load.
     */
    private AppletStub parentStub;

	/**
	 * Handed to each component when it is created, so setScriptObject must be called before
	 * loadNavigation and loadApplet for components to receive it.
	 */
	private JSObject deskScriptObject = null;

	//Freeing the desk space for secondary items by reserving DESK_TREE_MENU_WIDTH
	//  for a MenuTree panel to the left and DESK_MENU_BAR_HEIGHT at top for the menubar
	public static final int DESK_TREE_MENU_WIDTH = 250;

	/**
	 * Height given to the menu bar; it is also subtracted from the panel height when the tree
	 * panel is sized.
	 */
	private static final int DESK_MENU_BAR_HEIGHT = 52;

	/**
	 * Same object as this panel; its BorderLayout holds the menu bar in NORTH and the split pane
	 * in CENTER.
	 */
	private Container		rootCon;

    /**
     * Right side of the split pane; it holds the internal frames, the popup and the wallpaper
     * label.
     */
    private JDesktopPane deskPane;

    /**
     * Frame created by the latest addFrame call, used throughout that call, including its
     * init-failure cleanup.
     */
    private MyInternalFrame deskFrame;

    /**
     * Set by loadNavigation; components loaded later are linked to it only if it implements
     * LxActionListener.
     */
    private Component treeMenu;

    /**
     * enableWindows and enableNextPrev cast this to LsTopMenu and call it, so addFrame and
     * loadNavigation's tail depend on it being set.
     */
    private Component menuBar;

    /**
     * Result of the latest addFrame call, which is -1 when the component's init failed.
     */
    private long indexOfApplet;

    private JPopupMenu deskPopup;

    private JSplitPane deskSplit;

    /**
     * Divider position saved by setLeftComponent when the tree is hidden and restored when it is
     * shown again.
     */
    private int iDividerLocation;

    /**
     * Wraps the tree menu's content pane so the whole tree can be taken out of the split pane and
     * put back as one component.
     */
    private JPanel treePnl = new JPanel( new BorderLayout() );

    /**
     * Options for the next frame built by addFrame; the icon-URL loadApplet resets both to false,
     * while the other loaders use whatever the setters last stored.
     */
    private boolean isResizable 	= false;
    private boolean isMaximizable	= false;

    //flag to make sure frame is getting created before veto
    private boolean bAddingFrame;

	/**
	 * Receives the logout and password callbacks, and unloadAll reads its parentFrame, so
	 * setParentApplet must run before those calls.
	 */
	private LxPortal lxPortal 			= null;
    /**
     * Position in frames for next/previous navigation; addFrame sets it to frames.size(), one past
     * the last index, so the following nextApple wraps to 0.
     */
    private int			framePos 		= 0;
    /**
     * Ordered list of frames opened through addFrame; it can hold frames that are no longer
     * children of deskPane, which minimizeAll, unloadAll and activateFrame add back.
     */
    private Vector frames 	=
				new Vector( 5 );

    /**
     * Wallpaper label; null when no background is configured or its image could not be loaded.
     */
    private JLabel			wpap;

    private static final boolean DEBUG_LOST_FRAME	= false;

    /**
     * Builds the desktop pane, wallpaper, popup and split pane; the tree and menu bar are added
     * only later by loadNavigation. Any exception here is shown in a dialog, not thrown.
     */
    public eDeskTop( final AppletStub parentStub )
    {
		rootCon = this;
		rootCon.setLayout( new BorderLayout() );

		try {
		deskPane = new JDesktopPane(); // Create a desktop pane
		// Outline mode draws only a rectangle while a frame is dragged and moves the frame on
		// release.
		deskPane.putClientProperty("JDesktopPane.dragMode", "outline");

		//let the desktop image be shown
		deskPane.setOpaque(false);

		//popup with window commands on the desktop
		deskPane.addMouseListener(new deskMouseAdapter(this));

		// imgBackground is either a plain image path or "width,height:path", which fixes the
		// wallpaper size explicitly.
		if (LxPortal.imgBackground != null)
		{
			Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
			String bg = LxPortal.imgBackground;
			StringTokenizer st = new StringTokenizer(bg, ":");
			int wp = scrSize.width;
			int hp = -1;

			// For example "800,600:bg.png" gives dims "800,600" and bg "bg.png"; a value with no
			// colon, or with more than one, is used whole as the path.
			if (st.countTokens() == 2)
			{
				String dims = st.nextToken();
				bg = st.nextToken();
				st = new StringTokenizer(dims, ",");
				if (st.countTokens() == 2)
				{
					// Non-numeric sizes throw NumberFormatException, which the constructor's catch
					// reports.
					wp = (new Integer(st.nextToken()));
					hp = (new Integer(st.nextToken()));

				    // A height below 100 is dropped, so the image's own size is scaled instead.
				    if (hp < 100)
				        hp = -1;
				}
			}

		    // The path is made absolute with a leading slash; a null image means no wallpaper at
		    // all.
		    Image img = LxPortal.loadImage("/" + bg);

			if (img != null)
			{
				ImageIcon i = new ImageIcon(img);

				wpap = new JLabel( i );

				// A valid explicit height means the given width and height are used unscaled.
				if (hp > 0)
				{
				    wpap.setBounds(0, 0, wp, hp);
				}
				else
				{
				    // Scales to fit the screen width less 15 and height less 100, keeping the
				    // aspect ratio: on a 1280x1024 screen a 2000x1000 image becomes 1265 wide and
				    // 1000*1265/2000 = 632 high, and the height check then passes.
				    wp = i.getIconWidth();
					hp = i.getIconHeight();

				    if (wp > scrSize.width - 15)
				    {
				        hp = (hp * (scrSize.width - 15)) / wp;
				        wp = scrSize.width - 15;
				    }
				    if (hp > scrSize.height - 100)
				    {
				        wp = (wp * (scrSize.height - 100)) / hp;
				        hp = scrSize.height - 100;
				    }
					wpap.setBounds(0, 0, wp, hp);
				}

				// FRAME_CONTENT_LAYER lies below the default layer, so the wallpaper stays behind
				// every internal frame.
				deskPane.add(wpap, JLayeredPane.FRAME_CONTENT_LAYER);
			}
		}

		deskPopup = newTaskPopup();
		deskPane.add( deskPopup );

		// Only the split pane is added now; loadNavigation fills its left and right sides.
		deskSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
		deskSplit.setOpaque(false);
		deskSplit.setDividerSize(5);
		deskSplit.setDoubleBuffered(true);


		rootCon.add(deskSplit, BorderLayout.CENTER);

		this.parentStub = parentStub;
		}
		catch (Exception e)
		{
			MessageDialog.okMessage("Desktop",
							LxmpUtils.getExceptionText(e, "Failure building desktop"));
		}
    }


	/* (non-Javadoc)
	 * @see eDesktopListener#setParentApplet(LxPortal)
	 */
	public void setParentApplet(LxPortal l)
	{
		this.lxPortal = l;
	}

 	/* (non-Javadoc)
 	 * @see eDesktopListener#logoutFromTree(int)
 	 */
 	public void logoutFromTree( int proxyId ) throws Exception
 	{
 	    lxPortal.logoutFromTree( proxyId );
 	}

 	/* (non-Javadoc)
 	 * @see eDesktopListener#passwordChanged(String)
 	 */
 	public void passwordChanged( String newPassword )
 	{
	    lxPortal.passwordChanged( newPassword );
 	}

 	private void debugFunction(String msg)
 	{
 		LxmpUtils.ConsMesg("++ " + msg);
 	}

 	/**
 	 * Logs only when the list and the pane disagree, such as after a frame left the pane while its
 	 * entry stayed in frames.
 	 */
 	private void debugFrameSize(String s)
 	{
		if (frames.size() != deskPane.getAllFrames().length)
			LxmpUtils.ConsMesg("++ " + s + ": #f = " + frames.size() +
									"; #F = " + deskPane.getAllFrames().length);
 	}

    /**
     * Loads a class as a non-resizable, non-maximizable frame with an optional icon from a URL
     * string, returning the frame index or -1 on any failure.
     */
    public long loadApplet( final String title, final String targetApplet,
    						final String[] tokens,
							final int width, final int height, final String bmpFileURLstring )
    		throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException
    {
        Component cmp = null;

        try {

			ImageIcon	smallIcon = null;

			if (bmpFileURLstring != null)
			{
				try
				{
					// A malformed icon URL is only logged; the frame then opens with the default
					// frame icon.
					smallIcon = new ImageIcon(new URL(bmpFileURLstring));
				}
				catch (MalformedURLException e)
				{
		            LxmpUtils.ConsMesg("Bad URL for icon file " + 
	                    		bmpFileURLstring);
				}
			}

            // Class.forName and the newInstance call in initialize need a public no-argument
            // constructor; a class that is not a Component fails the cast and lands in the catch.
            cls = Class.forName( targetApplet );

			// false marks a normal component, so initialize links it to the tree menu and menu
			// bar.
			cmp = initialize( cls, targetApplet, tokens, false );
            isResizable = false;
            isMaximizable = false;
			indexOfApplet = addFrame((Container) cmp, smallIcon, title, width, height );

	        return indexOfApplet;
        }
        catch( final Exception e ) {

			try {
				if (LsPars.DEBUG_MODE)
					e.printStackTrace();
	            MessageDialog.okMessage
		        ("Fatal error while loading applet " + targetApplet + " [" + e.getMessage() + "]" );
	            // If the component was already created, any frame whose content pane is its
	            // content pane (or the component itself) is unloaded, so a partly added window
	            // does not stay open.
	            if( cmp != null )
	            {
	                Object pane = (cmp instanceof eSwingApplet) ? (Object)((eSwingApplet)cmp).getContentPane() : cmp;
	                JInternalFrame frms[] = deskPane.getAllFrames();
	                for (int i = 0; i < frms.length; i++)
	                    if (frms[i].getContentPane() == pane)
	                        unloadFrame(frms[i]);
	            }
			}
			catch (Exception e2)
			{
	            MessageDialog.okMessage
		        ("Fatal error while unloading applet " + targetApplet + " [" + e2.getMessage() + "]" );
			}

	        return -1;
        } //-end of try-catch
    } //-end of loadApplet

    public void minimizeCurrentContent()
    {
    }

    public void showContent(long who)
    {
    }

    /**
     * Closes the first selected frame it finds; the who argument is not consulted.
     */
    public void unloadContent(long who)
    {
        JInternalFrame f;
        JInternalFrame frms[] = deskPane.getAllFrames();

        for( int i=0; i < frms.length; i++ ) {
        	f = frms[i];
        	if( f.isSelected() )
        	{
				try
				{
					// setClosed can be vetoed, in which case the frame stays on the desktop and
					// list and a dialog reports it.
					f.setClosed(true);
					f.dispose();
					frames.removeElement( f );
		        	deskPane.remove( f );
	        		break;
				}
				catch(PropertyVetoException e)
				{
					MessageDialog.okMessage("Desktop", 
							LxmpUtils.getExceptionText(e, "Failure in unloadContent()"));
				}
        	} //-end of if
        } //-end of for
    } //-end of unloadContent

    /**
     * Iconifies one frame, showing a dialog instead of throwing if the change is vetoed.
     */
    private void iconizeFrame(JInternalFrame f)
    {
    	try
    	{
			f.setIcon(true);
		}
		catch(PropertyVetoException e)
		{
			MessageDialog.okMessage("Desktop", 
							LxmpUtils.getExceptionText(e, "Failure in iconizeFrame()"));
		}
    }

    public void minimizeAll()
    {
        JInternalFrame f;
        JInternalFrame frms[] = deskPane.getAllFrames();
        // The copy lets the first loop strike out frames that are still in the pane, leaving only
        // list entries that fell off the desktop.
        Vector framesCpy = new Vector();

        for( int i=0; i < frames.size(); i++ ) {
        	framesCpy.addElement(frames.elementAt(i));
        }

        //first we do the Desktop frames
        for( int i=0; i < frms.length; i++ ) {
        	f = frms[i];
        	framesCpy.removeElement(f);
        	iconizeFrame(f);
        } //-end of for

        //then the frames no longer on the desktop
        for( int i=0; i < framesCpy.size(); i++ ) {
        	f = (JInternalFrame)framesCpy.elementAt(i);
			// A lost frame is added back to the pane first so that it reappears as an icon on the
			// desktop.
			deskPane.add(f);
        	iconizeFrame(f);
        } //-end of for
    }

    /**
     * The list entry is removed only when the close is not vetoed, but dispose runs in either
     * case.
     */
    private void unloadFrame(JInternalFrame f)
    {
    	try
    	{
			f.setClosed(true);
			frames.removeElement( f );
		}
		catch(PropertyVetoException e)
		{
			MessageDialog.okMessage("Desktop", 
							LxmpUtils.getExceptionText(e, "Failure in unloadFrame()"));
		}
		f.dispose();
    }

    /**
     * Keeps the selected frame and unloads every other one in the pane; if none is selected, all
     * of them are unloaded.
     */
    public void unloadOthers() {
        JInternalFrame f;
        JInternalFrame frms[] = deskPane.getAllFrames();

        for( int i=0; i < frms.length; i++ ) {
        	f = frms[i];
        	if( !f.isSelected() ) {
				unloadFrame(f);
	        } //-end of if
        } //-end of for
    } //-end of unloadOthers

    public void unloadAll() {
        JInternalFrame f;
        JInternalFrame frms[] = deskPane.getAllFrames();

        for( int i=0; i < frms.length; i++ ) {
        	f = frms[i];
			unloadFrame(f);
        } //-end of for

        // unloadFrame removes entries from frames, so the remaining lost frames are walked on a
        // copy and re-added to the pane before being unloaded.
        Vector framesCpy = new Vector();
        for (int i = 0; i < frames.size(); i++)
        	framesCpy.addElement(frames.elementAt(i));
        for( int i=0; i < framesCpy.size(); i++ ) {
        	f = (JInternalFrame)framesCpy.elementAt(i);
			deskPane.add(f);
			unloadFrame(f);
        } //-end of for

        // removeAll clears every child of the pane, which is why the wallpaper label is added back
        // right after.
        deskPane.removeAll();
        // the wallpaper stays on the desktop
        if (wpap != null)
            deskPane.add(wpap, JLayeredPane.FRAME_CONTENT_LAYER);
        deskPane.validate();
		// The list is emptied last so that entries whose close was vetoed do not survive the
		// reset.
		frames.removeAllElements();

		lxPortal.parentFrame.setCursor(LxPortal.LxCursor);
    } //-end of unloadAll

    public void setScriptObject(JSObject obj)
    {
		this.deskScriptObject = obj;
	}

	public JSObject getScriptObject()
	{
		return this.deskScriptObject;
	}

	/**
	 * Checks the named AWTPermission through the current access-control context; on denial it
	 * prints the java.policy line that would grant it, then rethrows.
	 */
	private static void CheckAWTPermission(String name) throws AccessControlException
	{
		System.out.println("CheckAWTPermission; name=" + name);
		try
		{
			AccessController.checkPermission( new AWTPermission(name, "") );
		}
		catch (AccessControlException e)
		{
			System.out.println("=====================================================================================================================================");
			System.out.println("OPDClient needs java.awt.AWTPermission; to fix this, add following line to $JAVA_HOME\\lib\\security\\java.policy:");
			System.out.println("\tpermission java.awt.AWTPermission \"" + name + "\";");
			System.out.println("=====================================================================================================================================");
			throw e;
		}
	}


    /**
     * Creates the tree menu (comp, param) and menu bar (cmp, prm) by class name, lays them out and
     * wires them together; any failure is reported in a dialog rather than thrown.
     */
    public void loadNavigation(String comp, String[] param,
								String cmp, String[] prm) 
    		throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException
    {
        try {
		    // Checked before anything is created, so a missing permission aborts the whole setup
		    // through the catch below.
		    CheckAWTPermission("setAppletStub");
		    
            Class clsTreeMenu = Class.forName( comp );
            // Both are created with isTreeMenu true because they cannot be linked to each other
            // until both exist; the wiring happens below.
            treeMenu = initialize( clsTreeMenu, "TreeMenu", param, true );
            
            Class clsNavBar = Class.forName( cmp );
            menuBar = initialize( clsNavBar, "MenuBar", prm, true );

            rootCon.add( menuBar, BorderLayout.NORTH );

            // Height fills the panel below the menu bar; with a 700-pixel-high panel the tree gets
            // 700 - 52 = 648.
            treePnl.setBounds(0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
			// treeMenu must be a JApplet here; otherwise the cast fails and the catch reports it.
			treePnl.add(((JApplet)treeMenu).getContentPane(), BorderLayout.CENTER);
            deskSplit.setLeftComponent(treePnl);
            deskSplit.setRightComponent(deskPane);
            deskSplit.setOneTouchExpandable(false);

    		// Stub, script object and pane references are set before init so the tree can use them
    		// while initializing.
    		if (treeMenu instanceof eSwingApplet)
    		{
				if (treeMenu instanceof LxActionListener)
			        ((eSwingApplet) treeMenu).setTreeMenuPane((LxActionListener)treeMenu);
    		     ((eSwingApplet) treeMenu).setMenuBarPane(menuBar);                 
				((eSwingApplet) treeMenu).setStub(parentStub);
				((eSwingApplet) treeMenu).setScriptObject(deskScriptObject);
	            ((eSwingApplet) treeMenu).setRigid(false);
	            ((eSwingApplet) treeMenu).setBounds( 0, 0, DESK_TREE_MENU_WIDTH, getBounds().height - DESK_MENU_BAR_HEIGHT);
    		    ((eSwingApplet) treeMenu).init();
    		    ((eSwingApplet) treeMenu).doLayout();
                treePnl.doLayout();
    		}
    		if (menuBar instanceof eSwingApplet)
    		{
				if (treeMenu instanceof LxActionListener)
			        ((eSwingApplet) menuBar).setTreeMenuPane((LxActionListener)treeMenu);

                ((eSwingApplet) menuBar).setStub(parentStub);
                ((eSwingApplet) menuBar).setScriptObject(deskScriptObject);
                ((eSwingApplet) menuBar).setMenuBarPane(menuBar);
                ((eSwingApplet) menuBar).setRigid(true);
                //make it invisible until after sized
                ((eSwingApplet) menuBar).setVisible(false);
                ((eSwingApplet) menuBar).setBounds(0, 0, getBounds().width, DESK_MENU_BAR_HEIGHT);
                ((eSwingApplet) menuBar).init();
                ((eSwingApplet) menuBar).setVisible(true);
    		}

        	// The divider is placed only after both sides of the split exist.
        	deskSplit.setDividerLocation(DESK_TREE_MENU_WIDTH);

			// Window and navigation commands start disabled; addFrame enables them once frames
			// open.
			enableWindows(false);
			enableNextPrev(false);
        }
    	catch( Exception e )
    	{
			e.printStackTrace();
			String msg = "Class: " + e.getClass().getName();
			if (e.getMessage() != null)
				msg = e.getMessage();
			MessageDialog.okMessage("Error While Loading Tree", msg);
        }
    }

	//{{ Resize handling
	public void setDesktopWidth(int w)
	{
	}

	public void setDesktopHeight(int h)
	{
	}

	/**
	 * Reads the parent's bounds, so this works only after the desk has been added to a container.
	 */
	public int getDesktopWidth()
	{
		return getParent().getBounds().width;
	}

	public int getDesktopHeight()
	{
		return getParent().getBounds().height;
	}

	public void setMenuHeight(int h)
	{
	}

	public void setTreeWidth(int w)
	{
	}
	//}} Resize handling

    public void nextApple()
    {
        // Wraps forward: with 3 frames, framePos 2 becomes 3, which is at least the size, so frame
        // 0 is activated.
        framePos++;
        if( framePos >= frames.size() )
            framePos = 0;
        activateFrame( framePos );
    } //-end of nextApple

    public void previousApple()
    {
        // Wraps backward: with 3 frames, framePos 0 becomes -1, so the last frame, index 2, is
        // activated.
        framePos--;
        if( framePos < 0 )
            framePos = frames.size()-1;
        activateFrame( framePos );
    } //-end of previousApple

    /**
     * position must be a valid index into frames; a frame missing from the pane is re-added before
     * activation.
     */
    private void activateFrame( final int position )
    {
        JInternalFrame f = (JInternalFrame)frames.elementAt( position );
        final JInternalFrame frms[] = deskPane.getAllFrames();
        boolean	found = false;
        for( int i=0; i < frms.length; i++ ) {
		    if( f.equals( frms[i] ) ) {
               found = true;
		       break;
            }
        } //-end of for

        //put a frame that dropped off the desktop back on it
        if (!found)
        {
        	LxmpUtils.ConsMesg("lost frame [" + f.getTitle() + "]");

			deskPane.add( f );
		}

        // Activation goes through the desktop manager, which raises and selects the frame.
        deskPane.getDesktopManager().activateFrame( f );
    } //-end of activateFrame

    public void setWallPaper( final Image wpap )
    {
    }

    public void setWallPaperPath( final String wpaPath )
    {
    }

    public void enableWallPaper( final boolean enable )
    {
    }

    /**
     * Only the tree menu is stopped here; destroy below handles both the menu bar and the tree.
     */
    public void stop()
    {
        if( treeMenu instanceof eSwingApplet )
            ((eSwingApplet) treeMenu).stop();
    }

    public void destroy()
    {
        if( menuBar instanceof eSwingApplet )
            ((eSwingApplet) menuBar).destroy();
        if( treeMenu instanceof eSwingApplet )
            ((eSwingApplet) treeMenu).destroy();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ev)
    {
        // Commands are matched on the menu item's text, so these strings must equal the labels
        // passed to getJMenuItem.
        Object r = ev.getSource();

        if (r instanceof JMenuItem)
        {
            String cmd = ((JMenuItem) r).getText();
            if (cmd.equals("Cascade Windows"))
            {
            	cascadeWins();
            }
			else
				if (cmd.equals("Minimize all Windows"))
				{
					minimizeAll();
				}
				else
					if( cmd.equals( "Close all Windows" ) )
					{
						unloadAll();
					}
					else
						if( cmd.equals( "Toggle Background" ) )
						{
				            // Reached only once showPopup has added the Toggle Background item,
				            // which it does only when wpap is non-null.
				            boolean visibility = !wpap.isVisible();
				            wpap.setVisible( visibility );
						}
        }
    }

    /**
     * Instantiates cls2 and, for an eSwingApplet, sets name, stub, script object and desktop
     * listener; other component types are returned unconfigured.
     */
    private Component initialize( final Class cls2, final String label,
    								String[] param, final boolean isTreeMenu )
    		throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException {

        Component cmp = (Component)cls2.newInstance();

        if( cmp instanceof eSwingApplet ) {
					eSwingApplet a = (eSwingApplet)cmp;
		            a.setName( label );
		            a.setStub( parentStub );
		            a.setScriptObject(deskScriptObject);

            		//desktop listener interface (mdi ops)
		            a.setDesktopListener( this );

            		// Only regular components get the tree and menu-bar links, which must
            		// therefore already exist from loadNavigation.
            		if( !isTreeMenu ) {
					if (treeMenu instanceof LxActionListener)
				        a.setTreeMenuPane((LxActionListener)treeMenu);

		                a.setMenuBarPane(menuBar);
            		}

					// Parameters are set last, after all references the component might read are
					// in place.
					a.setParameters(param);
        }

        return cmp;
    }

    /**
     * Arrange the frames one on top of another from top left to bottom right.
     */
    public void cascadeWins()
    {
    	try
    	{
			// minimizeAll first puts lost list entries back into the pane, so the list can then be
			// rebuilt in the pane's order.
			minimizeAll();
			frames.removeAllElements();

			JInternalFrame frms[] = deskPane.getAllFrames();
			JInternalFrame f = null;
			for( int i=0; i < frms.length; i++ ) {
				// Offsets repeat every ten frames: frame 3 goes to (60, 60), frame 12 to (40, 40).
				int xy  = 20 * ( i % 10 );
				f = frms[i];
				if( frms[i].isIcon() )
					frms[i].setIcon( false );
				if( frms[i].isMaximum() )
					frms[i].setMaximum( false );
				f.setLocation( xy  , xy );
				frames.addElement(f);
			}

			// The last frame in the pane ends up selected and on top.
			if (f != null)
				f.setSelected( true );
		}
		catch (Exception e)
		{
			MessageDialog.okMessage(
				"cascadeWins: " + e.getMessage());
		}
	} //-end of cascadeWins

    //just a method by which eSwingApplet can add itself to the desktop
    private long addFrame( final Container content,
							ImageIcon smallIcon, final String name,
    						final int width, final int height )
    {
       	// The frame takes the current isResizable and isMaximizable flags.
       	deskFrame = new MyInternalFrame(this, name, isResizable, isMaximizable);
       	if (smallIcon != null)
       	{
       		deskFrame.setFrameIcon(smallIcon);
		}

  			int sz = frames.size();
    		// The index is one-based and comes from the current list size: with two frames listed
    		// the new one gets 3.
    		long idx = sz + 1;
            if (content instanceof eSwingApplet)
            {
            	((eSwingApplet)content).setIndex(idx);
	            ((eSwingApplet)content).setTitle(name);
            	// An eSwingApplet contributes its content pane, and DeskWinListener ties its stop
            	// and destroy to the frame's closing event; any other container becomes the
            	// content pane itself.
            	deskFrame.setContentPane( ((eSwingApplet)content).getContentPane() );
            	deskFrame.addInternalFrameListener( new DeskWinListener(this, content) );
            }
            else
            	deskFrame.setContentPane( content );
			deskFrame.setSize(width, height);
			content.setBounds(0, 0, width, height);
        	deskFrame.setDoubleBuffered(true);

            frames.addElement( deskFrame );
            // One past the last index, so the next nextApple call starts at the first frame.
            framePos  = frames.size();
            //shift each new frame to avoid overlap
            int xy  = 20 * ( (sz) % 10 );
            deskFrame.setLocation( xy, xy );

            //block maximizing while a non-resizable frame is being added
            bAddingFrame = true;
			if (isResizable)
				bAddingFrame = false;
				
            	deskPane.add( deskFrame );

        try {
        // The frame is on the desktop and selected before the applet's init runs.
        deskFrame.setSelected ( true  );
        } catch( final PropertyVetoException       PvEx ) {
			MessageDialog.okMessage("Desktop", PvEx.getMessage());
        } //-end of try-catch

        if (content instanceof eSwingApplet)
        {
        	eSwingApplet	applet = (eSwingApplet)content;

	        applet.init();
	        // A failed init removes the frame from the desktop manager, the list and the pane,
	        // clears the flag and returns -1 without showing the frame.
	        if (applet.hasInitFailed())
	        {
	        	deskFrame.getDesktopPane().getDesktopManager().closeFrame(deskFrame);
	        	deskFrame.dispose();
	        	frames.removeElement(deskFrame);
	        	deskPane.remove( deskFrame );
				deskFrame.doLayout();
				bAddingFrame = false;
				return -1;
	        }
        	applet.doLayout();
        }
        else
        {
			if (content instanceof eSwingPanel)
				((eSwingPanel)content).doLayout();
		}
		deskFrame.validate();
        deskFrame.show();
        bAddingFrame = false;

        // One open frame enables the window commands; two or more also enable Back and Forward.
        int nFrames = deskPane.getAllFrames().length;

        if (nFrames > 0)
        {
        	enableWindows(true);
        	if (nFrames > 1)
				enableNextPrev(true);
		}

		return idx;
    } //-end of addFrame

    /**
     * Internal frame that is always closable and iconifiable and disposes itself on close; it
     * vetoes maximizing unless it was created resizable and no frame is currently being added.
     */
    static class MyInternalFrame extends JInternalFrame implements VetoableChangeListener
    {
		private boolean	bResizeAllowed;
		private final eDeskTop desk;

		public MyInternalFrame(eDeskTop desk, String title,
					boolean resizable, boolean maximizable)
		{
			// Arguments are title, resizable, closable, maximizable and iconifiable, in that
			// order.
			super(title, resizable, true, maximizable, true);
			this.desk = desk;

			this.bResizeAllowed = resizable;

			setDefaultCloseOperation( DISPOSE_ON_CLOSE );

			addVetoableChangeListener(this);
		}

		/* (non-Javadoc)
		 * @see java.beans.VetoableChangeListener#vetoableChange(java.beans.PropertyChangeEvent)
		 */
		public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
		{
			MyInternalFrame f = this;

			// The frame's own flag is taken from the event source when it is a MyInternalFrame,
			// otherwise from this frame.
			if (e.getSource() instanceof MyInternalFrame)
				f = (MyInternalFrame)e.getSource();
			// Only the "maximum" property is vetoed; throwing PropertyVetoException cancels the
			// setMaximum call.
			if (e.getPropertyName().equals("maximum"))
			{
				if (desk.bAddingFrame || !f.bResizeAllowed)
				{
					throw new PropertyVetoException("Cancelled", null);
				}
			}
		}
    }

    /**
     * Creates the popup
     */
    private JPopupMenu newTaskPopup()
    {
		// The popup starts with four children (three items and a separator), a count that
		// showPopup relies on.
		JPopupMenu windowMenu = new JPopupMenu();
		JMenuItem u;

		u = getJMenuItem("Minimize all Windows");
		windowMenu.add( u );
		u = getJMenuItem("Cascade Windows");
		windowMenu.add( u );
		windowMenu.addSeparator();
		u = getJMenuItem("Close all Windows");
		windowMenu.add( u );

		return windowMenu;
    }

	/**
	 * Every item reports to this desk's actionPerformed, which matches on the text given here.
	 */
	private JMenuItem getJMenuItem( final String name )
	{
		JMenuItem menuItem = new JMenuItem(name);
		LxPortal.setMainFont(menuItem);
		menuItem.addActionListener(this);
		return menuItem;
	}


	/**
	 * The background toggle is appended once, when the popup still has only its first four
	 * children, making six in total.
	 */
	private void showPopup(int r, int s) {
		boolean windowsOpened = (nrWindowsOpened() > 0);
		//add the background toggle once, after the standard items
		if (LxPortal.imgBackground != null && deskPopup.getComponents().length <= 4 &&
										wpap != null)
		{
			deskPopup.addSeparator();
			deskPopup.add(getJMenuItem("Toggle Background"));
		}

		for (int i = 0; i < deskPopup.getComponents().length; i++)
		{
			boolean enable = windowsOpened;
			if (deskPopup.getComponent(i) instanceof JMenuItem)
			{
				// Indices 0, 1 and 3 are the window commands and follow whether frames are open;
				// index 5, the toggle, is enabled regardless.
				if (i > 4)
					enable = true;

				deskPopup.getComponent(i).setEnabled(enable);
			}
		}

		deskPopup.show(deskPane, r, s);
	}

    static class deskMouseAdapter extends MouseAdapter
    {
		private final eDeskTop desk;

		/**
		 * Holds the desk so the static adapter can open its popup.
		 */
		deskMouseAdapter( final eDeskTop desk )
		{
			this.desk = desk;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
              // The modifiers must equal the mask exactly, so a button 2 or 3 release with a
              // modifier key held opens no popup.
              if( e.getModifiers() == MouseEvent.BUTTON2_MASK || e.getModifiers() == MouseEvent.BUTTON3_MASK ) {
			   desk.showPopup(e.getX(), e.getY() );
		   }
	   }
    }

	/**
	 * Loads a class with no folder and no icon, using the remote given.
	 */
	public long loadApplet(final String title, final String targetApplet,
									String[] tokens, int width, int height,
	 								final OutPost remote)
			throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException
	{
		return loadApplet(null, null, title, targetApplet, tokens, width, height, remote);
	}

	/**
	 * Shared loader: creates the component, configures an eSwingApplet or ePanel with folder,
	 * remote, stub or applet context, script object and links, then hands it to addFrame; failures
	 * clean up and return -1.
	 */
	private long loadApplet(final LxFolder parent, ImageIcon smallIcon,
									final String title,
									final String targetApplet,
									final String[] tokens,
									int width, int height,
	 								final OutPost remote)
			throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException
	{
        Component cmp = null;

		try
		{
      		cls = Class.forName( targetApplet );
			cmp = (Component)cls.newInstance();

			String	label = targetApplet;
			String[]	param = tokens;
			// bModeless stays false in this method, so the tree and menu-bar links are set on
			// every load.
			boolean	bModeless = false;

    		if (cmp instanceof eSwingApplet)
    		{
    			eSwingApplet	applet = (eSwingApplet)cmp;

    			{
    				if( remote != null )
    					applet.setRemote( remote );

					applet.setFolder(parent);
					applet.setName(label);
					applet.setStub(parentStub);
					applet.setScriptObject(deskScriptObject);

		            //desktop listener interface (mdi ops)
					applet.setDesktopListener( this );
				}

				if( !bModeless )
				{
					if (treeMenu instanceof LxActionListener)
				        applet.setTreeMenuPane((LxActionListener)treeMenu);

		                    applet.setMenuBarPane(menuBar);
				}

				applet.setParameters(param);
			}
			else
				if (cmp instanceof ePanel)
				{
					ePanel	panel = (ePanel)cmp;

					panel.setName(label);
					panel.setAppletContext(parentStub.getAppletContext());
					panel.setScriptObject(deskScriptObject);

					if( !bModeless ) {
						if (treeMenu instanceof LxActionListener)
							panel.setTreeMenuPane((LxActionListener)treeMenu);

		                panel.setMenuBarPane(menuBar);
					}

					panel.setParameters(param);
    		    }

			// Any Component that is not a Container fails this cast and is handled by the catch.
			indexOfApplet = addFrame((Container)cmp, smallIcon, title, width, height );

		    return indexOfApplet;
		}
		catch( final Exception e )
		{
			// Unloads any frame already showing this component, as in the other loadApplet.
			if (cmp != null)
			{
				Object pane = (cmp instanceof eSwingApplet) ? (Object)((eSwingApplet)cmp).getContentPane() : cmp;
				JInternalFrame frms[] = deskPane.getAllFrames();
				for (int i = 0; i < frms.length; i++)
					if (frms[i].getContentPane() == pane)
						unloadFrame(frms[i]);
			}

 			e.printStackTrace();

            MessageDialog.okMessage( LxPortal.sPortalName + " Portal", "Fatal error while loading applet " + e.getMessage() );

			return -1;
		}
	} //-end of loadApplet

	//cleans up the eSwingApplet and the menu state when its frame closes
	static class DeskWinListener extends InternalFrameAdapter
	{
		eSwingApplet applet;
		private final eDeskTop desk;

		public DeskWinListener(final eDeskTop desk, Component applet)
		{
			this.desk = desk;
			this.applet = (eSwingApplet)applet;
		}

		public void internalFrameClosing( final InternalFrameEvent ev )
		{
			// The count still includes the closing frame: 2 means one frame will remain, so Back
			// and Forward are disabled; 1 means none will remain, so the window commands are
			// disabled too.
			int i = desk.deskPane.getAllFrames().length;
			if (i <= 2)
			{
				desk.enableNextPrev(false);
				if (i <= 1) {
					desk.enableWindows(false);
				}
			}

			// The applet is stopped and its folder marked inactive before it is destroyed, and the
			// reference is then dropped.
			applet.stop();
			if( applet.getFolder()!=null )
				applet.getFolder().setActive(false);
			applet.destroy();
			applet = null;
			Object source = ev.getSource();
			if (source instanceof JInternalFrame)
				desk.frames.removeElement(source);

			// Once the list is empty, focus returns to the tree.
			if(desk.frames.size() <= 0)
				LsTopMenu.focusOnTree();
		}

		public void internalFrameActivated( final InternalFrameEvent ev ) {
		}

		public void internalFrameClosed( final InternalFrameEvent ev ) {
		}
	}

    /**
     * 
     * @param flag boolean
     */
    public void setFrameMaximizable( final boolean flag )
    {
        this.isMaximizable = flag;
    }

    /**
     * 
     * @param flag boolean
     */
    public void setFrameResizable( final boolean flag )
    {
        this.isResizable = flag;
    }

	/**
	 * Loads the folder's applet, taking icon, class, parameters and size from the folder and
	 * building a title when the folder has no subtitle.
	 */
	public void loadApplet(LxFolder folder, OutPost remote)
			throws ClassNotFoundException,
                    InstantiationException,
                    IllegalAccessException
    {
		LxFolder parent = folder;

		// When a remote is given it replaces the folder as the source of host and port for the
		// title.
		if (remote != null)
			parent = remote;

        String title = folder.getSubTitle();
		if( title == null || title.length() <= 0 )
		{
			ConnectionFolder connectionFolder = null;
			String profName = "";

			// A ConnectionMonitor supplies its parent's profile only when it has no previous
			// parent.
			if( folder instanceof ConnectionMonitor )
			{
				if( folder.getPrevParent() == null )
					connectionFolder = (ConnectionFolder)folder.getParentFolder();
			}
			else
				if( folder instanceof ConnectionFolder )
					connectionFolder = (ConnectionFolder)folder;

			if( connectionFolder != null && connectionFolder.getConnectionProfile() != null )
			{
				String name = connectionFolder.getConnectionProfile().getProfileName();
				if( name != null )
					profName = ":" + Profile.getSelectionName( name );
			}

			// For example folder "Shell", profile selection "main", host "h" and port 23 produce
			// "Shell:main on h[23]"; without a profile name the ":main" part is left out.
			title = folder.lxFolderName + profName + " on " + parent.getRemoteHost() +
		                "[" + parent.getRemotePort() + "]";
		}

		String targetApplet = folder.getTargetApplet();
		String params = folder.getAppletParameters();

		loadApplet(folder, folder.getSmallIcon(), title, targetApplet,
					folder.getTokens(params),
	    			folder.getWidth ( params ),
			    	folder.getHeight( params ),
					remote);
	} //-end of loadApplet

	/**
	 * Loads with an icon from urlIcon and the remote as both folder and remote.
	 */
	public void loadApplet( final String title,
        					final String targetApplet,
        					final OutPost remote,
                            final String urlIcon ,
        					final int appletwidth,
        					final int appletheight)
			throws ClassNotFoundException, InstantiationException,
                    IllegalAccessException
	{
		ImageIcon smallIcon = null;

		try {
		// Any exception here leaves smallIcon null, which triggers the fallback below.
		smallIcon = new ImageIcon(new URL(LxPortal.makeURLstring(urlIcon)));
        } catch( final Exception e ) {
        }

		if (smallIcon == null) {
			try {
				// The fallback builds the icon URL from the portal protocol and the remote's host
				// and port.
				smallIcon = new ImageIcon(new URL(LxPortal.HOSTPROTOCOL,
									remote.getRemoteHost(), remote.getRemotePort(), urlIcon));
			} catch( final Exception e ) {
			}
		}

		loadApplet( remote, smallIcon, title, targetApplet,
						null, appletwidth, appletheight, remote);
	}

	/**
	 * Uses the LsTopMenu command names, which differ from the popup labels; needs menuBar to be
	 * set.
	 */
	private void enableWindows(boolean enable)
	{
		final String tt[] = { "Minimize all", "Cascade windows", "Close all" };
		for (int i = 0; i < tt.length; i++)
		{
			((LsTopMenu)menuBar).enableToolCmd(tt[i], enable);
		}
	}

	/**
	 * Enable the Next/Prev buttons
	 *
	 */
	private void enableNextPrev(boolean enable)
	{
		final String tt[] = { "Back", "Forward" };
		for (int i = 0; i < tt.length; i++)
		{
			((LsTopMenu)menuBar).enableToolCmd(tt[i], enable);
		}
	}

    /**
     * Returns the number of windows actually opened.
     * 
     * @return int
     */
    public int nrWindowsOpened()
    {
		debugFrameSize("nrWindowsOpened");
        return frames.size();
	}

	/**
	 * Make the Tree-Menu visible or invisible
	 *
	 */
	public void setLeftComponent(boolean visible)
	{
		if (visible)
		{
			if (deskSplit.getLeftComponent() == null)
			{
				deskSplit.setLeftComponent( treePnl );
        		deskSplit.setDividerLocation( iDividerLocation );
				deskSplit.validate();
				deskSplit.repaint();
			}
		}
		else
		{
			iDividerLocation = deskSplit.getDividerLocation();
			deskSplit.setLeftComponent( null );
			validate();
			repaint();
		}
	}
}
