/**
 * A question group (connection service) under a connection: folder type 9. It carries the name
 * of the predefined plan that runs the group.
 */
public class ConnectionService extends ConnectionFolder
{
	private String planName;

	public ConnectionService(int type)
	{
		super(type);
	}

	public void setPlanName(String plan)
	{
		planName = plan;
	}

	public String getPlanName()
	{
		return planName;
	}
}
