/**
 * A folder holding a connection's type and profile; the constructor maps SIMPLE to folder type 4,
 * SERVICE to 9, and any other type, MONITOR included, to 10.
 */
public class ConnectionFolder extends Folder
{
	protected int connectionType;
	protected Profile connectionProfile;

	public static final int SIMPLE=0;
	public static final int SERVICE=1;
	public static final int MONITOR=2;

    public ConnectionFolder(int type)
    {
		connectionType = type;
		int ftype = 10;
		if (type == SIMPLE)
			ftype = 4;
		else if (type == SERVICE)
			ftype = 9;
		// other connection types keep the default folder type
		setFolderType(ftype);
    }

	public void setConnectionProfile(Profile prf)
	{
		connectionProfile = prf;
	}
	public Profile getConnectionProfile()
	{
		return connectionProfile;  	
	}

	/**
	 * Only the field changes; the folder type set in the constructor stays as it was.
	 */
	public void setConnectionType(int t)
	{ connectionType = t; }
	public int getConnectionType()
	{ return connectionType; }
}
