import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * Proxy screen and secure-site login screen of the Automatic Update and Request License wizards,
 * and their requests to the portal server (LOC.AUTO_UPD), which does the work with the secure
 * site. The site login travels in one argument: "site;user;#!" + Base64 of the password, with
 * ";" + the licensee's name appended for a license request.
 */
public class SecureWeb
{
	private Frame frame;
	private String title;
	private int width, btnPanelH;
	private eSwingTextField proxyTF, portTF, nameTF, userTF;
	private eSwingComboBox serverCB;
	private JPasswordField pwdPF;
	private JComponent proxyScreen, secureScreen;
	private String[] sUpdateDetails = null;

	private static final int iWlbl = 110, iWtxt = 180;

	public SecureWeb(Frame frame, String title, int width, int buttonPanelHeight)
	{
		this.frame = frame;
		this.title = title;
		this.width = width;
		this.btnPanelH = buttonPanelHeight;
	}

	/** Card with the (optional) proxy server and port the server uses to reach the site. */
	public JComponent makeProxyScreen(LxmpConnection lxmp, int w, int h)
	{
		proxyTF = new eSwingTextField("", iWtxt, 23);
		proxyTF.setToolTipText("Name or address of the proxy server (empty: no proxy)");
		portTF = new eSwingTextField("", 60, 23);
		portTF.setToolTipText("Port number of the proxy server");

		JPanel fields = new JPanel(new GridLayout(0, 1));
		fields.add(row("Proxy Server", proxyTF));
		fields.add(row("Proxy Port", portTF));

		proxyScreen = makeScreen("Proxy Server", "When the portal server reaches the internet " +
			"through a proxy server, give its name and port. Leave both empty otherwise.", fields, null, w);
		return proxyScreen;
	}

	/** Card with the secure site and its login; the licence wizard adds the licensee and Create. */
	public JComponent makeSecureScreen(LxmpConnection lxmp, int w, int h, eSwingButton createBtn)
	{
		JPanel fields = new JPanel(new GridLayout(0, 1));
		if (createBtn != null)
		{
			nameTF = new eSwingTextField("", iWtxt, 23);
			nameTF.setToolTipText("Name of the license holder");
			fields.add(row("Your Name", nameTF));
		}

		serverCB = new eSwingComboBox(iWtxt, 23);
		serverCB.setEditable(true);
		serverCB.setToolTipText("Secure site to log on to");
		String[] servers = (lxmp == null) ? null : lxmp.LOC_LicenseServers();
		for (int i = 0; servers != null && i < servers.length; i++)
			serverCB.addItem(servers[i]);
		fields.add(row("Secure Server", serverCB));

		userTF = new eSwingTextField("", iWtxt, 23);
		userTF.setToolTipText("Your user ID on the secure site");
		fields.add(row("User ID", userTF));

		pwdPF = new JPasswordField("");
		pwdPF.setToolTipText("Your password on the secure site");
		pwdPF.setFont(userTF.getFont());
		Dimension dim = new Dimension(iWtxt, 23);
		pwdPF.setMinimumSize(dim);
		pwdPF.setPreferredSize(dim);
		fields.add(row("Password", pwdPF));

		String s = (createBtn != null)
			? "Give your name, choose a secure site that generates licenses and log on to it with your credentials."
			: "Choose the secure site that holds the updates and log on to it with your credentials.";
		secureScreen = makeScreen("Secure Site Login", s, fields, createBtn, w);
		return secureScreen;
	}

	/** Each screen puts the focus on its first empty field when it is shown. */
	public void setInitialFocus()
	{
		ComponentAdapter ca = new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				JComponent[] f = (e.getComponent() == proxyScreen)
					? new JComponent[] { proxyTF }
					: new JComponent[] { nameTF, (JComponent) serverCB.getEditor().getEditorComponent(), userTF, pwdPF };
				for (int i = 0; i < f.length; i++)
				{
					if (f[i] != null && (i == f.length - 1 || ((JTextComponent) f[i]).getText().trim().length() == 0))
					{
						f[i].requestFocus();
						break;
					}
				}
			}
		};
		proxyScreen.addComponentListener(ca);
		secureScreen.addComponentListener(ca);
	}

	/** The proxy port, when given, must be a number. */
	public boolean validateProxy()
	{
		String s = portTF.getText().trim();
		for (int i = 0; i < s.length(); i++)
		{
			if (!Character.isDigit(s.charAt(i)))
			{
				myMsg("The proxy port must be a number.");
				portTF.requestFocus();
				return false;
			}
		}
		return true;
	}

	/** Licensee (license only), site, user ID and password are required. */
	public boolean checkLoginFields()
	{
		String missing = null;
		JComponent c = null;
		if (nameTF != null && nameTF.getText().trim().length() == 0)
		{
			missing = "your name";
			c = nameTF;
		}
		else if (server().length() == 0)
		{
			missing = "the secure server";
			c = serverCB;
		}
		else if (userTF.getText().trim().length() == 0)
		{
			missing = "your user ID";
			c = userTF;
		}
		else if (pwdPF.getPassword().length == 0)
		{
			missing = "your password";
			c = pwdPF;
		}
		if (missing == null)
			return true;
		myMsg("Please give " + missing + ".");
		c.requestFocus();
		return false;
	}

	/** Asks the server for updates; null when answered (see getUpdateDetails), else the error. */
	public String getUpdates(LxmpConnection lxmp)
	{
		try
		{
			sUpdateDetails = lxmp.LOC_GetUpdates(siteLogin(), proxyTF.getText().trim(), portTF.getText().trim());
		}
		catch (IOException ex)
		{
			sUpdateDetails = null;
			return ex.getMessage();
		}
		if (sUpdateDetails == null)
			return errorText(lxmp, "Failed to retrieve the available updates.");
		return null;
	}

	/** status, version, size in bytes, control string of the last answer; null when none. */
	public String[] getUpdateDetails()
	{
		return sUpdateDetails;
	}

	public void resetUpdateDetails()
	{
		sUpdateDetails = null;
	}

	/** Starts the server loading the updates found; null when started, else the error. */
	public String loadUpdates(LxmpConnection lxmp)
	{
		try
		{
			if (sUpdateDetails != null &&
				lxmp.LOC_LoadUpdates(sUpdateDetails[3], proxyTF.getText().trim(), portTF.getText().trim()))
				return null;
		}
		catch (IOException ex)
		{
			return ex.getMessage();
		}
		return errorText(lxmp, "Failed to start loading the updates.");
	}

	/** License request through the server; false = refused (the caller reads the lxmp error). */
	public boolean getLicense(LxmpConnection lxmp)
	{
		try
		{
			return lxmp.LOC_GetLicense(siteLogin() + ";" + nameTF.getText().trim(),
				LxPortal.sPortalFullVersion, "" + Calendar.getInstance().get(Calendar.YEAR));
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/** Help of tool 0 (Automatic Update) or 1 (Request License), screen 0 (proxy) or 1 (login). */
	public static String getHelpText(int tool, int screen)
	{
		String what = (tool == 0) ? "checks for and loads updates" : "requests the license";
		if (screen == 0)
			return "The portal server " + what + " on a secure site on the internet.\n" +
				"When the server reaches the internet through a proxy server, give the name or " +
				"address of the proxy server and its port number. Leave both empty when no proxy is used.";
		if (tool == 0)
			return "Choose the secure site that holds the updates and give your user ID and password " +
				"on that site. Next checks for updates of the server components.\n" +
				"Download loads available updates to the server; Install installs them when no " +
				"other users are logged on and no scans are running.";
		return "Give your name (the license holder), choose a secure site that generates licenses " +
			"and give your user ID and password on that site.\n" +
			"Create sends the request; the server adds its own name and identification.";
	}

	private String server()
	{
		Object o = serverCB.isEditable() ? serverCB.getEditor().getItem() : serverCB.getSelectedItem();
		return (o == null) ? "" : o.toString().trim();
	}

	private String siteLogin()
	{
		return server() + ";" + userTF.getText().trim() + ";#!" +
			MimeEncoder.encodeB64(new String(pwdPF.getPassword()).getBytes());
	}

	private static String errorText(LxmpConnection lxmp, String sDefault)
	{
		LxmpError err = lxmp.getErrorInfo();
		return (err != null && err.Text != null) ? err.Text : sDefault;
	}

	private JPanel row(String label, JComponent field)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		p.add(new eSwingLabel(label, iWlbl, 25));
		p.add(field);
		return p;
	}

	private JComponent makeScreen(String border, String text, JPanel fields, eSwingButton btn, int w)
	{
		JPanel screen = new JPanel(new BorderLayout());
		screen.setBorder(LxPortal.makeTitledBorder(border));
		WrappingLabel lbl = new WrappingLabel(text);
		lbl.setSize(Math.min(w, width) - 40, 45);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		top.add(lbl);
		screen.add(top, BorderLayout.NORTH);
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
		center.add(fields);
		screen.add(center, BorderLayout.CENTER);
		if (btn != null)
		{
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
			south.setPreferredSize(new Dimension(w, btnPanelH));
			btn.setToolTipText("Send the license request");
			south.add(btn);
			screen.add(south, BorderLayout.SOUTH);
		}
		return screen;
	}

	private void myMsg(String s)
	{
		MessageDialog.Message(frame, s, title, MessageDialog.PLAIN_MESSAGE, MessageDialog.MB_OK);
	}
}
