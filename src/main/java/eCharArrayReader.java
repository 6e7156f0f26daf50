import java.io.CharArrayReader;

/**
 * CharArrayReader that tells how many bytes its characters take when they are sent with the
 * platform charset, as the LXMP content length counts them.
 */
public class eCharArrayReader extends CharArrayReader {

	public eCharArrayReader(char[] buf) {
		super(buf);
	}

	public long getCount() {
		return new String(buf, pos, count - pos).getBytes().length;
	}
}
