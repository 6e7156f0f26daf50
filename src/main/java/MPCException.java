/**
 * Checked exception carrying its own message string; getMessage falls back to fixed text when none
 * was given.
 */
class MPCException extends Exception {

    public String ErrorString = null;

    public MPCException(String Err) {
	ErrorString = Err;
    }

    public String toString() {
	return "MPCException: " + this.getMessage();
    }

    public String getMessage(){
	if(ErrorString != null)
	    return ErrorString;
	else
	    return "undefined MPC exception";
    }
}
