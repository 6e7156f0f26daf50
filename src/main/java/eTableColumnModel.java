/*
 * A column model whose reported total width is a fixed number given at construction; the other
 * overrides pass straight to the default model.
 */
import java.util.Enumeration;

import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class eTableColumnModel extends DefaultTableColumnModel {
    
    int width;
    public eTableColumnModel(int width) { 
        this.width = width;
    }

    public int getColumnIndex(Object column) {
        return super.getColumnIndex(column);
    }

    // reports the fixed width given at construction, not the sum of the columns
    public int getTotalColumnWidth() {
        return width;
    }

    public TableColumn getColumn(int columnIndex) {
		return super.getColumn(columnIndex);
    }

    public void addColumn(TableColumn aColumn) {
		super.addColumn(aColumn);
    }

    /**
     * Forwards to addColumnModelListener under a different name; the inherited method can still be
     * called directly.
     */
    public void addColumnModeListener(TableColumnModelListener listener) {
        super.addColumnModelListener(listener);
    }

    public Enumeration getColumns() {
        return super.getColumns();
    }

}
