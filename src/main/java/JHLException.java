/**
 * General failure of a server request (LXMP, profiles, plans, ...); the message is the text
 * shown to the user.
 */
public class JHLException extends Exception {

    public JHLException(String msg) {
	super(msg);
    }
}
