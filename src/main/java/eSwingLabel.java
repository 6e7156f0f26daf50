import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

public class eSwingLabel extends JLabel {
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private Dimension eDimension;
	private String LabelName;
	/**
	 * This is true only for the constructor that takes a size. Otherwise setFont sizes the label
	 * to its text.
	 */
	private boolean fixSize = false;
	private static final int defwidth = 75;
    private static final int defheight = 23;
	private static final Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private static boolean bFocus = true;

    /**
     * Constructor, sized to fit the text
     */
    public eSwingLabel(String LabelName) {
        super(LabelName);
        this.LabelName = LabelName;
        // The 75x23 default is replaced in setFont by the size of the text. Only a null label
        // keeps 75x23.
        setDefaults(defwidth, defheight);
    }

    /**
     * Constructor, fixed size
     */
    public eSwingLabel(String LabelName, int width, int height) {
        super(LabelName);
        this.LabelName = LabelName;
        fixSize = true;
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
    	setBounds(x, y, Width, Height); // this width, height
    }

    public void setFont(Font font) {
    	// resize to the text unless the size is fixed; the font itself is not changed
    	if (!fixSize && LabelName != null) {
            FontMetrics fm = super.getFontMetrics(font);
            // For example, a stringWidth of 40 gives a width of 45. The height is the line height
            // plus the ascent again.
            Width = fm.stringWidth(LabelName) + 5;
	    	Height = fm.getHeight() + fm.getAscent();
    	}
   		// Keeps the current position and rebuilds eDimension, so the sizes reported to layout
   		// match the text.
   		setBounds(getBounds().x, getBounds().y, Width, Height); // this width, height
    }

    public void setBounds(int x, int y, int width, int height) {
        xPos = x;
        yPos = y;
        Width = width;
        Height = height;
        eDimension = new Dimension(Width, Height);
    	super.setBounds(xPos, yPos, Width, Height);
    }

    private void setDefaults(int width, int height) {
        // reduce flash
        super.setDoubleBuffered(true);
    	// default name
    	setToolTipText(LabelName);
        // Width and Height must be set before setFont, which reuses them unchanged when the size
        // is fixed.
        xPos = 0;
        yPos = 0;
        Width = width;
        Height = height;
        // set default font
        setFont(eFont);
        // Labels stay out of keyboard focus traversal.
        dontWantFocus();
	}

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
