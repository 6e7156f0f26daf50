/*
 * An AWT button in a small fixed Dialog font that remembers the bounds it was given and reports
 * them as both preferred and minimum size, so layouts keep it at that size. Every constructor ends
 * in setBounds through setDefaults, so the size is known before any layout asks. adjustLabel can
 * shorten the stored full label with an ellipsis to fit the current width.
 */
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

public class eButton extends Button {
    /**
     * Cached copy of the last bounds, so setSize keeps the position and setLocation keeps the
     * size.
     */
    private int xPos;
    private int yPos;
    private int Width;
    private int Height;
    private static final Font eFont = new Font("Dialog", 0, 11);
    private Dimension eDimension;
    private long buttID = 0;
    /**
     * Full label kept apart from the shown one, which adjustLabel may shorten; null after the
     * no-argument constructor, which makes adjustLabel do nothing.
     */
    private String buttLabel;

    private static final int defwidth = 75;
    private static final int defheight = 23;

    public eButton() {
        buttLabel = null;
        setDefaults(defwidth, defheight);
    }

    public eButton(String Label) {
        this(Label, defwidth, defheight);
    }

    public eButton(String Label, int width, int height) {
        super(Label);
        buttLabel = Label;
        setDefaults(width, height);
    }



    public void setEnabled(boolean b) {
        if (b) {
            setForeground(SystemColor.controlText);
        } else {
            setForeground(SystemColor.textInactiveText);
        }
        super.setEnabled(b);
    }

    public Dimension getPreferredSize() {
        return eDimension;
    }

    public Dimension getMinimumSize() {
        return eDimension;
    }

    public void setSize(int width, int height) {
        setBounds(xPos, yPos, width, height);
    }

    public void setLocation(int newx, int newy) {
        setBounds(newx, newy, Width, Height);
    }

    // the given bounds also become the preferred and minimum size
    public void setBounds(int x, int y, int width, int height) {
        this.xPos = x; this.yPos = y;
        Width = width; Height = height;
        eDimension = new Dimension(Width, Height);
        super.setBounds(this.xPos, this.yPos, Width, Height);
    }

    private void setDefaults(int width, int height) {
        setFont(eFont);
        setBounds(0, 0, width, height);
    }

    public void setIndex(long idx) {
        buttID = idx;
    }

    public long getIndex() {
        return buttID;
    }

    // adjust the label to fit in the button, truncating it with an ellipsis when the button is too narrow
    public void adjustLabel() {
        if (buttLabel == null) return;
        int ellipsewidth = 0;
        FontMetrics metrics;
        // Before the button is shown getGraphics can return null, so the metrics then come from
        // the shared font.
        Graphics g = getGraphics();
        if (g != null) {
            metrics = g.getFontMetrics(getFont());
        } else {
            metrics = getFontMetrics(eFont);
        }
        char[] charbuf = buttLabel.toCharArray();
        int labelcounter = buttLabel.length();
        ellipsewidth = metrics.stringWidth("...");
        // Room for the ellipsis plus one widest character; with, say, Width 75 and 20 reserved,
        // the kept prefix must fit in 50 pixels.
        ellipsewidth += metrics.getMaxAdvance();
        while (metrics.charsWidth(charbuf, 0, labelcounter) > (Width - ellipsewidth - 5)
                && labelcounter > 0) {
            labelcounter--;
        }
        // At least three characters are kept before the final drop, so a five-letter label that
        // fits nowhere shows its first two letters plus the ellipsis.
        if (labelcounter < 3) labelcounter = 3;
        if (labelcounter < buttLabel.length()) {
            labelcounter--;
            String sttmp = new String(charbuf, 0, labelcounter);
            setLabel(sttmp + "...");
        } else {
            setLabel(buttLabel);
        }
        repaint();
    }

    public void paint(Graphics g) {
    }

}
