/**
 * The user's mail settings for mailing output over SMTP (server, port, to, from, subject, body),
 * kept in profiles/<PROFILE>/CustomParams.txt through LxPortal's params, and the session's mail
 * option LxPortal.mailOption: -1 not yet asked in this session, 0 mailing declined in the mail
 * wizard (the Mail button stays off until the next sign-in), 1 settings confirmed.
 */
public class Mailer {

	/** Keys in CustomParams.txt, also the setupParams tags; in the order of the fields. */
	static final String[] KEYS = {"mailserver", "mailport", "mailfrom", "mailto", "mailsubject", "mailbody"};

	public String smtpServer;
	public int    smtpPort = -1;
	public String mailTo, mailFrom, mailSubject, mailBody;

	public Mailer(boolean readSettings) {
		if (readSettings) {
			updateMailerValues();
		}
	}

	/** Whether output may be mailed in this session. */
	public boolean mail() {
		return LxPortal.mailOption != 0;
	}

	/** True when the mail wizard must ask for the settings before mailing. */
	public boolean isMailSettingsToBeDone() {
		updateMailerValues();
		return !isMailSettingComplete();
	}

	/** Loads the stored settings; a missing or wrong port gives -1 (not set). */
	public void updateMailerValues() {
		smtpServer  = value(0);
		mailFrom    = value(2);
		mailTo      = value(3);
		mailSubject = value(4);
		mailBody    = value(5);
		try {
			smtpPort = Integer.parseInt(value(1));
		} catch (NumberFormatException e) {
			smtpPort = -1;
		}
	}

	/** Server, a port and valid to and from addresses are needed; subject and body may be empty. */
	public boolean isMailSettingComplete() {
		return smtpServer != null && smtpServer.length() > 0 && smtpPort > 0
			&& LxmpUtils.validateEmailAddr(mailTo) && LxmpUtils.validateEmailAddr(mailFrom);
	}

	/** Stores the fields as the user's settings and writes CustomParams.txt. */
	void store() {
		String[] v = {smtpServer, ""+smtpPort, mailFrom, mailTo, mailSubject, mailBody};
		for (int i = 0; i < KEYS.length; i++) {
			LxPortal.setupParams((i == KEYS.length-1) ? 1 : 0, KEYS[i], v[i]);
		}
	}

	private static String value(int i) {
		String s = (String)LxPortal.mailParams.get(KEYS[i]);
		return (s == null) ? "" : s;
	}

	/**
	 * Address as read from a server file: trimmed, and "" for none, also for the server's empty
	 * marker "<empty>". Never null.
	 */
	public static String adjustMailAddress(String s) {
		if (s == null) {
			return "";
		}
		s = s.trim();
		if (s.equals("<empty>")) {
			return "";
		}
		return s;
	}
}
