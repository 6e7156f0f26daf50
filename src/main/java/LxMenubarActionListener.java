/** A menu bar that a dialog can use, e.g. to disable a menu item. */
public interface LxMenubarActionListener {
	void enableToolCmd(String cmd, boolean enable);
}
