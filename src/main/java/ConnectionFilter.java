/*
 * Filters a fixed array of connection folders by the template of each folder's profile, compared
 * without regard to case, skipping null entries. One method returns the matching folders. Two
 * return the matches as services, and the second of those also matches the profile type against a
 * list-panel name, turning wildcard entries into per-plan copies. Results keep the input order.
 */
import java.util.Vector;

public class ConnectionFilter {
    
    ConnectionFolder[] clist;
    
    public ConnectionFilter(ConnectionFolder[] list)
    {
        clist = list;
    }
    
    /**
     * Returns an empty array, not null, when nothing matches.
     */
    public ConnectionFolder[] getConnectionFoldersOfType(String templateType)
    {
        ConnectionFolder[] cfolder;
        String ctype;
        Vector vlist = new Vector();
        
        for(int i = 0 ; i < clist.length ; i++)
        {
            if((clist[i])!= null)
            {
                ctype = (clist[i].getConnectionProfile()).getProfileTemplate();
                if((ctype != null) && (ctype.equalsIgnoreCase(templateType)))
                    vlist.addElement(clist[i]);
            }
        }
        
        cfolder = new ConnectionFolder[vlist.size()];
        
        for(int i = 0 ; i < cfolder.length ; i++)
        {
            cfolder[i] = (ConnectionFolder)vlist.elementAt(i);   
        }
        
        return cfolder;
        
    }
    
    /**
     * Uses the same matching as getConnectionFoldersOfType, but every matching entry is cast to
     * ConnectionService; returns an empty array when nothing matches.
     */
    public ConnectionService[] getConnectionOfType(String type)
    {
        ConnectionService[] cservice;
        String ctype;
        Vector vlist = new Vector();
        
        for(int i = 0 ; i < clist.length ; i++)
        {
            if((clist[i]) != null)
            {
                ctype = clist[i].getConnectionProfile().getProfileTemplate();
                if((ctype != null) && (ctype.equalsIgnoreCase(type)))
                    vlist.addElement(clist[i]); 
            }
            
        }
        
        cservice = new ConnectionService[vlist.size()];
        
        for(int i = 0 ; i < cservice.length ; i++ )
        {
            cservice[i] = (ConnectionService)vlist.elementAt(i);   
        }
        
        return cservice;
        
    }
    
    /**
     * Each entry is cast to ConnectionService as it is read. An entry whose template or profile
     * type is null, or whose template differs from type, is skipped. A profile type of "*" matches
     * any listpanel; otherwise the profile type must equal listpanel ignoring case. Unlike the
     * other two methods, this returns null when nothing matches.
     */
    public ConnectionService[] getConnectionOfType(String type, String listpanel)
    {
        ConnectionService[] cservice = null;
        String ctype,clisttype,cplanname;
        Vector vlist = new Vector();
        
        for(int i = 0 ; i < clist.length ; i++)
        {
            ConnectionService conser = ((ConnectionService)clist[i]);
            if( conser!= null)
            {
                ctype      = conser.getConnectionProfile().getProfileTemplate();
                clisttype  = conser.getConnectionProfile().getProfileType();
                
                if((ctype == null) || (clisttype == null) || !(ctype.equalsIgnoreCase(type))) continue;
                    
                if ((clisttype.equals("*"))) {
                    // The clone, not the shared entry in clist, receives the new profile below, so
                    // the input array keeps its original profiles.
                    conser = (ConnectionService)conser.clone();	// clone service
                    // The plan check counts any entry already listed under this plan name,
                    // including one with a specific type; for two wildcard entries of plan P, only
                    // the first clone is kept.
                    cplanname = conser.getPlanName();
                    // a wildcard service is listed only once per plan
                    if( alreadyPlanPresent(vlist,cplanname) )
                        continue;
                    // setting the profile type
                    conser.setConnectionProfile(new Profile(null, type, listpanel, null));
                } else if ( ! listpanel.equalsIgnoreCase(clisttype)) {
                	continue;
                }
                
                vlist.addElement(conser);
            }
        }
        
        // null when nothing matches
        if (vlist.size() > 0) {
        	cservice = new ConnectionService[vlist.size()];
        
        	for(int i = 0 ; i < cservice.length ; i++ ) {
            	cservice[i] = (ConnectionService)vlist.elementAt(i);   
        	}
        }
        
        return cservice; 
    }

    // true if a service with the given plan name is already in the list
    private boolean alreadyPlanPresent(Vector vlist,String cplanname)
    {    
        for(int i = 0 ; i < vlist.size(); i++ ) {
            // Plan names are compared with equals, so case matters here, unlike the template
            // match.
            if( ((ConnectionService)vlist.elementAt(i)).getPlanName().equals(cplanname) )
                return true;
        }

        return false;
    }
}
