/*
 * Splits plan text into trimmed, non-blank lines and returns any line as a fixed array of nine
 * colon-separated fields. A cursor, index, supports sequential reads through readLine() and is
 * repositioned by moveIndexTo or moveIndexBy.
 */
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.StringTokenizer;
import java.util.Vector;

class PlanReader {

    private Vector planEntries; //containg all plan entries as Strings
    private CharArrayReader planreader; //reads plan data given as a char array   
    private int index;

    PlanReader(char planData[]) {
        try {
            planEntries = new Vector();
            planreader = new CharArrayReader(planData);
            CharArrayWriter cw = new CharArrayWriter();
            int ch = planreader.read();
            while (ch != -1) {
                // Each entry is stored when its newline is read; trim also drops a trailing
                // carriage return, and lines left empty are skipped.
                if ((char) ch == '\n') {            //New Line
                    String str = cw.toString();
                    if (str != null) {
                        str = str.trim();                     //remove blank chars
                        if (str.length() <= 0) {
                            str = null;
                        }
                    }
                    if (str != null) {
                        planEntries.addElement(str);
                    }
                    cw.reset();
                } else {            //collect plan entry (record) 
                    cw.write(ch);
                }
                ch = planreader.read();
            }
            index = 0;
        } catch (Exception ex) {
        }//Ignore.
    }

    public PlanReader(Vector v) {
        // The vector is used as given, and index starts at 0.
        planEntries = v;
    }

    public int getCount() {
        return planEntries.size();
    }
    
    //For sequential read.
    String[] readLine() {
        index++;
        return readLine(index - 1);
    }

    //For any readLine.
    String[] readLine(int i) {
        // StringTokenizer skips empty fields, so "a::b:c" yields "a", "b", "c" followed by six
        // empty strings.
        StringTokenizer st = new StringTokenizer((String) planEntries.elementAt(i), ":");
        final int maxPlots = 9;
        String[] s = new String[maxPlots];
        int j=0;
        while (st.hasMoreTokens()) {
            s[j] = st.nextToken();
            j++;
        }
        for(int k=j; k<s.length; k++) {
            s[k] = "";                                    //Pad remaining slots with empty strings.
        }
        return s;
    }

    boolean moveIndexTo(int i) {
        // Both moves refuse only positions past the last entry, returning false and leaving index
        // unchanged.
        if(i > planEntries.size()-1) {return false;}
        index = i;
        return true;
    }

    boolean moveIndexBy(int i) {
        if(index+i > planEntries.size()-1) {return false;}
        index += i;
        return true;
    }

}
