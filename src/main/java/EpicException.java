/**
 * Failure of an EPIC file command or of the server file access that uses it.
 */
public class EpicException extends Exception {

    public EpicException(String msg) {
	super(msg);
    }
}
