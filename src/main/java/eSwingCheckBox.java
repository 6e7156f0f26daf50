import java.awt.Font;

import javax.swing.JCheckBox;

public class eSwingCheckBox extends JCheckBox {
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11); 
    /**
     * Shared by all instances. After setFocusable is found missing once, no instance tries again.
     */
    private static boolean bFocus = true;

	/**
	 * Constructor
	 */
	public eSwingCheckBox(String label) {
		super(label);
        // super font
        super.setFont(eFont);
	}

	/**
	 * Constructor
	 */
	public eSwingCheckBox(String label, boolean selected) {
		super(label, selected);
        // super font
        super.setFont(eFont);
	}

	/**
	 * Returns the fixed font whatever the superclass holds.
	 */
	public Font getFont() {
		// get my font
		return eFont;
	}

	public void setFont(Font font) {
		// font is fixed, ignore requests to change it
		return;
	}

	public void focusWanted() {
		// switches focus on
        if (bFocus) {
        	// try the first time if unknown
        	try {
            	// A runtime without setFocusable raises NoSuchMethodError here rather than failing
            	// at load.
            	setFocusable(true);
            }
        	catch (NoSuchMethodError e) {
        		// spose further ones are the same
        		bFocus = false;
        	}
        }
	}
}
