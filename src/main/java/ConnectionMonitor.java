/**
 * A folder of type 10 that carries a monitor question with its group and component, plus a
 * tree-info mode that holds one of the TREEINFO constants.
 */
public class ConnectionMonitor extends Folder
{
	public static final int TREEINFO_DEFAULT=0;
	public static final int TREEINFO_NORMAL=1;
	public static final int TREEINFO_HIDDEN=2;
	protected String question;
	protected String group;
	protected String component;
	protected String argument;
	private int treeinfo;	// see TREEINFO_xxxx

	public ConnectionMonitor()
	{
		super();
		// folder type is assigned directly, not through setFolderType()
		folderType=10;
	}

	/**
	 * Sets target type 1 and enables opening; the tree-info mode is only changed through
	 * setTreeInfo.
	 */
	public void presetParams(String treeInfo)
	{
		setTargetType(1);
		// set opening enabled ppty
		setOpenEnabled(true);
	}

	public void setMonitorQuestion(String question)
	{
		this.question=question;
	}

	public void setQuestionGroup(String group)
	{
		this.group=group;
	}

	public void setQuestionComponent(String component)
	{
		this.component=component;
	}

	public int getTreeInfo() { return treeinfo; }
	public String getMonitorQuestion() { return question; }
    public String getQuestionGroup() { return group; }
    public String getQuestionComponent() { return component; }

	public void setTreeInfo(int i)
	{ treeinfo = i; }
}
