/*
 * Shows a folder hierarchy as a tree beside a vertical bar of shortcut buttons inside a horizontal
 * split pane, and turns mouse and key input on them into folder actions such as opening, moving,
 * deleting and making shortcuts. The constructor wraps the root LxFolder in a DefaultTreeModel,
 * wires the listeners, puts a button on the bar for every folder already marked with a shortcut,
 * and loads the popup menus that getMenu picks from. TreeMouseListener runs drag and drop:
 * dragging paints a floating icon on the tree, and also on the bar when the pointer is left of the
 * tree. Releasing either adds a shortcut or asks the LxTreeListener how to move the folder. The
 * tree and the drag and tree-changed flags are static, so every FolderTree instance shares them,
 * and setLxTreeListener and setDesktopListener must be called before renames, drops, deletes,
 * double clicks or view toggles reach those listeners.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Renaming, drop moves and delete checks go through the LxTreeListener; selection changes, opening
 * and deletion in the tree go through the LxActionListener passed to the constructor.
 */
public class FolderTree extends JPanel implements TrashSetListener {

    /**
     * The model whose root is the LxFolder given to the constructor; changedNode, reload and the
     * drop code fire structure events on it so the tree redraws moved or removed folders.
     */
    public DefaultTreeModel treeModel;
    /**
     * Source codes handed to LxRightClickListener.rightClick to say where the click happened:
     * rightClickFolder passes TREE and rightClickButton passes BUTTON.
     */
    public final static int TREE = 1;
    public final static int SHORTCUT = 2;
    public final static int BUTTON = 3;
    private LxFolder lxfRootNode;
    private LxTreeListener lxtl;
    /**
     * Static, so repaintTree, collapseNode, the static listener classes and every instance act on
     * the tree of the most recently built FolderTree.
     */
    private static CustomTree tree;
    private JSplitPane splitPane;
    private JPopupMenu popShortCut;
    private JPopupMenu popMenu = new JPopupMenu();
    private JPopupMenu popTree = new JPopupMenu();
    /**
     * Next grid row for a new shortcut button; it only grows, so rows freed by removals stay
     * empty, and GridBagLayout gives an empty row no height.
     */
    private static int count = 0;
    /**
     * Set by mouseDragged and cleared by resetDrag; CustomTree.paintComponent paints the drag icon
     * only while it is true.
     */
    private static boolean bDragging = false;
    /**
     * Set when a drop leads to a move; the next will-expand or will-collapse event clears it and
     * is vetoed by TreeExpListener.
     */
    private static boolean treeChanged = false;
    private static final boolean useRadioButtons = false;
    private ActionListener menuitemlistener;
    private LxActionListener lxaction;
    /**
     * Folders that have a button on the bar, tested with contains so a folder gets at most one
     * button.
     */
    private Vector shortCutsArray = new Vector();
    /**
     * Layout of the shortcut bar; gbc is shared scratch space that createShortcut and
     * removeShortcut overwrite on each call.
     */
    private GridBagLayout gbl = new GridBagLayout();
    private GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Every listener here is called in turn for each right click on a tree row or shortcut button.
     */
    private Vector vecLxRightClickListener = new Vector();
    private TreeMouseListener tml;
    protected ButtonGroup bGrp = new ButtonGroup();
    protected JCheckBoxMenuItem cHideBar;
    protected JCheckBoxMenuItem cHideTree;
    protected JRadioButtonMenuItem hideBar;
    protected JRadioButtonMenuItem hideTree;
    protected JMenuItem createShrtCut;
    protected JScrollPane treeView;
    protected CustomPanel shortCut;
    protected JScrollPane shortCutView;
    protected eSwingApplet appl;
    protected LxFolder lxfSel;
    protected LxFolder lxfTrash;
    /**
     * Popup menus read from popup.xml, addressed by the index getMenu computes.
     */
    private Vector jpops;
    private eDesktopListener eDeskListener;

    /**
     * Does nothing until a FolderTree has been built and the static tree set.
     */
    public static void repaintTree() {
        if (tree != null) {
            tree.repaint();
        }
    }

    public JPopupMenu getShortMenu() {
        return popShortCut;
    }

    public void setLxTrash(LxFolder lxfTrash) {
        this.lxfTrash = lxfTrash;
    }

    /**
     * Picks the popup menu for a folder from its type. Example: type 12 maps to index 11; type 9
     * or 10 to 8; type 16 falls to the default branch and becomes 14; type 5 stays 5 unless the
     * folder is in the neighborhood, which turns it into 10.
     */
    public JPopupMenu getMenu(Folder nd) {
        int idx;
        // A folder with a previous parent, as given to items moved into the trash by deleteAll,
        // always gets menu 7 whatever its type.
        if (nd.getPrevParent() != null) {
            idx = 7;
        } else {
            idx = nd.getFolderType();
            //map the folder type to the index of its popup menu
            switch (idx) {
            case 0:
            case 8:
                idx = 0;
                break;
            case 9:
            case 10:
                idx = 8;
                break;
            case 11:
                idx = -1;
                break;
            case 12:
                idx = 11;
                break;
            case 13:
                idx = 14;
                break;
            case 14:
                idx = 12;
                break;
            case 15:
                idx = 13;
                break;
            default:
                if (idx > 10) {
                    idx -= 2;
                }
            }
            // Only type 11 reaches -1 and it always gets menu 9; for every other type the
            // neighborhood test overrides the mapped index.
            if (idx < 0) {
                idx = 9;
            } else if (nd.isInNeighborhood()) {
                idx = 10;
            }
        }
        // If popup.xml gave fewer menus than the index, this throws
        // ArrayIndexOutOfBoundsException, which rightClickFolder catches and reports.
        return (JPopupMenu) jpops.elementAt(idx);
    }

    /**
     * Builds the menu shown for shortcut buttons; menuitemlistener tells the items apart by action
     * command, "1" for Open and "3" for Delete Shortcut.
     */
    private void fillPopupMenu() {
        JMenuItem mi = new JMenuItem("Open");
        LxPortal.setMainFont(mi);
        mi.setActionCommand("1");
        popMenu.add(mi);
        mi.addActionListener(menuitemlistener);
        popMenu.addSeparator();
        JMenuItem miDelShort = new JMenuItem("Delete Shortcut");
        LxPortal.setMainFont(miDelShort);
        miDelShort.setActionCommand("3");
        popMenu.add(miDelShort);
        miDelShort.addActionListener(menuitemlistener);
    }

    /**
     * Each menu read from the file is also added to this panel as a child component.
     */
    private void addpops() {
        String fn = "popup.xml";
        LxPortal.statusShow("Reading " + fn + "...");
        // The applet is cast to TestTree, so the constructor fails with ClassCastException for any
        // other eSwingApplet.
        jpops = new PopupFiller(fn, menuitemlistener, lxaction, ((TestTree) appl).lxmpCon).getAllJPopupMenus();
        for (Enumeration en = jpops.elements(); en.hasMoreElements(); ) {
            add((JPopupMenu) en.nextElement());
        }
    }

    /**
     * Order matters here: the tree and the shortcut bar must exist before initShortCuts adds
     * buttons, and menuitemlistener and lxaction must be stored before fillPopupMenu and addpops
     * hand them to menu items.
     */
    public FolderTree(eSwingApplet appl, LxFolder lxf, ActionListener menuitemlistener, LxActionListener lxaction, LxFolder lxfTrash) {
        this.lxaction = lxaction;
        this.appl = appl;
        lxfRootNode = lxf;
        this.menuitemlistener = menuitemlistener;
        treeModel = formTreeModel(lxf);
        // Overwrites the static tree, so listeners of an earlier FolderTree now act on this one.
        tree = new CustomTree(this, treeModel, this.lxaction);
        shortCut = new CustomPanel(this, gbl);
        shortCut.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        shortCutMouseListener sml = new shortCutMouseListener(this);
        shortCut.addMouseListener(sml);
        // Single selection is the normal mode; mouseDragged switches to discontiguous selection
        // during a drag and resetDrag switches back.
        tree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeModel.addTreeModelListener(new LxTreeModelListener());
        treeView = new JScrollPane(tree);
        treeView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treeView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treeView.addMouseListener(sml);
        tml = new TreeMouseListener(this);
        tree.addMouseListener(tml);
        tree.addMouseMotionListener(tml);
        tree.addTreeWillExpandListener(new TreeExpListener());
        tree.addKeyListener(new FolderTreeKeyListener());
        tree.setSelectionRow(0);
        tree.setDoubleBuffered(true);
        // Only LxFolder nodes are reported, so clearing the selection or selecting another node
        // type leaves the action listener's current selection unchanged.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                DefaultMutableTreeNode p = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (p instanceof LxFolder) {
                    tree.mLxaction.setCurrentSelection((LxFolder) p);
                }
            }
        });
        // The same view menu serves right clicks on empty parts of the shortcut bar and of the
        // tree view, toggling either pane.
        popShortCut = new JPopupMenu();
        popUpListener pl = new popUpListener();
        cHideBar = new JCheckBoxMenuItem("Shortcuts", true);
        LxPortal.setMainFont(cHideBar);
        cHideBar.setMnemonic('S');
        add(cHideBar);
        cHideTree = new JCheckBoxMenuItem("Folder Tree", true);
        LxPortal.setMainFont(cHideTree);
        cHideTree.setMnemonic('T');
        add(cHideTree);
        cHideBar.addActionListener(pl);
        cHideTree.addActionListener(pl);
        popShortCut.add(cHideBar);
        popShortCut.add(cHideTree);
        shortCut.add(popShortCut);
        treeView.add(popShortCut);
        shortCutView = new JScrollPane(shortCut);
        shortCutView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        shortCutView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The bar starts 106 pixels wide, the same width popUpListener restores when both panes
        // are shown again.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        splitPane.setDividerSize(5);
        splitPane.setOpaque(false);
        splitPane.setDividerLocation(106);
        splitPane.setLeftComponent(shortCutView);
        splitPane.setRightComponent(treeView);
        splitPane.setOneTouchExpandable(false);
        splitPane.setDoubleBuffered(true);
        LxPortal.statusShow("Checking shortcuts...");
        // Each existing shortcut goes through createShortcut, so each one also records a
        // CREATE_SHORTCUT undo action.
        initShortCuts((Folder) lxfRootNode);

        tree.setCellRenderer(new IconNodeRenderer());
        setBackground(Color.gray);
        setDoubleBuffered(true);
        fillPopupMenu();
        add(popMenu);
        // lxfTrash is only needed later, by drops onto the trash and by deleteAll, so it may be
        // set after the shortcuts are built.
        this.lxfTrash = lxfTrash;
        addpops();
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
        validate();
    }

    private void makeRadioButtons() {
    }

    /**
     * Places a button in column 0 at row y, pinned to the top of its cell with a small top-left
     * inset.
     */
    private void setGridBagConstraints(GridBagConstraints ngbc, int x, int y) {
        ngbc.gridx = x;
        ngbc.gridy = y;
        ngbc.insets = new Insets(2, 2, 0, 0);
        ngbc.anchor = GridBagConstraints.NORTH;
        // The weighted row takes all spare height, and with north anchoring this keeps the buttons
        // packed at the top; only the last button should carry it.
        ngbc.weighty = 1.0;
        ngbc.fill = GridBagConstraints.NONE;
    }

    /**
     * Walks the hierarchy depth first, adding a button for every folder flagged with a shortcut.
     */
    private void initShortCuts(Folder rootNdFold) {
        Folder childNode;
        for (int ix = 0; ix < rootNdFold.getChildCount(); ix++) {
            childNode = (Folder) rootNdFold.getChildByIndex(ix);
            // A neighborhood folder is skipped with its whole subtree, so no shortcut under it is
            // restored.
            if (childNode.isInNeighborhood()) {
                continue;
            }
            if (childNode.hasShortCut()) {
                createShortcut(childNode);
            }
            if (childNode.getChildCount() > 0) {
                initShortCuts(childNode);
            }
        }
    }

    private DefaultTreeModel formTreeModel(LxFolder lxf) {
        return new DefaultTreeModel(lxf);
    }

    LxFolder getlxfSelected() {
        return lxfSel;
    }

    /**
     * Selects the folder's path and opens all its ancestors right away; only the scroll to it is
     * deferred, as the comment below explains.
     */
    public void expandLxFolder(LxFolder lxf) {
        final TreePath ntp = new TreePath(lxf.getPath());
        tree.setSelectionPath(ntp);
        tree.makeVisible(ntp);
        // Scrolling paints at once; the tree's actions run on their own thread, so it is left to
        // the event thread, whose painting it would otherwise cross. Only the scroll is left
        // there: the path was made visible above, and expanding it again on the event thread
        // would cross the next action's expansion.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // getPathBounds is null when the row is not laid out, in which case nothing is
                // scrolled.
                Rectangle bounds = tree.getPathBounds(ntp);
                if (bounds != null)
                    tree.scrollRectToVisible(bounds);
            }
        });
    }

    public LxFolder getFolderAt(int index) {
        return (LxFolder) lxfRootNode.getChildAt(index);
    }

    /**
     * Returns false and changes nothing when the folder already has a button; otherwise flags it,
     * appends a button below the others and records an undo action.
     */
    public boolean createShortcut(LxFolder lxf) {
        if (shortCutsArray.contains(lxf)) {
            return false;
        }
        lxf.setShortCut(true);
        shortCutImage tmp = new shortCutImage(this, lxf);
        shortCutsArray.addElement(lxf);
        // Takes the extra height from the current last button so the new one can carry it.
        // Example: with buttons at rows 0 and 1, row 1 drops weighty to 0 and the new button goes
        // to row 2 with weighty 1.
        int c = shortCut.getComponentCount();
        if (c > 0) {
            JButton tmp2;
            tmp2 = (JButton) shortCut.getComponent(c - 1);
            gbc = gbl.getConstraints(tmp2);
            gbc.weighty = 0.0;
            gbl.setConstraints(tmp2, gbc);
        }
        // count++ gives each button a fresh row even after removals.
        setGridBagConstraints(gbc, 0, count++);
        gbl.setConstraints(tmp, gbc);
        shortCut.add(tmp);
        shortCut.doLayout();
        shortCutView.validate();
        shortCutView.repaint();
        ((TestTree) appl).addUndoAction(TestTree.CREATE_SHORTCUT, lxf, null);
        return true;
    }

    public boolean removeShortcut(LxFolder lxf) {
        return removeShortcut(lxf, true);
    }

    /**
     * Removes the button whose folder has the same id number, keeping the bar's layout rule that
     * the last button carries the spare height; keep false skips the undo record.
     */
    public boolean removeShortcut(LxFolder lxf, boolean keep) {
        boolean bLastInd = false;
        if (!shortCutsArray.contains(lxf)) {
            return false;
        }
        // The folder leaves shortCutsArray before the search, so it is dropped from the list even
        // if no button matches, and the method then returns false.
        shortCutsArray.removeElement(lxf);
        Component[] comp = shortCut.getComponents();
        int lastIndex = comp.length - 1;
        // Buttons are matched by folder id number rather than by object identity.
        int key = lxf.getIdNumber();
        for (int ix = 0; ix <= lastIndex; ix++) {
            shortCutImage tmp = (shortCutImage) comp[ix];
            if (tmp.getLxFolder().getIdNumber() != key) {
                continue;
            }
            shortCut.remove(tmp);
            shortCut.invalidate();
            lxf.setShortCut(false);
            bLastInd = true;
            // Removing a middle button needs no change, but when the last one goes the new last
            // gets fresh constraints at its own row, which puts weighty back to 1. Example:
            // buttons at rows 0, 1, 2; removing row 2 gives row 1 the weight.
            if (ix == lastIndex) {  //last one
                if (lastIndex > 0) {
                    lastIndex--;
                    JButton tmp2;
                    tmp2 = (JButton) shortCut.getComponent(lastIndex);
                    gbc = gbl.getConstraints(tmp2);
                    setGridBagConstraints(gbc, 0, gbc.gridy);
                    gbl.setConstraints(tmp2, gbc);
                }
            }
            // delUndoAction receives the folder and the numbers 1 and 4 unchanged.
            if (keep) //record action
            {
                ((TestTree) appl).delUndoAction(lxf,
                        1, 4);
            }
            shortCutView.doLayout();
            shortCutView.validate();
            shortCutView.repaint();
            break;
        }
        // True only when a matching button was found and removed.
        return bLastInd;
    }

    /**
     * Gives a folder's shortcut button the folder's current big icon; folders without a shortcut
     * are ignored.
     */
    public void setServerIcon(LxFolder lxf) {
        if (!shortCutsArray.contains(lxf)) {
            return;
        }
        Component[] comp = shortCut.getComponents();
        int key = lxf.getIdNumber();
        shortCutImage tmp;
        for (int ix = 0; ix < comp.length; ix++) {
            tmp = (shortCutImage) comp[ix];
            if (tmp.getLxFolder().getIdNumber() == key) {
                tmp.setIcon(lxf.getBigIcon());
                break;
            }
        }
    }

    /**
     * Delegates to the LxTreeListener, which must have been set with setLxTreeListener.
     */
    public boolean renameFolder(LxFolder lxf, String newName) {
        return lxtl.renameFolder(lxf, newName);
    }

    /**
     * Each registered listener gets the folder, its menu from getMenu and the point; the folder is
     * selected and scrolled to before each call, and with no listeners nothing happens, not even
     * selection.
     */
    void rightClickFolder(LxFolder lxf, int x, int y) {
        //select node of the right click
        for (int j = 0; j < vecLxRightClickListener.size(); j++) {
            try {
                expandLxFolder(lxf);
                ((LxRightClickListener) vecLxRightClickListener.elementAt(j)).
                        rightClick(TREE, getMenu((Folder) lxf), lxf,
                                x, y);
            } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
                OkMessage(ex.getMessage());
            }
        }
    }

    /**
     * Only folders of type 10 get frames that can be maximized and resized; all others have both
     * turned off before the folder opens.
     */
    void doubleClickFolder(LxFolder lxf) {
        lxaction.setCurrentSelection(lxf);
        Folder tmpFold = (Folder) lxf;
        boolean bAgent = false;
        // eDeskListener is set through setDesktopListener; without it the calls below throw
        // NullPointerException.
        if (tmpFold.getFolderType() == 10) {
            bAgent = true;
        }

        //enable/disable maximize and resize accordingly
        eDeskListener.setFrameMaximizable(bAgent);
        eDeskListener.setFrameResizable(bAgent);
        lxf.openFolder(1);
    }

    /**
     * Same as openFolder except that it passes 3 to openFolder instead of 1.
     */
    void clickFolder(LxFolder lxf) {
        lxaction.setCurrentSelection(lxf);
        lxf.openFolder(3);
    }

    void openFolder(LxFolder lxf) {
        lxaction.setCurrentSelection(lxf);
        lxf.openFolder(1);
    }

    void closeFolder(LxFolder lxf) {
        lxf.closeFolder();
    }

    /**
     * Like rightClickFolder, but every listener receives the fixed Open and Delete Shortcut menu
     * instead of a type-based one.
     */
    void rightClickButton(LxFolder lxf, int x, int y) {
        //select node of the right click
        for (int j = 0; j < vecLxRightClickListener.size(); j++) {
            try {
                expandLxFolder(lxf);
                ((LxRightClickListener) vecLxRightClickListener.elementAt(j)).
                        rightClick(BUTTON, popMenu, lxf, x, y);
            } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
                MessageDialog.okMessage("Error: right click of button ", ex.getMessage());
            }
        }
    }

    public void addLxRightListener(LxRightClickListener lrcl) {
        vecLxRightClickListener.addElement(lrcl);
    }

    public void setLxTreeListener(LxTreeListener lxtl) {
        this.lxtl = lxtl;
    }

    public LxTreeListener getLxTreeListener() {
        return lxtl;
    }

    //********* inner classes
    class LxTreeModelListener implements TreeModelListener {

        /**
         * After an in-place edit the event's path ends at the parent, and the first child index
         * gives the edited folder; its new label, read via toString, is offered to renameFolder.
         */
        public void treeNodesChanged(TreeModelEvent event) {
            LxFolder lxf;
            // With single selection the changed node is normally one level below the event path's
            // last component.
            lxf = (LxFolder) ((DefaultMutableTreeNode)
                    event.getTreePath().getLastPathComponent());
            if (lxf==null){
                return;
            }
            // Changes to the root carry no child indices, so indexing them throws
            // NullPointerException, which is caught and ignored.
            try {
                LxFolder changedNode = (LxFolder) (DefaultMutableTreeNode) lxf.getChildAt
                        (event.getChildIndices()[0]);
                if (!renameFolder(changedNode, changedNode.toString())) {
                    OkMessage("Renaming not allowed");
                    // On refusal the folder's name is set again from its lxFolderName field.
                    changedNode.setLxFolderName(changedNode.lxFolderName);
                }
            } catch (java.lang.NullPointerException ex) {
            }
        }

        ;

        public void treeNodesInserted(TreeModelEvent event) {
        }

        ;

        public void treeNodesRemoved(TreeModelEvent event) {
        }

        ;

        public void treeStructureChanged(TreeModelEvent event) {
        }

        ;
    }

    /**
     * Static, so it reaches the panel through folderTree and always uses the shared static tree.
     */
    static class TreeMouseListener extends MouseAdapter implements MouseMotionListener {
        /**
         * The folder under the last press; mousePressed sets it and mouseDragged and mouseReleased
         * use it as the drag source.
         */
        LxFolder lxfSource;
        LxFolder lxfTarget;
        /**
         * Row where the current drag started, or -1 when no drag is under way.
         */
        int selSourceRow;
        Object src;
        Object tgt;
        /**
         * Toggled by removeMouseListener and restoreMouseListener; the listener stays attached and
         * only ignores input.
         */
        boolean bIsDisabled;
        private final FolderTree folderTree;

        TreeMouseListener(FolderTree folderTree) {
            this.folderTree = folderTree;
            selSourceRow = -1;
            bIsDisabled = false;
        }

        /**
         * Ends the drag display: clears the flag and the bar's icon, restores single selection and
         * reselects the source row once.
         */
        private void resetDrag() {
            bDragging = false;
            folderTree.shortCut.drawDragIcon(null, 0, 0, null, 0);
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            if (selSourceRow >= 0) {
                tree.setSelectionRow(selSourceRow);
                selSourceRow = -1;
            }
        }

        public void makeInactive(boolean bIsDisabled) {
            this.bIsDisabled = bIsDisabled;
        }

        /**
         * Opens the selected folder on a double click, or on a single click when the platform is
         * not Windows; folders with target type 2 never open here, but the selection is still
         * reported.
         */
        public void mouseClicked(MouseEvent me) {
            if (bIsDisabled) {
                return;
            }
            // A click on empty space also ends any drag display still shown.
            int rowN = tree.getRowForLocation(me.getX(), me.getY());
            if (rowN < 0) {
                resetDrag();
                return;
            }
            src = me.getSource();
            // The right button sets META_MASK in AWT modifiers; comparing with == means only
            // clicks with exactly that mask, or BUTTON2_MASK, count here.
            if (me.getModifiers() == InputEvent.META_MASK
                    || me.getModifiers() == InputEvent.BUTTON2_MASK) {
                return; //right mouse click
            }
            try {
                lxfSource = (LxFolder) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent());
                if (lxfSource != null) {
                    if (lxfSource.getTargetType() != 2) {
                        if (me.getClickCount() == 2) { // double click
                            folderTree.doubleClickFolder(lxfSource);
                        } else if (me.getClickCount() == 1 && folderTree.notWindows()) {
                            folderTree.doubleClickFolder(lxfSource);
                        }
                    }
                    folderTree.lxaction.setCurrentSelection(lxfSource);
                }
            } catch (java.lang.NullPointerException ex) {
            }
        }

        ;

        /**
         * Selects the row under the press and makes its folder the drag source.
         */
        public void mousePressed(MouseEvent me) {
            if (bIsDisabled) {
                return;
            }
            // While nothing is selected presses are ignored, so lxfSource keeps its earlier value.
            if (tree.getSelectionCount() <= 0) {
                return;
            }
            int rowN = tree.getRowForLocation(me.getX(), me.getY());
            // A press on empty space clears the source so a following drag does nothing.
            if (rowN < 0) {
                lxfSource = null;
                return;
            }
            //select current row
            tree.setSelectionRow(rowN);
            try {
                lxfSource = (LxFolder) (DefaultMutableTreeNode)
                        tree.getLastSelectedPathComponent();
            } catch (java.lang.NullPointerException ex) {
                MessageDialog.okMessage("Mouse Pressed", ex.getMessage());
            }
        }

        ;

        public void mouseEntered(MouseEvent me) {
        }

        ;

        public void mouseExited(MouseEvent me) {
        }

        ;

        /**
         * Handles right clicks and drops; ordinary left clicks without a drag return early and are
         * left to mouseClicked.
         */
        public void mouseReleased(MouseEvent me) {
            // Saved first because resetDrag clears bDragging and the drop logic below still needs
            // to know a drag happened.
            boolean bWasDragging = bDragging;
            if (bDragging) {
                resetDrag();
                tree.repaint();
            }
            if (bIsDisabled) {
                return;
            }
            tree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            int rowN = tree.getRowForLocation(me.getX(), me.getY());
            // Coordinates passed to the menus are corrected by the tree view's scroll bar
            // positions.
            if (me.getModifiers() == InputEvent.META_MASK
                    || me.getModifiers() == InputEvent.BUTTON2_MASK) {
                // On empty space rowN is -1, getPathForRow returns null and the cast line throws
                // NullPointerException, which the catch turns into the view menu.
                try {
                    TreePath tp = tree.getPathForRow(rowN);
                    LxFolder lxf = (LxFolder) (DefaultMutableTreeNode)
                            tp.getLastPathComponent();
                    folderTree.rightClickFolder(lxf,
                            me.getX() - folderTree.treeView.getHorizontalScrollBar().getValue(),
                            me.getY() - folderTree.treeView.getVerticalScrollBar().getValue());
                } catch (java.lang.NullPointerException ex) { //right click outside any tree row
                    folderTree.popShortCut.setInvoker(folderTree.treeView);
                    folderTree.popShortCut.setBorderPainted(true);
                    folderTree.popShortCut.show(folderTree.treeView,
                            me.getX() - folderTree.treeView.getHorizontalScrollBar().getValue(),
                            me.getY() - folderTree.treeView.getVerticalScrollBar().getValue());
                }
                return; //right mouse click
            }
            // Nothing else happens for a plain left release.
            if (!bWasDragging) {
                return;
            }
            try {
                TreePath tp = tree.getPathForRow(rowN);
                // A drop off every row makes a shortcut only if the shortcut bar is visible, the
                // divider is past 2 pixels and the pointer is at x 0 or less, that is on or left
                // of the tree's left edge.
                if (tp == null) {
                    //if folder tree's length is greater than 2
                    if (folderTree.splitPane.getDividerLocation() <= 2) {
                        return;
                    }
                    if (me.getX() > 0) {
                        return;
                    }
                    //if folder shortCut is not visible
                    if (!folderTree.shortCut.isVisible()) {
                        return;
                    }
                    // Folders that already have a shortcut are left as they are.
                    if (lxfSource != null && !lxfSource.hasShortCut()) {
                        folderTree.createShortcut(lxfSource);
                        folderTree.shortCut.doLayout();
                        folderTree.shortCut.validate();
                        folderTree.shortCut.repaint();
                    }
                    return;
                }
                lxfTarget = (LxFolder) (DefaultMutableTreeNode) tp.getLastPathComponent();
                if (lxfTarget == null || lxfSource == null) {
                    return;
                }
                // Dropping a folder on itself is no move; a single click just reports the
                // selection.
                if (lxfTarget.equals(lxfSource)) {
                    if (me.getClickCount() == 1) {
                        folderTree.lxaction.setCurrentSelection(lxfSource);
                    }
                    return;
                }
                // Set before the reloads and expansions below so the next will-expand or
                // will-collapse event is vetoed.
                treeChanged = true;
                TreePath tpSource = new TreePath(lxfSource.getPath());
                TreePath tpTarget = new TreePath(lxfTarget.getPath());
                TreePath tpSourceParent = tpSource.getParentPath();
                LxFolder lxfSourceOldParent =
                        (LxFolder) lxfSource.getParent();
                lxfSource.setOldParent(lxfSourceOldParent);
                // The old index is read before asking for the movement type, while the source is
                // still under its old parent.
                int oldIndex = lxfSourceOldParent.getIndex(lxfSource);
                // The LxTreeListener decides the kind of move; 0 and 1 need no further work, 9 and
                // 10 only produce a message, and every other value is handled as a completed move.
                int ans = folderTree.lxtl.getMovementType(lxfSource, lxfTarget);
                switch (ans) {
                    // Cases 0 and 1 leave the tree as it is.
                    case 0:
                    case 1:
                        break;
                    case 10:
                        folderTree.OkMessage("Node " + lxfSource.lxFolderName +
                                " already existing in folder " + lxfTarget.lxFolderName);
                        folderTree.expandAndSelect(lxfSource);
                        break;
                    case 9:
                        folderTree.OkMessage("You cannot move " + lxfSource.lxFolderName +
                                " to folder " + lxfTarget.lxFolderName + ".");
                        break;
                    // Values 2 and 3 also record the previous index, and 3 means the target to
                    // open is the trash instead of the drop target.
                    default:
                        lxfSource.setOldParent(lxfSourceOldParent);
                        // Example: value 3 stores oldIndex, then tpTarget is replaced by the
                        // trash's path so the trash is expanded below.
                        if (ans == 2 ||
                                ans == 3) {
                            lxfSource.setPrevIndex(oldIndex);
                            if (ans == 3)
                            //expand the Trash instead of the drop target
                            {
                                tpTarget = new TreePath(folderTree.lxfTrash.getPath());
                            }
                        }
                        // Structure events on source and target make the tree redraw both
                        // subtrees; the old parent path is then expanded again.
                        folderTree.expandLxFolder(lxfSource);
                        folderTree.treeModel.nodeStructureChanged (lxfSource);
                        folderTree.treeModel.nodeStructureChanged (lxfTarget);
                        tree.expandPath(tpSourceParent);

                        if (!tpSourceParent.equals(tpSource.getParentPath())) {
                            folderTree.OkMessage("Parent of moved node changed ???");
                            tree.expandPath(tpSource.getParentPath());
                        }
                        // For a target of type 6 the focus goes back to where the source was: its
                        // previous sibling when oldIndex is above 0, otherwise the old parent.
                        if (((Folder) lxfTarget).getFolderType() == 6) {
					//if not the first node containing object, select the prev little brother
                            if (oldIndex > 0) {
                                lxfSourceOldParent = lxfSourceOldParent.getChildByIndex(oldIndex - 1);
                            }
                            folderTree.expandAndSelect(lxfSourceOldParent);
                            break;
                        }

                        //else expand and select target node
                        tree.expandPath(tpTarget);
                        // The expansion event is fired by hand so expansion listeners run for the
                        // target even if it was already expanded.
                        tree.fireTreeExpanded(tpTarget);
                        folderTree.expandAndSelect(lxfSource);
                }
            } catch (java.lang.NullPointerException ex) {
                LxmpUtils.ConsMesg("folderTree.mouseReleased: null pointer exception");
                ex.printStackTrace();
	    }
	}

        /**
         * Marks a drag as started once the pointer moves with the left button held over a folder
         * that is not in the neighborhood, and repaints the tree to move the floating icon.
         */
        public void mouseDragged(MouseEvent me) {
            if (bIsDisabled) {
                return;
            }
            if (lxfSource == null) {
                return;
            }
            if (me.getModifiers() == InputEvent.META_MASK
                    || me.getModifiers() == InputEvent.BUTTON2_MASK) {
                return;    //right mouse click
            }
            // Neighborhood folders cannot be dragged.
            if (((Folder)lxfSource).isInNeighborhood()) {
                return;
            }
            try {
                int rowN = tree.getRowForLocation(me.getX(), me.getY());
                if (rowN >= 0) {
                    // On the first drag step over a row, that row becomes the remembered source.
                    // Later steps show the source and the hovered row together, which needs
                    // discontiguous mode. resetDrag switches back to single selection.
                    if (!bDragging) {
                        selSourceRow = rowN;
                        tree.setSelectionRow(selSourceRow);
                    }
                    else
                    {
                    	int []selRow=new int[2];
                    	selRow[0]=selSourceRow;
                    	selRow[1]=rowN;
                    	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
                    	tree.setSelectionRows(selRow);
                    }
                } else if (selSourceRow >= 0) {
                    // Over empty space only the source row stays selected.
                    tree.setSelectionRow(selSourceRow);
                }
                // Set on every drag step, so the drag counts as started even when no row is under
                // the pointer.
                bDragging = true;
                // The viewport's vertical offset is passed along so CustomTree can shift the icon
                // into the shortcut bar's coordinates.
                tree.drawDragIcon(lxfSource, me.getX(), me.getY(),
                        folderTree.treeView.getViewport().getViewPosition().y);
            } catch (java.lang.Exception ex) {
                resetDrag();
                LxmpUtils.ConsMesg("folderTree.mouseDragged: null pointer exception");
                ex.printStackTrace();
            }
        }

        ;

        /**
         * A move with no button held while bDragging is still set ends the drag display; this runs
         * even while the listener is disabled.
         */
        public void mouseMoved(MouseEvent me) {
            if (bDragging) {
                resetDrag();
                tree.repaint();
            }
            if (bIsDisabled) {
                return;
            }
        }

        ;
    }

    /**
     * Right clicks on the bar's empty space show the view menu; any release on the tree view's
     * border area shows popTree.
     */
    static class shortCutMouseListener extends MouseAdapter {
        private final FolderTree folderTree;

        shortCutMouseListener(FolderTree folderTree) {
            this.folderTree = folderTree;
        }

        /**
         * Button releases themselves are handled elsewhere, since this listener is only added to
         * the bar panel and the tree view.
         */
        public void mouseReleased(MouseEvent me) {
            Component c = (Component) me.getSource();
            if (c.equals(folderTree.shortCut)) {
                if (me.getModifiers() == InputEvent.META_MASK
                        || me.getModifiers() == InputEvent.BUTTON2_MASK) {
                    folderTree.popShortCut.setInvoker(folderTree.shortCut);
                    folderTree.popShortCut.setBorderPainted(true);
                    folderTree.popShortCut.show(folderTree.shortCut, me.getX(), me.getY());
                }
            } else if (c.equals(folderTree.treeView)) {
                // Unlike the bar branch, this branch has no modifier test, so every button shows
                // popTree.
                folderTree.popTree.setInvoker(folderTree.treeView);
                folderTree.popTree.setBorderPainted(true);
                folderTree.popTree.show(folderTree.treeView,
                        me.getX() - folderTree.treeView.getHorizontalScrollBar().getValue(),
                        me.getY() - folderTree.treeView.getVerticalScrollBar().getValue());
            }
        }

        ;
    }

    /**
     * Alt moves focus to the menu bar, and releasing Delete deletes the selected folder.
     */
    class FolderTreeKeyListener implements KeyListener {
        public void keyTyped(KeyEvent e) {
        }

        /**
         * Reacts on press so focus moves before the key is released.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ALT) {
                LsTopMenu.focusOnMenuBar();
            }
        }

        /**
         * Shift held with Delete skips the confirmation question, because YesNoMessage then
         * answers 0 as a yes would.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() != KeyEvent.VK_DELETE)
                return;

            // Only the JTree this listener is attached to reaches here, so the static tree's
            // selection is the one deleted.
            if (e.getComponent() instanceof JTree) {
                LxFolder lxf = (LxFolder) (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (lxf != null) {
                    deleteFolder(lxf, e.isShiftDown());
                }
            }
        }
    }

    /**
     * Applies the two view check boxes to the split pane; each of the four combinations is handled
     * below.
     */
    class popUpListener implements ActionListener {
        /**
         * Last divider position seen while both panes were shown, starting at the constructor's
         * 106.
         */
        int iDividerLocation = 106;

        public void actionPerformed(ActionEvent ev) {
            //get DivideLocation with respect to visibility of leftComponent
            //and treeView
            if (splitPane.getLeftComponent() != null && splitPane.getRightComponent() != null)
                iDividerLocation = splitPane.getDividerLocation();

            // Bar shown: with the tree too, both panes are restored at the saved divider; without
            // it, the divider moves right by the tree's width and the tree pane is removed.
            if (cHideBar.isSelected()) {
                eDeskListener.setLeftComponent(true);
                if (splitPane.getLeftComponent() == null)
                    splitPane.setLeftComponent(shortCutView);

                if (cHideTree.isSelected()) {
                    if (splitPane.getRightComponent() == null)
                        splitPane.setRightComponent(treeView);

                    splitPane.setDividerLocation(iDividerLocation);
                } else {
                    // Example: divider at 106 and tree 300 wide gives 406 before the tree is
                    // removed.
                    splitPane.setDividerLocation(splitPane.getDividerLocation() + treeView.getWidth());
                    splitPane.setRightComponent(null);
                }
            } else if (cHideTree.isSelected()) {
                eDeskListener.setLeftComponent(true);
                if (splitPane.getRightComponent() == null)
                    splitPane.setRightComponent(treeView);

                // Tree only: the bar pane is removed and the divider moves to 0.
                splitPane.setDividerLocation(0);
                splitPane.setLeftComponent(null);
            } else {
                // Neither pane: both are removed and the desktop is told there is no left
                // component; the method returns before validate and repaint.
                splitPane.setLeftComponent(null);
                splitPane.setRightComponent(null);
                splitPane.setDividerLocation(0);
                eDeskListener.setLeftComponent(false);
                return;
            }
            splitPane.validate();
            splitPane.repaint();

        }
    }


    ;

    /**
     * Vetoes expansions and collapses that follow a move, expansions of folders in the trash, and
     * expansions of type 13 folders whose server is not reachable.
     */
    class TreeExpListener implements TreeWillExpandListener {
        /**
         * A collapse is vetoed only once per treeChanged, since the flag is cleared before the
         * veto.
         */
        public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
            if (treeChanged) {
                treeChanged = false;
                throw new ExpandVetoException(tee);
            }
        }

        /**
         * The flag is cleared here too, so only one event of either kind is vetoed per move.
         */
        public void treeWillExpand(TreeExpansionEvent tee) throws ExpandVetoException {
            TreePath tp = tee.getPath();
            LxFolder lxf = (LxFolder) (DefaultMutableTreeNode) tp.getLastPathComponent();
            // Folders with a previous parent are trash items and can never be expanded.
            if (treeChanged || lxf.getPrevParent() != null) {
                treeChanged = false;
                throw new ExpandVetoException(tee);
            } else {
                // Type 13 folders are cast to OutPost and expand only when
                // isServerUpAndConnected(false, false) returns true.
                if (((Folder) lxf).getFolderType() == 13) {
                    if (!((OutPost) lxf).isServerUpAndConnected(false,false)) {
                        throw new ExpandVetoException(tee);
                    }
                }
            }
        }
    }

    public void setEditable(boolean edit) {
        tree.setEditable(edit);
    }

    public void addTreeModelListener(TreeModelListener tml) {
        treeModel.addTreeModelListener(tml);
    }

    /**
     * Updates the text, component name and tooltip of the button whose folder has the same id
     * number; no button matching means nothing changes.
     */
    public void setShortCutName(Folder tmpFold) {
        int key = tmpFold.getIdNumber();
        Component[] comp = shortCut.getComponents();
        shortCutImage tmp;
        for (int ix = 0; ix < comp.length; ix++) {
            tmp = (shortCutImage) comp[ix];
            if (tmp.getLxFolder().getIdNumber() == key) {
                tmp.setText(tmpFold.lxFolderName);
                tmp.setName(tmpFold.lxFolderName);
                tmp.updateToolTip();
                break;
            }
        }
    }

    /**
     * Every component on the bar is cast to shortCutImage, so the bar must hold only buttons.
     */
    public void updateToolTips() {
        Component[] comp = shortCut.getComponents();
        for (int ix = 0; ix < comp.length; ix++) {
            ((shortCutImage) comp[ix]).updateToolTip();
        }
    }


    /**
     * Leaves the listener attached and only disables it via makeInactive.
     */
    public void removeMouseListener() {
        tml.makeInactive(true);
    }

    public void restoreMouseListener() {
        tml.makeInactive(false);
    }

    public LxFolder getRoot() {
        return (LxFolder) treeModel.getRoot();
    }

    /**
     * True when the os.name property, read through NetworkUtilities, does not contain "Windows";
     * such platforms open folders on a single click.
     */
    private boolean notWindows() {
        return (NetworkUtilities.readProperty("os.name").indexOf("Windows") < 0);
    }

    /**
     * Fires a structure change for the node and then reloads it from the model.
     */
    public void changedNode(LxFolder nodeChanged) {
        treeModel.nodeStructureChanged(nodeChanged);
        treeModel.reload(nodeChanged);
    }

    public void reload(LxFolder nodeChanged) {
        treeModel.reload(nodeChanged);
    }

    /**
     * Paints a floating icon and label over the shortcut bar while a drag from the tree passes
     * left of the tree.
     */
    private static class CustomPanel extends JPanel {
        Image iCon;
        String sName;
        /**
         * iXi below 0 means nothing to paint; iXs is the label's x and iY the shared baseline.
         */
        int iXi, iXs, iY;
        private final FolderTree folderTree;

        public CustomPanel(FolderTree folderTree, GridBagLayout gbl) {
            super(gbl);
            this.folderTree = folderTree;
            iXi = -1;
        }

        /**
         * Converts tree-relative positions into bar positions by adding the bar's width. Example:
         * bar 100 wide and pointer at -40 in the tree give iMouseX -25 and iNameX -15, so icon x
         * 75 and label x 85.
         */
        public void drawDragIcon(Image iCon, int iMouseX, int iMouseY,
                                 String sName, int iNameX) {
            // A null image clears the drawing and repaints only if an icon was shown, so repeated
            // clears cost nothing.
            if (iCon == null) {
                boolean bRepaint = false;
                if (this.iCon != null) {
                    bRepaint = true;
                }
                this.iXi = -1;
                this.iCon = null;
                this.sName = null;
                if (bRepaint) {
                    super.repaint();
                }
                return;
            }
            this.iCon = iCon;
            this.sName = sName;
            // Adding the bar's width works because the tree sits right of the bar, so negative
            // tree x values map into the bar.
            int x = getWidth();
            this.iXi = x + iMouseX;
            this.iXs = x + iNameX;
            this.iY = iMouseY + folderTree.shortCutView.getViewport().getViewPosition().y;
            super.repaint();
        }

        /**
         * Draws the icon and label on top of the normal panel painting.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (this.iXi < 0) {
                return;
            }
            g.drawImage(iCon, this.iXi, this.iY, this);
            if (this.sName != null) {
                g.drawString(this.sName, this.iXs, this.iY);
            }
        }
    }

    /**
     * Tree that paints the dragged folder's icon and name next to the pointer and shows per-folder
     * tooltips.
     */
    private static class CustomTree extends JTree {
        LxFolder ClxfNode;
        LxActionListener mLxaction;
        int mouseX, mouseY, posY;
        private final FolderTree folderTree;

        public CustomTree(FolderTree folderTree, TreeModel tm, LxActionListener lx) {
            super(tm);
            this.folderTree = folderTree;
            mLxaction = lx;
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        /**
         * Stores the dragged folder, pointer position and tree viewport offset for paintComponent
         * and repaints.
         */
        public void drawDragIcon(LxFolder ch, int mouseX, int mouseY, int posY) {
            this.ClxfNode = ch;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.posY = posY;
            repaint();
        }

        /**
         * Collapses only the given path.
         */
        public void collapseDown(TreePath path) {
            this.setExpandedState(path, false);
        }

        /**
         * The icon is drawn 15 pixels right of the pointer and the name 25 pixels right, both at
         * the pointer's y.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (bDragging && (ClxfNode != null)) {
                Image iImage = ClxfNode.getSmallIcon().getImage();
                String label = ClxfNode.lxFolderName;
                g.drawImage(iImage, mouseX + 15, mouseY, this);
                if (label != null) {
                    g.drawString(label, mouseX + 25, mouseY);
                }

                //nothing to do when the shortcut bar is hidden
                if (folderTree.splitPane.getLeftComponent() == null) {
                    // With the bar hidden nothing is drawn there.
                    return;
                }

                //draw the drag icon on the shortcut bar if dragged left of the tree
                if (mouseX <= -15) {
                    // mouseX at -15 or less puts the icon's left edge at or left of the tree's
                    // edge, so it is mirrored on the bar; otherwise the bar's icon is cleared.
                    folderTree.shortCut.drawDragIcon(iImage, mouseX + 15,
                            mouseY - posY, label,
                            mouseX + 25);
                } else
                    folderTree.shortCut.drawDragIcon(null, 0, 0, null, 0);
            }
        }

        /**
         * Registration with ToolTipManager in the constructor makes Swing ask this method for each
         * pointer position; empty space gives no tooltip.
         */
        public String getToolTipText(MouseEvent event) {
            //Get the coordinates of the mouse move event.
            int x = event.getX();
            int y = event.getY();

            if (tree == null)
                return null;

            TreePath tp = tree.getPathForLocation(x, y);
            if (tp == null)
                return null;

            LxFolder lxf = (LxFolder) (DefaultMutableTreeNode) tp.getLastPathComponent();
            if (lxf == null)
                return null;

            return lxf.getLxToolTip();
        }
    }

    /**
     * Shows a modal message and returns the dialog's answer with the tree's selection frozen
     * meanwhile.
     */
    private int OkMessage(String s) {
        TreeSelectionModel old = tree.getSelectionModel();
        // JTree substitutes an empty selection model for null, so clicks cannot change the
        // selection while the dialog is open; the saved model with its selection is put back
        // afterwards.
        tree.setSelectionModel(null);
        int ans = MessageDialog.okMessage(LxPortal.sPortalName + " Portal", s);
        tree.setSelectionModel(old);
        return ans;
    }

    /**
     * Callers treat 0 as yes and any other result as no.
     */
    private int YesNoMessage(String s) {
        return MessageDialog.Message(LxPortal.parentFrame, s, LxPortal.sPortalName + " Portal", 1, 0);
    }

    /**
     * With skipConfirm the answer is 0 without asking, so the delete goes ahead.
     */
    private int YesNoMessage(String s, boolean skipConfirm) {
        if (skipConfirm) {
            return 0;
        }
        return YesNoMessage(s);
    }

    public void setDesktopListener(eDesktopListener edl) {
        eDeskListener = edl;
    }

    /**
     * Asks the LxTreeListener whether the folder may go, confirms with the user, warns about
     * sharing, then deletes through the action listener and updates the shared-folder record; any
     * refusal or failure returns false.
     */
    public boolean deleteFolder(LxFolder lxf, boolean skipConfirm) {
        String s = lxf.lxFolderName;
        // When refused, the message names the first locked folder in breadth-first order, which is
        // the folder itself if it is locked.
        boolean start = lxtl.checkDeleteNode(lxf);
        boolean bIsPerm = false;
        if (!start) {
            String msgLocked = null;
            //report the first locked folder found in the subtree
            Enumeration en = lxf.breadthFirstEnumeration();
            // Breadth-first order visits the folder before its children, so its own lock is
            // reported first.
            while (en.hasMoreElements()) {
                LxFolder lxfChild = (LxFolder) en.nextElement();
                if (!lxfChild.isFolderLocked()) {
                    continue;
                }
                if (lxf.equals(lxfChild)) {
                    msgLocked = lxfChild.lxFolderName + " is currently locked";
                } else {
                    msgLocked = lxf.lxFolderName + " cannot be deleted since " +
                            lxfChild.lxFolderName + " is currently locked";
                }
                break;
            }
            // With nothing locked the generic refusal is used, except for a type 3 folder whose
            // channel type is 4.
            if (msgLocked == null) {
                msgLocked = s + " cannot be deleted.";
                if (((Folder) lxf).getFolderType() == 3 && ((Channel) lxf).getChannelType() == 4) {
                    msgLocked = "Customized scan cannot be deleted since it is currently in use.";
                }
            }
            OkMessage(msgLocked);
            return start;
        }
        // A previous parent marks a trash item, which is deleted for good; any other folder goes
        // to the Recycle Bin, with a shorter question when it has no children.
        if (lxf.getPrevParent() != null) {  //item in Trash
            if (bIsPerm) {
                s = "Are you sure you want to permanently delete '" +
                        lxf.lxFolderName + "'?\nThis folder may contain sub folders owned by user 'Default'.";
            } else {
                s = "Are you sure you want to permanently delete '" +
                        lxf.lxFolderName + "'?";
            }
        } else {
            s = "Are you sure you want to remove '" + s + "' " + "and move all its content to Recycle Bin?";
            if (lxf.getChildCount() == 0) {
                s = "Are you sure you want to move '" + lxf.lxFolderName + "' to Recycle Bin?";
            }
        }

        // Shift+Delete arrives with skipConfirm true and passes this question; the sharing
        // question below is always asked.
        if (YesNoMessage(s, skipConfirm) != 0) {
            return false;
        }

        //for shared folder
        String msgShare = null;
        Folder parentShare = null;
        Folder childShare = null;
        // A shared folder gets only the first message; otherwise a shared child, checked after the
        // parent, replaces the parent message.
        int iWhichShare = -1;    //0 for shared; 1 for shared parent; 2 for shared child
        Folder myDoc = (Folder) lxf;
        if (myDoc.isShare()) {
            msgShare = "You are sharing " + myDoc.lxFolderName + ".\n" +
                    "This folder will not be shared after you send it to Recycle Bin.\n";
            iWhichShare = 0;
        } else {
            if ((parentShare = myDoc.getSharedParent()) != null) {
                msgShare = "Folder " + lxf.lxFolderName +
                        " is shared due to parent folder " + parentShare.lxFolderName + " and\n" +
                        "will not be shared any longer when you send it to Recycle Bin.\n";
                iWhichShare = 1;
            }
            // A folder with both a shared parent and a shared child ends with iWhichShare 2 and
            // the child message.
            if ((childShare = myDoc.hasSharedChild()) != null) {
                msgShare = "Child folder " + childShare.lxFolderName + " is shared and\n" +
                        "will not be shared any longer when you delete folder " + lxf.lxFolderName +
                        ".\n";
                iWhichShare = 2;
            }
        }
        // Any sharing warning must be confirmed, and the global changed flag is then set even if
        // the delete below fails.
        if (msgShare != null) {
            if (YesNoMessage(msgShare + "Do you want to continue?", false) != 0) {
                return false;
            }
            LxPortal.LxTreeChanged = true;
        }

        // Shared state is updated only after the delete succeeds.
        if (!lxaction.deleteFolderInTree(lxf, bIsPerm)) {
            return false;
        }

        String sMessage = null;
        // The parent case passes 2 to updateSharedFolder; the folder's own share and the child
        // case pass 1.
        if (iWhichShare >= 0) {
            if (iWhichShare == 1) {
                sMessage = LxObjectWriter.updateSharedFolder(myDoc,
                        2);
            } else {
                sMessage = LxObjectWriter.updateSharedFolder(myDoc,
                        1);
            }
        }
        if (sMessage != null) {
            OkMessage(sMessage);
        }
        return true;
    }

    /**
     * Asks once for the whole list, then moves each folder that may be deleted and is not already
     * in the trash; always returns true once confirmed.
     */
    public boolean deleteAll(Vector vDocs) {
        if (YesNoMessage("Are you sure you want to move all to Recycle Bin?") != 0) {
            return false;
        }
        int iDocs = vDocs.size();
        LxFolder lxf = null;
        for (int i = 0; i < iDocs; i++) {
            lxf = (LxFolder) vDocs.elementAt(i);
            boolean ans = lxtl.checkDeleteNode(lxf);
            // Folders refused by checkDeleteNode or already in the trash are skipped silently.
            if (ans && lxf.getPrevParent() == null) {
                // Types up to 13 go to the trash with their old parent and index kept; higher
                // types lose their shortcut and are detached with no trash copy.
                if (((Folder) lxf).getFolderType() <= 13) {
                    if (lxf instanceof ConnectionFolder &&
                            ((ConnectionFolder) lxf).getConnectionType() == 0) {
                        lxaction.removeFromConnectionVector(lxf);
                    }

                    // Both parent records are set before the move so the folder counts as a trash
                    // item from now on.
                    LxFolder oldParent = (LxFolder) lxf.getParent();
                    lxf.setPrevParent(oldParent);
                    lxf.setOldParent(oldParent);
                    // Read while the folder is still under oldParent, before addChild puts it in
                    // the trash.
                    int oldIndex = oldParent.getIndex(lxf);
                    lxf.setPrevIndex(oldIndex);
                    if (lxfTrash != null) {
                        lxfTrash.addChild(lxf);
                        changedNode(lxfTrash);
                    }
                    changedNode(oldParent);
                } else {
                    // Without this the bar would keep a button for a folder no longer in the tree.
                    if (lxf.hasShortCut())removeShortcut(lxf);
                    lxf.removeFromParent();
                }
                LxPortal.LxTreeChanged = true;
            }
        }
        // True even when some or all folders were skipped.
        return true;
    }

    /**
     * Static and null-safe, so it can run before any FolderTree exists.
     */
    public static void collapseNode(LxFolder node) {
        if (node != null && tree != null) {
            TreePath tp = new TreePath(node.getPath());
            tree.collapseDown(tp);
        }
    }

    /**
     * Selects the folder, reports it as current, reloads its subtree and then makes it visible and
     * scrolls to it.
     */
    public void expandAndSelect(LxFolder node) {
        if (node != null) {
            // The selection is set only while the folder is still listed among its parent's
            // children.
            if (node.getParent() != null) {
                int idx = node.getParent().getIndex(node);
                if (idx >= 0) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
            lxaction.setCurrentSelection(node);
            // Reload fires a structure change that collapses the folder's subtree in the tree, so
            // expandLxFolder runs after it to show the folder again.
            reload(node);
            expandLxFolder(node);
        }
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * Writes the shared static flag, so it affects every FolderTree's next expansion or collapse.
     */
    public void setTreeChanged(boolean treeChanged) {
        FolderTree.treeChanged = treeChanged;
    }
}
