import java.io.IOException;
import java.net.UnknownHostException;

/** This class is used to represent an Outpost connector in the Folder Tree.
 */
public class OutPost extends Folder {
	/**
	 * userName and passWord are the only non-transient fields here, so they are what gets
	 * serialized; the login ID, connection, status and icon state start out empty after loading.
	 */
	private transient String userID = null;
	private String userName = new String();
	private String passWord = new String();
	private transient LxmpConnection lxmpCon;
	/**
	 * 1 means timed out and 2 means no connection (see serverNotResponding); every login attempt
	 * first resets it to 0.
	 */
	private transient int iStatus = 0;
	private transient boolean connectedIcons, bUseIPaddr;
	public transient RepCache repCached;
	public transient ComponentList cl;
	private transient ServerInfo siNew;
	
/**
 * Used by Serializable interface.
 */
	public OutPost() {
		super();
	}

	/**
	 * The ServerInfo becomes the server reference here, but it is added to the LxPortal list only
	 * by newServerReference.
	 */
	public OutPost(String name, String hostName, int port, String userName, String pw, String userID) {
		super();
		bIsRemoteFolder = true;
		this.userName = userName;
		passWord = pw;
		this.userID = userID;
		connectedIcons = false;
		cl = null;
		siNew = new ServerInfo(hostName, name, port);
		setServerReference(siNew);
	}

	public void newServerReference() {
		setServerReference(siNew);			// Connection (hostName+port) for this remote portal
		LxPortal.addServerInfo(siNew);	// Put Server Reference in list
	}
	
	/** Return the UserID that is not being checked to a possible Lxmp server.
	 */
	public String fetchUserID() {
		return userID;
	}
	
	/** Return the UserID; it is cleared when the remote server cannot be reached.
	 */
	public String getUserID() {
		// Every call probes the server; any failure clears userID, so getLxmpLoginRemote then
		// returns null as well.
		try {
			isServerUp();
		} catch (Exception ex) {
			userID = null;
		}
		return userID;
	}

	public String getUserID(String src) {
		if (src == null || !src.startsWith("#IP.")) {
			// The first call may clear userID; if it is still null, a login is tried and its
			// failure is swallowed, so the caller just gets null.
			if (userID == null) getUserID();
			if (userID == null) {
				try {
					getLxmpCon();
				} catch (Exception ex) {/* Thrown when connection could not be made */}
			}
			return userID;
		}

		// Strings starting with "#IP." query or set the use of the IP address
		if (src.equals("#IP.get#")) {
			if (bUseIPaddr) return " ";
		} else
		if (src.startsWith("#IP.set#")) {
			if (src.equals("#IP.set#1")) bUseIPaddr = true;
			else bUseIPaddr = false;
		}
		return null;
	}

	/** Return the Portal username
	 */
	public String getUserName() {
		return userName;
	}

	/** Return the stored password: the server's token (USR_PASSWD) once logged on.
	 */
	public String getPassword() {
		return passWord;
	}

	/** Set the password.
	 */
	public void setPassword(String _pw) {
		passWord = _pw;
	}
	
	/** It checks if the connection has been made AND if the Remote Portal didn't Disconnect us for any reason. */
	public LxmpConnection getLxmpLoginRemote() {
		// userID is null until a login completes, and again after a failed server check or a
		// disconnect.
		if (lxmpCon == null || lxmpCon.isClosed() || userID == null) return null;
		return lxmpCon;
	}

	/** Get the current connection, logging in when there is none.
	 */
	private LxmpConnection getLxmpCon() throws JHLException {
		try {
			// Logs in only when there is no open connection; a cancelled dialog can still leave
			// lxmpCon null here.
			if (lxmpCon == null || lxmpCon.isClosed()) doLogin();
			return lxmpCon;
		} catch(Exception ex) {
			throw new JHLException(ex.getMessage());	// Some error occured; getLxmpLogin() caller knows what to do with it.
		}
	}
	/** Try to connect to this remote server, password is assumed in our datastructure.
	 *  @throws  JHLException in case of a fatal error the caller must handle
	 *  @returns false   when user has decided to cancel logon procedure .
	 */
	public boolean doLogin() throws Exception {
		String lRemoteID = null;

		// Clear any timeout/no-connection code left over from an earlier attempt.
		iStatus = 0;
		try {
			String lUserName, pw;
			
			getRemoteHost();
			getRemotePort();
			lUserName = userName;
			pw = passWord;
			
			// Check if the user connection is still valid.
			isServerUp();

			// An existing login is kept as it is and the method returns true.
			if (userID == null) {
				if (lxmpCon != null) lxmpCon.closeLxmpConnection();
				if (lUserName == null || pw == null) {
					if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg("++ OutPost: new RemoteDialog called; lUserName = "+lUserName+"; pword = "+(pw == null ? null : "***"));
					RemoteDialog lxmpLogin = new RemoteDialog(LxPortal.parentFrame, null, null);
					lxmpLogin.makeVisible(this, !LxPortal.portNumberFixed);
					String[] answers = lxmpLogin.getValues();
					// A null answer means the user cancelled.
					if (answers == null) return false;	// Asked cancel
					// Returns true without logging in when passWord became non-null while the
					// dialog was open.
					if (pw == null && passWord != null) return true;
					// Answers 1 to 4 are server name, port, user name and password; index 0 is not
					// used here.
					String sName = answers[1];
					String portNo = answers[2];
					lUserName = answers[3];
					pw = answers[4];
					int p = Integer.parseInt(portNo);
					
					// Make the connection
					lxmpCon = new LxmpConnection(lxmpLogin.getOutPost());
					lxmpCon.openLxmpConnection();
					UserManager mng = new UserManager(lxmpCon);
					if ((lRemoteID = mng.remoteLogin(lUserName, pw, "0")) == null) {
						String msg = getErrorMessage(Integer.parseInt(mng.getErrorCode()+""));
						throw new Exception(msg);
					}
					// We need to keep the password encrypted in our user structure !!
					pw = lxmpCon.LOC_getEncryptedPassword();
					siNew = new ServerInfo(sName, null, p);
					setServerReference(siNew);
					LxPortal.addServerInfo(siNew);	// Put Server Reference in list
					userName = lUserName;
					passWord = pw;	// Make sure that _new_ parameters will be saved in the bookmarks
					// Marks the tree as changed so the new credentials get saved.
					LxPortal.LxTreeChanged = true;
				} else {
					// Make the connection
					lxmpCon = new LxmpConnection(this);
					lxmpCon.openLxmpConnection();
					UserManager mng = new UserManager(lxmpCon);
					if ((lRemoteID = mng.remoteLogin(lUserName, pw, "1")) == null) {
						String msg = getErrorMessage(Integer.parseInt(mng.getErrorCode()+""));
						// Keep the connect status so serverNotResponding can report it after the
						// throw.
						iStatus = lxmpCon.getConnectStatus();
						throw new Exception(msg);
					}
				}
				userID = lRemoteID;
				lxmpCon.setUserID(userID);
				setConnectedIcons();
				FolderTree.repaintTree();
			}
			
			return true;
		} catch(EpicException ex) {
			String msg = ex.getMessage();
			// The phrase comes from isServerUp, whose message starts with host and port, so a
			// match is at an index above 0.
			if (msg.indexOf("check if server is running") > 0) iStatus = 2;	// Designates NoConnection
			setNotConnectedIcons();
			throw new JHLException(msg);
		} catch(IOException ex) {
			setNotConnectedIcons();
			throw new Exception(ex.getMessage());
		} catch(NumberFormatException ex) {
			setNotConnectedIcons();
			MessageDialog.okMessage("Error code from server is not a number");
		}
		// Reached only after a NumberFormatException.
		return false;
	}
	
	/**
	 * Sets the icon flag without changing the icons; true makes the next setConnectedIcons a no-op
	 * and also clears the login.
	 */
	public void initConnectedState(boolean b) {
		connectedIcons = b;
		if (b) userID = null;
	}
	
	/**
	 * Called on every connected/disconnected switch, so cached data never carries over between
	 * sessions.
	 */
	private void initRepCache() {
		if (repCached == null) {
			repCached = new RepCache();
		} else {
			repCached.clearCache();
		}
	}
	
	/**
	 * The guard makes repeated calls no-ops; the cache is reset only on a real state change.
	 */
	public void setConnectedIcons() {
		if (!connectedIcons) {
			setSmallIcon("/html/OutpostConnected_16.gif");
			setIconClose("/html/OutpostConnected_16.gif");
			setBigIcon("/html/OutpostConnected_32.gif");
			connectedIcons = true;
			initRepCache();
		}
	}

	public void setNotConnectedIcons() {
		if (connectedIcons) {
			setSmallIcon("/html/OutpostNotConnected_16.gif");
			setIconClose("/html/OutpostNotConnected_16.gif");
			setBigIcon("/html/OutpostNotConnected_32.gif");
			connectedIcons = false;
			FolderTree.collapseNode(this);
			initRepCache();
		}
	}
	
	private String getErrorMessage(int errCode) {
			String msg;
			
			switch (errCode) {
			case -1:	msg = null;
						break;
			case 68:	msg = "Please specify all mandatory fields.";
						break;
			case 76:
						msg = UserManager.getErrorMesg(76);
						break;
			case 69:	msg = "Please login into "+LxPortal.sPortalName+" portal.";
						break;
			case 72:	msg = "Login to remote server refused.\nReason: user "+userName+" doesn't exist.";
						break;
			case 73:	msg = "Login to remote server refused.\nReason: incorrect password.";
						break;
			case 74:	msg = "No permission to create or delete user.";
						break;
			default:	msg = "Error in logging into "+LxPortal.sPortalName+" portal.";
						break;
			}
		return msg;
	}
	
	/** Return	true	when server was not connected last.
	 *          false	otherwise
	 */
	public boolean serverNotResponding() {
		// Any status other than 1 or 2, including 0, counts as responding.
		boolean isDown = false;

		switch(iStatus) {
		case	1:	// Timed out
		case	2:	// No connection
					isDown = true; break;
		}
		return isDown;
	}
	
	/** Try to connect and login.
	 *  @return null on success, an error message otherwise
	 */
	public String doJustLogin(boolean connectIcon, int remoteFlag) {
		LxmpConnection lxmp;
		String lRemoteID, err = null;
		
		iStatus = 0;
		lxmp = new LxmpConnection(this);
		lxmp.setUserID(null);

		try {
			boolean bLogin = lxmp.openLxmpConnection();
			if (bLogin == false) err = lxmp.getConnectErrorMessage();
		} catch(UnknownHostException ue) {
			err = "Unknown remote host "+getRemoteHost();
		} catch(IOException ie) {
			// Try to obtain the reason of failure.
			err = ie.getMessage();
			iStatus = lxmp.getConnectStatus();
			// For status 2 the IOException text is kept; otherwise the connection supplies its own
			// message.
			if (iStatus != 2) err = lxmp.getConnectErrorMessage();
		} catch(Exception e) {
			e.printStackTrace();
			err = "Exception: "+e.getMessage();
		}
		if (err != null) return err;

		try {
			// Successful connection made, try to login..
			UserManager mng = new UserManager(lxmp);
			String srcInfo, flags = null;
			if (remoteFlag > 0) flags = "1";
			lRemoteID = mng.remoteLogin(userName, passWord, flags);
			if (lRemoteID == null) {
				String msg = getErrorMessage(mng.getErrorCode());
				if (msg == null) msg = "Logon to remote server denied.";
				lxmp.closeLxmpConnection();	// need to invalidate login
				return msg;
			}
			
			// For a local login, the stored password is replaced by its encrypted form and the
			// tree is marked for saving.
			if (remoteFlag <= 0) {
				srcInfo = mng.encryptedPassword();
				if (srcInfo == null) {
					String msg = getErrorMessage(mng.getErrorCode());
					if (msg == null) msg = "Unable to verify password.";
					lxmp.closeLxmpConnection();	// need to invalidate login
					return msg;
				}
				passWord = srcInfo;
				LxPortal.LxTreeChanged = true;
			}
			userID = lRemoteID;
			// The old connection is closed only once the new one is logged in.
			if (lxmpCon != null) lxmpCon.closeLxmpConnection();
			lxmpCon = lxmp;
			lxmpCon.setUserID(userID);

			if (connectIcon) {
				setConnectedIcons();
				FolderTree.repaintTree();
			}
		} catch(Exception e) {
			e.printStackTrace();
			err = "Exception: "+e.getMessage();
			if (lxmpCon != lxmp) {
				try {
					lxmp.closeLxmpConnection();
				} catch (Exception ce) {/* Connection already unusable */}
			}
		}
		
		return err;
	}

	/** Perform connection check; returns silently in case everything is ok.
	 *  @exception EpicException in case of an connection error with remote portal
	 */
	public void isServerUp() throws EpicException {
		LxmpConnection lxmp;
		
		// A separate probe connection, opened and closed at once; lxmpCon is never touched.
		lxmp = new LxmpConnection(this, true);
		try {
			if (!lxmp.openLxmpConnection()) throw new IOException(lxmp.getConnectErrorMessage());
			lxmp.closeLxmpConnection();
		} catch (UnknownHostException e) {
			throw new EpicException(e.getMessage());
		} catch (IOException e) {
			ServerInfo si = (siNew == null)?srvRef: siNew;
			// doLogin looks for "check if server is running" in this text to set status 2, so keep
			// the wording in step.
			String s = si.getHostAndPort()+ "- check if server is running and "+
									LxPortal.sPortalName+" components are started/active.";
			throw new EpicException(s);
		}
	}

	/** Is called to check if Remote Server is actually up, just to give the user
	 *  a correct impression of what is going on.
	 *  Problems are reported to the user (unless silent) and the icons are updated.
	 */
	public boolean isServerUpAndConnected(boolean checkServer, boolean silent) {
		// The server is probed only when logged in; a failed probe shows its dialog even when
		// silent is set.
		if (checkServer && userID != null) {
			try {
				isServerUp();
			} catch (EpicException e1) {
				MessageDialog.okMessage("Checking Remote Server",
							"EPIC exception: "+e1.getMessage());
				setNotConnectedIcons();
				return false;
			}
		}
		if (userID == null) {
			if (!silent) {
				String s = "Please connect to the server using rightclick 'Connect'.";
				if (lxmpCon != null) {
					if (lxmpCon.getConnectStatus() == 1) {
						s = "Server timed-out during last connect procedure.";
					} else {
						s = lxmpCon.getConnectErrorMessage();
					}
				}
				MessageDialog.okMessage(s);
			}
			setNotConnectedIcons();
			return false;
		} else {
			setConnectedIcons();
			return true;
		}
	}
	
	/** Disconnect from the remote portal.
	 */
	public void disconnect() throws java.io.IOException {
		// userID is cleared only when a connection exists, but the cache is reset in every case.
		iStatus = 0;
		if (lxmpCon != null) {
			userID = null;
			lxmpCon.closeLxmpConnection();
			setNotConnectedIcons();
			lxmpCon = null;
		}
		initRepCache();
	}
	
	public void finalize() {
		setServerReference(null);
		siNew = null;
	}

}
