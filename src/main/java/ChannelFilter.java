import java.util.Vector;

public class ChannelFilter {

    Channel clist[];
    
    public ChannelFilter(Channel mychannel[])
    {
        // The array is shared, not copied, so later changes to it show up in filtering.
        clist = mychannel; // Handle to all the channel 
    }
    
	public Channel[] getChannelOfType(int myChannelType)
	{
		
		// put all the filtered channel into the vector
		Vector vFiltered = new Vector();
		// If I need to store the Filtered channel as an array, I have to know the size.
		
		// Go through the channel list and filter the list
		for (int iterator=0; iterator < clist.length; iterator++)
		{
			// A null array or null element throws here.
			if ((clist[iterator]).getChannelType() == myChannelType)
			{
				vFiltered.addElement(clist[iterator]);
			}
		}
		
		if (vFiltered.size()==0)
		{
			// Returns null rather than an empty array when nothing matches, so callers must check
			// for null.
			return null;
		}
		else
		{
			Channel ret[] = new Channel[vFiltered.size()];
		
			// copy contents of vector to the array
			for (int i=0; i < ret.length ;i++)
			{
				ret[i] = (Channel) vFiltered.elementAt(i);
			}
			return ret;
		}
	}
}
