/*
 * Shows text messages in AWT dialogs sized to the text and centered on the screen. The
 * five-argument Message adds an OK button, plus a Cancel button for MB_OKCANCEL. Those buttons and
 * the window-closing handler each set the static OkCancel flag and dispose the dialog, and the
 * method then returns the flag. Both overloads share the static size fields, which setDialogSize
 * reads to place and show the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTMessageBox {
	public final static boolean NON_MODAL = false;
	public final static boolean MODAL = true;
	public final static int MB_OK = 0;
	public final static int MB_OKCANCEL = 1;
	/**
	 * Holds the answer of the five-argument Message. It is static, so every call shares it and it
	 * keeps its value between calls.
	 */
	static boolean OkCancel = true;
	private static final int defwidth = 180;
	private static final int defheight = 120;
	private static int padoffset = 50;
	private static int mBoxWidth = 180;
	private static int mBoxHeight = 120;
	private static Dialog msg;
	/**
	 * Holds the mode of the latest five-argument call; the window-closing handler reads it to
	 * decide what closing the window means.
	 */
	static int mMode;

	/**
	 * This method displays a message inside a message box and returns the user's input 
	 * @param frame reference of the calling window
	 * @param messageText message text
	 * @param messageTitle message title
	 * @param mMode mode
	 * @param mModus true for modal behaviour 
	 * @return true for OK, false for CANCEL depending on the button the user pressed
	 */
	public static boolean Message(Container frame,String messageText,
		 String messageTitle,int mMode, boolean mModus){
		try {
			Panel pn1,pn6;
			Dialog d;
			eButton b1,b2;
			eLabel label; 
			mBoxWidth = defwidth;
            // For MB_OKCANCEL the flag starts false, so a non-modal call returns false. For MB_OK
            // the flag keeps whatever value earlier calls left.
            if(mMode == MB_OKCANCEL) OkCancel = false;
			AWTMessageBox.mMode = mMode;
            
            while(!(frame instanceof Frame)) frame = frame.getParent();
            
			// The dialog is owned by the first Frame up the parent chain. With mModus true,
			// setVisible blocks until a button or a close disposes the dialog, so the returned
			// flag holds the user's choice.
			d = new Dialog((Frame)frame,messageTitle, mModus);		

			d.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if(AWTMessageBox.mMode == MB_OK) OkCancel = true;
					else OkCancel = false;
					d.dispose(); 
				}
			});
			b1 = new eButton("OK");
			b2 = new eButton("Cancel");

			pn1 = new Panel(new BorderLayout());
			pn6 = new Panel(new FlowLayout(FlowLayout.CENTER));	
	
			label = new eLabel(messageText); 
			label.setAlignment(Label.CENTER);
			FontMetrics metrics = label.getFontMetrics(d.getFont());
			int textWidth = metrics.charsWidth(messageText.toCharArray(), 0,messageText.length());
			// The box grows to the text's pixel width: a 300-pixel message gives a 300-pixel body,
			// while short text keeps the 180 default.
			if (textWidth > mBoxWidth) mBoxWidth = textWidth; 
			label.setBounds(0,0,mBoxWidth+10,metrics.getHeight()+5);
					
			Panel pn7 = new Panel();
			
			b1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {OkCancel = true;
				d.dispose();	
				}
			});
			
			pn7.add(b1);
            if(mMode == MB_OKCANCEL) {
                b2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    OkCancel = false;
                    d.dispose();	
                    }
                });
                pn7.add(b2);
            }

			pn6.add(label);
			pn1.add(pn6,"Center");
			pn1.add(pn7,"South");
			d.add(pn1);
			padoffset = 50;
            if (mBoxWidth<defwidth) mBoxWidth = defwidth;
			mBoxHeight = defheight;
			// Must run last, because it shows the dialog, and a modal show does not return until
			// the dialog is disposed.
			setDialogSize (d);
		} catch (Exception exp) {exp.printStackTrace();};
		return OkCancel;
	}
	
	/**
	 * Centers the dialog using mBoxWidth and mBoxHeight and only then adds padoffset to the width.
	 * For a 1920x1080 screen and a 180x120 box, the bounds are x 870, y 480, width 230, height
	 * 120.
	 */
	private static void setDialogSize(Dialog mDialog) {
		Dimension dim;
		int Screenheight;
		int Screenwidth;
		int xpos;
		int ypos;
		
		dim = Toolkit.getDefaultToolkit().getScreenSize();
		Screenwidth = dim.width;
		Screenheight = dim.height;

		xpos = (Screenwidth - mBoxWidth)/2;
		ypos = (Screenheight - mBoxHeight)/2;
		
		if (defwidth > mBoxWidth) mDialog.setBounds(xpos,ypos,defwidth+padoffset,mBoxHeight);
		else mDialog.setBounds(xpos,ypos,mBoxWidth+padoffset,mBoxHeight);	
		mDialog.setResizable(false);		
		mDialog.setVisible(true);
	}

	/**
	 * This method displays a message inside a message box
	 * @param frame reference of the calling window
	 * @param messageTitle message title
	 * @param messageText message text
	 */
	public static void Message(Container frame, String messageTitle, String messageText ){
		
		while(!(frame instanceof Frame)) frame = frame.getParent();
		
		// Always modal. mBoxWidth is not reset here, so the box keeps the largest width left by
		// earlier calls of either overload.
		msg = new Dialog((Frame)frame,messageTitle,true);

        msg.setResizable(false);

		eLabel label = new eLabel(messageText); 

		label.setAlignment(Label.CENTER);
		FontMetrics metrics = label.getFontMetrics(msg.getFont());
		int textWidth = metrics.charsWidth(messageText.toCharArray(), 0,messageText.length());
		if (textWidth > mBoxWidth) mBoxWidth = textWidth; 
		label.setBounds(0,0,mBoxWidth+10,metrics.getHeight()+5);
				
		msg.add(label);
		padoffset = 50;
		setDialogSize(msg);
	}

}
