import java.util.Vector;
import javax.swing.table.DefaultTableModel;

/**
 * Table model of the display tables: the cells are filled by code and never edited in place.
 */
public class MyTableModel extends DefaultTableModel {

	public MyTableModel() {
		super();
	}

	public MyTableModel(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	public MyTableModel(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
