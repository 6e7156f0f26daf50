/**
 * Class LxmpError represents an error message.
 * Structures is recursive, with possibility
 * that top level errors has details that
 * are in fact errors also, of various levels.
 * Example: ERRBEZPRJ70057;CTSCRT;T;Error creating new project!; Error details:
 *   ERRCHKBEZPRJ70037;CHECKBEZPROJECT;T;I can't create the BEZ project ZZZ.;
 *    ERRDVMPATHEXISTS;;T;Dvm path already exists:H:\mysap\ZZZ12 ( structure: path();
 *    ERRBEZGENPROJ;CHECKBEZPROJECT;T;Problem in checkBEZProject;
 */
public class LxmpError
{
    
    /**
     *  Code of the error.
     */
    public String Code;
    /**
     *  Component .
     */
    public String Comp;
    /**
     *  Type of error.
     */
    public String Type;
    /**
     *   Message text.
     */
    public String Text;
    /**
     *  extra info
     */
    public String ExtraInfo;  
    /**
     *   Nested error details.
     */
    public LxmpError Details;
   
    
    /**
     * Number of expected arguments.
     */
    public static final int ERRDTLSCOUNT = 5;
    
    /**
     * Positions of the fields in the input array.
     */
    
    public static final int ERR_CODE = 0;
    public static final int ERR_COMP = 1;
    public static final int ERR_TYPE = 2;
    public static final int ERR_TEXT = 3;
    public static final int ERR_DTLS = 4;
    
    /**
     * Constructor.
     */     
    public LxmpError( String[] value )
    {
        
        // value needs at least five elements. The fifth becomes ExtraInfo, not Details, which
        // these constructors always leave null.
        this.Code = value[ ERR_CODE ];
        this.Comp = value[ ERR_COMP ];
        this.Type = value[ ERR_TYPE ];
        this.Text = value[ ERR_TEXT ];
        this.Details = null;
        this.ExtraInfo = value[ ERR_DTLS ];        
        
        checkFields();    
    }
	
     /** Alternative constructor from a plain error text.
     * @param theString
     */   
    public LxmpError( String theString)
    {
        // Code and Type stay null here and become "?", and the empty ExtraInfo becomes null. So
        // new LxmpError("x") prints "?; EPIC; ?; x; null; d = null".
        this.Comp = "EPIC";
        this.ExtraInfo = "";
        this.Text = theString;        
        this.Details=null; 
        this.checkFields();
    } // end LxmpError constructor 1-arg
        
    
	
	
    /**
     * Replaces missing fields with defaults.
     * 
     */
    private void checkFields()
    {
        // Error text should allways be defined!
        
        if (this.Code == null)
            this.Code = "?";
        if (this.Comp == null)
            this.Comp = "?";
        if (this.Type == null)
            this.Type = "?";
        if (this.Text == null)
            this.Text = "<empty>";
        // A blank or whitespace-only ExtraInfo is stored as null.
        if ( this.ExtraInfo != null && this.ExtraInfo.trim().length()<=0)
            this.ExtraInfo = null;
        
    } // end checkfields() 
    
    
    /** 
     * static factory method, to create LxmpError object
     * from plain input string,
     * according to below format:
     * ERRCODE; COMP; TYPE; TEXT; DETAILS
     * input.
     */
    public static LxmpError stringToObject( String theString ) 
    {
        String[] array = new String[ ERRDTLSCOUNT ];
        // Empty fields keep their position and count as missing, so in "ERRDVMPATHEXISTS;;T;Dvm
        // path..." Comp is unset and Type gets "T". Tokens past the fifth are dropped,
        // spaces are kept, and a ';' inside the text splits it. A null input throws
        // NullPointerException.
        String[] parts = theString.split( ";", -1 );

        for (int xx = 0; xx < ERRDTLSCOUNT; xx++)
        {
            // Missing trailing fields stay null here and get defaults in checkFields.
            if (xx < parts.length && parts[xx].length() > 0)
                array[xx] = parts[xx];
            else
                array[xx] = null;
        }
        return ( new LxmpError(array)); // build using filled array.

    } // end stringToObject()
    

    
    /**
     * Formatted output of all fields.
     */
    public String toString()
    {
        return(this.Code +"; "+this.Comp+"; "+this.Type+"; "+this.Text+"; " + this.ExtraInfo  + "; d = "+this.Details );        
    } // end toString()
    

    public void finalize()
    {	
			if( this.Details!= null){
				this.Details=null;
			}
	}
		
} // end class
