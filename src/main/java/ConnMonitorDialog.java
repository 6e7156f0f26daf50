/*
 * Shows a modal dialog that lists connection folders in a two-column table with a checkbox in each
 * row, so the user can tick folders and read the ticked ones back. The constructor sorts the
 * incoming vector in place, then builds one unticked row per folder, so table row i always refers
 * to connMonList element i. The button handler relies on that order when OK turns ticked rows into
 * selectedCMList. Cancel sets that list to null, and getSelectedCM returns whatever the handler
 * left.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

public class ConnMonitorDialog extends JDialog implements ActionListener, WindowListener 
{

	private eChoiceTable connMonSelTabel;
	private Vector connMonList;
	private Vector selectedCMList;
	private String[] columnNames={"Connection", "Select"};
	private eSwingButton ok;
	private eSwingButton cancel;
	private eSwingButton selectAll;
	private eSwingPanel tabelPanel;
	private eSwingPanel bottomPanel;
	private eSwingPanel mainPanel;
	private eSwingPanelFrame topPanel;
	private OpeningSwingPanel msgPanel;
	private Object[][] dataSend;
	private Object[][] dataOut;


    public ConnMonitorDialog(Frame parent, Vector cMonList,  String title, String staticMsg,
	String topPanelMsg, String tabelHead
)
	{
		super(LxPortal.parentFrame, title, true);
		// The dialog is first made invisible, so we can decide what to show
		setVisible (false);
		connMonList=cMonList;
		//If there are no Conn monitor(Exch apps) in device then no point showing this dialog
		if((connMonList==null)||(connMonList.size()<=0)) return;
		// Set dialog properties
		setSize (400, 300);
		LxPortal.setDialogLocation(this);
		setResizable(false);
		this.addWindowListener(this);
		// Set dialog test, both in cases
		String msg = staticMsg;	
		// Sorting must come before the rows are filled so that row indexes line up with
		// connMonList positions, which the OK handler uses.
		sortVector(connMonList);
		// columnNames is a per-instance array, so replacing the first header here affects only
		// this dialog's table.
		columnNames[0]= tabelHead;
		dataSend=new Object[connMonList.size()][2];
		dataOut=new Object[connMonList.size()][2];
		for (int cmListNo=0; cmListNo<connMonList.size(); cmListNo++){
			LxFolder cM = new LxFolder();
			cM=(LxFolder)connMonList.elementAt(cmListNo);
			dataSend[cmListNo][0]=cM.lxFolderName;
			dataSend[cmListNo][1]=new Boolean(false);
		}
		// Starts empty, so OK with nothing ticked yields an empty vector, and closing through the
		// window frame leaves it empty as well.
		selectedCMList= new Vector(1);
		connMonSelTabel= new eChoiceTable(dataSend,columnNames);
		ok=new eSwingButton("OK");
		cancel=new eSwingButton("Cancel");
		selectAll=new eSwingButton("Select All");
		selectAll.setBounds(0,0,100,23);
		topPanel=new eSwingPanelFrame(new BorderLayout(), topPanelMsg);
		//set bottom Panel size and Layout
		bottomPanel=new eSwingPanel(false);
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20,5));
		bottomPanel.setMinimumSize(new Dimension(380,35));
		bottomPanel.setPreferredSize(new Dimension(380,35));
		bottomPanel.setSize(new Dimension(380,35));
		//set main Panel Size and Layout
		mainPanel=new eSwingPanel(false);
		mainPanel.setBackground(Color.red);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setMinimumSize(new Dimension(390,290));
		mainPanel.setPreferredSize(new Dimension(390,290));
		mainPanel.setSize(new Dimension(390,290));
		msgPanel=new OpeningSwingPanel(msg,360,50);
		tabelPanel= new eSwingPanel(false);
		tabelPanel.setLayout(new BorderLayout());
		tabelPanel.setPreferredSize(new Dimension(390,160));
		tabelPanel.setSize(new Dimension(390,160));
		tabelPanel.setSize(new Dimension(390,160));
		bottomPanel.add(selectAll);
		selectAll.addActionListener(this);
		bottomPanel.add(ok);
		ok.addActionListener(this);
		bottomPanel.add(cancel);
		cancel.addActionListener(this);
		tabelPanel.add(connMonSelTabel,BorderLayout.CENTER);
		topPanel.add(tabelPanel,BorderLayout.SOUTH);
		topPanel.add(msgPanel,BorderLayout.CENTER);
		mainPanel.add(bottomPanel,BorderLayout.SOUTH);
		mainPanel.add(topPanel,BorderLayout.CENTER);
		// Add default panel
		getContentPane().add (mainPanel);
	}
	/* Window Handling */
	
	public void windowClosing(WindowEvent e)
	{
	    dispose();
	}
	
	public void windowIconified(WindowEvent e)
	{
	
	}
	
	public void windowDeiconified(WindowEvent e)
	{
	
	}
	
	public void windowClosed(WindowEvent e)
	{
	
	}
	
	public void windowActivated(WindowEvent e)
	{
	
	}
	
	public void windowDeactivated(WindowEvent e)
	{
	
	}
	
	public void windowOpened(WindowEvent e)
	{
		// Place the dialog near the middle of the screen
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int dialogWidth=0;
		int dialogHeight=0;
		dialogWidth=400;dialogHeight=300;
		// The dialog is centred on the screen and then nudged right and up, e.g. on a 1920x1080
		// screen posX = (1920-400)/2+50 = 810 and posY = (1080-300)/2-80 = 310.
		int posX= ((d.width-dialogWidth)/2)+50;
		int posY= ((d.height-dialogHeight)/2)-80;
		java.awt.Point pnt = new java.awt.Point(posX, posY);
		setLocation(pnt);
	}
	
	
	// Bubble sort by folder name; elements are read from the connMonList field
	// and written to the given vector.
	public void sortVector(Vector vector)
	{
	        // Each pass compares neighbours by lower-cased folder name and swaps them when the
	        // first sorts after the second; passes repeat until one makes no swap. For example
	        // "b","A" becomes "A","b". Elements are read from connMonList but written to the
	        // argument, so the result is a sort only when the argument is connMonList itself, as
	        // in the constructor.
	        boolean nothingChanged = false;
	        while( nothingChanged == false )
	        {
	            nothingChanged = true;
	            for( int i=0; i<(vector.size() - 1); i++ )
	            {
	                LxFolder tempConn1=new LxFolder();
	                LxFolder tempConn2=new LxFolder();
	                tempConn1=(LxFolder) connMonList.elementAt(i);
	                tempConn2=(LxFolder) connMonList.elementAt(i+1);
	                if( tempConn1.lxFolderName.toLowerCase().compareTo(tempConn2.lxFolderName.toLowerCase()) > 0 )
	                {
	                    Object elem = tempConn1;
	                    vector.setElementAt(tempConn2,i);
	                    vector.setElementAt(elem, i+1);
	                    nothingChanged = false;
	                }
	            }            
	        }
	}
	
	
	public void actionPerformed(ActionEvent actEvt)
	{	
		// The toggle button's label is its action command, so flipping its text between "Select
		// All" and "Unselect All" switches which branch the next click takes.
		if (actEvt.getActionCommand().equals("Select All"))
		{
			for (int connMonListNo=0; connMonListNo<connMonList.size();connMonListNo++) connMonSelTabel.setValueAt(new Boolean(true),connMonListNo,1);
			selectAll.setText("Unselect All");
		}
		else if (actEvt.getActionCommand().equals("Unselect All"))
		{
				for (int connMonListNo=0; connMonListNo< connMonList.size();connMonListNo++) connMonSelTabel.setValueAt(new Boolean(false),connMonListNo,1);
			selectAll.setText("Select All");
		}
		else if (actEvt.getSource() ==  ok)
		{
			dataOut=connMonSelTabel.getData();
			//now add the selected connMonitors in Vector
			for(int tableRowNo=0; tableRowNo<(dataOut.length); tableRowNo++){
				// Comparing the cell's string form ignoring case accepts either a Boolean or a
				// "true" string from the table.
				if(dataOut[tableRowNo][1].toString().equalsIgnoreCase("true"))
				{
					selectedCMList.addElement(connMonList.elementAt(tableRowNo));
				}
			}
			dispose();
		}
		else if (actEvt.getSource() ==  cancel) 
		{
			// Null, unlike an empty vector, tells the caller the dialog was cancelled rather than
			// confirmed with no rows ticked.
			selectedCMList=null;
			dispose();
		}
	}
	
	public Vector getSelectedCM()
	{
		return selectedCMList;
	}
}
