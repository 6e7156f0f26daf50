/*
 * An applet that shows scan progress for the channel selected in the tree menu. init puts up a
 * "Working..." label and starts a background thread that opens a connection and builds the
 * progress component. The thread then swaps the label for that component, or unloads the applet's
 * content when the connection did not open. The destroyed flag, read and written under the
 * applet's lock, lets the thread discard its connection or component when destroy has already run.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Container;

public class CustomChannelApplet extends eSwingApplet implements Runnable
{
	LxActionListener lxal;
	AppletContext aplc;
	PlanProgressComponent ppc;
	LxmpConnection lxmp;
	boolean openCon = false;
	private boolean destroyed = false;
	private eSwingLabel loadingLbl = new eSwingLabel("Working...");
	private Container cont;

    public void init()
    {
		cont = getContentPane();
		cont.setLayout( new BorderLayout() );

		loadingLbl.setHorizontalAlignment(eSwingLabel.CENTER);
		cont.add(loadingLbl, BorderLayout.CENTER);
		cont.validate();

		(new Thread(this,"CustomScan")).start();
	}

	public void run( )
	{
		initiatePlanProgress( );

		// Synchronized with destroy, so the content is changed only if destroy has not run; if it
		// has, the component built meanwhile is stopped and released here.
		synchronized(this) {
			if (destroyed) {
				stopPPCTimer();
				return;
			}
			cont.remove( loadingLbl );
			if(openCon == true) {
				cont.add(ppc, BorderLayout.CENTER);
				cont.validate();
			} else {
				getDesktopListener().unloadContent(getIndex());
			}

		}
	}

	private void initiatePlanProgress( )
	{
		lxal        = getTreeMenuPane();
		Channel plan = lxal.getCurrentChannel(); // from currently selected node

		setStyle("Customized Scan Progress");
		try {
			loadingLbl.setText("Opening connection...");
			LxmpConnection con = new LxmpConnection(super.getOutPost());
			boolean opened = con.openLxmpConnection();
			synchronized(this) {
				if (destroyed) {
					con.closeLxmpConnection();
					return;
				}
				lxmp = con;
				if (opened)
					openCon = true;
			}
		} catch (Exception e) {
			MessageDialog.okMessage("Customized Scan Progress", LxmpUtils.getExceptionText(e, "Failed in initiatePlanProgress()"));
		}

		if(openCon == true) {
			loadingLbl.setText("Building scan progress...");
			aplc   = getAppletContext();
			Channel modPlan = null;
			if (plan != null)
				modPlan = plan;
			ppc = new PlanProgressComponent(lxmp, false, modPlan);
			ppc.showPlanProgress(plan, 3,aplc,lxal);
		}
	}

	public void stop()
	{
		// Only the timer stops here; ppc is kept so a later start() can show it again.
		if (ppc != null) ppc.stopTimerThread();
	}

	public void start()
	{
		// Shows progress again for the plan the component already holds, after stop halted its
		// timer.
		if(ppc != null && ppc.plan != null) ppc.showPlanProgress(ppc.plan, 3,aplc,lxal);
	}

	public synchronized void destroy()
	{
		destroyed = true;
		stopPPCTimer();
		if(lxmp != null) {
			lxmp.closeLxmpConnection();
			lxmp = null;
		}
		LxPortal.statusShow( "" );
	}

	private void stopPPCTimer() {
		if (ppc != null) {
			ppc.stopTimerThread();
			ppc.postponedDelete();
			ppc = null;
		}
	}
}
