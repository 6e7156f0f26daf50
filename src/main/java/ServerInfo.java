/*
 * Holds a server's host name, IP address and port in a serializable object, plus a flag telling
 * whether the server is remote. The no-argument constructor builds the local server from
 * LxPortal's values and marks it local. The three-argument constructor clears the flag only when
 * the host name matches one of LxPortal's two local names, ignoring case.
 */
import java.io.Serializable;

public class ServerInfo
implements Serializable
{
    private String hostName;
    private String ipAddress;
    private int hostPort;
    private boolean isRemote=true;

    public ServerInfo()
    {
       // for local server
       this(LxPortal.HOSTNAME, LxPortal.IPADDRESS, LxPortal.HOSTPORT);
       // Set after the chained call, so this object counts as local even when a null
       // LxPortal.HOSTNAME left the flag true.
       isRemote=false;
    }

    public ServerInfo(String sHost, String sIP, int iPort)
    {
       // With a null host, the IP address stands in as the host name and the server stays remote.
       if (sHost!=null)
       {
          hostName=sHost;
          if (hostName.equalsIgnoreCase(LxPortal.HOSTNAME) ||
              hostName.equalsIgnoreCase(LxPortal.sHostName))
             isRemote=false;
       } else
            hostName=sIP;
       ipAddress = sIP;
       hostPort = iPort;
    }


    public void setHostName(String sHost)
    {
       hostName= sHost;
    }

    public String getHostName()
    {
       return hostName;
    }

    public String getIPAddress()
    {
       return ipAddress;
    }

    public void setIPAddress(String sIP)
    {
       ipAddress= sIP;
    }

    public String getHostAndIP()
    {
       // Joins with a semicolon, giving "host;ip".
       return (new StringBuffer().append(hostName).append(";").append(ipAddress)).toString();
    }


    public String getHostAndPort()
    {
       // Joins with a colon, so host "alpha" and port 80 give "alpha:80".
       return (new StringBuffer().append(hostName).append(":").append(hostPort)).toString();
    }

    public void setHostPort(int iPort)
    {
       hostPort = iPort;
    }

    public int getHostPort()
    {
       return hostPort;
    }

    public void setRemote(boolean isRemote)
    {
      this.isRemote = isRemote;
    }

    public boolean isRemote()
    {
      return isRemote;
    }

}
