/*
 * Hosts a two-tab panel, System Views (DisplayDownload) and Import Output (ImportOutput), which
 * share one LxmpConnection opened in init. If the connection cannot be opened, an error box is
 * shown and init returns before any UI is built. Switching back to the first tab refreshes its
 * list only when ImportOutput has raised its bRefresh flag. stop closes the connection and
 * re-enables tool 0.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class MasterDownload extends eSwingApplet implements ActionListener, ChangeListener {

    private LxmpConnection lxmp;

    private eSwingButton btnClose;
    private JTabbedPane tab;
    private DisplayDownload disp1;
    private ImportOutput disp2;


    // Start of the application (or applet)
    public void init () {
	Container cPane;
       String errtxt = null;

       lxmp = new LxmpConnection ();
       try {
	  // A false return and an exception both end in the same error box and early return, which
	  // leaves the content pane empty.
	  if (! lxmp.openLxmpConnection ()) {
	     errtxt = lxmp.getErrorText ();
	  }
       } catch (Exception e) {
	  errtxt = LxmpUtils.getExceptionText (e);
       }
       if (errtxt != null) {
	  MessageDialog.okMessage ("Master Download", errtxt);
	  return;
       }

	cPane = getContentPane ();
	cPane.setLayout (new BorderLayout ());

	// Tabbed pane
	// -----------
	tab = new JTabbedPane ();
	LxPortal.setMainFont (tab);

	int width = getBounds().width;
	int height = getBounds().height;
	// Both tabs are sized to the full applet bounds.
	disp1 = new DisplayDownload ("sysview", lxmp, width, height);
	tab.add ("System Views", disp1);
	disp2 = new ImportOutput (lxmp, width, height);
	tab.add ("Import Output", disp2);

	btnClose = new eSwingButton ("Close");
	btnClose.addActionListener (this);
	btnClose.setToolTipText ("Quit Master Download feature");

	// bottom panel
	// ------------
	JPanel pnl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
	pnl.add (btnClose);

	cPane.add (tab, BorderLayout.NORTH);
	// The listener is added only after both tabs exist, so the change event fired when the first
	// tab is added cannot reach stateChanged while disp2 is still null.
	tab.addChangeListener (this);
	cPane.add (pnl, BorderLayout.SOUTH);

    } // end init


    private void lxmpClose () {
       // The null check makes repeat calls harmless.
       if (lxmp != null) {
	  lxmp.closeLxmpConnection ();
	  lxmp = null;
       }
    }


    // Stop of the application (or applet)
    public void stop () {
       lxmpClose ();
       ToolObj.setToolEnabled (0, true);
    }


    public void actionPerformed (ActionEvent e) {

      if (e.getSource () == btnClose) {
	  getDesktopListener().unloadContent (getIndex ());
	}
    } // end actionPerformed


    public void stateChanged (ChangeEvent e) {
       if (e.getSource () != tab) {
	  return;
       }
       if (tab.getSelectedIndex () == 0) {
          // The flag is cleared before refreshing, so one import on the second tab leads to a
          // single refresh when the first tab is reselected.
          if (disp2.bRefresh) {
	     disp2.bRefresh = false;
	     disp1.refreshList ();
	  }
       }
    }

} // end MasterDownload
