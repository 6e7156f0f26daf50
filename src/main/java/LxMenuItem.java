import javax.swing.JMenuItem;

/**
 * Menu item that carries the folder it adds to the tree (catalogue items, question groups,
 * questions).
 */
public class LxMenuItem extends JMenuItem
{
	private Folder folder;

	public LxMenuItem(String text, Folder folder)
	{
		super(text);
		this.folder = folder;
	}

	public Folder getFolder()
	{
		return folder;
	}
}
