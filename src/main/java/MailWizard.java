import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JDialog;

/**
 * Modal dialog that asks for the mail settings before output is mailed, when they are missing.
 * OK stores them (as the Mail Settings tab of Customize does) and loads them into the mailer;
 * Cancel declines mailing for this session.
 */
public class MailWizard extends JDialog implements ActionListener
{
	private Mailer mailer;
	private MailCustomPanel form=new MailCustomPanel(null);
	private eSwingButton jbtOk=new eSwingButton("OK"),jbtCancel=new eSwingButton("Cancel");

	public MailWizard(Frame owner,Mailer mailer)
	{
		super(owner,"Mail Settings "+LxPortal.sPortalName,true);
		this.mailer=mailer;
		WrappingLabel intro=new WrappingLabel("Output is mailed through your SMTP server. Please complete the mail settings; they are kept for your next sessions (Customize, tab Mail Settings).");
		intro.setSize(400,52);
		JPanel jp=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,2));
		jp.add(jbtOk);
		jp.add(jbtCancel);
		jbtOk.addActionListener(this);
		jbtCancel.addActionListener(this);
		getContentPane().add(intro,BorderLayout.NORTH);
		getContentPane().add(form,BorderLayout.CENTER);
		getContentPane().add(jp,BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	private void cancel()
	{
		LxPortal.mailOption=0;
		dispose();
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource()==jbtCancel) {
			cancel();
		} else if (form.apply()) {
			mailer.updateMailerValues();
			dispose();
		}
	}
}
