import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * A Wizard to create connections.
 * The functionality of the wizard is dependent on a file 'connmeta.txt';
 * this file resides in the directory ChannelsStore of the server.
 * <pre>
 * Functionality requested on server:
 *   GetFile
 *   WriteFile
 *   RenameFileDir
 *   DeleteFile
 * </pre>
 */
public class ConnWizard extends eSwingApplet
                        implements ActionListener, TimerListener
{
	private long appletIndex;
	private Frame fr;
	private Container contentPane;
	private eSwingPanel paramPnl;
	private eSwingCheckBox jcbODBC;
	private LxActionListener lxal;
	private eDesktopListener edtl;
	private LxmpConnection lxmp;
	private LxFolder lxFld;
	private JScrollPane jsPane2;

	private UserChoices[] chArr;
	private UserChoices[] chEff;
	private UserChoices   chActive;
	private Object[][] objDetails;
	private Vector vDetails = new Vector();

	private ParamData pdTop;
	private ParamData pdTemplType;
	private ParamData pdTemplOS;

	private Profile prfNew;

	private static String title  = "Wizard";

	private CardLayout cardlayout;
	private JPanel MainPnl;
	private JPanel Sub1Pnl;

	private eSwingButPanel btnPnl;
	private eSwingComboBox esbList;
	private MyTableModel dtmCard1;
	private JTable jtCard1;
	private eSwingButton esbDel;
	private eSwingButton esbSearch;
	private eSwingButton esbAdd;
	private WrappingLabel wraplabel;
	private eSwingPanel busyPnl;
	private ParamModel dtmCard2;
	private JPanel jpCard2;
	private JTable jtCard2 = null;
	private eSwingTextField nameTextField;
	private ImageMsgPanel eslWait;

	private int AppWidth;
	private int AppHeight;

	private boolean bAddEnabled;
	private boolean bDelEnabled;
	private boolean bSearchEnabled;

	private JComponent[] Screen = new JComponent[6];

	private Cursor myCursor = null;
	private String curTemplate;
	private String curEnvironment;
	private boolean bDebugState;

	private eTimer eTmr = null;
	private eSwingProgressBar epb;
	private eSwingProgressBar epbTst;
	private int iTmrActive;

	private int iCard2Ht;
	private int iRowCnt;

	private static final String sFileName = "ChannelsStore/connmeta.txt";

	private static final String[] aHdrs = { "Description", "Value" };
		static private int[] iWidthHdr1 = { 100, 260 };

	private static final String[] aHdet = { "Type", "Parameter", "Selection(s)", "Actual Value" };
		static private int[] iWidthHdr2 = { 35, 100, 125, 140 };

	private Vector vHierarchy = new Vector();
	private Vector vAllParams = new Vector();

	private static final boolean TRACE_FUNCS = false;
	private static final boolean DEBUG_ACTIVE = false;
	private static final boolean SPEC_DEBUG_CODE = false;


    public void init() {
		edtl = getDesktopListener();
		appletIndex = getIndex();
		title = super.getTitle();
		setStyle(title);

		contentPane = getContentPane();

		int i;
		i = getBounds().width - 10;
		if (i > 440) {
			calcMaxWidth(iWidthHdr1, i - 70);
			calcMaxWidth(iWidthHdr2, i - 30);
		}

	    fr = LxPortal.parentFrame;
		lxal = getTreeMenuPane();
		lxFld = lxal.getCurrentSelection();
		lxFld.setFolderLocked(true);
		setFolder(lxFld);

		bDebugState = LsPars.DEBUG_MODE;

		String sErr = null;
		OutPost outp = lxal.getOutPost(lxFld);
		if (outp == null || outp.fetchUserID() != null) {
			if (lxFld.getPrevParent() != null) {
				sErr = "Connections cannot be added to objects in Recycle Bin";
			} else {
				switch (((Folder) lxFld).getFolderType()) {
					case 0:
					case 8:
					case 13:
						break;
					default:
						sErr = "Connections cannot be added to current node";
						break;
				}
			}
		} else {
			sErr = "Connect to remote server first before starting " + title;
		}
		if (sErr != null) {
			lxFld.setFolderLocked(false);
			doExit(0, sErr);
			return;
		}

//		Fetch connection parameter data
		lxmp = new LxmpConnection(outp);
		if (lxmp.getUserID() == null) {
			lxmp = new LxmpConnection();  // No user at the outpost: use a default connection
		}
		try {
			if (!lxmp.openLxmpConnection()) {
				doExit(0, "Failed to open LXMP connection");
				return;
			}
		} catch (Exception e) {
			doExit(0, "Exception while opening LXMP connection [" + e.getMessage() + "]");
			return;
		}
		try {
			chArr = makeChoices(sFileName);
		} catch (IOException e) {
			doExit(0, "Exception while reading " + sFileName + ".");
			return;
		}
		if (chArr == null) {
			doExit(0, "No choices available");
			return;
		}
		String[] sTDs = null;
		try {
			sTDs = TemplateList.getTemplates(lxmp);
		} catch (JHLException e) {
			doExit(0, "Exception while retrieving templates [" + e.getMessage() + "]");
			return;
		}
		if (sTDs == null) {
			doExit(0, "No template definitions available");
			return;
		}
		for (i = 0; i < sTDs.length; i++) {  // Mark available templates in chArr
			setTemplate(sTDs[i]);
		}

//		Select all active choices
		int j = 0;
		for (i = 0; i < chArr.length; i++) {
			if (chArr[i].isActive()) {
				j++;
			}
		}
		if (j <= 0) {
			doExit(0, "No choices available");
			return;
		}
		chEff = new UserChoices[j];
		int k = 0;
		for (i = 0; i < chArr.length; i++) {
			UserChoices ucSel = chArr[i];
			if (ucSel.isActive()) {
				chEff[k++] = ucSel;
			}
		}
		objDetails = new Object[0][aHdet.length];
		addGUI();
		for (i = 0; i < chEff.length; i++) {
			esbList.addItem(chEff[i].sDisplay);
		}
		btnPnl.setNextEnabled(true);
		btnPnl.setFinishEnabled(false);
		doLayout();
	}

	private void calcMaxWidth(int[] iWidth, int iMax) {
		int i;
		int iProd = 0;
		int iTot = 0;
		for (i = 0; i < iWidth.length; i++) {
			iTot += iWidth[i];
		}
		for (i = 0; i < iWidth.length; i++) {
			iWidth[i] *= iMax;
			iWidth[i] /= iTot;
			iProd += iWidth[i];
		}
		i = iMax - iProd;
		if (i > 0) {
			iWidth[iWidth.length-1] += i;
		}
	}

	private void doDbg(String sMesg) {
		if (bDebugState) {
			LxmpUtils.ConsMesg(sMesg);
		}
	}

	private void doTrc(String sMesg) {
		LxmpUtils.ConsMesg(sMesg);
	}

	private void traceEntry(String sFunc) {
		LxmpUtils.ConsMesg("Enter " + sFunc);
	}

	private void traceExit(String sFunc) {
		LxmpUtils.ConsMesg("Exit  " + sFunc);
	}

	private void addGUI() {

		setFont(new Font("Dialog", Font.PLAIN, 12));

		int iX, iY, iW, iH;

		iX = getBounds().x;
		iY = getBounds().y;
		iW = getBounds().width - 10;
		iH = getBounds().height - 10;
		AppWidth = iW;
		AppHeight = iH;

        MainPnl = new eSwingPanel(new BorderLayout(5, 0), false);
		MainPnl.setBounds(iX, iY, iW, iH - 0);

		Sub1Pnl = new eSwingPanel(iW, iH - 30, true);
		cardlayout = new CardLayout(5, 5);
        Sub1Pnl.setLayout(cardlayout);
        Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
        MainPnl.add(Sub1Pnl, BorderLayout.CENTER);

		btnPnl = new eSwingButPanel();
		btnPnl.setSize(iW, 25);
		btnPnl.addSwingButPanelListener(this);
        MainPnl.add(btnPnl, BorderLayout.SOUTH);

        addCards(iW - 30, iH - 35);

        contentPane.add(MainPnl);

	}
  /**
   * Timer event processor
   */
	public void timerTicked(String sName) {
		if (eTmr != null) {
			if (sName.equals("sg2")) {
				if (epb.isComplete()) {
					eTmr.stop();
				} else {
					iTmrActive++;
					epb.progress(iTmrActive);
				}
			} else {
				if (epbTst.isComplete()) {
					eTmr.stop();
				} else {
					iTmrActive++;
					epbTst.progress(iTmrActive);
				}
			}
		}
	}

	private void addCards(int iWidth, int iHeight) {

		String sMesg1 = "This wizard will guide you through the process of creating connections.\n" +
						"The first step is to select a connector type. When selected, a previously defined environment can be chosen.\n" +
						"Upon request, the wizard will search for available environments on the target server.\n" +
						"If necessary, you can edit one of the available choices or manually enter your choice.\n" +
						"Once the environment is defined, the wizard will search for all known relevant parameter values necessary to build a valid connection.";
		ImageMsgPanel msgMesg1 = new ImageMsgPanel(null, sMesg1, iWidth, 150);

		eSwingPanel topPnl = new eSwingPanel(false);
		Screen[0] = topPnl;
		topPnl.add(msgMesg1, BorderLayout.NORTH);

		eSwingPanel topPnl1 = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 10), false);
		topPnl1.setSize(iWidth, 60);

		eSwingLabel sLabel1 = new eSwingLabel("Available Connector Types", 140, 23);
		topPnl1.add(sLabel1);

		esbList = new eSwingComboBox(120, 23);
		topPnl1.add(esbList);

		topPnl.add(topPnl1, BorderLayout.CENTER);

	//	Card 2: use EnvironmentList
		String sMesg2 = "Use the Search button to find new environments.  They will be added to already known environments.\n" +
						"For new environments: add a convenient description. Make any change to description or value as required.";
		ImageMsgPanel msgMesg2 = new ImageMsgPanel(null, sMesg2, iWidth - 10, 80);

		JPanel eslPnl = new JPanel(new BorderLayout(5, 5));
		Screen[1] = eslPnl;
		eslPnl.add(msgMesg2, BorderLayout.NORTH);

		JPanel pBut3L = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		JPanel pButs3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		pButs3.setSize(iWidth, 30);

		jcbODBC = new eSwingCheckBox("Use ODBC", false);
		jcbODBC.setToolTipText("Use ODBC instead of native interface.");
		pBut3L.add(jcbODBC);

		esbSearch = new eSwingButton("Search");
		esbSearch.setToolTipText("Search for new environment(s)");
		esbSearch.addActionListener(this);
		pButs3.add(esbSearch);

		esbAdd = new eSwingButton("Add");
		esbAdd.setToolTipText("Add a row manually");
		esbAdd.addActionListener(this);
		pButs3.add(esbAdd);

		esbDel = new eSwingButton("Delete");
		esbDel.setToolTipText("Delete selected environment");
		esbDel.addActionListener(this);
		pButs3.add(esbDel);

		JPanel pSt3 = new JPanel(new BorderLayout(0, 0));
		pSt3.add(pBut3L, BorderLayout.WEST);
		pSt3.add(pButs3, BorderLayout.EAST);

		JPanel jp3 = new JPanel();
		buildTable(jp3);
		eslPnl.add(jp3, BorderLayout.CENTER);
		eslPnl.add(pSt3, BorderLayout.SOUTH);

	//	Card 3: busy screen
		busyPnl = new eSwingPanel(new BorderLayout(10, 10), false);
		String sMesg3 = "A request is sent to the server to fetch parameter values for the specified environment. " +
						"This process can take some time depending on the type of interface being investigated. " +
						"When ready, you will see the retrieved parameter settings and you can make further selections.\n\n\n" +
						"Please wait...";
		ImageMsgPanel msgMesg3 = new ImageMsgPanel (null, sMesg3, iWidth - 50, 125);
		busyPnl.add(msgMesg3, BorderLayout.NORTH);
		JPanel pWrap3 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		wraplabel = new WrappingLabel (" ");
		wraplabel.setSize(iWidth - 50, 40);
		pWrap3.add(wraplabel);
		busyPnl.add(pWrap3, BorderLayout.SOUTH);


		JPanel jpr3 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		epb = new eSwingProgressBar(300, 25);
		epb.setStepColor(java.awt.Color.blue);
        jpr3.add(epb);
		busyPnl.add(jpr3, BorderLayout.CENTER);
		Screen[2] = busyPnl;

	//	Screen[3]: See makeDetailsScreen

	//	Support screen for connection name

		String sMesg5 = "The final step is to enter a name for this connection. " +
						"Thereafter, click the Next button. The entered name will be checked for uniqueness.\n" +
						"When everything is OK, the connection will be created and tested.";
		ImageMsgPanel msgMesg5 = new ImageMsgPanel(null, sMesg5, iWidth, 90);
		msgMesg5.setLayout(new FlowLayout(FlowLayout.CENTER));
		eSwingPanel sNamePnl = new eSwingPanel(false);
		Screen[4] = sNamePnl;

		sNamePnl.add(msgMesg5, BorderLayout.NORTH);

		JPanel pCard5 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		eSwingLabel sLabel5 = new eSwingLabel("Connection Name");
		pCard5.add(sLabel5);
		nameTextField = new eSwingTextField("", 120, 23);
		nameTextField.setToolTipText("Enter a name for this connection");
		pCard5.add(nameTextField);
		sNamePnl.add(pCard5, BorderLayout.CENTER);

		Sub1Pnl.add("Screen[0]", topPnl);
        Sub1Pnl.add("Screen[1]", eslPnl);
        Sub1Pnl.add("Screen[2]", busyPnl);

		makeDetailsScreen(true);

		Sub1Pnl.add("Screen[4]", sNamePnl);

	//	Test page
		eSwingPanel tmpPnl = new eSwingPanel(new BorderLayout(10, 10), false);
		String sMesg6 = "A request is sent to the server to validate the specified parameter values. " +
						"This process can take some time depending on the type of interface being investigated. " +
						"When the target interface doesn't respond within 60 seconds, the test will prematurely terminated.";
		ImageMsgPanel msgTmp6 = new ImageMsgPanel (null, sMesg6, iWidth - 50, 75);
		tmpPnl.add(msgTmp6, BorderLayout.NORTH);

		String sMesg7 = "Please wait...";
		eslWait = new ImageMsgPanel (null, sMesg7, iWidth - 50, 55);
		tmpPnl.add(eslWait, BorderLayout.CENTER);

		JPanel jpr6 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        jpr6.setPreferredSize(new Dimension(iWidth - 50, 150));
		epbTst = new eSwingProgressBar(300, 25);
		epbTst.setStepColor(java.awt.Color.blue);
        jpr6.add(epbTst);
		tmpPnl.add(jpr6, BorderLayout.SOUTH);

		Screen[5] = tmpPnl;

		Sub1Pnl.add("Screen[5]", tmpPnl);

		cardlayout.first(Sub1Pnl);

		btnPnl.setBackEnabled(false);
		btnPnl.setNextEnabled(false);
		btnPnl.setFinishEnabled(false);
	}

	private void makeDetailsScreen(boolean bRemove) {

        int iWidth = AppWidth - 30;

		if (paramPnl != null) {
			Sub1Pnl.remove(paramPnl);
		}
		paramPnl = new eSwingPanel(new BorderLayout(10, 10), false);

		String sMesg = "Please select or enter all mandatory parameter values." +
					   "\nWhen applicable, select or edit optional parameter values.";
		if (!bRemove) {
			sMesg = "When necessary, enter parameter values.";
		}
		ImageMsgPanel msgMesg = new ImageMsgPanel(null, sMesg, iWidth - 50, 50);
		paramPnl.add(msgMesg, BorderLayout.NORTH);

		buildParamDetails();

		paramPnl.add(jpCard2, BorderLayout.CENTER);

		Screen[3] = paramPnl;

		Sub1Pnl.add("Screen[3]", paramPnl);
	}

  /**
   * Set the models and value matrix of the tables in card 2 in accordance
   * with the specifications in the User Choices class that is referenced.
   */
	private void updateTable(UserChoices uc, int curRow) {

		String[][] sMatr = null;
		String[] aHdrUse = aHdrs;
		bSearchEnabled = false;
		if (uc != null) {
			sMatr = uc.getValueMatrix();
			switch (uc.getODBC()) {
				case 2:
					jcbODBC.setVisible(true);
					jcbODBC.setSelected(true);
					jcbODBC.setEnabled(false);
				break;
				case 3:
					jcbODBC.setVisible(true);
					jcbODBC.setSelected(uc.getODBCactive());
					jcbODBC.setEnabled(true);
				break;
				default:
					jcbODBC.setVisible(false);
					jcbODBC.setSelected(false);
					jcbODBC.setEnabled(false);
				break;
			}
			if (!uc.isOSlike()) {
				bSearchEnabled = true;
			}
			String sHdr = uc.getHeader();
			if (sHdr != null) {
				aHdrUse = new String[2];
				aHdrUse[0] = aHdrs[0];
				aHdrUse[1] = sHdr;
			}
		}
		if (sMatr == null) {
			sMatr   = new String[0][2];
		}
		bAddEnabled = true;
		bDelEnabled = (sMatr.length > 0);

		esbAdd.setEnabled(bAddEnabled);
		esbDel.setEnabled(bDelEnabled);
		esbSearch.setEnabled(bSearchEnabled);

		dtmCard1.setFriend(uc);
		dtmCard1.setDataVector(sMatr, aHdrUse);
	    dtmCard1.fireTableDataChanged();
		TableView.calcColumnSizes(jtCard1, iWidthHdr1);

		int i = curRow;
		if (sMatr.length == 1) {
			i = 0;
		} else if (i < 0 || i >= sMatr.length) {
			return;
		}
		jtCard1.setRowSelectionInterval(i, i);
		TableView.scrollToVisible(jtCard1, i, 0);
	}

  /**
   * Build a GUI with a table in the given container; the table starts empty.
   */
	private void buildTable(JPanel tablePanel)  {

        int iWidth = AppWidth;
        int iHeight = Sub1Pnl.getHeight() - 65 - 30 - 80;

		dtmCard1 = new MyTableModel(this);
		jtCard1 = new JTable(dtmCard1);
		jtCard1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );
		jtCard1.setPreferredScrollableViewportSize(new Dimension(iWidth - 50, iHeight));
		jtCard1.getTableHeader().setReorderingAllowed(false);
		jtCard1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtCard1.setCellSelectionEnabled(false);
		jtCard1.setRowSelectionAllowed(true);
		jtCard1.setEditingRow(0);

		updateTable(null, -1);

		JScrollPane jsPane = new JScrollPane(jtCard1);
        jsPane.setPreferredSize(new Dimension(iWidth - 50, iHeight - 30));
		jsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		tablePanel.add(jsPane);

	}

	private void buildParamDetails() {

        int iWidth = AppWidth;
        int iHeight = Sub1Pnl.getHeight() - 75 - 40;

		jpCard2 = new JPanel(new BorderLayout());

		dtmCard2 = new ParamModel(this);
		jtCard2 = new ParamTable(dtmCard2);
		jtCard2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );
		jtCard2.setPreferredScrollableViewportSize(new Dimension(iWidth - 50, iHeight));
		jtCard2.getTableHeader().setReorderingAllowed(false);
		jtCard2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtCard2.setCellSelectionEnabled(false);
		jtCard2.setRowSelectionAllowed(true);
		jtCard2.setEditingRow(0);

		jtCard2.setRowHeight(21);

		if (objDetails == null) {
			objDetails = new Object[0][aHdet.length];
		}
		jsPane2 = new JScrollPane(jtCard2);
        jsPane2.setPreferredSize(new Dimension(iWidth - 50, iHeight));
		jsPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jpCard2.add(jsPane2, BorderLayout.CENTER);
		iCard2Ht = iHeight;
	}

	private String reportError(int iKind, String sRem, String sHead, String sTail) {
		String sErr = null;
		String sLoc = "environment";
		if (iKind == 1) {
			sLoc = "template";
		}
		if (sTail == null) {
			LxmpError lxErr = lxmp.getErrorInfo();
			if (lxErr == null) {
				sTail = "invalid specification.";
			} else {
				if (lxErr.Comp.equals("LCM")) {
					String sStr = null;
					String sCode = lxErr.Code;
					if (sCode.equals("500")) {
						sStr = "target interface not available";
						if (lxErr.Details != null) {
							String sDetails = lxErr.Details.Text;
							if (sDetails.startsWith("DB-Library: ")) {
								sDetails = sDetails.substring(12);
								StringTokenizer st = new StringTokenizer(sDetails, ".");
								if (st.countTokens() >= 2) {
									String sSeg1 = st.nextToken().trim();
									sSeg1 += "\n" + st.nextToken().trim();
									return "Error while processing " + sLoc + " " + sRem + ".\n" + sSeg1;
								}
							}
						}
					} else if (sCode.equals("38") || sCode.equals("106")) {
						sStr = lxErr.Text;
					} else if (sCode.equals("66")) {
						return "Connector interface not available.";
					}
					if (sStr != null) {
						return "Error while processing " + sLoc + " " + sRem + ".\n" +
								"Details: " + sStr;
					}
					sTail = lxErr.Text;
				} else {
					sTail = lxErr.toString();
				}
			}
		}
		sErr = sHead + " while processing " + sLoc + " " + sRem + ".\n" +
				"Reason: " + sTail;
		return sErr;
	}

  /** 
   * Ask the server for the available environments of the active connector type.
   */
	private String performSearch() {
		String sErr = null;
		String sHdr = null;
		char[] dsep = new char[1];
		int iODBC = 0;
		if (jcbODBC.isSelected()) {
			iODBC = 1;
		}
		chActive.setODBCactive(iODBC);
		String sRem1 = chActive.getTemplate(iODBC);
		String[] aFile = null;
		try {
			String sVal = lxmp.LCM_GetEnvironmentValues(sRem1);
			if (sVal == null) {
				if (lxmp.getErrorInfo() == null) {
					return "No environment for " + chActive.sDisplay + " could be determined";
				} else {
					return reportError(0, sRem1, "LXMP error", null);
				}
			} else {
				aFile = LxmpUtils.fileReadintoString(lxmp, sVal);
			}
		} catch (IOException e) {
			return reportError(0, sRem1, "IO exception", e.getMessage());
		} catch (JHLException e) {
			return reportError(0, sRem1, "JHL exception", e.getMessage());
		}

		if (aFile != null && aFile.length > 0) {
			StringTokenizer st = new StringTokenizer(aFile[0], "=");
			if (st.countTokens() > 1) {
				sHdr = st.nextToken().trim();
				chActive.setHeader(sHdr);
				sHdr += "=";
			}
			int iNew = 0;
			dsep[0] = '\u0019';  // Separates value and description
			String sSep = new String(dsep);
			for (int i = 0; i < aFile.length; i++) {
				String sVal = aFile[i];
				if (sHdr != null) {
					sVal = sVal.substring(sHdr.length());
				}
				sVal = sVal.trim();
				String sDescr = null;
				int ix = sVal.indexOf(sSep);
				if (ix > 0) {
					sDescr = sVal.substring(ix + 1);
					sVal   = sVal.substring(0, ix);
				}
				if (chActive.addValue(sVal, sDescr)) {
					iNew++;
				}
			}
			if (iNew <= 0) {
				return "No new environments detected.";
			} else {
				updateTable(chActive, -1);
			}
		} else {
			return "No definitions found";
		}

		return sErr;
	}

	private void addDebugParams(Vector vParams) {
		if (chActive.isOSlike()) {
			vParams.addElement(new ParamData("XYZ1", "select 01", "mb", "d"));
			vParams.addElement(new ParamData("XYZ2", "Select 01", "ab", "d"));
			vParams.addElement(new ParamData("XYZ3", "xyz 03", "mp", "d"));
		}
	}

	private Vector storeTemplateParams(String sData) {
		Vector vParams = new Vector();
		char[] dsep = new char[1];
		dsep[0] = '\u0001';
		String sSep1 = new String(dsep);
		dsep[0] = '\u0002';
		String sSep2 = new String(dsep);
		StringTokenizer st0 = new StringTokenizer(sData, sSep1);
		String sPar, sAtt0, sAtt1, sEnt;
		while (st0.hasMoreTokens()) {
			sEnt = st0.nextToken();
			StringTokenizer st1 = new StringTokenizer(sEnt, sSep2);

			sAtt0 = st1.nextToken();
			sAtt1 = st1.nextToken();
			sEnt  = st1.nextToken();
			sPar  = sEnt.substring(0, sEnt.indexOf("="));
			sEnt  = sEnt.substring(sEnt.indexOf("=") + 1);
			vParams.addElement(new ParamData(sPar, sEnt, sAtt0, sAtt1));
		}
		return vParams;
	}

	private String readTemplate(String sRem1) {

		String sData = null;
		String sErr = null;
		try {
			String sVal = lxmp.LCM_GetTemplate(sRem1);
			if (sVal == null) {		// Error
				sErr = reportError(1, sRem1, "LXMP error", null);
			} else {
				sData = LxmpUtils.fileReadString(lxmp, sVal);
			}
		} catch (IOException e) {
			sErr = reportError(1, sRem1, "IO exception", e.getMessage());
		} catch (JHLException e) {
			sErr = reportError(1, sRem1, "JHL exception", e.getMessage());
		}
		if (sErr == null) {
			if (sData == null || sData.length() <= 0) {
				sErr = "Failed to retrieve data of template " + sRem1;
			} else {
				chActive.params = storeTemplateParams(sData);
			}
		}

		return sErr;
	}

	private void enableButtons(boolean bVal) {
		btnPnl.setBackEnabled(bVal);
		btnPnl.setNextEnabled(bVal);
		btnPnl.setCancelEnabled(bVal);
		if (!bVal) {
			bAddEnabled    = esbAdd.isEnabled();
			bDelEnabled    = esbDel.isEnabled();
			bSearchEnabled = esbSearch.isEnabled();
			esbAdd.setEnabled(false);
			esbDel.setEnabled(false);
			esbSearch.setEnabled(false);
		} else {
			esbAdd.setEnabled(bAddEnabled);
			esbDel.setEnabled(bDelEnabled);
			esbSearch.setEnabled(bSearchEnabled);
		}
		btnPnl.doLayout();
	}

  /**
   * Check the selected environment on card 2 and read the matching template.
   * @return error message or null when everything is OK
   */
	private String conditionsCard2() {

		int iRow = jtCard1.getSelectedRow();
		if (iRow < 0) {
			String sMesg = "Please select a row to process";
			if (jtCard1.getRowCount() <= 0) {
				sMesg = "Please define an environment";
			}
			return sMesg;
		}
		String sEnv = (String) jtCard1.getValueAt(iRow, 1);
		if (sEnv != null) {
			sEnv = sEnv.trim();
			if (sEnv.length() <= 0) {
				sEnv = null;
			}
		}
		if (sEnv == null) {
			return "Please specify a value in the selected row";
		}
		curEnvironment = sEnv;

		int iODBC = 0;
		if (jcbODBC.isSelected()) {
			iODBC = 1;
		}
		chActive.setODBCactive(iODBC);
		curTemplate = chActive.getTemplate(iODBC);

		return readTemplate(curTemplate);
	}

	private String prepareScreen3() {
		String sErr;
		curTemplate = chActive.getTemplate(0);
		sErr = readTemplate(curTemplate);
		if (sErr == null) {
			pdTemplOS = chActive.mTemplType;  // the types of this choice's template
			if (pdTemplOS == null) {
				sErr = getOsTemplateType("OS");
				if (sErr != null) {
					return sErr;
				}
				chActive.mTemplType = pdTemplOS;
			}
			if (pdTemplOS != null) {
				if (chActive.params == null) {
					chActive.params = new Vector();
				}
				chActive.params.addElement(pdTemplOS);
			}
			pdTop = null;
			prepareDetails(false);
		}
		return sErr;
	}

	private boolean paramPresent(String sName, Vector vParams) {
		boolean bFound = false;
		if (vParams != null && vParams.size() > 0) {
			for (int i = 0; i < vParams.size(); i++) {
				if (((ParamData) vParams.elementAt(i)).sName.equals(sName)) {
					return true;
				}
			}
		}
		return bFound;
	}

	private void buildHierarchy(String sParent, String sChild) {
		int i, j;
		Object[] oEntry;
		Vector  vChild;
		for (i = 0; i < vHierarchy.size(); i++) {
			oEntry = (Object[]) vHierarchy.elementAt(i);
			if ((((String) oEntry[0]).equals(sParent))) { // Parent found: add child
				vChild = (Vector) oEntry[1];
				for (j = 0; j < vChild.size(); j++) {
					if ((((String) vChild.elementAt(j)).equals(sChild))) {
						return;
					}
				}
				vChild.addElement(sChild);
				return;
			}
		}
		vChild = new Vector();
		vChild.addElement(sChild);
		oEntry = new Object[2];
		oEntry[0] = sParent;
		oEntry[1] = vChild;
		vHierarchy.addElement(oEntry);
	}

	private Vector getHierarchy(String sParent) {
		Vector vChild = null;
		int i;
		Object[] oEntry;
		for (i = 0; i < vHierarchy.size(); i++) {
			oEntry = (Object[]) vHierarchy.elementAt(i);
			if ((((String) oEntry[0]).equals(sParent))) { // Parent found
				vChild = (Vector) oEntry[1];
				break;
			}
		}
		return vChild;
	}

	private void printHierarchy() {
		int i, j;
		Object[] oEntry;
		String sParent;
		Vector vChild;
		String sChild;
		for (i = 0; i < vHierarchy.size(); i++) {
			oEntry = (Object[]) vHierarchy.elementAt(i);
			sParent = (String) oEntry[0];
			doTrc("\n++ Parent " + sParent + ":");
			vChild = (Vector) oEntry[1];
			for (j = 0; j < vChild.size(); j++) {
				sChild = (String) vChild.elementAt(j);
				doTrc("\t" + sChild);
			}
		}
	}

	private String prepareCard2(String sTemp, String sVal) {
		String sErr = null;
		String[] aFile = null;
		myCursor = LxPortal.LxCursor;
		int iWait = chActive.getDelay();
		if (iWait > 0) {
			eTmr = new eTimer("sg2", 1000);
			eTmr.addTimerListener(this);
			epb.reset();
			epb.setStep(iWait);
			iTmrActive = 0;
			eTmr.start();
			epb.setVisible(true);
		}
		fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			String sFile = lxmp.LCM_GetEnvironmentDetails(sTemp, sVal);
			if (sFile == null) {
				sErr = reportError(2, sVal, "LXMP error", null);
			} else if (sFile.equals("#empty#")) {
				aFile = new String[1];
				aFile[0] = null;
				if (chActive.mTemplType == null) {
					ParamData pdSav = this.pdTemplOS;
					sErr = getOsTemplateType(sTemp);
					if (sErr != null) {
						reportError(2, sVal, "LXMP error", null);
					} else {
						chActive.mTemplType = this.pdTemplOS;
					}
					this.pdTemplOS = pdSav;
				}
				if (chActive.mTemplType != null) {
					pdTemplType = chActive.mTemplType;
					if (chActive.params == null) {
						chActive.params = new Vector();
					}
					chActive.params.addElement(chActive.mTemplType);
				}
			} else {
				aFile = LxmpUtils.fileReadintoString(lxmp, sFile);
			}
		} catch (IOException e) {
			sErr = reportError(2, sVal, "IO exception", e.getMessage());
		} catch (JHLException e) {
			sErr = reportError(2, sVal, "JHL exception", e.getMessage());
		}
		if (myCursor != null) {
			fr.setCursor(myCursor);
			myCursor = null;
		}
		if (eTmr != null) {
			eTmr.stop();
			eTmr = null;
			epb.setComplete();
		}
		if (sErr == null) {
			if (aFile == null || aFile.length <= 0) {
				sErr = "Failed to fetch environment data for " + sVal;
			}
		}
		if (sErr != null) {
			enableButtons(true);
			btnPnl.setNextEnabled(false);
			return sErr;
		}

		wraplabel.setTextValue("Parameters and values retrieved, storing internally");
		wraplabel.doLayout();

//		Build a tree of parameters; a leading control character in a line gives its level
		int i, j, k;
		char cLev = 0;
		ParamData pdCur = null;
		ParamData pdParent = null;
		ParamData pdChild;
		Object[] oValue;
		String  sLine;
		Vector  vCur = new Vector();  // Current parameter for each level
		String sVal_s = chActive.getHeader();
		if (sVal_s == null) {
			sVal_s = "???";
		}
		pdTop = chActive.findParam(sVal_s, null);
		if (pdTop != null) {
			pdTop.addValue(sVal);
			pdTop.bUsed = true;
			pdTop.sType = "*";
		} else {
			LxmpUtils.DebgMesg("top definition not found: sVal = " + sVal_s +
					"; curName = " + sVal);
		}
		vHierarchy.removeAllElements();
		vAllParams.removeAllElements();
		for (int ms = 0; ms < chActive.params.size(); ms++) {
			vAllParams.addElement(chActive.params.elementAt(ms));
		}
		if (aFile == null) {
			aFile = new String[0];
		}
		for (i = 0; i < aFile.length; i++) {
			sLine = aFile[i];
			if (sLine == null) {
				continue;
			}
			char cFirst = sLine.charAt(0);
			char cSplit = 0;
			if (cFirst < ' ') {
				sLine = sLine.substring(1);
				cSplit = cFirst;
				if (cSplit >= 11) {
					switch (cSplit) {
						case 11:
							cSplit = 4;
						break;
						case 12:
							cSplit = 5;
						break;
						case 14:
							cSplit = 6;
						break;
						default:
						break;
					}
				}
			}
			sLine = sLine.trim();
			doDbg("++ input [" + (int) cSplit + ", " + (int) cLev + "] - " + sLine);
			j = sLine.indexOf('=');
			if (j <= 0) {
				LxmpUtils.DebgMesg("SysView line skipped [separator = missing]: " + aFile[i]);
				continue;
			}
			String sVal0 = sLine.substring(j + 1);
			String sSplit = sLine.substring(0, j);
			if (cSplit < cLev) {	// Back to a higher level
				pdCur = (ParamData) vCur.elementAt(cSplit);
				char cKeep = cSplit;
				if (cSplit == 0) {
					cKeep = 1;
				}
				while (vCur.size() > cKeep) {
					vCur.removeElement(vCur.lastElement());
				}
				cLev = cSplit;
				if (cLev > 0) {
					pdParent = (ParamData) vCur.elementAt(cLev - 1);
				} else {
					pdParent = null;
				}
			}
			ParamData pdWrk = chActive.findParam(sSplit, pdCur);
			if (pdWrk == null) {
				pdWrk = new ParamData(sSplit, null, "?", "?");
				chActive.params.addElement(pdWrk);
			}
			if (cSplit == cLev) {
				if (pdWrk.equals(pdCur)) {
					pdWrk.addValue(sVal0);	 // add value to existing data
					doDbg("+1 param [" + (int) cSplit + ", " + (int) cLev + "] - pdCur: " + pdCur);
					continue;
				}
				if (pdParent == null) {
					pdCur = pdWrk;
					pdCur.addValue(sVal0);
					doDbg("+2 param [" + (int) cSplit + ", " + (int) cLev + "] - pdCur: " + pdCur);
					if (cSplit == 0 && vCur.size() > 0) {
						vCur.removeAllElements();
					}
					vCur.addElement(pdCur);
					continue;
				}
			}
			if (pdParent != null) {
				ParamData pdCld = pdParent.findChild(sSplit);
				if (pdCld != null) {
					pdCur = pdCld;
					pdCur.addValue(sVal0);
					doDbg("+1V param [" + (int) cSplit + ", " + (int) cLev + "] - pdCur:    " + pdCur);
					doDbg("+2V param [" + (int) cSplit + ", " + (int) cLev + "] - pdParent: " + pdParent);
					continue;
				}
			}
			ParamData pdNxt = (ParamData) pdWrk.clone();
			pdNxt.iLevel = cSplit;
			pdNxt.addValue(sVal0);
			doDbg("+3 param [" + (int) cSplit + ", " + (int) cLev + "] - pdCur:    " + pdCur);
			doDbg("+4 param [" + (int) cSplit + ", " + (int) cLev + "] - pdChild:  " + pdNxt);
			if (cSplit > cLev) {
				pdParent = pdCur;
				doDbg("+5 param [" + (int) cSplit + ", " + (int) cLev + "] - pdParent: " + pdParent);
				vCur.addElement(pdNxt);
				cLev = cSplit;
			}
			String sPt = "???";
			if (pdParent != null) {
				pdParent.addChild(pdNxt);
				sPt = pdParent.sName;
			}
			pdCur = pdNxt;
			doDbg("+6 param [" + (int) cSplit + ", " + (int) cLev + "] - pdCur:    " + pdCur);
			doDbg("+7 param [" + (int) cSplit + ", " + (int) cLev + "] - pdParent: " + pdParent);
			if (!pdNxt.bSpecial && !pdNxt.sName.equals("ERROR")) {
				buildHierarchy(sPt, pdNxt.sName);
			}
		}
//		Give every value of a parameter the children known for that parameter
		Vector vChild;
		String sChild;
		for (i = 0; i < vAllParams.size(); i++) {
			pdParent = (ParamData) vAllParams.elementAt(i);
			pdParent.iSelected = 0;
			if (pdParent.values.size() <= 0 && !pdParent.bUsed) {
				pdParent.addValue(" ");
				if (pdParent.bMandatory) {
					pdParent.bEditable = true;
				}
			}
			vChild = getHierarchy(pdParent.sName);
			if (vChild != null) {
				for (j = 0; j < vChild.size(); j++) {
					sChild = (String) vChild.elementAt(j);
					for (k = 0; k < pdParent.values.size(); k++) {
						oValue = (Object[]) pdParent.values.elementAt(k);
						if (oValue == null) {
							doDbg("++ null object at index " + k + " for " + pdParent.sName);
						} else if (oValue[2] != null && paramPresent(sChild, (Vector) oValue[2])) {
							doDbg("++ " + sChild + " already child of " + pdParent.sName);
						} else {
							pdChild = chActive.findParam(sChild, null);
							if (pdChild == null) {
								doDbg("+8 param [" + sChild + "]; not found for " + pdParent.sName);
							} else {
								doDbg("++ " + sChild + " added to " + pdParent.sName);
								pdCur = (ParamData) pdChild.clone();
								pdCur.iLevel = pdParent.iLevel + 1;	// Adjust level
								pdCur.addValue(" ");
								if (pdCur.bMandatory) {
									pdCur.setError("No value for mandatory parameter " + sChild +
											" could be determined." +
											"\nPlease adjust selection for " + pdParent.sName + ".", 0);
									pdParent.setError("Invalid selection [no value for parameter " + pdCur.sName + "]", k);
								}
								if (oValue[2] == null) {
									oValue[2] = new Vector();
								}
								((Vector) oValue[2]).addElement(pdCur);
							}
						}
					}
				}
			}
		}
		for (i = 0; i < vAllParams.size(); i++) {
			pdParent = (ParamData) vAllParams.elementAt(i);
			if (!pdParent.bIsBoolean && !pdParent.bMandatory
					&& !pdParent.bSpecial && pdParent.values != null && pdParent.values.size() > 1) {
				pdParent.addClearValue();
			}
		}
		prepareDetails(true);
		return null;
	}

	private void prepareDetails(boolean bRemove) {

		makeDetailsScreen(bRemove);

		pdTemplType = null;  // Will be detected later
		vDetails = prepareRows();
		if (vDetails == null || vDetails.size() <= 0) {
			objDetails = new Object[0][aHdet.length];
			vDetails = new Vector();
		} else {
			objDetails = buildMatrix(vDetails);
			if (objDetails != null) {
				int iSz = (jtCard2.getRowHeight() + jtCard2.getRowMargin() + 2) * (objDetails.length + 1);
				iSz += 12;
				int iWd = jsPane2.getWidth();
				if (iSz > jsPane2.getHeight()) {
					iSz = iCard2Ht;
				}
				jsPane2.setPreferredSize(new Dimension(iWd, iSz));
			}
		}
		TableColumnModel columnModel = jtCard2.getColumnModel();
		dtmCard2.fireTableDataChanged();
		dtmCard2.fireTableStructureChanged();

		for (int i = 0; i < iWidthHdr2.length; i++) {
			columnModel.getColumn(i).setPreferredWidth(iWidthHdr2[i]);
		}
		columnModel.getColumn(2).setCellEditor(new MyTableCellEditor());
		columnModel.getColumn(3).setCellEditor(new MyTableCellEditor());
		jtCard2.doLayout();

		cardlayout.show(Sub1Pnl, "Screen[3]");
		enableButtons(true);
		if (objDetails == null) {
			btnPnl.setNextEnabled(false);
		}
	}

	private Object[][] buildMatrix(Vector vPar) {
		int iX, iY;
		ParamData pdWrk;

		Object[][] oMatr = new Object[vPar.size()][aHdet.length];
		for (iX = 0; iX < vPar.size(); iX++) {
			pdWrk = (ParamData) vPar.elementAt(iX);
			doDbg(" +1 buildMatrix.iX = " + iX + ": " + pdWrk);
			String sParam = pdWrk.sName;
			if (pdTemplType == null && sParam.equals("Q_TYPE")) {
				sParam = "Interface";
				pdTemplType = pdWrk;
			}
			oMatr[iX][0] = pdWrk.sType;
			oMatr[iX][1] = sParam;
			Object[] val = null;
			if (pdWrk.values.size() > 0 && pdWrk.iSelected >= 0 && pdWrk.iSelected < pdWrk.values.size()) {
				val = (Object[]) pdWrk.values.elementAt(pdWrk.iSelected);
			}
			if (pdWrk.bPassWord) {
				pdWrk.jpfValue = new JPasswordField("");
				pdWrk.jpfValue.setPreferredSize(new Dimension(iWidthHdr2[3], 23));
				pdWrk.jpfValue.setEditable(true);
				if (val != null) {
					pdWrk.jpfValue.setText((String) val[0]);
				}
				oMatr[iX][3] = pdWrk.jpfValue;
			} else {
				pdWrk.jtfValue = new JTextField("");
				pdWrk.jtfValue.setPreferredSize(new Dimension(iWidthHdr2[3], 23));
				if (val != null) {
					String sVal = (String) val[1];
					if (sVal.equals("<clear>")) {
						sVal = " ";
					}
					pdWrk.jtfValue.setText(sVal);
				}
				boolean bChange = pdWrk.bEditable;
				if (!bChange) {
					bChange = true;
					if (pdWrk.bMandatory && val != null && pdWrk.bSystemValue) {
						bChange = false;
					} else if (pdWrk.getErrorMsg(-1) != null) {
						bChange = false;
					} else if (pdWrk.bIsBoolean) {
						bChange = false;
					}
					pdWrk.bEditable = bChange;
				}
				pdWrk.jtfValue.setEditable(bChange);
				oMatr[iX][3] = pdWrk.jtfValue;
			}
			oMatr[iX][2] = "";
			if (val != null) {
				if (pdWrk.values.size() > 1) {
					pdWrk.bEditable = false;
					pdWrk.jcbList = new eSwingComboBox(100, 23);
					Object[] oOpt;
					int i = 0;
					for (iY = 0; iY < pdWrk.values.size(); iY++) {
						oOpt = (Object[]) pdWrk.values.elementAt(iY);
						doDbg(" +3 buildMatrix.iY = " + iY + ": " + (String) oOpt[1]);
						pdWrk.jcbList.addItem(oOpt[1]);
						i++;
					}
					if (pdWrk.iSelected >= 0) {
						pdWrk.jcbList.setSelectedIndex(pdWrk.iSelected);
					}
					oMatr[iX][2] = pdWrk.jcbList;
				} else if (!pdWrk.bPassWord && pdWrk.bSystemValue) {
					oMatr[iX][2] = val[1];
				}
			}
		}
		return oMatr;
	}

	private void printFields() {
		doTrc("\nSpecified values for connection type " + chActive.sDisplay + ":");
		String sValue;
		Object[] val;
		int iX;
		for (iX = 0; iX < vDetails.size(); iX++) {
			ParamData pdWrk = (ParamData) vDetails.elementAt(iX);
			if (pdWrk.equals(pdTemplType)) {
				continue;
			}
			if (pdWrk.iSelected >= 0 && pdWrk.iSelected < pdWrk.values.size()) {
				val = (Object[]) pdWrk.values.elementAt(pdWrk.iSelected);
				if (val == null || val[0] == null) {
					sValue = "";
				} else {
					sValue = (String) val[0];
				}
				if (pdWrk.bPassWord) {
					sValue = "****";
				}
				doTrc(pdWrk.sName + "=" + sValue);
			}
		}
	}

	private void printMatrix(Object[][] oMatr) {
		doTrc("\n++ printMatrix for " + chActive.sDisplay + ":");
		String sPre;
		int iX, iY;
		String[] sDck;
		Object[] oData;
		Object oObj;
		String sData;
		for (iX = 0; iX < oMatr.length; iX++) {
			oData = oMatr[iX];
			sDck = new String[4];
			sData = "";
			for (iY = 0; iY < oData.length; iY++) {
				sDck[0] = (String) oData[0];
				sDck[1] = (String) oData[1];
				sDck[2] = null;
				oObj = oData[2];
				if (oObj == null) {
					sDck[2] = "<NULL>";
				} else if (oObj instanceof String) {
					sDck[2] = (String) oObj;
				} else if (oObj instanceof eSwingComboBox) {
					sDck[2] = (String) ((eSwingComboBox) oObj).getSelectedItem();
				}
				sDck[3] = null;
				sData = "";
				oObj = oData[3];
				if (oObj == null) {
					sDck[3] = "<NULL>";
					sData = "NU";
				} else if (oObj instanceof JPasswordField) {
					sDck[3] = "****";
					sData = "PW";
				} else if (oObj instanceof JTextField) {
					sDck[3] = ((JTextField) oObj).getText();
					sData = "TF";
				} else if (oObj instanceof String) {
					sDck[3] = (String) oObj;
					sData = "ST";
				}
			}
			sPre = " ";
			if (iX >= 10) {
				sPre = "";
			}
			doTrc(sPre + iX + ";" + sDck[0] + ";" + sDck[1] + ";" + sDck[2] + ";" + sData + ";" + sDck[3]);
		}
	}

	private Vector prepareRows() {

		Vector vData = new Vector();
		Vector vExtr = new Vector();

		int i;
		iRowCnt = 0;
		if (pdTop == null) {
			if (!chActive.isOSlike()) {
				LxmpUtils.DebgMesg("top definition not found");
			}
		} else {
			vData.addElement(pdTop);
			pdTop.iRowIndex = iRowCnt++;
		}
		ParamData pdWrk = chActive.findParam("Q_TYPE", null);
		if (pdWrk != null) {
			pdTemplType = pdWrk;
			if (pdWrk.values.size() > 1) {
				vData.addElement(pdWrk);
				pdWrk.iRowIndex = iRowCnt++;
			}
			pdWrk.bUsed = true;
			pdWrk.bMandatory = true;
			pdWrk.sType = "*";
			pdWrk.bEndNode = true;
		}
		for (i = 0; i < chActive.params.size(); i++) {
			pdWrk = (ParamData) chActive.params.elementAt(i);
			if (!pdWrk.bUsed) {
				getSelectedParams(pdWrk, vData, vExtr);
			}
		}
		for (i = 0; i < vExtr.size(); i++) {
			pdWrk = (ParamData) vExtr.elementAt(i);
			vData.addElement(pdWrk);
			pdWrk.iRowIndex = iRowCnt++;
		}
		return vData;
	}

	private void printList(Vector vData) {
		if (!bDebugState) {
			return;
		}
		if (vData.size() <= 0) {
			doTrc("++ no parameters seen");
		} else {
			doTrc("\n++ List of parameters:");
			String sPara;
			ParamData pdWrk;
			for (int i = 0; i < vData.size(); i++) {
				pdWrk = (ParamData) vData.elementAt(i);
				sPara = "-";
				if (pdWrk.bMandatory) {
					sPara = "m";
				}
				doTrc("++ iX = " + i + ": " + sPara + " " + pdWrk.sName + "; #val = " + pdWrk.values.size());
			}
		}
	}

  /**
   * Recursive parameter list routine.
   * A parameter that is not yet used is added to vData when mandatory, otherwise
   * to vExtr; special parameters are skipped. The children of the selected value
   * are handled the same way.
   */
	private void getSelectedParams(ParamData pdCur, Vector vData, Vector vExtr) {

		doDbg("++ getSelectedParams: pdCur = " + pdCur);
		if (!pdCur.bEndNodeSet) {
			pdCur.bEndNode = true;
		}
		Vector vList = null;
		if (pdCur.bMandatory) {
			vList = vData;
		} else if (!pdCur.bSpecial) {
			vList = vExtr;
		} else {
			return;
		}
		if (!pdCur.bUsed) {
			doDbg("++ getSelectedParams: insert pdCur = " + pdCur + "; bUsed = " + pdCur.bUsed);
			vList.addElement(pdCur);
			if (vList.equals(vData)) {
				pdCur.iRowIndex = iRowCnt++;
			}
			pdCur.bActiveChild = true;
		}
		if (pdCur.values != null && pdCur.values.size() > 0 && pdCur.iSelected >= 0) {
			Object[] oValue = (Object[]) pdCur.values.elementAt(pdCur.iSelected);
			if (oValue != null && oValue[2] != null) {
				Vector vWrk = (Vector) oValue[2];
				ParamData pdWrk;
				int iCount = 0;
				for (int loop = 0; loop < vWrk.size(); loop++) {
					pdWrk = (ParamData) vWrk.elementAt(loop);
					pdWrk.bActiveChild = false;
					getSelectedParams(pdWrk, vData, vExtr);
					if (pdWrk.bActiveChild) {
						iCount++;
					}
				}
				if (iCount > 0) {
					pdCur.bEndNode = false;
				}
			}
			if (pdCur.bEndNode && pdCur.values.size() > 1 && !pdCur.bEndNodeSet) {
				pdCur.bEndNodeSet = true;
				if (pdCur.otherValuesBehaveDifferent()) {
					pdCur.bEndNode = false;
				}
			}
		}

	}

	private void printDetails() {

		if (!bDebugState) {
			return;
		}

		doTrc("\n++ printDetails:");
		int i;
		ParamData pdWrk;

		for (i = 0; i < chActive.params.size(); i++) {
			pdWrk = (ParamData) chActive.params.elementAt(i);
		}
		doTrc("");
	}

	private void printValues(ParamData pdTop, String sLead) {
		Object[] od;
		String sVal, sVal_l;
		Vector  vChild;
		for (int j3 = 0; j3 < pdTop.values.size(); j3++) {
			od = (Object[]) pdTop.values.elementAt(j3);
			sVal = (String) od[0];
			sVal_l = (String) od[1];
			doTrc("l = " + pdTop.iLevel + ": " + sLead + pdTop.sName +
					" = " + sVal + ";" + sVal_l);
			if (od[2] == null) {
				continue;
			}
			vChild = (Vector) od[2];
			for (int j4 = 0; j4 < vChild.size(); j4++) {
				ParamData pdLow = (ParamData) vChild.elementAt(j4);
			}
		}
	}

	private int mandatoryFieldsPresent() {
		int iRow = -1;
		ParamData pdWrk = null;
		Object[] val;
		String sReason = "";
		int i;

		for (i = 0; i < vDetails.size(); i++) {
			pdWrk = (ParamData) vDetails.elementAt(i);
			if (!pdWrk.bMandatory) {
				continue;
			}
			if (pdWrk.values == null || pdWrk.values.size() <= 0) {
				sReason = "pdWrk.values == null || pdWrk.values.size() <= 0";
				iRow = i;
				break;
			} else if (pdWrk.values.size() > 1) {
				if (pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size()) {
					sReason = "pdWrk.iSelected < 0 || pdWrk.iSelected >= pdWrk.values.size()";
					iRow = i;
					break;
				}
			} else {
				val = (Object[]) pdWrk.values.elementAt(0);
				if (val == null || val[0] == null) {
					sReason = "oVal == null || oVal[0] == null";
					iRow = i;
					break;
				}
				if (((String) val[0]).length() <= 0) {
					sReason = "sVal.length() <= 0";
					iRow = i;
					break;
				}
			}
		}
		if (iRow >= 0) {
			doDbg("++ mandatoryFieldsPresent: row = " + iRow + "; reason = " + sReason);
		}
		return iRow;
	}

	private void deleteConnProfile(Profile prf) {
		if (prf == null) {
			return;
		}
		String sErr = null;
		try {
			if (!prf.deleteProfile(lxmp)) {
				sErr = "Delete connection failed";
			}
		} catch (JHLException e) {
			sErr = "JHLException while deleting connection " + prf.getProfileName();
			String sErr1 = e.getMessage();
			if (sErr1 != null && sErr1.length() > 0) {
				sErr += " [error: " + sErr1 + "]";
			}
		}
		if (sErr != null) {
			LxPortal.writeLog(prf, "failed to delete connection profile " + prf.getProfileName(), 1);
		}
	}

	private String getOsTemplateType(String sTemp) {
		String sRem1 = chActive.getTemplate(0);  // Use plain Template
		String sErr = null;
		ParamData pdWrk = null;
		try {
			String sFile = lxmp.LCM_GetTypeByTemplate(sRem1);
			if (sFile == null) {
				sErr = "Failed to retrieve template types for " + sTemp;
			} else {
				String[] aTypes = LxmpUtils.fileReadintoString(lxmp, sFile);
				if (aTypes != null && aTypes.length == 1) {
					char[] dsep = new char[1];
					dsep[0] = '\u0001';
					StringTokenizer st1 = new StringTokenizer(aTypes[0], new String(dsep));
					int i = st1.countTokens();
					String sType;
					if (i <= 0) {
						sErr = "Template type missing for " + sTemp;
					} else {
						sType = st1.nextToken().trim();
						sTemp = "Q_TYPE";
						pdWrk = new ParamData(sTemp, sType, "?", "?");
						i--;
						while (i > 0) {
							sType = st1.nextToken().trim();
							pdWrk.addValue(sType);
							i--;
						}
					}
					pdTemplOS = pdWrk;
				} else {
					sErr = "No template type available for " + sTemp;
				}
			}
		} catch (IOException e) {
			sErr = "IOException while retrieving template types for " + sTemp;
			String sErr1 = e.getMessage();
			if (sErr1 != null && sErr1.length() > 0) {
				sErr += "\nError: " + sErr1;
			}
		} catch (JHLException e) {
			sErr = "JHLException while retrieving template types for " + sTemp;
			String sErr1 = e.getMessage();
			if (sErr1 != null && sErr1.length() > 0) {
				sErr += "\nError: " + sErr1;
			}
		}

		return sErr;
	}

	private void testNewConnection(String sProf) {
		eTmr = new eTimer("tst1", 1000);
		eTmr.addTimerListener(this);
		epbTst.reset();
		epbTst.setStep(60);
		btnPnl.setBackEnabled(false);
		btnPnl.setNextEnabled(false);
		btnPnl.setCancelEnabled(false);
		btnPnl.setFinishEnabled(false);
		cardlayout.show(Sub1Pnl, "Screen[5]");
		Sub1Pnl.doLayout();
		new TestThread(this, sProf).start();
	}

  /**
   * Check the entered connection name, create the connection profile and start its test.
   * @return error message or null when everything is OK
   */
	private String validateName() {
		String sName = nameTextField.getText().trim();
		if (sName.length() <= 0) {
			return "Please enter a name for this connection";
		} else if (sName.length() > 50) {
			nameTextField.setText(sName);
			return "Names longer than 50 characters are not supported";
		}
		if (lxal.checkDuplicateName((Folder) lxFld, sName)) {
			return "Connection with name " + sName + " already existing in folder " +
				lxFld.lxFolderName;
		}
		Vector vPos = new Vector();
		char ch;
		int i;
		boolean bLegal;
		for (i = 0; i < sName.length(); i++) {
			ch = sName.charAt(i);
			bLegal = false;
			if (Character.isLetterOrDigit(ch) || ch == '_') {
				bLegal = true;
			}
			if (!bLegal) {
				vPos.addElement("" + (i + 1));
			}
		}
		if (vPos.size() > 0) {
			String sMesg = "Connection name cannot have space(s) or special characters.\n";
			nameTextField.setText(sName);
			if (vPos.size() > 1) {
				sMesg += "Invalid characters at positions ";
				sMesg += (String) vPos.elementAt(0);
				for (i = 1; i < vPos.size(); i++) {
					sMesg += ", " + (String) vPos.elementAt(i);
				}
				sMesg += '.';
			} else {
				sMesg += "Invalid character at position ";
				sMesg += (String) vPos.elementAt(0);
			}
			return sMesg;
		}

//	All clear, create a new connection
		prfNew = null;
		String sNew = sName + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;

		String sRem1 = chActive.getTemplate(0);  // Use plain Template
		String sTemp = null;
		String sErr = null;
		if (pdTemplType != null) {
			Object[] val = (Object[]) pdTemplType.values.elementAt(pdTemplType.iSelected);
			sTemp = (String) val[0];
		} else {
			sErr = "Failed to determine template type for " + sName;
		}

		if (sErr != null) {
			return sErr;
		}
		try {
			prfNew = new Profile(sNew, false, sRem1, sTemp, lxmp);
			if (prfNew == null) {
				sErr = "Failed to create connection " + sName;
			}
		} catch (JHLException e) {
			LxmpError lxErr = lxmp.getErrorInfo();
			if (lxErr.Code.equals("61")) {
				sErr = "Connection " + sName + " already existing on server";
			} else {
				sErr = "JHLException while creating connection " + sName;
				String sErr1 = e.getMessage();
				if (sErr1 != null && sErr1.length() > 0) {
					sErr += "\nError: " + sErr1;
				}
			}
		}

		if (sErr != null) {
			deleteConnProfile(prfNew);
			return sErr;
		}

	//	Set values for completed fields in profile
		int iX;
		ParamData pdWrk;
		Object[] val;
		String sVal;
		for (iX = 0; iX < vDetails.size(); iX++) {
			pdWrk = (ParamData) vDetails.elementAt(iX);
			if (pdWrk.equals(pdTemplType)) {
				continue;
			}
			if (pdWrk.iSelected >= 0 && pdWrk.iSelected < pdWrk.values.size()) {
				val = (Object[]) pdWrk.values.elementAt(pdWrk.iSelected);
				if (val != null && val[0] != null) {
					sVal = (String) val[0];
					prfNew.setValue(pdWrk.sName, sVal);
					doDbg("++ setValue: " + pdWrk.sName + " = " + (pdWrk.bPassWord ? "****" : sVal));
				}
			}
		}

		try {
			if (!prfNew.saveProfile(lxmp)) {
				sErr = "New parameter values not accepted.";
				LxmpError lxErr = lxmp.getErrorInfo();
				if (lxErr != null) {
					sErr += "\nDetails: " + lxErr.Text;
				}
			}
		} catch (JHLException e) {
			sErr = "JHLException while updating connection " + sName;
			String sErr1 = e.getMessage();
			if (sErr1 != null && sErr1.length() > 0) {
				sErr += "\nError: " + sErr1;
			}
		}
		if (sErr != null) {
			deleteConnProfile(prfNew);
			return sErr;
		}

	//	Test
		testNewConnection(sNew);

		return null;
	}

	public void actionPerformed(ActionEvent event) {
		if (Screen[1].isShowing()) {
			if (jtCard1.isEditing()) {
				TableCellEditor tce = jtCard1.getCellEditor();
				if (tce != null) {
					tce.stopCellEditing();
				}
			}
		} else if (Screen[3].isShowing()) {
			if (jtCard2.isEditing()) {
				TableCellEditor tce = jtCard2.getCellEditor();
				if (tce != null) {
					tce.stopCellEditing();
				}
			}
		}
		String sMesg;
		String s = event.getActionCommand();
		if (s.equalsIgnoreCase("cancel")) {
			sMesg = null;
			if (!btnPnl.btnCancel.isEnabled()) {
				return;
			}
			if (anyChanges()) {
				int response = MessageDialog.yesNoMessage(title,
						"Environment definitions were changed." +
						"\nDo you want to save these changes?");

				if (response == JOptionPane.YES_OPTION) {
					sMesg = saveData(sFileName);
					if (sMesg != null && sMesg.equals("OK")) {
						sMesg = "Changed connection data was saved.";
					}
				}
			}
			doExit(1, sMesg);
		} else if (s.equalsIgnoreCase("finish")) {
			if (!btnPnl.btnFinish.isEnabled()) {
				return;
			}
			sMesg = saveData(sFileName);
			if (sMesg != null && sMesg.equals("OK")) {
				sMesg = "Changed connection data was saved.";
			}
			doExit(1, sMesg);
		} else if (s.equalsIgnoreCase("next>")) {
			if (!btnPnl.btnNext.isEnabled()) {
				return;
			}
			if (Screen[0].isShowing()) {
				int iSel = esbList.getSelectedIndex();
				if (iSel < 0 || iSel >= chEff.length) {
					return;
				}
				chActive = chEff[iSel];
				if (chActive.isOSlike()) {
					if ((sMesg = prepareScreen3()) != null) {
						okMessage(sMesg);
					}
					return;
				}
				updateTable(chActive, 0);
				cardlayout.next(Sub1Pnl);
				btnPnl.setBackEnabled(true);
			} else if (Screen[1].isShowing()) {
				if ((sMesg = conditionsCard2()) != null) {
					okMessage(sMesg);
					return;
				}
				epb.setVisible(false);
				cardlayout.next(Sub1Pnl);
				btnPnl.setNextEnabled(false);
				enableButtons(false);
				Sub1Pnl.doLayout();
				new DetailsThread(this, curTemplate, curEnvironment).start();
				return;
			} else if (Screen[3].isShowing()) {

//	Check all mandatory fields to be filled in
				printFields();
				int iRow;
				if ((iRow = mandatoryFieldsPresent()) >= 0) {
					ParamData pdWrk = (ParamData) vDetails.elementAt(iRow);
					sMesg = pdWrk.getErrorMsg(-1);
					if (sMesg == null) {
						sMesg = "Please give value for mandatory parameter " + pdWrk.sName;
						jtCard2.setRowSelectionInterval(iRow, iRow);
					}
					okMessage(sMesg);
					return;
				}
				cardlayout.show(Sub1Pnl, "Screen[4]");
				Sub1Pnl.requestFocus();
				nameTextField.requestFocus();
			} else if (Screen[4].isShowing()) {
				if ((sMesg = validateName()) != null) {
					okMessage(sMesg);
					Sub1Pnl.requestFocus();
					nameTextField.requestFocus();
					return;
				}
			}
		} else if (s.equalsIgnoreCase("<back")) {
			if (!btnPnl.btnBack.isEnabled()) {
				return;
			}
			if (Screen[1].isShowing()) {
				cardlayout.previous(Sub1Pnl);
				btnPnl.setBackEnabled(false);
				btnPnl.setNextEnabled(true);
			} else if (Screen[2].isShowing()) {
				cardlayout.previous(Sub1Pnl);
				btnPnl.setNextEnabled(true);
			} else if (Screen[3].isShowing()) {
				String sNxt = "Screen[1]";
				if (chActive.isOSlike()) {
					sNxt = "Screen[0]";
					btnPnl.setBackEnabled(false);
				}
				cardlayout.show(Sub1Pnl, sNxt);
				btnPnl.setNextEnabled(true);
			} else if (Screen[4].isShowing() || Screen[5].isShowing()) {
				cardlayout.show(Sub1Pnl, "Screen[3]");
				btnPnl.setNextEnabled(true);
				btnPnl.setFinishEnabled(false);
			}
		} else if (s.equalsIgnoreCase("add")) {
			int iRow = chActive.addValue(jtCard1.getSelectedRow());
			updateTable(chActive, iRow);
		} else if (s.equalsIgnoreCase("delete")) {
			int iRow = jtCard1.getSelectedRow();
			if (iRow < 0) {
				okMessage("Please select a row to delete");
			} else {
				chActive.removeValue(iRow);
				if (iRow >= chActive.nrValues()) {
					iRow = chActive.nrValues() - 1;
				}
				updateTable(chActive, iRow);
			}
		} else if (s.equalsIgnoreCase("search")) {
			sMesg = performSearch();
			if (sMesg != null) {
				okMessage(sMesg);
			}
		} else {
			okMessage("Not yet active.");
		}
	}

	private void printChoices(String sCall, UserChoices[] chL) {
		if (!bDebugState) {
			return;
		}
		doTrc("\n++ printChoices - " + sCall + ":");
		String sPre;
		for (int i = 0; i < chL.length; i++) {
			sPre = " ";
			if (i >= 10) {
				sPre = "";
			}
			doTrc("++ iX = " + sPre + i + ": " + chL[i].toString());
		}
	}

	private void setTemplate(String sVal) {
		int i;
		UserChoices uc;
		for (i = 0; i < chArr.length; i++) {
			uc = chArr[i];
			if (uc != null) {
				if (uc.markTemplate(sVal)) {
					break;
				}
			}
		}
	}

	private UserChoices[] makeChoices(String sFile) throws IOException {
		if (lxmp == null) {
			return null;
		}
		getFilefromServer gfs = new getFilefromServer(lxmp, sFile);
		if (gfs.getError() != null) {
			LxmpUtils.DebgMesg("ConnWizard.makeChoices (" + sFile + ") failed\nDetails: " + gfs.getError());
		}
		Vector vData = new Vector();
		String sValue;
		String sArg;
		String sDelay;
		String sHdr;
		String sDisp;
		String sT1;
		String sT2;
		UserChoices uc = null;
		while ((sValue = gfs.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(sValue, ";");
			int itok = st.countTokens();
			if (itok < 3) {
				continue;
			}
			sValue = st.nextToken().trim();
			sArg = st.nextToken().trim();
			if (sValue.equals(":val")) {
				if (uc != null) {
					uc.addValue(sArg, st.nextToken());
				}
				continue;
			}
		//	:def;<OS-like>;<delay>;<header>;<display>;<template>[;<ODBC template>]
			if (sValue.equals(":def")) {
				if (itok >= 6) {
					sT2 = null;
					sDelay = st.nextToken().trim();
					sHdr   = st.nextToken().trim();
					sDisp  = st.nextToken().trim();
					sT1    = st.nextToken().trim();
					if (itok > 6) {
						sT2 = st.nextToken().trim();
					}
					uc = new UserChoices(sDisp, sArg, sHdr, sT1, sT2, sDelay);
					vData.addElement(uc);
				}
				continue;
			}
		}
		if (vData.size() <= 0) {
			return null;
		}
		UserChoices[] chL = new UserChoices[vData.size()];
		for (int i = 0; i < chL.length; i++) {
			uc = (UserChoices) vData.elementAt(i);
			uc.setValueChanged(false);
			chL[i] = uc;
		}

		return chL;
	}

	private boolean anyChanges() {
		if (lxmp == null) {
			return false;
		}
		boolean bResp = false;
		for (int i = 0; i < chArr.length; i++) {
			if ((chArr[i]).valueChanged()) {
				bResp = true;
				break;
			}
		}
		return bResp;
	}

	private String saveData(String sFile) {
		String sResp = null;
		if (!anyChanges()) {
			return sResp;
		}
		Vector vData = new Vector();
		int i;
		for (i = 0; i < chArr.length; i++) {
			(chArr[i]).generateLines(vData);
			(chArr[i]).setValueChanged(false);
		}
		if (vData.size() <= 0) {
			return sResp;
		}

		try {
			if (lxmp.writeFile(vData, sFile + ".tmp") != 0) {
				sResp = "Failed to save file" + sFile + ".tmp";
			} else {
				if (!lxmp.deleteFile(sFile)) {
					sResp = "Failed to delete file " + sFile;
					lxmp.deleteFile(sFile + ".tmp");
				} else if (!lxmp.renameFileDir(sFile + ".tmp", sFile)) {
					// The original is gone: the data is kept in the temporary file.
					sResp = "Failed to rename file " + sFile;
				}
				if (sResp == null) {
					sResp = "OK";
				}
			}
		} catch (Exception e) {
			sResp = "Exception while saving file " + sFile;
		}
		return sResp;
	}

	private void deleteChoices(UserChoices[] chL) {
		for (int i = 0; i < chL.length; i++) {
			chL[i] = null;
		}
	}

	private void removeAllData() {
		if (chActive != null) {
			chActive = null;
		}
		if (chArr != null) {
			deleteChoices(chArr);
			chArr = null;
		}
		if (chEff != null) {
			deleteChoices(chEff);
			chEff = null;
		}
		if (pdTop != null) {
			pdTop = null;
		}
		if (pdTemplType != null) {
			pdTemplType = null;
		}
		if (pdTemplOS != null) {
			pdTemplOS = null;
		}
	}

	private void doExit(int iCode, String sMesg) {
		if (lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
		removeAllData();
		if (sMesg != null) {
			LxmpUtils.DebgMesg(sMesg);
			okMessage(sMesg);
		}
		if (iCode == 0) {
			setInitFailed();
		} else {
			edtl.unloadContent(appletIndex);
		}
	}

    public void destroy() {
		if (myCursor != null) {
			fr.setCursor(myCursor);
			myCursor = null;
		}
		if (lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
		removeAllData();
		lxFld.setFolderLocked(false);
		ToolObj.setToolEnabled(4, true);
	}

    public void finalize() {
		removeAllData();
	}

	private void okMessage (String sMesg) {
		MessageDialog.okMessage (title, sMesg);
	}

//====================================================================
//			I N N E R   C L A S S E S
//====================================================================

	class UserChoices {
		private String sDisplay;
		private String[] sTempl = new String[2];
		private Vector vEnv = new Vector();  // Entries are of type String[2] (value, description)
		private String sHdr;
		private int iOSlike;
		private int iCount;
		private int iDelay;
		private boolean bChanged;
		private boolean activeODBC;  // Only for case 3
		private ParamData mTemplType;
		public Vector params;   // Template parameters obtained from LXMP
		public UserChoices(String sHead, String sShow, String sTop, String sT1, String sT2, String sTmout) {
			bChanged = false;
			sDisplay = sHead;
			sHdr     = sTop;
			if (sHdr == null) {
				sHdr = "";
			}
			sTempl[0] = sT1;
			sTempl[1] = sT2;
			if (sT1 == null) {
				sTempl[0] = "";
			}
			if (sT2 == null) {
				sTempl[1] = "";
			}
			iCount  = 0;
			iOSlike = 0;
			if (sShow != null) {
				if (sShow.equals("1")) {
					iOSlike = 1;
				}
			}
			iDelay = -1;
			try {
				iDelay = Integer.parseInt(sTmout);
			} catch (NumberFormatException e) {
			}
			if (iDelay < 0) {  // Set a default value when necessary
				iDelay = 30;
			} else if (iDelay > 60) {
				iDelay = 60;
			}
		}
		public int getDelay() {
			return iDelay;
		}
		public ParamData findParam(String sSplit, ParamData pdCur) {
			if (pdCur != null) {
				if (pdCur.sName.equals(sSplit)) {
					return pdCur;
				}
			}
			if (params == null) {
				return null;
			}
			ParamData pdx;
			for (int i = 0; i < params.size(); i++) {
				pdx = (ParamData) params.elementAt(i);
				if (sSplit.equals(pdx.sName)) {
					return pdx;
				}
			}
			return null;
		}
		public String getTemplate(int i) {
			return sTempl[i];
		}
		public boolean markTemplate(String sVal) {
			boolean bOk = false;
			if (sVal != null && sVal.length() > 0) {
				if (sTempl[0].equals(sVal)) {
					iCount |= 1;
					bOk = true;
				} else if (sTempl[1].equals(sVal)) {
					iCount |= 2;
					bOk = true;
				}
			}
			return bOk;
		}
		public boolean isOSlike() {
			boolean bVal = false;

			if (iOSlike != 0) {
				bVal = true;
			}
			return bVal;
		}
		public boolean isActive() {
			boolean bVal = false;

			if (iCount > 0) {
				bVal = true;
			}
			return bVal;
		}
		public void setHeader(String sVal) {
			sHdr = sVal;
		}
		public String getHeader() {
			return sHdr;
		}
		public boolean setValue(Object oVal, int iRow, int iCol) {
			if (iRow < 0 || iRow >= vEnv.size()) {
				return false;
			}
			if (iCol < 0 || iCol > 1) {
				return false;
			}
			if (!(oVal instanceof String)) {
				return false;
			}
			String[] oWrk = (String[]) vEnv.elementAt(iRow);
			String[] oVal_s = new String[2];
			String sVal = (String) oVal;
			sVal = sVal.trim();
			if (sVal.length() <= 0) {
				return false;
			}
			iCol ^= 0x00000001;  // Table columns are in reverse order
			if (oWrk[iCol].equals(sVal)) {
				return false;
			}
			oVal_s[0] = oWrk[0];
			oVal_s[1] = oWrk[1];
			oVal_s[iCol] = sVal;
			vEnv.setElementAt(oVal_s, iRow);
			bChanged = true;
			return true;
		}
		public int addValue(int iRow) {
			String[] oWrk = new String[2];
			oWrk[0] = "<give description and value>";
			oWrk[1] = "";
			int i;

			if (iRow >= 0 && iRow < vEnv.size() - 1) {
				i = iRow + 1;
				vEnv.insertElementAt(oWrk, i);
			} else {
				vEnv.addElement(oWrk);
				i = vEnv.size() - 1;
			}
			bChanged = true;
			return i;
		}
		private boolean isFreeNumber(int iNr) {
			int i;
			String sName = "Environment " + iNr;

			for (i = 0; i < vEnv.size(); i++) {
				String[] oWrk = (String[]) vEnv.elementAt(i);
				if (oWrk[1].equals(sName)) {
					return false;
				}
			}
			return true;
		}
		public boolean addValue(String sVal, String sDescr) {
			String[] oWrk;
			for (int i = 0; i < vEnv.size(); i++) {
				oWrk = (String[]) vEnv.elementAt(i);
				if ((oWrk[0]).equals(sVal)) {
					return false;
				}
			}
			oWrk = new String[2];
			oWrk[0] = sVal;
			oWrk[1] = sDescr;
			if (sDescr == null || sDescr.trim().length() <= 0) {
				int i = 1;
				while (i <= vEnv.size()) {
					if (isFreeNumber(i)) {
						break;
					}
					i++;
				}
				oWrk[1] = "Environment " + i;
			}
			vEnv.addElement(oWrk);
			bChanged = true;
			return true;
		}
		public boolean removeValue(int iRow) {
			if (iRow >= 0 && iRow < vEnv.size()) {
				vEnv.removeElementAt(iRow);
			} else {
				return false;
			}
			bChanged = true;
			return true;
		}
		public void removeValue(String sVal) {
			for (int i = vEnv.size() - 1; i >= 0; i--) {
				String[] oWrk = (String[]) vEnv.elementAt(i);
				if ((oWrk[0]).equals(sVal)) {
					vEnv.removeElementAt(i);
					bChanged = true;
				}
			}
		}
		public String[][] getValueMatrix() {
			if (vEnv.size() <= 0) {
				return (String[][]) null;
			}
			String[][] oMatr = new String[vEnv.size()][2];
			String[] oWrk;
			for (int i = 0; i < vEnv.size(); i++) {
				oWrk = (String[]) vEnv.elementAt(i);
				oMatr[i][0] = oWrk[1]; // Description first
				oMatr[i][1] = oWrk[0];
			}
			return oMatr;
		}
		public boolean valueChanged() {
			return bChanged;
		}
		public void setValueChanged(boolean bVal) {
			bChanged = bVal;
		}
		public void generateLines(Vector vData) {
			vData.addElement(":def" + ";" + iOSlike + ";" + iDelay + ';' + sHdr + ";" +
				sDisplay + ";" +
				sTempl[0] + ";" + sTempl[1]);
			String[] oWrk;
			for (int i = 0; i < vEnv.size(); i++) {
				oWrk = (String[]) vEnv.elementAt(i);
				vData.addElement(":val" + ";" + oWrk[0] + ';' + oWrk[1]);
			}

		}
		public int nrValues() {
			return vEnv.size();
		}
		public int getODBC() {
			return iCount;
		}
		public void setODBCactive(int i) {
			if (i == 0) {
				activeODBC = false;
			} else {
				activeODBC = true;
			}
		}
		public boolean getODBCactive() {
			return activeODBC;
		}
		public String toString() {
			return "c = " + iCount + "; #v = " + vEnv.size() +
					"; d = " + sDisplay + "; t1 = " + sTempl[0] + "; t2 = " + sTempl[1];
		}
		public void finalize() {
			if (params != null) {
				int i = params.size();
				while (--i >= 0) {
					ParamData pdWrk = (ParamData) params.elementAt(i);
					if (pdWrk == null) {
						LxmpUtils.DebgMesg("ConnWizard.finalize: pdWrk == null");
					}
					params.setElementAt(null, i);
					pdWrk = null;
				}
				params.removeAllElements();
				params = null;
			}
			pdTemplType = null;
		}
	}

	class ParamData implements Cloneable {
		String sName;
		String[] sAttr = new String[2];
		Vector values = new Vector();
		Vector vErrorMsg = new Vector();  // Error message per value, or null
		Vector vDescrs = new Vector();  // Descriptions seen, with the index of their first value

		int iSelected;
		int iLevel;
		int iRowIndex;

		eSwingComboBox jcbList;
		JTextField jtfValue;
		JPasswordField jpfValue;

		String sType;

		boolean bUsed;
		boolean bMandatory;
		boolean bSpecial;
		boolean bPassWord;
		boolean bEditable;
		boolean bEndNode;
		boolean bEndNodeSet;
		boolean bActiveChild;
		boolean bSystemValue;
		boolean bIsBoolean;

		public ParamData(String sVal, String sIn, String sMan, String sPass) {
			Object[] oValue;

			sName = sVal;

			sAttr[0] = sMan;
			sAttr[1] = sPass;

			iSelected = 0;
			iLevel    = 0;
			bUsed     = false;
			bEditable = false;

			sType = "-";
			if (sAttr[0].indexOf('m') >= 0) {
				bMandatory = true;
				sType = "+";
			} else if (sAttr[0].equals("?")) {
				bSpecial = true;
			}
			if (sAttr[0].indexOf('p') >= 0) {
				bPassWord = true;
				bEditable = true;
			}
			iRowCnt = -1;
			if (sAttr[0].indexOf('b') >= 0) {	// Boolean
				bIsBoolean = true;
				if (!bMandatory) {
					oValue = new Object[3];
					oValue[0] = " ";
					oValue[1] = oValue[0];
					oValue[2] = null;
					values.addElement(oValue);
				}
				oValue = new Object[3];
				oValue[0] = "NO";
				oValue[1] = "No";
				oValue[2] = null;
				values.addElement(oValue);
				oValue = new Object[3];
				oValue[0] = "YES";
				oValue[1] = "Yes";
				oValue[2] = null;
				values.addElement(oValue);
				vErrorMsg.setSize(values.size());
			} else {
				addValue(sIn);
			}

			bEndNodeSet = false;
			vAllParams.addElement(this);
		}
		
		public Object clone() {
			bUsed = true;
			ParamData pdWrk = new ParamData(new String(sName), null, new String(sAttr[0]), new String(sAttr[1]));
			vAllParams.addElement(pdWrk);
			return pdWrk;
		}

		public ParamData findChild(String sField) {
			ParamData pdWrk = null;
			if (values != null && values.size() > 0) {
				Object[] oData = (Object[]) values.lastElement();
				if (oData[2] == null) {
					return pdWrk;
				}
				Vector vChild = (Vector) oData[2];
				int i = 0;
				while (i < vChild.size()) {
					pdWrk = (ParamData) vChild.elementAt(i);
					if (pdWrk.sName.equals(sField)) {
						return pdWrk;
					}
					i++;
				}
			}
			return null;
		}
		public void addChild(ParamData pdWrk) {
			Object[] oData = (Object[]) values.lastElement();
			if (oData[2] == null) {
				oData[2] = new Vector();
			}
			((Vector) oData[2]).addElement(pdWrk);
			int i = values.size() - 1;
			String sErr = pdWrk.getErrorMsg(0);
			if (sErr == null) {
				return;
			} else {
			String sExplan = "";
			if (oData[0] != null) {
				sExplan = " " + (String) oData[0];
			}
				sErr = "Failed to obtain parameter values for " + sName + sExplan + ".\n" +
						"Reason: " + sErr;
				vErrorMsg.setElementAt(sErr, i);
			}
		}
		/*
		 * Check whether a value other than the selected one has an active child.
		 */
		public boolean otherValuesBehaveDifferent() {
			boolean bResp = false;
			int j;
			int i;
			ParamData pdWrk;
			Object[]  oVal;

			doDbg("++ pd.otherValuesBehaveDifferent: " + this);
			for (i = 0; i < values.size(); i++) {
				if (i == iSelected) {
					continue;
				}
				oVal = (Object[]) values.elementAt(i);
				if (oVal == null || oVal[2] == null) {
					continue;
				}
				Vector vWrk = (Vector) oVal[2];
				for (j = 0; j < vWrk.size(); j++) {
					pdWrk = (ParamData) vWrk.elementAt(j);
					if (pdWrk.bActiveChild) {
						bResp = true;
						break;
					}
				}
				if (bResp) {
					break;
				}
			}
			return bResp;
		}
		public void changeValue(Object oVal) {
			doDbg("++ pd.changeValue: " + this.toString());
			String sVal;
			String sVal_l;
			Object[] oData;

			if (oVal instanceof eSwingComboBox) {
				iSelected = ((eSwingComboBox) oVal).getSelectedIndex();
				sVal_l = (String) ((eSwingComboBox) oVal).getSelectedItem();
				if (sVal_l.equals("<clear>")) {
					sVal_l = " ";
				}
				jtfValue.setText(sVal_l);
				dtmCard2.fireTableCellUpdated(iRowIndex, 3);
				dtmCard2.fireTableCellUpdated(iRowIndex, 2);
				sVal_l = getErrorMsg(iSelected);
				if (!bEndNode) {
					prepareDetails(true);
				}
				if (sVal_l != null) {
					doDbg("++ pd.changeValue: iRow = " + iRowIndex + "; iSelected = " + iSelected);
					okMessage(sVal_l);
				}
				return;
			}
			if (oVal instanceof JPasswordField) {
				sVal = new String (((JPasswordField) oVal).getPassword());
			} else if (oVal instanceof JTextField) {
				sVal = ((JTextField) oVal).getText();
				bSystemValue = false;
			} else if (oVal instanceof String) {
				sVal = (String) oVal;
			} else {
				return;
			}
			if (values.size() <= 0) {
				oData = new Object[3];
				oData[0] = sVal;
				oData[1] = oData[0];
				oData[2] = null;
				values.addElement(oData);
			vErrorMsg.setSize(values.size());
			} else {
				oData = (Object[]) values.elementAt(0);
				oData[0] = sVal;
				oData[1] = sVal;
				values.setElementAt(oData, 0);
			}
			if (jtfValue != null) {
				jtfValue.setText(sVal);
				doDbg("++ pd.changeValue txt: sVal = " + sVal);
			} else if (jpfValue != null) {
				jpfValue.setText(sVal);
				doDbg("++ pd.changeValue pwd: sVal = ****");
			}
			dtmCard2.fireTableCellUpdated(iRowIndex, 3);
		}
		public Object getValue(Object oValue) {
			doDbg("++ pd.getValue [" + sName + "]: " + oValue);
			String sVal;
			if (oValue == null) {
				sVal = "<NULL>";
			} else if (oValue instanceof JPasswordField) {
				sVal = new String(((JPasswordField) oValue).getPassword());
			} else if (oValue instanceof JTextField) {
				sVal = ((JTextField) oValue).getText();
			} else if (oValue instanceof eSwingComboBox) {
				sVal = (String) ((eSwingComboBox) oValue).getSelectedItem();
			} else if (oValue instanceof String) {
				sVal = (String) oValue;
			} else {
				sVal = "cls = " + oValue.getClass();
			}
			return sVal;
		}
		public String getErrorMsg(int iVal) {
			if (iVal < 0) {
				iVal = iSelected;
			}
			if (iVal >= 0 && iVal < vErrorMsg.size()) {
				Object oVal = vErrorMsg.elementAt(iVal);
				if (oVal == null) {
					return null;
				}
				return (String) oVal;
			}
			return null;
		}
		public void setError(String sMesg, int iRow) {
			if (vErrorMsg.elementAt(iRow) == null) {
				vErrorMsg.setElementAt(sMesg, iRow);
			}
		}
		private boolean isDescrUsed(String sDescr) {
			Object[] oData;
			int i, j;

			for (i = 0; i < vDescrs.size(); i++) {
				oData = (Object[]) vDescrs.elementAt(i);
				if (!((String) oData[0]).equals(sDescr)) {
					continue;
				}
					if (oData[1] != null) {		// Change the first value only once
					Object[] oVal;

					j = ((Integer) oData[1]).intValue();
					oData[1] = null;
					oVal = (Object[]) values.elementAt(j);
					sDescr = (String) oVal[1];
					oVal[1] = sDescr + " [" + ((String) oVal[0]) + "]";
				}
				return true;
			}
			oData = new Object[2];
			oData[0] = sDescr;
			oData[1] = new Integer(values.size());
			vDescrs.addElement(oData);
			return false;
		}
		public void addClearValue() {
			Object[] oData;
			if (bIsBoolean || bMandatory || bSpecial || values.size() <= 1) {
				return;
			} else {
				Object[] oWrk = (Object[]) values.lastElement();
				if (((String) oWrk[1]).equals("<clear>")) {
					return;
				}
			}
			oData = new Object[3];
			oData[0] = " ";
			oData[1] = "<clear>";
			oData[2] = null;
			values.addElement(oData);
			vErrorMsg.setSize(values.size());
		}
		public void addValue(String sIn) {
			if (bIsBoolean) {
				return;
			}
			if (sIn == null || sIn.length() <= 0) {
				return;
			}
			String sVal = sIn;
			String sVal_l;
			Object[] oData;
			char dSep;

			dSep = '\u0019';  // Separates value and description
			char[] cVal = new char[1];
			cVal[0] = dSep;
			StringTokenizer st = new StringTokenizer(sVal, new String(cVal));
			int itok = st.countTokens();
			if (itok <= 0) {	// Nothing to do
			} else {
				sVal = st.nextToken().trim();
				oData = new Object[3];
				oData[0] = sVal;
				oData[1] = oData[0];
				oData[2] = null;
				if (itok > 1) {
					sVal_l = st.nextToken().trim();
					if (sVal_l.length() > 0) {
						boolean bMatchOption = isDescrUsed(sVal_l);
						if (bMatchOption) {
							sVal_l = sVal_l + " [" + sVal + "]";
						}
					}
					if (sName.equals("BSE_COMPNR") || sName.equals("PACKAGE_COMB")) {
						sVal_l = sVal + ": " + sVal_l;
					}
					oData[1] = sVal_l;
				}
				iSelected = values.size();
				values.addElement(oData);
				vErrorMsg.setSize(values.size());

				if (sName.equals("ERROR")) {
					if (sVal.length() <= 0) {
						sVal = "Unspecified error";
					}
					setError(sVal, vErrorMsg.size() - 1);
				} else {
					if (sVal.length() > 0) {
						bSystemValue = true;
					}
				}
			}
		}
		private String dispChar(boolean bTest) {
			if (bTest) {
				return "T";
			}
			return "F";
		}
		public String toString() {
			Object[] oData;
			String sData = "";
			if (values.size() > 0) {
				if (iSelected >= 0 && iSelected < values.size()) {
					oData = (Object[]) values.elementAt(iSelected);
				} else {
					oData = (Object[]) values.elementAt(0);
				}
				if (oData != null && oData[0] != null) {
					sData = (String) oData[0];
				}
			}
			return "k=" + sName + "; e="+ dispChar(bEndNode) +
					"; a="+ dispChar(bActiveChild) +
					"; u="+ dispChar(bUsed) +
					"; n=" + values.size() + "; l=" + iLevel + "; i=" + iRowIndex + "; s=" + iSelected + "; v=" + sData;
		}
		public void finalize() {
			if (values == null) {
				return;
			}
			for (int i = 0; i < values.size(); i++) {
				Object[] oData = (Object[]) values.elementAt(i);
				oData[0] = null;
				oData[1] = null;
				if (oData[2] != null) {
					((Vector) oData[2]).removeAllElements();
				}
			}
		}
	}

	static class DetailsThread extends Thread {
		private final ConnWizard wizard;
		String sTmpl;
		String sValue;
	    public DetailsThread(ConnWizard w, String sTemplate, String sOption) {
			super("detailsConn");
			wizard = w;
			sTmpl = sTemplate;
			sValue = sOption;
		}
		public void run() {
			wizard.wraplabel.setTextValue(" ");
			wizard.wraplabel.doLayout();
			String sErr = wizard.prepareCard2(sTmpl, sValue);
			if (sErr != null) {
				wizard.okMessage(sErr);
				wizard.btnPnl.setNextEnabled(true);
				wizard.cardlayout.show(wizard.Sub1Pnl, "Screen[1]");
			}
		}
	}

	static class TestThread extends Thread {
		private final ConnWizard wizard2;
		private String sProf;
		public TestThread (ConnWizard w, String sVal) {
			super("testConn");
			wizard2 = w;
			sProf = sVal;
		}
		public void run() {
			String sErr = null;
			wizard2.iTmrActive = 0;
			wizard2.myCursor = LxPortal.LxCursor;              
			wizard2.fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			wizard2.eTmr.start();
			wizard2.eslWait.changeLabel("Please wait...");
			try {
				if (!wizard2.lxmp.LCM_TestProfile(sProf)) {
					sErr = "Failure while testing connection " + sProf + ".";
					LxmpError lxErr = wizard2.lxmp.getErrorInfo();
					if (lxErr != null) {
						sErr = lxErr.Text;
						if (lxErr.Details != null) {
							sErr += "\n" + lxErr.Details.Text;
						}
					}
				}
			} catch (IOException e) {
				sErr = "IOException while testing connection " + sProf;
				String sErr1 = e.getMessage();
				if (sErr1 != null && sErr1.length() > 0) {
					sErr += "\nError: " + sErr1;
				}
			}
			if (wizard2.myCursor != null) {
				wizard2.fr.setCursor(wizard2.myCursor);
				wizard2.myCursor = null;
			}
			wizard2.epbTst.setComplete();
			wizard2.eTmr.stop();
			wizard2.eTmr = null;
			boolean bIsEnabled = true;
			if (sErr == null) {
				sErr = "Connection created.\n" +
					"Use 'Back' when you want to create more connections. " +
					"Otherwise, use 'Finish' to stop the wizard.";
//				create Folder and tasks
				Folder conn = wizard2.lxal.addConnection(wizard2.prfNew, (Folder) wizard2.lxFld, wizard2.lxmp);
				if (conn == null) {
					sErr = "Failed to create connection";
				} else {
					bIsEnabled = false;
					wizard2.lxal.showNewFolder(conn);
				}
				wizard2.eslWait.changeLabel(sErr);
				wizard2.btnPnl.setFinishEnabled(true);
			} else {
				wizard2.okMessage(sErr);
				wizard2.btnPnl.setNextEnabled(true);
				wizard2.cardlayout.show(wizard2.Sub1Pnl, "Screen[3]");
				wizard2.Sub1Pnl.doLayout();
				wizard2.deleteConnProfile(wizard2.prfNew);
			}
			wizard2.btnPnl.setCancelEnabled(bIsEnabled);
			wizard2.btnPnl.setBackEnabled(true);

			wizard2.prfNew = null;
		}
	}

	static class MyTableModel extends DefaultTableModel {
		UserChoices chCur;
		private final ConnWizard wizard2;
		public MyTableModel(ConnWizard w) {
			super();
			wizard2 = w;
		}
		public MyTableModel(ConnWizard w, Object[][] objMatr, Object[] oHdets) {
			super(objMatr, oHdets);
			wizard2 = w;
		}

		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		public void setFriend(UserChoices uc) {
			chCur = uc;
		}
		public void setValueAt(Object oVal, int iRow, int iCol) {
			if (chCur != null && chCur.setValue(oVal, iRow, iCol)) {
				super.setValueAt(oVal, iRow, iCol);
			}
		}
	}

public class MyTableCellEditor extends AbstractCellEditor
		implements TableCellEditor, ItemListener {

	  JComponent jComp;
	  ParamData pdWrk;
	  int iRow;
	  int iCol;

    public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		jComp = null;
		iRow = row;
		iCol = column;
		pdWrk = null;

	if (objDetails != null && row < objDetails.length) {

		table.setRowSelectionInterval(iRow, iRow);
		if (vDetails != null && iRow >= 0 && iRow < vDetails.size()) {
			pdWrk = (ParamData) vDetails.elementAt(iRow);
		}

			Object oObj = objDetails[row][column];
			if (oObj != null) {
				if (oObj instanceof eSwingComboBox) {
					eSwingComboBox jcbCurrent = (eSwingComboBox) oObj;
					int i = pdWrk != null ? pdWrk.iSelected : 0;
					if (i >= 0) {
						jcbCurrent.setSelectedIndex(i);
					}
					jComp = (JComponent) oObj;
					jcbCurrent.removeItemListener(this);
					jcbCurrent.addItemListener(this);
					return jComp;
				} else if (oObj instanceof JPasswordField) {
					JPasswordField jpfCurrent = (JPasswordField) oObj;
					jpfCurrent.setText((String) value);
					jComp = (JComponent) oObj;
					return jComp;

				} else if (oObj instanceof JTextField) {
					JTextField jtfCurrent = (JTextField) oObj;
					jtfCurrent.setText((String) value);
					jComp = (JComponent) oObj;
					return jComp;
				}
			}
		}
		return new JLabel("");
    }

    public Object getCellEditorValue() {
		pdWrk = null;
		if  (vDetails != null && iRow >= 0 && iRow < vDetails.size()) {
			pdWrk = (ParamData) vDetails.elementAt(iRow);
		}
		if (jComp != null) {
			if (jComp instanceof JPasswordField) {
				return new String(((JPasswordField) jComp).getPassword());
			} else if (jComp instanceof JTextField) {
				return ((JTextField) jComp).getText();
			}
		}
		return "";
	}

	public boolean stopCellEditing() {
		if (iCol == 3) {
			pdWrk.changeValue(objDetails[iRow][3]);
		}
		return true;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED || vDetails == null) {
			return;
		}

		if  (iRow >= 0 && iRow < vDetails.size()) {
			((ParamData) vDetails.elementAt(iRow)).changeValue(objDetails[iRow][2]);
		}
	}
  }

	static class ParamModel extends AbstractTableModel {
		private final ConnWizard wizard2;

		public ParamModel(ConnWizard w) {
			super();
			wizard2 = w;
		}

		public int getColumnCount() {
			return aHdet.length;
		}

		public int getRowCount() {
			if (wizard2.objDetails == null) {
				return 0;
			}
			return wizard2.objDetails.length;
		}

		public Class getColumnClass(int c) {
			int iRow = -1;
			if (wizard2.jtCard2 != null) {
				iRow = wizard2.jtCard2.getSelectedRow();
			}
			Class cls;
			if (wizard2.objDetails == null) {
				iRow = -2;
			} else if (iRow >= wizard2.objDetails.length) {
				iRow = -3;
			}
			if (c <= 1) {
				cls = String.class;
			} else {
				Object oVal = null;
				if (iRow >= 0) {
					oVal = wizard2.objDetails[iRow][c];
				}
				if (oVal == null) {
					iRow = -4;
					if (c == 2) {
						cls = JComboBox.class;
					} else {
						cls = JLabel.class;
					}
				} else {
					cls = oVal.getClass();
				}
			}
			wizard2.doDbg("++ getColumnClass: c = " + c + "; row = " + iRow + "; cls = " + cls);
			return cls;
		}

		public String getColumnName(int column) {
			return aHdet[column];
		}

		private ParamData getParamValue(int row, int col) {
			if (col <= 1) {
				return null;
			}
			if (wizard2.objDetails == null || row >= wizard2.objDetails.length) {
				return null;
			}
			if (wizard2.objDetails[row][col] == null) {
				return null;
			}
			Object oObj = wizard2.vDetails.elementAt(row);
			if (oObj == null) {
				return null;
			} else if (!(oObj instanceof ParamData)) {
				return null;
			}
			return (ParamData) oObj;
		}

		public Object getValueAt(int row, int col) {
			if (wizard2.objDetails == null) {
				return "";
			}
			if (col <= 2) {
				return wizard2.objDetails[row][col];
			}
			ParamData pdWrk = getParamValue(row, col);
			if (pdWrk == null) {
				return "?";
			}
			return pdWrk.getValue(wizard2.objDetails[row][col]);
		}

		public void setValueAt(Object value, int row, int col) {
			if (col <= 1) {
				return;
			}
			ParamData pdWrk = getParamValue(row, col);
			if (pdWrk == null) {
				return;
			}
			if (col == 2) {
				wizard2.doDbg("++ ParamModel.setValueAt: r = " + row + "; c = " + col + "; val = " + value);
				if (pdWrk.jcbList != null) {
					pdWrk.iSelected = pdWrk.jcbList.getSelectedIndex();
				}
			} else {
				pdWrk.changeValue(value);
				fireTableCellUpdated(row, col);
			}
		}

		public boolean isCellEditable(int row, int col) {
			ParamData pdWrk = getParamValue(row, col);
			if (pdWrk == null) {
				return false;
			}
			if (col != 2) {
				return pdWrk.bEditable;
			} else {
				if (pdWrk.jcbList != null) {
					return true;
				}
			}
			return false;
		}
	}

  /**
   * Renderer with a fixed horizontal alignment.
   */
	static class TextRenderer extends DefaultTableCellRenderer {
		private final ConnWizard wizard;

		public TextRenderer(ConnWizard w, int alignment) {
			super();
			wizard = w;
			setHorizontalAlignment(alignment);
		}
	}

  /**
   * The renderer class which enables a text field, combo box or password field
   * to display data in the Card 3 table (this implementation)
   */
	static class ParamRenderer extends DefaultTableCellRenderer {
		private final ConnWizard wizard;
		ParamRenderer(ConnWizard w) {
			super();
			wizard = w;
		}
        public Component getTableCellRendererComponent(JTable table,
														Object value,
														boolean isSelected,
														boolean hasFocus,
														int iRow, int iCol) {
			if (wizard.objDetails != null && iRow < wizard.objDetails.length && iCol >= 2) {
				Object oWrk = wizard.objDetails[iRow][iCol];
				if (!(oWrk instanceof String)) {
					return (Component) oWrk;
				}
			}
            return super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, iRow, iCol);
		}
	}

  /**
   * Display a table with detailed records of the values defined for the parameters
   * that were obtained from the server associated with the selected environment.
   */
	private class ParamTable extends JTable {
		public ParamTable (ParamModel model) {
			super(model);
			setDefaultRenderer(Object.class, new ParamRenderer(ConnWizard.this));
		}
	}
}
