/**
 * Portal wide switches. DEBUG_MODE is the "Java Debug Mode" of the Options panel; it is off
 * until the user sets it and every logon clears it.
 */
public final class LsPars {

	public static boolean DEBUG_MODE = false;

	private LsPars() {
	}

	public static void setDebug(boolean on) {
		DEBUG_MODE = on;
	}
}
