/*
 * Shows a modal dialog in which a user edits the rows of an existing customized scan plan attached
 * to a Channel, then saves it and, when opened from the menu, also runs it. The constructor shows
 * a loading label and starts a background thread whose run method builds the widgets, opens a new
 * LxmpConnection, loads the connection folders and reads the plan into the table. The constructor
 * itself returns only after the modal dialog is disposed. Table contents are held both in the Data
 * array and in ccModel, and quesVector holds one String[4] of owner, component, question and
 * status per table row; add, edit and delete update all three by row index. Finish validates each
 * row and writes the plan, while Cancel or closing the window cleans the plan, and both close the
 * connection and dispose the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
* Edits Channels created by user.
*/

public class CustomChannelEdit implements ActionListener, Runnable {

    /**
     * Modal dialog that holds the whole editor; disposing it is what ends the constructor's
     * blocking setVisible call.
     */
    public JDialog jdialog;
    public final static boolean MODAL = true;

    private String Title = new String( "Customized Scan" );
    /**
     * Connection folders for the edited server, loaded in initialize; ReadPlan and getProfile
     * match plan owners against each folder's profile name, ignoring case.
     */
    private Vector conxs = new Vector(); // Vector of ConnectionFolder
    /**
     * One String[4] per table row, in row order: owner, component, question, and a status of "OK",
     * "bad" (owner not found) or "ID" as returned by the record dialog. WritePlan and
     * editPlanRecord index it by table row, so it has to stay aligned with ccModel.
     */
    private Vector quesVector = new Vector();
    /**
     * Profile last chosen in a ConnectionRecordDialog, offered as the starting profile the next
     * time one opens.
     */
    private Profile pflePrev = null;

    /**
     * Questions cached for the profile looked up most recently; findDescription searches only this
     * array, so it must be reloaded before looking up rows of another profile.
     */
    private RepObject[] ro = null;

    /**
     * Set true by EditCustomChannel; ReadPlan then drops the placeholder row and Finish takes the
     * WritePlan path.
     */
    boolean bChannelExists = false;
    LxmpConnection lxmp;
    private boolean fillProfiles = false;

    private final static String[] ColumnNames =
    {"Connection", "Question", "Repeating", "Interval", "Start Time", "End Time"};

    private final static int iNrCols = ColumnNames.length;
    /**
     * Header widths filled by TableView.setHeaderWidth and read by setColumnsWidth; entry 1 is
     * overridden to 120 in initialize.
     */
    private int[] iHdrWidth = new int[ColumnNames.length];

    /**
     * Copy of the table rows, six columns each, rebuilt on add, delete and edit and handed to
     * ccModel.setDataVector; setValueAt and editPlanRecord read cell values from it. It has no
     * initializer, so the one-row array assigned by the myModel constructor during field setup
     * stays in place.
     */
    private Object[][] Data;

    private JPanel panelMain = new JPanel( new BorderLayout( 20, 10 ) );

    eSwingLabel lblChannel = new eSwingLabel( "Customized Scan" );
    JTextField txtChannel = new JTextField( 20 );

    JScrollPane jspTable;

    eSwingButton btnaddRow;
    eSwingButton btndelRow;
    eSwingButton btnEdit;
    eSwingButton btnFinish = new eSwingButton( "Finish" );
    eSwingButton btnCancel = new eSwingButton( "Cancel" );

    int vPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int hPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    int resizeMode = JTable.AUTO_RESIZE_OFF;
    myModel ccModel = new myModel();
    JTable JTable1 = new JTable(ccModel);
    Channel newChannel;
    Plan plan = null;
    String sDate = null;

    /**
     * True when opened from Edit Properties: the finish button reads Save and the plan is saved
     * without being executed.
     */
    private boolean fromEditProp = false; // default value

    private boolean inEditMode = false;
    /**
     * Cleared by setValueAt when a cell value is rejected; while it is false, myMsg(int, String)
     * shows messages without changing the row selection or button state.
     */
    private boolean DATA_CONSISTENT = true;

    LxActionListener lxAxnLis;
    ConnectionRecordDialog conRecordDlg;

    Frame frame;
    Container conPane;
    /**
     * After isCellEditable has counted ten calls in conCount, its next call sets fromConstructor
     * false.
     */
    boolean fromConstructor = true;
    int conCount = 0;
    String title = "Customized Scan";
    /**
     * Becomes true only when Cancel cleaned the plan without error; read through isCancelDone.
     */
    boolean cancelOption = false;
    Channel custChannel;
    /**
     * True while savePlan or checkPlan is in progress inside WritePlan, and reset on both the
     * success and the error path.
     */
    boolean bPlanWriteBusy;
    LxmpConnection lxmp1;
    Channel cc;
    boolean mode;
    Container cont;

    /**
     * Shown in the content pane while the background thread loads; its text is changed to report
     * each loading step.
     */
    private eSwingLabel loadingLbl = new eSwingLabel("Loading...");
    String planTitle = null;

    /**
    * Creates CustomChannel containers. Can be from Menu or Edit Properties.
    * @param lxmp1 Connection whose outpost is used for a new connection
    * @param cc Channel to be edited
    **/
    public CustomChannelEdit( Container c, LxmpConnection lxmp1, LxActionListener lxAxnLis, Channel cc, boolean mode ) {

        this.lxAxnLis = lxAxnLis;
        this.lxmp1 = lxmp1 ;
        this.cc = cc ;
        // Locks the channel's folder before any loading starts.
        cc.setFolderLocked(true) ;

        this.mode = mode ;

        // Modal with the portal's parent frame as owner, so the setVisible call at the end of the
        // constructor blocks the caller until the dialog is disposed.
        jdialog = new JDialog( LxPortal.parentFrame, MODAL );
        jdialog.setSize(500, 500);
        LxPortal.setDialogLocation (jdialog);
        jdialog.setResizable(false);

        cont = jdialog.getContentPane();
        cont.setLayout(new BorderLayout(10,20));
        cont.add(loadingLbl,"Center");
        loadingLbl.setHorizontalAlignment(JLabel.CENTER);
        // Loading runs on a separate thread because setVisible below blocks; run replaces the
        // loading label with panelMain once reading is done.
        Thread t = new Thread(this,"CustomChannelEdit");
        t.start();

        jdialog.setVisible(true);

    }
    /**
     * Background body started by the constructor: builds the widgets and connection, reads the
     * plan, then swaps the loading label for the editing panel, the swap being synchronized on
     * this instance.
     */
    public void run() {
       initialize();
       // mode is passed on as fromEditProp, choosing between the Save and Finish behaviour.
       custChannel = EditCustomChannel(cc,mode);
       synchronized(this) {
         cont.remove(loadingLbl);
         cont.add(panelMain,"Center");
         cont.validate();
       }
    }



    /**
     * Returns the channel EditCustomChannel gave back; null until run has reached that step.
     */
    public Channel getCustomChannel () {
        return custChannel ;
    }
    /**
     * Fetches the shared repository cache once per editor and keeps it in repCached; later calls
     * reuse it.
     */
    private void getRepCache() {
        if(repCached == null)
            repCached = lxAxnLis.getRepCache(lxmp);
    }

    private RepCache repCached;
    /** initializes variables and builds custom channel edit window. */
    public void initialize() {
        // The Modify button is two pixels wider under the Sun look; the other two buttons stay at
        // 90.
        int editButtonWidth = 90 ;

        if (LxPortal.bSunStyle)
            editButtonWidth += 2;

        btnaddRow = new eSwingButton("Add Row",90, 23);
        btndelRow = new eSwingButton("Delete Row",90, 23);
        btnEdit = new eSwingButton("Modify Row",editButtonWidth, 23);
        loadingLbl.setText("Initializing settings...");

        lxmp1.getHostName();
        int port = lxmp1.getPort();
        String shortHost = lxmp1.getShortHostName();
        // Works through a new connection built from lxmp1's outpost; lxmp1 is dropped afterwards,
        // so initialize can run only once per instance.
        lxmp = new LxmpConnection( lxmp1.getOutPost() );
        lxmp1 = null;
        try {
           loadingLbl.setText("Opening connection...");
            // An open failure is ignored here; EditCustomChannel and the Finish handler call
            // openLxmpConnection again before the plan is used.
            lxmp.openLxmpConnection();
        } catch (Exception e) {
        }
        // The connection list comes from the channel's server reference when it has one, otherwise
        // from the short host name and port of lxmp1.
        if (cc.srvRef != null)
            conxs = lxAxnLis.getConnectionsList(cc.srvRef);
        else
            conxs = lxAxnLis.getConnectionsList(shortHost, port);
        getRepCache();
        // The cache receives the same connection list that ReadPlan and getProfile search.
        repCached.setConnections(conxs);

        // Example: host "srv1" on port 4000 gives the title "Customized Scan - srv1:4000"; the
        // same text titles every ConnectionRecordDialog opened later.
        Title = "Customized Scan - " + shortHost + ":" +lxmp.getPort();
        planTitle = Title;
        jdialog.setTitle( Title );
        frame = LxPortal.parentFrame;
        jdialog.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

        jdialog.addWindowListener (new java.awt.event.WindowAdapter()
            { public void windowClosing (java.awt.event.WindowEvent evt)
              {
                // Closing the window goes through the Cancel button's handler, so the plan is
                // cleaned and the connection closed just as for Cancel.
                btnCancel.doClick();
              }
            });

        int panelWidth = jdialog.getSize().width-20;

        JPanel panelHead = new JPanel( new FlowLayout( FlowLayout.CENTER) );

        panelHead.setSize ( panelWidth, 25);
        panelHead.add( lblChannel );

        LxPortal.setMainFont(txtChannel);
        panelHead.add( txtChannel );

        JPanel topPanel = new JPanel( new BorderLayout( 20, 10 ) );
        topPanel.setSize ( panelWidth, 25 );

        JPanel panelTable = new JPanel( new BorderLayout() );
        JPanel panelLeft = new JPanel( new FlowLayout( FlowLayout.LEFT,  5,5) );
        JPanel panelRight = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5,5) );

        btnaddRow.addActionListener( this );
        btndelRow.addActionListener( this );
        btnEdit.addActionListener( this );
        btnCancel.addActionListener( this );
        btnFinish.addActionListener( this );

        jspTable = new JScrollPane( JTable1 );
        jspTable.setHorizontalScrollBarPolicy( hPolicy );
        jspTable.setVerticalScrollBarPolicy( vPolicy );
        panelTable.add( jspTable, BorderLayout.CENTER );

        panelLeft.add(btnEdit);
        panelLeft.add(btnaddRow);
        panelLeft.add(btndelRow);
        panelRight.add(btnCancel);
        panelRight.add(btnFinish);
        topPanel.add(panelLeft,BorderLayout.WEST);
        topPanel.add(panelRight,BorderLayout.EAST);

        // Add and Finish stay disabled until EditCustomChannel has opened the plan; Edit and
        // Delete wait for a row selection, which isCellEditable reports.
        btnaddRow.setEnabled(false);
        editEnabled (false);
        btnFinish.setEnabled (false);
        btnCancel.setEnabled(true);

        // Columns keep their computed widths instead of being squeezed into the viewport; the
        // scroll pane shows a horizontal bar when they are wider.
        JTable1.setAutoResizeMode (resizeMode);
        JTable1.setColumnSelectionAllowed( false );
        JTable1.getTableHeader().setReorderingAllowed( false );
        JTable1.setPreferredScrollableViewportSize( new Dimension( 430, 340 ) );
        JTable1.setCellSelectionEnabled(false);
        JTable1.setRowSelectionAllowed(true);
        // Listen for clicks on the table rows.
        JTable1.addMouseListener(new TableMouseListener());

        JPanel panelRow = new JPanel( new FlowLayout( FlowLayout.CENTER, 20, 10 ) );
        panelRow.add(panelTable);

        panelMain.add( panelHead, BorderLayout.NORTH );
        panelMain.add( panelRow, BorderLayout.CENTER );
        panelMain.add( topPanel, BorderLayout.SOUTH );

        TableView.setHeaderWidth( JTable1, ColumnNames, iHdrWidth );
        // Set after setHeaderWidth so the question column gets a width of 120 in the array that
        // setColumnsWidth passes on.
        iHdrWidth[1] = 120;

        btnaddRow.setToolTipText( "Press to add a row" );
        btndelRow.setToolTipText( "Press to delete a row" );
        btnFinish.setToolTipText( "Press to finish editing customized scan" );
        btnEdit.setToolTipText( "Press to start editing selected row" );
        btnCancel.setToolTipText( "Press to quit without saving the changes" );
    }

    /**
    * Edits custom channel
    * @param newChannel Channel to be edited
    */
    private Channel EditCustomChannel( Channel newChannel, boolean fromEditProp )
    {
        // inEditMode true tells the Finish handler the plan is already open, so doOpenPlan is not
        // called a second time.
        this.fromEditProp = fromEditProp;
        inEditMode = true;

        if (this.fromEditProp) {
            btnFinish.setText("Save");
        }
        else {
            btnFinish.setText("Finish");
        }

        // Marks the channel as existing, which makes ReadPlan drop the placeholder row and Finish
        // write through WritePlan.
        bChannelExists = true;
        // The name field shows folder@profile@host and is read-only; Finish still checks its
        // length.
        String strName = newChannel.lxFolderName + "@" + LxPortal.PROFILE+ "@" +LxPortal.sHostName;
        txtChannel.setText( strName );
        txtChannel.setEnabled(false);

        btnaddRow.setEnabled(true);
        btnFinish.setEnabled(true);
        btnCancel.setEnabled(true);

        jspTable.setEnabled( true );

        this.newChannel = newChannel;

        try {
            // A channel without a plan returns at once, leaving the table with its single empty
            // row and plan null, so Finish later reports that the scan cannot be saved.
            plan = this.newChannel.getChannelPlan();
            if (plan != null) { // Plan has previous record

                lxmp.openLxmpConnection();
                plan.setLxmpConnection( lxmp );

                plan.setPlanType( 1 );
                try {
                    loadingLbl.setText("Opening customized scan...");
                    plan.openPlan();
                }
                catch (JHLException ee ){
                    LxPortal.writeLog(this,ee.getMessage(),8);
                    myMsg( "Cannot edit now. Try again after some time.\nReason: " + ee.getMessage(),0);
                    LxmpClose();
                    jdialog.dispose();
                    return this.newChannel;
                }

                loadingLbl.setText("Reading customized scan...");

                // ReadPlan fills the table; it may itself dispose the dialog if the user refuses
                // to continue past a missing connection.
                ReadPlan();

                LxPortal.setDialogLocation(jdialog);
            }
            else
                return this.newChannel;
        } catch (NullPointerException e) {
            e.printStackTrace();
            myMsg( plan.getErrorDetails(), 0 );
            LxmpClose();
            jdialog.dispose();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            myMsg( "Cannot edit now. Try again after some time.\nReason: " + e.getMessage(), 0 );
            LxmpClose();
            jdialog.dispose();
        } catch (IOException e) {
            e.printStackTrace();
            myMsg( "Cannot edit now. Try again after some time.\nReason: " + e.getMessage(), 0 );
            LxmpClose();
            jdialog.dispose();
        }

        return this.newChannel;
    }

    /**
     * Returns true when the user has already accepted this missing name or accepts it now (answer
     * 0). An accepted name is added to activeNames, so a plan with several rows on the same
     * missing connection asks only once; rows on missing hosts A, A, B prompt for A and then for
     * B.
     */
    private boolean ignoreMissingConnection (String name, Vector activeNames)
    {
        for (int i=0; i<activeNames.size (); i++)
        {
            if (name.equals ((String)activeNames.elementAt (i)))
                return true;
        }

        String msg = "Connection " + name + " not found in tree.\nDo you want to continue?";

        int ans = MessageDialog.Message (jdialog, msg, title, 1, 0);

        if (ans == 0) { // ignores the missing connection
            activeNames.addElement (name);
            return true;
        }
        else
            return false;
    }

    /**
     * Appends one String[4] in the order owner, component, question, status; WritePlan and
     * editPlanRecord read these indices back.
     */
    private void makeQuestionDetails (Vector whichV, String owner, String component, String question, String status)
    {
        String [] details = new String [4];
        details[0] = owner;
        details[1] = component;
        details[2] = question;
        details[3] = status;
        whichV.addElement (details);
    }

    /**
     * Looks up a question's description in ro, matching component and question without regard to
     * case; null when ro is unset or nothing matches, which ReadPlan treats as a row to skip.
     */
    private String findDescription (String component, String question)
    {
        if (ro == null)
            return null;

        for (int i=0; i<ro.length; i++)
            if (ro[i].getQuestion ().equalsIgnoreCase (question) &&
                ro[i].getComponent ().equalsIgnoreCase (component))
                    return ro[i].getdescription ();
        return null;
    }

    /**
     * Turns the plan text into table rows, quesVector entries and the Data array.
     */
    private void ReadPlan()
    {
        RepObject repObject = null;
        if( bChannelExists ) {
            // Removes the one empty row the myModel constructor creates, so the plan's lines start
            // at row 0.
            ccModel.removeRow( 0 ); // At least one row is present
            ccModel.fireTableRowsDeleted( 0, 0 );
            ccModel.fireTableDataChanged();
            ccModel.fireTableStructureChanged();
        }

        // Each line read is a String[] in the field order WritePlan writes: 0 component, 1
        // question, 2 owner, 3 repeating, 4 interval, 6 start time, 7 end time. Index 5 is not
        // read, and index 8 fills a seventh slot past the six columns.
        PlanReader planReader = new PlanReader( plan.getPlanData() );
        int iCount = planReader.getCount();
        // An empty plan leaves the table with no rows, since the placeholder was already removed.
        if( iCount <= 0 )
            return;
        String sHostName;

        Vector activeNames = new Vector ();

        Vector rowVec = new Vector(); // vector of Object []
        try {
            sHostName = null;
            Profile profile;
            Profile pin;
            for( int i = 0; i < iCount; i++ ) {
                String sOutLine[] = planReader.readLine( i );
                // The connection column shows the selection name derived from the owner, while the
                // full owner string is what gets matched against profile names and kept in
                // quesVector.
                sHostName = Profile.getSelectionName( sOutLine[2] );

                profile = null;

                // Finds the connection folder whose profile name equals the owner, ignoring case;
                // the same match getProfile makes.
                for (int pi=0; pi<conxs.size(); pi++) {
                    pin = ((ConnectionFolder)conxs.elementAt(pi)).getConnectionProfile();
                    if (sOutLine[2].equalsIgnoreCase(pin.getProfileName())) {
                        profile = pin;
                        break;
                    }
                }

                // Owner not among the loaded connections: if the user declines to continue, the
                // plan is closed, the dialog disposed and no rows are shown.
                if (profile == null) {
                    if (ignoreMissingConnection (sHostName, activeNames) == false) {
                        releasePlan();
                        jdialog.dispose();
                        return;
                    }
                    // Status "bad" makes WritePlan refuse to save until the row is re-pointed
                    // through editPlanRecord, and the question cell shows ??? because no
                    // description can be looked up.
                    makeQuestionDetails (quesVector, sOutLine[2], sOutLine[0], sOutLine[1], "bad"); // owner, component, question
                    Object[] newrow = new Object[iNrCols+1];
                    newrow[0] = sHostName;
                    newrow[1] = "???";
                    newrow[2] = sOutLine[3];
                    newrow[3] = sOutLine[4];
                    newrow[4] = sOutLine[6];
                    newrow[5] = sOutLine[7];
                    newrow[6] = sOutLine[8];
                    rowVec.addElement(newrow);
                }
                else {
                    getRepCache();
                    // ro is replaced for every matched line, so findDescription below searches the
                    // questions of this line's profile.
                    ro = (RepObject[])repCached.findCachedQuestions(profile, lxmp);
                    // A line whose questions or description cannot be found is dropped entirely,
                    // with no table row and no quesVector entry, so the two stay aligned.
                    if (ro == null)
                        continue;
                    String desc = findDescription (sOutLine[0], sOutLine[1]);
                    if (desc == null) {
                        continue;
                    }
                    makeQuestionDetails (quesVector, sOutLine[2], sOutLine[0], sOutLine[1], "OK"); // owner, component, question
                    Object[] newrow = new Object[iNrCols+1];
                    newrow[0] = sHostName;
                    newrow[1] = desc;
                    newrow[2] = sOutLine[3];
                    newrow[3] = sOutLine[4];
                    newrow[4] = sOutLine[6];
                    newrow[5] = sOutLine[7];
                    newrow[6] = sOutLine[8];
                    rowVec.addElement(newrow);
                }
            } // outer for
            // Only the first six slots of each row go into Data, while the full row array is given
            // to addRow. Example: three lines read with one skipped give a 2 by 6 Data and two
            // model rows.
            Data = new Object[rowVec.size ()][iNrCols];
            for (int i=0; i<rowVec.size (); i++)
            {
                Object[] newrow = (Object[])rowVec.elementAt (i);
                for (int j=0; j<iNrCols; j++)
                    Data[i][j] = newrow [j];
                ccModel.addRow (newrow);
            }

            // Column widths are recomputed once all rows are in.
            ccModel.fireTableStructureChanged();
            ccModel.fireTableDataChanged();
            setColumnsWidth();
        } catch( NullPointerException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the plan and then the connection; a failed close is only printed, and the connection
     * is closed either way.
     */
    private void releasePlan()
    {
        try {
            plan.closePlan () ;
        }
        catch (JHLException e) {
            System.out.println ("++ closePlan failed: "+e.getMessage ());
        }
        LxmpClose ();
    }

    /* algo fixes col widths */
    private void setColumnsWidth() {
        TableView.calcColumnSizes( JTable1, iHdrWidth );
    }

    /**
     * Returns the profile of the first connection folder whose name equals sel, ignoring case, or
     * null when none does; editPlanRecord then falls back to pflePrev.
     */
    private Profile getProfile (String sel)
    {
        Profile pin;
        Profile profile = null;
        for (int pi=0; pi<conxs.size (); pi++)
        {
            pin = ((ConnectionFolder)conxs.elementAt(pi)).getConnectionProfile();
            if (sel.equalsIgnoreCase(pin.getProfileName())) {
                profile = pin;
                break;
            }
        }
        return profile;
    }

    /**
     * Linear search of the selected indices; the delete handler calls it for every row, so
     * deleting costs rows times selection size comparisons.
     */
    private boolean rowIsSelected (int [] rows, int current)
    {
        for (int i=0; i<rows.length; i++)
            if (rows [i] == current)
                return true;
        return false;
    }

    private boolean makeNewChannel ()
    {
        return false;
    }

    /**
     * Dispatches on the event source: Edit, Add Row, the name field, Finish, Delete Row and Cancel
     * each have a branch.
     */
    public void actionPerformed( ActionEvent ae ) {
        Object source = ae.getSource();
        if( source.equals( btnEdit ) ) {
            // Editing needs exactly one selected row.
            if (JTable1.getSelectedRow () == -1)
                myMsg ("Please select a row to edit", 1);
            else if (JTable1.getSelectedRowCount () > 1)
                myMsg ("Please select just one row to edit", 1);
            else
                editPlanRecord ();
            return;
        } else if( source.equals( btnaddRow ) ) {

            Object [][] conData = null;
            int currRows = JTable1.getRowCount();
            // A new ConnectionRecordDialog is created only when none is showing, an old hidden one
            // being disposed first. The dialog is modal, so setVisible blocks until the user
            // closes it, after which its records and last profile are read.
            if (conRecordDlg == null || conRecordDlg.isShowing () == false)
            {
                if (conRecordDlg != null)
                {
                    conRecordDlg.dispose ();
                    conRecordDlg = null;
                }

                conRecordDlg = new ConnectionRecordDialog( frame, planTitle, MODAL, 550, 450, lxAxnLis, lxmp,cc );
                conRecordDlg.setPreviousProfile (pflePrev);
                conRecordDlg.setVisible(true); // Data should be extracted here
                conData = conRecordDlg.retrieveRecords(); // Data should be extracted here
                pflePrev = conRecordDlg.getLastProfile();
            }
            // Question entries from the dialog are appended to the end of quesVector, matching the
            // new rows that are appended after the existing ones below.
            Vector questions = conRecordDlg.retrieveQuestionVector ();
            if (questions != null) {
                for (int i=0; i<questions.size(); i++) {
                    quesVector.addElement(questions.elementAt(i));
                }
            }

            Object[] sNewRow = new Object[iNrCols];

            Object[][] OldData = Data;
            int newRows = ccModel.getRowCount();

            // If a cell is being edited and the cell above it in the same column is empty, the add
            // is refused.
            if( ( JTable1.getEditingRow() != -1 ) && ( JTable1.getEditingColumn() != -1 ) ) {
                if(JTable1.getEditingRow() > 0 &&
                  ( JTable1.getValueAt( JTable1.getEditingRow() - 1, JTable1.getEditingColumn() ) == null ) ) {
                    myMsg( "Please enter all values in previous row.", -1 );
                    return;
                }
            }

            // Nothing returned from the dialog means nothing to add.
            if (conData == null)
            {
                return;
            }

            Data = new Object[newRows+1][iNrCols];

            for( int i = 0; i<newRows; i++ ) {
                for (int j=0; j<iNrCols; j++)
                    Data[i][j] = OldData[i][j];
            }

            for( int i = 0; i < iNrCols; i++ )
                sNewRow[i] = new Object();

            // Placeholder rows are added to the model first; setDataVector below replaces the
            // model's whole content with Data, so only the merged rows remain.
            for (int i=0; i < conData.length; i++)
                ccModel.addRow(sNewRow);

            // Existing rows are copied from the old Data and the dialog's rows follow. Example: 2
            // current rows and 3 returned records give a 5-row Data whose rows 2 to 4 come from
            // conData rows 0 to 2.
            Data = new Object[currRows+conData.length][iNrCols];
            for (int i=0; i<currRows+conData.length; i++) {
                for (int j=0; j<iNrCols; j++)
                {
                    if( i >= currRows ) {
                        Data[i][j] = conData[i-currRows][j];
                    } else {
                        Data[i][j] = OldData[i][j];
                    }
                }
            }

            ccModel.setDataVector( Data, ColumnNames );
            ccModel.fireTableStructureChanged();
            ccModel.fireTableDataChanged();

            setColumnsWidth();
        } else if( source.equals( txtChannel ) ) {
            if( txtChannel.getText().trim().length() <= 0 )
                myMsg( "Please enter a valid name.", 1);
        } else if( source.equals( btnFinish ) ) {
            // The name must be non-empty after trimming and no longer than 50 characters.
            if( txtChannel.getText().trim().length() <= 0 ) {
                myMsg( "Please enter a valid name.", 1 );
                return;
            }
            else if( txtChannel.getText().length() > 50) {
                myMsg( "Name must be less than 50 characters.", 1 );
                return;
            }
            int rows = JTable1.getRowCount();
            if (rows <= 0)
            {
                myMsg( "Scan must have at least one row.", 0 );
                return;
            }
            // A channel opened without a plan cannot be saved.
            if (plan == null)
            {
                myMsg( "Scan cannot be saved.", 0 );
                return;
            }
            try {
                // The connection is reopened and re-attached to the plan before writing; a failure
                // is only printed and the save is still attempted.
                lxmp.openLxmpConnection();
                plan.setLxmpConnection( lxmp );
            } catch (Exception ee) {  ee.printStackTrace (); }
            boolean boolOk = false;

            int i=0;
            DATA_CONSISTENT = true;

            if (DATA_CONSISTENT)
            {
                if( !bChannelExists ) {
                    boolOk = makeNewChannel();
                } else {
                    rows = JTable1.getRowCount();
                    if (rows == 0) {
                        myMsg( "Scan must have at least one row.", 0 );
                        return;
                    }
                    // doOpenPlan runs only when the plan was not already opened by
                    // EditCustomChannel, which sets inEditMode.
                    if (inEditMode == false && plan != null)
                        try {
                            plan.doOpenPlan();
                        }
                        catch (JHLException ee ){
                            LxPortal.writeLog(this,ee.getMessage(),8);
                            myMsg( ee.getMessage(), 0);
                            return;
                        }
                    // WritePlan validates every row, saves and checks the plan, and returns false
                    // after showing its own message.
                    boolOk = WritePlan();
                }
                if( boolOk ) {
                    String chNm = LxPortal.PROFILE;
                    String plNm = plan.getPlanName();
                    if( !bChannelExists ) { // For a new channel, attach the plan
                        newChannel.setChannelPlan( plan );
                        newChannel.setLxFolderName(plan.getPlanName());
                    }
                    // Opened from the menu, the saved plan is also executed under the portal
                    // profile with the job name made of the plan name plus "- CustomScan"; opened
                    // from Edit Properties, it is only saved. If execution fails, the dialog stays
                    // open.
                    if (fromEditProp == false)
                    {
                        try {
                            plan.executePlan( chNm, plNm+"- CustomScan", "Display", null );
                            if (bChannelExists == false)
                                myMsg( "Customized scan is being executed.\nClick on tree to check the progress and view the output.", 1 );
                        } catch (JHLException ee) {
                            LxPortal.writeLog(this,ee.getMessage(),8);
                            myMsg( ee.getMessage(), -1);
                            return;

                        }
                    }
                    // Only a successful save closes the connection and the dialog; a failed one
                    // leaves the editor open for corrections.
                    LxmpClose();
                    jdialog.dispose();
                }
                return;
            }
            else
            {
                DATA_CONSISTENT = true;
            }
            return;
        } else if( source.equals( btndelRow ) ) {
            int [] rows = JTable1.getSelectedRows ();
            if (rows == null || rows.length <= 0)
            {
                myMsg ("Please select a row to delete", 1);
                return;
            }

            // Data is rebuilt from the rows that are not selected, k counting the rows kept.
            Object [][] OldData = Data;
            int iRows = ccModel.getRowCount();
            try {
                int k = 0;
                Data = new Object[iRows-rows.length][iNrCols];

                for( int i = 0; i<iRows; i++ )
                {
                    if (rowIsSelected (rows, i) == false)
                    {
                        for (int j=0; j<iNrCols; j++)
                            Data[k][j] = OldData[i][j];
                        k++;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException ee) {}
            // Model rows and quesVector entries are removed from the highest index down, so
            // earlier removals do not shift the indices still to be removed. Example: selecting
            // rows 1 and 3 of 5 removes row 3, then row 1.
            for (int i=iRows-1; i>=0; i--)
            {
                if (rowIsSelected (rows, i) == true)
                {
                    if (quesVector.size () > i)
                        quesVector.removeElementAt (i);
                    ccModel.removeRow (i);
                }
            }
            ccModel.fireTableDataChanged();
            ccModel.fireTableStructureChanged();

            setColumnsWidth();
            // The selection is gone after deleting, so Edit and Delete are disabled until a new
            // row is selected.
            editEnabled (false);
        } else if( source.equals( btnCancel ) ) {
            // Cancel asks the server to clean the plan, and cancelOption is set only if that
            // succeeds. The connection is closed and the dialog disposed whether or not there is a
            // plan.
            if (plan != null) {
                try {
                    plan.cleanPlan();
                    cancelOption = true;
                }
                catch (JHLException ee ){
                    LxPortal.writeLog(this,ee.getMessage(),8);
                    myMsg( ee.getMessage(), 0);
                }
            }
            LxmpClose();
            if( !bChannelExists ) {
                newChannel = null;
            }
            jdialog.dispose();
            return;
        }
    }

    /**
     * Shows each line of the plan's log file as its own message; returns false only if reading the
     * log fails, not when there is no log.
     */
    private boolean dumpLogFile ()
    {
        String [] logData;
        boolean success = true;
        try {
            logData = plan.getLogFile ();
            if (logData != null)
            {
                for (int i=0; i<logData.length; i++)
                    myMsg (logData [i], -1);
            }
        }
        catch (JHLException ee ){
            LxPortal.writeLog(this,ee.getMessage(),8);
            success = false;
        }
        return success;
    }

    /**
     * Validates every table row, writes the rows into plan text, saves the plan and asks the
     * server to check it; the first problem shows a message and returns false.
     */
    private boolean WritePlan() {
        boolean success = true;

        if (JTable1.getRowCount() <= 0)
        {
            myMsg ("Empty scan cannot be saved.", 0);
            return false;
        }

        PlanWriter planWriter = new PlanWriter();
        int i=0;
        // Rows are checked in order, and the first failing row stops the save with its 1-based
        // number in the message.
        for( int n = 0; n < JTable1.getRowCount(); n++ ) {
            String repeatString ="";

            // A question cell reading "none" means no question was chosen for that row's
            // connection.
            if( ( ((String)JTable1.getValueAt(n,1)).equals( "none" ) ) ) {
                myMsg( n, "Please select a connection with questions in row " );
                return false;
            }

            String sT;
            // Start time

            sT = (String)(JTable1.getValueAt(n,4));
            // Start time must pass validateDateTime with false and end time with true; the end
            // must then lie after "now" and after the start.
            if (!ConnectionRecord.validateDateTime(sT, false)) {
                myMsg( n, "Please select a valid Start Time in row " );
                return false;
            }

            // End time
            String endTime = (String)(JTable1.getValueAt(n,5));
            if (!ConnectionRecord.validateDateTime(endTime, true)) {
                myMsg( n, "Please select a valid End Time in row " );
                return false;
            }

            String currentTime = "now";
            if (!CalDialog.startBeforeEnd(currentTime, endTime)) {
                myMsg( n, "Please enter an End Time greater than the current time in row " );
                return false;
            }

            String startTime = (String)(JTable1.getValueAt(n,4));
            if (!CalDialog.startBeforeEnd(startTime, endTime)) {
                myMsg( n, "Please select End Time after Start Time in row " );
                return false;
            }

            // quesVector supplies owner, component and question by row index; a row still marked
            // "bad" cannot be saved.
            String [] details = (String[]) (quesVector.elementAt(n));
            if (details [3].equals("bad")) {
                myMsg( n, "Please select an existing connection for row ");
                return false;
            }
            try {
                try {
                    // Arguments follow the field order ReadPlan reads back: component, question,
                    // owner, repeating, interval, a constant "0", start time, end time and an
                    // empty repeat string. A start time read from field 6 is written back to field
                    // 6.
                    planWriter.writeLine( details[1], details[2], details[0],(String)( JTable1.getValueAt( n, 2 ) ), (String)(JTable1.getValueAt(n,3)),"0", (String)(JTable1.getValueAt(n,4)), (String)(JTable1.getValueAt(n,5)),repeatString );

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
        String error = null;
        try {
            // bPlanWriteBusy brackets each server call and is cleared on both the success and the
            // error path.
            bPlanWriteBusy = true;
            plan.setPlanData( planWriter.getPlanData() );
            success = plan.savePlan();
        } catch( JHLException e ) {
            bPlanWriteBusy = false;
            LxPortal.writeLog(this,e.getMessage(),8);
            error = e.getMessage();
            myMsg( error + " in save scan.", 0);
            return false;
        }
        bPlanWriteBusy = false;

        error = null;
        int[] result = null;

        // savePlan returning false means the save was refused; the plan's error details are shown.
        if (success == false)
        {
            error = plan.getErrorDetails();
            myMsg( error + " during save scan." , 0);
            return false;
        }
        try {
            bPlanWriteBusy = true;
            result = plan.checkPlan();
        } catch( JHLException e ) {
            bPlanWriteBusy = false;
            LxPortal.writeLog(this,e.getMessage(),8);
            error = e.getMessage();
            myMsg( error + " while checking scan.", 0);
            return false;
        }
        bPlanWriteBusy = false;

        // A null result is an error. A zero first entry means no valid lines, and the log is shown
        // when the second entry is non-zero. A positive first entry that differs from the second
        // shows the valid-line count and the log, succeeding only if the log could be read.
        // Example: {3, 5} reports 3 valid lines, then the log; {5, 5} succeeds.
        if (result == null) {
            myMsg (plan.getErrorDetails (), -1);
            return false;
        }
        else if (result[0] == 0)
        {
            if (result[1] != 0) // Log file
                dumpLogFile ();
            return false;
        }
        else if (result[0] > 0 && result[0] != result[1])
        {
            myMsg ("Number of valid lines in scan is "+
                result[0]+".", -1);
            return dumpLogFile ();
        }
        return true;
    }

    /**
     * Table model whose setValueAt checks each edit against Data and then rebuilds the model from
     * Data.
     */
    class myModel extends DefaultTableModel {

        /**
         * Row whose last End Time or Start Time was rejected, so a repeated End Time check on it
         * is skipped; reset by any edit of column 0.
         */
        int iRowInError;

        public myModel() {
            super();
            // The model starts with one empty row; ReadPlan removes it when a plan is loaded.
            Data = new Object[1][iNrCols];
            super.setDataVector( Data, ColumnNames );
        }

        public DefaultTableModel getModel() {
            return null;
        }

        public void setValueAt( Object obj, int iRow, int iCol)
        {
            // Indices outside the table are ignored.
            if( ( iRow < 0 ) || ( iCol < 0 ) ) return;
            int deleteCount = JTable1.getRowCount();
            int colCount = JTable1.getColumnCount();
            if( ( iRow >= deleteCount ) || ( iCol >= colCount ) ) return;

            if ( iCol == 0 ) // 0 based indices
            {
                // Column 0 keeps its previous value when obj is null or fillProfiles is set.
                this.iRowInError = -1;
                try {
                    if (obj != null && fillProfiles == false)
                        Data[iRow][iCol] = obj;
                }
                catch (Exception ee) { ee.printStackTrace();
                    return;
                }
            }
            else {
                // A cell may only be set once the cell to its left holds a value in Data or in the
                // table; the column-specific checks below run only when the left cell in Data is
                // set.
                if (Data[iRow][iCol-1] == null)
                {
                    if (JTable1.getValueAt (iRow, iCol-1) == null)
                    {
                        myMsg ("Please enter a value in column "+this.getColumnName(iCol-1)+
                            ".", -1);
                        DATA_CONSISTENT = false;
                        return;
                    }
                }
                else if( iCol == 2 || iCol == 3 ) {
                    // Repeat, Interval
                    String sRepeatValue;
                    boolean bCheckOk = true;
                    String error = null;

                    // Repeating and Interval accept a trimmed positive integer or a lone "-".
                    // Example: " 15 " passes, "0" and "-3" are refused, and "99999999999" fails
                    // parsing because it exceeds the int range. The untrimmed obj is what gets
                    // stored.
                    sRepeatValue = (String) obj;
                    if( sRepeatValue != null ) {
                        sRepeatValue = sRepeatValue.trim();
                        if( sRepeatValue.length() <= 0 ) {
                            sRepeatValue = null;
                        }
                    }
                    if( sRepeatValue ==  null ) {
                        bCheckOk = false;
                        error = "Please enter value";
                    }
                    else if( sRepeatValue.equals("-") ) {
                    }
                    else {
                        try {
                            int iRepeatValue = Integer.parseInt( sRepeatValue );
                            if( iRepeatValue == 0 ) {
                                bCheckOk = false;
                                error = "Please enter a positive number";
                            } else if( iRepeatValue < 0 ) {
                                bCheckOk = false;
                                error = "Please enter a positive number or just -";
                            }
                        } catch( NumberFormatException ne ) {
                            bCheckOk = false;
                            error = "Please enter a valid number (less than 11 digits)";
                        }
                    }

                    if( !bCheckOk ) {
                        myMsg( error + " in column " +getColumnName(iCol) + ".", -1 );
                        DATA_CONSISTENT = false;
                        return;
                    }
                }
                else if (iCol == 5) // End Time
                {
                    // An End Time on a row already in error is not checked again, so the same
                    // message is not repeated.
                    if (this.iRowInError == iRow)
                        return;
                    // The End Time is compared with the Start Time held in Data, not with the one
                    // in the model.
                    if (!CalDialog.startBeforeEnd((String)Data[iRow][4], (String)obj)) {
                        DATA_CONSISTENT = false;
                        this.iRowInError = iRow;
                        myMsg( iRow, "Please select an End Time after Start Time in row " );
                        return;
                    }
                }
                else if (iCol == 4) // Start Time
                {
                    // A Start Time beginning with "-" is refused; any other text is stored without
                    // further checks here.
                    String time = ((String)obj).trim();
                    String error = null;
                    if (time.startsWith("-"))
                        error = "Incorrect Start Time in row ";
                    if (error != null) {
                        DATA_CONSISTENT = false;
                        this.iRowInError = iRow;
                        myMsg( iRow, error );
                        return;
                    }
                }
                Data[iRow][iCol] = obj;
            }
            // Every accepted edit replaces the model's whole data vector with Data before the cell
            // update is fired.
            super.setDataVector( Data, ColumnNames );
            super.fireTableCellUpdated(iRow, iCol);
        }

        public boolean isCellEditable( int iRow, int iCol ) {
            // Cells are never edited in place; only the button states are updated here.
            int selCount = JTable1.getSelectedRowCount ();

            // One selected row enables Edit and Delete, several enable only Delete, and none
            // disables both.
            if (selCount == 1)
                editEnabled (true);

            else if (selCount > 1)
            {
                btnEdit.setEnabled (false);
                btndelRow.setEnabled (true);
            }
            else
                editEnabled (false);

            // conCount stops at 10; the call after that clears fromConstructor.
            if (conCount > 9)
                fromConstructor = false;
            else
                conCount ++;

            // While the table is disabled and the name is empty, focus goes to the name field.
            if (jspTable.isEnabled() == false && txtChannel.getText().trim().length() <= 0) {
                txtChannel.requestFocus() ;
                return false;
            }

            return false;
        }
    } // myModel

    /**
     * Opens the selected row for editing on a single click outside Windows and on a double click
     * on Windows; other click counts are ignored.
     */
    class TableMouseListener extends MouseAdapter
    {
        public void mouseReleased(MouseEvent me) {
        }

        public void mouseClicked(MouseEvent me) {
            if (me.getComponent() instanceof JTable) {
                int nClicks = me.getClickCount();

                if (notWindows ()) {
                    if (nClicks != 1)
                        return;
                }
                else {
                    if (nClicks != 2)
                        return;
                }
                editPlanRecord();
            }
        }
    }

    private boolean notWindows ()
    {
        // Reads os.name and treats any value without "Windows" in it as another system.
        String os = NetworkUtilities.readProperty ("os.name");
        return os.indexOf ("Windows") == -1;
    }

    /**
     * Edits the selected row in a modal ConnectionRecordDialog and copies the result back into
     * Data, the model and quesVector.
     */
    private void editPlanRecord() {

        int selectedRow = JTable1.getSelectedRow();
        if (selectedRow < 0) {
                return;
        }

        // Only one record dialog may be open at a time.
        if (conRecordDlg != null && conRecordDlg.isVisible ()) return;

        String conName = null;
        // A row marked "bad" keeps its missing owner in conName and opens without a preset
        // profile; any other row opens on its own connection's profile, or on pflePrev if that
        // connection is gone.
        String [] details = (String[])quesVector.elementAt(selectedRow);
        if (details[3].equals ("bad"))
            conName = details[0];

        if (conRecordDlg != null)
        {
            conRecordDlg.dispose ();
            conRecordDlg = null;
        }
        conRecordDlg = new ConnectionRecordDialog( frame, planTitle, MODAL, 550, 450, lxAxnLis, lxmp,cc );
        if (conName == null)
        {
            Profile profile = getProfile (details[0]);
            if (profile == null)
                profile = pflePrev;
            conRecordDlg.setPreviousProfile (profile);
        }

        // The dialog receives all rows and questions and is put in edit mode for the selected row;
        // after the modal show returns, its records and question vector replace the local copies.
        conRecordDlg.setRecord (Data, quesVector);
        conRecordDlg.conRecord.setEditMode (selectedRow);
        conRecordDlg.setVisible(true); // Data should be extracted here
        Object [][] records = conRecordDlg.retrieveRecords ();
        pflePrev = conRecordDlg.getLastProfile();
        quesVector = conRecordDlg.retrieveQuestionVector(); // Reads data back

        // If a bad row was given a connection (status "ID"), every row still on the same missing
        // owner is moved to the chosen owner with status OK, and its description is looked up in
        // the questions of pflePrev, or "????" if none is found. Example: rows 0 and 2 on missing
        // owner X, row 0 edited to Y, so row 2 also becomes Y.
        if (conName != null) {
            details = (String[])quesVector.elementAt(selectedRow);
            if (details[3].equals("ID")) {
                String origConName = details[0];
                // Questions are reloaded at most once in the loop, and only when a last profile
                // exists.
                boolean folderChanged = (pflePrev == null) ? false : true;
                details[3] = "OK";
                for (int i=0; i<quesVector.size(); i++) {
                    details = (String [])quesVector.elementAt (i);
                    if (conName.equals(details[0]))
                    {
                        details[0] = origConName;
                        details[3] = "OK";
                        String editNm = Profile.getSelectionName (details[0]);
                        records[i][0] = editNm;

                        if (folderChanged) {
                            getRepCache();
                            ro = (RepObject[])repCached.findCachedQuestions(pflePrev, lxmp);
                            folderChanged = false;
                        }
                        String desc = findDescription(details[1],details[2]);
                        if (desc == null)
                            desc = "????";
                        records[i][1] = desc;
                        Data[i][0] = editNm;
                        Data[i][1] = records[i][1];
                    }
                }
            }
        }
        // records holds one entry per row, and records[0] supplies the column count, so at least
        // one record is expected here.
        int r1=records.length;
        int w1=records[0].length;

        // When the dialog returns fewer rows than Data holds, surplus model rows are removed from
        // the end and Data is rebuilt from records; otherwise only the selected row is copied.
        // Example: Data with 5 rows and records with 3 remove model rows 4 and 3.
        if (Data.length > records.length)
        {
            int diff = Data.length - records.length;
            int len = records.length + diff;

            for (int k=len; k>records.length; k--) {
                ccModel.removeRow (k-1);
            }

            Data = new Object[records.length][iNrCols];
            for (int i=0; i<r1; i++)
                for (int j=0; j<w1; j++)
                    Data[i][j] = records[i][j];
        }
        else
        {
            for (int j=0; j<w1; j++)
                Data[selectedRow][j] = records[selectedRow][j];
        }

        ccModel.setDataVector( Data, ColumnNames );
        ccModel.fireTableStructureChanged();
        ccModel.fireTableDataChanged();
        setColumnsWidth();

        // The edited row is selected again after the model refresh, and Edit and Delete are
        // enabled for it.
        JTable1.setRowSelectionInterval (selectedRow, selectedRow);
        editEnabled (true);
    }

    /**
     * Closes the connection if the editor is collected while the connection is still open.
     */
    public void finalize() {
        LxmpClose();
    }

    /**
     * Closes the connection at most once: lxmp is set to null afterwards, so later calls do
     * nothing.
     */
    final void LxmpClose() {
        if( lxmp != null ) {
            lxmp.closeLxmpConnection();
            lxmp = null;
        }
    }

    /**
     * True only when Cancel cleaned the plan successfully.
     */
    public boolean isCancelDone()
    {
        return cancelOption;
    }

    /**
     * Edit and Delete are enabled and disabled together here.
     */
    private void editEnabled  (boolean enable)
    {
        btnEdit.setEnabled (enable);
        btndelRow.setEnabled (enable);
    }

    private void myMsg (int line, String intro)
    {
        if (DATA_CONSISTENT)
        {
            editEnabled (false);
            JTable1.setRowSelectionInterval (line, line);
        }
        myMsg  (intro + (line+1) + ".",  -1);

            if (DATA_CONSISTENT)
                editEnabled  (true);
    }

    /**
     * Every message uses the dialog as parent and the fixed title; maIcon chooses the icon kind
     * passed to MessageDialog.
     */
    private void myMsg (String msg, int maIcon)
    {
        MessageDialog.Message  (jdialog, msg, title, maIcon, -1);
    }

}
