import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.event.MenuListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener,
	ActionListener, FolderOpenerListener, LxActionListener, MenuListener, Runnable {
	
	private Container parentFrame;
	
	private Folder trash;
	
	private FolderTree ft;
	
	private Folder currentselection;
	
	private LxFolder lockedFolder;
	
	private eDesktopListener edl;
	
	protected LxmpConnection lxmpCon;
	
	private String lastOpenError;
	
	// Restore entries, each an Object[]:
	// index 0 = reference to LxFolder;
	// index 1 = restore string { "key##prev child index##old parent id##prev parent id" } 
	private Vector vRestore = new Vector();

	// All connection folders, and those currently in the trash
	private static Vector connectionslist;
	private static Vector connectionsInTrash;
	
	private LxUndoManager undoMgr = new LxUndoManager();
	
	private boolean isAnyDialogsOpened = false;
	
	private void doLogout() {
		if (this.edl != null) {
			if (this.edl.nrWindowsOpened() > 0) {
				this.edl.unloadAll(); 
			}
		}
		
		this.undoMgr.clearUndo();
		
		this.closeRemoteServers();
		
		// The logout is tried a second time after telling the user. A second failure is ignored so
		// that the logout still finishes.
		try {
			
			this.getDesktopListener().logoutFromTree(0);
			
		} catch (Exception xe) {
			this.OkMessage("Server connection lost.\nForced logout will be started.");
			try {
				
				this.getDesktopListener().logoutFromTree(0);
				
			} catch (Exception e) {
				;
			}
			
		}
		
	}
	
	public void doAction(String cmd) {
		boolean bReload = false;
		boolean bReloadRoot = false;
		Folder f = this.currentselection;
		
		// While a dialog is open every command is ignored.
		if (this.isAnyDialogsOpened) {
			return;
		}
		
		String cmdLower = cmd.toLowerCase();
		
		if (cmdLower.equals("save")) {
			this.saveProfile();
			
			return;
		}
		
		if (cmdLower.equals("exit") || cmdLower.equals("quit")) {

			if (LxPortal.LxTreeChanged) {
				if (this.YesNoMessage("Tree state is not saved. Do you want to save it now?")) {
					this.saveProfile();
					
				} else {
					LxPortal.LxTreeChanged = false;
					this.OkMessage("Tree changes not saved.");
					
				}
			}
			
			this.doLogout();
			
			return;
		}

		// checkLockedFolders runs only when the tree is unchanged, because a changed tree is saved
		// anyway. It can set the changed flag, which the next check reads.
		if (cmdLower.equals("save and exit") || cmdLower.equals("save and quit")) {
			if (!LxPortal.LxTreeChanged) {
				this.checkLockedFolders(false);
			}
			
			if (LxPortal.LxTreeChanged) {
				this.saveProfile();
			}
			
			this.doLogout();
			
			return;
		}
		
		if (cmdLower.equals("dump server files")) {
			LxmpConnection lxmpCon;
			LxmpConnection dumpLxmpCon = LxPortal.lxmpLogin;
			String downloadError = null;
			
			// A remote selection dumps the files of its OutPost's server. Without an OutPost or a
			// remote login the portal login is used.
			if (this.currentselection != null) {
				if (this.currentselection.isRemoteFolder()) {
				
					OutPost op = this.getOutPost(this.currentselection);
					
					if (op != null) {
						lxmpCon = op.getLxmpLoginRemote();
						if (lxmpCon == null) {
							lxmpCon = LxPortal.lxmpLogin;
						}
						
						dumpLxmpCon = lxmpCon;
					}
				}
			}
			
			Vector<String> errVect = new Vector<String>();
			Vector<String> mesgVect = new Vector<String>();
			
			String dumpName = LxmpUtils.dumpServerFiles(dumpLxmpCon, errVect, mesgVect);
			
			if (mesgVect.size() > 0) {
				for (int ix = 0; ix < mesgVect.size(); ix++) {
					LxmpUtils.ConsMesg((String)mesgVect.elementAt(ix));
				}
				
				mesgVect.removeAllElements();
			}
			
			if (dumpName == null) {
				String errorInfo = "Dumping server files failed";
				// The first collected error replaces the generic text.
				if (errVect.size() > 0) { 
					errorInfo = (String)errVect.elementAt(0);
					errVect.removeAllElements();
				}
				
				this.OkMessage(errorInfo);
				
			} else {
				boolean doAction = this.YesNoMessage("Debug files collected on server "
						+ dumpLxmpCon.getShortHostName() 
						+ ".\nDo you want to download file " + dumpName + "?");  
				
				if (doAction) {
					URLInfo urlInfo = new URLInfo("http", dumpLxmpCon.getIPAddress(), 
							dumpLxmpCon.getHostName(), dumpLxmpCon.getPort(), "/" + dumpName,
							dumpLxmpCon.isRemote());
					
					downloadError = NetworkUtilities.downLoad((Frame)this.parentFrame,
							urlInfo, true, dumpLxmpCon.getUserID(), dumpLxmpCon, dumpName);
					
					if (downloadError != null) {
						this.OkMessage("Download failed.\n" + "Details: " + downloadError);
					}
					
				}
			}
	
			return;
		}
		
		if (cmdLower.equals("empty trash")) {
			this.emptyTrash();

			return;
		}
		
		
		if (cmdLower.equals("recover trash")) {
			bReload = this.recoverTrash();
			
		} else if (cmdLower.equals("recover item")) {
			bReload = this.recoverItem(f, false);
			
		} else if (cmdLower.equals("weblink")) {
			bReload = this.addWebLink(f);
			
		} else if (cmdLower.equals("nt")) {
			bReload = this.addNTDocument(f);
			
		} else if (cmdLower.equals("unix")) {
			bReload = this.addUNIXDocument(f);
			
		} else if (cmdLower.equals("delete item")) {
			bReload = this.deleteFolder(f);
			
		} else if (cmdLower.equals("properties") 
				  || cmdLower.equals("show properties")) {
			
			this.showProperties(f);
			
		} else if (cmdLower.equals("folder")) {
			this.lockedFolder = null;
			if (this.createNewFolder(f) != null) {
				bReload = true;
			}
			
		} else if (cmdLower.equals("rename item")) {
			this.lockedFolder = null;
			bReload = this.renameItem(f);

		} else if (cmdLower.equals("delete")) {
			bReload = this.deleteFolder(f);
			
		} else if (cmdLower.equals("undo")) {
			bReload = this.undoMgr.undoAction(); 
			if (!bReload) {
				// Returning here also leaves a locked folder locked.
				return; // Do nothing
			}
			
		} else if (this.edl.nrWindowsOpened() > 0) {
			if (cmdLower.equals("cascade windows")) {
				this.edl.cascadeWins();

			} else if (cmdLower.equals("minimize all")) {
				this.edl.minimizeAll();
				
			} else if (cmdLower.equals("close all")) {
				this.edl.unloadAll();
				
			}
			
			return;
		}
		
		if (this.lockedFolder != null) {
			this.unlockFolder(this.lockedFolder);
		}
		
		// Marks the tree as changed so exit asks to save it.
		if (bReload) {
			LxPortal.LxTreeChanged = true;
			this.ft.reload(f);
			this.ft.expandLxFolder(f);
		}
		
		if (bReloadRoot) {
			this.ft.reload(this.ft.getRoot());
		}
	}

	/**
	 * Skips the trash folder itself and checks only type 13 items. A match is the same name and
	 * port, or the same IP address and port.
	 */
	public boolean isNamedItemIsInTrash(String name, String ipAddress, int port) {
		boolean bRet = false;
		LxFolder connectFolder;
		
		Enumeration e = this.trash.breadthFirstEnumeration();
		if (e.hasMoreElements()) {
			e.nextElement();
		}
		
		while(e.hasMoreElements()) {
			connectFolder = (LxFolder)e.nextElement();
			
			if (((Folder)connectFolder).getFolderType() != 13) {
				continue;
			}
			
			if (name.equalsIgnoreCase(connectFolder.lxFolderName) && connectFolder.getRemotePort() == port) {
				bRet = true;
				break;
			}
			
			if (ipAddress == null || !ipAddress.equalsIgnoreCase(((Folder) connectFolder).getIPAddress())) {
				continue;
			}
			
			if (connectFolder.getRemotePort() == port) {
				bRet = true;
				break;
			}
			
		}
		
		return bRet;
	}
	
	/**
	 * Returns null when no OutPost is found. Otherwise element 0 is the OutPost, "login needed" is
	 * added when it was not connected, and "login failed" after a failed auto login, so a size of
	 * 3 means unusable and a size above 1 means this call had to log in.
	 */
	private Vector findOutPost(LxFolder f, boolean autoLogin) {
		OutPost op = null;
		String retLogin;
		Vector<Object> vRet = null;
		
		LxFolder prev = f.getPrevParent();
		if (prev == null) {
			prev = f;
		}
		
		// The walk prefers the previous parent over the tree parent, so items in the trash still
		// reach the OutPost they were moved from.
		while (prev != null) {
			if (prev instanceof OutPost) {
				break;
			}
			
			if (prev.getPrevParent() != null) {
				prev = prev.getPrevParent();
			} else {
				prev = (LxFolder)prev.getParent();
			}
			
		}
		
		op = (OutPost)prev;
		if (op == null) {
			LxmpUtils.DebgMesg("++ findOutPost [op == null]: f = " + f.lxFolderName);
			return null;
		}
		
		vRet = new Vector();
		vRet.addElement(op);
		
		if (op.isServerUpAndConnected(false, true)) {
			return vRet; // op is still connected and running, return op
		} else {
		
			vRet.addElement("login needed");
			
			if (!autoLogin) {
				return vRet;
			}
			
			retLogin = op.doJustLogin(false, 1);
			
			if (retLogin != null) {
				vRet.addElement("login failed");
					
			}			
		}
		
		return vRet;
	}
	
	public OutPost getOutPost(LxFolder f) {
		
		if (f == null) {
			f = this.currentselection;
		}
		
		Vector vOp = findOutPost(f, false);
		
		if (vOp == null) {
			return null;
		}
		
		return (OutPost)vOp.elementAt(0);
	}

	private boolean openRemoteConnection(LxFolder f, OutPost op, boolean doLxmpConnect) {
		OutPost curOut = op;
		boolean bRet = true;
		
		if (curOut == null) {
			Vector vOp = findOutPost(f, true);
 
			// A size of 3 means the automatic login failed. In that case lastOpenError is not
			// updated.
			if (vOp == null || vOp.size() == 3) {
				bRet = false;
			}
			else {
				curOut = (OutPost) vOp.elementAt(0);
			}
		} else if (!curOut.isServerUpAndConnected(false, true)) {
			// log in again
			this.lastOpenError = curOut.doJustLogin(false, 1);
			
			if (this.lastOpenError != null) {
				bRet = false;
			}
		}
		
		if (bRet) {
			
			this.newServerConnection(curOut);
			
			if (doLxmpConnect && this.lxmpCon.isClosed()) {
				bRet = false;
				
				// Opening is only tried when the connect status is 0. If the open throws, bRet
				// stays false and the exception text is replaced by the connection's own error
				// message below.
				if (this.lxmpCon.getConnectStatus() == 0) {
					try {
						bRet = this.lxmpCon.openLxmpConnection();
					} catch (Exception e) {
						String t = e.getMessage();
						
						if (t == null) {
							t = "Undefined exception";
						} else {
							t = "Exception: " + t;
						}
						
						this.lastOpenError = t;   
					}
				}
				
				if (!bRet) {
					this.lastOpenError = this.lxmpCon.getConnectErrorMessage();
				}
				
			}
		}
		
		return bRet;
	}
	
	private void deleteConnectionPermanently(ConnectionFolder conFolder) {
		if (TestTree.connectionslist.contains(conFolder)) {
			TestTree.connectionslist.removeElement(conFolder);
		}
		
		if (TestTree.connectionsInTrash.contains(conFolder)) {
			TestTree.connectionsInTrash.removeElement(conFolder);
		}
	}
	
	/**
	 * Deletes permanently a connectionfolder from the portal.
	 * @param conFolder
	 */
	private void deleteConnectionFolder(ConnectionFolder conFolder, boolean isFullTrashDelete) {
		// Only folders of type 4 are handled. The server profile is deleted only when the current
		// profile owns it, or when both owner and profile are "default". The folder is removed
		// from the static lists in every case.
		if (conFolder.getFolderType() != 4) {
			return;
		}
		
		boolean isAGoodDelete = false;
		
		String folderOwner = conFolder.getFolderOwner();
		if (folderOwner.equalsIgnoreCase(LxPortal.PROFILE)) {
			isAGoodDelete = true;
		} else if (LxPortal.PROFILE.equalsIgnoreCase("default") 
			&& folderOwner.equalsIgnoreCase("default")) {
			isAGoodDelete = true;
		}
			
		if (isAGoodDelete) {
			try {
				this.deleteConnectionProfile(conFolder);
			
			} catch(Exception e1) {
			
				String t = LxmpUtils.getExceptionText(e1);
				
				// During a full trash delete errors are only logged, so one failure does not raise
				// a dialog per item.
				if (isFullTrashDelete) {
					LxmpUtils.DebgMesg("Failed to delete connection " + conFolder.lxFolderName + " [" + t + "]");
				} else {
						this.OkMessage("Failed to delete connection " + conFolder.lxFolderName + ".\n" + t);
				
				}
			}	
		
		}
		
		this.deleteConnectionPermanently(conFolder);
	}

	/**
	 * Walks from f through the caller's enumeration and collects only items on f's host and port.
	 * Each one is marked 1 when it still needs a server delete and 2 when it is removed locally
	 * only.
	 */
	private Vector fetchRemoteActions(Enumeration e, LxFolder f) {
		
		boolean bRemoteDelete;
		
		Vector vRet = new Vector();
		
		LxFolder lxf = f;
		
		String remoteHost = lxf.getRemoteHost();
		int remotePort = lxf.getRemotePort();
		
		while(lxf != null) {
			if (lxf.iDeleteDone == 0) {
				bRemoteDelete = false;
				if (remotePort == lxf.getRemotePort()
					&& remoteHost.equalsIgnoreCase(lxf.getRemoteHost())) {
					
					// We need this information to decide if we have to remove the folder
					// from our profile or we just can delete the remote instance
					boolean isOurProfile = ((Folder)lxf).getFolderOwner().equalsIgnoreCase(LxPortal.PROFILE);
					if (lxf instanceof ConnectionFolder) {
						ConnectionFolder cf = (ConnectionFolder)lxf;
						// Only connections of type 0 owned by the current profile are deleted on
						// the server. Connections owned by other profiles are just dropped from
						// the static lists.
						if (cf.getConnectionType() == 0) {
							if (isOurProfile) {
								vRet.addElement(lxf);
								bRemoteDelete = true;
							} else {
								this.deleteConnectionPermanently(cf);
							}
						}
					} else if (lxf instanceof Channel) {
						Channel ch = (Channel)lxf;
						if (ch.getChannelType() == 4) {
							if (isOurProfile) {
								vRet.addElement(lxf);
								bRemoteDelete = true;
							}
						}	
					} else if (lxf instanceof Configuration) {
						// Only delete existing files when we are its owner
						Configuration conf = (Configuration)lxf;
						if (conf.isOwnerOfServerFile()) {
							vRet.addElement(lxf);
							bRemoteDelete = true;
						}
					} else if (lxf instanceof OutPost) {
						// Drop the server info of the outpost
						LxPortal.removeServerInfo(lxf.srvRef);
					}
					
					// 1 = deleted on the remote server, 2 = removed locally only
					lxf.iDeleteDone = bRemoteDelete ? 1 : 2;
					
				}
				
			}
			
			lxf = null;
			if (e.hasMoreElements()) {
				lxf = (LxFolder)e.nextElement();
			}
		}			

		return vRet;
	}
	
	/**
	 * Returns the error only when it was not already shown, that is when no dialog title is given.
	 */
	private String deleteConfiguration(LxFolder lxf, String dialogTitle) {
		String errorMesg = null; 
		Configuration conf = (Configuration)lxf;
		
		if (conf.isOwnerOfServerFile()) {
			errorMesg = conf.deleteConfiguration(this.lxmpCon);
			
			if (errorMesg != null && dialogTitle != null) {
				// Report the error when a dialog title is given
				MessageDialog.okMessage(dialogTitle, errorMesg);
				
				// We already reported. Don't return this string
				errorMesg = null;
			}
			
		}
		
		return errorMesg;
	}
	
	/**
	 * Empties vRemote and drops connection folders from the static lists even though the server
	 * delete did not happen. Only folders owned by the current profile are listed to the user.
	 */
	private void showUndeletedFolders(Vector vRemote, String servInfo, String mesg) {
		boolean isAGoodDelete;
		String folderName;
		String conList = "";
		
		for (int ix = 0; ix < vRemote.size(); ix++) {
			LxFolder lxf = (LxFolder)vRemote.elementAt(ix);
			
			if (lxf instanceof ConnectionFolder) {
				if (TestTree.connectionslist.contains(lxf)) {
					TestTree.connectionslist.removeElement(lxf);
				}
				if (TestTree.connectionsInTrash.contains(lxf)) {
					TestTree.connectionsInTrash.removeElement(lxf);
				}	
			}
			
			isAGoodDelete = false;
			
			String folderOwner = ((Folder)lxf).getFolderOwner();
			if (folderOwner.equalsIgnoreCase(LxPortal.PROFILE)) {
				isAGoodDelete = true;
			} else if (LxPortal.PROFILE.equalsIgnoreCase("default") 
				&& folderOwner.equalsIgnoreCase("default")) {
				isAGoodDelete = true;
			}
			
			if (isAGoodDelete) {
				folderName = lxf.lxFolderName;
				conList += folderName + "\n";

			}
		}
		
		vRemote.removeAllElements();
		
		if (conList.length() <= 0) {
			return;
		}
		
		MessageDialog.unhandledExceptionMessage("Folder(s) not deleted on " + servInfo + ".\n" +
				"Reason: " + mesg + "\n" +
				"Click Details for folder list.",
				conList, false);
	}
	
	/**
	 * The first entry decides the server for the whole batch, so vRemote must not be empty and
	 * must hold items from one host and port.
	 */
	private void deleteRemoteFolders(Vector vRemote, String dialogTitle, boolean isFullTrashDelete) {
		
		LxFolder f = (LxFolder)vRemote.elementAt(0);
		
		String servInfo = f.getRemoteHost() + ":" + f.getRemotePort();
		
		Vector vOp = findOutPost(f, true);
		
		if (vOp == null || vOp.size() == 3) {
			this.showUndeletedFolders(vRemote, servInfo, "remote server cannot be accessed");
			
		} else {
			LxFolder lxf;
		
			OutPost op = (OutPost) vOp.elementAt(0);
			
			boolean bOpen = this.openRemoteConnection(f, op, true);
			
			if (!bOpen) {
				// open error
				this.showUndeletedFolders(vRemote, servInfo, "login to remote server denied");
				
			} else {
				for (int ix = 0; ix < vRemote.size(); ix++) {
					lxf = (LxFolder)vRemote.elementAt(ix);
					
					if (lxf instanceof ConnectionFolder) {
						this.deleteConnectionFolder((ConnectionFolder)lxf, isFullTrashDelete);
					
					} else if (lxf instanceof Channel) {
						Plan plan = ((Channel)lxf).getChannelPlan();
						
						if (plan != null) {
							plan.setLxmpConnection(this.lxmpCon);
							
							if (plan.validateOutPost(op, dialogTitle)) {
								String rc = plan.deleteFullPlan(op, null, dialogTitle);
								if (rc != null && rc.length() > 0) {
									MessageDialog.okMessage(dialogTitle, "Error while deleting " +
																lxf.lxFolderName + "\n" + rc);
								}
							}
						}
				
					} else if (lxf instanceof Configuration) {
						// Only delete existing files when we are its owner
						this.deleteConfiguration(lxf, dialogTitle);
					}
					
				} 
		
			}
			
			this.resetConnection(op);
			
			// Disconnects only when findOutPost had to log in here, which leaves a connection that
			// was already open running.
			if (vOp.size() > 1) {
				try {
					op.disconnect();
				} catch (Exception e) {
					;  // ignore here
				}
			}
			
			vRemote.removeAllElements();
		}
		
	}
	
	/**
	 * Runs rounds until no unmarked remote item is left. Each round marks local items with 1,
	 * hands the first unmarked remote item to fetchRemoteActions, and deletes that server's batch
	 * in one connection.
	 */
	public void emptyTrash() {
		String allExceptions = new String();
		boolean bNextRound = true;
		LxFolder lxf;
		Vector vRemote = null;
		String dialogTitle = "Empty Recycle Bin";
		
		while (bNextRound) {
			
			bNextRound = false;
			
			Enumeration e = this.trash.breadthFirstEnumeration();
			if (e.hasMoreElements()) {
				e.nextElement();
			}
			
			while(e.hasMoreElements()) {
				lxf = (LxFolder)e.nextElement();
				
				if (lxf.iDeleteDone != 0) {
					continue;
				}
				
				if (lxf.isRemoteFolder()) {
					
					bNextRound = true;
					
					// This consumes the rest of the enumeration, so the loop must break and
					// restart with a fresh enumeration. The item itself always matches its own
					// host and port and gets marked, so every round makes progress.
					vRemote = this.fetchRemoteActions(e, lxf);
					
					break;		
				}
			
				lxf.iDeleteDone = 1;
				
			} 
			
			if (vRemote != null && vRemote.size() > 0) {
				this.deleteRemoteFolders(vRemote, dialogTitle, true);
	
				// Needed when bNextRound == true
				vRemote = null;
			}
				
		}			
	
		// Second pass: remove the items of the trash
		Enumeration e = this.trash.breadthFirstEnumeration();
		if (e.hasMoreElements()) {
			e.nextElement();
		}
		
		while(e.hasMoreElements()) {
			
			lxf = (LxFolder)e.nextElement();
			
			try {
				this.ft.removeShortcut(lxf);
				
				int iDeleteDone = lxf.iDeleteDone;
				// A mark of 1 falls through to the type-specific delete below, while 2 skips it
				// except for connection folders. The mark is reset to 0 either way so a later pass
				// starts clean.
				if (iDeleteDone > 0) {
					
					lxf.iDeleteDone = 0;
					
					if (iDeleteDone > 1) {
						if (lxf instanceof ConnectionFolder) {
							this.deleteConnectionFolder((ConnectionFolder)lxf, true);
						}
						continue;
						
					}
				}
				
				if (lxf instanceof ConnectionFolder) {
					this.deleteConnectionFolder((ConnectionFolder)lxf, true);
				
				} else if (lxf instanceof Channel) {
					Channel ch = (Channel)lxf;
					if (ch.getChannelType() == 4) {
						Plan plan = ch.getChannelPlan();
							
						if (plan != null) {
							
							this.openLxmpCon(lxf);

							plan.setLxmpConnection(this.lxmpCon);
							
							String rc = plan.deleteFullPlan(null, null, dialogTitle);
							if (rc != null && rc.length() > 0) {
								MessageDialog.okMessage(dialogTitle, "Error while deleting " +
																			lxf.lxFolderName + "\n" + rc);
							}
						}
					}
				
				} else if (lxf instanceof Configuration) {
					// Only delete existing files when we are its owner
					this.deleteConfiguration(lxf, dialogTitle);
				}
				
			} catch(Exception E1) {
				allExceptions += E1.getMessage();
				E1.printStackTrace();
				MessageDialog.okMessage("++ emptyTrash: " + allExceptions);				
			}
			
		}			
		
		if (allExceptions.length() != 0) {
			MessageDialog.unhandledExceptionMessage("Unhandled exception occurred.\nClick Details for more information.", 
				allExceptions, false);
		}
		
		// Remove the undo actions of all trash items
		Enumeration eTrash = this.trash.breadthFirstEnumeration();  
		if (eTrash.hasMoreElements()) {
			eTrash.nextElement();  // skip the trash folder itself
		}
		while(eTrash.hasMoreElements()) {
			lxf = (LxFolder)eTrash.nextElement();
			
			// Type 13 items also drop their registered server info.
			if (((Folder)lxf).getFolderType() == 13) {
				LxPortal.removeServerInfo(lxf.srvRef);
			}
			
			this.undoMgr.removeUndo(lxf, -1, -1);
		}
		
		this.trash.removeAllChildren();
		
		if (TestTree.connectionsInTrash.size() > 0) {
			TestTree.connectionsInTrash.removeAllElements();
		}
		
		this.ft.reload(this.trash);
		
		// Saved at once, because the server objects are already gone and the profile must not keep
		// the removed items.
		this.saveProfile();
		
		if (LsPars.DEBUG_MODE) {
			LxmpUtils.DebgMesg("deleteFolderInTree: #connectionslist    = " + TestTree.connectionslist.size());
		}
	
	}
	
	/**
	 * Matches an entry whose restore string is exactly the id or begins with id + "##". So "17"
	 * finds "17##0##3##3" but not "170##0##3##3". A parent that has no restore entry resolves to
	 * null.
	 */
	private LxFolder getFolderViaRestoreList(String oldParentId) {
		LxFolder lxf = null;
		String key = oldParentId + "##"; 
		
		for (int ix = 0; ix < this.vRestore.size(); ix++) {
			Object[] obj = (Object[])this.vRestore.elementAt(ix);
			String old = (String)obj[1];
			if (old.equals(oldParentId) || old.startsWith(key)) {
				lxf = (LxFolder)obj[0];
				break;
			}
		}
		
		return lxf;
	}

	private void buildTree(LxmpConnection lxmpCon, String filename, Folder root) {
		Element e;
		Node c;
		
		LxPortal.statusShow("Creating tree from configuration");
		
		LxmpUtils lx = new LxmpUtils();

		boolean bRead = lx.parseFile(null, filename, true);
		
		if (bRead) {
			e = lx.elem;
			if (e != null) {
				NodeList lxList = e.getChildNodes(); 
				if (lxList != null) {
					for (int ix = 0; ix < lxList.getLength(); ix++) {
						c = lxList.item(ix);
						if (c.getNodeType() == Node.ELEMENT_NODE) {
							this.fillParameters(c, root);
						}
					}
				}
			}
			
		} else {
			this.OkMessage(lx.sError);
		}

		
		// Items restored from the trash have entries in the vRestore Vector
		// index 0: reference to lxf
		// index 1: "key##child index##old parent id##prev parent id"
		if (this.vRestore.size() > 0) {
			for (int ix = 0; ix < this.vRestore.size(); ix++) {
				Object[] 	obj = (Object[])this.vRestore.elementAt(ix);
				Folder 		f = (Folder)obj[0];  
				String 		old = (String)obj[1];
				String 		prev;
				int     iX = 0;
				LxFolder	oldp = null;
				LxFolder	preP = null;
				
				// "##" is used as a set of delimiter characters, so each '#' separates tokens and
				// empty tokens are skipped. For example, "12##2##5##5" yields key 12, index 2, old
				// parent 5 and previous parent 5, and the previous parent then reuses the old
				// parent lookup.
				StringTokenizer st = new StringTokenizer(old, "##");
				
				int iEnd = st.countTokens();
				// Entries with fewer than four tokens are ignored and keep their current links.
				if (iEnd >= 4) {
					
					LxmpUtils.DebgMesg("++ iX = " + ix + "; f = " + f.lxFolderName + "; id = " + f.getIdNumber() + "; old = " + old);
					
					String oldName = st.nextToken();
						
					prev = st.nextToken();
					// A value of "0" means index 0 or no parent.
					if (!prev.equals("0")) {
						iX = Integer.parseInt(prev);
					}
					
					// Ids of the old and the previous parent
					String oldParentId = st.nextToken();
					String prevParentId = st.nextToken();
					
					f.setPrevIndex(iX);
					
					if (!oldParentId.equals("0")) {
						oldp = getFolderViaRestoreList(oldParentId);
					}
					
					f.setOldParent(oldp);
					
					if (!prevParentId.equals("0")) {
						if (!prevParentId.equals(oldParentId)) {
							preP = getFolderViaRestoreList(prevParentId);
						} else {
							preP = oldp;
						}
					}
					
					f.setPrevParent(preP);
				}
			}
		}
		
	}
	

}
