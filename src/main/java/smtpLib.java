/*
 * Builds one MIME multipart mail and sends it over a raw SMTP socket. The constructor builds the
 * header block and plain-text part, then opens the connection. A sendMail call then runs the SMTP
 * dialogue (greeting, HELO, MAIL FROM, RCPT TO, DATA), writes base64 attachment parts, closes the
 * multipart body and finishes with "." and QUIT. sendAndWait drives each command/reply step and
 * throws an EpicException with a readable report when a reply does not match; sendMail catches it
 * and returns the text, or null on success. Because sendMail closes the socket at the end, a later
 * send on the same instance has no open connection.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class smtpLib
{
	private String host;
	private String fromAddress;
	private String toAddress;
	DataOutputStream out;
	BufferedReader in;
	Socket smtpSocket;
	/**
	 * startProtocol holds the headers and text part and ends with an opening boundary line, so the
	 * first attachment header must follow it directly. attachProtocol holds the header of the
	 * attachment currently being written.
	 */
	private String startProtocol, attachProtocol;
	/**
	 * Null means no error so far; isOpened reports on it, and sendMail returns it as its result.
	 */
	private String sError = null;
	String encoding;
	/**
	 * Parallel to urlconnection: index i of both arrays refers to the same attachment.
	 */
	private URLInfo myurlInfo[];
	private URLConnection urlconnection[];


	public smtpLib(String host, int port,
			     String toAddress, String fromAddress,
			     String cc,
			     String subject,
			     String body) throws UnknownHostException,
			                          IOException, Exception {

		// CR and LF are replaced in every header value so that no value can start a new header
		// line.
		toAddress = headerValue(toAddress);
		fromAddress = headerValue(fromAddress);
		cc = headerValue(cc);
		subject = headerValue(subject);
		this.host = host;
		this.toAddress = toAddress;
		this.fromAddress = fromAddress;
		LxPortal.writeLog(this, "SMTP - host: " + host + ", port: " + port, 2);
		
		startProtocol = "To: " + toAddress + "\r\n";
		if (cc != null)
			startProtocol += "Cc: " + cc + "\r\n";
		// The boundary literal must match the separator lines that sendMail writes between and
		// after attachments.
		startProtocol += "From: " + fromAddress + "\r\n" +
					   "Subject: " + subject + "\r\n" +
					   "Mime-Version: 1.0\r\n" +
					   "Content-Type: multipart/mixed; " +
					   "boundary=arbitraryBoundaryString\r\n" +
					   "\r\n" +
					   "--arbitraryBoundaryString\r\n" +
					   "Content-Type: text/plain; charset=\"us-ascii\"\r\n" +
					   "Content-Transfer-Encoding: 7bit\r\n" +
					   "\r\n";
		// The body is dot-stuffed so that a body line starting with "." is not read by the server
		// as the end of DATA.
		if (body != null)
			startProtocol += dotStuff(body) + "\r\n";
		startProtocol += "\r\n" +
					   "--arbitraryBoundaryString\r\n";

		out = null;
		in = null;
		try {
			// If no socket is returned, the streams stay null and sError stays null; sendMail then
			// reports "Invalid parameters when sending mail.".
			smtpSocket = NetworkUtilities.getRemoteSocket(host, port);
			if (smtpSocket != null) {
				out = new DataOutputStream(smtpSocket.getOutputStream());
				in = new BufferedReader(new InputStreamReader(smtpSocket.getInputStream()));
			}
			// The success path returns here and skips the cleanup below, which runs only after one
			// of the catches.
			return;
		}
		catch (UnknownHostException ex) {
			LxPortal.writeLog(this, "Unknown Host Exception: " + host, 8);
		}
		catch (IOException ex) {
			LxPortal.writeLog(this, "IO Exception: " + ex.getMessage(), 8);
		}
		catch (Exception ex) {
			LxPortal.writeLog(this, "Exception: " + ex.getMessage(), 8);
		}
		// Closes whatever was opened before the failure and shows the error to the user.
		closeAll();
		if (sError == null) {
			sError = "Could not connect to SMTP server on " + host + ".";
		}
		MessageDialog.Message(LxPortal.parentFrame, sError,
					          LxPortal.sPortalName + " Mailer",
					          0,
					          -1);
		return;
	}

	public boolean isOpened()
	{
		return (sError == null);
	}

	/**
	 * Example: "a\r\nb" becomes "a  b"; null passes through so optional values such as cc stay
	 * absent.
	 */
	private static String headerValue(String s)
	{
		if (s == null) {
			return null;
		}
		return s.replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * Example: "x\n.y" becomes "x\n..y" and ".end" becomes "..end"; CRLF text is covered too,
	 * since it contains "\n.".
	 */
	private static String dotStuff(String s)
	{
		String rv = s.replace("\n.", "\n..");
		if (rv.startsWith(".")) {
			rv = "." + rv;
		}
		return rv;
	}

	/**
	 * Each field is nulled after closing, so sendMail's null check sees that the connection is
	 * gone.
	 */
	private void closeAll()
	{
		try {

			if( in !=null ) {
				in.close();
				in = null;
			}
			
			if(out != null ){
				out.close();
				out = null;
			}

			if( smtpSocket != null ){
				smtpSocket.close();
				smtpSocket = null;
			}

		}catch (Exception e) {
			LxPortal.writeLog(this, "SMTP - socket or streams could not be closed.", 8);
		}
	}

	/**
	 * A URL whose connection cannot be created leaves a null slot, which sendMail(URLInfo) skips.
	 */
	private void setUrlInfo(URLInfo info[])
	{
		LxPortal.writeLog(this, "Setting URLs..", 1);
		myurlInfo = info;
		urlconnection = new URLConnection[myurlInfo.length];
		for(int i = 0; i < myurlInfo.length; i++) {
			try{
				urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i], myurlInfo[i].isRemote());
				LxPortal.writeLog(this, "urlconnection created. ", 1);
			}catch(Exception ex) {
				LxPortal.writeLog(this, "Exception while creating URLConnection.", 8);
				urlconnection[i] = null;
			}
		}
	}

	private String[] wrongResponse(String msg, String expected, String recv, String stage)
	{
		String rv[] = new String[5];
		if (msg == null) {
			msg = "";
		}
		rv[0] = "Error during SMTP message exchange";
		rv[1] = "State:    " + stage;
		rv[2] = "Message:  " + msg;
		rv[3] = "Expected: " + expected;
		rv[4] = "Response: " + recv;
		return rv;
	}

	private String makeString(String msg[])
	{
		String rv;

		rv = msg[0];
		rv += "\n" + msg[1];
		rv += "\n" + msg[2];
		rv += "\n" + msg[3];
		rv += "\n" + msg[4];
		return rv;
	}

	/**
	 * With output null it only reads, which is used for the server greeting. It returns null when
	 * the reply matches; otherwise it throws with a report built by wrongResponse and makeString.
	 */
	private String sendAndWait(String output, String expected, String stage)
		throws EpicException
	{
		String recv = null;

		try {
			if (output != null) {
				LxPortal.writeLog(this, "SMTP send [" + stage + "] - " + output, 2);
				out.writeBytes(output + "\r\n");
			}
			recv = in.readLine();
			LxPortal.writeLog(this, "SMTP recv [" + stage + "] - " + recv, 2);
			// End of stream returns an empty string without throwing, and the callers ignore the
			// return value.
			if (recv == null) {
				return "";
			}
			// The code must be followed by a space: for "250", "250 OK" matches, but "2500" and
			// "250-..." do not.
			boolean bOk = recv.startsWith(expected + " ");
			if (!bOk && expected.equals("251")) {
				// Some servers return "250" instead of "251"; allow it.
				bOk = recv.startsWith("250 ");
			}
			if (!bOk) {
				// Example: "550 no such user" becomes "no such user", which then appears as the
				// Response line of the report.
				if (expected.equals("251")) {
					// Error 550 is possible: if so, take it as the error message.
					if (recv.startsWith("550 ")) {
						recv = recv.substring(4);
					}
					else {
						expected = "250 or 251";
					}
				}
				String rv[] = wrongResponse(output, expected, recv, stage);
				if ((LxPortal.debugLevel & 8) != 0) {
					LxPortal.writeLog(this, "SMTP unexpected reply", 8);
					for (int k = 1; k < rv.length; k++) {
						LxPortal.writeLog(this, rv[k], 8);
					}
				}
				// This throw is caught just below and rethrown with the same message text.
				throw new EpicException(makeString(rv));
			}
		}
		catch (Exception ex) {
			throw new EpicException(ex.getMessage());
		}
		return null;
	}

	/**
	 * The order follows the SMTP dialogue, and each step must succeed before the next one is sent.
	 * Only toAddress is given as RCPT, so the Cc address appears in the headers only.
	 */
	private void sendHeader()
		throws EpicException
	{
		try {
			InetAddress me = InetAddress.getLocalHost();
			sendAndWait(null, "220", "connection set-up");
			sendAndWait("HELO " + me.getHostName(), "250", "connection start");
			sendAndWait("MAIL FROM:<" + fromAddress + ">", "250", "send From address");
			sendAndWait("RCPT TO:<" + toAddress + ">", "251", "send To address");
			sendAndWait("DATA", "354", "start data phase");
		}
		catch (Exception ex) {
			throw new EpicException(ex.getMessage());
		}

		try {
			// Written raw after the 354 reply; the server takes everything up to the lone "." line
			// as message data.
			out.writeBytes(startProtocol);
		}
		catch (Exception ex) {
			throw new EpicException("failed to sent data to SMTP server");
		}
		return;
	}

	private void sendTrailer()
		throws EpicException
	{
		try {
			// A line holding only "." ends DATA; the 250 reply means the server accepted the
			// message.
			sendAndWait(".", "250", "end data phase");
			sendAndWait("QUIT", "221", "connection end");
		}
		catch (Exception ex) {
			throw new EpicException("failed to terminate data transfer"
					            + " with SMTP server");
		}
	}

	/**
	 * Reads the data contents from the input stream. Unlike a call to
	 * {@link InputStream#read(byte[])}, this method keeps reading until
	 * the buffer is full or the stream ends
	 * @return null if data was read correctly, an error message else
	 */
	private String readAllBytes(InputStream in, byte[] bytes)
	{
		try {
			int k = 0;
			while (k < bytes.length) {
				int n = in.read(bytes, k, bytes.length - k);
				// When the stream ends early, the unread tail of bytes keeps its initial zero
				// values and the method still returns null, logging only the shortfall.
				if (n <= 0) {
					break;
				}
				k += n;
			}
			if (k < bytes.length) {
				String msg = "Missing data while retrieving mail from " + host;
				LxPortal.writeLog(this, msg + " [" + bytes.length
					+ " requested; " + k + " obtained]", 8);
			}
		}
		catch (IOException ex) {
			String details = null;
			if ((details = ex.getMessage()) == null) {
				details = "IOException";
			}
			String msg = "Error while reading data for mail message from " + host;
			LxPortal.writeLog(this, msg + " [" + details + "]", 8);
			msg += "\nDetails: " + details;
			return msg;
		}
		return null;
	}

	public String sendMail(URLInfo info,LxmpConnection c,String szId)
	{
		int iPiece = 1;
		// A failed or closed connection shows up here as null streams.
		if (smtpSocket == null || out == null || in == null) {
			String rv = sError;
			if (rv == null) {
				rv = "Invalid parameters when sending mail.";
			}
			return rv;
		}
		// This instance supplies fileSize and the bOldLogic flag. A second instance created below,
		// without iPiece, is the stream that is actually read.
		getFilefromServer gfls = new getFilefromServer( c, szId, iPiece) ;
		if ( gfls.bOldLogic )
			return this.sendMail( info ) ;
		try {
			LxPortal.statusShow("Contacting SMTP server " + host + "...");
			LxPortal.writeLog(this, "Contacting SMTP server " + host, 2);
			sendHeader();
			// Example: "docs/report.pdf" gives "report.pdf". Because indx must be above 0, a
			// leading "/" at index 0 is kept.
			int indx = szId.indexOf("/");
			String myfile = szId;
			if( indx > 0 ) {
				myfile = myfile.substring( indx + 1) ;
			}
			myfile = headerValue(myfile);
			attachProtocol = "Content-Type: application/octet-stream; name=\"" + myfile + "\"\r\n" +
						 "Content-Transfer-Encoding: base64\r\n" +
						 "Content-Disposition: attachment; filename=\"" + myfile + "\"\r\n" +
						 "\r\n";
			byte bytes[] = new byte[gfls.fileSize];
			gfls = new getFilefromServer(c,szId); 

			sError = readAllBytes(gfls,bytes);
			if (sError == null) {
				LxPortal.statusShow("Start encoding of " + bytes.length + " bytes...");
				// Lines are wrapped at 76 characters. Example: 100 bytes give 136 base64
				// characters, sent as 76, CRLF, then 60.
				String encoding = MimeEncoder.encodeB64(bytes).replaceAll("(.{76})", "$1\r\n");
				LxPortal.writeLog(this, "Encoding object created and data is encoded", 1);
				LxPortal.statusShow("Sending data to SMTP server " + host + "...");
				out.writeBytes(attachProtocol);
				out.writeBytes(encoding);
			}
			// The closing boundary and trailer are sent even when the read failed, so the server
			// still gets a complete message while sError is returned.
			out.writeBytes("\r\n--arbitraryBoundaryString--\r\n");
			sendTrailer();
		}
		catch (IOException ioex) {
			if (host == null) {
				sError = "SMTP server is unspecified.";
			}
			else {
				sError = host + " cannot be used as SMTP server.";
			}
			LxPortal.writeLog(this, "IO Exception occurred ["+sError+"]", 1);
		}
		catch (EpicException ex) {
			sError = ex.getMessage();
			LxPortal.writeLog(this, "Message exception generated.", 1);
		}
		catch (Exception ex) {
			sError = "Unknown host " + host + ".";
			LxPortal.writeLog(this, "Exception occurred.", 1);
		}
		gfls.flush();
		closeAll();
		if (sError == null) {
			LxPortal.writeLog(this, "Mail sent successfully...", 2);
		}
		// Null on success, otherwise the error text set above.
		return sError;
	}
	/**
	 * Sends the specified file through the smtp server.
	 * @param info  Specifies where to read the data file.
	 * @return null on success, an error message else.
	 */
	public String sendMail(URLInfo info)
	{
		boolean bRem = true;
		myurlInfo = new URLInfo[1];
		myurlInfo[0] = info;
		setUrlInfo(myurlInfo);
		try {
			LxPortal.statusShow("Contacting SMTP server " + host + "...");
			LxPortal.writeLog(this, "Contacting SMTP server " + host, 2);
			sendHeader();
			if (bRem) {
				int lastAttach = 0;
				// Finds the last usable attachment so that only that part is followed by the
				// closing boundary.
				for (int i = 0; i < urlconnection.length; i++) {
					if (urlconnection[i] != null) {
						lastAttach = i;
					}
				}
				for (int i = 0; i <= lastAttach; i++) {
					if (urlconnection[i] == null)
						continue;
					// Uses the last path segment of the URL as the attachment name.
					String szFile = myurlInfo[i].getIPUrl().getFile();
					int indx = szFile.lastIndexOf("/");
					szFile = headerValue(szFile.substring( indx + 1));
					attachProtocol = "Content-Type: application/octet-stream; name=\"" + szFile + "\"\r\n" +
								 "Content-Transfer-Encoding: base64\r\n" +
								 "Content-Disposition: attachment; filename=\"" + szFile + "\"\r\n" +
								 "\r\n";
					int iLength;
					InputStream gfls = null;
					try {
						gfls = NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
					}
					catch (UnknownHostException ex) {
						// On an unknown host, the connection is retried once with isRemote set to
						// false.
						urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i], false);
						gfls = NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
					}
					LxPortal.writeLog(this, "InputStream for URLconnection is : "+gfls, 2);
					iLength = NetworkUtilities.getRemoteContentLength(urlconnection[i]);
					// The buffer is sized from the content length that the connection reports.
					byte bytes[] = new byte[iLength];
					sError = readAllBytes(gfls,bytes);
					// Setting i to lastAttach makes the boundary write below choose the closing
					// form, and the loop then ends.
					if (sError != null) {
						// Stop after this attachment, closing the multipart body
						i = lastAttach;
					}
					else {
						LxPortal.statusShow("Start encoding of " + bytes.length + " bytes...");
						String encoding = MimeEncoder.encodeB64(bytes).replaceAll("(.{76})", "$1\r\n");
						LxPortal.writeLog(this, "Encoding object created and data is encoded", 1);
						LxPortal.statusShow("Sending data to SMTP server " + host + "...");
						out.writeBytes(attachProtocol);
						out.writeBytes(encoding);
					}
					out.writeBytes((i == lastAttach) ? "\r\n--arbitraryBoundaryString--\r\n"
					                                 : "\r\n--arbitraryBoundaryString\r\n");
				}
			}
			sendTrailer();
		}
		catch (UnknownHostException ex) {
			sError = "Unknown host " + host + ".";
			LxPortal.writeLog(this, "Unknown host exception " + host, 1);
		}
		catch (IOException ioex) {
			if (host == null) {
				sError = "SMTP server is unspecified.";
			}
			else {
				sError = host + " cannot be used as SMTP server.";
			}
			LxPortal.writeLog(this, "IO Exception occurred ["+sError+"]", 1);
		}
		catch (EpicException ex) {
			sError = ex.getMessage();
			LxPortal.writeLog(this, "Message exception generated.", 1);
		}
		catch (Exception ex) {
			sError = "Unknown host " + host + ".";
			LxPortal.writeLog(this, "Exception occurred.", 1);
		}
		
		// Closes the connection whatever the outcome, so this instance cannot send again.
		closeAll();
		if (sError == null) {
			LxPortal.writeLog(this, "Mail sent successfully...", 2);
		}
		return sError;
	}
}
