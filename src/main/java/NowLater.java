/*
 * Shows one wizard step that asks for a task name and whether the task runs now or later, with an
 * optional picture at the top. Choosing "Later" waits on a calendar dialog and shows the picked
 * date beside the name field. While the dialog is up, the wizard's Cancel, Back and Finish
 * buttons, both radio buttons and the name field are disabled, then enabled again. Key filtering
 * and validateName together limit the name to 30 letters, digits, hyphens, underscores and spaces.
 * Callers read the choices through getRadioValue, getPlanName, getPlanDate and getPlanDateString.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NowLater extends JPanel implements ActionListener,KeyListener
{
   private ButtonGroup cbg;
   private JRadioButton ch1,ch2;
   public JTextField planname;
   /**
    * lbl3 shows the date chosen for "Later" and is blanked again when "Now" is picked.
    */
   private eSwingLabel lbl3=new eSwingLabel("",110,23),lbl1=new eSwingLabel("When do you want to run the task?",185,23),lbl2=new eSwingLabel("Task Name");
   public CalDialog cal;
   /**
    * dt is whatever showDialog last returned, so it stays null until a "Later" date has been
    * accepted; result caches the dialog's specified-date text.
    */
   private String dt,result;

   private eSwingButPanel btnPnl;

   /**
    * Static, so LxPortal.parentFrame is read once when this class is initialized; a frame assigned
    * after that is not seen here.
    */
   private static final Frame myFrame=LxPortal.parentFrame;

   public NowLater(Image img,eSwingButPanel btnPnl) {
      this.btnPnl=btnPnl;
      setLayout(new FlowLayout(FlowLayout.LEFT));
      eSwingPanel p=new eSwingPanel(false);
      eSwingPanel p1=new eSwingPanel(false);
      eSwingPanel p2=new eSwingPanel(false);
      eSwingPanel p3=new eSwingPanel(false);
      p2.setLayout(new FlowLayout(FlowLayout.LEFT));
      p3.setLayout(new FlowLayout(FlowLayout.LEFT));
      p1.setLayout(new FlowLayout(FlowLayout.LEFT));
      cbg=new ButtonGroup();
      ch1=new JRadioButton("Now",true);
      ch2=new JRadioButton("Later",false);

      LxPortal.setMainFont(ch1);
      LxPortal.setMainFont(ch2);

      cbg.add(ch1);
      cbg.add(ch2);
      ch1.addActionListener(this);
      ch2.addActionListener(this);
      planname=new eSwingTextField("NewTask",150,20);
      planname.addKeyListener(this);
      p2.add(lbl2);
      p2.add(planname);
      p2.add(lbl3);
      p3.add(lbl1);
      p3.add(ch1);
      p3.add(ch2);
      if (img!=null) {
         ImageIcon icon=new ImageIcon(img);
         p1.add(new JLabel(icon));
      }
      // With a null layout only the setBounds calls below place the subpanels.
      p.setLayout(null);
      p.setSize(450,300);
      Dimension dim=new Dimension(400,70);
      p1.setMinimumSize(dim);
      p1.setPreferredSize(dim);
      p1.setBounds(0,0,400,70);
      p3.setMinimumSize(dim);
      p3.setPreferredSize(dim);
      p3.setBounds(40,80,400,60);
      p2.setMinimumSize(dim);
      p2.setPreferredSize(dim);
      p2.setBounds(40,120,400,60);
      p.add(p1);
      p.add(p2);
      p.add(p3);
      setSize(450,300);
      // Replaces the FlowLayout set at the start, so p is placed only by its explicit bounds.
      setLayout(null);
      p.setBounds(0,0,450,300);
      add(p);
      // One dialog is built here and reused for every "Later" choice.
      cal=new CalDialog(myFrame);

      lbl1.setRequestFocusEnabled(false);
      lbl2.setRequestFocusEnabled(false);
      lbl3.setRequestFocusEnabled(false);
   }

   public void actionPerformed(ActionEvent e)
   {
      // Picking "Now" only blanks the label; dt and result keep any earlier date.
      if (e.getSource()==ch1)
         setLabel(" ");
      else if (e.getSource()==ch2) {
         // btnPnl may be null when the panel is used outside a wizard.
         if (btnPnl!=null) {
            btnPnl.setCancelEnabled(false);
            btnPnl.setBackEnabled(false);
            btnPnl.setFinishEnabled(false);
         }
         ch1.setEnabled(false);
         ch2.setEnabled(false);
         setLabel("");
         planname.setEnabled(false);
         cal.setSize(390,350);
         // The return value is read straight after the call, so the wizard controls stay disabled
         // until the dialog closes.
         dt=cal.showDialog();
         ch1.setEnabled(true);
         ch2.setEnabled(true);
         planname.setEnabled(true);
         // A null date puts the selection back on "Now"; because both buttons share a ButtonGroup
         // this also clears "Later".
         if (dt==null)
            ch1.setSelected(true);
         else {
            result=cal.getSpecifiedDate();
            setLabel(result);
         }
         if (btnPnl!=null) {
            btnPnl.setCancelEnabled(true);
            btnPnl.setBackEnabled(true);
            btnPnl.setFinishEnabled(true);
         }

      }
   } //actionPerformed()

   /**
    * Returns the button caption, "Now" or "Later".
    */
   public String getRadioValue()
   {
      String sOut;
      if (ch1.isSelected())
         sOut=ch1.getText();
      else
         sOut=ch2.getText();
      return sOut;
   }

   private void setLabel(String str) {
      lbl3.setText(str);
   }

   public String getPlanName()
   {
      return planname.getText().trim();
   }

   public void requestFocus(int iLoc)
   {
      if (0==iLoc)
         planname.requestFocus();
   } //requestFocus()

   /**
    * With blRelative set, the dialog's relative date wins; dt is used when that is null or when
    * blRelative is false.
    */
   public String getPlanDate(boolean blRelative)
   {
      String sOut=null;
      if (blRelative)
         sOut=cal.getRelativeDate();
      if (sOut==null)
         sOut=dt;
      return sOut;
   }

   /**
    * Re-reads the dialog on each call, so the text follows the dialog's latest state.
    */
   public String getPlanDateString() {
      if (cal!=null)
         result=cal.getSpecifiedDate();
      return result;
   }
   
   /**
    * Returns null when the name is acceptable, otherwise a message; for example "my task!" fails
    * on '!' at index 7 and reports position 8.
    */
   public String validateName()
   {
      String sOut=null;
      String sNme=planname.getText();
      if (sNme==null)
         sNme="";
      sNme=sNme.trim();
      int iLen=sNme.length();
      if (iLen<=0)
         sOut="Please enter a task name.";
      else if (iLen>30)
         sOut="Task name exceeds max. length of 30 characters.\nPlease enter a shorter name.";
      else
         for (int i=0;i<iLen;i++)
            if (!Character.isLetterOrDigit(sNme.charAt(i))&&("-_ ".indexOf(sNme.charAt(i))<0)) {
               sOut="Name contains an invalid character at position "+(i+1)+".\nPlease change.";
               break;
            }
      return sOut;
   }

   /**
    * Returns true when chr must be rejected: always once the field holds 30 characters, and for a
    * space only while the field is empty.
    */
   private boolean invalidKey(char chr,String sAllow)
   {
      boolean bOut=true;
      int iLen=planname.getText().length();
      if (iLen<30) {
         if (Character.isLetterOrDigit(chr))
            bOut=false;
         else if (sAllow.indexOf(chr)>=0) {
            if ((chr!=' ')||(iLen>0))
               bOut=false;
         }
      }
      return bOut;
   }

   public void keyPressed(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
      char chr=e.getKeyChar();
      // Character 8 is backspace, which always passes so a full field can still be shortened.
      if ((char) 8!=chr)
         if (invalidKey(chr,"-_ "))
            e.consume();
   }

   public void keyReleased(KeyEvent e) {
   }

} //NowLater
