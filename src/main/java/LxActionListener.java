/*
 * Declares what a tree pane offers the rest of the program: connection bookkeeping, duplicate-name
 * checks, undo recording, the current selection and channel, server connection handling, and
 * command dispatch. LsTopMenu passes unmatched menu and toolbar commands to doAction, hands undo
 * buttons to toggleUndoButton, and calls setInitialFocus to move focus to the tree.
 */
import java.util.Vector;

/** API to tree selector or Tree pane.
  */
public interface LxActionListener { 

  public boolean addExistingConnection(boolean completeAD, Folder folder);

  public void addToConnectionVector(Object o);

  public boolean checkDuplicateName(Folder folder, String name);

  /**
   * This overload also takes the parent folder that the name check is made against.
   */
  public boolean checkDuplicateName(Folder folder, String name, Folder parFold);

  public void addUndoAction(int stackMode, Object fromElem, String newText); 

  public boolean createNewConnection(boolean isDefault, Folder folder);

  public Folder addConnection(Profile connProfile, Folder parentFolder, LxmpConnection lxmpc);

  /**
   * LsTopMenu calls this with the command text already trimmed and lowercased.
   */
  public void doAction(String cmd);

  /**
   * Receives the toolbar button that fired the undo, so the tree pane can change its state.
   */
  public void toggleUndoButton(Object obSource);

  public OutPost getOutPost(LxFolder folder);

  public Vector getConnectionsList(int recur, Folder folder);

  public Vector getConnectionsList(Folder folder);

  public Vector getConnectionsList(String mach, int port);

  public Vector getConnectionsList(ServerInfo serverInfo);

  public Channel getCurrentChannel();

  public LxFolder getCurrentSelection();

  public ConnectionService getCurrentService(Folder folder);  // extract ConnectionService node

  public boolean isExists(Folder folder, String name);

  public void removeFromConnectionVector(Object o);
 
  public void setCurrentSelection(LxFolder folder);

  public void changeCurrentSelection(LxFolder folder);

  public void showNewFolder(LxFolder newfolder);

  public OutPost[] getTreeRemoteServers();

  public RepCache getRepCache(LxmpConnection lxmpc);

  public Vector getExistingConfigurations(String mustInclType, ServerInfo serverInfo);

  public LxmpConnection openLxmpConnection(Folder fold);

  public void closeCachedLxmpConnection();

  public boolean deleteFolderInTree(LxFolder folder, boolean actionIsRemove);

  public ConnectionFolder addNewConnection(Profile connProfile, Folder parentFolder, String objPath, boolean completeAD, LxmpConnection lxmpLogin);

  public ShareDetails getShareDetails();

  public void updateSharingData(String addToServer);

  public ComponentList getComponentList(Folder comp, LxmpConnection lxmpc);

  public void checkLockedFolders(boolean isExpand);

  /**
   * Called through LsTopMenu.focusOnTree when focus should move into the tree.
   */
  public void setInitialFocus();

  public String getFolderNameViaIdnumber(String idStr);
}
