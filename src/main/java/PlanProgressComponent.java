import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress view of one scan (plan) run by the server: its state, the steps done of all, the
 * current question and the times, polled every few seconds. Stop kills the running scan; once it
 * is ready its output can be displayed, downloaded or (System Viewer) saved for Master Download.
 * Show modes: 1 System Viewer, 2 display or download (as the scan was started), 3 customized
 * scan, 4 download of a Migration Scan.
 */
public class PlanProgressComponent extends eSwingPanel implements ActionListener, TimerListener {

	public Plan plan;
	private LxmpConnection lxmp;
	private int showMode;
	private String sName = "";
	private eTimer timer;
	private eSwingButPanel refPanel;
	private eSwingLabel lbState, lbStep, lbQuestion, lbStart, lbEnd;
	private JProgressBar bar;
	private eSwingButton btnDisplay, btnDownload, btnSave, btnStop;
	private boolean bSaveShown, bProcessed, bDeleted, bBusy;
	private PlanStatus status;
	private static final String TITLE = "Scan Progress";
	private static final int MSECS_POLL = 2000;

	/**
	 * Progress panel of a service or scan started from the folder current; flag is not used
	 * (false for all callers).
	 */
	public PlanProgressComponent(int width, LxmpConnection lxmp, boolean flag, Folder current) {
		super(new BorderLayout(5, 5), false);
		this.lxmp = lxmp;
		if (current != null)
			sName = current.lxFolderName;
		buildPanel(width);
	}

	/** Progress panel of the customized scan of channel; flag is not used. */
	public PlanProgressComponent(LxmpConnection lxmp, boolean flag, Channel channel) {
		this(450, lxmp, flag, channel);
	}

	private void buildPanel(int width) {
		JPanel info = new JPanel(new GridLayout(0, 1, 5, 5));
		info.setBorder(LxPortal.makeTitledBorder(TITLE + " " + sName));
		lbState = new eSwingLabel("Waiting for the scan...");
		lbStep = new eSwingLabel(" ");
		bar = new JProgressBar(0, 1);
		bar.setStringPainted(true);
		lbQuestion = new eSwingLabel(" ");
		lbStart = new eSwingLabel(" ");
		lbEnd = new eSwingLabel(" ");
		info.add(lbState);
		info.add(lbStep);
		info.add(bar);
		info.add(lbQuestion);
		info.add(lbStart);
		info.add(lbEnd);
		add(info, BorderLayout.NORTH);

		eSwingPanel buttons = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 5, 5), false);
		btnDisplay = new eSwingButton("Display", 83, 23);
		btnDisplay.setToolTipText("Display the output");
		btnDownload = new eSwingButton("Download", 83, 23);
		btnDownload.setToolTipText("Download the output");
		btnSave = new eSwingButton("Save", 83, 23);
		btnSave.setToolTipText("Save the output for Master Download");
		btnStop = new eSwingButton("Stop", 83, 23);
		btnStop.setToolTipText("Kill the running scan");
		eSwingButton[] b = { btnDisplay, btnDownload, btnSave, btnStop };
		for (int i = 0; i < b.length; i++) {
			b[i].addActionListener(this);
			b[i].setEnabled(false);
			buttons.add(b[i]);
		}
		btnSave.setVisible(false);
		add(buttons, BorderLayout.CENTER);
		setPreferredSize(new Dimension(width, 300));
	}

	/** Shows Save: the output of a System Viewer scan is kept for Master Download. */
	public void enableSaveButton() {
		bSaveShown = true;
		btnSave.setVisible(true);
	}

	/** The wizard's buttons: Finish and Back stay off while the scan runs, Cancel becomes OK when it is ready. */
	public void setReferenceButtonPanel(eSwingButPanel p) {
		refPanel = p;
	}

	public void showPlanProgress(Plan plan, int showMode, AppletContext ctx) {
		showPlanProgress(plan, showMode, ctx, null);
	}

	public void showPlanProgress(Plan plan, int showMode, AppletContext ctx, LxActionListener lxal) {
		this.plan = plan;
		this.showMode = showMode;
		if (plan.getLxmpConnection() == null)
			plan.setLxmpConnection(lxmp);
		if (refPanel != null)
			refPanel.progressDisable(true);
		stopTimerThread();
		refresh();
		if (status != null && !status.isPlanReady() && status.getPlanStat() != PlanStatus.PLN_STAT_INACTIVE) {
			timer = new eTimer("ppc", MSECS_POLL);
			timer.addTimerListener(this);
			timer.start();
		}
	}

	/** The progress of the customized scan of channel: its plan is opened to learn its current run. */
	public void showPlanProgress(Channel channel, int showMode, AppletContext ctx, LxActionListener lxal) {
		Plan p = (channel == null) ? null : channel.getChannelPlan();
		if (p == null) {
			lbState.setText("No scan defined for this node.");
			return;
		}
		p.setLxmpConnection(lxmp);
		p.setPlanType(Plan.EXISTING_CUSTOMIZED);
		try {
			synchronized (this) {
				p.openPlan();
				p.closePlan();
			}
		} catch (JHLException e) {
			lbState.setText("Scan " + p.getPlanName() + " cannot be opened: " + e.getMessage());
			return;
		}
		showPlanProgress(p, showMode, ctx, lxal);
	}

	public void stopTimerThread() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Deletes the output and the scan once its output was displayed or downloaded here and the
	 * scan is ready; a customized scan and a scan still running are kept (Scan Progress shows them).
	 */
	public void postponedDelete() {
		if (!bProcessed || bDeleted || showMode == 3 || status == null || !status.isPlanReady())
			return;
		deleteScan();
	}

	public void timerTicked(String name) {
		refresh();
		if (status == null || status.isPlanReady())
			stopTimerThread();
	}

	// reads the state from the server and shows it
	private void refresh() {
		if (bDeleted) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					lbState.setText("Scan " + status.getShortPlanName() + " and its output are deleted.");
					btnDisplay.setEnabled(false);
					btnDownload.setEnabled(false);
					btnSave.setEnabled(false);
				}
			});
			return;
		}
		PlanStatus st = null;
		String err = null;
		try {
			synchronized (this) {
				st = plan.getPlanStatus();
			}
		} catch (JHLException e) {
			err = e.getMessage();
		}
		if (st == null && err == null)
			err = plan.getErrorDetails();
		status = st;
		final PlanStatus s = st;
		final String e = err;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				show(s, e);
			}
		});
	}

	private void show(PlanStatus st, String err) {
		if (st == null) {
			lbState.setText("No state of scan " + Plan.parsePlanName(plan.getPlanName()) + ": " + err);
			btnStop.setEnabled(false);
			return;
		}
		lbState.setText("Scan " + st.getShortPlanName() + " (" + st.getPlanSequence() + "): " + st.getPlanState());
		int total = st.getTotalSteps();
		int done = st.getStepsDone();
		bar.setMaximum(Math.max(total, 1));
		bar.setValue(done);
		lbStep.setText("Steps done: " + done + " of " + total);
		if (st.getQuestion() != null) {
			String q = (st.getShortDescription() != null) ? st.getShortDescription() : st.getQuestion();
			lbQuestion.setText((st.isPlanReady() ? "Last question: " : "Question: ") + q
				+ ((st.getGroupName() != null) ? " on " + Profile.getSelectionName(st.getGroupName()) : ""));
		}
		String[] t = st.getTimeArray();
		lbStart.setText("Started: " + ((t[0] != null) ? t[0] : "not yet") + "    Checked: " + t[1]);
		lbEnd.setText((t[2] != null) ? "Ended: " + t[2] : " ");

		boolean ready = st.isPlanReady();
		int state = st.getPlanStat();
		btnStop.setEnabled(!ready && state != PlanStatus.PLN_STAT_INACTIVE && state != PlanStatus.PLN_STAT_BEINGKILLED);
		boolean out = ready && !bDeleted && !bBusy && st.getPlanOutput() != null
			&& state != PlanStatus.PLN_STAT_ERR_GENERAL;
		String type = st.getUserServiceType();
		boolean download = "Download".equals(type) || showMode == 4;
		btnDisplay.setEnabled(out && (!download || showMode == 4));
		btnDownload.setEnabled(out && download);
		btnSave.setEnabled(out && bSaveShown);
		if (ready && refPanel != null)
			refPanel.cancelToOk();
	}

	public void actionPerformed(ActionEvent ae) {
		final Object src = ae.getSource();
		if (status == null)
			return;
		if (src == btnStop) {
			if (MessageDialog.okCancelMessage(TITLE, "Killing scan may corrupt output of some steps.", this) != 0)
				return;
			try {
				boolean ok;
				synchronized (this) {
					ok = Plan.abortPlan(plan.getUniquePlanName(), plan.getLxmpConnection());
				}
				if (!ok)
					MessageDialog.okMessage(TITLE, "Kill scan failed.\n" + plan.getErrorDetails());
			} catch (JHLException e) {
				MessageDialog.okMessage(TITLE, e.getMessage());
			}
			btnStop.setEnabled(false);
			return;
		}
		bBusy = true;
		btnDisplay.setEnabled(false);
		btnDownload.setEnabled(false);
		btnSave.setEnabled(false);
		new Thread("ppc-output") {
			public void run() {
				String msg = (src == btnDisplay) ? display() : (src == btnDownload) ? download() : save();
				bBusy = false;
				if (msg != null)
					MessageDialog.okMessage(TITLE, msg);
				refresh();
			}
		}.start();
	}

	// shows the output in the viewer; null or the error text
	private synchronized String display() {
		String out = status.getPlanOutput();
		String path;
		try {
			path = Plan.getOutputExtended(lxmp, out);
		} catch (JHLException e) {
			return e.getMessage();
		}
		if (path == null)
			return "Output for scan " + status.getShortPlanName() + " could not be retrieved.\n" + lxmp.getErrorText();
		final JFrame f = new JFrame("Output: " + lxmp.getShortHostName() + "[" + lxmp.getPort() + "] - "
			+ status.getShortPlanName());
		f.getContentPane().setLayout(new BorderLayout());
		f.setSize(750, 500);
		f.setLocationRelativeTo(this);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Object o = PresentationPanel.makePanel(f, path, lxmp.getURLbase(), true, lxmp, null);
		if (o instanceof String) {
			f.dispose();
			return o.equals("#stop#") ? null : (String) o;
		}
		bProcessed = true;
		f.getContentPane().add((PresentationPanel) o, BorderLayout.CENTER);
		f.setVisible(true);
		return null;
	}

	// downloads the output container to a local file the user chooses
	private synchronized String download() {
		String path;
		try {
			path = Plan.getOutput(status.getPlanOutput(), lxmp);
		} catch (JHLException e) {
			return e.getMessage();
		}
		if (path == null)
			return "Output for scan " + status.getShortPlanName() + " could not be retrieved.\n" + lxmp.getErrorText();
		URLInfo u = new URLInfo("http", lxmp.getIPAddress(), lxmp.getHostName(), lxmp.getPort(), "/" + path,
			lxmp.isRemote());
		String err = NetworkUtilities.downLoad(frame(), u, true, lxmp.getUserID(), lxmp, path);
		if (err != null)
			return "Download failed.\nDetails: " + err;
		bProcessed = true;
		return null;
	}

	// System Viewer: keeps the output as sysview/<scan>-<seq>@<user>.tar, then deletes the scan
	private synchronized String save() {
		String unique = plan.getUniquePlanName();
		String file = Plan.parsePlanName(unique) + "-" + Plan.ExtractSequenceNumber(unique) + "@" + LxPortal.PROFILE;
		try {
			boolean saved = lxmp.isRemote() ? Plan.saveRemoteOutput(lxmp, status.getPlanOutput(), file)
				: Plan.saveLocalOutput(lxmp, status.getPlanOutput(), file);
			if (!saved)
				return "Failed to save output " + status.getPlanOutput() + ".\n" + lxmp.getErrorText();
		} catch (JHLException e) {
			return e.getMessage();
		}
		deleteScan();
		return "Output is saved and can be viewed via Master Download.";
	}

	// deletes the output and the scan (its generated plan too)
	private synchronized void deleteScan() {
		try {
			Plan.deleteOutput(lxmp, status.getPlanOutput());
			Plan.resetPlan(plan.getUniquePlanName(), lxmp, 2);
			bDeleted = true;
		} catch (JHLException e) {
			LxmpUtils.ConsMesg("PlanProgressComponent: delete of " + plan.getUniquePlanName() + " failed: " + e.getMessage());
		}
	}

	private Frame frame() {
		return JOptionPane.getFrameForComponent(this);
	}
}
