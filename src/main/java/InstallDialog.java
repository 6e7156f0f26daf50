import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * AWT dialog that IDTest shows when the client files are not in place (AWT, because Swing may be
 * among the missing files). It copies the files from the server's jsetup/ folder into a directory
 * the user picks. Every way out clears IDTest.bInInitialize, on which IDTest.init waits.
 */
public class InstallDialog extends Dialog implements ActionListener {

	private Frame owner;
	private URL codeBase;
	private IDTest caller;
	private String[] jarFiles;
	private String installDir;
	private eButton btnInstall = new eButton("Install...");
	private eButton btnCancel = new eButton("Cancel");

	/**
	 * @param installDir      directory of the client files found on the CLASSPATH, or null
	 * @param uninstallFailed true when some old client files could not be deleted
	 */
	public InstallDialog(Frame owner, URL codeBase, IDTest caller, String[] jarFiles,
			String installDir, boolean uninstallFailed)
	{
		super(owner, "Install Portal", true);
		this.owner = owner;
		this.codeBase = codeBase;
		this.caller = caller;
		this.jarFiles = jarFiles;
		this.installDir = installDir;

		StringBuffer names = new StringBuffer();
		for (int i = 0; i < jarFiles.length; i++) {
			names.append(i == 0 ? "" : ", ").append(jarFiles[i]);
		}
		Panel textPanel = new Panel(new GridLayout(0, 1));
		textPanel.add(new Label("The client files of the portal are missing or out of date:"));
		textPanel.add(new Label("    " + names.toString()));
		if (uninstallFailed) {
			textPanel.add(new Label("Warning: old client files could not be removed;"));
			textPanel.add(new Label("close the other browser windows or delete them by hand."));
		}
		if (installDir != null) {
			textPanel.add(new Label("They were found in " + installDir));
		}
		textPanel.add(new Label("Press Install and choose the directory to copy them into"));
		textPanel.add(new Label("from server " + codeBase.getHost() + "."));

		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		btnInstall.addActionListener(this);
		btnCancel.addActionListener(this);
		buttonPanel.add(btnInstall);
		buttonPanel.add(btnCancel);

		setLayout(new BorderLayout(10, 10));
		add(textPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				finish();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnInstall) {
			install();
		} else {
			finish();
		}
	}

	/** Asks for the directory and copies the files; a cancelled choice or a failure keeps the dialog. */
	private void install()
	{
		String dir = null;
		try {
			// FileDialog; returns the chosen directory with a trailing separator, null if cancelled.
			dir = NetworkUtilities.getFilePath(owner, "Install Portal", installDir);
		} catch (SecurityException se) {
			message("No permission to choose a directory: " + se.getMessage());
			return;
		}
		if (dir == null) {
			return;
		}
		// Returns 1 only when every file was copied from /jsetup/<name> into dir.
		int result = NetworkUtilities.setUpClientEnvironment(
				new URLInfo("http", null, codeBase.getHost(), codeBase.getPort(), dir, false), jarFiles);
		if (result == 1) {
			message("Client files installed in " + dir + ". Add them to the CLASSPATH and restart the browser.");
			finish();
		} else {
			message("Failed to install the client files in " + dir + ". See the Java console for details.");
		}
	}

	private void message(String text)
	{
		AWTMessageBox.Message(caller, text, "Install Portal", AWTMessageBox.MB_OK, true);
	}

	/** Lets IDTest.init stop waiting, then closes. */
	private void finish()
	{
		IDTest.bInInitialize = false;
		dispose();
	}
}
