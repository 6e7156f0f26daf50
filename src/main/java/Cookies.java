/*
 * Calls named JavaScript functions in the applet's host page through LiveConnect to set and read
 * cookies and to set the document title. Each method prints a JSException to standard output
 * instead of throwing it, and getCookies also catches every other exception.
 */
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class Cookies {

	public static void setCookies( LxPortal lxport, String key, String value, int minutes )
	{
		Object args[] = new Object[3];

		args[0] = new String(key);
		args[1] = new String(value);
		args[2] = new Integer(minutes);

    	try {
			JSObject window = JSObject.getWindow(lxport);
			window.call("set_cookie_indirectly",args);
    	} catch (JSException e) {
    		System.out.println("setCookies: could not get window ["+e.getMessage()+"]");
    	}
	}

	public static String getCookies( LxPortal lxport, String cookie_key )
	{
    	Object args[] = new Object[1];
    	String cookie = null;

    	args[0] = new String(cookie_key + "|");

    	try {
    		JSObject window = JSObject.getWindow(lxport);
			if (window == null) {
				System.out.println("getCookies: error while retrieving "+cookie_key+" [window not found]");
			} else {
	    		// The function's return value is cast to String. When the window is missing or the
	    		// call throws, cookie stays null and null is returned.
	    		cookie = (String)window.call("get_cookie_indirectly",args);
			}
    	} catch (JSException e) {
			System.out.println("getCookies: could not get window ["+e.getMessage()+"]");
    	} catch (Exception e) {
			System.out.println("getCookies: exception while retrieving "+cookie_key+
					"\n"+LxmpUtils.getExceptionText(e));
		}
    	return cookie;
	}

	public static void setDocTitle( LxPortal lxport, String title )
	{
		Object args[] = new Object[1];

		args[0] = new String(title);

	    try {
			JSObject window = JSObject.getWindow(lxport);
			window.call("setTitle",args);
	    } catch (JSException e) {
	    	System.out.println("setDocTitle: could not get window ["+e.getMessage()+"]");
	    }
	}
}
