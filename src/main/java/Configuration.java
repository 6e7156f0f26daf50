/**
 * A tree folder of type 15 stands for one configuration file on the server and holds its server
 * file name, a lock flag and a transient ConfigLib. getServerFilePath joins the subdirectory of
 * the enclosing service folder (type 14) with the file name. deleteConfiguration uses that path to
 * delete the file on the server and then detaches the ConfigLib.
 */
public class Configuration extends Folder
{
	protected String sName ;
	
	private boolean bLocked ;
	private transient boolean bLockedAtStart ;
	transient ConfigLib cfgInst ;
	
	public Configuration( String sFldName, String sLx )
	{
		sName = sLx ;
		super.setLxFolderName( sFldName ) ;
		super.setFolderType( 15 ) ;
		super.setFolderOwner( LxPortal.PROFILE ) ;
	}

	public String getServerFileName()
	{
		return( sName ) ;	// name of file on server
	}

	public String getServerFilePath()
	{
		LxFolder fold = getPrevParent() ;
		// The path falls back to "UnknownDir" when neither the previous nor the current parent is
		// a service folder.
		String sDir = "UnknownDir" ;
		if( fold == null ) fold = getParentFolder() ;
		if( ((Folder) fold).getFolderType() == 14 )	// service folder
		{
			 sDir = ((ServiceFolder) fold).getSubDirectory() ;
		}
		return( sDir + "/" + sName ) ;	// name of file on server
	}

	public void setActiveData( ConfigLib cfg )
	{
		cfgInst = cfg ;
	}
	
	public void setFolderActive( boolean bActive )
	{
		boolean bVal = bLocked ;
		setFolderLocked( bActive ) ;
		// bLocked takes the state actually reached, and the portal flag is raised only when that
		// state changed.
		bLocked = isFolderLocked() ;
		if( bLocked != bVal )
			LxPortal.bCheckLockedFolders = true ;
	}

	public void checkLockedState( boolean bLock )
	{
		if( bLock )					// folder shall be locked (lock on close)
		{
			if( bLocked && !isFolderLocked() )
			{
				setFolderActive( true ) ;
			}
		}
		else
		{
			if( bLockedAtStart != bLocked )
				LxPortal.LxTreeChanged = true ;
		}
		// This records the baseline for the next unlock-time comparison.
		bLockedAtStart = bLocked ;
	}

	public ConfigLib getActiveData()
	{
		return( cfgInst ) ;
	}

	public boolean isOwnerOfServerFile()
	{
		return( sName.endsWith( "@" + LxPortal.PROFILE +"@"+ LxPortal.sHostName +".txt" ) ) ;
	}
	
	public String deleteConfiguration( LxmpConnection lxmpConn )
	{
		String sMesg = null ;
		boolean bOpened = false ;
		String sFile = getServerFilePath() ;
		try
		{
			if( lxmpConn.isClosed() )
			{
				// A closed connection is opened only when its status is 0; an exception from
				// opening is swallowed and the connection's error message is returned instead.
				if( lxmpConn.getConnectStatus() == 0 )
				{
					try{ bOpened = lxmpConn.openLxmpConnection() ; } catch( Exception e ){}
				}
				if( !bOpened )
				{
					sMesg = lxmpConn.getConnectErrorMessage() ;
					return( sMesg ) ;
				}
			}
			if( !lxmpConn.deleteFile( LxPortal.getFullPath(1, sFile) ) )
				sMesg = "Failed to delete configuration file "+ sFile +".\n"+ 
					"Error: "+ lxmpConn.getErrorText() ;
		}
		catch( EpicException e )
		{
			sMesg = "Exception during delete configuration "+	sFile +".\n"+
					"Exception: " + e.getMessage() ;
		}

		// close the connection if it was opened here
		if( bOpened )
			lxmpConn.closeLxmpConnection() ;

		// The ConfigLib is detached even when the delete failed.
		if( cfgInst != null )
		{
			cfgInst.setLxmpConnection( null ) ;
			cfgInst = null ;
		}

		return( sMesg ) ;
	}
}// :~
