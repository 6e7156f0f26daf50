import java.io.IOException;

/**
 *Used to execute commands through LXMP
 */

public class Executer
{
	private String profileName;
	private String outputName;
	private LxmpConnection lxmp;
	private LxmpError lxmpErr;
	private boolean isPossiblyKilled = false;

	/**
	 * This creates a unique output, opens it, and creates the connection, in that order. Any
	 * failure removes the output and throws JHLException.
	 */
	Executer(String profileName, LxmpConnection lxmpConn) throws JHLException
	{
		boolean execFailed = false;
		String  errorMessage = null;
		this.profileName = profileName;
		this.lxmp=lxmpConn;

		/*
		 * Creating Unique name
		*/
		try
		{
			this.outputName=this.lxmp.LCM_CreateUniqueOutput();
			if (this.outputName == null)
				execFailed = true;
		}
		catch (IOException e)
		{
			errorMessage = "IOException in CreateUniqueoutput";
			execFailed = true;
		}

		/*
		 * Opening output and creating connection
		*/
		if (!execFailed)
		{
			try
			{
				if ( !( this.lxmp.LCM_OpenOutput(this.outputName) ) )
				{
					execFailed = true;
				}
				else
					if ( !( this.lxmp.LCM_CreateConnection(this.profileName) ) )
					{
						// Get the error info
						this.lxmpErr = this.lxmp.getErrorInfo();
						if (this.lxmpErr != null)
						{
							// When the error is code 253 from component LCM, its inner Details
							// error is kept instead.
							if ( this.lxmpErr.Code.equals("253") &&
							     this.lxmpErr.Comp.equals("LCM") )
								this.lxmpErr = this.lxmpErr.Details; // Get the inner error
						}
						execFailed = true;
					}
			}
			catch (IOException e)
			{
				errorMessage = e.getMessage();
				execFailed = true;
			}
		}
		/*
		 * Note for the rest of methods:
		 * ask the JHL layer for the real error message associated to the error:
		 * - can be the message of the exception (errorMessage)
		 * - can be obtained through the LXMP Java layer (getErrorDetails())
		*/

		if (execFailed)
		{
			// Get the error message if it hasn't been set
			if (errorMessage == null)
				errorMessage = this.getErrorDetails();

			// If created, then delete the output container
			if (this.outputName != null)
			{
				// Close and delete failures are only logged, so the original error is the one
				// thrown.
				try
				{
					// trying to close and delete the output container (what if it was not created?)
					LxmpUtils.DebgMesg("++ Executer: output container " + outputName + " deleted");
					try
					{
						closeOutput();
					}
					catch(Exception e)
					{
						LxmpUtils.DebgMesg("++ Executer: exception while closing output container " + outputName);
					}
					deleteOutput();
				}
				catch(Exception e)
				{
					LxmpUtils.DebgMesg("++ Executer: exception while removing output container " + outputName);
				}
				this.outputName = null;
			}

			// The message comes from the caught IOException when there was one; otherwise it comes
			// from getErrorDetails.
			throw new JHLException(errorMessage);
		}
	}

	public boolean ExecuteStep(int type,
	                           String inPath,
	                           String exePath,
	                           String exeParams,
	                           String outName) throws JHLException
	{
		boolean retVal = true;

		// The stored error is cleared so getErrorDetails falls back to the connection's own text
		// for this step.
		this.lxmpErr = null;

		try
		{
			retVal = this.lxmp.LCM_ExecuteStep(type,
			                                   inPath,
			                                   exePath,
			                                   exeParams,
			                                   this.profileName,
			                                   outName);
			return retVal;
		}
		catch (IOException e)
		{
			throw new JHLException("Execute step - "+e.getMessage());
		}
	}


	public void stopExecution() throws JHLException
	{
		try
		{
			this.lxmp.LCM_DeleteConnection(this.profileName);
		}
		catch ( IOException e )
		{
			// After a kill the connection may already be gone, so the error is ignored then
			if (!this.isPossiblyKilled)
				throw new JHLException("Stop execution - "+e.getMessage());
		}
	}

	/**
	 * Tries to kill the last executing (or stuck) command
	 */
	public boolean killExecution()
	{
		// This is set before the kill so that a later stopExecution ignores an IOException from
		// deleting the connection.
		this.isPossiblyKilled = true;
		return this.lxmp.LCM_KillStep();
	}

	public String getOutput() throws JHLException
	{
		String sOutputData=null;
		String[] sOutput;

		/* If no output container no output is expected */
		if (this.outputName == null)
		{
			LxmpUtils.DebgMesg("++ Executer.getOutput: no output defined");
			return sOutputData;
		}

		try
		{
			// Element 1 of the extended result holds the data; null is returned when the array or
			// that element is missing.
			sOutput = this.lxmp.LCM_GetOutputExtended(this.outputName);
			if (sOutput != null)
				if (sOutput[1] != null)
					sOutputData=sOutput[1];
		}
		catch (IOException e)
		{
			throw new JHLException("Get output - "+e.getMessage());
		}
		return sOutputData;
	}

	public boolean closeOutput() throws JHLException
	{
		boolean retVal=true;

		/* If no output container there's nothing to close */
		if (this.outputName == null)
			return retVal;

		try
		{
			retVal=this.lxmp.LCM_CloseOutput(this.outputName);
			return retVal;
		}
		catch (IOException e)
		{
			throw new JHLException("Close output - "+e.getMessage());
		}
	}

	/**
	 * Afterwards outputName, lxmp and lxmpErr are all null. Methods that use lxmp must not be
	 * called on this instance again.
	 */
	public boolean deleteOutput() throws JHLException
	{
		String errorMessage = null;
		boolean retVal = false;

		/* If no outputname no output to delete */
		if (this.outputName == null)
			return true;

		try
		{
			retVal = this.lxmp.LCM_DeleteOutput(this.outputName);
		}
		catch (IOException e)
		{
			errorMessage = e.getMessage();
		}
		catch (Exception e)
		{
			errorMessage = "Exception";
		}

		// The output is forgotten even if an error occurred while deleting it
		this.outputName = null;
		this.lxmp       = null;
		this.lxmpErr    = null;

		if (errorMessage != null) 
		{
			throw new JHLException("Delete Output - "+errorMessage);
		}

		return retVal;
	}

	public String getOutputName()
	{
		return this.outputName;
	}

	public String getErrorDetails()
	{
		String errorMsg = null;

		// The error stored from the last failure takes precedence over the connection's text; null
		// is returned when neither exists.
		if (this.lxmpErr != null)
		{
			errorMsg = this.lxmpErr.Text;
		}
		else if (this.lxmp != null)
		{
			errorMsg = this.lxmp.getErrorText();
		}

		return errorMsg;
	}
}
