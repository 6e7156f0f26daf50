/*
 * A JButton whose size and font are fixed by the program: setBounds records the given size, and
 * the preferred and minimum sizes return it, so layout managers keep each button at 75 by 23
 * unless a constructor or setSize asks otherwise.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

public class eSwingButton extends JButton {
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private static final Font eFont = new Font("Dialog", Font.PLAIN, 11); 
    private Dimension eDimension;
    private static final int defwidth = 75;
    private static final int defheight = 23;

	/**
	 * Constructor
	 */
	public eSwingButton() {
		super();
        setDefaults(defwidth, defheight);
	}

	/**
	 * Constructor
	 */
	public eSwingButton(String label) {
		this(label, defwidth, defheight);
	}

	/**
	 * Constructor
	 */
	public eSwingButton(String label, int width, int height) {
		super(label);
        setToolTipText(label);
        setDefaults(width, height);
	}

	public Dimension getPreferredSize() {
    	return eDimension;
    }

    public Dimension getMinimumSize() {
    	return eDimension;
    }

    /**
     * setSize and setLocation both go through setBounds, so the stored position, size and
     * eDimension always stay in step.
     */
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
    	// Sets eDimension before any layout asks for the preferred size, which would otherwise
    	// return null.
    	setBounds(0, 0, width, height);
        // set default font
        super.setFont(eFont);
    }

    /**
     * The argument is ignored; the button always keeps Dialog plain 11.
     */
    public void setFont(Font font) {
    	super.setFont(eFont);
    }
}
