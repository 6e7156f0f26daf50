/**
 * The tool folder: folder type 5. It opens the tool applet named by its target.
 */
public class Calender extends Folder
{
	public Calender()
	{
		super();
		setFolderType(CALENDER);
	}
}
