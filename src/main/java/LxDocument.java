import java.applet.AppletContext;

/**
 * Folder entry for a linked document.
 */
public class LxDocument extends Folder { 
  private int docType;   /** 0=ftp, 1=shared */
  private String linkOS;
  private String linkUser;
  private String linkFolder;
  private String machine;

  private int sharetype;    // ftp or shared
  public static final int FTP = 0;
  public static final int SHARED = 1;
  public static final int UNIX = 0;
  public static final int NT = 1;
  public static final int EXPERTSYSTEM = 2;
  /**
   * Set by setters only when a value really differs. It is transient, so it is not serialized.
   */
  private transient boolean bIsChanged;
  /**
   * Set when the link URL was given directly, so resetChanged keeps it instead of rebuilding it.
   */
  private transient boolean bURLChanged;

  public LxDocument() { super(); }

  /** 
   * Creates a new LxDocument object.
   */
  public LxDocument(int docItems, String useFileName, AppletContext ac) {
    super(docItems, useFileName, ac);
  }

  /**
   * Returns the server identifier.
   */
  public String getMachine() { return machine; }

  /**
   * Returns and clears the change flags. The link URL is rebuilt from the fields only when a
   * field changed and no URL was given through changeURL.
   */
  public boolean resetChanged() {
    boolean re_ret = bIsChanged || bURLChanged;
    if (bIsChanged && !bURLChanged)  makeURL();
    bIsChanged = false;
    bURLChanged = false;
    return re_ret;
  }

  public String getLinkUser() { return linkUser; }

  public void setLinkUser(String linkUser) {
    if ( (this.linkUser == null) || !this.linkUser.equals(linkUser)) {
      this.linkUser = linkUser;
      bIsChanged = true;
    }
  }

  public void setMachine(String obm) {
    if ( (machine == null) || !machine.equals(obm) ) {
      machine = obm;
      bIsChanged = true;
    }
  }

  public void changeURL(String whatURL) {
    // Marks a change only when setLinkURL reports one.
    if (super.setLinkURL(whatURL))  bURLChanged = true;
  }

  /**
   * URL for opening the connected docs. 
   */
  private void makeURL() {
    StringBuffer sbu = new StringBuffer();
    if (docType == SHARED) {
      if (sharetype == FTP) {
        sbu.append("ftp://").append(linkUser).append("@").append(machine).append("/").append(linkFolder);
      }
      else {
        sbu.append("file://").append(machine).append("/").append(linkFolder);
      }
    }
    else if (docType == FTP) {
      sbu.append("ftp://").append(linkUser).append("@").append(machine).append("/").append(linkFolder);
    }
    setLinkURL(sbu.toString());
  }


  public void setLinkFolder(String lF) {
    if ( (linkFolder == null) || !linkFolder.equals(lF) ) {
      linkFolder = lF;
      bIsChanged = true;
    }
  }

  public String getLinkFolder() { return linkFolder; }

  /**
   * Returns the operating system of the linked server.
   */

  public String getLinkOS() { return linkOS; }

  /**
   * Does not mark a change, since linkOS is not part of the URL.
   */
  public void setLinkOS(String linkOS) {
    this.linkOS = linkOS;
  }

  /**
   * Returns the document type, FTP or SHARED.
   */
  public int getDocType() { return docType; }

  /**
   * Set the docType, FTP or SHARED.
   */
  public void setDocType(int docType) {
    if (docType != this.docType) {
      this.docType = docType;
      bIsChanged = true;
    }
  }

  /**
   * Returns the access type as int, FTP or SHARED.
   */
  public int getAccessType() { return sharetype; }

  public void setAccessType(int sharetype) {
    if (sharetype != this.sharetype) {
      this.sharetype = sharetype;
      bIsChanged = true;
    }
  }

}
