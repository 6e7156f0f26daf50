/*
 * Builds colon-separated nine-column text lines into an in-memory character buffer. writeLine
 * appends a finished line straight to the buffer, while insertLine queues a line in planEntries;
 * queued lines reach the buffer only when save appends them and clears the queue. deleteLine
 * removes a queued entry, then rebuilds the buffer from the queue alone, replacing everything
 * written before. getPlanData returns a copy of the buffer's current characters.
 */
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PlanWriter {

	/**
	 * Queued lines, stored without a trailing newline, in insertion order.
	 */
	private Vector planEntries;
	private CharArrayWriter planwriter;

	PlanWriter() {

		planEntries = new Vector();
		planwriter = new CharArrayWriter();
	}

	/**
	 * Writes "c1:c2:...:c9" plus a newline. A null column3 becomes "$", while other null columns
	 * are appended by StringBuffer as the text "null".
	 */
	void writeLine(String column1, String column2, String column3, String column4, String column5, String column6, String column7, String column8, String column9)
	throws IOException {
		StringBuffer stringbuffer = new StringBuffer();
		String column3Null;
		if (column3 == null) column3Null = "$";
		else column3Null = column3;
		stringbuffer.append(column1).append(":").append(column2).append(":").append(column3Null).append(":");
		stringbuffer.append(column4).append(":").append(column5).append(":").append(column6).append(":");
		stringbuffer.append(column7).append(":").append(column8).append(":").append(column9).append("\n");
		planwriter.write(stringbuffer.toString());
	}

	/**
	 * Same column layout and "$" rule as writeLine, but it adds no newline and only queues the
	 * line; the buffer is unchanged until save or deleteLine.
	 */
	void insertLine(String column1, String column2, String column3, String column4, String column5, String column6, String column7, String column8, String column9, int iSeqNumIn)
	{
		StringBuffer stringbuffer = new StringBuffer();
		String column3Null;
		if (column3 == null) column3Null = "$";
		else column3Null = column3;
		stringbuffer.append(column1).append(":").append(column2).append(":").append(column3Null).append(":");
		stringbuffer.append(column4).append(":").append(column5).append(":").append(column6).append(":");
		stringbuffer.append(column7).append(":").append(column8).append(":").append(column9);

		planEntries.addElement(stringbuffer.toString());
	}

	/**
	 * Appends each queued line plus a newline after any existing buffer content, then empties the
	 * queue. A second save with nothing newly inserted adds nothing.
	 */
	public void save() throws IOException {
		StringBuffer stringbuffer = new StringBuffer();

		Enumeration ordered = planEntries.elements();
		while (ordered.hasMoreElements()) {
			stringbuffer.append((String) ordered.nextElement()).append("\n").toString();
		}
		planwriter.write(stringbuffer.toString());
		planEntries.removeAllElements();
	}

	char [] getPlanData() {
		return planwriter.toCharArray();
	}

	/**
	 * The index is a zero-based position in the queue. Resetting the buffer discards all earlier
	 * text, including writeLine output and previous saves, leaving only the remaining queued
	 * lines.
	 */
	void deleteLine(int ilineNumberIn) throws IOException {
		planEntries.removeElementAt(ilineNumberIn);
		planwriter.reset();
		StringBuffer stringbuffer = new StringBuffer();
		Enumeration ordered = planEntries.elements();
		while (ordered.hasMoreElements()) {
			stringbuffer.append((String) ordered.nextElement()).append("\n");
		}
		planwriter.write(stringbuffer.toString());
	}

	/**
	 * Removes the most recently queued line and rebuilds the buffer the same way.
	 */
	void deleteLine() throws IOException {
		deleteLine(planEntries.size() - 1);
	}
}
