/** Told which folder is the Recycle Bin when the tree fills its icons. */
public interface TrashSetListener {
	void setLxTrash(LxFolder lxfTrash);
}
