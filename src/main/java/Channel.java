/**
 * Folder of type 3 that stores a channel category code and a plan name. Its plan object is
 * transient, and when it is missing it is rebuilt lazily from the stored name.
 */
public class Channel extends Folder {

	public static final int FREE_CHANNEL = 1;
	public static final int SUBSCRIBED_CHANNEL = 2;
	public static final int DEMO_CHANNEL = 3;
	public static final int CUSTOMIZED_CHANNEL = 4;

	private int channelType;
	private String sPlanName;
	private transient Plan channelPlan;

	public Channel() {
		setFolderType(3);
	}

	public Channel(int iType) {
		this();
		channelType = iType;
		channelPlan = null;
		sPlanName = null;
	}

	public void setChannelType(int iType) {
		channelType = iType;
	}

	public int getChannelType() {
		return channelType;
	}

	public Plan getChannelPlan() {
		// Rebuilt only when a name is known: a type 1 plan whose unique name is the stored name
		// followed by "-". The rebuilt plan is cached.
		if (channelPlan == null && sPlanName != null) {
			channelPlan = new Plan();
			channelPlan.setPlanType(1);
			channelPlan.setUniquePlanName((new StringBuffer()).append(sPlanName).append("-").toString());
		}
		return channelPlan;
	}

	public String getChannelPlanName() {
		return sPlanName;
	}

	public void setChannelPlan(Plan planObj) {
		channelPlan = planObj;
		// Passing null keeps the old name, so a later get may rebuild a plan.
		if (channelPlan != null)
			sPlanName = channelPlan.getPlanName();
	}
}
