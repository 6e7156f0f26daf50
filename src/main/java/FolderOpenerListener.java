/** Opens the applet of a folder and keeps track of the tree's trash and connections. */
public interface FolderOpenerListener {
	void loadApplet(Folder folder);
	void setTrash(Folder trash);
	void addToConnectionVector(Object conn);
}
