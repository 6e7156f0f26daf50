/*
 * Builds a Swing view of scan output. The constructor loads a ScanData through a wrapDom.
 * preparePresentation turns each connection's questions and events into tabbed panes, registered
 * as named cards of one CardLayout container. In tree mode, formNodes arranges those cards into a
 * JTree of connections sorted by start date, and selecting a node switches the visible card. A
 * right or middle click on a question pane records it as clickedPane and opens a popup whose
 * WizAction handler adds user-defined charts, or prints or saves the selected chart. Fields such
 * as LxAnswer, Data, answerColumns, Title, clickedQuestion and clickedPane are shared scratch
 * state, rewritten for each question processed and by each popup action.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
* Displays scan output in the form of a graph, log or list
* @see LxPortal
*/
public class PresentationPanel extends JPanel implements LxTreeListener
{
	/**
	* Question number information for output data files.
	*/
	private String questionInfo="";
	private static final boolean NEW_STYLE = true;
	/**
	* Applet reference from which call is made.
	*/
    private GenericApplet callBack;
    /**
     * Loaded from critical16.gif in tree mode and stays null if icon loading throws first.
     * MyTreeCellRenderer shows it on connection nodes that have no question children.
     */
    private ImageIcon criticalIcon;
	/**
	* Frame reference from which call is made. Used for popup messages.
	*/
	private Frame MyFrame;


	/**
	 * Path removed by removeFirstPart for the current question, or null. It is reset per question
	 * and becomes the Registry Key row in QuestionInfo.
	 */
	private String sNewCol0Hdr;
	/**
	 * Column headers of the connection parameter table built in makeConnTab.
	 */
	private static final String[] conTitle = {"Parameter", "Value"};

	/**
	* Internal variable that reports the application result.
	* <BR> True : Successful application creation and valid information.
	* <BR> False: Error occurred during creation or no information.
	*/
    public boolean Loaded = true;

	/**
	 * Holds the card container. In tree mode it is the right side of the split pane; otherwise it
	 * fills the whole panel.
	 */
	JPanel basePanel = new JPanel();

	private JTree tree;
	MyTreeCellRenderer renderer;
	private JSplitPane splitPane;
	/**
	 * Null unless tree mode. PopAction tests it to decide whether popup x must be shifted by the
	 * tree width.
	 */
	JScrollPane treeView;
	/**
	 * Root built by formNodes, labelled Connections, with one child per connection key.
	 */
	DefaultMutableTreeNode rootNode;

	/**
	 * Set to this panel in tree mode; TreeMouseListener forwards clicked nodes through it.
	 */
	private LxTreeListener lxtl = null;
	// select these initially
	int selectedIndex = 1;
	// Some constants
	final int windowHeight = 460;
	/**
	 * Width of the tree view and initial divider location in tree mode. windowWidth and
	 * windowHeight are the sizes handed to every TableView.
	 */
	final int leftWidth=200;
	final int rightWidth=340;
	final int windowWidth=540;


	// program tabs
	CardLayout TabLayout = new CardLayout();
	/**
	 * Each card is keyed by a panel id: Q<connection>#<question>, E<connection>#<event> or
	 * C#<connection>. setQuestionTab shows one card by its id.
	 */
	JPanel LxTabContainer = new JPanel(TabLayout, true);

	// Popup menu and menu items
	JPopupMenu LxPopUp = new JPopupMenu();
	JMenu addmenu = new JMenu("Add");
	/**
	 * All the popup items get WizAction listeners, which tell them apart by comparing the event
	 * source with these fields.
	 */
	JMenuItem addBarChart = new JMenuItem("Add Bar  Chart");
	JMenuItem addPieChart = new JMenuItem("Add Pie  Chart");
	JMenuItem addLineChart = new JMenuItem("Add Line Chart");
	JMenuItem addPlotChart = new JMenuItem("Add Plot Chart");
	JMenuItem print = new JMenuItem("Print");
	JMenuItem save = new JMenuItem("Save");
	// answer information for raw/matrix information
	private Answer LxAnswer;
	/**
	 * Detail description of the question last processed or clicked, used as chart and table
	 * titles.
	 */
	String Title;


	// swing components of the customized graph dialog
	JDialog columnInfoDialog;
	/**
	 * Column choosers of the customized graph dialog. buildCombo1 refills both with the same
	 * headers each time the dialog opens.
	 */
	eSwingComboBox jccol1;
	eSwingComboBox jccol2;
	JLabel jl1;
	JLabel jl2;
	JLabel jlTabTitle;
	JTextField jtTabTitle;
	JButton custDlgOK;
	JButton custDlgCn;

	/**
	 * Output matrix of the current question, indexed [row][column]. It is replaced by
	 * processQuestion and again at the start of every WizAction event.
	 */
	String[][] Data;
	String[] answerColumns;
	/**
	 * Column indexes picked in the customized graph dialog, resolved from the combo text by
	 * getColIndex.
	 */
	int c1;
	int c2;

	/**
	 * The menu item that opens the column dialog sets one of these flags and clears the others;
	 * the dialog's OK handler reads them to choose the chart kind.
	 */
	boolean fromBarChart = false;
	boolean fromPieChart = false;
	boolean fromPlotChart = false;

	// swing components of the customized line chart dialog
	JDialog custLineChartDialog;
	JPanel custLinePanel1;
	JPanel custLinePanel2;
	JPanel custLinePanel3;
	JPanel custLinePanel4;
	JLabel custLineLabel;
	JLabel jlLineTabTitle;
	JTextField jtLineTabTitle;
	JButton custLineOK;
	JButton custLineCn;
	/**
	 * One check box per answer column, rebuilt each time the line chart dialog opens; box i stands
	 * for column i.
	 */
	eSwingCheckBox jchArr[];



	/**
	* Instance of the ScanData class with which the information required for the
	* Presentation Panel is set.
	*/
	ScanData LxScanData;
	/**
	* Array of instances of the Question class with information on respective
	* question answered.
	*/
	Question[] LxQuestions;
	/**
	 * Events of the connection that preparePresentation is currently processing.
	 */
	Events[] LxEvents;
	Question[] tempLxQuestions;
	/**
	* Array of instances of the ConnectionData class containing information on
	* the techniques contacted.
	*/
    ConnectionData[] LxConnections;
	/**
	* Method-wide boolean reflecting the application of a question, if conducted.
	* <BR> False: Question information not found or improper PresentationPanel
	*             initialization.
	* <BR> True: Question information found.
	*/
	private boolean questionDone;
	/**
	* Boolean reflecting graphs in data.
	* <BR> True : Graphs found within data.
	* <BR> False: No graphs found within data.
	*/
	private boolean GraphExist;

	/**
	 * True when the panel builds and shows its own connection tree; false for a single generic
	 * panel without a tree.
	 */
	boolean mode;

	private wrapDom LxWraper;

	/**
	* Constructor for the PresentationPanel class. Reads the scan output through
	* a wrapDom, creates an instance of the ScanData object and builds the display.
	* @see ScanData
	* @see LxPortal
	*/
    public PresentationPanel(JFrame parent, String name, String lxfile, boolean mode,
									LxmpConnection theConn, GenericApplet applet) {
		// Falls back to the portal's shared frame, so popups and modal dialogs get that owner when
		// the caller passes null.
		MyFrame = parent;
		if (MyFrame == null) {
			MyFrame = LxPortal.parentFrame;
		}
		callBack = applet;
		this.mode = mode;
		// The scan data must be loaded before createGui, which builds every pane from LxScanData
		// at once; a null result marks the panel as not Loaded.
		LxWraper = new wrapDom("http", lxfile, "/" + name, theConn);
		LxScanData = LxWraper.getScanData();
		createGui(this.mode);
	}

	/**
	 * Type 0 titles the message with the portal name plus Portal. Any other type uses Customized
	 * Graph, the title of the popup action errors.
	 */
	private void MyPopup(int type, String msg)
	{
		String title = "Customized Graph";
		if (type == 0)
		{
			title = LxPortal.sPortalName + " Portal";
		}
		MessageDialog.Message(MyFrame, msg, title, 1,-1);
	}

	/**
	 * Builds the popup menu, fills the card container through preparePresentation, creates the two
	 * hidden modal dialogs, and then lays out either the tree and split pane (mode true) or the
	 * base panel alone. preparePresentation has to run before formNodes, because formNodes reads
	 * connectionTable, which preparePresentation fills.
	 */
	private void createGui(boolean mode) {
		this.mode = mode;
		questionDone=false;
		basePanel.setLayout(new BorderLayout());
        // PopAction ignores sources that are not a JTabbedPane, so this listener on the plain
        // panel opens no popup by itself.
        basePanel.addMouseListener(new PopAction(this));
		basePanel.add(LxTabContainer, "Center");

		// set fonts
		Font fTmp = LxPortal.getMainFont();
		if (fTmp != null) {
			addmenu.setFont(fTmp);
			print.setFont(fTmp);
			save.setFont(fTmp);
			addBarChart.setFont(fTmp);
			addPieChart.setFont(fTmp);
			addLineChart.setFont(fTmp);
			addPlotChart.setFont(fTmp);
		}
		// add menuItems to the popup
		LxPopUp.add(addmenu);
		LxPopUp.add(print);
		LxPopUp.add(save);
		addmenu.add(addBarChart);
		addmenu.add(addPieChart);
		addmenu.add(addLineChart);
		addmenu.add(addPlotChart);

		addBarChart.addActionListener(new WizAction());
		addPieChart.addActionListener(new WizAction());
		addLineChart.addActionListener(new WizAction());
		// The line chart item starts disabled, though its listener is attached like the others.
		addLineChart.setEnabled(false);
		addPlotChart.addActionListener(new WizAction());

		print.addActionListener(new WizAction());
		save.addActionListener(new WizAction());

		// With no ScanData, Loaded becomes false, which makePanel reports as #stop#.
		if (LxScanData != null) {
			preparePresentation(LxScanData);
		}
		else {
			Loaded = false;
		}


		// create the hidden dialog box with components.
		// combo box1
		columnInfoDialog = new JDialog(MyFrame, "Customized Graph", true);
		jl1 = new JLabel("First Column");
		jl2 = new JLabel("Second Column");
		jlTabTitle = new JLabel("Graph Name");

		// set the size of labels
		FontMetrics fnt = jl1.getFontMetrics(jl1.getFont());
		int stringLength1 = fnt.stringWidth(jl1.getText());
		int stringLength2 = fnt.stringWidth(jl2.getText());
		int stringLength3 = fnt.stringWidth(jlTabTitle.getText());
		int stringLength4 = stringLength1;

		// Keeps the largest of the three widths; for example, widths 62, 80 and 67 give 80 for all
		// three labels.
		if (stringLength2 > stringLength4) { stringLength4 = stringLength2; }
		if (stringLength3 > stringLength4) { stringLength4 = stringLength3; }

		Dimension d = new Dimension(stringLength4,20);
		fixedSize(jl1, null, d);
		fixedSize(jl2, null, d);
		fixedSize(jlTabTitle, null, d);


		jccol1 = new eSwingComboBox(100, 20);
		// combo box2
		jccol2 = new eSwingComboBox(100, 20);
		// text field
		jtTabTitle = new JTextField("");
		// ok button
		custDlgOK = new JButton("OK");
		// Buttons take the portal's main font; the fixed 75 by 23 size below keeps both buttons
		// equal regardless of text.
		LxPortal.setMainFont(custDlgOK);

		// cancel button
		custDlgCn = new JButton("Cancel");
		LxPortal.setMainFont(custDlgCn);

		Dimension d2 = new Dimension(75, 23);
		fixedSize(null, custDlgOK, d2);
		fixedSize(null, custDlgCn, d2);


		// create four panels
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5,5));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5,5));
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.CENTER, 5,5));
		JPanel panel4 = new JPanel();
		panel4.setLayout(new FlowLayout(FlowLayout.CENTER));

		// add the label(first) and combo box(second) to the first panel
		panel1.add(jl1);
		panel1.add(jccol1);

		// add the label(first) and combo box(second) to the second panel
		panel2.add(jl2);
		panel2.add(jccol2);

		// add the label(first) and text field(second) to the third panel
		panel3.add(jlTabTitle);
		panel3.add(jtTabTitle);

		// add the ok button(left) and cancel button(right) to the fourth panel
		panel4.add(custDlgOK);
		panel4.add(custDlgCn);

		// add the four panels to the dialog box
		columnInfoDialog.getContentPane().setLayout(new GridLayout(4,0));
		// GridLayout(4,0) stacks the four panels as four equal-height rows.
		columnInfoDialog.getContentPane().add(panel1);
		columnInfoDialog.getContentPane().add(panel2);
		columnInfoDialog.getContentPane().add(panel3);
		columnInfoDialog.getContentPane().add(panel4);

		// set some properties of the dialog
		columnInfoDialog.setSize(300, 160);
		// Places the 300 by 160 dialog 150 pixels left of and 50 pixels above the screen centre,
		// so it is centred horizontally and sits slightly low.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	columnInfoDialog.setLocation(screenSize.width/2 - 150, screenSize.height/2 - 50);
		// set screen resize to false
		columnInfoDialog.setResizable(false);

		// add action listener to column selection and cancel buttons
		WizAction obj = new WizAction();
		// A single WizAction serves the buttons of both dialogs; the handler distinguishes them by
		// event source.
		custDlgOK.addActionListener(obj);
		custDlgCn.addActionListener(obj);

		// customized Line chart dialogue setting
		custLineChartDialog = new JDialog(MyFrame, "Customized Line Chart", true);
   		// Panel 1 receives the column check boxes when the line dialog opens, panel 2 the buttons,
   		// panel 3 the instruction label and panel 4 the name field.
   		custLinePanel1 = new JPanel();
 		custLinePanel2 = new JPanel();
   		custLinePanel3 = new JPanel();
   		custLinePanel4 = new JPanel();
		custLineLabel = new JLabel("Please check the following required columns:");

		custLineOK = new JButton("OK");
		LxPortal.setMainFont(custLineOK);
		fixedSize(null, custLineOK, new Dimension(75,23));

		custLineCn = new JButton("Cancel");
		LxPortal.setMainFont(custLineCn);
		fixedSize(null, custLineCn, new Dimension(75,23));

		jlLineTabTitle = new JLabel("Graph Name");
		jtLineTabTitle = new JTextField(10);

		custLinePanel3.add(custLineLabel);
		custLinePanel4.add(jlLineTabTitle);
		custLinePanel4.add(jtLineTabTitle);
		custLinePanel2.add(custLineOK);
		custLinePanel2.add(custLineCn);

		// add the four panels to the dialog box
		custLineChartDialog.getContentPane().setLayout(new GridLayout(4,0));
        // The rows appear in the order label, name field, check boxes, buttons, which is not
        // panel-number order.
        custLineChartDialog.getContentPane().add(custLinePanel3);
        custLineChartDialog.getContentPane().add(custLinePanel4);
		custLineChartDialog.getContentPane().add(custLinePanel1);
		custLineChartDialog.getContentPane().add(custLinePanel2);

		custLineOK.addActionListener(obj);
		custLineCn.addActionListener(obj);

		custLineChartDialog.setSize(300, 230);
		custLineChartDialog.setLocation(screenSize.width/2 - 150, screenSize.height/2 - 75);
		custLineChartDialog.setResizable(false);

        // Tree mode: formNodes can run now because preparePresentation has already filled
        // connectionTable.
        if (mode) {
	        renderer = new MyTreeCellRenderer(this);
	  		formNodes();

	  		DefaultTreeModel dx = new DefaultTreeModel(rootNode);
	  		tree = new JTree(dx);
			tree.setDoubleBuffered(true);
			// Any selection change, whether from the mouse, the keyboard or the preselection
			// below, shows that node's card through clickedNode.
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)
								tree.getLastSelectedPathComponent();
					// go through only for a leaf or a node below the root
					if (node != null && (node.isLeaf() || (node.getParent()) != null)) {
						// The test passes every node that has a parent, and passes the root only
						// while it has no children. The root's user object is a String, so
						// clickedNode ignores it anyway.
						clickedNode(node);
					}
				}
			});

			// If building a URL throws, the remaining icons and the custom renderer are skipped
			// and the exception is swallowed. The tree then keeps whatever was set before the
			// failure, possibly with a null criticalIcon.
			try {
				ImageIcon conImage = new ImageIcon(new URL(
							LxPortal.makeURLstring("/html/Connections_16.gif")));
				renderer.setOpenIcon(conImage);
				renderer.setClosedIcon(conImage);
		 		renderer.setLeafIcon(new ImageIcon(new URL(
							LxPortal.makeURLstring("/html/ConnectionMonitors_16.gif"))));

	      		tree.setCellRenderer(renderer);
				criticalIcon = new ImageIcon(new URL(
							LxPortal.makeURLstring("/html/critical16.gif")));
			}
			catch (Exception ex) {
			}
			// Registers this panel as its own LxTreeListener, so TreeMouseListener can reach
			// clickedNode through lxtl.
			setTreeListener(this);

    	  	treeView = new JScrollPane(tree);
			treeView.setPreferredSize(new Dimension(leftWidth, windowHeight));

			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, basePanel);

			EmptyBorder mb = new EmptyBorder(5,5,5,5);
			BevelBorder mb1 = new BevelBorder(BevelBorder.LOWERED);
			CompoundBorder cb = new CompoundBorder(mb, mb1);
			if (cb.isBorderOpaque()) {
				System.out.println("++ Compoundborder: warning suppressed");
			}

			splitPane.setContinuousLayout(false);
			splitPane.setDividerLocation(leftWidth);
			splitPane.setOneTouchExpandable(true);
			splitPane.setPreferredSize(new Dimension(750, windowHeight + 10));
			Dimension minimumSize = new Dimension(100, 230);
			treeView.setMinimumSize(minimumSize);
			minimumSize = new Dimension(270, 230);
			basePanel.setMinimumSize(minimumSize);

			setLayout(new BorderLayout());
			add(splitPane, BorderLayout.CENTER);

			// preselect the first entry below the first connection
			tree.expandRow(1);
			TreePath path = tree.getPathForRow(2);
			if (path != null) {
				tree.setSelectionPath(path);
			}
			doLayout();
			repaint();
		}
		else {
			// Without a tree, only the card container is shown. CardLayout displays the first card
			// added, which is the first question or event pane built.
			setLayout(new BorderLayout());
			add(basePanel, BorderLayout.CENTER);
		}
	}

	// sets a fixed size on the label, or on the button when no label is given
	private void fixedSize(JLabel jl, JButton jb, Dimension d)
	{
		// The label is used whenever it is non-null; with a null label, the button must be given.
		if (jl != null)
		{
			jl.setMinimumSize(d);
			jl.setMaximumSize(d);
			jl.setPreferredSize(d);
		}
		else
		{
			jb.setMinimumSize(d);
			jb.setMaximumSize(d);
			jb.setPreferredSize(d);
		}
	}

	/**
	 * Maps a mouse click to a tree row and forwards that row's node to lxtl. It remembers the last
	 * handled row, so a repeat on the same row is ignored until another row has been clicked.
	 */
	static class TreeMouseListener extends MouseAdapter
			implements MouseMotionListener
	{
	 	DefaultMutableTreeNode source;
		int selRow;
		int newRow;
		private final PresentationPanel owner;

		TreeMouseListener(PresentationPanel owner)
		{
         	this.owner = owner;
			source = null;
		}
      	public void mouseClicked(MouseEvent me) {
			// In java.awt.event.InputEvent, modifier 4 is BUTTON3_MASK and 8 is BUTTON2_MASK, so
			// right or middle clicks with no other modifier are skipped here.
			if (me.getModifiers() == 8 || me.getModifiers() == 4)
         		return;
			newRow = owner.tree.getRowForLocation(me.getX(), me.getY());

			// A negative row means the point is not on any row.
			if (newRow < 0 || newRow == selRow)
				return;
			selRow = newRow;
			// selectedIndex counts rows below the root; for example, row 3 gives 2.
			owner.selectedIndex = newRow - 1;
			TreePath path = owner.tree.getPathForRow(selRow);
			if (path != null) {
	    		source = (DefaultMutableTreeNode)path.getLastPathComponent();
            	// lxtl must have been set through setTreeListener before clicks arrive.
            	owner.lxtl.clickedNode(source);
	   		}
		}

      	public void mousePressed(MouseEvent me) {
		}

        public void mouseMoved(MouseEvent me) {
		}

        /**
         * Release also runs the click logic. When the click event follows on the same row, the
         * selRow check makes it a no-op, so each gesture handles the node only once.
         */
        public void mouseReleased(MouseEvent me) {
			mouseClicked(me);
		}

	   	public void mouseDragged(MouseEvent e) {
		}
	}

	public void setTreeListener(LxTreeListener l)
	{
		lxtl = l;
	}

	/**
	 * These LxTreeListener callbacks accept every move, rename and delete and report movement type
	 * 0; none of them changes the tree or the panel.
	 */
	public int getMovementType(LxFolder source, LxFolder dest)
	{
		return 0;
	}
	public boolean checkMovement(LxFolder source, LxFolder dest)
	{
		return true;
	}
	public boolean renameFolder(LxFolder folder, String sNewName)
	{
			return true;
	}
	public boolean checkDeleteNode(LxFolder folder)
	{
		return true;
	}

	public int getMovementType(DefaultMutableTreeNode source, DefaultMutableTreeNode dest)
	{
		return 0;
	}
	public boolean checkMovement(DefaultMutableTreeNode source, DefaultMutableTreeNode dest)
	{
		return true;
	}
	public boolean renameNode(DefaultMutableTreeNode node, String sNewName)
	{
			return true;
	}
	public boolean checkDeleteNode(DefaultMutableTreeNode node)
	{
		return true;
	}
	public void moveNode(DefaultMutableTreeNode source, DefaultMutableTreeNode dest)
	{
	}

	private Question clickedQuestion = null;
	/**
	 * Question and event leaves carry a QuestionIdentifier whose type id names their card.
	 * Connection nodes carry a ConnectionNode whose id names a C# parameter card or an E event
	 * card. Only QuestionIdentifier nodes update clickedQuestion, so after a connection is
	 * selected the popup still works on the previous question.
	 */
	public void clickedNode(DefaultMutableTreeNode node)
	{
		Object o = node.getUserObject();
		if (o instanceof QuestionIdentifier)
		{
			QuestionIdentifier q = (QuestionIdentifier)o;
			setQuestionTab(q.getTypeId());
			clickedQuestion = q.getQuestion();
		}
		else if (o instanceof ConnectionNode)
		{
			setQuestionTab(((ConnectionNode)o).getId());
		}
	}

	/**
	 * Bubble sort of String[2] entries, ascending by element 1 with String.compareTo, repeating
	 * passes until a pass makes no swap. Dates order correctly only if their text sorts like the
	 * date. ZZZ keys from formNodes land after texts starting with digits or capitals. An empty or
	 * single-entry vector ends after one pass.
	 */
	private void sortConnectionsByDate(Vector cl)
	{
   		boolean bFinished = false;
		int iLast = cl.size() - 1;
   		while (!bFinished)
		{
			bFinished = true;
			for (int i = 0; i < iLast; i++)
			{
				String[] sTmp1 = (String[])cl.elementAt(i);
				String[] sTmp2 = (String[])cl.elementAt(i + 1);

				if (sTmp1[1].compareTo(sTmp2[1]) > 0)
				{
		     		cl.setElementAt(sTmp2, i);
		     		cl.setElementAt(sTmp1, i + 1);

		     		bFinished = false;
				}
			}
		}
	}

    /**
     * Builds rootNode from connectionTable in two passes. First, each connection gets a sort key:
     * the start date of its first identifier, or a synthetic ZZZ key when that entry is not an
     * identifier. Then the keys are sorted, and one child is created per connection holding the
     * identifier leaves whose wasAdded is true.
     */
    private void formNodes() {
		Vector conIndex = new Vector();

		// Counter for synthetic keys. The first non-identifier entry gets ZZZ10001 and the next
		// ZZZ10002, so such connections keep their enumeration order among themselves.
		int conIndexTmp = 10000;
		for (Enumeration e = connectionTable.keys(); e.hasMoreElements(); )
		{
			String sKey = (String)e.nextElement();
			Vector cTab = (Vector) connectionTable.get(sKey);

            if (cTab == null) {
                continue;
            }
			// Element 0 is a ConnectionNode when preparePresentation inserted one; in that case
			// the sort key comes from element 1.
			Object ot = cTab.elementAt(0);
			int iStart = 0;
			if (ot instanceof ConnectionNode)
			{
				iStart = 1;
			}
			ot = cTab.elementAt(iStart);
            if (ot == null) {
                continue;
            }
			String[] sTmp = new String[2];
			sTmp[0] = sKey;
			if (ot instanceof QuestionIdentifier)
			{
				sTmp[1] = ((QuestionIdentifier)ot).getStartDate();
			}
			else
			{
				conIndexTmp = conIndexTmp + 1;
				sTmp[1] = "ZZZ" + conIndexTmp;
			}
			conIndex.addElement(sTmp);
		}

		// finished processing connections
		sortConnectionsByDate(conIndex);

		rootNode = new DefaultMutableTreeNode("Connections");

		// each entry in conIndex is a String array with the key as the
		// 0 index (the hash key of the connection vectors)
		for (int i = 0; i < conIndex.size(); i++)
		{
		    String sKey = ((String[])conIndex.elementAt(i))[0];
			Vector cTab = (Vector) connectionTable.get(sKey);
			if (cTab != null)
			{
			    // A connection without a ConnectionNode is labelled by its hash key, the profile
			    // name, and its children start from index 0.
			    Object ot = cTab.elementAt(0);
				int iStart = 1;
				if (!(ot instanceof ConnectionNode))
				{
					iStart = 0;
					ot = sKey;

				}
				DefaultMutableTreeNode conNode =
    			   				new DefaultMutableTreeNode(ot);
				rootNode.add(conNode);

				for (int j = iStart; j < cTab.size(); j++)
				{
				  	ot = cTab.elementAt(j);
                    if (ot != null) {
						if (ot instanceof QuestionIdentifier)
						{
				      		QuestionIdentifier qi = (QuestionIdentifier)cTab.elementAt(j);
							// Identifiers whose wasAdded is false get no tree node.
							if (qi.wasAdded())
							{
								conNode.add(new DefaultMutableTreeNode(qi));
							}
						}
				  	}
				}
			}
		}
    }

	/**
	 * Builds the Connection Parameters card from the connection's profile parameter rows and
	 * registers it under C#<index>, for example C#2 for the third connection. It returns a
	 * ConnectionNode labelled with the profile name. When there are no parameters, it returns null
	 * and adds no card.
	 */
	private ConnectionNode makeConnTab(ConnectionData cn, int conIdx) {
		ConnectionNode cTab = null;

		String[][] profileInfo = cn.getProfileParams();
		if (profileInfo != null) {
			cTab = new ConnectionNode(cn.getProfileName(), "C#"+conIdx);

			MyTableModel myTable = new MyTableModel();
			JTable jt = new JTable(myTable);
			jt.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			jt.getTableHeader().setReorderingAllowed(false);
			jt.setEditingRow(0);
			jt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Each parameter row becomes a Parameter/Value row; TableView.calcColumnSizes then
			// sizes the columns to the content.
			myTable.setDataVector(profileInfo, conTitle);
			TableView.calcColumnSizes(jt, null);

			JPanel jpTemp = new JPanel(new BorderLayout(5,5));
			jpTemp.setBorder(LxPortal.makeTitledBorder("Connection Parameters"));
			JScrollPane jspTemp = new JScrollPane(jt);
			jspTemp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jspTemp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jpTemp.add(jspTemp, BorderLayout.CENTER);

			// add the tab panel
			LxTabContainer.add(cTab.getId(), jpTemp);
		}
		else {
			return null;
		}
		return cTab;
	}


    /**
     * Maps a connection's profile name to a Vector holding an optional ConnectionNode at index 0,
     * then the QuestionIdentifier entries of its questions and events. Connections with the same
     * profile name share one Vector.
     */
    private Hashtable connectionTable = new Hashtable(10);
    /**
     * Maps a question number to its tabbed pane, so events can be placed on the pane of the
     * question they cite. A later question with the same number replaces the earlier entry.
     */
    private Hashtable quesNoTabbedPaneTable = new Hashtable(10);

    /**
     * Walks the connections in order. Each question gets a tabbed pane card Q<conIdx>#<index>;
     * each event either adds tabs to an existing pane or gets its own E card. Identifiers are
     * recorded in connectionTable. Loaded becomes false, with a message, when there are no
     * connections or nothing was recorded.
     */
    private void preparePresentation(ScanData thisScDataObj) {
        LxConnections = thisScDataObj.getConnections();
		if (LxConnections != null && LxConnections.length > 0)
		{
        	JTabbedPane jtp = new JTabbedPane();
        	LxPortal.setMainFont(jtp);
        	JTabbedPane quesNum = null;
            Vector vTab = null;
            String sCode = null;
        	ConnectionNode connTab = null;
        	int conIdx = 0;
			int len2 = 0;

        	// the following loop will prepare the presentation - based on the Question tree node selected
        	for (conIdx = 0; conIdx < LxConnections.length; conIdx++)
        	{
				sCode = LxConnections[conIdx].getProfileName();
				LxQuestions = LxConnections[conIdx].getQuestions();
				LxEvents = LxConnections[conIdx].getEventsArray();
				// In generic mode only, and only until some question has been processed, a
				// connection with events but no questions gets one question from
				// GenericApplet.makeQuestion. It is stamped with the first event's date and time,
				// or null if that event is null.
				if (!mode && !questionDone && (LxQuestions == null || LxQuestions.length <= 0))
				{
					// without questions, a question is made for the events
					if (LxEvents == null || LxEvents.length <= 0 || callBack == null)
					{
						continue;
					}
					String sTime = null;
					Events qe = LxEvents[0];
					if (qe != null)
					{
						sTime = qe.getDate() + " " + qe.getTime();
					}
					LxQuestions = new Question[1];
					LxQuestions[0] = GenericApplet.makeQuestion(callBack, sTime);
				}
				if (LxQuestions != null && LxQuestions.length > 0)
				{
					// bEmptyTable stays true for a new or empty Vector, and only then is a
					// connection parameter card put in front, so this branch adds at most one per
					// profile name.
					boolean bEmptyTable = true;
					if (!connectionTable.containsKey(sCode))
					{
						vTab = new Vector(10);
					}
					else
					{
						vTab = (Vector)connectionTable.get(sCode);
						if (vTab.size() > 0)
							bEmptyTable = false;
					}
					len2 = LxQuestions.length;
					for (int jj = 0; jj < len2; jj++)
					{
						if (LxQuestions[jj] != null)
						{
							// Set by the first non-null question, after which no further synthetic
							// question is made.
							questionDone = true;
							quesNum = new JTabbedPane();
							LxPortal.setMainFont(quesNum);
							String sQNumber = LxQuestions[jj].GetQuestionNumber();
							quesNoTabbedPaneTable.put(sQNumber, quesNum);
							// For example, the third question of the first connection gets Q0#2.
							String panelID = new String("Q"+new Integer(conIdx)+"#"+new Integer(jj));
							// Without a tree, jtp follows the latest question pane, which receives
							// this connection's events. clickedQuestion follows it too, so the
							// popup works without a tree click.
							if (!mode)
							{
								// need to set display for generic panel (no tree)
								jtp = quesNum;
								clickedQuestion = LxQuestions[jj];
							}
							// The pane is filled before it is registered as a card.
							// processQuestion also sets clickedQuestion the first time, while it
							// is still null.
							processQuestion(LxQuestions[jj], quesNum);
							LxTabContainer.add(panelID, quesNum);
							// This PopAction is what makes the popup menu available on the
							// question pane.
							quesNum.addMouseListener(new PopAction(this));
							QuestionIdentifier q = new QuestionIdentifier(LxQuestions[jj], panelID);
							q.setEventIcon(LxQuestions[jj].getAnswer().getEventIcon());
					    		vTab.addElement(q);
						}
					}
					if (bEmptyTable) {
						connTab = makeConnTab(LxConnections[conIdx], conIdx);
						if (connTab != null) {
							vTab.insertElementAt(connTab, 0);
						}
					}
					connectionTable.put(sCode, vTab);
				}
				if (LxEvents != null && LxEvents.length > 0)
				{
		        	JTabbedPane jtp2 = null;
					int len3 = LxEvents.length;
					// Reuses the Vector stored for this profile name, which the question branch
					// above has just put when it had questions.
					if (!connectionTable.containsKey(sCode))
					{
						vTab = new Vector(10);
					}
					else
					{
						vTab = (Vector)connectionTable.get(sCode);
					}
					for (int iev = 0; iev < len3; iev++)
					{
						if (LxEvents[iev] != null)
						{
							// For example, the second event of connection 1 gets E1#1; the id is
							// used as a card name only when the event needs its own pane.
							String panelID = new String("E"+new Integer(conIdx)+"#"+new Integer(iev));
							boolean b_newQuestion = false;
							if (!mode)
							{
								processEvent(LxEvents[iev], jtp);
							}
							else
							{
								// Tree mode places the event on the pane of the question with the
								// same number. When no such pane exists, a new one is made and
								// flagged as a new question.
								String qn = LxEvents[iev].getQuesNumber();
								jtp2 = (JTabbedPane) quesNoTabbedPaneTable.get(qn);
								if (jtp2 == null)
								{
						        	jtp2 = new JTabbedPane();
						        	LxPortal.setMainFont(jtp2);
									b_newQuestion = true;
								}
								processEvent(LxEvents[iev], jtp2);
							}
							if (b_newQuestion)
							{
								// event without a matching question tab
								Vector vStored = (Vector)connectionTable.get(sCode);

								// A ConnectionNode, whose id is this event's card, goes in front
								// only when neither the stored nor the working Vector has entries.
								// This gives event-only connections a label that opens their first
								// event card.
								boolean bEmptyTable = true;
								if (vStored != null && vStored.size() > 0)
									bEmptyTable = false;
								else if (vTab.size() > 0)
									bEmptyTable = false;

								LxTabContainer.add(panelID, jtp2);
								if (bEmptyTable)
								{
									ConnectionNode cn = new ConnectionNode(LxEvents[iev].getCode(), panelID);
									vTab.insertElementAt(cn, 0);
								}
							}
							// Every non-null event gets an identifier, whether or not it owns a
							// card; the flag records which case applies.
							QuestionIdentifier qi = new QuestionIdentifier(LxEvents[iev], panelID, b_newQuestion);
							vTab.addElement(qi);

						}
					}
					connectionTable.put(sCode, vTab);
				}
        	}

			// Connections that produced neither questions nor events leave connectionTable empty,
			// which is reported as having no output.
			if (!connectionTable.isEmpty())
        		repaint();
			else
			{
				MyPopup(0, "No output data detected in output.\nUnable to show information.");
				Loaded = false;
			}
		}
		else
		{
			MyPopup(0, "No connection data present in output.\nUnable to show information.");
			Loaded = false;
		}
    }

	/**
	 * Loads the question's answer into the shared fields, then adds tabs to quesNum in this order:
	 * one set per recognised presentation token, the Question Info table, and Log Information when
	 * a log exists.
	 */
	private void processQuestion(Question LxThisQuestion, JTabbedPane quesNum)
	{
		String sType = LxThisQuestion.GetPresentationType();
		String sVrsn = LxThisQuestion.GetVersion();
		String columnActions = LxThisQuestion.GetColumnName();
		Title = LxThisQuestion.GetDetailDescription();
		if (clickedQuestion == null)
		{
			clickedQuestion = LxThisQuestion;
		}
		String[][] graph;
		questionInfo = LxThisQuestion.GetQuestionNumber();
		LxAnswer = LxThisQuestion.getAnswer();
		answerColumns = LxAnswer.getColumnNamesArray();

		// An answer without column names takes them from the question's column name string through
		// SetColumnNames.
		if (answerColumns == null || answerColumns.length <= 0)
		{
			LxAnswer.SetColumnNames(LxThisQuestion.GetColumnName());
			answerColumns = LxAnswer.getColumnNamesArray();
		}
		Data = LxAnswer.getOutputMatrix();
		int colCnt = LxAnswer.getColumncount();
		int rowCnt = LxAnswer.getOutputRowCount();

		// The type is split on whitespace. For example, MATRIX RAW adds a Matrix tab and its
		// charts, then a Data Dump tab; unknown tokens add nothing.
		StringTokenizer ST = new StringTokenizer(sType);
		int st_cnt = ST.countTokens();
		String st1;
		// Reset so that values left by the previous question cannot reach this question's info
		// table.
		GraphExist = false;
		sNewCol0Hdr = null;
		for (int i=0; i<st_cnt; i++) {
			st1 = ST.nextToken();
			if (st1.equals("MATRIX"))
				presentTypeMatrix(LxThisQuestion, LxAnswer, answerColumns, Data, Title, quesNum);
			else if (st1.equals("DUMP") || st1.equals("RAW"))
				DrawDataDump(Data, Title, colCnt, rowCnt, quesNum);
		}

		// Graph info is listed only when presentTypeMatrix met graph definitions on non-empty
		// output.
		if (GraphExist)
		{
			graph = LxThisQuestion.GetGraphInfo();
		}
		else
		{
			graph = null;
		}
		QuestionInfo(questionInfo, sVrsn, sType, columnActions, Title, graph, LxAnswer, quesNum);
		displayLogInfo(LxThisQuestion, quesNum);
	}

	/**
	 * Adds two tabs for one event: a ten-row table pairing fixed labels with the event's fields,
	 * and a read-only, word-wrapped text area with its description. A null pane adds nothing.
	 */
	private void processEvent(Events LxThisEvent, JTabbedPane quesNum)
	{
		if (quesNum == null) return;
		Object details[][] = new Object[10][2];
		String columnNames[] = new String[] {"Event Information", "Details"};

		details[0][0] = "Program Name";
		details[1][0] = "Connection";
		details[2][0] = "Event Type";
		details[3][0] = "Host Name";
		details[4][0] = "Date";
		details[5][0] = "Time";
		details[6][0] = "OS User";
		details[7][0] = "User";
		details[8][0] = "Question Number";
		details[9][0] = "Reference";

		details[0][1] = LxThisEvent.getProgram();
		details[1][1] = LxThisEvent.getCode();
		details[2][1] = LxThisEvent.getType();
		details[3][1] = LxThisEvent.getHostName();
		details[4][1] = LxThisEvent.getDate();
		details[5][1] = LxThisEvent.getTime();
		details[6][1] = LxThisEvent.getOsUser();
		details[7][1] = LxThisEvent.getUser();
		details[8][1] = LxThisEvent.getQuesNumber();
		details[9][1] = LxThisEvent.getReference();

		JTextArea log = new JTextArea(LxThisEvent.getDescription(), 5, 25);
		log.setLineWrap(true);
		log.setWrapStyleWord(true);
		log.setEditable(false);
		TableView jth = new TableView(details, columnNames, "Event", windowWidth, windowHeight);
		jth.setVisible(true);
		quesNum.add("Event Info", jth);
		quesNum.add("Event Description", log);
	}


	//------------------------------------------------------------------------
	// remove the leading path shared with the first row from all the
	// strings in one column; returns the removed path or null.
	//------------------------------------------------------------------------
	private String removeFirstPart(String[][] output, int column)
	{
		// Example: first row HKLM\Soft\A\x, last row HKLM\Soft\B\y. The last row is cut back to
		// HKLM\Soft\B, a prefix the first row lacks, then to HKLM\Soft. The first row starts with
		// HKLM\Soft\, so every row with that prefix loses its first 10 characters, leaving A\x and
		// B\y, and HKLM\Soft is returned. Fewer than two rows returns null.
		String ret = null;
		// if there are any rows
		if (output.length > 1)
		{
			// use the last row as most specific value
			String s = output[output.length - 1][column];
			// compare against the first row
			String minSub = output[0][column];
			int iLoc;
			// Cutting continues while a backslash remains after index 0. If no cut prefix matches
			// the first row, the array is unchanged and null is returned.
			while ( (iLoc=s.lastIndexOf("\\")) > 0 )
			{
				s = s.substring(0, iLoc);
				String s1 = s + "\\";

				// if the first row matches
				// then process this string
				// for all rows
				if (minSub.startsWith(s1)) {

					int iNewLoc = iLoc + 1;

					// process this column for all rows
					for (int i = 0; i < output.length; i++)
					{
						if  (output[i][column].startsWith(s1))
						{
							// Rows without the prefix stay as they are; the passed array is
							// changed in place.
							output[i][column] = output[i][column].substring(iNewLoc);
						}
					}
					ret = s;
					break;
				}
			}
		}
		return ret;
    }

	//------------------------------------------------------------------------
	// Shows the output matrix as a table (rows and columns swapped when there
	// are only a few rows) and draws the graphs defined for the question
	//------------------------------------------------------------------------
	private void presentTypeMatrix(Question lxss, Answer ans, String[] columnNames,
									String[][] Output, String msg, JTabbedPane quesNum)
	{
		int rows = Output.length;
		int cols = columnNames.length;

		String[] rownames;
		String col0Hdr;

		sNewCol0Hdr = null;
		boolean bNewCol0 = false;
		// The swap applies only with 1 to 3 rows, more than one column, and an answer that allows
		// it. For example, 2 rows by 3 columns becomes a 3 by 2 matrix whose rows are named after
		// the original columns, with headers Values row 1 and Values row 2 after a Description
		// column.
		if (rows > 0 && rows < 4 && columnNames.length > 1 && ans.bChangeRowAndColumns) {
			String[] sNewColumnNames=new String[rows];
			for (int i=1; i<=rows; ++i) {
				sNewColumnNames[i-1] = "Values row " + i;
			}
			col0Hdr ="Description";
			String[][] m = new String[cols][rows];
			for (int i=0; i<cols; ++i) {
				for (int j=0; j<rows; ++j) {
					m[i][j] = Output[j][i];
				}
			}
			Output = m;
			rownames = columnNames;
			columnNames = sNewColumnNames;
		}
		else {
			// Otherwise rows are numbered from 1 under a Row header, and bNewCol0 asks DrawTable
			// to set the alignment of column 0.
			rownames = new String[rows];
			col0Hdr ="Row";
			for (int i=1; i<=rows; ++i)  {
				rownames[i-1] = "" + i;
			}
			bNewCol0 = true;
		}

		// Action j applies to column j of Output as it stands after any swap. Only the first
		// StripRegistryKey action is used, and its removed path becomes sNewCol0Hdr.
		String[] tmpCA = lxss.getColumnActions();
		if (tmpCA != null && tmpCA.length > 0)
		{
			// if any columnactions include a request to
			// strip the beginning of a string present
			// in all rows, (string found in first row),
			// then - you guessed it, strip a common pattern
			// from all the rows of the output.
			for (int j=0; j < tmpCA.length; j++)
			{
				if (tmpCA[j]!= null)
				{
					if (tmpCA[j].equals("StripRegistryKey")) {
						sNewCol0Hdr = removeFirstPart(Output, j);
						break;
					}
				}
			}
		}

		DrawTable(columnNames, Output, msg, quesNum, rownames, col0Hdr, bNewCol0);
		// Charts are drawn only for non-empty output. Each graph entry holds a type and a comma
		// list of column indexes; for example, BAR with 0,2 takes labels from column 0 and values
		// from column 2.
		if (rows > 0)
		{
			// Prefix for chart error messages, for example Question 5 [short description].
			String msg2 = "Question " + lxss.GetQuestionNumber() + " [" + lxss.GetShortDescription() + "]";
    		String [][] graphData = lxss.GetGraphInfo();

    		if (graphData != null)
			{
    			String colStr;
        		int times = graphData.length;

    			// Set as soon as graph definitions exist, even if every chart below then fails, so
    			// the info table still lists them.
    			GraphExist = true;
    			for (int i = 0; i < times; i++)
    			{
        			String type = graphData[i][0].trim();
        			colStr = graphData[i][1];
    				String[] sCols = null;
	    			int cl1 = 0;
	    			int cl2 = 0;

    				// get the columns for the graph
    				StringTokenizer st = new StringTokenizer(colStr, ",");
    				final int sCount = st.countTokens();
    				sCols = new String[sCount];
    				int sIdx = 0;
    				while(st.hasMoreTokens()) {
						sCols[sIdx] = st.nextToken().trim();
						++sIdx;
    				}

					// LINE draws one series per listed column, each headed by its column name. cl2
					// tracks the column being parsed so the message can name it.
					if (type.equals("LINE"))
					{
						boolean bOk = true;
						String[] sTmp = new String[sCount];
						double[][] dTmp = new double[sCount][0];
						try
						{
							for (int eCnt = 0; eCnt < sCount; eCnt++) {
								cl1 = Integer.parseInt(sCols[eCnt]);
								sTmp[eCnt] = columnNames[cl1];
								double[] d2 = null;
								String[] sTmp2 = ans.getOutputColumn(cl1);
								d2 = new double[sTmp2.length];
								cl2 = cl1; // for error reporting
								for (int col = 0; col < sTmp2.length; col++)
								{
									// Blank cells count as 0. Any other non-number throws, and
									// this chart is skipped after a message while the loop moves
									// on to the next definition.
									String tmp = sTmp2[col].trim();
									String zero = "0";
									if (tmp.length() <= 0)
										tmp = zero;
									d2[col] = Double.valueOf(tmp).doubleValue();
								}
								dTmp[eCnt] = d2;
							}
						}
						catch (Exception e)
						{
        					MyPopup(0,msg2+"\nData in column " + columnNames[cl2] + " not in expected format.");
							bOk = false;
						}
						if (bOk)
						{
							DrawLineChart(sTmp, dTmp, msg, quesNum);
						}
					}
					else if (type.equals("BAR"))
					{
						// BAR and PIE take labels from the first listed column and numbers from
						// the second; any further listed columns are ignored.
						try
						{
							cl1 = Integer.parseInt(sCols[0]);
							cl2 = Integer.parseInt(sCols[1]);

							String[] s = null;
							s = ans.getOutputColumn(cl1);

							String[] sTmp2 = ans.getOutputColumn(cl2);
							double[] d2 = null;
							d2 = new double[sTmp2.length];
							for (int j = 0; j < sTmp2.length; j++)
							{
								String tmp = sTmp2[j].trim();
								String zero = "0";
								if (tmp.length() <= 0)
									tmp = zero;
								d2[j] = Double.valueOf(tmp).doubleValue();
							}
							DrawBarChart(columnNames[cl1], columnNames[cl2], s, d2, msg, quesNum);
						}
						catch (Exception e)
						{
        					MyPopup(0, msg2+"\nData in column " + columnNames[cl2] + " not in expected format.");
						}
					}
					else if (type.equals("PIE"))
					{
						try
						{
							cl1 = Integer.parseInt(sCols[0]);
							cl2 = Integer.parseInt(sCols[1]);
							String[] s = ans.getOutputColumn(cl1);
							String[] sTmp2 = ans.getOutputColumn(cl2);
							double[] d2 = null;
							d2 = new double[sTmp2.length];
							for (int j = 0; j < sTmp2.length; j++)
							{
								String tmp = sTmp2[j].trim();
								String zero = "0";
								if (tmp.length() <= 0)
									tmp = zero;
								d2[j] = Double.valueOf(tmp).doubleValue();
							}
							DrawPieChart(columnNames[cl1], columnNames[cl2], s, d2, msg, quesNum);
						}
						catch (Exception e) {
           					MyPopup(0,msg2+"\nData in column "+columnNames[cl2]+" not in expected format");
						}
					}
					else if (type.equals("PLOT"))
					{
						// cl tracks whichever of the two columns is being parsed, so the error
						// names the one that failed.
						int cl = 0;
						try
						{
							cl1 = Integer.parseInt(sCols[0]);
							cl2 = Integer.parseInt(sCols[1]);

							String[] sTmp1 = ans.getOutputColumn(cl1);
							String[] sTmp2 = ans.getOutputColumn(cl2);
							double[] d1 = new double[sTmp1.length];
							double[] d2 = new double[sTmp2.length];

							// Both columns are walked over the second column's length and parsed
							// as numbers, blanks as 0.
							for (int l = 0; l < sTmp2.length; l++)
							{
								cl = cl1;
								String tmp = sTmp1[l].trim();
								String zero = "0";
								if (tmp.length() <= 0)
									tmp = zero;
								d1[l] = Double.valueOf(tmp).doubleValue();
								cl = cl2;
								tmp = sTmp2[l].trim();
								if (tmp.length() <= 0)
									tmp = zero;
								d2[l] = Double.valueOf(tmp).doubleValue();
							}
							DrawPlotChart(columnNames[cl1], d1, columnNames[cl2], d2, msg, Color.blue, quesNum);
						}
						catch (Exception e)
						{
		        			MyPopup(0,msg2+"\nData in column " + columnNames[cl] + " not in expected format.");
						}
					}
				}
			}
		}
	}

	/**
	 * Appends the chart as a tab titled tabPrefix; msg is not used here.
	 */
	private void addToTabPane(String msg, String tabPrefix, eChart p, JTabbedPane quesNum)
	{
		quesNum.add(tabPrefix, p);
	}

	/**
	* Draws the Pie Chart defined by the passed values.
	*/
	private void DrawPieChart(String clName, String clHead, String[] s, double[] val, String msg, JTabbedPane quesNum)
	{
		eChart p = new eChart();
		// The chart title joins both column names, for example Host vs Count.
		p.setPieChartData(s, val, clName + " vs " + clHead);
		// Depth 20 is above the limit of 3 that showPopup checks before enabling print.
		p.setPieDepth(20);
		addToTabPane(msg, "PieChart", p, quesNum);
	}

	/**
	* Draws the Plot Chart defined by the passed values.
	*/
	private void DrawPlotChart(String cHead1, double[] d1, String cHead2, double[] d2, String msg, Color c, JTabbedPane quesNum)
	{
		eChart p = new eChart();
		p.setPlotChartData(cHead1, d1, cHead2, d2, msg, c);
		addToTabPane(msg, "PlotChart", p, quesNum);
	}

    /**
    * Draws the Bar Chart defined by the passed values.
    */
    private void DrawBarChart(String cl1Head, String cl2Head, String[] s, double[] val, String msg, JTabbedPane quesNum)
	{
        eChart p = new eChart();
		p.setBackground(SystemColor.window);

		p.setBarChartData(s, val, msg);
		p.setAxisText (cl1Head, cl2Head);
		addToTabPane(msg, "BarChart", p, quesNum);
	}

	/**
	* Draws the Line Chart defined by the passed values.
	*/
	public void DrawLineChart(String[] cHead, double[][] d, String msg, JTabbedPane quesNum)
	{
		eChart p = new eChart();
		p.setLineChartData(cHead, d, msg);
		addToTabPane(msg, "LineChart", p, quesNum);
	}


	/**
	* Displays the passed information in a table.
	*/
	public void DrawTable(String[] sTitle, String[][] data, String t,
						JTabbedPane quesNum, String[] rownames, String col0Hdr, boolean bNewCol0)
	{
		// Builds model rows from data, then puts each row's name in front and col0Hdr in front of
		// the headers, so rownames needs one entry per data row. For example, headers A,B with Row
		// become Row,A,B, and a row x,y becomes 1,x,y.
		try {
    		Vector newData;
			DefaultTableModel dm = new DefaultTableModel(data, sTitle);
			String[] viewTitle;

    		// DefaultTableModel.getDataVector returns the model's own row Vectors, so the insert
    		// below changes the rows that are then handed to TableView.
    		newData = dm.getDataVector();
    		for (int i = 0; i < newData.size(); ++i) {
				((Vector)newData.elementAt(i)).insertElementAt(rownames[i], 0);
    		}
    		viewTitle=new String[sTitle.length + 1];
    		viewTitle[0] = col0Hdr;
    		for (int i=0; i < sTitle.length; ++i) {
    				viewTitle[i+1]=sTitle[i];
    		}
    		Vector title = new Vector();
			for (int i = 0; i < viewTitle.length; i++) {
				title.addElement(viewTitle[i]);
			}


    		TableView jth = new TableView(newData, title, t, windowWidth, windowHeight);
    		if (bNewCol0)
    			jth.setColumnAlignment(0, 0);
    		jth.allowCopy();
    		jth.setVisible(true);
    		quesNum.add("Matrix", jth);
    		jth.repaint();
		}
		catch (Exception e) {
			// A failure is logged and the Matrix tab is left out; the question's other tabs are
			// still added.
			LxmpUtils.ConsMesg("Failed to build output display matrix");
			e.printStackTrace();
		}
	}

	/**
	 * Splits the question's log on newlines into one-column rows and adds them as a Log
	 * Information dump. For example, a\n\nb gives rows a, empty, b, while a trailing newline adds
	 * no empty last row. A null or empty log adds no tab.
	 */
	private void displayLogInfo(Question qs, JTabbedPane quesNum)
	{
		String[][] logdata = null;
		String allLog = qs.getLogInfo();

		if (allLog == null) return;
		Vector newLogData = new Vector();
		int lastpos = 0;
		int nextpos = 0;

		if (allLog.length() <= 0) return;
		while (nextpos >= 0)
		{
	    	nextpos = allLog.indexOf("\n", lastpos);
	    	if (nextpos >= 0)
	    	{
				// indexOf from lastpos never returns less than lastpos, so this case is a newline
				// right at lastpos, meaning an empty line.
				if (nextpos <= lastpos)
					newLogData.addElement("");
				else
		    		newLogData.addElement(allLog.substring(lastpos, nextpos));
				lastpos = nextpos + 1;
	    	}
	    	else
	    	{
            	if (lastpos < allLog.length())
				{
               		newLogData.addElement(allLog.substring(lastpos));
	    		}
	    		break;
			}
		}

		int len = newLogData.size();
		if (len <= 0) return;
		logdata = new String[len][1];
		for (int i = 0; i < len; i++)
		{
			logdata[i][0] = (String)newLogData.elementAt(i);
		}
		quesNum.add("Log Information", new DataDump(logdata, "Log Information", 1, len));
	}

	/**
	* Displays the passed information as a data dump.
	*/
	public void DrawDataDump(String[][] data, String t, int cols, int rows, JTabbedPane quesNum)
        {
        // Null or empty data, or a null first cell, shows one placeholder cell instead of the
        // matrix.
        Object qTable;
            if (data == null || data.length <= 0 || data[0][0] == null)
            {
			String[][] myData = new String[1][1];
			myData[0][0] = "No data present for display";
			quesNum.add("Data Dump", new DataDump(myData, t, 1, 1));
            }
            else
            {
            	qTable = new DataDump(data, t, cols, rows);
            quesNum.add("Data Dump", (DataDump)qTable);
            }
	}

	/**
	* Displays the passed information in a table.
	*/
	private void QuestionInfo(String qInfo, String vrsn,
								String type, String cNames, String descr,
								String[][] gData, Answer ans, JTabbedPane quesNum)
	{
		// Six fixed rows, plus Graph Info and Registry Key rows when present, each taking the next
		// free index. With both present, rows is 8, i1 is 6 and i2 is 7; with only the key, i2 is
		// 6.
		int rows = 6;
		int i1 = -1;   // if >0, row for graph type
		int i2 = -1;  // if >0, row for computed Registry key

		// compute number of rows for table
		if (gData != null) {
			i1 = rows++;
		}
		if (sNewCol0Hdr != null) {
			i2 = rows++;
		}
		Object[][] qs = new Object[rows][2];
		String[] title = {"Question Information", "Details"};
    	qs[0][0] = "Question Number";
    	qs[1][0] = "Question Version";
    	qs[2][0] = "Question Description";
    	qs[3][0] = "Presentation Type";
    	qs[4][0] = "Execution Start Time";
    	qs[5][0] = "Execution End Time";
    	if (i1 > 0) {
    		qs[i1][0] = "Graph Info";
    	}
    	if (i2 > 0) {
    		qs[i2][0] = "Registry Key";
    	}

		// Two-element entries read as type (columns), joined by a semicolon except after the last,
		// for example BAR (0,2); PIE (0,1). Entries of other lengths have each cell followed by a
		// space and bar, with no separator.
		StringBuffer sBuf=new StringBuffer("");
		if (gData != null) {
			int lastArrayIdx=gData.length - 1;
			for (int x=0; x <= lastArrayIdx; x++) {
				if (gData[x].length == 2) {
					sBuf.append(gData[x][0]);
					sBuf.append(" (");
					sBuf.append(gData[x][1]);
					sBuf.append(")");
					if (x < lastArrayIdx) {
						sBuf.append("; ");
					}
				} else {
					for (int y=0; y < gData[x].length; y++) {
						sBuf.append(gData[x][y]);
						sBuf.append(" |");
					}
				}
			}
		}

    	qs[0][1] = qInfo;
		qs[1][1] = vrsn;
		qs[2][1] = descr;
		qs[3][1] = type;
		qs[4][1] = ans.getStartDate();
		qs[5][1] = ans.getEndDate();

    	if (i1 > 0) {
    		qs[i1][1] = sBuf;
    	}
    	if (i2 > 0) {
    		qs[i2][1] = sNewCol0Hdr;
    	}

		// The table title is the shared Title field, which processQuestion has set to this
		// question's description.
		TableView jth = new TableView(qs, title, Title, windowWidth, windowHeight);
		jth.setVisible(true);
		quesNum.add("Question Info", jth);
	}

	//--------------------------------------------------
	// For the Customized Graph Components
	//---------------------------------------------------

	/**
	* Draws the pie chart defined the passed parameters.
	*/
	private void DrawCustPieChart(String clName, String clHead, String[] s, double[] val, String msg, JTabbedPane quesNum, String adTabName)
	{
		eChart p = new eChart();
		p.setPieChartData(s, val, clName + " vs " + clHead);
		p.setPieDepth(20);
		addToTabPane(msg, adTabName, p, quesNum);
		// Unlike the fixed charts, custom charts take the user's name as tab title and become the
		// selected tab.
		quesNum.setSelectedIndex(quesNum.getTabCount() - 1);
	}

	/**
	* Draws the bar chart defined the passed parameters.
	*/
	private void DrawCustBarChart(String cl1Head, String cl2Head, String[] s, double[] val, String msg, JTabbedPane quesNum, String adTabName)
	{
		eChart p = new eChart();
		p.setBackground(SystemColor.window);

		p.setBarChartData(s, val, msg);
		p.setAxisText (cl1Head, cl2Head);

		addToTabPane(msg, adTabName, p, quesNum);
		quesNum.setSelectedIndex(quesNum.getTabCount() - 1);
	}

	public void DrawCustLineChart(String[] cHead, double[][] d, String msg, JTabbedPane quesNum, String adTabName)
	{
		eChart p = new eChart();
		p.setLineChartData(cHead, d, msg);
		addToTabPane(msg, adTabName, p, quesNum);
		quesNum.setSelectedIndex(quesNum.getTabCount() - 1);
	}

	private void DrawCustPlotChart(String cHead1, double[] d1, String cHead2, double[] d2, String msg, Color clr, JTabbedPane quesNum, String adTabName)
	{
		eChart p = new eChart();
		p.setPlotChartData(cHead1, d1, cHead2, d2, msg, clr);
		addToTabPane(msg, adTabName, p, quesNum);
		quesNum.setSelectedIndex(quesNum.getTabCount() - 1);
	}

	/**
	 * Handles every popup item and dialog button. Menu items open a dialog and record the chart
	 * kind. OK buttons build a chart from clickedQuestion's data onto clickedPane. Cancel buttons
	 * close their dialog. Print and save act on the selected chart tab.
	 */
	class WizAction implements ActionListener {

		/**
		 * Refills both combos with every header and sizes them to the widest header plus 10
		 * pixels, with a 100 pixel floor; for example, a widest header of 130 pixels gives 140. It
		 * then titles and shows the modal dialog. setVisible blocks until the dialog is hidden, so
		 * the OK press is handled as a nested event while this call waits.
		 */
		private void buildCombo1(String msg, String[] cHdr)
		{
			// remove already added items from the combo box
			if (jccol1.getItemCount() > 0)
			{
				jccol1.removeAllItems();
			}
			if (jccol2.getItemCount() > 0)
			{
				jccol2.removeAllItems();
			}

			int maxLen = 2;
			FontMetrics fnt = jccol1.getFontMetrics(jccol1.getFont());
			for (int j = 0; j < cHdr.length; j++)
			{
				int strLen = fnt.stringWidth(cHdr[j]);
				if (strLen > maxLen)
				{
					maxLen = strLen;
				}
				jccol1.addItem(cHdr[j]);
				jccol2.addItem(cHdr[j]);
			}
			// add some room around the longest column name
			maxLen = maxLen + 10;
			// minimum width of 100 pixels
			if (maxLen < 100)
			{
				maxLen = 100;
			}
			Dimension d = new Dimension(maxLen, 20);
			jccol1.setSize(maxLen, 20);
			jccol2.setSize(maxLen, 20);
			jtTabTitle.setPreferredSize(d);
			jtTabTitle.setMinimumSize(d);
			jtTabTitle.setSize(d);

			columnInfoDialog.setTitle(msg);
			columnInfoDialog.setVisible(true);
		}

		// index of the named column, 0 when not found
		private int getColIndex(String t, String[] cHdr) {
		    // The first matching header wins when names repeat.
		    for (int i = 0; i < cHdr.length; i++)
			{
				if (t.equals(cHdr[i]))
				{
					return i;
				}
		    }
			return 0;
		}

        public void actionPerformed(ActionEvent e) {

        	Object source = e.getSource();
        	String[] cHdr;
        	// Every action reloads the answer, data and title of the question last clicked.
        	// clickedQuestion must already be set, either by a tree click or by
        	// preparePresentation.
        	LxAnswer = clickedQuestion.getAnswer();
        	Title = clickedQuestion.GetDetailDescription();
        	// answerColumns may fall back to the question's names, but cHdr below is read from the
        	// answer alone.
        	if (LxAnswer.getColumnNamesArray() == null) {
        		answerColumns = clickedQuestion.getColumnNames();
			}
			else {answerColumns = LxAnswer.getColumnNamesArray();	}
			Data = LxAnswer.getOutputMatrix();
			// Buffers sized to the row count: t11 receives the first chosen column and t21 the
			// second.
			String[] t11 = new String[Data.length];
			String[] t21 = new String[Data.length];

        	cHdr = LxAnswer.getColumnNamesArray();
			// The check runs before any branch, so even Cancel, print and save need a non-empty
			// header array.
			if (cHdr.length == 0)
			{
				MyPopup(1, "Insufficient data.\nCannot draw the specified graph.");
				return;
			}
			if (source == custDlgCn ) { //Ok.. so no customized graph...
				columnInfoDialog.dispose();
				return;
			}

			if (source == custDlgOK) {
				String graphTitle;
            	// The name must contain a non-blank character, but graphTitle keeps the text
            	// untrimmed.
            	if (jtTabTitle.getText().trim().length() > 0) {
				   	graphTitle = jtTabTitle.getText();
				} else {
					MyPopup(1, "Please give a name for your customized graph.");
					return;
				}
				c1 = getColIndex((String)jccol1.getSelectedItem(), cHdr);
				c2 = getColIndex((String)jccol2.getSelectedItem(), cHdr);

				// Bar and pie labels stay text; only the value column is parsed, with blanks as 0.
				if (fromBarChart || fromPieChart) { //From Bar Chart
					// collect data for the specified columns
					for (int i = 0; i < t11.length; i++)
					{
						t11[i] = Data[i][c1];
					}
					for (int j = 0; j < t21.length; j++)
					{
						t21[j] = Data[j][c2];
					}
					try {
						double[] d = null;
						d = new double[t21.length];
						for (int ii = 0; ii < t21.length; ii++)
						{
							String tmp = t21[ii].trim();
							String zero = "0";
							if (tmp.length() <= 0)
								tmp = zero;
							d[ii] = Double.valueOf(tmp).doubleValue();
						}
						if (fromBarChart) {
			                DrawCustBarChart(answerColumns[c1], answerColumns[c2], t11, d, Title, clickedPane, graphTitle);
			                fromBarChart = false;
			     		} else {
			     			DrawCustPieChart(answerColumns[c1], answerColumns[c2], t11, d, Title, clickedPane, graphTitle);
			     			fromPieChart = false;
					     }
					} catch (Exception ef) {
						MyPopup(1, "Data in column " + answerColumns[c2] + " not in proper format.\nPlease choose proper columns.");
						// The bar or pie flag is cleared only on success. After a parse error the
						// dialog reopens modally with the same chart kind, and this call waits
						// until it closes before the dispose below.
						columnInfoDialog.setVisible(true);
					}
				}
				else if (fromPlotChart) { //From Plot Chart
					// collect data for the specified columns
					for (int i = 0; i < t11.length; i++)
					{
						t11[i] = Data[i][c1];
					}
					for (int j = 0; j < t21.length; j++)
					{
						t21[j] = Data[j][c2];
					}
					// cl tracks the column being parsed, so the error names it; both plot columns
					// must be numeric.
					int cl = 0;
					double[] d1 = null;
					double[] d2 = null;
					try
					{
						cl = c1;
						d1 = new double[t11.length];
						for (int k = 0; k < t11.length; k++)
						{
							String tmp = t11[k].trim();
							String zero = "0";
							if (tmp.length() <= 0)
								tmp = zero;
							d1[k] = Double.valueOf(tmp).doubleValue();
						}
						cl = c2;
						d2 = new double[t21.length];
						for (int l = 0; l < t21.length; l++)
						{
							String tmp = t21[l].trim();
							String zero = "0";
							if (tmp.length() <= 0)
								tmp = zero;
							d2[l] = Double.valueOf(tmp).doubleValue();
						}
		                DrawCustPlotChart(answerColumns[c1], d1, answerColumns[c2], d2, Title, Color.red, clickedPane, graphTitle);
					}
					catch (Exception em)
					{
						MyPopup(1,"Data in column " + answerColumns[cl] + " not in proper format.\nPlease choose proper columns.");
						columnInfoDialog.setVisible(true);
					}
					// Unlike bar and pie, the plot flag is cleared even after an error, once any
					// reopened dialog has closed.
					fromPlotChart = false;
				}
				columnInfoDialog.dispose();
				return;
			}
			else if (source == custLineCn ) { //Ok.. so no customized graph...
				custLineChartDialog.dispose();
				return;
			}
			else if (source == custLineOK) {
				int maxCols = 0;
				String[][] newData = null;
            	int j = 0;

				// Counts checked boxes; box i1 stands for column i1 of Data.
				for (int i1 = 0; i1 < jchArr.length; i1++)
					if (jchArr[i1].isSelected())
					maxCols++;

				if (maxCols < 1) {
					MyPopup(1, "Please select at least one column.");
					return;
				}
        		if (jtLineTabTitle.getText().length() < 1) {
			     	MyPopup(1, "Please give a name for your customized graph.");
			     	return;
				}

				// newData[k][r] holds row r of the k-th checked column, so each checked column
				// becomes one series, in check order.
				newData = new String[maxCols][Data.length];
				for (int i1 = 0; i1 < jchArr.length; i1++)
				{
					if (jchArr[i1].isSelected())
					{
						try
						{
							for (int k = 0; k < Data.length; k++)
							{
								newData[j][k] = Data[k][i1];
							}
						}
						catch (Exception e2) { }
						j++;
					}
				}
				double[][] graphVals = null;
				int cl = 0;
				try
				{
					// graphVals has the same shape as newData; for example, checking columns 1 and
					// 3 of a 5-row answer gives two series of five values.
					graphVals = new double[newData.length][newData[0].length];

					for (int iln = 0; iln < newData[0].length; iln++)
					{
						cl = iln;
						for (int co = 0; co < newData.length; co++)
						{
							String tmp = newData[co][iln].trim();
							String zero = "0";
							if (tmp.length() <= 0)
								tmp = zero;
							graphVals[co][iln] = Double.valueOf(tmp).doubleValue();
						}
					}
					// Series names are the checked columns' headers, in the same order as the
					// series.
					String[] graphHead = new String[maxCols];
					int m = 0;
					for (int i2 = 0; i2 < jchArr.length; i2++)
					{
						if (jchArr[i2].isSelected())
						{
							graphHead[m] = answerColumns[i2];
							m++;
						}
					}
		   			DrawCustLineChart(graphHead, graphVals, Title, clickedPane, jtLineTabTitle.getText());
				}
				catch (Exception e2)
				{
					MyPopup(1,"Data in column " + answerColumns[cl] + " not in proper format.\nPlease choose proper columns.");
					custLineChartDialog.setVisible(true);
				}
				custLineChartDialog.dispose();
				return;
        	} // else if (source == custLineOK)

			//--------------------------------------------------------------
        	else if (source == addBarChart) {
				// One flag is set and the others cleared before the dialog opens, because
				// buildCombo1 blocks while the user picks columns and the OK handler then reads
				// the flag.
				fromBarChart = true;
				fromPieChart = false;
				fromPlotChart = false;
				buildCombo1("Customized Bar Graph", cHdr);
				return;
        	} else if (source == addPieChart) {
				fromPieChart = true;
				fromBarChart = false;
				fromPlotChart = false;
				buildCombo1("Customized Pie Graph", cHdr);
				return;
        	} else if (source == addPlotChart) {
				fromPlotChart = true;
				fromBarChart = false;
				fromPieChart = false;
				buildCombo1("Customized Plot Graph", cHdr);
				return;
        	} else if (source == addLineChart) { // This is for adding line chart

				// remove already added items
				if (custLinePanel1.getComponentCount() > 0) {
					// Old boxes are removed, so the panel matches the current question's columns.
					custLinePanel1.removeAll();
				}

				// one check box per column
				jchArr = new eSwingCheckBox[cHdr.length];

				// add the check box to the panel
				for (int i1 = 0; i1 < cHdr.length; i1++) {
					// Boxes are labelled with the column index, such as 0, 1 or 2, not with header
					// names.
					jchArr[i1] = new eSwingCheckBox(new Integer(i1).toString(), false);
					custLinePanel1.add(jchArr[i1]);
				}
				custLineChartDialog.setVisible(true);
				return;

	       	} else if (source == print) {
				// Print and save act on the selected tab of clickedPane, set by the last popup
				// click; tabs that are not charts are ignored.
				Component comp = clickedPane.getSelectedComponent();
				if (comp instanceof eChart)
					((eChart) comp).printChart(MyFrame);
				return;
	       	} else if (source == save) {
				Component comp = clickedPane.getSelectedComponent();
				if (!(comp instanceof eChart))
					return;
				try
				{
					// The chart is painted into an offscreen image of its current size, which is
					// then written in GIF format.
					Image im = comp.createImage(comp.getSize().width, comp.getSize().height);
					Graphics g = im.getGraphics();
					if (g != null)
						comp.paint(g);

					// The selected tab's title is passed to NetworkUtilities.getFileOutStream; a
					// null stream skips writing.
					String title = clickedPane.getTitleAt(clickedPane.getSelectedIndex());

          			// get a OutputStream rather than filename
          			FileOutputStream fos = NetworkUtilities.getFileOutStream(
									JOptionPane.getFrameForComponent(basePanel), title);
          			if (fos != null) {
          				try {
              				new GifEncoder(im, fos).encode();
                  			fos.flush();
          				} finally {
                  			// The finally block closes the stream even when encoding fails; an
                  			// IOException then reaches the handler below.
                  			fos.close();
          				}
				  	}
				}
				catch (IOException ioe)
				{
					System.out.println("IO Exception");
			 	 }
				return;
			} //if
		} // action performed
    } // class WizAction


	/**
	* Method that will reveal the popups menu for modification or new information
	* addition.
	*/
	private void showPopup(int x, int y)
	{
		// make sure that a panel must have been clicked
		if (clickedQuestion == null) return;

		// Each popup reloads the answer of the last clicked question. Answers with at most one
		// column or at most one row get no popup at all.
		LxAnswer = clickedQuestion.getAnswer();

		if (LxAnswer.getColumncount() <= 1 || LxAnswer.getOutputRowCount() <= 1) {
			return;
		}

		// Save is enabled on any chart tab. Print also needs the chart's pie depth to be at most
		// 3, a check the depth 20 given to pie charts here does not pass.
		boolean bSave = false;
		boolean bPrint = false;
		if (clickedPane.getSelectedComponent() instanceof eChart) {
			bSave = true;
			bPrint = true;
			if (((eChart)clickedPane.getSelectedComponent()).getPieDepth() > 3) {
				bPrint = false;
			}
		}
		save.setEnabled(bSave);
		print.setEnabled(bPrint);

		// The menu is placed relative to this panel, which is why PopAction converts the click
		// coordinates.
		LxPopUp.show(this, x, y);
	}
	/**
	 * Tabbed pane under the last right or middle click. WizAction draws custom charts into it and
	 * prints or saves its selected tab.
	 */
	private JTabbedPane clickedPane = null;

	/**
	* Class that listens to mouse events generated. Popup menus are revealed based
	* on corresponding user input.
	*/
	static class PopAction extends MouseAdapter {

		private final PresentationPanel owner;
		PopAction(PresentationPanel owner){
			this.owner = owner;
		}
		/**
		 * Acts only on the release of a right or middle button with no other modifier, and only on
		 * tabbed panes. In tree mode, x is shifted by the tree view width to move roughly from
		 * pane coordinates to panel coordinates, ignoring the divider and borders.
		 */
		public void mouseReleased(MouseEvent me)
		{
			super.mouseReleased(me);
			int x;
			int y;
			if (owner.treeView != null)
			{
				x = me.getX() +	owner.treeView.getWidth();
				y = me.getY();
			}
			else {
				x = me.getX();
				y = me.getY();
			}
			if ((me.getModifiers() == 4 || me.getModifiers() == 8) && me.getSource() instanceof JTabbedPane)
			{
				// clickedPane must be set before showPopup, whose checks read its selected
				// component.
				owner.clickedPane = (JTabbedPane) me.getSource();
				owner.showPopup(x, y);
			}
		}
    } //PopAction


	//---------------------------------------------------------------
	// the class stored in the connection nodes of the tree for use
	// when a node is selected
	//---------------------------------------------------------------
	class ConnectionNode
	{
		private String sConName;
		private String sConId;

		public ConnectionNode(String conName, String conId)
		{
			sConName = conName;
			sConId = conId;
		}
		public String getId()
		{
			return sConId;
		}
		/**
		 * JTree labels a node with its user object's text, so connection nodes show the profile
		 * name or the event's code.
		 */
		public String toString()
		{
			return sConName;
		}
	}

	public void moveFolder(LxFolder source, LxFolder dest) {
	}

	/**
	 * Shows the card registered under t. CardLayout ignores names it does not know, so an unknown
	 * id leaves the current card in view.
	 */
	private void setQuestionTab(String t)
	{
		TabLayout.show(LxTabContainer, t);
	}

	/**
	 * Only leaves get custom icons. Question and event leaves use their identifier's icon when it
	 * has one, and a connection node without children gets criticalIcon; other nodes keep the open
	 * and closed icons set in createGui.
	 */
	static class MyTreeCellRenderer extends DefaultTreeCellRenderer
	{
		private final PresentationPanel owner;
		public MyTreeCellRenderer(PresentationPanel owner)
		{
			this.owner = owner;
		}
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
								   boolean expanded, boolean leaf, int row,
								   boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (leaf)
			{
	     		Object ot = ((DefaultMutableTreeNode)value).getUserObject();
				if (ot instanceof QuestionIdentifier) {
					ImageIcon icon = ((QuestionIdentifier)ot).getIconForEvent();
					if (icon != null)
					{
						setIcon(icon);
					}
				}
				else if (ot instanceof ConnectionNode)
				{
					setIcon(owner.criticalIcon);
				}
			}
			return this;
		}
	}

	/**
	* Method that creates the application based on where it is called.
	* @return An error message String on failure, "#stop#" when there is no
	* information to show,
	* <BR>or
	* <BR>the panel containing information on the specified output file in
	* presentation format
	* @see LxPortal
	*/
	public static Object makePanel(JFrame parent, String theFile, String host, boolean bCallerHasTree,
		LxmpConnection tcp, GenericApplet ga) {
		// The file argument reaches the constructor's name parameter and host its lxfile
		// parameter, so wrapDom receives http, the host and a slash followed by the file.
		String sDetails = null;
		PresentationPanel presPanel = null;

		try {
			presPanel = new PresentationPanel(parent, theFile, host, bCallerHasTree, tcp, ga);
		} catch (NullPointerException npe) {
			sDetails = "Null pointer exception while preparing output view.";
			npe.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			String msg = aioobe.getMessage();
			String moreD;

			if (msg != null) {
				moreD = "\nDetails: " + msg;
			}
			else {
				moreD = "";
			}

			sDetails = "Array index exception while preparing output view." + moreD;
			aioobe.printStackTrace();
		} catch (Exception e) {
			sDetails = e.getMessage();

			if (sDetails == null) {
				sDetails = "Exception while preparing output view.";
			}

			e.printStackTrace();
		}

		// A missing panel with no recorded exception still yields a message. A built panel whose
		// Loaded is false yields #stop#, meaning there is nothing to show.
		if (presPanel == null)  {
			if (sDetails == null) {
				sDetails = "Failed to create output view.";
			}
		} else if (!presPanel.Loaded) {
			sDetails = "#stop#";
		}

		// look for a detailed error message
		if (sDetails != null) {
			// Callers tell the outcomes apart by type: a String is a message or #stop#, and
			// anything else is the panel.
			return sDetails;
		}

		return presPanel;
	}
}
