/*
 * A modal dialog lets the user pick a configuration file that exists on the server but is not yet
 * in the tree, and give it a tree name. The constructor fetches the server file names and removes
 * those already used by a configuration the listener reports. It then fills a combo box with
 * shortened names. On failure it records an error and hides itself before building any component.
 * Finish checks the typed name and stores the selected server file name, while Cancel sets the
 * cancelled flag; callers then read the result through isCancelled, getError, getServerFileName
 * and getTreeName.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ConfigDialog extends JDialog implements ActionListener, KeyListener, ItemListener
{
	private boolean		bIsCanceled ;
	private LxmpConnection lxmp ;
	private String		sError ;
	private String		sNewName ;
	private String		sFldName ;
	private String[]	sArr ;
	
	private eSwingButton		btnCancel ;
	private eSwingButton		btnFinish ;
	private eSwingComboBox	cfgChoice ;

	private eSwingLabel		cfgNameLbl = new eSwingLabel( "Configuration Name", 120, 22 ) ;
	private JTextField		cfgNameTf  = new eSwingTextField( "", 150, 22 ) ;

	private String subDirectory ;
	private boolean bEditing ;
	
	/**
	 * These characters are rejected while typing and again on Finish; '@' is among them because
	 * stripName treats it as the separator before the profile and host suffixes.
	 */
	private static final String sInvalid = "\\/:*?\"<>|@" ;
	
	public ConfigDialog( LxmpConnection cfgLxmp, LxActionListener la, ServiceFolder srvFld )
	{
		super( LxPortal.parentFrame, "Add Configuration", true ) ;
		lxmp = cfgLxmp ;
		subDirectory = srvFld.getSubDirectory() ;
		sArr = ConfigLib.getConfigurations( LxPortal.getFullPath( 1, subDirectory ), 1, lxmp ) ;

		String sExit = null ;
		if( sArr == null )
		{
			sExit = "No configuration definition existing." ;
		}
		else if( sArr.length == 1 && sArr[0].startsWith( "#error#" ) )
		{
			sExit = "Failure while retrieving configuration definitions." ;
			if( sArr[0].length() > 7 ) sExit += "\nError: " + sArr[0].substring( 7 ) ;
		}
		// Both failures clear sArr and hide the dialog before any component is built, so callers
		// must check getError before using the dialog.
		if( sExit != null )
		{
			sError = sExit ;
			sArr = null ;
			doExit() ;
			return ;
		}

		if( LsPars.DEBUG_MODE )
		{
			for( int i=0; i<sArr.length; i++ )
				LxmpUtils.ConsMesg( "++ Existing configuration "+ i +": " + sArr[i] ) ;
		}
		
		// remove from sArr all entries located in the tree
		Vector v = la.getExistingConfigurations( subDirectory, srvFld.srvRef ) ;
		if( v != null )
		{
			int nFound = 0 ;
			Configuration cfg ;
			String s, sz ;
			for( int i=0; i<v.size(); i++ )
			{
				cfg = (Configuration) v.elementAt( i ) ;
				sz  = cfg.getServerFileName() ;
				// Each tree configuration blanks at most one matching server entry to "" and
				// counts it; the break stops the scan at the first match.
				for( int j=0; j<sArr.length; j++ )
				{
					s = sArr[j] ;
					if( sz.equals( s ) )	// file in tree
					{
						sArr[j] = "" ;
						nFound++ ;
						break ;
					}
				}
			}
			if( nFound > 0 )
			{
				// For example, 3 server files with 3 matches leave nothing to offer, so the dialog
				// exits with an error.
				if( nFound >= sArr.length )
				{
					sError = "All configurations already in your tree (or Recycle Bin)." ;
					doExit() ;
					return ;
				}
				// For example, 5 files with 2 matches give a 3-element array built from the
				// non-blank entries in their original order.
				String[] sNew = new String[sArr.length - nFound] ;
				int n = 0 ;
				for( int i=0; i<sArr.length; i++ )
				{
					s = sArr[i] ;
					if( s.length() > 0 ) sNew[n++] = s ;	// transfer only free ones
				}
				sArr = sNew ;
			}
		}
		
		String sMesg = "Configurations already existing on server "+ lxmp.getShortHostName()+
						" and not yet in your tree can be added." ;
		
		this.setSize( 350, 270 ) ;
		this.setResizable( false ) ;

		JPanel reqPanel1 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ) ) ;
		JPanel reqPanel2 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ) ) ;
		JPanel reqPanel3 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ) ) ;

		WrappingLabel info = new WrappingLabel( sMesg ) ;
		info.setSize( 300, 40 ) ;
		info.setAlignmentX( 0.5f ) ;
		reqPanel1.add( info ) ;

		reqPanel2.add( cfgNameLbl ) ;
		reqPanel2.add( cfgNameTf ) ;
		cfgNameTf.addKeyListener( this ) ; // restrict input

		JPanel reqPanel = new JPanel( new BorderLayout( 10,10 ) ) ;
		JPanel editPanel = new JPanel() ;
		editPanel.setBorder( new EtchedBorder() ) ;

		eSwingLabel cfgChoiceLbl = new eSwingLabel( "Existing Definitions", 120, 22 ) ;
		cfgChoice = new eSwingComboBox( 150, 22 ) ;
		// Combo items are added in sArr order, so a combo index is also an index into sArr when
		// Finish runs.
		for( int i=0; i<sArr.length; i++ )
		{
			cfgChoice.addItem( stripName( sArr[i] ) ) ;
		}
		cfgChoice.addItemListener( this ) ;
		// An empty list leaves the combo unselected, and Finish then asks the user to select a
		// configuration.
		int sel = -1 ;
		if( sArr.length > 0 ) 
		{
			sel = 0 ;
			// Preloading the first shortened name means Finish works without any typing.
			cfgNameTf.setText( (String) cfgChoice.getItemAt(0) ) ;
		}
		cfgChoice.setSelectedIndex( sel ) ;
		reqPanel3.add( cfgChoiceLbl ) ;
		reqPanel3.add( cfgChoice ) ;

  		// buttons
		btnCancel = new eSwingButton( "Cancel" ) ;
		btnCancel.setToolTipText( "Cancel add configuration" ) ;
		btnCancel.addActionListener( this ) ;

		btnFinish = new eSwingButton( "Finish" ) ;
		btnFinish.setToolTipText( "Complete add configuration" ) ;
		btnFinish.addActionListener( this ) ;

  		JPanel bPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) ) ;
		bPanel.add( btnCancel ) ;
		bPanel.add( btnFinish ) ;

		// assemble main components
		reqPanel.add( reqPanel1, BorderLayout.NORTH ) ;
		reqPanel.add( reqPanel2, BorderLayout.CENTER ) ;
		reqPanel.add( reqPanel3, BorderLayout.SOUTH ) ;
    	editPanel.add( reqPanel ) ;

		this.getContentPane().setLayout( new BorderLayout() ) ;
    	this.getContentPane().add( editPanel, BorderLayout.CENTER ) ;
    	this.getContentPane().add( bPanel, BorderLayout.SOUTH ) ;

		LxPortal.setDialogLocation( this ) ;
		cfgNameTf.requestFocus() ;
		validate() ;
	}

	public boolean isCancelled()
	{
		// Asking for the result also hides the dialog.
		doExit() ;
		return( bIsCanceled ) ;
	}
	
	private String stripName( String s )
	{
		// if name ends with @profile@host.txt, remove that
		String sPro = "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName ;
		if( s.endsWith( ".txt" ) ) s = s.substring( 0, s.length()-4 ) ;
		if( s.endsWith( sPro ) )
		{
			s = s.substring( 0, s.length() - sPro.length() ) ;
		}
		else	// name ends with @host: strip it and replace remaining '@' with '#'
		{
			sPro = "@" + LxPortal.sHostName ;
			if( s.endsWith( sPro ) )
				s = s.substring( 0, s.length() - sPro.length() ).replace( '@', '#' ) ;
		}
		return( s ) ;
	}
	
	private void doExit()
	{
		this.setVisible( false ) ;
	}

	public String getServerFileName()
	{
		return( sNewName ) ;
	}

	public String getServerFilePath()
	{
		return( subDirectory +"/"+ sNewName ) ;
	}

	public String getError()
	{
		if( sError != null )
		{
			// When an error is reported, the dialog drops its connection reference.
			lxmp = null ;
		}
		return( sError ) ;
	}

	private void MyMsg( String sMesg )
	{
		MessageDialog.okMessage( "Add Configuration", sMesg, this ) ;
	}
	
	public void actionPerformed( ActionEvent ev )
	{
		if( ev.getSource() == btnCancel )
		{
			bIsCanceled = true ;
			doExit() ;
			return ;
		}
		if( ev.getSource() == btnFinish )
		{
			// A name must be non-empty after trimming, at most 50 characters long and free of
			// sInvalid characters; each failure keeps the dialog open.
			String name = cfgNameTf.getText() ;
			if( name != null )
			{
				name = name.trim() ;
				if( name.length() <= 0 ) name = null ;
			}
			if( name == null )
			{
				MyMsg( "Please specify a name for this configuration." ) ;
				cfgNameTf.requestFocus() ;
				return ;
			}
			if( name.length() > 50 )
			{
				MyMsg( "A name should not exceed 50 characters." ) ;
				cfgNameTf.requestFocus() ;
				return ;
			}
			if( invalidChars( name ) )
			{
				MyMsg( "A name should not contain special characters." ) ;
				cfgNameTf.requestFocus() ;
				return ;
			}

			sFldName = name ;
			// This value is replaced below by the selected server entry, so getServerFileName
			// returns the server file while getTreeName returns the typed name.
			sNewName = name + ".txt" ;
			int sel = cfgChoice.getSelectedIndex() ;
			if( sel < 0 ||sel > sArr.length )
			{
				MyMsg( "Please select a configuration" ) ;
				return ;
			}
			sNewName = sArr[sel] ;
			doExit() ;
			return ;
		}
	}

	public String getTreeName()
	{
		return( sFldName ) ;
	}
	
	//########################### KEYLISTENER METHODS ###################################

	public void keyPressed( KeyEvent ev )
	{}
 
	public void keyReleased( KeyEvent ev )
	{}

	private boolean invalidChars( String s )
	{
		for( int i=0; i<s.length(); i++ )
		{
			if( sInvalid.indexOf( s.charAt( i ) ) >= 0 )
				return( true ) ;
		}
		return( false ) ;
	}
	
	public void keyTyped( KeyEvent ev )
	{
		if( ev.getSource() != cfgNameTf ) return ;
		// After any typing, combo selections no longer overwrite the name field.
		bEditing = true ;
		char ch = ev.getKeyChar() ;
		// Backspace passes even at the length limit, so an over-long name can still be shortened.
		if( ch == 8 ) return ;	// permit backspace!!!
		
		if( cfgNameTf.getText() != null )
		{
			// Once the trimmed text reaches 50 characters, further typed keys are consumed.
			if( cfgNameTf.getText().trim().length() >= 50 )
			{
				ev.consume() ;
				return ;
			}
		}

		// Consuming the event keeps the character out of the field; text that reaches the field
		// without a typed key is still checked on Finish.
		if( sInvalid.indexOf( ch ) >= 0 ) ev.consume() ;
	}

	//########################### ITEMLISTENER METHODS ###################################

	public void itemStateChanged( ItemEvent ev )
	{
		// A selection change also fires a DESELECTED event, so only SELECTED is handled, which
		// updates the field once per change.
		if( ev.getStateChange() != ItemEvent.SELECTED ) return ;
		if( ev.getSource() == cfgChoice )
		{
			if( cfgChoice.getSelectedIndex() >= 0 && bEditing == false ) 
				cfgNameTf.setText( (String) cfgChoice.getSelectedItem() ) ;
		}
	}
}// :~
