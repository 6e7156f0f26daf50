/*
 * Collects the addresses, subject and body. On send it builds an smtpLib from them and returns a
 * message string that describes the outcome.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/*
 * This class makes a smtpd connection and sends mail
 */
public class smtpClient {
    private String host;
    private int port;
    private String fromAddress;
    private String toAddress;
    private String ccAddress;
    private String subject;
    private String body;
    DataOutputStream out;
    DataInputStream in;
    Socket smtpSocket;
    String fileName;
    private smtpLib smtplib;


    public smtpClient(String host,int port,String toAddress,String fromAddress) {
       this.host = host;
       this.port = port;
       this.toAddress = toAddress;
       this.fromAddress = fromAddress;
    }

    /**
     * A blank or whitespace-only value becomes null and any other is trimmed, so " x " is stored
     * as "x".
     */
    public void setCcAddress(String ccAddress) {
       if (ccAddress != null) {
          if (ccAddress.trim().length() < 1) ccAddress = null;
          else ccAddress = ccAddress.trim();
       }
       this.ccAddress = ccAddress;
    }
    public void setSubject(String sub) {subject = sub;}
    public void setBody(String body) {
      this.body = body;
    }

    /**
     * Reports through its return text rather than throwing. A missing host, a port of -1 or a null
     * recipient gives the parameters message, and any constructor failure is reported as an
     * unknown host. "#bad" means the connection did not open; otherwise sendMail's result is
     * passed back.
     */
    public String send(URLInfo urlInfo,LxmpConnection lxmp,String fileName) {
       if (host == null || port == -1 || toAddress == null)
          return "Mail could not be sent [missing parameters].";

       try {
          smtplib = new smtpLib(host,port,toAddress,fromAddress,ccAddress,subject,body);
       }
       catch(Exception e) {
          return "Mail could not be sent [unknown SMTP host "+host+"].";
       }
       String resp = "#bad";
       if (smtplib.isOpened())
           resp = smtplib.sendMail(urlInfo,lxmp,fileName);
       return resp;
    }
}
