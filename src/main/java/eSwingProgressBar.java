/*
 * Draws a sunken bar whose fill grows with step / totalSteps, optionally with a centred percentage
 * label. Callers set the denominator with setStep, report progress with progress and finish with
 * setComplete. reset returns the denominator to 1, so setStep is needed again after it. All sizing
 * goes through setBounds, which enforces a 75 x 20 minimum and caches the size that is reported as
 * both preferred and minimum. The label text and its position are computed by progress and
 * setComplete, and paint only draws them.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class eSwingProgressBar extends JPanel {
	
	private int xPos, yPos, Width, Height;
	/**
	 * Denominator for progress. It starts at 1, and setStep and reset keep it at 1 or more, so the
	 * division in progress never divides by zero.
	 */
	private int       totalSteps = 1;         
	private Dimension eDimension;
	private Font      eFont;
	private Color     fillColor     = Color.blue;
	private Color     fillBackColor = Color.red;
	/**
	 * Filled width in pixels, from 0 up to the inner width Width - 6 that lies inside the 3-pixel
	 * frame.
	 */
	private int       totalStepWidth = 0;
	private String    percentComplete = "";
	private int       percentage;
	private FontMetrics fm;
	private int txtX, txtY;
	private boolean pFlg = true;

	final int defwidth  = 75;
	final int defheight = 20;
	final int defstep   = 1;
	
	// constructor
	public eSwingProgressBar() {
		Width  = defwidth;
		Height = defheight;
		setDefaults();
	}
	public eSwingProgressBar(int width, int height) {
		Width  = width;
		Height = height;
		setDefaults();
	}
	public eSwingProgressBar(int width, int height, boolean percent) {
		Width  = width;
		Height = height;
		setDefaults();
		pFlg = percent;
	}

	// public fucntion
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
    public void setBounds(int x, int y, int width, int height) {
      if (width < defwidth)   width = defwidth;
      if (height < defheight) height = defheight;
      xPos       = x;
      yPos       = y;
      Width      = width;
      Height     = height;
      eDimension = new Dimension(Width, Height);
      super.setBounds(xPos, yPos, Width, Height);
	}
    public void setStep(int steps) {
      if (steps <=0) steps = 1;
      totalSteps = steps;
	}
    public void setStepColor(Color clr) {
      fillColor = clr;
	}
    public void reset() {
      totalStepWidth = 0;
      totalSteps     = 1;
      percentage     = 0;
      percentComplete = "0%";
      repaint();
	}
	/**
	 * Steps above totalSteps are clamped, and the fill only grows: a step that maps to no more
	 * pixels than are already filled returns early without updating the label. With Width 75 the
	 * inner width is 69, so for 4 total steps, step 3 fills 3 * 69 / 4 = 51 pixels.
	 */
	public void progress(int step) {
      if (step > totalSteps) step = totalSteps;
      int width = (step * (Width - 6)) / (totalSteps);
      if (width <= totalStepWidth) return;
      
      if (pFlg) {
        // Adds half the denominator before dividing, which rounds to the nearest percent: with 3
        // steps, step 2 gives (200 + 1) / 3 = 67. A full count is held at 99, so only setComplete
        // reports 100 and makes isComplete true.
        percentage = (step * 100 + (totalSteps - 1) / 2) / totalSteps;
        if (percentage >= 100) {
          percentage = 99;
	    }
        percentComplete = new StringBuffer().append(percentage).append("%").toString();
        txtX = ((Width - 6) / 2) - (fm.stringWidth(percentComplete) / 2);
        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2);
      }
      totalStepWidth = width;
      repaint();
	}
	public boolean isComplete() {
      if (percentage >= 100) return true;
      return false;
	}
	public void setComplete() {
      percentage = 100;
      if (pFlg) {
        percentComplete = "100%";
        txtX = ((Width - 6) / 2) - (fm.stringWidth(percentComplete) / 2);
        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2);
      }
      totalStepWidth = Width - 6;
      repaint();
	}
	
    private void setDefaults() {
      this.setBackground(SystemColor.window);
      eFont         = new Font("Dialog", Font.BOLD, 11);
      // Metrics come from the component for the bold font so that progress and setComplete can
      // centre the label. The label position uses the size at that moment and is not redone by
      // setBounds.
      fm            = getFontMetrics(eFont);
      xPos = yPos = 0;
      setBounds(xPos, yPos, Width, Height);
      if (pFlg) {
        percentComplete = "0%";
        txtX = ((Width - 6)/ 2) - (fm.stringWidth(percentComplete) / 2);
        txtY = ((Height - 6) / 2) + ((fm.getHeight() + 3) / 2);
	  }
	}
    public void update(Graphics g) {
      paint(g);
	}
    public void paint(Graphics g) {
   	  super.paint(g);
      int width  = getBounds().width;
      int height = getBounds().height;
      g.setColor( SystemColor.control );
      g.draw3DRect( 0, 0, width - 1, height - 1, false);
      g.setColor( SystemColor.controlDkShadow);
      g.drawLine( 1,1, width - 2, 1); // top
      g.drawLine( 1,1,1, height - 2); // left
      g.setColor( SystemColor.controlShadow );
      g.drawLine( width - 2, 1, width - 2, height - 2); // right
      g.drawLine( 1, height - 2, width - 2, height - 2); // bottom
      g.setColor ( fillBackColor );
      g.fillRect ( 3, 3, width - 6, height - 6);
      g.setColor ( fillColor );
      g.fillRect ( 3, 3, totalStepWidth, height - 6);
      if (pFlg) {
        g.setColor(Color.white);
        g.drawString(percentComplete, txtX, txtY);
	  }
	}
}
