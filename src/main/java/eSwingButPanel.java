/*
 * Builds a right-aligned strip of Back, Next, Finish and Cancel buttons placed on an inner
 * borderless eSwingPanel sized 320 by 30. A caller registers one ActionListener for all four
 * buttons through addSwingButPanelListener and tells the buttons apart by event source, then uses
 * the setters to switch buttons on and off as screens change.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class eSwingButPanel extends JPanel implements ActionListener {
	public eSwingButton btnBack, btnNext, btnCancel, btnFinish;
	private eSwingPanel btnPanel;

	/**
	 * Constructor
	 */
	public eSwingButPanel() {
		// right-align the button panel
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnBack = new eSwingButton("<Back");
		btnBack.setToolTipText("Press here to go to the previous screen");
		btnNext = new eSwingButton("Next>");
		btnNext.setToolTipText("Press here to go to the next screen");
		btnFinish = new eSwingButton("Finish");
		btnFinish.setToolTipText("Press here to run the application");
		btnCancel = new eSwingButton("Cancel");
		btnCancel.setToolTipText("Press here to quit the service");
		// create panel on which buttons are embossed
		btnPanel = new eSwingPanel(320, 30, false);
		// Leaves 10 pixels between buttons and 5 above and below, and right alignment keeps Cancel
		// at the far right edge.
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		btnPanel.add(btnBack);
		btnPanel.add(btnNext);
		btnPanel.add(btnFinish);
		btnPanel.add(btnCancel);
		// add panel to container
		add(btnPanel);
	}

	/**
	 * The same listener is added to each button, so calling this twice delivers every click twice.
	 */
	public void addSwingButPanelListener(ActionListener param) {
		btnBack.addActionListener(param);
		btnNext.addActionListener(param);
		btnCancel.addActionListener(param);
		btnFinish.addActionListener(param);
	}

	/**
	 * Passes a received action event on to the containing component, so the panel must already
	 * have been added to a parent or getParent returns null.
	 */
	public void actionPerformed(ActionEvent arg) {
		getParent().dispatchEvent(arg);
	}

	public void setBackEnabled(boolean enable) {
		btnBack.setEnabled(enable);
	}

	public void setNextEnabled(boolean enable) {
		btnNext.setEnabled(enable);;
	}

	public void setCancelEnabled(boolean enable) {
		btnCancel.setEnabled(enable);
	}

	public void setFinishEnabled(boolean enable) {
		btnFinish.setEnabled(enable);;
	}

	public void setCancelText(String z) {
		btnCancel.setText(z);
	}

	public void cancelToOk() {
		btnCancel.setText("OK");
		btnCancel.setToolTipText("Normal exit");
	}

	public void okToCancel() {
		btnCancel.setText("Cancel");
		btnCancel.setToolTipText("Press here to quit the service");
	}

	/**
	 * True disables Finish and Back while a task runs; false re-enables both whatever their
	 * earlier state, and Next and Cancel are left untouched.
	 */
	public void progressDisable(boolean progress) {
		if (progress) {
			// disable while in progress
			btnFinish.setEnabled(false);
			btnBack.setEnabled(false);
		}
		else {
			// re-enable when done
			btnFinish.setEnabled(true);
			btnBack.setEnabled(true);
		}
	}
}
