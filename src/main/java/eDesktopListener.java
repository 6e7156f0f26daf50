/*
 * The calls a desktop offers to the code it hosts: loading content classes by name from a code
 * base in four variants, then showing, stepping through, minimizing, cascading and unloading the
 * opened windows, plus frame, wallpaper, tree width, logout and password settings.
 */
import java.awt.Image;

/**
 * The public interface for the desktop. This interface
 * specifies the methods that the other objects can
 * expect to find on the desktop.
 */
public interface eDesktopListener {
    /**
     * The loadApplet variants declare the checked exceptions of finding and instantiating a class
     * by name; the two returning long give a value of the same type as the content ids showContent
     * and unloadContent take.
     */
    long loadApplet(String codeBase, String theClass, String[] jnlpParam, int gid, int cnoid, String title)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException;
    long loadApplet(String codeBase, String theClass, String[] jnlpParam, int gid, int cnoid, OutPost outPost)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException;
    void loadApplet(String codeBase, String theClass, OutPost outPost, String portName, int gid, int cnoid)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException;
    void loadApplet(LxFolder selRow, OutPost outPost)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException;
    void minimizeCurrentContent();
    void showContent(long contentId);
    void unloadContent(long contentId);
    void nextApple();
    void previousApple();
    int getDesktopWidth();
    void setTreeWidth(int treeWidth);
    void setWallPaper(Image wallPaper);
    void logoutFromTree(int depth) throws Exception;
    void passwordChanged(String newPassword);
    void setFrameMaximizable(boolean val);
    void setFrameResizable(boolean val);
    void cascadeWins();
    void minimizeAll() ;
    void unloadAll();
    int nrWindowsOpened();
    void setLeftComponent(boolean val);
}
