/*
 * A JComboBox held to a fixed size and font, 75 by 20 by default: setBounds stores the size that
 * getPreferredSize and getMinimumSize return, and setSize or setLocation each change one half of
 * the bounds while keeping the other.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;

public class eSwingComboBox extends JComboBox {
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private Dimension eDimension;
    /**
     * Shared by all instances and cleared only when setFocusable turns out to be missing.
     */
    private static boolean bFocus = true;
    private static final int defwidth = 75;
    private static final int defheight = 20;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11); 

	/**
	 * Constructor
	 */
	public eSwingComboBox() {
		this(defwidth, defheight);
	}

	/**
	 * Constructor
	 */
	public eSwingComboBox(int width, int height) {
		super();
        setDefaults(width, height);
	}

	public Dimension getPreferredSize() {
    	return eDimension;
    }

    public Dimension getMinimumSize() {
    	return eDimension;
    }

    public void setSize(int width, int height) {
    	setBounds(xPos, yPos, width, height); // keep current position
    }

    public void setLocation(int x, int y) {
    	setBounds(x, y, Width, Height); // my width, height
    }

    public void setBounds(int x, int y, int width, int height) {
        xPos = x;
        yPos = y;
        Width = width;
        Height = height;
        eDimension = new Dimension(Width, Height);
    	super.setBounds(xPos, yPos, Width, Height);
    }

    // default bounds and font
    private void setDefaults(int width, int height) {
        // reduce flash
        super.setDoubleBuffered(true);
    	// Must run before any layout query, since eDimension is only created here.
    	setBounds(0, 0, width, height);
        // set default font
        super.setFont(eFont);
    }

    /**
     * Ignores the argument, so neither callers nor the look and feel can replace Dialog plain 11.
     */
    public void setFont(Font font) {
    	super.setFont(eFont);
    }

	/**
	 * Turns keyboard focus off for this box; where the runtime lacks setFocusable, the
	 * NoSuchMethodError is caught once and the static flag stops every later instance from trying
	 * again.
	 */
	public void dontWantFocus() {
        if (bFocus) {
        	// try the first time if unknown
        	try {
        		// sets focus off
            	setFocusable(false);
            }
        	catch (NoSuchMethodError e) {
        		// spose further ones are the same
        		bFocus = false;
        	}
        }
	}
}
