/*
 * Represents a server-side connection profile and wraps the LCM calls on an LxmpConnection that
 * create, read, copy, save, rename, test and delete it. The profile's contents live in four
 * parallel arrays (parameters, values, attributes and extraAttributes). getProfileParameters fills
 * them from a temporary file the server writes, and saveProfile writes them back in the same
 * record format. The arrays are transient, so after deserialization they are null until
 * getParameters or getMatrixData reloads them. Static helpers look up a profile's info by name and
 * build a loaded object from it.
 */
import java.io.Serializable;
import java.util.StringTokenizer;

/** General purpose class to represent an lx-side Profile object.
 *  
 **/
public class Profile implements Serializable {
    
   private String name;
   private String profileType;
   private String profileTemplate;
   private String profileProgType;
   /**
    * Entry i of each array belongs to the same record, so setValue, copyProfile and saveProfile
    * rely on all four having equal length.
    */
   private transient String[] parameters;
   private transient String[] values;
   private transient String[] attributes;
   private transient String[] extraAttributes;
   
   /**
    * Sets only the descriptive fields; the arrays stay null until loaded, so setValue, copyProfile
    * and saveProfile need an object built by the other constructor or loaded through
    * getParameters.
    */
   public Profile(String name, String profileTemplate, String profileType, String progType) {
   	
   	this.name = name;
   	this.profileTemplate = profileTemplate;
   	this.profileType = profileType;
   	this.profileProgType = progType;
   
   }
   
	public Profile(String name, boolean exists,
				   String profileTemplate, String profileType,
				   LxmpConnection lxmp)
   			  throws JHLException
   {
   	// When exists is false the profile is first created on the server, and in both cases its
   	// contents are then read. A failure in either step surfaces as a JHLException from this
   	// constructor.
   	this( name, profileTemplate, profileType, null );
   	if (!exists) createProfile(lxmp);
   		getProfileParameters(lxmp);
	}

	/**
	 * Creates the new profile on the server, copies this object's four arrays entry by entry,
	 * replaces at most one value and saves the copy under profile_name. This object's arrays must
	 * already be loaded. An iValueIndex outside 0 to length-1, such as -1, keeps every value as
	 * copied.
	 */
	public Profile copyProfile(String profile_name, int iValueIndex, String sNewValue, LxmpConnection lxmp) throws JHLException{ 
		//Creates the copy in LX-Land and returns a Profile object reference for subsequent manipulation
		Profile p = new Profile(profile_name,profileTemplate, profileType , profileProgType);
		p.createProfile(lxmp);
		p.parameters = new String[parameters.length];
		p.attributes = new String[parameters.length];
		p.values = new String[parameters.length];
		p.extraAttributes = new String[parameters.length];
		
		for (int i=0; i < parameters.length; i++){
			p.parameters[i] = parameters[i];
			p.attributes[i] = attributes[i];
			p.values[i] = values[i];
			p.extraAttributes[i] = extraAttributes[i];
		}
		
		if(iValueIndex >= 0 && iValueIndex< p.values.length)
			p.values[iValueIndex] = sNewValue;
		// A false save result becomes an exception carrying the server's error details.
		if (!p.saveProfile(profile_name, lxmp))
			throw new JHLException("Failed to save connection "+profile_name+": "+getErrorDetails(lxmp));
		return p ;		
	}
	

	private void createProfile(LxmpConnection lxmp) throws JHLException {
		
        String s = null;
		
		try {
        	// A false result means the server refused, and its error text becomes the exception
        	// message. An IOException is reported the same way, so callers only ever see
        	// JHLException.
        	if (lxmp.LCM_CreateProfile(name, profileTemplate, profileType) == false) {
        		
        		s = getErrorDetails(lxmp);
        	}
        
    	} catch (java.io.IOException ioe) {
           	s = "IO exception while creating connection "+name+" ["+ioe.getMessage()+"]";
    	}
    	
    	if (s != null)
    		throw new JHLException(s);

	}

	public boolean setValue(String parameter, String value) {
		
		boolean success = false;
		
		// Linear search for the first parameter with exactly this name. It returns false and
		// changes nothing when none matches, and only the in-memory value changes until
		// saveProfile is called.
		for (int i=0 ; i < parameters.length; i++){
			if (parameters[i].equals(parameter)){
				values[i] = value;
				success = true;
				break;
			}
		}
		return success;
	}

	/**
	 * Populates the parameter, attribute, and value arrays
	 * with data from the current profile.
	 * <p>These arrays will have the same length, with
	 * corresponding elements carrying related values.
	 * @param lxmp  ...used to get profile contents
	 * @see #getMatrixData(LxmpConnection)
	 * @see #getParameters(LxmpConnection)
	 * @see #getAttributes()
	 * @see #getValues() 
	 * */
   private void getProfileParameters(LxmpConnection lxmp) throws JHLException{
   
   		int count = 0;
   		StringTokenizer stk1 = null;

      if (lxmp==null)
         throw new JHLException("Profile.getProfileParameters: lxmp == null");
      
      String fileGot = null;
      try
      {
         // The server answers with the name of a temporary file holding the profile; null means
         // the request failed.
         fileGot = lxmp.LCM_GetProfile(name);
  	 if (fileGot==null) throw new JHLException(getErrorDetails(lxmp));
      }
      catch (java.io.IOException ioe)
      {
	throw new JHLException("{GetProfile} "+name+" "+ioe.getMessage());
      }	      

      String fileTemp = LxmpUtils.fileReadString(lxmp, fileGot);

      // The temporary file is deleted once read. A failed delete is only logged and does not stop
      // parsing.
      boolean deleteOK = false;
      try{
        deleteOK = lxmp.deleteFile(fileGot);
      }
      catch( Exception je ){
      }
      if (!deleteOK)
         LxPortal.writeLog(this,"failed to delete temporary connection "+fileGot,1);
           
      if (fileTemp != null)
      {
         // Records are separated by the character with code 1, and the parts within a record by
         // the character with code 2.
         char fieldSepChars[] = new char[1]; fieldSepChars[0] = 1;
		String sFieldSep = new String(fieldSepChars);
		char pairSepChars[] = new char[1]; pairSepChars[0] = 2;
		String sPairSep = new String(pairSepChars);
        stk1 = new StringTokenizer(fileTemp, sFieldSep); 
        count = stk1.countTokens();
        // All four arrays are sized by the record count, which keeps them parallel.
        parameters = new String[count];
        values = new String[count];
        attributes = new String[count];
		extraAttributes = new String[count];
        String token = null;
        String parameter = null;
        String value = null;
		StringTokenizer stTokenParm = null;
        for (int i=0;i<count;i++)
        {
          token = stk1.nextToken();
	      // A record made of a, b and port=80 joined by the code-2 separator gives attribute a,
	      // extra attribute b, parameter port and value 80. Everything after the first = stays in
	      // the value, so x=y=z gives parameter x and value y=z.
	      stTokenParm = new StringTokenizer(token,sPairSep);
	      // A record with fewer than three parts stops the loop, and the check after the loop turns
	      // this into a JHLException.
	      if( stTokenParm.countTokens() <= 2 ){    //empty value
	          value = "#bad#content#";      // bad parameter found
	          break;
	      }
          attributes[i] = stTokenParm.nextToken();
          extraAttributes[i] = stTokenParm.nextToken();
          token = stTokenParm.nextToken();
          parameter = token.substring(0, token.indexOf("="));
          value = token.substring(token.indexOf("=") + 1);
		      // When the attribute contains the letter p, a value starting with #! holds Base64
		      // text after that prefix. It is decoded here, so the arrays keep the decoded text.
		      if ((attributes[i].indexOf('p') >= 0) && (value != null))
		    	  if (value.startsWith("#!"))
		    		  value = new String(MimeEncoder.decodeB64(value.substring(2)));
          parameters[i] = parameter;
          values[i] = value;
        }
        if (value!=null)
            if( value.equals("#bad#content#") )
                throw new JHLException("Connection "+this.name+" contains invalid data");
     }
     else
        throw new JHLException("Connection "+this.name+" has no contents");
   }

   private boolean saveProfile(String filename, LxmpConnection lxmp
   ) throws JHLException{
   
      String sourceFile = "";
      boolean success = true;
      char fieldSepChars[] = new char[1]; fieldSepChars[0] = 1;
      char pairSepChars[] = new char[1]; pairSepChars[0] = 2;

      if (lxmp==null)
         throw new JHLException("Profile.saveProfile: lxmp == null");
         
      try{
        //Write the new File out
        StringBuffer sfc = new StringBuffer();
        String val = null;

        // Rebuilds the text in the format getProfileParameters parses: attribute, extra attribute
        // and parameter=value joined by the code-2 separator, with a code-1 separator after each
        // record. Values are written exactly as held in memory, with no re-encoding.
        for (int i=0 ; i < parameters.length; i++){
 	    	val = values[i];
		          sfc.append(attributes[i])
		             .append( pairSepChars )
		             .append(extraAttributes[i])
		             .append( pairSepChars )
                                              
		             .append(parameters[i])
			         	 .append("=")
			         	 .append(val)
			         	 .append( fieldSepChars );
		            
    	}
    	// Drops the separator appended after the last record.
    	sfc.setLength( sfc.length() - 1 );
        String tmpFile = sfc.toString();
        
	// A refusal from the server is returned as false; only an IOException becomes a JHLException.
	if( !lxmp.LCM_PutProfile(filename, tmpFile.toCharArray()) ){
			success = false;
    	}
    	               
      }catch (java.io.IOException ioe){
    	throw new JHLException("{PutProfile} "+ioe.getMessage());
      }
           
      return success;
   
   }
   
   /**
    * Saves under the current name, overwriting the stored profile with the in-memory arrays.
    */
   public boolean saveProfile(LxmpConnection lxmp ) throws JHLException{
      return saveProfile( name, lxmp );
   }	
   
   /**
    * Returns the name of this profile.
    *
    * @return  the profile name
    */
   public String getProfileName() {
      return name;
   }
   
   /**
    * Extracts and returns the profile name
    * embedded in the specified input string.
    * <p>Works by finding the first <tt>&quot;@&quot;</tt>
    * and returning all characters leading up to its index.
    * <p>If a second <tt>&quot;@&quot;</tt> follows and the text
    * between both differs from {@link LxPortal#PROFILE},
    * that text is appended after a <tt>&quot;#&quot;</tt>.
    * @param input  profile selection
    * @return the (possibly modified) profile name
    * @see #getProfileName()
    */
   public static String getSelectionName( String input ) {
   	
   	// For abc@xyz@tail the result is abc#xyz, or just abc when xyz equals LxPortal.PROFILE. For
   	// abc@xyz with no second @ the result is abc. An @ at position 0 is not treated as a
   	// separator, because both checks need an index greater than 0.
   	String retStr= input;
    	int index=  retStr.indexOf("@");
    	
    	if( index>0 ){
		  String s= retStr.substring( index + 1 );
		  retStr= retStr.substring( 0, index );
		  index= s.indexOf( "@" );
		  if( index>0 ){
		    s= s.substring( 0, index );		    
			if( !s.equals( LxPortal.PROFILE ) ) retStr=  retStr + '#' + s;
		  }
    	  }
    	  
    	  return retStr;
   }
   
   public String getProfileType() {
      return profileType;
   }
   
   public void setProfileType(String type){
      profileType=type;
   }
   
   public void setProfileTemplate(String template){
      profileTemplate=template;
   }
   
   public String getProfileTemplate(){
      return profileTemplate;	
   }
   
   public void setProgTypes(String progtypes){
      profileProgType=progtypes;
   }
   
   public String getProgTypes(){
      return profileProgType;	
   }
   
    private String checkFileExists( LxmpError lxmp_err, String s_to_origin ){
    	if( lxmp_err==null ) return null;
	// Error code 61 from component LCM is reported as the target name already existing. Any other
	// error uses its own text, and missing error info gives null.
	if( lxmp_err.Code.equals( "61" ) && lxmp_err.Comp.equals( "LCM" ) ){
	    return s_to_origin+" already existing.";
	}else{
	    return  lxmp_err.toString();
	}
    }
    
    public boolean renameProfile( String s_newname, LxmpConnection lxmp
    ) throws JHLException{
   	
   	boolean success = false;
    	String s = null;
    
    	// Any suffix from the first @ onward in the current name is carried over to the new name.
    	// Renaming conn@srv to new asks the server for new@srv, while the error message uses conn
    	// and new.
    	String origin = s_newname;
	String new_name = s_newname;
	String shortName = name;
    	int atPos =name.indexOf("@");
        if (atPos > 0){
            s_newname += name.substring(atPos);
            shortName = name.substring(0,atPos);
    	}
    	
    	try{
    	    success = lxmp.LCM_RenameProfile( name, s_newname );
		// Every failure path leaves s non-null, even if only empty, so the method throws instead
		// of returning false. The stored name changes only on success.
		if (success){
			name = s_newname;
		}else{
		    s = checkFileExists( lxmp.getErrorInfo(), origin );	
		    if( s != null ){
				s = "\nReason: "+s;
		    }else{
		        s = "";
		    }    	    
		}
		
	} catch (java.io.IOException e) {
	
		s = "\nError: "+e.getMessage();
	
	}
	
	if (s != null)
		throw new JHLException("Failed to rename connection "+shortName+" to "+new_name+"."+s);

    	return success;
    }
    
    public boolean testProfile(LxmpConnection lxmp
    ) throws JHLException{
    
 		boolean testok = false;
 		
     	if (lxmp==null)
     		throw new JHLException("Profile.testProfile: lxmp == null");
	     
     	try{
     		// The server's test result is returned unchanged; only transport errors become
     		// exceptions.
     		testok = lxmp.LCM_TestProfile(name);
	     
	} catch( java.io.IOException ioe ){
	
		throw new JHLException("{TestProfile} "+ioe.getMessage());
	
	}
     return testok;
     
    }

    public boolean deleteProfile(LxmpConnection lxmp
    ) throws JHLException{
   	
   	boolean deleteOK = false;
   	
    	try{
    		// Only the server copy is deleted; this object keeps its name and arrays.
    		deleteOK =lxmp.LCM_DeleteProfile( name );
	}catch( java.io.IOException ioe ){
	    throw new JHLException("{DeleteProfile} "+ioe.getMessage());
	}
	
  	return deleteOK;
   
    }

    public String[] getCurrentRepository(LxmpConnection lxmp
    ) throws JHLException{

    String tempFile = null;
    String [] retString = null;

	try{
       	if( lxmp==null ){
       		LxmpUtils.ConsMesg("Profile.getCurrentRepository: lxmp == null");
       		Thread.dumpStack();
           	throw new JHLException("Profile.getCurrentRepository: lxmp == null");
       	}

       	// The repository is looked up by template and type rather than by profile name. A null
       	// file name returns null without an exception.
       	tempFile = lxmp.LCM_GetRepository(profileTemplate, profileType);

       	if (tempFile == null){
       		LxmpUtils.DebgMesg("Profile getCurrentRepository filename == null");
		    return(retString);
		}

		// read the "h" entries of the repository file, split at ":"
      	retString = LxmpUtils.fileReadintoStringFilter(lxmp, tempFile, 1, "h", ":");

	}catch( java.io.IOException ioe ){
		throw new JHLException("{GetRepository} "+ioe.getMessage());
	}

	if( retString==null ){
        LxmpUtils.DebgMesg("Profile.getCurrentRepository: retString == null");
    }
 return( retString );

    }

    /**
     * @param lxmp ...to provide access to error codes
     * @return  a description of the last error
     */
    public String getErrorDetails(LxmpConnection lxmp) {
   	
    	// Joins the error text and the detail text with a colon and newline, except when the
    	// detail is exactly connection lost, which is left out.
    	String s = null;
		if (lxmp == null) {
			s = "Profile: lxmp == null";
		} else {
			LxmpError e = lxmp.getErrorInfo();
			if(e == null) {
				s = "unspecified error";
			} else {
				
				s = e.Text;
				String s1 = null;
				
				if (e.Details != null)
					s1 = e.Details.Text;
				
				if (s1 != null)
                   if (!s1.equals("connection lost"))
                      s += ":\n"+s1;
				
				}
		}
		return s;
    }
    
	public String[][] getMatrixData(LxmpConnection lxmp) {
		String[][] data = null;
		// Loads the arrays on first use. A load failure is swallowed and the result stays null.
		if (this.parameters == null){
			try{
				getProfileParameters(lxmp);
			}catch (Exception e){
				this.parameters = null;
			}
		}
		if (this.parameters != null){
			data = new String[this.parameters.length][2];
			for (int i=0; i < this.parameters.length; i++){
				data[i][0] = this.parameters[i];
				data[i][1] = this.values[i];
				// Values whose attribute contains p are masked with a fixed string in the returned
				// rows, while the stored value is unchanged.
				if (this.attributes[i].indexOf('p') >= 0)
					data[i][1] = "#############";
			}
		}
		return data;
	}
	
	
	/**
	 * If the <tt>parameters</tt> field has not been set for this object,
	 * attempts to set it using {@link #getProfileParameters(LxmpConnection)}.
	 * @return the parameters field, possibly <tt>null</tt>
	 * @param lxmp  the connection used to read the profile
	 */
	public String[] getParameters(LxmpConnection lxmp){
   	
		// Errors from loading are swallowed, so a null return is the only sign of failure.
		if (this.parameters == null){
			try{
				this.getProfileParameters(lxmp);
			}catch (Exception e){}
		}
		return this.parameters;
	}
	
	public String[] getAttributes(){
		return this.attributes;
	} 
	
	public String[] getValues(){
		return this.values;
	} 

	public static Profile makeProfile(String []node_args, LxmpConnection lxmp) throws JHLException{
    	/*
    	 * Builds a Profile for an existing connection from its name, template,
    	 * type and optional program types
    	 * */
   	
    	Profile p = new Profile(node_args[0], true, node_args[1], node_args[2], lxmp);
    	
    	if (node_args.length > 3) p.setProgTypes(node_args[3]);
    	
    	return p ;
    	
	}
	
    public static Profile getProfileObj(String s_prof_name, LxmpConnection lxmp ) throws JHLException{
    	/*
    	 * Looks up the profile info for the given name and passes it
    	 * to makeProfile() to build the Profile object
    	 * */
    	String node_args[]= null;
    	Profile p = null;
    	
	try{
	   // Exceptions from the lookup or the construction pass through unchanged.
	   node_args = getProfileInfo( s_prof_name, lxmp);
	   if( node_args==null ) return p;
	   p = makeProfile( node_args, lxmp );
	}catch(JHLException je){
	   throw je;
	}
	
	return p ;
    }

    public static String[] getProfileInfo(String s_prof_name, LxmpConnection lxmp) throws JHLException{
        String file= null;
	   String[] updateData= null;
	   StringTokenizer storg= null;
	   int count = 0;
	   
	try{
	    file= lxmp.LCM_GetProfileInfo( s_prof_name );
	    if( file == null ) throw new JHLException("{ProfileInfo} "+lxmp.getErrorText());
	    updateData= LxmpUtils.fileReadintoString( lxmp, file );
	    // Only a file read as exactly one line is accepted, and that line is split at the code-1
	    // separator into the fields makeProfile expects. Any other line count, or a line with no
	    // fields, ends in the no-data exception.
	    if( updateData != null && updateData.length == 1 ){
	    	char fieldSepChars[] = new char[1]; fieldSepChars[0] = 1;
	    	String sFieldSep = new String(fieldSepChars);
	    	storg= new StringTokenizer( updateData[ 0 ], sFieldSep );
	    	count = storg.countTokens();
	   	}
	}catch( java.io.IOException ioe ){
	    throw new JHLException("{ProfileInfo} "+ioe.getMessage());
	}
	
	if( storg==null || count==0 )
	    throw new JHLException("{ProfileInfo} no data returned");
	
	updateData= new String[ count ];
	for( int i= 0; i<count; i++ ){
	    updateData[ i ]= storg.nextToken();
	}
	
	return updateData;
	
    }
    
    /**
     *  Returns <tt>true</tt> if both profiles have the same template
     *  and the same type, <tt>false</tt> otherwise.
     * */
    public boolean matchingProfiles( Profile p ){
       
       boolean match = false;
       if( p==null )
        return match;
       if( profileTemplate.equals( p.profileTemplate ) && profileType.equals(p.profileType) )
			match = true;
       
       return match;
    }
    

    public String getNodeName(){
      // Expects the name to contain @ and returns the text before the first one, for example conn
      // for conn@srv.
      return name.substring( 0,name.indexOf("@") );
    }
    

}
