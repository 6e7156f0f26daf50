/**
 * Table model of the scan monitor's plan and detail tables; read only like MyTableModel.
 */
public class StatusTableModel extends MyTableModel {

	public StatusTableModel(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}
}
