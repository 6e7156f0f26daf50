import javax.swing.JPopupMenu;

/** Called when the user right-clicks the folder tree or the shortcut bar. */
public interface LxRightClickListener {
	void rightClick(int actionType, JPopupMenu popup, LxFolder folder, int x, int y);
}
