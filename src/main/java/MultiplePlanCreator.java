/*
 * Builds one customized plan by collecting lines from several scanned plans and question lists
 * into a single PlanWriter. Each appendData call copies one scanned plan's lines, replacing their
 * run user and exec string; addQuestionVector writes question entries. getPlan then turns the
 * written data into a new Plan and saves it, so all append and add calls must come first. Failures
 * in any step are stored in error rather than thrown, and getPlan refuses to build a plan once
 * error is set.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

// class MultiplePlanCreator
// -------------------------
// This class generates plans using master plans

public class MultiplePlanCreator {

   /**
    * Holds the latest failure message; nothing in this class clears it, so one failure makes every
    * later getPlan throw.
    */
   private String error;

   private String custPlanName;
   private LxmpConnection lxmpNetConn;

   private PlanReader planReader;
   private PlanWriter planWriter;

   private int planLines;
   /**
    * Runs across all appendData calls, so later plans follow earlier ones, e.g. plans of 3 and 2
    * lines get offsets 0-2 and then 3-4.
    */
   private int num_planlines; //line offset passed to insertLine
   private String [] planLinesArray;


   public MultiplePlanCreator (String cpn, LxmpConnection neConn) {
      custPlanName = cpn; // custom plan name
      lxmpNetConn = neConn;

      planWriter = new PlanWriter ();
      num_planlines = 0;
   }


   public Plan getPlan (String sPath) throws MPCException {
      Plan plan = null;
      // a scanned plan that could not be added leaves the plan incomplete: none is saved
      if (error != null) {
	  throw new MPCException (error);
      }
      try {
         char [] pdata = planWriter.getPlanData ();
         plan = new Plan (Plan.NEW_CUSTOMIZED, custPlanName, lxmpNetConn, sPath);
	 plan.setPlanData (pdata);
         plan.savePlan ();

      } catch (JHLException e) {
         // The JHL message is reworded, and the null plan then triggers the MPCException below.
         error = checkJHLMesg (e.getMessage ());
         plan = null;
      }
      if (plan == null) {
	  throw new MPCException (error);
      }
      return plan;
   }


   private String checkJHLMesg (String mesg) {
      String s; int idx;
      // "plan in wrong state..." becomes "Scan X already existing."; a message containing "unable
      // to connect to" after position 0 keeps only the text from that phrase on; all others become
      // "Scan X: " plus the message.
      if (mesg.startsWith ("plan in wrong state")) {
          s = "Scan "+custPlanName+" already existing.";
      } else if ((idx = mesg.indexOf ("unable to connect to")) > 0) {
	  s = "Scan "+custPlanName+": "+mesg.substring (idx);
      } else {
	  // for all other messages
          s = "Scan "+custPlanName+": "+mesg;
      }
      return s;
   }


   public void appendData (String scannedPlanPath, String runAsUsr, String plnArgs) {
      // Failures are stored in error rather than thrown; getPlan then refuses the plan.
      planLines = 0;

      try {
	 char [] pdata = Plan.getPlanData (scannedPlanPath, lxmpNetConn);
         planReader = new PlanReader (pdata);

         planLines = planReader.getCount ();
         for (int i = 0; i < planLines; i++) {
          // write MasterPlan
          planLinesArray = planReader.readLine (i);
          // Fields 2 and 6 are replaced on every copied line; field 8 is optional and becomes
          // empty when a line has 8 or fewer fields.
          planLinesArray [2] = runAsUsr; // run user
          planLinesArray [6] = plnArgs; // exec str

          String stext = "";
          if (planLinesArray.length > 8) {
	     stext = planLinesArray [8];
	  }

	  planWriter.insertLine (planLinesArray[0],
	        planLinesArray[1], planLinesArray[2],
		planLinesArray[3], planLinesArray[4],
		planLinesArray[5], planLinesArray[6],
		planLinesArray[7], stext, num_planlines);

	  num_planlines++;
         }
         // The writer is saved after each scanned plan has been appended.
         planWriter.save ();

      } catch (JHLException e) {
         error = checkJHLMesg (e.getMessage ());

      } catch (IOException e) {
         error = e.getMessage ();
      }
   } // end appendData


   public void addQuestionVector (String qname, Vector dvec) {
      try {
         Enumeration tmp = dvec.elements ();
         while (tmp.hasMoreElements ()) {
	    String qexec = (String) tmp.nextElement ();
            // Each question name q is written as file "q.xml" under the question name qname, with
            // the remaining fields fixed.
            planWriter.writeLine (qexec+".xml", qexec, qname,
	        "1", "0", "0", "$", "+300", "");
         }
      } catch (IOException e) {
         error = e.getMessage ();
      }
   } // end addQuestionVector


   public void clearLxmpConnection () {
      // After this, getPlan or appendData would pass a null connection to Plan.
      lxmpNetConn = null;
   }


   public void setPlanData (Vector vdata) {
         // Replaces the reader and line count; a later appendData replaces the reader again.
         planReader = new PlanReader (vdata);
	 planLines = planReader.getCount ();
   }

} // end MultiplePlanCreator
