/**
 * Builds an XML fragment: an element named by feature wraps one child element per property whose
 * value is non-null, one tab-indented child per line. Values are appended as given, inside CDATA
 * where flagged. Example: feature "item", prop {"id"}, value {"7"}, isCDATA {0} gives
 * "\t<item>\n\t   <id>7</id>\n\t</item>\n". The prefix and suffix arrays are instance fields
 * rebuilt on every call.
 */
public class GenerateTags
{
  String prefix[],suffix[];
  private static final String prefixStart=new String("<");
  private static final String preSufEnd=new String(">");
  private static final String suffixStart=new String("</");
  private static final String sCdataStart= "<![CDATA[";
  private static final String sCdataEnd= "]]>";

  public String generateTag(String[] prop,String[] value,int[] isCDATA,String feature)
    {
    StringBuffer xmlString = new StringBuffer();
    // Both arrays must be built before the loop, which reads them by the same index as prop and
    // value; value must be at least as long as prop.
    generatePrefix(prop, isCDATA);
    generateSuffix(prop, isCDATA);
    // generate prefix
    xmlString.append(headerPrefix(feature));
    for(int i=0;i<prop.length;i++)
	{
      if(value[i] != null)
		{
		xmlString.append("\t   ").append(prefix[i]).append(value[i]).append(suffix[i]);
		}
    }
    // generate Suffix
    xmlString.append(headerSuffix(feature));
    return xmlString.toString();
  }

  private void generatePrefix(String[] prop,int[] isCDATA)
    {

      prefix = new String[prop.length];
      for(int i=0;i<prop.length;i++)
	{
	  StringBuffer sb = new StringBuffer();
	  sb.append(prefixStart).append(prop[i]).append(preSufEnd);

      // A null isCDATA means no CDATA anywhere; otherwise any nonzero entry opens a CDATA section
      // after the start tag.
      if(isCDATA != null && isCDATA[i]!=0)
		sb.append(sCdataStart);

      prefix[i] = sb.toString();
	}
    }

  private void generateSuffix(String[] prop,int[] isCDATA)
    {
      suffix = new String[prop.length];
      for(int i=0;i<prop.length;i++)
	{
	  StringBuffer sb = new StringBuffer();
      // CDATA is closed before the end tag, so the section sits wholly inside the element.
      if(isCDATA != null && isCDATA[i]!= 0)
		sb.append(sCdataEnd);
		sb.append(suffixStart).append(prop[i]).append(preSufEnd)
	    	.append("\n");

	  suffix[i] = sb.toString();
	}
    }

  private String headerPrefix(String feature)
    {
      StringBuffer sb=new StringBuffer();
      sb.append("\t")
	.append(prefixStart)
	.append(feature)
	.append(preSufEnd)
	.append("\n");
      return sb.toString();
    }

  private String headerSuffix(String feature)
    {
      StringBuffer sb=new StringBuffer();
      sb.append("\t")
	.append(suffixStart)
	.append(feature)
	.append(preSufEnd)
	.append("\n");
      return sb.toString();
    }
}
