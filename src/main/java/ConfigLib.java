import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Processing library for configuration components.
 */
public class ConfigLib 
{
	/**
	 * These state codes are stored in ConnDef.iState. refreshData also uses -1 to mean not yet
	 * checked.
	 */
	protected static final int ST_CONN_ABSENT	=	0;
	protected static final int ST_SERV_ABSENT	=	1;
	protected static final int ST_CONN_IN_TREE	=	2;
	protected static final int ST_CONN_TESTED	=	3;
	protected static final int ST_CONN_TESTING	=	4;
	protected static final int ST_CONN_ERROR	=	5;
	
	/**
	 * The column counts must match the lengths of viewTitleStd and viewTitleDbg.
	 */
	protected static final int iColumnsStd	=	3;
	protected static final int iColumnsDbg	=	6;
	static final String []viewTitleStd = new String[]{ "Server", "Connection", "State" };
	static final String []viewTitleDbg = new String[]{ "Server", "Connection", "State", "Type", "Template", "Args" };
	
	protected String sName;
	//===========================================================================
	// Partially private data
	protected String			sServerPathName;		// Path to config file.
	//===========================================================================

	private Vector			connDefs;				// Configuration connection details.
	public boolean			bUpdatesPending;		// Updates pending for config file.
	
	private LxmpConnection lxmp;					// Connection to local server.
	private int iNrServers;							// Number of involved servers.
	private int iServDone;							// Servers with test still running.
	private String sLastError;
	
	private LxActionListener lxAction;	
	
	private Vector vSrvDefs = new Vector();			// Service definitions in local server.
	private String [][]serviceDescr0, serviceDescr1;
	public String lastSaveError;
	public String sPlanError;
	private String sInitError;
	
	private Configuration cfgCur;					// Reference to configuration folder.
	private LxFolder lxParent;						// Reference to parent of config folder.
	private ServiceFolder srvFld;					// Reference to service model folder.
	private ServDef remServers[];					// List of remote servers.
	private Vector actServers = new Vector();		// List of remote servers for config.
	public String secKey[] = new String[2];			// Security keys for profile 0 and selected profile.

	public int iProfile;							// Index of default profile in company matrix.
	
	private boolean bDebugMode=false;
	
	private ConnectionFolder dumCon;				// Dummy connection marker.
	private Profile dumPrf;							// Dummy Profile.
	
	public ConfigLib( Folder lxParent, LxActionListener aListener, LxmpConnection anLxmp )
	{
		lxAction = aListener;		
		lxmp = anLxmp;

		// The dummy profile and folder stand for connections without a real database profile. They
		// are appended to folder lists and treated as already tested.
		dumPrf = new Profile("Other RDBMS","NoRDBMS","-","-");
		dumCon = new ConnectionFolder(0);
		dumCon.setLxFolderName("#other");
		dumCon.setConnectionProfile(dumPrf);
		
		if( lxParent instanceof Configuration)
		{
			this.cfgCur = (Configuration)lxParent;
			this.sName = cfgCur.getServerFileName();		// Node name == server file name.
			this.sServerPathName = cfgCur.getServerFilePath();
			this.lxParent = this.cfgCur.getParentFolder();
			this.srvFld = (ServiceFolder)this.lxParent;
			// Reading the file in mode 0 assigns server sequence numbers. Any read error stops
			// initialization before the server check.
			if( this.connDefs == null )
			{
				this.connDefs = new Vector();
				this.readConnDefs(0);
				if( this.sInitError != null ) return;
			}
			this.sInitError = refreshData();
		}
		else
		{
			this.cfgCur = null;
			this.lxParent = lxParent;
			this.connDefs = new Vector();
			// Only folder type 14 is accepted as a service folder. Any other parent leaves an init
			// error.
			if( ((Folder)this.lxParent).getFolderType() == 14 )
			{
				this.srvFld = (ServiceFolder)this.lxParent;
			}
			else
			{
				if( this.sInitError == null )
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Unexpected parent folder ");
					sb.append(this.lxParent.lxFolderName);
					this.sInitError = sb.toString();
				}
			}
		}
	}
	
	/**
	 * Set debugging mode.
	 * @param bMode true (debug mode) or false.
	 */
	public void setDebugMode( boolean bMode )
	{
		bDebugMode = bMode;
	}
	
	/**
	 * Get error message from Config Library initialization (if any)
	 * @return message if defined.
	 */
	public String getInitialError()
	{
		return( sInitError );
	}
	
	/**
	 * Refresh data.
	 * @return null (success) or error message.
	 */
	private String refreshData()
	{
		if( this.connDefs.size() > 0 )
		{
			for( int iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
			{
				ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
				// The value -1 matches none of the ST_ constants, so no connection keeps a stale
				// state. checkServers and checkConnections assign every state anew.
				cd.iState = -1;
			}
			if( this.vSrvDefs == null )
			{
				this.vSrvDefs = new Vector();
			}
			String sError = checkServers(this.iNrServers,null);
			if( sError != null )
			{
				return( sError );
			}
			this.checkConnections();
		}
		return( null );
	}
	
	private void DebgMesg( String sMesg )
	{
		if( this.bDebugMode != false )
		{
			LxmpUtils.ConsMesg(sMesg);
		}
	}
	
	public void setLxmpConnection( LxmpConnection anLxmp )
	{
		this.lxmp = anLxmp;
		if( this.lxmp != null )
		{
			// Setting is OK.
			return;
		}
		// Loss of connection.
		if( this.remServers != null )
		{
			int iCnt;
			
			for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
			{
				ServDef sd = this.remServers[iCnt];
				if( sd.mLxmp != null )
				{
					DebgMesg("++ setLxmpConnection: " + "h = " +
							sd.mLxmp.getHostName() + 
							"; bMainConnection = " + sd.bMainConnection
							+ "; bWasOpen = " + sd.bWasOpen );
					// On loss of the main connection, only server connections that were not open
					// before are closed. The main connection's server resources are released, and
					// OutPost logins made by enableConnection are disconnected.
					if( sd.bWasOpen == false )
					{
						sd.mLxmp.closeLxmpConnection();
					}
					if( sd.bMainConnection != false )
					{
						try
						{
							sd.mLxmp.closeServerResources();
						}
						catch( Exception ignore ) { }
					}
					sd.mLxmp = null;
					if( sd.op != null )
					{
						if( sd.bDisconnect != false )
						{
							try { sd.op.disconnect(); } catch( Exception ignore ) { }
						}
						sd.op = null;
					}
				}
			}
		}
		
		// Cached OutPost references on connections are dropped so that they are not reused after
		// the connection loss.
		if( this.connDefs != null )
		{
			int iCnt;
			
			for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
			{
				ConnDef c = (ConnDef)this.connDefs.elementAt(iCnt);
				if( c.op != null )
				{
					c.op = null;
				}
			}
		}
	}
	
	/**
	 * Check that all connections are valid (ie. present).
	 * @return false (absent connections) or true (all connections are valid).
	 */
	public boolean allConnectionsValid()
	{
		// An empty or missing list counts as not valid.
		boolean bOK = false;
		
		if( this.connDefs != null && this.connDefs.size() > 0 )
		{
			int iCnt;
			
			bOK = true;
			for( iCnt = 0; iCnt < this.connDefs.size(); iCnt++ )
			{
				ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
				if( cd.iState == ST_CONN_ABSENT || cd.iState == ST_SERV_ABSENT )
				{
					bOK = false;
					break;
				}
			}
		}
		return( bOK );
	}
	
	/**
	 * Check that all valid connections are tested.
	 * @return false (one or more unchecked connections) or true (all valid connections tested).
	 */
	public boolean allConnectionsTested()
	{
		// An empty or missing list counts as fully tested.
		boolean bOK = true;
		
		if( this.connDefs != null && this.connDefs.size() > 0 )
		{
			int iCnt;
			
			bOK = true;
			for( iCnt = 0; iCnt < this.connDefs.size(); iCnt++ )
			{
				ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
				if( cd.iState != ST_CONN_TESTED )
				{
					bOK = false;
					break;
				}
			}
		}
		return( bOK );
	}
	
	/**
	 * Start test on all connections in the list.
	 * @param vwCfg View pane for Config (for update display).
	 * @return null (success) or error string.
	 */
	public String testConnections( ViewConfiguration vwCfg )
	{
		int iCnt;
		
		
		// Every server needs an open connection before any test thread starts. The first server
		// that cannot be opened aborts the run with that server's error, and no thread is started.
		for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
		{
			ServDef sd = this.remServers[iCnt];
			if( sd.mLxmp == null )
			{
				if( sd.enableConnection((String)null) == null )
				{
					return( sd.mLastError );
				}
			}
		}
		vwCfg.startTimer();
		
		// The counter must be set before any thread starts. Otherwise an early finishing thread
		// could count down from a stale value and refresh the view too soon.
		iServDone = this.iNrServers;
		for( iCnt=0; iCnt<this.iNrServers; iCnt++ )
		{
			// Create new TestThread for handling of a server.
			new TestThread( this, vwCfg, iCnt ).start();
		}
		return( null );
	}
	
	/**
	 * Wrapper for a test execution (allowing multi-threading).
	 */
	static class TestThread extends Thread
	{
		ViewConfiguration vwCfg;
		int iSeq;
		private final ConfigLib cfgLib;
		
		public TestThread( ConfigLib cfgLib, ViewConfiguration vwCfg, int iSeq )
		{
			super( "TestThread-" + iSeq );
			
			this.cfgLib = cfgLib;
			this.vwCfg = vwCfg;
			this.iSeq = iSeq;
		}
		
		public void run()
		{
			String sError = null;
			
			try
			{
				cfgLib.executeTest( vwCfg, iSeq );
			}
			catch( Exception ex )
			{
				sError = "Unexpected exception [" + ex.getMessage() + "]";
				ex.printStackTrace();
			}
			boolean bLast;
			// The counter is shared by all test threads and is decremented under the ConfigLib
			// lock. Exactly one thread sees it reach zero and refreshes all rows, passing only its
			// own error text.
			synchronized( cfgLib )
			{
				cfgLib.iServDone -= 1;
				bLast = cfgLib.iServDone <= 0;
			}
			// Last finished test refreshes the view.
			if( bLast )
			{
				vwCfg.rebuildRow( -1, -1, sError );
			}
		}
	}
	
	/**
	 * Do test for a given server (sequence number).
	 * @param vwCfg View pane for Config (for update of display).
	 * @param seq server sequence number.
	 */
	public void executeTest( ViewConfiguration vwCfg, int seq )
	{
		String sError = null;
		int iCon;
	
		// Scan connection definitions for sequence number requested.
		for( iCon=0; iCon<this.connDefs.size(); iCon++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCon);
			if( cd.iSeq != seq ) continue;

			// Pseudo connection and connections already tested are valid.
			if( cd.servDef.getGroupName(cd.iGroup).equals( "OS" ) || cd.iState == ST_CONN_TESTED )
			{
				cd.iState = ST_CONN_TESTED;
				vwCfg.rebuildRow( iCon, 2, "Valid" );
				continue;
			}
			
			if( cd.conFld == null ) continue;
			
			
			cd.iState = ST_CONN_TESTING;
			vwCfg.rebuildRow( iCon, 2, "Validating" );

			// Open a connection.
			
			LxmpConnection mLxm = this.remServers[cd.iSeq].enableConnection(cd.ConName);
			if( mLxm == null )
			{
				vwCfg.rebuildRow( iCon, 2, "Not Connected" );
				// When the server connection cannot be opened, the method ends here. The current
				// connection keeps ST_CONN_TESTING, and later connections for this server are not
				// visited.
				return;
			}
			String sName = cd.ConName;
			cd.sDetails = null;
			try
			{
				boolean bRet = mLxm.LCM_TestProfile(sName);
				if( bRet == false )
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Failure while testing connection ");
					sb.append(sName);
					sb.append(".");
					sError = sb.toString();
					LxmpError lxErr = mLxm.getErrorInfo();

					if( lxErr != null )
					{
						String sErr = lxErr.Text;
						
						if( sErr != null )
						{
							// The server's "Profile not found" text is shown to the user as
							// "Connection not existing".
							if( sErr.equals("Profile not found") == true )
							{
								sError = "Connection not existing";
							}
							else sError = sErr;
							vwCfg.rebuildRow( iCon, 2, sError );
						}
						if( lxErr.Details != null )
						{
							sb = new StringBuffer();
							sb.append(sError);
							sb.append("\n");
							sb.append(lxErr.Details.Text);
							sError = sb.toString();
							cd.sDetails = lxErr.Details.Text;
						}
					}
				}
			}
			catch( IOException iox )
			{
				StringBuffer sb = new StringBuffer();
				
				sb.append( "IOException while testing connection ");
				sb.append(sName);
				sError = sb.toString();
				sb = new StringBuffer();
				String sExp = iox.getMessage();
				if( sExp != null && sExp.length() > 0 )
				{
					sb.append(sError);
					sb.append("\nError: ");
					sb.append(sExp);
					sError = sb.toString();
				}
			}
			
			if( sError != null )
			{
				StringBuffer sb = new StringBuffer();
				sb.append(sError);
				sb.append(" [");
				sb.append(sName);
				sb.append("]");
				
				LxmpUtils.ConsMesg(sb.toString());
				cd.iState = ST_CONN_ERROR;
				// The first failing connection stops the scan for this server. Connections after
				// it keep their earlier state.
				break;
			}
			cd.iState = ST_CONN_TESTED;
			vwCfg.rebuildRow( iCon, 2, "Valid" );
		}
	}
	
	/**
	 * Store name of file describing server.
	 * @param sFileName file name describing server.
	 */
	public void setServerFileName( String sFileName )
	{
		// The name and path are set only once. Later calls are ignored.
		if( this.sName == null )
		{
			StringBuffer sb = new StringBuffer();
			this.sName = sFileName;
			sb.append(this.srvFld.getSubDirectory());
			sb.append("/");
			sb.append(this.sName);
			this.sServerPathName = sb.toString();
		}
	}
	
	/**
	 * Check whether a specified connection is in the n-tree.
	 * @param iX index in connDefs
	 * @return true (in tree) else false.
	 */
	public boolean isConnectionInTree( int iX )
	{
		boolean bInTree = false;
		
		if( this.connDefs != null && iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			// The dummy connection never counts as being in the tree.
			if( this.dumCon != null && this.dumCon.equals(cd.conFld) )
			{
				bInTree = false;
			}
			else
			{
				if( cd.iState == ST_CONN_IN_TREE || cd.iState == ST_CONN_TESTED || cd.iState == ST_CONN_ERROR )
				{
					bInTree = true;
				}
			}
		}
		return( bInTree );
	}
	
	/**
	 * Get column headers for the connection list.
	 * @param bDbg debug indication.
	 * @return column headers.
	 */
	public String [] getColumnHeaders( boolean bDbg )
	{
		if( bDbg ) return( viewTitleDbg );
		else return( viewTitleStd );
	}
	
	private String setError( String sSrv, String sFunction, String sTarget, String sRet )
	{
		StringBuffer sb = new StringBuffer();
			
		sb.append("ConfigLib.");
		sb.append(sFunction);
		sb.append(": srv = ");
		sb.append(sSrv);
		if( sTarget != null )
		{
			sb.append("; trg = ");
			sb.append(sTarget);
		}
		sb.append("; err = ");
		sb.append(sRet);
		LxmpUtils.ConsMesg(sb.toString());
		return( sRet );
	}
	
	public String getLastError()
	{
		return( this.sLastError );
	}
	
	/**
	 * Make specified connection known at server.
	 * @param iX index to connection descriptor.
	 * @return true (server connection enabled) else false.
	 */
	public boolean makeConnectionKnown( int iX )
	{
		ConnDef cd ;
	
		sLastError = null; 
		if( this.connDefs != null && iX >= 0 && iX < this.connDefs.size() )
		{
			cd = (ConnDef)this.connDefs.elementAt(iX);
			// True is returned only when a new server connection had to be opened. A loaded
			// profile or an already open connection gives false.
			if( cd.prof != null ) return( false );
			ServDef sd = this.remServers[cd.iSeq];
			if( sd.mLxmp != null ) return( false );
			if( sd.enableConnection(cd.ConName) == null )
			{
				this.sLastError = sd.mLastError;
				return( false );
			}
			return( true );
		}
		return( false );
	}
	
	public String getDetailedError( int iX )
	{
		String sDetailed = null;
		ConnDef cd;
		
		if( this.connDefs != null && iX >= 0 && iX < this.connDefs.size() )
		{
			cd = (ConnDef)this.connDefs.elementAt(iX);
			sDetailed = cd.sDetails;
		}
		return( sDetailed );
	}
	
	public String [][]getConnectionMatrix( int iX )
	{
		String [][]sMatx = (String [][])null;
		sLastError = null;
		ConnDef cd ;
		ServDef sd ;
		
		if( this.connDefs != null && iX >= 0 && iX < this.connDefs.size() )
		{
			cd = (ConnDef)this.connDefs.elementAt(iX);
			// A matrix is only built for connections found in the tree, including tested and
			// failed ones. In every other state the result is null.
			if( cd.iState == ST_CONN_IN_TREE || cd.iState == ST_CONN_TESTED || cd.iState == ST_CONN_ERROR )
			{
				sd = this.remServers[cd.iSeq];
				if( this.readProfile(sd,cd,"getConnectionMatrix") == false )
				{
					return( sMatx );
				}
				sMatx = cd.prof.getMatrixData(sd.mLxmp);
			}
		}
		return( sMatx );
	}
	
	/**
	 * Check for new changes to be saved.
	 * @return true (changes pending) or false (no changes).
	 */
	public boolean changesPending()
	{
		return( this.bUpdatesPending );
	}
	
	/**
	 * Save changes done so far.
	 * @return 0 (no changes detected), 1 (saved), -1 (error).
	 */
	public int saveChanges()
	{
		int iCnt;
		ConnDef cd;
		
		this.lastSaveError = null;
		if( this.bUpdatesPending == false )
		{
			return( 0 );
		}
		Vector vBody = new Vector();
		// The header line documents the record layout written by fileFormat. Each record is
		// followed by its %A% and %D% line pairs, which readConnDefs reads back.
		vBody.addElement("#server:connection:template:type:args");
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			cd = (ConnDef)this.connDefs.elementAt(iCnt);
			String []s = cd.fileFormat(-1);
			vBody.addElement(s[0]);
			if( cd.vParams != null )
			{
				int iX;
				
				for( iX=0; iX<cd.vParams.size(); iX++ )
				{
					s = cd.fileFormat(iX);
					if( s != null )
					{
						vBody.addElement(s[0]);		// #File arguments for tmp connection.
						vBody.addElement(s[1]);		// #company description.
					}
				}
			}
		}
		int iRet=1;

		String sFile = LxPortal.getFullPath(1,this.sServerPathName);
		int iErr = this.lxmp.writeFile(vBody,sFile);
		if( iErr != 0 )
		{
			iRet = -1;
			StringBuffer sb = new StringBuffer();
			
			sb.append("Failure while writing server file ");
			sb.append(sFile);
			this.lastSaveError = sb.toString();
		}
		else
		{
			// The pending flag is cleared only after a successful write, so a failed save can be
			// retried.
			this.bUpdatesPending = false;
		}
		return( iRet );
	}
	
	private Vector getConnectionsList( ConnDef cd )
	{
		Vector vConns = null;
		
		// The folder's own server reference is preferred, then the server's reference, and lookup
		// by server name comes last.
		if( cd.conFld != null && cd.conFld.srvRef != null )
		{
			vConns = this.lxAction.getConnectionsList( cd.conFld.srvRef );
		}
		else
		{
			boolean bOK = true;
			if( cd.iSeq >= 0 )
			{
				ServDef sd = this.remServers[cd.iSeq];
				if( sd.siRef != null )
				{
					vConns = this.lxAction.getConnectionsList( sd.siRef );
					bOK = false;
				}
			}
			if( bOK != false )
			{
				vConns = this.lxAction.getConnectionsList( cd.SrvName, -1 );
			}
		}
		return( vConns );
	}
	
	/**
	 * Return alternative/new connections of specified group.
	 * @param iGroup Target group.
	 * @param cdRef Connection defined for replacement or additional connection.
	 * @return Vector List (or null) of new/alternative connections.
	 */
	public Vector connectionVector( int iGroup, ConnDef cdRef )
	{
		Vector vConns = null;
		Vector vAlts = getConnectionsList(cdRef);
		
		if( vAlts != null && vAlts.size() > 0 )
		{
			int iX;
			
			vConns = new Vector();
			for( iX=0; iX<vAlts.size(); iX++ )
			{
				Object ob = vAlts.elementAt(iX);
				if( ob instanceof ConnectionFolder == false ) continue;
				ConnectionFolder cf = (ConnectionFolder)ob;
				if( cf.equals( cdRef.conFld ) != false ) continue;		// Exclude current connection.
				Profile prof = cf.getConnectionProfile();
				if( cdRef.servDef.targetConnection( prof.getProfileTemplate(),
						prof.getProfileType(), iGroup ) != false )
				{
					vConns.addElement(cf);
				}
			}
		}
		return( vConns );
	}

	/**
	 * Scan connection list and determine available alternative or new connections.
	 * @param iX Connection reference within scope.
	 * @param sPreferred String (or null) for preferred group name.
	 * @return Vector (may be null) containing connections. 
	 */
	public Vector findNewConnections( int iX, String sPreferred )
	{
		Vector vNew = null;
		
		if( iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			if( cd.iState != ST_SERV_ABSENT && cd.servDef != null )
			{
				int iGroup;
				
				if( sPreferred == null )			// Most optional group
				{
					iGroup = cd.servDef.moreOptionalConnections();
				}
				else								// Preferred group.
				{
					iGroup = cd.servDef.findGroup( sPreferred );
				}
				if( iGroup >= 0 )
				{
					vNew = this.connectionVector( iGroup, cd );
					// An empty result is turned into null, so callers only need to test for null.
					if( vNew != null && vNew.size() <= 0 ) vNew = null;
				}
			}
		}
		return( vNew );
	}
	
	/**
	 * Check whether there any optional connections to be added.
	 * @param iX Connection reference within scope.
	 * @return true (addable) else false.
	 */
	public boolean canAddConnections( int iX )
	{
		boolean bAdd = false;
		
		Vector vNew = this.findNewConnections( iX, null );
		if( vNew != null && vNew.size() > 0 )
		{
			bAdd = true;
		}
		return( bAdd );
	}
	
	/**
	 * Get name of group where a connection is applicable for.
	 * @param iX index to connection descriptor.
	 * @param cFld Optional folder representing connection.
	 * @return String containing group name.
	 */
	public String getGroupName( int iX, ConnectionFolder cFld )
	{
		String sGroup = null;
		
		if( iX>= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			int iGroup;
			
			if( cFld != null )
			{
				Profile prof = cFld.getConnectionProfile();
				// The selectGroup marking is undone right away, so asking for a group name changes
				// no selection state.
				iGroup = cd.servDef.selectGroup(
						prof.getProfileTemplate(),prof.getProfileType(),1);
				cd.servDef.deselectGroup(iGroup);
			}
			else
			{
				iGroup = cd.iGroup;
			}
			sGroup = cd.servDef.getGroupName( iGroup );
		}
		if( sGroup == null )
		{
			sGroup = "?group?";
		}
		return( sGroup );
	}
	
	/**
	 * Determine all connections similar to the indicated connection reference (reference is excluded).
	 * @param iX Connection reference within scope.
	 * @return Vector (may be null) containing connections. 
	 */
	public Vector connectionsOfType( int iX )
	{
		Vector vConns = null;
		
		if( iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			if( cd.iState != ST_SERV_ABSENT && cd.servDef != null )
			{
				Vector vConnList = getConnectionsList(cd);
				vConns = new Vector();
				if( vConnList != null && vConnList.size() > 0 )
				{
					int iY;
					
					for( iY=0; iY<vConnList.size(); iY++ )
					{
						Object ob = vConnList.elementAt(iY);
						if( ob instanceof ConnectionFolder == false ) continue;
						ConnectionFolder cf = (ConnectionFolder)ob;
						if( cf.equals( cd.conFld ) != false ) continue;		// Exclude current connection.
						Profile prof = cf.getConnectionProfile();
						// Stage one collects folders with the same template and type as the
						// reference. Stage two adds folders that fit the same group, and stage
						// three drops any folder already used by a connection in this
						// configuration.
						if( cd.ConTempl.equals(prof.getProfileTemplate()) != false &&
								cd.ConType.equals(prof.getProfileType()) != false )
						{
							vConns.addElement(cf);
						}
					}

					// The group is only looked up here. It is deselected at once so that the
					// lookup does not leave it marked.
					int iGroup = cd.servDef.selectGroup(
							cd.ConTempl, cd.ConType, 1 );
					cd.servDef.deselectGroup(iGroup);
					if( iGroup >= 0 )
					{
						for( iY=0; iY<vConnList.size(); iY++ )
						{
							ConnectionFolder cf = (ConnectionFolder)vConnList.elementAt(iY);
							Profile prof = cf.getConnectionProfile();
							// sType holds the profile template and sTempl the profile type. The
							// call passes template first, matching the other targetConnection and
							// selectGroup calls.
							String sType = prof.getProfileTemplate();
							String sTempl = prof.getProfileType();
							if( cd.servDef.targetConnection( sType, sTempl, iGroup ) != false &&
									vConns.contains(cf) == false )
							{
								vConns.addElement(cf);
							}
						}
					}

					if( vConns.size() > 0 )
					{
						Vector vFinal = new Vector();
						for( iY=0; iY<vConns.size(); iY++ )
						{
							ConnectionFolder cf = (ConnectionFolder)vConns.elementAt(iY);
							int iZ;
							boolean bInUse = false;
							
							for( iZ=0; iZ<this.connDefs.size(); iZ++ )
							{
								ConnDef cdInUse = (ConnDef)this.connDefs.elementAt(iZ);
								if( cf.equals( cdInUse.conFld ) != false ) bInUse = true;
							}
							if( bInUse == false ) vFinal.addElement(cf);
						}
						vConns = vFinal;
					}
					if( vConns.size() <= 0 ) vConns = null;
				}
			}
		}
		return( vConns );
	}
	
	/**
	 * Assign a different connection to a connection reference.
	 * @param iX index to connection description.
	 * @param cfld connection folder.
	 * @return null (success) or error string.
	 */
	public String changeConnection( int iX, ConnectionFolder cfld )
	{
		String sRet = "Invalid selection";
		if( iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			sRet = null;	// At this stage is OK.
			Profile prof = cfld.getConnectionProfile();
			cd.prof = null;
			cd.ConName = prof.getProfileName();
			cd.ConType = prof.getProfileType();
			cd.ConTempl = prof.getProfileTemplate();
			cd.conFld = cfld;
			cd.iState = ST_CONN_IN_TREE;
			cd.vParams = null;
			this.bUpdatesPending = true;
		}
		return( sRet );
	}
	
	/**
	 * Create execution plan for service.
	 * @param sConfName Name of configuration.
	 * @param sServer	Name of server.
	 * @return created plan / null (failure).
	 */
	public Plan makePlan( String sConfName, String sServer )
	{
		MultiplePlanCreator mpc = null;
		this.sPlanError = null;

		int iX;
		
		for( iX=0; iX<this.connDefs.size(); iX++)
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			
			if( sServer.equals(cd.SrvName) == false ) continue;
			
			String sRole = cd.servDef.selectWithinGroup(
					cd.ConTempl, cd.ConType, cd.iGroup, 0 );
			// A role of null or "-" means this connection adds nothing to the plan.
			if( sRole == null || sRole.equals("-") ) 
			{
				continue;
			}
			
			if( mpc == null )
			{
				// The plan creator is built from the connection of the first server that
				// contributes a role.
				mpc = new MultiplePlanCreator(sConfName,this.remServers[cd.iSeq].mLxmp);
			}
			mpc.appendData( sRole, cd.ConName, "$" );
			// Optional groups contribute only the role-0 entry.
			if( cd.servDef.optionalGroup(cd.iGroup) == 1 ) continue;			// Not for optional connections
			
			sRole = cd.servDef.selectWithinGroup(
					cd.ConTempl, cd.ConType, cd.iGroup, 1 );
			if( sRole != null )
			{
				mpc.appendData( sRole, cd.ConName, "$" );
			}
			sRole = cd.servDef.selectWithinGroup(
					cd.ConTempl, cd.ConType, cd.iGroup, 2 );
			if( sRole != null )
			{
				String sCon = cd.ConName;
				
				if( cd.vParams == null )	// Normal connection.
				{
					mpc.appendData( sRole, sCon, "$" );
				}
				else						// Multiple connections for same server.
				{
					int iCnt;
					
					for( iCnt=0; iCnt<cd.vParams.size(); iCnt++ )
					{
						String []s = (String [])cd.vParams.elementAt(iCnt);
						
						// Role 2 gets one entry per company. The first entry uses the connection's
						// own name, and the others use the temporary names built by
						// makeTempConnectionName, matching createExtraProfiles.
						if( iCnt > 0 ) sCon = cd.makeTempConnectionName(s[0]);
						mpc.appendData( sRole, sCon, "$" );
					}
				}
			}
		}
		Plan pln = null;
		String sPT = lxParent.getRemoteHost();
		// With exactly one active server, the plan gets an empty host prefix instead of the
		// parent's remote host.
		if( this.actServers.size() == 1 )
		{
			sPT = "";
		}
		try
		{
			if( mpc == null )
			{
				StringBuffer sb = new StringBuffer();
				sb.append("ConfigLib.makePlan: unable to create execution plan for configuration ");
				sb.append(sConfName);
				this.sPlanError = sb.toString();
			}
			else 
			{
				// The creator's server connection is cleared after the plan is built. The same
				// creator cannot be asked for another plan.
				pln = mpc.getPlan(sPT);
				mpc.clearLxmpConnection();
			}
		}
		catch( MPCException mpcx )
		{
			this.sPlanError = mpcx.getMessage();
		}
		return( pln );
	}
	
	/**
	 * Delete any extra profiles created for a service in recovery mode.
	 * @param bAllClean delete all profiles or the number created before.
	 */
	public void deleteExtraProfiles( boolean bAllClean )
	{
		int iCnt;
		
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
		
			// Connections with at most one parameter entry have no temporary profiles.
			if( cd.vParams == null || cd.vParams.size() <= 1 ) continue;
			
			ServDef sd = this.remServers[cd.iSeq];
			if( sd.mLxmp == null ) continue;
			
			int iX;
			// Index 0 is the connection itself, so only entries from 1 on have temporary profiles.
			// Without bAllClean, deletion stops once the iProfilesCreated count is used up. With a
			// count of 2 and four extra entries, only the first two are deleted.
			for( iX=1; iX<cd.vParams.size(); iX++ )
			{
				if( bAllClean == false )
				{
					if( cd.iProfilesCreated > 0 ) --cd.iProfilesCreated;
					else break;
				}
				String []s = (String [])cd.vParams.elementAt(iX);
				String sProf = cd.makeTempConnectionName(s[0]);
				String sMesg = null;
				try
				{
					boolean bRet = sd.mLxmp.LCM_DeleteProfile(sProf);
					
					if( bRet == false )
					{
						StringBuffer sb = new StringBuffer();
						sb.append("failed to delete connection ");
						sb.append(sProf);
						sb.append(" on server ");
						sb.append(cd.SrvName);
						sMesg = sb.toString();
					}
				}
				catch( IOException iox )
				{
					StringBuffer sb = new StringBuffer();
					sb.append("IO exception while deleting connection ");
					sb.append(sProf);
					sb.append(" on server ");
					sb.append(cd.SrvName);
					sMesg = sb.toString();
					String sEmx = iox.getMessage();
					if( sEmx != null )
					{
						sb = new StringBuffer();
						sb.append(sMesg);
						sb.append(" [");
						sb.append(sEmx);
						sb.append("]");
						sMesg = sb.toString();
					}
				}
				if( sMesg != null )
				{
					LxmpUtils.ConsMesg(sMesg);
				}
			}
		}
	}
	
	/**
	 * Store details of a involved server.
	 * @param sServer server name.
	 * @param sExecStatus outcome of execution on the server.
	 * @param sContainer used output container.
	 * @return null (OK) else error string.
	 */
	public String setServerDetails( String sServer, String sExecStatus, String sContainer )
	{
		int iCnt;
		
		for( iCnt=0; iCnt<this.actServers.size(); iCnt++ )
		{
			ServDef sd = (ServDef)this.actServers.elementAt(iCnt);
			if( sd.SrvName.equals(sServer) != false )
			{
				String sType;
				
				sd.sExecStatus = sExecStatus;
				sd.sContainer = sContainer;
				// The type follows the position in actServers. Position 0 is "application", or
				// "other" when it is the only server. Position 1 is "rdbms", and all later
				// positions are "other".
				switch( iCnt )
				{
					case 0:
						sType = "application";
						if( this.actServers.size() == 1 )
						{
							sType = "other";
						}
						break;
					case 1:
						sType = "rdbms";
						break;
					default:
						sType = "other";
						break;
				}
				sd.sServerType = sType;
				// Version information is fetched only once per server.
				if( sd.sVersionInfo == null )
				{
					sd.getVersionInfo();
				}
				return( null );
			}
		}
		LxmpUtils.ConsMesg("Internal error in \"setServerDetails(" + sServer + ", " + sExecStatus + ", " + sContainer + ")\"");
		for( iCnt=0; iCnt<this.actServers.size(); iCnt++ )
		{
			ServDef sd = (ServDef)this.actServers.elementAt(iCnt);
			LxmpUtils.ConsMesg("Server " + iCnt + ": " + sd.SrvName);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("Inteneral Error [server ");
		sb.append(sServer);
		sb.append(" not found]");
		
		return( sb.toString() );
	}
	
	/**
	 * Check whether for all servers output containers were defined.
	 * @return null (all defined) else list (comma separated) of servers.
	 */
	public String outputContainerMissing()
	{
		int iCnt;
		String sMissing = "";
		
		for( iCnt=0; iCnt<this.actServers.size(); iCnt++ )
		{
			ServDef sd = (ServDef)this.actServers.elementAt(iCnt);
			
			if( sd.sContainer == null )
			{
				// The result is a comma-separated list, for example "srvA, srvB". It is null when
				// every server has a container.
				if( sMissing.length() > 0 )
				{
					StringBuffer sb = new StringBuffer();
					sb.append(sMissing);
					sb.append(", ");
					sMissing = sb.toString();
				}
				StringBuffer sb = new StringBuffer();
				sb.append(sMissing);
				sb.append(sd.SrvName);
				sMissing = sb.toString();
			}
		}
		if( sMissing.length() <= 0 )
		{
			sMissing = null;
		}
		return( sMissing );
	}
	
	/**
	 * Get array with details of involved servers.
	 * @param sVersion Version for local server.
	 * @return matrix with details or null.
	 */
	public String [][]getServerDetails( String sVersion )
	{
		int iCnt;
		int iSrv = this.actServers.size();
		// One extra final row describes the local host, with type "local" and status "normal".
		String [][]sDetails = new String[iSrv+1][5];
		
		for( iCnt=0; iCnt<iSrv; iCnt++ )
		{
			ServDef sd = (ServDef)this.actServers.elementAt(iCnt);
			sDetails[iCnt][0] = sd.SrvName;
			sDetails[iCnt][1] = sd.sServerType;
			sDetails[iCnt][2] = sd.sExecStatus;
			sDetails[iCnt][3] = sd.sVersionInfo;
			sDetails[iCnt][4] = sd.sContainer;
			if( sd.sContainer == null )
			{
				LxmpUtils.ConsMesg("No output container created for scan on server " +
						sd.SrvName);
			}
		}
		iCnt = sDetails.length - 1;
		sDetails[iCnt][0] = lxParent.getRemoteHost();
		sDetails[iCnt][1] = "local";
		sDetails[iCnt][2] = "normal";
		sDetails[iCnt][3] = sVersion;
		sDetails[iCnt][4] = null;
		return( sDetails );
	}
	
	/**
	 * Open LxmpConnection of servers involved.
	 * @param bAll indicate whether only local connection or all involved servers.
	 * @return number of involved servers.
	 */
	public int getInvolvedServers( boolean bAll )
	{
		int iCnt;
		
		for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
		{
			ServDef sd = this.remServers[iCnt];
			if( sd.mLxmp != null ) continue;
			boolean bEnable = false;
			if( bAll != false ) bEnable = true;
			else
			{
				// Without bAll, only the local server, meaning no OutPost and siRef equal to the
				// local server, gets a connection.
				if( sd.op == null && sd.siRef != null && sd.siRef.equals( LxPortal.localServer ) != false )
				{
					bEnable = true;
				}
			}
			if( bEnable != false ) sd.enableConnection(null);
		}
		return( this.remServers.length );
	}
	
	/**
	 * Get LxmpConnection of server indicated by index in server list (called from PlanExecuter).
	 * Note: LxmpConnection for local server (index == 0) may be not available.
	 * @param sServer index for server (as string)
	 * @return LxmpConnection for indicated server or null (local server connection not yet initialized)
	 */
	public LxmpConnection getLxmpConnectionOfServer( String sServer )
	{
		LxmpConnection mLx = null;
		
		try
		{
			// A non-numeric string yields null instead of an exception.
			mLx = getLxmpConnectionOfServer( (new Integer(sServer)).intValue() );
		}
		catch( Exception xx )
		{
		}
		return( mLx );
	}
	
	/**
	 * Get LxmpConnection of server indicated by index in server list (called from PlanExecuter).
	 * Note: LxmpConnection for local server (index == 0) may be not available.
	 * @param iServer index for server
	 * @return LxmpConnection for indicated server or null (local server connection not yet initialized)
	 */
	public LxmpConnection getLxmpConnectionOfServer( int iServer )
	{
		LxmpConnection mLx = null;
		
		if( iServer >= 0 && iServer < this.remServers.length )
		{
			mLx = this.remServers[iServer].mLxmp;
		}
		return( mLx );
	}
	
	/**
	 * Get name for specified server in involved server list.
	 * @param iServer Server identification (index in internal list).
	 * @return name or null (reference out of range).
	 */
	public String getNameOfServer( int iServer )
	{
		String sSrv = null;
		
		if( iServer >= 0 && iServer < this.remServers.length )
		{
			ServDef sd = (ServDef)this.remServers[iServer];
			if( sd.mLxmp != null )
			{
				// The live connection's host name is preferred, then the OutPost's host, then the
				// configured name.
				sSrv = sd.mLxmp.getShortHostName();
			}
			else if( sd.op != null )
			{
				sSrv = sd.op.getRemoteHost();
			}
			else sSrv = sd.SrvName;
		}
		return( sSrv );
	}
	
	/**
	 * Close temporarily created LxmpConnection for server.
	 * @param sServer Server name (used when index is out of range).
	 * @param iServer Server identification
	 */
	public void closeLxmpConnection( String sServer, int iServer )
	{
		int iCnt;
		int iFnd = -1;
		
		if( this.remServers != null && this.remServers.length > 0 )
		{
			// A valid index wins. The name is only searched when the index is out of range.
			if( iServer >= 0 && iServer < this.remServers.length )
			{
				iFnd = iServer;
			}
			else
			{
				for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
				{
					if( this.remServers[iCnt].SrvName.equals(sServer) != false )
					{
						iFnd = iCnt;
						break;
					}
				}
			}
		}
		if( iFnd >= 0 )
		{
			ServDef sd = this.remServers[iFnd];
			// Only connections opened by this library are closed. Setting bWasOpen afterwards
			// keeps a second call from closing the connection again.
			if( sd.bWasOpen == false )
			{
				sd.mLxmp.closeLxmpConnection();
				sd.bWasOpen = true;
			}
		}
	}
	
	public void clearServerList()
	{
		this.actServers.removeAllElements();
	}
	
	public String newConnection( String sServer, ConnectionFolder cFld, boolean bMandatory, String sServerType )
	{
		int iFnd = -1;
		int iCnt = 0;
		
		if( this.remServers != null && this.remServers.length > 0 )
		{
			for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
			{
				if( this.remServers[iCnt].SrvName.equals(sServer) != false )
				{
					iFnd = iCnt;
					break;
				}
			}
		}
		if( iFnd >= 0 )
		{
			int iDef = -1;
			for( iCnt=0; iCnt<this.actServers.size(); iCnt++ )
			{
				ServDef sd = (ServDef)this.actServers.elementAt(iCnt);
				if( sd.SrvName.equals(sServer) != false )
				{
					iDef = iCnt;
					break;
				}
			}
			ServDef sdNew = this.remServers[iFnd];
			if( iDef < 0 )
			{
				// A server joins actServers only once, however many connections are added for it.
				this.actServers.addElement(sdNew);
			}
			sdNew.sServerType = sServerType;
			Profile prof = cFld.getConnectionProfile();
			String sType = prof.getProfileTemplate();
			String sTempl = prof.getProfileType();
			ConnDef conn = new ConnDef(
					sServer,prof.getProfileName(),sTempl,sType,(String)null);
			conn.iState = ST_CONN_IN_TREE;
			conn.iSeq = iFnd;
			
			conn.servDef = sdNew.sdGroups;
			conn.iGroup = conn.servDef.selectGroup( sType, sTempl, 1 );
			conn.op = null;
			conn.setMandatory(bMandatory);
			conn.conFld = cFld;
			this.connDefs.addElement(conn);
			this.bUpdatesPending = true;
			return( null );
		}
		StringBuffer sb = new StringBuffer();
		sb.append("Internal error [server ");
		sb.append(sServer);
		sb.append(" not found]");
		
		return( sb.toString() );
	}
	
	/**
	 * Add a connection to the configuration.
	 * @param iX position to be used as guidance.
	 * @param cFld New connection.
	 * @return position or -1 (missing information).
	 */
	public int addConnection( int iX, ConnectionFolder cFld )
	{
		int iRet = -1;
		
		if( iX>= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			
			Profile prof = cFld.getConnectionProfile();
			String sType = prof.getProfileTemplate();
			String sTempl = prof.getProfileType();
			ConnDef conn = new ConnDef(cd.SrvName,prof.getProfileName(),sTempl,sType,(String)null);
			conn.iState = ST_CONN_IN_TREE;
			conn.iSeq = cd.iSeq;
			conn.servDef = cd.servDef;
			conn.iGroup = conn.servDef.selectGroup( sType, sTempl, 1 );
			conn.op = cd.op;
			if( conn.servDef.optionalGroup( conn.iGroup ) == 0 )
			{
				conn.setMandatory(true);
			}
			else conn.setMandatory(false);
			conn.conFld = cFld;
			++iX;
			iRet = iX;
			// The new connection goes right after the reference entry, and its index is returned.
			// It shares the reference's server definition and OutPost.
			if( iX < this.connDefs.size() )
			{
				this.connDefs.insertElementAt(conn,iX);
			}
			else this.connDefs.addElement(conn);
			this.bUpdatesPending = true;
		}
		return( iRet );
	}
	
	/**
	 * Delete a connection for confguration (marking).
	 * @param iX Reference index to be deleted.
	 * @return true (success) else false (error).
	 */
	public boolean deleteConnection( int iX )
	{
		boolean bError = false;
		if( iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
			if( cd.servDef != null )
			{
				cd.servDef.deselectGroup(cd.iGroup);
			}
			this.connDefs.removeElementAt(iX);
			// Despite its name, bError is true when the entry was removed.
			bError = true;
			this.bUpdatesPending = true;
		}
		return( bError );
	}
	
	/**
	 * Determine an optional connection.
	 * @param iX Reference index to be checked.
	 * @return true (optional) else false.
	 */
	public boolean optionalConnection( int iX )
	{
		boolean bOpt = false;
		
		if( iX >= 0 && iX < this.connDefs.size() )
		{
			ConnDef c = (ConnDef)this.connDefs.elementAt(iX);
			
			if( c.servDef != null )
			{
				if( c.bMandatory == false ) bOpt = true;
			}
		}
		return( bOpt );
	}
	
	/**
	 * Get list of all connections.
	 * @param bDbg debug indication.
	 * @return String [][] matrix with all connection.
	 */
	public String [][]getAllConnections( boolean bDbg )
	{
		int iCols = iColumnsStd;
		if( bDbg != false )
		{
			iCols = iColumnsDbg;
		}
		String [][]sConns;
		if( this.connDefs.size() <= 0 )
		{
			sConns = new String[0][iCols];
		}
		else
		{
			sConns = new String[this.connDefs.size()][iCols];
			int iX;
			
			for( iX = 0; iX < this.connDefs.size(); iX++ )
			{
				ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
				sConns[iX][0] = cd.SrvName;
				String sCName = cd.ConName;
				sCName = Profile.getSelectionName( sCName );
				sConns[iX][1] = sCName;
				String sState;
				if( cd.iState == ST_SERV_ABSENT )
				{
					sState = "Server undefined";
				}
				else if( cd.iState == ST_CONN_IN_TREE )
				{
					sState = "Connected";
					// A connection with an OutPost but no remote login is shown as "Not Connected"
					// although it is in the tree.
					if( cd.op != null )
					{
						if( cd.op.getLxmpLoginRemote() == null )
						{
							sState = "Not Connected";
						}
					}
				}
				else if( cd.iState == ST_CONN_ABSENT )
				{
					sState = "Connection undefined";
				}
				else if( cd.iState == ST_CONN_TESTED )
				{
					sState = "Valid";
				}
				else if( cd.iState == ST_CONN_TESTING )
				{
					sState = "Validating";
				}
				else if( cd.iState == ST_CONN_ERROR )
				{
					sState = "Inoperable";
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append("State ");
					sb.append(cd.iState);
					sState = sb.toString();
				}
				sConns[iX][2] = new String(sState);
				if( bDbg != false )
				{
					sConns[iX][3] = new String(cd.ConType);
					sConns[iX][4] = new String(cd.ConTempl);
					String sArgs = cd.ConArgs;
					if( sArgs == null )
					{
						sArgs = "";
					}
					sConns[iX][5] = new String(sArgs);
				}
			}
		}
		return( sConns );
	}
	
	public void printConnections()
	{
		int iCnt;
		
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
			LxmpUtils.ConsMesg("++ connDef.#" + iCnt + ": " + cd);
		}
	}
	
	/**
	 * Check connections for server starting from given connection.
	 * @param iX starting point.
	 */
	private void checkServerConnections( int iX )
	{
		ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
		int iSrv = cd.iSeq;
		int iCnt;
		Vector vConns = getConnectionsList(cd);
		if( vConns == null ) vConns = new Vector();

		// Append dummy entry.
		if( this.dumCon != null )
		{
			vConns.addElement( this.dumCon );
		}
		
		// Connections are matched to folders by profile name. Matching the dummy connection marks
		// the entry as tested, since it needs no server test.
		for( iCnt=iX; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cx = (ConnDef)this.connDefs.elementAt(iCnt);
			if( cx.iSeq != iSrv ) continue;
			
			int iY;
			String sCRef = cx.ConName;
			for( iY=0; iY<vConns.size(); iY++ )
			{
				ConnectionFolder cf = (ConnectionFolder)vConns.elementAt(iY);
				String sCNam = cf.getConnectionProfile().getProfileName();
				if( sCNam.equals(sCRef) != false )
				{
					cx.iState = ST_CONN_IN_TREE;
					if( this.dumCon != null )
					{
						if( cf.equals(this.dumCon) ) cx.iState = ST_CONN_TESTED;
					}
					cx.conFld = cf;
				}
			}
		}
	}
	
	/**
	 * Check connections specified against tree status.
	 */
	private void checkConnections()
	{
		int iCnt;
		int iSrv[];
		
		if( this.lxAction == null )
		{
			LxmpUtils.ConsMesg("++ checkConnections: lxAction == null");
			return;
		}
		iSrv = new int[this.iNrServers];
		for( iCnt=0; iCnt<this.iNrServers; iCnt++ ) iSrv[iCnt] = 0;
		
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
			if( cd.iSeq < 0 ) continue;
			// Only the first connection of each server triggers a check. checkServerConnections
			// then handles all later connections of that server.
			if( iSrv[cd.iSeq] != 0 ) continue;
			iSrv[cd.iSeq] = 1;
			if( cd.iState == ST_SERV_ABSENT ) continue;
			this.checkServerConnections(iCnt);
		}
	}
	
	private OutPost determineOutpost( String sServer, OutPost aopst[] )
	{
		int iCnt;
		OutPost opRet = null;
		
		if( aopst != null )
		{
			for( iCnt=0; iCnt<aopst.length; iCnt++ )
			{
				OutPost op = aopst[iCnt];
				if( sServer.equals( op.getRemoteHost() ) != false )
				{
					opRet = op;
					break;
				}
			}
		}
		return( opRet );
	}
	
	/**
	 * Get primary and secondary service description.
	 * @param iNrSrv Expected number of servers.
	 * @return null (success) or error text.
	 */
	private String getServiceDescription( int iNrSrv )
	{
		int iAlt = 1;
		String sError = null;
		
		// Scan multiple service types.
		if( this.serviceDescr0 != null )
		{
			return( null );
		}
		ComponentList cList = this.lxAction.getComponentList((Folder)this.lxParent,this.lxmp);
		if( cList == null )
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Failed to retrieve service description for ");
			sb.append(this.lxParent.lxFolderName);
			return( sb.toString() );
		}
		String sList = this.srvFld.getServiceType();
		// The service type may list two names separated by "|". The second name supplies the
		// alternative description and allows up to two servers.
		StringTokenizer stk = new StringTokenizer(sList,"|");
		String sMain = stk.nextToken();
		this.serviceDescr0 = cList.getServiceData(sMain);
		this.serviceDescr1 = (String [][])null;
		if( stk.hasMoreTokens() != false )
		{
			sList = stk.nextToken();
			this.serviceDescr1 = cList.getServiceData(sList);
			iAlt = 2;
		}
		if( this.serviceDescr0 == null )
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Service definition for ");
			sb.append(this.lxParent.lxFolderName);
			sb.append(" not found");
			sError = sb.toString();
		}
		else
		{
			if( this.iNrServers > iAlt )
			{
				sError = "More servers than expected in configuration data";
				this.serviceDescr0 = (String [][])null;
			}
			else
			{
				// With more than one server and a second description available, the second one
				// becomes primary.
				if( iNrSrv > 0 && this.iNrServers > 1 && this.serviceDescr1 != null )
				{
					this.serviceDescr0 = this.serviceDescr1;
					this.serviceDescr1 = (String [][])null;
				}
			}
		}
		return( sError );
	}
	
	/**
	 * Get service type(s) for service folder.
	 * @return array with the services.
	 */
	public String []getServiceTypes()
	{
		String []sSrvs;
		if( this.serviceDescr1 != null && 
				this.serviceDescr1.length >= 2 )
		{
			sSrvs = new String[2];
			sSrvs[0] = this.serviceDescr1[0][0];
			sSrvs[1] = this.serviceDescr1[1][0];
		}
		else
		{
			sSrvs = new String[1];
			sSrvs[0] = "";
		}
		return( sSrvs );
	}
	
	public void applyGroupDefinition( String sServer,
			int iMain, int iAltNum, int iServer )
	{
		int iFnd = -1;
		
		if( iServer >= 0 && iServer < this.remServers.length )
		{
			iFnd = iServer;
		}
		else if( this.remServers != null && this.remServers.length > 0 )
		{
			if( iServer >= 0 && iServer < this.remServers.length )
			{
				iFnd = iServer;
			}
			else
			{
				int iCnt;
				
				for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
				{
					if( this.remServers[iCnt].SrvName.equals(sServer) != false )
					{
						iFnd = iCnt;
						break;
					}
				}
			}
		}
		
		if( iFnd >= 0 )
		{
			ServDef sd = this.remServers[iFnd];
			DebgMesg( "++ applyGroupDefinition(" + sServer + ", " + iServer + "): " + 
					"iFnd = " + iFnd + "; srv = " + sd.SrvName );
			String []sDef = this.serviceDescr0[0];
			if( iMain > 0 )
			{
				if( this.serviceDescr1 != null )
				{
					// iMain selects the alternative description, and iAltNum picks its second row
					// instead of its first.
					sDef = this.serviceDescr1[0];
					if( iAltNum > 0 ) sDef = this.serviceDescr1[1];
				}
			}
			sd.applyGroupDefinitions( sDef );
		}
	}
	
	/**
	 * Get service description for Configuration Service model and determine server names and authorisation.
	 * @param iNrSrv Expected number of servers.
	 * @param sType - configuration type.
	 * @return null (success) or error text.
	 */
	private String checkServers( int iNrSrv, String sType )
	{
		String sError = null;
		int iCnt;
		
		if( this.lxAction == null )
		{
			LxmpUtils.ConsMesg("++ checkServers: lxAction == null");
			return( "Internal initialization problem" );
		}

		// Scan multiple service types.
		sError = getServiceDescription(iNrSrv);
		if( sError != null ) return( sError );
		
		OutPost []opServ = this.lxAction.getTreeRemoteServers();
		
		if( this.connDefs.size() <= 0 )
		{
			return( "Internal failure [no connections seen]" );
		}
		
		String sListServ[] = new String[iNrSrv];

		// Collect services list for use in building up servers list.
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);

			// Connection sequence numbers index this array directly. Every iSeq must therefore lie
			// in 0..iNrSrv-1, and the last connection seen for a sequence number supplies the
			// server name.
			sListServ[cd.iSeq] = cd.SrvName;
		}
		
		if( this.bDebugMode )
		{
			for( iCnt=0; iCnt<sListServ.length; iCnt++ )
			{
				LxmpUtils.ConsMesg("++ server " + iCnt + ": " + sListServ[iCnt]); 
			}
		}
		
		this.remServers = new ServDef[iNrSrv];
		this.remServers[0] =
			new ServDef(sListServ[0],this.serviceDescr0[0],(ServiceDefinition)null,this.lxmp);
		int iUse = 1;
		// Server 0 uses description row 0. All other servers use row 1, or row 0 when only one row
		// exists, and get a copy of server 0's group definition.
		if( this.serviceDescr0.length < 2 ) iUse = 0;
		for( iCnt=1; iCnt<iNrSrv; iCnt++ )
		{
			this.remServers[iCnt] =
				new ServDef(sListServ[iCnt],
						this.serviceDescr0[iUse],
						this.remServers[0].sdGroups,
						this.lxmp);
		}

	    String sNode = this.lxmp.getShortHostName();
	    for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
	    {
	    	ServDef sd = this.remServers[iCnt];
			sd.op = determineOutpost( sd.SrvName, opServ );
			sd.bWasOpen = true;
			// A server whose name equals the short host name of the main connection reuses that
			// connection and is flagged as main. An OutPost found below then replaces it with the
			// OutPost's login.
			if( sd.SrvName.equals(sNode) != false )
			{
				sd.mLxmp = this.lxmp;
				sd.bMainConnection = true;
			}
			if( sd.op != null )
			{
				// An siRef set earlier is kept, so only servers without one take the OutPost
				// reference.
				if( sd.siRef == null ) sd.siRef = sd.op.srvRef;
				sd.mLxmp = sd.op.getLxmpLoginRemote();
				// bWasOpen false records that no login existed before. Only such connections are
				// closed later by closeLxmpConnection and setLxmpConnection.
				if(sd.mLxmp == null) sd.bWasOpen = false;
			}
			else
			{
				if( sd.siRef == null && sd.SrvName.equals(LxPortal.sHostName) != false )
				{
					sd.siRef = LxPortal.localServer;
				}
			}
	    }
	    
		Vector vAbses = new Vector();				// Vector for all absent servers.
		int iUsed[] = new int[remServers.length];	// For setup action list.
		for( iCnt=0; iCnt<iUsed.length; iCnt++ ) iUsed[iCnt] = 0;

		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			boolean bSto = false;
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
			ServDef sd = this.remServers[cd.iSeq];
			ServiceDefinition sdLin = sd.sdGroups;
			cd.servDef = sdLin;
			// actServers receives each server once, in order of its first connection. That order
			// decides the server type in setServerDetails.
			if( iUsed[cd.iSeq] == 0 )
			{
				iUsed[cd.iSeq] = 1;
				this.actServers.addElement( this.remServers[cd.iSeq] );
			}
			if( cd.iState != ST_SERV_ABSENT )
			{
				cd.op = sd.op;
				if( cd.op != null )
				{
					bSto = true;
				}
				else if( cd.SrvName.equalsIgnoreCase( LxPortal.sHostName ) )
				{
					bSto = true;
				}
			}
			cd.iGroup = sdLin.selectGroup( cd.ConTempl, cd.ConType, 1 );
			if( sdLin.optionalGroup( cd.iGroup ) == 0 )
			{
				cd.setMandatory(true);
			}
			else cd.setMandatory(false);
			// A server with neither an OutPost nor the local host name marks this connection and
			// all later connections of that server as ST_SERV_ABSENT. Those later connections skip
			// this branch because their state is already absent, so each server is added to vAbses
			// only once.
			if( bSto == false )
			{
				if( cd.iState != ST_SERV_ABSENT )
				{
					cd.iState = ST_SERV_ABSENT;
					this.setState( cd.iSeq, ST_SERV_ABSENT, iCnt+1 );
					vAbses.addElement( cd.SrvName ) ;
				}
			}
			else cd.iState = ST_CONN_ABSENT;
		}
		if( this.bDebugMode )
		{
			if( vAbses.size() > 0 )
			{
				if( this.cfgCur != null )
				{
					LxmpUtils.ConsMesg("Node " + this.cfgCur.lxFolderName + ": " + vAbses.size() +
							" servers not in tree");
				}
				else
				{
					LxmpUtils.ConsMesg("Service " + this.lxParent.lxFolderName + ": " + vAbses.size() +
							" servers not in tree");
				}
				for( iCnt=0; iCnt<vAbses.size(); iCnt++ )
				{
					LxmpUtils.ConsMesg("Server " + iCnt + ": " + (String)vAbses.elementAt(iCnt) );
				}
			}
		}
		return( null );
	}

	/**
	 * Build list of involved servers.
	 * @param iNrSrv Expected type of servers.
	 * @param ld server opened for the configuration.
	 * @param sLocal name of first server.
	 * @return null (success) or error text.
	 */
	public String buildServerList( int iNrSrv, ServerInfo ld, String sLocal )
	{
		int iCnt;
		
		if( this.lxAction == null )
		{
			LxmpUtils.ConsMesg("++ buildServerList: lxAction == null");
			return( "Internal initialization problem" );
		}
		
		// Scan multiple service types.
		String sError = getServiceDescription(iNrSrv);
		if( sError != null ) return( sError );
		OutPost []opServ = this.lxAction.getTreeRemoteServers();
		
		if( this.connDefs.size() > 0 )
		{
			// A new configuration must start with no connections. The list is built from the
			// tree's remote servers, not from a file.
			return( "Internal conflict [new configuration with defined connections]" );
		}
		
		int iUse = 1;
		OutPost opExt = null;
		ServDef sdFirst,sdMain;
		if( this.serviceDescr0.length < 2 ) iUse = 0;
		ServiceDefinition sdLin;
		Vector vServs = new Vector();
		
		if( ld.equals( LxPortal.localServer ) == false )	// Opened remote server.
		{
			if( opServ == null )
			{
				LxmpUtils.ConsMesg("++ buildServerList: remote servers expected but not found");
				return( "Internal problem [missing remote servers]" );
			}
			for( iCnt=0; iCnt<opServ.length; iCnt++ )
			{
				if( ld.equals( opServ[iCnt].srvRef ) != false )
				{
					opExt = opServ[iCnt];
					break;
				}
			}
			if( opExt == null )
			{
				LxmpUtils.ConsMesg("++ buildServerList: remote server " + ld.getHostName() + " not found" );
				StringBuffer sb = new StringBuffer();
				sb.append("Internal problem [remote server ");
				sb.append(ld.getHostName());
				sb.append(" unknown]");
				return( sb.toString() );
			}
			sdFirst = new ServDef(sLocal,opExt,this.serviceDescr0[0],(ServiceDefinition)null,this.lxmp);
			vServs.addElement( sdFirst );
			sdLin = sdFirst.sdGroups;
			sdMain = new ServDef( LxPortal.sHostName, (OutPost)null, this.serviceDescr0[iUse], sdLin, this.lxmp);
		}
		else
		{
			sdMain = new ServDef( sLocal, (OutPost)null, this.serviceDescr0[0], (ServiceDefinition)null, this.lxmp);
			sdLin = sdMain.sdGroups;
		}
		vServs.addElement( sdMain );
		
		if( opServ != null )
		{
			for( iCnt=0; iCnt<opServ.length; iCnt++ )
			{
				if( opExt == opServ[iCnt] ) continue;
				ServDef sdNew = new ServDef( opServ[iCnt].getRemoteHost(),opServ[iCnt],
						this.serviceDescr0[iUse],sdLin,this.lxmp);
				vServs.addElement( sdNew );
			}
		}
		
		// Make list of required servers.
		sdMain = (ServDef)vServs.elementAt(0);
		sdMain.bMainConnection = true;
		sdMain.mLxmp = this.lxmp;
		int iNrServ = vServs.size();
		this.remServers = new ServDef[iNrServ];
		for( iCnt=0; iCnt<iNrServ; iCnt++ )
		{
			this.remServers[iCnt] = (ServDef)vServs.elementAt(iCnt);
		}
		if( this.bDebugMode )
		{
			for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
			{
				LxmpUtils.ConsMesg("++ server " + iCnt + ": " + this.remServers[iCnt].SrvName); 
			}
		}
		
		// Determine LxmpConnections for remote servers.
	    for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
	    {
	    	ServDef sd = this.remServers[iCnt];
	    	sd.bWasOpen = true;
	    	// For servers with an OutPost, including a remote element 0, this replaces any
	    	// connection set above with the OutPost's login.
	    	if( sd.op != null )
			{
				sd.mLxmp = sd.op.getLxmpLoginRemote();
				if(sd.mLxmp == null) sd.bWasOpen = false;
			}
	    }
		return( null );
	}

	public int getServerIndex( int iRef )
	{
		int iX=-1;
		
		if( iRef >= 0 && iRef < this.connDefs.size() )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iRef);
			iX = cd.iSeq;
		}
		return( iX );
	}
	
	public String []checkMandatoryConnections( int iX )
	{
		int iCnt;
		
		for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
			if( cd.iSeq != iX ) continue;
			// All connections of one server share the same ServiceDefinition, so checking the
			// first one covers the server.
			return( cd.servDef.checkMandatoryConnections(1) );
		}
		return( null );
	}
	
	public String getPlanPrefixString( Folder lxParent )
	{
		StringBuffer sb = new StringBuffer();
		String sNode;
		int iLen;
		
		sNode = "" + lxParent.getIdNumber();
		iLen = sNode.length();
		sb.append("#nd");
		// The id is left-padded with zeros to five digits. For example, id 42 gives "#nd00042".
		// Ids of more than five digits are appended without padding.
		if( iLen < 5 ) sb.append("00000".substring(iLen));
		sb.append(sNode);
		return( sb.toString() );
	}
	
	/**
	 * Return list of involved servers.
	 * @return String array or null.
	 */
	public String []getServerList()
	{
		String []sSrvs = null;
		int iCnt;
		
		if( this.remServers != null && this.remServers.length > 0 )
		{
			sSrvs = new String[this.remServers.length];
			for( iCnt=0; iCnt<sSrvs.length; iCnt++ )
			{
				sSrvs[iCnt] = this.remServers[iCnt].SrvName;
			}
		}
		return( sSrvs );
	}
	
	/**
	 * Get list of connections for specified server.
	 * @param sServer server name.
	 * @param iX server sequence number.
	 * @return array with group list and connections for group.
	 */
	public Object [][]getServerConnections( String sServer, int iX )
	{
		Object [][]conns = (Object [][])null;
		ServDef sd;
		int iCnt;
		int iFnd = -1;
		
		if( this.remServers != null && this.remServers.length > 0 )
		{
			if( iX >= 0 && iX < this.remServers.length)
			{
				iFnd = iX;
			}
			else
			{
				for( iCnt=0; iCnt<this.remServers.length; iCnt++ )
				{
					DebgMesg( "++ getServerConnections(" + sServer + "): iX = " + iCnt + "; " +
							"server = " + this.remServers[iCnt].SrvName );
					if( this.remServers[iCnt].SrvName.equals(sServer) != false )
					{
						iFnd = iCnt;
						break;
					}
				}
			}
		}
		if( iFnd < 0 ) return( conns );
		
		sd = this.remServers[iFnd];
		DebgMesg( "++ getServerConnections(" + sServer + ", " + iX + "): " + 
				"iFnd = " + iFnd + "; srv = " + sd.SrvName );
		
		// Retrieve a connection list.
		Vector vConnList;	
		if( sd.siRef != null )
		{
			vConnList = this.lxAction.getConnectionsList(sd.siRef);
		}
		else
		{
			vConnList = this.lxAction.getConnectionsList(sd.SrvName,-1);
		}
		if( vConnList == null || vConnList.size() <= 0 ) return( conns );
		if( this.dumCon != null )
		{
			// The dummy connection is appended to the list obtained for the server.
			vConnList.addElement(this.dumCon);
		}
		
		iX = sd.getNumberOfGroups();	// # Groups for server.
		if( iX <= 0 ) return( conns );
		
		DebgMesg( "++ getServerConnections(" + sServer + "): #groups = " + iX );
		
		// Each row holds the group name, a Vector of matching folders (null when there are none),
		// "m" for mandatory, "o" for optional or "?", and the Integer group index.
		conns = new Object[iX][4];
		for( iCnt=0; iCnt<iX; iCnt++ )
		{
			conns[iCnt][0] = sd.sGrpList[iCnt];
			int iGrp = sd.sdGroups.findGroup( sd.sGrpList[iCnt] );
			if( iGrp >= 0 )
			{
				int iOpt = sd.sdGroups.optionalGroup(iGrp);
				String sOpt = "?";
				switch( iOpt )
				{
					case 0:
						sOpt = "m";
						break;
					case 1:
						sOpt = "o";
						break;
				}
				conns[iCnt][2] = sOpt;
				conns[iCnt][3] = new Integer(iGrp);
			}
		}
		
		for( iCnt=0; iCnt<vConnList.size(); iCnt++ )
		{
			ConnectionFolder cf = (ConnectionFolder)vConnList.elementAt(iCnt);
			Profile prof = cf.getConnectionProfile();
			String sType = prof.getProfileTemplate();
			String sTempl = prof.getProfileType();
			iX = sd.sdGroups.selectGroup(sType,sTempl,1);		// Get group applicable for connection.
			if( iX < 0 ) continue;
			
			// Deselect group, otherwise mostly only one connection will be found.
			sd.sdGroups.deselectGroup(iX);
			
			int iGrp = -1;
			int iY;
			
			for( iY=0; iY<conns.length; iY++ )
			{
				Integer inGrp = (Integer)conns[iY][3];
				if( inGrp.intValue() == iX ) 
				{
					iGrp = iY;
					break;
				}
			}
			
			if( iGrp >= 0 )
			{
				if( conns[iGrp][1] == null )
				{
					conns[iGrp][1] = new Vector();
				}
				((Vector)conns[iGrp][1]).addElement(cf);
			}
		}
		return( conns );
	}
	
	private void setState( int iSeq, int iState, int iStart )
	{
		int iY;
		
		for( iY=iStart; iY<this.connDefs.size(); iY++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iY);
			if( cd.iSeq != iSeq ) continue;
			cd.iState = iState;
		}
	}
	
	private int setSequence( String sServer, int iSeq, int iStart )
	{
		int iUpd = 0;
		int iY;
		
		for( iY=iStart; iY<this.connDefs.size(); iY++ )
		{
			ConnDef cd = (ConnDef)this.connDefs.elementAt(iY);
			if( cd.SrvName.equalsIgnoreCase(sServer) != false )
			{
				cd.iSeq = iSeq;
				++iUpd;
			}
		}
		return( iUpd );
	}
	
	public void selectConfiguration( String sNode )
	{
		int iNod = -1;
		
		try
		{
			iNod = (new Integer(sNode)).intValue();
		}
		catch( Exception xx ) { return; }
		
		Enumeration enm = this.lxParent.breadthFirstEnumeration();
		
		while( enm.hasMoreElements() )
		{
			Object ob = enm.nextElement();
			if( ob instanceof Configuration == false ) continue;
			
			Configuration cFol = (Configuration)ob;
			if( iNod != cFol.getIdNumber() ) continue;
			// The configuration with the numeric id replaces the current connection list. A
			// non-numeric id or an id with no match leaves everything unchanged.
			this.connDefs.removeAllElements();
			this.cfgCur = cFol;
			this.sName = this.cfgCur.getServerFileName();		// Node name == server file name.
			this.sServerPathName = cfgCur.getServerFilePath();
			this.readConnDefs(1);
			break;
		}
	}
	
	private void readConnDefs( int iMode )
	{
		String []s = null;
		ConnDef prevConn = null;

		try
		{
			String sFile = LxPortal.getFullPath(1,this.sServerPathName);
			s = LxmpUtils.fileReadintoString(this.lxmp,sFile);
		}
		catch( JHLException jx )
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("Node ");
			sb.append(this.cfgCur.lxFolderName);
			sb.append(": exception while reading details.");
			LxmpUtils.ConsMesg( sb.toString() );
			String sErr = jx.getMessage();
			if( sErr != null )
			{
				sb = new StringBuffer();
				sb.append("Error: ");
				sb.append(sErr);
				LxmpUtils.ConsMesg( sb.toString() );
			}
		}
		
		if( s == null )
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Failed to read configuration details for node ");
			sb.append(this.cfgCur.lxFolderName);
			this.sInitError = sb.toString();
			return;
		}
		
		// Parse details
		int iCnt;
		for( iCnt=0; iCnt<s.length; iCnt++ )
		{
			String sInfo = s[iCnt];
			if( sInfo == null || sInfo.length() <= 0 ) continue;
			
			// StringTokenizer merges consecutive colons, so an empty field shifts the later fields
			// left. For example, "srv:conn::type" yields only three tokens, and "type" lands in
			// the template slot. A value that itself contains a colon is cut at that colon.
			StringTokenizer sToker = new StringTokenizer(sInfo,":");
			int iTok = sToker.countTokens();
			if( iTok > 0 )
			{
				String []sp = new String[iTok];
				
				String sHead = sToker.nextToken();
				
				if( sHead.startsWith("#") ) continue;
				
				String sPath;
				String sSrv;
				String sType;
				String sTempl;
				String sArgs;
				// %A% and %D% lines attach a value and its description to the most recent
				// connection line. Such lines are ignored when they come before any connection
				// line.
				if( sHead.startsWith( "%A%" ) != false )
				{
					if( prevConn != null )
					{
						if( iTok > 1 )
						{
							sp[0] = sToker.nextToken().trim();
							prevConn.addParamValue(sp[0]);
						}
					}
					continue;
				}
				if( sHead.startsWith( "%D%" ) != false )
				{
					if( prevConn != null )
					{
						if( iTok > 1 )
						{
							sp[0] = sToker.nextToken().trim();
							prevConn.addParamDescr(sp[0]);
						}
					}
					continue;
				}

				// First part is server name.
				sSrv = sHead;
				sType = null;
				sTempl = null;
				sPath = null;
				sArgs = null;
				int iDx;
				
				for( iDx=1; iDx<iTok; iDx++ )
				{
					sHead = sToker.nextToken();
					switch( iDx )
					{
						case 1:		// Connection name.
							sPath = sHead;
							break;
						case 2:		// Connection template.
							sTempl = sHead;
							break;
						case 3:		// Connection type.
							sType = sHead;
							break;
						case 4:		// Arguments.
							sArgs = sHead;
							break;
						default:
							break;
					}
				}
				
				// Unique path for given server
				prevConn = this.findConnection(this.connDefs,sSrv,sPath);
				// After a duplicate, prevConn still points at the earlier entry. Any %A% and %D%
				// lines that follow are therefore added to that earlier connection.
				if( prevConn != null )
				{
					StringBuffer sb = new StringBuffer();
					
					sb.append("Node ");
					sb.append(this.cfgCur.lxFolderName);
					sb.append(" contains duplicate connection ");
					sb.append(sPath);
					sb.append(" for server ");
					sb.append(sSrv);
					LxmpUtils.ConsMesg( sb.toString() );
					continue;
				}
				
				prevConn = new ConnDef( sSrv, sPath, sType, sTempl, sArgs );
				// In mode 1 the server sequence comes from remServers, matched by name and
				// ignoring case. A name not found there keeps iSeq at -1.
				if( iMode != 0 )
				{
					int iX;
					
					for( iX=0; iX<this.remServers.length; iX++ )
					{
						if( sSrv.equalsIgnoreCase( this.remServers[iX].SrvName ) != false )
						{
							prevConn.iSeq = iX;
							prevConn.servDef = this.remServers[iX].sdGroups;
							prevConn.iGroup = prevConn.servDef.selectGroup( prevConn.ConTempl, prevConn.ConType, 1 );
							break;
						}
					}
				}
				
				this.connDefs.addElement(prevConn);
			}
		}
		if( this.connDefs.size() <= 0 )
		{
			if( iMode == 0 )
			{
				StringBuffer sb = new StringBuffer();
				
				sb.append("Node ");
				sb.append(this.cfgCur.lxFolderName);
				sb.append(" doesn't contain configuration details.");
				LxmpUtils.ConsMesg( sb.toString() );
				
				sb = new StringBuffer();
				sb.append("File ");
				sb.append(this.sServerPathName);
				sb.append(" doesn't contain configuration details.");
				this.sInitError = sb.toString();
			}
			return;
		}
	
		// Assign consecutive numbers to servers.
		if( iMode != 0 )
		{
			// An existing server count is kept on reload. Only a count of zero is taken from the
			// remServers array.
			if( this.iNrServers == 0 ) this.iNrServers = this.remServers.length;
			this.checkConnections();
		}
		else
		{
			// In mode 0 numbers are handed out in order of first appearance, and setSequence
			// copies each number to later lines of the same server. For example, servers A, B, A,
			// C get 0, 1, 0, 2, and iNrServers ends at 3.
			this.iNrServers = 0;
			for( iCnt=0; iCnt<this.connDefs.size(); iCnt++ )
			{
				ConnDef cd = (ConnDef)this.connDefs.elementAt(iCnt);
				if( cd.iSeq < 0 )
				{
					cd.iSeq = this.iNrServers++;
					this.setSequence( cd.SrvName, cd.iSeq, iCnt+1 );
				}
			}
			DebgMesg("Node " + this.cfgCur.lxFolderName + " describes " + this.iNrServers + " servers");
		}
	}
	
	private ConnDef findConnection( Vector vConns, String sSrv, String sCon )
	{
		ConnDef connRef = null;
		int iCnt;
	
		if( vConns == null ) return( connRef );

		for( iCnt=0; iCnt<vConns.size(); iCnt++ )
		{
			ConnDef conn = (ConnDef)vConns.elementAt(iCnt);
			if( conn.SrvName.equalsIgnoreCase(sSrv) != false )
			{
				if( conn.ConName.equalsIgnoreCase(sCon) != false )
				{
					connRef = conn;
					break;
				}
			}
		}
		return( connRef );
	}
	
	private String []matchKey( String sSer, String sProf, String sTest )
	{
		int iProf = sSer.indexOf( sProf );
		String sDel = String.valueOf((char)25);
		String s[] = null;
		
		if( iProf < 0 ) return( s );

		String sSub = sSer.substring(iProf+sProf.length());
		if( sTest != null )
		{
			// With sTest given, the remainder must both start with sTest and, after trimming,
			// equal it exactly, so longer values with the same prefix are rejected.
			if( sSub.startsWith(sTest) == false ) return( s );
		}
		// Character 25 separates a value from its description. For example, "name=ABC" + (char)25
		// + "Alpha" with sProf "name=" gives {"ABC","Alpha"}. Without a description, both entries
		// hold the value.
		StringTokenizer sToker = new StringTokenizer(sSub,sDel);
		int iTok = sToker.countTokens();
		if( iTok <= 0 ) return( s );
		
		sSub = sToker.nextToken().trim();
		if( sTest != null )
		{
			if( sSub.equals( sTest ) == false ) return( s );
		}
		s = new String[2];
		s[0] = sSub;
		s[1] = s[0];
		if( sToker.hasMoreTokens() != false )
		{
			s[1] = sToker.nextToken().trim();
		}
		return( s );
	}
	
	private int getProfileParam( String sParms[], String sReq )
	{
		int iX;
		int iIdx = -1;
		
		for( iX=0; iX<sParms.length; iX++ )
		{
			if( sParms[iX].equals(sReq) )
			{
				iIdx = iX;
				break;
			}
		}
		return( iIdx );
	}
	
	private String getProfileParam( String sParms[], String []sValues, String sReq )
	{
		String sRet = null;
		
		int iIdx = getProfileParam(sParms,sReq);
		if( iIdx >= 0 ) sRet = sValues[iIdx];
		return( sRet );
	}
	
	/** Determine whether search (role) name refers to a specific definition
	 * and find matching entry in connection list.
	 * @param sSrch search name to be checked.
	 * @param iLimit non-zero to set an error when no match is found.
	 * @return index to matching entry (or -1).
	 */
	public int findSpecificConnection( String sSrch, int iLimit )
	{
		ServDef sd = this.remServers[0];
		int iX;
		int iMatch = -1;
		ConnDef cd = null;
	
		// Scan connDefs for a match.
		for( iX=0; iX<this.connDefs.size(); iX++ )
		{
			cd = (ConnDef)this.connDefs.elementAt(iX);
			String sRg = sd.sdGroups.getGroupName( cd.iGroup );
			// Only connections on server 0 are searched.
			if( cd.iSeq == 0 && sRg.equals( sSrch ) )
			{
				iMatch = iX;
				break;
			}
		}
		
		if( iMatch < 0 && iLimit != 0 )
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Connection for group ");
			sb.append(sSrch);
			sb.append(" not found");
			this.sLastError = sb.toString();
		}
		return( iMatch );
	}
	
	private int determineLevel( int iLevel )
	{
		// Translate leading char to level (printable characters mean level 0).
		if( iLevel >= 0x20 ) iLevel = 0;
		return( iLevel );
	}
	
	private int setCompanySelected( Object [][]oFld, String sSelected )
	{
		int iX;
		int iY = -1;
		
		for( iX=0; iX<oFld.length; iX++ )
		{
			if( sSelected.equals( (String)oFld[iX][1] ) )
			{
				oFld[iX][0] = new Boolean(true);
				iY = iX;
				// Only the first row with the matching name is marked.
				break;
			}
		}
		return( iY );
	}
	
	/**
	 * Read profile belonging to connection definition.
	 * @param sd server definition.
	 * @param cd connection definition.
	 * @param sCaller calling function (for error message).
	 * @return true (profile available) else false.
	 */
	private boolean readProfile( ServDef sd, ConnDef cd, String sCaller )
	{
		boolean bRead = false;
		
		if( sd.mLxmp == null )
		{
			if( sd.enableConnection(cd.ConName) == null )
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Connection ");
				sb.append(cd.ConName);
				sb.append(" not operable");
				this.sLastError = sb.toString();
				return( bRead );
			}
		}
		
		if( cd.prof == null )
		{
			try
			{
				cd.prof = new Profile( cd.ConName, true,
						cd.ConTempl, cd.ConType, sd.mLxmp );
			}
			catch( JHLException jx )
			{
				String sErr = jx.getMessage();
				
				StringBuffer sb = new StringBuffer();
				sb.append("connection profile -> ");
				sb.append(sErr);
				this.sLastError = this.setError(cd.SrvName,sCaller,cd.ConName,sb.toString());
			}
		}
		
		if( cd.prof != null )
		{
			bRead = true;
		}
		return( bRead );
	}
	
	/** Build company selection based on parameter list constructed upon login.
	 * @param iX Reference to ConnDef element index.
	 * @param sKey Set of keys to be retrieved.
	 * @return Object [][] matrix for field presentation.
	 */ 
	public Object [][]buildCompanyMatrixFromParams( int iX, String []sKey )
	{
		Object [][]oFld = (Object [][])null;
		
		ServDef sd = this.remServers[0];
		this.sLastError = null;
		
		if( this.connDefs == null || iX < 0 || iX >= this.connDefs.size() )
		{
			this.sLastError = "Illegal connection argument";
			return( oFld );
		}
		
		ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
		if( this.readProfile(sd,cd,"companySelection") == false )
		{
			return( oFld );
		}
		
		String []s = cd.prof.getParameters( sd.mLxmp );
		String [] values = cd.prof.getValues();
		String sName = this.getProfileParam( s, values, sKey[1] );
		if( sName == null )
		{
			this.sLastError = "Key " + sKey[1] + " not found in connection " + cd.ConName;
			return( oFld );
		}
		String sGeneric = this.getProfileParam( s, values, sKey[2] );
		if( sGeneric == null )
		{
			this.sLastError = "Key " + sKey[2] + " not found in connection " + cd.ConName;
			return( oFld );
		}
		this.secKey[0] = sName;
		this.secKey[1] = sName;
		Vector vPairs = new Vector();
		vPairs.addElement(sGeneric);			// Generic name
		vPairs.addElement(sGeneric);			// Company name, initial not retrieved.
		this.iProfile = 0;
		
		// Add companies selected before (generic entry gets its description).
		Vector vSel = cd.vParams;
		if( vSel != null )
		{
			int iY;
			
			for( iY=0; iY<vSel.size(); iY++ )
			{
				String []sCie = (String [])vSel.elementAt(iY);
				// The generic entry keeps its place as row 0 and only takes over the saved
				// description.
				if( sCie[0].equals(sGeneric) )
				{
					vPairs.setElementAt(sCie[1],1);
				}
				else
				{
					vPairs.addElement(sCie[0]);
					vPairs.addElement(sCie[1]);
				}
			}
		}
		
		// Build rows to be presented.
		int iFirst = 0;
		int iLast = vPairs.size() / 2;
		oFld = new Object[iLast][3];
		int iPos = 0;
		int iMaxOvl = this.srvFld.getMaxCompanies();
		for( iX = iFirst; iX < iLast; iX++ )
		{
			// The first getMaxCompanies rows are preselected.
			if( iX < iMaxOvl ) oFld[iX][0] = new Boolean(true);
			else oFld[iX][0] = new Boolean(false);
			oFld[iX][1] = vPairs.elementAt(iPos);
			oFld[iX][2] = vPairs.elementAt(iPos+1);
			iPos += 2;
		}
		return( oFld );
	}
	
	/**
	 * Process file with company descriptions.
	 * @param iX Reference to ConnDef element index.
	 * @param sKey Set of keys to be retrieved.
	 * @return Object [][] matrix for field presentation.
	 */
	public Object [][]buildCompanyMatrixFull( int iX, String []sKey )
	{
		Object [][]oFld = (Object [][])null;
		
		ServDef sd = this.remServers[0];
		this.sLastError = null;
		
		if( this.connDefs == null || iX < 0 || iX >= this.connDefs.size() )
		{
			this.sLastError = "Illegal connection argument";
			return( oFld );
		}
		
		ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);

		String []sParams = cd.prof.getParameters( sd.mLxmp );
		String [] values = cd.prof.getValues();
		String sName = this.getProfileParam( sParams, values, sKey[0] );
		if( sName == null )
		{
			this.sLastError = "Key " + sKey[0] + " not found in connection " + cd.ConName;
			return( oFld );
		}
		// sl[0] is secKey[0], which buildCompanyMatrixFromParams fills from the profile. That
		// method, or another caller of readProfile, must run first, because cd.prof is also used
		// here without being read.
		String [] sl = this.secKey;
		String []s = null;
		String sErr = null;
		// Read entire file with connection descriptors.
		try
		{
			String sFile = sd.mLxmp.LCM_GetEnvironmentDetails(cd.ConTempl,sName);
			if( sFile == null )
			{
				sErr = "Failed to get connection details";
			}
			else
			{
				s = LxmpUtils.fileReadintoString(sd.mLxmp,sFile);
			}
		}
		catch( IOException io )
		{
			sErr = "IO exception while reading connections details";
		}
		catch( JHLException jx )
		{
			sErr = "JHL exception while reading connections details";
		}
		if( s == null )
		{
			if( sErr == null )
			{
				StringBuffer sb = new StringBuffer();
				
				sb.append( "Failed to collect values for " );
				sb.append( sKey[2] );
				sErr = sb.toString();
			}
			this.sLastError = sErr;
			return( oFld );
		}
		Vector vPairs = new Vector();
		String sGeneric = this.getProfileParam( sParams, values, sKey[2] );
		vPairs.addElement(sGeneric);
		vPairs.addElement(sGeneric);
		
		// Get indent for keys.
		int iIndx = -1;
		int iLev = -1;
		// This searches for the line holding key sKey[1] with the value stored in secKey[0]. The
		// company entries are the lines one level deeper that follow it.
		for( iX=0; iX<s.length; iX++ )
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append(sKey[1]);
			sb.append("=");
			sName = sb.toString();
			String []kDat = this.matchKey( s[iX], sName, sl[0] );
			if( kDat != null )
			{
				this.secKey[1] = kDat[1];
				iIndx = iX + 1;
				iLev = this.determineLevel( s[iX].charAt(0) ) + 1;
				break;
			}
		}
		if( iIndx < 0 )
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append( "Value ");
			sb.append( sl[0] );
			sb.append( " not found for key " );
			sb.append( sKey[1] );
			this.sLastError = sb.toString();
			return( oFld );
		}
		// Collection stops at the first line whose level is below the key's child level. Lines
		// deeper than that level are skipped.
		for( iX=iIndx; iX<s.length; iX++ )
		{
			if( s[iX].length() <= 0 ) continue;
			int iL2 = this.determineLevel( s[iX].charAt(0) );
			if( iL2 == iLev )
			{
				StringBuffer sb = new StringBuffer();
				
				sb.append(sKey[2]);
				sb.append("=");
				String []kDat = this.matchKey( s[iX], sb.toString(), (String)null );
				if( kDat != null )
				{
					if( sGeneric.equals(kDat[0]) )
					{
						// Represent original company name instead generic name.
						vPairs.setElementAt(kDat[1],1);
					}
					else
					{
						vPairs.addElement(kDat[0]);
						vPairs.addElement(kDat[1]);
					}
				}
			}
			else if( iL2 < iLev ) break;
		}
		
		// Build rows to be presented.
		int iLast = vPairs.size() / 2;
		oFld = new Object[iLast][3];
		int iPos = 0;
		for( iX = 0; iX < iLast; iX++ )
		{
			oFld[iX][0] = new Boolean(false);
			oFld[iX][1] = vPairs.elementAt(iPos);
			oFld[iX][2] = vPairs.elementAt(iPos+1);
			iPos += 2;
		}
		// Preselect generic and previously selected companies.
		this.iProfile = this.setCompanySelected( oFld, sGeneric );
		Vector vSel = cd.vParams;
		if( vSel != null )
		{
			int iY;
			
			for( iY=0; iY<vSel.size(); iY++ )
			{
				String []sCie = (String [])vSel.elementAt(iY);
				this.setCompanySelected( oFld, sCie[0] );
			}
		}
		return( oFld );
	}
	
	/**
	 * Save selected companies for a connection.
	 * @param iX index to connection descriptor.
	 * @param vExtra selected companies.
	 */
	public void saveParams( int iX, Vector vExtra )
	{
		if( this.connDefs == null || iX < 0 || iX >= this.connDefs.size() ) return;
		ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
		cd.saveParams(vExtra);
	}
	
	/**
	 * Create requested additional connections.
	 * @param iX index to first connection.
	 * @param sCiePar company parameter
	 * @return null (success) or info/error string.
	 */
	public String createExtraProfiles( int iX, String sCiePar,
			String sTitle, JDialog parent )
	{
		String sError = null;
		
		if( this.connDefs == null || iX < 0 || iX >= this.connDefs.size() ) return( sError );
		ConnDef cd = (ConnDef)this.connDefs.elementAt(iX);
		if( cd.vParams == null || cd.vParams.size() <= 1 ) return( sError );
		ServDef sd = this.remServers[cd.iSeq];
		if( this.readProfile(sd,cd,"createProfiles") == false ) return( this.sLastError );
		
		String []sParams = cd.prof.getParameters(sd.mLxmp);
		int iCie = this.getProfileParam(sParams,sCiePar);
		if( iCie < 0 )
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Parameter ");
			sb.append(sCiePar);
			sb.append(" not found in connection ");
			sb.append(cd.ConName);
			return( sb.toString() );
		}

		cd.iProfilesCreated = 0;
		int iRetry = -1;
		
		// Entry 0 of vParams belongs to the connection itself. Only entries from index 1 on get a
		// temporary profile copied from cd.prof, with the company parameter at index iCie replaced
		// by the entry's value.
		for( iX=1; iX<cd.vParams.size(); iX++ )
		{
			String []s = (String []) cd.vParams.elementAt(iX);
			String sProfName = cd.makeTempConnectionName(s[0]);
			Profile prof = null;
			String sMesg = null;
			
			try
			{
				prof = cd.prof.copyProfile( sProfName, iCie, s[0], sd.mLxmp );
				if( prof != null )
				{
					cd.iProfilesCreated++;
				}
				else
				{
					LxmpUtils.DebgMesg("ConfigLib.createExtraProfiles: profile " +
							sProfName + " not created.");
				}
			}
			catch( JHLException ex )
			{
				LxmpError lxErr = sd.mLxmp.getErrorInfo();
				
				if( lxErr != null && lxErr.Comp.equals( "LCM" ) != false 
						&& lxErr.Code.equals( "61" ) != false )
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Temporary connection ");
					sb.append(sProfName);
					sb.append(" already existing on server ");
					sb.append(cd.SrvName);
					sMesg = sb.toString();
					// For the LCM error with code 61 the user is asked twice before anything
					// changes. Declining either question stops the whole method and returns the
					// message, which leaves profiles created so far in place and counted in
					// iProfilesCreated.
					int iRet = MessageDialog.yesNoMessage(sTitle,sMesg +
							"\nDo you want to proceed?",parent);
					if( iRet != 0 )
					{
						return( sMesg );
					}
					
					sb = new StringBuffer();
					sb.append("Temporary connection ");
					sb.append(sProfName);
					sb.append(" on server ");
					sb.append(cd.SrvName);
					sb.append(" will be deleted\n");
					sb.append("possibly interacting with an already existing scan.\n");
					
					iRet = MessageDialog.yesNoMessage(sTitle,sb.toString() +
							"\nDo you want to proceed?",parent);
					if( iRet != 0 )
					{
						return( sMesg );
					}
					
					sb = new StringBuffer();
					sb.append(sMesg);
					sb.append(" [");
					sb.append("iRetried = ");
					sb.append(iRetry);
					sb.append("]");
					LxmpUtils.DebgMesg( sb.toString() );
					// Delete the existing connection and retry once.
					if( iRetry != iX )
					{
						try
						{
							if( sd.mLxmp.LCM_DeleteProfile(sProfName) != false )
							{
								iRetry = iX;
							}
						}
						catch( Exception xx )
						{
						}
						if( iRetry == iX )
						{
							--iX;
							continue;
						}
					}
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append("JHL exception while creating connection ");
					sb.append(sProfName);
					sb.append(" on server ");
					sb.append(cd.SrvName);
					sMesg = sb.toString();
					String sErr = ex.getMessage();
					if( sErr != null )
					{
						sb = new StringBuffer();
						sb.append(sMesg);
						sb.append(" [");
						sb.append(sErr);
						sb.append("]");
						sMesg = sb.toString();
					}
				}
			}
			
			if( sMesg != null )
			{
				if( sError == null )
				{
					sError = sMesg;
				}
				else
				{
					StringBuffer sb = new StringBuffer();
					sb.append(sError);
					sb.append("\n");
					sb.append(sMesg);
					sError = sb.toString();
				}
			}
			iRetry = -1;
		}
		return( sError );
	}
	
	public static String []getConfigurations( String sPat, int iMode, LxmpConnection mLxm )
	{
		String [][]sFiles = null;
		try
		{
			sFiles = mLxm.getServerFileNames(sPat,"*");
		}
		catch( EpicException epx )
		{
			String []s = new String[1];
			// Errors are returned as a one-element array starting with "#error#", followed by the
			// exception message when there is one.
			s[0] = "#error#";
			String sMes = epx.getMessage();
			if( sMes != null ) s[0] += sMes;
			return( s );
		}
		if( sFiles == null )
		{
			return( null );
		}
		
		Vector vConfigs = new Vector();
		
		String sName = "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
		String sName2 = "@default@" + LxPortal.sHostName + ".txt";
	
		// Mode 0 accepts any .txt file. Other modes accept only the profile-specific or default
		// file for this host.
		if( iMode == 0 ) sName = ".txt";
		
		int iCnt;
		for( iCnt=0; iCnt<sFiles.length; iCnt++ )
		{
			String []sLeaf = sFiles[iCnt];
			// Only entries with type "f" are considered.
			if( sLeaf[0].equals("f") == false ) continue;
			
			if( sLeaf[1].endsWith(sName) || sLeaf[1].endsWith(sName2) )
			{
				vConfigs.addElement( sLeaf[1] );
			}
		}
		
		String []sList = null;
		if( vConfigs.size() > 0 )
		{
			sList = new String[vConfigs.size()];
			for( iCnt=0; iCnt<sList.length; iCnt++ )
			{
				sList[iCnt] = (String)vConfigs.elementAt(iCnt);
			}
		}
		return( sList );
	}
	
	/**
	 * Inner class for server definitions.
	 */
	class ServDef
	{
		String SrvName;					// Logical service name.
		ServerInfo siRef;				// Connection reference.
		boolean SrvAppl;                  // Application or RDBMS.
		ServiceDefinition sdGroups;		// Object with list of connections.
		LxmpConnection mLxmp;			// Socket connection with Server Portal.
		OutPost op;						// Reference to OutPost (containing LXMP connection).
		boolean bDisconnect;			// Connection must be closed.
		boolean bWasOpen;
		
		boolean bMainConnection;
		
		String mLastError;
	
		String servFile;
		String sDisplay;				// Server description (first token of model data element).
		String sDefString;				// Long Server description for groups and members.
		String []sGrpList;				// Availabe connection groups.

		String sServerType;				// Used for checking with multiple connections to same host.
		String sExecStatus;				// Completeion code.
		String sVersionInfo;			// Server version information.
		String sContainer;				// Used output container (for log extraction).
		
		/**
		 * Construct for remote servers.
		 * @param sName remote server name.
		 * @param op OutPost object for server with connection details.
		 */
		public ServDef( String sName, OutPost op, String [] sDetails,
				ServiceDefinition sdMain, LxmpConnection anLxmp )
		{
			this.SrvName = sName;
			this.op = op;
			if( this.op != null )
			{
				this.siRef = this.op.srvRef;
			}
			else this.siRef = LxPortal.localServer;
			// servFile is always null at this point in construction, so the service file is always
			// fetched from the service folder.
			if( this.servFile == null )
			{
				this.servFile = srvFld.getServiceFile();
			}
			// The first server loads the shared definition. Later servers get a copy, so group
			// selections stay separate per server.
			if( sdMain == null )
			{
				this.sdGroups = ServiceDefinition.getDefinition(this.servFile,vSrvDefs,anLxmp);
			}
			else
			{
				this.sdGroups = new ServiceDefinition(sdMain);
			}
			this.applyGroupDefinitions(sDetails);
			this.sExecStatus = "skipped";
			this.sServerType = "other";
		}
		
		/**
		 * Construct for local server
		 * @param sName server name.
		 */
		public ServDef( String sName, String [] sDetails,
				ServiceDefinition sdMain, LxmpConnection anLxmp )
		{
			this.op = null;
			this.siRef = null;
			this.SrvName = sName;
			if( this.servFile == null )
			{
				this.servFile = srvFld.getServiceFile();
			}
			if( sdMain == null )
			{
				this.sdGroups = ServiceDefinition.getDefinition(this.servFile,vSrvDefs,anLxmp);
			}
			else
			{
				this.sdGroups = new ServiceDefinition(sdMain);
			}
			this.applyGroupDefinitions(sDetails);
			this.sExecStatus = "skipped";
			this.sServerType = "other";
		}
		
		/**
		 * Define groups applicable for service.
		 * @param sDetails services details array (display and details).
		 */
		public void applyGroupDefinitions( String []sDetails )
		{
			// sDetails must hold at least the display text and the group definition string.
			this.sDisplay = sDetails[0];
			this.sDefString = sDetails[1];
			StringTokenizer sSrvs = new StringTokenizer(this.sDefString,";");
			int iSrv = sSrvs.countTokens();
			if( iSrv > 0 )
			{
				this.sGrpList = new String[iSrv];
			}
			// Group state is reset before the new levels are applied, so calling this again
			// replaces the earlier definition.
			this.sdGroups.resetGroups();
			Vector vGroups = new Vector();
			int iCnt;
			for( iCnt=0; iCnt<iSrv; iCnt++ )
			{
				String sSrv = sSrvs.nextToken();
				int iX = sSrv.indexOf("=");
				if( iX > 0 )
				{
					String sGrp = sSrv.substring(0,iX);
					int iLevel;
					
					try
					{
						iLevel = Integer.parseInt(sSrv.substring(iX+1));
					}
					catch( NumberFormatException xx )
					{
						iLevel =  -13;
					}
					
					// Group levels come from "group=level" entries separated by semicolons. A
					// positive level makes the group mandatory and a negative one makes it
					// optional. Zero, unparsable text, or a literal -13 leaves the group out. For
					// example, "A=1;B=-1;C=0" yields groups A and B, with B optional.
					if( iLevel != -13 && iLevel != 0 )
					{
						boolean bOpt = false;
						if( iLevel < 0 ) bOpt = true;
						this.sdGroups.adjustOptional(sGrp,bOpt);
						vGroups.addElement(sGrp);
					}
				}
			}
			
			int iSize = vGroups.size();
			if( iSize > 0 )
			{
				this.sGrpList = new String[iSize];
				for( iCnt=0; iCnt<iSize; iCnt++ )
				{
					this.sGrpList[iCnt] = (String)vGroups.elementAt(iCnt);
				}
			}
		
			DebgMesg( "++ applyGroupDefinitions: " + "file = " + this.servFile + "; " +
					"sDisplay = " + this.sDisplay + "; " + "details = " + this.sDefString );
		}
		
		/**
		 * Number of groups available for server.
		 * @return # groups.
		 */
		public int getNumberOfGroups()
		{
			int iX = 0;
			
			if( this.sGrpList != null ) iX = this.sGrpList.length;
			return( iX );
		}
		
		
		/**
		 * Open a LxmpConnection for server
		 * @param alc prepared LxmpConnection object.
		 * @return LxmpConnection object or null (failure).
		 */
		private LxmpConnection openConnection( LxmpConnection alc )
		{
			try
			{
				alc.openLxmpConnection();
			}
			catch( Exception ex )
			{
				this.mLastError = ConfigLib.this.setError(
						alc.getShortHostName(),"openConnection",alc.getHostAndIP(),ex.getMessage());
				alc = null;
			}
			return( alc );
		}
		
		/**
		 * Get version information.
		 */
		public void getVersionInfo()
		{
			if( this.mLxmp.isRemote() != false )
			{
				this.sVersionInfo = LxmpUtils.getVersionInfo( mLxmp, 2 );
			}
			else
			{
				StringBuffer sb = new StringBuffer();
				sb.append(LxPortal.sPortalName);
				sb.append(" ");
				sb.append(LxPortal.sPortalFullVersion);
				this.sVersionInfo = sb.toString();
			}
		}
		
		public LxmpConnection enableConnection( String sConn )
		{
			this.mLastError = null;
			if( this.mLxmp == null )
			{
				// The local host gets a fresh direct connection. Remote servers go through their
				// OutPost, with a login when the OutPost is not yet connected.
				if( this.SrvName.equalsIgnoreCase(LxPortal.sHostName) )
				{
					this.mLxmp = new LxmpConnection();
					this.mLxmp = openConnection( this.mLxmp );
				}
				else
				{
					if( this.op == null )
					{
						this.mLastError = ConfigLib.this.setError(this.SrvName,"enableConnection",
								sConn,"OutPost undefined");
						return( this.mLxmp );
					}
					if( this.op.isServerUpAndConnected(false,true) == false )
					{
						String sErr = this.op.doJustLogin( false, 1 );
						if( sErr != null )
						{
							this.mLastError = ConfigLib.this.setError(this.SrvName,"enableConnection",
									sConn,sErr);
							return( this.mLxmp );
						}
						this.mLxmp = this.op.getLxmpLoginRemote();
						// bDisconnect records that the login was made here, so setLxmpConnection
						// disconnects it again.
						if( this.mLxmp != null ) this.bDisconnect = true;
					}
					else
					{
						this.mLxmp = new LxmpConnection(this.op);
						this.mLxmp = openConnection(this.mLxmp);
					}
				}
				if( this.mLxmp == null )
				{
					this.mLastError = ConfigLib.this.setError(this.SrvName,"enableConnection",
							sConn,"can't open server connection");
					return( this.mLxmp );
				}
				// Version information is fetched once, on the first successful open.
				if( this.sVersionInfo == null )
				{
					this.getVersionInfo();
				}
			}
			return( this.mLxmp );
		}
	}
	
	/**
	 * Inner class for connection definitions
	 */
	class ConnDef
	{
		String SrvName;		// Server name for the connection.
		String ConName;		// Connection name.
		String ConArgs;		// File argument for log extraction method (string representation of service).
		String sDetails;	// Retrieved error details (if any).
		boolean bMandatory;	// Mandatory connection?
		
		int iState;			// State of connection: absent, ok, error...
		int iSeq;			// Server sequence number.
		
		String ConType;		// Connection template type (Profile type value).
		String ConTempl;	// Connection template (Profile description value).
		
		Vector vParams;		// Multiple connection for scan.
		int iProfilesCreated;// # Profiles created for multiple connections.
		boolean bParamState;// intermediate state during read (add Descr on second time).
		
		int iGroup;			// Reference pointer to servDef.sGrpList[iX]
		Profile prof;		// Connection profile (read on demand).
		OutPost op;			// Server connection reference.
		ConnectionFolder conFld;
		ServiceDefinition servDef;
		
		/**
		 * Regular constructor.
		 * @param srv	server name.
		 * @param con	connection name (path).
		 * @param log	connection type.
		 * @param tpl	connection template.
		 * @param args	arguments.
		 */
		public ConnDef( String srv, String con,
				String log, String tpl, String args )
		{
			this.SrvName = srv;
			this.iState = ST_CONN_ABSENT;
			this.iSeq = -1;
			this.ConName = con;
			this.ConType = log;
			this.ConTempl = tpl;
			this.ConArgs = args;
			this.prof = null;
			this.op = null;
			this.bMandatory = false;
		}
		
		public void addParamValue( String sValue )
		{
			// Empty or null values are dropped without affecting the pairing state.
			if( sValue == null || sValue.length() <= 0 ) return;
			if( this.vParams == null ) this.vParams = new Vector();
			String []s = new String[2];
			s[0] = sValue;
			this.vParams.addElement( s );
			this.bParamState = true;
		}
		
		/**
		 * The temporary name is "c", the company, "-" with the configuration id, "#" and the
		 * connection name. For example, company "A1", id 7 and connection "X" give "cA1-7#X".
		 * Without a current configuration the result is "cA1-unknown#X".
		 */
		public String makeTempConnectionName( String sCompany )
		{
			StringBuffer sb = new StringBuffer();
			String sCfg = "-unknown";
			
			if( ConfigLib.this.cfgCur != null )
			{
				sb.append("-");
				sb.append(ConfigLib.this.cfgCur.getIdNumber());
				sCfg = sb.toString();
			}
			
			sb = new StringBuffer();
			sb.append("c");
			sb.append(sCompany);
			sb.append(sCfg);
			sb.append("#");
			sb.append(this.ConName);
			return( sb.toString() );
		}
		
		public void addParamDescr( String sDescr )
		{
			if( sDescr == null || sDescr.length() <= 0 ) return;
			// A description is accepted only right after a value. It fills that value's slot, and
			// a second description in a row is ignored.
			if( this.bParamState == false ) return;
			
			if( this.vParams != null )
			{
				String []s = (String []) this.vParams.lastElement();
				s[1] = sDescr;
			}
			else return;
			this.bParamState = false;
		}
		
		public void saveParams( Vector vNew )
		{
			if( this.vParams != null && vNew.size() == this.vParams.size() )
			{
				int iX,iY;
				
				for( iX=0; iX<vParams.size(); iX++ )
				{
					int iF = -1;
					String []sOld = (String [])this.vParams.elementAt(iX);
					for( iY=0; iY<vNew.size(); iY++ )
					{
						String []sNew = (String [])vNew.elementAt(iY);
						// Updates are marked pending only when the sizes differ or an old pair is
						// missing from the new list. A reordered list of the same pairs does not
						// count as a change, but it still replaces vParams.
						if( sNew[0].equals(sOld[0]) && sNew[1].equals(sOld[1]) )
						{
							iF = iX;
							break;
						}
					}
					if( iF < 0 )
					{
						ConfigLib.this.bUpdatesPending = true;
						break;
					}
				}
			}
			else ConfigLib.this.bUpdatesPending = true;
			this.vParams = vNew;
		}
		
		/**
		 * The copy starts unassigned. State, sequence, profile, parameters and folder are not
		 * taken from the source.
		 */
		public ConnDef( ConnDef cd )
		{
			this.SrvName = cd.SrvName;
			this.iState = ST_CONN_ABSENT;
			this.iSeq = -1;
			this.ConName = cd.ConName;
			this.ConType = cd.ConType;
			this.ConTempl = cd.ConTempl;
			this.ConArgs = cd.ConArgs;
			this.bMandatory = cd.bMandatory;
			
			this.iGroup = cd.iGroup;
		}
		
		/**
		 * Set mandatory / optional indication.
		 * @param anMan true (mandatory) or false (optional).
		 */
		public void setMandatory( boolean anMan )
		{
			this.bMandatory = anMan;
		}
		
		/**
		 * Create file record for serialization.
		 * @param iX set to -1 (for primary), or multiple connection number for alternatives. 
		 * @return record(s) or null.
		 */
		public String []fileFormat( int iX )
		{
			String []s = null;
			
			if( iX < 0 )
			{
				s = new String[1];
				StringBuffer sb = new StringBuffer();
					
				sb.append(this.SrvName);
				sb.append(":");
				sb.append(this.ConName);
				
				sb.append(":");
				sb.append(this.ConTempl);
				
				sb.append(":");
				sb.append( this.ConType );
				sb.append(":");
				
				// A null template or type is written as the text "null", while null arguments
				// leave the last field empty.
				if( this.ConArgs != null )
				{
					sb.append(this.ConArgs);
				}
				s[0] = sb.toString();
			}
			else
			{
				if( this.vParams != null && iX >= 0 && iX < this.vParams.size() )
				{
					s = new String[2];
					String []sSend = (String [])this.vParams.elementAt(iX);
					s[0] = "%A%:" + sSend[0];
					s[1] = "%D%:" + sSend[1];
				}
			}
			return( s );
		}
		
		/**
		 * The output looks like "srv:s=2:i=0:p=conn:tpl | type:g=1:m=true", followed by ":a=args"
		 * when arguments are set.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			String sArgs = "";
			if( this.ConArgs != null )
			{
				sb.append(":a=");
				sb.append(this.ConArgs);
				sArgs = sb.toString();
			}
			
			sb = new StringBuffer();
			sb.append(this.SrvName);
			sb.append(":s=");
			sb.append(this.iState);
			sb.append(":i=");
			sb.append(this.iSeq);
			sb.append(":p=");
			sb.append(this.ConName);
			sb.append(":");
			sb.append(this.ConTempl);
			sb.append(" | ");
			sb.append(this.ConType);
			sb.append(":g=");
			sb.append(this.iGroup);
			sb.append(":m=");
			sb.append(this.bMandatory);
			sb.append(sArgs);
			return( sb.toString() );
		}
	}

}			// End of ConfigLib.java
