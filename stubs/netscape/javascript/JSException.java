/*
 * Stand-in for the browser's JavaScript bridge: the exception a failing JavaScript call throws.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

	public JSException() {
	}

	public JSException(String msg) {
		super(msg);
	}
}
