import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.event.MenuListener;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applet that builds the folder tree from XML, creates connection services and monitors for
 * connection folders, and puts trashed folders back into place.
 */
public class TestTree extends eSwingApplet
    implements LxTreeListener, LxRightClickListener, ActionListener,
               FolderOpenerListener, LxActionListener, MenuListener, Runnable
{

  private Container parentFrame;

  private AppletContext aplc;
  private Folder trash;

  private String owner;
  private Folder currentselection;

  protected LxmpConnection lxmpCon;
  /**
   * Static, so every TestTree loaded by the same class loader shares one list. Entries are read as
   * ConnectionFolder.
   */
  private static Vector connectionslist;
  /**
   * Only ConnectionFolder entries from this list are used.
   */
  private static Vector connectionsInTrash;

  // Set once a "CompoList" node has been processed; later "Xmlapp" nodes are then skipped.
  private boolean bSkipXmlApp = false;

  private RemoteServers rmtSrvrs;

  private LxUndoManager undoMgr = new LxUndoManager();

  private ShareDetails sharedetails;

  /**
   * Builds the subtree below fldr from nde, which must be a "folder" element with children; any
   * other node returns fldr with only its opener set. Returns the folder to attach, or null when a
   * process step abandons it.
   */
  private Folder fillParameters(Node nde, Folder fldr) {
    Node child = null;
    Folder newfldr=null;

    fldr.setOpener(aplc);
    fldr.setOpenerListener(this);

    if (nde.getNodeName().equals("folder") && nde.hasChildNodes()) {
      NodeList children = nde.getChildNodes();
      for (int i=0;i < children.getLength();i++){
        child = children.item(i);
        String nodename = child.getNodeName();
        if (nodename.equals("folder")) {
          String name2 = null;
          String folderAttr=null;
          NamedNodeMap childAttributes = null;
          int folderID=-1;
          childAttributes = child.getAttributes();
          if (childAttributes !=null) {
            Node idnode;
            idnode=childAttributes.getNamedItem("type");
            if (idnode !=null) {
              name2=idnode.getNodeValue();
              if (name2 != null) {
                folderID = Integer.parseInt(name2);
              }
            }
            idnode=childAttributes.getNamedItem("attr");
            if (idnode !=null) {
              folderAttr=idnode.getNodeValue();
            }
            if (folderAttr == null) {
              folderAttr = "";
            }
          }

          // A missing type attribute leaves folderID at -1, so the entry is skipped, as is type
          // 11.
          if (folderID<0) continue;

          if (folderID == 11) continue;

          // Type 12 reuses the shared remote-servers root, and type 13 builds an outpost from the
          // attr string.
          if (folderID == 12) {
            newfldr = rmtSrvrs.getRoot();
          }
          else if (folderID == 13) {
            // StringTokenizer treats each '#' as a delimiter. The attr holds outAlias, host, port
            // and hostAlias, plus an optional fifth token. With fewer than four tokens no outpost
            // is built.
            StringTokenizer st = new StringTokenizer(folderAttr,"###");
            String hostAlias = null, host = null, outAlias = null;
            String friendy = null;
            int port;
            OutPost post = null;
            boolean wasAllowed;

            if (st.countTokens() >= 4) {

              outAlias = st.nextToken();
              host = st.nextToken();
              port = Integer.parseInt(st.nextToken());
              hostAlias = st.nextToken();
              if (st.hasMoreTokens()) {
                friendy = st.nextToken();
              }

              post = new OutPost( hostAlias, host, port, outAlias,
                                  friendy, null);
              // The default-connection flag is saved, cleared while the outpost initialises, and
              // restored once the outpost is registered.
              wasAllowed = LxPortal.isDefaultConnectionAllowed;
              LxPortal.isDefaultConnectionAllowed = false;       // no default connection while the outpost is set up
              post.initConnectedState(true);

              rmtSrvrs.addOutPost(post);
              undoMgr.removeUndo(post, -1, -1);
              LxPortal.isDefaultConnectionAllowed = wasAllowed;

              newfldr = post;
            }
          }
          else {
            newfldr=initFolderByType(folderID, fldr, folderAttr);
          }

          if (newfldr == null) {
             continue;       // skip this entry
          }

          // Copy the parent's server info when the new folder has none, and always under a remote
          // folder, so a remote subtree points at one server.
          if (newfldr.srvRef == null 
           || fldr.bIsRemoteFolder) {
            newfldr.copyServerInfo(fldr);
          }
          newfldr.setFolderOwner(fldr.getFolderOwner());
          // Fills the new folder's own children. A null result means its subtree was abandoned, so
          // it is not attached.
          newfldr = fillParameters(child, newfldr); // call the method recursively
          if (newfldr != null) 
          {
            fldr.addChild(newfldr);
            if ( newfldr instanceof OutPost )
              ((OutPost) newfldr).setNotConnectedIcons();
          }
        }

        if (child.getNodeType() == Node.ELEMENT_NODE) { // element nodes only
          // The process name comes from the element's first child. An "Xmlapp" name after a
          // "CompoList" was seen ends this subtree with null.
          String process = (child.getFirstChild()).getNodeValue() ;
          if (bSkipXmlApp && process.equals("Xmlapp")) {
            return null;
          }
          newfldr = switchProcess(child, nodename, process, fldr);
          // A null from switchProcess abandons the whole folder: null goes back to the caller,
          // which then does not attach it.
          if (newfldr == null) {

            if (process.equals("CompoList")) {
              bSkipXmlApp = true;        // flag the difference to other processing
            }
            return null;
          }
          // Later children and the return value use the folder switchProcess gave back.
          fldr=newfldr;
        }
      }
    }


    return fldr;
  }

  /**
   * Collects the non-null monitor questions found by a depth-first walk of folder.
   */
  public static Vector getQuestionsFromProfile(LxFolder folder){
    Vector quesVector = new Vector();
    Enumeration connMons = folder.depthFirstEnumeration();
    while (connMons.hasMoreElements()){
      LxFolder cmFolder = (LxFolder)connMons.nextElement();
      if (cmFolder instanceof ConnectionMonitor) {
        String quest = ((ConnectionMonitor)cmFolder).getMonitorQuestion();
        if (quest !=null) quesVector.addElement(quest);
      }
    }
    return quesVector;
  }
/**
 * Create the Connection monitors for a connection folder
 * @param cn the connection folder
 * @return a vector of connection monitors not yet present in the tree
 *
 */
  private Vector getConnectionMonitors(ConnectionFolder cn){
    ConnectionMonitor[] cms = null;
    Vector vec = new Vector();
    Profile prf = cn.getConnectionProfile();

    try {
       openLxmpCon(cn);
       parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
       cms = RepositoryReader.getConnectionMonitors(cn.getConnectionProfile(),owner,lxmpCon);
       parentFrame.setCursor(LxPortal.LxCursor);
       closeCachedLxmpConnection();
    } catch(Exception e){
       OkMessage(e.getMessage()+"open lxmpconnection");
    }
    // A failed read is reported and leaves cms null, so the caller gets null rather than an empty
    // vector.
    if (cms == null) {
      return null;
    }
    initialiseConnectionMonitors(cms,prf);
    vec = convertArrayToVector((Object[])cms);
    //Now filter duplicates
    //This happens when there are questions already in the tree
    Enumeration connMons = cn.depthFirstEnumeration();
    while (connMons.hasMoreElements()){
      LxFolder cmFolder = (LxFolder)connMons.nextElement();
      if (cmFolder instanceof ConnectionMonitor) {
         String quest = ((ConnectionMonitor)cmFolder).getMonitorQuestion();
         // Only the first case-insensitive match per existing monitor is removed.
         for (int i=0; i<vec.size(); i++) {
            ConnectionMonitor cmn = (ConnectionMonitor)vec.elementAt(i);
            if (quest.equalsIgnoreCase(cmn.getMonitorQuestion())) {
               vec.removeElementAt(i);
               break;
            }
         }
      }
    }
    // Monitors under a remote connection take its server info.
    if (cn.isRemoteFolder()) 
    {
      for ( int l = 0; l < vec.size(); l++)
      {                                               // fill for remote trees
        LxFolder newRemLnks = (LxFolder) vec.elementAt(l);
        newRemLnks.copyServerInfo(cn);
      }
    }

    return vec;
  }





/**
 * - takes the monitor vector
 * - for each monitor:  <br>
 *    - check if enabled         <br>
 *    - not -> monitor is left out     <br>
 *  returns the enabled monitors in a new vector, with a leading "error"
 *  entry if any were left out                                 <br>
 *  Messages about left-out monitors are optional.<br>
 **/
    private Vector filterBadNodes(Vector cms, Profile prf, boolean showMesg, int recurs) {                                   /***** to filter the  bad connection monitors */

       // Example: three services with the second disabled give ["error", first, third]. Callers
       // must test element 0 for a String before casting.
       Vector goodNodes = new Vector();
       for(int i=0;i < cms.size();i++) {                                       //  Bad monitoring nodes are removed
         ConnectionService cn = (ConnectionService) cms.elementAt(i);                                            //gets a cm
         if (!cn.getOpenEnabled()) {
           if (showMesg) ppAbsentMesg(recurs, prf, cn.getPlanName());          //  tell this problem to user
         }
         else {
            goodNodes.addElement(cn);
         }
      }
                 //############################################################
                 //  a leading "error" entry marks that nodes were left out
                 //############################################################
      if (cms.size() > goodNodes.size()) goodNodes.insertElementAt("error", 0);

      return goodNodes;
    }

/**
 * Create the ConnectionService folders for a connection folder
 *
 * @param recurs 1 for question groups, otherwise connection services
 * @param showMesg whether messages are shown to the user
 * @param cConnServices not used
 * @param conFld The Connection Folder
 * @param lxCon LxmpConnection Object
 * @return a vector of connection services
 *
 */
  private Vector getConnectionServices(int recurs, boolean showMesg,
                          ComponentList cConnServices, ConnectionFolder conFld, LxmpConnection lxCon) {

    String errmessage = null, type = "connection services";
    ConnectionService[] connServices = null;
    Vector vec = new Vector();
    Profile prf = conFld.getConnectionProfile();

    try {
       ComponentList component = getComponentList(conFld, lxCon);

       if (recurs == 1) {
         type ="question groups";                      // only used in messages
         connServices = component.getMonitorGroupsByTemplateAndType(prf.getProfileTemplate(),prf.getProfileType());
       }
       else {
         connServices = component.getConnectionServicesByTemplateAndType(prf.getProfileTemplate(),prf.getProfileType());
       }

       if (connServices == null) {
         if (showMesg)
             OkMessage( "No " + type + " found for this connection");
         return null;
       }

       //====================================================
       // check if the Question Group was already in the trash
       //====================================================
       Enumeration enumList = trash.breadthFirstEnumeration();

       // The first element is the trash root and is skipped. The rest are trashed folders, kept
       // when their previous parent is conFld.
       if (enumList.hasMoreElements()) {
            enumList.nextElement();
         }
       Vector vecToSearch = new Vector();

       while (enumList.hasMoreElements()) {
              LxFolder lxfld = (LxFolder)enumList.nextElement();

              LxFolder lnfldr = lxfld.getPrevParent();
              if ((lnfldr != null) && (lnfldr.equals(conFld))) {
                vecToSearch.addElement(lxfld);
              }
          }

          if (vecToSearch.size() >= 0) {
              for (int elm = 0; elm < vecToSearch.size(); elm++) {

                   String elName = ((ConnectionService)vecToSearch.elementAt(elm)).lxFolderName;

                   for (int m = 0; m < connServices.length; m++ ) {

                      // A trashed entry with the same name, ignoring case, blanks the matching
                      // service. A one-entry result then yields null.
                      if (connServices[m].lxFolderName.equalsIgnoreCase(elName)) {
                          if (showMesg)
                            OkMessage("Entry " + elName + " skipped.\n" + "Similar object already present in Recycle Bin.");

                          if (connServices.length == 1)
                            return null;

                          connServices[m] = null;
                      }
                   }
              }
          }

       initialiseConnectionServices(connServices,prf,recurs,lxCon);
       vec=convertArrayToVector((Object[])connServices);
       vec=filterBadNodes(vec,prf,showMesg,recurs);
       // filterBadNodes puts a String marker at index 0 when it dropped disabled entries. It is
       // removed here so the later casts to ConnectionService hold, and an empty remainder gives
       // null.
       if ((vec.size() > 0) && (vec.elementAt(0) instanceof String)) {
         vec.removeElementAt(0);
         if (vec.size() <= 0) return null;
       }

      int cnSize = vec.size();
         //Now filter duplicates
                //This happens when there are services already in the tree
      Enumeration connSrv = conFld.depthFirstEnumeration();
      while (connSrv.hasMoreElements()) {
         LxFolder cnFolder = (LxFolder)connSrv.nextElement();
         if (cnFolder instanceof ConnectionService) {
            String quest = cnFolder.lxFolderName;
            for (int i=0; i<vec.size(); i++) {
               ConnectionService cmn = (ConnectionService)vec.elementAt(i);
               if (quest.equalsIgnoreCase(cmn.lxFolderName)) {
                   vec.removeElementAt(i);
                   break;
               }
            }
         }
      }

      // z counts services dropped as already in the tree. For example, cnSize 5 with 2 present
      // leaves 3 and reports 2 skipped.
      int z = cnSize - vec.size();
      if ( z > 0 ) {

        if (vec.size() <= 0) {
          if (showMesg)
                  OkMessage("All defined " + type + " already present in tree");
          return null;
        }
        else {
          if (showMesg)
              OkMessage("Some " + type + " already present in tree [" + z + " was/were skipped]");
        }
      }

      if (conFld.isRemoteFolder()) {                    // fill for remote trees
         for ( int l = 0; l < vec.size(); l++) {

           LxFolder newRemLnks = (LxFolder) vec.elementAt(l);

           newRemLnks.copyServerInfo(conFld);
         }
      }

    }
    catch (Exception e) {
      // Failures always yield null. The message and stack trace appear only when showMesg is set,
      // using the class name when the exception has no message.
      if (showMesg) {
        errmessage=e.getMessage();
        if (errmessage == null) errmessage = e.getClass().getName();
        e.printStackTrace();
        OkMessage("Error during getConnectionServices().\nDetails: " + errmessage);
      }
      vec = null;
    }
    return vec;
  }

  public ShareDetails getShareDetails() {

    return sharedetails;
  }

  public RepCache getRepCache(LxmpConnection cn) {

    RepCache repc=null;
    OutPost out = cn.getOutPost();
    // Connections without an outpost share the portal-wide cache. Each outpost gets its own cache,
    // created on first use.
    if (out == null) {
      repc = LxPortal.cachedQuestions;
    }
    else {
      repc = out.repCached;
      if (repc == null) {
        repc=new RepCache();
        out.repCached = repc;
      }
    }
    if (repc == null) {
      LxmpUtils.DebgMesg("++ TestTree.getRepCache -> null");
    }

    return repc;
  }

  public Vector getConnectionsList(Folder fldr) {

    Vector vec = null;

    // Folders without a server reference are matched by host and port, others by their ServerInfo.
    if (fldr.srvRef == null) {
      vec = getConnectionsList(fldr.getRemoteHost(),fldr.getRemotePort());
    }
    else {
      vec = getConnectionsList(fldr.srvRef);
    }
    return vec;
  }

  public Vector getConnectionsList(int recur, Folder fldr) {

    Vector vec = getConnectionsList(fldr);

    // With recur 0 or an empty trash list the plain list is returned. Otherwise trashed connection
    // folders are appended to it.
    if (recur == 0 || connectionsInTrash.size() <= 0) return vec;

    for (int i=0; i<connectionsInTrash.size(); i++) {

      Object obj = connectionsInTrash.elementAt(i);
      if (obj instanceof ConnectionFolder) {
         vec.addElement(obj);
      }
    }

    return vec;
  }

  public Vector getConnectionsList(String rmHost, int rmPort) {

    // A null host gives null, not an empty vector.
    if (rmHost == null) return null;

    boolean isTrace = LsPars.DEBUG_MODE;
    if (isTrace) {
      LxPortal.writeLog( this, "getConnectionsList: host = " + rmHost
                       + "; port = " + rmPort, 2);
    }

    Vector newVec = new Vector();
    for (int i=0; i<connectionslist.size(); i++) {

      ConnectionFolder cnFolder = (ConnectionFolder)connectionslist.elementAt(i);
      String msg = "skip ";

      if ( (rmPort < 0 || rmPort == cnFolder.getRemotePort())  //  -1 = get all for selected host
       && ( rmHost.equalsIgnoreCase(cnFolder.getRemoteHost()) || LxmpConnection.matchSpecial(rmHost, cnFolder) ) ) {
         msg = "match";
         newVec.addElement(cnFolder);
      }

      if (isTrace) {
        LxPortal.writeLog( cnFolder, msg + ": fld = " + cnFolder.lxFolderName
                         + "; host = " + cnFolder.getRemoteHost() , 2);
      }
    }
    return newVec;
  }

  public Vector getConnectionsList(ServerInfo info) {

    Vector newVec = null;

    // A null ServerInfo gives null; otherwise folders match when info equals their srvRef.
    if (info != null) {
      boolean isTrace = LsPars.DEBUG_MODE;
      if (isTrace) {
        LxPortal.writeLog( info, "getConnectionsList: " + info.getHostAndPort(), 2);
      }
      newVec = new Vector();
      for (int i=0; i<connectionslist.size(); i++) {

        ConnectionFolder cnFolder = (ConnectionFolder)connectionslist.elementAt(i);
        String msg = "skip ";

        if ( info.equals(cnFolder.srvRef) ) {
          msg = "match";
          newVec.addElement(cnFolder);
        }
        if (isTrace) {
          LxPortal.writeLog( cnFolder, msg +": srvRef = "+cnFolder.srvRef.getHostAndPort()
                           + "; fld = "+ cnFolder.lxFolderName, 2);
        }
      }
    }

    return newVec;
  }

/**
 *
 *to get the selected channel
 *
 **/
  public Channel getCurrentChannel() {
      if (currentselection instanceof  Channel) {
        return (Channel)currentselection;
      }
      else return null;
  }


/**<br>
 * to get the current selected node  <br>
 **/
  public LxFolder getCurrentSelection(){
    return ((LxFolder)currentselection);
  }

  public ConnectionService getCurrentService(Folder fld) {
      if (fld != null && fld instanceof ConnectionService) {
        return (ConnectionService)fld;
      }
      else return null;
  }

  private Folder getFolderByID( final int menuid, final Object source, final Folder createdStamp ) {

    LxMenuItem menItem = null;
    // source must be an LxMenuItem. Its folder is adjusted in place and returned.
    menItem = (LxMenuItem) source;
    Folder fld = (Folder) menItem.getFolder();
    // Menu 9000 makes the folder deletable but not renamable or relinkable, and 9005 sets the
    // owner. Every id copies server info from createdStamp.
    switch ( menuid )
      {
    case 9000:
      fld.setRename    ( false );  // not renamable
      fld.setRelink    ( false );
      fld.setDelete    ( true );
      break;

    case 9005:
      fld.setFolderOwner(owner);
      break;

    default:
      break;

        }    // switch
    fld.copyServerInfo( createdStamp );
        return fld;
    }

  private Folder getMeFolder( final int num, final String folderName, final Folder currentFld) {
  /*******
    Builds a new folder for num = 0 (folder), 1 (document), 2 (web link)
    or 4 (connection folder) and fills its icons; other values give null.
  *******/
      String smallIcon=null;
      String closeIcon=null;
      String bigIcon=null;
      LxFolder newfldr = null;
      // Stays 2 for plain folders and connection folders, which therefore get no opener listener,
      // open flag or "_blank" target.
      int BrowserRequired = 2;


    try {

      switch (num) {
            case 0:
              newfldr = new Folder (num, folderName, aplc);
              smallIcon = "/html/folderopensmall.gif";
              closeIcon = "/html/folderclosesmall.gif";
              bigIcon = "/html/folder.gif";
              break;
            case 1:
              newfldr = new LxDocument(num,folderName,aplc);
              smallIcon = "/html/smalldoc.gif";
              closeIcon = "/html/smalldoc.gif";
              bigIcon = "/html/documentbig.gif";
              BrowserRequired = 0;
              break;
            case 2:

              newfldr = new Web(1,
                                folderName,aplc,true);

              smallIcon = "/html/addlinksexec.gif";
              closeIcon = "/html/addlinksexec.gif";
              bigIcon = "/html/addlinkbexec.gif";
              BrowserRequired = 0;
              break;

            case 4:
              newfldr = new ConnectionFolder(0);
              smallIcon = "/html/Connections_16.gif";
              closeIcon = "/html/Connections_16.gif";
              bigIcon = "/html/Connections_32.gif";
              ((Folder)newfldr).setFolderType(num);
              newfldr.setLxFolderName(folderName);
              ((Folder)newfldr).setShareName(folderName);
              newfldr.setOpener(aplc);
              break;
            default:
              return null;
      }
      newfldr.setSmallIcon(smallIcon);
      newfldr.setIconClose(closeIcon);
      newfldr.setBigIcon(bigIcon);
      newfldr.setTargetType(BrowserRequired);
      if (BrowserRequired != 2) {
             newfldr.setOpenerListener(this);
             newfldr.setOpenEnabled(true);
             newfldr.setTargetFrame("_blank");
      }
      ((Folder)newfldr).setFolderOwner(owner);
      newfldr.copyServerInfo(currentFld);
    }
    catch(Exception e) {
      // The error is reported and the folder built so far, possibly null, is still returned.
      OkMessage("Error in getting New folder: "+e.getMessage());
    }
    return (Folder)newfldr;
  }

  public LxFolder getParentOutPost(LxFolder fldr) {

    while (fldr != null) {
      if (fldr instanceof OutPost) return fldr;
      // A trashed folder is followed through its previous parent, so it resolves to the outpost it
      // came from.
      if (fldr.getPrevParent() != null) {
        fldr = fldr.getPrevParent();
      }
      else {
        fldr = fldr.getParentFolder();
      }
    }
    return null;    // not found
  }
  public int getMovementType(LxFolder fromFold, LxFolder toFold) {

    int cts = moveFolders(fromFold, toFold);

    // For move results 2 and 3, any older undo entry for the folder is replaced by a new one.
    if (cts == 2 || cts == 3) {
      undoMgr.removeUndo(fromFold, 1, 1);
      undoMgr.addUndo(1, fromFold);
    }

    return cts;
  }

/**
 * - sort the vector (according to the delete sequence, or the position before deletion)
 * - used in the subsequent method
 * @param vect the folders to sort in place
 */
  private void sortChildrenByPosition(Vector vect) {

    boolean fertig = false;

    while (!fertig) {                   // inverse bubblesort
      fertig = true;
      for (int i = 0; i < vect.size() - 1; ++i) {

        LxFolder rm_2 = (LxFolder) vect.elementAt(i);
        LxFolder rm_1 = (LxFolder) vect.elementAt(i + 1);
        boolean sort  = false;

        // When both have a delete sequence, the higher one goes first, so 1 and 3 end as 3, 1.
        // Otherwise the lower previous index goes first.
        if ( rm_2.getDeleteSequence() > 0 && rm_1.getDeleteSequence() > 0 ) {
          if ( rm_2.getDeleteSequence() < rm_1.getDeleteSequence() ) {
            sort = true;
          }
        }
        else if (rm_2.getPrevIndex() > rm_1.getPrevIndex()) {
          sort = true;
        }

        if (sort) {
          vect.setElementAt(rm_1, i);
          vect.setElementAt(rm_2, i + 1);
          // Any swap forces another pass; the loop ends after a pass with no swaps.
          fertig = false;
        }
      }      // for (bubblesort)
    }     // while
  }

/** <br><br>
 *reclaimRemovedChildren(fld)  <br>
 *  - for <b>all</b> children of the folder:  <br>
 *     - get the previous position and put the folder back in that position  <br>
 *     - remove folder from trash <br>
 **/

  private void reclaimRemovedChildren(LxFolder fld) {

    Vector rmVect = new Vector();

    // Every node in fld's subtree is checked, so trashed descendants come back under their own
    // previous parent.
    Enumeration recursenum1 = fld.depthFirstEnumeration();

    while (recursenum1.hasMoreElements()) {
      LxFolder currParent = (LxFolder) recursenum1.nextElement();

      Enumeration breadthEnum = trash.breadthFirstEnumeration();

      if (breadthEnum.hasMoreElements()) {
         breadthEnum.nextElement();               // skip the trash root
      }
      else continue;

      rmVect.removeAllElements();                // erase for preparation next time

      while (breadthEnum.hasMoreElements()) {
        LxFolder rmFld = (LxFolder) breadthEnum.nextElement();
        LxFolder lnkFldr = rmFld.getPrevParent();

        if (lnkFldr != null && lnkFldr.equals(currParent)) {
          rmVect.addElement(rmFld);               // order will be changed by the sort below
        }
      }

      if (rmVect.size() > 0) {
        sortChildrenByPosition(rmVect);             // sort from bottom to top (folder deletion order)

        for (int i = 0; i < rmVect.size(); i++) {   // reinsert here

          LxFolder rm = (LxFolder) rmVect.elementAt(i);

          int indx2InsrtMe = rm.getPrevIndex();
          // A stored index inside the current child range reinserts there; any other value appends
          // at the end.
          if (indx2InsrtMe >= 0 && indx2InsrtMe <  currParent.getChildCount()-1 ) {
            currParent.insert( rm, indx2InsrtMe);
          }
          else {
            currParent.addChild(rm);
          }
          // Clearing the previous parent stops this folder being matched again as a trashed child.
          rm.setPrevParent(null);
          undoMgr.removeUndo(rm, 0, 3);   //  obj is restored, so its undo entry is removed
        }
      }
    }
  }

}
