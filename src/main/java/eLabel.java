import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.SystemColor;

/**
 * A java.awt.Label whose size is either computed from the font metrics
 * of its text or fixed at construction.
 */
public class eLabel extends Label {
    private int xPos, yPos;
    private int Width, Height;
    private Dimension eDimension;
    private Font eFont = new Font("Dialog", Font.PLAIN, 11);
    private String labelName;
    private boolean fixSize = false;

    private static final int defwidth = 75;
    private static final int defheight = 23;

    /**
     * Size is measured from the text's font metrics.
     */
    public eLabel(String Label) {
        super(Label);
        labelName = Label;
        setDefaults(defwidth, defheight);
    }

    /**
     *
     * @param Label - name of the label
     * @param width - expected width - FIXED
     * @param height - expected height - FIXED
     */
    public eLabel(String Label, int width, int height) {
        super(Label);
        labelName = Label;
        // Must be set before setDefaults so setFont keeps the given size.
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
        setBounds(xPos, yPos, width, height);
    }

    public void setLocation(int x, int y) {
        setBounds(x, y, Width, Height);
    }

    /**
     * When auto-sizing, width is the text width plus 5 and height is line height plus ascent. Text
     * 40 pixels wide with height 14 and ascent 11 gives 45 x 25.
     */
    public void setFont(Font font) {
        if (!fixSize && labelName != null) {
            FontMetrics metrics = getFontMetrics(font);
            Width = metrics.stringWidth(labelName) + 5;
            Height = metrics.getHeight() + metrics.getAscent();
        }
        // Keeps the current position.
        setBounds(getBounds().x, getBounds().y, Width, Height);
    }

    // the given bounds also become the preferred and minimum size
    public void setBounds(int x, int y, int width, int height) {
        this.xPos = x;
        this.yPos = y;
        Width = width;
        Height = height;
        eDimension = new Dimension(Width, Height);
        super.setBounds(this.xPos, this.yPos, Width, Height);
    }

    // shows the enabled state through the foreground color, like the Swing components
    public void setEnabled(boolean b) {
        if (b) {
            setForeground(SystemColor.controlText);
        } else {
            setForeground(SystemColor.textInactiveText);
        }
        super.setEnabled(b);
    }

    private void setDefaults(int width, int height) {
        // Set first so fixed-size labels and null text keep these values when setFont does no
        // measuring.
        Width = width;
        Height = height;
        setFont(eFont);
    }
}
