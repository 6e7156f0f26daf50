/*
 * An AWT panel that, like the button and label here, remembers the bounds it was given and reports
 * them as preferred and minimum size, revalidating after each change. It also carries data for
 * hosted content: an index, a desktop listener, menu panes, an applet context, positional
 * parameters and a JavaScript object, each set and read back through plain accessors. Painting
 * fills the background, tiles an optional wallpaper and draws an optional border into an offscreen
 * image, then copies that image in one step.
 */
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

import netscape.javascript.JSObject;

/**
 * A Panel with fixed bounds and an optional border.
 * It draws a Tessellation of the wall paper given as input. 
 */
public class ePanel extends Panel {

    private int XPos, YPos;
    private int Width, Height;
    private Dimension eDimension;
    private boolean Border;
    /**
     * Zero insets let children reach the panel edges; setInsets replaces them.
     */
    private Insets insets = new Insets(0, 0, 0, 0);
    private Image offScreenPaint;
    private Image wallPaper = null;

    private long panelID = 0;
    private eDesktopListener desktopListener = null;

    private LxActionListener treeMenuPane;
    private Component menuBarPane;
    
    // applet context and parameters
    private java.applet.AppletContext appleContext = null;
    /**
     * Parameters are looked up by position, not by name; see getParameter.
     */
    private String[] appleParameters = null;
    private JSObject scriptObject = null;

    /**
     * Panels built without a size start at 5 by 5 at the origin.
     */
    public ePanel() {
        Width = 5;
        Height = 5;
        setDefaults();
        Border = false;
    }

    public ePanel(boolean isBorder) {
        Width = 5;
        Height = 5;
        setDefaults();
        Border = isBorder;
    }

    public ePanel(int width, int height, boolean isBorder) {
        Width = width;
        Height = height;
        setDefaults();
        Border = isBorder;
    }

    public ePanel(LayoutManager layout, boolean border) {
        super(layout);
        Width = 5;
        Height = 5;

        setDefaults();
        Border = border;
    }

    public ePanel(LayoutManager layout, int width, int height, boolean border) {
        super(layout);
        Width = width;
        Height = height;
        setDefaults();
        Border = border;
    }

    public Dimension getPreferredSize() {
        return eDimension;
    }

    public Dimension getMinimumSize() {
        return eDimension;
    }

    /**
      Resizes the panel while keeping its current position.
     */
    public void setSize(int width, int height) {
        setBounds(XPos, YPos, width, height);
    }

    public void setLocation(int x, int y) {
        setBounds(x, y, Width, Height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.XPos = x;
        this.YPos = y;
        Width = width;
        Height = height;
        eDimension = new Dimension(Width, Height);
        super.setBounds(this.XPos, this.YPos, Width, Height);
        // Validating here lays the children out again at the new size at once.
        validate();
    }

    public void setEnabled(boolean b) {

        if (b) {
            setForeground(SystemColor.controlText);
        } else {
            setForeground(SystemColor.textInactiveText);
        }
        super.setEnabled(b);
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets in) {
        insets = in;
    }

    /**
     * Each constructor sets Width and Height first, so this places the panel at the origin with
     * that size and makes eDimension non-null.
     */
    private void setDefaults() {
        XPos = 0;
        YPos = 0;
        setBounds(XPos, YPos, Width, Height);
    }

    public void setIndex(long idx) {
        panelID = idx;
    }

    public long getIndex() {
        return panelID;
    }

    public void setDesktopListener(eDesktopListener desk) {
        desktopListener = desk;
    }

    public eDesktopListener getDesktopListener() {
        return desktopListener;
    }

    public void setTreeMenuPane(LxActionListener treeMenuPane) {
        this.treeMenuPane = treeMenuPane;
    }

    public LxActionListener getTreeMenuPane() {
        return treeMenuPane;
    }

    public void setMenuBarPane(Component menuBarPane) {
        this.menuBarPane = menuBarPane;
    }

    public Component getMenuBarPane() {
        return menuBarPane;
    }

    public void setAppletContext(java.applet.AppletContext context) {
        appleContext = context;
    }

    public void init() {
    }

    public java.applet.AppletContext getAppletContext() {
        return appleContext;
    }

    /**
     * Returns null with no array or an index past its end, trims the rest, and turns a blank value
     * into null: " abc " gives "abc", "   " gives null.
     */
    public String getParameter(int name) {

        String param;
        if (appleParameters == null || name >= appleParameters.length)
            return null;
        param = appleParameters[name];
        if (param != null) {
            param = param.trim();
            if (param.length() < 1) {
                param = null;
            }
        }
        return param;
    }

    public void setParameters(String[] params) {
        appleParameters = params;
    }


    public void destroy() {
    }

    public void setScriptObject(JSObject sObject) {
        this.scriptObject = sObject;
    }

    public JSObject getScriptObject() {
        return scriptObject;
    }


    public void setWallPaper(Image wallPaper) {
        this.wallPaper = wallPaper;
    }

    public void paint(Graphics g) {
        super.paint(g);
        int tileWidth, tileHeight;
        int tilesAcrossWidth, tilesDownHeight;
        int widthIndex, heightIndex;
        int width;
        int height;

        Graphics offScreenGraphics;
        width = getBounds().width;
        height = getBounds().height;
        offScreenPaint = null;
        // A fresh buffer of the current size is made on each paint, so a resize needs no buffer
        // bookkeeping.
        offScreenPaint = createImage(width, height);

        offScreenGraphics = offScreenPaint.getGraphics();
        if (offScreenGraphics != null) {
            offScreenGraphics.setClip(0, 0, width, height);
            offScreenGraphics.setColor(getBackground());
            offScreenGraphics.fillRect(0, 0, width, height);
            if (wallPaper != null) {
                tileWidth = wallPaper.getWidth(this);
                tileHeight = wallPaper.getHeight(this);
                tilesAcrossWidth = width/tileWidth;
                tilesDownHeight = height/tileHeight;

                // clamp negative tile counts to zero so at least one tile is drawn
                if(tilesAcrossWidth<1)
                   tilesAcrossWidth = 0;

                if(tilesDownHeight<1)
                    tilesDownHeight = 0;

                // The extra row and column of tiles cover the partial tiles at the edges: a
                // 200-pixel width with 64-pixel tiles gives 3 across and draws 4, at x = 1, 65,
                // 129 and 193.
                for (heightIndex=0;heightIndex<tilesDownHeight+1;heightIndex++){
                    for (widthIndex=0;widthIndex<tilesAcrossWidth+1;widthIndex++){
                        offScreenGraphics.drawImage(wallPaper,widthIndex*tileWidth + 1,heightIndex*tileHeight + 1,this);
                    }
                }
            }
            // The border goes on after the wallpaper so tiles cannot cover it; the minus one keeps
            // the right and bottom lines inside the panel.
            if (Border) {
                offScreenGraphics.setColor(SystemColor.windowBorder);
                offScreenGraphics.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
            }
        }
        if (offScreenPaint != null) {
            // Copying the finished image in one call keeps the partly drawn stages from showing.
            g.drawImage(offScreenPaint, 0, 0, null);
        }
        if (offScreenGraphics != null) {
            offScreenGraphics.dispose();
        }
    }

   public void invalidate(){
       super.invalidate();
       // The buffer is dropped whenever the panel is invalidated; paint builds a new one anyway.
       offScreenPaint = null;
   }

    /**
     * The default update clears the area to the background before painting; paint already fills
     * the whole area, so calling it straight skips that clear.
     */
    public void update(Graphics g) {
        paint(g);
      
    }
}
