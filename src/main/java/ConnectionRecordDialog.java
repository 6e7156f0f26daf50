/*
 * Wraps a connection record editor in a dialog with OK and Cancel buttons. Callers load a table
 * and a vector of question arrays through setRecord, which hands copies to the editor, then show
 * the dialog. After it closes they read the results back with retrieveRecords and
 * retrieveQuestionVector. OK closes only when the editor's records pass its check; Cancel and the
 * window's close box restore the caller's question vector. Disposing the dialog also disposes the
 * editor.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;

public class ConnectionRecordDialog extends JDialog implements ActionListener
{
    Container contentPane, conPane;
    eSwingButton btnOK,btnCancel;
	eSwingPanel pnlButton,pnlMain;
    ConnectionRecord conRecord;
    Profile prfLast=null;
	Frame frame;
	LxActionListener lxAxnLis;
    LxmpConnection lxmp;
    Vector vQue,vQueRef;
	Object dataRef[][];
	Vector vRecord;
	private Folder fldCur;

    public ConnectionRecordDialog(Frame  owner, String title, boolean modal, int width, int height, LxActionListener lxAxnLis, LxmpConnection lxmp, Folder fldCur)
	{
        super(LxPortal.parentFrame, title, modal);
        setResizable(false);
        setVisible(false);
        setSize(width,height);
        LxPortal.setDialogLocation(this);

		contentPane = getContentPane();
        conPane = contentPane;
		this.lxmp = lxmp;
		this.lxAxnLis = lxAxnLis;
		this.fldCur = fldCur;

        // Climbs from the content pane past the dialog to its first Frame ancestor and keeps that
        // frame.
        while (!(conPane instanceof Frame)) {
            conPane = conPane.getParent();
        }

        frame = (Frame)conPane;
        contentPane.setLayout(new BorderLayout());


        conRecord= new ConnectionRecord(this,width, height-10 , title, lxAxnLis, lxmp, true, this.fldCur);

		pnlMain = new eSwingPanel(false);
		pnlMain.setLayout(new FlowLayout());
		pnlMain.add(conRecord);

        btnOK = new eSwingButton("OK");
        btnCancel = new eSwingButton("Cancel");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButton = new eSwingPanel(false);
		pnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnlButton.add(btnOK);
		pnlButton.add(btnCancel);
        contentPane.add (pnlMain, BorderLayout.CENTER);
        contentPane.add (pnlButton, BorderLayout.SOUTH);

		this.addWindowListener(new WEH(this));
		conRecord.setStatusButton(btnOK);
	}
	 
	public Profile getLastProfile()
	{
		return prfLast;
	}
	public void setPreviousProfile(Profile prf)
	{
		// Does nothing once dispose has cleared conRecord, so prfLast then keeps its old value.
		if (conRecord != null) {
			conRecord.setPreviousProfile(prf);
			prfLast = prf;
		}
	}
	public void setRecord(Object tab[][],Vector q)
	{
		Vector vCom;
		String queVec[];
		// dataRef is replaced below by a new array holding the same elements. tab must have at
		// least one row, since the first row's length sets the width. Each row is copied both into
		// dataRef and, as a Vector, into vCom for the editor.
		dataRef=tab;
		vQueRef=q;
		vCom= new Vector();
		// create new storage for data	
		int row = tab[0].length;
		int col = tab.length;
		dataRef = new Object[col][row];

		for (int i=0; i<col; i++) {
			Vector vTemp = new Vector();
			for (int j=0; j<row; j++) {
				dataRef[i][j] = tab[i][j];
				vTemp.addElement(tab[i][j]);
			}
			vCom.addElement(vTemp);
		}

		col = vQueRef.size();

		// create new storage for question attributes
		vQue = new Vector();
		// Each question array is copied into a fresh String array, so the editor's vQue is
		// separate from the caller's vQueRef, which Cancel restores.
		for( int i = 0; i < vQueRef.size(); i++ )
		{
			queVec = (String[])vQueRef.elementAt(i);
			String attr[] = new String[queVec.length];
			for( int j = 0; j < queVec.length ; j++ )
				attr[j] = queVec[j];
			vQue.addElement(attr); 
		}
				
		conRecord.setRecordValues(vCom,vQue);
	}
	/**
	* Invoked when a action occurs.
	*/
	public void actionPerformed(ActionEvent e)
	{
		// If checkRecords fails, the dialog stays open so the user can correct the records.
		if(e.getSource()==btnOK)
		{
			prfLast = conRecord.getLastProfile();
			if(conRecord.checkRecords() == true)
			{
				vRecord = conRecord.getRecords();
				vQue    = conRecord.getQuestionVector();
				// When the editor yields no records or no questions, records are cleared and the
				// questions fall back to the caller's vector, so retrieveRecords then returns the
				// copy made in setRecord.
				if(vRecord==null || vQue==null)
				{
					vRecord = null;
					vQue    = vQueRef;	
				}
				dispose();
			}
		} else if (e.getSource()==btnCancel) {
			// Cancel drops the records only when vQueRef is null; otherwise any records from an
			// earlier OK are kept.
			prfLast = conRecord.getLastProfile();
			if (vQueRef == null)
				vRecord = null;
			vQue = vQueRef;
			dispose();
		}
	}

    /**
     * With records from OK, builds a new array with one row per record and six columns, so each
     * record may hold at most six values, and shorter records leave trailing nulls. Otherwise it
     * returns the copy made in setRecord, or null if setRecord was never called.
     */
    public Object[][] retrieveRecords()
	{
		int col,row;
		if(vRecord != null)
		{
			col = vRecord.size();
			dataRef = new Object[col][6];
			for(int i = 0 ; i < col  ; i++ )
			{
				Vector vInside = (Vector)vRecord.elementAt(i);
				row = vInside.size();
				for(int j = 0; j < row ; j++)
					dataRef[i][j] = vInside.elementAt(j);
			}
		}
		return dataRef;
	}

	public Vector retrieveQuestionVector()
	{
		return vQue;
	}
	public static class WEH extends WindowAdapter  {
	    private final ConnectionRecordDialog dialog;
	    public WEH(ConnectionRecordDialog dialog) { this.dialog = dialog; }
	    /**
	     * Closing the window gives the same records and questions as Cancel, but prfLast is not
	     * taken from the editor.
	     */
	    public void windowClosing(WindowEvent e) {
			if (dialog.vQueRef != null) {
				dialog.vQue    = dialog.vQueRef;
			} else {
				dialog.vRecord = null;
				dialog.vQue    = null;
			}
			dialog.dispose();
	    }
		public void windowOpened(WindowEvent e) {
		}	    
	}
	public void dispose()
	{
		// conRecord is set to null so a second dispose does not dispose the editor again.
		if (conRecord != null) {
			conRecord.dispose();
			conRecord = null;
		}
		super.dispose();
	}
}
