/*
 * Shows the connections attached to a tree folder as a two-column table of names and checkboxes,
 * with New, Existing and Refresh buttons beneath it. The table is rebuilt from the listener's
 * connection list. Each connection's profile is offered to the service definition, which decides
 * whether its checkbox starts ticked and whether the row is fixed. New and Existing hand the
 * current folder to the listener. Refresh rebuilds the table and, in service mode, warns when
 * mandatory connections are missing, and the ticked rows are later read back as connection
 * folders.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ConnectionDummy extends eSwingPanel
{
    Vector connections;
	eChoiceTable tabl = null;
	eSwingButton addnewconn, addexistconn, refresh;
	public String[] columnNames = { "Connections", "Check"};
	public Object[][] data;
	Frame frame;
	String title;
	Image img;
	String msg1,msg2;
	LxActionListener lxer;
	Object[][] dataOut;
	eSwingPanel mainpanel, p2, p3;
	eSwingPanelFrame p1;
	ServiceDefinition servDescr;
	boolean bServiceMode;
	private static final boolean addConnLogic = false;
	ConnectionFolder [] cFolderAll;
	private Folder fldCur;

    public ConnectionDummy(LxActionListener lxer, Image img, ServiceDefinition srvdef,
    					   LxmpConnection lxmp, boolean isService,
						   Frame owner, String title, Folder fldCur)
    {
    	this.title = title;
    	frame=owner;
		this.fldCur = fldCur;
		servDescr = srvdef;
		bServiceMode = isService;

		setLayout(new BorderLayout());
		msg1="Following are your connections.";
		mainpanel = new eSwingPanel(false);
    	// With no layout manager, the two sub-panels are placed only by their setBounds calls: the
    	// table panel at the top and the button panel below it.
    	mainpanel.setLayout(null);

		// panel for buttons:
    	p1 = new eSwingPanelFrame(new FlowLayout(), "Add connection to current tree node");
    	p1.setMinimumSize(new Dimension(400, 50));
    	p1.setPreferredSize(new Dimension(400, 50));
		p1.setBounds(40, 180, 400,50);

		p2 = new eSwingPanel(new BorderLayout(), 400, 100, false);
		p2.setMinimumSize(new Dimension(400,100));
		p2.setPreferredSize(new Dimension(400,150));
		p2.setBounds(40,20,400,150);

		addnewconn = new eSwingButton("New");
		addnewconn.setToolTipText("Add new connections");
		addnewconn.addActionListener(new HandleEvents());

		addexistconn = new eSwingButton("Existing");
		addexistconn.setToolTipText("Add existing connections");
		addexistconn.addActionListener(new HandleEvents());

		refresh = new eSwingButton("Refresh");
		refresh.setToolTipText("Refresh connections");
		refresh.addActionListener(new HandleEvents());

		connections = new Vector();
		this.lxer = lxer;
		this.img = img;
		p1.add(addnewconn);
		p1.add(addexistconn);
		p1.add(refresh);
		mainpanel.add(p1);
		mainpanel.add(p2);
		add(mainpanel);
		// Runs last because it reads lxer, servDescr, fldCur and p2, all set above; passing false
		// skips hiding p2 and skips the minimum-connections check.
		fillTableCons(false);
    }

	/**
	 * New and Existing only delegate to the listener; the table is not rebuilt until Refresh is
	 * pressed.
	 */
	class HandleEvents implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource()==addnewconn)
			{
				LxPortal.writeLog(this, "Add New in ConnectionDummy", 64);
				lxer.createNewConnection(true, fldCur);	// Create new connection
			}
			else if(e.getSource()==addexistconn)
			{
				lxer.addExistingConnection(true, fldCur);   // Existing connection
			}
			else if(e.getSource()==refresh)
			{
				fillTableCons(true);
			}
		}
	}

	public void disableButtons()
	{
	}

	public void checkMinimumConnections()
	{
		if(!bServiceMode)
			return;
			
		// A non-null result is a message prefix placed before the fixed explanation below; null
		// means nothing is shown.
		String err_prefix = servDescr.checkMinimumConnections();
		
		if (err_prefix != null) {
			String wmesg = err_prefix + "\nService can be started only when\n- all mandatory connections exist, and\n- one of each is selected.";
			MessageDialog.Message(frame, wmesg, title, -1, -1);
		}
	}

	private void fillTableCons(boolean refresh)
	{
	    ConnectionFolder cFolder;
		int fixedRow[];

		if(refresh)
			p2.setVisible(false);

		connections = lxer.getConnectionsList(fldCur);

		if(tabl != null)
			p2.remove(tabl);

		// Must run before the loop below, which calls selectGroup once per profile.
		servDescr.resetGroups();
		fixedRow = new int[connections.size() + 1]; // +1 for case when list is empty
								// so add extra element to make sure array is used

		if(connections.size() == 0) {
			// An empty list still gets one placeholder row with a blank name and an unticked box,
			// and that row is marked fixed.
			data = new Object[1][2];
			data[0][0] = " ";
			data[0][1] = new Boolean(false);
			fixedRow[0] = 1;
		} else {
	    	data = new Object[connections.size()][2];
			for( int i = 0; i < connections.size() ; i++ )
			{
				cFolder = (ConnectionFolder)connections.elementAt(i);
				Profile profile = cFolder.getConnectionProfile();
				boolean seltd = false;
				// A row stays fixed (1) when it has no profile or selectGroup returns a negative
				// status; a status of 0 or more unfixes it, and a status of exactly 0 also ticks
				// its box.
				int state = 1;
				if (profile != null) {
					data[i][0] = Profile.getSelectionName(profile.getProfileName());
					int sts = servDescr.selectGroup(profile.getProfileTemplate(),
									profile.getProfileType(), 0);
					if (sts >= 0) {
						state = 0;
						seltd = (sts == 0);
					}
				} else {
					data[i][0] = "no profile object";
				}
				data[i][1] = new Boolean(seltd);
				fixedRow[i] = state;
			}
		}
		tabl = new eChoiceTable(data, columnNames);
		tabl.fixedCells(fixedRow);

		p2.add(tabl,"Center");
		
		// Height is 20 pixels per connection, clamped to 150..210: 5 connections give 100, raised
		// to 150; 9 give 180; 12 give 240, cut to 210.
		int pheight = connections.size() * 20;
		if(pheight  < 150)
			pheight = 150;
		else if (pheight > 210)
			pheight = 210;
		p2.setBounds(40,20,400,pheight);

		// Shown and laid out again so the new table appears, including after p2 was hidden for a
		// refresh.
		p2.setVisible(true);
		p2.doLayout();
		this.doLayout();
		
		if(refresh)
			checkMinimumConnections();
    }
    
	/**
	 * Reads the table's current data, so ticks the user changed are counted. Row i of the table
	 * maps to element i of connections, which holds because both come from the same rebuild. The
	 * placeholder row of an empty list has a blank name and is skipped, so elementAt is never
	 * reached on an empty vector. Returns null when nothing usable is ticked; otherwise the array
	 * is also kept in cFolderAll.
	 */
	public ConnectionFolder[] getAllConnections()
	{
	    String cname;
		dataOut = tabl.getData();

		if ((dataOut != null) && (dataOut.length > 0)) {
			Vector vType = new Vector();
			/* iterate over the rows and list the selected ones */

			for (int  i  = 0; i < dataOut.length; i++) {
				// Checking whether item got checked
				if( dataOut[i][1].toString().equalsIgnoreCase("true") ) {
	            	// checking that item is not an empty object
    	        	cname = (String) dataOut[i][0];
					if (cname != null && cname.trim().length() > 0)
						vType.addElement(connections.elementAt(i));
				}
			}
			if (vType.size() <= 0)
				return null;

			cFolderAll = new ConnectionFolder[vType.size() ];

			for ( int i = 0; i < vType.size() ; i++ )
				cFolderAll[i] = (ConnectionFolder)vType.elementAt(i);
			return cFolderAll;
		}
		return null;
	}
}
