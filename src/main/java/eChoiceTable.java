/*
 * A panel holding a scrollable JTable whose model reads and writes the caller's data array instead
 * of DefaultTableModel's own storage. After fixedRow, column 0 is a Boolean checkbox column with
 * one fixed row and a cap on checked rows, counted in setValueAt and enforced by isCellEditable,
 * and the table also picks special renderers. Otherwise only columns from 1 on are editable, minus
 * rows flagged through fixedCells.
 */
import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/*
    JTable DataModel, adds the functionality to restrict the number of rows should be selected to a limit that is denoted by iMaxSelected
    In this table the first column has to be Boolean Column.
*/

public class eChoiceTable extends JPanel {

    /**
     * The model reads and writes this array directly, so getData returns the edited values.
     */
    public Object[][] data;
    public String[] columnNames;

    MyTableModel myModel;
    int colcounts;
    /**
     * Indexed by row; a non-zero entry makes that row read-only, and it is consulted only while no
     * fixed row is set.
     */
    int[] iFixedCells;
    int iFixedRow = -1;
    /**
     * Cap on checked rows; the counting in setValueAt and the special renderers apply only when it
     * is above zero.
     */
    int iMaxSelected = -1;
    int iCntSelected;
    JTable table1;
    JScrollPane scrollPane;

    static class MyTableModel extends DefaultTableModel {

        private final eChoiceTable owner;

        public MyTableModel(eChoiceTable enclosingInstance, Object[][] data, String[] colnames) {
            super(data, colnames);
            owner = enclosingInstance;
        }

        public MyTableModel(eChoiceTable enclosingInstance, String[] colnames, int rows) {
            super(colnames, rows);
            owner = enclosingInstance;
        }

        public String getColumnName(int col) {
            return owner.columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return owner.data[row][col];
        }

        /**
         * The class of row 0's value decides the editor and renderer, for example a checkbox for
         * Boolean, so the table needs a row 0 with no null in it.
         */
        public Class getColumnClass(int col) {
            return getValueAt(0, col).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            boolean isEdit = false;
            // The count check locks the whole checkbox column once the count exceeds the cap:
            // fixedRow(0, 2) on data with three checked rows gives a count of 3, so no box can be
            // changed.
            if (owner.iFixedRow >= 0) {
                if (col == 0 && row != owner.iFixedRow && owner.iCntSelected <= owner.iMaxSelected) isEdit = true;
            } else {
                if (col >= 1 && (owner.iFixedCells == null || owner.iFixedCells[row] == 0)) isEdit = true;
            }
            return isEdit;
        }

        public void setValueAt(Object value, int row, int col) {
            //keeping track of the number of rows being selected.
            if (owner.iMaxSelected > 0 && col == 0) {
                // The old value is uncounted first, so setting a checked row to true again ends
                // with the same count, and unchecking frees a slot.
                Object oldVal = owner.data[row][0];
                if (oldVal instanceof Boolean) {
                    if (((Boolean) oldVal).booleanValue()) {
                        owner.iCntSelected--;
                    }
                }
                if (value instanceof Boolean) {
                    if (((Boolean) value).booleanValue()) {
                        // With a cap of 2 and 2 rows checked, checking a third returns here,
                        // leaving the data and the count unchanged and firing no event.
                        if (owner.iCntSelected >= owner.iMaxSelected) {
                            return;
                        } else {
                            owner.iCntSelected++;
                        }
                    }
                }
            }
            // Columns whose row 0 holds an Integer get other input parsed, so "12" is stored as
            // 12, while "abc" brings up a message and leaves the cell as it was.
            if (owner.data[0][col] instanceof Integer && !(value instanceof Integer)) {
                try {
                    owner.data[row][col] = new Integer(String.valueOf(value));
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(
                            owner,
                            "The \"" + getColumnName(col) + "\" column accepts only integer values.");
                    return;
                }
            } else {
                owner.data[row][col] = value;
            }
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Paints the fixed row's checkbox checked and disabled whatever the cell value is; the empty
     * validate, revalidate and firePropertyChange overrides skip work for a component used only to
     * paint cells.
     */
    static class FixedCompanyRenderer extends JCheckBox implements
            TableCellRenderer {
        private final eChoiceTable owner;
        public FixedCompanyRenderer(eChoiceTable enclosingInstance) {
            owner = enclosingInstance;
            setSelected(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setEnabled(false);
            setToolTipText("Company defined by connection in configuration");
        }

        public Component getTableCellRendererComponent(JTable table_1,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            return this;
        }

        public void validate() {
        }

        public void revalidate() {
        }

        protected void firePropertyChange(String propertyName, Object oldValue,
                                          Object newValue) {
        }

        public void firePropertyChange(String propertyName, boolean oldValue,
                                       boolean newValue) {
        }
    }

    static class TextRenderer extends DefaultTableCellRenderer {

        private final eChoiceTable owner;

        public TextRenderer(eChoiceTable enclosingInstance,int align) {

            owner = enclosingInstance;

            setHorizontalAlignment(align);

        }
    }

    public eChoiceTable(Object[][] data, String[] columnNames) {
        super();
        setLayout(new BorderLayout());
        this.data = data;
        this.columnNames = columnNames;
        myModel = new MyTableModel(this, this.data, this.columnNames);
        final TextRenderer textRenderer = new TextRenderer(this,SwingConstants.CENTER);
        final FixedCompanyRenderer fixedRenderer = new FixedCompanyRenderer(this);
        // Renderers are swapped only when a cap is set: column 1 gets centered text and column 0
        // of the fixed row the disabled checkbox.
        table1 = new JTable(myModel) {
                 public TableCellRenderer getCellRenderer(int row,int column){
                    if (iMaxSelected > 0) {
                        if (column == 1) {
                            return textRenderer;
                        } else if (column == 0 && row == iFixedRow)
                            return fixedRenderer;
                    }
                    return super.getCellRenderer(row, column);
                }
        };
        table1.setRowSelectionAllowed(false);
        table1.getTableHeader().setReorderingAllowed(false);
        table1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        scrollPane = new JScrollPane(table1);
        add(scrollPane, BorderLayout.CENTER);
    }


    /**
     * Switches the model to checkbox mode and adds the rows now checked in column 0 to
     * iCntSelected; a maxSelect of zero or less keeps counting and the special renderers off.
     */
    public void fixedRow(int row, int maxSelect) {
        iFixedRow = row;
        iMaxSelected = maxSelect;
        for (int i = 0; i < data.length; i++) {
            Object value = data[i][0];
            if (value instanceof Boolean && ((Boolean)value).booleanValue()) {
                iCntSelected++;
            }
        }
    }


    public void fixedCells(int[] fixedCells) {
        iFixedCells = fixedCells;
    }

    public String[] getColNames() {
        return columnNames;
    }

    public Object[][] getData() {
        return data;
    }


    /**
     * Goes through the model so the cap and the integer parsing apply to these changes too.
     */
    public void setValueAt(Object value, int row, int col) {
        myModel.setValueAt(value, row, col);
    }

    public void addColumnModelListener(TableColumnModelListener tcml) {
        table1.getColumnModel().addColumnModelListener(tcml);    
    }

}
