import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * Modal dialog showing the execution status of a service configuration: for each involved
 * server the scans of the configuration (or, for a service folder, of all its configurations)
 * with their state and dates. Refresh asks the servers again.
 */
public class StatConfiguration extends JDialog implements ActionListener
{
	private LxActionListener 		lxa;
	private Folder 					cfgFld;
	private ConfigLib 				cfgLib;
	private LxmpConnection 		lxmp;
	private JTable					jtStat;
	private MyTableModel 			dtmStat;
	private eSwingLabel				lblNote;
	private Vector					vPrefix;	// plan name prefixes of the configuration(s)
	private String[] 				sServerList;
	private String 					sTitle = "Execution Status";
	/**
	 * Set to true only at the end of a constructor run without an initial error, so the caller
	 * can tell whether the dialog is usable.
	 */
	public  boolean					bIsValid;

	private static final int		wt = 550;	// width of status panel
	private static final int		ht = 330;	// height of status panel
	private static final String 	aHdrs[] = { "Server", "Scan", "State", "Started", "Ended" };

	public StatConfiguration(Frame parent, Folder fld, LxActionListener lxa, LxmpConnection lxmp)
	{
		super(parent, "Execution Status of " + fld.lxFolderName, true);

		this.lxmp = lxmp; this.lxa = lxa; cfgFld = fld; bIsValid = false;
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		cfgLib = new ConfigLib(cfgFld, lxa, lxmp);
		String sErr = cfgLib.getInitialError();
		vPrefix = new Vector();
		if (sErr == null)
		{	if (cfgFld instanceof Configuration)
			{	((Configuration)cfgFld).setActiveData(cfgLib);
				vPrefix.addElement(cfgLib.getPlanPrefixString(cfgFld) + "@");
			}
			else	// service folder: all servers, scans of all its configurations
			{	sErr = cfgLib.buildServerList(0, cfgFld.srvRef, lxmp.getShortHostName());
				Enumeration enm = cfgFld.breadthFirstEnumeration();
				while (enm.hasMoreElements())
				{	Object ob = enm.nextElement();
					if (ob instanceof Configuration)
						vPrefix.addElement(cfgLib.getPlanPrefixString((Folder)ob) + "@");
				}
			}
		}
		if (sErr == null)
		{	sServerList = cfgLib.getServerList();
			if (sServerList == null) sErr = "No servers found for " + cfgFld.lxFolderName;
		}
		// On an initial error the dialog is disposed and the constructor returns, leaving
		// bIsValid false.
		if (sErr != null)
		{	setVisible(false);
			myMsg(sErr); dispose();
			return;
		}
		setSize(wt, ht);
		LxPortal.setDialogLocation(this);

		dtmStat = new MyTableModel();
		jtStat = new JTable(dtmStat);
		jtStat.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		jtStat.setPreferredScrollableViewportSize(new Dimension(wt-50, ht-130));
		jtStat.getTableHeader().setReorderingAllowed(false);
		jtStat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(jtStat);
		scrollPane.setPreferredSize(new Dimension(wt-50, ht-130));

		lblNote = new eSwingLabel(" ");
		JPanel jPnl = new JPanel(new BorderLayout(5,3));
		jPnl.setBorder(new EtchedBorder());
		jPnl.add(scrollPane, BorderLayout.CENTER);
		jPnl.add(lblNote, BorderLayout.SOUTH);
		JPanel jFld1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jFld1.add(jPnl);

		eSwingButton refBtn = new eSwingButton("Refresh");
		refBtn.setToolTipText("Check execution status again");
		refBtn.addActionListener(this);
		eSwingButton closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Close window");
		closeBtn.addActionListener(this);
		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPnl.add(refBtn);
		btnPnl.add(closeBtn);

		getContentPane().setLayout(new BorderLayout(0,0));
		getContentPane().add(jFld1, BorderLayout.CENTER);
		getContentPane().add(btnPnl, BorderLayout.SOUTH);

		// connections to all involved servers are needed to ask for their scans
		cfgLib.getInvolvedServers(true);
		fillTable();
		validate(); bIsValid = true;
	}

	/*	clearLxmpConnection -
	 *		Resets LxmpConnection.
	 */
	 public void clearLxmpConnection()
	 {	lxmp = null;
	 	if (cfgFld instanceof Configuration) ((Configuration)cfgFld).setActiveData(null);
	 	if (cfgLib != null) cfgLib.setLxmpConnection(null);
	 }

	/*	myMsg -
	 *		Shows the specified message in an Informational dialog box.
	 */
	private void myMsg(String sMsg)
	{
		MessageDialog.okMessage(sTitle, sMsg, this);
		requestFocus();	// get back focus
	}

	/*	matchPrefix -
	 *		Returns TRUE if the plan name belongs to the configuration(s) shown.
	 */
	private boolean matchPrefix(String sName)
	{	for (int i=0; i < vPrefix.size(); i++)
		{	if (sName.startsWith((String) vPrefix.elementAt(i)))
				return true;
		}
		return false;
	}

	/*	fillTable -
	 *		Asks every involved server for the scans of the configuration(s) and
	 *		shows their state and dates; one row per scan, or one row for a server
	 *		without a scan.
	 */
	private void fillTable()
	{	Cursor myCursor = LxPortal.LxCursor;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Vector vRows = new Vector();
		boolean bAllReady = true;

		for (int i=0; i < sServerList.length; i++)
		{	LxmpConnection lxmpTemp = cfgLib.getLxmpConnectionOfServer(i);
			if (lxmpTemp == null)	// no connection for this server
			{	vRows.addElement(new String[] { sServerList[i], "", "No connection to server", "", "" });
				bAllReady = false;
				continue;
			}
			int iFound = vRows.size();
			String sOutput = null, sState = "skipped";
			try
			{	// active list: pairs of unique plan name and state text
				String[] sAct = Plan.getActivePlans(lxmpTemp);
				for (int j=0; sAct != null && j < sAct.length; j += 2)
				{	if (sAct[j] == null || !matchPrefix(sAct[j]))
						continue;
					String[] sRow = { sServerList[i], lxa.getFolderNameViaIdnumber(sAct[j]),
									  sAct[j+1], "", "" };
					PlanStatus ps = Plan.getPlanStatus(sAct[j], lxmpTemp);
					if (ps != null)
					{	String[] sDt = ps.getTimeArray();
						if (ps.getPlanState() != null) sRow[2] = ps.getPlanState();
						if (sDt[0] != null) sRow[3] = sDt[0];
						if (sDt[2] != null) sRow[4] = sDt[2];
						sOutput = ps.getPlanOutput();
					}
					if (!PlanStatus.isPlanReady(sRow[2])) bAllReady = false;
					sState = sRow[2];
					vRows.addElement(sRow);
				}
				// a scan without an execution instance is inactive
				if (vRows.size() == iFound)
				{	String[] sExist = Plan.getExistingPlans(lxmpTemp);
					for (int j=0; sExist != null && j < sExist.length; j++)
					{	if (matchPrefix(sExist[j]))
							vRows.addElement(new String[] { sServerList[i],
								lxa.getFolderNameViaIdnumber(sExist[j]), PlanStatus.PLN_INACTIVE, "", "" });
					}
					if (vRows.size() > iFound) bAllReady = false;
				}
			}
			catch (Exception e)
			{	vRows.addElement(new String[] { sServerList[i], "", "Error: " + e.getMessage(), "", "" });
				bAllReady = false;
			}
			if (vRows.size() == iFound)
			{	vRows.addElement(new String[] { sServerList[i], "", "No scan found", "", "" });
				bAllReady = false;
			}
			// the outcome per server is kept in the configuration library
			if (cfgFld instanceof Configuration)
				cfgLib.setServerDetails(sServerList[i], sState, sOutput);
		}

		String[][] aData = new String[vRows.size()][];
		vRows.copyInto(aData);
		dtmStat.setDataVector(aData, aHdrs);
		dtmStat.fireTableDataChanged();
		TableView.calcColumnSizes(jtStat, null);

		String sNote = "Execution not completed on all servers.";
		if (bAllReady)
		{	sNote = "Execution completed on all servers.";
			String sMiss = null;
			if (cfgFld instanceof Configuration) sMiss = cfgLib.outputContainerMissing();
			if (sMiss != null)
				sNote = "Execution completed; no output on server(s) " + sMiss + ".";
		}
		lblNote.setText(sNote);
		setCursor(myCursor);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("Refresh"))
		{	fillTable();
			return;
		}
		if (evt.getActionCommand().equals("Close"))
		{	setVisible(false);
			dispose();
		}
	}
}
