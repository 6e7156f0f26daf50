import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * The "Import Output" tab of Master Download: a local output container (a .tar, .tar.gz or .tar.Z
 * archive, e.g. one downloaded earlier) is sent to the server, which keeps it with the System
 * Views of the current profile under the given name. bRefresh tells Master Download to reload
 * the System Views list.
 */
public class ImportOutput extends JPanel implements ActionListener {

	/* set after an import, cleared by Master Download when it reloads the list */
	public boolean bRefresh = false;

	private LxmpConnection serverobject;
	private eSwingTextField tfFile, tfName;
	private eSwingButton bBrowse, bImport;

	public ImportOutput(LxmpConnection passedConnection, int w, int h) {
		serverobject = passedConnection;
		setSize(w, h);

		eSwingPanelFrame panel = new eSwingPanelFrame(new BorderLayout(), "Import");
		WrappingLabel sop = new WrappingLabel("Output downloaded earlier can be imported into the server " +
			"using the Import button.\r\r" +
			"The imported output is listed under the given name with the System Views and can be displayed there.");
		sop.setBounds(15, 15, w - 50, 123);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(sop);
		panel.add(p, BorderLayout.NORTH);

		tfFile = new eSwingTextField("", 220, 20);
		tfFile.setToolTipText("Local output container (.tar, .tar.gz, .tar.Z)");
		tfFile.setEditable(false);
		bBrowse = new eSwingButton("Browse...", 90, 23);
		bBrowse.addActionListener(this);
		tfName = new eSwingTextField("", 150, 20);
		tfName.setToolTipText("Name of the output in the System Views list");
		JPanel rows = new JPanel(new GridLayout(2, 1));
		JPanel r1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		r1.add(new eSwingLabel("Output File", 90, 20));
		r1.add(tfFile);
		r1.add(bBrowse);
		rows.add(r1);
		JPanel r2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		r2.add(new eSwingLabel("Output Name", 90, 20));
		r2.add(tfName);
		rows.add(r2);
		panel.add(rows, BorderLayout.CENTER);

		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		bImport = new eSwingButton("Import", 80, 23);
		bImport.setToolTipText("Press button to import the output container");
		bImport.addActionListener(this);
		bImport.setEnabled(false); // until a file is chosen
		buttonpanel.add(bImport);
		panel.add(buttonpanel, BorderLayout.SOUTH);
		add(panel);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == bBrowse) {
			FileDialog fd = new FileDialog(LxPortal.parentFrame, "Import Output", FileDialog.LOAD);
			fd.setVisible(true);
			if (fd.getFile() == null)
				return;
			String name = fd.getFile();
			tfFile.setText(fd.getDirectory() + name);
			// the name without its container suffix
			if (name.endsWith(".tar"))
				name = name.substring(0, name.length() - 4);
			else if (name.endsWith(".tar.gz"))
				name = name.substring(0, name.length() - 7);
			else if (name.endsWith(".tar.Z"))
				name = name.substring(0, name.length() - 6);
			tfName.setText(name);
			bImport.setEnabled(true);
			return;
		}
		String sMsg = null;
		LxPortal.parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			if (serverobject.LOC_ImportTar(tfFile.getText().trim(), LxPortal.PROFILE, tfName.getText().trim()))
				bRefresh = true;
			else
				sMsg = "Failure while importing " + tfFile.getText() + "\n" + serverobject.getErrorText();
		} catch (IOException e) {
			sMsg = "Failure while importing " + tfFile.getText() + "\nException is: " + e.getMessage();
		}
		LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
		if (sMsg != null)
			MessageDialog.okMessage("Error during Import", sMsg);
		else
			MessageDialog.okMessage("Import Output", "Output " + tfName.getText().trim() +
				" is imported and can be displayed under System Views.");
	}
}
