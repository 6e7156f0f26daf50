import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import netscape.javascript.JSObject;

/**
 * Class that handles an Enterprise Desktop applet.
 *
 */
public class eApplet extends Applet implements MouseListener,
                                               MouseMotionListener {

  private int xPos;
  private int yPos;
  private int Width;
  private int Height;
  private String Title = "Untitled";
  private Dimension eDimension;
  private Image offScreenPaint;
  int buttwidth = 16;
  /**
   * minButtX, clsButtX and buttheight stay 0 until the first TITLE_STYLE paint. With buttheight 0
   * the test y > 6 && y < 6 never holds, so no button can be hit before then.
   */
  int minButtX, clsButtX, buttY=6;
  int buttheight;
  Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
  Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);

  private long appleID = 0;
  private eDesktopListener desktopListener = null;
  private LxActionListener treeMenuPane = null;
  private Component menuBarPane = null;
  private JSObject scriptObject = null; // for javascript

  private String[] appleParameters = null;
  private byte[] titleBytes; // title bytes
  private int titleLen; // title length

  private int style = PLAIN_STYLE;

  /**
   * Style of applet
   */
  public static final int TITLE_STYLE = 0; // with title and buttons
  public static final int BLUNT_STYLE = 1; // without title but with shadow
  public static final int PLAIN_STYLE = 2; // just plain panel

  /**
   * Constructor
   */
  public eApplet() {
    super();
  }

  /**
   * set the title
   */
  public void setStyle(String t) {
    // Sets the title, not the style. Caches its bytes and length for the paint loop, and is the
    // only place the mouse listeners are registered, so the buttons respond only after it has been
    // called.
    Title = t;
    titleBytes = Title.getBytes();
    titleLen = Title.length();
    Height = getBounds().height;
    Width = getBounds().width;
    setBackground(SystemColor.control);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   *  Sets the style to be used for the board
   */
  public void setStyle(int styleIn) {
    Height = getBounds().height;
    Width = getBounds().width;
    setBackground(SystemColor.control);
    style = styleIn;
  }

  /**
   * Get the insets depending upon the border style
   */
  public Insets getInsets() {
    // The 25 px top inset clears the caption bar painted from y 3 to 23.
    Insets i = null;
    if (style == TITLE_STYLE)
      i = new Insets(25, 4, 4, 4);
    else if (style == BLUNT_STYLE)
      i = new Insets(4, 4, 4, 4);
    else
      i = new Insets(0, 0, 0, 0);
    return(i);
  }

  /**
   *  getPreferredSize but override this method so as the default every
   *  element that subclasses JComponent returns the standard size
   *  and not bigger then their container.
   *
   *  @returns Dimension
   */
  public Dimension getPreferredSize() {
    // Null until setSize or setBounds has been called.
    return eDimension;
  }

  /**
   *  getMinimumSize but override this method so as the default every
   *  element that subclasses JComponent returns the standard size
   *  and not smaller then their container.
   *
   *  @returns Dimension
   */
  public Dimension getMinimumSize() {
    return eDimension;
  }

  /**
   * Set Size
   *
   * @param width
   * @param height
   */
  public void setSize(int width, int height) {
    eDimension = new Dimension(width,height);
    setBounds(xPos, yPos, width, height);
  }

  /**
   * Set Location of object
   */
  public void setLocation(int x, int y) {
    // Keeps the stored width and height.
    xPos = x;
    yPos = y;
    setBounds(xPos, yPos, Width, Height);
    validate();
  }

  /**
   * Set Bounds of object
   *
   * @param x
   * @param y
   * @param width
   * @param height
   */
  public void setBounds(int x, int y, int width, int height) {
    xPos = x;
    yPos = y;
    Width = width;
    Height = height;
    eDimension = new Dimension(Width,Height);
    super.setBounds(xPos, yPos, Width, Height);
    validate();
  }

  /**
   * Set Enabled
   *
   * @param b
   */
  public void setEnabled(boolean b) {
    if (b){
      setForeground(SystemColor.controlText);
    }else{
      setForeground(SystemColor.textInactiveText);
    }
    super.setEnabled(b);
  }


  /**
   *  Paint the object and add the buttons.
   *
   */
  public void paint(Graphics g){
    // Everything is drawn into an offscreen image of the current size, then copied in one step.
    // The image is recreated on every paint.
    super.paint(g);

    int clWidth = getBounds().width;
    int clHeight = getBounds().height;

    offScreenPaint = null;
    offScreenPaint = createImage (clWidth, clHeight);
    Graphics desktopGraphics = offScreenPaint.getGraphics();

    if (desktopGraphics != null) {
      desktopGraphics.setClip(0,0,clWidth, clHeight);
      desktopGraphics.setColor(getBackground());
      desktopGraphics.fillRect(0, 0, clWidth, clHeight);
      Color win_background = desktopGraphics.getColor();

      if (style == BLUNT_STYLE || style == TITLE_STYLE) {
        desktopGraphics.setColor(SystemColor.control);
        // Two raised rectangles offset by one pixel give a double bevel inside the one-pixel
        // border.
        desktopGraphics.fill3DRect(2,2,Width-3, Height-3, true);
        desktopGraphics.fill3DRect(1,1,Width-2,Height-2, true);

        desktopGraphics.setColor(SystemColor.windowBorder);
        desktopGraphics.drawRect(0, 0, Width-1,Height-1);
      }

      if (style == TITLE_STYLE) {
        desktopGraphics.setColor(SystemColor.activeCaption);
        desktopGraphics.fillRect(3,3,Width-8,20);
        desktopGraphics.setColor(SystemColor.activeCaptionBorder);
        desktopGraphics.drawRect(3,3,Width-8,20);

        desktopGraphics.setColor(SystemColor.activeCaptionText);
        desktopGraphics.setFont(new java.awt.Font("Dialog",Font.BOLD,11));

        FontMetrics fm = desktopGraphics.getFontMetrics();
        // check if the Title length is larger than the width
        int tLen = titleLen;
        // Reserves the widest character, "..." and 60 px for the two buttons on the right.
        int more = fm.getMaxAdvance()+fm.stringWidth("...");
        int maximumLength = Width-more-60;
        // calculate the text length
        while((fm.bytesWidth(titleBytes, 0, tLen)>maximumLength) && tLen>0 ){
          tLen--;
        }
        // The ellipsis is added only when tLen falls more than three below titleLen. A title of
        // length 20 cut to 18 is drawn shortened without "...".
        if( tLen < titleLen-3 ) {  // minus 3 to check marginal case
          // need to add "..."
          String tempLabel = new String(titleBytes, 0, tLen);

          // Baseline 17 sits inside the caption bar.
          desktopGraphics.drawString(tempLabel+"...", 6, 17);
        }else{
          // no adding
          desktopGraphics.drawBytes(titleBytes, 0, tLen, 6,17);
        }

        // draw the buttons
        minButtX = Width-45;
        clsButtX = Width-25;
        buttheight = 14;
        desktopGraphics.setColor(SystemColor.control);
        desktopGraphics.fill3DRect(minButtX,buttY,buttwidth,buttheight,true);
        desktopGraphics.fill3DRect(clsButtX,buttY,buttwidth,buttheight,true);
        desktopGraphics.setColor(SystemColor.controlDkShadow);
        desktopGraphics.drawLine(minButtX, buttheight+buttY, minButtX+buttwidth, buttheight+buttY);
        desktopGraphics.drawLine(minButtX+buttwidth, buttY, minButtX+buttwidth, buttheight+buttY);
        desktopGraphics.drawLine(clsButtX, buttheight+buttY, clsButtX+buttwidth, buttheight+buttY);
        desktopGraphics.drawLine(clsButtX+buttwidth, buttY, clsButtX+buttwidth, buttheight+buttY);

        desktopGraphics.setColor(SystemColor.controlDkShadow);
        desktopGraphics.fillRect(minButtX+4,buttY+buttheight-4,buttwidth-8, 2);
        desktopGraphics.drawString("X", clsButtX+4, buttY+11);
      }

      desktopGraphics.setColor(win_background);
    }

    if (offScreenPaint != null)
      g.drawImage(offScreenPaint,0,0,null);

    if (desktopGraphics != null)
      desktopGraphics.dispose();

    // Child components are painted last so they appear over the frame.
    super.paintComponents(g);
  }

  public void invalidate() {
    super.invalidate();
    offScreenPaint = null;
  }

  /**
   * Update
   *
   * @param g
   */
  public void update(Graphics g) {
    // Calls paint directly, skipping the background clear that the default update does.
    paint(g);
  }

  /**
   * set the index of the applet. This will create the link between the actual
   * desktop content and the content component index.
   */
  public void setIndex(long sIndex) {
    appleID = sIndex;
  }

  /**
   * get the index of the applet.
   */
  public long getIndex() {
    return(appleID);
  }

  /**
   * set the desktopListener.
   */
  public void setDesktopListener(eDesktopListener eListener) {
    desktopListener = eListener;
  }

  /**
   * get the desktopListener.
   */
  public eDesktopListener getDesktopListener() {
    return(desktopListener);
  }

  /**
   * setTreeMenuPane
   * set the treeMenuPane
   */
  public void setTreeMenuPane(LxActionListener lxTMPane) {
    treeMenuPane = lxTMPane;

  }
  /**
   * getTreeMenuPane
   * get the treeMenuPane
   */
  public LxActionListener getTreeMenuPane() {
    return(treeMenuPane);
  }

  /**
   * setMenuBarPane
   * set the Menu Bar Pane
   */
  public void setMenuBarPane(Component lxMenuBarPane) {
    menuBarPane = lxMenuBarPane;
  }

  /**
   * getMenuBarPane
   * get the Menu Bar Pane
   */
  public Component getMenuBarPane() {
    return(menuBarPane);
  }

  /**
   * get an application parameter; blank values are returned as null
   */
  public String getParameter(int index) {
    String ret;
    // A null array, an index past the end, a null entry or a blank entry all give null. Other
    // values are trimmed, e.g. "  x " gives "x".
    if( appleParameters != null && index < appleParameters.length ){
      ret = appleParameters[index];
      if( ret != null ){
        ret = ret.trim();
        if( ret.length() < 1 ){
          ret = null;
        }
      }
    }else{
      ret = null;
    }
    return ret;
  }

  /**
   * set the application parameters
   */
  public void setParameters(String[] param) {
    appleParameters = param;
  }

  /**
   * Set the script object that is associated with this applet
   */
  public void setScriptObject(JSObject jsObject) {
    scriptObject = jsObject;
  }

  /**
   * Get the script object that is associated with this applet
   */
  public JSObject getScriptObject() {
    return(scriptObject);
  }

  /**
   * Mouse Listener interface
   *
   * mouseEntered()
   *
   * @param  e
   *         MouseEvent object
   */
  public void mouseEntered(MouseEvent e) {}

  /**
   * Mouse Listener interface
   *
   * mouseExited()
   *
   * @param  e
   *         MouseEvent object
   */
  public void mouseExited(MouseEvent e) {
    setCursor(cursorDefault);
  }

  /**
   * Mouse Listener interface
   *
   * mouseClicked()
   *
   * @param  e
   *         MouseEvent object
   */
  public void mouseClicked(MouseEvent e) {}


  /**
   * Mouse Listener interface
   *
   * mousePressed()
   *
   * @param  e
   *         MouseEvent object
   */
  public void mousePressed(MouseEvent e) {}


  /**
   * Mouse Listener interface
   *
   * mouseReleased()
   *
   * @param  e
   *         MouseEvent object
   */

  public void mouseReleased(MouseEvent e) {
    // Popup triggers are ignored, and nothing happens without a listener.
    if (desktopListener == null || e.isPopupTrigger())
      return;

    int x = e.getX();
    int y = e.getY();

    // Strict comparisons exclude the button borders. Minimize acts on the current content; close
    // unloads the content with this applet's index.
    if (x > minButtX && x < minButtX+buttwidth && y > buttY && y < buttY+buttheight)
      desktopListener.minimizeCurrentContent();
    else if (x > clsButtX && x < clsButtX+buttwidth && y > buttY && y < buttY+buttheight)
      desktopListener.unloadContent(getIndex());
  }

  /**
   * Mouse Motion Listener interface
   */
  public void mouseDragged(MouseEvent e) {}

  /**
   * Mouse Motion Listener interface
   */
  public void mouseMoved(MouseEvent e) {

    int x = e.getX();
    int y = e.getY();

    // Hand cursor over either button, default elsewhere.
    if (x > minButtX && x < minButtX+buttwidth && y > buttY && y < buttY+buttheight)
      setCursor(cursorHand);
    else if (x > clsButtX && x < clsButtX+buttwidth && y > buttY && y < buttY+buttheight)
      setCursor(cursorHand);
    else
      setCursor(cursorDefault);
  }
}
