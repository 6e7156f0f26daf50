import java.applet.AppletContext;

/**
 * Web shortcut.
 *
 * The Web is responsible for creating a shortcut for a web location.
 *
 * @see Folder.java
 */
public class Web extends Folder {

  /**
   *  Store if the contents should be cached by the web.
   *
   */
  private boolean cache;


  /**
   *  Type - can be a web or a link. (i.e. execute file)
   *
   */
  private int webType;


  /**
   * URL Types.
   */
  public static final int LINK = 1;
  public static final int APPLICATION  = 2;

  /**
   * Constructor sets web type and name and appletContext
   */
  public Web(int type, String name, AppletContext context) {
    super(2, name, context);
    webType = type;

    // Should be either APPLICATION or LINK - There is no other option
    if (webType != LINK)
      webType = APPLICATION;
  }

	/**
	 * Constructor sets web type appletContext and whether or not to cache
	 */
	public Web(int type, String name, AppletContext context, boolean cache){
		// Cache is set after the delegated constructor has normalised the type.
		this(type, name, context);
		this.cache = cache;
	}

	/**
	 * Constructor
	 */
  public Web(){
    // Folder type 2, as the other constructors pass to super; cache stays false.
    setFolderType(2);
    webType = LINK;
  }
  /**
   * getCache
   *
   *  Should the contents be cached by the web.
   *
   * @returns  Flag with caching status
   */
  public boolean getCache() {
    return cache;
  }

  /**
   * setCache
   *
   *  Sets whether the web should be cached.
   *
   * @param  newCache cache status
   * @return true if the cache status changed
   */
  public boolean setCache(boolean newCache) {
    // Returns true only when the value actually changed.
    boolean ret = false;
    if (cache != newCache) {
      cache = newCache;
      ret = true;
    }
    return ret;
  }

}
