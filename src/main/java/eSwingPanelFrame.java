/*
 * Draws an etched border around a panel, broken at the top by an optional title, and keeps
 * children inside it. The constructors store the title and fixed insets, then apply a Dialog 11
 * font and an initial size at the origin. getInsets reports those insets, so the layout leaves the
 * top 15 pixels for the title. paint lets the panel paint itself first, then draws the frame over
 * it.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class eSwingPanelFrame extends JPanel {
	private String Title;
	/**
	 * Replacing this through setInsets changes where a layout manager places the children.
	 */
	private Insets  curInsets;
	
	private FontMetrics eFontMet;
	private static final int defwidth  = 5;
	private static final int defheight = 5;
	private static final Font eFont    = new Font("Dialog", 0, 11);
	
	// constructor
	public eSwingPanelFrame() {
		this (defwidth, defheight,null);
	}
	public eSwingPanelFrame(String label) {
		this(defwidth, defheight,label);
	}
	/**
	 * A null label gives a frame with a closed top edge. Width and height only set the first
	 * bounds, which a layout manager may replace.
	 */
	public eSwingPanelFrame(int width, int height, String label) {
		this.curInsets = new Insets(15, 5, 5, 5);
		this.Title     = label;
		setDefaults(width, height);
	}
	
	public eSwingPanelFrame(LayoutManager layout, String label) {
		this(layout, defwidth, defheight,label);
	}
	
	public eSwingPanelFrame(LayoutManager layout, int width, int height, String label) {
		super(layout);
		this.curInsets = new Insets(15, 5, 5, 5);
		this.Title     = label;
		setDefaults(width, height);
	}
	

	//  public setting and getting
	public void setInsets(Insets insets) {
		this.curInsets = insets;
	}
	
	public Insets getInsets() {
		return this.curInsets;
	}
	
	public void setEnabled(boolean active) {
		if (active) {
		  setForeground(SystemColor.controlText);
		} else {
		  setForeground(SystemColor.textInactiveText);
		}
		super.setEnabled(active);
	}
	
    private void setDefaults(int width, int height) {
      super.setFont(eFont);
      setBounds(0, 0, width, height);
	}
	
    public void paint(Graphics g) {
   	  super.paint(g);
      int strWidth;

      eFontMet = g.getFontMetrics();
      strWidth = (Title == null) ? 0 : eFontMet.stringWidth(Title);
      int x      = 10;
      int y      = 10;
      // The side edges and a titled top edge sit at half the font's maximum ascent, so a larger
      // font lowers them, while the title's baseline stays at y = 10. Without a title, the top
      // edge is drawn at 0 instead.
      int mid    = eFontMet.getMaxAscent() / 2;
      g.setColor( SystemColor.controlShadow );
      g.drawLine( 0, mid, 0, getBounds().height - 1);
      g.drawLine( 1, getBounds().height - 2, getBounds().width - 2, getBounds().height - 2);
      g.drawLine( getBounds().width - 2, mid + 1, getBounds().width - 2, getBounds().height - 2);
      if (Title == null) {
        g.drawLine( 0, 0, getBounds().width - 2, 0);
      } else {
        // The top line leaves a gap from x - 4 to x + strWidth + 3 around the title. With a 40-pixel
        // title the gap runs from 6 to 53.
        g.drawLine( 0, mid, x - 4, mid);
        g.drawLine( x + strWidth + 3, mid, getBounds().width - 2, mid);
      }
      
      // Each white line sits one pixel off its shadow line, which gives the engraved look. The
      // title is drawn last so that no line covers it.
      g.setColor( Color.white );
      g.drawLine( 1, mid + 1, 1, getBounds().height - 3);
      g.drawLine( 0, getBounds().height - 1, getBounds().width - 1, getBounds().height - 1);
      g.drawLine( getBounds().width - 1, mid, getBounds().width - 1, getBounds().height - 1);
      if (Title == null) {
        g.drawLine( 1, 1, getBounds().width - 3, 1);
      } else {
        g.drawLine( 1, mid + 1, x - 4, mid + 1);
        g.drawLine( x + strWidth + 3, mid + 1, getBounds().width - 3, mid + 1);
        g.setColor(SystemColor.controlText);
        g.drawString(Title, x, y);
      }
   }
   
   /**
    * Ignores the argument and reapplies Dialog 11, so callers cannot change the font used for the
    * title.
    */
   public void setFont(Font f) {
	   super.setFont(eFont);
	}
}
