/*
 * Builds the applet's top area, with a menu bar in the north region and a toolbar in the center,
 * from two parameter-given descriptions, and handles the button and menu actions coming from them.
 * init stores the desktop listener, tree pane and content pane in fields that updateMenuBar,
 * updateToolBar and actionPerformed then rely on, so it has to run first. Each action finds a
 * vector of "k#value" strings, keyed by button name in the tool table or by item text in the menu
 * table. An action word then picks what happens: load an applet, open a link or help page, step
 * between windows, open a dialog, toggle the toolbar, or pass the command to the tree pane. The
 * menu bar, toolbar and tree pane are static, so static helpers such as focusOnMenuBar can reach
 * them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuListener;

public class LsTopMenu extends eSwingApplet implements ActionListener, LxMenubarActionListener { 

  /**
   * Content pane shared by updateMenuBar and updateToolBar; it is set in init before either of
   * them runs.
   */
  private static Container con;

  /**
   * Desktop listener; while it is null, the load, back and forward actions do nothing, and the bar
   * builders fail on its desktop width.
   */
  private eDesktopListener edp;

  /**
   * Tree pane that receives every command actionPerformed does not handle itself.
   */
  private static LxActionListener treePane;

  /** Main menu in applet
   */
  private static LxMenuBar LsMenuBar;

  /** Main toolbar in applet
   */
  private static LxToolPane LsToolBar;

   
  /**
   * The order matters: edp, treePane and con must be set before the menu bar and toolbar are
   * built, because both builders use them, and the Connection Wizard sizes are read last.
   */
  public void init() {
    setStyle(2);
    edp = getDesktopListener();
    treePane = getTreeMenuPane();
    con = getContentPane();
    con.setLayout(new BorderLayout());
    getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
    updateMenuBar();
    updateToolBar();
    getSizesConnWizard();
  }

  /**
    * Show HTML page for help in a browser window.
    * @param helpFile - file name (HTML/CHM) of the help file.
    * @param optReqString - optional name of the help part; if given, the file is checked on the server first
    * @param targetName Target name of the browser window, e.g. "_blank" or "fwin"
    * @see #actionPerformed
    */
  public static void doHelp(String helpFile, String optReqString, String targetName) {
    // Resolves the name to a URL, optionally confirms on the server that the file exists, and then
    // opens it in the named browser window; a bad URL or a missing file ends without showing
    // anything.
    URL helpHTML = null;
    String helpFileAddr = helpFile;
    // Only addresses starting with "http:/" are used as given; anything else, such as
    // "help/index.html", is expanded by makeURLstring.
    if (! helpFile.startsWith ("http:/")) {
      helpFileAddr = LxPortal.makeURLstring(helpFile);
    }
    try {
      helpHTML = new URL(helpFileAddr);  
    }
    catch(Exception eUrl) { 
      MessageDialog.okMessage("LsTopMenu.doHelp: bad URL used ["+helpFile+"]");
    }
    // A malformed address has already been reported, so the method just stops.
    if (helpHTML == null)
      return;
    // The server check runs only when a part name is given; it tests the name as passed in
    // (helpFile), not the expanded address.
    if (optReqString != null) {
      boolean freeLogin = false;
      // Reuses the portal's open login when there is one; otherwise it opens a temporary
      // connection, and freeLogin marks it for closing.
      LxmpConnection lxmpc = LxPortal.lxmpLogin;
      if (lxmpc == null) {
        lxmpc = new LxmpConnection();
        freeLogin = true;
      }
      try {
        if (freeLogin)  lxmpc.openLxmpConnection();
        try {
        boolean isHelpFound = lxmpc.isServerFile(helpFile);
        if (!isHelpFound) {
          MessageDialog.okMessage("Help Dialog", "Help "+optReqString+" not available.\nFile "+helpFile+" is missing.");
          helpHTML = null;
        }
        }
        finally {
          // Closing in finally releases the temporary connection even when isServerFile throws.
          if (freeLogin)  lxmpc.closeLxmpConnection();
        }
      }
      catch(Exception ef) {
        // When the connection fails, helpHTML stays set, so the page is still shown after the
        // message.
        MessageDialog.okMessage("LsTopMenu.doHelp: failed to make LXMP connection.\nError: "+ef.getMessage());
      }
    }
    if (helpHTML != null)
      LxPortal.showDocument(helpHTML, targetName);
  }

  /**
   * Returns "x" from selected menu description/tool description "v#x"
   */
  private String getValueFromVector(Vector tvec, String key) {
    // Returns the text after the first two characters of the first entry that starts with key, so
    // key is expected to be two characters; for example, "w#" on the entry "w#640" gives "640",
    // and an empty vector or no match gives null.
    if (tvec.size() <= 0)  return null;
    for (int nx=0; nx < tvec.size(); nx++) {
      String argstr = (String) tvec.elementAt(nx);
      if (argstr.startsWith(key)) {
        return argstr.substring(2);
      }
    }
    return null;
  }

  public void actionPerformed(ActionEvent ae) {
    Component obSource = (Component)ae.getSource();
    String btext = new String();
    String bnam = new String();
    Vector attribVec = null;
    boolean isEnableBut = false;  // enable either a Button or a menu item
    boolean fromHash = true;
    int tool_idx = -1;  // if tool tip, it has a number for disabling while open.
    // For toolbar buttons, the button name keys the tool table, and the action word comes from its
    // "a#" entry.
    if (obSource instanceof JButton) {
      btext = ((JButton) obSource).getName();
      fromHash = false;
      attribVec = (Vector) LxToolBar.toolhashtable.get(btext);
      bnam = getValueFromVector(attribVec, "a#");  // get selected action
      // The button stays disabled while its dialog is being opened, so a second click cannot open
      // another one; isEnableBut lets the error handler restore it.
      if (bnam.equalsIgnoreCase("show dialog")) {  // only one dialog
        ((JButton) obSource).setSelected(true);
        ((JButton) obSource).setEnabled(false);  // disable this button as long as it is active
        isEnableBut = true;
      }
      // A non-negative index marks a single-execute tool that can be disabled while it is open.
      tool_idx = ToolObj.isSingleExecute((JButton)obSource);
    }
    else if (obSource instanceof JMenuItem) {
      // For menu items, the visible text later keys the menu table, and the component name is the
      // action word.
      btext = ((JMenuItem) obSource).getText();
      bnam = ((JMenuItem) obSource).getName();
      tool_idx = ToolObj.isSingleExecute((JMenuItem)obSource);
    }
    else if (obSource instanceof JCheckBoxMenuItem) {
      btext = ((JCheckBoxMenuItem) obSource).getText();
      bnam = ((JCheckBoxMenuItem) obSource).getName();
    }
    String whatAction = bnam.trim();  btext = btext.trim();
    // These are the applet sizes used when no "w#" or "h#" entry is given.
    int new_app_width = 540;
    int new_app_height = 420;
    try {

      // Buttons have already fetched their vector from the tool table, so only menu items are
      // looked up here.
      if (fromHash) {  // Menu item
        attribVec = (Vector) LxMenuBar.hashtable.get(btext);
      }

      // Action words match without regard to case, and the tree pane receives the lowercased
      // command.
      String comcase = whatAction.toLowerCase();
      if (comcase.equals("load applet")) {
        if (edp == null)  return;
        // "j#" gives the applet class, and "i#" gives the jar that holds it.
        String applClassName = getValueFromVector(attribVec, "j#");
        String applJarName = getValueFromVector(attribVec, "i#");
        try {
          String awdt = getValueFromVector(attribVec, "w#");
          // Both sizes share one try, so a bad width also skips the height; for example, "w#abc"
          // with "h#300" shows an error and keeps 540 by 420.
          if (awdt != null)  new_app_width = Integer.parseInt(awdt);
          awdt = getValueFromVector(attribVec, "h#");
          if (awdt != null)  new_app_height = Integer.parseInt(awdt);
        }
        catch(NumberFormatException efo) {
          MessageDialog.unhandledExceptionMessage(efo);
        }

        /* Maybe still "busy" on same service. */
        if (tool_idx >= 0)  {
          // If the tool's applet is already open, it is brought to the front and nothing is
          // loaded; otherwise the tool is disabled so a second click cannot start another load.
          if (ToolObj.setFolderActive(tool_idx))  return;  // It is set to the foreground 
          ToolObj.setToolEnabled(tool_idx, false);  // disable 2. call
        }

        long num_reuse = edp.loadApplet(btext, applClassName, null, new_app_width, new_app_height, applJarName);
        // A negative result means the load failed, so the tool is enabled again; after a
        // successful load it stays disabled.
        if (num_reuse < 0 && tool_idx >= 0)  // failure during load
          ToolObj.setToolEnabled(tool_idx, true);  // enable the tool again
      }
      else if (comcase.equals("open link")) {
        String linkPath = getValueFromVector(attribVec, "u#"); 
        // A missing "u#" entry or a bad URL throws here and is reported by the outer handler.
        LxPortal.showDocument(new URL(linkPath), "_blank"); 
      }
      else if (comcase.equals("help link")) {  // "main menu" action
        String linkPath = getValueFromVector(attribVec, "p#"); 
        if (linkPath == null)  linkPath = "help/index.html";
        // Passing "content" makes doHelp check that the file exists on the server before opening
        // it.
        doHelp(linkPath, "content", "_blank");
      }
      else if (comcase.equals("help search")) {  // another "main menu" action
        String linkPath = getValueFromVector(attribVec, "p#");
        if (linkPath == null)  linkPath = "help/elles30.chm";
        doHelp(linkPath, "search", "_blank");
      }
      else if (comcase.equals("tools url")) {  // another "main menu" action
        String linkPath = getValueFromVector(attribVec, "u#");
        if (linkPath == null)  linkPath = "html/tools.html";
        // Unlike the help actions, this opens in the "fwin" window instead of a new one.
        doHelp(linkPath, "content", "fwin");
      }
      else if (comcase.equals("back")) {  // "main menu" action
        // Back and forward do nothing until at least one window is open.
        if ( (edp != null) && (edp.nrWindowsOpened() > 0) )
          edp.previousApple();
      }
      else if (comcase.equals("forward")) {  // main menu
        if ( (edp != null) && (edp.nrWindowsOpened() > 0) ) 
          edp.nextApple();
      }
      else if (comcase.equals("show dialog")) {
        // The "d#" class is loaded by reflection and must be a BaseClass with a public no-argument
        // constructor; any failure goes to the outer handler, which re-enables the button.
        String applClassName = getValueFromVector(attribVec, "d#");
        String awdt = getValueFromVector(attribVec, "w#");
        String ahgt = getValueFromVector(attribVec, "h#");
        int the_dlg_width = 520;
        int the_dlg_height = 450;
        try {
          if (awdt != null)  the_dlg_width = Integer.parseInt(awdt);
          if (ahgt != null)  the_dlg_height = Integer.parseInt(ahgt);
        }
        catch(NumberFormatException efo) {
          MessageDialog.unhandledExceptionMessage(efo);
        }
        Class applClass = Class.forName(applClassName);
        BaseClass dlg = (BaseClass)applClass.newInstance();
        dlg.setWidth(the_dlg_width);
        dlg.setHeight(the_dlg_height);
        dlg.setSize(the_dlg_width, the_dlg_height);
        dlg.setMenuBarPane(this);  // a menubar can disable eg a menu item.
        dlg.setTreeMenuPane(getTreeMenuPane());
        dlg.setTitle(btext);
        dlg.initDialog();
        dlg.setVisible(true);
        // Only buttons were disabled before the dialog was opened, so only they are restored here.
        if (! fromHash) {
          ((JButton) obSource).setSelected(false);
          ((JButton) obSource).setEnabled(true);
        }
        if (tool_idx >= 0)  ToolObj.setToolEnabled(tool_idx, true);
      }
      else if (comcase.equals("make iconbar visible")) {
        // The check box's state after the click decides whether the toolbar is visible.
        JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obSource;
        LsToolBar.setVisible(jc.getState());
      }
      else {  // Here for tool bar buttons ! and other options, TreeMenuPane
        // Any command not matched above, including toolbar commands, goes to the tree pane; an
        // undo button is also handed over so the tree pane can toggle it.
        treePane.doAction(comcase);
        if (comcase.equals("undo") && (obSource instanceof JButton)) {
          treePane.toggleUndoButton(obSource);
        }
      }
    }
    catch(Exception exc) {
      // Any failure is reported, and a dialog button disabled at the start is made usable again.
      MessageDialog.unhandledExceptionMessage(exc);
      if (isEnableBut) {
        ((JButton) obSource).setSelected(false);
        ((JButton) obSource).setEnabled(true);
      }
    }
  }
  
  /**
   * Replaces any existing menu bar with one built from the description at parameter 0; validate is
   * needed only on a rebuild, because the first build comes before the initial layout.
   */
  public void updateMenuBar() {
    boolean re_validate = false;
    if (LsMenuBar != null) {
      con.remove(LsMenuBar);
      re_validate = true;
    }
    // The tree pane must also implement MenuListener, or this cast fails.
    LsMenuBar = new LxMenuBar((MenuListener) getTreeMenuPane());
    LsMenuBar.setDeskActionListener(this);
    LsMenuBar.generateMenubar(LxPortal.makeURLstring(getParameter(0)));
    // The menu bar is 23 pixels high, and the toolbar bounds start at y 23 to sit just below it.
    LsMenuBar.setBounds(0,0, edp.getDesktopWidth(), 23);
    con.add(LsMenuBar, BorderLayout.NORTH);
    if (re_validate)  con.validate();
  }


  /**
   * Before init has built the menu bar, this does nothing.
   */
  public static void focusOnMenuBar() {
    if (LsMenuBar != null) {
      if (!LsMenuBar.hasFocus()) {
        LsMenuBar.requestFocus();
      }
    }
  }

  public static void focusOnTree() {
    if (treePane != null)  treePane.setInitialFocus();
  }


  /** construct toolbar according to URL
    */
  private void updateToolBar() {
    boolean re_validate = false;
    if (LsToolBar != null) {
      con.remove(LsToolBar);
      re_validate = true;
    }
    // If the toolbar cannot be built, the old one has already been removed, so the error is
    // reported and the area is left without a toolbar.
    try {
      LsToolBar = new LxToolPane(LxPortal.makeURLstring(getParameter(1)), edp.getDesktopWidth(), this, treePane);
    }
    catch(Exception eup) {
      MessageDialog.unhandledExceptionMessage(eup);
      return;
    }
    LsToolBar.setBounds(0, 23, edp.getDesktopWidth(), 60);
    con.add(LsToolBar, BorderLayout.CENTER);
    if (re_validate)  con.validate();
  }

  /**
   * Enable/Disable Button according to given command.
   */
  public void enableToolCmd(String cmd, boolean enable) {
    // Searches the JToolBars inside the tool pane and changes only the first button whose action
    // command or name matches cmd, ignoring case; every child of those toolbars must be a JButton.
    // The local con hides the static field.
    Component[] con = LsToolBar.getComponents();
    if (con == null)  return;
    for (int ic=0; ic < con.length; ic++) {
      if (con[ic] instanceof JToolBar) {
        JToolBar jtool = (JToolBar)con[ic];
        for (int ib=0; ib < jtool.getComponentCount(); ib++) {
          JButton jbutt = (JButton) jtool.getComponent(ib);
          if (jbutt.getActionCommand().equalsIgnoreCase(cmd) ||
              jbutt.getName().equalsIgnoreCase(cmd)) {
            jbutt.setEnabled(enable);
            return;
          }
        }
      }
    }
  }

  /**
   * Reads the Connection Wizard size from its tool entry and stores it in TestTree; the defaults
   * are 440 by 400. Width and height are parsed separately, so one bad value keeps only its own
   * default.
   */
  private void getSizesConnWizard() {
    int cwwdt = 440;
    int cwhig = 400;
    Vector tmpVec = (Vector) LxToolBar.toolhashtable.get("Connection Wizard");
    if (tmpVec != null) {
      String tstr = getValueFromVector(tmpVec, "w#");
      try {
        if (tstr != null)  cwwdt = new Integer(tstr).intValue();
      }
      catch(NumberFormatException eug) {}
      tstr = getValueFromVector(tmpVec, "h#");
      try {
        if (tstr != null)  cwhig = new Integer(tstr).intValue();
      }
      catch(NumberFormatException eug) {}
    }
    TestTree.cwWidth = cwwdt;
    TestTree.cwHeight = cwhig;
  }

}
