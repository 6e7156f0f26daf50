import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains the contents of the Service Specification file information and
 * performs certain semantic operations on the information.
 */
public class ServiceDefinition
{

    //Vector strings array:
    //[0] = strConnType
    //[1] = strConnID
    //[2] = strTransport
    //[3] = strConPlan
    //[4] = strAppPlan
    //[5] = strPromptBehavior
    //profData: vector of 'service plans'; each element is a vector of String[]

    Vector profGroups = new Vector(5);
    /**
     * profGroups, profData and profOptional are parallel lists. Index g in each describes the same
     * group. The optional flag is stored as an Integer, 1 for optional and 0 for mandatory.
     */
    Vector profData  = new Vector(5);

    public String sCurFile=null;   // current Service Definition file loaded
    Vector profOptional = new Vector(5);


    /**
     * Current number of connections selected for each group.
     **/
    int[] iCounts;
    /**
     * Counts selectGroup matches per group. resetGroups does not clear it; only construction and
     * adjustOptional do.
     */
    int[] profExistingCounts;


/**
 * Create a ServiceDefinition object by reading the contents of the
 * Service Specification file and parsing its contents.
 *
 * @exception Exception thrown if the file has any errors.
 *
 **/
    public ServiceDefinition
       (String name, LxmpConnection connection)
       throws Exception
    {

        String str=null;
        Vector vecProfile = new Vector(5);
        // Entries that come before any group header are collected under the group name "0".
        String sProfGroup="0";
        int iGroupCount = 0;
        int iIsOptional = 0;


        //Read  and parse the System's Profile DataBase
        if (name==null) name="gcplans.txt";

        try
        {
            getFilefromServer br1=
               new getFilefromServer(connection,
                    new StringBuffer("ChannelsStore/").append(name).toString());


            while((str=br1.readLine())!= null)
            {
                str=str.trim();
                if (str.length()<=0) continue; // skip blank lines
                if (str.startsWith("!")) {
                    // check for "group" after the "!"
                    int iColon=str.indexOf("group",1);
                    // The search for "group" starts after the "!". A header without "group" is
                    // skipped, so the entries after it stay in the current group.
                    if (iColon <=0) continue; // invalid group header?
                    // If no ":" follows "group", c is -1 and the substring call below throws. The
                    // catch reports this as a possibly missing file.
                    int c= str.indexOf(":",iColon);

                    // save last profile group
                    if (!vecProfile.isEmpty())
                    {
                        profGroups.addElement(sProfGroup);
                        profData.addElement(vecProfile);
                        profOptional.addElement(new Integer(iIsOptional));
                        vecProfile = new Vector(5);
                    }

                    iIsOptional=0;
                    // check for optional keyword between "group" and ":"
                    String s1= str.substring(iColon+5,c);
                    
                    // "optional" must sit between "group" and ":", and not directly after "group".
                    // For example, "!group optional: Mail" yields s1 = " optional", found at index
                    // 1.
                    if (s1.indexOf("optional")>0)
                    	iIsOptional=1;
                    if (iColon > 0)
                    {
                        // The group name is the trimmed text after that ":".
                        sProfGroup = str.substring(c+1).trim(); //group name

                    }
                    else
                    {
                        sProfGroup=(Integer.valueOf(iGroupCount)).toString();
                        iGroupCount++;
                    }
                    continue;
                }

                //Tokenise the String
                StringTokenizer stringTokens = new StringTokenizer(str,";",false);

                int iCountTokens = stringTokens.countTokens();
                // Short lines are skipped. Empty fields are not counted, so "a;;b" has only 2
                // tokens.
                if (iCountTokens<3) // must have at least 3 tokens
                    continue; // skip short lines

                String[] aTokens = new String[iCountTokens];
                for (int f=0;f<iCountTokens;f++)
                    aTokens[f] = stringTokens.nextToken();

                // The second field may list several ids separated by "|". Each id gets its own row
                // with the other fields copied. For example, "socket;h1|h2;tcp" gives
                // [socket,h1,tcp] and [socket,h2,tcp].
                String sPlan = aTokens[1];
                StringTokenizer pt = new StringTokenizer(sPlan,"|",false);

                while (pt.hasMoreTokens())
                {
                    String[] aPlan = new String[iCountTokens];
                    aPlan[0]=aTokens[0].trim();         // connection type
                    aPlan[1]=pt.nextToken().trim();     // connection id or "*"
                    for (int f=2;f<iCountTokens;f++)
                        aPlan[f]=aTokens[f].trim();

                    vecProfile.addElement(aPlan);
                }
            }

            // Stores the last group once the file ends.
            if (!vecProfile.isEmpty())
            {
                profGroups.addElement(sProfGroup);
                profData.addElement(vecProfile);
                profOptional.addElement(new Integer(iIsOptional));
            }
           
            // Set only after a complete read. getDefinition looks up cached definitions by this
            // name.
            sCurFile=name;

        } catch (Exception e) {
        	// Any failure while reading or parsing is reported as a possibly missing file.
        	e.printStackTrace();
            throw new Exception
                ( new StringBuffer("Configuration file ChannelsStore/").append
                    (name).append(" possibly missing.").toString());
        }

       // A file that yields no entries at all is rejected.
       if (profGroups.size() <=0 )
            throw new Exception
                ( new StringBuffer("Configuration file ChannelsStore/").append
                    (name).append(" incomplete.").toString());

        // Both arrays get one slot more than there are groups. The loops over profOptional use
        // only the first size() slots.
        iCounts=new int[profGroups.size()+1];
        profExistingCounts=new int[profGroups.size()+1];

		// reset counts to 0	
		for (int c=0; c<profExistingCounts.length; c++)
			profExistingCounts[c]=0;

        resetGroups();
    }

/**
 * @param sd Create a copy of sd.
 **/
    public ServiceDefinition(ServiceDefinition sd)
    {
        // The copy starts with zero counts and arrays sized exactly to the group count. The
        // per-group entry vectors are the same objects as in sd, but the three outer lists are
        // new.
        sCurFile=sd.sCurFile;

        iCounts = new int[sd.profGroups.size()];
        profExistingCounts = new int[sd.profGroups.size()];

        for (int c=0; c<iCounts.length; c++)
        {
            iCounts[c]=0;
            profExistingCounts[c]=0;
            profGroups.addElement(sd.profGroups.elementAt(c));
            profData.addElement(sd.profData.elementAt(c));
            profOptional.addElement(sd.profOptional.elementAt(c));
        }

    }

    public String getGroupName(int ix)
    {
        // An index out of range returns null.
        if (profGroups != null && ix>=0 && ix<profGroups.size())
            return (String)profGroups.elementAt(ix);
        
        return null;
    }

/**
 * Modify the optional behavior of a profile group.
 *
 * @param group The group name.
 *
 * @param optional true to treat group as optional, else false.
 *
 **/
    public void adjustOptional( String group, boolean optional )
    {
    	// The group name is matched case-insensitively. An unknown name is logged and nothing
    	// changes.
    	int ix = findGroup(group);

		if(ix < 0) {
			LxmpUtils.ConsMesg( "Connection group " + group + " not found" );
			return;
		}

		int iValue= 0;
		if(optional)
			iValue=1;

		// Changing the flag clears both the existing counts and the selection counts, so selection
		// starts over.
		profOptional.setElementAt(new Integer(iValue), ix);

		// reset existing counts
		for (int c=0; c<profExistingCounts.length; c++)
			profExistingCounts[c]=0;

		resetGroups();
	}
	
    /**
     * Look for the named plan in existing groups order. Used
     * to generate tabs when none is specified
     *
     * @param strConType  Always specify the type (e.g. "socket")
     * @param strConId    Always specify id (e.g. 200.1.2.3) or "*"
     * @return appropriate one of the application plans or the connection plan
     * for the occurrence found in the last matching group.
     */
    public String getPlanName( String strConType,String strConId,int iResName)
    {
        String str=null;
        for (int g=0;g<profGroups.size();g++)
        {
            if (profData.elementAt(g) == null) continue;
            Vector vProfiles=(Vector)profData.elementAt(g);

            for (int i=0;i<vProfiles.size();i++)
            {
                String[] ProfileGroupVec=(String[])vProfiles.elementAt(i);
                // The type is compared ignoring case. A stored id of "*" matches any id. Other
                // stored ids are compared ignoring case.
                if (ProfileGroupVec[0].equalsIgnoreCase(strConType) &&
                    (ProfileGroupVec[1].equals("*") || ProfileGroupVec[1].equalsIgnoreCase(strConId)) )
                {
                        str=getSpecifiedPlan(ProfileGroupVec,iResName);
                        break;
                }

            }
        }

        return str;
    }


/**
 * Get an index value that can be used with selectWithinGroup for
 * faster searching within the named group. This operation is valid
 * for wizard operation where connection groups are pre-selected.
 *
 * @param strGroup The group name, may not be null
 * @return -1 if not found or invalid group name.
 *
 **/
    public int findGroup(String strGroup)
    {
        int iIx=-1;

        for (int g=0;g<profGroups.size();g++)
        {
           if (strGroup.equalsIgnoreCase((String)profGroups.elementAt(g)))
           {
              iIx=g;
              break;
           }
        }
        return iIx;
    }

    /**
     * @return 0 iff the connection group is mandatory, else
     * return non-zero if optional. A return value of -1
     * if the group number is invalid.
     **/
    public int optionalGroup( int group )
	{
		int ret = -1;
		if( group >= 0 && group < profGroups.size() ) {
			Object o = profOptional.elementAt(group);
			ret = ((Integer)o).intValue();
		}

		return ret;
	}

    
/**
 * Reset the connection group counts so that they can be reused
 * with the next connection attempt.
 *
 **/
    public void resetGroups()
    {
        for (int i=0;i<iCounts.length;i++)
            iCounts[i]=0;
    }


    /**
     * An iResName of 0 or less selects field 2, the transport. A positive n selects field 2+n, so
     * 1 gives the connection plan and 2 the application plan. A field past the row's end gives
     * null.
     */
    private String getSpecifiedPlan(String[] ProfileGroupVec,int iResName)
    {
        String str=null;
        int p=2; //position of the  transport

        if (iResName > 0)
            p=p+iResName;
        if (p<ProfileGroupVec.length)
           str=ProfileGroupVec[p];

        return str;
    }



/**
 * Look for the named connection within the named group
 * based on connection name and type, and perform matching rules. This
 * is meant to be used with the wizard mode of operation, whenever a
 * specific connection is chosen.
 *
 * @param strConType  Always specify the type (e.g. "socket")
 * @param strConId    Always specify id (e.g. 200.1.2.3) or "*"
 * @param group       Use findGroup to identify the group value.
 * @param iResName    pass -1 unless you are looking for a specific
 *      plan name without regard to a specific connection. This
 *      param is used to match the plan resource name.
 *
 * @return return the plan name null if there is no match or return either
 * the connection plan or the appropriate application plan if that is
 * explicitly named.
 */
    public String selectWithinGroup( String strConType, String strConId,
        int group, int iResName)
    {
        // The group index is not range-checked. An invalid index throws from Vector.elementAt.
        String str=null;
        // get the next connection group data
        if ( profData.elementAt(group) == null) return null;

        Vector vProfiles=(Vector)profData.elementAt(group);
        for (int i=0;i<vProfiles.size();i++)
        {
            String[] ProfileGroupVec=(String[])vProfiles.elementAt(i);
            if (ProfileGroupVec[0].equalsIgnoreCase(strConType) &&
                (ProfileGroupVec[1].equals("*") || ProfileGroupVec[1].equalsIgnoreCase(strConId)) )
            {
                str=getSpecifiedPlan(ProfileGroupVec,iResName);
                // Only the first matching row in the group is used.
                if (iResName>=0) // when only specific plan sought, must not match ""
                {
                    if (str!=null && str.length()<=0) str=null;
                }
                break;
            }

        }
        return str;

   }

    /**
     * @param strConType  Always specify the type (e.g. "socket")
     * @param strConId    Always specify id (e.g. 200.1.2.3) or "*"
     * @param group The group index.
     * @return true iff strConType,stConId fits the specified connection
     * group profile.
     **/
    public boolean targetConnection( String strConType, String strConId,
        int group )
    {
        boolean bRet=false;

        // An out-of-range group returns false instead of throwing.
        if( group<0 || group>=profData.size() )
			return bRet;

        Vector vProfiles=(Vector)profData.elementAt(group);

        for (int i=0;i<vProfiles.size();i++)
        {
            String[] ProfileGroupVec=(String[])vProfiles.elementAt(i);
            if (ProfileGroupVec[0].equalsIgnoreCase(strConType) &&
                (ProfileGroupVec[1].equals("*") || ProfileGroupVec[1].equalsIgnoreCase(strConId)) )
            {
		    	bRet=true;
                break;
            }

        }

        return bRet;
    }
/**
 * Decrement the selection count of a connection group, if it is positive.
 *
 * @param group Use a viable group number that will be obtained
 *    from selectGroup.
 *
 **/
    public void deselectGroup( int group )
    {
		// The count never drops below zero. Invalid indexes are ignored.
		if( group>=0 && group<iCounts.length && iCounts[group]>0 )
			iCounts[group]--;
	}

    /**
     * Look for the named connection within all groups based on connection
     * type and id, and increment the counts of the matched group.
     *
     * @param strConType  Always specify the type (e.g. "socket")
     * @param strConId    Always specify id (e.g. 200.1.2.3) or "*"
     * @param bIncrement  0 to return the index of this connection within the
     *                    matched group, otherwise the group index is returned.
     *
     * @return the matched group index (or the index within the group, see
     *	bIncrement), or -1 if there is no match.
     *
     */
    public int selectGroup( String strConType, String strConId,
        int bIncrement)
    {
        int iMatchedGroup=-1;

        for (int g=0;g<profGroups.size();g++)
        {
            // -1 selects field 2, which every stored row has because rows need at least 3 fields.
            // So any matching row counts, and the first matching group wins.
            if (selectWithinGroup(strConType,strConId,g,-1)!=null)
            {
               iMatchedGroup=g;
               break;
            }
        }
        if (iMatchedGroup>=0)
        {
            // Both counters rise. resetGroups later clears only iCounts.
            iCounts[ iMatchedGroup ]++;
            profExistingCounts[iMatchedGroup]++;
            // This gives the zero-based position of this selection in the group: the first
            // selection returns 0, the second 1.
            if( bIncrement == 0 )
				iMatchedGroup=iCounts[ iMatchedGroup ]-1;
        }

        return iMatchedGroup;
    }

    /**
     * Perform minimum required tests for profile use of this connection
     * based on any mandatory connection groups (optional flag 0). There must
     * be some instance selected for the mandatory group.
     *
     * @return null if all the minimums are met for the mandatory groups.
     * Return a message describing the problem if any of the minimums
     * were not met.
     **/
    public String checkMinimumConnections()
    {
        String strRes="";

        for (int g=0;g<profOptional.size();g++)
        {
            // look for unused groups with mandatory attribute (0)
            if (iCounts[g]==0 && ((Integer)profOptional.elementAt(g)).intValue()==0)
            {
                String sType=(String)profGroups.elementAt(g);

                if (profExistingCounts[g]==0)
                    strRes=strRes+"Mandatory connection of type "+sType+" not existing.\n";
                else
                    strRes=strRes+"Mandatory connection of type "+sType+" has to be selected or created.\n";
            }
		}

        // An empty result means no problem, so null is returned.
        if (strRes.length()<=1) strRes=null;
        return strRes;

    }

    /**
     * Perform minimum required tests for profile use of this connection
     * based on any mandatory connection groups (optional flag 0). There must
     * be an instance selected for each mandatory group.
     *
     * @param MessagesMode 0 to generate one message describing all the
     *      problems, otherwise the names of the groups with problems are
     *      returned.
     *
     * @return null if all the minimums are met for the mandatory groups,
     * otherwise a string array as specified by MessagesMode.
     **/
    public String[] checkMandatoryConnections( int MessagesMode )
    {
        String strRes="";
        Vector vProbs = new Vector();

        for (int g=0;g<profOptional.size();g++)
        {
            // look for groups with mandatory attribute (0)
            if (((Integer)profOptional.elementAt(g)).intValue()==0)
            {
                String sType=(String)profGroups.elementAt(g);
				String gStr = null;

				// some multiple connection testing here
				switch(iCounts[g]) {
				case 1:
					// all is well
					break;
				case 0:
					gStr="Mandatory connection of type "+sType+" has to be selected or created.\n";
					// Only these group names are returned when MessagesMode is non-zero.
					vProbs.addElement(sType);
					break;
				default:
					gStr="Exactly one connection of type "+sType+" needs to be selected.\n";
					break;
				}

                if (gStr!=null) strRes=strRes+gStr;
            }
		}

		// now generate the outputs
		String[] outs=null;

		// Returns null when no problem was found. Mode 0 returns a single element holding all
		// messages.
		if (strRes.length()>0) {
			if (MessagesMode==0) {
				outs=new String[1];
				outs[0]=strRes;
			} else if (vProbs.size()>0) {
				outs=new String[vProbs.size()];
				for (int i=0; i<outs.length; i++)
					outs[i]=(String)vProbs.elementAt(i);
			}
		}

        return outs;

    }

    /**
     * Used on the client to determine if optional profile group connections
     * may exist.
     *
     * @return -1 if all optional profile groups have a selected connection,
     *   otherwise the index of the first optional group without one.
     **/
    public int moreOptionalConnections()
	{
		int ret=-1;

    	for (int g=0;g<profOptional.size();g++)
    	{
            // look for unused groups with optional attribute (1)
            if (((Integer)profOptional.elementAt(g)).intValue()!=0 && iCounts[g]==0)
            {
				ret=g;
                break;
            }
        }

        return ret;
    }

    
    /**
     * Perform test for profile use of this connection based on any
     * connection groups with optional = true (1). There must
     * be exactly one instance selected for the optional group.
     *
     * @return null if there are no errors associated with the selectedness
     * of optional groups
     **/
    public String checkOptionalConnections()
    {
        String strRes="";

        for (int g=0;g<profOptional.size();g++)
        {
            // look for groups with optional attribute (1)
            if (((Integer)profOptional.elementAt(g)).intValue()!=0)
            {
                String sType=(String)profGroups.elementAt(g);
                String gStr = null;

				switch(iCounts[g]) {
				case 1:
					// all is well
					break;
				case 0:
					gStr="No "+sType+" connection selected.\n";
					break;
				default:
					gStr="Multiple "+sType+" connections selected.\n";
					break;
				}

                if (gStr!=null) strRes=strRes+gStr;
            }
        }

		// a single character does not count
        if (strRes.length()<=1) strRes=null;

        return strRes;

    }

    /**
     * @return the number of connection groups within this definition
     **/
    public int getNumberOfGroups()
    {
        return (profGroups != null)?profGroups.size():0;
    }


    /**
     * Reuses a cached definition with the same file name (case-sensitive) and resets its selection
     * counts. Otherwise it loads the file and appends the result to servDefs. If loading fails, it
     * returns null and servDefs is unchanged.
     */
    public static ServiceDefinition getDefinition( String sDef,
        Vector servDefs, LxmpConnection connection)
    {
		ServiceDefinition ret=null;

		// reuse existing definition
    	for( int i=0; i<servDefs.size(); i++ ) {
    		ServiceDefinition sDf = (ServiceDefinition)servDefs.elementAt(i);
			
    		if( sDf.sCurFile.equals(sDef) ) {
				ret=sDf;
				sDf.resetGroups();
				break;
			}
    	}

    	// create basic definition
		if( ret==null ) {
			try {
				ret = new ServiceDefinition( sDef, connection );
			} catch( Exception e ) {
				e.printStackTrace();
			}
    		if( ret!=null ) servDefs.addElement(ret);
    	}

		return ret;
    }

}
