/*
 * Static helpers over JOptionPane that show modal dialogs and return the chosen option as an int.
 * Message builds the pane, places the dialog, blocks until it closes, then reads the pane's value.
 * okMessage, yesNoMessage and okCancelMessage fill in a default title and parent window from
 * LxPortal and then call Message. The unhandledExceptionMessage variants show an ExceptionDialog
 * and map its returnId onto OK_OPTION or CANCEL_OPTION.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

// MessageDialog
// -------------
// Wrapper class for JOptionPane
public class MessageDialog {

    public static final boolean NON_MODAL = false;
    public static final boolean MODAL = true;

    /**
     * These constants mirror JOptionPane values, so callers can compare results without importing
     * Swing.
     */
    public static final int MB_OK            = JOptionPane.DEFAULT_OPTION;
    public static final int MB_OKCANCEL      = JOptionPane.OK_CANCEL_OPTION;
    public static final int MB_YES_NO        = JOptionPane.YES_NO_OPTION;
    public static final int MB_YES_NO_CANCEL = JOptionPane.YES_NO_CANCEL_OPTION;

    public static final int ERROR_MESSAGE       = JOptionPane.ERROR_MESSAGE;
    public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
    public static final int WARNING_MESSAGE     = JOptionPane.WARNING_MESSAGE;
    public static final int QUESTION_MESSAGE    = JOptionPane.QUESTION_MESSAGE;
    public static final int PLAIN_MESSAGE       = JOptionPane.PLAIN_MESSAGE;

    public static final int OK_OPTION     = JOptionPane.OK_OPTION;
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
    public static final int YES_OPTION    = JOptionPane.YES_OPTION;
    public static final int NO_OPTION     = JOptionPane.NO_OPTION;
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

    /**
     * defwidth and defheight are only an estimate used to centre the dialog on the screen; they do
     * not size it.
     */
    private static final int defwidth = 200;
    private static final int defheight = 180;
    private static final int mBoxWidth = 200;
    private static final int mBoxHeight = 180;


    public static int Message (final Container c, String txt,
  	String title, int iMsgType, int iOption) {
        // iMsgType is one of the MessageDialog class supported constants
        // in the form of 'message types'
        // iOption is one of the MessageDialog class supported constants
        // in the form of 'option types'
	JOptionPane opt = null;
	JDialog dlg = null;
	// CLOSED_OPTION is what callers get if no Integer value is read back or if any exception
	// occurs, since the catch below discards it.
	int retval = JOptionPane.CLOSED_OPTION;
        try {
	    opt = new JOptionPane (txt, iMsgType, iOption);
	    LxPortal.setMainFont (opt);


	    dlg = opt.createDialog (c, title);
	    // A JDialog parent gets the box centred on it; any other parent gets the screen centre
	    // offset by the fixed 200x180 estimate, e.g. a 1920x1080 screen gives top-left (860, 450).
	    if (c instanceof JDialog) {
	         dlg.setLocationRelativeTo (c); //center on JDialog containers
	    } else {
		Dimension sz = Toolkit.getDefaultToolkit ().getScreenSize ();
		dlg.setLocation ((sz.width-defwidth)/2, (sz.height-defheight)/2 );
	    }
	    // Modal, so setVisible blocks until the user closes the box, and only then is the value
	    // read.
	    dlg.setModal (MODAL);
	    dlg.setResizable (false);
	    dlg.setVisible (true);

	    Object obj = opt.getValue ();
	    // A value that is not an Integer leaves retval at CLOSED_OPTION.
	    if (obj != null && obj instanceof Integer) {
    	       retval = ((Integer) obj).intValue ();
	    }
        } catch (Exception ex) {
        }
	// Cleanup also runs after an exception, as long as the dialog was created.
	if (dlg != null) {
           dlg.setVisible (false);
           dlg.dispose ();
	   if (opt != null) {
	      opt.removeAll ();
	   }
	}
        return retval;

    } // end Message


    public static int okMessage (String txt) {
	return okMessage (null, txt, null);
    }


    public static int okMessage (String title, String txt) {
	return okMessage (title, txt, null);
    }


    public static int okMessage (String title, String txt, Container parent) {
       if (title == null) {
          // The default title is the portal name followed by " Portal".
          title = LxPortal.sPortalName+" Portal";
       }
       if (parent == null) {
          parent = LxPortal.parentFrame;
       }
       return Message (parent, txt, title, INFORMATION_MESSAGE, MB_OK);
    }

    public static int yesNoMessage (String title, String txt) {
	return yesNoMessage (title, txt, null);
    }


    public static int yesNoMessage (String title, String txt, Container parent) {
       if (title == null) {
          title = LxPortal.sPortalName+" Portal";
       }
       if (parent == null) {
          parent = LxPortal.parentFrame;
       }
       return Message (parent, txt, title, QUESTION_MESSAGE, MB_YES_NO);
    }


    public static int okCancelMessage (String title, String txt, Container parent) {
       if (title == null) {
          title = LxPortal.sPortalName+" Portal";
       }
       if (parent == null) {
          parent = LxPortal.parentFrame;
       }
       return Message (parent, txt, title, QUESTION_MESSAGE, MB_OKCANCEL);
    }


    public static int unhandledExceptionMessage (Exception ex) {
       // returnId 1 maps to OK_OPTION; any other value maps to CANCEL_OPTION.
       int r = new ExceptionDialog (ex).returnId;
       if (r == 1) {
	  r = MessageDialog.OK_OPTION;
       } else {
	  r = MessageDialog.CANCEL_OPTION;
       }
       return r;
    }


    public static int unhandledExceptionMessage (String prefix, String err) {
	// Splitting is on by default.
	return unhandledExceptionMessage (prefix, err, true);
    }


    public static int unhandledExceptionMessage (String prefix, String err, boolean bSplit) {
	int r = MessageDialog.CANCEL_OPTION;
       ExceptionDialog ed = new ExceptionDialog (prefix, err, bSplit);
       if (ed.returnId == 1) {
	  r = MessageDialog.OK_OPTION;
       }
       return r;
    }

} // end MessageDialog
