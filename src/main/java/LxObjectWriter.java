import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Object writer class, using epicNetLib or an LXMP connection as a means
 * to read and write serialized objects.
 */
public class LxObjectWriter {

   private epicNetLib epn;
   private LxmpConnection lxmp;
   private boolean bSharedFile;
   private boolean bCloseFile;
   private boolean bLockWhenMissing;
   private boolean bLockObtained;
   private boolean bEpicExternal = false;
   private String sError;
   private int iError;

   public final static String SHR_FILENAME = "profiles/share.bin";

   protected final static int READ = 0;
   protected final static int READ_SHARED = 1;
   protected final static int WRITE = 2;
   protected final static int WRITE_SHARED = 3;
   protected final static int LOCK_ALWAYS = 4;

   public final static int SHR_ADD_OR_MODIFY = 0;
   public final static int SHR_DELETE = 1;
   public final static int SHR_MOVED  = 2;
   public final static int SHR_REMOVE = 3;
   public final static int SHR_INSERT = 4;
   public final static int SHR_MOVE_DELETED = 5;

   protected final static int ERR_OK = 0;
   protected final static int ERR_LOCK = 1;
   protected final static int ERR_CLASS = 2;
   protected final static int ERR_NOFILE = 3;
   protected final static int ERR_OTHER = 4;
   protected final static int ERR_ARG = 5;
   protected final static int ERR_EXC = 6;

            
   /**
    * This constructor accepts the EpicNetLib object as the argument.
    * It is assumed that the caller is responsible for closing the object.
    *
    * @param epn The EpicNetLib object to be used.
    */
   public LxObjectWriter(epicNetLib epn) {
      this.epn = epn;
      bSharedFile = true;
      bCloseFile = false;
      bEpicExternal = true;
      this.lxmp = null;
   }

   /**
    * This constructor should be used if LXMP is supported.
    * It is assumed that the caller is responsible for close the object.
    *
    * @param lxmp The LxmpConnection object to be used.
    */
   public LxObjectWriter(LxmpConnection lxmp) {
      this.lxmp = lxmp;
      bSharedFile = false;
      bCloseFile  = true;
      this.epn = null;
   }

   /**
    * This constructor should not be used if LXMP is supported.
    * The caller should use the LxmpConnection constructor instead.
    */
   public LxObjectWriter(int iFileMode) {
      epn = new epicNetLib();
      switch (iFileMode) {                 
         case (READ):
            bSharedFile = false;
            bCloseFile = true;
            break;
         case (WRITE):
            bSharedFile = false;
            bCloseFile = true;
            break;
         case (READ_SHARED):
            bSharedFile = true;
            bCloseFile  = true;
            bLockWhenMissing = true;
            break;
         case (WRITE_SHARED):
            bSharedFile = true;
            bCloseFile  = false;
            break;
         case (LOCK_ALWAYS):
            bSharedFile = true;
            bCloseFile  = true;
            bLockWhenMissing = true;
            break;
         default:
            break;
      }
      this.lxmp = null;
   }

   /**
    *
    * @param object the top level object of the tree.
    * @param fileName the name of the file being written.
    */
   public void writeObjectShared(Object object, String fileName)
             throws IOException {
      if (lxmp != null) {
         throw new IOException("Invalid method used.");
      }
      boolean bSent = false;
      try {
         // get a pointer to the saved settings
         OutputStream output = epn.WriteFileBinary(fileName, "binary");
         ObjectOutputStream oos = new ObjectOutputStream(output);
      
         // save the tree to the object file
         oos.writeObject(object);
         oos.flush();
         oos.close();
         bSent = true;
         // writes the file, then gives up the lock
         epn.Close(output);
      }
      catch (IOException e) {
         if (!bSent) {
            // the data is incomplete: the lock is given up without writing the file
            releaseSharedFile();
         }
         throw new IOException("Tree settings could not be saved.");
      }
   }

   /**
    * Note that this does not close the global data file.  This should only be
    * called before a forced close of the Object Outputstream writer.
    */
   public void releaseSharedFile() throws IOException {
      if (lxmp != null) {
         throw new IOException("Invalid method used.");
      }

      // remove the "in use"
      try {
         epn.removeLock();
      } catch (EpicException e) {
         e.printStackTrace();
      }
   }

   /**
    *
    * @param object the top level object of the tree.
    * @param fileName the name of the file being written.
    */
   public void writeObject(Object object, String fileName) throws IOException {
      if (lxmp == null) {
         throw new IOException("Invalid method used.");
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
         // get a pointer to the saved settings
         ObjectOutputStream oos = new ObjectOutputStream(baos);
      
         // save the tree to the object file
         oos.writeObject(object);
         oos.flush();
         oos.close();
         lxmp.writeFile(fileName, "bin", baos);
      }
      catch (IOException e) {
         lxmp = null;
         LxmpUtils.ConsMesg("writeObject " + fileName + "failed " +
                            " [" + e.getMessage() + "]");
         throw new IOException("Tree settings could not be saved.");
      }
      lxmp = null;
   }

   private boolean obtainLock() {
      boolean bOK = false;
      int iRetry;

      try {
         bOK = epn.createLock();
         while (!bOK) {
            iRetry = MessageDialog.yesNoMessage("Read Sharing Data",
               "Unable to obtain lock for global sharing data.\n" +
               "Do you want to retry?");
            if (iRetry != 0) {
               iError = ERR_LOCK;
               break;
            }
            bOK = epn.createLock();
         }
      } catch (EpicException e) {
         LxmpUtils.ConsMesg("obtainLock failed [" + e.getMessage() + "]");
         iError = ERR_EXC;
      }
      if (bOK) {
         epn.setEpicLocked();
      }
      return bOK;
   }

   public boolean isFilePresent() {
      boolean bRet = true;
      if (iError == ERR_NOFILE) {
         bRet = false;
      }
      return bRet;
   }

   public String getFailureReason() {
      String sErr = null;

      switch (iError) {
         case ERR_NOFILE:
            sErr = "Global sharing data file missing.";
            break;
         case ERR_OTHER:
            sErr = "Error while reading global sharing data file.";
            break;
         case ERR_ARG:
            sErr = "Fatal internal error while reading global sharing data file.\n" +
                   "Bad argument supplied.";
            break;
         case ERR_EXC:
            sErr = "Exception while reading global sharing data file.";
            break;
         case ERR_OK:
         case ERR_LOCK:
            break;
         case ERR_CLASS:
            sErr = sError;
            break;
         default:
            sErr = "Unspecified error while retrieving global sharing data file.";
      }
      return sErr;
   }

   public boolean isFileLocked() {
      return bLockObtained;
   }

    /*
     * From here down, the methods deal with shared data.
     */

   /**
    * This returns an object from a saved settings file
    *
    * @param fileName the name of the file being read.
    */
   public Object readObject(String fileName) {
      Object oObj = null;
      InputStream objectInputStream = null;
      boolean bOK = true;

      if (fileName == null) {
         iError = ERR_ARG;
         return oObj;
      }
      iError = ERR_OK;

      try {
         boolean bFlag = bEpicExternal;
         if (!bFlag) {
            bFlag = epn.openEpicConnection();
         }
         if (bFlag) {
            if (epn.isServerFile(fileName)) {
               if (bSharedFile) {
                  bOK = obtainLock();
               }
               if (bOK) {
                  // Get a pointer to the saved settings.
                  objectInputStream = epn.GetFileBinary("/" + fileName);
                  ObjectInputStream ois = new
                     ObjectInputStream(objectInputStream);
                  oObj = ois.readObject();

                  // Release our hold on the file.
                  epn.Close(objectInputStream);

                  // Close the epic connection.
                  if (bCloseFile) {
                     epn.closeEpicConnection();
                     epn = null;
                  }
               }
            }
            else {
               // Shared data file does not yet exist.
               // Lock here to prevent others from working on it.
               // When we write the file, we will not yet have the data.
               // We must leave it locked so others don't map the file.
               if (bLockWhenMissing) { 
                  bLockObtained = obtainLock();
               } else {
                  iError = ERR_NOFILE;
               }
            }
         }
      } catch (InvalidClassException ice) {
         if (objectInputStream != null) {
            epn.Close(objectInputStream);
         }

         // Close the epic connection.
         if (!bEpicExternal) {
            epn.closeEpicConnection();
            epn = null;
         }
         sError = "Invalid class " +  ice.classname;
         LxmpUtils.ConsMesg("Failure during readObject (" + fileName + ")\n" +
                            sError);
         iError = ERR_CLASS;
      }
      catch (Exception ex) {
         if (objectInputStream != null) {
            epn.Close(objectInputStream);
         }

         // Close the epic connection.
         if (!bEpicExternal) {
            epn.closeEpicConnection();
            epn = null;
         }
         LxmpUtils.ConsMesg("Failure during readObject (" + fileName + ")\n" +
                            LxmpUtils.getExceptionText(ex));
         ex.printStackTrace();
         iError = ERR_EXC;
         oObj = null;
      }
      if (oObj == null && iError == ERR_OK) {
         iError = ERR_OTHER;
      }
      return oObj;
   }


   /**
    * Is only called for shared folders
    * @param iType 0 - add/modify 1 - delete 2 - moved to other parent 3 remove
    */
   private static String updateSharedData(int iType, Folder curNode, Folder stopNode, Folder oldNode) {
      String sResult = null;

      // Get the shared folder data, with a lock.
      LxObjectWriter ow = new LxObjectWriter(WRITE_SHARED);
      ShareDetails sd = (ShareDetails)
                        ow.readObject("profiles/share.bin");
      if (sd == null) {
         sResult = ow.getFailureReason();
         if (sResult == null) {
            sResult = "Failed to read shared data";
         }
         return sResult;
      }
      if (LsPars.DEBUG_MODE) {

         // List out what we've got.
         sd.listSharingData("updateSharedData [before]");
      }

      // shared data is written on a per folder basis
      if (iType == SHR_ADD_OR_MODIFY) {
         sd.addShareFolder(curNode.getFolderOwner(),curNode);
      }
      else {
         // Remove the shared folder from the shared data.
         if ((iType == SHR_DELETE || iType == SHR_REMOVE) &&
             (iType == SHR_REMOVE || curNode.isShare())) {
            curNode.setShare(false);
            sd.rmvShareFolder(curNode.getFolderOwner(), curNode);
         }

         // If we're not removing the top level of a shared branch, then
         // add the shared folders along the remaining paths again.

			if (iType != SHR_REMOVE) {

            // Now add the shared folders of the stop node path owned by the profile.
            Folder nNode = stopNode;
            while (nNode != null) {
               if (nNode.isShare()) {
                  if (LxPortal.PROFILE.equals(nNode.getFolderOwner())) {
                     sd.addShareFolder(LxPortal.PROFILE, nNode);
                  }
               }
               nNode = (Folder)nNode.getParentFolder();
            }

            // And add the old path as well.
            if (oldNode != null) {
               nNode = oldNode;
               while (nNode != null) {
                  if (nNode.isShare()) {
                     sd.addShareFolder(LxPortal.PROFILE, nNode);
                  }
                  nNode = (Folder)nNode.getParentFolder();
               }
            }
			}

			// Remove any subbranches that are shared.
         if (iType == SHR_DELETE) {
            Enumeration folderEnum = curNode.breadthFirstEnumeration();
            while (folderEnum.hasMoreElements()) {
               Folder nNode = (Folder)folderEnum.nextElement();
               if (nNode.isShare()) {
                  nNode.setShare(false);
                  sd.rmvShareFolder(nNode.getFolderOwner(), nNode);
               }
            }
         }
      }

      if (LsPars.DEBUG_MODE) {

         // List out what we've got.
         sd.listSharingData("updateSharedData [after ]");
      }
      try {
         ow.writeObjectShared(sd, "profiles/share.bin");  
      } catch (IOException e) {
         sResult = "Exception while writing shared data [" + e.getMessage() + "]";
         LxmpUtils.ConsMesg(sResult);
         e.printStackTrace();
      }
      return sResult;
   }

   /**
    * Adds shared folder.
    */
   public static String addSharedFolder(Folder node) {
      return updateSharedData(SHR_ADD_OR_MODIFY, node, null, null);
   }

   /**
    * Updates the shared data for a deleted, moved or removed folder.
    */
   public static String updateSharedFolder(Folder node, int iType) {
      Folder nMoved = (Folder)node.getParentFolder();
      Folder nOldNode = null;
      
      if (iType == SHR_DELETE) {
         nMoved = (Folder)node.getPrevParent();
      }
      else {

         // Treat as a delete, also re-adding the previous parent path.
         if (iType == SHR_MOVE_DELETED) {
            iType = SHR_DELETE;
            nOldNode = (Folder)node.getPrevParent();
         }
         else if (iType == SHR_MOVED) {
            nOldNode = (Folder)node.getOldParent();
         }
      }
      return updateSharedData(iType, node, nMoved, nOldNode);
   }
}
