import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/**
 * Class for writing a text with page wrapping.
 *
 */
public class WrappingLabel extends JPanel {
  private int iWidth;
  private int iHeight;
  private int xPos = 0;
  private int yPos = 0;
  String label;
  private int gapHeight = 1;
  private int DEFwidth = 400;
  private int DEFheight = 32;
  private Dimension dimension;

  public WrappingLabel(String str) {
    iWidth = DEFwidth;
    iHeight = DEFheight;

    label = str;

    // center the label by default
    FlowLayout layout = new FlowLayout();
    setLayout(layout);
    // setDefaults goes through setBounds, which creates the dimension; until then getPreferredSize
    // and getMinimumSize return null.
    setDefaults();
    repaint();
    validate();

  }

  /**
   *  getPreferredSize but override this method so as the default every
   *  element that subclasses JComponent returns the standard size
   *  and not bigger then their container.
   *
   *  @returns Dimension
   */
  public Dimension getPreferredSize() {
    return dimension;
  }

  /**
   *  getMinimumSize but override this method so as the default every
   *  element that subclasses JComponent returns the standard size
   *  and not smaller then their container.
   *
   *  @returns Dimension
   */
  public Dimension getMinimumSize() {
    return dimension;
  }

  public void setLocation(int x, int y) {
    xPos = x;
    yPos = y;
    setBounds(xPos, yPos, iWidth, iHeight);
  }

  public void setSize(int width, int height) {
    setBounds(xPos, yPos, width, height);
  }

  public void setSize(Dimension d) {
    setBounds(xPos, yPos, d.width, d.height);
  }

  /**
   * Every size and location setter ends here, keeping dimension, the preferred size and
   * iWidth/iHeight in step with the bounds.
   */
  public void setBounds(int x, int y, int width, int height) {
    xPos = x;
    yPos = y;
    iWidth = width;
    iHeight = height;
    dimension = new Dimension(iWidth, iHeight);
    setPreferredSize(dimension);
    super.setBounds(xPos, yPos, iWidth, iHeight);
  }

  public void setName(String name) {
    super.setName(name);
  }

  public String getName() {
    return super.getName();
  }


  /**
   * Set this text element to be enabled or no depending upon
   * the boolean passed in. This method also changes the colour
   * of the text label to reflect this change.
   *
   * @param b
   *  boolean
   */
  public void setEnabled(boolean b) {
    if (b){
      setForeground(SystemColor.controlText);
    }else{
      setForeground(SystemColor.textInactiveText);
    }
    super.setEnabled(b);
    validate();
  }

  public boolean isEnabled() {
    return super.isEnabled();
  }

  /**
   * Get the text value of this element.
   *
   * @returns
   *  String text value
   */
  public String getTextValue() {
    return label;
  }

  /**
   * Set the text value of this text element.
   *
   * @param text
   */
  public void setTextValue(String text) {
    label = text; // text contains a '\n' for multi-line formatting.
    repaint();
  }

  /**
   * Set a default layout for this text element.
   * Ie:
   * - The font of the text is set to this application's main font.
   * - The bounds of this component are set to their default values.
   */
  public void setDefaults() {

    if (LxPortal.mainFont != null) {
      setFont(LxPortal.mainFont);
    }
    setBounds(0, 0, DEFwidth, DEFheight);
  }

  /**
   * Set this text label's height between new lines of text.
   * This value should be a positive integer.
   *
   * @param height
   *  int
   */
  public void setGapHeight(int height) {
    gapHeight = height;
    repaint();
  }

  public int getGapHeight() {
    return gapHeight;
  }

  public void setFont(Font font) {
    super.setFont(font);
    repaint();
  }
  public Font getFont() {
    return super.getFont();
  }

  /**
   * Draw the text that this text element contains.
   *
   * @param  g
   *         Graphics object
   */
  public void paint(Graphics g) {
    super.paint(g);

    iWidth = getBounds().width;
    iHeight = getBounds().height;

    int charActSize = 10;

    // need to break the string into multiple strings if we have line feeds.
    int strIndex = 0;
    FontMetrics f = getFontMetrics(getFont());
    int heightHeight = f.getHeight();

    // lineHeight holds the baseline y of the next line; the first starts one font height down so
    // it is not cut off at the top.
    int lineHeight = heightHeight;

    String label = this.label;
    // Check for a line feed in the form of carridge return.
    if (label.indexOf("\r")!=-1) {
      // Replace all \r\n and remaining \r to \n.
      label = label.replace("\r\n", "\n").replace('\r', '\n');
    }

    // Carriage returns are turned into \n in a local copy only, so getTextValue returns the
    // text as set. "a\r\nb" becomes "a\nb".
    int lineFeedIndex = label.indexOf("\n");
    if (lineFeedIndex == -1) {
      int yLimit = writeLabel(g, label, lineHeight);
    } else {
      while (lineFeedIndex != -1) {
        int yLimit = writeLabel(g, label.substring(strIndex, lineFeedIndex), lineHeight);
        lineHeight = yLimit;
        strIndex = lineFeedIndex + 1;
        int nextInd = label.indexOf("\n", strIndex);
        // Each further newline adds gapHeight font heights. With gapHeight 1 and font height h,
        // "a\n\nb" draws a at h and b at 3h.
        while (nextInd == strIndex) {
          lineHeight += (gapHeight * heightHeight);
          strIndex++;
          nextInd = label.indexOf("\n",strIndex);
          if (nextInd == strIndex) {
            // we have an empty line
            lineHeight += (gapHeight * heightHeight);
            strIndex++;
            nextInd = label.indexOf("\n",strIndex);
          }
        }
        lineFeedIndex = label.indexOf("\n", strIndex);
        // Stops once another line step would pass the bottom; the tail below is drawn only under
        // the same check.
        if ((lineHeight + (heightHeight * gapHeight)) > iHeight)
          lineFeedIndex = -1;
      }
      if ((strIndex <= label.length()) && ((lineHeight + (heightHeight * gapHeight)) <= iHeight))
        writeLabel(g, label.substring(strIndex, label.length()), lineHeight);
    }
  }

  /**
   * Return the length in characters of the longest leading substring,
   * cut at a space, able to fit into a single line.
   *
   * @param  l
   *         String of text
   * @param  f
   *         FontMetrics object.
   * @return int - number of characters.
   */
  private int checkWidth(String l, FontMetrics f) {
    // Recursively drops the last word until the text fits and returns a character count. "aa bb
    // cc" too wide tries "aa bb", then "aa", giving 2. Without a space after index 0, the full
    // length is returned even though it is wider.
    int iLength = l.length();
    int iRet = iLength;

    if (f.stringWidth(l) > iWidth) {
      // need to split the string.
      int tInd = l.lastIndexOf(' ');
      if (tInd <=0) {
        iRet = iLength;
      } else {
        iRet = checkWidth(l.substring(0,tInd), f);
      }
    }

    return iRet;
  }

  /**
   * Method writeTextLabel
   *
   * @param  str
   *         String of text
   * @param  y
   *         bottom position of the graphics
   * @return y position after the lines written
   */
  public int writeLabel(Graphics g, String str, int y) {
    String label = str;

    int startChar = 0;
    int stopChar = 0;
    int fontPtSize = 0;

    int lines = 0;
    FontMetrics f = getFontMetrics(getFont());
    int labelLength = label.length();
    int labelSize = 0;

    // Pixel width plus 20 for longer labels. An empty or one-character label counts as one space
    // wide, so it still gets a line.
    if (labelLength > 1)
      labelSize = (f.stringWidth(label)) + 20;
    else
      labelSize = f.charWidth(' ');

    int heightHeight = f.getHeight();

    // calculate number of lines formula:
    //    noLines = (labelWidth + boundsWidth - 1)/boundsWidth
    lines = ((labelSize + iWidth - 1) / iWidth);

    int curHeight = y;

    if (lines > 0) {
      int splitInd = ((labelLength + lines - 1) / lines); // characters per line if split evenly
      int charNo = 0;
      // Multiplies before dividing to keep integer precision. 100 characters, width 400 and
      // labelSize 850 give 47, then 52 with the margin.
      charNo = (labelLength * iWidth / labelSize);
      charNo = charNo + 5; // some extra just in case

      int step;
      for (; startChar < labelLength; startChar += step) {
        String tempLabel;
        // The last counted line takes all remaining text without wrapping, even if wider than the
        // label.
        lines--;

        if (lines > 0) {
          int remaining = labelLength - startChar;
          if (remaining < charNo)
            charNo = remaining;

          boolean retFlag = false;

          tempLabel = label.substring(startChar, startChar + charNo);
          step = charNo;

          if (tempLabel.startsWith(" ")) {
            // Remove the leading space from the String.
            tempLabel = tempLabel.substring(1);
            retFlag = true;
          }

          int tempInd;
          if (charNo < remaining) {
            // we need to cater to word wrapping and therefore can only
            // split the string at the end of the word.
            tempInd = tempLabel.lastIndexOf(" ");
            // Cut at the last space; a step of length + 1 also skips that space. Without a space
            // after index 0 the chunk is kept whole.
            if (tempInd > 0) {
              tempLabel = tempLabel.substring(0, tempInd);
              step = tempLabel.length() + 1;
            }
          } else {
            step = charNo;
            tempInd = step;
          }

          // Check to see what the biggest split is.
          labelSize = checkWidth(tempLabel, f);
          // When checkWidth finds a shorter fitting prefix, the line is cut there and the step
          // skips the break space plus any dropped leading space.
          if (tempInd > labelSize) {
            tempLabel = tempLabel.substring(0, labelSize);
            if (retFlag)
              // the removed leading space has to be skipped as well
              step = labelSize + 2;
            else
              step = labelSize + 1;

          }
        } else {
          // there are not enough charcters left to worry about wrapping so just add it to the line
          tempLabel = label.substring(startChar);
          step = tempLabel.length();

          if (tempLabel.startsWith(" ")) {
            tempLabel = tempLabel.substring(1);
          }

          // A remainder that is only a space draws nothing and does not advance y.
          if (tempLabel.length() <= 0) {
            return (curHeight);
          }
        }

        g.drawString(tempLabel, 0, curHeight);
        // gapHeight is in font heights, so 2 gives double spacing.
        curHeight += (gapHeight * heightHeight);

        // Stops drawing once y reaches the component height; the rest is not shown.
        if (curHeight >= iHeight) {
          // if the curHeight is greater than or equal to iHeight
          // we cannot paint anymore text.
          return (curHeight);
        }
      }
      return (curHeight);
    }

    // the text fits without wrapping
    String tempLabel = label;

    if (tempLabel.startsWith(" ")) {
      tempLabel = tempLabel.substring(1);
    }

    g.drawString(tempLabel, 0, curHeight);
    return (curHeight);
  }
}
