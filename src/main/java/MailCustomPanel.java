import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * "Mail Settings" tab of Customize: SMTP server and port, from, to, subject and body for mailing
 * output. Apply checks and stores them in the user's CustomParams.txt; Close leaves without
 * storing. Without a parent (inside MailWizard) it is the form alone, without buttons.
 */
public class MailCustomPanel extends JPanel implements ActionListener
{
	private static final String labels[]={"SMTP Server","Port","Mail From","Mail To","Subject","Body"};
	private eSwingTextField tf[]=new eSwingTextField[labels.length];
	private eSwingButton jbtApply,jbtClose;
	private ProfileMain parent;
	private Mailer mailer=new Mailer(true);

	public MailCustomPanel(ProfileMain parent)
	{
		this.parent=parent;
		int frW=400,frH=230;
		if (parent!=null) {
			frW=parent.getSize().width;
			frH=parent.getSize().height;
		}
		String[] v={mailer.smtpServer,(mailer.smtpPort>0) ? ""+mailer.smtpPort : "",mailer.mailFrom,
			mailer.mailTo,mailer.mailSubject,mailer.mailBody};
		JPanel jpFill=new JPanel(new GridLayout(0,1,0,5));
		for (int i=0;i<labels.length;i++) {
			JPanel row=new JPanel(new FlowLayout(FlowLayout.LEFT,10,0));
			row.add(new eSwingLabel(labels[i],90,20));
			tf[i]=new eSwingTextField(v[i],(i==1) ? 60 : 250,20);
			row.add(tf[i]);
			jpFill.add(row);
		}
		eSwingPanelFrame frm=new eSwingPanelFrame(frW,frH,"SMTP server and addresses for mailing output");
		frm.setLayout(new BorderLayout());
		frm.add(jpFill,BorderLayout.NORTH);
		setLayout(new BorderLayout());
		add(frm,BorderLayout.CENTER);
		if (parent==null)
			return;
		JPanel jp=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,2));
		jbtApply=new eSwingButton("Apply");
		jbtApply.setToolTipText("Press here to store changed settings");
		jbtApply.addActionListener(this);
		jp.add(jbtApply);
		frm.add(jp,BorderLayout.SOUTH);
		JPanel jpb=new JPanel(new FlowLayout(FlowLayout.RIGHT,10,2));
		jbtClose=new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to quit without including new changes");
		jbtClose.addActionListener(this);
		jpb.add(jbtClose);
		add(jpb,BorderLayout.SOUTH);
	}

	/**
	 * Checks the fields; an incomplete setting is refused with a message and the field gets the
	 * focus. Otherwise they are stored and mailing is on again for this session.
	 */
	boolean apply()
	{
		for (int i=0;i<tf.length;i++)
			tf[i].setText(tf[i].getText().trim());
		int err=-1;
		mailer.smtpServer=tf[0].getText();
		try {
			mailer.smtpPort=Integer.parseInt(tf[1].getText());
		} catch (NumberFormatException e) {
			mailer.smtpPort=-1;
		}
		mailer.mailFrom=tf[2].getText();
		mailer.mailTo=tf[3].getText();
		mailer.mailSubject=tf[4].getText();
		mailer.mailBody=tf[5].getText();
		if (mailer.smtpServer.length()<=0)
			err=0;
		else if (mailer.smtpPort<=0)
			err=1;
		else if (!LxmpUtils.validateEmailAddr(mailer.mailFrom))
			err=2;
		else if (!LxmpUtils.validateEmailAddr(mailer.mailTo))
			err=3;
		if (err>=0) {
			MessageDialog.okMessage("Mail Settings","Please enter a (correct) value for '"+labels[err]+"'.",this);
			tf[err].requestFocus();
			return false;
		}
		mailer.store();
		LxPortal.mailOption=1;
		return true;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource()==jbtClose) {
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
			return;
		}
		if (apply())
			MessageDialog.okMessage("Mail Settings","Mail settings saved.",this);
	}
}
