/**
 * Shows a customer-details dialog and uploads what it returns into a case as service_info.xml.
 * When the user is "Support Portal", it also copies a stored call file into the case. All of the
 * work happens in the constructor, and the outcome is read afterwards through isUpdated,
 * getErrorText and isValidData. A read error from the dialog ends the run before the dialog is
 * shown. Null details mark the data as not valid.
 */
public class DownLoadDetails
{
	private boolean updated = false;
	private boolean dataCheck = true;
	private String sError;

	public DownLoadDetails(LxmpConnection vConn, String cUser, String sCaseNo, boolean bInternal)
	{
		// Replacing a null user with a default also lets the later equalsIgnoreCase call run
		// without a null check.
		if ( cUser == null)
			cUser = "Undefined Service";
		CustomerDetailsDialog cDetails = new CustomerDetailsDialog(LxPortal.parentFrame, vConn, "Customer Details", cUser, bInternal);
		// When the dialog fails to load, it is disposed without being shown; updated stays false
		// and dataCheck stays true.
		if ( cDetails.sReadError != null)
		{
			sError = cDetails.sReadError;
			cDetails.dispose();
			cDetails = null;
			return;
		}
		cDetails.setVisible(true);
		String sDetails = cDetails.getDetails();
		// Null details mark the data as not valid and take the error text from the dialog.
		if ( sDetails == null)
		{
			updated = false;
			dataCheck = false;
			sError = cDetails.getError();
			return;
		}
		try {
			// If the upload returns false, the error text comes from the connection when it has
			// one, and nothing else is attempted.
			updated = LxmpUtils.stuffDataWithOutput(vConn, sCaseNo, "service_info.xml", sDetails, LxPortal.bUseUTF8);
    		if ( updated == false)
    		{
    			LxmpError err = vConn.getErrorInfo();
    			if ( err != null)
    				sError = err.Text;
    			return;
    		}
    		// Only for "Support Portal": the stored call file is copied into the case as
    		// "call<case>.xml" and, once stored, removed from the server. Errors here are only printed, and
    		// updated then reflects this second upload.
    		if ( cUser.equalsIgnoreCase("Support Portal"))
    		{
		        try {
		        	String sFilePath = new StringBuffer("ChannelsStore/SP_Call_Info/call").append(sCaseNo).append(".xml").toString();
		        	
			        if ( LxPortal.lxmpLogin.isServerFile(sFilePath) == true)
			        {
			        	StringBuffer sb = new StringBuffer();
			        	getFilefromServer file = new getFilefromServer(LxPortal.lxmpLogin, sFilePath);
			        	try {
				        	String s = null;
				        	// Each line read is stored with a "\n" terminator, so the uploaded
				        	// copy ends with a newline.
				        	while( ( s = file.readLine()) != null)
				        		sb.append( s + "\n");
				        	
				        	updated = LxmpUtils.stuffDataWithOutput(vConn, sCaseNo, new StringBuffer("call").append(sCaseNo).append(".xml").toString(), sb.toString(), LxPortal.bUseUTF8);
				        	// The server copy is deleted only after the upload into the case
				        	// succeeds.
				        	if ( updated)
				        		LxPortal.lxmpLogin.deleteFile(sFilePath);
				        }
				        catch ( JHLException jj)
				        {
				        	LxmpUtils.ConsMesg("DownLoadDetails (" + sFilePath +") failed");
							LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(jj));
				        	jj.printStackTrace();
				        }
			        }
		        }
		        catch( EpicException e)
		        {
		        	e.printStackTrace();
		        }
		        catch( Exception e)
		        {
		        	e.printStackTrace();
		        }
	        }		
		}
		catch( JHLException e)
		{
			updated = false;
			LxPortal.writeLog(this, e.getMessage(), 8);
			MessageDialog.okMessage("Error", e.getMessage() + " customer details");
		}
	}
	public boolean isUpdated()
	{
		return(updated);
	}
	public String getErrorText()
	{
		return(sError);
	}
	public boolean isValidData()
	{
		return dataCheck;
	}
	/**
	 * Removes the stored call file for the given case key, using the same path as the constructor;
	 * failures are only printed.
	 */
	public static void deleteCaseDescription(String sKey)
	{
		String sFilePath = new StringBuffer("ChannelsStore/SP_Call_Info/call").append(sKey).append(".xml").toString();
		try {
			LxPortal.lxmpLogin.deleteFile(sFilePath);
		} catch (EpicException e) {
			e.printStackTrace();
		}
	}
}
