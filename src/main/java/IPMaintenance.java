/*
 * Swing panel for viewing and editing IP address filters, each an address, a mask and four options
 * (SRV, LDF, LCM, LCS), read from and written back over an LxmpConnection. init opens the
 * connection, loadData parses the stored lines into intData, and tableFormat turns them into the
 * Data matrix that backs the JTable through TemplateTableModel. Button clicks reach
 * actionPerformed, which rebuilds curData from the table, compares it with intData, and on OK
 * writes curData through externalFormat. Both Data and the model's own row vector must be kept the
 * same size, since row counts come from the model while cell values come from Data.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class IPMaintenance extends eSwingApplet implements ActionListener, MouseListener
{

   TemplateTableModel table;
   JTable myTable;
   Container cPane;
   JScrollPane scrollPane;
   eSwingButton cancelButton, okButton, chkButton, rowAdd, delRow;
   eSwingPanelFrame panel1, panel2;
   JPanel panel3, panelMain, rowModPanel;
   String name;
   String fileData;
   boolean defaultIPExists;
   boolean writeFlag;
   LxmpConnection lxmpObject;
   /**
    * Row-shaped scratch array of six option columns' worth of data; the option bits used
    * throughout are SRV 0x01, LDF 0x02, LCM 0x04 and LCS 0x08.
    */
   Vector[] IPVector = new Vector[15];
   Hashtable IPHash = new Hashtable();
   boolean conCheck;
   int selected;
   Frame frame;
   Container conPane;
   /**
    * Backing store for every cell the table shows: TemplateTableModel.getValueAt reads straight
    * from it, so addTableRow, deleteTableRow and setValueAt each resize or update it alongside the
    * model.
    */
   private Object[][] Data;
   /**
    * Filters as loaded at start-up; dataChanged compares the table against it to decide whether OK
    * must write and Cancel must ask.
    */
   private IPdata intData;
   /**
    * Filters as currently shown in the table, rebuilt by each dataChanged call and used by
    * writeFileData, so dataChanged must run before any write.
    */
   private IPdata curData;

   private final static String[] columnNames =
   { "IP Address", "MASK", "SRV", "LDF", "LCM", "LCS" };
   private static final String sMesgTitle = "IP Address Maintenance";

   /**
    * Supplies getColumnClass, so the first two columns are String and the last four Boolean, which
    * makes the table draw the options as check boxes.
    */
   static Object[] myData =
   {
         new String(""), new String(""), new Boolean(false), new Boolean(false), new Boolean(false), new Boolean(false)
   };

   /**
    * Builds the whole panel; the connection is opened before loadData because loadData returns
    * early when conCheck is false.
    */
   public void init()
   {
      setStyle("Create/Modify IP Address Filters");

      // Open LXMP object
      try
      {
         lxmpObject = new LxmpConnection();
         // If construction or opening throws, conCheck stays false, loadData finds no data and the
         // table starts with a single default row.
         conCheck = lxmpObject.openLxmpConnection();
      }
      catch (Exception e)
      {
      }

      defaultIPExists = loadData();

      // loadData always leaves intData set, even on failure, so tableFormat is safe to call here.
      Data = intData.tableFormat();

      table = new TemplateTableModel(this, Data, columnNames);
      myTable = new JTable(table);

      cPane = getContentPane();
      conPane = cPane;
      scrollPane = new JScrollPane(myTable);
      panelMain = new JPanel();
      panelMain.setLayout(new BorderLayout());

      rowModPanel = new JPanel();
      rowModPanel.setPreferredSize(new Dimension(300, 40));
      rowModPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));

      panel3 = new JPanel();
      panel3.setPreferredSize(new Dimension(300, 50));
      panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 13));

      panel2 = new eSwingPanelFrame(350, 350, "IP Address Filters");
      panel2.setLayout(new BorderLayout());

      rowAdd = new eSwingButton("Add");
      rowAdd.setToolTipText("Click here to add a row");

      delRow = new eSwingButton("Delete");
      delRow.setToolTipText("Select a row and click here to delete");

      chkButton = new eSwingButton("Check");
      chkButton.setToolTipText("Current data is checked for correctness");
      chkButton.addActionListener(this);

      okButton = new eSwingButton("OK");
      okButton.setToolTipText("Press OK to save valid data and quit");
      okButton.addActionListener(this);

      cancelButton = new eSwingButton("Cancel");
      cancelButton.setToolTipText("Click here to quit (without saving)");
      cancelButton.addActionListener(this);

      panel3.add(chkButton);
      panel3.add(okButton);
      panel3.add(cancelButton);

      myTable.addMouseListener(this);

      rowAdd.addActionListener(this);

      delRow.addActionListener(this);

      doLayout();
      cPane.setLayout(new BorderLayout());

      myTable.setDoubleBuffered(true);
      // Mode 0 is ListSelectionModel.SINGLE_SELECTION, which deleteTableRow relies on when it
      // reads one selected row.
      myTable.setSelectionMode(0);
      myTable.setRowHeight(17);
      myTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
      myTable.setColumnSelectionAllowed(false);
      myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      myTable.setRowSelectionAllowed(true);
      myTable.setColumnSelectionAllowed(false);
      myTable.getTableHeader().setReorderingAllowed(false);

      // My Table
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setBounds(25, 40, 350, 250);
      panel2.add(scrollPane, "Center");
      panel2.add(rowModPanel, "South");
      scrollPane.doLayout();
      rowModPanel.add(rowAdd);
      rowModPanel.add(delRow);

      panelMain.add(panel2, "Center");
      panelMain.add(panel3, "South");

      cPane.add(panelMain, "Center");

      // Walks up the parents to the enclosing Frame, which myMsg uses as the owner of every
      // dialog, so no dialog is raised in init before this point.
      while (!(conPane instanceof Frame))
         conPane = conPane.getParent();
      frame = (Frame) conPane;

      if (!defaultIPExists)
         myMsg("No IP Address was found to be enabled for accessing " + LxPortal.sPortalName + ".", JOptionPane.DEFAULT_OPTION);

      setVisible(true);

   } // init

   /**
    * Reads every table row into a fresh curData, packing the four option check boxes into one bit
    * value: a row with SRV and LCM ticked gives 0x01 | 0x04 = 0x05. Rows with an empty address or
    * mask, or with no option ticked, are dropped by addRow, and rows with the same address and
    * mask are merged, so curData can hold fewer rows than the table.
    */
   private boolean dataChanged()
   {
      int r = myTable.getRowCount();
      curData = new IPdata(r);
      int attrs;

      for (int i = 0; i < r; i++)
      {
         String ipStr = (String) myTable.getValueAt(i, 0);
         String maskStr = (String) myTable.getValueAt(i, 1);
         attrs = 0;
         if (((Boolean) myTable.getValueAt(i, 2)).booleanValue())
            attrs |= 0x01;
         if (((Boolean) myTable.getValueAt(i, 3)).booleanValue())
            attrs |= 0x02;
         if (((Boolean) myTable.getValueAt(i, 4)).booleanValue())
            attrs |= 0x04;
         if (((Boolean) myTable.getValueAt(i, 5)).booleanValue())
            attrs |= 0x08;
         curData.addRow(ipStr, maskStr, attrs);

      } // for all rows

      // True when the shown filters differ from the loaded ones in count or in any address, mask
      // and option set.
      return intData.notIdentical(curData);
   } // dataChanged

   /**
    * Dispatches the five buttons; Add and Delete return before comparing data, while Check, OK and
    * Cancel all refresh curData first through dataChanged.
    */
   public void actionPerformed(ActionEvent e)
   {

      // Ends any edit in progress so the typed value goes through TemplateTableModel.setValueAt
      // before the table is read or resized.
      if (myTable.isEditing())
      {
         TableCellEditor tableCellEditor = myTable.getCellEditor();
         if (tableCellEditor != null)
            tableCellEditor.stopCellEditing();
      }

      if (e.getSource() == rowAdd)
      {
         addTableRow();
         return;

      }

      else if (e.getSource() == delRow)
      {
         deleteTableRow();
         return;
      }

      // status of current data in comparison of original
      boolean changed = dataChanged();

      if (e.getSource() == chkButton)
      {
         checkTableData();
         return;
      }

      if (e.getSource() == okButton)
      {
         // Only changed data is written; if writing fails writeFlag is false and the panel stays
         // open so the user can retry or cancel.
         if (changed)
         {
            writeFileData();
            if (!writeFlag)
               return;
         }
         getDesktopListener().unloadContent(getIndex());
         return;
      }

      if (e.getSource() == cancelButton)
      {
         if (changed)
         {
            // Unsaved changes need an explicit Yes to be thrown away; any other answer keeps the
            // panel open.
            if (myMsg("Do you want to exit IP Address Maintenance without saving changes?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
               return;
         }
         getDesktopListener().unloadContent(getIndex());
         return;
      }

   } // actionPerformed

   // Reads the IP address filters over the LXMP connection
   private boolean loadData()
   {

      // Set before any early return so init can always call intData.tableFormat.
      intData = new IPdata(0);

      if (!conCheck)
         return false;

      String hash = null;
      String[] ipAddr = null;
      int attrs;

      try
      {
         ipAddr = LxmpUtils.getIPAddresses(lxmpObject);
      }
      catch (Exception e)
      {
         LxmpUtils.ConsMesg("IPAddressMaintenance: error read data - " + e.getMessage());
         return false;
      } // catch

      if (ipAddr == null || ipAddr.length <= 0)
         return false;

      // Sized to the number of lines, so no parsed entry is lost to the capacity limit in addRow.
      intData = new IPdata(ipAddr.length);

      for (int i = 0; i < ipAddr.length; i++)
      {
         attrs = 0;

         StringTokenizer stToken = new StringTokenizer(ipAddr[i], ";");
         // The first ';' token is the comma-separated option list, and the next two are address
         // and mask.
         String attrString = stToken.nextToken();
         StringTokenizer accToken = new StringTokenizer(attrString, ",");
         while (accToken.hasMoreTokens())
         {
            String attr = accToken.nextToken().trim();
            if (attr.equals("SRV"))
               attrs |= 0x01;
            else if (attr.equals("LDF"))
               attrs |= 0x02;
            else if (attr.equals("LCM"))
               attrs |= 0x04;
            else if (attr.equals("LCS"))
               attrs |= 0x08;
         } // whl more attribute tokens
           // Get the IP and Mask tokens
         String ipStr = stToken.nextToken();
         String maskStr = stToken.nextToken();
         intData.addRow(ipStr, maskStr, attrs);

      } // for all IP[Mask] entries

      return true;
   } // loadData

   /**
    * Shows a dialog for every problem found, row by row, and returns nothing, so Check only
    * reports and never blocks OK.
    */
   private void checkTableData()
   {
      int rowCount = myTable.getRowCount();
      int colCount = 6;
      for (int i = 0; i < rowCount; i++)
      {
         boolean chk = false;
         for (int j = 0; j < colCount; j++)
         {
            // Columns 0 and 1 hold address and mask and are checked for characters; the rest are
            // the option check boxes.
            if (j <= 1)
            {
               Object obj = myTable.getValueAt(i, j);
               if (obj == null)
                  myMsg("The IP Address field should not be empty.\nSee row " + (i + 1), JOptionPane.DEFAULT_OPTION);
               else
                  parameterValidation(obj.toString().trim(), i + 1);
            }
            else
            {
               Object obj = myTable.getValueAt(i, j);
               if (obj != null)
               {
                  if (((Boolean) obj).booleanValue())
                  {
                     chk = true;
                     // Leaves only the remaining option columns unchecked, since the text columns
                     // come first in the loop.
                     break;
                  }
               }
            }
         }
         // Reached when none of the four options is ticked in this row.
         if (chk == false)
         {
            myMsg("At least one option should be selected in row " + (i + 1) + ".", JOptionPane.DEFAULT_OPTION);
         }
      }
   }

   // Writes the IP address filters over the LXMP connection
   private void writeFileData()
   {
      // Starts as true, so a curData with no rows returns here without writing and still lets OK
      // close the panel.
      writeFlag = true;
      // externalFormat clears the attributes stored in curData as it goes, so curData must be
      // rebuilt by dataChanged before being formatted again.
      String[] ipList = curData.externalFormat();
      if (ipList == null)
         return;
      try
      {
         // Write errors are shown to the user and clear writeFlag, so the window stays open.
         if (!LxmpUtils.putIPAddresses(lxmpObject, ipList))
         {
            writeFlag = false;
            myMsg("The IP address filters could not be saved.\n" + lxmpObject.getErrorText(), JOptionPane.DEFAULT_OPTION);
         }
      }
      catch (Exception e)
      {
         writeFlag = false;
         LxmpUtils.ConsMesg("IPAddressMaintenance: error write data - " + e.getMessage());
         myMsg("The IP address filters could not be saved.\n" + e.getMessage(), JOptionPane.DEFAULT_OPTION);
      }
   } // writeFileData

   public void mousePressed(MouseEvent e)
   {
      super.mousePressed(e);
      // Marks the row under the current selection as the editing row on every press in the table.
      myTable.setEditingRow(myTable.getSelectedRow());

   }

   public void mouseClicked(MouseEvent e)
   {
      super.mouseClicked(e);
   }

   public void mouseReleased(MouseEvent e)
   {
      super.mouseReleased(e);
   }

   public void mouseEntered(MouseEvent e)
   {
      super.mouseEntered(e);
   }

   public void mouseExited(MouseEvent e)
   {
      super.mouseExited(e);
   }

   /**
    * Closes the connection once and clears the reference, so a second call does nothing to it.
    */
   public void destroy()
   {

      if (lxmpObject != null)
      {
         // Close LXMP Connection
         lxmpObject.closeLxmpConnection();

         lxmpObject = null;
      }
      ToolObj.setToolEnabled(7, true);

   }

   private void addTableRow()
   {
      Object newRow[] =
      { new String(""), new String("255.255.255.0"), new Boolean(true), new Boolean(false), new Boolean(false), new Boolean(false) };

      Object[][] oldData = Data;
      int lastRow = table.getRowCount();
      // When the table is empty a fresh one-row Data is made instead of copying.
      if (lastRow > 0 && oldData != null)
      {
         Data = new Object[lastRow + 1][6];

         for (int i = 0; i < lastRow; i++)
         {
            for (int j = 0; j < 6; j++)
            {
               Data[i][j] = oldData[i][j];
            }
         } // for all the rows

      } // if at least one row
      else
         // No previous rows
         Data = new Object[1][6];

      // "Add" a new row at the end with default values
      table.addRow(newRow);
      table.fireTableStructureChanged();

      // Copy the new row into Data[][] matrix.
      lastRow = table.getRowCount() - 1;
      myTable.setEditingRow(lastRow);
      for (int i = 0; i < 6; i++)
      {
         Data[lastRow][i] = (Object) newRow[i];
      }
      // fire table data changed event
      table.fireTableDataChanged();

      // Reposition selection
      myTable.setRowSelectionInterval(lastRow, lastRow);
      TableView.scrollToVisible(myTable, lastRow, 0);
      // Show new changes on table
      myTable.validate();

   } // addTableRow

   /**
    * Removes the selected row from both Data and the model; with nothing selected it only shows a
    * message. With three rows and row 1 selected, the new Data holds old rows 0 and 2.
    */
   private void deleteTableRow()
   {
      int row = myTable.getSelectedRow();
      int noOfRows = myTable.getRowCount();
      if (row < 0 || row >= noOfRows)
      {
         myMsg("Please select a row and than delete", JOptionPane.DEFAULT_OPTION);
         return;
      }
      Object[][] oldData = Data;
      noOfRows--;

      Data = new Object[noOfRows][6];
      for (int i = 0; i < row; i++)
      {
         for (int j = 0; j < 6; j++)
         {
            Data[i][j] = oldData[i][j];
         }
      }
      for (int i = row; i < noOfRows; i++)
      {
         for (int j = 0; j < 6; j++)
         {
            Data[i][j] = oldData[i + 1][j];
         }
      }
      // "Delete" the row
      table.removeRow(row);
      table.fireTableDataChanged();
      table.fireTableStructureChanged();

      // Change cursor position
      if (row >= myTable.getRowCount())
         row--;
      // Reposition the selected row, if any row is left
      if (row >= 0)
         myTable.setRowSelectionInterval(row, row);
      // Show new changes on table
      myTable.validate();
   }

   /**
    * Table model that keeps DefaultTableModel's own vector for row count and editing events but
    * reads and writes cell values through the outer Data array.
    */
   static class TemplateTableModel extends DefaultTableModel
   {

      private final IPMaintenance outer;

      public TemplateTableModel(IPMaintenance outer, Object[][] obj, String[] str)
      {

         super(obj, str);

         this.outer = outer;

      }

      public boolean isCellEditable(int row, int col)
      {
         return true;
      }

      public void setValueAt(Object value, int row, int col)
      {
         if (row < 0 || row >= outer.myTable.getRowCount())
         {
            return;
         }
         if (col < 2)
         {
            String sValue = value.toString().trim();
            if (sValue.length() <= 0)
            {
               String sFiled = "IP address";
               if (col > 0)
               {
                  sFiled = "IP address mask";
               }
               outer.myMsg("Please give a valid " + sFiled, JOptionPane.DEFAULT_OPTION);
               return;
            }
            if (!outer.parameterValidation(sValue, row + 1))
               return;
            String ipNew, maskNew;
            if (col == 0)
            {
               ipNew = value.toString();
               // Pairs the new value with the row's other text column so the duplicate test
               // compares the full address and mask pair.
               maskNew = outer.myTable.getValueAt(row, 1).toString();
            }
            else
            {
               ipNew = outer.myTable.getValueAt(row, 0).toString();
               maskNew = value.toString();
            }
            for (int i = 0; i < outer.myTable.getRowCount(); i++)
            {
               if (i != row)
               {
                  String ip, mask;
                  ip = outer.myTable.getValueAt(i, 0).toString();
                  mask = outer.myTable.getValueAt(i, 1).toString();
                  if (ipNew.equals(ip) && maskNew.equals(mask))
                  {
                     outer.myMsg("IP address and mask combination already exists.\nPlease give another value.",
                           JOptionPane.DEFAULT_OPTION);
                     return;
                  }
               }
            }
         }
         outer.Data[row][col] = value;
         // Reloads the model's vector from Data so both stores hold the same rows and values.
         this.setDataVector(outer.Data, columnNames);
         super.fireTableCellUpdated(row, col);
         super.fireTableStructureChanged();
         super.fireTableDataChanged();
      }

      public Object[][] getData()
      {
         return outer.Data;
      }

      public Object getValueAt(int row, int col)
      {
         return outer.Data[row][col];
      }

      public Class getColumnClass(int c)
      {
         return myData[c].getClass();
      }

      public void setDataVector(Object[][] a, String[] b)
      {
         super.setDataVector(a, b);
      }

   }

   /**
    * Shows a plain dialog titled for this panel over the enclosing frame and returns the button
    * the user chose, which Cancel compares with JOptionPane.YES_OPTION.
    */
   public int myMsg(String mesg, int optionType)
   {

      return MessageDialog.Message(frame, mesg, sMesgTitle, JOptionPane.PLAIN_MESSAGE, optionType);

   }

   /**
    * Fixed-capacity list of address, mask and option-bit triples, used both for the loaded filters
    * and for the table's current filters.
    */
   class IPdata
   {
      int iSize; // Maximum number of rows in iData[][] array
      int iPresent; // Actual number of entries in iData[][] array

      Object[][] iData; // Three columns "ip, mask, attr"

      public IPdata(int size)
      {
         iPresent = 0; // No entries

         if (size <= 0)
         {
            this.iSize = 0;

            this.iData = null;

            return;
         }
         iSize = size;
         iData = new Object[iSize][3];

         return;
      } // IPdata

      /**
       * Ignores null or blank address or mask and zero options; a repeated address and mask pair
       * ORs in the new bits, so 0x01 then 0x04 leaves 0x05. New entries beyond iSize are dropped
       * without notice.
       */
      public void addRow(String ip, String mask, int attr)
      {
         if (ip == null || mask == null || attr == 0)
            return;

         String tmpIP = ip.trim();
         String tmpMask = mask.trim();

         if (tmpIP.length() <= 0 || tmpMask.length() <= 0)
            return;

         // check duplicate
         for (int i = 0; i < iPresent; i++)
         {
            // if a duplicated entry found, just update the attribute
            if (((String) iData[i][0]).equals(tmpIP) && ((String) iData[i][1]).equals(tmpMask))
            {
               int addAttr = ((Integer) iData[i][2]).intValue() | attr;
               iData[i][2] = new Integer(addAttr);
               return;
            }
         }
         if (iPresent < iSize)
         {
            // put in new data at end of array
            iData[iPresent][0] = tmpIP;
            iData[iPresent][1] = tmpMask;
            iData[iPresent][2] = new Integer(attr);
            iPresent++;
         }

         return;
      } // addRow

      // Converts iData[][] into the following format
      //
      // tableFormat := ((ip, mask, atr1, atr2, atr3, atr4)+)
      public Object[][] tableFormat()
      {
         int attr;
         Object tblData[][] = null;
         Boolean b0 = new Boolean(false), b1 = new Boolean(true);

         if (iPresent <= 0)
         {
            // set defaults
            tblData = new Object[1][6];
            tblData[0][0] = new String("");
            tblData[0][1] = new String("255.255.255.0");
            tblData[0][2] = b1; // SRV = true
            tblData[0][3] = b0; // LDF = false
            tblData[0][4] = b0; // LCM = false
            tblData[0][5] = b0; // LCS = false
            return tblData;
         }
         tblData = new Object[iPresent][6];

         for (int i = 0; i < iPresent; i++)
         {
            tblData[i][0] = iData[i][0]; // ip
            tblData[i][1] = iData[i][1]; // mask
            tblData[i][2] = b0;
            tblData[i][3] = b0;
            tblData[i][4] = b0;
            tblData[i][5] = b0;

            attr = ((Integer) iData[i][2]).intValue();
            if ((attr & 0x01) != 0)
               tblData[i][2] = b1;
            if ((attr & 0x02) != 0)
               tblData[i][3] = b1;
            if ((attr & 0x04) != 0)
               tblData[i][4] = b1;
            if ((attr & 0x08) != 0)
               tblData[i][5] = b1;
         }

         return tblData;
      } // tableFormat

      // verify that the specified IPdata object
      // is identical to the current object
      public boolean notIdentical(IPdata c)
      {
         // Row count must be identical
         if (c.iPresent != this.iPresent)
            return true;

         // both empty, return false
         if (iPresent == 0)
            return false;

         String ip, mask;
         int attr;
         for (int i = 0; i < iPresent; i++)
         {
            ip = (String) c.iData[i][0];
            mask = (String) c.iData[i][1];
            attr = ((Integer) c.iData[i][2]).intValue();

            // find matching record in this object, if exists
            boolean found = false;
            for (int j = 0; j < iPresent; j++)
            {
               if (ip.equals((String) this.iData[j][0]) && mask.equals((String) this.iData[j][1])
                     && attr == ((Integer) this.iData[j][2]).intValue())
               {
                  found = true;
                  break;
               }
            } // for all IP[Mask] entries in this object
            if (!found)
               return true; // could not find a matching entry
         } // for all IP[Mask] entries in in passed object

         return false;
      } // notIdentical

      private String makeLine(String ip, String mask, int attr)
      {
         String line = null;

         if ((attr & 0x01) != 0)
            line = "SRV";

         if ((attr & 0x02) != 0)
         {
            if (line == null)
               line = "LDF";
            else
               line += ", LDF";
         }

         if ((attr & 0x04) != 0)
         {
            if (line == null)
               line = "LCM";
            else
               line += ", LCM";
         }

         if ((attr & 0x08) != 0)
         {
            if (line == null)
               line = "LCS";
            else
               line += ", LCS";
         }

         line += ";" + ip + ";" + mask;

         return line;
      } // makeLine

      // Converts iData into a string array
      // of this format
      // line := {attrs}";"<ip-address>";"<mask>
      // attrs := ", "-separated list of SRV, LDF, LCM, LCS
      //
      public String[] externalFormat()
      {
         if (iPresent == 0)
            return null;

         Vector vdc = new Vector(iPresent);

         for (int i = 15; i > 0; i--)
         {
            for (int j = 0; j < iPresent; j++)
            {
               if (((Integer) iData[j][2]).intValue() == i)
               {
                  vdc.addElement(makeLine((String) iData[j][0], (String) iData[j][1], i));
                  iData[j][2] = new Integer(0); // don't repeat
               }
            }
         } // for all attributes

         int sz = vdc.size();

         if (sz <= 0)
            return null;

         String[] lines = new String[sz];

         for (int i = 0; i < sz; i++)
         {
            lines[i] = (String) vdc.elementAt(i);
         }

         return lines;

      } // externalFormat

   } // class IPdata

   private boolean parameterValidation(String sValue, int row)
   {
      int nCnt = sValue.length();

      if (nCnt <= 0)
      {
         myMsg("IP address field in row " + row + " cannot be empty", JOptionPane.DEFAULT_OPTION);
         return false;
      }

      int c;
      for (int i = 0; i < nCnt; i++)
      {
         c = sValue.charAt(i);
         if (c < '0' || c > '9')
         {
            if (c != '.')
            {
               myMsg("Only numbers and . are allowed in this field in row " + row, JOptionPane.DEFAULT_OPTION);
               return false;
            }
         }
      }
      return true;
   }

}
