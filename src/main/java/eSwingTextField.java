/*
 * A text field with a fixed Dialog 11 font. Its preferred and minimum sizes are both the size last
 * given through setBounds, which setSize and setLocation also go through.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;

public class eSwingTextField extends JTextField {
	private int xPos, yPos, Width, Height;
	private Dimension eDimension;
	/**
	 * Static, so once setFocusable is found missing at runtime, every instance stops calling it
	 * and dontWantFocus does nothing.
	 */
	private static boolean bFocus = true;
	private static final int defwidth  = 75;
	private static final int defheight = 20;
	private static final Font eFont = new Font("Dialog", 0, 11);
	
	// contructor
	public eSwingTextField() {
		setDefaults(defwidth, defheight);
	}
    public eSwingTextField(String text) {
      this(text, defwidth, defheight);
	}
    public eSwingTextField(String text, int width, int height) {
      super(text);
      setDefaults(width, height);
	}
	
	// public
    public Dimension getPreferredSize() {
      return eDimension;
	}
    public Dimension getMinimumSize() {
      return eDimension;
	}
    public void setSize(int width, int height) {
      setBounds(xPos, yPos, width, height);
	}
    public void setLocation(int x, int y) {
      setBounds(x, y, Width, Height);
	}
    /**
     * No minimum is enforced here; whatever size is stored becomes the reported preferred and
     * minimum size.
     */
    public void setBounds(int x, int y, int width, int height) {
      xPos       = x;
      yPos       = y;
      Width      = width;
      Height     = height;
      eDimension = new Dimension(Width, Height);
      super.setBounds(xPos, yPos, Width, Height);
	}
    private void setDefaults(int width, int height) {
      super.setDoubleBuffered(true);
      setBounds(0, 0, width, height);
	  super.setFont(eFont);
	}
    public void setFont(Font f) {
      super.setFont(eFont);
	}

	public void dontWantFocus() {
      if (bFocus) {
        try {
          setFocusable(false);
		}
        catch (NoSuchMethodError nsme) {
          bFocus = false;
		}
	  }
	}
}
