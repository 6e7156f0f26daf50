import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One entry of a server directory listing: an attribute (FILE or DIRECTORY), a name, a size and a
 * timestamp string.
 */
public class ServerFile
{

   private int Attribute;
   private String Name;
   private long Size;
   private String DateTimeStamp;

// a directory is always marked as attribute 1
    public static int FILE=0;     //is a file
    public static int DIRECTORY=1;   //is a directory

    public static final String STR_FILE="f";
    public static final String STR_DIR="d";

    /**
     * Size -1 marks an unknown size. Attribute 0 is the same value as FILE.
     */
    public ServerFile()
    {
    Attribute=0;
    Size=-1;
    Name=null;
    DateTimeStamp=null;
    }

    public ServerFile(int attr,String name,long size,String datetimestamp)
    {
    Attribute=attr;
    Size=size;
    Name=name;
    DateTimeStamp=datetimestamp;
    }

    public int getAttribute()
    {return Attribute;}

    public void setAttribute(int att)
    {Attribute=att;}

    public String getName()
    {return Name;}

    public void setName(String Nm)
    {Name=Nm;}

    public long getSize()
    {return Size;}

    public void setSize(long Sz)
    {Size=Sz;}

    public String getDateTimeStamp()
    {return DateTimeStamp;}

    public void setDateTimeStamp(String DTS)
    {DateTimeStamp=DTS;}

/**
 * Convert a list of "dir" entries in vector format to
 * a list of ServerFile objects in a Vector.
 * Return a vector of objects for each lines of server file info,
 * or null if any kind of error occurred.
 **/
   private static Vector serverFileList(Vector vList)
   {
      if (vList == null)
         return null;
      Vector f= new Vector();
      try
      {
         StringTokenizer tok;

         for (int i=0;i<vList.size();i++)
         {
            // Each line is read as type;name;size;timestamp. For example "f;notes.txt;120;stamp"
            // gives FILE, "notes.txt" and 120. StringTokenizer skips empty fields, so a missing
            // field shifts the later ones left. Fields after the fourth are ignored.
            tok= new StringTokenizer((String)vList.elementAt(i),";");
            ServerFile sf = new ServerFile();

            String dirStr=tok.nextToken();

            // Only a leading F or f means a file. Any other first character, "d" included, marks a
            // directory.
            if (dirStr.charAt(0) == 'F' || dirStr.charAt(0) == 'f'){
               sf.setAttribute(FILE);
            } else {
               sf.setAttribute(DIRECTORY);
            }

            sf.setName(tok.nextToken());            //Update the File Name
            // A size that is not a number throws NumberFormatException. The general catch below
            // handles it, so one bad line makes the whole result null.
            long fSize = Long.parseLong(tok.nextToken());
            
            sf.setSize(fSize);                      //Update the file size
            sf.setDateTimeStamp(tok.nextToken());   //Update the file TimeStamp
            
                  
            f.addElement(sf);                 //Add sf to vector
          }
      } catch (NoSuchElementException noneE){
          return null;
      } catch (Exception e) {
         return null;
      }

      // An empty input list also yields null, so callers cannot tell it apart from a parse error.
      if (f.size()<=0) return null; // make sure at least 1 entry exists

      return f;
   }

/**
 * Convert a list of "dir" entries in vector format to
 * a list of ServerFile objects in a String[][] array.
 * Return an array of String[] for each lines of server file info
 * with each String[] object having:
 *   String[0] = either "f" for file or "d" for directory
 *   String[1] = the file name as is
 * Or null if any kind of error occurred.
 * If fileFilter is not null and not "*", only entries with names matching
 * the wildcard pattern fileFilter will be passed into the array.
 **/
   public static String[][] serverFileList(Vector vList,String fileFilter)
   {
      Vector fles=serverFileList(vList);
      if (fles == null)
         return null;

      // A null filter and "*" both mean no filtering.
      if (fileFilter!=null && !fileFilter.equals("*"))
      {
         fles=filteredServerFiles(fles,fileFilter);
         // A filter that matches no entry returns null, not an empty array.
         if (fles == null||fles.size()<=0)
            return null;
      }

      String[][] fileList= new String[fles.size()][2];

      for (int i=0;i<fileList.length;i++)
      {
         ServerFile sf=(ServerFile)fles.elementAt(i);
         // Every attribute other than DIRECTORY is reported as "f".
         fileList[i][0] = (sf.getAttribute()==ServerFile.DIRECTORY)?"d":"f";
         fileList[i][1] = sf.getName();
      }
      return fileList;
   }

   private static Vector filteredServerFiles(Vector allFiles, String filt)
   {

      Vector nVec = new Vector();
      for (int i=0; i<allFiles.size(); i++)
      {
         ServerFile sf = (ServerFile)allFiles.elementAt(i);

         if (filt.equals("*") || compareStrings(sf.getName(),filt,'*'))
            nVec.addElement(sf);
      }

      return nVec;

   }


/**
 * Compare two strings for matching
 * an wildcard character. Used to
 * compare "*.txt" with "test.txt"
 **/
    private static boolean compareStrings(String s, String p, char w)
    {
       // Walks the pattern, going back to the last wildcard on a mismatch. State 0 skips input
       // characters until the next literal pattern character matches. State 1, the initial state,
       // follows a run of matching literals. State -1 means no match. For example, "*.txt" against
       // "test.txt" skips "*", skips "test", then matches ".txt" and returns true.
       int state=1;
       int s_pos=0;
       int p_pos=0;
       int star_p=-1, star_s=0;
       char s_c, p_c;

       while (p_pos<p.length() || s_pos<s.length())
       {
         // When s ends, only wildcards may remain in p. When p ends, all of s must be consumed,
         // either by a trailing wildcard or by going back to the last wildcard.
         if (s_pos>=s.length())
         {
             while (p_pos<p.length() && p.charAt(p_pos)==w)
                p_pos++;
             if (p_pos<p.length())
                state=-1;
             break;
         }

         if (p_pos>=p.length())
         {
             if (state==0)
                break;
             if (star_p<0)
             {
                state=-1;
                break;
             }
             p_pos=star_p;
             s_pos=star_s+1;
             state=0;
             continue;
         }

         s_c = s.charAt(s_pos);
         p_c = p.charAt(p_pos);

         switch(state)
         {
             case 0: // wildcard
                if (p_c == w)
                {
                   p_pos++;
                   star_p=p_pos;
                } else
                if (s_c == p_c)
                {
                   state=1;
                   star_s=s_pos;
                   p_pos++;
                   s_pos++;
                } else
                   s_pos++;
                break;
             case 1:
                if (p_c == w)
                {
                   state=0;
                   p_pos++;
                   star_p=p_pos;
                } else
                if (s_c == p_c)
                {
                   p_pos++;
                   s_pos++;
                } else
                {
                   if (star_p<0)
                      return false;
                   state=0;
                   p_pos=star_p;
                   s_pos=star_s+1;
                }
                break;
         }
       }
       if (state==-1) return false;

       return true;
    }

}
