/*
 * Runs a small wizard that executes or schedules a plan over an Lxmp connection. init() reads
 * applet parameters, opens the connection, finds the current folder's service, and stacks three
 * cards (welcome, now-or-later choice, progress) in a CardLayout above a shared button panel.
 * actionPerformed() steps ScrNo between cards; Finish on the second card builds the plan, then
 * runs it at once, hands it to the task executor, or schedules it for the chosen date. stop()
 * halts the progress timer and destroy() also releases the progress card and connection.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PlanExecutorApplet extends eSwingApplet implements ActionListener{
   private ImageMsgPanel welcomemsg;
   private NowLater nowlater;
   private PlanProgressComponent planprogress;
   private MultiplePlanCreator mpc;
   private CardLayout cardlayout;
   LxActionListener lxal;
   LxmpConnection lxmpCon;
   ConnectionService connservice;
   Plan plan;
   String sUserName;
   String sService;
   String connname;
   String planname;      
   String remainingsteps;
   boolean result;


   private JPanel MainPnl,Sub1Pnl,Sub2Pnl;

   private eSwingButPanel btnPnl;
   /**
    * Holds the same three cards that addEnvDetPanels adds to Sub1Pnl, in card order.
    */
   private JComponent [] Screen = new JComponent [3];
   private Image img;
   /**
    * Index of the visible card, 0 to 2; Next and Back keep it in step with the CardLayout, and
    * Finish acts only when it is 1.
    */
   private int ScrNo=0;
   String OpenMsg,Title;
   String sPlanMode = null;
   /**
    * Progress display mode passed to showPlanProgress; init replaces the -1 with 1 or 2.
    */
   int iPlanShow = -1;
   Container contentpane=getContentPane();
   private long appletIndex;
   private eDesktopListener edtl;
   boolean openCon=false;
   /**
    * True while setButtons(false) has the buttons disabled, so a second Finish during a run is
    * refused.
    */
   boolean busyFlag = false;
   private Folder fldCur;
       
   public void init() {
	  Title=getParameter(1);
	  setStyle(Title);
	  // On failure the exception text is shown and openCon stays false, which leaves MainPnl
	  // unshown at the end of init.
	  lxmpCon = new LxmpConnection(super.getOutPost());
          try{
              openCon=lxmpCon.openLxmpConnection();
          } catch (Exception e){
                 e.printStackTrace();
                 myMsg(e.getMessage());         
          }
              lxal = getTreeMenuPane();
		// A folder supplied by the applet host takes precedence over the tree menu's selection.
		fldCur=(Folder)lxal.getCurrentSelection(); 
		if (super.getFolder()!=null) {
			fldCur=(Folder)super.getFolder();	
		}
          
          OpenMsg = LxPortal.getWelcomeMsg(getParameter(0),lxmpCon);
          Title = getParameter(1);
          sPlanMode = getParameter(3);
          // Parameter "0" gives Download with mode 2, "1" gives Display with mode 1, and any other
          // number or no parameter gives Display with mode 2.
          if(sPlanMode != null)
              iPlanShow = Integer.parseInt(sPlanMode);
	  switch(iPlanShow)
            {
                case 0:
                    sPlanMode = "Download";
                    iPlanShow = 2;
                    break;
                case 1:
                    sPlanMode = "Display";
                    iPlanShow = 1;
                    break;
                default:
                    sPlanMode = "Display";
                    iPlanShow = 2;
                    break;
            }                   	  
	  edtl=getDesktopListener();
	  sUserName= LxPortal.PROFILE;
	  // Service name, connection profile name and plan name all come from the service bound to
	  // fldCur, so fldCur must be resolved first.
	  connservice=lxal.getCurrentService(fldCur);
 	  sService=connservice.lxFolderName;
 	  connname=connservice.getConnectionProfile().getProfileName();
	  appletIndex=getIndex();  //Required for unloading.
	  planname=connservice.getPlanName();
	  // addGUI must run first because addEnvDetPanels uses btnPnl, Sub1Pnl, cardlayout and img.
	  addGUI();  
	  addEnvDetPanels(); 
	  if(openCon) 
		MainPnl.setVisible(true);
   }

   public void paint(Graphics g) {
      super.paint(g);
   }

   private void addGUI() {
      setFont(new Font("Dialog",Font.PLAIN,12));
	int xpos = getBounds().x;
        int ypos = getBounds().y;
	int wdth = getBounds().width-10;
        int hgt = getBounds().height - 10;

      MainPnl=new eSwingPanel(false);
      MainPnl.setLayout(new BorderLayout());
      contentpane.add(MainPnl);

      MainPnl.setBounds(xpos,ypos,wdth,hgt-35);
      Sub1Pnl=new eSwingPanel(true);
      cardlayout = new CardLayout(5,5);
      Sub1Pnl.setLayout(cardlayout);
      Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
      MainPnl.add(Sub1Pnl,BorderLayout.CENTER); 

      Sub2Pnl=new eSwingPanel(false);
      Sub2Pnl.setLayout(new GridLayout(0,1));
      MainPnl.add(Sub2Pnl,BorderLayout.SOUTH);  
      Sub2Pnl.setBounds(0,0,MainPnl.getBounds().width,MainPnl.getBounds().height-292);
      btnPnl = new eSwingButPanel();
      btnPnl.setBounds(Sub2Pnl.getBounds().x,Sub2Pnl.getBounds().y,Sub2Pnl.getBounds().width,Sub2Pnl.getBounds().height);
      btnPnl.addSwingButPanelListener(this);
      img = LxPortal.loadImage(getParameter(2));
      Sub2Pnl.add(btnPnl);
   }

   private void addEnvDetPanels(){
      welcomemsg = new ImageMsgPanel(img,OpenMsg,520,320);
      nowlater = new NowLater(img, btnPnl);
      planprogress = new PlanProgressComponent(512,lxmpCon,false,fldCur);
      Screen[0]=welcomemsg;
      Screen[1]=nowlater;
      Screen[2]=planprogress;
      Sub1Pnl.add("Screen[0]",welcomemsg);
      Sub1Pnl.add("Screen[1]",nowlater);
      Sub1Pnl.add("Screen[2]",planprogress);
      // The wizard opens on the welcome card with Back and Finish off.
      cardlayout.first(Sub1Pnl);

      btnPnl.setBackEnabled(false);
      btnPnl.setFinishEnabled(false);
   }

   public void start(){
      if(planprogress!=null && planprogress.plan!=null){
         // Resumes the progress display whose timer stop() halted.
         planprogress.showPlanProgress(planprogress.plan,iPlanShow,getAppletContext(),lxal);
      }
   }

   /**
    * Only the timer is halted; the progress card and its plan stay so start() can show progress
    * again.
    */
   public void stop(){
      if (planprogress != null){
         planprogress.stopTimerThread();
      }
   }

   public void destroy(){
	// Unlike stop(), this also calls postponedDelete and drops the progress card, so start() has
	// nothing to show afterwards.
	stopPPCTimer();
      if (lxmpCon != null){
          lxmpCon.closeLxmpConnection();
          lxmpCon = null;
      }
      LxPortal.statusShow("");
   }

   private void stopPPCTimer(){
      if (planprogress != null){
         planprogress.stopTimerThread();
         planprogress.postponedDelete();
         planprogress = null;
      }
   }

   /**
    * busyFlag is raised before disabling and cleared only after re-enabling, so it covers the
    * whole disabled span; Next is not touched.
    */
   private void setButtons(boolean en){
   	if (en == false)
	   busyFlag = true;
         btnPnl.setFinishEnabled(en);
         btnPnl.setBackEnabled(en);
         btnPnl.setCancelEnabled(en);
   	if (en == true)
	   busyFlag = false;
   }

   private void showTaskStart(){
      MessageDialog.Message(LxPortal.parentFrame, "Task will get executed on "+
         nowlater.getPlanDateString()+".", Title, -1, -1);
   }

   public void actionPerformed(ActionEvent ev) {
      String strCmd=ev.getActionCommand();
      // Cancel matches in any case, OK only exactly; both unload the applet using the index saved
      // in init.
      if ((strCmd.equalsIgnoreCase("cancel")) || (strCmd.equals("OK"))) {
		   edtl.unloadContent(appletIndex);	///This will unload the applet.
         return;
      } else if(strCmd == "Next>") {
	    nowlater.planname.requestFocus();
            // Reaching card 1 turns Finish and Back on and Next off, so the progress card is
            // reached through Finish rather than Next.
            ++ScrNo;
            if (ScrNo==1){
		   btnPnl.setFinishEnabled(true);
            	   btnPnl.setNextEnabled(false);
      		   btnPnl.setBackEnabled(true);
	    }
            Sub2Pnl.setVisible(true);
            cardlayout.next(Sub1Pnl);
            repaint();
      } else if (strCmd == "<Back") {
            --ScrNo;
	    if (ScrNo==1){
		   btnPnl.setFinishEnabled(true);
            	   btnPnl.setNextEnabled(false);
      		   btnPnl.setBackEnabled(true);
	    }   else if (ScrNo==0){
		   btnPnl.setFinishEnabled(false);
            	   btnPnl.setNextEnabled(true);
      		   btnPnl.setBackEnabled(false);
		   btnPnl.okToCancel();
	    }   
            Sub2Pnl.setVisible(true);
            cardlayout.previous(Sub1Pnl);
            repaint();
      } else if(strCmd == "Finish") { 
              // Finish is refused while busy, and ignored on any card but the now-or-later one.
              if(busyFlag){
		  myMsg("Scan is already in execution state.\n"+
                     "Another task cannot be executed now.");
                  return;
              }	
              if(ScrNo != 1){
                 return;
              }
              String errorMsg = nowlater.validateName();
              if(errorMsg != null){
                  myMsg(errorMsg);
                  return;
              }
              setButtons(false);
              mpc = new MultiplePlanCreator(nowlater.getPlanName() , lxmpCon);
              int execMode = 0;
              String scheduletime = "now";
              // A later run needs a date; without one the user is asked to pick and the buttons
              // are re-enabled.
              if (nowlater.getRadioValue().equals("Later")) {
                 if (nowlater.getPlanDate(true) == null) {
                    myMsg("Please choose a date from the calendar.");
                    setButtons(true);
                    return;
                 }
                 execMode = 1;   //1 is executed by executor
					  scheduletime="$";
					  if (LxPortal.useTaskExecutor==true) 
                    execMode = 2; //2 is executed by task executor
              }
              errorMsg = null;
              mpc.appendData(planname,connname,scheduletime);
              try {
                  plan = mpc.getPlan("");
                  if(plan == null) errorMsg = "Failed to retrieve scan data.";
              } catch (MPCException e){  errorMsg = "Please give another task name."; }
              if (errorMsg!= null){
                  myMsg(errorMsg);
                  setButtons(true);
                  return;
              }
              // For example, plan "scan1" on service "Web" gives "scan1- Web".
              String s = nowlater.getPlanName()+"- "+sService;
              // On success the plan is closed because the task executor will run it; if createTask
              // returns false, execMode drops to 1 and executePlan schedules it instead.
              if (execMode == 2){ // for scheduled plan for task executor.
                 eTask eT = new eTask("0;taskname="+nowlater.getPlanName()+
                  "@"+sUserName+"@"+LxPortal.sHostName);
                 // Task data has the form <user>@<host>;<plan>- <service>;<mode>.
                 String taskdata=sUserName+"@"+LxPortal.sHostName
                  +";"+s+";"+sPlanMode;
                 if (eT.createTask(lxmpCon,nowlater.getPlanDate(true),taskdata,sService)){
                    try{plan.closePlan();}catch(Exception ex){}
                    showTaskStart();
                 } else
                    execMode = 1;
              }
              // Only an immediate run shows the progress card, with Back turned off.
              if (execMode == 0) {           //Execute Now
                 try {
                    result = plan.executePlan(sUserName,s,sPlanMode,null);
                    planprogress.setReferenceButtonPanel(btnPnl);
                    planprogress.showPlanProgress(plan,iPlanShow,getAppletContext());
                 } catch(JHLException jhle){
				        jhle.printStackTrace();
				        myMsg(jhle.getMessage());
                    setButtons(true);
                    return;
				   }
				   btnPnl.setBackEnabled(false);
				   Sub2Pnl.setVisible(true);
				   cardlayout.last(Sub1Pnl);
				   repaint();
		   } else if (execMode == 1) {   //Scheduled Plan/Later
                 try {
                    result = plan.executePlan(sUserName,s,sPlanMode,nowlater.getPlanDate(true));
                    showTaskStart();
                 }catch(JHLException jhle) {
                    jhle.printStackTrace();
            	      myMsg(jhle.getMessage());
                    setButtons(true);
                    return;
                 }
              }
              // The wizard is now done: Cancel becomes OK and takes focus, while Finish and Back
              // stay off.
              setButtons(true);
              btnPnl.cancelToOk();
              btnPnl.btnCancel.requestFocus();
              btnPnl.setFinishEnabled(false);
              btnPnl.setBackEnabled(false);
      } 
   }

   private void myMsg(String msg){
      MessageDialog.okMessage(Title,msg);
   }
}
