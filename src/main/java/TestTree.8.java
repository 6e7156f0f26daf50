import java.applet.AppletContext;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.w3c.dom.Node;

// This file shows one part of the class TestTree. This part handles folder
// configuration from XML attributes, writing the tree to the server, remote
// server connections, and adding child folders and configurations to the tree.
// Members used here but declared elsewhere in the class:
//   private void duplMesg(String s, LxFolder folder)
//   private void lockFolder(Folder lockedFolder)
//   public ComponentList getComponentList(Folder folder, LxmpConnection connection)
//   public boolean checkDuplicateName(Folder folder, String s)
//   public boolean checkDuplicateName(Folder folder, String s, Folder folder1)
//   private boolean openRemoteConnection(LxFolder folder, OutPost post, boolean z)
//   private int getChildNumber(DefaultMutableTreeNode node)
//   private void folderDump(Folder folder, String s)
//   public void setCurrentSelection(LxFolder folder)
//   private String sanitize(String s)
public class TestTree extends eSwingApplet implements
        LxTreeListener,
        LxRightClickListener,
        ActionListener,
        FolderOpenerListener,
        LxActionListener,
        MenuListener,
        Runnable {
        
   public static int     maxposition, iSeqDeleted;
   
   // Links to higher level
   private Container  parentFrame;
   private AppletContext aplc;
   private Folder     lxf, fldDummyNeighborhood;
   private FolderTree ft;              // pointer to created folder tree
            
   private String        owner;
   
   protected LxmpConnection lxmpCon;    // active connection to backend
   private   OutPost        opActive;   // == null for local connection
   
   // Folder operations
   private   Folder          fldCurrentSelectionChanged;
   private   Vector          vRestore = new Vector();
   private   LxUndoManager   undoMgr  = new LxUndoManager();
   
   public int getMovementType(DefaultMutableTreeNode source, DefaultMutableTreeNode destination) {
      // Always 0 for any source and destination.
      return 0;
   }

   // Apply one switch (key/value taken from the XML node) to the folder
   private Folder switchProcess(
                Node nd,
                String key,
                String value,
                Folder ret) {
                
      if (key.equalsIgnoreCase("desc")) { // description value is folder name
         ret.setLxFolderName( value );
         ret.setShareName(    value );
      }
      
      else if (key.equalsIgnoreCase("startup")) {
         // A startup node must carry a "type" attribute; getNamedItem returns null without it, and
         // the chained call then throws.
         String type = nd.getAttributes().
                       getNamedItem("type").getNodeValue();
         if (type.equalsIgnoreCase("url")) {
            value = value.trim();
            if (value.length() <= 0) value = null;
            ret.setLinkURL( value );
            ret.setTargetType( 0 );
         } else if (type.equalsIgnoreCase("applet")) {
            try {
               // Class.forName throws when the class can't be loaded, so the target type is only
               // set to 1 for a loadable class. If the type is not 1 afterwards, null is returned
               // for the folder.
               if (Class.forName(value) != null) {
                  ret.setTargetApplet( value );
                  ret.setTargetType( 1 );
               }
            } catch (Exception exx) {}
            if (ret.getTargetType() != 1) {
               LxmpUtils.ConsMesg("Warning: class for " + value + " is mssing.");
               return null;
            }
         } else {
            ret.setTargetType( 2 );
         }

         // Extra extensions for service definition
         String serv     = null;
         String servtp   = null;
         // maxcomp is -1 when maxCompanies is absent and -2 when it is not an integer, so callers
         // can tell the two apart.
         int    maxcomp  = -1;
         Node   nm;

         nm = nd.getAttributes().getNamedItem("servFile");
         if (nm != null) serv     = nm.getNodeValue();
         nm = nd.getAttributes().getNamedItem("servType");
         if (nm != null) servtp   = nm.getNodeValue();
         nm = nd.getAttributes().getNamedItem("maxCompanies");
         if (nm != null) {
            try {
               maxcomp = Integer.parseInt( nm.getNodeValue() );
            } catch (NumberFormatException nfx) {
               maxcomp = -2;
            }
         }
        
         nm = nd.getAttributes().getNamedItem("parameters");
         int ftt = ret.getFolderType();
         if (nm != null) {
            value = nm.getNodeValue();
            if (serv != null) {
               // serv is appended as one more '|' field, e.g. "a|b" with servFile "x.xml" gives
               // "a|b|x.xml". Folder type 10 never receives the parameters.
               value = value + "|" + serv;
            }
            if (ftt != 10) {
               ret.setAppletParameters( value );
            }
         }
         
         // Only type 14 folders get service details, and they must be ServiceFolder instances for
         // the cast to hold.
         if (ftt == 14) {
            String store = null;
            nm = nd.getAttributes().getNamedItem("store");
            if (nm != null) {
               store = nm.getNodeValue();
            }
            ((ServiceFolder)ret).setServiceDetails(serv,servtp,maxcomp,store);
         }
         
      } 
        
      else if (key.equalsIgnoreCase("bigicon")) {
         try {
            ret.setBigIcon( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'bigicon' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      } 
        
      else if (key.equalsIgnoreCase("smalliconopen")) {
         try {
            ret.setSmallIcon( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'smalliconopen' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      }
        
      else if (key.equalsIgnoreCase("smalliconclose")) {
         try {
            ret.setIconClose( value );
         } catch (Exception exx2) {
            LxmpUtils.ConsMesg("Preparing 'smalliconclose' for folder " + ret.lxFolderName);
            exx2.printStackTrace();
            return null;
         }
      } 
        
      else if (key.equalsIgnoreCase("shortcut")) {
         // new Boolean(String) is true only for "true", ignoring case; any other text or null
         // gives false.
         ret.setShortCut( new Boolean( value ) );
      } 
        
      else if (key.equalsIgnoreCase("targetframe")) {
         ret.setTargetFrame( value );
      }

      else if (key.equalsIgnoreCase("owner")) {
         // The placeholder $USER$ is replaced by the current profile name.
         if (value.equals("$USER$")) {
            ret.setFolderOwner( LxPortal.PROFILE );
         } else {
            ret.setFolderOwner( value );
         }
      }
    
      else if (key.equalsIgnoreCase("singleexec")) {
         ret.setSingleExec( new Boolean( value ) );
      }
        
      else if (key.equalsIgnoreCase("channeltype")) {
         if (ret.getFolderType() == 3) {
            Channel chn = (Channel)ret;
            int ctyp = -1;
            // The codes are not in text order: free=1, subscribed=2, demo=3, customized=4. An
            // unknown value leaves the channel type unchanged, and only type 3 folders are
            // touched.
            if      (value.equalsIgnoreCase("free"))
               ctyp = 1;
            else if (value.equalsIgnoreCase("demo"))
               ctyp = 3;
            else if (value.equalsIgnoreCase("subscribed"))
               ctyp = 2;
            else if (value.equalsIgnoreCase("customized"))
               ctyp = 4;
            if (ctyp >= 0) chn.setChannelType( ctyp );
         }
      }

      else if (key.equalsIgnoreCase("Qdata")) {
         ConnectionMonitor cmo = (ConnectionMonitor)ret;
         StringTokenizer stoQ = new StringTokenizer(value,"#");
         // Needs at least four '#' fields, extra ones are ignored; an info type other than "0",
         // "1" or "2" becomes -1.
         if (stoQ.countTokens() >= 4) {
            String info_typ_s = sanitize(stoQ.nextToken());
            String que_txt    = sanitize(stoQ.nextToken());
            String grp_name   = sanitize(stoQ.nextToken());
            String com_name   = sanitize(stoQ.nextToken());
            
            int    info_typ   = -1;
            if         (info_typ_s == null) {
            } else if (info_typ_s.equals("0")) {
               info_typ = 0;
            } else if (info_typ_s.equals("1")) {
               info_typ = 1;
            } else if (info_typ_s.equals("2")) {
               info_typ = 2;
            }
            
            cmo.setTreeInfo( info_typ );
            cmo.setMonitorQuestion( que_txt   );
            cmo.setQuestionGroup(   grp_name  );
            cmo.setQuestionComponent( com_name );
         }
      }
        
      else if (key.startsWith("CHN")) {
         Channel chn = (Channel)ret;
         if (key.equalsIgnoreCase("CHNplan")) {
            //  value is unique plan name
            Plan plan = new Plan();
            plan.setPlanType( 1 );
            plan.setUniquePlanName( value+"-" );
            chn.setChannelPlan( plan );
            chn.setChannelPlan( null  );
         }
      } 
           
      else if (key.equalsIgnoreCase("CSplan")) {
         ConnectionService csv = (ConnectionService)ret;
         csv.setPlanName( value );
      }

      else if (key.startsWith("SHR")) {
         if (key.equalsIgnoreCase("SHRname")) {
            ret.setShareName( value );
         } else if (key.equalsIgnoreCase("SHRdet")) {
            StringTokenizer sto = new StringTokenizer(value,"|");
            // Requires exactly two '|' fields, and the share user is added only when both survive
            // sanitize as non-null.
            if (sto.countTokens() == 2) {
               String shruser = sanitize(sto.nextToken());
               String shrpp   = sanitize(sto.nextToken());
               if (shruser != null && shrpp != null)
                  ret.addShareUser( shruser, shrpp );
            }
         }
      }
        
      else if (key.equalsIgnoreCase("CFprofile")) {
         // StringTokenizer treats each '#' as a delimiter, so "###" splits on any run of '#' and
         // drops empty fields. Every token after the third is joined back with the two-char
         // separator {2, 0}, so a pp containing '#' is rebuilt with that separator instead.
         StringTokenizer sto = new StringTokenizer(value,"###");
         if (sto.countTokens() >= 3) {
            String dramof = sto.nextToken();
            String ushost = sto.nextToken();
            String uid    = sto.nextToken();
            String pp     = null;
            String ch2    = new String( new char[] {2, 0} );
            while (sto.hasMoreTokens()) {
               if (pp == null) pp = sto.nextToken();
               else pp += ch2+sto.nextToken();
            }
            Profile profile = new Profile(dramof,ushost,uid,pp);
            ((ConnectionFolder)ret).setConnectionProfile( profile );
         }
      }
      
      else if (key.equalsIgnoreCase("SRVfld")) {
         // Same '#'-run splitting as CFprofile: the first three non-empty tokens are required and
         // a fourth is the store. An empty or non-numeric maxcomp gives 0 here, not the -1/-2 of
         // the startup branch.
         StringTokenizer sto = new StringTokenizer(value,"###");
         if (sto.countTokens() >= 3) {
            String serv    = sanitize(sto.nextToken());
            String servtp  = sanitize(sto.nextToken());
            String maxcomp_s  = sanitize(sto.nextToken());
            // the store entry is optional
            String store   = sto.hasMoreTokens() ? sanitize(sto.nextToken()) : null;
            int maxcomp = 0;
            try {
               if (maxcomp_s != null && maxcomp_s.length() > 0)
                  maxcomp = Integer.parseInt( maxcomp_s );
            } catch (NumberFormatException nfx) {}
            ((ServiceFolder)ret).setServiceDetails( serv, servtp, maxcomp, store );
         }
      }

      else if (key.equalsIgnoreCase("fldperm")) {
         // Six positional flags, '1' grants the permission and anything else leaves it unchanged.
         // value must have at least six characters, or charAt throws.
         if (value.charAt(0) == '1') ret.setRename(true);
         if (value.charAt(1) == '1') ret.setMove  (true);
         if (value.charAt(2) == '1') ret.setDelete(true);
         if (value.charAt(3) == '1') ret.setRelink(true);
         if (value.charAt(4) == '1') ret.setReadWrite(true);
         if (value.charAt(5) == '1') ret.setShare(true);
      }
      
      else if (key.equalsIgnoreCase("lxfData")) {
         // lxfData is not applied here; the folder and its value are queued in vRestore.
         vRestore.addElement( new Object[] {ret,value} );
      }
          
      // Runs after every key, not just lxfOpen, so any later attribute resets open-enabled to
      // true. An lxfOpen=false only holds if no other switch follows it for this folder. A startup
      // url that trims to empty leaves value null and also gives true.
      boolean flg = true;
      if (value != null) {
         if (key.equalsIgnoreCase("lxfOpen") && value.equalsIgnoreCase("false")) {
            flg = false;
         }
      }
      ret.setOpenEnabled( flg );

      return ret;

   }
   
   // Write whole tree to the backend
   private boolean writeObj() {
      aplc.showStatus("Saving changes");
      
      // While writing, a neighborhood folder next to the last child of root
      // is replaced by the dummy neighborhood.
      Folder lastRoot = (Folder)lxf.getChildBefore( lxf.getLastChild() );
      int posdumn = -1;
      if (fldDummyNeighborhood != null && lastRoot != null) {
         if (lastRoot.getFolderType() == 11) {
            posdumn = lxf.getChildCount()-2;
            lxf.insert(fldDummyNeighborhood, posdumn);  // add dummy entry at the position of the neighborhood
            lastRoot.removeFromParent();                // remove the neighborhood entry
         }
      }
      folderDump( lxf, "run-time.xml" );
      
      // And now write object
      try {
         // Stores the position and deleted-sequence counters in the root before it is serialized.
         lxf.setIdNumber( maxposition, 
                          iSeqDeleted  );
         writeObject( lxf, owner );
      } catch (Exception exx) {
         MessageDialog.okMessage("Write Object", exx.getMessage());
         return false;
      }
      
      // Put the neighborhood folder back in the tree seen by the user
      if (posdumn >= 0) {
         lxf.insert( lastRoot, posdumn );
         fldDummyNeighborhood.removeFromParent();
      }
      
      aplc.showStatus("Changes saved");
      return true;
   
   }
   
   // Open the local connection
   private boolean openLocalConnection() {
      boolean back = false;
      try {
         // Switches to a local connection, closing any remote one. The result is true only if
         // opening does not throw, whether or not a new connection was made.
         back = newServerConnection( null );
         if (back) back = false;
         lxmpCon.openLxmpConnection();
         back = true;
      } catch (Exception exx) {
         OkMessage("openLocalConnection: " + exx.getMessage());
      }
      return back;
   }
   
   // write an object (folder-tree) to server.
   // The owner name selects the profile path.
   private void writeObject(Folder obj, String fp) throws Exception {
      if (openLocalConnection()) {
         String path = "profiles/"+fp+"/config.bin";
         // Written to profiles/<owner>/config.bin. The changed flag is cleared only after the
         // write returns; if the local connection fails, nothing is written and the flag stays
         // set.
         LxObjectWriter lxow = new LxObjectWriter(lxmpCon);
         lxow.writeObject( obj, path );
         LxPortal.LxTreeChanged = false;
      }
   }
   
   // Handler for mouse movement in the tree
   public boolean checkMovement(
                DefaultMutableTreeNode     source,
                DefaultMutableTreeNode     destination) {
      // Every move is accepted.
      return true;
   }

   // Handler for node renaming
   public boolean renameNode(
                DefaultMutableTreeNode     node,
                String                     name) {
      // Every rename is accepted.
      return true;
   }
   
   // Check whether a delete of a node is safe.
   public boolean checkDeleteNode(DefaultMutableTreeNode node) {
      // Every delete is accepted.
      return true;
   }

   // Handler for node movement
   // (not yet established)

   public void moveNode(
                DefaultMutableTreeNode     source,
                DefaultMutableTreeNode     destination) {
   }
   
   
   public void clickedNode(DefaultMutableTreeNode node) {
   }
   
   public void rightClick(DefaultMutableTreeNode node,int xpos,int ypos) {
   }
   
   
   // Show alert of some sort.
   private int OkMessage(String msg) {
      // Returns the dialog's result code.
      return MessageDialog.Message(LxPortal.parentFrame, msg, LxPortal.sPortalName+" Portal", 1, -1);
   }

   private boolean YesNoMessage(String msg) {
      boolean back = false;
      // True only when the dialog returns 0.
      if (MessageDialog.Message(parentFrame, msg, LxPortal.sPortalName+" Portal", 1, 0) == 0)
         back = true;
      return back;
   }
   
   // Add a configuration folder as a child for an application.
   public boolean addConfiguration(
               Folder folder,
               NewConfiguration newconf) {
                 
      boolean back = false;

      // The folder is locked before its component list is read; a missing "Configuration"
      // definition aborts with false.
      lockFolder( folder );
      ComponentList cl = getComponentList( folder, lxmpCon );
      Folder confFolder = cl.getNamedFolder("Configuration");
      if (confFolder == null) {
         OkMessage("Definitions for folder type Configuration missing");
         return back;
      }

      // Without a NewConfiguration the source file is chosen in a dialog.
      if (newconf == null) {
         LxPortal.statusShow("Add existing configuration to " + folder.lxFolderName);
         // The dialog is only shown if it reported no error while being built.
         ConfigDialog cfgDg = new ConfigDialog(lxmpCon,
                                   this,
                                   (ServiceFolder)folder );
         String err = cfgDg.getError();
         if (err != null) {
            OkMessage(err);
            return back;
         }

         cfgDg.setVisible( true );

         if (cfgDg.isCancelled()) return back;
         String fil = cfgDg.getServerFileName();

         if (fil != null) {
            if (addConfiguration(folder, cfgDg.getTreeName(), fil, confFolder) != null)
               back = true;
         }

         return back;
      }
      
      // We know all informations. We can proceed immeadiately.
      String myName = newconf.getServerFileName();
      if (myName == null) return back;
      Configuration fNewX = addConfiguration(folder,newconf.getFolderName(),myName,confFolder);
      if (fNewX != null) {
         back = true;
         // saveChanges > 0 or 0 keeps the new folder. A negative result removes it from the tree
         // and from the undo list, then shows the save error.
         int chsta = newconf.configLib.saveChanges();
         if      (chsta > 0) back = true;
         else if (chsta < 0) {
            fNewX.removeFromParent();
            undoMgr.removeUndo( fNewX, -1, -1 );
            OkMessage( newconf.configLib.lastSaveError );
         }
      }
      // Detaches the library from the connection on every path that got a server file name.
      newconf.configLib.setLxmpConnection( null     );
         
      return back;

   }
   
   // Set up a configuration folder as a child for an application
   public Configuration addConfiguration(
                LxFolder folder, 
                String name,
                String fil,
                Folder confFolder) {   
      // A duplicate name shows a message and yields null without touching the tree or undo list.
      if (checkDuplicateName( (Folder) folder, name, (Folder) folder )) {
         duplMesg( name, folder );
         return null;
      }
         
      Configuration fNew = new Configuration( name, fil);
      // Icon indices follow setter order: 1 big, 0 small open, 2 small close.
      fNew.setBigIcon(         confFolder.getIconURLString(1));
      fNew.setSmallIcon(       confFolder.getIconURLString(0));
      fNew.setIconClose(       confFolder.getIconURLString(2));
      fNew.setOpenEnabled( true );
      fNew.copyServerInfo( folder );
      if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg(fNew.getValues());
      addChild( folder, fNew );

      fldCurrentSelectionChanged = fNew;
            
      // The undo entry is added only after the child is in the tree.
      undoMgr.addUndo( 0, fNew );

      return fNew;

   }

   // Set up a custom channel folder as a child for an application
   private boolean addCustomChannel(
               Channel fNew,
               Folder  folder)  {
                 
      boolean back = true;

      // On a duplicate name nothing is added and false is returned after the message; icon
      // failures are ignored.
      if (checkDuplicateName(folder, fNew.lxFolderName, folder) == false) {
         try {
            fNew.setSmallIcon(  "/html/CustomizedChannels16.gif");
            fNew.setIconClose(  "/html/CustomizedChannels16.gif");
            fNew.setBigIcon(    "/html/CustomizedChannels32.gif");
         } catch (Exception exx2) {}

         fNew.setFolderType( 3 );
         fNew.setOpenerListener( this );
         fNew.setOpener( aplc );
         fNew.setTargetType( 1 );
         fNew.setTargetApplet( "CustomChannelApplet" );
         fNew.setShareName( fNew.lxFolderName );
         fNew.setOpenEnabled( true );
         fNew.setAppletParameters( "475|375|" );
         fNew.setFolderOwner( owner );
         fNew.copyServerInfo( folder );
         addChild(folder, fNew);
                    
         fldCurrentSelectionChanged = fNew;

         undoMgr.addUndo( 0, fNew );

      } else {
                    
         duplMesg(fNew.lxFolderName, folder);
         back = false;
      }
            
      return back;

   }

   // General add of a child with all refreshes and LxPortal treatment.
   private void addChild(LxFolder parentFolder, LxFolder fNew) {
   
      ft.setTreeChanged(true);
      LxPortal.LxTreeChanged = true;
      
      TreePath path = new TreePath( parentFolder.getPath() );
      TreePath newPath = new TreePath( fNew.getPath() );
      TreePath prtPath = path.getParentPath();
		JTree    Tree2   = ft.getTree();
		
      DefaultTreeModel Model = (DefaultTreeModel) Tree2.getModel();

      int[] iyn = new int[1];

		// The old index must be read before insert/addChild, because inserting into the new parent
		// detaches fNew from the old one. nodesWereRemoved needs that index.
		LxFolder oldparent = fNew.getParentFolder();
      if (oldparent != null) {   // fNew was previously member of another tree
        iyn[0] = oldparent.getIndex( fNew );
      } else {                   // fNew is new in tree
        iyn[0] = -1;
      }
      
      // Under the root of a non-default profile the new child goes before position
      // getChildNumber(root)-1 instead of at the end.
      if (parentFolder == ft.getRoot() &&
          LxPortal.PROFILE.equalsIgnoreCase("default") == false) {
         parentFolder.insert(fNew, getChildNumber(parentFolder)-1);
      } else {
         parentFolder.addChild(      fNew );
      }
      // Row is read after the insert and reselected after the model refresh, so the parent row
      // stays selected.
      int mrow = Tree2.getRowForPath(path);
      
      if (iyn[0] >= 0) {
        Object[] ooo = { fNew };
        Model.nodesWereRemoved( oldparent, iyn, ooo );
      }
      Model.nodeStructureChanged( parentFolder );
      ft.expandLxFolder( parentFolder );         // normal tree expansion 
      if (parentFolder.getOldParent() == null) {
         ft.changedNode( parentFolder );
      }
    
      Tree2.expandPath( prtPath );
      Tree2.expandPath( path.getParentPath() );
      if ( fNew.getChildCount() > 0 ) {
         Tree2.expandPath( newPath );
         Tree2.fireTreeExpanded( newPath );
      }
      Tree2.setSelectionRow( mrow );
      Tree2.validate();
      Tree2.repaint();
      
      boolean needShare = true;
      Folder fld = (Folder)fNew;
      // Folders being moved skip the share update. A non-shared folder updates its nearest shared
      // parent instead, and none if it has no shared parent.
      if (fld.beingMoved) needShare = false;
      
      if (needShare) {
         if (fld.isShare() == false)
            fld = fld.getSharedParent();
         if (fld != null) {
            LxPortal.statusShow("Update shared data for folder " + fld.lxFolderName);
            String error = LxObjectWriter.addSharedFolder( fld );
            if (error != null) OkMessage(error);
         }
      }
      
      setCurrentSelection( fNew );
      
   }
   
   // Yield all remote servers that are in the tree
   public OutPost[] getTreeRemoteServers() {
   
      if (ft == null) {
         return null;
      }

      DefaultMutableTreeNode root = ft.getRoot();
      int i = getChildNumber( root );
      if (i <= 0) return null;
      
      // Remote servers are the children of the root child at index getChildNumber(root). Every one
      // of them must be an OutPost, or the cast throws. The array is sized to the child count, so
      // it has no null slots.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt( i );
      int childCount = node.getChildCount();
      if (childCount == 0) return null;
      
      OutPost[] ops = new OutPost[childCount];
      int      ncount = 0;
      
      Enumeration enum_ = node.children();
      while (enum_.hasMoreElements()) {
        LxFolder kid = (LxFolder) enum_.nextElement();
        OutPost op = (OutPost) kid;
        ops[ncount++] = op;
      }
      
      return ops;

   }
   
   // Disconnect all outposts
   private void closeRemoteServers() {

      OutPost[] ops = getTreeRemoteServers();
      if (ops == null) {
         return;
      }

      // Each disconnect failure is swallowed so every server still gets its disconnect.
      for (int j = 0; j < ops.length; j++) {
         try {
           ops[j].disconnect();
         } catch (Exception exx) {
         }
      }
      
   }
   
   

   // Set up a new local or remote connection for the folder.
   public LxmpConnection openLxmpConnection(Folder folder) {
      // Returns null after showing the message on failure, otherwise the connection now active.
      LxmpConnection ret = null;
      try {
         openLxmpCon(folder);
         ret = lxmpCon;
      } catch (Exception exx) {
         String msg = LxmpUtils.getExceptionText(exx,"Failure in TestTree.openLxmpConnection()");
         OkMessage(msg);
      }
      return ret;
   }

   // Reset connection if it belongs to the given OutPost.
   private void resetConnection(OutPost op) {
     // op must be non-null. Afterwards lxmpCon is null, so the next local request builds a fresh
     // connection.
     if (op.equals(opActive)) {
        opActive = null;              // bring local connection back as active one
        lxmpCon.closeLxmpConnection();
        lxmpCon = null;
     }
   }

   // Make new connection, either local or remote depending on the parameter.
   // Beeing local is indicated by op == null.
   private boolean newServerConnection(OutPost op) {
      
      // Check op. If the active connection already fits, return false at once.
      if (op == null) {
         // A local request reuses the current connection only if one exists and is not remote; a
         // remote request reuses it only when op equals opActive. False means nothing new was
         // created.
         if (lxmpCon != null) {
            if (lxmpCon.isRemote() == false) {
              if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg("++ newServerConnection: local  -> old");
              return false; // no new connection established, keep old connection
            }
         }
      } else if (op.equals( opActive )) {
         if (LsPars.DEBUG_MODE) LxmpUtils.ConsMesg("++ newServerConnection: remote -> old");
         return false; // no new connection established, keep old connection
      }

      // Delete old one and make new connection, either local or remote,
      // depending on the OutPost
      if (lxmpCon != null) lxmpCon.closeLxmpConnection();
      lxmpCon = new LxmpConnection( op );
      opActive = op;     // can be null
      
      if (LsPars.DEBUG_MODE) {
         if (op == null) {
            LxmpUtils.ConsMesg("++ newServerConnection: local  -> new");
         } else {
            String msg = "++ newServerConnection: remote -> new " + op.getHostAndIP() +
                                                           ":"    + op.getRemotePort();
            LxmpUtils.ConsMesg( msg );
         }
      }
      
      return true;  // new connection is established
      
   }

   // Open local or remote connection depending on the type of the LxFolder
   private boolean openLxmpCon(LxFolder lxf) {
      String hname = null; int rport = -1;
      boolean newcon = false;
      boolean back   = false;
      try {
         if (lxf.isRemoteFolder()) {
            hname = ((Folder) lxf).getHostAndIP();
            rport = lxf.getRemotePort();
            newcon = openRemoteConnection( lxf, null, false );
         } else {
            newcon = newServerConnection( null );
         }
         // back ends true only if opening does not throw; hname is set only for remote folders and
         // selects the error text.
         if (newcon) back = false;
         lxmpCon.openLxmpConnection();
         back = true;
      } catch (Exception exx) {
        String msg;
        if (hname != null) {
           msg = "Can't make connection to " +
                           hname + ":" + rport +
                           ".\n" + lxmpCon.getConnectErrorMessage();
        } else {
          msg = "TestTree.openLxmpCon: " +
                          exx.getMessage();
        }
        OkMessage(msg);
      }
      return back;
   }


}
