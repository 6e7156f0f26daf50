/*
 * Runs a modal three-card wizard that picks remote servers from a list of "user;server" entries,
 * collects a password for each chosen one, logs in to each on its own thread and, on Finish, hands
 * the successful connections to the RemoteServers object. The constructor builds the Welcome,
 * RemoteServers and Authentication cards, and actionPerformed moves between them with ctr as the
 * card index. Rows ticked on the second card become selServersList, which backs both the table
 * model and the per-row login threads. data holds the authentication table's cells and selOutPosts
 * the logins that succeeded. Threads report back through the event thread, where pending counts
 * the logins still out.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RemoteServersDlg extends JDialog implements ActionListener, WindowListener {
    private eChoiceTable   RemoteServersSelTable;
    private String[]   serversList = null;   //contains the remote servers
    /**
     * Logins that succeeded during the last Validate; Finish passes them to remoteServers, while
     * Cancel and a repeated Validate disconnect them and clear the vector.
     */
    private Vector     selOutPosts = new Vector(5);
    
    /**
     * Lowercased "server[user]" strings for the rows ticked on the second card; collectData
     * refills it, and Cancel sets it to null so that login threads still running drop their
     * result.
     */
    private Vector   selServersList;  //contains the remote servers select to add
    private String[] columnNames = { "Server", "Select" };
    private eSwingButton finish;
    private eSwingButton cancel;
    private eSwingCheckBox selectAll;
    /**
     * Rows of the selection table: column 0 is the "server[user]" text and column 1 the Boolean
     * tick.
     */
    private Object[][] dataSend;  
    private Object[][] dataOut;  
    String title = "Add Remote Servers Wizard";
    String frameTitle = "Add Remote Servers";
    
    private RemoteServers remoteServers;
    /**
     * Cells of the authentication table, one row per entry of selServersList, with columns as in
     * names; column 3 holds the typed password and column 4 the status text.
     */
    Object[][] data = new String[0][5] ; 
    /**
     * One password field per authentication row, used by ServersTableRenderer to draw column 3
     * masked; makeAuthentication keeps the array when the row count is unchanged.
     */
    private JPasswordField[] jpArr = null;
    String[] names = { "Server", "Port", "User ID", "Password", "Status" };
    private String msg = "\nWelcome to the Add Remote Servers Wizard.\n\n\nThis wizard helps you in adding one or more remote servers.\nWith this wizard you can:\n\n1. Select remote servers\n2. Authenticate and validate servers\n   a. Specify password for each selected server\n   b. Validate selected server(s)\n   c. Press Finish to add server(s) to Tree";
    
    private JTextPane msgLbl = new JTextPane();
    private JPanel welcomePnl;
    private JPanel authPnl, centerPnl;
    private JPanel btnPnl;
    private eSwingButton nextBtn = new eSwingButton("Next");
    private eSwingButton prevBtn = new eSwingButton("Previous", 80, 23);
    private eSwingButton validateBtn = new eSwingButton("Validate");
    private CardLayout cLayout;
    private ServerTableModel stModel = new ServerTableModel(this);
    private JTable srvrTbl; 
    /**
     * Index of the card on show: 0 Welcome, 1 server selection, 2 authentication.
     */
    private int ctr = 0;
    private int pending = 0;  // logins started by Validate that have not returned yet
    /**
     * Scroll pane added by the last makeAuthentication; it is removed before a new one is added,
     * so Center holds only one table.
     */
    private JScrollPane prevJsp;
    
    
    public RemoteServersDlg(Frame frame, RemoteServers rs, String[] serversList) {
        super(LxPortal.parentFrame, true);
        try {
            remoteServers = rs;
            this.serversList = serversList;
            setResizable(false);
            addWindowListener(this);
            setTitle(title);
            Container paneContainer = getContentPane();
            paneContainer.setLayout(new BorderLayout());
            centerPnl = new JPanel();
            centerPnl.setLayout(new CardLayout(5,5));
            paneContainer.add(centerPnl, "Center");
            centerPnl.setBorder(new BevelBorder(BevelBorder.RAISED));
            
            btnPnl = new JPanel();
            btnPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
            finish = new eSwingButton("Finish");
            cancel = new eSwingButton("Cancel");
            selectAll = new eSwingCheckBox("Select All");
            selectAll.addActionListener(this);
            nextBtn.addActionListener(this);
            prevBtn.addActionListener(this);
            // Previous and Finish start disabled, because the first card has nothing before it and
            // no login has succeeded yet.
            prevBtn.setEnabled(false);
            cancel.addActionListener(this);
            finish.setEnabled(false);
            finish.addActionListener(this);
            btnPnl.add(prevBtn);
            btnPnl.add(nextBtn);
            btnPnl.add(finish);
            btnPnl.add(cancel);
            paneContainer.add(btnPnl, "South");
            
            // CardLayout steps through cards in the order they were added, so Welcome,
            // RemoteServers and Authentication must be added in this sequence for next and
            // previous to keep matching ctr.
            makeWelcome();
            makeRmtServerPnl();
            authPnl = new JPanel();
            authPnl.setLayout(new BorderLayout());
            JPanel validatePnl = new JPanel();
            validatePnl.setLayout(new FlowLayout());
            validatePnl.add(validateBtn);
            validatePnl.add(new JLabel("Specify password for each server and press Validate"));
            validateBtn.addActionListener(this);
            authPnl.add(validatePnl, "South");
            centerPnl.add(authPnl, "Authentication");
            cLayout = (CardLayout)centerPnl.getLayout();
            cLayout.show(centerPnl, "Welcome");
        } catch (Exception e){
            myMesg(e.getMessage());
        }
    }

    private void myMesg(String m){
        MessageDialog.okMessage("Add Existing Servers", m, this);
    }
    
    /**
     * Builds the first card, registered as "Welcome": the fixed welcome text in a disabled pane
     * that cannot be edited, with the wizard image on its left.
     */
    private void makeWelcome() {
        welcomePnl = new JPanel();
        welcomePnl.setLayout(new BorderLayout(20, 5));
        welcomePnl.setEnabled(false);
        msgLbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        msgLbl.setText(msg);
        msgLbl.setEnabled(false);
        msgLbl.setBackground(SystemColor.inactiveCaptionText);
        
        welcomePnl.add(msgLbl, "Center");
        
        JPanel welcomeLeftPnl = new JPanel(new GridLayout(5, 1, 10, 5));
        Image img = LxPortal.loadImage("/html/WizardWelcome.jpg");
        welcomeLeftPnl.add(new JLabel(new ImageIcon(img)));
        welcomePnl.add(welcomeLeftPnl, "West");
        
        centerPnl.add(welcomePnl, "Welcome");
        Font f = new Font("Dialog" , Font.PLAIN , 12);
        msgLbl.setFont(f) ;
        welcomePnl.setVisible(true);
        
    }
    
    
    /**
     * Rebuilds the third card each time Next reaches it. Every selected server gets a fresh row
     * with the default port and profile, an empty password and "Not Validated", so passwords and
     * statuses from an earlier visit are dropped. A new JTable is built on the shared stModel, and
     * its scroll pane replaces the previous one.
     */
    private void makeAuthentication(){
        data = new String[selServersList.size()][5];
        // Password fields are reused when the count is unchanged, but the loop below clears their
        // text either way.
        if(jpArr == null || jpArr.length != selServersList.size()){
            jpArr = new JPasswordField[selServersList.size()];
            for(int i = 0; i < selServersList.size(); i++)
                jpArr[i] = new JPasswordField();
        }
        for(int i = 0; i < selServersList.size(); i++){
            data[i][0] = (String)selServersList.elementAt(i);
            data[i][1] = "" + LxPortal.HOSTPORT;
            data[i][2] = LxPortal.PROFILE;
            data[i][3] = "";
            data[i][4] = "Not Validated";
            jpArr[i].setText("");
        }
               
        // Column 3 gets a ServersTableRenderer, which shows the row's password through a masked
        // field; the other columns keep the default renderer.
        srvrTbl = new JTable(stModel){
            public TableCellRenderer getCellRenderer(int row, int column) {
              if (column != 3) {
                  return super.getCellRenderer(row, column);
              } else { 
                  return new RemoteServersDlg.ServersTableRenderer(RemoteServersDlg.this);
              }
            }
        };
        srvrTbl.getTableHeader().setReorderingAllowed(false);
        //set column width
        TableColumnModel cModel = srvrTbl.getColumnModel();
        if(cModel != null){        
            TableColumn tc = cModel.getColumn(0); 
            tc.setPreferredWidth(130);
            tc.setMinWidth(100);
            tc = cModel.getColumn(1); 
            tc.setPreferredWidth(40);
            tc.setMinWidth(40);
            tc = cModel.getColumn(2); 
            tc.setPreferredWidth(70);
            tc.setMinWidth(70);
            tc = cModel.getColumn(3); 
            tc.setPreferredWidth(75);
            tc.setMinWidth(70);
            tc = cModel.getColumn(4); 
            tc.setPreferredWidth(155);
            tc.setMinWidth(120);
            // Editing column 3 also happens in a password field, so the typed text is not shown in
            // clear; the committed value reaches data through ServerTableModel.setValueAt.
            cModel.getColumn(3).setCellEditor(new DefaultCellEditor(new JPasswordField()));    
        }
        JScrollPane jp = new JScrollPane(srvrTbl);
        if(prevJsp != null)
            authPnl.remove(prevJsp);
        prevJsp = jp;
        authPnl.add(jp, "Center");
        // The model reads data and selServersList directly and keeps no copy, so views must be
        // told that the rows changed.
        stModel.fireTableDataChanged();
        srvrTbl.sizeColumnsToFit(-1);
    }
    
    
    /**
     * Table model that reads straight from the dialog's fields: headers come from names, the row
     * count from selServersList (0 when it is null) and each cell from data. Only column 3, the
     * password, can be edited, and setValueAt ignores writes to any other column.
     */
    static class  ServerTableModel extends AbstractTableModel {
        private final RemoteServersDlg dialog;

        ServerTableModel( RemoteServersDlg dialog )
        {
            this.dialog = dialog;
        }
    
        public int getColumnCount() {
            return dialog.names.length;
        }

        public int getRowCount() {
            if(dialog.selServersList == null)
                return 0;
            return dialog.selServersList.size();
        }
        
        public String getColumnName(int col){
            return dialog.names[col];
        }
        
        public Object getValueAt(int row, int col) {
            if(dialog.data == null)return "";
            return (Object)dialog.data[row][col];
        }

        // To make cell in 4th column editable
        public boolean isCellEditable( int row, int col )
        {
            if(col == 3)return true;
            else return false;
        }
        
        // To set cell values
        public void setValueAt( Object val, int row, int col )
        {
            if(dialog.data != null && col == 3){
                (dialog.data)[row][3] = val;
                fireTableCellUpdated( row, 3 );
            }
        }
    }
    
    /**
     * Logs in for one authentication row off the event thread. The constructor reads the row's
     * "server[user]" text on the event thread, and run splits it at the first "[" and the last
     * "]", so "host1[admin]" gives server "host1" and user "admin". The login uses the default
     * port and profile with the row's password. A null result from doJustLogin counts as success;
     * any other value becomes the row's status.
     */
    static class ServerThread extends Thread {

            int row;
            private final RemoteServersDlg dialog;
            private final String srvr;

            public ServerThread(RemoteServersDlg dialog, int r) {
                super("remServ");
                this.dialog = dialog;
                row = 0;
                row = r;
                srvr = (String)dialog.selServersList.elementAt(row);
            }

            public void run() {
                int idx = srvr.indexOf("[");
                int cidx = srvr.lastIndexOf("]");
                String server = srvr.substring(0,idx);
                String user = srvr.substring(idx+1,cidx);
                final OutPost oReg = new OutPost(user, server, LxPortal.HOSTPORT, LxPortal.PROFILE, (String)dialog.data[row][3], null);
                final String result = oReg.doJustLogin(true,0);
                // The result is handed to the event thread, which owns the table and the buttons.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String status = result;
                        if(dialog.selServersList == null){
                            // Cancelled meanwhile: this login is not kept.
                            try{ oReg.disconnect(); }catch(Exception ex){}
                            return;
                        }
                        if(status == null){
                            dialog.selOutPosts.addElement(oReg);
                            status = "Login is successful";
                        }
                        (dialog.data)[row][4] = status;
                        dialog.stModel.fireTableDataChanged();
                        // The last login to return lets the user go on.
                        if(--dialog.pending == 0){
                            dialog.prevBtn.setEnabled(true);
                            dialog.finish.setEnabled(true);
                            dialog.validateBtn.setEnabled(true);
                        }
                    }
                });
            }
    } //ServerThread

    
    
    /**
     * Draws the password column with the row's own JPasswordField from jpArr, loaded with that
     * row's value from data, so the password appears masked; the same field is reset on every
     * paint of that row. The other columns get the default renderer.
     */
    static class ServersTableRenderer extends DefaultTableCellRenderer
    {
        private final RemoteServersDlg dialog;

        ServersTableRenderer( RemoteServersDlg dialog )
        {
            this.dialog = dialog;
        }
    
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col )
        {
            if ( col == 3 )
            {
                dialog.jpArr[row].setText( (String) dialog.data[ row ][ col ] );
                return dialog.jpArr[row];
            }
            else
            {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            }
        }
    }
    
    /**
     * Finds the first row whose password cell is null or empty, selects it, names it in a message
     * and returns false; it returns true only when every row has a password. The message drops the
     * user part, so "host1[admin]" is reported as "host1"; because the test is idx > 0, a row that
     * starts with "[" keeps its full text.
     */
    private boolean isAllPWordsEntered(){
        
        for(int i = 0; i < selServersList.size(); i++){
         if(!(data[i][3] != null && ((String)data[i][3]).length() > 0)){
            String msg = (String)data[i][0];
            int idx = msg.indexOf("[");
            if(idx > 0)
                msg = msg.substring(0,idx);
            srvrTbl.setRowSelectionInterval(i, i);
            myMesg("Please enter password for server " + msg + ".");
            srvrTbl.setRowSelectionInterval(i, i);
            return false;
         }
        }
        return true;
        
    }
    
    /**
     * Builds the second card from serversList. Each entry is split on ";" into user, then server,
     * so "admin;host1" becomes the unticked row "host1[admin]". A single entry is ticked at once
     * and Select All is hidden; with more entries the rows are sorted. An entry with fewer than
     * two tokens makes nextToken throw, which the constructor's catch reports.
     */
    private void makeRmtServerPnl(){
        dataSend = new Object[serversList.length][2];
        Object data[][] = null;
        for(int i = 0; i < serversList.length; i++){
            String srvr = (String)serversList[i];
            StringTokenizer st = new StringTokenizer(srvr,";");
            String user = st.nextToken();
            String server = st.nextToken();
            String list = new String(server + "[" + user + "]");

            dataSend[i][0] = list;
            dataSend[i][1] = new Boolean(false);
         }
        
        if(serversList.length == 1){
            dataSend[0][1] = new Boolean(true);
            selectAll.setVisible(false);
        }else
            sortRemoteList();
            
        // Starts empty; collectData fills it when Next reaches the authentication card.
        selServersList = new Vector(1);        
        RemoteServersSelTable = new eChoiceTable(dataSend, columnNames);
        
        JPanel rspnl = new JPanel();
        rspnl.setLayout(new BorderLayout());
        rspnl.add(RemoteServersSelTable, "Center");
        
        JPanel btnPnl = new JPanel();
        btnPnl.add(selectAll);
        rspnl.add(btnPnl, "South");
        
        centerPnl.add(rspnl, "RemoteServers");
        
    } //makeRmtServerPnl


    public void windowClosing(WindowEvent e) {
        dispose();
    }
    
    public void windowIconified(WindowEvent e) {
    }
    
    public void windowDeiconified(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
    }
    public void windowActivated(WindowEvent e) {
    }
    
    public void windowDeactivated(WindowEvent e) {
    }
    
    /**
     * Centres a nominal 400 by 300 box on the screen, then moves it 50 pixels right and 80 up; on
     * a 1920 by 1080 screen the corner is at (810, 310). The dialog's real size is not used.
     */
    public void windowOpened(WindowEvent e){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int loc_x = (screenSize.width - 400)/2+50;
        int loc_y = (screenSize.height - 300)/2-80;
        setLocation(new Point(loc_x, loc_y));
    }
   
    /**
     * Handles every button and the Select All box. The box's two states are matched by action
     * command, Finish and Cancel by source, and Next, Previous and Validate by command text
     * compared without case.
     */
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();
        if(cmd.equals("Select All")){
            // Ticks column 1 of every row, then relabels the box "Unselect All".
            for(int i = 0; i < serversList.length; i++)
                RemoteServersSelTable.setValueAt(new Boolean(true), i, 1);
            selectAll.setText("Unselect All");
            return;
        }else if(cmd.equals("Unselect All")){
            
            for(int i = 0; i < serversList.length; i++)
                RemoteServersSelTable.setValueAt(new Boolean(false), i, 1);
            selectAll.setText("Select All");
            return;
        }
        
        // Hands every successful login to remoteServers, then closes the dialog.
        if(e.getSource() == finish ){
            for(int i = 0; i < selOutPosts.size(); i++)
                remoteServers.addOutPost((OutPost)selOutPosts.elementAt(i));
            dispose();
            return;
        }else if(e.getSource() == cancel){
            // Nulling the list tells login threads that are still running to disconnect their
            // result instead of storing it.
            selServersList = null;
            for(int i = 0; i < selOutPosts.size(); i++){
                OutPost out = (OutPost)selOutPosts.elementAt(i);
                try{
                    out.disconnect();
                }catch(Exception ex){
                    
                }
            }
            selOutPosts.removeAllElements();
            dispose();
            return;
        }else if(cmd.equalsIgnoreCase("Next")){
            ctr++;
            if(ctr == 2){
                boolean res = collectData();
                if(res){
                    makeAuthentication();
                }
                else{
                    ctr--;
                    return;
                }
            }
            cLayout.next(centerPnl);
            // Layout must be redone, because makeAuthentication may just have replaced the table's
            // scroll pane.
            centerPnl.validate();
            validate();
            setEnabling(ctr);
        }else if(cmd.equalsIgnoreCase("Previous")){
            ctr--;
            cLayout.previous(centerPnl);
            centerPnl.validate();
            validate();
            setEnabling(ctr);
        }else if(cmd.equalsIgnoreCase("Validate")){
            // A password still being typed lives only in the editor; stopping the edit commits it
            // to data through setValueAt before the check runs.
            TableCellEditor editor = srvrTbl.getCellEditor();
            if(editor != null)
                editor.stopCellEditing();
            boolean isAllPwdsEntered = isAllPWordsEntered();
            if(isAllPwdsEntered)
                validateServers();
        }
        
    }
    
    
    /**
     * Refills selServersList with the lowercased "server[user]" text of every ticked row, so a
     * ticked "Host1[Admin]" is stored as "host1[admin]". Column 1 is compared through toString, so
     * a Boolean true and a "true" string both count. It returns false with a message when nothing
     * is ticked, or when a row has no "[": indexOf then gives -1, substring throws, and the catch
     * reports it.
     */
    private boolean collectData(){
        selServersList.removeAllElements();
      
        dataOut =  RemoteServersSelTable.getData();
        for(int i = 0; i < dataOut.length; i++){
            if(((String)dataOut[i][1].toString()).equalsIgnoreCase("true"))
                selServersList.addElement( ((String)dataOut[i][0]).toLowerCase() );
        }
        
        if(selServersList.size() <= 0){
            myMesg("No server selected, can't proceed.");
            return false;
        }
        
        try{
        // Separate servername and userid
            for(int i = 0; i < selServersList.size(); i++){
                String srvr = (String)selServersList.elementAt(i);
                int idx = srvr.indexOf("[");
                int cidx = srvr.lastIndexOf("]");
                String server = srvr.substring(0,idx);
                String user = srvr.substring(idx+1,cidx);
                if(server == null || user == null){
                    myMesg("Error in collecting data in line " + srvr);
                    return false;
                }
            }    //for
        }catch(Exception e){
            myMesg("Error in collecting data : " + e.getMessage());
            return false;
        }
        return true;
    }
    
    /**
     * Disables Previous, Validate and Finish so the rows stay fixed while logins run. Every row
     * shows "Validating..." until its own thread writes the result.
     */
    private void validateServers(){
        srvrTbl.clearSelection();
        finish.setEnabled(false);
        for(int i = 0; i < selServersList.size(); i++)
            data[i][4] = "Validating...";
        stModel.fireTableDataChanged();
        prevBtn.setEnabled(false);
        validateBtn.setEnabled(false);
        
        // Cleared first so that a second Validate does not add the same server twice. The
        // earlier logins are closed, as Cancel does.
        for(int i = 0; i < selOutPosts.size(); i++){
            try{
                ((OutPost)selOutPosts.elementAt(i)).disconnect();
            }catch(Exception ex){
            }
        }
        selOutPosts.removeAllElements();
        // Starts one thread per row. This method does not wait for them; each thread writes its
        // row's status when its login returns, and the last one turns Previous, Finish and
        // Validate back on.
        pending = selServersList.size();
        for(int i = 0; i < selServersList.size(); i++){
            ServerThread st = new ServerThread(this, i);
            st.start();
        }
        
    }
    
    /**
     * Sets Previous and Next for the card index: the first card allows only Next, the last only
     * Previous, and the middle card both.
     */
    private void setEnabling(int ctr){
        if(ctr == 0){
            prevBtn.setEnabled(false);
            nextBtn.setEnabled(true);
        }else if(ctr == 2){
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(true);
        }else if(ctr == 1){
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(true);
        }
        
        // Finish is switched off on every card change. Only the logins Validate starts turn it on.
        if(ctr < 3)
            finish.setEnabled(false);
    }
        
    /**
     * Bubble sort of the selection rows by their text, ignoring case, repeating passes until one
     * makes no swap; "b[x]", "A[y]" becomes "A[y]", "b[x]". Only column 0 moves. This is called
     * only when there are several rows, and every tick is still false then, so the rows stay
     * consistent.
     */
    public void sortRemoteList() {
        boolean sorted = false;
        String temp = null;
        while (!sorted) {
            sorted = true;
            for (int i = 0; i < dataSend.length - 1; i++) {
                 if ( dataSend[i][0].toString().toLowerCase().compareTo(dataSend[i + 1][0].toString().toLowerCase() ) > 0) {
                      temp = dataSend[i][0].toString();
                      dataSend[i][0] = dataSend[i + 1][0];
                       dataSend[i + 1][0] = temp;
                       sorted = false;
                 }
            }
        }
     }

    /**
     * Returns null rather than an empty vector when no login was kept; otherwise it returns the
     * dialog's own vector, not a copy.
     */
    public Vector getSelectedOutposts(){
        if(selOutPosts == null || selOutPosts.isEmpty())return null;
        return selOutPosts;
    }
}
