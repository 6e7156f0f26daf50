import java.net.MalformedURLException;
import java.net.URL;

/** Miscellaneous information about URLs */
public class URLInfo
{
	private String protocol;
	private String ipAddress;
	private String hostName;
	private int port;
	private String filePath;
	private boolean isRemote;

	/**
	 * glob marks the host as remote.
	 */
	public URLInfo(String proto, String ip, String host,
		int port, String filePart, boolean glob)
	{
		this.protocol = proto;
		this.ipAddress = ip;
		this.hostName = host;
		this.port = port;
		this.filePath = filePart;
		this.isRemote = glob;
	}

	/**
	 * Returns the URL of the file, using the ip address for remote hosts
	 *
	 * @return ip address URL
	 * @throws JHLException
	 */
	public URL getIPUrl()
		throws JHLException
	{
		URL ipUrl = null;

		try
		{
			// Remote hosts use the ip address; a local host named by either LxPortal name gets a
			// URL from the file path alone; any other host uses its name.
			if (isRemote == true)
			{
				ipUrl = new URL(protocol, ipAddress, port, filePath);
			}
			else if (LxPortal.HOSTNAME.equals(hostName) ||
				LxPortal.sHostName.equals(hostName))
			{
				ipUrl = new URL(LxPortal.makeURLstring(filePath));
			}
			else
			{
				ipUrl = new URL(protocol, hostName, port, filePath);
			}
		}
		catch (MalformedURLException ex)
		{
			throw new JHLException(ex.getMessage());
		}

		return(ipUrl);
	}

	public String getFilePath()
	{
		return(filePath);
	}

	/** Returns the file name without the leading slash */
	public String getFileName()
	{
		// Only one leading slash is removed.
		if (filePath.startsWith("/"))
			return(filePath.substring(1));
		else
			return(filePath);
	}

	public boolean isRemote()
	{
		return(isRemote);
	}

	/**
	 * Returns the URL built from the host name
	 *
	 * @return hostname URL
	 * @throws JHLException
	 */
	public URL getHostNameUrl()
		throws JHLException
	{
		URL hostnameUrl = null;

		try
		{
			// Uses the host name even for remote hosts.
			hostnameUrl = new URL(protocol, hostName, port, filePath);
		}
		catch (MalformedURLException ex)
		{
			throw new JHLException(ex.getMessage());
		}

		return(hostnameUrl);
	}

	public String getHostName()
	{
		return(hostName);
	}

	/** Returns the ip address if there is one. If there is no IP address then the hostname
		is returned. */
	public String getIPAddress()
	{
		String ip = ipAddress;
		// An empty ip address is returned as is; only null falls back.
		if (ip == null) ip = hostName;
		return(ip);
	}

	/** Returns a string containing both host name and ip address, separated by ";" */
	public String getHostAndIP()
	{
		// A null part appears as "null".
		return(hostName + ";" + ipAddress);
	}

	public int getPort()
	{
		return(port);
	}

	public String toString()
	{
		// The file path is appended as is, after the port.
		return(protocol + "://" + hostName + ":" + port + filePath);
	}
}
