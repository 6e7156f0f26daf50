import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Applet of a question folder (type 10): runs the question on its connection through the server
 * (QST_GET) and shows the answer in the output viewer, without its tree. Parameters (after width
 * and height): connection profile, question, group, component, argument, 0.
 */
public class GenericApplet extends eSwingApplet implements Runnable {

	private LxmpConnection lxmp;
	private Container cont;
	private eSwingLabel loadLabel = new eSwingLabel("Working...");
	private String sProfile, sQuestion, sTitle;

	public void init() {
		cont = getContentPane();
		cont.setLayout(new BorderLayout());
		loadLabel.setHorizontalAlignment(eSwingLabel.CENTER);
		cont.add(loadLabel, BorderLayout.CENTER);
		sProfile = getParameter(0);
		sQuestion = getParameter(1);
		sTitle = (getFolder() != null) ? getFolder().lxFolderName : sQuestion;
		setStyle(sTitle);
		new Thread(this, "GenericApplet").start();
	}

	public void run() {
		String msg = null;
		Object o = null;
		try {
			lxmp = new LxmpConnection(getOutPost());
			if (!lxmp.openLxmpConnection()) {
				msg = "Connection to the server cannot be opened.";
			} else {
				loadLabel.setText("Running question " + sTitle + " on " + Profile.getSelectionName(sProfile) + "...");
				String file = lxmp.LCM_GetQuestion(sQuestion, sProfile);
				if (file == null)
					msg = "Question " + sTitle + " failed: " + lxmp.getErrorText();
				else
					o = PresentationPanel.makePanel(null, file, lxmp.getURLbase(), false, lxmp, this);
				LxPortal.statusShow("");
			}
		} catch (IOException e) {
			msg = LxmpUtils.getExceptionText(e, "Question " + sTitle + " failed");
		}
		if (o instanceof String)
			msg = o.equals("#stop#") ? "No answer to show for question " + sTitle + "." : (String) o;
		final Object panel = o;
		final String text = msg;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (panel instanceof PresentationPanel) {
					cont.remove(loadLabel);
					cont.add((PresentationPanel) panel, BorderLayout.CENTER);
				} else {
					loadLabel.setText(text);
				}
				cont.validate();
				cont.repaint();
			}
		});
	}

	/** A question for the events of an answer without questions, started at sTime. */
	public static Question makeQuestion(GenericApplet ga, String sTime) {
		Answer a = new Answer("text", "Output", "Output", "", "", "", sTime, sTime);
		a.setSingleRowAndColumn("The question gave no answer; see its events.");
		return new Question(null, "", ga.sTitle, ga.sTitle, "Output", "Output", "", a, ga.sQuestion, 0, "DUMP",
			null, null);
	}

	public void destroy() {
		if (lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
		LxPortal.statusShow("");
	}
}
