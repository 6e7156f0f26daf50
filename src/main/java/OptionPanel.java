/*
 * Builds an options panel in which each row has a label, a checkbox and a read-only, word-wrapped
 * description. The panel keeps two flag arrays indexed by the OPT_ constants: the baseline loaded
 * from LxPortal and LsPars, and the current checkbox states. Apply is enabled only while the two
 * differ. Apply writes every setting through LxPortal.setupParams or static flags and then makes
 * the current states the new baseline, while Close discards pending changes and unloads the
 * parent's content.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class OptionPanel extends JPanel implements ActionListener,ItemListener
{
	private eSwingButton jbtApply,jbtClose;
	private int tpWidth,iWth;
	private ProfileMain parent;
	/**
	 * Static and shared by all instances: after setFocusable throws NoSuchMethodError once, later
	 * text areas skip the call.
	 */
	private static boolean bFocus=true;

	/**
	 * These constants index labels, texts, jcbArr, bOptions and bOptionsOld alike, so the two
	 * string arrays must stay in the same order.
	 */
	private static final int OPT_CONN=0,OPT_PORT=1,OPT_TASK=2,OPT_DEBG=3;
	private static final int OPT_UTF8=4;
	private static final int OPT_LOAD=5;

	private static final String labels[]={"Import Connection(s)","Fixed Port Number",
		"Use Task Executor",
		"Java Debug Mode",
		"UTF8 Encoding",
		"Download Test"};
	private static final String texts[]={"When selected, connections of user Default (if any) are added automatically to a remote server that is added to the tree.",
		"When selected, all remote servers are accessed using the same (fixed) port number.",
		"When selected, services that need to execute at a later date are handed over to the task executor. Tasks are executed at the requested time, but only one after each other.",
		"When selected, Java debug code can be triggered during this session. Only relevant in combination with Java logging and/or console. To be selected only on specific request.",
		"Accept all printable characters in Company Name of Personal Details.",
		"When selected, Display button is acting like Download."};

	private eSwingCheckBox jcbArr[]=new eSwingCheckBox[labels.length];
	private boolean bOptions[]=new boolean[labels.length];
	private boolean bOptionsOld[]=new boolean[bOptions.length];

	private static final Font eFont=new Font("Dialog",Font.PLAIN,11);

	public OptionPanel(ProfileMain parent,int tpWidth, Container ctnImp)
	{
		this.parent=parent;
		this.tpWidth=tpWidth;
		// Without a parent the panel's own bounds are used, which are still zero on a freshly
		// built panel.
		int	frW=0,frH=0;
		if (this.parent!=null) {
			frW=this.parent.getSize().width;
			frH=this.parent.getSize().height;
		}
		else {
			frW=this.getBounds().width;
			frH=this.getBounds().height;
		}
		JPanel jp=new JPanel(new FlowLayout(FlowLayout.RIGHT,0,2));
		jbtApply=new eSwingButton("Apply");
		jbtApply.setToolTipText("Press here to store changed settings");
		jbtApply.addActionListener(this);
		jp.add(jbtApply);

		jbtClose=new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to quit without including new changes");
		jbtClose.addActionListener(this);

		JPanel jpb=new JPanel();
		jpb.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
		jpb.add(jbtClose);

		JPanel jpFill=new JPanel(new GridLayout(0,1,15,5));
		// Must run before any makeSubPanel call, because it creates the checkboxes and sets the
		// label column width iWth.
		iWth=initArrays();
		jpFill.add(makeSubPanel(OPT_CONN));
		jpFill.add(makeSubPanel(OPT_PORT));
		jpFill.add(makeSubPanel(OPT_TASK));
		jpFill.add(makeSubPanel(OPT_DEBG));
		jpFill.add(makeSubPanel (OPT_UTF8));
		jpFill.setPreferredSize(new Dimension(frW-45,frH-130));
		eSwingPanelFrame frmTbl=new eSwingPanelFrame(frW,frH,"Set/reset options");
		JPanel jp2=new JPanel(new BorderLayout(15,0));
		jp2.add(jpFill,BorderLayout.CENTER);
		jp2.add(jp,BorderLayout.SOUTH);
		frmTbl.add(jp2);
		// Baseline taken from the global flags, used to decide when Apply is enabled.
		bOptionsOld[OPT_CONN]=LxPortal.isDefaultConnectionAllowed;
		bOptionsOld[OPT_TASK]=LxPortal.useTaskExecutor;
		bOptionsOld[OPT_DEBG]=LsPars.DEBUG_MODE;
		bOptionsOld[OPT_PORT]=LxPortal.portNumberFixed;
		bOptionsOld[OPT_UTF8]=LxPortal.bUseUTF8;
		// The item listeners are already attached, so these calls can fire itemStateChanged; the
		// copy into bOptions afterwards resets the current states to the baseline, so Apply starts
		// disabled.
		jcbArr[OPT_CONN].setSelected(LxPortal.isDefaultConnectionAllowed);
		jcbArr[OPT_TASK].setSelected(LxPortal.useTaskExecutor);
		jcbArr[OPT_DEBG].setSelected(LsPars.DEBUG_MODE);
		jcbArr[OPT_PORT].setSelected(LxPortal.portNumberFixed);
		jcbArr[OPT_UTF8].setSelected(LxPortal.bUseUTF8);
		setLayout(new BorderLayout());
		add(frmTbl,BorderLayout.CENTER);
		add(jpb,BorderLayout.SOUTH);
		for (int i=0;i<bOptionsOld.length;i++)
			bOptions[i]=bOptionsOld[i];
		enableApplyButton();
	}

	private void dontWantFocus(JTextArea ta)
	{
		if (bFocus)
			try {
				ta.setFocusable(false);
			}
			catch (NoSuchMethodError nsm) { bFocus=false;	}
	}

	private int initArrays()
	{
		int iOut=0;
		// The widest label in eFont plus 5 pixels becomes the width of the label column, so every
		// row lines up.
		FontMetrics fm=getFontMetrics(eFont);
		for (int i=0;i<labels.length;i++) {
			int j=fm.stringWidth(labels[i]);
			if (j>iOut)
				iOut=j;
			jcbArr[i]=new eSwingCheckBox("",false);
		}
		return iOut+5;
	}

	private JPanel makeSubPanel(int iIndex)
	{
		eSwingCheckBox jcb=jcbArr[iIndex];
		String str=texts[iIndex];
		String sLabel=labels[iIndex];

		int rowHeight=50;
		eSwingLabel jlbl=new eSwingLabel (sLabel, iWth, rowHeight);
		jlbl.setMinimumSize(new Dimension(iWth,rowHeight));
		jlbl.setPreferredSize(new Dimension(iWth,rowHeight));
		jlbl.dontWantFocus();

		JTextArea jta=new JTextArea(str,0,0);
		// The description takes what is left of tpWidth; for tpWidth 600, iWth 120 and a 20-pixel
		// checkbox it gets 355 pixels, or 360 with bSunStyle.
		int tWth=tpWidth-iWth-jcb.getPreferredSize().width-105;
		if (LxPortal.bSunStyle)
			tWth+=5;
		jta.setSize(new Dimension(tWth,rowHeight-5));
		jta.setEditable(false);
		jta.setEnabled(true);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setOpaque(false);
		dontWantFocus(jta);
		jta.setBackground(SystemColor.window);
		jta.setFont(eFont);
		
		jcb.addItemListener(this);
		jcb.setFont(eFont);
		jcb.focusWanted();

		JPanel sp1=new JPanel(new FlowLayout(FlowLayout.LEFT,10,5));
		sp1.setPreferredSize(new Dimension(tpWidth-50,rowHeight+5));
		sp1.setMaximumSize(new Dimension(tpWidth-50,rowHeight+5));
		sp1.add(jlbl);
		sp1.add(jcb);

		JScrollPane jscp=new JScrollPane(jta,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jscp.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		Dimension dmn=new Dimension(tWth+20,rowHeight);
		jscp.setPreferredSize(dmn);
		jscp.setMaximumSize(dmn);
		sp1.add(jscp);
		return sp1;
	}

	/**
	 * Apply is enabled as soon as any current flag differs from its baseline.
	 */
	private void enableApplyButton()
	{
		boolean b=false;
		for (int i=0;i<bOptions.length;i++)
			if (bOptions[i]!=bOptionsOld[i]) {
				b=true;
				break;
			}
		jbtApply.setEnabled(b);
	}

	public void itemStateChanged(ItemEvent iEvt)
	{
      // Maps the source checkbox to its OPT_ index; an unknown source leaves -1, so only the Apply
      // state is rechecked.
      boolean bVal=iEvt.getStateChange()==ItemEvent.SELECTED;
		Object obj=iEvt.getSource();
		int i=-1;
		if (obj.equals(jcbArr[OPT_CONN]))
			i=OPT_CONN;
		else if (obj.equals(jcbArr[OPT_PORT]))
			i=OPT_PORT;
		else if (obj.equals(jcbArr[OPT_TASK]))
			i=OPT_TASK;
		else if (obj.equals(jcbArr[OPT_DEBG]))
			i=OPT_DEBG;
		else if (obj.equals(jcbArr[OPT_LOAD]))
			i=OPT_LOAD;
		else if (obj.equals(jcbArr[OPT_UTF8]))
			i=OPT_UTF8;
		if (i>=0)
			bOptions[i]=bVal;
		enableApplyButton();
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Closing writes nothing, so unapplied changes are lost.
		if (evt.getSource()==jbtClose) {
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
			return;
		}
		String sa="0";
		if (jcbArr[OPT_CONN].isSelected())
			sa="1";
		LxPortal.setupParams(0,"defConnection",sa);

		sa="0";
		// Index 2 is OPT_TASK; index 4 below is OPT_UTF8.
		if (jcbArr[2].isSelected())
			sa="1";
		LxPortal.setupParams(0,"tskExecution",sa);

		sa="0";
		if (jcbArr[4].isSelected())
			sa="1";
		LxPortal.setupParams(0,"utf8",sa);

		sa="0";
		if (jcbArr[OPT_PORT].isSelected())
			sa="1";
		LxPortal.setupParams(1,"portFixed",sa);

		// These three flags are set directly instead of through setupParams; UTF8 is written both
		// ways.
		LsPars.setDebug(jcbArr[OPT_DEBG].isSelected());
		LxPortal.bDownloadTest=jcbArr[OPT_LOAD].isSelected();
		LxPortal.bUseUTF8=jcbArr[OPT_UTF8].isSelected();
		// The applied states become the new baseline, so Apply stays disabled until the next
		// change.
		jbtApply.setEnabled(false);
		for (int i=0;i<bOptionsOld.length;i++)
			bOptionsOld[i]=bOptions[i];
	}
}
