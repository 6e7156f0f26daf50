import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * Panel drawn with a 3D etched frame and an optional title in its top edge.
 */
public class ePanelFrame extends Panel {
    /**
     * Last values passed to setBounds; setSize and setLocation rebuild the full bounds from these,
     * so each keeps the half it is not given.
     */
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private String Title;
    private Dimension eDimension;
    private FontMetrics eFontMet;
    private Font eFont = new Font("Dialog", Font.PLAIN, 11); 

    private static final int defwidth = 5;
    private static final int defheight = 5;

    public ePanelFrame() {
    	super();
        setDefaults(defwidth, defheight);
    }

    public ePanelFrame(String Title) {
    	super();
        this.Title = Title;
        setDefaults(defwidth, defheight);
    }
      
    public ePanelFrame(int width, int height, String Title) {
    	super();
        this.Title = Title;
        setDefaults(width, height);
    }

    public ePanelFrame(LayoutManager layout, String Title) {
    	super(layout);
        this.Title = Title;
        setDefaults(defwidth, defheight);
    }

    public ePanelFrame(LayoutManager layout, int width, int height, String Title) {
    	super(layout);
        this.Title = Title;
        setDefaults(width, height);
    }

    // 5 border, 15 title band
    public Insets getInsets() {
    	// A new Insets object on every call, so a caller that edits the returned object cannot
    	// shift the layout.
    	return new Insets(15, 5, 5, 5);
    }

    public Dimension getPreferredSize() {
    	// Preferred and minimum size are the same object and always equal the last setBounds size.
    	// This is 5x5 unless a size is passed to the constructor.
    	return eDimension;
    }

    public Dimension getMinimumSize() {
    	return eDimension;
    }

    public void setSize(int width, int height) {
    	setBounds(xPos, yPos, width, height); // keep current position
    }

    public void setLocation(int x, int y) {
    	setBounds(x, y, Width, Height); // keep current width, height
    }

    // used by parent frames to reSize me
    public void setBounds(int x, int y, int width, int height) {
        xPos = x;
        yPos = y;
        Width = width;
        Height = height;
        // Rebuilt on every call so the reported sizes follow the latest bounds and never lag one
        // resize behind.
        eDimension = new Dimension(Width, Height);
    	super.setBounds(xPos, yPos, Width, Height);
    	// re-layout
    	validate();
    }

    public void setEnabled(boolean enable) {
    	// globally-enable or -disable components foreground colour
    	if (enable) {
            setForeground(SystemColor.controlText); // (default) black
    	} else {
            setForeground(SystemColor.textInactiveText); // (default) grey
    	}
    	super.setEnabled(enable);
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    // default font and bounds
    private void setDefaults(int width, int height) {
        // set default font
    	setFont(eFont);
        // Runs from every constructor, so eDimension is non-null before anyone asks for a size.
        setBounds(0, 0, width, height);
    }

    public void paint(Graphics g) {
    	super.paint(g);
        eFontMet = g.getFontMetrics(); // after font is set and valid
    	int strWidth = Title == null ? 0 : eFontMet.stringWidth(Title);
    	int xPosTitle = 10;
    	int yPosTitle = 10;
    	// The top frame line runs through the middle of the title's text height. For example, a
    	// max ascent of 12 puts it at y=6.
    	int slash = eFontMet.getMaxAscent()/2; // height of the top frame line
    	// paint true 3D panel border
    	// Dark shade first
    	g.setColor(SystemColor.controlShadow);
    	// left edge down
    	g.drawLine(0, slash, 0, getBounds().height-1);
    	// bottom going right
    	g.drawLine(1, getBounds().height-2, getBounds().width-2, getBounds().height-2);
    	// right going up
    	g.drawLine(getBounds().width-2, slash+1, getBounds().width-2, getBounds().height-2);
    	if (Title == null) {
    		g.drawLine(0, 0, getBounds().width-2, 0);
    	} else {
    		// top-left going right to Title
    		g.drawLine(0, slash, xPosTitle-4, slash);
    		// top-right of Title going to top-right corner
    		g.drawLine(xPosTitle+strWidth+3, slash,
    				getBounds().width-2, slash);
    	}
    	// Light shade
    	g.setColor(Color.white);
    	// left edge going down
    	g.drawLine(1, slash+1, 1, getBounds().height-3);
    	// bottom going right
    	g.drawLine(0, getBounds().height-1, getBounds().width-1, getBounds().height-1);
    	// right edge going down
    	g.drawLine(getBounds().width-1, slash, getBounds().width-1, getBounds().height-1);
    	// top edge
    	if (Title == null) {
    		g.drawLine(1, 1, getBounds().width-3, 1);
    	} else {
    		// top-left going right to Title
    		g.drawLine(1, slash+1, xPosTitle-4, slash+1);
    		// top-right of Title going to top-right corner
    		g.drawLine(xPosTitle+strWidth+3, slash+1,
    				getBounds().width-3, slash+1);
    		// Title
    		g.setColor(SystemColor.controlText); // (default) black
    		// The title baseline is y=10 and lies inside the 15 px top inset, so child components
    		// start below the text.
    		g.drawString(Title, xPosTitle, yPosTitle);
    	}
    }
}
