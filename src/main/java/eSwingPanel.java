import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import netscape.javascript.JSObject;

/**
 * Based on a JPanel to draw panels on, with optional border and tiled wallpaper
 */
public class eSwingPanel extends JPanel {
	// Border
	private boolean Border;
	/**
	 * getInsets returns this very object, so any caller that edits it changes the layout.
	 */
	private Insets insets = new Insets(0,0,0,0);
	private Image wallPaper = null;
	// eDesktop
	private long panelID = 0;
	private eDesktopListener desktopListener = null;
	private LxActionListener treeMenuPane = null;
	private Component menuBarPane = null;
	// Browser
	private AppletContext appleContext = null;
	private String[] appleParameters = null;
	private JSObject scriptObject = null;
    private static final int defwidth = 5;
    private static final int defheight = 5;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11); 

	/**
	 * Constructor
	 */
	public eSwingPanel() {
		// Only this constructor left-aligns with 5 px gaps; the others use a default FlowLayout.
		super(new FlowLayout(FlowLayout.LEFT, 5, 5));		
        setDefaults(defwidth, defheight);
        Border = false;
	}

	/**
	 * Constructor
	 */
    public eSwingPanel(boolean Border) {
    	super(new FlowLayout());
        setDefaults(defwidth, defheight);
        this.Border = Border;
    }

	/**
	 * Constructor
	 */
    public eSwingPanel(int width, int height, boolean Border) {
    	super(new FlowLayout());
        setDefaults(width, height);
        this.Border = Border;
    }

	/**
	 * Constructor
	 */
    public eSwingPanel(LayoutManager layout, boolean Border) {
    	super(layout);
        setDefaults(defwidth, defheight);
        this.Border = Border;
        // Only this constructor adds a LineBorder. With Border set, the other constructors rely on
        // the rectangle drawn in paintComponent.
        if (this.Border) { 
            super.setBorder(new LineBorder(Color.black));
        }
    }

	/**
	 * Constructor
	 */
    public eSwingPanel(LayoutManager layout, int width, int height, boolean Border) {
    	super(layout);
        setDefaults(width, height);
        this.Border = Border;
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

    public Insets getInsets() {
    	return insets;
    }

    public void setInsets(Insets insets) {
    	this.insets = insets;
    }

    // default font and bounds
    private void setDefaults(int width, int height) {
        // set default font
    	super.setFont(eFont);
        // The size here sets only the initial bounds. Unlike the fixed-size components, this
        // panel's preferred size is not pinned.
        setBounds(0, 0, width, height);
    }

    public void setIndex(long panelID) {
		this.panelID = panelID;
	}

	public long getIndex() {
		return panelID;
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

    public void setAppletContext(AppletContext appleContext) {
		this.appleContext = appleContext;
	}

	public AppletContext getAppletContext() {
		return appleContext;
	}

	public String getParameter(int pos) {
		String value = null;
		if (appleParameters != null) {
			// A null array, an index out of range, a null entry, or an entry that is blank after
			// trimming all yield null.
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
	 * Java and JavaScript in the DOM
	 * <br>
	 * @param scriptObject
	 */
	public void setScriptObject(JSObject scriptObject) {
		this.scriptObject = scriptObject;
	}

	/**
	 * Fetch the JavaScript object used for communication between
	 * Java and JavaScript in the DOM
	 * <br>
	 * @return whatever has been set, or null
	 */
	public JSObject getScriptObject() {
		return scriptObject;
	}

	// background wallpaper
	public void setWallPaper(Image image) {
		this.wallPaper = image;
	}

	public void paintComponent(Graphics g) {
		// with steps for border and bg image; the children are painted after this, over the wallpaper
		super.paintComponent(g);
		// tile any wallpaper
		if (wallPaper != null) {
    		int width = getBounds().width;
    		int height = getBounds().height;
    		// offset of the first tile
    		int clear = 1;
    		// The panel is the image observer. While the image is still loading, the width reads
    		// -1, the reps clamp to 0, and one tile is drawn.
    		int imageWidth = wallPaper.getWidth(this);
    		int imageHeight = wallPaper.getHeight(this);
    		// The extra pass in each loop covers the remainder. A 300 px panel with a 64 px tile
    		// gives 4 reps and 5 tiles at x=1, 65, 129, 193 and 257, and the last one is clipped.
    		int reps_x = width / imageWidth;
    		int reps_y = height / imageHeight;
    		if (reps_x < 0) {
    			reps_x = 0;
    		}
    		if (reps_y < 0) {
    			reps_y = 0;
    		}
    		for (int y = 0; y < reps_y + 1; y++) {
    			for (int x = 0; x < reps_x + 1; x++) {
    				g.drawImage(
    						wallPaper,
    			    			(x * imageWidth) + clear, (y * imageHeight) + clear,
    			    			this);
    			}
    		}
		}
	    // paint any border over wallpaper
		if (Border) {
		    // Drawn after the wallpaper so the border stays visible on top of it.
		    g.setColor(SystemColor.windowBorder); // grey
		    g.drawRect(0, 0, getBounds().width-1, getBounds().height-1);
		}
	}

	public void setFont(Font font) {
    	// The argument is ignored; the font always stays Dialog 11.
    	super.setFont(eFont);
    }
}
