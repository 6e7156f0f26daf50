/*
 * Fetches lists of profile templates and profile types from an LxmpConnection: each static method
 * asks the connection for a file name, reads that file's lines into a string array and returns it.
 * A null file name becomes a JHLException carrying the connection's error text, and an IOException
 * becomes a JHLException with a fixed message. All three methods share the static fields, so each
 * call replaces what the previous call left.
 */
import java.io.IOException;

/** This class provides access to existing profile template files */
public class TemplateList
{
	/**
	 * Holds the lines last read; getProfileTypes and getTemplatesByType reset it to null first,
	 * getTemplates does not.
	 */
	private static String [] commonList;
	private static String filename;

	public static String[] getTemplates(LxmpConnection lxmp)
		throws JHLException
	{
		try
		{
			filename = lxmp.LCM_ExistingTemplates();

			if (filename == null)
			{
				throw new JHLException(lxmp.getErrorText());
			}

			// Read the lines of the returned file
			commonList = LxmpUtils.fileLineintoString(lxmp, filename);
		}
		catch(IOException  ex)
		{
			String mess = "IOException in getting existing templates";
			throw new JHLException(mess);
		}

		return (commonList);
	}
	
	public static String[] getProfileTypes(LxmpConnection lxmp)
	throws JHLException
	{
		commonList = null;

		try
		{
			filename = lxmp.LCM_GetExistingTypes();

			if (filename == null)
			{
				throw new JHLException(lxmp.getErrorText());
			}

			// Read the lines of the returned file
			commonList = LxmpUtils.fileLineintoString(lxmp, filename);
		}
		catch(IOException  ex)
		{
			String mess = "IOException in getting existing profile types";
			throw new JHLException(mess);
		}

		return (commonList);
	}

	public static String[] getTemplatesByType(String ptype, LxmpConnection lxmp)
		throws JHLException
	{
		commonList = null;
		try
		{
			// The type string is passed on unchanged to choose which templates the file lists.
			filename = lxmp.LCM_GetTemplatesByType(ptype);

			if (filename == null)
			{
				throw new JHLException(lxmp.getErrorText());
			}

			// Read the lines of the returned file
			commonList = LxmpUtils.fileLineintoString(lxmp, filename);
		}
		catch(IOException  ex)
		{
			String mess = "IOException in getting existing profile types";
			throw new JHLException(mess);
		}

		return (commonList);
	}
}
