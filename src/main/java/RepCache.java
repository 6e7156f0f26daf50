/*
 * Caches repository questions per connection folder: qData[i] holds the RepObject array fetched
 * for the profile of the folder at connections index i. setConnections and clearCache keep the two
 * the same length. findCachedQuestions returns a cached array for any folder whose profile
 * matches. Otherwise it reads the repository under a wait cursor and stores the result under every
 * matching folder.
 */
import java.awt.Cursor;
import java.util.Vector;

public class RepCache {
    private Object[] qData = new Object[0]; //qData contains the questions for each connection
    private Vector connections = new Vector();

    private void setCachedQuestions(Profile profile, RepObject[] qa) {
        if (connections != null && connections.size() > 0) {
            for(int i = 0; i < connections.size(); i++) {
                Profile cProfile = ((ConnectionFolder)connections.elementAt(i)).getConnectionProfile();
                if ( cProfile != null && cProfile.matchingProfiles(profile) ) // if profile  matches
                    qData[i] = qa;
            }
        }
    }
    
    /**
     * A result whose profile matches no folder is returned but not cached, and a null result is
     * never cached, so such a lookup reads the repository again next time.
     */
    public Object findCachedQuestions(Profile profile, LxmpConnection con) {
        if (connections != null && connections.size() > 0) {
            for(int i = 0; i < connections.size(); i++) {  // find the matching index
                if (qData[i] != null) {
                    if (profile.matchingProfiles(((ConnectionFolder)connections.elementAt(i)).getConnectionProfile()))
                        return(qData[i]);
                }
            }
        }
        LxPortal.parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        RepObject[] qa = RepositoryReader.getRepObjects(profile,con);
        LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
        if ( qa != null )
            setCachedQuestions(profile, qa);
        return(qa);
    }

    /**
     * When the folders are replaced, each new folder takes the cached questions of the first old
     * folder with an equal or matching profile, and the others start empty. A null or empty vector
     * clears the whole cache.
     */
    public void setConnections(Vector cfs) {
        // check if new connection folders has the same connection profiles; if so use the cached qData
        if (cfs != null && cfs.size() > 0) {
            if (connections != null && connections.size() > 0) {
                Object[] newqData = new Object[cfs.size()];
                for (int i = 0; i < newqData.length; i++) {
                    newqData[i] = null;
                    Profile newprof = ((ConnectionFolder)cfs.elementAt(i)).getConnectionProfile();
                    for (int j = 0; j < connections.size(); j++) {
                        Profile cprof = ((ConnectionFolder)connections.elementAt(j)).getConnectionProfile();
                        if (newprof != null && cprof != null && (newprof.equals(cprof) || newprof.matchingProfiles(cprof))) {
                            newqData[i] = qData[j];
                            break;
                        }
                    }
                }
                qData = newqData;
                connections = cfs;
            } else {    // clear old cache; create new cached data
                qData = new Object[cfs.size()];
                for (int i = 0; i < qData.length; i++) qData[i] = null;
                connections = cfs;
            }
        } else 
            clearCache();
    }
    
    public void clearCache() {
        qData = new Object[0];
        connections = new Vector();
    }
}
