/*
 * Holds a command's tabular output together with descriptive strings such as column names, exit
 * code and start and end dates. createMatrix splits raw text into newline-separated rows of
 * delimiter-separated cells, stored row by row in vcustdata. storeMatrix instead keeps a ready
 * two-dimensional array, and iFmt records which store is live. The getters read from that store
 * and return null or an empty matrix until a loader has set a row count.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class Answer 
{
	private String encoding_type;
	private String column_names;
	private String column_description;
	private String column_format;
	private String column_format_original;
	private String exitcode;
	private String startdate;
	private String enddate;
	private int NrCols,NrRows;
	/**
	 * Is -1 until data is loaded, 0 when cells are in vcustdata, and 1 when rows come from
	 * matrixData.
	 */
	private int iFmt = -1;
	public boolean bChangeRowAndColumns = false;
	String delimiter = ";";
	private boolean bIconEvent;
	/**
	 * Cells are appended row by row, so when the vector starts empty, cell (r, c) sits at index
	 * r*NrCols + c.
	 */
	Vector vcustdata ;

	String [][] matrixData;

	public Answer() {
		vcustdata = new Vector();
		NrCols = 0;
		NrRows = 0;
	}

	public Answer (
			String encoding_type,
			String column_names, 
			String column_description,
			String column_format,
			String column_format_original,
			String exitcode,
			String startdate,
			String enddate) 
	{
		this.encoding_type = encoding_type;
		this.column_names = column_names;
		this.column_description = column_description;
		this.column_format = column_format;
		this.column_format_original = column_format_original;
		this.exitcode = exitcode;
		this.startdate = startdate;
		this.enddate = enddate;

		NrCols = 0;
		NrRows = 0;
		bIconEvent = false;
		vcustdata = new Vector();
	}
	public void setSingleRowAndColumn(String outFromCmd) {
		NrCols = 1;
		NrRows = 1;
		iFmt = 0;
		vcustdata.addElement(outFromCmd);
	}

	public void setEventIcon ( ) { 			bIconEvent = true; }
	public boolean getEventIcon ( ) { 		return bIconEvent; }

	private void addElement1(String st) {
		int l = st.length()-1;
		int i;
		if(NrCols == 1){
			String value = st;
			// A single-column row loses one pair of surrounding quotes, so "abc" becomes abc
			// before trimming.
			if((l>0) && (st.charAt(0) == '\"')&&(st.charAt(l)=='\"'))
				value = st.substring(1,l);
			vcustdata.addElement(value.trim());
			return;
		}
		// Empty fields between delimiters are kept, so in "a;;c" column 1 is empty and c stays in column 2.
		String svcustdata[] =  tokenizeRow(st);
		i = NrCols;
		if (svcustdata.length < i) i = svcustdata.length;
		for (int k=0;k<i;k++) {
			// In multi-column rows every quote, tab and newline becomes a space before trimming,
			// so a cell "x y" with its quotes yields x y.
			String value = svcustdata[k].replace('\"',' ').replace('\t',' ').replace('\n',' ').trim();
			vcustdata.addElement(value) ;
		}
		// Rows with fewer cells than NrCols are padded with empty strings and extra cells are
		// dropped, so every row adds exactly NrCols entries.
		for (int k=i;k<NrCols;k++) vcustdata.addElement("");
	}

	private void addElement2(String st) {
		int i;
		if(NrCols == 1){
			vcustdata.addElement(st);
			return;
		}
		String svcustdata[] =  tokenizeRow(st);
		i = NrCols;
		if (svcustdata.length < i) i = svcustdata.length;
		for (int k=0;k<i;k++) {
			String value = svcustdata[k].replace('\t',' ').replace('\n',' ').trim();
			vcustdata.addElement(value) ;
		}
		for (int k=i;k<NrCols;k++) vcustdata.addElement("");
	}

	// splits the raw data into rows of NrCols cells
	// ==========================================================================
	public void createMatrix(char[] cData, int ncols) 
	{
		iFmt = 0;
		NrCols = ncols;
		if (NrCols<=0) NrCols = 1;

		// Null data yields one row of NrCols empty cells.
		if (cData == null)  {for (int k=0;k<NrCols;k++) vcustdata.addElement("");NrRows=1;return;}

		NrRows = 0;
		String st = new String (cData);
		int l,i = st.indexOf("\n");
		// Quoted mode is chosen when the character before the first newline is a quote. Rows are
		// then split only at quote-newline pairs, so a newline inside a quoted cell stays in its
		// row.
		boolean bQuoted = i>0 && st.charAt(i-1) == '\"';
		if (bQuoted){
			while ((i = st.indexOf("\"\n"))>=0) {
				addElement1(st.substring(0,i+1));
				// Skips the quote and the newline; the closing quote stays with the row passed
				// above.
				st = st.substring(i+2);
				NrRows++;
			}
		}
		else while (i >= 0) {
			addElement2(st.substring(0, i));
			st = st.substring(i+1);
			i = st.indexOf('\n');
			NrRows++;
		}

		// Text after the last separator forms a final row, unless it is a single leftover quote or
		// newline.
		l = st.length();
		if(l > 0) {
			if(l > 1)	{
				if (bQuoted) addElement1(st); else addElement2(st);
				NrRows++;
			}
			else if (!st.equals("\"")&&!st.equals("\n"))
			{if (bQuoted) addElement1(st); else addElement2(st);NrRows++;}
		}
		// For one column, a trailing blank cell is dropped from both the row count and the vector:
		// unquoted "a\n\n" yields rows a and an empty one, and the empty one is removed.
		if(NrCols == 1 && NrRows > 0 && ((String)vcustdata.elementAt(NrRows-1)).trim().length()==0) {
			NrRows--;
			vcustdata.removeElementAt(NrRows);
		}
	}

	public void storeMatrix(String [][] svcustdata, int rows, int cols)
	{
		NrCols = cols;
		NrRows = rows;
		iFmt = 1;
		// The array is kept by reference, and the getters index it up to rows by cols.
		matrixData = svcustdata;

	}

	public String toString() {
		return 	this.encoding_type +
				this.column_names +
				this.column_description +
				this.column_format   +
				this.column_format_original +
				this.exitcode +
				this.startdate +
				this.enddate;
	}

	private  String[] tokenize(String rowinfo) {
		// Without returned delimiters, empty fields are skipped, so "a;;c" gives two names.
		StringTokenizer st = new StringTokenizer(rowinfo, delimiter);
		String[] retval = new String[st.countTokens()] ;
		for (int i=0; st.hasMoreTokens(); i++)
			retval[i] = st.nextToken();
		return retval;
	}

	private  String[] tokenizeRow(String rowinfo) {
		StringTokenizer st = new StringTokenizer(rowinfo, delimiter, true);
		Vector v = new Vector();
		String cur = "";
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (delimiter.indexOf(t) >= 0) { v.addElement(cur); cur = ""; }
			else cur = t;
		}
		// An empty field after the last delimiter is not added, so "a;b;" gives two cells, and
		// addElement pads the rest.
		if (cur.length() > 0) v.addElement(cur);
		String[] retval = new String[v.size()] ;
		v.copyInto(retval);
		return retval;
	}

	public String[] getColumnNamesArray() {
		return tokenize(column_names);
	}


	public String getColumnNames() {
		return column_names;
	}

	public String getExitCode() {
		return exitcode;
	}

	public String getStartDate() {
		return startdate;
	}

	public String getEndDate() {
		return enddate;
	}


	public int getOutputRowCount () {
		if (NrRows==0) return 1; else return NrRows;
	}

	public String[] getOutputColumn (int col) {
		if (col < NrCols && NrRows>0 ){
			String[] columnData = new String [NrRows];
			int j = col;
			if (iFmt == 0) {
				// Walks the cells row by row: with three columns, column 1 reads indices 1, 4 and
				// 7.
				for (int i = 0; i < columnData.length; i++, j+= NrCols) {
					String entry = (String) vcustdata.elementAt(j);
					columnData[i] = entry;
				}
			}
			else {
				for (int i = 0; i < columnData.length; i++) {
					String entry =  matrixData[i][col];
					columnData[i] = entry;
				}
			}
			return columnData;
		}
		else return null;
	}

	public int getColumncount() {
		return NrCols;
	}

	public void SetColumnNames(String st) {
		this.column_names = st;
	}

	public void SetExitCode(String st) {
		this.exitcode = st;
	}

	public void setStartDate(String st) {
		this.startdate = st;
	}

	public void setEndDate(String st) {
		this.enddate = st;
	}

	public String[][] getOutputMatrix() {
		int cols = NrCols;
		int rows = NrRows;
		if (NrRows<=0) return new String[0][cols];
		if (iFmt != 0) return matrixData;
		String[][] columnData = new String  [rows][cols];
		for(int c = 0; c < cols; c++) {
			int j = c;
			for(int r = 0; r < rows; r++, j+=cols) {
				String entry = (String) vcustdata.elementAt(j) ;
				columnData[r][c] = entry;
			}
		}
		return columnData;
	}
}
