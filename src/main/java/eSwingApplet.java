import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Applet to display desktop content, optionally framed with a title bar
 * holding minimize and close buttons.
 */
public class eSwingApplet extends JApplet implements MouseListener, MouseMotionListener {
	// true 3D applet frame
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private String Title = "Untitled";
    private Dimension eDimension;
	private LxFolder lxFld;
	private boolean bInitFailure;
    private static final boolean debugModeActive = false;
    /**
     * The title-bar button hit box is buttwidth wide and buttheight high, with its top at buttY.
     * Button x positions come from minButtX and clsButtX.
     */
    int buttwidth = 16;
    int minButtX;
    int clsButtX;
    int buttY = 6;
    int buttheight;
    Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
    Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	private long appleID = 0;
	private eDesktopListener desktopListener = null;
	private LxActionListener treeMenuPane = null;
	private Component menuBarPane = null;
	private JSObject scriptObject = null;
	private String[] appleParameters = null;
    // Rigid styling
    private int style;
    // when not rigid, bounds are left to the superclass
    private boolean rigid = true;
    private final int tBarHeight = 20;
    // Title to be displayed on bar, Style very-rounded panel or nothing
    public final static int TITLE_STYLE = 0;
    public final static int BLUNT_STYLE = 1;
    public final static int PLAIN_STYLE = 2;
    private OutPost op;

	/**
	 * Constructor
	 */
	public eSwingApplet() {
		super();
		// skip the system event queue check of the root pane
		getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
		doLayout();
	    lxFld = null;
	}

	public void setInitFailed() {
		bInitFailure = true;
	}

	public boolean hasInitFailed() {
		return bInitFailure;
	}

    /**
     * Only this overload registers the mouse listeners, so the title-bar button handling below
     * runs only after it is called. It also records the current size as the rigid size.
     */
    public void setStyle(String Title) {
    	this.Title = Title;
    	Height = getBounds().height;
    	Width = getBounds().width;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Captures the current size so that a rigid setLocation keeps it.
     */
    public void setStyle(int style) {
    	Height = getBounds().height;
    	Width = getBounds().width;
    	this.style = style;
    }

	public void setFolder(LxFolder lxFld) {
		this.lxFld = lxFld;
	}

	public LxFolder getFolder() {
		return lxFld;
	}

    public Insets getInsets() {
    	Insets z;
    	// The default style field is 0, which is TITLE_STYLE. The 25 px top leaves room for the
    	// title bar. PLAIN_STYLE and any unknown value get zero insets.
    	if (style == TITLE_STYLE) {
    		z = new Insets(25, 4, 4, 4);
    	}
    	else if (style == BLUNT_STYLE) {
    		z = new Insets(4, 4, 4, 4);
    	}
    	else {
    		z = new Insets(0, 0, 0, 0);
    	}
    	return z;
    }

    public Dimension getPreferredSize() {
    	// eDimension is assigned only by setBounds in rigid mode. Until then the rigid branch
    	// returns whatever it last held.
    	if (rigid) {
    		return eDimension;
    	}
    	else {
    		return super.getPreferredSize();
    	}
    }

    public Dimension getMinimumSize() {
    	if (rigid) {
    		return eDimension;
    	}
    	else {
    		return super.getMinimumSize();
    	}
    }

    public void setSize(int width, int height) {
    	if (rigid) {
    		setBounds(xPos, yPos, width, height); // keep current position
    	}
    	else {
        	super.setSize(width, height);
    	}
    }

    public void setLocation(int x, int y) {
    	if (rigid) {
    		setBounds(x, y, Width, Height); // my width, height
    	}
    	else {
        	super.setLocation(x, y);
    	}
    }

    public void setBounds(int x, int y, int width, int height) {
    	// In non-rigid mode the arguments are passed straight to the superclass. The stored
    	// position and size are only recorded while rigid; setStyle updates only Width and Height.
    	if (rigid) {
            xPos = x;
            yPos = y;
        	// Width and height include border and titleBand
            Width = width;
            Height = height;
            eDimension = new Dimension(Width, Height);
        	super.setBounds(xPos, yPos, Width, Height);
        	// re-layout
        	validate();
    	}
    	else {
    		// apply the requested x, y, width, height
    		super.setBounds(x, y, width, height);
    	}
    }

    /**
     * Turning rigid off routes setSize, setLocation and setBounds to the superclass.
     */
    public void setRigid(boolean rigid) {
    	this.rigid = rigid;
    }

    public void setEnabled(boolean enable) {
    	// globally-enable or -disable components foreground colour
    	if (enable) {
            setForeground(SystemColor.controlText); // (default) black
    	}
    	else {
            setForeground(SystemColor.textInactiveText); // (default) grey
    	}
    	super.setEnabled(enable);
    }

    public void paint(Graphics g) {
       	// only paint if g is not null
    	if (g != null) {
            super.paint(g);
    	}
    }

    public void invalidate() {
    	super.invalidate();
    }

	public void update(Graphics g) {
		// skip painting without a graphics context
        if (g != null) {
            paint(g);
        }
	}

	public void setIndex(long appleID) {
		this.appleID = appleID;
	}

	public long getIndex() {
		return appleID;
	}

	public void setDesktopListener(eDesktopListener desktopListener) {
		this.desktopListener = desktopListener;
	}

	public eDesktopListener getDesktopListener() {
		return desktopListener;
	}

	public void setTreeMenuPane(LxActionListener treeMenuPane) {
		this.treeMenuPane = treeMenuPane;
	}

	public LxActionListener getTreeMenuPane() {
		return treeMenuPane;
	}

	public void setMenuBarPane(Component menuBarPane) {
		this.menuBarPane = menuBarPane;
	}


	public Component getMenuBarPane() {
		return menuBarPane;
	}

	public String getParameter(int pos) {
		String value = null;
		if (appleParameters != null) {
			// A null array, an index out of range, a null entry, or an entry that is blank after
			// trimming all yield null. For example, "  x " gives "x" and "   " gives null.
			if (pos >= 0 && pos < appleParameters.length) {
				value = appleParameters[pos];
				if (value != null) {
					// parameter type can have leading and trailing blanks
					value = value.trim();
					if (value.length() <= 0) {
						value = null;
					}
				}
			}
		}
		return value;
	}

	public void setParameters(String[] parameters) {
		this.appleParameters = parameters;
	}

	/**
	 * Remember the JavaScript object used for communication between
	 * the applet and JavaScript in the DOM
	 * <br>
	 * @param scriptObject
	 */
	public void setScriptObject(JSObject scriptObject) {
		this.scriptObject = scriptObject;
	}

	/**
	 * Fetch the JavaScript object used for communication between
	 * the applet and JavaScript in the DOM
	 * <br>
	 * @return whatever has been set, or null
	 */
	public JSObject getScriptObject() {
		return scriptObject;
	}

	public void mouseEntered(MouseEvent me) { }

	public void mouseExited(MouseEvent me) { }

	public void mouseClicked(MouseEvent me) { }

	public void mousePressed(MouseEvent me) { }

	public void mouseReleased(MouseEvent me) {
		// title bar buttons: minimize and close
		if (desktopListener != null && !me.isPopupTrigger()) {
			int xPos = me.getX();
			int yPos = me.getY();
			// The comparisons are strict, so edge pixels miss. With minButtX=100 and buttY=6, x
			// must be 101..115 and y 7..(5+buttheight).
			if (xPos > minButtX && xPos < minButtX+buttwidth &&
					yPos > buttY && yPos < buttY+buttheight) {
				desktopListener.minimizeCurrentContent();
			}
			else if (xPos > clsButtX && xPos < clsButtX+buttwidth &&
					yPos > buttY && yPos < buttY+buttheight) {
				desktopListener.unloadContent(appleID);
			}
		}
	}

	public void mouseDragged(MouseEvent me) {
	}

	public void mouseMoved(MouseEvent me) {
		// set cursor to hand if over button
		Cursor z = cursorDefault;
		int xPos = me.getX();
		int yPos = me.getY();
		if (xPos > minButtX && xPos < minButtX+buttwidth &&
				yPos > buttY && yPos < buttY+buttheight) {
			// has arrived over minButtX
			z = cursorHand;
		}
		else if (xPos > clsButtX && xPos < clsButtX+buttwidth &&
				yPos > buttY && yPos < buttY+buttheight) {
			// has arrived over clsButtX
			z = cursorHand;
		}
		// apply chosen cursor
		setCursor(z);
	}

	/**
	 * Accessor
	 */
	public String getRemoteHost() {
		// With no OutPost set, the connection is local and the getters fall back to the LxPortal
		// values.
		if (op == null) {
		    return LxPortal.HOSTNAME;
		}
		return op.getRemoteHost();
	}

	/**
	 * Accessor
	 */
	public int getRemotePort() {
		if (op == null) {
		    return LxPortal.HOSTPORT;
		}
		return op.getRemotePort();
	}

	/**
	 * set remote connection details
	 * @param op
	 */
	public void setRemote(OutPost op) {
		this.op = op;
	}

	/**
	 * @return false if local connection, true if remote area
	 */
	public boolean isRemote() {
		if (op == null) {
		    return false;
		}
		return true;
	}

	/**
	 * Accessor
	 */
	public String getIPaddress() {
		// With no OutPost this returns the host name, not an IP address; getHostAndIP does the
		// same.
		if (op == null) {
	    	return LxPortal.HOSTNAME;
		}
		return op.getIPAddress();
	}

	/**
	 * Accessor
	 */
	public String getHostAndIP() {
		if (op == null) {
	    	return LxPortal.HOSTNAME;
		}
		return op.getHostAndIP();
	}

	/**
	 * Accessor
	 */
	public String getUserID() {
		if (op == null) {
			return LxPortal.USERID;
		}
		return op.getUserID();
	}

	/**
	 * Accessor
	 */
	public String getTitle() {
	    return Title;
	}

	/**
	 * Mutator
	 */
	public void setTitle(String Title) {
	    this.Title = Title;
	}

	/**
	 * Accessor
	 */
	public OutPost getOutPost() {
	    return op;
	}
}
