/*
 * A wizard-style Swing applet that shows a loading label, then on a background thread opens an
 * LXMP connection and builds four cards in a CardLayout: a welcome text, connection selection, a
 * now/later scheduling form and plan progress. Button-panel commands move between the cards.
 * Leaving the connection card checks the selected connections against the ServiceDefinition.
 * Finish builds one plan from the selections and runs it now, schedules it, or hands it to a
 * background task. The selection arrays filled by getDataOfSelectedConnections are shared state
 * that checkServiceConnections, the Finish branch and runExistingPlans all read.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Serves as its own Runnable, so the slow setup in run happens off the thread that called init. It
 * also listens to the button panel, whose commands are "<Back", "Next>", "Cancel", "OK" and
 * "Finish".
 */
public class GenericChannel extends eSwingApplet implements ActionListener, Runnable{

    Container contentPane;
    JPanel mainPanel;
    eSwingPanel execPanel;
    eSwingPanel backPanel;
    eSwingPanel nextPanel;
    eSwingLabel backLabel, nextLabel;
    eSwingButPanel btnPanel;
    WrappingLabel wrapLabel;
    WrappingLabel wlConnections;
    eSwingPanel imagePanelBack;
    eSwingPanel imagePanelNext;
    eSwingPanel imagePanelFinal;
    eSwingPanel imagePanelExec;
    eSwingPanel imgPanBck, imgPanNxt, imgPanFinal, imgPanExec;
    /**
     * iPlanType stays -1 when parameter 3 is absent, which falls into the switch's default branch.
     * iPlanShow is passed unchanged to showPlanProgress.
     */
    int width,height,iPlanType=-1,iPlanShow=-1;
    String sPlanMode;
    CardLayout card;
    String OpenMsg,text1;
    String temp1;
    JPanel wrpPanBck, wrpPanNxt;
    ConnectionDummy conDum;
    NowLater nowLater;
    eSwingPanel conPanel, finalPanel;
    /**
     * cFolds, profileTypes, profileNames and templateNames are parallel arrays indexed 0 to
     * iNrSelected-1, rebuilt by getDataOfSelectedConnections.
     */
    ConnectionFolder[] cFolds;
    Profile profile;
    String[] profileTypes, profileNames, templateNames;
    String host;
    String sPlanLists;
    /**
     * bSysView is set by plan type 1 or by the title "System Viewer". bNeedConfiguration is
     * cleared for system view and for "Migration Scan", so the configuration question on the
     * connection card is skipped.
     */
    boolean bSysView=false,bNeedConfiguration=true;
    ServiceDefinition servDef;
    int iNrSelected=0;
    int port;
    URL urlHost;
    LxmpConnection lxmp;
    /**
     * Filled only on Finish outside system view; null entries are skipped when the plan is
     * assembled.
     */
    String[] runPlanNames;
    StringTokenizer typeChecker;
    String tokenString,typeTemp;
    MultiplePlanCreator multiPlanCr;
    Plan plan;
    String sUserName;
    PlanProgressComponent planProCom;
    Frame frame;
    Container conPane,conPaneDlg;
    int tokenCount=0;
    eDesktopListener edl;
    /**
     * Captured in initializeSettings and used to ask the desktop listener to unload this applet.
     */
    private long appletIndex;
    String title = "General Tool/Service";
    eSwingLabel loadLabel = new eSwingLabel("Loading");

    private static final boolean bWithBorder = true;
    private static final int IMAGESIZE = 50;
    /**
     * The height left for the image columns is height minus HOFFSET minus IMAGESIZE; for a
     * 400-pixel-high applet that is 400-30-50 = 320.
     */
    private static final int HOFFSET = 30;
    private Folder fldCur;

    /**
     * Shows the loading label at once and resolves the title: the applet's folder name, else the
     * tree selection's name, else the default. Parameter 1 overrides all of these when present.
     */
    public void init() {

        contentPane=getContentPane();
        contentPane.setLayout(new BorderLayout());
        loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
        contentPane.add(loadLabel, BorderLayout.CENTER);
        // The thread is created here but started only after the title is resolved, because
        // initializeSettings uses title for its label and its mode choices.
        Thread thread = new Thread(this, "GenericChannel");
        LxActionListener treeMenuPane = getTreeMenuPane();

        fldCur = null;
        if (super.getFolder() != null) {
            fldCur = (Folder) super.getFolder();
        }
        else if (treeMenuPane != null) {
            fldCur = (Folder) treeMenuPane.getCurrentSelection();
        }

        if (fldCur != null) {
            title = fldCur.lxFolderName;
        }

        String name = getParameter(1);
        if (name != null) {
            title = name;
        }

        setVisible(true);
        thread.start();

    }

    /**
     * Runs the setup, then swaps the loading label for the wizard on the event dispatch thread via
     * invokeLater.
     */
    public void run() {
        initializeSettings();
        // edl is assigned only as the last step of initializeSettings, so null here means setup
        // returned early. The applet is then unloaded instead of shown.
        if (edl == null) {
            edl = getDesktopListener();
            edl.unloadContent(appletIndex);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            contentPane.remove(loadLabel);
            contentPane.add(mainPanel, BorderLayout.CENTER);
            contentPane.add(btnPanel, BorderLayout.SOUTH);
            contentPane.validate();
            }
        });
    }

    /**
     * Builds the connection, service definition, panels and card layout; any early return leaves
     * edl null for run to detect.
     */
    private void initializeSettings() {

        Image image = null;
        appletIndex = getIndex();

        loadLabel.setText("Initializing settings for "+title+"...");
        width=getBounds().width;
        height=getBounds().height;
        try {
            // If the connection fails to open, the method returns before edl is set, so run
            // unloads the applet.
            lxmp = new LxmpConnection(super.getOutPost());

            lxmp.openLxmpConnection();
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }

        String sPlType = getParameter(3);
        if (sPlType!=null) {
            iPlanType = Integer.parseInt(sPlType);
        }

        // Type 0 is Download with show mode 2, or show mode 4 without configuration when titled
        // "Migration Scan". Type 1 is the system viewer with show mode 1. Any other value is
        // Display with show mode 2, unless the title is "System Viewer", which switches to system
        // view as well.
        switch(iPlanType) {
        case 0: // download execution
            sPlanMode = "Download";
            iPlanShow = 2;
            if (title.equals("Migration Scan")) {
                iPlanShow = 4;
                bNeedConfiguration = false;
            }
            break;
        case 1: // system viewer
            sPlanMode = "Display";
            iPlanShow = 1;
            bSysView = true;
            break;
        case 2:  // display only
        default:
            sPlanMode = "Display";
            iPlanShow = 2;
            if (title.equals("System Viewer")) {
                iPlanShow = 1;
                bSysView = true;
            }
            break;
        }
        if (bSysView) {
            bNeedConfiguration = false;
        }

        sPlanLists = getParameter(4);

        try {
            servDef = new ServiceDefinition(sPlanLists,lxmp);
        }
        catch (Exception e){
            // After the message the method returns with edl still null, so the applet is unloaded.
            MessageDialog.okMessage(title,"Initialization failure.\n"+e.getMessage());
            return;
        }
        sUserName = LxPortal.PROFILE;
        btnPanel=new eSwingButPanel();
        conPane=contentPane;
        // Climbs the parent chain to the enclosing Frame for dialogs; when there is none, the
        // portal's shared parent frame is used.
        while (conPane != null && !(conPane instanceof Frame)){
            conPane=conPane.getParent();
        }
        if (conPane instanceof Frame) {
            frame = (Frame) conPane;
        }
        else {
            frame = LxPortal.parentFrame;
        }
        // image is still null at this point, and !bSysView is passed to ConnectionDummy.
        conDum= new ConnectionDummy(getTreeMenuPane(),image,servDef,lxmp,!bSysView,frame,title,fldCur);

        if (super.isRemote())  {
            conDum.disableButtons();
        }

        conPanel=new eSwingPanel(false);
        execPanel=new eSwingPanel(true);
        execPanel.setLayout(new BorderLayout());
        finalPanel=new eSwingPanel(true);
        finalPanel.setLayout(new BorderLayout());
        conPanel.setLayout(new BorderLayout());

        // Each image column below is IMAGESIZE wide and nH high; for example width 50 and height
        // 320 when the applet is 400 high.
        int nH = height - HOFFSET - IMAGESIZE; // extra size for button panel and title

        imgPanBck = new eSwingPanel(IMAGESIZE,nH,true);
        Dimension iPanelSize=new Dimension(IMAGESIZE,nH);
        imgPanBck.setMinimumSize(iPanelSize);
        imgPanBck.setPreferredSize(iPanelSize);
        imgPanBck.setBounds(0,0,IMAGESIZE,nH);
        imgPanNxt = new eSwingPanel(IMAGESIZE,nH,true);
        imgPanNxt.setMinimumSize(iPanelSize);
        imgPanNxt.setPreferredSize(iPanelSize);
        imgPanNxt.setBounds(0,0,IMAGESIZE,nH);
        imgPanFinal = new eSwingPanel(IMAGESIZE,nH,true);
        imgPanFinal.setMinimumSize(iPanelSize);
        imgPanFinal.setPreferredSize(iPanelSize);
        imgPanFinal.setBounds(0,0,IMAGESIZE,nH);
        imgPanExec = new eSwingPanel(IMAGESIZE,nH,true);
        imgPanExec.setMinimumSize(iPanelSize);
        imgPanExec.setPreferredSize(iPanelSize);
        imgPanExec.setBounds(0,0,IMAGESIZE,nH);

        wrpPanBck=new JPanel();
        wrpPanBck.setBounds(0,0,width-IMAGESIZE-10,nH);
        wrpPanNxt=new JPanel();

        wrpPanBck.setLayout( new FlowLayout(FlowLayout.LEFT));
        wrpPanNxt.setLayout( new FlowLayout(FlowLayout.LEFT));

        imgPanBck.setLayout(new BorderLayout());
        imgPanNxt.setLayout(new BorderLayout());
        imgPanFinal.setLayout(new BorderLayout());
        imgPanExec.setLayout(new BorderLayout());

        nextLabel=new eSwingLabel("Next");

        // The welcome text is fetched by parameter 0 and then passed through addBackSlashes so its
        // escape pairs become line breaks.
        OpenMsg=LxPortal.getWelcomeMsg(getParameter(0),lxmp);//setting the welcome msg

        text1="Existing connections";
        imagePanelBack=new eSwingPanel(false);
        imagePanelBack.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelNext=new eSwingPanel(IMAGESIZE,nH,false);
        imagePanelNext.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelFinal=new eSwingPanel(IMAGESIZE,nH,false);
        imagePanelFinal.setLayout(new FlowLayout(FlowLayout.LEFT));
        imagePanelExec=new eSwingPanel(IMAGESIZE,nH,false);
        imagePanelExec.setLayout(new FlowLayout(FlowLayout.LEFT));
        OpenMsg=addBackSlashes(OpenMsg,"\\");
        wrapLabel=new WrappingLabel(OpenMsg);
        // The label is 80 pixels narrower than the applet, leaving 40 on each side.
        wrapLabel.setBounds(0,0,width-(2*40),nH);
        wlConnections= new WrappingLabel(text1);

        setStyle("Generic Scan");

        contentPane.setLayout(new BorderLayout());
        backPanel= new eSwingPanel(true);
        backPanel.setLayout(new BorderLayout());
        imgPanBck.add(imagePanelBack,BorderLayout.CENTER);
        wrpPanBck.add(wrapLabel);
        backPanel.add(wrpPanBck,BorderLayout.CENTER);
        backPanel.add(imgPanBck,BorderLayout.WEST);

        nextPanel= new eSwingPanel(true);
        nextPanel.setLayout(new BorderLayout());
        imgPanNxt.add(imagePanelNext,BorderLayout.CENTER);
        wrpPanNxt.add(wlConnections);
        nextPanel.add(imgPanNxt,BorderLayout.WEST);
        conDum.setBounds(0,0,300,150);
        conPanel.add(wrpPanNxt,BorderLayout.NORTH);
        conPanel.add(conDum,BorderLayout.CENTER);

        nextPanel.add(conPanel,BorderLayout.CENTER);
        imgPanExec.add(imagePanelExec,BorderLayout.CENTER);
        execPanel.add(imgPanExec,BorderLayout.WEST);
        planProCom=new PlanProgressComponent(450,lxmp,false,fldCur);
        if (bSysView) {
            planProCom.enableSaveButton();
        }
        execPanel.add(planProCom,BorderLayout.CENTER);

        // Card order matters: Back Panel, Next Panel, Now Later, Scan Execution. actionPerformed
        // and runExistingPlans move only with next/previous and test isShowing to know where they
        // are.
        mainPanel= new JPanel();
        card = new CardLayout(5,5);
        mainPanel.setLayout(card);
        mainPanel.add(backPanel,"Back Panel");
        mainPanel.add(nextPanel,"Next Panel");

        nowLater=new NowLater(null,btnPanel);
        imgPanFinal.add(imagePanelFinal,BorderLayout.CENTER);
        finalPanel.add(nowLater,BorderLayout.CENTER);
        finalPanel.add(imgPanFinal,BorderLayout.WEST);
        mainPanel.add(finalPanel,"Now Later");
        mainPanel.add(execPanel, "Scan Execution");

        btnPanel.addSwingButPanelListener(this);
        // The wizard starts on the first card, so Finish and Back are off until later cards enable
        // them.
        btnPanel.setFinishEnabled(false);
        btnPanel.setBackEnabled(false);
        // Assigning edl last marks a successful setup for run.
        edl = getDesktopListener();
   }

    /**
     * Refreshes the selection arrays first, so iNrSelected is current even in system view, which
     * skips all checks. Otherwise each selected profile is registered with the service definition.
     * A missing mandatory connection stops with a message. An optional-connection notice, or
     * failing that the per-profile warnings, is shown as a yes/no question, and answer 0
     * continues.
     */
    private boolean checkServiceConnections() {
    String warnings;

        getDataOfSelectedConnections();

        if (bSysView) {
            return true;
        }

        warnings = "";
        servDef.resetGroups();

        for (int i = 0; i < iNrSelected; i++) {
            // A negative result means this profile's template and type match no group, so only a
            // warning is collected.
            if (servDef.selectGroup(templateNames[i],profileTypes[i],0) < 0) {
                warnings = warnings+"Selected profile "+profileNames[i]+" will not be investigated.\n";
            }
        }
        String[] miss = servDef.checkMandatoryConnections(0);

        if (miss != null) {

            MessageDialog.okMessage(title,miss[0]);
            return false;
        }
        // When this returns a message, the collected per-profile warnings are not added to it.
        String sOpt = servDef.checkOptionalConnections();

        if (sOpt == null) {
            if (warnings.length() > 0) {
                sOpt = warnings;
            }
            else {
                return true;
            }
        }
        sOpt = sOpt+"Do you want to continue?";

        if (MessageDialog.yesNoMessage(title,sOpt) == 0) {
           return true;
        }
    return false;
    }

    /**
     * Turns Next, Back and Cancel off while a modal message is up and back on afterwards.
     */
    private void toggleButtons(boolean bEnable) {
        btnPanel.setNextEnabled(bEnable);
        btnPanel.setBackEnabled(bEnable);
        btnPanel.setCancelEnabled(bEnable);
    }

    /**
     * Unloads this applet through the desktop listener; a failure is only printed.
     */
    private void dontProceed() {
        try {
            edl.unloadContent(getIndex());
        }
        catch (Exception e){
            System.out.println("Error"+e);
        }
    }

    /**
     * Navigation relies on CardLayout switching visibility at once, so isShowing after previous or
     * next reflects the card just reached.
     */
    public void actionPerformed(ActionEvent evt){
    String command = evt.getActionCommand();

    if (command.equals("<Back")) {
        card.previous(mainPanel);
        btnPanel.setNextEnabled(true);
        // Back to the first card disables Back and turns the OK button back into Cancel.
        if ((backPanel).isShowing()) {
            btnPanel.setBackEnabled(false);
            btnPanel.okToCancel();
        }
        btnPanel.setFinishEnabled(false);
        btnPanel.setCancelEnabled(true);
    }
    else if (command.equals("Next>")) {
        // Validation runs before moving, and only when leaving the connection card.
        if (nextPanel.isShowing()) {
            if (!checkServiceConnections()) {
               return;
            }
            if (iNrSelected==0) {
                toggleButtons(false);
                MessageDialog.okMessage(title,"Please select at least one (valid) connection");
                toggleButtons(true);
                return;
            }
        }
        card.next(mainPanel);
        // True only when the move came from the welcome card onto the connection card. A "no" to
        // the configuration question unloads the applet.
        if (nextPanel.isShowing()) {
            if (bNeedConfiguration) {
                if (MessageDialog.yesNoMessage(title,"Execution is not yet based on configuration node.\nDo you want to continue?") != 0) {
                    dontProceed();
                    return;
                }
            }
            conDum.checkMinimumConnections();
        }
        // On the scheduling card Next gives way to Finish and focus goes to the form.
        if ((finalPanel).isShowing()) {
            btnPanel.setNextEnabled(false);
            btnPanel.setFinishEnabled(true);
            nowLater.requestFocus(0);
        }
        btnPanel.setCancelEnabled(true);
        btnPanel.setBackEnabled(true);
    }
    else if (command.equals("Cancel") || command.equals("OK")) {
        dontProceed();
    }
    else if (command.equals("Finish")) {
        btnPanel.setNextEnabled(false);
        if (!bSysView) {
            // get the planNames from the connections
            runPlanNames = new String[iNrSelected];
            for (int i = 0; i < iNrSelected; i++) {
                // Passing -1 asks the service definition for each selection's plan name; a null
                // result is later skipped.
                runPlanNames[i] = servDef.getPlanName(templateNames[i],profileTypes[i],-1);
            }
        }
        runExistingPlans();
     }
   }

    /**
     * Turns each occurrence of repRe into a single line-break character and drops the character
     * after it. For example, a literal backslash-n pair becomes a carriage return: "Hi\nthere"
     * with a real backslash gives "Hi", CR, "there". Strings without repRe are returned unchanged.
     */
    public String addBackSlashes(String str,String repRe) {
    int[] bPos;
    char c1 ;
    String str1="";
    int pos,i1=0;
    int pos1=0,count=0;

        pos=str.indexOf(repRe);
        if (pos!=-1) {
            StringBuffer str2=new StringBuffer();
            bPos=new int[str.length()];
            bPos[0]=pos;
            // Records every match position; the slot after the last match holds -1, which ends the
            // loop, and count-- steps back to the last real match.
            while(bPos[count]!=-1) {
                i1=bPos[count]+1;
                count++;
                bPos[count]=str.indexOf(repRe,i1);
            }
            count--;
            c1=str.charAt(pos);
            if (repRe.equals("\\")) {
               // Backslash becomes carriage return (13); any other first character becomes line
               // feed (10). Every occurrence of that character is replaced.
               str1=str.replace(c1,(char)13);
            }
            else {
                str1=str.replace(c1,(char)10);
            }
            i1=0;
            for(int j=0;j<=count;j++) {
                if (j==0) {
                    pos1=bPos[j];
                    temp1=str1.substring(i1, pos1+1);
                }
                    else {
                    pos1=bPos[j];
                    temp1=str1.substring(i1,pos1+1);
                }
                // Copying resumes two characters past the match, which skips the character that
                // followed the escape.
                i1=pos1+2;
                str2.append(temp1);
            }
            pos1=str1.length();
            temp1=str1.substring(i1, pos1);
            str2.append(temp1);
            str=str2.toString();
        }
        return str;
    } //for the break lines of welcome msg

    /**
     * With no connections, iNrSelected becomes 0 and arrays from an earlier call are left as they
     * are; all loops are bounded by iNrSelected.
     */
    private void getDataOfSelectedConnections() {

        cFolds = conDum.getAllConnections();
        iNrSelected = 0;
        if (cFolds!=null) {

            iNrSelected=cFolds.length;
            profileTypes = new String[iNrSelected];
            profileNames = new String[iNrSelected];
            templateNames = new String[iNrSelected];

            for (int i=0; i<iNrSelected; i++) {
                profile = cFolds[i].getConnectionProfile();
                profileTypes[i]=profile.getProfileType();
                profileNames[i]=profile.getProfileName();
                templateNames[i]=profile.getProfileTemplate();
            }
        }
    }

    /**
     * Shows the date the scheduled task will run, then unloads the applet.
     */
    private void showTaskStart() {

        MessageDialog.okMessage("Task Executed Later","Task will get executed on "+nowLater.getPlanDateString()+".");
        edl.unloadContent(appletIndex);
    }

    /**
     * Validates the task name and date, assembles one plan from all selections, applies the
     * execution limit check and then starts the plan.
     */
    private void runExistingPlans() {

        String sRunDate = "Now";
        boolean bBackGround= false,bRetReQue = false;
        String[] sErrRet;
        int iGo = 1,iSumResult = -1;

        String result = nowLater.validateName();

        if (result != null) {
            MessageDialog.okMessage(title,result);
            return;
        }

        // Any choice other than "now" needs a date. With the portal's task executor the run goes
        // to a background task and iGo becomes 0, which skips limitExecution; otherwise iGo stays
        // 1 and the limit check runs with re-queue set.
        if (!(nowLater.getRadioValue()).equalsIgnoreCase("now")) {
            sRunDate = nowLater.getPlanDate(true);
            if (sRunDate == null || sRunDate.trim().length() <= 0) {
                MessageDialog.okMessage(title,"Please choose a date from the calendar.");
                return;
            }
            bBackGround = LxPortal.useTaskExecutor;
            iGo = (bBackGround) ? 0:1;
            bRetReQue=true;
        }

        try{
            plan = null;
            lxmp.openLxmpConnection();

            String planName = nowLater.getPlanName();
            multiPlanCr=new MultiplePlanCreator(planName,lxmp);
            btnPanel.setFinishEnabled(false);
            btnPanel.setBackEnabled(false);
            btnPanel.setCancelEnabled(false);

            if (bSysView) {
                // System view plans are built from question vectors and never go through
                // limitExecution. A connection without questions is reported and left out.
                iGo = 0;
                for (int i=0; i<iNrSelected; i++) {
                    Vector v = TestTree.getQuestionsFromProfile(cFolds[i]);
                    String conName = profileNames[i];
                    if (v == null) {

                        MessageDialog.okMessage("No questions present for connection "+conName+".");
                    }
                    else {

                        multiPlanCr.addQuestionVector(conName,v);
                    }
                }
            }
            else {
                for (int i=0; i<iNrSelected; i++){
                    if (runPlanNames[i]!=null) {
                        // Each plan name is joined with its profile name using "$" as separator.
                        multiPlanCr.appendData(runPlanNames[i],profileNames[i],"$");
                    }
                }
            }

            int iErr = 0;
            String sErr = null;

            try {
                plan = multiPlanCr.getPlan("");
            }
            catch (MPCException mpce) {
                // iErr 4 marks a failed creation with no plan, which the cleanup below uses to
                // skip closing and deleting. An "already exist" message is rewritten to ask for
                // another task name.
                iErr = 4;
                sErr = mpce.getMessage();
                if (sErr == null) {
                    sErr = "Task "+planName+": unspecified error.";
                }
                if (sErr.indexOf("already exist") >= 0) {
                    sErr = "Task "+planName+" already exists for "+LxPortal.PROFILE+".\nPlease use another task name.";
                }
            }
            if (iErr == 0 && iGo != 0) {

                sErrRet = plan.limitExecution(title,bRetReQue);
                if (sErrRet != null) {

                    sErr = sErrRet[1];
                    // A first element of "0" means the user may choose to continue anyway; any
                    // other value is a hard stop.
                    iSumResult = (sErrRet[0].equals("0")) ? 0:-1;
                    iErr = 1;
                }
            }
            if (iErr != 0) {
                if (iSumResult==0) {
                    // Answer 0 sets iGo to 0 and carries on, though the limit check already ran; a
                    // refusal sets -1.
                    iGo = (MessageDialog.yesNoMessage(title,sErr) == 0) ? 0:-1;
                }
                else {
                    MessageDialog.Message(null,sErr,title,0,-1);
                    iGo = -1;
                }
                if (iGo < 0) {
                    // Only a limit failure (iErr 1) has a created plan to close and delete; a
                    // creation failure (iErr 4) has none.
                    if (iErr < 3) {
                        plan.closePlan();
                        plan.deletePlan();
                    }
                    btnPanel.setBackEnabled(true);
                    btnPanel.setFinishEnabled(true);
                    btnPanel.setCancelEnabled(true);
                    return;
                }
            }

            String planTitle = planName+"- "+title;
            // From here Cancel reads OK.
            btnPanel.cancelToOk();

            if (bBackGround) {
                eTask etask = new eTask("0;taskname="+planName+"@"+sUserName+"@"+LxPortal.sHostName);
                String sParmWithHost = sUserName+"@"+LxPortal.sHostName+";"+planTitle+";"+sPlanMode;
                // When the background task is created, the local plan is closed and the task date
                // is shown. If creation fails, control falls through to executePlan with the same
                // run date.
                if (etask.createTask(lxmp,sRunDate,sParmWithHost,title)) {
                    try {
                        plan.closePlan();
                    }
                    catch (Exception nex) {}
                    showTaskStart();
                    return;
                }
            }
            if (plan.executePlan(sUserName,planTitle,sPlanMode,sRunDate)) {
                // A scheduled run ends after confirming the date; an immediate run moves to the
                // execution card and shows its progress.
                if (bRetReQue) {
                    showTaskStart();
                    return;
                }
                card.next(mainPanel);
                planProCom.showPlanProgress(plan,iPlanShow,getAppletContext(),getTreeMenuPane());
            }
            btnPanel.setCancelEnabled(true);
        }
        catch(Exception ex){
            String eST = ex.getMessage();
            if (eST == null) {
                eST = "Exception in GenericChannel.java";
            }
            ex.printStackTrace();
            MessageDialog.okMessage(title,eST);
            // A plan created by this Finish is closed and deleted, as on the refusal path above.
            if (plan != null) {
                try {
                    plan.closePlan();
                    plan.deletePlan();
                }
                catch (Exception dex) {}
            }
            btnPanel.setBackEnabled(true);
            btnPanel.setFinishEnabled(true);
            btnPanel.setCancelEnabled(true);
            return;
        }
    }

    /**
     * Each resource is checked for null because setup may have stopped before creating it. The
     * progress component's timer is stopped before its deferred delete, and the status line is
     * cleared last.
     */
    public void destroy(){
        if (planProCom!=null){
            planProCom.stopTimerThread();
            planProCom.postponedDelete();
            planProCom=null;
        }
        if(lxmp!=null){
           lxmp.closeLxmpConnection();
           lxmp=null;
        }
        LxPortal.statusShow("");
    }
}
