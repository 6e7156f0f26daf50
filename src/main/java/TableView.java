import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel showing a JTable in a scroll pane, with column widths fitted to the width given at
 * construction; it is also the listener for its own copy keystroke.
 */
public class TableView extends eSwingPanel implements ActionListener
{
	private int Width;
	private int Height;
	private static final boolean DBG = false;
	JTable MyTable;

	TableColumn[] tc = null;
	DefaultTableColumnModel defTabMod = null;

	public TableView(Object[][] rowData, Object[] columnNames,
						   String title, int width, int height)
	{
		Width = width;
		Height = height;

		defTabMod = new DefaultTableColumnModel();

		// With no column names, tc stays null and the column model stays empty.
		if (columnNames != null && columnNames.length > 0)
		{
			tc = new TableColumn[columnNames.length];

			for (int i=0; i < columnNames.length; i++)
			{
				// Each column starts with an equal share of the width, e.g. width 600 with 4 names
				// gives 150 each; view column i shows model column i.
				tc[i] = new TableColumn(i, Width/columnNames.length);
				tc[i].setHeaderValue(columnNames[i]);
				defTabMod.addColumn(tc[i]);
			}
		}
			
		completeView(new MyTableModel(rowData, columnNames));
	}

	public TableView(Vector rowData, Vector columnNames, String title,
							int width, int height)
	{
		Width = width;
		Height = height;

		defTabMod = new DefaultTableColumnModel();

		if (columnNames != null && columnNames.size() > 0)
		{
			tc = new TableColumn[columnNames.size()];

			for (int i=0; i < columnNames.size(); i++)
			{
				tc[i] = new TableColumn(i, Width/columnNames.size());
				tc[i].setHeaderValue(columnNames.elementAt(i));
				defTabMod.addColumn(tc[i]);
			}
		}

		completeView(new MyTableModel(rowData, columnNames));
	}

	private static void debgMesg(String mess)
	{
		if (DBG) System.out.println("TableView: "+mess);
	}

	private void completeView(MyTableModel mod)
	{
		// Passing defTabMod keeps the columns built in the constructor rather than columns created
		// from the model.
		MyTable = new JTable(mod, defTabMod);

		// Auto-resize is off so the preferred widths set by calcColumnWidths become the real
		// widths, and a horizontal scroll bar appears when they exceed the viewport.
		MyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		MyTable.getTableHeader().setReorderingAllowed(false);

		MyTable.setPreferredScrollableViewportSize(
			new Dimension(Width, Height));

		JScrollPane scrollPane = new JScrollPane(MyTable,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		// Widths are measured once, here; later data changes do not recompute them.
		calcColumnWidths(MyTable);

		setDefaults();
	}

	public void setColumnAlignment(int col, int alignment)
	{
		// Out-of-range column indexes are ignored.
		if ( col >= 0 && col < MyTable.getColumnCount() )
			MyTable.getColumnModel().getColumn(col).setCellRenderer(
							new MyRenderer(this, alignment));
	}

	static class MyRenderer extends DefaultTableCellRenderer {

	    private final TableView tableView;
	    
	    // 0 = right, 1 = center, 2 = trailing, anything else = left
	    public MyRenderer(TableView tableView, int col) {
                this.tableView = tableView;
                int alignment = LEFT;
                if (col == 0)
                		alignment = RIGHT;
                else if (col ==1)
                		alignment = CENTER;
                else if (col ==2)
                		alignment = TRAILING;
                setHorizontalAlignment(alignment);
	    }
	}

	// Sets the background color of the table cells
	public void setTableColor(Color color)
	{
		MyTable.setBackground(color);
	}

	// Sets the color of the text
	public void setTextColor(Color color)
	{
		MyTable.setForeground(color);
	}

	public void setTableGridColor(Color color)
	{
		MyTable.setGridColor(color);
	}

	public int getColumnCount()
	{
		return(MyTable.getColumnCount());
	}

	public String getColumnName(int col)
	{
		return(MyTable.getColumnName(col));
	}

	/** Sets the default position and size for the table */
	private void setDefaults()
	{
		setBounds(0, 0, Width, Height);
	}

	// Paints only when a graphics context is given
	public void paint(Graphics g)
	{
		if(g != null)
			super.paint(g);
    }

	/*
	 *  Calculate the initial column widths
	 */
	private void calcColumnWidths(JTable table)
	{
		// e.g. width 500 gives w = 486, then 476 if a vertical scroll bar is expected.
		int w = Width - 14;	// Subtract to keep table column from "jerking right and then left"

		debgMesg("++ calcColumnWidths: w = " + w);

		// Rows taller than the panel mean a vertical scroll bar will take space.
		if (table.getPreferredSize().height > Height)
		{
			// Subtract for vertical scroll bar
			w -= 10;
		}

		TableCellRenderer tableCellRenderer = null;
		TableColumnModel columnModel = table.getColumnModel();
		TableModel dataModel = table.getModel();

		int rowCount = dataModel.getRowCount();
		int t = 0;
		int columns = columnModel.getColumnCount();
		// With no columns there is nothing to size.
		if (columns == 0)
			return;
		int [] p = new int [columns];
		// q is the target total, keeping 2 pixels per column; delta is an even share, e.g. w 486
		// with 4 columns gives q 478 and delta 119.
		int q = w - (2*columns);
		int delta = q/columns;

		// Cycle through each column and get column width
		// Note: cell[row][column] and ColumnModel[column] may have different
		//	column positions due to columns being swapped.

		for (int i = 0; i < columns; i++)
		{
			TableColumn col = columnModel.getColumn(i);
			int modelCol = col.getModelIndex();
			// Start the column width with header width.
			int c = -1;

			tableCellRenderer = col.getHeaderRenderer();

			if (tableCellRenderer == null)
			{
				tableCellRenderer = table.getTableHeader().getDefaultRenderer();
			}

			if (tableCellRenderer != null)
			{
				// A measured header width becomes the column's minimum width.
				Component component = tableCellRenderer.getTableCellRendererComponent(
					table, col.getHeaderValue(), false, false, -1, i);
				c = component.getPreferredSize().width;
				if (c > 0)
				{
					col.setMinWidth(c);
				}
			}
	
			// Search column data. If more than 35 rows, check only 35 rows
			if (rowCount > 35)
				rowCount = 35;

			// At most the first 35 rows are measured, which bounds the cost on large tables.
			for (int r = 0; r < rowCount; r++)
			{
				// Data is read by model index while the renderer is looked up by view index.
				Object str = dataModel.getValueAt(r, modelCol);
				// Use column's renderer
				TableCellRenderer cellRenderer = table.getCellRenderer(r,i);
				Component comp = cellRenderer.getTableCellRendererComponent(
					table, str, false, false, r, i);
				int width = comp.getPreferredSize().width;

				if (width > c)
					c = width;
			}

			// If not able to get column width, take q/column
			if (c <= 0)
				c = delta;

			// A column with nothing measurable gets the even share delta.
			p[i] = c; // Store column width before calculating adjustment

			t += c;
		}

		// Shrink left to right: a column wider than delta loses the remaining excess but not below
		// delta, and the loop stops once the total fits. e.g. q 300, delta 100, p {150,80,220}:
		// col 0 becomes 100, col 1 stays, col 2 becomes 120, total 300.
		if (t > q) // Adjust columns if total width larger than panel
		{
			int colDelta = 0;

			// Cycle from left to right and reduce column widths
			for (int i=0; i <= columns - 1; i++)
			{
				int diff = 0;

				// Reduce a column wider than delta by the remaining excess,
				//	but not below delta.

				int m = p[i];
				if (m > delta)
				{
					diff = (t + colDelta - q);	// Incremental column reduction
					m -= diff;
					if (m < delta)
						m = delta;
				}

				colDelta += (m - p[i]);
				p[i] = m;

				// If the last cut overshot, the shortfall is given back to this column so the
				// total equals q exactly.
				if (t + colDelta <= q)
				{
					diff = q - (t + colDelta);
					if (diff > 0)
					{
						p[i] += diff;
						colDelta += diff;
					}
					break;
				}
			}
			t += colDelta;
		}

		// Scale proportionally when widths fall short or could not be cut enough; the last column
		// absorbs rounding. e.g. q 478, p {100,100,100}: 159, 159, 160.
		if (t != q)
		{
			int j = q;
			int k = 0;

			for (int i = 0; i <= columns - 1; i++)
			{
				// Scale the column width to the available width
				k = p[i]*q/t;
				// The last column takes at least the remaining width
				if (i == columns - 1 && k < j)
					k = j;

				// Subtract remaining width 
				j -= k;

				p[i] = k;
			}
		}

		for (int i = 0; i <= columns -1; i++)
		{
			TableColumn col = columnModel.getColumn(i);
			col.setPreferredWidth(p[i]);
		}
	}

	/*
	 *  Provide access to the calcColumnSizes method from other classes
	 */
	public static void calcColumnSizes(JTable table, int [] mins)
	{
		int w = table.getPreferredScrollableViewportSize().width;
		TableModel dataModel = table.getModel();
		TableColumnModel columnModel = table.getColumnModel();
		int columns = columnModel.getColumnCount();
		int rows = dataModel.getRowCount();
		int q = 0;
		int t = 0;
		// e.g. viewport 400 with 4 columns gives w = 391 and delta 97.
		w -= (columns+5);	// Subtract to keep table column from "jerking right and then left"
		int delta = w/columns;
		if (delta < 10) delta = 10;

		for (int i = 0; i < columns; i++)
		{
			int modelCol = columnModel.getColumn(i).getModelIndex();
			// Start the column width with header width
			int c;
			if (mins == null)
			{
				c = -1;
			}
			else
			{
				c = mins[i];
			}

			// Find the widest column
			for (int r = 0; r < rows; r++)
			{
				Object str = dataModel.getValueAt(r, modelCol);
				// Use column's renderer
				TableCellRenderer rend = table.getCellRenderer(r,i);
				Component comp = rend.getTableCellRendererComponent(
					table, str, false, false, r, i);
				int width = comp.getPreferredSize().width;

				if (width > c)
					c = width;
			}

			// q keeps the measured width only for the debug message.
			q = c;

			TableColumn col = table.getColumnModel().getColumn(i);

			// Set width to at least delta. This will keep all columns equal
			//    size unless a column's width is greater than delta.
			if (c < delta)
				c = delta;

			// Set p to current width before updating t
			int p = c;
			int m = c;
			t += p;

			// Set minimum width to value - 40, if c > 60
			//	otherwise, set to 20
			if (c > 60)
				m = c -40;
			else
				m = 20;

			col.setPreferredWidth(p);
			col.setMinWidth(m);

			debgMesg("+1 calcColumnSizes: c = "+i+": q = "+q+": p = "+p+"; m = "+m+"; t = "+t+"; w = "+w);
		}

		// Too wide: min and preferred widths are scaled to w - 15, min widths floored at 10, and
		// the last column takes what remains. e.g. w 391, t 500: a 200 column becomes 150.
		if (t > w)
		{
			int col = columns - 1;
			int j = w-15;
			int r = j;

			for (int i = 0; i <= col; i++)
			{
				TableColumn column = columnModel.getColumn(i);
				int m = column.getMinWidth()*r/t;
				if (m < 10) m = 10;
				column.setMinWidth(m);
				int p = column.getPreferredWidth() * r/t;
				if (i == col && p < j)
					p = j;
				j -= p;
				column.setPreferredWidth(p);
				debgMesg("+2 calcColumnSizes: c = "+i+": p = "+p+"; m = "+column.getMinWidth());
			}
		}
		else if (t < w)
		{
			int col = columns - 1;
			int j = w;
			int r = w;

			for (int i = 0; i <= col; i++)
			{
				TableColumn column = columnModel.getColumn(i);
				int p = column.getPreferredWidth() * r/t;
				if (i == col && p < j)
					p = j;
				j -= p;
				column.setPreferredWidth(p);
				debgMesg("+3 calcColumnSizes: c = "+i+": p = "+p+"; m = "+column.getMinWidth());
			}
		}

		// Lets the table fit the columns under its own auto-resize mode.
		table.sizeColumnsToFit(-1);
		table.validate();
	}

	/*
	 *  Computes the width of each header text plus a margin
	 */
	public static void setHeaderWidth(JTable table, String [] arr, int [] wid)
	{
		FontMetrics fontMetrics = table.getFontMetrics(table.getFont());

		for (int i = 0; i < arr.length; i++)
		{
			wid[i] = fontMetrics.stringWidth(arr[i]) + 10;
		}
	}

	/*
	 *  Scroll the table to make the specified rows and column visable
	 */
	public static void scrollToVisible(JTable table, int rowIndex, int colIndex)
	{
		// Nothing happens unless the table sits directly in a JViewport, as inside a JScrollPane.
		if( !(table.getParent() instanceof JViewport) )
		{
			return;
		}

		JViewport viewport = (JViewport)table.getParent();
		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0)
		Rectangle rect = table.getCellRect(rowIndex, colIndex, true);
		// The location of the viewport relative to the table
		Point pt = viewport.getViewPosition();
		// Translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		rect.setLocation(rect.x-pt.x, rect.y-pt.y);
		
		// Scroll the area into view
		viewport.scrollRectToVisible(rect);
	}

	public void allowCopy()
	{
		// Ctrl+C on key press; only fires while the table has focus.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
		//Identifying the copy KeyStroke user can modify this
		//to copy on some other Key combination.
		MyTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (!ae.getActionCommand().equals("Copy"))
			return;

		// Whole rows are copied across all columns in view order, regardless of column selection.
		int[] rows = MyTable.getSelectedRows();
		if (rows == null || rows.length <= 0)
			return;

		StringBuffer sbf = new StringBuffer();
		int max_col = MyTable.getColumnCount()-1;
		// Selected rows as tab separated columns, one line per row
		for (int i = 0; i < rows.length; i++)
		{
			for (int j = 0; j <= max_col; j++)
			{
			 	// A null cell is written as the text "null".
			 	sbf.append(MyTable.getValueAt(rows[i], j));
			 	if (j < max_col)
				 	sbf.append("\t");
			}
			sbf.append("\n");
		}

		StringSelection stSel = new StringSelection(sbf.toString());
		Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The selection acts as its own clipboard owner.
		sysClip.setContents(stSel, stSel);
	}
}
