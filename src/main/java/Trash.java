/**
 * The Recycle Bin: folder type 6. Deleted folders wait here until they are recovered or the bin
 * is emptied.
 */
public class Trash extends Folder
{
	public Trash()
	{
		super();
		setFolderType(TRASH);
	}
}
